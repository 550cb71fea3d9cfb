/*
 * Turns a BelraRel XML string into a BookDocument tree of pages, frames, shapes, images, texts,
 * options and fonts, then rejects the result if any image or text frame ended up empty. parse runs
 * one event loop. Each start tag there either creates a model object and hangs it on the current
 * page, image frame or text frame, or only moves the scope marker that decides where later
 * children go. The static helpers split "key:value;key:value" attribute strings into maps, keep
 * only the keys shape rendering accepts, and join maps back into the same text form;
 * textStyleToHashMap does the same for text styles with extra normalisation. checkExistFrame runs
 * once, after the loop, over the finished document.
 */
package xml;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.config.BleedSettings;
import app.config.BookDocument;
import app.config.BookOption;
import app.config.EllipseElement;
import app.config.ElementBounds;
import app.config.FontList;
import app.config.GuideSettings;
import app.config.ImageElement;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.ImportWrapper;
import app.config.NamedOption;
import app.config.PageCollection;
import app.config.PageTag;
import app.config.RectShape;
import app.config.StyleInfo;
import app.config.StyledElement;
import app.config.SvgElement;
import app.config.TextStyle;
import app.config.TextFrameTag;
import app.belrarel.XmlSchemaNames;
import app.print.NumberUtils;

import parser.Parser;
import app.exception.NotBelrarelException;
import app.xml.InvalidBelrarelException;
import app.xml.JsonConverter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a BookDocument from BelraRel XML with a pull parser. Tag names are compared ignoring case.
 * The current page, image frame and text frame are kept in locals, and parentName is a single flat
 * scope marker, not a stack. Each nested element is attached according to whichever scope-setting
 * tag was seen last.
 */
public class ConfigXml implements Parser {

