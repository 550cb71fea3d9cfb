/*
 * Declares the geometry, rotation, source tag, icon area and child-renderer access a drawable page
 * element exposes.
 */
package app.element;

import android.graphics.RectF;

import app.config.SvgElement;

public interface RenderElement {
    RectF getCoord();

    float getAngle();
    void setAngle(float angle);

    SvgElement getTagObj();

    RectF getIconArea();

    boolean existChild();

    void setChildCoord(float x, float y, float w, float h);

    ViewElement getChildRenderer();
}
