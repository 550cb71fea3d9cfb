/*
 * Serializable node of an XML tree: a tag name, an attribute map, an ordered list of child nodes
 * and character data. Callers build the tree by mutating the collections the getters return.
 */
package app.model3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class XmlElement implements Serializable{
	private String tagName;
	private HashMap<String, String> attrs;
	private ArrayList<XmlElement> chidTags;
	private String cdata;
	
	/**
	 * Creating the map and list here means getAttrs and getChildTags never return null.
	 */
	public XmlElement(String tagName) {
		attrs = new HashMap<String, String>();
		chidTags = new ArrayList<XmlElement>();
		this.tagName = tagName;
	}
	/**
	 * Looks an attribute value up by key; a missing key yields null.
	 */
	public  String getAttr(String tagName){ 
		return attrs.get(tagName);
	}
	public HashMap<String, String> getAttrs(){
		return attrs;
	}
	public String getCdata() {
		return cdata;
	}
	/**
	 * Returns the first child whose tag name matches ignoring case, skipping null entries. A null
	 * name or no match gives null.
	 */
	public XmlElement getChildElement(String childTagName){
		if(childTagName == null)
			return null;
		for(XmlElement element : chidTags){
			if(element != null && childTagName.equalsIgnoreCase(element.getTagName()) )
				return element;
		}
		return null;
	}
	public ArrayList<XmlElement> getChildTags(){
		return chidTags;
	}
	public String getTagName(){
		return tagName;
	}
	
	public void setCdata(String cdata) {
		this.cdata = cdata;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	
}
