/*
 * Screen where the user picks images for a book or print product, backed by an EditorViewModel
 * that holds the editor state, selection counts and the loaded image list. On each resume the
 * image source ("location") and, for local files, the album are read from the intent, and the view
 * model is asked for images; its LiveData then fills the grid through ImageGridController. The
 * upper area shows either a paged double-page book preview (PageNavigator) or, when the intent
 * turns it off, a horizontal image locker list. Confirming runs the grid controller's pre-next
 * task, then picks the next screen through one of three EditorStep inner classes.
 */
package com.zentalin.ilark.presentation.imageselector.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalin.ilark.presentation.activities.BookTitleActivity;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.SmartBuildActivity;
import com.zentalin.ilark.presentation.components.BookEditorRenderView;
import com.zentalin.ilark.presentation.components.SwipeViewPager;
import com.zentalin.ilark.presentation.printoption.views.PrintsOptionActivity;

import app.book.BookEditor;
import app.dialog.AlertDialogs;
import app.dialog.ContentDialog;
import app.dialog.OneButtonDialog;
import app.editor.TaskListener;
import app.editor.EditActions;
import app.editor.ImageFrameManager;
import app.editor.ImageGridController;
import app.editor.ImageRemoveListener;
import app.editor.PageNavigator;
import app.contract.EditorStep;
import imageselector.ImageLockerAdapter;
import app.selection.ImageSelectionContext;
import app.model3.ApiResponse;
import app.model3.DateImageItem;
import app.model3.SearchItem;
import app.belrarel.FileSource;
import app.print.DisplayUtils;
import app.print.ProgressDialogs;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import viewmodel.EditorViewModel;

import java.util.ArrayList;

/**
 * Implements ImageSelectionContext and ImageRemoveListener, so collaborators can call back into
 * refreshImageLocker, removeImage and setCurrentSelectCount to keep the locker and the toolbar
 * counter current.
 */
public class ImageSelectorActivity extends AppCompatActivity implements ImageSelectionContext, ImageRemoveListener {

    private GridView imageGrid;
    private SwipeViewPager bookRendererPager;
    private TextView frontPageLabel;
    private TextView lastPageLabel;
    private TextView totalPageLabel;
    /**
     * Comes from the view model's editor control in setupAdapters and is shared with the grid
     * controller.
     */
    private ImageFrameManager imageAddRemoveControl;
    /**
     * Built only when the book preview is visible, so it stays null in image locker mode and
     * unInit checks it before freeing bitmaps.
     */
    private PageNavigator rendererAdapter;
    /**
     * Null until setupAdapters has run and again after unInit; several methods test it as a sign
     * that the grid is ready.
     */
    private ImageGridController imageAdder;
    /**
     * Created once and reused each time the back action brings the album selector forward.
     */
    private Intent albumSelectorIntent = null;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private Toolbar toolbar;
    private TextView currentSelectLabel;
    private TextView maxSelectLabel;
    private ImageButton confirmButton;
    private EditActions selectorHelper;
    private ViewGroup imageLocker;
    private ContentDialog imageNotFilledDialog;
    private OneButtonDialog minCountDialog;
    private ProgressDialog loadingDialog;
    private ViewGroup pageLabels;
    private ContentDialog autoAdjustDialog;
    private ViewGroup rendererContainer;
    /**
     * Created in onCreate only when the book preview is hidden.
     */
    private ImageLockerAdapter imageLockerAdapter;
    private EditorViewModel editorViewModel;

    private void openEditor() {
        Intent intent = new Intent(this, Sbook2EditActivity.class);
        startActivity(intent);
    }

    private void openBookTitle(){
        Intent intent = new Intent(this, BookTitleActivity.class);
        startActivity(intent);
    }

