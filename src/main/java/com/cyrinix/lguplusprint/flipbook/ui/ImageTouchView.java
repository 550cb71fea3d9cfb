/*
 * Shows an image through an image matrix that the user can drag with one finger and pinch-zoom
 * with two. On the first layout after construction or after a new image is set, init records the
 * view size, and matrixTurning fits and centers the image. onTouch then rebuilds the matrix on
 * every move from a snapshot taken when the gesture started, and it clamps drags so the image
 * edges stay within the view. The same matrix instance is shared by touch handling, init and
 * getMatrix, while savedMatrix2 keeps the last fitted result.
 */
package com.cyrinix.lguplusprint.flipbook.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 
  * <pre>
  * 터치로 할 수 있는 뷰 컨테이너
  * ex) 이동 및 확대, 축소 ( 섬네일 조절 )
  * </pre>
 */
public class ImageTouchView extends ImageView implements View.OnTouchListener{

	/**
	 * Current image transform; it is applied with setImageMatrix after every touch event and is
	 * returned by getMatrix.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken when a drag or pinch starts; each move restarts from it, so offset and
	 * scale are measured from the gesture start instead of adding up event by event.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix produced by matrixTurning; its scale and translation are restored when the
	 * current scale exceeds 2.
	 */
	private Matrix savedMatrix2 = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;
	/**
	 * View size captured in init; drag clamping and fitting compare against it, so it stays zero
	 * until the first layout.
	 */
	int m_nViewWidth;
	int m_nViewHeight ;
	 
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger goes down; it is the denominator of the pinch scale.
	 */
	private float oldDist = 1f;
	 
	private Context mContext = null;
	
	
	/** 초기화 여부 */
	private boolean isInit = false;

	 
	public ImageTouchView(Context context) {
		this(context, null);
	 }

