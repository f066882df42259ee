/*
 * Implements a generic dense matrix that stores its elements as Objects and hands all element
 * arithmetic to a pluggable Ops strategy; complexOps supplies complex-number arithmetic.
 * Operations report failure through an integer errorCode on the matrix, or through a MutableInt
 * for dot, rather than by throwing. A failing product, cross or solve returns a 0x0 matrix that
 * carries the code. Determinants use cofactor expansion along the first row through minor, and
 * inversion uses closed forms up to 2x2 and Gauss-Jordan elimination beyond that. solve applies
 * Cramer's rule to an augmented matrix. When useStaticOps is set, complexOps routes through static
 * helpers that round each sum with roundOff to suppress tiny residues left by cancellation.
 */
package com.ralrotec.mcfoundation;

import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;

import java.lang.reflect.Array;
import java.util.Locale;

public class Matrix2<T> {
    /**
     * Cell value the constructor uses when no Ops is supplied; every cell filled this way shares
     * the same reference.
     */
    private static Object defaultElement;

    /**
     * Switches complexOps between the rounding static helpers below and the plain Complex methods;
     * because it is static, it affects every matrix at once.
     */
    protected static boolean useStaticOps = true;

    // Returns the smaller of the two values, unless it is zero, in which case the other one
    private static double pickLarger(Double a, Double b)
    {
        // For a=3, b=0 the zero is skipped and 3 is returned; for a=3, b=2 it returns 2; when both
        // are zero it returns 0.
        if (a > b)
        {
            if (b.equals(0.0))
            {
                return a;
            }
            else
            {
                return b;
            }
        }
        else
        {
            if (a.equals(0.0))
            {
                return b;
            }
            else
            {
                return a;
            }
        }
    }

    /**
     * Scans from the end for the exponent letter, then counts the zeros directly before it, which
     * are the trailing zeros of the mantissa. It returns 0 when there is no 'e' or 'E'. Example:
     * "1.2300E+05" gives 2, and "1.2301E+05" gives 0.
     */
    public static int countMantissaZeros(String val)
    {
        int i;
        int count = 0;

        for (i=val.length()-1; i>=0; i--)
        {
            if ((val.charAt(i) == 'e') || (val.charAt(i) == 'E'))
            {
                // Steps past the exponent letter so that counting starts at the last mantissa
                // digit.
                i -= 1;
                while (i>=0)
                {
                    if (val.charAt(i) == '0')
                    {
                        count += 1;
                        i -= 1;
                    }
                    else
                    {
                        break;
                    }
                }
                // Only the first exponent letter found from the right is considered.
                break;
            }

        }
        return count;
    }

    // Rounds inVal to 13 decimals when its magnitude differs greatly from pickerValue
    public static double roundOff(double inVal, double pickerValue)
    {
        // Orders of magnitude of both values; log10 of zero is negative infinity, so zero inputs
        // are given 1.0 instead.
        double expPick = Math.log10(Math.abs(inVal));
        if (inVal == 0.0)
        {
            expPick = 1.0;
        }
        double expValue = Math.log10(Math.abs(pickerValue));
        if (pickerValue == 0.0)
        {
            expValue = 1.0;
        }

        // The value is changed only when the result and the reference are more than 13.2 decades
        // apart; closer pairs pass through unchanged.
        if (Math.abs(expPick - expValue) > 13.2)
        {
            // Example: inVal=1e-15 with pickerValue=5 gives exponents -15 and about 0.7, which are
            // 15.7 apart, so the result collapses to 0.0.
            if (-2.0 <= expValue && expValue <= 2.0 && expPick < 0.0)
            {
                return 0.0;
            }
            else
            {
                double ret = inVal;
                // The trailing zeros of the 14-decimal mantissa serve as the baseline.
                String st15f2 = String.format(Locale.US, "%.14E", Math.abs(inVal));
                int count1 = countMantissaZeros(st15f2);
                // now print with 13 decimals of precision
                // if the number of  decimals with 13 of precision are 1 greater it indicates, it needs to be rounded
                String st15 = String.format(Locale.US, "%.13E", Math.abs(ret));
                int count15 = countMantissaZeros(st15);
                // If the extra zeros appear, the shorter form replaces the value, with the sign
                // restored because formatting used the absolute value; if parsing fails, ret keeps
                // inVal.
                if (count15 > count1 + 1)
                {
                    try
                    {
                        ret = Math.copySign(Double.parseDouble(st15), inVal);
                    }
                    catch (Exception exp)
                    {

                    }
                }
                return ret;
            }
        }
        else
        {
            return inVal;
        }
    }