    /**
     * Walks every page's draw tags and returns false at the first ImageFrame or TextFrameTag that
     * has neither a frame rect nor any shapes. Anything else returns true, including a null
     * document, book or page list. For example, a page holding one textFrame with no rect child
     * and no frame set gives false, and parse then throws. Other draw tag types, such as images
     * and loose rects, are not checked.
     */
    public  static boolean checkExistFrame(BookDocument bookDocument){
        if(bookDocument != null
                && bookDocument.getBook() != null
                && bookDocument.getBook().getPageTags() != null){
            for(PageTag pageTag : bookDocument.getBook().getPageTags()){
                if(pageTag.getDrawTags() != null){
                    for(SvgElement svgElement : pageTag.getDrawTags()){
                        if(svgElement != null){
                            // rect and shapes stay null for non-frame elements; isFrame guards the
                            // size() call so those elements are never touched.
                            ImageElement rect = null;
                            ArrayList<StyledElement> shapes = null;
                            boolean isFrame = false;
                            if(svgElement instanceof  ImageFrame){
                                ImageFrame imageFrame = (ImageFrame)svgElement;
                                isFrame = true;
                                shapes = imageFrame.getShapes();
                                rect = imageFrame.getFrame();
                            }else if(svgElement instanceof TextFrameTag){
                                TextFrameTag textFrame = (TextFrameTag)svgElement;
                                isFrame = true;
                                rect = textFrame.getFrame();
                                shapes = textFrame.getShapes();
                            }
                            if(isFrame){
                                // Either a frame rect or at least one shape is enough for the
                                // frame to pass.
                                if(rect == null && shapes.size() < 1){
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Splits a filter string on ";" into entries and each entry on ":", storing the first two
     * parts as key and value. "a:1;b:2" gives {a=1, b=2}. An entry with no colon is skipped,
     * "c:d:e" keeps only d, and a repeated key keeps its last value. Null or empty input returns
     * an empty map.
     */
    public  static HashMap<String, String> filterToHashMap(String filter){
        Log.i("dev", "image filter : " + filter);
        HashMap<String, String> hashMap = new HashMap<>();
        if(filter != null && filter.length() > 0){
            // String.split drops trailing empty strings, so a trailing ";" adds no entry.
            String[] params = filter.split(";");
            if(params != null && params.length > 0){
                for(String param : params){
                    String[] kv = param.split(":");
                    if(kv != null && kv.length > 1){
                        hashMap.put(kv[0], kv[1]);
                    }
                }
            }
        }
        return hashMap;
    }
    /**
     * Accepts exactly "stroke" and "stroke-width", compared case-sensitively, with any value.
     * "fill" is accepted in any case, but only when its value contains "rgb". So fill:rgb(0,0,0)
     * passes while fill:none and Stroke:red do not. A null key returns false.
     */
    public static boolean isSupportShapeStyle(String key, String value){
        if(key != null){
            if(key.equals("stroke") || key.equals("stroke-width")){
                return true;
            }else if(key.equalsIgnoreCase("fill")){
                // This is a substring test, so a value such as rgba(0,0,0,0) also passes.
                if(value != null && value.indexOf("rgb") != -1){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Parses a shape style the same way as the filter parser, then filters it. With supportedOnly,
     * only pairs accepted by isSupportShapeStyle are kept; otherwise every pair is kept except the
     * anchor and dash stroke keys. "stroke:red;fill:none;stroke-width:2" with supportedOnly gives
     * {stroke=red, stroke-width=2}. parse always calls it with true.
     */
    public static HashMap<String, String> shapeStyleToHashmap(String style, boolean supportedOnly){
        HashMap<String, String> shapeHashMapInfo = new HashMap<>();
        if(style != null && style.length() > 0){
            String[] shapeStyles = style.split(";");
            if(shapeStyles != null && shapeStyles.length > 0){
                for(String shapeStyle : shapeStyles){
                    String[] kv = shapeStyle.split(":");
                    if(kv != null && kv.length > 1){
                        if(supportedOnly){
                            if(isSupportShapeStyle(kv[0], kv[1])){
                                shapeHashMapInfo.put(kv[0], kv[1]);
                            }
                        }else{
                            // These excluded keys are matched ignoring case, unlike the
                            // case-sensitive stroke keys in isSupportShapeStyle.
                            if(!kv[0].equalsIgnoreCase("stroke-start-anchor")
                                    && !kv[0].equalsIgnoreCase("stroke-end-anchor")
                                    && !kv[0].equalsIgnoreCase("stroke-dash")){
                                shapeHashMapInfo.put(kv[0], kv[1]);
                            }
                        }
                    }
                }
            }
        }
        return shapeHashMapInfo;
    }
    /**
     * Joins a map back into "key:value;" text, each pair ending with a semicolon, so {a=1} becomes
     * "a:1;" and an empty map becomes "". Pair order follows HashMap iteration, not the order the
     * string was parsed in. A null value is appended as the text "null".
     */
    public  static String styleToFilter(HashMap<String, String> imageInfo){
        StringBuffer filter = new StringBuffer();
        Iterator it = imageInfo.keySet().iterator();
        while(it.hasNext()){
            String key = (String)it.next();
            String value = imageInfo.get(key);
            filter.append(key);
            filter.append(":");
            filter.append(value);
            filter.append(";");
        }
        return filter.toString();
    }

    /**
     * Gives the same output as styleToFilter; here it is used only to log the normalised text
     * style.
     */
    public  static String styleToString(HashMap<String, String> style){
        StringBuffer filter = new StringBuffer();
        Iterator it = style.keySet().iterator();
        while(it.hasNext()){
            String key = (String)it.next();
            String value = style.get(key);
            filter.append(key);
            filter.append(":");
            filter.append(value);
            filter.append(";");
        }
        return filter.toString();
    }
    /**
     * Returns true when src contains any of the four listed markers as a case-sensitive substring;
     * parse skips such images entirely. Because matching uses indexOf, "res:iconLarge" and any src
     * containing the JPEG data URI prefix also match, while "RES:ICON" does not. Null returns
     * false.
     */
    public boolean notSupportRes(String src){
        if(src != null){
            ArrayList<String> list = new ArrayList<>();
            list.add("res:icon");
            list.add("res:frame");
            list.add("res:logo");
            list.add("data:image/jpeg;base64");
            Iterator it = list.iterator();
            while(it.hasNext()){
                String res = (String)it.next();
                if(src.indexOf(res) != -1){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns null for null input, since checkExistFrame(null) is true. Throws NotBelrarelException
     * on a <pod> tag, and InvalidBelrarelException when a frame is left with neither rect nor
     * shapes.
     */
    @Override
    public BookDocument parse(String xmlString) throws IOException, InvalidBelrarelException, XmlPullParserException, NotBelrarelException {
        // Stays null for null input. It is then handed to checkExistFrame, which returns true for
        // null, so parse returns null.
        BookDocument bookDocument = null;
        if (xmlString != null){
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader(xmlString));
            // The loop starts from the parser's current event, START_DOCUMENT for fresh input, and
            // advances with next() until END_DOCUMENT.
            int type = xpp.getEventType();
            String tagName = "";
            // Starts null, so the handlers that call parentName.equalsIgnoreCase directly (rect,
            // ellipse, image) expect an earlier scope tag such as book, page or a frame.
            String parentName = null;
            bookDocument = new BookDocument();
            bookDocument.setXmlStringData(xmlString);
            // These three hold the current page, image frame and text frame. Each is replaced only
            // when a new one of its kind is opened and is never reset by end tags, so a shape
            // outside any frame scope can still land on the last page seen.
            PageTag pageTag = null;
            ImageFrame imageFrame = null;
            TextFrameTag textFrameTag = null;
            // nextText() leaves the parser on the element's END_TAG, and the loop's next() then
            // steps past it. So the END_TAG case never sees setId, option, impo-j, view or text.
            // Only frame end tags change state there, so this is harmless as long as frames are
            // never read with nextText().
            for(; ! (type==XmlPullParser.END_DOCUMENT); type = xpp.next()){
                switch(type){
                    case  XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        // Root attributes are copied only when present and non-empty; otherwise
                        // the BookDocument keeps its own values.
                        if(tagName.equalsIgnoreCase("belrarel")){
                            String mVersion = xpp.getAttributeValue(null, "version");
                            String unit = xpp.getAttributeValue(null, "unit");
                            String lastUpdate = xpp.getAttributeValue(null, "lastupdate");
                            if(mVersion != null && mVersion.length() > 0){
                                bookDocument.setVersion(mVersion);
                            }
                            if(unit != null && unit.length() > 0){
                                bookDocument.setUnit(unit);
                            }
                            if(lastUpdate != null && lastUpdate.length() > 0){
                                bookDocument.setLastUpdate(lastUpdate);
                            }
                        }else if(tagName.equalsIgnoreCase("pod")){
                            throw new NotBelrarelException("Not BelraRel format.");
                        }else if(tagName.equalsIgnoreCase("book")){
                            // If count is missing or not an integer, the exception is caught and
                            // no PageCollection is set. Every later page add then fails inside its
                            // own catch, so pageTag keeps its previous value, which is null at
                            // first.
                            try{
                                String bookCount = xpp.getAttributeValue(null, "count");
                                int count = Integer.parseInt(bookCount);
                                PageCollection pageCollection = new PageCollection();
                                pageCollection.setCount(count);
                                bookDocument.setBook(pageCollection);
                            }catch (NumberFormatException | NullPointerException e){
                                e.printStackTrace();
                            }
                            parentName = "book";
                        }else if(tagName.equalsIgnoreCase("summary")){
                            parentName = "summary";
                        }else if(tagName.equalsIgnoreCase("setId")){
                            // setId text is read only while the scope marker is still summary,
                            // that is, when no other scope tag has come between summary and setId.
                            if("summary".equalsIgnoreCase(parentName)){
                                String setId = xpp.nextText();
                                if(setId != null){
                                   bookDocument.setThemeSetId(setId);
                                }
                            }
                        }else if(tagName.equalsIgnoreCase("globaloptions")){
                            // global options are skipped
                        }else if(tagName.equalsIgnoreCase("globaloptions")){
                            BookOption bookOption = new BookOption();
                            bookDocument.getBook().setGlobalOptionTagObj(bookOption);
                            parentName = "globaloptions";
                        }else if(tagName.equalsIgnoreCase("page")){
                            PageTag newPageTag = new PageTag();
                            String width = xpp.getAttributeValue(null, "width");
                            String height = xpp.getAttributeValue(null, "height");
                            String type_ = xpp.getAttributeValue(null, "type");
                            String color = xpp.getAttributeValue(null, "color");
                            String template = xpp.getAttributeValue(null, "templet");
                            String template_bfm = xpp.getAttributeValue(null, "template");
                            // The "template" attribute overrides "templet" when it is non-empty;
                            // for example templet="A" template="B" stores B.
                            if(template_bfm != null && template_bfm.length() >= 1){
                                template = template_bfm;
                            }
                            String skinId = xpp.getAttributeValue(null, "skinId");
                            // Width and height are each stored twice, as the working value and as
                            // the real value, both from the same attribute text.
                            if(width != null && width.length() > 0){
                                newPageTag.setWidth(width);
                                newPageTag.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                newPageTag.setHeight(height);
                                newPageTag.setRealHeight(height);
                            }
                            if(type_ != null && type_.length() > 0){
                                newPageTag.setType(type_);
                            }
                            if(template != null && template.length() > 0){
                                newPageTag.setmTemplet(template);
                            }
                            if(skinId != null && skinId.length() > 0){
                                newPageTag.setmSkinID(skinId);
                            }
                            if(color != null && color.length() > 0){
                                // For "rgb(255,128,0)" the comma split gives "rgb(255", "128",
                                // "0)", and stripping rgb and the parentheses leaves 255, 128, 0.
                                // Spaces are not trimmed, so "rgb(255, 128, 0)" fails parseInt and
                                // the page gets no color. Fewer than three parts also leave it
                                // unset; parts beyond three are ignored.
                                if(color.indexOf("rgb") != -1){
                                    String[] splitColors = color.split(",");
                                    for(int i=0 ; i<splitColors.length; i++){
                                        splitColors[i] = splitColors[i].replace("rgb", "");
                                        splitColors[i] = splitColors[i].replace("(", "");
                                        splitColors[i] = splitColors[i].replace(")", "");
                                    }
                                    if(splitColors.length > 2){
                                        int[] mColor = new int[3];
                                        String r = splitColors[0];
                                        String g = splitColors[1];
                                        String b = splitColors[2];
                                        try{
                                            mColor[0] = Integer.parseInt(r);
                                            mColor[1] = Integer.parseInt(g);
                                            mColor[2] = Integer.parseInt(b);
                                            newPageTag.setColor(mColor);
                                        }catch(NumberFormatException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // The page becomes current only after it is stored in the book. If the
                            // book or its page list is missing, the NullPointerException is caught
                            // and pageTag still points at the previous page.
                            try{
                                bookDocument.getBook().getPageTags().add(newPageTag);
                                pageTag = newPageTag;
                            }catch(NullPointerException e){
                                e.printStackTrace();
                            }
                            // parentName is set even when the page was not stored, so later
                            // children follow page scope with whatever pageTag still holds.
                            parentName = "page";

                        }else if(tagName.equalsIgnoreCase("option")){
                            NamedOption option = new NamedOption();
                            String name = xpp.getAttributeValue(null, "name");
                            String flag = xpp.getAttributeValue(null, "flag");
                            String editor = xpp.getAttributeValue(null, "editor");
                            // Reads the element body. The attributes are read before this call
                            // moves the parser off the START_TAG.
                            String value = xpp.nextText();
                            if(name != null && name.length() > 0){
                                option.setName(name);
                            }
                            if(flag != null && flag.length() > 0){
                                option.setFlag(flag);
                            }
                            if(editor != null && editor.length() > 0){
                                option.setEditor(editor);
                            }
                            if(value != null && value.length() > 0){
                                option.setValue(value);
                            }
                            // If the book or its global option object is absent, the caught
                            // NullPointerException drops the option.
                            try{
                                bookDocument.getBook().getGlobalOptionTagObj().setOption(option);
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }
                            // In option scope, shapes and images fall through to the page branch
                            // of their scope checks.
                            parentName = "option";
                        }else if(tagName.equalsIgnoreCase("margin")){
                            new BleedSettings();
                            String xBleed = xpp.getAttributeValue(null, "bleed");
                            if(xBleed != null && xBleed.length() > 0){
                                // Needs at least four space-separated values; extra values are
                                // ignored. A double space creates an empty token, so "1  2 3 4"
                                // stores 1, "", 2, 3.
                                String[] splitBleed = xBleed.split(" ");
                                if(splitBleed != null && splitBleed.length > 3){
                                    try{
                                        String bleed1 = splitBleed[0];
                                        String bleed2 = splitBleed[1];
                                        String bleed3 = splitBleed[2];
                                        String bleed4 = splitBleed[3];
                                        // The working and real bleed arrays both get the same four
                                        // strings; the values are kept as text, not parsed as
                                        // numbers.
                                        BleedSettings bleedSettings = new BleedSettings();
                                        bleedSettings.getBleed()[0] = bleed1;
                                        bleedSettings.getBleed()[1] = bleed2;
                                        bleedSettings.getBleed()[2] = bleed3;
                                        bleedSettings.getBleed()[3] = bleed4;
                                        bleedSettings.getRealBleed()[0] = bleed1;
                                        bleedSettings.getRealBleed()[1] = bleed2;
                                        bleedSettings.getRealBleed()[2] = bleed3;
                                        bleedSettings.getRealBleed()[3] = bleed4;
                                        // The margin is attached only to the current page; a
                                        // margin before any page is parsed and then discarded.
                                        if(pageTag != null){
                                            pageTag.setMagin(bleedSettings);
                                        }
                                    }catch (NumberFormatException | NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            parentName = "margin";
                        }else if(tagName.equalsIgnoreCase("meta")){
                            String xGuide = xpp.getAttributeValue(null, "xguide");
                            if(xGuide != null && xGuide.length() > 0){
                                // "10 20" becomes xguide {10, 20}. A non-integer such as "10.5"
                                // throws inside the try and leaves the page without meta. Values
                                // past the second are ignored.
                                String[] splitXGuide = xGuide.split(" ");
                                if(splitXGuide != null && splitXGuide.length > 1){
                                    GuideSettings guideSettings = new GuideSettings();
                                    try{
                                        guideSettings.getXguide()[0] = Integer.parseInt(splitXGuide[0]);
                                        guideSettings.getXguide()[1] = Integer.parseInt(splitXGuide[1]);
                                        if(pageTag != null){
                                            pageTag.setMeta(guideSettings);
                                        }
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            parentName = "meta";
                        }else if(tagName.equalsIgnoreCase("impo-j")){
                            ImportWrapper importWrapper = new ImportWrapper();
                            // The element body is kept as the raw string and, when non-empty, is
                            // also converted into an object by JsonConverter.
                            String cdata = xpp.nextText();
                            if(cdata != null && cdata.length() > 0){
                                importWrapper.setCdata(cdata);
                                importWrapper.setImpo_j_obj(JsonConverter.JSONString2ImpojObj(cdata));
                            }
                            if(pageTag != null){
                                try{
                                    pageTag.setImpo_j(importWrapper);
                                }catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                            }
                            parentName = "impo-j";
                        }else if(tagName.equalsIgnoreCase("view")){
                            ElementBounds viewBounds = new ElementBounds();
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null, "width");
                            String height = xpp.getAttributeValue(null, "height");
                            // The view's name is its element body; the geometry attributes are
                            // read first because nextText moves the parser off the start tag.
                            String viewName = xpp.nextText();
                            if(x != null && x.length() > 0){
                                viewBounds.setX(x);
                                viewBounds.setRealX(x);
                            }
                            if(y != null && y.length() > 0){
                                viewBounds.setY(y);
                                viewBounds.setRealY(y);
                            }
                            if(width != null && width.length() > 0){
                                viewBounds.setWidth(width);
                                viewBounds.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                viewBounds.setHeight(height);
                                viewBounds.setRealHeight(height);
                            }
                            if(viewName != null && viewName.length() > 0){
                                viewBounds.setName(viewName);
                            }
                            // The view replaces any earlier view on the current page; with no page
                            // yet, it is dropped.
                            if(pageTag != null){
                                try{
                                    pageTag.setView(viewBounds);
                                }catch(NullPointerException e){
                                    e.printStackTrace();
                                }
                            }
                            parentName = "view";
                        }else if(tagName.equalsIgnoreCase("imageFrame")){
                            ImageFrame newImageFrame = new ImageFrame();
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            // The x-filter attribute is stored as raw text; filterToHashMap is not
                            // applied to it here.
                            String xFilter = xpp.getAttributeValue(null , "x-filter");
                            String x_align  = xpp.getAttributeValue(null , "x-align");
                            String x_rotate_flip = xpp.getAttributeValue(null , "x-rotate-flip");
                            String id = xpp.getAttributeValue(null , "id");
                            String ctrl = xpp.getAttributeValue(null , "ctrl");
                            if(x != null && x.length() > 0){
                                newImageFrame.setX(x);
                                newImageFrame.setRealX(x);
                            }
                            if(y != null && y.length() > 0){
                                newImageFrame.setY(y);
                                newImageFrame.setRealY(y);
                            }
                            if(width != null && width.length() > 0){
                                newImageFrame.setWidth(width);
                                newImageFrame.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                newImageFrame.setHeight(height);
                                newImageFrame.setRealHeight(height);
                            }
                            if(angle != null && angle.length() > 0){
                                newImageFrame.setAngle(angle);
                            }
                            if(xFilter != null && xFilter.length() > 0){
                                newImageFrame.setX_fliter(xFilter);
                            }
                            if(x_rotate_flip != null && x_rotate_flip.length() > 0){
                                newImageFrame.setX_rotate_flip(x_rotate_flip);
                            }
                            if(id != null && id.length() > 0){
                                newImageFrame.setId(id);
                            }
                            if(ctrl != null && ctrl.length() > 0){
                                newImageFrame.setCtrl(ctrl);
                            }
                            if(x_align != null && x_align.length() > 0){
                                newImageFrame.setX_align(x_align);
                            }

                            // The frame is added to the current page's draw tags. If that add
                            // throws, the frame is dropped and imageFrame keeps pointing at the
                            // previous frame. With no page yet, it still becomes the current frame
                            // so its children have an owner, but nothing in the document refers to
                            // it.
                            if(pageTag != null){
                                try{
                                    pageTag.getDrawTags().add(newImageFrame);
                                    imageFrame = newImageFrame;
                                }catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                            }else{
                                imageFrame = newImageFrame;
                            }
                            // Scope stays on this frame until its end tag resets it to page.
                            parentName = "imageFrame";
                        }else if(tagName.equalsIgnoreCase("textFrame")){

                            TextFrameTag newTextFrameTag = new TextFrameTag();
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            String id = xpp.getAttributeValue(null , "id");
                            String ctrl = xpp.getAttributeValue(null , "ctrl");
                            String macro = xpp.getAttributeValue(null , "macro");
                            if(x != null && x.length() > 0){
                                newTextFrameTag.setX(x);
                                newTextFrameTag.setRealX(x);
                            }
                            if(y != null && y.length() > 0){
                                newTextFrameTag.setY(y);
                                newTextFrameTag.setRealY(y);
                            }
                            if(width != null && width.length() > 0){
                                newTextFrameTag.setWidth(width);
                                newTextFrameTag.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                newTextFrameTag.setHeight(height);
                                newTextFrameTag.setRealHeight(height);
                            }
                            if(angle != null && angle.length() > 0){
                                newTextFrameTag.setAngle(angle);
                            }

                            if(id != null && id.length() > 0){
                                newTextFrameTag.setId(id);
                            }
                            if(ctrl != null && ctrl.length() > 0){
                                newTextFrameTag.setCtrl(ctrl);
                            }
                            if(macro != null && macro.length() > 0){
                                newTextFrameTag.setMacro(macro);
                            }
                            // Follows the same attachment rule as imageFrame: with no page it is
                            // current but unattached, and if the add throws the previous frame
                            // stays current.
                            if(pageTag != null){
                                try{
                                    pageTag.getDrawTags().add(newTextFrameTag);
                                    textFrameTag = newTextFrameTag;
                                }catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                            }else{
                                textFrameTag = newTextFrameTag;
                            }
                            parentName = "textFrame";
                        }else if(tagName.equalsIgnoreCase("rect")){
                            StyledElement totalShapeElement = null;
                            RectShape rectShape = new RectShape();
                            totalShapeElement = rectShape;
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            String radius = xpp.getAttributeValue(null , "radius");
                            String target = xpp.getAttributeValue(null , "target");
                            String style = xpp.getAttributeValue(null , "style");
                            // Rects set both working and real geometry, as frames, images and
                            // texts do.
                            if(x != null && x.length() > 0){
                                totalShapeElement.setX(x);
                                totalShapeElement.setRealX(x);
                            }
                            if(y != null && y.length() > 0){
                                totalShapeElement.setY(y);
                                totalShapeElement.setRealY(y);
                            }
                            if(width != null && width.length() > 0){
                                totalShapeElement.setWidth(width);
                                totalShapeElement.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                totalShapeElement.setHeight(height);
                                totalShapeElement.setRealHeight(height);
                            }
                            if(angle != null && angle.length() > 0){
                                totalShapeElement.setAngle(angle);
                            }
                            // Radius and target belong to RectShape only, so they are set through
                            // rectShape rather than through the StyledElement reference.
                            if(radius != null && radius.length() > 0){
                                rectShape.setRadius(radius);
                            }
                            if(style != null && style.length() > 0){
                                // Only stroke, stroke-width and rgb fill pairs survive this
                                // filter.
                                HashMap<String, String> styleGroupInfo = shapeStyleToHashmap(style, true);
                                totalShapeElement.setStyle(styleGroupInfo);
                            }
                            if(target != null && target.length() > 0){
                                rectShape.setTarget(target);
                            }
                            ArrayList children = null;
                            // The destination follows the flat scope marker. Image frame scope
                            // puts the rect into that frame's shapes and text frame scope into the
                            // text frame's shapes. Any other marker (page, option, margin, meta,
                            // view, defs and so on) puts it on the current page. If the chosen
                            // owner is null, continue discards the rect, and the for update still
                            // advances the parser.
                            if(parentName.equalsIgnoreCase("imageFrame")){
                                if(imageFrame != null){
                                    children = imageFrame.getShapes();
                                }else{
                                    continue;
                                }
                            }else if(parentName.equalsIgnoreCase("textFrame")){
                                if(textFrameTag != null){
                                    children = textFrameTag.getShapes();
                                }else{
                                    continue;
                                }
                            }else{
                                if(pageTag != null){
                                    children = pageTag.getDrawTags();
                                }else{
                                    continue;
                                }
                            }
                            // Reached only when an owner was found; every null-owner case has
                            // already left this iteration.
                            children.add(rectShape);
                        }else if(tagName.equalsIgnoreCase("polyline")){
                        }else if(tagName.equalsIgnoreCase("line")){
                        }else if(tagName.equalsIgnoreCase("ellipse")){
                            // Unlike rect, an ellipse sets only the working geometry, not the real
                            // values, and has no radius or target.
                            StyledElement ellipseElement = new EllipseElement();
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            String style = xpp.getAttributeValue(null , "style");
                            if(x != null && x.length() > 0){
                                ellipseElement.setX(x);
                            }
                            if(y != null && y.length() > 0){
                                ellipseElement.setY(y);
                            }
                            if(width != null && width.length() > 0){
                                ellipseElement.setWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                ellipseElement.setHeight(height);
                            }
                            if(angle != null && angle.length() > 0){
                                ellipseElement.setAngle(angle);
                            }
                            if(style != null && style.length() > 0){
                                ellipseElement.setStyle(shapeStyleToHashmap(style, true));
                            }
                            ArrayList children = null;
                            // Uses the same scope routing as rect.
                            if(parentName.equalsIgnoreCase("imageFrame")){
                                if(imageFrame != null){
                                    children = imageFrame.getShapes();
                                }else{
                                    continue;
                                }
                            }else if(parentName.equalsIgnoreCase("textFrame")){
                                if(textFrameTag != null){
                                    children = textFrameTag.getShapes();
                                }else{
                                    continue;
                                }
                            }else{
                                if(pageTag != null){
                                    children = pageTag.getDrawTags();
                                }else{
                                    continue;
                                }
                            }
                            children.add(ellipseElement);
                        }else if(tagName.equalsIgnoreCase("path") || tagName.equalsIgnoreCase("svg")){

                        }else if(tagName.equalsIgnoreCase("mask")){
                            // a mask is kept as a rect shape of the current image frame
                            StyledElement maskShape = new RectShape();
                            // Like an ellipse, a mask sets only the working geometry, not the real
                            // values.
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            String style = xpp.getAttributeValue(null , "style");
                            if(x != null && x.length() > 0){
                                maskShape.setX(x);
                            }
                            if(y != null && y.length() > 0){
                                maskShape.setY(y);
                            }
                            if(width != null && width.length() > 0){
                                maskShape.setWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                maskShape.setHeight(height);
                            }
                            if(angle != null && angle.length() > 0){
                                maskShape.setAngle(angle);
                            }
                            if(style != null && style.length() > 0){
                                maskShape.setStyle(shapeStyleToHashmap(style, true));
                            }
                            // Masks ignore parentName and always go to the most recent image
                            // frame, even inside a text frame scope or after that frame was
                            // closed. With no image frame yet, they are dropped.
                            if(imageFrame == null){
                                continue;
                            }
                            imageFrame.getShapes().add(maskShape);
                        }else if(tagName.equalsIgnoreCase("image")){

                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            String preview = xpp.getAttributeValue(null , "preview");
                            xpp.getAttributeValue(null , "filter");
                            String src = xpp.getAttributeValue(null , "src");
                            String src_width = xpp.getAttributeValue(null , "src-width");
                            String src_height = xpp.getAttributeValue(null , "src-height");
                            String rotate_flip = xpp.getAttributeValue(null , "rotate-flip");
                            String fileName = xpp.getAttributeValue(null , "filename");
                            String title = xpp.getAttributeValue(null , "title");
                            String align = xpp.getAttributeValue(null , "align");
                            String type_ = xpp.getAttributeValue(null , "type");

                            // A source matching notSupportRes produces no element at all; continue
                            // moves straight to the next event.
                            if(notSupportRes(src)){
                                continue;
                            }

                            ImageElement2 imageElement = new ImageElement2();
                            if(x != null && x.length() > 0){
                                imageElement.setX(x);
                                imageElement.setRealX(x);
                            }
                            if(y != null && y.length() > 0){
                                imageElement.setY(y);
                                imageElement.setRealY(y);
                            }
                            if(width != null && width.length() > 0){
                                imageElement.setWidth(width);
                                imageElement.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                imageElement.setHeight(height);
                                imageElement.setRealHeight(height);

                            }
                            if(angle != null && angle.length() > 0){
                                imageElement.setAngle(angle);
                            }
                            if(preview != null && preview.length() > 0){
                                imageElement.setPreview(preview);
                            }
                            if(src != null && src.length() > 0){
                                imageElement.setSrc(src);
                            }
                            if(src_width != null && src_width.length() > 0){
                                imageElement.setSrc_width(src_width);
                            }
                            if(src_height != null && src_height.length() > 0){
                                imageElement.setSrc_height(src_height);
                            }
                            if(rotate_flip != null && rotate_flip.length() > 0){
                                imageElement.setRotate_flip(rotate_flip);
                            }
                            if(fileName != null && fileName.length() > 0){
                                imageElement.setFileName(fileName);
                            }
                            if(title != null && title.length() > 0){
                                imageElement.setTitle(title);
                            }
                            if(align != null && align.length() > 0){
                                imageElement.setAlign(align);
                            }
                            // An explicit type wins, with "user" renamed to "picture". A type is
                            // derived from src only when the type attribute is absent or empty.
                            boolean existType = false;
                            if(type_ != null && type_.length() > 0){
                                existType = true;
                                if(type_.equalsIgnoreCase("user")){
                                    type_ = "picture";
                                }
                                imageElement.setType(type_);
                            }
                            if(!existType){
                                String transType = null;
                                if(src != null){
                                    // src is compared as a whole string, ignoring case.
                                    // res:background and res:skin map to background and res:user
                                    // to picture; anything else leaves the type unset.
                                    // notSupportRes has already skipped any src containing
                                    // lowercase "res:icon", so the icon case is reached only by
                                    // other casings such as "RES:ICON".
                                    if(src.equalsIgnoreCase("res:background") || src.equalsIgnoreCase("res:skin")){
                                        transType = "background";
                                    }else if(src.equalsIgnoreCase("res:icon")){
                                        transType = "icon";
                                    }else if(src.equalsIgnoreCase("res:user")){
                                        transType = "picture";
                                    }

                                }
                                if(transType != null){
                                    imageElement.setType(transType);
                                }
                            }

                            // In image frame scope the image replaces the frame's single image
                            // rather than being appended. In every other scope, text frame
                            // included, it is added to the current page.
                            if(parentName.equalsIgnoreCase("imageFrame")){
                                if(imageFrame != null){
                                    imageFrame.setImage(imageElement);
                                }
                            }else{
                                if(pageTag != null){
                                    try{
                                        pageTag.getDrawTags().add(imageElement);
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }else if(tagName.equalsIgnoreCase("text")){
                            String x = xpp.getAttributeValue(null, "x");
                            String y = xpp.getAttributeValue(null, "y");
                            String width = xpp.getAttributeValue(null , "width");
                            String height = xpp.getAttributeValue(null , "height");
                            String angle = xpp.getAttributeValue(null , "angle");
                            String style = xpp.getAttributeValue(null , "style");
                            // "maxlength" takes precedence; "max-length" is read only when the
                            // first is absent.
                            String maxLength = xpp.getAttributeValue(null , "maxlength");
                            if(maxLength == null){
                                maxLength = xpp.getAttributeValue(null , "max-length");
                            }
                            // All attributes are read before this call because nextText moves the
                            // parser to the end tag.
                            String text = xpp.nextText();
                            TextStyle textElement = new TextStyle();
                            if(x != null && x.length() > 0){
                                textElement.setX(x);
                                textElement.setRealX(x);
                            }
                            if(y != null && y.length() > 0){
                                textElement.setY(y);
                                textElement.setRealY(y);
                            }
                            if(width != null && width.length() > 0){
                                textElement.setWidth(width);
                                textElement.setRealWidth(width);
                            }
                            if(height != null && height.length() > 0){
                                textElement.setHeight(height);
                                textElement.setRealHeight(height);
                            }
                            if(angle != null && angle.length() > 0){
                                textElement.setAngle(angle);
                            }
                            // Never null: textStyleToHashMap returns at least the text-layout
                            // entry, even for a missing style.
                            HashMap<String, String> textStyleMap = textStyleToHashMap(style);
                            textElement.setStyle(textStyleMap);

                            if(text != null && text.length() > 0){
                                textElement.setValue(text);
                            }
                            // maxLength is null here when neither attribute is present; the
                            // conversion is left to NumberUtils.stringToInt.
                            textElement.setMaxLength(NumberUtils.stringToInt(maxLength));
                            // With no scope marker yet, the text is discarded. In text frame scope
                            // it replaces the frame's single text; in any other scope it is added
                            // to the current page.
                            if(parentName != null){
                                if(parentName.equalsIgnoreCase("textFrame")){
                                    if(textFrameTag != null){
                                        textFrameTag.setText(textElement);
                                    }
                                }else{
                                    if(pageTag != null){
                                        try{
                                            pageTag.getDrawTags().add(textElement);
                                        }catch(NullPointerException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }else if(tagName.equalsIgnoreCase("defs")){
                            // Each defs tag installs a fresh FontList, so fonts from an earlier
                            // defs block are no longer reachable from the document.
                            bookDocument.setDefs(new FontList());
                            parentName = "defs";
                        }else if(tagName.equalsIgnoreCase("font")){
                            String id = xpp.getAttributeValue(null, "id");
                            String style = xpp.getAttributeValue(null, "style");
                            StyleInfo fontStyle = new StyleInfo();
                            if(id != null && id.length() > 0){
                                fontStyle.setId(id);
                            }
                            if(style != null && style.length() > 0){
                                fontStyle.setStyle(style);
                            }
                            // Fonts are appended to the current defs list, and a font before any
                            // defs is dropped by the caught exception. Font tags do not change
                            // parentName.
                            try{
                                bookDocument.getDefs().getFonts().add(fontStyle);
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        // Every other end tag leaves the scope unchanged. After a page, margin or
                        // view closes, the marker stays at whatever the last scope tag set.
                        if(tagName != null){
                            // closing a frame returns to the page scope
                            if(tagName.equalsIgnoreCase("textFrame") ||
                                    tagName.equalsIgnoreCase("imageFrame")){
                                parentName = "page";
                            }
                        }
                        break;
                }
            }

        }

        // Runs over the whole document after parsing, so a single empty frame anywhere rejects
        // everything that was parsed.
        if(!checkExistFrame(bookDocument)){
            throw new InvalidBelrarelException("Not Exist Rect in ImageFrame or TextFrmae.");
        }
        return bookDocument;
    }
    /**
     * Splits the style like the shape parser, but checks each pair with
     * XmlSchemaNames.supportTextStyle and then normalises three keys. A font-family other than the
     * two listed names is replaced by the second one. A font-style of "regular" is dropped, and
     * text-align is kept only for center, left or right. If supportTextStyle accepted every key,
     * "font-family:'Arial';text-align:justify;font-style:regular;font-size:12" would give the
     * fallback font-family, font-size 12 and text-layout nowrap.
     */
    public HashMap<String, String> textStyleToHashMap(String style){
        Log.i("dev", "text style : " + style);
        HashMap<String, String> textStyleMap = new HashMap<>();
        if(style != null && style.length() > 0){
            String[] hashStyles = style.split(";");
            if(hashStyles != null && hashStyles.length > 0){
                for(String hashStyle : hashStyles){
                    String[] hashInStyle = hashStyle.split(":");
                    if(hashInStyle != null && hashInStyle.length > 1){
                        boolean supportStyle = XmlSchemaNames.supportTextStyle(hashInStyle[0], hashInStyle[1]);
                        if(supportStyle){
                            if(hashInStyle[0].equalsIgnoreCase("font-family")){
                                // Names are compared with their quotes, ignoring case, so an
                                // unquoted form of a listed name is still replaced.
                                String family = hashInStyle[1];
                                // unknown fonts fall back to the default font
                                if(family != null && ! family.equalsIgnoreCase("'헤움명조122'") &&
                                        ! hashInStyle[1].equalsIgnoreCase("'나눔고딕'")){
                                   hashInStyle[1] = "'나눔고딕'";
                                }
                            }else if(hashInStyle[0].equalsIgnoreCase("font-style")){
                                String fStyle = hashInStyle[1];
                                // Only "regular", in any case, is dropped; italic and every other
                                // value are stored.
                                if(fStyle != null && ! fStyle.equalsIgnoreCase("italic") &&
                                        hashInStyle[1].equalsIgnoreCase("regular")){
                                    continue;
                                }
                            }else if(hashInStyle[0].equalsIgnoreCase("text-align")){
                                String align = hashInStyle[1];
                                // For example "text-align:justify" is skipped, while "Center" is
                                // kept as written because the comparison ignores case.
                                if(align != null && ! align.equalsIgnoreCase("center") &&
                                        !hashInStyle[1].equalsIgnoreCase("left") &&
                                        !hashInStyle[1].equalsIgnoreCase("right")){
                                    continue;
                                }
                            }
                            textStyleMap.put(hashInStyle[0], hashInStyle[1]);
                        }
                    }
                }
            }
        }
        // Put after the loop so it always overrides any text-layout pair that came from the input.
        textStyleMap.put("text-layout", "nowrap");
        Log.i("dev", "parse text style : " + styleToString(textStyleMap));
        return textStyleMap;
    }
}
