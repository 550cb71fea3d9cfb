/*
 * Runs an Android photo-collage editor. It places one JigsawImageView per selected photo inside a
 * RelativeLayout supplied by a TemplateAndFreeOperation host, and turns touch gestures into
 * changes on a shared Params object that holds each cell's offsets, centers, scale and rotation.
 * The bitmaps array, mJigsawImageViews and the Params arrays are parallel and indexed by cell. The
 * constructor builds params and starts a worker thread. That thread posts a Handler message whose
 * arg1 is the OPEN_SUCCESS/OPEN_FAIL code that afterOpenImage accepts, and afterOpenImage then
 * lays out the views through refreshViews. Saving renders the background, the cells and the
 * sticker layout into a new bitmap, lowering the scale by 0.25 after each failed allocation.
 */
package cn.garrilix.motu.jigsaw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.PointsCaculation;
import cn.garrilix.lib.ResourceFactory;
import cn.garrilix.lib.RotateOrFlipType;
import cn.garrilix.lib.advanceedit.brush.MyPoint;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import cn.garrilix.motu.image.MyPaint;
import cn.garrilix.motu.photowonder.FileControl;
import cn.fenletra.motu.jigsaw.dragdrop.DragController;
import cn.fenletra.motu.jigsaw.dragdrop.ItemType;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.phonecase.CasePreviewActivity;
import com.lightbox.android.photoprocessing.PhotoProcessing;

import java.io.FileNotFoundException;

public class TemplateAndFreeLayout {
    /**
     * Size in screen pixels of the corner scale/rotate handle. getScaleButtonDown divides it by
     * the cell's scale rate, so the hit square keeps about this on-screen size when measured in
     * bitmap pixels.
     */
    public static final int SCALE_BUTTON_WIDTH = 90;
    /**
     * Offset added to the template resource id, and the starting background index after
     * setJigsawType.
     */
    private static final int START_INDEX = 0;
    /**
     * Upper and lower bounds on the save scale. saveImage starts at no more than MAX_SAVE_SCALE
     * and stops retrying once the scale drops to MIN_SAVE_SCALE or below.
     */
    public final float MAX_SAVE_SCALE = 1.2F;
    public final float MIN_SAVE_SCALE = 0.2F;
    /**
     * Save and decode multiplier. Because 1.5 exceeds MAX_SAVE_SCALE, saves start at 1.2, while
     * getImage and getRotatedImage request decode sizes of total size × 1.5.
     */
    public float mSaveScaleRate = 1.5F;
    /**
     * Longest-side decode bounds passed to Utils.getSafeDecodeBitmap: replaceBitmap uses 1100 and
     * setFilter uses the smaller 520.
     */
    final int PHOTO_MAX_SIZE = 1100;
    final int PHOTO_NORMAL_SIZE = 300;
    final int PHOTO_FILTER_SIZE = 520;
    /**
     * When true, the background comes from a supplied bitmap instead of changeBg. The flag is also
     * passed as isCamera, which forces setSmallBorder(-1) and changeBorder.
     */
    public boolean mIsDownload = false;
    private ImageView mCoverImage = null;
    private TemplateAndFreeOperation mTemplateAndFreeOperation;
    private Context mJigsawActivity;
    /**
     * Rebuilt by initialGigsawViews with one view per selected photo, at the same index as its
     * bitmap and Params entries.
     */
    private JigsawImageView[] mJigsawImageViews;  // 图片放的容器
    public Bitmap mCoverBitmap = null;
    /**
     * Semi-transparent copy of the dragged cell that follows the finger. It is created on the
     * first handleImageMove of a drag and removed in handleImageUp.
     */
    private JigsawImageView mDuplicateImageView = null;
    /**
     * Cell currently highlighted as a drop target during a drag, or -1 when none is highlighted.
     */
    private int mPicChangeId = -1;
    private int bgResourceIndex = 0;
    private ProgressDialog mProgressDialog = null;
    private RelativeLayout mFramLayoutInner;//布局里面的
    private ImageView mImageView_background; // 背景放的容器
    public Bitmap mBackgroundBitmap;
    /**
     * One slot per selected photo. A null slot is an empty cell, which getMatrix,
     * initialGigsawViews and isEmptyLayout each handle separately.
     */
    private Bitmap[] bitmaps;
    public Params mImageViewParams;
    private Handler mHandler;
    private DragController mDragController;
    /**
     * Strategy that supplies Params, matrices, hit-testing, layout params and save drawing. It
     * starts as a TemplateController and setJigsawType replaces it.
     */
    private TemplateAndFreeController mJigsawLayoutController;
    /**
     * Cell currently in edit mode, or -1. setFilter, replaceBitmap, setEditEffect and changeBitmap
     * all act on this index.
     */
    private int mEditImageIndex = -1;
    /**
     * 算旋转角度和放大比例的需要值
     */
    private double mPreAngle;
    /**
     * Distance from the finger to the selected cell's center at handle press.
     * handleScaleButtonMove subtracts it from the current distance.
     */
    private double mMouseDownDistance;  // 记录原始距离

    /**
     * 算放大比例的需要值
     */
    private double mMouseDownActualSize = 0;
    /**
     * Diagonal in pixels of the selected bitmap, recorded at handle press. It is the unit that
     * converts a diagonal length back into a scale factor.
     */
    private double mOriginalBitmapSize = 0;

    /**
     * The host context must be a CasePreviewActivity, because it is cast to that type for both
     * DragController arguments.
     */
    public TemplateAndFreeLayout(TemplateAndFreeOperation tempAndFreeOpertaion, boolean dl, Bitmap backgroundBitmap, Handler handler) {
        mJigsawActivity = tempAndFreeOpertaion.getContext();
        mTemplateAndFreeOperation = tempAndFreeOpertaion;
        mIsDownload = dl;
        mBackgroundBitmap = backgroundBitmap;
        mHandler = handler;
        mDragController = new DragController((CasePreviewActivity) mJigsawActivity, (CasePreviewActivity) mJigsawActivity);
        mJigsawLayoutController = new TemplateController(mJigsawActivity);
        initial();
    }

    /**
     * The order matters: the views must exist before params are built, and params must exist
     * before the load thread's result triggers afterBitmapLoad.
     */
    private void initial() {
        findViews();
        initialImageViewParams(START_INDEX, false, mIsDownload);
        loadBitmaps();  // read pic
    }

    public void setIsNeedToSave(boolean needSave) {
    }

