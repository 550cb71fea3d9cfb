/*
 * Shows one image in a CropImageView for cropping, rotating and filtering. onCreate reads the
 * source and destination paths, file index and aspect ratio from the intent. Files of 5 MB or more
 * are first re-encoded on a background thread into GlobalConst.LARGE_FILE_TEMP while a progress
 * dialog is shown. Both paths end by sending message 0 to mhandler, which waits until the crop
 * view has a size and then initialises it with the current input path. The apply button calls the
 * view's save, and finishSaveFromCropView returns RESULT_OK with key_file_idx.
 */
package com.cyrinix.lguplusprint.print.print;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.FilterAdapter;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.crop.CropImageView;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;

public class PrintTrimmingActivity extends BaseActivity implements View.OnClickListener{
	private CropImageView m_cropImageView;
	
	private String m_strInFilePath;
	private String m_strOutFilePath;
	/**
	 * File index from the intent (-1 if absent), returned unchanged in the result.
	 */
	private int m_nFileIdx;
	/**
	 * Aspect ratio, 1:1 when the extras are missing, passed to the crop view's init.
	 */
	private float m_fAspectX, m_fAspectY;
	
	private FilterAdapter filterAdapter = null;
	private LinearLayout liRotate;
	private LinearLayout liFilter;
	private ProgressDialog proDialog = null;
	/**
	 * Set in onDestroy so that a message arriving later does nothing.
	 */
	private boolean m_bDestroyed = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_print_trimming);

		SMLog.e("DEBUG","PrintTrimmingActivity");
		
		m_strInFilePath = getIntent().getStringExtra("key_src_path");
		m_strOutFilePath = getIntent().getStringExtra("key_dst_path");
		 
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		m_fAspectX = getIntent().getFloatExtra("key_aspect_x", 1.0f);
		m_fAspectY = getIntent().getFloatExtra("key_aspect_y", 1.0f);
		
		File file = new File(m_strInFilePath);
		// Whole megabytes by integer division: a 4.9 MB file gives 4 and skips the downscale,
		// while a 5 MB file gives 5 and takes it.
		int size = (int)(file.length() / (1024 * 1024));
		
		// images over 4 MB are downscaled to a temporary file first
		if(size > 4)
		{
			proDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
			proDialog.setTitle("");
			proDialog.setMessage("용량이 큰 이미지 처리중입니다...");
			proDialog.setCancelable(true);
    		proDialog.show();
    		
    		// Decodes with limit 1600, writes a JPEG at quality 100 to the temp file, and then
    		// points m_strInFilePath at it. Any exception keeps the original path. The bitmap is
    		// recycled either way, and message 0 is always sent so that the dialog closes.
    		new Thread(){
				public void run(){
					Bitmap bitmap = null;
					try {
						bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 1600);
						File resizeFile = new File(GlobalConst.LARGE_FILE_TEMP);
						try (FileOutputStream os = new FileOutputStream(resizeFile)) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						}
						m_strInFilePath = GlobalConst.LARGE_FILE_TEMP;
					} catch (Exception e) {
					} finally {
						if (bitmap != null) bitmap.recycle();
					}
					mhandler.sendEmptyMessage(0);
				}
    		}.start();
		}
		else
		{
			// The message runs on the main thread after onCreate returns, so initView has already
			// set m_cropImageView.
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
		
		initView();
	}
	
	private void initView() {
		m_cropImageView = (CropImageView) findViewById(R.id.crop_view);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_rotate_left).setOnClickListener(this);
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_edit);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		TextView txtView = (TextView)findViewById(R.id.btnTopRight);
		txtView.setText(R.string.btn_apply);
		txtView.setVisibility(View.VISIBLE);
		txtView.setOnClickListener(this);
		
		liFilter = (LinearLayout) findViewById(R.id.liFilter);
		liFilter.setVisibility(View.GONE);
		liRotate = (LinearLayout) findViewById(R.id.liRotate);
		liRotate.setVisibility(View.VISIBLE);
		findViewById(R.id.liBtnFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLayout();
			}
		});
		
		setFilterAdapter();
	}
	
	private void setFilterAdapter() {
		HorizontalListView filterScroll = (HorizontalListView) findViewById(R.id.filter_scroll);
		filterAdapter = new FilterAdapter(this);
		filterScroll.setAdapter(filterAdapter);

		filterScroll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Ignores positions outside CommonUtils.FILTER_SET_COUNT; otherwise it marks the
				// selected item and applies that filter to the crop view.
				if(position < 0 || position >= CommonUtils.FILTER_SET_COUNT)
					return;
				
				filterAdapter.setSelPosition(position);
				filterAdapter.notifyDataSetChanged();

				m_cropImageView.setFilter(position);
			}
		});
	}

	/**
	 * Toggles between the rotate panel and the filter panel, switching the button label and
	 * telling the crop view to show or dismiss the filter. It creates an adapter if none exists
	 * and otherwise refreshes it.
	 */
	private void changeLayout() {
		if(liRotate.getVisibility() == View.VISIBLE) {
			liRotate.setVisibility(View.GONE);
			liFilter.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvSelFilter)).setText("감추기");
			m_cropImageView.setShowFilter();

			if(filterAdapter == null) {
				HorizontalListView filterScroll = (HorizontalListView) findViewById(R.id.filter_scroll);
				filterAdapter = new FilterAdapter(this);
				filterScroll.setAdapter(filterAdapter);
			} else {
				filterAdapter.notifyDataSetChanged();
			}
		} else {
			liRotate.setVisibility(View.VISIBLE);
			liFilter.setVisibility(View.GONE);
			m_cropImageView.setDismissFilter();
			((TextView)findViewById(R.id.tvSelFilter)).setText("필터");
		}
	}
	
	/**
	 * Bound to the main thread, so handleMessage can touch views and read m_strInFilePath after
	 * the worker thread has set it.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			if(m_bDestroyed)
				return;
			if(proDialog != null) {
				proDialog.dismiss();
				proDialog = null;
			}
			
			// retry until the crop view has been laid out
			if(m_cropImageView == null || m_cropImageView.getWidth() <= 0 || m_cropImageView.getHeight() <= 0) {
				mhandler.sendEmptyMessageDelayed(0, 100);
			} else {
				m_cropImageView.init(PrintTrimmingActivity.this, m_strInFilePath, m_strOutFilePath, m_fAspectX, m_fAspectY, false);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		m_bDestroyed = true;
		// Drops a pending retry so that init is never called after destruction.
		mhandler.removeMessages(0);
		System.gc();
	}
	
	/**
	 * Puts the index received in the intent into the result and closes the screen with RESULT_OK.
	 */
	public void finishSaveFromCropView() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("key_file_idx", m_nFileIdx);
		intent.putExtras(b);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.btnTopRight:
			m_cropImageView.save();
			break;
		case R.id.imgBtnBack:
			System.gc();
			finish();
			break;
		case R.id.btn_rotate_right:
			m_cropImageView.setRotate(PrintTrimmingActivity.this, CropImageView._RIGHT_);
			break;
		case R.id.btn_rotate_left:
			m_cropImageView.setRotate(PrintTrimmingActivity.this, CropImageView._LEFT_);
			break;
		default:
			break;
		}
	}
}
