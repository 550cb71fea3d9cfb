/*
 * Turns catalogue XML text into an AppVersion whose root PageGroup holds nested groups and items,
 * in one pass of a pull parser. A stack of open groups tracks nesting. The root element creates
 * the root group, each group start tag pushes a child of the current top, each item is added to
 * the top, and each group end tag pops.
 */
package app.xml;

import android.util.Xml;

import app.config.AppVersion;
import app.config.ItemInfo2;
import app.config.PageGroup;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a resource catalogue (backgrounds, icons, masks, logos):
 * the root element carries title, lastupdate and version; item elements (id, name, type, value,
 * link, podsourcetype, lastupdate) belong to the innermost enclosing group element, or to the
 * root group. Returns null when the text is not readable XML.
 */
public class BelraRelParser {

    public AppVersion parse(String xml) {
        // Null input returns null without parsing.
        if (xml == null) return null;
        AppVersion result = null;
        // Open groups, innermost last; the root group stays at index 0.
        ArrayList<PageGroup> stack = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Group and item names match regardless of case; other tags are skipped, but
                    // their children are still read.
                    String tag = parser.getName();
                    // The first start tag, whatever its name, is taken as the root element.
                    if (result == null) {
                        result = new AppVersion();
                        result.setTitle(parser.getAttributeValue(null, "title"));
                        result.setLastUpdate(parser.getAttributeValue(null, "lastupdate"));
                        result.setVersion(parser.getAttributeValue(null, "version"));
                        PageGroup root = new PageGroup();
                        result.setGroup(root);
                        stack.add(root);
                    } else if ("group".equalsIgnoreCase(tag)) {
                        PageGroup group = new PageGroup();
                        group.setName(parser.getAttributeValue(null, "name"));
                        stack.get(stack.size() - 1).getSubGroups().add(group);
                        stack.add(group);
                    } else if ("item".equalsIgnoreCase(tag)) {
                        ItemInfo2 item = new ItemInfo2();
                        item.setId(parser.getAttributeValue(null, "id"));
                        item.setName(parser.getAttributeValue(null, "name"));
                        item.setType(parser.getAttributeValue(null, "type"));
                        item.setValue(parser.getAttributeValue(null, "value"));
                        item.setLink(parser.getAttributeValue(null, "link"));
                        item.setPodSourceType(parser.getAttributeValue(null, "podsourcetype"));
                        item.setLastUpdate(parser.getAttributeValue(null, "lastupdate"));
                        stack.get(stack.size() - 1).getItems().add(item);
                    }
                } else if (event == XmlPullParser.END_TAG && "group".equalsIgnoreCase(parser.getName()) && stack.size() > 1) {
                    // The size check keeps the root on the stack, so a stray group end tag cannot
                    // empty it. For example, <r><group name="a"><item id="1"/></group><item
                    // id="2"/></r> puts item 1 in group a and item 2 in the root.
                    stack.remove(stack.size() - 1);
                }
            }
        } catch (Exception e) {
            // Any parse error drops the partly built result; a document with no start tag also
            // returns null.
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
