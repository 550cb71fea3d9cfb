/*
 * Builds a photo book from the selected gallery photos, or changes the theme of an existing one,
 * and lets the user pick a theme before moving on. In make mode, onCreate lays out a cover and
 * twenty inner pages by random template choice. loadThemeData then gets the theme list, either
 * cached or fetched, and starts TaskFaceDetating; its results feed setRectToAllImageInPage, which
 * picks crop rectangles, and TaskSaveThemePage, which renders each inner page to a PNG.
 * MainAdapter shows the rendered pages, without the cover, under the selected theme's image, while
 * ThemeAdapter lists theme icons whose taps download that theme's image and call setTheme.
 * arrPageList, arrThemeList, m_nSelThemePos and m_nThemeIdx are shared by the UI thread and the
 * background tasks, and setSize must fill the item sizes before any page is rendered.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.cyrinix.lguplusprint.flipbook.common.Utils;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumPageItem;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageInfoItem;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageItem;
import com.cyrinix.lguplusprint.flipbook.item.ThemeInfo;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;
import com.cyrinix.lguplusprint.gallery.utils.GallerySelectData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.acra.ACRA;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AlbumThemeActivity extends Activity implements View.OnClickListener
{
	/**
	 * Read from the key_tidx extra and only handed on to the preview screen with the page list.
	 */
	int m_nTidx;
	String m_sAlbumName;
	/**
	 * In make mode this is the creation time in milliseconds; in change mode it comes from the
	 * key_param2 extra. Either way it names the files that TaskSaveThemePage writes through
	 * UtilsMe.getAlbumPagePath.
	 */
	long m_nAlbumId;

	private GlobalStat globalStat;

	private GridView gvMain;
	private ListView lvThemeList;

	/**
	 * Pixel sizes filled by setSize. The ItemView pair is one grid cell, the four borders are the
	 * template margins scaled to that cell, and the Item pair is the inner area that getPageBitmap
	 * renders each page at.
	 */
	private int m_nItemWidth;
	private int m_nItemHeight;
	private int m_nItemViewWidth;
	private int m_nItemViewHeight; 
	private int m_nBorderLeft;
	private int m_nBorderTop;
	private int m_nBorderRight;
	private int m_nBorderBottom;
	/**
	 * Multiplier from template coordinates to item pixels; getPageBitmap scales every image x, y,
	 * width, height and the border stroke by it.
	 */
	private float m_fRate;
	private float m_fScale;

	/**
	 * The tidx of the chosen theme, not a list position. setBg copies it from arrThemeList at
	 * m_nSelThemePos, and MainAdapter uses it to find the theme image on disk.
	 */
	private int m_nThemeIdx;
	
	
	   public static final int NEXT_MODE_MAKE_THEME = 0;
	   public static final int NEXT_MODE_CHANGE_THEME = 1;
	   
	   /**
	    * Holds one of the two NEXT_MODE constants from the key_next_mode extra. It decides whether
	    * onCreate builds pages or reuses passed ones, what the top-right button sends, and whether
	    * goBack deletes page files first.
	    */
	   int mNextMethod;
	   /**
	    * Defaults to -1 when the extra is absent and is only passed on to the preview screen.
	    */
	   int m_nSizeId;

	   private ThemeAdapter adtTheme;
	   private MainAdapter adtMain;

	   /**
	    * Index 0 is the cover and every later entry is an inner page. In change mode the whole
	    * list is replaced by the one passed in the intent.
	    */
	   private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
	   private ArrayList<ThemeInfo> arrThemeList = new ArrayList<ThemeInfo>();



	   private DisplayImageOptions options;
	   protected ImageLoader imageLoader = ImageLoader.getInstance();

	   /**
	    * Position in arrThemeList of the highlighted theme; setThemeAdapter and setTheme mirror it
	    * into ThemeAdapter.selPosition.
	    */
	   private int m_nSelThemePos = 0;
	   /**
	    * In make mode this holds the photos picked in the gallery, in order. makeThemePageList
	    * hands their paths to template image slots.
	    */
	   private ArrayList<GallerySelectData> mSelListData = new ArrayList<GallerySelectData>();

	   /**
	    * In make mode the page files may already have been rendered, so they are deleted in the
	    * background before the screen closes. In change mode the activity just finishes.
	    */
	   private void goBack()
	   {
	      if(mNextMethod == NEXT_MODE_MAKE_THEME)
	         new TaskDeleteFile().execute();
	      else finish();
	   }

	   /**
	    * Deletes the rendered file of every page in arrPageList off the UI thread and then
	    * finishes the activity.
	    */
	   private class TaskDeleteFile extends AsyncTask<Void, Void, Void>
	   {
	      @Override
	      protected void onPreExecute()
	      {
	         super.onPreExecute();
	      }

	      @Override
	      protected Void doInBackground(Void... params)
	      {
	         // Any exception, for example from a page whose file path was never set, is only
	         // logged; onPostExecute still runs and finishes.
	         try
	         {
	            if(arrPageList == null)
	               return null;
	            for(int i = 0; i < arrPageList.size(); i++)
	            {
	               File file = new File(arrPageList.get(i).getFilePath());
	               if(file.exists())
	                  file.delete();
	            }
	         }
	         catch(Exception e)
	         {
	            e.printStackTrace();
	         }

	         return null;
	      }

	      @Override
	      protected void onPostExecute(Void result)
	      {
	         super.onPostExecute(result);
	         // Finishing here, not in goBack, keeps the activity open until the deletion loop has
	         // ended.
	         finish();
	      }

	   }

	   /** Called when the activity is first created. */
	   @Override
	   public void onCreate(Bundle savedInstanceState)
	   {
	      super.onCreate(savedInstanceState);
	      SMLog.e("DEBUG", "AlbumThemeActivity");

	      // The no-title feature has to be requested before setContentView, or the framework
	      // throws.
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      setContentView(R.layout.activity_theme);

	      // Every extra has a default except the album name, which stays null when it is not sent.
	      m_nTidx = getIntent().getIntExtra("key_tidx", 0);
	      m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
	      m_sAlbumName = getIntent().getStringExtra("key_album_name");
	      mNextMethod = getIntent().getIntExtra("key_next_mode", NEXT_MODE_MAKE_THEME);

	      if(mNextMethod == NEXT_MODE_MAKE_THEME)
	      {
	         // In make mode key_param_array carries GallerySelectData; in change mode the same key
	         // carries AlbumPageItem, so the cast depends on the mode.
	         mSelListData = (ArrayList<GallerySelectData>) getIntent().getSerializableExtra("key_param_array");
	         // With no photos there is nothing to lay out, so the screen leaves at once. The
	         // return skips all view and adapter setup.
	         if(mSelListData == null || mSelListData.size() < 1)
	         {
	            goBack();
	            return;
	         }
	         // The current time gives each new album its own id, which keeps its page files apart
	         // from those of other albums.
	         m_nAlbumId = System.currentTimeMillis();
	      }
	      else if(mNextMethod == NEXT_MODE_CHANGE_THEME)
	      {
	         // In change mode the pages, their rendered files and the current theme's tidx come
	         // from the caller, and no face detection or rendering is run.
	         arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
	         m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
	         m_nAlbumId = getIntent().getLongExtra("key_param2", 0);
	      }
	      else
	      // 예외 처리
	      {
	         goBack();
	      }

	      globalStat = (GlobalStat) getApplicationContext();
	      // no_image stands in while loading, for an empty URI and on failure, and loaded images
	      // are cached in memory and on disk.
	      options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image)
	            .showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisc(true).build();

	      // initView must run before any set*Adapter call, because those attach adapters to gvMain
	      // and lvThemeList, which initView looks up.
	      initView();

	      // Page layout is synchronous; rendering the pages waits until face detection has
	      // finished in the background.
	      if(mNextMethod == NEXT_MODE_MAKE_THEME)
	         makeThemePageList();
	      else if(mNextMethod == NEXT_MODE_CHANGE_THEME)
	      {
	         onSelectTheme();
	         setThemeAdapter();
	         setMainAdapter();
	      }

	      // setSize must finish before TaskSaveThemePage runs getPageBitmap, which sizes its
	      // bitmap from m_nItemWidth and m_nItemHeight.
	      setSize();
	      // May start a network task or face detection, both asynchronous, so the adapters set
	      // below first show whatever the lists hold right now.
	      loadThemeData();
	      setMainAdapter();
	      setThemeAdapter();
	   }

	   @Override
	   protected void onResume()
	   {
	      super.onResume();
	   }

	   @Override
	   protected void onDestroy()
	   {
	      super.onDestroy();
	      System.gc();
	      // The ImageLoader is a process-wide singleton, so its memory cache would otherwise keep
	      // this screen's thumbnails after it closes.
	      imageLoader.clearMemoryCache();
	   }

	   @Override
	   public void onClick(View v)
	   {
	      int id = v.getId();
	      if(id == R.id.btnTopRight)
	      {
	         if(mNextMethod == NEXT_MODE_MAKE_THEME)
	         {
	            // The preview gets the pages with their face, crop and file data, plus the chosen
	            // theme's tidx, the album name and id, and the size id.
	            Intent intent = new Intent(this, AlbumPreviewActivity.class);
	            intent.putExtra("key_tidx", m_nTidx);
	            intent.putExtra("key_param_array", arrPageList);
	            intent.putExtra("key_param1", m_nThemeIdx);
	            intent.putExtra("key_param2", m_sAlbumName);
	            intent.putExtra("key_param3", m_nAlbumId);
	            intent.putExtra("key_size_id", m_nSizeId);
	            startActivity(intent);
	            // In make mode goBack deletes the page files in arrPageList before finishing.
	            goBack();
	         }
	         else if(mNextMethod == NEXT_MODE_CHANGE_THEME)
	         {
	            // In change mode only the chosen theme's tidx goes back to the caller under
	            // key_param1; the pages are not returned.
	            Intent intent = new Intent();
	            intent.putExtra("key_param1", m_nThemeIdx);
	            setResult(RESULT_OK, intent);
	            goBack();
	         }
	      }
	      else if(id == R.id.imgBtnBack)
	      {
	         goBack();
	      }
	   }

	   /**
	    * 화면 UI를 초기화한다
	    */
	   private void initView()
	   {
	      ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_select_theme);
	      // Both top buttons route to onClick on this activity, which tells them apart by view id.
	      findViewById(R.id.imgBtnBack).setOnClickListener(this);
	      findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
	      findViewById(R.id.btnTopRight).setOnClickListener(this);
	      ((TextView) findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_next));
	      findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

	      // The grid shows the rendered pages; the list shows the theme icons.
	      gvMain = (GridView) findViewById(R.id.PhoneImageGrid);

	      lvThemeList = (ListView) findViewById(R.id.listSelectImages);

	   }

	   private void makePhoto()
	   {
	      // Face detection is the first step of the make-mode chain: its onPostExecute sets the
	      // crops, selects the theme and starts page rendering.
	      new TaskFaceDetating().execute();
	   }

	   private void setSize()
	   {
	      // Two grid columns share the screen width after a 110 dp side area and four 6 dp gaps.
	      // For example, on a 1080 px screen where those come to 330 px and 18 px, the cell width
	      // is (1080 - 330 - 72) / 2 = 339.
	      m_nItemViewWidth = (getWindowManager().getDefaultDisplay().getWidth() - Utils.convertDipToPixels(this, 110) - Utils
	            .convertDipToPixels(this, 6) * 4) / 2;
	      // The page configuration sets the page size and its inner area (sx, sy to ex, ey).
	      // Without it nothing can be sized, so the screen leaves.
	      TemplateConfPageInfoItem confPageInfoItem = globalStat.getTemplateConfPageInfo(this, 0, "page");
	      if(confPageInfoItem == null)
	      {
	         goBack();
	         return;
	      }

	      // One scale factor keeps the template's proportions. With a 339 px cell and a template
	      // width of 1000 the factor is 0.339, so sx = 50 becomes a 16 px left border.
	      float fRate = (float) m_nItemViewWidth / confPageInfoItem.width;

	      m_nItemViewHeight = (int) (confPageInfoItem.height * fRate);
	      m_nBorderLeft = (int) (confPageInfoItem.sx * fRate);
	      m_nBorderTop = (int) (confPageInfoItem.sy * fRate);
	      // The right and bottom borders are the space between the inner area's end (ex, ey) and
	      // the page edge.
	      m_nBorderRight = (int) ((confPageInfoItem.width - confPageInfoItem.ex) * fRate);
	      m_nBorderBottom = (int) ((confPageInfoItem.height - confPageInfoItem.ey) * fRate);
	      m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;
	      m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;

	      // The fixed divisor of 864 is applied to every template coordinate in getPageBitmap, so
	      // those coordinates are mapped onto the item width through this value.
	      m_fRate = (float) m_nItemWidth / 864.0F;
	   }

	   private void loadThemeData()
	   {
	      arrThemeList.clear();

	      // The cached theme list is used only when the key_flipbook_icon flag is set and
	      // Utils.isTodayUpdateInMainPage returns true for FLIPBOOK_UPDATE. Both are written by
	      // TaskPhotoBookThemeInfo after a fetch.
	      SharedPreferences pf = getSharedPreferences("imory", Activity.MODE_PRIVATE);
	      if(pf.getBoolean("key_flipbook_icon", false)
	            && com.cyrinix.lguplusprint.Utils.isTodayUpdateInMainPage(this, "FLIPBOOK_UPDATE"))
	         arrThemeList.addAll(globalStat.getBookThemeList());
	      // With no cached themes they are fetched first, and face detection starts from that
	      // task's onPostExecute. With a cache, make mode starts it here, while change mode has no
	      // pages to build.
	      if(arrThemeList.size() == 0)
	         new TaskPhotoBookThemeInfo().execute();
	      else if(mNextMethod == NEXT_MODE_MAKE_THEME)
	         makePhoto();
	   }

	   /**
	    * This overrides Activity.setTheme(int). Until adtTheme exists the call goes on to the
	    * framework, which reads the int as a style resource; after that, pos is a position in
	    * arrThemeList.
	    */
	   @Override
	   public void setTheme(int pos)
	   {
	      if(adtTheme == null)
	      {
	         super.setTheme(pos);
	         return;
	      }
	      // Updates the highlight, scrolls the list to it, copies the theme's tidx into
	      // m_nThemeIdx through setBg, and refreshes both adapters so the grid draws the new theme
	      // image.
	      m_nSelThemePos = pos;
	      adtTheme.setSelPosition(m_nSelThemePos);
	      lvThemeList.setSelection(m_nSelThemePos);
	      setBg();
	      setMainAdapter();
	      setThemeAdapter();
	   }

	   /**
	    * For every image on every page, finds the average centre of the faces that are large
	    * enough and stores it in image coordinates, or marks the image as having no face.
	    */
	   private class TaskFaceDetating extends AsyncTask<Void, Void, Void>
	   {
	      private int m_nBitmapW;
	      private int m_nBitmapH;
	      private PointF faceMidPoint;

	      private ProgressDialog m_dlgWait;
	      private boolean m_bIsFailed = false;
	      /**
	       * The most faces FaceDetector will report in one image.
	       */
	      private int numberOfFace = 5;
	      private FaceDetector myFaceDetect;
	      private FaceDetector.Face[] myFace;
	      private int numberOfFaceDetected;

	      @Override
	      protected void onPreExecute()
	      {
	         super.onPreExecute();
	         // m_dlgWait is null in a new task, so this only matters if onPreExecute were to run
	         // twice.
	         if(m_dlgWait != null)
	         {
	            if(m_dlgWait.isShowing())
	               m_dlgWait.dismiss();
	         }
	         m_dlgWait = new CustomProgressDialog(AlbumThemeActivity.this);
	         m_dlgWait.setTitle("");
	         m_dlgWait.setMessage(getResources().getString(R.string.msg_detecting_face));
	         m_dlgWait.setCancelable(false);
	         m_dlgWait.show();

	      }

	      @Override
	      protected Void doInBackground(Void... params)
	      {
	         int nTotalCnt = 0;
	         // The first pass only counts the images, so the progress below can be a percentage of
	         // the whole book.
	         for(int nPageCnt = 0; nPageCnt < arrPageList.size(); nPageCnt++)
	         {
	            for(int nImageCnt = 0; nImageCnt < arrPageList.get(nPageCnt).getArrImageSize(); nImageCnt++)
	            {
	               nTotalCnt++;
	            }
	         }
	         try
	         {
	            int nOkCnt = 0;
	            for(int nPageCnt = 0; nPageCnt < arrPageList.size(); nPageCnt++)
	            {
	               for(int nImageCnt = 0; nImageCnt < arrPageList.get(nPageCnt).getArrImageSize(); nImageCnt++)
	               {
	                  AlbumImageItem imageItem = arrPageList.get(nPageCnt).getArrImage().get(nImageCnt);

	                  // 이미지 실제 높이
	                  BitmapFactory.Options options = new BitmapFactory.Options();
	                  // Reading the bounds alone gives the full image height without decoding any
	                  // pixels.
	                  options.inJustDecodeBounds = true;
	                  BitmapFactory.decodeFile(imageItem.getPath(), options);
	                  int nImageRealHeight = options.outHeight;

	                  // android.media.FaceDetector only accepts RGB_565 bitmaps, so the image is
	                  // decoded in that format and limited to a safe size of 512 to keep memory
	                  // low.
	                  Bitmap faceBitmap = Utils.getSafeDecodeBitmapWithRGB_565(imageItem.getPath(), 512);
	                  m_nBitmapW = faceBitmap.getWidth();
	                  m_nBitmapH = faceBitmap.getHeight();
	                  // 축소 비트맵 좌표를 실제 이미지 좌표로 바꾸는 비율
	                  float fScale = (float) nImageRealHeight / m_nBitmapH;

	                  faceMidPoint = new PointF();
	                  faceMidPoint.x = 0;
	                  faceMidPoint.y = 0;
	                  myFace = new FaceDetector.Face[numberOfFace];
	                  // A new detector is made for each image, because its size must match the
	                  // bitmap passed to findFaces.
	                  myFaceDetect = new FaceDetector(m_nBitmapW, m_nBitmapH, numberOfFace);
	                  numberOfFaceDetected = myFaceDetect.findFaces(faceBitmap, myFace);
	                  // The pixels are no longer needed once findFaces has returned, so they are
	                  // freed before the next image is decoded.
	                  if(faceBitmap != null)
	                     faceBitmap.recycle();

	                  if(numberOfFaceDetected > 0)
	                  {
	                     float fSumX = 0;
	                     float fSumY = 0;
	                     int nCountedFace = 0;
	                     for(int nFace = 0; nFace < numberOfFaceDetected; nFace++)
	                     {
	                        FaceDetector.Face face = myFace[nFace];
	                        // 너무 작은 얼굴은 제외
	                        if(!(face.eyesDistance() < m_nBitmapW / 20))
	                        {
	                           PointF midPoint = new PointF();
	                           face.getMidPoint(midPoint);
	                           fSumX += midPoint.x;
	                           fSumY += midPoint.y;
	                           nCountedFace++;
	                        }
	                     }
	                     // Only faces that passed the size test are averaged. If none passed, the
	                     // point stays at (0, 0) and the image counts as having no face.
	                     if(nCountedFace > 0)
	                     {
	                        faceMidPoint.x = fSumX / nCountedFace;
	                        faceMidPoint.y = fSumY / nCountedFace;
	                     }
	                  }

	                  // A centre of 0 on either axis is read as no usable face.
	                  if(faceMidPoint.x > 0 && faceMidPoint.y > 0)
	                     imageItem.setFaceInfo((int) (faceMidPoint.x * fScale), (int) (faceMidPoint.y * fScale));
	                  // 페이스 인식 못한 경우
	                  else
	                     imageItem.setFaceNoDetect();

	                  nOkCnt++;

	                  // Integer percentage of images done; after the 3rd of 40 images it is 300 /
	                  // 40 = 7.
	                  final int nProgessValue = nOkCnt * 100 / nTotalCnt;
	                  // The dialog belongs to the UI thread, so its progress is set through
	                  // runOnUiThread.
	                  runOnUiThread(new Runnable()
	                  {

	                     @Override
	                     public void run()
	                     {
	                        m_dlgWait.setProgress(nProgessValue);
	                     }
	                  });

	               }
	            }
	         }
	         catch(Exception e)
	         {
	            // A failure stops the loop, so later images keep their default face state.
	            // onPostExecute does not read m_bIsFailed and goes on with cropping and rendering.
	            e.printStackTrace();
	            m_bIsFailed = true;
	         }
	         catch(OutOfMemoryError e)
	         {
	            m_bIsFailed = true;
	         }
	         return null;
	   }

	   @Override
	   protected void onPostExecute(Void result)
	   {
	      super.onPostExecute(result);
	      if(m_dlgWait != null)
	      {
	         if(m_dlgWait.isShowing())
	            m_dlgWait.dismiss();
	         m_dlgWait = null;
	      }
	      // The order matters: the crops need the face data set above, the theme must be chosen
	      // before the grid refreshes, and rendering needs the crops.
	      setRectToAllImageInPage();

	      onSelectTheme();
	      new TaskSaveThemePage().execute();
	   }

	}

	/**
	 * 얼굴 위치 또는 이미지 중심을 기준으로 모든 이미지의 트리밍 영역을 정한다.
	 */
	private void setRectToAllImageInPage()
	{
	   // For each image, picks a crop of the full-size photo whose aspect ratio matches the
	   // image's frame in the template, centred on the detected face when there is one and on the
	   // photo centre otherwise.
	   for(int nPageCnt = 0; nPageCnt < arrPageList.size(); nPageCnt++)
	   {
	      for(int nImageCnt = 0; nImageCnt < arrPageList.get(nPageCnt).getArrImageSize(); nImageCnt++)
	      {
	         AlbumImageItem imageItem = arrPageList.get(nPageCnt).getArrImage().get(nImageCnt);

	         // 이미지 실제 사이즈
	         BitmapFactory.Options options = new BitmapFactory.Options();
	         // Only the header is read, which gives the full pixel size without loading the image.
	         options.inJustDecodeBounds = true;
	         BitmapFactory.decodeFile(imageItem.getPath(), options);
	         int nImageRealWidth = options.outWidth;
	         int nImageRealHeight = options.outHeight;

	         // 이미지 각도
	         if(!imageItem.isTrimming())
	         {
	            // Images already marked as trimmed keep their stored rotation and unswapped size.
	            // The others take their rotation from the EXIF orientation.
	            imageItem.setRotation(Utils.GetExifOrientation(imageItem.getPath()));
	            // A photo turned a quarter turn shows its width as its height, so the sizes are
	            // swapped to match what will be drawn.
	            if(imageItem.getRotation() == 90 || imageItem.getRotation() == 270)
	            {
	               int nTemp = nImageRealWidth;
	               nImageRealWidth = nImageRealHeight;
	               nImageRealHeight = nTemp;
	            }
	         }

	         // 이미지 실제 센터
	         int nImgCenterX = nImageRealWidth / 2;
	         int nImgCenterY = nImageRealHeight / 2;

	         // 이미지 비율
	         float fFrameWidth = imageItem.getWidth();
	         float fFrameHeight = imageItem.getHeight();
	         // Both ratios are height over width. When the frame's ratio is higher than the
	         // photo's, the frame is relatively taller, so the crop keeps the full height and
	         // narrows the width; otherwise it keeps the full width and shortens the height.
	         float fFaceRate = fFrameHeight / fFrameWidth;
	         float fImgRate = (float) nImageRealHeight / nImageRealWidth;

	         if(imageItem.isFaceDetect() == 1)
	         {
	            PointF faceCenter = new PointF();
	            faceCenter.x = imageItem.getFaceX();
	            faceCenter.y = imageItem.getFaceY();

	            int nTrimX;
	            int nTrimY;
	            int nTrimWidth;
	            int nTrimHeight;
	            // Example: a 4000x3000 photo in a 1000x1000 frame gives 1.0 against 0.75, so the
	            // crop is 3000 wide and full height, with the photo centre at x = 2000.
	            if(fFaceRate > fImgRate)
	            {
	               // 얼굴 가로 위치에 맞춰 트리밍 영역 이동
	               nTrimWidth = (int) (fFrameWidth / fFrameHeight * nImageRealHeight);
	               // With the face to the right of centre the crop is shifted right by the offset.
	               // nImageRealWidth is then reused as the crop's right edge: it is moved in to
	               // nEndX when that still fits, and otherwise stays at the photo's right edge.
	               // Face at 2300: end 3800, x 800. Face at 2800: end 4300 does not fit, so x =
	               // 4000 - 3000 = 1000.
	               int nOffset = (int) faceCenter.x - nImgCenterX;
	               if(nOffset > 0)
	               {
	                  int nEndX = nImgCenterX + nTrimWidth / 2 + nOffset;
	                  if(nEndX <= nImageRealWidth)
	                     nImageRealWidth = nEndX;
	                  nTrimX = nImageRealWidth - nTrimWidth;
	               }
	               else
	               {
	                  // With the face left of centre or exactly centred, the crop moves left by
	                  // the offset but never past 0. Face at 1800 gives 500 - 200 = 300; face at
	                  // 1500 gives 0.
	                  int nStartX = nImgCenterX - nTrimWidth / 2;
	                  nTrimX = nStartX - Math.abs(nOffset) < 0 ? 0 : nStartX - Math.abs(nOffset);
	               }
	               nTrimHeight = nImageRealHeight;
	               nTrimY = 0;
	            }
	            else
	            {
	               // 얼굴 세로 위치에 맞춰 트리밍 영역 이동
	               nTrimHeight = (int) (fFaceRate * nImageRealWidth);
	               int nOffset = (int) faceCenter.y - nImgCenterY;
	               if(nOffset > 0)
	               {
	                  int nEndY = nImgCenterY + nTrimHeight / 2 + nOffset;
	                  if(nEndY <= nImageRealHeight)
	                     nImageRealHeight = nEndY;
	                  nTrimY = nImageRealHeight - nTrimHeight;
	               }
	               else
	               {
	                  int nStartY = nImgCenterY - nTrimHeight / 2;
	                  nTrimY = nStartY - Math.abs(nOffset) < 0 ? 0 : nStartY - Math.abs(nOffset);
	               }
	               nTrimWidth = nImageRealWidth;
	               nTrimX = 0;
	            }
	            // Crop values are in full-resolution pixels after any quarter-turn swap;
	            // getPageBitmap passes them with the rotation to
	            // Utils.getBitmapWithRectWithRotation.
	            imageItem.setTrimInfo(nTrimX, nTrimY, nTrimWidth, nTrimHeight);
	         }

	         // 페이스 인식 못한 경우
	         else
	         {
	            if(fFaceRate > fImgRate)
	            {
	               // 이미지 트리밍 사이즈
	               int nImageTrimingWidth = (int) (fFrameWidth / fFrameHeight * nImageRealHeight);

	               // With no face the crop is centred. For the 4000x3000 photo in a square frame
	               // this gives x = 2000 - 1500 = 500.
	               int nImageTrimingX = nImgCenterX - nImageTrimingWidth / 2;

	               imageItem.setTrimInfo(nImageTrimingX, 0, nImageTrimingWidth, nImageRealHeight);
	            }
	            else
	            {
	               // 이미지 트리밍 사이즈
	               int nImageTrimingHeight = (int) (fFaceRate * nImageRealWidth);

	               int nImageTrimingY = nImgCenterY - nImageTrimingHeight / 2;

	               imageItem.setTrimInfo(0, nImageTrimingY, nImageRealWidth, nImageTrimingHeight);
	            }
	         }
	      }
	   }
	}

	/**
	 * 결과 페이지를 트리밍 정보에 의해 비트맵으로 만든다.
	 * 
	 * @param pageItem
	 * @param nPageIndex
	 * @param nSafeLoadSize
	 * @return
	 */
	private Bitmap getPageBitmap(AlbumPageItem pageItem, int nPageIndex, int nSafeLoadSize)
	{
	   // Draws every image of the page into a new m_nItemWidth by m_nItemHeight bitmap at its
	   // scaled template place, with an optional white border. An out-of-memory error or exception
	   // ends drawing and returns what exists so far, which is null if the bitmap itself could not
	   // be made.
	   Bitmap createBitmap = null;
	   try
	   {
	      createBitmap = Bitmap.createBitmap(m_nItemWidth, m_nItemHeight, Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(createBitmap);
	      MyPaint paint = new MyPaint();
	      // The border width scales with the page, so it keeps the same share of the page at any
	      // screen width.
	      float nStrokeWidth = 6 * m_fRate;
	      MyPaint borderPaint = new MyPaint();
	      borderPaint.setAntiAlias(true);
	      borderPaint.setColor(0xffffffff);
	      borderPaint.setStrokeWidth(nStrokeWidth);
	      borderPaint.setStyle(Paint.Style.STROKE);

	      for(AlbumImageItem afxImg: pageItem.getArrImage())
	      {
	         int nRealWidth = (int) (afxImg.getWidth() * m_fRate);
	         int nRealHeight = (int) (afxImg.getHeight() * m_fRate);
	         int nRealX = (int) (afxImg.getX() * m_fRate);
	         int nRealY = (int) (afxImg.getY() * m_fRate);
	         int nEndX = nRealX + nRealWidth;
	         int nEndY = nRealY + nRealHeight;
	         // An image edge within 3 px of the page edge is pushed onto it, so rounding of the
	         // scaled sizes leaves no thin uncovered strip.
	         if(m_nItemWidth - nEndX <= 3)
	            nEndX = m_nItemWidth;
	         if(m_nItemHeight - nEndY <= 3)
	            nEndY = m_nItemHeight;
	         // A slot with an empty path is left blank instead of being loaded.
	         if(afxImg.getPath().equals("") == false)
	         {
	            Bitmap afxImage = null;
	            try
	            {
	               // Filtered images are read from their filter output, but with the same crop and
	               // rotation as the original photo.
	               if(afxImg.isFilter())
	                  afxImage = Utils.getBitmapWithRectWithRotation(afxImg.getFilterPath(), afxImg.getTrimX(), afxImg.getTrimY(),
	                        afxImg.getTrimWidth(), afxImg.getTrimHeight(), afxImg.getRotation(), nSafeLoadSize);
	               else
	                  afxImage = Utils.getBitmapWithRectWithRotation(afxImg.getPath(), afxImg.getTrimX(), afxImg.getTrimY(),
	                        afxImg.getTrimWidth(), afxImg.getTrimHeight(), afxImg.getRotation(), nSafeLoadSize);
	            }
	            catch(NullPointerException e)
	            {
	               e.printStackTrace();
	            }

	            // A failed load leaves that slot blank and goes on with the rest of the page.
	            if(afxImage != null)
	            {
	               Rect rectSrc = new Rect(0, 0, afxImage.getWidth(), afxImage.getHeight());
	               Rect rectDst = new Rect(nRealX, nRealY, nEndX, nEndY);
	               canvas.drawBitmap(afxImage, rectSrc, rectDst, paint);
	               if(afxImg.isBorder())
	               {
	                  RectF rtStroke = new RectF(nRealX, nRealY, nEndX, nEndY);
	                  canvas.drawRect(rtStroke, borderPaint);
	               }
	               // Each loaded image is freed once drawn, so only the page bitmap and one image
	               // are in memory at a time.
	               afxImage.recycle();
	            }
	         }
	      }
	   }
	   catch(OutOfMemoryError e)
	   {
	      e.printStackTrace();
	   }
	   catch(Exception e)
	   {
	      e.printStackTrace();
	   }
	   return createBitmap;
	}

	/**
	 * Renders every inner page with getPageBitmap and saves it as a PNG, then refreshes the
	 * adapters so the grid shows the new files.
	 */
	private class TaskSaveThemePage extends AsyncTask<Void, Void, Void>
	{
	   ProgressDialog m_dlgWait;
	   boolean m_bIsFailed = false;

	   @Override
	   protected void onPreExecute()
	   {
	      super.onPreExecute();

	      if(m_dlgWait != null)
	      {
	         if(m_dlgWait.isShowing())
	            m_dlgWait.dismiss();
	      }
	      m_dlgWait = new ProgressDialog(AlbumThemeActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
	      m_dlgWait.setTitle("");
	      m_dlgWait.setMessage("포토북 테마 구성중입니다.\n잠시만 기다려 주세요…");
	      m_dlgWait.setCancelable(false);
	      m_dlgWait.show();

	      try
	      {
	         // The UI thread pauses for 100 ms right after showing the dialog and before the
	         // background work begins.
	         Thread.sleep(100);
	      }
	      catch(Exception e)
	      {
	      }

	      m_bIsFailed = false;
	   }

	   @Override
	   protected Void doInBackground(Void... params)
	   {
	      try
	      {
	         // Starts at 1 because index 0 is the cover, which is not rendered here.
	         for(int nPage = 1; nPage < arrPageList.size(); nPage++)
	         {
	            String strFilePath = UtilsMe.getAlbumPagePath(m_nAlbumId, nPage);
	            Bitmap bitmap = getPageBitmap(arrPageList.get(nPage), nPage, 512);
	            if(bitmap != null)
	            {
	               Utils.saveBitmap2File(bitmap, strFilePath, Bitmap.CompressFormat.PNG);
	               bitmap.recycle();
	            }
	            // The path is stored even when rendering returned null, so the grid and
	            // TaskDeleteFile look for that file whether or not it was written.
	            arrPageList.get(nPage).setFilePath(strFilePath);
	         }
	      }
	      catch(Exception e)
	      {
	         e.printStackTrace();
	         m_bIsFailed = true;
	      }
	      catch(OutOfMemoryError e)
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
	      {
	         if(m_dlgWait.isShowing())
	            m_dlgWait.dismiss();
	         m_dlgWait = null;
	      }

	      // A failure shows a toast and leaves the adapters as they were; success refreshes them
	      // so the grid loads the saved files.
	      if(m_bIsFailed)
	      {
	         Toast.makeText(AlbumThemeActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
	         System.gc();
	      }
	      else
	      {
	         setMainAdapter();
	         setThemeAdapter();
	      }
	   }

	}

	/**
	 * Makes the cover and twenty inner pages from the selected photos by choosing a template kind
	 * and a template at random for each page. A page's kind id is the number of photo slots its
	 * template family holds.
	 */
	private void makeThemePageList()
	{
	   arrPageList.clear();

	   ArrayList<TemplateConfPageItem> coverArray = globalStat.getTemplateConfPageListByType(this, "cover");
	   ArrayList<TemplateConfPageItem> pageArray = globalStat.getTemplateConfPageListByType(this, "page");

	   int nImageCount = mSelListData.size();

	   int nCoverKindSize = coverArray.size();

	   // The cover uses the last cover kind, and its template index is drawn from that kind's
	   // templateCount. randBetween includes both ends.
	   int nCoverTemplateIndex = randBetween(0, coverArray.get(nCoverKindSize - 1).templateCount - 1);

	   String strCoverXmlName = globalStat.getAlbumCoverTemplateXmlName(1, nCoverKindSize);
	   ArrayList<AlbumImageItem> imgArray = globalStat.getAlbumTemplateList(this, strCoverXmlName, nCoverTemplateIndex);
	   AlbumPageItem header = new AlbumPageItem();
	   header.setPageKindId(nCoverKindSize);
	   header.setTemplateId(nCoverTemplateIndex);
	   // Cover slots take photos from the start of the selection. nCurImageIndex below also starts
	   // at 0, so those photos appear on inner pages as well.
	   for(int nImageIndex = 0; nImageIndex < imgArray.size(); nImageIndex++)
	   { // cover에 사진 연결
	      imgArray.get(nImageIndex).setPath(mSelListData.get(nImageIndex).filepath);
	      header.addImageClass(imgArray.get(nImageIndex));
	   }

	   arrPageList.add(header);

	   int nCurImageCount = nImageCount;

	   int nCurImageIndex = 0;

	   // How many inner pages are still to be filled, this one included; it drops by one every
	   // loop.
	   int nFrmPageCountLimit = 20; // 남은 페이지 수

	   for(int nTotalPageCount = 0; nTotalPageCount < 20; nTotalPageCount++)
	   {
	      // 마지막 페이지는 남은 사진을 모두 사용
	      int pageKindId = nCurImageCount;
	      int nKindSize;

	      // Every page but the last picks a kind at random. The last page keeps the kind id equal
	      // to the photo count still left.
	      if(nTotalPageCount != 19)
	      {
	         // The smallest kind that could still hold the remaining photos if every page took the
	         // same number, rounded up. For example, 45 photos over 20 pages gives 2 + 1 = 3.
	         nKindSize = nCurImageCount / nFrmPageCountLimit;
	         if((nCurImageCount % nFrmPageCountLimit) != 0)
	            nKindSize++;
	         // A random kind from that minimum up to the number of page kinds, with both ends
	         // possible.
	         pageKindId = randBetween(nKindSize, pageArray.size());

	         // On the first ten pages the draw is lowered by one, but never below 1, which favours
	         // smaller pages early on.
	         if(nTotalPageCount < 10)
	         {
	            if(pageKindId != 1)
	               pageKindId -= 1;
	         }

	         // Forces a one-photo page when taking pageKindId photos would leave fewer than one
	         // for each page after this one. With 20 photos and 20 pages left, any kind above 1
	         // gives 19 > 20 - kind, so kind 1 is used.
	         if((nFrmPageCountLimit - 1) > (nCurImageCount - pageKindId))
	         {
	            pageKindId = 1;
	         }
	      }

	      // Kind ids start at 1, but pageArray is indexed from 0.
	      pageKindId = pageKindId - 1;
	      int pageTemplateIndex;
	      try
	      {
	         // If the index is out of range, for example when the last page's remaining count is
	         // above the number of page kinds or is 0, template 0 is used, and the kind id and the
	         // page list are sent to ACRA as a silent report.
	         pageTemplateIndex = randBetween(0, pageArray.get(pageKindId).templateCount - 1);
	      }
	      catch(Exception e)
	      {
	         e.printStackTrace();
	         SMLog.e("DEBUG", e);
	         ACRA.getErrorReporter().handleSilentException(
	               new Exception(String.format("{pageKindID:%s,\narrConfPageList:%s,\n}", pageKindId + 1, new Gson().toJson(pageArray))));
	         pageTemplateIndex = 0;
	      }

	      String strPageXmlName = globalStat.getAlbumPageTemplateXmlName(1, pageKindId + 1);
	      imgArray = globalStat.getAlbumTemplateList(this, strPageXmlName, pageTemplateIndex);

	      AlbumPageItem pageItem = new AlbumPageItem();
	      pageItem.setPageKindId(pageKindId + 1);
	      pageItem.setTemplateId(pageTemplateIndex);
	      // nCurImageIndex moves on once for every slot in the loaded template, so the number of
	      // photos used comes from the template list itself.
	      for(int nImageIndex = 0; nImageIndex < imgArray.size(); nImageIndex++)
	      {
	         imgArray.get(nImageIndex).setPath(mSelListData.get(nCurImageIndex).filepath);
	         pageItem.addImageClass(imgArray.get(nImageIndex));
	         nCurImageIndex++;
	      }

	      arrPageList.add(pageItem);

	      // The remaining count is worked out from the photos actually used, not from pageKindId.
	      nCurImageCount = nImageCount - nCurImageIndex;
	      nFrmPageCountLimit--;
	   }
	}

	/**
	 * Rounding gives a whole number between start and end, both included, with the two ends half
	 * as likely as the values between them. For 0 to 2: a draw below 0.5 gives 0, up to 1.5 gives
	 * 1, and above that gives 2.
	 */
	public static int randBetween(int start, int end)
	{
	   return start + (int) Math.round(Math.random() * (end - start));
	}

	/**
	 * Finds the list position of the theme whose tidx equals m_nThemeIdx; with duplicates the last
	 * one wins, and with no match the position is 0. setTheme is called when the position changes,
	 * and also when the current position is 0, so the first theme still has setBg and the adapters
	 * applied.
	 */
	private void onSelectTheme()
	{
	   int nPos = 0;
	   for(int i = 0; i < arrThemeList.size(); i++)
	   {
	      if(arrThemeList.get(i).tidx == this.m_nThemeIdx)
	         nPos = i;
	   }

	   if(nPos != m_nSelThemePos || m_nSelThemePos == 0)
	   {
	      setTheme(nPos);
	   }
	}

	/**
	 * Keeps m_nThemeIdx equal to the tidx at the selected position. It does nothing while the
	 * theme list is empty.
	 */
	private void setBg()
	{
	   if(arrThemeList == null || arrThemeList.size() < 1)
	      return;
	   m_nThemeIdx = arrThemeList.get(m_nSelThemePos).tidx;
	}

	/**
	 * Shows each inner page in a grid cell: the rendered page file, with the selected theme's
	 * image loaded into a second view with the same padding.
	 */
	private class MainAdapter extends BaseAdapter
	{
	   private LayoutInflater mInflater;

	   public MainAdapter()
	   {
	      mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	   }

	   @Override
	   public int getCount()
	   {
	      // One less than the page list, because the cover at index 0 is not shown.
	      return arrPageList.size() - 1;
	   }

	   class ViewHolder
	   {
	      ImageView ivPage;
	      ImageView ivTheme;
	   }

	   @Override
	   public Object getItem(int viewIndex)
	   {
	      return null;
	   }

	   @Override
	   public long getItemId(int viewIndex)
	   {
	      return viewIndex;
	   }

	   @Override
	   public View getView(int viewIndex, View convertView, ViewGroup parent)
	   {
	      ViewHolder holder;
	      View view;
	      if(convertView == null)
	      {
	         view = mInflater.inflate(R.layout.item_theme_image, null);
	         // Each cell is given the size from setSize, so the border paddings below line up with
	         // the theme image's margins.
	         view.setLayoutParams(new AbsListView.LayoutParams(m_nItemViewWidth, m_nItemViewHeight));

	         holder = new ViewHolder();
	         holder.ivTheme = (ImageView) view.findViewById(R.id.ivTheme);
	         holder.ivTheme.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom);

	         holder.ivPage = (ImageView) view.findViewById(R.id.ivPage);
	         holder.ivPage.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom);

	         view.setTag(holder);

	      }
	      else
	      {
	         view = convertView;
	         holder = (ViewHolder) view.getTag();
	      }

	      AlbumPageItem pageItem = arrPageList.get(viewIndex + 1); // 0번째 빼고 1번쩨 부터 리턴
	      if(pageItem != null)
	      {
	         // Loads the file from disk, scaled to the cell size. If the page has not been
	         // rendered yet, no_image is shown instead.
	         MyImageLoader.loadImageWithPicasso(
	               AlbumThemeActivity.this, 
	               holder.ivPage, 
	               "file://" + pageItem.getFilePath(), R.drawable.no_image, R.drawable.no_image, false, m_nItemViewWidth,
	               m_nItemViewHeight);

	         // Every cell uses the same theme image, found by m_nThemeIdx, so changing the theme
	         // and refreshing the adapter re-skins the whole grid.
	         MyImageLoader.loadImageWithPicasso(
	               AlbumThemeActivity.this, 
	               holder.ivTheme,
	               "file://" + UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx), R.drawable.no_image, R.drawable.no_image, false,
	               m_nItemViewWidth, m_nItemViewHeight);

	      }

	      return view;
	   }

	}

	/**
	 * The first call makes and attaches the adapter; later calls only ask the grid to re-read
	 * arrPageList.
	 */
	private void setMainAdapter()
	{
	   if(adtMain == null)
	   {
	      adtMain = new MainAdapter();
	      gvMain.setAdapter(adtMain);
	   }
	   else
	   {
	      adtMain.notifyDataSetChanged();
	   }
	}

	/**
	 * Same pattern as setMainAdapter. The adapter keeps a reference to arrThemeList itself, so
	 * items added to that list later are seen after notifyDataSetChanged.
	 */
	private void setThemeAdapter()
	{
	   if(adtTheme == null)
	   {
	      adtTheme = new ThemeAdapter(this, arrThemeList);
	      adtTheme.setSelPosition(m_nSelThemePos);
	      lvThemeList.setAdapter(adtTheme);
	   }
	   else
	   {
	      adtTheme.notifyDataSetChanged();
	   }
	}

	/**
	 * Lists the themes as round thumbnails, outlines the one at selPosition, and on tap downloads
	 * that theme's image and selects it.
	 */
	public class ThemeAdapter extends BaseAdapter
	{
	   class ViewHolder
	   {
	      RoundedImageView img_thumb;
	      ProgressBar progLoading;
	   }

	   private Context context;
	   ArrayList<ThemeInfo> mListData;
	   DisplayImageOptions options;

	   public ThemeAdapter(Context pContext, ArrayList<ThemeInfo> _list)
	   {
	      this.context = pContext;
	      this.mListData = _list;

	      // Icons are cached in memory only; the disk copy is kept by TaskImageSave instead.
	      options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).build();
	   }

	   @Override
	   public int getCount()
	   {
	      return mListData.size();
	   }

	   @Override
	   public Object getItem(int viewIndex)
	   {
	      return viewIndex;
	   }

	   /**
	    * The position whose thumbnail gets the orange border; every other row gets white.
	    */
	   int selPosition = 0;

	   public void setSelPosition(int pos)
	   {
	      selPosition = pos;
	   }

	   public int getSelPosition()
	   {
	      return selPosition;
	   }

	   @Override
	   public long getItemId(int viewIndex)
	   {
	      return viewIndex;
	   }

	   @Override
	   public View getView(int viewIndex, View convertView, ViewGroup parent)
	   {

	      ViewHolder holder;
	      View view;
	      if(convertView == null)
	      { // Check for Recycled View if not then create View.

	         holder = new ViewHolder();
	         view = View.inflate(context, R.layout.item_theme, null);
	         holder.img_thumb = (RoundedImageView) view.findViewById(R.id.img_thumb);
	         holder.progLoading = (ProgressBar) view.findViewById(R.id.progLoading);
	         view.setTag(holder);
	      }
	      else
	      {
	         view = convertView;
	         holder = (ViewHolder) view.getTag();
	      }

	      // The position is stored on the view as text because recycled views are rebound to other
	      // rows; the click handler reads it back from there.
	      holder.img_thumb.setTag(String.valueOf(viewIndex));
	      holder.img_thumb.setOnClickListener(new View.OnClickListener()
	      {
	         @Override
	         public void onClick(View paramView)
	         {
	            int idx = Integer.parseInt((String) paramView.getTag());
	            // The tidx and position are passed to the task, which makes sure the theme image
	            // is on disk and then calls setTheme with the position.
	            new TaskPhotoBookThemeDownload(mListData.get(idx).tidx, idx).execute();
	         }

	      });

	      if(viewIndex == selPosition)
	         holder.img_thumb.setBorderColor(Color.parseColor("#ffff874c"));
	      else
	         holder.img_thumb.setBorderColor(Color.WHITE);

	      final ThemeInfo themeInfo = mListData.get(viewIndex);
	      // Clears the old icon from a recycled view so it does not show while the new one loads.
	      holder.img_thumb.setImageBitmap(null);
	      final ViewHolder holder1 = holder;

	      final String strLocalPath = UtilsMe.getBookThemeIconLocalPath(themeInfo.tidx);
	      String loadImagePath = themeInfo.iconUrl;
	      File imgFile = new File(strLocalPath);
	      // A non-empty local copy is loaded from disk; otherwise the icon comes from the theme's
	      // URL.
	      if(imgFile.exists() && imgFile.length() != 0)
	      {
	         loadImagePath = "file://" + strLocalPath;
	      }
	      
	      imageLoader.displayImage(
	    		  loadImagePath,
	    		  holder1.img_thumb, 
	    		  options, 
	    		  new ImageLoadingListener()
	         {
	            // A new listener, and with it a new list, is made on each getView call, so this
	            // list only remembers URIs seen by that one listener.
	            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	            @Override
	            public void onLoadingStarted(String imageUri, View view)
	            {

	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	            {
	            }

	            @Override
	            public void onLoadingCancelled(String imageUri, View view)
	            {
	            }

	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	            {
	               if(loadedImage != null)
	               {
	                  RoundedImageView imageView = (RoundedImageView) view;
	                  boolean firstDisplay = !displayedImages.contains(imageUri);
	                  if(firstDisplay)
	                  {
	                     FadeInBitmapDisplayer.animate(imageView, 500);
	                     displayedImages.add(imageUri);
	                  }
	                  // An icon that came from the network is written to strLocalPath so that
	                  // later binds find the local copy.
	                  if(imageUri.startsWith("http://") || imageUri.startsWith("https://"))
	                  {
	                     // From Honeycomb on, execute() runs tasks one at a time, so the thread
	                     // pool lets these saves run beside the other tasks.
	                     if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	                        new TaskImageSave(imageUri, strLocalPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                     else
	                        new TaskImageSave(imageUri, strLocalPath).execute();

	                  }
	                  // The spinner is hidden only after a successful load; a failed load leaves
	                  // it showing.
	                  holder1.progLoading.setVisibility(View.GONE);
	               }
	            }
	         });


	      return view;
	   }

	}

	   /**
	    * Downloads one icon URL to a local file in the background; nothing is done with the result
	    * when it ends.
	    */
	   private class TaskImageSave extends AsyncTask<Void, Void, Void>
	   {
	      private String imageUri;
	      private String strLocalPath;
	      private boolean bDownload;

	      public TaskImageSave(String _imageUri, String _strLocalPath)
	      {
	         SMLog.e("DEBUG", String.format("AlbumThemeActivity.TaskImageSave"));
	         imageUri = "";
	         strLocalPath = "";
	         bDownload = false;

	         imageUri = _imageUri;
	         strLocalPath = _strLocalPath;
	      }

	      // Can be used to initialize variables on the UI thread before the
	      // task starts.
	      @Override
	      protected void onPreExecute()
	      {
	         super.onPreExecute();
	      }

	      @Override
	      protected void onPostExecute(Void result)
	      {
	         super.onPostExecute(result);
	      }

	      @Override
	      protected void onCancelled()
	      {
	         super.onCancelled();
	      }

	      @Override
	      protected void onProgressUpdate(Void... progress)
	      {
	         super.onProgressUpdate(progress);
	      }

	      @Override
	      protected Void doInBackground(Void... params)
	      {
	         SMLog.e("DEBUG", String.format("AlbumThemeActivity.imageLoadingListener.mDownloadHandler.imageUri:%s hashCode:%s",
	               imageUri, imageUri.hashCode()));
	         // 이미지 다운로드
	         bDownload = com.cyrinix.lguplusprint.Utils.downloadImage_with_Get(imageUri, strLocalPath);
	         return null;
	      }

	   }

	   /**
	    * Fades an image in the first time its URI completes loading. The static list is shared by
	    * every instance for the life of the process.
	    */
	   private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	   {
	      static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	      @Override
	      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	      {
	         if(loadedImage != null)
	         {
	            RoundedImageView imageView = (RoundedImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if(firstDisplay)
	            {
	               FadeInBitmapDisplayer.animate(imageView, 500);
	               displayedImages.add(imageUri);
	            }
	         }
	      }
	   }

	   /**
	    * Makes sure the chosen theme's full image is on disk, then selects that theme at the given
	    * position.
	    */
	   private class TaskPhotoBookThemeDownload extends AsyncTask<Void, Void, Void>
	   {
	      int m_tidx;
	      int m_position;
	      String m_strRep;
	      boolean m_bIsFailed = false;
	      ProgressDialog m_dlgWait;

	      public TaskPhotoBookThemeDownload(int _tidx, int _position)
	      {
	         SMLog.e("DEBUG", String.format("AlbumThemeActivity.TaskPhotoBookThemeDownload"));
	         m_tidx = _tidx;
	         m_position = _position;
	      }

	      @Override
	      protected void onPreExecute()
	      {
	         super.onPreExecute();

	         // No dialog is shown while the activity is finishing, since a dialog cannot be
	         // attached then.
	         if(!AlbumThemeActivity.this.isFinishing())
	         {
	            if(m_dlgWait != null)
	            {
	               m_dlgWait.dismiss();
	            }

	            m_dlgWait = new ProgressDialog(AlbumThemeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
	            m_dlgWait.setTitle("");
	            m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
	            m_dlgWait.setCancelable(false);
	            m_dlgWait.show();
	         }
	      }

	      /**
	       * The theme is looked up by tidx in the app-wide list held by GlobalStat, not in
	       * arrThemeList.
	       */
	      private ThemeInfo getThemeInfo()
	      {
	         GlobalStat globalStat = (GlobalStat) getApplication();
	         ArrayList<ThemeInfo> arrThemeList = globalStat.getBookThemeList();
	         for(ThemeInfo themeInfo: arrThemeList)
	         {
	            if(themeInfo.tidx == m_tidx)
	            {
	               return themeInfo;
	            }
	         }
	         return null;
	      }

	      @Override
	      protected Void doInBackground(Void... params)
	      {
	         try
	         {
	            ThemeInfo themeInfo = getThemeInfo();
	            // An unknown tidx shows a toast on the UI thread and skips the download.
	            if(themeInfo == null)
	            {
	               m_bIsFailed = true;
	               runOnUiThread(new Runnable()
	               {
	                  @Override
	                  public void run()
	                  {
	                     Toast.makeText(AlbumThemeActivity.this, "템플릿을 읽어올 수 없습니다.", Toast.LENGTH_LONG).show();
	                  }
	               });
	               return null;
	            }

	            int tidx = themeInfo.tidx;
	            String strImageUri = themeInfo.imgUrl;
	            String strLocalPath = UtilsMe.getBookThemeImgLocalPath(tidx);
	            File bgFile = new File(strLocalPath);

	            // The image is fetched only when no file exists yet, or when arrThemeList is
	            // empty; in that case any old file is deleted first.
	            if(!bgFile.exists() || arrThemeList.size() <= 0)
	            {
	               if(bgFile.exists())
	                  bgFile.delete();
	               Utils.downloadImage_with_Get(strImageUri, strLocalPath);
	            }

	         }
	         catch(Exception e)
	         {
	            SMLog.e("DEBUG", e);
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
	         {
	            m_dlgWait.dismiss();
	         }
	         m_dlgWait = null;

	         // The theme is selected even when the lookup or download failed, so the grid may then
	         // use a missing image file.
	         setTheme(m_position);
	      }

	   }

		/**
		 * Fetches the theme list from the server, stores it in GlobalStat, marks it as fetched,
		 * adds it to arrThemeList and then starts face detection.
		 */
		private class TaskPhotoBookThemeInfo extends AsyncTask<Void, Void, Void> {
			ProgressDialog m_dlgWait;
			String m_strRep;
			boolean m_bIsFailed = false;

			public TaskPhotoBookThemeInfo() {
				SMLog.e("DEBUG", String.format("AlbumThemeActivity.TaskPhotoBookThemeInfo"));
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (!AlbumThemeActivity.this.isFinishing()) {
					if (m_dlgWait != null) {
						m_dlgWait.dismiss();
					}

					m_dlgWait = new ProgressDialog(AlbumThemeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					m_dlgWait.setTitle("");
					m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
					m_dlgWait.setCancelable(false);
					m_dlgWait.show();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// If one value cannot be read, the error is logged and the request is still
					// sent with the pairs added so far.
					try {
						nameValuePairs.add(new BasicNameValuePair("versionName", com.cyrinix.lguplusprint.Utils
								.getAppVersionName(AlbumThemeActivity.this)));
						nameValuePairs.add(new BasicNameValuePair("versionCode", String
								.valueOf(com.cyrinix.lguplusprint.Utils.getAppVersionCode(AlbumThemeActivity.this))));
						nameValuePairs.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) getApplication()).getSessionKey()));
					} catch (Exception e) {
						SMLog.e("DEBUG", e);
					}
					m_strRep = Utils.postHttpSSL_euckr(AlbumThemeActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_FLIP_BOOK_TEMPLATE,
							nameValuePairs);

					GlobalStat globalStat = (GlobalStat) getApplication();
					// The reply must be JSON with a paramset object. A missing key, a failed
					// request or a parse error throws, and the catch below sets the failure flag.
					JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");
					// The theme data is stored only when rt equals success; any other value leaves
					// the GlobalStat list as it was.
					if (jsonObject.getString("rt").equals("success")) {
						ArrayList<ThemeInfo> _themeList = globalStat.getBookThemeList();
						globalStat.setFlipBookThemeInfo(jsonObject.toString());
					}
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

				SharedPreferences pf = getSharedPreferences("imory", Activity.MODE_PRIVATE);
				// Marks that a theme list has been fetched; loadThemeData needs this flag before
				// it will use the cache.
				if (!pf.getBoolean("key_flipbook_icon", false)) {
					SharedPreferences.Editor editor = pf.edit();
					editor.putBoolean("key_flipbook_icon", true);
					editor.commit();
				}
				// Records the update for today so that later visits can use the cached list.
				com.cyrinix.lguplusprint.Utils.setTodayUpdateInMainPage(AlbumThemeActivity.this, "FLIPBOOK_UPDATE");
				// Whether or not the fetch worked, whatever GlobalStat now holds is appended;
				// arrThemeList was empty, since this task only runs in that case.
				arrThemeList.addAll(globalStat.getBookThemeList());
				if (adtTheme != null)
					adtTheme.notifyDataSetChanged();

				// Face detection, and with it cropping and page rendering, is started from here
				// when the theme list is fetched.
				makePhoto();
			}
		}

}
