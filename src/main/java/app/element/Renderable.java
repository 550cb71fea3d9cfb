/*
 * Declares the drawing steps a page element supplies: placing its rectangle, clipping the canvas,
 * filling, stroking and a combined draw.
 */
package app.element;

import android.graphics.Canvas;

public interface Renderable {
    public void setCoord(float left, float top, float width, float height);

    public void clipFrame(Canvas canvas);

    public void drawFill(Canvas canvas);

    public void drawStroke(Canvas canvas);

    public void runDraw(Canvas canvas);

}