    /**
     * For lhs=a+bi and rhs=c+di, computes ((ac+bd) + (bc-ad)i)/(c²+d²). Each numerator part and
     * the denominator is rounded with roundOff against the smaller nonzero magnitude of its two
     * terms before dividing. A zero rhs gives a double division by zero, which yields infinities
     * or NaN rather than an exception.
     */
    public static Complex divide(Complex lhs, Complex rhs) {
        double dpc1 = lhs.getReal() * rhs.getReal();
        double dpc2 = lhs.getImaginary() * rhs.getImaginary();
        double pickerReal = pickLarger(Math.abs(dpc1), Math.abs(dpc2));
        double realValue = roundOff(dpc1 + dpc2, pickerReal);

        dpc1 = lhs.getImaginary() * rhs.getReal();
        dpc2 = lhs.getReal() * rhs.getImaginary();
        double pickerImg = pickLarger(Math.abs(dpc1), Math.abs(dpc2));
        double img = roundOff(dpc1 - dpc2, pickerImg);

        pickerReal = rhs.getReal() * rhs.getReal();
        pickerImg = rhs.getImaginary() * rhs.getImaginary();
        double pickerDeno = pickLarger(Math.abs(pickerReal), Math.abs(pickerImg));
        double den = roundOff(pickerReal + pickerImg, pickerDeno);

        realValue = realValue / den;
        img = img / den;
        return new Complex(realValue,img);
    }

    /**
     * Computes (a+bi)(c+di) = (ac-bd) + (ad+bc)i. Each part is rounded against the smaller nonzero
     * magnitude of its two products, so a tiny residue from near-cancelling terms can become zero.
     */
    public static Complex multiply(Complex lhs, Complex rhs) {
        Double dV1, dV2, PV;
        dV1 = lhs.getReal() * rhs.getReal();
        dV2 = lhs.getImaginary() * rhs.getImaginary();
        PV = pickLarger(Math.abs(dV1), Math.abs(dV2));
        double real = roundOff(dV1 - dV2, PV);

        dV1 = lhs.getImaginary() * rhs.getReal();
        dV2 = lhs.getReal() * rhs.getImaginary();
        PV = pickLarger(Math.abs(dV1), Math.abs(dV2));
        double img = roundOff(dV1 + dV2, PV);

        return new Complex(real,img);
    }

    /**
     * The real and imaginary sums are each rounded against the smaller nonzero magnitude of their
     * two operands.
     */
    public static Complex add(Complex lhs, Complex rhs) {
        Double PV = pickLarger(Math.abs(lhs.getReal()), Math.abs(rhs.getReal()));
        double realValue = roundOff(lhs.getReal() + rhs.getReal(), PV);
        PV = pickLarger(Math.abs(lhs.getImaginary()), Math.abs(rhs.getImaginary()));
        double img = roundOff(lhs.getImaginary() + rhs.getImaginary(), PV);
        return new Complex(realValue,img);
    }

    /**
     * Same rounding pattern as add, applied to differences.
     */
    public static Complex subtract(Complex lhs, Complex rhs) {
        Double PV = pickLarger(Math.abs(lhs.getReal()), Math.abs(rhs.getReal()));
        double real = roundOff(lhs.getReal() - rhs.getReal(), PV);
        PV = pickLarger(Math.abs(lhs.getImaginary()), Math.abs(rhs.getImaginary()));
        double img = roundOff(lhs.getImaginary() - rhs.getImaginary(), PV);
        return new Complex(real,img);
    }

    /**
     * Builds a 0x0 matrix with no storage and no Ops, used only to carry an error code back from a
     * failed operation.
     */
    private Matrix2(int errorCond)
    {
        this.errorCode = errorCond;
        this.elements = null;
        this.cols=0;
        this.rows=0;
        this.ops = null;
    }

