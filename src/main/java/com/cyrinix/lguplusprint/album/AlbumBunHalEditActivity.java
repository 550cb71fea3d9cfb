/*
 * Edits a photobook laid out as two-page spreads. Pages live in one flat AlbumPageItem list built
 * from the database, from stored SharedPreferences JSON, or from the gallery picks in
 * AlbumContents.arrBunHalFiles plus templates that TaskGetTemplate may download first.
 * getImageBitmap renders each page to a PNG, and MainAdapter (cover flow) and SubAdapter
 * (thumbnail grid) show the pages in pairs, with entries i*2 and i*2+1 forming spread i. A touched
 * photo slot is remembered by page and slot index, edit buttons start other activities, and
 * onActivityResult updates that slot and re-renders its spread. Saving writes to the database or
 * to SharedPreferences before moving on to preview or upload.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;
import com.cyrinix.lguplusprint.flipbook.image.MyPaint;
import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.animation.Animation;
import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.dialog.AlertDlg;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.cyrinix.lguplusprint.info.SaveboxActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import java.io.FileOutputStream;
import java.io.IOException;
import com.cyrinix.lguplusprint.UtilsMe;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.cyrinix.lguplusprint.CustomProgressDialog;
import com.cyrinix.lguplusprint.dialog.PhotoBookAlertDlg;
import android.widget.BaseAdapter;
import android.view.ViewGroup.LayoutParams;
import com.cyrinix.lguplusprint.ui.flicking.FancyCoverFlowAdapter;

public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Thumbnail frame width in dp; setSize and the sub sizes use the same 160 as a literal.
     */
    public static final int SUBFRAME_WIDTH = 160;

    public static final int TYPE_IMG_SUB = 1;
    public static final int TYPE_IMG_MAIN = 2;
    public static final int TYPE_IMG_PREVIEW = 3;

    /**
     * Values 1 to 4 are the pageType numbers combinArray gives the cover, prologue, body and
     * epilogue pages. The code also tests literal types: 5 for the back cover, drawn from its
     * background image, and 6, 7, 8 and 9 for the blank pages that combinArray puts around the
     * real ones.
     */
    public static final int TYPE_PAGE_COVER = 1;
    public static final int TYPE_PAGE_PROLOGUE = 2;
    public static final int TYPE_PAGE_CONTENT = 3;
    public static final int TYPE_PAGE_EPILOGUE = 4;

    /**
     * These match TaskSaveBook's m_nType: 0 only shows a toast, 1 opens the preview and 2 opens
     * the upload screen.
     */
    public static final int TYPE_TASK_SAVE_SAVE = 0;
    public static final int TYPE_TASK_SAVE_GO_PREVIEW = 1;
    public static final int TYPE_TASK_SAVE_GO_UPLOAD = 2;

    /**
     * Codes for mHandler. setAdapter's delay thread sends the literal 4 and timerTask sends the
     * literal 7, so those two values must stay equal to HANDLE_SUB_ADAPTER_NOTIFY and
     * HANDLE_SLEEP.
     */
    private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
    private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
    private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
    private final int HANDLE_LOADING_START = 5;
    private final int HANDLE_LOADING_END = 6;
    private final int HANDLE_SLEEP = 7;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built at the start of procView and passed by both adapters to displayImage, so it is set
     * before either adapter exists.
     */
    private DisplayImageOptions options;

    private MainAdapter adapterMain = null;
    /**
     * Every page of the book in reading order. Entries 2*i and 2*i+1 form spread i, and both
     * adapters, setPageText and the render tasks index it that way, so pages are added and removed
     * in pairs to keep the length even.
     */
    private ArrayList<AlbumPageItem> albumPageItemList = new ArrayList<AlbumPageItem>();
    /**
     * Pages taken out by deletePage; TaskSaveDesignBook passes them to savePhotobookPage along
     * with the current list.
     */
    private ArrayList<AlbumPageItem> albumPageItemDeleteList = new ArrayList<AlbumPageItem>();
    /**
     * Created lazily by the HANDLE_SUB_ADAPTER_NOTIFY message rather than in InitView, so it is
     * still null until the first setAdapter(true) has waited its 500 ms.
     */
    private SubAdapter adapterSub = null;
	/******************************************************
	 * Private Fields
	 ******************************************************/
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    private RelativeLayout rePageFrame;
    private LinearLayout layoutEdit;
    private FancyCoverFlow fancyCoverFlowMain;
    private GridView lstFrames;

    private TextView tvAddPage, tvDelPage;

    /**
     * The photo view that onTouchEdit last accepted; onItemClick reads its position tags.
     * vTouchedMove keeps the view from the previous click, which switchImages uses as the
     * animation source.
     */
    private View vTouched;
    private View vTouchedMove;

    private SaveboxDlg mSaveboxDlg;
    private SaveboxDlgChoice mSaveboxDlgChoice;
    private ProgressDialog m_dlgLoading;

	private int m_nMainItemWidth; // FancyCoverFlow 아이템 폭
	private int m_nMainItemHeight; // FancyCoverFlow 아이템 높이
	private int m_nSubItemWidth; // 썸네일 리스트 아이템 폭
	private int m_nSubItemHeight; // 썸네일 리스트 아이템 높이

    private int m_nSubItemSpacing;
    private int m_nMainItemSpacing;

    /**
     * Frame margins computed in setSize. The adapters pad each spread with these so the page area
     * sits inside the frame, and switchImages adds them to view positions. The _cover set is used
     * for the first and last spreads.
     */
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

	private int m_nMainCoverHeight; // FancyCoverFlow 커버 아이템 높이
	private int m_nMainCoverWidth; // FancyCoverFlow 커버 아이템 폭
	private int m_nSubCoverHeight; // 썸네일 리스트 커버 아이템 높이
	private int m_nSubCoverWidth; // 썸네일 리스트 커버 아이템 폭

    /**
     * Selection border around a thumbnail; setSize overwrites the initial 2 with 1 dp in pixels.
     */
    private int m_nPaddingSelect_sub = 2;
    /**
     * Screen width minus 170 dp, set in setSize. Every main-view size and the switch animation's
     * horizontal offsets are derived from it.
     */
    private int SCREEN_WIDTH;
    /**
     * Set in setSize to 24 dp plus 10 dp in pixels.
     */
    private int m_nTextHeight_sub;

    /**
     * Index of the current spread, not of a page. addPage inserts new pages after it, deletePage
     * removes its two pages, and setAdapter opens the cover flow on it.
     */
    private int selectedMainPos = 0;
    /**
     * Kept in step by the grid's selection listener.
     */
    private int selectedSubPos = 0;

    private int curPageCount = 0;
    /**
     * Page index and slot index of the last clicked photo slot, or -1 when none. The edit buttons
     * and onActivityResult act on this pair, and initTouchedValue resets it whenever the spread
     * changes.
     */
    private int m_nTouchedPagePos = -1;
    private int m_nTouchedImgPos = -1;
    /**
     * Source slot recorded when the switch button is pressed; the next slot click in the cover
     * flow swaps with it.
     */
    private int m_nTouchedMovePagePos = -1;
    private int m_nTouchedMoveImgPos = -1;

    /**
     * True between pressing switch and clicking the target slot; createImageView gives the
     * selected slot a different background while it is set.
     */
    private boolean m_bMove = false;
    /**
     * Set when a thumbnail click moves the cover flow, so the onItemSelected that follows skips
     * starting the sync timer once and then clears the flag.
     */
    private boolean m_bSelectedSubList = false;
    /**
     * Makes the first onItemSelected after the adapter is attached skip the sync timer; procView
     * clears it when the screen opens on a spread other than 0.
     */
    private boolean m_bFirst = true;

    /**
     * Replaced on each startTimer and set to null by stopTimer; it drives the one-second delay
     * before the thumbnail grid follows a cover-flow swipe.
     */
    private Timer timer = new Timer();

    /**
     * Groups thousands with commas, e.g. 12345 is formatted as 12,345.
     */
    DecimalFormat commaFormatter = new DecimalFormat("#,##0");
    private GlobalStat globalStat;

    /**
     * -1 means the book has no database row yet. procView then builds pages from the gallery picks
     * or the stored JSON, and TaskSaveDesignBook inserts new rows instead of updating and stores
     * the new id here.
     */
    private long mDatabaseId = -1;
    private long mMainId = -1;
    int m_nSizeId = -1;
    int m_nPidx = -1;
    int m_nTidx;

    /**
     * Values of the key_which_type extra; they choose between building pages from gallery picks
     * and loading the stored JSON in procView.
     */
    public static final int TYPE_FROM_GALLERYACTIVITY = 1;
    public static final int TYPE_FROM_PREVIEWACTIVITY = 2;
    int m_nFromType = TYPE_FROM_GALLERYACTIVITY;
    /**
     * When true, onCreate fetches templates first and procView runs from
     * TaskGetTemplate.onPostExecute instead of directly.
     */
    boolean bTempleteRefresh = false;

    /**
     * Request codes for the gallery, filter, crop and rotate screens; onActivityResult branches on
     * them.
     */
    public static final int REQ_CODE_TAKE_GALLERY = 23;
    public static final int REQ_CODE_IMAGE_EDITED = 24;
    public static final int REQ_CODE_IMAGE_CROPED = 25;
    public static final int REQ_CODE_IMAGE_ROTATED = 26;

    private int m_nFromWhere;
    private String m_strCoverName = "";

    /**
     * Hides the edit button bar. If the bar is visible it fades out and nothing more is posted; if
     * it is already hidden the message re-posts itself after 5 seconds, so it keeps checking until
     * the bar has been shown and hidden again.
     */
    Handler mMenuHideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (layoutEdit.getVisibility() == View.VISIBLE) {
                layoutEdit.setAnimation(AnimationUtils.loadAnimation(
                        AlbumBunHalEditActivity.this, R.anim.alpha_disappear));
                layoutEdit.setVisibility(View.GONE);
            } else {
                // Removing pending messages first keeps at most one delayed check queued.
                mMenuHideHandler.removeMessages(0);
                mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    /**
     * Runs UI updates requested from other threads: the timer sends HANDLE_SLEEP and setAdapter's
     * delay thread sends HANDLE_SUB_ADAPTER_NOTIFY. Any exception or OutOfMemoryError raised in a
     * case is swallowed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HANDLE_MAIN_SELECTED_CHANGED:
                        // msg.obj must be a String holding an integer spread index.
                        selectedMainList(Integer.parseInt((String) msg.obj));
                        break;
                    case HANDLE_COVER_VISIBLE_CHANGED:
                        Integer.parseInt((String) msg.obj);
                        break;
                    case HANDLE_SUB_ADAPTER_NOTIFY:
                        // The thumbnail adapter is created on the first notify, after setSize and
                        // the first page render, because its constructor copies the sub sizes;
                        // later messages only refresh it.
                        if (adapterSub == null) {
                            adapterSub = new SubAdapter();
                            lstFrames.setAdapter(adapterSub);
                        } else {
                            adapterSub.notifyDataSetChanged();
                        }
                        break;
                    case HANDLE_LOADING_START:
                        m_dlgLoading = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
                        m_dlgLoading.setTitle("");
                        m_dlgLoading.setMessage("포토북 로딩중입니다…");
                        m_dlgLoading.setCancelable(false);
                        m_dlgLoading.show();
                        break;
                    case HANDLE_LOADING_END:
                        if (m_dlgLoading != null) {
                            m_dlgLoading.dismiss();
                        }
                        break;
                    case HANDLE_SLEEP:
                        // Reached one second after a cover-flow swipe: moves the thumbnail grid to
                        // the current spread and stops the timer, so the sync happens once per
                        // swipe even though the timer repeats.
                        selectedMainList(selectedMainPos);
                        stopTimer();
                        break;
                }
            } catch (OutOfMemoryError | Exception e) {
                // failures while refreshing the screen are ignored
            }
        }
    };

    /**
     * Times of accepted and latest ACTION_DOWN events, truncated to int. Only their difference is
     * used, and int subtraction of two truncated values still gives the true gap when the gap is
     * small.
     */
    int m_nFirstTime = 0;
    int m_nSecondTime = 0;

    /**
     * Restarts the 5-second countdown that hides the edit bar; because pending messages are
     * removed first, only the last call counts.
     */
    public void setTimeForHideEdit() {
        mMenuHideHandler.removeMessages(0);
        mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Reads the book and the launch extras, then builds the screen either directly or after
     * refreshing templates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bunhal_album_edit);

        SMLog.e("DEBUG", "AlbumBunHalEditActivity");

        globalStat = (GlobalStat) getApplication();
        curBookInfo = globalStat.getBunhalSelectBookInfo();
        // key_which_type chooses where pages come from in procView; key_databse_id and
        // key_main_id, when present, make saves update the existing database rows.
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

        // With a template refresh the view is built only when TaskGetTemplate succeeds; on failure
        // it shows a toast and the editor stays empty.
        if (bTempleteRefresh) {
            // From API 11 on, executeOnExecutor with the thread pool lets this task run alongside
            // other AsyncTasks instead of waiting on the serial default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new TaskGetTemplate()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new TaskGetTemplate().execute();
        } else {
            procView();
        }
        setGoogleAnalytics("편집 포토북");
    }

    /**
     * Loads the page list, then builds views and renders spreads. setSize has to run before any
     * adapter because the adapters copy its sizes, and InitView has to run before initPopUpView
     * and setAdapter because they use the views it looks up.
     */
    private void procView() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();

        setSize();

        // A saved database row takes priority over the intent type; isCheckImage then empties
        // slots whose local file no longer exists.
        if (mDatabaseId != -1) {
            loadAlbumFromDatabase();
            isCheckImage();
        } else {
            if (m_nFromType == TYPE_FROM_GALLERYACTIVITY) {
                // New books: build pages from the gallery picks, empty slots with missing files,
                // then fit a centred trim rect to every filled slot.
                combinArray();
                isCheckImage();
                setRectToAllImage();
            } else if (m_nFromType == TYPE_FROM_PREVIEWACTIVITY) {
                // Returning from preview: reload the pages from the stored JSON and reopen on the
                // spread the preview was showing.
                loadAlbum();
                selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);
                // Opening on spread 3, for example, clears m_bFirst, so the selection event from
                // setAdapter starts the sync timer and one second later the thumbnail grid also
                // moves to spread 3.
                if (selectedMainPos != 0) {
                    m_bFirst = false;
                }
            }
        }

        // The list can be empty when loading found nothing; in that case a toast is shown and the
        // screen closes.
        if (albumPageItemList != null && albumPageItemList.size() > 0) {
            InitView();
            initPopUpView();

            // New books have no page PNGs yet, so every spread is rendered. TaskSavePageToFile
            // then shows a notice dialog and attaches the adapters.
            if (m_nFromType == TYPE_FROM_GALLERYACTIVITY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new TaskSavePageToFile()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new TaskSavePageToFile().execute();
            } else if (m_nFromType == TYPE_FROM_PREVIEWACTIVITY) {
                // Books from preview reuse their page PNGs, unless a page file is missing; then
                // every spread is rendered again and the adapters are attached when that task
                // finishes.
                if (isCheckDeletedPage()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new TaskSavePageToFile()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new TaskSavePageToFile().execute();
                    return;
                }
                // Attaches the cover flow now and the thumbnail grid 500 ms later through
                // mHandler.
                setAdapter(true);
            }
        } else {
            Toast.makeText(AlbumBunHalEditActivity.this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
            goBack();
        }
    }

    // Remembers the touched view; a second touch within 100 ms is ignored
    View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
        // Example: touches at 1000 ms and 1050 ms give a gap of 50, so the second is ignored and
        // vTouched keeps the first view. A third touch at 1200 ms gives a gap of 200 from the
        // first, so it is accepted and becomes the new reference.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The first touch only records its time and is accepted in the else branch below.
                if (m_nFirstTime == 0 && m_nSecondTime == 0) {
                    m_nFirstTime = (int) System.currentTimeMillis();
                } else {
                    m_nSecondTime = (int) System.currentTimeMillis();
                }

                if (m_nFirstTime != 0 && m_nSecondTime != 0) {
                    int nTimeDifferent = m_nSecondTime - m_nFirstTime;

                    if (nTimeDifferent < 100) {
                        return false;
                    } else {
                        m_nFirstTime = m_nSecondTime;
                        m_nSecondTime = 0;
                        vTouched = view;
                    }
                } else {
                    vTouched = view;
                }
            }
            // Returns false so the event still reaches the cover flow, whose onItemClick then
            // reads the view stored here.
            return false;
        }
    };

    /**
     * Handles the edit bar buttons for the slot in m_nTouchedPagePos and m_nTouchedImgPos. The
     * gallery, filter, rotate and crop buttons do nothing when no slot is set; each editor gets a
     * new cache path to write its result to.
     */
    View.OnClickListener onClickEdit = new View.OnClickListener() {
        public void onClick(View v) {

            int id = v.getId();

            // The timestamp makes the destination file name differ on every click.
            String timeStamp = System.currentTimeMillis() + "";
            final String albumFullPath_gallery = String.format("%s/%s.jpg",
                    GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + timeStamp);

            switch (id) {
                case R.id.btn_gallery:
                    if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1) {
                        return;
                    }

                    onSelectOneImageFromGallery();
                    break;
                case R.id.btn_delete:
                    deleteImage();
                    break;
                case R.id.btn_switch:
                    // Records the source slot and redraws it in move mode; the cover flow's next
                    // slot click performs the swap. onItemClick's bounds checks return early when
                    // the source is still -1.
                    m_bMove = true;
                    m_nTouchedMovePagePos = m_nTouchedPagePos;
                    m_nTouchedMoveImgPos = m_nTouchedImgPos;
                    Toast.makeText(AlbumBunHalEditActivity.this, getResources().getString(R.string.tst_select_image_move), Toast.LENGTH_SHORT).show();
                    onImageSelect();
                    break;

                case R.id.btn_effect:
                    if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1) {
                        return;
                    }

                    Intent effectIntent = new Intent(AlbumBunHalEditActivity.this, FilterActivity.class);
                    // The filter starts from the local path, which can be an already edited copy,
                    // while rotate and crop start from the original m_strFullPath.
                    effectIntent.putExtra("key_src_path", "file://" + albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strLocalPath);
                    effectIntent.putExtra("key_dst_path", albumFullPath_gallery);
                    effectIntent.putExtra("type", 2);
                    startActivityForResult(effectIntent, REQ_CODE_IMAGE_EDITED);
                    break;

                case R.id.btn_rotate:
                    if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1) {
                        return;
                    }

                    Intent rotateIntent = new Intent(AlbumBunHalEditActivity.this, RotateNewActivity.class);
                    rotateIntent.putExtra("key_src_path", "file://" + albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
                    rotateIntent.putExtra("key_dst_path", albumFullPath_gallery);
                    // The current rotation is passed so the rotate screen starts from the angle
                    // already applied.
                    rotateIntent.putExtra("rotation", albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).getRotation());
                    startActivityForResult(rotateIntent, REQ_CODE_IMAGE_ROTATED);
                    break;

                case R.id.btn_crop:
                    if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1) {
                        return;
                    }
                    AlbumImageItem item = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
                    Intent cropIntent = new Intent(AlbumBunHalEditActivity.this, AlbumCropActivity.class);
                    cropIntent.putExtra("key_src_path", "file://" + albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
                    cropIntent.putExtra("key_dst_path", albumFullPath_gallery);
                    // The trim rect goes out as edges: a trim at 100,50 sized 400x300 becomes left
                    // 100, top 50, right 500, bottom 350. Its width and height also go out as the
                    // aspect ratio to keep.
                    cropIntent.putExtra("isCroped", item.isTrimming);
                    cropIntent.putExtra("left", (float) item.getTrimX());
                    cropIntent.putExtra("top", (float) item.getTrimY());
                    cropIntent.putExtra("right", (float) (item
                            .getTrimX() + item.getTrimWidth()));
                    cropIntent.putExtra("bottom", (float) (item
                            .getTrimY() + item.getTrimHeight()));
                    cropIntent.putExtra("ratioX", item.getTrimWidth());
                    cropIntent.putExtra("ratioY", item.getTrimHeight());
                    cropIntent.putExtra("angle", item.getRotation());
                    startActivityForResult(cropIntent, REQ_CODE_IMAGE_CROPED);
                    break;
            }
        }
    };

    /**
     * Maps a flat slot index to the page holding it by subtracting each page's slot count. Example
     * with slot counts 0, 1, 0, 2 and index 2: pages 0, 1 and 2 reduce it to 1, and page 3 has 2
     * slots, so 3 is returned. An index past the last slot returns the page count.
     */
    private int getPageByListIndex(int nListIndex) {
        int nPageIndex = 0;
        for (int i = 0; i < albumPageItemList.size(); i++) {
            AlbumPageItem albumPageItem = albumPageItemList.get(i);
            if (nListIndex < albumPageItem.getPageImageList().size())
                break;

            nListIndex -= albumPageItem.getPageImageList().size();
            nPageIndex++;
        }

        return nPageIndex;
    }

    private void goBack() {
        finish();
    }


	/**
	 * Derives every pixel size for the cover flow and the thumbnails from the screen width and the
	 * book's aspect ratio, scaling frame margins by fixed ratios. The adapters, getImageBitmap and
	 * switchImages all read these fields.
	 */
	private void setSize() {
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 170);

		// Main
		m_nMainItemSpacing = SCREEN_WIDTH / 10;
		// Example: a screen 1080 px wide at density 3 gives SCREEN_WIDTH 1080 - 510 = 570. Then
		// width = 484, nTempLR = 242 - 11 = 231, the side padding is (int)(231 / 458 * 21) = 10,
		// and each page is 221 px wide.
		int width = SCREEN_WIDTH * 17 / 20;
		int nTempLR = width / 2 - SCREEN_WIDTH / 48;
		m_nPaddingLeftRight_main = (int) ((nTempLR) / 458.0f * 21.0f);
		nTempLR -= m_nPaddingLeftRight_main;

		// Page height keeps the book's aspect ratio: a page 221 px wide for a 200 x 300 book is
		// (int)331.5 = 331 px tall.
		int nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		float ftemp2 = nTempH / 592.0f;
		m_nPaddingTop_main = (int) (16.0f * ftemp2);
		m_nPaddingBottom_main = (int) (47.0f * ftemp2);

		m_nMainItemWidth = nTempLR;
		m_nMainItemHeight = nTempH;

		// A cover spread shows a single page, so it takes half of the main width and loses a
		// margin on both sides.
		nTempLR = SCREEN_WIDTH * 17 / 20 / 2;
		m_nPaddingLeftRight_main_cover = (int) ((nTempLR) / 685.0f * 22.0f);
		nTempLR -= m_nPaddingLeftRight_main_cover * 2;

		nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		ftemp2 = nTempH / 610.0f;
		m_nPaddingTop_main_cover = (int) (8.0f * ftemp2);
		m_nPaddingBottom_main_cover = (int) (37.0f * ftemp2);

		m_nMainCoverHeight = nTempH;
		m_nMainCoverWidth = nTempLR;

		// Sub
		m_nSubItemSpacing = 0;
		// Each thumbnail page gets half of 160 dp, minus the frame margin and the selection
		// border.
		nTempLR = Utils.convertDipToPixels(this, 160) / 2 - m_nSubItemSpacing;
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1) * 1;
		m_nPaddingLeftRight_sub = (int) ((nTempLR) / 458.0f * 21.0f);
		nTempLR -= m_nPaddingLeftRight_sub;
		nTempLR -= m_nPaddingSelect_sub;

		nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		ftemp2 = (nTempH - m_nPaddingSelect_sub * 2) / 592.0f;
		m_nPaddingTop_sub = (int) (16.0f * ftemp2);
		m_nPaddingBottom_sub = (int) (47.0f * ftemp2);

		m_nSubItemWidth = nTempLR;
		m_nSubItemHeight = nTempH;

		nTempLR = Utils.convertDipToPixels(this, 160) / 2;
		m_nPaddingLeftRight_sub_cover = (int) ((nTempLR) / 685.0f * 22.0f);
		nTempLR -= m_nPaddingLeftRight_sub_cover * 2;
		nTempLR -= m_nPaddingSelect_sub * 2;

		nTempH = (int) (nTempLR / (float) curBookInfo.getWidth() * curBookInfo.getHeight());

		ftemp2 = (nTempH - m_nPaddingSelect_sub * 2) / 610.0f;
		m_nPaddingTop_sub_cover = (int) (8.0f * ftemp2);
		m_nPaddingBottom_sub_cover = (int) (37.0f * ftemp2);

		m_nSubCoverWidth = nTempLR;
		m_nSubCoverHeight = nTempH;

		// 24 dp plus 10 dp, in pixels.
		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);
	}


	/**
	 * Looks up and wires the title, buttons, album name, cover flow and thumbnail grid. It expects
	 * at least one spread in albumPageItemList because it ends with setPageText(0).
	 */
	private void InitView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		// WHERE_SIMPLE_BOOK selects the simple-album title here and the fill button in initPopUpView.
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			txtTopTitle.setText(getString(R.string.title_album_simple));
		} else {
			txtTopTitle.setText(getResources().getString(R.string.title_album_design));
		}

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.tvChangeLayout).setVisibility(View.GONE);
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		findViewById(R.id.tvDelPage).setOnClickListener(this);

		tvAddPage = (TextView) findViewById(R.id.tvAddPage);
		tvDelPage = (TextView) findViewById(R.id.tvDelPage);

		// The save button writes to the database through TaskSaveDesignBook; saving to
		// SharedPreferences JSON goes through TaskSaveBook instead.
		findViewById(R.id.btnSavebox).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new TaskSaveDesignBook().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new TaskSaveDesignBook().execute();
			}
		});
		((TextView) findViewById(R.id.btnSavebox)).setText(R.string.save_photobook);

		rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);

		((RelativeLayout) findViewById(R.id.li_PhotoName)).setOnClickListener(this);
		findViewById(R.id.tvBtnChangeName).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_albumName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		setPagePriceInfo();

		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// On each spread change it records the spread and cancels any pending sync. It starts
			// the one-second timer that later moves the thumbnail grid, except for the first event
			// and for changes started from the grid. It then updates the labels and clears the
			// touched slot, so the edit buttons only act on slots clicked on the current spread.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedMainPos = position;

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
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (vTouched != null) {
					if (vTouched.getTag(R.string.TAG_POSITION) != null && vTouched.getTag(R.string.TAG_IMGNUM) != null) {
						m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
						m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));

						boolean bHaveImage = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));

						// Second click of a switch: both slots lose their trim and rotation and
						// get their original file back as local path before switchImages swaps
						// them, then both pages and slots are marked changed.
						if (m_bMove) {
							m_bMove = false;

							// Clears m_bMove first, then redraws with only the target slot
							// selected.
							onImageSelect();

							if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size())
								return;
							if (m_nTouchedImgPos < 0
									|| m_nTouchedImgPos >= albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
											.size())
								return;
							if (m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= albumPageItemList
									.get(m_nTouchedMovePagePos).getPageImageList().size())
								return;

							albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos).deleteTrimInfo();
							albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos).setRotation(0);
							albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos)
											.setLocalPath(albumPageItemList.get(m_nTouchedMovePagePos)
													.getPageImageList().get(m_nTouchedMoveImgPos).m_strFullPath);

							albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos).deleteTrimInfo();
							albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos).setRotation(0);
							albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos).setLocalPath(
											albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
													.get(m_nTouchedImgPos).m_strFullPath);

							AlbumImageItem image1 = albumPageItemList.get(m_nTouchedMovePagePos)
									.getPageImageList().get(m_nTouchedMoveImgPos);
							AlbumImageItem image2 = albumPageItemList.get(m_nTouchedPagePos)
									.getPageImageList().get(m_nTouchedImgPos);

							switchImages(image1, image2);

							(albumPageItemList.get(m_nTouchedMovePagePos)).setPageChange();
							albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList()
									.get(m_nTouchedMoveImgPos).isChanged = true;

							(albumPageItemList.get(m_nTouchedPagePos)).setPageChange();
							albumPageItemList.get(m_nTouchedPagePos).getPageImageList()
									.get(m_nTouchedImgPos).isChanged = true;
						} else {
							// An empty slot opens the gallery at once; a filled slot is
							// highlighted and the edit bar is shown.
							if (!bHaveImage) {
								onSelectOneImageFromGallery();
							} else {
								onImageSelect();
								showSubMenu();
							}
						}

						// Kept as the source view for a later switch; switchImages above already
						// read the value set by the click before the switch button was pressed.
						vTouchedMove = vTouched;
						vTouched = null;
					}
				}
			}
		});

		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});

		lstFrames = (GridView) findViewById(R.id.lstFrames);
		lstFrames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSubPos = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		lstFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Passing true makes the cover flow's resulting onItemSelected skip the sync
				// timer, since the grid is already on this spread.
				selectedSubList(position, true);
			}
		});

		// Labels start on spread 0, which reads list entries 0 and 1.
		setPageText(0);
	}


	/**
	 * Refreshes the labels and the add and delete buttons for the spread the cover flow shows.
	 */
	private void onShowAddDeleteView() {
		int selectedPage = fancyCoverFlowMain.getSelectedItemPosition();
		setPageText(selectedPage);
	}


	/**
	 * Opens the gallery in single-pick mode; the chosen file comes back to onActivityResult under
	 * REQ_CODE_TAKE_GALLERY and is written into the touched slot.
	 */
	private void onSelectOneImageFromGallery() {
		Intent intentGallery = new Intent(this, AlbumGalleryActivity.class);
		intentGallery.putExtra("key_one_select", true);
		intentGallery.putExtra("key_which_type", 200);
		intentGallery.putExtra("key_from_where", m_nFromWhere);
		intentGallery.putExtra("key_size_id", m_nSizeId);
		intentGallery.putExtra("key_pidx", m_nPidx);
		startActivityForResult(intentGallery, REQ_CODE_TAKE_GALLERY);
	}


	/**
	 * Shows the edit bar and starts its 5-second hide countdown.
	 */
	private void showSubMenu() {
		layoutEdit.setVisibility(View.VISIBLE);

		setTimeForHideEdit();
	}


	/**
	 * Leaves at most one slot selected: clears every slot, selects the touched one if both indexes
	 * are in range, and refreshes the cover flow without re-posting the thumbnail refresh.
	 */
	public void onImageSelect() {
		for (int i = 0; i < albumPageItemList.size(); ++i) {
			for (int j = 0; j < albumPageItemList.get(i).getPageImageList().size(); ++j) {
				albumPageItemList.get(i).getPageImageList().get(j).setSelected(false);
			}
		}

		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size())
			return;
		if (m_nTouchedImgPos < 0
				|| m_nTouchedImgPos >= albumPageItemList.get(m_nTouchedPagePos).getPageImageList().size())
			return;

		albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)
				.setSelected(true);

		setAdapter(false);
	}


	/**
	 * Forgets the touched slot, the switch source and move mode, and clears every selection flag.
	 * Views are not refreshed here.
	 */
	private void initTouchedValue() {
		m_bMove = false;

		vTouched = null;

		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;

		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		for (int i = 0; i < albumPageItemList.size(); ++i) {
			AlbumPageItem pageItem = albumPageItemList.get(i);

			for (int j = 0; j < pageItem.getPageImageList().size(); ++j) {
				pageItem.getPageImageList().get(j).setSelected(false);
			}
		}
	}


	/**
	 * Returns true if any page of a full spread has no PNG on disk, or if building its File
	 * throws, as a null path does. With an odd list length the last page is not checked.
	 */
	private boolean isCheckDeletedPage() {
		for (int i = 0; i < albumPageItemList.size() / 2; ++i) {
			AlbumPageItem pageItem1 = albumPageItemList.get(i * 2 + 0);
			AlbumPageItem pageItem2 = albumPageItemList.get(i * 2 + 1);

			try {
				if ((new File(pageItem1.getPageImgMPath()).exists() == false))
					return true;

				if ((new File(pageItem2.getPageImgMPath()).exists() == false))
					return true;
			} catch (Exception e) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Empties every slot whose local file is missing; a path that makes File throw is treated the
	 * same way. It returns false in every case.
	 */
	private boolean isCheckImage() {
		for (int i = 0; i < albumPageItemList.size(); ++i) {
			AlbumPageItem pageItem = albumPageItemList.get(i);

			for (int j = 0; j < pageItem.getPageImageList().size(); ++j) {
				AlbumImageItem imageItem = pageItem.getPageImageList().get(j);

				try {
					if ((new File(imageItem.m_strLocalPath).exists() == false)) {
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
     * Runs on the Timer thread, so it only posts HANDLE_SLEEP (7) and leaves the UI work to
     * mHandler.
     */
    class timerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(7);
		}
	}


	/**
	 * Replaces the timer field with a new Timer that first fires after 1 s and then every second,
	 * until HANDLE_SLEEP stops it.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new timerTask(), 1000, 1000);
	}


	/**
	 * Cancels and drops the current timer; once the field is null, later calls skip that part.
	 */
	private void stopTimer() {

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		timerTask task = new timerTask();
		task.cancel();

	}


	/**
	 * Finds the edit bar and wires each of its buttons to onClickEdit. layoutEdit is only set
	 * here, so this must run before showSubMenu or mMenuHideHandler use it.
	 */
	private void initPopUpView() {
		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		findViewById(R.id.btn_gallery).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_rotate).setOnClickListener(onClickEdit);
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			findViewById(R.id.btn_fill).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_fill).setOnClickListener(onClickEdit);
		} else {
			findViewById(R.id.btn_fill).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_effect).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_crop).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_delete).setOnClickListener(onClickEdit);
		findViewById(R.id.btn_switch).setOnClickListener(onClickEdit);

	}


	/**
	 * Shows the new name and writes it into the matching album entry of the stored JSON. Category
	 * 200 uses one preference key and every other category the other. If the stored object has no
	 * Albums array, getJSONArray throws JSONException and nothing is written.
	 */
	private void setAlbumName()
	{
		TextView albumName = (TextView) findViewById(R.id.tv_albumName);
		albumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
		SharedPreferences prefs = getSharedPreferences("imory", Context.MODE_PRIVATE);
		try
		{
			String albumKey;
			if (curBookInfo.getCategory() == 200)
				albumKey = "key_album_bunhal";
			else
				albumKey = "key_album_advance";

			// An absent key parses as an empty object.
			JSONObject object = new JSONObject(prefs.getString(albumKey, "{}"));
			JSONArray array = object.getJSONArray("Albums");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				// Entries without an albumId are skipped; the first matching entry is updated.
				if (!obj.isNull("albumId"))
					if (obj.getLong("albumId") == curBookInfo.getAlbumId())
					{
						obj.put("albumName", curBookInfo.getAlbumName());
						break;
					}
			}

			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(albumKey, object.toString());
			edit.commit();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Calls haveImage on every slot of every page and does not use the return values.
	 */
	private void setPagePriceInfo()
	{
		for (int p = 0; p < albumPageItemList.size(); p++)
			for (int i = 0; i < albumPageItemList.get(p).getPageImageList().size(); i++)
				albumPageItemList.get(p).getPageImageList().get(i).haveImage();
	}


	/**
	 * Moves the thumbnail grid's position and highlight to a spread and updates the labels; the
	 * timer path reaches it one second after a swipe.
	 */
	private void selectedMainList(int position)
	{
		lstFrames.setSelection(position);

		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();

		setPageText(position);
	}


	/**
	 * Moves the cover flow and the grid highlight to a spread. isScrolling becomes
	 * m_bSelectedSubList, which decides whether the cover flow's next onItemSelected skips the
	 * sync timer.
	 */
	private void selectedSubList(int position, boolean isScrolling)
	{
		m_bSelectedSubList = isScrolling;

		fancyCoverFlowMain.setSelection(position);

		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();

		setPageText(position);
	}


	/**
	 * Labels both pages of a spread and shows the add and delete buttons only on body spreads.
	 * Body labels come from list position: on spread 3 of a book without prologue, the left page
	 * (index 6) reads 6 - 3 = 3p and the right page (index 7) reads 6 - 2 = 4p.
	 */
	private void setPageText(final int position)
	{
		TextView tvLeft = (TextView) findViewById(R.id.lefttext);
		TextView tvRight = (TextView) findViewById(R.id.righttext);

		// Throws IndexOutOfBoundsException if the list has fewer than 2*position+2 entries.
		AlbumPageItem leftAlbum = albumPageItemList.get(position * 2);
		AlbumPageItem rightAlbum = albumPageItemList.get((position * 2) + 1);

		tvLeft.setVisibility(View.VISIBLE);

		// Every special page type hides the add and delete buttons; only the final else, used for
		// body pages, shows them. Types 6 and 8 are blank fillers, so their label is hidden.
		if (leftAlbum.getPageType() == 6)
		{
			tvLeft.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 1)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 8)
		{
			tvLeft.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 2)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 4)
		{
			tvLeft.setText("에필로그");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 9)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 5)
		{
			tvLeft.setText("뒷커버");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else if (leftAlbum.getPageType() == 7)
		{
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		}
		else
		{
			tvLeft.setText((position * 2 - 3) + "p");
			tvAddPage.setVisibility(View.VISIBLE);
			tvDelPage.setVisibility(View.VISIBLE);
		}

		tvRight.setVisibility(View.VISIBLE);

		// The right label is hidden for the blanks 9 and 7; types 6, 8, 4 and 5 keep whatever text
		// the view already had.
		if (rightAlbum.getPageType() == 6)
		{
		}
		else if (rightAlbum.getPageType() == 1)
		{
			tvRight.setText("커버");
		}
		else if (rightAlbum.getPageType() == 8)
		{
		}
		else if (rightAlbum.getPageType() == 2)
		{
			tvRight.setText("프롤로그");
		}
		else if (rightAlbum.getPageType() == 4)
		{
		}
		else if (rightAlbum.getPageType() == 9)
		{
			tvRight.setVisibility(View.INVISIBLE);
		}
		else if (rightAlbum.getPageType() == 5)
		{
		}
		else if (rightAlbum.getPageType() == 7)
		{
			tvRight.setVisibility(View.INVISIBLE);
		}
		else
			tvRight.setText(((position * 2) - 2) + "p");
	}


	/**
	 * Empties the touched slot in both the page model and the flat AlbumContents list, then
	 * re-renders the spread that holds it. The spread index is page / 2, so page 5 is on spread 2.
	 */
	private void deleteImage()
	{
		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size())
			return;
		if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= albumPageItemList.get(m_nTouchedPagePos).getPageImageList().size())
			return;

		AlbumImageItem item = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		item.deleteImage();
		// Finds the flat list entry by counting the slots of every page before the touched one.
		AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
		info.m_strLocalPath = "";
		info.m_strFolderId = "";
		info.m_lLocalThumbId = -1;

		info.setHaveImage(false);

		// API level 11 is the same HONEYCOMB check used elsewhere; below it the task runs on the
		// default executor.
		if (Build.VERSION.SDK_INT >= 11)
			(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();

		setPagePriceInfo();
		// The flags are set after the render task has started; TaskSaveOnePageToFile renders both
		// pages without reading them, while the changed-page tasks render only flagged pages.
		albumPageItemList.get(m_nTouchedPagePos).setPageChange();
		albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
	}


	/**
	 * The first call attaches MainAdapter and jumps to selectedMainPos; later calls only refresh
	 * it. With isMove, a background thread waits 500 ms and then asks mHandler to create or
	 * refresh the thumbnail adapter on the UI thread.
	 */
	private void setAdapter(boolean isMove)
	{
		if (adapterMain == null)
		{
			adapterMain = new MainAdapter();
			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
			fancyCoverFlowMain.setSelection(selectedMainPos);
		}
		else
			adapterMain.notifyDataSetChanged();

		// The delay is on its own thread so the UI thread is not blocked; if the thread is
		// interrupted, the grid is not refreshed.
		if (isMove)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(500);
						mHandler.sendEmptyMessage(4);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}

	}


	/**
	 * Converts a slot of the touched page into its index in AlbumContents.arrBunHalFiles by adding
	 * the getImgCnt of every page before m_nTouchedPagePos. Example: earlier pages with 0, 1 and 0
	 * slots and slot 2 on the touched page give 0 + 1 + 0 + 2 = 3.
	 */
	private int getAlbumContentIndexBy(int pageNo, int viewIndex)
	{
		int nPageParams = 0;

		for (int i = 0; i < m_nTouchedPagePos; i++)
			nPageParams += albumPageItemList.get(i).getImgCnt();

		return nPageParams + viewIndex;
	}


	/**
	 * Applies an editor's result to the slot in m_nTouchedPagePos and m_nTouchedImgPos, which must
	 * still point at the slot that started the editor. Each branch re-renders that slot's spread
	 * and marks the page and slot changed; a result other than RESULT_OK changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (requestCode == REQ_CODE_TAKE_GALLERY)
			{
				// A gallery pick replaces both the original and the working path and drops the old
				// trim, so setRectToAllImageInPage below can fit a new centred crop. The flat
				// AlbumContents entry gets the same path, folder id and thumbnail id.
				String filepath = data.getStringExtra("select_one_image_path");

				String folderid = data.getStringExtra("key_folderid");
				long thumbid = data.getLongExtra("key_thumbid", 0);
				// Any failure here is logged and reported silently with the page count and the
				// touched page's slot count; the slot can then be left partly updated.
				try
				{
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setFullPath(filepath);
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(filepath);
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();
					AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos));
					info.setHaveImage(true);
					info.m_strFolderId = folderid;
					info.m_lLocalThumbId = thumbid;
					info.setLocalPath(filepath);
					info.setFullPath(filepath);

					setRectToAllImageInPage(m_nTouchedPagePos);
					setPagePriceInfo();

					(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
					albumPageItemList.get(m_nTouchedPagePos).setPageChange();
					albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;

				}
				catch (Exception e)
				{
					e.printStackTrace();
					SMLog.e("DEBUG", e);
					ACRA.getErrorReporter().handleSilentException(
							new Exception(String.format("{arrayBook:%s,\n" + "arrayBook.get(m_nTouchedPagePos).getPageImageList():%s,\n}", albumPageItemList.size(), m_nTouchedPagePos < 0 || m_nTouchedPagePos >= albumPageItemList.size() ? "no page " + m_nTouchedPagePos : albumPageItemList
									.get(m_nTouchedPagePos).getPageImageList().size())));
					new Throwable("dev");
				}

			}
			else if (requestCode == REQ_CODE_IMAGE_EDITED)
			{
				// A filter result only replaces the working file; the original path and the trim
				// rect stay as they were.
				String editfilepath = data.getStringExtra("key_dst_path");
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(editfilepath);
				setRectToAllImageInPage(m_nTouchedPagePos);
				setPagePriceInfo();
				(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
				albumPageItemList.get(m_nTouchedPagePos).setPageChange();
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
			else if (requestCode == REQ_CODE_IMAGE_CROPED)
			{
				// The crop edges come back as floats and are truncated. setTrimInfo below takes x,
				// y, width and height, so left 100 and right 500 become x 100 and width 400.
				String filepath = data.getStringExtra("key_dst_path");

				int selectLeft = (int) data.getFloatExtra("left", 0f);
				int selectTop = (int) data.getFloatExtra("top", 0f);
				int selectRight = (int) data.getFloatExtra("right", 0f);
				int selectBottom = (int) data.getFloatExtra("bottom", 0f);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(filepath);

				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setTrimInfo(selectLeft, selectTop, selectRight - selectLeft , selectBottom - selectTop);

				setPagePriceInfo();
				(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
				albumPageItemList.get(m_nTouchedPagePos).setPageChange();
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
			else if (requestCode == REQ_CODE_IMAGE_ROTATED)
			{
				// The rotated file becomes the original path as well, so later rotate and crop
				// sessions start from it, and the old trim is dropped so a new centred crop is
				// fitted.
				String newFilePath = data.getStringExtra("key_dst_path");
				AlbumImageItem piece = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
				piece.setHaveImage(true);
				piece.m_strFullPath = newFilePath;

				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(newFilePath);
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();
				setRectToAllImageInPage(m_nTouchedPagePos);
				setPagePriceInfo();

				(new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2))).execute();
				albumPageItemList.get(m_nTouchedPagePos).setPageChange();
				albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Builds a slot view at the slot's book coordinates times alpha, clamped at 0; x = 200 with
	 * alpha 0.25, for example, gives a 50 px left margin. A filled slot gets a background and no
	 * bitmap, because the photo is part of the rendered page PNG MainAdapter loads behind it; an
	 * empty slot shows an add icon.
	 */
	private ImageView createImageView(AlbumImageItem item, float alpha, int position)
	{
		int x = (int) (item.getX() * alpha);
		int y = (int) (item.getY() * alpha);
		int w = (int) (item.getW() * alpha);
		int h = (int) (item.getH() * alpha);

		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (w < 0)
			w = 0;
		if (h < 0)
			h = 0;

		final ImageView imageview = new ImageView(this);
		RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParam.width = w;
		mParam.height = h;
		mParam.setMargins(x, y, 0, 0);
		imageview.setLayoutParams(mParam);
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// A selected slot looks different while a switch is pending (m_bMove) than when it is just
		// selected.
		if (item.haveImage())
		{
			imageview.setImageBitmap(null);
			if (item.isSelected())
				if (m_bMove)
					imageview.setBackgroundResource(R.drawable.bg_black_opt);
				else
					imageview.setBackgroundResource(R.drawable.img_red_select_h);
			else
				imageview.setBackgroundResource(R.drawable.no_image);
		}
		else
		{
			imageview.setImageBitmap(null);
			imageview.setScaleType(ImageView.ScaleType.CENTER);
			imageview.setPadding(5, 5, 5, 5);
			imageview.setImageResource(R.drawable.btn_page_add);
		}

		return imageview;
	}


	/**
	 * Renders one page into a new ARGB bitmap. nScale 3 uses the main width with the height taken
	 * from the aspect ratio, 2 the main width and height, and 1 the thumbnail size. Any other
	 * value leaves the size at 0, so createBitmap throws and null is returned. A failure after
	 * allocation returns the partly drawn bitmap.
	 */
	private Bitmap getImageBitmap(AlbumPageItem item, int position, int nScale, boolean is600dpi)
	{
		int nSpreadCount = albumPageItemList.size() / 2;
		float alpha = 1.0f;
		int dst_width = 0;
		int dst_height = 0;

		// position is a spread index, so both pages of the first and last spreads use the cover
		// sizes.
		if (position == 0 || position == nSpreadCount - 1) // cover
		{
			if (nScale == 3)
			{
				dst_width = m_nMainCoverWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = (int) (alpha * curBookInfo.getHeight());
			}
			else if (nScale == 2)
			{
				dst_width = m_nMainCoverWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nMainCoverHeight;
			}
			else if (nScale == 1)
			{
				dst_width = m_nSubCoverWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nSubCoverHeight;
			}
		}
		else
		{
			if (nScale == 3)
			{
				dst_width = m_nMainItemWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = (int) (alpha * curBookInfo.getHeight());
			}
			else if (nScale == 2)
			{
				dst_width = m_nMainItemWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nMainItemHeight;
			}
			else if (nScale == 1)
			{
				dst_width = m_nSubItemWidth;
				alpha = (float) dst_width / curBookInfo.getWidth();
				dst_height = m_nSubItemHeight;
			}
		}

		Bitmap mutableBitmap = null;
		try
		{
			// ARGB_8888 leaves undrawn areas transparent, as for types 6 and 7.
			mutableBitmap = Bitmap.createBitmap(dst_width, dst_height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mutableBitmap);
			MyPaint pp = new MyPaint();

			if (item.getPageType() == 6)
			{

			}
			else if (item.getPageType() == 8)
			{
				canvas.drawColor(this.getResources().getColor(R.color.white));
			}
			else if (item.getPageType() == 9)
			{
				canvas.drawColor(this.getResources().getColor(R.color.white));
			}
			else if (item.getPageType() == 5)
			{
				// The back cover draws its background image stretched over the whole page and has
				// no photo slots.
				Bitmap src_bitmap2 = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 512);
				if (src_bitmap2 != null)
				{
					canvas.drawBitmap(src_bitmap2, new Rect(0, 0, src_bitmap2.getWidth(), src_bitmap2.getHeight()), new Rect(0, 0, dst_width, dst_height), pp);
					src_bitmap2.recycle();
				}
			}
			else if (item.getPageType() == 7)
			{

			}
			else
			{
				for (AlbumImageItem piece : item.getPageImageList())
				{
					// Slot coordinates are in book units; with alpha 0.25, a slot at x 100 and w
					// 400 covers pixels 25 to 125.
					int left = (int) (piece.getX() * alpha);
					int top = (int) (piece.getY() * alpha);
					int right = (int) ((piece.getX() + piece.getW()) * alpha);
					int bottom = (int) ((piece.getY() + piece.getH()) * alpha);

					if (piece.haveImage())
					{
						Bitmap src_bitmap = null;

						// Slots flagged isTrimming are drawn from the whole file with rotation 0;
						// the others are cut to their trim rect and rotated first. Both calls pass
						// 512 to the Utils decoder.
						if (piece.isTrimming)
							src_bitmap = Utils.getBitmapWithRotation(piece.getPath(), 0, 512);
						else
							src_bitmap = Utils.getBitmapWithRectWithRotation(piece.getPath(), piece.getTrimX(), piece.getTrimY(), piece.getTrimWidth(), piece.getTrimHeight(), piece.getRotation(), 512);

						if (src_bitmap != null)
						{
							canvas.drawBitmap(src_bitmap, new Rect(0, 0, src_bitmap.getWidth(), src_bitmap.getHeight()), new Rect(left, top, right, bottom), pp);

							src_bitmap.recycle();
							src_bitmap = null;
						}
					}
				}
			}

			// the page's own image is drawn over the whole canvas for every page type
			Bitmap srcLogoBitmap = Utils.getSafeDecodeBitmap(item.getImgPath(), 512);
			if (srcLogoBitmap != null)
			{
				canvas.drawBitmap(srcLogoBitmap, new Rect(0, 0, srcLogoBitmap.getWidth(), srcLogoBitmap.getHeight()), new Rect(0, 0, dst_width, dst_height), pp);
				srcLogoBitmap.recycle();
				srcLogoBitmap = null;
			}

		}
		catch (OutOfMemoryError err)
		{
			err.printStackTrace();
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}

		return mutableBitmap;
	}


	/**
	 * Rebuilds the page list from the GlobalStat templates and the gallery picks. With prologue
	 * and epilogue the order is blank 6, cover 1, blank 8, prologue 2, body pages 3, epilogue 4,
	 * blank 9, back cover 5, blank 7. Without them it is blank 6, cover 1, body pages, back cover
	 * 5, blank 7.
	 */
	private void combinArray(){
		albumPageItemList.clear();

		int nPageCnt                        = 0;
		int nTotalCnt                       = 0;
		boolean bOnlyAlter                  = false;

		nPageCnt=globalStat.getBunhalSelectBookInfo().getMinPage();
		bOnlyAlter = globalStat.getDesignTemplateHaveP_Epilog();

		if(bOnlyAlter){
			// Example: minPage 20 and addPage 2 with prologue and epilogue give 8 + 20 + 2 = 30
			// entries, which is 15 spreads.
			nTotalCnt = 8 + nPageCnt + curBookInfo.getAddPage() ; //앨범커버,면지, 추가=일반템플릿 페이지수, 빈페이지(marginAdjast때문에필요), 뒷면지, 앨범커버
		}
		else{
			nTotalCnt = 4 + nPageCnt + curBookInfo.getAddPage() ; //앨범커버,면지, 추가=일반템플릿 페이지수, 빈페이지(marginAdjast때문에필요), 뒷면지, 앨범커버
		}

		// Rounded down to an even count so templates repeat in pairs: with 7 templates, body page
		// k uses template k % 6.
		int nTpl=globalStat.getBunhalTemplatePageList().size();
		if(nTpl%2==1) nTpl--;

		for(int i=0; i< nTotalCnt; i++){
			AlbumPageItem item = new AlbumPageItem();

			if(globalStat.getDesignTemplateHaveP_Epilog()){
				if(i==0){
					item.setPageType(6);
					albumPageItemList.add(item);
				}
				else if(i==1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.setPageImageInfo(getImageArray(1, 1000));
					item.setPageType(1);
					albumPageItemList.add(item);
				}
				else if(i==2){
					item.setPageType(8);
					albumPageItemList.add(item);
				}
				else if(i==3){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					item.setPageImageInfo(getImageArray(2, 1100));
					item.setPageType(2);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-3-1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					item.setPageImageInfo(getImageArray(4, 1200));
					item.setPageType(4);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-2-1){
					item.setPageType(9);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-1-1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					// The back cover keeps the cover template for its images but has no photo
					// slots.
					item.getPageImageList().clear();//cover이미지없음
					item.setPageType(5);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt+0-1){
					item.setPageType(7);
					albumPageItemList.add(item);
				}
				else{
					// Body page k = i - 4 uses template k % nTpl and the gallery picks whose
					// pageNum is k.
					item.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((i - 4)%nTpl));
					ArrayList<AlbumContents.BookPageImageInfo> arrImageInfo = getImageArray(3, (i - 4));
					item.setPageImageInfo(arrImageInfo);
					item.setPageType(3);
					// In this branch a body page is only added if it has at least one picked
					// image; the branch without prologue adds every body page.
					if(arrImageInfo.size() > 0)
						albumPageItemList.add(item);
				}
			}
			else{
				if(i==0){
					item.setPageType(6);
					albumPageItemList.add(item);
				}
				else if(i==1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.setPageImageInfo(getImageArray(1, 1000));
					item.setPageType(1);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt-1-1){
					item.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					item.getPageImageList().clear();//cover이미지없음
					item.setPageType(5);
					albumPageItemList.add(item);
				}
				else if(i==nTotalCnt+0-1){
					item.setPageType(7);
					albumPageItemList.add(item);
				}
				else{
					// Without prologue and epilogue, body pages start at list index 2, so page k =
					// i - 2.
					item.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((i - 2)%nTpl));
					item.setPageImageInfo(getImageArray(3, (i - 2)));
					item.setPageType(3);
					albumPageItemList.add(item);
				}
			}
		}
	}


	/**
	 * Returns the centre of the image for every input, since both paths after the extension test
	 * build the same point. Example: a 4000x3000 image gives (2000, 1500).
	 */
	private Point getTrimRectCenterPoint(String strImgPath, int nWidth, int nHeight){
		int nPos    = strImgPath.lastIndexOf('.');
		String ext = "";
		if(nPos>-1) ext = strImgPath.substring(nPos+1);

		if(!ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("jpeg"))
			return new Point(nWidth/2, nHeight/2);

		return new Point(nWidth/2, nHeight/2);
	}


	/**
	 * Fits a centre crop of the slot's image to the slot's aspect ratio and stores it as the trim
	 * rect. Example: a 4000x3000 photo in a 300x300 slot takes the first branch and gets x 500, y
	 * 0, size 3000x3000; in a 400x100 slot it takes the second and gets x 0, y 1000, size
	 * 4000x1000.
	 */
	private void setRectToPageImage(int pageNum, int imageNum){
		AlbumImageItem info = albumPageItemList.get(pageNum).getPageImageList().get(imageNum);
		String fileName = info.getPath();

		int width,height;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the dimensions without allocating pixels; a file
		// BitmapFactory cannot decode leaves outWidth and outHeight at -1.
		BitmapFactory.decodeFile(fileName, options);
		width = options.outWidth;
		height = options.outHeight;

		// The EXIF rotation is taken only for untrimmed slots; 90 or 270 swaps width and height so
		// the crop is computed on the image as it will be displayed.
		if(!info.isTrimming()) {
			info.setRotation(Utils.GetExifOrientation(fileName));
			if(info.getRotation() == 90 || info.getRotation() == 270){
				int w = width;
				width = height;
				height = w;
			}
		}

		Point ptCenterTrim = getTrimRectCenterPoint(fileName, width, height);
		int trim_x = ptCenterTrim.x;
		int trim_y = ptCenterTrim.y;

		int layout_width = info.getWidth();
		int layout_height = info.getHeight();

		int trim_width;
		int trim_height;
		// A slot that is relatively taller than the image keeps the full image height and crops
		// the sides; otherwise it keeps the full width and crops top and bottom.
		if((float)layout_height / layout_width > (float)height / width){
			trim_width = (int)((float)layout_width/layout_height * height);
			trim_height = height;

			int trim_x_half = trim_width / 2;
			if(trim_x < trim_x_half)
				trim_x = trim_x_half;
			else if(trim_x > width - trim_x_half)
				trim_x = width - trim_x_half;

			trim_x = trim_x - trim_x_half;
			trim_y = 0;
		}
		else{
			trim_height = (int)((float)layout_height/layout_width * width);
			trim_width = width;

			int trim_y_half = trim_height / 2;
			if(trim_y < trim_y_half)
				trim_y = trim_y_half;
			else if(trim_y > height - trim_y_half)
				trim_y = height - trim_y_half;

			trim_y = trim_y - trim_y_half;
			trim_x = 0;

			height = trim_height;
		}

		info.trimX = trim_x;
		info.trimY = trim_y;
		info.trimWidth = trim_width;
		info.trimHeight = trim_height;
	}


	/**
	 * Applies the centre-crop fit of setRectToPageImage to every filled slot on every page.
	 */
	private void setRectToAllImage(){
		for(int nIdx=0; nIdx<albumPageItemList.size(); nIdx++){
			AlbumPageItem pageItemList = albumPageItemList.get(nIdx);
			for(int nIdx2=0; nIdx2<pageItemList.getPageImageList().size(); nIdx2++){
				AlbumImageItem info = pageItemList.getPageImageList().get(nIdx2);
				if(info.haveImage()) {
					String fileName;
					// an image without a path gets an empty local path and no trim rect
					if(info.getPath() == null) {
						info.setLocalPath("");
						continue;
					}
					fileName = info.getPath();

					int width,height;
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileName, options);
					width = options.outWidth;
					height = options.outHeight;

					if(!info.isTrimming()) {
						info.setRotation(Utils.GetExifOrientation(fileName));
						if(info.getRotation() == 90 || info.getRotation() == 270){
							int w = width;
							width = height;
							height = w;
						}
					}

					Point ptCenterTrim = getTrimRectCenterPoint(fileName, width, height);
					int trim_x = ptCenterTrim.x;
					int trim_y = ptCenterTrim.y;

					int layout_width = info.getWidth();
					int layout_height = info.getHeight();

					int trim_width;
					int trim_height;
					if((float)layout_height / layout_width > (float)height / width){
						trim_width = (int)((float)layout_width/layout_height * height);
						trim_height = height;

						int trim_x_half = trim_width / 2;
						if(trim_x < trim_x_half)
							trim_x = trim_x_half;
						else if(trim_x > width - trim_x_half)
							trim_x = width - trim_x_half;

						trim_x = trim_x - trim_x_half;
						trim_y = 0;
					}
					else{
						trim_height = (int)((float)layout_height/layout_width * width);
						trim_width = width;

						int trim_y_half = trim_height / 2;
						if(trim_y < trim_y_half)
							trim_y = trim_y_half;
						else if(trim_y > height - trim_y_half)
							trim_y = height - trim_y_half;

						trim_y = trim_y - trim_y_half;
						trim_x = 0;

						height = trim_height;
					}

					info.trimX = trim_x;
					info.trimY = trim_y;
					info.trimWidth = trim_width;
					info.trimHeight = trim_height;
				}
			}
		}
	}


	/**
	 * Same centre-crop fit as setRectToPageImage, but only for filled slots that are not flagged
	 * isTrimming, so a crop chosen by the user is kept.
	 */
	private void setRectToAllImageInPage(int pageNum){
		for(int nIdx2=0; nIdx2<albumPageItemList.get(pageNum).getPageImageList().size(); nIdx2++){
			AlbumImageItem info = albumPageItemList.get(pageNum).getPageImageList().get(nIdx2);
			if(info.haveImage() && !info.isTrimming()){
				String fileName = info.getPath();

				int width,height;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, options);
				width = options.outWidth;
				height = options.outHeight;

				// Reading EXIF is skipped for a null path, so a null path keeps the slot's stored
				// rotation.
				if(fileName != null)
					info.setRotation(Utils.GetExifOrientation(fileName));

				if(info.getRotation() == 90 || info.getRotation() == 270){
					int w = width;
					width = height;
					height = w;
				}

				Point ptCenterTrim = getTrimRectCenterPoint(fileName, width, height);
				int trim_x = ptCenterTrim.x;
				int trim_y = ptCenterTrim.y;

				int layout_width = info.getWidth();
				int layout_height = info.getHeight();

				int trim_width;
				int trim_height;
				if((float)layout_height / layout_width > (float)height / width){
					trim_width = (int)((float)layout_width/layout_height * height);
					trim_height = height;

					int trim_x_half = trim_width / 2;
					if(trim_x < trim_x_half)
						trim_x = trim_x_half;
					else if(trim_x > width - trim_x_half)
						trim_x = width - trim_x_half;

					trim_x = trim_x - trim_x_half;
					trim_y = 0;
				}
				else{
					trim_height = (int)((float)layout_height/layout_width * width);
					trim_width = width;

					int trim_y_half = trim_height / 2;
					if(trim_y < trim_y_half)
						trim_y = trim_y_half;
					else if(trim_y > height - trim_y_half)
						trim_y = height - trim_y_half;

					trim_y = trim_y - trim_y_half;
					trim_x = 0;

					height = trim_height;
				}

				info.trimX = trim_x;
				info.trimY = trim_y;
				info.trimWidth = trim_width;
				info.trimHeight = trim_height;
			}
		}
	}


	/**
	 * Finds the stored album whose albumId matches the selected book and rebuilds the pages from
	 * its arrBook JSON. A JSON error is logged and leaves whatever pages were parsed before it.
	 */
	private void loadAlbum(){
		albumPageItemList.clear();
		SharedPreferences pref = getSharedPreferences("imory", 0);
		JSONArray arr;
		JSONObject object;
		try{
			String key;
			if(curBookInfo.getCategory() == 200){
				key = "key_album_bunhal";
			}
			else
				key = "key_album_advance";

			// Category 200 uses one preference key and every other category the other, as in
			// setAlbumName and TaskSaveBook.
			JSONObject jsonAlbum = new JSONObject(pref.getString(key, "{}"));
			JSONArray otherArr = jsonAlbum.getJSONArray("Albums");
			for(int i=0; i<otherArr.length(); i++){
				object = otherArr.getJSONObject(i);
				if(!object.isNull("albumId")){
					if(object.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId()){
						arr = (JSONArray) object.get("arrBook");
						for(int nIdx=0; nIdx<arr.length(); nIdx++){
							AlbumPageItem item = new AlbumPageItem(((JSONObject) arr.get(nIdx)));

							albumPageItemList.add(item);
						}
						break;
					}
				}

				m_strCoverName=object.getString("cover");
			}

		}catch(Exception e){
			SMLog.e("DEBUG", e);
			e.printStackTrace();
		}
	}


	/**
	 * Collects gallery picks from AlbumContents.arrBunHalFiles for one section. Types 1, 2 and 4
	 * take every filled entry of that page type and ignore nPageNum; any other type takes the
	 * filled type-3 entries whose pageNum equals nPageNum. The list holds the same objects as the
	 * shared list, not copies.
	 */
	public ArrayList<AlbumContents.BookPageImageInfo> getImageArray(int nSecType, int nPageNum) {
		ArrayList<AlbumContents.BookPageImageInfo> arrReturn = new ArrayList<AlbumContents.BookPageImageInfo>();
		if(nSecType == 1){  //type cover
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 1 && AlbumContents.arrBunHalFiles.get(i).haveImage)
					arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		else if(nSecType == 2){ //type prolog
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 2 && AlbumContents.arrBunHalFiles.get(i).haveImage)
					arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		else if(nSecType == 4){ //type epilog
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 4 && AlbumContents.arrBunHalFiles.get(i).haveImage)
					arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
			}
		}
		else{
			for(int i=0; i<AlbumContents.arrBunHalFiles.size(); i++){
				if(AlbumContents.arrBunHalFiles.get(i).getPageType() == 3 && AlbumContents.arrBunHalFiles.get(i).getPageNum() == nPageNum){
					if(AlbumContents.arrBunHalFiles.get(i).haveImage){
						arrReturn.add(AlbumContents.arrBunHalFiles.get(i));
					}
				}
			}
		}
		return arrReturn;
	}


	/**
	 * Opens the preview with the template index and origin, then closes the editor.
	 */
	private void goPreview(){
		Intent myIntent = new Intent(this, AlbumBunHalPreviewActivity.class);
		myIntent.putExtra("key_tidx", m_nTidx);
		myIntent.putExtra("key_from_where", m_nFromWhere);
		startActivity(myIntent);
		finish();
	}


	/**
	 * Opens the upload screen for one copy of the book with its size and cover, then closes the
	 * editor.
	 */
	private void goToOrder(){
		Intent myIntent = new Intent(this, AlbumBunHalUploadProgressActivity.class);
		myIntent.putExtra("key_tidx", m_nTidx);
		myIntent.putExtra("key_size_id",curBookInfo.getSize());
		myIntent.putExtra("key_count",1);
		myIntent.putExtra("key_cover_name",curBookInfo.getCover());
		myIntent.putExtra("key_from_where", m_nFromWhere);

		startActivity(myIntent);
		finish();
	}


	/**
	 * Asks for a new album name; on confirm it updates curBookInfo, stores it back in GlobalStat
	 * and writes the name into the stored JSON through setAlbumName.
	 */
	private void showInputNameDialog(){
		AlbumRenameDlg dlg=new AlbumRenameDlg(this, curBookInfo.getAlbumName());
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				AlbumRenameDlg obj=(AlbumRenameDlg)dialogInterface;
				if(obj.m_bResult){
					if(curBookInfo==null) {
						curBookInfo = globalStat.getBunhalSelectBookInfo();
					}
					curBookInfo.setAlbumName(obj.m_strNewName);

					globalStat.setBunhalSelectBookInfo(curBookInfo);

					setAlbumName();
				}
			}
		});
		dlg.show();
	}


	/**
	 * Inserts two body pages after the current spread, using a random pair of adjacent templates,
	 * and inserts the same number of empty entries into arrBunHalFiles at the flat index where
	 * those pages begin, so later entries stay aligned.
	 */
	private void addPage(){
		int nCnt                              = globalStat.getBunhalTemplatePageCount();
		int nRand;

		// At least two page templates are needed for a pair.
		if(nCnt<2) return;

		// 8 (4 without prolog and epilog) is the number of fixed non-body entries, so the remainder
		// is the number of body pages.
		int nBookCnt                     =albumPageItemList.size()-(globalStat.getDesignTemplateHaveP_Epilog() ? 8 : 4);//앞앞=2, 표지=1, 면지=1, 내지수, 빈페이지=0, 표지=1, 뒤면지=1, 뒤뒤면지=2
		int nLayoutCnt                          = nCnt - 2;
		// nRand is in 0..nCnt-2, so nRand + 1 is still a valid template index: with 6 templates,
		// pairs range from (0,1) to (4,5).
		nRand=randBetween(0, nLayoutCnt);

		// Example: with maxPage 30 and 29 body pages, 29 + 1 >= 30, so the pages are refused.
		if(nBookCnt+1>=curBookInfo.getMaxPage()){
			Toast.makeText(this, String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage())), Toast.LENGTH_SHORT).show();
			return;
		}

		AlbumPageItem item=new AlbumPageItem();
		item.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nRand));
		item.setPageType(3);
		AlbumPageItem item2=new AlbumPageItem();
		item2.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nRand+1));
		item2.setPageType(3);

		//중간에 추가
		albumPageItemList.add((selectedMainPos+1)*2, item);
		albumPageItemList.add((selectedMainPos+1)*2+1, item2);

		curBookInfo.setAddPage(curBookInfo.getAddPage()+2);
		globalStat.m_strBunhalSelectPhotoBookInfo=null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setRectToAllImageInPage((selectedMainPos+1)*2);
		setRectToAllImageInPage((selectedMainPos+1)*2+1);

		// Adds the slot counts of every page before the insertion point to get the flat index of
		// the new pages' first slot.
		int nImageCnt=0;
		for(int i=0; i<(selectedMainPos+1)*2; i++){//현재 페이지위치를 넘긴다.
			nImageCnt+=albumPageItemList.get(i).getImgCnt();
		}

		for(int i=0; i<item.getImgCnt()+item2.getImgCnt(); i++){
			AlbumContents.BookPageImageInfo info=new AlbumContents.BookPageImageInfo();
			info.m_strLocalPath="";
			info.m_strFolderId="";
			info.m_lLocalThumbId=-1;
			info.setHaveImage(false);
			AlbumContents.arrBunHalFiles.add(nImageCnt+i, info);
		}

		// Renders the new spread; when it finishes, the task refreshes the adapters and moves the
		// cover flow to it.
		new TaskSaveOnePageToFile(selectedMainPos+1).execute();//추가한 내지페이지쪽을 넘긴다.

		onShowAddDeleteView();
		setPagePriceInfo();
	}


	/**
	 * Removes the two pages of the current spread, keeps them for the database save, lowers the
	 * added-page count by 2 and removes their slots from arrBunHalFiles.
	 */
	private void deletePage(){
		int nBookCnt                                               =albumPageItemList.size()-(globalStat.getDesignTemplateHaveP_Epilog() ? 8 : 4);

		// The onClick handler makes the same check before asking for confirmation.
		if(nBookCnt<= curBookInfo.getMinPage()) return;//최소페이지인 경우

		//두 페이지 내림.
		AlbumPageItem item1=albumPageItemList.get(selectedMainPos*2+1);//짝수
		AlbumPageItem item2=albumPageItemList.get(selectedMainPos*2);//홀수

		// Kept so TaskSaveDesignBook can pass the deleted pages to savePhotobookPage.
		albumPageItemDeleteList.add(item1);
		albumPageItemDeleteList.add(item2);
		albumPageItemList.remove(item1);
		albumPageItemList.remove(item2);

		curBookInfo.setAddPage(curBookInfo.getAddPage()-2);

		int nImageCnt=0;
		// Counts the image slots before the deleted pages, as addPage does, so all of their
		// slots leave the flat file list and later entries stay aligned.
		for(int i=0; i<selectedMainPos*2; i++){
			nImageCnt+=albumPageItemList.get(i).getImgCnt();
		}
		for(int i=0; i<item1.getImgCnt()+item2.getImgCnt(); i++){
			AlbumContents.arrBunHalFiles.remove(nImageCnt);
		}

		globalStat.m_strBunhalSelectPhotoBookInfo=null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		// Refreshes the cover flow at once and the thumbnail grid 500 ms later.
		setAdapter(true);
		onShowAddDeleteView();
		setPagePriceInfo();
	}


	/**
	 * Returns the spread index of the first page that has an empty slot, or -1 when every slot is
	 * filled. An empty slot on page 7, for example, gives spread 3.
	 */
	private int getCheckEmptyImage(){
		for(int i=0; i<albumPageItemList.size(); i++){
			AlbumPageItem item=albumPageItemList.get(i);
			int nImageCnt=item.getPageImageList().size();

			for(int z=0; z<nImageCnt; z++){
				AlbumImageItem image=item.getPageImageList().get(z);
				if(!image.haveImage()) return (i/2);//페이지 인덱스값으로 보내준다.
			}
		}

		return -1;
	}


	/**
	 * TaskSaveBook type 2 saves the book to SharedPreferences and then opens the upload screen.
	 */
	private void showOrderDlg(){
		new TaskSaveBook(2).execute();
	}


	/**
	 * Both ends are included, but rounding makes them half as likely as inner values: for 0..2, 0
	 * comes from random below 0.25, 1 from 0.25 to 0.75, and 2 from 0.75 up.
	 */
	public static int randBetween(int min, int max){
		return min+(int)Math.round(Math.random()*(max-min));
	}

	
	/**
	 * Animates the two slot views trading places using temporary image views added to rePageFrame,
	 * then swaps the two slots' data through a temporary item, refits their trim rects and
	 * re-renders the touched spread. The overlay views are cleared when TaskSaveOnePageToFile
	 * finishes and calls rePageFrame.removeAllViews.
	 */
	public void switchImages(AlbumImageItem moveItem, AlbumImageItem touchedItem) {
		RelativeLayout.LayoutParams lp;
		int width = m_nMainItemWidth * 2 + (m_nPaddingLeftRight_main * 2);	// 2 means two pages
		int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		int mainCoverWidth = m_nMainCoverWidth + (m_nPaddingLeftRight_main_cover * 2);
		int mainCoverHeight = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
		Animation animMove, animTouch;
		
		int page1Padding_top = 0, page1Padding_left = 0;
		int page2Padding_top = 0, page2Padding_left = 0;
		// Cover page set default padding for start page
		if (m_nTouchedPagePos < 2) {			// 표지페이지는 중앙에 위치한다. 크기 때문에 패딩 좌표설정 따로 필요함.
			page1Padding_top = (rePageFrame.getHeight() - mainCoverHeight) / 2 + m_nPaddingTop_main_cover;
			page2Padding_top = page1Padding_top;	// the padding value of height is same
			page1Padding_left = (SCREEN_WIDTH - mainCoverWidth) / 2 + m_nPaddingLeftRight_main_cover;
			page2Padding_left = page1Padding_left;		// initialize
			// An odd page index is the right half of its spread, so it is shifted by half the
			// spread width; for a spread 462 px wide, right-page slots move 231 px.
			page1Padding_left = ( m_nTouchedMovePagePos % 2 == 0 ) ? page1Padding_left : page1Padding_left + mainCoverWidth/2;
			page2Padding_left = ( m_nTouchedPagePos % 2 == 0 ) ? page2Padding_left : page2Padding_left + mainCoverWidth/2;
		} else {
			int tempPadding_top = (rePageFrame.getHeight() - height) / 2;
			page1Padding_top = page2Padding_top = tempPadding_top + m_nPaddingTop_main;
			page1Padding_left = (SCREEN_WIDTH - width) / 2 + m_nPaddingLeftRight_main;
			page2Padding_left = page1Padding_left;		// initialize
			page1Padding_left = ( m_nTouchedMovePagePos % 2 == 0 ) ? page1Padding_left : page1Padding_left + width/2;
			page2Padding_left = ( m_nTouchedPagePos % 2 == 0 ) ? page2Padding_left : page2Padding_left + width/2;
		}

		
		// Without a source view the method returns before any data is swapped.
		if (vTouchedMove == null)
			return ;
		
		// 움직일 이미지 뷰 설정
		float oldX = vTouchedMove.getLeft() + page1Padding_left;
		float oldY = vTouchedMove.getTop();

		float oldWidth = vTouchedMove.getWidth();
		float oldHeight = vTouchedMove.getHeight();
		// Scale factors that make each overlay end at the other view's size: a 200 px view moving
		// onto a 100 px view scales by 0.5.
		float deltaWidth = (vTouched.getWidth() / oldWidth);
		float deltaHeight = ((float) vTouched.getHeight() / oldHeight);
		// Centres of both views; each animation moves one centre onto the other.
		float newX = oldX + (oldWidth / 2);
		float newY = oldY + (oldHeight / 2);

		// 터치 반응할 이미지 뷰 설정
		float oldX_touched = vTouched.getLeft() + page2Padding_left;
		float oldY_touched = vTouched.getTop();

		float oldWidth_touched = vTouched.getWidth();
		float oldHeight_touched = vTouched.getHeight();
		float deltaWidth_touched = (vTouchedMove.getWidth() / oldWidth_touched);
		float deltaHeight_touched = ((float) vTouchedMove.getHeight() / oldHeight_touched);
		float newX_touched = oldX_touched + (oldWidth_touched / 2);
		float newY_touched = oldY_touched + (oldHeight_touched / 2);


		
		// 이동 연출 이미지 뷰 생성
		final ImageView imgMove = new ImageView(this);
		imgMove.setScaleType( ImageView.ScaleType.CENTER_CROP );
		lp = new RelativeLayout.LayoutParams((int)oldWidth, (int)oldHeight);
		lp.leftMargin = (int)oldX;
		lp.topMargin = (int)oldY + page1Padding_top;
		imgMove.setImageBitmap(Utils.getBitmapWithRectWithRotation(moveItem.getPath(), moveItem.getTrimX(),
				moveItem.getTrimY(), moveItem.getTrimWidth(),
				moveItem.getTrimHeight(), moveItem.getRotation(), 256));
		imgMove.setLayoutParams( lp );
		
		// 터치 연출 이미지 뷰 생성
		final ImageView imgTouched = new ImageView(this);
		imgTouched.setScaleType( ImageView.ScaleType.CENTER_CROP );
		lp = new RelativeLayout.LayoutParams(
				(int)oldWidth_touched, (int)oldHeight_touched);
		lp.leftMargin = (int)oldX_touched;
		lp.topMargin = (int)oldY_touched + page2Padding_top;
		imgTouched.setImageBitmap(Utils.getBitmapWithRectWithRotation(touchedItem.getPath(), touchedItem.getTrimX(),
				touchedItem.getTrimY(), touchedItem.getTrimWidth(),
				touchedItem.getTrimHeight(), touchedItem.getRotation(), 256));
		imgTouched.setLayoutParams( lp );
		
		// 효과 브라인드 처리
		final ImageView imgBlind = new ImageView(this);
		imgMove.setScaleType( ImageView.ScaleType.FIT_XY );
		lp = new RelativeLayout.LayoutParams(
				(int)(oldWidth + oldWidth_touched), (int)oldHeight);
		lp.leftMargin = (int)oldX;
		lp.topMargin = (int)oldY + page1Padding_top;
		imgBlind.setImageResource( R.drawable.bg_page_effect );
		imgBlind.setLayoutParams( lp );

		// 페이지에 연출 이미지 추가
		rePageFrame.addView(imgMove);
		rePageFrame.addView(imgTouched);
		rePageFrame.addView(imgBlind);

		// The source overlay moves by the difference between the two centres and scales to the
		// target's size; animTouch below does the reverse.
		animMove = new ViewScaleTranslateAnimation(imgMove, deltaWidth, deltaHeight, 
				newX_touched - newX, newY_touched - newY);
		animMove.setAnimationListener( new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		animTouch = new ViewScaleTranslateAnimation(imgTouched, deltaWidth_touched, deltaHeight_touched,
				newX - newX_touched, newY - newY_touched);
		animTouch.setAnimationListener( new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		animMove.setInterpolator(AnimationUtils.loadInterpolator( 
				getApplicationContext(), android.R.anim.decelerate_interpolator) );
		// Both animations run for one second with deceleration, side by side.
		animMove.setDuration(1000);
		imgMove.startAnimation(animMove);

		animTouch.setInterpolator(AnimationUtils.loadInterpolator(
				getApplicationContext(), android.R.anim.decelerate_interpolator) );
		animTouch.setDuration(1000);
		imgTouched.startAnimation(animTouch);
		
		// change image information already loaded
		AlbumImageItem img_temp = new AlbumImageItem();

		// Three switchImage calls swap the two slots through img_temp: source into temp, target
		// into source, temp into target.
		AlbumImageItem img_move = albumPageItemList.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
		img_temp.switchImage(img_move);
		AlbumImageItem img_touched = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		img_move.switchImage(img_touched);
		img_touched.switchImage(img_temp);
		
		// set Rect to Move and Touched Page Images
		if (m_nTouchedPagePos == m_nTouchedMovePagePos)
			setRectToAllImageInPage(m_nTouchedPagePos);
		else {
			// When the two slots are on different pages, both pages are refitted.
			setRectToAllImageInPage(m_nTouchedPagePos);
			setRectToAllImageInPage(m_nTouchedMovePagePos);
		}
		
		// save files
		new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2) ).execute();
		
	}


	/**
	 * Stops the timer so it cannot post to a destroyed activity, and clears ImageLoader's memory
	 * cache.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		System.gc();
		imageLoader.clearMemoryCache();
	}


	/**
	 * Asks for confirmation before leaving; confirming closes the editor without saving, and
	 * declining leaves it open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Handles the title bar, rename, and add and delete page buttons.
	 */
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			case R.id.imgBtnBack:
                onBackPressed();
				break;
			case R.id.btnTopRight:
				// If a slot is empty, the alert offers to jump to its spread; otherwise the book
				// is saved and sent to upload.
				int m_nEmptyPage = getCheckEmptyImage();
				if (m_nEmptyPage > -1) {
					AlertDlg dlg = new AlertDlg(AlbumBunHalEditActivity.this, R.string.lbl_photobook_edit,
							R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							AlertDlg dlg = (AlertDlg) dialog;
							if (dlg.m_bResult) {
								selectedSubList(m_nEmptyPage, false);
							}
						}
					});
					dlg.show();
				} else {
					showOrderDlg();
				}
				break;
			case R.id.li_PhotoName:
			case R.id.tvBtnChangeName:
				showInputNameDialog();
				break;
			case R.id.tvAddPage:		//  페이지 추가
				addPage();
				break;
			case R.id.tvDelPage:		// 페이지 삭제
				// Deletion is refused once the list size minus the fixed pages (8, or 4 without
				// prolog and epilog) is at or below the book's minimum page count.
				if(albumPageItemList.size()-(globalStat.getDesignTemplateHaveP_Epilog() ? 8 : 4)<=curBookInfo.getMinPage()){
					Toast.makeText(this,"최소 페이지수 이하로는 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
					return;
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("페이지를 삭제하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deletePage();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
				break;
		default:
			break;
		}
	}


	/**
	 * Fits a centre crop like setRectToPageImage, where equal ratios take the full-width branch.
	 * It then writes the cropped, rotated image as a JPEG in the cache folder and points the
	 * slot's local path at that file.
	 */
	private void setRectToImage(int idxPage) {
		final AlbumPageItem albumPageItem = albumPageItemList.get(idxPage);
		for (int idx = 0; idx < albumPageItem.getPageImageList().size(); idx++) {
			AlbumImageItem item = albumPageItem.getPageImageList().get(idx);
			
			if ( !item.haveImage() )
				continue;
			
			if ( item.getPath() == null )
				item.setLocalPath("");
			else {
				String fullpath = item.getFullPath();
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(fullpath, option);
				
				int srcWidth = option.outWidth;
				int srcHeight = option.outHeight;

				if (!item.isTrimming()) {
					item.setRotation(Utils.GetExifOrientation(fullpath));
					if (item.getRotation() == 90 || item.getRotation() == 270) {
						int reverse = srcWidth;
						srcWidth = srcHeight;
						srcHeight = reverse;
					}
				}
				
				Point p = getTrimRectCenterPoint(fullpath, srcWidth, srcHeight);
				
				int l=0,t=0;
				int w=0,h=0;
				int cx=p.x, cy=p.y;
				// Example: a 3000x4000 portrait image in a 300x300 slot gives srcRatio 1.33 >= 1,
				// so w = 3000, h = 3000, cy = 2000 and t = 500.
				float srcRatio = (float) srcHeight / srcWidth;
				float dstRatio = (float) item.getHeight() / item.getWidth();
				
				if (srcRatio >= dstRatio) {
					w = srcWidth;
					h = (int) (dstRatio * srcWidth);
					int hh = h / 2;
					if (cy < hh) cy = hh;
					else if (cy > (srcHeight - hh)) cy = srcHeight - hh;
					
					t = cy - hh;
				}
				else {
					h = srcHeight;
					w = (int) ((float) item.getWidth() / item.getHeight() * srcHeight);
					int ww = w / 2;
					if (cx < ww) cx = ww;
					else if (cx > (srcWidth - ww)) cx = srcWidth - ww;
					l = cx - ww;
				}
				item.setTrimInfo(l, t, w, h);

				try {
					String cacheImagePath = String.format("%s/%s.jpg",
							GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp"
									+ System.currentTimeMillis());

					int nOrientation = ExifInterface.ORIENTATION_UNDEFINED;
					
					Bitmap tempbitmap = CommonUtils.getBitmap(Uri.parse(item.m_strFullPath.contains("file://") ? item.m_strFullPath : "file://" + item.m_strFullPath), this);

					if (item.m_strFullPath.contains("file://")) {
						item.m_strFullPath = item.m_strFullPath.substring(7);
					}
					try {
						ExifInterface exif = null;
						exif = new ExifInterface(item.m_strFullPath);
						nOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// The EXIF angle is added to the stored rotation modulo 360: stored 270 plus
					// EXIF 90 gives 0, which imgRotate leaves unchanged.
					if (nOrientation == ExifInterface.ORIENTATION_ROTATE_90)
						tempbitmap = imgRotate(tempbitmap, (item.getRotation() + 90) % 360);
					else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_180)
						tempbitmap = imgRotate(tempbitmap, (item.getRotation() + 180) % 360);
					else if (nOrientation == ExifInterface.ORIENTATION_ROTATE_270)
						tempbitmap = imgRotate(tempbitmap, (item.getRotation() + 270) % 360);
					else
						tempbitmap = imgRotate(tempbitmap, item.getRotation());
					
					// Throws if the crop rect goes outside the rotated bitmap; the catch below
					// then leaves the local path unchanged.
					tempbitmap = Bitmap.createBitmap(tempbitmap, l, t, w, h);
					// Quality 100; the stream is closed in finally even if compress throws.
					FileOutputStream out = new FileOutputStream(new File(cacheImagePath));
					try {
						tempbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
					
					tempbitmap.recycle();
					item.m_strLocalPath = cacheImagePath;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} // if - getPath
		} // for - getPageImageList 
	}


	private void editImage() {
	}

	
	/**
	 * Returns a rotated copy and recycles the input. Angle 0 or a null bitmap returns the input;
	 * on OutOfMemoryError the unrotated bitmap is returned.
	 */
	private Bitmap imgRotate(Bitmap bitmap, int nDegree){
    	if(nDegree != 0 && bitmap != null){
			Matrix m = new Matrix();
			m.setRotate(nDegree, (float) bitmap.getWidth(), (float) bitmap.getHeight());
			try {
               Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                   bitmap.getHeight(), m, true);
               if (bitmap != converted) {
                   bitmap.recycle();
                   bitmap = converted;
               }
           } catch(OutOfMemoryError ex) {
               // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
           	ex.printStackTrace();
           }
    	}
    	return bitmap;
    }

	
	/**
	 * Replaces the page list with the pages and images stored under curBookInfo.databaseId, which
	 * onCreate copied from the intent.
	 */
	private void loadAlbumFromDatabase() {
		DatabaseHelper dbHelper = new DatabaseHelper(this,
				"fdiplus_database", null, 3);		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		albumPageItemList = dbHelper.getPhotobookPageAndImage(db, curBookInfo.databaseId);		
		db.close();
	}

	
	/**
	 * Reuses one dialog instance; on dismiss it opens the savebox screen and closes the editor if
	 * the user chose to.
	 */
	private void showSaveboxDialog() {
		if (mSaveboxDlg == null)
			mSaveboxDlg = new SaveboxDlg(this);
		mSaveboxDlg.show();
		mSaveboxDlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSaveboxDlg.goToSavebox) {
					// go to savebox
					Intent intent = new Intent(AlbumBunHalEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();					
				}
			}
		});
	}


	/**
	 * After a database save: choice 1 opens the savebox screen, choice 3 checks for empty slots
	 * and then saves to JSON and opens upload, and any other choice does nothing.
	 */
	private void showSaveboxDialogChoice() {
		if (mSaveboxDlgChoice == null)
			mSaveboxDlgChoice = new SaveboxDlgChoice(this);
		mSaveboxDlgChoice.show();
		mSaveboxDlgChoice.setOnDismissListener( new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				switch (mSaveboxDlgChoice.type) {
				case 1:
					// go to savebox
					Intent intent = new Intent(AlbumBunHalEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();					
					break;
				case 3:
					// print book 
					final int m_nEmptyPage = getCheckEmptyImage();
					if (m_nEmptyPage > -1) {
						AlertDlg dlg = new AlertDlg(AlbumBunHalEditActivity.this, R.string.lbl_photobook_edit,
								R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								AlertDlg dlg = (AlertDlg) dialog;
								if (dlg.m_bResult) {
									selectedSubList(m_nEmptyPage, false);
								}
							}
						});
						dlg.show();
					} else {
						showOrderDlg();
					}
					break;
				default:
					break;
				}
			}
		});
	}


	/**
	 * Builds a new cache JPEG path named with the current milliseconds.
	 */
	public String getDistPath() {
		return String.format("%s/%s.jpg",
				GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp"
						+ System.currentTimeMillis());
	}


