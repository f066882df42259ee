/*
 * Runs the graph-drawing and statistics commands of the calculation core. Most handlers take a
 * TokenNode whose children are the evaluated arguments and check their count and their type codes
 * with checkArgTypes. On failure they mark the calling Expression with an error at the token and
 * return null. Drawing handlers build a graph object, apply an optional style or colour through
 * readPlotArgs, append it to graphingCore's object list, and leave the string "Done" in
 * node.operand. Statistics handlers first fill in default arguments, then compute through the
 * builtinHandlers table using runWithArgs, runFirstArgs or runWithArgsExcept. Afterwards they
 * retitle the result dictionary, may upsert a shaded distribution plot by name, and call
 * loadStatVariables.
 */
package com.ralrotec.calculationcore;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.MutableDouble;

import com.ralrotec.calculationcore.CObject.Expression;
import com.ralrotec.calculationcore.CObject.TokenNode;
import com.ralrotec.calculationcore.CObject.Variable;
import com.ralrotec.calculationcore.CTokenSet.CTokenDesc;
import com.ralrotec.calculationcore.CTokenSet.CTokenType;
import com.ralrotec.calculationcore.CTokenSet.TokenEntry;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.graphingcore.GraphingFoundation.BoundaryObject;
import com.ralrotec.graphingcore.GraphingFoundation.DerivedFunctionObject;
import com.ralrotec.graphingcore.GraphingFoundation.EllipseObject;
import com.ralrotec.graphingcore.GraphingFoundation.FunctionObject;
import com.ralrotec.graphingcore.GraphingFoundation.GPointType;
import com.ralrotec.graphingcore.GraphingFoundation.GTextAlign;
import com.ralrotec.graphingcore.GraphingFoundation.GraphObject;
import com.ralrotec.graphingcore.GraphingFoundation.LineObject;
import com.ralrotec.graphingcore.GraphingFoundation.PointObject;
import com.ralrotec.graphingcore.GraphingFoundation.PolygonObject;
import com.ralrotec.graphingcore.GraphingFoundation.PolylineObject;
import com.ralrotec.graphingcore.GraphingFoundation.RangedFunctionObject;
import com.ralrotec.graphingcore.GraphingFoundation.TextObject;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCDictionary;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.MCObject.MCString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

// Subclass for stat and graph commands that change state
public class StatGraphCommands extends CalculationCoreBase {
    /**
     * Checks one argument against a one-letter code. I, R, C, L, M and S test the argument's value
     * (integer, real, numeric, list, matrix, string). E instead requires the CObject itself to be
     * an Expression, whatever its value. Any other code, including an empty string, accepts every
     * argument.
     */
    public boolean checkArgType(CObject arg, String tstr) {
        MCObject obj = arg.getValue();
        if (tstr.equals("I")) {
            if (! obj.isInteger()) return false;
        } else if (tstr.equals("R")) {
            if (!obj.isReal()) return false;
        } else if (tstr.equals("C")) {
            if (!obj.isNumeric()) return false;
        } else if (tstr.equals("L")) {
            if (!MCObject.isList(obj)) return false;
        } else if (tstr.equals("M")) {
            if (!MCObject.isMatrix(obj)) return false;
        } else if (tstr.equals("S")) {
            if (!MCObject.isString(obj)) return false;
        } else if (tstr.equals("E")) {
            // This is the one code that looks at the wrapper's class rather than at getValue(), so
            // an argument passes E regardless of what its current value is.
            if (! (arg instanceof CObject.Expression)) return false;
        }
        return true;
    }

