/*
 * Lets the user pick one print size, copy count, border and type, then applies them to every file
 * in PrintContents.lstPrintFiles. onCreate reads the size id and origin code from the intent,
 * looks up the size info in the GlobalStat list that matches the origin, and closes the screen if
 * either is invalid. InitView wires the controls and shows the first photo. The size, count and
 * dialog handlers change only fields and labels; nothing reaches the files until the finish button
 * copies the choices onto each one and returns RESULT_OK. The back button and the system back key
 * return RESULT_CANCELED and leave the files unchanged.
 */
package com.cyrinix.lguplusprint.print.print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;

import java.util.ArrayList;

public class PrintSizeSettingTotalActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Application object, cast in onCreate; it supplies the three size lists.
	 */
	GlobalStat globalStat;

	/**
	 * Chosen size id. It starts from the intent extra, is moved by the size up/down buttons, and
	 * is copied to every file on finish.
	 */
	int m_nSizeId;
	/**
	 * Looked up once in onCreate and used only for the first size label, so it is not refreshed
	 * when the size buttons change m_nSizeId.
	 */
	GlobalStat.PrintSizeInfo m_infoPrintSize;

	/**
	 * Taken once in onCreate; it bounds photo paging and the finish loop.
	 */
	int m_nSelFileCnt = 0;
	int m_nSelFileIndex = 0;

	/**
	 * Origin code from the intent; it selects which of the three size lists onCreate and the size
	 * buttons use.
	 */
	int m_nFromWhere = -1;

	/**
	 * Bitmap of the photo on screen. showPhoto decodes only when this is null, so paging recycles
	 * it and clears it first.
	 */
	Bitmap m_bmpPhoto = null;
	int m_nCurPhotoWidth, m_nCurPhotoHeight;

	int m_nPrintSizeIndex = 0;
	/**
	 * Copies per file; the down button keeps it at 1 or more.
	 */
	int m_nPrintCount = 1;
	int m_nPrintOption = 0;
	int m_nPrintLightIndex = 0;

	/**
	 * Indices chosen in the border and type dialogs, into GlobalConst.PRINT_BORDER_OPTIONS and
	 * PRINT_TYPE_OPTIONS.
	 */
	int m_borderPosition = 0;
	int m_typePosition = 0;


	@Override    
	protected void onCreate(Bundle savedInstanceState)
	{   
		super.onCreate(savedInstanceState);
		setContentView(com.cyrinix.lguplusprint.R.layout.activity_print_size_setting_total);

		SMLog.e("DEBUG","PrintSizeSettingTotalActivity");
		// The -1 default makes a missing extra fail the check below.
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

		if((m_nSizeId < 0))
		{
			Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		globalStat = (GlobalStat)getApplication();
		// The standard codes use the regular size list, the polaroid codes the polaroid list, the
		// square codes the square list. Any other value leaves m_infoPrintSize null, so the check below closes the screen.
		switch (m_nFromWhere) {

		case GlobalConst.WHERE_PRINT_SIZE:
		case GlobalConst.WHERE_PRINT_SETTING:
			m_infoPrintSize = globalStat.getPrintSizeInfoBySizeId(m_nSizeId);
			break;

		case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
		case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
			m_infoPrintSize = globalStat.getPrintPolaroidSizeInfoBySizeId(m_nSizeId);
			break;

		case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
		case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
			m_infoPrintSize = globalStat.getPrintSqaureSizeInfoBySizeId(m_nSizeId);
			break;

		default:
			break;
		}
		if((m_infoPrintSize == null))
		{
			Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// lstPrintFiles is shared static state; showPhoto reads the entry at index 0 right away.
		m_nSelFileCnt = PrintContents.lstPrintFiles.size();
		m_nSelFileIndex = 0;
		m_bmpPhoto = null;
		m_nPrintOption = 2;

		InitView();
		setGoogleAnalytics("사진인화 설정");
	}

	private void InitView()
	{
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_setting_all);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		TextView txtView = (TextView)findViewById(R.id.btnTopRight);
		txtView.setText(R.string.btn_setting_finish);
		txtView.setVisibility(View.VISIBLE);
		txtView.setOnClickListener(this);

		findViewById(R.id.imgBtnNextPhoto).setOnClickListener(this);
		findViewById(R.id.imgBtnPrevPhoto).setOnClickListener(this);
		findViewById(R.id.layoutBorder).setOnClickListener(this);
		findViewById(R.id.layoutType).setOnClickListener(this);

		((TextView)findViewById(R.id.txtBorder)).setText(GlobalConst.PRINT_BORDER_OPTIONS[m_borderPosition]);
		((TextView)findViewById(R.id.txtType)).setText(GlobalConst.PRINT_TYPE_OPTIONS[m_typePosition]);
		((TextView)findViewById(R.id.txtPrintSize)).setText(m_infoPrintSize.m_strSizeNm);

		// Finds the current id's position in the origin's list and steps to the next entry; at the
		// last entry nothing changes. If the id is not found, the search leaves index 0, so a
		// press moves to index 1. Example: ids [10,20,30] with m_nSizeId 20 give index 1, so the
		// id becomes 30 and the label updates; a second press at index 2 does nothing.
		findViewById(R.id.imgBtnPrintSizeUp).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ArrayList<GlobalStat.PrintSizeInfo> printSizeInfoArray = null;
				switch (m_nFromWhere) {

				case GlobalConst.WHERE_PRINT_SIZE:
				case GlobalConst.WHERE_PRINT_SETTING:
					printSizeInfoArray = globalStat.getPrintSizeInfo();
					break;

				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					printSizeInfoArray = globalStat.getPrintPolaroidSizeInfo();
					break;

				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					printSizeInfoArray = globalStat.getPrintSqaureSizeInfo();
					break;

				default:
					break;
				}

				int nCurSizeIndex = 0;
				for(int i=0; i<printSizeInfoArray.size(); i++)
				{
					if((m_nSizeId == printSizeInfoArray.get(i).m_nSizeId))
					{
						nCurSizeIndex = i;
						break;
					}
				}
				if((nCurSizeIndex < printSizeInfoArray.size()-1))
				{
					nCurSizeIndex++;
					m_nSizeId = printSizeInfoArray.get(nCurSizeIndex).m_nSizeId;
					((TextView)findViewById(R.id.txtPrintSize)).setText(printSizeInfoArray.get(nCurSizeIndex).m_strSizeNm);
				}
			}
		});
		// Same search as the up button, but it steps to the previous entry and stops at index 0.
		findViewById(R.id.imgBtnPrintSizeDown).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ArrayList<GlobalStat.PrintSizeInfo> printSizeInfoArray = null;
				switch (m_nFromWhere) {

				case GlobalConst.WHERE_PRINT_SIZE:
				case GlobalConst.WHERE_PRINT_SETTING:
					printSizeInfoArray = globalStat.getPrintSizeInfo();
					break;

				case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
				case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
					printSizeInfoArray = globalStat.getPrintPolaroidSizeInfo();
					break;

				case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
				case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
					printSizeInfoArray = globalStat.getPrintSqaureSizeInfo();
					break;

				default:
					break;
				}

				int nCurSizeIndex = 0;
				for(int i=0; i<printSizeInfoArray.size(); i++)
				{
					if((m_nSizeId == printSizeInfoArray.get(i).m_nSizeId))
					{
						nCurSizeIndex = i;
						break;
					}
				}
				if((nCurSizeIndex > 0))
				{
					nCurSizeIndex--;
					m_nSizeId = printSizeInfoArray.get(nCurSizeIndex).m_nSizeId;
					((TextView)findViewById(R.id.txtPrintSize)).setText(printSizeInfoArray.get(nCurSizeIndex).m_strSizeNm);
				}
			}
		});

		((TextView)findViewById(R.id.txtPrintCount)).setText(String.valueOf(m_nPrintCount));
		findViewById(R.id.imgBtnPrintCountUp).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_nPrintCount++;
				((TextView)findViewById(R.id.txtPrintCount)).setText(String.valueOf(m_nPrintCount));
			}
		});
		findViewById(R.id.imgBtnPrintCountDown).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clamped at 1, so pressing down at 1 leaves 1.
				m_nPrintCount = m_nPrintCount > 1 ? m_nPrintCount - 1 : 1;
				((TextView)findViewById(R.id.txtPrintCount)).setText(String.valueOf(m_nPrintCount));
			}
		});

		showPhoto();
	}

	/**
	 * Shows the file at m_nSelFileIndex and records its stored width and height. It decodes
	 * through Utils.getSafeDecodeBitmap only when no bitmap is cached.
	 */
	private void showPhoto()
	{
		ImageView imgPhoto = (ImageView)findViewById(R.id.imgPhoto);

		PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(m_nSelFileIndex);

		m_nCurPhotoWidth = printFile.m_nWidth;
		m_nCurPhotoHeight = printFile.m_nHeight;

		if((m_bmpPhoto == null))
			m_bmpPhoto = Utils.getSafeDecodeBitmap(printFile.m_strFullPath, 1000);
		imgPhoto.setImageBitmap(m_bmpPhoto);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.imgBtnBack:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.btnTopRight:
			// Every selected file gets the same count, size and option, overwriting its earlier
			// values.
			for(int i=0; i<m_nSelFileCnt; i++)
			{
				PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
				printFile.m_nPrintCount = m_nPrintCount;
				printFile.m_nSizeId = m_nSizeId;
				// Packs type and border into one value, with two border slots per type: type 1
				// with border 1 gives 1*2+1 = 3, and type 0 with border 1 gives 1.
				printFile.m_nPrintOption = m_typePosition*2 + m_borderPosition;
			}

			setResult(RESULT_OK);
			finish();
			break;

		case R.id.imgBtnNextPhoto:
			// Moves only when not on the last file. The old bitmap is recycled and nulled so that
			// showPhoto decodes the new file instead of showing the cached one.
			if((m_nSelFileIndex < m_nSelFileCnt - 1))
			{
				m_nSelFileIndex++;

				if((m_bmpPhoto != null))
				{
					try{
						m_bmpPhoto.recycle();
					}catch(Exception e){
						e.printStackTrace();
					}
					m_bmpPhoto = null;
				}
				showPhoto();
			}
			break;

		case R.id.imgBtnPrevPhoto:
			// Mirror of the next button, stopping at index 0.
			if((m_nSelFileIndex > 0))
			{
				m_nSelFileIndex--;

				if((m_bmpPhoto != null))
				{
					try{
						m_bmpPhoto.recycle();
					}catch(Exception e){
						e.printStackTrace();
					}
					m_bmpPhoto = null;
				}
				showPhoto();
			}
			break;

		case R.id.layoutBorder:
			AlertDialog.Builder dialogBorder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
			dialogBorder.setTitle("옵션 선택");
			// The chosen row index updates only the field and the label; the files change on
			// finish.
			dialogBorder.setItems(GlobalConst.PRINT_BORDER_OPTIONS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_borderPosition = which;
					((TextView)findViewById(R.id.txtBorder)).setText(GlobalConst.PRINT_BORDER_OPTIONS[m_borderPosition]);
				}
			});
			dialogBorder.create().show();
			break;

		case R.id.layoutType:
			AlertDialog.Builder dialogType= new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
			dialogType.setTitle("옵션 선택");
			dialogType.setItems(GlobalConst.PRINT_TYPE_OPTIONS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_typePosition= which;
					((TextView)findViewById(R.id.txtType)).setText(GlobalConst.PRINT_TYPE_OPTIONS[m_typePosition]);
				}
			});
			dialogType.create().show();
			break;
		}
	}

	/**
	 * Same result as the back button.
	 */
	@Override
	public void onBackPressed(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
