/*
 * Implements the binary and unary arithmetic, comparison, logical, bitwise and power operators
 * over MCObject values: scalars, strings, lists and matrices. Each binary operator is a stateless
 * BinaryOperation held in a static field. The comparison, logical, bitwise, shift and power
 * operators hand their operands to applyElementwise, which pairs or broadcasts list elements and
 * calls a scalar-only ElementOperation. Add, subtract, multiply, divide, absolute-sum and equality
 * dispatch on operand shape themselves: they call copy() on a collection operand and mutate the
 * elements of what it returns through the static InPlace helpers, whose additions run through
 * addRounded. The static roundResults flag and optional rounder are shared by every caller and
 * change how every addition and subtraction rounds. Failures are returned as MCObject values
 * carrying a CUtility status code.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.MCObject.MCString;

import java.util.ArrayList;
import java.util.Locale;

public class MathOperations {

    /**
     * Global switch read by addRounded and subtractRounded on every call. When true, sums and
     * differences are trimmed by the rounder or by fixed-point formatting; when false, only
     * cancellation noise is snapped to zero. Being a mutable static, a change affects every
     * operator at once, including the list and matrix helpers that add through addRounded.
     */
    public static boolean roundResults = true;

    /**
     * Optional rounding hook for sums and differences; while null, addRounded and subtractRounded
     * fall back to their own fixed-point formatting. It is consulted only when roundResults is
     * true and only after the zero and cancellation checks have passed, so it never sees an exact
     * zero or a snapped cancellation result.
     */
    public static Rounder rounder;

    /**
     * Shared scalar kernels handed to applyElementwise by the operator classes below; none of them
     * has fields, so one instance of each serves every call.
     */
    public static final LogicalAndElement     logicalAndElement     = new LogicalAndElement();
    public static final LogicalOrElement      logicalOrElement      = new LogicalOrElement();
    public static final LogicalXorElement     logicalXorElement     = new LogicalXorElement();
    public static final GreaterThanElement    greaterThanElement    = new GreaterThanElement();
    public static final GreaterEqualElement   greaterEqualElement   = new GreaterEqualElement();
    public static final LessThanElement       lessThanElement       = new LessThanElement();
    public static final LessEqualElement      lessEqualElement      = new LessEqualElement();
    public static final ComplexLogElement     complexLogElement     = new ComplexLogElement();
    public static final ComplexRootElement    complexRootElement    = new ComplexRootElement();
    public static final ComplexPowerElement   complexPowerElement   = new ComplexPowerElement();
    public static final BitwiseAndElement     bitwiseAndElement     = new BitwiseAndElement();
    public static final BitwiseOrElement      bitwiseOrElement      = new BitwiseOrElement();
    public static final BitwiseXorElement     bitwiseXorElement     = new BitwiseXorElement();
    public static final ShiftLeftElement      shiftLeftElement      = new ShiftLeftElement();
    public static final ShiftRightElement     shiftRightElement     = new ShiftRightElement();
    /**
     * Shared operator instances. Add and subtract dispatch on operand shape themselves, while most
     * of the later ones wrap one of the element kernels above.
     */
    public static final AddOperator           addOperator           = new AddOperator();
    public static final SubtractOperator      subtractOperator      = new SubtractOperator();
    /**
     * Unlike the neighbouring fields, multiplyOperator, divideOperator and absoluteSumOperator are
     * not final, so they can be replaced at run time; percent reads divideOperator on each call
     * and would pick up a replacement.
     */
    public static       MultiplyOperator      multiplyOperator      = new MultiplyOperator();
    public static       DivideOperator        divideOperator        = new DivideOperator();
    public static       AbsoluteSumOperator   absoluteSumOperator   = new AbsoluteSumOperator();
    public static final LogicalAndOperator    logicalAndOperator    = new LogicalAndOperator();
    public static final LogicalOrOperator     logicalOrOperator     = new LogicalOrOperator();
    public static final LogicalXorOperator    logicalXorOperator    = new LogicalXorOperator();
    /**
     * ToBooleanOperator builds its result by calling this instance and flipping the flags it
     * returns.
     */
    public static final EqualityOperator      equalityOperator      = new EqualityOperator();
    public static final ToBooleanOperator     toBooleanOperator     = new ToBooleanOperator();
    public static final GreaterThanOperator   greaterThanOperator   = new GreaterThanOperator();
    public static final GreaterEqualOperator  greaterEqualOperator  = new GreaterEqualOperator();
    public static final LessThanOperator      lessThanOperator      = new LessThanOperator();
    public static final LessEqualOperator     lessEqualOperator     = new LessEqualOperator();
    public static final ComplexLogOperator    complexLogOperator    = new ComplexLogOperator();
    public static final ComplexRootOperator   complexRootOperator   = new ComplexRootOperator();
    public static final ComplexPowerOperator  complexPowerOperator  = new ComplexPowerOperator();
    /**
     * Sits next to complexPowerOperator but passes its operands to the power kernel in swapped
     * order.
     */
    public static final ComplexPowerReversedOperator complexPowerReversedOperator = new ComplexPowerReversedOperator();
    public static final BitwiseAndOperator    bitwiseAndOperator    = new BitwiseAndOperator();
    public static final BitwiseOrOperator     bitwiseOrOperator     = new BitwiseOrOperator();
    public static final BitwiseXorOperator    bitwiseXorOperator    = new BitwiseXorOperator();
    public static final ShiftLeftOperator     shiftLeftOperator     = new ShiftLeftOperator();
    public static final ShiftRightOperator    shiftRightOperator    = new ShiftRightOperator();

    /**
     * Scalar kernel: applyElementwise calls it once per element pair, or once for two plain
     * operands, and stops at the first result whose Status is not success. Every implementation
     * here returns an error MCObject, not an exception, for null or wrong-typed operands.
     */
    public interface ElementOperation { MCObject apply(MCObject lhs, MCObject rhs); }

    /**
     * Whole-operand operator: receives the operands exactly as given (scalars, strings, lists,
     * matrices or null) and decides itself how to combine them.
     */
    public interface BinaryOperation { MCObject apply(MCObject lhs, MCObject rhs); }

    /**
     * Receives the raw sum or difference and the larger absolute value of the two operands, so an
     * implementation can scale its rounding to the operands' magnitude; the returned value is used
     * unchanged.
     */
    public interface Rounder { double round(double sum, double maxOfOperands); }

    /**
     * Two scalars go straight to elementOperation. Otherwise strings and matrices are refused with
     * a data-type error, two lists of equal count are combined pairwise, and a list with a
     * non-list operand applies the kernel between each element and that operand, keeping the side
     * order. For example, [1,2,3] with 2 under greater-than gives [0,0,1]. Results are collected
     * in a new MCList built here.
     */
    public static MCObject applyElementwise(MCObject lhs, MCObject rhs, ElementOperation elementOperation) {
        // Taken whenever either side is null or not a scalar; the branches below work out which
        // side is the collection.
        if (lhs == null || !lhs.isScalar() || rhs == null || !rhs.isScalar()) {
            // A string on the left is refused before anything else, whatever the right side is.
            if (MCObject.isString(lhs)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                // A left operand that is a scalar number must not be treated as a list, so the
                // list branch below is guarded by this flag.
                boolean lhsIsRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();
                // No elementwise operator accepts a matrix; ComplexLogOperator sends its matrix
                // case to MatrixOperations before ever calling this method.
                if (MCObject.isMatrix(lhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isList(lhs) && !lhsIsRealScalar) {
                    MCList elementwiseResultMatrix;
                    MCList lhsList = (MCList)lhs;
                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }
                    else if (MCObject.isList(rhs)) {
                        MCList rhsList = (MCList) rhs;
                        // Lists are combined by position, so different counts are a dimension
                        // mismatch rather than a truncation; two empty lists give an empty result.
                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            int numOfElems = lhsList.count();
                            // Created with numOfElems and filled by appending through elements(),
                            // so the results keep the input order.
                            elementwiseResultMatrix = new MCList(numOfElems);
                            ArrayList<MCObject> lhsListElems = lhsList.elements();
                            ArrayList<MCObject> rhsListElems = rhsList.elements();
                            ArrayList<MCObject> elementwiseResultListElems = elementwiseResultMatrix.elements();
                            for (int i = 0; i < numOfElems; ++i) {
                                MCObject elementwiseResultElement =
                                        elementOperation.apply(lhsListElems.get(i), rhsListElems.get(i));
                                // The first failing pair ends the whole operation: its error
                                // object is returned and the partly built list is dropped. For
                                // example, [1,2] AND [1,x] with x complex yields the kernel's
                                // data-type error, not a list.
                                if (elementwiseResultElement.Status != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                                    return elementwiseResultElement;
                                } else {
                                    elementwiseResultListElems.add(elementwiseResultElement);
                                }
                            }
                        }
                    } else {
                        // The right operand is not a list and is broadcast: every left element is
                        // paired with the same rhs object, so [1,2,3] with 2 makes three kernel
                        // calls that all use that 2.
                        int numOfElems = lhsList.count();
                        elementwiseResultMatrix = new MCList(numOfElems);
                        ArrayList<MCObject> lhsListElems = lhsList.elements();
                        ArrayList<MCObject> elementwiseResultListElems = elementwiseResultMatrix.elements();
                        for (int i = 0; i < numOfElems; ++i) {
                            MCObject elementwiseResultElement = elementOperation.apply(lhsListElems.get(i), rhs);
                            if (elementwiseResultElement.Status != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                                return elementwiseResultElement;
                            } else {
                                elementwiseResultListElems.add(elementwiseResultElement);
                            }
                        }
                    }
                    // Reached only from the two list branches above, and both of them assign
                    // elementwiseResultMatrix before getting here.
                    return elementwiseResultMatrix;
                }
            }
            // From here the left side is not a string, a matrix or a non-scalar list, so only the
            // right side can still be a collection.
            if (MCObject.isString(rhs)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (MCObject.isMatrix(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isList(rhs)) {
                    MCList elementwiseResultMatrix;
                    MCList rhsList = (MCList) rhs;
                    // Mirror of the broadcast above with the left operand fixed and kept on the
                    // left of every call, so 2 < [1,3] gives [0,1].
                    int numOfElems = rhsList.count();
                    elementwiseResultMatrix = new MCList(numOfElems);
                    ArrayList<MCObject> rhsListElems = rhsList.elements();
                    ArrayList<MCObject> elementwiseResultListElems = elementwiseResultMatrix.elements();
                    for (int i = 0; i < numOfElems; ++i) {
                        MCObject elementwiseResultElement = elementOperation.apply(lhs, rhsListElems.get(i));
                        if (elementwiseResultElement.Status != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                            return elementwiseResultElement;
                        } else {
                            elementwiseResultListElems.add(elementwiseResultElement);
                        }
                    }
                    return elementwiseResultMatrix;
                } else {
                    // Neither side is a list or matrix, so the kernel gets both operands as they
                    // are and applies its own checks.
                    return elementOperation.apply(lhs, rhs);
                }
            }
        } else {
            // Fast path for two scalars, taken before any type inspection.
            return elementOperation.apply(lhs, rhs);
        }
    }

    /**
     * Truth is tested as a nonzero real part, so 2 AND -3 gives 1.0 and 0 AND 5 gives 0.0;
     * Math.abs(NaN) is not 0.0, so NaN counts as true. Operands that are not real are refused with
     * a data-type error rather than tested.
     */
    public static class LogicalAndElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    return MCObject.fromReal(
                            Math.abs(lhs.Number.real()) != 0.0 &&
                            Math.abs(rhs.Number.real()) != 0.0 ?
                            1.0 : 0.0
                    );
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Uses the same truth test as the AND kernel: 0 OR 0 gives 0.0, and any nonzero real on either
     * side gives 1.0.
     */
    public static class LogicalOrElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    return MCObject.fromReal(
                            Math.abs(lhs.Number.real()) != 0.0 ||
                            Math.abs(rhs.Number.real()) != 0.0 ?
                            1.0 : 0.0
                    );
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * The result is 1.0 exactly when one side is zero and the other is not: 0 XOR 4 gives 1.0,
     * while 3 XOR 4 and 0 XOR 0 both give 0.0.
     */
    public static class LogicalXorElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    double result;
                    // Both-zero and both-nonzero are tested separately, so the final else covers
                    // only the mixed cases.
                    if (Math.abs(lhs.Number.real()) == 0.0 &&
                            Math.abs(rhs.Number.real()) == 0.0) {
                        result = 0.0;
                    } else if (Math.abs(lhs.Number.real()) != 0.0 &&
                                        Math.abs(rhs.Number.real()) != 0.0) {
                        result = 0.0;
                    } else {
                        result = 1.0;
                    }
                    return MCObject.fromReal(result);
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Both real parts pass through MCObject.normalizeDouble before the comparison, so the outcome
     * depends on the normalized values rather than the raw doubles. The result is 1.0 for true and
     * 0.0 for false, and complex operands are a data-type error.
     */
    public static class GreaterThanElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    return MCObject.fromReal(MCObject.normalizeDouble(lhs.Number.real()) > MCObject.normalizeDouble(rhs.Number.real()) ? 1.0 : 0.0);
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Same as the greater-than kernel, except that values equal after normalization also give 1.0.
     */
    public static class GreaterEqualElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    return MCObject.fromReal(MCObject.normalizeDouble(lhs.Number.real()) >= MCObject.normalizeDouble(rhs.Number.real()) ? 1.0 : 0.0);
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Strict less-than on the normalized real parts: 2 < 3 gives 1.0 and 3 < 3 gives 0.0.
     */
    public static class LessThanElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    return MCObject.fromReal(MCObject.normalizeDouble(lhs.Number.real()) < MCObject.normalizeDouble(rhs.Number.real()) ? 1.0 : 0.0);
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Less-or-equal on the normalized real parts: 3 <= 3 gives 1.0.
     */
    public static class LessEqualElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    return MCObject.fromReal(MCObject.normalizeDouble(lhs.Number.real()) <= MCObject.normalizeDouble(rhs.Number.real()) ? 1.0 : 0.0);
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Passes both scalar Numbers to MathFunctions.complexPower and wraps the value. A non-success
     * status from that call becomes an error object with the same code. Unlike the comparison
     * kernels it checks isScalar rather than isReal, so complex scalars are accepted.
     */
    public static class ComplexLogElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isScalar() && rhs.isScalar()) {
                    Result.ComplexResult logRes = MathFunctions.complexPower(lhs.Number, rhs.Number);
                    if (logRes.statusCode() != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError(logRes.statusCode());
                    } else {
                        return MCObject.fromComplex(logRes.value());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Passes the scalar pair to MathFunctions.complexDivide with lhs as the first argument and
     * forwards its status code on failure, so an error raised there surfaces unchanged.
     */
    public static class ComplexRootElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isScalar() && rhs.isScalar()) {
                    Result.ComplexResult divRes = MathFunctions.complexDivide(lhs.Number, rhs.Number);
                    if (divRes.statusCode() != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError(divRes.statusCode());
                    } else {
                        return MCObject.fromComplex(divRes.value());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Evaluates MathEvaluator.power(lhs, rhs) on complex scalars. ComplexPowerOperator and
     * ComplexPowerReversedOperator both use this kernel and differ only in argument order.
     */
    public static class ComplexPowerElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isScalar() && rhs.isScalar()) {
                    Result.ComplexResult powRes = MathEvaluator.power(lhs.Number, rhs.Number);
                    if (powRes.statusCode() != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError(powRes.statusCode());
                    } else {
                        return MCObject.fromComplex(powRes.value());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Both operands must be real and within ±4294967295. They are cast to long, which drops any
     * fraction toward zero, so 6.9 AND 3 works as 6 & 3 and gives 2. A negative operand keeps its
     * two's-complement bits in the long, so -1 AND 5 gives 5.
     */
    public static class BitwiseAndElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    double a = lhs.Number.real();
                    double b = rhs.Number.real();
                    // An out-of-range value on either side is a domain error rather than a
                    // data-type error; 4294967296 AND 1 fails here.
                    if (isWithinUInt32Range(a) && isWithinUInt32Range(b)) {
                        return MCObject.fromReal((long)b & (long)a);
                    } else {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Same range and truncation rules as the AND kernel: 5 OR 2.5 works as 5 | 2 and gives 7.
     */
    public static class BitwiseOrElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    double a = lhs.Number.real();
                    double b = rhs.Number.real();
                    if (isWithinUInt32Range(a) && isWithinUInt32Range(b)) {
                        return MCObject.fromReal((long)b | (long)a);
                    } else {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Same rules again: 6 XOR 3 gives 5, and -1 XOR 0 gives -1 because the long keeps the sign
     * bits.
     */
    public static class BitwiseXorElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    double a = lhs.Number.real();
                    double b = rhs.Number.real();
                    if (isWithinUInt32Range(a) && isWithinUInt32Range(b)) {
                        return MCObject.fromReal((long)b ^ (long)a);
                    } else {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * The value must lie within ±4294967295 and the count in [0, 32), and both are truncated
     * toward zero. The shift is done on a long, so even the largest case, 4294967295 shifted by
     * 31, gives 9223372034707292160, which stays below Long.MAX_VALUE.
     */
    public static class ShiftLeftElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    double a = lhs.Number.real();
                    double b = rhs.Number.real();
                    // A count of 31.9 passes and truncates to 31, while 32 or any negative count
                    // is a domain error. A NaN count passes both negated tests and truncates to 0.
                    if (isWithinUInt32Range(a) && !(b < 0.0) && !(32.0 <= b)) {
                        // (int)(long)b first drops the fraction as a long and then narrows, which
                        // is exact for every count in [0, 32).
                        return MCObject.fromReal((long) a << (int) (long) b);
                    } else {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Applies the same argument checks and truncation as the shift-left kernel; only the shift
     * direction differs.
     */
    public static class ShiftRightElement implements ElementOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs == null || rhs == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                if (lhs.isReal() && rhs.isReal()) {
                    double a = lhs.Number.real();
                    double b = rhs.Number.real();
                    // a is range-checked and the count must lie in [0, 32), as for shift-left.
                    // >> on a long is arithmetic, so 9 >> 1 gives 4 and -8 >> 1 gives -4, keeping
                    // the sign.
                    if (isWithinUInt32Range(a) && !(b < 0.0) && !(32.0 <= b)) {
                        return MCObject.fromReal((long) a >> (int) (long) b);
                    } else {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Accepts the closed interval ±4294967295, the largest unsigned 32-bit value taken on both
     * sides: 4294967295.0 passes and 4294967295.5 fails. NaN fails both comparisons and is
     * rejected.
     */
    public static boolean isWithinUInt32Range(double a) {
        return -4_294_967_295.0 <= a && a <= 4_294_967_295.0;
    }

    // Snaps cancellation noise to zero; with roundResults set, the sum is also trimmed
    // to the operands' magnitude, either by the rounder or by fixed-point formatting.
    public static double addRounded(double a, double b) {
        double sum;

        // Both branches compute the same raw sum and share the zero test and the cancellation
        // test; only this branch goes on to magnitude-based rounding.
        if (roundResults) {
            sum = a + b;

            // An exact zero is returned at once, which also keeps the division by Math.abs(sum) on
            // the next check from dividing by zero.
            if (sum == 0.0) {
                return sum;
            }

            // Cancellation test: the smaller operand magnitude must be at least 1e15 times the
            // sum, and the sum below 1e-7. For 0.3 + (-0.30000000000000004) the sum is about
            // 5.6e-17 and the ratio about 5e15, so 0.0 is returned. For 1e-8 + (-2e-8) the ratio
            // is 1, so -1e-8 is kept.
            if (Math.min((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a)) / Math.abs(sum) >= 1e15 && Math.abs(sum) < 1e-7) {
                return 0.0f;
            }

            // A registered rounder takes over completely and receives the larger operand
            // magnitude; the fixed-point path below is then skipped.
            if (rounder != null) {
                double maxOfOperands = Math.max((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a));

                return rounder.round(sum, maxOfOperands);
            }

            double maxOfOperands = Math.max((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a));
            // The exponent is log10 of the larger magnitude truncated toward zero: 12.1 gives 1,
            // 9.99 gives 0, 0.5 gives 0 and 1e10 gives 10.
            int exp = (int)(maxOfOperands == 0.0 ? 1.0 : Math.log10(maxOfOperands));

            // If the larger operand is below 10 or at least 1e10, the raw sum is kept; only
            // magnitudes from 10 up to just under 1e10 are rounded.
            if (exp <= 0 || exp >= 10) {
                return sum;
            } else {
                // Keeps 15 - exp decimals, roughly fifteen significant digits in all. For 12.1 +
                // 0.2, exp is 1, so a raw sum such as 12.299999999999999 is printed with 14
                // decimals as 12.30000000000000 and parsed back as 12.3. Locale.US fixes the
                // decimal point so that Double.parseDouble can read the text back.
                return Double.parseDouble(String.format(Locale.US, "%." + (15 - exp) + "f", sum));
            }
        } else {
            // With rounding off, only the cancellation test applies, and the sum is otherwise
            // returned untouched.
            sum = a + b;

            if (sum == 0.0) {
                return sum;
            }

            if (Math.min((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a)) / Math.abs(sum) >= 1e15 && Math.abs(sum) < 1e-7) {
                sum = 0.0;
            }
            return sum;
        }
    }

    /**
     * Difference counterpart of addRounded with identical steps applied to a - b. A zero passes
     * through, cancellation noise below 1e-7 snaps to 0.0, and with roundResults set the rounder
     * or the fixed-point formatting trims the result. For 20.3 - 0.1, the larger magnitude 20.3
     * gives exponent 1, so the difference is formatted with 14 decimals.
     */
    public static double subtractRounded(double a, double b) {
        double diff;

        if (roundResults) {
            diff = a - b;

            if (diff == 0.0) {
                return diff;
            }

            // Checked on the raw difference before any rounding: 1.0 - 0.9999999999999999 differs
            // by about 1.1e-16 with a ratio near 9e15, so it becomes 0.0.
            if (Math.min((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a)) / Math.abs(diff) >= 1e15 && Math.abs(diff) < 1e-7) {
                return 0.0f;
            }

            if (rounder != null) {
                double maxOfOperands = Math.max((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a));

                return rounder.round(diff, maxOfOperands);
            }

            double maxOfOperands = Math.max((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a));
            int exp = (int)(maxOfOperands == 0.0 ? 1.0 : Math.log10(maxOfOperands));

            // As in addRounded, a larger operand below 10 or from 1e10 upward skips the
            // formatting.
            if (exp <= 0 || exp >= 10) {
                return diff;
            } else {
                return Double.parseDouble(String.format(Locale.US, "%." + (15 - exp) + "f", diff));
            }
        } else {
            diff = a - b;

            if (diff == 0.0) {
                return diff;
            }

            if (Math.min((b >= 0.0 ? b : -b), (a >= 0.0 ? a : -a)) / Math.abs(diff) >= 1e15 && Math.abs(diff) < 1e-7) {
                diff = 0.0;
            }
            return diff;
        }
    }

    /**
     * Returns 2^32 - num for positive num and -num for zero or negative num, as a double.
     * Integer.toBinaryString of -num gives its unsigned 32-bit pattern, which Long.parseLong reads
     * back as an unsigned value. So num 5 gives 4294967291, num 1 gives 4294967295, and num -5
     * gives 5 from the string "101".
     */
    public static double twosComplement(int num) {
        String binary = Integer.toBinaryString(-num);
        // Value returned if the parse throws; otherwise it is overwritten by the parsed result.
        double result = (double) -num;

        try {
            result = (double) Long.parseLong(binary, 2);
        }
        catch (NumberFormatException ignored) {}

        return result;
    }

    /**
     * Adds b into a element by element, overwriting each element of a through setNumber. With
     * inverse set, each b value is first multiplied by -1, which turns the operation into a - b.
     * Only the first min(a.size(), b.size()) elements are touched, so with three elements in a and
     * two in b, the third element of a keeps its value. Null lists make it return without changes.
     */
    public static void addListsInPlace(ArrayList<MCObject> a, ArrayList<MCObject> b, boolean inverse) {
        if (a == null || b == null) {
            return;
        }
        int len = Math.min(a.size(), b.size());
        Complex c = new Complex(inverse ? -1.0f : 1.0f, 0.0f);
        for (int i = 0; i < len; ++i) {
            MCObject first = a.get(i);
            Complex a_ = first.Number;
            Complex b_ = b.get(i).Number.multiply(c);
            // The real and imaginary parts go through addRounded separately, so the roundResults
            // and rounder settings apply to each part: (1+2i) + (3-2i) gives 4 with an imaginary
            // part of exactly 0.
            first.setNumber(new Complex(addRounded(a_.real(), b_.real()), addRounded(a_.imag(), b_.imag())));
        }
    }

    /**
     * Plain addition, a + b, for AddOperator.
     */
    public static void addListsInPlace(ArrayList<MCObject> a, ArrayList<MCObject> b) {
        addListsInPlace(a, b, false);
    }

    /**
     * Replaces each element x with x + c, or with x - c when inverse is set, by negating c once
     * before the loop. A null list or a null c returns without changes, which is how the operators
     * end up treating a null scalar operand.
     */
    public static void addScalarToListInPlace(ArrayList<MCObject> list, Complex c, boolean inverse) {
        if (list == null || c == null) {
            return;
        }

        int len = list.size();
        // c is negated once here rather than per element: with inverse set and c = 2, an element 5
        // becomes 5 + (-2) = 3.
        c = c.multiply(new Complex(inverse ? -1.0f : 1.0f, 0.0f));

        for (int i = 0; i < len; ++i) {
            MCObject object = list.get(i);
            Complex object_ = object.Number;
            object.setNumber(new Complex(addRounded(object_.real(), c.real()), addRounded(object_.imag(), c.imag())));
        }
    }

    /**
     * Non-inverted form, x + c.
     */
    public static void addScalarToListInPlace(ArrayList<MCObject> list, Complex c) {
        addScalarToListInPlace(list, c, false);
    }

    /**
     * Scalar-first variant: each element x becomes c + x, or c - x with inverse set, because here
     * the element, not c, is negated. With c = 10 and inverse set, an element 3 becomes 10 + (-3)
     * = 7, which is what subtraction needs when the scalar is on the left.
     */
    public static void addScalarToListInPlace(Complex c, ArrayList<MCObject> list, boolean inverse) {
        if (list == null || c == null) {
            return;
        }

        int len = list.size();
        Complex compareC = new Complex(inverse ? -1.0f : 1.0f, 0.0f);

        for (int i = 0; i < len; ++i) {
            MCObject object = list.get(i);
            Complex object_ = object.Number;
            Complex adjustedObjectValue = object_.multiply(compareC);
            object.setNumber(new Complex(addRounded(c.real(), adjustedObjectValue.real()), addRounded(c.imag(), adjustedObjectValue.imag())));
        }
    }

    /**
     * Non-inverted form, c + x.
     */
    public static void addScalarToListInPlace(Complex c, ArrayList<MCObject> list) {
        addScalarToListInPlace(c, list, false);
    }

    /**
     * Multiplies or divides a by b position by position, writing the results into a's elements,
     * and reports problems as a status code rather than an error object. Only min(a.size(),
     * b.size()) positions are processed, and a null list counts as success with nothing done.
     * Products and quotients do not go through the rounding helpers.
     */
    public static long multiplyOrDivideListsInPlace(ArrayList<MCObject> a, ArrayList<MCObject> b, boolean isDivide) {
        if (a == null || b == null) {
            return CUtility.ErrorCondition.TI_SUCCESS.code();
        }

        int len = Math.min(a.size(), b.size());

        for (int i = 0; i < len; ++i) {
            MCObject a_object = a.get(i);

            Complex a_ = a_object.Number;
            Complex b_ = b.get(i).Number;
            if (!isDivide) {
                a_object.setNumber(a_.multiply(b_));
            } else {
                // A divisor with both parts zero stops the loop with a divide-by-zero code.
                // Earlier elements have already been divided, so [6,8] / [2,0] leaves 3 in the
                // first slot when the code returns.
                if (Math.abs(b_.real()) == 0.0 && Math.abs(b_.imag()) == 0.0) {
                    return CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.code();
                }

                a_object.setNumber(a_.divide(b_));
            }
        }
        return CUtility.ErrorCondition.TI_SUCCESS.code();
    }

    /**
     * Multiply-only shortcut. The multiply path has no failure case, so this always returns
     * success.
     */
    public static long multiplyOrDivideListsInPlace(ArrayList<MCObject> a, ArrayList<MCObject> b) {
        return multiplyOrDivideListsInPlace(a, b, false);
    }

    /**
     * Multiplies or divides every element x of a by c, giving x * c or x / c.
     */
    public static long multiplyOrDivideScalarInPlace(ArrayList<MCObject> a, Complex c, boolean isDivide) {
        if (a == null || c == null) {
            return CUtility.ErrorCondition.TI_SUCCESS.code();
        }

        int len = a.size();

        // The zero divisor is checked once before the loop, so on divide-by-zero no element has
        // been touched: [4,6] / 0 returns the code with the list unchanged.
        if (isDivide && Math.abs(c.real()) == 0.0 && Math.abs(c.imag()) == 0.0) {
            return CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.code();
        }

        for (int i = 0; i < len; ++i) {
            MCObject object = a.get(i);
            if (!isDivide) {
                object.setNumber(object.Number.multiply(c));
            } else {
                object.setNumber(object.Number.divide(c));
            }
        }

        return CUtility.ErrorCondition.TI_SUCCESS.code();
    }

    /**
     * Multiply form x * c, used by MultiplyOperator and by negate with c = -1.
     */
    public static long multiplyOrDivideScalarInPlace(ArrayList<MCObject> a, Complex c) {
        return multiplyOrDivideScalarInPlace(a, c, false);
    }

    /**
     * Scalar-first variant computing c * x or c / x for each element: dividing 12 by [3,4] gives
     * [4,3].
     */
    public static long multiplyOrDivideScalarInPlace(Complex c, ArrayList<MCObject> a, boolean isDivide) {
        if (a == null || c == null) {
            return CUtility.ErrorCondition.TI_SUCCESS.code();
        }

        int len = a.size();

        for (int i = 0; i < len; ++i) {
            MCObject object = a.get(i);
            if (!isDivide) {
                object.setNumber(c.multiply(object.Number));
            } else {
                // Here each element is the divisor, so the zero test runs per element, and earlier
                // elements may already hold c / x when the code returns.
                if (Math.abs(object.Number.real()) == 0.0 && Math.abs(object.Number.imag()) == 0.0) {
                    return CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.code();
                }

                object.setNumber(c.divide(object.Number));
            }
        }

        return CUtility.ErrorCondition.TI_SUCCESS.code();
    }

    /**
     * Multiply form c * x, used when the scalar is the left operand of a product.
     */
    public static long multiplyOrDivideScalarInPlace(Complex c, ArrayList<MCObject> a) {
        return multiplyOrDivideScalarInPlace(c, a, false);
    }

    /**
     * Replaces each element of a with |x| + |y| carrying a sign: minus when x * y is negative,
     * plus otherwise. So -3 with 4 gives -7, -3 with -4 gives 7, and 0 with -5 gives 5, because 0
     * * -5 is -0.0, which is not below zero. Only the first min(a.size(), b.size()) positions
     * change, and every path returns success.
     */
    public static long addAbsoluteValuesInPlace(ArrayList<MCObject> a, ArrayList<MCObject> b) {
        if (a == null || b == null) {
            return CUtility.ErrorCondition.TI_SUCCESS.code();
        }

        int len = Math.min(a.size(), b.size());

        for (int i = 0; i < len; ++i) {
            MCObject object = a.get(i);
            MCObject other = b.get(i);

            // Two real values take the single-sign path and get a zero imaginary part; otherwise
            // the real and imaginary parts are summed and signed independently.
            if (object.isReal() && other.isReal()) {
                double outSign = object.Number.real() * other.Number.real() < 0 ? -1.0 : 1.0;
                object.setNumber(new Complex(outSign * (Math.abs(object.Number.real()) + Math.abs(other.Number.real())), 0.0f));
            } else {
                // Each part's sign follows the product of that part alone: (-1+2i) with (3+4i)
                // gives -4 + 6i.
                double outRealSign = object.Number.real() * other.Number.real() < 0 ? -1.0 : 1.0;
                double outImagSign = object.Number.imag() * other.Number.imag() < 0 ? -1.0 : 1.0;

                Complex outPartialValue = new Complex(Math.abs(object.Number.real()) + Math.abs(other.Number.real()),
                        Math.abs(object.Number.imag()) + Math.abs(other.Number.imag()));

                object.setNumber(new Complex(
                        outPartialValue.real() * outRealSign,
                        outPartialValue.imag() * outImagSign));
            }
        }

        return CUtility.ErrorCondition.TI_SUCCESS.code();
    }

    /**
     * Computes the same signed absolute sum with one complex c for every element; c is wrapped in
     * an MCObject once so that the same isReal test can be applied to it.
     */
    public static long addAbsoluteValuesInPlace(ArrayList<MCObject> a, Complex c) {
        if (a == null || c == null) {
            return CUtility.ErrorCondition.TI_SUCCESS.code();
        }

        int len = a.size();
        MCObject other = MCObject.fromComplex(c);

        for (int i = 0; i < len; ++i) {
            MCObject object = a.get(i);

            if (object.isReal() && other.isReal()) {
                double outSign = object.Number.real() * other.Number.real() < 0 ? -1.0 : 1.0;
                object.setNumber(new Complex(outSign * (Math.abs(object.Number.real()) + Math.abs(other.Number.real())), 0.0f));
            } else {
                double outRealSign = object.Number.real() * other.Number.real() < 0 ? -1.0 : 1.0;
                double outImagSign = object.Number.imag() * other.Number.imag() < 0 ? -1.0 : 1.0;

                Complex outPartialValue = new Complex(Math.abs(object.Number.real()) + Math.abs(other.Number.real()),
                        Math.abs(object.Number.imag()) + Math.abs(other.Number.imag()));

                object.setNumber(new Complex(
                        outPartialValue.real() * outRealSign,
                        outPartialValue.imag() * outImagSign));
            }
        }

        return CUtility.ErrorCondition.TI_SUCCESS.code();
    }

    /**
     * Scalar-first form. Since |c| + |x| and the sign of c * x do not depend on order, it gives
     * the same values as the list-first form: 2 with [-1, 3] gives [-3, 5].
     */
    public static long addAbsoluteValuesInPlace(Complex c, ArrayList<MCObject> a) {
        if (a == null || c == null) {
            return CUtility.ErrorCondition.TI_SUCCESS.code();
        }

        int len = a.size();
        MCObject other = MCObject.fromComplex(c);

        for (int i = 0; i < len; ++i) {
            MCObject object = a.get(i);

            if (other.isReal() && object.isReal()) {
                double outSign = other.Number.real() * object.Number.real() < 0 ? -1.0 : 1.0;
                object.setNumber(new Complex(outSign * (Math.abs(other.Number.real()) + Math.abs(object.Number.real())), 0.0f));
            } else {
                double outRealSign = other.Number.real() * object.Number.real() < 0 ? -1.0 : 1.0;
                double outImagSign = other.Number.imag() * object.Number.imag() < 0 ? -1.0 : 1.0;

                Complex outPartialValue = new Complex(Math.abs(other.Number.real()) + Math.abs(object.Number.real()),
                        Math.abs(other.Number.imag()) + Math.abs(object.Number.imag()));

                object.setNumber(new Complex(
                        outPartialValue.real() * outRealSign,
                        outPartialValue.imag() * outImagSign));
            }
        }

        return CUtility.ErrorCondition.TI_SUCCESS.code();
    }

    /**
     * Shape dispatch for addition. Two scalars add part by part through addRounded, and two
     * strings concatenate. Equal-shaped matrices or equal-length lists add element by element, and
     * a scalar is added to every element of a list or matrix from either side. Mixing a matrix
     * with a list, or a string with a non-string, is a data-type error; unequal shapes are a
     * dimension mismatch.
     */
    public static class AddOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            // Checked first so that the common scalar case skips all further type inspection.
            if (lhs != null && lhs.isScalar() && rhs != null && rhs.isScalar()) {
                Complex lhsVal = lhs.Number;
                Complex rhsVal = rhs.Number;

                return MCObject.fromComplex(new Complex(addRounded(lhsVal.real(), rhsVal.real()), addRounded(lhsVal.imag(), rhsVal.imag())));
            } else if (MCObject.isString(lhs)) {
                if (MCObject.isString(rhs)) {
                    // Concatenation keeps the operand order: "ab" + "cd" gives "abcd".
                    return new MCString(((MCString)lhs).getString() + ((MCString)rhs).getString());
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            } else {
                // A left operand that is a scalar number must not take the list branch below, even
                // when it was not caught above because rhs is not a scalar.
                boolean isOperandRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();

                if (MCObject.isMatrix(lhs)) {
                    MCMatrix lhsMatrix = ((MCMatrix)lhs);

                    if (MCObject.isMatrix(rhs)) {
                        MCMatrix rhsMatrix = ((MCMatrix)rhs);

                        // Both rows and columns must match: a 2x3 matrix plus a 3x2 matrix is a
                        // dimension mismatch.
                        if (lhsMatrix.rows() != rhsMatrix.rows() || lhsMatrix.columns() != rhsMatrix.columns()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            MCMatrix copied;
                            try {
                                // The in-place helper below writes into the cells of whatever
                                // copy() returns. When copy() throws, the stack trace is printed
                                // and the operand passed in is updated and returned instead.
                                copied = (MCMatrix) lhsMatrix.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsMatrix = copied;
                            }
                            // cells() serves as the element list, so matrix addition is the list
                            // addition over all cells in storage order; both lists have the same
                            // size after the dimension check.
                            MathOperations.addListsInPlace(lhsMatrix.cells(), rhsMatrix.cells());

                            return lhsMatrix;
                        }
                    } else if (MCObject.isList(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else {
                        MCMatrix copied;
                        try {
                            copied = (MCMatrix) lhsMatrix.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsMatrix = copied;
                        }
                        // The right operand is a scalar or null here. A null rhs passes a null
                        // Complex, which makes the helper return without changes, so the matrix
                        // comes back with its values as they were.
                        MathOperations.addScalarToListInPlace(lhsMatrix.cells(),
                                (rhs != null) ? rhs.Number : null);
                        return lhsMatrix;
                    }
                } else if (MCObject.isList(lhs) && !isOperandRealScalar) {
                    MCList lhsList = ((MCList)lhs);

                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isList(rhs)) {
                        MCList rhsList = ((MCList)rhs);

                        // Lists must have the same count: [1,2] + [1,2,3] is a dimension mismatch,
                        // not a partial sum.
                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            MCList copied;
                            try {
                                copied = (MCList) lhsList.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsList = copied;
                            }
                            MathOperations.addListsInPlace(lhsList.elements(), rhsList.elements());
                            return lhsList;
                        }
                    } else {
                        MCList copied;
                        try {
                            copied = (MCList) lhsList.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsList = copied;
                        }
                        // Adds the scalar to each element: [1,2] + 10 gives [11,12].
                        MathOperations.addScalarToListInPlace(lhsList.elements(),
                                (rhs != null) ? rhs.Number : null);
                        return lhsList;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isMatrix(rhs)) {
                    MCMatrix rhsMatrix = ((MCMatrix)rhs);
                    MCMatrix copied;
                    try {
                        copied = (MCMatrix) rhsMatrix.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsMatrix = copied;
                    }
                    // The scalar-first helper keeps lhs on the left of each sum: 10 + [1,2] gives
                    // [11,12].
                    MathOperations.addScalarToListInPlace((lhs != null) ? lhs.Number : null,
                            rhsMatrix.cells());
                    return rhsMatrix;
                } else if (MCObject.isList(rhs)) {
                    MCList rhsList = ((MCList)rhs);
                    MCList copied;
                    try {
                        copied = (MCList) rhsList.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsList = copied;
                    }
                    MathOperations.addScalarToListInPlace((lhs != null) ? lhs.Number : null,
                            rhsList.elements());
                    return rhsList;
                } else {
                    // Fallback for operands that are neither scalars nor collections: null on
                    // either side is read as Complex.ZERO before the rounded addition.
                    Complex lhsVal;
                    Complex rhsVal;
                    if (lhs != null) {
                        lhsVal = lhs.Number; } else { lhsVal = null; }
                    if (rhs != null) {
                        rhsVal = rhs.Number; } else { rhsVal = null; }
                    if (lhsVal == null) {
                        lhsVal = Complex.ZERO; }
                    if (rhsVal == null) {
                        rhsVal = Complex.ZERO; }
                    return MCObject.fromComplex(new Complex(addRounded(lhsVal.real(), rhsVal.real()), addRounded(lhsVal.imag(), rhsVal.imag())));
                }
            }
        }
    }

    /**
     * Same shape dispatch as AddOperator. The difference comes from subtractRounded for two
     * scalars, or from the add helpers in inverse mode for collections. Strings cannot be
     * subtracted: a string on the left is refused at once, and a string on the right by a later
     * check.
     */
    public static class SubtractOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isScalar() && rhs != null && rhs.isScalar()) {
                Complex lhsVal = lhs.Number;
                Complex rhsVal = rhs.Number;
                return MCObject.fromComplex(new Complex(
                        subtractRounded(lhsVal.real(), rhsVal.real()),
                        subtractRounded(lhsVal.imag(), rhsVal.imag())));
            } else if (MCObject.isString(lhs)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                boolean isOperandRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();
                if (MCObject.isMatrix(lhs)) {
                    MCMatrix lhsMatrix = ((MCMatrix) lhs);

                    if (MCObject.isMatrix(rhs)) {
                        MCMatrix rhsMatrix = ((MCMatrix) rhs);

                        if (lhsMatrix.rows() != rhsMatrix.rows() || lhsMatrix.columns() != rhsMatrix.columns()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            MCMatrix copied;
                            try {
                                copied = (MCMatrix) lhsMatrix.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsMatrix = copied;
                            }
                            // Inverse addition negates each right cell, which gives left minus
                            // right for every cell.
                            MathOperations.addListsInPlace(lhsMatrix.cells(), rhsMatrix.cells(), true);
                            return lhsMatrix;
                        }
                    } else if (MCObject.isList(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else {
                        MCMatrix copied;
                        try {
                            copied = (MCMatrix) lhsMatrix.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsMatrix = copied;
                        }
                        // Inverse mode on the list-first helper negates the scalar, so [5,7] - 2
                        // gives [3,5].
                        MathOperations.addScalarToListInPlace(lhsMatrix.cells(),
                                (rhs != null) ? rhs.Number : null, true);
                        return lhsMatrix;
                    }
                } else if (MCObject.isList(lhs) && !isOperandRealScalar) {
                    MCList lhsList = ((MCList) lhs);

                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isList(rhs)) {
                        MCList rhsList = ((MCList) rhs);

                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            MCList copied;
                            try {
                                copied = (MCList) lhsList.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsList = copied;
                            }
                            MathOperations.addListsInPlace(lhsList.elements(), rhsList.elements(), true);
                            return lhsList;
                        }
                    } else {
                        MCList copied;
                        try {
                            copied = (MCList) lhsList.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsList = copied;
                        }
                        MathOperations.addScalarToListInPlace(lhsList.elements(),
                                (rhs != null) ? rhs.Number : null, true);
                        return lhsList;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isMatrix(rhs)) {
                    MCMatrix rhsMatrix = ((MCMatrix) rhs);
                    MCMatrix copied;
                    try {
                        copied = (MCMatrix) rhsMatrix.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsMatrix = copied;
                    }
                    // Inverse mode on the scalar-first helper negates each element instead, so 10
                    // - [1,4] gives [9,6] rather than [-9,-6].
                    MathOperations.addScalarToListInPlace((lhs != null) ? lhs.Number : null,
                            rhsMatrix.cells(), true);
                    return rhsMatrix;
                } else if (MCObject.isList(rhs)) {
                    MCList rhsList = ((MCList) rhs);
                    MCList copied;
                    try {
                        copied = (MCList) rhsList.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsList = copied;
                    }
                    MathOperations.addScalarToListInPlace((lhs != null) ? lhs.Number : null,
                            rhsList.elements(), true);
                    return rhsList;
                } else {
                    // Null on either side is read as Complex.ZERO, so a missing left operand gives
                    // the negated right value.
                    Complex lhsVal;
                    Complex rhsVal;
                    if (lhs != null) {
                        lhsVal = lhs.Number; } else { lhsVal = null; }
                    if (rhs != null) {
                        rhsVal = rhs.Number; } else { rhsVal = null; }
                    if (lhsVal == null) { lhsVal = Complex.ZERO; }
                    if (rhsVal == null) { rhsVal = Complex.ZERO; }
                    return MCObject.fromComplex(new Complex(
                            subtractRounded(lhsVal.real(), rhsVal.real()),
                            subtractRounded(lhsVal.imag(), rhsVal.imag())));
                }
            }
        }
    }

    /**
     * Shape dispatch for multiplication. Two scalars multiply as complex numbers, two matrices
     * form a true matrix product, and two lists multiply element by element. A scalar scales every
     * element of a list or matrix from either side. Nothing here routes through addRounded, so
     * roundResults has no effect on products.
     */
    public static class MultiplyOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isScalar() && rhs != null && rhs.isScalar()) {
                if (lhs.isReal() && rhs.isReal()) {
                    MCObject.fromReal(lhs.Number.real() * rhs.Number.real());
                }
                // Two scalars, real or complex, are multiplied by Complex.multiply and wrapped by
                // fromComplex.
                return MCObject.fromComplex(lhs.Number.multiply(rhs.Number));
            } else if (MCObject.isString(lhs)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                boolean isOperandRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();

                if (MCObject.isMatrix(lhs)) {
                    MCMatrix lhsMatrix = ((MCMatrix) lhs);

                    if (MCObject.isMatrix(rhs)) {
                        MCMatrix rhsMatrix = ((MCMatrix) rhs);

                        // The inner dimensions must agree: the left column count must equal the
                        // right row count, so 2x3 times 3x4 is allowed and 3x2 times 3x2 is not.
                        if (lhsMatrix.columns() != rhsMatrix.rows()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            // The product is written into a newly built matrix, so neither operand
                            // is copied or modified; 2x3 times 3x4 gives a 2x4 result.
                            MCMatrix matrixMult = new MCMatrix(lhsMatrix.rows(), rhsMatrix.columns());

                            for (int i = 0; i < lhsMatrix.rows(); ++i) {
                                for (int j = 0; j < rhsMatrix.columns(); ++j) {
                                    Complex cell = new Complex(0.0, 0.0);

                                    // Each cell sums one product per left column with Complex.add,
                                    // without the rounding helpers: for row (1,2) and column
                                    // (3,4), the cell is 1*3 + 2*4 = 11.
                                    for (int k = 0; k < lhsMatrix.columns(); ++k) {
                                        cell = cell.add(lhsMatrix.getValueAt(i, k).multiply(rhsMatrix.getValueAt(k, j)));
                                    }
                                    matrixMult.setValueAt(cell, i, j);
                                }
                            }

                            return matrixMult;
                        }
                    } else if (MCObject.isList(rhs)) {
                        // A matrix cannot be multiplied by a list.
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else {

                        MCMatrix copied;
                        try {
                            copied = (MCMatrix) lhsMatrix.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsMatrix = copied;
                        }
                        // Scales each cell by the scalar; the returned status is not inspected
                        // because the multiply path cannot fail.
                        MathOperations.multiplyOrDivideScalarInPlace(lhsMatrix.cells(),
                                (rhs != null) ? rhs.Number : null);

                        return lhsMatrix;
                    }
                } else if (MCObject.isList(lhs) && !isOperandRealScalar) {
                    MCList lhsList = ((MCList) lhs);

                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isList(rhs)) {
                        MCList rhsList = ((MCList) rhs);

                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {

                            MCList copied;
                            try {
                                copied = (MCList) lhsList.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsList = copied;
                            }
                            // Element-wise list product: [2,3] * [4,5] gives [8,15].
                            MathOperations.multiplyOrDivideListsInPlace(lhsList.elements(), rhsList.elements());
                            return lhsList;
                        }
                    } else {
                        MCList copied;
                        try {
                            copied = (MCList) lhsList.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsList = copied;
                        }
                        MathOperations.multiplyOrDivideScalarInPlace(lhsList.elements(),
                                (rhs != null) ? rhs.Number : null);
                        return lhsList;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isMatrix(rhs)) {
                    MCMatrix rhsMatrix = ((MCMatrix) rhs);
                    MCMatrix copied;
                    try {
                        copied = (MCMatrix) rhsMatrix.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsMatrix = copied;
                    }
                    // Scalar-first scaling of each cell: 2 * [[1,2],[3,4]] gives [[2,4],[6,8]].
                    MathOperations.multiplyOrDivideScalarInPlace((lhs != null) ? lhs.Number : null,
                            rhsMatrix.cells());
                    return rhsMatrix;
                } else if (MCObject.isList(rhs)) {
                    MCList rhsList = ((MCList) rhs);
                    MCList copied;
                    try {
                        copied = (MCList) rhsList.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsList = copied;
                    }
                    MathOperations.multiplyOrDivideScalarInPlace((lhs != null) ? lhs.Number : null,
                            rhsList.elements());
                    return rhsList;
                } else {
                    // Fallback for non-collection operands: if either side is null, the product is
                    // zero.
                    if (lhs != null && rhs != null) {
                        return MCObject.fromComplex(lhs.Number.multiply(rhs.Number));
                    } else {
                        return MCObject.fromComplex(Complex.ZERO);
                    }
                }
            }
        }
    }

    /**
     * Shape dispatch for division. Scalars divide as complex numbers after a zero check, and lists
     * divide element by element or by a scalar. A scalar divided by a list or matrix gives c / x
     * for each element, and a matrix on the left is refused with a data-type error. Every zero
     * divisor, scalar or element, yields a divide-by-zero error object.
     */
    public static class DivideOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isScalar() && rhs != null && rhs.isScalar()) {
                // The zero test comes before any division, so 5 / 0 gives the divide-by-zero
                // error.
                if (rhs.isZero()) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.code());
                } else {
                    if (lhs.isReal() && rhs.isReal()) {
                        MCObject.fromReal(lhs.Number.real() / rhs.Number.real());
                    }
                    // The quotient of two scalars comes from Complex.divide.
                    return MCObject.fromComplex(lhs.Number.divide(rhs.Number));
                }
            } else if (MCObject.isString(lhs)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                boolean isOperandRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();

                if (MCObject.isMatrix(lhs)) {
                    // There is no matrix division on the left, whatever the right side is.
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isList(lhs) && !isOperandRealScalar) {
                    MCList lhsList = ((MCList) lhs);

                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isList(rhs)) {
                        MCList rhsList = ((MCList) rhs);

                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {

                            MCList copied;
                            try {
                                copied = (MCList) lhsList.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsList = copied;
                            }
                            // The helper reports a zero divisor as a status code, and that code is
                            // turned into an error object here: [6,8] / [2,0] gives the error, not
                            // a partial list.
                            int currentStatus = (int) MathOperations.multiplyOrDivideListsInPlace(lhsList.elements(), rhsList.elements(), true);
                            if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                                return MCObject.fromError(currentStatus);
                            }
                            return lhsList;
                        }
                    } else {
                        MCList copied;
                        try {
                            copied = (MCList) lhsList.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsList = copied;
                        }
                        // The helper checks the scalar divisor once before dividing, so [4,6] / 2
                        // gives [2,3] and [4,6] / 0 gives the error.
                        int currentStatus = (int) MathOperations.multiplyOrDivideScalarInPlace(lhsList.elements(),
                                (rhs != null) ? rhs.Number : null, true);
                        if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                            return MCObject.fromError(currentStatus);
                        }
                        return lhsList;
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isMatrix(rhs)) {
                    MCMatrix rhsMatrix = ((MCMatrix) rhs);
                    MCMatrix copied;
                    try {
                        copied = (MCMatrix) rhsMatrix.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsMatrix = copied;
                    }
                    // Divides the scalar by each cell, c / x: 12 / [[3,4],[6,12]] gives
                    // [[4,3],[2,1]], and any zero cell ends the operation with the error.
                    int currentStatus = (int) MathOperations.multiplyOrDivideScalarInPlace((lhs != null) ? lhs.Number : null,
                            rhsMatrix.cells(), true);
                    if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError(currentStatus);
                    }
                    return rhsMatrix;
                } else if (MCObject.isList(rhs)) {
                    MCList rhsList = ((MCList) rhs);
                    MCList copied;
                    try {
                        copied = (MCList) rhsList.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsList = copied;
                    }
                    int currentStatus = (int) MathOperations.multiplyOrDivideScalarInPlace((lhs != null) ? lhs.Number : null,
                            rhsList.elements(), true);
                    if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError(currentStatus);
                    }
                    return rhsList;
                } else {
                    // Fallback for non-collection operands: a missing or zero divisor is a
                    // divide-by-zero error, and a missing dividend is read as zero.
                    if (rhs == null || rhs.isZero()) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.code());
                    } else if (lhs == null) {
                        return MCObject.fromComplex(Complex.ZERO);
                    } else {
                        return MCObject.fromComplex(lhs.Number.divide(rhs.Number));
                    }
                }
            }
        }
    }

    /**
     * Computes the signed absolute sum |a| + |b|, negative only when a * b is negative, with real
     * and imaginary parts treated independently for complex operands. The same sign rule is
     * applied by addAbsoluteValuesInPlace to lists and to a scalar with a matrix, while a matrix
     * on the left is refused. 3 with -4 gives -7, and -3 with -4 gives 7.
     */
    public static class AbsoluteSumOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isScalar() && rhs != null && rhs.isScalar()) {
                if (lhs.isReal() && rhs.isReal()) {
                    double outSign = lhs.Number.real() * rhs.Number.real() < 0 ? -1.0 : 1.0;
                    // Two real scalars give a real result: 2.5 with 1.5 gives 4.0.
                    return MCObject.fromReal(outSign * (Math.abs(lhs.Number.real()) + Math.abs(rhs.Number.real())));
                } else {
                    double outRealSign = lhs.Number.real() * rhs.Number.real() < 0 ? -1.0 : 1.0;
                    double outImagSign = lhs.Number.imag() * rhs.Number.imag() < 0 ? -1.0 : 1.0;

                    Complex outPartialValue = new Complex(Math.abs(lhs.Number.real()) + Math.abs(rhs.Number.real()),
                            Math.abs(lhs.Number.imag()) + Math.abs(rhs.Number.imag()));

                    return MCObject.fromComplex(new Complex(
                            outPartialValue.real() * outRealSign,
                            outPartialValue.imag() * outImagSign));
                }
            } else if (MCObject.isString(lhs)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            }

            else {
                boolean isOperandRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();
                // A matrix is accepted only as the right operand of this operator.
                if (MCObject.isMatrix(lhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }

                if (MCObject.isList(lhs) && !isOperandRealScalar) {
                    MCList lhsList = ((MCList)lhs);

                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }

                    else if (MCObject.isList(rhs)) {
                        MCList rhsList = ((MCList)rhs);

                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {

                            MCList copied;
                            try {
                                copied = (MCList) lhsList.copy();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                copied = null;
                            }
                            if (copied != null) {
                                lhsList = copied;
                            }
                            // Lists must have equal counts: [1,-2] with [-3,-4] gives [-4,6].
                            long currentStatus = MathOperations.addAbsoluteValuesInPlace(lhsList.elements(),
                                    rhsList.elements());
                            if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                                return MCObject.fromError((int)currentStatus);
                            } else {
                                return lhsList;
                            }
                        }
                    } else {
                        MCList copied;
                        try {
                            copied = (MCList) lhsList.copy();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            copied = null;
                        }
                        if (copied != null) {
                            lhsList = copied;
                        }
                        // A null rhs reaches the helper as a null Complex, which leaves the list
                        // unchanged.
                        long currentStatus = MathOperations.addAbsoluteValuesInPlace(lhsList.elements(),
                                (rhs != null) ? rhs.Number : null);

                        if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                            return MCObject.fromError((int)currentStatus);
                        } else {
                            return lhsList;
                        }
                    }
                } else if (MCObject.isString(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isMatrix(rhs)) {
                    MCMatrix rhsMatrix = ((MCMatrix)rhs);
                    MCMatrix copied;
                    try {
                        copied = (MCMatrix) rhsMatrix.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsMatrix = copied;
                    }
                    // Scalar with matrix: every cell gets the signed absolute sum with the scalar,
                    // so -1 with [[2,-3]] gives [[-3,4]].
                    long currentStatus = MathOperations.addAbsoluteValuesInPlace(
                            (lhs != null) ? lhs.Number : null, rhsMatrix.cells());

                    if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError((int)currentStatus);
                    } else {
                        return rhsMatrix;
                    }
                } else if (MCObject.isList(rhs)) {
                    MCList rhsList = ((MCList)rhs);
                    MCList copied;
                    try {
                        copied = (MCList) rhsList.copy();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        copied = null;
                    }
                    if (copied != null) {
                        rhsList = copied;
                    }
                    long currentStatus = MathOperations.addAbsoluteValuesInPlace((lhs != null) ? lhs.Number : null,
                            rhsList.elements());

                    if (currentStatus != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                        return MCObject.fromError((int)currentStatus);
                    } else {
                        return rhsList;
                    }
                }

                else if (lhs != null && lhs.isReal() && rhs != null && rhs.isReal()) {
                    double outSign = lhs.Number.real() * rhs.Number.real() < 0 ? -1.0 : 1.0;
                    return MCObject.fromReal(outSign * (Math.abs(lhs.Number.real()) + Math.abs(rhs.Number.real())));
                } else if (lhs != null && rhs != null) {
                    double outRealSign = lhs.Number.real() * rhs.Number.real() < 0 ? -1.0 : 1.0;
                    double outImagSign = lhs.Number.imag() * rhs.Number.imag() < 0 ? -1.0 : 1.0;

                    Complex outPartialValue = new Complex(Math.abs(lhs.Number.real()) + Math.abs(rhs.Number.real()),
                            Math.abs(lhs.Number.imag()) + Math.abs(rhs.Number.imag()));

                    return MCObject.fromComplex(new Complex(
                            outPartialValue.real() * outRealSign,
                            outPartialValue.imag() * outImagSign));
                } else {
                    return MCObject.fromComplex(Complex.ZERO);
                }
            }
        }
    }

    /**
     * Logical AND over scalars or lists through applyElementwise: [1,0,2] AND 1 gives [1,0,1], and
     * strings or matrices are refused.
     */
    public static class LogicalAndOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, logicalAndElement);
        }
    }

    /**
     * Logical OR with the same list pairing and broadcasting: [0,0] OR [0,3] gives [0,1].
     */
    public static class LogicalOrOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, logicalOrElement);
        }
    }

    /**
     * Exclusive OR per element: [0,1,1] XOR [1,1,0] gives [1,0,1].
     */
    public static class LogicalXorOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, logicalXorElement);
        }
    }

    /**
     * Unequal values give 0.0, not an error. Scalars compare through MCObject.normalizedComplex,
     * strings and same-shaped matrices through compareTo, and lists produce a list of 1.0/0.0
     * flags. Matrices compare as a whole, so two matrices yield one flag, not a matrix; a matrix
     * against anything but a matrix of the same shape is an error.
     */
    public static class EqualityOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (lhs != null && lhs.isScalar() && rhs != null && rhs.isScalar()) {
                // Both sides are normalized before equals, so the comparison is between normalized
                // values rather than the raw Numbers.
                if (MCObject.normalizedComplex(lhs.Number).equals(MCObject.normalizedComplex(rhs.Number))) {
                    return MCObject.fromReal(1.0);
                } else {
                    return MCObject.fromReal(0.0);
                }

            } else if (MCObject.isString(lhs)) {
                if (MCObject.isString(rhs)) {
                    // String equality is decided by compareTo reporting MCObjectEqual; a string
                    // against a non-string is a data-type error rather than 0.
                    if (lhs.compareTo(rhs) == MCBase.MCObjectComparison.MCObjectEqual) {
                        return MCObject.fromReal(1.0);
                    } else {
                        return MCObject.fromReal(0.0);
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            } else {
                boolean isOperandRealScalar = MCObject.isNumber(lhs) && lhs.isScalar();
                if (MCObject.isMatrix(lhs)) {
                    MCMatrix lhsMatrix = ((MCMatrix)lhs);

                    if (MCObject.isMatrix(rhs)) {
                        MCMatrix rhsMatrix = ((MCMatrix)rhs);

                        if (lhsMatrix.rows() != rhsMatrix.rows() || lhsMatrix.columns() != rhsMatrix.columns()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            // After the shape check, the whole matrices are compared with
                            // compareTo, giving a single 1.0 or 0.0.
                            if (lhs.compareTo(rhs) == MCBase.MCObjectComparison.MCObjectEqual) {
                                return MCObject.fromReal(1.0);
                            } else {
                                return MCObject.fromReal(0.0);
                            }
                        }

                    } else if (MCObject.isList(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }

                } else if (MCObject.isList(lhs) && !isOperandRealScalar) {
                    MCList lhsList = ((MCList)lhs);

                    if (MCObject.isString(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    } else if (MCObject.isMatrix(rhs)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }

                    else if (MCObject.isList(rhs)) {
                        MCList rhsList = ((MCList)rhs);

                        // Element-wise flags: [1,2,3] = [1,5,3] gives [1,0,1]; unequal counts are
                        // a dimension mismatch.
                        if (lhsList.count() != rhsList.count()) {
                            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH.code());
                        } else {
                            ArrayList<MCObject> lhsListElems = lhsList.elements();
                            ArrayList<MCObject> rhsListElems = rhsList.elements();

                            int numOfElems = rhsList.count();
                            MCList elementwiseResultMatrix = new MCList(numOfElems);

                            ArrayList<MCObject> elementwiseResultListElems = elementwiseResultMatrix.elements();

                            for (int i = 0; i < numOfElems; ++i) {
                                if (MCObject.normalizedComplex(lhsListElems.get(i).Number).
                                        equals(MCObject.normalizedComplex(rhsListElems.get(i).Number))) {

                                    elementwiseResultListElems.add(MCObject.fromReal(1.0));
                                } else {
                                    elementwiseResultListElems.add(MCObject.fromReal(0.0));
                                }
                            }
                            return elementwiseResultMatrix;
                        }
                    } else {
                        int numOfElems = lhsList.count();
                        MCList elementwiseResultMatrix = new MCList(numOfElems);

                        ArrayList<MCObject> lhsListElems = lhsList.elements();
                        ArrayList<MCObject> elementwiseResultListElems = elementwiseResultMatrix.elements();

                        // The right scalar is normalized once and reused for every element; a null
                        // rhs is compared as zero.
                        Complex comparedToElement = MCObject.normalizedComplex((rhs != null) ? rhs.Number : Complex.ZERO);

                        for (int i = 0; i < numOfElems; ++i) {
                            if (MCObject.normalizedComplex(lhsListElems.get(i).Number).equals(comparedToElement)) {
                                elementwiseResultListElems.add(MCObject.fromReal(1.0));
                            } else {
                                elementwiseResultListElems.add(MCObject.fromReal(0.0));
                            }
                        }

                        return elementwiseResultMatrix;
                    }

                } else if (MCObject.isString(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                } else if (MCObject.isMatrix(rhs)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }

                else if (MCObject.isList(rhs)) {
                    MCList rhsList = (MCList)rhs;
                    int numOfElems = rhsList.count();
                    MCList elementwiseResultMatrix = new MCList(numOfElems);

                    ArrayList<MCObject> rhsListElems = rhsList.elements();
                    ArrayList<MCObject> elementwiseResultListElems = elementwiseResultMatrix.elements();

                    for (int i = 0; i < numOfElems; ++i) {
                        // Scalar-first comparison; a null lhs is compared as zero against each
                        // element.
                        if (MCObject.normalizedComplex((lhs != null) ? lhs.Number : Complex.ZERO).
                                equals(MCObject.normalizedComplex(rhsListElems.get(i).Number))) {

                            elementwiseResultListElems.add(MCObject.fromReal(1.0));
                        } else {
                            elementwiseResultListElems.add(MCObject.fromReal(0.0));
                        }
                    }

                    return elementwiseResultMatrix;
                }

                else {
                    // Fallback for non-collection operands: a missing side is read as zero before
                    // comparing.
                    if (MCObject.normalizedComplex((lhs != null) ? lhs.Number : Complex.ZERO).equals(MCObject.normalizedComplex(
                                                                            (rhs != null) ? rhs.Number : Complex.ZERO))) {
                        return MCObject.fromReal(1.0);
                    } else {
                        return MCObject.fromReal(0.0);
                    }
                }
            }
        }
    }

    /**
     * Inverts the equality result: every zero entry becomes 1, every other entry becomes 0.
     */
    public static class ToBooleanOperator implements BinaryOperation {
        /**
         * Errors from equality, such as a dimension mismatch or a string against a number, are
         * passed on unchanged; otherwise the flags are flipped inside the object that equality
         * returned. So [1,2] with 1 gives [1,0] from equality and [0,1] here, which makes this a
         * not-equal test.
         */
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            MCObject bResult = MathOperations.equalityOperator.apply(lhs, rhs);
            if (bResult == null) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            }
            if (bResult.Status != CUtility.ErrorCondition.TI_SUCCESS.code()) {
                return bResult;
            }

            boolean lhsIsScalarReal = false;
            // A scalar result is flipped and returned at once.
            if (bResult.isScalar()) {
                bResult.setNumber(bResult.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                return bResult;
            }

            if (MCObject.isNumber(bResult)) {
                lhsIsScalarReal = bResult.isScalar();
            } else if (MCObject.isMatrix(bResult)) {
                // Matrix results have each cell flipped in place.
                for (MCObject element : ((MCMatrix) bResult).cells()) {
                    element.setNumber(element.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                }
                return bResult;
            }

            // List results have every element flipped in place; the list is the new MCList that
            // equality built, not either operand.
            if (MCObject.isList(bResult) && !lhsIsScalarReal) {
                for (MCObject element : ((MCList) bResult).elements()) {
                    element.setNumber(element.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
                }
                return bResult;
            }

            bResult.setNumber(bResult.isZero() ? new Complex(1.0, 0.0) : new Complex(0.0, 0.0));
            return bResult;
        }
    }

    /**
     * Element-wise greater-than: [1,5] > [2,4] gives [0,1], and 3 > [1,3,5] gives [1,0,0].
     */
    public static class GreaterThanOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, greaterThanElement);
        }
    }

    /**
     * Greater-or-equal per element: [2,2] >= 2 gives [1,1].
     */
    public static class GreaterEqualOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, greaterEqualElement);
        }
    }

    /**
     * Less-than per element: [1,5] < 3 gives [1,0].
     */
    public static class LessThanOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, lessThanElement);
        }
    }

    /**
     * Less-or-equal over lists and scalars: 3 <= [2,3,4] gives [0,1,1].
     */
    public static class LessEqualOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, lessEqualElement);
        }
    }

    /**
     * A matrix with an integer right operand goes to the matrix routine; other operands are handled elementwise.
     */
    public static class ComplexLogOperator implements BinaryOperation {
        /**
         * For a matrix, a real non-integer right operand is a domain error and any other
         * non-integer is a data-type error. Every non-matrix case runs complexLogElement, which
         * evaluates MathFunctions.complexPower on each scalar pair.
         */
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            if (MCObject.isMatrix(lhs)) {
                if (rhs.isInteger()) {
                    return MatrixOperations.power((MCMatrix)lhs, rhs);
                } else if (rhs.isReal()) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            } else {
                return MathOperations.applyElementwise(lhs, rhs, complexLogElement);
            }
        }
    }

    /**
     * Element-wise through the root kernel, which hands each scalar pair to
     * MathFunctions.complexDivide with lhs first.
     */
    public static class ComplexRootOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, complexRootElement);
        }
    }

    /**
     * Element-wise MathEvaluator.power(lhs, rhs): [2,3] with 2 calls power(2,2) and power(3,2).
     */
    public static class ComplexPowerOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, complexPowerElement);
        }
    }

    /**
     * Swaps the operands before the elementwise pass, so apply(a, b) evaluates power(b, a) for
     * each pair: apply(2, [3,4]) calls power(3,2) and power(4,2). List-count checks and error
     * codes follow the swapped order.
     */
    public static class ComplexPowerReversedOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(rhs, lhs, complexPowerElement);
        }
    }

    /**
     * Bitwise AND per element on values within ±4294967295: [12,10] AND 6 gives [4,2].
     */
    public static class BitwiseAndOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, bitwiseAndElement);
        }
    }

    /**
     * Bitwise OR per element: [1,4] OR 2 gives [3,6].
     */
    public static class BitwiseOrOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, bitwiseOrElement);
        }
    }

    /**
     * Bitwise XOR per element: [5,6] XOR 3 gives [6,5].
     */
    public static class BitwiseXorOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, bitwiseXorElement);
        }
    }

    /**
     * 1 shifted left by [0,4,31] gives [1,16,2147483648]; the last value exceeds the int range but
     * fits the long shift.
     */
    public static class ShiftLeftOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, shiftLeftElement);
        }
    }

    /**
     * [16,-16] shifted right by 2 gives [4,-4].
     */
    public static class ShiftRightOperator implements BinaryOperation {
        @Override
        public MCObject apply(MCObject lhs, MCObject rhs) {
            return MathOperations.applyElementwise(lhs, rhs, shiftRightElement);
        }
    }

    /**
     * Negates by multiplying by -1. Lists and matrices are scaled through
     * multiplyOrDivideScalarInPlace on the object copy() returns, so [1,-2] gives [-1,2]. Strings
     * are refused, and null yields zero.
     */
    public static MCObject negate(MCObject obj) {
        boolean isRealScalar;

        if (obj != null && obj.isScalar()) {
            // Scalars, real or complex, are negated in both parts: 3-2i becomes -3+2i.
            return MCObject.fromComplex(obj.Number.multiply(new Complex(-1.0, 0.0)));
        } else if (MCObject.isString(obj)) {
            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
        } else {
            isRealScalar = MCObject.isNumber(obj) && obj.isScalar();

            if (MCObject.isMatrix(obj)) {
                MCMatrix matrixResult;
                try {
                    matrixResult = (MCMatrix)((MCMatrix)obj).copy();
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    matrixResult = null;
                }

                // If copy() threw, the matrix passed in is scaled and returned.
                matrixResult = matrixResult != null ? matrixResult : (MCMatrix)obj;
                multiplyOrDivideScalarInPlace(matrixResult.cells(), new Complex(-1.0, 0.0));
                return matrixResult;
            } else if (MCObject.isList(obj) && !isRealScalar) {
                MCList listResult;
                try {
                    listResult = (MCList)((MCList)obj).copy();
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    listResult = null;
                }

                listResult = listResult != null ? listResult : (MCList)obj;
                multiplyOrDivideScalarInPlace(listResult.elements(), new Complex(-1.0, 0.0));
                return listResult;
            } else {
                // Remaining non-collection values are negated the same way, and a null operand
                // gives zero.
                return (obj != null) ? MCObject.fromComplex(obj.Number.multiply(new Complex(-1.0, 0.0))) : MCObject.fromComplex(new Complex(0.0, 0.0));
            }
        }
    }

    /**
     * Maps zero to 1.0 and any other real to 0.0, for a scalar or for each element of a list.
     * Complex values, strings and matrices are data-type errors.
     */
    public static MCObject logicalNot(MCObject obj) {
        boolean isRealScalar;

        if (obj != null && obj.isScalar()) {
            if (!obj.isReal()) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else if (obj.isZero()) {
                return MCObject.fromReal(1.0);
            } else {
                return MCObject.fromReal(0.0);
            }
        } else if (MCObject.isString(obj)) {
            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
        } else {
            isRealScalar = MCObject.isNumber(obj) && obj.isScalar();

            if (MCObject.isMatrix(obj)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            }

            if (MCObject.isList(obj) && !isRealScalar) {
                MCList listResult;
                try {
                    listResult = (MCList)((MCList)obj).copy();
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    listResult = null;
                }

                listResult = listResult != null ? listResult : (MCList)obj;
                ArrayList<MCObject> elements = listResult.elements();
                int numOfElems = elements.size();

                for (int i = 0; i < numOfElems; ++i) {
                    MCObject element = elements.get(i);
                    // The first complex element ends the loop with an error. Elements before it
                    // have already been flipped in the list that copy() returned.
                    if (!element.isReal()) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }

                    if (element.isZero()) {
                        element.setNumber(new Complex(1.0, 0.0));
                    } else {
                        element.setNumber(new Complex(0.0, 0.0));
                    }
                }

                return listResult;
            } else {
                // Other real values get the same zero test; null and anything else is a data-type
                // error.
                if (obj != null && obj.isReal()) {
                    if (obj.isZero()) {
                        return MCObject.fromReal(1.0);
                    } else {
                        return MCObject.fromReal(0.0);
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Applies ~ to the value truncated toward zero, which equals -n - 1: 5 gives -6, -1 gives 0,
     * and 2.9 gives -3. Values must lie within ±2147483647, so -2147483648 is a domain error even
     * though it fits an int.
     */
    public static MCObject bitwiseNot(MCObject obj) {
        boolean isRealScalar;

        if (obj != null && obj.isScalar()) {
            if (!obj.isReal()) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                double value = obj.Number.real();

                if (!(-2_147_483_647.0 <= value && value <= 2_147_483_647.0)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                } else {
                    // The scalar path complements a long while the list path complements an int;
                    // within the checked range both give -n - 1.
                    long longValue = (long)value;

                    return MCObject.fromReal(~longValue);
                }
            }
        } else if (MCObject.isString(obj)) {
            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
        } else {
            isRealScalar = MCObject.isNumber(obj) && obj.isScalar();

            if (MCObject.isMatrix(obj)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            }

            if (MCObject.isList(obj) && !isRealScalar) {
                MCList listResult;
                try {
                    listResult = (MCList)((MCList)obj).copy();
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    listResult = null;
                }

                listResult = listResult != null ? listResult : (MCList)obj;
                ArrayList<MCObject> elements = listResult.elements();
                int numOfElems = elements.size();

                // Each element is range-checked and flipped in turn. A complex or out-of-range
                // element stops the loop with an error after earlier elements have already been
                // changed in the list that copy() returned.
                for (int i = 0; i < numOfElems; ++i) {
                    MCObject element = elements.get(i);
                    if (!element.isReal()) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }

                    double value = element.Number.real();

                    if (!(-2_147_483_647.0 <= value && value <= 2_147_483_647.0)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }

                    int intValue = (int)value;
                    element.setNumber(new Complex(~intValue, 0.0));
                }

                return listResult;
            } else {
                if (obj != null && obj.isReal()) {
                    double value = obj.Number.real();

                    if (!(-2_147_483_647.0 <= value && value <= 2_147_483_647.0)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    } else {
                        int intValue = (int)value;

                        // Same int complement as the list path: -3 gives 2.
                        return MCObject.fromReal((double) ~intValue);
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Applies twosComplement to the integer part of a real scalar or of each list element. This
     * gives 2^32 - n for positive n and -n otherwise: 5 gives 4294967291, -5 gives 5, and 2.7
     * gives 4294967294. Values outside ±2147483647 are domain errors; complex values, strings and
     * matrices are data-type errors.
     */
    public static MCObject twosComplementOfObject(MCObject obj) {
        boolean isRealScalar;
        if (obj != null && obj.isScalar()) {
            if (!obj.isReal()) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            } else {
                double value = obj.Number.real();
                if (!(-2_147_483_647.0 <= value && value <= 2_147_483_647.0)) {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                } else {
                    int intValue = (int)value;
                    double complement = twosComplement(intValue);
                    return MCObject.fromReal(complement);
                }
            }
        } else if (MCObject.isString(obj)) {
            return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
        } else {
            isRealScalar = (MCObject.isNumber(obj) && obj.isScalar());

            if (MCObject.isMatrix(obj)) {
                return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
            }

            if (MCObject.isList(obj) && !isRealScalar) {
                MCList listResult;
                try {
                    listResult = (MCList)((MCList)obj).copy();
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    listResult = null;
                }

                listResult = listResult != null ? listResult : (MCList)obj;
                ArrayList<MCObject> elements = listResult.elements();
                int numOfElems = elements.size();

                for (int i = 0; i < numOfElems; ++i) {
                    MCObject element = elements.get(i);

                    if (!element.isReal()) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                    }

                    double value = element.Number.real();
                    if (!(-2_147_483_647.0 <= value && value <= 2_147_483_647.0)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    }

                    boolean useHypot = Complex.useHypot;
                    // (int) truncates toward zero, so -0.5 becomes 0 and its complement is 0.
                    double complement = twosComplement((int)value);
                    element.setNumber(new Complex(complement, 0.0));
                }

                return listResult;
            } else {
                // Non-list real values take the scalar rule; null and other kinds are data-type
                // errors.
                if (obj != null && obj.isReal()) {
                    double value = obj.Number.real();

                    if (!(-2_147_483_647.0 <= value && value <= 2_147_483_647.0)) {
                        return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DOMAIN.code());
                    } else {
                        int intValue = (int)value;
                        return MCObject.fromReal(twosComplement(intValue));
                    }
                } else {
                    return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.code());
                }
            }
        }
    }

    /**
     * Divides by 100 through the current divideOperator, so all division rules apply: 50 gives
     * 0.5, [50,25] gives [0.5,0.25], and a matrix is a data-type error because matrices cannot be
     * divided on the left.
     */
    public static MCObject percent(MCObject obj) {
        return divideOperator.apply(obj, MCObject.fromReal(100.0));
    }
}