    private void openSmartBuild(){
        Intent intent = new Intent(this, SmartBuildActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the face-detection auto-adjust question once and keeps it for later showings. "아니오"
     * (no) leads to the editor and "예" (yes) to smart build.
     */
    private void initAutoAdjustDialog() {
        if (autoAdjustDialog == null) {
            autoAdjustDialog = new ContentDialog(this);
            autoAdjustDialog.setTitle("사진 자동 조정 기능을 사용하겠습니까?");
            autoAdjustDialog.setContent("이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
            autoAdjustDialog.setLeftButtonClickListener("아니오", this::onAutoAdjustDeclined);
            autoAdjustDialog.setRightButtonClickListener("예", this::onAutoAdjustAccepted);
        }
    }

    /**
     * Chooses between the book preview and the image locker from the view model flag, then creates
     * the grid controller that both modes share. PageNavigator receives the pager's current width
     * and height, which is why this runs from a posted task in onResume rather than in onCreate.
     */
    private void setupAdapters() {
        setCurrentSelectCount(editorViewModel.getImageSelectCount());
        imageAddRemoveControl = editorViewModel.getEditorControl().getImgAddRemoveControl();
        if (editorViewModel.isBookRendererVisible()) {
            rendererAdapter = new PageNavigator(this, bookRendererPager, (BookEditor) editorViewModel.getEditorControl(), prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, selectorHelper);
            rendererAdapter.setTotalPageLabel(editorViewModel.getPageCount());
            rendererAdapter.setShowTargetImageFrame(true);
            // Starts the pager in the image-selector work mode with a two-page spread and target
            // image frames highlighted.
            rendererAdapter.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, bookRendererPager.getWidth(), bookRendererPager.getHeight());
        } else {
            imageLockerAdapter.setAdapter();
        }

        imageAdder = new ImageGridController(this, imageGrid, bookRendererPager, imageAddRemoveControl, null);

        // The smart photobook flag is passed as setMaxSelectCount's second argument, which
        // switches the label to a range.
        setMaxSelectCount(editorViewModel.getMaxImageSelectCount(), editorViewModel.isSmartPhotobookEditor());
    }

    /**
     * Declining turns face detection off and goes straight to the editor. Both answers then close
     * the selection screens.
     */
    private void onAutoAdjustDeclined(View view) {
        if (autoAdjustDialog != null) {
            autoAdjustDialog.dismiss();
        }
        editorViewModel.setEnableFaceDetector(false);
        openEditor();
        finishImageSelectActivity();
    }

    /**
     * Accepting turns face detection on and goes to the smart build screen instead of the editor.
     */
    private void onAutoAdjustAccepted(View view) {
        if (autoAdjustDialog != null) {
            autoAdjustDialog.dismiss();
        }
        editorViewModel.setEnableFaceDetector(true);
        openSmartBuild();
        finishImageSelectActivity();
    }

    /**
     * The toolbar's back action shares the back-key path, which brings the album selector forward.
     */
    private void onPrevClicked(View view) {
        onBackPressed();
    }

    /**
     * The checks run in order and only the first that matches acts. No images gives a toast, too
     * few for smart creation gives a toast with the minimum count, and unfilled frames open a
     * yes/no dialog. Only when none match does the flow continue to the next screen.
     */
    private void onConfirmClicked(View view) {
        String message;
        if (editorViewModel.isEmptySelectImage()) {
            message = "사진을 선택해 주세요.";
        } else if (editorViewModel.needSmartCreateWarning()) {
            message = "상품을 자동완성 하려면 사진이 최소 " + editorViewModel.getSmartPhotoBookMinImageCount() + "장 필요합니다.";
        } else if (editorViewModel.needsImageSelectionWarning()) {
            imageNotFilledDialog.show();
            return;
        } else {
            nextActivity();
            return;
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void onNotFilledCancel(View view) {
        imageNotFilledDialog.dismiss();
    }

    /**
     * Lets the user go on even though not every frame holds a photo.
     */
    private void onNotFilledConfirm(View view) {
        imageNotFilledDialog.dismiss();
        nextActivity();
    }

    private void onMinCountConfirm(final View view) {
        minCountDialog.dismiss();
    }

    /**
     * A list delivered before setupAdapters has run is skipped, because viewImageList needs
     * imageAdder; requestImages follows setupAdapters in initializeAndLoad.
     */
    private void onImageListLoaded(ArrayList<DateImageItem> images) {
        // The loading dialog is closed whether or not the grid can be filled yet.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (imageAdder != null) {
            viewImageList(images);
        }
    }

    /**
     * The null check covers an error delivered when no loading dialog exists. The message is shown
     * in a result dialog with no click handler.
     */
    private void showErrorDialog(String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        AlertDialogs.resultDialog(this, message, null).show();
    }

    private void initializeAndLoad() {
        // Adapters are built once per activity instance; the flag lives in the view model, so a
        // recreated activity also checks imageAdder. The image list is requested again on every
        // resume.
        if (!editorViewModel.isUiControllerInitialized() || imageAdder == null) {
            setupAdapters();
            editorViewModel.setUiControllerInitialized(true);
        }
        requestImages();
    }

    /**
     * The view model decides from the source whether a load may start, so a resume does nothing
     * when it refuses.
     */
    private void requestImages() {
        FileSource location = (FileSource) getIntent().getSerializableExtra("location");
        if (editorViewModel.imageLoadAvailable(location)) {
            editorViewModel.setImageLocation(location);
            // The show is guarded so a load that begins while one is still showing does not open a
            // second dialog.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // Only a LOCAL source carries an album choice. For example, any other FileSource sends
            // null, and the view model gets only the location.
            SearchItem selectedAlbum = location == FileSource.LOCAL ? (SearchItem) getIntent().getSerializableExtra("selectedAlbum") : null;
            editorViewModel.requestImageList(selectedAlbum, location);
        }
    }

    private void observeViewModel() {
        // Both observers are tied to this activity as lifecycle owner, and unInit removes them for
        // the same owner.
        editorViewModel.imageList().observe(this, images -> onImageListLoaded((ArrayList<DateImageItem>) images));
        editorViewModel.errorMessage().observe(this, this::showErrorDialog);
    }

    private void openAlbumSelector() {
        if (albumSelectorIntent == null) {
            albumSelectorIntent = new Intent(this, AlbumSelectorActivity.class);
        }
        // With REORDER_TO_FRONT an existing album selector is brought to the top instead of a new
        // one being stacked. This activity is not finished, so it can come back later.
        albumSelectorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(albumSelectorIntent);
    }

    private void showAutoAdjustDialog() {
        initAutoAdjustDialog();
        autoAdjustDialog.show();
    }

    /**
     * A null path is ignored, and a path the grid does not hold gives a position of -1 and adds
     * nothing.
     */
    private void addImage(String path) {
        if (path != null) {
            int position = imageAdder.getItemPosition(path);
            if (position > -1) {
                imageAdder.runImagAddWork(position);
            }
        }
    }

    private void initToolbar() {
        // The toolbar holds the back action, the current and maximum selection counters and the
        // confirm button, so all of them are looked up inside it.
        toolbar = findViewById(ViewIds.toolbar_sbook2_imageselector);
        View actionPrev = toolbar.findViewById(ViewIds.actionPrev);
        actionPrev.setOnClickListener(this::onPrevClicked);
        currentSelectLabel = toolbar.findViewById(ViewIds.currentSelectCnt);
        maxSelectLabel = toolbar.findViewById(ViewIds.maxSelectCnt);
        confirmButton = toolbar.findViewById(ViewIds.confirm);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // Pads the toolbar for the status bar, because onCreate draws the window edge to edge with
        // a transparent status bar.
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    private void initView() {
        // Stores this activity in slot 1 of AlbumSelectorActivity.activityStack.
        AlbumSelectorActivity.activityStack[1] = this;
        bookRendererPager = (SwipeViewPager) findViewById(ViewIds.bookRendererPager);
        imageGrid = (GridView) findViewById(ViewIds.gridview);
        prevButton = (ImageButton) findViewById(ViewIds.prevBtn);
        nextButton = (ImageButton) findViewById(ViewIds.nextBtn);
        frontPageLabel = (TextView) findViewById(ViewIds.frontPageLabel);
        totalPageLabel = (TextView) findViewById(ViewIds.totalPageLabel);
        lastPageLabel = (TextView) findViewById(ViewIds.learPageLabel);
        rendererContainer = findViewById(ViewIds.rendererContainer);
        bookRendererPager = findViewById(ViewIds.bookRendererPager);
        imageLocker = findViewById(ViewIds.imageLocker);
        pageLabels = findViewById(ViewIds.pagelabels);

        loadingDialog = ProgressDialogs.buildProgressHorizontalDialog(this, null, "잠시만 기다려 주세요");
        // Not cancelable, so the back key cannot close it while images are loading.
        loadingDialog.setCancelable(false);

        imageNotFilledDialog = new ContentDialog(this);
        imageNotFilledDialog.setContent("사진이 전부 채워지지 않았습니다. 편집 화면으로 이동하시겠습니까?");
        imageNotFilledDialog.setLeftButtonClickListener("아니오", this::onNotFilledCancel);
        imageNotFilledDialog.setRightButtonClickListener("예", this::onNotFilledConfirm);

        minCountDialog = new OneButtonDialog(this);
        // The minimum count is read once here, which is why onCreate gets the view model before
        // calling initView.
        minCountDialog.setContent("사진을 더 선택해 주세요. (최소 사진 수 : " + editorViewModel.getSmartPhotoBookMinImageCount() + "개) ");
        minCountDialog.setOkButtonClickListener("확인", this::onMinCountConfirm);
    }

    /**
     * Does nothing until the grid controller exists. Otherwise it shows a progress dialog, lets
     * the controller finish its pre-next work, and goes on only from onTaskComplete.
     */
    private void nextActivity() {
        if (imageAdder != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getString(Strings.sbook2_imgadd_msg));
            imageAdder.beforeNextButtonEvent(new TaskListener() {

                private void onErrorConfirm(final ApiResponse response, final DialogInterface di, final int i) {
                    // After the error dialog is acknowledged, a result code of -7 keeps the user
                    // here, and any other code still goes on to the next screen.
                    if (response.getResultCode() != -7) {
                        goNextActivity();
                    }
                }

                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(final Object object) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Only an ApiResponse with a negative result code stops the flow with an error
                    // dialog. A null result, another type, or a code of zero or more goes straight
                    // on.
                    if (object != null && object instanceof ApiResponse) {
                        int resultCode = ((ApiResponse) object).getResultCode();

                        if (resultCode < 0) {
                            final ApiResponse response = (ApiResponse) object;
                            AlertDialog.Builder dlgBuilder = AlertDialogs.resultDialog(ImageSelectorActivity.this, response.getMsg(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface di, final int i) {
                                    onErrorConfirm(response, di, i);
                                }
                            });
                            dlgBuilder.setTitle("오류");
                            dlgBuilder.show();
                            return;
                        }
                    }

                    goNextActivity();
                }

                @Override
                public void onProgressUpdate(int i, int i1, Object object) {
                }
            });
        }
    }

    public void finishImageSelectActivity() {
        // Closing the selection flow is left to AlbumSelectorActivity's static method.
        AlbumSelectorActivity.finishImageSelectActivity();
    }

    /**
     * In edit mode the selection screens just close, returning to the editor that opened them.
     * Otherwise the print check comes first, so a print editor that is also a smart photobook
     * still goes to print options.
     */
    public void goNextActivity() {
        if (editorViewModel.isEditMode()) {
            finishImageSelectActivity();
        } else {
            EditorStep nextStep;
            if (editorViewModel.isPrintEditor())
                nextStep = new PrintOptionStep();
            else if (editorViewModel.isSmartPhotobookEditor())
                nextStep = new SmartBuildStep();
            else
                nextStep = new FaceDetectStep();

            nextStep.nextActivity();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 with RESULT_OK adds an image, and it uses the path in the
        // "selectImgPath" extra.
        if (requestCode == 5000 && resultCode == RESULT_OK) {
            addImage(data.getStringExtra("selectImgPath"));
        }
    }

    /**
     * Back does not finish this screen and instead brings the album selector forward.
     */
    @Override
    public void onBackPressed() {
        openAlbumSelector();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        setContentView(Layout.activity_sbook2_sub_image_selector);
        // The view model must exist before initView, which reads the smart photobook minimum from
        // it.
        editorViewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        initView();
        // The "showBookRenderer" extra defaults to true. When it is false, the pager is hidden,
        // the locker is shown at its fixed height, page labels are removed and the locker adapter
        // is created.
        editorViewModel.setBookRendererVisible(getIntent().getBooleanExtra("showBookRenderer", true));
        if (!editorViewModel.isBookRendererVisible()) {
            unshowBookRenderer();
            showImageLocker();
            setRendererHeight(getResources().getDimensionPixelSize(Dimen.imageselector_imagelocker_height));
            pageLabels.setVisibility(View.GONE);
            imageLockerAdapter = new ImageLockerAdapter(this, (RecyclerView) imageLocker);
        }
        initToolbar();
        // Observers are registered once per instance, while loading itself waits for onResume.
        observeViewModel();
    }

    @Override
    protected void onDestroy() {
        unInit();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Posting runs initializeAndLoad later on the UI thread, after the pending layout pass, so
        // setupAdapters can read the pager's measured size.
        imageGrid.post(this::initializeAndLoad);
        super.onResume();
    }

    @Override
    public void refreshImageLocker() {
        if (imageLockerAdapter != null) {
            imageLockerAdapter.reloadDataset();
            imageLockerAdapter.viewLastItemIndex();
        }
    }

    @Override
    public void removeImage(String imagePath) {
        if (imageAdder != null && imagePath != null) {
            imageAdder.removeImage(imagePath);
        }
    }

    @Override
    public void setCurrentSelectCount(int cnt) {
        currentSelectLabel.setText(String.valueOf(cnt));
    }

    public void setMaxSelectCount(int cnt, boolean isPayable) {
        // For example, a maximum of 100 with the flag false shows "100", and with the flag true
        // and a smart minimum of 20 it shows "20~100".
        maxSelectLabel.setText(!isPayable ? String.valueOf(cnt) : editorViewModel.getSmartPhotoBookMinImageCount() + "~" + cnt);
    }

    /**
     * Changes the height on the existing layout params without asking for a new layout, so it
     * relies on being called in onCreate, before the first layout.
     */
    public void setRendererHeight(int height) {
        if (rendererContainer != null) {
            ViewGroup.LayoutParams layoutParams = rendererContainer.getLayoutParams();
            layoutParams.height = height;
        }
    }

    public void showImageLocker() {
        if (bookRendererPager != null) {
            imageLocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frees preview bitmaps and grid resources, clears view and helper references, and detaches
     * this activity's observers. Every later use of imageAdder is then skipped by its null checks.
     */
    public void unInit() {
        if (rendererAdapter != null) {
            rendererAdapter.removeAllBitmap();
        }

        if (imageAdder != null) {
            imageAdder.cleanup();
        }

        imageGrid = null;
        bookRendererPager = null;
        frontPageLabel = null;
        lastPageLabel = null;
        totalPageLabel = null;
        imageAddRemoveControl = null;
        rendererAdapter = null;
        imageAdder = null;
        albumSelectorIntent = null;
        prevButton = null;
        nextButton = null;
        toolbar = null;
        currentSelectLabel = null;
        maxSelectLabel = null;
        confirmButton = null;
        selectorHelper = null;
        imageNotFilledDialog = null;

        if (editorViewModel.imageList().hasObservers()) {
            editorViewModel.imageList().removeObservers(this);
        }

        if (editorViewModel.errorMessage().hasObservers()) {
            editorViewModel.errorMessage().removeObservers(this);
        }
    }

    public void unshowBookRenderer() {
        if (this.bookRendererPager != null) {
            this.bookRendererPager.setVisibility(View.GONE);
        }
    }


    /**
     * Needs imageAdder to be set; onImageListLoaded checks this before calling.
     */
    public void viewImageList(final ArrayList<DateImageItem> images) {
        imageAdder.setAdapter(images);
    }

    /**
     * Opens print options, then closes the selection screens.
     */
    class PrintOptionStep implements EditorStep {
        @Override
        public void nextActivity() {
            Intent intent = new Intent(ImageSelectorActivity.this, PrintsOptionActivity.class);
            startActivity(intent);
            finishImageSelectActivity();
        }
    }

    class SmartBuildStep implements EditorStep {
        @Override
        public void nextActivity() {
            // A title or author macro in the book sends the user to the title screen first.
            // Otherwise smart build opens directly, without this screen closing.
            if (((BookEditor) editorViewModel.getEditorControl()).isExistTitleMacro() || ((BookEditor) editorViewModel.getEditorControl()).isExistAuthorMacro())
                openBookTitle();
            else
                openSmartBuild();
        }
    }

    class FaceDetectStep implements EditorStep {
        @Override
        public void nextActivity() {
            // Same macro check, but without macros the auto-adjust dialog asks whether face
            // detection should be used, and its answer picks the editor or smart build.
            if (((BookEditor) editorViewModel.getEditorControl()).isExistTitleMacro() || ((BookEditor) editorViewModel.getEditorControl()).isExistAuthorMacro())
                openBookTitle();
            else
                showAutoAdjustDialog();
        }
    }
}
