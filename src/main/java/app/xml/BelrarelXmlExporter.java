/*
 * Turns a BookDocument model into one indented XML string. toXML builds the tree top-down on the
 * inherited xmlBuilder cursor: root metadata first, then each page with its info, margin, meta,
 * impo-j and draw tags, then the font defs. Vector shapes are handed to makeShape and svg or mask
 * outlines to makeFrame. Each helper opens at most one element on the cursor and closes it with
 * up() before returning, so the caller finds the cursor back on the element it left. makeShape and
 * makeFrame write wherever the cursor currently sits, so they rely on toXML having placed it on
 * the parent element.
 */
package app.xml;

import android.content.Context;
import android.text.TextUtils;

import app.print.BookTagUtils;
import app.print.DateUtil;
import app.layout.PrintConfigLoader;
import app.model3.ProductSpec;
import app.belrarel.EditorTypes;

import app.config.BleedSettings;
import app.config.BookDocument;
import app.config.BookOption;
import app.config.EllipseElement;
import app.config.FontList;
import app.config.GuideSettings;
import app.config.ImageElement;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.ImportWrapper;
import app.config.LineElement;
import app.config.MaskTag;
import app.config.NamedOption;
import app.config.PageCollection;
import app.config.PageTag;
import app.config.PathElement;
import app.config.PolylineElement;
import app.config.RectShape;
import app.config.StyleInfo;
import app.config.StyledElement;
import app.config.SvgElement;
import app.config.TemplateInfo;
import app.config.TextFrameTag;
import app.config.TextStyle;

import com.jamesmurty.utils.XMLBuilder;

import xml.ConfigXml;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Serializes a BookDocument into belrarel XML through the inherited `xmlBuilder` field. Each helper
 * moves that field down into an element and back up. The field is shared state, so one instance
 * should run only one export at a time.
 */
public class BelrarelXmlExporter  extends BelraRelConverter{
    /**
     * Hands the context to the superclass; toXML later reads it back through the inherited context
     * field to look up the creator string.
     */
    public BelrarelXmlExporter(Context context) {
        super(context);
    }

