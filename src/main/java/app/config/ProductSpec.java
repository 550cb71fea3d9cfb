/*
 * Holds a product's dpi limits, type, size, price and date-stamp settings as strings. setType
 * upper-cases the type, and toSizePX converts the size string into a pixel rectangle at maxDpi.
 * Every other accessor stores and returns its value unchanged.
 */
package app.config;

import android.graphics.Rect;

import app.print.NumberUtils;
import app.print.UnitConverter;

import java.io.Serializable;

public class ProductSpec implements Serializable {

	private String minDpi;
	private String maxDpi;
	private String denyDpi;
	private String id;
	private String type;
	private String size;
	private String price;
	private String discount;
	private String dateFontsize;
	private String dateFontcolor;
	private String dateMarginRight;
	private String dateMarginBottom;
	private String value;
	
	
	/**
	 * The date accessors use underscore names while the fields are camel case, so callers must use
	 * the underscore names.
	 */
	public String getDate_fontcolor() {
		return dateFontcolor;
	}
	public void setDate_fontcolor(String date_fontcolor) {
		this.dateFontcolor = date_fontcolor;
	}
	public String getDate_fontsize() {
		return dateFontsize;
	}
	public void setDate_fontsize(String date_fontsize) {
		this.dateFontsize = date_fontsize;
	}
	public String getDate_margin_bottom() {
		return dateMarginBottom;
	}
	public void setDate_margin_bottom(String date_margin_bottom) {
		this.dateMarginBottom = date_margin_bottom;
	}
	public String getDate_margin_right() {
		return dateMarginRight;
	}
	public void setDate_margin_right(String date_margin_right) {
		this.dateMarginRight = date_margin_right;
	}
	public String getDenyDpi() {
		return denyDpi;
	}
	public void setDenyDpi(String denyDpi) {
		this.denyDpi = denyDpi;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMaxDpi() {
		return maxDpi;
	}
	public void setMaxDpi(String maxDpi) {
		this.maxDpi = maxDpi;
	}
	public String getMinDpi() {
		return minDpi;
	}
	public void setMinDpi(String minDpi) {
		this.minDpi = minDpi;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		// Upper-cases any non-null type, so "photo" is stored as "PHOTO"; null stays null.
		this.type = (type != null?type.toUpperCase():type);
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Splits size on x, ignoring case, and converts the first two parts with UnitConverter at
	 * maxDpi, rounding each: "10X20" yields "10" for width and "20" for height. It returns null
	 * when size is null or contains no x; any parts after the second are ignored, and the
	 * rectangle starts at 0,0.
	 */
	public Rect toSizePX(){
		if(size == null)
			return null;
		String[] pocket = size.toLowerCase().split("x");
		if(pocket.length < 2)
			return null;
		
		float w = UnitConverter.toPx(pocket[0], NumberUtils.stringToInt(maxDpi));
		float h = UnitConverter.toPx(pocket[1], NumberUtils.stringToInt(maxDpi));
		
		Rect r = new Rect();
		r.left = 0;
		r.top  = 0;
		r.right = Math.round(w);
		r.bottom = Math.round(h);
		
		return r;
	}
}
