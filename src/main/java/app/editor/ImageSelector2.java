/*
 * Image picker grid that fills the editor's currently selected image frame. A tap joins any
 * running add thread, then starts an ImageClickAddThread. That thread rejects SNS items without a
 * thumbnail, items over the upload limit, cymk items and the frame's current image. It then adds
 * the image directly, or shows a preview dialog for low-quality images when allChecked is false. A
 * successful add ends in finishActivity, which returns RESULT_OK with the IMAGE_ADD extra. When
 * the smart-photobook editor or the face detector is enabled, FaceDetectTask runs first.
 */
package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zentalin.ilark.presentation.imageselector.views.ImageLargeViewSelectorActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.editor.adapter.ImageColumnAdapter;
import app.model3.DateImageItem;
import app.model3.SnsImageItem;
import app.resources.Strings;

public class ImageSelector2 extends ImageGridController {

    /**
     * Key of the boolean result extra. finishActivity sets it from its changed argument, and
     * ImageAddThread sets it to true when the tapped image was not already selected.
     */
    public static String INTENT_KEY_RESULT = "IMAGE_ADD";

    /**
     * Minimum size passed to the editor's low-quality check for non-SNS items; SNS items are
     * judged by their original pixel size instead.
     */
    private float minWidth;
    private float minHeight;
    /**
     * Last started add thread; stopImgAddAndRemove joins it before a new one starts, so two adds
     * never run at once.
     */
    private ImageClickAddThread thread;

    /**
     * Shared by the add threads and the preview dialog: each ImageAddThread constructor resets it
     * to false, and any successful add sets it to true.
     */
    private boolean changed = false;
    private ProgressDialog progressDialog;

    // Image add 유형
    private ImageAdder adder;

    AdapterView.OnItemClickListener itemClickListener2 = (parent, v, position, id)
            -> onItemClick2(parent, v, position, id);

    BookEditor bookControl;

    public ImageSelector2(Context context,
                          GridView gridView,
                          ImageFrameManager margin,
                          float minWidth,
                          float minHeight,
                          ProgressListener callback) {
        super(context, gridView, null, margin, callback);

        this.minWidth = minWidth;
        this.minHeight = minHeight;

        adder = createAdder();
        // config is read right after super(), so the superclass constructor must have set it.
        bookControl = config.getBookControl();

        this.gridView.setOnItemClickListener(itemClickListener2);
        // Long-click is cleared first, so a long press only opens the large viewer when
        // imageSelectorLageviewMode is on and no earlier handler stays active otherwise.
        this.gridView.setOnItemLongClickListener(null); // 초기화
        if (BookEditor.EditorConfig.imageSelectorLageviewMode)
            this.gridView.setOnItemLongClickListener((a, v, position, id) -> onItemLongClick2(a, v, position, id));
    }

    /**
     * A null item counts as low quality. SNS items are checked by selection against their original
     * width and height, ignoring minWidth and minHeight. Other items are checked by the editor
     * from their file path and the given minimum size.
     */
    private boolean isImageLowQuality(DateImageItem item, float minWidth, float minHeight) {
        boolean lowQuality = true;
        if (item != null) {
            if (item instanceof SnsImageItem) {
                SnsImageItem snsItem = (SnsImageItem) item;

                int w = snsItem.getOriginalImgW();
                int h = snsItem.getOriginalImgH();

                Log.d("dev", "checkLowQuality filename :  " + item.getImageSrcPath()
                        + "size  w :  " + w + " /  h : " + h);

                lowQuality = selection.isLowQuality(w, h);
            } else {
                lowQuality = isPathLowQuality(item.getImageSrcPath(), minWidth, minHeight);
            }
        }
        return lowQuality;
    }

    private boolean isPathLowQuality(String path, float minWidth, float minHeight) {
        return (bookControl.isLowQuality(path, minWidth, minHeight));
    }

    private ImageAdder createAdder() {
        if (config.isIDPhotoEditor())
            return new GroupImageAdder();
        return new SingleImageAdder();
    }

