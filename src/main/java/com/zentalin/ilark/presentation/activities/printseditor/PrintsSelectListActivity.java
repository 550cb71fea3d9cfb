/*
 * Shows the prints chosen for an order in a grid, each cell with a rendered thumbnail and option
 * labels, and lets the user add photos, set options, edit or delete single prints and go on to
 * upload. State lives in the application-wide GlobalConfig, which holds the PrintEditor whose
 * child structure list feeds PrintsGridAdapter. onCreate either builds a new work at once through
 * init(true, null) or starts the config XML download through BackgroundTaskManager. Child screens
 * report back through onActivityResult with request codes 1 (single-print editor), 3 (all options)
 * and 4 (album), and each code refreshes the grid in its own way. The adapter and
 * printEditorControl exist only after init has run.
 */
package com.zentalin.ilark.presentation.activities.printseditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.printseditor.PrintRenderView;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;
import com.zentalin.ilark.presentation.printoption.views.PrintsOptionActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import app.model3.ImageFile;
import app.model3.PrintSpec;
import app.model3.ProjectDocument;

import app.print.BackgroundTaskManager;
import app.print.DisplayUtils;
import app.print.ImageLoaderHelper;

import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import app.belrarel.ResourceStorage;

import app.dialog.TooltipView;

import app.book.PrintEditor;

import app.editor.TaskListener;

import app.tasks.OpenCartFileTask;

import app.host.ConfigThemeHost;
import app.host.OpenCartHost;

import java.util.ArrayList;
import java.util.HashMap;

public class PrintsSelectListActivity extends AppCompatActivity implements ConfigThemeHost, View.OnClickListener, OpenCartHost {
    private Toolbar toolbar;

    private ResourceStorage editorHelper;
    /**
     * Recomputed in onCreate and onConfigurationChanged. It only decides whether the status bar is
     * hidden.
     */
    private boolean portraitMode = false;

    private final String configUrl = "http://engine.example/dev/xPODStopBookPrint40/config/print2.xml";
    /**
     * While false, configUrl is never applied. When true, onCreate overwrites the config's XML URL
     * before any download starts.
     */
    private boolean useDefaultConfigUrl = false;

    private ViewGroup bottomMenuParent;
    private GlobalConfig config;
    /**
     * Null until init copies it from config. Because it is the object config holds, changes made
     * here can be seen through config.
     */
    public PrintEditor printEditorControl;

    private PrintsGridAdapter adapter;
    private GridView gridView;

    private View addPictureButton;
    private View allOptionButton;

    /**
     * Replaced on every runOpenCartFileTask call. The old reference is dropped, not cancelled.
     */
    private OpenCartFileTask cartTask;

    /**
     * The cell touch handler sets both fields before goEditActivity. mCurrentIdx travels as
     * "editDataIdx", and mCurrentImageView is reloaded when request code 1 returns OK.
     */
    public PrintRenderView mCurrentImageView; //현재 선택된 아이템의 뷰
    public int mCurrentIdx = 0; //현재 선택된 아이템의 인덱스
    private float bottomMenuPortraitHeight;
    private float bottomMenuLandscapeHeight;
    private TooltipView guideDialog;

    /**
     * An empty editor blocks going on: an alert appears whose button only closes it. Otherwise the
     * editor is stored back into config before PrintsUploadActivity starts.
     */
    private void onNextClicked(View view)
    {
        if(printEditorControl.isEmpty())
        {
            showEmptyImageAlert(PrintsSelectListActivity::ignoreDialogClick);
            return;
        }

        config.setPrintEditorControl(printEditorControl);

        nextActivity();
    }

    private void onPrevClicked(View view)
    {
        confirmExit();
    }

