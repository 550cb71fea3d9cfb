/*
 * Carries the state of one text sticker: its text, font and colour styling, and its size,
 * position, scale and rotation on the page. It can be built empty or from a JSON object whose keys
 * match the field names. Instances are copied field by field through setTextInfo and getTextInfo.
 * The JSON constructor and setActive reset the three flags isResponse, isActivate and isEditing.
 */
package com.cyrinix.lguplusprint.flipbook.item;

import java.io.Serializable;

import org.json.JSONObject;

public class TextStickerInfo implements Serializable{
	
	/**
	 * An explicit serial version keeps the serialization identity fixed instead of letting it be
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
    public String text;
    public int fontIndex;
    public int fontType;
    public String fontName;
    public int fontColor;
    public int borderColor;
    public int shadowColor;
    public float shadowSize;
    public boolean isBorder;
    public boolean isBold;
    public boolean isItalic;
    public int align;
    public float alpha;
    public int backPos;
    public float backAlpha;
    public float rule;
    public int mViewId;
    public int myWidth;
    public int myHeight;
    public float mFirstX;
    public float mFirstY;
    public float mScale;
    public float mRotate;
    public boolean isResponse;
    public boolean isActivate;
    public boolean isEditing;
    public TextStickerInfo(){
    	
    }
    /**
     * Every key is required, because the getters throw on a missing or mistyped key. The catch
     * then sets isOk to false. Fields read before the failing key keep their parsed values and the
     * rest keep their defaults. Double values are narrowed to float.
     */
    public TextStickerInfo(JSONObject jobj){
    	try{
	    	text = jobj.getString("text");
	    	fontIndex = jobj.getInt("fontIndex");
	    	fontType = jobj.getInt("fontType");
	    	fontName = jobj.getString("fontName");
	    	fontColor = jobj.getInt("fontColor");
	    	borderColor = jobj.getInt("borderColor");
	    	shadowColor = jobj.getInt("shadowColor");
	    	shadowSize = (float) jobj.getDouble("shadowSize");
	    	isBorder = jobj.getBoolean("isBorder");
	    	isBold = jobj.getBoolean("isBold");
	    	isItalic = jobj.getBoolean("isItalic");
	    	align = jobj.getInt("align");
	    	alpha = (float) jobj.getDouble("alpha");
	    	backPos = jobj.getInt("backPos");
	    	backAlpha = (float) jobj.getDouble("backAlpha");
	    	rule = (float) jobj.getDouble("rule");
	    	mViewId = jobj.getInt("mViewId");
	    	myWidth = jobj.getInt("myWidth");
	    	myHeight = jobj.getInt("myHeight");
	    	mFirstX = (float) jobj.getDouble("mFirstX");
	    	mFirstY = (float) jobj.getDouble("mFirstY");
	    	mScale = (float) jobj.getDouble("mScale");
	    	mRotate = (float) jobj.getDouble("mRotate");
	    	// Reached only when every key has parsed, so a failed parse leaves these three flags
	    	// at their default of false.
	    	isResponse = true;
	    	isActivate = false;
	    	isEditing = false;
    	}catch(Exception ex){
    		isOk = false;
    	}
    }
    /**
     * Copies every field from item except mViewId, so this object keeps its own view id. The text
     * and fontName references are shared with item.
     */
    public void setTextInfo(TextStickerInfo item){
    	text = item.text;
    	fontIndex = item.fontIndex;
    	fontType = item.fontType;
    	fontName = item.fontName;
    	fontColor = item.fontColor;
    	borderColor = item.borderColor;
    	shadowColor = item.shadowColor;
    	shadowSize = item.shadowSize;
    	isBorder = item.isBorder;
    	isBold = item.isBold;
    	isItalic = item.isItalic;
    	align = item.align;
    	alpha = item.alpha;
    	backPos = item.backPos;
    	backAlpha = item.backAlpha;
    	rule = item.rule;
    	myWidth = item.myWidth;
    	myHeight = item.myHeight;
    	mFirstX = item.mFirstX;
    	mFirstY = item.mFirstY;
    	mScale = item.mScale;
    	mRotate = item.mRotate;
    	isResponse = item.isResponse;
    	isActivate = item.isActivate;
    	isEditing = item.isEditing;
    }
    
    /**
     * Starts true through its initializer, which runs before any constructor body. Only the catch
     * in the JSON constructor sets it to false.
     */
    boolean isOk = true;
    public void setXY(float x, float y){
    	mFirstX = x;
    	mFirstY = y;
    }
    /**
     * Marks the sticker as active and responsive, and takes it out of editing mode.
     */
    public void setActive(){
    	isActivate = true;
    	isResponse = true;
    	isEditing = false;
    }
    /**
     * Returns a new instance holding every field including mViewId. isOk is not copied and is
     * always true on the result.
     */
    public TextStickerInfo getTextInfo(){
    	TextStickerInfo jobj = new TextStickerInfo();
    	jobj.mViewId = mViewId;
    	jobj.text = text;
    	jobj.fontIndex = fontIndex;
    	jobj.fontType = fontType;
    	jobj.fontName = fontName;
    	jobj.fontColor = fontColor;
    	jobj.borderColor = borderColor;
    	jobj.shadowColor = shadowColor;
    	jobj.shadowSize = shadowSize;
    	jobj.isBorder = isBorder;
    	jobj.isBold = isBold;
    	jobj.isItalic = isItalic;
    	jobj.align = align;
    	jobj.alpha = alpha;
    	jobj.backPos = backPos;
    	jobj.backAlpha = backAlpha;
    	jobj.rule = rule;
    	jobj.myWidth = myWidth;
    	jobj.myHeight = myHeight;
    	jobj.mFirstX = mFirstX;
    	jobj.mFirstY = mFirstY;
    	jobj.mScale = mScale;
    	jobj.mRotate = mRotate;
    	jobj.isResponse = isResponse;
    	jobj.isActivate = isActivate;
    	jobj.isEditing = isEditing;
    	return jobj;
    }
}
