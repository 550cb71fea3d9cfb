/*
 * Lets the user crop and rotate one image passed in by intent extras, then reports back which file
 * index was handled. onCreate reads the paths, aspect values and rotation flag. For an input over
 * 4 MB it first re-encodes the image into a temporary JPEG on a worker thread, behind a blocking
 * progress dialog. Either way, a message to mhandler then starts the crop view once the view has
 * been laid out. Apply asks the view to save, and finishSaveFromCropView returns the index and
 * rotation flag with RESULT_OK.
 */
package com.cyrinix.lguplusprint.crop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener{
	CropImageView m_cropImageView;
	private String m_strInFilePath;
	private String m_strOutFilePath;
	private int m_nFileIdx;
	private float m_fAspectX;
	private float m_fAspectY;
	private boolean m_bMustRotated;
	
	
	private ProgressDialog proDialog = null;
	private boolean m_bDestroyed = false;
	// Waits until the crop view has been laid out before initializing it
	private Handler mhandler = new Handler()
	{
		// Runs on the main thread. It first dismisses any progress dialog, then retries every 100
		// ms until the view has a nonzero size, because init is given the view only after
		// measurement; the destroyed flag ends the loop once the activity is gone.
		public void handleMessage(Message msg)
		{
			if (m_bDestroyed)
			{
				return;
			}
			
			if (proDialog != null)
			{
				proDialog.dismiss();
				proDialog = null;
			}
			
			if (m_cropImageView != null && m_cropImageView.getWidth() > 0 && m_cropImageView.getHeight() > 0)
			{
				m_cropImageView.init(CropImageActivity.this, m_strInFilePath, m_strOutFilePath, m_fAspectX, m_fAspectY, m_bMustRotated);
			}
			else
			{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.crop_image);
		
        SMLog.e("DEBUG", "CropImageActivity");
		
		m_strInFilePath = getIntent().getStringExtra("key_in_file_path");
		m_strOutFilePath = getIntent().getStringExtra("key_out_file_path");
		// A missing index stays -1 and is passed back unchanged by finishSaveFromCropView; missing
		// aspect values default to 1 and 1.
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		m_fAspectX = getIntent().getFloatExtra("key_aspect_x", 1);
		m_fAspectY = getIntent().getFloatExtra("key_aspect_y", 1);
		m_bMustRotated = getIntent().getBooleanExtra("key_must_rotated", false);
		
		// check file size
		File fl = new File(m_strInFilePath);
		// Integer division truncates to whole megabytes, so a 4.9 MB file gives 4 and skips the
		// re-encode, while a 5 MB file gives 5 and takes it.
		int nFlSize = (int)(fl.length() /1024/1024);
		
		if (nFlSize > 4)
		{
			proDialog = new ProgressDialog(CropImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			proDialog.setTitle("");
			proDialog.setMessage("용량이 큰 이미지 처리중입니다...");
			proDialog.setCancelable(false);
			proDialog.show();
			
			// resize image
			new Thread()
			{
				public void run()
				{
					try{
						Bitmap bm = Utils.getSafeDecodeBitmap(m_strInFilePath, 1600);
						
						File cacheDir = new File(GlobalConst.LARGE_FILE_TEMP);
						FileOutputStream fos = new FileOutputStream(cacheDir);
						
						try {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							fos.close();
						}
						// Switched only after the temporary file is written and closed, so the
						// handler, which runs after the message below, opens the new JPEG; if
						// anything above throws, the catch keeps the original path and the message
						// is still sent.
						m_strInFilePath = GlobalConst.LARGE_FILE_TEMP;
						bm.recycle();
					}catch(Exception e){}
					
					mhandler.sendEmptyMessage(0);
				}
			}.start();
		}
		else
		{
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
		
		// Looked up after the first message is posted, which works because the handler cannot run
		// until onCreate returns to the main loop.
		m_cropImageView = (CropImageView) findViewById(R.id.crop_view);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_rotate_left).setOnClickListener(this);
		
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_crop);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		
		TextView tvTopRight = (TextView) findViewById(R.id.btnTopRight);
		tvTopRight.setText(R.string.btn_apply);
		tvTopRight.setVisibility(View.VISIBLE);
		tvTopRight.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		m_bDestroyed = true;
		// Drops a pending retry so init never runs on a destroyed activity; a worker thread still
		// running can post again, and the flag then ignores that message.
		mhandler.removeMessages(0);
	
		System.gc();
	}
	
	
	public void finishSaveFromCropView()
	{
		Intent retIntent = new Intent();
		Bundle bundle = new Bundle();
		
		bundle.putInt("key_file_idx", m_nFileIdx);
		bundle.putBoolean("key_must_rotated", m_bMustRotated);
		
		retIntent.putExtras(bundle);
		
		this.setResult(RESULT_OK, retIntent);
		
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTopRight) {
			m_cropImageView.save();
		}
		else if(v.getId() == R.id.imgBtnBack )
		{
			// Finishing here sets no result, so the caller gets RESULT_CANCELED.
			System.gc();
			finish();
		}
		else if (v.getId() ==R.id.btn_rotate_right ) {
			m_cropImageView.setRotate(this, CropImageView._RIGHT_);
		}else if (v.getId() ==R.id.btn_rotate_left ) {
			m_cropImageView.setRotate(this, CropImageView._LEFT_);
		}
	}
	
}
