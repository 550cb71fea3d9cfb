/*
 * Shows an order summary for a flip album and prices it by quantity. onCreate reads the page list,
 * theme index, album name, album id, item height, size index and tidx from the launching intent,
 * then shows the cover image and fills the size and price labels. Each press of plus or minus
 * changes the quantity and recomputes them. The top-right button passes the collected values, with
 * the quantity and scale rate, to AlbumUploadProgressActivity, sends a local "finish_preview"
 * broadcast and closes this screen.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumSizeInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AlbumCountActivity extends Activity implements View.OnClickListener {

	TextView tvSize, tvPrice;

	EditText etCount;
	int m_nTidx;

	private int m_nThemeIdx = 0;
	private String m_strAlbumName = "";
	private String m_strAlbumSize = "";
	/**
	 * Order quantity; starts at 1 and the minus button stops it from going below 1.
	 */
	private int m_nCount = 1;
	/**
	 * Scale from the item height to the chosen print size, computed in setAlbumInfo and forwarded
	 * as key_param6.
	 */
	private float m_fRate;

	private long m_nAlbumId;

	/**
	 * One less than the number of entries in the received page list.
	 */
	private int m_nPageCount;

	private int m_nItemHeight;

	int m_nSizeId = 0;

	/**
	 * Replaced in onCreate by the list from the intent; the upload screen receives this same
	 * reference as key_param_array.
	 */
	private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	ArrayList<AlbumSizeInfo> arrSizeList = new ArrayList<AlbumSizeInfo>();

	GlobalStat globalstate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_size_count);
		SMLog.e("DEBUG", "AlbumCountActivity");

		globalstate = (GlobalStat) getApplicationContext();

		arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
		m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
		m_strAlbumName = getIntent().getStringExtra("key_param2");
		m_nAlbumId = getIntent().getLongExtra("key_param3", 0);
		m_nItemHeight = getIntent().getIntExtra("key_param4", 0);

		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		m_nSizeId = getIntent().getIntExtra("key_size_id", 0);

		SMLog.e("DEBUG", String.format("GlobalConst.KEY_PARAM1 m_nThemeIdx:%s", m_nThemeIdx));
		SMLog.e("DEBUG", String.format("GlobalConst.KEY_PARAM2 m_strAlbumName:%s", m_strAlbumName));
		SMLog.e("DEBUG", String.format("GlobalConst.KEY_PARAM3 m_nAlbumId:%s", m_nAlbumId));
		SMLog.e("DEBUG", String.format("GlobalConst.KEY_PARAM4 m_nItemHeight:%s", m_nItemHeight));

		SMLog.e("DEBUG", String.format("GlobalConst.KEY_TIDX m_nTidx:%s", m_nTidx));

		SMLog.e("DEBUG", String.format("GlobalConst.KEY_SIZE_ID m_nSizeId:%s", m_nSizeId));

		// Keeps a negative size index from reaching the size list lookups in setAlbumInfo.
		if (m_nSizeId < 0) {
			m_nSizeId = 0;
		}

		// A missing album id falls back to 0, so an absent extra and an item height under 50 both
		// close the screen with no views set up.
		if (m_nAlbumId == 0 || m_nItemHeight < 50) {
			finish();
		} else {
			m_nPageCount = arrPageList.size() - 1;

			((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order_check);

			TextView tv = (TextView) findViewById(R.id.btnTopRight);
			tv.setVisibility(View.VISIBLE);
			tv.setText(getResources().getString(R.string.btn_order));
			tv.setOnClickListener(this);

			// Order matters: InitView binds tvSize and tvPrice and loadSizeInfo fills the size
			// list, and setAlbumInfo uses both.
			InitView();

			loadSizeInfo();

			setAlbumInfo();
		}

	}

	private void InitView() {

		ImageView imageView = (ImageView) findViewById(R.id.imgPhoto);
		String strPath = "file://" + String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN,String.valueOf(m_nAlbumId));

		MyImageLoader.loadImageWithPicasso(this, imageView, strPath);

		tvSize = (TextView) findViewById(R.id.tvSize);
		tvPrice = (TextView) findViewById(R.id.tvPrice);

		findViewById(R.id.liCoverType).setVisibility(View.GONE);

		findViewById(R.id.btn_Plus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_nCount++;

				TextView textCount = (TextView) findViewById(R.id.text_OrderCount);
				textCount.setText(String.valueOf(m_nCount));

				setAlbumInfo();
			}
		});

		findViewById(R.id.btn_Minus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A quantity of 1 is the floor, so the press is ignored and the price is not
				// recomputed.
				if (m_nCount < 2) {
					return;
				}

				m_nCount--;

				TextView textCount = (TextView) findViewById(R.id.text_OrderCount);
				textCount.setText(String.valueOf(m_nCount));

				setAlbumInfo();
			}
		});

	}

	private void loadSizeInfo() {
		arrSizeList = globalstate.getBookSizeList();
	}

	private void setAlbumInfo() {
		GlobalStat globalstate = (GlobalStat) getApplicationContext();
		DecimalFormat df = new DecimalFormat("#,##0");

		// m_nSizeId selects the size entry, so the label, base price and per-page price all come
		// from the same element.
		String strSize = arrSizeList.get(m_nSizeId).getSize();
		m_strAlbumSize = strSize;

		tvSize.setText(strSize);

		// Checked in the order 6, 8, 10, so the first matching digit wins. The division is float
		// division: an item height of 100 gives 4.32.
		if (m_strAlbumSize.contains("6")) {
			m_fRate = 432f / m_nItemHeight;
		} else if (m_strAlbumSize.contains("8")) {
			m_fRate = 576f / m_nItemHeight;
		} else if (m_strAlbumSize.contains("10")) {
			m_fRate = 720f / m_nItemHeight;
		} else {
			// An unrecognised size closes the screen before any price is shown, and m_fRate keeps
			// its previous value.
			Toast.makeText(this, "등록안된 사이즈입니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// pages beyond the basic page count are charged as additional pages
		int pageCount = m_nPageCount - (globalstate.getBookBasicPage()/2);

		long price = arrSizeList.get(m_nSizeId).getPrice();
		long addPrice = arrSizeList.get(m_nSizeId).getAddprice() * pageCount * 2;
		// Example: basic page 20 gives 10, so 15 pages leave 5 extra; add price 1000 × 5 × 2 =
		// 10000, plus base 30000 is 40000, times quantity 2 shows "80,000원".
		price = ((price+addPrice) * m_nCount );
		tvPrice.setText(df.format(price) + "원");
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { // get the clicked View Id here
		case R.id.btnTopRight:
			if( m_nCount == 0){
				Toast.makeText(this, "수량을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;				
			}
			
			Intent intent = new Intent(this, AlbumUploadProgressActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_param_array", arrPageList);
			intent.putExtra("key_param1", m_nThemeIdx);
			intent.putExtra("key_param2", m_strAlbumName);
			intent.putExtra("key_param3", m_nAlbumId);
			intent.putExtra("key_param4", m_strAlbumSize);
			intent.putExtra("key_param5", m_nCount);
			intent.putExtra("key_param6", m_fRate);
			intent.putExtra("key_size_id", m_nSizeId);
			// The database id is passed through unchanged, with -1 when the launching intent did
			// not carry one.
			intent.putExtra("key_databse_id", getIntent().getLongExtra("key_databse_id", -1));
			startActivity(intent);

			Intent broadcastIntent = new Intent("finish_preview");
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
			
			finish();
			break;
		default:

			break;
		}
	}
}