/**
 * 변경된 페이지를 물리파일로 만드는 Task
 *
 */
private class TaskSaveChangedOnPageToFile extends
		AsyncTask<Void, Void, Void> {
	/**
	 * Renders only the pages of spread pageNum whose isPageChange is set, each to its own path,
	 * records that path on the page and then refreshes both adapters. A failure shows a toast and
	 * skips the refresh.
	 */
	int pageNum;
	ProgressDialog m_dlgWait;
	boolean m_bIsFailed = false;

	public TaskSaveChangedOnPageToFile(int num) {
		pageNum = num;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (m_dlgWait != null) {
			m_dlgWait.dismiss();
		}

		m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgWait.setTitle("");
		m_dlgWait.setMessage("포토북 변경중입니다. \n잠시만 기다려 주세요…");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		m_bIsFailed = false;
	}

	@Override
	protected Void doInBackground(Void... n) {
		try {
			
			String strLeftName = UtilsMe.getBunHalPageImgPathWithTime("mainLeft" + String.valueOf(pageNum));
			String strRightName = UtilsMe.getBunHalPageImgPathWithTime("mainRight" + String.valueOf(pageNum));
			

			AlbumPageItem pageLeft = albumPageItemList.get(pageNum * 2);
			AlbumPageItem pageRight = albumPageItemList.get(pageNum * 2 + 1);
			
			// A page that is not flagged keeps its old PNG path.
			if( pageLeft.isPageChange())
			{
				// nScale 2 renders at cover-flow size; pageNum is passed as the spread index so
				// the first and last spreads use cover sizes.
				Bitmap bmpLeft = getImageBitmap(pageLeft, pageNum, 2, true);
				if( bmpLeft!= null)
				{
					Utils.saveBitmap2File(bmpLeft, strLeftName, Bitmap.CompressFormat.PNG);
					bmpLeft.recycle();
				}
				
				pageLeft.setPageImgMPath(strLeftName);
				
			}
			if( pageRight.isPageChange())
			{
				Bitmap bmpRight = getImageBitmap(pageRight, pageNum, 2, false);
				if( bmpRight != null)
				{
					Utils.saveBitmap2File(bmpRight, strRightName, Bitmap.CompressFormat.PNG);
					bmpRight.recycle();
				}
				
				pageRight.setPageImgMPath(strRightName);
			}
			
		} catch (Exception e) {
			e.printStackTrace();

			m_bIsFailed = true;
		}catch( OutOfMemoryError e)
		{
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

		if (m_bIsFailed) {
			Toast.makeText(AlbumBunHalEditActivity.this, "변경중 오류가 발생하였습니다.",
					Toast.LENGTH_SHORT).show();
			return;
		}		
		
		setAdapter(true);
	}
}


	/**
	 * 한 페이지(왼쪽/오른쪽)를 물리파일로 만들기
	 *
	 */

	private class TaskSaveOnePageToFile extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Renders both pages of one spread to the left and right paths, deleting any existing
		 * files there first. On success it refreshes the adapters, selects that spread and removes
		 * every child of rePageFrame, including switchImages' overlays.
		 */
		int pageNum;
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveOnePageToFile(int num) {
			pageNum = num;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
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
		protected Void doInBackground(Void... n) {

			try {

				String strLeftOri = UtilsMe
						.getBunHalPageImgPathWithTime("mainLeft");
				String strRightOri = UtilsMe
						.getBunHalPageImgPathWithTime("mainRight");

				// Deletes old files first so a failed render does not leave the previous image at
				// the path.
				File fileOri = new File(strLeftOri);
				if (fileOri.exists())
					fileOri.delete();

				fileOri = new File(strRightOri);
				if (fileOri.exists())
					fileOri.delete();

				// An out-of-range spread throws here and ends in the failure toast.
				AlbumPageItem pageLeft = albumPageItemList.get(pageNum * 2);
				AlbumPageItem pageRight = albumPageItemList.get(pageNum * 2
						+ 1);

				Bitmap bmpLeft = getImageBitmap(pageLeft, pageNum, 2, true);
				if (bmpLeft != null) {
					Utils.saveBitmap2File(bmpLeft, strLeftOri,
							Bitmap.CompressFormat.PNG);
					bmpLeft.recycle();
				}
				pageLeft.setPageImgMPath(strLeftOri);

				Bitmap bmp = getImageBitmap(pageRight, pageNum, 2, false);
				if (bmp != null) {
					Utils.saveBitmap2File(bmp, strRightOri, Bitmap.CompressFormat.PNG);
					bmp.recycle();
				}
				pageRight.setPageImgMPath(strRightOri);

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();

				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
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
			if (m_bIsFailed) {
				Toast.makeText(AlbumBunHalEditActivity.this, "오류가 발생하였습니다.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			

			setAdapter(true);
			// Returns the cover flow to the spread that was just rendered, which for addPage is
			// the new one.
			fancyCoverFlowMain.setSelection(pageNum);
			rePageFrame.removeAllViews();
			
		}

	}


	/**
	 * 스킨 썸네일을 만들고 포토북을 db에 저장하는 Task
	 *
	 */
	private class TaskSaveDesignBook extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Renders the cover as the skin thumbnail, then inserts or updates the book in the local
		 * database. A new book gets a main row and a product row whose id becomes mDatabaseId, so
		 * a second save updates instead of inserting. Success opens the savebox choice dialog.
		 */
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveDesignBook() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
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
		protected Void doInBackground(Void... n) {
			
			// 스킨 썸네일
			String strSkinThumbName = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
			
			File fileOri = new File(strSkinThumbName);
			if (fileOri.exists())
				fileOri.delete();

			// Entry 1 is the cover page, rendered with spread index 1 at nScale 3; it gets cover
			// sizes only when spread 1 is the last spread.
			AlbumPageItem pageRight = albumPageItemList.get(1);

			Bitmap bmp = getImageBitmap(pageRight, 1, 3, false);
			if (bmp != null) {
				Utils.saveBitmap2File(bmp, strSkinThumbName, Bitmap.CompressFormat.PNG);
				bmp.recycle();
			}
	
			curBookInfo.skinPath = strSkinThumbName;
			
			// 포토북 정보 db에 저장하기
			DatabaseHelper dbHelper = new DatabaseHelper(
					AlbumBunHalEditActivity.this, "fdiplus_database", null,
					3);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			long curTime = System.currentTimeMillis();
			Date curDate = new Date(curTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");
			String strTime = sdf.format(curDate);

			// mDatabaseId is -1 until the first successful insert, so this branch runs once per
			// new book.
			if (mDatabaseId == -1) {
				curBookInfo.mainId = dbHelper.insertMain(db,
						12, curBookInfo.getAlbumName(), strTime);
				// A failed main-row insert stops the save before any product or page rows are
				// written.
				if (curBookInfo.mainId == -1) {
					m_bIsFailed = true;
					db.close();
					return null;
				}

				mDatabaseId = dbHelper.insertPhotobookProduct(db,
						curBookInfo.mainId, curBookInfo);
				curBookInfo.databaseId = mDatabaseId;
				
				dbHelper.savePhotobookPage(db,
						curBookInfo.databaseId, albumPageItemList,
						albumPageItemDeleteList);
			} else {
				dbHelper.updateMain(db, curBookInfo.mainId,
						12, curBookInfo.getAlbumName(),
						strTime);
				
				dbHelper.updatePhotobookProduct(db, curBookInfo);
				dbHelper.savePhotobookPage(db, curBookInfo.databaseId,
						albumPageItemList, albumPageItemDeleteList);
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

			if (m_bIsFailed) {
				Toast.makeText(AlbumBunHalEditActivity.this, "오류가 발생하였습니다.",
						Toast.LENGTH_SHORT).show();
				
				System.gc();	// 비트맵 해제 & 지우기

				return;
			}

			showSaveboxDialogChoice();
		
		}

	}

	
	/**
	 * 초기데이터 받아오는 Task
	 */
	private class TaskGetTemplate extends AsyncTask<Void, Void, Void> {
		/**
		 * Posts the book's id, code, app version and session key to the template URL, then
		 * downloads each template image, plus a cover's background, into files named from the
		 * URL's hashCode and resized to the screen width. On success it stores the template list
		 * and page count in GlobalStat and calls procView.
		 */
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		JSONArray jsonArrAddTemplateInfos = new JSONArray();
		GlobalStat globalStat = (GlobalStat) getApplication();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PIdx", String
					.valueOf(curBookInfo.getPidx())));
			m_paramList.add(new BasicNameValuePair("Code", curBookInfo
					.getCode()));

			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(AlbumBunHalEditActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils
								.getAppVersionCode(AlbumBunHalEditActivity.this))));
				m_paramList
						.add(new BasicNameValuePair("PrivateKey",
								((GlobalStat) (getApplication())).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... n) {
			try {
				// If the request throws, m_strRep stays null and the parse below throws too, so
				// both end at the failure flag.
				m_strRep = Utils.postHttpSSL_euckr(
						AlbumBunHalEditActivity.this,
						GlobalConst.URL_DESIGN_BOOK_TEMPLATE, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			try {
				JSONObject jsonTemplatePacket = new JSONObject(m_strRep)
						.getJSONObject("paramset");

				boolean bDownSuccess = false;

				String strRet = jsonTemplatePacket.getString("rt");
				if (strRet.equals("success")) {
					// The flag starts false and is only set when an epilogue template is in the
					// list; combinArray and the page-count arithmetic read it.
					globalStat.setDesignTemplateHaveP_Epilog(false);

					JSONArray jsonTemplateList = jsonTemplatePacket
							.getJSONArray("template");
					for (int i = 0; i < jsonTemplateList.length(); i++) {
						JSONObject jsonAddTemplate = jsonTemplateList
								.getJSONObject(i);

						// Files are named from the URL's hashCode, so an image already on disk is
						// reused without downloading again.
						String strOriThumbFileName = UtilsMe
								.getBunhalTemplateImgLocalPath(""
										+ jsonAddTemplate.getString("img")
												.hashCode());
						File fileThumb = new File(strOriThumbFileName);
						if (fileThumb.exists()) {
							bDownSuccess = true;
						} else {
							// A fresh download is decoded with 512 passed to the decoder, scaled
							// to the screen width and saved back over the same file as PNG.
							bDownSuccess = Utils
									.downloadImage_with_Get(jsonAddTemplate
											.getString("img"),
											strOriThumbFileName);

							if (bDownSuccess) {
								// 정규화 하기

								Bitmap bmp = Utils.zoomBitmapByWidth(
										Utils.getSafeDecodeBitmap(
												strOriThumbFileName, 256 * 2),
										Utils.getScreenWidth(AlbumBunHalEditActivity.this));
								Utils.saveBitmap2File(bmp,
										strOriThumbFileName, Bitmap.CompressFormat.PNG);
								bmp.recycle();
							}
						}

						String strBackFileName = "";
						// 표지는 배경 이미지도 다운로드함
						if (jsonAddTemplate.getString("type").equals("cover")) {

							strBackFileName = UtilsMe
									.getBunhalTemplateImgLocalPath(""
											+ jsonAddTemplate.getString(
													"imgback").hashCode());

							File fileBack = new File(strBackFileName);
							if (fileBack.exists()) {
								// nothing
							} else {
								// 배경이미지 다운로드 (결과는 성공 여부에 반영하지 않음)
								if (Utils
										.downloadImage_with_Get(
												jsonAddTemplate
														.getString("imgback"),
												strBackFileName)) {
									// 정규화 하기
									Bitmap bmp = Utils.zoomBitmapByWidth(
											Utils.getSafeDecodeBitmap(
													strBackFileName, 256 * 2),
											Utils.getScreenWidth(AlbumBunHalEditActivity.this));
									Utils.saveBitmap2File(bmp,
											strBackFileName, Bitmap.CompressFormat.PNG);
									bmp.recycle();
								}
							}

						} else if (jsonAddTemplate.getString("type").equals(
								"epil")) {
							// 에필로그 템플릿 존재 표시
							globalStat.setDesignTemplateHaveP_Epilog(true);
						}

						// A failed main-image download aborts the whole template list; a failed
						// background download does not.
						if (bDownSuccess == false) {
							m_bIsFailed = true;
							return null;
						}

						jsonAddTemplate.put("imgPath", strOriThumbFileName);
						jsonAddTemplate.put("imgBackPath", strBackFileName);
						jsonArrAddTemplateInfos.put(jsonAddTemplate);
					}
				} else {
					m_bIsFailed = true;
				}
			} catch (Exception e) {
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

			if (m_bIsFailed) {
				Toast.makeText(AlbumBunHalEditActivity.this,	R.string.msg_template_err_request,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Stored as a JSON string; each entry has the local imgPath and imgBackPath added
			// above.
			globalStat.setBunHalTemplateListInfo(jsonArrAddTemplateInfos.toString());
			
			// 사용 페이지 수 구하기
			int nPageCount = 0;
			// Counts templates of type page; addPage picks its random pairs from this count.
			try {
				for(int i=0;i<jsonArrAddTemplateInfos.length();i++)
				{
					if(jsonArrAddTemplateInfos.getJSONObject(i).getString("type").equals("page"))
						nPageCount++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			globalStat.setBunhalTemplatePageCount(nPageCount);

			procView();			
		}
	}


	/******************************************************
	 * Inner Class
	 ******************************************************/
	class SubHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		ImageView ivEffect;
		
		RelativeLayout reLeft;
		ImageView ivLeft;
		TextView tvLeft;
		
		RelativeLayout reRight;
		ImageView ivRight;
		TextView tvRight;
	}


	/******************************************************
	 * Private Classes
	 ******************************************************/
	private class TaskSaveChangedPageToFile extends AsyncTask<Void, Void, Void> {
		/**
		 * Renders, for every spread, only the pages whose isPageChange is set, then refreshes both
		 * adapters; pages that are not flagged keep their PNG.
		 */
		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
    protected void onPreExecute() {
	      super.onPreExecute();
	      
	      if (m_dlgWait != null){
	    	  m_dlgWait.dismiss();
			}
	      m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
	      m_dlgWait.setTitle("");
	      m_dlgWait.setMessage("포토북 변경중입니다. \n잠시만 기다려 주세요…");
	      m_dlgWait.setCancelable(false);
	      m_dlgWait.show();
	      
	      try {
					Thread.sleep(100);
			} catch (Exception e) {}
	      m_bIsFailed = false;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			int loop = albumPageItemList.size();
			loop = loop / 2;
			AlbumPageItem pageItem_l, pageItem_r;
			for(int i = 0; i < loop; ++i) {
				String savePath_l = UtilsMe.getBunHalPageImgPathWithTime("mainLeft"+String.valueOf(i));
				String savePath_r = UtilsMe.getBunHalPageImgPathWithTime("mainRight"+String.valueOf(i));

				pageItem_l = albumPageItemList.get(2 * i);
				pageItem_r = albumPageItemList.get((2 * i) + 1);
				// Each changed page is written to a path built from its side and spread number and
				// recorded on the page.
				if(pageItem_l.isPageChange()) {
					Bitmap bigBitmap_l = getImageBitmap(pageItem_l, i, 2, true);
					
					if (bigBitmap_l != null){
						Utils.saveBitmap2File(bigBitmap_l, savePath_l, Bitmap.CompressFormat.PNG);
						bigBitmap_l.recycle();
					}
					pageItem_l.setPageImgMPath(savePath_l);
				}
				if(pageItem_r.isPageChange()) {
					Bitmap bigBitmap_r = getImageBitmap(pageItem_r, i, 2, false);
					
					if (bigBitmap_r != null){
						Utils.saveBitmap2File(bigBitmap_r, savePath_r, Bitmap.CompressFormat.PNG);
						bigBitmap_r.recycle();
					}
					pageItem_r.setPageImgMPath(savePath_r);
				}
			}
			
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
			e.printStackTrace();
			
			m_bIsFailed = true;
		} catch (OutOfMemoryError e) {
			SMLog.e("DEBUG", e);
			e.printStackTrace();
			
			m_bIsFailed = true;
	  }
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (m_dlgWait != null){
			m_dlgWait.dismiss();
		}
		m_dlgWait = null;
		
		if (m_bIsFailed){
			Toast.makeText(AlbumBunHalEditActivity.this, "변경중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		setAdapter(true);
  }

	}

	
	/**
	 * Renders every page of every spread, updating the dialog's percentage, then shows a
	 * PhotoBookAlertDlg and attaches the adapters. Used when a book is opened without usable page
	 * PNGs.
	 */
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
    protected void onPreExecute() {
	      super.onPreExecute();
	      
	      if (m_dlgWait != null){
	    	  m_dlgWait.dismiss();
			}
	      m_dlgWait = new CustomProgressDialog(AlbumBunHalEditActivity.this);
	      m_dlgWait.setTitle("");
	      m_dlgWait.setMessage("포토북 로딩중입니다. \n잠시만 기다려 주세요…");
	      m_dlgWait.setCancelable(false);
	      m_dlgWait.show();
	      
	      try {
					Thread.sleep(100);
			} catch (Exception e) {}
	      m_bIsFailed = false;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			int loop = albumPageItemList.size();
			loop = loop / 2;
			AlbumPageItem pageItem_l, pageItem_r;
			for(int i = 0; i < loop; ++i) {
				String savePath_l = UtilsMe.getBunHalPageImgPathWithTime("mainLeft"+String.valueOf(i));
				String savePath_r = UtilsMe.getBunHalPageImgPathWithTime("mainRight"+String.valueOf(i));

				pageItem_l = albumPageItemList.get(2 * i);
				pageItem_r = albumPageItemList.get((2 * i) + 1);
				
				// A null bitmap is not saved, but the page still records the path.
				Bitmap bigBitmap_l = getImageBitmap(pageItem_l, i, 2, true);
				
				if (bigBitmap_l != null){
					Utils.saveBitmap2File(bigBitmap_l, savePath_l, Bitmap.CompressFormat.PNG);
					bigBitmap_l.recycle();
				}
				pageItem_l.setPageImgMPath(savePath_l);
				
				Bitmap bigBitmap_r = getImageBitmap(pageItem_r, i, 2, false);
				
				if (bigBitmap_r != null){
					Utils.saveBitmap2File(bigBitmap_r, savePath_r, Bitmap.CompressFormat.PNG);
					bigBitmap_r.recycle();
				}
				pageItem_r.setPageImgMPath(savePath_r);
				
				// Progress
				final int nMaxProgress = loop;
				// Example: with 15 spreads, finishing spread 3 gives (3 + 1) * 100 / 15 = 26
				// percent.
				final int nProgress = (i + 1) * 100 / nMaxProgress;
				// The dialog belongs to the UI thread, so progress is posted there from the
				// background.
				runOnUiThread(new Runnable() {					
					@Override
					public void run(){
						m_dlgWait.setProgress(nProgress);
					}
				});
			}
			
		}  catch (Exception e) {
			SMLog.e("DEBUG", e);
			e.printStackTrace();
			
			m_bIsFailed = true;
		} catch (OutOfMemoryError e) {
			SMLog.e("DEBUG", e);
			e.printStackTrace();
			
			m_bIsFailed = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (m_dlgWait != null){
			m_dlgWait.dismiss();
		}
		m_dlgWait = null;
		
		if (m_bIsFailed){
			Toast.makeText(AlbumBunHalEditActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The adapters are attached only after every page has a PNG to show.
		new PhotoBookAlertDlg(AlbumBunHalEditActivity.this).show();
		setAdapter(true);
  }

	}

	
	/**
	 * Renders the skin thumbnail, serialises the book's settings and every page with its slots to
	 * JSON, and merges that into the stored album list under the category key. m_nType 0 then
	 * shows a toast, 1 opens the preview and 2 opens the upload screen.
	 */
	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;
		int m_nType = 0;
		
		public TaskSaveBook(int p_nType){
			m_nType = p_nType;
		}

		@Override
    protected void onPreExecute() {
	      super.onPreExecute();
	      
	      if (m_dlgWait != null){
	    	  m_dlgWait.dismiss();
			}
	      
	      // Types 1 and 2 show a short wait message and type 0 the save message.
	      if (m_nType == 1 || m_nType == 2){
	    	  m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
	    	  m_dlgWait.setTitle("");
	    	  m_dlgWait.setMessage("잠시만 기다려주세요..");
	    	  m_dlgWait.setCancelable(false);
	    	  m_dlgWait.show();
	      } else {
		      m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, 3);
		      m_dlgWait.setTitle("");
		      m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
		      m_dlgWait.setCancelable(false);
		      m_dlgWait.show();
	      }
	      
	      try {
					Thread.sleep(100);
			} catch (Exception e) {}
	      m_bIsFailed = false;
    }

	@Override
	protected Void doInBackground(Void... params) {
		try {
			AlbumPageItem pageItem;
			String folderPath = GlobalConst.ALBUM_BUNHAL_SKIN;
			String fileName = String.format("%s.png", String.valueOf(curBookInfo.getAlbumId()));
			String savePath_thumb = String.format("%s/%s", folderPath, fileName);

			File file = new File(savePath_thumb);
			if(file.exists()) {
				file.delete();
			}
			
			// Entry 1 is the cover page, as in TaskSaveDesignBook.
			pageItem = albumPageItemList.get(1);
			
			Bitmap bigBitmap = getImageBitmap(pageItem, 1, 3, false);
			
			//캔버스의 비트맵을 파일로 저장
			if (bigBitmap != null){
				Utils.saveBitmap2File(bigBitmap, savePath_thumb, Bitmap.CompressFormat.PNG);
				bigBitmap.recycle();
			}

			//하나의 앨범 값을 관리하여 한번더 JSON 형식으로 만든다.
			JSONObject bookObj = new JSONObject();
			bookObj.put("size", curBookInfo.getSize());
			bookObj.put("price", curBookInfo.getPrice());
			bookObj.put("addPrice", curBookInfo.getAddPrice());
			bookObj.put("code", curBookInfo.getCode());
			bookObj.put("albumName", curBookInfo.getAlbumName());
			bookObj.put("albumId", curBookInfo.getAlbumId());
			bookObj.put("width", curBookInfo.getWidth());
			bookObj.put("height", curBookInfo.getHeight());
			bookObj.put("minPage", curBookInfo.getMinPage());
			bookObj.put("maxPage", curBookInfo.getMaxPage());
			bookObj.put("addPage", curBookInfo.getAddPage());
			bookObj.put("pIdx", curBookInfo.getPidx());
			bookObj.put("glossary", curBookInfo.isGlossary());
			bookObj.put("category", curBookInfo.getCategory());
			bookObj.put("cover", curBookInfo.getCover());
			
			JSONArray arrBook = new JSONArray();
			for(int i = 0; i < albumPageItemList.size(); ++i) {
				pageItem = albumPageItemList.get(i);
				
				JSONObject bookObj_tmp = new JSONObject();
				
				bookObj_tmp.put("pageType", pageItem.getPageType());
				bookObj_tmp.put("type", pageItem.getType());
				bookObj_tmp.put("code", pageItem.getCode());
				bookObj_tmp.put("imgPath", pageItem.getImgPath());
				bookObj_tmp.put("imgBackPath", pageItem.getImgBackPath());
				
				bookObj_tmp.put("img", pageItem.getImg());
				bookObj_tmp.put("imgback", pageItem.getImgBack());
				bookObj_tmp.put("imgcnt", pageItem.getPageImageList().size());
				bookObj_tmp.put("pageMPath", pageItem.getPageImgMPath());
				bookObj_tmp.put("pageSPath", pageItem.getPageImgSPath());
				
				JSONArray arrImg = new JSONArray();
				for(int j = 0; j < pageItem.getPageImageList().size(); ++j) {
					AlbumImageItem imageItem = pageItem.getPageImageList().get(j);
					
					JSONObject img = new JSONObject();
					
					img.put("m_lLocalThumbId", imageItem.m_lLocalThumbId);
					// JSONObject.put with a null value removes the key, so null strings are
					// written as empty strings to keep every field present.
					if(imageItem.m_strExternalId == null){
						img.put("m_strExternalId", "");
					} else {
						img.put("m_strExternalId", imageItem.m_strExternalId);
					}
					img.put("m_nPageIndex", imageItem.m_nPageIndex);
					if(imageItem.m_strLocalPath == null){
						img.put("m_strLocalPath", "");
					} else {
						img.put("m_strLocalPath", imageItem.m_strLocalPath);
					}
					if(imageItem.m_strFullPath == null){
						img.put("m_strFullPath", "");
					} else {
						img.put("m_strFullPath", imageItem.m_strFullPath);
					}
					
					img.put("pageType", imageItem.getPageType());
					img.put("pageNum", imageItem.getPageNum());
					img.put("posType", imageItem.getPosType());
					img.put("haveImage", imageItem.haveImage());
					img.put("imageNum", imageItem.getImageNum());
					img.put("x", imageItem.getX());
					img.put("y", imageItem.getY());
					img.put("w", imageItem.getW());
					img.put("h", imageItem.getH());
					img.put("trimX", imageItem.getTrimX());
					img.put("trimY", imageItem.getTrimY());
					img.put("trimWidth", imageItem.getTrimWidth());
					img.put("trimHeight", imageItem.getTrimHeight());
					img.put("isTrimming", imageItem.isTrimming());
					img.put("rotation", imageItem.getRotation());
					
					arrImg.put(img);
				}
				
				bookObj_tmp.put("arrImg", arrImg);
				
				arrBook.put(bookObj_tmp);
			}
			
			bookObj.put("arrBook", arrBook);
			
			// Add the book to the stored album list, or replace the pages of an existing entry
			SharedPreferences pref = getSharedPreferences("imory", 0);
			String key;
			if(curBookInfo.getCategory() == 200) {
				key = "key_album_bunhal";
			} else {
				key = "key_album_advance";
			}
			JSONObject obj_pref = new JSONObject(pref.getString(key, "{}"));
			
			JSONArray arr = null;
			// If there is no Albums array yet, a new one is created holding only this book.
			if(!obj_pref.isNull("Albums")) {
				arr = obj_pref.getJSONArray("Albums");
				boolean isNew = true;
				JSONObject obj_find = null;
				for(int i = 0; i < arr.length(); ++i) {
					JSONObject obj_tmp = arr.getJSONObject(i);
					
					if(!obj_tmp.isNull("albumId")) {
						long albumId = obj_tmp.getLong("albumId");
						
						if(albumId == curBookInfo.getAlbumId()) {
							isNew = false;
							obj_find = obj_tmp;
							break;
						}
					}
				}
				
				// A new albumId is appended whole; an existing entry only has its arrBook
				// replaced, so its other fields keep the values from the first save.
				if(isNew) {
					arr.put(bookObj);
				} else {
					obj_find.put("arrBook", arrBook);
				}
			} else {
				arr = new JSONArray();
				arr.put(bookObj);
				obj_pref.put("Albums", arr);
			}
			
			String output = obj_pref.toString();

			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, output);
			// commit writes synchronously, so the data is stored before onPostExecute moves to the
			// next screen.
			editor.commit();
		} catch (Exception e) {
			SMLog.e("DEBUG", e);
			e.printStackTrace();
			
			m_bIsFailed = true;
		} catch (OutOfMemoryError e) {
			SMLog.e("DEBUG", e);
			e.printStackTrace();
			
			m_bIsFailed = true;
    }
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (m_dlgWait != null){
			m_dlgWait.dismiss();
		}
		m_dlgWait = null;
		
		if (m_bIsFailed){
			Toast.makeText(AlbumBunHalEditActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			System.gc();
			return;
		}
		
		// Other type values end without a toast or screen change.
		if (m_nType == 0){
			Toast.makeText(AlbumBunHalEditActivity.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT).show();
		} else if (m_nType == 1){
			goPreview();
		} else if (m_nType == 2){
			goToOrder();
		}
  }

	}

	
	/**
	 * Thumbnail adapter; each row shows two facing pages, the first and last rows show the covers.
	 */
	private class SubAdapter extends BaseAdapter {
		/**
		 * Each row shows the pre-rendered PNGs of one spread; rows 0 and getCount()-1 use the
		 * cover sizes.
		 */
		private float scale = 1;
		private float scale_cover = 1;

		private int selectedId = 0;
		
		private LayoutInflater mInflater;
		
		private int width;
		private int width_cover;

		private int height;
		private int height_cover;

		public void setSelected(int id) {
			this.selectedId = id;
		}

		public SubAdapter() {
			mInflater = (LayoutInflater) AlbumBunHalEditActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			scale = (float)m_nSubItemWidth / curBookInfo.getWidth();
			scale_cover = (float)m_nSubCoverWidth / curBookInfo.getWidth();
			
			// A body row holds two pages plus their frame margins and the selection border on both
			// sides.
			width = m_nSubItemWidth*2 + m_nPaddingLeftRight_sub*2 + m_nPaddingSelect_sub*2;
			height = m_nSubItemHeight + m_nPaddingTop_sub + m_nPaddingBottom_sub + m_nPaddingSelect_sub*2;

			width_cover = m_nSubCoverWidth + m_nPaddingLeftRight_sub_cover*2 + m_nPaddingSelect_sub*2;
			height_cover = m_nSubCoverHeight + m_nPaddingTop_sub_cover + m_nPaddingBottom_sub_cover + m_nPaddingSelect_sub*2;
		}

		/**
		 * One row per spread; with an odd list length the last page has no row.
		 */
		public int getCount() {
			return albumPageItemList.size() / 2;
		}

		public Object getItem(int position) {
			return albumPageItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			SubHolder holder;
			View itemView;
			
			if(convertView == null) {
				itemView = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);
				holder = new SubHolder();
				holder.reFrame = (RelativeLayout) itemView.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) itemView.findViewById(R.id.liImageFrame);
				holder.liImageFrame.setBackgroundColor(0x00c9c9c9);
				holder.reLeft = (RelativeLayout) itemView.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) itemView.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView) itemView.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) itemView.findViewById(R.id.ivRight);

				holder.ivEffect = (ImageView) itemView.findViewById(R.id.ivEffect);
				
				holder.tvLeft = (TextView) itemView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) itemView.findViewById(R.id.tvRight);
				
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (SubHolder) convertView.getTag();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
			if (position == 0 || position == getCount() - 1) {
				params.width = width_cover; 
				params.height = height_cover; 
			} else {
				params.width = width; 
				params.height = height;
			}
			
			holder.reFrame.setLayoutParams(params);

			// The first row shows only the right page (the cover) and the last row only the left
			// page (the back cover); the other half is given zero width.
			if (position == 0) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover, m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = 0;
				lParams.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(lParams);

				lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubCoverWidth;
				lParams.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(lParams);
			} else if (position == getCount() - 1) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover, m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubCoverWidth;
				lParams.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(lParams);
				
				lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = 0;
				lParams.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(lParams);
			} else {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub, m_nPaddingTop_sub, m_nPaddingLeftRight_sub, m_nPaddingBottom_sub);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubItemWidth;
				lParams.height = m_nSubItemHeight;
				holder.reLeft.setLayoutParams(lParams);
				
				lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lParams.width = m_nSubItemWidth;
				lParams.height = m_nSubItemHeight;
				holder.reRight.setLayoutParams(lParams);
			}
			
			holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

			AlbumPageItem leftItem  = albumPageItemList.get(position * 2);
			AlbumPageItem rightItem = albumPageItemList.get(position * 2 + 1);
			
			// The back cover shows its background image; every other page shows its rendered PNG.
			if (leftItem.getPageType() == 5) {
				imageLoader.displayImage("file://" + leftItem.getImgBackPath(), holder.ivLeft, options, null);
			} else {
				imageLoader.displayImage("file://" + leftItem.getPageImgMPath(), holder.ivLeft, options, null);
			}
			imageLoader.displayImage("file://" + rightItem.getPageImgMPath(), holder.ivRight, options, null);
			
			if (position == 0) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if(position == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			holder.tvLeft.setVisibility(View.VISIBLE);
			if(leftItem.getPageType() == 6) {
				holder.tvLeft.setVisibility(View.GONE);
			} else if(leftItem.getPageType() == 1) {
				
			} else if(leftItem.getPageType() == 8) {
				holder.tvLeft.setText("");
				holder.tvLeft.setVisibility(View.GONE);
			} else if(leftItem.getPageType() == 2) {
				
			} else if(leftItem.getPageType() == 4) {
				holder.tvLeft.setText("에필로그");
			} else if(leftItem.getPageType() == 9) {
				
			} else if(leftItem.getPageType() == 5) {
				holder.tvLeft.setText("뒷커버");
			} else if(leftItem.getPageType() == 7) {
				
			} else {
				// Uses the same numbering as setPageText: row 3 shows 3p on the left and 4p on the
				// right.
				holder.tvLeft.setText(String.valueOf(position*2 - 3) + "p");				
			}
			
			holder.tvRight.setVisibility(View.VISIBLE);

			if(rightItem.getPageType() == 6) {
				
			} else if(rightItem.getPageType() == 1) {
				holder.tvRight.setText("커버");
			} else if(rightItem.getPageType() == 8) {
				
			} else if(rightItem.getPageType() == 2) {
			    holder.tvRight.setText("프롤로그");				
			} else if(rightItem.getPageType() == 4) {
				
			} else if(rightItem.getPageType() == 9) {
				holder.tvRight.setVisibility(View.GONE);
			} else if(rightItem.getPageType() == 5) {
				
			} else if(rightItem.getPageType() == 7) {
				holder.tvRight.setVisibility(View.GONE);
			} else {
				holder.tvRight.setText(String.valueOf(position*2 - 2) + "p");
			}
			
			return itemView;
		}
	}

    
    /**
     * Views of one cover-flow spread, cached on the view as its tag.
     */
    class MainHolder {
    	RelativeLayout reFrame;
    	LinearLayout liImageFrame;
    	ImageView ivRightBg;
    	ImageView ivLeftBg;
    	ImageView ivEffect;
    	RelativeLayout reLeft;
    	RelativeLayout reRight;
    	RelativeLayout reLeftImageFrame;
    	RelativeLayout reRightImageFrame;
    }


    /**
     * Shows each spread as its rendered page PNGs with clickable slot views laid over them. The
     * sizes are copied from setSize's fields when the adapter is constructed.
     */
    private class MainAdapter extends FancyCoverFlowAdapter {
		private float scale = 1.0f;
		private float scale_cover = 1.0f;
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        /**
         * A body spread is two pages wide plus side padding; a cover spread is one page wide.
         */
        private int width = m_nMainItemWidth*2 + m_nPaddingLeftRight_main*2;
		private int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		private int width_cover = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover*2;
		private int height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
		
		public MainAdapter() {
			scale = (float)m_nMainItemWidth / (float)curBookInfo.getWidth();
			scale_cover = (float)m_nMainCoverWidth / (float)curBookInfo.getWidth();
        }

        @Override
        public int getCount() {
            return albumPageItemList.size() / 2;
        }

        @Override
        public Object getItem(int i) {
            return albumPageItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        	View v = null;
        	MainHolder holder = null;

            if (reuseableView == null) {
            	v =  mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);
            	
            	if (i == 0 || i == getCount()-1) v.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
            	else v.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
            	
                holder = new MainHolder();
                holder.reFrame = (RelativeLayout)v.findViewById(R.id.reFrame);
                holder.liImageFrame = (LinearLayout)v.findViewById(R.id.liImageFrame);
                holder.ivEffect = (ImageView)v.findViewById(R.id.ivEffect);
                holder.reLeft = (RelativeLayout)v.findViewById(R.id.reLeftFrame);
                holder.reRight = (RelativeLayout)v.findViewById(R.id.reRightFrame);
                
                RelativeLayout.LayoutParams layoutRe = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
                if (i == 0 || i == getCount()-1) {
                	layoutRe.width = width_cover;
                	layoutRe.height = height_cover;
                } else {
                	layoutRe.width = width;
                	layoutRe.height = height;
                }
                holder.reFrame.setLayoutParams(layoutRe);

                if (i == 0) {
                	holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
                	
                	LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = 0;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reLeft.setLayoutParams(lpBack);
            		
            		lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = m_nMainCoverWidth;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reRight.setLayoutParams(lpBack);
                } else if (i == getCount()-1) {
                	holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
                	
                	LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = m_nMainCoverWidth;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reLeft.setLayoutParams(lpBack);
            		
            		lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		lpBack.width = 0;
            		lpBack.height = m_nMainCoverHeight;
            		holder.reRight.setLayoutParams(lpBack);
                } else {
                	holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingLeftRight_main, m_nPaddingBottom_main);
                	
                	LinearLayout.LayoutParams lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                	lpBack.width = m_nMainItemWidth;
            		lpBack.height = m_nMainItemHeight;
            		holder.reLeft.setLayoutParams(lpBack);
            		
            		lpBack = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                	lpBack.width = m_nMainItemWidth;
            		lpBack.height = m_nMainItemHeight;
            		holder.reRight.setLayoutParams(lpBack);
                }
                
                holder.reLeftImageFrame = (RelativeLayout)v.findViewById(R.id.reLeftImageFrame);
                holder.reRightImageFrame = (RelativeLayout)v.findViewById(R.id.reRightImageFrame);
                holder.ivLeftBg = (ImageView)v.findViewById(R.id.ivLeftBg);
                holder.ivRightBg = (ImageView)v.findViewById(R.id.ivRightBg);
                
                v.setTag(holder);
            } else {
            	v = reuseableView;
                holder = (MainHolder)v.getTag();
            }
            
            AlbumPageItem leftPageItem = albumPageItemList.get(i*2);
            AlbumPageItem rightPageItem = albumPageItemList.get((i*2)+1);
            // Slot views are removed and rebuilt on every bind, so reused views never keep another
            // spread's slots.
            holder.reLeftImageFrame.removeAllViews();
            holder.reRightImageFrame.removeAllViews();
            
            //왼쪽 페이지 설정
            if (leftPageItem.getPageType() == 6) {
            	holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (leftPageItem.getPageType() == 8) {
            	holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (leftPageItem.getPageType() == 9) {
            } else if (leftPageItem.getPageType() == 5) {
            	imageLoader.displayImage("file://"+leftPageItem.getImgBackPath(), holder.ivLeftBg, options, null);
            } else if (leftPageItem.getPageType() == 7) {
            	holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
            	for (int j=0; j<leftPageItem.getPageImageList().size(); j++) {
            		AlbumImageItem ii = leftPageItem.getPageImageList().get(j);
            		float s = this.scale;
            		// Type-1 pages use the cover scale; every other page uses the body scale.
            		if (leftPageItem.getPageType() == 1) {
            			s = this.scale_cover;
            		}
            		ImageView iv = createImageView(ii, s, i*2);
            		// Tags are strings that onItemClick parses back. It uses TAG_IMGNUM as the
            		// index into the page's slot list, so getImageNum has to equal the slot's
            		// position in that list.
            		iv.setTag(R.string.TAG_POSITION, String.valueOf(i*2));
            		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(ii.getImageNum()));
            		if (ii.haveImage()) iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
            		else iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
            		iv.setOnTouchListener(onTouchEdit);
            		holder.reLeftImageFrame.addView(iv);
            	}
            	
        		// The rendered page PNG supplies the photos; the slot views only add touch
        		// targets, highlights and add icons.
        		imageLoader.displayImage("file://"+leftPageItem.getPageImgMPath(), holder.ivLeftBg, options, null);
            }
            
            //오른쪽 페이지 설정
            if (rightPageItem.getPageType() == 6) {
            } else if (rightPageItem.getPageType() == 8) {
            } else if (rightPageItem.getPageType() == 9) {
            	holder.ivRightBg.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (rightPageItem.getPageType() == 5) {
            } else if (rightPageItem.getPageType() == 7) {
            } else {
            	for (int j=0; j<rightPageItem.getPageImageList().size(); j++) {
            		AlbumImageItem ii = rightPageItem.getPageImageList().get(j);
            		float s = this.scale;
            		if (rightPageItem.getPageType() == 1) {
            			s = this.scale_cover;
            		}
            		ImageView iv = createImageView(ii, s, (i*2)+1);
            		iv.setTag(R.string.TAG_POSITION, String.valueOf((i*2)+1));
            		iv.setTag(R.string.TAG_IMGNUM, String.valueOf(ii.getImageNum()));
            		if (ii.haveImage()) iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
            		else iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
            		iv.setOnTouchListener(onTouchEdit);
            		holder.reRightImageFrame.addView(iv);
            	}
            	
        		imageLoader.displayImage("file://"+rightPageItem.getPageImgMPath(), holder.ivRightBg, options, null);
            }
            
            if (i == 0) {
            	holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
            } else if (i == getCount()-1) {
            	holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
            } else {
            	holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow_new);
            }
            
            return v;
        }
    }
}
