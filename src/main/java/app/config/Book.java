/*
 * Holds the configuration of one book product: identifiers, price text and unit price, size,
 * preview, page numbering, layout, calendar settings, and a list of per-page-type binding entries.
 * Three lookups (cutting line, text clipping, fold) translate a PageSectionKind into a lowercase
 * page-type name, take the first binding entry whose page type matches it ignoring case, and read
 * one field from it. Each lookup returns 0 or false when the input, the list, the matching entry
 * or the field is missing. getPage creates a NumberedPage on first use.
 */
package app.config;

import android.content.Context;

import app.belrarel.PageSectionKind;
import app.print.UnitConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Book implements Serializable{
	private String skinset; // 스킨셋용 이름
	private String id;
	private String name;
	private String price;
	private String skinId;
	private DpiSetting validpixels;
	private ProductSize size;
	private ComponentSize preview;	
	private int unitPrice;
	private NumberedPage page;
	private PageLayout bookstyle;
	private SpecialDay calender;
	/**
	 * Defaults to false and stays so until setCarenderAnivaersary is called.
	 */
	private boolean carenderAnniversary=false;
	/**
	 * Starts as an empty string, so the getter returns non-null until a null is set explicitly.
	 */
	private String carenderStartDate = "";
	/**
	 * Raw list whose elements are cast to PageCutInfo by the lookups, so any other element type
	 * fails there with ClassCastException; getBindings hands out this same list, which is how
	 * entries are added.
	 */
	private ArrayList bindings = new ArrayList();
	
	
	public ArrayList<PageCutInfo> getBindings () {
		return bindings;
	}
	
	public PageLayout getBookstyle() {
		return bookstyle;
	}
	public SpecialDay getCalender() {
		return calender;
	}


	public String getCarenderStartDate() {
		return carenderStartDate;
	}
	
	
	/**
	 * Returns the cutting line of the matching binding entry, converted from millimetres to points
	 * by UnitConverter.mmToPT; the context is only null-checked. Example: kind PAGE with an entry
	 * of pagetype "Page" and cuttingline "3" matches, because the comparison ignores case, and
	 * returns mmToPT(3f).
	 */
	public float getCuttingLinePT(PageSectionKind kind, Context context){
		if(kind==null||context==null)
			return 0f;
		if(bindings.size() < 1)
			return 0f;
		String pageType = null;
		switch(kind){
			case COVER : pageType="cover";break;
			case PROLOG : pageType="prolog";break;
			case EPLIOG : pageType="epilog";break;
			case PAGE : pageType="page";break;
			// Any other kind has no page-type name and yields 0.
			default : return 0;
		}
		PageCutInfo cutInfo = null;
		Iterator it = bindings.iterator();
		while(it.hasNext()){
			PageCutInfo pageinfo = (PageCutInfo)it.next();
			// Entries without a page type are skipped rather than compared, avoiding a
			// NullPointerException.
			if(pageinfo.getPagetype()==null)
				continue;
			if(pageinfo.getPagetype().equalsIgnoreCase(pageType)){
				cutInfo = pageinfo;
				// Stopping here means that when several entries share a page type, the first one
				// in the list wins.
				break;
			}
		}
		if(cutInfo==null)
			return 0f;
		String mm = cutInfo.getCuttingline();
		if(mm==null)
			return 0f;
		float pt = 0f;
		// Text such as "3mm" fails to parse and leaves pt at 0, so a bad value reads the same as
		// no value.
		try{
			pt = UnitConverter.mmToPT(Float.parseFloat(mm));
		}catch(NumberFormatException ex){
		}
		return pt;
	}
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public NumberedPage getPage() {
		// Creating the page lazily means this getter never returns null, even after setPage(null).
		if(page == null)
			page = new NumberedPage(); 
		return page;
	}
	public ComponentSize getPreview() {
		return preview;
	}
	public String getPrice() {
		return price;
	}
	public ProductSize getSize() {
		return size;
	}
	public String getSkinId() {
		return skinId;
	}
	public String getSkinset() {
		return skinset;
	}

	/**
	 * Same lookup as getCuttingLinePT, but converts the entry's textclipping value instead of its
	 * cutting line.
	 */
	public float getTextClipingPT(PageSectionKind kind, Context context){
		if(kind==null||context==null)
			return 0f;
		if(bindings.size() < 1)
			return 0f;
		String pageType = null;
		switch(kind){
			case COVER : pageType="cover";break;
			case PROLOG : pageType="prolog";break;
			case EPLIOG : pageType="epilog";break;
			case PAGE : pageType="page";break;
			default : return 0;
		}
		PageCutInfo cutInfo = null;
		Iterator it = bindings.iterator();
		while(it.hasNext()){
			PageCutInfo pageinfo = (PageCutInfo)it.next();
			if(pageinfo.getPagetype()==null)
				continue;
			if(pageinfo.getPagetype().equalsIgnoreCase(pageType)){
				cutInfo = pageinfo;
				break;
			}
		}
		if(cutInfo==null)
			return 0f;
		String mm = cutInfo.getTextclipping();
		if(mm==null)
			return 0f;
		float pt = 0f;
		try{
			pt = UnitConverter.mmToPT(Float.parseFloat(mm));
		}catch(NumberFormatException ex){
		}
		return pt;
	}
	public int getUnitPrice() {
		return unitPrice;
	}


	public DpiSetting getValidpixels() {
		return validpixels;
	}

	public boolean isCarenderAnivaersary() {
		return carenderAnniversary;
	}

	/**
	 * True only when the matching entry's type equals "fold" ignoring case; a null type also gives
	 * false, because the literal is the receiver of equalsIgnoreCase.
	 */
	public boolean isFold(PageSectionKind kind ){
		if(kind==null)
			return false;
		if(bindings.size() < 1)
			return false;
		String pageType = null;
		switch(kind){
			case COVER : pageType="cover";break;
			case PROLOG : pageType="prolog";break;
			case EPLIOG : pageType="epilog";break;
			case PAGE : pageType="page";break;
			default : return false;
		}
		PageCutInfo kickingInfo = null;
		Iterator it = bindings.iterator();
		while(it.hasNext()){
			PageCutInfo kiciking = (PageCutInfo)it.next();
			if(kiciking.getPagetype()==null)
				continue;
			if(kiciking.getPagetype().equalsIgnoreCase(pageType)){
				kickingInfo = kiciking;
				break;
			}
		}
		if(kickingInfo!=null)
			return "fold".equalsIgnoreCase(kickingInfo.getType());
		else
			return false;
	}
	
	public void setBookstyle(PageLayout bookstyle) {
		this.bookstyle = bookstyle;
	}
	public void setCalender(SpecialDay calender) {
		this.calender = calender;
	}

	public void setCarenderAnivaersary(boolean carenderAnivaersary) {
		this.carenderAnniversary = carenderAnivaersary;
	}

	public void setCarenderStartDate(String carenderStartDate) {
		this.carenderStartDate = carenderStartDate;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPage(NumberedPage page) {
		this.page = page;
	}

	public void setPreview(ComponentSize preview) {
		this.preview = preview;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSize(ProductSize size) {
		this.size = size;
	}

	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}

	public void setSkinset(String skinset) {
		this.skinset = skinset;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setValidpixels(DpiSetting validpixels) {
		this.validpixels = validpixels;
	}

}
