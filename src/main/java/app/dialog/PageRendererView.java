/*
 * A plain View that draws a page image through an ImageEffectRenderer and forwards icon and UI
 * toggles to it. Init must be called before the view is first measured, because onMeasure fits the
 * renderer without a null check. The renderer starts at a size of 0 by 0 and is fitted to the
 * measured size.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.book.BookEditor;
import app.config.ImageFrame;
import app.editor.ImageEffectRenderer;

public class PageRendererView extends View {
	private ImageEffectRenderer renderer;
	private int viewWidth;
	private int viewHeight;

	public PageRendererView(Context context) {
		super(context);
	}

	public Bitmap getImgSrc() {
		return renderer.getImage();
	}

	public void init(BookEditor edit, ImageFrame imgData) {
		// GetContext must be an Activity here because of the cast.
		renderer = new ImageEffectRenderer((Activity) getContext(), edit,
				imgData, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (renderer != null)
			renderer.runDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Refits only when the measured size changes, so repeated layout passes at the same size
		// keep the renderer as it is.
		if (viewWidth != w || viewHeight != h) {
			viewWidth = w;
			viewHeight = h;
			renderer.fitRenderer(w, h);

		}
	}

	public PageRendererView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reloadbitmap() {
		if (renderer != null)
			renderer.init();
	}

	public void removeBitmap() {
		renderer.removeBitmap();
	}

	public void removeIcons() {
		if (renderer != null)
			renderer.removeIcon();
	}

	public void setDrawAutoRetouchIcon(boolean visible) {
		if (renderer != null)
			renderer.setDrawAutoRetouchIcon(visible);
	}

	public void setDrawFilterIcon(boolean visible) {
		if (renderer != null)
			renderer.setDrawFilterIcon(visible);
	}

	public void showUi(boolean isShow) {
		if (renderer != null)
			renderer.setShowUi(isShow);
	}

}
