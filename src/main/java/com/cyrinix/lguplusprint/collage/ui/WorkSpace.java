/*
 * Holds the collage editor's shared state in static fields: layout settings, up to 20 chosen
 * images and their Uris, and references to the activity and its working views. It also provides
 * bitmap helpers, screen-size tests and the tables that map template numbers to frame drawables.
 * init must run before imageBitmaps and imageUris are used, because only init allocates them. init
 * resets the editing settings but leaves screenWidth, screenHeight, mainActivity, switchSrcNum,
 * currentStickerImageView and mDefaultBitmap unchanged. SelectCollageFragment builds its
 * thumbnails from COLLAGE_FRAME_RESIDS and COLLAGE_INDEX_NUM, and getFrameResourceId searches the
 * same two tables to turn a number back into a drawable.
 */
package com.cyrinix.lguplusprint.collage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.collage.utils.GridImagesView;
import com.cyrinix.lguplusprint.collage.utils.StickerImageView;
import com.cyrinix.lguplusprint.print.collage.CollageActivity;

import java.util.List;

public class WorkSpace {

    public static final int[] selColors = new int[] {
            -1, -2500135, -5723992, -11250604, -14277082,
            -16777216, -6094848, -65536, -43776, -29696,
            -23808, -25009, -12439, -256, -107,
            -3342545, -7667968, -16727803, -16017354, -16752098,
            -16758223, -10431616, -9708289, -16661505, -16741633,
            -16750849, -16761157, -16766287, -12255007, -12451712,
            -10747726, -6408449, -4325145, -3538782, -49447,
            -53388, -37999, -29256, -8820409, -9948416,
            -12574976
    };

    public static final float MAX_CORNER_RADIUS = 50.0f;
    public static final float MAX_LINE_THICKNESS = 0.1f;
    public static final float MAX_SHADOW_SIZE = 5.0f;

    /**
     * These are editing settings shared across the editor. lineThinkness has no initializer, so it
     * reads 0 until init sets it to 0.02.
     */
    public static int selectedRatio = 0;
    public static int _gridNumber = 0;
    public static float cornerRadius = 0;
    public static float lineThinkness;
    public static float shadowSize = 0;

    /**
     * init sets borderImageNum, bgImageNum and bgImageType to -1 and sets bgColorNum to 0.
     */
    public static int borderImageNum;
    public static int bgColorNum = 0;
    public static int bgImageNum;
    public static int bgImageType;

    public WorkSpace(){
    }

    public static int screenWidth;
    public static int screenHeight;
    public static int width = 0;
    public static int height = 0;
    public static int maxWorkWidhtHeight = 0;

    public static Bitmap bitmapAddImage = null;
    public static Bitmap[] imageBitmaps;
    public static Uri[] imageUris;

    public static CollageActivity mainActivity;
    public static GridImagesView workLayer = null;
    public static RelativeLayout layerStickers = null;
    public static boolean isKeyBoard = false;
    public static final Fragment CURRENT_VIEW_POPUP = new Fragment();
    public static Fragment currentView = null;
    public static int switchSrcNum = -1;
    public static Bitmap mBgBitmap = null;
    public static StickerImageView currentStickerImageView = null;

    public static Bitmap mDefaultBitmap;

    /**
     * Resets the per-collage state and replaces the image and Uri arrays with new 20-slot arrays,
     * so images chosen earlier are no longer reachable through WorkSpace.
     */
    public static void init()
    {
        _gridNumber = 0;
        cornerRadius = 0;
        lineThinkness = 0.02f;
        shadowSize = 0f;
        borderImageNum = -1;
        bgColorNum = 0;
        bgImageNum = -1;
        bgImageType = -1;

        width = 0;
        height = 0;
        selectedRatio = 0;
        maxWorkWidhtHeight = 0;

        bitmapAddImage = null;
        imageBitmaps = new Bitmap[20];
        imageUris = new Uri[20];

        workLayer = null;
        layerStickers = null;
        isKeyBoard = false;
        currentView = null;
        mBgBitmap = null;

        for(int i = 0; i < imageBitmaps.length; i++)
        {
            imageBitmaps[i] = null;
            imageUris[i] = null;
        }
    }

