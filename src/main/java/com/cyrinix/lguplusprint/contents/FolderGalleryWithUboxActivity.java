/*
 * Acts as a relay with no screen of its own. onCreate reads the caller's extras, resets or keeps
 * the static selection lists in PrintContents and AlbumContents depending on the caller, and opens
 * GalleryAllActivity for a result. When that result returns, an OK result goes to goPrintSetting
 * and anything else goes through onBackPressed. goPrintSetting then either hands a single picked
 * file back to the caller or chooses the next product screen from m_nFromWhere and the shared
 * PrintContents.lstPrintFiles. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes the relay when the upload-finished action arrives.
 */
package com.cyrinix.lguplusprint.contents;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import java.io.Serializable;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.AlbumContents;
import com.cyrinix.lguplusprint.calendar.LandCalendarNewActivity;
import com.cyrinix.lguplusprint.fancy.FancyEditActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumThemeActivity;
import com.cyrinix.lguplusprint.frame.FramePrintSettingActivity;
import com.cyrinix.lguplusprint.gallery.GalleryAllActivity;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.cyrinix.lguplusprint.print.giftpack.GiftPackActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationEditActivity;
import com.cyrinix.lguplusprint.print.mcalendar.MCalendarActivity;
import com.cyrinix.lguplusprint.print.polariodpack.PolariodPackActivity;
import com.cyrinix.lguplusprint.print.print.NewPrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.print.PrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.squarepack.SquarePackActivity;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameActivity;

public class FolderGalleryWithUboxActivity extends BaseActivity
{
	/**
	 * Request code for the GalleryAllActivity launch; onActivityResult acts only on this code and
	 * ignores any other.
	 */
	public static final int REQ_CODE_SEL_FOLDER = 1;

	int 				m_nPidx = -1;
	int 				m_nSizeId = -1;
	int 				m_nFromWhere = -1;
	/**
	 * Defaults to 0 when the extra is missing, unlike the -1 defaults of the fields above; it is
	 * forwarded unchanged to most of the next screens.
	 */
	int					m_nTidx;
	
	String				m_sProductName = "";
	int 				m_nLimitCount;
	int 				m_nLimitType;
	boolean				m_bIsCollage;
	
	/**
	 * Read from the caller and sent back as key_file_idx in the single-select result, so the
	 * caller learns which of its slots the picked file belongs to.
	 */
	int 				m_nFileIdx;
	
	ProgressDialog 		m_dlgWait = null;	

	boolean m_bIsOneSelect;
	int m_nSelPosition;
	
	public static int gSelDirId = -1;
	public static int gFileIndexForRepleac = -1;
	/**
	 * Carried under the key "key_databse_id" both when read and when forwarded, so every receiving
	 * screen must use that exact spelling.
	 */
	long mDatabaseId = -1;
	
	int m_nMaxCount;
	
