/*
 * Lets the user crop a photo read from a file path, saves the cut as a JPEG at a destination path
 * and returns the crop box to the caller. onCreate reads the paths, a rotation angle, an optional
 * fixed aspect ratio and an optional earlier crop box from the intent. loadImage then decodes the
 * photo twice: fullImage keeps full resolution for the final cut, while bitImage is scaled by
 * initImage to fit the layout and shown in the crop view. mWidthHandler waits for the layout to
 * get a size before initImage runs, and mHandler then restores the earlier crop box.
 */
package com.cyrinix.lguplusprint.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 사진 자르기 Activity
 */
public class AlbumCropActivity extends BaseActivity implements View.OnClickListener {

    Bitmap bitImage;
    Bitmap fullImage;
    private int totalAngle;
    private boolean isCroped = false;
    /**
     * Crop box edges, in full-image pixels when read from the intent and when returned, but in
     * scaled-bitmap pixels between initImage and the apply tap.
     */
    private float cropedLeft, cropedTop, cropedRight, cropedBottom;
    private String srcpath;
    private String dstpath;
    /**
     * A value of -1 in either part leaves the crop window free-form.
     */
    private int ratioX = -1;
    private int ratioY = -1;
    /**
     * fullWidth and fullHeight are bitImage's size after rotation and before scaling; defaultWidth
     * and defaultHeight are its size after initImage fits it to the layout.
     */
    private int fullWidth, fullHeight, defaultWidth, defaultHeight;
    private int fileIdx;

    private CropImageView imgView;

    RelativeLayout mLayoutMain;
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Retries every 100 ms because the layout reports width 0 until it has been measured, and
     * initImage needs its real size.
     */
    Handler mWidthHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();

                initImage();

