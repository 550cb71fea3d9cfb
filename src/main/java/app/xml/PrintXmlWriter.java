/*
 * Serializes a ProjectDocument back to indented XML under a print root. toXMLString writes the
 * version and image count as root attributes, then hands the seven metadata elements and then
 * every image to addElement. addElement recursively copies each XmlElement's tag, attributes,
 * CDATA text and children in depth-first order.
 */
package app.xml;

import app.model3.ProjectDocument;
import app.model3.XmlElement;
import com.jamesmurty.utils.XMLBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

public class PrintXmlWriter {
    /**
     * Attributes written first, in this order, whenever an element has them; lookup is by exact
     * key.
     */
    private static String[] attributeNames = new String[] {
            "x", "y", "width", "height", "centertrim"
    };

    /**
     * Appends srcElement and its subtree under currentNode; an element without a tag name is
     * skipped along with all its children.
     */
    public static void addElement(XMLBuilder currentNode, XmlElement srcElement) {
        String tagName = srcElement.getTagName();
        if (tagName == null)
            return;

        XMLBuilder child = currentNode.e(tagName);

        HashMap<String, String> attrs = srcElement.getAttrs();
        Iterator<String> itrAttrs = attrs.keySet().iterator();
        String value = "";

        // 先固定次序寫出特定 attributes
        for (String key : attributeNames) {
            value = attrs.get(key);
            if (value != null) {
                child.a(key, value);
            }
        }

        // 再寫出全部屬性; 名稱比對的結果並未使用
        while (itrAttrs.hasNext()) {
            String key = itrAttrs.next();
            for (String e : attributeNames) {
                key.equalsIgnoreCase(e);
            }
            value = attrs.get(key);
            value = (value != null) ? value : "";
            // Every attribute is then written, the fixed ones included again; a null value here
            // becomes an empty attribute, whereas the first loop skipped it.
            child.a(key, value);
        }

        String cdata = srcElement.getCdata();
        if (cdata == null)
            cdata = "";

        // Every element gets a CDATA section, an empty one when cdata is null, and it is added
        // before any child element.
        child.cdata(cdata);

        ArrayList<XmlElement> childTags = srcElement.getChildTags();
        if (childTags.size() > 0) {
            Iterator<XmlElement> itrChildTag = childTags.iterator();
            while (itrChildTag.hasNext()) {
                XmlElement tag = itrChildTag.next();
                // Recursion depth equals the nesting depth of the element tree.
                addElement(child, tag);
            }
        }
        child.up();
    }

    public static String toXMLString(ProjectDocument project) {
        XMLBuilder doc = null;
        String xmlString = null;
        Properties properties = new Properties();
        properties.put(OutputKeys.METHOD, "xml");
        properties.put(OutputKeys.INDENT, "yes");
        // Specify the indentation length;
        // This is a Xalan specific property
        properties.put("{http://xml.apache.org/xslt}indent-amount", "2");

        try {
            doc = XMLBuilder.create("print");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // If the builder can't be created, no XML is produced and null is returned.
        if (doc == null)
            return null;

        String strVer = project.getAttr_Ver();
        int numImageCount = project.getAttr_ImageCount();
        String strImageCount = String.valueOf(numImageCount);
        // imagecount is written from the stored int, not recounted from the image list.
        doc = doc.a("ver", strVer).a("imagecount", strImageCount);

        XmlElement title = project.getTitle();
        XmlElement lastupdate = project.getLastUpdate();
        XmlElement creator = project.getCreator();
        XmlElement config = project.getConfig();
        XmlElement description = project.getDescription();
        XmlElement tags = project.getTags();
        XmlElement json = project.getJson();
        ArrayList<XmlElement> images = project.getImages();

        // Fixed output order: title, lastupdate, creator, config, description, tags, json, then
        // images; each of the seven must be non-null, because addElement reads its tag name.
        ArrayList<XmlElement> uirootTree = new ArrayList<XmlElement>();
        uirootTree.add(title);
        uirootTree.add(lastupdate);
        uirootTree.add(creator);
        uirootTree.add(config);
        uirootTree.add(description);
        uirootTree.add(tags);
        uirootTree.add(json);

        ArrayList[] rootTrees = new ArrayList[]{uirootTree, images};

        for (int i = 0; i < rootTrees.length; ++i) {
            ArrayList<XmlElement> arrayList = rootTrees[i];
            // Only a null images list is skipped here; the metadata list built above is never
            // null.
            if (arrayList != null) {
                Iterator<XmlElement> it = arrayList.iterator();
                while (it.hasNext()) {
                    XmlElement tag = it.next();
                    addElement(doc, tag);
                }
            }
        }

        try {
            XMLBuilder up = doc.up();
            xmlString = up.asString(properties);
        } catch (TransformerException e) {
            // A TransformerException leaves xmlString null, so callers get null for either
            // failure.
            e.printStackTrace();
        }

        return xmlString;
    }
}