    /**
     * If either dimension is not positive, the result is a 0x0 matrix with null storage, on which
     * set reports UNINITIALIZED.
     */
    public Matrix2(int nrows, int ncols, Ops ops)
    {
        this.errorCode = CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        this.elements=null;
        this.rows=0;
        this.cols=0;
        this.ops = ops;
        if (nrows > 0 && ncols > 0)
        {
            this.rows = nrows;
            this.cols = ncols;
            Object defaultVal;
            // Without an Ops the cells take the static default element; otherwise each cell is
            // filled with ops.zero().
            if (this.ops == null)
                defaultVal = Matrix2.defaultElement;
            else
                defaultVal = this.ops.zero();

            int[] dims = {this.rows, this.cols};
            this.elements = (Object[][]) Array.newInstance(Object.class, dims);
            for (int i1=0; i1<this.rows; i1++)
            {
                for (int i2=0; i2<this.cols; i2++)
                {
                    this.elements[i1][i2] = defaultVal;
                }
            }
        }
    }

    /**
     * Makes a deep copy: the error code, dimensions and Ops are copied, then each element is
     * copied through ops.copy, so inMat must have a non-null Ops.
     */
    public Matrix2(Matrix2 inMat)
    {
        this.errorCode= inMat.getError();
        this.rows=inMat.getRows();
        this.cols=inMat.getCols();
        this.ops = inMat.getOps();
        int[] dims = {this.rows, this.cols};
        this.elements = (Object[][]) Array.newInstance(Object.class, dims);
        for (int r1=0; r1<this.rows; r1++)
        {
            for (int c1=0; c1<this.cols; c1++)
            {
                this.elements[r1][c1] = ops.copy(inMat.get(r1, c1));
            }
        }
    }

    public int getRows() { return(this.rows);}

    public int getCols() { return(this.cols);}
    public int getError() { return(this.errorCode);}
    public Ops getOps() {return(this.ops);}

    /**
     * There is no bounds or storage check, unlike set, so a bad index or a 0x0 matrix throws the
     * array's runtime exception; the cast to T is unchecked.
     */
    public T get(int row, int col)
    {
        return((T) this.elements[row][col]);
    }

    public boolean set(int row, int col, T value)
    {
        // The error code is cleared on every call, so it reflects only the latest set.
        this.errorCode= CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        if (this.elements == null)
        {
            this.errorCode = CUtility.MAT_VEC_ERROR.UNINITIALIZED.getValue();
            return(false);
        }
        else if ((row >= this.rows) || (row<0) || (col >= this.cols) || (col < 0))
        {
            this.errorCode = CUtility.MAT_VEC_ERROR.INDEX_OUT_OF_RANGE.getValue();
            return (false);
        }
        else
        {
            this.elements[row][col] = value;
            return (true);
        }
    }

