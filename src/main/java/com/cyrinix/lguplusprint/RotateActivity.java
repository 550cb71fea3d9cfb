/*
 * Loads a bitmap from the source URI given in the intent and shows it fitted to the main layout.
 * The user can turn it a quarter turn either way or mirror it horizontally or vertically, then
 * write the result as a JPEG to the destination path. Each button press animates a temporary
 * overlay copy of the image view over the hidden real one. When the animation ends, the real
 * bitmap is transformed and resized, and the overlay is removed 100 ms later. mSelAngle and
 * mSelInvert act as a busy flag: while either is set, new transforms, back and apply are all
 * ignored.
 */
package com.cyrinix.lguplusprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set once the initial fit has been applied, so later handler runs only refresh the measured
	 * screen size.
	 */
	private boolean bLayoutImageView = false;
	private ImageView imgView;

	private String srcpath;
	private String dstpath;
	private int m_nFileIdx;
	/**
	 * Requested view size from the intent; both default to WRAP_CONTENT, which selects
	 * aspect-ratio fitting instead of a fixed size.
	 */
	private int layoutWidth;
	private int layoutHeight;
	Bitmap bitImage;
	Bitmap croppedImage;
	private int rotation;

	private View btn_rotate_ccw;
	private View btn_rotate_cw;
	private View btn_flip_left;
	private View btn_flip_top;

	RelativeLayout mLayoutMain;

	ImageView mSelImageView;
	/**
	 * Measured size of the main layout, stored by mWidthHandler; it stays 0 until the layout has
	 * been laid out.
	 */
	int screenWidth = 0;
	int screenHeight = 0;

	// Waits until the main layout is measured, then fits the image view into it once.
	Handler mWidthHandler = new Handler(){
		// Polls every 100 ms until the layout has a width. It then fits the image so the side that
		// limits the aspect ratio fills the layout. For example, a 4000x3000 bitmap (ratio 1.33)
		// in a 1080x1500 layout (ratio 0.72) becomes 1080x810.
		public void handleMessage(Message msg) {
			if(mLayoutMain.getWidth() > 0) {
				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();

				if(!bLayoutImageView) {
					LayoutParams mLayout = (LayoutParams) imgView.getLayoutParams();
					if(layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT && layoutHeight ==ViewGroup.LayoutParams.WRAP_CONTENT) {
						int nImageWidth = bitImage.getWidth();
						int nImageHeight = bitImage.getHeight();

						if(( (float)nImageWidth / (float)nImageHeight) > ((float)screenWidth / (float)screenHeight)) {
							mLayout.width = screenWidth;
							mLayout.height = (int)( (float)screenWidth * (float)bitImage.getHeight() / (float)bitImage.getWidth());
						} else {
							mLayout.height = screenHeight;
							mLayout.width = (int)( (float)screenHeight * (float)bitImage.getWidth() / (float)bitImage.getHeight());
						}
					} else {
						mLayout.width = layoutWidth;
						mLayout.height = layoutHeight;
					}

					imgView.setLayoutParams(mLayout);
					bLayoutImageView = true;
				}
			} else {
				// Layout not measured yet, so re-post this same message and try again later.
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};

	/**
	 * -1 means no rotation is running; otherwise it holds the ±90 angle to apply when the
	 * animation ends.
	 */
	float mSelAngle = -1.f;
	/**
	 * Runs after each animation: drops the overlay and clears both flags, which re-enables the
	 * buttons, back and apply.
	 */
	Handler mHandlerRemove = new Handler() {
		  public void handleMessage(Message msg) {
				mLayoutMain.removeView(mSelImageView);
				mSelAngle = -1.f;
				mSelInvert = 0.0f;
			};
		};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rotate);
        SMLog.e("DEBUG","RotateActivity");

		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_rotate);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		TextView btnTopRight = (TextView)findViewById(R.id.btnTopRight);
		btnTopRight.setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

		imgView = (ImageView) findViewById(R.id.cropImageView);

        srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");

		// If loading fails, a non-cancelable dialog is shown and onCreate returns before any
		// listener or layout polling is set up, so the dialog button is the only way out.
		bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), this, 921600);
		if(bitImage == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setMessage("사진을 가져 오지 못했습니다.");
			 builder.setNeutralButton("확인",
			     new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(GlobalConst.RESULT_NO_IMAGE);
						finish();
					}
				});
			 builder.setCancelable(false);
			 builder.show();
			 return;
		}

		layoutWidth = getIntent().getIntExtra("layoutWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);

		mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);

		rotation = getIntent().getIntExtra("rotation", 0);
		
		// The incoming image is mirrored horizontally up front only when "hori" is true and
		// "isPick" is false.
		if (getIntent().getBooleanExtra("hori", false) && !getIntent().getBooleanExtra("isPick", false)) {
			flip(true);
		}

		btn_rotate_ccw = findViewById(R.id.btn_rotate_ccw);
		btn_rotate_ccw.setOnClickListener(this);

		btn_rotate_cw = findViewById(R.id.btn_rotate_cw);
		btn_rotate_cw.setOnClickListener(this);

		btn_flip_left = findViewById(R.id.btn_flip_left);
		btn_flip_left.setOnClickListener(this);

		btn_flip_top = findViewById(R.id.btn_flip_top);
		btn_flip_top.setOnClickListener(this);

		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		findViewById(R.id.btnInit).setOnClickListener(this);

		imgView.setImageBitmap(bitImage);
		// Starts the layout-size polling; the view fit depends on the bitmap having been set here.
		mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

	/**
	 * Mirrors bitImage in place: a -1 scale on x mirrors left-right, and a -1 scale on y mirrors
	 * top-bottom.
	 */
	public void flip( boolean bHorizontal ) {
		android.graphics.Matrix matrix = new android.graphics.Matrix();

		if (bHorizontal) {
			matrix.setScale(-1, 1);
		} else {
			matrix.setScale(1, -1);
		}

		Bitmap bitTemp =
			Bitmap.createBitmap(bitImage, 0, 0,
				bitImage.getWidth(), bitImage.getHeight(), matrix, true);

		// createBitmap can return the source object itself, so the old bitmap is recycled only
		// when a new one was made. The view is cleared first so it never draws a recycled bitmap.
		if (bitTemp != bitImage) {
			imgView.setImageBitmap(null);
			imgView.setImageDrawable(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = bitTemp;
		}
		imgView.setImageBitmap(bitImage);
	}
    
    @Override
    public void onBackPressed() {
		// Back is ignored while an animation is running, because its end handlers still use
		// bitImage and imgView.
		if(mSelAngle != -1.f || mSelInvert != 0.0f)
			return;
		if(bitImage != null){
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
		}
        finish();
    }

    @Override
	public void onClick(View current) {
		switch(current.getId()) {
			case R.id.btn_rotate_ccw:
				rotateAnimation(-90f);
				break;

			case R.id.btn_rotate_cw:
				rotateAnimation(90f);
				break;

			case R.id.btn_flip_left:
				invertAnimation(-1f);
				break;

			case R.id.btn_flip_top:
				invertAnimation(1f);
				break;

			case R.id.imgBtnBack:
				onBackPressed();
				break;

			case R.id.btnTopRight:
				// Saves only when no animation is running. If the file cannot be opened, no result
				// is set, but the activity still exits.
				if(mSelAngle == -1.f && mSelInvert == 0.0f) {
					try {
						FileOutputStream out = new FileOutputStream(new File(dstpath));
						try {
							// Quality 100 is the highest JPEG quality setting.
							bitImage.compress(CompressFormat.JPEG, 100, out);
						} finally {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						Intent intent = new Intent();
						intent.putExtra("key_dst_path", dstpath);
						intent.putExtra("key_file_idx", m_nFileIdx);
						setResult(RESULT_OK, intent);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					onExit();
				}
				break;
		}

    }
    
    /**
     * Frees the bitmap after detaching it from the view, then closes the activity; this is used
     * after apply.
     */
    public void onExit() {
		if (bitImage != null) {
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
		}
		
		finish();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * A ±90 turn swaps the bitmap's width and height. The view is then refitted with the same
     * aspect test as the initial layout. For example, 4000x3000 becomes 3000x4000 (ratio 0.75 >
     * 0.72), giving a 1080x1440 view in a 1080x1500 layout.
     */
    public void rotate(int nAngle) {
		android.graphics.Matrix matrix = new android.graphics.Matrix();

		matrix.postRotate(nAngle);
		Bitmap bitTemp =
				Bitmap.createBitmap(bitImage, 0, 0,
						bitImage.getWidth(), bitImage.getHeight(), matrix, true);

		if (bitTemp != bitImage) {
			imgView.setImageBitmap(null);
			imgView.setImageDrawable(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = bitTemp;
		}
		imgView.setImageBitmap(bitImage);

		int nImageWidth = bitImage.getWidth();
		int nImageHeight = bitImage.getHeight();
		int nWidth = 0;
		int nHeight = 0;

		if(( (float)nImageWidth / (float)nImageHeight) > ( (float)screenWidth / (float)screenHeight)) {
			nWidth = screenWidth;
			nHeight = (int)( (float)screenWidth * (float)bitImage.getHeight() / (float)bitImage.getWidth());
		} else {
			nHeight = screenHeight;
			nWidth = (int)( (float)screenHeight * (float)bitImage.getWidth() / (float)bitImage.getHeight());
		}

		LayoutParams layoutParam2 = (LayoutParams)imgView.getLayoutParams();

		layoutParam2.width = nWidth;
		layoutParam2.height = nHeight;

		imgView.setLayoutParams(layoutParam2);
    }

	/**
	 * Places an overlay ImageView exactly over imgView, sharing its drawable and stretched with
	 * FIT_XY, and animates that overlay instead of the real view.
	 */
	private void rotateAnimation(float fAngle) {
		if(mSelAngle != -1.f || mSelInvert != 0.0f)
			return;

		// Setting the flag first blocks repeated taps during the 1.5 s animation.
		mSelAngle = fAngle;
		mSelImageView = new ImageView(RotateActivity.this);

		int selectLeft = imgView.getLeft();
		int selectTop = imgView.getTop();
		int selectWidth = imgView.getWidth();
		int selectHeight = imgView.getHeight();

		LayoutParams params = new LayoutParams(selectWidth, selectHeight);
		params.leftMargin = selectLeft;
		params.topMargin = selectTop;
		mSelImageView.setImageDrawable(imgView.getDrawable());
		mSelImageView.setScaleType(ScaleType.FIT_XY);
		mLayoutMain.addView(mSelImageView, params);

		float fScaleX = 0;
		float fScaleY = 0;

		// After a quarter turn width and height swap, so scale the rotated view to fit the screen.
		if((float)selectHeight / (float)selectWidth > ((float)screenWidth / (float)screenHeight)) {
			// After the turn, the view's height becomes its on-screen width. For example, a
			// 1080x810 view in a 1080x1500 layout gives 810/1080 = 0.75 > 0.72, so the scale is
			// 1080/810 ≈ 1.33, and the turned view spans 1080 wide.
			fScaleX = fScaleY = (float)screenWidth / (float)selectHeight;
		} else {
			fScaleX = fScaleY = (float)screenHeight / (float)selectWidth;
		}

		// Initialize the animation.
		ViewRotateTranslateThenScaleAnimation moveAnimation =
				new ViewRotateTranslateThenScaleAnimation(mSelImageView, fAngle, 0, 0, fScaleX, fScaleY);

		moveAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The real view is hidden so only the moving overlay is visible.
				imgView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay shares the drawable backed by bitImage, which rotate recycles, so
				// the overlay must let go of it first.
				mSelImageView.setImageDrawable(null);
				rotate((int)mSelAngle);
				imgView.setVisibility(View.VISIBLE);
				// The overlay is removed and the flags cleared only after this delay, so input
				// stays blocked until then.
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);

			}
		});
		
		moveAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator));

		moveAnimation.setDuration(1500);
		mSelImageView.startAnimation(moveAnimation);
	}

	float mSelInvert = 0.0f;
	/**
	 * fAngle -1 (left button) mirrors horizontally, and 1 (top button) mirrors vertically. The
	 * value is kept in mSelInvert until the end handler runs.
	 */
	private void invertAnimation(float fAngle) {
		if(mSelAngle != -1.f || mSelInvert != 0.0f)
			return;

		mSelInvert = fAngle;

		mSelImageView = new ImageView(RotateActivity.this);

		int selectLeft = imgView.getLeft();
		int selectTop = imgView.getTop();
		int selectWidth = imgView.getWidth();
		int selectHeight = imgView.getHeight();

		LayoutParams params = new LayoutParams(selectWidth, selectHeight);
		params.leftMargin = selectLeft;
		params.topMargin = selectTop;
		mSelImageView.setImageDrawable(imgView.getDrawable());
		mSelImageView.setScaleType(ScaleType.FIT_XY);
		mLayoutMain.addView(mSelImageView, params);

		float fScaleX = 0;
		float fScaleY = 0;
		// A -1 scale on one axis makes the overlay animate into its mirror image along that axis.
		if(fAngle == -1.0f) {
			fScaleX = -1.0f;
			fScaleY = 1.0f;
		} else {
			fScaleX = 1.0f;
			fScaleY = -1.0f;
		}

		// Initialize the animation.
		ViewRotateTranslateThenScaleAnimation moveAnimation =
				new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, fScaleX, fScaleY);

		moveAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				imgView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// This clears the shared drawable before flip recycles the bitmap behind it, as in
				// the rotate path.
				mSelImageView.setImageDrawable(null);
				// mSelInvert still holds the button's value here, because mHandlerRemove resets it
				// only after the delay.
				if(mSelInvert == -1.0f) {
					flip(true);
				} else {
					flip(false);
				}
				imgView.setVisibility(View.VISIBLE);
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}
		});

		moveAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator));

		moveAnimation.setDuration(1500);
		mSelImageView.startAnimation(moveAnimation);
	}
}
