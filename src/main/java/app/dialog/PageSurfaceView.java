/*
 * A SurfaceView that shows an editable page through a CropView and redraws it on its own thread.
 * The surface callbacks drive the lifecycle: surfaceChanged stores the size, creates the CropView
 * if there is none and starts the draw thread, and surfaceDestroyed stops it. Code that rebuilds
 * or resizes the CropView, such as onMeasure and refresh, stops the thread first and restarts it
 * afterwards so no frame is drawn mid-change. Touch events go straight to the CropView, and repeat
 * decides whether the thread keeps drawing or stops after one frame.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.book.BookEditor;
import app.book.BookEditor.Side;
import bitmapcache.ItemBitmapCache;
import app.element.CropView;
import app.element.PageRenderer.PageDirection;
import app.model3.PageModel;
import app.print.DisplayUtils;
import app.resources.ColorResources;

public class PageSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	protected CropView cropView;
	private boolean stopRequested = false;
	protected boolean showAddUi = false;
	public boolean repeat = true;
	private SurfaceHolder surfaceHolder;
	private Thread drawThread;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private Context context;
	private BookEditor bookControl;
	private PageModel editData;
	private ItemBitmapCache imageBuffer;

	private Side pageDirection = Side.NONE;

	public PageSurfaceView(Context context, BookEditor book, PageModel editPage,
			ItemBitmapCache cache) {
		super(context);
		this.context = context;
		this.bookControl = book;
		this.editData = editPage;
		this.imageBuffer = cache;
		init();
	}

	private void init() {
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Drawing the surface on top with a translucent format lets transparent pixels show the
		// window content underneath.
		setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
	}

	public void centerFitFrame() {
		if (cropView != null)
			cropView.centerFitFrame();
	}

	/**
	 * Landscape always gives DOUBLE. In portrait the stored side picks LEFT or RIGHT, and NONE
	 * still gives DOUBLE.
	 */
	public PageDirection getPageDirection() {
		PageDirection pageDirection = PageDirection.DOUBLE;
		if (DisplayUtils.isDisplayPortraitMode((Activity) context)) {
			if (this.pageDirection == BookEditor.Side.LEFT)
				pageDirection = PageDirection.LEFT;
			else if (this.pageDirection == Side.RIGHT)
				pageDirection = PageDirection.RIGHT;
		}
		return pageDirection;
	}

	public void loadBackgroundColor() {
		if (cropView != null)
			cropView.loadBackgroundColor();
	}

	public void loadChildElement() {
		if (cropView != null)
			cropView.loadChildRectCoord();
	}

	/**
	 * Needs an existing CropView. The selected element's coordinates are saved before the reload
	 * and restored after it, so the selection survives.
	 */
	public void loadDrawElement() {
		cropView.backupSelectElementCoord();
		cropView.loadBackgroundColor();
		cropView.loadDrawElement();
		cropView.initElementRenderer();
		cropView.rerloadCurrentElementRenderer();
		cropView.restoreSelectElementCoord();
	}

	/**
	 * Unlike surfaceChanged, this does not turn on the target-object UI.
	 */
	public void loadPage() {
		cropView = new CropView((Activity) context, editData.getEditStructure(),
				surfaceWidth, surfaceHeight, null, this, getPageDirection(),
				imageBuffer);
		cropView.init();
		cropView.setSelectBoxColor(context.getResources().getColor(
				ColorResources.sbook2_object_tranceform_object_select_color));
		cropView.enableSelectBoxDashPath();
	}

	public void loadTextAttribute() {
		if (cropView != null)
			cropView.loadTextAttribute();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		if (surfaceWidth != w || surfaceHeight != h) {
			surfaceWidth = w;
			surfaceHeight = h;
			PageDirection pageDirection = getPageDirection();
			if (cropView != null) {
				stopCanvasThread();
				cropView.fitRenderer(surfaceWidth, surfaceHeight, pageDirection);
				runCanvanThread();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cropView != null)
			return cropView.touchEventListener(event);
		// Events are consumed even before a CropView exists.
		return true;
	}

	public void refresh() {
		stopCanvasThread();
		if (cropView != null)
			cropView.init();
		else
			loadPage();
		runCanvanThread();
	}

	@Override
	public void run() {
		// Each pass locks the canvas, lets the CropView draw, posts the frame and sleeps 10 ms. A
		// null canvas means there is no surface to draw on, so the thread stops itself.
		while (!stopRequested) {
			if (surfaceHolder == null) {
				stopRequested = true;
				return;
			}
			Canvas c = surfaceHolder.lockCanvas();
			if (c == null) {
				stopRequested = true;
				return;
			}

			if (cropView != null) {
				synchronized (c) {
					cropView.runDraw(c, showAddUi);
					surfaceHolder.unlockCanvasAndPost(c);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// With repeat off, the loop ends after a single pass.
			if (!repeat)
				stopRequested = true;
		}
	}

	public void runCanvanThread() {
		// Stopping first keeps at most one draw thread started through this method.
		stopCanvasThread();
		Log.d("dev", " runThread  ");
		stopRequested = false;
		drawThread = new Thread(this);
		drawThread.start();
	}

	public void saveCoord() {
		cropView.saveCoord();
	}

	public void saveCoordinateChild() {
		if (cropView != null)
			cropView.saveCoordinateChild();
	}

	public void setImgBuffer(ItemBitmapCache imgBuffer) {
		this.imageBuffer = imgBuffer;
		if (cropView != null)
			cropView.setImgBuffer(imgBuffer);
	}

	public void setPageDirection(Side pageDirection) {
		this.pageDirection = pageDirection;
	}

	public void setRepeat(boolean isRepeat) {
		repeat = isRepeat;
	}

	public void setShowAddUi(boolean isShow) {
		this.showAddUi = isShow;
	}

	public void showCropPoint(boolean isShow) {
		if (cropView != null)
			cropView.setDrawCropPoint(isShow);
	}

	public void stopCanvasThread() {
		Log.d("dev", " stop thread  ");
		// The flag ends the loop, interrupt wakes the 10 ms sleep, and join waits until run has
		// returned before the caller goes on.
		stopRequested = true;
		if (drawThread != null) {
			drawThread.interrupt();
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			drawThread = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		DisplayUtils.isDisplayPortraitMode((Activity) context);
		PageDirection pageDirection = getPageDirection();
		// The CropView is built only once, and later surface changes just restart the thread.
		if (cropView == null) {
			stopCanvasThread();
			cropView = new CropView((Activity) context,
					editData.getEditStructure(), width, height, null, this,
					pageDirection, imageBuffer);

			cropView.init();
			cropView.setSelectBoxColor(context.getResources().getColor(
					ColorResources.sbook2_object_tranceform_object_select_color));
			cropView.enableSelectBoxDashPath();
			cropView.setShowTargetObjectDrawUI(true);
		}
		// Runs on every surface change, so drawing resumes whenever the surface is changed.
		runCanvanThread();
		Log.d("dev", " change  ");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCanvasThread();
	}
}
