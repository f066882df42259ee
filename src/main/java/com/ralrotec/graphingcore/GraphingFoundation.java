package com.ralrotec.graphingcore;

import android.graphics.Color;
import android.util.MutableDouble;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.conic.Conic;
import com.ralrotec.mathcore.ProbabilityDistributions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The model of everything the graph screen shows: curves and their samples, points, lines,
 * labels, shapes, stat plots and shaded regions. GraphingCore samples and traces these objects,
 * GraphDrawing draws them, and the graph commands and the Y= loader create them.
 */
public class GraphingFoundation {

    public interface TextTranslator {
        String translate(String txt, Object ctx);
    }

    /**
     * Set by the host so that graph labels are shown in the user's language.
     */
    public static TextTranslator translator;

    /**
     * GraphDrawing's per-class drawers. ref is the draw context and inst is unused.
     */
    public interface DrawCallback {
        Object draw(GraphObject obj, Object ref, Object inst);
    }

    /**
     * Symbol shown after a Y= name for a saved DrawingType code: 0 gives "=", an unknown code
     * gives "=" too.
     */
    public static String drawingTypeSymbol(Integer code) {
        GEqnDrawingType type = GEqnDrawingType.fromCode(code == null ? 0 : code);
        switch (type) {
            case GEqnDrawingLess:
                return "<";
            case GEqnDrawingLessOrEqual:
                return "\u2264";
            case GEqnDrawinGreat:
                return ">";
            case GEqnDrawinGreatOrEqual:
                return "\u2265";
            default:
                return "=";
        }
    }

    //------------------------------------------------------------
    // Enums
    //------------------------------------------------------------

    /**
     * Accuracy is an evaluated sample, Estimation one interpolated by resampleCurve, Error a
     * failed evaluation and None a slot never filled.
     */
    public enum GEqnPointType {
        GEqnPointNone,
        GEqnPointAccuracy,
        GEqnPointEstimation,
        GEqnPointError
    }

    /**
     * The codes are what the Y= style editor saves as "DrawingType": the tab index minus 2, with
     * "=" in the middle tab.
     */
    public enum GEqnDrawingType {
        GEqnDrawingEqual(0),
        GEqnDrawingLess(-2),
        GEqnDrawingLessOrEqual(-1),
        GEqnDrawinGreat(2),
        GEqnDrawinGreatOrEqual(1);

        private final int code;

        GEqnDrawingType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static GEqnDrawingType fromCode(int code) {
            for (GEqnDrawingType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return GEqnDrawingEqual;
        }
    }

    public enum GTextAlign {
        GTextAlignLeftBot,
        GTextAlignCenter,
        GTextAlignRightTop;

        /**
         * An index outside the constants gives null, the unaligned default.
         */
        public static GTextAlign fromIndex(int index) {
            if (index < 0 || index >= values().length) {
                return null;
            }
            return values()[index];
        }
    }

    /**
     * The values are explicit: Max and Min match the kind 1 and −1 that derivativeAt reports, and
     * Critical replaces its 0.
     */
    public enum GPointIndicatorType {
        GPointIndicatorIntersection(3),
        GPointIndicatorSeparator(4),
        GPointIndicatorOxIntersection(5),
        GPointIndicatorOyIntersection(6),
        GPointIndicatorCritical(2),
        GPointIndicatorVertex(7),
        GPointIndicatorMin(-1),
        GPointIndicatorMax(1);

        private final int value;

        GPointIndicatorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static GPointIndicatorType fromValue(int value) {
            for (GPointIndicatorType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return GPointIndicatorCritical;
        }
    }

    public enum GPointType {
        GPointDot,
        GPointCross,
        GPointSquare;

        /**
         * An index outside the constants gives the dot.
         */
        public static GPointType fromIndex(int index) {
            if (index < 0 || index >= values().length) {
                return GPointDot;
            }
            return values()[index];
        }
    }

    public enum GLineType {
        GLineOrdinary,
        GLineHorizontal,
        GLineVertical
    }

    /**
     * The ordinal is saved as a stat plot's "LineType".
     */
    public enum GSTATPathType {
        GSTATPathDot,
        GSTATPathLine,
        GSTATPathDotLine,
        GSTATPathBar
    }

    /**
     * The ordinal is saved as a sequence's "LineType".
     */
    public enum GSeqLineType {
        GSeqLine,
        GSeqDot,
        GSeqLineDot
    }

