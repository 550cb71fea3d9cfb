/*
 * Lets the user browse device photos through four tabs (folders, all, months, days), each shown as
 * a fragment in one container. It either returns a single chosen path or builds a list of chosen
 * photos in the shared static GalleryGlobalData.stSelectedFiles. onCreate reads intent extras that
 * choose one-select or multi-select mode and the next step. It then sizes the grid, which the
 * selection adapter needs, and opens the folder tab. The overridden BaseGalleryActivity callbacks
 * add, look up and deselect photos. mScreenNo records the shown screen so Back can step out of a
 * drill-down, and the right-hand button hands the list to AlbumThemeActivity or back to the
 * caller.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseGalleryActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.FlipbookGalleryListSelectAdapter;
import com.cyrinix.lguplusprint.flipbook.common.Utils;
import com.cyrinix.lguplusprint.gallery.GalleryAllFrament;
import com.cyrinix.lguplusprint.gallery.GalleryDaysFrament;
import com.cyrinix.lguplusprint.gallery.GalleryFolderFrament;
import com.cyrinix.lguplusprint.gallery.GalleryFolderImageFrament;
import com.cyrinix.lguplusprint.gallery.GalleryMonthImageFrament;
import com.cyrinix.lguplusprint.gallery.GalleryMonthsFrament;
import com.cyrinix.lguplusprint.gallery.utils.GalleryFolderData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;

import java.io.File;

public class FlipbookGalleryAllActivity extends BaseGalleryActivity implements View.OnClickListener{
	
	/**
	 * Values of the "nextmethod" extra; onClick uses them to decide where the confirm button sends
	 * the selection.
	 */
	public static final int NEXT_MODE_THEME_IMAGE = 0;
	public static final int NEXT_MODE_PAGE_IMAGE = 1;
	
	LinearLayout mLayoutTabBanner;
	ListView mListView;
	FlipbookGalleryListSelectAdapter mSelAdapter;
	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;
	/**
	 * mSelCount comes from "key_count" and sets how many list entries SavePhotoAsync converts;
	 * mNextMethod holds one of the NEXT_MODE_* values.
	 */
	int mSelCount,mNextMethod;
	
	/**
	 * When true, choosing a photo returns its path at once, and the confirm button and
	 * selected-list panel are hidden.
	 */
	boolean mOneSelect = false;
	/**
	 * Fragment currently in frameContainer; removeOneSelect forwards a deselection to it according
	 * to its class.
	 */
	Fragment mCurrentView = null;
	
	public String[] mSelMapFilepaths;
	public long[] mSelMapThumbIds;
	
	private int TYPE_RETURN_REMOVE = -1;
	private int TYPE_RETURN_ONE_SELETE = -2;

	private void setTabButtons() {
		findViewById(R.id.tabFolder).setOnClickListener(this);
		findViewById(R.id.tabAll).setOnClickListener(this);
		findViewById(R.id.tabMonth).setOnClickListener(this);
		findViewById(R.id.tabDay).setOnClickListener(this);
	}
	
	/**
	 * The index follows the array order: 0 folder, 1 all, 2 month, 3 day. Only that tab is marked
	 * selected, and an index outside 0..3 clears all four.
	 */
	private void setTab(int tab) {
		int[] tabs = new int[] { R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay};
		for (int i=0; i<tabs.length; i++) {
			if (i==tab) {
				findViewById(tabs[i]).setSelected(true);
			} 
			else {
				findViewById(tabs[i]).setSelected(false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flipbook_gallery);
		SMLog.e("DEBUG", "FlipbookGalleryAllActivity");
		
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.txtBtnRight).setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.listSelectImages);
		mLayoutBack = (RelativeLayout)findViewById(R.id.layoutBack);
		mFrameContainer = (FrameLayout)findViewById(R.id.frameContainer);
		mLayoutTabBanner = (LinearLayout)findViewById(R.id.layoutTabBanner);
		mOneSelect = getIntent().getBooleanExtra("key_one_select", false);
		
		
		mNextMethod = getIntent().getIntExtra("nextmethod", 0);
		mSelCount = getIntent().getIntExtra("key_count", 0);
		// Not used on this screen; it is passed unchanged to AlbumThemeActivity as "key_tidx".
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		mSelPosition = getIntent().getIntExtra("key_selposition", 0);
		
		// LEFT_FRAME_WIDTH must be set before getDisplaySize. One-select mode reserves no left
		// panel, so cells use the full width; multi-select reserves 100 dp for the list.
		if(mOneSelect){
			LEFT_FRAME_WIDTH = 0;
			getDisplaySize();
			findViewById(R.id.txtBtnRight).setVisibility(View.GONE);
			findViewById(R.id.layoutSelectedFrame).setVisibility(View.GONE);
		}
		else{
			LEFT_FRAME_WIDTH = 100;
			getDisplaySize();
			// Runs after getDisplaySize because the adapter is built with CELL_SIZE.
			setSelectData();	
		}
		
		setTabButtons();
		showFolders();
	}
	
	@Override
	public void onBackPressed() {
		// Back from a folder's images (1) returns to the folder list, and from a month's images
		// (21) to the month list; from any top-level screen it closes the activity.
		if (mScreenNo==1) {
			showFolders();
		} else if (mScreenNo==21) {
			showMonths();
		} else {
			finish();
		}
	}
	
	/**
	 * Every show* method follows the same steps: show the tab banner, highlight a tab and replace
	 * the container's fragment. executePendingTransactions runs the replace at once, before
	 * mCurrentView and mScreenNo are updated to match.
	 */
	public void showAllImages() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		
		if(mCurrentView!=null)  {
			getSupportFragmentManager().beginTransaction()
			.remove(mCurrentView); 
				mCurrentView = null;			
		}
		
		setTab(1);
		GalleryAllFrament frament = new GalleryAllFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frament)
		.commit()
		;
		
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = TYPE_FRAGMENT_ALL;
	}
	
	/**
	 * Also the starting screen, and the screen Back returns to from a folder's images.
	 */
	public void showFolders() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		
		if(mCurrentView!=null) {
			getSupportFragmentManager().beginTransaction()
				.remove(mCurrentView); 
				mCurrentView = null;			
		}
		
		setTab(0);
		
		GalleryFolderFrament frament = new GalleryFolderFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frament)
		.commit()
		;
		
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = TYPE_FRAGMENT_FOLDER;
	}
	
	/**
	 * Stores the folder id in mSelFolder before the fragment is created, keeps the folder tab
	 * highlighted, and sets screen code 1 so Back returns to the folder list.
	 */
	public void showImagesOfFolder(String folderid) {
		mSelFolder = folderid;
		
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		
		if(mCurrentView!=null)  {
			getSupportFragmentManager().beginTransaction()
			.remove(mCurrentView); 
				mCurrentView = null;			
		}
		
		setTab(0);
		GalleryFolderImageFrament frament = new GalleryFolderImageFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frament)
		.commit()
		;
		
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = TYPE_FRAGMENT_IMAGES_OF_FOLDER;
	}
	
	public void showDays() {
		
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		
		if(mCurrentView!=null)  {
			getSupportFragmentManager().beginTransaction()
			.remove(mCurrentView); 
				mCurrentView = null;			
		}
		
		setTab(3);
		GalleryDaysFrament frament = new GalleryDaysFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frament)
		.commit()
		;
		
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = TYPE_FRAGMENT_DAY;
	}
	
	/**
	 * Stores year, month and day before creating the fragment; the month tab stays highlighted,
	 * and screen code 21 makes Back go to showMonths.
	 */
	public void showImagesOfMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
		
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		
		if(mCurrentView!=null)  {
			getSupportFragmentManager().beginTransaction()
			.remove(mCurrentView); 
				mCurrentView = null;			
		}
		
		setTab(2);
		GalleryMonthImageFrament frament = new GalleryMonthImageFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frament)
		.commit()
		;
		
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = TYPE_FRAGMENT_IMAGES_OF_MONTH;
	}
	
	public void showMonths() {
		
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		
		if(mCurrentView!=null)  {
			getSupportFragmentManager().beginTransaction()
			.remove(mCurrentView); 
				mCurrentView = null;			
		}
		
		setTab(2);
		GalleryMonthsFrament frament = new GalleryMonthsFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frament)
		.commit()
		;
		
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = TYPE_FRAGMENT_MONTH;
	}
	
	//-------------------- common ---------------------------------//
	public static final int TYPE_FRAGMENT_FOLDER = 0;
	/**
	 * Codes kept in mScreenNo. A drill-down screen is its parent's code plus one (folder 0 → 1,
	 * month 20 → 21, map 40 → 41), and onBackPressed tests 1 and 21.
	 */
	public static final int TYPE_FRAGMENT_ALL = 10;
	public static final int TYPE_FRAGMENT_IMAGES_OF_FOLDER = 1;
	public static final int TYPE_FRAGMENT_MONTH = 20;
	public static final int TYPE_FRAGMENT_DAY = 30;
	public static final int TYPE_FRAGMENT_IMAGES_OF_MONTH = 21;
	public static final int TYPE_FRAGMENT_IMAGES_OF_MAP = 41;
	public static final int TYPE_FRAGMENT_MAP = 40;
	
	public View mGoogleMapView =  null;
	/**
	 * Starts at 0, the folder screen's code.
	 */
	int mScreenNo=0;
	
	int SCREEN_WIDTH = 0;
 
	
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	
	int SELECT_CELL_IMAGE_MARGINSIZE = 11;
	int SELECT_CELL_IMAGE_SIZE = 11;
	
	public static final String BROADCAST_NOTIFY_ADAPTER =  "com.cyrinix.lguplusprint.flipbook.gallery.notify_adapter";
	
	/**
	 * Width in dp of the left selection panel. It is static, so every instance of the activity
	 * shares the last value set.
	 */
	public static int LEFT_FRAME_WIDTH = 100;
	/**
	 * Computes a 4-column cell size from the longer display side minus the left panel, with 3 dp
	 * gaps: CELL_SIZE = (width - 3*margin) / 4. For example, 1920 px at density 2 with a 100 dp
	 * panel gives 1920 - 200 = 1720, a 6 px margin, and (1720 - 18) / 4 = 425 after integer
	 * division. It also sets 9 dp and 83 dp sizes for selected-list cells.
	 */
	private void getDisplaySize() {
		PointF pt = Utils.getDisplaySize(this);
		// Taking the larger side gives the same width in portrait and landscape.
		SCREEN_WIDTH = Math.max((int)pt.x,(int)pt.y);
		
		SCREEN_WIDTH  = SCREEN_WIDTH - Utils.convertDipToPixels(this, LEFT_FRAME_WIDTH);
		
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		MARGIN_SIZE = margin;
		
		int col = 4;
		CELL_SIZE = (SCREEN_WIDTH-MARGIN_SIZE*(col-1))/col;
		
		SELECT_CELL_IMAGE_MARGINSIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 83, getResources().getDisplayMetrics());
	}
	//-------------------- common end ---------------------------------//
	
	//-------------------- select ---------------------------------//
	public int mSelPosition = 0;
	/**
	 * Clears the static list, so each multi-select start begins with nothing chosen. The adapter
	 * receives that same list object, so later adds appear after notifyDataSetChanged.
	 */
	private void setSelectData() {
		GalleryGlobalData.stSelectedFiles.clear();
		mSelAdapter = new FlipbookGalleryListSelectAdapter(this, GalleryGlobalData.stSelectedFiles, CELL_SIZE);
		mListView.setAdapter(mSelAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Tapping an entry makes it the only highlighted one and remembers its index.
				setSelectItem(position);
				mSelPosition = position;
				mSelAdapter.notifyDataSetChanged();
			}	
		});
		
		loadData();
	}
	
	private void loadData() {
		
	}
	
	/**
	 * Clears isSelected on every entry, then sets it on pos. pos must be a valid zero-based index,
	 * or get throws IndexOutOfBoundsException.
	 */
	public void setSelectItem(int pos) {
		int size = GalleryGlobalData.stSelectedFiles.size();
		for (int i=0; i<size; i++) GalleryGlobalData.stSelectedFiles.get(i).isSelected = false;
		
		GalleryGlobalData.stSelectedFiles.get(pos).isSelected = true;
		
		moveToSelectItem(pos);
		
	}
	
	private void moveToSelectItem(int pos) {
		
	}
	
	@Override
	public void removeOneSelect(long thumbid, String filepath) {
		mSelPosition--;
		if (mCurrentView!=null) {
			if (mCurrentView instanceof GalleryFolderFrament) ((GalleryFolderFrament)mCurrentView).removeSelectedOneFile(filepath);
			else if (mCurrentView instanceof GalleryFolderImageFrament) ((GalleryFolderImageFrament)mCurrentView).deselectOne(thumbid);
			else if (mCurrentView instanceof GalleryAllFrament) ((GalleryAllFrament)mCurrentView).deselectOne(thumbid);
			else if (mCurrentView instanceof GalleryMonthImageFrament) ((GalleryMonthImageFrament)mCurrentView).deselectOne(thumbid);
		}
	}
	
	@Override
	public void addPhotoToListAnimation(Rect rtStart, Bitmap bmp, long thumbid, String fileName, String folderid) {
		if(mOneSelect){
			Intent retIntent = new Intent();
			retIntent.putExtra("path", fileName);
			
			setResult(RESULT_OK, retIntent);
			finish();
		}
		else{
			int idx = getPosForItem(thumbid, fileName);
			// A photo already selected is not added twice, but the list still refreshes and
			// scrolls to its end.
			if (idx==-1) {
				GallerySelectData data = new GallerySelectData();
				data.thumbid = thumbid;
				data.filepath = fileName;
				data.folderid = folderid;
				
				GalleryGlobalData.stSelectedFiles.add(data);
				
			
			}
			
			mSelAdapter.notifyDataSetChanged();
			// Scrolls so the newest (last) entry is visible.
			mListView.setSelection(GalleryGlobalData.stSelectedFiles.size()-1);
		}
		
	} 
	
	@Override
	public int checkAddAvailable(long thumbid) {
		int idx = getSelectedNum(thumbid);
		if (idx!=-1) return 2;
		
		return 1;
	}
	
	/**
	 * Zero-based index of the first entry with this positive thumb id, or -1. An id of 0 or below
	 * never matches.
	 */
	public int getSelectedNum(long thumbid) {
		int size = GalleryGlobalData.stSelectedFiles.size();
		for (int i=0; i<size; i++) {
			GallerySelectData data = GalleryGlobalData.stSelectedFiles.get(i);
			if (thumbid > 0) {
				if (thumbid==data.thumbid) {
					return i;
				}
			} 
		}
		return -1;
	}
	
	/**
	 * Returns the next free 1-based number among the entries' pos fields, read in list order. An
	 * empty list gives 1. If the last pos equals the size, the numbers are taken as dense and size
	 * + 1 is returned. A single entry whose pos is not 1 gives 1. For example, pos 1, 2, 4 (size
	 * 3, last 4) finds the gap after 2 and returns 3, while pos 2, 3 (size 2, last 3) has no gap
	 * and returns -1.
	 */
	public int getPosForAddItem() {
		int insertPos = -1;
		
		int size = GalleryGlobalData.stSelectedFiles.size();
		
		if (size==0) return 1;
		
		int lastPos = GalleryGlobalData.stSelectedFiles.get(size-1).pos;
		if (size==lastPos) {
			insertPos = size + 1;
		} else {
			if (size==1) {
				insertPos = 1;
			} else {
				// the last gap found in the position sequence wins
				int sizeCheck = size - 1;
				for (int i=0; i<size; i++) {
					GallerySelectData data = GalleryGlobalData.stSelectedFiles.get(i);
					// The last index is skipped so that get(i + 1) stays in range.
					if (i!=sizeCheck) {
						int curPos = data.pos;
						int nextPos = GalleryGlobalData.stSelectedFiles.get(i+1).pos;
						
						if (nextPos > (curPos+1)) {
							insertPos = curPos+1;
						}
					}
				}
			}
			
		}
		
		return insertPos;
	}
	
	@Override
	public int getPosForItem(long thumbid, String filepath) {
		int size = GalleryGlobalData.stSelectedFiles.size();
		for (int i=0; i<size; i++) {
			GallerySelectData data = GalleryGlobalData.stSelectedFiles.get(i);
			if (thumbid > 0) {
				if (thumbid==data.thumbid) {
					return i+1;
				}
			} else {
				if (filepath.equals(data.filepath)) {
					return i+1;
				}
			}
			
		}
		return -1;
	}
	
	//-------------------- select end ---------------------------------//
	//-------------------- public method ---------------------------------//
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
		Log.e("Gallery", "onDestroy");
		
	}
	//-------------------- public method end---------------------------------// 
 
	int m_nTidx;
	@Override
	public void onClick(View v) {
		// Routes clicks from the back button, the four tabs, a folder thumbnail and the confirm
		// button.
		switch(v.getId()){
		
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.tabMonth:
			showMonths();
			break;
		case R.id.tabFolder:
			showFolders();
			break;
		case R.id.tabDay:
			showDays();
			break;
		case R.id.tabAll:
			showAllImages();
			break;
		case R.id.imgThumb:
			// The thumbnail's tag must hold a GalleryFolderData; a folder with count 0 is not
			// opened.
			GalleryFolderData data = (GalleryFolderData)v.getTag();
			if(data.count > 0){
				showImagesOfFolder(data.folderid);	
			}
			break;
		case R.id.txtBtnRight:
			// Theme mode needs at least 30 chosen photos; with fewer, a toast is shown and the
			// screen stays open. Otherwise the list is sent to AlbumThemeActivity and this screen
			// closes.
			if (mNextMethod==NEXT_MODE_THEME_IMAGE) {
				if(GalleryGlobalData.stSelectedFiles.size() < 30){
					Toast.makeText(FlipbookGalleryAllActivity.this, getResources().getString(R.string.tst_select_image_more_30), Toast.LENGTH_SHORT).show();
					return;
				}
			
				
				Intent nIntent = new Intent(this, AlbumThemeActivity.class);
				nIntent.putExtra("key_tidx", m_nTidx);
				nIntent.putExtra("key_param_array", GalleryGlobalData.stSelectedFiles);
				startActivity(nIntent);
				finish();
			} else if (mNextMethod==NEXT_MODE_PAGE_IMAGE) {
				Intent nIntent = new Intent();
				nIntent.putExtra("key_param_array", GalleryGlobalData.stSelectedFiles);
				setResult(RESULT_OK, nIntent);
				finish();
			}
			
			break;
		}
		
	}
	
	/**
	 * Shows the progress view, then builds "paths" from the first mSelCount entries and returns
	 * them as the result. Entries with thumbid ≥ 0 become file URI strings from their path, and
	 * negative-id entries pass their stored string as is. mSelCount must not exceed the list size,
	 * or get throws.
	 */
	class SavePhotoAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] pathList = new String[mSelCount];
			for (int i=0; i<mSelCount; i++) {
				if (GalleryGlobalData.stSelectedFiles.get(i).thumbid >= 0) {
					pathList[i] = Uri.fromFile(new File(GalleryGlobalData.stSelectedFiles.get(i).filepath)).toString();
				} else {
					pathList[i] = GalleryGlobalData.stSelectedFiles.get(i).filepath;
				}
			}
			
			Intent retIntent = new Intent();
			retIntent.putExtra("paths", pathList);
			setResult(RESULT_OK, retIntent);
			finish();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
 
		@Override
		protected void onPostExecute(Void result) {
			
		}
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap where every nonzero pixel becomes color and zero pixels stay
	 * zero. For example, 0x80FF0000 becomes color, and so does 0x00FFFFFF, since it is nonzero. It
	 * recycles bmp, so the caller must not use bmp afterwards; null input gives null.
	 */
	public Bitmap setColorOnBmp(Bitmap bmp, int color) {
		
		if (bmp==null)
			return null;
		
		int[] pixels = new int[bmp.getHeight() * bmp.getWidth()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		for (int i=0;i<bmp.getHeight() * bmp.getWidth();i++)
		{
			if(pixels[i] != 0){
				pixels[i] = color;	
			}
		}
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
		bmp.recycle();
		return result;
	}
	
	public void setTextState() {
	}
}
