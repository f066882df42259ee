package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject;

/**
 * Quartic least-squares fits over MCList data. Each method returns either a dictionary of results
 * or an error-valued MCObject.
 */
public abstract class Regression {
    /**
     * Fits quartic to the given data. The result contains the coefficients "a", "b", "c", "d" and "e",
     * the coefficient of determination "R²" and the list "RESID" containing the differences between the original data and the
     * data calculated using the resulting coefficients.
     * @param xList a list of x-values where each numeric element has to be a real number
     * @param yList a list of y-values with the same size as the {@code xList} and where each numeric element has to be a real number
     * @return a dictionary containing the result of quartic regression
     */
    public static MCObject fitQuartic(MCObject.MCList xList, MCObject.MCList yList) {
        double correlationCoefficient;
        int i;
        // An empty x or y list is an invalid dimension. This is checked before the length rules so
        // it gets its own error.
        if(xList.getList().size() < 1 || yList.getList().size() < 1)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        // Five coefficients need at least five points. Lists of unequal length get the same
        // dimension-mismatch error.
        if(xList.getList().size() < 5 || yList.getList().size() != xList.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i), yElement = (MCObject) yList.getList().get(i);

            // Only numeric elements with a nonzero imaginary part are rejected here. Non-numeric
            // elements pass this check.
            if((xElement.isNumeric() && !xElement.isReal()) || (yElement.isNumeric() && !yElement.isReal()))
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        MCObject.MCDictionary result = new MCObject.MCDictionary();
        // Point count as a double. It fills the x^0 sum in the matrix and bounds the fit loop.
        double n = xList.getList().size();

        MCObject yMean = ListStatistics.mean(yList);
        // Failures from helper calls come back as an empty dictionary carrying the helper's
        // status. The upfront checks instead return an error value.
        if(yMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMean.Status;
            return result;
        }
        double yMeanDouble = yMean.Number.getRealPart();

        MCObject xSum = ListStatistics.sum(xList);
        if(xSum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xSum.Status;
            return result;
        }
        double xSumDouble = xSum.Number.getRealPart();

        MCObject ySum = ListStatistics.sum(yList);
        if(ySum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = ySum.Status;
            return result;
        }
        double ySumDouble = ySum.Number.getRealPart();

        MCObject x2List = MathFunctions.squareList(xList);
        if(x2List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2List.Status;
            return result;
        }
        MCObject temp = ListStatistics.sum((MCObject.MCList) x2List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x2SumDouble = temp.Number.getRealPart();

        MCObject x3List_ = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3List_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3List_.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x3List_);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x3SumDouble = temp.Number.getRealPart();

        MCObject x4List = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x4List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x4SumDouble = temp.Number.getRealPart();

        MCObject x5List = MathFunctions.powerList(xList, new Complex(5, 0));
        if(x5List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x5List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x5List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x5SumDouble = temp.Number.getRealPart();

        MCObject x6List = MathFunctions.powerList(xList, new Complex(6, 0));
        if(x6List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x6List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x6List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x6SumDouble = temp.Number.getRealPart();

        MCObject x7List = MathFunctions.powerList(xList, new Complex(7, 0));
        if(x7List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x7List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x7List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x7SumDouble = temp.Number.getRealPart();

        MCObject x8List = MathFunctions.powerList(xList, new Complex(8, 0));
        if(x8List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x8List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x8List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x8SumDouble = temp.Number.getRealPart();

        // The result is cast to a list and summed next, so here this yields per-element products
        // x·y rather than a scalar. The x²·y, x³·y and x⁴·y sums below follow the same two steps.
        MCObject xyList = MathFunctions.dotProduct(xList, yList);
        if(xyList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xyList.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) xyList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double xySumDouble = temp.Number.getRealPart();

        MCObject x2Ylist = MathFunctions.squareList(xList);
        if(x2Ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2Ylist.Status;
            return result;
        }
        temp = MathFunctions.dotProduct((MCObject.MCList) x2Ylist, yList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) temp);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x2ySumDouble = temp.Number.getRealPart();

        MCObject x3YList = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3YList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3YList.Status;
            return result;
        }
        temp = MathFunctions.dotProduct((MCObject.MCList) x3YList, yList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) temp);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x3YSumDouble = temp.Number.getRealPart();

        MCObject x4YList = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4YList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4YList.Status;
            return result;
        }
        temp = MathFunctions.dotProduct((MCObject.MCList) x4YList, yList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) temp);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x4YSumDouble = temp.Number.getRealPart();