    /**
     * Checks arguments by position against the codes, covering only as many arguments as there are
     * codes. Arguments beyond the pattern are ignored, so {"R","R"} accepts (1, 2, "text"). Fewer
     * arguments than codes fails, and an empty pattern always passes. The statistics handlers rely
     * on this prefix matching: they try longer patterns first and then fall back to shorter ones.
     */
    public boolean checkArgTypes(ArrayList<CObject> args,ArrayList<String> targs) {
        // now check the args
        if (targs.size() > args.size()) return false;
        // The index starts at -1 and is incremented at the top of the loop, so it always names the
        // same position as the current code s.
        int i = -1;
        for (String s : targs) {
            ++i;
            CObject arg = args.get(i);
            if (!checkArgType(arg, s)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Reads an optional style from args[index]. If the index is out of range, style and colour are
     * reset to 0 and false is returned. An integer sets the style to that integer with colour 0. A
     * list of exactly three reals becomes an opaque red/green/blue colour with the style cleared.
     * Any other value type leaves the object unchanged and returns true. Callers in this class
     * discard the return value.
     */
    public boolean readPlotArgs(GraphObject go, ArrayList<CObject> args,int index) {
        // read plot descriptions
        if ((index >= args.size()) || (index < 0)) {
            go.setStyle(Integer.valueOf(0));
            go.setColor(0);
            return false;
        }
        CObject ptarg = args.get(index);
        MCObject obj2 = ptarg.getValue();
        // An integer style such as 2 is truncated from the stored real with an (int) cast and
        // replaces any earlier colour with 0.
        if (obj2.isInteger()) {
            go.setColor(0);
            go.setStyle(Integer.valueOf((int) obj2.Number.getReal()));
        } else if (MCObject.isList(obj2)) {
            // The style is set to 0 before the list is validated, so a list of the wrong length or
            // with non-real entries still leaves style 0 when false is returned.
            go.setStyle(Integer.valueOf(0));
            MCList tobj2 = (MCList) obj2;
            if (tobj2.size() != 3) return false;
            MCObject ro = tobj2.getList().get(0);
            MCObject go2 = tobj2.getList().get(1);
            MCObject bo = tobj2.getList().get(2);
            if ((!ro.isReal()) || (!go2.isReal()) || (!bo.isReal())) return false;
            go.setStyle((Number) null);
            // Each component is cast to int, which drops any fraction. For example, {255, 128.9,
            // 0} becomes argb(255, 255, 128, 0) with alpha fixed at 255.
            go.setColor(Color.argb(255,(int) ro.Number.getReal(),(int) go2.Number.getReal(),(int) bo.Number.getReal()));
            go.setExtra(null);
        }

        return true;
    }

    /**
     * Handles the axis-parallel line commands. It takes one real position plus an optional style
     * at position 1. The token descriptor decides between createVertical and createHorizontal, and
     * any descriptor other than Vertical falls through to the horizontal form.
     */
    public Object addAxisLine(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {

        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() != 1) && (args.size() != 2)) {
            if (debugEnabled) {
                // The anonymous class is used only to obtain the enclosing method's name for the
                // log line. The message is written only when debugEnabled is set, while the error
                // below is recorded either way.
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            // The error is recorded on the calling expression at this token. Returning null is how
            // failure paths in these handlers report back, while success returns node.operand.
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        // reset() runs only after the argument count has been accepted, and before any type checks
        // or object creation.
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R"));
        if (!checkArgTypes(args,strs)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
            return null;
        }


        double xx = args.get(0).getValue().Number.getReal();
        LineObject go = null;
        if (token.desc == CTokenDesc.CTk_CMD_Vertical) {
            go =  LineObject.createVertical(xx);
        } else {
            go =  LineObject.createHorizontal(xx);
        }
        // With a single argument, index 1 is out of range, so readPlotArgs resets the line's style
        // and colour to 0.
        readPlotArgs(go,args,1);
        graphingCore.getGraphObjects().add(go);
        // The command's value is the string "Done", stored in the node's own operand, which is
        // also the return value.
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Draws a line through the point of a function at a given x. The arguments are an expression,
     * a real x and an optional style at position 2. The expression is evaluated twice, first
     * through MathEvaluator.evaluateAt and then directly, and the two results define the line
     * handed to BoundaryObject.create.
     */
    public Object addTangentLine(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {

        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() != 2) && (args.size() != 3)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("E","R"));
        if (!checkArgTypes(args,strs)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
            return null;
        }


        // xx is a MutableDouble because evaluateAt takes one. Later steps read xx.value, so they
        // use whatever value it holds after that call.
        MutableDouble xx = new MutableDouble(args.get(1).getValue().Number.getReal());
        Expression fz = (Expression) args.get(0);
        // The argument expression takes over the caller's owner through a fresh WeakReference, but
        // only when the caller has a live owner. Otherwise fz keeps its own owner.
        if ( (expr.owner != null) && (expr.owner.get() != null)) {
            fz.owner = new WeakReference<>(expr.owner.get());
        }
        fz.extra = lastGood;
        // The variable list is replaced by a new list holding only X, so both evaluations treat
        // the expression as a function of X alone.
        fz.variables = new ArrayList<>();
        fz.variables.add(getVariable("X"));
        RealResult res = MathEvaluator.evaluateAt(getExpressionEvaluator(),fz,"X",xx);
        // If either evaluation fails, its error code becomes the caller's error at this token, and
        // nothing is added to the graph.
        if (res.getErrorCode() != errorSuccess.getValue()) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error %d At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), res.getErrorCode(),token.text);
            }
            expr.setErrorAt(ErrorCondition.fromValue(res.getErrorCode()),token);
            return null;
        }
        RealResult val = getExpressionEvaluator().evaluate(fz,"X",xx.value,null);
        if (val.getErrorCode() != errorSuccess.getValue()) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error %d At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), val.getErrorCode(),token.text);
            }
            expr.setErrorAt(ErrorCondition.fromValue(val.getErrorCode()),token);
            return null;
        }

        // res is used as the slope and val as the y value at x0. The third value is the intercept
        // of the line with that slope through (x0, val). For example, with x0 = 3, val = 9 and res
        // = 6 it is 9 - 6*3 = -9, which describes y = 6x - 9.
        BoundaryObject go = BoundaryObject.create(res.getValue(),-1,val.getValue() - res.getValue()*xx.value);

        go.xValue = xx.value;
        go.yValue = val.getValue();
        readPlotArgs(go,args,2);
        graphingCore.getGraphObjects().add(go);
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Plots one expression as a function curve with an optional style at position 1. The last
     * FunctionObject constructor flag is true only for the DrawInv token, and every numeric
     * constructor parameter is 0.
     */
    public Object addCurve(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() != 1) && (args.size() != 2)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("E"));
        if (!checkArgTypes(args,strs)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
            return null;
        }
        // As in addTangentLine, the curve's expression inherits the caller's live owner and
        // receives lastGood as its extra state. No variable list is set here.
        Expression fz = (Expression) args.get(0);
        if ( (expr.owner != null) && (expr.owner.get() != null)) {
            fz.owner = new WeakReference<>(expr.owner.get());
        }
        fz.extra = lastGood;

        FunctionObject fo = new FunctionObject(0,0,
                0,0,
                0,fz,
                (token.desc == CTokenDesc.CTk_CMD_DrawInv)
        );

        // The line width is set directly, because readPlotArgs changes only style, colour and
        // extra.
        fo.lineWidth = 1.5;

        readPlotArgs(fo,args,1);
        graphingCore.getGraphObjects().add(fo);
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Shade: the area between a lower and an upper expression. Positions 2 and 3 are the left and
     * right x, and style comes from position 4.
     */
    public Object addParametricCurve(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        // Builds a DerivedFunctionObject from two expressions (positions 0 and 1), taking 2 to 5
        // arguments. The parameter range is set only when positions 2 and 3 are both given as
        // reals. The style is read from position 2 when there are exactly three arguments and from
        // position 4 otherwise, so with two or four arguments the style resets to 0.
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 2)|| (args.size() > 5)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("E","E"));
        if (!checkArgTypes(args,strs)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
            return null;
        }
        // Both expressions get the caller's owner and lastGood in the same way, so each can be
        // evaluated on its own later.
        Expression fx = (Expression) args.get(0);
        Expression fy = (Expression) args.get(1);
        if ( (expr.owner != null) && (expr.owner.get() != null)) {
            fx.owner = new WeakReference<>(expr.owner.get());
        }
        fx.extra = lastGood;
        if ( (expr.owner != null) && (expr.owner.get() != null)) {
            fy.owner = new WeakReference<>(expr.owner.get());
        }
        fy.extra = lastGood;
        DerivedFunctionObject fo = new DerivedFunctionObject(0,0,
                0,0,
                0,fx,fy,
                false
        );
        // With four or more arguments the whole prefix is checked again, and a non-real at
        // position 2 or 3 is a DATA TYPE error. With exactly three arguments, position 2 is taken
        // as a style instead.
        if (args.size() >= 4) {
            strs = new ArrayList<>(Arrays.asList("E","E","R","R"));
            if (!checkArgTypes(args,strs)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                return null;
            }
            fo.setTMin(args.get(2).getValue().Number.getReal());
            fo.setTMax(args.get(3).getValue().Number.getReal());
        }
        if (args.size() == 3)
            readPlotArgs(fo,args,2);
        else
            readPlotArgs(fo,args,4);
        fo.lineWidth = 1.5;

        graphingCore.getGraphObjects().add(fo);
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Draws a circle from three reals (x, y, radius) with an optional style at position 3 and a
     * fill flag at position 4. It accepts 3 to 5 arguments.
     */
    public Object addCircle(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 3) || (args.size() > 5)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R"));
        if (!checkArgTypes(args,strs)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
            return null;
        }
        double xv = args.get(0).getValue().Number.getReal();
        double yv = args.get(1).getValue().Number.getReal();
        double rv = args.get(2).getValue().Number.getReal();
        EllipseObject co =  EllipseObject.create(xv,yv,rv,1.5);
        readPlotArgs(co,args,3);
        // The fill flag changes only when position 4 holds a real. Any nonzero value such as 1
        // fills the shape, 0 clears the fill, and a non-real value leaves the default from
        // EllipseObject.create.
        if (args.size() >= 5)
            if (args.get(4).getValue().isReal())
                co.filled = args.get(4).getValue().Number.getReal() != 0.0;
        graphingCore.getGraphObjects().add(co);
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Places a string at a real x and y (positions 0 to 2). Positions 3 and 4 optionally set the
     * horizontal and vertical alignment, and position 5 the style, for 3 to 6 arguments in all.
     */
    public Object addText(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 3)  || (args.size() > 6)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","S"));
        if (!checkArgTypes(args,strs)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
            return null;
        }
        double xv = args.get(0).getValue().Number.getReal();
        double yv = args.get(1).getValue().Number.getReal();
        TextObject tl = TextObject.create(((MCString)args.get(2).getValue()).getString(),xv,yv);
        // Alignment indexes are truncated to int before GTextAlign.fromIndex, so 1.9 gives index
        // 1. A non-real value leaves that alignment unchanged.
        if (args.size() >= 4)
            if (args.get(3).getValue().isReal())
                tl.horizontalAlign = GTextAlign.fromIndex((int) args.get(3).getValue().Number.getReal());
        if (args.size() >= 5)
            if (args.get(4).getValue().isReal())
                tl.verticalAlign = GTextAlign.fromIndex((int) args.get(4).getValue().Number.getReal());

        readPlotArgs(tl,args,5);

        graphingCore.getGraphObjects().add(tl);
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Draws an open polyline in one of two argument forms. The first is parallel X and Y lists of
     * equal length (at least two points) with the style at position 2. The second is a single flat
     * list x1,y1,x2,y2,… of even length of at least four, with the style at position 1. Each
     * coordinate must be real.
     */
    public Object addPolygon(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 1) || (args.size() > 3)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("L","L"));
        // If position 1 is not a list, for example a style number, the two-list check fails and
        // the flat-list form is tried.
        if (checkArgTypes(args,strs)) {
            PolylineObject to;
            MCList xs = (MCList) args.get(0).getValue();
            MCList ys = (MCList) args.get(1).getValue();
            // Unequal lengths give DIM MISMATCH. A list shorter than two points gives INVALID DIM
            // before any object is built.
            if (xs.size() != ys.size()) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM MISMATCH At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DIM_MISMATCH,token);
                return null;
            }
            if (xs.size() < 2) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM INVALID At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_INVALID_DIM,token);
                return null;
            }
            to = PolylineObject.create(xs.size(),1.5);
            int j = 0;
            int count = xs.size();
            ArrayList<MCObject> xlst = xs.getList();
            ArrayList<MCObject> ylst = ys.getList();
            while (j < count) {
                MCObject x1 = xlst.get(j);
                MCObject y1 = ylst.get(j);
                // A non-real element stops the loop with a DATA TYPE error, and the partly filled
                // polyline is never added to the graph.
                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;

                }
                to.xPoints[j] = x1.Number.getReal();
                to.yPoints[j] = y1.Number.getReal();
                j = j + 1;

            }

            readPlotArgs(to,args,2);
            graphingCore.getGraphObjects().add(to);
            node.operand.setValue(new MCString("Done"));
        } else {
            strs = new ArrayList<>(Arrays.asList("L"));
            if (!checkArgTypes(args,strs)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                return null;
            }
            MCList xs = (MCList) args.get(0).getValue();
            // The flat list needs whole x,y pairs. Five elements fail the size % 2 test, and {0,0}
            // fails the minimum of four.
            if ((xs.size() < 4) || (xs.size() % 2 != 0)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM INVALID At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_INVALID_DIM,token);
                return null;
            }
            PolylineObject to = PolylineObject.create(xs.size()/2,1.5);
            int j = 0;
            int count = xs.size();
            ArrayList<MCObject> xlst = xs.getList();
            while (j < count) {
                MCObject x1 = xlst.get(j);
                MCObject y1 = xlst.get(j+1);

                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;
                }
                // Pairs are read two elements at a time, and j/2 is the point index. For example,
                // {0,0,3,4} gives points (0,0) at index 0 and (3,4) at index 1.
                to.xPoints[j/2] = x1.Number.getReal();
                to.yPoints[j/2] = y1.Number.getReal();
                j = j + 2;

            }
            readPlotArgs(to,args,1);
            graphingCore.getGraphObjects().add(to);
            node.operand.setValue(new MCString("Done"));

        }

        return node.operand;
    }

    /**
     * Same two input forms as addPolygon, but builds a PolygonObject and accepts up to four
     * arguments. An optional real flag sets closed: it sits at position 3 in the two-list form and
     * at position 2 in the flat form, right after the style.
     */
    public Object addClosedPolygon(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 1) || (args.size() > 4)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("L","L"));
        if (checkArgTypes(args,strs)) {
            PolygonObject to;
            MCList xs = (MCList) args.get(0).getValue();
            MCList ys = (MCList) args.get(1).getValue();
            if (xs.size() != ys.size()) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM MISMATCH At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DIM_MISMATCH,token);
                return null;
            }
            if (xs.size() < 2) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM INVALID At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_INVALID_DIM,token);
                return null;
            }
            to = PolygonObject.create(xs.size(),1.5);
            int j = 0;
            int count = xs.size();
            ArrayList<MCObject> xlst = xs.getList();
            ArrayList<MCObject> ylst = ys.getList();
            while (j < count) {
                MCObject x1 = xlst.get(j);
                MCObject y1 = ylst.get(j);
                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;

                }
                to.xPoints[j] = x1.Number.getReal();
                to.yPoints[j] = y1.Number.getReal();
                j = j + 1;

            }
            // The first vertex is copied into the slot at index pointCount so the stored path
            // returns to its start. The arrays from PolygonObject.create must have that extra
            // slot.
            to.xPoints[to.pointCount] = to.xPoints[0]; // close it if not closed
            to.yPoints[to.pointCount] = to.yPoints[0]; // close it if not closed

            readPlotArgs(to,args,2);
            // Any nonzero real sets closed to true and 0 sets it to false. A non-real flag leaves
            // the value from create unchanged.
            if (args.size() >= 4)
                if (args.get(3).getValue().isReal())
                    to.closed = args.get(3).getValue().Number.getReal() != 0.0;
            graphingCore.getGraphObjects().add(to);
            node.operand.setValue(new MCString("Done"));
        } else {
            strs = new ArrayList<>(Arrays.asList("L"));
            if (!checkArgTypes(args,strs)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                return null;
            }
            MCList xs = (MCList) args.get(0).getValue();
            if ((xs.size() < 4) || (xs.size() % 2 != 0)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM INVALID At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_INVALID_DIM,token);
                return null;
            }
            PolygonObject to = PolygonObject.create(xs.size()/2,1.5);
            int j = 0;
            int count = xs.size();
            ArrayList<MCObject> xlst = xs.getList();
            while (j < count) {
                MCObject x1 = xlst.get(j);
                MCObject y1 = xlst.get(j+1);

                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;
                }
                to.xPoints[j/2] = x1.Number.getReal();
                to.yPoints[j/2] = y1.Number.getReal();
                j = j + 2;

            }
            to.xPoints[to.pointCount] = to.xPoints[0]; // close it if not closed
            to.yPoints[to.pointCount] = to.yPoints[0]; // close it if not closed
            readPlotArgs(to,args,1);
            if (args.size() >= 3)
                if (args.get(2).getValue().isReal())
                    to.closed = args.get(2).getValue().Number.getReal() != 0.0;
            graphingCore.getGraphObjects().add(to);
            node.operand.setValue(new MCString("Done"));

        }

        return node.operand;
    }

    /**
     * Takes no arguments and does no checks. When a callback is registered, it posts a map with
     * "Command" set to "Background Photo" through MainThreadRunner.
     */
    public Object setBackgroundPhoto(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        if (callback != null) {
            MainThreadRunner.runOnMainThread( new Runnable() {
                @Override
                public void run() {
                    HashMap<String,Object> hm = new HashMap<>();
                    hm.put("Command","Background Photo");
                    // Inside run(), this refers to the anonymous Runnable, so that object is what
                    // onCommand receives as its first argument.
                    callback.onCommand(this,hm);
                }
            },true);
        }
        // "Done" is returned whether or not a callback exists.
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Same as setBackgroundPhoto, except the command string is "Background Photo Fill".
     */
    public Object setBackgroundPhotoFill(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        if (callback != null) {
            MainThreadRunner.runOnMainThread( new Runnable() {
                @Override
                public void run() {
                    HashMap<String,Object> hm = new HashMap<>();
                    hm.put("Command","Background Photo Fill");
                    callback.onCommand(this,hm);
                }
            },true);
        }
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Turns on or changes points from two reals or from two equal-length lists of reals, with 2 to
     * 4 arguments. For PtOn and PtChange, position 2 is a 1-based point type and position 3 the
     * style, and points go to addGraphPoint. For PxlOn and PxlChange, position 2 is the style and
     * points go to addPointObject. Only these four descriptors lead to an add call.
     */
    public Object drawPoint(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 2) || (args.size() > 4)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R"));
        if (checkArgTypes(args,strs)) {
            double xv = args.get(0).getValue().Number.getReal();
            double yv = args.get(1).getValue().Number.getReal();
            PointObject go = PointObject.create(xv,yv);
            if ((token.desc == CTokenDesc.CTk_LF_PtOn) || (token.desc == CTokenDesc.CTk_LF_PtChange)) {
                // The point type is 1-based in the command and converted to 0-based, so 1 selects
                // GPointType.fromIndex(0).
                if (args.size() >= 3)
                    if (args.get(2).getValue().isReal())
                        go.pointType = GPointType.fromIndex((int) args.get(2).getValue().getComplex().getReal() - 1);
            }
            if ((token.desc == CTokenDesc.CTk_LF_PtOn) || (token.desc == CTokenDesc.CTk_LF_PtChange))
                readPlotArgs(go,args,3);
            else if ((token.desc == CTokenDesc.CTk_LF_PxlOn) || (token.desc == CTokenDesc.CTk_LF_PxlChange))
                readPlotArgs(go,args,2);
            // Coordinates are narrowed to float for the PointF key that graphingCore receives
            // along with the object.
            PointF pf = new PointF((float)xv,(float)yv);
            if ((token.desc == CTokenDesc.CTk_LF_PtOn) || (token.desc == CTokenDesc.CTk_LF_PtChange))
                graphingCore.addGraphPoint(go,pf);
            else if ((token.desc == CTokenDesc.CTk_LF_PxlOn) || (token.desc == CTokenDesc.CTk_LF_PxlChange))
                graphingCore.addPointObject(go,pf);
            node.operand.setValue(new MCString("Done"));

        } else {
            // The list form is tried only when the first two arguments are not both reals, and
            // both must then be lists.
            ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("L","L"));
            if (!checkArgTypes(args,strs1)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                return null;
            }
            MCList xl = (MCList) args.get(0).getValue();
            MCList yl = (MCList) args.get(1).getValue();
            if (xl.size() != yl.size()) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM MSMATCH At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DIM_MISMATCH,token);
                return null;
            }
            ArrayList<MCObject> xlst = xl.getList();
            ArrayList<MCObject> ylst = yl.getList();
            int count = xlst.size();
            // Pairs are handled in order, so if a later pair holds a non-real, the points before
            // it have already been added when the DATA TYPE error is set.
            for (int i = 0; i < count; i++) {
                MCObject x1 = xlst.get(i);
                MCObject y1 = ylst.get(i);
                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;
                }
                double xv1 = x1.Number.getReal();
                double yv1 = y1.Number.getReal();
                PointObject go = PointObject.create(xv1,yv1);
                if ((token.desc == CTokenDesc.CTk_LF_PtOn) || (token.desc == CTokenDesc.CTk_LF_PtChange)) {
                    if (args.size() >= 3)
                        if (args.get(2).getValue().isReal())
                            go.pointType = GPointType.fromIndex((int) args.get(2).getValue().Number.getReal() - 1);
                }
                if ((token.desc == CTokenDesc.CTk_LF_PtOn) || (token.desc == CTokenDesc.CTk_LF_PtChange)) {
                    readPlotArgs(go,args,3);
                }
                else if ((token.desc == CTokenDesc.CTk_LF_PxlOn) || (token.desc == CTokenDesc.CTk_LF_PxlChange)) {
                    readPlotArgs(go,args,2);
                }
                PointF pf = new PointF((float)xv1,(float)yv1);
                if ((token.desc == CTokenDesc.CTk_LF_PtOn) || (token.desc == CTokenDesc.CTk_LF_PtChange))
                    graphingCore.addGraphPoint(go,pf);
                else if ((token.desc == CTokenDesc.CTk_LF_PxlOn) || (token.desc == CTokenDesc.CTk_LF_PxlChange))
                    graphingCore.addPointObject(go,pf);

            }
            node.operand.setValue(new MCString("Done"));
        }
        return node.operand;
    }

    /**
     * Turns points off at exactly two reals or at each pair from two equal-length lists. PtOff
     * hides a graph point and PxlOff hides a point object, both keyed by the float PointF of the
     * coordinates.
     */
    public Object erasePoint(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if (args.size() != 2) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R"));
        if (checkArgTypes(args,strs)) {
            double xv = args.get(0).getValue().Number.getReal();
            double yv = args.get(1).getValue().Number.getReal();

            PointF pf = new PointF((float)xv,(float)yv);
            if (token.desc == CTokenDesc.CTk_LF_PtOff)
                graphingCore.hideGraphPoint(pf);
            else if (token.desc == CTokenDesc.CTk_LF_PxlOff)
                graphingCore.hidePointObject((Object) pf);
            node.operand.setValue(new MCString("Done"));

        } else {
            // As in drawPoint, a non-real pair in the lists stops the loop after the earlier pairs
            // have already been hidden.
            ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("L","L"));
            if (!checkArgTypes(args,strs1)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                return null;
            }
            MCList xl = (MCList) args.get(0).getValue();
            MCList yl = (MCList) args.get(1).getValue();
            if (xl.size() != yl.size()) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM MSMATCH At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DIM_MISMATCH,token);
                return null;
            }
            ArrayList<MCObject> xlst = xl.getList();
            ArrayList<MCObject> ylst = yl.getList();
            int count = xlst.size();
            for (int i = 0; i < count; i++) {
                MCObject x1 = xlst.get(i);
                MCObject y1 = ylst.get(i);
                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;
                }
                double xv1 = x1.Number.getReal();
                double yv1 = y1.Number.getReal();
                PointF pf = new PointF((float)xv1,(float)yv1);
                if (token.desc == CTokenDesc.CTk_LF_PtOff)
                    graphingCore.hideGraphPoint(pf);
                else if (token.desc == CTokenDesc.CTk_LF_PxlOff)
                    graphingCore.hidePointObject((Object) pf);
            }
            node.operand.setValue(new MCString("Done"));
        }
        return node.operand;
    }

    /**
     * Dispatch entry that reuses drawPoint with the same node, so the behaviour is still chosen by
     * node.token.desc.
     */
    public Object drawPointOn(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        return drawPoint(node,expr,lastGood,extra);
    }

    /**
     * Dispatch entry that reuses drawPoint, with the token descriptor selecting the action.
     */
    public Object drawPointChange(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        return drawPoint(node,expr,lastGood,extra);
    }

    /**
     * Dispatch entry that reuses erasePoint, with the token descriptor selecting the action.
     */
    public Object erasePointAlt(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        return erasePoint(node,expr,lastGood,extra);
    }

    /**
     * Dispatch entry that reuses drawPoint, where the Pxl descriptors select the point-object
     * path.
     */
    public Object drawPointPixel(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        return drawPoint(node,expr,lastGood,extra);
    }

    /**
     * Tests whether a visible point object exists at a coordinate. For two reals the result is 1.0
     * when getVisiblePointObject finds one and 0.0 otherwise. For two equal-length lists it is a
     * list of those values in the same order, so ({1,2},{3,4}) might give {1.0, 0.0}.
     */
    public Object testPointOn(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 2) || (args.size() > 4)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R"));
        if (checkArgTypes(args,strs)) {
            double xv = args.get(0).getValue().Number.getReal();
            double yv = args.get(1).getValue().Number.getReal();
            PointObject go = PointObject.create(xv,yv);
            if (args.size() >= 3)
                if (args.get(2).getValue().isReal())
                    go.pointType = GPointType.fromIndex((int) args.get(2).getValue().Number.getReal() - 1);
            readPlotArgs(go,args,3);
            PointF pf = new PointF((float)xv,(float)yv);
            // The answer depends only on the float PointF lookup in graphingCore.
            Object obj = graphingCore.getVisiblePointObject(pf);
            if (obj != null) {
                node.operand.setValue(MCObject.fromReal(1.0));
            } else {
                node.operand.setValue(MCObject.fromReal(0.0));
            }

        } else {
            ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("L","L"));
            if (!checkArgTypes(args,strs1)) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                return null;
            }
            MCList xl = (MCList) args.get(0).getValue();
            MCList yl = (MCList) args.get(1).getValue();
            if (xl.size() != yl.size()) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DIM MSMATCH At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DIM_MISMATCH,token);
                return null;
            }
            ArrayList<MCObject> xlst = xl.getList();
            ArrayList<MCObject> ylst = yl.getList();
            int count = xlst.size();
            // The result list is filled by appending to getList(), one entry per pair, before it
            // replaces the operand.
            MCList bools = new MCList(count);
            for (int i = 0; i < count; i++) {
                MCObject x1 = xlst.get(i);
                MCObject y1 = ylst.get(i);
                if ((!x1.isReal()) || (!y1.isReal())) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
                    return null;
                }
                double xv1 = x1.Number.getReal();
                double yv1 = y1.Number.getReal();
                PointObject go = PointObject.create(xv1,yv1);
                if (args.size() >= 3)
                    if (args.get(2).getValue().isReal())
                        go.pointType = GPointType.fromIndex((int) args.get(2).getValue().Number.getReal() - 1);
                readPlotArgs(go,args,3);
                PointF pf = new PointF((float)xv1,(float)yv1);
                Object obj = graphingCore.getVisiblePointObject(pf);
                if (obj != null)
                    bools.getList().add(MCObject.fromReal(1.0));
                else
                    bools.getList().add(MCObject.fromReal(0.0));
            }
            node.operand.setValue(bools);
        }
        return node.operand;
    }

    /**
     * ShadeNorm: the normal curve shaded from the first real to the second, with mean defaulting
     * to 0.0 and sigma to 1. Style comes from position 4.
     */
    public Object addRectangle(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        // Takes 2 to 5 arguments, where positions 0 and 1 must be reals, and builds
        // RangedFunctionObject(x, y, w, h) with the style at position 4. Any given value at
        // position 2 or 3 must also be real. If either is not, the err flag routes the call to the
        // shared DATA TYPE exit below instead of creating an object.
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 2)  || (args.size() > 5)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        boolean err = false;
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R"));
        if (checkArgTypes(args,strs)) {
            double xv = args.get(0).getValue().Number.getReal();
            double yv = args.get(1).getValue().Number.getReal();
            // With only two arguments, for example (-1, 1), the object is built as (-1, 1, 0.0,
            // 1).
            double wv = 0.0, hv = 1;
            if (args.size() >= 3) {
                strs = new ArrayList<>(Arrays.asList("R","R","R"));
                if (checkArgTypes(args,strs))
                    wv = args.get(2).getValue().Number.getReal();
                else
                    err = true;
            }
            if (args.size() >= 4) {
                strs = new ArrayList<>(Arrays.asList("R","R","R","R"));
                if (checkArgTypes(args,strs))
                    hv = args.get(3).getValue().Number.getReal();
                else
                    err = true;
            }
            if (!err) {
                RangedFunctionObject go = new RangedFunctionObject(xv,yv,wv,hv);
                readPlotArgs(go,args,4);
                go.lineWidth = 1.5;
                graphingCore.getGraphObjects().add(go);
                node.operand.setValue(new MCString("Done"));
                return node.operand;
            }
        }
        // Reached when the first two arguments are not reals or when err was set by an optional
        // argument.
        if (debugEnabled) {
            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        }
        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
        return null;
    }

    /**
     * Builds a RangedFunctionObject from three reals, with an optional style at position 3. The
     * Shade_t descriptor passes false as the fourth constructor value, and any other descriptor
     * reaching this method passes true.
     */
    public Object addShadeRegion(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 3) || (args.size() > 4)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R"));
        if (checkArgTypes(args,strs)) {
            double hloc = args.get(0).getValue().Number.getReal();
            double lloc = args.get(1).getValue().Number.getReal();
            double width = args.get(2).getValue().Number.getReal();
            RangedFunctionObject go;
            if (token.desc == CTokenDesc.CTk_LF_Shade_t)
                go = new RangedFunctionObject(hloc,lloc,width,false);
            else
                go = new RangedFunctionObject(hloc,lloc,width,true);

            readPlotArgs(go,args,3);
            go.lineWidth = 1.5;
            graphingCore.getGraphObjects().add(go);
            node.operand.setValue(new MCString("Done"));
            return node.operand;
        }
        if (debugEnabled) {
            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        }
        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
        return null;
    }

    /**
     * Dispatch entry that reuses addShadeRegion, so the Shade_t test there still applies to this
     * node's descriptor.
     */
    public Object addShadeRegionAlt(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        return addShadeRegion(node,expr,lastGood,extra);
    }

    /**
     * Builds a RangedFunctionObject from four reals through its five-parameter constructor, with
     * null as the last value and an optional style at position 4.
     */
    public Object addShadedBounds(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 4) || (args.size() > 5)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R","R"));
        if (checkArgTypes(args,strs)) {
            double loc = args.get(0).getValue().Number.getReal();
            double hloc = args.get(1).getValue().Number.getReal();
            double width = args.get(2).getValue().Number.getReal();
            double sigma = args.get(3).getValue().Number.getReal();

            RangedFunctionObject go = new RangedFunctionObject(loc,hloc,width,sigma,null);

            readPlotArgs(go,args,4);
            go.lineWidth = 1.5;
            graphingCore.getGraphObjects().add(go);
            node.operand.setValue(new MCString("Done"));
            return node.operand;
        }
        if (debugEnabled) {
            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        }
        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
        return null;
    }

    /**
     * Reworks a result dictionary from a built-in test. The sign of ineq picks the key "<", ">" or
     * "≠". When dec is given and args2 is a String, the subtitle becomes "dec sym value". The
     * entry under the chosen symbol is copied to dname and renamed in the order list, and then all
     * three symbol keys are removed. Non-dictionary results are left untouched.
     */
    public void setResultSubtitle(Object result,
                           double ineq,
                           String dname,
                           String dec,
                           Object args2) {
        if (!(result instanceof MCDictionary)) return;
        MCDictionary res = (MCDictionary) result;

        String sym;
        if (ineq < 0) {
            sym = "<";
        } else if ( (ineq) > 0) {
            sym = ">";
        } else {
            sym = "\u2260";
        }
        // The displayed value is the dictionary entry whose key is args2, if one exists, and
        // otherwise args2 itself. For example, ineq = 1, dec = "µ" and args2 = "0" with no "0" key
        // gives "µ > 0".
        if ( (dec != null) && (args2 != null) && (args2 instanceof String)) {
            MCObject dob = (MCObject) res.getDictionary().get(args2);
            if (dob != null)
                res.SubTitle = String.format("%s %s %s",dec,sym,dob.toFullString());
            else
                res.SubTitle = String.format("%s %s %s",dec,sym,args2);
        }
        // The copy and rename must come before the removals below. For example, with ineq = 1, an
        // entry ">" → 0.03 becomes "P" → 0.03 in the same order position, instead of being
        // deleted.
        Object obobj = res.getDictionary().get(sym);
        if ( (obobj != null) && (obobj instanceof MCObject))
            res.getDictionary().put(dname, (MCObject) obobj);
        int index = res.getOrder().indexOf(sym);
        if (index > -1)
            res.getOrder().set(index,dname);

        res.getDictionary().remove("≠");
        res.getOrder().remove("≠");
        res.getDictionary().remove("<");
        res.getOrder().remove("<");

        res.getDictionary().remove(">");
        res.getOrder().remove(">");

    }

    /**
     * Fills four bounds for shading a test statistic z. ineq > 0 gives [z, 1e307] and ineq < 0
     * gives [-1e307, z], with both middle values 0 and the same result for either sign of z. ineq
     * == 0 keeps the outer ends at ±1e307 and puts the middle pair at -|z| and |z|.
     */
    public void computeTestBounds(double z, double ineq,
                                      MutableDouble llim, MutableDouble lmd,
                                      MutableDouble ulmd, MutableDouble ulim) {
        double ilim = 1.0e307;
        // A NaN z matches neither z > 0.0 nor z <= 0.0, so nothing is written and the caller's
        // initial values remain.
        if (z > 0.0) {
            if (ineq > 0.0) {
                llim.value = z;
                ulim.value = ilim;
                lmd.value  = 0.0;
                ulmd.value = 0.0;
            } else if (ineq < 0.0) {
                llim.value = -ilim;
                ulim.value = z;
                lmd.value  = 0.0;
                ulmd.value = 0.0;
            } else {
                llim.value = -ilim;
                lmd.value = -z;
                ulmd.value = z;
                ulim.value = ilim;
            }
        } else if ( z <= 0.0 ) {
            if (ineq > 0.0) {
                llim.value = z;
                ulim.value = ilim;
                lmd.value  = 0.0;
                ulmd.value = 0.0;
            } else if (ineq < 0.0) {
                llim.value = -ilim;
                ulim.value = z;
                lmd.value  = 0.0;
                ulmd.value = 0.0;
            } else {
                // For z ≤ 0 the order is swapped so the lower middle value stays negative. For
                // example, z = -1.5 gives lmd = -1.5 and ulmd = 1.5, the same as z = 1.5 in the
                // branch above.
                llim.value = -ilim;
                lmd.value = z;
                ulmd.value = -z;
                ulim.value = ilim;
            }

        }
    }

    /**
     * Returns the real stored under Key in a result dictionary. The default is returned when the
     * object is not a dictionary, when the key is missing, or when the value is not real. For
     * example, a missing "n" makes tTest's degrees of freedom 0 - 1 = -1.
     */
    public double getNumberOr(Object Key,MCObject obj, double def) {
        if (! (obj instanceof MCDictionary)) return def;
        MCDictionary mm = ((MCDictionary) obj);
        MCObject tobj = (MCObject) mm.getDictionary().get(Key);
        if ( (tobj != null) && (tobj.isReal())) return tobj.Number.getReal();

        return def;
    }

    /**
     * Replaces the first graph object whose name equals go.name, keeping its position in the list,
     * and appends go when there is no match. Running the same test twice therefore replaces its
     * plot rather than adding a second one. Every object already in the list needs a non-null
     * name, because equals is called on it.
     */
    public void upsertPlot(GraphObject go) {
        ArrayList<GraphObject> lst = graphingCore.getGraphObjects();
        int i = 0, count = lst.size();
        while (i < count) {
            GraphObject obj = lst.get(i);
            if (obj.name.equals(go.name)) {
                graphingCore.getGraphObjects().set(i,go);
                return;
            }
            i = i + 1;
        }
        graphingCore.getGraphObjects().add(go);
    }

    /**
     * Runs the built-in one-sample z test and optionally plots the result. Argument patterns are
     * tried from longest to shortest, and max becomes the number of leading arguments passed to
     * the computation. After those come the inequality, a nonzero draw flag and a style, each one
     * position further on.
     */
    public Object zTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        // Arguments are copied so that appended defaults never change the node's own children.
        ArrayList<CObject> args =  new ArrayList<>(node.getChildren());
        if ((args.size() < 2) || (args.size() > 7)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);

            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        int max = 0;
        // Pattern order: four reals, then R,R,L,L, then R,R,L (max 3), then R,R alone. A 4-real
        // call such as (µ0, σ, x̄, n, 1, 1) leaves the inequality at 4 and the draw flag at 5.
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R","R"));

        if (!checkArgTypes(args,strs)) {
            strs = new ArrayList<>(Arrays.asList("R","R","L","L"));
            if (!checkArgTypes(args,strs)) {
                strs = new ArrayList<>(Arrays.asList("R","R","L"));
                if (!checkArgTypes(args,strs)) {
                    strs = new ArrayList<>(Arrays.asList("R","R"));
                    if (!checkArgTypes(args,strs)) {
                        if (debugEnabled) {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    } else {
                        // The list L₁ and frequency 1 are appended after the existing arguments,
                        // so they land at positions 2 and 3 only when exactly two arguments were
                        // given.
                        args.add(getVariable("L\u2081"));
                        args.add(new CObject(MCObject.fromReal(1.0), false));
                        max = 4;
                    }
                } else {
                    max = 3;
                }
            } else {
                max = 4;
            }
        } else {
            max = 4;
        }

        // Only the first max arguments reach the built-in handler. Later arguments are used here
        // for the inequality and the plot.
        if (runWithArgs(node,new ArrayList<CObject>(args.subList(0,max)),expr,lastGood,extra) == null) return null;

        // With seven arguments in the R,R,L form, position 3 holds a non-list frequency. max moves
        // to 4 after the computation has run on three arguments, so the inequality is read from 4,
        // the draw flag from 5 and the style from 6.
        if ((args.size() >= 7) && (max == 3))
            max = max + 1;

        double ineq = 0.0;
        if ((args.size() > max) && checkArgType(args.get(max),"R"))
            ineq = args.get(max).getValue().Number.getReal();
        // The first argument's text serves as the value. For µ0 = 5 and ineq = -1 the subtitle
        // reads "µ < 5", unless the dictionary has a key "5".
        setResultSubtitle(node.operand.getValue(), ineq,"P", "\u00b5", args.get(0).getValue().toFullString());
        if ((args.size() > (max + 1)) && checkArgType(args.get(max+1),"R") && args.get(max+1).getValue().Number.getReal() != 0.0) {
            int dfreedom = 1;
            RangedFunctionObject go = new RangedFunctionObject(0,0,0, dfreedom);
            go.name = "Z-Test";

            MutableDouble llim = new MutableDouble(-1.0e307),
                    lmd =  new MutableDouble(0.0),
                    ulmd = new MutableDouble(0.0),
                    ulim = new MutableDouble(+1.0e307);
            // The statistic is read back from the result dictionary key "z", defaulting to 0.
            double z = getNumberOr("z",node.operand.getValue(),0.0);
            computeTestBounds(z,ineq,llim,lmd,ulmd,ulim);
            go.lowerBound = llim.value;
            go.midLow = lmd.value;
            go.midHigh = ulmd.value;
            go.upperBound = ulim.value;
            readPlotArgs(go,args,max+2);

            // The plot is named "Z-Test", so a later Z-Test replaces it in place.
            upsertPlot(go);

        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "Z-Test";

            // The title is set before loadStatVariables receives the dictionary.
            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * One-sample t test. The patterns, longest first, are four reals (max 4), R,L,L (max 3), R,L
     * (max 2), and R alone, to which L₁ and frequency 1 are appended (max 3). The inequality, draw
     * flag and style follow at max, max+1 and max+2.
     */
    public Object tTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if ((args.size() < 1) || (args.size() > 7)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        int max = 0;
        ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("R","R","R","R"));

        if (checkArgTypes(args,strs1)) {
            max = 4;
        } else {
            strs1 = new ArrayList<>(Arrays.asList("R","L","L"));
            if (checkArgTypes(args,strs1)) {
                max = 3;
            } else {
                strs1 = new ArrayList<>(Arrays.asList("R","L"));
                if (checkArgTypes(args,strs1)) {
                    max = 2;
                } else {
                    strs1 = new ArrayList<>(Arrays.asList("R"));
                    if (checkArgTypes(args,strs1)) {
                        // The defaults are appended at the end, so they sit at positions 1 and 2
                        // only when exactly one argument was given.
                        args.add(getVariable("L\u2081"));
                        args.add(new CObject(MCObject.fromReal(1.0), false));
                        max = 3;
                    } else {
                        if (debugEnabled) {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    }
                }
            }
        }

        if (runWithArgs(node,new ArrayList<CObject>(args.subList(0,max)),expr,lastGood,extra) == null) return null;
        // With six or more arguments in the R,L form, position 2 holds a non-list frequency, which
        // the computation above did not receive. The inequality therefore moves to position 3.
        if ((args.size() >= 6) && (max == 2))
            max = max + 1;

        double ineq = 0.0;
        if ((args.size() > max) && checkArgType(args.get(max), "R"))
            ineq = args.get(max).getValue().Number.getReal();
        setResultSubtitle(node.operand.getValue(),ineq,"P","\u00b5", args.get(0).getValue().toFullString());
        if ((args.size() > (max + 1)) && checkArgType(args.get(max + 1),"R") && (args.get(max + 1).getValue().Number.getReal() != 0.0)) {
            double lloc = -1.0e307, lmd = 0.0, ulmd = 0.0, ilim = 1.0e307;
            // The degrees of freedom are the result's n minus 1. For example, n = 12 gives 11.
            double df = getNumberOr("n",node.operand.getValue(),0.0) - 1.0;
            RangedFunctionObject go = new RangedFunctionObject(0.0,0.0,df, false);
            go.name = "T-Test";

            MutableDouble llim = new MutableDouble(lloc),
                    lmd1 =  new MutableDouble(lmd),
                    ulmd1 = new MutableDouble(ulmd),
                    ulim = new MutableDouble(ilim);
            double t = getNumberOr("t",node.operand.getValue(),0.0);

            computeTestBounds(t,ineq,llim,lmd1,ulmd1,ulim);
            lloc = llim.value;
            lmd = lmd1.value;
            ulmd = ulmd1.value;
            ilim = ulim.value;
            go.lowerBound = lloc;
            go.midLow = lmd;
            go.midHigh = ulmd;
            go.upperBound = ilim;
            readPlotArgs(go,args,max+2);
            upsertPlot(go);
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "T-Test";
            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * Two-sample z test with 2 to 9 arguments. The patterns are six reals, R,R,L,L,L,L, R,R,L,L
     * (max 4), and R,R alone, to which L₁, L₂ and two frequencies of 1 are appended (max 6).
     */
    public Object twoSampleZTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if ((args.size() < 2) || (args.size() > 9)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        int max = 0;
        ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("R","R","R","R","R","R"));

        if (checkArgTypes(args,strs1)) {
            max = 6;
        } else {
            strs1 = new ArrayList<>(Arrays.asList("R","R","L","L","L","L"));
            if (checkArgTypes(args,strs1)) {
                max = 6;
            } else {
                strs1 = new ArrayList<>(Arrays.asList("R","R","L","L"));
                if (checkArgTypes(args,strs1)) {
                    max = 4;
                } else {
                    strs1 = new ArrayList<>(Arrays.asList("R","R"));
                    if (checkArgTypes(args,strs1)) {
                        args.add(getVariable("L\u2081"));
                        args.add(getVariable("L\u2082"));
                        args.add(new CObject(MCObject.fromReal(1.0), false));
                        args.add(new CObject(MCObject.fromReal(1.0), false));
                        max = 6;
                    } else {
                        if (debugEnabled) {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    }
                }
            }
        }
        // In the R,R,L,L form with nine arguments, the two frequency slots at positions 4 and 5
        // are non-list values. max grows to 6 before the computation, so those slots are passed to
        // it, and the inequality is read from 6.
        if ((args.size() >= 9) && (max == 4))
            max = max + 2;

        if (runWithArgs(node,new ArrayList<CObject>(args.subList(0,max)),expr,lastGood,extra) == null) return null;

        double ineq = 0.0;
        if ((args.size() > max) && checkArgType(args.get(max), "R"))
            ineq = args.get(max).getValue().Number.getReal();
        // The second mean label is passed as args2, giving a subtitle such as "µ₁ > µ₂" unless the
        // dictionary has a "µ₂" key, whose value would then be shown.
        setResultSubtitle(node.operand.getValue(), ineq,"P", "\u00b5\u2081", "\u00b5\u2082");
        if ((args.size() > (max + 1)) && checkArgType(args.get(max + 1),"R") && (args.get(max + 1).getValue().Number.getReal() != 0.0)) {
            double dfreedom = 1;
            RangedFunctionObject go = new RangedFunctionObject(0,0,0, dfreedom);
            go.name = "2-SampZTest";

            MutableDouble llim = new MutableDouble(-1.0e307),
                    lmd =  new MutableDouble(0.0),
                    ulmd = new MutableDouble(0.0),
                    ulim = new MutableDouble(+1.0e307);
            double z = getNumberOr("z",node.operand.getValue(),0.0);
            computeTestBounds(z,ineq,llim,lmd,ulmd,ulim);
            go.lowerBound = llim.value;
            go.midLow = lmd.value;
            go.midHigh = ulmd.value;
            go.upperBound = ulim.value;
            readPlotArgs(go,args,max+2);


            upsertPlot(go);
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-SampZTest";

            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * Two-sample t test with up to ten arguments. The patterns are six reals (max 6), four lists
     * (max 4), two lists (max 2), or no arguments, which become L₁, L₂, 1, 1. The inequality is
     * removed from the values passed to the computation, and a pooled value always follows at
     * position max.
     */
    public Object twoSampleTTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 10) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        int max = 0;
        ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("R","R","R","R","R","R"));

        if (checkArgTypes(args,strs1)) {
            max = 6;
        } else {
            strs1 = new ArrayList<>(Arrays.asList("L","L","L","L"));
            if (checkArgTypes(args,strs1)) {
                max = 4;
            } else {
                strs1 = new ArrayList<>(Arrays.asList("L","L"));
                if (checkArgTypes(args,strs1)) {
                    max = 2;
                } else {
                    if (args.size() == 0) {
                        args.add(getVariable("L\u2081"));
                        args.add(getVariable("L\u2082"));
                        args.add(new CObject(MCObject.fromReal(1.0), false));
                        args.add(new CObject(MCObject.fromReal(1.0), false));
                        max = 4;
                    } else {
                        if (debugEnabled) {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return null;
                    }
                }
            }
        }

        // With eight or more arguments in the two-list form, positions 2 and 3 are non-list
        // frequencies, and max steps over them to 4.
        if ((args.size() >= 8) && (max == 2))
            max = max + 2;

        double ineq = 0.0;
        ArrayList<MCObject> lst = new ArrayList<>();
        // The inequality value is both read here and added to the exclusion list, and max moves
        // past it.
        if ((args.size() > max) && checkArgType(args.get(max), "R")) {
            ineq = args.get(max).getValue().Number.getReal();
            lst.add(args.get(max).getValue());
            max = max + 1;
        }
        // A real at this position is kept as the pooled argument. When it is missing or non-real,
        // 0.0 is appended at the end instead. max then steps past this slot either way.
        if ((args.size() > max) && checkArgType(args.get(max), "R"))
            args.get(max).getValue().Number.getReal();
        else
            args.add(new CObject(MCObject.fromReal(0.0), false));
        max = max + 1;

        // removeAll takes out every element equal to the inequality value under MCObject's equals.
        // Trace for (L1, L2, 1, 0, 1, style): max goes 2 → 3 → 4, and the handler receives L1, L2,
        // 0.
        if (runWithArgsExcept(node,new ArrayList<CObject>(args.subList(0,max)),lst,expr,lastGood,extra) == null) return null;
        setResultSubtitle(node.operand.getValue(),ineq,"P","\u00b5\u2081", "\u00b5\u2082");
        // max is stepped back one so that max+1 and max+2 point at the draw flag and the style. In
        // the trace above these are positions 4 and 5.
        max = max - 1;
        if ((args.size() > (max + 1)) && checkArgType(args.get(max + 1),"R") && (args.get(max + 1).getValue().Number.getReal() != 0.0)) {
            double lloc = -1.0e307, lmd = 0.0, ulmd = 0.0, ilim = 1.0e307;
            // The degrees of freedom are n₁ + n₂ - 2. For example, sizes 10 and 12 give 20, and a
            // missing size counts as 0.
            double n1 = getNumberOr("n\u2081",node.operand.getValue(),0.0),
                    n2 = getNumberOr("n\u2082",node.operand.getValue(),0.0),
                    df = (n1 + n2) - 2.0;
            RangedFunctionObject go = new RangedFunctionObject(0,0, df, false);
            go.name = "2-SampTTest";

            MutableDouble llim = new MutableDouble(lloc),
                    lmd1 =  new MutableDouble(lmd),
                    ulmd1 = new MutableDouble(ulmd),
                    ulim = new MutableDouble(ilim);
            double t = getNumberOr("t",node.operand.getValue(),0.0);

            computeTestBounds(t,ineq,llim,lmd1,ulmd1,ulim);
            lloc = llim.value;
            lmd = lmd1.value;
            ulmd = ulmd1.value;
            ilim = ulim.value;
            go.lowerBound = lloc;
            go.midLow = lmd;
            go.midHigh = ulmd;
            go.upperBound = ilim;
            readPlotArgs(go,args,max+2);
            upsertPlot(go);
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-SampTTest";

            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * One-proportion z test with 3 to 6 arguments, the first three real. The children are used
     * directly because nothing is appended. The inequality, draw flag and style are at fixed
     * positions 3, 4 and 5.
     */
    public Object onePropZTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 3) || (args.size() > 6)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();

        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R"));

        if (checkArgTypes(args,strs)) {
            // runFirstArgs passes the values of the first three children only, so the inequality
            // and plot arguments never reach the computation.
            if (runFirstArgs(node,3,expr,lastGood,extra) == null) return null;
        } else {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
            return null;
        }

        double ineq = 0.0;
        if ((args.size() > 3) && checkArgType(args.get(3),"R"))
            ineq = args.get(3).getValue().Number.getReal();
        // The subtitle uses "Prop" and the first argument's text, for example "Prop ≠ 0.5" when
        // ineq is 0.
        setResultSubtitle(node.operand.getValue(), ineq,"P", "Prop", args.get(0).getValue().toFullString());
        if ((args.size() > 4) && checkArgType(args.get(4),"R") && args.get(4).getValue().Number.getReal() != 0.0) {
            double dfreedom = 1;
            RangedFunctionObject go = new RangedFunctionObject(0,0,0, dfreedom);
            go.name = "1-PropZTest";

            MutableDouble llim = new MutableDouble(-1.0e307),
                    lmd =  new MutableDouble(0.0),
                    ulmd = new MutableDouble(0.0),
                    ulim = new MutableDouble(+1.0e307);
            double z = getNumberOr("z",node.operand.getValue(),0.0);
            computeTestBounds(z,ineq,llim,lmd,ulmd,ulim);
            go.lowerBound = llim.value;
            go.midLow = lmd.value;
            go.midHigh = ulmd.value;
            go.upperBound = ulim.value;
            readPlotArgs(go,args,5);


            upsertPlot(go);
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "1-PropZTest";

            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * Two-proportion z test with four real arguments passed to the computation. The inequality,
     * draw flag and style are at positions 4, 5 and 6.
     */
    public Object twoPropZTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() < 4) || (args.size() > 7)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();

        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R","R"));

        if (checkArgTypes(args,strs)) {
            if (runFirstArgs(node,4,expr,lastGood,extra) == null) return null;
        } else {
            if (debugEnabled) {
                logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
            return null;
        }

        double ineq = 0.0;
        if ((args.size() > 4) && checkArgType(args.get(4),"R"))
            ineq = args.get(4).getValue().Number.getReal();
        setResultSubtitle(node.operand.getValue(), ineq,"P", "P\u2081", "P\u2082");
        if ((args.size() > 5) && checkArgType(args.get(5),"R") && args.get(5).getValue().Number.getReal() != 0.0) {
            double dfreedom = 1;
            RangedFunctionObject go = new RangedFunctionObject(0,0,0, dfreedom);
            go.name = "2-PropZTest";

            MutableDouble llim = new MutableDouble(-1.0e307),
                    lmd =  new MutableDouble(0.0),
                    ulmd = new MutableDouble(0.0),
                    ulim = new MutableDouble(+1.0e307);
            double z = getNumberOr("z",node.operand.getValue(),0.0);
            computeTestBounds(z,ineq,llim,lmd,ulmd,ulim);
            go.lowerBound = llim.value;
            go.midLow = lmd.value;
            go.midHigh = ulmd.value;
            go.upperBound = ulim.value;
            readPlotArgs(go,args,6);
            upsertPlot(go);
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-PropZTest";

            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * z confidence interval with 1 to 4 arguments. Missing slots are filled in order with L₁,
     * frequency 1 and confidence .95, so (σ) becomes (σ, L₁, 1, .95). A three-argument call gains
     * only .95. No type checks are made here, and the built-in handler decides.
     */
    public Object zInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if ((args.size() < 1) || (args.size() > 4)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        if (args.size() <= 1)
            args.add(getVariable("L\u2081"));
        if (args.size() <= 2)
            args.add(new CObject(MCObject.fromReal(1.0),false));
        if (args.size() <= 3)
            args.add(new CObject(MCObject.fromReal(.95),false));
        // In this handler reset() runs after the defaults are appended, just before the
        // computation.
        reset();
        if (runWithArgs(node,args,expr,lastGood,extra) == null) return null;
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "ZInterval";
            loadStatVariables(dd);
        }
        return node.operand;
    }

    /**
     * t confidence interval with up to 4 arguments. Missing slots are filled with L₁, 1 and .95,
     * so no arguments become (L₁, 1, .95). A three-real call such as (x̄, Sx, n) gets .95 appended
     * by the check below.
     */
    public Object tInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 4) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        if (args.size() <= 0)
            args.add(getVariable("L\u2081"));
        if (args.size() <= 1)
            args.add(new CObject(MCObject.fromReal(1.0),false));
        if (args.size() <= 2)
            args.add(new CObject(MCObject.fromReal(.95),false));

        ArrayList<String> strs = new ArrayList<>(Arrays.asList(   "R","R",
                                                            "R"));
        if (checkArgTypes(args,strs)) {
            if (args.size() == 3)
                args.add(new CObject(MCObject.fromReal(.95),false));
        }

        reset();
        if (runWithArgs(node,args,expr,lastGood,extra) == null) return null;
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "TInterval";
            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * Two-sample z interval with 2 to 7 arguments. Two arguments gain L₁, L₂, 1, 1. Four arguments
     * matching R,R,L,L gain the two frequencies. Any six-argument list gains confidence .95, so
     * (σ1, σ2) ends as seven arguments.
     */
    public Object twoSampleZInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if ((args.size() < 2) || (args.size() > 7)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        if (args.size() <= 2) {
            args.add(getVariable("L\u2081"));
            args.add(getVariable("L\u2082"));
            args.add(new CObject(MCObject.fromReal(1.0), false));
            args.add(new CObject(MCObject.fromReal(1.0), false));
        }
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","L","L"));
        if (args.size() == 4) {
            if (checkArgTypes(args,strs)) {
                args.add(new CObject(MCObject.fromReal(1.0), false));
                args.add(new CObject(MCObject.fromReal(1.0), false));
            }
        }
        if (args.size() == 6) {
            args.add(new CObject(MCObject.fromReal(.95), false));
        }

        reset();
        if (runWithArgs(node,args,expr,lastGood,extra) == null) return null;
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-SampZInt";
            loadStatVariables(dd);
        }
        return node.operand;
    }

    /**
     * Two-sample t interval with up to 8 arguments. No arguments become L₁, L₂, 1, 1, and two
     * lists gain frequencies 1, 1. The following checks cascade, so four arguments gain .95 and
     * then five gain a pooled 0.0. An empty call ends as (L₁, L₂, 1, 1, .95, 0.0).
     */
    public Object twoSampleTInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 8) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        if (args.size() <= 0) {
            args.add(getVariable("L\u2081"));
            args.add(getVariable("L\u2082"));
            args.add(new CObject(MCObject.fromReal(1.0), false));
            args.add(new CObject(MCObject.fromReal(1.0), false));
        } else if (args.size() <= 2) {
            ArrayList<String> strs = new ArrayList<>(Arrays.asList("L","L"));
            if (checkArgTypes(args,strs)) {
                args.add(new CObject(MCObject.fromReal(1.0), false));
                args.add(new CObject(MCObject.fromReal(1.0), false));
            }
        }

        if (args.size() == 4)
            args.add(new CObject(MCObject.fromReal(.95), false));
        if (args.size() == 5)
            args.add(new CObject(MCObject.fromReal(0.0), false));

        reset();
        if (runWithArgs(node,args,expr,lastGood,extra) == null) return null;
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-SampTInt";
            loadStatVariables(dd);
        }
        return node.operand;
    }

    /**
     * One-proportion z interval with up to 3 arguments. Any call with two or fewer arguments gains
     * confidence .95, including an empty one, which becomes (.95).
     */
    public Object onePropZInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 3) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        if (args.size() <= 2)
            args.add(new CObject(MCObject.fromReal(.95),false));
        reset();
        if (runWithArgs(node,args,expr,lastGood,extra) == null) return null;
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "1-PropZInt";
            loadStatVariables(dd);
        }
        return node.operand;
    }

    /**
     * Two-proportion z interval with 4 or 5 arguments. A four-argument call gains confidence .95.
     */
    public Object twoPropZInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if ((args.size() < 4) || (args.size() > 5)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        if (args.size() <= 4)
            args.add(new CObject(MCObject.fromReal(.95),false));
        reset();
        if (runWithArgs(node,args,expr,lastGood,extra) == null) return null;
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-PropZInt";
            loadStatVariables(dd);
        }
        return node.operand;
    }

    /**
     * χ² test on two matrices with up to 4 arguments. With no arguments, the matrix variables [A]
     * and [B] are used. Any other shape failing M,M is a DATA TYPE error. Only the first two
     * values are computed on. A nonzero real at position 2 draws the distribution, with the style
     * at position 3.
     */
    public Object chiSquareTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 4) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("M","M"));
        if (!checkArgTypes(args,strs)) {
            if (args.size() > 0) {
                if (debugEnabled) {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                }
                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return null;
            }
            args.add(getVariable("[A]"));
            args.add(getVariable("[B]"));
        }
        if (runWithArgs(node,new ArrayList<CObject>(args.subList(0,2)),expr,lastGood,extra) == null) return null;
        if ((args.size() > 2) && checkArgType(args.get(2), "R")) {
            if (args.get(2).getValue().Number.getReal() != 0) {
                MCMatrix mo = (MCMatrix) args.get(0).getValue();
                // The degrees of freedom come from the first matrix's dimensions. For example, 3
                // rows and 2 columns give (3-1)*(2-1) = 2.
                int df = (mo.getRowCount() - 1)*(mo.getColCount() - 1);
                int dfreedom = df;
                RangedFunctionObject go = new RangedFunctionObject(0,0,dfreedom, true);
                go.name = "χ²-Test";

                MutableDouble llim = new MutableDouble(-1.0e307),
                        lmd =  new MutableDouble(0.0),
                        ulmd = new MutableDouble(0.0),
                        ulim = new MutableDouble(+1.0e307);
                // The plot shades from the result's χ² value up to 1e307, with both middle bounds
                // left at 0.
                double X = getNumberOr("χ²",node.operand.getValue(),0.0);
                llim.value = X;
                go.lowerBound = llim.value;
                go.midLow = lmd.value;
                go.midHigh = ulmd.value;
                go.upperBound = ulim.value;
                readPlotArgs(go,args,3);
                upsertPlot(go);
            }
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "χ²-Test";


            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * χ² goodness-of-fit test with up to 5 arguments. The patterns are L,L,R (max 3), L,L (max 2),
     * or no arguments, which become L₁ and L₂. An exactly two-argument list gets a
     * degrees-of-freedom value of 5.0 appended. The draw flag sits at position max and the style
     * after it.
     */
    public Object chiSquareGofTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 5) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("L","L","R"));
        int max = 0;
        if (checkArgTypes(args,strs)) {
            max = 3;
        } else {
            strs = new ArrayList<>(Arrays.asList("L","L"));
            if (checkArgTypes(args,strs)) {
                max = 2;
            } else {
                if (args.size() > 0) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
                args.add(getVariable("L\u2081"));
                args.add(getVariable("L\u2082"));
                max = 2;
            }
        }
        if (args.size() == 2) {
            double df = (5.0);
            args.add(new CObject(MCObject.fromReal(df),false));
            max = 3;
        }
        if (runWithArgs(node,new ArrayList<CObject>(args.subList(0,max)),expr,lastGood,extra) == null) return null;
        // ind + 1 equals max, so for (L1, L2, 4, 1, style) the draw flag is position 3 and the
        // style position 4.
        int ind = max - 1;
        if ((args.size() > (ind + 1)) && checkArgType(args.get(ind + 1), "R")) {
            if (args.get(ind + 1).getValue().Number.getReal() != 0) {
                // The degrees of freedom are always read from position 2 and truncated, so 4.0
                // gives 4 and 3.7 gives 3.
                int df = (int) args.get(2).getValue().Number.getReal();
                RangedFunctionObject go = new RangedFunctionObject(0,0,df, true);
                go.name = "χ²GOF-Test";

                MutableDouble llim = new MutableDouble(-1.0e307),
                        lmd =  new MutableDouble(0.0),
                        ulmd = new MutableDouble(0.0),
                        ulim = new MutableDouble(+1.0e307);
                double X = getNumberOr("χ²",node.operand.getValue(),0.0);
                llim.value = X;
                go.lowerBound = llim.value;
                go.midLow = lmd.value;
                go.midHigh = ulmd.value;
                go.upperBound = ulim.value;
                readPlotArgs(go,args,max+1);
                upsertPlot(go);
            }
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "χ²GOF-Test";


            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * Two-sample F test with up to 7 arguments. The patterns are four reals, four lists, L,L,R,R
     * (each max 4), two lists (max 2), or no arguments, which become L₁, L₂, 1, 1. As in
     * twoSampleTTest, the inequality is excluded from the computed values, and max is stepped back
     * afterwards for the draw flag and style.
     */
    public Object twoSampleFTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 7) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        reset();
        ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("R","R","R","R"));
        int max = 0;
        if (checkArgTypes(args,strs1)) {
            max = 4;
        } else {
            strs1 = new ArrayList<>(Arrays.asList("L","L","L","L"));
            if (checkArgTypes(args,strs1)) {
                max = 4;
            } else {
                strs1 = new ArrayList<>(Arrays.asList("L","L","R","R"));
                if (checkArgTypes(args, strs1)) {
                    max = 4;
                } else {
                    strs1 = new ArrayList<>(Arrays.asList("L", "L"));
                    if (checkArgTypes(args, strs1)) {
                        max = 2;
                    } else {
                        if (args.size() == 0) {
                            args.add(getVariable("L\u2081"));
                            args.add(getVariable("L\u2082"));
                            args.add(new CObject(MCObject.fromReal(1.0), false));
                            args.add(new CObject(MCObject.fromReal(1.0), false));
                            max = 4;
                        } else {
                            if ((args.size() == 2) && (checkArgTypes(args, new ArrayList<String>(Arrays.asList("L", "L"))))) {
                                args.add(new CObject(MCObject.fromReal(1.0), false));
                                args.add(new CObject(MCObject.fromReal(1.0), false));
                                max = 4;
                            } else {
                                if (debugEnabled) {
                                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                                }
                                expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                                return null;
                            }
                        }
                    }
                }
            }
        }

        // With seven arguments in the two-list form, positions 2 and 3 are non-list frequencies,
        // and max skips them.
        if ((args.size() >= 7) && (max == 2))
            max = max + 2;

        ArrayList<MCObject> lst = new ArrayList<>();

        double ineq = 0.0;
        // Trace for (s1, n1, s2, n2, 1, 1, style): max goes 4 → 5, the handler gets the four
        // reals, and after max-- the draw flag is at 5 and the style at 6.
        if ((args.size() > max) && checkArgType(args.get(max), "R")) {
            ineq = args.get(max).getValue().Number.getReal();
            lst.add(args.get(max).getValue());
            max = max + 1;
        }
        if (runWithArgsExcept(node,new ArrayList<CObject>(args.subList(0,max)),lst,expr,lastGood,extra) == null) return null;
        setResultSubtitle( (MCDictionary) node.operand.getValue(),ineq,"P",  "σ\u2081", "σ\u2082");
        max = max - 1;
        if ((args.size() > (max + 1)) && checkArgType(args.get(max + 1),"R") && (args.get(max + 1).getValue().Number.getReal() != 0.0)) {
            double lloc = -1.0e307, lmd = 0.0, ulmd = 0.0, ilim = 1.0e307;
            double n1 = getNumberOr("n\u2081",node.operand.getValue(),0.0),
                    n2 = getNumberOr("n\u2082",node.operand.getValue(),0.0);
            RangedFunctionObject go = new RangedFunctionObject(0,0, n1, n2, null);

            go.name = "2-SampFTest";

            double pval = getNumberOr("P",node.operand.getValue(),0.0);
            double fval = getNumberOr("F",node.operand.getValue(),0.0);
            // The bounds use the result's P and F values instead of computeTestBounds. ineq < 0
            // puts P at the upper end, ineq > 0 puts it at the lower end, and 0 uses P and F as
            // the middle pair.
            if (ineq < 0.0)
                ilim = pval;
            else if (ineq > 0.0)
                lloc = pval;
            else {
                lmd = pval;
                ulmd = fval;
            }
            go.lowerBound = lloc;
            go.midLow = lmd;
            go.midHigh = ulmd;
            go.upperBound = ilim;
            readPlotArgs(go,args,max+2);
            upsertPlot(go);
        }
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "2-SampFTest";

            loadStatVariables(dd);

        }
        return node.operand;
    }

    /**
     * Linear-regression t test with up to 5 arguments. The patterns are L,L,R,R, L,L,L, no
     * arguments (L₁, L₂, 1), or exactly two lists, which gain frequency 1. A real at position 3 is
     * taken as the inequality. Position 4 may name a Y-variable to receive the fitted line.
     */
    public Object linRegTTest(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 5) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        reset();
        int max = 0;
        ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("L","L","R","R"));
        if (checkArgTypes(args,strs1)) {
            max = 4;
        } else {
            strs1 = new ArrayList<>(Arrays.asList("L","L","L"));
            if (checkArgTypes(args,strs1)) {
                max = 3;
            } else {
                if (args.size() == 0) {
                    args.add(getVariable("L\u2081"));
                    args.add(getVariable("L\u2082"));
                    args.add(new CObject(MCObject.fromReal(1.0), false));
                    max = 3;
                } else if ((args.size() == 2) && (checkArgTypes(args,new ArrayList<String>(Arrays.asList("L","L"))))) {
                    args.add(new CObject(MCObject.fromReal(1.0), false));
                    max = 3;
                } else {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
            }
        }
        ArrayList<MCObject> lst = new ArrayList<>();

        double ineq = 0.0;
        // When position 3 holds the inequality it is dropped from the computation by lowering max
        // to 3. The min below also caps the computation at three arguments.
        if ((max >= 4) && checkArgType(args.get(3), "R")) {
            ineq = args.get(3).getValue().Number.getReal();
            max = max - 1;
        }
        int sz = Math.min(max,3);
        if (runWithArgsExcept(node,new ArrayList<CObject>(args.subList(0,sz)),lst,expr,lastGood,extra) == null) return null;
        // With a null dec no subtitle is written here. Only the symbol key is renamed to "P"
        // before the custom subtitle below replaces it.
        setResultSubtitle(node.operand.getValue(),ineq,"P",  null, null);
        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "LinRegTTest";
            // A single symbol is used for both slope and correlation. For example, ineq = 1 gives
            // "y=a+bx.  β>0 & ρ>0".
            String inq = "≠";
            if (ineq < 0.0)
                inq = "<";
            else if (ineq > 0.0)
                inq = ">";
            dd.SubTitle = String.format("y=a+bx.  β%s0 & ρ%s0",inq,inq);
        }
        // The fitted line goes to "RegEQ" unless position 4 is an Expression. An Expression there
        // must be a single token of Y-variable function type, or a DATA TYPE error is set after
        // the statistics have already been computed.
        String plotfunc = "RegEQ";
        if (args.size() >= 5) {
            // need to check that it is an expression
            if (args.get(4) instanceof Expression) {
                Expression ex = (Expression) args.get(4);
                if (ex.items.size() != 1) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
                TokenNode node1 = ex.items.get(0);
                if ((node1.token.text == null) || (node1.token.tokenType != CTokenType.CTkType_YVarFunct)) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
                plotfunc = node1.token.text;
            }
        }

        MCDictionary dd;
        if (node.operand.getValue() instanceof MCDictionary) {
            dd = (MCDictionary) node.operand.getValue();
        } else {
            dd = null;
        }
        MCObject aob = null;
        MCObject bob = null;
        String aa = "a";
        String bb = "b";
        if ( (dd != null) && (dd.getDictionary() != null)) {
            aob = (MCObject) dd.getDictionary().get(aa);
            bob = (MCObject) dd.getDictionary().get(bb);
        }
        // The line is defined only when both a and b exist. For example, a = 1.2 and b = 0.5 give
        // "(1.2)+(0.5)X" if toFullString prints them that way.
        if ( (aob != null) && (bob != null) ) {
            String pp = String.format("(%s)+(%s)X",aob.toFullString(),bob.toFullString());
            defineFunction(pp,plotfunc,(ArrayList) null);
        }

        // dd is null here when the result is not a dictionary, and it is passed on as is.
        loadStatVariables(dd);
        return node.operand;
    }

    /**
     * Linear-regression t interval with the same argument patterns and defaults as linRegTTest. A
     * three-argument list then gains confidence .95. Up to four arguments reach the computation,
     * and the fitted line is defined under RegEQ or the Y-variable at position 4.
     */
    public Object linRegTInterval(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = new ArrayList<>(node.getChildren());
        if (args.size() > 5) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }

        reset();
        int max = 0;
        ArrayList<String> strs1 = new ArrayList<>(Arrays.asList("L","L","R","R"));
        if (checkArgTypes(args,strs1)) {
            max = 4;
        } else {
            strs1 = new ArrayList<>(Arrays.asList("L","L","L"));
            if (checkArgTypes(args,strs1)) {
                max = 3;
            } else {
                if (args.size() == 0) {
                    args.add(getVariable("L\u2081"));
                    args.add(getVariable("L\u2082"));
                    args.add(new CObject(MCObject.fromReal(1.0), false));
                    max = 3;
                } else if ((args.size() == 2) && (checkArgTypes(args,new ArrayList<String>(Arrays.asList("L","L"))))) {
                    args.add(new CObject(MCObject.fromReal(1.0), false));
                    max = 3;
                } else {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
            }
        }

        // Only the three-argument forms gain .95, and max grows to 4 with it. An L,L,R,R call
        // keeps its own fourth value.
        if (args.size() == 3) {
            max = max + 1;
            args.add(new CObject(MCObject.fromReal(.95), false));
        }

        int sz = Math.min(max,4);
        if (runWithArgsExcept(node,new ArrayList<CObject>(args.subList(0,sz)),new ArrayList<MCObject>(),expr,lastGood,extra) == null) return null;

        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "LinRegTInt";
            dd.SubTitle = "y=a+bx";
        }
        String plotfunc = "RegEQ";
        if (args.size() >= 5) {
            // need to check that it is an expression
            if (args.get(4) instanceof Expression) {
                Expression ex = (Expression) args.get(4);
                if (ex.items.size() != 1) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
                TokenNode node1 = ex.items.get(0);
                if ((node1.token.text == null) || (node1.token.tokenType != CTokenType.CTkType_YVarFunct)) {
                    if (debugEnabled) {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return null;
                }
                plotfunc = node1.token.text;
            }
        }

        MCDictionary dd;
        if (node.operand.getValue() instanceof MCDictionary) {
            dd = (MCDictionary) node.operand.getValue();
        } else {
            dd = null;
        }
        MCObject aob = null;
        MCObject bob = null;
        String aa = "a";
        String bb = "b";
        if ( (dd != null) && (dd.getDictionary() != null)) {
            aob = (MCObject) dd.getDictionary().get(aa);
            bob = (MCObject) dd.getDictionary().get(bb);
        }
        if ( (aob != null) && (bob != null) ) {
            String pp = String.format("(%s)+(%s)X",aob.toFullString(),bob.toFullString());
            defineFunction(pp,plotfunc,(ArrayList) null);
        }

        loadStatVariables(dd);
        return node.operand;
    }

    /**
     * One-way ANOVA. Evaluation is done by evalBuiltin. When this object is not a TokenEvaluator,
     * or that call returns null, null is returned and no error is set here.
     */
    public Object oneWayAnova(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        // Control passes to evalBuiltin only when this object is also a TokenEvaluator.
        Object tobj = null;
        if (this instanceof TokenEvaluator)
            tobj = ((TokenEvaluator)this).evalBuiltin(node,expr,lastGood,extra);
        if (tobj == null) return tobj;

        if (MCObject.isDictionary(node.operand.getValue())) {
            MCDictionary dd = (MCDictionary) node.operand.getValue();
            dd.Title = "One-way ANOVA";
        }
        MCDictionary dd;
        if (node.operand.getValue() instanceof MCDictionary) {
            dd = (MCDictionary) node.operand.getValue();
        } else {
            dd = null;
        }
        if ((dd == null) || (dd.getDictionary() == null) ) return tobj;

        MCObject g = (MCObject) dd.getDictionary().get("F");
        Variable v = getVariable("\u2006F\u2006");
        if ( (v != null) && (g != null))
            v.setValue(g);
        g = (MCObject) dd.getDictionary().get("P");
        v = getVariable("\u2006P\u2006");
        if ( (v != null) && (g != null))
            v.setValue(g);
         return tobj;
    }

    /**
     * Passes the values of at most max leading children to this token's built-in handler, selected
     * by its descriptor's ordinal. With five children and max 3, only the first three values are
     * passed. A missing handler is a syntax error. A non-success Status becomes the error code. On
     * success the result is stored in node.operand and returned.
     */
    public Object runFirstArgs(TokenNode node,int max,Expression expression,StateFlag lastgood,Object extra) {
        TokenEntry token = node.token;
        max = Math.min(max,node.getChildren().size());
        ArrayList<MCObject> lst = new ArrayList<>(max);
        int i = 0;
        while (i < max) {
            lst.add(node.getChildren().get(i).getValue());
            i = i + 1;
        }
        // A null slot in builtinHandlers means no built-in exists for this descriptor.
        if (builtinHandlers[token.desc.ordinal()] == null) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, token);
            return null;
        }

        // The handler receives this core, the value list and mcObject, with null as its last
        // argument. Its Status is compared against the success code.
        MCObject res2 = builtinHandlers[token.desc.ordinal()].apply(this,lst, mcObject, null);
        if (res2.Status != errorSuccess.getValue()) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), res2.Status, token.text);
            }
            expression.setErrorAt(ErrorCondition.fromValue(res2.Status), token);
            return null;
        }

        node.operand.setValue(res2);
        return node.operand;
    }

    /**
     * Same as runFirstArgs, but the caller chooses the argument list. That list may contain
     * appended defaults that are not among the node's children.
     */
    public Object runWithArgs(TokenNode node,ArrayList<CObject> args2,Expression expression,StateFlag lastgood,Object extra) {
        TokenEntry token = node.token;
        ArrayList<MCObject> lst = new ArrayList<>(args2.size());
        for (CObject c : args2)
            lst.add(c.getValue());
        if (builtinHandlers[token.desc.ordinal()] == null) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, token);
            return null;
        }

        MCObject res2 = builtinHandlers[token.desc.ordinal()].apply(this,lst, mcObject, null);
        if (res2.Status != errorSuccess.getValue()) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), res2.Status, token.text);
            }
            expression.setErrorAt(ErrorCondition.fromValue(res2.Status), token);
            return null;
        }

        node.operand.setValue(res2);
        return node.operand;
    }

    /**
     * Like runWithArgs, but values in excepts are removed before the call. The t and F tests use
     * this to pass everything except the inequality value.
     */
    public Object runWithArgsExcept(TokenNode node, ArrayList<CObject> args2, ArrayList<MCObject> excepts, Expression expression, StateFlag lastgood,Object extra) {
        TokenEntry token = node.token;
        ArrayList<MCObject> lst = new ArrayList<>(args2.size());
        for (CObject c : args2) lst.add(c.getValue());
        // removeAll drops every element equal to any excluded value, not only the first one.
        lst.removeAll(excepts);
        if (builtinHandlers[token.desc.ordinal()] == null) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, token);
            return null;
        }

        MCObject res2 = builtinHandlers[token.desc.ordinal()].apply(this,lst, mcObject, null);
        if (res2.Status != errorSuccess.getValue()) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), res2.Status, token.text);
            }
            expression.setErrorAt(ErrorCondition.fromValue(res2.Status), token);
            return null;
        }

        node.operand.setValue(res2);
        return node.operand;
    }

    /**
     * Clears all graph objects. It accepts only an empty or null argument list.
     */
    public Object clearGraphics(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {

        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args != null) && (args.size() != 0)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        graphingCore.clearObjects();
        node.operand.setValue(new MCString("Done"));
        return node.operand;
    }

    /**
     * Takes four reals and builds a LineObject between (x1, y1) and (x2, y2) with width 1.5 and an
     * optional style at position 4, for 4 or 5 arguments in all.
     */
    public Object addEllipse(TokenNode node,CObject.Expression expr, StateFlag lastGood, Object extra) {
        TokenEntry token = node.token;
        ArrayList<CObject> args = node.getChildren();
        if ((args.size() != 4) && (args.size() != 5)) {
            if (debugEnabled) {
                logMessage("*Core [%@] Error ARGUMENT At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
            }
            expr.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT,token);
            return null;
        }
        reset();
        ArrayList<String> strs = new ArrayList<>(Arrays.asList("R","R","R","R"));
        if (checkArgTypes(args,strs)) {
            LineObject lo = LineObject.create(args.get(0).getValue().Number.getReal(),args.get(1).getValue().Number.getReal(),
                    args.get(2).getValue().Number.getReal(),args.get(3).getValue().Number.getReal(),1.5);
            readPlotArgs(lo,args,4);
            graphingCore.getGraphObjects().add(lo);
            node.operand.setValue(new MCString("Done"));
            return node.operand;
        }
        if (debugEnabled) {
            logMessage("*Core [%@] Error DATA TYPE At Token %@",new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
        }
        expr.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE,token);
        return null;
    }

}
