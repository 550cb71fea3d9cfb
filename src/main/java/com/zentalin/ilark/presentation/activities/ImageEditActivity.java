/*
 * Edits the images of the book's image frames, showing one frame per page of a swipeable pager and
 * sending crop, rotate, filter, retouch and opacity changes to the renderer view of the page on
 * screen. onCreate binds the toolbar and views, then posts init, which reads
 * BookEditor.currentSelectDrawTag, loads every image frame from the editor into ImagePagerAdapter,
 * opens the page of the selected frame and builds the EffectPanelController. If the selected tag
 * is not an image frame with an image, a toast is shown and the activity finishes. Each page keeps
 * a CropView helper cached by position; confirm saves every cached helper and returns RESULT_OK,
 * while back finishes without saving.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.EditImageRendererView;
import com.zentalin.ilark.presentation.components.SwipeViewPager;

import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.SvgElement;
import app.dialog.TooltipView;
import app.editor.CropView;
import app.editor.EffectPanelController;
import app.editor.ImageEditControls;
import app.editor.ToolbarResizer;
import app.print.DisplayUtils;
import app.print.FadeAnimationUtils;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The getters hand the views found in initView to whatever uses this ImageEditControls, and each
 * setter passes its value to the current page's renderer, doing nothing while no renderer is known
 * yet.
 */
public class ImageEditActivity extends AppCompatActivity implements ImageEditControls {
    private SwipeViewPager imagePager;

    private View resetButton;

    private TextView effectView;
    private TextView retouchView;
    private TextView opacityView;
    private TextView autoRetouchView;
    private TextView cropRotateTab;
    private LinearLayout opacityContainer;
    private LinearLayout effectContainer;
    private LinearLayout effectColumns;
    private LinearLayout cropRotateContainer;

    private LinearLayout retouchContainer;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    private ImageView changeLeftRightButton;
    private ImageView changeTopBottomButton;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar saturationSeekBar;
    private SeekBar opacitySeekBar;
    private View confirmButton;
    /**
     * Filled in init before the adapter is attached, so instantiateItem can read the BookEditor
     * from it when each page is built.
     */
    private WeakReference bookControlRef;

    private EffectPanelController effectController;
    /**
     * Renderer of the page on screen; null until the runnable posted in init runs, and again after
     * uninit.
     */
    private EditImageRendererView rendererView;
    private Toolbar toolbar;
    private TooltipView tipDialog;

    private ProgressDialog loadingDialog;
    private LinearLayout bottomMenuContainer;
    private TextView autoRetouchNotify;
    private View leftPageButton;
    private View rightPageButton;
    private LinearLayout bottomMenuGroup;
    /**
     * Set by applyOrientationLayout, and read by setBottomMenuSize to choose the menu height.
     */
    private boolean portrait;

    private void applyOrientationLayout() {
        // Refreshed first because setBottomMenuSize below reads this field.
        portrait = DisplayUtils.isDisplayPortraitMode(this);

        ToolbarResizer.resizeToolbar(this, toolbar, !portrait);

        DisplayUtils.hideStatusBar(!portrait, this);

        setBottomMenuSize(portrait);

        // Null until init builds the controller; landscape switches its effect labels to the
        // simple mode.
        if (effectController != null) {
            effectController.enableSimpleEffectLabelMode(!portrait);
        }
    }

    public void imageRotate(CropView.RotateOption option) {
        // Any rotate or flip closes the tooltip before the change reaches the renderer.
        if (tipDialog != null) tipDialog.dismiss();

        if (rendererView != null) {
            rendererView.rotate(option);
        }
    }


