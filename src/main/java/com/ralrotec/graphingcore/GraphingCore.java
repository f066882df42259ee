/*
 * Keeps the graph's object lists and turns curve expressions into sampled point arrays, then
 * searches those curves near a touch point for trace values, extrema, roots, axis crossings and
 * intersections. Curve expressions are first prepared by evaluateVariableMap, which compiles them
 * when needed and saves the trace variable's current value. evaluateObject then writes each sample
 * value into that variable, and assignVariable writes the saved value back once a pass ends. The
 * evaluator is reached through the weak coreRef, and evaluation yields null once it is gone. The
 * Newton searches and numeric derivatives share maxIterations, pickTolerance and epsilon, and
 * geometry figures are built from polygons, ellipses, lines and text labels.
 */
package com.ralrotec.graphingcore;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.PointD;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.conic.Conic;
import com.ralrotec.conic.SPECIAL_POINT_TYPE;
import com.ralrotec.conic.SpecialPoint;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mathcore.MathFunctions;
import com.ralrotec.mathcore.ProbabilityDistributions;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

/**
 * Only setBounds takes the instance lock; every other method reads and writes the object lists and
 * the sample arrays without locking.
 */
@SuppressWarnings("unchecked")
public class GraphingCore {
    /**
     * Chooses how traceObjects searches. GCoreTraceAll runs every phase with no time limit.
     * GCoreTraceSelected applies the time limit and puts the reference object's points first, or,
     * with no reference object, drops the result when the nearest point is farther than traceMaxDx
     * or traceMaxDy pixels.
     */
    public enum GCoreTraceMode {
        GCoreTraceAll,
        GCoreTraceSelected
    }

    /**
     * Sample counts copied into a Cartesian curve's data just before it is sampled: xSamples by
     * dragCartesian for normal curves, ySamples by dragCartesianScaled for inverse curves.
     */
    public int xSamples, ySamples;
    public Object userData;
    /**
     * Plot bounds in graph units. setBounds changes them under the instance lock, and the
     * pixel-span getters measure the distance between each pair whichever way round the pair is
     * stored.
     */
    public double xMax, xMin, yMin, yMax;
    public boolean busy;
    public boolean showAxes, showGrid, showLabels;
    /**
     * PolarGC: the trace read-out gives R and θ instead of X and Y.
     */
    public boolean polarCoordinates;
    /**
     * Background photo of the graph, and whether it is stretched to fill the view.
     */
    public Bitmap backgroundImage;
    public boolean backgroundFill;

    public double startAngle, maxRadius, stepSize;
    /**
     * Cap on the number of samples sampleParametric builds; a range that needs more samples is cut
     * to this many after a log line.
     */
    public double maxParaSteps;
    public double startTheta, fullCircle, degToRad;
    /**
     * Cap on the number of samples samplePolar builds, applied the same way as the parametric cap.
     */
    public double maxPolarSteps;
    public double zoomSpeed, unitScale, sizeScale;
    /**
     * Cap on the number of samples sampleSequence builds; a range that needs more is cut to this
     * many.
     */
    public double maxSeqSteps;

    /**
     * Relative tolerance resampleCurve uses to decide that an old sample lies on a new sample
     * position, tested as |a − b| ≤ min(|a|, |b|) · epsilon, so at position 0 only an exact match
     * counts.
     */
    public double epsilon;
    /**
     * Iteration budget for both Newton searches. findRootsOnCurve and intersectCurves derive their
     * step sizes, restart limits and give-up limits as fractions of it.
     */
    public int maxIterations;
    /**
     * Pick radius in pixels. Multiplied by the view's units per pixel, it becomes the window
     * around the touch point that a found point must fall in; 12 pixels at xPerPixel 0.05 give
     * ±0.6 units.
     */
    public int pickTolerance;

    /**
     * Scales the time limit of traceObjects. The limit in seconds is traceScale × 1.5, doubled in
     * selected mode when there is no reference object.
     */
    public double traceScale;
    /**
     * Largest horizontal and vertical pixel offsets that the nearest point may have, in selected
     * mode without a reference object, before traceObjects returns nothing.
     */
    public int traceMaxDx, traceMaxDy;

    /**
     * Weak link to the expression evaluator. Once it is cleared, evaluateVariableMap returns an
     * empty map and evaluateObject returns null, so nothing more is compiled or evaluated.
     */
    public WeakReference<TokenEvaluator> coreRef;

    public boolean modified;
    /**
     * Gates only the two log lines inside resampleCurve; the step-count warnings in the sampling
     * methods are logged whatever its value.
     */
    public boolean logEnabled;

    /**
     * Stored by setScale, which setViewSize calls with the view size in pixels; the pixel-span
     * getters divide the bound spans by these values.
     */
    protected double xScale, yScale;

    /**
     * The lines y = 0 and x = 0 built in initDefaults; collectSpecialPoints intersects polylines
     * and lines with them to find axis crossings.
     */
    GraphingFoundation.LineObject xAxis, yAxis;

    /**
     * Maps a caller's PointF key to the position of its point in graphObjects. It is created on
     * first use and emptied by clearObjects.
     */
    HashMap<PointF, Number> objectIndexMap;
    /**
     * Maps a caller's key to the position of its point in graphPoints, with the same lifetime
     * rules as objectIndexMap.
     */
    HashMap<PointF, Number> pointIndexMap;

    /**
     * Searched together with graphObjects by getNearbyObjects, getObjectsAt and traceObjects. No
     * method here adds to it; getBasicObjects hands out the live list.
     */
    private ArrayList<GraphingFoundation.GraphObject> basicObjects;
    private ArrayList<GraphingFoundation.GraphObject> auxObjects;
    /**
     * Shapes, labels and points on the graph. addGraphPoint and addGeometryObjects add to it, and
     * the search methods read it after basicObjects.
     */
    private ArrayList<GraphingFoundation.GraphObject> graphObjects;
    /**
     * Points handled by addPointObject, hidePointObject and getVisiblePointObject through
     * pointIndexMap; the search methods do not read this list.
     */
    private ArrayList<GraphingFoundation.PointObject> graphPoints;
    private ArrayList<GraphingFoundation.GraphObject> extraObjects;

    /**
     * Built on first use by initDistanceComparator and shared by getNearbyObjects and
     * traceObjects.
     */
    Comparator<Object> distanceComparator = null;

    /**
     * Every field gets its default and all lists start empty; the two index maps stay null until
     * their first use.
     */
    public GraphingCore() {
        initDefaults();
    }

    /**
     * Resets the defaults and replaces every object list with a new empty one, so a list handed
     * out earlier by a getter is no longer the one this instance uses.
     */
    void initDefaults() {
        busy = false;
        showAxes = true;
        showGrid = true;
        showLabels = true;

        startAngle = 0.0;
        maxRadius = 10.0;
        stepSize = 0.1;
        // The caps of 200000 samples bound the size of the CurveData arrays that the parametric
        // and polar sampling builds per pass.
        maxParaSteps = 200000;

        startTheta = 0.0;
        fullCircle = Math.PI * 2.0;
        degToRad = Math.PI / 180.0;
        maxPolarSteps = 200000;

        unitScale = 1.0;
        zoomSpeed = 30.0;
        sizeScale = 1.0;

        maxSeqSteps = 10000;

        epsilon = 1E-11;
        maxIterations = 100;
        pickTolerance = 12;

        traceScale = 1.0;
        traceMaxDx = 35;
        traceMaxDy = 45;

        basicObjects = new ArrayList<>();
        auxObjects = new ArrayList<>();
        graphObjects = new ArrayList<>();
        graphPoints = new ArrayList<>();
        extraObjects = new ArrayList<>();

        xAxis = GraphingFoundation.LineObject.createHorizontal(0.0);
        yAxis = GraphingFoundation.LineObject.createVertical(0.0);
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes is what the search methods
     * see next.
     */
    public ArrayList<GraphingFoundation.GraphObject> getBasicObjects() {
        return basicObjects;
    }

    public ArrayList<GraphingFoundation.GraphObject> getAuxObjects() {
        return auxObjects;
    }

    public ArrayList<GraphingFoundation.GraphObject> getGraphObjects() {
        return graphObjects;
    }

    public ArrayList<GraphingFoundation.PointObject> getGraphPoints() {
        return graphPoints;
    }

    public ArrayList<GraphingFoundation.GraphObject> getExtraObjects() {
        return extraObjects;
    }

    /**
     * Replaces the point stored under objIndex in place when its recorded position still holds a
     * PointObject. Otherwise inPoint is appended and its new position recorded, so a key whose
     * slot now holds some other kind of object moves to the end instead of overwriting that
     * object.
     */
    public void addGraphPoint(GraphingFoundation.PointObject inPoint, PointF objIndex) {
        if (objectIndexMap == null) {
            objectIndexMap = new HashMap<>();
        }

        Number value = objectIndexMap.get(objIndex);
        // A missing key leaves value null, and the check below tests value rather than index, so
        // the default 0 never selects the first object.
        int index = value != null ? value.intValue() : 0;
        GraphingFoundation.GraphObject obj = null;

        if (value != null && index >= 0 && index < graphObjects.size()) {
            obj = graphObjects.get(index);
        }
        if ((obj != null) && (obj instanceof GraphingFoundation.PointObject)) {
            graphObjects.set(index, inPoint);
        } else {
            graphObjects.add(inPoint);
            objectIndexMap.put(objIndex, graphObjects.size() - 1);
        }
    }

    /**
     * Marks the point under objIndex hidden without removing it. An unknown key gives index −1 and
     * does nothing, and a slot that holds another kind of object is left alone.
     */
    public void hideGraphPoint(PointF objIndex) {
        if (objectIndexMap == null) {
            objectIndexMap = new HashMap<>();
        }

        Number value = objectIndexMap.get(objIndex);
        int index = value != null ? value.intValue() : -1;

        if ((index >= 0) && index < graphObjects.size()) {
            if (graphObjects.get(index) instanceof GraphingFoundation.PointObject) {
                ((GraphingFoundation.PointObject) graphObjects.get(index)).hidden = true;
            }
        }
    }

    /**
     * The same replace-or-append rule as addGraphPoint, applied to graphPoints through
     * pointIndexMap.
     */
    public void addPointObject(GraphingFoundation.PointObject inPoint, PointF objIndex) {
        if (pointIndexMap == null) {
            pointIndexMap = new HashMap<>();
        }

        Number value = pointIndexMap.get(objIndex);
        int index = value != null ? value.intValue() : 0;
        GraphingFoundation.GraphObject obj = null;

        if (value != null && index >= 0 && index < graphPoints.size()) {
            obj = graphPoints.get(index);
        }
        if ((obj != null) && (obj instanceof GraphingFoundation.PointObject)) {
            graphPoints.set(index, inPoint);
        } else {
            graphPoints.add(inPoint);
            pointIndexMap.put(objIndex, graphPoints.size() - 1);
        }
    }

    /**
     * Hides the entry under objIndex. The key is looked up as an Object, so it must be equal to
     * the PointF used when the point was added.
     */
    public void hidePointObject(Object objIndex) {
        if (pointIndexMap == null) {
            pointIndexMap = new HashMap<>();
        }

        Number value = pointIndexMap.get(objIndex);
        int index = value != null ? value.intValue() : -1;

        if ((index >= 0) && index < graphPoints.size()) {
            if (graphPoints.get(index) instanceof GraphingFoundation.PointObject) {
                graphPoints.get(index).hidden = true;
            }
        }
    }

    /**
     * Returns the point under objIndex, or null when the key is unknown, the position is out of
     * range or the point is hidden.
     */
    public GraphingFoundation.GraphObject getVisiblePointObject(Object objIndex) {
        if (pointIndexMap == null) {
            pointIndexMap = new HashMap<>();
        }

        Number value = pointIndexMap.get(objIndex);
        if (value == null) {
            return null;
        }

        int index = value != null ? value.intValue() : 0;

        if ((index >= 0) && index < graphPoints.size()) {
            if (graphPoints.get(index) instanceof GraphingFoundation.PointObject) {
                GraphingFoundation.PointObject point = graphPoints.get(index);
                if (point.hidden) {
                    return null;
                }
                return point;
            }
        }

        return null;
    }

    /**
     * Draws one geometry figure described by state into graphObjects: a filled shape plus its edge
     * lines and letter labels, all named with the prefix and given the same tag. Objects of these
     * kinds left by an earlier call with the same prefix are removed first, so calling again
     * replaces the figure instead of adding a second one.
     */
    public void addGeometryObjects(MCGeoFunction.GeoState state, String prefix) {
        // A null or empty prefix skips the removal; every name starts with the empty string, so
        // without this check every shape, line and label of these kinds in graphObjects would be
        // removed.
        if (prefix != null && prefix.length() > 0) {
            for (int i = 0; i < graphObjects.size(); i++) {
                GraphingFoundation.GraphObject tempObject = graphObjects.get(i);

                if (tempObject.name.startsWith(prefix)) {
                    if ((tempObject instanceof GraphingFoundation.PointObject) ||
                            (tempObject instanceof GraphingFoundation.LineObject) ||
                            (tempObject instanceof GraphingFoundation.SegmentObject) ||
                            (tempObject instanceof GraphingFoundation.TextObject) ||
                            (tempObject instanceof GraphingFoundation.PolylineObject) ||
                            (tempObject instanceof GraphingFoundation.PolygonObject) ||
                            (tempObject instanceof GraphingFoundation.EllipseObject)) {
                        // Stepping i back after a removal keeps the loop on the object that slid
                        // into position i.
                        graphObjects.remove(i);
                        i--;
                    }
                }
            }
        }

        Integer tag = 14;

        double a = state.angleA;
        double b = state.angleB;
        double c = state.angleC;
        double s = state.thetaStart;
        double e = state.thetaEnd;
        // Only a, b, s and e are converted from degrees; each figure below takes its angles in
        // radians from these variables.
        if (state.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            a = (a * Math.PI) / 180.0;
            b = (b * Math.PI) / 180.0;
            s = (s * Math.PI) / 180.0;
            e = (e * Math.PI) / 180.0;
        }

        // Side a lies on the x-axis centred on the origin, with B at (−a/2, 0) and C at (a/2, 0).
        // Apex A sits at height heightA and x = −a/2 + c·cos(B); with a = 4, c = 3 and B = 60°
        // that gives A.x = −2 + 1.5 = −0.5.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Triangle) {
            PointD vertA = new PointD();
            vertA.yCoord = state.heightA;
            if (b < Math.PI * 0.5) {
                vertA.xCoord = state.getSideA() * (-0.5) + MathFunctions.cosine(b).getValue() * state.getSideC();
            } else {
                vertA.xCoord = state.getSideA() * (-0.5) + MathFunctions.cosine(b).getValue() * state.getSideC();
            }

            // Vertex order A, B, C matters: the labels below read index 0 for A, 1 for B and 2 for
            // C.
            double x_coordinates[] = {vertA.xCoord, state.getSideA() * (-0.5), state.getSideA() * 0.5};
            double y_coordinates[] = {vertA.yCoord, 0.0, 0.0};
            GraphingFoundation.PolygonObject triShape =
                    GraphingFoundation.PolygonObject.create(3, x_coordinates, y_coordinates, 3.5, true);
            triShape.name = prefix + " Shape";
            triShape.filled = true;
            triShape.setTag(tag);
            graphObjects.add(triShape);

            GraphingFoundation.TextObject labelA = GraphingFoundation.TextObject.create(
                    "A",
                    x_coordinates[0],
                    y_coordinates[0],
                    GraphingFoundation.GTextAlign.GTextAlignCenter,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot);
            labelA.setTag(tag);
            labelA.name = prefix + " VerA";
            graphObjects.add(labelA);
            GraphingFoundation.TextObject labelB = GraphingFoundation.TextObject.create(
                    "B",
                    x_coordinates[1],
                    y_coordinates[1],
                    GraphingFoundation.GTextAlign.GTextAlignCenter,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelB.setTag(tag);
            labelB.name = prefix + " VerB";
            graphObjects.add(labelB);
            GraphingFoundation.TextObject labelC = GraphingFoundation.TextObject.create(
                    "C",
                    x_coordinates[2],
                    y_coordinates[2],
                    GraphingFoundation.GTextAlign.GTextAlignCenter,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelC.setTag(tag);
            labelC.name = prefix + " VerC";
            graphObjects.add(labelC);
        }
        // Centred on the origin with width sideA and height sideB, corners listed clockwise from
        // the top-left. Label a sits at the middle of the top edge and label b at the middle of
        // the right edge.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Rectangle) {
            double x_coordinates[] = {
                    (-state.getSideA()) * 0.5,
                    state.getSideA() * 0.5,
                    state.getSideA() * 0.5,
                    (-state.getSideA()) * 0.5};
            double y_coordinates[] = {
                    state.getSideB() * 0.5,
                    state.getSideB() * 0.5,
                    (-state.getSideB()) * 0.5,
                    (-state.getSideB()) * 0.5};

            GraphingFoundation.PolygonObject rectShape =
                    GraphingFoundation.PolygonObject.create(4, x_coordinates, y_coordinates, 3.5, true);
            rectShape.name = prefix + " Shape";
            rectShape.filled = true;
            rectShape.setTag(tag);
            graphObjects.add(rectShape);

            GraphingFoundation.TextObject labelSideA = GraphingFoundation.TextObject.create(
                    "a",
                    0.0,
                    y_coordinates[0],
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot);
            labelSideA.setTag(tag);
            labelSideA.name = prefix + " Sidea";
            graphObjects.add(labelSideA);
            GraphingFoundation.TextObject labelSideB = GraphingFoundation.TextObject.create(
                    "b",
                    x_coordinates[1],
                    0.0,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot);
            labelSideB.setTag(tag);
            labelSideB.name = prefix + " Sideb";
            graphObjects.add(labelSideB);
        }
        // The rectangle layout with sideA for both sides, so both labels read a.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Square) {
            double x_coordinates[] = {
                    (-state.getSideA()) * 0.5,
                    state.getSideA() * 0.5,
                    state.getSideA() * 0.5,
                    (-state.getSideA()) * 0.5};
            double y_coordinates[] = {
                    state.getSideA() * 0.5,
                    state.getSideA() * 0.5,
                    (-state.getSideA()) * 0.5,
                    (-state.getSideA()) * 0.5};

            GraphingFoundation.PolygonObject sqrShape =
                    GraphingFoundation.PolygonObject.create(4, x_coordinates, y_coordinates, 3.5, true);
            sqrShape.name = prefix + " Shape";
            sqrShape.filled = true;
            sqrShape.setTag(tag);
            graphObjects.add(sqrShape);

            GraphingFoundation.TextObject labelSideA1 = GraphingFoundation.TextObject.create(
                    "a",
                    0.0,
                    y_coordinates[0],
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot);
            labelSideA1.setTag(tag);
            labelSideA1.name = prefix + " Sidea1";
            graphObjects.add(labelSideA1);
            GraphingFoundation.TextObject labelSideA2 = GraphingFoundation.TextObject.create(
                    "a",
                    x_coordinates[1],
                    0.0,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot);
            labelSideA2.setTag(tag);
            labelSideA2.name = prefix + " Sidea2";
            graphObjects.add(labelSideA2);
        }
        // The base runs from (0, 0) to (a, 0), and the top edge is shifted right by b·cos(A) at
        // height heightA. With a = 5, b = 2 and A = 60° the shift is 1, giving corners (0, 0), (5,
        // 0), (6, h) and (1, h).
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Parallelogram) {
            double side = state.getSideB() * Math.cos(a);
            double x_coordinates[] = {
                    0.0,
                    state.getSideA(),
                    state.getSideA() + side,
                    side + 0.0};
            double y_coordinates[] = {
                    0.0,
                    0.0,
                    state.heightA,
                    state.heightA};

            GraphingFoundation.PolygonObject sqrShape =
                    GraphingFoundation.PolygonObject.create(4, x_coordinates, y_coordinates, 3.5, true);
            sqrShape.name = prefix + " Shape";
            sqrShape.filled = true;
            sqrShape.setTag(tag);
            graphObjects.add(sqrShape);

            GraphingFoundation.TextObject labelA = GraphingFoundation.TextObject.create(
                    "A",
                    x_coordinates[0],
                    y_coordinates[0],
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelA.setTag(tag);
            labelA.name = prefix + " VerA";
            graphObjects.add(labelA);
            GraphingFoundation.TextObject labelB = GraphingFoundation.TextObject.create(
                    "B",
                    x_coordinates[1],
                    y_coordinates[1],
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelB.setTag(tag);
            labelB.name = prefix + " VerB";
            graphObjects.add(labelB);
            GraphingFoundation.TextObject labelSideA = GraphingFoundation.TextObject.create(
                    "a",
                    x_coordinates[1] * 0.5,
                    y_coordinates[1],
                    GraphingFoundation.GTextAlign.GTextAlignCenter,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelSideA.setTag(tag);
            labelSideA.name = prefix + " Sidea";
            graphObjects.add(labelSideA);
            // From 90° up the shift is zero or negative and label b goes at the middle of the
            // right edge; below 90° it goes at the middle of the left edge.
            if (a >= Math.PI * 0.5) {
                GraphingFoundation.TextObject labelSideB = GraphingFoundation.TextObject.create(
                        "b",
                        (x_coordinates[1] + x_coordinates[2]) * 0.5,
                        y_coordinates[2] * 0.5,
                        GraphingFoundation.GTextAlign.GTextAlignLeftBot,
                        GraphingFoundation.GTextAlign.GTextAlignCenter);
                labelSideB.setTag(tag);
                labelSideB.name = prefix + " Sideb";
                graphObjects.add(labelSideB);
            } else {
                GraphingFoundation.TextObject labelSideB = GraphingFoundation.TextObject.create(
                        "b",
                        (x_coordinates[0] + x_coordinates[3]) * 0.5,
                        y_coordinates[2] * 0.5,
                        GraphingFoundation.GTextAlign.GTextAlignRightTop,
                        GraphingFoundation.GTextAlign.GTextAlignCenter);
                labelSideB.setTag(tag);
                labelSideB.name = prefix + " Sideb";
                graphObjects.add(labelSideB);
            }
        }

        // Parallel side a is the bottom edge centred at y = 0 and side b the top edge centred at y
        // = trapezoidHeight, so the figure is symmetric about the y-axis.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Trapezoid) {
            double x_coordinates[] = {
                    (-state.getSideA()) * 0.5,
                    state.getSideA() * 0.5,
                    state.getSideB() * 0.5,
                    (-state.getSideB()) * 0.5};
            double y_coordinates[] = {
                    0.0,
                    0.0,
                    state.trapezoidHeight,
                    state.trapezoidHeight};
            GraphingFoundation.PolygonObject pgmShape =
                    GraphingFoundation.PolygonObject.create(4, x_coordinates, y_coordinates, 3.5, true);
            pgmShape.name = prefix + " Shape";
            pgmShape.filled = true;
            pgmShape.setTag(tag);
            graphObjects.add(pgmShape);

            // The height marker is the vertical line at x = min(a, b)/2, the right end of the
            // shorter parallel side, from y = 0 up to the top; with a = 6 and b = 4 it stands at x
            // = 2.
            GraphingFoundation.LineObject diagLine = GraphingFoundation.LineObject.create(
                    Math.min(state.getSideA() * 0.5, state.getSideB() * 0.5),
                    0.0,
                    Math.min(state.getSideA() * 0.5, state.getSideB() * 0.5),
                    state.trapezoidHeight, 3.5);
            diagLine.name = prefix + " Height";
            diagLine.setTag(tag);
            graphObjects.add(diagLine);

            GraphingFoundation.TextObject labelSideA = GraphingFoundation.TextObject.create(
                    "a",
                    0.0,
                    0.0,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelSideA.setTag(tag);
            labelSideA.name = prefix + " Sidea";
            graphObjects.add(labelSideA);
            GraphingFoundation.TextObject labelSideB = GraphingFoundation.TextObject.create(
                    "b",
                    0.0,
                    state.trapezoidHeight,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignLeftBot);
            labelSideB.setTag(tag);
            labelSideB.name = prefix + " Sideb";
            graphObjects.add(labelSideB);
            GraphingFoundation.TextObject labelSideH = GraphingFoundation.TextObject.create(
                    "h",
                    Math.min(state.getSideA() * 0.5, state.getSideB() * 0.5),
                    state.trapezoidHeight * 0.5,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignCenter);
            labelSideH.setTag(tag);
            labelSideH.name = prefix + " Height";
            graphObjects.add(labelSideH);
        }

        // A circle of radius circumradius on the origin, with one radius drawn to the left and
        // labelled R at its midpoint.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Circle) {
            GraphingFoundation.EllipseObject circle = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.circumradius, state.circumradius, 3.5);
            circle.name = prefix + " Shape";
            circle.filled = true;
            circle.setTag(tag);
            graphObjects.add(circle);

            GraphingFoundation.LineObject rLine =
                    GraphingFoundation.LineObject.create(0.0, 0.0, -state.circumradius, 0.0, 3.5);
            rLine.name = prefix + " RLine";
            rLine.setTag(tag);
            graphObjects.add(rLine);

            GraphingFoundation.TextObject labelR = GraphingFoundation.TextObject.create(
                    "R",
                    -state.circumradius * 0.5,
                    0.0,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelR.setTag(tag);
            labelR.name = prefix + " Radius";
            graphObjects.add(labelR);
        }
        // Semi-axes sideA along x and sideB along y; the two radius lines run left and up from the
        // centre, labelled at their midpoints.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Ellipse) {
            GraphingFoundation.EllipseObject circle = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.getSideA(), state.getSideB(), 3.5);
            circle.name = prefix + " Shape";
            circle.filled = true;
            circle.setTag(tag);
            graphObjects.add(circle);

            GraphingFoundation.LineObject rxline =
                    GraphingFoundation.LineObject.create(0.0, 0.0, -state.getSideA(), 0.0, 3.5);
            rxline.name = prefix + " Rx";
            rxline.setTag(tag);
            graphObjects.add(rxline);

            GraphingFoundation.LineObject ryline =
                    GraphingFoundation.LineObject.create(0.0, 0.0, 0.0, state.getSideB(), 3.5);
            ryline.name = prefix + " Ry";
            ryline.setTag(tag);
            graphObjects.add(ryline);

            GraphingFoundation.TextObject labelRA = GraphingFoundation.TextObject.create(
                    "Ra",
                    -state.getSideA() * 0.5,
                    0.0,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelRA.setTag(tag);
            labelRA.name = prefix + " Radius";
            graphObjects.add(labelRA);

            GraphingFoundation.TextObject labelRB = GraphingFoundation.TextObject.create(
                    "Rb",
                    0.0,
                    state.getSideB() * 0.5,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignCenter);
            labelRB.setTag(tag);
            labelRB.name = prefix + " Radius";
            graphObjects.add(labelRB);

            // Focus labels are added only for a nonzero sideC, placed at ±c/2 on the x-axis.
            if (state.getSideC() != 0.0) {
                GraphingFoundation.TextObject labelFC1 = GraphingFoundation.TextObject.create(
                        "c",
                        -state.getSideC() * 0.5,
                        0.0,
                        GraphingFoundation.GTextAlign.GTextAlignCenter,
                        GraphingFoundation.GTextAlign.GTextAlignLeftBot);
                labelFC1.setTag(tag);
                labelFC1.name = prefix + " FociC1";
                graphObjects.add(labelFC1);
                GraphingFoundation.TextObject labelFC2 = GraphingFoundation.TextObject.create(
                        "c",
                        state.getSideC() * 0.5,
                        0.0,
                        GraphingFoundation.GTextAlign.GTextAlignCenter,
                        GraphingFoundation.GTextAlign.GTextAlignLeftBot);
                labelFC2.setTag(tag);
                labelFC2.name = prefix + " FociC2";
                graphObjects.add(labelFC2);
            }
        }
        // The filled sector spans from angle 0 to thetaStart in radians, with an unfilled outline
        // with no angles set drawn as a separate object. The two radius lines end at (R, 0) and
        // (R·cos s, R·sin s), joined by the chord; with s = 90° the second end is about (0, R).
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_SectorCircle) {
            GraphingFoundation.EllipseObject sector = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.circumradius, state.circumradius, 3.5);
            sector.name = prefix + " Shape";
            sector.filled = true;
            sector.setTag(tag);
            sector.startAngle = 0.0;
            sector.endAngle = s;
            graphObjects.add(sector);

