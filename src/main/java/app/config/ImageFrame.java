/*
 * Represents an image frame element: one content image, an optional frame image, a list of styled
 * shapes, and alignment, filter and rotate/flip strings. addImage resizes the given image so that
 * it covers the frame's box, centres it on the box, grows it by a margin, and stores it as the
 * content. getDisLeft and getDisTop then report how far the frame's origin lies from the image's
 * origin. resetElementId passes the reset on to the image, the shapes and the frame.
 */
package app.config;

import android.graphics.RectF;

import app.layout.RectUtils;
import app.print.NumberUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageFrame extends SvgElement implements Framed{

	private String id;
	private String xAlign;
	private String xFilter;
	private String xRotateFlip;
	private ImageElement2 image;
	private ImageElement frame;
	/**
	 * Raw list expected to hold StyledElement items, which resetElementId casts them to; it is
	 * returned live by getShapes.
	 */
	private ArrayList shapes=new ArrayList();  
	private boolean userCustom = false;
	
	/**
	 * Reads the frame box and the image's source size as strings; any value that is null or
	 * unparsable stays 0 (a parse failure is also printed). Float division does not throw, so a
	 * zero source size gives an infinite or NaN ratio instead of an exception.
	 */
	public void addImage(ImageElement2 image, float distance){
		if(image==null)
			return;
		String src_width=image.getSrc_width();
		String src_height=image.getSrc_height();
		
		String width=getWidth();
		String height=getHeight();
		String x=getX();
		String y=getY();
		float width_f=0;
		float height_f=0;
		float x_f=0;
		float y_f=0;
		float src_width_f=0;
		float src_height_f=0;
		
		if(width!=null) {
			try{
				width_f=Float.parseFloat(width);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		if(height!=null) {
			try{
				height_f=Float.parseFloat(height);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		
		if(x!=null) {
			try{
				x_f=Float.parseFloat(x);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		
		if(y!=null) {
			try{
				y_f=Float.parseFloat(y);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		if(src_width!=null) {
			try{
				src_width_f=Float.parseFloat(src_width);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		
		if(src_height!=null) {
			try{
				src_height_f=Float.parseFloat(src_height);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
		
		// scale so the image covers the whole frame
      	float ratio = width_f/src_width_f;
      	float heightRatio = height_f/src_height_f;
      	// Keeps the larger of the two ratios so the scaled image covers the frame in both
      	// directions. Example: a 100x50 frame at (10,20) with a 200x200 source gives ratios 0.5
      	// and 0.25, so 0.5 is used; the image becomes 100x100 at (10,-5) and overflows the frame
      	// vertically by 25 on each side.
      	if(!(ratio > heightRatio)){
      		ratio = heightRatio;
      	}
      	float scaledWidth = src_width_f * ratio;
      	float scaledHeight = src_height_f * ratio;
      	float newX = x_f+(width_f/2-scaledWidth/2);
      	float newY = y_f+(height_f/2-scaledHeight/2);
      	float widthAdd= distance*2;
      	RectF imageAdjusted = new RectF();
      	imageAdjusted.left = newX;
      	imageAdjusted.top = newY;
      	imageAdjusted.right = newX + scaledWidth;
      	imageAdjusted.bottom = newY + scaledHeight;
      	
      	// Grows the centred rectangle by twice the distance via RectUtils.inflateRect before its
      	// values are written back to the image as strings.
      	imageAdjusted = RectUtils.inflateRect(imageAdjusted, widthAdd);
      	image.setX(String.valueOf(imageAdjusted.left));
      	image.setY(String.valueOf(imageAdjusted.top));
      	image.setWidth(String.valueOf(imageAdjusted.width()));
      	image.setHeight(String.valueOf(imageAdjusted.height()));
      	// Replaces any content image stored before.
      	setImage(image);
		
	}
	@Override
	public SvgElement getChildDrawTagObj() {

		// The drawable child is the content image, so this is null until an image is set.
		return getImage();
	}
	
	/**
	 * Frame x minus image x. Example: frame x "10" and image x "4" give 6, the amount the image
	 * extends past the frame's left edge; 0 when there is no image.
	 */
	public float getDisLeft(){
		float distance = 0f;
		if(image==null)
			return distance;
		String x = getX();
		String x2 = image.getX();
		float x_f = NumberUtils.stringToFloat(x);
		float x2_f = NumberUtils.stringToFloat(x2);
		distance = x_f - x2_f;
		return distance;
	}
	/**
	 * Same as getDisLeft, measured vertically with the y values.
	 */
	public float getDisTop(){
		float distance = 0f;
		if(image==null)
			return distance;
		String y = getY();
		String y2 = image.getY();
		float y_f = NumberUtils.stringToFloat(y);
		float y2_f = NumberUtils.stringToFloat(y2);
		distance = y_f - y2_f;
		return distance;
	}
	@Override
	public ImageElement getFrame() {
		return frame;
	}
	
	@Override
	public String getTagName() {
		return "imageFrame";
	}

	public String getId() {
		return id;
	}

	public ImageElement2 getImage() {
		return image;
	}

	@Override
	public ArrayList<StyledElement> getShapes() {
		return shapes;
	}
	
	public String getX_align() {
		return xAlign;
	}
	
	public String getX_fliter() {
		return xFilter;
	}
	
	public String getX_rotate_flip() {
		return xRotateFlip;
	}

	@Override
	public boolean isUserCustom() {
		return userCustom;
	}

	@Override
	public void resetElementId(){
		// The superclass reset runs first, then each child that is present: image, every shape,
		// and frame.
		super.resetElementId();
		if(image!=null)
			image.resetElementId();
		if(shapes!=null){
			Iterator it = shapes.iterator();
			while(it.hasNext()){
				StyledElement style = (StyledElement)it.next();
				style.resetElementId();
			}
		}
		if(frame!=null){
			frame.resetElementId();
		}
	}

	public void setFrame(ImageElement imgFrame) {
		this.frame = imgFrame;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setImage(ImageElement2 img) {
		this.image = img;
	}

	
	@Override
	public void setUserCustom(boolean userCustom) {
		this.userCustom = userCustom;
	}

	public void setX_align(String x_mode) {
		this.xAlign = x_mode;
	}
	public void setX_fliter(String x_fliter) {
		this.xFilter = x_fliter;
	}
	
	public void setX_rotate_flip(String x_rotate_flip) {
		this.xRotateFlip = x_rotate_flip;
	}
	
}
