/*
 * Draws a camera collage overlay: a mode number picks a layout of translucent cell rectangles
 * around the view's center, the cell chosen by an index is filled with a stronger tint, and two
 * modes also mask the edges with opaque bands. Callers pick the layout with setCOLLAGEMODE, which
 * also resets the selection to the first cell, and move the highlight with setSelPosition. The
 * getters let them read both values back. All geometry is recomputed from the measured size on
 * every onDraw, while the cell size is set once by init, which each constructor calls.
 */
package com.cyrinix.lguplusprint.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrinix.lguplusprint.filtercamera.utils.DispalyUtil;

public class CollagueView extends View {

    private Paint rectPaint;
    private Paint paddingPaint;
    private int height;
    private int width;
    private int centerX;
    private int centerY;
    /**
     * Layout selector read by onDraw: 0 blank, 1 two-by-two grid, 2 two cells side by side, 3
     * three square cells stacked vertically with top and bottom bands, 4 four half-width cells in
     * a row with side bands; any other value draws nothing.
     */
    private int COLLAGEMODE = 0;

    /**
     * Gap in raw pixels on each side of the center lines; unlike the cell size it is not passed
     * through DispalyUtil, so adjacent cells in modes 1 and 2 are 2 * rectPadding = 10 px apart.
     */
    private int rectPadding = 5;
    /**
     * These starting values are overwritten in init by every constructor, so only the DispalyUtil
     * results reach onDraw.
     */
    private int rectSizeX = 60;
    private int rectSizeY = 80;

    /**
     * Index of the highlighted cell within the current layout; its handled range depends on the
     * mode (0–1 in mode 2, 0–2 in mode 3, 0–3 in modes 1 and 4).
     */
    private int selPosition = 0;
    /**
     * Drawing a cell with this paint instead of rectPaint is the only thing that marks it as
     * selected; both colors carry a leading 0x90 alpha byte in their #AARRGGBB strings, so both
     * are semi-transparent.
     */
    private Paint selPaint;

    private int zoomLevel = 0;
    float zoomText = 0;

    /**
     * All three constructors end in init, so the paints and cell size exist before the first
     * onDraw whichever constructor inflation uses.
     */
    public CollagueView(Context context) {

        super(context);
        init(context);
    }

    public CollagueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollagueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public int getCOLLAGEMODE() {
        return COLLAGEMODE;
    }

    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Builds the three paints and sets the cell width from 24 and the height from 32 through
     * DispalyUtil.DPFromPixel. It is public, so calling it again replaces the paints and size; the
     * width and height it reads here are re-read by onDraw before any use.
     */
    public void init(Context context){

        rectSizeX = DispalyUtil.DPFromPixel(context, 24);
        rectSizeY = DispalyUtil.DPFromPixel(context, 32);

        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#90fafafa"));
        rectPaint.setStyle(Paint.Style.FILL);

        // This color has no alpha byte, so it is fully opaque and the bands in modes 3 and 4 hide
        // whatever lies under them.
        paddingPaint = new Paint();
        paddingPaint.setColor(Color.parseColor("#fafafa"));
        paddingPaint.setStyle(Paint.Style.FILL);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        selPaint = new Paint();
        selPaint.setStyle(Paint.Style.FILL);
        selPaint.setStrokeWidth(5);
        selPaint.setColor(Color.parseColor("#9068c5c1"));

    }


    @Override
    public void onDraw(Canvas canvas) {

        // Size and center are refreshed on each draw so the layout follows size changes; the
        // halving is integer division, so an odd width puts centerX half a pixel left of the true
        // middle.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerX = width / 2;
        centerY = height / 2;

        // In each mode the nested switch repeats the same coordinates in every branch and differs
        // only in which single cell gets selPaint instead of rectPaint.
        switch(COLLAGEMODE) {

            case 0:

                break;

            // Mode 2: two rectSizeX by rectSizeY cells mirrored about the vertical center line;
            // e.g. with centerX 500 and rectSizeX 60 the left cell spans x 435–495 and the right
            // 505–565. selPosition 0 selects left and 1 right; any other value matches neither
            // case, so no cell is drawn.
            case 2:

                switch(selPosition) {

                    case 0:

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY - rectSizeY / 2,
                                centerX - rectPadding,
                                centerY + rectSizeY / 2, selPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX + rectPadding,
                                centerY + rectSizeY / 2, rectPaint);

                        break;

                    case 1:

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY - rectSizeY / 2,
                                centerX - rectPadding,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX + rectPadding,
                                centerY + rectSizeY / 2, selPaint);

                }
                break;

