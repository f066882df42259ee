package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/**
 * Each field is a stateless MCFunctions instance that checks argument count and types before
 * delegating. Bad input is reported by returning an error-valued MCObject rather than by throwing.
 * The builtin parameter is never read here.
 */
public abstract class BuiltinFunctionTable {

    public static com.ralrotec.mcfunction.MCFunctions absoluteValueDispatch = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.applyBinaryOp(args, modes, extra, MathFunctions.realPartOperator);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions listMedian = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return ListStatFunctions.median(args);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions listStdDev = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return ListStatFunctions.stdDev(args);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions listVariance = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return ListStatFunctions.variance(args);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions rowReduceFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Both branches pass the same Regression.crossModeFns object. The cast only selects
            // which callFunction overload is chosen at compile time: 2 args take the binary view,
            // 3 args the ternary view.
            if (args.size() == 2) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListBinaryFunction) Regression.crossModeFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListTernaryFunction) Regression.crossModeFns);
            } else {
                // Any count other than 2 or 3 returns TI_ERROR_ARGUMENT, including 0 and 1.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions rowEchelonFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // The same object serves both arities. The cast picks the binary or ternary
            // callFunction overload.
            if (args.size() == 2) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListBinaryFunction) Regression.crossSumSqFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListTernaryFunction) Regression.crossSumSqFns);
            } else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions solveSystemFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Only 2 or 4 arguments are accepted. With 2, all checking is left to the regression
            // helper.
            if (args.size() == 2) {
                return BuiltinFunctionTable.callFunction(args, modes, extra, Regression.regressionFn);
            } else if (args.size() == 4) {
                MCObject x = args.get(0);
                MCObject y = args.get(1);
                MCObject z = args.get(2);
                MCObject w = args.get(3);

                // The types are checked before the casts below, so a mistyped argument yields
                // TI_ERROR_ARGUMENT instead of a ClassCastException. The expected order is number,
                // list, list, number.
                if (!x.isNumber() || !w.isNumber())
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

                if (!MCObject.isList(y) || !MCObject.isList(z))
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);

                return Regression.fitSineCustom(x, (MCObject.MCList) y, (MCObject.MCList) z, w);
            } else {
                // Every other count, including 3, returns TI_ERROR_SINGULAR_MAT rather than
                // TI_ERROR_ARGUMENT.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_SINGULAR_MAT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions crossSumXFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // The cast to the binary or ternary interface picks the callFunction overload for
            // Regression.crossSumXFns.
            if (args.size() == 2) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListBinaryFunction) Regression.crossSumXFns);
            } else if (args.size() == 3) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListTernaryFunction) Regression.crossSumXFns);
            } else {
                // Counts other than 2 or 3 return TI_ERROR_SINGULAR_MAT, not TI_ERROR_ARGUMENT.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_SINGULAR_MAT);
            }
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions determinantFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // 1 arg goes through the unary view of Regression.clearFns. 2 args go through the
            // variadic view, not a binary one.
            if (args.size() == 1) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListUnaryFunction) Regression.clearFns);
            } else if (args.size() == 2) {
                return BuiltinFunctionTable.callFunction(args, modes, extra,
                        (com.ralrotec.mcfunction.MCFunctions.ListVariadicFunction) Regression.clearFns);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions transposeFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.determinantOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions inverseFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.transposeOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions absFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject p = args.get(0);

                // The matrix test runs before the list test. Any other single argument is a
                // data-type error, and any count other than one is an argument error.
                if (MCObject.isMatrix(p))
                    return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.copyOp);
                else if (MCObject.isList(p))
                    return BuiltinFunctionTable.callFunction(args, modes, extra, ListStatistics.copyOp);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions multiplyFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject a = args.get(0);
                MCObject b = args.get(1);

                // The scalar must be the first argument. A matrix or list given first is rejected
                // with TI_ERROR_DATA_TYPE.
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

    public static com.ralrotec.mcfunction.MCFunctions squareFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject a = args.get(0);

                // Only a plain number is accepted. A list or matrix argument returns
                // TI_ERROR_DATA_TYPE, not an elementwise result.
                if (a.isNumber())
                    return MatrixOperations.identityMatrix(a);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions addFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);

                // Both arguments must be numbers. Further range checks, if any, happen in
                // MatrixOperations.randomMatrix.
                if (m.isNumber() && n.isNumber())
                    return MatrixOperations.randomMatrix(m, n);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions elementwiseProductFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject a = args.get(0);
                MCObject b = args.get(1);

                // The two arguments must be the same kind, both matrices or both lists. A mixed
                // pair returns TI_ERROR_DATA_TYPE.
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

    public static com.ralrotec.mcfunction.MCFunctions concatFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Accepted counts are 2 through 99. A single argument is a data-type error, while 0 or
            // 100 and above are argument errors.
            if (args.size() == 1)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            else if (args.size() > 1 && args.size() < 100) {
                // The matrix is the last argument and every argument before it must be a list. For
                // example (L1, L2, M) gives lists [L1, L2] and target M.
                MCObject b = args.get(args.size() - 1);

                if (MCObject.isMatrix(b)) {
                    ArrayList<MCObject> lists = new ArrayList<>();

                    // The loop stops at the first non-list and returns without calling
                    // fillFromLists. No partial fill happens.
                    for (int i = 0; i < args.size() - 1; ++i) {
                        MCObject c = args.get(i);

                        if (!MCObject.isList(c))
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                        lists.add(c);
                    }

                    return MatrixOperations.fillFromLists(lists, (MCObject.MCMatrix) b);
                } else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions matrixVectorFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            // Accepted counts are 2 through 100 inclusive, one more than concatFunction allows.
            if (args.size() > 1 && args.size() <= 100) {
                MCObject m = null;
                MCObject n = null;
                MCObject p = null;

                // m, n and p stay null unless there are exactly 3 arguments. The size test in the
                // next condition comes first, so isNumber is never called on null.
                if (args.size() == 3) {
                    m = args.get(0);
                    n = args.get(1);
                    p = args.get(2);
                }

                // Only the exact shape (matrix, number, list) takes this path. Any other
                // 3-argument call falls through to the column-append form below.
                if (args.size() == 3 && MCObject.isMatrix(m) && n.isNumber() && MCObject.isList(p)) {
                    return MatrixOperations.extractRow((MCObject.MCMatrix) m, n, (MCObject.MCList) p);
                } else {
                    // From here the first argument must be a matrix and the rest are candidate
                    // lists.
                    m = args.get(0);

                    if (MCObject.isMatrix(m)) {
                        ArrayList<MCObject> lists = new ArrayList<>();
                        MCObject.MCMatrix matrix = (MCObject.MCMatrix) m;
                        // Take no more lists than the matrix has columns
                        long c = Math.min(args.size() - 1, matrix.columnCount());

                        // The index runs from 1 to c inclusive, skipping the matrix at index 0.
                        // The comparison is done in long because c is a long.
                        for (int i = 1; (long) i < 1L + c; ++i) {
                            MCObject list = args.get(i);

                            if (!MCObject.isList(list))
                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);

                            lists.add(list);
                        }

                        return MatrixOperations.appendColumns(matrix, lists);
                    } else
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions dimensionFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject m = args.get(0);

                // The matrix test runs before the list test. Scalars return TI_ERROR_DATA_TYPE.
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

    public static com.ralrotec.mcfunction.MCFunctions rankFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.cumulativeSumOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions traceFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.gaussianEliminationOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions reshapeFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.swapRowsOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions identityFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.combineRowsOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions fillFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 3) {
                MCObject x = args.get(0);
                MCObject m = args.get(1);
                MCObject y = args.get(2);

                // The argument order is fixed: number, matrix, number. Any other arrangement is a
                // data-type error.
                if (x.isNumber() && MCObject.isMatrix(m) && y.isNumber())
                    return MatrixOperations.scaleRow(x, (MCObject.MCMatrix) m, y);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions blockFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 4) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);
                MCObject p = args.get(2);
                MCObject q = args.get(3);

                // The order is fixed: number, matrix, number, number. Only the second argument may
                // be a matrix.
                if (m.isNumber() && MCObject.isMatrix(n) && p.isNumber() && q.isNumber())
                    return MatrixOperations.addScaledRow(m, (MCObject.MCMatrix) n, p, q);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions eigenFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.callFunction(args, modes, extra, MatrixOperations.inverseOp);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions dotProductFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);

                // Both operands must be matrices. Lists are not accepted here.
                if (MCObject.isMatrix(m) && MCObject.isMatrix(n))
                    return MatrixOperations.crossProduct((MCObject.MCMatrix) m, (MCObject.MCMatrix) n);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions crossProductFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 2) {
                MCObject m = args.get(0);
                MCObject n = args.get(1);

                // Both operands must be matrices. Lists are not accepted here.
                if (MCObject.isMatrix(m) && MCObject.isMatrix(n))
                    return MatrixOperations.dotProduct((MCObject.MCMatrix) m, (MCObject.MCMatrix) n);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions conjugateFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            if (args.size() == 1) {
                MCObject m = args.get(0);

                // Only one matrix argument is accepted.
                if (MCObject.isMatrix(m))
                    return MatrixOperations.solveSystem((MCObject.MCMatrix) m);
                else
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            } else
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions sinFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.identity);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions cosFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.realPart);
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions tanFunction = new com.ralrotec.mcfunction.MCFunctions() {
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
            MCObject output = BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.toRealValue);

            // With null modes, or any angle unit other than degrees, the result is returned
            // unchanged. The factor is 180/π, so 1.5707963 (π/2) becomes 90.
            if (modes != null && modes.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                // The scaling mutates the returned object in place rather than building a new one.
                // An error value or any other non-number, non-list, non-matrix output falls
                // through untouched.
                if (output.isNumber()) {
                    output.Number = output.Number.multiply(57.29577951308232);
                } else if (MCObject.isList(output)) {
                    MCObject.MCList list = (MCObject.MCList) output;

                    for (int i = 0; i < list.getItems().size(); ++i) {
                        MCObject j = (MCObject) list.getItems().get(i);

                        // If an element is not a number, the method returns TI_ERROR_DATA_TYPE at
                        // once. Elements before it have already been scaled in place.
                        if (j.isNumber())
                            j.Number = j.Number.multiply(57.29577951308232);
                        else
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                } else if (MCObject.isMatrix(output)) {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix) output;

                    for (int i = 0; i < matrix.getElements().size(); ++i) {
                        MCObject j = (MCObject) matrix.getElements().get(i);

                        // Same rule as for lists: the first non-number element aborts with
                        // TI_ERROR_DATA_TYPE after earlier elements were already converted.
                        if (j.isNumber())
                            j.Number = j.Number.multiply(57.29577951308232);
                        else
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
            }

            return output;
        }
    };

    public static com.ralrotec.mcfunction.MCFunctions argumentFunction = new com.ralrotec.mcfunction.MCFunctions() {
        @Override
        public MCObject applyFunction(Object builtin,
              ArrayList<MCObject> args, MCObject.ModeSettings modes, Object extra) {
            return BuiltinFunctionTable.realUnaryOverArray(args, modes, extra, ComplexFunctions.absolute);
        }
    };
}