	public ImageTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	 }

	public ImageTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
		this.setScaleType(ImageView.ScaleType.MATRIX);		
		mContext = context;
	}
	
	/**
	 * Runs init only once per image, on the first layout after construction or after an image
	 * setter cleared isInit, so the view has a real width and height before fitting.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);		
		if(!isInit){
			init();
			isInit = true;
		}
	}
	
	/**
	 * 
	 * 변경된 이미지로 초기 셋팅하는 방법
	 * @param bm
	 * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Clearing the flag makes the next onLayout refit the new image.
		isInit = false;
	}
	
	/**
	 * 
	 * 변경된 이미지로 초기 셋팅하는 방법	
	 * @param drawable
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
	}
	
	/**
	 * 
	 * 변경된 이미지로 초기 셋팅하는 방법
	 * @param resId  로컬 이미지에서 얻는다. 가능함
	 * @see android.widget.ImageView#setImageResource(int)
	 */
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
	}
	
	protected void init(){
		Log.d("View", "init>>>>>");
		m_nViewWidth = getWidth();
		m_nViewHeight = getHeight();
		// Fits the image to the view size just read; if no drawable is set, the matrix is left as
		// it was.
		matrixTurning(matrix);
		setImageMatrix(matrix);
	}
	
	 
	

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		ImageView view = (ImageView) v;

		// Handle touch events here...
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(motionEvent.getX(), motionEvent.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(motionEvent);
			// Zoom starts only if the fingers are more than 10 pixels apart, which keeps the later
			// division by oldDist away from tiny values; otherwise the mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, motionEvent);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, so a new ACTION_DOWN is needed to drag again.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG && getDrawable() != null) 
			{	// movement
				// one finger
				setVisibility(View.GONE);

				// Resetting to the gesture-start matrix means the bounds below describe the image
				// as it was at ACTION_DOWN, and x, y are the total offset from start.
				matrix.set(savedMatrix);
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);
				float t_nDevideLeft = matrixValues[Matrix.MTRANS_X];	// left
				float t_nDevideTop = matrixValues[Matrix.MTRANS_Y];		// top
				float t_nDevideWidth = matrixValues[Matrix.MSCALE_X] * getDrawable().getIntrinsicWidth();	 // scaled width
				float t_nDevideHeight = matrixValues[Matrix.MSCALE_Y] * getDrawable().getIntrinsicHeight(); // scaled height
				
				float x = motionEvent.getX() - start.x;
				float y = motionEvent.getY() - start.y;
				
				// Each loop steps the offset by 1 pixel until its edge test fails. An image taller
				// than the view may not have its top below 0 or its bottom above the view height,
				// and a shorter one must stay fully inside. Example: height 1200, view 600, top
				// -100, y 250 gives y 100, so the top lands at 0.
				if( y > 0 ){
					if( t_nDevideHeight >= m_nViewHeight ){
						while ((t_nDevideTop + y) > 0){
							y-=1;
						}
					}else{
						while ( (t_nDevideTop + y + t_nDevideHeight) > m_nViewHeight ){
							y-=1;
						}
					}
				}else{
					if( t_nDevideHeight >= m_nViewHeight ){
						while ((t_nDevideTop + y + t_nDevideHeight) < m_nViewHeight){
							y+=1;
						}						
					}else{
						while ((t_nDevideTop + y) < 0){
							y+=1;
						}
					}					
				}
				
				// Same clamping horizontally, using the left edge and the scaled width.
				if( x > 0 ){
					if( t_nDevideWidth >= m_nViewWidth ){
						while ( (t_nDevideLeft + x) > 0){
							x-=1;
						}
					}else{
						while ( (t_nDevideLeft + x + t_nDevideWidth) > m_nViewWidth ){
							x-=1;
						}
					}
				}else{
					if( t_nDevideWidth >= m_nViewWidth ){
						while ( (t_nDevideLeft + x + t_nDevideWidth) < m_nViewWidth ){
							x+=1;
						}						
					}else{
						while ( (t_nDevideLeft + x) < 0){
							x+=1;
						}						
					}										
				}
				
				matrix.postTranslate(x, y);	
				setVisibility(View.VISIBLE);
			} else if (mode == ZOOM) 
			{ // pinch zooming
				setVisibility(View.GONE);
				
				
				float newDist = spacing(motionEvent);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the gesture-start matrix; for example, oldDist 100 and
					// newDist 150 give 1.5 about the midpoint, and no bounds are enforced here.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y); // setting the scaling of the matrix
				}
				
				setVisibility(View.VISIBLE);

			}
			break;
		}

		// Applied for every action, including down and up; returning true keeps the rest of the
		// gesture coming to this listener.
		view.setImageMatrix(matrix);

		return true; // indicate event was handled
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	  /**
	   * Fits the drawable into the view, centers any axis smaller than the view and stores the
	   * result in savedMatrix2. Example: image 1000x800, view 500x600, scale 1. The width exceeds
	   * the view and the image is landscape, so scale = 600/800 = 0.75. That makes the width 750,
	   * more than 500, so scale becomes 500/1000 = 0.5. The height is then 400, centered with a
	   * top offset of 100.
	   */
	  private void matrixTurning(Matrix matrix) { 
		  //원본메트릭스
		  float m[] = new float[9];
		  matrix.getValues(m);

		  float savedm[] = new float[9];
		  savedMatrix2.getValues(savedm);

		  Drawable j = this.getDrawable();

		  if (j == null) return;

		  int nOriWidth = j.getIntrinsicWidth();
		  int nOriHeight = j.getIntrinsicHeight();
		  int nImageWidth = (int) (nOriWidth * m[Matrix.MSCALE_X]);
		  int nImageHeight = (int) (nOriHeight * m[Matrix.MSCALE_Y]);


		  // A scale above 2 falls back to the previously fitted values.
		  if ( m[Matrix.MSCALE_X] > 2 || m[Matrix.MSCALE_Y] > 2 )
		  {
		   m[Matrix.MSCALE_X] = savedm[Matrix.MSCALE_X];
		   m[Matrix.MSCALE_Y] = savedm[Matrix.MSCALE_Y];
		   m[Matrix.MTRANS_X] = savedm[Matrix.MTRANS_X];
		   m[Matrix.MTRANS_Y] = savedm[Matrix.MTRANS_Y];
		  }
		  // An image that already fits at natural size is never shown below scale 1.
		  if ( nOriWidth <= m_nViewWidth && nOriHeight <= m_nViewHeight )
		  {    	   
		   if ( m[Matrix.MSCALE_X] < 1.0f  ) m[Matrix.MSCALE_X] = 1.0f;
		   if ( m[Matrix.MSCALE_Y] < 1.0f  ) m[Matrix.MSCALE_Y] = 1.0f;
		  }
		  else
		  {
		   // scaled image larger than the view (as at scale 1), or width < view width and height < view height
		   if ( nImageWidth > m_nViewWidth || nImageHeight > m_nViewHeight || nImageWidth < m_nViewWidth && nImageHeight < m_nViewHeight )
		   {
		    // bUploadWidth false - portrait image, fit to view width
		    // bUploadWidth true - fit to view height
		    boolean bUploadWidth = nOriWidth < nOriHeight ? false : true;

		    if (!bUploadWidth) m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = m_nViewWidth / (float)nOriWidth;
		    if ( bUploadWidth) m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = m_nViewHeight / (float)nOriHeight;

		    int nX = (int) (nOriWidth * m[Matrix.MSCALE_X]);
		    int nY = (int) (nOriHeight * m[Matrix.MSCALE_Y]);
		    //view 마지막 처리
		    if ( nX > m_nViewWidth ) m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = m_nViewWidth / (float)nOriWidth;
		    if ( nY > m_nViewHeight ) m[Matrix.MSCALE_X] = m[Matrix.MSCALE_Y] = m_nViewHeight / (float)nOriHeight;
		   }

		  }

		  // central
		  int nIXW = (int) (nOriWidth * m[Matrix.MSCALE_X]);
		  // Sizes are truncated to int; an axis at or beyond the view size keeps its existing
		  // translation.
		  int nIXH = (int) (nOriHeight * m[Matrix.MSCALE_Y]);

		  //center
		  if (nIXW < m_nViewWidth)
		   m[Matrix.MTRANS_X] = .5f * (m_nViewWidth - nIXW);
		  if (nIXH < m_nViewHeight)
		   m[Matrix.MTRANS_Y] = .5f * (m_nViewHeight - nIXH);

		  matrix.setValues(m);
		  savedMatrix2.set(matrix);
		 }
	  
 
	  /**
	   * Detaching the listener stops all drag and zoom handling, and the matrix keeps its last
	   * value.
	   */
	  public void setTouch(boolean bSet)
	  {
		  if ( bSet )
		  {
			  this.setOnTouchListener(this);
		  }
		  else
		  {
			  this.setOnTouchListener(null);
		  }
	  }

	  /**
	  * <pre>
	  * 현재 활성화된 매트릭스 값을 리턴한다
	  * @return 조작된 Matrix 값 (비활성시 기본값)
	  * </pre>
	  */
	 @Override
	 public Matrix getMatrix(){
		 // Returns the live instance, not a copy, in place of View's own transform matrix.
		 return matrix;
	 }

	/* (non-Javadoc)
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