        // Right-hand side of the normal equations: entry i is the sum of y·x^i, in the same row
        // order as sums. This array takes the name b, so the coefficient "b" is held in b_.
        double[] b = {ySumDouble, xySumDouble, x2ySumDouble, x3YSumDouble, x4YSumDouble};
        // Normal equations for least squares. Row i holds the sums of x^(4+i) down to x^i, and
        // column j multiplies the coefficient of x^(4-j) (a, b, c, d, e). For x = {0,1,2,3,4}, row
        // 0 is {354, 100, 30, 10, 5}.
        final double[][] sums = {{x4SumDouble, x3SumDouble, x2SumDouble, xSumDouble, n},
                            {x5SumDouble, x4SumDouble, x3SumDouble, x2SumDouble, xSumDouble},
                            {x6SumDouble, x5SumDouble, x4SumDouble, x3SumDouble, x2SumDouble},
                            {x7SumDouble, x6SumDouble, x5SumDouble, x4SumDouble, x3SumDouble},
                            {x8SumDouble, x7SumDouble, x6SumDouble, x5SumDouble, x4SumDouble}};
        double[] coefficients = new double[5];

        CUtility.RealMatrix matrix = new CUtility.RealMatrix(5);
        for(i = 0; i < 5; i++) {
            matrix.Data[i] = new double[5];
            for(int j = 0; j < 5; j++)
                matrix.Data[i][j] = sums[i][j];
        }

