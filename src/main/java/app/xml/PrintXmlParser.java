/*
 * Turns a print project XML string into a ProjectDocument in one forward pass of an Android pull
 * parser. The root print tag supplies the version and image count. The metadata tags each become a
 * single field of the document, and each image collects its filename, thumbnail, source and copies
 * children. Three variables remember the last image, copies or copy tag seen; end tags are
 * ignored, so that context lasts until a later tag of the same kind replaces it. Any exception
 * yields null rather than a partial document.
 */
package app.xml;

import android.util.Xml;

import app.model3.ProjectDocument;
import app.model3.XmlElement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class PrintXmlParser {

    public static ProjectDocument parser (String xmlData) {
        if (xmlData == null)
            return null;

        String text = null;
        // The most recent copy element; only a copy tag that found a copies parent sets it, and it
        // then receives later title and preview tags.
        XmlElement currentElem = null;
        XmlElement currentImage = null;
        // The most recent copies element, which receives each following copy tag.
        XmlElement currentCopies = null;
        ArrayList<XmlElement> childTags = null;
        ProjectDocument proj = null;
        Pattern pattern = Pattern.compile("<a\\b.*?\\shref\\s*=\\s*(\"|')(.*?)(\\1)");

        XmlPullParser parser = Xml.newPullParser();

        int eventType = 0;
        try {
            parser.setInput(new StringReader(xmlData));
            eventType = parser.getEventType();
            proj = new ProjectDocument();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = null;

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();

                        if (tagName.equalsIgnoreCase("print")) {
                            // process attributes
                            String value = parser.getAttributeValue(null, "imagecount");
                            String ver = parser.getAttributeValue(null, "ver");
                            // A missing imagecount becomes the empty string, so parseInt throws;
                            // the failure is only logged, the count is not set, and parsing
                            // continues.
                            value = value != null ? value : "";

                            try {
                                proj.setAttr_ImageCount(Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // A missing ver is stored as the empty string, so the writer later
                            // outputs ver="".
                            ver = ver != null ? ver : "";

                            proj.setAttr_Ver(ver);
                        } else
                        {
                            // Every tag other than print gets an XmlElement, but only the branches
                            // below attach it; an unknown tag, or a preview before any copy, still
                            // receives attributes and cdata and is then dropped.
                            XmlElement elem = new XmlElement(tagName);

                            if (tagName.equalsIgnoreCase("title")) {
                                // Before any copy tag, title fills the document title; after one,
                                // every later title, even one outside that copy, becomes a child
                                // of the most recent copy.
                                if (currentElem == null) {
                                    proj.setTitle(elem);
                                } else {
                                    childTags = currentElem.getChildTags();
                                    childTags.add(elem);
                                }
                            }
                            else if (tagName.equalsIgnoreCase("lastupdate")) {
                                // These six metadata tags each fill one slot of the document, so a
                                // repeated tag calls the setter again with the later element.
                                proj.setLastUpdate(elem);
                            }
                            else if (tagName.equalsIgnoreCase("creator")) {
                                proj.setCreator(elem);
                            }
                            else if (tagName.equalsIgnoreCase("config")) {
                                proj.setConfig(elem);
                            }
                            else if (tagName.equalsIgnoreCase("description")) {
                                proj.setDescription(elem);
                            }
                            else if (tagName.equalsIgnoreCase("tags")) {
                                proj.setTags(elem);
                            }
                            else if (tagName.equalsIgnoreCase("json")) {
                                proj.setJson(elem);
                            }
                            else if (tagName.equalsIgnoreCase("image")) {
                                // Images are appended in document order, and each becomes the
                                // parent for the filename, thumbnail, source and copies tags that
                                // follow it.
                                currentImage = elem;
                                proj.getImages().add(currentImage);
                            }
                            else if (tagName.equalsIgnoreCase("filename") || tagName.equalsIgnoreCase("thumbnail")
                                            || tagName.equalsIgnoreCase("source") || tagName.equalsIgnoreCase("copies"))
                            {
                                // Child tags seen before any image are attached to nothing, though
                                // a copies tag still becomes the parent for copy tags.
                                if (currentImage != null) {
                                    childTags = currentImage.getChildTags();
                                    childTags.add(elem);
                                }

                                if (tagName.equalsIgnoreCase("copies")) {
                                    currentCopies = elem;
                                }
                            }
                            else if (tagName.equalsIgnoreCase("copy")) {
                                if (currentCopies != null) {
                                    childTags = currentCopies.getChildTags();
                                    childTags.add(elem);
                                    // A copy with no copies parent is dropped and leaves the
                                    // previous currentElem in place.
                                    currentElem = elem;
                                }
                            }
                            else if (tagName.equalsIgnoreCase("preview") && currentElem != null) {
                                childTags = currentElem.getChildTags();
                                childTags.add(elem);
                            }

                            // process attributes
                            int count = parser.getAttributeCount();
                            for (int index = 0; index < count; ++index) {
                                String key = parser.getAttributeName(index);
                                String value = parser.getAttributeValue(index);
                                if (key != null) {
                                    key = key.trim();
                                    if (value != null)
                                        value = value.trim();
                                    // Names and values are trimmed before storing; a null value is
                                    // stored as null.
                                    elem.getAttrs().put(key, value);
                                }
                            }

                            // getText() is normally null on a start tag. The nextToken() call
                            // consumes one token; a start tag found there is handled by the loop
                            // directly. Only a CDATA section directly after the start tag becomes cdata.
                            text = parser.getText();
                            if (text == null) {
                                // For <filename><![CDATA[a.jpg]]></filename> the next token is
                                // CDSECT and cdata becomes a.jpg. For <filename>a.jpg</filename>
                                // it is TEXT, which is consumed here and then passed over by the
                                // next() at the end of the loop, so cdata stays unset. Whitespace
                                // before the CDATA has the same effect. nextToken is used because
                                // next() would report CDATA as plain TEXT.
                                int next = parser.nextToken();
                                if (next == XmlPullParser.CDSECT) {
                                    text = parser.getText();
                                } else if (next == XmlPullParser.START_TAG) {
                                    // Reusing the event and skipping the parser.next() below makes
                                    // the loop handle the nested tag the parser is already
                                    // positioned on; without the continue that tag would be passed
                                    // over.
                                    eventType = next;
                                    continue;
                                }
                            }

                            if (text != null) {
                                Matcher matcher = pattern.matcher(text);
                                elem.setCdata(text);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including malformed XML, discards the partly filled document.
            proj = null;
        }

        return proj;
    }
}
