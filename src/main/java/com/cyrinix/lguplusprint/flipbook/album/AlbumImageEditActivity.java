/*
 * Lets the user rotate, mirror or filter one photo and returns the edited copy to the caller as a
 * JPEG path. onCreate reads the file path, rotation and edit type from the Intent and shows a copy
 * of at most 1024 px in a GPUImageView; mHandler waits until the frame has been laid out, then
 * sizes the view and decodes the full image. Each rotate or mirror first animates an ImageView
 * overlay, then TaskRotateAndInvert transforms the bitmaps off the UI thread, and mHandlerRemove
 * drops the overlay and reapplies the filter. mSelAngle and mSelInvert gate the steps, so only one
 * transform runs at a time and saving waits until it finishes. TaskCapture renders the filtered
 * view to a file and returns its path, type and scale rate.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import com.cyrinix.lguplusprint.filtercamera.utils.GPUImageFilterTools;

public class AlbumImageEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Edit modes read from the "type" extra: 1 rotate/mirror, 2 filter, 3 mirror, which is used
     * only as the task type; any other value, such as the default 0, sets no title and no menu.
     */
    public static final int TYPE_ROTATE = 1;
    public static final int TYPE_FILTER = TYPE_ROTATE + 1;
    public static final int TYPE_INVERT = TYPE_FILTER + 1;

    GPUImageView mGpuImageView;
    Bitmap mBitmap;
    RelativeLayout mLayoutWork;
    RelativeLayout mLayoutFrame;
    ImageView mSelImageView;
    LinearLayout mSubMenuRotate;
    ListView mListFilterView;

    private GestureDetector mGestureDetector;
    /**
     * Filter category code 41, 42 or 43, matching the people, art and fun radio buttons; mHandler
     * reads it to pick the initially checked tab.
     */
    private int FilterCateMode = 41;
    private int preFilterCateMode = 41;   
    int mFilterMode = 0;
    
    int mType = TYPE_ROTATE;
    private String m_strFilePath = "";
    private int rotation = 0;
    
    
    private Bitmap mFullBitmap;
    float screenWidth, screenHeight;
    private int preFilter;
    
    private RadioGroup rg_filter;
    private RadioButton rb_filter_art;
    private RadioButton rb_filter_light;
    private RadioButton rb_filter_people;
    
    private int scrollPeople;
    private int scrollArt;
    private int scrollLight;
    
    /**
     * Any tap on a category button shows the filter list and restarts the 5-second timer by
     * removing the pending message before queuing a new one, so only one delayed message is ever
     * pending.
     */
    View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListFilterView.setVisibility(View.VISIBLE);
            mTabHideHandler.removeMessages(0);
            mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    
    private EditFilterAdapter filterAdapter;
    private GPUImageVignetteFilter vignetteFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageExposureFilter exposureFilter;

    private VerticalSeekBar sb_exposure;
    
    /**
     * Maps a list row to a filter code that depends on the checked tab: people gives 200+position,
     * art 400+position and fun 300+position; for example, row 3 under art gives 403. The filter is
     * reapplied only when the code differs from the adapter's current selection.
     */
    AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch(rg_filter.getCheckedRadioButtonId()) {
            case R.id.rbtn_cate_people:
                mFilterMode = 200 + position;
                if (filterAdapter.getFilterSelPosition() != mFilterMode) {
                    filterAdapter.setFilterSelPosition(mFilterMode);
                    filterAdapter.notifyDataSetChanged();
                    setFilter(mFilterMode);
                }
                break;
            case R.id.rbtn_cate_art:
                // Row 0 is skipped in the art and fun tabs, so their codes start at 401 and 301,
                // while the people tab accepts row 0 and gives 200.
                if (position == 0) break;
                mFilterMode = 400 + position;
                if (filterAdapter.getFilterSelPosition() != mFilterMode) {
                    filterAdapter.setFilterSelPosition(mFilterMode);
                    filterAdapter.notifyDataSetChanged();
                    setFilter(mFilterMode);
                }
                break;
            case R.id.rbtn_cate_fun:
                if (position == 0) break;
                mFilterMode = 300 + position;
                if (filterAdapter.getFilterSelPosition() != mFilterMode) {
                    filterAdapter.setFilterSelPosition(mFilterMode);
                    filterAdapter.notifyDataSetChanged();
                    setFilter(mFilterMode);
                }
                break;
            }
            
            mTabHideHandler.removeMessages(0);
            mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
        
    /**
     * Idle markers: an angle of -1 and an invert of 0 mean that no transform is running, because
     * real values are only ±90 and ±1. rotate, invert and onButtonSave act only in this idle
     * state.
     */
    float mSelAngle = -1;
    float mSelInvert = 0;
  
    /**
     * Last step of a rotate or mirror: runs 100 ms after the new GPUImageView is added, removes
     * the animated overlay and resets the idle markers so that the next transform or save is
     * accepted.
     */
    Handler mHandlerRemove = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLayoutFrame.removeView(mSelImageView);
            // msg.obj holds the bitmap that was replaced, which the overlay was still showing; on
            // failure it is null, so the instanceof test skips the recycle.
            if (msg.obj instanceof Bitmap)
                ((Bitmap) msg.obj).recycle();
            mSelAngle = -1;
            mSelInvert = 0;
            
            // The rebuilt GPUImageView starts without a filter, so the current filter mode is
            // applied again here.
            setFilter(mFilterMode);
        }
    };
    
    /**
     * Polls every 100 ms until mLayoutFrame has a nonzero width, then takes its size as the screen
     * bounds that fixLayoutSize and rotate depend on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutFrame.getWidth() > 0) {
                screenWidth = mLayoutFrame.getWidth();
                screenHeight = mLayoutFrame.getHeight();
                
                fixLayoutSize();
                mGpuImageView.setImage(mBitmap);
                
                if (mType == TYPE_FILTER) {
                    rg_filter = (RadioGroup)findViewById(R.id.rg_filter);
                    rb_filter_people = (RadioButton)findViewById(R.id.rbtn_cate_people);
                    rb_filter_art = (RadioButton)findViewById(R.id.rbtn_cate_art);
                    rb_filter_light = (RadioButton)findViewById(R.id.rbtn_cate_fun);
                    
                    int checkedId = R.id.rbtn_cate_people;
                    preFilter = 200;  // default
                    switch (FilterCateMode) {
                    case 42:
                    	checkedId = R.id.rbtn_cate_art;
                    	break;
                    case 43:
                    	checkedId = R.id.rbtn_cate_fun;
                    	break;
                    }
                    
                	// check is called before the change listener is attached, so the initial
                	// selection does not trigger onCheckedChanged and the adapter from onCreate is
                	// kept.
                	rg_filter.check(checkedId);
                    
                    rb_filter_people.setText(getString(R.string.filter_common));
                    rb_filter_art.setText(getString(R.string.filter_art));
                    rb_filter_light.setText(getString(R.string.filter_light));

                    rb_filter_people.setOnClickListener(tabClick);
                    rb_filter_art.setOnClickListener(tabClick);
                    rb_filter_light.setOnClickListener(tabClick);

                    rg_filter.setOnCheckedChangeListener(AlbumImageEditActivity.this);
                }
                
                // The full-resolution copy is decoded without EXIF rotation and then turned by the
                // same angle as the preview, so both bitmaps start in the same orientation.
                mFullBitmap = Utils.getSafeDecodeBitmapWithNoRotate(m_strFilePath, 0);
                if (rotation != 0) {
                    mFullBitmap = RotateBitmap(mFullBitmap, rotation);
                }
            } 
            else {
                // The frame has not been laid out yet, so the handler checks again after 100 ms.
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
            
    /**
     * Receives the 5-second hide message that each interaction re-queues; handleMessage takes no
     * action on it.
     */
    Handler mTabHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
       
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        
    	setContentView(R.layout.activity_album_image_edit);
    	SMLog.e("DEBUG", "AlbumImageEditActivity");
    	
        mGpuImageView = (GPUImageView) findViewById(R.id.imgMain);
        m_strFilePath = getIntent().getStringExtra("data");
        // If no "rotation" extra is given, the file's EXIF orientation is used as the starting
        // angle.
        rotation = getIntent().getIntExtra("rotation", com.cyrinix.lguplusprint.flipbook.common.Utils.GetExifOrientation(m_strFilePath));
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header size, so m_nBitmapWidth and m_nBitmapHeight give the original
        // pixel size without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(m_strFilePath, options);
        m_nBitmapWidth = options.outWidth;
        m_nBitmapHeight = options.outHeight;
        
        // For a quarter-turn the stored width and height are swapped so that they match the
        // displayed orientation; TaskCapture divides by them when it computes the rate.
        if (rotation == 90 || rotation == 270) {
            int nTmp = m_nBitmapWidth;
            m_nBitmapWidth = m_nBitmapHeight;
            m_nBitmapHeight = nTmp;
        }
        
        // mFilterMode starts at 200, the first people-category code, which matches the default
        // people tab.
        mType =  getIntent().getIntExtra("type", 0);
        mFilterMode = 200;    // default filter: people category

        TextView txtTitle = ((TextView)findViewById(R.id.txtTopTitle));
        if (mType == TYPE_ROTATE) {
            txtTitle.setText(getResources().getString(R.string.title_rotate));
        } else if (mType == TYPE_FILTER) {
            txtTitle.setText(getResources().getString(R.string.title_filter));
        }

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSave(v);
            }
        });
                
        // decode bitmap with maximum size 1024px
        mBitmap = com.cyrinix.lguplusprint.flipbook.common.Utils.getSafeDecodeBitmap(m_strFilePath, rotation, 1024);
        // The image is set here and again in mHandler after the layout size has been fixed.
        mGpuImageView.setImage(mBitmap);
        
        mListFilterView = (ListView)findViewById(R.id.subMenuFilter);
        mSubMenuRotate = (LinearLayout)findViewById(R.id.subMenuRotate);
        
        mLayoutWork = (RelativeLayout)findViewById(R.id.layoutWork);
        mLayoutFrame = (RelativeLayout)findViewById(R.id.linearLayoutMain);
        
        vignetteFilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
                new float[] { 0.3f, 0.3f, 0.3f }, 0.3f, 0.75f);
        // Until setFilter first runs, the adjuster wraps this vignette filter, so slider moves
        // before then change the vignette; setFilter then moves the adjuster to the exposure
        // filter.
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vignetteFilter);
        
        sb_exposure = (VerticalSeekBar)findViewById(R.id.sb_exposure);
        sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
             public void onStopTrackingTouch(SeekBar seekBar) { 
             }
             public void onStartTrackingTouch(SeekBar seekBar) { 
             }
             public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 // Only changes made by the user are passed on, so the calls to
                 // setProgressAndThumb(10) do not change the filter.
                 if( (mFilterAdjuster != null) && fromUser) {
                     if (mGpuImageView == null) return;
                     mFilterAdjuster.adjust(progress);
                     mGpuImageView.requestRender();
                } 
            }
        });
        // 10 is the starting slider position; setFilter resets the slider to it each time the
        // exposure is set back to neutral.
        sb_exposure.setProgressAndThumb(10);
        
        filterAdapter = new EditFilterAdapter(this);
        mListFilterView.setAdapter(filterAdapter);
        filterAdapter.setFilterSelPosition(mFilterMode);
        mListFilterView.setOnItemClickListener(item_filter);
        
        if (mType == TYPE_ROTATE) {
            onButtonRotate(null);
            ((TextView)findViewById(R.id.txtPrice)).setText(R.string.popup_rotate);
            findViewById(R.id.rg_filter).setVisibility(View.GONE);
            sb_exposure.setVisibility(View.GONE);
        } else if (mType == TYPE_FILTER) {
            onButtonFilter(null);
            ((TextView)findViewById(R.id.txtPrice)).setText(R.string.popup_filter);
            findViewById(R.id.txtPrice).setVisibility(View.GONE);
            sb_exposure.setVisibility(View.VISIBLE);
        }
        
        gFilter = new GPUImageFilterGroup();
        
        // Returning true from onTouch consumes every touch on the frame, including the down event,
        // so the detector receives the whole gesture it needs to detect a fling.
        mGestureDetector = new GestureDetector(this, new MyGestureDetector());
        mLayoutFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if(mGestureDetector != null){
                    mGestureDetector.onTouchEvent(e);
                }
    
                return true;
            }
        });
        
        // Starts the layout poll in mHandler and the first 5-second hide timer.
        mHandler.sendEmptyMessageDelayed(0, 100);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                // only vertical flings are handled
                if (!(e1.getX() - e2.getX() > 120) && !(e2.getX() - e1.getX() > 120)) {
                    // Only near-vertical flings count: the horizontal travel must stay within 120
                    // px. An upward swipe of more than 120 px at a vertical speed above 100 shows
                    // the menu for the current mode; any exception from the events is swallowed.
                    if (e1.getY() - e2.getY() > 120) { // show tab menu
                        if (Math.abs(velocityY) > 100) { 
                            if (mType == TYPE_ROTATE) {
                                mSubMenuRotate.setVisibility(View.VISIBLE);
                            } else if (mType == TYPE_FILTER) {
                                mListFilterView.setVisibility(View.VISIBLE);
                            }
                            
                            mTabHideHandler.removeMessages(0);
                            mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
                        } 
                    }
                    else if (e2.getY() - e1.getY() > 120) { // hide tab menu
                        // A fast downward swipe only cancels the pending hide message.
                        if (Math.abs(velocityY) > 100) {
                            mTabHideHandler.removeMessages(0);
                        }
                    }
                }
            } 
            catch (Exception e) {
            }
            
            return false;
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	mTabHideHandler.removeMessages(0);
    }
    
    public void hideTabMenu() {
    }
    
    public void onButtonRotate(View v) {
        // Toggles the rotate menu: if it is visible only hideTabMenu is called, otherwise
        // hideTabMenu runs first and then the menu is shown. onCreate calls this once in rotate
        // mode.
        if (mSubMenuRotate.getVisibility() == View.VISIBLE) {
            hideTabMenu();
        }
        else {
            hideTabMenu();
            mSubMenuRotate.setVisibility(View.VISIBLE);
        }
    }
    
    public void onButtonFilter(View v) {
        if (mListFilterView.getVisibility() == View.VISIBLE) {
            hideTabMenu();
        }
        else {
            hideTabMenu();
            mListFilterView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns a new bitmap turned by the given angle with filtering on; the source is not recycled
     * here. Any Exception or OutOfMemoryError gives null, which the caller must handle.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle)
    {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            
        } catch (Exception e) {
            Log.e("error", "rotate error");
            return null;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors by scaling one axis by -1: -1 flips left to right, and any other value flips top to
     * bottom. Only Exception is caught here, so an OutOfMemoryError reaches the calling task.
     */
    public Bitmap InvertBitmap(Bitmap source, float value)
    {
        try {
            Matrix matrix = new Matrix();
            if (value == -1) {          // Flip Horizontal
                matrix.setScale(-1, 1);
            }
            else {                      // Flip Vertical
                matrix.setScale(1, -1);
            }
            
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            
        } catch (Exception e) {
            Log.e("error", "rotate error");
            return null;
        }
    }

    private void rotate(float f)
    {
        // A new request is ignored while another transform is running, so taps during the
        // 1.5-second animation and the background work have no effect.
        if (mSelAngle == -1 && mSelInvert == 0) {
            mSelAngle = f;
            
            // A plain ImageView of the same size and position as the GPUImageView is placed in the
            // outer frame, so the animation can run on it while the GPU view is removed.
            mSelImageView = new ImageView(this);
            int nLeft = mGpuImageView.getLeft() + mLayoutWork.getLeft();
            int nTop = mGpuImageView.getTop() + mLayoutWork.getTop();
            int nWidth = mGpuImageView.getWidth();
            int nHeight = mGpuImageView.getHeight();
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( nWidth, nHeight);
            params.leftMargin = nLeft;
            params.topMargin = nTop;
            mSelImageView.setImageBitmap(mBitmap);
            mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mLayoutFrame.addView(mSelImageView, params);
            
            // The scale makes the rotated image fill the screen. For example, with a 1080x810 view
            // on a 1080x1440 frame, the screen ratio is 0.75 and the image ratio 810/1080 is also
            // 0.75, not greater, so the scale is 1440/1080 ≈ 1.33. The rotated 810x1080 then grows
            // to 1080x1440.
            float scale = 1;
            float screenRatio = screenWidth / screenHeight;
            float imageRatio = (float)nHeight / (float)nWidth;
            
            if (imageRatio > screenRatio) {
                scale = screenWidth / (float)nHeight;
            }
            else {
                scale = screenHeight / (float)nWidth;
            }
            
            ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, mSelAngle, 
                0, 0, scale, scale);

            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    // The GPU view is removed while the overlay animates, and TaskRotateAndInvert
                    // later adds a new one in its place.
                    mLayoutWork.removeView(mGpuImageView);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The bitmap from the end of the animation is passed to the task; the task
                    // replaces mBitmap and hands this old bitmap on for recycling.
                    Bitmap _bmp = mBitmap;
                    Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
                    (new TaskRotateAndInvert(_bmp, TYPE_ROTATE)).execute();
                }
            });
            
            animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
            animation.setDuration(1500);
            mSelImageView.startAnimation(animation);
       }
    }
      
    private void invert(float f)
    {
        // Same gate as rotate; a mirror stores ±1 in mSelInvert, which also blocks rotate and save
        // until mHandlerRemove resets it.
        if (mSelAngle == -1 && mSelInvert == 0) {
            mSelInvert = f;
             
            mSelImageView = new ImageView(this);
            int nLeft = mGpuImageView.getLeft() + mLayoutWork.getLeft();
            int nTop = mGpuImageView.getTop() + mLayoutWork.getTop();
            int nWidth = mGpuImageView.getWidth();
            int nHeight = mGpuImageView.getHeight();
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( nWidth, nHeight);
            params.leftMargin = nLeft;
            params.topMargin = nTop;
            mSelImageView.setImageBitmap(mBitmap);
            mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mLayoutFrame.addView(mSelImageView, params);
            
            float scaleX = 1;
            float scaleY = 1;
            // A negative scale on one axis animates the overlay into its mirror image: -1 on X for
            // horizontal, -1 on Y for vertical. The new bitmap gets the same flip from
            // InvertBitmap.
            if (mSelInvert == -1) {      // Horizontal
                scaleX = -1;
                scaleY = 1;
            }
            else {                      // Vertical
                scaleX = 1;
                scaleY = -1;
            }
            
            ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 
                0, 0, scaleX, scaleY);
            
            animation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    mLayoutWork.removeView(mGpuImageView);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    Bitmap _bmp = mBitmap;
                    Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
                    (new TaskRotateAndInvert(_bmp, TYPE_INVERT)).execute();
                }
            });
            
            animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
            animation.setDuration(1500);
            mSelImageView.startAnimation(animation);
       }
    }
      
    /**
     * Applies the chosen rotate or mirror to both the preview bitmap and the full-size bitmap on a
     * worker thread, then rebuilds the GPU view on the UI thread and hands the old bitmap to
     * mHandlerRemove.
     */
    private class TaskRotateAndInvert extends AsyncTask<Void,Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        Bitmap  bitmap = null;
        int type;
        
        public TaskRotateAndInvert(Bitmap bitmap, int type) {
            super();
            this.bitmap = bitmap;
            this.type = type;
        }
           
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
            
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null input leaves mBitmap untouched; with m_bIsFailed still false,
                // onPostExecute then passes the null bitmap to mHandlerRemove.
                if (bitmap == null) return null;
                
                if (type == TYPE_ROTATE) {
                    // RotateBitmap returns null instead of throwing, so a failed rotation makes
                    // the following log call throw. The catch then sets m_bIsFailed, and the width
                    // and height swap below is skipped.
                    mBitmap = RotateBitmap(bitmap, mSelAngle);
                    mFullBitmap = RotateBitmap(mFullBitmap, mSelAngle);  // Full size
                    
                    Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
                    
                    // A ±90 turn exchanges the original width and height, which keeps the rate
                    // computed in TaskCapture in the right orientation; a mirror leaves them
                    // unchanged.
                    int nTmp = m_nBitmapWidth;
                    m_nBitmapWidth = m_nBitmapHeight;
                    m_nBitmapHeight = nTmp;
                    
                    // This bitmap is the one that mBitmap pointed to when the animation ended and
                    // the overlay still shows; mHandlerRemove recycles it once the overlay is gone.
                }
                else if (type == TYPE_INVERT) {
                    mBitmap = InvertBitmap(bitmap, mSelInvert);
                    mFullBitmap = InvertBitmap(mFullBitmap, mSelInvert);  // Full size

                    Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
                 }
            }
            catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;
            
            if (m_bIsFailed) {
                // Keep the unedited bitmap and rebuild the view around it.
                mBitmap = bitmap;
                // Clearing the field means mHandlerRemove receives null and does not recycle the
                // bitmap that has just been restored as mBitmap.
                bitmap = null;
            }
            
            if (type == TYPE_ROTATE) {
                // A fresh GPUImageView is created because the previous one was removed from
                // mLayoutWork when the animation started. Both branches then resize it to the new
                // aspect through fixLayoutSize.
                mGpuImageView = new GPUImageView(AlbumImageEditActivity.this);
                mGpuImageView.setImage(mBitmap);
                mLayoutWork.addView(mGpuImageView);
                
                fixLayoutSize();
                // The old bitmap travels in msg.obj and is recycled only after the overlay that
                // displays it has been removed 100 ms later.
                mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, bitmap), 100);
            } 
            else if (type == TYPE_INVERT) {
                mGpuImageView = new GPUImageView(AlbumImageEditActivity.this);
                mGpuImageView.setImage(mBitmap);
                mLayoutWork.addView(mGpuImageView);
                
                fixLayoutSize();
                mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, bitmap), 100);
            } 
        }
    }
  
    /**
     * Original image size in the displayed orientation, set in onCreate and swapped on each
     * rotation; TaskCapture uses it to compute the rate.
     */
    private int m_nBitmapWidth;
    private int m_nBitmapHeight;
    
    /**
     * Each rotate or mirror button starts its transform and then restarts the 5-second hide timer;
     * left is -90°, right is +90°.
     */
    public void onButtonRotateLeft(View v) {
        rotate(-90);
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    public void onButtonRotateRight(View v) {
        rotate(90);
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    /**
     * Horizontal mirror passes -1 and vertical mirror passes 1, the values that InvertBitmap and
     * the overlay animation test.
     */
    public void onButtonInvertHor(View v) {
        invert(-1);
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    public void onButtonInvertVer(View v) {
        invert(1);
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }
    
    public void onButtonBack(View v) {
        finish();
    }
    
    /**
     * Saving is ignored while a rotate or mirror is still running, so the capture never catches a
     * half-finished view.
     */
    public void onButtonSave(View v) {
        if (mSelAngle == -1 && mSelInvert == 0) {
            (new TaskCapture(mType)).execute();
        }
    }
    
    /**
     * Renders the current GPUImageView, filter included, to a JPEG under a progress dialog, then
     * returns the file path with the type and the size rate as the activity result.
     */
    private class TaskCapture extends AsyncTask<Void,Void, Void> {
        ProgressDialog m_dlgWait;
        String filename;
        boolean m_bIsFailed = false;
        int m_nType;
        float rate;
        
        public TaskCapture(int type) {
            super();
            m_nType = type;
        }
           
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(AlbumImageEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT); 
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }
            
        @Override
        protected Void doInBackground(Void... params) {
            try {
                filename = UtilsMe.getAlbumFilterRotateImagePath(m_nType);
                // The capture comes from the on-screen view, so its size follows the displayed
                // view rather than the original file.
                Bitmap bitmap = mGpuImageView.capture();
                // The rate is the smaller ratio of captured size to original size, each divided by
                // one more than the original size. For example, a 1080x810 capture of a 4032x3024
                // photo gives min(1080/4033, 810/3025) ≈ 0.268.
                rate = Math.min((float)bitmap.getWidth() / (float)(m_nBitmapWidth + 1) , (float)bitmap.getHeight() / (float)(m_nBitmapHeight + 1));
                
                // The name from getAlbumFilterRotateImagePath is replaced by what saveBitmap2File
                // returns; a null return is reported as a failure in onPostExecute.
                filename = com.cyrinix.lguplusprint.flipbook.common.Utils.saveBitmap2File(bitmap, filename, Bitmap.CompressFormat.JPEG);
                if (bitmap != null) bitmap.recycle();
            }
            catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;
            
            // The Korean toast reports the failure, and the activity stays open so that the user
            // can try again.
            if (m_bIsFailed || filename == null) {
                Toast.makeText(AlbumImageEditActivity.this, "적용중 실패되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Intent intent = new Intent();
            intent.putExtra("type", mType);
            intent.putExtra("data", filename);
            intent.putExtra("rate", rate);
            // The caller receives the "type", "data" (the saved path) and "rate" extras with
            // RESULT_OK, and the activity then closes.
            setResult(RESULT_OK, intent);
            
            finish();
        }
    }
    
    /**
     * Fits mLayoutWork and the GPU view to the bitmap's aspect ratio inside the frame. It needs
     * screenWidth and screenHeight, which are set only once mHandler has seen the laid-out frame.
     */
    public void fixLayoutSize()
    {
        // Fix layout_work size
        float w, h;
        float bitmapRatio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
        float screenRatio = screenWidth / screenHeight;
        // A wider image fills the width, otherwise the height. For example, a 1024x768 bitmap
        // (ratio 1.33) on a 1080x1440 frame (ratio 0.75) gets w = 1080 and h = 810.
        if (bitmapRatio > screenRatio) {
            w = screenWidth;
            h = w / bitmapRatio;
        }
        else {
            h = screenHeight;
            w = h * bitmapRatio;
        }
         
        RelativeLayout.LayoutParams wrkprms = (android.widget.RelativeLayout.LayoutParams) mLayoutWork.getLayoutParams();
        wrkprms.width = (int)w;
        wrkprms.height = (int)h;
        
        mLayoutWork.setLayoutParams(wrkprms);
        
        // Fix mGpuImageView size
        RelativeLayout.LayoutParams gpuprms = (android.widget.RelativeLayout.LayoutParams) mGpuImageView.getLayoutParams();
        gpuprms.width = (int)w;
        gpuprms.height = (int)h;

        mGpuImageView.setLayoutParams(gpuprms);
    }
    
    /**
     * decodes image and scales it to reduce memory consumption
     */      
    private Bitmap decodeFile(File f){
        // Decodes a downscaled copy in two passes, first reading only the size and then decoding
        // with a power-of-two sample size. It returns null if the file is missing or reading
        // fails.
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Keeps halving while both halves stay at least 800 px. For a 4000x3000 image the
            // first pass gives 2000x1500 and a scale of 2; at 1000x750 the height would fall below
            // 800, so the image is decoded at about 2000x1500.
            while (true) {
                if (width_tmp / 2 >= 800 && height_tmp / 2 >= 800) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
                else {
                    break;
                }
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e1) {
        	e1.printStackTrace();
        }
        return null;
    }
    
    public void setFilter(int filterMode) {
        getFilterFromNumber(filterMode);
        
        // The exposure filter is created once. Later calls only reset the slider to 10 and the
        // exposure to neutral. Creating it also moves mFilterAdjuster off the vignette filter, so
        // the slider then drives exposure.
        if (exposureFilter != null) {
            sb_exposure.setProgressAndThumb(10);
            exposureFilter.setExposure(0.0f);
        }
        else {
            exposureFilter = new GPUImageExposureFilter(0.0f);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);
        }
        
        gFilter.addFilter(exposureFilter);
        // The group is set on whichever GPUImageView is current, which after a rotate or mirror is
        // the newly built one.
        mGpuImageView.setFilter(gFilter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// The previous category is saved, and the checked button is then mapped to 41, 42 or 43;
    	// an unknown id leaves the category unchanged.
    	preFilterCateMode = FilterCateMode;
    	switch (checkedId) {
    	case R.id.rbtn_cate_people:
    	    FilterCateMode = 41;
    	    break;
    	case R.id.rbtn_cate_art:
    	    FilterCateMode = 42;
    	    break;
    	case R.id.rbtn_cate_fun:
    	    FilterCateMode = 43;
    	    break;
    	}
    	   	
    	// A new adapter is built for the new category but keeps the current filter code, so the
    	// row that is already applied stays marked.
    	filterAdapter = new EditFilterAdapter(this);
    	filterAdapter.setCATE_MODE(FilterCateMode);
    	filterAdapter.setFilterSelPosition(mFilterMode);
        mListFilterView.setAdapter(filterAdapter);  
        
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
        mListFilterView.setVisibility(View.VISIBLE);
    }  
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled: request code 1234 reloads the filter adapter's data and
        // redraws the list.
        if (resultCode != RESULT_OK) {
        }
        else {
            switch (requestCode) {
                case 1234 :
                    filterAdapter.updateRefresh();
                    filterAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
