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

/**
 * Edit screen for a photobook: a main cover-flow of pages, a grid of page frames, and per-image
 * actions launched for a result.
 */
public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {
    public static final int SUBFRAME_WIDTH = 160;

    public static final int TYPE_IMG_SUB = 1;
    public static final int TYPE_IMG_MAIN = 2;
    public static final int TYPE_IMG_PREVIEW = 3;

    public static final int TYPE_PAGE_COVER = 1;
    public static final int TYPE_PAGE_PROLOGUE = 2;
    public static final int TYPE_PAGE_CONTENT = 3;
    public static final int TYPE_PAGE_EPILOGUE = 4;

    public static final int TYPE_TASK_SAVE_SAVE = 0;
    public static final int TYPE_TASK_SAVE_GO_PREVIEW = 1;
    public static final int TYPE_TASK_SAVE_GO_UPLOAD = 2;

    private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
    private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
    private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
    private final int HANDLE_LOADING_START = 5;
    private final int HANDLE_LOADING_END = 6;
    private final int HANDLE_SLEEP = 7;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private MainAdapter adapterMain = null;
    private ArrayList<AlbumPageItem> albumPageItemList = new ArrayList<AlbumPageItem>();
    private ArrayList<AlbumPageItem> albumPageItemDeleteList = new ArrayList<AlbumPageItem>();
    private SubAdapter adapterSub = null;
    private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    private RelativeLayout rePageFrame;
    private LinearLayout layoutEdit;
    private FancyCoverFlow fancyCoverFlowMain;
    private GridView lstFrames;

    private TextView tvAddPage, tvDelPage;

    private View vTouched;
    private View vTouchedMove;

    private SaveboxDlg mSaveboxDlg;
    private SaveboxDlgChoice mSaveboxDlgChoice;
    private ProgressDialog m_dlgLoading;

    private int m_nMainItemWidth;
    private int m_nMainItemHeight;
    private int m_nSubItemWidth;
    private int m_nSubItemHeight;

    private int m_nSubItemSpacing;
    private int m_nMainItemSpacing;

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

    private int m_nMainCoverHeight;
    private int m_nMainCoverWidth;
    private int m_nSubCoverHeight;
    private int m_nSubCoverWidth;

    private int m_nPaddingSelect_sub = 2;
    private int SCREEN_WIDTH;
    private int m_nTextHeight_sub;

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

    DecimalFormat commaFormatter = new DecimalFormat("#,##0");
    private GlobalStat globalStat;

    private long mDatabaseId = -1;
    private long mMainId = -1;
    int m_nSizeId = -1;
    int m_nPidx = -1;
    int m_nTidx;

    public static final int TYPE_FROM_GALLERYACTIVITY = 1;
    public static final int TYPE_FROM_PREVIEWACTIVITY = 2;
    int m_nFromType = TYPE_FROM_GALLERYACTIVITY;
    boolean bTempleteRefresh = false;

    public static final int REQ_CODE_TAKE_GALLERY = 23;
    public static final int REQ_CODE_IMAGE_EDITED = 24;
    public static final int REQ_CODE_IMAGE_CROPED = 25;
    public static final int REQ_CODE_IMAGE_ROTATED = 26;

    private int m_nFromWhere;
    private String m_strCoverName = "";

    Handler mMenuHideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Hides a visible edit menu once. While the menu is hidden, the check re-arms every 5
            // seconds until the menu shows again.
            if (layoutEdit.getVisibility() == View.VISIBLE) {
                layoutEdit.setAnimation(AnimationUtils.loadAnimation(
                        AlbumBunHalEditActivity.this, R.anim.alpha_disappear));
                layoutEdit.setVisibility(View.GONE);
            } else {
                // Removing pending messages first keeps at most one hide check queued.
                mMenuHideHandler.removeMessages(0);
                mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HANDLE_MAIN_SELECTED_CHANGED:
                        selectedMainList(Integer.parseInt((String) msg.obj));
                        break;
                    case HANDLE_COVER_VISIBLE_CHANGED:
                        Integer.parseInt((String) msg.obj);
                        break;
                    case HANDLE_SUB_ADAPTER_NOTIFY:
                        // The sub-list adapter is created on the first notify and only refreshed
                        // after that.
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
                        // An end message can arrive without a start, so the dialog may still be
                        // null.
                        if (m_dlgLoading != null) {
                            m_dlgLoading.dismiss();
                        }
                        break;
                    case HANDLE_SLEEP:
                        // Re-applies the current main selection, then stops the timer that posted
                        // this message.
                        selectedMainList(selectedMainPos);
                        stopTimer();
                        break;
                }
            } catch (OutOfMemoryError | Exception e) {
                // failures while refreshing the screen are ignored
            }
        }
    };

    int m_nFirstTime = 0;
    int m_nSecondTime = 0;

    public void setTimeForHideEdit() {
        // Restarts the 5-second countdown, so each call postpones hiding the menu.
        mMenuHideHandler.removeMessages(0);
        mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bunhal_album_edit);

        SMLog.e("DEBUG", "AlbumBunHalEditActivity");

        globalStat = (GlobalStat) getApplication();
        curBookInfo = globalStat.getBunhalSelectBookInfo();
        m_nFromType = getIntent().getIntExtra("key_which_type", TYPE_FROM_GALLERYACTIVITY);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", 21);
        mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
        mMainId = getIntent().getLongExtra("key_main_id", -1);
        // The database and main ids are written into the shared book info before any loading reads
        // it.
        curBookInfo.databaseId = mDatabaseId;
        curBookInfo.mainId = mMainId;
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nPidx = getIntent().getIntExtra("key_pidx", -1);
        bTempleteRefresh = getIntent().getBooleanExtra("key_templete_refresh", false);

        // The view is built here only when no template refresh is requested.
        if (bTempleteRefresh) {
            // From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named
            // to let this task run in parallel. Older platforms lack executeOnExecutor.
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

    private void procView() {
        // Display options must exist before any page image is loaded into a view.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();

        setSize();

        // A stored album id takes precedence over the launching screen type.
        if (mDatabaseId != -1) {
            loadAlbumFromDatabase();
            isCheckImage();
        } else {
            if (m_nFromType == TYPE_FROM_GALLERYACTIVITY) {
                combinArray();
                isCheckImage();
                setRectToAllImage();
            } else if (m_nFromType == TYPE_FROM_PREVIEWACTIVITY) {
                loadAlbum();
                // Any selection other than the first page clears m_bFirst.
                selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);
                if (selectedMainPos != 0) {
                    m_bFirst = false;
                }
            }
        }

        // An empty or missing page list shows an error toast and closes the screen.
        if (albumPageItemList != null && albumPageItemList.size() > 0) {
            InitView();
            initPopUpView();

            if (m_nFromType == TYPE_FROM_GALLERYACTIVITY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new TaskSavePageToFile()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new TaskSavePageToFile().execute();
            } else if (m_nFromType == TYPE_FROM_PREVIEWACTIVITY) {
                // When pages were deleted, the save task runs and setAdapter is skipped in this
                // call.
                if (isCheckDeletedPage()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new TaskSavePageToFile()
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new TaskSavePageToFile().execute();
                    return;
                }
                setAdapter(true);
            }
        } else {
            Toast.makeText(AlbumBunHalEditActivity.this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
            goBack();
        }
    }

    // Remembers the touched view; a second touch within 100 ms is ignored
    View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (m_nFirstTime == 0 && m_nSecondTime == 0) {
                    // The millisecond clock is cut to int; the int subtraction below still gives
                    // the true gap while touches are less than about 24 days apart.
                    m_nFirstTime = (int) System.currentTimeMillis();
                } else {
                    m_nSecondTime = (int) System.currentTimeMillis();
                }

                // Both stamps are set only from the second touch on. A touch rejected as too fast
                // keeps m_nFirstTime, so the next touch is measured from the last accepted one.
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
            // Never consumes the event, so the view's click listener still fires after the touched
            // view is recorded.
            return false;
        }
    };

    View.OnClickListener onClickEdit = new View.OnClickListener() {
        public void onClick(View v) {

            int id = v.getId();

            // The millisecond timestamp gives each click its own output file name in the cache
            // directory. The name is built for every button, but only effect, rotate and crop use
            // it.
            String timeStamp = System.currentTimeMillis() + "";
            final String albumFullPath_gallery = String.format("%s/%s.jpg",
                    GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + timeStamp);

            switch (id) {
                case R.id.btn_gallery:
                    onSelectOneImageFromGallery();
                    break;
                case R.id.btn_delete:
                    deleteImage();
                    break;
                case R.id.btn_switch:
                    // Switch mode keeps the source page and image before the user picks the
                    // target, since later touches overwrite m_nTouchedPagePos and
                    // m_nTouchedImgPos.
                    m_bMove = true;
                    m_nTouchedMovePagePos = m_nTouchedPagePos;
                    m_nTouchedMoveImgPos = m_nTouchedImgPos;
                    Toast.makeText(AlbumBunHalEditActivity.this, getResources().getString(R.string.tst_select_image_move), Toast.LENGTH_SHORT).show();
                    onImageSelect();
                    break;

                case R.id.btn_effect:
                    Intent effectIntent = new Intent(AlbumBunHalEditActivity.this, FilterActivity.class);
                    // The effect screen reads m_strLocalPath, while rotate and crop read
                    // m_strFullPath.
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
                    rotateIntent.putExtra("rotation", albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).getRotation());
                    startActivityForResult(rotateIntent, REQ_CODE_IMAGE_ROTATED);
                    break;

                case R.id.btn_crop:
                    if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1) {
                        return;
                    }
                    AlbumImageItem item = albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
                    Intent rotateIntent_notattach = new Intent(AlbumBunHalEditActivity.this, AlbumCropActivity.class);
                    rotateIntent_notattach.putExtra("key_src_path", "file://" + albumPageItemList.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
                    rotateIntent_notattach.putExtra("key_dst_path", albumFullPath_gallery);
                    rotateIntent_notattach.putExtra("isCroped", item.isTrimming);
                    rotateIntent_notattach.putExtra("left", (float) item.getTrimX());
                    rotateIntent_notattach.putExtra("top", (float) item.getTrimY());
                    // The crop screen takes a rectangle as edges, so the right and bottom edges
                    // are the origin plus the size. For example, trimX 10 and width 50 give right
                    // 60.
                    rotateIntent_notattach.putExtra("right", (float) (item
                            .getTrimX() + item.getTrimWidth()));
                    rotateIntent_notattach.putExtra("bottom", (float) (item
                            .getTrimY() + item.getTrimHeight()));
                    // The trim width and height are also passed as the aspect ratio.
                    rotateIntent_notattach.putExtra("ratioX", item.getTrimWidth());
                    rotateIntent_notattach.putExtra("ratioY", item.getTrimHeight());
                    rotateIntent_notattach.putExtra("angle", item.getRotation());
                    startActivityForResult(rotateIntent_notattach, REQ_CODE_IMAGE_CROPED);
                    break;
            }
        }
    };

    /**
     * Maps a flat image index across all pages to the page that holds it. With pages holding 2, 3
     * and 4 images, index 4 becomes 2 after the first page, which is below 3, so page 1 is
     * returned. An empty list gives 0, and an index at or past the total image count gives
     * albumPageItemList.size().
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
}
