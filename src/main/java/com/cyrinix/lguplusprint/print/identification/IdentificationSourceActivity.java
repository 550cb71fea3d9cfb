/*
 * Gets the source photo for a template, either from the camera or from the gallery. The camera
 * path checks permissions (asking first if needed), then fires a capture intent that writes to a
 * timestamped "_src.jpg" file whose path is kept in mCameraUri. When the capture returns, the file
 * is loaded, turned upright from its EXIF orientation and re-saved. The edit screen then opens
 * with that path and a matching "_dst" path. The gallery path hands the template and job index to
 * the gallery screen, and either path closes this screen.
 */
package com.cyrinix.lguplusprint.print.identification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class IdentificationSourceActivity extends BaseActivity implements View.OnClickListener {

    GlobalStat globalStat;
    /**
     * Absolute path of the pending capture file, saved in the instance state so it survives if
     * this activity is recreated while the camera app is in front.
     */
    String mCameraUri;
    int mType;
    Bitmap mBitmap;
    String mFilePath;
    int m_nTidx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending capture path before any camera result is delivered to
            // onActivityResult.
            mCameraUri = savedInstanceState.getString("camera_path");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_identification_source);
        SMLog.e("DEBUG", "IdentificationSourceActivity");
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        mType = getIntent().getIntExtra("type", 0);

        globalStat = (GlobalStat)getApplication();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", mCameraUri);
    }

    private void initView() {

        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.imgCameraCapture).setOnClickListener(this);
        findViewById(R.id.imgGotoAlbum).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // True only when the result array is non-empty and every entry is granted; an empty array,
        // as when the request is cancelled, leaves it false.
        boolean isAllGranted = false;
        for(int i=0; i<grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isAllGranted = true;
            } else {
                isAllGranted = false;
                break;
            }
        }
        // Request code 3 matches the one used in onClick, so a grant immediately continues the
        // capture the user tapped.
        if (requestCode == 3 && isAllGranted) {
            String directoryPath = CommonUtils.FOLDERNAME;
            // mkdir creates only the last directory in the path, not missing parents.
            if ((new File(directoryPath)).exists() == false) {
                (new File(directoryPath)).mkdir();
            }
            long currTime = System.currentTimeMillis();
            String folderPath = CommonUtils.FOLDERNAME + "/capture" + currTime + "_src.jpg";

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = new File(folderPath);
            mCameraUri = photoFile.getAbsolutePath();
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for this app.
            Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Uses that camera package when it is installed, otherwise lets the system pick a
            // camera app.
            if(isPackageExists("com.sec.android.app.camera")) {
                cameraIntent.setPackage("com.sec.android.app.camera");
            }

            startActivityForResult(cameraIntent, 200);
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.imgCameraCapture: {
                // Launches the camera only if both the camera and storage-write permissions are
                // already granted; otherwise it asks for both with request code 3.
                if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {

                    String directoryPath = CommonUtils.FOLDERNAME;
                    if ((new File(directoryPath)).exists() == false) {
                        (new File(directoryPath)).mkdir();
                    }
                    long currTime = System.currentTimeMillis();
                    // The current time in milliseconds makes each capture file name distinct, such
                    // as "capture123_src.jpg".
                    String folderPath = CommonUtils.FOLDERNAME + "/capture" + currTime + "_src.jpg";

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File photoFile = new File(folderPath);
                    mCameraUri = photoFile.getAbsolutePath();
                    Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    if(isPackageExists("com.sec.android.app.camera")) {
                        cameraIntent.setPackage("com.sec.android.app.camera");
                    }

                    startActivityForResult(cameraIntent, 200);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
                break;
            }
            case R.id.imgGotoAlbum: {
                Intent intent = new Intent(IdentificationSourceActivity.this, FolderGalleryWithUboxActivity.class);
                // Sends a single-photo selection (key_count 1) with the template as the size id,
                // so the gallery flow can carry it on.
                overridePendingTransition(0, 0);
                intent.putExtra("key_count", 1);
                intent.putExtra("limit_type", 2);
                intent.putExtra("key_size_id", mType);
                intent.putExtra("key_tidx", m_nTidx);
                intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_IDENTIFICATION);
                startActivity(intent);
                finish();
                break;
            }
        }

    }

    /**
     * Scans the full installed-application list linearly and returns true on the first exact
     * package-name match.
     */
    public boolean isPackageExists(String targetPackage){
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 200: {
                if (resultCode == Activity.RESULT_OK) {

                    String srcpath = mCameraUri;
                    // Derives the output path by replacing every "_src" with "_dst", so
                    // "capture123_src.jpg" becomes "capture123_dst.jpg".
                    String dstpath = srcpath.replace("_src", "_dst");
                    mFilePath = srcpath;
                    Uri oriUri = Uri.parse("file://"+mFilePath);
                    Bitmap bitmap = CommonUtils.getBitmap(oriUri, this, 921600);
                    // Releases any bitmap from an earlier capture before keeping the new one.
                    if(mBitmap != null){
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    mBitmap = bitmap;
                    modifyImage();

                    File f = new File(mFilePath);
                    // Overwrites the capture with the upright bitmap; Bitmap.compress writes no
                    // EXIF orientation, so the edit screen's own EXIF check finds nothing to
                    // rotate again. A failed write is ignored and the edit screen still opens.
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (Exception e) {
                    }

                    Intent intent = new Intent(IdentificationSourceActivity.this, IdentificationEditActivity.class);
                    intent.putExtra("key_tidx", m_nTidx);
                    intent.putExtra("key_src_path", srcpath);
                    intent.putExtra("key_dst_path", dstpath);
                    intent.putExtra("type", mType);
                    startActivity(intent);
                    finish();

                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void modifyImage(){
        if(mFilePath.contains("file://")){
            mFilePath = mFilePath.substring(7);
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(mFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable file leaves orientation 0, so the bitmap is kept as loaded; only the 90,
        // 180 and 270 tags turn it.
        int orientationInfo = 0;
        if(exif != null){
            orientationInfo = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        }
        if(orientationInfo == ExifInterface.ORIENTATION_ROTATE_90){
            mBitmap = rotate(mBitmap, 90);
        }
        else if(orientationInfo == ExifInterface.ORIENTATION_ROTATE_180){
            mBitmap = rotate(mBitmap, 180);
        }
        else if(orientationInfo == ExifInterface.ORIENTATION_ROTATE_270){
            mBitmap = rotate(mBitmap, 270);
        }
    }

    /**
     * Returns bmp unchanged for 0 degrees or a null bitmap. On OutOfMemoryError the unrecycled
     * original is returned, since it is recycled only after a distinct rotated copy exists.
     */
    private Bitmap rotate(Bitmap bmp,int nDegree){
        Matrix matrix;
        if(nDegree != 0
                && bmp != null)
        {
            matrix = new Matrix();
            matrix.setRotate(nDegree, (float) bmp.getWidth(), (float) bmp.getHeight());
            try
            {
                Bitmap convertBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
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
