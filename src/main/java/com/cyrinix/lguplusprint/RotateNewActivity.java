/*
 * Lets the user rotate an image in 90-degree steps or mirror it, then writes the result as a JPEG
 * to the destination path. Two bitmaps are decoded from the same source: bitImage is shown on
 * screen and fullImage is what gets saved, and every turn or flip is applied to both so they stay
 * in step. Each button press first plays a 1.5 s animation on a temporary overlay copy of the
 * view. Only when that animation ends is the real transform applied. Further presses and Apply are
 * ignored until the overlay is removed and the idle state is restored.
 */
package com.cyrinix.lguplusprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateNewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgView;
	private String srcpath;
	private String dstpath;
	Bitmap croppedImage;
	/**
	 * Bitmap that the apply button compresses to dstpath; it is transformed alongside bitImage but
	 * never displayed.
	 */
	Bitmap fullImage;
	/**
	 * Bitmap that imgView displays; its aspect ratio drives every layout size computed below.
	 */
	Bitmap bitImage;
	private int m_nFileIdx;

	private int rotation;
	private int layoutWidth;
	private int layoutHeight;

	RelativeLayout mLayoutMain;
	ImageView mSelImageView;

	private View btn_rotate_ccw, btn_rotate_cw, btn_flip_left, btn_flip_top;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rotate);
		SMLog.e("DEBUG", "RotateNewActivity");
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_rotate);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		// initialize the controls
		imgView = (ImageView) findViewById(R.id.cropImageView);

		// load the bitmap from the passed file paths
		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		loadImage();

		// Either decode failing leaves nothing to edit, so a dialog that cannot be cancelled
		// reports RESULT_NO_IMAGE and closes the screen. The early return also skips button and
		// handler setup.
		if (bitImage == null || fullImage == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("사진을 가져 오지 못했습니다.");
			builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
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
		// WRAP_CONTENT in both extras means no fixed size was passed, and mWidthHandler then fits
		// the view to the layout itself.
		layoutWidth = getIntent().getIntExtra("layoutWidth", LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", LinearLayout.LayoutParams.WRAP_CONTENT);
		// The index is not used here; it is only returned to the caller with the saved path, and
		// -1 means none was passed.
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		rotation = getIntent().getIntExtra("rotation", 0);
		boolean hori = getIntent().getBooleanExtra("hori", false);
		boolean isPick = getIntent().getBooleanExtra("isPick", false);
		// This mirrors both the displayed bitmap and fullImage.
		if (hori && !isPick) {
			flip(true);
			flipFull(true);
		}

		// initialize the buttons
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

		// finally draw the window
		imgView.setImageBitmap(bitImage);

		// The layout has no size yet during onCreate, so fitting the image view is deferred to
		// mWidthHandler.
		mWidthHandler.sendEmptyMessageDelayed(0, 100);

	}

	/**
	 * Keeps the initial fitting from running more than once, even if the handler fires again.
	 */
	private boolean bLayoutImageView = false;
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Polls every 100 ms until mLayoutMain has a width, then fits imgView to it. Example: a
	 * 4000x3000 bitmap (ratio 1.33) on a 1080x1500 layout (ratio 0.72) is wider, so the view
	 * becomes 1080 wide and 1080*3000/4000 = 810 high.
	 */
	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLayoutMain.getWidth() > 0) {
				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();

				if (!bLayoutImageView) {
					RelativeLayout.LayoutParams params;
					params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
					if (layoutWidth == LinearLayout.LayoutParams.WRAP_CONTENT && layoutHeight == LinearLayout.LayoutParams.WRAP_CONTENT) {
						if ((float) bitImage.getWidth() / (float) bitImage.getHeight() > (float) screenWidth / (float) screenHeight) {
							params.width = screenWidth;
							params.height = (int) ((float) screenWidth * (float) bitImage.getHeight() / (float) bitImage.getWidth());
						} else {
							params.height = screenHeight;
							params.width = (int) ((float) screenHeight * (float) bitImage.getWidth() / (float) bitImage.getHeight());
						}
					} else {
						params.width = layoutWidth;
						params.height = layoutHeight;
					}
					imgView.setLayoutParams(params);
					bLayoutImageView = true;
				}
			} else
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * mSelAngle of -1 together with mSelInvert of 0 means no animation is running; any other value
	 * blocks new presses and Apply.
	 */
	float mSelAngle = -1;
	/**
	 * Removes the animation overlay and restores the idle state, so input is accepted again.
	 */
	Handler mHandlerRemove = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLayoutMain.removeView(mSelImageView);
			mSelAngle = -1;
			mSelInvert = 0;
		}
	};

	float mSelInvert = 0;

	/**
	 * true builds a scale of (-1, 1), a left-right mirror; false builds (1, -1), a top-bottom
	 * mirror.
	 */
	public void flip(boolean invert) {
		Matrix flipHorizontalMatrix = new Matrix();
		flipHorizontalMatrix.setScale(invert ? -1 : 1, invert ? 1 : -1);

		Bitmap flippedBitimage = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), flipHorizontalMatrix, true);

		// createBitmap may hand back the source itself; recycling it in that case would destroy
		// the bitmap being kept. The view is cleared first so it never draws a recycled bitmap.
		if (flippedBitimage != bitImage) {
			imgView.setImageBitmap(null);
			imgView.setImageDrawable(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = flippedBitimage;
		}
		imgView.setImageBitmap(bitImage);
	}

	/**
	 * Same mirror as flip, applied to fullImage, which no view shows, so nothing needs clearing
	 * before recycle.
	 */
	public void flipFull(boolean invert) {
		Matrix flipHorizontalMatrix = new Matrix();
		flipHorizontalMatrix.setScale(invert ? -1 : 1, invert ? 1 : -1);

		Bitmap flippedBitimage = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), flipHorizontalMatrix, true);

		if (flippedBitimage != fullImage) {
			fullImage.recycle();
			fullImage = null;
			fullImage = flippedBitimage;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.btn_flip_left:
			invertAnimation(-1);
			break;
		case R.id.btn_flip_top:
			invertAnimation(1);
			break;

		case R.id.btnTopRight:
			// Saving is allowed only in the idle state, so a half-finished transform is never
			// written.
			if (mSelAngle == -1 && mSelInvert == 0) {
				try {
					// fullImage is written at JPEG quality 100. On an IOException the stack trace
					// is printed and no result is set, but the screen still closes through onExit.
					FileOutputStream out = new FileOutputStream(new File(dstpath));
					fullImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();

					Intent rtn = new Intent();
					rtn.putExtra("key_dst_path", dstpath);
					rtn.putExtra("key_file_idx", m_nFileIdx);
					setResult(RESULT_OK, rtn);
				} catch (IOException e) {
					e.printStackTrace();
				}

				onExit();
			}
			break;

		case R.id.btn_rotate_ccw:
			rotateAnimation(-90);
			break;
		case R.id.btn_rotate_cw:
			rotateAnimation(90);
			break;
		}
	}

	/**
	 * Recycles the displayed bitmap before finishing; the view is detached from it first.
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
	 * Rotates bitImage by dir degrees, then re-fits the view because a quarter turn swaps width
	 * and height.
	 */
	public void rotate(int dir) {
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(dir);

		Bitmap rotatedBitimage = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), rotateMatrix, true);

		if (rotatedBitimage != bitImage) {
			imgView.setImageBitmap(null);
			imgView.setImageDrawable(null);

			bitImage.recycle();
			bitImage = null;

			bitImage = rotatedBitimage;
		}

		imgView.setImageBitmap(bitImage);

		// Example: after a turn, an 810x1080 bitmap has ratio 0.75, which is above 0.72 for a
		// 1080x1500 screen. So width stays 1080 and height becomes 1080*1080/810 = 1440.
		float f = (float) bitImage.getWidth() / bitImage.getHeight();

		int width = screenWidth;
		int height = screenHeight;

		if (f > (float) screenWidth / screenHeight)
			height = (int) (width * (float) bitImage.getHeight() / bitImage.getWidth());
		else
			width = (int) (height * (float) bitImage.getWidth() / bitImage.getHeight());

		RelativeLayout.LayoutParams params;
		params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();

		params.width = width;
		params.height = height;

		imgView.setLayoutParams(params);
	}

	/**
	 * Applies the same turn to fullImage so that the saved file matches the screen.
	 */
	public void rotateFull(int dir) {
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(dir);

		Bitmap rotatedFullBitimage = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), rotateMatrix, true);

		if (rotatedFullBitimage != fullImage) {
			fullImage.recycle();
			fullImage = null;
			fullImage = rotatedFullBitimage;
		}
	}

	private void rotateAnimation(float dir) {
		// Drops the press while another rotate or flip animation is still running.
		if (mSelAngle != -1 || mSelInvert != 0)
			return;

		mSelAngle = dir;

		// The overlay is placed exactly over imgView and shares its drawable. It is animated while
		// the real view is hidden.
		mSelImageView = new ImageView(this);
		int left = imgView.getLeft();
		int top = imgView.getTop();
		int width = imgView.getWidth();
		int height = imgView.getHeight();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		mSelImageView.setImageDrawable(imgView.getDrawable());
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		mLayoutMain.addView(mSelImageView, params);

		// Chooses a scale so that the turned overlay fills the screen along its limiting side.
		// Example: a 1080x810 view on a 1080x1500 screen gives 810/1080 = 0.75 > 0.72, so scale =
		// 1080/810 = 1.33, and the 810-wide turned view grows to 1080.
		float scale;
		if ((float) height / width > (float) screenWidth / screenHeight)
			scale = (float) screenWidth / height;
		else
			scale = (float) screenHeight / width;

		ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, dir, 0, 0, scale, scale);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				imgView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay lets go of the drawable before rotate recycles the bitmap behind it.
				mSelImageView.setImageDrawable(null);
				rotate((int) mSelAngle);
				rotateFull((int) mSelAngle);
				imgView.setVisibility(View.VISIBLE);
				// Removal and the reset of the idle state come 100 ms later, not inside the end
				// callback.
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}
		});

		Interpolator mDecelerateInterpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
		anim.setInterpolator(mDecelerateInterpolator);
		anim.setDuration(1500);
		mSelImageView.startAnimation(anim);
	}

	/**
	 * dir -1 (flip_left) gives a left-right mirror and 1 (flip_top) a top-bottom mirror, with the
	 * same overlay and blocking rules as rotateAnimation.
	 */
	private void invertAnimation(float dir) {
		if (mSelAngle != -1 || mSelInvert != 0)
			return;

		mSelInvert = dir;

		mSelImageView = new ImageView(this);
		int left = imgView.getLeft();
		int top = imgView.getTop();
		int width = imgView.getWidth();
		int height = imgView.getHeight();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		mSelImageView.setImageDrawable(imgView.getDrawable());
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		mLayoutMain.addView(mSelImageView, params);

		float scaleX, scaleY;
		if (dir == -1) {
			scaleX = -1;
			scaleY = 1;
		} else {
			scaleX = 1;
			scaleY = -1;
		}

		ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, scaleX, scaleY);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				imgView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSelImageView.setImageDrawable(null);
				// -1 maps to flip(true), the left-right mirror; any other value maps to
				// flip(false), the top-bottom mirror.
				if (mSelInvert == -1) {
					flip(true);
					flipFull(true);
				} else {
					flip(false);
					flipFull(false);
				}
				imgView.setVisibility(View.VISIBLE);
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}
		});

		Interpolator mDecelerateInterpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
		anim.setInterpolator(mDecelerateInterpolator);
		anim.setDuration(1500);
		mSelImageView.startAnimation(anim);
	}

	/**
	 * Load picked image
	 */
	private void loadImage() {
		// The same URI is decoded twice, once with an extra argument for display and once without
		// for saving. If either decode returns null, the caller's check in onCreate handles it.
		bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), this, 921600);
		fullImage = CommonUtils.getBitmap(Uri.parse(srcpath), this);

		if (bitImage == null || fullImage == null)
			return;

		if (srcpath.contains("file://"))
			srcpath = srcpath.substring(7);

		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(srcpath);
			// A missing tag gives 0, and an IOException leaves 0, so in both cases no turn is
			// applied.
			degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// These are the standard EXIF orientation codes: 6 needs a 90-degree turn, 3 needs 180,
		// and 8 needs 270, which makes the image upright.
		if (degree == 6) {
			bitImage = imgRotate(bitImage, 90);
			fullImage = imgRotate(fullImage, 90);
		} else if (degree == 3) {
			bitImage = imgRotate(bitImage, 180);
			fullImage = imgRotate(fullImage, 180);
		} else if (degree == 8) {
			bitImage = imgRotate(bitImage, 270);
			fullImage = imgRotate(fullImage, 270);
		}
	}

	/**
	 * Returns the input unchanged when degree is 0 or bmp is null. Otherwise it returns a rotated
	 * copy and recycles the input if a new bitmap was made.
	 */
	private Bitmap imgRotate(Bitmap bmp, int degree) {
		if (degree != 0 && bmp != null) {
			Matrix m = new Matrix();
			m.setRotate(degree, (float) bmp.getWidth(), (float) bmp.getHeight());
			try {
				Bitmap rotatedBitimage = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
				if (bmp != rotatedBitimage) {
					bmp.recycle();
					bmp = null;
					bmp = rotatedBitimage;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return bmp;
	}
}
