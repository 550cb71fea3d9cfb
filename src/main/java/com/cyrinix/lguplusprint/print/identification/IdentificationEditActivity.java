/*
 * Crops a photo to the fixed aspect ratio of the chosen print template, then saves the crop as a
 * JPEG at the destination path. onCreate loads the source bitmap, undoes its EXIF rotation, scales
 * it to fit the screen and shows it in the crop view. The rotate buttons play an overlay
 * animation; when it ends, rotate() replaces the shared bitImage and resizes the crop view.
 * Accepting writes the cropped bitmap to dstpath and opens the confirm screen with the same
 * extras. Every path that replaces or discards bitImage detaches it from its views before
 * recycling it.
 */
package com.cyrinix.lguplusprint.print.identification;

import android.app.ActionBar;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IdentificationEditActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Print job index, carried unchanged from the incoming intent to the confirm screen.
     */
    int m_nTidx;
    private String srcpath, dstpath;
    private CropImageView cropImageView;
    private int ratioX, ratioY;
    private ImageView mSelImageView;
    private int mAspectRatioX = 10;
    private int mAspectRatioY = 10;
    private int mType = 0;
    /**
     * Angle of the rotation now animating; -1 together with mSelInvert 0 means no animation is
     * running and a new one may start.
     */
    private float mSelAngle = -1;
    private float mSelInvert = 0;
    RelativeLayout mLayoutMain;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Area that fitted images must stay inside, first taken from the display and later replaced by
     * the main layout's size once mWidthHandler sees it laid out.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_identification_edit);
        SMLog.e("DEBUG", "IdentificationEditActivity");
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setGuidelines(2);

        mType = getIntent().getIntExtra("type", 0);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");
        // The third argument is passed to CommonUtils.getBitmap as given; modifyImage must run
        // after this line because it rotates the bitImage loaded here.
        bitImage = CommonUtils.getBitmap(Uri.parse("file://"+srcpath), this, 921600);
        modifyImage();
        layoutWidth = getIntent().getIntExtra("layoutWidth", ActionBar.LayoutParams.WRAP_CONTENT);
        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        // The type comes from the template list (0 to 3), and each case sets the width:height crop
        // ratio for that template.
        switch (mType) {
            case 0: {
                //Identification
                ratioX = 25;
                ratioY = 30;
                break;
            }
            case 1: {
                //Half_Visiting_Card
                ratioX = 30;
                ratioY = 40;
                break;
            }
            case 2: {
                //Passport
                ratioX = 35;
                ratioY = 45;
                break;
            }
            case 3: {
                //Visiting_Card
                ratioX = 50;
                ratioY = 70;
                break;
            }
        }
        if(ratioX != -1 && ratioY != -1){
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(ratioX,ratioY);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Subtracts 40 pixels from the display height before fitting the image.
        screenHeight = size.y - 40;
        float imageRatio = (float)bitImage.getWidth() / bitImage.getHeight();
        int w, h;
        // Fits the image inside the screen box, keeping its aspect ratio: for example, a 1280x720
        // image on a 1080x1880 box has ratio 1.78 > 0.57, so w = 1080 and h = 1080*720/1280 = 607.
        if(imageRatio > (float)screenWidth / screenHeight) {
            w = screenWidth;
            h = (int) ((float)screenWidth * bitImage.getHeight() / bitImage.getWidth());
        } else{
            h = screenHeight;
            w = (int) ((float)screenHeight * bitImage.getWidth() / bitImage.getHeight());
        }
        Bitmap bmp = Bitmap.createScaledBitmap(bitImage, w, h, true);
        // createScaledBitmap can return the same bitmap when the size is unchanged, so the old one
        // is recycled only when a new copy exists.
        if(bmp != bitImage){
            bitImage.recycle();
        }
        bitImage= null;
        bitImage = bmp;
        cropImageView.setImageBitmap(bmp);

        findViewById(R.id.imgLeftRotate).setOnClickListener(this);
        findViewById(R.id.imgRightRotate).setOnClickListener(this);
        findViewById(R.id.imgEditAccept).setOnClickListener(this);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);

        // Starts polling the layout size every 100 ms, because the layout has no width yet during
        // onCreate.
        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Detaches the bitmap from the crop view before recycling it, so the view never draws a
        // recycled bitmap.
        if(bitImage != null){
            cropImageView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeftRotate:{
                rotateAnimation(-90);
                break;
            }
            case R.id.imgRightRotate:{
                rotateAnimation(90);
                break;
            }
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.imgEditAccept: {

                // Replaces the reference to the displayed bitmap with the cropped result; from
                // here on bitImage holds only the crop.
                bitImage = cropImageView.getCroppedImage();
                //여기서 bitImage는 crop 넣은거구나 ㅋㅋ

                try {
                    FileOutputStream fos = new FileOutputStream(new File(dstpath));
                    bitImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    Intent intent = new Intent(IdentificationEditActivity.this, IdentificationConfirmActivity.class);
                    intent.putExtra("key_tidx", m_nTidx);
                    intent.putExtra("key_src_path", srcpath);
                    intent.putExtra("key_dst_path", dstpath);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                onExit();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Recycles whatever bitImage holds at this point (the crop, after accept) and closes the
     * activity.
     */
    public void onExit() {

        if(bitImage != null){
            bitImage.recycle();
            bitImage = null;
        }
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a key that was never saved.
        mAspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        mAspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Turns bitImage by a multiple of 90 degrees, refits it to the screen box exactly as onCreate
     * does, and sizes the crop view to the new w and h. Each intermediate bitmap is recycled only
     * after the crop view has been cleared.
     */
    public void rotate(int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBmp = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(),
                bitImage.getHeight(), matrix, true);
        if(rotatedBmp != bitImage){
            cropImageView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = rotatedBmp;
        }

        float imageRatio = (float)bitImage.getWidth() / bitImage.getHeight();
        int w, h;
        if(imageRatio > (float)screenWidth / screenHeight) {
            w = screenWidth;
            h = (int) ((float)screenWidth * bitImage.getHeight() / bitImage.getWidth());
        }else{
            h = screenHeight;
            w = (int) ((float)screenHeight * bitImage.getWidth() / bitImage.getHeight());
        }
        Bitmap bmp = Bitmap.createScaledBitmap(bitImage, w, h, true);
        if(bmp != bitImage){
            cropImageView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = bmp;
        }

        cropImageView.setImageBitmap(bitImage);
        // Setting the view size to the fitted w and h keeps the crop frame on the image itself
        // after width and height swap.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropImageView.getLayoutParams();
        params.width = w;
        params.height = h;
        cropImageView.setLayoutParams(params);
    }

    private void rotateAnimation(float angle) {
        // Ignores taps while an animation is running; mHandlerRemove clears these flags 100 ms
        // after the animation ends.
        if (mSelAngle == -1 && mSelInvert == 0) {
            mSelAngle = angle;
            mSelImageView = new ImageView(this);
            int leftMargin = cropImageView.getLeft();
            int topMargin = cropImageView.getTop();
            int width = cropImageView.getWidth();
            int height = cropImageView.getHeight();
            // The overlay copies the crop view's bounds, so it sits exactly on top of the image it
            // stands in for.
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);

            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            mSelImageView.setImageBitmap(bitImage);
            mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mLayoutMain.addView(mSelImageView, params);
            // scale the rotated preview so it fits the screen area
            float ratio;
            // Picks the scale that lets the turned view fill the box: for a 1080x607 view in a
            // 1080x1880 box, 0.56 is not above 0.57, so ratio = 1880/1080 = 1.74 and the 607x1080
            // turned view grows to about 1056x1880.
            if((float) height / width > (float)screenWidth / screenHeight) {
                ratio = screenWidth / (float) height;
            }else{
                ratio = screenHeight / (float) width;
            }
            ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, mSelAngle,
                    0, 0, ratio, ratio);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cropImageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is cleared first because rotate() recycles the bitmap it still
                    // shows.
                    mSelImageView.setImageBitmap(null);
                    rotate((int) mSelAngle);
                    cropImageView.setVisibility(View.VISIBLE);
                    // Removal of the overlay and the reset of the flags are delayed by 100 ms, so
                    // the crop view becomes visible before the overlay goes away.
                    mHandlerRemove.sendEmptyMessageDelayed(0, 100);
                }
            });
            animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
                    android.R.anim.decelerate_interpolator));
            animation.setDuration(1500);
            mSelImageView.startAnimation(animation);
        }
    }

    Handler mHandlerRemove = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLayoutMain.removeView(mSelImageView);
            mSelAngle = -1;
            mSelInvert = 0;


        }
    };

    Handler mWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A width of 0 means layout has not happened yet, so the handler posts itself again
            // after 100 ms until real sizes exist.
            if(mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();
            } else {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    Bitmap croppedImage;
    Bitmap bitImage;

    private void modifyImage(){
        if(srcpath.contains("file://")){
            srcpath = srcpath.substring(7);
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the EXIF data cannot be read, the value stays 0 and the image is left as loaded; only
        // the 90, 180 and 270 tags rotate it.
        int orientationInfo = 0;
        if(exif != null){
            orientationInfo = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        }
        if(orientationInfo == ExifInterface.ORIENTATION_ROTATE_90){
            bitImage = imageRotate(bitImage, 90);
        }
        else if(orientationInfo == ExifInterface.ORIENTATION_ROTATE_180){
            bitImage = imageRotate(bitImage, 180);
        }
        else if(orientationInfo == ExifInterface.ORIENTATION_ROTATE_270){
            bitImage = imageRotate(bitImage, 270);
        }
    }

    /**
     * Returns bmp unchanged when the angle is 0 or bmp is null. If allocation throws
     * OutOfMemoryError, the original is returned unrecycled, because recycling happens only after
     * createBitmap succeeds.
     */
    private Bitmap imageRotate(Bitmap bmp,int nDegree){
        Matrix matrix;
        if(nDegree != 0
                && bmp != null)
        {
            matrix = new Matrix();
            matrix.setRotate(nDegree, (float) bmp.getWidth(), (float) bmp.getHeight());
            try
            {
                Bitmap convertBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                // The input is recycled only when createBitmap produced a distinct bitmap, so the
                // returned one is never a recycled object.
                if(bmp != convertBmp){
                    bmp.recycle();
                    bmp = null;
                }
                bmp = convertBmp;
            }
            catch(OutOfMemoryError ex)
            {
                ex.printStackTrace();
            }
        }

        return bmp;
    }
}