    /**
     * Returns the Euclidean distance between (x1, y1) and (x2, y2). The arguments come as both x
     * values and then both y values, so distance(3, 0, 4, 0) returns 5.
     */
    public float distance(float x1, float x2, float y1, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Decodes the resource as an ARGB_8888 bitmap that can be drawn into, then draws the mask
     * stretched over the whole photo with DST_IN. DST_IN keeps each photo pixel scaled by the
     * mask's alpha, so the photo becomes transparent wherever the mask is transparent. The mask
     * bitmap is recycled before the method returns.
     */
    static public Bitmap getMaskedBitmap(Resources res, int orgResId, int maskId){
        Bitmap photoBitmap;
        Bitmap maskBitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if(Build.VERSION.SDK_INT >= 11) {
            // A Canvas can draw only into a mutable bitmap, and inMutable asks the decoder for one
            // directly.
            opts.inMutable = true;
        }
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        photoBitmap = BitmapFactory.decodeResource(res, orgResId, opts);
        // If the decoder still returns an immutable bitmap, the method makes a mutable copy and
        // recycles the original, so only the copy remains.
        if(!photoBitmap.isMutable()) {
            Bitmap tmpBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            photoBitmap.recycle();
            photoBitmap = tmpBitmap;
        }

        // Marks the bitmap as able to hold non-opaque pixels, so the transparency created by the
        // mask is kept when the result is drawn.
        photoBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(photoBitmap);
        maskBitmap = BitmapFactory.decodeResource(res, maskId);

        Paint rectPaint = new Paint();
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()), rectPaint);
        maskBitmap.recycle();
        return photoBitmap;
    }

    /**
     * Applies the same DST_IN masking to bitmaps the caller passes in, and the caller gives up
     * both of them. orgBitmap is either changed in place or, if immutable, recycled and replaced
     * by a copy, and maskBitmap is always recycled. Neither argument should be used after the
     * call; only the returned bitmap is valid.
     */
    static public Bitmap getMaskedBitmap(Bitmap orgBitmap, Bitmap maskBitmap){
        Bitmap photoBitmap;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        if(Build.VERSION.SDK_INT >= 11) {
            opts.inMutable = true;
        }
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        photoBitmap = orgBitmap;
        if(!photoBitmap.isMutable()) {
            Bitmap tmpBitmap = photoBitmap.copy(Bitmap.Config.ARGB_8888, true);
            photoBitmap.recycle();
            photoBitmap = tmpBitmap;
        }

        photoBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(photoBitmap);

        Paint rectPaint = new Paint();
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()), rectPaint);
        maskBitmap.recycle();
        return photoBitmap;
    }

    /**
     * Returns a new bitmap the size of src with a blurred black silhouette of src's opaque area
     * drawn underneath src, which gives a soft shadow around its edges. extractAlpha with the blur
     * paint returns an alpha mask and an offset that lines the mask up with src. Any blur falling
     * outside src's bounds is cut off, because the result is not enlarged. src itself is not
     * changed.
     */
    public static Bitmap highlightImage(Bitmap src, float sizeInPtr) {
        int heighti = src.getHeight();

        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(), heighti, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        c.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint p = new Paint();
        BlurMaskFilter blurMask = new BlurMaskFilter(1.0f * sizeInPtr, BlurMaskFilter.Blur.NORMAL);
        p.setMaskFilter(blurMask);

        int[] offsetXY = new int[2];
        Bitmap alphaBitmap = src.extractAlpha(p, offsetXY);
        Paint shadowP = new Paint();
        shadowP.setColor(Color.BLACK);
        c.drawBitmap(alphaBitmap, offsetXY[0], offsetXY[1], shadowP);
        // The extracted alpha mask is needed only for this one draw, so it is recycled at once.
        alphaBitmap.recycle();

        c.drawBitmap(src, 0, 0, null);
        return resultBitmap;
    }

    /**
     * The masked size values rise from small to normal to large to xlarge, so each of these tests
     * checks one band. isLargeScreen is true for large but false for xlarge.
     */
    public static boolean isLargeScreen(Context cx){
        return (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE  && (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNormalScreen(Context cx){
        return (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE && (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isSmallScreen(Context cx){
        return (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_NORMAL  && (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isXLargeScreen(Context cx){
        return (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * True for every size below xlarge, including an undefined size of 0, for which isSmallScreen
     * returns false.
     */
    public static boolean isPhoneSize(Context cx){
        return (cx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    ////////////////////////////////////////////우표//////////////////////////////////////////////
    public static final int[] stickerGroupButtonResourceIds = new int[]{
            R.string.sticker_type0,
            R.string.sticker_type1,
            R.string.sticker_type2,
            R.string.collage_text
    };
    public static final int[] stickerCountofGroup = new int[]{
            2,2,3
    };

    public List<String> downloadedStickerGroup = null;

    /////////////////////////////////////////////템플릿/////////////////////////////////////////////

    public static final int TotalTextBgCount = 21;
    public static final int TotalNormalGridCount = 63;
    public static final int TotalFancyGridCount = 64;
    /**
     * Matches the literal 256 at which getFrameResourceId stops searching its tables and returns
     * img_frame.
     */
    public static final int FancyGridMaskNumber = 256;
    public static final int TotalFrameCount = 30;

    /////////////////////////////////////////////텍스트/////////////////////////////////////////////
    public static String[] fontNames = new String[32];

    static{
        // Slot 0 is never assigned and stays null, so the font slots that are filled run from 1 to
        // 31.
        fontNames[1] = "AlwaysInMyHeart.ttf";
        fontNames[2] = "AmaticSC.ttf";
        fontNames[3] = "Angelina.TTF";
        fontNames[4] = "BonvenoCF_Light.otf";
        fontNames[5] = "Dynalight.ttf";
        fontNames[6] = "Escuela.ttf";
        fontNames[7] = "FaracoHand.ttf";
        fontNames[8] = "Infinity.ttf";
        fontNames[9] = "Inkburrow.ttf";
        fontNames[10] = "JoshHandwriting.ttf";
        fontNames[11] = "Journal.TTF";
        fontNames[12] = "Kimnamyun.ttf";
        fontNames[13] = "kr_ballpen.ttf";
        fontNames[14] = "kr_qutesinming.ttf";
        fontNames[15] = "kr_taja.ttf";
        fontNames[16] = "LANEPOSH.ttf";
        fontNames[17] = "LANEUP__.ttf";
        fontNames[18] = "Linny.ttf";
        fontNames[19] = "MarcelleScript.ttf";
        fontNames[20] = "Nue-Gothic.ttf";
        fontNames[21] = "Parisish.ttf";
        fontNames[22] = "Sanford-0103_demo.ttf";
        fontNames[23] = "StraightBaller.ttf";
        fontNames[24] = "Taja.ttf";
        fontNames[25] = "TheMockingBird.ttf";
        fontNames[26] = "Tommaso.ttf";
        fontNames[27] = "unnamed.ttf";
        fontNames[28] = "Wet_Dream.ttf";
        fontNames[29] = "Wolgast Two.ttf";
        fontNames[30] = "Yisup.ttf";
        fontNames[31] = "Yungorae.ttf";
    }

    ////////////////////////////////////////////콜라주///////////////////////////////////////////
    static public int getFrameResourceId(int number)
    {
        // Numbers of 256 or more return the default frame without any search.
        if(number >= 256) return R.drawable.img_frame;
        else
        {
            // Searches both tables in step. Numbers 1 to 60 each appear once, so 14, for example,
            // is found at row 2, column 1 and returns collage_4_2. Zero, negative numbers and 61
            // to 255 find no match and fall through to img_frame.
            for(int i = 0; i < COLLAGE_INDEX_NUM.length; i++)
            {
                for(int k = 0; k < COLLAGE_INDEX_NUM[i].length; k++)
                {
                    if(COLLAGE_INDEX_NUM[i][k] == number) return COLLAGE_FRAME_RESIDS[i][k];
                }
            }
        }

        return R.drawable.img_frame;
    }

    /**
     * The rows are in the same order as SelectCollageFragment's six containers. Each entry must
     * match COLLAGE_INDEX_NUM position for position, because both tables are read with the same
     * [row][column]. Row lengths are 4, 8 and then 12 for each remaining row. Both arrays are
     * public and non-final, so reassigning one changes what the fragment and getFrameResourceId
     * see.
     */
    public static int[][] COLLAGE_FRAME_RESIDS = new int[][] {
            //2조각
            {R.drawable.collage_2_1, R.drawable.collage_2_2, R.drawable.collage_2_3, R.drawable.collage_2_4},
            //3조각
            {R.drawable.collage_3_1, R.drawable.collage_3_2, R.drawable.collage_3_3, R.drawable.collage_3_4,
             R.drawable.collage_3_5, R.drawable.collage_3_6, R.drawable.collage_3_7, R.drawable.collage_3_8},
            //4조각
            {R.drawable.collage_4_1, R.drawable.collage_4_2, R.drawable.collage_4_3, R.drawable.collage_4_4,
             R.drawable.collage_4_5, R.drawable.collage_4_6, R.drawable.collage_4_7, R.drawable.collage_4_8,
             R.drawable.collage_4_9, R.drawable.collage_4_10, R.drawable.collage_4_11, R.drawable.collage_4_12},
            //5조각
            {R.drawable.collage_5_1, R.drawable.collage_5_2, R.drawable.collage_5_3, R.drawable.collage_5_4,
             R.drawable.collage_5_5, R.drawable.collage_5_6, R.drawable.collage_5_7, R.drawable.collage_5_8,
             R.drawable.collage_5_9, R.drawable.collage_5_10, R.drawable.collage_5_11, R.drawable.collage_5_12},
            //6조각
            {R.drawable.collage_6_1, R.drawable.collage_6_2, R.drawable.collage_6_3, R.drawable.collage_6_4,
             R.drawable.collage_6_5, R.drawable.collage_6_6, R.drawable.collage_6_7, R.drawable.collage_6_8,
             R.drawable.collage_6_9, R.drawable.collage_6_10, R.drawable.collage_6_11, R.drawable.collage_6_12},
            //7조각
            {R.drawable.collage_7_1, R.drawable.collage_7_2, R.drawable.collage_7_3, R.drawable.collage_7_4,
             R.drawable.collage_7_5, R.drawable.collage_7_6, R.drawable.collage_7_7, R.drawable.collage_7_8,
             R.drawable.collage_7_9, R.drawable.collage_7_10, R.drawable.collage_7_11, R.drawable.collage_7_12},
    };

    /**
     * Numbers run consecutively from 1 to 60 across the rows, so each number is unique and
     * getFrameResourceId finds at most one match.
     */
    public static int[][] COLLAGE_INDEX_NUM = new int[][] {
        //2조각
        {1,2,3,4},
        //3조각
        {5,6,7,8,9,10,11,12},
        //4조각
        {13,14,15,16,17,18,19,20,21,22,23,24},
        //5조각
        {25,26,27,28,29,30,31,32,33,34,35,36},
        //6조각
        {37,38,39,40,41,42,43,44,45,46,47,48},
        //7조각
        {49,50,51,52,53,54,55,56,57,58,59,60},
    };

    ///////////////////////////////////////////유틸///////////////////////////////////////////////
    public static void showSoftInput(final Activity context, View view, boolean isShow) {
        // A null view returns early, without calling the input method service.
        if(view == null){
            return;
        }
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(isShow){
            // SHOW_IMPLICIT flags the request as one the user did not explicitly ask for.
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
        else{
            // Hiding needs only the window token of the view's window, not the view itself.
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Clears the active flag on every StickerImageView child of layerStickers and leaves other
     * children as they are. layerStickers must be assigned after init, which sets it to null,
     * before this is called.
     */
    public static void resetAllStickerActive() {
        for(int i = 0; i < layerStickers.getChildCount(); i++) {
            View textView = layerStickers.getChildAt(i);
            if(textView instanceof StickerImageView)
                ((StickerImageView)textView).setActive(false);
        }
    }

}