    /**
     * Distribution of a shaded region; GDISTNORM is the normal curve.
     */
    public enum GDistType {
        GDISTNORM,
        GDISTT,
        GDISTX2,
        GDISTF
    }

    //------------------------------------------------------------
    // Plain data
    //------------------------------------------------------------

    /**
     * Graph units per screen pixel.
     */
    public static class ViewScale {
        public double xPerPixel, yPerPixel;

        public ViewScale(double xPerPixel, double yPerPixel) {
            this.xPerPixel = xPerPixel;
            this.yPerPixel = yPerPixel;
        }
    }

    public static class PointValue {
        public double x, y;

        public PointValue(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One sample. parameter keeps the sampled position (x, T, θ or n) when refinement moves x.
     * xList and yList hold the values of list results, listCount of them.
     */
    public static class CurvePoint {
        public double x, y, parameter;
        public GEqnPointType type = GEqnPointType.GEqnPointNone;
        public int listCount;
        public double[] xList, yList;
        public int visited, marker;

        /**
         * Size 0 drops the lists. Otherwise yList (and xList, when present) get n entries; they
         * are reallocated only when the size changes.
         */
        public void resizeLists(int n) {
            if (n <= 0) {
                xList = null;
                yList = null;
                listCount = 0;
                return;
            }
            if (listCount != n || yList == null) {
                yList = new double[n];
                if (xList != null) {
                    xList = new double[n];
                }
            }
            listCount = n;
        }

        public void copyFrom(CurvePoint other) {
            x = other.x;
            y = other.y;
            parameter = other.parameter;
            type = other.type;
            listCount = other.listCount;
            xList = (other.xList != null) ? other.xList.clone() : null;
            yList = (other.yList != null) ? other.yList.clone() : null;
            visited = other.visited;
            marker = other.marker;
        }
    }

    /**
     * The samples of a curve. pointCount is the last sample index, so pointCount + 1 samples are
     * in use; the array holds capacity points, all allocated.
     */
    public static class CurveData {
        public int sampleCount, pointCount, maxListCount;
        public double rangeStart, rangeEnd, rangeStep;
        public boolean hasErrors, hasEstimates, ready;
        private final CurvePoint[] points;

        public CurveData(int sampleCount, int capacity, int lastIndex) {
            this.sampleCount = sampleCount;
            this.pointCount = lastIndex;
            points = new CurvePoint[Math.max(capacity, lastIndex + 2)];
            for (int i = 0; i < points.length; i++) {
                points[i] = new CurvePoint();
            }
        }

        public CurvePoint[] getPoints() {
            return points;
        }
    }

    /**
     * A point found by tracing: on owner, or where owner meets other, of the indicated kind.
     */
    public static class TracePoint {
        public double x, y, parameter;
        public GraphObject owner, other;
        public GPointIndicatorType indicator;

        public static TracePoint create(GraphObject owner, double x, double y) {
            TracePoint point = new TracePoint();
            point.owner = owner;
            point.x = x;
            point.y = y;
            point.parameter = x;
            return point;
        }

        public static TracePoint createIndicator(GPointIndicatorType indicator, GraphObject owner,
                                                 GraphObject other, double x, double y) {
            TracePoint point = create(owner, x, y);
            point.indicator = indicator;
            point.other = other;
            return point;
        }
    }

    //------------------------------------------------------------
    // Objects
    //------------------------------------------------------------

    public static class GraphBase {
    }

    /**
     * Style: colorIndex picks a palette entry when set; otherwise color is used. A graph
     * command's style number and a Y= slot number are palette indexes.
     */
    public static class GraphObject extends GraphBase {
        public String name = "";
        public boolean hidden;
        public double lineWidth = 1.5;
        public DrawCallback drawer;

        protected Integer colorIndex;
        protected int color = Color.BLUE;
        protected Integer tag;
        protected Object extra;

        public Integer getColorIndex() {
            return colorIndex;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * A style number selects the palette entry; null leaves the object's own color.
         */
        public void setStyle(Number style) {
            colorIndex = (style != null) ? Integer.valueOf(style.intValue()) : null;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        /**
         * The geometry solver's shapes carry their style number as a tag: it selects their palette
         * entry.
         */
        public void setTag(Integer tag) {
            this.tag = tag;
            colorIndex = tag;
        }

        /**
         * The slot number of a Y= function or stat plot; it selects the slot's default color, the
         * one its Y= label shows.
         */
        public void setIndex(int index) {
            colorIndex = index;
        }

        /**
         * Reads the saved style keys: "Width" (line width), "ColorID" (palette index) and
         * "Color" (a color string, which wins over ColorID).
         */
        public void applyProperties(HashMap properties) {
            if (properties == null) {
                return;
            }
            Object width = properties.get("Width");
            if (width instanceof Number && ((Number) width).doubleValue() > 0.0) {
                lineWidth = ((Number) width).doubleValue();
            }
            Object colorID = properties.get("ColorID");
            if (colorID instanceof Number) {
                colorIndex = ((Number) colorID).intValue();
            }
            Object colorValue = properties.get("Color");
            if (colorValue instanceof String) {
                try {
                    color = Color.parseColor((String) colorValue);
                    colorIndex = null;
                } catch (IllegalArgumentException ignore) {
                }
            } else if (colorValue instanceof Number) {
                color = ((Number) colorValue).intValue();
                colorIndex = null;
            }
        }

        public void setProperties(HashMap properties) {
            applyProperties(properties);
        }

        /**
         * Distance in graph units from (x, y); objects without a shape are never near.
         */
        public double distanceTo(double x, double y) {
            return Double.MAX_VALUE;
        }

        /**
         * Pushes a TracePoint for each crossing of the vertical line at x with this object.
         */
        public void collectPoints(ArrayList stack, double x, double y) {
        }
    }

    /**
     * An object drawn only inside its bounds; unbounded by default.
     */
    public static class BoundedObject extends GraphObject {
        protected double xMin = Double.NEGATIVE_INFINITY, xMax = Double.POSITIVE_INFINITY;
        protected double yMin = Double.NEGATIVE_INFINITY, yMax = Double.POSITIVE_INFINITY;

        public double getXMin() {
            return xMin;
        }

        public double getXMax() {
            return xMax;
        }

        public double getYMin() {
            return yMin;
        }

        public double getYMax() {
            return yMax;
        }

        public void setXMin(double value) {
            xMin = value;
        }

        public void setXMax(double value) {
            xMax = value;
        }

        public void setYMin(double value) {
            yMin = value;
        }
    }

    /**
     * A sampled curve. data holds the samples GraphingCore made, and viewMin/Max the view they
     * were made for; paths and buffers are GraphDrawing's pixels for the cached view bounds.
     * changed is set when new samples arrive and cleared once paths are built from them.
     */
    public static class CurveObject extends BoundedObject {
        public double viewMinX, viewMinY, viewMaxX, viewMaxY;
        public boolean resampled;
        protected boolean disabled;
        protected boolean changed;
        protected CurveData data = new CurveData(0, 3, 0);

        protected ArrayList paths, buffers;
        protected double cachedXMin, cachedXMax, cachedYMin, cachedYMax;

        public boolean isDisabled() {
            return disabled;
        }

        public CurveData getData() {
            return data;
        }

        public void setData(CurveData data) {
            this.data = data;
        }

        public boolean isChanged() {
            return changed;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        public void setPaths(ArrayList paths, ArrayList buffers, double xMin, double xMax, double yMin, double yMax) {
            this.paths = paths;
            this.buffers = buffers;
            cachedXMin = xMin;
            cachedXMax = xMax;
            cachedYMin = yMin;
            cachedYMax = yMax;
        }

        public ArrayList getPaths() {
            return paths;
        }

        public ArrayList getBuffers() {
            return buffers;
        }

        public double getCachedXMin() {
            return cachedXMin;
        }

        public double getCachedXMax() {
            return cachedXMax;
        }

        public double getCachedYMin() {
            return cachedYMin;
        }

        public double getCachedYMax() {
            return cachedYMax;
        }

        /**
         * Adds "Disable" (non-zero switches the curve off) to the common keys.
         */
        @Override
        public void applyProperties(HashMap properties) {
            super.applyProperties(properties);
            if (properties == null) {
                return;
            }
            Object disable = properties.get("Disable");
            if (disable instanceof Number) {
                disabled = ((Number) disable).intValue() != 0;
            }
        }
    }

    /**
     * y = f(x), or x = f(y) when inverse. The range is the one last sampled; 0 to 0 means never
     * sampled.
     */
    public static class FunctionObject extends CurveObject {
        public double rangeStartX, rangeEndX, rangeStartY, rangeEndY;
        public GEqnDrawingType drawingType = GEqnDrawingType.GEqnDrawingEqual;
        protected CObject.Expression expression;
        protected boolean inverse;

        public FunctionObject(double rangeStartX, double rangeEndX, double rangeStartY, double rangeEndY, int style,
                              CObject.Expression expression, boolean inverse) {
            this.rangeStartX = rangeStartX;
            this.rangeEndX = rangeEndX;
            this.rangeStartY = rangeStartY;
            this.rangeEndY = rangeEndY;
            setStyle(Integer.valueOf(style));
            this.expression = expression;
            this.inverse = inverse;
        }

        public CObject.Expression getExpression() {
            return expression;
        }

        public boolean isInverse() {
            return inverse;
        }

        /**
         * Returns whether the range changed.
         */
        public boolean setRangeX(double start, double end) {
            boolean changed = (start != rangeStartX) || (end != rangeEndX);
            rangeStartX = start;
            rangeEndX = end;
            return changed;
        }

        public boolean setRangeY(double start, double end) {
            boolean changed = (start != rangeStartY) || (end != rangeEndY);
            rangeStartY = start;
            rangeEndY = end;
            return changed;
        }

        /**
         * Adds "DrawingType" (a GEqnDrawingType code) to the curve keys.
         */
        @Override
        public void applyProperties(HashMap properties) {
            super.applyProperties(properties);
            if (properties == null) {
                return;
            }
            Object type = properties.get("DrawingType");
            if (type instanceof Number) {
                drawingType = GEqnDrawingType.fromCode(((Number) type).intValue());
            }
        }
    }

    /**
     * The area between this function (the lower curve) and a second function (the upper curve),
     * over the x range set by setTMin and setTMax.
     */
    public static class DerivedFunctionObject extends FunctionObject {
        protected FunctionObject secondFunction;

        public DerivedFunctionObject(double rangeStartX, double rangeEndX, double rangeStartY, double rangeEndY,
                                     int style, CObject.Expression lower, CObject.Expression upper, boolean inverse) {
            super(rangeStartX, rangeEndX, rangeStartY, rangeEndY, style, lower, inverse);
            secondFunction = new FunctionObject(rangeStartX, rangeEndX, rangeStartY, rangeEndY, style, upper, inverse);
        }

        public FunctionObject getSecondFunction() {
            return secondFunction;
        }

        /**
         * The second function is sampled over the same range.
         */
        @Override
        public boolean setRangeX(double start, double end) {
            secondFunction.setRangeX(start, end);
            return super.setRangeX(start, end);
        }

        @Override
        public boolean setRangeY(double start, double end) {
            secondFunction.setRangeY(start, end);
            return super.setRangeY(start, end);
        }

        public void setTMin(double value) {
            setXMin(value);
        }

        public void setTMax(double value) {
            setXMax(value);
        }
    }

    /**
     * A distribution density shaded from lowerBound to upperBound, leaving midLow..midHigh out
     * when that gap lies strictly inside. GraphingCore evaluates the density from distType and
     * its parameters; there is no expression.
     */
    public static class RangedFunctionObject extends FunctionObject {
        public GDistType distType = GDistType.GDISTNORM;
        public double degreesOfFreedom, numeratorDf, denominatorDf;
        public double mean, sigma = 1.0;
        public double lowerBound, midLow, midHigh, upperBound;

        /**
         * Normal density with mean and sigma.
         */
        public RangedFunctionObject(double lowerBound, double upperBound, double mean, double sigma) {
            super(0, 0, 0, 0, 0, null, false);
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.mean = mean;
            this.sigma = sigma;
        }

        /**
         * χ² density when chiSquare is set, Student's t otherwise.
         */
        public RangedFunctionObject(double lowerBound, double upperBound, double degreesOfFreedom, boolean chiSquare) {
            super(0, 0, 0, 0, 0, null, false);
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.degreesOfFreedom = degreesOfFreedom;
            distType = chiSquare ? GDistType.GDISTX2 : GDistType.GDISTT;
        }

        /**
         * F density with numerator and denominator degrees of freedom.
         */
        public RangedFunctionObject(double lowerBound, double upperBound, double numeratorDf, double denominatorDf,
                                    Object unused) {
            super(0, 0, 0, 0, 0, null, false);
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.numeratorDf = numeratorDf;
            this.denominatorDf = denominatorDf;
            distType = GDistType.GDISTF;
        }

        /**
         * The probability between lowerBound and upperBound; NaN on error.
         */
        public double integral() {
            Result.RealResult result;
            switch (distType) {
                case GDISTT:
                    result = ProbabilityDistributions.studentTIntervalProbability(lowerBound, upperBound, degreesOfFreedom);
                    break;
                case GDISTX2:
                    result = ProbabilityDistributions.chiSquareIntervalProbability(lowerBound, upperBound, degreesOfFreedom);
                    break;
                case GDISTF:
                    result = ProbabilityDistributions.fIntervalProbability(lowerBound, upperBound, numeratorDf,
                            denominatorDf);
                    break;
                default:
                    result = ProbabilityDistributions.normalIntervalProbability(lowerBound, upperBound, mean, sigma);
                    break;
            }
            if (result == null || result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return Double.NaN;
            }
            return result.getValue();
        }
    }

    public static class InequalityOrObject extends RangedFunctionObject {
        public InequalityOrObject(double lowerBound, double upperBound, double mean, double sigma) {
            super(lowerBound, upperBound, mean, sigma);
        }
    }

    /**
     * Curves over a parameter range (T, θ or n) with a step.
     */
    public static class ParametricFunction extends CurveObject {
        public double rangeStart, rangeEnd, rangeStep;
        protected CObject.Expression xExpression, yExpression;

        public ParametricFunction(double rangeStart, double rangeEnd, double rangeStep,
                                  CObject.Expression xExpression, CObject.Expression yExpression) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.rangeStep = rangeStep;
            this.xExpression = xExpression;
            this.yExpression = yExpression;
        }

        public CObject.Expression getXExpression() {
            return xExpression;
        }

        public CObject.Expression getYExpression() {
            return yExpression;
        }

        /**
         * Returns whether the range changed; a zero step is refused.
         */
        public boolean setRange(double start, double end, double step) {
            return applyRange(this, start, end, step);
        }
    }

    public static class PolarFunction extends CurveObject {
        public double rangeStart, rangeEnd, rangeStep;
        protected CObject.Expression expression;

        public PolarFunction(double rangeStart, double rangeEnd, double rangeStep, CObject.Expression expression) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.rangeStep = rangeStep;
            this.expression = expression;
        }

        public CObject.Expression getExpression() {
            return expression;
        }

        public boolean setRange(double start, double end, double step) {
            return applyRange(this, start, end, step);
        }
    }

    public static class SequenceFunction extends CurveObject {
        public double rangeStart, rangeEnd, rangeStep;
        public GSeqLineType lineType = GSeqLineType.GSeqLine;
        public GPointType pointType = GPointType.GPointDot;
        protected CObject.Expression expression;

        public SequenceFunction(double rangeStart, double rangeEnd, double rangeStep, CObject.Expression expression) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.rangeStep = rangeStep;
            this.expression = expression;
        }

        public CObject.Expression getExpression() {
            return expression;
        }

        public boolean setRange(double start, double end, double step) {
            return applyRange(this, start, end, step);
        }

        /**
         * Adds "LineType" (a GSeqLineType ordinal) to the curve keys.
         */
        @Override
        public void applyProperties(HashMap properties) {
            super.applyProperties(properties);
            if (properties == null) {
                return;
            }
            Object type = properties.get("LineType");
            if (type instanceof Number) {
                int index = ((Number) type).intValue();
                if (index >= 0 && index < GSeqLineType.values().length) {
                    lineType = GSeqLineType.values()[index];
                }
            }
        }
    }

    /**
     * The shared range setter of the three parameter curves.
     */
    static boolean applyRange(CurveObject curve, double start, double end, double step) {
        if (step == 0.0 || step != step) {
            return false;
        }
        double[] range;
        if (curve instanceof ParametricFunction) {
            ParametricFunction c = (ParametricFunction) curve;
            range = new double[]{c.rangeStart, c.rangeEnd, c.rangeStep};
            c.rangeStart = start;
            c.rangeEnd = end;
            c.rangeStep = step;
        } else if (curve instanceof PolarFunction) {
            PolarFunction c = (PolarFunction) curve;
            range = new double[]{c.rangeStart, c.rangeEnd, c.rangeStep};
            c.rangeStart = start;
            c.rangeEnd = end;
            c.rangeStep = step;
        } else {
            SequenceFunction c = (SequenceFunction) curve;
            range = new double[]{c.rangeStart, c.rangeEnd, c.rangeStep};
            c.rangeStart = start;
            c.rangeEnd = end;
            c.rangeStep = step;
        }
        return range[0] != start || range[1] != end || range[2] != step;
    }

    //------------------------------------------------------------
    // Geometry and annotations
    //------------------------------------------------------------

    public static class PointObject extends GraphObject {
        public double x, y;
        public GPointType pointType = GPointType.GPointDot;

        public static PointObject create(double x, double y) {
            PointObject point = new PointObject();
            point.x = x;
            point.y = y;
            return point;
        }

        @Override
        public double distanceTo(double inX, double inY) {
            return Math.hypot(inX - x, inY - y);
        }
    }

    public static class MarkerObject extends GraphObject {
        public double x, y;
        public GPointType pointType = GPointType.GPointDot;
    }

    /**
     * The segment from start to end; a vertical or horizontal line is infinite along its
     * direction and only its start x (or y) counts.
     */
    public static class LineObject extends GraphObject {
        public double startX, startY, endX, endY;
        public GLineType lineType = GLineType.GLineOrdinary;

        public static LineObject create(double x0, double y0, double x1, double y1, double width) {
            LineObject line = new LineObject();
            line.startX = x0;
            line.startY = y0;
            line.endX = x1;
            line.endY = y1;
            line.lineWidth = width;
            return line;
        }

        public static LineObject createVertical(double x) {
            LineObject line = create(x, 0.0, x, 1.0, 1.5);
            line.lineType = GLineType.GLineVertical;
            return line;
        }

        public static LineObject createHorizontal(double y) {
            LineObject line = create(0.0, y, 1.0, y, 1.5);
            line.lineType = GLineType.GLineHorizontal;
            return line;
        }

        /**
         * Signed shortest distance from (px, py) to the segment (x0, y0)-(x1, y1), positive when
         * the segment lies above the point, so py plus it is the height of a point at that
         * distance. A vertical or horizontal type measures to the infinite line.
         */
        public static double offsetToSegment(double px, double py, double x0, double y0, double x1, double y1,
                                             GLineType type) {
            if (type == GLineType.GLineVertical) {
                return Math.abs(px - x0);
            }
            if (type == GLineType.GLineHorizontal) {
                return y0 - py;
            }
            double dx = x1 - x0, dy = y1 - y0;
            double length2 = dx * dx + dy * dy;
            double t = (length2 > 0.0) ? ((px - x0) * dx + (py - y0) * dy) / length2 : 0.0;
            t = Math.max(0.0, Math.min(1.0, t));
            double cx = x0 + t * dx, cy = y0 + t * dy;
            double distance = Math.hypot(cx - px, cy - py);
            return (cy >= py) ? distance : -distance;
        }

        /**
         * a·x + b·y + c = 0 through start and end.
         */
        public void getCoefficients(MutableDouble a, MutableDouble b, MutableDouble c) {
            a.value = endY - startY;
            b.value = startX - endX;
            c.value = endX * startY - startX * endY;
        }

        /**
         * The line's y at x. A vertical line returns y shifted by the distance from its x, so
         * y − evaluateX(x, y) vanishes exactly at the line.
         */
        public double evaluateX(double x, double y) {
            double a = endY - startY, b = startX - endX, c = endX * startY - startX * endY;
            if (b != 0.0) {
                return -(a * x + c) / b;
            }
            return y + (x + c / a);
        }

        /**
         * The line's x at y (passed first, as an inverse curve's variable). A horizontal line
         * returns x shifted by the distance from its y.
         */
        public double evaluateY(double y, double x) {
            double a = endY - startY, b = startX - endX, c = endX * startY - startX * endY;
            if (a != 0.0) {
                return -(b * y + c) / a;
            }
            return x + (y + c / b);
        }

        public double getXMin() {
            return (lineType == GLineType.GLineHorizontal) ? Double.NEGATIVE_INFINITY : Math.min(startX, endX);
        }

        public double getXMax() {
            return (lineType == GLineType.GLineHorizontal) ? Double.POSITIVE_INFINITY : Math.max(startX, endX);
        }

        public double getYMin() {
            return (lineType == GLineType.GLineVertical) ? Double.NEGATIVE_INFINITY : Math.min(startY, endY);
        }

        public double getYMax() {
            return (lineType == GLineType.GLineVertical) ? Double.POSITIVE_INFINITY : Math.max(startY, endY);
        }

        @Override
        public double distanceTo(double x, double y) {
            return Math.abs(offsetToSegment(x, y, startX, startY, endX, endY, lineType));
        }

        @Override
        public void collectPoints(ArrayList stack, double x, double y) {
            if (lineType == GLineType.GLineVertical || x < getXMin() || getXMax() < x) {
                return;
            }
            stack.add(TracePoint.create(this, x, evaluateX(x, y)));
        }
    }

    public static class SegmentObject extends LineObject {
    }

    /**
     * The line coefX·x + coefY·y + constant = 0, marked at (xValue, yValue).
     */
    public static class BoundaryObject extends GraphObject {
        public double coefX, coefY, constant;
        public double xValue, yValue;
        public GPointType pointType = GPointType.GPointDot;

        public static BoundaryObject create(double coefX, double coefY, double constant) {
            BoundaryObject line = new BoundaryObject();
            line.coefX = coefX;
            line.coefY = coefY;
            line.constant = constant;
            return line;
        }

        @Override
        public double distanceTo(double x, double y) {
            return Math.abs(coefX * x + coefY * y + constant) / Math.hypot(coefX, coefY);
        }
    }

    /**
     * A label anchored at (x, y); a null alignment leaves the text just right of the anchor on
     * its baseline. textSize is in dp.
     */
    public static class TextObject extends GraphObject {
        public String text;
        public double x, y;
        public float textSize = 14.0f;
        public GTextAlign horizontalAlign, verticalAlign;

        public static TextObject create(String text, double x, double y) {
            TextObject label = new TextObject();
            label.text = text;
            label.x = x;
            label.y = y;
            return label;
        }

        public static TextObject create(String text, double x, double y, GTextAlign horizontalAlign,
                                        GTextAlign verticalAlign) {
            TextObject label = create(text, x, y);
            label.horizontalAlign = horizontalAlign;
            label.verticalAlign = verticalAlign;
            return label;
        }

        @Override
        public double distanceTo(double inX, double inY) {
            return Math.hypot(inX - x, inY - y);
        }
    }

    /**
     * An open chain through pointCount points.
     */
    public static class PolylineObject extends GraphObject {
        public int pointCount;
        public double[] xPoints, yPoints;
        public GPointType pointType = GPointType.GPointDot;

        public static PolylineObject create(int count, double width) {
            PolylineObject line = new PolylineObject();
            line.allocate(count, count);
            line.lineWidth = width;
            return line;
        }

        void allocate(int count, int capacity) {
            pointCount = count;
            xPoints = new double[capacity];
            yPoints = new double[capacity];
        }

        /**
         * Number of segments: a polygon also joins its last point to the first.
         */
        int segmentCount() {
            return (this instanceof PolygonObject ? pointCount + 1 : pointCount) - 1;
        }

        @Override
        public double distanceTo(double x, double y) {
            double distance = Double.MAX_VALUE;
            for (int i = 0; i < segmentCount(); i++) {
                distance = Math.min(distance, Math.abs(LineObject.offsetToSegment(x, y, xPoints[i], yPoints[i],
                        xPoints[i + 1], yPoints[i + 1], GLineType.GLineOrdinary)));
            }
            return distance;
        }

        @Override
        public void collectPoints(ArrayList stack, double x, double y) {
            for (int i = 0; i < segmentCount(); i++) {
                double x0 = xPoints[i], x1 = xPoints[i + 1];
                if (x0 == x1 || x < Math.min(x0, x1) || Math.max(x0, x1) < x) {
                    continue;
                }
                stack.add(TracePoint.create(this, x, yPoints[i] + (x - x0) / (x1 - x0) * (yPoints[i + 1] - yPoints[i])));
            }
        }
    }

    /**
     * A closed polygon. Its arrays hold one more entry, the closing copy of the first point.
     */
    public static class PolygonObject extends PolylineObject {
        public boolean closed = true, filled;
        public Object cachedPath;

        public static PolygonObject create(int count, double width) {
            PolygonObject polygon = new PolygonObject();
            polygon.allocate(count, count + 1);
            polygon.lineWidth = width;
            return polygon;
        }

        public static PolygonObject create(int count, double[] xs, double[] ys, double width, boolean filled) {
            PolygonObject polygon = create(count, width);
            for (int i = 0; i < count; i++) {
                polygon.xPoints[i] = xs[i];
                polygon.yPoints[i] = ys[i];
            }
            polygon.xPoints[count] = xs[0];
            polygon.yPoints[count] = ys[0];
            polygon.filled = filled;
            return polygon;
        }
    }

    /**
     * The ellipse with center (x, y) and radii radiusX, radiusY. A sector spans startAngle to
     * endAngle when they differ; innerRadius makes a ring.
     */
    public static class EllipseObject extends GraphObject {
        public double x, y, radiusX, radiusY;
        public double startAngle, endAngle, innerRadius;
        public boolean filled;
        public Object cachedPath;

        public static EllipseObject create(double x, double y, double radiusX, double radiusY, double width) {
            EllipseObject ellipse = new EllipseObject();
            ellipse.x = x;
            ellipse.y = y;
            ellipse.radiusX = radiusX;
            ellipse.radiusY = radiusY;
            ellipse.lineWidth = width;
            return ellipse;
        }

        public static EllipseObject create(double x, double y, double radius, double width) {
            return create(x, y, radius, radius, width);
        }

        /**
         * (X − x)²/rx² + (Y − y)²/ry² − 1 as a general conic.
         */
        public Conic getConic() {
            double a = 1.0 / (radiusX * radiusX), c = 1.0 / (radiusY * radiusY);
            Conic conic = new Conic();
            conic.setCoefficients(a, 0.0, c, -2.0 * x * a, -2.0 * y * c, x * x * a + y * y * c - 1.0);
            return conic;
        }

        /**
         * The implicit value: 0 on the ellipse, negative inside.
         */
        public double evaluate(double inX, double inY) {
            double dx = (inX - x) / radiusX, dy = (inY - y) / radiusY;
            return dx * dx + dy * dy - 1.0;
        }

        /**
         * Distance along the ray from the center: a circle gives exactly |d − r|.
         */
        @Override
        public double distanceTo(double inX, double inY) {
            double d = Math.hypot(inX - x, inY - y);
            double scaled = Math.sqrt(evaluate(inX, inY) + 1.0);
            if (scaled == 0.0) {
                return Math.min(radiusX, radiusY);
            }
            return Math.abs(d - d / scaled);
        }

        @Override
        public void collectPoints(ArrayList stack, double inX, double inY) {
            double dx = (inX - x) / radiusX;
            if (dx * dx > 1.0) {
                return;
            }
            double dy = radiusY * Math.sqrt(1.0 - dx * dx);
            stack.add(TracePoint.create(this, inX, y + dy));
            if (dy != 0.0) {
                stack.add(TracePoint.create(this, inX, y - dy));
            }
        }
    }

    /**
     * A stat plot of the list variables xList and yList, bound from the saved list indexes
     * (1 to 6 for L₁ to L₆). statType picks marks, a joined line, both, or bars.
     */
    public static class StatPlot extends GraphObject {
        public CObject.Variable xList, yList;
        public int xListIndex, yListIndex;
        public boolean inactive;
        public GSTATPathType statType = GSTATPathType.GSTATPathDot;
        public double barWidth;
        public GPointType pointType = GPointType.GPointDot;

        public static StatPlot create(CObject.Variable xList, CObject.Variable yList, double width) {
            StatPlot plot = new StatPlot();
            plot.xList = xList;
            plot.yList = yList;
            plot.lineWidth = width;
            return plot;
        }

        /**
         * Adds the stat plot keys: "LXIndex", "LYIndex", "LineType" (a GSTATPathType ordinal) and
         * "DotType" (a GPointType ordinal).
         */
        @Override
        public void applyProperties(HashMap properties) {
            super.applyProperties(properties);
            if (properties == null) {
                return;
            }
            Object value = properties.get("LXIndex");
            if (value instanceof Number) {
                xListIndex = ((Number) value).intValue();
            }
            value = properties.get("LYIndex");
            if (value instanceof Number) {
                yListIndex = ((Number) value).intValue();
            }
            value = properties.get("LineType");
            if (value instanceof Number) {
                int index = ((Number) value).intValue();
                if (index >= 0 && index < GSTATPathType.values().length) {
                    statType = GSTATPathType.values()[index];
                }
            }
            value = properties.get("DotType");
            if (value instanceof Number) {
                pointType = GPointType.fromIndex(((Number) value).intValue());
            }
        }
    }
}
