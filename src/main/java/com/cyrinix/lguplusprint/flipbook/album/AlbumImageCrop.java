/*
 * Lets the user adjust a fixed-ratio crop box on an image file and returns it as an int array
 * extra "data" in original-image pixels. The path, aspect ratio, starting rectangle and rotation
 * come from the intent. A handler polls every 500 ms until the main layout has a width. setBitmap
 * then decodes, rotates and scales the image to fit the layout and converts the starting rectangle
 * into displayed-bitmap pixels, and a second handler applies it 200 ms later. Apply scales the
 * chosen rectangle back up by the same ratio and sets RESULT_OK.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;
import com.cyrinix.lguplusprint.R;

public class AlbumImageCrop extends Activity implements View.OnClickListener {

	private Bitmap bitmap = null;
	/**
	 * These defaults are overwritten in onCreate, where a missing extra gives -2.
	 */
	private int mAspectRatioX = 10;
	private int mAspectRatioY = 10;
	/**
	 * Original image height divided by displayed bitmap height, used to shrink the incoming
	 * rectangle and enlarge the outgoing one.
	 */
	float m_fBitHRate;

	/**
	 * Starting crop rectangle in original-image pixels, as received from the intent.
	 */
	private int left, top, width, height;
	private String path;
	private int rotation;

	/**
	 * The starting rectangle converted to displayed-bitmap pixels.
	 */
	private int cropedLeft, cropedTop, cropedRight, cropedBottom;
	private int bitmapWidth, bitmapHeight;

	private CropImageView imgView;
	private RelativeLayout layoutMain;
	private int viewWidth, viewHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop);
		SMLog.e("DEBUG", "AlbumImageCrop");

		path = getIntent().getStringExtra("key_param1");

		mAspectRatioX = getIntent().getIntExtra("key_param2", -2);
		mAspectRatioY = getIntent().getIntExtra("key_param3", -2);
		left = getIntent().getIntExtra("left", 0);
		top = getIntent().getIntExtra("top", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		rotation = getIntent().getIntExtra("rotation", 0);

		initView();
	}

	private void initView() {
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setOnClickListener(this);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		((TextView) findViewById(R.id.txtTopTitle)).setText(getResources().getString(R.string.title_trimming));

		imgView = (CropImageView) findViewById(R.id.cropImageView);

		layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		mWidthHandler.sendEmptyMessageDelayed(0, 500);
	}

	private void initSize() {
		viewWidth = layoutMain.getWidth();
		viewHeight = layoutMain.getHeight();
	}

	// waits until the layout has been measured before loading the bitmap
	Handler mWidthHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A width of 0 means the layout is not measured yet, so the check is retried after
			// another 500 ms.
			if (layoutMain.getWidth() > 0) {
				initSize();

				setBitmap();
			} else
				mWidthHandler.sendEmptyMessageDelayed(0, 500);
		}

	};

	private void setBitmap() {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// A quarter turn swaps the sides, so the fit ratio matches the image as it will be shown.
		if (rotation == 90 || rotation == 270) {
			int tempSize = 0;
			tempSize = imageWidth;
			imageWidth = imageHeight;
			imageHeight = tempSize;
		}

		float width = (float) imageWidth;
		float height = (float) imageHeight;
		float imageRatio = width / height;

		int full_width = viewWidth;
		int full_height = viewHeight;
		float viewRatio = (float) full_width / (float) full_height;

		// fit the image inside the view while keeping its aspect ratio
		if (imageRatio > viewRatio) {
			// Example: a 4000×3000 image (ratio 1.33) in a 1080×1440 view (0.75) is wider, so
			// height = 1080 × 3000 / 4000 = 810 and width = 1080.
			height = full_width * height / width;
			width = full_width;
		} else {
			width = full_height * width / height;
			height = full_height;
		}

		bitmap = CommonUtils.getBitmap(Uri.parse("file://" + path), this);
		if (bitmap == null) {
			onExit();
			return;
		}
		if (rotation != 0)
			bitmap = imgRotate(bitmap, rotation);

		bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
		// ratio between the original image and the displayed bitmap
		m_fBitHRate = imageHeight / (float) bitmap.getHeight();

		// Example: original height 3000 over displayed height 810 gives a rate of about 3.70, so
		// left 740 becomes 200.
		cropedLeft = (int) (left / m_fBitHRate);
		cropedTop = (int) (top /  m_fBitHRate);
		// this.width and this.height are the intent fields; the local width and height are the
		// fitted display size.
		cropedRight = (int) ((left + this.width) / m_fBitHRate);
		cropedBottom = (int) ((top + this.height) / m_fBitHRate);

		if (bitmap == null) {
			onExit();
		}
		imgView.setImageBitmap(bitmap);
		imgView.setAspectRatio(mAspectRatioX, mAspectRatioY);
		imgView.setGuidelines(2);
		imgView.setFixedAspectRatio(true);

		mCropWindowHandler.sendEmptyMessageDelayed(0, 200);
	}

	Handler mCropWindowHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			imgView.setCropWindow(cropedLeft, cropedTop, cropedRight, cropedBottom);
		}

	};

	public void onExit() {
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate but before the delayed setBitmap, so a restored ratio replaces
		// the intent's ratio on the crop view.
		mAspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		mAspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTopRight:

			int[] rect = new int[4];

			RectF rectF = imgView.getActualCropRect();
			// Multiplies back to original-image pixels; with rate 3.70 a displayed left of 200
			// returns 740.
			rect[0] = (int) (rectF.left * m_fBitHRate);
			rect[1] = (int) (rectF.top * m_fBitHRate);
			rect[2] = (int) (rectF.right * m_fBitHRate);
			rect[3] = (int) (rectF.bottom * m_fBitHRate);

			Intent intent = new Intent();
			
			// Array order is left, top, right, bottom.
			intent.putExtra("data", rect);
			setResult(RESULT_OK, intent);
			onExit();
			break;

		case R.id.imgBtnBack:
			onBackPressed();
			break;
		}
	}

	private Bitmap imgRotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			// createBitmap moves the transformed bounds to the origin, so the pivot point does not
			// shift the result.
			m.setRotate(degrees, (float) b.getWidth(), (float) b.getHeight());
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

				// createBitmap can return its input, so the source is recycled only when a new
				// bitmap was made.
				if (b != b2) {
					b.recycle();
					b = b2;
				}

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return b;
	}
}
