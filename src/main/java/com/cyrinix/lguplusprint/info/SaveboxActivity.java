/*
 * Lists the entries saved in the local SQLite database and lets the user select one, reopen it in
 * an editor, or delete it after a confirmation dialog. Each onResume reloads mItemList through
 * DatabaseHelper, and showList rebuilds every row from it. Each row's mType code decides which
 * section the row goes in and which screen handles it. The radio handler writes mSelectedIndex,
 * and gotoUpload reads it when the shopping-cart button is pressed. For codes 11 and 12 an
 * AsyncTask turns the book and its pages into JSON and merges it into a SharedPreferences entry;
 * for code 13 a task deserialises the stored page list and computes a page height. Each branch
 * then opens the next screen and finishes this one.
 */
package com.cyrinix.lguplusprint.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.album.AlbumBunHalEditActivity;
import com.cyrinix.lguplusprint.album.AlbumSimpleEditActivity;
import com.cyrinix.lguplusprint.album.AlbumSizeCountActivity;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.flipbook.album.AlbumCountActivity;
import com.cyrinix.lguplusprint.flipbook.album.AlbumPreviewActivity;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.item.PremiumPhotobook;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageInfoItem;
import com.cyrinix.lguplusprint.item.SaveItem;
import com.cyrinix.lguplusprint.print.print.NewPrintSizeSettingActivity;
import com.cyrinix.lguplusprint.print.print.PrintUploadActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself handles only the close, cancel and shopping-cart buttons; each row gets its
 * own anonymous listeners for select, re-edit and delete.
 */
public class SaveboxActivity extends Activity implements OnClickListener{
	/**
	 * Replaced on every onResume. Positions in this list are stored as row view tags, captured as
	 * index in the delete handler, and kept in mSelectedIndex, so any change to it must be
	 * followed by showList to renumber the tags.
	 */
	private ArrayList<SaveItem> mItemList;
	private LinearLayout layoutBottom;
	private LinearLayout layoutBook;
	private LinearLayout layoutBookContainer;
	private LinearLayout layoutPrint;
	private LinearLayout layoutPrintContainer;
	private TextView txtEmpty;
	
