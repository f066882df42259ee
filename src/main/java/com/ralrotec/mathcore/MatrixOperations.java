/*
 * Implements calculator matrix operations on MCObject.MCMatrix values, which keep their elements
 * in a flat row-major list where element (i, j) sits at index colCount*i + j. Most matrix-level
 * methods first check that each dimension lies in 1..100. They then build a new result matrix
 * element by element, or return an MCObject made from an ErrorCondition when the input is bad. The
 * row operations swapRows, scaleRow and addScaledRow each return a changed copy and leave their
 * argument alone. The elimination routines chain these row operations, replacing their working
 * matrix with each returned result once its error condition shows success. Determinant, inverse,
 * power and the vector products convert the elements into CUtility or Matrix2 structures, compute
 * there, and wrap the values back into MCObjects.
 */
package com.ralrotec.mathcore;

import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.CompareValue;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CUtility.MAT_VEC_ERROR;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result.ComplexResult;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.Matrix2;
import com.ralrotec.mcfunction.MCFunctions.EmptyFunction;
import com.ralrotec.mcfunction.MCFunctions.MatrixTernaryFunction;
import com.ralrotec.mcfunction.MCFunctions.MatrixUnaryFunction;

import java.util.ArrayList;

/**
 * Matrix operations on MCObject.MCMatrix values. Failures are reported by returning
 * an MCObject that carries an ErrorCondition.
 */
public abstract class MatrixOperations {

    /***
     * Calculates the determinant of a square matrix with 1 to 100 rows.
     *
     * @param M : the matrix operand
     * @return : the determinant or an MCObject with ErrorCondition.TI_ERROR_INVALID_DIM
     */

