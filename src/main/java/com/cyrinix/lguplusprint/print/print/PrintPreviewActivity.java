/*
 * Shows a preview of one queued print photo. onCreate reads the list index and the print aspect
 * ratio from the Intent, and closes at once on a negative index. InitView decodes the photo, turns
 * landscape or square images upright, picks the border flag from the file's print option and
 * builds m_bmp with one of the two make methods. The view has no size yet during onCreate, so
 * mhandler polls until the PreviewImageView has been laid out and only then hands it m_bmp, the
 * ratio and the border flag. onDestroy removes queued poll messages.
 */
package com.cyrinix.lguplusprint.print.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.ui.PreviewImageView;

public class PrintPreviewActivity extends BaseActivity{

	PreviewImageView m_prevImageView;
	/**
	 * Index into PrintContents.lstPrintFiles; -1 when the Intent lacks it.
	 */
	int m_nSelFileIndex;
	final int LINE_COLOR = 0xAAFF0000;
	final int BORDER_ON_VALUE = 25;
	final int BORDER_OFF_VALUE = 50;
	
	/**
	 * Print width and height ratio from the Intent, 1 each by default; in
	 * makePreviewBitmap_withImageFull only their quotient matters.
	 */
	float m_fAspectX;
	float m_fAspectY;
	boolean m_bBorderOn = false;
	Bitmap m_bmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_preview);
		SMLog.e("DEBUG", "PrintPreviewActivity");
		m_nSelFileIndex = getIntent().getIntExtra("key_sel_index", -1);
		if(m_nSelFileIndex<0){
			finish();
			return;
		}
		m_fAspectX = getIntent().getFloatExtra("key_aspect_x", 1.f);
		m_fAspectY = getIntent().getFloatExtra("key_aspect_y", 1.f);
		InitView();
		setGoogleAnalytics("사진인화 미리보기");
	}

	private void InitView() {
		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_print_preview);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_prevImageView = (PreviewImageView)findViewById(R.id.imgPhoto);
		
		Bitmap bmp = null;
		
		PrintContents.PrintFile tmpPrintfile = PrintContents.lstPrintFiles.get(m_nSelFileIndex);
		bmp = Utils.getSafeDecodeBitmap(tmpPrintfile.getRealPrintFilePath(),1024);
		if(bmp.getHeight() <= bmp.getWidth()){ // 가로(또는 정사각형)이면 회전해준다.
			Matrix mat = new Matrix();
			mat.postRotate(90);
			Bitmap tmpBitmap = bmp;
			// createBitmap with the matrix returns a new bitmap, so the source is recycled
			// afterwards; for example, 1500x1000 becomes 1000x1500.
			bmp = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), mat, true);
			try {
				tmpBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 사진 테두리 적용
		switch(tmpPrintfile.m_nPrintOption){
		// Options 1 and 3 turn the border on, and 0 and 2 turn it off; any other value keeps the
		// false default.
		case 1:
		case 3:
			m_bBorderOn = true;
			break;
		case 0:
		case 2:
			m_bBorderOn = false;
			break;
		}
		
		if(tmpPrintfile.m_nPrintOption < 2){ // border도 포함이다.
			// Options 0 and 1 pad the photo to the print ratio, while 2, 3 and any higher value
			// copy it unchanged; both paths start polling after 50 ms.
			m_bmp = makePreviewBitmap_withImageFull(bmp, m_fAspectX, m_fAspectY);
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
		else{
			m_bmp = makePreviewBitmap_withPaperFull(bmp, m_fAspectX, m_fAspectY);
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
	
	}
	// 뷰 크기가 정해질 때까지 기다렸다가 미리보기를 초기화한다.
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			if(m_prevImageView != null){
				// Zero width or height means layout has not run yet, so it retries every 100 ms
				// until it has.
				if(m_prevImageView.getWidth()>0 && m_prevImageView.getHeight()>0){
					m_prevImageView.init(PrintPreviewActivity.this, m_bmp, m_fAspectX, m_fAspectY, m_bBorderOn);
					m_prevImageView.invalidate();
				}
				else{
					mhandler.sendEmptyMessageDelayed(0, 100);
				}
			}
			else{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};

	/**
	 * Centres the whole photo on a white canvas whose height/width equals
	 * fRatio_print_y/fRatio_print_x, padding the short side, then recycles the input. With ratio
	 * 4:6 and a 1000x2000 image, 2.0 > 1.5, so the height stays 2000 and the width becomes
	 * 2000*4/6 = 1333. The image lands at (166,0)-(1166,2000), leaving white bars left and right.
	 */
	private Bitmap makePreviewBitmap_withImageFull(Bitmap bmp, float fRatio_print_x, float fRatio_print_y){
		int nImageWidth = bmp.getWidth(), nImageHeight = bmp.getHeight();
		int nTargetWidth, nTargetHeight;
		if((float)nImageHeight/(float)nImageWidth > fRatio_print_y/fRatio_print_x){ // 이미지가 프린트사진보다 길쭉하다.
			nTargetHeight = nImageHeight;
			nTargetWidth = (int)(nImageHeight*fRatio_print_x/fRatio_print_y);
		}
		else{ // 이미지가 프린트사진보다 짧다.
			nTargetWidth = nImageWidth;
			nTargetHeight = (int)(nImageWidth*fRatio_print_y/fRatio_print_x);
		}
		Canvas cv = new Canvas();
		Paint pt = new Paint();
		Bitmap tarBitmap = Bitmap.createBitmap(nTargetWidth, nTargetHeight, Bitmap.Config.ARGB_8888);
		cv.setBitmap(tarBitmap);
		cv.drawColor(0xFFFFFFFF);

		Rect rectSrc = new Rect(0, 0, nImageWidth, nImageHeight);
		Rect rectTarget = new Rect((nTargetWidth-nImageWidth)/2, (nTargetHeight-nImageHeight)/2,
				(nTargetWidth+nImageWidth)/2, (nTargetHeight+nImageHeight)/2 );
		cv.drawBitmap(bmp, rectSrc, rectTarget, pt);
		try {
			bmp.recycle();
		} catch (Exception e) {
		}
		return tarBitmap;
	}
	/**
	 * Draws the photo 1:1 into a new ARGB_8888 bitmap of the same size and recycles the input, so
	 * no padding is added.
	 */
	private Bitmap makePreviewBitmap_withPaperFull(Bitmap bmp, float fRatio_print_x, float fRatio_print_y){
		int nWidth = bmp.getWidth(), nHeight = bmp.getHeight();
		Canvas cv = new Canvas();
		Paint pt = new Paint();
		Bitmap tarBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		cv.setBitmap(tarBitmap);

		Rect rectSrc = new Rect(0, 0, nWidth, nHeight);
		cv.drawBitmap(bmp, rectSrc, rectSrc, pt);

		try {
			bmp.recycle();
		} catch (Exception e) {
		}
		return tarBitmap;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending poll so handleMessage does not run after the activity is gone.
		mhandler.removeMessages(0);
		System.gc();
	}
	
}
