/*
 * Runs an image effect editor for the image in the element currently selected in the book editor.
 * onCreate finds the views and posts init, which takes that element's ImageFrame, prepares the
 * image's edit values and hosts a PageRendererView that redraws from them. EffectPanelController
 * reaches the seek bars and labels through the ImageEditControls getters here and reports user
 * changes through the setters, each of which updates the image and reloads the renderer. Confirm
 * runs save and returns RESULT_OK, while back only finishes. Pressing the compare button or the
 * image temporarily shows the saved values instead of the edits.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.dialog.PageRendererView;
import app.editor.EditActions;
import app.editor.EffectPanelController;
import app.editor.ImageEditControls;
import app.editor.ToolbarResizer;
import app.print.DisplayUtils;
import app.print.FadeAnimationUtils;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import java.util.ArrayList;

public class ImgEffectActivity extends AppCompatActivity implements ImageEditControls {
    private Toolbar toolbar;
    private View confirmButton;
    private LinearLayout bottomMenuContainer;
    private LinearLayout bottomMenuGroupContainer;

    private SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar, opacitySeekBar;
    private TextView effectLabel, retouchLabel, autoRetouchLabel, autoRetouchNotifyView, opacityLabel;
    private LinearLayout effectColumnContainer, retouchColumnContainer, opacityColumnContainer, effectColumns;

    private ImageElement2 imageEditState;
    /**
     * Set in init; every setter callback checks it for null, so controller callbacks arriving
     * before init has run do nothing.
     */
    private BookEditor bookControl;

    private EffectPanelController effectController;

    private RelativeLayout rendererContainer;
    private PageRendererView rendererView;

    private ImageView rollbackButton, compareButton;

    /**
     * Orientation recorded by updateLayoutForOrientation; setBottomMenuSize reads this field
     * rather than its argument.
     */
    private boolean isPortrait;
    private ProgressDialog progressDialog;

    // 화면 회전 대응
    private void updateLayoutForOrientation() {
        // Landscape gets the compact toolbar, a hidden status bar and simplified effect labels.
        // The effectController check covers onConfigurationChanged calls that arrive before the
        // posted init has created it.
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        ToolbarResizer.resizeToolbar(this, toolbar, !isPortrait);

        DisplayUtils.hideStatusBar(!isPortrait, this);
        setBottomMenuSize(isPortrait);
        if (effectController != null) effectController.enableSimpleEffectLabelMode(!isPortrait);
    }
    /**
     * Overwrites the edit set with the saved presets, opacity and auto-retouch. The preset array
     * is cloned so later edits do not write into the saved array. Callers that need the edits back
     * must copy them first, as the compare listener does.
     */
    private void copyPresetsToEdit() {
        if (imageEditState != null) {
            ImageElement2 img = imageEditState ;
            img.setEditPresetsVariable(img.getPresetsVariable().clone());
            img.setEditOpacity(img.getOpacity());
            img.setEditAutoRetouch(img.getAutoRetouch());
        }
    }
    /**
     * Delegates to ImageElement2.defaultEffectValue; rollback calls it and then re-syncs the
     * controls.
     */
    private void resetEffectValues() {
        if (imageEditState != null) {
            imageEditState.defaultEffectValue();
        }
    }
    /**
     * Runs from the runnable posted in onCreate, after initView has found rendererContainer. If
     * the selection is not an image frame or has no image, it shows a toast and finishes before
     * any renderer or controller exists, so getBitmap keeps returning null and effectController
     * stays null.
     */
    private void init() {
        bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        ImageFrame obj = EditActions.bookRendererImpl2ImageFrameTagObj(BookEditor.currentSelectElement);
        if (obj != null) {
            imageEditState = obj.getImage();
        }
        if (obj == null || imageEditState == null) {
            Toast.makeText(this, "현재 선택된 객체가 이미지가 아님.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Prepares the edit values before the renderer and controller read them.
        imageEditState.initEditEffectValue();


        // RendererView
        rendererView = new PageRendererView(this);
        // The renderer fills the whole rendererContainer.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rendererView.setLayoutParams(p);

        rendererView.init(bookControl, obj);
        rendererContainer.addView(rendererView);

        // UI Setting
        EffectPanelController.EffectMode effectMode = BookEditor.isStopbook(this)
                ? EffectPanelController.EffectMode.EFFECT : EffectPanelController.EffectMode.RETOUCH;
        // The controller gets this activity as its ImageEditControls, so it reaches the views
        // through the getters below and reports changes through the setters. The mode chosen above
        // makes stop-book documents open on the effect panel and others on retouch.
        effectController = new EffectPanelController(this, imageEditState);
        effectController.effectMode(effectMode);

        // Applied after the controller exists, so its label mode matches the current orientation.
        updateLayoutForOrientation();
    }

    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_effectactivity);
        confirmButton = toolbar.findViewById(ViewIds.confirm);

        // Back calls neither save nor setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        toolbar.findViewById(ViewIds.actionPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit first, then return the launching intent with RESULT_OK.
                save();
                Intent it = getIntent();
                setResult(RESULT_OK, it);
                finish();
            }
        });

        // The padding keeps toolbar content below the transparent status bar that onCreate draws
        // edge to edge.
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }
    private void initView() {
        bottomMenuContainer = (LinearLayout) findViewById(ViewIds.bottomMenuContainer);
        bottomMenuGroupContainer = (LinearLayout) findViewById(ViewIds.bottomMenuGroupContainer);

        rendererContainer = (RelativeLayout) findViewById(ViewIds.rendererContainer);

        effectLabel = (TextView) findViewById(ViewIds.effect);
        retouchLabel = (TextView) findViewById(ViewIds.retouch);
        autoRetouchLabel = (TextView) findViewById(ViewIds.autoRetouch);
        opacityLabel = (TextView) findViewById(ViewIds.opacity);

        effectColumnContainer = (LinearLayout) findViewById(ViewIds.effectContainer);
        retouchColumnContainer = (LinearLayout) findViewById(ViewIds.retouchContainer);
        opacityColumnContainer = (LinearLayout) findViewById(ViewIds.opacityContainer);
        effectColumns = (LinearLayout) findViewById(ViewIds.effectColumns);

        brightnessSeekBar = (SeekBar) findViewById(ViewIds.brightnessSeekbar);
        contrastSeekBar = (SeekBar) findViewById(ViewIds.contrastSeekbar);
        saturationSeekBar = (SeekBar) findViewById(ViewIds.saturationSeekbar);
        opacitySeekBar = (SeekBar) findViewById(ViewIds.opacitySeekbar);

        compareButton = (ImageView) findViewById(ViewIds.btnCompare);
        rollbackButton = (ImageView) findViewById(ViewIds.btnRollback);

        autoRetouchNotifyView = findViewById(ViewIds.autoRetouchNotify);

        // The same touch listener serves the compare button and the whole render area, so pressing
        // the image also shows the saved values.
        compareButton.setOnTouchListener(compareTouchListener);
        rollbackButton.setOnClickListener(rollbackClickListener);
        rendererContainer.setOnTouchListener(compareTouchListener);

        // Set up Custom Effect label and Visibility
        if (!BookEditor.isStopbook(this)) {
            // Outside stop-book mode the compare button is hidden, the menu labels are reordered
            // and the effect label is renamed. showEditUi repeats the stop-book check so compare
            // stays hidden there.
            compareButton.setVisibility(View.INVISIBLE);
            sortBottomMenuList();
            effectLabel.setText("필터");
        }
    }
    /**
     * Copies the edit presets, opacity and filter into the saved fields. Only the confirm button
     * calls this.
     */
    private void save(){
        if(imageEditState != null){
            ImageElement2 img = imageEditState;
            img.setPresetsVariable(img.getEditPresetsVariable());
            img.setOpacity(img.getEditOpacity());
            img.setPsFilter(img.getEditPsFilter());
        }
    }

    /**
     * These getters implement ImageEditControls for EffectPanelController. The view getters return
     * null until initView has run.
     */
    @Override
    public TextView getAutoRetouchView() {
        return autoRetouchLabel;
    }
    @Override
    public Bitmap getBitmap() {
        // Null until init creates the renderer, and null again after uninit.
        return (rendererView == null) ? null : rendererView.getImgSrc();
    }
    @Override
    public SeekBar getBrightnessSeekBar() {
        return brightnessSeekBar;
    }
    @Override
    public SeekBar getContrastSeekBar() {
        return contrastSeekBar;
    }
    @Override
    public LinearLayout getCropRotateColumnContainer() {
        // This screen holds no crop/rotate views, so both crop/rotate getters return null.
        return null;
    }

    @Override
    public TextView getCropRotateView() {
        return null;
    }

    @Override
    public LinearLayout getEffectColumnContainer() {
        return effectColumnContainer;
    }
    @Override
    public LinearLayout getEffectColumns() {
        return this.effectColumns;
    }
    @Override
    public TextView getEffectView() {
        return effectLabel;
    }
    @Override
    public LinearLayout getOpacityColumnContainer() {
        return opacityColumnContainer;
    }
    @Override
    public SeekBar getOpacitySeekBar() {
        return opacitySeekBar;
    }
    @Override
    public TextView getOpacityView() {
        return opacityLabel;
    }
    @Override
    public LinearLayout getRetouchColumnContainer() {
        return retouchColumnContainer;
    }
    @Override
    public TextView getRetouchView() {
        return retouchLabel;
    }
    @Override
    public SeekBar getSaturationSeekBar() {
        return saturationSeekBar;
    }
    /**
     * INVISIBLE rather than GONE keeps each view's layout space, so the rendered image does not
     * shift while the saved values are shown. With combineEditMode set, the compare button stays
     * visible.
     */
    public void hideEditUi() {
        if (bottomMenuContainer != null)
            bottomMenuContainer.setVisibility(View.INVISIBLE);
        if (rollbackButton != null)
            rollbackButton.setVisibility(View.INVISIBLE);
        if (compareButton != null)
            if(!BookEditor.EditorConfig.combineEditMode)
                compareButton.setVisibility(View.INVISIBLE);
        if (confirmButton != null)
            confirmButton.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity handles itself, without
        // being recreated. It reapplies the orientation-dependent layout.
        updateLayoutForOrientation();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is drawn behind the system bars; the toolbar and root padding compensate.
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Orientation is locked unless dynamicScreenOrientation is set.
        if(!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(Strings.loading_msg));
        progressDialog.setCancelable(false);

        setContentView(Layout.activity_img_effect);

        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));

        initToolbar();
        initView();
        // Posted to the view's message queue, so init runs after onCreate returns and the content
        // view is attached.
        rendererContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Frees the renderer's icons and bitmap.
        uninit();
    }
    // Auto Retouch 설정
    @Override
    public void setAutoRetouch(){
        if (bookControl != null) {
            if(imageEditState != null) {
                ImageElement2 img = imageEditState ;
                boolean autoRetouch = true;
                // This is a toggle: a value of 1 becomes 0, and any other value, such as 0,
                // becomes 1. autoRetouch then carries the new state to the renderer icon and to
                // the notice text.
                if (img.getEditAutoRetouch() == 1) { // 기존 Retouch 값이 1이면 Retouch 0으로 수정하고 Notify
                    img.setEditAutoRetouch(0);
                    autoRetouch = false;
                } else {  // 기존 Retouch 값이 1이 아니면 Retouch 1으로 수정하고 Notify
                    img.setEditAutoRetouch(1);
                }
                rendererView.reloadbitmap();
                rendererView.setDrawAutoRetouchIcon(autoRetouch);
                rendererView.invalidate();
                String msg = autoRetouch ? "자동보정" : "자동보정 취소";

                // 자동보정 Notify
                autoRetouchNotifyView.setText(msg);
                // Fades the notice with flag false over 300 ms, then 1000 ms later runs the
                // opposite fade.
                FadeAnimationUtils.fadeAnimation(autoRetouchNotifyView, false, 300);
                autoRetouchNotifyView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FadeAnimationUtils.fadeAnimation(autoRetouchNotifyView, true, 300);
                    }
                }, 1000);
            }
        }
    }
    public void setBottomMenuSize(boolean isPortrait) {
        // Picks the portrait or landscape height from the isPortrait field and writes it into the
        // bottom group container's existing layout params.
        int height = this.isPortrait ? getResources().getDimensionPixelSize(Dimen.sbook2_croprotate_bottom_menu_group_height_portrait)
                : getResources().getDimensionPixelSize(Dimen.sbook2_croprotate_bottom_menu_group_height_landscape);
        LinearLayout.LayoutParams bottomMenuContainerParams = (LinearLayout.LayoutParams) bottomMenuGroupContainer.getLayoutParams();
        bottomMenuContainerParams.height = height;

    }
    // 밝기 값 설정
    @Override
    public void setBrightness(int brightness) {
        if (bookControl != null) {
            if(imageEditState != null) {
                ImageElement2 img = imageEditState ;
                int brightnessValue = brightness;
                // The check compares brightness with slot 3 of the edit presets (contrast uses 4
                // and saturation 5 below). An unchanged value, for example a second callback of 50
                // after 50, skips the reload.
                if (brightnessValue != img.getEditPresetsVariable()[3]) {
                    img.setBrightness(brightnessValue);
                    rendererView.reloadbitmap();
                    rendererView.invalidate();
                }
            }
        }
    }
    // 대비 값 설정
    @Override
    public void setContrast(int contrast) {

        if (bookControl != null) {
            if(imageEditState != null) {
                ImageElement2 img = imageEditState ;
                int contrastValue = contrast;
                if (contrastValue != img.getEditPresetsVariable()[4]) {
                    img.setContrast(contrastValue);
                    rendererView.reloadbitmap();
                    rendererView.invalidate();
                }
            }
        }
    }
    // 특수효과(Effect/Filter) 값 설정
    @Override
    public void setEffectFilter(int filterType) {
        if (bookControl != null) {
            if(imageEditState != null) {
                ImageElement2 img = imageEditState ;
                int effect = filterType;
                // Skips the reload when the effect is unchanged. The filter icon is drawn only for
                // a nonzero effect.
                if (effect != img.getEffect()) {
                    img.setEffect(effect);
                    rendererView.reloadbitmap();
                    rendererView.setDrawFilterIcon(effect != 0);
                    rendererView.invalidate();
                }
            }
        }
    }
    // 투명도 값 설정
    @Override
    public void setOpacity(float opacity) {
        if (bookControl != null) {
            if(imageEditState != null) {
                ImageElement2 img = imageEditState ;
                // Unlike the other setters there is no equality check, so every opacity callback
                // re-renders.
                img.setEditOpacity(opacity);
                rendererView.reloadbitmap();
                rendererView.invalidate();
            }
        }
    }
    // 채도 값 설정
    @Override
    public void setSaturation(int saturation) {
        if (bookControl != null) {
            if(imageEditState != null) {
                ImageElement2 img = imageEditState ;
                int saturationValue = saturation;
                if (saturationValue != img.getEditPresetsVariable()[5]) {
                    img.setSaturation(saturationValue);
                    rendererView.reloadbitmap();
                    rendererView.invalidate();
                }
            }
        }
    }
    public void showEditUi() {
        if (bottomMenuContainer != null)
            bottomMenuContainer.setVisibility(View.VISIBLE);
        if (rollbackButton != null)
            rollbackButton.setVisibility(View.VISIBLE);
        if (compareButton != null)
            if(!BookEditor.EditorConfig.combineEditMode && BookEditor.isStopbook(this))
                 compareButton.setVisibility(View.VISIBLE);
        if (confirmButton != null)
            confirmButton.setVisibility(View.VISIBLE);
    }
    /**
     * Clears the group container and re-adds the four labels in the order auto-retouch, retouch,
     * effect, opacity, so any other child is dropped. Each label must have this container or no
     * parent, because addView throws for a view attached elsewhere.
     */
    public void sortBottomMenuList() {
        ArrayList<TextView> bottomMenuList = new ArrayList<TextView>();

        bottomMenuList.add(autoRetouchLabel);
        bottomMenuList.add(retouchLabel);
        bottomMenuList.add(effectLabel);
        bottomMenuList.add(opacityLabel);

        if (bottomMenuGroupContainer.getChildCount() > 0) {
            bottomMenuGroupContainer.removeAllViews();
        }

        for (View view : bottomMenuList) {
            bottomMenuGroupContainer.addView(view);
        }
    }
    /**
     * Nulls rendererView after freeing it, so getBitmap returns null afterwards.
     */
    public void uninit() {
        if (rendererView != null) {
            rendererView.removeIcons();
            rendererView.removeBitmap();
        }
        rendererView = null;
    }
    View.OnClickListener rollbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores the defaults, then re-syncs the effect column, retouch and opacity controls
            // to them before re-rendering, so the controls and the image agree.
            if(imageEditState != null) {
                resetEffectValues();
                int effectValue = imageEditState.getEffect();

                effectController.initEffectColumnUI(effectValue);
                effectController.initRetouchProgress();
                effectController.initOpacityProgress();

                rendererView.reloadbitmap();
                rendererView.invalidate();
            }
        }
    };

    // 3초 동안 원본 값으로 미리보기 후 편집 값 복원
    View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bookControl != null && imageEditState != null) {
                ImageElement2 img = imageEditState ;

                hideEditUi();

                // Copied before copyPresetsToEdit overwrites the edit set. The runnable restores
                // them after 3000 ms and shows the edit UI again.
                int[] presets = img.getEditPresetsVariable().clone();
                float opacity = img.getEditOpacity();

                copyPresetsToEdit();

                rendererView.reloadbitmap();
                rendererView.invalidate();

                rendererView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img.setEditPresetsVariable(presets);
                        img.setEditOpacity(opacity);

                        rendererView.reloadbitmap();
                        rendererView.invalidate();

                        showEditUi();
                    }
                }, 3000);
            }
        }
    };

    // 누르고 있는 동안 원본 값으로 표시하고, 떼면 편집 값 복원
    View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
        // Backup of the edit presets and opacity, taken on ACTION_DOWN and restored on release.
        // presetsBackup stays null until the first press.
        int[] presetsBackup = null;
        float opacityBackup = 0.0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            synchronized (this) {
                switch (event.getAction()) {
                    // Keeps the edits, swaps in the saved values and hides the renderer overlays
                    // and edit UI for as long as the finger is down.
                    case MotionEvent.ACTION_DOWN:
                        hideEditUi();

                        presetsBackup = imageEditState.getEditPresetsVariable().clone();
                        opacityBackup = imageEditState.getEditOpacity();

                        copyPresetsToEdit();

                        rendererView.reloadbitmap();
                        rendererView.showUi(false);
                        rendererView.invalidate();
                        break;
                    // CANCEL is handled like UP, so an interrupted gesture still restores the
                    // edits.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (presetsBackup != null) imageEditState.setEditPresetsVariable(presetsBackup);
                        imageEditState.setEditOpacity(opacityBackup);

                        rendererView.reloadbitmap();
                        rendererView.showUi(true);
                        rendererView.invalidate();

                        showEditUi();
                        break;

                }
                // Consuming every event, ACTION_DOWN included, is what makes Android deliver the
                // matching UP or CANCEL to this listener.
                return true;
            }
        }
    };
}
