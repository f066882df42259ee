package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;

/**
 * Table of stateless MCFunctions handlers, one per built-in. Each handler checks the argument
 * count first and returns TI_ERROR_ARGUMENT when no accepted count matches. Only then does it
 * check types or hand off to a typed helper. A wrong count therefore always wins over a wrong
 * type. The fields are public, static and non-final, so any caller can replace a handler.
 */
public abstract class BuiltinFunctionTable {
    public static MCFunctions absoluteValueDispatch = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {

            // Makes no count or type check itself; applyBinaryOp decides which argument lists it
            // accepts.
            return BuiltinFunctionTable.applyBinaryOp(inputList, modeSettings, graphData, MathFunctions.realPartOperator);
        }
    };

    public static MCFunctions noArgumentFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // Succeeds only with no arguments; any argument at all gives TI_ERROR_ARGUMENT.
            if (inputList.size() == 0) {
                return MathFunctions.currentDate();
            } else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
        }
    };

    public static MCFunctions listAggregateFirst = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // The raw list goes through unchecked, so aggregateFirst must handle an empty list and
            // any element types.
            return ListStatFunctions.aggregateFirst(inputList);
        }
    };

    public static MCFunctions listAggregateSecond = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // The raw list goes through unchecked, so aggregateSecond must handle an empty list
            // and any element types.
            return ListStatFunctions.aggregateSecond(inputList);
        }
    };

    public static MCFunctions listCombineFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Two arguments must be a number then a list; three must be a number then two lists.
            // Each list cast below runs only after isList has confirmed the type.
            if (inputList.size() == 2) {
                MCObject firstArgument = inputList.get(0);
                // With exactly two arguments, size() - 1 is index 1.
                MCObject secondArgument = inputList.get(inputList.size() - 1);

                if (firstArgument.isNumeric() && MCObject.isList(secondArgument)) {
                    result = FinancialMath.internalRateOfReturn(firstArgument, (MCObject.MCList) secondArgument);
                } else {
                    result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (inputList.size() == 3) {
                MCObject firstArgument = inputList.get(0);
                MCObject secondArgument = inputList.get(1);
                // With exactly three arguments, size() - 1 is index 2.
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

    public static MCFunctions numericOneOrTwoArgFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            CUtility.ViewWindow tvmVariables = new CUtility.ViewWindow();
            MCObject result;

            // A null graphData selects createDefaultTvm and discards the empty ViewWindow made
            // above. Any non-null graphData is cast to MCObject.GraphWindow, so an object of
            // another type throws ClassCastException before any argument is checked.
            if (graphData == null) {
                tvmVariables = FinancialMath.createDefaultTvm();
            } else {
                MCObject.GraphWindow graphWindowData = ((MCObject.GraphWindow) graphData);

                // Copy the given settings, then rescale the first two values
                tvmVariables.xMin     = graphWindowData.xMin;
                // The ViewWindow fields serve here as time-value-of-money slots. They are filled
                // from graph-window fields in this fixed pairing, not by matching names. The
                // financial routines read them by ViewWindow field, so changing any pairing
                // changes which value they receive.
                tvmVariables.xMax     = graphWindowData.yMin;
                tvmVariables.yMin     = graphWindowData.xMax;
                tvmVariables.yMax     = graphWindowData.yMax;
                tvmVariables.xScale   = graphWindowData.zMin;
                tvmVariables.yScale   = graphWindowData.yScale;
                tvmVariables.thetaMin = graphWindowData.xScale;
                tvmVariables.thetaMax = graphWindowData.zScale;

                // These two lines must run after all eight copies, because they read thetaMin and
                // yScale from this object, not from the graph window. With xMin 5 and thetaMin 12,
                // xMin becomes 60; with xMax 24 and yScale 12, xMax becomes 2.
                tvmVariables.xMin = tvmVariables.xMin * tvmVariables.thetaMin;
                tvmVariables.xMax = tvmVariables.xMax / tvmVariables.yScale;
            }

            // One real goes to balanceAfterPayments and two reals go to cumulativeInterest.
            // realValue is read only after isReal passes for every argument.
            if (inputList.size() == 1) {
                MCObject firstArgument = inputList.get(0);

                if (firstArgument.isReal()) {
                    Result.RealResult balanceAfter = FinancialMath.balanceAfterPayments(tvmVariables, firstArgument.Number.realValue());
                    // Failure is detected with getErrorCondition but reported with getErrorCode,
                    // so the caller gets the routine's own status rather than a generic data-type
                    // error.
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

    public static MCFunctions numericTwoOrThreeArgFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            CUtility.ViewWindow tvmVariables = new CUtility.ViewWindow();
            MCObject result;

            // A null graphData means defaults. Otherwise graphData must be an MCObject.GraphWindow
            // or the cast throws.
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

                // Must follow the eight copies above, since thetaMin and yScale are read back from
                // tvmVariables. For example, xMin 3 with thetaMin 4 gives 12, and xMax 10 with
                // yScale 5 gives 2.
                tvmVariables.xMin = tvmVariables.xMin * tvmVariables.thetaMin;
                tvmVariables.xMax = tvmVariables.xMax / tvmVariables.yScale;
            }

            // Two reals go to cumulativePrincipal and three go to cumulativeInterestRounded. Any
            // non-real argument gives a data-type error.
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

    public static MCFunctions numericTwoOrThreeArgAltFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            CUtility.ViewWindow tvmVariables = new CUtility.ViewWindow();
            MCObject result;

            // A null graphData means defaults. Otherwise graphData must be an MCObject.GraphWindow
            // or the cast throws.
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

                // Same rule as the other TVM handlers: the rescale reads the already copied
                // thetaMin and yScale, so it cannot move above the copies.
                tvmVariables.xMin = tvmVariables.xMin * tvmVariables.thetaMin;
                tvmVariables.xMax = tvmVariables.xMax / tvmVariables.yScale;
            }

            // Two reals go to interestFromPayments and three go to cumulativePrincipalRounded. Any
            // non-real argument gives a data-type error.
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

    public static MCFunctions variadicOneOrMoreFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Zero arguments is the only rejected count. One goes to listUnary and two or more go
            // to variadicListFunction.
            if (inputList.size() == 1) {
                // The same ascendingSort object is cast to ListUnaryFunction here and to
                // ListVariadicFunction below, so it must implement both interfaces. Otherwise the
                // first call with that argument count throws ClassCastException.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.ascendingSort);
            } else if (inputList.size() >= 2) {
                result = BuiltinFunctionTable.variadicListFunction(inputList, modeSettings, graphData, (MCFunctions.ListVariadicFunction) ListStatistics.ascendingSort);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions variadicOneOrMoreAltFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            // Zero arguments is the only rejected count. One goes to listUnary and two or more go
            // to variadicListFunction.
            if (inputList.size() == 1) {
                // descendingSort is cast to both ListUnaryFunction and ListVariadicFunction
                // depending on arity, so it must implement both.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.descendingSort);
            } else if (inputList.size() >= 2) {
                result = BuiltinFunctionTable.variadicListFunction(inputList, modeSettings, graphData, (MCFunctions.ListVariadicFunction) ListStatistics.descendingSort);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions variadicFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // Every argument count is passed through, so listUnary alone enforces how many
            // arguments adjacentDifferences takes.
            return BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, ListStatistics.adjacentDifferences);
        }
    };

    public static MCFunctions unaryOrBinaryFunctionE = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // mean is cast to the unary or the binary list interface depending on arity. It
                // must implement both, or the matching call throws ClassCastException.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.mean);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.mean);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions unaryOrBinaryFunctionF = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // median must implement both ListUnaryFunction and ListBinaryFunction for these
                // casts to succeed.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.median);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.median);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions unaryOrBinaryFunctionG = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // firstQuartile must implement both list interfaces used by the one- and
                // two-argument casts.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.firstQuartile);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.firstQuartile);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions unaryOrBinaryFunctionH = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // thirdQuartile must implement both list interfaces used by the one- and
                // two-argument casts.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.thirdQuartile);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.thirdQuartile);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions unaryOrTernaryFunctionI = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // Accepts one or three arguments; two is an argument error. The three-argument
                // form casts sum to ListTernaryMixedFunction, so sum must implement that interface
                // as well as ListUnaryFunction.
                result =BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.sum);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.listScalarScalar(inputList, modeSettings, graphData, (MCFunctions.ListTernaryMixedFunction) ListStatistics.sum);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions unaryOrTernaryFunctionJ = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // Accepts one or three arguments; two is an argument error. product must implement
                // both ListUnaryFunction and ListTernaryMixedFunction.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.product);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.listScalarScalar(inputList, modeSettings, graphData, (MCFunctions.ListTernaryMixedFunction) ListStatistics.product);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions unaryOrBinaryFunctionK = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // standardDeviation must implement both ListUnaryFunction and ListBinaryFunction.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.standardDeviation);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.standardDeviation);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions unaryOrBinaryFunctionL = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // variance must implement both ListUnaryFunction and ListBinaryFunction.
                result = BuiltinFunctionTable.listUnary(inputList, modeSettings, graphData, (MCFunctions.ListUnaryFunction) ListStatistics.variance);
            } else if (inputList.size() == 2) {
                result = BuiltinFunctionTable.binaryListFunction(inputList, modeSettings, graphData, (MCFunctions.ListBinaryFunction) ListStatistics.variance);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions unaryOrThreeArgFunctionD = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // normalPdf is passed uncast to both scalarUnary and ternaryScalar, so its
                // declared type must satisfy both parameter types. Two arguments are rejected.
                result = BuiltinFunctionTable.scalarUnary(inputList, modeSettings, graphData, ProbabilityDistributions.normalPdf);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.normalPdf);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions multiArgFunctionB = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // Accepts one, two or four arguments; three is an argument error. normalCdf must
                // satisfy all three helper parameter types.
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

    public static MCFunctions multiArgFunctionC = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 1) {
                // Accepts one or three arguments; two is an argument error.
                result = BuiltinFunctionTable.scalarUnary(inputList, modeSettings, graphData, ProbabilityDistributions.normalQuantile);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.normalQuantile);
            }  else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions binaryFunctionD = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // binaryScalar does all count and type checking for this built-in.
            return BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTCdf);
        }
    };

    public static MCFunctions binaryFunctionE = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // binaryScalar does all count and type checking for this built-in.
            return BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTPdf);
        }
    };

    public static MCFunctions binaryOrTernaryFunctionF = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 2) {
                // Accepts two or three arguments. studentTIncompleteBeta must satisfy both helper
                // parameter types.
                result = BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTIncompleteBeta);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.studentTIncompleteBeta);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
            return result;
        }
    };

    public static MCFunctions binaryFunctionG = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // binaryScalar does all count and type checking for this built-in.
            return BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.chiSquarePdf);
        }
    };

    public static MCFunctions binaryOrTernaryFunctionH = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 2) {
                // Accepts two or three arguments. chiSquareCdf must satisfy both helper parameter
                // types.
                result = BuiltinFunctionTable.binaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.chiSquareCdf);
            } else if (inputList.size() == 3) {
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.chiSquareCdf);
            } else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };

    public static MCFunctions ternaryFunctionI = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            // ternaryScalar does all count and type checking for this built-in.
            return BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, ProbabilityDistributions.fPdf);
        }
    };

    public static MCFunctions threeOrFourArgFunctionJ = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object mcBuiltInFunctions, ArrayList<MCObject> inputList,
                MCObject.ModeSettings modeSettings, Object graphData) {
            MCObject result;

            if (inputList.size() == 3) {
                // fCdf is cast to RealTernaryFunction and RealQuaternaryFunction, so it must
                // implement both. Any count other than three or four is an argument error.
                result = BuiltinFunctionTable.ternaryScalar(inputList, modeSettings, graphData, (MCFunctions.RealTernaryFunction) ProbabilityDistributions.fCdf);
            } else if (inputList.size() == 4) {
                result = BuiltinFunctionTable.quaternaryScalar(inputList, modeSettings, graphData, (MCFunctions.RealQuaternaryFunction) ProbabilityDistributions.fCdf);
            }  else {
                result = MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }

            return result;
        }
    };
}
