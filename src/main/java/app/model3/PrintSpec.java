/*
 * Holds the print settings for one image in the prints editor: crop rectangle, centre trim, paper
 * size in real and screen units, price, DPI, product id and type, border, finish, and date-stamp
 * styling. The constructor seeds the crop from the size of the linked ImageItem3 source.
 * changePrintSpec reloads values from a ProductSpec when the product type changes.
 * backupPrintSpect and restorePrintSpect save and bring back a subset of fields so an edit can be
 * undone. transform maps the crop through RectUtils once using the EXIF orientation, and
 * deTransform computes the reverse mapping as a new Rect without touching state.
 */
package app.model3;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.zentalin.ilark.presentation.activities.printseditor.PrintsImageEditorActivity;

import app.config.ProductSpec;
import app.layout.RectUtils;
import app.print.ColorUtils;
import app.print.ImageUtils;
import app.print.UnitConverter;

import java.io.Serializable;

public class PrintSpec implements Serializable {

	/**
	 * Crop rectangle in source-image pixels, which starts as the full source size; transform
	 * rewrites these four values in place.
	 */
	private int x=0;
	private int y=0;

	private int width=0;
	private int height=0;

	/**
	 * Centre-trim rectangle; the constructor and changePrintSpec set it to the full source, and
	 * backupPrintSpect saves only its width and height, not X and Y.
	 */
	private int centerTrimX=0;
	private int centerTrimY=0;
	private int centerTrimWidth=0;
	private int centerTrimHeight=0;

	/**
	 * Used by transform and deTransform; it stays 0 unless setExifOrientation is called, because
	 * the constructor reads the orientation only to pick rotateFlip.
	 */
	private int exifOrientation = 0;

	/**
	 * Real sizes are the raw strings split from the product size, such as "4" and "6" from "4x6";
	 * the copy sizes are those values converted to pixels at the device DPI.
	 */
	private String sizeWidthReal; //인화 사이즈
	private String sizeHeightReal; //인화 사이즈
	private float sizeWidthCopy; //현재 화면 사이즈
	private float sizeHeightCopy; //현재 화면 사이즈

	private int price;
	private int discount;
	private int dpi;
	private String id;
	private String type;
	private String copyTitle;

	private boolean border;;
	private String fitting;

	private FileInfo captureObj;

	private String trimDirection = "horz";
	private boolean trim;
	private boolean crop;

	private boolean retouch=false;
	private int retouchType;

	private boolean gloss;
	private int glossType;
	private boolean coating;
	private int printQuality;

	/**
	 * RGB triple, white by default; getBorderColor returns this same array, so changing its
	 * elements changes the spec.
	 */
	private int[] borderColor = new int[3];

	/**
	 * An empty value or "none" turns both transform and deTransform into no-ops.
	 */
	private String rotateFlip;

	private boolean datePrint; //날짜 넣기여부
	private String preview;
	private String dateString;
	private String dateUserString;
	/*FONT STYLE*/
	private int[] dateFontColor;
	private boolean dateFontBold; // default false
	private boolean dateFontItalic; // default false
	private String dateFontName;
	private String dateFontSize;
	/**
	 * The Copy fields hold pixel values at the device DPI, derived by changePrintSpec from the
	 * string fields of the same name.
	 */
	private float dateFontSizeCopy;
	private String dateMarginRight;
	private String dateMarginBottom;
	private float dateMarginRightCopy;
	private float dateMarginBottomCopy;
	/********************************************/
	//백업
	private boolean backupBorder;;
	private String backupFitting;

	private boolean backupRetouch;
	private boolean backupDatePrint; //날짜 넣기여부
	private boolean backupTrim;

	/*FONT STYLE*/
	private int[] backupDateFontColor;
	/********************************************/
	private String backupSizeWidthRealUnused; //인화 사이즈
	private String backupSizeHeightRealUnused; //백업
	private float backupSizeWidthCopyUnused; //현재 화면 사이즈
	private float backupSizeHeightCopyUnused; //현재 화면 사이즈

