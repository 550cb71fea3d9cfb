/*
 * Reads a BelraRel XML string with an Android pull parser in one forward pass and builds a
 * BookDocument holding book settings, global options, pages, frames, shapes, images, text and font
 * definitions. The loop keeps the latest page, image frame and text frame, plus a task string
 * naming the most recent context element. Each child element uses these to decide where it goes:
 * onto the page's draw tags, into a frame's shape list, or into a frame as its image, text or
 * outline. A weakly held Context supplies the calendar-editor flag, font support checks and
 * emoticon filtering, and parsing still runs without one. Style strings become maps through
 * textStyleToHashMap here and through helpers inherited from ConfigXml.
 */
package app.xml;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.zentalin.ilark.common.editor.GlobalConfig;

import xml.ConfigXml;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.config.BleedSettings;
import app.config.BookDocument;
import app.config.BookOption;
import app.config.ElementBounds;
import app.config.EllipseElement;
import app.config.FontList;
import app.config.GuideSettings;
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
import app.config.SvgElement2;
import app.config.TextFrameTag;
import app.config.TextStyle;
import app.print.EmoticonFilter;
import app.print.FontManager2;
import app.print.NumberUtils;
import app.belrarel.XmlSchemaNames;
import app.exception.NotBelrarelException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser that turns BelraRel XML into a BookDocument. One pass keeps the current page, frame
 * and state, and uses them to decide where each child element belongs.
 */
public class BelrarelParser2 extends ConfigXml {

    /**
     * When true, an svg element becomes an SvgElement2 outline set on the enclosing image or text
     * frame. When false, it is built as a RectShape and added to the current shape list like a
     * rect. Code in the same package can change it before parse.
     */
    boolean useSvgFrame = true;
    /**
     * Same switch as useSvgFrame, for mask elements: true sets a MaskTag outline on the enclosing
     * frame, false adds a RectShape to the current shape list instead.
     */
    boolean useMaskFrame = true;
    /**
     * When true, rect and ellipse ignore their own style attribute and get a fixed style string
     * instead: stroke width 20, a red stroke and a green fill. This affects every such shape in
     * the document.
     */
    boolean debugStyle = false;
    /**
     * Held weakly, so the parser does not keep the Context alive. getContext returns null once
     * this is cleared by setContext(null) or the referent is collected.
     */
    private WeakReference contextRef = null;

    /**
     * Stores only a weak reference to context. ctrl attributes are honoured only if this context's
     * application object is a GlobalConfig that reports calendar-editor mode.
     */
    public BelrarelParser2(Context context) {
        super();
        contextRef = new WeakReference(context);
    }