	/**
	 * Counted in showList's first pass and used only to hide a section that has no rows.
	 */
	private int mPrintCount = 0;
	private int mBookCount = 0;
	/**
	 * -1 means no entry is selected; gotoUpload shows a toast instead of continuing while it holds
	 * this value.
	 */
	private int mSelectedIndex = -1;
	private GlobalStat globalStat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_savebox);
		SMLog.e("DEBUG","SaveboxActivity");
		initView();
	}


	/**
	 * Looks up the section layouts and wires the three fixed buttons to this activity's onClick;
	 * the rows are built later, in showList.
	 */
	private void initView() {
		globalStat = GlobalStat.getInstance();
		layoutBottom= (LinearLayout) findViewById(R.id.layoutBottom);
		layoutBook= (LinearLayout) findViewById(R.id.layoutBook);
		layoutBookContainer= (LinearLayout) findViewById(R.id.layoutBookContainer);
		layoutPrint= (LinearLayout) findViewById(R.id.layoutPrint);
		layoutPrintContainer= (LinearLayout) findViewById(R.id.layoutPrintContainer);
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);
		
		findViewById(R.id.imgClose).setOnClickListener(this);
		findViewById(R.id.txtCancel).setOnClickListener(this);
		findViewById(R.id.txtShoppingCart).setOnClickListener(this);
	}

	
	/**
	 * Reloads from the database on every resume rather than once in onCreate, so the list reflects
	 * what was saved or deleted on other screens when the user returns.
	 */
	protected void onResume() {
		super.onResume();

		// A new helper for database "fdiplus_database" at version 3 is created here, and again in
		// each handler that needs the database; none of these are kept in fields.
		DatabaseHelper mDatabaseHelper = new DatabaseHelper(this, "fdiplus_database", null, 3);
		mItemList = mDatabaseHelper.getAllMain(mDatabaseHelper.getWritableDatabase());

		showList();
	}

	/**
	 * Rebuilds all rows from mItemList. It clears both containers first, so it can be called again
	 * after a selection toggle, a deletion or a cancelled dialog without duplicating rows.
	 */
	private void showList() {
		layoutBookContainer.removeAllViews();
		layoutPrintContainer.removeAllViews();
		
		// With no entries, only the empty message is shown and both sections and the bottom bar
		// with the upload button are hidden.
		if (mItemList.size()== 0) {
			txtEmpty.setVisibility(View.VISIBLE);
			layoutBook.setVisibility(View.GONE);
			layoutPrint.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		}else{
			// First pass: codes 1 and 2 count as print entries, and codes 11, 12 and 13 count as
			// book entries. Any other code is counted in neither.
			for (int i = 0; i < mItemList.size(); i++) {
				if (mItemList.get(i).mType == 1 || mItemList.get(i).mType ==2){
					mPrintCount++;
				}else if (mItemList.get(i).mType == 11 || mItemList.get(i).mType ==12 || mItemList.get(i).mType ==13){
					mBookCount++;
				}
			}
			
			// A section is hidden when no entry of its kind exists, so a list holding only books
			// shows no empty print header.
			if (mBookCount == 0) {
				layoutBook.setVisibility(View.GONE);
			}
			
			if (mPrintCount ==0) {
				layoutPrint.setVisibility(View.GONE);
			}
			
			LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			
			
			// Second pass: a row is inflated for every entry, but only rows with a recognised code
			// are added to one of the two containers.
			for (int i = 0; i < mItemList.size(); i++) {
				LinearLayout itemView =(LinearLayout) inflater.inflate(R.layout.item_savebox, null);

				final SaveItem item = mItemList.get(i);
				// Frozen copy of the loop position for the delete dialog, which reads
				// mItemList.get(index) when the user confirms.
				final int index = i;
				
				// Print rows hide the name view and show only the saved date; book rows show both
				// name and date.
				if (item.mType == 1 || item.mType == 2) {
					itemView.findViewById(R.id.txtName).setVisibility(View.GONE);
					((TextView) itemView.findViewById(R.id.txtDate)).setText(item.mDay);
					
					layoutPrintContainer.addView(itemView);
				}else if (item.mType == 11 || item.mType ==12 || item.mType ==13){
					((TextView) itemView.findViewById(R.id.txtName)).setText(item.mName);
					((TextView) itemView.findViewById(R.id.txtDate)).setText(item.mDay);
					
					layoutBookContainer.addView(itemView);
				}

				// The radio drawable mirrors the item's mSelected flag, which the select handler
				// changes before calling showList.
				if (item.mSelected) {
					((ImageView) itemView.findViewById(R.id.imgSelect)).setImageResource(R.drawable.black_radio_on);
				}else{
					((ImageView) itemView.findViewById(R.id.imgSelect))	.setImageResource(R.drawable.black_radio_off);
				}
				
				// The position is kept in the view tag so the shared handler body knows which
				// entry was tapped.
				itemView.findViewById(R.id.imgSelect).setTag(i);
				itemView.findViewById(R.id.imgSelect).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v	.getTag();
						
						// Flips the tapped entry and clears every other one, so at most one entry
						// is selected. Example: if entry 1 is selected, tapping 1 clears it, and
						// tapping 2 selects 2 and clears 1.
						for (int i = 0; i < mItemList.size(); i++) {
							if (position == i) {
								mItemList.get(i).mSelected = !mItemList.get(i).mSelected;
								
							}else{
								mItemList.get(i).mSelected = false;
							}
					 }
						
						// mSelectedIndex is only written when the tap left the entry selected; a
						// tap that clears the entry does not reset it.
						if (mItemList.get(position).mSelected) {
							mSelectedIndex = position;
						}

						// Rebuilds every row so all radio images match the new flags.
						showList();
					}
				});
				
				itemView.findViewById(R.id.imgReedit).setTag(i);
				itemView.findViewById(R.id.imgReedit).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v	.getTag();		
						
						DatabaseHelper	mDatabaseHelper = new DatabaseHelper(SaveboxActivity.this, "fdiplus_database", null, 3);
						SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
						
						if (mItemList.get(position).mType == 1) {
							// The return value is not used; the size id passed on is read from the
							// first element of the static PrintContents.lstPrintFiles right after
							// this call.
							mDatabaseHelper.getPrintByMainId(db, mItemList.get(position).mId);

							Intent intent = new Intent(SaveboxActivity.this, NewPrintSizeSettingActivity.class);
							intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
						    intent.putExtra("key_size_id" ,PrintContents.lstPrintFiles.get(0).m_nSizeId);
						    intent.putExtra("key_databse_id", mItemList.get(position).mId);
							
							startActivity(intent);
						}else if(mItemList.get(position).mType == 11 || mItemList.get(position).mType ==12){
							// The loaded book info is stored in the GlobalStat singleton before
							// the editor is started, and its databaseId and mainId are also sent
							// as extras.
							GlobalStat.SelectPhotoBookInfo info = mDatabaseHelper.getPhotobookByMainId(db, mItemList.get(position).mId);
							globalStat.setBunhalSelectBookInfo(info);
							
							Intent intent;
							// Code 11 opens AlbumSimpleEditActivity with WHERE_SIMPLE_BOOK, and
							// code 12 opens AlbumBunHalEditActivity with WHERE_ALBUM.
							if (mItemList.get(position).mType == 11) {
								intent = new Intent(SaveboxActivity.this, AlbumSimpleEditActivity.class);
							}else{
								intent = new Intent(SaveboxActivity.this, AlbumBunHalEditActivity.class);
							}
							
							
							if (mItemList.get(position).mType == 11) {
								intent.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
							}else{
								intent.putExtra("key_from_where", GlobalConst.WHERE_ALBUM);
							}							
							
							intent.putExtra("key_databse_id", info.databaseId);
							intent.putExtra("key_main_id", info.mainId);
							// key_which_type 1 and key_templete_refresh true are sent as fixed
							// values for both book codes.
							intent.putExtra("key_which_type", 1);
							
							intent.putExtra("key_templete_refresh", true);
						
							startActivity(intent);
						}else if(mItemList.get(position).mType == 13){
							// Code 13 entries are read from their own premium-photobook storage
							// rather than through getPhotobookByMainId.
							PremiumPhotobook premiumItem = mDatabaseHelper.getPremiumPhotobook(db, mItemList.get(position).mId);

							Intent intent = new Intent(SaveboxActivity.this, AlbumPreviewActivity.class);
							intent.putExtra("key_databse_id", premiumItem.mainId);
							intent.putExtra("key_param1", premiumItem.themeIdx);
							intent.putExtra("key_param2", premiumItem.albumName);
							intent.putExtra("key_param3", premiumItem.albumId);
							intent.putExtra("key_param4", premiumItem.fromType);
							intent.putExtra("key_size_id", premiumItem.sizeId);
							intent.putExtra("key_tidx", premiumItem.tidx);
							
							// pageList holds a Java-serialised ArrayList of AlbumPageItem. It is
							// read back and passed as a Serializable extra; if reading fails, the
							// trace is printed and the activity is still started without
							// key_param_array.
							try {
								ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(premiumItem.pageList));
								ArrayList<AlbumPageItem> pageList = (ArrayList<AlbumPageItem>) ois.readObject();
								intent.putExtra("key_param_array", pageList);
								
							} catch (IOException | ClassNotFoundException e) {
								e.printStackTrace();
							}
							
							startActivity(intent);						
						}
						
						
						// Runs after every branch, so this screen closes once a re-edit tap is
						// handled.
						finish();
						
						
					}
				});
				
				itemView.findViewById(R.id.imgDelete).setTag(i);
				itemView.findViewById(R.id.imgDelete).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirmation names the entry by mName, falling back to mDay when the
						// name is empty, as for print rows that have no name shown.
						String deleteName="";
						
						if (item.mName.equalsIgnoreCase("")) {
							deleteName = item.mDay;
						}else{
							deleteName = item.mName;
						}						
						
						new AlertDialog.Builder(SaveboxActivity.this)
					    .setTitle("보관함 삭제")
					    .setMessage(String.format("보관함에서 '%s'를 삭제 하시겠습니까?", deleteName))
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) { 
					           DatabaseHelper	mDatabaseHelper = new DatabaseHelper(SaveboxActivity.this, "fdiplus_database", null, 3);
					            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
					            
					            // Code 13 rows are removed with deletePremiumPhotobook; all other
					            // codes go through deleteMain with the same mId.
					            if (mItemList.get(index).mType == 13) {
					            	mDatabaseHelper.deletePremiumPhotobook(db, mItemList.get(index).mId);
					            }else{
					            	mDatabaseHelper.deleteMain(db, mItemList.get(index).mId);
					            }
					            
					            // Removing from the list shifts later positions down by one, and
					            // showList then retags every row. Example: deleting index 1 of
					            // three entries turns the old index 2 into 1.
					            mItemList.remove(index);
								showList();
					            
					            dialog.dismiss();
					        }
					     })
					    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) { 
								// Cancelling also rebuilds the list before the dialog closes.
								showList();
								dialog.dismiss();
					        }
					     })
					    .show();
					}
				});
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Close and cancel both just finish; the cart button starts the upload path for the
		// selected entry.
		switch (v.getId()) {
		case R.id.imgClose:
			finish();
			break;
		case R.id.txtCancel:
			finish();
			break;
		case R.id.txtShoppingCart:
			gotoUpload();
			break;
		default:
			break;		
		}
	}
	
	/**
	 * Sends the entry at mSelectedIndex onward. Code 1 opens PrintUploadActivity directly, codes
	 * 11 and 12 save the book in a background task first, and code 13 prepares page data in a
	 * background task.
	 */
	private void gotoUpload() {
		// Nothing happens except the toast until an entry has been selected with its radio image.
		if (mSelectedIndex == -1) {
			Toast.makeText(this, "업로드할 항목을 선택하십시오.", Toast.LENGTH_SHORT).show();
		}else{
			DatabaseHelper	mDatabaseHelper = new DatabaseHelper(this, "fdiplus_database", null, 3);
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			
			SMLog.e("DEBUG",String.format("mType:%s",mItemList.get(mSelectedIndex).mType));
			
			// As in the re-edit path, the size id comes from the first element of
			// PrintContents.lstPrintFiles read after getPrintByMainId.
			if (mItemList.get(mSelectedIndex).mType == 1) {
				mDatabaseHelper.getPrintByMainId(db, mItemList.get(mSelectedIndex).mId);
				
				Intent intent = new Intent(this, PrintUploadActivity.class);
				intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
				intent.putExtra("key_size_id" ,PrintContents.lstPrintFiles.get(0).m_nSizeId);
				overridePendingTransition(0, 0);
				
				startActivity(intent);
			}else if(mItemList.get(mSelectedIndex).mType == 11){
				// Codes 11 and 12 load the same book info and page list; they differ only in which
				// task runs, with the simple-book task also writing the cover and caching edited
				// images.
				GlobalStat.SelectPhotoBookInfo info = mDatabaseHelper.getPhotobookByMainId(db, mItemList.get(mSelectedIndex).mId);
				globalStat.setBunhalSelectBookInfo(info);
				
				ArrayList<com.cyrinix.lguplusprint.album.item.AlbumPageItem> artList = mDatabaseHelper.getPhotobookPageAndImage(db, info.databaseId);
				
				TaskSaveSimpleBook mTask = new TaskSaveSimpleBook(info, artList);
				mTask.execute();
			}else if(mItemList.get(mSelectedIndex).mType == 12){
				GlobalStat.SelectPhotoBookInfo info = mDatabaseHelper.getPhotobookByMainId(db, mItemList.get(mSelectedIndex).mId);
				globalStat.setBunhalSelectBookInfo(info);
				
				ArrayList<com.cyrinix.lguplusprint.album.item.AlbumPageItem> artList = mDatabaseHelper.getPhotobookPageAndImage(db, info.databaseId);
				
				TaskSaveDesignBook mTask = new TaskSaveDesignBook(info, artList);
				mTask.execute();
			}else if(mItemList.get(mSelectedIndex).mType == 13){
				// The premium task receives the whole stored record, including its serialised page
				// list.
				PremiumPhotobook premiumItem = mDatabaseHelper.getPremiumPhotobook(db, mItemList.get(mSelectedIndex).mId);
				
				TaskSavePremiumPhotobook mTask = new TaskSavePremiumPhotobook(premiumItem);
				mTask.execute();
			}
			
				
		}
				
	}	

	/**
	 * Turns one book and its pages into a JSON object and merges it into SharedPreferences under
	 * an album-id match, then opens AlbumSizeCountActivity with WHERE_ALBUM. The three AsyncTask
	 * callbacks run in order: the dialog is shown on the UI thread, the JSON work runs on a worker
	 * thread, and the result is handled back on the UI thread.
	 */
	private class TaskSaveDesignBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		/**
		 * Set only by the catch blocks in doInBackground and read in onPostExecute to choose
		 * between the error toast and moving on.
		 */
		boolean m_bIsFailed = false;
		
		public GlobalStat.SelectPhotoBookInfo curBookInfo;
		public ArrayList<com.cyrinix.lguplusprint.album.item.AlbumPageItem> arrayBook;
		
		public TaskSaveDesignBook(GlobalStat.SelectPhotoBookInfo curBookInfo, ArrayList<com.cyrinix.lguplusprint.album.item.AlbumPageItem> arrayBook) {
			this.curBookInfo = curBookInfo;
			this.arrayBook = arrayBook;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(this.m_dlgWait != null) {
				this.m_dlgWait.dismiss();
			}
			this.m_dlgWait = null;
			
			this.m_dlgWait = new ProgressDialog(SaveboxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			this.m_dlgWait.setTitle("");
			this.m_dlgWait.setMessage("잠시만 기다려 주세요…");
			this.m_dlgWait.setCancelable(false);
			this.m_dlgWait.show();
			try { Thread.sleep(100); } catch(Exception e) { }
			
			this.m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject objBook = new JSONObject();
				objBook.put("size", this.curBookInfo.getSize());
				objBook.put("price", this.curBookInfo.getPrice());
				objBook.put("addPrice", this.curBookInfo.getAddPrice());
				objBook.put("code", this.curBookInfo.getCode());
				objBook.put("albumName", this.curBookInfo.getAlbumName());
				objBook.put("albumId", this.curBookInfo.getAlbumId());
				objBook.put("width", this.curBookInfo.getWidth());
				objBook.put("height", this.curBookInfo.getHeight());
				objBook.put("minPage", this.curBookInfo.getMinPage());
				objBook.put("maxPage", this.curBookInfo.getMaxPage());
				objBook.put("addPage", this.curBookInfo.getAddPage());
				objBook.put("pIdx", this.curBookInfo.getPidx());
				objBook.put("glossary", this.curBookInfo.isGlossary());
				objBook.put("category", this.curBookInfo.getCategory());
				
				JSONArray arrPage = new JSONArray();
				for(int ii = 0; ii < this.arrayBook.size(); ii++) {
					com.cyrinix.lguplusprint.album.item.AlbumPageItem pageItem = this.arrayBook.get(ii);
					
					// Page Data
					JSONObject objPage = new JSONObject();
					objPage.put("pageType", pageItem.getPageType());
					objPage.put("type", pageItem.getType());
					objPage.put("code", pageItem.getCode());
					objPage.put("imgPath", pageItem.getImgPath());
					objPage.put("imgBackPath", pageItem.getImgBackPath());
					objPage.put("img", pageItem.getImg());
					objPage.put("imgback", pageItem.getImgBack());
					// imgcnt records the page's image count, the same number of entries written to
					// arrImg below.
					objPage.put("imgcnt", pageItem.getPageImageList().size());
					objPage.put("pageMPath", pageItem.getPageImgMPath());
					objPage.put("pageSPath", pageItem.getPageImgSPath());
					
					// Image Data
					JSONArray arrImgData = new JSONArray();
					for(int jj = 0; jj < pageItem.getPageImageList().size(); jj++) {
						AlbumImageItem imgItem = pageItem.getPageImageList().get(jj);
						
						JSONObject objImg = new JSONObject();
						objImg.put("m_lLocalThumbId", imgItem.m_lLocalThumbId);
						// Null strings are written as "" because JSONObject.put with a null value
						// removes the key, and this keeps every image object with the same set of
						// keys.
						objImg.put("m_strExternalId", (imgItem.m_strExternalId == null) ? "" : imgItem.m_strExternalId);
						objImg.put("m_nPageIndex", imgItem.m_nPageIndex);
						objImg.put("m_strLocalPath", (imgItem.m_strLocalPath == null) ? "" : imgItem.m_strLocalPath);
						objImg.put("m_strFullPath", (imgItem.m_strFullPath == null) ? "" : imgItem.m_strFullPath);
						objImg.put("pageType", imgItem.getPageType());
						objImg.put("pageNum", imgItem.getPageNum());
						objImg.put("posType", imgItem.getPosType());
						objImg.put("haveImage", imgItem.haveImage());
						objImg.put("imageNum", imgItem.getImageNum());
						objImg.put("x", imgItem.getX());
						objImg.put("y",imgItem.getY());
						objImg.put("w", imgItem.getW());
						objImg.put("h", imgItem.getH());
						objImg.put("trimX", imgItem.getTrimX());
						objImg.put("trimY", imgItem.getTrimY());
						objImg.put("trimWidth", imgItem.getTrimWidth());
						objImg.put("trimHeight", imgItem.getTrimHeight());
						objImg.put("isTrimming", imgItem.isTrimming());
						objImg.put("rotation", imgItem.getRotation());
						
						arrImgData.put(objImg);
					}
					
					objPage.put("arrImg", arrImgData);
					arrPage.put(objPage);
				}
				objBook.put("arrBook", arrPage);
				
				//인화, 포토북 구분 데이터 저장여부 확인
				SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
				String strDataName;
				if(this.curBookInfo.getCategory() == 200)
					strDataName =  "key_album_bunhal";
				else
					strDataName =  "key_album_advance";
				
				// The "{}" default makes the first save parse to an empty object, which takes the
				// else branch and creates the Albums array.
				String strData = pref.getString(strDataName, "{}");
				JSONObject objData = new JSONObject(strData);
				if(objData.isNull("Albums") == false) {
					JSONArray arrAlbums = objData.getJSONArray("Albums");

					// 같은 앨범ID의 앨범이 존제하는지 검색
					boolean bHasAlbum = false;
					JSONObject objAlbum = null;
					// Linear search for the first stored album whose albumId equals this book's;
					// entries without albumId are skipped.
					for(int ii = 0; ii < arrAlbums.length(); ii++) {
						JSONObject objDataAlbum = arrAlbums.getJSONObject(ii);
						if(objDataAlbum.isNull("albumId") == false) {
							long lAlbumId = objDataAlbum.getLong("albumId");
							if(lAlbumId == this.curBookInfo.getAlbumId()) {
								bHasAlbum = true;
								objAlbum = objDataAlbum;
								break;
							}
						}
					}

					// 존제하면 덮어쓰고, 그렇지 않으면 신규로 추가
					if(bHasAlbum)
						objAlbum.put("arrBook", arrPage);
					else
						arrAlbums.put(objBook);
				}
				else {
					JSONArray arrAlbums = new JSONArray();
					arrAlbums.put(objBook);
					objData.put("Albums", arrAlbums);
				}

				// commit writes synchronously, which runs here on the worker thread, and the whole
				// JSON document replaces the previous string under the key.
				SharedPreferences.Editor ed = pref.edit();
				ed.putString(strDataName, objData.toString());
				ed.commit();

			} catch(Exception ex) {
				SMLog.e("DEBUG", ex);
				ex.printStackTrace();
				this.m_bIsFailed = true;
			} catch(OutOfMemoryError ex) {
				SMLog.e("DEBUG", ex);
				ex.printStackTrace();
				this.m_bIsFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(this.m_dlgWait != null) {
				this.m_dlgWait.dismiss();
			}
			this.m_dlgWait = null;
			
			if(this.m_bIsFailed) {
				Toast.makeText(SaveboxActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				
				System.gc();
				return;
			}
			
			Intent intent = new Intent(SaveboxActivity.this, AlbumSizeCountActivity.class);
			intent.putExtra("key_from_where", GlobalConst.WHERE_ALBUM);
			startActivity(intent);
		
			finish();
		}
	}

	/**
	 * Prepares a stored premium photobook: it computes a page height for the current screen from a
	 * page template and deserialises the page list, then opens AlbumCountActivity with both.
	 */
	private class TaskSavePremiumPhotobook extends AsyncTask<Void, Void, Void> {

	    ProgressDialog m_dlgWait;
	    boolean m_bIsFailed = false;


	    /**
	     * Starts as an empty list, so AlbumCountActivity receives an empty list rather than null
	     * if deserialisation fails.
	     */
	    private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	    PremiumPhotobook premiumPhotobook;
	    private int m_nItemViewHeight, SCREEN_WIDTH, SCREEN_HEIGHT, SCREEN_HEIGHT_CONTENT;
	    private int m_nItemViewWidth;
	    private int m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom;
	    private int m_nItemHeight;
	    private int m_nItemWidth;

	    public TaskSavePremiumPhotobook(PremiumPhotobook premiumPhotobook) {
	        this.premiumPhotobook = premiumPhotobook;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	        if (this.m_dlgWait != null) {
	            this.m_dlgWait.dismiss();
	        }
	        this.m_dlgWait = null;

	        this.m_dlgWait = new ProgressDialog(SaveboxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
	        this.m_dlgWait.setTitle("");
	        this.m_dlgWait.setMessage("잠시만 기다려 주세요…");
	        this.m_dlgWait.setCancelable(false);
	        this.m_dlgWait.show();
	        try {
	            Thread.sleep(100);
	        } catch (Exception e) {
	        }

	        this.m_bIsFailed = false;
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        try {
	            SCREEN_WIDTH = Utils.getScreenWidth(SaveboxActivity.this);
	            SCREEN_HEIGHT = Utils.getScreenHeight(SaveboxActivity.this) - Utils.getStatusBarHeight(SaveboxActivity.this);
	            SCREEN_HEIGHT_CONTENT = SCREEN_HEIGHT - Utils.convertDipToPixels(SaveboxActivity.this, 100);
	            m_nItemViewHeight = SCREEN_HEIGHT_CONTENT + Utils.convertDipToPixels(SaveboxActivity.this, 30);

	            // Page template for index 0; its width, height and sx/sy/ex/ey values are in the
	            // template's own units and are scaled below.
	            TemplateConfPageInfoItem item = globalStat.getTemplateConfPageInfo(SaveboxActivity.this, 0,"page");

	            // One factor scales the template so its height fills m_nItemViewHeight. Example: a
	            // 1000 by 800 template with sx 50, sy 40, ex 950 and ey 760 at height 1650 gives
	            // factor 2.0625, width 2062, borders 103/82/103/82, item height 1486 and item
	            // width 1856.
	            float fMultiplyValue = (float) m_nItemViewHeight / item.height;

	            m_nItemViewWidth = (int) (item.width * fMultiplyValue);
	            m_nBorderLeft = (int) (item.sx * fMultiplyValue);
	            m_nBorderTop = (int) (item.sy * fMultiplyValue);
	            m_nBorderRight = (int) ((item.width - item.ex) * fMultiplyValue);
	            m_nBorderBottom = (int) ((item.height - item.ey) * fMultiplyValue);
	            m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;
	            m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;


	            // A failed read here is only printed and does not set m_bIsFailed, so the next
	            // screen still opens with the empty list.
	            try {
	                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(premiumPhotobook.pageList));
	                arrPageList = (ArrayList<AlbumPageItem>) ois.readObject();
	            } catch (IOException | ClassNotFoundException e) {
	                e.printStackTrace();
	            }

	        } catch (Exception ex) {
	            SMLog.e("DEBUG", ex);
	            ex.printStackTrace();
	            this.m_bIsFailed = true;
	        } catch (OutOfMemoryError ex) {
	            SMLog.e("DEBUG", ex);
	            ex.printStackTrace();
	            this.m_bIsFailed = true;
	        }

	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);

	        if (this.m_dlgWait != null) {
	            this.m_dlgWait.dismiss();
	        }
	        this.m_dlgWait = null;

	        if (this.m_bIsFailed) {
                Toast.makeText(SaveboxActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();

	            System.gc();
	            return;
	        }
	        Intent intent = new Intent(SaveboxActivity.this, AlbumCountActivity.class);
	        intent.putExtra("key_from_where", GlobalConst.WHERE_FLIP_BOOK);
	        intent.putExtra("key_tidx", premiumPhotobook.tidx);
	        intent.putExtra("key_param_array", arrPageList);
	        intent.putExtra("key_param4", m_nItemHeight);
	        intent.putExtra("key_size_id", premiumPhotobook.sizeId);
	        intent.putExtra("key_param1", premiumPhotobook.themeIdx);
	        intent.putExtra("key_param2", premiumPhotobook.albumName);
	        intent.putExtra("key_param3", premiumPhotobook.albumId);

	        startActivity(intent);

	        finish();
	    }
	}
	
	/**
	 * Same save flow as TaskSaveDesignBook, but it also stores the cover and bakes unedited images
	 * into cropped JPEG files before writing them. It then opens AlbumSizeCountActivity with
	 * WHERE_SIMPLE_BOOK.
	 */
	private class TaskSaveSimpleBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		
		public GlobalStat.SelectPhotoBookInfo curBookInfo;
		public ArrayList<com.cyrinix.lguplusprint.album.item.AlbumPageItem> arrayBook;
		
		public TaskSaveSimpleBook(GlobalStat.SelectPhotoBookInfo curBookInfo, ArrayList<com.cyrinix.lguplusprint.album.item.AlbumPageItem> arrayBook) {
			this.curBookInfo = curBookInfo;
			this.arrayBook = arrayBook;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(this.m_dlgWait != null) {
				this.m_dlgWait.dismiss();
			}
			this.m_dlgWait = null;
			
			this.m_dlgWait = new ProgressDialog(SaveboxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			this.m_dlgWait.setTitle("");
			this.m_dlgWait.setMessage("잠시만 기다려 주세요…");
			this.m_dlgWait.setCancelable(false);
			this.m_dlgWait.show();
			try { Thread.sleep(100); } catch(Exception e) { }
			
			this.m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject objBook = new JSONObject();
				objBook.put("size", this.curBookInfo.getSize());
				objBook.put("price", this.curBookInfo.getPrice());
				objBook.put("addPrice", this.curBookInfo.getAddPrice());
				objBook.put("code", this.curBookInfo.getCode());
				objBook.put("albumName", this.curBookInfo.getAlbumName());
				objBook.put("albumId", this.curBookInfo.getAlbumId());
				objBook.put("width", this.curBookInfo.getWidth());
				objBook.put("height", this.curBookInfo.getHeight());
				objBook.put("minPage", this.curBookInfo.getMinPage());
				objBook.put("maxPage", this.curBookInfo.getMaxPage());
				objBook.put("addPage", this.curBookInfo.getAddPage());
				objBook.put("pIdx", this.curBookInfo.getPidx());
				objBook.put("glossary", this.curBookInfo.isGlossary());
				objBook.put("category", this.curBookInfo.getCategory());
				// cover is written only by this task; the design-book JSON has no such key.
				objBook.put("cover", this.curBookInfo.getCover());
				
				JSONArray arrPage = new JSONArray();
				for(int ii = 0; ii < this.arrayBook.size(); ii++) {
					com.cyrinix.lguplusprint.album.item.AlbumPageItem pageItem = this.arrayBook.get(ii);
					
					// Page Data
					JSONObject objPage = new JSONObject();
					objPage.put("pageType", pageItem.getPageType());
					objPage.put("type", pageItem.getType());
					objPage.put("code", pageItem.getCode());
					objPage.put("imgPath", pageItem.getImgPath());
					objPage.put("imgBackPath", pageItem.getImgBackPath());
					objPage.put("img", pageItem.getImg());
					objPage.put("imgback", pageItem.getImgBack());
					objPage.put("imgcnt", pageItem.getPageImageList().size());
					objPage.put("pageMPath", pageItem.getPageImgMPath());
					objPage.put("pageSPath", pageItem.getPageImgSPath());
					
					// Image Data
					JSONArray arrImgData = new JSONArray();
					for(int jj = 0; jj < pageItem.getPageImageList().size(); jj++) {
						AlbumImageItem imgItem = pageItem.getPageImageList().get(jj);

						// Rotation is applied before cropping, so the trim rectangle is taken from
						// the rotated bitmap.
						boolean bRotate = imgItem.getRotation() != 0;

						// Unedited originals are rotated, cropped and cached as a new JPEG
						if ((!imgItem.haveEdge) && imgItem.m_strFullPath.equals(imgItem.m_strLocalPath)) {
							// A millisecond timestamp makes each cached file name distinct within
							// ALBUM_BUNHAL_CACHE_DIR; the JPEG is written at quality 100.
							String localPath = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + System.currentTimeMillis());
							Uri uri = Uri.fromFile(new File(imgItem.getFullPath()));
							Bitmap bitmap = CommonUtils.getBitmap(uri, SaveboxActivity.this);

							if(bRotate)
								bitmap = imgRotate(bitmap, imgItem.getRotation());
							bitmap = Bitmap.createBitmap(bitmap, imgItem.getTrimX(), imgItem.getTrimY(), imgItem.getTrimWidth(), imgItem.getTrimHeight());
							FileOutputStream fos = new FileOutputStream(new File(localPath));
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();

							// The new path is written back to the page list and the local item, so
							// the JSON below records the cached file as m_strLocalPath.
							arrayBook.get(ii).getPageImageList().get(jj).m_strLocalPath = localPath;
							imgItem.m_strLocalPath = localPath;
						}

						JSONObject objImg = new JSONObject();
						objImg.put("m_lLocalThumbId", imgItem.m_lLocalThumbId);
						objImg.put("m_strExternalId", (imgItem.m_strExternalId == null) ? "" : imgItem.m_strExternalId);
						objImg.put("m_nPageIndex", imgItem.m_nPageIndex);
						objImg.put("m_strLocalPath", (imgItem.m_strLocalPath == null) ? "" : imgItem.m_strLocalPath);
						// The full path is stored under m_strOriginLocalPath here, whereas the
						// design-book task stores it under m_strFullPath.
						objImg.put("m_strOriginLocalPath", (imgItem.m_strFullPath == null) ? "" : imgItem.m_strFullPath);
						objImg.put("pageType", imgItem.getPageType());
						objImg.put("pageNum", imgItem.getPageNum());
						objImg.put("posType", imgItem.getPosType());
						objImg.put("haveImage", imgItem.haveImage());
						objImg.put("imageNum", imgItem.getImageNum());
						objImg.put("x", imgItem.getX());
						objImg.put("y",imgItem.getY());
						objImg.put("w", imgItem.getW());
						objImg.put("h", imgItem.getH());
						objImg.put("trimX", imgItem.getTrimX());
						objImg.put("trimY", imgItem.getTrimY());
						objImg.put("trimWidth", imgItem.getTrimWidth());
						objImg.put("trimHeight", imgItem.getTrimHeight());
						objImg.put("isTrimming", imgItem.isTrimming());
						objImg.put("rotation", imgItem.getRotation());
						
						arrImgData.put(objImg);
					}
					
					objPage.put("arrImg", arrImgData);
					arrPage.put(objPage);
				}
				objBook.put("arrBook", arrPage);
				
				//인화, 포토북 구분 데이터 저장여부 확인
				SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
				String strDataName;
				if(this.curBookInfo.getCategory() == 200)
					strDataName =  "key_album_bunhal";
				else
					strDataName =  "key_album_advance";
				
				// Same merge as in the design-book task: "{}" when nothing is stored, replace
				// arrBook on an albumId match, otherwise append the whole book.
				String strData = pref.getString(strDataName, "{}");
				JSONObject objData = new JSONObject(strData);
				if(objData.isNull("Albums") == false) {
					JSONArray arrAlbums = objData.getJSONArray("Albums");
					
					// 같은 앨범ID의 앨범이 존제하는지 검색
					boolean bHasAlbum = false;
					JSONObject objAlbum = null;
					for(int ii = 0; ii < arrAlbums.length(); ii++) {
						JSONObject objDataAlbum = arrAlbums.getJSONObject(ii);
						if(objDataAlbum.isNull("albumId") == false) {
							long lAlbumId = objDataAlbum.getLong("albumId");
							if(lAlbumId == this.curBookInfo.getAlbumId()) {
								bHasAlbum = true;
								objAlbum = objDataAlbum;
								break;
							}
						}
					}
					
					// 존제하면 덮어쓰고, 그렇지 않으면 신규로 추가
					if(bHasAlbum)
						objAlbum.put("arrBook", arrPage);
					else
						arrAlbums.put(objBook);
				}
				else {
					JSONArray arrAlbums = new JSONArray();
					arrAlbums.put(objBook);
					objData.put("Albums", arrAlbums);
				}
				
				
				SharedPreferences.Editor ed = pref.edit();
				ed.putString(strDataName, objData.toString());
				ed.commit();
				
			} catch(Exception ex) {
				SMLog.e("DEBUG", ex);
				ex.printStackTrace();
				this.m_bIsFailed = true;
			} catch(OutOfMemoryError ex) {
				SMLog.e("DEBUG", ex);
				ex.printStackTrace();
				this.m_bIsFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(this.m_dlgWait != null) {
				this.m_dlgWait.dismiss();
			}
			this.m_dlgWait = null;
			
			if(this.m_bIsFailed) {
				// The failure toast text differs from the design-book task's; in both tasks the
				// screen stays open after a failure.
				Toast.makeText(SaveboxActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				
				System.gc();
				return;
			}
			
			Intent intent = new Intent(SaveboxActivity.this, AlbumSizeCountActivity.class);
			intent.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
			startActivity(intent);
		
			finish();
		}
	}

	/**
	 * Rotates by angle degrees with filtering enabled. createBitmap sizes the result to the
	 * rotated bounds, so 90° turns a 4000 by 3000 bitmap into 3000 by 4000. The input is recycled,
	 * so callers must use only the returned bitmap, as the simple-book task does by reassigning
	 * its variable.
	 */
	private Bitmap imgRotate(Bitmap bitmap, int angle){
		int imgWidth  = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bmpRotate = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
		bitmap.recycle();
		return bmpRotate;
	}	

}