        // The determinant is taken on a copy because matrix itself is reused for every Cramer step
        // below.
        double D = MatrixOperations.realDeterminant(MatrixOperations.copyOfMatrix(matrix));
        // Only an exactly zero determinant is caught. Nearly singular systems, such as many
        // repeated x values, go on to Cramer's rule.
        if(D == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        // Cramer's rule with the shared determinant D. Index i replaces column i with b, so
        // coefficients come out in column order a, b, c, d, e.
        for(i = 0; i < 5; i++) {
            coefficients[i] = MatrixOperations.cramerDeterminant(matrix, D, b, i);
        }

        double a = coefficients[0], b_ = coefficients[1], c = coefficients[2], d = coefficients[3], e = coefficients[4];

        double TSS = 0, RSS = 0;
        double x, y;
        // RSS measures misfit against the quartic. TSS measures spread around the plain mean of y.
        // Both use only real parts.
        for(i = 0; i < n; i++) {
            x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            y = ((MCObject) yList.getList().get(i)).Number.getRealPart();

            double yReg = (a * x * x * x * x) + (b_ * x * x * x) + (c * x * x) + (d * x) + e;

            RSS += (y - yReg) * (y - yReg);
            TSS += (y - yMeanDouble) * (y - yMeanDouble);
        }

        // TSS is zero when every y equals the mean, e.g. y = {3,3,3,3,3}. That input is reported
        // as a divide-by-zero error even if the fit itself is exact.
        if(TSS == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        // R² = 1 - RSS/TSS. For example, RSS 2 and TSS 8 give 0.75. A fit worse than the mean
        // gives a negative value.
        correlationCoefficient = 1 - (RSS / TSS);

        // Residuals are y minus the fitted quartic at each x, in input order, with no weighting.
        MCObject.MCList resid = new MCObject.MCList();
        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i);
            double yRes = ((MCObject) yList.getList().get(i)).Number.getRealPart() - ((a
                            * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart()) + (b_ * xElement.Number.getRealPart()
                            * xElement.Number.getRealPart() * xElement.Number.getRealPart()) + (c * xElement.Number.getRealPart() * xElement.Number.getRealPart())
                            + (d * xElement.Number.getRealPart()) + e);
            resid.getList().add(MCObject.wrapReal(yRes));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b_));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("e", MCObject.fromReal(e));
        result.getDictionary().put("R²", MCObject.fromReal(correlationCoefficient));
        result.getDictionary().put("RESID", resid);
        // RESID is stored in the dictionary but not added to the order list, so only the five
        // coefficients and R² are listed in order.
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("e");
        result.getOrder().add("R²");
        return result;
    }

    /**
     * Performs quartic regression on a weighted list of points.
     * @param xList a list of x-values
     * @param yList a list of y-values with the same size as the {@code xList}
     * @param wList a list of non-negative weights corresponding to points (x, y)
     * @return a dictionary containing the results of quartic regression
     */
    public static MCObject fitWeightedQuartic(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList wList) {
        int i;
        // An empty list among x, y or w is an invalid dimension.
        if(xList.getList().size() < 1 || yList.getList().size() < 1 || wList.getList().size() < 1)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        // The weighted fit needs more than five points, so six at minimum. Unequal x and y lengths
        // give the same dimension-mismatch error.
        if(xList.getList().size() <= 5 || yList.getList().size() != xList.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i), yElement = (MCObject) yList.getList().get(i), wElement = (MCObject) wList.getList().get(i);

            // A negative weight is rejected as a data type error, as is any numeric non-real x, y
            // or w.
            if((xElement.isNumeric() && !xElement.isReal()) || (yElement.isNumeric()
                    && !yElement.isReal()) || (wElement.isNumeric() && !wElement.isReal())
                    || wElement.Number.getRealPart() < 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        MCObject.MCDictionary result = new MCObject.MCDictionary();
        // The total weight takes the place of the point count n in the x^0 entry of the matrix.
        MCObject weight = ListStatistics.sum(wList);
        if(weight.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = weight.Status;
            return result;
        }
        double weightDouble = weight.Number.getRealPart();

        // The weighted mean of y is the reference for the weighted TSS below.
        MCObject yMean = ListStatistics.weightedMean(yList, wList);
        if(yMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMean.Status;
            return result;
        }
        double yMeanDouble = yMean.Number.getRealPart();

        // ListStatistics.dotProduct yields a scalar sum of x·w here, unlike
        // MathFunctions.dotProduct, whose result is used as a list.
        MCObject xWSum = ListStatistics.dotProduct(xList, wList);
        if(xWSum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xWSum.Status;
            return result;
        }
        double xWSumDouble = xWSum.Number.getRealPart();

        MCObject yWSum = ListStatistics.dotProduct(yList, wList);
        if(yWSum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yWSum.Status;
            return result;
        }
        double yWSumDouble = yWSum.Number.getRealPart();

        MCObject x2List = MathFunctions.squareList(xList);
        if(x2List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2List.Status;
            return result;
        }
        MCObject temp_ = ListStatistics.dotProduct((MCObject.MCList) x2List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x2wSumDouble = temp_.Number.getRealPart();

        MCObject x3List = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x3List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x3wSumDouble = temp_.Number.getRealPart();

        MCObject x4List = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x4List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x4wSumDouble = temp_.Number.getRealPart();

        MCObject x5List = MathFunctions.powerList(xList, new Complex(5, 0));
        if(x5List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x5List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x5List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x5wSumDouble = temp_.Number.getRealPart();

        MCObject x6List = MathFunctions.powerList(xList, new Complex(6, 0));
        if(x6List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x6List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x6List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x6wSumDouble = temp_.Number.getRealPart();

        MCObject x7List = MathFunctions.powerList(xList, new Complex(7, 0));
        if(x7List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x7List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x7List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x7wSumDouble = temp_.Number.getRealPart();

        MCObject x8List = MathFunctions.powerList(xList, new Complex(8, 0));
        if(x8List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x8List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x8List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x8wSumDouble = temp_.Number.getRealPart();

        MCObject xyList = MathFunctions.dotProduct(xList, yList);
        if(xyList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xyList.Status;
            return result;
        }
        // Sum of w·x·y: per-element x·y products weighted and summed in one step. The x²·y, x³·y
        // and x⁴·y sums below use the same pattern.
        temp_ = ListStatistics.dotProduct((MCObject.MCList) xyList, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wxySumDouble = temp_.Number.getRealPart();

        MCObject x2ylist = MathFunctions.squareList(xList);
        if(x2ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2ylist.Status;
            return result;
        }
        temp_ = MathFunctions.dotProduct((MCObject.MCList) x2ylist, yList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) temp_, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wx2ySumDouble = temp_.Number.getRealPart();

        MCObject x3ylist = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3ylist.Status;
            return result;
        }
        temp_ = MathFunctions.dotProduct((MCObject.MCList) x3ylist, yList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) temp_, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wx3ySumDouble = temp_.Number.getRealPart();

        MCObject x4ylist = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4ylist.Status;
            return result;
        }
        temp_ = MathFunctions.dotProduct((MCObject.MCList) x4ylist, yList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) temp_, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wx4ySumDouble = temp_.Number.getRealPart();

        // Entry i is the sum of w·y·x^i, matching the row order of sums.
        double[] b = {yWSumDouble, wxySumDouble, wx2ySumDouble, wx3ySumDouble, wx4ySumDouble};
        // Same layout as the unweighted normal equations, with every power sum weighted. Row i
        // holds the sums of w·x^(4+i) down to w·x^i.
        final double[][] sums = {{x4wSumDouble, x3wSumDouble, x2wSumDouble, xWSumDouble, weightDouble},
                            {x5wSumDouble, x4wSumDouble, x3wSumDouble, x2wSumDouble, xWSumDouble},
                            {x6wSumDouble, x5wSumDouble, x4wSumDouble, x3wSumDouble, x2wSumDouble},
                            {x7wSumDouble, x6wSumDouble, x5wSumDouble, x4wSumDouble, x3wSumDouble},
                            {x8wSumDouble, x7wSumDouble, x6wSumDouble, x5wSumDouble, x4wSumDouble}};
        double[] coefficients = new double[5];

        CUtility.RealMatrix matrix = new CUtility.RealMatrix(5);
        for(i = 0; i < 5; i++) {
            matrix.Data[i] = new double[5];
            for(int j = 0; j < 5; j++)
                matrix.Data[i][j] = sums[i][j];
        }
        // Determinant on a copy, since matrix is reused for each Cramer step. Only an exact zero
        // is rejected.
        double D = MatrixOperations.realDeterminant(MatrixOperations.copyOfMatrix(matrix));
        if(D == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        for(i = 0; i < 5; i++) {
            coefficients[i] = MatrixOperations.cramerDeterminant(matrix, D, b, i);
        }

        double a = coefficients[0], b_ = coefficients[1], c = coefficients[2], d = coefficients[3], e = coefficients[4];

        // Weighted Sum of Squares residual
        double RSS = 0;
        // Total weighted sum of squares
        double TSS = 0;
        double x, y;
        for(i = 0; i < xList.getList().size(); i++) {
            double w = ((MCObject) wList.getList().get(i)).Number.getRealPart();
            x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            y = ((MCObject) yList.getList().get(i)).Number.getRealPart();

            double yReg = (a * x * x * x * x) + (b_ * x * x * x) + (c * x * x) + (d * x) + e;

            // Each squared error is scaled by its weight, so zero-weight points add nothing to RSS
            // or TSS.
            RSS += (y - yReg) * (y - yReg) * w;
            TSS += (y - yMeanDouble) * (y - yMeanDouble) * w;
        }

        // A zero weighted TSS, e.g. when every y equals the weighted mean, is reported as a
        // divide-by-zero error.
        if(TSS == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        double correlationCoefficient = 1 - (RSS / TSS);

        // Residuals here are raw differences y minus fit, not scaled by the weights.
        MCObject.MCList resid = new MCObject.MCList();
        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i);
            double yR = ((MCObject) yList.getList().get(i)).Number.getRealPart() - ((a * xElement.Number.getRealPart()
                    * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart())
                    + (b_ * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart())
                    + (c * xElement.Number.getRealPart() * xElement.Number.getRealPart()) + (d * xElement.Number.getRealPart())
                    + e);
            resid.getList().add(MCObject.wrapReal(yR));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b_));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("e", MCObject.fromReal(e));
        result.getDictionary().put("R²", MCObject.fromReal(correlationCoefficient));
        result.getDictionary().put("RESID", resid);
        // As in the unweighted fit, RESID stays out of the order list.
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("e");
        result.getOrder().add("R²");
        return result;
    }
}
