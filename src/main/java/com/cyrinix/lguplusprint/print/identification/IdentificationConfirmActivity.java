/*
 * Shows an ID-photo print preview: one photo, loaded from the destination path, is tiled onto a
 * fixed white page in one of four size layouts. The user can pick the size tab and the glossy or
 * matte finish. Picking a tab reloads the saved photo, locks the crop view to that size's aspect
 * ratio, then polls until the view has laid out its image and re-tiles the page from the cropped
 * result. The Next button writes the current photo back to the destination path and puts it as the
 * only entry in the shared print list, with the composed page. It then hands off to the upload
 * screen.
 */
package com.cyrinix.lguplusprint.print.identification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.edmodo.cropper.CropImageView;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.PrintContents;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 증명사진 확인하는 페지.
 *
 * @see com.cyrinix.lguplusprint.BaseActivity
 */
public class IdentificationConfirmActivity extends BaseActivity {

    /**
     * Size tabs; each one's click handler sets nType to its index (0 to 3) and re-crops, and
     * drawSelectedTab checks the matching one.
     */
    RadioButton idphoto1;

    RadioButton idphoto2;

    RadioButton idphoto3;

    RadioButton idphoto4;

    /**
     * Finish choices; their only effect is setting mLight, which travels to the print entry.
     */
    RadioButton glossy;

    RadioButton matte;

    /**
     * Shows the composed page held in bitmapCompleted.
     */
    ImageView m_imgTypeView;

    /**
     * 사진형태, 크기들이다. 0~3 사이
     */
    int nType = 0;
    private String srcpath;
    private String dstpath;
    /**
     * Cast from the application object; not read by any code shown here.
     */
    GlobalStat globalStat;

    private CropImageView cropImageView;
    /**
     * Working photo that gets tiled: the file loaded at start, then replaced by each crop result
     * from mCropHandler, and finally written back to dstpath on Next.
     */
    private Bitmap mBitmap;
    /**
     * Last composed page, rebuilt by every draw method and handed to the print entry on Next;
     * stays null only if no draw has run.
     */
    private Bitmap bitmapCompleted = null;
    /**
     * Received as key_tidx and passed on unchanged to the upload screen.
     */
    int m_nTidx;


    /**
     * 0 for glossy (default), 1 for matte; copied into the print entry as its light index.
     */
    private int mLight = 0;

