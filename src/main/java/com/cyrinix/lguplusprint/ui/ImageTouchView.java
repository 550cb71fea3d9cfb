/*
 * An ImageView that lets the user pan the picture with one finger and pinch-zoom it with two by
 * rewriting its own image matrix. After the first layout that follows a new image, init records
 * the view size and matrixTurning scales and centres the image, keeping the result in
 * savedMatrix2. onTouch copies matrix into savedMatrix when a gesture starts, and later moves
 * rebuild matrix from that copy plus the offset or scale so far. Drags are clamped against the
 * stored view size, and setTouch attaches or detaches the listener.
 */
package com.cyrinix.lguplusprint.ui;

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

public class ImageTouchView extends ImageView implements View.OnTouchListener {
    /**
     * Live transform applied to the image; getMatrix hands out this same instance.
     */
    private Matrix matrix = new Matrix();
    /**
     * Copy taken at gesture start, so each move applies the total displacement since then instead
     * of adding up per-event deltas.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Result of the last matrixTurning call; when scale exceeds 2 its scale and translation are
     * copied back. It starts as identity, so the first such reset returns scale 1 and translation
     * 0.
     */
    private Matrix savedMatrix2 = new Matrix();
    
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    
    /**
     * Select which axis matrixTurning fits the image to.
     */
    private final static int WIDTH = 0;
    private final static int HEIGHT = 1;
    
    private int mode = NONE;
    
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the second finger lands; used as the divisor for zoom only once it
     * exceeded 10, so it is never near zero there.
     */
    private float oldDist = 1f;
    private Context mContext = null;
    /**
     * Cleared by every image setter so that the next onLayout fits the new image again.
     */
    private boolean isInit = false;
    /**
     * View size cached by init and used for clamping and fitting; it is not refreshed if the view
     * resizes without a new image.
     */
    int m_nViewWidth;
    int m_nViewHeight;
    
    public ImageTouchView(Context context) {
        this(context, null);
    }
    