            GraphingFoundation.EllipseObject sectorStroke = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.circumradius, state.circumradius, 3.5);
            sectorStroke.name = prefix + " ShapeStroke";
            sectorStroke.filled = false;
            sectorStroke.setTag(tag);
            graphObjects.add(sectorStroke);

            double xPoints[] = {0.0, state.circumradius, Math.cos(s) * state.circumradius};
            double yPoints[] = {0.0, 0.0, Math.sin(s) * state.circumradius};

            GraphingFoundation.LineObject rLine =
                    GraphingFoundation.LineObject.create(xPoints[0], yPoints[0], xPoints[1], yPoints[1], 3.5);
            rLine.name = prefix + " RLine";
            rLine.setTag(tag);
            graphObjects.add(rLine);
            GraphingFoundation.LineObject aLine =
                    GraphingFoundation.LineObject.create(xPoints[0], yPoints[0], xPoints[2], yPoints[2], 3.5);
            aLine.name = prefix + " AngleLine";
            aLine.setTag(tag);
            graphObjects.add(aLine);
            GraphingFoundation.LineObject cLine =
                    GraphingFoundation.LineObject.create(xPoints[1], yPoints[1], xPoints[2], yPoints[2], 3.5);
            cLine.name = prefix + " ChordLine";
            cLine.setTag(tag);
            graphObjects.add(cLine);

            GraphingFoundation.TextObject labelR = GraphingFoundation.TextObject.create(
                    "R",
                    state.circumradius * 0.5,
                    0.0,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop,
                    GraphingFoundation.GTextAlign.GTextAlignRightTop);
            labelR.setTag(tag);
            labelR.name = prefix + " Radius";
            graphObjects.add(labelR);
        }
        // Filled from thetaStart to thetaEnd, both in radians after the conversion above, plus an
        // unfilled outline of the same ellipse with no angles set.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse) {
            GraphingFoundation.EllipseObject sector = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.getSideA(), state.getSideB(), 3.5);
            sector.name = prefix + " Shape";
            sector.filled = true;
            sector.setTag(tag);
            sector.startAngle = s;
            sector.endAngle = e;
            graphObjects.add(sector);

            GraphingFoundation.EllipseObject sectorStroke = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.getSideA(), state.getSideB(), 3.5);
            sectorStroke.name = prefix + " ShapeStroke";
            sectorStroke.filled = false;
            sectorStroke.setTag(tag);
            graphObjects.add(sectorStroke);
        }
        // One filled ellipse object with innerRadius set to inradius stands for the ring between
        // the two circles.
        if (state.type == MCGeoFunction.MCGeoType.MCGeoType_Ring) {
            GraphingFoundation.EllipseObject ring = GraphingFoundation.EllipseObject.create(
                    0.0, 0.0, state.circumradius, state.circumradius, 3.5);
            ring.name = prefix + " Shape";
            ring.filled = true;
            ring.innerRadius = state.inradius;
            ring.setTag(tag);
            graphObjects.add(ring);
        }
    }

    /**
     * Empties graphObjects, graphPoints and both index maps together, so no key keeps pointing at
     * a position in an emptied list; basicObjects, auxObjects and extraObjects are left as they
     * are.
     */
    public void clearObjects() {
        graphObjects.clear();
        graphPoints.clear();

        if (objectIndexMap != null)
            objectIndexMap.clear();
        if (pointIndexMap != null)
            pointIndexMap.clear();
    }

    /**
     * Bound span divided by xScale, that is graph units per pixel once setViewSize has stored the
     * width: bounds −10 and 10 with a 400-pixel width give 0.05. While xScale is still 0 the
     * double division gives an infinity, or NaN for a zero span.
     */
    public double getXPixelSpan() {
        return (Math.max(xMin, xMax) - Math.min(xMin, xMax)) / xScale;
    }

    /**
     * The same measure on y, dividing the vertical bound span by the stored view height.
     */
    public double getYPixelSpan() {
        return (Math.max(yMin, yMax) - Math.min(yMin, yMax)) / yScale;
    }

    /**
     * The graph's size in pixels becomes the screen scale (ScrWidth, ScrHeight).
     */
    public void setViewSize(int width, int height) {
        setScale(width, height);
    }

    public void setScale(double xVal, double yVal) {
        xScale = xVal;
        yScale = yVal;
    }

    public double getXScale() {
        return xScale;
    }

    public double getYScale() {
        return yScale;
    }

    /**
     * A NaN argument leaves that bound unchanged, so setBounds(NaN, 5, NaN, NaN, …) moves only
     * xMax. Each non-null out parameter then receives the bound in force after the update, read
     * inside the same lock.
     */
    public void setBounds(
            double minimumX, double maximumX, double minimumY, double maximumY,
            MutableDouble outXMin, MutableDouble outXMax,
            MutableDouble outYMin, MutableDouble outYMax) {
        synchronized (this) {
            if (!Double.isNaN(minimumX))
                xMin = minimumX;
            if (!Double.isNaN(maximumX))
                xMax = maximumX;
            if (!Double.isNaN(minimumY))
                yMin = minimumY;
            if (!Double.isNaN(maximumY))
                yMax = maximumY;

            if (outXMin != null) {
                outXMin.value = xMin;
            }
            if (outXMax != null) {
                outXMax.value = xMax;
            }
            if (outYMin != null) {
                outYMin.value = yMin;
            }
            if (outYMax != null) {
                outYMax.value = yMax;
            }
        }
    }

    /**
     * Prepares expr for sampling with the variable varName and reports in a map. On failure the
     * single key "ERROR" holds an integer error code; on success "Variable" holds the variable and
     * "Value" its value before any sampling, which assignVariable later writes back. A null expr
     * or a cleared coreRef gives an empty map, so a caller that tests only "ERROR" then reads a
     * null Variable.
     */
    protected HashMap evaluateVariableMap(CObject.Expression expr, String varName) {
        HashMap retMap = new HashMap<>();

        if (expr == null)
            return retMap;

        TokenEvaluator core = null;

        if (coreRef != null) {
            core = coreRef.get();
        }

        if (core == null) {
            return retMap;
        }

        // The variable is fetched before the error checks so that the same object can be attached
        // to a newly compiled expression below.
        CObject.Variable var = core.getVariable(varName);

        // lastError holds a compile error kept from an earlier call, so a failed expression is
        // rejected here without compiling again.
        if (expr.getErrorState().lastError != CUtility.ErrorCondition.TI_SUCCESS) {
            retMap.put("ERROR", expr.getErrorState().lastError.getValue());
            return retMap;
        }

        if (expr.items.size() <= 0) {
            // Recompile from the editor text when the expression has no parsed items
            if (expr.editor == null || expr.editor.getText() == null || expr.editor.getText().length() <= 0) {
                retMap.put("ERROR", CUtility.ErrorCondition.TI_ERROR_UNDEFINED.getValue());
                return retMap;
            }
            // Compiling fills expr.items, so a later call finds items present, skips this block
            // and only reports the variable and its value.
            CUtility.ErrorCondition result = core.compile(
                    expr, expr.editor, CalculationCoreBase.ParseOptions.createFlagged());
            // Copies the compile's error into lastError, so the check above sees the failure on the
            // next call.
            expr.getErrorState().lastError = expr.getErrorState().error;
            if (result != CUtility.ErrorCondition.TI_SUCCESS) {
                retMap.put("ERROR", result.getValue());
                return retMap;
            }
            // An expression that lists no variables of its own gets the trace variable as its only
            // entry.
            if (expr.variables == null)
                expr.variables = new ArrayList<>();
            if (expr.variables.size() <= 0) {
                expr.variables.add(var);
            }
        }

        // This value is read before any sample is written into the variable, which is what lets
        // assignVariable restore it after a pass.
        MCObject value = var.getValue();

        retMap.put("Variable", var);
        retMap.put("Value", value);

        return retMap;
    }

    /**
     * Returns the value of obj at xValue. A ranged object is answered by its probability density
     * with its own parameters and never touches expr; anything else writes xValue into var and
     * evaluates expr. Null comes back when the evaluator is gone, or when expr is null for an
     * object that is not ranged.
     */
    protected CObject.ResultValue evaluateObject(GraphingFoundation.CurveObject obj, CObject.Expression expr,
                                                 CObject.Variable var, double xValue) {
        TokenEvaluator core = null;
        if (coreRef != null) {
            core = coreRef.get();
        }
        if (core == null) {
            return null;
        }
        if (obj != null && (obj instanceof GraphingFoundation.RangedFunctionObject)) {
            GraphingFoundation.RangedFunctionObject distObj = (GraphingFoundation.RangedFunctionObject) obj;
            Result.RealResult result;
            // GDISTT and GDISTX2 use degreesOfFreedom, GDISTF uses the numerator and denominator
            // degrees, and every other type falls to the normal density with mean and sigma.
            switch (distObj.distType) {
                case GDISTT:
                    result = ProbabilityDistributions.studentTPdfValue(xValue, distObj.degreesOfFreedom);
                    break;
                case GDISTX2:
                    result = ProbabilityDistributions.chiSquarePdfValue(xValue, distObj.degreesOfFreedom);
                    break;
                case GDISTF:
                    result = ProbabilityDistributions.fPdfValue(xValue, distObj.numeratorDf,
                            distObj.denominatorDf);
                    break;
                default:
                    result = ProbabilityDistributions.normalPdfWithParams(xValue, distObj.mean, distObj.sigma);
                    break;
            }

            // A failing density becomes a ResultValue carrying that error, so callers check .error
            // the same way on both paths.
            if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return new CObject.ResultValue(CUtility.ErrorCondition.fromValue(result.getErrorCode()));
            }
            return new CObject.ResultValue(new CObject(MCObject.fromReal(result.getValue()), false));
        }

        if (expr == null) {
            return null;
        }
        // Evaluation flags stored on the expression are reused; when there are none, a fresh set
        // is made for this call only and is not stored back.
        CalculationCoreBase.StateFlag flags = (CalculationCoreBase.StateFlag) expr.extra;
        if (flags == null)
            flags = CalculationCoreBase.StateFlag.create();

        // Writing the sample into the shared variable is what makes the expression depend on
        // xValue, and the variable keeps this value until assignVariable runs.
        if (var != null) {
            var.setValue(MCObject.fromReal(xValue));
        }

        return core.evaluate(expr, flags);
    }

    /**
     * Wraps evaluateObject as a double. A scalar result is returned as it is, a list result gives
     * the entry at index modulo the list length (index 4 of a three-entry list reads entry 1), and
     * an error, an empty list or a non-numeric result gives NaN.
     */
    protected double evaluateValue(GraphingFoundation.FunctionObject curve, int index, CObject.Variable var,
                                   double xValue) {
        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;
        CObject.ResultValue evalResult = evaluateObject(distCurve, curve.getExpression(), var, xValue);
        if (evalResult == null || evalResult.error != CUtility.ErrorCondition.TI_SUCCESS) {
            return Double.NaN;
        }

        if ((evalResult.getValue() != null && evalResult.getValue().isNumeric())
                || MCObject.isList(evalResult.getValue())) {
            MCObject.MCList yArray = MCObject.isList(evalResult.getValue())
                    ? (MCObject.MCList) evalResult.getValue() : null;
            if ((yArray != null) && (yArray.count() <= 0)) {
                return Double.NaN;
            }

            MCObject value = (yArray != null)
                    ? (MCObject) yArray.getList().get(index % yArray.count())
                    : evalResult.getValue();
            return value.Number.toDouble();
        }
        return Double.NaN;
    }

    /**
     * Builds the residual whose zero marks where curve meets ref at xValue, returned as [residual,
     * curve value, other value, curve result, other result or ref]; null means the residual could
     * not be formed. With ref null the other value is the constant 0, so the residual is the
     * curve's own value and its zero is a root.
     */
    protected ArrayList collectDerivativeTerms(GraphingFoundation.FunctionObject curve,
                                               GraphingFoundation.GraphObject ref, int index, int yIndex,
                                               CObject.Variable var, double xValue, double yValue) {
        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;

        CObject.ResultValue evalResult = (curve != null)
                ? evaluateObject(distCurve, curve.getExpression(), var, xValue) : null;
        if (evalResult == null || evalResult.error != CUtility.ErrorCondition.TI_SUCCESS) {
            return null;
        }

        if ((evalResult.getValue() != null && evalResult.getValue().isNumeric())
                || MCObject.isList(evalResult.getValue())) {
            MCObject.MCList yArray = MCObject.isList(evalResult.getValue())
                    ? (MCObject.MCList) evalResult.getValue() : null;
            if ((yArray != null) && (yArray.count() <= 0)) {
                return null;
            }

            MCObject value = (yArray != null)
                    ? (MCObject) yArray.getList().get(index % yArray.count())
                    : evalResult.getValue();

            // Lines and conics are handled here without any further evaluation; any other object
            // that is not a function curve gives null.
            if (!(ref instanceof GraphingFoundation.FunctionObject) && ref != null) {
                // For a line the residual is the curve value minus line.evaluateX at this x and
                // curve value, or evaluateY for an inverse curve; that metric is also returned as
                // the other value.
                if (ref instanceof GraphingFoundation.LineObject) {
                    GraphingFoundation.LineObject line = (GraphingFoundation.LineObject) ref;
                    if (!curve.isInverse()) {
                        double metricValue = line.evaluateX(xValue, value.Number.toDouble());
                        return new ArrayList<>(Arrays.asList(Double.valueOf(value.Number.toDouble() - metricValue),
                                value, MCObject.fromReal(metricValue), evalResult, line));
                    }
                    double metricValue = line.evaluateY(xValue, value.Number.toDouble());
                    return new ArrayList<>(Arrays.asList(Double.valueOf(value.Number.toDouble() - metricValue),
                            value, MCObject.fromReal(metricValue), evalResult, line));
                }
                // For a conic the residual is conic.evaluate at (xValue, curve value) itself, not
                // a difference, so the Newton search drives the conic's value to zero along the
                // curve.
                if (ref instanceof GraphingFoundation.EllipseObject) {
                    GraphingFoundation.EllipseObject conic = (GraphingFoundation.EllipseObject) ref;
                    double metricValue = conic.evaluate(xValue, value.Number.toDouble());
                    return new ArrayList<>(Arrays.asList(Double.valueOf(metricValue), value,
                            MCObject.fromReal(metricValue), evalResult, conic));
                }
                return null;
            }

            GraphingFoundation.FunctionObject otherCurve = (GraphingFoundation.FunctionObject) ref;
            GraphingFoundation.RangedFunctionObject otherDistCurve =
                    (otherCurve instanceof GraphingFoundation.RangedFunctionObject)
                            ? (GraphingFoundation.RangedFunctionObject) otherCurve : null;

            // Exactly one of the two curves is inverse, so their inputs run along different axes.
            if ((!curve.isInverse() && otherCurve != null && otherCurve.isInverse()) ||
                    (curve.isInverse() && otherCurve != null && !otherCurve.isInverse())) {
                // The other curve runs along the other axis: feed this curve's value into it
                CObject.ResultValue otherResult = (otherCurve != null)
                        ? evaluateObject(otherDistCurve, otherCurve.getExpression(), var, value.Number.toDouble())
                        : null;
                if (otherResult == null || otherResult.error != CUtility.ErrorCondition.TI_SUCCESS) {
                    return null;
                }
                if (otherResult != null
                        && (otherResult.getValue() == null || !otherResult.getValue().isNumeric())
                        && !MCObject.isList(otherResult.getValue())) {
                    return null;
                }

                MCObject.MCList targetList = MCObject.isList(otherResult.getValue())
                        ? (MCObject.MCList) otherResult.getValue() : null;
                if ((targetList != null) && (targetList.count() <= 0)) {
                    return null;
                }

                MCObject testValue;
                if (targetList != null) {
                    // yIndex picks the other curve's branch, wrapping modulo the list length just
                    // as index does for this curve.
                    testValue = (MCObject) targetList.getList().get(yIndex % targetList.count());
                } else {
                    testValue = otherResult.getValue();
                }

                if (value.isNumeric() && testValue.isNumeric()) {
                    // The residual is g(f(x)) − x: with f(x) = x² and the inverse curve x = g(y) =
                    // y, at x = 2 the value 4 is fed to g, giving 4, so the residual is 2.
                    return new ArrayList<>(Arrays.asList(Double.valueOf(testValue.Number.toDouble() - xValue),
                            value, testValue, evalResult, otherResult));
                }
                return null;
            }

            // Same orientation, or no other curve: both are evaluated at xValue and the residual
            // is the difference of their values.
            CObject.ResultValue otherResult = (otherCurve != null)
                    ? evaluateObject(otherDistCurve, otherCurve.getExpression(), var, xValue)
                    : null;
            if (otherResult != null && otherResult.error != CUtility.ErrorCondition.TI_SUCCESS) {
                return null;
            }
            if (otherResult != null
                    && (otherResult.getValue() == null || !otherResult.getValue().isNumeric())
                    && !MCObject.isList(otherResult.getValue())) {
                return null;
            }

            MCObject.MCList otherArray;
            if (otherResult != null) {
                otherArray = MCObject.isList(otherResult.getValue()) ? (MCObject.MCList) otherResult.getValue() : null;
            } else {
                otherArray = null;
            }
            if ((otherArray != null) && (otherArray.count() <= 0)) {
                return null;
            }
            // With no other curve its result becomes the constant 0, so the residual below is this
            // curve's value and the search converges on a root.
            if (otherResult == null) {
                otherResult = new CObject.ResultValue(new CObject(MCObject.fromReal(0.0), false));
            }

            MCObject testValue;
            if (otherArray != null) {
                testValue = (MCObject) otherArray.getList().get(yIndex % otherArray.count());
            } else {
                testValue = otherResult.getValue();
            }
            // Both values must be numeric; with f(x) = x and g(x) = 2 − x at x = 0.5 the residual
            // is 0.5 − 1.5 = −1.
            if (value.isNumeric() && testValue.isNumeric()) {
                return new ArrayList<>(Arrays.asList(
                        Double.valueOf(value.Number.toDouble() - testValue.Number.toDouble()),
                        value, testValue, evalResult, otherResult));
            }
            return null;
        }
        return null;
    }

    /**
     * Reduces collectDerivativeTerms to its residual and turns a missing result and ±infinity into
     * NaN, so the derivative stencils treat all three alike as failed samples.
     */
    protected double evaluateDerivativeTerm(GraphingFoundation.FunctionObject curve,
                                            GraphingFoundation.GraphObject ref, int index, int yIndex,
                                            CObject.Variable var, double xValue, double yValue) {
        ArrayList terms = collectDerivativeTerms(curve, ref, index, yIndex, var, xValue, yValue);

        if (!((terms != null) && (terms.size() > 0))) {
            return Double.NaN;
        }

        final double secondaryValue = ((Number) terms.get(0)).doubleValue();
        if (secondaryValue <= Double.NEGATIVE_INFINITY) {
            return Double.NaN;
        }
        if (secondaryValue >= Double.POSITIVE_INFINITY) {
            return Double.NaN;
        }

        return secondaryValue;
    }

    /**
     * Slope of the residual with respect to x, used by intersectCurves for its Newton steps. It
     * tries the five-point central stencil (f(x−2h) − 8f(x−h) + 8f(x+h) − f(x+2h)) / 12h with step
     * h, then the same stencil with step fineH, and only when both hit a NaN does it fall back to
     * one-sided formulas on the h samples.
     */
    protected double numericDerivative(GraphingFoundation.FunctionObject curve, GraphingFoundation.GraphObject ref,
                                       int index, int yIndex, CObject.Variable var, double xValue, double yValue,
                                       double h, boolean isStationaryPoint) {
        // A zero step becomes 1e-8. Above |x| = 100000 the step is scaled by |x|, so x = 2e5 gives
        // h = 2e-3 and the step stays relative to the size of x.
        if (h == 0.0) {
            h = 1e-08;
        }
        if (Math.abs(xValue) > 100000.0) {
            h *= Math.abs(xValue);
        }
        // Second, finer step used when the coarse stencil hits undefined values
        double fineH = 4.10125e-08;
        // fineH gets the same scaling as h, both above |x| = 100000 and in the near-zero case
        // below.
        if (Math.abs(xValue) > 100000.0) {
            fineH = 4.10125e-08 * Math.abs(xValue);
        }
        // Near zero but not at it, and unless the point is stationary, the step shrinks with x: x
        // = 1e-6 gives h = 1e-6 · 1e-8 · 100 = 1e-12. The != 0 test keeps an underflowed product
        // from setting h to 0.
        if (!isStationaryPoint && (Math.abs(xValue) < 1e-05) && (xValue != 0.0) &&
                ((Math.abs(xValue) * h * 100.0) != 0.0)) {
            h = Math.abs(xValue) * h * 100.0;
        }
        if (!isStationaryPoint && (Math.abs(xValue) < 1e-05) && (xValue != 0.0) &&
                ((Math.abs(xValue) * fineH * 100.0) != 0.0)) {
            fineH = Math.abs(xValue) * fineH * 100.0;
        }

        // Without the centre value no formula can be used, so the result is NaN.
        double f0 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue, yValue);
        if (f0 != f0) {
            return Double.NaN;
        }

        double f2 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue + h, yValue);
        // A value differs from itself only when it is NaN; each err flag records a failed sample
        // as 1.
        int err2 = (f2 == f2) ? 0 : 1;
        double twoH = h * 2.0;
        double f4 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue + twoH, yValue);
        int err4 = (f4 == f4) ? 0 : 1;
        double f_2 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue - h, yValue);
        int err_2 = (f_2 == f_2) ? 0 : 1;
        double f_4 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue - twoH, yValue);
        int err_4 = (f_4 == f_4) ? 0 : 1;

        double threeF0 = 3.0 * f0;
        // result1 is the three-point backward formula (3f(x) − 4f(x−h) + f(x−2h)) / 2h, and
        // result2 the three-point forward formula (−3f(x) + 4f(x+h) − f(x+2h)) / 2h.
        double result1 = (threeF0 - f_2 * 4.0 + f_4) / twoH;
        double result2 = (4.0 * f2 - f4 - threeF0) / twoH;

        // result3 and result4 are the plain backward and forward differences over one step h.
        double result3 = (f0 - f_2) / h;
        double result4 = (f2 - f0) / h;

        int forwardErrors = err2 + err4;
        int backwardErrors = err_2 + err_4;
        // With all four coarse samples defined the central stencil is used; it is exact for
        // polynomials up to degree four, so f(x) = x³ at x = 1 gives 3 up to rounding.
        if (forwardErrors + err_2 + err_4 == 0) {
            return (f2 * 8.0 - f_2 * 8.0 + f_4 - f4) / (h * 12.0);
        }

        // The stencil is retried with step fineH around x, since a sample that failed at one
        // distance may be defined at the other.
        double g2 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue + fineH, yValue);
        int fineErr2 = (g2 == g2) ? 0 : 1;
        double fineTwoH = 2.0 * fineH;
        double g4 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue + fineTwoH, yValue);
        int fineErr4 = (g4 == g4) ? 0 : 1;
        double g_2 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue - fineH, yValue);
        int fineErr_2 = (g_2 == g_2) ? 0 : 1;
        double g_4 = evaluateDerivativeTerm(curve, ref, index, yIndex, var, xValue - fineTwoH, yValue);
        if (fineErr2 + fineErr4 + fineErr_2 + ((g_4 == g_4) ? 0 : 1) == 0) {
            return (g2 * 8.0 - g_2 * 8.0 + g_4 - g4) / (fineH * 12.0);
        }

        // When a forward sample failed: the backward three-point value if both backward samples
        // exist, else the forward difference if f(x+h) exists, else the backward difference if
        // f(x−h) exists, else NaN. When only backward samples failed, result2, the forward
        // three-point value, is returned.
        if (forwardErrors != 0) {
            if (backwardErrors == 0) {
                result2 = result1;
            } else if (err2 == 0) {
                result2 = result4;
            } else {
                if (err_2 != 0) {
                    return Double.NaN;
                }
                result2 = result3;
            }
        }

        return result2;
    }

    /**
     * Returns the first derivative from the five-point central stencil, the second derivative from
     * a central difference with step 10h, and a kind of 1 for a local maximum, −1 for a minimum or
     * 0 for neither, judged by comparing f(x) with its neighbours. A NaN at x or at any of x ± h,
     * x ± 2h and x ± 10h leaves kind 0 and both derivatives NaN.
     */
    protected DerivativeInfo derivativeAt(GraphingFoundation.FunctionObject curve, int index, CObject.Variable var,
                                          double xValue, double h, boolean isStationaryPoint) {
        DerivativeInfo result = new DerivativeInfo(0, Double.NaN, Double.NaN);

        // A zero h becomes 1e-6 and is then scaled as in numericDerivative: by |x| above 100000,
        // and down to |x| · h · 100 for a nonzero |x| below 1e-5.
        if (h == 0.0) {
            h = 1e-06;
        }

        if (Math.abs(xValue) > 100000.0) {
            h *= Math.abs(xValue);
        }
        if (!isStationaryPoint && (Math.abs(xValue) < 1e-05) && (xValue != 0.0) &&
                ((Math.abs(xValue) * h * 100.0) != 0.0)) {
            h = Math.abs(xValue) * h * 100.0;
        }

        double baseValue = evaluateValue(curve, index, var, xValue);
        if (baseValue != baseValue) {
            return result;
        }
        double forward1 = evaluateValue(curve, index, var, xValue + h);
        int err1 = (forward1 != forward1) ? 1 : 0;
        double twoH = h * 2.0;
        double forward2 = evaluateValue(curve, index, var, xValue + twoH);
        int err2 = (forward2 != forward2) ? 1 : 0;
        double backward1 = evaluateValue(curve, index, var, xValue - h);
        int err_1 = (backward1 != backward1) ? 1 : 0;
        double backward2 = evaluateValue(curve, index, var, xValue - twoH);
        int err_2 = (backward2 != backward2) ? 1 : 0;
        // Failures at ±10h are folded into err1, so both of those samples must exist for any
        // result.
        double tenH = 10.0 * h;
        double forward10 = evaluateValue(curve, index, var, xValue + tenH);
        if (forward10 != forward10) {
            err1 = 1;
        }
        double backward10 = evaluateValue(curve, index, var, xValue - tenH);
        if (backward10 != backward10) {
            err1 = 1;
        }

        if (err1 + err2 + err_1 + err_2 == 0) {
            // 1 = local maximum, -1 = local minimum, 0 = neither
            int kind = (backward1 < baseValue) && (baseValue > forward1)
                    ? 1
                    : ((backward1 > baseValue) && (baseValue < forward1))
                    ? -1
                    : 0;
            // The ±10h comparison overrides the ±h one. Only when it is inconclusive are ±800h
            // samples taken, and a NaN there leaves the ±h verdict standing; for f(x) = −x² at x =
            // 0 every ring sees smaller neighbours, so kind is 1.
            if ((backward10 < baseValue) && (baseValue > forward10)) {
                kind = 1;
            } else if ((backward10 > baseValue) && (baseValue < forward10)) {
                kind = -1;
            } else {
                double wideH = 800.0 * h;
                double forwardWide = evaluateValue(curve, index, var, xValue + wideH);
                if (forwardWide != forwardWide) {
                    err1 = 1;
                }
                double backwardWide = evaluateValue(curve, index, var, xValue - wideH);
                if (backwardWide != backwardWide) {
                    err1 = 1;
                }
                if (err1 == 0 && (backwardWide < baseValue) && (baseValue > forwardWide)) {
                    kind = 1;
                } else if (err1 == 0 && (backwardWide > baseValue) && (baseValue < forwardWide)) {
                    kind = -1;
                }
            }

            double twelveH = 12.0 * h;
            // The value passed to the constructor as second derivative is the five-point formula
            // (−f(x+2h) + 16f(x+h) − 30f(x) + 16f(x−h) − f(x−2h)) / 12h².
            result = new DerivativeInfo(kind,
                    (forward1 * 8.0 - 8.0 * backward1 + backward2 - forward2) / twelveH,
                    (-forward2 + forward1 * 16.0 - 30.0 * baseValue + backward1 * 16.0 - backward2) / (twelveH * h));
            // The stored second derivative becomes (f(x+10h) − 2f(x) + f(x−10h)) / 100h²,
            // replacing the five-point value; for f(x) = x² it gives 2 at any x.
            result.secondDerivative = (forward10 - baseValue * 2.0 + backward10) / (h * h * 100.0);
        }

        return result;
    }

    /**
     * Re-evaluates the single sample at index in aCurve at xValue, setting its x, value, list
     * values and type as a full sampling pass would; a derived curve also updates the same index
     * of its second function's own data. Disabled curves are left untouched.
     */
    public void updateEquationPoint(GraphingFoundation.CurveObject curve, int index,
                                    GraphingFoundation.CurveData aCurve, CObject.Variable var, double xValue) {
        if (curve.isDisabled()) {
            return;
        }

        if (curve instanceof GraphingFoundation.FunctionObject) {
            GraphingFoundation.FunctionObject implCurve = (GraphingFoundation.FunctionObject) curve;
            CObject.ResultValue evalResult = evaluateObject(implCurve, implCurve.getExpression(), var, xValue);
            GraphingFoundation.CurvePoint point = aCurve.getPoints()[index];
            point.x = xValue;

            // Success with a scalar gives an accurate point and drops any list values; an empty
            // list or an error gives an error point with y = NaN and sets hasErrors on the whole
            // curve.
            if ((evalResult.error == CUtility.ErrorCondition.TI_SUCCESS) && (evalResult.getValue() != null)) {
                if (evalResult.getValue() != null && evalResult.getValue().isNumeric()) {
                    point.type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                    point.y = evalResult.getValue().Number.toDouble();
                    if (point.listCount > 0) {
                        point.resizeLists(0);
                    }
                } else if (MCObject.isList(evalResult.getValue())) {
                    MCObject.MCList valueList = (MCObject.MCList) evalResult.getValue();
                    int valueCount = valueList.getList().size();
                    if (valueCount <= 0) {
                        aCurve.hasErrors = true;
                        point.type = GraphingFoundation.GEqnPointType.GEqnPointError;
                        point.y = Double.NaN;
                        if (point.listCount > 0) {
                            point.resizeLists(0);
                        }
                    } else {
                        ArrayList<MCObject> array = valueList.getList();
                        point.type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                        point.y = array.get(0).Number.toDouble();
                        // The list array is reallocated only when the branch count changes, and
                        // maxListCount grows to the largest count seen on the curve.
                        if (point.listCount != valueCount) {
                            point.yList = null;
                            point.yList = new double[valueCount];
                            point.listCount = valueCount;
                        }
                        for (int i = 0; i < valueCount; i++) {
                            point.yList[i] = array.get(i).Number.toDouble();
                        }
                        aCurve.maxListCount = Math.max(aCurve.maxListCount, valueCount);
                    }
                }
            } else {
                aCurve.hasErrors = true;
                point.type = GraphingFoundation.GEqnPointType.GEqnPointError;
                point.y = Double.NaN;
                if (point.listCount > 0) {
                    point.resizeLists(0);
                }
            }
        }

        if (curve instanceof GraphingFoundation.DerivedFunctionObject) {
            GraphingFoundation.DerivedFunctionObject rangeCurve = (GraphingFoundation.DerivedFunctionObject) curve;
            updateEquationPoint(rangeCurve.getSecondFunction(), index, rangeCurve.getSecondFunction().getData(), var, xValue);
        }
    }

    /**
     * Writes the saved "Value" back into the saved "Variable" from an evaluateVariableMap result,
     * undoing the sample values evaluateObject wrote during a pass. A map without both entries,
     * such as an error map, changes nothing.
     */
    public void assignVariable(CObject.Expression expr, HashMap varMap) {
        Object varPtr = varMap.get("Variable");
        Object valuePtr = varMap.get("Value");
        if (!((varPtr != null) && (varPtr instanceof CObject))) {
            return;
        }
        if (!(valuePtr instanceof MCObject)) {
            return;
        }
        ((CObject) varPtr).setValue((MCObject) valuePtr);
    }

    /**
     * Narrows an extremum bracketed by four consecutive samples (x0..x3 with values y0..y3). If y0
     * < y1 > y2 < y3 with y1 > y3 there is a peak near x1 and a valley near x2, and the mirrored
     * shape gives a valley near x1 and a peak near x2. x1/y1 and x2/y2 move to the better points
     * found; the result is 1 when only the first moved, 2 only the second, 3 both, negated for the
     * mirrored shape, and 0 otherwise.
     */
    protected int findExtremum(Object objRef, CObject.Variable var,
                               MutableDouble x0, MutableDouble y0, MutableDouble x1, MutableDouble y1,
                               MutableDouble x2, MutableDouble y2, MutableDouble x3, MutableDouble y3, int index) {
        if (!(objRef instanceof GraphingFoundation.FunctionObject)) {
            return 0;
        }

        GraphingFoundation.FunctionObject curve = (GraphingFoundation.FunctionObject) objRef;

        if (curve.isDisabled()) {
            return 0;
        }
        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;

        if ((y0.value < y1.value) && (y2.value < y3.value) &&
                (y1.value > y2.value) && (y1.value > y3.value)) {
            // Both searches work within the span between x1 and x2; 17 halvings shrink a bracket
            // to 2⁻¹⁷, about 7.6e-6, of its width.
            double low = Math.min(x1.value, x2.value);
            double high = Math.max(x1.value, x2.value);
            double xLow = low;
            double xHigh = high;
            int found = 0;

            // Bisect towards the maximum
            for (int i = 0; i < 17; i++) {
                double yValue = 0.0;
                CObject.Expression expr = curve.getExpression();
                // Each midpoint that beats y1 becomes the new x1 and the left end of the bracket;
                // otherwise the right end moves in. With x1 = 1 and x2 = 2 the first probe is 1.5,
                // then 1.75 if f(1.5) > y1 or 1.25 if not.
                double xValue = (xLow + xHigh) * 0.5;
                CObject.ResultValue evalResult = evaluateObject(distCurve, expr, var, xValue);

                MCObject.MCList yArray = MCObject.isList(evalResult.getValue())
                        ? (MCObject.MCList) evalResult.getValue() : null;
                // For a list result the branch at index is read; when index is past the end of the
                // list, or the result is scalar, the result's own Number is read when it has one.
                if (yArray != null && index < yArray.count()) {
                    yValue = ((MCObject) yArray.getList().get(index)).Number.toDouble();
                } else if (evalResult.getValue() != null && evalResult.getValue().Number != null) {
                    yValue = evalResult.getValue().Number.toDouble();
                }

                if (evalResult.error == CUtility.ErrorCondition.TI_SUCCESS && evalResult.getValue() != null
                        && !Double.isNaN(yValue) && y1.value < yValue) {
                    xLow = x1.value = xValue;
                    y1.value = yValue;
                    found = 1;
                } else {
                    xHigh = xValue;
                }
            }
            // The second search runs on the original bracket, moving x2 to each midpoint whose
            // value is below y2 and pulling the right end of the bracket in each time.
            for (int i = 0; i < 17; i++) {
                double xValue = (low + high) * 0.5;
                CObject.ResultValue evalResult = evaluateObject(distCurve, curve.getExpression(), var, xValue);

                MCObject.MCList yArray = MCObject.isList(evalResult.getValue())
                        ? (MCObject.MCList) evalResult.getValue() : null;
                double yValue;
                if (yArray != null && index < yArray.count()) {
                    yValue = ((MCObject) yArray.getList().get(index)).Number.toDouble();
                } else if (evalResult.getValue() != null && evalResult.getValue().Number != null) {
                    yValue = evalResult.getValue().Number.toDouble();
                } else {
                    yValue = 0.0;
                }

                if (evalResult.error == CUtility.ErrorCondition.TI_SUCCESS && evalResult.getValue() != null
                        && !Double.isNaN(yValue) && yValue < y2.value) {
                    x2.value = xValue;
                    y2.value = yValue;
                    high = xValue;
                    // found becomes 2 when only this search succeeded and 3 when both did.
                    found = (found == 0) ? 2 : 3;
                } else {
                    low = xValue;
                }
            }
            return found;
        }
        if ((y0.value > y1.value) && (y2.value > y3.value) &&
                (y1.value < y2.value) && (y1.value < y3.value)) {
            double low = Math.min(x1.value, x2.value);
            double high = Math.max(x1.value, x2.value);
            double xLow = low;
            double xHigh = high;
            int found = 0;

            // Bisect towards the minimum
            for (int i = 0; i < 17; i++) {
                // Here yValue starts as NaN, so a result without a number is never taken as an
                // improvement.
                double yValue = Double.NaN;
                CObject.Expression expr = curve.getExpression();
                double xValue = (xLow + xHigh) * 0.5;
                CObject.ResultValue evalResult = evaluateObject(distCurve, expr, var, xValue);

                MCObject.MCList yArray = MCObject.isList(evalResult.getValue())
                        ? (MCObject.MCList) evalResult.getValue() : null;
                if (yArray != null && index < yArray.count()) {
                    yValue = ((MCObject) yArray.getList().get(index)).Number.toDouble();
                } else if (evalResult.getValue() != null && evalResult.getValue().Number != null) {
                    yValue = evalResult.getValue().Number.toDouble();
                }

                if (evalResult.error == CUtility.ErrorCondition.TI_SUCCESS && evalResult.getValue() != null
                        && !Double.isNaN(yValue) && y1.value > yValue) {
                    xLow = x1.value = xValue;
                    y1.value = yValue;
                    found = -1;
                } else {
                    xHigh = xValue;
                }
            }
            for (int i = 0; i < 17; i++) {
                double xValue = (low + high) * 0.5;
                CObject.ResultValue evalResult = evaluateObject(distCurve, curve.getExpression(), var, xValue);

                MCObject.MCList yArray = MCObject.isList(evalResult.getValue())
                        ? (MCObject.MCList) evalResult.getValue() : null;
                double yValue;
                if (yArray != null && index < yArray.count()) {
                    yValue = ((MCObject) yArray.getList().get(index)).Number.toDouble();
                } else if (evalResult.getValue() != null && evalResult.getValue().Number != null) {
                    yValue = evalResult.getValue().Number.toDouble();
                } else {
                    yValue = Double.NaN;
                }

                if (evalResult.error == CUtility.ErrorCondition.TI_SUCCESS && evalResult.getValue() != null
                        && !Double.isNaN(yValue) && yValue > y2.value) {
                    x2.value = xValue;
                    y2.value = yValue;
                    high = xValue;
                    // −2 and −3 mirror the codes of the peak-first case.
                    found = (found == 0) ? -2 : -3;
                } else {
                    low = xValue;
                }
            }
            return found;
        }
        return 0;
    }

    /**
     * Walks the accurate samples of aCurve in order, four at a time, and hands each window to
     * findExtremum so that peaks and valleys between samples are moved onto their true positions.
     * A point once visited is never taken again, a window that found something drops its two
     * oldest points, and after five successful refinements the method stops. The return value is
     * always 0.
     */
    protected int refineCurvePoints(GraphingFoundation.FunctionObject curve, HashMap map,
                                    GraphingFoundation.CurveData aCurve, boolean isThetaCurve) {
        if (!(curve instanceof GraphingFoundation.FunctionObject)) {
            return 0;
        }

        if (curve.isDisabled()) {
            return 0;
        }

        if (aCurve == null) {
            aCurve = curve.getData();
        }
        if (aCurve == null) {
            return 0;
        }

        GraphingFoundation.CurvePoint points[] = aCurve.getPoints();
        // pointCount + 1 entries are read, the same number of samples sampleCartesian fills.
        int pointCount = aCurve.pointCount + 1;

        if (map.get("ERROR") != null) {
            return 0;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        ArrayList<Integer> generatedIndexes = new ArrayList<>();
        int refineCount = 0;
        for (int i = 0; i < pointCount; i++) {
            // Theta curves also accept estimated points; the Cartesian callers pass false, so only
            // accurately computed points take part there.
            if ((points[i].visited == 0) &&
                    ((points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy) ||
                            (isThetaCurve && (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)))) {
                points[i].visited = 1;
                generatedIndexes.add(i);
                // The window keeps the four most recent accepted indices; they need not be
                // adjacent, since error points and points already visited leave gaps.
                if (generatedIndexes.size() >= 4) {
                    if (generatedIndexes.size() > 4) {
                        generatedIndexes.remove(0);
                    }
                    final int i1 = generatedIndexes.get(0);
                    final int i2 = generatedIndexes.get(1);
                    final int i3 = generatedIndexes.get(2);
                    final int i4 = generatedIndexes.get(3);

                    GraphingFoundation.CurvePoint p1, p2, p3, p4;
                    p1 = points[i1];
                    p2 = points[i2];
                    p3 = points[i3];
                    p4 = points[i4];

                    // This runs only when at least one of the four points carries no list values,
                    // and findExtremum is asked about branch 0.
                    if (Math.min(Math.min(p1.listCount, p2.listCount), Math.min(p3.listCount, p4.listCount)) <= 0) {
                        // t0..t3 carry the x positions and x0..x3 the values, in the order
                        // findExtremum expects; only the second and third, p2 and p3, can be
                        // changed by it.
                        MutableDouble t0 = new MutableDouble(p1.x);
                        MutableDouble t1 = new MutableDouble(p2.x);
                        MutableDouble t2 = new MutableDouble(p3.x);
                        MutableDouble t3 = new MutableDouble(p4.x);

                        MutableDouble x0 = new MutableDouble(p1.y);
                        MutableDouble x1 = new MutableDouble(p2.y);
                        MutableDouble x2 = new MutableDouble(p3.y);
                        MutableDouble x3 = new MutableDouble(p4.y);

                        int foundResult = findExtremum(curve, var, t0, x0, t1, x1, t2, x2, t3, x3, 0);

                        p1.x = t0.value;
                        p2.x = t1.value;
                        p3.x = t2.value;
                        p4.x = t3.value;

                        p1.y = x0.value;
                        p2.y = x1.value;
                        p3.y = x2.value;
                        p4.y = x3.value;

                        if (Math.abs(foundResult) != 0) {
                            refineCount++;

                            // Markers flag refined points; resampleCurve also compares marked
                            // points by their parameter, which refinement leaves at the sampled
                            // position.
                            p1.marker = 1;
                            p2.marker = 2;
                            p3.marker = 3;
                            p4.marker = 4;

                            // Remove two oldest points
                            generatedIndexes.remove(0);
                            generatedIndexes.remove(0);
                            // When exactly one index was skipped between p1 and p2, the skipped
                            // point is marked 5 and, if it failed or was never set, re-evaluated
                            // at an x moved left by a millionth of the range; over a range of 0 to
                            // 10 the shift is 1e-5. The -= inside the call both moves p.x and
                            // passes the new value.
                            if ((i1 + 2) == i2) {
                                int i5 = i1 + 1;
                                GraphingFoundation.CurvePoint p = points[i5];
                                p.marker = 5;
                                if (p.type == GraphingFoundation.GEqnPointType.GEqnPointError ||
                                        p.type == GraphingFoundation.GEqnPointType.GEqnPointNone) {
                                    updateEquationPoint(curve, i5, aCurve, var,
                                            p.x -= (aCurve.rangeEnd - aCurve.rangeStart) * 1e-06);
                                }
                            }
                            if ((i3 + 2) == i4) {
                                int i5 = i3 + 1;
                                GraphingFoundation.CurvePoint p = points[i5];
                                p.marker = 6;
                                if (p.type == GraphingFoundation.GEqnPointType.GEqnPointError ||
                                        p.type == GraphingFoundation.GEqnPointType.GEqnPointNone) {
                                    updateEquationPoint(curve, i5, aCurve, var,
                                            p.x -= (aCurve.rangeEnd - aCurve.rangeStart) * 1e-06);
                                }
                            }
                            // Stopping after five refinements bounds the extra evaluations one
                            // pass can cost.
                            if (refineCount >= 5) {
                                return 0;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Builds the trace read-out at xValue as a list of [label, value] pairs, such as ["Y=", y] and
     * ["dy/dx=", slope], and reports failures through error. Null comes back for an object that is
     * not a curve or whose expression reports a compile error; an evaluation failure returns the
     * pairs gathered so far, here none, with error set.
     */
    public ArrayList getTraceInfo(GraphingFoundation.GraphObject obj, double xValue, MutableInt error) {
        error.value = CUtility.ErrorCondition.TI_SUCCESS.getValue();

        if (!(obj instanceof GraphingFoundation.CurveObject)) {
            return null;
        }

        // Parametric curves are evaluated in T for both coordinates and report only X= and Y=.
        if (obj instanceof GraphingFoundation.ParametricFunction) {
            GraphingFoundation.ParametricFunction parametricCurve = (GraphingFoundation.ParametricFunction) obj;
            ArrayList results = new ArrayList<>();

            HashMap map = evaluateVariableMap(parametricCurve.getXExpression(), "T");
            if (map.get("ERROR") != null) {
                error.value = CUtility.ErrorCondition.TI_ERROR_UNDEFINED.getValue();
                return null;
            }
            CObject.Variable var = (CObject.Variable) map.get("Variable");

            CObject.ResultValue evalResult1 = evaluateObject(null, parametricCurve.getXExpression(), var, xValue);
            if (evalResult1.error != CUtility.ErrorCondition.TI_SUCCESS) {
                error.value = evalResult1.error.getValue();
                return results;
            }
            CObject.ResultValue evalResult2 = evaluateObject(null, parametricCurve.getYExpression(), var, xValue);
            if (evalResult2.error != CUtility.ErrorCondition.TI_SUCCESS) {
                error.value = evalResult2.error.getValue();
                return results;
            }

            // T is restored once both coordinates have been read.
            assignVariable(parametricCurve.getXExpression(), map);

            results.add(new ArrayList(Arrays.asList("X=", evalResult1.getValue())));
            results.add(new ArrayList(Arrays.asList("Y=", evalResult2.getValue())));
            return results;
        }

        // Polar curves are traced in θ, sequences in η and all others in X.
        String traceVarName = "X";
        final boolean isPolar = obj instanceof GraphingFoundation.PolarFunction;
        if (isPolar) {
            traceVarName = "\u03b8";
        } else if (obj instanceof GraphingFoundation.SequenceFunction) {
            traceVarName = "\u03b7";
        }

        final boolean isCartesian = obj instanceof GraphingFoundation.FunctionObject;
        CObject.Expression expr;
        if (isCartesian) {
            expr = ((GraphingFoundation.FunctionObject) obj).getExpression();
        } else if (obj instanceof GraphingFoundation.SequenceFunction) {
            expr = ((GraphingFoundation.SequenceFunction) obj).getExpression();
        } else if (isPolar) {
            expr = ((GraphingFoundation.PolarFunction) obj).getExpression();
        } else {
            expr = null;
        }

        ArrayList results = new ArrayList<>();

        HashMap map = evaluateVariableMap(expr, traceVarName);
        if (map.get("ERROR") != null) {
            error.value = CUtility.ErrorCondition.TI_ERROR_UNDEFINED.getValue();
            return null;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        GraphingFoundation.RangedFunctionObject distCurve = (obj instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) obj : null;
        CObject.ResultValue evalResult = evaluateObject(distCurve, expr, var, xValue);
        if (evalResult.error != CUtility.ErrorCondition.TI_SUCCESS) {
            error.value = evalResult.error.getValue();
            return results;
        }

        if (evalResult.getValue() == null) {
            error.value = CUtility.ErrorCondition.TI_ERROR_OTHER.getValue();
            return results;
        }

        // Only polar curves pass this test; they report Cartesian coordinates x = r·cos θ and y =
        // r·sin θ with xValue taken as radians, so r = 2 at θ = π/2 gives X about 0 and Y = 2.
        if (!isCartesian && !(obj instanceof GraphingFoundation.SequenceFunction)) {
            if (isPolar) {
                if ((evalResult.getValue() == null || !evalResult.getValue().isNumeric())
                        && !MCObject.isList(evalResult.getValue())) {
                    error.value = CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue();
                    return results;
                }
                if (MCObject.isList(evalResult.getValue())) {
                    MCObject.MCList arrayValue = (MCObject.MCList) evalResult.getValue();

                    MCObject.MCList xSamples = null;
                    MCObject.MCList ySamples;

                    // For a list result each branch appends one converted pair to the two copies
                    // of the result.
                    try {
                        xSamples = (MCObject.MCList) evalResult.getValue().copy();
                        ySamples = (MCObject.MCList) evalResult.getValue().copy();
                    } catch (CloneNotSupportedException ignore) {
                        ignore.printStackTrace();
                        ySamples = null;
                    }
                    for (MCObject entryValue : arrayValue.getList()) {
                        final double xCoord = Math.cos(xValue) * entryValue.Number.toDouble();
                        final double yCoord = Math.sin(xValue) * entryValue.Number.toDouble();
                        xSamples.getList().add(MCObject.fromReal(xCoord));
                        ySamples.getList().add(MCObject.fromReal(yCoord));
                    }
                    results.add(new ArrayList(Arrays.asList("X=", xSamples)));
                    results.add(new ArrayList(Arrays.asList("Y=", ySamples)));
                } else if (evalResult.getValue() != null && evalResult.getValue().isNumeric()) {
                    final double xCoord = Math.cos(xValue) * evalResult.getValue().Number.toDouble();
                    final double yCoord = Math.sin(xValue) * evalResult.getValue().Number.toDouble();
                    final MCObject xSample = MCObject.fromReal(xCoord);
                    final MCObject ySample = MCObject.fromReal(yCoord);
                    results.add(new ArrayList(Arrays.asList("X=", xSample)));
                    results.add(new ArrayList(Arrays.asList("Y=", ySample)));
                }
            }
        } else if (obj instanceof GraphingFoundation.DerivedFunctionObject) {
            // A derived curve shows its second function as the upper value Y_U and itself as Y_L,
            // each with a slope from derivativeAt at step 1e-8.
            GraphingFoundation.DerivedFunctionObject lowerCurve = (GraphingFoundation.DerivedFunctionObject) obj;
            final CObject.ResultValue evalResult2 =
                    evaluateObject(null, lowerCurve.getSecondFunction().getExpression(), var, xValue);
            results.add(new ArrayList(Arrays.asList("Y_U=", evalResult2.getValue())));
            results.add(new ArrayList(Arrays.asList("Y_L=", evalResult.getValue())));

            if ((evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                DerivativeInfo terms = derivativeAt(lowerCurve.getSecondFunction(), 0, var, xValue, 1e-08, false);
                results.add(new ArrayList(Arrays.asList("dy_u/dx=", MCObject.fromReal(terms.firstDerivative))));
                DerivativeInfo lowerTerms = derivativeAt(lowerCurve, 0, var, xValue, 1e-08, false);
                results.add(new ArrayList(Arrays.asList("dy_l/dx=",
                        MCObject.fromReal(lowerTerms.firstDerivative))));
            }
        } else {
            // Plain curves show Y= and a slope whose step is x · 1e-7, relative to x: x = 2 gives
            // h = 2e-7, and x = 0 gives 0, which derivativeAt replaces with 1e-6.
            results.add(new ArrayList(Arrays.asList("Y=", evalResult.getValue())));
            if ((evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                DerivativeInfo terms = derivativeAt((GraphingFoundation.FunctionObject) obj, 0, var, xValue,
                        xValue * 1e-07, false);
                results.add(new ArrayList(Arrays.asList("dy/dx=", MCObject.fromReal(terms.firstDerivative))));
            }
        }
        // The trace variable is restored after every evaluation, including those made inside
        // derivativeAt.
        assignVariable(expr, map);

        return results;
    }

    /**
     * Integrates the curve from leftX to rightX and returns [["∫dx=", value]], an empty list when
     * error is set, or null for an object that is not a function curve or when the evaluator is
     * gone.
     */
    public ArrayList getIntegralInfo(GraphingFoundation.GraphObject obj, double leftX, double rightX,
                                     double tolerance, MutableInt error) {
        GraphingFoundation.FunctionObject implCurve = (obj instanceof GraphingFoundation.FunctionObject)
                ? (GraphingFoundation.FunctionObject) obj : null;

        if (implCurve == null) {
            return null;
        }

        double result;
        // A ranged curve integrates its own density: its bounds are swapped for leftX and rightX,
        // integral() is read, and the old bounds are put back. This path does not write error, so
        // the check below sees whatever value the caller passed in.
        if (implCurve instanceof GraphingFoundation.RangedFunctionObject) {
            GraphingFoundation.RangedFunctionObject distCurve = (GraphingFoundation.RangedFunctionObject) implCurve;
            final double oldLeft = distCurve.lowerBound;
            final double oldRight = distCurve.upperBound;

            distCurve.lowerBound = leftX;
            distCurve.upperBound = rightX;

            result = distCurve.integral();

            distCurve.lowerBound = oldLeft;
            distCurve.upperBound = oldRight;
        } else {
            TokenEvaluator core = null;
            if (coreRef != null) {
                core = coreRef.get();
            }
            if (core == null) {
                return null;
            }
            // The expression is compiled first, as for tracing, so that X is its variable.
            HashMap map = evaluateVariableMap(implCurve.getExpression(), "X");
            if (map.get("ERROR") != null) {
                error.value = ((Number) map.get("ERROR")).intValue();
                return new ArrayList<>();
            }
            // Numeric integration over X on the evaluator; its error code becomes the caller's
            // error.
            Result.RealResult integral = MathEvaluator.integrate(core.getExpressionEvaluator(),
                    implCurve.getExpression(), "X", leftX, rightX);
            result = integral.getValue();
            error.value = integral.getErrorCode();
        }

        ArrayList outer = new ArrayList<>();

        if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            return outer;
        }

        outer.add(new ArrayList(Arrays.asList("\u222bdx=", MCObject.fromReal(result))));
        return outer;
    }

    /**
     * Samples the curve from scratch over its X range, or its Y range when inverse, into a new
     * CurveData, refines peaks and valleys, restores the variable, and only then installs the data
     * and marks the curve changed. A zero range or a sampleCount of 0 or less leaves the old data
     * in place.
     */
    public void sampleCartesian(GraphingFoundation.FunctionObject curve) {
        if (curve.isDisabled()) {
            return;
        }

        double startValue = curve.rangeStartX;
        double endValue = curve.rangeEndX;

        if (curve.isInverse()) {
            startValue = curve.rangeStartY;
            endValue = curve.rangeEndY;
        }

        GraphingFoundation.CurveData aCard = curve.getData();
        // The step is range / sampleCount, so 0 to 10 with 100 samples gives 0.1. A sampleCount of
        // 0 makes the division an infinity or NaN rather than 0, so the count test below is what
        // stops that case.
        double xDelta = (endValue - startValue) / aCard.sampleCount;

        if (startValue == endValue || xDelta == 0.0 || aCard.sampleCount <= 0) {
            return;
        }

        // Samples go into this new object, so the curve keeps its previous data until setData at
        // the end.
        GraphingFoundation.CurveData aCurve = new GraphingFoundation.CurveData(
                aCard.sampleCount, aCard.sampleCount + 3, aCard.sampleCount);
        aCurve.hasEstimates = false;
        aCurve.hasErrors = false;
        aCurve.maxListCount = 0;
        aCurve.rangeStart = startValue;
        aCurve.rangeEnd = endValue;

        int pointCount = aCurve.pointCount;
        GraphingFoundation.CurvePoint points[] = aCurve.getPoints();
        // One more sample than pointCount is taken, so when pointCount equals sampleCount the last
        // one lands on the range end: 0, 0.1, …, 10.
        pointCount++;

        HashMap map = evaluateVariableMap(curve.getExpression(), "X");
        if (map.get("ERROR") != null) {
            return;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");
        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;

        double currentX = startValue;
        for (int i = 0; i < pointCount; i++) {
            CObject.ResultValue evalResult = evaluateObject(distCurve, curve.getExpression(), var, currentX);

            points[i].x = currentX;
            // parameter keeps the sampled x even when refinement later moves x, which
            // resampleCurve relies on for marked points.
            points[i].parameter = currentX;
            if (evalResult == null || evalResult.error != CUtility.ErrorCondition.TI_SUCCESS) {
                aCurve.hasErrors = true;
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                points[i].y = Double.NaN;
                if (points[i].listCount > 0) {
                    points[i].resizeLists(0);
                }
            } else if ((evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                points[i].y = evalResult.getValue().Number.toDouble();
                if (points[i].listCount > 0) {
                    points[i].resizeLists(0);
                }
            } else if (MCObject.isList(evalResult.getValue())) {
                MCObject.MCList valueList = (MCObject.MCList) evalResult.getValue();
                int valueCount = valueList.getList().size();
                if (valueCount <= 0) {
                    aCurve.hasErrors = true;
                    points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                    points[i].y = Double.NaN;
                    if (points[i].listCount > 0) {
                        points[i].resizeLists(0);
                    }
                } else {
                    ArrayList<MCObject> array = valueList.getList();
                    points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                    points[i].y = array.get(0).Number.toDouble();

                    points[i].resizeLists(valueCount);

                    for (int j = 0; j < valueCount; j++) {
                        points[i].yList[j] = array.get(j).Number.toDouble();
                    }
                    aCurve.maxListCount = Math.max(aCurve.maxListCount, valueCount);
                }
            }
            currentX += xDelta;
        }
        // The slot after the last sample is filled with a reference to the last sample.
        points[pointCount] = points[pointCount - 1];
        refineCurvePoints(curve, map, aCurve, false);

        assignVariable(curve.getExpression(), map);

        aCurve.ready = true;
        curve.setData(aCurve);
        curve.setChanged(true);
    }

    /**
     * Builds data for the range newXMin..newXMax by reusing old samples that fall on the new
     * positions, interpolating between old neighbours where none does, and evaluating positions
     * outside the old range and those the reuse rules reject. Interpolated points are marked as
     * estimations, which sampleFunction later replaces with evaluated values.
     */
    public void resampleCurve(GraphingFoundation.FunctionObject obj,
                              double newXMin, double newXMax) {
        if (obj.isDisabled()) {
            return;
        }

        GraphingFoundation.CurveData limitCurve = obj.getData();
        int oldBase = limitCurve.sampleCount;
        int oldCount = limitCurve.pointCount;

        GraphingFoundation.CurvePoint oldPts[] = limitCurve.getPoints();
        double oldXMin = limitCurve.rangeStart;
        double oldXMax = limitCurve.rangeEnd;

        // oldStep is the spacing of the old samples, and newStep the spacing the new range needs
        // at sampleCount samples.
        double oldStep = (oldXMax - oldXMin) / oldCount;

        double baseCount = oldBase;
        double newStep = (newXMax - newXMin) / baseCount;
        double realStep = (newXMin - oldXMin) / newStep;
        double intStep = (long) realStep;

        // Align the new range on the step grid of the old samples
        if (realStep != intStep) {
            // Old samples from 0 in steps of 0.1 and a new range of 0.25 to 10.25 at 100 samples
            // give realStep 2.5, truncated to 2, so the range becomes 0.2 to 10.2 and every new
            // position lands on an old one. The cast truncates toward zero, also for a negative
            // realStep.
            newXMin = intStep * newStep + oldXMin;
            newXMax = baseCount * newStep + newXMin;
        } else {
            // Already on the grid, the count becomes the old pointCount.
            oldBase = oldCount;
        }

        GraphingFoundation.CurveData aCurve = new GraphingFoundation.CurveData(oldBase, oldBase + 3,
                limitCurve.sampleCount);

        GraphingFoundation.CurvePoint pts[] = aCurve.getPoints();

        double sampleStep = (newXMax - newXMin) / oldBase;

        boolean doSample = true;
        int maxCount = oldBase + 1;
        aCurve.hasEstimates = false;
        aCurve.hasErrors = false;
        aCurve.maxListCount = 0;
        aCurve.rangeStart = newXMin;
        aCurve.rangeEnd = newXMax;

        HashMap map = evaluateVariableMap(obj.getExpression(), "X");
        if (map.get("ERROR") != null) {
            return;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");
        GraphingFoundation.RangedFunctionObject distCurve = (obj instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) obj : null;

        for (int i = 0; i < maxCount; i++) {
            // Inside the old range each position first looks for an old sample to copy, or two to
            // interpolate between.
            if ((oldXMin <= newXMin) && (newXMin <= oldXMax)) {
                double realIndex = (newXMin - oldXMin) / oldStep;
                // Adding 0.35 before truncation rounds up only from a fraction of 0.65: realIndex
                // 2.6 gives 2 and 2.7 gives 3.
                int index = (int) (realIndex + 0.35);

                // Don't reuse samples for very large indexes
                if (!(realIndex > 1048576.0)) {
                    int next = index + 1;
                    // The following old sample is taken instead when its x is closer, or, when
                    // either of the two is a marked point, when its parameter is closer.
                    if ((Math.abs(oldPts[next].x - newXMin) < Math.abs(oldPts[index].x - newXMin)) ||
                            (oldPts[next].marker != 0 || oldPts[index].marker != 0) &&
                                    (Math.abs(oldPts[next].parameter - newXMin) <
                                            Math.abs(oldPts[index].parameter - newXMin))) {
                        index = next;
                    }
                    // Check if point already exists
                    if (!(Math.abs(oldPts[index].x - newXMin) <= Math.min(Math.abs(oldPts[index].x),
                            Math.abs(newXMin)) * epsilon) &&
                            (!(Math.abs(oldPts[index].parameter - newXMin) <= Math.min(
                                    Math.abs(oldPts[index].parameter), Math.abs(newXMin)) * epsilon) ||
                                    oldPts[index].marker == 0)) {
                        // Reached when the old sample neither lies on this position within the
                        // relative epsilon nor is a marked point whose parameter does; the
                        // neighbour on the position's side forms the pair to interpolate between.
                        int pt1 = index;
                        int pt2;

                        if (newXMin > oldPts[index].x) {
                            pt2 = index + 1;
                        } else {
                            pt2 = index - 1;
                        }
                        // The pair is ordered so that pt1 is the lower index.
                        if (pt1 > pt2) {
                            int temp = pt1;
                            pt1 = pt2;
                            pt2 = temp;
                        }
                        // A fresh evaluation replaces interpolation when the position does not lie
                        // between the two old samples, when an index is out of range or the two
                        // are equal, or when either neighbour is an error point.
                        if ((newXMin < oldPts[pt1].x) || (newXMin > oldPts[pt2].x)) {
                            if (logEnabled)
                                Log.i("[GC]", "Error In Index Calculation");
                            doSample = true;
                        } else if (pt2 < 0) {
                            doSample = true;
                        } else if (maxCount <= pt2 || pt2 == pt1 ||
                                oldPts[pt1].type == GraphingFoundation.GEqnPointType.GEqnPointError ||
                                oldPts[pt2].type == GraphingFoundation.GEqnPointType.GEqnPointError) {
                            doSample = true;
                        } else {
                            // Estimation - interpolate on line
                            pts[i].x = newXMin;
                            pts[i].type = GraphingFoundation.GEqnPointType.GEqnPointEstimation;

                            // Linear interpolation by distance: neighbours (1, 2) and (2, 6) give
                            // y = 4 at x = 1.5. List branches are interpolated the same way over
                            // the shorter of the two lists.
                            double ratio = Math.abs(newXMin - oldPts[pt1].x) /
                                    Math.abs(oldPts[pt2].x - oldPts[pt1].x);

                            pts[i].y = oldPts[pt1].y + (oldPts[pt2].y - oldPts[pt1].y) * ratio;

                            if ((oldPts[pt1].yList != null) && (oldPts[pt1].listCount > 0) &&
                                    (oldPts[pt2].yList != null) && (oldPts[pt2].listCount > 0)) {
                                int listCount = Math.min(oldPts[pt1].listCount, oldPts[pt2].listCount);

                                pts[i].yList = new double[listCount];
                                pts[i].listCount = listCount;

                                for (int j = 0; j < listCount; j++) {
                                    pts[i].yList[j] =
                                            oldPts[pt1].yList[j] + (oldPts[pt2].yList[j] - oldPts[pt1].yList[j]) * ratio;
                                }
                                aCurve.maxListCount = Math.max(aCurve.maxListCount, listCount);
                            }
                            // hasEstimates makes this method skip refinement below; sampleFunction
                            // later evaluates each estimated point and clears the flag.
                            aCurve.hasEstimates = true;
                            if (logEnabled)
                                Log.i("[GC]", "Estimation");

                            doSample = false;
                        }
                    } else {
                        // An old sample on this position is copied with copyFrom, and the curve's
                        // flags follow the copied point's type.
                        pts[i].copyFrom(oldPts[index]);
                        if (pts[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation) {
                            aCurve.hasEstimates = true;
                        } else if (pts[i].type == GraphingFoundation.GEqnPointType.GEqnPointError) {
                            aCurve.hasErrors = true;
                        }
                        aCurve.maxListCount = Math.max(aCurve.maxListCount, pts[i].listCount);

                        doSample = false;
                    }
                }
            } else {
                doSample = true;
            }
            // A fresh evaluation here follows the same rules as in sampleCartesian.
            if (doSample) {
                CObject.ResultValue evalResult = evaluateObject(distCurve, obj.getExpression(), var, newXMin);

                pts[i].x = newXMin;
                pts[i].parameter = newXMin;

                if ((evalResult.error == CUtility.ErrorCondition.TI_SUCCESS) &&
                        (evalResult.getValue() != null)) {
                    if ((evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                        pts[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                        pts[i].y = evalResult.getValue().Number.toDouble();
                        if (pts[i].listCount > 0) {
                            pts[i].resizeLists(0);
                        }
                    } else if (MCObject.isList(evalResult.getValue())) {
                        MCObject.MCList valueList = (MCObject.MCList) evalResult.getValue();
                        int valueCount = valueList.getList().size();
                        if (valueCount <= 0) {
                            aCurve.hasErrors = true;
                            pts[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                            pts[i].y = Double.NaN;

                            if (pts[i].listCount > 0) {
                                pts[i].resizeLists(0);
                            }
                        } else {
                            ArrayList<MCObject> array = valueList.getList();
                            pts[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                            pts[i].y = array.get(0).Number.toDouble();

                            pts[i].resizeLists(valueCount);

                            for (int j = 0; j < valueCount; j++) {
                                pts[i].yList[j] = array.get(j).Number.toDouble();
                            }
                            aCurve.maxListCount = Math.max(aCurve.maxListCount, valueCount);
                        }
                    }
                } else {
                    aCurve.hasErrors = true;
                    pts[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                    pts[i].y = Double.NaN;

                    if (pts[i].listCount > 0) {
                        pts[i].resizeLists(0);
                    }
                }
            }
            // doSample is reset so that each position decides afresh.
            newXMin += sampleStep;
            doSample = true;
        }
        pts[maxCount] = pts[maxCount - 1];

        // Refinement is skipped while any point is an interpolated estimate.
        if (!aCurve.hasEstimates) {
            refineCurvePoints(obj, map, aCurve, false);
        }
        assignVariable(obj.getExpression(), map);

        aCurve.ready = true;
        obj.setData(aCurve);
        obj.setChanged(true);
    }

    /**
     * Turns every estimated point of the curve's current data into an evaluated one in place, then
     * refines and clears hasEstimates; accurate and error points are left as they are. A derived
     * curve does the same for its second function.
     */
    public void sampleFunction(GraphingFoundation.CurveObject obj) {
        if (obj.isDisabled()) {
            return;
        }

        if (obj instanceof GraphingFoundation.FunctionObject) {
            GraphingFoundation.FunctionObject curve = (GraphingFoundation.FunctionObject) obj;
            GraphingFoundation.CurveData afCurve = curve.getData();
            GraphingFoundation.CurvePoint points[] = afCurve.getPoints();
            int pointCount = afCurve.pointCount;
            pointCount++;

            HashMap map = evaluateVariableMap(curve.getExpression(), "X");
            if (map.get("ERROR") != null) {
                return;
            }
            CObject.Variable var = (CObject.Variable) map.get("Variable");

            for (int i = 0; i < pointCount; i++) {
                if (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation) {
                    double x = points[i].x;
                    CObject.ResultValue value = evaluateObject(curve, curve.getExpression(), var, x);

                    points[i].x = x;
                    points[i].parameter = x;
                    if (value != null && (value.error == CUtility.ErrorCondition.TI_SUCCESS) &&
                            (value.getValue() != null)) {
                        if ((value.getValue() != null) && value.getValue().isNumeric()) {
                            points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                            points[i].y = value.getValue().Number.toDouble();
                            if (points[i].listCount > 0) {
                                points[i].resizeLists(0);
                            }
                        } else if (MCObject.isList(value.getValue())) {
                            MCObject.MCList valueList = (MCObject.MCList) value.getValue();
                            int valueCount = valueList.getList().size();
                            if (valueCount <= 0) {
                                afCurve.hasErrors = true;
                                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                                points[i].y = Double.NaN;
                                if (points[i].listCount > 0) {
                                    points[i].resizeLists(0);
                                }
                            } else {
                                ArrayList<MCObject> array = valueList.getList();
                                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                                points[i].y = array.get(0).Number.toDouble();
                                if (points[i].listCount != valueCount) {
                                    points[i].yList = new double[valueCount];
                                    points[i].listCount = valueCount;
                                }
                                for (int j = 0; j < valueCount; j++) {
                                    points[i].yList[j] = array.get(j).Number.toDouble();
                                }
                                afCurve.maxListCount = Math.max(afCurve.maxListCount, valueCount);
                            }
                        }
                    } else {
                        afCurve.hasErrors = true;
                        points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                        points[i].y = Double.NaN;
                        if (points[i].listCount > 0) {
                            points[i].resizeLists(0);
                        }
                    }
                }
            }
            // The slot after the last sample again refers to the final sample, as in
            // sampleCartesian.
            points[pointCount] = points[pointCount - 1];
            refineCurvePoints(curve, map, afCurve, false);

            assignVariable(curve.getExpression(), map);

            afCurve.ready = true;
            afCurve.hasEstimates = false;
            curve.setChanged(true);
        }
        if (obj instanceof GraphingFoundation.DerivedFunctionObject) {
            GraphingFoundation.DerivedFunctionObject rangeFunction = (GraphingFoundation.DerivedFunctionObject) obj;
            sampleFunction(rangeFunction.getSecondFunction());
        }
    }

    /**
     * Samples both coordinate expressions in T from the smaller to the larger range end into new
     * CurveData, storing x and y per point and, when the results are lists, matching x and y
     * branch by branch.
     */
    public void sampleParametric(GraphingFoundation.ParametricFunction obj) {
        if (obj.isDisabled()) {
            return;
        }

        double startT = Math.min(obj.rangeStart, obj.rangeEnd);
        double endT = Math.max(obj.rangeStart, obj.rangeEnd);
        // The sample count is (end − start) / step + 1, truncated and capped at maxParaSteps: 0 to
        // 2π in steps of 0.1 gives 63.8, so 63 samples, the last at t = 6.2.
        double maxValue = (endT - startT) / obj.rangeStep + 1.0;
        double dt = obj.rangeStep;

        // An out-of-bounds count is only logged; the cap below still applies.
        if ((maxValue != maxValue) || (maxValue >= Double.POSITIVE_INFINITY) ||
                (maxValue <= Double.NEGATIVE_INFINITY)) {
            Log.i("[GC]", "Para Step Error INF/NAN");
        } else if (maxValue > maxParaSteps) {
            Log.i("[GC]", "Para Step Error Max Step");
        }
        int sampleCount = (int) Math.min(maxValue, maxParaSteps);

        obj.getData();
        GraphingFoundation.CurveData aCurve = new GraphingFoundation.CurveData(sampleCount, sampleCount + 3,
                sampleCount);
        aCurve.hasEstimates = false;
        aCurve.hasErrors = false;
        aCurve.maxListCount = 0;
        aCurve.rangeStart = startT;
        aCurve.rangeEnd = endT;

        GraphingFoundation.CurvePoint points[] = aCurve.getPoints();

        // The X expression is prepared for T too, so both expressions are compiled before the
        // loop; only the Y map's result and variable are kept.
        evaluateVariableMap(obj.getXExpression(), "T");
        HashMap yMap = evaluateVariableMap(obj.getYExpression(), "T");
        if (yMap.get("ERROR") != null) {
            return;
        }
        CObject.Variable var = (CObject.Variable) yMap.get("Variable");

        for (int i = 0; i < sampleCount; i++) {
            points[i].parameter = startT;

            CObject.ResultValue xResult = evaluateObject(obj, obj.getXExpression(), var, startT);
            CObject.ResultValue yResult = evaluateObject(obj, obj.getYExpression(), var, startT);
            if ((xResult.error != CUtility.ErrorCondition.TI_SUCCESS) ||
                    (yResult.error != CUtility.ErrorCondition.TI_SUCCESS)) {
                aCurve.hasErrors = true;
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                points[i].x = (xResult.getValue() != null) ? xResult.getValue().Number.toDouble() : Double.NaN;
                points[i].y = (yResult.getValue() != null) ? yResult.getValue().Number.toDouble() : Double.NaN;

                if (points[i].listCount > 0) {
                    points[i].resizeLists(0);
                }
                startT += dt;
                continue;
            }
            MCObject.MCList xArray = MCObject.isList(xResult.getValue()) ? (MCObject.MCList) xResult.getValue() : null;
            MCObject.MCList yArray = MCObject.isList(yResult.getValue()) ? (MCObject.MCList) yResult.getValue() : null;

            // A scalar counts as one branch, so a scalar paired with a one-entry list is accepted,
            // while lists of different lengths mark the point as an error at (0, 0).
            final int xArraySize = (xArray != null) ? xArray.count() : 1;
            final int yArraySize = (yArray != null) ? yArray.count() : 1;
            if ((xArraySize == yArraySize) && xArraySize > 0 && yArraySize > 0) {
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;

                if ((xArray == null) && (yArray == null)) {
                    points[i].resizeLists(0);
                } else {
                    points[i].resizeLists(0);
                    points[i].xList = new double[xArraySize];
                    points[i].yList = new double[xArraySize];
                    points[i].listCount = xArraySize;
                    aCurve.maxListCount = Math.max(aCurve.maxListCount, xArraySize);
                }

                // A scalar coordinate also fills entry 0 of its list when the other coordinate
                // made the lists.
                if ((xResult.getValue() != null) && xResult.getValue().isNumeric()) {
                    points[i].x = xResult.getValue().Number.toDouble();
                    if (points[i].xList != null) {
                        points[i].xList[0] = xResult.getValue().Number.toDouble();
                    }
                } else if (xArray != null) {
                    int listCount = xArray.getList().size();
                    ArrayList<MCObject> xList = xArray.getList();
                    for (int j = 0; j < listCount; j++) {
                        points[i].xList[j] = xList.get(j).Number.toDouble();
                    }
                    points[i].x = xList.get(0).Number.toDouble();
                }
                if ((yResult.getValue() != null) && yResult.getValue().isNumeric()) {
                    points[i].y = yResult.getValue().Number.toDouble();
                    if (points[i].yList != null) {
                        points[i].yList[0] = yResult.getValue().Number.toDouble();
                    }
                } else if (yArray != null) {
                    int listCount = yArray.getList().size();
                    ArrayList<MCObject> yList = yArray.getList();
                    for (int j = 0; j < listCount; j++) {
                        points[i].yList[j] = yList.get(j).Number.toDouble();
                    }
                    points[i].y = yList.get(0).Number.toDouble();
                }
                startT += dt;
            } else {
                aCurve.hasErrors = true;
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                points[i].x = points[i].y = 0.0;
                if (points[i].listCount > 0) {
                    points[i].resizeLists(0);
                }
                startT += dt;
            }
        }

        // As in the other sampling methods, the slot past the end refers to the final sample.
        points[sampleCount] = points[sampleCount - 1];
        // T is restored with the value saved when the Y expression was prepared.
        assignVariable(obj.getXExpression(), yMap);

        aCurve.ready = true;
        obj.setData(aCurve);
        obj.setChanged(true);
    }

    /**
     * Samples r(θ) over the range into new CurveData, storing θ in x and r in y; Cartesian
     * positions are computed later by readers of the points, as collectIntersectionsAt does with x
     * = r·cos θ and y = r·sin θ.
     */
    public void samplePolar(GraphingFoundation.PolarFunction obj) {
        if (obj.isDisabled()) {
            return;
        }

        TokenEvaluator core = null;
        if (coreRef != null) {
            core = coreRef.get();
        }

        if (core == null) {
            return;
        }

        double startT = Math.min(obj.rangeStart, obj.rangeEnd);
        double endT = Math.max(obj.rangeStart, obj.rangeEnd);
        double maxValue = (endT - startT) / obj.rangeStep + 1.0;
        double dt = obj.rangeStep;

        if ((maxValue != maxValue) || (maxValue >= Double.POSITIVE_INFINITY) ||
                (maxValue <= Double.NEGATIVE_INFINITY)) {
            Log.i("[GC]", "Polar Step Error INF/NAN");
        } else if (maxValue > maxPolarSteps) {
            Log.i("[GC]", "Polar Step Error Max Step");
        }
        // The same count rule as sampleParametric, capped at maxPolarSteps.
        int sampleCount = (int) Math.min(maxValue, maxPolarSteps);

        obj.getData();
        GraphingFoundation.CurveData aCurve = new GraphingFoundation.CurveData(sampleCount, sampleCount + 3,
                sampleCount);
        aCurve.hasEstimates = false;
        aCurve.hasErrors = false;
        aCurve.maxListCount = 0;
        aCurve.rangeStart = startT;
        aCurve.rangeEnd = endT;

        GraphingFoundation.CurvePoint points[] = aCurve.getPoints();

        HashMap map = evaluateVariableMap(obj.getExpression(), "\u03b8");
        if (map.get("ERROR") != null) {
            return;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        for (int i = 0; i < sampleCount; i++) {
            CObject.ResultValue evalResult = evaluateObject(obj, obj.getExpression(), var, startT);
            points[i].parameter = startT;
            points[i].x = startT;

            // In degree mode the stored x is turned into radians while parameter keeps the degree
            // value: θ = 90 gives x = π/2.
            if (core.angleUnit == CalculationCoreBase.CoreAngleUnit.CoreAngleUnitDEG) {
                points[i].x = points[i].x * Math.PI / 180.0;
            }

            if ((evalResult.error == CUtility.ErrorCondition.TI_SUCCESS) && (evalResult.getValue() != null)) {
                if ((evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                    points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                    points[i].y = evalResult.getValue().Number.toDouble();
                    if (points[i].listCount > 0) {
                        points[i].resizeLists(0);
                    }
                } else if (MCObject.isList(evalResult.getValue())) {
                    MCObject.MCList valueList = (MCObject.MCList) evalResult.getValue();
                    final int valueCount = valueList.getList().size();
                    if (valueCount <= 0) {
                        aCurve.hasErrors = true;
                        points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                        points[i].y = Double.NaN;
                        if (points[i].listCount > 0) {
                            points[i].resizeLists(0);
                        }
                    } else {
                        ArrayList<MCObject> array = valueList.getList();
                        points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                        points[i].y = array.get(0).Number.toDouble();

                        points[i].resizeLists(valueCount);

                        for (int j = 0; j < valueCount; j++) {
                            points[i].yList[j] = array.get(j).Number.toDouble();
                        }
                        aCurve.maxListCount = Math.max(aCurve.maxListCount, valueCount);
                    }
                }
            } else {
                aCurve.hasErrors = true;
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                points[i].y = Double.NaN;

                if (points[i].listCount > 0) {
                    points[i].resizeLists(0);
                }
            }
            startT += dt;
        }
        points[sampleCount] = points[sampleCount - 1];
        assignVariable(obj.getExpression(), map);

        aCurve.ready = true;
        obj.setData(aCurve);
        obj.setChanged(true);
    }

    /**
     * Samples the sequence in η from the smaller to the larger range end, storing η in x and
     * parameter and the term in y, with at most maxSeqSteps samples.
     */
    public void sampleSequence(GraphingFoundation.SequenceFunction obj) {
        if (obj.isDisabled()) {
            return;
        }

        double startN = Math.min(obj.rangeStart, obj.rangeEnd);
        double endN = Math.max(obj.rangeStart, obj.rangeEnd);
        // A range of 1 to 10 with step 1 gives 10 samples, η = 1 to 10.
        double maxValue = (endN - startN) / obj.rangeStep + 1.0;
        double dn = obj.rangeStep;

        if ((maxValue != maxValue) || (maxValue >= Double.POSITIVE_INFINITY) ||
                (maxValue <= Double.NEGATIVE_INFINITY)) {
            Log.i("[GC]", "Seq Step Error INF/NAN");
        } else if (maxValue > maxSeqSteps) {
            Log.i("[GC]", "Seq Step Error Max Step");
        }
        int sampleCount = (int) Math.min(maxValue, maxSeqSteps);

        obj.getData();
        GraphingFoundation.CurveData aCurve = new GraphingFoundation.CurveData(sampleCount, sampleCount + 3,
                sampleCount);
        aCurve.hasEstimates = false;
        aCurve.hasErrors = false;
        aCurve.maxListCount = 0;
        aCurve.rangeStart = startN;
        aCurve.rangeEnd = endN;

        GraphingFoundation.CurvePoint points[] = aCurve.getPoints();

        HashMap map = evaluateVariableMap(obj.getExpression(), "\u03b7");
        if (map.get("ERROR") != null) {
            return;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");
        for (int i = 0; i < sampleCount; i++) {
            CObject.ResultValue evalResult = evaluateObject(obj, obj.getExpression(), var, startN);
            points[i].x = startN;
            points[i].parameter = startN;
            if ((evalResult.error == CUtility.ErrorCondition.TI_SUCCESS) && (evalResult.getValue() != null)) {
                if ((evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                    points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                    points[i].y = evalResult.getValue().Number.toDouble();

                    if (points[i].listCount > 0) {
                        points[i].resizeLists(0);
                    }
                } else if (MCObject.isList(evalResult.getValue())) {
                    MCObject.MCList valueList = (MCObject.MCList) evalResult.getValue();
                    int valueCount = valueList.getList().size();
                    if (valueCount <= 0) {
                        aCurve.hasErrors = true;
                        points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                        points[i].y = Double.NaN;

                        if (points[i].listCount > 0) {
                            points[i].resizeLists(0);
                        }
                    } else {
                        ArrayList<MCObject> array = valueList.getList();
                        points[i].type = GraphingFoundation.GEqnPointType.GEqnPointAccuracy;
                        points[i].y = array.get(0).Number.toDouble();

                        points[i].resizeLists(valueCount);
                        for (int j = 0; j < valueCount; j++) {
                            points[i].yList[j] = array.get(j).Number.toDouble();
                        }
                        aCurve.maxListCount = Math.max(aCurve.maxListCount, valueCount);
                    }
                }
            } else {
                aCurve.hasErrors = true;
                points[i].type = GraphingFoundation.GEqnPointType.GEqnPointError;
                points[i].y = Double.NaN;

                if (points[i].listCount > 0) {
                    points[i].resizeLists(0);
                }
            }
            startN += dn;
        }
        points[sampleCount] = points[sampleCount - 1];
        assignVariable(obj.getExpression(), map);

        aCurve.ready = true;
        obj.setData(aCurve);
        obj.setChanged(true);
    }

    /**
     * Copies the viewport into the curve's view bounds and marks the curve changed only when a
     * bound differs, so an unchanged view leaves the changed flag alone.
     */
    public void copyStyle(GraphingFoundation.CurveObject src, Viewport inViewport) {
        if (src == null) {
            return;
        }
        if ((src.viewMinX != inViewport.minX) || (src.viewMinY != inViewport.minY) ||
                (src.viewMaxX != inViewport.maxX) || (src.viewMaxY != inViewport.maxY)) {
            src.viewMinX = inViewport.minX;
            src.viewMinY = inViewport.minY;
            src.viewMaxX = inViewport.maxX;
            src.viewMaxY = inViewport.maxY;
            src.setChanged(true);
        }
    }

    /**
     * Applies the X range x..y to a non-inverse Cartesian curve and its derived second function,
     * then refreshes their samples: a curve whose old range was 0..0 is sampled from scratch, and
     * one whose range setRangeX reports as changed is resampled reusing old points. Inverse curves
     * only store the range. Returns setRangeX's result, or false for other objects.
     */
    public boolean dragCartesian(GraphingFoundation.CurveObject obj, double x, double y, Viewport selRect) {
        if (obj.isDisabled()) {
            return false;
        }

        GraphingFoundation.FunctionObject curve = (obj instanceof GraphingFoundation.FunctionObject)
                ? (GraphingFoundation.FunctionObject) obj : null;
        GraphingFoundation.DerivedFunctionObject funcObj = (obj instanceof GraphingFoundation.DerivedFunctionObject)
                ? (GraphingFoundation.DerivedFunctionObject) obj : null;

        boolean bRet;
        if (curve != null) {
            double startTable = curve.rangeStartX;
            double endTable = curve.rangeEndX;

            bRet = curve.setRangeX(x, y);
            if (curve.isInverse()) {
                return bRet;
            }
            // The curve and its second function are both set to xSamples before any sampling.
            curve.getData().sampleCount = xSamples;
            if ((funcObj != null) && (funcObj.getSecondFunction() != null)) {
                funcObj.getSecondFunction().getData().sampleCount = xSamples;
            }

            if ((startTable == 0.0) && (endTable == 0.0)) {
                sampleCartesian(curve);
                if ((funcObj != null) && (funcObj.getSecondFunction() != null)) {
                    sampleCartesian(funcObj.getSecondFunction());
                }

                obj.resampled = true;
                curve.viewMinX = selRect.minX;
                curve.viewMinY = selRect.minY;
                curve.viewMaxX = selRect.maxX;
                curve.viewMaxY = selRect.maxY;
            } else if (bRet) {
                resampleCurve(curve, x, y);
                if ((funcObj != null) && (funcObj.getSecondFunction() != null)) {
                    resampleCurve(funcObj.getSecondFunction(), x, y);
                }

                obj.resampled = true;
                curve.viewMinX = selRect.minX;
                curve.viewMinY = selRect.minY;
                curve.viewMaxX = selRect.maxX;
                curve.viewMaxY = selRect.maxY;
            }
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * The inverse-curve counterpart of dragCartesian: it applies x..y to the Y range through
     * setRangeY and samples with ySamples, while non-inverse curves only store the range.
     */
    public boolean dragCartesianScaled(GraphingFoundation.CurveObject obj,
                                       double x, double y, Viewport selRect) {
        if (obj.isDisabled()) {
            return false;
        }

        GraphingFoundation.FunctionObject curve = (obj instanceof GraphingFoundation.FunctionObject)
                ? (GraphingFoundation.FunctionObject) obj
                : null;
        GraphingFoundation.DerivedFunctionObject funcObj = (obj instanceof GraphingFoundation.DerivedFunctionObject)
                ? (GraphingFoundation.DerivedFunctionObject) obj : null;

        boolean bRet;
        if (curve != null) {
            double startTable = curve.rangeStartY;
            double endTable = curve.rangeEndY;
            bRet = curve.setRangeY(x, y);

            if (!curve.isInverse()) {
                return bRet;
            }
            curve.getData().sampleCount = ySamples;
            if ((funcObj != null) && (funcObj.getSecondFunction() != null)) {
                funcObj.getSecondFunction().getData().sampleCount = ySamples;
            }

            if ((startTable == 0.0) && (endTable == 0.0)) {
                sampleCartesian(curve);
                if ((funcObj != null) && (funcObj.getSecondFunction() != null)) {
                    sampleCartesian(funcObj.getSecondFunction());
                }

                obj.resampled = true;
                curve.viewMinX = selRect.minX;
                curve.viewMinY = selRect.minY;
                curve.viewMaxX = selRect.maxX;
                curve.viewMaxY = selRect.maxY;
            } else if (bRet) {
                resampleCurve(curve, x, y);
                if ((funcObj != null) && (funcObj.getSecondFunction() != null)) {
                    resampleCurve(funcObj.getSecondFunction(), x, y);
                }
                obj.resampled = true;
                curve.viewMinX = selRect.minX;
                curve.viewMinY = selRect.minY;
                curve.viewMaxX = selRect.maxX;
                curve.viewMaxY = selRect.maxY;
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Stores the range t0..t1 with step t2 on the curve and its data, samples again only when
     * setRange reports a change, and records the viewport; resampled mirrors that report.
     */
    public boolean dragParametric(GraphingFoundation.CurveObject obj,
                                  double t0, double t1, double t2, Viewport selRect) {
        if (obj.isDisabled()) {
            return false;
        }

        boolean bRet = false;

        GraphingFoundation.ParametricFunction curve = obj instanceof GraphingFoundation.ParametricFunction
                ? (GraphingFoundation.ParametricFunction) obj
                : null;

        if (curve != null) {
            bRet = curve.setRange(t0, t1, t2);
            curve.getData().rangeStart = t0;
            curve.getData().rangeEnd = t1;
            curve.getData().rangeStep = t2;

            if (bRet) {
                sampleParametric(curve);
            }

            obj.resampled = bRet;
        }
        // copyStyle returns at once when curve is null, as it is for any other object type.
        copyStyle(curve, selRect);

        return bRet;
    }

    /**
     * The same steps as dragParametric, for a polar curve.
     */
    public boolean dragPolar(GraphingFoundation.CurveObject obj, double t0,
                             double t1, double t2, Viewport selRect) {
        if (obj.isDisabled()) {
            return false;
        }
        boolean bRet = false;

        GraphingFoundation.PolarFunction curve = (obj instanceof GraphingFoundation.PolarFunction)
                ? (GraphingFoundation.PolarFunction) obj : null;
        if (curve != null) {
            bRet = curve.setRange(t0, t1, t2);
            curve.getData().rangeStart = t0;
            curve.getData().rangeEnd = t1;
            curve.getData().rangeStep = t2;

            if (bRet) {
                samplePolar(curve);
            }

            obj.resampled = bRet;
        }
        copyStyle(curve, selRect);

        return bRet;
    }

    /**
     * The same steps as dragParametric, for a sequence.
     */
    public boolean dragSequence(GraphingFoundation.CurveObject obj, double t0, double t1, double t2,
                                Viewport selRect) {
        if (obj.isDisabled()) {
            return false;
        }

        boolean bRet = false;

        GraphingFoundation.SequenceFunction curve = (obj instanceof GraphingFoundation.SequenceFunction)
                ? (GraphingFoundation.SequenceFunction) obj : null;
        if (curve != null) {
            bRet = curve.setRange(t0, t1, t2);
            curve.getData().rangeStart = t0;
            curve.getData().rangeEnd = t1;
            curve.getData().rangeStep = t2;

            if (bRet) {
                sampleSequence(curve);
            }

            obj.resampled = bRet;
        }
        copyStyle(curve, selRect);

        return bRet;
    }

    /**
     * Evaluates the curve at the touch position and pushes one TracePoint per result branch onto
     * stack: Cartesian curves at inX, inverse ones at inY, and parametric ones at t = inX for both
     * coordinates. A derived curve's second function pushes its points before the curve's own.
     */
    public void collectPointsAt(GraphingFoundation.CurveObject curve, double inX, double inY,
                                GraphingFoundation.ViewScale viewScale, boolean extend,
                                ArrayList<GraphingFoundation.TracePoint> stack) {
        if (curve.isDisabled()) {
            return;
        }

        final boolean isCartesian = (curve instanceof GraphingFoundation.FunctionObject);
        CObject.Expression expr;
        HashMap map;

        // Each curve type prepares its expression with its own variable name: X, T, θ or η.
        if (isCartesian) {
            expr = ((GraphingFoundation.FunctionObject) curve).getExpression();
            map = evaluateVariableMap(expr, "X");
        } else if (curve instanceof GraphingFoundation.ParametricFunction) {
            GraphingFoundation.ParametricFunction parametricCurve = (GraphingFoundation.ParametricFunction) curve;
            expr = parametricCurve.getXExpression();
            parametricCurve.getYExpression();
            map = evaluateVariableMap(expr, "T");
        } else if (curve instanceof GraphingFoundation.PolarFunction) {
            expr = ((GraphingFoundation.PolarFunction) curve).getExpression();
            map = evaluateVariableMap(expr, "\u03b8");
        } else if (curve instanceof GraphingFoundation.SequenceFunction) {
            expr = ((GraphingFoundation.SequenceFunction) curve).getExpression();
            map = evaluateVariableMap(expr, "\u03b7");
        } else {
            map = null;
            expr = null;
        }
        if (map.get("ERROR") != null) {
            return;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;

        boolean vertical = isCartesian ? ((GraphingFoundation.FunctionObject) curve).isInverse() : false;

        CObject.ResultValue evalResult;
        if (curve instanceof GraphingFoundation.ParametricFunction) {
            GraphingFoundation.ParametricFunction parametricCurve = (GraphingFoundation.ParametricFunction) curve;
            CObject.ResultValue inResult = evaluateObject(distCurve, parametricCurve.getXExpression(), var, inX);
            CObject.ResultValue outResult = evaluateObject(distCurve, parametricCurve.getYExpression(), var, inX);

            if ((inResult.error != CUtility.ErrorCondition.TI_SUCCESS) ||
                    (outResult.error != CUtility.ErrorCondition.TI_SUCCESS)) {
                return;
            }
            MCObject.MCList xOut = MCObject.isList(inResult.getValue()) ? (MCObject.MCList) inResult.getValue() : null;
            MCObject.MCList yOut = MCObject.isList(outResult.getValue()) ? (MCObject.MCList) outResult.getValue() : null;

            final int xOutSize = (xOut != null) ? xOut.count() : 1;
            final int yOutSize = (yOut != null) ? yOut.count() : 1;
            // Parametric branches are paired by position, so the x and y lists must have the same
            // length.
            if ((xOutSize != yOutSize) || (xOutSize <= 0 || yOutSize <= 0)) {
                return;
            }

            if ((inResult.getValue() != null) && inResult.getValue().isNumeric()) {
                stack.add(GraphingFoundation.TracePoint.create(curve, inResult.getValue().Number.toDouble(), inY));
            } else if (xOut != null) {
                ArrayList<MCObject> xList = xOut.getList();
                int listCount = xOut.getList().size();
                for (int i = 0; i < listCount; i++) {
                    stack.add(GraphingFoundation.TracePoint.create(curve, xList.get(i).Number.toDouble(), inY));
                }
            }

            if ((outResult.getValue() != null) && outResult.getValue().isNumeric()) {
                stack.get(0).y = outResult.getValue().Number.toDouble();
            } else if (yOut != null) {
                ArrayList<MCObject> yList = yOut.getList();
                int listCount = yOut.getList().size();
                for (int i = 0; i < listCount && i < stack.size(); i++) {
                    stack.get(i).y = yList.get(i).Number.toDouble();
                }
            }
            // evalResult stays null so that the shared branch below adds nothing more for a
            // parametric curve.
            evalResult = null;
        } else if (!vertical) {
            evalResult = evaluateObject(distCurve, expr, var, inX);
        } else {
            evalResult = evaluateObject(distCurve, expr, var, inY);
        }

        // The variable is restored before the recursive call, which prepares its own expression.
        assignVariable(expr, map);

        if (curve instanceof GraphingFoundation.DerivedFunctionObject) {
            GraphingFoundation.DerivedFunctionObject funcCurve = (GraphingFoundation.DerivedFunctionObject) curve;
            collectPointsAt(funcCurve.getSecondFunction(), inX, inY, viewScale, extend, stack);
        }

        if ((evalResult != null) && (evalResult.error == CUtility.ErrorCondition.TI_SUCCESS)
                && (evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
            // Normal curves give points (inX, value) and inverse curves (value, inY).
            if (!vertical) {
                stack.add(GraphingFoundation.TracePoint.create(curve, inX, evalResult.getValue().Number.toDouble()));
            } else {
                stack.add(GraphingFoundation.TracePoint.create(curve, evalResult.getValue().Number.toDouble(), inY));
            }
        } else if ((evalResult != null) && MCObject.isList(evalResult.getValue())) {
            MCObject.MCList array = (MCObject.MCList) evalResult.getValue();
            ArrayList<MCObject> data = array.getList();
            int listCount = array.getList().size();
            for (int i = 0; i < listCount; i++) {
                if (!vertical) {
                    stack.add(GraphingFoundation.TracePoint.create(curve, inX, data.get(i).Number.toDouble()));
                } else {
                    stack.add(GraphingFoundation.TracePoint.create(curve, data.get(i).Number.toDouble(), inY));
                }
            }
        }
    }

    /**
     * Finds where the curve crosses the vertical through inX, or the horizontal through inY for an
     * inverse Cartesian curve, and pushes each crossing onto stack. Cartesian curves are evaluated
     * directly; parametric, polar and sequence curves are read from their sampled data, segment by
     * segment, so they report nothing until that data is ready.
     */
    public void collectIntersectionsAt(GraphingFoundation.CurveObject curve, double inX, double inY,
                                       GraphingFoundation.ViewScale viewScale, boolean extend,
                                       ArrayList<GraphingFoundation.TracePoint> stack) {
        if (curve.isDisabled()) {
            return;
        }
        if (curve instanceof GraphingFoundation.FunctionObject) {
            GraphingFoundation.FunctionObject implCurve = (GraphingFoundation.FunctionObject) curve;

            HashMap map = evaluateVariableMap(implCurve.getExpression(), "X");
            if (map.get("ERROR") != null) {
                return;
            }
            CObject.Variable var = (CObject.Variable) map.get("Variable");

            GraphingFoundation.RangedFunctionObject distCurve =
                    (implCurve instanceof GraphingFoundation.RangedFunctionObject)
                            ? (GraphingFoundation.RangedFunctionObject) implCurve : null;

            CObject.ResultValue evalResult;
            if (!implCurve.isInverse()) {
                evalResult = evaluateObject(distCurve, implCurve.getExpression(), var, inX);
            } else {
                evalResult = evaluateObject(distCurve, implCurve.getExpression(), var, inY);
            }

            assignVariable(implCurve.getExpression(), map);
            if (implCurve instanceof GraphingFoundation.DerivedFunctionObject) {
                GraphingFoundation.DerivedFunctionObject funcCurve = (GraphingFoundation.DerivedFunctionObject) implCurve;
                collectIntersectionsAt(funcCurve.getSecondFunction(), inX, inY, viewScale, extend, stack);
            }
            if ((evalResult.error == CUtility.ErrorCondition.TI_SUCCESS) &&
                    (evalResult.getValue() != null) && evalResult.getValue().isNumeric()) {
                if (!implCurve.isInverse()) {
                    stack.add(GraphingFoundation.TracePoint.create(curve, inX,
                            evalResult.getValue().Number.toDouble()));
                } else {
                    stack.add(GraphingFoundation.TracePoint.create(curve,
                            evalResult.getValue().Number.toDouble(), inY));
                }
            } else if (MCObject.isList(evalResult.getValue())) {
                MCObject.MCList array = (MCObject.MCList) evalResult.getValue();
                ArrayList<MCObject> data = array.getList();
                int listCount = array.getList().size();
                for (int i = 0; i < listCount; i++) {
                    if (!implCurve.isInverse()) {
                        stack.add(GraphingFoundation.TracePoint.create(curve, inX, data.get(i).Number.toDouble()));
                    } else {
                        stack.add(GraphingFoundation.TracePoint.create(curve, data.get(i).Number.toDouble(), inY));
                    }
                }
            }
        } else if ((curve instanceof GraphingFoundation.ParametricFunction)
                || (curve instanceof GraphingFoundation.PolarFunction)
                || (curve instanceof GraphingFoundation.SequenceFunction)) {
            // The cast yields null for parametric and sequence curves, whose samples already hold
            // x and y.
            GraphingFoundation.PolarFunction polarCurve = (GraphingFoundation.PolarFunction)
                    (curve instanceof GraphingFoundation.PolarFunction ? curve : null);

            GraphingFoundation.CurveObject aCurve = (GraphingFoundation.CurveObject) curve;
            if (aCurve.getData() == null || !aCurve.getData().ready) {
                return;
            }
            GraphingFoundation.CurveData afCurve = aCurve.getData();
            int pointCount = afCurve.pointCount + 1;
            GraphingFoundation.CurvePoint points[] = afCurve.getPoints();

            // A pair of samples is used only when both ends are accurate or estimated points.
            for (int i = 1; i < pointCount; i++) {
                if (!((points[i].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy) ||
                        (points[i].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation)) ||
                        !((points[i - 1].type == GraphingFoundation.GEqnPointType.GEqnPointAccuracy) ||
                                (points[i - 1].type == GraphingFoundation.GEqnPointType.GEqnPointEstimation))) {
                    continue;
                }
                double p2x, p2y, p1x, p1y;

                if (polarCurve == null) {
                    p2x = points[i].x;
                    p2y = points[i].y;
                    p1x = points[i - 1].x;
                    p1y = points[i - 1].y;
                } else {
                    // Polar samples hold θ in x and r in y and are turned into Cartesian points
                    // here.
                    p2x = Math.cos(points[i].x) * points[i].y;
                    p2y = Math.sin(points[i].x) * points[i].y;
                    p1x = Math.cos(points[i - 1].x) * points[i - 1].y;
                    p1y = Math.sin(points[i - 1].x) * points[i - 1].y;
                }

                double xLow = Math.min(p1x, p2x), xHigh = Math.max(p1x, p2x);
                double yLow = Math.min(p1y, p2y), yHigh = Math.max(p1y, p2y);

                // A segment counts when inX lies within its x span, ends included.
                if ((xLow <= inX) && (inX <= xHigh)) {
                    double indexValue;
                    // With extend the point sits at inY plus the offset from
                    // LineObject.offsetToSegment; without it y is read off the segment by linear
                    // interpolation, so (0, 0) to (2, 4) at inX = 0.5 gives 1.
                    if (extend) {
                        indexValue = inY + GraphingFoundation.LineObject.offsetToSegment(inX, inY, p1x, p1y, p2x, p2y,
                                GraphingFoundation.GLineType.GLineOrdinary);
                    } else {
                        indexValue = (inX - p1x) / (p2x - p1x) * (p2y - p1y) + p1y;
                    }
                    stack.add(GraphingFoundation.TracePoint.create(curve, inX, indexValue));
                    // The curve parameter is interpolated at the same ratio: 0.25 of the way from
                    // the first sample's parameter to the second's in the example above.
                    stack.get(stack.size() - 1).parameter =
                            (inX - p1x) / (p2x - p1x) * (points[i].parameter - points[i - 1].parameter)
                                    + points[i - 1].parameter;
                }

                // List branches from entry 1 on are scanned the same way, entry 0 being the main x
                // and y; a point without an x list reuses its main x for every branch.
                int listCount = Math.min(points[i - 1].listCount, points[i].listCount);
                if (listCount >= 2) {
                    for (int j = 1; j < listCount; j++) {
                        double t1x, t1y, t2x, t2y;

                        if (points[i - 1].xList != null) {
                            t1x = points[i - 1].xList[j];
                        } else {
                            t1x = points[i - 1].x;
                        }
                        if (points[i].xList != null) {
                            t2x = points[i].xList[j];
                        } else {
                            t2x = points[i].x;
                        }

                        t1y = points[i - 1].yList[j];
                        t2y = points[i].yList[j];

                        if (polarCurve != null) {
                            p2x = Math.cos(t2x) * t2y;
                            p2y = Math.sin(t2x) * t2y;
                            p1x = Math.cos(t1x) * t1y;
                            p1y = Math.sin(t1x) * t1y;
                        } else {
                            p2x = t2x;
                            p2y = t2y;
                            p1x = t1x;
                            p1y = t1y;
                        }

                        xLow = Math.min(p1x, p2x);
                        xHigh = Math.max(p1x, p2x);
                        yLow = Math.min(p1y, p2y);
                        yHigh = Math.max(p1y, p2y);

                        if ((xLow <= inX) && (inX <= xHigh)) {
                            double indexValue;
                            if (extend) {
                                indexValue = inY + GraphingFoundation.LineObject.offsetToSegment(inX, inY, p1x, p1y,
                                        p2x, p2y, GraphingFoundation.GLineType.GLineOrdinary);
                            } else {
                                indexValue = (inX - p1x) / (p2x - p1x) * (p2y - p1y) + p1y;
                            }
                            stack.add(GraphingFoundation.TracePoint.create(curve, inX, indexValue));
                            stack.get(stack.size() - 1).parameter =
                                    (inX - p1x) / (p2x - p1x) * (points[i].parameter - points[i - 1].parameter)
                                            + points[i - 1].parameter;
                        }
                    }
                }
            }
        }
    }

    /**
     * For a curve, the straight-line distance from the touch point to the nearest crossing found
     * by collectIntersectionsAt that lies within the curve's bounds; no crossing gives positive
     * infinity, and crossings all outside the bounds give Double.MAX_VALUE. Other objects measure
     * their own distance. For y = x² touched at (1, 3) the crossing is (1, 1) and the distance 2.
     */
    public double distanceTo(GraphingFoundation.GraphObject obj, double inX, double inY,
                             GraphingFoundation.ViewScale viewScale) {
        if (obj instanceof GraphingFoundation.CurveObject) {
            GraphingFoundation.CurveObject curve = (GraphingFoundation.CurveObject) obj;
            double minDistance = Double.MAX_VALUE;
            if (curve.isDisabled()) {
                return Double.MAX_VALUE;
            }
            ArrayList<GraphingFoundation.TracePoint> stack = new ArrayList<>();
            collectIntersectionsAt(curve, inX, inY, viewScale, true, stack);

            if (stack.size() <= 0) {
                return Double.POSITIVE_INFINITY;
            }
            for (GraphingFoundation.TracePoint point : stack) {
                if (curve != null && (point.x < curve.getXMin() || curve.getXMax() < point.x ||
                        point.y < curve.getYMin() || curve.getYMax() < point.y)) {
                    continue;
                }
                minDistance = Math.min(minDistance,
                        Math.sqrt((inX - point.x) * (inX - point.x) + (inY - point.y) * (inY - point.y)));
            }
            return minDistance;
        }
        return obj.distanceTo(inX, inY);
    }

    /**
     * Adds a curve's crossings only when the touch lies inside the curve's bounds on both axes,
     * with sampled curves read by interpolation rather than the extend offset; other objects add
     * their own points.
     */
    public void collectNearbyPoints(GraphingFoundation.GraphObject obj, ArrayList stack, double inX,
                                    double inY, GraphingFoundation.ViewScale viewScale) {
        if (obj instanceof GraphingFoundation.CurveObject) {
            GraphingFoundation.CurveObject curve = (GraphingFoundation.CurveObject) obj;
            if (curve.isDisabled()) {
                return;
            }
            if ((inX < curve.getXMin()) || (curve.getXMax() < inX)) {
                return;
            }
            if ((inY < curve.getYMin()) || (curve.getYMax() < inY)) {
                return;
            }
            collectIntersectionsAt(curve, inX, inY, viewScale, false, stack);
        } else {
            obj.collectPoints(stack, inX, inY);
        }
    }

    /**
     * Index of the numeric list entry closest to x, or to y when isCartesian is false; a value
     * that is not a list, an empty list or a list with no numeric entry gives 0. intersectCurves
     * passes isInverse() here, and entries {1, 5, 9} with y = 6 and the flag false give 1.
     */
    public int nearestIndex(MCObject value, double x, double y,
                            boolean isCartesian) {
        if (MCObject.isList(value)) {
            MCObject.MCList array = (MCObject.MCList) value;

            double minimumDistance = Double.MAX_VALUE;
            int listCount = array.count();
            ArrayList<MCObject> list = array.getList();

            if (!isCartesian)
                x = y;

            int minimumIndex = 0;
            for (int i = 0; i < listCount; i++) {
                MCObject entryValue = list.get(i);
                if (entryValue.isNumeric() && Math.abs(entryValue.Number.toDouble() - x) < minimumDistance) {
                    minimumDistance = Math.abs(entryValue.Number.toDouble() - x);
                    minimumIndex = i;
                }
            }
            return minimumIndex;
        }
        return 0;
    }

    /**
     * Intersects the two lines through their coefficients, solving a1·x + b1·y + c1 = 0 and a2·x +
     * b2·y + c2 = 0 by Cramer's rule; parallel lines, with a zero determinant, give a point of
     * NaNs. Example: y = x as (1, −1, 0) and y = 2 as (0, 1, −2) give determinant 1 and the point
     * (2, 2).
     */
    public GraphingFoundation.PointValue intersectLines(GraphingFoundation.LineObject line1,
                                                        GraphingFoundation.LineObject line2) {
        MutableDouble a1 = new MutableDouble(0.0);
        MutableDouble b1 = new MutableDouble(0.0);
        MutableDouble c1 = new MutableDouble(0.0);
        MutableDouble a2 = new MutableDouble(0.0);
        MutableDouble b2 = new MutableDouble(0.0);
        MutableDouble c2 = new MutableDouble(0.0);

        line1.getCoefficients(a1, b1, c1);
        line2.getCoefficients(a2, b2, c2);

        GraphingFoundation.PointValue aPt = new GraphingFoundation.PointValue(0.0, 0.0);
        if (-a2.value * b1.value + a1.value * b2.value == 0.0) {
            return new GraphingFoundation.PointValue(Double.NaN, Double.NaN);
        }
        aPt.x = (b1.value * c2.value - c1.value * b2.value) /
                (-a2.value * b1.value + a1.value * b2.value);
        // y comes from the first line unless its b is zero, a vertical line, in which case the
        // second line is used.
        if (b1.value != 0.0) {
            aPt.y = (-c1.value - a1.value * aPt.x) / b1.value;
        } else {
            aPt.y = (-c2.value - a2.value * aPt.x) / b2.value;
        }
        return aPt;
    }

    /**
     * Pushes a min, max or critical indicator for each result branch whose Newton search, started
     * at the touch x (y for inverse curves), converges within pickTolerance pixels of the touch
     * and inside the curve's bounds. Returns true only when the expression reports a compile
     * error; found points go into stack.
     */
    public boolean findRootsOnCurve(GraphingFoundation.FunctionObject curve, ArrayList stack,
                                    double x, double y, GraphingFoundation.ViewScale viewScale) {
        if (curve.isDisabled()) {
            return false;
        }

        HashMap map = evaluateVariableMap(curve.getExpression(), "X");
        if (map.get("ERROR") != null) {
            return true;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;

        double tolerance = 1e-08;
        double pixelSize = viewScale.xPerPixel;
        double startValue;
        if (curve.isInverse()) {
            pixelSize = viewScale.yPerPixel;
            startValue = y;
        } else {
            startValue = x;
        }
        double errorMetric = 1.0;

        CObject.ResultValue evalResult = evaluateObject(distCurve, curve.getExpression(), var, startValue);
        int derivativeCount;
        if (MCObject.isList(evalResult.getValue())) {
            derivativeCount = Math.max(1, ((MCObject.MCList) evalResult.getValue()).count());
        } else {
            derivativeCount = 1;
        }

        // Newton iteration on the first derivative to find extrema near the touch point
        int moveCount = 0;
        for (int i = 0; i < derivativeCount; i++) {
            double testX = startValue;
            double lastX = testX;
            for (int j = 0; j < maxIterations; j++) {
                // Once j passes 20% and then 35% of maxIterations (20 and 35 with the default
                // 100), the derivative step grows to 1e-5 and then 1e-4, and the convergence test
                // loosens by 100 and then 1000 times.
                double step = j;
                if (step > maxIterations * 0.2) {
                    if (step > maxIterations * 0.35) {
                        tolerance = 1e-4;
                        errorMetric = 1000.0;
                    } else {
                        tolerance = 1e-5;
                        errorMetric = 100.0;
                    }
                }

                DerivativeInfo value = derivativeAt(curve, i, var, testX, tolerance, false);
                if (value.firstDerivative != value.firstDerivative) {
                    break;
                }
                // For f(x) = x² one step from any start gives x − 2x/2 = 0.
                double nextX = testX - value.firstDerivative / value.secondDerivative;

                if (nextX == nextX && !(nextX <= Double.NEGATIVE_INFINITY)
                        && !(nextX >= Double.POSITIVE_INFINITY)) {
                    // Not converged yet: a direction reversal between steps is counted, and more
                    // than 40% of maxIterations reversals abandons this branch.
                    if (!(Math.abs(nextX - testX) <= Math.abs(nextX * 1e-12) * errorMetric)) {
                        if ((testX > lastX ? 1 : 0) != (nextX > testX ? 1 : 0)) {
                            moveCount++;
                        }
                        if (moveCount > maxIterations * 0.4) {
                            break;
                        }
                        lastX = testX;
                        testX = nextX;
                        continue;
                    }
                    // Rounding through %.9E keeps ten significant digits, so 1.23456789012 becomes
                    // 1.23456789; Locale.US keeps the decimal point parseable.
                    double p = Double.parseDouble(String.format(Locale.US, "%.9E", Double.valueOf(testX)));
                    boolean outsideRange;
                    if (!curve.isInverse() && (p < x - pickTolerance * viewScale.xPerPixel ||
                            x + pickTolerance * viewScale.xPerPixel < p)) {
                        outsideRange = true;
                    } else {
                        outsideRange = false;
                    }
                    if (curve.isInverse() && (p < y - pickTolerance * viewScale.yPerPixel ||
                            y + pickTolerance * viewScale.yPerPixel < p)) {
                        outsideRange = true;
                    }
                    // A converged point outside the pick window before 40% of the budget leads to
                    // a restart from a random nearby start; after that, or inside the window, the
                    // point is either accepted or the branch ends.
                    if (!outsideRange || !(step < maxIterations * 0.4)) {
                        if (outsideRange ||
                                !curve.isInverse() && (p < curve.getXMin() || curve.getXMax() < p) ||
                                curve.isInverse() && (p < curve.getYMin() || curve.getYMax() < p)) {
                            break;
                        }
                        // value.kind comes from derivativeAt at the last Newton point; kind 0
                        // becomes the critical indicator value, and a kind matching none of the
                        // three indicator values ends the branch.
                        double value2 = evaluateValue(curve, i, var, p);
                        if (value.kind == 0) {
                            value.kind = GraphingFoundation.GPointIndicatorType.GPointIndicatorCritical.getValue();
                        }
                        if (value.kind != GraphingFoundation.GPointIndicatorType.GPointIndicatorMin.getValue()
                                && value.kind != GraphingFoundation.GPointIndicatorType.GPointIndicatorMax.getValue()
                                && value.kind != GraphingFoundation.GPointIndicatorType.GPointIndicatorCritical.getValue()) {
                            break;
                        }
                        double pointY;
                        // Indicator coordinates are (p, f(p)) for a normal curve and (f(p), p) for
                        // an inverse one.
                        if (curve.isInverse()) {
                            pointY = p;
                        } else {
                            pointY = value2;
                            value2 = p;
                        }
                        stack.add(GraphingFoundation.TracePoint.createIndicator(
                                GraphingFoundation.GPointIndicatorType.fromValue(value.kind), curve, null,
                                value2, pointY));
                        break;
                    }
                    // The restart offset is nextInt(30) − 15 pixels scaled by pixelSize, so about
                    // −15 to 14 pixels from the original start.
                    lastX = startValue + (new Random().nextInt(30) - 15) * pixelSize / 0.99752;
                } else {
                    // A non-finite Newton step also restarts from a random point, until 80% of the
                    // budget is used.
                    if (!(step < maxIterations * 0.8)) {
                        break;
                    }
                    lastX = startValue + (new Random().nextInt(30) - 15) * pixelSize / 0.99752;
                }
                moveCount = 0;
                testX = lastX;
            }
        }

        assignVariable(curve.getExpression(), map);
        return false;
    }

    /**
     * Pushes the crossing with the axis the curve's input runs along, at input 0: a normal curve
     * gives (0, f(0)) as a y-axis indicator and an inverse curve (f(0), 0) as an x-axis indicator,
     * one per result branch. It returns at once unless 0 lies within pickTolerance pixels of the
     * touch coordinate; y = x + 3 touched near x = 0 gives (0, 3).
     */
    public boolean findAxisIntersections(GraphingFoundation.FunctionObject curve, ArrayList stack,
                                         double x, double y, GraphingFoundation.ViewScale viewScale) {
        if (curve.isDisabled()) {
            return false;
        }

        if (!curve.isInverse() && (0.0 < x - pickTolerance * viewScale.xPerPixel ||
                x + pickTolerance * viewScale.xPerPixel < 0.0)) {
            return false;
        }
        if (curve.isInverse() && (0.0 < y - pickTolerance * viewScale.yPerPixel ||
                y + pickTolerance * viewScale.yPerPixel < 0.0)) {
            return false;
        }

        HashMap map = evaluateVariableMap(curve.getExpression(), "X");
        int derivativeCount = 1;
        if (map.get("ERROR") != null) {
            return true;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        GraphingFoundation.RangedFunctionObject distCurve = (curve instanceof GraphingFoundation.RangedFunctionObject)
                ? (GraphingFoundation.RangedFunctionObject) curve : null;

        CObject.ResultValue evalResult = evaluateObject(distCurve, curve.getExpression(), var, 0.0);
        // The branch count comes from the result at 0, and each branch defined there adds its own
        // point.
        if (MCObject.isList(evalResult.getValue())) {
            derivativeCount = Math.max(1, ((MCObject.MCList) evalResult.getValue()).count());
        }

        for (int i = 0; i < derivativeCount; i++) {
            double testX = evaluateValue(curve, i, var, 0.0);
            if (testX == testX) {
                double testY;
                if (curve.isInverse()) {
                    testY = 0.0;
                } else {
                    testY = testX;
                    testX = 0.0;
                }
                stack.add(GraphingFoundation.TracePoint.createIndicator(
                        !curve.isInverse()
                                ? GraphingFoundation.GPointIndicatorType.GPointIndicatorOyIntersection
                                : GraphingFoundation.GPointIndicatorType.GPointIndicatorOxIntersection,
                        curve, null, testX, testY));
            }
        }

        assignVariable(curve.getExpression(), map);
        return false;
    }

    /**
     * Pushes an indicator of kind kindMask at input scanX for each defined result branch, provided
     * scanX lies within pickTolerance pixels of the touch on the curve's input axis;
     * collectSpecialPoints uses it for the separators of a ranged curve.
     */
    public boolean addIndicatorPoint(GraphingFoundation.RangedFunctionObject curve, ArrayList stack, double scanX,
                                     GraphingFoundation.GPointIndicatorType kindMask, double x, double y,
                                     GraphingFoundation.ViewScale viewScale) {
        if (curve.isDisabled()) {
            return false;
        }

        if (!curve.isInverse() && (scanX < x - pickTolerance * viewScale.xPerPixel ||
                x + pickTolerance * viewScale.xPerPixel < scanX)) {
            return false;
        }
        if (curve.isInverse() && (scanX < y - pickTolerance * viewScale.yPerPixel ||
                y + pickTolerance * viewScale.yPerPixel < scanX)) {
            return false;
        }

        HashMap map = evaluateVariableMap(curve.getExpression(), "X");
        int derivativeCount = 1;
        if (map.get("ERROR") != null) {
            return true;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        CObject.ResultValue evalResult = evaluateObject(curve, curve.getExpression(), var, scanX);
        if (MCObject.isList(evalResult.getValue())) {
            derivativeCount = Math.max(1, ((MCObject.MCList) evalResult.getValue()).count());
        }

        for (int i = 0; i < derivativeCount; i++) {
            final double value = evaluateValue(curve, i, var, scanX);
            if (value == value) {
                double testX;
                double testY;
                if (curve.isInverse()) {
                    testY = scanX;
                    testX = value;
                } else {
                    testX = scanX;
                    testY = value;
                }
                stack.add(GraphingFoundation.TracePoint.createIndicator(kindMask, curve, null, testX, testY));
            }
        }

        assignVariable(curve.getExpression(), map);
        return false;
    }

    /**
     * Intersects the polyline's segments with another polyline's or with a line, taking only
     * segments whose x span contains the touch x, and pushes an intersection indicator for each
     * point within pickTolerance pixels horizontally. Returns false only when other is neither a
     * polyline nor a line; finding nothing still returns true.
     */
    public boolean intersectPolyline(
            GraphingFoundation.PolylineObject obj, GraphingFoundation.GraphObject other, ArrayList foundPoints,
            double x, double y, GraphingFoundation.ViewScale viewScale) {
        if (other instanceof GraphingFoundation.PolylineObject) {
            GraphingFoundation.PolylineObject poly1 = obj;
            // A polygon gets one segment more than a polyline of the same point count, its closing
            // edge: four points give four segments instead of three.
            int pointCount = ((poly1 instanceof GraphingFoundation.PolygonObject)
                    ? poly1.pointCount + 1 : poly1.pointCount) - 1;

            ArrayList<Integer> indicesToInspect1 = new ArrayList<>();
            double[] xPoints1 = poly1.xPoints;
            double[] yPoints1 = poly1.yPoints;

            for (int i = 0; i < pointCount; i++) {
                if (Math.min(xPoints1[i], xPoints1[i + 1]) <= x && x <= Math.max(xPoints1[i], xPoints1[i + 1]))
                    indicesToInspect1.add(i);
            }
            if (indicesToInspect1.size() <= 0)
                return true;

            GraphingFoundation.PolylineObject poly2 = (GraphingFoundation.PolylineObject) other;
            int pointCount2 = ((poly2 instanceof GraphingFoundation.PolygonObject)
                    ? poly2.pointCount + 1 : poly2.pointCount) - 1;
            ArrayList<Integer> indicesToInspect2 = new ArrayList<>();
            double[] xPoints2 = poly2.xPoints;
            double[] yPoints2 = poly2.yPoints;

            for (int i = 0; i < pointCount2; i++) {
                if (Math.min(xPoints2[i], xPoints2[i + 1]) <= x && x <= Math.max(xPoints2[i], xPoints2[i + 1]))
                    indicesToInspect2.add(i);
            }
            if (indicesToInspect2.size() <= 0)
                return true;

            // Two scratch lines are reused for every pair of segments; intersectLines reads them
            // through getCoefficients.
            GraphingFoundation.LineObject line1 = GraphingFoundation.LineObject.create(0.0, 0.0, 0.0, 0.0, 1.5);
            GraphingFoundation.LineObject line2 = GraphingFoundation.LineObject.create(0.0, 0.0, 0.0, 0.0, 1.5);
            for (int i : indicesToInspect1) {
                for (int j : indicesToInspect2) {
                    line1.startX = xPoints1[i];
                    line1.startY = yPoints1[i];
                    line1.endX = xPoints1[i + 1];
                    line1.endY = yPoints1[i + 1];

                    line2.startX = xPoints2[j];
                    line2.startY = yPoints2[j];
                    line2.endX = xPoints2[j + 1];
                    line2.endY = yPoints2[j + 1];

                    GraphingFoundation.PointValue aPt = intersectLines(line1, line2);

                    if ((aPt.x == aPt.x) && (aPt.y == aPt.y) &&
                            !(aPt.x < x - pickTolerance * viewScale.xPerPixel) &&
                            !(x + pickTolerance * viewScale.xPerPixel < aPt.x)) {
                        foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                                GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                                obj, other, aPt.x, aPt.y));
                    }
                }
            }
        } else {
            if (!(other instanceof GraphingFoundation.LineObject)) {
                return false;
            }
            GraphingFoundation.PolylineObject poly1 = obj;
            int pointCount = ((poly1 instanceof GraphingFoundation.PolygonObject)
                    ? poly1.pointCount + 1 : poly1.pointCount) - 1;

            ArrayList<Integer> indicesToInspect = new ArrayList<>();
            double[] xPoints = poly1.xPoints;
            double[] yPoints = poly1.yPoints;

            for (int i = 0; i < pointCount; i++) {
                if (Math.min(xPoints[i], xPoints[i + 1]) <= x && x <= Math.max(xPoints[i], xPoints[i + 1]))
                    indicesToInspect.add(i);
            }
            if (indicesToInspect.size() <= 0)
                return true;

            // other is itself a line, so only the polyline side needs a scratch segment.
            GraphingFoundation.LineObject line2 = GraphingFoundation.LineObject.create(0.0, 0.0, 0.0, 0.0, 1.5);
            GraphingFoundation.LineObject line1 = (GraphingFoundation.LineObject) other;
            for (int i : indicesToInspect) {
                line2.startX = xPoints[i];
                line2.startY = yPoints[i];
                line2.endX = xPoints[i + 1];
                line2.endY = yPoints[i + 1];

                GraphingFoundation.PointValue aPt = intersectLines(line2, line1);

                if ((aPt.x == aPt.x) && (aPt.y == aPt.y) &&
                        !(aPt.x < x - pickTolerance * viewScale.xPerPixel) &&
                        !(x + pickTolerance * viewScale.xPerPixel < aPt.x)) {
                    foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                            obj, other, aPt.x, aPt.y));
                }
            }
        }
        return true;
    }

    /**
     * Intersects a conic with another conic, with a line, or segment by segment with a polyline,
     * pushing intersection indicators within pickTolerance pixels of the touch x. Returns false
     * for any other kind of object, so intersectObjects can try the pair the other way round.
     */
    public boolean intersectConic(GraphingFoundation.EllipseObject obj, GraphingFoundation.GraphObject other,
                                  ArrayList foundPts, double x, double y, GraphingFoundation.ViewScale viewScale) {
        boolean bReturn;
        LinkedList<PointD> intersectionPoints = new LinkedList<>();
        intersectionPoints.clear();

        if (other instanceof GraphingFoundation.EllipseObject) {
            GraphingFoundation.EllipseObject conic2 = (GraphingFoundation.EllipseObject) other;
            intersectionPoints = obj.getConic().intersect(conic2.getConic());
            bReturn = true;
        } else if (other instanceof GraphingFoundation.PolylineObject) {
            GraphingFoundation.PolylineObject poly = (GraphingFoundation.PolylineObject) other;
            int pointCount = ((poly instanceof GraphingFoundation.PolygonObject)
                    ? poly.pointCount + 1 : poly.pointCount) - 1;

            ArrayList<Integer> indicesToInspect = new ArrayList<>();
            double[] xPoints = poly.xPoints;
            double[] yPoints = poly.yPoints;

            for (int i = 0; i < pointCount; i++) {
                if (Math.min(xPoints[i], xPoints[i + 1]) <= x && x <= Math.max(xPoints[i], xPoints[i + 1]))
                    indicesToInspect.add(i);
            }
            if (indicesToInspect.size() <= 0)
                return true;

            GraphingFoundation.LineObject line1 = GraphingFoundation.LineObject.create(0.0, 0.0, 0.0, 0.0, 1.5);
            for (int i : indicesToInspect) {
                line1.startX = xPoints[i];
                line1.startY = yPoints[i];
                line1.endX = xPoints[i + 1];
                line1.endY = yPoints[i + 1];

                MutableDouble a2 = new MutableDouble(0.0);
                MutableDouble b2 = new MutableDouble(0.0);
                MutableDouble c2 = new MutableDouble(0.0);
                line1.getCoefficients(a2, b2, c2);

                // A line enters the conic solver as a conic whose three leading coefficients are
                // zero and whose last three are the line's a, b and c.
                Conic line = new Conic();
                line.setCoefficients(0.0, 0.0, 0.0, a2.value, b2.value, c2.value);

                for (PointD pt : obj.getConic().intersect(line)) {
                    final double xPoint = pt.xCoord;
                    final double yPoint = pt.yCoord;

                    if (!(xPoint < x - pickTolerance * viewScale.xPerPixel) &&
                            !(x + pickTolerance * viewScale.xPerPixel < xPoint)) {
                        foundPts.add(GraphingFoundation.TracePoint.createIndicator(
                                GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                                obj, other, xPoint, yPoint));
                    }
                }
            }
            // Polyline points are pushed inside the loop, so this branch returns without the
            // shared loop below.
            return true;
        } else if (other instanceof GraphingFoundation.LineObject) {
            GraphingFoundation.LineObject line1 = (GraphingFoundation.LineObject) other;

            MutableDouble a2 = new MutableDouble(0.0);
            MutableDouble b2 = new MutableDouble(0.0);
            MutableDouble c2 = new MutableDouble(0.0);
            line1.getCoefficients(a2, b2, c2);

            Conic line = new Conic();
            line.setCoefficients(0.0, 0.0, 0.0, a2.value, b2.value, c2.value);

            intersectionPoints = obj.getConic().intersect(line);
            bReturn = true;
        } else {
            bReturn = false;
        }

        for (PointD pt : intersectionPoints) {
            final double xPoint = pt.xCoord;
            final double yPoint = pt.yCoord;

            if (!(xPoint < x - pickTolerance * viewScale.xPerPixel) &&
                    !(x + pickTolerance * viewScale.xPerPixel < xPoint)) {
                foundPts.add(GraphingFoundation.TracePoint.createIndicator(
                        GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                        obj, other, xPoint, yPoint));
            }
        }
        return bReturn;
    }

    /**
     * Finds where curveA meets objB near the touch by Newton's method on the residual from
     * collectDerivativeTerms, with slopes from numericDerivative, and pushes an intersection
     * indicator. objB may be another curve, a line, a conic, a polyline split into segments, or
     * null, meaning the axis. Returns false when the touch is out of a line's reach or objB is of
     * an unsupported kind, true otherwise.
     */
    public boolean intersectCurves(
            GraphingFoundation.FunctionObject curveA, GraphingFoundation.GraphObject objB, ArrayList foundPoints,
            double x, double y, GraphingFoundation.ViewScale viewScale) {
        if (curveA.isDisabled()) {
            return true;
        }

        GraphingFoundation.PolylineObject polyB = (objB instanceof GraphingFoundation.PolylineObject)
                ? (GraphingFoundation.PolylineObject) objB : null;

        if (polyB != null) {
            int pointCount = ((polyB instanceof GraphingFoundation.PolygonObject)
                    ? polyB.pointCount + 1 : polyB.pointCount) - 1;

            ArrayList<Integer> indicesToInspect = new ArrayList<>();
            double[] xPoints = polyB.xPoints;
            double[] yPoints = polyB.yPoints;

            for (int i = 0; i < pointCount; i++) {
                if (Math.min(xPoints[i], xPoints[i + 1]) <= x && x <= Math.max(xPoints[i], xPoints[i + 1]))
                    indicesToInspect.add(i);
            }
            if (indicesToInspect.size() <= 0)
                return true;

            GraphingFoundation.LineObject line2 = GraphingFoundation.LineObject.create(0.0, 0.0, 0.0, 0.0, 1.5);

            // Points pushed by the recursive calls start at this index, so only they are checked
            // below.
            int startPointIndex = foundPoints.size();
            for (int i : indicesToInspect) {
                line2.startX = xPoints[i];
                line2.startY = yPoints[i];
                line2.endX = xPoints[i + 1];
                line2.endY = yPoints[i + 1];
                intersectCurves(curveA, line2, foundPoints, x, y, viewScale);
            }

            // Points found against the temporary segment belong to the polyline
            for (int i = startPointIndex; i < foundPoints.size(); i++) {
                Object temp = foundPoints.get(i);
                if (temp instanceof GraphingFoundation.TracePoint) {
                    GraphingFoundation.TracePoint point = (GraphingFoundation.TracePoint) temp;
                    if (point.other == line2) {
                        point.other = polyB;
                    }
                }
            }
            return true;
        }

        final boolean isLine = objB instanceof GraphingFoundation.LineObject;
        GraphingFoundation.LineObject lineB = isLine ? (GraphingFoundation.LineObject) objB : null;

        if (lineB != null) {
            // For a normal curve a non-vertical line must span the touch x, and a vertical line
            // must lie within pickTolerance pixels of it, after which the search starts exactly on
            // the line's x.
            if (!curveA.isInverse()) {
                if (lineB.lineType != GraphingFoundation.GLineType.GLineVertical &&
                        (x < lineB.getXMin() || lineB.getXMax() < x)) {
                    return false;
                }
                if (lineB.lineType == GraphingFoundation.GLineType.GLineVertical) {
                    if (lineB.getXMin() < x - pickTolerance * viewScale.xPerPixel ||
                            x + pickTolerance * viewScale.xPerPixel < lineB.getXMin()) {
                        return false;
                    }
                    x = lineB.getXMin();
                }
            }
            // Inverse curves apply the same rule on y, with horizontal lines in place of vertical
            // ones.
            if (curveA.isInverse()) {
                if (lineB.lineType != GraphingFoundation.GLineType.GLineHorizontal &&
                        (y < lineB.getYMin() || lineB.getYMax() < y)) {
                    return false;
                }
                if (lineB.lineType == GraphingFoundation.GLineType.GLineHorizontal) {
                    if (lineB.getYMin() < y - pickTolerance * viewScale.yPerPixel ||
                            y + pickTolerance * viewScale.yPerPixel < lineB.getYMin()) {
                        return false;
                    }
                    y = lineB.getYMin();
                }
            }
        }

        HashMap map = evaluateVariableMap(curveA.getExpression(), "X");
        if (map.get("ERROR") != null) {
            return true;
        }
        CObject.Variable var = (CObject.Variable) map.get("Variable");

        GraphingFoundation.RangedFunctionObject distCurveA =
                (curveA instanceof GraphingFoundation.RangedFunctionObject)
                        ? (GraphingFoundation.RangedFunctionObject) curveA : null;

        final boolean isCurveB = objB instanceof GraphingFoundation.FunctionObject;
        boolean handled;
        // Curves, conics, lines and null go on to the Newton search; any other kind of object is
        // left unhandled.
        if (!isCurveB && !(objB instanceof GraphingFoundation.EllipseObject) && !isLine && objB != null) {
            handled = false;
        } else {
            GraphingFoundation.FunctionObject curveB = isCurveB ? (GraphingFoundation.FunctionObject) objB : null;
            GraphingFoundation.RangedFunctionObject distCurveB =
                    (curveB instanceof GraphingFoundation.RangedFunctionObject)
                            ? (GraphingFoundation.RangedFunctionObject) curveB : null;

            double otherValue;
            double initX;
            // initX is the curve's input coordinate and otherValue the remaining one, so for
            // inverse curves the search runs along y.
            if (curveA.isInverse()) {
                otherValue = x;
                initX = y;
            } else {
                initX = x;
                otherValue = y;
            }
            double pixelSize = viewScale.xPerPixel;
            if (curveA.isInverse()) {
                pixelSize = viewScale.yPerPixel;
                initX = y;
            }

            CObject.ResultValue evalResult = evaluateObject(distCurveA, curveA.getExpression(), var, initX);
            // With no second curve evalResult2 is null, and nearestIndex then picks branch 0.
            CObject.ResultValue evalResult2 = evaluateObject(distCurveB,
                    curveB != null ? curveB.getExpression() : null, var, initX);

            if ((evalResult == null || evalResult.error == CUtility.ErrorCondition.TI_SUCCESS) &&
                    (evalResult2 == null || evalResult2.error == CUtility.ErrorCondition.TI_SUCCESS)) {
                // The branches of both curves closest to the touch are the ones intersected.
                int indexA = nearestIndex(evalResult != null ? evalResult.getValue() : null, x, y,
                        curveA.isInverse());
                int indexB = nearestIndex(evalResult2 != null ? evalResult2.getValue() : null, x, y,
                        curveB != null ? curveB.isInverse() : false);

                // Newton iteration on the difference between the two objects
                double epsilonValue = 1e-10;
                double lastVal = initX;
                double testVal = lastVal;
                int moveCount = 0;
                for (int i = 0; i < maxIterations; i++) {
                    ArrayList terms = collectDerivativeTerms(curveA, objB, indexA, indexB, var, testVal, otherValue);
                    if (terms == null || terms.size() < 1) {
                        break;
                    }

                    double functionValue;
                    if (terms.get(0) instanceof Number) {
                        functionValue = ((Number) terms.get(0)).doubleValue();
                    } else {
                        functionValue = 0.0;
                    }
                    if (functionValue != functionValue) {
                        break;
                    }
                    double derivative = numericDerivative(curveA, objB, indexA, indexB, var, testVal, otherValue,
                            1e-08, false);
                    if (derivative != derivative) {
                        break;
                    }

                    double testV = testVal - functionValue / derivative;
                    // A step is taken when it is finite, or when the residual is exactly 0, which
                    // counts as converged at once.
                    if (testV == testV && !(testV <= Double.NEGATIVE_INFINITY) &&
                            !(testV >= Double.POSITIVE_INFINITY) || Math.abs(functionValue) == 0.0) {
                        // Converged when the step is within epsilonValue of testV's magnitude; the
                        // point must then lie within the pick window, and within the span of a
                        // line, or the search ends with nothing.
                        if (Math.abs(testV - testVal) <= Math.abs(testV * epsilonValue) || functionValue == 0.0) {
                            if (!curveA.isInverse() && (testVal < x - pickTolerance * viewScale.xPerPixel ||
                                    x + pickTolerance * viewScale.xPerPixel < testVal) ||
                                    curveA.isInverse() && (testVal < y - pickTolerance * viewScale.yPerPixel ||
                                            y + pickTolerance * viewScale.yPerPixel < testVal)) {
                                break;
                            }
                            if (lineB != null) {
                                if (!curveA.isInverse() && lineB.lineType != GraphingFoundation.GLineType.GLineVertical
                                        && (testVal < lineB.getXMin() || lineB.getXMax() < testVal)) {
                                    break;
                                }
                                if (curveA.isInverse() && lineB.lineType != GraphingFoundation.GLineType.GLineHorizontal
                                        && (testVal < lineB.getYMin() || lineB.getYMax() < testVal)) {
                                    break;
                                }
                            }
                            // The indicator's y is the curve's own value from the terms, not the
                            // residual.
                            if (terms.size() > 1 && terms.get(1) instanceof MCObject) {
                                functionValue = ((MCObject) terms.get(1)).Number.toDouble();
                            }
                            double pointY;
                            if (curveA.isInverse()) {
                                pointY = testVal;
                            } else {
                                pointY = functionValue;
                                functionValue = testVal;
                            }
                            GraphingFoundation.TracePoint point = GraphingFoundation.TracePoint.createIndicator(
                                    GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                                    curveA, objB, functionValue, pointY);
                            // Against the axis the indicator becomes an x-axis crossing for a
                            // normal curve and a y-axis crossing for an inverse one.
                            if (objB == null) {
                                if (!curveA.isInverse()) {
                                    point.indicator = GraphingFoundation.GPointIndicatorType.GPointIndicatorOxIntersection;
                                } else {
                                    point.indicator = GraphingFoundation.GPointIndicatorType.GPointIndicatorOyIntersection;
                                }
                            }
                            foundPoints.add(point);
                            break;
                        }
                        // epsilonValue grows tenfold whenever i is a multiple of 30% of
                        // maxIterations; with 100 iterations it becomes 1e-9 after the first test,
                        // then 1e-8, 1e-7 and 1e-6 at i = 30, 60 and 90.
                        if (i % (maxIterations * 0.3) == 0.0) {
                            epsilonValue *= 10.0;
                        }
                        if ((testVal > lastVal ? 1 : 0) != (testV > testVal ? 1 : 0)) {
                            moveCount++;
                        }
                        // More than 35% of maxIterations direction reversals ends the search.
                        if (moveCount > maxIterations * 0.35) {
                            break;
                        }
                        lastVal = testVal;
                        testVal = testV;
                    } else {
                        // A non-finite step restarts from a random point about ±15 pixels from the
                        // touch, until 35% of the iterations are used.
                        if (!(i < maxIterations * 0.35)) {
                            break;
                        }
                        lastVal = initX + (new Random().nextInt(30) - 15) * pixelSize / 0.99752;
                        testVal = lastVal;
                        moveCount = 0;
                    }
                }
            }
            handled = true;
        }

        assignVariable(curveA.getExpression(), map);
        // A derived objB is also intersected through its second function, and counts as handled.
        if (objB instanceof GraphingFoundation.DerivedFunctionObject) {
            intersectCurves(curveA, ((GraphingFoundation.DerivedFunctionObject) objB).getSecondFunction(), foundPoints, x, y,
                    viewScale);
            handled = true;
        }
        return handled;
    }

    /**
     * Pushes the notable points of one object near the touch. For function curves these are roots,
     * extrema and the y-axis crossing, also for a derived curve's second function, plus separators
     * at a ranged curve's bounds; for conics their special points except the centre and their axis
     * crossings; for polylines and lines their axis crossings.
     */
    public void collectSpecialPoints(GraphingFoundation.GraphObject obj, ArrayList foundPoints, double x, double y,
                                     GraphingFoundation.ViewScale viewScale) {
        if (obj instanceof GraphingFoundation.FunctionObject) {
            GraphingFoundation.FunctionObject curveA = (GraphingFoundation.FunctionObject) obj;

            // Passing null as the other object makes intersectCurves find roots, reported as axis
            // crossings.
            intersectCurves(curveA, null, foundPoints, x, y, viewScale);
            findRootsOnCurve(curveA, foundPoints, x, y, viewScale);
            findAxisIntersections(curveA, foundPoints, x, y, viewScale);
            GraphingFoundation.DerivedFunctionObject funcObj = (obj instanceof GraphingFoundation.DerivedFunctionObject)
                    ? (GraphingFoundation.DerivedFunctionObject) obj : null;
            if (funcObj != null) {
                intersectCurves(funcObj.getSecondFunction(), null, foundPoints, x, y, viewScale);
                findRootsOnCurve(funcObj.getSecondFunction(), foundPoints, x, y, viewScale);
                findAxisIntersections(funcObj.getSecondFunction(), foundPoints, x, y, viewScale);
            }

            GraphingFoundation.RangedFunctionObject indicatorCurve =
                    (obj instanceof GraphingFoundation.RangedFunctionObject)
                            ? (GraphingFoundation.RangedFunctionObject) obj : null;

            if (indicatorCurve != null) {
                addIndicatorPoint(indicatorCurve, foundPoints, indicatorCurve.lowerBound,
                        GraphingFoundation.GPointIndicatorType.GPointIndicatorSeparator, x, y, viewScale);
                // Equal bounds would give the same separator twice, so the upper one is then
                // skipped.
                if (indicatorCurve.lowerBound != indicatorCurve.upperBound)
                    addIndicatorPoint(indicatorCurve, foundPoints, indicatorCurve.upperBound,
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorSeparator, x, y, viewScale);

                // Middle separators need strictly increasing lowerBound < midLow < midHigh <
                // upperBound; any other order adds none.
                if ((indicatorCurve.lowerBound < indicatorCurve.midLow)
                        && (indicatorCurve.midLow < indicatorCurve.midHigh)
                        && (indicatorCurve.midHigh < indicatorCurve.upperBound)) {
                    addIndicatorPoint(indicatorCurve, foundPoints, indicatorCurve.midLow,
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorSeparator, x, y, viewScale);
                    addIndicatorPoint(indicatorCurve, foundPoints, indicatorCurve.midHigh,
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorSeparator, x, y, viewScale);
                }
            }
        } else if (obj instanceof GraphingFoundation.EllipseObject) {
            GraphingFoundation.EllipseObject conic = (GraphingFoundation.EllipseObject) obj;
            for (SpecialPoint pt : conic.getConic().getSpecPoints()) {
                if (pt.type == SPECIAL_POINT_TYPE.CONIC_CENTER)
                    continue;
                final double xPoint = pt.x;
                final double yPoint = pt.y;

                if (!(xPoint < x - pickTolerance * viewScale.xPerPixel) &&
                        !(x + pickTolerance * viewScale.xPerPixel < xPoint)) {
                    foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorVertex, obj, null, xPoint, yPoint));
                }
            }

            // yLine has a = 1 and b = c = 0 in its line terms, the line x = 0, and xLine below has
            // b = 1, the line y = 0.
            Conic yLine = new Conic();
            yLine.setCoefficients(0.0, 0.0, 0.0, 1.0, 0.0, 0.0);
            for (PointD pt : conic.getConic().intersect(yLine)) {
                double xPoint = pt.xCoord;
                double yPoint = pt.yCoord;

                // Normalize negative zero
                if (xPoint == 0.0) {
                    xPoint = 0.0;
                }
                // −0.0 equals 0.0 under ==, so these assignments store +0.0 for either zero.
                yPoint = (yPoint == 0.0) ? 0.0 : yPoint;

                if (!(xPoint < x - pickTolerance * viewScale.xPerPixel) &&
                        !(x + pickTolerance * viewScale.xPerPixel < xPoint)) {
                    foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                            obj, null, xPoint, yPoint));
                }
            }

            Conic xLine = new Conic();
            xLine.setCoefficients(0.0, 0.0, 0.0, 0.0, 1.0, 0.0);
            for (PointD pt : conic.getConic().intersect(xLine)) {
                double xPoint = pt.xCoord;
                double yPoint = pt.yCoord;

                if (xPoint == 0.0) {
                    xPoint = 0.0;
                }
                yPoint = (yPoint == 0.0) ? 0.0 : yPoint;

                if (!(xPoint < x - pickTolerance * viewScale.xPerPixel) &&
                        !(x + pickTolerance * viewScale.xPerPixel < xPoint)) {
                    foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                            GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                            obj, null, xPoint, yPoint));
                }
            }
        } else if (obj instanceof GraphingFoundation.PolylineObject) {
            GraphingFoundation.PolylineObject poly = (GraphingFoundation.PolylineObject) obj;
            intersectPolyline(poly, xAxis, foundPoints, x, y, viewScale);
            intersectPolyline(poly, yAxis, foundPoints, x, y, viewScale);
        } else if (obj instanceof GraphingFoundation.LineObject) {
            GraphingFoundation.PointValue intersectionPoint = new GraphingFoundation.PointValue(0.0, 0.0);
            GraphingFoundation.LineObject line = (GraphingFoundation.LineObject) obj;

            // The line's crossing with y = 0 is an x-axis indicator and its crossing with x = 0 a
            // y-axis one; a parallel line yields NaN and no point.
            intersectionPoint = intersectLines(line, xAxis);
            if ((intersectionPoint.x == intersectionPoint.x) && (intersectionPoint.y == intersectionPoint.y) &&
                    !(intersectionPoint.x < x - pickTolerance * viewScale.xPerPixel) &&
                    !(x + pickTolerance * viewScale.xPerPixel < intersectionPoint.x)) {
                foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                        GraphingFoundation.GPointIndicatorType.GPointIndicatorOxIntersection, obj, null,
                        intersectionPoint.x, intersectionPoint.y));
            }
            intersectionPoint = intersectLines(line, yAxis);
            if ((intersectionPoint.x != intersectionPoint.x) ||
                    (intersectionPoint.y != intersectionPoint.y)) {
                return;
            }
            if ((intersectionPoint.x < x - pickTolerance * viewScale.xPerPixel) ||
                    (x + pickTolerance * viewScale.xPerPixel < intersectionPoint.x)) {
                return;
            }
            foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                    GraphingFoundation.GPointIndicatorType.GPointIndicatorOyIntersection,
                    obj, null, intersectionPoint.x, intersectionPoint.y));
        }
    }

    /**
     * Intersects two objects by dispatching on the first one's type. A line against a curve is not
     * handled by the line branch, so on the second pass it becomes intersectCurves with the curve
     * first; a conic against a curve goes the same way.
     */
    public void intersectObjects(
            GraphingFoundation.GraphObject objA, GraphingFoundation.GraphObject objB, ArrayList foundPoints,
            double x, double y, GraphingFoundation.ViewScale viewScale) {
        GraphingFoundation.GraphObject obj = objA;
        GraphingFoundation.GraphObject other = objB;
        boolean handled = false;
        int pass = 0;

        // Try objA against objB; when that pairing is not handled, retry with the roles swapped
        while (true) {
            if (obj instanceof GraphingFoundation.FunctionObject) {
                GraphingFoundation.FunctionObject curve = (GraphingFoundation.FunctionObject) obj;
                if (!curve.isDisabled()) {
                    // Only the first function's result counts toward handled; a derived curve's
                    // second function is intersected as well.
                    handled |= intersectCurves(curve, other, foundPoints, x, y, viewScale);
                    GraphingFoundation.DerivedFunctionObject funcCurve = (curve instanceof GraphingFoundation.DerivedFunctionObject)
                            ? (GraphingFoundation.DerivedFunctionObject) curve : null;
                    if (funcCurve != null) {
                        intersectCurves(funcCurve.getSecondFunction(), other, foundPoints, x, y, viewScale);
                    }
                } else {
                    // A disabled curve counts as handled, so the swap does not try it from the
                    // other side.
                    handled = true;
                }
            } else if (obj instanceof GraphingFoundation.EllipseObject) {
                handled = intersectConic((GraphingFoundation.EllipseObject) obj, other, foundPoints, x, y,
                        viewScale) | handled;
            } else if (obj instanceof GraphingFoundation.PolylineObject) {
                handled = intersectPolyline((GraphingFoundation.PolylineObject) obj, other, foundPoints, x, y,
                        viewScale) | handled;
            } else if (obj instanceof GraphingFoundation.LineObject) {
                if (other instanceof GraphingFoundation.LineObject) {
                    GraphingFoundation.PointValue aPt = intersectLines((GraphingFoundation.LineObject) obj,
                            (GraphingFoundation.LineObject) other);
                    if ((aPt.x == aPt.x) && (aPt.y == aPt.y) &&
                            !(aPt.x < x - pickTolerance * viewScale.xPerPixel) &&
                            !(x + pickTolerance * viewScale.xPerPixel < aPt.x)) {
                        foundPoints.add(GraphingFoundation.TracePoint.createIndicator(
                                GraphingFoundation.GPointIndicatorType.GPointIndicatorIntersection,
                                obj, other, aPt.x, aPt.y));
                    }
                    handled = true;
                }
            }
            if (handled || pass != 0) {
                return;
            }
            GraphingFoundation.GraphObject temp = other;
            other = obj;
            pass = 1;
            obj = temp;
        }
    }

    /**
     * Creates, once, the comparator that orders maps by their numeric "Distance" entry, smallest
     * first; maps without a numeric entry, items that are not maps, and NaN distances compare as
     * equal to anything. Collections.sort is stable, so equal items keep their order.
     */
    void initDistanceComparator() {
        if (distanceComparator == null) {
            distanceComparator = new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    if (a instanceof HashMap && b instanceof HashMap) {
                        HashMap dictA = (HashMap) a;
                        HashMap dictB = (HashMap) b;
                        Object vA = dictA.get("Distance");
                        Object vB = dictB.get("Distance");
                        if (vA instanceof Number && vB instanceof Number) {
                            Number numA = (Number) vA;
                            Number numB = (Number) vB;
                            if (numA.doubleValue() < numB.doubleValue()) {
                                return -1;
                            }
                            if (numA.doubleValue() > numB.doubleValue()) {
                                return 1;
                            }
                        }
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * Returns visible objects in picking order: shapes and enabled curves sorted by distanceTo the
     * touch point, then points and text labels sorted by their own distance, so a label always
     * comes after every shape however close it is. Hidden objects and disabled curves are left
     * out.
     */
    public ArrayList getNearbyObjects(double x, double y, GraphingFoundation.ViewScale viewScale) {
        if ((basicObjects.size() + graphObjects.size()) <= 0) {
            return new ArrayList<>();
        }

        ArrayList candidates = new ArrayList<>(basicObjects.size() + graphObjects.size());

        for (GraphingFoundation.GraphObject object1 : basicObjects) {
            // && binds tighter than ||, so a curve is skipped only when it is disabled, while
            // points and texts are always skipped in this pass.
            if (object1.hidden || object1 instanceof GraphingFoundation.PointObject
                    || object1 instanceof GraphingFoundation.TextObject
                    || object1 instanceof GraphingFoundation.CurveObject
                    && ((GraphingFoundation.CurveObject) object1).isDisabled()) {
                continue;
            }

            HashMap dict = new HashMap<>();
            dict.put("Distance", distanceTo(object1, x, y, viewScale));
            dict.put("Object", object1);
            candidates.add(dict);
        }

        for (GraphingFoundation.GraphObject object1 : graphObjects) {
            if (object1.hidden || object1 instanceof GraphingFoundation.PointObject
                    || object1 instanceof GraphingFoundation.TextObject
                    || object1 instanceof GraphingFoundation.CurveObject
                    && ((GraphingFoundation.CurveObject) object1).isDisabled()) {
                continue;
            }

            HashMap dict = new HashMap<>();
            dict.put("Distance", distanceTo(object1, x, y, viewScale));
            dict.put("Object", object1);
            candidates.add(dict);
        }

        initDistanceComparator();
        Collections.sort(candidates, distanceComparator);

        ArrayList labels = new ArrayList<>(basicObjects.size() + graphObjects.size() - candidates.size());
        for (GraphingFoundation.GraphObject object1 : basicObjects) {
            // This pass keeps only visible points and texts.
            if (object1.hidden || !(object1 instanceof GraphingFoundation.PointObject)
                    && !(object1 instanceof GraphingFoundation.TextObject)) {
                continue;
            }

            HashMap dict = new HashMap<>();
            dict.put("Distance", object1.distanceTo(x, y));
            dict.put("Object", object1);
            labels.add(dict);
        }

        for (GraphingFoundation.GraphObject object1 : graphObjects) {
            if (object1.hidden || !(object1 instanceof GraphingFoundation.PointObject)
                    && !(object1 instanceof GraphingFoundation.TextObject)) {
                continue;
            }

            HashMap dict = new HashMap<>();
            dict.put("Distance", object1.distanceTo(x, y));
            dict.put("Object", object1);
            labels.add(dict);
        }
        Collections.sort(labels, distanceComparator);
        candidates.addAll(labels);

        ArrayList result = new ArrayList<>(candidates.size());
        for (Object entry : candidates) {
            if (!(entry instanceof HashMap))
                continue;

            Object obj = ((HashMap) entry).get("Object");
            if (obj == null)
                continue;
            result.add(obj);
        }

        return result;
    }

    /**
     * Collects the crossings at the touch of every visible object, graphObjects before
     * basicObjects, without sorting.
     */
    public ArrayList getObjectsAt(double x, double y, GraphingFoundation.ViewScale viewScale) {
        ArrayList stack = new ArrayList<>(basicObjects.size() + graphObjects.size());

        for (GraphingFoundation.GraphObject object1 : graphObjects) {
            if (object1.hidden) {
                continue;
            }

            collectNearbyPoints(object1, stack, x, y, viewScale);
        }

        for (GraphingFoundation.GraphObject object1 : basicObjects) {
            if (object1.hidden) {
                continue;
            }

            collectNearbyPoints(object1, stack, x, y, viewScale);
        }

        return stack;
    }

    /**
     * Collects special points and intersections near the touch, orders them by distance and
     * returns the TracePoints. Selected mode with a reference object first handles that object,
     * then the rest; in selected mode each phase checks a time limit and stops the whole search
     * once it is passed, while GCoreTraceAll has no limit.
     */
    public ArrayList traceObjects(double x, double y, GraphingFoundation.ViewScale viewScale,
                                  GraphingFoundation.GraphObject referenceObj, GCoreTraceMode mode) {
        final long tStart = System.nanoTime();

        ArrayList stack = new ArrayList<>(basicObjects.size() + graphObjects.size());
        ArrayList rawObjects = new ArrayList<>(basicObjects);
        rawObjects.addAll(graphObjects);

        final int objCount = rawObjects.size();
        // The limit in seconds is 1.5 with traceScale 1, or 3 in selected mode without a reference
        // object.
        double checkInterval = traceScale * 1.5;
        if ((mode == GCoreTraceMode.GCoreTraceSelected) && (referenceObj == null)) {
            checkInterval = checkInterval * 2.0;
        }

        // Any time-out ends the whole search
        search:
        {
            if ((mode == GCoreTraceMode.GCoreTraceSelected) && (referenceObj != null)) {
                if (!referenceObj.hidden) {
                    collectSpecialPoints(referenceObj, stack, x, y, viewScale);
                }

                // This phase's limit runs from tStart, the start of the method.
                for (int i1 = 0; i1 < objCount; i1++) {
                    GraphingFoundation.GraphObject object = (GraphingFoundation.GraphObject) rawObjects.get(i1);
                    if ((object != referenceObj) && !object.hidden) {
                        intersectObjects(referenceObj, object, stack, x, y, viewScale);
                        if ((System.nanoTime() - tStart) / 1E09 > checkInterval) {
                            break search;
                        }
                    }
                }
            }

            // The later phases measure their limit from here, so time spent on the reference
            // object does not count against them.
            final long tStart2 = System.nanoTime();
            for (Object o : rawObjects) {
                GraphingFoundation.GraphObject object = (GraphingFoundation.GraphObject) o;

                // In selected mode the reference object is skipped here, its special points having
                // been collected above.
                if (object.hidden || (mode == GCoreTraceMode.GCoreTraceSelected) && (referenceObj == object)) {
                    continue;
                }

                collectSpecialPoints(object, stack, x, y, viewScale);

                final double elapsedS2 = (System.nanoTime() - tStart2) / 1E09;
                if (mode == GCoreTraceMode.GCoreTraceSelected && elapsedS2 > checkInterval) {
                    break search;
                }
            }

            // Each unordered pair is tried once, with i2 > i1: five visible objects give ten
            // intersectObjects calls.
            for (int i1 = 0; i1 < objCount - 1; i1++) {
                GraphingFoundation.GraphObject object = (GraphingFoundation.GraphObject) rawObjects.get(i1);

                // Pairs with the reference object are skipped in selected mode, since the first
                // phase already intersected them.
                if ((mode != GCoreTraceMode.GCoreTraceSelected || object != referenceObj) && !object.hidden) {
                    for (int i2 = i1 + 1; i2 < objCount; i2++) {
                        GraphingFoundation.GraphObject other = (GraphingFoundation.GraphObject) rawObjects.get(i2);

                        if ((mode != GCoreTraceMode.GCoreTraceSelected || other != referenceObj) && !other.hidden) {
                            intersectObjects(object, other, stack, x, y, viewScale);

                            double elapsedS2 = (System.nanoTime() - tStart2) / 1E09;
                            if ((mode == GCoreTraceMode.GCoreTraceSelected) && elapsedS2 > checkInterval) {
                                break search;
                            }
                        }
                    }

                    final double elapsedS2 = (System.nanoTime() - tStart2) / 1E09;
                    if ((mode == GCoreTraceMode.GCoreTraceSelected) && (elapsedS2 > checkInterval)) {
                        break;
                    }
                }
            }
        }

        // Sort by squared distance to the touch point
        ArrayList intermediateResult = new ArrayList<>(stack.size());
        for (Object o : stack) {
            if (!(o instanceof GraphingFoundation.TracePoint))
                continue;

            GraphingFoundation.TracePoint obj = (GraphingFoundation.TracePoint) o;
            HashMap dict = new HashMap<>();
            dict.put("Distance", (x - obj.x) * (x - obj.x) + (y - obj.y) * (y - obj.y));
            dict.put("Object", obj);
            intermediateResult.add(dict);
        }

        initDistanceComparator();
        Collections.sort(intermediateResult, distanceComparator);

        ArrayList result = new ArrayList<>(intermediateResult.size());
        for (Object o : intermediateResult) {
            if (!(o instanceof HashMap))
                continue;

            Object obj = ((HashMap) o).get("Object");
            if (obj == null)
                continue;

            result.add(obj);
        }

        // With a selected object its own points come first; otherwise drop a nearest point that is too far away
        if (mode == GCoreTraceMode.GCoreTraceSelected && referenceObj != null) {
            // Points owned by the reference object move to the front in their distance order,
            // followed by the rest.
            ArrayList prefered = new ArrayList<>();

            for (int i = 0; i < result.size(); i++) {
                Object obj = result.get(i);

                if (obj instanceof GraphingFoundation.TracePoint) {
                    GraphingFoundation.TracePoint point = (GraphingFoundation.TracePoint) obj;
                    if (point.owner == referenceObj) {
                        result.remove(i);
                        i--;
                        prefered.add(point);
                    }
                }
            }

            prefered.addAll(result);
            result = prefered;
        } else if ((mode == GCoreTraceMode.GCoreTraceSelected) && (result.size() > 0)) {
            Object scanObj = result.get(0);

            if (scanObj instanceof GraphingFoundation.TracePoint) {
                final GraphingFoundation.TracePoint point = (GraphingFoundation.TracePoint) scanObj;

                // With xPerPixel 0.01, a nearest point 0.5 units away horizontally is 50 pixels
                // off, more than the default 35, so the result is cleared.
                if (Math.abs(x - point.x) / viewScale.xPerPixel > traceMaxDx
                        || Math.abs(y - point.y) / viewScale.yPerPixel > traceMaxDy) {
                    result.clear();
                }
            }
        }

        return result;
    }

    /**
     * A rectangle in graph units; the constructor takes minX, minY, maxX, maxY in that order,
     * which differs from the order of the field declaration.
     */
    public static class Viewport {
        public double minX, maxX, minY, maxY;

        public Viewport(double minX, double minY, double maxX, double maxY) {
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    /**
     * Result of derivativeAt: kind is 1 for a local maximum, −1 for a minimum and 0 otherwise, and
     * findRootsOnCurve may overwrite it with an indicator value; both derivatives are NaN when a
     * sample failed.
     */
    public static class DerivativeInfo {
        int kind;
        double firstDerivative;
        double secondDerivative;

        DerivativeInfo(int kind, double firstDerivative, double secondDerivative) {
            this.kind = kind;
            this.firstDerivative = firstDerivative;
            this.secondDerivative = secondDerivative;
        }
    }
}
