/*
 * Shows one image from the URL in the "key_url" extra inside an ImageTouchView, scaled to the
 * screen width. Picasso loads it through matchWidthTransformation. On success the view appears and
 * the loading spinner hides; on failure a toast is shown and the screen closes.
 */
package com.cyrinix.lguplusprint.info;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.ui.ImageTouchView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PlusImageShowActivity extends BaseActivity {

	String m_strUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plus_image_show);
		SMLog.e("DEBUG","PlusImageShowActivity");
		m_strUrl = getIntent().getStringExtra("key_url");

		initView();
	}

	private void initView() {
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.txtTopTitle)).setText("+ PLUS 구매 정보");

		// Picasso loads asynchronously, so the view and the spinner change only inside these
		// callbacks.
		Picasso.get().load(m_strUrl).transform(matchWidthTransformation).into((ImageTouchView)findViewById(R.id.imgPhoto), new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() {
				findViewById(R.id.imgPhoto).setVisibility(View.VISIBLE);
				findViewById(R.id.progLoading).setVisibility(View.GONE);
			}

			@Override
			public void onError(Exception e) {
				Toast.makeText(PlusImageShowActivity.this, "이미지를 로드할수 없습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	// 화면 너비에 맞춰 비율을 유지하며 이미지 크기 조정
	private Transformation matchWidthTransformation = new Transformation() {

		int targetWidth;

		@Override
		public Bitmap transform(Bitmap source) {

			// Keeps the aspect ratio: a 1000x1500 source on a 1080-pixel-wide screen gives a ratio
			// of 1.5 and a 1080x1620 result. The int cast truncates any fractional height.
			targetWidth = Utils.getScreenWidth(PlusImageShowActivity.this);
			double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
			int targetHeight = (int) (targetWidth * aspectRatio);
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

			// The source is recycled only when scaling made a new bitmap, because recycling the
			// bitmap being returned would leave nothing to draw.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// The key includes the screen width, so Picasso caches separate results for different
			// widths.
			return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(PlusImageShowActivity.this));
		}
	};
}
