/*
 * Models one album page: its template and page-kind ids, the file paths of the rendered page and
 * its text layer, and the lists of photo slots and text stickers placed on it. The JSON
 * constructor rebuilds a page from saved state and keeps only the sticker and image entries that
 * parse fully. The text methods keep haveText true once a sticker is added or replaced, and they
 * replace stickers in place by index.
 */
package com.cyrinix.lguplusprint.flipbook.item;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPageItem implements Serializable {
	private static final long serialVersionUID = -6003112102264688410L;
	
	private int templateId;	// 해당 템플릿 아이디
	private int pageKindId;	// 페이지 종류 아이디
	private String strFilePath = "";			// Current Page Image Path
	
	private boolean haveText = false;
	private String strTextFilePath = "";		// Current Page Text Image Path
	private String strTextUploadIdx = "";
	
	/**
	 * Both constructors create both lists before anything else, so they are not null even for a
	 * null JSON argument.
	 */
	private ArrayList<AlbumImageItem> arrImage = null;
	private ArrayList<TextStickerInfo> arrText = null;
	
	public AlbumPageItem() {
		arrImage = new ArrayList<AlbumImageItem>();
		arrText = new ArrayList<TextStickerInfo>();
	}
	
	public AlbumPageItem(JSONObject pageJsonTmp) {
		
		arrImage = new ArrayList<AlbumImageItem>();
		arrText = new ArrayList<TextStickerInfo>();
		
		// A null argument gives an empty page with zero ids.
		if(pageJsonTmp==null) return;
		
		// A missing key stops the rest of the parsing, and fields and entries read before it are
		// kept; stickers are read before images, so a missing arrImg key still keeps the stickers.
		try {
			this.pageKindId = pageJsonTmp.getInt("pageKindId");
			this.templateId = pageJsonTmp.getInt("templateId");
			this.strFilePath = pageJsonTmp.getString("strFilePath");
			this.haveText = pageJsonTmp.getBoolean("haveText");
			
			JSONArray byPageTextArray = (JSONArray) pageJsonTmp.get("pageTextArray");
			for (int j = 0; j < byPageTextArray.length(); j++) {
				// A sticker whose isOk is false is skipped rather than failing the whole page.
				TextStickerInfo tsiTmp = new TextStickerInfo(byPageTextArray.getJSONObject(j));
				if(tsiTmp.isOk) this.arrText.add(tsiTmp);
			}
			
			JSONArray tmpArr = (JSONArray) pageJsonTmp.get("arrImg");
			for (int j = 0; j < tmpArr.length(); j++) {
				AlbumImageItem jsonTmp = new AlbumImageItem((JSONObject) tmpArr.get(j));
				
				// An image entry without every key has m_bOk false and is skipped.
				if(jsonTmp.m_bOk) this.arrImage.add(jsonTmp);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** Function Name : setPageKindId
	* Description : This function is for setting Page Kind Id. 
	* Return : void
	*/
	public void setPageKindId(int _id) { this.pageKindId = _id; }
	public int getPageKindId() { return this.pageKindId; }
	
	/** Function Name : setTemplateId
	* Description : This function is for setting The Number of Current Page`s Template ID. 
	* Return : void
	*/
	public void setTemplateId(int _id) { this.templateId = _id; }
	public int getTemplateId() { return this.templateId; }
	
	public void setFilePath(String strPath) { if (strPath != null) this.strFilePath = strPath; }
	public String getFilePath() { return strFilePath; }
	
	public void setTextFilePath(String strPath) { if (strPath != null) this.strTextFilePath = strPath; }
	public String getTextFilePath() { return strTextFilePath; }
	
	public void setTextUploadIdx(String strIdx) { if (strIdx != null) this.strTextUploadIdx = strIdx; }
	public String getTextUploadIdx() { return strTextUploadIdx; }
	
	/**
	 * Returns the page's own list, so changes made through it change the page.
	 */
	public ArrayList<AlbumImageItem> getArrImage() { return arrImage; }
	public void addImageClass(AlbumImageItem _ic) { arrImage.add(_ic); } 
	public int getArrImageSize() { return arrImage.size(); }
	public void clearArrImage() { arrImage.clear(); }
	
	public boolean haveText() { return haveText; }
	public ArrayList<TextStickerInfo> getArrText() { return arrText; }

	public int getArrTextSize() { return arrText.size(); }
	/**
	 * Null is ignored; otherwise the sticker is appended and haveText is set.
	 */
	public void addText(TextStickerInfo _ic) { 
		if(_ic == null) return;
		
		arrText.add(_ic);
		haveText = true;
	}
	/**
	 * Replaces the sticker at the slot given by its own mViewId. An id at or past the list size is
	 * ignored, so with 3 stickers an mViewId of 3 does nothing. haveText is set even though the
	 * count stays the same.
	 */
	public void changeText(TextStickerInfo _ic) {
		if(_ic == null) return;
		if(arrText.size() <= _ic.mViewId) return;
		arrText.remove(_ic.mViewId);
		arrText.add(_ic.mViewId, _ic);
		
		haveText = true;
	}
	/**
	 * Edits the text of the sticker at index in place; null text and indexes out of range are
	 * ignored, and haveText is not touched.
	 */
	public void changeText(int index, String _text) {
		if(_text == null) return;
		if( ( index<0 ) || (index >= arrText.size() ) ) return;
		
		TextStickerInfo tmp = arrText.get(index);
		tmp.text = _text;
	}
}