    private void init() {
        tipDialog = new TooltipView(this, "ImageEditActivity");
        tipDialog.setMassage("네모박스를 드래그해서 이동하거나, 두 손가락으로 확대/축소 할 수 있습니다.");
        tipDialog.setShowOnec(true);
        tipDialog.show();
        GlobalConfig config = (GlobalConfig) getApplicationContext();
        BookEditor bookEditor = config.getBookControl();
        bookControlRef = new WeakReference(bookEditor);


        // The frame to edit is the static tag the editor last selected; any other element type
        // leaves imageFrame null and ends in the toast below.
        SvgElement tag = BookEditor.currentSelectDrawTag;
        ImageFrame imageFrame = null;

        if (tag instanceof ImageFrame) {
            imageFrame = (ImageFrame) tag;
        }

        if (imageFrame != null) {
            ArrayList<ImageFrame> list = bookEditor.getImageFrame(true);
            ImagePagerAdapter adapter = new ImagePagerAdapter();
            adapter.setItems(list);
            int curPos = 0;
            int tcount = 0;
            // Finds the page index of the selected frame by element id and resets the edit values
            // of every frame's image; e.g. ids a, b, c with b selected give curPos 1.
            for (ImageFrame tmp : list) {
                if (tmp.getElementId().equals(imageFrame.getElementId())) {
                    curPos = tcount;
                }

                ImageElement2 imageElement = tmp.getImage();
                if (imageElement != null) {
                    imageElement.initEditEffectValue();
                }
                tcount++;
            }

            Log.d("dev", "currentItemPos : " + curPos);

            imagePager.setAdapter(adapter);
            ImageElement2 imgelem = imageFrame.getImage();
            if (imgelem != null) {

                effectController = new EffectPanelController(this, imgelem);

                // Starts in EFFECT mode; any book that isStopbook rejects starts in RETOUCH
                // instead.
                EffectPanelController.EffectMode effectMode = EffectPanelController.EffectMode.EFFECT;

                {
                    if (!BookEditor.isStopbook(this)) {
                        effectMode = EffectPanelController.EffectMode.RETOUCH;

                    }
                    if (effectController != null) {
                        effectController.effectMode(effectMode);
                    }
                }

                // The pager is moved before the post below, so the renderer fetched there belongs
                // to the selected frame's page.
                imagePager.setCurrentItem(curPos);

                // Pages are built by the pager after this point, so the renderer cache is only
                // read in a later message; until then the setters do nothing.
                imagePager.post(new Runnable() {
                    @Override
                    public void run() {

                        rendererView = getCurrentImageRendererView();
                    }
                });


                // Called after the controller exists, so the landscape label mode can be applied
                // to it.
                applyOrientationLayout();
                return;
            }
        }
        // Reached when no frame was selected or the frame holds no image.
        Toast.makeText(this, "현재 선택된 객체가 이미지가 아님.", Toast.LENGTH_LONG).show();
        ImageEditActivity.this.finish();
    }

    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar_sbook2_effectactivity);
        confirmButton = toolbar.findViewById(ViewIds.confirm);

        toolbar.findViewById(ViewIds.actionPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageEditActivity.this.finish();
            }
        });

        // Edits are written through save before the result is set, so the caller sees them applied
        // once the activity closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();

                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                ImageEditActivity.this.finish();

            }
        });

        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), toolbar);
    }

    private void initView() {
        bottomMenuContainer = findViewById(ViewIds.bottomMenuContainer);
        bottomMenuGroup = findViewById(ViewIds.bottomMenuGroupContainer);
        imagePager = findViewById(ViewIds.imageViewPager);
        effectView = findViewById(ViewIds.effect);
        retouchView = findViewById(ViewIds.retouch);
        autoRetouchView = findViewById(ViewIds.autoRetouch);
        opacityView = findViewById(ViewIds.opacity);
        cropRotateTab = findViewById(ViewIds.cropRotate);
        effectContainer = findViewById(ViewIds.effectContainer);
        retouchContainer = findViewById(ViewIds.retouchContainer);
        opacityContainer = findViewById(ViewIds.opacityContainer);
        effectColumns = findViewById(ViewIds.effectColumns);

        brightnessSeekBar = findViewById(ViewIds.brightnessSeekbar);
        contrastSeekBar = findViewById(ViewIds.contrastSeekbar);
        saturationSeekBar = findViewById(ViewIds.saturationSeekbar);
        opacitySeekBar = findViewById(ViewIds.opacitySeekbar);
        autoRetouchNotify = findViewById(ViewIds.autoRetouchNotify);
        cropRotateContainer = findViewById(ViewIds.rotateContentContainer_portrait);
        rotateLeftButton = findViewById(ViewIds.btn_rotateLeft);
        rotateRightButton = findViewById(ViewIds.btn_rotateRight);
        changeLeftRightButton = findViewById(ViewIds.btn_changeLeftRight);
        changeTopBottomButton = findViewById(ViewIds.btn_changeTopBottom);

        resetButton = findViewById(ViewIds.resetButton);
        leftPageButton = findViewById(ViewIds.leftPage);
        rightPageButton = findViewById(ViewIds.rightPage);

        // The four crop and rotate buttons each call imageRotate with one RotateOption, which also
        // closes the tooltip.
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRotate(CropView.RotateOption.LEFT90);
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRotate(CropView.RotateOption.RIGHT90);
            }
        });

        changeLeftRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRotate(CropView.RotateOption.CHANGE_LEFT_RIGHT);
            }
        });

        changeTopBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageRotate(CropView.RotateOption.CHANGE_TOP_BOOTOM);
            }
        });


        // Resets the current page's renderer and the panel controls, after closing the tooltip.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                reset();
            }
        });

        // Page buttons close the tooltip and step the pager; the page change then reaches
        // onPageSelected like a swipe.
        leftPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                prevPage();
            }
        });

        rightPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
                nextPage();
            }
        });

        // 페이지가 전현될때 처리
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("dev", "PagePos : " + position);
                // Makes the newly shown page's renderer and frame the target of later edits.
                setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // For books that isStopbook rejects, the tabs are put in a fixed order and only the effect
        // tab's label changes.
        if (!BookEditor.isStopbook(this)) {
            sortBottomMenuList();
            effectView.setText("필터"); //필터로 text만 바꾼다.
        }

        imagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each CropView the adapter cached is saved, one for every page built so far.
     */
    private void save() {

        if (imagePager != null) {
            ImagePagerAdapter adapter = (ImagePagerAdapter) imagePager.getAdapter();
            if (adapter != null) adapter.save();
        }
    }

    @Override
    public TextView getAutoRetouchView() {
        return autoRetouchView;
    }

    /**
     * Null while there is no current renderer.
     */
    @Override
    public Bitmap getBitmap() {

        if (rendererView != null) {
            return rendererView.getImgSrc();
        }
        return null;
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
        return cropRotateContainer;
    }

    @Override
    public TextView getCropRotateView() {
        return cropRotateTab;
    }

    /**
     * Looks up the renderer the adapter cached for the pager's current index; null if that page
     * has not been built yet.
     */
    public EditImageRendererView getCurrentImageRendererView() {
        if (imagePager != null) {
            int currentItem = imagePager.getCurrentItem();
            ImagePagerAdapter adapter = (ImagePagerAdapter) imagePager.getAdapter();
            EditImageRendererView view = adapter.getRendererView(currentItem);
            return view;
        }

        return null;
    }


    @Override
    public LinearLayout getEffectColumnContainer() {
        return effectContainer;
    }

    @Override
    public LinearLayout getEffectColumns() {
        return effectColumns;
    }

    @Override
    public TextView getEffectView() {
        return effectView;
    }

    @Override
    public LinearLayout getOpacityColumnContainer() {
        return opacityContainer;
    }

    @Override
    public SeekBar getOpacitySeekBar() {
        return opacitySeekBar;
    }

    @Override
    public TextView getOpacityView() {
        return opacityView;
    }

    @Override
    public LinearLayout getRetouchColumnContainer() {
        return retouchContainer;
    }

    @Override
    public TextView getRetouchView() {
        return retouchView;
    }

    @Override
    public SeekBar getSaturationSeekBar() {
        return saturationSeekBar;
    }


    public void nextPage() {
        if (imagePager != null) {
            imagePager.nextPage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Unless the editor allows dynamic orientation, the orientation is set through
        // DisplayUtils before the layout is inflated.
        if (!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(Strings.loading_msg));
        loadingDialog.setCancelable(false);

        setContentView(Layout.content_image_edit);

        View rootContainer = findViewById(ViewIds.rootContainer);
        DisplayUtils.applyNavigationBarPadding(rootContainer);

        initToolbar();
        initView();

        // init runs in a later message after the views exist; any exception is printed and
        // reported with a toast, and the toast call has its own try so a failure there does not
        // escape the runnable.
        imagePager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    init();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Toast.makeText(ImageEditActivity.this, "초기화 오류가 발생했습니다", Toast.LENGTH_LONG).show();
                    } catch (Exception e1) {

                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmap, controller and adapter caches before the base class finishes
        // destroying the activity.
        uninit();
        super.onDestroy();
    }


    public void prevPage() {

        if (imagePager != null) {
            imagePager.prevPage();
        }
    }

    /**
     * Renderer first, then the controller brings its controls back in line with the reset image.
     */
    public void reset() {
        if (rendererView != null) {
            rendererView.reset();
        }

        if (effectController != null) {
            effectController.resetUI();
        }
    }

    /**
     * Toggles the renderer's auto retouch: a value of 1 becomes 0 with the cancel message, and any
     * other value, e.g. 0, becomes 1 with the plain message.
     */
    @Override
    public void setAutoRetouch() {
        if (rendererView != null) {
            String msg = "";
            boolean status = false;
            int autoRetout = rendererView.getAutoRetouch();
            if (autoRetout == 1) {
                status = false;
                rendererView.setAutoRetouch(0);
            } else {
                status = true;
                rendererView.setAutoRetouch(1);
            }

            if (!status) {
                msg = "자동보정 취소";
            } else {
                msg = "자동보정";
            }

            autoRetouchNotify.setText(msg);
            // The notice is faded with false at once, then with true 1000 ms later, each over 300
            // ms.
            FadeAnimationUtils.fadeAnimation(autoRetouchNotify, false, 300);
            autoRetouchNotify.postDelayed((new Runnable() {
                @Override
                public void run() {
                    FadeAnimationUtils.fadeAnimation(autoRetouchNotify, true, 300);
                }
            }), 1000);


        }
    }


    /**
     * Heights come from separate portrait and landscape dimension resources; the choice is made on
     * the portrait field, which applyOrientationLayout updates just before calling.
     */
    public void setBottomMenuSize(boolean isPortrait) {

        int menuSize = 0;
        if (portrait) {
            menuSize = getResources().getDimensionPixelSize(Dimen.sbook2_croprotate_bottom_menu_group_height_portrait);
        } else {
            menuSize = getResources().getDimensionPixelSize(Dimen.sbook2_croprotate_bottom_menu_group_height_landscape);
        }

        // The existing params object is changed in place, so this depends on bottomMenuGroup
        // sitting in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomMenuGroup.getLayoutParams();
        layoutParams.height = menuSize;
    }

    @Override
    public void setBrightness(int paramInt) {
        if (rendererView != null) {
            rendererView.setBrightness(paramInt);
        }
    }

    @Override
    public void setContrast(int paramInt) {
        if (rendererView != null) {
            rendererView.setContrast(paramInt);
        }
    }

    /**
     * Called from onPageSelected with the new position; the renderer comes from the pager's
     * current index, and if that page is not built yet the previous renderer stays the target.
     */
    public void setCurrentItem(int pos) {
        ImagePagerAdapter adapter = (ImagePagerAdapter) imagePager.getAdapter();
        ImageFrame imageFrame = adapter.getItem(pos);
        EditImageRendererView tmp = getCurrentImageRendererView();
        if (tmp != null) {
            rendererView = tmp;
            rendererView.invalidate();
        }

        // The controls are reloaded from the new frame's image so they show that image's values.
        if (effectController != null && imageFrame != null) {
            effectController.resetUI(imageFrame.getImage());
        }
    }

    @Override
    public void setEffectFilter(int id) {
        if (tipDialog != null) tipDialog.dismiss();
        if (rendererView != null) {
            rendererView.setEffectFilter(id);
        }
    }

    @Override
    public void setOpacity(float opacity) {
        if (rendererView != null) {
            rendererView.setOpacity(opacity);
        }
    }

    @Override
    public void setSaturation(int paramInt) {
        if (rendererView != null) {
            rendererView.setSaturation(paramInt);
        }
    }

    /**
     * Rebuilds bottomMenuGroup with the five tabs in this order; addView fails for a view that
     * still has a parent, so this relies on the tabs being children of bottomMenuGroup, which
     * removeAllViews detaches first.
     */
    public void sortBottomMenuList() {
        ArrayList<View> list = new ArrayList<View>();

        list.add(cropRotateTab);
        list.add(autoRetouchView);
        list.add(retouchView);
        list.add(effectView);
        list.add(opacityView);

        if (bottomMenuGroup.getChildCount() > 0) {
            bottomMenuGroup.removeAllViews();
        }

        for (View v : list) {
            bottomMenuGroup.addView(v);
        }

    }

    /**
     * Tears down in order: controller, the current renderer's bitmap, then the adapter's caches
     * and frame list.
     */
    public void uninit() {
        if (effectController != null) effectController.destroy();

        if (rendererView != null) {
            rendererView.removeBitmap();
        }

        rendererView = null;

        if (imagePager != null) {
            ImagePagerAdapter adapter = (ImagePagerAdapter) imagePager.getAdapter();
            if (adapter != null) {
                adapter.destroy();
            }
        }
    }

    /**
     * Builds one page per image frame and keeps, by Integer position, the CropView helper of each
     * page and the renderer of each page now in the pager.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Helpers stay cached when a page is destroyed, so edits made on a page survive it leaving
         * the pager and are still saved on confirm.
         */
        private HashMap effectHelpers = new HashMap();
        private HashMap rendererViews = new HashMap();
        private ArrayList items = new ArrayList();

        public ImagePagerAdapter() {
        }

        public void addItem(ImageFrame imgSrc) {
            if (imgSrc != null) {
                items.add(imgSrc);
            }
        }

        /**
         * Out-of-range positions give null, e.g. pos 3 on a list of 3 frames.
         */
        public ImageFrame getItem(int pos) {
            if (items != null && pos > -1 && pos < items.size()) {
                return (ImageFrame) items.get(pos);
            } else {
                return null;
            }
        }

        public void destroy() {
            effectHelpers.clear();
            rendererViews.clear();
            items.clear();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            // The int position is boxed to an Integer equal to the keys put in instantiateItem, so
            // the lookup and removal match.
            if (rendererViews.containsKey(position)) {
                rendererViews.remove(Integer.valueOf(position));
            }
            container.removeView((View) arg2);

        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, so the pager rebuilds all pages whenever the data set
            // is reported changed.
            return POSITION_NONE;
        }

        public EditImageRendererView getRendererView(int position) {
            if (rendererViews.containsKey(Integer.valueOf(position))) {
                EditImageRendererView editImageRendererView =
                        (EditImageRendererView) rendererViews.get(Integer.valueOf(position));
                return editImageRendererView;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = null;
            EditImageRendererView editImageRendererView = null;
            LayoutInflater statusInflater = (LayoutInflater) ImageEditActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and added to the container by hand; the renderer params of
            // -1, -1 are MATCH_PARENT in both directions.
            layout = (LinearLayout) statusInflater.inflate(Layout.viewpager_imageedit_column, null);
            editImageRendererView = (EditImageRendererView) layout.findViewById(ViewIds.imageEditorRendererView);
            editImageRendererView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            container.addView(layout);
            CropView effectHelper = null;

            // Reuses the helper from an earlier visit to this position, so a rebuilt page
            // continues from its earlier edits.
            if (effectHelpers.containsKey(Integer.valueOf(position))) {
                effectHelper = (CropView) effectHelpers.get(Integer.valueOf(position));
            } else {
                effectHelper = new CropView(ImageEditActivity.this.getApplicationContext(),
                        (BookEditor) bookControlRef.get(),
                        (ImageFrame) this.items.get(position),
                        editImageRendererView.getMeasuredWidth(),
                        editImageRendererView.getMeasuredHeight());
                effectHelpers.put(Integer.valueOf(position), effectHelper);
            }

            rendererViews.put(Integer.valueOf(position), editImageRendererView);

            // Bound on every instantiation, so a rebuilt page's new renderer gets the frame and
            // the cached helper again.
            editImageRendererView.init((BookEditor) bookControlRef.get(),
                    (ImageFrame) this.items.get(position),
                    effectHelper);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page key returned by instantiateItem is the inflated layout itself.
            return view == obj;
        }

        public void save() {
            // Only positions that were instantiated have a helper, so frames whose pages were
            // never built are not saved.
            synchronized (effectHelpers) {
                Iterator ite2 = effectHelpers.keySet().iterator();
                while (ite2.hasNext()) {
                    Integer key = (Integer) ite2.next();
                    CropView helper = (CropView) effectHelpers.get(key);
                    helper.save();
                }
            }

        }

        /**
         * The adapter keeps the given list itself as its items.
         */
        public void setItems(ArrayList images) {
            items = images;
        }

    }
}