    public ImageTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * MATRIX scale type is needed for setImageMatrix to have any visible effect.
     */
    public ImageTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        mContext = context;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fitting waits for layout because getWidth and getHeight return zero before the view is
        // laid out.
        if (!isInit) {
            init();
            isInit = true;
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        isInit = false;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        isInit = false;
    }
    
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        isInit = false;
    }
    
    protected void init() {
        Log.d("View", "init>>>>>");
        
        m_nViewWidth = this.getWidth();
        m_nViewHeight = this.getHeight();
        
        matrixTurning(matrix);
        setImageMatrix(matrix);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView)v;
        // Masking drops the pointer index bits so second-finger down and up events match their
        // cases.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers 10 px or closer leave mode as it was, typically DRAG, which keeps the
                // later zoom ratio away from a tiny divisor.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            // Lifting either finger ends the gesture; dragging resumes only after a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:        	
                // A drawable is required because its intrinsic size is needed to find the image
                // edges.
                if (mode == DRAG && this.getDrawable() != null) {
                	
                    this.setVisibility(View.GONE);
                	
                    // Restoring the snapshot makes fMoveX and fMoveY the total movement since
                    // ACTION_DOWN.
                    matrix.set(savedMatrix);                    
                    
                    float values[] = new float[9];
                    
                    matrix.getValues(values);      
                    
                    float nXpos = values[Matrix.MTRANS_X];
                    float nYpos = values[Matrix.MTRANS_Y];

                    // On-screen size is scale times intrinsic size; rotation and skew are not
                    // considered.
                    float fWidth = values[Matrix.MSCALE_X] * this.getDrawable().getIntrinsicWidth();
                    float fHeight = values[Matrix.MSCALE_Y] * this.getDrawable().getIntrinsicHeight();
                    
                    float fMoveX = event.getX() - start.x;
                    float fMoveY = event.getY() - start.y;
                    
                    // An image taller than the view may not pull its top below 0 or its bottom
                    // above the view bottom; a shorter one must stay inside. The loops step one
                    // pixel until within bounds, e.g. nYpos -50, height 1000, view 800, fMoveY 80
                    // becomes 50, leaving the top at 0.
                    if(fMoveY > 0) {
                    	if(fHeight>=m_nViewHeight) {
                    		while(nYpos+fMoveY>0) {
                    			--fMoveY;
                    		}
                    	} else {
                    		while(nYpos+fMoveY+fHeight>m_nViewHeight) {
                    			--fMoveY;
                    		}
                    	}
                    } else {
                    	if(fHeight>=m_nViewHeight) {
                    		while(nYpos+fMoveY+fHeight<m_nViewHeight) {
                    			++fMoveY;
                    		}
                    	} else {
                    		while(nYpos+fMoveY<0) {
                    			++fMoveY;
                    		}
                    	}
                    }
                    
                    // The same clamping rule applied horizontally.
                    if(fMoveX > 0) {
                    	if(fWidth>=m_nViewWidth) {
                    		while(nXpos+fMoveX>0) {
                    			--fMoveX;
                    		}
                    	} else {
                    		while(nXpos+fMoveX+fWidth>m_nViewWidth) {
                    			--fMoveX;
                    		}
                    	}
                    } else {
                    	if(fWidth>=m_nViewWidth) {
                    		while(nXpos+fMoveX+fWidth<m_nViewWidth) {
                    			++fMoveX;
                    		}
                    	} else {
                    		while(nXpos+fMoveX<0) {
                    			++fMoveX;
                    		}
                    	}
                    }
                    
                    
                    
                    matrix.postTranslate(fMoveX, fMoveY);
                    this.setVisibility(View.VISIBLE);
                } else if (mode == ZOOM) {
                	
                	this.setVisibility(View.GONE);
                	
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Zoom relative to the gesture start, e.g. fingers 100 px apart at first
                        // and 150 px now give 1.5, scaled about the midpoint taken at pointer
                        // down.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    
                    this.setVisibility(View.VISIBLE);
                }
                break;
        }
        
        // Applied after every event, including down and up, which leave matrix unchanged.
        view.setImageMatrix(matrix);
        
        // Consuming every event is what keeps the later move and up events arriving here.
        return true;
    }
    
    // 두 손가락 사이의 거리를 구함
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1 only; any third finger is ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    
    // 두 손가락 사이의 중심점을 구함
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
 
    //최초 이미지가 등장할 때 이미지의 가로와 세로 길이를 보정하여 출력하기 위함
    //전체 화면에서 센터에 위치하게 됨
    private void matrixTurning(Matrix matrix) {         // 최초 matrix

    	// Editable copy of the current values, written back into matrix at the end.
    	float imgMats[] = new float[9];                 // 원본 이미지의 매트릭스
        matrix.getValues(imgMats);
    	
    	float txtMats[] = new float[9];                 // 최초 매트릭스
    	savedMatrix2.getValues(txtMats);
    	
    	Drawable d = this.getDrawable();                // 현재 drawable
        
        if (d == null) {
            return;
        }
    	
    	int intrinsicWidth = d.getIntrinsicWidth();     // 매트릭스가 적용되기 직전의 drawable의 크기
        int intrinsicHeight = d.getIntrinsicHeight();
        
        int newWidth = (int)(intrinsicWidth*imgMats[Matrix.MSCALE_X]);  // 매트릭스가 적용되기 직전의 가로 길이 + matrix(임의로 적용)
        int newHeight = (int)(intrinsicHeight*imgMats[Matrix.MSCALE_Y]);// 매트릭스가 적용되기 직전의 세로 길이 + matrix(임의로 적용)
        
        // 이미지 최소, 최대치 결정
        if(imgMats[Matrix.MSCALE_X] > 2 || imgMats[Matrix.MSCALE_Y] > 2) {                // 변경된 이미지 매트릭스 사이즈가 2보다 크면 사이즈를 원상 복귀시킨다.
            
        	imgMats[Matrix.MSCALE_X] = txtMats[Matrix.MSCALE_X];        // 언제나 2.0f보다 작으므로
            imgMats[Matrix.MSCALE_Y] = txtMats[Matrix.MSCALE_Y];        // 언제나 2.0f보다 작으므로
        	imgMats[Matrix.MTRANS_X] = txtMats[Matrix.MTRANS_X];        // translate 값을 최초의 값으로 대입
        	imgMats[Matrix.MTRANS_Y] = txtMats[Matrix.MTRANS_Y];        // translate 값을 최초의 값으로 대입
        	
            
        	
        }
    	
        // An image that fits at native size is never shown smaller than native: scale is raised to
        // at least 1.
        if (intrinsicWidth <= m_nViewWidth && intrinsicHeight <= m_nViewHeight) {		// 원본 이미지가 스크린보다 작을 때 이미지를 원상복귀 함
        	
        	
            if(imgMats[Matrix.MSCALE_X] < 1.0f) {                   // 이미지 사이즈가 1보다 작을 경우
            	imgMats[Matrix.MSCALE_X] = 1.0f;                    // 이미지 사이즈가 1보다 작을 경우
            }
            if(imgMats[Matrix.MSCALE_Y] < 1.0f) {                   // 이미지 사이즈가 1보다 작을 경우
            	imgMats[Matrix.MSCALE_Y] = 1.0f;
            }
            
        } else if(newWidth < m_nViewWidth) {         // 원본 이미지는 스크린보다 크지만 적용된 가로 길이가 스크린보다 작을 때
            
        	// A larger image shown narrower and shorter than the view is fitted to its shorter
        	// side, then shrunk if the other side overflows. E.g. 2000x1000 in a 1000x800 view:
        	// HEIGHT gives 0.8, width 1600 overflows, so scale becomes 0.5, giving 1000x500.
        	if(newHeight < m_nViewHeight) {          // 이미지 가로 세로 길이가 스크린보다 작은 경우
                
            	int WorH = (intrinsicWidth < intrinsicHeight)? WIDTH :  HEIGHT;        // 이미지 가로가 세로보다 크면 세로기준 아니면 가로길이
                
              // Equal width and height select HEIGHT.
              if(WorH == WIDTH) imgMats[Matrix.MSCALE_X] =  imgMats[Matrix.MSCALE_Y] = m_nViewWidth/(float)intrinsicWidth;
              if(WorH == HEIGHT) imgMats[Matrix.MSCALE_X] =  imgMats[Matrix.MSCALE_Y] = m_nViewHeight/(float)intrinsicHeight;
                
                int nowWidth  = (int)(intrinsicWidth*imgMats[Matrix.MSCALE_X]);           // 보정된 가로 길이
                
                if(nowWidth > m_nViewWidth) {
                	imgMats[Matrix.MSCALE_X] = m_nViewWidth/(float)intrinsicWidth;
                	imgMats[Matrix.MSCALE_Y] = m_nViewWidth/(float)intrinsicWidth;
                }
                
                int nowHeight  = (int)(intrinsicHeight*imgMats[Matrix.MSCALE_Y]);         // 보정된 세로 길이
                
                if(nowHeight > m_nViewHeight) {
                	imgMats[Matrix.MSCALE_X] = m_nViewHeight/(float)intrinsicHeight;
                	imgMats[Matrix.MSCALE_Y] = m_nViewHeight/(float)intrinsicHeight;
                }
            }
             
        }
        
        // 이미지가 중앙에 위치함
    	int nowWidth  = (int)(intrinsicWidth * imgMats[Matrix.MSCALE_X]);           // 현재 가로 길이
        
        // Only an axis smaller than the view is centred; a larger axis keeps its translation. In
        // the 1000x500 example, Y becomes 150.
        if(nowWidth < m_nViewWidth) {
            imgMats[Matrix.MTRANS_X] = (m_nViewWidth-nowWidth)*0.5f;                // 현재 가로 길이가 스크린 가로 길이보다 작으면 중앙에 위치
        }
        
        int nowHeight = (int)(intrinsicHeight * imgMats[Matrix.MSCALE_Y]);          // 현재 세로 길이
        
        if(nowHeight < m_nViewHeight) {
            imgMats[Matrix.MTRANS_Y] = (m_nViewHeight-nowHeight)*0.5f;              // 현재 세로 길이가 스크린 세로 길이보다 작으면 중앙에 위치
        }
        
        matrix.setValues(imgMats);                                                  // 원본이미지의 매트릭스
        // Remembered as the fallback for the scale-above-2 reset.
        savedMatrix2.set(matrix);    
		
    }
    
    /**
     * Passing false detaches the listener, disabling pan and zoom until called with true.
     */
    public void setTouch(boolean isTouch) {
    	if(isTouch) setOnTouchListener(this);
    	else setOnTouchListener(null);
    }
    
    /**
     * Overrides View.getMatrix to return the image matrix rather than the view transform; callers
     * changing it change the live transform.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