    private void findViews() {
        mFramLayoutInner = mTemplateAndFreeOperation.getJigsawLayout(); // 取布局
        mImageView_background = new ImageView(mJigsawActivity);
        mImageView_background.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Replaces mImageViewParams with a fresh object from the controller and computes its cell
     * geometry for the host's layout size. With isRetainParams, it carries the previous scale and
     * move arrays over so the user's zoom and pan survive a template switch.
     */
    private void initialImageViewParams(int offSet, boolean isRetainParams, boolean isCamera) {
        int lay_id = mTemplateAndFreeOperation.getXmlID();
        TypedArray layoutArray = mJigsawActivity.getResources().obtainTypedArray(lay_id);
        // The template id is the resource id stored at getLayoutTypeId in the typed array, plus
        // offSet. For example, if the stored id is R and offSet is 2, setValues receives R+2.
        int imId = layoutArray.getResourceId(mTemplateAndFreeOperation.getLayoutTypeId(), 0) + offSet;
        // The TypedArray is recycled right after the one read it needs, before any further
        // resource calls.
        layoutArray.recycle();
        // The previous Params is kept only long enough to copy its scale and offsets, and is then
        // released below.
        Params prevImageViewParams = getmImageViewParams();
        setmImageViewParams(mJigsawLayoutController.getParams());
        //双边边框模式下且只有一种边框或者单边边框，初始化是需设置isSmallBorder
        //而且只有双边边框多种模板时，才能选择
        if (!isCamera) {
            getmImageViewParams().setSmallBorder(bgResourceIndex);
        } else {
            getmImageViewParams().setSmallBorder(-1);
        }
        // Runs before setValues, so the large-border flag and the static PADDING_WIDTH are already
        // set when geometry is computed.
        if (mIsDownload) {
            changeBorder();
        }
        // Re-calculate image params only
        getmImageViewParams().setValues(mJigsawActivity, imId,
                mTemplateAndFreeOperation.getLayoutWidth(), mTemplateAndFreeOperation.getLayoutHeight());
        // Copies array references, not element values, so the new Params reads the same per-cell
        // scale and offset arrays the old one held.
        if (isRetainParams && prevImageViewParams != null) {
            mImageViewParams.scale = prevImageViewParams.scale;  // 设置放大比例
            mImageViewParams.move_x = prevImageViewParams.move_x;
            mImageViewParams.move_y = prevImageViewParams.move_y;
        }
        // Released even when nothing was copied, so each Params replaced here is released once.
        if (prevImageViewParams != null) {
            prevImageViewParams.release();
        }
    }

    /**
     * Cancels any visible progress dialog and detaches every cell's bitmap before the worker
     * thread recycles the old bitmaps, so no view is left holding a recycled bitmap.
     */
    private void loadBitmaps() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mJigsawImageViews != null) {
            for (JigsawImageView jigsawImageView : mJigsawImageViews) {
                if (jigsawImageView != null) {
                    jigsawImageView.setImageBitmap(null);
                }
            }
        }
        // Loading runs off the UI thread. Its result returns through mHandler, and view work then
        // happens in afterOpenImage.
        FileOpenThread fileOpenThread = new FileOpenThread();
        fileOpenThread.start();
    }

    /**
     * Handles the result code that FileOpenThread puts in arg1. OPEN_FAIL (1) makes the host quit,
     * and any other value, in practice OPEN_SUCCESS (0), lays out the cells.
     */
    public void afterOpenImage(int code) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        if (code == TemplateAndFreeOperation.OPEN_FAIL) {
            mTemplateAndFreeOperation.quitByBitmapExceed();
        } else {
            afterBitmapLoad();
        }
    }

    /**
     * Worker that calls initialBitmaps. Any exception is turned into OPEN_FAIL, and the code is
     * posted with what = TEMPLATE_FREE_IMAGE_OPEN.
     */
    class FileOpenThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            int res = TemplateAndFreeOperation.OPEN_SUCCESS;
            try {
                res = initialBitmaps();
            } catch (Exception e) {
                e.printStackTrace();
                res = TemplateAndFreeOperation.OPEN_FAIL;
            }
            msg.what = TemplateAndFreeOperation.TEMPLATE_FREE_IMAGE_OPEN;
            msg.arg1 = res;
            // The message is handled on mHandler's thread, where the host can safely touch views.
            mHandler.sendMessage(msg);
        }
    }

    //取图片
    private int initialBitmaps() {
        System.gc();
        int count = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(mJigsawActivity);
        // Old bitmaps are recycled before the reference is dropped, so their pixel memory is
        // released explicitly.
        Bitmap[] prevbm = bitmaps;
        if (prevbm != null && prevbm.length > 0) {
            for (Bitmap bm : prevbm) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
        bitmaps = null;
        //当照片数量不够时，把空的位置设为null
        bitmaps = new Bitmap[count];
        return TemplateAndFreeOperation.OPEN_SUCCESS;
    }

    /**
     * Computes per-cell scale limits from the bitmaps, rebuilds all views and notifies the host.
     * An OutOfMemoryError at any of these steps makes the host quit rather than show a half-built
     * layout.
     */
    private void afterBitmapLoad() {
        try {
            /* clear all image param */
            getmImageViewParams().initialScaleLimit(bitmaps);
            refreshViews();
            mTemplateAndFreeOperation.afterLoad();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mTemplateAndFreeOperation.quitByBitmapExceed();
        }
    }

    private float getScaleRate() {
        return mSaveScaleRate;
    }

    /**
     * Public entry that reuses the current download flag as the isCamera argument.
     */
    public void changeLayout(int offSet, boolean isRetainParams) {
        changeLayout(offSet, isRetainParams, mIsDownload);
    }

    /**
     * Switches to another template. The filter flag is read before initialImageViewParams replaces
     * the Params object. If the old template had a filter, bitmaps are reloaded; if only the new
     * one has a filter, it is applied on a thread; otherwise scale limits are recomputed and views
     * refreshed at once.
     */
    private void changeLayout(int offSet, boolean isRetainParams, boolean isCamera) {
        boolean lastFilter = getmImageViewParams().hasFilterEffect(); //防止切换模板后，滤镜效果消失


        /*初始化参数*/
        initialImageViewParams(offSet, isRetainParams, isCamera);

        // Read after the swap, so it reflects the new template's Params.
        boolean nowFilter = getmImageViewParams().hasFilterEffect();

        if (lastFilter) {
            //如果之前有滤镜，重新加载一下bitmap
            loadBitmaps();
        } else {
            if (nowFilter) {
                applyFilterOnLayoutChange();
            } else {
                /* clear all image param */
                getmImageViewParams().initialScaleLimit(bitmaps);
                refreshViews();
            }
        }
    }

    /**
     * Starts FilterApplyThread on the live bitmaps array itself, so processed bitmaps are written
     * back into the same slots the cells read. The host learns of completion through a
     * TEMPLATE_FREE_FILTER_APPLY message.
     */
    private void applyFilterOnLayoutChange() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        FilterApplyThread fileFilterThread = new FilterApplyThread(bitmaps);
        fileFilterThread.start();
    }

    /**
     * Overwrites each slot in place with the Params-processed version for that index. Empty slots
     * are passed through to getProcessedBitmap as null.
     */
    private void applyFilter(Bitmap[] array) {
        for (int i = 0; i < array.length; i++) {
            //根据前面计算出的bitmap列表，计算各个显示的bitmap列表
            array[i] = getmImageViewParams().getProcessedBitmap(mJigsawActivity, array[i], i);
        }
    }

    /**
     * Rebuilds the whole layout: it removes all children, releases the old cover, sizes the
     * background, adds the cells, attaches the touch listener and finally adds the cover. A
     * RelativeLayout draws later children on top, so the cover ends up above the cells.
     */
    private void refreshViews() {
        // 初始化view前首先删除原来的Views
        mFramLayoutInner.removeAllViews();
        // The cover's view was just removed, so its bitmap is released here. setCoverImage loads a
        // new one if the template has a cover path.
        if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
            //如果没有mCoverImage，mCoverbitmap不足以做判断。
            mCoverBitmap.recycle();
            mCoverBitmap = null;
        }

        /* 设自由的布局背景 */
        setBgImage();
        /* 设置每个格子的图片 */
        initialGigsawViews();
        /**
         * 初始化事件
         */
        mJigsawLayoutController.initialListener(mFramLayoutInner, new TemplateAndFreeEventHandler(this));
        /* 设遮盖图片 */
        setCoverImage();

    }

    /**
     * 设置底图
     */
    private void setBgImage() {

        // Sizes the case, border and line layouts to the template's total size so they match the
        // cell area.
        int imgWidth = mImageViewParams.totalWidth;
        int imgHeight = mImageViewParams.totalHeight;

        // Outside download mode the background is reset through changeBg; in download mode the
        // supplied bitmap is shown as is.
        if (!mIsDownload) {
            changeBg(bgResourceIndex);
        } else {
            mImageView_background.setImageBitmap(mBackgroundBitmap);
        }

        // Reuses the existing LayoutParams, which requires the case layout to sit in a
        // RelativeLayout.
        RelativeLayout.LayoutParams bg_lp = (RelativeLayout.LayoutParams) mTemplateAndFreeOperation.getCaseLayout()
                .getLayoutParams();

        bg_lp.width = imgWidth;
        bg_lp.height = imgHeight;
        bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mTemplateAndFreeOperation.getCaseLayout().setLayoutParams(bg_lp);

        RelativeLayout.LayoutParams border_lp = (RelativeLayout.LayoutParams) mTemplateAndFreeOperation.getBorderLayout()
                .getLayoutParams();
        border_lp.width = imgWidth;
        border_lp.height = imgHeight;
        mTemplateAndFreeOperation.getBorderLayout().setLayoutParams(border_lp);
        // The border and line views receive the same LayoutParams instance, so later changes to
        // one object affect both.
        mTemplateAndFreeOperation.getLineLayout().setLayoutParams(border_lp);

    }

    /**
     * The photo view
     */
    private void initialGigsawViews() {
        // Sizes the view array from the same photo-manager count that initialBitmaps used, so it
        // matches the bitmaps array length.
        int totalSize = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(mJigsawActivity);
        mJigsawImageViews = new JigsawImageView[totalSize];

        for (int i = 0; i < totalSize; i++) {
            mJigsawImageViews[i] = getmImageViewParams().createJigsawImageView(mJigsawActivity, i);
            mJigsawImageViews[i].setIndexId(i);
            // Cells are not draggable through the drag framework. Swapping is handled by
            // handleImageMove and handleImageUp instead.
            mJigsawImageViews[i].setAllowDrag(false);
            mJigsawImageViews[i].setOnDragListener(mDragController);
            mJigsawImageViews[i].setItemType(ItemType.ITEM_JIGSWA);
            mJigsawImageViews[i].setImageBitmap(bitmaps[i]);
            mJigsawLayoutController.setJigsawImageViewState(mJigsawImageViews[i]);
            // The matrix is set after the bitmap, and getMatrix falls back to the cell size for
            // empty cells.
            mJigsawImageViews[i].setImageMatrix(getMatrix(i));
            // Empty cells record 0×0 so code reading bitmapWidth and bitmapHeight sees no image.
            if (bitmaps[i] == null) {
                mJigsawImageViews[i].bitmapWidth = 0;
                mJigsawImageViews[i].bitmapHeight = 0;
            } else {
                mJigsawImageViews[i].bitmapWidth = bitmaps[i].getWidth();
                mJigsawImageViews[i].bitmapHeight = bitmaps[i].getHeight();
            }
            // Each cell is placed at its Params top-left point with its Params width and height,
            // through controller-built layout params.
            mFramLayoutInner.addView(
                    mJigsawImageViews[i],
                    mJigsawLayoutController.getLayoutParams(getmImageViewParams().tlPoint[i], getmImageViewParams().width[i],
                            getmImageViewParams().height[i]));
        }

    }

    /**
     * Shows the template's cover asset over the cells when mCoverImagePath is non-empty, creating
     * the ImageView on first use and recycling any old cover bitmap. When there is no path, it
     * removes the view and recycles the bitmap.
     */
    private void setCoverImage() {

        if (getmImageViewParams().mCoverImagePath != null && getmImageViewParams().mCoverImagePath.length() != 0) {
            if (mCoverImage == null) {//有coverimagepath却没来得及创造控件
                mCoverImage = new ImageView(mJigsawActivity);
                mCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                mCoverBitmap.recycle();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImageViewParams.totalWidth,
                    mImageViewParams.totalHeight);
            // Added after the cells, at the full total size, so the cover overlays every cell.
            mFramLayoutInner.addView(mCoverImage, params);
            mCoverBitmap = ResourceFactory.getAssetBitmap(mJigsawActivity, getmImageViewParams().mCoverImagePath);
            mCoverImage.setImageBitmap(mCoverBitmap);
        } else {
            if (mCoverImage != null) {
                mCoverImage.setImageBitmap(null);
                mFramLayoutInner.removeView(mCoverImage);
            }
            if (mCoverBitmap != null) {
                mCoverBitmap.recycle();
                mCoverBitmap = null;
            }
        }

    }

    /**
     * Asks the controller for a cell's image matrix. Empty cells pass the cell's own width and
     * height as the source size, and filled cells pass the bitmap's width and height.
     */
    private Matrix getMatrix(int index) {
        Matrix matrix = new Matrix();
        if (bitmaps[index] == null) {
            return mJigsawLayoutController.getMatrix(mImageViewParams.width[index], mImageViewParams.height[index],
                    mImageViewParams, index, mJigsawImageViews);
        }
        return mJigsawLayoutController.getMatrix(bitmaps[index].getWidth(), bitmaps[index].getHeight(), mImageViewParams, index, mJigsawImageViews);
    }

    /**
     * 位移
     */
    public void handleBitmapMove(int index, int move_x, int move_y) {
        if (index != -1) {
            getmImageViewParams().move_x[index] += move_x;  // 更新借点位置
            getmImageViewParams().move_y[index] += move_y;  // 更新借点位置
            getmImageViewParams().center_x[index] += move_x;
            getmImageViewParams().center_y[index] += move_y;
            mJigsawImageViews[index].setImageMatrix(getMatrix(index));  //更新矩阵
            setButtonSelect(index);
            mJigsawImageViews[index].invalidate();
        }

    }

    /**
     * 得到 放旋按钮 ,按下
     */
    public void handleScaleButtonDown(int index, int curr_x, int curr_y) {

        int imageIndex = getSelectIndex();
        if (imageIndex != -1) {
            mPreAngle = PointsCaculation.caculateTwoPointsAngle(curr_x, curr_y,
                    mImageViewParams.center_x[imageIndex],
                    mImageViewParams.center_y[imageIndex]);

            mMouseDownDistance = PointsCaculation.caculateTwoPointsDis(curr_x, curr_y, mImageViewParams.center_x[imageIndex],
                    mImageViewParams.center_y[imageIndex]);


            /**
             * 原始bitmap对角线的长度
             */
            mOriginalBitmapSize = PointsCaculation.caculateTwoPointsDis(0, 0, bitmaps[imageIndex].getWidth(),
                    bitmaps[imageIndex].getHeight());

            //赋放大倍数初值
            double scaleValue = mJigsawImageViews[imageIndex].getScaleRate();
            mMouseDownActualSize = mOriginalBitmapSize * scaleValue;

        }
    }

    /**
     * 得到 缩放 ,移动
     */
    public void handleScaleButtonMove(int index, int curr_x, int curr_y) {

        int item_index = getSelectIndex();

        if (item_index != -1) {
            //计算当前距离
            double mCurrDistance = PointsCaculation.caculateTwoPointsDis(curr_x, curr_y,
                    mImageViewParams.center_x[item_index],
                    mImageViewParams.center_y[item_index]);


            double mCurrAngle = PointsCaculation.caculateTwoPointsAngle(curr_x, curr_y,
                    mImageViewParams.center_x[item_index],
                    mImageViewParams.center_y[item_index]);


            // 计算出和上次的角度变化
            double offsetAngle = mCurrAngle - mPreAngle;


            //旋转
            mImageViewParams.setRotateValue(item_index, offsetAngle);


            // Without this update, every move would re-apply the whole angle since the press.
            mPreAngle = mCurrAngle;// 保存角度

            // Initial fit scale of this cell, used to turn the absolute scale into one relative to
            // that fit.
            float mImageCurrScale = mImageViewParams.scaleInitial[item_index];

            //计算放大倍数
            float mPreScale = (float) ((mMouseDownActualSize + 2 * (mCurrDistance - mMouseDownDistance))
                    / mOriginalBitmapSize)
                    / mImageCurrScale;

            //设置放大倍数
            mImageViewParams.setScaleValue(item_index, mPreScale);

            // A zero move reuses handleBitmapMove to rebuild the matrix and redraw after the
            // Params change.
            handleBitmapMove(item_index, 0, 0);

        }

    }

    /**
     * index 拖动的图片 changId 当前经过的图片
     */
    public void handleImageMove(int index, int changId, int moveX,
                                int moveY) {
        // Both indexes must be real cells, or the whole update is skipped.
        boolean validIndex = (index != -1) & (changId != -1);

        if (validIndex) {
            if (mDuplicateImageView == null) { // 初始化另一个重叠的view，用来移动

                mDuplicateImageView = getmImageViewParams().createJigsawImageView(mJigsawActivity, index);
                mDuplicateImageView.setImageBitmap(bitmaps[index]);
                mDuplicateImageView.setImageMatrix(mJigsawImageViews[index]
                        .getImageMatrix());
                mFramLayoutInner.addView(
                        mDuplicateImageView,
                        mJigsawLayoutController.getLayoutParams(getmImageViewParams().tlPoint[index], getmImageViewParams().width[index],
                                getmImageViewParams().height[index]));
                mJigsawImageViews[index].setImageVisible(false);
            }
            if (changId == -1) {
                if (mPicChangeId != -1) {
                    mJigsawImageViews[mPicChangeId].setMouseOver(false);
                }
            } else if (changId == index) {
                if (mPicChangeId != -1) {
                    mJigsawImageViews[mPicChangeId].setMouseOver(false);
                }
                mJigsawImageViews[changId].setMouseOver(true);
            } else if (changId != mPicChangeId) {
                if (mPicChangeId != -1) {
                    mJigsawImageViews[mPicChangeId].setMouseOver(false);
                }
                mJigsawImageViews[changId] // changId的view显示进入态
                        .setMouseOver(true);
                if (getmImageViewParams().shouldBringToFrontOnClick()) {
                    mJigsawImageViews[index].bringToFront();
                }
            }

            mPicChangeId = changId;

            if (getmImageViewParams().shouldBringToFrontOnClick()) {
                mJigsawImageViews[index].bringToFront();
            }

            // ImageView.setAlpha(int) takes 0–255, so 180 is about 70 % opacity.
            mDuplicateImageView.setAlpha(180);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDuplicateImageView
                    .getLayoutParams();

            // The deltas accumulate into the duplicate's margins, moving it with the finger.
            params.leftMargin += moveX;
            params.topMargin += moveY;
            mDuplicateImageView.setLayoutParams(params);
            mFramLayoutInner.invalidate();

        }

    }

    /**
     * Ends a drag: it clears the highlight, shows the source cell again and re-anchors it at its
     * Params top-left point. It then removes the duplicate and swaps the source with the cell it
     * was dropped on. mPicChangeId is reset so the next drag starts with no highlight.
     */
    public void handleImageUp(int upIndex, int upChangeIndex) {
        if (mPicChangeId != -1) {
            mJigsawImageViews[mPicChangeId].setMouseOver(false);
        }
        if (upIndex != -1) {
            //重新恢复图片
            mJigsawImageViews[upIndex].setImageVisible(true);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mJigsawImageViews[upIndex]
                    .getLayoutParams();
            param.leftMargin = (int) getmImageViewParams().tlPoint[upIndex].x;
            param.topMargin = (int) getmImageViewParams().tlPoint[upIndex].y;

            mJigsawImageViews[upIndex].setLayoutParams(param);

            if (mDuplicateImageView != null) {
                mFramLayoutInner.removeView(mDuplicateImageView);//移除替身
                mDuplicateImageView = null;
            }

            /* 交换图片编号 */
            exchangeTwoImages(upIndex, upChangeIndex);
        }
        mFramLayoutInner.invalidate();
        mPicChangeId = -1;
    }

    //交换两张图片
    private void exchangeTwoImages(int target1, int target2) {
        if (target1 == -1 || target2 == -1 || target2 == target1) return;

        //处理ImageViewParams
        mImageViewParams.retrunOriginal(target1);
        mImageViewParams.retrunOriginal(target2);

        /* exchange image object */
        Bitmap bitmapExchange = bitmaps[target1];
        bitmaps[target1] = bitmaps[target2];
        bitmaps[target2] = bitmapExchange;


        /* exchange iv image object */

        mJigsawImageViews[target1].setImageBitmap(bitmaps[target1]);
        mJigsawImageViews[target2].setImageBitmap(bitmaps[target2]);
        mImageViewParams.initialScaleLimitByIndex(bitmaps, target1);
        mImageViewParams.initialScaleLimitByIndex(bitmaps, target2);


        mJigsawImageViews[target1].setImageMatrix(getMatrix(target1));
        mJigsawImageViews[target2].setImageMatrix(getMatrix(target2));


        // Both URIs are read before either is replaced; otherwise the second read would see the
        // already-replaced value.
        Uri uriTmp = JigsawPhotoManager.getSingleton().getPhotoSelectedList(mJigsawActivity).get(target1);
        Uri uriTmp2 = JigsawPhotoManager.getSingleton().getPhotoSelectedList(mJigsawActivity).get(target2);
        JigsawPhotoManager.getSingleton().replaceSelected(mJigsawActivity, target1, uriTmp2);
        JigsawPhotoManager.getSingleton().replaceSelected(mJigsawActivity, target2, uriTmp);
    }

    private void setmImageViewParams(Params mImageViewParams) {
        this.mImageViewParams = mImageViewParams;
    }

    public Params getmImageViewParams() {

        return mImageViewParams;
    }

    /**
     * Installs another controller, resets the background index and rebuilds the layout at
     * START_INDEX without keeping the old scale or offsets.
     */
    public void setJigsawType(TemplateAndFreeController mJigsawLayoutController) {
        this.mJigsawLayoutController = mJigsawLayoutController;
        bgResourceIndex = START_INDEX;
        changeLayout(START_INDEX, false, mIsDownload);
    }

    /**
     * In templates with one border style, only the background changes. With several styles, index
     * 0 outside download mode selects the small border; the layout is rebuilt only when switching
     * into it. Any other index selects the large border and always rebuilds, keeping the user's
     * scale and offsets.
     */
    public void changeBgIndex(int index, Bitmap downloadBitmap, boolean isDownlad) {
        bgResourceIndex = index;
        mIsDownload = isDownlad;
        if (!getmImageViewParams().isDifferentBorder()) {//只有一种边框
            if (!mIsDownload) {
                changeBg(bgResourceIndex);
            } else {
                changeBgDownload(downloadBitmap);
            }
        } else {//多种边框第一张是单边边框
            if (index == 0 && !mIsDownload) {
                if (!getmImageViewParams().isSmallBorder) {
                    getmImageViewParams().isSmallBorder = true;
                    // The host's selected layout offset is used, so the same template is rebuilt
                    // under the new border geometry.
                    changeLayout(mTemplateAndFreeOperation.getSelectIndexLayout(), true, mIsDownload);
                } else {
                    changeBg(bgResourceIndex);
                }
            } else {
                if (mIsDownload) {
                    changeBgDownload(downloadBitmap);
                }
                getmImageViewParams().isSmallBorder = false;
                changeLayout(mTemplateAndFreeOperation.getSelectIndexLayout(), true, mIsDownload);
            }
        }
    }

    /**
     * 更换边框
     */
    public void changeBorder() {
        // PADDING_WIDTH is a static field, so the dimension applies to every Params instance, not
        // just the current one.
        getmImageViewParams().isSmallBorder = false;
        Params.PADDING_WIDTH = (int) mJigsawActivity.getResources().getDimension(R.dimen.jigsaw_border);
    }

    /**
     * 更换边框背景
     */
    public void changeBg(int index) {
        // The bitmap is detached from the background view before it is recycled, so the view no
        // longer holds a recycled bitmap.
        if (mBackgroundBitmap != null) {
            mImageView_background.setImageBitmap(null);  //先将原背景Bitmap去掉
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }

        if (mBackgroundBitmap != null)
            mImageView_background.setImageBitmap(mBackgroundBitmap);
    }

    /**
     * 更换下载的边框背景
     */
    public void changeBgDownload(Bitmap bitmap) {
        if (mBackgroundBitmap != null) {
            mImageView_background.setImageBitmap(null);  //先将原背景Bitmap去掉
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        mBackgroundBitmap = bitmap;
        mImageView_background.setImageBitmap(mBackgroundBitmap);
    }

    /**
     * 触摸 第几张图 Index 从0开始 第一张返回0，第二张返回1，。。。
     */
    public int getContainsIndex(MyPoint point) {
        // Both overloads hand hit-testing to the controller with the current views, bitmaps and
        // Params.
        return mJigsawLayoutController.getTouchIndex(mJigsawImageViews, point, bitmaps, mImageViewParams);
    }

    public int getContainsIndex(float x, float y) {
        return mJigsawLayoutController.getTouchIndex(mJigsawImageViews, new MyPoint(x, y), bitmaps, mImageViewParams);
    }

    /**
     * 按下时做的事儿
     */
    public void handleMouseDown(int index) {
        if (index != -2) {//-2 表示按在放旋按钮上
            //在图片上按下
            if (index != -1) {//不是在空处按下
                if (getmImageViewParams().shouldBringToFrontOnClick()) {

                    mJigsawImageViews[index].bringToFront();
                    mJigsawImageViews[index].requestLayout();

                }
            }
            setButtonSelect(index);
        }
    }

    /**
     * 设置选中的图片
     */
    private void setButtonSelect(int index) {

        for (JigsawImageView jigsawImageView : mJigsawImageViews) {
            jigsawImageView.setSelected(false);
        }
        if (index != -1) {
            mJigsawImageViews[index].setSelected(true);
        }

    }

    /**
     * 获取选择的是第几张图片
     */
    private int getSelectIndex() {

        // Returns the first selected cell, or -1 when none is selected.
        int index = -1;
        for (int i = 0, count = mJigsawImageViews.length; i < count; ++i) {
            if (mJigsawImageViews[i].getSelected()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 得到 放旋按钮
     */
    public int getScaleButtonDown(MyPoint point) {
        int index = getSelectIndex();
        int valueInside = -1;

        if (index != -1) {
            int scaleButtonSize = (int) (SCALE_BUTTON_WIDTH / mJigsawImageViews[index]
                    .getScaleRate());
            MyPoint pointFix = point.givePointBeforTransform(getMatrix(index));
            int halfSize = scaleButtonSize / 2;
            if (pointFix.x > bitmaps[index].getWidth()
                    - halfSize
                    && pointFix.x <= bitmaps[index].getWidth()
                    + halfSize
                    && pointFix.y > bitmaps[index].getHeight()
                    - halfSize
                    && pointFix.y <= bitmaps[index].getHeight()
                    + halfSize) {
                valueInside = -2;
            }
        }
        return valueInside;
    }

    /**
     * Puts a cell into edit mode when the controller supports it. Choosing a new cell clears the
     * old flag, starts the host's edit tool with the type and color, flags the new cell and sends
     * a local broadcast. Choosing the current cell again, or an invalid one, only stops the host's
     * edit mode; mEditImageIndex stays until cancelEditModel.
     */
    public void setEditModel(int index, int editType, int color) {

        if (index != -1 && mJigsawLayoutController.hasEditModel()) {
            if (index != mEditImageIndex) {
                if (mEditImageIndex != -1) {
                    mJigsawImageViews[mEditImageIndex].setEditModel(false);
                }

                mTemplateAndFreeOperation.startEditModel(editType, color);
                mEditImageIndex = index;

                mJigsawImageViews[index].setEditModel(true);
                mFramLayoutInner.invalidate();
                Intent intent = new Intent();
                intent.setAction("com.cyrinix.lguplusprint.select.image");
                LocalBroadcastManager.getInstance(mJigsawActivity).sendBroadcast(intent);
            } else {
                mTemplateAndFreeOperation.stopEditModel();
            }
        } else {
            mTemplateAndFreeOperation.stopEditModel();
        }
    }

    /**
     * Same as the three-argument form, but it does not call startEditModel on the host.
     */
    public void setEditModel(int index) {

        if (index != -1 && mJigsawLayoutController.hasEditModel()) {
            if (index != mEditImageIndex) {
                if (mEditImageIndex != -1) {
                    mJigsawImageViews[mEditImageIndex].setEditModel(false);
                }

                mEditImageIndex = index;

                mJigsawImageViews[index].setEditModel(true);
                mFramLayoutInner.invalidate();
                Intent intent = new Intent();
                intent.setAction("com.cyrinix.lguplusprint.select.image");
                LocalBroadcastManager.getInstance(mJigsawActivity).sendBroadcast(intent);
            } else {
                mTemplateAndFreeOperation.stopEditModel();
            }
        } else {
            mTemplateAndFreeOperation.stopEditModel();
        }
    }

    /**
     * Clears the edit flag and index, so later filter or replace calls do nothing until a cell is
     * chosen again.
     */
    public void cancelEditModel() {
        if (mEditImageIndex != -1) {
            mJigsawImageViews[mEditImageIndex].setEditModel(false);
            mEditImageIndex = -1;
        }
    }

    /**
     * Frees everything this class holds: it removes the views, recycles the background and cover,
     * detaches and recycles every cell bitmap. It needs bitmaps to have been allocated by
     * initialBitmaps, because that loop has no null check on the array.
     */
    public void release() {
        mFramLayoutInner.removeAllViews();

        if (mBackgroundBitmap != null) {
            mImageView_background.setImageBitmap(null);
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }

        if (mCoverBitmap != null) {
            mCoverBitmap.recycle();
            mCoverBitmap = null;
        }

        if (mJigsawImageViews != null) {
            for (JigsawImageView mJigsawImageView : mJigsawImageViews) {
                if (mJigsawImageView != null) {
                    mJigsawImageView.setImageBitmap(null);
                }
            }
        }

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    //硬拼上传
    public Uri saveImageForHardCase() { //硬拼上传专用

        Uri rVal = null;
        float curScale = MAX_SAVE_SCALE * 1.0f;
        try {
            curScale = mSaveScaleRate * 1.0f > MAX_SAVE_SCALE ? MAX_SAVE_SCALE : mSaveScaleRate * 1.0f; //限定保存图片大小

            // For example, with totalWidth 500, totalHeight 1000 and scale 1.2, padding =
            // 0.26×500×1.2/2 = 78 and hpading = 0.26×1000×1.2/2 − 78 = 78.
            float padding = (float) (0.26 * mImageViewParams.totalWidth * curScale / 2);
            float hpading = (float) (0.26 * mImageViewParams.totalHeight * curScale / 2 - padding);
            Bitmap bitmapTemp = null;
            boolean succ = false;

            while (true) {
                if (succ == true) {
                    Canvas c = new Canvas(bitmapTemp);
                    MyPaint paint = new MyPaint();

                    //draw bg
                    if (mBackgroundBitmap != null) {
                        Rect src = new Rect(0, 0, mBackgroundBitmap.getWidth(),
                                mBackgroundBitmap.getHeight());
                        Rect dst = new Rect(0, 0,
                                (int) (mImageViewParams.totalWidth * curScale),
                                (int) (mImageViewParams.totalHeight * curScale));
                        c.drawBitmap(mBackgroundBitmap, src, dst, paint);
                        // After this runs, mBackgroundBitmap is null, so a later save or changeBg
                        // finds no background to draw or release.
                        mBackgroundBitmap.recycle();
                        mBackgroundBitmap = null;
                    }
                    // The controller draws every cell onto the canvas at curScale.
                    mJigsawLayoutController.saveImage(curScale, mJigsawImageViews, bitmaps, mImageViewParams, c);

                    //draw sticker
                    mCoverBitmap = Utils.getBitmapFromView(mTemplateAndFreeOperation.getStickerLayout());
                    if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                        Rect src = new Rect(0, 0, mCoverBitmap.getWidth(),
                                mCoverBitmap.getHeight());
                        Rect dst = new Rect(0, 0,
                                (int) (mImageViewParams.totalWidth * curScale),
                                (int) (mImageViewParams.totalHeight * curScale));
                        c.drawBitmap(mCoverBitmap, src, dst, paint);
                        mCoverBitmap.recycle();
                        mCoverBitmap = null;
                    }

                    //裁剪, 保存图片
                    Bitmap bm = Utils.getCropImage(bitmapTemp, (int) (mImageViewParams.totalWidth * curScale), (int) (mImageViewParams.totalHeight * curScale - hpading * 2));
                    if (bitmapTemp != null) {
                        bitmapTemp.recycle();
                        bitmapTemp = null;
                    }

                    try {
                        // Save failures are only logged, so the method returns null in that case.
                        rVal = FileControl.save(mJigsawActivity, bm);
                    } catch (OtherException e) {
                        e.printStackTrace();
                    } catch (SDCardFullException e) {
                        e.printStackTrace();
                    }
                    if (bm != null) {
                        bm.recycle();
                    }
                    succ = false;
                    return rVal;
                } else {
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (curScale <= MIN_SAVE_SCALE) {
                        break; // null
                    }
                    // Padding is recomputed for each attempted scale, so the crop matches
                    // whichever size was finally allocated.
                    padding = (float) (0.26 * mImageViewParams.totalWidth * curScale / 2);
                    hpading = (float) (0.26 * mImageViewParams.totalHeight * curScale / 2 - padding);

                    try {
                        bitmapTemp = Bitmap.createBitmap(
                                (int) (mImageViewParams.totalWidth * curScale),
                                (int) (mImageViewParams.totalHeight * curScale),
                                Bitmap.Config.ARGB_8888);
                        succ = true;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        succ = false;
                    }
                }

                if (succ == false) {
                    // Only failed allocations lower the scale; a success goes straight to drawing
                    // on the next pass.
                    curScale = (float) (curScale - 0.25);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rVal;
    }

    /**
     * Renders the background, the cells through the controller and the sticker layout into one
     * bitmap of total size × curScale, then saves it. Unlike saveImageForHardCase, the background
     * stays for later saves and nothing is cropped. It retries at lower scales on OutOfMemoryError
     * and returns null if every attempt down to MIN_SAVE_SCALE fails.
     */
    public Uri saveImage() {
        Uri rVal = null;
        float curScale = MAX_SAVE_SCALE * 1.0f;
        try {
            curScale = mSaveScaleRate * 1.0f > MAX_SAVE_SCALE ? MAX_SAVE_SCALE : mSaveScaleRate * 1.0f; //限定保存图片大小
            Bitmap bitmapTemp = null;
            boolean succ = false;

            // Each pass either draws into the buffer allocated on the previous pass or tries to
            // allocate one. The first pass always allocates.
            while (true) {
                if (succ == true) {
                    Canvas c = new Canvas(bitmapTemp);
                    MyPaint paint = new MyPaint();

                    //draw bg
                    if (mBackgroundBitmap != null) {
                        Rect src = new Rect(0, 0, mBackgroundBitmap.getWidth(),
                                mBackgroundBitmap.getHeight());
                        Rect dst = new Rect(0, 0,
                                (int) (mImageViewParams.totalWidth * curScale),
                                (int) (mImageViewParams.totalHeight * curScale));
                        c.drawBitmap(mBackgroundBitmap, src, dst, paint);
                    }
                    mJigsawLayoutController.saveImage(curScale, mJigsawImageViews, bitmaps, mImageViewParams, c);

                    //draw sticker
                    mCoverBitmap = Utils.getBitmapFromView(mTemplateAndFreeOperation.getStickerLayout());
                    if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                        Rect src = new Rect(0, 0, mCoverBitmap.getWidth(),
                                mCoverBitmap.getHeight());
                        Rect dst = new Rect(0, 0,
                                (int) (mImageViewParams.totalWidth * curScale),
                                (int) (mImageViewParams.totalHeight * curScale));
                        c.drawBitmap(mCoverBitmap, src, dst, paint);
                    }

                    try {
                        Bitmap tt = bitmapTemp;
                        rVal = FileControl.save(mJigsawActivity, tt);
                    } catch (OtherException e) {
                        e.printStackTrace();
                    } catch (SDCardFullException e) {
                        e.printStackTrace();
                    }
                    // The render buffer is recycled whether or not saving succeeded.
                    bitmapTemp.recycle();
                    succ = false;
                    return rVal;
                } else {
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (curScale <= MIN_SAVE_SCALE) {
                        break; // null
                    }

                    try {
                        bitmapTemp = Bitmap.createBitmap(
                                (int) (mImageViewParams.totalWidth * curScale),
                                (int) (mImageViewParams.totalHeight * curScale),
                                Bitmap.Config.ARGB_8888);
                        succ = true;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        succ = false;
                    }
                }

                // After a failed allocation the next pass retries 0.25 smaller.
                if (succ == false) {
                    curScale = (float) (curScale - 0.25);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rVal;
    }

    /**
     * Rotates or flips the edited cell's bitmap. The bounds check also rejects -1, so the call
     * does nothing when no cell is in edit mode.
     */
    public void setEditEffect(RotateOrFlipType isFilped) {
        if (bitmaps != null && bitmaps.length > mEditImageIndex && mEditImageIndex >= 0) {
            bitmaps[mEditImageIndex] = ImageFile.rotateOrFlipImage(isFilped,
                    bitmaps[mEditImageIndex], true);
            changeBitmap(mEditImageIndex);
        }
    }

    //相机得到的，取到旋转角度
    public void replaceBitmap(Uri uri) {
        int degree = Utils.GetExifOrientation(uri.getEncodedPath());
        JigsawPhotoManager.getSingleton().replaceSelected(mJigsawActivity, mEditImageIndex, uri);
        if (bitmaps[mEditImageIndex] != null) {
            bitmaps[mEditImageIndex].recycle();
        }
        bitmaps[mEditImageIndex] = null;
        bitmaps[mEditImageIndex] = Utils.getSafeDecodeBitmap(uri.getPath(), PHOTO_MAX_SIZE);
        changeBitmap(mEditImageIndex);

    }

    /**
     * Type 0 removes the filter by reloading the original file through replaceBitmap. Other types
     * re-decode the file at PHOTO_FILTER_SIZE and apply PhotoProcessing's effect of that type. It
     * returns early when the cell is empty.
     */
    public void setFilter(int type) {
        if (mEditImageIndex != -1 && type >= 0 && bitmaps != null) {
            Uri uri = JigsawPhotoManager.getSingleton().getPhotoSelectedList(mJigsawActivity).get(mEditImageIndex);
            String str = uri.toString();
            int rotationDegree = Utils.GetExifOrientation(Uri.parse(str).getEncodedPath());
            Bitmap bitmap = null;
            if (type == 0) {//取消滤镜
                replaceBitmap(Uri.parse(str));
            } else {
                if (bitmaps[mEditImageIndex] == null) return;
                bitmaps[mEditImageIndex].recycle();
                bitmaps[mEditImageIndex] = null;

                bitmap = PhotoProcessing.applyEffect(type,
                        Utils.getSafeDecodeBitmap(Uri.parse(str).getPath(), PHOTO_FILTER_SIZE));

                bitmaps[mEditImageIndex] = bitmap;
                changeBitmap(mEditImageIndex);
            }
        }
    }

    /**
     * Decodes a URI bounded by the total layout size × mSaveScaleRate; for example, 500×1000
     * becomes a 750×1500 request. It returns null for a null or empty URI, and also when decoding
     * throws.
     */
    private Bitmap getImage(Uri uri) {
        int width = mImageViewParams.totalWidth;
        int height = mImageViewParams.totalHeight;
        float scale = getScaleRate();
        Bitmap bitmap = null;
        if (uri == null || uri.toString().equals("")) {
            return bitmap;
        } else {
            try {
                bitmap = ImageFile.openImage(mJigsawActivity, uri, (int) (width * scale),
                        (int) (height * scale));

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OtherException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Same decode as getImage, then rotates about the bitmap's center. Bitmap.createBitmap may
     * return its source, so the source is recycled only when a different bitmap comes back. If
     * rotation runs out of memory, the unrotated bitmap is returned.
     */
    private Bitmap getRotatedImage(Uri uri, int rotateDegree) {
        int width = mImageViewParams.totalWidth;
        int height = mImageViewParams.totalHeight;
        float scale = getScaleRate();
        Bitmap bitmap = null;
        Bitmap rotateBitmap = null;
        if (uri == null || uri.toString().equals("")) {
            return bitmap;
        } else {
            try {
                bitmap = ImageFile.openImage(mJigsawActivity, uri, (int) (width * scale),
                        (int) (height * scale));
                if (rotateDegree != 0 && bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotateDegree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    try {
                        rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        if (bitmap != rotateBitmap) {
                            bitmap.recycle();
                            bitmap = rotateBitmap;
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OtherException e) {
                e.printStackTrace();
            }


        }
        return bitmap;

    }

    /**
     * Refreshes the edited cell after its bitmap changed: it recomputes scale limits, resets the
     * transform and reapplies the bitmap and matrix. Every caller passes mEditImageIndex, so index
     * and mEditImageIndex name the same cell.
     */
    private void changeBitmap(int index) {

        mImageViewParams.initialScaleLimitByIndex(bitmaps, mEditImageIndex);//重新赋初值
        mImageViewParams.retrunOriginal(index);
        mJigsawImageViews[mEditImageIndex].setImageBitmap(bitmaps[mEditImageIndex]);
        mJigsawImageViews[mEditImageIndex].setImageMatrix(getMatrix(mEditImageIndex)); // update image view info
        mJigsawImageViews[mEditImageIndex].invalidate();

    }

    public boolean isScaleMode() {
        return mJigsawLayoutController.isScaleModel();
    }

    public int getEditIndex() {
        return mEditImageIndex;
    }

    /**
     * True when the array was never allocated or any slot is empty; false only when every cell has
     * a bitmap.
     */
    public boolean isEmptyLayout() {
        if (bitmaps == null) {
            return true;
        }
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Worker for applyFilterOnLayoutChange. It holds the same array object as the layout, so
     * results land in the live slots. Exceptions are only logged, and OPEN_SUCCESS is posted
     * either way.
     */
    private class FilterApplyThread extends Thread {
        //开启线程
        private Bitmap[] mBitmapArray = null;

        public FilterApplyThread(Bitmap[] array) {
            mBitmapArray = array;
        }

        @Override
        public void run() {
            //开启线程
            try {
                //根据前面计算出的bitmap列表，计算各个显示的bitmap列表
                applyFilter(mBitmapArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            msg.what = TemplateAndFreeOperation.TEMPLATE_FREE_FILTER_APPLY;
            msg.arg1 = TemplateAndFreeOperation.OPEN_SUCCESS;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Host contract. The what codes (TEMPLATE_FREE_IMAGE_OPEN, TEMPLATE_FREE_FILTER_APPLY and
     * others) and the arg1 result codes (OPEN_SUCCESS, OPEN_FAIL) are separate sets, so shared
     * values such as 0 and 1 do not clash. getXmlID and getLayoutTypeId select the template
     * resource, getJigsawLayout holds the cells, and quitByBitmapExceed is called when loading
     * fails.
     */
    public interface TemplateAndFreeOperation {
        static final int OPEN_SUCCESS = 0;
        static final int OPEN_FAIL = 1;
        static final int JOINT_IMAGE_OPEN = 1;
        static final int SAVE_IMAGE = 2;
        static final int TEMPLATE_FREE_FILTER_APPLY = 3;
        static final int SET_TITLE = 4;
        static final int TEMPLATE_FREE_IMAGE_OPEN = 0;
        Context getContext();
        ImageView getLineLayout();
        ImageView getBorderLayout();
        RelativeLayout getCaseLayout();
        RelativeLayout getStickerLayout();
        RelativeLayout getJigsawLayout();
        int getSelectIndexLayout();
        int getLayoutHeight();
        int getLayoutWidth();
        int getLayoutTypeId();
        int getXmlID();
        boolean startEditModel(int editType, int color);
        void stopEditModel();
        void afterLoad();

        void quitByBitmapExceed();
    }
}
