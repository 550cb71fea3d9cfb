/*
 * Lets the user pick a crop rectangle on an image and writes the cropped region to a JPEG at the
 * destination path. loadImage decodes the source twice, one copy to display and one to cut from,
 * and rotates both by the EXIF orientation plus the requested angle. Once the layout has a width,
 * initImage scales the display copy to fit and converts any previous crop rectangle from
 * full-image pixels into display pixels. On apply, the selected rectangle is scaled back to
 * full-image pixels, clamped, cut from the full copy, saved, and returned with its coordinates in
 * the result Intent.
 */
package com.cyrinix.lguplusprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * bitImage is the copy shown in the crop view and is replaced by its screen-fitted scaled
     * version; fullImage keeps the rotated decoded pixels that the saved crop is cut from.
     */
    Bitmap bitImage, fullImage;
    /**
     * Crop edges arrive from the Intent in full-image pixels, are converted to display pixels by
     * initImage, and are overwritten with full-image pixels again on apply.
     */
    private float cropedLeft;
    private float cropedTop;
    private float cropedRight;
    private float cropedBottom;
    private boolean isCroped;
    private String dstpath;
    private String srcpath;
    private int fileIdx;
    /**
     * fullWidth/fullHeight are bitImage's size before scaling and defaultWidth/defaultHeight its
     * size after; their ratio converts between display and full-image coordinates.
     */
    private int fullWidth;
    private int fullHeight;
    private int defaultWidth;
    private int defaultHeight;
    private CropImageView imgView;
    private int ratioX;
    private int ratioY;
    /**
     * Extra rotation in degrees from the Intent, added to the EXIF rotation in loadImage.
     */
    private int totalAngle;
    int screenWidth = 0;
    int screenHeight = 0;

    RelativeLayout mLayoutMain;

    /**
     * Polls every 100 ms until mLayoutMain has a nonzero width, because the fit in initImage needs
     * the laid-out size. A failed decode (bitImage null) ends the screen here instead.
     */
    Handler mWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();
                if (bitImage == null) {
                    finish();
                    return;
                }
                initImage();
                // Restoring the previous rectangle is posted 100 ms later, after initImage has set
                // the scaled bitmap on the view, rather than done at once.
                if (isCroped) mHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These coordinates are already in display pixels, converted by initImage.
            imgView.setCropWindow(cropedLeft, cropedTop, cropedRight, cropedBottom);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);
        SMLog.e("DEBUG", "CropNewActivity");
        // Defaults: index -1, no previous crop, angle 0, and ratio -1 meaning a free aspect.
        fileIdx = getIntent().getIntExtra("key_file_idx", -1);
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");
        isCroped = getIntent().getBooleanExtra("isCroped", false);
        cropedLeft = getIntent().getFloatExtra("left", 0);
        cropedTop = getIntent().getFloatExtra("top", 0);
        cropedRight = getIntent().getFloatExtra("right", 0);
        cropedBottom = getIntent().getFloatExtra("bottom", 0);
        totalAngle = getIntent().getIntExtra("angle", 0);
        ratioX = getIntent().getIntExtra("ratioX", -1);
        ratioY = getIntent().getIntExtra("ratioY", -1);

        // Only fills the bitmap fields; the layout poll started at the end of onCreate is what
        // uses them.
        loadImage();

        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        imgView = (CropImageView) findViewById(R.id.cropImageView);
        imgView.setGuidelines(2);

        // Both ratio values must be present to lock the crop shape.
        if (ratioX != -1 && ratioY != -1) {
            imgView.setFixedAspectRatio(true);
            imgView.setAspectRatio(ratioX, ratioY);
        }

        // title 설정
        TextView title = (TextView) findViewById(R.id.txtTopTitle);
        title.setText(R.string.title_trimming);
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);

        // 버튼 설정
        ((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.btnTopRight:
                // Apply does nothing if the full copy failed to decode or has been recycled.
                if (fullImage == null) return;
                if (fullImage.isRecycled()) return;
                try {
                    RectF rect = imgView.getActualCropRect();

                    // Maps display pixels back to full-image pixels. With a 4000x3000 image fitted
                    // to 1080x810, a left edge of 108 becomes 108 * 4000 / 1080 = 400.
                    cropedLeft = rect.left * ((float) fullWidth / (float) defaultWidth);
                    cropedTop = rect.top * ((float) fullHeight / (float) defaultHeight);
                    cropedRight = rect.right * ((float) fullWidth / (float) defaultWidth);
                    cropedBottom = rect.bottom * ((float) fullHeight / (float) defaultHeight);

                    // 원본 이미지 범위를 넘지 않도록 보정
                    int w = (int)cropedRight - (int)cropedLeft;
                    // Width and height come from truncated edges and are shrunk if the region
                    // would run past the full image, since createBitmap throws for an out-of-range
                    // area. With width 4000, left 3500 and right 4003, w is 503 and is clamped to
                    // 500.
                    if(((int)cropedLeft + w) > fullImage.getWidth()){
                        w = fullImage.getWidth() - (int)cropedLeft;
                    }
                    int h = (int)cropedBottom - (int)cropedTop;
                    if(((int)cropedTop + h) > fullImage.getHeight()){
                        h = fullImage.getHeight() - (int)cropedTop;
                    }

                    // A region of zero or negative size, such as one starting at or past the image
                    // edge, is reported instead of cut.
                    if(h <= 0 || w <= 0){
                        Toast.makeText(this, "이미지 크기가 작아서 자르기를 할수 없습니다.",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 자르기.
                    Bitmap bitImage = Bitmap.createBitmap(fullImage,
                            (int)cropedLeft,
                            (int)cropedTop,
                            w,
                            h);

                    // 저장.
                    FileOutputStream out = new FileOutputStream(new File(dstpath));
                    // The stream is closed even if compress throws; any exception in this block
                    // ends in the save-failure toast below and the screen stays open.
                    try {
                        bitImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                    bitImage.recycle();

                    Intent data = new Intent();
                    data.putExtra("key_file_idx", fileIdx);
                    data.putExtra("key_dst_path", dstpath);
                    // Returned edges are in full-image pixels, the same units this screen reads
                    // from its "left"/"top"/"right"/"bottom" extras, so passing them back in
                    // restores the rectangle.
                    data.putExtra("left", cropedLeft);
                    data.putExtra("top", cropedTop);
                    data.putExtra("right", cropedRight);
                    data.putExtra("bottom", cropedBottom);
                    setResult(RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "이미지를 저장할 수 없습니다.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Frees the display bitmap before finishing; fullImage is not recycled here.
     */
    public void onExit() {
        if (bitImage != null) {
            bitImage.recycle();
            bitImage = null;
        }

        finish();
    }

    /**
     * Bitmap 이미지를 회전한다.
     *
     * @param bitmap 비트맵 이미지
     * @param angle  회전각
     * @return Bitmap 이미지
     */
    private Bitmap imgRotate(Bitmap bitmap, int angle) {
        // A zero angle or null bitmap returns the argument unchanged.
        if (angle == 0 || bitmap == null)
            return bitmap;

        Matrix matrix = new Matrix();
        // createBitmap sizes and places the output by the transformed bounds of the source, so the
        // pivot does not change the result.
        matrix.setRotate(angle, bitmap.getWidth(), bitmap.getHeight());

        Bitmap b2 = null;
        try {
            b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }

        // The source is recycled only when a new bitmap came back, so callers must replace their
        // reference with the return value.
        if (bitmap != b2) {
            bitmap.recycle();
        }

        return b2;
    }

    private void loadImage() {
        bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this);
        fullImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this);

        // The prefix is removed for ExifInterface, which takes a plain file path; both decodes
        // above have already run.
        if (srcpath.contains("file://")) {
            srcpath = srcpath.substring(7);
        }

        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(srcpath);
            // A missing tag or an IOException leaves orientation at 0, which falls to the last
            // branch and applies totalAngle alone.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            // EXIF and requested angles add modulo 360; EXIF 90 with totalAngle 270 gives 0, and
            // imgRotate leaves the bitmap as decoded.
            bitImage = imgRotate(bitImage, (totalAngle + 90) % 360);
            fullImage = imgRotate(fullImage, (totalAngle + 90) % 360);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            bitImage = imgRotate(bitImage, (totalAngle + 180) % 360);
            fullImage = imgRotate(fullImage, (totalAngle + 180) % 360);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitImage = imgRotate(bitImage, (totalAngle + 270) % 360);
            fullImage = imgRotate(fullImage, (totalAngle + 270) % 360);
        } else {
            bitImage = imgRotate(bitImage, totalAngle);
            fullImage = imgRotate(fullImage, totalAngle);
        }
    }

    /**
     * Read before scaling, so these hold the rotated decoded size.
     */
    private void initImage() {
        fullWidth = bitImage.getWidth();
        fullHeight = bitImage.getHeight();

        int width = screenWidth;
        int height = screenHeight;
        float wRatio = (float) bitImage.getWidth() / (float) bitImage.getHeight();
        float vRatio = (float) width / (float) height;

        // Fits inside the layout keeping the image's ratio: a relatively wider image fills the
        // width, otherwise the height. A 4000x3000 image in 1080x1500 has ratio 1.33 above 0.72,
        // so it becomes 1080x810.
        if (wRatio > vRatio) {
            height = (int) ((float) width * bitImage.getHeight() / bitImage.getWidth());
        } else {
            width = (int) ((float) height * bitImage.getWidth() / bitImage.getHeight());
        }

        bitImage = Bitmap.createScaledBitmap(bitImage, width, height, true);
        imgView.setImageBitmap(bitImage);
        defaultWidth = width;
        defaultHeight = height;

        if (isCroped) {

            // Inverse of the mapping on apply, from full-image to display pixels: 400 * 1080 /
            // 4000 = 108.
            cropedLeft = (cropedLeft * width) / (float) fullWidth;
            cropedRight = (cropedRight * width) / (float) fullWidth;

            cropedTop = (cropedTop * height) / (float) fullHeight;
            cropedBottom = (cropedBottom * height) / (float) fullHeight;
        }
    }


}
