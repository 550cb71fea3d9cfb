/*
 * Declares how a page element exposes its angle, rectangle and source configuration element, and
 * how it is initialised, drawn, moved and rotated, and how saveCoord writes it back to its
 * element.
 */
package app.element;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.config.SvgElement;

public interface ViewElement {

    public abstract float getAngle();

    public abstract RectF getCoord();

    public abstract SvgElement getDrawElement();

    public abstract void init();

    public abstract void runDraw(Canvas canvas);

    public abstract void saveCoord();

    public abstract void setAngle(float a);

    public abstract void setCoord(float l, float t, float w, float h);

}