    /**
     * Inverts in place. On a non-square or singular matrix, the elements are left untouched and
     * errorCode says why.
     */
    public void invert()
    {
        this.errorCode= CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        // The determinant is taken first; on a non-square matrix it sets MATRIX_NOT_SQUARE itself,
        // and the check below sets the same code.
        T det = determinant();
        if (this.rows != this.cols)
        {
            this.errorCode = CUtility.MAT_VEC_ERROR.MATRIX_NOT_SQUARE.getValue();
            return;
        }
        else if (ops.isZero(det))
        {
            this.errorCode = CUtility.MAT_VEC_ERROR.DETERMINANT_ZERO.getValue();
            return;
        }
        else
        {
            if (this.rows == 1)
            {
                this.elements[0][0] = ops.divide(new Complex(1.0), this.elements[0][0]);
            }
            else if (this.rows == 2)
            {
                // A B           D -B
                // C D  ===>    -C  A
                Object temp = this.elements[0][0];
                // A is saved first because its cell receives D/det before A/det is written into
                // D's cell. Example: [[4,7],[2,6]] has det 10 and becomes [[0.6,-0.7],[-0.2,0.4]].
                this.elements[0][0] = ops.divide(this.elements[1][1], det);
                this.elements[1][1] = ops.divide(temp, det);
                this.elements[1][0] = ops.divide(ops.negate(this.elements[1][0]), det);
                this.elements[0][1] = ops.divide(ops.negate(this.elements[0][1]), det);
            }
            else
            {


                // Now using Gauss-Jordan method
                Matrix2<T> L = new Matrix2<T>(this);
                int i,j;
                // L starts as a copy of the original and this matrix is reset to identity. Each
                // row operation is then applied to both, so once L reaches identity, this holds
                // the inverse.
                for (i=0; i<this.rows; i++)
                {
                    for (j=0; j<this.cols; j++)
                    {
                        if (i==j)
                        {
                            this.elements[i][j] = new Complex(1.0);
                        }
                        else
                        {
                            this.elements[i][j] = Complex.ZERO;
                        }
                    }
                }
                if (Matrix2.useStaticOps)
                {
                    for (i=0; i<this.cols; i++)
                    {
                        j=i;
                        // Finds the first row at or below i with a nonzero entry in column i to
                        // use as the pivot row.
                        while ((j<this.rows) && (ops.isZero(L.get(j,i))))
                        {
                            j++;
                        }
                        // Swapping the same two rows in L and in this keeps the pair consistent.
                        if (j != i)
                        {
                            // need to swap the rows
                            int k;
                            for (k=0; k<this.cols; k++)
                            {
                                T tempC = L.get(j,k);
                                L.set(j,k,L.get(i,k));
                                L.set(i,k,tempC);

                                tempC = this.get(j,k);
                                this.set(j,k,this.get(i,k));
                                this.set(i,k,tempC);
                            }
                        }

                        for (j=0; j<this.rows; j++)
                        {
                            if (j == i)
                            {
                                // this for diagonal elements in L matrix
                                // this should be 1
                                T LMat = L.get(i,i);
                                // Scales the pivot row so that L[i][i] becomes 1. LMat is read
                                // before the loop because L[i][i] itself changes when k reaches i.
                                if (!ops.isEqual(LMat, 1.0))
                                {
                                    for (int k=0; k<cols; k++)
                                    {
                                        L.set(j,k, (T) ops.divide(L.get(j,k),LMat));
                                        this.set(j,k, (T) ops.divide(this.get(j,k),LMat));
                                    }
                                }
                            }
                            else
                            {
                                if (!ops.isZero(L.get(j,i)))
                                {
                                    // The multiplier is -L[j][i]/L[i][i]. Dividing by the pivot
                                    // keeps it correct for rows above i, which are eliminated
                                    // before the pivot row is scaled. Example: pivot row [2,4] and
                                    // row j [6,1] give farA=-3 and a new row j of [0,-11].
                                    Object farA = ops.multiply(ops.negate(L.get(j,i)) , 1.0);
                                    farA = ops.divide(farA,L.get(i,i));

                                    for (int k=0; k<cols; k++)
                                    {
                                        // Adding farA times row i zeroes column i in row j of L;
                                        // the same step is applied to this.
                                        L.set(j,k,(T) ops.add(L.get(j,k), ops.multiply(farA, L.get(i,k))));
                                        this.set(j,k,(T) ops.add(this.get(j,k), ops.multiply(farA, this.get(i,k))));
                                    }
                                }
                            }

                        }

                    }
                }
                else
                {
                    for (i = 0; i < this.cols; i++)
                    {
                        j = i;
                        while ((j < this.rows) && (ops.isZero(L.get(j, i))))
                        {
                            j++;
                        }
                        if (j != i)
                        {
                            // need to swap the rows
                            int k;
                            for (k = 0; k < this.cols; k++)
                            {
                                T tempC = L.get(j, k);
                                L.set(j, k, L.get(i, k));
                                L.set(i, k, tempC);

                                tempC = this.get(j, k);
                                this.set(j, k, this.get(i, k));
                                this.set(i, k, tempC);
                            }
                        }

                        for (j = 0; j < this.rows; j++)
                        {
                            if (j == i)
                            {
                                // this for diagonal elements in L matrix
                                // this should be 1
                                T LMat = L.get(i, i);
                                if (!ops.isEqual(LMat, 1.0))
                                {
                                    for (int k = 0; k < cols; k++)
                                    {
                                        L.set(j, k, (T) ops.divide(L.get(j, k), LMat));
                                        this.set(j, k, (T) ops.divide(this.get(j, k), LMat));
                                    }
                                }
                            } else
                            {
                                if (!ops.isZero(L.get(j, i)))
                                {
                                    Object farA = ops.multiply(ops.negate(L.get(j, i)), 1.0);
                                    farA = ops.divide(farA, L.get(i, i));

                                    for (int k = 0; k < cols; k++)
                                    {
                                        L.set(j, k, (T) ops.add(L.get(j, k), ops.multiply(farA, L.get(i, k))));
                                        this.set(j, k, (T) ops.add(this.get(j, k), ops.multiply(farA, this.get(i, k))));
                                    }
                                }
                            }

                        }

                    }
                }
            }

        }
    }