	/**
	 * Finishes this relay when the upload-finished action is broadcast, so it does not stay on the
	 * back stack after an upload; a null intent is ignored.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return;
			
			if("com.cyrinix.lguplusprint.photobook_upload_finished".equals(intent.getAction()))
			{
				FolderGalleryWithUboxActivity.this.finish();
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		SMLog.e("DEBUG", "FolderGalleryWithUboxActivity");
		
		// A value of -1 means the extra was absent for from-where, pidx and size id; the routing
		// in goPrintSetting then matches no specific branch and falls to the final else.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nLimitCount = getIntent().getIntExtra("key_count", 0);
		m_nLimitType = getIntent().getIntExtra("limit_type", 0);
		m_bIsCollage = getIntent().getBooleanExtra("key_is_collage", false);
		
		m_bIsOneSelect = getIntent().getBooleanExtra("key_one_select", false);
		m_nSelPosition = getIntent().getIntExtra("key_selposition", 0);
		
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		m_nMaxCount = getIntent().getIntExtra("key_max_count", -1);
		
		// getStringExtra returns null when the key is missing, so m_sProductName can become null;
		// it is read only in the flip book branch.
		m_sProductName = getIntent().getStringExtra("key_album_name");
		
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		
		// The shared selection lists are reset only for multi-select. The print setting callers keep
		// lstPrintFiles, recompute it across all folders and clear only the album list. The sticker
		// setting and collage callers keep both lists so an earlier selection carries over.
		if(m_bIsOneSelect == false)
		{
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || 
					m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING )
			{
				PrintContents.calSelectedFilesByAllDirs();
				AlbumContents.selectedFiles.clear();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_FRAME_SETTING )
			{
				PrintContents.lstPrintFiles.clear();
				AlbumContents.selectedFiles.clear();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_STICKER_SETTING || m_nFromWhere == GlobalConst.WHERE_COLLAGE)
			{
				// Do nothing!
			}
			else
			{
				PrintContents.lstPrintFiles.clear();
				AlbumContents.selectedFiles.clear();
			}
		}
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		IntentFilter l_kFilter = new IntentFilter();
		l_kFilter.addAction("com.cyrinix.lguplusprint.photobook_upload_finished");
		registerReceiver(myReceiver, l_kFilter);
		
		// Only the selection limits and the identifiers the gallery needs are forwarded; m_nTidx,
		// m_nFileIdx and the product name stay here for routing after the gallery returns.
		Intent intent = new Intent(this, GalleryAllActivity.class);
		intent.putExtra("key_count", m_nLimitCount);
		intent.putExtra("limit_type", m_nLimitType);
		intent.putExtra("key_selposition", m_nSelPosition);
		intent.putExtra("key_one_select", m_bIsOneSelect);
		intent.putExtra("key_is_collage", m_bIsCollage);
		intent.putExtra("key_max_count", m_nMaxCount);
		intent.putExtra("key_databse_id", mDatabaseId);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_size_id", m_nSizeId);
		intent.putExtra("key_pidx", m_nPidx);
		overridePendingTransition(0,0);
		startActivityForResult(intent, REQ_CODE_SEL_FOLDER);
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQ_CODE_SEL_FOLDER)
		{
			if(resultCode == RESULT_OK)
			{
				goPrintSetting(data);
			}
			else
			{
				// A cancelled gallery goes through the same rules as the back key, so a print
				// setting caller in multi-select still moves on to a size setting screen.
				onBackPressed();
			}
		}
    }
	
	@Override
	public void onBackPressed()
	{
		// For the print setting callers in multi-select, back still moves forward to the size setting
		// screen, even with nothing selected. WHERE_FRAME_CHANGE_IMAGE gets an explicit RESULT_CANCELED. Other callers finish with
		// Activity's default result, which is also RESULT_CANCELED.
		if(!m_bIsOneSelect && (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || 
				m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING ))
		{
			// Passing null is harmless here because goPrintSetting reads data only when
			// m_bIsOneSelect is true, and this branch requires it to be false.
			goPrintSetting(null);
		}
		else
		{
			if(m_nFromWhere == GlobalConst.WHERE_FRAME_CHANGE_IMAGE)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			else {
				finish();
			}
		}
	}
	
	/**
	 * Decides where the user goes after picking photos; each branch that opens a screen also
	 * finishes this relay, so back from that screen returns past the relay.
	 */
	private void goPrintSetting(Intent data)
	{
		if(m_bIsOneSelect)
		{
			// In single-select mode, data must be non-null and should carry key_dst_path; a
			// missing thumb id becomes 0 and a missing folder id becomes null.
			String path = data.getStringExtra("key_dst_path");
			long thumbid = data.getLongExtra("key_thumbid", 0);
			String folderid = data.getStringExtra("key_folderid");
			
			Intent rintent = new Intent();
			rintent.putExtra("key_thumbid", thumbid);
			rintent.putExtra("key_folderid", folderid);
			rintent.putExtra("key_file_idx", m_nFileIdx);
			rintent.putExtra("key_dst_path", path);
			setResult(RESULT_OK, rintent);
			finish();
			return;
		}

		// With an empty selection, the print setting callers still open the size setting screen. Every
		// other caller gets a toast and this activity stays open.
		if(PrintContents.lstPrintFiles.size() < 1)
		{
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || 
					m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING )
			{
				// With an empty selection, even WHERE_PRINT_SETTING opens PrintSizeSettingActivity
				// here. With a non-empty selection it opens NewPrintSizeSettingActivity instead.
				Intent intent = new Intent(this, PrintSizeSettingActivity.class);
				overridePendingTransition(0,0);
				
				intent.putExtra("key_from_where", m_nFromWhere);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_databse_id", mDatabaseId);
				startActivity(intent);
				finish();
			}
			else
			{
            	Toast.makeText(FolderGalleryWithUboxActivity.this, R.string.msg_err_no_select_photo, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// Branches are tested in order and the first match wins, so a caller that matches an
			// earlier product branch never reaches the later collage or default branches.
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING)
			{
				Intent intent = new Intent(this, NewPrintSizeSettingActivity.class);
				overridePendingTransition(0,0);

				// Only files still without a size (-1) get the caller's size; files that already
				// carry one keep it. For example, with caller size 3 and file sizes [-1, 5], the
				// sizes become [3, 5].
				for(int i = 0; i < PrintContents.lstPrintFiles.size();i++)
				{
					if(PrintContents.lstPrintFiles.get(i).m_nSizeId == -1)
						PrintContents.lstPrintFiles.get(i).m_nSizeId = m_nSizeId;
				}

				intent.putExtra("key_from_where", m_nFromWhere);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_databse_id", mDatabaseId);
				startActivity(intent);
				finish();		
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE || 
					m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING)
			{
				// Uses the same size defaulting as the branch above but does not forward the
				// database id.
				Intent intent = new Intent(this, PrintSizeSettingActivity.class);
				overridePendingTransition(0,0);

				for(int i = 0; i < PrintContents.lstPrintFiles.size();i++)
				{
					if(PrintContents.lstPrintFiles.get(i).m_nSizeId == -1)
						PrintContents.lstPrintFiles.get(i).m_nSizeId = m_nSizeId;
				}

				intent.putExtra("key_from_where", m_nFromWhere);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_tidx", m_nTidx);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_SQUARE_PACK || m_nFromWhere == GlobalConst.WHERE_SQUARE_SETTING)
			{
				Intent intent = new Intent(this, SquarePackActivity.class);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				overridePendingTransition(0,0);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_POLARIOD_PACK || m_nFromWhere == GlobalConst.WHERE_POLARIOD_SETTING)
			{
				Intent intent = new Intent(this, PolariodPackActivity.class);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				overridePendingTransition(0,0);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_GIFT_PACK || m_nFromWhere == GlobalConst.WHERE_GIFT_PACK_SETTING)
			{
				Intent intent = new Intent(this, GiftPackActivity.class);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				overridePendingTransition(0,0);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_MCALENDAR)
			{
				Intent intent = new Intent(this, MCalendarActivity.class);
				// The calendar screens both receive a key_cidx, but it comes from different
				// fields: MCalendar gets m_nSizeId, while the calendar branch below gets m_nPidx.
				intent.putExtra("key_cidx", m_nSizeId);
				intent.putExtra("key_tidx", m_nTidx);
				overridePendingTransition(0,0);
				startActivity(intent);
				finish();
			}			
			else if(m_nFromWhere == GlobalConst.WHERE_CALENDAR)
			{
				Intent intent = new Intent(this, LandCalendarNewActivity.class);
				intent.putExtra("key_cidx", m_nPidx);
				intent.putExtra("FROM_RESOURCE", true);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_STICKER_FRAME)
			{
				Intent intent = new Intent(this, StickerFrameActivity.class);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				overridePendingTransition(0,0);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_IDENTIFICATION)
			{
				// Only the first selected file is edited, even if more are selected.
				String m_sSrcPath = PrintContents.lstPrintFiles.get(0).getRealPrintFilePath();
		    	
		    	// The last path segment is the file name; for "/sdcard/DCIM/photo.v2.jpg" this
		    	// gives "photo.v2.jpg".
		    	String[] tArr1 = m_sSrcPath.split("/");
				String m_sFileName = tArr1[tArr1.length-1];
				
				// destination: same file name in the temp dir with a "_dst" suffix before the extension
				String[] tArr2 = m_sFileName.split("\\.");
				String m_sTmpPath = GlobalConst.PRINTTEMP_DIR+ "/" + tArr2[0];
				
				// Continuing the example, tArr2 is [photo, v2, jpg]. The loop restores the inner
				// ".v2", then "_dst" and ".jpg" are added, which gives PRINTTEMP_DIR +
				// "/photo.v2_dst.jpg".
				for(int i=1; i<tArr2.length-1;i++)	m_sTmpPath += "."+tArr2[i];

				m_sTmpPath += "_dst";
				m_sTmpPath += "."+tArr2[tArr2.length-1];
				
				Intent intent = new Intent(this, IdentificationEditActivity.class);
				intent.putExtra("type", m_nSizeId);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_src_path", m_sSrcPath);
				intent.putExtra("key_dst_path", m_sTmpPath);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_FRAME)
			{
				Intent intent = new Intent(this, FramePrintSettingActivity.class);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_size_id", m_nSizeId);
				overridePendingTransition(0,0);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_PRINT_STICKER_SETTING || m_bIsCollage)
			{
				setResult(RESULT_OK);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_FRAME_CHANGE_IMAGE)
			{
				setResult(RESULT_OK);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_FANCY)
			{
				Intent intent = new Intent(this, FancyEditActivity.class);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_from_where", m_nFromWhere);
				intent.putExtra("key_pidx", m_nPidx);
				intent.putExtra("key_tidx", m_nTidx);
				// The key_obj extra from the original intent is passed on as received; it is null
				// if the caller did not supply it.
				Serializable obj = getIntent().getSerializableExtra("key_obj");
				intent.putExtra("key_obj", obj);
				overridePendingTransition(0, 0);
				startActivity(intent);
				finish();
			}
			else if(m_nFromWhere == GlobalConst.WHERE_FLIP_BOOK)
			{
				Intent intent = new Intent(this, AlbumThemeActivity.class);
				intent.putExtra("key_size_id", m_nSizeId);
				intent.putExtra("key_album_name", m_sProductName);
				// The selection is sent from GalleryGlobalData.stSelectedFiles, while the
				// emptiness check above looks only at PrintContents.lstPrintFiles.
				intent.putExtra("key_param_array", GalleryGlobalData.stSelectedFiles);
				startActivity(intent);
				finish();	
			}
			else if(m_nFromWhere == GlobalConst.WHERE_FLIP_BOOK_ADD_PAGE)
			{
				// When adding pages, the selection goes back to the existing flip book instead of
				// opening the theme screen.
				Intent intent = new Intent();
				intent.putExtra("key_param_array", GalleryGlobalData.stSelectedFiles);
				setResult(RESULT_OK, intent);
				finish();				
			}
			else
			{
				// Any caller not matched above gets a plain RESULT_OK with no data.
				setResult(RESULT_OK);
				finish();
			}
		}		
	}
}
