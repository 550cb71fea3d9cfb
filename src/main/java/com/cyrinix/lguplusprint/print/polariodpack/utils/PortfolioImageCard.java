/*
 * An ImageView that draws its picture through one Matrix, scaling it to cover the view on the
 * first layout after each new image. A one-finger drag pans the picture and a two-finger pinch
 * zooms it. After every touch event, matrixTurning clamps the matrix so the picture still fills
 * the view. Touch down calls resetAllStickerActive on the hosting SquarePackActivity, so the view
 * must be created with that activity as its context.
 */
package com.cyrinix.lguplusprint.print.polariodpack.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.print.squarepack.SquarePackActivity;

public class PortfolioImageCard extends ImageView implements View.OnTouchListener {

    Context mContext;

    // these matrices will be used to move and zoom image
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a drag or pinch starts; each move rebuilds the matrix from it, so deltas
     * never pile up.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Receives a copy of the matrix after each clamp in matrixTurning.
     */
    private Matrix savedMatrix2 = new Matrix();
 
    // we can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Decides how ACTION_MOVE is read: DRAG pans, ZOOM scales, NONE leaves the matrix as it is.
     */
    private int mode = NONE;
 
    // remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    private float oldDist = 1f;
    
    /**
     * Cleared by each setImage method so that the next onLayout fits the new picture once, while
     * later layouts keep the user's pan and zoom.
     */
    private boolean isInit = false;
    
    private static Drawable tempDrawable;
    
	/**
	 * Goes through the two-argument constructor, which already sets the listener and the MATRIX
	 * scale type; the calls below set the same values again.
	 */
	public PortfolioImageCard(Context context) 
	{
		this(context,null);
		
		this.mContext = context;

		 this.setOnTouchListener(this);
		 // MATRIX scale type is needed, or setImageMatrix would have no effect on drawing.
		 this.setScaleType(ScaleType.MATRIX);
	}
	
    public PortfolioImageCard(Context context,
            AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        
		this.mContext = context;

		 this.setOnTouchListener(this);
		 this.setScaleType(ScaleType.MATRIX);
    }	

    public PortfolioImageCard(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);

		this.mContext = context;

