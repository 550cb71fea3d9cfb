/*
 * Edits a photobook held as a flat list of page items, where spread i is pages 2i and 2i+1, shown
 * in a cover flow and a thumbnail grid. onCreate may build templates first; procView then sizes
 * the views, builds or loads the pages and renders each spread to PNG files that both adapters
 * show. A touch listener records the touched slot view, the cover flow's item click turns its tags
 * into page and slot indices, and edit buttons open screens whose results change that slot and
 * re-render its spread. Save tasks store the book in a database or as preference JSON.
 */
package com.cyrinix.lguplusprint.album;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.RotateNewActivity;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.dialog.SaveboxDlg;
import com.cyrinix.lguplusprint.dialog.SaveboxDlgChoice;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.cyrinix.lguplusprint.Utils;
import java.io.File;
import java.util.TimerTask;
import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import java.io.FileOutputStream;
import java.io.IOException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.animation.Animation;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.dialog.AlertDlg;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.dialog.PhotoBookAlertDlg;
import android.widget.BaseAdapter;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;

/**
 * Acts as the click listener for the top-bar and page buttons wired in InitView. The photo edit
 * buttons use onClickEdit instead, and photo slots are reached through the cover flow's item
 * click.
 */
public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes for the edit screens. Every result branch in onActivityResult writes to the
	 * slot named by m_nTouchedPagePos and m_nTouchedImgPos, so those indices must still hold when
	 * the launched screen returns. A cover-flow selection change resets them to -1 through
	 * initTouchedValue.
	 */
	public static final int REQ_CODE_IMAGE_ROTATED = 26;
	public static final int REQ_CODE_IMAGE_CROPED = 25;
	public static final int REQ_CODE_IMAGE_EDITED = 24;
	public static final int REQ_CODE_TAKE_GALLERY = 23;
	
	/**
	 * Application object holding the selected book, its templates and the design flags;
	 * curBookInfo and TaskGetTemplate read and write through it.
	 */
	private GlobalStat globalStat;
	
	/**
	 * Overlay container for the two temporary image views that switchImages animates.
	 * TaskSaveOnePageToFile empties it when its render finishes, which removes those overlays.
	 */
	private RelativeLayout rePageFrame;
	private GridView lstFrames;
	private LinearLayout layoutEdit;
	private FancyCoverFlow fancyCoverFlowMain;

	private TextView tvAddPage, tvDelPage;
	
	
	/**
	 * Pixel sizes filled only by setSize. MainAdapter and SubAdapter read them in their field
	 * initializers, so setSize has to run before setAdapter first builds an adapter, or every size
	 * would still be zero.
	 */
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	// Variables start with prefix "m_n" is size of different views to draw frame of photobook and frame of images 
	private int m_nMainItemSpacing;

	/**
	 * Sizes for the thumbnail grid, derived from a fixed 160 dp strip instead of from the screen
	 * width.
	 */
	private int m_nSubCoverWidth;
	private int m_nSubCoverHeight;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nSubItemSpacing;

	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main_cover;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_sub;
	private int m_nPaddingTop_sub;
	private int m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_sub_cover;
	private int m_nPaddingTop_sub_cover;
	private int m_nPaddingBottom_sub_cover;
	private int m_nTextHeight_sub;
	/**
	 * Screen width less 160 dp, set in setSize. The main spread sizes and the overlay positions in
	 * switchImages are computed from it.
	 */
	private int SCREEN_WIDTH;
	public static final int SUBFRAME_WIDTH = 160;
	
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	
	/**
	 * What codes handled by mHandler. timerTask sends the literal 7 and setAdapter's helper thread
	 * the literal 4, which equal HANDLE_SLEEP and HANDLE_SUB_ADAPTER_NOTIFY.
	 */
	private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
	private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
 
	private final int HANDLE_LOADING_START = 5;
	private final int HANDLE_LOADING_END = 6;
	private final int HANDLE_SLEEP = 7;
	
	
	
	/**
	 * Shared loader instance that both adapters use to show rendered page files; onDestroy clears
	 * its memory cache.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** display options image loader uses to display image in curview. */
	private DisplayImageOptions options;

	/**
	 * Created on the first setAdapter call, which comes after the first render; later calls only
	 * notify it.
	 */
	private MainAdapter adapterMain = null;
	/**
	 * Flat page list in reading order. Spread i always means pages 2i and 2i+1, the adapters
	 * report size/2 spreads, and addPage and deletePage insert or remove two pages at a time to
	 * keep that pairing. loadAlbumFromDatabase swaps in a new list object.
	 */
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
	/**
	 * Pages removed by deletePage, handed together with arrayBook to savePhotobookPage when the
	 * book is saved to the database.
	 */
	private ArrayList<AlbumPageItem> arrayDeleteBook = new ArrayList<AlbumPageItem>();
	/**
	 * Created by the HANDLE_SUB_ADAPTER_NOTIFY message, which setAdapter(true) posts 500 ms later,
	 * so it is null for that long after the first render. selectedMainList and selectedSubList
	 * dereference it.
	 */
	private SubAdapter adapterSub = null;

	GlobalStat.SimpleBookInfo simpleBookInfo;

	/**
	 * Book being edited, taken from GlobalStat in onCreate. Its width and height set the aspect
	 * ratio of every rendered page and the scale from template units to pixels.
	 */
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	/**
	 * Border around a selected thumbnail; setSize replaces the initial 2 with 1 dp in pixels.
	 */
	private int m_nPaddingSelect_sub = 2;
	/**
	 * Index of the current spread in the cover flow, not of a page. addPage inserts after this
	 * spread and deletePage removes it.
	 */
	private int selectedMainPos = 0;
	private int selectedSubPos = 0;
	private int curPageCount = 0;
	
	/**
	 * Page index into arrayBook (not a spread index) and slot index into that page's image list
	 * for the last clicked photo; -1 means nothing is touched.
	 */
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;
	/**
	 * Source slot for a swap. switchImages exchanges it with the touched slot and reads the parity
	 * of its page to decide which half of the spread its overlay starts in.
	 */
	private int m_nTouchedMovePagePos = -1;
	private int m_nTouchedMoveImgPos = -1;
	
	/**
	 * Chooses the swap branch in onItemClick and the dark selection background in createImageView;
	 * onItemClick and initTouchedValue clear it.
	 */
	private boolean m_bMove = false;
	/**
	 * Set by selectedSubList so that the cover-flow selection it triggers does not start the sync
	 * timer; onItemSelected reads it once and clears it.
	 */
	private boolean m_bSelectedSubList = false;
	/**
	 * Makes onItemSelected skip the timer for the first selection event after the adapter is
	 * attached. procView clears it when the book opens on a spread other than 0, so that first
	 * event does sync the grid.
	 */
	private boolean m_bFirst = true;
	
	/**
	 * Replaced by a new Timer on each startTimer, because a cancelled Timer cannot schedule again;
	 * stopTimer cancels it and sets it to null.
	 */
	private Timer timer = new Timer();

	/**
	 * Loading dialog created by HANDLE_LOADING_START and dismissed by HANDLE_LOADING_END.
	 */
	private ProgressDialog m_dlgLoading;

	/**
	 * Row id of the stored book, -1 until the first database save. TaskSaveSimpleBook inserts
	 * while it is -1 and updates afterwards; mMainId is the matching main-record id.
	 */
	private long mDatabaseId = -1;
	private long mMainId = -1;
	
	private SaveboxDlg mSaveboxDlg = null;
	private SaveboxDlgChoice mSaveboxDlgChoice = null;
	
	/**
	 * Origin screen. WHERE_SIMPLE_BOOK changes the title, shows the fill button and clears page
	 * backgrounds; WHERE_ALBUM makes getImageBitmap also draw the cover frame under the photos.
	 */
	private int m_nFromWhere;
	int m_nSizeId = -1;
	int m_nTidx;
	int m_nPidx = -1;
	/**
	 * TYPE_FROM_GALLERYACTIVITY builds a new book with combinArray and TYPE_FROM_PREVIEWACTIVITY
	 * reloads a book saved as JSON. A database id takes precedence over both when loading.
	 */
	int m_nFromType = TYPE_FROM_GALLERYACTIVITY;
	/**
	 * When true, onCreate first rebuilds the template list in TaskGetTemplate and only calls
	 * procView after it succeeds.
	 */
	boolean bTempleteRefresh = false;
	
	public static final int TYPE_FROM_GALLERYACTIVITY = 1;
	public static final int TYPE_FROM_PREVIEWACTIVITY = 2;
	
	/**
	 * Named page types. The code also tests 5 to 9 as literals; combinArray fixes where they sit,
	 * for example 6 on the first page, 5 on the second-last and 7 on the last.
	 */
	public static final int TYPE_PAGE_COVER = 1;
	public static final int TYPE_PAGE_PROLOGUE = 2;
	public static final int TYPE_PAGE_CONTENT = 3;
	public static final int TYPE_PAGE_EPILOGUE = 4;
	
	/**
	 * Match the m_nType values 0, 1 and 2 that TaskSaveBook compares as literals: toast only, open
	 * the preview, or open the order screen.
	 */
	public static final int TYPE_TASK_SAVE_SAVE = 0;
	public static final int TYPE_TASK_SAVE_GO_PREVIEW = 1;
	public static final int TYPE_TASK_SAVE_GO_UPLOAD = 2;
	
	public static final int TYPE_IMG_SUB = 1;
	public static final int TYPE_IMG_MAIN = 2;
	public static final int TYPE_IMG_PREVIEW = 3;
	
	/**
	 * Restarts the five-second countdown that hides the edit menu. Removing the pending message
	 * first keeps repeated taps from leaving older hides queued.
	 */
	public void setTimeForHideEdit(){
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Fades out the edit menu. If the menu is already hidden it reposts itself for another five
	 * seconds instead, so one message keeps cycling while the activity lives.
	 */
	Handler mMenuHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(layoutEdit.getVisibility() == View.VISIBLE) {
				layoutEdit.setAnimation(AnimationUtils.loadAnimation(
						AlbumSimpleEditActivity.this, R.anim.alpha_disappear));
				layoutEdit.setVisibility(View.GONE);
			} else {
			    mMenuHideHandler.removeMessages(0);
			    mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	
	/**
	 * Runs on the UI thread for messages posted from the timer thread and from setAdapter's helper
	 * thread, since views may only be changed there. Any exception or OutOfMemoryError inside a
	 * case is swallowed, so a failing case leaves the screen unchanged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			try{
				switch (msg.what) {
				case HANDLE_MAIN_SELECTED_CHANGED:
					// The sender must put the spread index in obj as a String; any other type
					// makes the cast throw and the message is dropped by the catch below.
					int pos = Integer.parseInt((String) msg.obj);
					selectedMainList(pos);
					break;
				case HANDLE_COVER_VISIBLE_CHANGED:
					Integer.parseInt((String) msg.obj);
					
					break;

				case HANDLE_SUB_ADAPTER_NOTIFY:
					// The first notify creates the grid adapter and attaches it, so the grid fills
					// about 500 ms after the cover flow; later notifies only refresh it.
					if(adapterSub == null) {
						adapterSub = new SubAdapter();
						lstFrames.setAdapter(adapterSub);
					} else
						adapterSub.notifyDataSetChanged();
					
					break;
				case HANDLE_LOADING_START:
					// Builds a new dialog on each start message; the end message dismisses the
					// most recent one.
					m_dlgLoading = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					m_dlgLoading.setTitle("");
					m_dlgLoading.setMessage("포토북 로딩중입니다…");
					m_dlgLoading.setCancelable(false);
					m_dlgLoading.show();
					break;
				case HANDLE_LOADING_END:
					if(m_dlgLoading != null) {
						m_dlgLoading.dismiss();
					}
					break;
				// Posted every second by timerTask. The first arrival syncs the grid to
				// selectedMainPos and cancels the timer, so the grid follows a cover-flow
				// selection about one second after it settles.
				case HANDLE_SLEEP:
					selectedMainList(selectedMainPos);
					stopTimer();
					break;	
				}
			}catch(OutOfMemoryError ex){
			}catch(Exception ex){
				
			}
		}
	};

	/**
	 * Reads the launch extras, copies the database and main ids into curBookInfo so the save task
	 * finds them, then either builds templates first or goes straight to procView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bunhal_album_edit);
		SMLog.e("DEBUG", "AlbumSimpleEditActivity");
		globalStat = (GlobalStat) getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();
		m_nFromType = getIntent().getIntExtra("key_which_type", TYPE_FROM_GALLERYACTIVITY);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		mMainId = getIntent().getLongExtra("key_main_id", -1);
		curBookInfo.databaseId = mDatabaseId;
		curBookInfo.mainId = mMainId;
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		bTempleteRefresh = getIntent().getBooleanExtra("key_templete_refresh", false);
		if(bTempleteRefresh) {
			// From API 11 execute() runs tasks one at a time on a shared serial executor, so the
			// thread pool keeps this task from waiting behind other tasks; older versions only
			// offer execute().
			if(Build.VERSION.SDK_INT >= 11){
				new TaskGetTemplate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}else{
				new TaskGetTemplate().execute(new Void[0]);
			}
		} else {
			procView();
		}
		setGoogleAnalytics("쉬운 포토북");
	}

   	/**
   	 * Times of the last two ACTION_DOWN events, cast to int; onTouchEdit uses them to drop a
   	 * second down that follows within 100 ms.
   	 */
   	int m_nFirstTime = 0;
   	int m_nSecondTime = 0;
   	private View vTouched, vTouchedMove;
   	/**
   	 * Records which slot view a gesture started on. It always returns false, so the event still
   	 * reaches the cover flow, whose item click then reads vTouched.
   	 */
   	View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(m_nFirstTime == 0 && m_nSecondTime == 0)
					m_nFirstTime = (int) System.currentTimeMillis();
				else
					m_nSecondTime = (int) System.currentTimeMillis();
				
				if(m_nFirstTime != 0 && m_nSecondTime != 0){
					// Example: downs at 1000 and 1050 ms differ by 50, so the second is ignored
					// and vTouched keeps the first view. A later down at 1300 ms is 300 ms after
					// the first, so it becomes the new first time and sets vTouched.
					if(m_nSecondTime - m_nFirstTime < 100){ // 더블탭....
						return false;
					}else{
						m_nFirstTime = m_nSecondTime;
						m_nSecondTime = 0;
						vTouched = v;
					}					
				}else{
					vTouched = v;
				}
			}
			
			return false;
		}
	};
	/**
	 * Handles the edit-menu buttons for the slot chosen by the last item click. Each launching
	 * button passes a new cache file as key_dst_path and handles the answer in onActivityResult;
	 * fill and delete change the slot directly and queue a render of its spread.
	 */
	View.OnClickListener onClickEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nId = v.getId();
			String strCacheFileName;
		    String strUniqueId;

		    // A fresh name from the current time for every click, temp followed by the millisecond
		    // count, under the cache directory.
		    strUniqueId = "temp" + System.currentTimeMillis();

		    strCacheFileName = String.format("%s/%s.jpg",GlobalConst.ALBUM_BUNHAL_CACHE_DIR, strUniqueId);
		    
			switch (nId) {
			case R.id.btn_effect:
				// Only the slot index is checked here; the page index is set by the same click
				// together with it.
				if(m_nTouchedImgPos == -1)
					return;
				Intent intent = new Intent(AlbumSimpleEditActivity.this , FilterActivity.class);
				// The filter starts from the local path, the cropped file that is shown, while
				// rotate and crop start from the full-size original.
				String srcPath = "file://"+arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strLocalPath;

				intent.putExtra("key_src_path", srcPath);
				intent.putExtra("key_dst_path", strCacheFileName);
				intent.putExtra("type", 2);
				startActivityForResult(intent,REQ_CODE_IMAGE_EDITED);
				break;
				
			case R.id.btn_rotate:
				if(m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
					return;

				Intent it = new Intent(AlbumSimpleEditActivity.this,RotateNewActivity.class);
				
				srcPath = "file://"+arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath;
				it.putExtra("key_src_path", srcPath);
				it.putExtra("key_dst_path", strCacheFileName);
				it.putExtra("rotation", arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).getRotation());
				startActivityForResult(it,REQ_CODE_IMAGE_ROTATED);
				break;
			case R.id.btn_fill:
				// Page 1 is the front cover in combinArray's layout, whose photo is kept
				// borderless, so fill is refused there with a toast; an unset slot just returns.
				if(m_nTouchedImgPos == -1 || m_nTouchedPagePos == 1)
				{
					if(m_nTouchedPagePos == 1)
					{
						Toast.makeText(AlbumSimpleEditActivity.this, "커버사진은 유테사진을 적용할수 없습니다", Toast.LENGTH_LONG).show();
					}
					return;
				}
				
				AlbumImageItem curImageItemTemp = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
				// Turning the frame on re-centres trims for the page and points the local path
				// back at the original, since getImageBitmap fits framed photos whole. Turning it
				// off makes setRectToImage write a new cropped file.
				curImageItemTemp.haveEdge = !curImageItemTemp.haveEdge;
				if(curImageItemTemp.haveEdge)
				{
					setRectToAllImageInPage(m_nTouchedPagePos);
					arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strLocalPath = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath;	
				}else
				{
					setRectToImage(m_nTouchedPagePos);
				}
				setPagePriceInfo();
			    if(Build.VERSION.SDK_INT >= 11){
			    	// Integer division already gives the spread, e.g. page 5 gives spread 2;
			    	// Math.floor does not change the value.
			    	int nIdx = (int) Math.floor(m_nTouchedPagePos/2);
			    	TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(nIdx);
			    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			    }else{
			    	int nIdx = (int) Math.floor(m_nTouchedPagePos/2);
			    	TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(nIdx);
			    	task.execute(new Void[0]);
			    }				
			    arrayBook.get(m_nTouchedPagePos).setPageChange();
			    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
				break;
			case R.id.btn_crop:
				if(m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
					return;
				AlbumImageItem curImageItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
				// Cropping applies only to borderless photos; framed ones are drawn whole and get
				// a toast instead.
				if(curImageItem.haveEdge != true)
				{
					Intent cropIntent = new Intent(AlbumSimpleEditActivity.this , AlbumCropActivity.class);
					String srcPath1 = "file://"+arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath;
					cropIntent.putExtra("key_src_path", srcPath1);
					cropIntent.putExtra("key_dst_path", strCacheFileName);
					// The current trim goes out as a left/top/right/bottom box plus its width and
					// height as the ratio. A trim of x 500, y 0, 3000 by 3000 is sent as 500, 0,
					// 3500, 3000; onActivityResult turns the answer back into width and height.
					cropIntent.putExtra("isCroped", curImageItem.isTrimming);
					cropIntent.putExtra("left", (float)curImageItem.getTrimX());
					cropIntent.putExtra("top", (float)curImageItem.getTrimY());
					cropIntent.putExtra("right", (float)(curImageItem.getTrimX()+curImageItem.getTrimWidth()));
					cropIntent.putExtra("bottom", (float)(curImageItem.getTrimY()+curImageItem.getTrimHeight()));
					cropIntent.putExtra("ratioX", curImageItem.getTrimWidth());
					cropIntent.putExtra("ratioY", curImageItem.getTrimHeight());	
					cropIntent.putExtra("angle", curImageItem.getRotation());
					startActivityForResult(cropIntent,REQ_CODE_IMAGE_CROPED);
				}else
				{
					Toast.makeText(AlbumSimpleEditActivity.this, "유테인 경우에는 자르기를 할수 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case R.id.btn_delete:
				deleteImage();
				break;
			case R.id.btn_gallery:
				onSelectOneImageFromGallery();
				break;
			}
		}
	};


	/**
	 * Sets up the screen once templates are ready: image options and sizes first, then the pages
	 * from the database, from combinArray or from saved JSON, then the views and the first render.
	 * A book with no pages closes the screen.
	 */
	private void procView() {
		// Both adapters display through these options, which cache decoded page files in memory
		// and on disc.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		// Must come before any adapter exists, because the adapters copy these sizes when they are
		// built.
		setSize();

		if (mDatabaseId != -1) {
			loadAlbumFromDatabase();
			// Slots whose local file no longer exists are emptied before anything is drawn.
			isCheckImage();
		} else if (m_nFromType == 1) {
			combinArray();
			isCheckImage();
			// Only a new book needs crops computed here; a saved book already carries its trims.
			setRectToAllImage();
		} else if (m_nFromType == 2) {
			loadAlbum();

			// The spread to open on; setAdapter applies it with setSelection when it first builds
			// the cover-flow adapter.
			selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);

			if (selectedMainPos != 0) {
				m_bFirst = false;
			}

		}

		// Also covers a failed load, since the loaders leave the list empty when they throw.
		if (arrayBook == null || arrayBook.size() <= 0) {
			Toast.makeText(this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}

		InitView();
		initPopUpView();

		// A new book has no page files yet, so every spread is rendered and the task calls
		// setAdapter when done. The branch keys only on m_nFromType, so a database load with the
		// default type 1 renders every spread too.
		if (m_nFromType == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new TaskSavePageToFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new TaskSavePageToFile().execute();
			}
		} else if (m_nFromType == 2) {
			// A reloaded book is re-rendered only if some saved spread file is gone; otherwise the
			// stored files are shown at once.
			if (isCheckDeletedPage() == true) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new TaskSavePageToFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new TaskSavePageToFile().execute();
				}

			} else {
				setAdapter(true);
			}
		}
	}


	private void goBack() {
		finish();
	}


	/**
	 * Derives every main and thumbnail size from the screen width and the book's aspect ratio.
	 * Example on a 1280 px screen where 160 dp is 320 px: SCREEN_WIDTH 960, spacing 96, item width
	 * 480 - 20 = 460, side padding (int)(460 / 458 * 21) = 21, so the item width becomes 439; a
	 * 400 by 300 book then gives item height 329 and top and bottom padding 8.
	 */
	private void setSize() {
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 160);
		//Calculate size of frame in main list. This is a fancyCoverFlow
		m_nMainItemSpacing = SCREEN_WIDTH / 10;
		m_nMainItemWidth = SCREEN_WIDTH / 2 - SCREEN_WIDTH / 48;
		m_nPaddingLeftRight_main = (int) (m_nMainItemWidth / 458.0f * 21);
		m_nMainItemWidth -= m_nPaddingLeftRight_main;
		m_nMainItemHeight = (int) ((float) m_nMainItemWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_main = (int) (m_nMainItemHeight / 623.0f * 16);
		m_nPaddingBottom_main = (int) (m_nMainItemHeight / 623.0f * 16);
		// The cover padding is assigned inside the expression. With the same numbers it is
		// (int)(480 / 685 * 22) = 15, so the cover width is 480 - 30 = 450 and its height 337 for
		// a 400 by 300 book.
		m_nMainCoverWidth = SCREEN_WIDTH / 2 - (m_nPaddingLeftRight_main_cover = (int) (SCREEN_WIDTH / 2 / 685.0f * 22)) * 2;
		m_nMainCoverHeight = (int) ((float) m_nMainCoverWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_main_cover = (int) (m_nMainCoverHeight / 623.0f * 16);
		m_nPaddingBottom_main_cover = (int) (m_nMainCoverHeight / 623.0f * 16);

		//Calculate size of frame in sub list
		m_nSubItemSpacing = 0;
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1);
		// Half of the 160 dp strip minus side padding and the selection border. With 160 dp at 320
		// px the padding is (int)(160 / 458 * 21) = 7 and the border 2, so the thumbnail page
		// width is 160 - 7 - 2 = 151.
		m_nSubItemWidth = Utils.convertDipToPixels(this, 160) / 2 - m_nSubItemSpacing - (m_nPaddingLeftRight_sub = (int) ((Utils.convertDipToPixels(this, 160) / 2 - m_nSubItemSpacing) / 458.0f * 21)) - m_nPaddingSelect_sub;
		m_nSubItemHeight = (int) ((float) m_nSubItemWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_sub = (int) ((m_nSubItemHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		m_nPaddingBottom_sub = (int) ((m_nSubItemHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		// Thumbnail cover: padding (int)(160 / 685 * 22) = 5 and the border on each side, so 160 -
		// 10 - 4 = 146 at 320 px for 160 dp.
		m_nSubCoverWidth = Utils.convertDipToPixels(this, 160) / 2 - (m_nPaddingLeftRight_sub_cover = (int) (Utils.convertDipToPixels(this, 160) / 2 / 685.0f * 22)) * 2 - m_nPaddingSelect_sub * 2;
		m_nSubCoverHeight = (int) ((float) m_nSubCoverWidth / curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_sub_cover = (int) ((m_nSubCoverHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		m_nPaddingBottom_sub_cover = (int) ((m_nSubCoverHeight - m_nPaddingSelect_sub * 2) / 623.0f * 16);
		// Space for a page label under a thumbnail, 24 dp plus 10 dp.
		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.li_subFrame)).getLayoutParams();
	}


	/**
	 * Wires the title bar, buttons and both lists, then shows the labels for spread 0. It needs
	 * arrayBook filled, since setPageText reads pages 0 and 1.
	 */
	private void InitView() {
		
		TextView tvTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		// WHERE_SIMPLE_BOOK selects simple mode. Any other value shows the designer title.
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			tvTopTitle.setText(getString(R.string.title_album_simple));
		} else {
			tvTopTitle.setText(getResources().getString(R.string.title_album_design));
		}
		//set visible of btn back
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);			

		findViewById(R.id.tvChangeLayout).setVisibility(View.GONE);
		//set handler for btn add page
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		//set handler for btn delet page
		findViewById(R.id.tvDelPage).setOnClickListener(this);
		findViewById(R.id.btn_switch).setVisibility(View.GONE);
		findViewById(R.id.btnSavebox).setOnClickListener(this);
		((TextView) findViewById(R.id.btnSavebox)).setText(R.string.save_photobook);

		rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);
		((RelativeLayout) findViewById(R.id.li_PhotoName)).setOnClickListener(this);
		findViewById(R.id.tvBtnChangeName).setOnClickListener(this);
		//find text view for hold album name and set it with value of album name get from globalstat
		((TextView) findViewById(R.id.tv_albumName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		tvAddPage = (TextView) findViewById(R.id.tvAddPage);
		tvDelPage = (TextView) findViewById(R.id.tvDelPage);

		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		// Asks the cover flow not to report selections while flinging, so the sync timer is not
		// restarted for every spread passed.
		fancyCoverFlowMain.setCallbackDuringFling(false);
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Tracks the new spread and restarts the grid sync unless the change came from the
			// grid or is the first one, then refreshes the labels and clears the touched slot, so
			// edit buttons do nothing until a photo is clicked again.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				//set selected pos for main image view 
				selectedMainPos = pos;
				stopTimer();

				if (m_bFirst) {
					m_bFirst = false;
				} else {
					if (m_bSelectedSubList) {
						m_bSelectedSubList = false;
					} else {
						startTimer();
					}
				}

				onShowAddDeleteView();
				initTouchedValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		//Swap images, pick an image from gallery or show the edit menu when a frame is clicked
		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Turns the view recorded by onTouchEdit into page and slot indices and acts on that
			// slot: swap it with the previously clicked one, pick a photo for an empty slot, or
			// select it and open the edit menu.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// The tags come from MainAdapter, which sets them on every slot view; a click
				// without a recorded touch on a tagged slot does nothing.
				if (vTouched != null && vTouched.getTag(R.string.TAG_POSITION) != null && vTouched.getTag(R.string.TAG_IMGNUM) != null) {
					m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
					// The image number tag is used directly as the index into the page's image
					// list, so image numbers must match list positions.
					m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));
					boolean bIsExist = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));

					if (m_bMove) {
						m_bMove = false;

						onImageSelect();

						// Both slots are range-checked before any data changes, because the tags
						// may come from a view whose pages were since added or removed.
						if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size() || m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
							return;
						}

						if (m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= arrayBook.get(m_nTouchedMovePagePos).getPageImageList().size()) {
							return;
						}

						// Both photos lose their trim and rotation and go back to their full-size
						// files, so each is cropped afresh for its new slot.
						arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos).deleteTrimInfo();
						arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos).setRotation(0);
						arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos).setLocalPath(arrayBook.get(m_nTouchedMovePagePos).getPageImageList()
								.get(m_nTouchedMoveImgPos).m_strFullPath);

						arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();
						arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setRotation(0);
						arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);

						AlbumImageItem first = arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);   //get the first
						AlbumImageItem second = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);//get next
						switchImages(first, second);

					} else if (bIsExist == false) {
						onSelectOneImageFromGallery();
					} else {
						onImageSelect();
						// Show submenu
						showSubMenu();
					}

					// This view becomes the swap source and animation start for the next click,
					// and vTouched is cleared so the next click needs its own touch.
					vTouchedMove = vTouched;
					vTouched = null;
				}

			}
		});

		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}

			@Override
			public void onChildViewAdded(View parent, View child) {

			}
		});

		//set properties for list frames in bottom screen 
		lstFrames = (GridView) findViewById(R.id.lstFrames);
		//add listener to handle select item event
		lstFrames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
				selectedSubPos = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				//does nothing

			}
		});

		//add listener to handle selected evemt
		lstFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Passing true marks the cover-flow move as coming from the grid, so
				// onItemSelected does not start the timer to sync back.
				selectedSubList(pos, true);
			}
		});

		setPagePriceInfo();
		setPageText(0);
	}


	/**
	 * Refresh the page text for the currently selected page.
	 */
	private void onShowAddDeleteView() {
		// Same label refresh as after a selection, used again after pages are added or deleted.
		setPageText(fancyCoverFlowMain.getSelectedItemPosition());
	}


	/**
	 * Create an gallery activity for choose a single image from gallery and set image into frame.
	 */
	private void onSelectOneImageFromGallery() {
		// Without a clicked slot the picked photo would have nowhere to go, so nothing is opened.
		if (m_nTouchedImgPos == -1) {
			return;
		}
		
		Intent intent = new Intent(this, AlbumGalleryActivity.class);
		// Single-pick mode; the chosen path, folder id and thumbnail id come back under
		// REQ_CODE_TAKE_GALLERY.
		intent.putExtra("key_one_select", true);
		intent.putExtra("key_which_type", 200);
		intent.putExtra("key_from_where", m_nFromWhere);
		intent.putExtra("key_size_id", m_nSizeId);
		intent.putExtra("key_pidx", m_nPidx);
		startActivityForResult(intent, REQ_CODE_TAKE_GALLERY);
	}


	/**
	 * show popup edit
	 */
	private void showSubMenu() {
		// Each display restarts the five-second hide countdown.
		layoutEdit.setVisibility(View.VISIBLE);

		// Set time for hiding edit button.
		setTimeForHideEdit();
	}


	/**
	 * Marks only the touched image as selected and refreshes the adapter.
	 */
	public void onImageSelect() {
		// Reset all image
		for (int i = 0; i < this.arrayBook.size(); i++) {
			// Clears every selection flag first so only one slot is highlighted.
			for (int j = 0; j < this.arrayBook.get(i).getPageImageList().size(); j++) {
				this.arrayBook.get(i).getPageImageList().get(j).setSelected(false);
			}
		}

		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= this.arrayBook.size()) {
			return;
		}

		if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= this.arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
			return;
		}

		this.arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setSelected(true);
		// Only the cover flow is refreshed; the highlight is the background createImageView gives
		// a selected slot.
		setAdapter(false);
	}


	/**
	 * Function to reset "touched" value of page when we received this event (touch, move, up, click):
	 * Reseting means setting value = -1.
	 */
	private void initTouchedValue() {
		m_bMove = false;
		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		// Clearing the flags removes any highlight left from the previous spread on the next
		// refresh.
		for (int p = 0; p < this.arrayBook.size(); p++) {
			AlbumPageItem pageItem = arrayBook.get(p);
			for (int i = 0; i < pageItem.getPageImageList().size(); i++) {
				pageItem.getPageImageList().get(i).setSelected(false);
			}
		}
	}


	/**
	 * Returns true if the saved image file of any page pair is missing.
	 */
	private boolean isCheckDeletedPage() {
		AlbumPageItem front, back;

		for (int i = 0; i < arrayBook.size() / 2; i++) {
			front = arrayBook.get(i * 2);
			back = arrayBook.get(i * 2 + 1);

			try {
				if (new File(front.getPageImgMPath()).exists() == false) {
					return true;
				}

				if (new File(back.getPageImgMPath()).exists() == false) {
					return true;
				}
			} catch (Exception e) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Check for existing and recheck image and delete image via image load
	 */
	private boolean isCheckImage() {
		// Empties every slot whose local file is gone or whose path makes File throw. It returns
		// false in every case, so callers use it only for this side effect.
		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem pageItem = arrayBook.get(i);
			for (int j = 0; j < pageItem.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = pageItem.getPageImageList().get(j);

				try {
					if (new File(imageItem.m_strLocalPath).exists() == false) {
						imageItem.deleteImage();
					}
				} catch (Exception e) {
					imageItem.deleteImage();
				}
			}
		}

		return false;
	}


	/**
	 * Runs on the Timer's own thread, so it only posts to mHandler, which touches the views on the
	 * UI thread.
	 */
	class timerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(7);
		}
	}


	/**
	 * First tick after one second, then every second until HANDLE_SLEEP stops it.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new timerTask(), 1000, 1000);
	}


	/**
	 * Cancels and purges the current timer and drops the reference; a second call finds null and
	 * skips that part.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		new timerTask().cancel();
	}


	/**
	 * Initialize the correct popup view.
	 */
	private void initPopUpView() {
		// Popup edit bar; every button in it goes to onClickEdit.
		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		findViewById(R.id.btn_gallery).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_rotate).setOnClickListener(onClickEdit);
		// The fill button is shown and wired only for WHERE_SIMPLE_BOOK.
		switch (m_nFromWhere) {
			case GlobalConst.WHERE_SIMPLE_BOOK:
				findViewById(R.id.btn_fill).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_fill).setOnClickListener(onClickEdit);
				break;

			default:
				findViewById(R.id.btn_fill).setVisibility(View.GONE);
				break;
		}
		findViewById(R.id.btn_effect).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_crop).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_delete).setOnClickListener(onClickEdit);

	}


    /**
     * Shows the new name and writes it into the matching album of the stored JSON list, under the
     * same category-dependent key as loadAlbum. The loop stops at the first matching albumId. A
     * missing Albums array throws JSONException, which is caught, and nothing is written; an
     * unmatched id rewrites the JSON unchanged.
     */
    private void setAlbumName() {
        TextView tv = (TextView) findViewById(R.id.tv_albumName);
        tv.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

        SharedPreferences pref = getSharedPreferences("imory", Activity.MODE_PRIVATE);
        try {
            String key;
            if (curBookInfo.getCategory() == 200) {
                key = "key_album_bunhal";
            } else {
                key = "key_album_advance";
            }
            JSONObject jsonSaveObj = new JSONObject(pref.getString(key, "{}"));
            JSONArray jsonArrAlbums = jsonSaveObj.getJSONArray("Albums");
            for (int i = 0; i < jsonArrAlbums.length(); i++) {
                JSONObject jsonAlbumObj = jsonArrAlbums.getJSONObject(i);
                if (jsonAlbumObj.isNull("albumId") == false) {
                    if (jsonAlbumObj.getLong("albumId") == curBookInfo.getAlbumId()) {
                        jsonAlbumObj.put("albumName", curBookInfo.getAlbumName());
                        break;
                    }
                }
            }
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, jsonSaveObj.toString());
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setPagePriceInfo() {
        for (int i = 0; i < arrayBook.size(); i++) {
            int nItemCount = arrayBook.get(i).getPageImageList().size();
            for (int j = 0; j < nItemCount; j++) {
                arrayBook.get(i).getPageImageList().get(j).haveImage();
            }
        }
    }


    /**
     * Moves the grid and its selected id to the spread and updates the labels; the cover flow
     * already shows it. adapterSub must exist; when the call comes through mHandler an exception
     * is caught there.
     */
    private void selectedMainList(int position) {
        lstFrames.setSelection(position);
        adapterSub.setSelected(position);
        adapterSub.notifyDataSetChanged();
        setPageText(position);
    }


    /**
     * Moves the cover flow to a spread picked in the grid or by the empty-page jump. isMain true
     * keeps onItemSelected from starting the sync timer; false lets the timer run and sync the
     * grid one second later.
     */
    private void selectedSubList(int position, boolean isMain) {
        m_bSelectedSubList = isMain;

        fancyCoverFlowMain.setSelection(position);
        adapterSub.setSelected(position);
        adapterSub.notifyDataSetChanged();
        setPageText(position);
    }


    /**
     * Sets the labels under the main view from the types of the spread's two pages. Add and delete
     * appear only when the left page has a type not tested below, which is an ordinary content
     * page.
     */
    private void setPageText(int position) {
        TextView tvLeft = (TextView) findViewById(R.id.lefttext);
        TextView tvRight = (TextView) findViewById(R.id.righttext);

        ArrayList<AlbumPageItem> data = arrayBook;
        AlbumPageItem item1 = data.get(position * 2);
        AlbumPageItem item2 = data.get(position * 2 + 1);

        tvLeft.setVisibility(View.VISIBLE);
        if (item1.getPageType() == 6) {
            tvLeft.setVisibility(View.INVISIBLE);
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 1) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 8) {
            tvLeft.setText("");
            tvLeft.setVisibility(View.INVISIBLE);

            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 2) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 4) {
            tvLeft.setText("에필로그");
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 9) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 5) {
            tvLeft.setText("뒷커버");
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else if (item1.getPageType() == 7) {
            tvAddPage.setVisibility(View.GONE);
            tvDelPage.setVisibility(View.GONE);
        } else {
            tvAddPage.setVisibility(View.VISIBLE);
            tvDelPage.setVisibility(View.VISIBLE);
            // Left pages are numbered position*2-3, so spread 3 shows 3p.
            tvLeft.setText(String.valueOf(position * 2 - 3) + "p");
        }


        // Right pages are numbered position*2-2, so spread 2 with content pages shows 1p on the
        // left and 2p on the right.
        tvRight.setVisibility(View.VISIBLE);
        if (item2.getPageType() == 1) {
            tvRight.setText("커버");
        } else if (item2.getPageType() == 2) {
            tvRight.setText("프롤로그");
        } else if (item2.getPageType() == 9) {
            tvRight.setVisibility(View.INVISIBLE);
        } else if (item2.getPageType() == 7) {
            tvRight.setVisibility(View.INVISIBLE);
        } else if (item2.getPageType() != 6 && item2.getPageType() != 8
                && item2.getPageType() != 4 && item2.getPageType() != 5) {
            // page types 6, 8, 4 and 5 leave the right label as it is
            tvRight.setText(String.valueOf(position * 2 - 2) + "p");
        }
    }


    /**
     * Index of a slot in the flat AlbumContents.arrBunHalFiles list: the image counts of pages 0
     * to m_nTouchedPagePos - 2 plus the slot index. For touched page 5, slot 1 and counts 0, 1, 1,
     * 1 on pages 0 to 3 it returns 4.
     */
    private int getAlbumContentIndexBy(int pagePosition, int index) {
        int aciIndex = 0;
        for (int ip = 0; ip < m_nTouchedPagePos - 1; ip++) {
            aciIndex += arrayBook.get(ip).getImgCnt();
        }
        aciIndex += index;

        return aciIndex;
    }


    /**
     * Empties the clicked slot both in the page list and in the shared content list, then
     * re-renders its spread. Out-of-range indices, including -1, return early.
     */
    private void deleteImage() {
        if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size())
            return;

        if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size())
            return;

        // Clearing the shared entry as well means lists built from it later see the slot as empty
        // too.
        AlbumContents.BookPageImageInfo bPageImageInfo = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));

        bPageImageInfo.m_strLocalPath = "";
        bPageImageInfo.m_lLocalThumbId = -1;
        bPageImageInfo.m_strFolderId = "";
        bPageImageInfo.setHaveImage(false);

        arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteImage();

        if (Build.VERSION.SDK_INT >= 11) {
            new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
        }

        setPagePriceInfo();

        arrayBook.get(m_nTouchedPagePos).setPageChange();
        arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
    }


    /**
     * Creates the cover-flow adapter on the first call and selects the start spread; later calls
     * only refresh. With showfinishmessage a helper thread waits 500 ms and posts
     * HANDLE_SUB_ADAPTER_NOTIFY, which creates or refreshes the grid.
     */
    private void setAdapter(boolean showfinishmessage) {
        if (adapterMain == null) {
            adapterMain = new MainAdapter();
            fancyCoverFlowMain.setAdapter(adapterMain);
            fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
            fancyCoverFlowMain.setSelection(selectedMainPos);
        } else {
            adapterMain.notifyDataSetChanged();
        }

        if (showfinishmessage) {
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                        mHandler.sendEmptyMessage(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }


    /**
     * Applies the result of the gallery, filter, crop or rotate screen to the clicked slot,
     * mirrors gallery picks into the shared content list, and re-renders the slot's spread. A
     * result code of -2 empties the slot whichever screen returned it; other results change
     * nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_TAKE_GALLERY) {
                String fullPath = data.getStringExtra("select_one_image_path");
                String folderId = data.getStringExtra("key_folderid");
                // The thumbnail id defaults to 0 when the picker sends none.
                long thumbId = data.getLongExtra("key_thumbid", 0);

                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setFullPath(fullPath);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(fullPath);
                // A new photo drops the old trim so its crop is computed afresh.
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();

                // Page 1, the front cover in combinArray's layout, stays borderless and gets a
                // cropped file; every other page frames the new photo, so it is drawn whole and
                // needs no crop.
                if (m_nTouchedPagePos == 1) {
                    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).haveEdge = false;
                    setRectToImage(m_nTouchedPagePos);
                } else {
                    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).haveEdge = true;
                }

                AlbumContents.BookPageImageInfo bPageImageInfo = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
                bPageImageInfo.setHaveImage(true);
                bPageImageInfo.m_strFolderId = folderId;
                bPageImageInfo.m_lLocalThumbId = thumbId;
                bPageImageInfo.setLocalPath(fullPath);
                bPageImageInfo.setFullPath(fullPath);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
            } else if (requestCode == REQ_CODE_IMAGE_EDITED) {
                String save_path = data.getStringExtra("key_dst_path");

                // The filter output becomes the local file while the full path stays, so rotate
                // and crop still start from the original.
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(save_path);
                // Recomputes trims on the page for photos that are not trimming.
                setRectToAllImageInPage(m_nTouchedPagePos);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
            } else if (requestCode == REQ_CODE_IMAGE_CROPED) {
                String save_path = data.getStringExtra("key_dst_path");
                // Crop coordinates arrive as floats and are truncated, e.g. 500.7 becomes 500;
                // right and bottom are turned back into width and height.
                int l = (int) data.getFloatExtra("left", 0);
                int t = (int) data.getFloatExtra("top", 0);
                int r = (int) data.getFloatExtra("right", 0);
                int b = (int) data.getFloatExtra("bottom", 0);

                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(save_path);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setTrimInfo(l, t, r - l, b - t);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

            } else if (requestCode == REQ_CODE_IMAGE_ROTATED) {
                // The rotated file replaces the original full path, so later resets, crops and
                // fills start from the rotated image.
                String fullPath = data.getStringExtra("key_dst_path");

                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath = fullPath;
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(fullPath);
                // For a borderless photo the trimming flag is cleared so setRectToImage takes the
                // rotation from EXIF again and writes a new crop file.
                if (!arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).haveEdge) {
                    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isTrimming = false;
                    setRectToImage(m_nTouchedPagePos);
                }
                setRectToAllImageInPage(m_nTouchedPagePos);

                setPagePriceInfo();

                if (Build.VERSION.SDK_INT >= 11) {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
                }
                arrayBook.get(m_nTouchedPagePos).setPageChange();
                arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

            }
        } else if (resultCode == -2) {
            // the image was removed in the called screen
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(false);
            // Both paths are emptied along with the flag, so no stale file is drawn when the
            // spread is rendered again.
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath = "";
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath("");

            arrayBook.get(m_nTouchedPagePos).setPageChange();
            arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

            if (Build.VERSION.SDK_INT >= 11) {
                new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the transparent hit area for one slot, placed at template coordinates times the given
     * scale. It never holds the photo itself, only a selection background or the add icon; the
     * photo is part of the rendered page file behind it.
     */
    private ImageView createImageView(AlbumImageItem item, float previewProportionRatio, int position, boolean coverflow) {
        int _l, _t, _w, _h;
        if (item.haveEdge) {
            _t = (int) (item.getY() * previewProportionRatio);
            _l = (int) (item.getX() * previewProportionRatio);
            _w = (int) (item.getW() * previewProportionRatio);
            _h = (int) (item.getH() * previewProportionRatio);
        } else {
            // A borderless slot is grown to cover the bleed, shifted further left outside the
            // cover flow. Example x 40, y 40, w 288, h 268 at scale 0.5 in the cover flow: left
            // 12, top 12, width 162, height 149.
            if (coverflow)
                _l = (int) ((item.getX() - 15) * previewProportionRatio);
            else
                _l = (int) ((item.getX() - 22) * previewProportionRatio);
            _t = (int) ((item.getY() - 15) * previewProportionRatio);
            _w = (int) ((item.getW() + 37) * previewProportionRatio);
            _h = (int) ((item.getH() + 30) * previewProportionRatio);
        }
        // Negative margins or sizes from the grown box are clamped to 0.
        if (_l < 0)
            _l = 0;
        if (_t < 0)
            _t = 0;
        if (_w < 0)
            _w = 0;
        if (_h < 0)
            _h = 0;

        ImageView pic = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = _w;
        layoutParams.height = _h;
        layoutParams.setMargins(_l, _t, 0, 0);
        pic.setLayoutParams(layoutParams);
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A filled slot only gets a background: red when selected, dark when selected during a
        // move, otherwise the no_image drawable. An empty slot shows the add icon centred with 5
        // px padding.
        if (item.haveImage()) {
            pic.setImageBitmap(null);
            if (item.isSelected()) {
                if (m_bMove)
                    pic.setBackgroundResource(R.drawable.bg_black_opt);
                else
                    pic.setBackgroundResource(R.drawable.img_red_select_h);
            } else
                pic.setBackgroundResource(R.drawable.no_image);
        } else {
            pic.setImageBitmap(null);
            pic.setScaleType(ImageView.ScaleType.CENTER);
            pic.setPadding(5, 5, 5, 5);
            pic.setImageResource(R.drawable.btn_page_add);
        }
        return pic;
    }


 	/**
 	 * Renders one page into a new ARGB bitmap for the main view, cover preview or thumbnail,
 	 * chosen by nCoverType 2, 3 or 1, drawing per page type. nPage is a spread index; the first
 	 * and last spreads use cover sizes. bLeftOrRight is true for the left page of a spread.
 	 */
 	private Bitmap getImageBitmap(AlbumPageItem midPageItem, int nPage, int nCoverType, boolean bLeftOrRight)
	{
		int			nWidth = 0;
		int			nHeight= 0;
		Bitmap		bitmap = null;
		
		float		fRate = 1.0f;
		
		if (nPage == 0 || nPage == arrayBook.size() / 2 - 1)
		{
			// Type 3 derives the height from the book ratio, type 2 uses the stored main height
			// and type 1 the thumbnail size. Any other type leaves both sizes 0, createBitmap then
			// throws IllegalArgumentException, the catch below takes it and null is returned.
			if (nCoverType == 3)
			{
				nWidth = m_nMainCoverWidth;
				// fRate maps template units to pixels; a width of 439 on a 400-wide book gives
				// 1.0975.
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = (int)(curBookInfo.getHeight() * fRate);
			}
			else if (nCoverType == 2)
			{
				nWidth = m_nMainCoverWidth;
				nHeight = m_nMainCoverHeight;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
			}
			else if (nCoverType == 1)
			{
				nWidth = m_nSubCoverWidth;
				nHeight = m_nSubCoverHeight;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
			}
		}
		else
		{
			if (nCoverType == 3)
			{
				nWidth = m_nMainItemWidth;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = (int)(curBookInfo.getHeight() * fRate);
			}
			else if (nCoverType == 2)
			{
				nWidth = m_nMainItemWidth;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = m_nMainItemHeight;
			}
			else if (nCoverType == 1)
			{
				nWidth = m_nSubItemWidth;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = m_nSubItemHeight;
			}
		}
 		
		try
		{
			bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		
			Canvas	canvas = new Canvas(bitmap);
			MyPaint	paint = new MyPaint();
			
			// Types 6 and 7 give a blank bitmap of the right size; the others draw backgrounds,
			// photos and frames in the order each branch sets.
			if (midPageItem.getPageType() == 6)
			{
				// nothing to draw
			}
			else if (midPageItem.getPageType() == 8)
			{
				// Type 8 only stretches its imgback file over the whole page.
				Bitmap blank = Utils.getSafeDecodeBitmap(midPageItem.getImgBack(), 512);
				if(blank!=null){
					canvas.drawBitmap(blank, 
							new Rect(0, 0, blank.getWidth(), blank.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), paint);
					blank.recycle();
				}
			}
			else if (midPageItem.getPageType() == 2)
			{
					// Type 2 draws its background, then its imgPath overlay, then the photos, each
					// stretched into its box.
					Bitmap imgBG = Utils.getSafeDecodeBitmap(midPageItem.getImgBackPath(), 512);
					if(imgBG!=null)
					{
						canvas.drawBitmap( imgBG,  
								new Rect(0, 0, imgBG.getWidth(), imgBG.getHeight()), 
								new Rect(0, 0, nWidth, nHeight), paint );
						imgBG.recycle();
					}
					
					Bitmap imgTmp = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
					if (imgTmp != null) 	
					{
 						int	x, y, w, h;
						// Rect takes left, top, right, bottom, so the overlay spans x 0 to nWidth
						// - 40 and y 40 to nHeight - 40.
						x = 0;
						y = 40;
						w = nWidth - 40;
						h = nHeight - 40;
						
						Rect rCom = new Rect(x, y, w, h);
						canvas.drawBitmap(imgTmp, 
								new Rect(0, 0, imgTmp.getWidth(), imgTmp.getHeight()), 
								rCom, paint);
						
						imgTmp.recycle();
					}
					
					for (AlbumImageItem item : midPageItem.getPageImageList())
					{
						int	x, y, w, h;
						// Slot corners are template coordinates times fRate; with x 56, w 238 and
						// fRate 0.5 the slot spans 28 to 147.
						x = (int) (item.getX() * fRate);
						y = (int) (item.getY() * fRate);
						w = (int) ((item.getX() + item.getW()) * fRate);
						h = (int) ((item.getY() + item.getH()) * fRate);
						
						if (item.haveImage())
						{
							
							Bitmap	itemBitmap = null;
							// A framed photo is decoded from the original and rotated by its EXIF
							// tag. A trimming photo's local file is drawn as it is. Otherwise the
							// stored trim and rotation are applied while decoding.
							if(item.haveEdge)
							{
								itemBitmap = imgRotate(Utils.getBitmapWithRotation(item.getFullPath(), 0, 512), 
										getInitRotation(item.getFullPath()));
							}
							else
							{
								if (item.isTrimming)
								{
									itemBitmap = Utils.getBitmapWithRotation(item.getPath(), 0, 512);
								}
								else
								{
									itemBitmap = Utils.getBitmapWithRectWithRotation(
											item.getPath(), 
											item.getTrimX(), 
											item.getTrimY(), 
											item.getTrimWidth(), 
											item.getTrimHeight(), 
											item.getRotation(), 
											512);
								}
							}
								
								if (itemBitmap != null)
								{
									canvas.drawBitmap(itemBitmap, 
											new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight()), 
											new Rect(x, y, w, h), paint);

									itemBitmap.recycle();
								}
							
 						}
					}
			}
			else if (midPageItem.getPageType() == 9)
			{
				// Type 9 draws only its background image.
				Bitmap imgPack = Utils.getSafeDecodeBitmap(midPageItem.getImgBackPath(), 512);
				if(imgPack!=null)
				{
					canvas.drawBitmap( imgPack, 
							new Rect(0, 0, imgPack.getWidth(), imgPack.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), paint );
					imgPack.recycle();
				}
			}
			else if (midPageItem.getPageType() == 4)
			{
				// Type 4 matches type 2 except that the background comes from imgback and the
				// overlay spans x 40 to nWidth and y 40 to nHeight - 40.
				Bitmap imgBG = Utils.getSafeDecodeBitmap(midPageItem.getImgBack(), 512);
				if(imgBG!=null)
				{
					canvas.drawBitmap( imgBG,  
							new Rect(0, 0, imgBG.getWidth(), imgBG.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), paint );
					imgBG.recycle();
				}

				
				Bitmap imgTmp = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
				if (imgTmp != null) 	
				{
					int	x, y, w, h;
					x = 40;
					y = 40;
					w = nWidth;
					h = nHeight - 40;
					canvas.drawBitmap(imgTmp,
									new Rect(0, 0, imgTmp.getWidth(), imgTmp.getHeight()), 
									new Rect(x, y, w, h), paint);
					imgTmp.recycle();
				}
				
				for (AlbumImageItem item : midPageItem.getPageImageList())
				{
					int	x, y, w, h;
					x = (int) (item.getX() * fRate);
					y = (int) (item.getY() * fRate);
					w = (int) ((item.getX() + item.getW()) *fRate);
					h = (int) ((item.getY() + item.getH()) * fRate);
					
					if (item.haveImage())
					{
						Bitmap	itemBitmap = null;
						if(item.haveEdge)
						{
							itemBitmap = imgRotate(Utils.getBitmapWithRotation(item.getFullPath(), 0, 512), 
									getInitRotation(item.getFullPath()));
						}
						else
						{
							if (item.isTrimming)
							{
								itemBitmap = Utils.getBitmapWithRotation(item.getPath(), 0, 512);
							}
							else
							{
								itemBitmap = Utils.getBitmapWithRectWithRotation(
										item.getPath(), 
										item.getTrimX(), 
										item.getTrimY(), 
										item.getTrimWidth(), 
										item.getTrimHeight(), 
										item.getRotation(), 
										512);
							}
						}
							
							if (itemBitmap != null)
							{
								canvas.drawBitmap(itemBitmap, new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight()), 
										new Rect(x, y, w, h), paint);

								itemBitmap.recycle();
							}
						
						}
					}
			}
			else if (midPageItem.getPageType() == 5)
			{
				// Type 5 stretches the inside of its back image, 13 px in from the left, top and
				// right and 26 px up from the bottom, over the whole page.
				Bitmap imgBack = Utils.getSafeDecodeBitmap(midPageItem.getImgBackPath(), 512);
				if(imgBack!=null)
				{
					// draw the back image without its border margins
					canvas.drawBitmap( imgBack, 
							new Rect(13, 13, imgBack.getWidth() - 13, imgBack.getHeight() - 26), 
							new Rect(0, 0, nWidth, nHeight), paint );
					imgBack.recycle();
				}
			}
			else if (midPageItem.getPageType() == 7)
			{
				// nothing to draw
			}
			else
			{
			// Type 1 draws its frame after the photos so the frame covers them; other types draw
			// it underneath. With WHERE_ALBUM a type 1 frame is drawn both beneath and over
			// the photos.
			if (midPageItem.getPageType() != 1 || m_nFromWhere == GlobalConst.WHERE_ALBUM) 
			{
				Bitmap imgFrame = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
				if (imgFrame != null) 	
				{
					canvas.drawBitmap(
							imgFrame, 
							new Rect(0, 0, imgFrame.getWidth(), imgFrame.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), 
							paint);
					imgFrame.recycle();
				}
			}
			
				// Each slot box: a framed photo uses its template slot, a borderless one the slot
				// grown into the bleed.
				for (AlbumImageItem item : midPageItem.getPageImageList())
				{
					int	x, y, w, h;
					if(item.haveEdge)
					{
						x = (int) (item.getX() * fRate);
						y = (int) (item.getY() * fRate);
						
						w = (int) ((item.getX() + item.getW()) * fRate);
						h = (int) ((item.getY() + item.getH()) * fRate);
					}
					else
					{
						// Left pages grow 15 units left and 22 right, right pages 22 left and 15
						// right; both grow 15 up and down. Slot x 40, y 40, w 288, h 268 at fRate
						// 0.5 on a left page spans 12, 12 to 175, 161.
						if (bLeftOrRight) 
						{
							x = (int) ((item.getX() - 15) * fRate);
							y = (int) ((item.getY() - 15) * fRate);
							
							w = (int) ((item.getX() + item.getW() + 22) * fRate);
							h = (int) ((item.getY() + item.getH() + 15) * fRate);
						}	
						else
						{
							x = (int) ((item.getX() - 22) * fRate);
							y = (int) ((item.getY() - 15) * fRate);
							
							w = (int) ((item.getX() + item.getW() + 15) * fRate);
							h = (int) ((item.getY() + item.getH() + 15) * fRate);
						}
					}
					
					if (item.haveImage())
					{
						Bitmap	itemBitmap = null;
						if(item.haveEdge)
						{
							itemBitmap = imgRotate(Utils.getBitmapWithRotation(item.getFullPath(), 0, 512), 
									getInitRotation(item.getFullPath()));
						}
						else
						{
							if (item.isTrimming)
							{
								itemBitmap = Utils.getBitmapWithRotation(item.getPath(), 0, 512);
							}
							else
							{
								itemBitmap = Utils.getBitmapWithRectWithRotation(
										item.getPath(), 
										item.getTrimX(), 
										item.getTrimY(), 
										item.getTrimWidth(), 
										item.getTrimHeight(), 
										item.getRotation(), 
										512);
							}
						}
							
							if (itemBitmap != null)
							{
								// framed photos keep their aspect ratio, centred in the slot
								if(item.haveEdge)
								{
									// Fits the photo inside the slot keeping its ratio. A 400 by
									// 300 bitmap in a slot from 10, 10 to 210, 210 gets true
									// height 150 around centre 110, so it spans y 35 to 185.
									if(itemBitmap.getWidth() > itemBitmap.getHeight())
									{
										int trueHeight = (int)((float)itemBitmap.getHeight() * (float)(w-x) / (float)itemBitmap.getWidth());
										int cy = y + (h - y)/2;
										y = cy - trueHeight/2;
										h = cy + trueHeight/2; 
									}
									else
									{
										int trueWidth = (int)((float)itemBitmap.getWidth() * (float)(h-y) / (float)itemBitmap.getHeight());
										int cx = x+(w-x)/2;
										x = cx - trueWidth/2;
										w = cx + trueWidth/2;
									}																	
									
								}
								canvas.drawBitmap(itemBitmap, new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight()), 
										new Rect(x, y, w, h), paint);

								itemBitmap.recycle();
							}
						
						}
					}
					
					if (midPageItem.getPageType() == 1) 
					{
						Bitmap imgFrame = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
						if (imgFrame != null) 	
						{
							canvas.drawBitmap(
									imgFrame, 
									new Rect(0, 0, imgFrame.getWidth(), imgFrame.getHeight()), 
									new Rect(0, 0, nWidth, nHeight), 
									paint);
							imgFrame.recycle();
						}
					}
			}
		}
		catch(OutOfMemoryError e)
		{
			// An OutOfMemoryError after allocation still returns the bitmap with whatever was
			// drawn so far; one during allocation leaves it null.
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bitmap;
	}

	
	
	/**
	 * Builds a new book's pages from the templates in GlobalStat and the picked photos in
	 * AlbumContents.arrBunHalFiles, in a fixed layout. With prologue and epilogue, minPage 20 and
	 * addPage 0 give 28 pages: 6, cover 1, 8, prologue 2, twenty content pages, epilogue 4, 9,
	 * back 5 and 7, which is 14 spreads. Without them there are 24: 6, 1, twenty content pages, 5
	 * and 7.
	 */
	private void combinArray()
	{
		AlbumPageItem midPageItem;
		
		arrayBook.clear();
		
		int	nMaxPage = globalStat.getBunhalSelectBookInfo().getMinPage(), nPage;
			
		if (globalStat.getDesignTemplateHaveP_Epilog()) 
		{
			nMaxPage = nMaxPage + curBookInfo.getAddPage() + 8;
		}
		else 
		{
			nMaxPage = nMaxPage + curBookInfo.getAddPage() + 4;
		}
		
		int nSize;
		
		nSize = globalStat.getBunhalTemplatePageList().size();
		// Rounded down to an even count so content pages cycle through the templates in pairs; 3
		// templates give 2.
		if (nSize % 2 == 1) nSize--;
		
		for (nPage = 0; nPage < nMaxPage; nPage++)
		{
			midPageItem = new AlbumPageItem();
			
			if (globalStat.getDesignTemplateHaveP_Epilog()) 
			{		
				if (nPage == 0)
				{
					midPageItem.setPageType(6);
				}
				else if (nPage == 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					// For page types 1, 2 and 4 getImageArray ignores its second argument, so both
					// prologue pages and both epilogue pages receive the same photo list.
					midPageItem.setPageImageInfo(getImageArray(1, 1000));
					midPageItem.setPageType(1);
					// The front cover photo is always borderless, matching the page-1 check on the
					// fill button.
					midPageItem.getPageImageList().get(0).haveEdge = false;
				}
				else if (nPage == 2)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					midPageItem.setPageImageInfo(getImageArray(2, 1100));
					midPageItem.setPageType(8);
				}
				else if (nPage == 3){
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					midPageItem.setPageImageInfo(getImageArray(2, 1100));
					midPageItem.setPageType(2);
					midPageItem.getPageImageList().get(0).haveEdge = false;
				}
				else if (nPage == nMaxPage - 3 - 1)
				{
					// nMaxPage - 4 is the fourth page from the end; the three branches after it
					// fill the last three.
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					midPageItem.setPageImageInfo(getImageArray(4, 1200));
					midPageItem.setPageType(4);
					midPageItem.getPageImageList().get(0).haveEdge = false;
				}
				else if (nPage == nMaxPage - 2 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					midPageItem.setPageImageInfo(getImageArray(4, 1200));
					midPageItem.setPageType(9);
				}
				else if (nPage == nMaxPage - 1 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.getPageImageList().clear();
					midPageItem.setPageType(5);
				}
				else if (nPage == nMaxPage + 0 - 1)
				{
					midPageItem.setPageType(7);
				}
				else 
				{
					// Content page k = nPage - 4 uses template k mod nSize and the photos whose
					// page number is k; with nSize 2, pages 4, 5 and 6 use templates 0, 1 and 0.
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((nPage - 4) % nSize));
					midPageItem.setPageImageInfo(getImageArray(3, nPage - 4));
					midPageItem.setPageType(3);
				}
			}
			else
			{
				if (nPage == 0)
				{
					midPageItem.setPageType(6);
				}
				else if (nPage == 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.setPageImageInfo(getImageArray(1, 1000));
					midPageItem.setPageType(1);
				}
				else if (nPage == nMaxPage - 1 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.getPageImageList().clear();
					midPageItem.setPageType(5);
				}
				else if (nPage == nMaxPage + 0 - 1)
				{
					midPageItem.setPageType(7);
				}
				else 
				{
					// Same as above with content starting at page 2.
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((nPage - 2) % nSize));
					midPageItem.setPageImageInfo(getImageArray(3, nPage - 2));
					midPageItem.setPageType(3);
				}
			}
					
			arrayBook.add(midPageItem);
		}

	}

	/**
	 * Returns the image midpoint for every extension, e.g. 2000, 1500 for a 4000 by 3000 image;
	 * the extension test chooses between two identical results.
	 */
	private Point getTrimRectCenterPoint(String strPath, int nWidth, int nHeight)
	{
		int	nIndex;
		
		nIndex = strPath.lastIndexOf('.');
		String strExt = "";
		if (nIndex > -1)
			strExt = strPath.substring(nIndex + 1);
		
		if (strExt.equalsIgnoreCase("jpg") || strExt.equalsIgnoreCase("jpeg"))
		{
			return new Point(nWidth / 2, nHeight / 2);
		}
		else
		{
			return new Point(nWidth / 2, nHeight / 2);
		}
	}

	
	/**
	 * Runs setRectToImage for each page holding a borderless photo with a path; a photo with no
	 * path gets an empty local path instead.
	 */
	private void setRectToAllImage()
	{
		for (int i = 0; i < arrayBook.size(); i++)
		{
			AlbumPageItem	item = arrayBook.get(i);
			
			for (int j = 0; j < item.getPageImageList().size(); j++)
			{
				AlbumImageItem	imageItem = item.getPageImageList().get(j);
				
				if (imageItem.haveImage())
				{
					if (imageItem.getPath() == null)
					{
						imageItem.setLocalPath("");
					}
					else
					{
						// 액자 사용시 조절 필요 없음 
						if(!imageItem.haveEdge) setRectToImage(i);
					}
					
				}
			}
		}
	}

	
	/**
	 * For each filled slot on the page, computes the largest centred crop with the slot's ratio,
	 * stores it as trim info, then decodes the full photo, rotates it, cuts that crop out and
	 * saves it as a JPEG that becomes the local path.
	 */
	private void setRectToImage(int nPage)
	{
		AlbumPageItem	item = arrayBook.get(nPage);
		
		for (int i = 0; i < item.getPageImageList().size(); i++)
		{
			AlbumImageItem	imageItem = item.getPageImageList().get(i);
			
			if (imageItem.haveImage())
			{
				if (imageItem.getPath() == null)
				{
					imageItem.setLocalPath("");
				}
				else
				{
					String strFullPath = imageItem.getFullPath();
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					
					// Reads only the dimensions, without decoding pixels.
					BitmapFactory.decodeFile(strFullPath, options);
					
					int nOrgImageWidth = options.outWidth;
					int nOrgImageHeight = options.outHeight;
					
					// Only an untrimmed photo takes its rotation from EXIF; for 90 or 270 width
					// and height are swapped so the crop is computed in the rotated image.
					if (!imageItem.isTrimming())
					{	
						imageItem.setRotation(Utils.GetExifOrientation(strFullPath));
						
						if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270)
						{
							int nTmp = nOrgImageWidth;
							nOrgImageWidth = nOrgImageHeight;
							nOrgImageHeight = nTmp;
						}
					}
					
					Point		pt = getTrimRectCenterPoint(strFullPath, nOrgImageWidth, nOrgImageHeight);
					int			x, y, w, h, nCenterX, nCenterY;
					
					nCenterX = pt.x;
					nCenterY = pt.y;
					
					float frameWidth = (float)imageItem.getWidth();
					float frameHeight = (float)imageItem.getHeight();
					float frameRatio = frameHeight / frameWidth;
					
					// Example: 4000 by 3000, no rotation, slot 300 by 300. Slot ratio 1 exceeds
					// image ratio 0.75, so w is 3000, x stays centred at 2000 within 1500 to 2500
					// and becomes 500, giving trim 500, 0, 3000, 3000.
					float imageRatio = (float)nOrgImageHeight / (float)nOrgImageWidth;
							
					// crop the largest area with the frame's ratio, clamping the center inside the image
					if (frameRatio > imageRatio)
					{
						w = (int)(frameWidth / frameHeight * (float)nOrgImageHeight);
						x = nCenterX;
						
						if (x < w / 2) 														
							x = w / 2;
						else if (x > nOrgImageWidth - w / 2)
							x = nOrgImageWidth - w / 2;
						
						x = x - w / 2;
						
						h = nOrgImageHeight;
						y = 0;
					}
					else
					{
						x = 0;
						
						h = (int)(frameHeight / frameWidth * (float)nOrgImageWidth);
						
						y = nCenterY;
						
						if (y < h / 2) 														
							y = h / 2;
						else if (y > nOrgImageHeight - h / 2)
							y = nOrgImageHeight - h / 2;
											
						y = y - h / 2;
						
						w = nOrgImageWidth;
					}
					
					imageItem.setTrimInfo(x, y, w, h);
					
					try 
					{
						String strTmp = String.format("%s/%s.jpg", 
								GlobalConst.ALBUM_BUNHAL_CACHE_DIR, 
								"temp" + System.currentTimeMillis());
						Bitmap	imageBitmap = CommonUtils.getBitmap(Uri.parse(imageItem.m_strFullPath.contains("file://") ? imageItem.m_strFullPath : "file://" + imageItem.m_strFullPath), this);
						
						if (imageItem.m_strFullPath.contains("file://"))
	                		imageItem.m_strFullPath = imageItem.m_strFullPath.substring(7);
						
						int orientation;
						try 
						{
							ExifInterface exif = new ExifInterface(imageItem.m_strFullPath);
							orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, 
									ExifInterface.ORIENTATION_UNDEFINED);
						} 							
						catch (IOException e) 
						{
							e.printStackTrace();
							orientation = ExifInterface.ORIENTATION_UNDEFINED;
						}
						
						// Every branch rotates by the stored rotation; the modulo only matters for
						// values of 360 or more.
						if(orientation==ExifInterface.ORIENTATION_ROTATE_90)
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation()%360);
						else if(orientation==ExifInterface.ORIENTATION_ROTATE_180)
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation()%360);
						else if(orientation==ExifInterface.ORIENTATION_ROTATE_270)
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation()%360);
						else
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation());
						
						// The bitmap is already rotated, which is why the crop was computed with
						// swapped dimensions. With EXIF 90 on a 4000 by 3000 file the rotated
						// image is 3000 by 4000 and a square slot gives trim 0, 500, 3000, 3000.
						Bitmap newImage = Bitmap.createBitmap(
								imageBitmap, 
								x, 
								y, 
								w, 
								h);
						// Saved at JPEG quality 100; the stream is closed in finally even if
						// compress throws.
						FileOutputStream out = new FileOutputStream(new File(strTmp));
						try {
							newImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} finally {
							out.close();
						}
						newImage.recycle();
							
						// Only reached on success; on any exception the slot keeps its previous
						// local path.
						imageItem.m_strLocalPath = strTmp;
						} 							
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			}
		}
	}


	/**
	 * Recomputes only the trim rectangles of one page, for filled photos not already trimming.
	 * Unlike setRectToImage it writes no file; getImageBitmap applies the trim when drawing.
	 */
	private void setRectToAllImageInPage(int nPageNum)
    {
		AlbumPageItem curPage = arrayBook.get(nPageNum);

		for (int i = 0; i < curPage.getPageImageList().size(); i++)
		{
			AlbumImageItem imageInfo = curPage.getPageImageList().get(i);
			if (!imageInfo.haveImage() || imageInfo.isTrimming())
			{
				continue;
			}

			String strPath = imageInfo.getPath();

			int nImgW, nImgH;
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, mOptions);
			nImgW = mOptions.outWidth;
			nImgH = mOptions.outHeight;

			// 이미지 회전정보 얻기 및 설정
			int nRot = 0;
			// Any stored rotation is replaced by the EXIF value whenever a path exists.
			if (strPath != null)
			{
				nRot = Utils.GetExifOrientation(strPath);
				imageInfo.setRotation(nRot);
			}

			if (imageInfo.getRotation() == 90 || imageInfo.getRotation() == 270)
			{
				int nTemp = nImgW;
				nImgW = nImgH;
				nImgH = nTemp;
			}

            // 이미지 중심점을 얻는다.
			Point pt = getTrimRectCenterPoint(strPath, nImgW, nImgH);
            int nImgCutW, nImgCutH, nPicX, nPicY;
            // Example: 3000 by 4000 photo, slot 288 by 268. Slot ratio 0.93 is below image ratio
            // 1.33, so the full width is kept, the cut height is 2791, and y centred at 2000
            // within 1395 to 2605 gives offset 605: trim 0, 605, 3000, 2791.
            float fRate1 = (float)imageInfo.getHeight() / (float)imageInfo.getWidth();
            float fRate2 = (float)nImgH / (float)nImgW;
            if (fRate1 > fRate2)    // 영역이 이미지의 높이보다 크면 영역의 비를 유지하기 위해서 이미지의 너비를 줄여 croping 한다.
            {
                nImgCutH = nImgH;
                nImgCutW = (int)((float)imageInfo.getWidth() / (float)imageInfo.getHeight() * (float)nImgH);
                if (pt.x < nImgCutW / 2)
                    pt.x = nImgCutW / 2;
                else if (pt.x > (nImgW - nImgCutW / 2))
                    pt.x = (nImgW - nImgCutW / 2);

                nPicX   = pt.x - nImgCutW / 2;      // x축
                nPicY   = 0;
            }
            else    // 이미지의 높이보다 크면 영역의 비를 유지하기 위해서 이미지의 높이를 줄인다
            {
                nImgCutH = (int)(fRate1 * (float)nImgW);
                nImgCutW = nImgW;
                if (pt.y < nImgCutH / 2)
                    pt.y = nImgCutH / 2;
                else if (pt.y > (nImgH - nImgCutH / 2))
                    pt.y = (nImgH - nImgCutH / 2);

                nPicX   = 0;
                nPicY   = pt.y - nImgCutH / 2;
            }

            imageInfo.setTrimInfo(nPicX, nPicY, nImgCutW, nImgCutH);
        }
    }

	
	/**
	 * Rebuilds arrayBook from the JSON album list in shared preferences, taking the entry whose
	 * albumId equals the selected book's; the key depends on the category. On any exception the
	 * pages added so far are kept, and none at all leads procView to close the screen.
	 */
	private void loadAlbum()
    {
		arrayBook.clear();
		SharedPreferences settings = getSharedPreferences("imory", Context.MODE_PRIVATE);
		String strKey = null;
		try
        {
			if (curBookInfo.getCategory() == 200)
			{
				strKey = "key_album_bunhal";
			}
			else
			{
				strKey = "key_album_advance";
			}
			// A missing key yields an empty object, whose missing Albums array throws and ends the
			// load.
			JSONObject jsonAlbumsInfo = new JSONObject(settings.getString(strKey, "{}"));
			JSONArray jsonArrAlbums = jsonAlbumsInfo.getJSONArray("Albums");

			SMLog.e("DEBUG", String.format("strKey:%s", strKey));
			SMLog.e("DEBUG", String.format("jsonAlbumsInfo:%s", jsonAlbumsInfo.toString()));
			SMLog.e("DEBUG", String.format("jsonArrAlbums:%s", jsonArrAlbums.toString()));

			for (int i = 0; i < jsonArrAlbums.length(); i++)
			{
				JSONObject jsonObjAlbum = jsonArrAlbums.getJSONObject(i);
				if (!jsonObjAlbum.isNull("albumId"))
				{
					long lAlbumId = jsonObjAlbum.getLong("albumId");
					if (lAlbumId == globalStat.getBunhalSelectBookInfo().getAlbumId())
					{
						// This local JSON array shadows the field; this.arrayBook below is the
						// page list.
						JSONArray arrayBook = (JSONArray) jsonObjAlbum.get("arrBook");
						for (int k = 0; k < arrayBook.length(); k++)
						{
						    AlbumPageItem item = new AlbumPageItem((JSONObject) arrayBook.get(k));
							this.arrayBook.add(item);
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
	}


    /**
     * Picks entries of AlbumContents.arrBunHalFiles by page type; content pages also need a
     * matching page number. The result holds the shared entries themselves, and types 1, 2 and 4
     * ignore nSelectedPageNum.
     */
    public ArrayList<AlbumContents.BookPageImageInfo> getImageArray(int nPageType, int nSelectedPageNum)
    {
    	ArrayList<AlbumContents.BookPageImageInfo> arrImage = new ArrayList<AlbumContents.BookPageImageInfo>();
    	if (nPageType == 1)
        {
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 1)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	} 
    	else if (nPageType == 2)
    	{
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 2)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	}
    	else if (nPageType == 4)
    	{
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 4)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	}
    	else
    	{
    		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++)
            {
    			if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 3
    					&& AlbumContents.arrBunHalFiles.get(i).getPageNum() == nSelectedPageNum)
				{
    				arrImage.add(AlbumContents.arrBunHalFiles.get(i));
    			}
    		}
    	}
    	return arrImage;
	}


	/**
	 * Both navigations finish this screen after starting the next one, passing the template index
	 * and origin.
	 */
	private void goPreview()
    {
		Intent intent = new Intent(this, AlbumBunHalPreviewActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);
		startActivity(intent);
		finish();
	}


	private void goToOrder()
    {
		Intent intent = new Intent(this, AlbumSizeCountActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", m_nFromWhere);

		startActivity(intent);
		finish();
	}


    /**
     * Opens the rename dialog; on a confirmed dismissal the name goes to curBookInfo, GlobalStat
     * and the stored JSON.
     */
    private void showInputNameDialog()
    {
    	AlbumRenameDlg editNameDlg = new AlbumRenameDlg(this, curBookInfo.getAlbumName());
    	editNameDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
    	{
    		@Override
    		public void onDismiss(DialogInterface dialog)
            {
    			AlbumRenameDlg editDlg = (AlbumRenameDlg) dialog;
    			if (editDlg.m_bResult)
                {
    				// curBookInfo is taken from GlobalStat again if it was cleared.
    				if (curBookInfo == null)
                    {
    					curBookInfo = globalStat.getBunhalSelectBookInfo();
    				}
    				curBookInfo.setAlbumName(editDlg.m_strNewName);
					globalStat.setBunhalSelectBookInfo(curBookInfo);
    				setAlbumName();
				}
			}
		});
		editNameDlg.show();
	}


	/**
	 * Inserts two content pages after the current spread using a random adjacent template pair,
	 * adds two empty entries to the shared content list, and renders the new spread.
	 */
	private void addPage()
    {
		int nTemplateCount = globalStat.getBunhalTemplatePageCount();
		// At least two page templates are needed to form a pair.
		if (nTemplateCount < 2)
		{
			return;
		}

		// Example: 28 pages give 28 - 7 + 1 = 22, which is refused only when maxPage is below 22.
		if ((arrayBook.size() - 7 + 1) > curBookInfo.getMaxPage())
		{
			Toast.makeText(this, String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage())), Toast.LENGTH_SHORT).show();
			return;
		}
		// Start index of the pair, so start + 1 is always a valid template; with two templates it
		// is always 0.
		int random = randBetween(0, nTemplateCount - 2);
		AlbumPageItem page_one = new AlbumPageItem();
		page_one.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(random));
		page_one.setPageType(3);
		AlbumPageItem page_two = new AlbumPageItem();
		page_two.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(random + 1));
		page_two.setPageType(3);

		// The new pages become spread selectedMainPos + 1, right after the one shown.
		arrayBook.add((selectedMainPos+1) * 2, page_one);
		arrayBook.add((selectedMainPos+1) * 2 + 1, page_two);
		curBookInfo.setAddPage(curBookInfo.getAddPage() + 2);
		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setRectToAllImageInPage((selectedMainPos+1) * 2);
		setRectToAllImageInPage((selectedMainPos+1) * 2 + 1);

		AlbumContents.BookPageImageInfo item_one = new AlbumContents.BookPageImageInfo();
		item_one.m_strLocalPath = "";
		item_one.m_strFolderId = "";
		item_one.m_lLocalThumbId = -1;
		item_one.setHaveImage(false);
		AlbumContents.BookPageImageInfo item_two = new AlbumContents.BookPageImageInfo();
		item_two.m_strLocalPath = "";
		item_two.m_strFolderId = "";
		item_two.m_lLocalThumbId = -1;
		item_two.setHaveImage(false);
		// Blank shared entries so the content list gains two slots along with the pages.
		AlbumContents.arrBunHalFiles.add(selectedMainPos * 2, item_one);
		AlbumContents.arrBunHalFiles.add(selectedMainPos * 2 + 1, item_two);

		if (Build.VERSION.SDK_INT >= 11)
		{
			// Renders only the new spread; its onPostExecute refreshes both lists.
			new TaskSaveOnePageToFile(selectedMainPos+1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new TaskSaveOnePageToFile(selectedMainPos+1).execute();
		}

		onShowAddDeleteView();
		setPagePriceInfo();
	}


	/**
	 * Removes the current spread's two pages, keeps them for the database save, removes two shared
	 * content entries and refreshes the lists. It returns silently at the minimum; the button
	 * handler shows the toast.
	 */
	private void deletePage()
    {
		// Example with minPage 20: 30 pages give 22 and pass, 28 pages give 20 <= 20 and are kept.
		if ((arrayBook.size() - 8) <= curBookInfo.getMinPage())
		{
			return;
		}

		// Pages are removed by object, not index, so the first removal does not shift which page
		// the second one finds.
		AlbumPageItem page_item_one = arrayBook.get(selectedMainPos * 2 + 1);
		AlbumPageItem page_item_two = arrayBook.get(selectedMainPos * 2);
		arrayDeleteBook.add(page_item_one);
		arrayDeleteBook.add(page_item_two);
		arrayBook.remove(page_item_one);
		arrayBook.remove(page_item_two);
		curBookInfo.setAddPage(curBookInfo.getAddPage() - 2);

		// The shared entries removed are the pair at (selectedMainPos - 1) * 2 and the one after
		// it.
		AlbumContents.BookPageImageInfo item_one = AlbumContents.arrBunHalFiles.get((selectedMainPos-1) * 2 + 1);
		AlbumContents.BookPageImageInfo item_two = AlbumContents.arrBunHalFiles.get((selectedMainPos-1) * 2);
		AlbumContents.arrBunHalFiles.remove(item_one);
		AlbumContents.arrBunHalFiles.remove(item_two);

		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		// No render is needed: the remaining pages keep their files and the adapters count spreads
		// from the shortened list.
		setAdapter(true);
		onShowAddDeleteView();
		setPagePriceInfo();
	}


	/**
	 * Spread index of the first page that has an empty slot, or -1 when every slot is filled. An
	 * empty slot on page 9 returns 4.
	 */
	private int getCheckEmptyImage()
    {
		for (int i = 0; i < arrayBook.size(); i++)
		{
			AlbumPageItem item_book = arrayBook.get(i);
			for (int j = 0; j < item_book.getPageImageList().size(); j++)
			{
				AlbumImageItem item_image = item_book.getPageImageList().get(j);
				if (!item_image.haveImage())
				{
					return i / 2;
				}
			}
		}
		return -1;
	}


	/**
	 * Saves the book as JSON and then opens the order screen.
	 */
	private void showOrderDlg()
    {
		if (Build.VERSION.SDK_INT >= 11)
		{
			new TaskSaveBook(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new TaskSaveBook(2).execute();
		}
	}


	/**
	 * Rounds a scaled random number, so the ends are half as likely: randBetween(0, 2) gives 0 for
	 * [0, 0.5), 1 for [0.5, 1.5) and 2 for [1.5, 2), i.e. 1/4, 1/2 and 1/4.
	 */
	public static int randBetween(int start, int end)
    {
		return start + (int) Math.round(Math.random() * (end - start));
	}


    /**
     * Swaps two slots with an animation: places one image view over each slot in rePageFrame,
     * moves each onto the other for one second, exchanges the slot data, recomputes trims and
     * re-renders the touched spread.
     */
    public void switchImages(AlbumImageItem pEnterImgInfo, AlbumImageItem pSelImgInfo)
    {
		int nMainW = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main * 2;
		int nMainH = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		int nCoverW = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
		int nCoverH = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
		int nTopOffset, nTouchedLeft, nMoveLeft;
		// Pages 0 and 1 form the cover spread, which has its own size and padding; an odd page
		// sits in the right half, shifted by half the spread width. The source page's parity picks
		// its half the same way.
		if (m_nTouchedPagePos < 2)
		{
			// 표지 영역 기준 좌표
			nTopOffset = (rePageFrame.getHeight() - nCoverH) / 2 + m_nPaddingTop_main_cover;
			// Example: SCREEN_WIDTH 960, cover spread width 480 and cover padding 15 put the left
			// page's edge at (960 - 480) / 2 + 15 = 255.
			nTouchedLeft = (SCREEN_WIDTH - nCoverW) / 2 + m_nPaddingLeftRight_main_cover;
			nMoveLeft = m_nTouchedMovePagePos % 2 == 0 ? nTouchedLeft : nCoverW / 2 + nTouchedLeft;
			if (m_nTouchedPagePos % 2 != 0)
			{
				nTouchedLeft += nCoverW / 2;
			}
		}
		else
		{
			// 내지 영역 기준 좌표
			nTopOffset = m_nPaddingTop_main + (rePageFrame.getHeight() - nMainH) / 2;
			nTouchedLeft = (SCREEN_WIDTH - nMainW) / 2 + m_nPaddingLeftRight_main;
			nMoveLeft = m_nTouchedMovePagePos % 2 == 0 ? nTouchedLeft : nMainW / 2 + nTouchedLeft;
			if (m_nTouchedPagePos % 2 != 0)
			{
				nTouchedLeft = nMainW / 2 + nTouchedLeft;
			}
		}

		// Without a previous click there is no source view, and nothing is swapped.
		if (vTouchedMove == null)
		{
			return;
		}

		// A slot view's left and top are relative to its page, so the page's left edge is added;
		// the top offset centres the spread in rePageFrame.
		float fMoveX = vTouchedMove.getLeft() + nMoveLeft;
		float fMoveY = vTouchedMove.getTop();
		float fMoveW = vTouchedMove.getWidth();
		float fMoveH = vTouchedMove.getHeight();
		float fMoveCenterX = fMoveW / 2.0f + fMoveX;
		float fTouchedX = vTouched.getLeft() + nTouchedLeft;
		float fTouchedY = vTouched.getTop();
		float fTouchedW = vTouched.getWidth();
		float fTouchedH = vTouched.getHeight();
		float fTouchedCenterX = fTouchedW / 2.0f + fTouchedX;

		ImageView ivMove = new ImageView(this);
		ivMove.setScaleType(ImageView.ScaleType.CENTER_CROP);
		float fTouchedCenterY = fTouchedH / 2.0f + fTouchedY;
		float fMoveCenterY = fMoveH / 2.0f + fMoveY;
		RelativeLayout.LayoutParams moveParams = new RelativeLayout.LayoutParams((int) fMoveW, (int) fMoveH);
		moveParams.leftMargin = (int) fMoveX;
		moveParams.topMargin = (int) fMoveY + nTopOffset;
		// Both overlays show the cropped and rotated photos decoded at 256.
		ivMove.setImageBitmap(Utils.getBitmapWithRectWithRotation(pEnterImgInfo.getPath(), pEnterImgInfo.getTrimX(), pEnterImgInfo.getTrimY(),
				pEnterImgInfo.getTrimWidth(), pEnterImgInfo.getTrimHeight(), pEnterImgInfo.getRotation(), 256));
		ivMove.setLayoutParams(moveParams);

		ImageView ivTouched = new ImageView(this);
		ivTouched.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams touchedParams = new RelativeLayout.LayoutParams((int) fTouchedW, (int) fTouchedH);
		touchedParams.leftMargin = (int) fTouchedX;
		touchedParams.topMargin = (int) fTouchedY + nTopOffset;
		ivTouched.setImageBitmap(Utils.getBitmapWithRectWithRotation(pSelImgInfo.getPath(), pSelImgInfo.getTrimX(), pSelImgInfo.getTrimY(),
				pSelImgInfo.getTrimWidth(), pSelImgInfo.getTrimHeight(), pSelImgInfo.getRotation(), 256));
		ivTouched.setLayoutParams(touchedParams);

		// Each overlay then scales to the other's size and moves by the difference of the two
		// centres, so both end in each other's places after 1000 ms with deceleration.
		rePageFrame.addView(ivMove);
		rePageFrame.addView(ivTouched);

		// 두 이미지가 서로의 위치로 이동하는 애니메이션
		ViewScaleTranslateAnimation moveAnim = new ViewScaleTranslateAnimation(ivMove, fTouchedW / fMoveW, fTouchedH / fMoveH,
				fTouchedCenterX - fMoveCenterX, fTouchedCenterY - fMoveCenterY);
		moveAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
		ViewScaleTranslateAnimation touchedAnim = new ViewScaleTranslateAnimation(ivTouched, fMoveW / fTouchedW, fMoveH / fTouchedH,
				fMoveCenterX - fTouchedCenterX, fMoveCenterY - fTouchedCenterY);
		touchedAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
		moveAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		moveAnim.setDuration(1000L);
		ivMove.startAnimation(moveAnim);
		touchedAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		touchedAnim.setDuration(1000L);
		ivTouched.startAnimation(touchedAnim);

		// 이미지 정보 교환
		AlbumImageItem tempItem = new AlbumImageItem();
		AlbumImageItem moveItem = arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
		// temp takes the source's data, the source takes the target's, and the target takes
		// temp's, the usual three-step swap.
		tempItem.switchImage(moveItem);
		AlbumImageItem touchedItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		moveItem.switchImage(touchedItem);
		touchedItem.switchImage(tempItem);

		// Trims are recomputed for each page involved, once when both slots are on the same page.
		if (m_nTouchedPagePos == m_nTouchedMovePagePos)
		{
			setRectToAllImageInPage(m_nTouchedPagePos);
		}
		else
		{
			setRectToAllImageInPage(m_nTouchedPagePos);
			setRectToAllImageInPage(m_nTouchedMovePagePos);
		}

		// Only the touched page's spread is rendered; when it finishes its onPostExecute clears
		// rePageFrame, which removes both overlays.
		if (Build.VERSION.SDK_INT >= 11)
		{
			new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
		}
    }


    /**
     * Stops the sync timer so no HANDLE_SLEEP arrives after the views are gone, and frees the
     * loader's memory cache.
     */
    @Override
	protected void onDestroy()
    {
		super.onDestroy();
		stopTimer();
		System.gc();

		imageLoader.clearMemoryCache();
	}


    /**
     * Asks before leaving, since unsaved edits are lost; only the positive button finishes the
     * screen.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert_confirm.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?").setCancelable(false).setPositiveButton("네",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).setNegativeButton("아니요",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }


	/**
	 * Top-bar and page buttons: rename, order check, database save, back, and adding or deleting
	 * pages.
	 */
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.li_PhotoName:
		case R.id.tvBtnChangeName:
			showInputNameDialog();
			break;

		case R.id.btnTopRight: {
			// An empty slot blocks ordering: the alert offers to jump to that spread; with no
			// empty slot the book is saved and the order screen opens.
			final int m_nEmptyPage = getCheckEmptyImage();
			if (m_nEmptyPage > -1) {
				AlertDlg dlg = new AlertDlg(AlbumSimpleEditActivity.this, R.string.lbl_photobook_edit,
						R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AlertDlg alertDlg = (AlertDlg)dialog;
						if (alertDlg.m_bResult) {
							selectedSubList(m_nEmptyPage, false);
						}
					}
				});
				dlg.show();
			} else {
				showOrderDlg();
			}
		}
			break;

		case R.id.btnSavebox:
			if (Build.VERSION.SDK_INT >= 11) {
				// Saves to the database, then offers to continue to ordering or to the savebox.
				new TaskSaveSimpleBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new TaskSaveSimpleBook().execute();
			}
			break;

		case R.id.imgBtnBack:
			onBackPressed();
			break;

		case R.id.tvAddPage:
			addPage();
			break;

		case R.id.tvDelPage:
			// Same minimum check as deletePage, done here so a toast appears before any
			// confirmation dialog.
			if (arrayBook.size()-8 <= curBookInfo.getMinPage()) {
				Toast.makeText(this, "최소 페이지수 이하로는 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(this, 3);
			alert.setMessage("페이지를 삭제하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deletePage();
						}
					})
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			alert.create().show();

			break;
		}
	}



	private void editImage() {

	}



	/**
	 * Returns a rotated copy and recycles the input, or the input itself for 0 degrees, null or
	 * out of memory. createBitmap sizes the result to the rotated bounds, so 90 degrees turns 400
	 * by 300 into 300 by 400.
	 */
	private Bitmap imgRotate(Bitmap bitmap, int nDegree) {
		if (nDegree == 0 || bitmap == null) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(nDegree, (float)bitmap.getWidth(), (float)bitmap.getHeight());
		Bitmap bitmapResult = null;

		try {
			bitmapResult = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}

		// createBitmap can return the same object; the input is recycled only when a new one was
		// made.
		if (bitmap != bitmapResult) {
			bitmap.recycle();
			bitmap = bitmapResult;
		}

		return bitmap;
	}


	private int getInitRotation(String path) {
		String strImgPath = path;
		if (strImgPath.contains("file://")) {
			strImgPath = strImgPath.substring(7);
		}

		ExifInterface exif;
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		try {
			exif = new ExifInterface(strImgPath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int rotatedAmount = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotatedAmount = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotatedAmount = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotatedAmount = 270;
		}

		return rotatedAmount;
	}


	/**
	 * Replaces arrayBook with the pages and images stored for curBookInfo.databaseId. On an
	 * exception the earlier, empty list stays and procView closes the screen; the database is
	 * closed in every case.
	 */
	private void loadAlbumFromDatabase() {
		DatabaseHelper dbHelper = new DatabaseHelper(this, "fdiplus_database", null, 3);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			arrayBook = dbHelper.getPhotobookPageAndImage(db, curBookInfo.databaseId);
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
		} finally {
			db.close();
		}
	}


	/**
	 * Renders the cover preview file and inserts or updates the book, its pages and the deleted
	 * pages in the database, then shows the choice dialog.
	 */
	private class TaskSaveSimpleBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveSimpleBook() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cover preview named after the album id; the old file is deleted first so no stale
			// image stays if rendering fails.
			String strFileName = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
			File savefile = new File(strFileName);
			if (savefile.exists()) {
				savefile.delete();
			}

			AlbumPageItem pageItem = arrayBook.get(1);
			// Page 1 is drawn as spread 1 in size 3, so unless the book has only two spreads it
			// gets the inner-page width.
			Bitmap bitmap = getImageBitmap(pageItem, 1, 3, false);
			if (bitmap != null) {
				Utils.saveBitmap2File(bitmap, strFileName, Bitmap.CompressFormat.PNG);
				bitmap.recycle();
			}
			curBookInfo.skinPath = strFileName;

			AlbumSimpleEditActivity	activity = AlbumSimpleEditActivity.this;
			DatabaseHelper dbHelper = new DatabaseHelper(AlbumSimpleEditActivity.this, "fdiplus_database", null, 3);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long currTimeStamp = System.currentTimeMillis();
			Date mDate = new Date(currTimeStamp);
			// Save date written as year, month and day separated by dots and spaces.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy. MM. dd");
			String strDate = mSimpleDateFormat.format(mDate);
			// The first save inserts the main record, then the product row, and stores both ids so
			// the next save updates; a main id of -1 stops with failure.
			if (mDatabaseId == -1) {
				try {
					curBookInfo.mainId = dbHelper.insertMain(db, 11, curBookInfo.getAlbumName(),
							strDate);
					if (curBookInfo.mainId == -1) {
						m_bIsFailed = true;
						db.close();
						return null;
					}

					mDatabaseId = dbHelper.insertPhotobookProduct(db, curBookInfo.mainId, curBookInfo);
					curBookInfo.databaseId = mDatabaseId;
					dbHelper.savePhotobookPage(db, curBookInfo.databaseId, arrayBook, arrayDeleteBook);
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
					m_bIsFailed = true;
				}
			} else {
				try {
					// Later saves update the main record, the product and the pages in place.
					dbHelper.updateMain(db, curBookInfo.mainId, 11, curBookInfo.getAlbumName(), strDate);
					dbHelper.updatePhotobookProduct(db, curBookInfo);
					dbHelper.savePhotobookPage(db, curBookInfo.databaseId, arrayBook, arrayDeleteBook);
				} catch (Exception e) {
					SMLog.e("DEBUG", e);
					m_bIsFailed = true;
				}
			}

			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// Failure only shows a toast; success opens the choice dialog.
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			} else {
				showSaveboxDialogChoice();
			}
		}
	}


	/**
	 * Reuses one dialog; on dismissal goToSavebox opens the savebox and finishes this screen.
	 */
	private void showSaveboxDialog() {

		if (mSaveboxDlg == null) {
			mSaveboxDlg = new SaveboxDlg(AlbumSimpleEditActivity.this);
		}
		mSaveboxDlg.show();
		mSaveboxDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSaveboxDlg.goToSavebox) {
					Intent intent = new Intent(AlbumSimpleEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}


	/**
	 * Reuses one dialog. Choice 3 checks for empty slots before ordering and choice 1 opens the
	 * savebox; any other choice does nothing.
	 */
	private void showSaveboxDialogChoice() {

		if (mSaveboxDlgChoice == null) {
			mSaveboxDlgChoice = new SaveboxDlgChoice(AlbumSimpleEditActivity.this);
		}

		mSaveboxDlgChoice.show();
		mSaveboxDlgChoice.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 3: go on to ordering, 1: move to the savebox
				switch (mSaveboxDlgChoice.type) {
					case 3: {
						final int m_nEmptyPage = getCheckEmptyImage();
						if (m_nEmptyPage > -1) {
							AlertDlg dlg = new AlertDlg(AlbumSimpleEditActivity.this, R.string.lbl_photobook_edit,
									R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									AlertDlg alertDlg = (AlertDlg)dialog;
									if (alertDlg.m_bResult) {
										selectedSubList(m_nEmptyPage, false);
									}
								}
							});
							dlg.show();
						} else {
							showOrderDlg();
						}

					}
					break;

					case 1: {
						Intent intent = new Intent(AlbumSimpleEditActivity.this, SaveboxActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				}
			}
		});
	}


	/**
	 * Builds the template list for the selected product in the background: a cover whose slot
	 * comes from the product info, a prologue, two content pages and an epilogue with fixed slots.
	 * It stores the JSON and the content page count in GlobalStat and then runs procView.
	 */
	private class TaskGetTemplate extends AsyncTask<Void, Void, Void> {
		GlobalStat globalStat = (GlobalStat)getApplication();
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;
		JSONArray jsonArrAddTemplateInfos = new JSONArray();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				simpleBookInfo = globalStat.getSimpleBookInfoByPidx(curBookInfo.getPidx());

				SMLog.e("DEBUG", String.format("simpleBookInfo:%s", new Gson().toJson(simpleBookInfo)));

				JSONObject jsonObject;
				JSONArray	jsonArray	= new JSONArray();
				JSONArray	arrPosInfo;
				// Set before building, so combinArray uses the layout with prologue and epilogue.
				globalStat.setDesignTemplateHaveP_Epilog(true);

				// 앞표지************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\":1}");
				// The cover slot comes from the product's start and end coordinates; the other
				// slots below are fixed.
				jsonObject.put("sx", simpleBookInfo.getStartx());
				jsonObject.put("sy", simpleBookInfo.getStarty());
				jsonObject.put("ex", simpleBookInfo.getEndx());
				jsonObject.put("ey", simpleBookInfo.getEndy());

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"cover\", \"code\":\"cover_000000003\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrdimg1());
				jsonObject.put("imgback", simpleBookInfo.getPrdimg4());
				jsonObject.put("imgPath", simpleBookInfo.getPrdimg1());
				jsonObject.put("imgBackPath", simpleBookInfo.getPrdimg4());
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// 프롤로그************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 56,\"sy\": 53, \"ex\" : 294, \"ey\": 246}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"prol\", \"code\":\"prol_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrologue());
				jsonObject.put("imgback", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgPath", simpleBookInfo.getPrologue());
				jsonObject.put("imgBackPath", simpleBookInfo.getPrdimg3());
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// 내지************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 40,\"sy\": 40, \"ex\" : 328, \"ey\": 308}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgback", "");
				jsonObject.put("imgPath", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgBackPath", "");
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 20,\"sy\": 40, \"ex\" : 308, \"ey\": 308}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getPrdimg3());
				jsonObject.put("imgback", "");
				jsonObject.put("imgPath", simpleBookInfo.getPrdimg3());
				jsonObject.put("imgBackPath", "");
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// 에필로그************************************************************************************************************
				jsonObject = new JSONObject("{\"imgnum\": 1, \"sx\": 49,\"sy\": 31, \"ex\" : 297, \"ey\": 227}");

				arrPosInfo = new JSONArray();
				arrPosInfo.put(jsonObject);

				jsonObject = new JSONObject("{\"type\":\"epil\", \"code\":\"epil_000000005\", \"imgcnt\":1}");
				jsonObject.put("img", simpleBookInfo.getEpilogue());
				jsonObject.put("imgback", simpleBookInfo.getPrdimg2());
				jsonObject.put("imgPath", simpleBookInfo.getEpilogue());
				jsonObject.put("imgBackPath", simpleBookInfo.getPrdimg3());
				jsonObject.put("posinfo", arrPosInfo);
				jsonArray.put(jsonObject);

				// Stored as a JSON string; combinArray and addPage read the templates back through
				// GlobalStat.
				globalStat.setBunHalTemplateListInfo(jsonArray.toString());

				// Counts the page entries, 2 for this list, so addPage can form a pair.
				int nPageCount = 0;
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.getString("type").equals("page")) {
							++nPageCount;
						}
					}
				} catch (JSONException e) {
					SMLog.e("DEBUG", e);
					e.printStackTrace();
				}
				globalStat.setBunhalTemplatePageCount(nPageCount);

				SMLog.e("DEBUG", String.format("jsonArrAddTemplateInfos:%s", new Gson().toJson(jsonArray)));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// On failure only a toast is shown and procView never runs, so the lists stay empty.
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, R.string.msg_template_err_request,Toast.LENGTH_SHORT).show();
			} else {
				procView();
			}
		}
	}



	/**
	 * Re-renders one spread, pageNum being a spread index, into two PNG files, records their paths
	 * on the pages, then refreshes both lists and selects the spread.
	 */
	private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		int pageNum = 0;

		public TaskSaveOnePageToFile(int pagenumber) {
			this.pageNum = pagenumber;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}


			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Paths come from UtilsMe under the labels mainLeft and mainRight; any file
				// already there is deleted before writing.
				String strPageImgPathMainLeft = UtilsMe.getBunHalPageImgPathWithTime("mainLeft");
				String strPageImgPathMainRight = UtilsMe.getBunHalPageImgPathWithTime("mainRight");

				File fileMainLeft = new File(strPageImgPathMainLeft);
				if (fileMainLeft.exists())
					fileMainLeft.delete();
				File fileMainRight = new File(strPageImgPathMainRight);
				if (fileMainRight.exists())
					fileMainRight.delete();

				Bitmap bitmapResultMainLeft = null;
				Bitmap bitmapResultMainRight = null;

				AlbumPageItem pageItem =  arrayBook.get(pageNum*2);
				AlbumPageItem pageItem2 =  arrayBook.get(pageNum*2+1);
				// The left page is drawn with bLeftOrRight true and the right with false, which
				// decides how borderless slots bleed.
				bitmapResultMainLeft = getImageBitmap(pageItem,pageNum, 2, true);
				if (bitmapResultMainLeft != null) {
					Utils.saveBitmap2File(bitmapResultMainLeft, strPageImgPathMainLeft, Bitmap.CompressFormat.PNG);
					 bitmapResultMainLeft.recycle();
				}
			    // The path is set even when rendering failed and no file was written.
			    pageItem.setPageImgMPath(strPageImgPathMainLeft);
				pageItem = null;
				bitmapResultMainLeft = null;

				bitmapResultMainRight = getImageBitmap(pageItem2,pageNum, 2, false);
				if (bitmapResultMainRight != null) {
					Utils.saveBitmap2File(bitmapResultMainRight, strPageImgPathMainRight, Bitmap.CompressFormat.PNG);
					bitmapResultMainRight.recycle();
				}
				pageItem2.setPageImgMPath(strPageImgPathMainRight);

			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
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

			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			} else {
				// Also clears rePageFrame, removing any swap overlays.
				setAdapter(true);
				fancyCoverFlowMain.setSelection(pageNum);

				rePageFrame.removeAllViews();
			}
		}
	}


	/**
	 * Renders every spread once, in order, with a progress percentage; procView uses it when a
	 * book is new or a saved page file is missing.
	 */
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed;

		public TaskSavePageToFile() {
			this.m_bIsFailed = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new CustomProgressDialog(AlbumSimpleEditActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 로딩중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int pageCount = arrayBook.size()/2;
				for(int pageNum = 0;pageNum<pageCount;)
				{

					// The spread number is part of the label so each spread gets its own files.
					String strPageImgPathMainLeft = UtilsMe.getBunHalPageImgPathWithTime("mainLeft"+String.valueOf(pageNum));
					String strPageImgPathMainRight = UtilsMe.getBunHalPageImgPathWithTime("mainRight"+String.valueOf(pageNum));

					AlbumPageItem pageItem =  arrayBook.get(pageNum*2);
					AlbumPageItem pageItem2 =  arrayBook.get(pageNum*2+1);

					Bitmap bitmapResultMainLeft = null;
					Bitmap bitmapResultMainRight = null;
					bitmapResultMainLeft = getImageBitmap(pageItem,pageNum, 2, true);
					if (bitmapResultMainLeft != null) {
						Utils.saveBitmap2File(bitmapResultMainLeft, strPageImgPathMainLeft, Bitmap.CompressFormat.PNG);
					    bitmapResultMainLeft.recycle();
					}

					pageItem.setPageImgMPath(strPageImgPathMainLeft);


					bitmapResultMainRight = getImageBitmap(pageItem2,pageNum, 2, false);
					if (bitmapResultMainRight != null) {
						Utils.saveBitmap2File(bitmapResultMainRight, strPageImgPathMainRight, Bitmap.CompressFormat.PNG);
						bitmapResultMainRight.recycle();
					}
					pageItem2.setPageImgMPath(strPageImgPathMainRight);
					pageNum++;
					// Percentage done after this spread: with 14 spreads the first gives 100 / 14
					// = 7 and the last 100. The dialog is updated on the UI thread.
					final int addvalue = pageNum*100 / pageCount;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							m_dlgWait.setProgress(addvalue);
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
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

			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			} else {
				(new PhotoBookAlertDlg(AlbumSimpleEditActivity.this)).show();
				// Attaches the adapters right after the photobook notice dialog is shown.
				setAdapter(true);
			}
		}
	}


	/**
	 * Renders the cover preview and saves the book as JSON in shared preferences, then acts on
	 * m_nType.
	 */
	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed;
		int m_nType;

		public TaskSaveBook(int type) {
			this.m_bIsFailed = false;
			m_nType = type; // 0:nothing 1:goPreview 2:goOrder
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			// Types 1 and 2 show a short wait message, type 0 a saving message.
			if (m_nType == 1 || m_nType == 2) {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Same cover preview file as TaskSaveSimpleBook.
				String strPageImgFile = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN,
														String.valueOf(curBookInfo.getAlbumId()));

				File fileCoverImg = new File(strPageImgFile);
				if (fileCoverImg.exists())
					fileCoverImg.delete();

				Bitmap bitmapResultCover = null;

				AlbumPageItem pageItem =  arrayBook.get(1);
				bitmapResultCover = getImageBitmap(pageItem, 1, 3, false);
				if (bitmapResultCover != null) {
					Utils.saveBitmap2File(bitmapResultCover, strPageImgFile, Bitmap.CompressFormat.PNG);
					bitmapResultCover.recycle();
				}

				// Book metadata first; each page follows with its images.
				JSONObject jsonAlbum = new JSONObject();
				jsonAlbum.put("size", curBookInfo.getSize());
				jsonAlbum.put("price", curBookInfo.getPrice());
				jsonAlbum.put("addPrice", curBookInfo.getAddPrice());
				jsonAlbum.put("code", curBookInfo.getCode());
				jsonAlbum.put("albumName", curBookInfo.getAlbumName());
				jsonAlbum.put("albumId", curBookInfo.getAlbumId());
				jsonAlbum.put("width", curBookInfo.getWidth());
				jsonAlbum.put("height", curBookInfo.getHeight());
				jsonAlbum.put("minPage", curBookInfo.getMinPage());
				jsonAlbum.put("maxPage", curBookInfo.getMaxPage());
				jsonAlbum.put("addPage", curBookInfo.getAddPage());
				jsonAlbum.put("pIdx", curBookInfo.getPidx());
				jsonAlbum.put("glossary", curBookInfo.isGlossary());
				jsonAlbum.put("category", curBookInfo.getCategory());
				jsonAlbum.put("cover", curBookInfo.getCover());
				JSONArray jsonArrayBook = new JSONArray();

				for (int nPageNum=0; nPageNum < arrayBook.size(); nPageNum++) {
					AlbumPageItem pageItemSave =  arrayBook.get(nPageNum);
					JSONObject arrBook_item = new JSONObject();
					arrBook_item.put("pageType", pageItemSave.getPageType());
					arrBook_item.put("type", pageItemSave.getType());
					arrBook_item.put("code", pageItemSave.getCode());
					arrBook_item.put("imgPath", pageItemSave.getImgPath());
					arrBook_item.put("imgBackPath", pageItemSave.getImgBackPath());
					arrBook_item.put("img", pageItemSave.getImg());
					arrBook_item.put("imgback", pageItemSave.getImgBack());
					arrBook_item.put("imgcnt", pageItemSave.getPageImageList().size());
					arrBook_item.put("pageMPath", pageItemSave.getPageImgMPath());
					arrBook_item.put("pageSPath", pageItemSave.getPageImgSPath());
					JSONArray arrImg = new JSONArray();
					for (int k = 0; k < pageItemSave.getPageImageList().size(); k++) {
						AlbumImageItem imgItem = pageItemSave.getPageImageList().get(k);
						JSONObject arrImg_item = new JSONObject();
						arrImg_item.put("m_lLocalThumbId", imgItem.m_lLocalThumbId);
						// Null strings are written as empty strings.
						if (imgItem.m_strExternalId == null)
							arrImg_item.put("m_strExternalId", "");
						else
							arrImg_item.put("m_strExternalId", imgItem.m_strExternalId);
						arrImg_item.put("m_nPageIndex", imgItem.m_nPageIndex);
						if (imgItem.m_strLocalPath == null)
							arrImg_item.put("m_strLocalPath", "");
						else
							arrImg_item.put("m_strLocalPath", imgItem.m_strLocalPath);
						arrImg_item.put("pageType", imgItem.getPageType());
						arrImg_item.put("pageNum", imgItem.getPageNum());
						arrImg_item.put("posType", imgItem.getPosType());
						arrImg_item.put("haveImage", imgItem.haveImage());
						arrImg_item.put("imageNum", imgItem.getImageNum());
						arrImg_item.put("x", imgItem.getX());
						arrImg_item.put("y", imgItem.getY());
						arrImg_item.put("w", imgItem.getW());
						arrImg_item.put("h", imgItem.getH());
						arrImg_item.put("trimX", imgItem.getTrimX());
						arrImg_item.put("trimY", imgItem.getTrimY());
						arrImg_item.put("trimWidth", imgItem.getTrimWidth());
						arrImg_item.put("trimHeight", imgItem.getTrimHeight());
						arrImg_item.put("isTrimming", imgItem.isTrimming());
						arrImg_item.put("rotation", imgItem.getRotation());

						// The frame flag is stored as Y or N under Border.
						if (imgItem.haveEdge)
							arrImg_item.put("Border", "Y");
						else
							arrImg_item.put("Border", "N");


						arrImg.put(arrImg_item);
					}
					arrBook_item.put("arrImg", arrImg);
					jsonArrayBook.put(arrBook_item);
				}
				jsonAlbum.put("arrBook", jsonArrayBook);

				// Same category-dependent key that loadAlbum reads.
				SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
				String strSaveKey= "key_album_advance";
				if (curBookInfo.getCategory() == 200)
					strSaveKey= "key_album_bunhal";
				String strAlbumList = pref.getString(strSaveKey, "{}");
				JSONObject jsonRoot = new JSONObject(strAlbumList);


				// With no list yet the album starts a new one.
				if (jsonRoot.isNull("Albums")) {
					JSONArray jsonAlbumArray = new JSONArray();
					jsonAlbumArray.put(jsonAlbum);
					jsonRoot.put("Albums", jsonAlbumArray);
				} else {

					// an album already saved under the same id only gets its pages replaced
					boolean bNewAdd = true;
					JSONArray jsonAlbumArray = jsonRoot.getJSONArray("Albums");
					JSONObject jsonAlbum_findFollowingAlbum=null;
					for (int i = 0; i < jsonAlbumArray.length(); i++) {
						JSONObject jsonAlbumTemp = jsonAlbumArray.getJSONObject(i);
						if (jsonAlbumTemp.isNull("albumId"))
							continue;

						if (jsonAlbumTemp.getLong("albumId") == curBookInfo.getAlbumId()) {
							bNewAdd =false;
							jsonAlbum_findFollowingAlbum = jsonAlbumTemp;
							break;
						}
					}

					if (bNewAdd)
						jsonAlbumArray.put(jsonAlbum);
					else
					{
						jsonAlbum_findFollowingAlbum.put("arrBook", jsonArrayBook);

					}
				}

				// commit writes synchronously on this background thread, before onPostExecute
				// runs.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(strSaveKey, jsonRoot.toString());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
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

			// Type 0 shows a toast, 1 opens the preview and 2 the order screen; both of those
			// finish this screen.
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			} else {
				if (m_nType == 0) {
					Toast.makeText(AlbumSimpleEditActivity.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT)
							.show();

				} else if (m_nType == 1) {
					goPreview();
				} else if (m_nType == 2) {
					goToOrder();
				}
			}
		}
	}


	/**
	 * Views of one grid cell, kept in its tag.
	 */
	class SubHolder {
		RelativeLayout reFrame;
		ImageView ivEffect;
		RelativeLayout  reLeft;
		RelativeLayout reRight;
		ImageView ivLeft;
		ImageView ivRight;
		LinearLayout liImageFrame;
		TextView tvLeft;
		TextView tvRight;
	}


	/**
	 * Cover-flow adapter: one item per spread, with the spread's rendered page files as
	 * backgrounds and a transparent, tagged image view over every slot for clicks.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter {
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * Spread sizes from setSize, copied when the adapter is built, so later size changes would
		 * need a new adapter.
		 */
		private int width = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main*2;
		private int height = m_nMainItemHeight+m_nPaddingTop_main+m_nPaddingBottom_main;
		private int width_cover = m_nMainCoverWidth+m_nPaddingLeftRight_main_cover*2;
		private int height_cover = m_nMainCoverHeight+m_nPaddingTop_main_cover+m_nPaddingBottom_main_cover;
		private float scale = 1;
		private float scale_cover = 1;

		public MainAdapter() {
			// Template units to pixels for inner pages and covers.
			scale = (float) m_nMainItemWidth / (float) curBookInfo.getWidth();
			scale_cover = (float) m_nMainCoverWidth / (float) curBookInfo.getWidth();
		}
		
		@Override
		public int getCount() {
			// Two pages per spread; with integer division an odd last page is not counted.
			return arrayBook.size()/2;
		}

		@Override
		public Object getItem(int i) {
			return arrayBook.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup viewGroup) {
			View v;
			MainHolder holder;
			// Sizes and padding are set only when a view is inflated, so a recycled view keeps the
			// layout of the position it was made for.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);
				if(position == 0 || position==(getCount()-1))
					v.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				else
					v.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
			
				holder = new MainHolder();
				
				holder.reFrame = (RelativeLayout) v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) v.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout) v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) v.findViewById(R.id.reRightFrame);
				holder.ivEffect = (ImageView) v.findViewById(R.id.ivEffect);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
				if(position == 0 || position==getCount()-1){
					params.width = width_cover;
					params.height = height_cover;
				} else {
					params.width = width;
					params.height = height;
				}
				holder.reFrame.setLayoutParams(params);
				
				//프레임테마 테두리와 페이지간 간격
				if(position == 0){
					// The first spread hides its left page with width 0 so only the front cover
					// shows; the last spread hides its right page the same way.
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param2.width = 0;
					param2.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(param2);
					
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param3.width = m_nMainCoverWidth;
					param3.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(param3);
				}
				else if(position==getCount()-1){
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param2.width = m_nMainCoverWidth;
					param2.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(param2);
					
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param3.width = 0;
					param3.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(param3);
				}
				else{
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingLeftRight_main, m_nPaddingBottom_main);
					LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param2.width = m_nMainItemWidth;
					param2.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(param2);
					
					LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					param3.width = m_nMainItemWidth;
					param3.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(param3);
					
					// Shading image over both inner pages, inset 25 px beyond the top and bottom
					// padding.
					RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					param4.width = m_nMainItemWidth*2;
					param4.height = m_nMainItemHeight;
					param4.topMargin= m_nPaddingTop_main+25;
					param4.bottomMargin= m_nPaddingBottom_main+25;
					param4.leftMargin= m_nPaddingLeftRight_main;
					param4.rightMargin= m_nPaddingLeftRight_main;
					holder.ivEffect.setLayoutParams(param4);
				}

				holder.reLeftImageFrame = (RelativeLayout) v.findViewById(R.id.reLeftImageFrame);
				holder.reRightImageFrame = (RelativeLayout) v.findViewById(R.id.reRightImageFrame);
				holder.ivLeftBg = (ImageView) v.findViewById(R.id.ivLeftBg);
				holder.ivRightBg = (ImageView) v.findViewById(R.id.ivRightBg);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (MainHolder) v.getTag();
			}
			
			// WHERE_SIMPLE_BOOK clears the page backgrounds to transparent. SubAdapter also skips
			// the shadow overlays for it.
			if(m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK){
				holder.reLeft.setBackgroundResource(R.color.transparent);
				holder.reRight.setBackgroundResource(R.color.transparent);
			}

			AlbumPageItem left = arrayBook.get(position*2);
            AlbumPageItem right = arrayBook.get(position*2+1);

            // Removes the slot views of the previous binding.
            holder.reLeftImageFrame.removeAllViews();
            holder.reRightImageFrame.removeAllViews();

            //페이지 배치
            //left
            if(left.getPageType()==9){	//엠블럼
            	//출력 안함.
            }
			else if(left.getPageType() == 5){
				// Type 5 shows its back image directly, not a rendered page file.
				imageLoader.displayImage("file://" + left.getImgBackPath(), holder.ivLeftBg, options, null);
            }
			else if(left.getPageType() == 7){
				holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            }
			else{
	            // 배경 아닌 사진 배치
	        	for(int i=0;i<left.getPageImageList().size();i++)
	        	{
	        		AlbumImageItem image = left.getPageImageList().get(i);

	        		float s = scale;
	        		if(left.getPageType() == 1)
	        			s = scale_cover;

	        		// Tags hold the absolute page index and the image number as strings;
	        		// onItemClick reads them.
	        		ImageView iv = createImageView(image, s, position*2, true);
	        		iv.setTag(R.string.TAG_POSITION, String.valueOf(position*2));
	        		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(image.getImageNum()));

					if(image.haveImage())
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					else
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
	        		iv.setOnTouchListener(onTouchEdit);

	        		if(left.getPageType() != 8)	//감사페이지는 텍스트 없음
	        			holder.reLeftImageFrame.addView(iv);
	        	}
	        	//우선 임시 이미지를 페이지 썸네일로 대체함
				imageLoader.displayImage("file://" + left.getPageImgMPath(), holder.ivLeftBg, options, null);
            }

            //right
            if(right.getPageType()==6)	//빈 페이지
            {
            	//출력 안함.
            }
            else if(right.getPageType() == 8)	//감사페이지
            {
            }
            else if(right.getPageType() == 5){
            }
            else if(right.getPageType() == 7){
            }
            else{
	            // 배경 아닌 사진 배치
	        	for(int i=0;i<right.getPageImageList().size();i++){
	        		AlbumImageItem image = right.getPageImageList().get(i);

	        		float s = scale;
	        		if(right.getPageType() == 1)
	        			s = scale_cover;

	        		ImageView iv = createImageView(image, s, position*2+1, false);
	        		iv.setTag(R.string.TAG_POSITION, String.valueOf(position*2+1));
	        		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(image.getImageNum()));

					if(image.haveImage())
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					else
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
	        		iv.setOnTouchListener(onTouchEdit);

	        		if(right.getPageType() != 9)	//엠블럼은 텍스트 없음
	        			holder.reRightImageFrame.addView(iv);
	        	}
	        	//우선 임시 이미지를 페이지 썸네일로 대체함
				imageLoader.displayImage("file://" + right.getPageImgMPath(), holder.ivRightBg, options, null);
            }
			
			//페이지 음영 설정
			if(position==0){
				// The shading is hidden on cover spreads and set on inner ones.
				holder.ivEffect.setVisibility(View.GONE);
			}
			else if(position==getCount()-1){
				holder.ivEffect.setVisibility(View.GONE);
			}
			else{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_effect);
			}

			return v;
		}
		
	}


	/**
	 * Grid adapter: one thumbnail cell per spread showing the two rendered page files and page
	 * labels.
	 */
	private class SubAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * Cell sizes include the selection border on both sides.
		 */
		private int width = m_nSubItemWidth*2 +m_nPaddingLeftRight_sub*2+m_nPaddingSelect_sub*2;
		private int height = m_nSubItemHeight+m_nPaddingTop_sub+m_nPaddingBottom_sub+m_nPaddingSelect_sub*2;
		private int width_cover = m_nSubCoverWidth+m_nPaddingLeftRight_sub_cover*2+m_nPaddingSelect_sub*2;
		private int height_cover = m_nSubCoverHeight+m_nPaddingTop_sub_cover+m_nPaddingBottom_sub_cover+m_nPaddingSelect_sub*2;
		private float scale = 1;
		private float scale_cover = 1;
		private int selectedId = 0;

		public SubAdapter() {
			scale = (float) m_nSubItemWidth / (float) curBookInfo.getWidth();
			scale_cover = (float) m_nSubCoverWidth / (float) curBookInfo.getWidth();
		}

		/**
		 * Stores the spread index; selectedMainList and selectedSubList set it before notifying.
		 */
		public void setSelected(int id) {
			selectedId = id;
		}

		@Override
		public int getCount() {
			return arrayBook.size()/2;
		}

		@Override
		public Object getItem(int i) {
			return arrayBook.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View v;
			SubHolder holder;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);
				holder = new SubHolder();
				
				holder.reFrame = (RelativeLayout) v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) v.findViewById(R.id.liImageFrame);
				holder.liImageFrame.setBackgroundColor(0xc9c9c9);
				holder.reLeft = (RelativeLayout) v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) v.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView) v.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) v.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView) v.findViewById(R.id.ivEffect);
				holder.tvLeft = (TextView) v.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) v.findViewById(R.id.tvRight);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (SubHolder) v.getTag();
			}
			
			if(m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK){
				holder.reLeft.setBackgroundResource(R.color.transparent);
				holder.reRight.setBackgroundResource(R.color.transparent);
			}
			
			// x위치 맞추고, 페이지 맞게 배치
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
			// Every cell gets the inner-spread size, covers included.
			params.width = width;
			params.height = height;
			holder.reFrame.setLayoutParams(params);
			
            holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));
            AlbumPageItem left = arrayBook.get(position*2);
            AlbumPageItem right = arrayBook.get(position*2+1);
			// The left thumbnail uses the page's rendered file, except type 5, which shows its
			// back image.
			if(left.getPageType()!=5)
			{
				imageLoader.displayImage("file://" + left.getPageImgMPath(), holder.ivLeft, options, null);
			}
			else{
				imageLoader.displayImage("file://" + left.getImgBackPath(), holder.ivLeft, options, null);
			}
			imageLoader.displayImage("file://" + right.getPageImgMPath(), holder.ivRight, options, null);
			
			//페이지 음영 설정
			if(m_nFromWhere != GlobalConst.WHERE_SIMPLE_BOOK){
				if(position==0){
					holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
				}
				else if (position==getCount()-1){
					holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
				}
				else{
					holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
				}
			}
			
			//페이지 번호 설정
			holder.tvLeft.setVisibility(View.VISIBLE);
            // Labels follow setPageText: spread 3 with content pages shows 3p and 4p, while
            // covers, prologue and epilogue get their names or no label.
            if(left.getPageType()==6)
            {
            	holder.tvLeft.setVisibility(View.GONE);
            }
            else if(left.getPageType()==1){
            }
            else if(left.getPageType()==8){
            	holder.tvLeft.setText("");
            	holder.tvLeft.setVisibility(View.GONE);
            }
            else if(left.getPageType()==2){
            }
			else if(left.getPageType()==4){
            	holder.tvLeft.setText("에필로그");
            }
			else if(left.getPageType()==9){
			}
			else if(left.getPageType()==5){
				holder.tvLeft.setText("뒷커버");
            }
			else if(left.getPageType()==7){
            }
			else
            	holder.tvLeft.setText(String.valueOf(position*2-3)+"p");


			holder.tvRight.setVisibility(View.VISIBLE);
			if(right.getPageType()==6)
            {
				//오른쪽이 비어있는 경우 번호는 나온다. 왼쪽이 뒷커버이거나, 오른쪽이 앞커버인경우
            }
			else if(right.getPageType()==1){
				holder.tvRight.setText("커버");
            }
			else if(right.getPageType()==8){
            }
			else if(right.getPageType()==2){
				holder.tvRight.setText("프롤로그");
            }
			else if(right.getPageType()==4){
            }
			else if(right.getPageType()==9){
				holder.tvRight.setVisibility(View.GONE);
            }
			else if(right.getPageType()==5){
            }
			else if(right.getPageType()==7){
				holder.tvRight.setVisibility(View.GONE);
            }
			else
            	holder.tvRight.setText(String.valueOf(position*2-2)+"p");
			
			return v;
		}
		
	}


	/**
	 * Views of one cover-flow item, kept in its tag.
	 */
	class MainHolder{
        RelativeLayout reFrame;
		RelativeLayout reLeft;
		RelativeLayout reLeftImageFrame;
        ImageView ivLeftBg;
        RelativeLayout reRightImageFrame;
        RelativeLayout reRight;
        ImageView ivRightBg;
        ImageView ivEffect;
        LinearLayout liImageFrame;
	}
}
