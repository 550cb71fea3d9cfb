/*
 * Static geometry helpers on Android Rect and RectF: scaling a source rect to fit inside or cover
 * a target while keeping its aspect ratio, centring, inflating, joining, and remapping a rect for
 * an EXIF orientation. Most methods build and return a new rect, while union, transform, replaceWH
 * and offset change the rect they are given. Some fits divide through div_safe_zero, which returns
 * 0 for a zero size; the others divide directly.
 */
package app.layout;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {
	
	/**
	 * Uses the smaller of the width and height ratios for an inner fit and the larger for an outer
	 * fit, then centres the scaled image in clipRect. Example: image 100x50 and clip (0,0,200,200)
	 * give ratios 2 and 4; inner picks 2, so the result is (0,50,200,150), while outer picks 4,
	 * giving (-100,0,300,200). The result is then grown by twice padding_offset on every side.
	 */
	public static RectF centerFit(RectF imageRect, RectF clipRect, float padding_offset, boolean outerFit){
		if(imageRect == null || clipRect == null){
			return null;
		}
		RectF result   = new RectF();
		
		float source_img_width  = imageRect.width();
		float source_img_height = imageRect.height();
				
		RectF dest_rect = clipRect;
		float dest_img_width  = dest_rect.width();
		float dest_img_height = dest_rect.height();
		float dest_start_x    = dest_rect.left;
		float dest_start_y    = dest_rect.top;
		
		float conv_rate  = dest_img_width/source_img_width;
		float conv_rateY = dest_img_height/source_img_height;
		
		if(outerFit){
			if(!(conv_rate > conv_rateY)){
				conv_rate = conv_rateY;
			}			
		}else{
			if(conv_rateY < conv_rate){
				conv_rate = conv_rateY;
			}
		}
		
		float image_mw  = source_img_width * conv_rate;
		float image_mh  = source_img_height * conv_rate;
		
        float offsetX = (dest_img_width  - image_mw)/2;
        float offsetY = (dest_img_height - image_mh)/2;
        
        offsetX += dest_start_x;
        offsetY += dest_start_y;
                        
        float end_x =  offsetX + image_mw;
        float end_y =  offsetY + image_mh;
                
		result.left   = offsetX;
		result.top    = offsetY;
		result.right  = end_x;
		result.bottom = end_y;
		
		float ham_padding_offset = padding_offset * 2.0f;		
		result = inflateRect(result, ham_padding_offset);
		return result;
	}
	
	/**
	 * Keeps the source size and only centres it, so a source larger than the clip extends past it
	 * on both sides; neither argument may be null.
	 */
	public static RectF centerAlign(RectF srcRect, RectF clipRect){
		float source_img_width  = srcRect.width();
		float source_img_height = srcRect.height();
		float dest_img_width  = clipRect.width();
		float dest_img_height = clipRect.height();
		
		float offsetX = clipRect.left + (dest_img_width/2 - source_img_width/2);
		float offsetY = clipRect.top  + (dest_img_height/2 - source_img_height/2);
		
		RectF result = new RectF();
		result.left   = offsetX;
		result.top    = offsetY;
		result.right  = offsetX + source_img_width;
		result.bottom = offsetY + source_img_height;
		return result;
	}
	
	/**
	 * Adds val to every side, so a negative val shrinks the rect.
	 */
	public static RectF inflateRect(RectF rect, float val){
		if(rect == null){
			return null;
		}
		RectF result   = new RectF();
		result.left = rect.left  - val;
		result.top  = rect.top   - val;
		result.right = rect.right + val;
		result.bottom = rect.bottom + val;
		return result;
	}
	
	/**
	 * Integer wrapper around fitOuterRect; each edge is rounded with Math.round.
	 */
	public static Rect scale_fit_outer(Rect src, Rect target){
		RectF srcf = new RectF(src.left, src.top, src.right, src.bottom);
		RectF targetf = new RectF(target.left, target.top, target.right, target.bottom);
		RectF outer_fit = fitOuterRect(srcf, targetf);
		return new Rect(Math.round(outer_fit.left),  Math.round(outer_fit.top), 
				        Math.round(outer_fit.right), Math.round(outer_fit.bottom));
	}
	
	/**
	 * Grows src to the width-to-height ratio of dst, keeping src's centre and never shrinking it
	 * below src's size. Example: src (0,0,100,100) has ratio 1 and dst (0,0,200,100) has ratio 2,
	 * so new_h stays 100, new_w becomes 200 and the result is (-50,0,150,100).
	 */
	private static RectF  fitOuterRect(RectF src, RectF dst){
		float src_ratio_height_width = RectUtils.div_safe_zero(src.width(), src.height());
		float dst_ratio_height_width = RectUtils.div_safe_zero(dst.width(), dst.height());
		float new_w = 0;
		float new_h = 0;
		if(src_ratio_height_width < dst_ratio_height_width){
			new_h = src.height();
			float ratio = RectUtils.div_safe_zero(new_h, dst.height());
			new_w = dst.width()*ratio;
		}else{
			new_w = src.width();
			float ratio = RectUtils.div_safe_zero(new_w, dst.width());
			new_h = dst.height()*ratio;
		}
		RectF outer_fit_rect = new RectF();
		outer_fit_rect.left = src.left - RectUtils.div_safe_zero(new_w - src.width(), 2);
		outer_fit_rect.top  = src.top  - RectUtils.div_safe_zero(new_h - src.height(), 2);
	    outer_fit_rect.right = outer_fit_rect.left + new_w;
		outer_fit_rect.bottom = outer_fit_rect.top + new_h;
		return outer_fit_rect;
	}
	
	/**
	 * Each edge is computed from the same edge of both inputs before being written, so dest may be
	 * one of the two inputs.
	 */
	public static void  union(RectF dest, RectF left, RectF right){
		dest.right = Math.max(left.right, right.right);
		dest.bottom = Math.max(left.bottom, right.bottom);
		dest.left = Math.min(left.left, right.left);
		dest.top = Math.min(left.top,  right.top);
	}
	
	// orientation uses the EXIF orientation values 2..8, other values leave the rect unchanged
	public static void transform(int dst_w, int dst_h, Rect dst_rect, int orientation, boolean mirror){
		// dst_w and dst_h are the outer area the rect lies in. Cases 2 to 4 mirror horizontally,
		// vertically or both, for example dst_w 100 and x 10..30 under case 2 become 70..90. Case
		// 5 swaps the x and y coordinates. Cases 6 to 8 swap the rect's width and height, and for
		// 6 and 8 the mirror flag chooses between the two mappings. Example for case 6 without
		// mirror: dst 100x200 and rect (10,20,30,60) become (140,10,180,30). A null rect is
		// ignored.
		if(dst_rect != null){
			int start_x = dst_rect.left;
			int start_y = dst_rect.top;
			int end_x = dst_rect.right;
			int end_y = dst_rect.bottom;
			int width = dst_rect.width();
			int height = dst_rect.height();
			switch(orientation){
				case 2: {
					start_x = dst_w - end_x;
					end_x   = start_x + width;
				}break;
				case 3: {
					start_x = dst_w - end_x;
					start_y = dst_h - end_y;
					end_x   = start_x + width;
					end_y   = start_y + height;
				}break;
				case 4: {
					start_y = dst_h - end_y;
					end_y   = start_y + height;
				}break;
				case 5: {
					int old_start_x = start_x;
					int old_end_x   = end_x;
					start_x = start_y;
					start_y = old_start_x;
					end_x   = end_y;
					end_y   = old_end_x;
				}break;
				case 6: {
					int old_start_x = start_x;
					if(mirror){
						start_x = start_y;
						start_y = dst_w - end_x;
					}else{
						start_x = dst_h - end_y;
						start_y = old_start_x;
					}
					end_x   = start_x + height;
					end_y   = start_y + width;
				}break;
				case 7: {
					start_x = dst_h - end_y;
					start_y = dst_w - end_x;
					end_x   = start_x + height;
					end_y   = start_y + width;
				}break;
				case 8: {
					int old_start_x = start_x;
					if(mirror){
						start_x = dst_h - end_y;
						start_y = old_start_x;
					}else{
						start_x = start_y;
						start_y = dst_w - end_x;
					}
					end_x   = start_x + height;
					end_y   = start_y + width;
				}break;
			}
			dst_rect.set(start_x, start_y, end_x, end_y);
		}
	}
	
	
	
	/**
	 * Returns 0 whenever either operand is 0, so a zero size yields a zero ratio instead of NaN or
	 * infinity.
	 */
	public static float div_safe_zero(float src, float dest){
		if(src == 0 || dest == 0){
			return 0;
		}else{
			return src/dest;
		}
	}
	
	/**
	 * Scales by the smaller ratio but anchors the result at clipRect's top-left rather than
	 * centring it. Example: clip (10,10,210,110) and source 400x400 give ratios 0.5 and 0.25, so
	 * 0.25 is used and the result is (10,10,110,110).
	 */
	public static Rect innerFit(Rect clipRect, Rect srcRect){
		float source_img_width  = srcRect.width();
		float source_img_height = srcRect.height();
		float dest_img_width  = clipRect.width();
		float dest_img_height = clipRect.height();
		float conv_rateX = dest_img_width/source_img_width;
		float conv_rateY = dest_img_height/source_img_height;
		float conv_rate  = conv_rateX;
		if(!(conv_rateX < conv_rateY)){
			conv_rate = conv_rateY;
		}
		
		float image_mw  = source_img_width * conv_rate;
		float image_mh  = source_img_height * conv_rate;
		image_mw  = clipRect.left + image_mw;		
		image_mh  = clipRect.top  + image_mh;
				                 
		int startX = Math.round(clipRect.left);
		int startY = Math.round(clipRect.top);
		int endX   = Math.round(image_mw);
		int endY   = Math.round(image_mh);
			
		return new Rect(startX, startY, endX, endY);		
	}
	
	/**
	 * The same factor innerFit uses, returned without building a rect.
	 */
	public static float innerFitratio(Rect clipRect, Rect srcRect){
		float source_img_width  = srcRect.width();
		float source_img_height = srcRect.height();
		float dest_img_width  = clipRect.width();
		float dest_img_height = clipRect.height();
		float conv_rateX = dest_img_width/source_img_width;
		float conv_rateY = dest_img_height/source_img_height;
		float conv_rate  = conv_rateX;
		if(!(conv_rateX < conv_rateY)){
			conv_rate = conv_rateY;
		}
			
		return conv_rate;
	}
	
	/**
	 * The larger of the two ratios, the factor outerFit uses, so the scaled source covers the
	 * clip.
	 */
	public static float outterFitratio(Rect clipRect, Rect srcRect){
		float source_img_width  = srcRect.width();
		float source_img_height = srcRect.height();
		float dest_img_width  = clipRect.width();
		float dest_img_height = clipRect.height();
		float conv_rateX = dest_img_width/source_img_width;
		float conv_rateY = dest_img_height/source_img_height;
		float conv_rate  = conv_rateY;
		if(conv_rateX > conv_rate){
			conv_rate = conv_rateX;
		}
					
		return conv_rate;
	}
	
	/**
	 * Anchored at clipRect's top-left, so the covering rect may extend past the clip's right or
	 * bottom edge instead of overhanging evenly.
	 */
	public static Rect outerFit(Rect clipRect, Rect srcRect){
		float source_img_width  = srcRect.width();
		float source_img_height = srcRect.height();
		float dest_img_width  = clipRect.width();
		float dest_img_height = clipRect.height();
		float conv_rateX = dest_img_width/source_img_width;
		float conv_rateY = dest_img_height/source_img_height;
		float conv_rate  = conv_rateY;
		if(conv_rateX > conv_rate){
			conv_rate = conv_rateX;
		}
				
		float image_mw  = source_img_width * conv_rate;
		float image_mh  = source_img_height * conv_rate;
		image_mw  = clipRect.left + image_mw;		
		image_mh  = clipRect.top  + image_mh;
			                 
		int startX = Math.round(clipRect.left);
		int startY = Math.round(clipRect.top);
		int endX   = Math.round(image_mw);
		int endY   = Math.round(image_mh);
		
		return new Rect(startX, startY, endX, endY);		
	}
	
	/**
	 * Float version of the integer outerFit, with the same anchoring and no rounding.
	 */
	public static RectF outerFit(RectF clipRect, RectF srcRect){
		float source_img_width  = srcRect.width();
		float source_img_height = srcRect.height();
		float dest_img_width  = clipRect.width();
		float dest_img_height = clipRect.height();
		float conv_rateX = dest_img_width/source_img_width;
		float conv_rateY = dest_img_height/source_img_height;
		float conv_rate  = conv_rateY;
		if(conv_rateX > conv_rate){
			conv_rate = conv_rateX;
		}
				
		float image_mw  = source_img_width * conv_rate;
		float image_mh  = source_img_height * conv_rate;
		image_mw  = clipRect.left + image_mw;		
		image_mh  = clipRect.top  + image_mh;
								
		return new RectF(clipRect.left, clipRect.top, image_mw, image_mh);		
	}
	
	
	/**
	 * Swaps width and height in place while keeping left and top, and returns the same object.
	 */
	public static RectF replaceWH(RectF src){
		if(src == null){
			return null;
		}
		float start_x = src.left;
		float start_y = src.top;
		float end_x = start_x + src.height();
		float end_y =  start_y + src.width();
		src.right = end_x;
		src.bottom = end_y;
		
		return src;		
	}
		
	/**
	 * A null input gives null; each edge is rounded separately, so the resulting width can differ
	 * by one from the rounded float width.
	 */
	public static Rect rectF2Rect(RectF src){
		Rect result = null;
		if(src !=null)
		{
			result = new Rect();
			result.left = Math.round(src.left);
			result.top = Math.round(src.top);
			result.right = Math.round(src.right);
			result.bottom = Math.round(src.bottom);
		}
		
		return result;
				
	}
	
	/**
	 * With best_fit and a source strictly smaller in both dimensions, the source is only centred,
	 * so (50x50) in (0,0,200,100) gives (75,25,125,75). Otherwise it is scaled by the smaller
	 * ratio and centred, so 400x100 in 200x100 uses 0.5 and gives (0,25,200,75).
	 */
	public static RectF scale_fit(RectF src, RectF target, boolean best_fit){
		RectF return_rect = new RectF();
		if(best_fit == true && (src.width()  < target.width()) &&
				(src.height() < target.height())){
			return_rect.left =  target.left + div_safe_zero(target.width() -src.width(),2);
			return_rect.top  =  target.top + div_safe_zero(target.height() -src.height(),2);
			return_rect.right = return_rect.left + src.width();
		    return_rect.bottom = return_rect.top + src.height(); 
		}else{
			float target_x_scale = RectUtils.div_safe_zero(target.width(),src.width());
			float target_y_scale = RectUtils.div_safe_zero(target.height(),src.height());
			float scale_ratio = target_x_scale;
			if(!(target_x_scale < target_y_scale)){
				scale_ratio = target_y_scale;
			}
			return_rect.left =  target.left + div_safe_zero(target.width() - scale_ratio * src.width(),2);
			return_rect.top  =  target.top + div_safe_zero(target.height() - scale_ratio * src.height(),2);
			return_rect.right = return_rect.left +  scale_ratio * src.width();
		    return_rect.bottom = return_rect.top + scale_ratio * src.height(); 
		}
		
		
		return return_rect;
	}


	/**
	 * A null source gives an all-zero rect rather than null.
	 */
	public static RectF copyRectF(RectF src)
	{
		RectF taregt = new RectF();
		if(src != null){
			taregt.set(src.left, src.top, src.right, src.bottom);
		}
		
		return taregt;
	}
	
	/**
	 * Moves src in place to the new top-left corner, keeping its width and height.
	 */
	public static void offset(RectF src, float new_start_x, float new_start_y)
	{
		float rect_width = src.width();
		float rect_height = src.height();
		src.left = new_start_x;
		src.top = new_start_y;
		src.right = new_start_x + rect_width;
		src.bottom = new_start_y + rect_height;		
	}
	
	
	/**
	 * Grows the rect around its centre by scaleRate of its size in total, for example 0.2 on a
	 * 100-wide rect moves each side out by 10, giving width 120; the input rect is not modified.
	 */
	public static RectF scaleRect(RectF rect,float scaleRate){
		float left =  rect.left - rect.width()*scaleRate/2;
		float top  =  rect.top  - rect.height()*scaleRate/2;
		float right =  rect.width()*(1+scaleRate) + left;
		float bottom = rect.height()*(1+scaleRate) + top;
		rect = new RectF();
		rect.set(left, top, right, bottom);
		return rect;
	}
	
	
    
}
