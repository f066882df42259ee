package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;

/**
 * Each public field is a stateless MCFunctions entry that adapts the argument list to a shared
 * helper. Failures come back as MCObject error values, not exceptions, so every path returns an
 * object.
 */
abstract public class BuiltinFunctionTable {

    public static MCFunctions absoluteValueDispatch = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> args, MCObject.ModeSettings modeSetting, Object graphWindow) {
            return BuiltinFunctionTable.applyBinaryOp(args, modeSetting, graphWindow, MathFunctions.realPartOperator);
        }
    };

    /**
     * The mode settings and graph window are ignored here; only the argument list reaches the
     * statistics routine.
     */
    public static MCFunctions listStdDev = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return ListStatFunctions.standardDeviation(paramArr);
        }
    };

    public static MCFunctions listVariance = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return ListStatFunctions.variance(paramArr);
        }
    };

    /**
     * Null mode settings count as not being in degree mode. An empty argument list skips the
     * conversion and goes straight to the helper.
     */
    public static MCFunctions sineWithAngleUnit = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            MCObject arg;

            // In degree mode the first argument is converted to radians before evaluation
            if (modeSettings != null && modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                if (!paramArr.isEmpty()) {
                    try {
                        // The conversion works on a copy, so the caller's first object is not
                        // changed in place. Any exception from copying is reported as a data-type
                        // error.
                        arg = paramArr.get(0).copy();
                    } catch (Exception ex) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    if (arg.isNumeric()) {
                        arg.Number = new Complex(arg.Number.getRealPart(), arg.Number.getImaginaryPart() * Math.PI / 180.0);
                    } else if (MCObject.isList(arg)) {
                        MCObject.MCList mcList = (MCObject.MCList) arg;

                        for (int i = 0; i < mcList.getList().size(); i++) {
                            MCObject elem = mcList.getList().get(i);

                            if (elem.isNumeric()) {
                                Complex imag = elem.Number;
                                elem.Number = new Complex(elem.Number.getRealPart(), imag.getImaginaryPart() * Math.PI / 180.0);
                            } else
                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    } else if (MCObject.isMatrix(arg)) {
                        MCObject.MCMatrix mcMatrix = (MCObject.MCMatrix) arg;

                        for (int i = 0; i < mcMatrix.getElements().size(); i++) {
                            MCObject elem = mcMatrix.getElements().get(i);

                            if (elem.isNumeric()) {
                                Complex imag = elem.Number;
                                elem.Number = new Complex(elem.Number.getRealPart(), imag.getImaginaryPart() * Math.PI / 180.0);
                            } else
                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }

                    // This replaces slot 0 in the caller's own paramArr, so after the call the
                    // caller's list holds the converted copy.
                    paramArr.set(0, arg);
                }
            }

            return BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, ComplexFunctions.squareRoot);
        }
    };

    public static MCFunctions inverseSineWithAngleUnit = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            // The conversion below runs on the helper's result, not on the input. A result that is
            // neither numeric, a list nor a matrix is returned unchanged.
            MCObject resObj = (MCObject) BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, ComplexFunctions.copy);

            // In degree mode the result is converted from radians to degrees
            if (modeSettings != null && modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                // The result object is changed in place rather than copied.
                if (resObj.isNumeric()) {
                    Complex imag = resObj.Number;
                    resObj.Number = new Complex(resObj.Number.getRealPart(), imag.getImaginaryPart() * 180.0 / Math.PI);
                } else if (MCObject.isList(resObj)) {
                    MCObject.MCList mcList = (MCObject.MCList) resObj;

                    for (int i = 0; i < mcList.getList().size(); i++) {
                        MCObject elem = mcList.getList().get(i);

                        if (elem.isNumeric()) {
                            Complex imag = elem.Number;
                            elem.Number = new Complex(elem.Number.getRealPart(), imag.getImaginaryPart() * 180.0 / Math.PI);
                        } else
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                } else if (MCObject.isMatrix(resObj)) {
                    MCObject.MCMatrix mcMatrix = (MCObject.MCMatrix) resObj;

                    for (int i = 0; i < mcMatrix.getElements().size(); i++) {
                        MCObject elem = mcMatrix.getElements().get(i);

                        if (elem.isNumeric()) {
                            Complex imag = elem.Number;
                            elem.Number = new Complex(elem.Number.getRealPart(), imag.getImaginaryPart() * 180.0 / Math.PI);
                        } else
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            }

            return resObj;
        }
    };

    public static MCFunctions powerFunction2 = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {

            // Only one or two arguments are accepted; zero or three or more give an argument
            // error.
            if (paramArr.size() < 1 || paramArr.size() > 2)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

            ArrayList<MCObject> argList = new ArrayList<>();
            argList.add(paramArr.get(0));

            // The second argument defaults to 9 when omitted
            if (paramArr.size() == 1)
                argList.add(MCObject.wrapReal(9.0));
            else
                argList.add(paramArr.get(1));

            MCObject argX = argList.get(0);
            MCObject argY = argList.get(1);

            // A numeric base is checked first. The matrix and list branches are reached only when
            // argX is not numeric.
            if ((argX.isNumeric() && argY.isReal())) {
                Result.ComplexResult cResult;

                if (argX.isNumeric() && argY.isReal())
                {
                    // Only the real part of the exponent is used, which is exact here because
                    // isReal() was checked.
                    cResult = NumericFunctions.power(argX.Number, argY.Number.getRealPart());

                    if (cResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(cResult.getErrorCode());

                    // The value is wrapped as computed, so a complex power comes back as a complex
                    // number.
                    MCObject zPowerResult = MCObject.wrapDouble(cResult.getValue());

                    return (MCObject) zPowerResult;
                } else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else if (MCObject.isMatrix(argX) && argY.isReal()) {
                MCObject.MCMatrix mcMatrix = (MCObject.MCMatrix) argX;
                // The new matrix keeps the source shape and reserves rows × cols slots, for
                // example 6 for a 2×3 matrix. Elements are appended in source order so positions
                // line up.
                MCObject.MCMatrix powerResult = new MCObject.MCMatrix(mcMatrix.getRowCount(), mcMatrix.getColCount(), mcMatrix.getRowCount() * mcMatrix.getColCount());

                for (int z = 0; z < mcMatrix.getElements().size(); z++) {
                    MCObject elem = mcMatrix.getElements().get(z);

                    if (elem.isNumeric()) {
                        Result.ComplexResult zPowerResult = NumericFunctions.power(elem.Number, argY.Number.getRealPart());

                        // The first element whose power fails aborts the whole call, and no
                        // partial matrix is returned.
                        if (zPowerResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.fromStatusCode(zPowerResult.getErrorCode());
                        }

                        MCObject zPower = MCObject.wrapDouble(zPowerResult.getValue());

                        powerResult.getElements().add(zPower);
                    } else
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                return powerResult;
            } else if (MCObject.isList(argX) && argY.isReal()) {
                MCObject.MCList mcList = (MCObject.MCList) argX;
                // The result list reserves one slot per source element and is filled in the same
                // order.
                MCObject.MCList powerResult = new MCObject.MCList(mcList.getList().size());

                for (int z = 0; z < mcList.getList().size(); z++) {
                    MCObject elem = mcList.getList().get(z);

                    if (elem.isNumeric()) {
                        Result.ComplexResult zPowerResult = NumericFunctions.power(elem.Number, argY.Number.getRealPart());

                        // As with matrices, one failing element discards the whole list.
                        if (zPowerResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.fromStatusCode(zPowerResult.getErrorCode());
                        }

                        MCObject zPower = MCObject.wrapDouble(zPowerResult.getValue());

                        powerResult.getList().add(zPower);
                    } else
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                return powerResult;
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    };


    /**
     * The entries below differ only in the operator they hand to the shared helper; argument
     * checking happens in that helper.
     */
    public static MCFunctions unaryFunctionA = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.scalarUnary(paramArr, modeSettings, graphWindowObj, NumericFunctions.firstUnaryOperator);
        }
    };

    public static MCFunctions unaryFunctionB = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.scalarUnary(paramArr, modeSettings, graphWindowObj, NumericFunctions.secondUnaryOperator);
        }
    };

    public static MCFunctions unaryFunctionC = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.scalarUnary(paramArr, modeSettings, graphWindowObj, NumericFunctions.thirdUnaryOperator);
        }
    };

    /**
     * Arguments go straight to ListStatistics, and mode settings and graph window are ignored.
     */
    public static MCFunctions listStatisticA = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) ListStatistics.minimum(paramArr);
        }
    };

    public static MCFunctions listStatisticB = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) ListStatistics.maximum(paramArr);
        }
    };


    public static MCFunctions fixedArgFunctionA = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, NumericFunctions.firstBinaryOperator);
        }
    };

    public static MCFunctions fixedArgFunctionB = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, NumericFunctions.secondBinaryOperator);
        }
    };

    public static MCFunctions fixedArgFunctionC = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, NumericFunctions.thirdBinaryOperator);
        }
    };

    public static MCFunctions fixedArgFunctionD = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, NumericFunctions.fourthBinaryOperator);
        }
    };

    public static MCFunctions fixedArgFunctionE = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.scalarUnaryOverList(paramArr, modeSettings, graphWindowObj, NumericFunctions.firstListOperator);
        }
    };

    public static MCFunctions fixedArgFunctionF = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.scalarUnaryOverList(paramArr, modeSettings, graphWindowObj, NumericFunctions.secondListOperator);
        }
    };

    public static MCFunctions fixedArgFunctionG = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, NumericFunctions.fifthBinaryOperator);
        }
    };

    public static MCFunctions fixedArgFunctionH = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, NumericFunctions.sixthBinaryOperator);
        }
    };

    /**
     * These two use binaryScalar, while statFunctionC uses binaryBroadcast.
     */
    public static MCFunctions statFunctionA = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryScalar(paramArr, modeSettings, graphWindowObj, FinancialMath.firstScalarOperator);
        }
    };

    public static MCFunctions statFunctionB = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryScalar(paramArr, modeSettings, graphWindowObj, FinancialMath.secondScalarOperator);
        }
    };

    public static MCFunctions statFunctionC = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, FinancialMath.broadcastOperator);
        }
    };


    /**
     * The window starts from createDefaultTvm when no graph window is given, otherwise from the
     * eight fields copied out of the graph window. Any ViewWindow field not copied keeps its
     * default.
     */
    public static MCFunctions distributionFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            CUtility.ViewWindow viewWindow = new CUtility.ViewWindow();

            if (graphWindowObj == null)
                viewWindow = FinancialMath.createDefaultTvm();
            else {
                // A non-null graphWindowObj must be an MCObject.GraphWindow, or the cast throws
                // ClassCastException.
                MCObject.GraphWindow gWindow = (MCObject.GraphWindow) graphWindowObj;
                viewWindow.xMin = gWindow.xMin;
                viewWindow.xMax = gWindow.xMax;
                viewWindow.yMin = gWindow.yMin;
                viewWindow.yMax = gWindow.yMax;
                viewWindow.xScale = gWindow.xScale;
                viewWindow.yScale = gWindow.yScale;
                viewWindow.thetaMin = gWindow.thetaMin;
                viewWindow.thetaMax = gWindow.thetaMax;
            }

            // Explicit arguments override the settings in order (yMax is never overridden)
            if (!paramArr.isEmpty()) {
                // Arguments map by position onto xMin, xMax, yMin, xScale, yScale, thetaMin and
                // thetaMax. For example, three arguments (−10, 10, −5) set xMin = −10, xMax = 10
                // and yMin = −5, and the rest stay as taken from the window.
                MCObject arg1 = null, arg2 = null, arg3 = null, arg4 = null, arg5 = null, arg6 = null, arg7;

                if (paramArr.size() == 1) {
                    arg1 = paramArr.get(0);

                    // In every branch all arguments are checked as real before any field is
                    // written, so a bad argument leaves the window untouched. Only real parts are
                    // stored.
                    if (!arg1.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                } else if (paramArr.size() == 2) {
                    arg1 = paramArr.get(0);
                    // With two arguments, size() − 1 is index 1; each branch reads its last
                    // argument this way.
                    arg2 = paramArr.get((paramArr.size() - 1));

                    if (!arg1.isReal() || !arg2.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                    viewWindow.xMax = arg2.Number.getRealPart();
                } else if (paramArr.size() == 3) {
                    arg1 = paramArr.get(0);
                    arg2 = paramArr.get(1);
                    arg3 = paramArr.get((paramArr.size() - 1));

                    if (!arg1.isReal() || !arg2.isReal() || !arg3.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                    viewWindow.xMax = arg2.Number.getRealPart();
                    viewWindow.yMin = arg3.Number.getRealPart();
                } else if (paramArr.size() == 4) {
                    arg1 = paramArr.get(0);
                    arg2 = paramArr.get(1);
                    arg3 = paramArr.get(2);
                    arg4 = paramArr.get((paramArr.size() - 1));

                    if (!arg1.isReal() || !arg2.isReal() || !arg3.isReal() || !arg4.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                    viewWindow.xMax = arg2.Number.getRealPart();
                    viewWindow.yMin = arg3.Number.getRealPart();
                    viewWindow.xScale = arg4.Number.getRealPart();
                } else if (paramArr.size() == 5) {
                    arg1 = paramArr.get(0);
                    arg2 = paramArr.get(1);
                    arg3 = paramArr.get(2);
                    arg4 = paramArr.get(3);
                    arg5 = paramArr.get((paramArr.size() - 1));

                    if (!arg1.isReal() || !arg2.isReal() || !arg3.isReal() || !arg4.isReal() || !arg5.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                    viewWindow.xMax = arg2.Number.getRealPart();
                    viewWindow.yMin = arg3.Number.getRealPart();
                    viewWindow.xScale = arg4.Number.getRealPart();
                    viewWindow.yScale = arg5.Number.getRealPart();
                } else if (paramArr.size() == 6) {
                    arg1 = paramArr.get(0);
                    arg2 = paramArr.get(1);
                    arg3 = paramArr.get(2);
                    arg4 = paramArr.get(3);
                    arg5 = paramArr.get(4);
                    arg6 = paramArr.get((paramArr.size() - 1));

                    if (!arg1.isReal() || !arg2.isReal() || !arg3.isReal() || !arg4.isReal() || !arg5.isReal() || !arg6.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                    viewWindow.xMax = arg2.Number.getRealPart();
                    viewWindow.yMin = arg3.Number.getRealPart();
                    viewWindow.xScale = arg4.Number.getRealPart();
                    viewWindow.yScale = arg5.Number.getRealPart();
                    viewWindow.thetaMin = arg6.Number.getRealPart();
                } else if (paramArr.size() == 7) {
                    arg1 = paramArr.get(0);
                    arg2 = paramArr.get(1);
                    arg3 = paramArr.get(2);
                    arg4 = paramArr.get(3);
                    arg5 = paramArr.get(4);
                    arg6 = paramArr.get(5);
                    arg7 = paramArr.get((paramArr.size() - 1));

                    if (!arg1.isReal() || !arg2.isReal() || !arg3.isReal() || !arg4.isReal() || !arg5.isReal() || !arg6.isReal() || !arg7.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                    viewWindow.xMax = arg2.Number.getRealPart();
                    viewWindow.yMin = arg3.Number.getRealPart();
                    viewWindow.xScale = arg4.Number.getRealPart();
                    viewWindow.yScale = arg5.Number.getRealPart();
                    viewWindow.thetaMin = arg6.Number.getRealPart();
                    viewWindow.thetaMax = arg7.Number.getRealPart();
                } else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            // A failing status from solvePayment is passed back as its error code; otherwise the
            // value is wrapped as a real.
            Result.RealResult resObj = FinancialMath.solvePayment(viewWindow);

            if (resObj.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return MCObject.fromStatusCode(resObj.getErrorCode());

            MCObject mcNum = MCObject.wrapReal(resObj.getValue());

            return mcNum;
        }
    };

}
