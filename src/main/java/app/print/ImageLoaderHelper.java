/*
 * Holds the shared Universal Image Loader instance and three prebuilt DisplayImageOptions, and
 * shows images through Glide. The constructor configures the loader only if it is not yet
 * initialised, then builds the option sets that the getters hand out.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal Image Loader 1.8, the shop's version: it has no EXIF option, and the options only
 * travel with displayImage, which loads through Glide. The loader from ImageLoader.getInstance()
 * is shared, so whichever caller initialises it first fixes its configuration.
 */
public class ImageLoaderHelper {
    /**
     * Memory-cached RGB_565 decoding, two bytes per pixel with no alpha.
     */
    private DisplayImageOptions         optionsRGB565;
    /**
     * Memory-cached ARGB_8888 decoding, four bytes per pixel with alpha.
     */
    private DisplayImageOptions         optionsARGB8888;
    /**
     * RGB_565 decoding without the in-memory cache flag.
     */
    private DisplayImageOptions         optionsRGB565NoCache;
    private ImageLoader imageLoader;

    public ImageLoaderHelper(Context context) {
        super();
        this.imageLoader = ImageLoader.getInstance();

        if (!this.imageLoader.isInited()) {
            this.init(context);
        }

        
        this.optionsRGB565 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        this.optionsARGB8888 = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();

        this.optionsRGB565NoCache = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    public void displayImage(String uri, View view, DisplayImageOptions options) {
        if(uri != null)
            uri = uri.replace("file://", "");

        // The view must be an ImageView. The cast failure for any other view, and any exception
        // thrown here, is caught and printed, and nothing is displayed.
        try {
            Glide
            .with(view.getContext())
            .load(uri)
            .into((ImageView) view);
    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public DisplayImageOptions getOptionsARGB8888() {
        return this.optionsARGB8888;
    }

    public DisplayImageOptions getOptionsRGB565() {
        return this.optionsRGB565;
    }
    
    public DisplayImageOptions getOptionsRGB565NoCache() {
        return this.optionsRGB565NoCache;
    }

    /**
     * LIFO processing loads the most recently queued request first. MD5 of the URI names the disk
     * cache files, and denying multiple sizes keeps one cached bitmap size per image in memory.
     */
    public void init(Context context) {
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(3)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build();

        this.imageLoader.init(imageLoaderConfiguration);
    }



}
