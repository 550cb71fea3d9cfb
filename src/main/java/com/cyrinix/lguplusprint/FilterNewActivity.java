/*
 * Lets the user rotate, mirror or GPU-filter one image, then writes the result as a JPEG and
 * returns it to the caller. The intent supplies the source URI, the output path, a file index to
 * echo back and a type: 1 opens the rotate/flip submenu, 2 opens the filter list with category
 * tabs and an exposure slider. Layout work waits until mHandler sees the frame measured. Rotations
 * and flips animate an ImageView overlay, then swap in a transformed bitmap and a fresh
 * GPUImageView. mSelAngle/mSelInvert act as a busy flag that mHandlerRemove clears, and
 * mTabHideHandler fades the rotate submenu after five idle seconds.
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

/**
 * Implements the radio group listener so that switching category tabs goes to onCheckedChanged.
 */
public class FilterNewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	GPUImageView mGpuImageView;
	RelativeLayout mLayoutWork;
	RelativeLayout mLayoutFrame;

	HorizontalListView mListFilterView;
	LinearLayout mSubMenuRotate;

	/**
	 * The working bitmap drawn by both the GPU view and the animation overlay. After each rotate
	 * or flip it is replaced, and the old one is recycled by mHandlerRemove about 100 ms later.
	 */
	Bitmap mBitmap;

	private VerticalSeekBar sb_exposure;
	// filter categories: 41 = people, 42 = art, 43 = light
	private int FilterCateMode = 41;
	private int preFilterCateMode = 41;
	private RadioButton rb_filter_people, rb_filter_art, rb_filter_light;
	/**
	 * Starts out wrapping the vignette filter; setFilter swaps it for an adjuster on the exposure
	 * filter the first time it creates one, and from then on the slider drives exposure.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private RadioGroup rg_filter;
	private EditFilterAdapter fAdapter;
	private int preFilter;

	/**
	 * Encoded filter number passed to setFilter. People-category items are 200 plus their list
	 * position, so 200 is the first people item.
	 */
	int mFilterMode = 0;
	// 1 = rotate/flip, 2 = filter
	int mType = 1;
	/**
	 * Created once by setFilter, then reused and reset to exposure 0 on every later call.
	 */
	private GPUImageExposureFilter ex;

	private GPUImageVignetteFilter vfilter;

	/**
	 * Horizontal list offsets saved per category, so switching tabs brings each list back to where
	 * it was left.
	 */
	private int scrollPeople;

	private int scrollArt;

	private int scrollLight;


	private String srcpath;
	private String dstpath;
	/**
	 * Echoed back unchanged in the result intent; -1 when the caller gave none.
	 */
	private int m_nFileIdx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collageedit);
		SMLog.e("DEBUG", "FilterNewActivity");
		mGpuImageView = (GPUImageView) findViewById(R.id.imgMain);

		getIntent().getStringExtra("data");
		// With a missing or other type (default 0), onCreate opens neither submenu.
		mType = getIntent().getIntExtra("type",0);

		mFilterMode = 200;
		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);

		mBitmap = CommonUtils.getBitmap(Uri.parse(srcpath), this, 921600);
		mGpuImageView.setImage(mBitmap);

		// 1. title
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_filter);
		// 2. button back
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonBack(v);
			}
		});
		// 3. button complete
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSave(v);
			}
		});

		mListFilterView = (HorizontalListView) findViewById(R.id.subMenuFilter);
		mSubMenuRotate = (LinearLayout) findViewById(R.id.subMenuRotate);

		mLayoutWork = (RelativeLayout) findViewById(R.id.layoutWork);
		mLayoutFrame = (RelativeLayout) findViewById(R.id.linearLayoutMain);

		vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
				new float[]{0.3f, 0.3f, 0.3f}, 0.3f, 0.75f);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);
		sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags reach the filter, so programmatic setProgressAndThumb calls
				// change nothing. requestRender is needed to redraw with the adjusted parameter.
				if (mFilterAdjuster != null && fromUser && mGpuImageView!= null) {
					mFilterAdjuster.adjust(progress);
					mGpuImageView.requestRender();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Position 10 is the reset position; setFilter pairs it with exposure 0.
		sb_exposure.setProgressAndThumb(10);



		fAdapter = new EditFilterAdapter(this);
		mListFilterView.setAdapter(fAdapter);
		// Marks the first people filter (200) as selected, matching mFilterMode.
		fAdapter.setFilterSelPosition(200);
		mListFilterView.setOnItemClickListener(item_filter);

		// 필터, 회전 메뉴
		if(mType == 1) {
			onButtonRotate(null);
			findViewById(R.id.rg_filter).setVisibility(View.GONE);
			sb_exposure.setVisibility(View.GONE);
		} else if(mType == 2){
			onButtonFilter(null);
			sb_exposure.setVisibility(View.VISIBLE);
		}

		// setFilter adds to this group, so it must exist before the first setFilter call, which
		// comes from an item click or an ended animation.
		gFilter = new GPUImageFilterGroup();

		// gesture detector
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Returning true consumes every touch on the frame, so the detector sees whole gesture
		// sequences and can report flings.
		mLayoutFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector != null)
					mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// Any scroll of the filter list restarts the five-second hide timer.
		mListFilterView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
		// Views are not measured yet in onCreate, so mHandler polls until the frame has a width.
		mHandler.sendEmptyMessageDelayed(0, 100);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Toggles: if the rotate submenu is open, all menus close; otherwise the others close and only
	 * this one opens. onButtonFilter does the same for the filter list.
	 */
	public void onButtonRotate(View v) {
		if (mSubMenuRotate.getVisibility() == View.VISIBLE)
			hideTabMenu();
		else {
			hideTabMenu();
			mSubMenuRotate.setVisibility(View.VISIBLE);
		}
	}

	public void onButtonFilter(View v) {
		if (mListFilterView.getVisibility() == View.VISIBLE)
			hideTabMenu();
		else {
			hideTabMenu();
			mListFilterView.setVisibility(View.VISIBLE);
		}
	}

	float mSelAngle = -1.f;
	float mSelInvert = 0;
	ImageView mSelImageView;

	/**
	 * Returns a new bitmap and leaves source untouched; 90 degrees on 800x600 gives 600x800.
	 * Returns null if creation throws.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		} catch (Exception e) {
			Log.e("error", "rotate error");
		}
		return null;
	}

	/**
	 * Despite the parameter name, -1 mirrors left-right (x scale -1) and any other value flips
	 * top-bottom.
	 */
	public Bitmap InvertBitmap(Bitmap source, float angle) {
		try {
			Matrix matrix = new Matrix();
			if (angle == -1.f)
				matrix.setScale(-1.f, 1.f);
			else
				matrix.setScale(1.f, -1.f);
			return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		} catch (Exception e) {
			Log.e("error", "rotate error");
		}
		return null;
	}

	float screenWidth;
	float screenHeight;
	/**
	 * Runs 100 ms after a transform ends. It drops the overlay and recycles the old bitmap passed
	 * as msg.obj. It then clears the busy flags so rotate, flip and save work again, and reapplies
	 * the current filter to the new GPU view.
	 */
	Handler mHandlerRemove = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLayoutFrame.removeView(mSelImageView);
			if (msg.obj instanceof Bitmap)
				((Bitmap) msg.obj).recycle();
			mSelAngle = -1.f;
			mSelInvert = 0;
			setFilter(mFilterMode);
		}
	};
	/**
	 * Only the rotate submenu fades here; the filter list is not hidden by this handler. Callers
	 * remove message 0 before re-sending it, so each action restarts the five-second countdown.
	 */
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mSubMenuRotate.getVisibility() == View.VISIBLE) {
				mSubMenuRotate.setAnimation(AnimationUtils.loadAnimation(FilterNewActivity.this, R.anim.alpha_disappear));
				mSubMenuRotate.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Retries every 100 ms until mLayoutFrame has a non-zero width. It then stores the frame size
	 * used by fixLayoutSize and rotate, and sizes the image area.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLayoutFrame.getWidth() > 0) {
				screenWidth = mLayoutFrame.getWidth();
				screenHeight = mLayoutFrame.getHeight();
				fixLayoutSize();
				mGpuImageView.setImage(mBitmap);
				if (mType == 2) {

					rg_filter = (RadioGroup) findViewById(R.id.rg_filter);
					rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
					rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
					rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun);
					preFilter = 200;

					int id = R.id.rbtn_cate_people;
					// Maps category 41/42/43 to the people/art/fun tab. The tab is checked before
					// the listener is registered, so this first check does not call
					// onCheckedChanged.
					switch (FilterCateMode) {

						case 41:
							id = R.id.rbtn_cate_people;
							break;
						case 42:
							id = R.id.rbtn_cate_art;
							break;
						case 43:
							id = R.id.rbtn_cate_fun;
							break;
					}

					rg_filter.check(id);
					rb_filter_people.setText(getString(R.string.filter_common));
					rb_filter_art.setText(getString(R.string.filter_art));
					rb_filter_light.setText(getString(R.string.filter_light));

					// Tapping a tab, even the one already checked, reopens the list and restarts
					// the hide timer.
					rb_filter_people.setOnClickListener(tabClick);
					rb_filter_art.setOnClickListener(tabClick);
					rb_filter_light.setOnClickListener(tabClick);
					rg_filter.setOnCheckedChangeListener(FilterNewActivity.this);
				}

			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListFilterView.setVisibility(View.VISIBLE);
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);

		}
	};

	/**
	 * Ignored while another rotate or flip is still pending. The overlay sits where the GPU view
	 * is, in frame coordinates (work area offset plus view offset).
	 */
	private void rotate(float fAngle) {
		if (mSelAngle != -1.f || mSelInvert != 0)
			return;
		mSelAngle = fAngle;
		mSelImageView = new ImageView(this);
		int x = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int y = mGpuImageView.getTop() + mLayoutWork.getTop();
		int w = mGpuImageView.getWidth();
		int h = mGpuImageView.getHeight();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, lp);
		// scale so the rotated image fits the frame
		float fScale;
		// After a quarter turn the w x h view occupies h x w, so the scale fits that turned size
		// into the frame. Example: frame 1080x1200, view 1080x810: 0.75 < 0.9, scale 1200/1080 ≈
		// 1.11, and the turned 810x1080 becomes 900x1200. A 600x1200 view gives 2 > 0.9, scale
		// 1080/1200 = 0.9, and the turned 1200x600 becomes 1080x540.
		if (h / (float) w > screenWidth / screenHeight) {
			fScale = screenWidth / (float) h;
		} else
			fScale = screenHeight / (float) w;

		ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, fAngle, 0, 0, fScale,
				fScale);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The GPU view is taken out when the animation starts, so only the animated
				// overlay shows.
				mLayoutWork.removeView(mGpuImageView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The old bitmap is still shown by the overlay, so its recycling is deferred to
				// mHandlerRemove rather than done here.
				Bitmap temp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = RotateBitmap(mBitmap, mSelAngle);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				// A new GPUImageView is built because the old one was removed. fixLayoutSize then
				// sizes it to the rotated bitmap's aspect ratio.
				mGpuImageView = new GPUImageView(FilterNewActivity.this);
				mGpuImageView.setImage(mBitmap);

				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();
				setFilter(mFilterMode);
				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, temp), 100);
			}
		});
		anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		anim.setDuration(1500);
		mSelImageView.startAnimation(anim);
	}

	/**
	 * Same flow as rotate, but a scale of -1 on one axis animates the mirror. Size is unchanged,
	 * so no fit scale is needed, and the filter is reapplied only by mHandlerRemove.
	 */
	private void invert(float fAngle) {
		if (mSelAngle != -1.f || mSelInvert != 0)
			return;
		mSelInvert = fAngle;
		mSelImageView = new ImageView(this);
		int x = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int y = mGpuImageView.getTop() + mLayoutWork.getTop();
		int w = mGpuImageView.getWidth();
		int h = mGpuImageView.getHeight();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, lp);
		float x_s, y_s;
		if (fAngle == -1.f) {
			x_s = -1.f;
			y_s = 1.f;
		} else {
			x_s = 1.f;
			y_s = -1.f;
		}
		ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, x_s, y_s);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutWork.removeView(mGpuImageView);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap temp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = InvertBitmap(mBitmap, mSelInvert);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mGpuImageView = new GPUImageView(FilterNewActivity.this);
				mGpuImageView.setImage(mBitmap);

				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();
				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, temp), 100);
			}
		});
		anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		anim.setDuration(1500);
		mSelImageView.startAnimation(anim);
	}

	/**
	 * Left turns -90 degrees and right +90. The hide timer restarts even when rotate ignores the
	 * press because an animation is pending.
	 */
	public void onButtonRotateLeft(View v) {
		rotate(-90.f);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonRotateRight(View v) {
		rotate(90.f);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonInvertHor(View v) {
		invert(-1.f);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonInvertVer(View v) {
		invert(1.f);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonBack(View v) {
		this.finish();
	}

	/**
	 * Refused while a transform is pending, since the GPU view may be detached or about to be
	 * replaced.
	 */
	public void onButtonSave(View v) {
		if (mSelAngle != -1.f || mSelInvert != 0)
			return;

		FileOutputStream os = null;

		try {
			// capture returns the rendered, filtered image, which is saved as a JPEG at quality
			// 100.
			Bitmap bmSave = mGpuImageView.capture();
			os = new FileOutputStream(new File(dstpath));
			bmSave.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			bmSave.recycle();

			Intent intent = new Intent();
			intent.putExtra("key_dst_path", dstpath);
			intent.putExtra("key_file_idx", m_nFileIdx);
			setResult(RESULT_OK, intent);

		} catch (Exception e){
			e.printStackTrace();
		}
		mBitmap.recycle();
		this.finish();
	}

	/**
	 * Also cancels any pending hide, since nothing is left to hide.
	 */
	public void hideTabMenu() {
		mListFilterView.setVisibility(View.GONE);
		mSubMenuRotate.setVisibility(View.GONE);
		mTabHideHandler.removeMessages(0);
	}

	/**
	 * Fits the bitmap inside the frame while keeping its aspect ratio, and needs
	 * screenWidth/screenHeight from mHandler. Example: frame 1080x1200 (0.9), bitmap 4000x3000
	 * (1.333 > 0.9) gives 1080x810. A 3000x4000 bitmap (0.75) gives 900x1200.
	 */
	public void fixLayoutSize() {
		float fRatio = mBitmap.getWidth() / (float) mBitmap.getHeight();
		float fWidth = screenWidth;
		float fHeight = screenHeight;
		if (fRatio > fWidth / fHeight) {
			fHeight = fWidth / fRatio;
		} else
			fWidth = fHeight * fRatio;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutWork.getLayoutParams();
		lp.width = (int) fWidth;
		lp.height = (int) fHeight;
		mLayoutWork.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) mGpuImageView.getLayoutParams();
		lp.width = (int) fWidth;
		lp.height = (int) fHeight;
		mGpuImageView.setLayoutParams(lp);
	}

	/**
	 * Reads only the bounds first, then halves while both halved sides stay at least 800. Example:
	 * 4000x3000 goes to 2000x1500 at scale 2; the next halving gives 750 < 800, so the decode uses
	 * inSampleSize 2. A missing file returns null without logging.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			int width = o.outWidth;
			int height = o.outHeight;
			while (true) {
				if (width / 2 < 800 || height / 2 < 800)
					break;
				width /= 2;
				height /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

			return b;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	private GestureDetector mGestureDetector;

	/**
	 * Upward flings show the current mode's menu and downward flings hide it. Taps return false
	 * and are not consumed by this listener.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Horizontal movement over 120 px in either direction takes the empty branch, so
				// mostly sideways swipes never toggle menus. The vertical branches also need more
				// than 120 px of travel and a speed over 100.
				if (e1.getX() - e2.getX() > 120 || e2.getX() - e1.getX() > 120) {
				} else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 100) {
					if (mType == 1)
						mSubMenuRotate.setVisibility(View.VISIBLE);
					else if (mType == 2)
						mListFilterView.setVisibility(View.VISIBLE);

					mTabHideHandler.removeMessages(0);
					mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
				} else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 100) {
					if (mType == 1)
						mSubMenuRotate.setVisibility(View.GONE);
					else if (mType == 2)
						mListFilterView.setVisibility(View.GONE);
					// Hiding cancels the pending timer instead of restarting it.
					mTabHideHandler.removeMessages(0);

				}
			} catch (Exception e) {
			}

			return false;
		}

	}


	/**
	 * Resolves the numbered filter first, then resets or creates the exposure filter. It appends
	 * that filter to gFilter and sets the whole group on the current GPU view, which after a
	 * transform is the newly built one.
	 */
	public void setFilter(int mFilterMode) {
		getFilterFromNumber(mFilterMode);
		if(ex!=null){
			sb_exposure.setProgressAndThumb(10);
			ex.setExposure(0.0f);
		}else{
			ex = new GPUImageExposureFilter(0.0f);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
		}
		gFilter.addFilter(ex);
		mGpuImageView.setFilter(gFilter);
	}

	/**
	 * Saves the offset of the category being left, maps the new tab to 41/42/43, and rebuilds the
	 * adapter for that category with the current selection. It then restores that category's saved
	 * offset. Example: leaving art at x=350 stores scrollArt=350, and people scrolls to
	 * scrollPeople, which is 0 the first time.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// remember the scroll position of the category being left
		preFilterCateMode = FilterCateMode;
		switch (preFilterCateMode) {
			case 42:
				scrollArt = mListFilterView.getmCurrentX();
				break;
			case 43:
				scrollLight = mListFilterView.getmCurrentX();
				break;
			case 41:
				scrollPeople = mListFilterView.getmCurrentX();
				break;
		}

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
		// setAdapter resets the list, so the saved offset must be restored after it.
		fAdapter = new EditFilterAdapter(this);
		fAdapter.setCATE_MODE(FilterCateMode);
		fAdapter.setFilterSelPosition(mFilterMode);
		mListFilterView.setAdapter(fAdapter);


		switch (checkedId) {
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

	/**
	 * In people, the filter number is 200 plus the position, so position 3 gives 203. In art and
	 * light, position 0 is skipped, and other positions are offset by 400 or 300 and passed
	 * through convertRToVPos. The filter is reapplied only when the number differs from the
	 * current selection.
	 */
	AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			switch (rg_filter.getCheckedRadioButtonId()) {
				case R.id.rbtn_cate_people:
					mFilterMode =  position+200;
					if (fAdapter.getFilterSelPosition() != mFilterMode) {

					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
					}
					break;
				case R.id.rbtn_cate_art:
					if (position == 0) {
						break;
					} else {
						mFilterMode = fAdapter.convertRToVPos(FilterCateMode,position + 400);
					}
					if (fAdapter.getFilterSelPosition() != mFilterMode) {

					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
					}
					break;
				case R.id.rbtn_cate_fun:
					if (position == 0) {
						break;
					} else {
						mFilterMode = fAdapter.convertRToVPos(FilterCateMode,position + 300);
					}
					if (fAdapter.getFilterSelPosition() != mFilterMode) {

					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
					}
					break;
			}

			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);

		}
	};

	/**
	 * Drops any pending hide message so it cannot touch views after the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTabHideHandler.removeMessages(0);
	}

	/**
	 * A successful result for request 1234 refreshes the filter adapter's items.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			if (requestCode == 1234) {
				fAdapter.updateRefresh();
				fAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