                if (isCroped) {
                    // The earlier crop box is restored only after initImage has set the scaled
                    // bitmap and converted the edges to its scale.
                    mHandler.sendEmptyMessageDelayed(0, 100);
                }
                return;
            } else {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }

        }

    };

    /**
     * Applies the stored crop box, already converted to scaled-bitmap pixels, to the view.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            imgView.setCropWindow(cropedLeft, cropedTop, cropedRight,
                    cropedBottom);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);

        SMLog.e("DEBUG", "AlbumCropActivity");

        // Defaults to -1 when absent; the value is only echoed back in the result.
        fileIdx = getIntent().getIntExtra("key_file_idx", - 1);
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

        loadImage();

        // If either copy fails to decode, the activity ends with result code -2 and no extras.
        if (bitImage == null || fullImage == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("사진을 가져 오지 못했습니다.");

            builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(-2);
                    finish();
                }
            });

            builder.setCancelable(false);
            builder.show();

            return;
        }

        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        imgView = (CropImageView) findViewById(R.id.cropImageView);
        imgView.setGuidelines(2);

        // The aspect ratio is fixed only when both parts were supplied.
        if (ratioX != -1 && ratioY != -1) {
            imgView.setFixedAspectRatio(true);
            imgView.setAspectRatio(ratioX, ratioY);
        }

        ((TextView) findViewById(R.id.txtTopTitle))
                .setText(R.string.title_trimming);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        mWidthHandler.sendEmptyMessageDelayed(0, 100);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.btnTopRight:
                // fullImage is the source of the cut, so the tap does nothing if it is missing or
                // recycled.
                if (fullImage == null) return;
                if (fullImage.isRecycled()) return;

                try {
                    // The view's rectangle is multiplied up from scaled-bitmap pixels; with
                    // fullWidth 3000 and defaultWidth 1080, a left edge of 216 becomes 600.
                    RectF crop = imgView.getActualCropRect();

                    cropedLeft = crop.left * ((float) fullWidth / defaultWidth);
                    cropedTop = crop.top * ((float) fullHeight / defaultHeight);

                    cropedRight = crop.right
                            * ((float) fullWidth / defaultWidth);
                    cropedBottom = crop.bottom
                            * ((float) fullHeight / defaultHeight);

                    // Edges are truncated and the size is clipped to fullImage, so a right edge of
                    // 3001.2 with left 2900 on a 3000-wide image gives w 100 rather than 101.
                    int w = (int) cropedRight - (int) cropedLeft;
                    if ((int)cropedLeft + w > fullImage.getWidth()) w = fullImage.getWidth() - (int)cropedLeft;

                    int h = (int) cropedBottom - (int) cropedTop;
                    if ((int)cropedTop + h > fullImage.getHeight()) h = fullImage.getHeight() - (int)cropedTop;

                    // A crop that is too small leaves the activity open after the toast.
                    if (h <= 0 || w <= 0) {
                        Toast.makeText(AlbumCropActivity.this, "이미지 크기가 작아서 자르기를 할수 없습니다.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(fullImage,
                            (int) cropedLeft, (int) cropedTop, w, h);

                    // Writes a full-quality JPEG to dstpath, and the stream is closed even if
                    // compression throws.
                    FileOutputStream out = new FileOutputStream(new File(dstpath));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }

                    bitmap.recycle();

                    // The result holds the box in full-image pixels, so it can be passed back as
                    // left/top/right/bottom with isCroped to reopen the same window.
                    Intent in = new Intent();
                    in.putExtra("key_file_idx", fileIdx);
                    in.putExtra("key_dst_path", dstpath);
                    in.putExtra("left", cropedLeft);
                    in.putExtra("top", cropedTop);
                    in.putExtra("right", cropedRight);
                    in.putExtra("bottom", cropedBottom);
                    setResult(RESULT_OK, in);

                    finish();

                } catch (Exception e) {
                    // Any failure in the cut or the write is shown as a toast and the activity
                    // stays open.
                    e.printStackTrace();
                    Toast.makeText(AlbumCropActivity.this, "이미지를 저장하지 못했습니다.", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Frees the display bitmap and closes without setting a result.
     */
    public void onExit() {
        if (bitImage != null) {
            bitImage.recycle();
            bitImage = null;
        }

        finish();
    }

    /**
     * Returns the bitmap rotated by degree, or the input itself when degree is 0, the bitmap is
     * null or memory runs out.
     */
    private Bitmap imgRotate(Bitmap bitmap, int degree) {
        if (degree == 0 || bitmap == null)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth(), bitmap.getHeight());

        Bitmap converted = null;

        try {
            converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

        } catch (OutOfMemoryError ex) {
            // Out of memory keeps the unrotated bitmap rather than failing the load.
            ex.printStackTrace();

            return bitmap;
        }

        // The source is recycled only when createBitmap produced a new bitmap, since recycling a
        // returned same instance would destroy the result.
        if (bitmap != converted) {
            bitmap.recycle();
        } else {
            return converted;
        }

        return converted;
    }

    private void loadImage() {
        // The same file is decoded twice so the display copy can be scaled down without touching
        // the full-resolution copy used for the cut.
        bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this);
        fullImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this);

        if (bitImage != null && fullImage != null) {
            if (srcpath.contains("file://"))
                srcpath = srcpath.substring(7);

            ExifInterface exif = null;
            int degreesEx = 0;

            // If the EXIF read fails, degreesEx stays 0 and the last branch applies.
            try {
                exif = new ExifInterface(srcpath);
                degreesEx = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The EXIF tag only decides whether totalAngle is reduced modulo 360; in each branch
            // the applied rotation is the caller's angle, so 450 becomes 90 when the tag says 90,
            // 180 or 270.
            if (degreesEx == ExifInterface.ORIENTATION_ROTATE_90) {
                bitImage = imgRotate(bitImage, totalAngle % 360);
                fullImage = imgRotate(fullImage, totalAngle % 360);
            } else if (degreesEx == ExifInterface.ORIENTATION_ROTATE_180) {
                bitImage = imgRotate(bitImage, totalAngle % 360);
                fullImage = imgRotate(fullImage, totalAngle % 360);
            } else if (degreesEx == ExifInterface.ORIENTATION_ROTATE_270) {
                bitImage = imgRotate(bitImage, totalAngle % 360);
                fullImage = imgRotate(fullImage, totalAngle % 360);
            } else {
                bitImage = imgRotate(bitImage, totalAngle);
                fullImage = imgRotate(fullImage, totalAngle);
            }
        }
    }

    /**
     * Fits bitImage inside the measured layout keeping its aspect ratio, replaces it with the
     * scaled copy, and converts an earlier crop box to the new scale.
     */
    private void initImage() {

        fullWidth = bitImage.getWidth();
        fullHeight = bitImage.getHeight();

        float bitImgRatio = (float) bitImage.getWidth() / (float) bitImage
                .getHeight();
        float screenRatio = (float) screenWidth / (float) screenHeight;
        int w = 0;
        int h = 0;
        // An image wider in ratio than the layout is fitted by width, otherwise by height;
        // 3000x2000 (1.5) in 1080x1600 (0.675) gives 1080x720.
        if (bitImgRatio > screenRatio) {
            w = screenWidth;
            h = (int) (w * (float) bitImage.getHeight() / bitImage.getWidth());
        } else {
            h = screenHeight;
            w = (int) (h * (float) bitImage.getWidth() / bitImage.getHeight());
        }
        bitImage = Bitmap.createScaledBitmap(bitImage, w, h, true);
        imgView.setImageBitmap(bitImage);

        defaultWidth = w;
        defaultHeight = h;

        if (isCroped) {

            // Converts full-image pixels to scaled pixels, the inverse of the apply step; scaling
            // 3000 to 1080 turns a left edge of 600 into 216.
            cropedLeft = ((cropedLeft * defaultWidth) / fullWidth);
            cropedRight = ((cropedRight * defaultWidth) / fullWidth);
            cropedTop = ((cropedTop * defaultHeight) / fullHeight);
            cropedBottom = ((cropedBottom * defaultHeight) / fullHeight);

        }
    }
}