    /**
     * Decides whether ctrl attributes are applied to frames and images. It reads isCalendarEditor
     * from the application object cast to GlobalConfig. A cleared context gives a
     * NullPointerException and an application that is not a GlobalConfig gives a
     * ClassCastException; the catch turns both into false, so ctrl values are then ignored. It is
     * evaluated anew for each imageFrame, each textFrame and each image that passes the file-type
     * check.
     */
    public boolean isEnableCtrl() {

        try {
            Context context = getContext();
            Context applicationContext = context.getApplicationContext();
            GlobalConfig config = (GlobalConfig) applicationContext;
            return config.isCalendarEditor();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Substring test against three markers, matched anywhere in src and case-sensitively. For
     * example, 'res:logo/a.png' matches, and so does any src holding a JPEG data URI prefix. A
     * null src returns false. parse calls this first for every image element and skips the whole
     * element on true.
     */
    @Override
    public boolean notSupportRes(String src) {
        if(src != null) {

            // The marker list is rebuilt on every call; adding a marker here makes parse skip
            // images whose src contains it.
            ArrayList<String> list = new ArrayList<>();
            list.add("res:frame");
            list.add("res:logo");
            list.add("data:image/jpeg;base64");

            for (String s : list) {
                if (src.indexOf(s) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for null data. Otherwise it walks every pull event once and returns the filled
     * document. Throws NotBelrarelException on a pod element and InvalidBelrarelException when
     * checkExistFrame rejects the finished document. Parser and I/O errors, including nextText on
     * an element that has child elements, propagate to the caller.
     */
    @Override

    public BookDocument parse(String data) throws IOException, InvalidBelrarelException, XmlPullParserException, NotBelrarelException {

        if (data != null) {

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(data));
            int type = parser.getEventType();

            BookDocument belrarel = new BookDocument();
            // The raw XML is kept on the document alongside the structure built from it.
            belrarel.setXmlStringData(data);

            // State shared across loop iterations. bookTag and globalOptionTag are set when their
            // elements appear. pageTag, textFrame and imageFrame always point at the latest
            // element of that kind and are never reset to null, so children after a closing frame
            // tag can still find the previous frame.
            PageCollection bookTag = null;
            BookOption globalOptionTag = null;
            PageTag pageTag = null;
            TextFrameTag textFrame = null;
            ImageFrame imageFrame = null;
            FontList fontList = null;

            // Names the latest context element: book, globaloptions, page, option, margin, meta,
            // impo-j, view, imageFrame, textFrame or defs. It starts as null. Shape, image and
            // text branches route on it. Closing a frame sets it back to page, but other closing
            // tags leave it unchanged; after a view element inside a page, task stays 'view' and
            // shapes fall into the page branch.
            String task = null;

            // Each pass handles the current event, then advances with parser.next() at the bottom.
            // A branch that gives up early must call parser.next() itself before continue, or the
            // loop would see the same START_TAG again and never end. Only START_TAG and END_TAG
            // events are handled; text and other events fall through to the advance.
            while (type != XmlPullParser.END_DOCUMENT) {
                String xml_node_s = null;
                switch (type) {
                    // Only closing frame tags matter here: they send later siblings back to page
                    // routing. Elements read with nextText are already on their END_TAG when the
                    // loop advances, so those end tags never reach this case.
                    case XmlPullParser.END_TAG:
                        xml_node_s = parser.getName();

                        if (xml_node_s != null) {
                            if (xml_node_s.equalsIgnoreCase("textFrame") || xml_node_s.equalsIgnoreCase("imageFrame")) {
                                task = "page";
                            }
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        xml_node_s = parser.getName();

                        // Header attributes are copied only when present and non-empty; a missing
                        // one keeps whatever BookDocument holds by default.
                        if (xml_node_s.equalsIgnoreCase("belrarel")) {

                            String version = parser.getAttributeValue(null, "version");
                            String unit = parser.getAttributeValue(null, "unit");
                            String lastUpdate = parser.getAttributeValue(null, "lastupdate");

                            if (version != null && version.length() > 0) {
                                belrarel.setVersion(version);
                            }

                            if (unit != null && unit.length() > 0) {
                                belrarel.setUnit(unit);
                            }

                            if (lastUpdate != null && lastUpdate.length() > 0) {
                                belrarel.setLastUpdate(lastUpdate);
                            }

                        } else if (xml_node_s.equalsIgnoreCase("pod")) {
                            // A pod root marks another format. Parsing stops at once, and anything
                            // already built is discarded with the exception.
                            throw new NotBelrarelException("Not BelraRel format.");

                        } else if (xml_node_s.equalsIgnoreCase("book")) {

                            // count must parse as a whole number, e.g. count='12'. When it is
                            // missing, Integer.parseInt(null) throws NumberFormatException; a
                            // non-numeric value throws the same. Either is caught here, so no
                            // PageCollection is created or attached to the document.
                            try {
                                String num = parser.getAttributeValue(null, "count");
                                int count = Integer.parseInt(num);
                                bookTag = new PageCollection();
                                bookTag.setCount(count);
                                belrarel.setBook(bookTag);
                            } catch(NumberFormatException e){
                                e.printStackTrace();
                            } catch(NullPointerException e){
                                e.printStackTrace();
                            }
                            // task becomes book even when the count could not be read.
                            task = "book";

                        } else if (xml_node_s.equalsIgnoreCase("globaloptions")) {
                            // option elements later fetch this object through
                            // getBook().getGlobalOptionTagObj(), so it must be attached before any
                            // option appears.
                            globalOptionTag = new BookOption();
                            belrarel.getBook().setGlobalOptionTagObj(globalOptionTag);
                            task = "globaloptions";

                        } else if (xml_node_s.equalsIgnoreCase("page")) {
                            // Each page element creates a new PageTag. Width and height are stored
                            // both as the working value and as the real value; the setters receive
                            // the strings as written.
                            PageTag newPageTag = new PageTag();

                            String width = parser.getAttributeValue(null, "width");
                            String height = parser.getAttributeValue(null, "height");
                            String type_t = parser.getAttributeValue(null, "type");
                            String color_s = parser.getAttributeValue(null, "color");
                            String templet_s = parser.getAttributeValue(null, "templet");
                            String template = parser.getAttributeValue(null, "template");
                            String skinId = parser.getAttributeValue(null, "skinId");

                            // A non-empty template attribute takes precedence over the templet
                            // attribute; a template child element read later can override both.
                            if(template != null && template.length() >= 1){
                                templet_s = template;
                            }
                            if (width != null && width.length() > 0) {
                                newPageTag.setWidth(width);
                                newPageTag.setRealWidth(width);
                            }
                            if (height != null && height.length() > 0) {
                                newPageTag.setHeight(height);
                                newPageTag.setRealHeight(height);
                            }
                            if (type_t != null && type_t.length() > 0) {
                                newPageTag.setType(type_t);
                            }

                            if (templet_s != null && templet_s.length() > 0) {
                                newPageTag.setmTemplet(templet_s);
                            }

                            if (skinId != null && skinId.length() > 0) {
                                newPageTag.setmSkinID(skinId);
                            }

                            if (color_s != null && color_s.length() > 0) {
                                // Only values containing 'rgb' are read. After splitting on commas
                                // and stripping 'rgb' and the parentheses, 'rgb(255,128,0)' gives
                                // 255, 128 and 0. Integer.parseInt does not trim, so 'rgb(255,
                                // 128, 0)' fails on ' 128'; the catch then leaves the page without
                                // a color. Values without 'rgb', such as hex colours, are ignored,
                                // and entries past the third are not read.
                                if (color_s.indexOf("rgb") != -1) {

                                    String[] list = color_s.split(",");
                                    for (int i = 0; i < list.length; i++) {
                                        list[i] = list[i].replace("rgb", "");
                                        list[i] = list[i].replace("(", "");
                                        list[i] = list[i].replace(")", "");
                                    }

                                    // With fewer than three parts, e.g. 'rgb(255,0)', no color is
                                    // set.
                                    if (list.length > 2) {
                                        int[] val = new int[3];
                                        String red = list[0];
                                        String green = list[1];
                                        String blue = list[2];

                                        try {
                                            val[0] = Integer.parseInt(red);
                                            val[1] = Integer.parseInt(green);
                                            val[2] = Integer.parseInt(blue);

                                            newPageTag.setColor(val);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }
                            }
                            // The task switches to page before attaching, so later shapes route to
                            // this page even if the add below fails.
                            task = "page";

                            // The page joins the book's list and becomes the current pageTag only
                            // if the add succeeds. Without a book, getBook() gives null; the
                            // NullPointerException is caught and pageTag keeps pointing at the
                            // previous page.
                            try {
                                belrarel.getBook().getPageTags().add(newPageTag);
                                pageTag = newPageTag;
                            } catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        } else if (xml_node_s.equalsIgnoreCase("layout")) {

                            // nextText returns the element's text, or an empty string for an empty
                            // element, and leaves the parser on the END_TAG. An element with child
                            // elements makes it throw XmlPullParserException.
                            String layout = parser.nextText();
                            pageTag.setLayoutId(layout);

                        } else if (xml_node_s.equalsIgnoreCase("template")) {

                            // Text content here overrides the page's template attribute. An empty
                            // element, or one before any page, leaves the template attribute's
                            // value in place.
                            String tmpTemplate = parser.nextText();

                            // check null pageTag
                            if(pageTag != null){
                                if(tmpTemplate != null && tmpTemplate.length() > 0){
                                    pageTag.setmTemplet(tmpTemplate);
                                }
                            }
                        } else if (xml_node_s.equalsIgnoreCase("option")) {
                            NamedOption optionTag = new NamedOption();

                            // Attributes are read while the parser still sits on the start tag;
                            // nextText then moves past the text to the END_TAG.
                            String name_t = parser.getAttributeValue(null, "name");
                            String flag = parser.getAttributeValue(null, "flag");
                            String editor = parser.getAttributeValue(null, "editor");
                            String value_t = parser.nextText();

                            if (name_t != null && name_t.length() > 0) {
                                optionTag.setName(name_t);
                            }

                            if (flag != null && flag.length() > 0) {
                                optionTag.setFlag(flag);
                            }

                            if (editor != null && editor.length() > 0) {
                                optionTag.setEditor(editor);
                            }

                            // An empty option element keeps no value; name, flag and editor are
                            // likewise stored only when non-empty.
                            if (value_t != null && value_t.length() > 0) {
                                optionTag.setValue(value_t);
                            }

                            task = "option";
                            // The option is handed to the global options object fetched from the
                            // book. A missing book or globaloptions element raises a
                            // NullPointerException caught here, and the option is dropped.
                            try {
                                globalOptionTag = belrarel.getBook().getGlobalOptionTagObj();
                                globalOptionTag.setOption(optionTag);
                            } catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        } else if (xml_node_s.equalsIgnoreCase("margin")) {
                            BleedSettings marginTag = new BleedSettings();
                            // bleed holds four space-separated values in the order top, left,
                            // bottom, right, e.g. '3 3 3 3'. With fewer than four parts the page
                            // keeps no margin, and extra parts are ignored. Splitting is on single
                            // spaces, so '3  3 3 3' with a double space yields five parts and an
                            // empty string in the left slot.
                            String margin = parser.getAttributeValue(null, "bleed");

                            if (margin != null && margin.length() > 0) {
                                String[] list = margin.split(" ");
                                if (list.length > 3) {

                                    try {
                                        String top = list[0];
                                        String left = list[1];
                                        String bottom = list[2];
                                        String rigth = list[3];

                                        marginTag = new BleedSettings();
                                        // The same four strings go into both the bleed and the
                                        // real-bleed arrays, which BleedSettings provides.
                                        marginTag.getBleed()[0] = top;
                                        marginTag.getBleed()[1] = left;
                                        marginTag.getBleed()[2] = bottom;
                                        marginTag.getBleed()[3] = rigth;

                                        marginTag.getRealBleed()[0] = top;
                                        marginTag.getRealBleed()[1] = left;
                                        marginTag.getRealBleed()[2] = bottom;
                                        marginTag.getRealBleed()[3] = rigth;

                                        // Without a current page the parsed margin is discarded.
                                        if (pageTag != null) {
                                            pageTag.setMagin(marginTag);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            task = "margin";

                        } else if (xml_node_s.equalsIgnoreCase("meta")) {
                            // xguide holds two space-separated integers, e.g. '10 20' gives
                            // xguide[0]=10 and xguide[1]=20. Parts beyond the second are ignored.
                            // If either part is not an integer, the catch leaves the page's meta
                            // unset.
                            String xguide = parser.getAttributeValue(null, "xguide");

                            if (xguide != null && xguide.length() > 0) {
                                String[] list = xguide.split(" ");
                                if (list.length > 1) {
                                    GuideSettings xguideTag = new GuideSettings();
                                    try {
                                        xguideTag.getXguide()[0] = Integer.parseInt(list[0]);
                                        xguideTag.getXguide()[1] = Integer.parseInt(list[1]);

                                        if (pageTag != null) {
                                            pageTag.setMeta(xguideTag);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            task = "meta";

                        } else if (xml_node_s.equalsIgnoreCase("impo-j")) {
                            ImportWrapper impo_jTag = new ImportWrapper();
                            // The element text is kept raw as cdata and also converted by
                            // JsonConverter into an object. An empty element yields an
                            // ImportWrapper with neither, which is still attached to the current
                            // page.
                            String impo_j_c = parser.nextText();

                            if (impo_j_c != null && impo_j_c.length() > 0) {
                                impo_jTag.setCdata(impo_j_c);

                                // impo_j_c to impo_j obj
                                impo_jTag.setImpo_j_obj(JsonConverter.JSONString2ImpojObj(impo_j_c));
                            }
                            if (pageTag != null) {
                                try {
                                    pageTag.setImpo_j(impo_jTag);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            task = "impo-j";

                        } else if (xml_node_s.equalsIgnoreCase("view")) {
                            // A view's position and size come from attributes and its name from
                            // its text content; each is stored only when non-empty.
                            ElementBounds viewTag = new ElementBounds();

                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String name_t = parser.nextText();

                            if (x_t != null && x_t.length() > 0) {
                                viewTag.setX(x_t);
                                viewTag.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                viewTag.setY(y_t);
                                viewTag.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                viewTag.setWidth(width_t);
                                viewTag.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                viewTag.setHeight(height_t);
                                viewTag.setRealHeight(height_t);
                            }

                            if (name_t != null && name_t.length() > 0) {
                                viewTag.setName(name_t);
                            }
                            // Only the latest view is kept per page, since setView is called for
                            // each view element.
                            if (pageTag != null) {
                                try {
                                    pageTag.setView(viewTag);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            task = "view";

                        } else if (xml_node_s.equalsIgnoreCase("imageFrame")) {
                            // Attributes become the frame's geometry and options; children that
                            // follow are attached to this object through the imageFrame variable.
                            ImageFrame newImageFrame = new ImageFrame();

                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String x_filter_s = parser.getAttributeValue(null, "x-filter");
                            String x_align_s = parser.getAttributeValue(null, "x-align");
                            String x_rotate_filp_t = parser.getAttributeValue(null, "x-rotate-flip");
                            String id_s = parser.getAttributeValue(null, "id");
                            String ctrlString = parser.getAttributeValue(null, "ctrl");

                            String oc = parser.getAttributeValue(null, "oc");
                            // oc='user', in any case, marks the frame as user-customised; any
                            // other value leaves the default.
                            if (oc != null && oc.length() > 0) {
                                if (oc.equalsIgnoreCase("user")) {
                                    newImageFrame.setUserCustom(true);
                                }
                            }

                            if (x_t != null && x_t.length() > 0) {
                                newImageFrame.setX(x_t);
                                newImageFrame.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                newImageFrame.setY(y_t);
                                newImageFrame.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                newImageFrame.setWidth(width_t);
                                newImageFrame.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                newImageFrame.setHeight(height_t);
                                newImageFrame.setRealHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                newImageFrame.setAngle(angle_t);
                            }

                            if (x_filter_s != null && x_filter_s.length() > 0) {
                                newImageFrame.setX_fliter(x_filter_s);
                            }

                            if (x_rotate_filp_t != null && x_rotate_filp_t.length() > 0) {
                                newImageFrame.setX_rotate_flip(x_rotate_filp_t);
                            }

                            if (id_s != null && id_s.length() > 0) {
                                newImageFrame.setId(id_s);
                            }

                            // ctrl is stored only when isEnableCtrl is true; otherwise the
                            // attribute is ignored even if present.
                            if(isEnableCtrl()) {
                                if (ctrlString != null && ctrlString.length() > 0) {
                                    newImageFrame.setCtrl(ctrlString);
                                }
                            }

                            if (x_align_s != null && x_align_s.length() > 0) {
                                newImageFrame.setX_align(x_align_s);
                            }

                            // From here rect, polyline, ellipse, path, svg, mask and image
                            // children route into this frame until its END_TAG resets task to
                            // page.
                            task = "imageFrame";

                            // Without a current page, the frame still becomes current so its
                            // children have an owner, but nothing in the document refers to it.
                            if (pageTag != null) {
                                try {
                                    pageTag.getDrawTags().add(newImageFrame);
                                    imageFrame = newImageFrame;
                                } catch(NullPointerException e) {
                                   e.printStackTrace();
                                }
                            } else {
                                imageFrame = newImageFrame;
                            }

                        } else if (xml_node_s.equalsIgnoreCase("textFrame")) {
                            // Built like an image frame, with an extra macro attribute; later
                            // text, shapes and outlines route here through the textFrame variable.
                            TextFrameTag newTextFrame = new TextFrameTag();
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String id_s = parser.getAttributeValue(null, "id");
                            String ctrlString = parser.getAttributeValue(null, "ctrl");
                            String macro_s = parser.getAttributeValue(null, "macro");

                            String oc = parser.getAttributeValue(null, "oc");
                            if (oc != null && oc.length() > 0) {
                                if (oc.equalsIgnoreCase("user")) {
                                    newTextFrame.setUserCustom(true);
                                }
                            }

                            if (x_t != null && x_t.length() > 0) {
                                newTextFrame.setX(x_t);
                                newTextFrame.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                newTextFrame.setY(y_t);
                                newTextFrame.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                newTextFrame.setWidth(width_t);
                                newTextFrame.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                newTextFrame.setHeight(height_t);
                                newTextFrame.setRealHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                newTextFrame.setAngle(angle_t);
                            }

                            if (id_s != null && id_s.length() > 0) {
                                newTextFrame.setId(id_s);
                            }

                            // As with image frames, ctrl is honoured only in calendar-editor mode.
                            if(isEnableCtrl()) {
                                if (ctrlString != null && ctrlString.length() > 0) {
                                    newTextFrame.setCtrl(ctrlString);
                                }
                            }

                            if (macro_s != null && macro_s.length() > 0) {
                                newTextFrame.setMacro(macro_s);
                            }

                            // Until this frame's END_TAG, text and shape children route into it.
                            // Image children do not: they still go to the page's draw tags.
                            task = "textFrame";

                            if (pageTag != null) {
                                try {
                                    pageTag.getDrawTags().add(newTextFrame);
                                    textFrame = newTextFrame;
                                } catch(NullPointerException e){
                                    e.printStackTrace();
                                }
                            } else {
                                textFrame = newTextFrame;
                            }

                        } else if (xml_node_s.equalsIgnoreCase("rect")) {
                            // A rectangle with optional corner radius and target. It is added to
                            // whichever owner the current task selects.
                            RectShape rectTag = new RectShape();
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String radius_t = parser.getAttributeValue(null, "radius");
                            String target_s = parser.getAttributeValue(null, "target");

                            String style = parser.getAttributeValue(null, "style");

                            // debugStyle replaces the document's style for this shape; see the
                            // field.
                            if(debugStyle){
                                style = "stroke-width:"+(20) + ";" +
                                        "stroke:rgb(255,0,0);" + "fill:rgb(0,255,0)";

                            }

                            if (x_t != null && x_t.length() > 0) {
                                rectTag.setX(x_t);
                                rectTag.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                rectTag.setY(y_t);
                                rectTag.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                rectTag.setWidth(width_t);
                                rectTag.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                rectTag.setHeight(height_t);
                                rectTag.setRealHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                rectTag.setAngle(angle_t);
                            }

                            if (radius_t != null && radius_t.length() > 0) {
                                rectTag.setRadius(radius_t);
                            }

                            if (style != null && style.length() > 0) {
                                // shapeStyleToHashmap is inherited from ConfigXml. rect and
                                // ellipse pass true; polyline, line and path pass false.
                                HashMap<String, String> map = shapeStyleToHashmap(style, true);
                                rectTag.setStyle(map);
                            }

                            if (target_s != null && target_s.length() > 0) {
                                rectTag.setTarget(target_s);
                            }

                            // Routing by task: inside an image or text frame the rect joins that
                            // frame's shapes list; any other task sends it to the current page's
                            // draw tags. If the chosen owner is null the rect is dropped, and the
                            // parser is advanced here because continue skips the parser.next() at
                            // the bottom of the loop.
                            ArrayList styleTags = null;
                            if (task.equalsIgnoreCase("imageFrame")) {
                                if(imageFrame == null){
                                    type = parser.next();
                                    continue;
                                }
                                styleTags = imageFrame.getShapes();

                            } else if (task.equalsIgnoreCase("textFrame")) {
                                if(textFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                styleTags = textFrame.getShapes();

                            } else {
                                if(pageTag == null){
                                    type = parser.next();
                                    continue ;
                                }
                                styleTags = pageTag.getDrawTags();
                            }

                            styleTags.add(rectTag);
                        } else if (xml_node_s.equalsIgnoreCase("polyline")) {
                            // A polyline routed the same way as rect, except that a null task
                            // drops it.
                            PolylineElement polylineTag = new PolylineElement();

                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String style = parser.getAttributeValue(null, "style");
                            String points_s = parser.getAttributeValue(null, "points");

                            if (x_t != null && x_t.length() > 0) {
                                polylineTag.setX(x_t);
                                polylineTag.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                polylineTag.setY(y_t);
                                polylineTag.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                polylineTag.setWidth(width_t);
                                polylineTag.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                polylineTag.setHeight(height_t);
                                polylineTag.setRealHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                polylineTag.setAngle(angle_t);
                            }

                            if (style != null && style.length() > 0) {
                                HashMap<String, String> map = shapeStyleToHashmap(style, false);
                                polylineTag.setStyle(map);
                            }

                            // points is stored as read, even when null or empty, unlike the other
                            // attributes, which are set only when non-empty.
                            polylineTag.setPoints(points_s);

                            // task is still null before any book or page element has been seen;
                            // the polyline is then dropped.
                            if(task == null) {
                                type = parser.next();
                                continue ;
                            }

                            if (task.equalsIgnoreCase("imageFrame")) {

                                if(imageFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                imageFrame.getShapes().add(polylineTag);

                            } else if (task.equalsIgnoreCase("textFrame")){

                                if(textFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                textFrame.getShapes().add(polylineTag);
                            } else {

                                if(pageTag == null){
                                    type = parser.next();
                                    continue ;
                                }
                                pageTag.getDrawTags().add(polylineTag);
                            }

                        } else if (xml_node_s.equalsIgnoreCase("line")) {
                            // A line is built like a polyline but is attached only to a page.
                            LineElement lineTag = new LineElement();
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String style = parser.getAttributeValue(null, "style");
                            String points_s = parser.getAttributeValue(null, "points");

                            if (x_t != null && x_t.length() > 0) {
                                lineTag.setX(x_t);
                                lineTag.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                lineTag.setY(y_t);
                                lineTag.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                lineTag.setWidth(width_t);
                                lineTag.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                lineTag.setHeight(height_t);
                                lineTag.setRealHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                lineTag.setAngle(angle_t);
                            }

                            if (style != null && style.length() > 0) {
                                HashMap<String, String> map = shapeStyleToHashmap(style, false);
                                lineTag.setStyle(map);
                            }

                            lineTag.setPoints(points_s);

                            // Lines are attached only while task is page. Inside a frame, or after
                            // margin, meta, view or other context elements, the line is built and
                            // then discarded.
                            if(task == null) {
                                type = parser.next();
                                continue ;
                            }
                            if (task.equalsIgnoreCase("page")) {
                                pageTag.getDrawTags().add(lineTag);
                            }

                        }else if (xml_node_s.equalsIgnoreCase("ellipse")) {
                            // Only the working position, size and angle are set; unlike the other
                            // shapes, no real* values are set here.
                            EllipseElement ellipseTag = new EllipseElement();
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String style = parser.getAttributeValue(null, "style");

                            if(debugStyle){
                                style = "stroke-width:"+(20) + ";" +
                                        "stroke:rgb(255,0,0);" + "fill:rgb(0,255,0)";
                            }

                            if (x_t != null && x_t.length() > 0) {
                                ellipseTag.setX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                ellipseTag.setY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                ellipseTag.setWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                ellipseTag.setHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                ellipseTag.setAngle(angle_t);
                            }

                            if (style != null && style.length() > 0) {
                                HashMap<String, String> map = shapeStyleToHashmap(style, true);
                                ellipseTag.setStyle(map);
                            }

                            // Routed like rect: the current frame's shapes when inside a frame,
                            // otherwise the current page's draw tags, with the same parser advance
                            // when the owner is null.
                            if (task.equalsIgnoreCase("imageFrame")) {

                                if(imageFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                imageFrame.getShapes().add(ellipseTag);

                            } else if (task.equalsIgnoreCase("textFrame")){

                                if(textFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                textFrame.getShapes().add(ellipseTag);
                            } else {

                                if(pageTag == null){
                                    type = parser.next();
                                    continue ;
                                }
                                pageTag.getDrawTags().add(ellipseTag);
                            }
                        }else if (xml_node_s.equalsIgnoreCase("path")) {
                            // A path shape whose geometry comes from the d attribute, stored when
                            // non-empty.
                            PathElement pathTag = new PathElement();
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String style = parser.getAttributeValue(null, "style");
                            String d_s = parser.getAttributeValue(null, "d");

                            if (x_t != null && x_t.length() > 0) {
                                pathTag.setX(x_t);
                                pathTag.setRealX(x_t);
                            }

                            if (y_t != null && y_t.length() > 0) {
                                pathTag.setY(y_t);
                                pathTag.setRealY(y_t);
                            }

                            if (width_t != null && width_t.length() > 0) {
                                pathTag.setWidth(width_t);
                                pathTag.setRealWidth(width_t);
                            }

                            if (height_t != null && height_t.length() > 0) {
                                pathTag.setHeight(height_t);
                                pathTag.setRealHeight(height_t);
                            }

                            if (angle_t != null && angle_t.length() > 0) {
                                pathTag.setAngle(angle_t);
                            }

                            if (style != null && style.length() > 0) {
                                HashMap<String, String> map = shapeStyleToHashmap(style, false);
                                pathTag.setStyle(map);
                            }

                            if (d_s != null && d_s.length() > 0) {
                                pathTag.setD(d_s);
                            }

                            // A null task drops the path; otherwise it is routed like polyline.
                            if(task == null) {
                                type = parser.next();
                                continue ;
                            }

                            if (task.equalsIgnoreCase("imageFrame")) {

                                if(imageFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                imageFrame.getShapes().add(pathTag);

                            } else if (task.equalsIgnoreCase("textFrame")){

                                if(textFrame == null){
                                    type = parser.next();
                                    continue ;
                                }
                                textFrame.getShapes().add(pathTag);
                            } else {

                                if(pageTag == null){
                                    type = parser.next();
                                    continue ;
                                }
                                pageTag.getDrawTags().add(pathTag);
                            }
                        }else if (xml_node_s.equalsIgnoreCase("svg")) {
                            // svg is read as a frame outline or, when useSvgFrame is false, as a
                            // plain shape.
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String filename_s = parser.getAttributeValue(null, "filename");
                            String src_t = parser.getAttributeValue(null, "src");

                            if (useSvgFrame) {
                                SvgElement2 svgFrame = new SvgElement2();

                                // Attributes are passed to the outline as read, including nulls,
                                // without the non-empty checks used elsewhere.
                                svgFrame.setX(x_t);
                                svgFrame.setRealX(x_t);
                                svgFrame.setY(y_t);
                                svgFrame.setRealY(y_t);
                                svgFrame.setWidth(width_t);
                                svgFrame.setRealWidth(width_t);
                                svgFrame.setHeight(height_t);
                                svgFrame.setRealHeight(height_t);
                                svgFrame.setFileName(filename_s);
                                svgFrame.setSrc(src_t);
                                svgFrame.setAngle(angle_t);

                                // The outline replaces any earlier outline of the frame. Under any
                                // task other than imageFrame or textFrame, the SvgElement2 is not
                                // stored anywhere.
                                if (task.equalsIgnoreCase("imageFrame")) {
                                    imageFrame.setFrame(svgFrame);
                                } else if (task.equalsIgnoreCase("textFrame")) {
                                    textFrame.setFrame(svgFrame);
                                }
                            } else {
                                // RectShape is an SvgElement, so the shared setters apply. The
                                // result is routed like rect, and the svg's filename and src are
                                // not kept.
                                SvgElement svgTag2 = new RectShape();  // plain rect shape instead of a frame

                                if (x_t != null && x_t.length() > 0) {
                                    svgTag2.setX(x_t);
                                    svgTag2.setRealX(x_t);
                                }

                                if (y_t != null && y_t.length() > 0) {
                                    svgTag2.setY(y_t);
                                    svgTag2.setRealY(y_t);
                                }

                                if (width_t != null && width_t.length() > 0) {
                                    svgTag2.setWidth(width_t);
                                    svgTag2.setRealWidth(width_t);
                                }

                                if (height_t != null && height_t.length() > 0) {
                                    svgTag2.setHeight(height_t);
                                    svgTag2.setRealHeight(height_t);
                                }

                                if (angle_t != null && angle_t.length() > 0) {
                                    svgTag2.setAngle(angle_t);
                                }

                                ArrayList drawshapes = null;
                                if (task.equalsIgnoreCase("imageFrame")) {

                                    if(imageFrame == null){
                                        type = parser.next();
                                        continue ;
                                    }
                                    drawshapes = imageFrame.getShapes();
                                } else if (task.equalsIgnoreCase("textFrame")){

                                    if(textFrame == null){
                                        type = parser.next();
                                        continue ;
                                    }
                                    drawshapes = textFrame.getShapes();
                                } else {

                                    if(pageTag == null){
                                        type = parser.next();
                                        continue ;
                                    }
                                    drawshapes = pageTag.getDrawTags();
                                }

                                drawshapes.add(svgTag2);
                            }
                        }else if (xml_node_s.equalsIgnoreCase("mask")) {

                            // mask mirrors svg, with a style attribute in addition.
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String filename_s = parser.getAttributeValue(null, "filename");
                            String src_t = parser.getAttributeValue(null, "src");
                            String style = parser.getAttributeValue(null, "style");

                            if(useMaskFrame) {
                                MaskTag maskFrame = new MaskTag();
                                maskFrame.setX(x_t);
                                maskFrame.setRealX(x_t);
                                maskFrame.setY(y_t);
                                maskFrame.setRealY(y_t);
                                maskFrame.setWidth(width_t);
                                maskFrame.setRealWidth(width_t);
                                maskFrame.setHeight(height_t);
                                maskFrame.setRealHeight(height_t);
                                maskFrame.setFileName(filename_s);
                                maskFrame.setSrc(src_t);
                                maskFrame.setAngle(angle_t);
                                // The style string is stored raw on the mask, not converted to a
                                // map as shape styles are.
                                maskFrame.setStyle(style);

                                // Replaces any earlier outline of the current frame, whether it
                                // came from svg or mask; outside a frame the MaskTag is discarded.
                                if (task.equalsIgnoreCase("imageFrame")) {
                                    imageFrame.setFrame(maskFrame);
                                } else if (task.equalsIgnoreCase("textFrame")) {
                                    textFrame.setFrame(maskFrame);
                                }
                            } else {
                                // Same fallback as for svg: the mask becomes a plain RectShape in
                                // the current shape list, keeping only geometry.
                                SvgElement maskTag = new RectShape();  // plain rect shape instead of a frame

                                if (x_t != null && x_t.length() > 0) {
                                    maskTag.setX(x_t);
                                    maskTag.setRealX(x_t);
                                }

                                if (y_t != null && y_t.length() > 0) {
                                    maskTag.setY(y_t);
                                    maskTag.setRealY(y_t);
                                }

                                if (width_t != null && width_t.length() > 0) {
                                    maskTag.setWidth(width_t);
                                    maskTag.setRealWidth(width_t);
                                }

                                if (height_t != null && height_t.length() > 0) {
                                    maskTag.setHeight(height_t);
                                    maskTag.setRealHeight(height_t);
                                }

                                if (angle_t != null && angle_t.length() > 0) {
                                    maskTag.setAngle(angle_t);
                                }

                                ArrayList drawshapes = null;
                                if (task.equalsIgnoreCase("imageFrame")) {

                                    if(imageFrame == null){
                                        type = parser.next();
                                        continue ;
                                    }
                                    drawshapes = imageFrame.getShapes();
                                } else if (task.equalsIgnoreCase("textFrame")){

                                    if(textFrame == null){
                                        type = parser.next();
                                        continue ;
                                    }
                                    drawshapes = textFrame.getShapes();
                                } else {

                                    if(pageTag == null){
                                        type = parser.next();
                                        continue ;
                                    }
                                    drawshapes = pageTag.getDrawTags();
                                }

                                drawshapes.add(maskTag);
                            }
                        } else if (xml_node_s.equalsIgnoreCase("image")) {
                            String x_t = parser.getAttributeValue(null, "x");
                            String y_t = parser.getAttributeValue(null, "y");
                            String width_t = parser.getAttributeValue(null, "width");
                            String height_t = parser.getAttributeValue(null, "height");
                            String angle_t = parser.getAttributeValue(null, "angle");
                            String preview_s = parser.getAttributeValue(null, "preview");
                            String filter_s = parser.getAttributeValue(null, "filter");
                            String src_t = parser.getAttributeValue(null, "src");
                            String src_width_t = parser.getAttributeValue(null, "src-width");
                            String src_height_t = parser.getAttributeValue(null, "src-height");
                            String rotate_filp_t = parser.getAttributeValue(null, "rotate-flip");
                            String filename_s = parser.getAttributeValue(null, "filename");
                            String title_s = parser.getAttributeValue(null, "title");
                            String align_s = parser.getAttributeValue(null, "align");
                            String type_s = parser.getAttributeValue(null, "type");
                            String location_s = parser.getAttributeValue(null, "location");
                            String psFilter_s = parser.getAttributeValue(null, "psfilter");

                            String oc = parser.getAttributeValue(null, "oc");
                            String ctrlString = parser.getAttributeValue(null, "ctrl");

                            // Images whose src matches notSupportRes are skipped before anything
                            // is built; parser.next() is needed here because continue bypasses the
                            // advance at the bottom of the loop.
                            if(notSupportRes(src_t)){
                                type = parser.next();
                                continue ;
                            }

                            // An image without a filename attribute is skipped without any log.
                            if(filename_s != null) {

                                String tempFileName = filename_s.toLowerCase();
                                boolean isPdf = false;
                                boolean isSvg = false;
                                // Case-insensitive substring test anywhere in the name, so
                                // 'page.PDF' counts as PDF and 'a.svg.png' counts as SVG; both are
                                // only logged.
                                if (tempFileName.indexOf(".pdf") != -1) {
                                    isPdf = true;
                                } else if (tempFileName.indexOf(".svg") != -1) {
                                    isSvg = true;
                                }


                                if(isPdf || isSvg){
                                    Log.d("dev", "not support <image> file : " + filename_s);
                                } else {
                                    ImageElement2 imageTag = new ImageElement2();

                                    // oc must be applied before the ctrl block, because the icon
                                    // rule there reads isUserCustom. Moving it later would give
                                    // user images the icon ctrl.
                                    if (oc != null && oc.length() > 0) {
                                        if (oc.equalsIgnoreCase("user")) {
                                            imageTag.setUserCustom(true);
                                        }
                                    }

                                    // With ctrl enabled, an explicit ctrl always wins. Otherwise a
                                    // non-user image whose src contains res:icon in any case gets
                                    // 'noselect noremove'. For example, src 'RES:icon' with no oc
                                    // gets it, while the same src with oc='user' gets no ctrl.
                                    if (isEnableCtrl()) {
                                        if (!TextUtils.isEmpty(ctrlString)) {
                                            imageTag.setCtrl(ctrlString);
                                        } else {
                                            if (!TextUtils.isEmpty(src_t) && src_t.toLowerCase().contains("res:icon") && !imageTag.isUserCustom()) {
                                                imageTag.setCtrl("noselect noremove");
                                            }
                                        }
                                    }

                                    if (x_t != null && x_t.length() > 0) {
                                        imageTag.setX(x_t);
                                        imageTag.setRealX(x_t);
                                    }

                                    if (y_t != null && y_t.length() > 0) {
                                        imageTag.setY(y_t);
                                        imageTag.setRealY(y_t);
                                    }

                                    if (width_t != null && width_t.length() > 0) {
                                        imageTag.setWidth(width_t);
                                        imageTag.setRealWidth(width_t);
                                    }

                                    if (height_t != null && height_t.length() > 0) {
                                        imageTag.setHeight(height_t);
                                        imageTag.setRealHeight(height_t);
                                    }

                                    if (angle_t != null && angle_t.length() > 0) {
                                        imageTag.setAngle(angle_t);
                                    }

                                    if (preview_s != null && preview_s.length() > 0) {
                                        imageTag.setPreview(preview_s);
                                    }

                                    if (location_s != null && location_s.length() > 0) {
                                        imageTag.setLocation(location_s);
                                    }

                                    // filterToHashMap is inherited from ConfigXml; of its entries
                                    // only opacity and presets-variable are read. Each value is
                                    // trimmed and has all spaces removed first, so ' 0. 5 '
                                    // becomes '0.5'.
                                    if (filter_s != null && filter_s.length() > 0) {

                                        HashMap<String, String> filterMap = filterToHashMap(filter_s);
                                        ArrayList<String> list = new ArrayList<>();
                                        list.add("opacity");
                                        list.add("presets-variable");
                                        if (filterMap != null) {

                                            for (String filterName : list) {
                                                if (filterMap.containsKey(filterName)) {
                                                    String tmp = filterMap.get(filterName);
                                                    if (tmp != null) {
                                                        String tmpParam = tmp.trim().replace(" ", "");

                                                        // sub filter
                                                        if(filterName.equalsIgnoreCase("opacity")){
                                                            try{
                                                                // The same opacity is stored as both the current and
                                                                // the original value. An unparsable number leaves
                                                                // both at the ImageElement2 defaults.
                                                                float opacity = Float.parseFloat(tmpParam);
                                                                imageTag.setOpacity(opacity);
                                                                imageTag.setOriginalOpacity(opacity);
                                                            } catch(NumberFormatException e){
                                                                e.printStackTrace();
                                                            }
                                                        } else if(filterName.equalsIgnoreCase("presets-variable")){
                                                            // A presets-variable equal to
                                                            // DEFAULT_VALUE_PRESETS_VARIABLE is not stored. Any
                                                            // other array has its second entry forced to 0
                                                            // before a copy is stored.
                                                            int[] presetsVariable = ImageElement2.commaToIntArray(tmpParam);
                                                            if (presetsVariable != null && !Arrays.equals(presetsVariable, ImageElement2.DEFAULT_VALUE_PRESETS_VARIABLE)) {
                                                                presetsVariable[1] = 0;
                                                                imageTag.setPresetsVariable(presetsVariable.clone());
                                                                imageTag.setPresetsVariable(presetsVariable.clone());
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }

                                    if (psFilter_s != null && psFilter_s.length() > 0) {

                                        // psfilter is a comma-separated integer list, stored only
                                        // when it differs from DEFAULT_VALUE_PS_FILTER, so a
                                        // default filter leaves the image's own value untouched.
                                        int[] val = ImageElement2.commaToIntArray(psFilter_s);
                                        if (val != null && !Arrays.equals(val, ImageElement2.DEFAULT_VALUE_PS_FILTER)) {
                                            imageTag.setPsFilter(val);
                                        }
                                    }

                                    if (src_t != null && src_t.length() > 0) {
                                        imageTag.setSrc(src_t);
                                    }

                                    if (src_width_t != null && src_width_t.length() > 0) {
                                        imageTag.setSrc_width(src_width_t);
                                    }

                                    if (src_height_t != null && src_height_t.length() > 0) {
                                        imageTag.setSrc_height(src_height_t);
                                    }

                                    if (rotate_filp_t != null && rotate_filp_t.length() > 0) {
                                        imageTag.setRotate_flip(rotate_filp_t);
                                    }

                                    // filename is known to be non-null here; an empty one gets
                                    // past the pdf/svg check but is not stored.
                                    if (filename_s.length() > 0) {
                                        imageTag.setFileName(filename_s);
                                    }

                                    if (title_s != null && title_s.length() > 0) {
                                        imageTag.setTitle(title_s);
                                    }

                                    if (align_s != null && align_s.length() > 0) {
                                        imageTag.setAlign(align_s);
                                    }
                                    boolean typeExist = false;
                                    // An explicit type wins, with 'user' renamed to 'picture'. An
                                    // empty type attribute counts as missing.
                                    if (type_s != null && type_s.length() > 0) {
                                        typeExist = true;
                                        if(type_s.equalsIgnoreCase("user")){
                                            type_s = "picture";
                                        }

                                        imageTag.setType(type_s);
                                    }

                                    // With no type attribute, the type is derived from an exact,
                                    // case-insensitive src match: res:background gives background,
                                    // res:icon gives icon, res:user gives picture. Any other src,
                                    // including a path that only contains one of these, leaves the
                                    // type unset.
                                    if(!typeExist){
                                        String type_add = null;
                                        if(src_t != null){
                                            if(src_t.equalsIgnoreCase("res:background")){
                                                type_add = "background";
                                            } else if(src_t.equalsIgnoreCase("res:icon")){
                                                type_add = "icon";
                                            } else if(src_t.equalsIgnoreCase("res:user")){
                                                type_add = "picture";
                                            }
                                        }

                                        if(type_add != null){
                                            imageTag.setType(type_add);
                                        }
                                    }

                                    // Inside an image frame the image becomes the frame's image,
                                    // replacing any earlier one. Otherwise, text frames included,
                                    // it is added to the current page's draw tags; without a page
                                    // it is dropped.
                                    if (task.equalsIgnoreCase("imageFrame")) {
                                        if(imageFrame != null) {
                                            imageFrame.setImage(imageTag);
                                        }
                                    } else {

                                        if(pageTag != null) {
                                            try {
                                                pageTag.getDrawTags().add(imageTag);
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                        } else if (xml_node_s.equalsIgnoreCase("text")) {
                            // Text element: attributes first, then the text content, a style map,
                            // and placement by task.
                            TextStyle textStyle = new TextStyle();
                            String x = parser.getAttributeValue(null, "x");
                            String y = parser.getAttributeValue(null, "y");
                            String width = parser.getAttributeValue(null, "width");
                            String height = parser.getAttributeValue(null, "height");
                            String angle = parser.getAttributeValue(null, "angle");
                            String style = parser.getAttributeValue(null, "style");
                            String maxLength = parser.getAttributeValue(null, "maxlength");
                            String maxLength2 = parser.getAttributeValue(null, "max-length");
                            String defaultFontSize = parser.getAttributeValue(null, TextStyle.XML_NAME_DEFAULT_FONT_SIZE);
                            // Read last, because nextText moves the parser off the start tag to
                            // the END_TAG.
                            String value = parser.nextText();

                            // maxlength takes precedence; max-length is used only when maxlength
                            // is absent entirely, not when it is empty.
                            if(maxLength == null){
                                maxLength = maxLength2;
                            }
                            if (x != null && x.length() > 0) {
                                textStyle.setX(x);
                                textStyle.setRealX(x);
                            }
                            if (y != null && y.length() > 0) {
                                textStyle.setY(y);
                                textStyle.setRealY(y);
                            }
                            if (width != null && width.length() > 0) {
                                textStyle.setWidth(width);
                                textStyle.setRealWidth(width);
                            }
                            if (height != null && height.length() > 0) {
                                textStyle.setHeight(height);
                                textStyle.setRealHeight(height);
                            }
                            if (angle != null && angle.length() > 0) {
                                textStyle.setAngle(angle);
                            }

                            // An empty default font size attribute is still passed to
                            // NumberUtils.stringToFloat; only a missing one is skipped.
                            if(defaultFontSize != null){
                                float val = NumberUtils.stringToFloat(defaultFontSize);
                                textStyle.setDefaultFontSize(val);
                            }

                            // A style map is always set, even without a style attribute;
                            // textStyleToHashMap then returns only text-layout set to nowrap.
                            HashMap<String, String> map = textStyleToHashMap(style);
                            textStyle.setStyle(map);
                            if (value != null && value.length() > 0) {

                                // Emoticon removal needs a Context and is skipped when none is
                                // held.
                                Context context = getContext();
                                if(context != null){

                                    value = EmoticonFilter.removeUnicodeIcon(value, context);
                                }

                                // Every carriage return becomes a newline, so 'a\r\nb' turns into
                                // 'a\n\nb', with two line breaks.
                                if(value.indexOf("\r") != -1){
                                    value = value.replace("\r", "\n");
                                }
                                textStyle.setValue(value);
                            }
                            // The max length comes from NumberUtils.stringToInt, whichever
                            // attribute supplied it.
                            int maxLengthValue = NumberUtils.stringToInt(maxLength);
                            textStyle.setMaxLength(maxLengthValue);
                            // Text seen before any context element is dropped. In a text frame it
                            // replaces the frame's text (and is dropped if no frame exists); in
                            // any other task, imageFrame included, it joins the current page's
                            // draw tags.
                            if(task != null) {

                                if (task.equalsIgnoreCase("textFrame")) {

                                    if (textFrame != null) {
                                        textFrame.setText(textStyle);
                                    }
                                } else {

                                    if (pageTag != null) {
                                        try {
                                            pageTag.getDrawTags().add(textStyle);

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        } else if(xml_node_s.equalsIgnoreCase("defs")){
                            // Starts a new FontList on the document; a second defs element
                            // replaces the first along with its fonts.
                            fontList = new FontList();

                            belrarel.setDefs(fontList);
                            task = "defs";
                        } else if(xml_node_s.equalsIgnoreCase("font")){
                            // Each font element becomes a StyleInfo with its id and raw style
                            // string.
                            String id = parser.getAttributeValue(null, "id");
                            String style = parser.getAttributeValue(null, "style");

                            StyleInfo styleInfo = new StyleInfo();

                            if(id != null && id.length() > 0){
                                styleInfo.setId(id);
                            }

                            if(style != null && style.length() > 0){
                                styleInfo.setStyle(style);
                            }

                            // Fonts are appended to the document's defs list. If the document has
                            // no defs list, the NullPointerException is caught and the font is
                            // dropped.
                            try {
                                belrarel.getDefs().getFonts().add(styleInfo);
                            }catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // The single advance for every path that does not continue early; it also moves
                // past END_TAGs left by nextText.
                type = parser.next();
            }

            // checkExistFrame is inherited from ConfigXml and judges the finished document. On
            // failure nothing is returned, and the exception carries the stated message.
            if (!checkExistFrame(belrarel)) {
                throw new InvalidBelrarelException("Not Exist Rect in ImageFrame or TextFrmae.");
            }

            return belrarel;
        }
        // Reached only when data is null.
        return null;
    }

    /**
     * Replaces the held context. null clears it, after which getContext returns null, isEnableCtrl
     * returns false and emoticon filtering is skipped.
     */
    public void setContext(Context mContext) {

        if(mContext != null) {
            contextRef = new WeakReference(mContext);
        } else {
            contextRef = null;
        }
    }

    /**
     * Returns null when no reference is held or when the referenced Context has been collected.
     */
    public Context getContext(){

        if(contextRef != null) {
            Reference ref = contextRef;
            return (Context) ref.get();
        }
        return null;
    }

    /**
     * Turns 'key:value;key:value' into a map, keeping only pairs XmlSchemaNames.supportTextStyle
     * accepts and filtering three keys. For example,
     * 'font-style:regular;text-align:justify;text-layout:wrap', with every pair accepted, yields
     * only text-layout=nowrap. A later duplicate key overwrites an earlier one, and keys are not
     * trimmed, so a space after a semicolon stays part of the key.
     */
    @Override
    public HashMap<String, String> textStyleToHashMap(String textStyle){

        Log.i("dev", "text style : " + textStyle);
        HashMap<String, String> map = new HashMap<>();

        if(textStyle != null && textStyle.length() > 0){

            String[] split = textStyle.split(";");
            if(split != null){

                for (String styleValuePair : split) {
                    // A pair without a colon, or with nothing after it such as 'color:', is
                    // skipped. A value containing a colon keeps only the part before the next
                    // colon: 'font-family:a:b' keeps 'a'.
                    String[] split1 = styleValuePair.split(":");

                    if(split1 != null && split1.length > 1){

                        if(XmlSchemaNames.supportTextStyle(split1[0], split1[1])){

                            // A family that FontManager2 reports as unsupported for the current
                            // context is replaced with a fixed fallback family, so the map always
                            // names a family when the key is present.
                            if(split1[0].equalsIgnoreCase("font-family")){
                                if(split1[1] != null){
                                    Context context = getContext();
                                    if(!FontManager2.supportFont(split1[1], context)){
                                        split1[1] = "'나눔고딕'";
                                    }
                                }
                            } else if(split1[0].equalsIgnoreCase("font-style")){
                                // Only 'regular' is dropped; italic and any other value are kept
                                // as written.
                                if(split1[1] != null){
                                    if(!(split1[1].equalsIgnoreCase("italic"))){
                                        if(split1[1].equalsIgnoreCase("regular")){
                                            continue;
                                        }
                                    }
                                }
                            } else if(split1[0].equalsIgnoreCase("text-align")) {
                                // text-align is kept only for center, left or right in any case; a
                                // value such as 'justify' is dropped.
                                if(split1[1] != null){
                                    if(!(split1[1].equalsIgnoreCase("center"))){
                                        if(!(split1[1].equalsIgnoreCase("left"))){
                                            if(!(split1[1].equalsIgnoreCase("right"))){
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }

                            map.put(split1[0], split1[1]);
                        }
                    }
                }
            }
        }
        // set default
        map.put("text-layout", "nowrap");

        // The result is logged through styleToString, inherited from ConfigXml.
        Log.i("dev", "parse text style : " + styleToString(map));
        return map;
    }
}