	private int backupX;
	private int backupY;
	private int backupWidth;
	private int backupHeight;
	private int backupDiscount;
	private int backupPrice;

	private int backupCenterTrimWidth;
	private int backupCenterTrimHeight;

	private String backupType;
	private String backupCopyTitle;

	private String backupDateFontSize;
	private String backupDateMarginRight;
	private String backupDateMarginBottom;

	private float backupDateFontSizeCopy;
	private float backupDateMarginRightCopy;

	private float backupDateMarginBottomCopy;

	/**
	 * Set once transform has applied a rotation, so repeated calls do not rotate the crop twice.
	 */
	private boolean transformed = false;

	/**
	 * True between backupPrintSpect and restorePrintSpect; restorePrintSpect does nothing while it
	 * is false.
	 */
	boolean backedUp;

	private int count;
	private int backupCount;

	private int backupDpi;
	private String backupId;

	private ImageItem3 printsEditorStructure;

	/**
	 * Log tag for transform messages; it is public, static and not final, so any code can change
	 * it.
	 */
	public  static String LOGTAG="transform";

	/**
	 * A null applyExif throws NullPointerException on unboxing, and imageFrame must not be null
	 * because its orientation and size are read at once.
	 */
	public PrintSpec(ImageItem3 imageFrame, Boolean applyExif)
	{
		backedUp=false;

		retouch=false;
		backupX=0;
		backupY=0;
		backupWidth=0;
		backupHeight=0;
		backupCenterTrimWidth=0;
		backupCenterTrimHeight=0;
		backupTrim=false;

		this.printsEditorStructure = imageFrame;

		glossType=0;
		retouchType=0;

		borderColor[0]=255;
		borderColor[1]=255;
		borderColor[2]=255;
		rotateFlip="none";
		int orientation = imageFrame.getOrientation();
		// Without EXIF the image stays at "none"; with it, ImageUtils maps the orientation code to
		// a rotate/flip string.
		if (applyExif)
			rotateFlip=ImageUtils.exifOrientationToRotateFlip(orientation);
		fitting="paperfull";

		dateFontName="나눔고딕" ; /*다른 값이 들어오기 때문에 default 설정*/

		setWidth(imageFrame.getSource_width());
		setHeight(imageFrame.getSource_height());

		setCenterTrim_Width(imageFrame.getSource_width());
		setCenterTrim_Height(imageFrame.getSource_height());

		// Allocated last, so the date colour starts as black (0,0,0).
		this.dateFontColor = new int[3];
	}

	/**
	 * Saves crop, trim, sizes, price, discount, DPI, id, type, title, date styling, fitting,
	 * border, retouch, date print and count, and marks the spec as backed up. A second call
	 * overwrites the earlier snapshot. rotateFlip, exifOrientation, gloss, coating and the
	 * centre-trim X and Y are not saved.
	 */
	public void backupPrintSpect(){
		//crop 영역 백업
		backedUp=true;
		backupX=getX();
		backupY=getY();
		backupWidth=getWidth();
		backupHeight=getHeight();
		backupCenterTrimWidth=getCenterTrim_Width();
		backupCenterTrimHeight=getCenterTrim_Height();
		//인화 사이즈
		backupSizeWidthRealUnused = getSizeWidth_Real();
		backupSizeHeightRealUnused = getSizeHeight_Real();
		//copy screen
		backupSizeWidthCopyUnused = getSizeWidth_Copy();
		backupSizeHeightCopyUnused = getSizeHeight_Copy();
		// 가격
		backupPrice = getPrice();
		// 할인율
		backupDiscount = getDiscount();
		// backupId
		backupDpi=getDpi();
		backupId=getId();
		backupType=getType();
		backupCopyTitle=getCopy_title();
		/*DATE STYLE*/
		backupDateFontSize = getDateFontSize();
		// Cloned because setDateFontColor mutates the array in place; sharing it would let later
		// edits change the backup too.
		backupDateFontColor = getDateFontColor() != null ? getDateFontColor().clone() : null;
		backupDateFontSizeCopy=getDateFontSizeCopy();
		backupDateMarginRight = getDateMarginRight();
		backupDateMarginBottom = getDateMarginBottom();

		backupTrim=isTrim();
		backupDateMarginRightCopy = getDateMarginRightCopy();
		backupDateMarginBottomCopy = getDateMarginBottomCopy();

		backupFitting = getFitting() ;
		backupBorder = isBorder();

		backupRetouch = isRetouch();

		backupDatePrint = isDatePrint();

		backupCount=getCount();
	}

