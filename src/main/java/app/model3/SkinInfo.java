/*
 * Pairs a skin with its parent template, plus an optional parsed BookDocument and its raw XML
 * string. The constructor sets only the skin and parent, so the document and string stay null
 * until their setters run.
 */
package app.model3;

import java.io.Serializable;

import app.config.BookDocument;
import app.config.Skin;
import app.config.Template;

public class SkinInfo implements Serializable {
	private Template parentSkinset ;
	private Skin skinTagObj;
	private BookDocument belrarelXmlObj;
	private String belrarelXmlString;
	
	public SkinInfo(Skin skin, Template parentSkinset) {
		this.skinTagObj = skin;
		this.parentSkinset = parentSkinset;
	}

	/**
	 * getter
	 */
	public Template getParentSkinset(){
		return parentSkinset;
	}
	public Skin getSkinTagObj() {
		return skinTagObj;
	}

	public BookDocument getmBelrarelXMLObj() {
		return belrarelXmlObj;
	}
	public String getmBelrarelXMLString() {
		return belrarelXmlString;
	}

	/**
	 * Delegates to the stored document, returning 0 when none is set. For example, a freshly
	 * constructed instance reports 0 frames.
	 */
	public int imageFrameCount(){
		if(belrarelXmlObj != null)
			return belrarelXmlObj.imageFrameCount();
		return 0;
	}

	/**
	 * setter
	 */
	public void setParentSkinset(Template skinset){
		this.parentSkinset = skinset;
	}
	public void setSkinTagObj(Skin skinTagObj) {
		this.skinTagObj = skinTagObj;
	}
	/**
	 * Stores the document without syncing the XML string; keeping the two consistent is the
	 * caller's job.
	 */
	public void setmBelrarelXMLObj(BookDocument belrarelXmlObj) {
		this.belrarelXmlObj = belrarelXmlObj;
	}
	public void setmBelrarelXMLString(String belrarelXmlString) {
		this.belrarelXmlString = belrarelXmlString;
	}



	
	
	
}