    public static MatrixUnaryFunction determinantOp = new MatrixUnaryFunction() {
        // Delegates to determinant so the operation can be passed around as a MatrixUnaryFunction.
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return determinant(m); }
    };

    /**
     * Accepts only square matrices of 1 to 100 rows, and anything else gives TI_ERROR_INVALID_DIM.
     * If every numeric element is real, it copies the real parts into a RealMatrix for
     * realDeterminant; otherwise it copies the Number values into a ComplexMatrix for
     * complexDeterminant. For [[1,2],[3,4]] the real path swaps the rows to [3,4],[1,2] and flips
     * the sign. The multiplier -1/3 leaves the second pivot at 2 - 4/3 = 2/3, so the result is -(3
     * * 2/3) = -2.
     */
    public static MCObject determinant(MCObject.MCMatrix M){
        //square matrices with at most 100 rows supported

        if  (M.getColCount() == M.getRowCount() && M.getColCount() >= 1 && M.getColCount() <= 100)
        {
            // Flag that stays 1 while every element seen so far is real; non-numeric elements do
            // not clear it.
            int useReal = 1;

            //check if matrices are strictly real else use complex
            for (int i=0; i<M.getRowCount(); i++)
            {
                for (int j=0; j<M.getColCount(); j++)
                {
                    // Flat row-major lookup: element (i, j) is at colCount*i + j, so (1, 0) of a
                    // 2x2 is index 2.
                    MCObject q = M.getElements().get(M.getColCount()*i+j);
                    // The break leaves only the inner loop; the flag check right after it stops
                    // the outer loop as well.
                    if (q.isNumeric() && q.isReal() == false) {useReal =0; break;}
                }

                if (useReal == 0) break;
            }

            //data is strictly real
            if (useReal == 1)
            {
                // A single size is enough because the matrix has already been checked to be
                // square.
                CUtility.RealMatrix _M = new CUtility.RealMatrix(M.getRowCount());

                for (int i=0; i<M.getRowCount(); i++)
                {
                    for (int j=0; j<M.getColCount(); j++)
                    {
                        MCObject q = M.getElements().get(M.getColCount()*i+j);
                        // Only real parts are copied, which loses nothing in this branch because
                        // no numeric element reported isReal() false.
                        _M.data[i][j] = q.Number.getRealPart();
                    }
                }

                // _M holds plain doubles that realDeterminant overwrites while eliminating, so M's
                // elements are not changed by that work.
                return MCObject.fromReal(realDeterminant(_M));
            }

            // Reached only when some numeric element reported isReal() false.
            CUtility.ComplexMatrix _M = new CUtility.ComplexMatrix(M.getColCount());

            for (int i=0; i<M.getRowCount(); i++)
            {
                for (int j=0; j<M.getColCount(); j++)
                {
                    MCObject q = M.getElements().get(M.getColCount()*i+j);
                    // Each element's Number goes straight into the working matrix that
                    // complexDeterminant reorders and reduces.
                    _M.data[i][j] = q.Number;
                }
            }
            // complexDeterminant yields Complex.NAN when a pivot magnitude falls below 1e-12, and
            // that value is wrapped as it is.
            return MCObject.fromComplex(complexDeterminant(_M));
        }
        else
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
    }

    /***
     * Calculates the matrix transpose
     *
     * @param M : the matrix operand
     * @return :
     *          an MCObject matrix subtype with the result of the operation or an MCObject
     *         with an ErrorCondition of type TI_ERROR_INVALID_DIM
     *         if the matrix operand has less than one or more than 100 columns or rows
     */

    public static MatrixUnaryFunction transposeOp = new MatrixUnaryFunction() {
        // Delegates to transpose for use as a MatrixUnaryFunction.
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return transpose(m); }
    };

    /**
     * Builds a cols-by-rows matrix and puts the copy of M(i, j) at T(j, i). For a 2x3 input,
     * element (0, 2) at flat index 2 lands at T.getColCount()*2 + 0 = 4 in the 3x2 result.
     */
    public static MCObject transpose(MCObject.MCMatrix M){

        // Allocated before the range checks; on out-of-range input it is dropped and an error
        // object is returned instead.
        MCObject.MCMatrix T = new MCObject.MCMatrix(M.getColCount(), M.getRowCount());

        //check if the columns of M is less than or equal to 100
        if (M.getColCount() < 1 || M.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check if the row counts is less than or equal to 100
        if (M.getRowCount() < 1 || M.getRowCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //process matrix transposition
        for (int i=0; i<M.getRowCount(); i++)
        {
            for (int j=0; j<M.getColCount(); j++)
            {
                try {
                    // T's column count equals M's row count, so T.getColCount()*j+i addresses row
                    // j, column i of the result.
                    T.getElements().set( T.getColCount()*j+i, M.getElements().get(M.getColCount()*i+j).copy());
                } catch (CloneNotSupportedException e) {
                    // A copy() failure on any element abandons the whole transpose with
                    // TI_ERROR_DATA_TYPE.
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }

        }
        // Status is set only after every element is placed, so a returned TI_SUCCESS matrix is
        // fully filled.
        T.Status = ErrorCondition.TI_SUCCESS.getValue();
        return T;
    }

    /**
     * copyOp: returns the dimension list of the matrix
     *
     * @param matrix     : matrix object
     *
     * @return : returns the dimension list if the size of the matrix is between 1 and 100
     *           Also return an MCObject with an ErrorCondition if the matrix size is not within the allowable size range
     *
     * @code : For M = [[1,2][3,4]] dim(M) -> {2,2}
     */

    public static MatrixUnaryFunction copyOp = new MatrixUnaryFunction() {
        // Delegates to copy for use as a MatrixUnaryFunction.
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return copy(m); }
    };

    /**
     * Checks that both dimensions lie in 1..100, then returns M.getDimList(). No element is read
     * or copied, so for [[1,2],[3,4]] the answer is the dimension list {2,2}.
     */
    public static MCObject copy(MCObject.MCMatrix M)
    {
        //check if the columns is less than 1 or exceeds 100
        if (M.getColCount() < 1 || M.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check if the rows is less than 1 or exceeds 100
        if (M.getRowCount() < 1 || M.getRowCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        return M.getDimList();
    }

    /**
     * Overwrites every element of M with a copy() of the scalar and returns M itself, so the
     * caller's matrix changes in place. Bad dimensions or a non-numeric scalar return an error
     * before any element is touched.
     */
    public static MCObject fillMatrix(MCObject scalar, MCObject.MCMatrix M)
    {
        //check if the columns is less than 1 or exceeds 100
        if (M.getColCount() < 1 || M.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check if the rows is less than 1 or exceeds 100
        if (M.getRowCount() < 1 || M.getRowCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // Checked after the dimension tests, so a bad shape is reported ahead of a non-numeric
        // scalar.
        if (scalar.isNumeric() == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

        for (int i=0; i<M.getRowCount(); i++)
        {
            for (int j=0; j<M.getColCount(); j++)
            {
                try {
                    // copy() is called once per slot rather than storing the scalar object itself
                    // in every position.
                    M.getElements().set(M.getColCount()*i+j, scalar.copy());
                } catch (CloneNotSupportedException e) {
                    // If copy() throws partway through, earlier slots already hold the scalar, so
                    // M is left partly filled.
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                }
            }
        }

        return M;
    }

    //generate an identity matrix
    public static MCObject identityMatrix(MCObject n)
    {
        // Only the real part of n is examined: it must be an integer in 1..100, or the result is
        // TI_ERROR_INVALID_DIM.
        if (n.Number.getRealPart() < 1 || n.Number.getRealPart() > 100 || CUtility.isInteger(n.Number.getRealPart()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // The cast is exact because the real part has just been checked to be an integer.
        int dim = (int)n.Number.getRealPart();

        MCObject.MCMatrix M = new MCObject.MCMatrix(dim, dim);

        for (int i=0; i<M.getRowCount(); i++)
        {
            for (int j=0; j<M.getColCount(); j++)
            {
                // Diagonal entries get 1 + 0i and all others 0 + 0i; for n = 2 the flat list is
                // [1, 0, 0, 1].
                if (i == j)
                    M.getElements().set(M.getColCount()*i+j, MCObject.wrapRealImag(1.0, 0.0));
                else
                    M.getElements().set(M.getColCount()*i+j, MCObject.wrapRealImag(0.0, 0.0));
            }
        }

        M.Status = ErrorCondition.TI_SUCCESS.getValue();
        return M;
    }

    //generate random integer matrix
    public static MCObject randomMatrix(MCObject rows, MCObject cols)
    {
        // Both counts must have integer real parts in 1..100; either one failing returns
        // TI_ERROR_INVALID_DIM.
        if (rows.Number.getRealPart() < 1 || rows.Number.getRealPart() > 100 || CUtility.isInteger(rows.Number.getRealPart()) == false ||
                cols.Number.getRealPart() < 1 || cols.Number.getRealPart() > 100 || CUtility.isInteger(cols.Number.getRealPart()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // The casts are exact because both real parts were checked to be integers.
        int _rows = (int)rows.Number.getRealPart();
        int _cols = (int)cols.Number.getRealPart();

        MCObject.MCMatrix M = new MCObject.MCMatrix(_rows, _cols);

        for (int i=0; i<M.getRowCount(); i++)
        {
            for (int j=0; j<M.getColCount(); j++)
            {
                // Each entry comes from ProbabilityMath.randomInteger with bounds -9.0 and 9.0, is
                // truncated to int, and is stored with a zero imaginary part.
                int value = (int)ProbabilityMath.randomInteger(-9.0, 9.0).getValue();
                M.getElements().set(M.getColCount()*i+j, MCObject.wrapRealImag(value, 0));
            }
        }

        M.Status = ErrorCondition.TI_SUCCESS.getValue();
        return M;

    }

    //augment operation - join two matrices with equal row counts side by side. the combined column count must be less
    //than or equal to 100
    public static MCObject augment(MCObject.MCMatrix A, MCObject.MCMatrix B)
    {
        //check if the columns of A is less than or equal to 100
        if (A.getColCount() < 1 || A.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check if the row counts is less than or equal to 100
        if (A.getRowCount() < 1 || A.getRowCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check if the columns of B is lesser than or equal to 100
        if (B.getColCount() < 1 || B.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check that B has at least one row
        if (B.getRowCount() < 1 || B.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //check if the combined sum of the column counts is greater than 100 columns
        if (A.getColCount() + B.getColCount() > 100) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        //the two matrices must have equal number of rows before concatenation
        if (A.getRowCount() != B.getRowCount())
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);

        //create the composite matrix
        MCObject.MCMatrix M = new MCObject.MCMatrix(A.getRowCount(), A.getColCount() + B.getColCount());

        //populate A
        for (int i=0; i<A.getRowCount(); i++)
        {
            // Row i of A fills the first A.getColCount() slots of row i of M. With A 2x2 and B
            // 2x1, M is 2x3 and A(1,1) goes to index 3*1+1 = 4.
            for (int j=0; j<A.getColCount(); j++)
            {
                try {
                    // A is indexed with its own column count while M uses the combined count.
                    M.getElements().set(M.getColCount()* i + j, A.getElements().get(A.getColCount()*i+j).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
                }

            }
        }

        //augment B
        for (int i=0; i<B.getRowCount(); i++)
        {
            for (int j=0; j<B.getColCount(); j++)
            {
                try {
                    // B's elements are shifted right by A.getColCount(), so B(1,0) lands at
                    // 3*1+0+2 = 5, the last slot of the 2x3 result.
                    M.getElements().set(M.getColCount()* i + j + A.getColCount(), B.getElements().get(B.getColCount()*i+j).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
        }
        // Success is marked only after both halves are written.
        M.Status = ErrorCondition.TI_SUCCESS.getValue();
        return M;

    }

    //create a matrix from the supplied lists, each list becoming a column
    public static MCObject fillFromLists(ArrayList<MCObject> lists, MCObject.MCMatrix matrix)
    {
        // An empty argument list returns TI_ERROR_DATA_TYPE.
        if (lists.size() < 1)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

        // len ends as the length of the longest list, and the result gets that many rows.
        int len = 0;
        for (MCObject F : lists)
        {
            // Every entry must be a list of 1 to 99 elements. A non-list returns
            // TI_ERROR_DATA_TYPE and a length outside that range returns TI_ERROR_INVALID_DIM.
            if (MCObject.isList(F))
            {
                MCObject.MCList list = (MCObject.MCList)F;

                //list length must be >= 1 and < 100
                if (list.getList().size() >= 100 || list.getList().size() < 1)
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

                // Shorter lists skip the update, so len only grows; for lengths 2, 4, 3 it ends at
                // 4.
                if (len > list.getList().size())
                    continue;

                len = list.getList().size();
            }
            else
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

        }

        // rows here counts the lists, and each list is written into its own column below.
        int lim = 0;
        int rows = lists.size();
        // The caller's matrix is resized and filled, and that same object is returned as the
        // result.
        matrix.resize(len, rows);

        for (int i=0; i<rows; i++)
        {
            // Repeats the type check on each entry before reading it as a list.
            if (MCObject.isList(lists.get(i)) == false) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

            MCObject.MCList q = (MCObject.MCList)lists.get(i);

            for (lim = 0; lim < q.getList().size(); lim++)
            {
                try {
                    // List i fills column i, so element lim goes to row lim at index colCount*lim
                    // + i. With one column per list and lengths 2, 4, 3, the second list's third
                    // element lands at 3*2+1 = 7.
                    matrix.getElements().set(matrix.getColCount() * lim + i, q.getList().get(lim).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }

            //pad shorter lists with zeros
            for (lim = q.getList().size(); lim < len; lim++)
            {
                // Rows below the end of a shorter list get a real zero. With lengths 2 and 4, the
                // first column gets zeros at rows 2 and 3.
                matrix.getElements().set(matrix.getColCount()*lim + i, MCObject.wrapReal(0));
            }
        }

        return matrix;
    }

    //copy the matrix columns into the supplied lists
    public static MCObject appendColumns(MCObject.MCMatrix matrix, ArrayList<MCObject.MCList> list)
    {
        // An empty target list gives TI_ERROR_ARGUMENT and more than 100 targets give
        // TI_ERROR_DIM_MISMATCH; both are checked before the matrix shape.
        if (list.size() < 1)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);

        if (list.size() > 100)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);

        // Matrix dimensions outside 1..100 give TI_ERROR_INVALID_DIM.
        if (matrix.getColCount() < 1 || matrix.getColCount() > 100)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        if (matrix.getRowCount() < 1 || matrix.getRowCount() > 100)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // Every target is type-checked before any is cleared, so a type error leaves all lists
        // untouched.
        for (MCObject F: list)
        {
            if (MCObject.isList(F) == false)
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Only the first min(columns, targets) pairs are written. For a 2x3 matrix and five lists,
        // the last two lists keep their contents.
        int iter = Math.min(matrix.getColCount(), list.size());

        for (int i=0; i<iter; i++)
        {
            MCObject.MCList l = list.get(i);
            // Each list is cleared right before its column is appended, so a copy failure
            // mid-column leaves that list partly filled and earlier lists already replaced.
            l.clear();

            for (int j=0; j<matrix.getRowCount(); j++)
            {
                try {
                    // Column i is read top to bottom at indices colCount*j + i.
                    l.getList().add(matrix.getElements().get(matrix.getColCount()*j+i).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
        }

        // Success is reported as a string object holding Done with TI_SUCCESS status; the filled
        // lists are the real output.
        MCObject.MCString str = new MCObject.MCString();
        str.setString("Done");

        str.Status = ErrorCondition.TI_SUCCESS.getValue();
        return str;
    }

    //copies the column with the given 1-based index into the host list
    public static MCObject extractRow(MCObject.MCMatrix matrix, MCObject row, MCObject.MCList list)
    {
        // Matrix dimensions are checked before the index, so a bad shape is reported as
        // TI_ERROR_INVALID_DIM first.
        if (matrix.getColCount() < 1 || matrix.getColCount() > 100)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        if (matrix.getRowCount() < 1 || matrix.getRowCount() > 100)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // The index must be real (else TI_ERROR_DATA_TYPE) and then an integer from 1 to the
        // column count (else TI_ERROR_DOMAIN).
        if (row.isReal() == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);

        if (CUtility.isIntegerInRange(row.Number.getRealPart(), 1, matrix.getColCount()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);

        //pick the column to extract
        int _r = (int)row.Number.getRealPart()-1;
        // The host list is cleared only after every check has passed, so rejected calls leave it
        // unchanged.
        list.clear();

        for (int i=0; i<matrix.getRowCount(); i++)
        {
            try {
                // Reads one element per row at colCount*i + _r, so the list receives one column;
                // for [[1,2],[3,4]] and index 2 it becomes {2, 4}.
                list.getList().add(matrix.getElements().get(matrix.getColCount()*i+_r).copy());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        // Success is returned as a Done string carrying TI_SUCCESS, while the data goes into the
        // list argument.
        MCObject.MCString str = new MCObject.MCString();
        str.setString("Done");
        str.Status = ErrorCondition.TI_SUCCESS.getValue();
        return str;
    }

    /**
     * Delegates to cumulativeSum for use as a MatrixUnaryFunction.
     */
    public static MatrixUnaryFunction cumulativeSumOp = new MatrixUnaryFunction() {
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return cumulativeSum(m); }
    };

    /**
     * function implements the cumsum math function on matrices, summing down each column
     * @param M : Matrix values
     * @return : result of the cumulative-sum operation
     */
    public static MCObject cumulativeSum(MCObject.MCMatrix M)
    {
        int rows, cols;
        //matrices with 1 to 100 rows and columns supported
        if  (M.getColCount() >= 1 && M.getColCount() <= 100 && M.getRowCount() >= 1 && M.getRowCount() <= 100)
        {
            rows = M.getRowCount(); cols = M.getColCount();
            // A fresh result is built, so M is only read.
            MCObject.MCMatrix result = new MCObject.MCMatrix(rows, cols);

            for (int i=0; i < rows; i++)
            {
                for (int j=0; j<cols; j++)
                {
                    // Row 0 is copied as the starting value of each column's running sum.
                    if (i == 0)
                    {
                        try {
                            result.getElements().set(result.getColCount()*i+j, M.getElements().get(M.getColCount()*i+j).copy());
                        } catch (CloneNotSupportedException e) {
                            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                        }

                    }
                    else
                    {
                        // Each lower entry adds M(i, j) to the already summed result(i-1, j); for
                        // a column 1, 2, 3 the result column is 1, 3, 6.
                        MCObject a = M.getElements().get(M.getColCount()*i+j);
                        // Reading from result rather than M is what makes the sums accumulate down
                        // the column.
                        MCObject b = result.getElements().get((i-1)*result.getColCount() + j);

                        // Rows after the first hold wrapComplex of the Complex sum, while row 0
                        // keeps copies of M's own elements.
                        MCObject q = MCObject.wrapComplex(a.Number.add(b.Number));
                        result.getElements().set(result.getColCount()*i+j, q);
                    }
                }
            }

            result.Status = ErrorCondition.TI_SUCCESS.getValue();
            return result;
        }
        else
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
    }


    /**
     * Delegates to gaussianElimination for use as a MatrixUnaryFunction.
     */
    public static MatrixUnaryFunction gaussianEliminationOp = new MatrixUnaryFunction() {
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return gaussianElimination(m); }
    };

    //gaussian elimination of matrix
    public static MCObject gaussianElimination(MCObject.MCMatrix M)
    {
        //matrices with 1 to 100 rows/columns supported
        if  (M.getColCount() >= 1 && M.getColCount() <= 100 && M.getRowCount() >= 1 && M.getRowCount() <= 100)
        {
            //undefined elimination if rows is greater than the columns
            if (M.getRowCount() > M.getColCount()) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

            // Elimination runs over the rows only. Any extra columns, allowed because rows may not
            // exceed columns, are carried along as in an augmented system.
            int rows = M.getRowCount();
            // The working copy lets the row operations below leave M untouched, so M can still be
            // handed to echelonForm later.
            MCObject.MCMatrix result = new MCObject.MCMatrix(M.getRowCount(), M.getColCount());

            for (int i=0; i<M.getRowCount(); i++)
            {
                for (int j=0; j<M.getColCount(); j++)
                {
                    try {
                        // result has M's shape, so M's column count indexes both.
                        result.getElements().set(M.getColCount()*i+j, M.getElements().get(M.getColCount()*i+j).copy());
                    } catch (CloneNotSupportedException e) {
                        return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                    }
                }

            }

            //begin elimination on elements using partial pivoting
            for (int k=0; k<rows; k++)
            {
                // Partial pivoting: r ends at the row at or below k with the largest absolute real
                // part in column k, and ties keep the earlier row.
                int r = k;
                double mR = Math.abs(result.getElements().get(result.getColCount()*k+k).Number.getRealPart());

                //this loop performs pivoting on the elements of the matrix
                for (int i=k+1; i<rows; i++)
                {
                    double comp = result.getElements().get(result.getColCount()*i+k).Number.getRealPart();

                    if (Math.abs(comp) > mR)
                    {
                        mR  = Math.abs(comp);
                        r = i;
                    }
                }

                // If even the largest candidate in column k is zero, the method stops and passes
                // the untouched M to echelonForm. That routine searches later columns for a pivot
                // instead.
                if (result.getElements().get(result.getColCount()*r+k).Number.getRealPart() == 0)
                    return echelonForm(M);

                //swap the pivot row into place
                if (r != k)
                {
                    // swapRows takes 1-based row numbers, hence k+1 and r+1, and its new matrix
                    // replaces result.
                    MCObject swap = MatrixOperations.swapRows(result, MCObject.wrapRealImag(k+1, 0.0), MCObject.wrapRealImag(r+1, 0.0));
                    // A failed swap becomes an error object made from its Status code.
                    if (swap.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(swap.Status);
                    else
                        result = (MCObject.MCMatrix)swap;
                }

                //perform Gaussian elimination
                for (int i=k+1; i<rows; i++)
                {
                    // The multiplier is m = result(i,k)/result(k,k). For pivot row [2, 4] and row
                    // [1, 5], m = 0.5 and the row becomes [0, 3].
                    double m = result.getElements().get(result.getColCount()*i+k).Number.getRealPart()/result.getElements().get(result.getColCount()*k+k).Number.getRealPart();

                    //perform elimination on the various columns realized so far
                    for (int j=k+1; j<result.getColCount(); j++)
                    {
                        // Only real parts are read, and values are stored with a zero imaginary
                        // part, so this path works on the real parts of the entries.
                        double realElement = result.getElements().get(result.getColCount() * k + j).Number.getRealPart();
                        // realElement holds the pivot row's entry and imagElement the entry of row
                        // i being reduced; both are real parts.
                        double imagElement = result.getElements().get(result.getColCount() * i + j).Number.getRealPart();

                        // Columns right of k get row i minus m times the pivot row.
                        result.getElements().set(result.getColCount() * i + j, MCObject.wrapRealImag(imagElement - realElement * m, 0.0));
                    }

                    //zero the element below the pivot
                    result.getElements().set(result.getColCount() * i + k, MCObject.wrapRealImag(0,0));
                }
            }

            // check walks the diagonal in step with row, so each row is scaled by its own diagonal
            // entry (row, row).
            int check = 0;
            //perform scaling on result
            for (int row = 0; row < rows; row++)
            {
                MCObject lhs = (MCObject)result.getElements().get(result.getColCount()*row+check);
                // A zero diagonal entry leaves that row unscaled.
                if (lhs.Number.getRealPart() != 0)
                {
                    // Dividing by the diagonal entry makes it 1; the reduced row [0, 3] from the
                    // example above becomes [0, 1].
                    double mult = 1.0 / lhs.Number.getRealPart();
                    // scaleRow also takes a 1-based row number and returns a new matrix, which
                    // replaces result on success.
                    MCObject status = scaleRow(MCObject.wrapRealImag(mult,0), result, MCObject.wrapRealImag(row+1, 0));

                    if (status.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(status.Status);
                    else
                        result = (MCObject.MCMatrix)status;
                }

                check++;
            }
            // Status is marked only after every row has been scaled.
            result.Status = ErrorCondition.TI_SUCCESS.getValue();
            return result;
        }
        else
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
    }

    /**
     * Row-reduces a copy of M column by column. For each row it finds the next column, lead, that
     * has a non-zero real part at or below that row, and swaps that row up. It then scales the row
     * so the lead entry is 1 and uses addScaledRow to clear the lead column in the rows below.
     * Wider-than-tall shapes are accepted; taller ones return TI_ERROR_INVALID_DIM.
     */
    public static MCObject echelonForm(MCObject.MCMatrix M)
    {
        //matrices with 1 to 100 rows/columns supported
        if  (M.getColCount() >= 1 && M.getColCount() <= 100 && M.getRowCount() >= 1 && M.getRowCount() <= 100)
        {
            //undefined elimination if rows is greater than the columns
            if (M.getRowCount() > M.getColCount()) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

            MCObject result;
            // A copy is reduced so M is only read.
            MCObject.MCMatrix mat = new MCObject.MCMatrix(M.getRowCount(), M.getColCount());

            for (int i=0; i<M.getRowCount(); i++)
            {
                for (int j=0; j<M.getColCount(); j++)
                {
                    try {
                        mat.getElements().set(M.getColCount()*i+j, M.getElements().get(M.getColCount()*i+j).copy());
                    } catch (CloneNotSupportedException e) {
                        return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                    }
                }
            }

            // lead is the column currently searched for a pivot, and it never decreases.
            int lead = 0;
            int rows = mat.getRowCount();
            int cols = mat.getColCount();
            for (int r=0; r<rows; r++)
            {
                // Once every column is used, the remaining rows are returned as they stand.
                if (lead >= cols) return mat;

                // The pivot search starts at the current row, so rows already holding pivots are
                // never reconsidered.
                int i = r;

                //find the next row with a non-zero entry in the lead column
                while(mat.getElements().get(mat.getColCount()*i+lead).Number.getRealPart() == 0)
                {
                    // Moves down the lead column. When no row from r down has a non-zero entry, i
                    // resets to r and the search moves one column right.
                    i++;
                    if (rows == i)
                    {
                        i = r;
                        lead++;

                        // Running out of columns during the search means no further pivots exist,
                        // so the matrix reduced so far is returned.
                        if (cols == lead)
                            return mat;
                    }
                }

                if (i != r)
                {
                    // Row numbers are passed 1-based to swapRows.
                    result = MatrixOperations.swapRows(mat, MCObject.wrapReal(i+1), MCObject.wrapReal(r+1));
                    if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(result.Status);
                    else
                        mat = (MCObject.MCMatrix)result;
                }

                MCObject c = mat.getElements().get(mat.getColCount()*r+lead);

                // The search loop only exits with a non-zero real part here, so this mainly guards
                // the division.
                if (c.Number.getRealPart() != 0)
                {
                    // Scaling by the reciprocal sets the lead entry to 1; a lead of 4 gives rec =
                    // 0.25.
                    double rec = 1.0 / c.Number.getRealPart();
                    result = MatrixOperations.scaleRow(MCObject.wrapReal(rec), mat, MCObject.wrapReal(r+1));
                    if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(result.Status);
                    else
                        mat = (MCObject.MCMatrix)result;
                }

                // Starting at r and skipping i == r means only rows below the pivot row are
                // cleared.
                for(i=r; i<rows; i++)
                {
                    if (i != r)
                    {
                        // ratio is the entry under the pivot, and adding -ratio times the pivot
                        // row (whose lead is now 1) zeroes it: 3 becomes 3 + (-3)(1) = 0.
                        MCObject ratio = mat.getElements().get(mat.getColCount()*i+lead);
                        // addScaledRow adds the scalar times its first row argument to its second,
                        // so row r+1 is the source and row i+1 the target.
                        result = MatrixOperations.addScaledRow(MCObject.wrapReal(-ratio.Number.getRealPart()), mat, MCObject.wrapReal(r+1), MCObject.wrapReal(i+1));
                        if(result.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                            return MCObject.fromStatusCode(result.Status);
                        else
                            mat = (MCObject.MCMatrix) result;
                    }
                }

                // The next row looks for its pivot at least one column further right.
                lead++;
            }

            return mat;
        }
        else
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
    }

    /**
     * Delegates to reducedEchelonForm for use as a MatrixUnaryFunction.
     */
    public static MatrixUnaryFunction reducedEchelonFormOp = new MatrixUnaryFunction() {
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return reducedEchelonForm(m); }
    };

    /**
     * Follows the same pivot search, swap and scaling steps as echelonForm but clears the lead
     * column in every other row, above as well as below. For [[1,2],[3,4]]: row 0 clears row 1 to
     * [0,-2], which scales to [0,1]; that row then clears row 0 to [1,0].
     */
    public static MCObject reducedEchelonForm(MCObject.MCMatrix M)
    {
        //matrices with 1 to 100 rows/columns supported
        if  (M.getColCount() >= 1 && M.getColCount() <= 100 && M.getRowCount() >= 1 && M.getRowCount() <= 100)
        {
            //undefined elimination if rows is greater than the columns
            if (M.getRowCount() > M.getColCount()) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

            MCObject result;
            // Reduction happens on this copy, leaving M unchanged.
            MCObject.MCMatrix mat = new MCObject.MCMatrix(M.getRowCount(), M.getColCount());

            for (int i=0; i<M.getRowCount(); i++)
            {
                for (int j=0; j<M.getColCount(); j++)
                {
                    try {
                        mat.getElements().set(M.getColCount()*i+j, M.getElements().get(M.getColCount()*i+j).copy());
                    } catch (CloneNotSupportedException e) {
                        return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                    }
                }
            }

            // i is declared outside the loop and reused both for the pivot search and for the
            // clearing loop.
            int i, lead, rows, cols, r;
            i=0;
            lead = 0;
            rows = mat.getRowCount();
            cols = mat.getColCount();
            for (r=0; r<rows; r++)
            {
                // When the columns are used up, any remaining rows are returned unchanged.
                if (lead >= cols) return mat;

                i = r;

                //find the next row with a non-zero entry in the lead column
                while(mat.getElements().get(mat.getColCount()*i+lead).Number.getRealPart() == 0)
                {
                    // Scans down the lead column; on reaching the bottom it resets to row r and
                    // moves to the next column.
                    i++;
                    if (rows == i)
                    {
                        i = r;
                        lead++;

                        // Returns early once no column to the right holds a non-zero entry at or
                        // below row r.
                        if (cols == lead)
                            return mat;
                    }
                }

                if (i != r)
                {
                    // Brings the found row to position r, using 1-based numbers for swapRows.
                    result = MatrixOperations.swapRows(mat, MCObject.wrapReal(i+1), MCObject.wrapReal(r+1));
                    if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(result.Status);
                    else
                        mat = (MCObject.MCMatrix)result;
                }

                MCObject c = mat.getElements().get(mat.getColCount()*r+lead);

                if (c.Number.getRealPart() != 0)
                {
                    double rec = 1.0 / c.Number.getRealPart();
                    // The lead entry becomes 1, so the clearing step below can use the raw entries
                    // of other rows as ratios.
                    result = MatrixOperations.scaleRow(MCObject.wrapReal(rec), mat, MCObject.wrapReal(r+1));
                    if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                        return MCObject.fromStatusCode(result.Status);
                    else
                        mat = (MCObject.MCMatrix)result;
                }

                // Starting from 0 makes the clearing cover rows above the pivot too, which
                // distinguishes this from echelonForm.
                for(i=0; i<rows; i++)
                {
                    if (i != r)
                    {
                        MCObject ratio = mat.getElements().get(mat.getColCount()*i+lead);
                        // Adds -ratio times pivot row r+1 to row i+1, zeroing row i's entry in the
                        // lead column.
                        result = MatrixOperations.addScaledRow(MCObject.wrapReal(-ratio.Number.getRealPart()), mat, MCObject.wrapReal(r+1), MCObject.wrapReal(i+1));
                        if(result.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                            return MCObject.fromStatusCode(result.Status);
                        else
                            mat = (MCObject.MCMatrix) result;
                    }
                }

                // Moves the pivot column right for the next row.
                lead++;
            }

            return mat;
        }
        else
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
    }
    

    /**
     * Delegates to swapRows so the operation fits the MatrixTernaryFunction shape.
     */
    public static MatrixTernaryFunction swapRowsOp = new MatrixTernaryFunction() {
        @Override
        public MCObject applyMatrixTernary(MCObject.MCMatrix m, MCObject first, MCObject second) { return swapRows(m, first, second); }
    };

    /**
     * Both 1-based row numbers must be integers within the row count; they and the shape are
     * checked together, and any failure gives TI_ERROR_INVALID_DIM. The rows are exchanged in a
     * new copy, and mat itself is left unchanged.
     */
    public static MCObject swapRows(MCObject.MCMatrix mat,MCObject R1, MCObject R2)
    {
        //check if the dimensions are less than 1x1 and make sure the rows are within range
        if (mat.getRowCount() < 1 || mat.getRowCount() > 100 || mat.getColCount() < 1 || mat.getColCount() > 100
                || R1.Number.getRealPart() < 1 || R1.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(R1.Number.getRealPart()) == false
                || R2.Number.getRealPart() < 1 || R2.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(R2.Number.getRealPart()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // Convert the 1-based row numbers to 0-based indices; row 1 is index 0.
        int A = (int)R1.Number.getRealPart()-1;
        int B = (int)R2.Number.getRealPart()-1;

        // The swap works on this copy, which is what callers receive.
        MCObject.MCMatrix result = new MCObject.MCMatrix(mat.getRowCount(), mat.getColCount());

        for (int i=0; i<mat.getRowCount(); i++)
        {
            for (int j=0; j<mat.getColCount(); j++)
            {
                try {
                    result.getElements().set(mat.getColCount()*i+j, mat.getElements().get(mat.getColCount()*i+j).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                }

            }
        }

        //perform swap on the matrix rows
        for (int i=0; i<result.getColCount(); i++)
        {
            try {
                // q keeps the row-A element while a copy of the row-B element overwrites its slot,
                // and q is then placed in row B. When both numbers name the same row, the row
                // keeps its values.
                MCObject q = result.getElements().get(result.getColCount()*A+i);
                result.getElements().set(result.getColCount()*A+i, result.getElements().get(result.getColCount()*B+i).copy());
                result.getElements().set(result.getColCount()*B+i, q);
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }

        }
        // Status is marked only after every column has been exchanged.
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        return result;
    }

    /**
     * Delegates to combineRows so the operation fits the MatrixTernaryFunction shape.
     */
    public static MatrixTernaryFunction combineRowsOp = new MatrixTernaryFunction() {
        @Override
        public MCObject applyMatrixTernary(MCObject.MCMatrix m, MCObject first, MCObject second) { return combineRows(m, first, second); }
    };

    /**
     * combineRows adds two matrix rows and assigns the sum to the second row location
     * @param mat : input matrix
     * @param R1 : row 1 to combine
     * @param R2 : row 2 to combine
     * @return : returns the new matrix with the combined row to row 2
     */
    public static MCObject combineRows(MCObject.MCMatrix mat, MCObject R1, MCObject R2)
    {
        //check if the dimensions are less than 1x1 and make sure the rows are within range

        if (mat.getRowCount() < 1 || mat.getRowCount() > 100 || mat.getColCount() < 1 || mat.getColCount() > 100
                || R1.Number.getRealPart() < 1 || R1.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(R1.Number.getRealPart()) == false
                || R2.Number.getRealPart() < 1 || R2.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(R2.Number.getRealPart()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // The 1-based row numbers are converted to 0-based indices after validation.
        int A = (int)R1.Number.getRealPart()-1;
        int B = (int)R2.Number.getRealPart()-1;

        // A new matrix receives copies of every element so mat is only read.
        MCObject.MCMatrix result = new MCObject.MCMatrix(mat.getRowCount(), mat.getColCount());

        for (int i=0; i<mat.getRowCount(); i++)
        {
            for (int j=0; j<mat.getColCount(); j++)
            {
                try {
                    result.getElements().set(mat.getColCount()*i+j, mat.getElements().get(mat.getColCount()*i+j).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                }

            }
        }
        // Row B receives A + B element by element through CUtility.addComplex, and row A is
        // unchanged. For rows [1,2] and [3,4], row B becomes [4,6].
        try {
            //perform addition of A- and B-th row
            MCObject qA, qB;
            for(int i=0; i<result.getColCount(); i++)
            {
                // Both operands are copied before the addition, and any copy failure aborts the
                // operation with TI_ERROR_DATA_TYPE.
                qA = result.getElements().get(result.getColCount()*A+i).copy();
                qB = result.getElements().get(result.getColCount()*B+i).copy();
                Complex q = CUtility.addComplex(qA.Number, qB.Number);
                result.getElements().set(result.getColCount()*B+i,  MCObject.wrapComplex(q));
            }
        } catch (CloneNotSupportedException e) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        return result;
    }

    /**
     * Returns a new matrix equal to mat with the 1-based row R multiplied by scalar. A bad shape
     * or index gives TI_ERROR_INVALID_DIM and a non-numeric scalar gives TI_ERROR_DOMAIN. Scaling
     * row 2 of [[1,2],[3,4]] by 0.5 gives [[1,2],[1.5,2]].
     */
    public static MCObject scaleRow(MCObject scalar, MCObject.MCMatrix mat, MCObject R)
    {
        //check if the dimensions are less than 1x1 and make sure the rows are within range
        if (mat.getRowCount() < 1 || mat.getRowCount() > 100 || mat.getColCount() < 1 || mat.getColCount() > 100
                || R.Number.getRealPart() < 1 || R.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(R.Number.getRealPart()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        if (scalar.isNumeric() == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);

        // Row number R becomes a 0-based index for the flat list.
        int _r = (int)R.Number.getRealPart()-1;

        MCObject.MCMatrix result = new MCObject.MCMatrix(mat.getRowCount(), mat.getColCount());

        for (int i = 0; i < mat.getRowCount(); i++)
        {
            for (int j = 0; j < mat.getColCount(); j++)
            {
                try {
                    result.getElements().set(mat.getColCount() * i + j, mat.getElements().get(mat.getColCount() * i + j).copy());
                } catch (CloneNotSupportedException e) {
                    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE)  ;
                }
            }
        }

        //multiply every element of the row by the scalar
        for (int i=0; i<result.getColCount(); i++)
        {
            try {
                // The product scalar.Number times the copied element's Number is stored through
                // wrapComplex, whatever the original element type.
                MCObject t = result.getElements().get(result.getColCount()*_r+i).copy();
                result.getElements().set(result.getColCount()*_r+i, MCObject.wrapComplex(scalar.Number.multiply(t.Number)));
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        // Success is marked once the whole row is scaled.
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        return result;
    }

    /**
     * Returns a copy of mat in which 1-based row B becomes B + scalar*A, and row A stays as it
     * was. With scalar -3, A = [1,2] and B = [3,4], row B becomes [0,-2]. Shape or index problems
     * give TI_ERROR_INVALID_DIM and a non-numeric scalar gives TI_ERROR_DOMAIN.
     */
    public static MCObject addScaledRow(MCObject scalar, MCObject.MCMatrix mat, MCObject A, MCObject B)
    {
        //check if the dimensions are less than 1x1 and make sure the rows are within range
        if (mat.getRowCount() < 1 || mat.getRowCount() > 100 || mat.getColCount() < 1 || mat.getColCount() > 100
                || A.Number.getRealPart() < 1 || A.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(A.Number.getRealPart()) == false
                || B.Number.getRealPart() < 1 || B.Number.getRealPart() > mat.getRowCount() || CUtility.isInteger(B.Number.getRealPart()) == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        if (scalar.isNumeric() == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);

        // Both row numbers are converted to 0-based indices.
        int r1 = (int)A.Number.getRealPart()-1;
        int r2 = (int)B.Number.getRealPart()-1;

        MCObject.MCMatrix result = new MCObject.MCMatrix(mat.getRowCount(), mat.getColCount());

        // One try block covers the whole copy, so any copy failure discards the partial result.
        try {
            for (int i = 0; i < mat.getRowCount(); i++)
            {
                for (int j = 0; j < mat.getColCount(); j++)
                {
                    result.getElements().set(mat.getColCount() * i + j, mat.getElements().get(mat.getColCount() * i + j).copy());
                }
            }
        } catch (CloneNotSupportedException e) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        //add the scalar multiple of the A-th row to the B-th row
        for (int i=0; i<result.getColCount(); i++)
        {
            // Each element is read before it is overwritten, so when A and B are the same row it
            // becomes (1 + scalar) times itself.
            MCObject qA = result.getElements().get(result.getColCount()*r1+i);
            MCObject qB = result.getElements().get(result.getColCount()*r2+i);

            // The scaled source entry is added to the target entry, and the sum is stored as a
            // wrapped complex value.
            Complex q = CUtility.addComplex(scalar.Number.multiply(qA.Number), qB.Number);
            result.getElements().set(result.getColCount()*r2+i,  MCObject.wrapComplex(q));
        }

        return result;
    }


    /**
     * Delegates to inverse for use as a MatrixUnaryFunction.
     */
    public static MatrixUnaryFunction inverseOp = new MatrixUnaryFunction() {
        @Override
        public MCObject applyMatrixUnary(MCObject.MCMatrix m) { return inverse(m); }
    };

    /**
     * emptyOp and blankOp are two separate EmptyFunction instances whose bodies add nothing.
     */
    public static EmptyFunction emptyOp = new EmptyFunction() {};

    public static EmptyFunction blankOp = new EmptyFunction() {};

    //find the inverse of a square matrix
    public static MCObject inverse(MCObject.MCMatrix M)
    {
        //square matrices with at most 100 rows supported
        if  (M.getColCount() >= 1 && M.getColCount() <= 100 && M.getRowCount() >= 1 && M.getRowCount() <= 100 && M.getRowCount() == M.getColCount())
        {
            // dim is both the row and the column count, so i*dim+j is the flat index.
            int dim = M.getRowCount();

            //convert the object to a matrix type
            Matrix2<Complex> mat;
            // A dim x dim Matrix2 built with Matrix2.complexOps receives the elements as Complex
            // values.
            mat = new Matrix2<Complex>(dim, dim, Matrix2.complexOps);

            for (int i=0; i<dim; i++)
            {
                for (int j=0; j<dim; j++)
                {
                    MCObject val = M.getElements().get(i*dim+j);
                    // Each element's Number is wrapped in a new Complex before being stored.
                    mat.set(i, j, new Complex(val.Number));
                }
            }

            //invert the matrix in place
            mat.invert();

            // After mat.invert(), a zero determinant maps to TI_ERROR_SINGULAR_MAT and any other
            // error to TI_ERROR_OTHER.
            if (mat.getError() == MAT_VEC_ERROR.DETERMINANT_ZERO.getValue())
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_SINGULAR_MAT);
            else if (mat.getError() != MAT_VEC_ERROR.ERROR_NONE.getValue())
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_OTHER);

            // The inverted values are copied back into a new matrix of wrapped complex values. For
            // [[2,0],[0,4]] they are [[0.5,0],[0,0.25]].
            MCObject.MCMatrix Q = new MCObject.MCMatrix(dim, dim);
            for (int i=0; i<dim; i++)
            {
                for (int j=0; j<dim; j++)
                {

                    Complex k = mat.get(i, j);
                    Q.getElements().set(i*dim+j, MCObject.wrapComplex(k));
                }
            }
            return Q;
        }
        else
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
    }

    //raise the matrix to a particular power
    public static MCObject power(MCObject.MCMatrix M, MCObject n)
    {
        //square matrices with at most 100 rows supported
        if  (M.getColCount() < 1 || M.getColCount() > 100 || M.getRowCount() < 1 || M.getRowCount() > 100 || M.getRowCount() != M.getColCount())
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // n must be numeric, real and have an integer Number; anything else gives TI_ERROR_DOMAIN.
        if (n.isNumeric() == false || (n.isNumeric() && n.isReal() == false) || n.Number.isInteger() == false)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);

        int dim = M.getRowCount();

        // -1 is handled as the inverse before the range check, which makes it the only negative
        // exponent accepted.
        if (n.Number.getRealPart() == -1)
        {
            return MatrixOperations.inverse(M);
        }

        // Every other exponent must lie in 1..500, so 0 and negatives other than -1 give
        // TI_ERROR_DOMAIN.
        if (n.Number.getRealPart() < 1 || n.Number.getRealPart() > 500)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);



        //convert the object to a matrix type
        Matrix2<Complex> mat, res;
        // mat holds M and res starts as a second copy of it, so res begins at M^1.
        mat = new Matrix2<Complex>(dim, dim, Matrix2.complexOps);
        res = new Matrix2<Complex>(dim, dim, Matrix2.complexOps);

        for (int i=0; i<dim; i++)
        {
            for (int j=0; j<dim; j++)
            {
                MCObject val = M.getElements().get(i*dim+j);
                mat.set(i, j, new Complex(val.Number));
                res.set(i, j, new Complex(val.Number));
            }
        }


        //obtain the result of the multiplication
        int _dim = (int)n.Number.getRealPart();

        // Multiplies by M n-1 times: for n = 3, res goes M, M^2, M^3, and n = 1 skips the loop and
        // returns M's values.
        for (int i=1; i<_dim; i++) res = res.multiply(mat);

        // The product is copied into a new matrix of wrapped complex values.
        MCObject.MCMatrix Q = new MCObject.MCMatrix(dim, dim);
        for (int i=0; i<dim; i++)
        {
            for (int j=0; j<dim; j++)
            {
                Complex k = res.get(i, j);
                Q.getElements().set(i*dim+j, MCObject.wrapComplex(k));
            }
        }
        return Q;
    }

    //three dimensional cross product of two vectors
    public static MCObject crossProduct(MCObject.MCMatrix _M, MCObject.MCMatrix _N)
    {
        Matrix2<Complex> A,B,C;

        //check if both vectors are 1x3
        if (_M.getRowCount() != 1 || _M.getColCount() != 3) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        // Both operands must be 1x3 row vectors; any other shape gives TI_ERROR_INVALID_DIM.
        if (_N.getRowCount() != 1 || _N.getColCount() != 3) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);


        // MutableInt lets toComplexMatrix report a failure code, and it starts at TI_SUCCESS.
        MutableInt in = new MutableInt(ErrorCondition.TI_SUCCESS.getValue());
        A = toComplexMatrix(_M, in);
        // A failed conversion returns an error built from the code toComplexMatrix wrote.
        if (in.value != ErrorCondition.TI_SUCCESS.getValue()) return MCObject.fromStatusCode(in.value);

        // Reset before the second conversion, because toComplexMatrix writes the value only on
        // failure.
        in.value = ErrorCondition.TI_SUCCESS.getValue();
        B = toComplexMatrix(_N, in);
        if (in.value != ErrorCondition.TI_SUCCESS.getValue()) return MCObject.fromStatusCode(in.value);

        // Matrix2.cross combines the two converted 1x3 operands, and toMCMatrix wraps each entry
        // back into a new matrix.
        C = Matrix2.cross(A, B);
        return toMCMatrix(C);
    }

    //dot product of two vectors
    public static MCObject dotProduct(MCObject.MCMatrix _M, MCObject.MCMatrix _N)
    {
        // Both operands must be single-row vectors of the same length, or the result is
        // TI_ERROR_INVALID_DIM.
        Matrix2<Complex> A,B,C;

        //check if both vectors are one dimensional
        if (_M.getRowCount() != 1 || _N.getRowCount() != 1 || _M.getColCount() != _N.getColCount()) return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // The conversion code starts at TI_SUCCESS, and a non-numeric element makes the method
        // return its error.
        MutableInt in = new MutableInt(ErrorCondition.TI_SUCCESS.getValue());
        A = toComplexMatrix(_M, in);
        if (in.value != ErrorCondition.TI_SUCCESS.getValue()) return MCObject.fromStatusCode(in.value);

        in.value = ErrorCondition.TI_SUCCESS.getValue();
        B = toComplexMatrix(_N, in);
        if (in.value != ErrorCondition.TI_SUCCESS.getValue()) return MCObject.fromStatusCode(in.value);

        in.value = 0;
        // The returned value is cast to Complex and wrapped. For real vectors [1,2,3] and [4,5,6]
        // the usual dot product is 4 + 10 + 18 = 32.
        Complex c = (Complex)Matrix2.dot(A, B, in);
        return MCObject.wrapComplex(c);
    }

    //matrix columns must be one more than rows (augmented system)
    public static MCObject solveSystem(MCObject.MCMatrix mat)
    {
        Matrix2<Complex> A, B;
        // The input must be an augmented n x (n+1) matrix, such as 2x3 for two equations in two
        // unknowns.
        if (mat.getRowCount() != mat.getColCount() - 1)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        // toComplexMatrix reports non-numeric elements through this code as TI_ERROR_DATA_TYPE.
        MutableInt in = new MutableInt(ErrorCondition.TI_SUCCESS.getValue());
        A = toComplexMatrix(mat, in);
        if (in.value != ErrorCondition.TI_SUCCESS.getValue()) return MCObject.fromStatusCode(in.value);

        // Matrix2.solve takes the whole augmented matrix, and any error it records is reported as
        // TI_ERROR_OTHER.
        B = Matrix2.solve(A);

        if (B.getError() != MAT_VEC_ERROR.ERROR_NONE.getValue())
        {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_OTHER);
        }

        // The solution values come back through toMCMatrix with the shape Matrix2.solve produced.
        return toMCMatrix(B);
    }

    //convert a matrix2 to a matrix
    protected static MCObject.MCMatrix toMCMatrix(Matrix2<Complex> A)
    {
        // Copies each Matrix2 entry into the row-major list at cols*i + j as a wrapped complex
        // value.
        MCObject.MCMatrix mat = new MCObject.MCMatrix(A.getRows(), A.getCols());

        for (int i=0; i<A.getRows(); i++)
        {
            for (int j=0; j<A.getCols(); j++)
            {
                mat.getElements().set(A.getCols()*i+j, MCObject.wrapComplex(A.get(i, j)));
            }
        }
        return mat;
    }

    //function converts matrix to a matrix2 of complex values
    protected static Matrix2<Complex> toComplexMatrix(MCObject.MCMatrix mat, MutableInt error)
    {
        // On the first null or non-numeric element it sets error.value to TI_ERROR_DATA_TYPE and
        // returns null, so callers must check error before using the result. On success error
        // keeps the value it had.
        Matrix2<Complex> MAT = new Matrix2<Complex>(mat.getRowCount(), mat.getColCount(), Matrix2.complexOps);

        for (int i=0; i<mat.getRowCount(); i++)
        {
            for (int j=0; j<mat.getColCount(); j++)
            {
                MCObject q = mat.getElements().get(i*mat.getColCount()+j);
                if (q == null || q.isNumeric() == false) { error.value = ErrorCondition.TI_ERROR_DATA_TYPE.getValue(); return null;}
                // Each element's getComplex() value is wrapped in a new Complex for the Matrix2.
                MAT.set(i, j, new Complex(q.getComplex()));
            }
        }

        return MAT;
    }


    //find determinant of a complex matrix
    public static Complex complexDeterminant(CUtility.ComplexMatrix matrix)
    {
        // Runs Gaussian elimination with partial pivoting on the caller's ComplexMatrix and
        // changes it in place. Each row swap negates result, rows below each pivot are reduced,
        // and the determinant is result times the product of the diagonal.
        int r, i, j;
        Complex result = new Complex(1.0, 0.0);
        Complex multiplier;
        ComplexResult mag;
        Complex value;

        for (i=0; i < matrix.size; i++)
        {
            //find pivot row (partial pivoting)
            r = i;
            for (j=i; j < matrix.size; j++)
            {
                // compareMagnitude picks the row whose column-i entry has the largest magnitude.
                // Ties keep the earlier row because only TI_BIGGER moves r.
                CompareValue q = CUtility.compareMagnitude(matrix.data[j][i], matrix.data[r][i]);
                if (q == CompareValue.TI_BIGGER) r = j;
            }

            if (r != i )
            {
                //swap rows
                for (j=0; j<matrix.size; j++)
                {
                    value = matrix.data[r][j];
                    matrix.data[r][j] = matrix.data[i][j];
                    matrix.data[i][j] = value;
                }

                // Each swap flips the determinant's sign.
                result = result.scaleByInt(-1);
            }


            // A pivot whose absolute value fails or is below 1e-12 ends the computation with
            // Complex.NAN rather than zero.
            mag = ComplexFunctions.absolute(matrix.data[i][i]);
            if (mag.getErrorCondition() != ErrorCondition.TI_SUCCESS || mag.getValue().getRealPart() < 1e-12)
                    return Complex.NAN;

            for (j=i+1; j<matrix.size; j++)
            {
                // multiplier = -a(j,i)/a(i,i), so adding multiplier times row i makes a(j,i) zero.
                multiplier = matrix.data[j][i].negate().divide(matrix.data[i][i]);

                // Updates every column of row j, starting at 0.
                for (int k=0; k<matrix.size; k++) matrix.data[j][k] = matrix.data[j][k].add(multiplier.multiply(matrix.data[i][k]));
            }

        }

        // The diagonal product times the swap sign gives the determinant.
        for (i=0; i<matrix.size; i++) result = result.multiply(matrix.data[i][i]);
        return result;
    }

    //function calculates the determinant of a real matrix
    public static double realDeterminant(CUtility.RealMatrix matrix)
    {
        // Does the same elimination on doubles and overwrites matrix.data, returning 0.0 once a
        // pivot's absolute value is below 1e-12. For [[0,2],[3,1]] the rows swap, giving sign -1.
        // The multiplier is 0 and the diagonal is 3, 2, so the result is -6.
        int r, i, j;
        double result = 1.0;
        double multiplier;

        for (i=0; i < matrix.size; i++)
        {
            //find pivot row (partial pivoting)
            r = i;

            for (j=i; j < matrix.size; j++)
            {
                // The strict comparison keeps the earlier row when magnitudes tie.
                if ( Math.abs(matrix.data[j][i]) > Math.abs(matrix.data[r][i]) ) r = j;
            }

            if( r != i )
            {
                //swap rows
                for (j=0; j<matrix.size; j++)
                {
                    double t = matrix.data[r][j];
                    matrix.data[r][j] = matrix.data[i][j];
                    matrix.data[i][j] = t;
                }

                // A row swap negates the determinant.
                result *= -1.0;
            }

            // A near-zero pivot after pivoting means the whole column below is near zero, so the
            // matrix is treated as singular.
            if( Math.abs(matrix.data[i][i]) < 1e-12)
                return 0.0;

            for (j=i+1; j < matrix.size; j++)
            {
                // Adding this multiple of row i zeroes column i in row j.
                multiplier = -matrix.data[j][i] / matrix.data[i][i];

                for (int k=0; k < matrix.size; k++)
                    matrix.data[j][k] += matrix.data[i][k] * multiplier;
            }
        }

        // The determinant is the sign-adjusted product of the diagonal entries.
        for (i=0; i < matrix.size; i++)
            result *= matrix.data[i][i];

        return result;
    }




    //computes one unknown of a linear system using cramer's rule
    public static double cramerDeterminant(CUtility.RealMatrix mat, double determinant, double[] coff, int col)
    {
        // Works on a copy, so mat is left unchanged. Column col is replaced by coff, and the
        // determinant ratio gives that unknown. For [[2,0],[0,4]] with determinant 8, coff {6,8}
        // and col 0, the copy [[6,0],[8,4]] has determinant 24, giving 3.
        CUtility.RealMatrix _A = copyOfMatrix(mat);

        for (int i=0; i < _A.size; i++)
            _A.data[i][col] = coff[i];

        // realDeterminant overwrites _A, which is why the copy above is needed.
        return realDeterminant(_A) / determinant;
    }

    public static CUtility.RealMatrix copyOfMatrix(CUtility.RealMatrix matrix)
    {
        // Copies the doubles one by one into a new RealMatrix of the same size, so realDeterminant
        // can overwrite the copy without touching the source.
        CUtility.RealMatrix mainMatrix = new CUtility.RealMatrix(matrix.size);

        for (int i=0; i<mainMatrix.size; i++)
        {
            for (int j=0; j<mainMatrix.size; j++)
            {
                mainMatrix.data[i][j] = matrix.data[i][j];
            }
        }
        return mainMatrix;
    }

}
