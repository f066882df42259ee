package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;

/**
 * Holds the built-in functions as static MCFunctions instances. Where an entry checks its
 * arguments, a bad count returns TI_ERROR_ARGUMENT and a bad type TI_ERROR_DATA_TYPE, as error
 * objects instead of exceptions.
 */
public abstract class BuiltinFunctionTable {

    private static MathEngine engine;

    public static MCFunctions absoluteValue = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Exactly one argument is accepted; any other count is an argument error before the
            // type is looked at.
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            // Numeric scalars, real or complex, take the complex reciprocal. A failure condition
            // is returned as a status-code object instead of a value.
            if (first.isNumeric()) {
                Result.ComplexResult result = MathFunctions.complexReciprocal(first.Number);
                if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                    return MCObject.fromStatusCode(result.getErrorCode());
                return MCObject.wrapComplex(result.getValue());
            }
            // Lists go to reciprocalList and matrices to inverse; every other type is a data type
            // error.
            if (MCObject.isList(first))
                return MathFunctions.reciprocalList((MCObject.MCList) first);
            if (MCObject.isMatrix(first))
                return MatrixOperations.inverse((MCObject.MCMatrix) first);
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    };

    public static MCFunctions absoluteValueDispatch = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            return BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.realPartOperator);
        }
    };

    // In degree mode the result is converted from radians to degrees
    public static MCFunctions radiansToDegrees = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // The operator runs first, and the degree conversion is applied only to its result,
            // never to the arguments.
            MCObject result = BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.imagPartOperator);
            // Only a real result or a list of reals is scaled. A complex non-list result, null
            // settings or radian mode leave the result unchanged. Example: 1 radian becomes about
            // 57.2958 degrees.
            if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                if (result.isReal())
                    result.Number = result.Number.scale(57.29577951308232); // 180/PI
                else if (MCObject.isList(result)) {
                    MCObject.MCList list = (MCObject.MCList) result;
                    for (int i = 0; i < list.getList().size(); i++) {
                        // Items are scaled in place as the loop goes, so a non-real item found
                        // later leaves earlier items already scaled. That list is then dropped in
                        // favour of the error object.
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

    public static MCFunctions degreesToRadiansArc = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Conversion runs only in degree mode with at least two arguments. With null settings,
            // radian mode or a single argument, the arguments reach the operator untouched.
            if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG && args.size() > 1) {
                // Convert degrees to radians for angle argument (args[1])
                MCObject angleCopy;
                try {
                    // Works on a copy so the original angle object is not scaled in place. A
                    // failing copy is reported as a data type error.
                    angleCopy = args.get(1).copy();
                } catch (Exception e) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                if (angleCopy.isNumeric()) {
                    // Example: 90 degrees times PI/180 gives about 1.5708 radians. A numeric
                    // scalar here may be complex, while list items must be real.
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
                // Writes the converted copy back into the caller's argument list, so after this
                // returns slot 1 of that list holds radians.
                args.set(1, angleCopy);
            }
            return BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.cosineScaleOperator);
        }
    };

    public static MCFunctions degreesToRadiansTrig = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Same degree-to-radian conversion of the second argument as degreesToRadiansArc; only
            // the operator applied afterwards differs.
            if (settings != null && settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG && args.size() > 1) {
                // Convert degrees to radians for angle argument (args[1])
                MCObject angleCopy;
                try {
                    angleCopy = args.get(1).copy();
                } catch (Exception e) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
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
                // Same write-back into the caller's argument list as in degreesToRadiansArc.
                args.set(1, angleCopy);
            }
            return BuiltinFunctionTable.applyBinaryOp(args, settings, userData, MathFunctions.sineScaleOperator);
        }
    };

    public static MCFunctions threeArgSolve = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 3)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject a = args.get(0);
            MCObject b = args.get(1);
            MCObject c = args.get(2);
            // All three arguments must be real, and only their real parts reach dayOfWeek.
            if (!a.isReal() || !b.isReal() || !c.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            Result.RealResult result = MathFunctions.dayOfWeek(a.Number.getRealPart(), b.Number.getRealPart(), c.Number.getRealPart());
            // A failing result is returned as a status-code object, not as a number.
            if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return MCObject.fromStatusCode(result.getErrorCode());
            return MCObject.wrapDouble(result.getValue());
        }
    };

    public static MCFunctions noArgumentFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Takes exactly zero arguments; any argument at all gives an argument error.
            if (args.size() != 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            return MathFunctions.currentDate();
        }
    };

    public static MCFunctions roundValue = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            // The null check comes before isReal, so a null argument yields a data type error
            // instead of an exception. Only the real part reaches formatDate.
            if (first == null || !first.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return MathFunctions.formatDate(first.Number.getRealPart());
        }
    };

    public static MCFunctions zeroArgDefault = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Takes exactly zero arguments; any argument at all gives an argument error.
            if (args.size() != 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            return MathFunctions.currentTime();
        }
    };

    public static MCFunctions squareValue = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            // A null or non-real argument is a data type error. Only the real part reaches
            // secondsToHms.
            if (first == null || !first.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return MathFunctions.secondsToHms(first.Number.getRealPart());
        }
    };

    public static MCFunctions cubeValue = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() != 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            MCObject first = args.get(0);
            // A null or non-real argument is a data type error. Only the real part reaches
            // formatTime.
            if (first == null || !first.isReal())
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            return MathFunctions.formatTime(first.Number.getRealPart());
        }
    };

    // Takes 2 to 11 real coefficients
    public static MCFunctions polynomialRoots = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Coefficients reach the solver in argument order, and one non-real coefficient
            // rejects the whole call.
            if (args.size() < 2 || args.size() > 11)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

            java.util.ArrayList<Double> coeffs = new java.util.ArrayList<>();
            for (int i = 0; i < args.size(); i++) {
                MCObject coeff = args.get(i);
                if (!coeff.isReal())
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                coeffs.add(Double.valueOf(coeff.Number.getRealPart()));
            }

            // A solver failure returns its status code, and no partial root list is built.
            Result.ComplexListResult result = MathEvaluator.solvePolynomial(coeffs);
            if (result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS)
                return MCObject.fromStatusCode(result.getErrorCode());

            // Each root comes back as a complex value and is wrapped on its own; the finished list
            // is then sorted ascending.
            MCObject.MCList roots = new MCObject.MCList();
            for (int i = 0; i < result.getValues().size(); i++)
                roots.getList().add(MCObject.wrapComplex((Complex) result.getValues().get(i)));

            return ListOperations.sortAscending(roots);
        }
    };

    /**
     * These list wrappers pass the arguments through unchanged. No count or type check is done at
     * this level.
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

    public static MCFunctions listAggregateFirst = new MCFunctions() {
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

    public static MCFunctions listAggregateSecond = new MCFunctions() {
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
    public static MCFunctions logarithm = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 1) {
                // The same Regression object is cast to both the unary and the binary list
                // interface. If it does not implement the one needed, the cast throws a
                // ClassCastException at call time.
                return BuiltinFunctionTable.listUnary(args, settings, userData, (MCFunctions.ListUnaryFunction) Regression.oneVarStatsFns);
            } else if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.oneVarStatsFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions powerFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // One argument is taken as a data list whose frequencies are all one. Two arguments
            // are passed on unchanged as data list and frequency list.
            if (args.size() == 1) {
                // Copies the argument list so that appending the frequency list never grows the
                // caller's list.
                ArrayList<MCObject> freqArgs = new ArrayList<>(args);
                try {
                    // Append a list of ones, as long as the data list, as second argument
                    MCObject.MCList dataList = (MCObject.MCList) freqArgs.get(0);
                    MCObject.MCList freqList = new MCObject.MCList(dataList.size2());
                    for (int i = 0; i < dataList.getList().size(); i++) {
                        freqList.getList().add(MCObject.fromDouble(1.0));
                    }
                    freqArgs.add(freqList);
                    return BuiltinFunctionTable.binaryListFunction(freqArgs, settings, userData, (MCFunctions.ListBinaryFunction) Regression.freqOneVarStatsFns);
                } catch (Exception e) {
                }
                return BuiltinFunctionTable.listUnary(freqArgs, settings, userData, (MCFunctions.ListUnaryFunction) Regression.oneVarStatsFns);
            } else if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.freqOneVarStatsFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MCFunctions combinationsCount = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            // Two arguments use the binary list form and three the ternary form of the same
            // Regression object; any other count is an argument error. The object has to implement
            // both interfaces, or the cast throws.
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.twoVarStatsFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.twoVarStatsFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as combinationsCount, over weightedTwoVarFns.
     */
    public static MCFunctions permutationsCount = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.weightedTwoVarFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.weightedTwoVarFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as combinationsCount, over crossSumFns.
     */
    public static MCFunctions gcdValue = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object context, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object userData) {
            if (args.size() == 2) {
                return BuiltinFunctionTable.binaryListFunction(args, settings, userData, (MCFunctions.ListBinaryFunction) Regression.crossSumFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.ternaryListFunction(args, settings, userData, (MCFunctions.ListTernaryFunction) Regression.crossSumFns);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same two- or three-argument dispatch as combinationsCount, over crossMeanFns.
     */
    public static MCFunctions lcmValue = new MCFunctions() {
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
     * Same two- or three-argument dispatch as combinationsCount, over crossDevFns.
     */
    public static MCFunctions factorialValue = new MCFunctions() {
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
     * Same two- or three-argument dispatch as combinationsCount, over crossRangeFns.
     */
    public static MCFunctions binomialValue = new MCFunctions() {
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
     * Same two- or three-argument dispatch as combinationsCount, over crossQuartileFns.
     */
    public static MCFunctions rootValue = new MCFunctions() {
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
     * Same two- or three-argument dispatch as combinationsCount, over crossMedianFns.
     */
    public static MCFunctions signValue = new MCFunctions() {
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

}
