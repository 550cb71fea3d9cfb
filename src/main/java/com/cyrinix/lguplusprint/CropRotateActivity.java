/*
 * Shows an image in a crop view where it can be turned in 90-degree steps and cropped, then writes
 * the crop to a JPEG at the destination path. onCreate decodes the source, applies its EXIF
 * orientation in modifyImage and scales it to fit the screen. Each rotate button starts an
 * animated overlay through rotateAnimation; when it ends, rotate replaces the bitmap with a
 * rotated, refitted one and mHandlerRemove drops the overlay. mSelAngle and mSelInvert act as a
 * busy state shared by these steps, blocking new rotations and the apply button until the overlay
 * is removed.
 */
package com.cyrinix.lguplusprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 이미지 회전 및 자르기 화면.
 * <p/>
 * 1. 회전 버튼을 선택하면 'rotateAnimation(-90)' 또는 'rotateAnimation(90)' 호출.
 * 2. 현재 이미지 위에 애니메이션용 ImageView 추가
 * 3. Animation 구성해서 90 도 회전중...
 * 4. 애니메이션이 끝나면 'rotate' 로 회전된 'Bitmap' Image 넣어준다.
 * 5. 'mHandlerRemove' Handler를 호출해 추가한 ImageView 제거
 */
public class CropRotateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * bitImage holds the screen-fitted bitmap set on the crop view; croppedImage exists only while
     * a save runs.
     */
    Bitmap bitImage, croppedImage;

    private String srcpath;
    private String dstpath;
    int m_nTidx;
    private CropImageView imgView;
    private int ratioX;
    private int ratioY;
    private int layoutWidth;
    private int layoutHeight;
    private int mType;

    private ImageView mSelImageView;
    /**
     * mSelAngle -1 with mSelInvert 0 means no rotation is animating; any other value means one is
     * in progress.
     */
    private float mSelAngle = -1;
    private float mSelInvert = 0;

    /**
     * Start as the display size minus 40 pixels of height and are replaced by the measured layout
     * size once mWidthHandler sees it; rotate and rotateAnimation fit against them.
     */
    private int screenWidth, screenHeight;

    RelativeLayout mLayoutMain;

    /**
     * Runs 100 ms after an animation ends: removes the overlay and clears the busy state, which
     * re-enables the rotate and apply buttons.
     */
    Handler mHandlerRemove = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLayoutMain.removeView(mSelImageView);
            mSelAngle = -1;
            mSelInvert = 0;
        }
    };

    /**
     * Polls every 100 ms until mLayoutMain is laid out, then takes its size; only rotations after
     * that point use it, not the initial fit in onCreate.
     */
    Handler mWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();
            } else {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_rotate);
        SMLog.e("DEBUG", "CropRotateActivity");
        imgView = (CropImageView) findViewById(R.id.cropImageView);
        imgView.setGuidelines(2);

        mType = getIntent().getIntExtra("type", 0);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");

        // The product 960 * 960 is passed to CommonUtils.getBitmap as its third argument;
        // modifyImage must come after because it reads and replaces bitImage.
        bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this, 960 * 960);
        modifyImage();
        layoutWidth = getIntent().getIntExtra("layoutWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        ratioX = getIntent().getIntExtra("ratioX", -1);
        ratioY = getIntent().getIntExtra("ratioY", -1);

        // Both ratio values must be present to lock the crop shape.
        if (ratioX != -1 && ratioY != -1) {
            imgView.setFixedAspectRatio(true);
            imgView.setAspectRatio(ratioX, ratioY);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y - 40;

        int width = screenWidth;
        int height = screenHeight;
        float wRatio = (float) bitImage.getWidth() / (float) bitImage.getHeight();
        float vRatio = (float) width / (float) height;

        // Same fit as in rotate: a 960x720 bitmap on a 1080x1800 area has ratio 1.33 above 0.6, so
        // height = 1080 * 720 / 960 = 810, giving 1080x810.
        if (wRatio > vRatio) {
            height = (int) ((float) width * bitImage.getHeight() / bitImage.getWidth());
        } else {
            width = (int) ((float) height * bitImage.getWidth() / bitImage.getHeight());
        }

        Bitmap bmp = Bitmap.createScaledBitmap(bitImage, width, height, true);
        // createScaledBitmap can hand back the same object when the size is unchanged, so the
        // source is recycled only if a new bitmap came back.
        if (bmp != bitImage)
            bitImage.recycle();
        bitImage = null;
        bitImage = bmp;

        imgView.setImageBitmap(bmp);

        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);

        findViewById(R.id.imgBtnBack).setOnClickListener(this);

        ((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTopRight).setOnClickListener(this);


        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The view is cleared before recycling so it does not draw a recycled bitmap.
        if (bitImage != null) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopRight:
                // Apply is ignored while a rotation animation is running.
                if (mSelAngle != -1 || mSelInvert != 0) {
                    break;
                }

                // The crop is taken from the bitmap set on the view, the screen-fitted one, not
                // from the decoded source.
                croppedImage = imgView.getCroppedImage();
                try {
                    FileOutputStream out = new FileOutputStream(new File(dstpath));
                    // An IOException from opening or writing shows a toast and keeps the screen
                    // open; the finally recycles the crop either way.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    Intent data = new Intent();
                    data.putExtra("key_dst_path", dstpath);
                    setResult(RESULT_OK, data);
                    // onExit frees the display bitmap and finishes, after the result has been set.
                    onExit();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "이미지를 저장할 수 없습니다.", Toast.LENGTH_LONG).show();
                } finally {
                    croppedImage.recycle();
                    croppedImage = null;
                }
                break;
            case R.id.imgBtnBack: {
                onBackPressed();
                break;
            }
            case R.id.btn_rotate_left:
                rotateAnimation(-90f);
                break;
            case R.id.btn_rotate_right:
                rotateAnimation(90f);
                break;
        }
    }

    public void onExit() {
        if (bitImage != null) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
        finish();
    }

    /**
     * rotate:     rotateAnimation() -> rotate() -> mHandlerRemove
     */

    private int mAspectRatioX = 10;         // Instance variables
    private int mAspectRatioY = 10;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Bundle.getInt returns 0 for an absent key, so a bundle without these keys sets both to
        // 0.
        mAspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        mAspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);
    }

    /**
     * Rotates bitImage about the origin; createBitmap with a matrix sizes the output to the
     * rotated bounds, so 90 degrees swaps width and height. The result is refitted to screenWidth
     * by screenHeight and the view's layout size is set to match. Example: 1080x810 turns to
     * 810x1080; on a 1080x1800 area 0.75 exceeds 0.6, so height becomes 1080 * 1080 / 810 = 1440,
     * giving 1080x1440.
     */
    public void rotate(int deg) {
        Matrix mat = new Matrix();
        mat.postRotate(deg);

        Bitmap bmp = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), mat, true);

        if (bmp != bitImage) {
            // The view lets go of the old bitmap before it is recycled.
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = bmp;
        }

        int width = screenWidth;
        int height = screenHeight;
        float wRatio = (float) bitImage.getWidth() / (float) bitImage.getHeight();
        float vRatio = (float) width / (float) height;

        if (wRatio > vRatio) {
            height = (int) ((float) width * bitImage.getHeight() / bitImage.getWidth());
        } else {
            width = (int) ((float) height * bitImage.getWidth() / bitImage.getHeight());
        }

        bmp = Bitmap.createScaledBitmap(bitImage, width, height, true);
        if (bmp != bitImage) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = bmp;
        }

        imgView.setImageBitmap(bitImage);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.width = width;
        params.height = height;
        imgView.setLayoutParams(params);
    }

    /**
     * @param value 회전각
     */
    private void rotateAnimation(float value) {
        // One rotation at a time: a tap while busy does nothing.
        if (mSelAngle == -1 && mSelInvert == 0) {
            mSelAngle = value;

            // The overlay sits at the crop view's position and size and shows the current bitmap
            // stretched to fill, so the animation starts from what the user sees.
            mSelImageView = new ImageView(this);

            int left = imgView.getLeft();
            int top = imgView.getTop();
            int widthT = imgView.getWidth();
            int heightT = imgView.getHeight();

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(widthT, heightT);
            param.leftMargin = left;
            param.topMargin = top;
            mSelImageView.setImageBitmap(bitImage);
            mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);   //  종횡비 변형, 확대, 축소
            mLayoutMain.addView(mSelImageView, param);

            float scale = 0;
            // After a quarter turn the overlay's height lies across the screen width, so the scale
            // fits the turned view. With a 1080x810 view on 1080x1800, 810/1080 = 0.75 exceeds
            // 0.6, giving 1080 / 810 = 1.33, which matches the 1080x1440 size rotate then
            // produces.
            if (((float) (heightT) / (float) widthT) > ((float) screenWidth / (float) screenHeight)) {
                scale = (float) screenWidth / (float) (heightT);
            } else {
                scale = (float) screenHeight / (float) widthT;
            }

            ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(
                    mSelImageView, value, 0f, 0f, scale, scale);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The real view is hidden so only the overlay is seen turning.
                    imgView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // bitImage is null once the screen has exited, and then nothing is rotated.
                    if (bitImage == null) return;
                    // The overlay drops its reference before rotate recycles the old bitmap.
                    mSelImageView.setImageBitmap(null);
                    rotate((int) mSelAngle);
                    imgView.setVisibility(View.VISIBLE);
                    // Removal is delayed 100 ms, after the real view has been made visible again.
                    mHandlerRemove.sendEmptyMessageDelayed(0, 100);
                }
            });

            Interpolator interpolator = AnimationUtils.loadInterpolator(
                    getApplicationContext(), android.R.anim.decelerate_interpolator);
            anim.setInterpolator(interpolator);
            // Each quarter turn takes 1500 ms and slows toward its end.
            anim.setDuration(1500);

            mSelImageView.startAnimation(anim);
        }
    }

    private void modifyImage() {
        if (srcpath.contains("file://")) {
            srcpath = srcpath.substring(7);
        }

        // A missing tag or an IOException leaves 0, matching no branch; only the three plain
        // rotations are applied, so any other value leaves the bitmap as decoded.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(srcpath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            bitImage = imageRotate(bitImage, 90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            bitImage = imageRotate(bitImage, 180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            bitImage = imageRotate(bitImage, 270);
        }
    }

    /**
     * Zero angle or null input returns the argument; on out-of-memory the unrotated original comes
     * back; otherwise the input is recycled if a new bitmap was made, so callers must use the
     * return value.
     */
    private Bitmap imageRotate(Bitmap bitmap, int angle) {
        if (angle == 0 || bitmap == null)
            return bitmap;

        Matrix matrix = new Matrix();
        // createBitmap places the output by the transformed bounds, so this pivot does not change
        // the result.
        matrix.setRotate(angle, bitmap.getWidth(), bitmap.getHeight());
        Bitmap b2 = null;
        try {
            b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }

        if (bitmap != b2) {
            bitmap.recycle();
        }

        bitmap = b2;
        b2 = null;

        return bitmap;
    }
}