    /**
     * Uses cofactor expansion along row 0: for n>2 it sums the signed elements[0][i] times the
     * determinant of the minor without row 0 and column i, recursing down to the 2x2 formula, so
     * cost grows factorially with size. A non-square matrix sets MATRIX_NOT_SQUARE and returns
     * zero.
     */
    private T determinant()
    {
        Object retDet = ops.zero();

        if (this.rows == this.cols)
        {
            if (this.rows == 1)
            {
                retDet = elements[0][0];
            }
            else if (this.rows == 2)
            {
                retDet = ops.subtract(ops.multiply(elements[0][0],elements[1][1]),
                        ops.multiply(elements[1][0], elements[0][1]));
            }
            else
            {
                int i;
                for (i=0; i<this.cols; i++)
                {
                    Matrix2<T> Minor = minor(0,i);
                    Object det1 = Minor.determinant();
                    // 1 - 2*(i%2) gives +1 for even i and -1 for odd i; this int reaches
                    // ops.multiply as a Number.
                    det1 = ops.multiply(ops.multiply((1 - i%2 - i%2), elements[0][i]), det1);
                    retDet = ops.add(retDet,det1);
                }
            }
        }
        else
        {
            this.errorCode = CUtility.MAT_VEC_ERROR.MATRIX_NOT_SQUARE.getValue();
        }
        return((T) retDet);
    }

    /**
     * Returns a copy with the given row and column removed. Source indices at or before the
     * removed one keep their place and later ones shift down by one, so the removed row is written
     * first and then overwritten by its successor. When the removed row or column is the last one,
     * the loop bound shrinks so it is never copied.
     */
    public Matrix2<T> minor(int row, int col)
    {
        Matrix2<T> M1 = new Matrix2<T>(this.rows-1, this.cols-1, ops);

        int maxRow=this.rows;
        if (row >= this.rows-1)
            maxRow -= 1;
        int maxCol=this.cols;
        if (col >= this.cols-1)
            maxCol -= 1;
        int r1, c1;
        for (r1=0; r1<maxRow; r1++)
        {
            for (c1=0; c1<maxCol; c1++)
            {
                int rindex, cindex;
                if (r1 <= row)
                    rindex = r1;
                else
                    rindex = r1-1;
                if (c1 <= col)
                    cindex = c1;
                else
                    cindex = c1-1;
                M1.set(rindex, cindex, (T) elements[r1][c1]);
            }
        }
        return(M1);
    }

    /**
     * Computes the row-by-column product: each result cell starts at ops.zero() and accumulates
     * products. Mismatched inner dimensions give a 0x0 DIMENSION_ERROR matrix. Example: [1,2]
     * times the column [3,4] gives [[11]].
     */
    public Matrix2<T> multiply(Matrix2<T> rhs)
    {
        Matrix2<T> retMat;

        if (this.getCols() == rhs.getRows())
        {
            retMat = new Matrix2<T>(this.getRows(), rhs.getCols(), ops);
            int r,c,rc;
            for (r=0; r<this.getRows(); r++)
            {
                for (c=0; c<rhs.getCols(); c++)
                {
                    for (rc=0; rc<this.getCols(); rc++)
                    {
                        Object elValue  = ops.multiply(this.elements[r][rc], rhs.elements[rc][c]);
                        retMat.elements[r][c] = ops.add(retMat.elements[r][c], elValue);
                    }
                }
            }
        }
        else
        {
            retMat = new Matrix2<T>(CUtility.MAT_VEC_ERROR.DIMENSION_ERROR.getValue());
        }
        return( retMat);
    }

    public static<T> Matrix2<T> multiply(Matrix2<T> A1, Matrix2<T> A2)
    {
        return(A1.multiply(A2));
    }

