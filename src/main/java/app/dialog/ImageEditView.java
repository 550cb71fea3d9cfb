/*
 * Hosts image editing on a translucent surface drawn above the window, delegating drawing, touch
 * and adjustments to a CropView renderer. surfaceChanged creates the renderer once at the surface
 * size and starts a render thread that repeatedly locks the canvas, has the renderer draw, posts
 * and sleeps 10 ms. Any change to the renderer's size, bitmap or crop layout stops that thread
 * first and starts a new one, so at most one thread draws at a time. When the surface is destroyed
 * the thread stops and the renderer drops its bitmap, which surfaceCreated reloads.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.editor.CropView;
import app.belrarel.ResourceStorage;

public class ImageEditView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private ImageFrame imageSource;

    private Context context;

    private SurfaceHolder surfaceHolder;
    private Thread renderThread;
    private CropView renderer;
    /**
     * Checked by the render loop on each pass; set by stopCanvasThread and when the holder or
     * canvas is missing.
     */
    private boolean stopped = false;

    private String imagePath = "";
    private BookEditor project;

    /**
     * Kept so a renderer created later in surfaceChanged receives it.
     */
    private boolean groupEdit = false;

    public ImageEditView(Context context, BookEditor project, ImageFrame frame) {
        super(context);
        this.context = context;
        this.project = project;
        this.imageSource = frame;

        this.imagePath = frame.getImage().getLocalPath(ResourceStorage.getInstance(context));
        initSurface();
    }

    private void initSurface() {
        this.surfaceHolder = getHolder();
        this.surfaceHolder .addCallback(this);
        // Drawn above the window and translucent, so transparent parts of the frame show what lies
        // underneath.
        setZOrderOnTop(true);
        this.surfaceHolder .setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Returns 0 until the renderer exists.
     */
    public int getAutoRetouch() {
        if(this.renderer != null) return this.renderer.getPsFilter();
        return 0;
    }

    public Bitmap getImgSrc() {
        Bitmap ret = null;

        if(this.renderer != null) {
            ret = this.renderer.getOriginalImgSrc();
        }

        return ret;
    }

    private int viewWidth = 0, viewHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int w = getMeasuredWidth(), h = getMeasuredHeight();


        // A new measured size while a renderer exists refits it with the thread stopped; for
        // example 1080x1920 becoming 1080x1500 stops drawing, refits to 1080x1500 and restarts.
        if(this.renderer != null) {
            final boolean needResize = this.viewWidth != w || this.viewHeight != h;
            if(needResize) {
                        stopCanvasThread();
                        viewWidth = w;
                        viewHeight = h;
                        renderer.fitRenderer(w, h);
                        runCanvanThread();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.renderer != null) {
          return   this.renderer.onTouchEvent(event);
        }
        return true;
    }

    public void reloadbitmap() {
        stopCanvasThread();

        if(this.renderer != null) {
            this.renderer.reloadBitmap();
        }
        runCanvanThread();
    }

    public void removeBitmap() {
    }

    public void reset() {
        if(this.renderer != null) {
            this.renderer.init();
        }
    }

    public void rotate(CropView.RotateOption option) {
        if(this.renderer != null) {
            this.renderer.rotate(option);
            runCanvanThread();
        }
    }

    @Override
    public void run() {

        while (!stopped) {
            SurfaceHolder sh = this.surfaceHolder;
            if(sh == null) {
                stopped = true;
                return;
            }
            // A null canvas means the surface is unavailable, so the loop ends instead of
            // retrying.
            Canvas c = this.surfaceHolder .lockCanvas();
            if(c == null) {
                stopped = true;
                return;
            }

            if(renderer != null) {
                synchronized (c) {

                    this.renderer.runDraw(c);
                    this.surfaceHolder.unlockCanvasAndPost(c);
                    try {
                        // The 10 ms pause holds the loop to at most about 100 frames per second;
                        // an interrupt from stopCanvasThread ends the sleep early and the loop
                        // then sees stopped.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stops any running thread first, so calling this repeatedly never leaves two loops drawing.
     */
    public void runCanvanThread()  {
        stopCanvasThread();
        Log.d("dev", " runThread  ");
        this.stopped = false;
        this.renderThread = new Thread(this);
        this.renderThread.start();

    }

    public void save() {
        if(this.renderer != null) {
            this.renderer.save();
        }
    }

    public void selectCropOption(CropView.CropOption option) {
        if(this.renderer != null) {
           this.renderer.selectCropOption(option);
            runCanvanThread();
        }
    }

    public void setAutoRetouch(int percent) {
        if(this.renderer != null) {
            this.renderer.setPsFilter(percent);
        }
    }

    /**
     * Adjustment setters change the renderer without restarting the thread and rely on the running
     * loop's next runDraw to show the change.
     */
    public void setBrightness(int percent) {
        if(this.renderer != null) {
            this.renderer.setBrightness(percent);
        }
    }
    public void setContrast(int percent) {
        if(this.renderer != null) {
            this.renderer.setContrast(percent);
        }
    }

    public void setEffectFilter(int mode) {
        if(this.renderer != null) {
            this.renderer.setEffect(mode);
        }
    }

    public void setGroupEdit(boolean enable) {
        this.groupEdit = enable;
        if(this.renderer != null ) {
            this.renderer.setGroupEdit(enable);
        }
    }

    public void setOpacity(float f) {
        if(this.renderer != null) {
            this.renderer.setOpacity(f);
        }
    }
    public void setSaturation(int percent) {
        if(this.renderer != null) {
            this.renderer.setSaturation(percent);
        }
    }


    /**
     * Joins the thread on the caller's thread so the renderer is not drawn while being refitted,
     * reloaded or cleared; an interrupt during the join is only logged.
     */
    public void stopCanvasThread() {
        Log.d("dev", " stop thread  ");
        this.stopped = true;
        if(this.renderThread != null) {
            this.renderThread.interrupt();
            try {
                this.renderThread.join();
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        this.renderThread = null;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Only the first change builds the renderer; later surface changes only log.
        if(this.renderer == null) {
            stopCanvasThread();
            this.renderer = new CropView(this.context,this.project, this.imageSource, width, height);

            this.renderer.setGroupEdit(this.groupEdit);
            viewWidth = width;
            viewHeight = height;

            runCanvanThread();
        }
        Log.d("dev", " change  ");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A recreated surface reloads the bitmap removed at destroy and restarts drawing.
        if(this.renderer != null) {
            reloadbitmap();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread must stop before the bitmap is removed so no draw uses it.
        stopCanvasThread();
        this.renderer.removeBitmap();
    }

}
