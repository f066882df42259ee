package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CUtility.ViewWindow;
import com.ralrotec.mcfoundation.MCObject.GraphWindow;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.ModeSettings;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.cfoundation.Result.TextResult;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_SUCCESS;
import com.ralrotec.cfoundation.Result.ComplexResult;

/**
 * Declared abstract and holding only static members, it cannot be instantiated directly. Callers
 * use its public MCFunctions fields, and the entries reuse the private static helpers further
 * down.
 */
public abstract class BuiltinFunctionTable {

    /**
     * Reciprocal entry taking exactly one argument. The argument's type picks the route: a numeric
     * value goes through MathFunctions.complexReciprocal, a list through
     * MathFunctions.reciprocalList, a matrix through MatrixOperations.inverse, and anything else
     * returns TI_ERROR_DATA_TYPE.
     */
    public static MCFunctions reciprocalFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Any count other than one is rejected before the argument is read, so args.get(0)
            // below never runs on an empty list.
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            // The scalar route unwraps the ComplexResult. A non-success condition becomes an error
            // object built from the integer error code; otherwise the complex value is wrapped as
            // the result.
            if (first.isNumeric()) {
                Result.ComplexResult result = MathFunctions.complexReciprocal(first.Number);
                if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                    return MCObject.fromStatusCode(result.getErrorCode());
                return MCObject.wrapComplex(result.getValue());
            }
            // Lists and matrices are handed whole to their helpers, which build the result
            // themselves and report their own errors.
            if (MCObject.isList(first))
                return MathFunctions.reciprocalList((MCObject.MCList) first);
            if (MCObject.isMatrix(first))
                return MatrixOperations.inverse((MCObject.MCMatrix) first);
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    };

    /**
     * Two-argument entry that leaves all checking and broadcasting to applyBinaryOp with
     * MathFunctions.realPartOfFunction. It therefore accepts two reals, a real and a non-empty
     * list in either order, or two non-empty lists of equal length.
     */
    public static MCFunctions rToPrFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.realPartOfFunction);
        }
    };

    // In degree mode the result is converted from radians to degrees
    public static MCFunctions rToPThetaFunction = new MCFunctions() {
        // The operator result comes from applyBinaryOp and is only scaled afterwards. In radian
        // mode or with null settings it is returned untouched.
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // For list inputs applyBinaryOp builds a new list of wrapReal items, so scaling those
            // items in place below does not touch the caller's arguments.
            MCObject result = BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.imagPartOfFunction);
            // Degree mode multiplies by 180/PI, so a result of 1.5707963267948966 becomes 90.0. A
            // scalar is scaled only when isReal holds; results of other shapes fall through
            // unchanged.
            if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                if (result.isReal())
                    result.Number = result.Number.scale(57.29577951308232); // 180/PI
                else if (MCObject.isList(result)) {
                    // Every list item must be real. The first non-real item aborts with
                    // TI_ERROR_DATA_TYPE, and the partly scaled list is discarded.
                    MCObject.MCList list = (MCObject.MCList) result;
                    for (int i = 0; i < list.getList().size(); i++) {
                        MCObject item = (MCObject) list.getList().get(i);
                        if (!item.isReal())
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        item.Number = item.Number.scale(57.29577951308232);
                    }
                }
            }
            return result;
        }
    };

    /**
     * Two-argument entry that, in degree mode, turns the second argument into radians and then
     * calls applyBinaryOp with MathFunctions.cosineScaledFunction. In radian mode, with null
     * settings or with fewer than two arguments, args pass unchanged and applyBinaryOp does the
     * count and type checks.
     */
    public static MCFunctions pToRxFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG && args.size() > 1) {
                // Convert degrees to radians for angle argument (args[1])
                MCObject angleCopy;
                // The angle is taken from copy() inside a try block. A failure there is reported
                // as TI_ERROR_DATA_TYPE, so the exception never reaches the caller.
                try {
                    angleCopy = args.get(1).copy();
                } catch (Exception e) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                // A numeric angle is multiplied as a whole by PI/180, so 180 becomes
                // 3.141592653589793. A list must hold only reals, each scaled the same way, and
                // any other type stops here with TI_ERROR_DATA_TYPE.
                if (angleCopy.isNumeric()) {
                    angleCopy.Number = angleCopy.Number.scale(0.017453292519943295); // PI/180
                } else if (MCObject.isList(angleCopy)) {
                    MCObject.MCList list = (MCObject.MCList) angleCopy;
                    for (int i = 0; i < list.getList().size(); i++) {
                        MCObject item = (MCObject) list.getList().get(i);
                        if (!item.isReal())
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        item.Number = item.Number.scale(0.017453292519943295);
                    }
                } else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                // The converted object replaces entry 1 of args itself, so the caller's ArrayList
                // holds the radian value after this call returns.
                args.set(1, angleCopy);
            }
            // applyBinaryOp then pairs the first argument with the radian angle, either as two
            // scalars or across list elements.
            return BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.cosineScaledFunction);
        }
    };

    /**
     * Degree-to-radian step on argument 1, followed by applyBinaryOp, as in pToRxFunction; the
     * operator used is MathFunctions.sineScaledFunction.
     */
    public static MCFunctions pToRyFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Same degree-to-radian conversion of the second argument as pToRxFunction; only
            // the operator applied afterwards differs.
            if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG && args.size() > 1) {
                // Convert degrees to radians for angle argument (args[1])
                MCObject angleCopy;
                try {
                    angleCopy = args.get(1).copy();
                } catch (Exception e) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                // A numeric angle of 90 becomes 1.5707963267948966. A list is converted item by
                // item and needs every item to be real.
                if (angleCopy.isNumeric()) {
                    angleCopy.Number = angleCopy.Number.scale(0.017453292519943295); // PI/180
                } else if (MCObject.isList(angleCopy)) {
                    MCObject.MCList list = (MCObject.MCList) angleCopy;
                    for (int i = 0; i < list.getList().size(); i++) {
                        MCObject item = (MCObject) list.getList().get(i);
                        if (!item.isReal())
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        item.Number = item.Number.scale(0.017453292519943295);
                    }
                } else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                // Same write-back into the caller's argument list as in pToRxFunction.
                args.set(1, angleCopy);
            }
            // By this point args may hold the converted angle at index 1. applyBinaryOp still
            // checks for exactly two arguments and valid shapes.
            return BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.sineScaledFunction);
        }
    };

    /**
     * Takes exactly three reals, in the order given, and passes their real parts to
     * MathFunctions.dayOfWeek. The numeric result is wrapped with wrapDouble, and a failure
     * condition becomes an error object built from its code.
     */
    public static MCFunctions dayOfWeekFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 3)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject a = args.get(0);
            MCObject b = args.get(1);
            MCObject c = args.get(2);
            // All three types are checked before any value is read, so one non-real argument
            // yields TI_ERROR_DATA_TYPE without calling the date routine.
            if (!a.isReal() || !b.isReal() || !c.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            Result.RealResult result = MathFunctions.dayOfWeek(a.Number.getRealPart(), b.Number.getRealPart(), c.Number.getRealPart());
            if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return MCObject.fromStatusCode(result.getErrorCode());
            return MCObject.wrapDouble(result.getValue());
        }
    };

    /**
     * Zero-argument entry. Any argument at all gives TI_ERROR_ARGUMENT; otherwise
     * MathFunctions.currentDate supplies the whole result object.
     */
    public static MCFunctions currentDateFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            return MathFunctions.currentDate();
        }
    };

    /**
     * One real argument whose real part goes to MathFunctions.formattedDate, which returns the
     * finished object.
     */
    public static MCFunctions formattedDateFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            // A null entry in args counts as a type error here rather than being dereferenced.
            if (first == null || !first.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return MathFunctions.formattedDate(first.Number.getRealPart());
        }
    };

    /**
     * Zero-argument entry whose result comes entirely from MathFunctions.currentTime; any argument
     * gives TI_ERROR_ARGUMENT.
     */
    public static MCFunctions currentTimeFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            return MathFunctions.currentTime();
        }
    };

    /**
     * One real argument whose real part goes to MathFunctions.splitSeconds. Its return value is
     * passed back unchanged, including any error object it produces.
     */
    public static MCFunctions timeCnvFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            if (first == null || !first.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return MathFunctions.splitSeconds(first.Number.getRealPart());
        }
    };

    /**
     * One real argument, or null-safe TI_ERROR_DATA_TYPE; its real part goes to
     * MathFunctions.formattedTime, which builds the result.
     */
    public static MCFunctions formattedTimeFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            if (first == null || !first.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return MathFunctions.formattedTime(first.Number.getRealPart());
        }
    };

    // Takes 2 to 11 real coefficients
    public static MCFunctions polynomialRoots = new MCFunctions() {
        // Arguments are read in order as coefficients and must all be real. The first complex,
        // list or other value stops with TI_ERROR_DATA_TYPE before the solver runs.
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Three coefficients pass this check, while one coefficient or twelve return
            // TI_ERROR_ARGUMENT.
            if (args.size() < 2 || args.size() > 11)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

            java.util.ArrayList<Double> coeffs = new java.util.ArrayList<>();
            for (int i = 0; i < args.size(); i++) {
                MCObject coeff = args.get(i);
                if (!coeff.isReal())
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                coeffs.add(Double.valueOf(coeff.Number.getRealPart()));
            }

            // solvePolynomial reports failure through its condition. On success its value list
            // holds entries that are cast to Complex below.
            Result.ComplexListResult result = MathEvaluator.solvePolynomial(coeffs);
            if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return MCObject.fromStatusCode(result.getErrorCode());

            // Each root is wrapped as a complex MCObject in solver order. The list is then handed
            // to ListStatistics.sortAscending, and that call's return value is the result.
            MCObject.MCList roots = new MCObject.MCList();
            for (int i = 0; i < result.getValues().size(); i++)
                roots.getList().add(MCObject.wrapComplex((Complex) result.getValues().get(i)));

            return ListStatistics.sortAscending(roots);
        }
    };

    /**
     * listMean through listUnique forward the argument list unchanged to the ListStatFunctions
     * method of the same name, except the two quartile entries, which call listAggregateFirst and
     * listAggregateSecond. None of them read settings or userData, and any count or type checks
     * happen inside ListStatFunctions.
     */
    public static MCFunctions listMean = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listMean(args);
        }
    };

    public static MCFunctions listMedian = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listMedian(args);
        }
    };

    public static MCFunctions listStdDev = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listStdDev(args);
        }
    };

    public static MCFunctions listVariance = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listVariance(args);
        }
    };

    public static MCFunctions listMin = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listMin(args);
        }
    };

    /**
     * Forwards the arguments to ListStatFunctions.listAggregateFirst.
     */
    public static MCFunctions listFirstQuartile = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listAggregateFirst(args);
        }
    };

    public static MCFunctions listSumSquares = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listSumSquares(args);
        }
    };

    /**
     * Forwards the arguments to ListStatFunctions.listAggregateSecond.
     */
    public static MCFunctions listThirdQuartile = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listAggregateSecond(args);
        }
    };

    public static MCFunctions listSum = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listSum(args);
        }
    };

    public static MCFunctions listCount = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listCount(args);
        }
    };

    public static MCFunctions listCumulativeSum = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listCumulativeSum(args);
        }
    };

    public static MCFunctions listSort = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listSort(args);
        }
    };

    public static MCFunctions listRange = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listRange(args);
        }
    };

    public static MCFunctions listDotProduct = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listDotProduct(args);
        }
    };

    public static MCFunctions listNorm = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listNorm(args);
        }
    };

    public static MCFunctions listNormalize = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listNormalize(args);
        }
    };

    public static MCFunctions listReverse = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listReverse(args);
        }
    };

    public static MCFunctions listUnique = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return ListStatFunctions.listUnique(args);
        }
    };

    // 1 arg: unary list form, 2 args: binary list form of the same function
    public static MCFunctions oneVarStatsFunction = new MCFunctions() {
        // Regression.oneVarStatsFns is one object viewed through two interfaces, and the cast
        // picks which helper runs it. listUnary wants its single argument to be a list, and
        // binaryListFunction wants both arguments to be lists; otherwise the result is
        // TI_ERROR_DATA_TYPE.
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Zero arguments, or three or more, fall past both branches to TI_ERROR_ARGUMENT.
            if (args.size() == 1) {
                return BuiltinFunctionTable.listUnary(args, settings, userData, (MCFunctions.ListUnaryFunction) Regression.oneVarStatsFns);
            } else if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.oneVarStatsFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * With one argument, a frequency list of 1.0 values as long as the data is appended and the
     * binary view of Regression.freqOneVarStatsFns runs. With two arguments the given frequency
     * list is used directly. Other counts give TI_ERROR_ARGUMENT.
     */
    public static MCFunctions inf1VarStatsFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 1) {
                // freqArgs is a new ArrayList holding the same elements, so appending the
                // frequency list does not change the caller's args.
                ArrayList<MCObject> freqArgs = new ArrayList<>(args);
                // The cast of the first argument to MCList throws when it is not a list. The catch
                // swallows that exception, and control reaches the listUnary call after the try
                // block.
                try {
                    // Append a list of ones, as long as the data list, as second argument
                    MCObject.MCList dataList = (MCObject.MCList) freqArgs.get(0);
                    // The list is created with dataList.size() but filled by looping over
                    // getList(), one 1.0 per data item. Data {4, 7, 9} therefore gets frequencies
                    // {1, 1, 1}.
                    MCObject.MCList freqList = new MCObject.MCList(dataList.size());
                    for (int i = 0; i < dataList.getList().size(); i++) {
                        freqList.getList().add(MCObject.fromDouble(1.0));
                    }
                    freqArgs.add(freqList);
                    // On the normal path this return ends the call, so the fallback after the
                    // catch runs only when something above threw.
                    return BuiltinFunctionTable.binaryListFunction(freqArgs, settings, userData, (MCFunctions.ListBinaryFunction) Regression.freqOneVarStatsFns);
                } catch (Exception e) {
                }
                // This line runs only after an exception. If the cast failed, freqArgs still holds
                // one non-list entry and listUnary returns TI_ERROR_DATA_TYPE. If the exception
                // came after the add, freqArgs holds two entries and listUnary returns
                // TI_ERROR_ARGUMENT.
                return BuiltinFunctionTable.listUnary(freqArgs, settings, userData, (MCFunctions.ListUnaryFunction) Regression.oneVarStatsFns);
            } else if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.freqOneVarStatsFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions twoVarStatsFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Two lists run the binary view of Regression.twoVarStatsFns and three lists its
            // ternary view. The helpers check that every argument is a list.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.twoVarStatsFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.twoVarStatsFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over weightedTwoVarFns.
     */
    public static MCFunctions medMedFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Only the argument count picks the helper. A non-list argument is caught inside
            // binaryListFunction or ternaryListFunction with TI_ERROR_DATA_TYPE, and a count of 1
            // or 4 gives TI_ERROR_ARGUMENT here.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.weightedTwoVarFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.weightedTwoVarFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over crossSumFns.
     */
    public static MCFunctions linRegAxbFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // The same rule holds for every entry in this run: the helper returns
            // TI_ERROR_DATA_TYPE when an argument is not a list and never calls the Regression
            // object in that case.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossSumFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossSumFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over crossMeanFns.
     */
    public static MCFunctions quadRegFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossMeanFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossMeanFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over crossDevFns.
     */
    public static MCFunctions cubicRegFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossDevFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossDevFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over crossRangeFns.
     */
    public static MCFunctions quartRegFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossRangeFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossRangeFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over crossQuartileFns.
     */
    public static MCFunctions linRegAbxFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossQuartileFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossQuartileFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as twoVarStatsFunction, over crossMedianFns.
     */
    public static MCFunctions lnRegFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossMedianFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossMedianFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };



    public static com.ralrotec.mcfunction.MCFunctions expRegFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Both branches pass the same Regression.crossModeFns object. The cast only selects
            // which list helper is chosen at compile time: 2 args take the binary view,
            // 3 args the ternary view.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListBinaryFunction) Regression.crossModeFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListTernaryFunction) Regression.crossModeFns);
            } else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions pwrRegFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // The same object serves both arities. The cast picks the binary or ternary
            // list helper.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListBinaryFunction) Regression.crossSumSqFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListTernaryFunction) Regression.crossSumSqFns);
            } else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions sinRegFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Two arguments go to binaryListFunction with Regression.regressionFn passed without a
            // cast, so both must be lists.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, modes, extra, Regression.regressionFn);
            } else if (args.size() == 4) {
                // The four-argument form reads its arguments by position: a number, two lists,
                // then a number.
                MCObject x = args.get(0);
                MCObject y = args.get(1);
                MCObject z = args.get(2);
                MCObject w = args.get(3);

                // A type mismatch in the four-argument form returns TI_ERROR_ARGUMENT rather than
                // TI_ERROR_DATA_TYPE.
                if (!x.isNumber() || !w.isNumber())
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

                if (!MCObject.isList(y) || !MCObject.isList(z))
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

                // The two lists are cast only after both isList checks have passed.
                // Regression.fitSineCustom builds the result from all four arguments.
                return Regression.fitSineCustom(x, (MCObject.MCList) y, (MCObject.MCList) z, w);
            } else {
                // Every other count, including 3, returns TI_ERROR_ARGUMENT.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions logisticRegFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // The cast to the binary or ternary interface picks the list helper for
            // Regression.crossSumXFns.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListBinaryFunction) Regression.crossSumXFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListTernaryFunction) Regression.crossSumXFns);
            } else {
                // Counts other than 2 or 3 return TI_ERROR_SINGULAR_MAT for this entry, unlike the
                // TI_ERROR_ARGUMENT of the neighbouring regression entries.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_SINGULAR_MAT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions clearListFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // One list runs the unary view of Regression.clearFns. Two arguments run the variadic
            // view, which needs both to be lists. variadicListFunction itself would accept up to
            // 999 arguments, but this entry routes only the two-argument count there.
            if (args.size() == 1) {
                return BuiltinFunctionTable.listUnary(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListUnaryFunction) Regression.clearFns);
            } else if (args.size() == 2) {
                return BuiltinFunctionTable.variadicListFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListVariadicFunction) Regression.clearFns);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * One matrix argument, run through matrixUnary with MatrixOperations.determinantOp. A
     * non-matrix gives TI_ERROR_DATA_TYPE and any other count gives TI_ERROR_ARGUMENT.
     */
    public static com.ralrotec.mcfunction.MCFunctions detFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.determinantOp);
        }
    };

    /**
     * One matrix argument, passed through matrixUnary to MatrixOperations.transposeOp.
     */
    public static com.ralrotec.mcfunction.MCFunctions transposeFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.transposeOp);
        }
    };

    /**
     * Copy entry taking exactly one matrix or list argument.
     */
    public static com.ralrotec.mcfunction.MCFunctions copyFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject p = args.get(0);

                // A matrix goes through matrixUnary with MatrixOperations.copyOp and a list
                // through listUnary with ListStatistics.identity. A scalar or string reaches the
                // TI_ERROR_DATA_TYPE branch.
                if (MCObject.isMatrix(p))
                    return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.copyOp);
                else if (MCObject.isList(p))
                    return BuiltinFunctionTable.listUnary(args, modes, extra, ListStatistics.identity);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Two-argument fill entry whose helper depends on the kind of container.
     */
    public static com.ralrotec.mcfunction.MCFunctions fillFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject a = args.get(0);
                MCObject b = args.get(1);

                // The fill value comes first and must pass isScalar; the container comes second
                // and picks fillMatrix or fillList. Swapping the two arguments gives
                // TI_ERROR_DATA_TYPE.
                if (a.isScalar() && MCObject.isMatrix(b))
                    return MatrixOperations.fillMatrix(a, (MCObject.MCMatrix) b);
                else if (a.isScalar() && MCObject.isList(b))
                    return ListStatistics.fillList(a, (MCObject.MCList) b);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions identityFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject a = args.get(0);

                // The size argument only has to pass isNumber here. Any further range or integer
                // check is left to MatrixOperations.identityMatrix.
                if (a.isNumber())
                    return MatrixOperations.identityMatrix(a);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions randMFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);

                // Both arguments must pass isNumber and are passed in their given order to
                // MatrixOperations.randomMatrix as MCObjects.
                if (m.isNumber() && n.isNumber())
                    return MatrixOperations.randomMatrix(m, n);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions augmentFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject a = args.get(0);
                MCObject b = args.get(1);

                // Both arguments must be the same kind of container. Two matrices go to
                // MatrixOperations.augment, two lists go to ListStatistics.concatenate, and a
                // matrix paired with a list gives TI_ERROR_DATA_TYPE.
                if (MCObject.isMatrix(a) && MCObject.isMatrix(b))
                    return MatrixOperations.augment((MCObject.MCMatrix) a, (MCObject.MCMatrix) b);
                else if (MCObject.isList(a) && MCObject.isList(b))
                    return ListStatistics.concatenate((MCObject.MCList) a, (MCObject.MCList) b);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions listToMatrFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // A single argument returns TI_ERROR_DATA_TYPE, while zero arguments or 100 and more
            // return TI_ERROR_ARGUMENT. Counts from 2 to 99 continue.
            if (args.size() == 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            else if (args.size() > 1 && args.size() < 100) {
                // The last argument is the target and must be a matrix; every earlier argument
                // must be a list. For (L1, L2, M), the lists {L1, L2} and the matrix M go to
                // fillFromLists.
                MCObject b = args.get(args.size() - 1);

                if (MCObject.isMatrix(b)) {
                    ArrayList<MCObject> lists = new ArrayList<>();

                    // The loop stops one short of the end, so the target matrix is never tested as
                    // a list.
                    for (int i = 0; i < args.size() - 1; ++i) {
                        MCObject c = args.get(i);

                        if (!MCObject.isList(c))
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                        lists.add(c);
                    }

                    // Lists arrive in argument order, which is the order fillFromLists receives
                    // them.
                    return MatrixOperations.fillFromLists(lists, (MCObject.MCMatrix) b);
                } else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions matrToListFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Accepted counts are 2 through 100 inclusive, one more than listToMatrFunction allows.
            if (args.size() > 1 && args.size() <= 100) {
                MCObject m = null;
                MCObject n = null;
                MCObject p = null;

                // With exactly three arguments all three are read up front, so the row-extraction
                // form can be recognised. m, n and p stay null for other counts, and that test is
                // skipped.
                if (args.size() == 3) {
                    m = args.get(0);
                    n = args.get(1);
                    p = args.get(2);
                }

                // Only the pattern (matrix, number, list) selects extractRow. Any other
                // three-argument mix, such as (matrix, list, list), falls through to the column
                // form below.
                if (args.size() == 3 && MCObject.isMatrix(m) && n.isNumber() && MCObject.isList(p)) {
                    return MatrixOperations.extractRow((MCObject.MCMatrix) m, n, (MCObject.MCList) p);
                } else {
                    m = args.get(0);

                    if (MCObject.isMatrix(m)) {
                        ArrayList<MCObject.MCList> lists = new ArrayList<>();
                        MCObject.MCMatrix matrix = (MCObject.MCMatrix) m;
                        // Take no more lists than the matrix has columns
                        long c = Math.min(args.size() - 1, matrix.columnCount());

                        // Arguments 1 through c are read. With a 2-column matrix and four
                        // arguments, c is min(3, 2) = 2, so arguments 1 and 2 must be lists and
                        // argument 3 is never checked or used.
                        for (int i = 1; (long) i < 1L + c; ++i) {
                            MCObject list = args.get(i);

                            if (!MCObject.isList(list))
                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                            lists.add((MCObject.MCList) list);
                        }

                        // appendColumns receives the matrix and the collected lists in argument
                        // order.
                        return MatrixOperations.appendColumns(matrix, lists);
                    } else
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions cumSumFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject m = args.get(0);

                // Matrix and list inputs use different routines, MatrixOperations.cumulativeSum
                // and ListStatistics.cumulativeSum. Scalars give TI_ERROR_DATA_TYPE.
                if (MCObject.isMatrix(m))
                    return MatrixOperations.cumulativeSum((MCObject.MCMatrix) m);
                else if (MCObject.isList(m))
                    return ListStatistics.cumulativeSum((MCObject.MCList) m);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Matrix-only cumulative sum through matrixUnary and MatrixOperations.cumulativeSumOp. A list
     * argument gives TI_ERROR_DATA_TYPE here, while cumSumFunction accepts it.
     */
    public static com.ralrotec.mcfunction.MCFunctions matrixCumSumFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.cumulativeSumOp);
        }
    };

    /**
     * One matrix passed through matrixUnary to MatrixOperations.gaussianEliminationOp;
     * rrefFunction below uses reducedEchelonFormOp in the same way.
     */
    public static com.ralrotec.mcfunction.MCFunctions refFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.gaussianEliminationOp);
        }
    };

    /**
     * matrixScalarScalar needs exactly three arguments in the order matrix, real, real. It passes
     * the two reals on as MCObjects to MatrixOperations.swapRowsOp.
     */
    public static com.ralrotec.mcfunction.MCFunctions rowSwapFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixScalarScalar(args, modes, extra, MatrixOperations.swapRowsOp);
        }
    };

    /**
     * Same matrix, real, real shape as rowSwapFunction, with MatrixOperations.combineRowsOp.
     */
    public static com.ralrotec.mcfunction.MCFunctions rowPlusFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixScalarScalar(args, modes, extra, MatrixOperations.combineRowsOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions mulRowFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 3) {
                MCObject x = args.get(0);
                MCObject m = args.get(1);
                MCObject y = args.get(2);

                // The argument order here is number, matrix, number, with the matrix second,
                // unlike rowSwapFunction. The three objects go to MatrixOperations.scaleRow in
                // that order.
                if (x.isNumber() && MCObject.isMatrix(m) && y.isNumber())
                    return MatrixOperations.scaleRow(x, (MCObject.MCMatrix) m, y);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions mulRowPlusFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 4) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);
                MCObject p = args.get(2);
                MCObject q = args.get(3);

                // Four arguments with the matrix second: number, matrix, number, number. They are
                // passed in that order to MatrixOperations.addScaledRow after each type check
                // passes.
                if (m.isNumber() && MCObject.isMatrix(n) && p.isNumber() && q.isNumber())
                    return MatrixOperations.addScaledRow(m, (MCObject.MCMatrix) n, p, q);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Matrix-only inverse through matrixUnary and MatrixOperations.inverseOp. reciprocalFunction
     * reaches MatrixOperations.inverse directly for a matrix and also accepts numbers and lists.
     */
    public static com.ralrotec.mcfunction.MCFunctions matrixInverseFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.inverseOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions crossProductFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);

                // Both arguments must be matrices, so lists are rejected here with
                // TI_ERROR_DATA_TYPE.
                if (MCObject.isMatrix(m) && MCObject.isMatrix(n))
                    return MatrixOperations.crossProduct((MCObject.MCMatrix) m, (MCObject.MCMatrix) n);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same count and matrix checks as crossProductFunction, with MatrixOperations.dotProduct. List
     * dot products go through listDotProduct instead.
     */
    public static com.ralrotec.mcfunction.MCFunctions dotProductFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);

                if (MCObject.isMatrix(m) && MCObject.isMatrix(n))
                    return MatrixOperations.dotProduct((MCObject.MCMatrix) m, (MCObject.MCMatrix) n);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * One matrix argument, handed to MatrixOperations.solveSystem, which builds the result.
     */
    public static com.ralrotec.mcfunction.MCFunctions crrFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject m = args.get(0);

                if (MCObject.isMatrix(m))
                    return MatrixOperations.solveSystem((MCObject.MCMatrix) m);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Runs ComplexFunctions.identity over a number, list or matrix through realUnaryOverArray. The
     * result keeps the input's shape, and complex elements are accepted.
     */
    public static com.ralrotec.mcfunction.MCFunctions conjFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.identity);
        }
    };

    /**
     * Applies ComplexFunctions.realPart with the same shape-preserving rules as conjFunction.
     */
    public static com.ralrotec.mcfunction.MCFunctions realFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.realPart);
        }
    };

    /**
     * Applies ComplexFunctions.imagPart with the same shape-preserving rules as conjFunction.
     */
    public static com.ralrotec.mcfunction.MCFunctions imagFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.imagPart);
        }
    };

    // In degree mode the result is converted from radians to degrees, element by element.
    public static com.ralrotec.mcfunction.MCFunctions angleFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // ComplexFunctions.toRealValue runs first. realUnaryOverArray returns new containers
            // and wrapped values, so the degree step below modifies its output, not the argument.
            MCObject output = BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.toRealValue);

            if (modes != null && modes.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                // Degree mode multiplies by 180/PI, so 0.7853981633974483 becomes 45.0. A scalar
                // is tested with isNumber, and list items and matrix elements must each pass
                // isNumber or the call ends with TI_ERROR_DATA_TYPE.
                if (output.isNumber()) {
                    output.Number = output.Number.scale(57.29577951308232);
                } else if (MCObject.isList(output)) {
                    MCObject.MCList list = (MCObject.MCList) output;

                    for (int i = 0; i < list.getItems().size(); ++i) {
                        MCObject j = (MCObject) list.getItems().get(i);

                        if (j.isNumber())
                            j.Number = j.Number.scale(57.29577951308232);
                        else
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                } else if (MCObject.isMatrix(output)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix) output;

                    // Matrix elements are scaled in their stored order, and the matrix dimensions
                    // stay the same.
                    for (int i = 0; i < matrix.getElements().size(); ++i) {
                        MCObject j = (MCObject) matrix.getElements().get(i);

                        if (j.isNumber())
                            j.Number = j.Number.scale(57.29577951308232);
                        else
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            }

            return output;
        }
    };

    /**
     * Applies ComplexFunctions.absolute to a number, list or matrix through realUnaryOverArray.
     */
    public static com.ralrotec.mcfunction.MCFunctions absFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.absolute);
        }
    };


    public static MCFunctions toRectFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            // In degree mode, arg holds the converted first argument. In radian mode paramArr
            // reaches realUnaryOverArray unchanged.
            MCObject arg;

            // In degree mode the first argument is converted to radians before evaluation
            if (modeSettings != null && modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                // With no arguments the conversion is skipped, and realUnaryOverArray reports
                // TI_ERROR_ARGUMENT.
                if (!paramArr.isEmpty()) {
                    try {
                        // A failing copy() is reported as TI_ERROR_DATA_TYPE instead of
                        // propagating the exception.
                        arg = paramArr.get(0).copy();
                    } catch (Exception ex) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    if (arg.isNumeric()) {
                        // Only the imaginary part is converted; the real part is kept. 3 + 90i
                        // becomes 3 + 1.5707963267948966i.
                        arg.Number = new Complex(arg.Number.getRealPart(), arg.Number.getImaginaryPart() * Math.PI / 180.0);
                    } else if (MCObject.isList(arg)) {
                        MCObject.MCList mcList = (MCObject.MCList) arg;

                        for (int i = 0; i < mcList.getList().size(); i++) {
                            MCObject elem = mcList.getList().get(i);

                            // List elements and matrix elements follow the same rule, and the
                            // first non-numeric element returns TI_ERROR_DATA_TYPE.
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

                    // The converted object replaces entry 0 of paramArr, so in degree mode the
                    // caller's list changes. A string or another type is written back unconverted
                    // and then rejected by realUnaryOverArray.
                    paramArr.set(0, arg);
                }
            }

            // ComplexFunctions.squareRoot is then applied element by element, keeping the number,
            // list or matrix shape.
            return BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, ComplexFunctions.squareRoot);
        }
    };

    public static MCFunctions toPolarFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            // ComplexFunctions.copy runs first over the number, list or matrix, so the degree step
            // below scales its result rather than the argument.
            MCObject resObj = (MCObject) BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, ComplexFunctions.copy);

            // In degree mode the result is converted from radians to degrees
            if (modeSettings != null && modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                // Degree mode keeps the real part and multiplies only the imaginary part by
                // 180/PI, so 2 + 3.141592653589793i becomes 2 + 180i.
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

                    // Matrix elements follow the same imaginary-part rule in stored order. A
                    // non-numeric element stops with TI_ERROR_DATA_TYPE.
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

    public static MCFunctions roundFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {

            // One or two arguments: the value to round comes first and the digit count second.
            if (paramArr.size() < 1 || paramArr.size() > 2)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

            // argList always ends up holding two entries, so the branches below can read argY
            // without a size check.
            ArrayList<MCObject> argList = new ArrayList<>();
            argList.add(paramArr.get(0));

            // The second argument defaults to 9 when omitted
            if (paramArr.size() == 1)
                argList.add(MCObject.wrapReal(9.0));
            else
                argList.add(paramArr.get(1));

            MCObject argX = argList.get(0);
            MCObject argY = argList.get(1);

            // A number, real or complex, is rounded directly. The digit count must be real in
            // every branch. A numeric value with a non-real count fails this test and the matrix
            // and list tests too, ending in TI_ERROR_DATA_TYPE.
            if ((argX.isNumeric() && argY.isReal())) {
                Result.ComplexResult cResult;

                if (argX.isNumeric() && argY.isReal())
                {
                    // The real part of argY is the digit count passed to
                    // CoreMath.roundComplexDecimals, so a one-argument call behaves like a
                    // two-argument call with 9.0.
                    cResult = CoreMath.roundComplexDecimals(argX.Number, argY.Number.getRealPart());

                    if (cResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(cResult.getErrorCode());

                    MCObject zPowerResult = MCObject.wrapDouble(cResult.getValue());

                    return (MCObject) zPowerResult;
                } else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else if (MCObject.isMatrix(argX) && argY.isReal()) {
                MCObject.MCMatrix mcMatrix = (MCObject.MCMatrix) argX;
                // The new matrix gets the source's rows and columns and a capacity of rows times
                // columns. Elements are appended in the source's stored order.
                MCObject.MCMatrix powerResult = new MCObject.MCMatrix(mcMatrix.getRowCount(), mcMatrix.getColCount(), mcMatrix.getRowCount() * mcMatrix.getColCount());

                for (int z = 0; z < mcMatrix.getElements().size(); z++) {
                    MCObject elem = mcMatrix.getElements().get(z);

                    if (elem.isNumeric()) {
                        Result.ComplexResult zPowerResult = CoreMath.roundComplexDecimals(elem.Number, argY.Number.getRealPart());

                        // The first element that fails to round returns its error, and the partly
                        // built matrix is dropped.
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
                // Each list element must be numeric. Results are wrapped with wrapDouble and
                // appended in order, so a two-item list gives a two-item result.
                MCObject.MCList powerResult = new MCObject.MCList(mcList.getList().size());

                for (int z = 0; z < mcList.getList().size(); z++) {
                    MCObject elem = mcList.getList().get(z);

                    if (elem.isNumeric()) {
                        Result.ComplexResult zPowerResult = CoreMath.roundComplexDecimals(elem.Number, argY.Number.getRealPart());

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
     * realUnaryOverArray applies CoreMath.truncate to a number, list or matrix and accepts complex
     * values, unlike ceilingFunction, which goes through the reals-only helper.
     */
    public static MCFunctions iPartFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, CoreMath.truncate);
        }
    };

    /**
     * CoreMath.fraction applied with the same shape-preserving rules as iPartFunction.
     */
    public static MCFunctions fPartFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, CoreMath.fraction);
        }
    };

    /**
     * CoreMath.floor applied with the same shape-preserving rules as iPartFunction.
     */
    public static MCFunctions floorFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.realUnaryOverArray(paramArr, modeSettings, graphWindowObj, CoreMath.floor);
        }
    };

    /**
     * All arguments go straight to ListStatistics.minimum, which does any count and type checking.
     */
    public static MCFunctions minFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) ListStatistics.minimum(paramArr);
        }
    };

    /**
     * All arguments go straight to ListStatistics.maximum.
     */
    public static MCFunctions maxFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) ListStatistics.maximum(paramArr);
        }
    };


    /**
     * binaryBroadcast accepts two reals, a list with a real in either order, or two equal-length
     * lists. lcm({4, 6}, 10) gives a two-item list of CoreMath.lcm(4, 10) and CoreMath.lcm(6, 10).
     */
    public static MCFunctions lcmFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, CoreMath.lcm);
        }
    };

    /**
     * CoreMath.gcd with the same broadcasting as lcmFunction.
     */
    public static MCFunctions gcdFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, CoreMath.gcd);
        }
    };

    /**
     * CoreMath.mod with the same broadcasting as lcmFunction; the list element or real keeps its
     * position as first or second operand.
     */
    public static MCFunctions modFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, CoreMath.mod);
        }
    };

    /**
     * CoreMath.intDivide with the same broadcasting as lcmFunction.
     */
    public static MCFunctions intDivideFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, CoreMath.intDivide);
        }
    };

    /**
     * numericUnaryOverArray accepts only real numbers and real elements, so a complex input gives
     * TI_ERROR_DATA_TYPE here.
     */
    public static MCFunctions ceilingFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.numericUnaryOverArray(paramArr, modeSettings, graphWindowObj, CoreMath.ceiling);
        }
    };

    /**
     * CoreMath.sign under the same reals-only rules as ceilingFunction.
     */
    public static MCFunctions signFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.numericUnaryOverArray(paramArr, modeSettings, graphWindowObj, CoreMath.sign);
        }
    };

    /**
     * CoreMath.hypot with binaryBroadcast pairing.
     */
    public static MCFunctions hypotFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, CoreMath.hypot);
        }
    };

    /**
     * CoreMath.bitShift with binaryBroadcast pairing.
     */
    public static MCFunctions shiftFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, CoreMath.bitShift);
        }
    };

    /**
     * These two use binaryScalar, while dbdFunction uses binaryBroadcast.
     */
    public static MCFunctions toNomFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            // binaryScalar needs exactly two reals, so a list in either position is a type error
            // here, while dbdFunction broadcasts over lists.
            return (MCObject) BuiltinFunctionTable.binaryScalar(paramArr, modeSettings, graphWindowObj, FinancialMath.nominalRateFn);
        }
    };

    /**
     * Two reals only, passed to FinancialMath.effectiveRateFn.
     */
    public static MCFunctions toEffFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryScalar(paramArr, modeSettings, graphWindowObj, FinancialMath.effectiveRateFn);
        }
    };

    /**
     * FinancialMath.dayCountFn through binaryBroadcast, so lists of equal length or a list with a
     * real are accepted.
     */
    public static MCFunctions dbdFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            return (MCObject) BuiltinFunctionTable.binaryBroadcast(paramArr, modeSettings, graphWindowObj, FinancialMath.dayCountFn);
        }
    };


    public static MCFunctions tvmPaymentFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object userData, ArrayList<MCObject> paramArr, MCObject.ModeSettings modeSettings, Object graphWindowObj) {
            // A blank ViewWindow is built first. It is then either replaced by
            // FinancialMath.createDefaultTvm when no window is supplied, or filled from the
            // supplied window.
            CUtility.ViewWindow viewWindow = new CUtility.ViewWindow();

            if (graphWindowObj == null)
                viewWindow = FinancialMath.createDefaultTvm();
            else {
                // The fourth parameter is cast to GraphWindow with no type test. Its fields go to
                // the ViewWindow as written rather than name for name: xMax takes yMin, yMin takes
                // xMax, xScale takes zMin, thetaMin takes xScale and thetaMax takes zScale.
                MCObject.GraphWindow gWindow = (MCObject.GraphWindow) graphWindowObj;
                viewWindow.xMin = gWindow.xMin;
                viewWindow.xMax = gWindow.yMin;
                viewWindow.yMin = gWindow.xMax;
                viewWindow.yMax = gWindow.yMax;
                viewWindow.xScale = gWindow.zMin;
                viewWindow.yScale = gWindow.yScale;
                viewWindow.thetaMin = gWindow.xScale;
                viewWindow.thetaMax = gWindow.zScale;
            }

            // Explicit arguments override the settings in order (yMax is never overridden)
            if (!paramArr.isEmpty()) {
                // Supplied arguments override ViewWindow slots in a fixed order: xMin, xMax, yMin,
                // xScale, yScale, thetaMin, thetaMax. Three arguments (360, 5, 100000) set xMin,
                // xMax and yMin, and the remaining slots keep their window or default values.
                MCObject arg1 = null, arg2 = null, arg3 = null, arg4 = null, arg5 = null, arg6 = null, arg7;

                if (paramArr.size() == 1) {
                    arg1 = paramArr.get(0);

                    // A non-real argument returns TI_ERROR_DATA_TYPE before any slot in that
                    // branch is written. Because viewWindow is local, a failed call leaves nothing
                    // behind.
                    if (!arg1.isReal())
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                    viewWindow.xMin = arg1.Number.getRealPart();
                } else if (paramArr.size() == 2) {
                    arg1 = paramArr.get(0);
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

            // Counts above seven returned TI_ERROR_ARGUMENT already. FinancialMath.solvePayment
            // receives the merged ViewWindow, and its RealResult becomes a real or an error
            // object.
            Result.RealResult resObj = FinancialMath.solvePayment(viewWindow);

            if (resObj.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return MCObject.fromStatusCode(resObj.getErrorCode());

            MCObject mcNum = MCObject.wrapReal(resObj.getValue());

            return mcNum;
        }
    };

    // Built-in function objects. Each one either reads its numeric arguments into a set of
    // values, or takes two numbers and one or two lists, and calls the matching solver in FinancialMath.
    public static MCFunctions tvmRateFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            // ok records the type check of whichever count branch runs. It is tested once after
            // the branches, so a non-real argument gives TI_ERROR_DATA_TYPE only after the count
            // has been accepted.
            boolean ok = true;

            ViewWindow view = new ViewWindow();
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                // Same GraphWindow-to-ViewWindow pairing as tvmPaymentFunction, with no type test
                // on the cast.
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // Arguments fill the slots xMin, yMin, yMax, xScale, yScale, thetaMin and thetaMax in
            // that order, and xMax is never set from an argument. Two arguments (360, -100000) set
            // xMin to 360 and yMin to -100000.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber() == true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber() == true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber() == true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            // A count above seven has already returned TI_ERROR_ARGUMENT, so a false ok here
            // always means a non-real argument.
            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // The solver needs these two values to have opposite signs.
            if ((view.yMin * view.xScale) > 0.0)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_NO_SIGN_CHNG);

            // This line is reached only when yMin and xScale have opposite signs or one of them is
            // zero. yMin -100000 with xScale 500 gives a negative product and the solver runs,
            // while 100 with 500 gives TI_ERROR_NO_SIGN_CHNG. Solver failures are turned into
            // errors with fromErrorCondition.
            RealResult r = FinancialMath.solveRate(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }
    };

    public static MCFunctions tvmPresentValueFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;
            ViewWindow view = new ViewWindow();
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                // Same GraphWindow-to-ViewWindow pairing as tvmPaymentFunction.
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // The slots for this solver are xMin, xMax, yMax, xScale, yScale, thetaMin and
            // thetaMax; yMin is the one never taken from an argument.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true)
                        view.xMin = a.Number.doubleValue();
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);

                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
               else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            // A false ok means the accepted branch found a non-real argument.
            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // There is no sign precondition here, unlike tvmRateFunction; the merged values go
            // straight to FinancialMath.solvePresentValue.
            RealResult r = FinancialMath.solvePresentValue(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }

    };

    public static MCFunctions tvmPeriodsFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;
            ViewWindow view = new ViewWindow();
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                // Same GraphWindow-to-ViewWindow pairing as tvmPaymentFunction.
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // The slots are xMax, yMin, yMax, xScale, yScale, thetaMin and thetaMax, so xMin keeps
            // its window or default value. A single argument therefore sets xMax, while the other
            // tvm entries set xMin.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true)
                        view.xMax = a.Number.doubleValue();
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMax = a.Number.doubleValue();
                        view.yMin = b.Number.doubleValue();
                        view.yMax = c.Number.doubleValue();
                        view.xScale = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
               else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // The merged ViewWindow goes to FinancialMath.solvePeriods, and failures are turned
            // into errors with fromErrorCondition.
            RealResult r = FinancialMath.solvePeriods(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }
    };

    public static MCFunctions tvmFutureValueFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            boolean ok = true;
            ViewWindow view = new ViewWindow();
            if (arg3==null) {
                view = FinancialMath.createDefaultTvm();
            }
            else {
                // Same GraphWindow-to-ViewWindow pairing as tvmPaymentFunction.
                GraphWindow graphWindow = (GraphWindow) arg3;
                view.xMin = graphWindow.xMin;
                view.xMax = graphWindow.yMin;
                view.yMin = graphWindow.xMax;
                view.yMax = graphWindow.yMax;
                view.xScale = graphWindow.zMin;
                view.yScale = graphWindow.yScale;
                view.thetaMin = graphWindow.xScale;
                view.thetaMax = graphWindow.zScale;
            }

            // The slots are xMin, xMax, yMin, yMax, yScale, thetaMin and thetaMax. xScale is never
            // set from an argument, and the fifth argument goes to yScale.
            if (arg1.size()!=0) {
                if (arg1.size()==1) {
                    MCObject a = arg1.get(0);
                    if (a!=null && a.isRealNumber()==true)
                        view.xMin = a.Number.doubleValue();
                    else
                        ok = false;
                }
                else
                if (arg1.size()==2) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==3) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==4) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==5) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==6) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
                else
                if (arg1.size()==7) {
                    MCObject a = arg1.get(0);
                    MCObject b = arg1.get(1);
                    MCObject c = arg1.get(2);
                    MCObject d = arg1.get(3);
                    MCObject e = arg1.get(4);
                    MCObject f = arg1.get(5);
                    MCObject g = arg1.get(arg1.size()-1);
                    if (a.isRealNumber()==true && b.isRealNumber()==true && c.isRealNumber()==true && d.isRealNumber()==true && e.isRealNumber()==true && f.isRealNumber()==true && g.isRealNumber()==true) {
                        view.xMin = a.Number.doubleValue();
                        view.xMax = b.Number.doubleValue();
                        view.yMin = c.Number.doubleValue();
                        view.yMax = d.Number.doubleValue();
                        view.yScale = e.Number.doubleValue();
                        view.thetaMin = f.Number.doubleValue();
                        view.thetaMax = g.Number.doubleValue();
                    }
                    else
                        ok = false;
                }
               else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
            }

            if (ok==false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            // The merged ViewWindow goes to FinancialMath.solveFutureValue; there is no sign check
            // beforehand.
            RealResult r = FinancialMath.solveFutureValue(view);
            if (r.getErrorCondition()!=ErrorCondition.TI_SUCCESS) {
                return MCObject.fromErrorCondition(r.getErrorCode());
            }
            return MCObject.wrapReal(r.getValue());
        }

    };

    public static MCFunctions npvFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object arg0, ArrayList<MCObject> arg1, ModeSettings arg2, Object arg3) {
            // Three arguments are number, number, list. Four arguments add a second list and go to
            // FinancialMath.netPresentValueDual. In each branch the last argument, fetched with
            // size() - 1, is the same as its fixed index.
            if (arg1.size()==3) {
                MCObject a = arg1.get(0);
                MCObject b = arg1.get(1);
                MCObject c = arg1.get(arg1.size()-1);
                if (a.isNumber()==true && b.isNumber()==true && MCObject.isList(c)==true) {
                    return FinancialMath.netPresentValue(a, b, (MCList)c);
                }
                else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            else
            if (arg1.size()==4) {
                MCObject a = arg1.get(0);
                MCObject b = arg1.get(1);
                MCObject c = arg1.get(2);
                MCObject d = arg1.get(arg1.size()-1);

                if (a.isNumber()==true && b.isNumber()==true && MCObject.isList(c)==true && MCObject.isList(d)==true)
                    return FinancialMath.netPresentValueDual(a, b, (MCList)c, (MCList)d);
                else
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            else
               return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };


    public static MCFunctions irrFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Two arguments, a numeric value and a list, go to FinancialMath.internalRateOfReturn.
            // Three arguments, a numeric value and two lists, go to internalRateOfReturnFreq.
            // Every path assigns result and shares the single return.
            if (inputList.size() == 2) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(inputList.size() - 1);

                if (firstArgument.isNumeric() && MCObject.isList(secondArgument)) {
                    result = FinancialMath.internalRateOfReturn(firstArgument, (MCObject.MCList) secondArgument);
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (inputList.size() == 3) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);
                MCObject thirdArgument = inputList.get(inputList.size() - 1);

                if (firstArgument.isNumeric() && MCObject.isList(secondArgument) && MCObject.isList(thirdArgument)) {
                    result = FinancialMath.internalRateOfReturnFreq(firstArgument, (MCObject.MCList) secondArgument, (MCObject.MCList) thirdArgument);
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions balFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // tvmVariables starts blank and is replaced by the defaults or filled from the window.
            // Only the window path is rescaled below.
            CUtility.ViewWindow tvmVariables = new CUtility.ViewWindow();
            MCObject result;

            if (graphData == null) {
                tvmVariables = FinancialMath.createDefaultTvm();
            } else {
                // The cast and field pairing match the tvm entries above.
                MCObject.GraphWindow graphWindowData = ((MCObject.GraphWindow) graphData);

                // Copy the given settings, then rescale the first two values
                tvmVariables.xMin     = graphWindowData.xMin;
                tvmVariables.xMax     = graphWindowData.yMin;
                tvmVariables.yMin     = graphWindowData.xMax;
                tvmVariables.yMax     = graphWindowData.yMax;
                tvmVariables.xScale   = graphWindowData.zMin;
                tvmVariables.yScale   = graphWindowData.yScale;
                tvmVariables.thetaMin = graphWindowData.xScale;
                tvmVariables.thetaMax = graphWindowData.zScale;

                // The window path multiplies xMin by thetaMin and divides xMax by yScale, after
                // the pairing above. With xMin 30 and thetaMin 12 the slot becomes 360; with xMax
                // 12 and yScale 12 it becomes 1. A yScale of 0 gives an infinite or NaN double,
                // not an exception.
                tvmVariables.xMin = tvmVariables.xMin * tvmVariables.thetaMin;
                tvmVariables.xMax = tvmVariables.xMax / tvmVariables.yScale;
            }

            // One real goes to FinancialMath.balanceAfterPayments; two reals go to
            // FinancialMath.cumulativeInterest. Values are read with realValue(), and any other
            // count gives TI_ERROR_ARGUMENT.
            if (inputList.size() == 1) {
                MCObject firstArgument = inputList.get(0);

                if (firstArgument.isReal()) {
                    // The solver result is unwrapped the same way in every branch: a failure
                    // condition becomes a status object, and a success value is wrapped as a real.
                    Result.RealResult balanceAfter = FinancialMath.balanceAfterPayments(tvmVariables, firstArgument.Number.realValue());
                    if (balanceAfter.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        result = MCObject.fromStatusCode(balanceAfter.getErrorCode());
                    } else {
                        result = MCObject.wrapReal(balanceAfter.getValue());
                    }
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (inputList.size() == 2) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);

                if (firstArgument.isReal() && secondArgument.isReal()) {
                    Result.RealResult cumulativeInterest = FinancialMath.cumulativeInterest(tvmVariables,
                            firstArgument.Number.realValue(),
                            secondArgument.Number.realValue());
                    if (cumulativeInterest.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        result = MCObject.fromStatusCode(cumulativeInterest.getErrorCode());
                    } else {
                        result = MCObject.wrapReal(cumulativeInterest.getValue());
                    }
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions sumPrnFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            CUtility.ViewWindow tvmVariables = new CUtility.ViewWindow();
            MCObject result;

            if (graphData == null) {
                tvmVariables = FinancialMath.createDefaultTvm();
            } else {
                MCObject.GraphWindow graphWindowData = ((MCObject.GraphWindow) graphData);

                // Copy the given settings, then rescale the first two values
                tvmVariables.xMin     = graphWindowData.xMin;
                tvmVariables.xMax     = graphWindowData.yMin;
                tvmVariables.yMin     = graphWindowData.xMax;
                tvmVariables.yMax     = graphWindowData.yMax;
                tvmVariables.xScale   = graphWindowData.zMin;
                tvmVariables.yScale   = graphWindowData.yScale;
                tvmVariables.thetaMin = graphWindowData.xScale;
                tvmVariables.thetaMax = graphWindowData.zScale;

                // The same rescaling as balFunction, applied only when a window was supplied.
                tvmVariables.xMin = tvmVariables.xMin * tvmVariables.thetaMin;
                tvmVariables.xMax = tvmVariables.xMax / tvmVariables.yScale;
            }

            // Two reals call FinancialMath.cumulativePrincipal and three reals call
            // FinancialMath.cumulativeInterestRounded, each with the ViewWindow followed by the
            // arguments in order.
            if (inputList.size() == 2) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);

                if (firstArgument.isReal() && secondArgument.isReal()) {
                    Result.RealResult cumulativeInterest = FinancialMath.cumulativePrincipal(tvmVariables,
                            firstArgument.Number.realValue(),
                            secondArgument.Number.realValue());
                    if (cumulativeInterest.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        result = MCObject.fromStatusCode(cumulativeInterest.getErrorCode());
                    } else {
                        result = MCObject.wrapReal(cumulativeInterest.getValue());
                    }
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (inputList.size() == 3) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);
                MCObject thirdArgument = inputList.get(2);

                if (firstArgument.isReal() && secondArgument.isReal() && thirdArgument.isReal()) {
                    Result.RealResult cumulativeInterest = FinancialMath.cumulativeInterestRounded(tvmVariables,
                            firstArgument.Number.realValue(),
                            secondArgument.Number.realValue(),
                            thirdArgument.Number.realValue());
                    if (cumulativeInterest.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        result = MCObject.fromStatusCode(cumulativeInterest.getErrorCode());
                    } else {
                        result = MCObject.wrapReal(cumulativeInterest.getValue());
                    }
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions sumIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            CUtility.ViewWindow tvmVariables = new CUtility.ViewWindow();
            MCObject result;

            if (graphData == null) {
                tvmVariables = FinancialMath.createDefaultTvm();
            } else {
                MCObject.GraphWindow graphWindowData = ((MCObject.GraphWindow) graphData);

                // Copy the given settings, then rescale the first two values
                tvmVariables.xMin     = graphWindowData.xMin;
                tvmVariables.xMax     = graphWindowData.yMin;
                tvmVariables.yMin     = graphWindowData.xMax;
                tvmVariables.yMax     = graphWindowData.yMax;
                tvmVariables.xScale   = graphWindowData.zMin;
                tvmVariables.yScale   = graphWindowData.yScale;
                tvmVariables.thetaMin = graphWindowData.xScale;
                tvmVariables.thetaMax = graphWindowData.zScale;

                // The same rescaling as balFunction, applied only when a window was supplied.
                tvmVariables.xMin = tvmVariables.xMin * tvmVariables.thetaMin;
                tvmVariables.xMax = tvmVariables.xMax / tvmVariables.yScale;
            }

            // Two reals call FinancialMath.interestFromPayments and three reals call
            // FinancialMath.cumulativePrincipalRounded.
            if (inputList.size() == 2) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);

                if (firstArgument.isReal() && secondArgument.isReal()) {
                    Result.RealResult interestFromPayments = FinancialMath.interestFromPayments(tvmVariables,
                            firstArgument.Number.realValue(),
                            secondArgument.Number.realValue());

                    if (interestFromPayments.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        result = MCObject.fromStatusCode(interestFromPayments.getErrorCode());
                    } else {
                        result = MCObject.wrapReal(interestFromPayments.getValue());
                    }
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (inputList.size() == 3) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);
                MCObject thirdArgument = inputList.get(2);

                if (firstArgument.isReal() && secondArgument.isReal() && thirdArgument.isReal()) {
                    Result.RealResult cumulativePrincipal = FinancialMath.cumulativePrincipalRounded(tvmVariables,
                            firstArgument.Number.realValue(),
                            secondArgument.Number.realValue(),
                            thirdArgument.Number.realValue());
                    if (cumulativePrincipal.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        result = MCObject.fromStatusCode(cumulativePrincipal.getErrorCode());
                    } else {
                        result = MCObject.wrapReal(cumulativePrincipal.getValue());
                    }
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions sortAFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // One list runs the unary view of ListStatistics.ascendingSort. Two or more arguments
            // run the variadic view, which needs every argument to be a list and fewer than 1000
            // of them. No arguments gives TI_ERROR_ARGUMENT.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.ascendingSort);
            } else if (inputList.size() >= 2) {
                result = BuiltinFunctionTable.variadicListFunction(inputList, modeSettings, graphData, (MCFunctions.ListVariadicFunction) ListStatistics.ascendingSort);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions sortDFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-many split as sortAFunction, over ListStatistics.descendingSort.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.descendingSort);
            } else if (inputList.size() >= 2) {
                result = BuiltinFunctionTable.variadicListFunction(inputList, modeSettings, graphData, (MCFunctions.ListVariadicFunction) ListStatistics.descendingSort);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions deltaListFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // One list passed through listUnary to ListStatistics.adjacentDifferences.
            return BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, ListStatistics.adjacentDifferences);
        }
    };

    public static MCFunctions meanFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // One list uses the unary view of ListStatistics.mean and two lists use the binary
            // view. Both helpers reject non-list arguments with TI_ERROR_DATA_TYPE.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.mean);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.mean);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions medianFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-two list split as meanFunction, over ListStatistics.median.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.median);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.median);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions firstQuartileFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-two list split, over ListStatistics.firstQuartile.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.firstQuartile);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.firstQuartile);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions thirdQuartileFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-two list split, over ListStatistics.thirdQuartile.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.thirdQuartile);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.thirdQuartile);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions sumFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // One list uses the unary view. Three arguments must be a list followed by two reals
            // and go through listScalarScalar. Two arguments is not an accepted count.
            if (inputList.size() == 1) {
                result =BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.sum);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.listScalarScalar(inputList, modeSettings, graphData, (MCFunctions.ListTernaryMixedFunction) ListStatistics.sum);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions prodFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-three split as sumFunction, over ListStatistics.product.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.product);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.listScalarScalar(inputList, modeSettings, graphData, (MCFunctions.ListTernaryMixedFunction) ListStatistics.product);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions stdDevFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-two list split, over ListStatistics.standardDeviation.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.standardDeviation);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.standardDeviation);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions varianceFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Same one-or-two list split, over ListStatistics.variance.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.variance);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.variance);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions normalPdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // One real or three reals select scalarUnary or ternaryScalar over the same normalPdf
            // object. No list broadcasting is done.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.scalarUnary(inputList, modeSettings, graphData, ProbabilityDistributions.normalPdf);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.normalPdf);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions normalCdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // One, two or four reals; three arguments give TI_ERROR_ARGUMENT.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.scalarUnary(inputList, modeSettings, graphData, ProbabilityDistributions.normalCdf);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.normalCdf);
            } else if (inputList.size() == 4) {
                result = BuiltinFunctionTable.quaternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.normalCdf);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions invNormFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // One or three reals over ProbabilityDistributions.normalQuantile.
            if (inputList.size() == 1) {
                result = BuiltinFunctionTable.scalarUnary(inputList, modeSettings, graphData, ProbabilityDistributions.normalQuantile);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.normalQuantile);
            }  else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions invTFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // Always routed through binaryScalar with ProbabilityDistributions.studentTCdf, so it
            // takes exactly two reals.
            return BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTCdf);
        }
    };

    public static MCFunctions tPdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // Exactly two reals, passed to ProbabilityDistributions.studentTPdf.
            return BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTPdf);
        }
    };

    public static MCFunctions tCdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Two or three reals over ProbabilityDistributions.studentTIncompleteBeta.
            if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTIncompleteBeta);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTIncompleteBeta);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions chiSquarePdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // Exactly two reals, passed to ProbabilityDistributions.chiSquarePdf.
            return BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.chiSquarePdf);
        }
    };

    public static MCFunctions chiSquareCdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Two or three reals over ProbabilityDistributions.chiSquareCdf.
            if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.chiSquareCdf);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.chiSquareCdf);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions fPdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // Exactly three reals through ternaryScalar.
            return BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.fPdf);
        }
    };

    public static MCFunctions fCdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // The explicit casts choose the ternary or the quaternary view of the same fCdf
            // object.
            if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, (MCFunctions.RealTernaryFunction) ProbabilityDistributions.fCdf);
            } else if (inputList.size() == 4) {
                result = BuiltinFunctionTable.quaternaryScalar(inputList, modeSettings, graphData, (MCFunctions.RealQuaternaryFunction) ProbabilityDistributions.fCdf);
            }  else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };


    public static MCFunctions binomPdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // Two arguments build a list over every k from 0 to n. Three arguments evaluate at one
            // k, or at each item of a k list.
            if (arguments.size() == 2) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                // The test here is isNumber. The three-number form also passes through
                // ternaryScalar, which applies its own isReal check.
                if (nExpr.isNumber() && pExpr.isNumber()) {
                    // the result holds one entry per value from 0 to n
                    if (nExpr.Number.getValue() > 1000.0) {
                        // A count above 1000 stops with TI_ERROR_MEMORY before any value is
                        // computed.
                        return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_MEMORY);
                    }
                    // i runs from 0 while i <= n. n = 3 gives four entries for i = 0, 1, 2 and 3,
                    // a non-whole n such as 2.5 stops at 2, and a negative n gives an empty list.
                    for (int i = 0; i <= nExpr.Number.getValue();
                         i++) {
                        RealResult distribution = ProbabilityDistributions.binomialPmfValue(
                                nExpr.Number.getValue(), pExpr.Number.getValue(), (double) i);
                        // The first failing term ends the call with its error, and no partial list
                        // is returned.
                        if (distribution.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(
                                    distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (arguments.size() == 3) {
                MCObject nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                MCObject kExpr = arguments.get(2);
                if (nExpr.isNumber() && pExpr.isNumber() && kExpr.isNumber()) {
                    return BuiltinFunctionTable.ternaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.binomialPmf);
                } else if (nExpr.isNumber() && pExpr.isNumber() && MCObject.isList(kExpr)) {
                    // In the list form, n and p stay fixed and one value is produced per k entry,
                    // in list order.
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList kList = (MCObject.MCList) kExpr;
                    for (MCObject kEntry : kList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.binomialPmfValue(nExpr.Number.getValue(), pExpr.Number.getValue(), kEntry.Number.getValue());
                        if (distribution.getErrorCondition() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same shape as binomPdfFunction, but every value comes from the binomial cumulative distribution.
     * For n = 2 the two-argument form returns the cumulative values at k = 0, 1 and 2.
     */
    public static MCFunctions binomCdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 2) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject
                        nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                if (nExpr.isNumber() && pExpr.isNumber()) {
                    // the result holds one entry per value from 0 to n
                    if (nExpr.Number.getValue() > 1000.0) {
                        // This is the same 1000 cap as in binomPdfFunction, so both lists have the same
                        // maximum length.
                        return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_MEMORY);
                    }
                    // The same 0-to-n loop and 1000 limit as binomPdfFunction, calling
                    // ProbabilityDistributions.binomialCdfValue for each i.
                    for (int i = 0; i <= nExpr.Number.getValue();
                         i++) {
                        RealResult distribution = ProbabilityDistributions.binomialCdfValue(
                                nExpr.Number.getValue(), pExpr.Number.getValue(), (double) i);
                        if (distribution.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(
                                    distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (arguments.size() == 3) {
                MCObject nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                MCObject kExpr = arguments.get(2);
                if (nExpr.isNumber() && pExpr.isNumber() && kExpr.isNumber()) {
                    return BuiltinFunctionTable.ternaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.binomialCdf);
                } else if (nExpr.isNumber() && pExpr.isNumber() && MCObject.isList(kExpr)) {
                    // In the list form, each k entry gives one cumulative value, in list order.
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList kList = (MCObject.MCList) kExpr;
                    for (MCObject kEntry : kList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.binomialCdfValue(nExpr.Number.getValue(), pExpr.Number.getValue(), kEntry.Number.getValue());
                        if (distribution.getErrorCondition() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions poissonPdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // Exactly two arguments. The first must be a number; the second may be a number,
            // handled by binaryScalar, or a list, giving one value per entry.
            if (arguments.size() == 2) {
                MCObject xExpr = arguments.get(0);
                MCObject lExpr = arguments.get(1);
                if (xExpr.isNumber() && lExpr.isNumber()) {
                    return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.poissonPmf);
                } else if (xExpr.isNumber() && MCObject.isList(lExpr)) {
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList lList = (MCObject.MCList) lExpr;
                    // Each list entry is paired with the fixed first value, and the first failure
                    // ends the call.
                    for (MCObject lEntry : lList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.poissonPmfValue(xExpr.Number.getValue(), lEntry.Number.getValue());
                        if (distribution.getErrorCondition() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Poisson cumulative counterpart of poissonPdfFunction, with the same argument rules: two arguments,
     * the first a number and the second a number or a list.
     */
    public static MCFunctions poissonCdfFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // Two numbers go through binaryScalar. A number followed by a list gives one
            // poissonCdfValue per list entry.
            if (arguments.size() == 2) {
                MCObject xExpr = arguments.get(0);
                MCObject lExpr = arguments.get(1);
                if (xExpr.isNumber() && lExpr.isNumber()) {
                    return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.poissonCdf);
                } else if (xExpr.isNumber() && MCObject.isList(lExpr)) {
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList lList = (MCObject.MCList) lExpr;
                    // Same per-entry loop as poissonPdfFunction.
                    for (MCObject lEntry : lList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.poissonCdfValue(xExpr.Number.getValue(), lEntry.Number.getValue());
                        if (distribution.getErrorCondition() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions geometPdfFunction =
            new MCFunctions() {
                @Override
                public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
                    // Exactly two arguments. A number with a number goes through binaryScalar, and
                    // a number with a list gives one geometricPmfValue per entry.
                    if (arguments.size() == 2) {
                        MCObject rExpr = arguments.get(0);
                        MCObject pExpr = arguments.get(1);
                        if (rExpr.isNumber() && pExpr.isNumber()) {
                            return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                                    ProbabilityDistributions.geometricPmf);
                        } else if (rExpr.isNumber() && MCObject.isList(pExpr)) {
                            MCObject.MCList result = new MCObject.MCList();
                            MCObject.MCList pList = (MCObject.MCList) pExpr;
                            // The first argument stays fixed and each list entry supplies the
                            // second.
                            for (MCObject pEntry : pList.getValue()) {
                                RealResult distribution = ProbabilityDistributions.geometricPmfValue(rExpr.Number.getValue(), pEntry.Number.getValue());
                                if (distribution.getErrorCondition() !=
                                        CUtility.ErrorCondition.TI_SUCCESS) {
                                    return MCObject.makeError(distribution.getError());
                                }
                                result.getValue().add(
                                        MCObject.makeNumberValue(distribution.getValue()));
                            }
                            return result;
                        } else {
                            return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }
                    return MCObject.makeErrorStatus(
                            CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                }
            };

    /**
     * Geometric cumulative counterpart of geometPdfFunction, with the same argument rules.
     */
    public static MCFunctions geometCdfFunction =
            new MCFunctions() {
                @Override
                public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
                    // Same two-argument rules as geometPdfFunction, over geometricCdf and
                    // geometricCdfValue.
                    if (arguments.size() == 2) {
                        MCObject rExpr = arguments.get(0);
                        MCObject pExpr = arguments.get(1);
                        if (rExpr.isNumber() && pExpr.isNumber()) {
                            return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                                    ProbabilityDistributions.geometricCdf);
                        } else if (rExpr.isNumber() && MCObject.isList(pExpr)) {
                            MCObject.MCList result = new MCObject.MCList();
                            MCObject.MCList pList = (MCObject.MCList) pExpr;
                            for (MCObject pEntry : pList.getValue()) {
                                RealResult distribution = ProbabilityDistributions.geometricCdfValue(rExpr.Number.getValue(), pEntry.Number.getValue());
                                if (distribution.getErrorCondition() !=
                                        CUtility.ErrorCondition.TI_SUCCESS) {
                                    return MCObject.makeError(distribution.getError());
                                }
                                result.getValue().add(
                                        MCObject.makeNumberValue(distribution.getValue()));
                            }
                            return result;
                        } else {
                            return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }
                    return MCObject.makeErrorStatus(
                            CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                }
            };

    public static MCFunctions randomVector = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // No arguments returns one value from ProbabilityMath.random; one argument returns a
            // list of that many values.
            if (arguments.size() == 0) {
                RealResult random = ProbabilityMath.random();
                if (random.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    return MCObject.makeError(random.getError());
                }
                return MCObject.makeNumberValue(random.getValue());
            } else if (arguments.size() == 1) {
                MCObject rangeExpr = arguments.get(0);
                if (rangeExpr.isNumber()) {
                    // the count must be a whole number of at least 1
                    if (CUtility.isInteger(rangeExpr.Number.getValue()) &&
                            (!(rangeExpr.Number.getValue() < 1.0))) {
                        // A count of 3 makes three separate ProbabilityMath.random calls. The loop
                        // counter is a long compared against the double count.
                        MCObject.MCList result = new MCObject.MCList();
                        for (long i = 0L; i < rangeExpr.Number.getValue();
                             i += 1L) {
                            RealResult random = ProbabilityMath.random();
                            if (random.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                                return MCObject.makeError(random.getError());
                            }
                            result.getValue().add(
                                    MCObject.makeNumberValue(random.getValue()));
                        }
                        return result;
                    } else {
                        // A count below 1, or one that CUtility.isInteger rejects, gives
                        // TI_ERROR_DOMAIN; a non-number gives TI_ERROR_DATA_TYPE.
                        return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                    }
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * nPrFunction through randBinFunction only choose a shared helper and an operation. The argument
     * count and type checks happen inside that helper.
     */
    public static MCFunctions nPrFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments,
                                      MCObject.ModeSettings settings, Object equationTable) {
            // binaryBroadcast lets either argument be a list, so nPr(5, {1, 2}) yields two values
            // from ProbabilityMath.permutation.
            return BuiltinFunctionTable.binaryBroadcast(arguments, settings, equationTable,
                    ProbabilityMath.permutation);
        }
    };

    public static MCFunctions nCrFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // ProbabilityMath.combination with the same broadcasting as nPrFunction.
            return BuiltinFunctionTable.binaryBroadcast(arguments, settings, equationTable,
                    ProbabilityMath.combination);
        }
    };

    /**
     * One real, or a list of reals, each passed to ProbabilityMath.factorial. A list result keeps
     * the input order.
     */
    public static MCFunctions factorialFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant,
                                      ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This one goes through numericScalarOverList, so it takes a different argument shape
            // from the binary helpers around it.
            return BuiltinFunctionTable.numericScalarOverList(arguments, settings, equationTable,
                    ProbabilityMath.factorial);
        }
    };

    /**
     * Two reals give one value. A third real, a positive whole count, gives a list of that many
     * calls with the same two parameters.
     */
    public static MCFunctions randIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // randIntFunction, randNormFunction and randBinFunction all use binaryScalarOrRange and differ only
            // in the operation passed.
            return BuiltinFunctionTable.binaryScalarOrRange(arguments, settings, equationTable,
                    ProbabilityMath.randomInteger);
        }
    };

    public static MCFunctions randNormFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object
                                              constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings,
                                      Object equationTable) {
            // Same two-or-three-real rules as randIntFunction, with ProbabilityMath.randomNormal.
            return BuiltinFunctionTable.binaryScalarOrRange(arguments, settings, equationTable,
                    ProbabilityMath.randomNormal);
        }
    };

    public static MCFunctions randBinFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // Same rules, with ProbabilityMath.randomBinomial.
            return BuiltinFunctionTable.binaryScalarOrRange(arguments, settings, equationTable, ProbabilityMath.randomBinomial);
        }
    };

    public static MCFunctions randIntNoRepFunction =
            new MCFunctions() {
                @Override
                public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
                    // Exactly two numbers, whose values are passed to
                    // ProbabilityMath.shuffledRange, which builds the result; a count argument is
                    // not accepted.
                    if (arguments.size() == 2) {
                        MCObject lowerExpr = arguments.get(0);
                        MCObject upperExpr = arguments.get(1);
                        if (lowerExpr.isNumber() && upperExpr.isNumber()) {
                            return ProbabilityMath.shuffledRange(lowerExpr.Number.getValue(),
                                    upperExpr.Number.getValue());
                        } else {
                            return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }
                    return MCObject.makeErrorStatus(
                            CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                }
            };

    /**
     * elementNameFunction through atomicNumberFunction share one pattern. A number selects an element by
     * atomic number, a string selects it by symbol, and anything else is a data type error. A failed lookup
     * returns its own error unchanged.
     */
    public static MCFunctions elementNameFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // Looks up through the shared PeriodicTable from getInstance: nameByIndex for a
            // number, nameByKey for a string's text.
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // A failed lookup is returned through makeError with the lookup's own error,
                    // so the caller sees the table's condition unchanged.
                    TextResult lookup = BuiltinFunctionTable.getInstance().nameByIndex(nExpr.Number.getValue());
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().nameByKey(name);
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions germanElementNameFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant,
                                      ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This entry looks up through symbolByIndex and symbolByKey on the shared table.
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Same lookup as elementNameFunction, but reads the German name instead of the
                    // English name.
                    TextResult lookup = BuiltinFunctionTable.getInstance().symbolByIndex(nExpr.Number.getValue());
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().symbolByKey(name);
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions frenchElementNameFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This entry looks up through unitByIndex and unitByKey on the shared table.
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Reads the French name, with the same index and key rules.
                    TextResult lookup = BuiltinFunctionTable.getInstance().unitByIndex(nExpr.Number.getValue());
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().unitByKey(name);
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions spanishElementNameFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This entry looks up through categoryByIndex and categoryByKey on the shared table.
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Reads the Spanish name, with the same index and key rules.
                    TextResult lookup = BuiltinFunctionTable.getInstance().categoryByIndex(nExpr.Number.getValue());
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().categoryByKey(name);
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions italianElementNameFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This entry looks up through descriptionByIndex and descriptionByKey on the shared
            // table.
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Reads the Italian name, with the same index and key rules.
                    TextResult lookup = BuiltinFunctionTable.getInstance().descriptionByIndex(nExpr.Number.getValue());
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().descriptionByKey(name);
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions atomicNumberFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // valueByIndex and valueByKey return a RealResult, so the result is wrapped with
            // makeNumberValue instead of makeStringValue.
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    RealResult lookup = BuiltinFunctionTable.getInstance().valueByIndex(nExpr.Number.getValue());
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeNumberValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    RealResult lookup = BuiltinFunctionTable.getInstance().valueByKey(name);
                    if (lookup.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeNumberValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };


    /**
     * The one PeriodicTable shared by every lookup entry; it stays null until the first
     * getInstance call.
     */
    private static PeriodicTable helper;
    /**
     * Creates the table on the first call and returns that same object on every later call, so all
     * lookup entries read one table.
     */
    public static PeriodicTable getInstance() {
        if(helper != null)
            return helper;

        helper = new PeriodicTable();
        return helper;
    }

    public static MCFunctions groupNumberFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                // This family tests isReal and passes Number.getReal(), while the element-name
                // entries above test isNumber. A number that fails isReal falls to
                // TI_ERROR_DATA_TYPE.
                if(object.isReal()) {
                    Result.RealResult result = getInstance().getGroup(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    // A string is looked up by its getString() text through getGroupBySymbol, and
                    // errors become status objects from the lookup's code.
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getGroupBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same shape as groupNumberFunction, but the lookups are getPeriod and getPeriodBySymbol.
     */
    public static MCFunctions periodFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            // Number-or-symbol lookup through getPeriod and getPeriodBySymbol.
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getPeriod(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getPeriodBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same shape as groupNumberFunction, but the lookups are getMass and getMassBySymbol.
     */
    public static MCFunctions atomicMassFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            // Number-or-symbol lookup through getMass and getMassBySymbol.
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMass(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMassBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions meltingPointFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            // Lookup by number uses getMeltingPoint and lookup by string uses
            // getMeltingPointBySymbol. A lookup error is returned before the NaN test.
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    // The value is returned in the table's own unit, with no conversion.
                    Result.RealResult result = getInstance().getMeltingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMeltingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getBoilingPoint or getBoilingPointBySymbol, with the same NaN-to-TI_ERROR_UNKNOWN
     * rule as meltingPointFunction.
     */
    public static MCFunctions boilingPointFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getBoilingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getBoilingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions meltingPointFahrenheitFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMeltingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    // The looked-up value v is returned as 1.8 * v + 32, so 100 gives 212 and -40
                    // gives -40.
                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMeltingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions boilingPointFahrenheitFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getBoilingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    // The same 1.8 * v + 32 conversion as meltingPointFahrenheitFunction, applied
                    // to the boiling-point value.
                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getBoilingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions meltingPointKelvinFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMeltingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    // The looked-up value plus 273.15, so 0 gives 273.15.
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMeltingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions boilingPointKelvinFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getBoilingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    // The boiling-point value plus 273.15.
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getBoilingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions densityFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            // Number-or-symbol lookup through getDensity and getDensityBySymbol. Unlike the
            // melting and boiling entries, a NaN value is returned as is.
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getDensity(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getDensityBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions molarMassFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                // Only a string is accepted; numbers give TI_ERROR_DATA_TYPE.
                if(MCObject.isString(object)) {

                    String arg = ((MCObject.MCString) object).getString();

                    // computeComposition parses the text into an EvalState. Its value field is the
                    // result, and on failure its errorCode field becomes the status object.
                    CUtility.EvalState state =  getInstance().computeComposition(arg);
                    if(state.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(state.errorCode);
                    }

                    return MCObject.wrapReal(state.value);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Parses the string like molarMassFunction. It then returns one real per parsed entry, taken
     * from that entry's atomic number.
     */
    public static MCFunctions massInfoFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(MCObject.isString(object)) {

                    String arg = ((MCObject.MCString) object).getString();

                    CUtility.EvalState state =  getInstance().computeComposition(arg);
                    if(state.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(state.errorCode);
                    }

                    MCObject.MCList list = new MCObject.MCList();
                    // Entries 0 through position - 1 of state.entries are read, so position gives
                    // the number of parsed entries. The type field of each entry becomes one real
                    // in the list.
                    for(int i = 0 ; i<state.position; ++i) {
                        list.getList().add(MCObject.wrapReal(state.entries[i].type));
                    }

                    return list;
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Parses the string like molarMassFunction. It returns a dictionary titled with the input
     * string, with one key per parsed entry's symbol.
     */
    public static MCFunctions massIndexFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(MCObject.isString(object)) {

                    MCObject.MCString string = (MCObject.MCString)object;

                    String arg = string.getString();

                    CUtility.EvalState state =  getInstance().computeComposition(arg);
                    if(state.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(state.errorCode);
                    }

                    // The dictionary title is the input text.
                    MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
                    dictionary.Title = string.getString();

                    // Each parsed entry adds its name as a key, with a three-item list {flags,
                    // lower, upper} as the value. The key is also appended to getOrder(), so the
                    // order follows the parse order.
                    for(int i = 0 ; i<state.position; ++i) {
                        MCObject.MCList list = new MCObject.MCList();
                        list.getList().add(MCObject.wrapReal(state.entries[i].flags));
                        list.getList().add(MCObject.wrapReal(state.entries[i].lower));
                        list.getList().add(MCObject.wrapReal(state.entries[i].upper));
                        String orderString = state.entries[i].name;
                        dictionary.getDictionary().put(orderString,list);
                        dictionary.getOrder().add(orderString);
                    }

                    return dictionary;
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    // Applies a binary real function to two reals, a real and a list, or two lists of equal length
    public static MCObject applyBinaryOp(ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context, MCFunctions.RealBinaryFunction binaryFunction) {
        // Exactly two arguments, else TI_ERROR_ARGUMENT. The types pick one of four shapes, and
        // any other combination, such as a matrix or a complex number, gives TI_ERROR_DATA_TYPE.
        if(arguments.size() == 2) {
            MCObject first = arguments.get(0);
            MCObject second = arguments.get(1);

            // Real with real returns one wrapDouble value. This branch compares the integer error
            // code with TI_SUCCESS.getValue(), where the others compare conditions.
            if(first.isReal() && second.isReal()) {
                Result.RealResult result = binaryFunction.applyRealBinary(first.Number.getReal(), second.Number.getReal());
                if(result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                    return MCObject.fromStatusCode(result.getErrorCode());
                }

                return MCObject.wrapDouble(result.getValue());
            }
            else if(first.isReal() && MCObject.isList(second)) {
                // Real with list computes f(first, item) for each item, so 2 with {1, 2, 3} gives
                // {f(2,1), f(2,2), f(2,3)}. An empty list is TI_ERROR_INVALID_DIM, and the first
                // non-real item or failing call ends the loop.
                MCObject.MCList result = new MCObject.MCList();
                MCObject.MCList listt = (MCObject.MCList)second;

                if (listt.getList().size() < 1) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }

                for (int ii = 0; ii < listt.getList().size(); ii++) {
                    MCObject value = (MCObject) listt.getList().get(ii);

                    if (!value.isReal()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    Result.RealResult real = binaryFunction.applyRealBinary(first.Number.getReal(), value.Number.getReal());
                    if (real.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(real.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(real.getValue()));
                }
                return result;

            }
            else if(MCObject.isList(first) && second.isReal()) {
                // List with real keeps the list element as the first operand, so {1, 2} with 5
                // gives {f(1,5), f(2,5)}.
                MCObject.MCList result = new MCObject.MCList();
                MCObject.MCList listt = (MCObject.MCList)first;

                if (listt.getList().size() < 1) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }

                for (int ii = 0; ii < listt.getList().size(); ii++) {
                    MCObject value = (MCObject) listt.getList().get(ii);

                    if (!value.isReal()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    Result.RealResult real = binaryFunction.applyRealBinary(value.Number.getReal(), second.Number.getReal());
                    if (real.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromErrorCode(real.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(real.getValue()));
                }
                return result;
            }
            else if(MCObject.isList(first) && MCObject.isList(second)) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject.MCList listt = (MCObject.MCList)first;
                MCObject.MCList second_listt = (MCObject.MCList)second;

                // Both lists must be non-empty, and that is tested before their lengths are
                // compared. {} with {1} therefore reports TI_ERROR_INVALID_DIM rather than
                // TI_ERROR_DIM_MISMATCH.
                if ((listt.getList().size() < 1) || (second_listt.getList().size() < 1)) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }

                if(listt.getList().size() != second_listt.getList().size()) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                }

                for (int ii = 0; ii < listt.getList().size(); ii++) {
                    MCObject value = (MCObject) listt.getList().get(ii);

                    MCObject second_value = (MCObject) second_listt.getList().get(ii);

                    if (!value.isReal() || !second_value.isReal()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    // Elements are paired by index, so {1, 2} with {3, 4} gives {f(1,3), f(2,4)}.
                    Result.RealResult real = binaryFunction.applyRealBinary(value.Number.getReal(), second_value.Number.getReal());
                    if (real.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(real.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(real.getValue()));
                }
                return result;
            }
            else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }
    // Function entry that evaluates its arguments with the shared real binary operator
    public static MCFunctions polarRadiusFunction = new MCFunctions(){
        // Same call as rToPrFunction, applyBinaryOp with MathFunctions.realPartOfFunction, so the
        // shapes and errors are the same.
        @Override
        public MCObject applyFunction(Object source, ArrayList<MCObject> args, MCObject.ModeSettings mode, Object context){
            return BuiltinFunctionTable.applyBinaryOp(args, mode, context, MathFunctions.realPartOfFunction);
        }
    };

    /**
     * Shape-preserving unary helper for exactly one argument. A number gives a number, a matrix
     * gives a matrix of the same dimensions, and a list gives a list of the same length. Complex
     * values are accepted; strings and other types give TI_ERROR_DATA_TYPE.
     */
    private static MCObject realUnaryOverArray(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ComplexUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = args.get(0);
        // The isNumeric test admits complex numbers, and that is what separates this helper from
        // numericUnaryOverArray.
        if(arg.isNumeric()){
            ComplexResult result = func.applyComplexUnary(arg.Number);
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapComplex(result.getValue());
        }else if(MCObject.isString(arg)){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }else if(MCObject.isMatrix(arg)){
            // Loop through the matrix and apply the function
            MCObject.MCMatrix array = (MCObject.MCMatrix)arg;
            // The result matrix is a new object; the input is only read, and the results follow
            // the input's storage order.
            MCObject.MCMatrix result = new MCObject.MCMatrix(array.getRowCount(), array.getColCount(), array.getRowCount() * array.getColCount());
            for(int i = 0; i < array.getElements().size(); i++){
                MCObject ele = array.getElements().get(i);

                // Check that the element is numeric
                if(!ele.isNumeric()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }

                result.getElements().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }else if(MCObject.isList(arg) || MCObject.isLinkedObject(arg)){
            // Iterate over the list and return
            MCObject.MCList array = (MCObject.MCList)arg;
            // A linked object is cast to MCList just like a list, so it must be an MCList at run
            // time or the cast throws ClassCastException.
            MCObject.MCList result = new MCObject.MCList(array.getList().size());
            for(int i = 0; i < array.getList().size(); i++){
                MCObject ele = array.getList().get(i);
                // Check that the element is numeric
                if(!ele.isNumeric()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }
                result.getList().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /*
     * Numeric unary function broadcast over collections. Unlike realUnaryOverArray(), this accepts
     * only real numbers and real elements.
     */
    private static MCObject numericUnaryOverArray(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ComplexUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        MCObject arg = args.get(0);
        // The scalar test is isReal, so a number that fails it is none of the container types
        // tested below and ends in TI_ERROR_DATA_TYPE.
        if(arg.isReal()){
            ComplexResult result = func.applyComplexUnary(arg.Number);
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }
            return MCObject.wrapComplex(result.getValue());
        }else if(MCObject.isString(arg)){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }else if(MCObject.isMatrix(arg)){
            MCObject.MCMatrix array = (MCObject.MCMatrix)arg;
            MCObject.MCMatrix result = new MCObject.MCMatrix(array.getRowCount(), array.getColCount(), array.getRowCount() * array.getColCount());
            for(int i = 0; i < array.getElements().size(); i++){
                MCObject ele = array.getElements().get(i);
                // Each matrix or list element must pass isReal, and the first element that fails
                // stops with TI_ERROR_DATA_TYPE.
                if(!ele.isReal()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }
                result.getElements().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }else if(MCObject.isList(arg) || MCObject.isLinkedObject(arg)){
            MCObject.MCList array = (MCObject.MCList)arg;
            MCObject.MCList result = new MCObject.MCList(array.getList().size());
            for(int i = 0; i < array.getList().size(); i++){
                MCObject ele = array.getList().get(i);
                if(!ele.isReal()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }
                result.getList().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * One non-null real, passed as doubleValue(). The RealResult becomes a real or an error
     * object, and lists are not broadcast.
     */
    private static MCObject scalarUnary(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = args.get(0);
        if(arg != null && arg.isReal()){
            RealResult result = func.applyRealUnary(arg.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * Two non-null reals in order. A list or complex value in either position gives
     * TI_ERROR_DATA_TYPE, with no broadcasting.
     */
    private static MCObject binaryScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealBinaryFunction func){
        if(args.size() != 2){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);

        if(arg1 != null && arg2 != null && arg1.isReal() && arg2.isReal()){
            RealResult result = func.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }else{
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Three non-null reals, passed in order as doubles. Used directly by single-value probability
     * entries and by binomial entries whose three arguments are all numbers.
     */
    private static MCObject ternaryScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealTernaryFunction func){
        if(args.size() != 3){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);
        MCObject arg3 = args.get(2);

        if(arg1 != null && arg2 != null && arg3 != null && arg1.isReal() && arg2.isReal() && arg3.isReal()){
            RealResult result = func.applyRealTernary(arg1.Number.doubleValue(), arg2.Number.doubleValue(), arg3.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }

        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * Four non-null reals, passed in order as doubles.
     */
    private static MCObject quaternaryScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealQuaternaryFunction func){
        if(args.size() != 4){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);
        MCObject arg3 = args.get(2);
        MCObject arg4 = args.get(3);

        if(arg1 != null && arg2 != null && arg3 != null && arg4 != null
                && arg1.isReal() && arg2.isReal() && arg3.isReal() && arg4.isReal()){
            RealResult result = func.applyRealQuaternary(arg1.Number.doubleValue(), arg2.Number.doubleValue(), arg3.Number.doubleValue(), arg4.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }

        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * One list argument, passed to the interface method. Its result, including any error object,
     * is returned unchanged.
     */
    private static MCObject listUnary(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = args.get(0);
        if(MCObject.isList(arg)){
            return func.applyListUnary((MCObject.MCList)arg);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * A list followed by two reals. The order matters, so (real, list, real) gives
     * TI_ERROR_DATA_TYPE, and the reals are passed on as MCObjects.
     */
    private static MCObject listScalarScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListTernaryMixedFunction func){
        if(args.size() != 3){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);
        MCObject arg3 = args.get(2);

        if(MCObject.isList(arg1) && arg2.isReal() && arg3.isReal()){
            return func.applyListMixed((MCObject.MCList)arg1, arg2, arg3);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * Variadic list helper: the first list is passed separately and the rest are collected in
     * argument order.
     */
    private static MCObject variadicListFunction(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListVariadicFunction function){
        if(list.size() < 2){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }else if(list.size() >= 2 && list.size() < 1000){
            MCObject arg1 = list.get(0);
            if(!MCObject.isList(arg1)){
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            ArrayList<MCObject.MCList> rest = new ArrayList<MCObject.MCList>();
            for(int i = 1; i < list.size(); i++){
                MCObject arg = list.get(i);
                if(MCObject.isList(arg)){
                    rest.add((MCObject.MCList)arg);
                }else{
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }

            return function.applyListVariadic((MCObject.MCList)arg1, rest);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    /**
     * Exactly two lists, passed in order; otherwise TI_ERROR_DATA_TYPE or TI_ERROR_ARGUMENT.
     */
    private static MCObject binaryListFunction(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListBinaryFunction function){
        if(list.size() == 2){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            if(MCObject.isList(arg1) && MCObject.isList(arg2)){
                return function.applyListBinary((MCObject.MCList) arg1, (MCObject.MCList) arg2);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    /**
     * Exactly three lists, passed in order.
     */
    private static MCObject ternaryListFunction(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListTernaryFunction function){
        if(list.size() == 3){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            MCObject arg3 = list.get(2);

            if(MCObject.isList(arg1) && MCObject.isList(arg2) && MCObject.isList(arg3)){
                return function.applyListTernary((MCObject.MCList) arg1, (MCObject.MCList) arg2, (MCObject.MCList) arg3);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    /**
     * Exactly one matrix, passed to the interface method, whose result is returned unchanged.
     */
    private static MCObject matrixUnary(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.MatrixUnaryFunction function){
        if(list.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = list.get(0);
        if(MCObject.isMatrix(arg)){
            return function.applyMatrixUnary((MCObject.MCMatrix)arg);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /**
     * A matrix followed by two reals, the shape used by the row swap and row combine entries.
     */
    private static MCObject matrixScalarScalar(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.MatrixTernaryFunction function){
        if(list.size() != 3){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = list.get(0);
        MCObject arg2 = list.get(1);
        MCObject arg3 = list.get(2);

        if(MCObject.isMatrix(arg1) && arg2.isReal() && arg3.isReal()){
            return function.applyMatrixTernary((MCObject.MCMatrix)arg1, arg2, arg3);
        }

        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /*
     * Applies a real binary function to two reals, elementwise to two lists of equal size, or to
     * each element of a list paired with a real.
     */
    private static MCObject binaryBroadcast(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealBinaryFunction function){
        // Two-argument broadcasting helper. Any other count gives TI_ERROR_ARGUMENT.
        if(list.size() == 2){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            // The guard rejects a non-real number in either position up front while letting lists
            // through. A null argument also ends with TI_ERROR_DATA_TYPE.
            if(arg1 != null && arg2 != null && (!arg1.isNumeric() || arg1.isReal()) && (!arg2.isNumeric() || arg2.isReal())){
                if(arg1.isReal() && arg2.isReal()){
                    RealResult result = function.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
                    if(result.getErrorCondition() != TI_SUCCESS){
                        return MCObject.fromErrorCondition(result.getErrorCode());
                    }
                    // The real-with-real result is built with complexFromReal, whereas list
                    // results hold wrapReal items.
                    return MCObject.complexFromReal(result.getValue());
                }else if(MCObject.isList(arg1) && MCObject.isList(arg2)){
                    MCObject.MCList list1 = (MCObject.MCList)arg1;
                    MCObject.MCList list2 = (MCObject.MCList)arg2;
                    // Both lists must be non-empty before their lengths are compared: {} with {}
                    // is TI_ERROR_INVALID_DIM, and {1, 2} with {3} is TI_ERROR_DIM_MISMATCH.
                    if(list1.getList().size() > 0 && list2.getList().size() > 0){
                        if(list1.getList().size() != list2.getList().size()){
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                        }
                        MCObject.MCList result = new MCObject.MCList();
                        for(int i = 0; i < list1.getList().size(); i++){
                            MCObject item1 = list1.getList().get(i);
                            MCObject item2 = list2.getList().get(i);

                            if(!item1.isReal() || !item2.isReal()){
                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                            }
                            RealResult item = function.applyRealBinary(item1.Number.doubleValue(), item2.Number.doubleValue());
                            if(item.getErrorCondition() != TI_SUCCESS){
                                return MCObject.fromErrorCondition(item.getErrorCode());
                            }

                            result.getList().add(MCObject.wrapReal(item.getValue()));
                        }
                        return result;
                    }else{
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                    }
                }else if(MCObject.isList(arg1) && arg2.isReal()){
                    // A list with a real: {1, 2, 3} with 2 gives {f(1,2), f(2,2), f(3,2)}, and an
                    // empty list gives TI_ERROR_INVALID_DIM.
                    MCObject.MCList items = (MCObject.MCList)arg1;
                    if(items.getList().size() > 0){
                        if(!arg2.isNumeric() || arg2.isReal()){
                            MCObject.MCList result = new MCObject.MCList();
                            for(MCObject item : items.getList()){
                                if(item.isReal()){
                                    RealResult evalResult = function.applyRealBinary(item.Number.doubleValue(), arg2.Number.doubleValue());
                                    if(evalResult.getErrorCondition() != TI_SUCCESS){
                                        return MCObject.fromErrorCondition(evalResult.getErrorCode());
                                    }
                                    result.getList().add(MCObject.wrapReal(evalResult.getValue()));
                                }else{
                                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                                }
                            }
                            return result;
                        }
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }else if(arg1.isReal() && MCObject.isList(arg2)){
                    // A real with a list keeps the real as the first operand, so 10 with {4, 6}
                    // gives {f(10,4), f(10,6)}.
                    MCObject.MCList items = (MCObject.MCList)arg2;
                    if(items.getList().size() > 0){
                        if(!arg1.isNumeric() || arg1.isReal()){
                            MCObject.MCList result = new MCObject.MCList();
                            for(MCObject item : items.getList()){
                                if(item.isReal()){
                                    RealResult evalResult = function.applyRealBinary(arg1.Number.doubleValue(), item.Number.doubleValue());
                                    if(evalResult.getErrorCondition() != TI_SUCCESS){
                                        return MCObject.fromErrorCondition(evalResult.getErrorCode());
                                    }
                                    result.getList().add(MCObject.wrapReal(evalResult.getValue()));
                                }else{
                                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                                }
                            }
                            return result;
                        }
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }
                // Reached for a matrix, a string, or a list paired with something that is neither
                // a list nor a real.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    /*
     * Applies a real unary function to a real number, or elementwise to a list of real numbers.
     */
    private static MCObject numericScalarOverList(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealUnaryFunction unaryFunction){
        // One real gives one real. One list gives a new list of the same length, with every
        // element required to be real. Matrices give TI_ERROR_DATA_TYPE.
        if(list.size() == 1){
            MCObject arg = list.get(0);
            if(arg != null && arg.isReal()){
                RealResult result = unaryFunction.applyRealUnary(arg.Number.doubleValue());
                if(result.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(result.getErrorCode());
                }
                return MCObject.wrapReal(result.getValue());
            }else if(MCObject.isList(arg)){
                MCObject.MCList list1 = (MCObject.MCList)arg;
                MCObject.MCList result = new MCObject.MCList(list1.getList().size());
                for(int i = 0; i < list1.getList().size(); i++){
                    MCObject item = list1.getList().get(i);
                    if(item.isReal()){
                        RealResult temp = unaryFunction.applyRealUnary(item.Number.doubleValue());
                        if(temp.getErrorCondition() != TI_SUCCESS){
                            return MCObject.fromErrorCondition(temp.getErrorCode());
                        }
                        result.getList().add(MCObject.wrapReal(temp.getValue()));
                    }else{
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
                return result;
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    /**
     * Helper for the random-value entries: one result from two reals, or a list of repeated
     * results when a count is added.
     */
    private static MCObject binaryScalarOrRange(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealBinaryFunction binaryFunction){
        // Two reals call the function once and return the wrapped value.
        if(list.size() == 2){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);

            if(arg1.isReal() && arg2.isReal()){
                RealResult result = binaryFunction.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
                if(result.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(result.getErrorCode());
                }
                return MCObject.wrapReal(result.getValue());
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }else if(list.size() == 3){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            MCObject arg3 = list.get(2);

            // With three reals the third is a count. (1, 6, 3) makes three calls with 1 and 6 and
            // returns them as a list. A count of 0, or one that CUtility.isInteger rejects such as
            // 2.5, gives TI_ERROR_DOMAIN.
            if(arg1.isReal() && arg2.isReal() && arg3.isReal()){
                // The third argument is the number of results and must be a positive integer
                if(arg3.Number.doubleValue() < 1 || !CUtility.isInteger(arg3.Number.doubleValue())){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                }

                MCObject.MCList result = new MCObject.MCList();
                // Each pass calls the function again with the same two values, so the list items
                // are independent results.
                for(long i = 0; i < arg3.Number.doubleValue(); i++){
                    RealResult evalResult = binaryFunction.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
                    if(evalResult.getErrorCondition() != TI_SUCCESS){
                        return MCObject.fromErrorCondition(evalResult.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(evalResult.getValue()));
                }
                return result;
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    // ==================== rref, hypothesis tests, confidence intervals, ANOVA ====================

    public static MCFunctions rrefFunction = new MCFunctions() {
        // One matrix through matrixUnary with MatrixOperations.reducedEchelonFormOp.
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.matrixUnary(args, modes, extra, MatrixOperations.reducedEchelonFormOp);
        }
    };

    /**
     * The tests below return a dictionary for StatGraphCommands, which names and draws it. P-values
     * are stored under "≠", "<" and ">"; StatGraphCommands keeps the one the inequality argument
     * picks, renamed "P". Data come either as a list with a frequency list or single real
     * frequency, or as the summary statistics, in the calculator's argument order.
     */
    private static class Sample {
        /**
         * mean is the weighted mean and n is the total weight, which can differ from the item
         * count when frequencies are given. sx is the sample standard deviation and stays NaN when
         * it cannot be computed or is not given.
         */
        double mean, sx = Double.NaN, n;
        /**
         * error starts as TI_SUCCESS. The builders set it instead of throwing, and callers check
         * it before reading the numbers.
         */
        ErrorCondition error = TI_SUCCESS;
    }

    /**
     * Builds a Sample from a data list with an optional frequency list or a single real frequency.
     * A null freq means a weight of 1 for every item.
     */
    private static Sample sampleOf(MCObject data, MCObject freq) {
        Sample s = new Sample();
        if (!MCObject.isList(data)) { s.error = ErrorCondition.TI_ERROR_DATA_TYPE; return s; }
        ArrayList<MCObject> xs = ((MCList) data).getList();
        // A non-list freq is kept as a single weight for every item; a list freq must match the
        // data length.
        ArrayList<MCObject> fs = MCObject.isList(freq) ? ((MCList) freq).getList() : null;
        if (xs.isEmpty()) { s.error = ErrorCondition.TI_ERROR_INVALID_DIM; return s; }
        if (fs != null && fs.size() != xs.size()) { s.error = ErrorCondition.TI_ERROR_DIM_MISMATCH; return s; }
        // A non-list freq that is not real, such as a string, is a type error.
        if (fs == null && freq != null && !freq.isReal()) { s.error = ErrorCondition.TI_ERROR_DATA_TYPE; return s; }
        double sw = 0.0, swx = 0.0;
        for (int i = 0; i < xs.size(); i++) {
            MCObject w = fs != null ? fs.get(i) : freq;
            // Every data item and every weight must be real.
            if (!xs.get(i).isReal() || (w != null && !w.isReal())) { s.error = ErrorCondition.TI_ERROR_DATA_TYPE; return s; }
            double wi = w != null ? w.Number.getRealPart() : 1.0;
            // A negative weight is TI_ERROR_DOMAIN. A zero weight is allowed and simply
            // contributes nothing to the sums.
            if (wi < 0.0) { s.error = ErrorCondition.TI_ERROR_DOMAIN; return s; }
            sw += wi;
            swx += wi * xs.get(i).Number.getRealPart();
        }
        // If every weight is zero there is nothing to average, and the result is
        // TI_ERROR_DIVIDE_BY_0.
        if (sw == 0.0) { s.error = ErrorCondition.TI_ERROR_DIVIDE_BY_0; return s; }
        s.n = sw;
        // For {1, 2, 3} with no freq, n = 3 and the mean is 2.
        s.mean = swx / sw;
        double ss = 0.0;
        for (int i = 0; i < xs.size(); i++) {
            // The second pass reuses the weights checked in the first pass and weights the squared
            // deviations from the mean the same way.
            double wi = fs != null ? fs.get(i).Number.getRealPart() : (freq != null ? freq.Number.getRealPart() : 1.0);
            double d = xs.get(i).Number.getRealPart() - s.mean;
            ss += wi * d * d;
        }
        // sx divides by n - 1 and is set only when n > 1. For {1, 2, 3} the sum of squares is 2
        // and sx = sqrt(2 / 2) = 1; with a single item sx stays NaN.
        if (sw > 1.0) s.sx = Math.sqrt(ss / (sw - 1.0));
        return s;
    }

    // summary statistics given as reals: mean, standard deviation (NaN when not given) and size
    private static Sample sampleOf(MCObject mean, MCObject sx, MCObject n) {
        // This overload is used when the data arguments are reals. A null sx leaves the NaN
        // default, which the z procedures rely on.
        Sample s = new Sample();
        // A type error returns before any field is set.
        if (!mean.isReal() || (sx != null && !sx.isReal()) || !n.isReal()) { s.error = ErrorCondition.TI_ERROR_DATA_TYPE; return s; }
        s.mean = mean.Number.getRealPart();
        s.n = n.Number.getRealPart();
        if (sx != null) s.sx = sx.Number.getRealPart();
        // An n below 1 or a negative sx sets TI_ERROR_DOMAIN, but the fields are filled anyway, so
        // callers must check error rather than the numbers.
        if (s.n < 1.0 || (sx != null && s.sx < 0.0)) s.error = ErrorCondition.TI_ERROR_DOMAIN;
        return s;
    }

    /**
     * Stores the value under key and appends the key to the order list, so the dictionary shows
     * entries in the order of put calls.
     */
    private static void put(MCObject.MCDictionary d, String key, double value) {
        d.getDictionary().put(key, MCObject.fromReal(value));
        d.getOrder().add(key);
    }

    /**
     * Stores three p-values: the two-sided one, which is twice the smaller tail capped at 1, then
     * the lower tail and the upper tail. Tails 0.03 and 0.97 give 0.06, 0.03 and 0.97.
     */
    private static void putPValues(MCObject.MCDictionary d, double lowerTail, double upperTail) {
        put(d, "\u2260", Math.min(1.0, 2.0 * Math.min(lowerTail, upperTail)));
        put(d, "<", lowerTail);
        put(d, ">", upperTail);
    }

    /**
     * Unwraps ProbabilityDistributions.standardNormalCdf(z). The tests call it with z and with -z
     * to get the two tails.
     */
    private static double normalCdf(double z) {
        return ProbabilityDistributions.standardNormalCdf(z).getValue();
    }

    /**
     * Unwraps ProbabilityDistributions.studentTCdfBeta for t and df. The tests call it with t and
     * with -t.
     */
    private static double tCdf(double t, double df) {
        return ProbabilityDistributions.studentTCdfBeta(t, df).getValue();
    }

    // a confidence level from 0 to 1, or a percentage from 1 to 100; NaN when out of range
    private static double confidenceLevel(MCObject c) {
        // A non-real value gives NaN, and every caller turns that NaN into TI_ERROR_DOMAIN.
        if (!c.isReal()) return Double.NaN;
        double v = c.Number.getRealPart();
        // Values from 1 up to, but not including, 100 are read as percentages, so 95 becomes 0.95
        // and 1 becomes 0.01. A value of 0.9 is kept, while 0, 100 and negative values end as NaN.
        if (v >= 1.0 && v < 100.0) v /= 100.0;
        return (v > 0.0 && v < 1.0) ? v : Double.NaN;
    }

    /**
     * Two-sided critical value: level 0.95 asks standardNormalQuantile for (1 + 0.95) / 2 = 0.975.
     */
    private static double zCritical(double level) {
        return ProbabilityDistributions.standardNormalQuantile((1.0 + level) / 2.0).getValue();
    }

    /**
     * Passes the same (1 + level) / 2 probability and the degrees of freedom to
     * ProbabilityDistributions.studentTCdfValue and unwraps the value.
     */
    private static double tCritical(double level, double df) {
        return ProbabilityDistributions.studentTCdfValue((1.0 + level) / 2.0, df).getValue();
    }

    /**
     * Adds lower = center - margin and upper = center + margin and moves both to the front of the
     * order. upper is inserted at 0 and then lower at 0, so the order starts lower, upper,
     * followed by the keys stored earlier.
     */
    private static MCObject interval(MCObject.MCDictionary d, double center, double margin) {
        d.getDictionary().put("lower", MCObject.fromReal(center - margin));
        d.getDictionary().put("upper", MCObject.fromReal(center + margin));
        d.getOrder().add(0, "upper");
        d.getOrder().add(0, "lower");
        return d;
    }

    /**
     * True when every argument is non-null and real; an empty list also gives true.
     */
    private static boolean allReal(ArrayList<MCObject> args) {
        for (MCObject a : args) if (a == null || !a.isReal()) return false;
        return true;
    }

    /**
     * Shorthand that builds an error object from a condition, used by the test and interval
     * entries.
     */
    private static MCObject error(ErrorCondition e) {
        return MCObject.fromErrorCondition(e);
    }

    // Z-Test(μ0, σ, list[, freq]) or Z-Test(μ0, σ, x̄, n)
    public static MCFunctions zTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Three or four arguments. A list in position 2 selects the data form, with an
            // optional frequency in position 3. Otherwise the summary form needs exactly four
            // arguments: μ0, σ, x̄ and n.
            if (args.size() < 3 || args.size() > 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!args.get(0).isReal() || !args.get(1).isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            boolean data = MCObject.isList(args.get(2));
            if (!data && args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            // The summary form passes null for sx, so Sx is left out of the dictionary below.
            Sample s = data ? sampleOf(args.get(2), args.size() > 3 ? args.get(3) : null) : sampleOf(args.get(2), null, args.get(3));
            if (s.error != TI_SUCCESS) return error(s.error);
            double sigma = args.get(1).Number.getRealPart();
            // σ must be positive; zero or a negative value is TI_ERROR_DOMAIN.
            if (sigma <= 0.0) return error(ErrorCondition.TI_ERROR_DOMAIN);
            // z = (x̄ - μ0) / (σ / √n). With x̄ 5.5, μ0 5, σ 1 and n 4, z = 0.5 / 0.5 = 1.
            double z = (s.mean - args.get(0).Number.getRealPart()) / (sigma / Math.sqrt(s.n));
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "z", z);
            // The lower tail is the CDF at z and the upper tail the CDF at -z; putPValues stores
            // both along with the two-sided value.
            putPValues(d, normalCdf(z), normalCdf(-z));
            put(d, "x\u0305", s.mean);
            if (data) put(d, "Sx", s.sx);
            put(d, "n", s.n);
            return d;
        }
    };

    // T-Test(μ0, list[, freq]) or T-Test(μ0, x̄, Sx, n)
    public static MCFunctions tTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Two to four arguments: μ0 followed by a list with an optional frequency, or μ0, x̄,
            // Sx and n.
            if (args.size() < 2 || args.size() > 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!args.get(0).isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            boolean data = MCObject.isList(args.get(1));
            if (!data && args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            Sample s = data ? sampleOf(args.get(1), args.size() > 2 ? args.get(2) : null) : sampleOf(args.get(1), args.get(2), args.get(3));
            if (s.error != TI_SUCCESS) return error(s.error);
            // n must exceed 1 and Sx must be positive. The negated comparisons also reject NaN,
            // such as the sx of a single-item list.
            if (!(s.n > 1.0) || !(s.sx > 0.0)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            double df = s.n - 1.0;
            // t = (x̄ - μ0) / (Sx / √n) with df = n - 1. With x̄ 12, μ0 10, Sx 4 and n 16, t = 2 /
            // 1 = 2 and df = 15.
            double t = (s.mean - args.get(0).Number.getRealPart()) / (s.sx / Math.sqrt(s.n));
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "t", t);
            putPValues(d, tCdf(t, df), tCdf(-t, df));
            put(d, "df", df);
            put(d, "x\u0305", s.mean);
            put(d, "Sx", s.sx);
            put(d, "n", s.n);
            return d;
        }
    };

    // two samples from lists (with optional frequencies) starting at index first, or from reals
    // read by the caller; returns null and sets error[0] on failure
    private static Sample[] twoSamples(ArrayList<MCObject> args, int first, boolean withFrequencies, ErrorCondition[] error) {
        // The two data lists sit at first and first + 1, and their frequency lists, when used, at
        // first + 2 and first + 3. For first = 2 that puts the lists at 2 and 3 and the
        // frequencies at 4 and 5.
        Sample a = sampleOf(args.get(first), withFrequencies ? args.get(first + 2) : null);
        Sample b = sampleOf(args.get(first + 1), withFrequencies ? args.get(first + 3) : null);
        // The first sample's error takes precedence. On any error the array is null and error[0]
        // carries the condition back to the caller.
        error[0] = a.error != TI_SUCCESS ? a.error : b.error;
        return error[0] == TI_SUCCESS ? new Sample[]{a, b} : null;
    }

    /**
     * Writes both means, optionally both Sx values, Sxp when it is not NaN, and then both sizes,
     * in that order.
     */
    private static void putTwoSamples(MCObject.MCDictionary d, Sample a, Sample b, boolean withSx, double sxp) {
        put(d, "x\u0305\u2081", a.mean);
        put(d, "x\u0305\u2082", b.mean);
        if (withSx) {
            put(d, "Sx\u2081", a.sx);
            put(d, "Sx\u2082", b.sx);
        }
        if (!Double.isNaN(sxp)) put(d, "Sxp", sxp);
        put(d, "n\u2081", a.n);
        put(d, "n\u2082", b.n);
    }

    // 2-SampZTest(σ1, σ2, list1, list2[, freq1, freq2]) or (σ1, σ2, x̄1, n1, x̄2, n2)
    public static MCFunctions twoSampZTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Four or six arguments; the two σ values come first and must be real.
            if (args.size() != 4 && args.size() != 6) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!args.get(0).isReal() || !args.get(1).isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            boolean data = MCObject.isList(args.get(2));
            Sample[] s;
            ErrorCondition[] e = {TI_SUCCESS};
            if (data) {
                // In the data form, frequencies are read only when there are six arguments; with
                // four, every item has weight 1.
                s = twoSamples(args, 2, args.size() == 6, e);
            } else {
                // The summary form needs six arguments: σ1, σ2, x̄1, n1, x̄2 and n2. Each sampleOf
                // call gets a null sx.
                if (args.size() != 6) return error(ErrorCondition.TI_ERROR_ARGUMENT);
                s = new Sample[]{sampleOf(args.get(2), null, args.get(3)), sampleOf(args.get(4), null, args.get(5))};
                e[0] = s[0].error != TI_SUCCESS ? s[0].error : s[1].error;
            }
            if (e[0] != TI_SUCCESS) return error(e[0]);
            double s1 = args.get(0).Number.getRealPart(), s2 = args.get(1).Number.getRealPart();
            if (s1 <= 0.0 || s2 <= 0.0) return error(ErrorCondition.TI_ERROR_DOMAIN);
            // z = (x̄1 - x̄2) / √(σ1²/n1 + σ2²/n2). Means 10 and 8, σ 2 and 2, and n 8 and 8 give
            // a denominator of √(0.5 + 0.5) = 1, so z = 2.
            double z = (s[0].mean - s[1].mean) / Math.sqrt(s1 * s1 / s[0].n + s2 * s2 / s[1].n);
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "z", z);
            putPValues(d, normalCdf(z), normalCdf(-z));
            // Sx values are written only in the data form, and Sxp is never written here.
            putTwoSamples(d, s[0], s[1], data, Double.NaN);
            return d;
        }
    };

    // the standard error and degrees of freedom of x̄1 - x̄2, pooled or not (Welch)
    private static double[] twoSampleT(Sample a, Sample b, boolean pooled) {
        // Returns {standard error, df, Sxp}. Sxp is NaN in the unpooled case, so putTwoSamples
        // leaves it out.
        double va = a.sx * a.sx / a.n, vb = b.sx * b.sx / b.n;
        if (pooled) {
            // Pooled: df = n1 + n2 - 2 and Sxp = √(((n1 - 1)Sx1² + (n2 - 1)Sx2²) / df). With Sx 2
            // and 2 and n 4 and 4, df = 6, Sxp = 2 and SE = 2·√(1/4 + 1/4) ≈ 1.414.
            double df = a.n + b.n - 2.0;
            double sxp = Math.sqrt(((a.n - 1.0) * a.sx * a.sx + (b.n - 1.0) * b.sx * b.sx) / df);
            return new double[]{sxp * Math.sqrt(1.0 / a.n + 1.0 / b.n), df, sxp};
        }
        // The unpooled df is (va + vb)² / (va²/(n1 - 1) + vb²/(n2 - 1)). With the same numbers, va
        // = vb = 1, so df = 4 / (1/3 + 1/3) = 6 and SE = √2.
        double df = (va + vb) * (va + vb) / (va * va / (a.n - 1.0) + vb * vb / (b.n - 1.0));
        return new double[]{Math.sqrt(va + vb), df, Double.NaN};
    }

    // 2-SampTTest(list1, list2[, freq1, freq2], pooled) or (x̄1, Sx1, n1, x̄2, Sx2, n2, pooled);
    // the pooled flag is always last
    public static MCFunctions twoSampTTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Three, five or seven arguments, always ending with the pooled flag.
            if (args.size() != 3 && args.size() != 5 && args.size() != 7) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            boolean data = MCObject.isList(args.get(0));
            Sample[] s;
            ErrorCondition[] e = {TI_SUCCESS};
            if (data) {
                // The data form takes 3 arguments (two lists and the flag) or 5 (two lists, two
                // frequency lists and the flag); 7 arguments are valid only in the summary form.
                if (args.size() == 7) return error(ErrorCondition.TI_ERROR_ARGUMENT);
                s = twoSamples(args, 0, args.size() == 5, e);
            } else {
                // Summary form: x̄1, Sx1, n1, x̄2, Sx2, n2, then the flag.
                if (args.size() != 7) return error(ErrorCondition.TI_ERROR_ARGUMENT);
                s = new Sample[]{sampleOf(args.get(0), args.get(1), args.get(2)), sampleOf(args.get(3), args.get(4), args.get(5))};
                e[0] = s[0].error != TI_SUCCESS ? s[0].error : s[1].error;
            }
            if (e[0] != TI_SUCCESS) return error(e[0]);
            MCObject pooled = args.get(args.size() - 1);
            if (!pooled.isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            // Each n must exceed 1 and each Sx must be non-negative. The negated tests also turn
            // NaN into TI_ERROR_DOMAIN.
            if (!(s[0].n > 1.0) || !(s[1].n > 1.0) || !(s[0].sx >= 0.0) || !(s[1].sx >= 0.0)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            // Any non-zero real flag selects the pooled form.
            double[] se = twoSampleT(s[0], s[1], pooled.Number.getRealPart() != 0.0);
            // If both Sx are 0 the standard error is 0, which is reported as TI_ERROR_DIVIDE_BY_0;
            // a NaN standard error fails this test too.
            if (!(se[0] > 0.0)) return error(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            double t = (s[0].mean - s[1].mean) / se[0];
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "t", t);
            // In the unpooled case df can be fractional, and it is passed to tCdf as is.
            putPValues(d, tCdf(t, se[1]), tCdf(-t, se[1]));
            put(d, "df", se[1]);
            putTwoSamples(d, s[0], s[1], true, se[2]);
            return d;
        }
    };

    // proportion successes x out of n trials
    private static boolean isCount(MCObject x, MCObject n) {
        // Both values must be whole, n positive and 0 ≤ x ≤ n. (30, 50) passes, while (51, 50) and
        // (2.5, 10) do not.
        double xv = x.Number.getRealPart(), nv = n.Number.getRealPart();
        return nv > 0.0 && xv >= 0.0 && xv <= nv && CUtility.isInteger(xv) && CUtility.isInteger(nv);
    }

    // 1-PropZTest(p0, x, n)
    public static MCFunctions onePropZTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly three arguments, p0, x and n, all real.
            if (args.size() != 3) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!allReal(args)) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            double p0 = args.get(0).Number.getRealPart(), n = args.get(2).Number.getRealPart();
            // p0 must lie strictly between 0 and 1, which keeps the standard error below from
            // being zero.
            if (p0 <= 0.0 || p0 >= 1.0 || !isCount(args.get(1), args.get(2))) return error(ErrorCondition.TI_ERROR_DOMAIN);
            double p = args.get(1).Number.getRealPart() / n;
            // The sample proportion is x / n and z = (proportion - p0) / √(p0(1 - p0)/n). With p0
            // 0.5, x 30 and n 50, the proportion is 0.6 and z = 0.1 / 0.0707 ≈ 1.414.
            double z = (p - p0) / Math.sqrt(p0 * (1.0 - p0) / n);
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "z", z);
            putPValues(d, normalCdf(z), normalCdf(-z));
            put(d, "P\u0302", p);
            put(d, "n", n);
            return d;
        }
    };

    // 2-PropZTest(x1, n1, x2, n2)
    public static MCFunctions twoPropZTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly four arguments, x1, n1, x2 and n2, all real and each pair a valid count.
            if (args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!allReal(args)) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            if (!isCount(args.get(0), args.get(1)) || !isCount(args.get(2), args.get(3))) return error(ErrorCondition.TI_ERROR_DOMAIN);
            double x1 = args.get(0).Number.getRealPart(), n1 = args.get(1).Number.getRealPart();
            double x2 = args.get(2).Number.getRealPart(), n2 = args.get(3).Number.getRealPart();
            // p is the pooled proportion (x1 + x2) / (n1 + n2). (20, 50, 30, 50) gives p1 0.4, p2
            // 0.6 and p 0.5.
            double p1 = x1 / n1, p2 = x2 / n2, p = (x1 + x2) / (n1 + n2);
            double se = Math.sqrt(p * (1.0 - p) * (1.0 / n1 + 1.0 / n2));
            // The pooled standard error is zero when p is 0 or 1, for example when neither sample
            // has any successes.
            if (se == 0.0) return error(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            double z = (p1 - p2) / se;
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "z", z);
            putPValues(d, normalCdf(z), normalCdf(-z));
            put(d, "P\u0302\u2081", p1);
            put(d, "P\u0302\u2082", p2);
            put(d, "P\u0302", p);
            put(d, "n\u2081", n1);
            put(d, "n\u2082", n2);
            return d;
        }
    };

    // ZInterval(σ, list, freq, C) or ZInterval(σ, x̄, n, C)
    public static MCFunctions zIntervalFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly four arguments, σ first and C last. A list in position 1 selects the data
            // form, with position 2 as the frequency; otherwise positions 1 and 2 are x̄ and n.
            if (args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!args.get(0).isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            boolean data = MCObject.isList(args.get(1));
            Sample s = data ? sampleOf(args.get(1), args.get(2)) : sampleOf(args.get(1), null, args.get(2));
            if (s.error != TI_SUCCESS) return error(s.error);
            double sigma = args.get(0).Number.getRealPart(), level = confidenceLevel(args.get(3));
            // σ must be positive and C must pass confidenceLevel.
            if (sigma <= 0.0 || Double.isNaN(level)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "x\u0305", s.mean);
            if (data) put(d, "Sx", s.sx);
            put(d, "n", s.n);
            // The margin is the critical value times σ / √n. With σ 2, n 16 and C 0.95 it is the
            // 0.975 quantile times 0.5.
            return interval(d, s.mean, zCritical(level) * sigma / Math.sqrt(s.n));
        }
    };

    // TInterval(list, freq, C) or TInterval(x̄, Sx, n, C)
    public static MCFunctions tIntervalFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Three arguments must start with a list (list, freq, C), and four must start with a
            // real (x̄, Sx, n, C). A mismatch gives TI_ERROR_DATA_TYPE.
            if (args.size() != 3 && args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            boolean data = MCObject.isList(args.get(0));
            if (data != (args.size() == 3)) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            Sample s = data ? sampleOf(args.get(0), args.get(1)) : sampleOf(args.get(0), args.get(1), args.get(2));
            if (s.error != TI_SUCCESS) return error(s.error);
            double level = confidenceLevel(args.get(args.size() - 1));
            // n must exceed 1, so df = n - 1 is positive.
            if (!(s.n > 1.0) || Double.isNaN(level)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "x\u0305", s.mean);
            put(d, "Sx", s.sx);
            put(d, "n", s.n);
            // The margin is the t critical value for the level at n - 1 df, times Sx / √n.
            return interval(d, s.mean, tCritical(level, s.n - 1.0) * s.sx / Math.sqrt(s.n));
        }
    };

    // 2-SampZInt(σ1, σ2, list1, list2, freq1, freq2, C) or (σ1, σ2, x̄1, n1, x̄2, n2, C)
    public static MCFunctions twoSampZIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly seven arguments: σ1 and σ2, then either two lists with two frequency lists
            // or x̄1, n1, x̄2 and n2, and finally C.
            if (args.size() != 7) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!args.get(0).isReal() || !args.get(1).isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            boolean data = MCObject.isList(args.get(2));
            Sample[] s;
            ErrorCondition[] e = {TI_SUCCESS};
            if (data) {
                s = twoSamples(args, 2, true, e);
            } else {
                s = new Sample[]{sampleOf(args.get(2), null, args.get(3)), sampleOf(args.get(4), null, args.get(5))};
                e[0] = s[0].error != TI_SUCCESS ? s[0].error : s[1].error;
            }
            if (e[0] != TI_SUCCESS) return error(e[0]);
            double s1 = args.get(0).Number.getRealPart(), s2 = args.get(1).Number.getRealPart(), level = confidenceLevel(args.get(6));
            if (s1 <= 0.0 || s2 <= 0.0 || Double.isNaN(level)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            putTwoSamples(d, s[0], s[1], data, Double.NaN);
            // The interval is centred on x̄1 - x̄2 with margin z*·√(σ1²/n1 + σ2²/n2).
            return interval(d, s[0].mean - s[1].mean, zCritical(level) * Math.sqrt(s1 * s1 / s[0].n + s2 * s2 / s[1].n));
        }
    };

    // 2-SampTInt(list1, list2, freq1, freq2, C, pooled) or (x̄1, Sx1, n1, x̄2, Sx2, n2[, C[, pooled]])
    public static MCFunctions twoSampTIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // A list in the first position selects the data form. The size test before it keeps
            // args.get(0) from being called on an empty list.
            boolean data = args.size() > 0 && MCObject.isList(args.get(0));
            // The data form needs exactly six arguments: two lists, two frequency lists, C and the
            // flag. The summary form takes six to eight: x̄1, Sx1, n1, x̄2, Sx2, n2, then an
            // optional C and an optional flag.
            if (data ? args.size() != 6 : (args.size() < 6 || args.size() > 8)) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            Sample[] s;
            ErrorCondition[] e = {TI_SUCCESS};
            if (data) {
                s = twoSamples(args, 0, true, e);
            } else {
                s = new Sample[]{sampleOf(args.get(0), args.get(1), args.get(2)), sampleOf(args.get(3), args.get(4), args.get(5))};
                e[0] = s[0].error != TI_SUCCESS ? s[0].error : s[1].error;
            }
            if (e[0] != TI_SUCCESS) return error(e[0]);
            // c is the index where C sits: 4 in the data form and 6 in the summary form.
            int c = data ? 4 : 6;
            // Without a C argument the level defaults to 0.95; a C that is given is checked by
            // confidenceLevel.
            double level = args.size() > c ? confidenceLevel(args.get(c)) : 0.95;
            // The flag is optional. A missing, non-real or zero flag means unpooled.
            boolean pooled = args.size() > c + 1 && args.get(c + 1).isReal() && args.get(c + 1).Number.getRealPart() != 0.0;
            if (!(s[0].n > 1.0) || !(s[1].n > 1.0) || Double.isNaN(level)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            double[] se = twoSampleT(s[0], s[1], pooled);
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "df", se[1]);
            putTwoSamples(d, s[0], s[1], true, se[2]);
            // The interval is centred on x̄1 - x̄2, with the t critical value for the level and df
            // times the standard error from twoSampleT.
            return interval(d, s[0].mean - s[1].mean, tCritical(level, se[1]) * se[0]);
        }
    };

    // 1-PropZInt(x, n, C)
    public static MCFunctions onePropZIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly three arguments, x, n and C, all real, with (x, n) a valid count.
            if (args.size() != 3) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!allReal(args)) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            double level = confidenceLevel(args.get(2));
            if (!isCount(args.get(0), args.get(1)) || Double.isNaN(level)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            double n = args.get(1).Number.getRealPart(), p = args.get(0).Number.getRealPart() / n;
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "P\u0302", p);
            put(d, "n", n);
            // The margin is z*·√(p(1 - p)/n). x 30 and n 50 give p 0.6 and √(0.24/50) ≈ 0.0693
            // before the critical value is applied.
            return interval(d, p, zCritical(level) * Math.sqrt(p * (1.0 - p) / n));
        }
    };

    // 2-PropZInt(x1, n1, x2, n2, C)
    public static MCFunctions twoPropZIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly five arguments: x1, n1, x2, n2 and C.
            if (args.size() != 5) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!allReal(args)) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            double level = confidenceLevel(args.get(4));
            if (!isCount(args.get(0), args.get(1)) || !isCount(args.get(2), args.get(3)) || Double.isNaN(level))
                return error(ErrorCondition.TI_ERROR_DOMAIN);
            double n1 = args.get(1).Number.getRealPart(), n2 = args.get(3).Number.getRealPart();
            double p1 = args.get(0).Number.getRealPart() / n1, p2 = args.get(2).Number.getRealPart() / n2;
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "P\u0302\u2081", p1);
            put(d, "P\u0302\u2082", p2);
            put(d, "n\u2081", n1);
            put(d, "n\u2082", n2);
            // Unpooled margin z*·√(p1(1 - p1)/n1 + p2(1 - p2)/n2), centred on p1 - p2.
            return interval(d, p1 - p2, zCritical(level) * Math.sqrt(p1 * (1.0 - p1) / n1 + p2 * (1.0 - p2) / n2));
        }
    };

    /**
     * Builds the χ² dictionary: the statistic, the upper-tail P = 1 - CDF at chi2 with df, and df.
     * A CDF failure returns a status object instead.
     */
    private static MCObject chiSquareResult(double chi2, double df) {
        Result.RealResult cdf = ProbabilityDistributions.chiSquareCdfValue(chi2, df);
        if (cdf.getErrorCondition() != TI_SUCCESS) return MCObject.fromStatus(cdf.getErrorCode());
        MCObject.MCDictionary d = new MCObject.MCDictionary();
        put(d, "\u03c7\u00b2", chi2);
        put(d, "P", 1.0 - cdf.getValue());
        put(d, "df", df);
        return d;
    }

    // χ²-Test(observed matrix, expected matrix): the expected counts follow from the observed
    // row and column totals
    public static MCFunctions chiSquareTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // One or two arguments, and the first must be a matrix with at least 2 rows and 2
            // columns.
            if (args.size() < 1 || args.size() > 2) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!MCObject.isMatrix(args.get(0))) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            MCObject.MCMatrix m = (MCObject.MCMatrix) args.get(0);
            int rows = m.getRowCount(), cols = m.getColCount();
            if (rows < 2 || cols < 2) return error(ErrorCondition.TI_ERROR_INVALID_DIM);
            double[] rowSum = new double[rows], colSum = new double[cols];
            double total = 0.0;
            // Elements are read row-major at r * cols + c, and each must be a non-negative real.
            // Row, column and grand totals are gathered in one pass.
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    MCObject o = m.getElements().get(r * cols + c);
                    if (!o.isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
                    double v = o.Number.getRealPart();
                    if (v < 0.0) return error(ErrorCondition.TI_ERROR_DOMAIN);
                    rowSum[r] += v;
                    colSum[c] += v;
                    total += v;
                }
            double chi2 = 0.0;
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    // Expected count = row total × column total / grand total. For [[10, 20], [30,
                    // 40]] the row totals are 30 and 70, the column totals 40 and 60, and the
                    // grand total 100. Cell (0,0) expects 12 and adds (10 - 12)² / 12 ≈ 0.333.
                    double expected = rowSum[r] * colSum[c] / total;
                    // A zero row or column total, or an all-zero matrix whose 0/0 is NaN, fails
                    // the positive test and gives TI_ERROR_DIVIDE_BY_0.
                    if (!(expected > 0.0)) return error(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                    double diff = m.getElements().get(r * cols + c).Number.getRealPart() - expected;
                    chi2 += diff * diff / expected;
                }
            // df = (rows - 1)(cols - 1), which is 1 for a 2 × 2 table.
            return chiSquareResult(chi2, (rows - 1) * (cols - 1));
        }
    };

    // χ²GOF-Test(observed list, expected list, df); CNTRB holds each category's contribution
    public static MCFunctions chiSquareGofTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Observed list, expected list and a real df, in that order. The lists must be
            // non-empty and of equal length.
            if (args.size() != 3) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            if (!MCObject.isList(args.get(0)) || !MCObject.isList(args.get(1)) || !args.get(2).isReal())
                return error(ErrorCondition.TI_ERROR_DATA_TYPE);
            ArrayList<MCObject> obs = ((MCList) args.get(0)).getList(), exp = ((MCList) args.get(1)).getList();
            if (obs.isEmpty()) return error(ErrorCondition.TI_ERROR_INVALID_DIM);
            if (obs.size() != exp.size()) return error(ErrorCondition.TI_ERROR_DIM_MISMATCH);
            MCList contributions = new MCList();
            double chi2 = 0.0;
            for (int i = 0; i < obs.size(); i++) {
                if (!obs.get(i).isReal() || !exp.get(i).isReal()) return error(ErrorCondition.TI_ERROR_DATA_TYPE);
                double e = exp.get(i).Number.getRealPart();
                // Each expected value must be positive; observed values may be any real.
                if (e <= 0.0) return error(ErrorCondition.TI_ERROR_DOMAIN);
                double diff = obs.get(i).Number.getRealPart() - e;
                // Each category adds (O - E)² / E to both the CNTRB list and the total, so O 8
                // with E 10 adds 0.4.
                contributions.getList().add(MCObject.fromReal(diff * diff / e));
                chi2 += diff * diff / e;
            }
            MCObject d = chiSquareResult(chi2, args.get(2).Number.getRealPart());
            // CNTRB is added only when chiSquareResult returned a dictionary; an error object
            // passes through without it.
            if (MCObject.isDictionary(d)) {
                ((MCObject.MCDictionary) d).getDictionary().put("CNTRB", contributions);
                ((MCObject.MCDictionary) d).getOrder().add("CNTRB");
            }
            return d;
        }
    };

    // 2-SampFTest(list1, list2[, freq1, freq2]) or (Sx1, n1, Sx2, n2)
    public static MCFunctions twoSampFTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Two or four arguments: two lists, two lists with two frequency lists, or Sx1, n1,
            // Sx2 and n2.
            if (args.size() != 2 && args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            boolean data = MCObject.isList(args.get(0));
            Sample[] s;
            ErrorCondition[] e = {TI_SUCCESS};
            if (data) {
                s = twoSamples(args, 0, args.size() == 4, e);
            } else {
                if (args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
                MCObject zero = MCObject.fromReal(0.0);
                // sampleOf needs a mean, so a real 0 is passed. In this form the means are not
                // written to the dictionary.
                s = new Sample[]{sampleOf(zero, args.get(0), args.get(1)), sampleOf(zero, args.get(2), args.get(3))};
                e[0] = s[0].error != TI_SUCCESS ? s[0].error : s[1].error;
            }
            if (e[0] != TI_SUCCESS) return error(e[0]);
            // Both n must exceed 1, and the second Sx must be positive because it is the divisor.
            if (!(s[0].n > 1.0) || !(s[1].n > 1.0) || !(s[1].sx > 0.0)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            // F = Sx1² / Sx2² with n1 - 1 and n2 - 1 df, so Sx 3 and 2 give F = 9 / 4 = 2.25.
            double f = (s[0].sx * s[0].sx) / (s[1].sx * s[1].sx);
            Result.RealResult cdf = ProbabilityDistributions.fCdfValue(f, s[0].n - 1.0, s[1].n - 1.0);
            if (cdf.getErrorCondition() != TI_SUCCESS) return MCObject.fromStatus(cdf.getErrorCode());
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "F", f);
            // The lower tail is the F CDF and the upper tail is its complement.
            putPValues(d, cdf.getValue(), 1.0 - cdf.getValue());
            put(d, "Sx\u2081", s[0].sx);
            put(d, "Sx\u2082", s[1].sx);
            if (data) {
                put(d, "x\u0305\u2081", s[0].mean);
                put(d, "x\u0305\u2082", s[1].mean);
            }
            put(d, "n\u2081", s[0].n);
            put(d, "n\u2082", s[1].n);
            return d;
        }
    };

    /**
     * Least-squares line y = a + bx of the lists X and Y weighted by a frequency list or real, as
     * {a, b, s, r, n, Sxx}; s is the residual standard error with n - 2 degrees of freedom.
     */
    private static double[] lineFit(ArrayList<MCObject> args, ErrorCondition[] error) {
        // Both X and Y must be lists. args.get(2) is the frequency, a list or a real, and it
        // applies to both.
        if (!MCObject.isList(args.get(0)) || !MCObject.isList(args.get(1))) { error[0] = ErrorCondition.TI_ERROR_DATA_TYPE; return null; }
        // Building a Sample for X and another for Y checks types, weights and each list's length
        // against a frequency list, and gives both weighted means and the total weight n.
        Sample sx = sampleOf(args.get(0), args.get(2)), sy = sampleOf(args.get(1), args.get(2));
        error[0] = sx.error != TI_SUCCESS ? sx.error : sy.error;
        if (error[0] != TI_SUCCESS) return null;
        ArrayList<MCObject> xs = ((MCList) args.get(0)).getList(), ys = ((MCList) args.get(1)).getList();
        // With a real frequency, this is the first check that X and Y have the same length.
        if (xs.size() != ys.size()) { error[0] = ErrorCondition.TI_ERROR_DIM_MISMATCH; return null; }
        double sxx = 0.0, syy = 0.0, sxy = 0.0;
        for (int i = 0; i < xs.size(); i++) {
            // The weight for row i is read again from the frequency argument; sampleOf has already
            // checked that it is real and non-negative.
            double w = MCObject.isList(args.get(2)) ? ((MCList) args.get(2)).getList().get(i).Number.getRealPart() : args.get(2).Number.getRealPart();
            double dx = xs.get(i).Number.getRealPart() - sx.mean, dy = ys.get(i).Number.getRealPart() - sy.mean;
            sxx += w * dx * dx;
            syy += w * dy * dy;
            sxy += w * dx * dy;
        }
        double n = sx.n;
        // The total weight must exceed 2, since the residual error uses n - 2 degrees of freedom.
        if (n <= 2.0) { error[0] = ErrorCondition.TI_ERROR_DOMAIN; return null; }
        // A constant X or constant Y makes Sxx or Syy zero, and both are divisors below.
        if (sxx == 0.0 || syy == 0.0) { error[0] = ErrorCondition.TI_ERROR_DIVIDE_BY_0; return null; }
        // For x {1, 2, 3, 4} and y {2, 4, 6, 8} with frequency 1, the means are 2.5 and 5, Sxx is
        // 5, Sxy 10 and Syy 20, so b = 2 and a = 0.
        double b = sxy / sxx, a = sy.mean - b * sx.mean;
        // SSE = Syy - b·Sxy, clamped at 0 against rounding. In the example it is 20 - 20 = 0, so
        // the residual error is 0 and r = 10 / √100 = 1.
        double sse = Math.max(syy - b * sxy, 0.0);
        return new double[]{a, b, Math.sqrt(sse / (n - 2.0)), sxy / Math.sqrt(sxx * syy), n, sxx};
    }

    // LinRegTTest(X list, Y list, freq): H0 β = 0 and ρ = 0
    public static MCFunctions linRegTTestFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly three arguments: X, Y and the frequency.
            if (args.size() != 3) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            ErrorCondition[] e = {TI_SUCCESS};
            double[] fit = lineFit(args, e);
            if (fit == null) return error(e[0]);
            double df = fit[4] - 2.0;
            // t = b / (residual error / √Sxx). A perfect fit has a residual error of 0, and then t
            // is set to infinity with b's sign instead of dividing, so the example line gives t =
            // +∞.
            double t = fit[2] == 0.0 ? Math.copySign(Double.POSITIVE_INFINITY, fit[1]) : fit[1] / (fit[2] / Math.sqrt(fit[5]));
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "t", t);
            // df = n - 2 is used for both tails.
            putPValues(d, tCdf(t, df), tCdf(-t, df));
            put(d, "df", df);
            put(d, "a", fit[0]);
            put(d, "b", fit[1]);
            put(d, "s", fit[2]);
            put(d, "r\u00b2", fit[3] * fit[3]);
            put(d, "r", fit[3]);
            return d;
        }
    };

    // LinRegTInt(X list, Y list, freq, C): the interval for the slope b
    public static MCFunctions linRegTIntFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Exactly four arguments: X, Y, the frequency and C.
            if (args.size() != 4) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            ErrorCondition[] e = {TI_SUCCESS};
            double[] fit = lineFit(args, e);
            if (fit == null) return error(e[0]);
            double level = confidenceLevel(args.get(3));
            if (Double.isNaN(level)) return error(ErrorCondition.TI_ERROR_DOMAIN);
            double df = fit[4] - 2.0;
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "b", fit[1]);
            put(d, "df", df);
            put(d, "s", fit[2]);
            put(d, "a", fit[0]);
            put(d, "r\u00b2", fit[3] * fit[3]);
            put(d, "r", fit[3]);
            // Interval for the slope b: the t critical value at n - 2 df times the residual error
            // / √Sxx.
            return interval(d, fit[1], tCritical(level, df) * fit[2] / Math.sqrt(fit[5]));
        }
    };

    // ANOVA(list1, list2, ...): one-way analysis of variance of two or more lists
    public static MCFunctions anovaFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin, ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Two or more lists, each without frequencies and each with n > 1.
            if (args.size() < 2) return error(ErrorCondition.TI_ERROR_ARGUMENT);
            double n = 0.0, grand = 0.0, ssError = 0.0;
            Sample[] groups = new Sample[args.size()];
            for (int i = 0; i < args.size(); i++) {
                groups[i] = sampleOf(args.get(i), null);
                if (groups[i].error != TI_SUCCESS) return error(groups[i].error);
                if (!(groups[i].n > 1.0)) return error(ErrorCondition.TI_ERROR_DOMAIN);
                // Totals across groups: n sums the sizes, grand sums n·mean, and ssError sums (n -
                // 1)·Sx², the within-group squares.
                n += groups[i].n;
                grand += groups[i].n * groups[i].mean;
                ssError += (groups[i].n - 1.0) * groups[i].sx * groups[i].sx;
            }
            grand /= n;
            double ssFactor = 0.0;
            // ssFactor = Σ n(mean - grand)². For groups {1, 2, 3} and {4, 5, 6}, grand is 3.5,
            // ssFactor = 3·2.25·2 = 13.5 and ssError = 2 + 2 = 4.
            for (Sample g : groups) ssFactor += g.n * (g.mean - grand) * (g.mean - grand);
            // dfFactor = k - 1 and dfError = n - k, which are 1 and 4 in the example, giving
            // msFactor 13.5, msError 1 and F = 13.5.
            double dfFactor = args.size() - 1, dfError = n - args.size();
            double msFactor = ssFactor / dfFactor, msError = ssError / dfError;
            // If no group has any spread, msError is 0 and the result is TI_ERROR_DIVIDE_BY_0.
            if (msError == 0.0) return error(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            double f = msFactor / msError;
            Result.RealResult cdf = ProbabilityDistributions.fCdfValue(f, dfFactor, dfError);
            if (cdf.getErrorCondition() != TI_SUCCESS) return MCObject.fromStatus(cdf.getErrorCode());
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            put(d, "F", f);
            put(d, "P", 1.0 - cdf.getValue());
            put(d, "Factor df", dfFactor);
            put(d, "Factor SS", ssFactor);
            put(d, "Factor MS", msFactor);
            put(d, "Error df", dfError);
            put(d, "Error SS", ssError);
            put(d, "Error MS", msError);
            // Sxp is the pooled standard deviation √msError.
            put(d, "Sxp", Math.sqrt(msError));
            return d;
        }
    };
}
