/*
 * Loads a photo from the path in the launching intent, turns it by the saved rotation, fits it to
 * the main layout, and lets the user pick a crop box and turn the picture in 90-degree steps. The
 * layout size is polled through a handler until the layout has been measured. The bitmap is then
 * scaled to fit, and a crop box from an earlier pass is mapped from raw-image pixels back to
 * screen pixels. A turn runs as an animation on a temporary copy view, and the real bitmap is only
 * turned when that animation ends. On apply, the crop is written as JPEG to the destination path,
 * and the box is returned in raw-image pixels together with the total rotation.
 */
package com.cyrinix.lguplusprint;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 편집기능은 없고 사진을 자른다.
 * 사진 자르기와 회전만 실행한다.
 */
public class CropRotateNewActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView imgView;
    /**
     * Size of the full-resolution source in pixels, read from the intent. It is used only as the
     * scale base between raw pixels and the displayed bitmap.
     */
    int m_nRawWidth = 0;
    int m_nRawHeight = 0;
    /**
     * Crop box of an earlier pass, in raw-image pixels. When all four are zero, no earlier box is
     * restored.
     */
    int m_nCropedLeft;
    int m_nCropedTop;
    int m_nCropedRight;
    int m_nCropedBottom;
    /**
     * Read from the intent. When true, a non-empty earlier crop box is put back once the image is
     * shown.
     */
    boolean m_bChanged;
    /**
     * Total rotation in degrees. It starts from the intent, and each finished animated turn adds
     * plus or minus 90. It is normalized into 0..359 before use, so -90 becomes 270.
     */
    int m_nRotation;
    int m_nTidx;

    private String srcpath;
    private String dstpath;
    /**
     * Only saved and restored with instance state; the crop box ratio comes from ratioX and ratioY
     * instead.
     */
    private int mAspectRatioX = 10;
    private int mAspectRatioY = 10;
    /**
     * Fixed crop ratio from the intent. A value of -1 in either one leaves the crop box free.
     */
    private int ratioX;
    private int ratioY;
    Bitmap croppedImage;
    Bitmap bitImage;
    /**
     * Measured size of the main layout. It stays 0 until mWidthHandler sees a width above zero,
     * and initImage and rotate divide by it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int mType;
    private int layoutWidth;
    RelativeLayout mLayoutMain;
    private ImageView mSelImageView; // 선택 된 이미지
    private int layoutHeight;
    /**
     * -1 means no rotation animation is running; otherwise it holds the angle of the turn in
     * progress. It is checked together with mSelInvert to refuse new turns and the apply button.
     */
    private float mSelAngle = -1;
    private float mSelInvert = 0;
    /**
     * Posted 100 ms after an animation ends. It drops the temporary animated copy and clears both
     * busy flags, so the next turn or apply is accepted.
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
     * Polls every 100 ms until the main layout reports a width, because a view has no size before
     * its first layout pass. It then fits the bitmap and, if asked, restores the earlier crop box
     * a further 100 ms later.
     */
    Handler mWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The bitmap is null once the activity has exited, and polling stops then.
            if (bitImage == null) return;
            if(mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();
                initImage();
                if(m_bChanged) {
                    // An all-zero box means none was saved, so the crop view keeps its default
                    // box.
                    if(m_nCropedLeft == 0 && m_nCropedTop == 0 && m_nCropedRight == 0 && m_nCropedBottom == 0) {}
                    else {
                        mCropWindowHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            } else {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    /**
     * Turns the raw-pixel crop box into displayed-bitmap pixels. At 90 or 270 degrees the width is
     * the raw height, because the picture stands on its side. Example: raw 4000x3000 at 90 degrees
     * gives originWidth 3000. On a 1080-wide bitmap Ratio is about 2.78, so a raw left of 300
     * becomes 108.
     */
    Handler mCropWindowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_nRotation %= 360;
            if(m_nRotation < 0) m_nRotation += 360;
            int originWidth;
            int originHeight;
            if(m_nRotation == 0 || m_nRotation == 180) {
                originWidth = m_nRawWidth;
                originHeight = m_nRawHeight;
            } else {
                originWidth = m_nRawHeight;
                originHeight = m_nRawWidth;
            }
            float Ratio = ((float) originWidth / bitImage.getWidth());
            int left = (int) (m_nCropedLeft / Ratio);
            int top = (int) (m_nCropedTop / Ratio);
            int right = (int) (m_nCropedRight / Ratio);
            int bottom = (int) (m_nCropedBottom / Ratio);

            imgView.setCropWindow(left, top, right, bottom);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_crop_rotate);

        SMLog.e("DEBUG", "CropRotateNewActivity");
        imgView = (CropImageView) findViewById(R.id.cropImageView);
        imgView.setGuidelines(2);

        // intent로 받은 설정값
        mType = getIntent().getIntExtra("type", 0);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");
        m_nRotation = getIntent().getIntExtra("rotation", 0);

        // If no bitmap loads, setup stops here. The user sees a dialog, and the activity finishes
        // with RESULT_NO_IMAGE; the size polling is never started.
        bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), CropRotateNewActivity.this, 921600);
        if(bitImage == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("사진을 가져 오지 못했습니다.");
            builder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CropRotateNewActivity.this.setResult(GlobalConst.RESULT_NO_IMAGE);
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
            return;
        }

        // Turns the bitmap by the incoming rotation before it is shown, so displayed pixels match
        // m_nRotation.
        modifyImage();

        layoutWidth = getIntent().getIntExtra("layoutWidth", FrameLayout.LayoutParams.WRAP_CONTENT);

        mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);

        // intent로 받은 설정값
        ratioX = getIntent().getIntExtra("ratioX", -1);
        ratioY = getIntent().getIntExtra("ratioY", -1);
        m_nRawWidth = getIntent().getIntExtra("raw_width", 0);
        m_nRawHeight = getIntent().getIntExtra("raw_height", 0);
        m_bChanged = getIntent().getBooleanExtra("isChanged", false);
        // The crop values arrive as floats and are cut to whole pixels.
        m_nCropedLeft = (int) getIntent().getFloatExtra("left", 0.0f);
        m_nCropedTop = (int) getIntent().getFloatExtra("top", 0.0f);
        m_nCropedRight = (int) getIntent().getFloatExtra("right", 0.0f);
        m_nCropedBottom = (int) getIntent().getFloatExtra("bottom", 0.0f);

        // The crop box is locked only when both ratios are given.
        if (ratioX != -1 && ratioY != -1) {
            imgView.setFixedAspectRatio(true);
            imgView.setAspectRatio(ratioX, ratioY);
        }

        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        TextView btn = (TextView) findViewById(R.id.btnTopRight);
        btn.setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        // Starts the size polling. The image is fitted and shown only once the layout has been
        // measured.
        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Scales the bitmap to fit inside the layout with its shape kept: a picture wider in ratio
     * than the layout fills the width, otherwise it fills the height. Example: a 2000x1000 bitmap
     * in a 1080x1500 layout has ratio 2.0 against 0.72, so it becomes 1080x540. The old bitmap is
     * recycled only when a new one was made, since createScaledBitmap can return the same object.
     */
    private void initImage() {
        float bitmapRatio = ((float) bitImage.getWidth()) / (float) (bitImage.getHeight());
        float screenRatio = ((float) (screenWidth)) / (float) (screenHeight);
        int targetWidth, targetHeight;
        if (bitmapRatio > screenRatio) {
            targetWidth = screenWidth;
            targetHeight = (int) (((float) targetWidth) * ((float)bitImage.getHeight()) / ((float)bitImage.getWidth()));
        } else {
            targetHeight = screenHeight;
            targetWidth = (int) (((float) targetHeight) * ((float)bitImage.getWidth()) / ((float)bitImage.getHeight()));
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitImage, targetWidth, targetHeight, true);
        if (resizedBitmap != bitImage) {
            bitImage.recycle();
        }
        bitImage = null;
        bitImage = resizedBitmap;
        imgView.setImageBitmap(bitImage);
    }

    @Override
    public void onBackPressed() {
        finish();

        if (bitImage != null) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopRight:
            {
                // Apply is ignored while a rotation animation is running.
                if (mSelAngle != -1 || mSelInvert != 0) {
                    break;
                }
                // Same raw-size mapping as mCropWindowHandler, but in the other direction:
                // displayed pixels times Ratio give raw-image pixels, which are passed back to the
                // caller.
                m_nRotation %= 360;
                if(m_nRotation < 0) m_nRotation += 360;
                int originWidth;
                int originHeight;
                if(m_nRotation == 0 || m_nRotation == 180) {
                    originWidth = m_nRawWidth;
                    originHeight = m_nRawHeight;
                } else {
                    originWidth = m_nRawHeight;
                    originHeight = m_nRawWidth;
                }
                float Ratio = ((float) originWidth / bitImage.getWidth());

                RectF rectCrop = imgView.getActualCropRect();

                int left = (int) (rectCrop.left * Ratio);
                int top = (int) (rectCrop.top * Ratio);
                int right = (int) (rectCrop.right * Ratio);
                int bottom = (int) (rectCrop.bottom * Ratio);

                try {
                    // The saved pixels come from the crop view's bitmap at displayed size, not
                    // from the raw source, and are written at JPEG quality 100.
                    bitImage = imgView.getCroppedImage();
                    FileOutputStream out = new FileOutputStream(new File(dstpath));
                    bitImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    bitImage.recycle();
                    SMLog.e("DEBUG", String.format("dstpath:%s", dstpath));

                    Intent intent = new Intent();
                    intent.putExtra("key_dst_path", dstpath);
                    intent.putExtra("rotation", m_nRotation);
                    intent.putExtra("left", left);
                    intent.putExtra("top", top);
                    intent.putExtra("right", right);
                    intent.putExtra("bottom", bottom);

                    setResult(Activity.RESULT_OK, intent);

                    onExit();

                } catch (IOException e) {
                    SMLog.e("DEBUG", e);
                    e.printStackTrace();
                }
                break;
            }
            case R.id.imgBtnBack: {
                onBackPressed();
                break;
            }
            case R.id.btn_rotate_left: {
                rotateAnimation(-90);
                break;
            }
            case R.id.btn_rotate_right: {
                rotateAnimation(90);
                break;
            }
        }
    }

    /**
     * Frees the shown bitmap and closes; called after a successful apply.
     */
    public void onExit() {

        if (bitImage != null) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        mAspectRatioX = state.getInt("ASPECT_RATIO_X");
        mAspectRatioY = state.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putInt("ASPECT_RATIO_X", mAspectRatioX);
        state.putInt("ASPECT_RATIO_Y", mAspectRatioY);
    }

    /**
     * Turns the bitmap by the given degrees, refits it to the layout as initImage does, and sizes
     * the crop view to exactly the fitted size. A new bitmap replaces the old one only when the
     * call made a new object, and the crop view is cleared before the old one is recycled.
     */
    public void rotate(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), matrix, true);
        if(rotatedBitmap != bitImage) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = rotatedBitmap;
        }

        float bitmapRatio = ((float) bitImage.getWidth()) / (float) (bitImage.getHeight());
        float screenRatio = ((float) (screenWidth)) / (float) (screenHeight);
        int targetWidth, targetHeight;
        if (bitmapRatio > screenRatio) {
            targetWidth = screenWidth;
            targetHeight = (int) (((float) targetWidth) * ((float)bitImage.getHeight()) / ((float)bitImage.getWidth()));
        } else {
            targetHeight = screenHeight;
            targetWidth = (int) (((float) targetHeight) * ((float)bitImage.getWidth()) / ((float)bitImage.getHeight()));
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitImage, targetWidth, targetHeight, true);
        if(resizedBitmap != bitImage) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = resizedBitmap;
        }
        imgView.setImageBitmap(bitImage);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.width = targetWidth;
        params.height = targetHeight;
        imgView.setLayoutParams(params);

    }

    /**
     * Animates a turn on a temporary ImageView placed over the crop view with the same bounds, and
     * hides the crop view meanwhile. Example: a 1080x540 view in a 1080x1500 layout gives 540/1080
     * = 0.5. That is not above 1080/1500 = 0.72, so scale is 1500/1080, about 1.39.
     */
    private void rotateAnimation(final float angle) {
        // Only one turn runs at a time; taps during the animation are dropped.
        if (mSelAngle != -1 || mSelInvert != 0) {
            return;
        }
        mSelAngle = angle;

        mSelImageView = new ImageView(this);
        
        int left = imgView.getLeft();
        int top = imgView.getTop();
        int width = imgView.getWidth();
        int height = imgView.getHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        
        mSelImageView.setImageBitmap(bitImage);
        mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLayoutMain.addView(mSelImageView, params);
        float scale = 1;
        if((float)height / (float)width > (float)screenWidth / (float)screenHeight) {
            scale = (float)screenWidth / (float)height;
        } else {
            scale = (float)screenHeight / (float)width;
        }
        ViewRotateTranslateThenScaleAnimation RotateTranslateAnim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, angle,
                0, 0, scale, scale);
        RotateTranslateAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                imgView.setVisibility(ImageView.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The bitmap may already be freed if the user left during the animation.
                if (bitImage == null) return;
                mSelImageView.setImageBitmap(null);
                // m_nRotation and the real bitmap change only here, at the end of the animation.
                m_nRotation += (int) mSelAngle;
                rotate((int)mSelAngle);
                imgView.setVisibility(ImageView.VISIBLE);
                // The copy and the busy flags are cleared 100 ms later by mHandlerRemove. Until
                // then, new turns and apply are refused.
                mHandlerRemove.sendEmptyMessageDelayed(0, 100);
            }
        });
        RotateTranslateAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
                android.R.anim.decelerate_interpolator));
        RotateTranslateAnim.setDuration(1500); // time of animation anim
        mSelImageView.startAnimation(RotateTranslateAnim);
    }
    
    private void modifyImage() {
        if(srcpath.contains("file://")) {
            srcpath = srcpath.substring(7);
        }
        ExifInterface exif;
        int exifOrientation = 0;
        try {
            exif = new ExifInterface(srcpath);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifOrientation == 6) {
            bitImage = imageRotate(bitImage, m_nRotation);
        } else if (exifOrientation == 3) {
            bitImage = imageRotate(bitImage, m_nRotation);
        } else if (exifOrientation == 8) {
            bitImage = imageRotate(bitImage, m_nRotation);
        } else {
            bitImage = imageRotate(bitImage, m_nRotation);
        }
    }
    
    /**
     * Returns the bitmap turned by mImgDegree modulo 360. The input is returned unchanged for 0,
     * for a null bitmap, or when memory runs out. The input is recycled only when a new bitmap is
     * returned, so callers must use the return value. Example: 450 becomes 90, while -90 stays -90
     * and still turns.
     */
    private Bitmap imageRotate(Bitmap bitmap, int mImgDegree) {
        mImgDegree %= 360;
        if (mImgDegree != 0 && null != bitmap) {
            Matrix m = new Matrix();
            m.setRotate(mImgDegree, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            try {
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap == bitmap1) {
                    return bitmap1;
                } else {
                    bitmap.recycle();
                    return bitmap1;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                return bitmap;
            }
        } else {
            return bitmap;
        }
    }
}
