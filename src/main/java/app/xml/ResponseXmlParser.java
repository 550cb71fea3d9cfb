/*
 * Reads a server reply XML string into a ServerResponse by scanning it once with an Android pull
 * parser. Tag names are matched ignoring case, and four tags carry data. The response tag gives a
 * tick count and source, result gives a numeric code and its text, info gives a session id, user
 * number and price fields, and each file tag adds one FileInfo. Other tags are passed over. Any
 * exception that escapes, such as one from malformed XML, makes the whole result null.
 */
package app.xml;

import android.util.Xml;

import java.io.StringReader;

import app.config.FileInfo;
import app.config.ServerResponse;
import app.parser.ResponseParser;

import org.xmlpull.v1.XmlPullParser;

public class ResponseXmlParser implements ResponseParser {
    /**
     * Attribute lookups below pass a null namespace and these exact names, while tag names are
     * compared ignoring case.
     */
    final String responseTag = "response";
    final String tickCountAttr = "tickcount";
    final String sourceAttr = "source";
    final String resultTag = "result";
    final String codeAttr = "code";
    final String infoTag = "info";
    final String sidAttr = "sid";
    final String userNumAttr = "userNum";
    final String priceAttr = "price";
    final String priceCodeAttr = "pricecode";
    final String fileTag = "file";
    final String sizeAttr = "size";
    final String typeAttr = "type";
    final String hashAttr = "hash";
    final String responseParseTag = "RESPONSE_PARSE";

    public ResponseXmlParser() {
    }

    @Override
    public ServerResponse parse(String xmlData) {
        if (xmlData == null) {
            return null;
        }

        ServerResponse res = null;
        XmlPullParser parser = Xml.newPullParser();

        int eventType = -1;

        try {
            parser.setInput(new StringReader(xmlData));
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // A new parser reports START_DOCUMENT first, so res exists before any
                        // start tag uses it.
                        res = new ServerResponse();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();

                        if (tagName.equalsIgnoreCase(resultTag)) {
                            // The code attribute is read before nextText, because nextText moves
                            // the parser to the end tag, where attributes are no longer available.
                            String codeStr = parser.getAttributeValue(null, codeAttr);
                            // nextText returns the element's text, an empty string for an empty
                            // element, and throws if the element contains a child tag, which ends
                            // parsing with null.
                            String content = parser.nextText();

                            if (codeStr != null) {
                                codeStr = codeStr.trim();
                                try {
                                    // For code=" 200 " the trimmed value gives 200; an unparsable
                                    // code is ignored silently and setResCode is not called.
                                    res.setResCode(Integer.parseInt(codeStr));
                                } catch (NumberFormatException e) {
                                }
                            }

                            if (content != null) {
                                res.setCdata(content);
                            }
                        }
                        else if (tagName.equalsIgnoreCase(infoTag)) {
                            String sid = parser.getAttributeValue(null, sidAttr);
                            String userNumStr = parser.getAttributeValue(null, userNumAttr);
                            String priceStr = parser.getAttributeValue(null, priceAttr);
                            String priceCode = parser.getAttributeValue(null, priceCodeAttr);

                            if (sid != null) {
                                res.setsId(sid);
                            }

                            if (userNumStr != null) {
                                try {
                                    // Only userNum is trimmed; sid, price and pricecode are stored
                                    // exactly as written, and price stays a string.
                                    res.setUserNum(Integer.parseInt(userNumStr.trim()));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (priceStr != null) {
                                res.setPrice(priceStr);
                            }

                            if (priceCode != null) {
                                res.setPriceCode(priceCode);
                            }
                        }
                        else if (tagName.equalsIgnoreCase(fileTag)) {
                            // Each file tag builds its own FileInfo, which is passed to addFile
                            // even when every attribute is missing.
                            FileInfo fileInfo = new FileInfo();
                            String sizeStr = parser.getAttributeValue(null, sizeAttr);
                            String typeStr = parser.getAttributeValue(null, typeAttr);
                            String hash = parser.getAttributeValue(null, hashAttr);
                            // The file's text content is taken as its URL, read after the
                            // attributes for the same reason as in result.
                            String fileURL = parser.nextText();

                            if (sizeStr != null) {
                                try {
                                    // size is parsed as a long after trimming; a bad value is
                                    // logged and the size is not set.
                                    fileInfo.setFileSize(Long.parseLong(sizeStr.trim()));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (typeStr != null) {
                                fileInfo.setFileType(typeStr);
                            }

                            if (hash != null) {
                                fileInfo.setHash(hash);
                            }

                            if (fileURL != null) {
                                fileInfo.setFileUrl(fileURL);
                            }

                            res.addFile(fileInfo);
                        } else if (tagName.equalsIgnoreCase(responseTag)) {
                            String tickcount = parser.getAttributeValue(null, tickCountAttr);
                            String source = parser.getAttributeValue(null, sourceAttr);

                            if (tickcount != null) {
                                // tickcount is kept as a string, not parsed.
                                res.setResponseTickCount(tickcount);
                            }

                            if (source != null) {
                                res.setSource(source);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                } // end of switch

                // After nextText the parser sits on the end tag, and this next() moves past it.
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the partly built response.
            res = null;
        }

        return res;
    }
}
