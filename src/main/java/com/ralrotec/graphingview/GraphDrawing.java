package com.ralrotec.graphingview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralrotec.ViewUtils;
import com.ralrotec.cfoundation.SizeD;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GraphDrawing {
    /**
     * Growable float array of x, y pairs laid out as Canvas.drawLines expects, four floats per
     * segment. size counts the floats in use, not points, and values may be longer than size.
     */
    public static class PointBuffer {
        /**
         * A non-positive capacity still allocates one float so the array has a length; the first
         * append then grows it by the rule in addPoint.
         */
        public PointBuffer(int size) {
            if (size <= 0)
                this.values = new float[1];
            else
                this.values = new float[size];

            this.size = 0;
        }

        public void addPoint(float x, float y) {
            // Grows when fewer than two free floats remain. The new length is the larger of 1.25
            // times the used size and the used size plus 12, so it is at least 12 floats past
            // size: size 40 gives max(50, 52) = 52, size 100 gives max(125, 112) = 125. Used
            // floats are copied over one by one.
            if (this.size + 2 > this.values.length) {
                float[] newValues = new float[Math.max((int)(this.size * 1.25), this.size + 12)];
                for (int i = 0; i < this.size; i++)
                    newValues[i] = this.values[i];
                this.values = newValues;
            }
            this.values[this.size] = x;
            this.size += 1;
            this.values[this.size] = y;
            this.size += 1;

        }

        /**
         * Needs four free floats, so its growth test uses size + 4. After addPoint(A), addQuad(B),
         * addQuad(C) the floats read A B B C C; the sample builders then subtract 2 from size to
         * drop the unmatched trailing C, leaving the segments A-B and B-C for drawLines.
         */
        public void addQuad(float x, float y) {
            if (this.size + 4 > this.values.length) {
                float[] newValues = new float[Math.max((int)(this.size * 1.25), this.size + 12)];
                for (int i = 0; i < this.size; i++)
                    newValues[i] = this.values[i];
                this.values = newValues;
            }
            // append the point as end of the current segment and start of the next one
            this.values[this.size] = x;
            this.size += 1;
            this.values[this.size] = y;
            this.size += 1;
            this.values[this.size] = x;
            this.size += 1;
            this.values[this.size] = y;
            this.size += 1;
        }

        /**
         * Readers pass size as the float count to drawLines, since entries past size are unused or
         * left over from before a trim.
         */
        public float[] values;
        public int size;
    }

    /**
     * Scratch converter from data to pixel coordinates for one view. The sample builders set the
     * bounds and pixel size once, then for each sample write dataX and dataY, call computeScreen
     * and read pixelX and pixelY; the same instance is reused for every sample, so these fields
     * hold the last point converted.
     */
    public static class CoordinateMapper {
        public double dataX;
        public double dataY;
        public double xMin;
        public double xMax;
        public double yMin;
        public double yMax;
        public double width;
        public double height;
        /**
         * Results of the last computeScreen call, in pixels with y growing downward.
         */
        public double pixelX;
        public double pixelY;
        /**
         * computeScreen does not read this; the sample builders read it to decide whether a
         * sample's x goes into dataX or into dataY.
         */
        public boolean swapped = false;

        /**
         * Linear map with the y axis flipped. With xMin -10, xMax 10, width 400 and dataX 5: (5 +
         * 10) / 20 * 400 = 300. With yMin -5, yMax 5, height 200 and dataY 0: 200 - 0.5 * 200 =
         * 100. A value outside the bounds maps outside 0..width or 0..height.
         */
        public void computeScreen() {
            pixelX = (dataX - xMin) / Math.abs(xMax - xMin) * width;
            pixelY = height - (dataY - yMin) / Math.abs(yMax - yMin) * height;

            // Results are clamped to ±1e36 so they stay inside float range (about 3.4e38) when
            // callers cast them to float. NaN fails both comparisons and passes through unchanged.
            if (pixelX > 1e36)
                pixelX = 1e36;
            else if (pixelX < -1e36)
                pixelX = -1e36;

            if (pixelY > 1e36)
                pixelY = 1e36;
            else if (pixelY < -1e36)
                pixelY = -1e36;
        }

        /**
         * Same mapping as computeScreen for one value, without clamping; appendEdgePath uses it
         * for the fill edges it places several view spans outside the view.
         */
        public float screenX(double value) {
            return (float)((value - xMin) / Math.abs(xMax - xMin) * (float)width);
        }

        /**
         * Flipped like computeScreen: value yMax gives 0 and yMin gives height; no clamping.
         */
        public float screenY(double value) {
            return (float)(height - (value - yMin) / Math.abs(yMax - yMin) * height);
        }

    }

    /**
     * Per-pass drawing state handed to each draw routine as the ref argument of the callbacks.
     * xMin..yMax are the visible data bounds that routines map onto the canvas size. paint is one
     * object shared by all routines, so each sets the style, color and stroke width it needs
     * before drawing rather than relying on earlier values.
     */
    public static class DrawContext extends GraphingFoundation.GraphBase implements Cloneable {
        // painting values
        public Canvas canvas;
        public Paint paint;
        public SizeD size; // size of view
        /**
         * Palette indexed by each object's color index; an index outside 0..size-1, or none, falls
         * back to the object's own color.
         */
        public ArrayList<Integer> colors; // color scheme
        /**
         * Data-space bounds of the visible view; toScreenX and toScreenY treat xMin as the left
         * edge and yMin as the bottom edge.
         */
        public double xMin, xMax, yMin, yMax; // rectangular bounds of view

        // spares
        public double spareA, spareB;

        /**
         * Object.clone copies fields one by one, so the copy shares canvas, paint, size and colors
         * with the original and only the numeric fields are independent. If cloning throws, the
         * stack trace is printed and null is returned.
         */
        @Override
        protected Object clone() {
            DrawContext clone = null;
            try {
                clone = (DrawContext) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return clone;
        }
    }

    //------------------------------------------------------------
    // Style management
    //------------------------------------------------------------

    public static void applyStroke(GraphingFoundation.GraphObject graph, GraphDrawing.DrawContext context)
    {
        // Sets stroke style and a color: a color index in 0..colors.size()-1 picks from the
        // context palette, while a null, negative or too large index uses graph.getColor(). With
        // five palette colors, index 2 picks colors.get(2) and index 5 falls back. Stroke width is
        // left unchanged.
        final Paint paint = context.paint;
        paint.setStyle(Paint.Style.STROKE);

        if (graph.getColorIndex() != null && graph.getColorIndex() >= 0 && graph.getColorIndex() < context.colors.size())
            paint.setColor(context.colors.get(graph.getColorIndex()));
        else
            paint.setColor(graph.getColor());
    }

    /**
     * Same color choice as applyStroke, with fill style.
     */
    public static void applyFill(GraphingFoundation.GraphObject graph, GraphDrawing.DrawContext context)
    {
        final Paint paint = context.paint;
        paint.setStyle(Paint.Style.FILL);

        if (graph.getColorIndex() != null && graph.getColorIndex() >= 0 && graph.getColorIndex() < context.colors.size())
            paint.setColor(context.colors.get(graph.getColorIndex()));
        else
            paint.setColor(graph.getColor());
    }

    /**
     * Scales only the alpha of the chosen color and keeps red, green and blue. The int cast
     * truncates, so alpha 255 with factor 0.425 gives 108 (from 108.375). Returns the color it set
     * on the paint.
     */
    public static int applyFillAlpha(GraphingFoundation.GraphObject graph, double alpha, GraphDrawing.DrawContext context)
    {
        final Paint paint = context.paint;
        int baseColor;

        if (graph.getColorIndex() != null && graph.getColorIndex() >= 0 && graph.getColorIndex() < context.colors.size())
            baseColor = context.colors.get(graph.getColorIndex());
        else
            baseColor = graph.getColor();

        int fillColor = Color.argb((int)(Color.alpha(baseColor) * alpha), Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        return fillColor;
    }

    //------------------------------------------------------------
    // Point drawing
    //------------------------------------------------------------

    public static double crossSize    = 3.5;
    /**
     * Marker sizes in dp, converted with ViewUtils.dpToPx at draw time: crossSize is half the
     * length of each cross arm, dotRadius the dot's radius and squareSize the full side of the
     * square.
     */
    public static double dotRadius    = 3.25;
    public static double squareSize   = 3.5;

    /**
     * Fraction of a color's alpha used for polygon, ellipse and histogram fills; equation fills
     * use 0.975 of it.
     */
    public static double fillAlpha = 0.425;
    /**
     * Default for whether the sample builders make Paths when their method argument is not 0, 1 or
     * 2.
     */
    public static boolean useCachedPaths = true;
    
    /**
     * x and y are screen pixels. The cross is built around the origin and drawn by translating the
     * canvas to the point and back, so one Path serves every cross and the back translation leaves
     * the matrix as it was. crossPath keeps the size from its first build, so a later change to
     * crossSize shows only after crossPath is set back to null.
     */
    public static void drawCross(double x, double y, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        // The 1.5 dp width stays set on the shared paint after this call.
        paint.setStrokeWidth(ViewUtils.dpToPx(1.5f));
        canvas.translate((float)x, (float)y);
        if (crossPath == null)
        {
            crossPath = new Path();
            crossPath.moveTo(0.0f - ViewUtils.dpToPx((float)GraphDrawing.crossSize), 0.0f);
            crossPath.lineTo(0.0f + ViewUtils.dpToPx((float)GraphDrawing.crossSize), 0.0f);

            crossPath.moveTo(0.0f, 0.0f - ViewUtils.dpToPx((float)GraphDrawing.crossSize));
            crossPath.lineTo(0.0f, 0.0f + ViewUtils.dpToPx((float)GraphDrawing.crossSize));
        }

        canvas.drawPath(crossPath, paint);
        canvas.translate((float)-x, (float)-y);
    }

    /**
     * x and y are screen pixels; the square of side squareSize dp is centered on them and drawn in
     * whatever style the caller set on the paint.
     */
    public static void drawSquare(double x, double y, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        paint.setStrokeWidth(ViewUtils.dpToPx(1.5f));
        float size = ViewUtils.dpToPx((float)GraphDrawing.squareSize);
        canvas.drawRect((float)x - size * 0.5f, (float)y - size * 0.5f, (float)x + size * 0.5f, (float)y + size * 0.5f, paint);
    }

    /**
     * Circle of radius dotRadius dp at a screen position, in the caller's paint style; a filled
     * paint gives a dot, a stroked one a ring.
     */
    public static void drawDot(double x, double y, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        paint.setStrokeWidth(ViewUtils.dpToPx(1.5f));
        canvas.drawCircle((float)x, (float)y, ViewUtils.dpToPx((float)GraphDrawing.dotRadius), paint);
    }

    /**
     * Maps a data x to a screen x across the canvas width. The first two branches use the same
     * formula; only NaN, for which every comparison is false, reaches the last branch, which
     * returns 0. With xMin -10, xMax 10 on a 400 pixel canvas, x = 5 gives 300 and x = -30 gives
     * -400.
     */
    public static float toScreenX(Canvas canvas, double x, double xMin, double xMax)
    {
        double xDraw = 0;

        if (xMin <= x && x <= xMax)
        {
            xDraw = (x - xMin) / Math.abs(xMax - xMin) * canvas.getWidth();
        }
        else if (x < xMin || xMax < x)
        {

            xDraw = (x - xMin) / Math.abs(xMax - xMin) * canvas.getWidth();
        }
        else
        {
            return 0.0f;
        }

        // Results at or past ±1e30 become float infinities rather than large finite values.
        if (xDraw <= -1e30)
            return Float.NEGATIVE_INFINITY;
        else if (xDraw >= 1e30)
            return Float.POSITIVE_INFINITY;
        else
        	return (float)xDraw;
    }

    /**
     * Same as toScreenX with the axis flipped: y = yMax gives 0 and y = yMin gives the canvas
     * height. With yMin -5, yMax 5 on a 200 pixel canvas, y = 0 gives 100 and y = 10 gives -100,
     * above the top edge; NaN returns 0.
     */
    public static float toScreenY(Canvas canvas, double y, double yMin, double yMax)
    {
        double yDraw = 0;

        if (yMin <= y && y <= yMax)
        {
            yDraw = canvas.getHeight() - (y - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();
        }
        else if (y < yMin || yMax < y)
        {
            yDraw = canvas.getHeight() - (y - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();
        }
        else
        {
            return 0.0f;
        }

        if (yDraw <= -1e30)
            return Float.NEGATIVE_INFINITY;
        else if (yDraw >= 1e30)
            return Float.POSITIVE_INFINITY;
        else 
            return (float)yDraw;
    }

    /**
     * Cuts the segment (x0, y0)-(x1, y1) so its ends lie just outside the data view, then writes
     * both ends in screen pixels into p1 and p2. Ends are moved along the line a * x + b * y + c =
     * 0 through both points, with a = y0 - y1 and b = x1 - x0. Ends inside the view are kept, and
     * a segment wholly outside on one side is converted without being cut.
     */
    public static int clipSegment(Canvas canvas, double x0, double y0, double x1, double y1, double xMin, double xMax, double yMin, double yMax, PointF p1, PointF p2)
    {
        // line coefficients (a * x + b * y + c = 0)
        double a = (y0 - y1),
               b = (x1 - x0),
               c = (x0 - x1) * y0 + (y1 - y0) * x0,
               FMAX = (xMax - xMin);

        // horizontal extent of the segment
        double xLow = x0 < x1 ? x0 : x1;
        double xHigh = x0 > x1 ? x0 : x1;

        // compute directions
        int rng0 = y0 < y1 ? -1 : y0 == y1 ? 0 : 1;
        int rng1 = y0 > y1 ? 1 : y0 == y1 ? 0 : -1;

        // perform clippings
        double tx0, ty0, tx1, ty1;

        // x vertical clippings (y = -(c + a * x) / b)
        tx0 = x0;
        tx1 = x1;
        ty0 = y0;
        ty1 = y1;

        // If the segment crosses xMin, the end left of it moves to xMin minus 0.1% of the view
        // width and its y comes from the line; b is not 0 here, since a crossing needs x0 != x1.
        // With view x 0..10 and segment (-5, 0)-(5, 10): a = -10, b = 10, c = -50, so tx0 = -0.01
        // and ty0 = 5 - 0.01 = 4.99.
        if (xLow < xMin && xMin < xHigh)
        {
            if (tx0 < xMin)
            {
                tx0 = xMin - FMAX * 1e-3;
                ty0 = -c / b - a / b * tx0;
            }
            else
            {
                tx1 = xMin - FMAX * 1e-3;
                ty1 = -c / b - a / b * tx1;
            }
        }

        // The crossing of xMax moves the end right of it to xMax plus the margin. The test reads
        // tx0 as the step above left it, so for a segment spanning both bounds the two steps move
        // opposite ends.
        if (xLow < xMax && xMax < xHigh)
        {
            if (xMax < tx0)
            {
                tx0 = xMax + FMAX * 1e-3;
                ty0 = -c / b - a / b * tx0;
            }
            else
            {
                tx1 = xMax + FMAX * 1e-3;
                ty1 = -c / b - a / b * tx1;
            }
        }

        int dom0 = tx0 < tx1 ? -1 : tx0 == tx1 ? 0 : 1;
        int dom1 = tx0 > tx1 ? 1 : tx0 == tx1 ? 0 : -1;

        // y horizontal clippings (x = -(c + b * y) / a)
        double yLow = ty0 < ty1 ? ty0 : ty1;
        double yHigh = ty0 > ty1 ? ty0 : ty1;

        // Vertical cutting works on the ends left by the x step. When ty0 and ty1 differ the line
        // is not horizontal, so a is not 0 and x can be solved from y. An end below yMin moves to
        // yMin minus a margin that is 0.1% of the x range FMAX, not of the y range.
        if (yLow < yMin && yMin < yHigh)
        {
            if (ty0 < yMin)
            {
                ty0 = yMin - FMAX * 1e-3;
                tx0 = -c / a - b / a * ty0;
            }
            else
            {
                ty1 = yMin - FMAX * 1e-3;
                tx1 = -c / a - b / a * ty1;
            }
        }

        // Likewise an end above yMax moves to yMax plus that margin, again testing ty0 as already
        // updated.
        if (yLow < yMax && yMax < yHigh)
        {
            if (yMax < ty0)
            {
                ty0 = yMax + FMAX * 1e-3;
                tx0 = -c / a - b / a * ty0;
            }
            else
            {
                ty1 = yMax + FMAX * 1e-3;
                tx1 = -c / a - b / a * ty1;
            }
        }

        // reposition to screen coordinates
        p1.set((float)(canvas.getWidth() * ((tx0 - xMin) / Math.abs(xMax - xMin))), (float)(canvas.getHeight() - (ty0 - yMin) / Math.abs(yMax - yMin) * canvas.getHeight()));
        p2.set((float)(canvas.getWidth() * ((tx1 - xMin) / Math.abs(xMax - xMin))), (float)(canvas.getHeight() - (ty1 - yMin) / Math.abs(yMax - yMin) * canvas.getHeight()));

        // The return value is 0 in every case; callers read the result only from p1 and p2.
        return 0;
    }

    /**
     * Matches the object's exact runtime class with equals, so an unlisted class, including a
     * subclass of a listed one, keeps a null drawer and dispatchDraw draws nothing for it.
     * Pairings to note: ParametricFunction gets areaDrawer, PolarFunction areaDrawer2,
     * DerivedFunctionObject inequalityDrawer, and BoundedObject dotSeriesDrawer, whose routine
     * draws nothing.
     */
    public static void assignPainter(GraphingFoundation.GraphObject graph)
    {
        final Class graphClass = graph.getClass();
        if (graphClass.equals(GraphingFoundation.PointObject.class))
            graph.drawer = pointDrawer;
        else if (graphClass.equals(GraphingFoundation.FunctionObject.class))
            graph.drawer = equationDrawer;
        else if (graphClass.equals(GraphingFoundation.ParametricFunction.class))
            graph.drawer = areaDrawer;
        else if (graphClass.equals(GraphingFoundation.PolarFunction.class))
            graph.drawer = areaDrawer2;
        else if (graphClass.equals(GraphingFoundation.SequenceFunction.class))
            graph.drawer = sequenceDrawer;
        else if (graphClass.equals(GraphingFoundation.DerivedFunctionObject.class))
            graph.drawer = inequalityDrawer;
        else if (graphClass.equals(GraphingFoundation.RangedFunctionObject.class))
            graph.drawer = rangeDrawer;
        else if (graphClass.equals(GraphingFoundation.InequalityOrObject.class))
            graph.drawer = inequalityOrDrawer;
        else if (graphClass.equals(GraphingFoundation.LineObject.class))
            graph.drawer = lineDrawer;
        else if (graphClass.equals(GraphingFoundation.BoundaryObject.class))
            graph.drawer = lineEqnDrawer;
        else if (graphClass.equals(GraphingFoundation.TextObject.class))
            graph.drawer = textDrawer;
        else if (graphClass.equals(GraphingFoundation.PolylineObject.class))
            graph.drawer = polylineDrawer;
        else if (graphClass.equals(GraphingFoundation.StatPlot.class))
            graph.drawer = statPathDrawer;
        else if (graphClass.equals(GraphingFoundation.PolygonObject.class))
            graph.drawer = curveDrawer;
        else if (graphClass.equals(GraphingFoundation.EllipseObject.class))
            graph.drawer = arcDrawer;
        else if (graphClass.equals(GraphingFoundation.BoundedObject.class))
            graph.drawer = dotSeriesDrawer;
        else if (graphClass.equals(GraphingFoundation.MarkerObject.class))
            graph.drawer = markerDrawer;
    }

    /**
     * Assigns the drawer on first use and keeps it on the object, so later calls skip the class
     * lookup. The context goes in as the callback's ref argument and the third argument is null.
     */
    public static void dispatchDraw(GraphingFoundation.GraphObject graph, GraphDrawing.DrawContext context) {
        if (graph == null) return;

        if (graph.drawer == null)
            assignPainter(graph);

        if (graph.drawer != null)
            graph.drawer.draw(graph, context, null);
        
        return;
    }

    /**
     * x and y are data coordinates. The marker is drawn only when the point lies inside the view,
     * edges included, and at its screen position; the caller must set the paint's color and style
     * first.
     */
    public static void drawMarkerAt(double x, double y, GraphingFoundation.GPointType pointType, GraphDrawing.DrawContext context)
    {
        // do not draw marker if out of view
        if (x < context.xMin || context.xMax < x)
            return;
        if (y < context.yMin || context.yMax < y)
            return;

        // convert data coordinates to screen based coordinates
        float xDraw = toScreenX(context.canvas, x, context.xMin, context.xMax);
        float yDraw = toScreenY(context.canvas, y, context.yMin, context.yMax);

        // draw different types
        switch (pointType)
        {
            case GPointCross:
                drawCross(xDraw, yDraw, context);
                break;

            case GPointSquare:
                drawSquare(xDraw, yDraw, context);
                break;

            // Dot also covers any other point type.
            case GPointDot:
            default:
                drawDot(xDraw, yDraw, context);
                break;
        }
    }

    /**
     * Shared cross path around the origin, built on the first drawCross call and reused by every
     * later one.
     */
    public static Path crossPath;

    /**
     * Filled dot for a data point whose radius grows with size: (dotRadius + max(0, size - 1.25))
     * dp, halved. size 2.25 gives (3.25 + 1) dp * 0.5 = 2.125 dp; size 1 gives 1.625 dp. applyFill
     * styles context.paint, while the circle is drawn with the paint argument.
     */
    public static void drawDotCircle(GraphingFoundation.GraphObject graph, double x, double y, double size, DrawContext context, Paint paint)
    {
        final Canvas canvas = context.canvas;

        // fills with color
        GraphDrawing.applyFill(graph, context);

        // convert data coords to screen system
        float xDraw = GraphDrawing.toScreenX(canvas, x, context.xMin, context.xMax);
        float yDraw = GraphDrawing.toScreenY(canvas, y, context.yMin, context.yMax);
        float radius = 0.0f;

        // paint dot radius circles
        radius = size >= 1.25 ? (float)(0.0f + (size - 1.25)) : 0.0f;
        canvas.drawCircle(xDraw, yDraw, ViewUtils.dpToPx((float)GraphDrawing.dotRadius + radius) * 0.5f, paint);
    }

    /**
     * Like drawDotCircle with a 1.5 dp larger base and growth from size 1.75: radius = (dotRadius
     * + 1.5 + max(0, size - 1.75)) dp * 0.5. size 1 gives 4.75 dp * 0.5 = 2.375 dp; size 2.75
     * gives 5.75 dp * 0.5 = 2.875 dp.
     */
    public static void drawRingCircle(GraphingFoundation.GraphObject graph, double x, double y, double size, DrawContext context, Paint paint)
    {
        final Canvas canvas = context.canvas;

        // fills with color
        GraphDrawing.applyFill(graph, context);

        // convert data coordinates to screen system
        final float xDraw = GraphDrawing.toScreenX(canvas, x, context.xMin, context.xMax);
        final float yDraw = GraphDrawing.toScreenY(canvas, y, context.yMin, context.yMax);
        float radius = 0.0f;

        radius = size >= 1.75 ? (float)(1.5f + (size - 1.75)) : 1.5f;
        radius = ViewUtils.dpToPx((float)GraphDrawing.dotRadius + radius) * 0.5f;
        canvas.drawCircle(xDraw, yDraw, radius, paint);
    }

    /**
     * Outlined circle with radius (dotRadius + 5.5 + max(0, size - 2)) dp * 0.5, so size 3 gives
     * 9.75 dp * 0.5 = 4.875 dp, stroked 1.35 dp wide on context.paint.
     */
    public static void drawLargeCircle(GraphingFoundation.GraphObject graph, double x, double y, double size, DrawContext context, Paint paint)
    {
        final Canvas canvas = context.canvas;

        // strokes with color
        GraphDrawing.applyStroke(graph, context);

        // convert data coordinates to screen system
        float xDraw = GraphDrawing.toScreenX(canvas, x, context.xMin, context.xMax);
        float yDraw = GraphDrawing.toScreenY(canvas, y, context.yMin, context.yMax);
        float radius = 0.0f;

        // paint ring circles
        radius = size > 2 ? (float)(5.5f + (size - 2)) : 5.5f;
        radius = ViewUtils.dpToPx((float)GraphDrawing.dotRadius + radius);

        context.paint.setStrokeWidth(ViewUtils.dpToPx(1.35f));
        canvas.drawCircle(xDraw, yDraw, radius * 0.5f, paint);
    }

    //------------------------------------------------------------
    // Path clipping
    //------------------------------------------------------------
    public static void clipPath(Path path, Object graph, GraphDrawing.DrawContext context, float width)
    {
        // Replaces path with its intersection with the canvas rect grown by twice width on each
        // side; width is the stroke width in pixels. Edges that the cut adds therefore lie off the
        // visible canvas, and a stroke of that width along them stays off screen too, while far
        // points (the mappers clamp only at ±1e36) are cut away before drawing.
        Canvas canvas = context.canvas;

        // clipping rect of the view, enlarged by twice the stroke width on each side
        Path clipPath = new Path();
        path.incReserve(4);

        // create rect for view bounds
        clipPath.addRect(-(2.0f * width), -(2.0f * width), (float)(canvas.getWidth() + 2.0f * width), (float)(canvas.getHeight() + 2.0f * width), Path.Direction.CW);
        // Path.op with INTERSECT stores the result in path itself, so the caller's path, often one
        // cached on an object, is changed.
        path.op(clipPath, Path.Op.INTERSECT);
    }

    //------------------------------------------------------------
    // Drawing procedures
    //------------------------------------------------------------

    public static enum GEqnClipResult {GEqnClipCancel, GEqnClipNone, GEqnClipDone}
    /**
     * Narrows the canvas clip to the screen rectangle of the object's data bounds, leaving a side
     * open where the bound is infinite. Returns GEqnClipNone when all four sides are infinite and
     * GEqnClipCancel when the bounds lie wholly outside the current clip, in both cases without
     * touching the canvas. GEqnClipDone means canvas.save was called and the caller must call
     * canvas.restore once.
     */
    public static GraphDrawing.GEqnClipResult clipToView(GraphingFoundation.BoundedObject bounded, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;

        context.size.getWidth();
        context.size.getHeight();

        // xLeft and xRight start as the data bounds; an infinite side keeps its infinity, which
        // still compares correctly against screen values below, while a finite side is replaced by
        // its screen x.
        double xLeft = bounded.getXMin(), xRight = bounded.getXMax(), yUp, yDown;
        bounded.getYMin();
        bounded.getYMax();

        // count the unbounded sides
        int lies;

        // lies counts the infinite sides, one per bound.
        if (bounded.getXMin() <= Double.NEGATIVE_INFINITY)
        {
            lies = 1;
        }
        else
        {
            xLeft = toScreenX(canvas, bounded.getXMin(), context.xMin, context.xMax);
            lies = 0;
        }

        if (bounded.getYMin() <= Double.NEGATIVE_INFINITY)
        {
            // yDown is the bottom edge on screen, the larger y, because screen y grows downward;
            // an infinite lower bound leaves it at +infinity.
            yDown = Double.POSITIVE_INFINITY;
            lies += 1;
        }
        else
            yDown = toScreenY(canvas, bounded.getYMin(), context.yMin, context.yMax);

        if (bounded.getXMax() >= Double.POSITIVE_INFINITY)
        {
            lies += 1;
        }
        else
            xRight = toScreenX(canvas, bounded.getXMax(), context.xMin, context.xMax);

        // yUp is the top edge, the smaller screen y; an infinite upper bound sets it to -infinity.
        if (bounded.getYMax() >= Double.POSITIVE_INFINITY)
        {
            yUp = Double.NEGATIVE_INFINITY;
            lies += 1;
        }
        else
            yUp = toScreenY(canvas, bounded.getYMax(), context.yMin, context.yMax);

        // exit if all vertices are unbounded
        if (lies == 4)
            return GEqnClipResult.GEqnClipNone;

        //	we check four bounding vertices to see if any of them lies in range or not

        Rect bounds;
        // Starts from the canvas's current clip in current coordinates, so any earlier clip still
        // applies.
        bounds = canvas.getClipBounds();
        RectF rect = new RectF(bounds);

        //	four bounding vertices
        //	(xLeft,  yUp)   (xRight, yUp)
        //	(xLeft,  yDown) (xRight, yDown)

        // define new clipping rect from old clipping rect
        if (rect.right < xLeft)      return GEqnClipResult.GEqnClipCancel;
        // Each side first rejects the object if it lies wholly beyond that side of the clip, then
        // pulls the clip in. With a clip 0..400 wide, xLeft 100 and xRight 500, left becomes 100
        // and right stays 400; with xLeft 450 the test just above returns GEqnClipCancel.
        if (rect.left  < xLeft)      rect.left   = (float)xLeft;
        if (xRight     < rect.left)  return GEqnClipResult.GEqnClipCancel;
        if (xRight     < rect.right) rect.right  = (float)xRight;
        if (rect.top   > yDown)      return GEqnClipResult.GEqnClipCancel;
        if (rect.bottom> yDown)      rect.bottom = (float)yDown;
        if (yUp        > rect.bottom)return GEqnClipResult.GEqnClipCancel;
        if (rect.top   < yUp)        rect.top    = (float)yUp;

        // save canvas state and clip to the new rect
        canvas.save();
        // After the save, the rect is limited to the canvas size.
        rect.top    = Math.max(0, rect.top);
        rect.left   = Math.max(0, rect.left);
        rect.right  = Math.min(canvas.getWidth(), rect.right);
        rect.bottom = Math.min(canvas.getHeight(), rect.bottom);
        // clipRect intersects the existing clip; the caller's matching restore undoes it.
        canvas.clipRect(rect);

        return GEqnClipResult.GEqnClipDone;
    }

    /**
     * Unlike drawPointObject, reads point.x and point.y as screen pixels: points outside the
     * canvas are skipped and the marker is drawn without conversion. Dots are filled, crosses and
     * squares stroked.
     */
    public static void drawPointMarker(GraphingFoundation.PointObject point, GraphDrawing.DrawContext context)
    {
        // check if clipped
        if (point.x < 0 || point.x > context.canvas.getWidth())
            return;
        if (point.y < 0 || point.y > context.canvas.getHeight())
            return;

        // get drawing properties
        if (point.pointType == GraphingFoundation.GPointType.GPointDot)
            applyFill(point, context);
        else
            applyStroke(point, context);

        // draw marker points
        switch (point.pointType)
        {
            case GPointCross:
                drawCross(point.x, point.y, context);
                break;

            case GPointSquare:
                drawSquare(point.x, point.y, context);
                break;

            default:
            case GPointDot:
                drawDot(point.x, point.y, context);
                break;
        }
    }

    /**
     * Reads point.x and point.y as data coordinates: styles the paint, fill for dots and stroke
     * for the rest, and leaves the view test and conversion to drawMarkerAt.
     */
    public static void drawPointObject(GraphingFoundation.PointObject point, GraphDrawing.DrawContext context)
    {
        // get drawing properties
        if (point.pointType == GraphingFoundation.GPointType.GPointDot)
            applyFill(point, context);
        else
            applyStroke(point, context);

        // draw marker points
        drawMarkerAt(point.x, point.y, point.pointType, context);
    }

    /**
     * lineType picks the shape: a vertical line spans the canvas height at startX and a horizontal
     * one spans the width at startY, each skipped when that coordinate lies outside the view. Any
     * other type is the segment from (startX, startY) to (endX, endY), cut to the view by
     * clipSegment. lineWidth is in dp.
     */
    public static void drawLineSegment(GraphingFoundation.LineObject line, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        switch (line.lineType)
        {
            case GLineVertical:
            {
                // The test is in data space, edges included.
                if (line.startX < context.xMin || context.xMax < line.startX)
                    return;

                applyStroke(line, context);
                paint.setStrokeWidth(ViewUtils.dpToPx((float)line.lineWidth));
                float x = toScreenX(context.canvas, line.startX, context.xMin, context.xMax);
                canvas.drawLine(x, 0.0f, x, canvas.getHeight(), paint);
                break;
            }
            case GLineHorizontal:
            {
                if (line.startY < context.yMin || context.yMax < line.startY)
                    return;

                applyStroke(line, context);
                paint.setStrokeWidth(ViewUtils.dpToPx((float)line.lineWidth));
                float y = toScreenY(context.canvas, line.startY, context.yMin, context.yMax);
                canvas.drawLine(0.0f, y, canvas.getWidth(), y, paint);
                break;
            }
            default:
            {
                applyStroke(line, context);
                paint.setStrokeWidth(ViewUtils.dpToPx((float)line.lineWidth));

                // clipSegment writes the screen ends into p0 and p1.
                PointF p0 = new PointF(), p1 = new PointF();
                clipSegment(context.canvas, line.startX, line.startY, line.endX, line.endY, context.xMin, context.xMax, context.yMin, context.yMax, p0, p1);
                canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);
            }
        };
    }

    /**
     * Draws the line coefX * x + coefY * y + constant = 0 across the view and a marker at (xValue,
     * yValue). The marker is filled whatever its point type, since applyFill comes before
     * drawMarkerAt. y is solved at both ends of the view widened by 0.25% of its width, then the
     * segment is cut by clipSegment; with view x -10..10 the bias is 0.05, so y is solved at
     * -10.05 and 10.05.
     */
    public static void drawLineEquation(GraphingFoundation.BoundaryObject line, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        // draw marker at the reference point
        applyFill(line, context);
        drawMarkerAt(line.xValue, line.yValue, line.pointType, context);

        // solve for two sides of border lines
        double xLeft = context.xMin;
        double xRight = context.xMax;
        double xLeftBias = (xRight - xLeft) * 0.0025;

        xLeft = xLeft - xLeftBias;
        // x != x holds only for NaN; a widened bound that became NaN or infinite falls back to the
        // view bound.
        if (xLeft != xLeft || Math.abs(xLeft) == Double.POSITIVE_INFINITY)
            xLeft = context.xMin;

        xRight = xRight + xLeftBias;
        if (xRight != xRight || Math.abs(xRight) == Double.POSITIVE_INFINITY)
            xRight = context.xMax;

        // compute bounding points
        double yLeft = (-line.constant - line.coefX * xLeft) / line.coefY;
        // y = (-constant - coefX * x) / coefY; for 2x + y - 4 = 0 at x = 1 this gives (4 - 2) / 1
        // = 2.
        double yRight = (-line.constant - line.coefX * xRight) / line.coefY;

        // draw line
        applyStroke(line, context);
        paint.setStrokeWidth(ViewUtils.dpToPx((float)line.lineWidth));

        // apply clipping to axial size
        PointF p1 = new PointF(), p2 = new PointF();
        clipSegment(canvas, xLeft, yLeft, xRight, yRight, context.xMin, context.xMax, context.yMin, context.yMax, p1, p2);
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
    }

    /**
     * text.x and text.y are data coordinates. The text is offset from that anchor by its measured
     * bounds and alignment and drawn in the object's fill color; the paint's text size is put back
     * afterwards so later text keeps its size. textSize is in dp.
     */
    public static void drawText(GraphingFoundation.TextObject text, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        // resolve text color from color indexed slot
        int color;

        if (text.getColorIndex() != null && text.getColorIndex() >= 0 && text.getColorIndex() < context.colors.size())
            color = context.colors.get(text.getColorIndex());
        else
            color = text.getColor();

        // apply transform
        float xDraw = toScreenX(canvas, text.x, context.xMin, context.xMax);
        float yDraw = toScreenY(canvas, text.y, context.yMin, context.yMax);

        // Default offsets: 2 pixels right of the anchor, baseline on the anchor.
        float xBias = 2.0f, yBias = 0.0f;
        Rect bounds = new Rect();
        float savedSize = paint.getTextSize();

        // compute text size
        paint.setTextSize(ViewUtils.dpToPx(text.textSize));
        // Bounds are measured at the new text size, before the offsets are chosen from them.
        paint.getTextBounds(text.text, 0, text.text.length(), bounds);

        // compute bounding tags for text
        if (text.horizontalAlign == GraphingFoundation.GTextAlign.GTextAlignCenter)
            xBias = (float)(-bounds.width() * 0.5);
        else if (text.horizontalAlign == GraphingFoundation.GTextAlign.GTextAlignRightTop)
            xBias = -bounds.width() - ViewUtils.dpToPx(3);
        else if (text.horizontalAlign == GraphingFoundation.GTextAlign.GTextAlignLeftBot)
            xBias = ViewUtils.dpToPx(3);

        // Horizontal offsets above: Center moves left by half the width (a 40 pixel text moves 20
        // pixels), RightTop ends the text 3 dp left of the anchor, LeftBot starts it 3 dp right.
        // Vertical ones below shift the baseline: Center down by half the height, RightTop down by
        // the height plus 3 dp so the text hangs below the anchor, LeftBot up by 3 dp so it sits
        // above.
        if (text.verticalAlign == GraphingFoundation.GTextAlign.GTextAlignCenter)
            yBias = (float)(bounds.height() * 0.5);
        else if (text.verticalAlign == GraphingFoundation.GTextAlign.GTextAlignRightTop)
            yBias = bounds.height() + ViewUtils.dpToPx(3);
        else if (text.verticalAlign == GraphingFoundation.GTextAlign.GTextAlignLeftBot)
            yBias = -ViewUtils.dpToPx(3);

        // set style for drawing text
        applyFill(text, context);

        // draw text
        canvas.drawText(text.text, xDraw + xBias, yDraw + yBias, paint);

        // restore original text size
        paint.setTextSize(savedSize);
    }

    /**
     * Joins the points in order as separate segments, then draws a marker at each point inside the
     * view. Needs at least two points, and xPoints and yPoints must each hold at least pointCount
     * values. lineWidth is in dp.
     */
    public static void drawPolyline(GraphingFoundation.PolylineObject line, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        if (line.pointCount <= 1 || line.xPoints == null || line.yPoints == null)
            return;

        applyStroke(line, context);
        paint.setStrokeWidth(ViewUtils.dpToPx((float)line.lineWidth));

        // data bounds xMin, xMax, yMin, yMax
        final double[] xValues = line.xPoints;
        final double[] yValues = line.yPoints;
        final int count = line.pointCount;
        final double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;

        // compute drawn values of points
        double xDraw = 0, yDraw = 0;
        // Each point after the first ends one segment and, unless last, starts the next: for 3
        // points the array is p0 p1 p1 p2, (3 - 1) * 4 = 8 floats for 2 segments.
        float[] pointValues = new float[(count - 1) * 4];

        // initialization for first coordinate
        pointValues[0] = toScreenX(canvas, xValues[0], xMin, xMax);
        pointValues[1] = toScreenY(canvas, yValues[0], yMin, yMax);

        for (int i = 1, index = 2; i < count; i++)
        {
            // The first point goes through toScreenX and toScreenY; later points use the same
            // formula inline with ±1e36 clamping instead of their infinity and NaN handling.
            xDraw = (xValues[i] - xMin) / Math.abs(xMax - xMin) * canvas.getWidth();
            yDraw = canvas.getHeight() - (yValues[i] - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();

            if (xDraw > 1e36) xDraw = 1e36;
            else if (xDraw < -1e36) xDraw = -1e36;
            if (yDraw > 1e36) yDraw = 1e36;
            else if (yDraw < -1e36) yDraw = -1e36;

            pointValues[index] = (float)xDraw;
            index += 1;
            pointValues[index] = (float)yDraw;
            index += 1;

            if (i < count - 1)
            {
                pointValues[index] = (float)xDraw;
                index += 1;
                pointValues[index] = (float)yDraw;
                index += 1;
            }
        }

        // draw lines
        Paint.Cap savedCap = paint.getStrokeCap();
        // drawLines strokes each segment on its own with no joins, so round caps fill the corners
        // where consecutive segments meet; the previous cap is restored afterwards.
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLines(pointValues, paint);
        paint.setStrokeCap(savedCap);

        // draw points at given positions
        switch (line.pointType)
        {
            case GPointCross:
                applyStroke(line, context);
                // Markers are drawn only for points inside the view, edges included, converted
                // with toScreenX and toScreenY; each branch sets its own paint style first.
                for (int i = 0; i < count; i++)
                {
                    if (xValues[i] < context.xMin || context.xMax < xValues[i])
                        continue;
                    if (yValues[i] < context.yMin || context.yMax < yValues[i])
                        continue;

                    xDraw = toScreenX(context.canvas, xValues[i], context.xMin, context.xMax);
                    yDraw = toScreenY(context.canvas, yValues[i], context.yMin, context.yMax);
                    drawCross(xDraw, yDraw, context);
                }
                break;

            case GPointSquare:
                applyStroke(line, context);
                for (int i = 0; i < count; i++)
                {
                    if (xValues[i] < context.xMin || context.xMax < xValues[i])
                        continue;
                    if (yValues[i] < context.yMin || context.yMax < yValues[i])
                        continue;

                    xDraw = toScreenX(context.canvas, xValues[i], context.xMin, context.xMax);
                    yDraw = toScreenY(context.canvas, yValues[i], context.yMin, context.yMax);
                    drawSquare(xDraw, yDraw, context);
                }
                break;

            case GPointDot:
            default:
                applyFill(line, context);
                for (int i = 0; i < count; i++)
                {
                    if (xValues[i] < context.xMin || context.xMax < xValues[i])
                        continue;
                    if (yValues[i] < context.yMin || context.yMax < yValues[i])
                        continue;

                    xDraw = toScreenX(context.canvas, xValues[i], context.xMin, context.xMax);
                    yDraw = toScreenY(context.canvas, yValues[i], context.yMin, context.yMax);
                    drawDot(xDraw, yDraw, context);
                }
                break;
        }
    }

    /**
     * Plots a statistics object from the values of its x and y list variables as a line, bars or
     * markers. Nothing is drawn when neither list has items, for example an empty x list with no y
     * list. A missing y list becomes all 1s, a missing x list becomes the indexes 1..n, and lists
     * of different length draw nothing. Any exception during bar summing or drawing ends the draw
     * quietly, possibly after part of it is on the canvas.
     */
    public static void drawStatPath(GraphingFoundation.StatPlot path, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;
        ArrayList<MCObject> tx = null, ty = null;

        // obtain list from group
        MCObject.MCList xList = null, yList = null;
        // The variables' values are cast to MCList; a value of another type throws here, outside
        // the try blocks.
        if (path.xList != null)
            xList = (MCObject.MCList)path.xList.getValue();
        if (path.yList != null)
            yList = (MCObject.MCList)path.yList.getValue();

        // get two arrays
        if (xList != null)
            tx = xList.getList();
        if (yList != null)
            ty = yList.getList();

        // return if none of them available
        if ((xList == null || tx.size() <= 0) && (yList == null || ty.size() <= 0))
            return;

        // fill missing array with default values
        if (ty == null)
        {
            // Reached when only the x list has items: every y defaults to 1, one shared MCObject
            // for all entries.
            ty = new ArrayList<MCObject>(tx.size());
            MCObject empty = MCObject.fromReal(1);
            for (int i = 0; i < tx.size(); i++)
                ty.add(empty);
        }

        // fill missing x array with indices
        if (tx == null)
        {
            // Reached when only the y list has items: x becomes 1, 2, 3, ... so y values are
            // plotted against their position.
            tx = new ArrayList<MCObject>(ty.size());
            for (int i = 0; i < ty.size(); i++)
                tx.add(MCObject.fromReal(i + 1));
        }

        // ensure size of two arrays match
        if (tx.size() != ty.size())
            return;

        // if it is histogram, add up scores for same slot
        if (path.statType == GraphingFoundation.GSTATPathType.GSTATPathBar)
        {
            // Bars sum y values that share an integer x slot. The int cast truncates toward zero,
            // so x 1.2 and 1.9 both land in slot 1 (y 2 and 3 give one bar of 5), and -0.5 and 0.5
            // both land in slot 0. The lists are rebuilt in HashMap iteration order, which is not
            // sorted; the bar width step below sorts its own copy.
            try
            {
                // sum up all scores for same slot
                HashMap<Integer, Double> values = new HashMap<Integer, Double> (tx.size());
                for (int i = 0; i < tx.size(); i++)
                {
                    MCObject xValue = tx.get(i), yValue = ty.get(i);
                    Double score = values.get((int)xValue.Number.doubleValue());

                    if (score == null)
                        values.put((int)xValue.Number.doubleValue(), yValue.Number.doubleValue());
                    else
                        values.put((int)xValue.Number.doubleValue(), score + yValue.Number.doubleValue());
                }

                // reassign array with summed scores
                tx = new ArrayList<MCObject>();
                ty = new ArrayList<MCObject>();
                for (Integer key : values.keySet())
                {
                    Double score = values.get(key);
                    tx.add(MCObject.fromDouble(key.intValue()));
                    ty.add(MCObject.fromDouble(score.doubleValue()));
                }
            } catch (Exception e) {
                // Any exception while summing ends the draw before anything is drawn.
                return;
            }
        }

        // set stroke width and style
        float width = ViewUtils.dpToPx((float)path.lineWidth);
        // width in pixels is also the overhang used below when a bar edge is pushed past the
        // canvas.
        paint.setStrokeWidth(width);

        // draw values based on with setted type
        double xValue = 0.0, yValue = 0.0, xDraw = 0.0, yDraw = 0.0;
        // n is the point count after any bar summing.
        int n = tx.size();

        try
        {
            // Line and DotLine join all points with segments; markers, for DotLine, follow after
            // this block.
            if (path.statType == GraphingFoundation.GSTATPathType.GSTATPathLine || path.statType == GraphingFoundation.GSTATPathType.GSTATPathDotLine)
            {
                applyStroke(path, context);
                paint.setStrokeWidth(ViewUtils.dpToPx((float)path.lineWidth));

                // draw lines
                float[] pointValues = new float[Math.max(n - 1, 1) * 4];
                // With n of 1 the array holds only the first point and no segment is drawn, so
                // drawing goes on to the markers.
                double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;

                // initialization for first coordinate
                xValue = tx.get(0).getComplex().doubleValue();
                yValue = ty.get(0).getComplex().doubleValue();
                pointValues[0] = toScreenX(canvas, xValue, xMin, xMax);
                pointValues[1] = toScreenY(canvas, yValue, yMin, yMax);

                for (int i = 1, index = 2; i < n; i++)
                {
                    xValue = tx.get(i).getComplex().doubleValue();
                    yValue = ty.get(i).getComplex().doubleValue();
                    xDraw = (xValue - xMin) / Math.abs(xMax - xMin) * canvas.getWidth();
                    yDraw = canvas.getHeight() - (yValue - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();

                    if (xDraw > 1e36) xDraw = 1e36;
                    else if (xDraw < -1e36) xDraw = -1e36;
                    if (yDraw > 1e36) yDraw = 1e36;
                    else if (yDraw < -1e36) yDraw = -1e36;

                    pointValues[index] = (float)xDraw;
                    index += 1;
                    pointValues[index] = (float)yDraw;
                    index += 1;

                    if (i < n - 1)
                    {
                        pointValues[index] = (float)xDraw;
                        index += 1;
                        pointValues[index] = (float)yDraw;
                        index += 1;
                    }
                }

                // draw lines
                Paint.Cap savedCap = paint.getStrokeCap();
                paint.setStrokeCap(Paint.Cap.ROUND);
                // (n - 1) * 4 floats covers exactly the n - 1 segments written above.
                canvas.drawLines(pointValues, 0, (n - 1) * 4, paint);
                paint.setStrokeCap(savedCap);
            }
            else if (path.statType == GraphingFoundation.GSTATPathType.GSTATPathBar)
            {
                // barWidth 0 asks for the smallest gap between neighbouring x values once sorted:
                // x 1, 2 and 4 give gaps 1 and 2 and a width of 1. The result is stored back in
                // path.barWidth, so later draws reuse it without recomputing even if the values
                // change.
                double barWidth = path.barWidth;
                if (path.barWidth == 0)
                {
                    ArrayList<MCObject> sorted = new ArrayList<MCObject>(tx);
                    Collections.sort(sorted, new Comparator()
                    {
                        @Override
                        public int compare(Object left, Object right) {
                            return compareValues((MCObject)left, (MCObject)right);
                        }

                        public int compareValues(final MCObject left, final MCObject right) {
                            return (left.Number.doubleValue() > right.Number.doubleValue()) ? 1 : (left.Number.doubleValue() < right.Number.doubleValue() ? -1 : 0);
                        }
                    });

                    // smallest distance between neighbouring x values
                    barWidth = Double.MAX_VALUE;
                    // Consecutive sorted values give the gaps; with one value the loop does not
                    // run.
                    for (int i = 0; i < n - 1; i++)
                        barWidth = Math.min(barWidth, Math.abs(sorted.get(i).getComplex().doubleValue() - sorted.get(i + 1).getComplex().doubleValue()));

                    // No gap found leaves MAX_VALUE, replaced by a width of 1.
                    if (barWidth >= Double.MAX_VALUE)
                        barWidth = 1;

                    path.barWidth = barWidth;
                }

                // find color value for histogram drawing
                int color;
                // Same palette rule as applyStroke; the color serves both the outline and, with
                // scaled alpha, the fill.
                if (path.getColorIndex() != null && path.getColorIndex() >= 0 && path.getColorIndex() < context.colors.size())
                    color = context.colors.get(path.getColorIndex());
                else
                    color = path.getColor();

                // draw histogram as rect
                RectF rect = new RectF();
                double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;
                // xHalf ends up as the full bar width in pixels and each rect spans half of it on
                // each side of the bar's center: width 1 in a view 0..10 on a 500 pixel canvas
                // gives 50 pixels, a rect from center - 25 to center + 25.
                double xHalf = barWidth;
                double yFlat = 0.0;

                xHalf = xHalf / Math.abs(xMax - xMin);
                xHalf = xHalf * canvas.getWidth();
                if (xHalf > 1e36) xHalf = 1e36;

                // compute line drawing flat level
                yFlat = canvas.getHeight() - (0.0 - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();
                // yFlat, computed above, is the screen y of data y = 0, the base every bar grows
                // from.
                if (yFlat > 1e36) yFlat = 1e36;
                else if (yFlat < -1e36) yFlat = -1e36;

                // define style for bars
                int fillColor = Color.argb((int)(Color.alpha(color) * GraphDrawing.fillAlpha), Color.red(color), Color.green(color), Color.blue(color));
                // Bars are filled with the color's alpha scaled by fillAlpha and then outlined in
                // the full color.
                for (int i = 0; i < n; i++)
                {
                    // compute center position
                    xValue = tx.get(i).getComplex().doubleValue();
                    yValue = ty.get(i).getComplex().doubleValue();
                    xDraw = (xValue - xMin) / Math.abs(xMax - xMin) * canvas.getWidth();
                    yDraw = canvas.getHeight() - (yValue - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();

                    if (xDraw > 1e36) xDraw = 1e36;
                    else if (xDraw < -1e36) xDraw = -1e36;
                    if (yDraw > 1e36) yDraw = 1e36;
                    else if (yDraw < -1e36) yDraw = -1e36;

                    // compute rect margins (base on center and width of bar)
                    rect.left = (float)(xDraw - xHalf * 0.5);
                    // With xDraw 250 and xHalf 50 the rect runs from 225 to 275; top is the screen
                    // y of the value and bottom the base at yFlat.
                    rect.right = (float)(xDraw + xHalf * 0.5);
                    rect.bottom = (float)yFlat;
                    rect.top = (float)yDraw;

                    // draw bars
                    if (rect.bottom <= 0.0f)
                        continue;
                    // A bar whose base is at or above the top of the canvas has already been
                    // skipped. Edges past the canvas move just beyond it by the stroke width,
                    // keeping the outline along those edges off screen.
                    if (rect.left < 0.0f)
                        rect.left = -width;
                    if (rect.right > canvas.getWidth())
                        rect.right = canvas.getWidth() + width;
                    if (rect.bottom > canvas.getHeight())
                        rect.bottom = canvas.getHeight() + width;
                    if (rect.top < 0.0f)
                        rect.top = -width;

                    // draw with predefined style
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fillColor);
                    canvas.drawRect(rect, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(color);
                    canvas.drawRect(rect, paint);
                }
            }

            // draw points at coordinates
            if (path.statType == GraphingFoundation.GSTATPathType.GSTATPathLine || path.statType == GraphingFoundation.GSTATPathType.GSTATPathBar)
                return;

            // Line and Bar plots returned just above; DotLine and any other type draw markers
            // here.
            switch (path.pointType)
            {
                // Each branch sets its own style, skips values outside the view, edges included,
                // and converts the rest to screen pixels.
                case GPointCross:
                    applyStroke(path, context);
                    for (int i = 0; i < n; i++)
                    {
                        xValue = tx.get(i).getComplex().doubleValue();
                        yValue = ty.get(i).getComplex().doubleValue();
                        if (xValue < context.xMin || context.xMax < xValue)
                            continue;
                        if (yValue < context.yMin || context.yMax < yValue)
                            continue;

                        xDraw = toScreenX(context.canvas, xValue, context.xMin, context.xMax);
                        yDraw = toScreenY(context.canvas, yValue, context.yMin, context.yMax);
                        drawCross(xDraw, yDraw, context);
                    }
                    break;

                case GPointSquare:
                    applyStroke(path, context);
                    for (int i = 0; i < n; i++)
                    {
                        xValue = tx.get(i).getComplex().doubleValue();
                        yValue = ty.get(i).getComplex().doubleValue();
                        if (xValue < context.xMin || context.xMax < xValue)
                            continue;
                        if (yValue < context.yMin || context.yMax < yValue)
                            continue;

                        xDraw = toScreenX(context.canvas, xValue, context.xMin, context.xMax);
                        yDraw = toScreenY(context.canvas, yValue, context.yMin, context.yMax);
                        drawSquare(xDraw, yDraw, context);
                    }
                    break;

                case GPointDot:
                default:
                    applyFill(path, context);
                    for (int i = 0; i < n; i++)
                    {
                        xValue = tx.get(i).getComplex().doubleValue();
                        yValue = ty.get(i).getComplex().doubleValue();
                        if (xValue < context.xMin || context.xMax < xValue)
                            continue;
                        if (yValue < context.yMin || context.yMax < yValue)
                            continue;

                        xDraw = toScreenX(context.canvas, xValue, context.xMin, context.xMax);
                        yDraw = toScreenY(context.canvas, yValue, context.yMin, context.yMax);
                        drawDot(xDraw, yDraw, context);
                    }
                    break;
            }
        } catch (Exception e)
        {
            
        }
    }

    /**
     * Draws a closed polygon through pointCount points, at least two, as one Path kept on the
     * object and rebuilt each draw, then fills the same path in translucent color when filled is
     * set. xPoints and yPoints must each hold at least pointCount values; lineWidth is in dp.
     */
    public static void drawCurve(GraphingFoundation.PolygonObject poly, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        // skip polygons without enough points
        if (poly.pointCount <= 1 || poly.xPoints == null || poly.yPoints == null)
            return;

        applyStroke(poly, context);
        float width = ViewUtils.dpToPx((float)poly.lineWidth);
        paint.setStrokeWidth(width);

        final double[] xValues = poly.xPoints;
        final double[] yValues = poly.yPoints;
        final int count = poly.pointCount;
        double xDraw, yDraw;
        double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;
        Path path;

        if (poly.cachedPath == null)
        {
            poly.cachedPath = new Path();
            ((Path)poly.cachedPath).incReserve(count + 2);
        }
        // The cached path object is reused across draws; rewind clears its contents for the new
        // coordinates.
        path = (Path)poly.cachedPath;
        path.rewind();

        // initialization for first coordinate
        path.moveTo(toScreenX(canvas, xValues[0], xMin, xMax), toScreenY(canvas, yValues[0], yMin, yMax));
        for (int i = 1; i < count; i++)
        {
            // Later points use the inline mapping clamped to ±1e36 so they stay finite as floats;
            // the first goes through toScreenX and toScreenY.
            xDraw = (xValues[i] - xMin) / Math.abs(xMax - xMin) * canvas.getWidth();
            yDraw = canvas.getHeight() - (yValues[i] - yMin) / Math.abs(yMax - yMin) * canvas.getHeight();

            if (xDraw > 1e36)
                xDraw = 1e36;
            else if (xDraw < -1e36)
                xDraw = -1e36;

            if (yDraw > 1e36)
                yDraw = 1e36;
            else if (yDraw < -1e36)
                yDraw = -1e36;

            path.lineTo((float)xDraw, (float)yDraw);
        }
        path.close();
        // The closed outline is cut to the enlarged view before the stroke, and the fill below
        // reuses the cut path.
        clipPath(path, poly, context, width);
        canvas.drawPath(path, paint);

        // fill up polygon
        if (poly.filled)
        {
            applyFillAlpha(poly, GraphDrawing.fillAlpha, context);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draws an ellipse or, when the angles differ, a pie slice of it, then optionally fills it.
     * The fill covers the slice or the whole ellipse, or a ring when innerRadius is set.
     */
    public static void drawArc(GraphingFoundation.EllipseObject conic, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        // set drawing parameters
        applyStroke(conic, context);
        // width in pixels is also the margin passed to clipPath.
        float width = ViewUtils.dpToPx((float)conic.lineWidth);
        paint.setStrokeWidth(width);

        // compute rect bounds to cover ellipse
        float left = toScreenX(canvas, (conic.x - conic.radiusX), context.xMin, context.xMax);
        float right = toScreenX(canvas, (conic.x + conic.radiusX), context.xMin, context.xMax);
        // Screen y grows downward. So bottom, taken from y + radiusY, holds the smaller screen y
        // and is passed where Android expects the top edge, while top holds the larger one. For
        // positive radii the rect is therefore well ordered. The sector's angles are radians
        // counter-clockwise; Android takes degrees clockwise on screen, hence the negated degrees.
        float bottom = toScreenY(canvas, conic.y + conic.radiusY, context.yMin, context.yMax);
        float top = toScreenY(canvas, conic.y - conic.radiusY, context.yMin, context.yMax);

        double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;
        Path path;

        // draw arc cake
        if (conic.startAngle != conic.endAngle)
        {
            // draw arc cakes with path
            if (conic.cachedPath == null)
            {
                conic.cachedPath = new Path();
                ((Path)conic.cachedPath).incReserve(3);
            }
            // The pie path is kept on the object; the fill step below draws it again when no ring
            // is needed, so it must still hold the pie then.
            path = (Path)conic.cachedPath;
            path.rewind();

            // moveTo at the center is followed by addArc, which starts a new contour at the arc's
            // start; lineTo then runs from the arc's end to the center and close returns to the
            // arc's start, giving the pie outline. With startAngle 0 and endAngle pi/2 the arc
            // starts at 0 degrees and sweeps -90 degrees, from right of the center round to the
            // top on screen.
            path.moveTo(toScreenX(canvas, conic.x, context.xMin, context.xMax), toScreenY(canvas, conic.y, context.yMin, context.yMax));
            path.addArc(left, bottom, right, top, (float)-Math.toDegrees(conic.startAngle), (float)-Math.toDegrees(conic.endAngle - conic.startAngle));
            path.lineTo(toScreenX(canvas, conic.x, context.xMin, context.xMax), toScreenY(canvas, conic.y, context.yMin, context.yMax));
            path.close();
            clipPath(path, conic, context, width);

            canvas.drawPath(path, paint);
        }
        else
        {
            // draw full ellipse
            canvas.drawOval(left, bottom, right, top, paint);
        }

        // fill ellipse, leaving a hole if an inner radius is given
        if (conic.filled)
        {
            applyFillAlpha(conic, GraphDrawing.fillAlpha, context);

            // A ring needs an inner radius above 0 and below the smaller of the two radii. It is
            // cut from the whole oval whatever the angles, with a circular hole of innerRadius
            // data units on both axes. Otherwise the fill reuses the pie path or draws the plain
            // oval.
            if (conic.innerRadius > 0 && conic.innerRadius < Math.min(conic.radiusX, conic.radiusY))
            {
                if (conic.cachedPath == null)
                {
                    conic.cachedPath = new Path();
                    ((Path)conic.cachedPath).incReserve(3);
                }
                // The ring replaces the pie in the cached path; the next draw rewinds it before
                // building again.
                path = (Path)conic.cachedPath;
                path.rewind();

                path.addOval(left, bottom, right, top, Path.Direction.CW);

                float leftHole = toScreenX(canvas, conic.x - conic.innerRadius, context.xMin, context.xMax);
                float rightHole = toScreenX(canvas, conic.x + conic.innerRadius, context.xMin, context.xMax);
                float bottomHole = toScreenY(canvas, conic.y + conic.innerRadius, context.yMin, context.yMax);
                float topHole = toScreenY(canvas, conic.y - conic.innerRadius, context.yMin, context.yMax);

                Path innerPath = new Path();
                innerPath.addOval(leftHole, bottomHole, rightHole, topHole, Path.Direction.CW);

                // DIFFERENCE removes the inner oval from the outer one in place, leaving the ring.
                path.op(innerPath, Path.Op.DIFFERENCE);

                clipPath(path, conic, context, width);
                canvas.drawPath(path, paint);
            }
            else if (conic.startAngle != conic.endAngle)
                canvas.drawPath((Path)conic.cachedPath, paint);
            else
                canvas.drawOval(left, bottom, right, top, paint);
        }
    }

    /**
     * Draws a function object from the geometry its sample builder stored: strokes from the
     * segment buffers and inequality fills from the paths, moved from the view they were built for
     * onto the current one. The whole draw is clipped to the object's data bounds through
     * clipToView. paths and buffers must come from the same build (method 2), because the count-th
     * buffer is filled with the count-th path.
     */
    public static void drawEquation(GraphingFoundation.FunctionObject equation, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;
        final Paint paint = context.paint;

        ArrayList paths = equation.getPaths();
        ArrayList buffers = equation.getBuffers();
        GraphDrawing.GEqnClipResult clipResult = clipToView(equation, context);
        int count;

        // Cancel returns before any save, so nothing needs restoring.
        if (clipResult == GraphDrawing.GEqnClipResult.GEqnClipCancel)
            return;

        // draw array or buffers
        if (paths != null && paths.size() > 0)
        {
            // draw cached values with style
            final float width = ViewUtils.dpToPx((float)equation.lineWidth);
            final float dash = ViewUtils.dpToPx(1.0f);
            paint.setStrokeWidth(width);

            // compute screen position
            canvas.save();
            // The transform below maps pixels built for the stored view onto the current view, on
            // a canvas of the same size. A pixel p becomes (p - W/2) * scale + W/2 + shift, the
            // current screen position of the same data value. Example: stored x -10..10, current
            // -5..5, W 400: scale 20 / 10 = 2 and shift 0, so stored pixel 300 (data 5) becomes
            // (300 - 200) * 2 + 200 = 400, where data 5 lies now.
            double xCenter = context.xMin + (context.xMax - context.xMin) * 0.5;
            double yCenter = context.yMin + (context.yMax - context.yMin) * 0.5;
            double xCenterEquation = equation.getCachedXMin() + (equation.getCachedXMax() - equation.getCachedXMin()) * 0.5;
            double yCenterEquation = equation.getCachedYMin() + (equation.getCachedYMax() - equation.getCachedYMin()) * 0.5;

            // scale between current view and the view the paths were built for
            float xSize = (float)(context.xMax - context.xMin);
            float ySize = (float)(context.yMax - context.yMin);
            float xSizeEquation = (float)(equation.getCachedXMax() - equation.getCachedXMin());
            float ySizeEquation = (float)(equation.getCachedYMax() - equation.getCachedYMin());
            double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;

            // A scale above 1 means the current view is narrower than the stored one, that is
            // zoomed in.
            float xScale = xSizeEquation / xSize;
            float yScale = ySizeEquation / ySize;
            float xShiftThis = toScreenX(canvas, xCenter, xMin, xMax);
            float yShiftThis = toScreenY(canvas, yCenter, context.yMin, context.yMax);
            float xShiftEquation = toScreenX(canvas, xCenterEquation, context.xMin, context.xMax);
            float yShiftEquation = toScreenY(canvas, yCenterEquation, context.yMin, context.yMax);

            // reposition canvas to given location
            canvas.translate((float)canvas.getWidth() * 0.5f, (float)canvas.getHeight() * 0.5f);
            // shift is the current screen distance between the stored view's center and the
            // current one, applied to points after the scale so the centers line up.
            float xShift = xShiftEquation - xShiftThis;
            float yShift = yShiftEquation - yShiftThis;
            canvas.translate(xShift, yShift);
            canvas.scale(xScale, yScale);
            canvas.translate(-(float)canvas.getWidth() * 0.5f, -(float)canvas.getHeight() * 0.5f);
            // Dividing by the larger scale undoes the canvas scaling of the stroke, exactly when
            // both scales are equal, so lines keep their dp width on screen.
            paint.setStrokeWidth(width / Math.max(xScale, yScale));

            // redraw lines and areas for each curve
            count = 0;
            Paint.Cap savedCap = paint.getStrokeCap();
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Strokes are drawn only for Equal, GreatOrEqual and LessOrEqual; strict inequalities
            // show only their fill and Equal only its line.
            for (PointBuffer lines : (ArrayList<PointBuffer>)buffers)
            {
                // Restyled for each buffer because the fill below leaves the paint in fill style.
                applyStroke(equation, context);

                // draw strokes with style
                if (equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawingEqual ||
                    equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawinGreatOrEqual ||
                    equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawingLessOrEqual)
                    canvas.drawLines(lines.values, 0, lines.size, paint);

                // if inequality, fill the area
                if (equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawingEqual)
                    continue;

                // clip to path and fill-up area
                canvas.save();
                // Clips to the area path under the scaled transform, then applies the exact
                // inverse of that transform so the rectangle below covers the canvas in screen
                // pixels; only the clipped area gets colored.
                canvas.clipPath((Path)paths.get(count));
                GraphDrawing.applyFillAlpha(equation, GraphDrawing.fillAlpha * 0.975f, context);

                // draw a big rect for covering up whole screen
                canvas.translate((float)canvas.getWidth() * 0.5f, (float)canvas.getHeight() * 0.5f);
                canvas.scale(1.0f / xScale, 1.0f / yScale);
                canvas.translate(-xShift, -yShift);
                canvas.translate(-(float)canvas.getWidth() * 0.5f, -(float)canvas.getHeight() * 0.5f);

                // draw with style
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                // restore drops both the area clip and the inverse transform, returning to the
                // scaled canvas for the next buffer.
                canvas.restore();

                count += 1;
            }
            paint.setStrokeCap(savedCap);

            // Pops the save made before the transform; the save from clipToView is popped next,
            // and only when it returned GEqnClipDone.
            canvas.restore();
        }

        // also clip the screen
        if (clipResult == GraphDrawing.GEqnClipResult.GEqnClipDone)
            canvas.restore();
    }

    /**
     * Parametric and polar curves draw only their cached segment buffers, through drawCurveObject,
     * with no fill and no clip to bounds.
     */
    public static void drawParametric(GraphingFoundation.ParametricFunction area, GraphDrawing.DrawContext context)
    {
        drawCurveObject(area, context);
    }

    /**
     * Polar samples were already turned into x and y when their buffers were built, so no
     * conversion happens here.
     */
    public static void drawPolar(GraphingFoundation.PolarFunction polar, GraphDrawing.DrawContext context)
    {
        drawCurveObject(polar, context);
    }

    /**
     * Draws the cached line for GSeqLine and GSeqLineDot, then for GSeqDot and GSeqLineDot a
     * marker at every sample of type Accuracy or Estimation, first from y and then from
     * yList[1..maxListCount-1] where a sample has that many entries. Markers here are not tested
     * against the view, unlike drawPolyline.
     */
    public static void drawSequence(GraphingFoundation.SequenceFunction sequence, GraphDrawing.DrawContext context)
    {
        final Canvas canvas = context.canvas;

        // for each point, draw given type
        GraphingFoundation.CurveData series = sequence.getData();
        // Samples are read at indexes 0..pointCount, pointCount + 1 entries, as in the sample
        // builders.
        int count = series.pointCount + 1;
        GraphingFoundation.CurvePoint[] points = series.getPoints();
        int seriesCount = series.maxListCount;

        double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;
        if (sequence.lineType == GraphingFoundation.GSeqLineType.GSeqLine || sequence.lineType == GraphingFoundation.GSeqLineType.GSeqLineDot)
            drawCurveObject(sequence, context);

        if (sequence.lineType == GraphingFoundation.GSeqLineType.GSeqDot || sequence.lineType == GraphingFoundation.GSeqLineType.GSeqLineDot)
        {
            switch (sequence.pointType)
            {
                case GPointCross:
                    applyStroke(sequence, context);
                    // Sample i gets a marker only when its type is Accuracy or Estimation.
                    for (int i = 0; i < count; i++)
                    {
                        if (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
                            drawCross(toScreenX(canvas, points[i].x, xMin, xMax), toScreenY(canvas, points[i].y, yMin, yMax), context);
                    }
                    break;

                case GPointSquare:
                    applyStroke(sequence, context);
                    for (int i = 0; i < count; i++)
                    {
                        if (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
                            drawSquare(toScreenX(canvas, points[i].x, xMin, xMax), toScreenY(canvas, points[i].y, yMin, yMax), context);
                    }
                    break;

                case GPointDot:
                default:
                    applyFill(sequence, context);
                    for (int i = 0; i < count; i++)
                    {
                        if (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
                            drawDot(toScreenX(canvas, points[i].x, xMin, xMax), toScreenY(canvas, points[i].y, yMin, yMax), context);
                    }
                    break;
            }

            // series points
            for (int index = 1; index < seriesCount; index++)
            {
                // Series 0 is the y value drawn above; each extra series gets the same marker type
                // and style.
                switch (sequence.pointType)
                {
                    case GPointCross:
                        applyStroke(sequence, context);
                        for (int i = 0; i < count; i++)
                        {
                            if (index < points[i].listCount && (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
                                drawCross(toScreenX(canvas, points[i].x, xMin, xMax), toScreenY(canvas, points[i].yList[index], yMin, yMax), context);
                        }
                        break;

                    case GPointSquare:
                        applyStroke(sequence, context);
                        for (int i = 0; i < count; i++)
                        {
                            if (index < points[i].listCount && (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
                                drawSquare(toScreenX(canvas, points[i].x, xMin, xMax), toScreenY(canvas, points[i].yList[index], yMin, yMax), context);
                        }
                        break;

                    case GPointDot:
                    default:
                        applyFill(sequence, context);
                        for (int i = 0; i < count; i++)
                        {
                            if (index < points[i].listCount && (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
                                drawDot(toScreenX(canvas, points[i].x, xMin, xMax), toScreenY(canvas, points[i].yList[index], yMin, yMax), context);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws with the type switched to GEqnDrawingLess and restores the old type after. Less is not
     * among the stroked types in drawEquation, so only the closed loops built by
     * drawDerivedSamples are filled.
     */
    public static void drawDerivedLess(GraphingFoundation.DerivedFunctionObject less, GraphDrawing.DrawContext context)
	{
        final GraphingFoundation.GEqnDrawingType save = less.drawingType;

        less.drawingType = GraphingFoundation.GEqnDrawingType.GEqnDrawingLess;
        GraphDrawing.drawEquation(less, context);

        less.drawingType = save;
		return;
	}

    /**
     * Draws the equation as usual, then fills between y = 0 and the curve over lowerBound..upperBound.
     * The Less type fills downward from the curve, and the clip bound yMin = 0 keeps only the part
     * above the axis. The object's bounds and type are changed for these calls and restored at the
     * end.
     */
    public static void drawRange(GraphingFoundation.RangedFunctionObject range, GraphDrawing.DrawContext context)
	{
        // draw graph area
        GraphDrawing.drawEquation(range, context);

        // save bounds and drawing type
        double yMinSave = range.getYMin(), xMin = range.getXMin(), xMax = range.getXMax();
        double fMin, fMax;
        GraphingFoundation.GEqnDrawingType drawingSave = range.drawingType;

        // Setting yMin to 0 makes clipToView cut the fill at data y = 0.
        range.setYMin(0);

        // lowerBound and upperBound may come in either order.
        fMin = Math.min(range.lowerBound, range.upperBound);
        // lowerBound 3 and upperBound 1 give an x range of 1..3.
        fMax = Math.max(range.lowerBound, range.upperBound);
        range.setXMin(fMin);
        range.setXMax(fMax);
        range.drawingType = GraphingFoundation.GEqnDrawingType.GEqnDrawingLess;

        // for breaking condition, draw two parts
        if (range.getXMin() < range.midLow && range.midLow < range.midHigh && range.midHigh < range.getXMax())
        {
            // draw one part where xMin < midLow
            double xMaxSave = range.getXMax();
            // A break strictly inside the range leaves midLow..midHigh unfilled by drawing
            // two parts.
            range.setXMax(range.midLow);
            // With range 1..3, midLow 1.5 and midHigh 2, the two calls fill 1..1.5 and 2..3.
            drawEquation(range, context);

            // draw another part where midHigh < xMax
            range.setXMin(range.midHigh);
            range.setXMax(xMaxSave);
            drawEquation(range, context);
        }
        else
        {
            // draw the whole range
            drawEquation(range, context);
        }

        // All four saved values are put back so the object keeps its own bounds and drawing type
        // after this draw.
        range.drawingType = drawingSave;
        range.setYMin(yMinSave);
        range.setXMin(xMin);
        range.setXMax(xMax);
		return;
	}

    /**
     * Drawn exactly like a ranged function.
     */
    public static void drawInequalityOr(GraphingFoundation.InequalityOrObject inequality, GraphDrawing.DrawContext context)
	{
        GraphDrawing.drawRange(inequality, context);
    }

    /**
     * Draws nothing; assignPainter still gives BoundedObject this routine through dotSeriesDrawer.
     */
    public static void drawBounded(GraphingFoundation.BoundedObject dotSeries, GraphDrawing.DrawContext context) {
        // no implementation
    }

    /**
     * Same as drawPointObject for a marker: x and y are data coordinates and the view test happens
     * in drawMarkerAt.
     */
    public static void drawMarkerObject(GraphingFoundation.MarkerObject marker, GraphDrawing.DrawContext context) {
        // get drawing properties
        if (marker.pointType == GraphingFoundation.GPointType.GPointDot)
            GraphDrawing.applyFill(marker, context);
        else
            GraphDrawing.applyStroke(marker, context);

        // draw marker points
        GraphDrawing.drawMarkerAt(marker.x, marker.y, marker.pointType, context);
    }

	//------------------------------------------------------------
	// Path drawing routines
	//------------------------------------------------------------
	static void appendEdgePath(GraphingFoundation.FunctionObject equation, Path path, CoordinateMapper mapper, boolean end)
	{
		// Opens (end false) or closes (end true) one part of a path at the current mapper point.
		// For Less and LessOrEqual, and for ranged and or-inequality objects of any type, the part
		// starts with an edge from a point four view heights below yMin up to the first sample and
		// ends by dropping to that level and closing, so the filled area lies under the curve.
		// Those edges sit far outside the view the path was built for.
		if (equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawingLess || equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawingLessOrEqual || (equation instanceof GraphingFoundation.RangedFunctionObject) || (equation instanceof GraphingFoundation.InequalityOrObject))
		{
			// append lines to the lower side for open graph
			if (!end)
			{
				// For an inverse equation the edge runs horizontally from four view widths left of
				// xMin. Example: yMin -5, yMax 5 on 200 pixels puts the far edge at data y -45,
				// screen y 200 + 4 * 200 = 1000.
				if (!equation.isInverse())
					path.moveTo((float)mapper.pixelX, mapper.screenY(mapper.yMin - (mapper.yMax - mapper.yMin) * 4.0));
				else
					path.moveTo(mapper.screenX(mapper.xMin - (mapper.xMax - mapper.xMin) * 4.0), (float)mapper.pixelY);
				path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
			}
			else
			{
				if (!equation.isInverse())
					path.lineTo((float)mapper.pixelX, mapper.screenY(mapper.yMin - (mapper.yMax - mapper.yMin) * 4.0));
				else
					path.lineTo(mapper.screenX(mapper.xMin - (mapper.xMax - mapper.xMin) * 4.0), (float)mapper.pixelY);
				path.close();
			}

		}
		else if (equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawinGreat || equation.drawingType == GraphingFoundation.GEqnDrawingType.GEqnDrawinGreatOrEqual)
		{
			// append lines to the upper side for open graph
			if (!end)
			{
				// Great and GreatOrEqual mirror this: the edge starts four view heights above
				// yMax, or four widths right of xMax when inverse, so the area lies over the
				// curve.
				if (!equation.isInverse())
					path.moveTo((float)mapper.pixelX, mapper.screenY(mapper.yMax + (mapper.yMax - mapper.yMin) * 4.0));
				else
					path.moveTo(mapper.screenX(mapper.xMax + (mapper.xMax - mapper.xMin) * 4.0), (float)mapper.pixelY);
				path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
			}
			else
			{
				if (!equation.isInverse())
					path.lineTo((float)mapper.pixelX, mapper.screenY(mapper.yMax + (mapper.yMax - mapper.yMin) * 4.0));
				else
					path.lineTo(mapper.screenX(mapper.xMax + (mapper.xMax - mapper.xMin) * 4.0), (float)mapper.pixelY);
				path.close();
			}

		}
		else
		{
			// Other types, Equal included, just start the part at the first sample and leave its
			// end open.
			if (!end)
			{
				path.moveTo((float)mapper.pixelX, (float)mapper.pixelY);
			}
		}

	}

	/**
	 * Builds, for a pixel size of width by height, the geometry drawEquation replays. Samples are
	 * split into parts at NaN samples and at samples whose type is neither Accuracy nor
	 * Estimation; each part becomes a Path with fill edges from appendEdgePath and a PointBuffer
	 * of segments. Series 0 uses y and extra series use yList[r]. The results and the view bounds
	 * used are stored with setPaths; derived functions go to drawDerivedSamples instead.
	 */
	public static void drawEquationSamples(GraphingFoundation.FunctionObject equation, double width, double height, int method)
	{
		if (equation instanceof GraphingFoundation.DerivedFunctionObject)
		{
			drawDerivedSamples((GraphingFoundation.DerivedFunctionObject)equation, width, height, method);
			return;
		}

		// method 0 gives buffers only, 1 paths only, 2 both; any other value gives paths only when
		// useCachedPaths is set, and no buffers.
		boolean useLines = GraphDrawing.useCachedPaths;
		boolean useCurves = false;

		if (method == 1 || method == 2)
			useLines = true;
		else if (method == 0)
			useLines = false;

		if (method == 0 || method == 2)
			useCurves = true;

		// fetch decision characteristics
		final GraphingFoundation.CurveData series = equation.getData();
		// A series that is not ready leaves the stored paths and the changed flag as they were.
		if (!series.ready)
			return;
		// The object is marked unchanged only past the validity check, so an invalid series leaves it
		// changed.
		equation.setChanged(false);

		// for each region, build equation paths
		int count = series.pointCount + 1;
		GraphingFoundation.CurvePoint[] points = series.getPoints();
		int seriesCount = series.maxListCount;
		// paths and buffers grow in step, one entry each per part when both are built, so index k
		// of each describes the same part.
		ArrayList paths = new ArrayList();
		ArrayList buffers = new ArrayList();
		float width2 = ViewUtils.dpToPx((float)equation.lineWidth);
		CoordinateMapper mapper = new CoordinateMapper();
		Path path = null;
		PointBuffer buffer = null;
		// index of point checked, start and last index of the current part
		int index = 0, start = 0, end = -1;

		// Bounds are sorted, so reversed view fields still give xMin < xMax and yMin < yMax in the
		// mapper.
		mapper.xMin = Math.min(equation.viewMinX, equation.viewMaxX);
		mapper.xMax = Math.max(equation.viewMinX, equation.viewMaxX);
		mapper.yMin = Math.min(equation.viewMinY, equation.viewMaxY);
		mapper.yMax = Math.max(equation.viewMinY, equation.viewMaxY);
		// drawEquation's replay transform centers on the canvas size, so width and height should
		// match the canvas the paths are later drawn on.
		mapper.width = width;
		mapper.height = height;
		// When inverse, x is the y coordinate and y the x coordinate of each sample.
		mapper.swapped = equation.isInverse();

		// build each non-nan independent part
		for (index = 0; index < count; )
		{
			// find break between two parts
			while (index < count)
			{
				// Skips samples that cannot start a part: NaN in x or y (x != x holds only for
				// NaN) or a type other than Accuracy and Estimation.
				if (points[index].x != points[index].x || points[index].y != points[index].y || (points[index].type != GraphingFoundation.GEqnPointType.GEqnPointAccuracy && points[index].type != GraphingFoundation.GEqnPointType.GEqnPointEstimation))
				{
					index += 1;
					continue;
				}

				// has reached independent part
				break;
			}
			if (index >= count)
				break;	// reached last point

			// Each part gets its own Path and PointBuffer; the buffer's initial capacity fits
			// count + 9 segments and grows if needed.
			start = index;
			if (useLines)
			{
				path = new Path();
				path.incReserve(count + 10);
			}
			if (useCurves)
				buffer = new PointBuffer((count + 9) * 4);

			// append first coordinate
			if (index < count)
			{
				// The first sample opens the part: appendEdgePath starts the path there, with a
				// fill edge for inequalities, and addPoint starts the first segment.
				if (!mapper.swapped)
				{
					mapper.dataX = points[index].x;
					mapper.dataY = points[index].y;
					mapper.computeScreen();
				}
				else
				{
					mapper.dataX = points[index].y;
					mapper.dataY = points[index].x;
					mapper.computeScreen();
				}
				// append to path and segment buffer
				if (useLines)
					appendEdgePath(equation, path, mapper, false);
				if (useCurves)
					buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
			}
			index += 1;

			// append all coordinates in path
			while (index < count)
			{
				// A part ends at the first NaN sample of a valid type or at any sample of another
				// type; that sample is consumed and the outer scan resumes after it.
				if (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
				{
					if (points[index].x != points[index].x || points[index].y != points[index].y)
					{
						// reached infinity point
						end = index - 1;
						index += 1;
						break;
					}
				}
				else
				{
					// reached break point between continuous region
					end = index - 1;
					index += 1;
					break;
				}

				if (!mapper.swapped)
				{
					mapper.dataX = points[index].x;
					mapper.dataY = points[index].y;
					mapper.computeScreen();
				}
				else
				{
					mapper.dataX = points[index].y;
					mapper.dataY = points[index].x;
					mapper.computeScreen();
				}

				// append to path and segment buffer
				if (useLines)
					path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
				if (useCurves)
					buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);

				index += 1;
			}
            if (end < start)
                end = count;
			
			// append remain part in closing part
			if (useLines)
				appendEdgePath(equation, path, mapper, true);
			// The last addQuad leaves a dangling copy of the final point; dropping it leaves only
			// whole segments. A one-sample part holds only its addPoint, so size 2 becomes 0 and
			// the buffer is empty.
			if (useCurves)
			{
				// remove last coordinates of end (for this is not final)
				if (buffer != null && buffer.size >= 2)
					buffer.size -= 2;
			}

			// collect path and buffer
			if (useLines)
				paths.add(path);
			// Parts are collected in sample order, series 0 first.
			if (useCurves)
				buffers.add(buffer);
		}

		// build samples for each additional series
		for (int r = 1; r < seriesCount; r++)
		{
			// step 1: find all path parts in this region
			start = 0;
			// Each extra series r is split and built like series 0 but reads yList[r], and samples
			// with r or fewer list entries count as breaks. Its parts are appended after the
			// earlier series' parts in the same lists.
			end = -1;
			index = 0;

			// build each non-nan independent part
			while (index < count)
			{
				// find break between two parts
				while (index < count)
				{
					// Extra series r use yList[r]. Samples holding r or fewer series are
					// skipped here and end a part below.
					if (r < points[index].listCount && (points[index].x == points[index].x && points[index].yList[r] == points[index].yList[r]) && (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
							break;
					index += 1;
				}
				start = index;

				if (index >= count)
					break;	// reached last point

				// reset paths for each continuous region
				if (useLines)
				{
					path = new Path();
					path.incReserve(count + 10);
				}
				if (useCurves)
					buffer = new PointBuffer((count + 9) * 4);

				// append first coordinate
				if (index < count)
				{
					if (!mapper.swapped)
					{
						mapper.dataX = points[index].x;
						mapper.dataY = points[index].yList[r];
						mapper.computeScreen();
					}
					else
					{
						mapper.dataX = points[index].yList[r];
						mapper.dataY = points[index].x;
						mapper.computeScreen();
					}
					// append to path and segment buffer
					if (useLines)
						appendEdgePath(equation, path, mapper, false);
					if (useCurves)
						buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
				}
				index += 1;

				// append all coordinates in path
				while (index < count)
				{
					// check for difference in region
					// stops when nan or infinity points is reached
					if (r >= points[index].listCount)
					{
						// A sample without an r-th entry ends the part and is consumed.
						end = index - 1;
						index += 1;
						break;
					}

					// for independent equation, check for its type to enclose only internal parts
					if (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
					{
						if (points[index].x != points[index].x || points[index].yList[r] != points[index].yList[r])
						{
							// reached nan or infinity point break
							end = index - 1;
							index += 1;
							break;
						}
					}
					else
					{
						// reached distant non-continuous part of function
						end = index - 1;
						index += 1;
						break;
					}

					if (!mapper.swapped)
					{
						mapper.dataX = points[index].x;
						mapper.dataY = points[index].yList[r];
						mapper.computeScreen();
					}
					else
					{
						mapper.dataX = points[index].yList[r];
						mapper.dataY = points[index].x;
						mapper.computeScreen();
					}

					// append to path and segment buffer
					if (useLines)
						path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
					if (useCurves)
						buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);

					index += 1;
				}
				if (end < start)
					end = count;

				// append remain part in closing part
				if (useLines)
					appendEdgePath(equation, path, mapper, true);

				// remove last coordinates of end (for this is not final)
				if (useCurves)
				{
					if (buffer != null && buffer.size >= 2)
						buffer.size -= 2;
				}

				// collect path and buffer
				if (useLines)
					paths.add(path);
				if (useCurves)
					buffers.add(buffer);
			}
		}

		// set paths and buffers for drawing
		equation.setPaths(paths, buffers, mapper.xMin, mapper.xMax, mapper.yMin, mapper.yMax);
	}

	/**
	 * Builds the area between two functions. This object's samples (points) form the lower curve
	 * and the second function's samples (points2) the upper one, wherever the upper is not below
	 * the lower. Both series must share point count and list count so that equal indexes refer to equal
	 * positions. Each part runs forward along the upper curve and back along the lower one, making
	 * a closed loop.
	 */
	public static void drawDerivedSamples(GraphingFoundation.DerivedFunctionObject less, double width, double height, int method)
	{
		// method picks paths and buffers as in drawEquationSamples.
		boolean useLines = GraphDrawing.useCachedPaths;
		boolean useCurves = false;

		if (method == 1 || method == 2)
			useLines = true;
		else if (method == 0)
			useLines = false;

		if (method == 0 || method == 2)
			useCurves = true;

		// fetch decision characteristics
		final GraphingFoundation.CurveData series = less.getData();
		final GraphingFoundation.CurveData series2 = less.getSecondFunction().getData();
		// Both series must exist and match in point and list counts; otherwise nothing is stored
		// and the changed flag is left alone.
		if (series == null || series2 == null || series.pointCount != series2.pointCount || series.maxListCount != series2.maxListCount)
			return;
		if (!series.ready || !series2.ready)
			return;

		// for each region, build equation paths
		int count = series.pointCount + 1;
		GraphingFoundation.CurvePoint[] points = series.getPoints();
		GraphingFoundation.CurvePoint[] points2 = series2.getPoints();
		int seriesCount = series.maxListCount;
		ArrayList paths = new ArrayList();
		ArrayList buffers = new ArrayList();
		float width2 = ViewUtils.dpToPx((float)less.lineWidth);
		CoordinateMapper mapper = new CoordinateMapper();
		Path path = null;
		PointBuffer buffer = null;
		// index of point checked, start and last index of the current part
		int index = 0, start = 0, end = -1;

		mapper.xMin = Math.min(less.viewMinX, less.viewMaxX);
		mapper.xMax = Math.max(less.viewMinX, less.viewMaxX);
		mapper.yMin = Math.min(less.viewMinY, less.viewMaxY);
		mapper.yMax = Math.max(less.viewMinY, less.viewMaxY);
		mapper.width = width;
		mapper.height = height;
		mapper.swapped = less.isInverse();

		// build each non-nan independent part
		GraphingFoundation.GEqnDrawingType save = less.drawingType;
		// With type Equal, appendEdgePath takes its plain branch, moving to the first point and
		// adding nothing at the end, unless the object is a ranged or or-inequality object; the
		// loop closes through the lower curve instead of far fill edges. The old type is restored
		// after setPaths.
		less.drawingType = GraphingFoundation.GEqnDrawingType.GEqnDrawingEqual;
		less.setChanged(false);
		for (index = 0; index < count; )
		{
			// find break between two parts
			while (index < count)
			{
				// A part starts at a sample where both curves are finite and of a valid type and
				// the upper value is not below the lower one; other samples are skipped.
				if (points[index].x == points[index].x && points[index].y == points[index].y
					// checking for points2 parts is required for maintaining index inbound
					&& points2[index].x == points2[index].x
					&& points2[index].y == points2[index].y
					&& (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
					&& (points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
				{
					// check for valid range between order derived function
					if (points2[index].y >= points[index].y)
						break;		// has reached independent part
				}
				index += 1;
			}
			if (index >= count)
				break;	// reached last point

			start = index;
			if (useLines)
			{
				path = new Path();
				path.incReserve((count + 10) * 2);
			}
			if (useCurves)
				buffer = new PointBuffer((count + 9) * 4 * 2);	// multiplied by two for two parts of less function

			// append first coordinate
			if (!mapper.swapped)
			{
				// The part begins on the upper curve, read from the second function's samples.
				mapper.dataX = points2[index].x;
				mapper.dataY = points2[index].y;
				mapper.computeScreen();
			}
			else
			{
				mapper.dataX = points2[index].y;
				mapper.dataY = points2[index].x;
				mapper.computeScreen();
			}
			// append to path and segment buffer
			if (useLines)
				appendEdgePath(less, path, mapper, false);
			if (useCurves)
				buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
			index += 1;

			// append all coordinates in path
			while (index < count)
			{
				// stops when nan or infinity points is reached
				if (points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
				{
					// Either curve turning NaN or changing to another type ends the part, and so
					// does the upper value dropping below the lower one; that sample is consumed.
					if (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
					{
						if (points2[index].x != points2[index].x || points2[index].y != points2[index].y)
						{
							// reached nan or infinity point
							end = index - 1;
							index += 1;
							break;
						}
						if (points[index].x != points[index].x || points[index].y != points[index].y)
						{
							// reached nan or infinity point
							end = index - 1;
							index += 1;
							break;
						}
					}
					else
					{
						// reached break point between continuous region
						end = index - 1;
						index += 1;
						break;
					}
				}
				else
				{
					// reached break point between continuous region
					end = index - 1;
					index += 1;
					break;
				}

				// the upper function must stay above the lower one
				if (points2[index].y < points[index].y)
				{
					// reached lower border of inequality part
					end = index - 1;
					index += 1;
					break;
				}

				if (!mapper.swapped)
				{
					mapper.dataX = points2[index].x;
					mapper.dataY = points2[index].y;
					mapper.computeScreen();
				}
				else
				{
					mapper.dataX = points2[index].y;
					mapper.dataY = points2[index].x;
					mapper.computeScreen();
				}

				// append to path and segment buffer
				if (useLines)
					path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
				if (useCurves)
					buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);

				index += 1;
			}

			// remove last coordinates of end (for this is not final)
			if (useCurves)
			{
				// Drops the dangling copy of the last upper point before the lower curve is added.
				if (buffer != null && buffer.size >= 2)
					buffer.size -= 2;
			}
            // end < start means the part ran to the last sample without a break, since end is then
            // -1 or still an earlier part's end; the lower walk then starts from count - 1.
            if (end < start)
                end = count - 1;
			
			// draw lesser coordinates in path
			for (int i = end; i >= start; i--)
			{
				// The lower curve is walked back from end to start, so the path runs forward on
				// the upper curve and back on the lower one: for samples 3..5 it visits U3 U4 U5
				// L5 L4 L3 and the close returns to U3.
				if (!mapper.swapped)
				{
					mapper.dataX = points[i].x;
					mapper.dataY = points[i].y;
					mapper.computeScreen();
				}
				else
				{
					mapper.dataX = points[i].y;
					mapper.dataY = points[i].x;
					mapper.computeScreen();
				}

				// draw path for each lower coordinates
				if (useLines)
					path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
				// The first lower point starts with addPoint, not addQuad, so no segment joins U5
				// to L5: after the final trim the floats give U3-U4, U4-U5, L5-L4 and L4-L3.
				if (useCurves)
				{
					// starting point should be moved to actual start, not connect to previous start
					if (i == end)
						buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
					else
						buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);
				}
			}

			// close area rect
			if (useLines)
			{
				// In the plain branch the end call adds nothing; close draws the edge from the
				// last lower point back to the first upper point.
				appendEdgePath(less, path, mapper, true);
				path.close();
			}
			if (useCurves)
			{
				// remove last coordinates of end (for this is not final)
				if (buffer != null && buffer.size >= 2)
					buffer.size -= 2;
			}

			// collect path and buffer
			if (useLines)
				paths.add(path);
			if (useCurves)
				buffers.add(buffer);
		}

		// build samples for each additional series
		for (int r = 1; r < seriesCount; r++)
		{
			// step 1: find all path parts in this region
			start = 0;
			end = -1;
			index = 0;

			// build each non-nan independent part
			while (index < count)
			{
				// find break between two parts
				while (index < count)
				{
					// Extra series r read yList[r] of both curves and need both to have an r-th
					// entry and finite values of a valid type.
					if (r < points[index].listCount && r < points2[index].listCount
					  	&& (points[index].x == points[index].x && points[index].yList[r] == points[index].yList[r])
						// checking for points2 parts is required for maintaining index inbound
						&& (points2[index].x == points2[index].x && points2[index].yList[r] == points2[index].yList[r])
						&& (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
					  	&& (points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
						break;
					index += 1;
				}
				start = index;
				
				if (index >= count)
					break;	// reached last point
				
				// reset paths for each continuous region
				if (useLines)
				{
					path = new Path();
					path.incReserve(count + 10);
				}
				// The buffer starts at (count + 9) * 4 floats, half the series 0 size, and grows
				// when both curves need more.
				if (useCurves)
					buffer = new PointBuffer((count + 9) * 4);
				
				// append first coordinate
				if (index < count)
				{
					if (!mapper.swapped)
					{
						mapper.dataX = points2[index].x;
						mapper.dataY = points2[index].yList[r];
						mapper.computeScreen();
					}
					else
					{
						mapper.dataX = points2[index].yList[r];
						mapper.dataY = points2[index].x;
						mapper.computeScreen();
					}
					// append to path and segment buffer
					if (useLines)
						appendEdgePath(less, path, mapper, false);
					if (useCurves)
						buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
				}
				index += 1;
				
				// append all coordinates in path
				while (index < count)
				{
					// check for difference in region
					// stops when nan or infinity points is reached
					if (r >= points2[index].listCount || r >= points[index].listCount)
					{
						// reached nan or infinity point break
						end = index - 1;
						index += 1;
						break;
					}
					
					// for independent equation, check for its type to enclose only internal parts
					if (points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points2[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
					{
						if (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
						{
							if (points2[index].x != points2[index].x || points2[index].yList[r] != points2[index].yList[r])
							{
								// reached nan or infinity point
								end = index - 1;
								index += 1;
								break;
							}
							if (points[index].x != points[index].x || points[index].yList[r] != points[index].yList[r])
							{
								// reached nan or infinity point
								end = index - 1;
								index += 1;
								break;
							}
						}
						else
						{
							// reached non-continuous part
							end = index - 1;
							index += 1;
							break;
						}
					}
					else
					{
						// reached distant non-continuous part of function
						end = index - 1;
						index += 1;
						break;
					}
					
					if (!mapper.swapped)
					{
						mapper.dataX = points2[index].x;
						mapper.dataY = points2[index].yList[r];
						mapper.computeScreen();
					}
					else
					{
						mapper.dataX = points2[index].yList[r];
						mapper.dataY = points2[index].x;
						mapper.computeScreen();
					}
					
					// append to path and segment buffer
					if (useLines)
						path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
					if (useCurves)
						buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);
					
					index += 1;
				}
				// As for series 0, a part that ran to the end gets end = count - 1.
				if (end < start)
					end = count - 1;
				
				// remove last coordinates of end (for this is not final)
				if (useCurves)
				{
					if (buffer != null && buffer.size >= 2)
						buffer.size -= 2;
				}
				
				// draw lesser coordinates in path
				for (int i = end; i >= start; i--)
				{
					// The lower curve's yList[r] is walked back from end to start, as for series
					// 0.
					if (!mapper.swapped)
					{
						mapper.dataX = points[i].x;
						mapper.dataY = points[i].yList[r];
						mapper.computeScreen();
					}
					else
					{
						mapper.dataX = points[i].yList[r];
						mapper.dataY = points[i].x;
						mapper.computeScreen();
					}
					
					// draw path for each lower coordinates
					if (useLines)
						path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
					if (useCurves)
					{
						// starting point should be moved to actual start, not connect to previous start
						if (i == end)
							buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
						else
							buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);
					}
				}
				
				// close area rect
				if (useLines)
					appendEdgePath(less, path, mapper, true);
				if (useCurves)
				{
					// remove last coordinates of end (for this is not final)
					if (buffer != null && buffer.size >= 2)
						buffer.size -= 2;
				}
				
				// Parts of extra series follow all earlier parts in the lists.
				if (useLines)
					paths.add(path);
				if (useCurves)
					buffers.add(buffer);
			}
		}

		// set paths and buffers for drawing
		less.setPaths(paths, buffers, mapper.xMin, mapper.xMax, mapper.yMin, mapper.yMax);
		// Puts back the type set aside before the build; the early returns above come before it
		// was changed.
		less.drawingType = save;
	}

	/**
	 * Builds open paths and segment buffers for parametric, polar and sequence samples; no fill
	 * edges are added. Polar samples hold an angle in radians in x and a radius in y. The
	 * others use x and y as they are.
	 */
	public static void drawAreaSamples(GraphingFoundation.CurveObject area, double width, double height, int method)
	{
		boolean useLines = GraphDrawing.useCachedPaths;
		boolean useCurves = false;
		// The exact subtype decides how extra series read x: parametric from xList[r], polar and
		// sequence from the shared x.
		boolean parametric = (area instanceof GraphingFoundation.ParametricFunction);
		boolean polar = (area instanceof GraphingFoundation.PolarFunction);
		boolean sequence = (area instanceof GraphingFoundation.SequenceFunction);

		if (method == 1 || method == 2)
			useLines = true;
		else if (method == 0)
			useLines = false;

		if (method == 0 || method == 2)
			useCurves = true;

		// fetch decision characteristics
		final GraphingFoundation.CurveData series = area.getData();
		if (!series.ready)
			return;
		// Marked unchanged only after the ready check, so a series that is not ready leaves the
		// flag and stored paths as they were.
		area.setChanged(false);

		// for each region, build curve paths
		int count = series.pointCount + 1;
		GraphingFoundation.CurvePoint[] points = series.getPoints();
		int seriesCount = series.maxListCount;
		ArrayList paths = new ArrayList();
		ArrayList buffers = new ArrayList();
		float width2 = ViewUtils.dpToPx((float)area.lineWidth);
		CoordinateMapper mapper = new CoordinateMapper();
		Path path = null;
		PointBuffer buffer = null;
		// index of point checked, start and last index of the current part
		int index = 0, start = 0, end = -1;

		// Bounds are sorted as in drawEquationSamples; mapper.swapped stays false here, so no
		// coordinates are exchanged.
		mapper.xMin = Math.min(area.viewMinX, area.viewMaxX);
		mapper.xMax = Math.max(area.viewMinX, area.viewMaxX);
		mapper.yMin = Math.min(area.viewMinY, area.viewMaxY);
		mapper.yMax = Math.max(area.viewMinY, area.viewMaxY);
		mapper.width = width;
		mapper.height = height;

		// build each non-nan independent part
		for (index = 0; index < count; )
		{
			// find break between two parts
			while (index < count)
			{
				// A part starts at the first finite sample of a valid type.
				if (points[index].x == points[index].x && points[index].y == points[index].y && (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
				{
					start = index;
					break;	// reached semi-independent part
				}
				index += 1;
			}
			if (index >= count)
				break;	// reached last point

			if (useLines)
			{
				path = new Path();
				path.incReserve(count + 10);
			}
			if (useCurves)
				buffer = new PointBuffer((count + 9) * 4);

			// append first coordinate
			mapper.dataX = points[index].x;
			mapper.dataY = points[index].y;
			if (polar)
			{
				// Polar samples become Cartesian: angle 0 and radius 3 give (3, 0); angle pi/2 and
				// radius 2 give about (0, 2).
				mapper.dataX = Math.cos(points[index].x) * points[index].y;
				mapper.dataY = Math.sin(points[index].x) * points[index].y;
			}
			// Parts are open: the path just moves to the first point, with no fill edges.
			mapper.computeScreen();
			// append to path and segment buffer
			if (useLines)
				path.moveTo((float)mapper.pixelX, (float)mapper.pixelY);
			if (useCurves)
				buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
			index += 1;

			// append all coordinates in path
			while (index < count)
			{
				// A NaN sample of a valid type or any sample of another type ends the part and is
				// consumed.
				if (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
				{
					if (points[index].x != points[index].x || points[index].y != points[index].y)
					{
						// reached break in path
						end = index - 1;
						index += 1;
						break;
					}
				}
				else
				{
					// reached non-continuous part
					end = index - 1;
					index += 1;
					break;
				}

				// compute screen based coordinates
				mapper.dataX = points[index].x;
				mapper.dataY = points[index].y;
				if (polar)
				{
					mapper.dataX = Math.cos(points[index].x) * points[index].y;
					mapper.dataY = Math.sin(points[index].x) * points[index].y;
				}
				mapper.computeScreen();
 
				// append to path and segment buffer
				if (useLines)
					path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
				if (useCurves)
					buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);

				index += 1;
			}

			if (end < start)
				end = count;
			
			// remove last coordinates of end (for this is not final)
			if (useCurves)
			{
				// Trims the dangling copy of the last point, as in drawEquationSamples.
				if (buffer != null && buffer.size >= 2)
					buffer.size -= 2;
			}
			
			if (useLines)
				paths.add(path);
			if (useCurves)
				buffers.add(buffer);
		}

		// build samples for each additional series
		for (int r = 1; r < seriesCount; r++)
		{
			// step 1: find all path parts in this region
			start = 0;
			end = -1;
			index = 0;
			
			// build each non-nan independent part
			while (index < count)
			{
				// find break between two parts
				while (index < count)
				{
					// Parametric extra series take x from xList[r]. Polar and sequence
					// series share x and take their value from yList[r].
					if (r >= points[index].listCount || (parametric && (points[index].xList[r] != points[index].xList[r] || points[index].yList[r] != points[index].yList[r])) || ((polar || sequence) && (points[index].x != points[index].x || points[index].yList[r] != points[index].yList[r])) || !(points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))
					{
						// reached nan part, maintain old start
						index += 1;
						continue;
					}
					else
					{
						start = index;
						break;	// reached semi-independent part
					}
				}
				if (index >= count)
					break;	// reached last point
				
				// reset paths for each continuous region
				if (useLines)
				{
					path = new Path();
					path.incReserve(count + 10);
				}
				if (useCurves)
					buffer = new PointBuffer((count + 9) * 4);
				
				// append first coordinate
				if (index < count)
				{
					// Polar extra series keep the shared angle in x and use yList[r] as the
					// radius; sequence series use x and yList[r] directly.
					mapper.dataX = (parametric) ? points[index].xList[r] : points[index].x;
					mapper.dataY = points[index].yList[r];
					if (polar)
					{
						mapper.dataX = Math.cos(points[index].x) * points[index].yList[r];
						mapper.dataY = Math.sin(points[index].x) * points[index].yList[r];
					}
					mapper.computeScreen();
					// append to path and segment buffer
					if (useLines)
						path.moveTo((float)mapper.pixelX, (float)mapper.pixelY);
					if (useCurves)
						buffer.addPoint((float)mapper.pixelX, (float)mapper.pixelY);
				}
				index += 1;
				
				// append all coordinates in path
				while (index < count)
				{
					// check for difference in region
					// stops when nan or infinity points is reached
					if (r >= points[index].listCount)
					{
						// reached nan or infinity point break
						end = index - 1;
						index += 1;
						break;
					}
					
					// for independent equation, check for its type to enclose only internal parts
					if (points[index].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy || points[index].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)
					{
						// Parametric parts end where xList[r] or yList[r] is NaN; polar and
						// sequence parts where x or yList[r] is NaN.
						if (parametric && (points[index].xList[r] != points[index].xList[r] || points[index].yList[r] != points[index].yList[r]))
						{
							// reached non-continuous part
							end = index - 1;
							index += 1;
							break;
						}
						if ((polar || sequence) && (points[index].x != points[index].x || points[index].yList[r] != points[index].yList[r]))
						{
							// reached non-continuous part
							end = index - 1;
							index += 1;
							break;
						}
					}
					else
					{
						// reached distant non-continuous part of function
						end = index - 1;
						index += 1;
						break;
					}
					
					mapper.dataX = (parametric) ? points[index].xList[r] : points[index].x;
					mapper.dataY = points[index].yList[r];
					if (polar)
					{
						mapper.dataX = Math.cos(points[index].x) * points[index].yList[r];
						mapper.dataY = Math.sin(points[index].x) * points[index].yList[r];
					}
					mapper.computeScreen();
					
					// append to path and segment buffer
					if (useLines)
						path.lineTo((float)mapper.pixelX, (float)mapper.pixelY);
					if (useCurves)
						buffer.addQuad((float)mapper.pixelX, (float)mapper.pixelY);
					
					index += 1;
				}
				if (end < start)
					end = count;
				
				// remove last coordinates of end (for this is not final)
				if (useCurves)
				{
					if (buffer != null && buffer.size >= 2)
						buffer.size -= 2;
				}
				
				if (useLines)
					paths.add(path);
				if (useCurves)
					buffers.add(buffer);
			}
		}

		// set paths and buffers for drawing
		area.setPaths(paths, buffers, mapper.xMin, mapper.xMax, mapper.yMin, mapper.yMax);
	}

	/**
	 * The three wrappers that follow hand their curve to drawAreaSamples unchanged.
	 */
	public static void drawParametricSamples(GraphingFoundation.ParametricFunction parametric, double width, double height, int method)
	{
		drawAreaSamples(parametric, width, height, method);
	}

	public static void drawPolarSamples(GraphingFoundation.PolarFunction polar, double width, double height, int method)
	{
		drawAreaSamples(polar, width, height, method);
	}

	public static void drawSequenceSamples(GraphingFoundation.SequenceFunction sequenceData, double width, double height, int method)
	{
		drawAreaSamples(sequenceData, width, height, method);
	}

	/**
	 * Any FunctionObject, subclasses included, goes to drawEquationSamples, which passes derived
	 * functions on to drawDerivedSamples; parametric, polar and sequence curves match by exact
	 * class. Any other class builds nothing.
	 */
	public static void drawSamplesFor(GraphingFoundation.CurveObject area, double width, double height, int method)
	{
		Class clazz = area.getClass();
		if (area instanceof GraphingFoundation.FunctionObject)
			drawEquationSamples((GraphingFoundation.FunctionObject)area, width, height, method);
		else if (clazz.equals(GraphingFoundation.ParametricFunction.class))
			drawParametricSamples((GraphingFoundation.ParametricFunction)area, width, height, method);
		else if (clazz.equals(GraphingFoundation.PolarFunction.class))
			drawPolarSamples((GraphingFoundation.PolarFunction)area, width, height, method);
		else if (clazz.equals(GraphingFoundation.SequenceFunction.class))
			drawSequenceSamples((GraphingFoundation.SequenceFunction)area, width, height, method);
	}

	//	method = 0 : build segment buffers only
	//	method = 1 : build paths only
	//	method = 2 : build paths and segment buffers
	//	otherwise  : build paths only if useCachedPaths is set
	public static void drawSampleCurve(GraphingFoundation.CurveObject area, double width, double height)
	{
		// Method 2 builds both paths and buffers, which drawEquation needs to stroke and fill.
		drawSamplesFor(area, width, height, 2);
	}

	/**
	 * Replays the segment buffers stored by drawAreaSamples with the same view transform as
	 * drawEquation, stroking only. The paths serve only as a test that geometry exists, and no
	 * clipToView is applied; buffers must have been built together with the paths, since the loop
	 * reads them whenever paths is not empty.
	 */
	public static void drawCurveObject(GraphingFoundation.CurveObject area, GraphDrawing.DrawContext context)
	{
		final Canvas canvas = context.canvas;
		final Paint paint = context.paint;

		ArrayList paths = area.getPaths();
		ArrayList buffers = area.getBuffers();

		// draw array or buffers
		if (paths != null && paths.size() > 0)
		{
			// draw cached values with style
			final float width = ViewUtils.dpToPx((float)area.lineWidth);
			paint.setStrokeWidth(width);

			// compute screen position
			canvas.save();
			double xCenter = context.xMin + (context.xMax - context.xMin) * 0.5;
			double yCenter = context.yMin + (context.yMax - context.yMin) * 0.5;
			double xCenterEquation = area.getCachedXMin() + (area.getCachedXMax() - area.getCachedXMin()) * 0.5;
			double yCenterEquation = area.getCachedYMin() + (area.getCachedYMax() - area.getCachedYMin()) * 0.5;

			// scale between current view and the view the paths were built for
			float xSize = (float)(context.xMax - context.xMin);
			float ySize = (float)(context.yMax - context.yMin);
			float xSizeEquation = (float)(area.getCachedXMax() - area.getCachedXMin());
			float ySizeEquation = (float)(area.getCachedYMax() - area.getCachedYMin());
			double xMin = context.xMin, xMax = context.xMax, yMin = context.yMin, yMax = context.yMax;

			float xScale = xSizeEquation / xSize;
			float yScale = ySizeEquation / ySize;
			float xShiftThis = toScreenX(canvas, xCenter, xMin, xMax);
			float yShiftThis = toScreenY(canvas, yCenter, yMin, yMax);
			float xShiftEquation = toScreenX(canvas, xCenterEquation, xMin, xMax);
			float yShiftEquation = toScreenY(canvas, yCenterEquation, yMin, yMax);

			// reposition canvas to given location
			canvas.translate((float)canvas.getWidth() * 0.5f, (float)canvas.getHeight() * 0.5f);
			canvas.translate(xShiftEquation - xShiftThis, yShiftEquation - yShiftThis);
			canvas.scale(xScale, yScale);
			canvas.translate(-(float)canvas.getWidth() * 0.5f, -(float)canvas.getHeight() * 0.5f);

			// The width is set after the transform as in drawEquation; applyStroke below changes
			// only style and color, so the width holds.
			paint.setStrokeWidth(width / Math.max(xScale, yScale));
			Paint.Cap savedCap = paint.getStrokeCap();
			paint.setStrokeCap(Paint.Cap.ROUND);

			// redraw lines for each curve
			applyStroke(area, context);
			// Style is set once before the loop because nothing inside changes it.
			for (PointBuffer lines : (ArrayList<PointBuffer>)buffers)
				canvas.drawLines(lines.values, 0, lines.size, paint);

			paint.setStrokeCap(savedCap);
			canvas.restore();
		}
	}

    /**
     * Each callback casts obj to the class assignPainter matched it to and ref to DrawContext,
     * ignores inst and returns null; handing it an object of another class throws
     * ClassCastException.
     */
    public static GraphingFoundation.DrawCallback pointDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawPointObject((GraphingFoundation.PointObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to LineObject.
     */
    public static GraphingFoundation.DrawCallback lineDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawLineSegment((GraphingFoundation.LineObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to BoundaryObject, drawn as a line equation with its reference
     * marker.
     */
    public static GraphingFoundation.DrawCallback lineEqnDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawLineEquation((GraphingFoundation.BoundaryObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to TextObject.
     */
    public static GraphingFoundation.DrawCallback textDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawText((GraphingFoundation.TextObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to PolylineObject.
     */
    public static GraphingFoundation.DrawCallback polylineDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawPolyline((GraphingFoundation.PolylineObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to StatPlot.
     */
    public static GraphingFoundation.DrawCallback statPathDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawStatPath((GraphingFoundation.StatPlot)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to PolygonObject, drawn as a closed outline with optional fill.
     */
    public static GraphingFoundation.DrawCallback curveDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawCurve((GraphingFoundation.PolygonObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to EllipseObject.
     */
    public static GraphingFoundation.DrawCallback arcDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawArc((GraphingFoundation.EllipseObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to BoundedObject; the routine it calls draws nothing.
     */
    public static GraphingFoundation.DrawCallback dotSeriesDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawBounded((GraphingFoundation.BoundedObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to FunctionObject, which replays its stored paths and buffers.
     */
    public static GraphingFoundation.DrawCallback equationDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawEquation((GraphingFoundation.FunctionObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to MarkerObject.
     */
    public static GraphingFoundation.DrawCallback markerDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawMarkerObject((GraphingFoundation.MarkerObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

	/**
	 * assignPainter gives this to ParametricFunction.
	 */
	public static GraphingFoundation.DrawCallback areaDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawParametric((GraphingFoundation.ParametricFunction)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to PolarFunction.
     */
    public static GraphingFoundation.DrawCallback areaDrawer2 = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawPolar((GraphingFoundation.PolarFunction)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to SequenceFunction.
     */
    public static GraphingFoundation.DrawCallback sequenceDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawSequence((GraphingFoundation.SequenceFunction)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to DerivedFunctionObject, whose area between two functions is
     * filled.
     */
    public static GraphingFoundation.DrawCallback inequalityDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawDerivedLess((GraphingFoundation.DerivedFunctionObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to RangedFunctionObject.
     */
    public static GraphingFoundation.DrawCallback rangeDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawRange((GraphingFoundation.RangedFunctionObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };

    /**
     * assignPainter gives this to InequalityOrObject, which shares the ranged drawing.
     */
    public static GraphingFoundation.DrawCallback inequalityOrDrawer = new GraphingFoundation.DrawCallback() {
        @Override
        public Object draw(GraphingFoundation.GraphObject obj, Object ref, Object inst) {
            drawInequalityOr((GraphingFoundation.InequalityOrObject)obj, (GraphDrawing.DrawContext)ref);
            return null;
        }
    };
}