    /**
     * The match key is read by position before the editor removes the item, since removal shifts
     * later positions and would give the wrong key. The upload entry under that key is dropped
     * only when both the key and the upload map exist.
     */
    private void removeImage(int position)
    {
        String childKey = printEditorControl.getFileNameMatchKey(position);
        if (childKey != null)
        {
            HashMap<String, ImageFile> list = config.getUploadImageList();
            if(list != null)
            {
                if(list.containsKey(childKey)) {
                    list.remove(childKey);
                }
            }
        }
        printEditorControl.remove(position, config);
        // Posting to the grid's queue runs the invalidation after the current dialog callback
        // returns, not in the middle of it.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which)
    {
        // 아무것도 안함. 단지 창닫기
    }

    /**
     * May run before initToolbar (for example from setupAdapter), so the toolbar is looked up
     * lazily. The count shows as plain decimal text.
     */
    private void updateSelectCount(int count)
    {
        if (toolbar == null)
            initToolbar();
        TextView tvTitleCount = (TextView) toolbar.findViewById(ViewIds.toolbar_title_selectCnt);
        tvTitleCount.setText(String.valueOf(count));
    }

    /**
     * Confirming on a new work simply finishes this screen. Otherwise config is reset with init()
     * first, then the web browser opens on the "cart" page. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing WebBrowserActivity in the task. The negative button does
     * nothing beyond closing the dialog.
     */
    private void confirmExit() {
        final AlertDialog.Builder deleteDlg = new AlertDialog.Builder(PrintsSelectListActivity.this);
        deleteDlg.setMessage(getString(Strings.close_edit_message));
        deleteDlg.setPositiveButton(getString(Strings.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (config.isNewwork()) {
                    PrintsSelectListActivity.this.finish();
                } else {
                    Intent intent = new Intent(PrintsSelectListActivity.this, WebBrowserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("loadpage", "cart");
                    config.init();
                    PrintsSelectListActivity.this.startActivity(intent);
                }
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * position is the grid index captured when the cell was bound. After removal, the toolbar
     * count is re-read from the editor's list size.
     */
    private void confirmDeleteImage(final int position) {
        final AlertDialog.Builder deleteDlg = new AlertDialog.Builder(PrintsSelectListActivity.this);
        deleteDlg.setMessage(getString(Strings.del_img_msg));
        deleteDlg.setPositiveButton(getString(Strings.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeImage(position);
                updateSelectCount(printEditorControl.getChildEditorStructures().size());
            }
        }).setNegativeButton(getString(Strings.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * The caller decides what the single confirm button does. onNextClicked passes a listener that
     * only closes the dialog.
     */
    private void showEmptyImageAlert(final DialogInterface.OnClickListener callback) {
        final AlertDialog.Builder deleteDlg = new AlertDialog.Builder(PrintsSelectListActivity.this);
        deleteDlg.setMessage(getString(Strings.emptyImage));
        deleteDlg.setPositiveButton(getString(Strings.confirm), callback).show();
    }

private void addPicture()
{
    openAlbum();
}
/**
 * Request code 3 makes onActivityResult reload config.getAllPrintOption() into the editor and
 * redraw every cell.
 */
private void openPrintOptions()
{
    Intent intent = new Intent(this, PrintsOptionActivity.class);
    intent.putExtra(PrintsOptionActivity.INTENT_FLAG_RUN_OPTION, true);
    startActivityForResult(intent, 3);
}
    /**
     * The grid shows whatever list getChildEditorStructures returns here. Later refreshes only
     * notify the adapter and never pass a new list, so adds and removals appear only if they act
     * on this same list.
     */
    private void setupAdapter()
    {
        adapter = new PrintsGridAdapter(this,gridView, printEditorControl.getChildEditorStructures());
        gridView.setAdapter(adapter);
        updateSelectCount(printEditorControl.getChildEditorStructures().size());
    }
    /**
     * The argument is inverted before it is passed on: landscape (false) hides the status bar and
     * portrait (true) does not.
     */
    private void setStatusBarHidden(boolean portrait)
    {
        DisplayUtils.hideStatusBar(!portrait,this);
    }

    /**
     * Request code 4 sends onActivityResult to refreshList, which reloads the edit data after the
     * album selection.
     */
    private void openAlbum() {
        Intent intent = new Intent(this, AlbumSelectorActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * A new work builds its structures from config and ResourceStorage; an existing one is loaded
     * from editData. setupAdapter must come last because it needs the editor's populated list.
     */
    public void init(boolean newwork, ProjectDocument editData) {
        printEditorControl = config.getPrintEditorControl();
        if(newwork)
        {
            printEditorControl.newWork_buildEditorStructure(config, editorHelper, this);
        }else
        {
            printEditorControl.loadEditDataStructure(editData, config, this);
        }
        setupAdapter();
    }

    /**
     * Hands editData and this activity to BackgroundTaskManager. No grid refresh happens here.
     */
    public void runPrintXMLResDownload(ProjectDocument editData)
    {
        BackgroundTaskManager.runPrintXMLResDownloader(this, editData);
    }

    /**
     * This screen is not finished, so back from the upload screen returns to the list.
     */
    private void nextActivity()
    {
        Intent intent = new Intent(PrintsSelectListActivity.this, PrintsUploadActivity.class);
        startActivity(intent);
    }

    /**
     * 선택된 이미지 주소를 편집 목록에 추가하고, 추가되면 그리드를 갱신함
     * @param uri 사용자 단말단의 이미지 주소
     */
    public void addImage(String uri)
    {
        // The grid is refreshed only when the editor reports that the image was added. A false
        // result, like a null uri, changes nothing on screen.
        if(uri == null)return;
        if(printEditorControl.add(uri, config, editorHelper, this, false))
        {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    refreshRenderer();
                }
            });
        }
    }

    /**
     * Request code 1 makes onActivityResult reload mCurrentImageView and redraw the grid cells.
     */
    public void goEditActivity() {
        Intent intent = new Intent(PrintsSelectListActivity.this, PrintsImageEditorActivity.class);

        intent.putExtra("editDataIdx", mCurrentIdx);
        startActivityForResult(intent, 1);
    }

    /**
     * The next and prev buttons must live inside the toolbar layout, or the setOnClickListener
     * calls throw.
     */
    public void initToolbar()
    {
        toolbar = (Toolbar) findViewById(ViewIds.toolBar_selectList);

        TextView actionNext = (TextView) toolbar.findViewById(ViewIds.actionNext);
        ImageButton actionPrev = (ImageButton) toolbar.findViewById(ViewIds.actionPrev);

        actionNext.setOnClickListener( view -> { onNextClicked(view); });
        actionPrev.setOnClickListener( view -> { onPrevClicked(view); });

        // 1. 상단 padding
        DisplayUtils.applyStatusBarPadding(toolbar);

        // 2. 툴바 배경에 맞춰 상태표시줄 아이콘 색상 설정
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);

    }

    /**
     * Any result other than RESULT_OK is ignored, and the grid stays as it was. Codes 1 and 3
     * change data in place, so they invalidate views; code 4 reloads the edit data.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK)
        {
            if(requestCode == 1)
            {
                if(mCurrentImageView != null)
                    mCurrentImageView.reload();
                // 편집화면에서 돌아오면 그리드를 다시 그린다
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.invalidateViews();  //어뎁터가 동일한 상태에서 base 데이터만 변경됨으로 이미 렌더되었던  View 캐시는 직접 무효화를 요청해야 다시 렌더함.
                    }
                });
            }
            else if(requestCode == 3)
            {
                printEditorControl.loadOptionAll(config.getAllPrintOption(), getApplicationContext());
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.invalidateViews();  //어뎁터가 동일한 상태에서 base 데이터만 변경됨으로 이미 렌더되었던  View 캐시는 직접 무효화를 요청해야 다시 렌더함.
                    }
                });
            }
            else if(requestCode == 4)
            {
                //앨범 선택창에서 선택이 진행되고 성공값을 넘어왔다면
                // 사용자가 선택한 이미지를 불러온다
                refreshList();

            }
        }
    }

    /**
     * super is not called, so back never closes the screen directly. It always goes through the
     * exit confirmation.
     */
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        // Only the two bottom buttons register this activity as their listener in onCreate. Any
        // other id is ignored.
        int id  = view.getId();
        if(id == ViewIds.btn_addPicture)
        {
            addPicture();
        }
        else if(id == ViewIds.btn_all_option)
        {
            openPrintOptions();
        }
    }

    /**
     * Unlike onCreate, which only hides the status bar in landscape, this applies the current
     * orientation both ways, so turning back to portrait shows it again.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d("dev","ConfigurationChanged");
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        setStatusBarHidden(portraitMode);
    }

    /**
     * Order matters: config must be fetched before setEditMode, the optional URL override and the
     * new-or-existing branch. initToolbar runs before init so the count label exists when
     * setupAdapter updates it.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ✅ 1. 시스템 바 edge-to-edge 지원
        DisplayUtils.applyEdgeToEdge(getWindow());

        // ✅ 2. 상태 바 배경을 투명하게 설정
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView( Layout.activity_prints_select_list);

        View rootView = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootView);

        editorHelper = ResourceStorage.getInstance(this);
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        bottomMenuPortraitHeight = getResources().getDimensionPixelSize(Dimen.sbook2_bottom_menu_portrait_height);
        bottomMenuLandscapeHeight = getResources().getDimensionPixelSize(Dimen.sbook2_bottom_menu_landscape_height);
        config = (GlobalConfig) getApplicationContext();
        config.setEditMode(true);

        gridView = (GridView) findViewById(ViewIds.gridview);
        addPictureButton = findViewById(ViewIds.btn_addPicture);
        allOptionButton = findViewById(ViewIds.btn_all_option);
        bottomMenuParent = (ViewGroup) findViewById(ViewIds.bottomMenuParent);

        addPictureButton.setOnClickListener(this);
        allOptionButton.setOnClickListener(this);

        if(useDefaultConfigUrl) config.setConfigXMLUrl(configUrl);

        initToolbar();

        // In portrait the status bar is left as the edge-to-edge setup made it.
        if (!portraitMode) {
            setStatusBarHidden(portraitMode);
        }

        guideDialog = new TooltipView(this, "printselectlistactivity");
        guideDialog.setMassage("사진을 터치하여 옵션을 설정할 수 있습니다.");
        guideDialog.setShowOnec(true);
        guideDialog.show();

        // An existing work waits for the config XML download. A new work builds its grid
        // immediately with no document.
        if (!config.isNewwork()) {
            runConfigXMLDownlroad(config.getConfigXMLUrl(), config);
        } else {
            init(true, null);
        }
    }

    /*앨범 선택 후 편집 데이터를 다시 불러와 그리드를 갱신한다*/
    public void refreshList()
    {
        // The spinner stays up until refreshEditData calls onTaskComplete, which dismisses it and
        // then redraws the grid.
        final ProgressDialog progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.show();

        PrintEditor printEditor = config.getPrintEditorControl();
        printEditor.refreshEditData(config, editorHelper, getApplicationContext(), new TaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object result) {
                progressDlg.dismiss();
                refreshRenderer();
            }

            @Override
            public void onProgressUpdate(int progress, int total, Object data) {

            }
        });

    }

    /**
     * Besides notifying, this scrolls toward the end of the grid and refreshes the toolbar count.
     * With 7 items the scroll target is 7, the list's end.
     */
    public void refreshRenderer()
    {
        adapter.notifyDataSetChanged();
        int position = adapter.getCount();
        if (position < 0) position = 0;
        gridView.smoothScrollToPosition(position);
        updateSelectCount(printEditorControl.getChildEditorStructures().size());
    }

    @Override
    public void runConfigThemeDownload(String url)
    {
        runConfigXMLDownlroad(url, config);
    }

    /**
     * The config passed in is the one used; with runConfigThemeDownload it is always the
     * activity's own field.
     */
    public void runConfigXMLDownlroad(String url, GlobalConfig config)
    {
        BackgroundTaskManager.runConfigThemeXMLDownload(url, config, this);
    }

    @Override
    public void runOpenCartFileTask()
    {
        // A fresh task object is built for every call and run with an empty parameter array.
        // Config, its storage id and this activity are passed in.
        if (cartTask != null) cartTask = null;
        cartTask = new OpenCartFileTask(config.getConfigXMLObj(), config.getEditorLauncherUrlSchemeVO().getStorageId(), config, this);
        Void[] params = new Void[0];
        cartTask.execute(params);
    }

    /**
     * 프린트 아이템을 출력옵션 라벨과 함께 보여주는 그리드 어뎁터
     */
    public class PrintsGridAdapter extends BaseAdapter
    {
        private Context context;
        /**
         * Raw list: getView casts each entry to PrintSpec, so it must hold only PrintSpec items or
         * nulls.
         */
        private ArrayList items;
        private ImageLoaderHelper thumbnailLoader;

        public PrintsGridAdapter(Context context, GridView gridView, ArrayList<PrintSpec> items){
            this.context = context;
            this.items = items;
            this.thumbnailLoader = new ImageLoaderHelper(context);
        }

        /**
         * @return 리스트에 담긴 아이템수
         */
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) { return items.get(position); }
        @Override
        public long getItemId(int position) {
            // The id equals the position, so ids change whenever items before an entry are
            // removed.
            return position;
        }

        /**
         * PrintSpec 아이템 하나를 그리드 셀로 렌더링한다
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            PrintSpec item;

            item = (PrintSpec) items.get(position);
            if(item == null) return parent;


            // Recycled cells are reused. Every label, the render view and the low-quality icon are
            // reset on each call so a cell never keeps another item's values.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (LinearLayout) inflater.inflate(Layout.gridcolumn_imagelist, null);
            } else {
                view = (LinearLayout) convertView;
            }
            PrintRenderView imageView = (PrintRenderView) view.findViewById(ViewIds.imageView);
            TextView print_type = (TextView) view.findViewById(ViewIds.label_print_type);
            TextView tv_border = (TextView) view.findViewById(ViewIds.label_tv_border);
            TextView paper_type = (TextView) view.findViewById(ViewIds.label_paper_type);
            TextView retouch = (TextView) view.findViewById(ViewIds.label_retouch);
            TextView page_count = (TextView) view.findViewById(ViewIds.label_page_count);
            TextView printSpec = (TextView) view.findViewById(ViewIds.printSpec);
            ImageView iv_qualitylow = (ImageView) view.findViewById(ViewIds.iv_qualitylow);

            /*출력옵션 텍스트뷰 렌더링*/
            String fitting="",  border="", gloss="",retouchValue ="", page_c ="";
            // A null fitting leaves the label empty. "paperfull" in any letter case gives one
            // label, and any other value gives the other.
            if(item.getFitting() != null)
            {
                if (item.getFitting().equalsIgnoreCase("paperfull"))
                {
                    fitting = "페이퍼풀";
                }
                else
                {
                    fitting = "이미지풀";
                }
            }
            if(item.isBorder()) {
                border = "유테";
            }
            else
            {
                border = "무테";
            }

            if(item.isGloss())
            {
                gloss = "유광";
            }
            else
            {
                gloss = "무광";
            }

            if(item.isRetouch())
            {
                retouchValue = "보정";
            }
            else
            {
                retouchValue = "무보정";
            }

            // The item's count is shown as decimal text, for example 3 becomes "3".
            page_c = String.valueOf(item.getCount());

            imageView.init(item, getResources().getDimension(Dimen.gridcolum_imagelist_w),
                    getResources().getDimension(Dimen.gridcolum_imagelist_h)
                    , true);

            print_type.setText(fitting);
            tv_border.setText(border);
            paper_type.setText(gloss);
            retouch.setText(retouchValue);
            page_count.setText(page_c);
            printSpec.setText(item.getType());
            // The icon is set both ways because a recycled cell may still show it from an earlier
            // item.
            if(imageView.ismQualityLow())
                iv_qualitylow.setVisibility(View.VISIBLE);
            else
                iv_qualitylow.setVisibility(View.GONE);

            /*이벤트 등록  클릭 판단에 대한 해설
             * MotionEvent.ACTION_UP 엑션에서 좌표를 직접 판단하여
             * 기준 좌표와의 오차가 일정값을 넘지 않으면 click로 판단한다
             */

            imageView.setClickable(true);
            // On ACTION_DOWN the touch point is stored in the view's tag. On ACTION_UP it counts
            // as a click only if both axes moved less than 5 px. Example: down at (100,40) and up
            // at (103,44) gives deltas 3 and 4, a click; up at (106,40) gives deltaX 6, no click.
            // The listener returns false, so the view's own handling still runs;
            // setClickable(true) makes that handling accept ACTION_DOWN, which keeps the later
            // ACTION_UP coming here. The instanceof check skips an UP that has no recorded DOWN.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isClick = false;

                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        v.setTag(new float[] {event.getX(), event.getY()});
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP && v.getTag() instanceof float[])
                    {
                        float upX = event.getX();
                        float upY = event.getY();

                        // 클릭 여부 판단 (누른 좌표와 비교)
                        float deltaX = Math.abs(((float[]) v.getTag())[0] - upX);
                        float deltaY = Math.abs(((float[]) v.getTag())[1] - upY);
                        if (deltaX < 5 && deltaY < 5) {
                            isClick = true; // 클릭으로 판단 -> 전달
                        }

                        // 클릭이면 삭제 아이콘 영역인지 확인 후 삭제 또는 편집화면으로 이동
                        if (isClick && v instanceof PrintRenderView)
                        {
                            // The up point is view-local and is tested against the renderer's
                            // delete-icon area. A hit asks to delete this position; anything else
                            // remembers the view and index and opens the editor.
                            PrintRenderView clickedView = (PrintRenderView) v;

                            if(isClick) {
                                /*사용자가누른 객체가 삭제아이콘인지 확인하부분*/
                                if(clickedView.getPrintsRenderer().isDeleteIconArea(upX,upY))
                                {
                                    confirmDeleteImage(position);
                                }else
                                {
                                    // Each getView call makes a new listener, so position and
                                    // imageView always refer to the item most recently bound to
                                    // this cell.
                                    mCurrentImageView = imageView; //클릭한 뷰 참조
                                    mCurrentIdx = position; //클릭한 뷰의 인덱스
                                    goEditActivity();
                                }
                            }
                        }


                    }
                    return false;
                }
            });
            return view;
        }
    }

}