            // Mode 4: four cells of width rectSizeX / 2 (integer division) and height rectSizeY in
            // a row, selPosition 0 to 3 from left to right; the default label shares case 0, so an
            // unhandled index highlights the leftmost cell.
            case 4:

                switch(selPosition) {

                    case 0: default:

                        // With centerX 500, rectSizeX 60 and rectPadding 5 (so rectPadding / 2 is
                        // 2) the four cells span x 425–455, 465–495, 502–532 and 540–570;
                        // rectSizeX / 2 * 2 is rectSizeX rounded down to an even number, so it
                        // differs from rectSizeX when that is odd.
                        canvas.drawRect(
                                centerX - rectSizeX / 2 * 2 - rectPadding * 3,
                                centerY - rectSizeY / 2,
                                centerX - rectSizeX / 2 - rectPadding * 3,
                                centerY + rectSizeY / 2, selPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2 - rectPadding,
                                centerY - rectSizeY / 2,
                                centerX - rectPadding,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding / 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 + rectPadding / 2,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectSizeX / 2 + rectPadding * 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 * 2 + rectPadding * 2,
                                centerY + rectSizeY / 2, rectPaint);

                        break;

                    case 1:

                        canvas.drawRect(
                                centerX - rectSizeX / 2 * 2 - rectPadding * 3,
                                centerY - rectSizeY / 2,
                                centerX - rectSizeX / 2 - rectPadding * 3,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2 - rectPadding,
                                centerY - rectSizeY / 2,
                                centerX - rectPadding,
                                centerY + rectSizeY / 2, selPaint);

                        canvas.drawRect(
                                centerX + rectPadding / 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 + rectPadding / 2,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectSizeX / 2 + rectPadding * 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 * 2 + rectPadding * 2,
                                centerY + rectSizeY / 2, rectPaint);

                        break;

                    case 2:

                        canvas.drawRect(
                                centerX - rectSizeX / 2 * 2 - rectPadding * 3,
                                centerY - rectSizeY / 2,
                                centerX - rectSizeX / 2 - rectPadding * 3,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2 - rectPadding,
                                centerY - rectSizeY / 2,
                                centerX - rectPadding,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding / 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 + rectPadding / 2,
                                centerY + rectSizeY / 2, selPaint);

                        canvas.drawRect(
                                centerX + rectSizeX / 2 + rectPadding * 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 * 2 + rectPadding * 2,
                                centerY + rectSizeY / 2, rectPaint);

                        break;

                    case 3:

                        canvas.drawRect(
                                centerX - rectSizeX / 2 * 2 - rectPadding * 3,
                                centerY - rectSizeY / 2,
                                centerX - rectSizeX / 2 - rectPadding * 3,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2 - rectPadding,
                                centerY - rectSizeY / 2,
                                centerX - rectPadding,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding / 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 + rectPadding / 2,
                                centerY + rectSizeY / 2, rectPaint);

                        canvas.drawRect(
                                centerX + rectSizeX / 2 + rectPadding * 2,
                                centerY - rectSizeY / 2,
                                centerX + rectSizeX / 2 * 2 + rectPadding * 2,
                                centerY + rectSizeY / 2, selPaint);

                        break;
                }

                // side bands leave the middle 45% of the width uncovered
                int sidePadding = (int) ((width - width * 0.45) / 2.0);
                // For width 1000 the expression gives (1000 - 450) / 2 = 275, so the bands cover x
                // 0–275 and 725–1000, and the cast drops any fraction. They are drawn after the
                // cells, so any part of a cell inside a band is painted over.
                Rect rectS;
                rectS = new Rect(0, 0, sidePadding, height);
                canvas.drawRect(rectS, paddingPaint);
                rectS = new Rect(width - sidePadding, 0, width, height);
                canvas.drawRect(rectS, paddingPaint);

                break;

            // Mode 3: three square cells, each rectSizeX on a side (rectSizeY is not used here),
            // stacked on the vertical center line with 2 * rectPadding between them; selPosition 0
            // is top, 1 middle, 2 bottom, and any other value draws no cell.
            case 3:

