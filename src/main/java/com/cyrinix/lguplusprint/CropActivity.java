/*
 * Lets the user crop one picture to a file: onCreate decodes the image named by the intent,
 * optionally rotates it, scales it to the requested layout size or to fit the screen, and loads it
 * into the crop view. Tapping apply writes the cropped region as a JPEG to the destination path
 * from the intent and returns that path with the file index; the back button finishes without a
 * result. If the source cannot be decoded, a dialog reports it and ends the activity with
 * GlobalConst.RESULT_NO_IMAGE. A delayed handler polls until the main layout has a width and then
 * records the screen size.
 */
package com.cyrinix.lguplusprint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends BaseActivity implements View.OnClickListener {
	
	

  private static final int 	DEFAULT_ASPECT_RATIO_VALUES = 10;
  private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
  private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
  private static final int 	ROTATE_NINETY_DEGREES = 90;
  private static final int	ON_TOUCH = 1;
  
  RelativeLayout  mLayoutMain;

  private CropImageView imgView;
  /**
   * Start at 10 and are only written to and read back from the saved instance state.
   */
  private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
  private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
  private boolean bLayoutImageView = false;
  
  private String srcpath, dstpath;
  /**
   * layoutWidth and layoutHeight default to -2 and ratioX and ratioY to -1 when the extras are
   * absent; those values select the fit-to-screen path and a free aspect ratio.
   */
  private int layoutWidth, layoutHeight, ratioX, ratioY, m_nFileIdx;
  private int angle;
  
  int screenWidth=0, screenHeight=0;
  
  Bitmap bitImage;
  Bitmap croppedImage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
	  
	setContentView(R.layout.activity_crop);
	SMLog.e("DEBUG", "CropActivity");
	mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
    imgView = (CropImageView) findViewById(R.id.cropImageView);
    imgView.setGuidelines(2);
	
	srcpath = getIntent().getStringExtra("key_src_path");
	dstpath = getIntent().getStringExtra("key_dst_path");
	// On a decode failure the dialog is shown and onCreate returns at once, leaving the crop view
	// empty; the dialog cannot be cancelled, so the user must confirm, which finishes the
	// activity.
	if((bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), this, 921600)) == null) {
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
	// Rotation happens before any scaling, so the size checks below see the rotated dimensions.
	angle = getIntent().getIntExtra("angle", 0);
	if (angle != 0)
		bitImage = imgRotate(bitImage, angle);
	
	layoutWidth = getIntent().getIntExtra("layoutWidth", -2);
	layoutHeight = getIntent().getIntExtra("layoutHeight", -2);
	ratioX = getIntent().getIntExtra("ratioX", -1);
	ratioY = getIntent().getIntExtra("ratioY", -1);
	m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
	// The crop frame is locked to ratioX:ratioY only when both extras are present.
	if (ratioX != -1 && ratioY != -1) {
	    imgView.setFixedAspectRatio(true);
	    imgView.setAspectRatio(ratioX, ratioY);
	}
	// A requested layout width larger than the image upscales it to exactly layoutWidth by
	// layoutHeight; a smaller or equal width leaves the image at its decoded size unless both
	// sizes are -2.
	if (layoutWidth > bitImage.getWidth()) {
		Bitmap b = Bitmap.createScaledBitmap(bitImage, layoutWidth, layoutHeight, true);
		bitImage.recycle();
		bitImage = null;
		bitImage = b;
	}
	else if (layoutWidth == -2 && layoutHeight == -2) {
		// Before layout the main view's width is usually 0, so the display size serves as the
		// fallback.
		if(mLayoutMain.getWidth() > 0){
			screenWidth = mLayoutMain.getWidth();
			screenHeight = mLayoutMain.getHeight();
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
    		screenWidth = size.x;
    		screenHeight = size.y - 40;
		}
		// fit the image inside the screen keeping its aspect ratio
		int w = 0, h = 0;
		float ratio_bitImage = (float)bitImage.getWidth() / (float)bitImage.getHeight();
		float ratio_screen = (float)screenWidth / (float)screenHeight;
		// An image proportionally wider than the screen is fitted to the screen width, otherwise
		// to its height: a 2000x1000 image on a 1080x1880 area gives 1080x540, and a 1000x2000
		// image gives 940x1880.
		if(ratio_bitImage > ratio_screen){
			w = screenWidth;
			h = (int)((float)w * (float)bitImage.getHeight() / (float)bitImage.getWidth());
		}
		else{
			h = screenHeight;
			w = (int)((float)h * (float)bitImage.getWidth() / (float)bitImage.getHeight());
		}
		Bitmap b = Bitmap.createScaledBitmap(bitImage, w, h, true);
		// createScaledBitmap can return the same bitmap when the size already matches, so the
		// source is recycled only when a new one was made.
		if (b != bitImage)
			bitImage.recycle();
		bitImage = null;
		bitImage = b;
	}
	imgView.setImageBitmap(bitImage);

	((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_trimming);
	findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
	((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
	findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
	findViewById(R.id.imgBtnBack).setOnClickListener(this);
	findViewById(R.id.btnTopRight).setOnClickListener(this);
	
	// Starts the mWidthHandler polling 100 ms later.
	mWidthHandler.sendEmptyMessageDelayed(0, (long)(100));
  }
	
  // polls until the main layout has been measured
  Handler			mWidthHandler = new Handler()
  {
	@Override
	public void handleMessage(Message msg)
	{
	  // Reposts itself every 100 ms until the main layout reports a positive width, then stores
	  // the measured size and sets bLayoutImageView.
	  if(mLayoutMain.getWidth() > 0)
	  {
	    screenWidth = mLayoutMain.getWidth();
	    screenHeight = mLayoutMain.getHeight();
	      
	    if(bLayoutImageView == false)
		{
		  bLayoutImageView = true;
		}
      }
      else
      {
		mWidthHandler.sendEmptyMessageDelayed(0, (long)(100));
      }
    }
  };
	
  @Override
  public void onBackPressed() {
	finish();
  }
	
  @Override
  public void onClick(View view) {
	switch (view.getId()) {
	case R.id.imgBtnBack:
		onBackPressed();
		break;
	
	case R.id.btnTopRight:
		// Replaces bitImage with the cropped region and writes it as a full-quality JPEG to
		// dstpath; the stream is closed in finally even if compress throws.
		bitImage = imgView.getCroppedImage();
	    try {
	    	FileOutputStream out = new FileOutputStream(new File(dstpath));
	    	try {
	    		bitImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    	} finally {
	    		out.close();
	    	}
	    	Intent intent = new Intent();
	    	intent.putExtra("key_dst_path", dstpath);
	    	intent.putExtra("key_file_idx", m_nFileIdx);
	    	// The result is set only when the file opened and closed. Otherwise the activity still exits,
	    	// without a result.
	    	setResult(RESULT_OK, intent);
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
		// onExit runs whether or not the write succeeded, so the cropped bitmap is recycled before
		// the activity finishes.
		onExit();
		break;
	}
  }
  
  public void onExit() {
	if (bitImage != null) {
		bitImage.recycle();
		bitImage = null;
	}
	finish();
  }
 

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads back the aspect-ratio values stored under the same keys in onSaveInstanceState.
    mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
    mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
    outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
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
   * Returns a rotated copy and recycles the input bitmap, so the caller must use only the returned
   * one; a 90-degree turn swaps width and height.
   */
  private Bitmap imgRotate(Bitmap bmp, int angle) {
    	
    int width = bmp.getWidth();
	int height = bmp.getHeight();
	
	Matrix matrix = new Matrix();
	matrix.postRotate(angle);
	
	Bitmap bmpRotated = null;
	bmpRotated = Bitmap.createBitmap(bmp, 0,0, width,height, matrix, true);
	bmp.recycle();
	
	return bmpRotated;
  }
}
