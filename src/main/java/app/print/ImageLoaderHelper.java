package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import x8.c_2;
import x8.d_2;
import x8.e_2;
import y8.g_2;

/**
 * The loader from d_2.getInstance() is shared, so whichever caller initialises it first fixes its
 * configuration.
 */
public class ImageLoaderHelper {
    private c_2         optionsRGB565;
    private c_2         optionsARGB8888;
    private c_2         optionsRGB565NoCache;
    private d_2 imageLoader;

    public ImageLoaderHelper(Context context) {
        super();
        this.imageLoader = d_2.getInstance();

        if (!this.imageLoader.isInited()) {
            this.init(context);
        }

        
        // The three option sets differ only in bitmap config and whether results are kept in
        // memory.
        this.optionsRGB565 = new c_2.b_2()
        .cacheInMemory(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        this.optionsARGB8888 = new c_2.b_2()
        .cacheInMemory(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();

        this.optionsRGB565NoCache = new c_2.b_2()
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    public void displayImage(String uri, View view, c_2 options) {
        if(uri != null)
            uri = uri.replace("file://", "");

        // Any failure, including a view that is not an ImageView, is printed and swallowed.
        try {
            Glide
            .with(view.getContext())
            .load(uri)
            .into((ImageView) view);
    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public d_2 getImageLoader() {
        return this.imageLoader;
    }

    public c_2 getOptionsARGB8888() {
        return this.optionsARGB8888;
    }

    public c_2 getOptionsRGB565() {
        return this.optionsRGB565;
    }
    
    public c_2 getOptionsRGB565NoCache() {
        return this.optionsRGB565NoCache;
    }

    public void init(Context context) {
        e_2 imageLoaderConfiguration = new e_2.b_2(context)
            .threadPriority(3)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new u8.c_2())
            .tasksProcessingOrder(g_2.LIFO)
            .writeDebugLogs()
            .build();

        // Called only when the shared loader reports it is not yet initialised.
        this.imageLoader.init(imageLoaderConfiguration);
    }



}
