/*
 * Extends BaseSvg with an xSkin-only drawing mode. The drawXSkinOnly flag is copied into a new
 * XSkinRenderer on each render, and that renderer skips nodes outside the "xSkin" element. When
 * the options have no viewport, both render methods fill in one covering the canvas or picture
 * size. They copy any caller-supplied options first rather than changing them. getElement looks up
 * an element by id, ignoring case.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Picture;

import svgcore.BaseSvg;
import svgcore.RenderOptions;

public class SvgDocument extends BaseSvg {
    // When set, only the "xSkin" element and its direct children are rendered
    boolean drawXSkinOnly = false;

    /**
     * Returns null when there is no root or no direct child element of the root matches; deeper
     * descendants are never searched. A null id throws NullPointerException once an element child
     * is reached.
     */
    public BaseSvg.SvgNode getElement(String id) {
        if (rootElement == null)
            return null;

        for (BaseSvg.SvgNode node : rootElement.getChildren()) {
            if (node instanceof BaseSvg.SvgElement) {
                if (id.equalsIgnoreCase(((BaseSvg.SvgElement) node).getId()))
                    return node;
            }
        }


        return null;
    }

    public boolean isDrawXSkinOnly() {
        return drawXSkinOnly;
    }


    @Override
    public void renderToCanvas(Canvas canvas, RenderOptions options) {
        if (options == null) {
            options = new RenderOptions();
        }

        // Copies before setting the viewport so the caller's options object keeps no viewport.
        if (!options.hasViewPort()) {
            options = new RenderOptions(options);
            options.viewPort(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        XSkinRenderer renderer = new XSkinRenderer(canvas, renderDPI);
        renderer.setDrawOnlyXskin(drawXSkinOnly);

        // Render the document
        renderer.renderDocument(this, options);
    }

    @Override
    public Picture renderToPicture(int width, int height, RenderOptions options) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);

        if ((options == null) || (options.viewPort == null)) {
            if (options == null)
                options = new RenderOptions();
            else
                options = new RenderOptions(options);

            // Example: a 200x100 picture rendered with no viewport gets the viewport (0, 0, 200,
            // 100).
            options.viewPort(0, 0, width, height);
        }

        XSkinRenderer renderer = new XSkinRenderer(canvas, renderDPI);
        renderer.setDrawOnlyXskin(drawXSkinOnly);

        // Render the document
        renderer.renderDocument(this, options);

        // Close off the Picture and return it
        picture.endRecording();
        return picture;
    }

    public void setDrawXSkinOnly(boolean o) {
        drawXSkinOnly = o;
    }

    /**
     * Sets whether only the "xSkin" element is drawn, then renders this document to a Picture.
     */
    public Picture renderToPicture(boolean o) {
        // The flag stays set after this call, so later renders also draw only xSkin until it is
        // changed.
        drawXSkinOnly = o;
        return renderToPicture(null);
    }

    public Picture renderToPicture(boolean o, int width, int height) {
        // As above, the flag persists beyond this render.
        drawXSkinOnly = o;
        return renderToPicture(width, height);
    }
}