    /**
     * Accepts only two 1x3 row vectors; any other shape returns a 0x0 matrix coded
     * NOT_SUPPORTED_VECTOR_SIZE. Example: (1,0,0) x (0,1,0) gives (0,0,1).
     */
    public static<T> Matrix2<T> cross(Matrix2<T> v1, Matrix2<T> v2)
    {
        Matrix2<T> retVec;
        if (v1.rows == 1 && v1.cols == 3 && v2.rows == 1 && v2.cols == 3)
        {
            retVec = new Matrix2<T>(1, 3, v1.getOps());
            // (y1z2 - y2z1)i - (x1z2 - x2z1)j + (x1y2 - x2y1) k
            Ops ops = v1.getOps();
            retVec.set(0,0,(T) ops.subtract(ops.multiply(v1.get(0,1), v2.get(0,2)), ops.multiply(v1.get(0,2), v2.get(0,1))));
            // The middle component is negated, following the cofactor sign pattern.
            retVec.set(0,1,(T) ops.negate(ops.subtract(ops.multiply(v1.get(0,0), v2.get(0,2)), ops.multiply(v1.get(0,2), v2.get(0,0)))));
            retVec.set(0,2,(T) ops.subtract(ops.multiply(v1.get(0,0), v2.get(0,1)), ops.multiply(v1.get(0,1), v2.get(0,0))));
        }
        else
        {
            retVec = new Matrix2<T>(CUtility.MAT_VEC_ERROR.NOT_SUPPORTED_VECTOR_SIZE.getValue());
        }
        return(retVec);
    }

    /**
     * Sums the elementwise products of two row vectors of equal length and reports through status
     * rather than errorCode. On any error it returns ops.zero(), and column vectors are rejected
     * as NOT_SUPPORTED_VECTOR_SIZE.
     */
    public static<T> T dot(Matrix2<T> v1, Matrix2<T> v2, MutableInt status)
    {
        status.value = CUtility.MAT_VEC_ERROR.ERROR_NONE.getValue();
        Matrix2.Ops ops = v1.getOps();
        T retVal = (T) ops.zero();
        if (v1.rows == 1 && v2.rows == 1)
        {
            if (v1.cols != v2.cols)
            {
                status.value = CUtility.MAT_VEC_ERROR.DIMENSION_ERROR.getValue();
            }
            else
            {
                for (int i=0; i<v1.cols; i++)
                {
                    T temp = (T) ops.multiply(v1.get(0,i),v2.get(0,i));
                    retVal = (T) ops.add(retVal,temp);
                }
            }

        }
        else
        {
            status.value = CUtility.MAT_VEC_ERROR.NOT_SUPPORTED_VECTOR_SIZE.getValue();
        }
        return(retVal);
    }

    /**
     * Applies Cramer's rule to an augmented n x (n+1) matrix whose last column is the right-hand
     * side, returning a 1 x n row of unknowns. Example: [[2,0,4],[0,1,3]] has coefficient
     * determinant 2 and replaced-column determinants 4 and 6, giving [2,3].
     */
    public static<T extends Object> Matrix2<T> solve(Matrix2<T> A)
    {
        int n = A.rows;
        int m = A.cols;
        Ops ops = A.getOps();

        if (n != m-1)
        {
            // the number of solution should be 1 less than number of columns
            // system cannot be solved.
            Matrix2<T> ret = new Matrix2<T>(CUtility.MAT_VEC_ERROR.DIMENSION_ERROR.getValue());
            return(ret);
        }
        else
        {
            // first compute the coefficient matrix
            Matrix2<T> Coef = new Matrix2<T>(n, n,A.getOps());
            int r, c;
            for (r=0; r<n; r++)
            {
                for (c=0; c<n; c++)
                {
                    Coef.set(r, c, A.get(r,c));
                }
            }

            // The coefficient determinant is computed once and reused for every unknown.
            T coDet = Coef.determinant();
            Matrix2<T> Ret = new Matrix2<T>(1, n, A.getOps());
            int errCode = 1;
            int c1,r1;
            for (c1=0; c1 < n; c1++)
            {
                // Each unknown uses a fresh deep copy of Coef with column c1 replaced by the
                // right-hand side.
                Matrix2<T> temp = new Matrix2<T>(Coef);
                for (r1=0; r1<n; r1++)
                {
                    temp.set(r1, c1, A.get(r1, n));
                }
                T tDet = temp.determinant();
                if (!ops.isZero(tDet))
                {
                    errCode = 0;
                }
                // With a singular Coef these entries stay at zero, and only the error code signals
                // the problem.
                if (!ops.isZero(coDet))
                {
                    Ret.set(0, c1, (T) ops.divide(tDet, coDet));
                }
            }

            // errCode is 0 when any replaced-column determinant was nonzero. With a singular Coef
            // that maps to CRAMER_NO_SOL, otherwise to CRAMER_INDETERMINATE.
            if (ops.isZero(coDet))
            {
                if (errCode == 0)
                {
                    Ret.errorCode = CUtility.MAT_VEC_ERROR.CRAMER_NO_SOL.getValue();
                }
                else
                {
                    Ret.errorCode = CUtility.MAT_VEC_ERROR.CRAMER_INDETERMINATE.getValue();
                }
            }
            return(Ret);
        }
    }
    /**
     * Arithmetic strategy over untyped elements; every matrix operation goes through it, so
     * elements must be of types the implementation accepts.
     */
    public interface Ops {
        boolean isZero(Object a);
        boolean isEqual(Object a, Object b);
        Object zero();
        Object negate(Object a);
        Object divide(Object a, Object b);
        Object add(Object a, Object b);
        Object multiply(Object a, Object b);
        Object subtract(Object a, Object b);
        Object copy(Object a);
    }