                switch(selPosition) {
                    case 0:

                        // E.g. centerY 800 and rectSizeX 60 give the top cell y 700–760, the
                        // middle 770–830 and the bottom 840–900.
                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY - rectSizeX / 2 - rectPadding * 2 - rectSizeX,
                                centerX + rectSizeX / 2,
                                centerY - rectSizeX / 2 - rectPadding * 2, selPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY - rectSizeX / 2,
                                centerX + rectSizeX / 2,
                                centerY + rectSizeX / 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY + rectSizeX / 2 + rectPadding * 2,
                                centerX + rectSizeX / 2,
                                centerY + rectSizeX / 2 + rectPadding * 2 + rectSizeX, rectPaint);
                        break;

                    case 1:

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY - rectSizeX / 2 - rectPadding * 2 - rectSizeX,
                                centerX + rectSizeX / 2,
                                centerY - rectSizeX / 2 - rectPadding * 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY - rectSizeX / 2,
                                centerX + rectSizeX / 2,
                                centerY + rectSizeX / 2, selPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY + rectSizeX / 2 + rectPadding * 2,
                                centerX + rectSizeX / 2,
                                centerY + rectSizeX / 2 + rectPadding * 2 + rectSizeX, rectPaint);

                        break;

                    case 2:

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY - rectSizeX / 2 - rectPadding * 2 - rectSizeX,
                                centerX + rectSizeX / 2,
                                centerY - rectSizeX / 2 - rectPadding * 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY - rectSizeX / 2,
                                centerX + rectSizeX / 2,
                                centerY + rectSizeX / 2, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX / 2,
                                centerY + rectSizeX / 2 + rectPadding * 2,
                                centerX + rectSizeX / 2,
                                centerY + rectSizeX / 2 + rectPadding * 2 + rectSizeX, selPaint);

                        break;
                }

                // The bands take (height - width) / 2 from the top and from the bottom, leaving a
                // width-by-width square in the middle when the view is taller than wide; e.g.
                // height 1600 and width 1000 give bands at y 0–300 and 1300–1600.
                Rect rectT;
                rectT = new Rect(0, 0, width, ((height - width) / 2));
                canvas.drawRect(rectT, paddingPaint);
                rectT = new Rect(0, height - ((height - width) / 2), width, height);
                canvas.drawRect(rectT, paddingPaint);

                break;

            // Mode 1: a two-by-two grid of rectSizeX by rectSizeY cells, each inset rectPadding
            // from both center lines; selPosition 0 is top-left, 1 top-right, 2 bottom-left, 3
            // bottom-right, any other value draws no cell, and no bands are drawn.
            case 1:

                switch(selPosition) {
                    case 0:

                        // E.g. with center (500, 800), rectSizeX 60 and rectSizeY 80 the top-left
                        // cell spans x 435–495 and y 715–795, and the bottom-right x 505–565 and y
                        // 805–885.
                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX - rectPadding,
                                centerY - rectPadding, selPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY - rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY + rectPadding,
                                centerX - rectPadding,
                                centerY + rectSizeY + rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY + rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY + rectSizeY + rectPadding, rectPaint);

                        break;

                    case 1:
                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX - rectPadding,
                                centerY - rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY - rectPadding, selPaint);

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY + rectPadding,
                                centerX - rectPadding,
                                centerY + rectSizeY + rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY + rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY + rectSizeY + rectPadding, rectPaint);

                        break;

                    case 2:

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX - rectPadding,
                                centerY - rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY - rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY + rectPadding,
                                centerX - rectPadding,
                                centerY + rectSizeY + rectPadding, selPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY + rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY + rectSizeY + rectPadding, rectPaint);

                        break;

                    case 3:

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX - rectPadding,
                                centerY - rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY - rectSizeY - rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY - rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX - rectSizeX - rectPadding,
                                centerY + rectPadding,
                                centerX - rectPadding,
                                centerY + rectSizeY + rectPadding, rectPaint);

                        canvas.drawRect(
                                centerX + rectPadding,
                                centerY + rectPadding,
                                centerX + rectSizeX + rectPadding,
                                centerY + rectSizeY + rectPadding, selPaint);

                        break;

                }
                break;

        }

    }


    /**
     * Changing the layout resets the highlight to cell 0, which every mode handles; neither setter
     * calls invalidate, so the new state appears on the next onDraw.
     */
    public void setCOLLAGEMODE(int COLLAGEMODE) {
        this.selPosition = 0;
        this.COLLAGEMODE = COLLAGEMODE;
    }

    /**
     * The index is stored without a range check: a value the current mode does not handle draws no
     * cells in modes 1 to 3 and highlights the first cell in mode 4.
     */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }
}
