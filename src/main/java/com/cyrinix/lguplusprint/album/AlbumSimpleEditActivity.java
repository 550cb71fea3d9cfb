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

public class AlbumSimpleEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Each child activity gets its own request code so results can be told apart when they return.
	 */
	public static final int REQ_CODE_IMAGE_ROTATED = 26;
	public static final int REQ_CODE_IMAGE_CROPED = 25;
	public static final int REQ_CODE_IMAGE_EDITED = 24;
	public static final int REQ_CODE_TAKE_GALLERY = 23;
	
	private GlobalStat globalStat;
	
	private RelativeLayout rePageFrame;
	private GridView lstFrames;
	private LinearLayout layoutEdit;
	private FancyCoverFlow fancyCoverFlowMain;

	private TextView tvAddPage, tvDelPage;
	
	
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nMainItemSpacing;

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
	private int SCREEN_WIDTH;
	public static final int SUBFRAME_WIDTH = 160;
	
	/**
	 * Groups thousands with commas, so 12345 formats as "12,345".
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	
	private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
	private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
 
	private final int HANDLE_LOADING_START = 5;
	private final int HANDLE_LOADING_END = 6;
	private final int HANDLE_SLEEP = 7;
	
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private MainAdapter adapterMain = null;
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
	private ArrayList<AlbumPageItem> arrayDeleteBook = new ArrayList<AlbumPageItem>();
	private SubAdapter adapterSub = null;

	GlobalStat.SimpleBookInfo simpleBookInfo;

	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	private int m_nPaddingSelect_sub = 2;
	private int selectedMainPos = 0;
	private int selectedSubPos = 0;
	private int curPageCount = 0;
	
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;
	private int m_nTouchedMovePagePos = -1;
	private int m_nTouchedMoveImgPos = -1;
	
	private boolean m_bMove = false;
	private boolean m_bSelectedSubList = false;
	private boolean m_bFirst = true;
	
	private Timer timer = new Timer();

	private ProgressDialog m_dlgLoading;

	private long mDatabaseId = -1;
	private long mMainId = -1;
	
	private SaveboxDlg mSaveboxDlg = null;
	private SaveboxDlgChoice mSaveboxDlgChoice = null;
	
	private int m_nFromWhere;
	int m_nSizeId = -1;
	int m_nTidx;
	int m_nPidx = -1;
	int m_nFromType = TYPE_FROM_GALLERYACTIVITY;
	boolean bTempleteRefresh = false;
	
	public static final int TYPE_FROM_GALLERYACTIVITY = 1;
	public static final int TYPE_FROM_PREVIEWACTIVITY = 2;
	
	public static final int TYPE_PAGE_COVER = 1;
	public static final int TYPE_PAGE_PROLOGUE = 2;
	public static final int TYPE_PAGE_CONTENT = 3;
	public static final int TYPE_PAGE_EPILOGUE = 4;
	
	public static final int TYPE_TASK_SAVE_SAVE = 0;
	public static final int TYPE_TASK_SAVE_GO_PREVIEW = 1;
	public static final int TYPE_TASK_SAVE_GO_UPLOAD = 2;
	
	public static final int TYPE_IMG_SUB = 1;
	public static final int TYPE_IMG_MAIN = 2;
	public static final int TYPE_IMG_PREVIEW = 3;
	
	/**
	 * Restarts the five-second countdown that hides the edit menu; clearing pending messages first
	 * keeps only one countdown queued at a time.
	 */
	public void setTimeForHideEdit(){
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	Handler mMenuHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A visible menu fades out and hides. A hidden menu re-arms the countdown, so this
			// handler keeps firing every five seconds for as long as the activity posts to it.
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
	 * The selection and visibility messages expect msg.obj to be a position as a String. Any
	 * exception, including OutOfMemoryError, is swallowed, so a bad message is silently dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			try{
				switch (msg.what) {
				case HANDLE_MAIN_SELECTED_CHANGED:
					int pos = Integer.parseInt((String) msg.obj);
					selectedMainList(pos);
					break;
				case HANDLE_COVER_VISIBLE_CHANGED:
					Integer.parseInt((String) msg.obj);
					
					break;

				case HANDLE_SUB_ADAPTER_NOTIFY:
					// The sub-list adapter is created and attached on the first notify only. Later
					// notifies just refresh it.
					if(adapterSub == null) {
						adapterSub = new SubAdapter();
						lstFrames.setAdapter(adapterSub);
					} else
						adapterSub.notifyDataSetChanged();
					
					break;
				case HANDLE_LOADING_START:
					m_dlgLoading = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					m_dlgLoading.setTitle("");
					m_dlgLoading.setMessage("포토북 로딩중입니다…");
					m_dlgLoading.setCancelable(false);
					m_dlgLoading.show();
					break;
				case HANDLE_LOADING_END:
					// The null check covers an end message that arrives before any loading dialog
					// was created.
					if(m_dlgLoading != null) {
						m_dlgLoading.dismiss();
					}
					break;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bunhal_album_edit);
		SMLog.e("DEBUG", "AlbumSimpleEditActivity");
		// The book info is shared application state, not a copy. Writing the database and main ids
		// into it makes them visible to every other user of that object.
		globalStat = (GlobalStat) getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();
		m_nFromType = getIntent().getIntExtra("key_which_type", TYPE_FROM_GALLERYACTIVITY);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", 21);
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		mMainId = getIntent().getLongExtra("key_main_id", -1);
		curBookInfo.databaseId = mDatabaseId;
		curBookInfo.mainId = mMainId;
		m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		bTempleteRefresh = getIntent().getBooleanExtra("key_templete_refresh", false);
		// With a template refresh, templates load in the background before the view is built.
		// Otherwise the view is built immediately. API 11 and later use the thread pool so this
		// task runs in parallel with other AsyncTasks.
		if(bTempleteRefresh) {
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

   	int m_nFirstTime = 0;
   	int m_nSecondTime = 0;
   	private View vTouched, vTouchedMove;
   	/**
   	 * Records touch-down times to tell a single tap from a quick repeat. A second down within 100
   	 * ms of the first (for example at 1000 and 1080) is treated as a double tap, and the touched
   	 * view is not updated. Otherwise the newer time becomes the new baseline. It always returns
   	 * false, so the click listener still receives the event.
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
	View.OnClickListener onClickEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nId = v.getId();
			String strCacheFileName;
		    String strUniqueId;

		    // The timestamp gives each edit its own output file in the cache directory.
		    strUniqueId = "temp" + System.currentTimeMillis();

		    strCacheFileName = String.format("%s/%s.jpg",GlobalConst.ALBUM_BUNHAL_CACHE_DIR, strUniqueId);
		    
			switch (nId) {
			case R.id.btn_effect:
				if(m_nTouchedImgPos == -1)
					return;
				Intent intent = new Intent(AlbumSimpleEditActivity.this , FilterActivity.class);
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
				// Passes the current rotation so the rotate screen starts from the image's present
				// angle.
				it.putExtra("rotation", arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).getRotation());
				startActivityForResult(it,REQ_CODE_IMAGE_ROTATED);
				break;
			case R.id.btn_fill:
				// Position 1 is rejected here as the cover, with a toast. A position of -1 with an
				// image position set is not rejected by this check.
				if(m_nTouchedImgPos == -1 || m_nTouchedPagePos == 1)
				{
					if(m_nTouchedPagePos == 1)
					{
						Toast.makeText(AlbumSimpleEditActivity.this, "커버사진은 유테사진을 적용할수 없습니다", Toast.LENGTH_LONG).show();
					}
					return;
				}
				
				AlbumImageItem curImageItemTemp = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
				// Toggles the border. Turning it on refits every image on the page and points the
				// local path back at the full image, so any cropped copy is no longer used.
				// Turning it off refits only this page's image.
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
			    	// Integer division already rounds down for non-negative positions, so pages 4
			    	// and 5 both map to index 2. Two pages share one saved page file.
			    	int nIdx = (int) Math.floor(m_nTouchedPagePos/2);
			    	TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(nIdx);
			    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			    }else{
			    	int nIdx = (int) Math.floor(m_nTouchedPagePos/2);
			    	TaskSaveOnePageToFile task = new TaskSaveOnePageToFile(nIdx);
			    	task.execute(new Void[0]);
			    }				
			    // Marks the page and image as changed after the background save has been started.
			    arrayBook.get(m_nTouchedPagePos).setPageChange();
			    arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
				break;
			case R.id.btn_crop:
				if(m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
					return;
				AlbumImageItem curImageItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
				// Cropping is offered only without a border. The current trim box is passed as
				// edges, so right = x + width (for example, x 10 and width 200 give 210).
				if(curImageItem.haveEdge != true)
				{
					Intent cropIntent = new Intent(AlbumSimpleEditActivity.this , AlbumCropActivity.class);
					String srcPath1 = "file://"+arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath;
					cropIntent.putExtra("key_src_path", srcPath1);
					cropIntent.putExtra("key_dst_path", strCacheFileName);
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

}