    /**
     * Complex arithmetic that accepts Complex values, any Number taken as a real part, and null
     * taken as zero.
     */
    public static Ops complexOps = new Ops() {

        private Complex toComplex(Object t) {
            Complex c;
            if (t == null) {
                c = Complex.ZERO;
            } else if (t instanceof Double) {
                c = new Complex(((Double) t).doubleValue());
            } else if (t instanceof Number) {
                c = new Complex(((Number) t).doubleValue());
            } else
            {
                // Any other type must be a Complex; anything else fails with a ClassCastException.
                c = (Complex) t;
            }
            return c;
        }

        @Override
        public boolean isZero(Object t) {
            return toComplex(t).isZero();
        }

        @Override
        public boolean isEqual(Object a, Object b) {
            // Both sides are converted first, so the Double 1.0 that invert passes is compared as
            // a complex value.
            return toComplex(a).equals(toComplex(b));
        }

        @Override
        public Object zero() {
            return Complex.ZERO;
        }

        @Override
        public Object negate(Object a) {
            return toComplex(a).negate();
        }

        @Override
        public Object divide(Object a, Object b) {
            // The static path rounds the result with roundOff; the other path uses Complex's own
            // division.
            if (Matrix2.useStaticOps)
            {
                return Matrix2.divide(toComplex(a), toComplex(b));
            }
            else
            {
                return toComplex(a).divide(toComplex(b));
            }
        }

        @Override
        public Object add(Object a, Object b) {
            if (Matrix2.useStaticOps)
            {
                return Matrix2.add(toComplex(a), toComplex(b));
            }
            else
            {
                return toComplex(a).add(toComplex(b));
            }}

        @Override
        public Object multiply(Object a, Object b) {
            if (Matrix2.useStaticOps)
            {
                return Matrix2.multiply(toComplex(a), toComplex(b));
            }
            else
            {
                return toComplex(a).multiply(toComplex(b));
            }
        }

        @Override
        public Object subtract(Object a, Object b) {

            if (Matrix2.useStaticOps)
            {
                return Matrix2.subtract(toComplex(a), toComplex(b));
            }
            else
                return toComplex(a).subtract(toComplex(b));
        }

        @Override
        public Object copy(Object a) {
            // Returns a new Complex built from the converted value; the copy constructor relies on
            // this for deep copies.
            return new Complex(toComplex(a));
        }
    };

    /**
     * Status of the latest operation as a CUtility.MAT_VEC_ERROR code.
     */
    protected int errorCode;
    /**
     * Indexed as [row][col]; null for 0x0 and error matrices.
     */
    protected Object[][] elements;
    protected int rows, cols;
    /**
     * Null for error matrices or when built without one; most operations call through it.
     */
    protected Ops ops;

}
