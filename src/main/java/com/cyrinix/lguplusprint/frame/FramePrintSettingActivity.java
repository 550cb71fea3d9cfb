/*
 * Previews each selected photo set into a frame, lets the user edit it and set its print count,
 * then writes the final print images and moves on to upload. onCreate turns the application's
 * frame options into InfoOption entries indexed by position. TaskGetFrameDetail then downloads
 * each option's two frame images, sizes the grid rows and composes every preview through
 * onProcessingFrame and changeFrame. Edits come back through onActivityResult, which updates the
 * shared PrintContents.lstPrintFiles entry and rebuilds that preview in TaskProcessingImage. The
 * upload button runs TaskMakeCutLine, which draws each cropped photo into its full-size frame area
 * and then opens the upload screen.
 */
package com.cyrinix.lguplusprint.frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.CropNewActivity;
import com.cyrinix.lguplusprint.FilterNewActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.RotateNewActivity;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.contents.PrintContents.PrintFile;
import com.cyrinix.lguplusprint.dialog.AlertWifiDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FramePrintSettingActivity extends BaseActivity {
	GlobalStat                        globalStat;
	/**
	 * One entry per frame option, in the order the application lists them. Each entry's m_nOptIdx
	 * equals its index in this list, so a file's m_nOptIdx can be passed straight to get().
	 */
	ArrayList<InfoOption>               m_vtOptions;

	int                                 m_nPidx;
	int                                 m_nTidx;
	PrintImagesAdapter                  m_adapterPrintImages;
	
	DisplayImageOptions                 options;
	
	int                                 m_nScreenWidth;

	/**
	 * Request codes that onActivityResult routes on. Rotate and effect share one branch there
	 * because both return a new full image path and nothing else.
	 */
	final int REQ_CODE_ROTATE                   = 10;
	final int REQ_CODE_CROP                     = 11;
	final int REQ_CODE_EFFECT                   = 12;
		
	final int REQ_CODE_REPLACE_OTHER_IMAGE      = 32;

	/**
	 * The option index that onProcessingFrame applies. It starts from the key_size_id extra and is
	 * then overwritten by the color dialogs, by changeAllFrameColor and by each
	 * TaskProcessingImage constructor.
	 */
	int                                 m_nSelOptIdx                    = 0;
	String                              m_strOptName;
	/**
	 * Labels for both color dialogs, filled by TaskGetFrameDetail on its background thread in the
	 * same order as m_vtOptions, so a dialog position is also an option index.
	 */
	String[]                            m_arrOptionLabels;
	/**
	 * Number of grid rows and of files that the per-file loops visit. It starts as the size of
	 * PrintContents.lstPrintFiles and is decremented on each delete, as that list loses the same
	 * entry.
	 */
	int                                 m_nSelFileCnt                   = 0;
	protected ImageLoader               imageLoader                     = ImageLoader.getInstance();
	/**
	 * Choices for the set-all count dialog. The chosen position plus one becomes the count:
	 * position 4 ("5") gives 5 copies.
	 */
	String[]                            ARR_AMOUNTS                     = new String[] {"1", "2", "3", "4","5", "6", "7", "8","9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
	/**
	 * Pixel sizes of the last option whose two frame images both downloaded. The first pair comes
	 * from the first image and the _1 pair from the second. They stay 0 when no option downloaded
	 * both.
	 */
	int                                 m_nFrameWidth                   = 0, m_nFrameHeight = 0;
	int                                 m_nFrameWidth_1                 = 0, m_nFrameHeight_1 = 0;

	/**
	 * Row sizes computed in TaskGetFrameDetail.onPostExecute. Both widths are the base image's
	 * width, and each height keeps the aspect ratio of one of the frame sizes above.
	 */
	int                                 m_nItemViewWidth                = 0, m_nItemViewHeight = 0;
	int                                 m_nItemViewWidth1               = 0, m_nItemViewHeight1 = 0;

	/**
	 * One frame option: its label with price, the URLs of its two frame images, placement values
	 * for each image and the cutyn flag that TaskMakeCutLine checks for corner cut marks.
	 */
	public class InfoOption {
		public int getM_nOptIdx()
		{
			return m_nOptIdx;
		}
		
		public void setM_nOptIdx(int m_nOptIdx)
		{
			this.m_nOptIdx = m_nOptIdx;
		}
		
		public String getM_strOpt()
		{
			return m_strOpt;
		}
		
		public void setM_strOpt(String m_strOpt)
		{
			this.m_strOpt = m_strOpt;
		}
		
		public String getM_strOptImgUrl()
		{
			return m_strOptImgUrl;
		}
		
		public void setM_strOptImgUrl(String m_strOptImgUrl)
		{
			this.m_strOptImgUrl = m_strOptImgUrl;
		}
		
		public int getX() {
			return x;
		}

		public void setX(int x)
		{
			this.x = x;
		}
		
		public int getY()
		{
			return y;
		}
		
		public void setY(int y)
		{
			this.y = y;
		}
		
		public int getW()
		{
			return w;
		}
		
		public void setW(int w)
		{
			this.w = w;
		}
		
		public int getH()
		{
			return h;
		}
		
		public void setH(int h)
		{
			this.h = h;
		}
		
		public String getM_strOptImgUrl_1()
		{
			return m_strOptImgUrl_1;
		}
		
		public void setM_strOptImgUrl_1(String m_strOptImgUrl_1)
		{
			this.m_strOptImgUrl_1 = m_strOptImgUrl_1;
		}
		
		public int getX1()
		{
			return x1;
		}
		
		public void setX1(int x1)
		{
			this.x1 = x1;
		}
		
		public int getY1()
		{
			return y1;
		}
		
		public void setY1(int y1)
		{
			this.y1 = y1;
		}
		
		public int getW1()
		{
			return w1;
		}
		
		public void setW1(int w1)
		{
			this.w1 = w1;
		}
		
		public int getH1()
		{
			return h1;
		}
		
		public void setH1(int h1)
		{
			this.h1 = h1;
		}
		
		public String getM_strOptName()
		{
			return m_strOptName;
		}
		
		public void setM_strOptName(String m_strOptName)
		{
			this.m_strOptName = m_strOptName;
		}
		
		public String getCutyn()
		{
			return cutyn;
		}
		
		public void setCutyn(String cutyn)
		{
			this.cutyn = cutyn;
		}

		/**
		 * x/y/w/h belong to the first frame image and x1/y1/w1/h1 to the second. changeFrame and
		 * TaskMakeCutLine use x and y as the inset on every side of the photo area. w and h give
		 * the crop aspect ratio and, in getFrameScaled, the width that the scale divides by.
		 */
		private int m_nOptIdx, x, y, w, h, x1, y1, w1, h1;
		private String m_strOpt, m_strOptImgUrl, m_strOptImgUrl_1, cutyn, m_strOptName;
	}

	String m_strMinResoltion = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_print_setting);
		SMLog.e("DEBUG", "FramePrintSettingActivity");

		globalStat = (GlobalStat)getApplication();

		// A missing key_pidx reads as -1 and is rejected below. key_tidx is only passed on to the
		// upload screen, and key_size_id is the option applied to every photo in the first
		// composition pass.
		m_nPidx = this.getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = this.getIntent().getIntExtra("key_tidx", 0);
		m_nSelOptIdx = this.getIntent().getIntExtra("key_size_id", 0);
		// Without a product nothing can be built, so the screen shows an error and closes. The
		// return keeps the rest of onCreate, including the frame download, from running.
		if(m_nPidx < 0){
			Toast.makeText(this, R.string.msg_err_invalid_product, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}

		m_vtOptions = new ArrayList<>();
		
		ArrayList<GlobalStat.FrameOptionInfo> frameOptions = globalStat.getFrameOptions();
		for (int i = 0; i < frameOptions.size(); i++) {
			GlobalStat.FrameOptionInfo frameOptionInfo = frameOptions.get(i);
			InfoOption option = new InfoOption();
			option.setM_nOptIdx(i);
			option.setM_strOpt(frameOptionInfo.getOpt());
			// An option with a price gets the price appended with thousands grouping. For example,
			// option "Black" with price 5000 becomes "Black (+5,000원)", while a price of 0 leaves
			// just "Black".
			DecimalFormat dft = new DecimalFormat("#,##0");	
			option.setM_strOptName(frameOptionInfo.getOptprice() > 0 ? String.format("%s (+%s원)", frameOptionInfo.getOpt(), dft.format(frameOptionInfo.getOptprice())) : frameOptionInfo.getOpt());
			option.setM_strOptImgUrl(frameOptionInfo.getOptimg());
			// The first image's placement values are required. Integer.valueOf throws
			// NumberFormatException for a non-numeric string, and nothing in onCreate catches it.
			option.setX(Integer.valueOf(frameOptionInfo.getLeft().trim()));
			option.setY(Integer.valueOf(frameOptionInfo.getTop().trim()));
			option.setW(Integer.valueOf(frameOptionInfo.getWidth().trim()));
			option.setH(Integer.valueOf(frameOptionInfo.getHeight().trim()));

			option.setM_strOptImgUrl_1(frameOptionInfo.getOptimg1());
			// The second image's values may be empty strings, in which case they become 0.
			if (frameOptionInfo.getLeft1().isEmpty()) {
				option.setX1(0);
			} else 
				option.setX1(Integer.valueOf(frameOptionInfo.getLeft1().trim()));

			if (frameOptionInfo.getTop1().isEmpty()) {
				option.setY1(0);
			} else
				option.setY1(Integer.valueOf(frameOptionInfo.getTop1().trim()));

			if (frameOptionInfo.getWidth1().isEmpty()) {
				option.setW1(0);
			} else
				option.setW1(Integer.valueOf(frameOptionInfo.getWidth1().trim()));

			if (frameOptionInfo.getHeight1().isEmpty()) {
				option.setH1(0);
			} else
				option.setH1(Integer.valueOf(frameOptionInfo.getHeight1().trim()));

			option.setCutyn(frameOptionInfo.getCutyn());
			m_vtOptions.add(option);
		}

		// A snapshot of how many photos arrived. Deletes keep it in step with the list from here
		// on.
		m_nSelFileCnt = PrintContents.lstPrintFiles.size();

		// initView only wires the buttons. The grid adapter is created later in showList, once the
		// frame sizes are known.
		initView();

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// The screen width bounds how large frame images are decoded in getFrameScaled and decides
		// whether they are shrunk to two thirds.
		m_nScreenWidth = Utils.getScreenWidth(this);

		// Downloads the frames and composes all previews under a non-cancelable progress dialog,
		// then shows the grid or closes the screen on failure.
		new TaskGetFrameDetail().execute();

		setGoogleAnalytics("액자 인화설정");
	}
	
	private void initView()
	{
		TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTitle.setText(R.string.title_preview);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView btnNext = (TextView) findViewById(R.id.btnTopRight);
		btnNext.setText(R.string.btn_upload);
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the user has turned the Wi-Fi notice off in the "imory" preferences, the
				// final images are built right away without the dialog.
				SharedPreferences preference                    = getSharedPreferences("imory", Context.MODE_PRIVATE);
				boolean bNoShowAlertWifi                        = preference.getBoolean("noshow_wifi_alert", false);
				if(bNoShowAlertWifi) {
					// On API 11 and later, execute() runs AsyncTasks one at a time. The thread
					// pool executor lets this task start without waiting behind any queued edit
					// task.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new TaskMakeCutLine().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new TaskMakeCutLine().execute();
					}
				}
				else {                    
					AlertWifiDlg dlgAlertWifi;
		
					// The notice text depends on whether the device is on Wi-Fi. Whether the
					// upload goes ahead is read from the dialog's m_bResult when it is dismissed.
					if (Utils.isConnectedOnWifi(FramePrintSettingActivity.this)) {
						dlgAlertWifi = new AlertWifiDlg(FramePrintSettingActivity.this, R.string.notice_wifi_yes, true, false);
					} else {
						dlgAlertWifi = new AlertWifiDlg(FramePrintSettingActivity.this, R.string.notice_wifi_no, true, true);
					}
					
					dlgAlertWifi.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Every dismissal reaches this listener, so the cut-line task starts
							// only when the dialog recorded a positive result.
							AlertWifiDlg dlg = (AlertWifiDlg)dialog;
							if(dlg.m_bResult == true) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new TaskMakeCutLine().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new TaskMakeCutLine().execute();
								}
							}
						}
					});
					dlgAlertWifi.show();
				}
			}
		});

		findViewById(R.id.btnSetAllAmount).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once every photo has been deleted there is nothing to update, so only a toast is
				// shown.
				if (m_nSelFileCnt < 1) {
					Toast.makeText(FramePrintSettingActivity.this, "변경할 사진이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog preselects position 0 ("1"), whatever counts the files currently
				// have.
				AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setSingleChoiceItems(ARR_AMOUNTS, 0, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every remaining file gets the same count, and the grid redraws from the
						// shared list.
						for (int i = 0; i < m_nSelFileCnt; i++) {
							PrintFile printFile = PrintContents.lstPrintFiles.get(i);
							printFile.m_nPrintCount = which + 1;
						}
						m_adapterPrintImages.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		findViewById(R.id.btnSetAllColor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_nSelFileCnt < 1) {
					Toast.makeText(FramePrintSettingActivity.this, "변경할 사진이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				// With a single option there is nothing to switch to, so only a notice is shown.
				if (m_vtOptions.size() > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setSingleChoiceItems(m_arrOptionLabels, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog preselects the first option even if the files use
							// another. Choosing any entry, including one already in use,
							// recomposes every file in the background.
							new TaskChangeAllFrameColor(which).execute();
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					Toast.makeText(FramePrintSettingActivity.this, R.string.msg_one_color, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Passes the template and product indexes on, then finishes so this screen is not left on the
	 * back stack behind the upload screen.
	 */
	private void _gotoUpload(){
		Intent intent = new Intent(this, FramePrintUploadActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_pidx", m_nPidx);
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Both loader caches are emptied whenever the screen leaves the foreground, such as when an
	 * editor opens. The file URIs keep the same path when a preview is rebuilt, so this makes them
	 * decode again when they are next shown.
	 */
	@Override
	protected void onPause() {
		// clearCache
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("액자주문을 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A new adapter reads m_nSelFileCnt and the frame row sizes at bind time, so this must run
	 * after TaskGetFrameDetail has set them.
	 */
	private void showList()
	{
		GridView lv = (GridView)findViewById(R.id.gridList);
		
		m_adapterPrintImages = new PrintImagesAdapter();
		lv.setAdapter(m_adapterPrintImages);
	}
	
	private class PrintImagesAdapter extends BaseAdapter  {
		/**
		 * Formatted once when the adapter is constructed, from the low-resolution notice resource
		 * and m_strMinResoltion.
		 */
		String strNoticeString = String.format(getResources().getString(R.string.notice_low_resolution), m_strMinResoltion);
		private LayoutInflater mInflater;

		public PrintImagesAdapter()
		{
			mInflater = (LayoutInflater)FramePrintSettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			// Counts from m_nSelFileCnt rather than the list. Both shrink together on delete, so
			// every position stays a valid index into PrintContents.lstPrintFiles.
			return  m_nSelFileCnt;
		}

		@Override
		public Object getItem(int position)
		{
			// Rows read their data straight from PrintContents.lstPrintFiles by position, so no
			// item object is handed out.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			final PrintFile dataPrintFile = PrintContents.lstPrintFiles.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_frame_print_setting, null);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.layoutPhoto).getLayoutParams();
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.imgFramePrint).getLayoutParams();
				// The photo area is resized on every bind, not only when a row is inflated,
				// because a recycled row may last have shown a file of the other orientation.
				if (dataPrintFile.m_bMustRotated) {
					layoutParams1.width = m_nItemViewWidth;
					layoutParams1.height = m_nItemViewHeight;
					layoutParams.height = m_nItemViewHeight;
				} else {
					layoutParams1.width = m_nItemViewWidth1;
					layoutParams1.height = m_nItemViewHeight1;
					layoutParams.height = m_nItemViewHeight1;
				}
				convertView.findViewById(R.id.imgFramePrint).setLayoutParams(layoutParams1);
				convertView.findViewById(R.id.layoutPhoto).setLayoutParams(layoutParams);

				holder = new ViewHolder();
				holder.imgFramePrint            = (ImageView) convertView.findViewById(R.id.imgFramePrint);
				holder.imgBtnDownCount          = (ImageView) convertView.findViewById(R.id.imgBtnPrintCountDown);
				holder.imgBtnUpCount            = (ImageView) convertView.findViewById(R.id.imgBtnPrintCountUp);
				holder.txtCount                 = (TextView)convertView.findViewById(R.id.txtPrintCount);
				holder.btnChangeColor           = (Button)convertView.findViewById(R.id.btnChangeColor);
				holder.btnDelete                = (Button)convertView.findViewById(R.id.btnDelete);
				holder.txtNoticeMinResolution   = (TextView)convertView.findViewById(R.id.txtNoticeLowResolution);
				holder.btnOherSelect            = (Button)convertView.findViewById(R.id.btnOtherSelect);
				holder.liEdit = (LinearLayout) convertView.findViewById(R.id.layout_edit);
				holder.btn_crop = (RelativeLayout) convertView.findViewById(R.id.btn_crop);
				holder.btn_gallery = (RelativeLayout) convertView.findViewById(R.id.btn_gallery);
				holder.btn_rotate = (RelativeLayout) convertView.findViewById(R.id.btn_rotate);
				holder.btn_effect = (RelativeLayout) convertView.findViewById(R.id.btn_effect);
				holder.btn_delete = (RelativeLayout) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.layoutPhoto).getLayoutParams();
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.imgFramePrint).getLayoutParams();
				if (dataPrintFile.m_bMustRotated) {
					layoutParams1.width = m_nItemViewWidth;
					layoutParams1.height = m_nItemViewHeight;
					layoutParams.height = m_nItemViewHeight;
				} else {
					layoutParams1.width = m_nItemViewWidth1;
					layoutParams1.height = m_nItemViewHeight1;
					layoutParams.height = m_nItemViewHeight1;
				}
				holder.imgFramePrint.setLayoutParams(layoutParams1);
				convertView.findViewById(R.id.layoutPhoto).setLayoutParams(layoutParams);
			}

			// The preview is the mixed file written by changeFrame. While that file is missing or
			// empty, for example before composition finishes, no image is requested for the row.
			File fl = new File(UtilsMe.getRealPrintImagePathMixed(dataPrintFile.m_lThumbnailId, dataPrintFile.m_strExtId));
			if(fl.exists() && fl.length() > 0) {
				final String strImgPath = "file://" + UtilsMe.getRealPrintImagePathMixed(dataPrintFile.m_lThumbnailId, dataPrintFile.m_strExtId);
				imageLoader.displayImage(strImgPath, holder.imgFramePrint);
			}

			// Every listener below captures this row's position. notifyDataSetChanged rebinds the
			// rows, so after a delete the listeners are attached again with the shifted positions.
			holder.txtCount.setText(String.valueOf(dataPrintFile.getPrintCountString()));
			// There is no upper limit here, although the set-all dialog offers only 1 to 20.
			holder.imgBtnUpCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintContents.lstPrintFiles.get(position).m_nPrintCount++;
					notifyDataSetChanged();
				}
			});
			
			holder.imgBtnDownCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintFile file = PrintContents.lstPrintFiles.get(position);
					// The count never drops below 1: 3 becomes 2, and 1 stays 1. Only a delete
					// sets it to 0.
					file.m_nPrintCount = file.m_nPrintCount > 1 ? file.m_nPrintCount - 1 : 1;
					notifyDataSetChanged();
				}
			});
			
			// 액자 색상 변경
			holder.btnChangeColor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final PrintFile file = PrintContents.lstPrintFiles.get(position);
					if (m_vtOptions.size() > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						// The file's current option is preselected. The labels line up with
						// m_vtOptions, so `which` is an option index.
						builder.setSingleChoiceItems(m_arrOptionLabels, file.m_nOptIdx, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PrintFile _file = PrintContents.lstPrintFiles.get(position);
								// Choosing the current option only closes the dialog. A different
								// option clears the crop, so changeFrame recrops the photo's
								// center for the new frame's aspect ratio.
								if (which != _file.m_nOptIdx) {
									_file.m_nOptIdx = which;
									m_nSelOptIdx = _file.m_nOptIdx;
									_file.m_nCropLeft  = 0;    // FLOAT, 잘라내기 좌측상단 X좌표
									_file.m_nCropTop   = 0;    // FLOAT, 잘라내기 좌측상단 Y좌표
									_file.m_nCropRight = 0;   // FLOAT, 잘라내기 우측하단 X좌표
									_file.m_nCropBottom= 0;   // FLOAT, 잘라내기 우측하단 Y좌표
									_file.m_strCompletePath = "";     // 가공완료된 파일 경로
									_file.m_bCroped = false;    // 자르기 여부
									// Runs in the background through an AsyncTask, like the
									// other callers.
									new TaskProcessingImage(position, true, true).execute();
									notifyDataSetChanged();
								}
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						Toast.makeText(FramePrintSettingActivity.this, R.string.msg_one_color, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("삭제하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("네", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Decrementing together with the removal keeps getCount equal
									// to the list size. Removing the entry shifts every later file
									// down one position.
									m_nSelFileCnt--;
									PrintFile file = PrintContents.lstPrintFiles.get(position);
									file.m_nPrintCount = 0;
									file.m_bSelected = false;
									PrintContents.lstPrintFiles.remove(file);
									notifyDataSetChanged();
								}
							})
							.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			// Same confirmation and removal as btnDelete, attached to the delete button in the
			// edit panel.
			holder.btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("삭제하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("네", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_nSelFileCnt--;
									PrintFile file = PrintContents.lstPrintFiles.get(position);
									file.m_nPrintCount = 0;
									file.m_bSelected = false;
									PrintContents.lstPrintFiles.remove(file);
									notifyDataSetChanged();
								}
							})
							.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			holder.btn_crop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The crop editor reads the original full image and writes to the real print
					// path, which changeFrame composes from. Its target ratio is the w:h of the
					// frame image this file uses, and the previous crop rectangle, angle and
					// cropped flag are passed in with it.
					Intent intent = new Intent(FramePrintSettingActivity.this, CropNewActivity.class);
					intent.putExtra("key_file_idx", position);
					intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(position).m_strFullPath);
					intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(PrintContents.lstPrintFiles.get(position).m_lThumbnailId, PrintContents.lstPrintFiles.get(position).m_strExtId));
					InfoOption infoOpt = m_vtOptions.get(PrintContents.lstPrintFiles.get(position).m_nOptIdx);
					if(!PrintContents.lstPrintFiles.get(position).m_bMustRotated){
						intent.putExtra("ratioX", infoOpt.w);
						intent.putExtra("ratioY", infoOpt.h);
					} else {
						intent.putExtra("ratioX", infoOpt.w1);
						intent.putExtra("ratioY", infoOpt.h1);
					}
					intent.putExtra("left", PrintContents.lstPrintFiles.get(position).m_nCropLeft);
					intent.putExtra("top", PrintContents.lstPrintFiles.get(position).m_nCropTop);
					intent.putExtra("right", PrintContents.lstPrintFiles.get(position).m_nCropRight);
					intent.putExtra("bottom", PrintContents.lstPrintFiles.get(position).m_nCropBottom);
					intent.putExtra("angle", PrintContents.lstPrintFiles.get(position).m_nRotation);
					intent.putExtra("isCroped", PrintContents.lstPrintFiles.get(position).m_bCroped);
					startActivityForResult(intent, REQ_CODE_CROP);
				}
			});
			holder.btn_effect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each edit writes to a new file in FRAME_DIR named with the current time, so
					// earlier outputs are not overwritten. The type value is passed to the filter
					// screen unchanged.
					String strDstPath = String.format("%s/%s.jpg", GlobalConst.FRAME_DIR, "temp" + System.currentTimeMillis());
					Intent intent = new Intent(FramePrintSettingActivity.this, FilterNewActivity.class);
					intent.putExtra("key_file_idx", position);
					intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(position).m_strFullPath);
					intent.putExtra("key_dst_path", strDstPath);
					intent.putExtra("type", 2);
					startActivityForResult(intent, REQ_CODE_EFFECT);
				}
			});
			holder.btn_rotate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String strDstPath = String.format("%s/%s.jpg", GlobalConst.FRAME_DIR, "temp" + System.currentTimeMillis());
					Intent intent = new Intent(FramePrintSettingActivity.this, RotateNewActivity.class);
					intent.putExtra("key_file_idx", position);
					intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(position).m_strFullPath);
					intent.putExtra("key_dst_path", strDstPath);
					startActivityForResult(intent, REQ_CODE_ROTATE);
				}
			});
			holder.btn_gallery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Single-photo selection. The row index travels with the request and comes
					// back in the result, so the replacement lands on this row.
					Intent intent = new Intent(FramePrintSettingActivity.this, FolderGalleryWithUboxActivity.class);
					intent.putExtra("key_one_select", true);
					intent.putExtra("key_file_idx", position);
					overridePendingTransition(0, 0);
					startActivityForResult(intent, REQ_CODE_REPLACE_OTHER_IMAGE);
				}
			});
			holder.imgFramePrint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					holder.liEdit.setVisibility(View.VISIBLE);
					// Tapping the photo shows the edit panel and schedules a message 5 seconds
					// later. If the panel is still visible when the message arrives, it fades out
					// and is hidden.
					holder.mHideHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if(holder.liEdit.getVisibility() == View.VISIBLE){
								Animation anim1 = AnimationUtils.loadAnimation(FramePrintSettingActivity.this, R.anim.alpha_disappear);
								holder.liEdit.setAnimation(anim1);
								holder.liEdit.setVisibility(View.GONE);
							}
							else {
								holder.mHideHandler.removeMessages(0);
								holder.mHideHandler.sendEmptyMessageDelayed(0, 5000);
							}
						}
					};
					holder.mHideHandler.sendEmptyMessageDelayed(0, 5000);

				}
			});
			
			return convertView;
		}

		/**
		 * Views looked up once per inflated row and reused on rebind. mHideHandler is replaced on
		 * each tap of the photo.
		 */
		class ViewHolder {
			ImageView imgFramePrint;
			ImageView imgBtnUpCount, imgBtnDownCount;
			TextView txtCount;
			Button btnChangeColor, btnDelete, btnOherSelect;
			TextView txtNoticeMinResolution;
			LinearLayout liEdit;
			RelativeLayout btn_crop, btn_gallery, btn_rotate, btn_effect, btn_delete;
			Handler mHideHandler;
		}
	}

	private void goHome(){
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful results change anything, so a cancelled editor leaves the file as it
		// was. Each branch rebuilds the preview through TaskProcessingImage with the flags that
		// suit its edit.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQ_CODE_CROP) {
				// A crop keeps the frame orientation and skips the center recrop (bFirst false).
				// changeFrame then composes straight from the crop editor's output at the real
				// print path.
				int nFileIndex = data.getExtras().getInt("key_file_idx");
				if(nFileIndex >= 0) {
					PrintContents.lstPrintFiles.get(nFileIndex).m_nCropLeft  = data.getFloatExtra("left", 0);    // FLOAT, 잘라내기 좌측상단 X좌표
					PrintContents.lstPrintFiles.get(nFileIndex).m_nCropTop   = data.getFloatExtra("top", 0);    // FLOAT, 잘라내기 좌측상단 Y좌표
					PrintContents.lstPrintFiles.get(nFileIndex).m_nCropRight = data.getFloatExtra("right", 0);   // FLOAT, 잘라내기 우측하단 X좌표
					PrintContents.lstPrintFiles.get(nFileIndex).m_nCropBottom= data.getFloatExtra("bottom", 0);   // FLOAT, 잘라내기 우측하단 Y좌표

					PrintContents.lstPrintFiles.get(nFileIndex).m_strCompletePath = data.getStringExtra("key_dst_path");     // 가공완료된 파일 경로
					PrintContents.lstPrintFiles.get(nFileIndex).m_bCroped = true;

					new TaskProcessingImage(nFileIndex, false, false).execute();
				}
			} else if(requestCode == REQ_CODE_REPLACE_OTHER_IMAGE)
			{
				Bundle bundle = data.getExtras();
				int nFileIndex = bundle.getInt("key_file_idx");

				// A new thumbnail id changes the real and mixed paths derived from it. With both
				// flags true, changeFrame reclassifies the new photo's orientation and recrops its
				// center.
				String strPath = bundle.getString("key_dst_path");
				String strFolderId = bundle.getString("key_folderid");
				long lThumbnailId = bundle.getLong("key_thumbid");
				if(nFileIndex >= 0) {
					PrintContents.lstPrintFiles.get(nFileIndex).m_strFullPath = strPath;
					PrintContents.lstPrintFiles.get(nFileIndex).m_bCroped = false;
					PrintContents.lstPrintFiles.get(nFileIndex).m_lThumbnailId = lThumbnailId;
					PrintContents.lstPrintFiles.get(nFileIndex).folderid = strFolderId;

					new TaskProcessingImage(nFileIndex, true, true).execute();
				}

			} else if(requestCode == REQ_CODE_ROTATE || requestCode == REQ_CODE_EFFECT) {
				// The edited file becomes the new full image, so later edits start from it. bFirst
				// true recrops its center, while bChangeFrame false keeps the current frame
				// orientation.
				Bundle bundle = data.getExtras();
				int nFileIndex = bundle.getInt("key_file_idx");
				String strPath = bundle.getString("key_dst_path");

				if(nFileIndex >= 0) {
					PrintContents.lstPrintFiles.get(nFileIndex).m_strFullPath = strPath;
					PrintContents.lstPrintFiles.get(nFileIndex).m_bCroped = false;
					new TaskProcessingImage(nFileIndex, true, false).execute();
				}
			}
		}
		
		// The superclass sees every result, whatever its code or outcome.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Rebuilds one file's preview in the background behind a non-cancelable progress dialog, then
	 * redraws the grid.
	 */
	private class TaskProcessingImage extends AsyncTask<Void, Void, Void>
	{
		int m_nPhotoIdx;
		ProgressDialog m_dlgWait;
		boolean m_bIsFirst;
		boolean m_bChangeFrame;
		
		public TaskProcessingImage(int nPhotoIdx, boolean bFirst, boolean bChnageFrame)
		{
			m_nPhotoIdx = nPhotoIdx;
			// Runs on the UI thread before the background work starts, so onProcessingFrame
			// applies this file's own option rather than one left behind by an earlier task.
			m_nSelOptIdx = PrintContents.lstPrintFiles.get(nPhotoIdx).m_nOptIdx;
			m_bIsFirst  = bFirst;
			m_bChangeFrame = bChnageFrame;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			onProcessingFrame(m_nPhotoIdx, m_bIsFirst, m_bChangeFrame);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// A rebind makes the row request its mixed file again.
			m_adapterPrintImages.notifyDataSetChanged();
		}
	}
	
	/**
	 * Applies one option to every file in the background behind a non-cancelable progress dialog,
	 * then redraws the grid.
	 */
	private class TaskChangeAllFrameColor extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		int m_nOptIdx;
		
		public TaskChangeAllFrameColor(int nOptIdx)
		{
			m_nOptIdx = nOptIdx;
			SMLog.e("DEBUG", "TaskChangeAllFrameColor");
		}


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			changeAllFrameColor(m_nOptIdx);
	
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			m_adapterPrintImages.notifyDataSetChanged();
		}
	}

	private void onProcessingFrame(int nFileIndex, boolean bFirst, boolean bChangeFrame)
	{
		try
		{
			SMLog.e("DEBUG", String.format("onProcessingFrame index:%s first:%s bChangeFrame:%s", nFileIndex, bFirst, bChangeFrame));
			// Applies the option at m_nSelOptIdx, not the file's own m_nOptIdx, and overwrites the
			// file's index with it. Callers that change one file's frame must set m_nSelOptIdx
			// first, as the color dialogs, changeAllFrameColor and TaskProcessingImage (the crop,
			// replace, rotate and effect results: the file's own option) do. Any exception is logged here
			// and never reaches the caller.
			InfoOption infoOpt = m_vtOptions.get(m_nSelOptIdx);
			PrintFile file = PrintContents.lstPrintFiles.get(nFileIndex);
			file.m_nOptIdx        = m_nSelOptIdx;
			file.m_strOptionName  = infoOpt.m_strOpt;
			file.setImageSizeFromFile();

			try {
				changeFrame(file, infoOpt, bFirst, bChangeFrame);
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			SMLog.e("DEBUG", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws bmpSrc, scaled, into dstRect on a white bitmap the size of bmpDest. Only bmpDest's
	 * dimensions are used, not its pixels, and the caller owns both inputs and the result.
	 */
	private Bitmap mixedBitmap(Bitmap bmpSrc, Bitmap bmpDest, Rect dstRect) {
		Rect srcRect = new Rect(0, 0, bmpSrc.getWidth(), bmpSrc.getHeight());
		
		Bitmap bitmap = Bitmap.createBitmap(bmpDest.getWidth(), bmpDest.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmpSrc, srcRect, dstRect, paint);
		
		return bitmap;
	}

	/**
	 * Builds one file's preview. On a first pass the photo is center-cropped to the frame's aspect
	 * ratio; it is then drawn inset inside the scaled frame, the frame is painted over it, and the
	 * result is saved to the mixed path. Exceptions are only logged.
	 */
	private void changeFrame(PrintFile file, InfoOption opt, boolean bFirst, boolean bChangeFrame)
	{
		try {
			file.m_nOptIdx        = opt.m_nOptIdx;
			file.m_strOption      = opt.m_strOpt;
			file.m_strOptionName  = opt.m_strOptName;
			file.setImageSizeFromFile();

			// The file counts as made only once the mixed file below has been saved. The rotation
			// is reset, so the crop editor opens at angle 0 after any recomposition.
			file.m_bMakedPrintFile = false;
			file.m_nRotation = 0;

			// loadImage applies the EXIF orientation, so the width and height below are those of
			// the photo as displayed.
			Bitmap bmpRealPrint = loadImage(file.m_strFullPath);
			int originWidth = bmpRealPrint.getWidth();
			int originHeight = bmpRealPrint.getHeight();

			// Only passes that change the frame reclassify the photo. A wider-than-tall photo
			// (such as 4000x3000) uses the second frame image and its x1..h1 values; a square or
			// taller photo uses the first.
			if(bChangeFrame)
				file.m_bMustRotated = (originWidth > originHeight);
			FrameScaledInfo frameScaledInfo = getFrameScaled(opt, file.m_bMustRotated);
			Bitmap bmpFrameScaled = frameScaledInfo.getBmpFrameScaled();

			int nCropWidth, nCropHeight;
			float scale = frameScaledInfo.getScale();

			if(bFirst)
			{
				if (!file.m_bMustRotated) {
					// The crop keeps the full width when the frame is relatively wider than the
					// photo, and the full height otherwise. Example: w=300, h=400 (0.75) and a
					// 2000x4000 photo (0.5) give width 2000 and height 2000*400/300 = 2666,
					// centered at y = (4000-2666)/2 = 667.
					if ((float)opt.w / (float)opt.h > (float)bmpRealPrint.getWidth() / (float)bmpRealPrint.getHeight()) {
						nCropWidth = bmpRealPrint.getWidth();
						nCropHeight = (int) ((float) bmpRealPrint.getWidth() * (float) opt.h / (float) opt.w);
					} else {
						nCropHeight = bmpRealPrint.getHeight();
						nCropWidth = (int) ((float) bmpRealPrint.getHeight() * (float) opt.w / (float) opt.h);
					}
				} else {
					if ((float)opt.w1 / (float)opt.h1 > (float)bmpRealPrint.getWidth() / (float)bmpRealPrint.getHeight()) {
						nCropWidth = bmpRealPrint.getWidth();
						nCropHeight = (int) ((float) bmpRealPrint.getWidth() * (float) opt.h1 / (float) opt.w1);
					} else {
						nCropHeight = bmpRealPrint.getHeight();
						nCropWidth = (int) ((float) bmpRealPrint.getHeight() * (float) opt.w1 / (float) opt.h1);
					}
				}

				// The full oriented photo is saved to the real print path first. Unless the file
				// carries a user crop, that file is then replaced by the centered crop.
				String strCompressPath = UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId);
				Utils.saveBitmap2FileWith300Dpi(bmpRealPrint, strCompressPath, Bitmap.CompressFormat.JPEG);
				if (!file.m_bCroped) {
					// 프레임 비율에 맞게 가운데를 잘라 저장
					int nSx = (bmpRealPrint.getWidth() - nCropWidth) / 2, nSy = (bmpRealPrint.getHeight() - nCropHeight) / 2;
					Rect rc = new Rect(nSx, nSy, nSx + nCropWidth, nSy + nCropHeight);
					Bitmap tempBitmap = Bitmap.createBitmap(bmpRealPrint, rc.left, rc.top, rc.width(), rc.height());
					// The crop is written twice to the same path: first as a plain JPEG at quality
					// 100, then again through saveBitmap2FileWith300Dpi.
					FileOutputStream fos = new FileOutputStream(new File(strCompressPath));
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					Utils.saveBitmap2FileWith300Dpi(tempBitmap, strCompressPath, Bitmap.CompressFormat.JPEG);
					if (tempBitmap != null) {
						tempBitmap.recycle();
					}
				}
			}

			String strCroppedFile = UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId);
			// The image that is framed is whatever sits at the real print path: the centered crop,
			// or the crop editor's output. It is decoded bounded by 1280.
			Bitmap bitmapCropped = Utils.getSafeDecodeBitmap(strCroppedFile, 1280);

			if (!file.m_bMustRotated) {
				Bitmap tempBitmap = Bitmap.createBitmap(bmpFrameScaled.getWidth(),
						bmpFrameScaled.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBitmap);
				tempCanvas.drawColor(Color.WHITE);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);

				// The photo fills the frame inset equally on opposite sides, with insets scaled to
				// frame pixels. Example: a 720x960 scaled frame with scale 0.6, x=100 and y=150
				// gives the rectangle (60,90)-(660,870).
				tempCanvas.drawBitmap(bitmapCropped
						, new Rect(0, 0, bitmapCropped.getWidth(), bitmapCropped.getHeight())
						, new Rect((int) (opt.getX() * scale)
								, (int) (opt.getY() * scale)
								, (int) (tempBitmap.getWidth() - opt.getX() * scale)
								, (int) (tempBitmap.getHeight() - opt.getY() * scale))
						, paint);

				// The frame is drawn last at its own size, so it covers the photo except where its
				// pixels are transparent.
				tempCanvas.drawBitmap(bmpFrameScaled
						, new Rect(0, 0, bmpFrameScaled.getWidth(), bmpFrameScaled.getHeight())
						, new Rect(0, 0, bmpFrameScaled.getWidth(), bmpFrameScaled.getHeight())
						, paint);

				String strMixedFile = UtilsMe.getRealPrintImagePathMixed(file.m_lThumbnailId, file.m_strExtId);
				Utils.saveBitmap2FileWith300Dpi(tempBitmap, strMixedFile, Bitmap.CompressFormat.JPEG);
				tempBitmap.recycle();
				file.m_bMakedPrintFile = true;
			} else {
				Bitmap tempBitmap = Bitmap.createBitmap(bmpFrameScaled.getWidth(),
						bmpFrameScaled.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(tempBitmap);
				tempCanvas.drawColor(Color.WHITE);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);

				tempCanvas.drawBitmap(bitmapCropped
						, new Rect(0, 0, bitmapCropped.getWidth(), bitmapCropped.getHeight())
						, new Rect((int) (opt.getX1() * scale)
								, (int) (opt.getY1() * scale)
								, (int) (tempBitmap.getWidth() - opt.getX1() * scale)
								, (int) (tempBitmap.getHeight() - opt.getY1() * scale))
						, paint);

				tempCanvas.drawBitmap(bmpFrameScaled
						, new Rect(0, 0, bmpFrameScaled.getWidth(), bmpFrameScaled.getHeight())
						, new Rect(0, 0, bmpFrameScaled.getWidth(), bmpFrameScaled.getHeight())
						, paint);

				String strMixedFile = UtilsMe.getRealPrintImagePathMixed(file.m_lThumbnailId, file.m_strExtId);
				Utils.saveBitmap2FileWith300Dpi(tempBitmap, strMixedFile, Bitmap.CompressFormat.JPEG);
				tempBitmap.recycle();
				file.m_bMakedPrintFile = true;
			}

			// All three bitmaps are owned here: the oriented source, the decoded crop and the
			// scaled frame from getFrameScaled.
			bmpRealPrint.recycle();
			bitmapCropped.recycle();
			bmpFrameScaled.recycle();
		}
		catch(Exception e)
		{
			SMLog.e("DEBUG", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * nOption true selects the second frame image and w1, and false selects the first image and w.
	 * The result holds a new bitmap that the caller must recycle.
	 */
	private FrameScaledInfo getFrameScaled(InfoOption opt, boolean nOption)
	{
		FrameScaledInfo info = new FrameScaledInfo();
		String strPath;
		int optWidth;
		if (nOption) {
			// The local path is keyed by the URL's hashCode, the same key TaskGetFrameDetail used
			// when it downloaded the file.
			strPath = UtilsMe.getOptionImgLocalPath_1(opt.getM_strOptImgUrl_1().hashCode());
			optWidth = opt.getW1();
		} else {
			strPath = UtilsMe.getOptionImgLocalPath(opt.getM_strOptImgUrl().hashCode());
			optWidth = opt.getW();
		}

		Bitmap originalBitmap = Utils.getSafeDecodeBitmap(strPath, m_nScreenWidth);
		float orgFrameWidth = originalBitmap.getWidth();
		// Wide screens shrink the frame to two thirds of its decoded width. Example: screen 1080
		// and a decoded width of 1080 give 720; a screen of 500 or less keeps 1080.
		int scaledWidth = m_nScreenWidth > 500 ? ((int)orgFrameWidth * 2 / 3) : ((int)orgFrameWidth);
		Bitmap bmpFrameScaled = Utils.zoomBitmapByWidth_Force(originalBitmap, scaledWidth);
		// Converts option units to scaled-frame pixels. Example: a 720 px wide scaled frame with
		// w=1200 gives a scale of 0.6.
		float scale = bmpFrameScaled.getWidth() / (float)optWidth;
		
		info.setBmpFrameScaled(bmpFrameScaled);
		info.setScale(scale);
		
		return info;
	}

	/**
	 * Pairs a scaled frame bitmap with the factor that maps option coordinates onto it.
	 */
	class FrameScaledInfo
	{
		Bitmap bmpFrameScaled = null;
		float  scale = 0.0f;

		public Bitmap getBmpFrameScaled() {
			return bmpFrameScaled;
		}
		
		public void setBmpFrameScaled(Bitmap bmp) {
			bmpFrameScaled = bmp;
		}
		
		public float getScale() {
			return scale;
		}
		
		public void setScale(float scale) {
			this.scale = scale;
		}
	}
	

	/**
	 * Called from the background task. It gives every file the chosen option, clears its crop, and
	 * recomposes it with a center crop and a fresh orientation check.
	 */
	private void changeAllFrameColor(int nFrameOptinIdx)
	{
		try {
			for (int i = 0; i < m_nSelFileCnt; i++) {
				PrintFile file = PrintContents.lstPrintFiles.get(i);
				InfoOption infoOpt1 = m_vtOptions.get(nFrameOptinIdx);

				file.m_nOptIdx = infoOpt1.m_nOptIdx;
				file.m_strOption = infoOpt1.m_strOpt;
				file.m_strOptionName = infoOpt1.m_strOptName;
				file.setImageSizeFromFile();
				m_nSelOptIdx = file.m_nOptIdx;
				// Clearing the crop fields and the cropped flag makes changeFrame recrop each
				// photo's center for the new aspect ratio.
				file.m_nCropLeft = 0;    // FLOAT, 잘라내기 좌측상단 X좌표
				file.m_nCropTop = 0;    // FLOAT, 잘라내기 좌측상단 Y좌표
				file.m_nCropRight = 0;   // FLOAT, 잘라내기 우측하단 X좌표
				file.m_nCropBottom = 0;   // FLOAT, 잘라내기 우측하단 Y좌표
				file.m_strCompletePath = "";     // 가공완료된 파일 경로
				file.m_bCroped = false;    // 자르기 여부
				// onProcessingFrame catches its own exceptions, so one failing file does not stop
				// the loop.
				onProcessingFrame(i, true, true);
			}
		}
		catch(Exception e)
		{
			SMLog.e("DEBUG", e);
			e.printStackTrace();
		}

	}

	/**
	 * Divides by an adjusted density: 1 becomes 4, 1.5 and 2 become 3 and 4, and any other density
	 * is used as is. Example: 120 px at density 1.5 gives 120 / 3 = 40.
	 */
	public float pxToDp(float px) {
		float density = getResources().getDisplayMetrics().density;

		if(density == 1){
			density = (float) (density * 4.0);
		} else if(density == 1.5){
			density *= 2.0;
		} else if(density == 2.0){
			density = (float) (density * 2.0);
		}

		return px / density;
	}

	/**
	 * Returns true when the file's EXIF orientation says it is turned 90 or 270 degrees. A missing
	 * tag counts as normal, and a read error leaves the orientation at 0, giving false.
	 */
	private boolean getRotation(String imagePath) {
		File imageFile = new File(imagePath);
		int orientation = 0;
		if(imagePath.contains("file://")){
			String fileOrgPath = imagePath.substring(7);
		}

		try {
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270){
			return true;
		}

		return false;
	}

	/**
	 * Decodes the file and turns it upright according to its EXIF orientation. Orientations other
	 * than 90, 180 and 270, including an unreadable tag, return the bitmap as decoded.
	 */
	private Bitmap loadImage(String imagePath) {
		Bitmap bitmap = CommonUtils.getBitmap(Uri.parse("file://" + imagePath), this);
		int orientation = 0;

		if(imagePath.contains("file://")){
			imagePath = imagePath.substring(7);
		}

		try {
			ExifInterface exif = new ExifInterface(imagePath);
			// UNDEFINED is the default, so a photo without the tag matches no branch below and is
			// not rotated.
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.d("orientation", "angle:"+orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
			bitmap = imgRotate(bitmap, 90);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
			bitmap = imgRotate(bitmap, 180);
		} else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
			bitmap = imgRotate(bitmap, 270);
		}

		return bitmap;
	}

	/**
	 * Returns a rotated copy and recycles the input. A zero angle or a null bitmap returns the
	 * input unchanged.
	 */
	private Bitmap imgRotate(Bitmap bitmap, int degree){
		int angle = degree;
		if(angle != 0 && bitmap != null){
			Matrix m = new Matrix();
			// createBitmap moves the transformed bounds to the origin, so the pivot does not shift
			// the result. Turning a 4000x3000 bitmap by 90 degrees yields 3000x4000.
			m.setRotate(angle, (float)bitmap.getWidth(), (float)bitmap.getHeight());
			try{
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);

				// createBitmap can return the same instance, and it must not be recycled in that
				// case.
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			}
			catch(OutOfMemoryError ex)
			{
				Log.d("framepath", "error");
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Writes the density unit and the X/Y density as big-endian 16-bit values. The array must hold
	 * at least 18 bytes. Example: 300 dpi writes 1 and 44 for each axis (1*256 + 44 = 300).
	 */
	private void setDpi(byte[] imageBytes, int dpi) {
		// JFIF 헤더: 단위(1 = 인치당 픽셀)와 X/Y 해상도
		imageBytes[13] = 1;
		imageBytes[14] = (byte) (dpi >> 8);
		imageBytes[15] = (byte) (dpi & 0xff);
		imageBytes[16] = (byte) (dpi >> 8);
		imageBytes[17] = (byte) (dpi & 0xff);

	}

	
	/**
	 * Prepares the screen: downloads frame images, reads their sizes, builds the option labels and
	 * composes all previews. onPostExecute then sizes the rows and shows the grid, or closes the
	 * screen on failure.
	 */
	private class TaskGetFrameDetail extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog    m_dlgWait;
		List<NameValuePair> m_paramList;
		
		String                m_strRep;
		boolean               m_bIsFailed = false;

		public TaskGetFrameDetail()
		{
			SMLog.e("DEBUG", "TaskGetFrameDetail");
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("사진액자 적용중입니다..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_paramList = new ArrayList<>();
			m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(FramePrintSettingActivity.this)));
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// The labels are built in the same order as m_vtOptions, so dialog positions map
				// directly to option indexes.
				m_arrOptionLabels = new String[m_vtOptions.size()];
				for(int i = 0; i < m_vtOptions.size(); i++)
				{
					InfoOption infoOpt = m_vtOptions.get(i);
					String strOptImgPath = UtilsMe.getOptionImgLocalPath(infoOpt.getM_strOptImgUrl().hashCode());
					// Both frame images are saved under hashCode-keyed paths, the same paths that
					// getFrameScaled and TaskMakeCutLine read later.
					boolean result1 = Utils.downloadImage_with_Get(infoOpt.getM_strOptImgUrl(), strOptImgPath);

					String local_1 = UtilsMe.getOptionImgLocalPath_1(infoOpt.getM_strOptImgUrl_1().hashCode());

					boolean result2 = Utils.downloadImage_with_Get(infoOpt.getM_strOptImgUrl_1(), local_1);
					if (result1 && result2) {
						BitmapFactory.Options options1 = new BitmapFactory.Options();
						// With inJustDecodeBounds set, only the width and height are read and no
						// pixel memory is allocated.
						options1.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strOptImgPath, options1);
						m_nFrameWidth = options1.outWidth;
						m_nFrameHeight = options1.outHeight;
					}

					if (result1 && result2) {
						BitmapFactory.Options options2 = new BitmapFactory.Options();
						options2.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(local_1, options2);
						m_nFrameWidth_1 = options2.outWidth;
						m_nFrameHeight_1 = options2.outHeight;
					}

					m_arrOptionLabels[i] = infoOpt.getM_strOptName();
				}

				// The first pass composes each file with the option at m_nSelOptIdx (from
				// key_size_id), a center crop and a fresh orientation check.
				for (int i = 0; i < m_nSelFileCnt; i++) {
					onProcessingFrame(i, true, true);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if(m_bIsFailed)
			{
				Toast.makeText(FramePrintSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				try
				{
					ImageView imgFrame = (ImageView) findViewById(R.id.imgBase);
					m_nItemViewWidth = imgFrame.getWidth();
					// If no option downloaded both images, the frame widths are still 0. The
					// division then throws, and the catch below shows an error and closes the
					// screen.
					m_nItemViewHeight = m_nItemViewWidth * m_nFrameHeight / m_nFrameWidth;

					m_nItemViewWidth1 = imgFrame.getWidth();
					m_nItemViewHeight1 = m_nItemViewWidth1 * m_nFrameHeight_1 / m_nFrameWidth_1;

					showList();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					Toast.makeText(FramePrintSettingActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	/**
	 * Builds each file's final print image at the frame image's full size and optionally adds
	 * corner cut marks. On success it opens the upload screen; on any failure it closes this
	 * screen.
	 */
	private class TaskMakeCutLine extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		Bitmap bmpRealPrint = null;
		Bitmap bmpFrameImg = null;
		Bitmap bmpMixedBg = null;

		public TaskMakeCutLine() {
			SMLog.e("DEBUG", "TaskMakeCutLine");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Visits the whole shared list, which after deletes holds the same files as the
				// grid.
				for (PrintFile file : PrintContents.lstPrintFiles) {
					InfoOption infoOpt = m_vtOptions.get(file.m_nOptIdx);

					Gson gson = new Gson();
					SMLog.e("DEBUG", String.format("infoOpt:%s", gson.toJson(infoOpt)));

					file.m_nOptIdx = infoOpt.m_nOptIdx;
					file.m_strOption = infoOpt.m_strOpt;
					file.m_strOptionName = infoOpt.m_strOptName;
					file.setImageSizeFromFile();

					// Loads the cropped photo at the real print path, the same file changeFrame
					// composed the preview from.
					bmpRealPrint = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId)), FramePrintSettingActivity.this);
					String strOptImgPath = UtilsMe.getOptionImgLocalPath(infoOpt.getM_strOptImgUrl().hashCode());
					// The same orientation rule as the previews: a photo marked m_bMustRotated
					// uses the second frame image.
					if (!file.m_bMustRotated) {
						strOptImgPath = UtilsMe.getOptionImgLocalPath(infoOpt.getM_strOptImgUrl().hashCode());
					} else {
						strOptImgPath = UtilsMe.getOptionImgLocalPath_1(infoOpt.getM_strOptImgUrl_1().hashCode());
					}

					bmpFrameImg = CommonUtils.getBitmap(Uri.parse("file://" + strOptImgPath), FramePrintSettingActivity.this);

					SMLog.e("DEBUG", String.format("bmpFrameImg:%s", bmpFrameImg));

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inDither = true;

					// The frame bitmap sets only the output size. Its pixels are never drawn, so
					// the output is the photo on white.
					bmpMixedBg = Bitmap.createBitmap(bmpFrameImg.getWidth(),
							bmpFrameImg.getHeight(),
							Bitmap.Config.RGB_565);

					Rect srcRect = new Rect(0, 0, bmpRealPrint.getWidth(), bmpRealPrint.getHeight());
					Rect dstRectBg = new Rect(0, 0, 0, 0);
					if (!file.m_bMustRotated) {
						// Insets are in the frame image's own pixels here, with no scaling.
						// Example: a 2000x2500 frame with x=150 and y=200 gives the rectangle
						// (150,200)-(1850,2300).
						dstRectBg = new Rect(infoOpt.getX(), infoOpt.getY(), bmpFrameImg.getWidth() - infoOpt.getX(), bmpFrameImg.getHeight() - infoOpt.getY());
					} else {
						dstRectBg = new Rect(infoOpt.getX1(), infoOpt.getY1(), bmpFrameImg.getWidth() - infoOpt.getX1(), bmpFrameImg.getHeight() - infoOpt.getY1());
					}

					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					Canvas canvas = new Canvas(bmpMixedBg);
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(bmpRealPrint, srcRect, dstRectBg, paint);

					// Cut marks are added only when cutyn is "Y", in any case. Each corner gets
					// two 21-pixel lines along the edges, drawn with the stroke width of the
					// album_cut_line dimension.
					if (infoOpt.getCutyn().equalsIgnoreCase("Y")) {
						SMLog.e("DEBUG", String.format("infoOpt.getCutyn():%s", infoOpt.getCutyn()));

						// 네 모서리에 재단선 표시
						float lineWidth = getResources().getDimensionPixelSize(R.dimen.album_cut_line);
						RectF _rectF = new RectF(0, 0, bmpFrameImg.getWidth(), bmpFrameImg.getHeight());
						Paint _paint = new Paint();
						_paint.setFilterBitmap(true);
						_paint.setColor(Color.BLACK);
						_paint.setStrokeWidth(lineWidth);

						canvas.drawLine(_rectF.left, _rectF.top, _rectF.left + 21, _rectF.top, _paint);
						canvas.drawLine(_rectF.left, _rectF.top, _rectF.left, _rectF.top + 21, _paint);
						canvas.drawLine(_rectF.right, _rectF.top, _rectF.right - 21, _rectF.top, _paint);
						canvas.drawLine(_rectF.right, _rectF.top, _rectF.right, _rectF.top + 21, _paint);
						canvas.drawLine(_rectF.left, _rectF.bottom, _rectF.left + 21, _rectF.bottom, _paint);
						canvas.drawLine(_rectF.left, _rectF.bottom, _rectF.left, _rectF.bottom - 21, _paint);
						canvas.drawLine(_rectF.right, _rectF.bottom, _rectF.right - 21, _rectF.bottom, _paint);
						canvas.drawLine(_rectF.right, _rectF.bottom, _rectF.right, _rectF.bottom - 21, _paint);
					}

					// Overwrites the cropped photo at the real print path with the finished image.
					// That is the file changeFrame composed previews from.
					String strMixedFile = UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId);
					Utils.saveBitmap2FileWith300Dpi(bmpMixedBg, strMixedFile, Bitmap.CompressFormat.JPEG);

					if (bmpRealPrint != null) {
						bmpRealPrint.recycle();
					}
					bmpRealPrint = null;
					if (bmpFrameImg != null) {
						bmpFrameImg.recycle();
					}
					bmpFrameImg = null;

					if (bmpMixedBg != null) {
						bmpMixedBg.recycle();
					}

					bmpMixedBg = null;

					// Adds half a second per file. For example, ten photos add five seconds to the
					// wait.
					Thread.sleep(500);
				}
			} catch (OutOfMemoryError ex) {
				SMLog.e("DEBUG", ex);
				m_bIsFailed = true;
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// A failure shows a toast and closes the screen. Otherwise the upload screen opens and
			// this one finishes.
			if (m_bIsFailed) {
				Toast.makeText(FramePrintSettingActivity.this, "사진을 저장하는 도중 오류가 발생했습니다. 다시 시도해주십시요.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				_gotoUpload();
			}
		}

	}
}
