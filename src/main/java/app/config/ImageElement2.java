/*
 * Models an image placed on a page. It holds the image's source, size, rotation and placement
 * strings, plus three layers of effect state: committed values, edit copies that the range-checked
 * setters change, and original values. defaultEffectValue and initEditEffectValue copy the
 * committed values into the edit layer, and copyEffectValue passes the committed values to another
 * element. getBitmapImage and toBitmapResource both find the file through ResourceStorage and
 * decode it; getBitmapImage also applies rotate_flip. Static helpers convert alpha to opacity and
 * int arrays to and from comma strings, and getFilter writes any non-default effects in that comma
 * form.
 */
package app.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import app.book.BookEditor;
import app.belrarel.ResourceStorage;
import app.print.ImageUtils;
import app.print.NumberUtils;
import app.print.RotateUtil;
import bitmapcache.BitmapResource;
import bitmapcache.BitmapResourceSource;
import bitmapcache.BitmapFileDecoder;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

public class ImageElement2 extends SvgElement implements BitmapResourceSource{

	public final static float DEFAULT_VALUE_OPACITY=1.0f;
	
	static public DecimalFormat form = new DecimalFormat("#.##");

	private String src;
	private String src_width;
	private String src_height;
	
	private String rotate_flip;
	private String fileName;
	private String localFilePath;

	/**
	 * Holds opacity between backupOpacity and restoreOpacity; restoring without a prior backup
	 * sets opacity to 0, the float default.
	 */
	private float savedOpacity;
	private float originalOpacity;//opacity = alpha value/255. 
	private float opacity;//opacity = alpha value/255. 
	/**
	 * Working copy of opacity, filled from opacity by initEditEffectValue and changed only through
	 * setEditOpacity.
	 */
	private float editOpacity;
	
	/**
	 * Effect values: index 2 effect, 3 brightness, 4 contrast, 5 saturation.
	 */
	private int[] presetsVariable;
	/**
	 * Edit copy of presetsVariable; setEffect, setBrightness, setContrast and setSaturation write
	 * here and leave presetsVariable as it was.
	 */
	private int[] editPresetsVariable;
	/**
	 * Snapshot kept beside presetsVariable; only defaultEffectValue and setOriginalPresetsVariable
	 * change it.
	 */
	private int[] originalPresetsVariable;
	
	/**
	 * Photo filter values: index 1 auto retouch mode (0-2).
	 */
	private int[] psFilter;
	/**
	 * Edit copy of psFilter; setEditAutoRetouch writes its index 1.
	 */
	private int[] editPsFilter;
	
	/**
	 * Shared by all instances and all zeros until the first constructor call sets index 0 to 3, so
	 * every later clone starts from [3, 0].
	 */
	public final static int[] DEFAULT_VALUE_PS_FILTER=new int[2];
	/**
	 * Also shared; the constructor sets index 5 to 100, giving [0,0,0,0,0,100], and getFilter
	 * compares against this array.
	 */
	public final static int[] DEFAULT_VALUE_PRESETS_VARIABLE=new int[6];
	
	private String src_title;
	private String type;
	private String location;
	private String thumbnailName;
	private String align;
	private String preview;
	
	private Vector faces; // holds all the detected face areas
	private RectF faceBounds;
	
	/**
	 * The static defaults are written before defaultEffectValue clones them, so even the first
	 * element starts from the filled-in arrays.
	 */
	public ImageElement2 (){
		super();
		//default saturation 100, ps filter mode 3, auto retouch off
		DEFAULT_VALUE_PRESETS_VARIABLE[5]=100;
		DEFAULT_VALUE_PS_FILTER[0]=3;
		DEFAULT_VALUE_PS_FILTER[1]=0;
		defaultEffectValue();
	}
	
	/**
	 * Resets the committed and original values to their own clones of the defaults, then copies
	 * them into the edit layer; initEditEffectValue has to run last because it clones
	 * presetsVariable and psFilter.
	 */
	public void defaultEffectValue(){
		opacity=DEFAULT_VALUE_OPACITY;
		originalOpacity=DEFAULT_VALUE_OPACITY;
		presetsVariable=DEFAULT_VALUE_PRESETS_VARIABLE.clone();
		originalPresetsVariable=DEFAULT_VALUE_PRESETS_VARIABLE.clone();
		psFilter=DEFAULT_VALUE_PS_FILTER.clone();
		
		initEditEffectValue();
	}
	