		 this.setOnTouchListener(this);
		 this.setScaleType(ScaleType.MATRIX);
    }	
    
    @Override
    public boolean performClick() 
    {
    	return super.performClick();
    }   
    
    @Override
    public boolean performLongClick() 
    {
    	return super.performLongClick();
    }    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) 
    {
    	super.onLayout(changed, left, top, right, bottom);
    	
      	// The fit is done here because getWidth and getHeight are only valid once layout has run.
      	if(!isInit)
    	{
      		init();
      		
      		isInit = true;
    	}
    	
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) 
    {
    	super.setImageBitmap(bm);

  		isInit = false;
    }    
    
    @Override
    public void setImageDrawable(Drawable drawable) 
    {
    	super.setImageDrawable(drawable);
    	
  		isInit = false;
    }    
    
    @Override
    public void setImageResource(int resId) 
    {
    	super.setImageResource(resId);
    	
  		isInit = false;
    }    

    /**
     * Puts the shared matrix on the view and then computes the cover fit into it.
     */
    public void init()
    {
    	setImageMatrix(matrix);
    	
   	 	setImagePit();    	
    }
    
    /**
     * Same cover fit as setImagePit, but for a box given by the caller instead of the view's own
     * size.
     */
    public void fixCurrentSize(int orgwidth, int orgheight)
    {
    	float values[] = new float[9];
    	matrix.getValues(values);
    	
    	int width = orgwidth;
    	int height = orgheight;
    	
    	Drawable d = getDrawable();
    	
    	if(d == null)
    		return;
    	
    	int imgwidth = d.getIntrinsicWidth();
    	int imgheight = d.getIntrinsicHeight();
    	
    	// Example: a 400x300 box and an 800x400 image. The scale is 400/800 = 0.5, giving a height
    	// of 200, which is below 300. So the scale becomes 300/400 = 0.75 and the scaled image is
    	// 600x300.
    	if(width > height)
    	{
        	// Image scale x
        	values[Matrix.MSCALE_X] = width*1.0f/imgwidth;
        	
        	// Image scale y 
        	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        	    	
        	// 상하여백 제거 
        	if((int)(values[Matrix.MSCALE_Y]*imgheight) < height)
        	{
        		values[Matrix.MSCALE_Y] = height*1.0f/imgheight;
        		
               	// Image scale x
            	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y]; 
        	}      		
    	}
    	else
    	{
        	// Image scale y
        	values[Matrix.MSCALE_Y] = height*1.0f/imgheight;
        	
        	// Image scale x 
        	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
        	    	
        	// 상하여백 제거 
        	if((int)(values[Matrix.MSCALE_X]*imgwidth) < width)
        	{
        		values[Matrix.MSCALE_X] = width*1.0f/imgwidth;
        		
               	// Image scale y
            	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X]; 
        	}    
    	}
    	
    	// Scaled size, which the centring below uses.
    	imgwidth = (int)(imgwidth*values[Matrix.MSCALE_X]);
    	imgheight = (int)(imgheight*values[Matrix.MSCALE_Y]);
    	
		// Translation starts from 0 so the fit ignores any earlier pan.
		values[Matrix.MTRANS_X] = 0;
		values[Matrix.MTRANS_Y] = 0;

    	// Only one axis is centred: Y in a wide box, X otherwise. The other stays at 0, so in the
    	// 400x300 example the 200 px of overflow hangs off the right edge.
    	if(width > height)
    	{
			// 정 가운데 위치
    		values[Matrix.MTRANS_Y] = height/2.0f - imgheight/2.0f;
    	}
    	else
    	{
			// 정 가운데 위치
    	    values[Matrix.MTRANS_X] = width/2.0f - imgwidth/2.0f;
    	}
    	
    	matrix.setValues(values);
    	
    	setImageMatrix(matrix);
    }
    
    /**
     * Scales the picture uniformly by the smallest factor that makes it cover the whole view, then
     * centres it on one axis. It does nothing if no drawable is set.
     */
    public void setImagePit() 
    {
    	float values[] = new float[9];
    	matrix.getValues(values);
    	
    	int width = getWidth();
    	int height = getHeight();
    	
    	Drawable d = getDrawable();
    	
    	if(d == null)
    		return;
    	
    	int imgwidth = d.getIntrinsicWidth();
    	int imgheight = d.getIntrinsicHeight();
    	
    	if(width > height)
    	{
        	// Image scale x
        	values[Matrix.MSCALE_X] = width*1.0f/imgwidth;
        	
        	// Image scale y 
        	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        	    	
        	// 상하여백 제거 
        	if((int)(values[Matrix.MSCALE_Y]*imgheight) < height)
        	{
        		values[Matrix.MSCALE_Y] = height*1.0f/imgheight;
        		
               	// Image scale x
            	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y]; 
        	}      		
    	}
    	else
    	{
        	// Image scale y
        	values[Matrix.MSCALE_Y] = height*1.0f/imgheight;
        	
        	// Image scale x 
        	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
        	    	
        	// 상하여백 제거 
        	if((int)(values[Matrix.MSCALE_X]*imgwidth) < width)
        	{
        		values[Matrix.MSCALE_X] = width*1.0f/imgwidth;
        		
               	// Image scale y
            	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X]; 
        	}    
    	}    	
    	
    	imgwidth = (int)(imgwidth*values[Matrix.MSCALE_X]);
    	imgheight = (int)(imgheight*values[Matrix.MSCALE_Y]);
    	
		values[Matrix.MTRANS_X] = 0;
		values[Matrix.MTRANS_Y] = 0;

    	if(width > height)
    	{
			// 정 가운데 위치
    		values[Matrix.MTRANS_Y] = height/2.0f - imgheight/2.0f;
    	}
    	else
    	{
			// 정 가운데 위치
    	    values[Matrix.MTRANS_X] = width/2.0f - imgwidth/2.0f;
    	}
    	
    	matrix.setValues(values);
    	
    	setImageMatrix(matrix);
    }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
           Log.d("View", "onTouch===============");
           ImageView view = (ImageView) v;
           // handle touch events here
    	 boolean ret = false;
      
         // Masking strips the pointer-index bits, so a second finger is reported as
         // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
         switch (event.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
        	 savedMatrix.set(matrix);
             start.set(event.getX(), event.getY());
             
             // The cast that follows throws ClassCastException on the first touch if mContext is
             // not a SquarePackActivity.
             mode = DRAG;
             
             ((SquarePackActivity)mContext).resetAllStickerActive();
                          
             ret = true;
             break;
         case MotionEvent.ACTION_POINTER_DOWN:
                 oldDist = spacing(event);
                 Log.e("ImageCard", "double touch----------------");
                 // Below 10 px the pinch is ignored, which avoids dividing by a tiny distance. The
                 // mode stays DRAG, so the moves keep panning.
                 if (oldDist > 10f) {
                         Log.e("ImageCard", "zoom start----------------");
                  savedMatrix.set(matrix);                         
                         midPoint(mid, event);
                         
                         mode = ZOOM;
                 }
                 
                 ret = true;
                 break;
         case MotionEvent.ACTION_UP:
         // Lifting any finger ends the gesture, and moves are ignored until the next ACTION_DOWN.
         case MotionEvent.ACTION_POINTER_UP:
         	mode = NONE;
            
            ret = true;
             break;
         case MotionEvent.ACTION_MOVE:
         	if ( mode == DRAG) {
                         // The move is measured from the touch-down point. A down at (100,100) and
                         // a move to (130,90) shift the snapshot by (+30,-10).
                         matrix.set(savedMatrix);
                         matrix.postTranslate(event.getX() - start.x, event.getY()
                                         - start.y); // create the transformation in the matrix
                                                                                 // of points
                 } 
                 // pinch zooming
                 else if (mode == ZOOM) {
                 	
                     float newDist = spacing(event);
                     if (newDist > 10f) {
                             matrix.set(savedMatrix);
                             // Example: fingers 200 px apart at the start and 300 px now give a
                             // scale of 1.5 around the midpoint from the pinch start.
                             float scale = newDist / oldDist;
                             matrix.postScale(scale, scale, mid.x, mid.y); // scale
                     }
                     
                 }
         	
        	ret = true;
             break;
         }
         
         // Perform the transformation
         matrixTurning(matrix);
         
         // matrixTurning has already clamped the matrix for every action, including DOWN and UP,
         // before it is applied here.
         view.setImageMatrix(matrix);
         
         // False for actions not handled above, such as ACTION_CANCEL, though the clamp still runs
         // for them.
         return ret;
 }
     
    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
            // Reads pointers 0 and 1, so it is valid only while two fingers are down. Fingers 3 px
            // apart in x and 4 px in y give 5.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
    }
	 
    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
            // Average of the two pointers, used as the fixed point of the zoom.
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
    }
     
	/**
	 * Keeps each translation between (view size - scaled size) and 0, so no empty edge shows. If
	 * zoom leaves the picture narrower or shorter than the view, it restores the cover-fit scale;
	 * only the scale is changed, and the translation keeps the values clamped above.
	 */
	private void matrixTurning(Matrix matrix) 
    {
    	float values[] = new float[9];
    	matrix.getValues(values);
    	
    	float values2[] = new float[9];
    	savedMatrix2.getValues(values2);
    	
    	int width = getWidth();
    	int height = getHeight();
    	
    	Drawable d = getDrawable();
    	
    	if(d == null)
    		return;
    	
    	int imgwidth = d.getIntrinsicWidth();
    	int imgheight = d.getIntrinsicHeight();
    	
       	int scaledWidth = (int)(imgwidth*values[Matrix.MSCALE_X]);
    	int scaledHeight = (int)(imgheight*values[Matrix.MSCALE_Y]);
    	
    	// Order matters here. With a 400 px view and a 300 px scaled width, this sets tx to at
    	// least 100, then the check below forces it to 0. With a 600 px scaled width, tx ends up
    	// in [-200, 0].
    	if(values[Matrix.MTRANS_X] < (width-scaledWidth))
    	{
    		values[Matrix.MTRANS_X] = width-scaledWidth;
    	}
    	
    	if(values[Matrix.MTRANS_Y] < (height-scaledHeight))
    	{
    		values[Matrix.MTRANS_Y] = height-scaledHeight;
    	}
    	
    	if(values[Matrix.MTRANS_X] > 0)
    	{
    		values[Matrix.MTRANS_X] = 0;
    	}
    	
    	if(values[Matrix.MTRANS_Y] > 0)
    	{
    		values[Matrix.MTRANS_Y] = 0;
    	}
    	
    	// The check uses the size before any rescale, so a zoom-out below the view size snaps back
    	// to cover the view.
    	if(scaledWidth < width || scaledHeight < height)
    	{
	    	if(width > height)
	    	{
	        	// Image scale x
	        	values[Matrix.MSCALE_X] = width*1.0f/imgwidth;
	        	
	        	// Image scale y 
	        	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
	        	    	
	        	// 상하여백 제거 
	        	if((int)(values[Matrix.MSCALE_Y]*imgheight) < height)
	        	{
	        		values[Matrix.MSCALE_Y] = height*1.0f/imgheight;
	        		
	               	// Image scale x
	            	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y]; 
	        	}      		
	    	}
	    	else
	    	{
	        	// Image scale y
	        	values[Matrix.MSCALE_Y] = height*1.0f/imgheight;
	        	
	        	// Image scale x 
	        	values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y];
	        	    	
	        	// 상하여백 제거 
	        	if((int)(values[Matrix.MSCALE_X]*imgwidth) < width)
	        	{
	        		values[Matrix.MSCALE_X] = width*1.0f/imgwidth;
	        		
	               	// Image scale y
	            	values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X]; 
	        	}    
	    	}
    	}  	

    	matrix.setValues(values);
    	
    	savedMatrix2.set(matrix);
    	
    }     
    
    /**
     * Always reports false, whatever drawable is set.
     */
    public boolean isEmpty() {
    	return false;
    }
    
}