	/**
	 * Returns the crop mapped back to the original EXIF orientation as a new Rect and leaves the
	 * fields unchanged. For example, x=10, y=20, width=100 and height=50 give Rect(10, 20, 110,
	 * 70) before mapping; with rotateFlip "none" that Rect is the result.
	 */
	public Rect deTransform(){

		Rect rect = new Rect(x, y, x + width, y + height);
		if (TextUtils.isEmpty(rotateFlip) == false && !rotateFlip.equalsIgnoreCase("none") ) {
			// 원래 exif 정보로 이전해준다.
			RectUtils.transform(printsEditorStructure.getSource_width(), printsEditorStructure.getSource_height(), rect, exifOrientation, true);
		}
		return rect;
	}

	/**
	 * Returns false and changes nothing when an argument or the linked image is null, or when the
	 * product type already matches. Otherwise it resets crop and centre trim to the full source,
	 * reloads sizes, prices and date styling, and returns true. A null product type throws
	 * NullPointerException at the comparison.
	 */
	public boolean changePrintSpec(ProductSpec productSpec, Context context, PrintsImageEditorActivity.PrintOptionState option){

		if (productSpec == null || context == null ||
				printsEditorStructure==null)
			return false;

		String title = productSpec.getType();

		// The comparison ignores case, so "a4" matches a stored "A4"; a null this.type never
		// matches.
		if (title.equalsIgnoreCase(this.type))
			return false;
		this.type=title;
		// Editor option values override fitting, border, retouch, date print and count before the
		// geometry is reset.
		if(option!=null) {
			fitting = option.getmFitting();
			border = option.ismBorder();
			retouch = option.ismRetouching();
			datePrint = option.ismPrintDate();
			count=option.getmCount();
		}

		// Any previous crop is discarded; x, y, width and height return to the full source size.
		x=0;
		y=0;
		width=printsEditorStructure.getSource_width();
		height=printsEditorStructure.getSource_height();

		centerTrimX=x;
		centerTrimY=y;
		centerTrimWidth=width;
		centerTrimHeight=height;

		String size = productSpec.getSize();

		String minDpi = productSpec.getMinDpi();
		String maxDpi = productSpec.getMaxDpi();
		String price = productSpec.getPrice();
		String discount = productSpec.getDiscount();
		String id = productSpec.getId();
		String productName = productSpec.getType();

		String date_fontsize = productSpec.getDate_fontsize();
		String date_margin_right = productSpec.getDate_margin_right();
		String date_margin_bottom = productSpec.getDate_margin_bottom();
		String date_fontcolor = productSpec.getDate_fontcolor();

		String date_fontbold = productSpec.getValue();

		trim=false;

		int deviceDPI = UnitConverter.getDeviceDPI(context);

		// Example: "4X6" lowercases to "4x6" and splits into "4" and "6", which are stored as the
		// real size and converted to pixels for the copy size. A size with no x leaves all four
		// size fields unchanged.
		if (size != null) {
			size = size.toLowerCase();
			String[] spec = size.split("x");
			if (spec.length > 1) {
				int index = 0;

				setSizeWidth_Real(spec[index]);
				setSizeHeight_Real(spec[index+1]);

				float sizeWidthf = UnitConverter.toPx(spec[index], deviceDPI);
				float sizeHeightf = UnitConverter.toPx(spec[index+1], deviceDPI);

				setSizeWidth_Copy(sizeWidthf);
				setSizeHeight_Copy(sizeHeightf);

			}
		}
		// Integer.parseInt throws NumberFormatException on null or non-numeric text, so a bad
		// value keeps the previous DPI, price or discount instead of aborting. The DPI comes from
		// the maximum, not the minimum.
		try {
			setDpi(Integer.parseInt(maxDpi));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			setPrice(Integer.parseInt(price));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			setDiscount(Integer.parseInt(discount));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// setType upper-cases the name and replaces the raw title assigned above.
		setId(id);
		setType(productName);
		setCopy_title(productName);

		// Colour is applied only for a non-empty string; ColorUtils.stringToRGB must return at
		// least three values.
		if (date_fontcolor != null && date_fontcolor.length() > 0) {

			int[] rgb = ColorUtils.stringToRGB(date_fontcolor);

			setDateFontColor(rgb[0], rgb[1], rgb[2]);
		}
		// Each date setting is stored twice, as the raw string and as its pixel value at the
		// device DPI; a null setting keeps both old values.
		if (date_fontsize != null) {
			setDateFontSizeCopy(UnitConverter.toPx(date_fontsize, deviceDPI));
			setDateFontSize(date_fontsize);
		}

		if (date_margin_right != null) {
			setDateMarginRightCopy(UnitConverter.toPx(date_margin_right, deviceDPI));
			setDateMarginRight(date_margin_right);
		}

		if (date_margin_bottom != null) {
			setDateMarginBottomCopy(UnitConverter.toPx(date_margin_bottom, deviceDPI));
			setDateMarginBottom(date_margin_bottom);
		}
		return true;
	}

	public int[] getBorderColor() {
		return borderColor;
	}

	public FileInfo getCaptureObj() {
		return captureObj;
	}

	public int getCenterTrim_Height() {
		return centerTrimHeight;
	}

	public int getCenterTrim_Width() {
		return centerTrimWidth;
	}

	public int getCenterTrim_X() {
		return centerTrimX;
	}

	public int getCenterTrim_Y() {
		return centerTrimY;
	}


	public String getCopy_title() {
		return copyTitle;
	}

	public int getCount() {
		return count;
	}

	public int[] getDateFontColor() {
		return dateFontColor;
	}

	public String getDateFontName() {
		return dateFontName;
	}

	public String getDateFontSize() {
		return dateFontSize;
	}

	public float getDateFontSizeCopy() {
		return dateFontSizeCopy;
	}

	public String getDateMarginBottom() {
		return dateMarginBottom;
	}

	public float getDateMarginBottomCopy() {
		return dateMarginBottomCopy;
	}

	public String getDateMarginRight() {
		return dateMarginRight;
	}

	public float getDateMarginRightCopy() {
		return dateMarginRightCopy;
	}

	public String getDateString() {
		return dateString;
	}

	public String getDateUserString() {
		return dateUserString;
	}

	public int getDiscount() {
		return discount;
	}

	public int getDpi() {
		return dpi;
	}

	public int getExifOrientation() {
		return exifOrientation;
	}

	/**
	 * Null when no ImageItem3 is linked.
	 */
	public String getFileId(){
		return printsEditorStructure!=null?printsEditorStructure.getFileNameMatchKey():null;
	}

	public String getFitting() {
		return fitting;
	}

	public int getGlossType() {
		return glossType;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public String getPreview() {
		return preview;
	}

	public int getPrice() {
		return price;
	}

	public int getPrintQuality() {
		return printQuality;
	}

	public ImageItem3 getPrintsEditorStructure() {
		return printsEditorStructure;
	}

	public int getRetouchType() {
		return retouchType;
	}

	public String getRotateFlip() {
		return rotateFlip;
	}

	public float getSizeHeight_Copy() {
		return sizeHeightCopy;
	}

	public String getSizeHeight_Real() {
		return sizeHeightReal;
	}

	public float getSizeWidth_Copy() {
		return sizeWidthCopy;
	}

	public String getSizeWidth_Real() {
		return sizeWidthReal;
	}

	public String getTrim_direction() {
		return trimDirection;
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}


	public int getX() {
		return x;
	}


	public int getY() {
		return y;
	}

	public boolean isBackup() {
		return backedUp;
	}

	public boolean isBorder() {
		return border;
	}

	public boolean isCoating() {
		return coating;
	}

	public boolean isCrop() {
		return crop;
	}

	public boolean isDateFontBold() {
		return dateFontBold;
	}

	public boolean isDateFontItalic() {
		return dateFontItalic;
	}

	public boolean isDatePrint() {
		return datePrint;
	}


	public boolean isGloss() {
		return gloss;
	}

	/**
	 * Matches "imagefull" ignoring case; the constructor default "paperfull" gives false.
	 */
	public boolean isImageFull(){
		return "imagefull".equalsIgnoreCase(fitting);
	}

	public boolean isRetouch() {
		return retouch;
	}

	public boolean isTrim() {
		return trim;
	}


	/**
	 * Puts back the fields saved by backupPrintSpect and clears the backed-up flag, so a second
	 * call without a new backup does nothing.
	 */
	public void restorePrintSpect(){


		//crop 영역 백업
		if(backedUp) {
			setX(backupX);
			setY(backupY);
			setWidth(backupWidth);
			setHeight(backupHeight);
			setCenterTrim_Width(backupCenterTrimWidth);
			setCenterTrim_Height(backupCenterTrimHeight);
			//인화 사이즈
			setSizeWidth_Real(this.backupSizeWidthRealUnused);
			setSizeHeight_Real(this.backupSizeHeightRealUnused);
			//copy screen
			setSizeWidth_Copy(this.backupSizeWidthCopyUnused);
			setSizeHeight_Copy(this.backupSizeHeightCopyUnused);
			// 가격
			setPrice(this.backupPrice);
			setDiscount(this.backupDiscount);
			setDpi(this.backupDpi);
			setId(this.backupId);
			// Assigned directly rather than through setType; the saved value came from getType,
			// which was already upper-cased when set through setType.
			this.type = this.backupType;
			setCopy_title(this.backupCopyTitle);
			/*DATE STYLE*/
			setDateFontSize(this.backupDateFontSize);
			// The backup array itself becomes the live colour, not a copy; the next
			// backupPrintSpect clones it again.
			this.dateFontColor = this.backupDateFontColor;
			setDateFontSizeCopy(this.backupDateFontSizeCopy);
			setDateMarginRight(this.backupDateMarginRight);
			setDateMarginBottom(this.backupDateMarginBottom);

			setTrim(this.backupTrim);

			setDateMarginRightCopy(this.backupDateMarginRightCopy);
			setDateMarginBottomCopy(this.backupDateMarginBottomCopy);

			setFitting(this.backupFitting);
			setBorder(this.backupBorder);

			setRetouch(this.backupRetouch);

			setDatePrint(this.backupDatePrint);
			setCount(this.backupCount);

			backedUp = false;

		}
	}

	/**
	 * Setting true without calling backupPrintSpect makes restorePrintSpect copy whatever the
	 * backup fields hold, which are zeros and nulls if nothing was saved.
	 */
	public void setBackup(boolean backedUp) {
		this.backedUp = backedUp;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setBorderColor(int[] borderColor) {
		this.borderColor = borderColor;
	}

	public void setCaptureObj(FileInfo captureObj) {
		this.captureObj = captureObj;
	}

	public void setCenterTrim_Height(int centerTrimHeight) {
		this.centerTrimHeight = centerTrimHeight;
	}

	public void setCenterTrim_Width(int centerTrimWidth) {
		this.centerTrimWidth = centerTrimWidth;
	}

	public void setCenterTrim_X(int centerTrimX) {
		this.centerTrimX = centerTrimX;
	}

	public void setCenterTrim_Y(int centerTrimY) {
		this.centerTrimY = centerTrimY;
	}

	public void setCoating(boolean coating) {
		this.coating = coating;
	}

	public void setCopy_title(String copy_title) {
		this.copyTitle = copy_title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public void setDateFontBold(boolean dateFontBold) {
		this.dateFontBold = dateFontBold;
	}

	/**
	 * Writes into the existing array and allocates one only when it is null.
	 */
	public void setDateFontColor(int r, int g,int b) {
		if (dateFontColor == null)
			dateFontColor = new int[3];
		dateFontColor[0]=r;
		dateFontColor[1]=g;
		dateFontColor[2]=b;
	}

	public void setDateFontItalic(boolean dateFontItalic) {
		this.dateFontItalic = dateFontItalic;
	}

	public void setDateFontName(String dateFontName) {
		this.dateFontName = dateFontName;
	}

	public void setDateFontSize(String dateFontSize) {
		this.dateFontSize = dateFontSize;
	}

	public void setDateFontSizeCopy(float dateFontSizeCopy) {
		this.dateFontSizeCopy = dateFontSizeCopy;
	}

	public void setDateMarginBottom(String dateMarginBottom) {
		this.dateMarginBottom = dateMarginBottom;
	}

	public void setDateMarginBottomCopy(float dateMarginBottomCopy) {
		this.dateMarginBottomCopy = dateMarginBottomCopy;
	}

	public void setDateMarginRight(String dateMarginRight) {
		this.dateMarginRight = dateMarginRight;
	}

	public void setDateMarginRightCopy(float dateMarginRightCopy) {
		this.dateMarginRightCopy = dateMarginRightCopy;
	}

	public void setDatePrint(boolean datePrint) {
		this.datePrint = datePrint;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setDateUserString(String dateUserString) {
		this.dateUserString = dateUserString;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public void setExifOrientation(int exifOrientation) {
		this.exifOrientation = exifOrientation;
	}

	public void setFitting(String fitting) {
		this.fitting = fitting;
	}

	public void setGloss(boolean gloss) {
		this.gloss = gloss;
	}

	public void setGlossType(int glossType) {
		this.glossType = glossType;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPrintQuality(int printQuality) {
		this.printQuality = printQuality;
	}

	public void setPrintsEditorStructure(ImageItem3 printsEditorStructure) {
		this.printsEditorStructure = printsEditorStructure;
	}

	public void setRetouch(boolean retouch) {
		this.retouch = retouch;
	}

	public void setRetouchType(int retouchType) {
		this.retouchType = retouchType;
	}

	public void setRotateFlip(String rotateFlip) {
		this.rotateFlip = rotateFlip;
	}

	public void setSizeHeight_Copy(float sizeHeightCopy) {
		this.sizeHeightCopy = sizeHeightCopy;
	}

	public void setSizeHeight_Real(String sizeHeightReal) {
		this.sizeHeightReal = sizeHeightReal;
	}

	public void setSizeWidth_Copy(float sizeWidthCopy) {
		this.sizeWidthCopy = sizeWidthCopy;
	}

	public void setSizeWidth_Real(String sizeWidthReal) {
		this.sizeWidthReal = sizeWidthReal;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	public void setTrim_direction(String trimDirection) {
		this.trimDirection = trimDirection;
	}

	public void setType(String type) {
		// Stores the upper-cased name, so "a4" becomes "A4"; toUpperCase uses the default locale.
		this.type = type != null ? type.toUpperCase() : null;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Maps the crop rectangle into the original image's coordinates, once. With rotateFlip empty
	 * or "none" it changes nothing and leaves transformed false, so later calls check again.
	 */
	public void transform(){

		if (transformed)
			return;

		if (TextUtils.isEmpty(rotateFlip) == false && !rotateFlip.equalsIgnoreCase("none")) {
			transformed = true;
			Log.d(LOGTAG, "start transform -> exif : " + exifOrientation + ", width : " + width + ", height : " + height);
			Rect rect = new Rect(x, y, x + width, y + height);
			// Uses the original source dimensions with the forward flag false; the mapped rect
			// then replaces x, y, width and height.
			RectUtils.transform(printsEditorStructure.getSourceOriginal_width(), printsEditorStructure.getSourceOriginal_Height(), rect, exifOrientation, false);
			this.x = rect.left;
			this.y = rect.top;
			this.width = rect.width();
			this.height = rect.height();
			Log.d(LOGTAG, "end   transform -> exif : " + exifOrientation + ", width : " + width + ", height : " + height);
		}
	}
}