	public float getOriginalOpacity() {
		return originalOpacity;
	}
	
	public void setOriginalOpacity(float originalOpacity) {
		this.originalOpacity = originalOpacity;
	}
	
	public int[] getOriginalPresetsVariable() {
		return originalPresetsVariable;
	}

	public void setOriginalPresetsVariable(int[] originalPresetsVariable) {
		this.originalPresetsVariable = originalPresetsVariable;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return src_title;
	}

	public void setTitle(String src_title) {
		this.src_title = src_title;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSrc() {
		return src;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSrc_width() {
		return src_width;
	}

	public void setSrc_width(String src_width) {
		this.src_width = src_width;
	}

	public String getSrc_height() {
		return src_height;
	}

	public void setSrc_height(String src_height) {
		this.src_height = src_height;
	}

	public String getRotate_flip() {
		return rotate_flip;
	}

	public void setRotate_flip(String rotate_flip) {
		this.rotate_flip = rotate_flip;
	}

	@Override
	public String getTagName(){
		return "image";
	}
	
	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
	
	/**
	 * Returns the local path of this element's resource file.
	 * @param se the resource storage
	 * @return the local file path, or null
	 */
	@Override
	public String getLocalPath(ResourceStorage se){
		return se.getLocalResFilePath(this);
	}
	
	/**
	 * Decodes the file that ResourceStorage maps to this element, passing reqWidth and reqHeight
	 * to BitmapFileDecoder, and applies the rotation and flip parsed from rotate_flip only when
	 * isRotating is set. It returns null when there is no local path or decoding fails, and a null
	 * rotate_flip leaves the bitmap as decoded.
	 */
	public Bitmap getBitmapImage(Context context, int reqWidth, int reqHeight, boolean isRotating){
		Bitmap b=null;
	
		
		String filePath=ResourceStorage.getInstance(context).getLocalResFilePath(this);
		if(filePath != null){
			b = BitmapFileDecoder.decodeFile(filePath, reqWidth, reqHeight);
			//-----------------
			//rotation
			//-----------------
			if(b != null && isRotating ){
				if (getRotate_flip() != null) {
					int rotate=RotateUtil.getRotate(getRotate_flip());
					boolean isFlip = RotateUtil.isFlip(getRotate_flip());
					// imgRotate is called only when there is work to do; rotate 0 without a flip
					// keeps the decoded bitmap.
					if(rotate != 0 || isFlip){
					b = ImageUtils.imgRotate(b, 
							rotate,
							isFlip	);
					}
				}
			}
		}
			
		
	return b;
		
		
}
	public RectF getmFaceBounds() {
		return faceBounds;
	}

	public void setmFaceBounds(RectF mFaceBounds) {
		// Face data is stored only while BookEditor.debugFaceArea is set; otherwise the call is
		// ignored and the old value stays.
		if (BookEditor.debugFaceArea) {
			this.faceBounds = mFaceBounds;
		}
	}
	
	/**
	 * Returns null until addFace has stored a face, because the vector is created lazily.
	 */
	public Vector<RectF> getmFaces() {
		return faces;
	}

	public void clearFaces() {
		if (faces != null) {
			faces.clear();
		}
	}
	
	public void addFace(RectF face) {
		if (BookEditor.debugFaceArea) {
			if (faces == null) {
				faces = new Vector<RectF>();
			}

			faces.add(face);
		}
	}
	
	

	/**
	 * Reads the edit layer, not presetsVariable, so it sees setEffect calls at once.
	 */
	public int getEffect() {
		return editPresetsVariable[2];
	}

	public void setEffect(int effect) {
		// Accepts 0 to 16; any other value is dropped and the old effect is kept.
		if (effect >-1 && effect < 17 ){
			editPresetsVariable[2]=effect;
		}
	}

	/**
	 * Returns the same edit value as getEditAutoRetouch, not psFilter[1].
	 */
	public int getAutoRetouch() {
		return editPsFilter[1];
	}
	
	public int getEditAutoRetouch() {
		return editPsFilter[1];
	}

	public void setEditAutoRetouch(int editAutoRetouch) {
		// Accepts only 0, 1 or 2; other values are ignored.
		if (editAutoRetouch >= 0 && editAutoRetouch <=2 ){
			editPsFilter[1]=editAutoRetouch;
		}
	}
	
	public int[] getPsFilter() {
		return psFilter;
	}
	
	/**
	 * Stores the caller's array reference as given; copyEffectValue passes in clones, so the two
	 * elements do not share arrays.
	 */
	public void setPsFilter(int[] psFilter) {
		this.psFilter = psFilter;
	}
	
	public void setPresetsVariable(int[] presetsVariable) {
		this.presetsVariable = presetsVariable;
	}
	
	public int[] getPresetsVariable() {
		return presetsVariable;
	}

	public void setContrast(int contrast) {
		// Contrast goes to edit index 4 within -50 to 100; saturation and brightness below use
		// index 5 (0 to 100) and index 3 (-100 to 100), and out-of-range values are silently
		// dropped.
		if (contrast >= -50 && contrast <= 100 ){
			editPresetsVariable[4]=contrast;
		}
	}

	public void setSaturation(int saturation) {
		if (saturation >=0 && saturation <=100 ){
			editPresetsVariable[5]=saturation;
		}
	}

	public void setBrightness(int brightness) {
		if (brightness >= -100 && brightness <= 100 ){
			editPresetsVariable[3]=brightness;
		}
	}

	public float getOpacity() {
		return opacity;
	}
	
	public void setOpacity(float opacity) {
		this.opacity=opacity;
	}

	/**
	 * Saves only the committed opacity, not the edit or original values.
	 */
	public void backupOpacity() {
		savedOpacity = opacity;
	}

	public void restoreOpacity() {
		opacity = savedOpacity;
	}

	public float getEditOpacity() {
		return editOpacity;
	}

	public void setEditOpacity(float editOpacity) {
		this.editOpacity = editOpacity;
	}

	/**
	 * Clones the committed arrays into the edit layer, so later edits never touch presetsVariable
	 * or psFilter.
	 */
	public void initEditEffectValue(){
		editOpacity=opacity;
		editPresetsVariable=presetsVariable.clone();
		editPsFilter=psFilter.clone();
	}
	
	/**
	 * Resets only the edit layer to defaults; the committed values stay unchanged.
	 */
	public void initDefaultEditEffectValue(){
		editOpacity=DEFAULT_VALUE_OPACITY;
		editPresetsVariable=DEFAULT_VALUE_PRESETS_VARIABLE.clone();
		editPsFilter=DEFAULT_VALUE_PS_FILTER.clone();
	}
	
	public void setEditPresetsVariable(int[] editPresetsVariable) {
		this.editPresetsVariable = editPresetsVariable;
	}
	
	public void setEditPsFilter(int[] editPsFilter) {
		this.editPsFilter = editPsFilter;
	}
	
	public int[] getEditPresetsVariable() {
		return editPresetsVariable;
	}
		
	public int[] getEditPsFilter() {
		return editPsFilter;
	}

	/**
	 * Gives ie2 clones of the committed presets and filter plus the opacity, or null where this
	 * element holds null. Edit and original values of ie2 are untouched, and a null ie2 is
	 * ignored.
	 */
	public void copyEffectValue(ImageElement2 ie2){
		if(ie2==null)return;
		if (presetsVariable !=null){
			ie2.setPresetsVariable(presetsVariable.clone());	
		}else{
			ie2.setPresetsVariable(null);
		}
		
		ie2.setOpacity(opacity);
		if (psFilter != null){
			ie2.setPsFilter(psFilter.clone());	
		}else{
			ie2.setPsFilter(null);
		}
		
		
	}

	/**
	 * Compares position, size, real position and size, file name and exact opacity; effects,
	 * source and rotation are not compared, and ie2 must not be null.
	 */
	public boolean equls(ImageElement2 ie2){
		return sameValue(getX(), ie2.getX()) && sameValue(getY(), ie2.getY()) && sameValue(getWidth(), ie2.getWidth())
				&& sameValue(getHeight(), ie2.getHeight()) && sameValue(fileName, ie2.fileName) && opacity == ie2.opacity
				&& sameValue(getRealX(), ie2.getRealX()) && sameValue(getRealY(), ie2.getRealY())
				&& sameValue(getRealWidth(), ie2.getRealWidth()) && sameValue(getRealHeight(), ie2.getRealHeight());
	}

	/**
	 * Null-safe equality: two nulls match, one null does not.
	 */
	private static boolean sameValue(Object a, Object b){
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public BitmapResource toBitmapResource(ResourceStorage se, int pixel){
	
		String path=getLocalPath(se);
	if(path != null){
		Bitmap b=ImageUtils.getLimitPixelScaleBitmap(path, pixel);
		
		if(b != null){
			BitmapResource br = new BitmapResource(getElementId(), b, null, null);
			Log.d("dev", "file :" + fileName + " toBitmapResource width : " + b.getWidth()
					+ " / height : " + b.getHeight() +" / reqPixel : " + pixel);
			return br;
		}
	}
		return null;
	}
	
	/**
	 * The marker match ignores case, so "RES:BACKGROUND" counts too; a null src never matches.
	 */
	public boolean isBackground() {
		return (src!=null && src.equalsIgnoreCase("res:background"));
	}
	
	public boolean isSkinTypeBackground() {
		return (src!=null && src.equalsIgnoreCase("res:skin"));
	}
	
	@Override
	public boolean isIcon(){
		return (src!=null && src.equalsIgnoreCase("res:icon"));
	}
	
	public boolean isPicture(){
		return (type!=null && type.equalsIgnoreCase("picture"));
	}
	
	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}
	
	/**
	 * Writes only committed values that differ from the defaults. Example: opacity 0.5 with
	 * presets [0,0,3,10,0,100] gives "opacity:0.5;presets-variable:0,0,3,10,0,100;", and all
	 * defaults give an empty string. psFilter and the edit layer are never written.
	 */
	public String getFilter(){
		
		String r="";
		if(opacity != 1.0f){
			r += "opacity:"+opacity+";";
		}
		
		//---------------------
		// presetVariable
		//---------------------
		
		if(!Arrays.equals(presetsVariable, DEFAULT_VALUE_PRESETS_VARIABLE)){
			r += "presets-variable:"+arrayToCommaString(presetsVariable) +";";
		}
		
		//----------------------
		// return 
		//-----------------------
		return r;
	}

	/**
	 * Turns alpha into a percent, rounds it and divides by 100, so results have two decimals:
	 * alpha 128 gives 128/2.55 = 50.2, which rounds to 50, giving opacity 0.5.
	 */
	public static float alphaToOpacity(int alpha){
		// range[0-255] --> range[0.0 - 1.0]
		return Math.round((float)(alpha/2.55)) / 100f;
	}
	
	/**
	 * Truncates instead of rounding: opacity 0.5 gives about 127.5, which is cut to 127.
	 */
	public static int opacityToAlpha(float opacity){
		
		return (int) (opacity*100*2.55);
		
	}	

	/**
	 * Package-private flag that stays false until setUserCustom changes it.
	 */
	boolean userCustom = false;

	public boolean isUserCustom() {
		return userCustom;
	}

	public void setUserCustom(boolean u) {
		userCustom = u;
	}
	
	/**
	 * Trims the string, removes all spaces, splits on commas and parses each part with
	 * NumberUtils.stringToInt; " 0, 0, 3 " gives [0, 0, 3]. Null input returns null, while an
	 * empty string still yields a one-element array because split returns one empty part.
	 */
	public static int[] commaToIntArray(String string){
		int[] values = null;
		try{
			if(string !=null){
				string = string.trim();
				string = string.replace(" ", "");
				String[] v = string.split(",");
				if( v !=null && v.length > 0){
					values = new int[v.length];
					for(int i=0;i<v.length;i++)
						values[i] = NumberUtils.stringToInt(v[i]);
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * Inverse of commaToIntArray: [0,0,3] gives "0,0,3", and null or empty input returns null
	 * rather than an empty string.
	 */
	public static String arrayToCommaString(int[] values){
		String r = null;
		if(values != null && values.length > 0){
			r="";
			for(int i=0;i<values.length;i++){
				r+=values[i];
				if(i < (values.length -1))
					r+=",";
			}
		}
		return r;
	}
}