    /**
     * Returns the indented XML, or null when bookDoc is null or building or serializing fails.
     * Root belrarel holds lastupdate, creator and config, then book with its pages, then defs. When
     * fullExport is false, ctrl attributes are left out.
     */
    public String toXML(BookDocument bookDoc, String publisher, String config, boolean fullExport) {
        // Stays null when bookDoc is null or serialization throws, and then the final check
        // returns null.
        String xml = null;
        // Output settings passed to asString: XML method, indentation on, and two spaces per
        // nesting level through the Apache indent-amount key.
        Properties props = new Properties();
        props.put("method", "xml");
        props.put("indent", "yes");
        props.put("{http://xml.apache.org/xslt}indent-amount", "2");
        // Everything below runs only for a non-null document; creating the root can throw
        // ParserConfigurationException, which is handled at the end of this block.
        if (bookDoc != null) {
            try {
                // Creating a new document here discards whatever tree the field held from an
                // earlier call, so each call starts from a fresh belrarel root.
                xmlBuilder = XMLBuilder.create("belrarel");
                // Null publisher and config are replaced with empty strings so that the attribute
                // and CDATA calls below always receive a value.
                if (publisher == null) {
                    publisher = "";
                }
                if (config == null) {
                    config = "";
                }
                // The export time, formatted with this pattern, becomes the lastupdate text. The
                // creator string for this context goes into CDATA, so markup characters in it need
                // no escaping.
                String now = DateUtil.Time("yyyy-MM-dd HH:mm:ss");
                String creator = PrintConfigLoader.getCreator(context);
                // The chain ends with up() from config, so the builder is back at belrarel before
                // book is opened.
                xmlBuilder = xmlBuilder.attribute("version", "3.5").attribute("publisher", publisher).element("lastupdate").text(now).up().element("creator").cdata(creator).up().element("config").cdata(config).up();
                PageCollection book = bookDoc.getBook();
                if (book != null) {
                    // book becomes the cursor until its pages are written. The count attribute
                    // copies the model's count; it is not a count of the page elements written
                    // below.
                    xmlBuilder = xmlBuilder.element("book");
                    xmlBuilder.attribute("count", String.valueOf(book.getCount()));
                    // A fixed globaloptions block is written for every book, holding one psfilter
                    // option with CDATA value 3,2. The two up() calls step back from option and
                    // globaloptions to book.
                    xmlBuilder = xmlBuilder.element("globaloptions").element("option").attribute("name", "psfilter").attribute("flag", "on").attribute("editor", "operator").cdata("3,2").up().up();
                    // Because the cursor is on book, the model's own global option is added as a
                    // direct child of book beside globaloptions, not inside it. Each of its
                    // attributes and its text are written only when non-null.
                    BookOption globalOption = book.getGlobalOptionTagObj();
                    if (globalOption != null) {
                        NamedOption option = globalOption.getOption();
                        if (option != null) {
                            String name = option.getName();
                            String flag = option.getFlag();
                            String editor = option.getEditor();
                            String value = option.getValue();
                            xmlBuilder = xmlBuilder.element("option");
                            if (name != null) {
                                xmlBuilder.attribute("name", name);
                            }
                            if (flag != null) {
                                xmlBuilder.attribute("flag", flag);
                            }
                            if (editor != null) {
                                xmlBuilder.attribute("editor", editor);
                            }
                            if (value != null) {
                                xmlBuilder.text(value);
                            }
                            xmlBuilder = xmlBuilder.up();
                        }
                    }
                    // Pages are written in list order; a null entry is skipped and produces no
                    // element.
                    Iterator pageIterator = book.getPageTags().iterator();
                    while (pageIterator.hasNext()) {
                        PageTag page = (PageTag) pageIterator.next();
                        if (page != null) {
                            String width = page.getWidth();
                            String height = page.getHeight();
                            String type = page.getType();
                            String template = page.getmTemplet();
                            String skinID = page.getmSkinID();
                            int[] color = page.getColor();
                            // page stays the cursor through the info, margin, meta, impo-j and
                            // draw-tag children, until the up() at the end of this block.
                            xmlBuilder = xmlBuilder.element("page");
                            if (skinID != null) {
                                xmlBuilder.attribute("skinId", skinID);
                            }
                            // The same template value is written under two attribute names,
                            // template and templet.
                            if (template != null) {
                                xmlBuilder.attribute("template", template);
                                xmlBuilder.attribute("templet", template);
                            }
                            if (width != null) {
                                xmlBuilder.attribute("width", width);
                            }
                            if (height != null) {
                                xmlBuilder.attribute("height", height);
                            }
                            if (type != null) {
                                xmlBuilder.attribute("type", type);
                            }
                            // Only the first three entries are used, and an array with fewer than
                            // three entries omits the attribute. For example, {255, 128, 0}
                            // becomes rgb(255,128,0).
                            if (color != null && color.length > 2) {
                                xmlBuilder.attribute("color", "rgb(" + color[0] + "," + color[1] + "," + color[2] + ")");
                            }
                            // info gets preview, layout and template children only for non-null
                            // values. Each child is closed at once, so the cursor returns to info
                            // and then to page.
                            TemplateInfo info = page.getInfoTagObj();
                            if (info != null) {
                                xmlBuilder = xmlBuilder.element("info");
                                if (info.getPreview() != null) {
                                    xmlBuilder = xmlBuilder.element("preview").text(info.getPreview()).up();
                                }
                                if (info.getLayoutId() != null) {
                                    xmlBuilder = xmlBuilder.element("layout").text(info.getLayoutId()).up();
                                }
                                if (info.getTemplet() != null) {
                                    xmlBuilder = xmlBuilder.element("template").text(info.getTemplet()).up();
                                }
                                xmlBuilder = xmlBuilder.up();
                            }
                            // The bleed attribute joins the first four bleed strings with spaces,
                            // so the array must hold at least four entries. For example, {3, 3, 3,
                            // 3} gives "3 3 3 3".
                            BleedSettings magin = page.getMagin();
                            if (magin != null) {
                                xmlBuilder = xmlBuilder.element("margin");
                                String[] bleed = magin.getBleed();
                                String zero = bleed[0];
                                String one = bleed[1];
                                String two = bleed[2];
                                String three = bleed[3];
                                xmlBuilder.attribute("bleed", zero + " " + one + " " + two + " " + three);
                                xmlBuilder = xmlBuilder.up();
                            }
                            // The xguide attribute joins the first two guide values with one
                            // space, so the array needs at least two entries. For example, {100,
                            // 250} gives "100 250".
                            GuideSettings meta = page.getMeta();
                            if (meta != null) {
                                xmlBuilder = xmlBuilder.element("meta");
                                int[] guide = meta.getXguide();
                                xmlBuilder.attribute("xguide", guide[0] + " " + guide[1]);
                                xmlBuilder = xmlBuilder.up();
                            }
                            // impo-j is written for every editor except the three book editor
                            // kinds listed. this.config is the inherited field, not the String
                            // parameter named config, which only fills the config CDATA.
                            boolean imposInfo = true;
                            if (this.config.getEditorNum().equalsIgnoreCase(EditorTypes.BOOK_EDITOR) || this.config.getEditorNum().equalsIgnoreCase(EditorTypes.VAR_BOOK_EDITOR_1) || this.config.getEditorNum().equalsIgnoreCase(EditorTypes.SMART_PHOTOBOOK_EDITOR)) {
                                imposInfo = false;
                            }
                            if (imposInfo) {
                                // A page with no impo-j data still gets the element. It is built
                                // from an empty wrapper and spec, which receive only the computed
                                // size.
                                ImportWrapper impo_j = page.getImpo_j();
                                if (impo_j == null) {
                                    impo_j = new ImportWrapper();
                                }
                                // Uses the same bleed array that was written to the margin
                                // element, or no bleed when the page has no margin. Each parsed
                                // entry is added to the page size below.
                                float[] otherPagebleeds = magin != null ? BookTagUtils.parseMargin(magin.getBleed()) : new float[4];
                                // A missing or non-numeric width or height is logged and counts as
                                // 0, so the outer size is then just the bleed sum.
                                float farawwidth = 0.0f;
                                try {
                                    farawwidth = Float.parseFloat(width);
                                } catch (NumberFormatException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                                float farawheight = 0.0f;
                                try {
                                    farawheight = Float.parseFloat(height);
                                } catch (NumberFormatException | NullPointerException e) {
                                    e.printStackTrace();
                                }
                                // The outer size adds parsed bleed entries 0 and 2 to the width
                                // and entries 1 and 3 to the height. For example, width 210,
                                // height 297 and bleeds {3, 2, 3, 2} give 216 by 301.
                                float outwidth = farawwidth + otherPagebleeds[0] + otherPagebleeds[2];
                                float outheight = farawheight + otherPagebleeds[1] + otherPagebleeds[3];
                                xmlBuilder = xmlBuilder.element("impo-j");
                                // The spec's w and h are overwritten with the outer size before it
                                // is converted to JSON, so any earlier size in it is replaced.
                                ProductSpec productSpec = impo_j.getImpo_j_obj();
                                if (productSpec == null) {
                                    productSpec = new ProductSpec();
                                }
                                productSpec.setW(outwidth);
                                productSpec.setH(outheight);
                                // The JSON is written as CDATA; when the converter returns null,
                                // impo-j is left empty.
                                String impoj2JSONString = JsonConverter.impoj2JSONString(productSpec);
                                if (impoj2JSONString != null) {
                                    xmlBuilder.cdata(impoj2JSONString);
                                }
                                xmlBuilder = xmlBuilder.up();
                            }
                            // Draw tags are dispatched first by tag name, compared
                            // case-insensitively, and only then by class. The name decides the
                            // cast, so a tag named imageFrame, image, text or textFrame must be an
                            // instance of the matching class or the cast throws.
                            Iterator tagIterator = page.getDrawTags().iterator();
                            while (tagIterator.hasNext()) {
                                SvgElement tag = (SvgElement) tagIterator.next();
                                if (tag.getTagName().equalsIgnoreCase("imageFrame")) {
                                    ImageFrame frame = (ImageFrame) tag;
                                    String oc = frame.getId();
                                    // Frame geometry is always written, as strings from the float
                                    // getters. The attributes of the other elements are instead
                                    // skipped when their string getters return null.
                                    xmlBuilder = xmlBuilder.element("imageFrame").attribute("x", String.valueOf(frame.getFloatX())).attribute("y", String.valueOf(frame.getFloatY())).attribute("width", String.valueOf(frame.getFloatWidth())).attribute("height", String.valueOf(frame.getFloatHeight())).attribute("angle", String.valueOf(frame.getFloatAngle()));
                                    if (oc != null) {
                                        xmlBuilder = xmlBuilder.attribute("id", oc);
                                    }
                                    // oc=user is written when isUserCustom is true. ctrl is
                                    // written only in a full export, and only when the value is
                                    // non-empty.
                                    if (frame.isUserCustom()) {
                                        xmlBuilder.attribute("oc", "user");
                                    }
                                    if (fullExport) {
                                        if (!TextUtils.isEmpty(frame.getCtrl())) {
                                            xmlBuilder.attribute("ctrl", String.valueOf(frame.getCtrl()));
                                        }
                                    }
                                    // Shapes take priority: the frame's svg or mask outline is
                                    // written only when the shape list is empty, so the two are
                                    // never both present.
                                    ArrayList<StyledElement> shapes = frame.getShapes();
                                    if (shapes.size() > 0) {
                                        Iterator shapeIterator = shapes.iterator();
                                        while (shapeIterator.hasNext()) {
                                            // Null entries in the shape list are skipped; every
                                            // other shape becomes a sibling element under
                                            // imageFrame.
                                            StyledElement shape = (StyledElement) shapeIterator.next();
                                            if (shape != null) {
                                                makeShape(shape);
                                            }
                                        }
                                    } else if (frame.getFrame() != null) {
                                        // makeFrame returns with the cursor back on imageFrame, so
                                        // the image child below lands beside the outline, after it
                                        // in document order.
                                        makeFrame(frame.getFrame());
                                    }
                                    ImageElement2 img = frame.getImage();
                                    if (img != null) {
                                        // Each image attribute is omitted when its getter returns
                                        // null. width, height and angle pass through
                                        // String.valueOf; the others are written as returned.
                                        xmlBuilder = xmlBuilder.element("image");
                                        if (img.getX() != null) {
                                            xmlBuilder.attribute("x", img.getX());
                                        }
                                        if (img.getY() != null) {
                                            xmlBuilder.attribute("y", img.getY());
                                        }
                                        if (img.getWidth() != null) {
                                            xmlBuilder.attribute("width", String.valueOf(img.getWidth()));
                                        }
                                        if (img.getHeight() != null) {
                                            xmlBuilder.attribute("height", String.valueOf(img.getHeight()));
                                        }
                                        if (img.getAngle() != null) {
                                            xmlBuilder.attribute("angle", String.valueOf(img.getAngle()));
                                        }
                                        if (img.getFilter() != null) {
                                            xmlBuilder.attribute("filter", img.getFilter());
                                        }
                                        if (img.getSrc() != null) {
                                            xmlBuilder.attribute("src", img.getSrc());
                                        }
                                        if (img.getTitle() != null) {
                                            xmlBuilder.attribute("title", img.getTitle());
                                        }
                                        if (img.getAlign() != null) {
                                            xmlBuilder.attribute("align", img.getAlign());
                                        }
                                        if (img.getType() != null) {
                                            xmlBuilder.attribute("type", img.getType());
                                            // psfilter is considered only when type is picture and
                                            // the filter array is non-empty. It is written as one
                                            // comma-joined string, and a null join result omits
                                            // it.
                                            if ("picture".equals(img.getType()) && img.getPsFilter() != null && img.getPsFilter().length > 0) {
                                                String arr = ImageElement2.arrayToCommaString(img.getPsFilter());
                                                if (arr != null) {
                                                    xmlBuilder.attribute("psfilter", arr);
                                                }
                                            }
                                        }
                                        if (img.getSrc_width() != null) {
                                            xmlBuilder.attribute("src-width", img.getSrc_width());
                                        }
                                        if (img.getSrc_height() != null) {
                                            xmlBuilder.attribute("src-height", img.getSrc_height());
                                        }
                                        if (img.getRotate_flip() != null) {
                                            xmlBuilder.attribute("rotate-flip", img.getRotate_flip());
                                        }
                                        if (img.getFileName() != null) {
                                            xmlBuilder.attribute("filename", img.getFileName());
                                        }
                                        if (img.getPreview() != null) {
                                            xmlBuilder.attribute("preview", img.getPreview());
                                        }
                                        // location is also skipped when it is an empty string,
                                        // while the other attributes here are skipped only when
                                        // null.
                                        if (img.getLocation() != null && img.getLocation().length() > 0) {
                                            xmlBuilder.attribute("location", img.getLocation());
                                        }
                                        xmlBuilder = xmlBuilder.up();
                                    }
                                    // Closes imageFrame, returning the cursor to page for the next
                                    // draw tag.
                                    xmlBuilder = xmlBuilder.up();
                                } else if (tag.getTagName().equalsIgnoreCase("image")) {
                                    // A standalone image takes the same attribute set as the image
                                    // inside an imageFrame. It also gets oc and ctrl, which for a
                                    // frame sit on the imageFrame element instead.
                                    ImageElement2 elem = (ImageElement2) tag;
                                    xmlBuilder = xmlBuilder.element("image");
                                    if (elem.getX() != null) {
                                        xmlBuilder.attribute("x", elem.getX());
                                    }
                                    if (elem.getY() != null) {
                                        xmlBuilder.attribute("y", elem.getY());
                                    }
                                    if (elem.getWidth() != null) {
                                        xmlBuilder.attribute("width", String.valueOf(elem.getWidth()));
                                    }
                                    if (elem.getHeight() != null) {
                                        xmlBuilder.attribute("height", String.valueOf(elem.getHeight()));
                                    }
                                    if (elem.getAngle() != null) {
                                        xmlBuilder.attribute("angle", String.valueOf(elem.getAngle()));
                                    }
                                    if (elem.getFilter() != null) {
                                        xmlBuilder.attribute("filter", elem.getFilter());
                                    }
                                    if (elem.getSrc() != null) {
                                        xmlBuilder.attribute("src", elem.getSrc());
                                    }
                                    if (elem.getTitle() != null) {
                                        xmlBuilder.attribute("title", elem.getTitle());
                                    }
                                    if (elem.getAlign() != null) {
                                        xmlBuilder.attribute("align", elem.getAlign());
                                    }
                                    if (elem.getType() != null) {
                                        xmlBuilder.attribute("type", elem.getType());
                                        if ("picture".equals(elem.getType()) && elem.getPsFilter() != null && elem.getPsFilter().length > 0) {
                                            String arr2 = ImageElement2.arrayToCommaString(elem.getPsFilter());
                                            if (arr2 != null) {
                                                xmlBuilder.attribute("psfilter", arr2);
                                            }
                                        }
                                    }
                                    if (elem.getSrc_width() != null) {
                                        xmlBuilder.attribute("src-width", elem.getSrc_width());
                                    }
                                    if (elem.getSrc_height() != null) {
                                        xmlBuilder.attribute("src-height", elem.getSrc_height());
                                    }
                                    if (elem.getRotate_flip() != null) {
                                        xmlBuilder.attribute("rotate-flip", elem.getRotate_flip());
                                    }
                                    if (elem.getFileName() != null) {
                                        xmlBuilder.attribute("filename", elem.getFileName());
                                    }
                                    if (elem.getPreview() != null) {
                                        xmlBuilder.attribute("preview", elem.getPreview());
                                    }
                                    if (elem.getLocation() != null && elem.getLocation().length() > 0) {
                                        xmlBuilder.attribute("location", elem.getLocation());
                                    }
                                    // oc and ctrl follow the imageFrame rules: oc=user when
                                    // isUserCustom is true, and ctrl only in a full export with a
                                    // non-empty value.
                                    if (elem.isUserCustom()) {
                                        xmlBuilder.attribute("oc", "user");
                                    }
                                    if (fullExport) {
                                        if (!TextUtils.isEmpty(elem.getCtrl())) {
                                            xmlBuilder.attribute("ctrl", String.valueOf(elem.getCtrl()));
                                        }
                                    }
                                    xmlBuilder = xmlBuilder.up();
                                } else if (tag.getTagName().equalsIgnoreCase("text")) {
                                    // A standalone text element. Geometry strings and style are
                                    // written when non-null, max-length only when positive and the
                                    // default font size only when above 0. The value becomes CDATA
                                    // content.
                                    TextStyle selement = (TextStyle) tag;
                                    String x = selement.getX();
                                    String y = selement.getY();
                                    String widele = selement.getWidth();
                                    String heele = selement.getHeight();
                                    String angle = selement.getAngle();
                                    xmlBuilder = xmlBuilder.element("text");
                                    if (x != null) {
                                        xmlBuilder = xmlBuilder.attribute("x", x);
                                    }
                                    if (y != null) {
                                        xmlBuilder = xmlBuilder.attribute("y", y);
                                    }
                                    if (widele != null) {
                                        xmlBuilder = xmlBuilder.attribute("width", widele);
                                    }
                                    if (heele != null) {
                                        xmlBuilder = xmlBuilder.attribute("height", heele);
                                    }
                                    if (angle != null) {
                                        xmlBuilder = xmlBuilder.attribute("angle", angle);
                                    }
                                    if (selement.getStyle() != null) {
                                        xmlBuilder = xmlBuilder.attribute("style", ConfigXml.styleToString(selement.getStyle()));
                                    }
                                    // A max length of 0 or less leaves the max-length attribute
                                    // out.
                                    int maxLength = selement.getMaxLength();
                                    if (maxLength > 0) {
                                        xmlBuilder = xmlBuilder.attribute("max-length", String.valueOf(maxLength));
                                    }
                                    if (selement.getDefaultFontSize() > 0.0f) {
                                        xmlBuilder = xmlBuilder.attribute(TextStyle.XML_NAME_DEFAULT_FONT_SIZE, String.valueOf(selement.getDefaultFontSize()));
                                    }
                                    // CDATA keeps the text content unescaped; a null value leaves
                                    // the element without content.
                                    if (selement.getValue() != null) {
                                        xmlBuilder = xmlBuilder.cdata(selement.getValue());
                                    }
                                    xmlBuilder = xmlBuilder.up();
                                } else if (tag.getTagName().equalsIgnoreCase("textFrame")) {
                                    // textFrame carries geometry, macro, oc and ctrl like an
                                    // imageFrame. It then makes the same shapes-or-outline choice
                                    // and ends with one optional nested text child, built like the
                                    // standalone text element.
                                    TextFrameTag frame2 = (TextFrameTag) tag;
                                    String x2 = frame2.getX();
                                    String y2 = frame2.getY();
                                    String widframe = frame2.getWidth();
                                    String heframe = frame2.getHeight();
                                    String angle2 = frame2.getAngle();
                                    // macro belongs only to textFrame and, like the geometry, is
                                    // written only when non-null.
                                    String macro = frame2.getMacro();
                                    xmlBuilder = xmlBuilder.element("textFrame");
                                    if (x2 != null) {
                                        xmlBuilder.attribute("x", x2);
                                    }
                                    if (y2 != null) {
                                        xmlBuilder.attribute("y", y2);
                                    }
                                    if (widframe != null) {
                                        xmlBuilder.attribute("width", widframe);
                                    }
                                    if (heframe != null) {
                                        xmlBuilder.attribute("height", heframe);
                                    }
                                    if (angle2 != null) {
                                        xmlBuilder.attribute("angle", angle2);
                                    }
                                    if (macro != null) {
                                        xmlBuilder.attribute("macro", macro);
                                    }
                                    if (frame2.isUserCustom()) {
                                        xmlBuilder.attribute("oc", "user");
                                    }
                                    if (fullExport) {
                                        if (!TextUtils.isEmpty(frame2.getCtrl())) {
                                            xmlBuilder.attribute("ctrl", String.valueOf(frame2.getCtrl()));
                                        }
                                    }
                                    ArrayList<StyledElement> shapes2 = frame2.getShapes();
                                    if (shapes2.size() > 0) {
                                        Iterator frameShapeIterator = shapes2.iterator();
                                        while (frameShapeIterator.hasNext()) {
                                            StyledElement shape = (StyledElement) frameShapeIterator.next();
                                            if (shape != null) {
                                                makeShape(shape);
                                            }
                                        }
                                    } else if (frame2.getFrame() != null) {
                                        makeFrame(frame2.getFrame());
                                    }
                                    // Without a nested text, the textFrame holds only its outline
                                    // elements.
                                    TextStyle selement2 = frame2.getText();
                                    if (selement2 != null) {
                                        String x3 = selement2.getX();
                                        String y3 = selement2.getY();
                                        String widele2 = selement2.getWidth();
                                        String heele2 = selement2.getHeight();
                                        String angle3 = selement2.getAngle();
                                        xmlBuilder = xmlBuilder.element("text");
                                        if (x3 != null) {
                                            xmlBuilder = xmlBuilder.attribute("x", x3);
                                        }
                                        if (y3 != null) {
                                            xmlBuilder = xmlBuilder.attribute("y", y3);
                                        }
                                        if (widele2 != null) {
                                            xmlBuilder = xmlBuilder.attribute("width", widele2);
                                        }
                                        if (heele2 != null) {
                                            xmlBuilder = xmlBuilder.attribute("height", heele2);
                                        }
                                        if (angle3 != null) {
                                            xmlBuilder = xmlBuilder.attribute("angle", angle3);
                                        }
                                        // Here max-length is written before style, the reverse of
                                        // the standalone text branch; XML attribute order carries
                                        // no meaning, so both read back the same.
                                        int maxLength2 = selement2.getMaxLength();
                                        if (maxLength2 > 0) {
                                            xmlBuilder = xmlBuilder.attribute("max-length", String.valueOf(maxLength2));
                                        }
                                        if (selement2.getStyle() != null) {
                                            xmlBuilder = xmlBuilder.attribute("style", ConfigXml.styleToString(selement2.getStyle()));
                                        }
                                        if (selement2.getDefaultFontSize() > 0.0f) {
                                            xmlBuilder = xmlBuilder.attribute(TextStyle.XML_NAME_DEFAULT_FONT_SIZE, String.valueOf(selement2.getDefaultFontSize()));
                                        }
                                        if (selement2.getValue() != null) {
                                            xmlBuilder = xmlBuilder.cdata(selement2.getValue());
                                        }
                                        xmlBuilder = xmlBuilder.up();
                                    }
                                    // Closes textFrame, returning the cursor to page.
                                    xmlBuilder = xmlBuilder.up();
                                } else if (tag instanceof StyledElement) {
                                    makeShape((StyledElement) tag);
                                } else if (tag instanceof ImageElement) {
                                    makeFrame((ImageElement) tag);
                                }
                            }
                            // Closes page, returning the cursor to book for the next page.
                            xmlBuilder = xmlBuilder.up();
                        }
                    }
                }
                // When book was opened, this returns to belrarel, so defs becomes a sibling of
                // book.
                xmlBuilder = xmlBuilder.up();
                // defs holds one font element per non-null entry, each with id and style when
                // present. An empty font list still produces an empty defs element.
                FontList defs = bookDoc.getDefs();
                if (defs != null) {
                    xmlBuilder = xmlBuilder.element("defs");
                    ArrayList<StyleInfo> fonts = defs.getFonts();
                    if (fonts.size() > 0) {
                        Iterator fontIterator = fonts.iterator();
                        // Fonts are written in list order.
                        while (fontIterator.hasNext()) {
                            StyleInfo fe = (StyleInfo) fontIterator.next();
                            if (fe != null) {
                                xmlBuilder = xmlBuilder.element("font");
                                if (fe.getId() != null) {
                                    xmlBuilder.attribute("id", fe.getId());
                                }
                                if (fe.getStyle() != null) {
                                    xmlBuilder.attribute("style", fe.getStyle());
                                }
                                xmlBuilder = xmlBuilder.up();
                            }
                        }
                    }
                    // Closes defs, returning the cursor to the belrarel root.
                    xmlBuilder = xmlBuilder.up();
                }
                // A TransformerException during serialization is only logged; xml then stays null
                // and the method returns null.
                try {
                    xmlBuilder.getElement();
                    xml = xmlBuilder.asString(props);
                } catch (TransformerException e) {
                    e.printStackTrace();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (xml != null) {
            // Removes every literal ]]>&#0;<![CDATA[ sequence, which merges the two CDATA sections
            // on either side into one. For example, <![CDATA[ab]]>&#0;<![CDATA[cd]]> becomes
            // <![CDATA[abcd]]>.
            return xml.replace("]]>&#0;<![CDATA[", "");
        }
        return null;
    }

    /**
     * Writes one vector shape as a child of the cursor's current element. The shape's class picks
     * the element name, checked in the order rect, ellipse, path, polyline, line, so an object
     * matching several gets the first. Each branch leaves its element open for the single up() at
     * the end, and attributes are written only when non-null: rect alone adds radius, path adds d,
     * and polyline and line add points.
     */
    public void makeShape(StyledElement shape) {
        if (shape instanceof RectShape) {
            RectShape rect = (RectShape) shape;
            if (rect != null) {
                String x = rect.getX();
                String y = rect.getY();
                String width2 = rect.getWidth();
                String height2 = rect.getHeight();
                String angle2 = rect.getAngle();
                String radius = rect.getRadius();
                // rect is opened and left open, so the attributes below go onto it.
                this.xmlBuilder = this.xmlBuilder.element("rect");
                if (x != null) {
                    this.xmlBuilder.attribute("x", x);
                }
                if (y != null) {
                    this.xmlBuilder.attribute("y", y);
                }
                if (width2 != null) {
                    this.xmlBuilder.attribute("width", width2);
                }
                if (height2 != null) {
                    this.xmlBuilder.attribute("height", height2);
                }
                if (angle2 != null) {
                    this.xmlBuilder.attribute("angle", angle2);
                }
                if (radius != null) {
                    this.xmlBuilder.attribute("radius", radius);
                }
                // For rect, style is converted only when the style object is non-null. The other
                // shapes convert first and then test the converted string for null.
                if (rect.getStyle() != null) {
                    this.xmlBuilder.attribute("style", ConfigXml.styleToString(rect.getStyle()));
                }
            }
        } else if (shape instanceof EllipseElement) {
            EllipseElement selement = (EllipseElement) shape;
            String x2 = selement.getX();
            String y2 = selement.getY();
            String width3 = selement.getWidth();
            String height3 = selement.getHeight();
            String angle3 = selement.getAngle();
            String style2 = ConfigXml.styleToString(selement.getStyle());
            this.xmlBuilder = this.xmlBuilder.element("ellipse");
            if (x2 != null) {
                this.xmlBuilder.attribute("x", x2);
            }
            if (y2 != null) {
                this.xmlBuilder.attribute("y", y2);
            }
            if (width3 != null) {
                this.xmlBuilder.attribute("width", width3);
            }
            if (height3 != null) {
                this.xmlBuilder.attribute("height", height3);
            }
            if (angle3 != null) {
                this.xmlBuilder.attribute("angle", angle3);
            }
            if (style2 != null) {
                this.xmlBuilder.attribute("style", style2);
            }
        } else if (shape instanceof PathElement) {
            PathElement selement2 = (PathElement) shape;
            String x3 = selement2.getX();
            String y3 = selement2.getY();
            String width4 = selement2.getWidth();
            String height4 = selement2.getHeight();
            String angle4 = selement2.getAngle();
            String style3 = ConfigXml.styleToString(selement2.getStyle());
            String d = selement2.getD();
            this.xmlBuilder = this.xmlBuilder.element("path");
            if (x3 != null) {
                this.xmlBuilder.attribute("x", x3);
            }
            if (y3 != null) {
                this.xmlBuilder.attribute("y", y3);
            }
            if (width4 != null) {
                this.xmlBuilder.attribute("width", width4);
            }
            if (height4 != null) {
                this.xmlBuilder.attribute("height", height4);
            }
            if (angle4 != null) {
                this.xmlBuilder.attribute("angle", angle4);
            }
            if (style3 != null) {
                this.xmlBuilder.attribute("style", style3);
            }
            if (d != null) {
                this.xmlBuilder.attribute("d", d);
            }
        } else if (shape instanceof PolylineElement) {
            PolylineElement selement3 = (PolylineElement) shape;
            String x4 = selement3.getX();
            String y4 = selement3.getY();
            String width5 = selement3.getWidth();
            String height5 = selement3.getHeight();
            String angle5 = selement3.getAngle();
            String style4 = ConfigXml.styleToString(selement3.getStyle());
            // points comes from the element's own formatting of its point list; a null result
            // omits the attribute.
            String polypts = selement3.pointsToString();
            this.xmlBuilder = this.xmlBuilder.element("polyline");
            if (x4 != null) {
                this.xmlBuilder.attribute("x", x4);
            }
            if (y4 != null) {
                this.xmlBuilder.attribute("y", y4);
            }
            if (width5 != null) {
                this.xmlBuilder.attribute("width", width5);
            }
            if (height5 != null) {
                this.xmlBuilder.attribute("height", height5);
            }
            if (angle5 != null) {
                this.xmlBuilder.attribute("angle", angle5);
            }
            if (style4 != null) {
                this.xmlBuilder.attribute("style", style4);
            }
            if (polypts != null) {
                this.xmlBuilder.attribute("points", polypts);
            }
        } else if (shape instanceof LineElement) {
            LineElement selement4 = (LineElement) shape;
            String x5 = selement4.getX();
            String y5 = selement4.getY();
            String width6 = selement4.getWidth();
            String height6 = selement4.getHeight();
            String angle6 = selement4.getAngle();
            String style5 = ConfigXml.styleToString(selement4.getStyle());
            String polypts2 = selement4.pointsToString();
            this.xmlBuilder = this.xmlBuilder.element("line");
            if (x5 != null) {
                this.xmlBuilder.attribute("x", x5);
            }
            if (y5 != null) {
                this.xmlBuilder.attribute("y", y5);
            }
            if (width6 != null) {
                this.xmlBuilder.attribute("width", width6);
            }
            if (height6 != null) {
                this.xmlBuilder.attribute("height", height6);
            }
            if (angle6 != null) {
                this.xmlBuilder.attribute("angle", angle6);
            }
            if (style5 != null) {
                this.xmlBuilder.attribute("style", style5);
            }
            if (polypts2 != null) {
                this.xmlBuilder.attribute("points", polypts2);
            }
        } else {
            // unknown shape: no element was opened, so nothing to close
            return;
        }
        // Closes whichever element the matching branch opened, returning the cursor to the
        // caller's element.
        this.xmlBuilder = this.xmlBuilder.up();
    }

    /**
     * Writes an svg element, or a mask element when elem is a MaskTag, as a child of the cursor's
     * current element, and closes it before returning. A null elem writes nothing. x, y, width,
     * height, angle, src and filename are written when non-null, and only a mask adds style, taken
     * from its style string.
     */
    public void makeFrame(ImageElement elem) {
        if (elem != null) {
            boolean ismask = elem instanceof MaskTag;
            // The element name is fixed once from the class. Both kinds then get the same
            // attribute set, except that style is added only for a mask.
            this.xmlBuilder = this.xmlBuilder.element(ismask ? "mask" : "svg");
            String x = elem.getX();
            String y = elem.getY();
            String wid = elem.getWidth();
            String hei = elem.getHeight();
            if (x != null) {
                this.xmlBuilder.attribute("x", x);
            }
            if (y != null) {
                this.xmlBuilder.attribute("y", y);
            }
            if (wid != null) {
                this.xmlBuilder.attribute("width", wid);
            }
            if (hei != null) {
                this.xmlBuilder.attribute("height", hei);
            }
            String angle = elem.getAngle();
            if (angle != null) {
                this.xmlBuilder.attribute("angle", angle);
            }
            String src = elem.getSrc();
            if (src != null) {
                this.xmlBuilder.attribute("src", src);
            }
            String name = elem.getFileName();
            if (name != null) {
                this.xmlBuilder.attribute("filename", name);
            }
            if (ismask) {
                String style = ((MaskTag) elem).getStyleString();
                if (style != null) {
                    this.xmlBuilder.attribute("style", style);
                }
            }
            this.xmlBuilder = this.xmlBuilder.up();
        }
    }
}