    /**
     * Page canvas in pixels (5:7). Every layout places its header and tiles inside these bounds.
     */
    float PRINT_PAGE_WIDTH = 1800;
    float PRINT_PAGE_HEIGHT = 2520;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_identification_confirm);
        SMLog.e("DEBUG", "IdentificationConfirmActivity");
        // The extras must be read before initView, which loads dstpath and picks the starting
        // layout from nType.
        nType = getIntent().getIntExtra("type", 0);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");
        globalStat = (GlobalStat) getApplication();
        initView();
    }

    /**
     * 이 페지의 UI를 Initialize하는 함수.
     */
    private void initView() {


        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        idphoto1 = (RadioButton) findViewById(R.id.idphoto1);
        idphoto2 = (RadioButton) findViewById(R.id.idphoto2);
        idphoto3 = (RadioButton) findViewById(R.id.idphoto3);
        idphoto4 = (RadioButton) findViewById(R.id.idphoto4);
        glossy = (RadioButton) findViewById(R.id.tv_glossy);
        matte = (RadioButton) findViewById(R.id.tv_matte);
        m_imgTypeView = (ImageView) findViewById(R.id.typeImage);


        // The preview starts from the full stored photo; nothing is cropped until a size tab is
        // tapped and reCrop runs.
        mBitmap = CommonUtils.getBitmap(Uri.parse("file://" + dstpath), this, 921600);

        // Each tab sets nType itself, and reCrop also stores its argument in nType, so later draws
        // and the Next button use the chosen size.
        idphoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nType = 0;
                reCrop(nType);
            }
        });

        idphoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nType = 1;
                reCrop(nType);
            }
        });

        idphoto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nType = 2;
                reCrop(nType);
            }
        });

        idphoto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nType = 3;
                reCrop(nType);
            }
        });

        glossy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLight = 0;
            }
        });

        matte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLight = 1;
            }
        });

        // Persists the current photo (possibly cropped) over the file at dstpath, then passes it
        // on as a single print job.
        findViewById(R.id.txtBtnNext ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(new File(dstpath));
                    // Quality 100 is JPEG's highest setting, so this step shrinks the file as
                    // little as the format allows.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();

                    // Print count is fixed at 1; the size id is the layout index, so it matches
                    // the tiling in bitmapCompleted.
                    PrintContents.PrintFile printFile = new PrintContents.PrintFile();
                    printFile.m_strFullPath = dstpath;
                    printFile.m_nPrintCount = 1;
                    printFile.m_nSizeId = nType;
                    printFile.m_bitmapCompleted = IdentificationConfirmActivity.this.bitmapCompleted;
                    printFile.m_nLightIndex = mLight;

                    // Clearing the shared static list first makes this photo the only entry the
                    // upload screen sees.
                    PrintContents.lstPrintFiles.clear();
                    PrintContents.lstPrintFiles.add(printFile);

                    overridePendingTransition(0, 0);
                    Intent intent = new Intent(IdentificationConfirmActivity.this, IdentificationUploadActivity.class);
                    intent.putExtra("key_tidx", m_nTidx);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_IDENTIFICATION);
                    intent.putExtra("type", nType);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack. If any step throws, the
                    // user stays here and sees the error toast instead.
                    finish();
                } catch (Exception e) {
                    Toast.makeText(IdentificationConfirmActivity.this, "오류가 발생하였습니다. 사진을 업로드할 수 없습니다.", Toast.LENGTH_LONG).show();
                    SMLog.e("DEBUG", e);
                }
            }
        });
        // Renders the ID layout first; the switch below then re-renders the page for the type
        // received in the intent. For type 0 that is the same layout drawn again.
        drawIdentification();
        switch (nType) {
            case 0:
                drawIdentification();
                break;
            case 1:
                drawHalfVisitingCard();
                break;
            case 2:
                drawPassport();
                break;
            case 3:
                drawVisitingCard();
                break;
        }
        drawSelectedTab();


    }

    /**
     * 선택된 탭을 표시
     */
    private void drawSelectedTab() {
        // Clears all four tabs first, so exactly one stays checked for a type in 0 to 3, and none
        // for any other value.
        idphoto1.setChecked(false);
        idphoto2.setChecked(false);
        idphoto3.setChecked(false);
        idphoto4.setChecked(false);


        switch (nType) {
            case 0:
                idphoto1.setChecked(true);
                break;
            case 1:
                idphoto2.setChecked(true);
                break;
            case 2:
                idphoto3.setChecked(true);
                break;
            case 3:
                idphoto4.setChecked(true);
                break;
        }


    }

    /**
     * 증명사진 16개를 그려넣고 보여주는 합성쪽
     */
    private void drawIdentification() {

        // A fresh page is allocated on every call, and the previous page bitmap is dropped rather
        // than reused.
        bitmapCompleted = Bitmap.createBitmap((int) PRINT_PAGE_WIDTH, (int) PRINT_PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCompleted);
        canvas.drawARGB(255, 255, 255, 255);

        Paint paint = new Paint();

        // The header band runs from y 120 to 270. The mark goes on the right (x 1200 to 1632) and
        // the caption image on its left (x 668 to 1100); both are stretched to fit.
        int nOffetTop = 120;

        Bitmap bmpMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
        canvas.drawBitmap(bmpMark,
                new Rect(0, 0, bmpMark.getWidth(), bmpMark.getHeight()),
                new Rect(1200, nOffetTop, 1632, 270),
                paint);

        Bitmap bmpText = BitmapFactory.decodeResource(getResources(), R.drawable.identification_txt);
        canvas.drawBitmap(bmpText,
                new Rect(0, 0, bmpText.getWidth(), bmpText.getHeight()),
                new Rect(668, nOffetTop, 1100, 270),
                paint);

        nOffetTop = 350;
        // Four columns by four rows gives 16 copies. Columns step 400 px (350 wide plus a 50 gap),
        // so the last right edge is 115 + 3*400 + 350 = 1665. Rows step 470, so the last bottom is
        // 350 + 3*470 + 420 = 2180.
        for (int i = 0; i < 3 + 1; i++) {
            Rect rectSrc = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);

            float fPhotoWidth = 350;
            float fPhotoHeight = 420;

            int nHorzOffset = 50;

            // Each 350x420 cell is 5:6, the same as the 25:30 crop ratio, so a cropped photo is
            // scaled without distortion.
            float fLeft = 115 + i * fPhotoWidth + i * nHorzOffset;

            for (int j = 0; j < 3 + 1; j++) {
                float fTop = nOffetTop + j * fPhotoHeight + j * nHorzOffset;
                RectF rectDest = new RectF(fLeft, fTop, fLeft + fPhotoWidth, fTop + fPhotoHeight);

                canvas.drawBitmap(mBitmap, rectSrc, rectDest, paint);
            }

        }


        m_imgTypeView.setImageBitmap(bitmapCompleted);
    }

    /**
     * Tiles 9 copies in a 3x3 grid of 420x560 cells (3:4, the same as the 30:40 crop ratio), using
     * the same header band as the ID layout.
     */
    private void drawHalfVisitingCard() {
        bitmapCompleted = Bitmap.createBitmap((int) PRINT_PAGE_WIDTH, (int) PRINT_PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCompleted);
        canvas.drawARGB(255, 255, 255, 255);

        Paint paint = new Paint();

        int nOffetTop = 120;

        Bitmap bmpMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
        canvas.drawBitmap(bmpMark,
                new Rect(0, 0, bmpMark.getWidth(), bmpMark.getHeight()),
                new Rect(1200, nOffetTop, 1632, 270),
                paint);

        Bitmap bmpText = BitmapFactory.decodeResource(getResources(), R.drawable.identification_halfvisitingcard_txt);
        canvas.drawBitmap(bmpText,
                new Rect(0, 0, bmpText.getWidth(), bmpText.getHeight()),
                new Rect(668, nOffetTop, 1100, 270),
                paint);
        nOffetTop = 350;

        // Columns step 470 from x 205, so the last right edge is 205 + 2*470 + 420 = 1565.
        for (int i = 0; i < 2 + 1; ++i) {
            Rect rectSrc = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);

            float fPhotoWidth = 420;
            float fPhotoHeight = 560;

            int nHorzOffset = 50;

            float fLeft = 205 + i * fPhotoWidth + i * nHorzOffset;

            for (int j = 0; j < 2 + 1; ++j) {
                // Rows use a 24 px gap instead of 50, so rows step 584 and the last bottom is 350
                // + 2*584 + 560 = 2078.
                float fTop = nOffetTop + j * fPhotoHeight + j * 24;
                RectF rectDest = new RectF(fLeft, fTop, fLeft + fPhotoWidth, fTop + fPhotoHeight);

                canvas.drawBitmap(mBitmap, rectSrc, rectDest, paint);
            }

        }


        m_imgTypeView.setImageBitmap(bitmapCompleted);
    }


    /**
     * Tiles 9 copies in a 3x3 grid of 490x630 cells (7:9, the same as the 35:45 crop ratio). The
     * header band is raised to y 70 to 220 to leave room for the taller cells.
     */
    private void drawPassport() {
        bitmapCompleted = Bitmap.createBitmap((int) PRINT_PAGE_WIDTH, (int) PRINT_PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCompleted);
        canvas.drawARGB(255, 255, 255, 255);

        Paint paint = new Paint();

        int nOffetTop = 70;

        Bitmap bmpMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
        canvas.drawBitmap(bmpMark,
                new Rect(0, 0, bmpMark.getWidth(), bmpMark.getHeight()),
                new Rect(1200, nOffetTop, 1632, 220),
                paint);

        Bitmap bmpText = BitmapFactory.decodeResource(getResources(), R.drawable.identification_passport_txt);
        canvas.drawBitmap(bmpText,
                new Rect(0, 0, bmpText.getWidth(), bmpText.getHeight()),
                new Rect(668, nOffetTop, 1100, 220),
                paint);

        nOffetTop = 270;

        // Columns step 540 from x 102, so the last right edge is 102 + 2*540 + 490 = 1672. Rows
        // step 680 from y 270, so the last bottom is 270 + 2*680 + 630 = 2260.
        for (int i = 0; i < 2 + 1; i++) {
            Rect rectSrc = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);

            float fPhotoWidth = 490;
            float fPhotoHeight = 630;

            int nHorzOffset = 50;

            float fLeft = 102 + i * fPhotoWidth + i * nHorzOffset;

            for (int j = 0; j < 2 + 1; j++) {
                float fTop = nOffetTop + j * fPhotoHeight + j * nHorzOffset;
                RectF rectDest = new RectF(fLeft, fTop, fLeft + fPhotoWidth, fTop + fPhotoHeight);

                canvas.drawBitmap(mBitmap, rectSrc, rectDest, paint);
            }

        }

        m_imgTypeView.setImageBitmap(bitmapCompleted);

    }


    /**
     * Tiles 4 copies in a 2x2 grid of 700x980 cells (5:7, the same as the 50:70 crop ratio), with
     * the raised header band.
     */
    private void drawVisitingCard() {
        bitmapCompleted = Bitmap.createBitmap((int) PRINT_PAGE_WIDTH, (int) PRINT_PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCompleted);
        canvas.drawARGB(255, 255, 255, 255);

        Paint paint = new Paint();

        int nOffetTop = 70;

        Bitmap bmpMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
        canvas.drawBitmap(bmpMark,
                new Rect(0, 0, bmpMark.getWidth(), bmpMark.getHeight()),
                new Rect(1200, nOffetTop, 1632, 220),
                paint);

        Bitmap bmpText = BitmapFactory.decodeResource(getResources(), R.drawable.identification_visitingcard_txt);
        canvas.drawBitmap(bmpText,
                new Rect(0, 0, bmpText.getWidth(), bmpText.getHeight()),
                new Rect(668, nOffetTop, 1100, 220),
                paint);

        nOffetTop = 270;

        for (int i = 0; i < 1 + 1; i++) {
            Rect rectSrc = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);

            float fPhotoWidth = 700;
            float fPhotoHeight = 980;

            int nHorzOffset = 50;

            // The horizontal gap here is 80, so the second column starts at 150 + 780 = 930 and
            // ends at 1630. Rows step 1030, so the last bottom is 270 + 1030 + 980 = 2280.
            float fLeft = 150 + i * fPhotoWidth + i * 80;

            for (int j = 0; j < 1 + 1; j++) {
                float fTop = nOffetTop + j * fPhotoHeight + j * nHorzOffset;
                RectF rectDest = new RectF(fLeft, fTop, fLeft + fPhotoWidth, fTop + fPhotoHeight);

                canvas.drawBitmap(mBitmap, rectSrc, rectDest, paint);
            }

        }

        m_imgTypeView.setImageBitmap(bitmapCompleted);
    }

    /**
     * Switches the size: starts again from the stored file, fixes the crop ratio for the type and
     * fits the photo to the screen. It then leaves the crop and redraw to mCropHandler.
     */
    private void reCrop(int type) {
        // The old working bitmap, which may be an earlier crop, is freed and replaced. Each
        // re-crop therefore starts from the file at dstpath, not from the previous crop.
        mBitmap.recycle();
        mBitmap = CommonUtils.getBitmap(Uri.parse("file://" + dstpath), this, 921600);
        nType = type;
        int nCropWidth = 0;
        int nCropHeight = 0;
        switch (type) {
            case 0:
                nCropWidth = 25;
                nCropHeight = 30;
                break;
            case 1:
                nCropWidth = 30;
                nCropHeight = 40;
                break;
            case 2:
                nCropWidth = 35;
                nCropHeight = 45;
                break;
            case 3:
                nCropWidth = 50;
                nCropHeight = 70;
                break;
        }
        if (nCropWidth != -1 && nCropHeight != -1) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(nCropWidth, nCropHeight);
        }

        // Fit box: the full display width and the display height less 40 px, stored in the
        // screenWidth and screenHeight fields.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y - 40;


        // Keeps the photo's aspect while fitting it to the box. For example, a 1200x1600 photo
        // (0.75) on a 1080x1840 box (about 0.587) takes the first branch: the height becomes
        // 1080*1600/1200 = 1440 and the width stays 1080.
        if ((float) mBitmap.getWidth() / mBitmap.getHeight() > (float) screenWidth / screenHeight) {
            screenHeight = (int) ((float) screenWidth * mBitmap.getHeight() / mBitmap.getWidth());
        } else {
            screenWidth = (int) ((float) screenHeight * mBitmap.getWidth() / mBitmap.getHeight());
        }

        // set the correct image size on the CropImageView
        Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, screenWidth, screenHeight, true);

        cropImageView.setImageBitmap(bitmap);

        // The crop view may not have measured its new image yet, so the crop is taken after a 100
        // ms delay.
        mCropHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Scratch values written by reCrop on each call; no other code shown reads them.
     */
    private int screenWidth;
    private int screenHeight;


    // Waits until the crop view has laid out its bitmap, then redraws the print page from the cropped image
    Handler mCropHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A zero-width bitmap rectangle means the view is not laid out yet. Cropping then
            // would fail, so the check repeats every 100 ms until it is.
            if (cropImageView.getBitmapRect().width() > 0) {
                try{
                    // On failure mBitmap keeps the full reloaded photo, so the page below is tiled
                    // from the uncropped image.
                    mBitmap = cropImageView.getCroppedImage();
                }catch(Exception e)
                {
                    SMLog.e("DEBUG", e);
                }
                // Redraws with the type reCrop stored. A value outside 0 to 3 leaves the previous
                // page on screen.
                switch (nType) {
                    case 0:
                        drawIdentification();
                        break;
                    case 1:
                        drawHalfVisitingCard();
                        break;
                    case 2:
                        drawPassport();
                        break;
                    case 3:
                        drawVisitingCard();
                        break;
                }
            } else {
                mCropHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
}
