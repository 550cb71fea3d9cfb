/*
 * Customizes SvgRenderer for SvgDocument. Path and polyline rendering also store each drawn path
 * on the element as its clip path. An optional xSkin-only mode filters which nodes reach the base
 * renderer. The flag must be set through setDrawOnlyXskin before renderDocument, which is what
 * SvgDocument does on each render.
 */
package svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import svgcore.BaseSvg;
import svgcore.SvgRenderer;

public class XSkinRenderer extends SvgRenderer
{
    private boolean drawOnlyXskin = false;
    /**
     * Compared case-insensitively with a node's id and with its parent's id.
     */
    private static String xSkinId = "xSkin";

    public XSkinRenderer( Canvas canvas, float defaultDPI)
    {
        super(canvas, defaultDPI);

    }

    @Override
    public void render(BaseSvg.PathElement obj)
    {
        debug("Path render");
        // Elements without path data return before any style update or transform is applied.
        if (obj.d == null)
            return;  // nothing to render
        updateStyleForElement(state, obj);
        if (!display())
            return;
        if (!visible())
            return;

        Matrix m = obj.transform;
        if (m != null) {
            // The element transform is concatenated onto the canvas first, so the path is drawn in
            // the element's own coordinates.
            canvas.concat(m);
        }
        // Get path for object
        SvgRenderer.PathConverter pathConverter = new SvgRenderer.PathConverter(obj.d);
        Path path = pathConverter.getPath();
        // Bounds are computed once and cached on the element, so later renders reuse them.
        if (obj.boundingBox == null) {
            obj.boundingBox = calculatePathBounds(path);
        }

        updateParentBoundingBox(obj);
        checkForGradientsAndPatterns(obj);
        checkForClipPath(obj);

        // popLayer runs only when pushLayer reports that a layer was pushed, which keeps pushes
        // and pops balanced.
        boolean compositing = pushLayer();

        if (state.hasFill) {
            path.setFillType(getFillTypeFromState());
            doFilledPath(obj, path);
        }

        if (state.hasStroke) {
            doStroke(path);
        }
        // Stored after fill and stroke, so the element keeps the exact path that was drawn.
        obj.setClipPath(path);

        renderMarkers(obj);
        if (compositing)
            popLayer(obj);

    }

    public void setDrawOnlyXskin(boolean o) {
        drawOnlyXskin = o;
    }

    @Override
    public void render(BaseSvg.Polyline obj)
    {
        debug("PolyLine render");
        updateStyleForElement(state, obj);
        if (!display())
            return;
        if (!visible())
            return;

        Matrix m = obj.transform;
        if (m != null) {
            canvas.concat(m);
        }

        // Fewer than two points make no line, so nothing is drawn.
        if (obj.points.length < 2)
            return;

        Path p = makePathAndBoundingBox(obj);

       updateParentBoundingBox(obj);
        p.setFillType(getFillTypeFromState());
        checkForGradientsAndPatterns(obj);
        checkForClipPath(obj);

        boolean compositing = pushLayer();

        if (state.hasFill) {
            doFilledPath(obj, p);
        }

        if (state.hasStroke) {
            doStroke(p);
        }
        obj.setClipPath(p);
        renderMarkers(obj);
        if (compositing)
            popLayer(obj);
    }



    @Override
    public void render(BaseSvg.SvgNode node)
    {

        // With drawOnlyXskin set, only the "xSkin" element and its direct children are drawn
        if (drawOnlyXskin) {
            // Example with the flag set: a node whose id is "XSKIN", or whose parent element's id
            // is "xskin", is passed on. A node two levels below xSkin is skipped when it reaches
            // this method.
            boolean skip = true;

            if (node instanceof BaseSvg.SvgElement)  {
                skip = !xSkinId.equalsIgnoreCase(((BaseSvg.SvgElement) node).getId());
            }

            if (skip && node.getParent() != null) {
                if (node.getParent() instanceof BaseSvg.SvgElement)  {
                    skip = !xSkinId.equalsIgnoreCase(((BaseSvg.SvgElement) node.getParent()).getId());

                }
            }

            if (skip)
                return;
        }
        super.render(node);


    }
}