    /**
     * Date rows, items over the pixel limit, cymk items and SNS items get no large view. Returning
     * true marks the long press as handled, even when nothing opened.
     */
    private boolean onItemLongClick2(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d("dev", "onItemLongClick");

        DateImageItem item = (DateImageItem) itemList.get(position);
        if (!item.isDateColumn()) {
            // 제한 픽셀 초과, cymk, SNS 이미지가 아닐때만 동작하도록
            if (!item.isOverLimitPixel(config) && !item.isCymk() && !item.isSnsImage()) {
                goLargeImgViewActivity(item.getImageSrcPath(), null);
            }
        }
        return true;
    }

    private void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
        runImagAddWork(position);
    }

    /**
     * Cancel clears the item's selected flag. Confirm adds the image in single or multi-select
     * mode, refreshes the grid if anything changed, and always calls finishActivity. As a result,
     * the screen closes even when the add failed, with IMAGE_ADD holding the current value of
     * changed.
     */
    private void showPreviewDialog(final DateImageItem item, final Thread thread, final ImageFrame frame, boolean multiSelect) {
        if (item == null || frame == null)
            return;

        final String imagePath = item.getImageSrcPath();
        // Only SNS items carry an orientation, as the string form of their EXIF value; other items
        // pass null.
        final String orientation = item instanceof SnsImageItem
                ? String.valueOf(((SnsImageItem) item).getExifOrientation()) : null;

        if (imagePath == null)
            return;

        addDialog.setClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setIsSelected(false);
                        addDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!multiSelect){
                            // In single mode an image already in the selection is not added again,
                            // but the dialog still dismisses and finishes.
                            if (!selection.isSelected(imagePath)) {
                                // isLowQuality is passed as true because this dialog is only
                                // opened for low-quality images.
                                if (adder.addImage(imagePath, true, frame, orientation)) {
                                    item.setIsSelected(true);
                                    changed = true;
                                }
                            }
                        }else {
                            // In multi-select mode the selected frame's images are removed before
                            // the add is tried.
                            bookControl.removeMultipleImage_selectImageFrame();
                            if (adder.addImageMultiple(imagePath, true, frame, orientation)) {
                                item.setIsSelected(true);
                                changed = true;
                            }
                        }
                        addDialog.dismiss();
                        if (changed) ImageSelector2.this.notifyDataSetChanged();

                        finishActivity(changed, frame);
                    }
                });

        addDialog.show();
        addDialog.setFileSize(getImageSizeText(imagePath));
        addDialog.setRecommendSize(selection.getValidePixel(frame));
        addDialog.setImage(imagePath);
        addDialog.hideCheckbox();
    }

    /**
     * progressDialog is copied to a local so the null check and dismiss use the same reference;
     * any exception from dismiss is swallowed.
     */
    public void dismissLoadProgress() {
        try {
            Dialog d = progressDialog;
            if (d != null) {
                d.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reuses the activity's launching intent as result data and finishes right away, without face
     * detection.
     */
    public void finishActivity(boolean changed) {
        if (activity != null) {
            Intent data = activity.getIntent();
            data.putExtra(INTENT_KEY_RESULT, changed);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void goLargeImgViewActivity(String filePath, ArrayList<DateImageItem> fileList) {
        config.setSelectImgFilePath(filePath);
        config.setImgList(fileList);
        Intent intent = new Intent(activity, ImageLargeViewSelectorActivity.class);
        intent.putExtra("imageMultiSelectMode", true);
        activity.startActivityForResult(intent, 5000);
    }

    @Override
    public void runImagAddWork(int position) {
        stopImgAddAndRemove();

        thread = new ImageClickAddThread(position);
        thread.start();
    }

    @Override
    public void stopImgAddAndRemove() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    /**
     * Face detection runs only when changed is true, frame is non-null, and the smart-photobook
     * editor or face detector is enabled. In that case the progress indicator is shown and
     * FaceDetectTask finishes the activity later through FaceDetectCallback. Otherwise the
     * activity finishes at once. For example, changed = false finishes immediately with IMAGE_ADD
     * set to false.
     */
    public void finishActivity(boolean changed, ImageFrame frame) {
        if (activity != null) {
            Intent data = activity.getIntent();
            data.putExtra(INTENT_KEY_RESULT, changed);

            boolean faceDetect =
                    config.isSmartPhotobookEditor() || config.isEnableFaceDetector();

            if (changed && frame != null && faceDetect) {

                // Initialises the detector before the task runs, because FaceDetectTask fetches it
                // from the same editor.
                bookControl.initFaceDetector();

                if (callback != null)
                    callback.showLoadProgress();

                new FaceDetectTask(this, frame, data).execute();

            } else {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }

    /**
     * Both methods return true only when the image was added; callers mark the item selected and
     * set changed only then.
     */
    interface ImageAdder {
        boolean addImage(String path, boolean isLowQuality, ImageFrame frame, String orientation);

        boolean addImageMultiple(String path, boolean isLowQuality, ImageFrame frame, String orientation);

    }

    /**
     * Both methods call addImageGroupMultiple, so ID-photo editors handle single and multi-select
     * adds the same way.
     */
    class GroupImageAdder implements ImageAdder {
        @Override
        public boolean addImage(String path, boolean isLowQuality, ImageFrame frame, String orientation) {
            return bookControl.addImageGroupMultiple(path, isLowQuality, frame, orientation);
        }

        @Override
        public boolean addImageMultiple(String path, boolean isLowQuality, ImageFrame frame, String orientation) {
            return bookControl.addImageGroupMultiple(path, isLowQuality, frame, orientation);
        }
    }

    /**
     * Forwards each call to the matching editor method.
     */
    class SingleImageAdder implements ImageAdder {
        @Override
        public boolean addImage(String path, boolean isLowQuality, ImageFrame frame, String orientation) {
            return bookControl.addImage(path, isLowQuality, frame, orientation);
        }

        @Override
        public boolean addImageMultiple(String path, boolean isLowQuality, ImageFrame frame, String orientation) {
            return bookControl.addImageMultiple(path, isLowQuality, frame, orientation);
        }
    }


    /**
     * Tap path: it overrides run completely and does not use the base class's synchronized block
     * or wait(). For a low-quality image it only posts the preview dialog and returns, leaving the
     * add and finish to the dialog's confirm button.
     */
    public class ImageClickAddThread extends ImageAddThread {

        public ImageClickAddThread(int position) {
            super(position);
        }

        @Override
        public void run() {
            // The target frame is captured once here, and the same reference goes to the duplicate
            // check, the dialog and finishActivity.
            ImageFrame imageFrame = bookControl.getmSelectImageFrame();
            final DateImageItem item = (DateImageItem) adapter.getItem(index);

            if (item == null)
                return;

            // SNS items whose thumbnail file does not exist yet are dropped without a message.
            if (item.isSnsImage()) {
                SnsImageItem snsimateItem = (SnsImageItem) item;
                if (!snsimateItem.snsImageInfo.existThumbnailFile())
                    return;
            }

            // 업로드 제한 해상도 초과 검사
            if (item.isOverLimitPixel(config)) {
                // An over-limit item is rejected only when a positive upload limit is set; with a
                // limit of 0 or less it goes on to the remaining checks. The toast shows the limit
                // number followed by the message string.
                if (config.getUploadLimitResoution() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (item.isOverLimitPixel(config)) {
                                String overMessage = config.getUploadLimitResoution() + activity.getString(Strings.limitPixelOverImageMessage);
                                Toast.makeText(activity, overMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return;
                }
            }
            //cymk 인지 검사
            if (item.isCymk()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(Strings.cymkMassage), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // Date columns are header rows, so tapping them adds nothing.
            if (!item.isDateColumn()) {

                if (item.getImageSrcPath() == null)
                    return;

                final String imagePath = item.getImageSrcPath();
                String orientation = null;
                if (item instanceof SnsImageItem) {
                    orientation = String.valueOf(((SnsImageItem) item).getExifOrientation());
                }

                if (imagePath == null)
                    return;

                // Compares the tapped path with the file name of the frame's current image; a
                // match shows a toast and stops, so the frame keeps its image.
                if (imageFrame != null && imageFrame.getImage() != null && imagePath.equals(imageFrame.getImage().getFileName())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "같은 사진 입니다.", Toast.LENGTH_LONG).show();
                        }
                    });

                    return;
                }

                boolean isLowQuality = isImageLowQuality(item, minWidth, minHeight);
                // allChecked comes from the superclass; when it is true, low-quality images skip
                // the preview and are added directly with isLowQuality passed through.
                if (isLowQuality && !allChecked) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            showPreviewDialog(item, ImageClickAddThread.this, imageFrame, true);
                        }
                    });
                    return;
                } else {
                    bookControl.removeMultipleImage_selectImageFrame();
                    if (adder.addImageMultiple(imagePath, isLowQuality, imageFrame, orientation)) {
                        item.setIsSelected(true);
                        changed = true;

                        try {
                            // The grid refresh and finishActivity(true, frame) are posted together
                            // to the UI thread. They run only after a successful add, so a failed
                            // add leaves the screen open.
                            if (changed && gridView != null) {
                                final ImageColumnAdapter imageAdapter = (ImageColumnAdapter) gridView.getAdapter();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageAdapter.notifyDataSetChanged();

                                        // 콜백호출
                                        if (activity != null)
                                            finishActivity(true, imageFrame);
                                    }
                                });


                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
    }

    /**
     * Base add thread for single-select adds. It holds its own monitor so that wait() can park it
     * while the preview dialog is shown on the UI thread. The constructor resets the shared
     * changed flag to false, so each attempt starts unchanged.
     */
    class ImageAddThread extends Thread {

        protected int index;

        public ImageAddThread(int position) {
            this.index = position;
            changed = false;
        }

        @Override
        public void run() {
            synchronized (this) {

                ImageFrame imageFrame = bookControl.getmSelectImageFrame();

                // The selector's context must be an Activity, or this cast fails.
                final Activity c = (Activity) context;
                final DateImageItem item = (DateImageItem) adapter.getItem(index);

                if (item.isSnsImage()) {
                    SnsImageItem snsimateItem = (SnsImageItem) item;
                    if (!snsimateItem.snsImageInfo.existThumbnailFile())
                        return;
                }


                ArrayList<DateImageItem> media = new ArrayList<DateImageItem>();

                if (item.isDateColumn())
                    return;

                String itemPath = item.getImageSrcPath();
                if (itemPath == null)
                    return;

                // Computed before the loop and reused as the result extra, so a later change in
                // the selection does not affect it.
                final boolean notSelected = !selection.isSelected(itemPath);
                media.add(item);

                // 객체 하나만 들어있다.
                Iterator<DateImageItem> iterator = media.iterator();

                while (iterator.hasNext()) {

                    final DateImageItem value = iterator.next();

                    if (value == null) continue;

                    final String imagePath = value.getImageSrcPath();
                    String orientation = null;
                    if (value instanceof SnsImageItem) {
                        orientation = String.valueOf(((SnsImageItem) value).getExifOrientation());
                    }

                    if (imagePath == null)
                        continue;

                    if (notSelected) { // 이미 선택되어 있으면 추가하지 않음

                        // item and value are the same object here, since the list holds only the
                        // tapped item.
                        boolean isLowQuality = isImageLowQuality(item, minWidth, minHeight);
                        if (isLowQuality && !allChecked) {

                            c.runOnUiThread(new Runnable() {

                                public void run() {
                                    showPreviewDialog(value, ImageAddThread.this, imageFrame, false);
                                }
                            });
                            try {
                                // wait() releases this thread's monitor and blocks until the
                                // thread object is notified.
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The selected frame's image is removed before the add is tried.
                            bookControl.removeImage_selectImageFrame();
                            if (adder.addImage(imagePath, isLowQuality, imageFrame, orientation)) {
                                value.setIsSelected(true);
                                changed = true;
                            }
                        }
                    } else {
                        c.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "이미 선택된 사진 입니다.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                try {
                    if (changed && gridView != null) {
                        final ImageColumnAdapter imageAdapter = (ImageColumnAdapter) gridView.getAdapter();
                        c.runOnUiThread(() -> {
                            imageAdapter.notifyDataSetChanged();
                            // 콜백호출
                            if (c != null) {
                                Intent data = c.getIntent();
                                // Sets the extra to notSelected rather than changed. This block
                                // runs only when changed is true, so for a newly added image the
                                // extra is true. An already selected image only gets a toast, and
                                // nothing finishes.
                                data.putExtra(INTENT_KEY_RESULT, notSelected);
                                c.setResult(Activity.RESULT_OK, data);
                                c.finish();
                            }
                        });
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
