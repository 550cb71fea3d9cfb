/*
 * Lets the user rotate, flip or filter one image, then writes the result as a JPEG and returns its
 * path. The caller's intent gives source and destination paths, a file index echoed back in the
 * result, and a type: 1 opens the rotate and flip tools, 2 opens the filter list with category
 * tabs and an exposure slider. Sizing waits for mHandler, which polls until the frame is measured.
 * Rotate and flip animate an overlay copy, then swap in a new bitmap and GPUImageView; mSelAngle
 * and mSelInvert block new transforms and saving until mHandlerRemove resets them. mTabHideHandler
 * fades the rotate menu 5 seconds after the last restart of its timer.
 */
package com.cyrinix.lguplusprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.filtercamera.EditFilterAdapter;
import com.cyrinix.lguplusprint.collage.utils.VerticalSeekBar;
import com.cyrinix.lguplusprint.filtercamera.utils.GPUImageFilterTools;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class FilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Source image URI string and destination file path from the intent; the saved JPEG is written
	 * to dstpath, and the same path is returned to the caller.
	 */
	private String srcpath;
	private String dstpath;
	/**
	 * File index from the intent, -1 if absent, passed back unchanged in the result.
	 */
	private int m_nFileIdx;
	/**
	 * Current working bitmap. Rotate and flip replace it with a new transformed copy and recycle
	 * the previous one 100 ms later.
	 */
	Bitmap mBitmap;
	/**
	 * Holds the GPUImageView and is resized by fixLayoutSize to the image's aspect ratio.
	 */
	RelativeLayout mLayoutWork;
	LinearLayout mSubMenuRotate;
	/**
	 * Outer frame. Its measured size becomes screenWidth and screenHeight, it hosts the overlay
	 * ImageView during animations, and it receives the fling gestures.
	 */
	RelativeLayout mLayoutFrame;
	/**
	 * Temporary overlay that shows the bitmap while a rotate or flip animates; mHandlerRemove
	 * takes it out again.
	 */
	ImageView mSelImageView;

	HorizontalListView mListFilterView;
	
	private RadioGroup rg_filter;
	private RadioButton rb_filter_people, rb_filter_light, rb_filter_art;
	/**
	 * Active filter category: 41 is the common tab, 42 art and 43 the fun/light tab, as mapped in
	 * mHandler and onCheckedChanged.
	 */
	private int FilterCateMode = 41;
	private int preFilterCateMode = 41;
	/**
	 * Horizontal scroll offsets of the filter list saved per category, so each tab reopens where
	 * it was left; all start at 0.
	 */
	private int scrollPeople;
	private int scrollLight;
	private int scrollArt;
	private int preFilter;
	private EditFilterAdapter fAdapter;
	
	private VerticalSeekBar sb_exposure;
	/**
	 * Adjuster driven by the exposure slider. It wraps the vignette filter until the first
	 * setFilter call replaces it with one wrapping the exposure filter.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private GPUImageVignetteFilter vfilter;
	private GPUImageExposureFilter ex;

	/**
	 * Measured size of mLayoutFrame, set by mHandler. fixLayoutSize and rotate divide by these
	 * values, so neither must run before mHandler has set them.
	 */
	float screenWidth, screenHeight;

	GPUImageView mGpuImageView;

	private GestureDetector mGestureDetector;

	/**
	 * Selected filter code: 200 plus list position in the common tab, or a code from the adapter's
	 * convertRToVPos for the art tab (pos+400) and the fun tab (pos+300).
	 */
	int mFilterMode = 0;
	/**
	 * Mode from the intent: 1 for rotate and flip, 2 for filters.
	 */
	int mType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collageedit);
		SMLog.e("DEBUG","FilterActivity");
		mGpuImageView = (GPUImageView)findViewById(R.id.imgMain);

		getIntent().getStringExtra("data");
		// A missing extra gives 0, which matches neither branch below, so no menu opens at start.
		mType = getIntent().getIntExtra("type", 0);
		mFilterMode = 200;
		
		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		
		mBitmap = CommonUtils.getBitmap(Uri.parse(srcpath), FilterActivity.this, 921600);
		mGpuImageView.setImage(mBitmap);

		//---------------header set---------------
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_filter);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onButtonBack(arg0);
			}
		});

		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonSave(v);
			}
		});
		//---------------// header set---------------

		mListFilterView = (HorizontalListView) findViewById(R.id.subMenuFilter);
		mSubMenuRotate = (LinearLayout) findViewById(R.id.subMenuRotate);
		mLayoutWork = (RelativeLayout) findViewById(R.id.layoutWork);
		mLayoutFrame = (RelativeLayout) findViewById(R.id.linearLayoutMain);
		
		vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.3f, 0.3f, 0.3f}, 0.3f, 0.75f);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);
		sb_exposure = (VerticalSeekBar)findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only changes reported as coming from the user are applied, through whichever
				// adjuster is current, and each one is followed by a re-render.
				if(mFilterAdjuster != null && fromUser == true){
					if(null != mGpuImageView) {
						mFilterAdjuster.adjust(progress);
						mGpuImageView.requestRender();
					}
				}
			}
		});
		sb_exposure.setProgressAndThumb(10);
		
		fAdapter = new EditFilterAdapter(FilterActivity.this);
		mListFilterView.setAdapter(fAdapter);
		// Preselects code 200, the first entry of the common tab, matching mFilterMode.
		fAdapter.setFilterSelPosition(200);
		mListFilterView.setOnItemClickListener(item_filter);
		
		// Type 1 shows the rotate submenu and hides the category tabs and slider; type 2 opens the
		// filter list and shows the slider.
		if(mType == 1) {
			onButtonRotate(null);
			findViewById(R.id.rg_filter).setVisibility(View.GONE);
			sb_exposure.setVisibility(View.GONE);
		} else if(mType == 2) {
			onButtonFilter(null);
			sb_exposure.setVisibility(View.VISIBLE);
		}
		
		
		// Filter group that setFilter fills and hands to the GPU view.
		gFilter = new GPUImageFilterGroup();
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());

		mLayoutFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector != null) {
					mGestureDetector.onTouchEvent(event);
				}
				// Returning true claims every touch on the frame, so the detector sees whole
				// gesture sequences and can recognize flings.
				return true;
			}
		});

		mListFilterView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				// Any scroll of the filter list restarts the 5-second hide timer.
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		
		// mHandler keeps polling every 100 ms until the frame has a width; the hide timer starts
		// at the same time.
		mHandler.sendEmptyMessageDelayed(0, 100);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);

	}

	/**
	 * Tapping any category tab, even the one already checked, shows the filter list and restarts
	 * the hide timer. Actual category switches are handled by onCheckedChanged.
	 */
	View.OnClickListener tabClick = new View.OnClickListener() {
		public void onClick(View v) {
			mListFilterView.setVisibility(View.VISIBLE);
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};
	
	/**
	 * Turns a tap in the list into a filter code for the checked tab, and applies it only when it
	 * differs from the adapter's current selection. Example: position 3 in the common tab gives
	 * 203. In the art and fun tabs, position 0 is ignored.
	 */
	AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// rg_filter is assigned only in mHandler, and only when mType is 2.
			switch(rg_filter.getCheckedRadioButtonId()){
				case R.id.rbtn_cate_people:
					mFilterMode = pos + 200;
					if(fAdapter.getFilterSelPosition() != mFilterMode) {
						fAdapter.setFilterSelPosition(mFilterMode);
						fAdapter.notifyDataSetChanged();
						setFilter(mFilterMode);
					}
					break;
					
				case R.id.rbtn_cate_art:
					if(pos != 0){
						mFilterMode = fAdapter.convertRToVPos(FilterCateMode, pos+400);
						if(fAdapter.getFilterSelPosition() != mFilterMode) {
							fAdapter.setFilterSelPosition(mFilterMode);
							fAdapter.notifyDataSetChanged();
							setFilter(mFilterMode);
						}
					}
					break;
					
				case R.id.rbtn_cate_fun:
					if(pos != 0){
						mFilterMode = fAdapter.convertRToVPos(FilterCateMode, pos+300);
						if(fAdapter.getFilterSelPosition() != mFilterMode) {
							fAdapter.setFilterSelPosition(mFilterMode);
							fAdapter.notifyDataSetChanged();
							setFilter(mFilterMode);
						}
					}
					break;
			}
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	/**
	 * Toggles the rotate submenu: if it is showing, all menus hide; otherwise the other menus hide
	 * first and then this one is shown.
	 */
	public void onButtonRotate(View v) {
		if(mSubMenuRotate.getVisibility() == View.VISIBLE) {
			hideTabMenu();
		}else{
			hideTabMenu();
			mSubMenuRotate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the filter list in the same way that onButtonRotate toggles the rotate submenu.
	 */
	public void onButtonFilter(View v) {
		if(mListFilterView.getVisibility() == View.VISIBLE) {
			hideTabMenu();
		}else{
			hideTabMenu();
			mListFilterView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns a new bitmap rotated by angle degrees, with filtering on, and leaves source as it
	 * is. Example: a 1200x800 source rotated by 90 becomes 800x1200. Returns null if creation
	 * throws.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		} catch (Exception ex) {
			Log.e("error", "rotate error");
		}
		return null;
	}

	/**
	 * Mirrors the bitmap: -1 flips it left to right with scale (-1, 1), and any other value flips
	 * it top to bottom. Returns a new bitmap, or null on failure.
	 */
	public Bitmap InvertBitmap(Bitmap source, float invertValue) {
		try {
			Matrix matrix = new Matrix();
			if (invertValue == -1) {
				matrix.setScale(-1, 1);
			} else {
				matrix.setScale(1, -1);
			}
			return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		} catch (Exception ex) {
			Log.e("error", "rotate error");
		}
		return null;
	}

	/**
	 * Idle markers: mSelAngle is -1 and mSelInvert is 0 when no transform is running. rotate and
	 * invert refuse to start, and onButtonSave does nothing, unless both are idle.
	 */
	float mSelAngle = -1;
	float mSelInvert = 0f;
	/**
	 * Runs 100 ms after a rotate or flip ends. It drops the overlay copy, recycles the old bitmap
	 * it showed (msg.obj), returns both markers to idle so new transforms and saving work again,
	 * and reapplies the current filter to the new view.
	 */
	Handler mHandlerRemove = new Handler() {
		public void handleMessage(Message msg) {
			mLayoutFrame.removeView(mSelImageView);
			if (msg.obj instanceof Bitmap)
				((Bitmap) msg.obj).recycle();
			mSelAngle = -1;
			mSelInvert = 0f;
			setFilter(mFilterMode);
		};
	};

	/**
	 * Animates a copy of the image, then bakes the rotation into mBitmap. The overlay is placed
	 * exactly over the GPU view in frame coordinates, so the GPU view can be removed without a
	 * visible jump.
	 */
	private void rotate(final float angle) {
		if (mSelAngle != -1 || mSelInvert != 0f)
			return;
		mSelAngle = angle;

		mSelImageView = new ImageView(this);

		int left = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int top = mGpuImageView.getTop() + mLayoutWork.getTop();
		int w = mGpuImageView.getWidth();
		int h = mGpuImageView.getHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = left;
		params.topMargin = top;
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		mLayoutFrame.addView(mSelImageView, params);

		// Scale that makes the rotated image fit the frame, because width and height swap. With a
		// 1000x800 frame (1.25): a 1000x500 view gives h/w 0.5, so scale = 800/1000 = 0.8 and the
		// rotated 500x1000 shows as 400x800. A 400x800 view gives 2 > 1.25, so scale = 1000/800 =
		// 1.25 and the rotated 800x400 shows as 1000x500.
		float scale = 1;
		if ((float) h / (float) w > screenWidth / screenHeight) {
			scale = screenWidth / (float) h;
		} else {
			scale = screenHeight / (float) w;
		}

		ViewRotateTranslateThenScaleAnimation ra = new ViewRotateTranslateThenScaleAnimation(mSelImageView, angle, 0, 0, scale, scale);
		ra.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The GPU view is dropped as the animation starts, so only the moving overlay is
				// visible.
				mLayoutWork.removeView(mGpuImageView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The old bitmap is kept because the overlay still shows it. It is handed to
				// mHandlerRemove, which recycles it only after the overlay is removed.
				Bitmap bmp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = RotateBitmap(bmp, mSelAngle);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());

				// A new GPUImageView is made for the rotated bitmap, and fixLayoutSize resizes
				// both layouts to the new aspect ratio.
				mGpuImageView = new GPUImageView(FilterActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();
				setFilter(mFilterMode);
				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, bmp), 100);
			}
		});
		ra.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		ra.setDuration(1500);

		mSelImageView.startAnimation(ra);
	}

	/**
	 * Follows the same flow as rotate, but the overlay is only mirrored by a -1 scale on one axis,
	 * so the image size stays the same. The filter is reapplied by mHandlerRemove, not in
	 * onAnimationEnd.
	 */
	private void invert(float invertValue) {
		if (mSelAngle != -1 || mSelInvert != 0)
			return;
		mSelInvert = invertValue;

		mSelImageView = new ImageView(this);

		int left = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int top = mGpuImageView.getTop() + mLayoutWork.getTop();
		int w = mGpuImageView.getWidth();
		int h = mGpuImageView.getHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = left;
		params.topMargin = top;
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		mLayoutFrame.addView(mSelImageView, params);

		float scaleX = 0;
		float scaleY = 0;
		if (invertValue == -1) {
			scaleX = -1;
			scaleY = 1;
		} else {
			scaleX = 1;
			scaleY = -1;
		}

		ViewRotateTranslateThenScaleAnimation ra = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, scaleX, scaleY);
		ra.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutWork.removeView(mGpuImageView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap bmp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = InvertBitmap(bmp, mSelInvert);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());

				mGpuImageView = new GPUImageView(FilterActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();

				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, bmp), 100);
			}
		});
		ra.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		ra.setDuration(1500);

		mSelImageView.startAnimation(ra);
	}

	/**
	 * Rotates by -90 degrees; presses while a transform is running are ignored by rotate. Each
	 * press also restarts the hide timer.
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
	 * -1 mirrors left to right and 1 flips top to bottom, as InvertBitmap maps them.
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
	 * Ignored while a transform is running. Otherwise it captures the GPU view with its filters,
	 * writes it as JPEG quality 100 to dstpath, and returns RESULT_OK with the path and the file
	 * index. If writing throws, the error is only printed and no result is set, but mBitmap is
	 * still recycled and the activity finishes.
	 */
	public void onButtonSave(View v) {
		if (mSelAngle == -1 && mSelInvert == 0) {
			try {
				Bitmap bmp = mGpuImageView.capture();
				FileOutputStream fos = new FileOutputStream(new File(dstpath));
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
					// Closing in finally releases the stream even when compress throws.
					fos.close();
				}
				bmp.recycle();
				
				Intent intent = new Intent();
				intent.putExtra("key_dst_path", dstpath);
				intent.putExtra("key_file_idx", m_nFileIdx);
				setResult(RESULT_OK, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBitmap.recycle();
			
			finish();
		}
	}

	/**
	 * Waits for layout. While mLayoutFrame reports width 0 it reposts itself every 100 ms. Once
	 * the frame is measured, it records the frame size, sizes the image views and, for type 2,
	 * sets up the category tabs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mLayoutFrame.getWidth()>0){
				screenWidth = mLayoutFrame.getWidth();
				screenHeight = mLayoutFrame.getHeight();
				fixLayoutSize();
				mGpuImageView.setImage(mBitmap);
				
				if(mType == 2){
					rg_filter = (RadioGroup)findViewById(R.id.rg_filter);
					rb_filter_people = (RadioButton)findViewById(R.id.rbtn_cate_people);
					rb_filter_art = (RadioButton)findViewById(R.id.rbtn_cate_art);
					rb_filter_light = (RadioButton)findViewById(R.id.rbtn_cate_fun);
					preFilter = 200;
					int cId = R.id.rbtn_cate_people;
					switch(FilterCateMode){
					case 41:
							cId = R.id.rbtn_cate_people;
							break;
					case 42:
							cId = R.id.rbtn_cate_art;
							break;
					case 43:
							cId = R.id.rbtn_cate_fun;
							break;
					}
					// The matching tab is checked before the listener is attached below, so this
					// first check does not run onCheckedChanged.
					rg_filter.check(cId);
					
					rb_filter_people.setText(getString(R.string.filter_common));
					rb_filter_art.setText(getString(R.string.filter_art));
					rb_filter_light.setText(getString(R.string.filter_light));

					rb_filter_people.setOnClickListener(tabClick);
					rb_filter_art.setOnClickListener(tabClick);
					rb_filter_light.setOnClickListener(tabClick);
					
					rg_filter.setOnCheckedChangeListener(FilterActivity.this);
					}
			}else{
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	


	/**
	 * Hides both menus and cancels any pending hide, since nothing is left showing.
	 */
	public void hideTabMenu() {
		mListFilterView.setVisibility(View.GONE);
		mSubMenuRotate.setVisibility(View.GONE);
		mTabHideHandler.removeMessages(0);
	}

	/**
	 * Vertical flings over the frame show or hide the menu for the current type. A fling that
	 * travels more than 120 px horizontally is ignored. Otherwise, an upward fling of over 120 px
	 * with vertical speed above 100 shows the menu and restarts the hide timer, and a matching
	 * downward fling hides it.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getX() - e2.getX()) > 120 || Math.abs(e2.getX() - e1.getX()) > 120) {
				}
				else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 100) {
					if(mType == 1) {
						mSubMenuRotate.setVisibility(View.VISIBLE);
					} else if(mType == 2) {
						mListFilterView.setVisibility(View.VISIBLE);
					}
					mTabHideHandler.removeMessages(0);
					mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
				}
				else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 100) {
					if(mType == 1) {
						mSubMenuRotate.setVisibility(View.GONE);
					} else if(mType == 2) {
						mListFilterView.setVisibility(View.GONE);
					}
					mTabHideHandler.removeMessages(0);
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Runs 5 seconds after the last restart and fades out the rotate submenu if it is showing; it
	 * does not hide the filter list.
	 */
	Handler mTabHideHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mSubMenuRotate.getVisibility() == View.VISIBLE) {
				mSubMenuRotate.setAnimation(AnimationUtils.loadAnimation(FilterActivity.this, R.anim.alpha_disappear));
				mSubMenuRotate.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Fits the bitmap's aspect ratio inside the measured frame and applies that size to both the
	 * work layout and the GPU view. Example: for a 1000x800 frame (1.25) and a 1200x600 bitmap
	 * (2.0), the bitmap is wider, so w = 1000 and h = 500.
	 */
	public void fixLayoutSize() {
		float ratio = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();
		float w, h;
		if (ratio > screenWidth / screenHeight) {
			w = screenWidth;
			h = w / ratio;
		} else {
			h = screenHeight;
			w = h * ratio;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutWork.getLayoutParams();
		params.width = (int) w;
		params.height = (int) h;
		mLayoutWork.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) mGpuImageView.getLayoutParams();
		params.width = (int) w;
		params.height = (int) h;
		mGpuImageView.setLayoutParams(params);
	}	

	/**
	 * Decodes a file with a power-of-two sample size, halving while both halved sides stay at
	 * least 800. Example: 3264x2448 halves once to 1632x1224, then stops because 1224/2 = 612 <
	 * 800, so scale is 2. Returns null if the file is missing or reading fails.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions into o and allocates no pixels.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 800;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void setFilter(int mode) {
			// The exposure filter is built once and added to gFilter after every filter change.
			// Later calls only reset the slider to 10 and the exposure to neutral. From the first
			// call on, the slider adjusts exposure instead of the vignette set up in onCreate.
			getFilterFromNumber(mode);
			if(ex != null) {
				sb_exposure.setProgressAndThumb(10);
				ex.setExposure(0f);
			} else {
				ex = new GPUImageExposureFilter(0f);
				mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
			}
			gFilter.addFilter(ex);
			mGpuImageView.setFilter(gFilter);
	}

	/**
	 * On a category switch, saves the list's scroll offset for the old category, builds a new
	 * adapter for the new category that keeps mFilterMode as its selection, and restores that
	 * category's saved offset. Example: after scrolling to 350 in the common tab, going to art and
	 * back scrolls to 350 again.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		preFilterCateMode = FilterCateMode;
		switch(preFilterCateMode){
		case 41:
				scrollPeople = mListFilterView.getmCurrentX();
				break;
		case 42:
				scrollArt = mListFilterView.getmCurrentX();
				break;
		case 43:
				scrollLight = mListFilterView.getmCurrentX();
				break;
		}
		
		switch(checkedId){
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
		
		fAdapter = new EditFilterAdapter(this);
		fAdapter.setCATE_MODE(FilterCateMode);
		fAdapter.setFilterSelPosition(mFilterMode);
		mListFilterView.setAdapter(fAdapter);
		
		switch(checkedId){
		case R.id.rbtn_cate_people:
				mListFilterView.scrollTo(scrollPeople);
				break;
		case R.id.rbtn_cate_art:
				mListFilterView.scrollTo(scrollArt);
				break;
		case R.id.rbtn_cate_fun:
				mListFilterView.scrollTo(scrollLight);
				break;
		}
		
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
		mListFilterView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		// Pending hide messages are removed so that no hide runs after the activity is destroyed.
		super.onDestroy();
		mTabHideHandler.removeMessages(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 1234 reloads the adapter's data and redraws the list. Every result
		// is still passed to super.
		if(resultCode == RESULT_OK && requestCode == 1234){
			fAdapter.updateRefresh();
			fAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
