package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.ListUnaryBinaryFunction;

/**
 * Linear and quadratic regression routines, plain and weighted, and the
 * shared function object that wraps the one-variable and extended statistics routines.
 */
public abstract class Regression {
    /**
     * The one-list form gives one-variable statistics and the two-list form gives extended
     * statistics, so one function object serves both call shapes.
     */
    public static ListUnaryBinaryFunction freqOneVarStatsFns = new ListUnaryBinaryFunction() {
        @Override
        public MCObject evaluate(MCObject.MCList list) {
            return Regression.oneVarStats(list);
        }

        @Override
        public MCObject evaluate(MCObject.MCList list, MCObject.MCList list1) {
            return Regression.extendedStats(list, list1);
        }
    };

    /**
     * Appliies linear regression (a*x+b)
     *
     * @param xList
     * @param yList
     * @return MCobject
     */
    public static MCObject linearRegression(MCObject.MCList xList, MCObject.MCList yList) {
        MCObject mean;
        MCObject dotProductResult;
        MCObject squareXresult;
        MCObject squareYresult;
        MCObject meanResult;

        // An empty list gives INVALID_DIM before any lengths are compared. Unequal lengths give
        // DIM_MISMATCH.
        if (xList.getList().size() < 1 || yList.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (yList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xVal = (MCObject) xList.getList().get(i);
            MCObject yVal = (MCObject) yList.getList().get(i);

            // Only numeric values with an imaginary part are rejected here. Non-numeric elements
            // pass this check and are left for the list routines below to report through their
            // status.
            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        meanResult = ListStatistics.mean(xList);
        // A helper failure comes back as an empty dictionary carrying the helper's Status, not as
        // an error value from fromErrorValue. Callers must check Status rather than the result's
        // type.
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double x_mean = meanResult.Number.getRealPart();

        meanResult = ListStatistics.mean(yList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_mean = meanResult.Number.getRealPart();

        squareXresult = ListArithmetic.squareList(xList);
        if (squareXresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareXresult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) squareXresult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // This is the population variance: mean of squares minus squared mean, dividing by n
        // rather than n-1. n cancels in a and r, so the divisor does not change the fit. For x =
        // {1,2,3} it is 14/3 - 4 = 2/3.
        final double x_sigma = meanResult.Number.getRealPart() - x_mean * x_mean;

        squareYresult = ListArithmetic.squareList(yList);
        if (squareYresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareYresult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) squareYresult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_sigma = meanResult.Number.getRealPart() - y_mean * y_mean;

        // dotProduct yields a list of element-wise products here, since the result is cast to
        // MCList and averaged. Its mean is therefore mean(x*y).
        dotProductResult = ListArithmetic.dotProduct(xList, yList);
        if (dotProductResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = dotProductResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) dotProductResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }

        final double xy_mean = meanResult.Number.getRealPart();
        // num is the population covariance of x and y. With x = {1,2,3} and y = {2,4,6} it is 28/3
        // - 2*4 = 4/3. That gives a = (4/3)/(2/3) = 2, b = 4 - 2*2 = 0 and r = (4/3)/sqrt(2/3 *
        // 8/3) = 1.
        final double num = (xy_mean - x_mean * y_mean);

        // Constant x or constant y both end in DIVIDE_BY_0, even though a constant y alone would
        // allow a slope of 0. r needs both spreads to be nonzero.
        if (x_sigma != 0 && ((Math.sqrt(x_sigma) * Math.sqrt(y_sigma)) != 0)) {
            final double a = (num / x_sigma);
            final double b = (y_mean - x_mean * a);
            final double r = (num / (Math.sqrt(x_sigma) * Math.sqrt(y_sigma)));
            final double r2 = r * r;
            MCObject.MCList resid = new MCObject.MCList();

            for (int i = 0; i < xList.getList().size(); i++) {
                final MCObject tempx = (MCObject) xList.getList().get(i);
                final MCObject tempy = (MCObject) yList.getList().get(i);

                // Each residual is observed y minus fitted y, one per point, in input order.
                mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a + b));
                resid.getList().add(mean);
            }

            dict.getDictionary().put("a", MCObject.fromReal(a));
            dict.getDictionary().put("b", MCObject.fromReal(b));
            dict.getDictionary().put("r", MCObject.fromReal(r));
            dict.getDictionary().put("r\u00b2", MCObject.fromReal(r2));
            dict.getDictionary().put("RESID", resid);

            // The order list holds the keys to show, with r² placed ahead of r. RESID is stored in
            // the dictionary but is not added to the order.
            dict.getOrder().add("a");
            dict.getOrder().add("b");
            dict.getOrder().add("r\u00b2");
            dict.getOrder().add("r");

        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        return dict;
    }

    /**
     * Applies weighted linear regresion ax + b
     *
     * @param xList
     * @param yList
     * @param freqList
     * @return MCObject
     */
    public static MCObject weightedLinearRegression(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList freqList) {
        MCObject mean;
        MCObject dotProductResult;
        MCObject squareXresult;
        MCObject squareYresult;
        MCObject meanResult;
        MCObject sumFreq;

        if (xList.getList().size() <= 0 || yList.getList().size() < 1 || freqList.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (yList.getList().size() == xList.getList().size() && freqList.getList().size() == xList.getList().size() && freqList.getList().size() == yList.getList().size()) //do nothing
        {
        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xVal = (MCObject) xList.getList().get(i);
            MCObject yVal = (MCObject) yList.getList().get(i);
            MCObject freqVal = (MCObject) freqList.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (freqVal.isNumeric() && !freqVal.isReal()) {
                // Frequencies are checked only for being real; their sign is not checked in this
                // method.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        sumFreq = ListStatistics.sum(freqList);
        if (sumFreq.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = sumFreq.Status;
            return dict;
        }

        // Every moment below is a weightedMean over the same freqList, so the fit uses the same
        // formulas as linearRegression with weighted means in place of plain ones.
        meanResult = ListStatistics.weightedMean(xList, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double x_mean = meanResult.Number.getRealPart();

        meanResult = ListStatistics.weightedMean(yList, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_mean = meanResult.Number.getRealPart();

        squareXresult = ListArithmetic.squareList(xList);
        if (squareXresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareXresult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) squareXresult, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double x_sigma = meanResult.Number.getRealPart() - x_mean * x_mean;

        squareYresult = ListArithmetic.squareList(yList);
        if (squareYresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareYresult.Status;
            return dict;
        }

        meanResult = ListStatistics.weightedMean((MCObject.MCList) squareYresult, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_sigma = meanResult.Number.getRealPart() - y_mean * y_mean;

        dotProductResult = ListArithmetic.dotProduct(xList, yList);
        if (dotProductResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = dotProductResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) dotProductResult, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }

        final double xy_mean = meanResult.Number.getRealPart();
        final double num = (xy_mean - x_mean * y_mean);

        // The same zero-spread rule as the unweighted fit applies, measured with the weighted
        // moments.
        if (x_sigma != 0 && ((Math.sqrt(x_sigma) * Math.sqrt(y_sigma)) != 0)) {
            final double a = (num / x_sigma);
            final double b = (y_mean - x_mean * a);
            final double r = (num / (Math.sqrt(x_sigma) * Math.sqrt(y_sigma)));
            final double r2 = r * r;
            MCObject.MCList resid = new MCObject.MCList();

            // RESID ignores the frequencies: each point gets exactly one residual whatever its
            // weight.
            for (int i = 0; i < xList.getList().size(); i++) {
                MCObject tempx = (MCObject) xList.getList().get(i);
                MCObject tempy = (MCObject) yList.getList().get(i);

                mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a + b));
                resid.getList().add(mean);
            }

            dict.getDictionary().put("a", MCObject.fromReal(a));
            dict.getDictionary().put("b", MCObject.fromReal(b));
            dict.getDictionary().put("r", MCObject.fromReal(r));
            dict.getDictionary().put("r\u00b2", MCObject.fromReal(r2));
            dict.getDictionary().put("RESID", resid);

            dict.getOrder().add("a");
            dict.getOrder().add("b");
            dict.getOrder().add("r\u00b2");
            dict.getOrder().add("r");

        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        return dict;
    }

    /**
     * Applies quadratic regression (ax^2+bx+c)
     *
     * @param lista
     * @param listb
     * @return MCObject
     */
    public static MCObject quadraticRegression(MCObject.MCList lista, MCObject.MCList listb) {
        if (lista.getList().size() < 1 || listb.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (listb.getList().size() != lista.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int i = 0; i < lista.getList().size(); i++) {
            MCObject xVal = (MCObject) lista.getList().get(i);
            MCObject yVal = (MCObject) listb.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final double n;
        final double xmean, ymean, x2mean, sxx, sxy, sxxx, sxxxx, sxxy, f;
        double sstotal, ssres;
        final double a, b, c, r2;
        MCObject meanResult;
        MCObject squareResult;
        MCObject productList;

        n = lista.getList().size();
        meanResult = ListStatistics.mean(lista);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        xmean = meanResult.Number.getRealPart();
        meanResult = ListStatistics.mean(listb);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        ymean = meanResult.Number.getRealPart();

        // sxx = mean(x^2) - xmean^2
        squareResult = ListArithmetic.squareList(lista);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) squareResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        x2mean = meanResult.Number.getRealPart();
        sxx = x2mean - xmean * xmean;

        // sxy = mean(x * y) - xmean * ymean
        productList = ListArithmetic.dotProduct(lista, listb);
        if (productList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = productList.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) productList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxy = meanResult.Number.getRealPart() - xmean * ymean;

        // sxxx = mean(x^3) - xmean * mean(x^2)
        meanResult = ListArithmetic.powerList(lista, new Complex(3.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) meanResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxx = meanResult.Number.getRealPart() - xmean * x2mean;

        // sxxxx = mean(x^4) - mean(x^2)^2
        meanResult = ListArithmetic.powerList(lista, new Complex(4.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) meanResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxxx = meanResult.Number.getRealPart() - x2mean * x2mean;

        // sxxy = mean(x^2 * y) - mean(x^2) * ymean
        squareResult = ListArithmetic.squareList(lista);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = ListArithmetic.dotProduct((MCObject.MCList) squareResult, listb);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) meanResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxy = meanResult.Number.getRealPart() - x2mean * ymean;

        // In exact arithmetic f is zero when x takes at most two distinct values, because x and x²
        // are then linearly dependent after centring. The test is exact, so only an f of exactly
        // 0.0 is rejected.
        f = (sxx * sxxxx - sxxx * sxxx);
        if (f == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else {
            // This is Cramer's rule on the centred normal equations b*sxx + a*sxxx = sxy and
            // b*sxxx + a*sxxxx = sxxy, with f as the determinant. For example, x = {-1,0,1} and y
            // = {1,0,1} give sxx = 2/3, sxy = 0, sxxx = 0, sxxxx = 2/9, sxxy = 2/9 and f = 4/27,
            // so a = 1 and b = 0.
            a = (sxx * sxxy - sxy * sxxx) / f;
            b = (sxy * sxxxx - sxxy * sxxx) / f;
            // Choosing c this way makes the mean of the fitted values equal ymean. In the example,
            // c = 2/3 - 0 - (2/3)*1 = 0.
            c = ymean - b * xmean - x2mean * a;
        }

        sstotal = 0;
        ssres = 0;
        for (int i = 0; i < n; i++) {
            final double xval = ((MCObject) lista.getList().get(i)).Number.getRealPart();
            final double yval = ((MCObject) listb.getList().get(i)).Number.getRealPart();

            final double estimate;
            double diff;
            diff = yval - ymean;
            sstotal += diff * diff;
            // The estimate uses the same a, b and c as the residual list below, so SSres and RESID
            // agree.
            estimate = a * xval * xval + b * xval + c;
            diff = yval - estimate;
            ssres += diff * diff;
        }

        // When all y values are equal, sstotal is 0 and the result is DIVIDE_BY_0 even though a, b
        // and c were found.
        if (sstotal == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        // This is the coefficient of determination, 1 - SSres/SStot. In the example, sstotal = 1/9
        // + 4/9 + 1/9 = 2/3 and ssres = 0, so R² = 1.
        r2 = 1.0 - ssres / sstotal;
        MCObject.MCList resid = new MCObject.MCList();

        for (int i = 0; i < lista.getList().size(); i++) {
            MCObject tempx = (MCObject) lista.getList().get(i);
            MCObject tempy = (MCObject) listb.getList().get(i);

            MCObject mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a * tempx.Number.getRealPart() + tempx.Number.getRealPart() * b + c));
            resid.getList().add(mean);
        }

        dict.getDictionary().put("a", MCObject.fromReal(a));
        dict.getDictionary().put("b", MCObject.fromReal(b));
        dict.getDictionary().put("c", MCObject.fromReal(c));
        // The key here is a capital "R²", unlike "r²" from the linear fits. Readers of the
        // dictionary must use the exact key.
        dict.getDictionary().put("R\u00b2", MCObject.fromReal(r2));
        dict.getDictionary().put("RESID", resid);

        dict.getOrder().add("a");
        dict.getOrder().add("b");
        dict.getOrder().add("c");
        dict.getOrder().add("R\u00b2");

        return dict;
    }

    /**
     * Applies weighted quadratic regression ax^2 + bx + c
     *
     * @param xList
     * @param yList
     * @param weightList
     * @return MCObject
     */
    public static MCObject weightedQuadraticRegression(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList weightList) {
        // Same as quadratic regression, but every mean is weighted by weightList.
        if (xList.getList().size() < 1 || yList.getList().size() < 1 || weightList.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (yList.getList().size() != xList.getList().size() || weightList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xVal = (MCObject) xList.getList().get(i);
            MCObject yVal = (MCObject) yList.getList().get(i);
            MCObject freqVal = (MCObject) weightList.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            // Weights must be real and non-negative. A negative weight is reported as DATA_TYPE.
            if ((freqVal.isNumeric() && !freqVal.isReal()) || freqVal.Number.getRealPart() < 0) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        double f;
        double xmean, ymean, x2mean, sxx, sxy, sxxx, sxxxx, sxxy, a, b, c, r2;
        double sstotal, ssres;
        MCObject meanResult;
        MCObject squareResult;
        MCObject productList;
        MCObject totalFreq = ListStatistics.sum(weightList);
        if (totalFreq.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = totalFreq.Status;
            return dict;
        }

        // Every mean below is weighted by weightList, so the moments, f, a, b and c follow the
        // same formulas as quadraticRegression.
        meanResult = ListStatistics.weightedMean(xList, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        xmean = meanResult.Number.getRealPart();

        meanResult = ListStatistics.weightedMean(yList, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        ymean = meanResult.Number.getRealPart();

        // sxx = mean(x^2) - xmean^2
        squareResult = ListArithmetic.squareList(xList);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) squareResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        x2mean = meanResult.Number.getRealPart();
        sxx = x2mean - xmean * xmean;

        // sxy = mean(x * y) - xmean * ymean
        productList = ListArithmetic.dotProduct(xList, yList);
        if (productList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = productList.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) productList, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxy = meanResult.Number.getRealPart() - xmean * ymean;

        // sxxx = mean(x^3) - xmean * mean(x^2)
        meanResult = ListArithmetic.powerList(xList, new Complex(3.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) meanResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxx = meanResult.Number.getRealPart() - xmean * x2mean;

        // sxxxx = mean(x^4) - mean(x^2)^2
        meanResult = ListArithmetic.powerList(xList, new Complex(4.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) meanResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxxx = meanResult.Number.getRealPart() - x2mean * x2mean;

        // sxxy = mean(x^2 * y) - mean(x^2) * ymean
        squareResult = ListArithmetic.squareList(xList);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = ListArithmetic.dotProduct((MCObject.MCList) squareResult, yList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) meanResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxy = meanResult.Number.getRealPart() - x2mean * ymean;

        f = (sxx * sxxxx - sxxx * sxxx);
        // The same exact singularity test as the unweighted fit. A point with weight 0 does not
        // count toward the distinct x values.
        if (f == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        a = (sxx * sxxy - sxy * sxxx) / f;
        b = (sxy * sxxxx - sxxy * sxxx) / f;
        c = ymean - b * xmean - x2mean * a;

        sstotal = 0;
        ssres = 0;
        for (int i = 0; i < xList.getList().size(); i++) {
            double freq = ((MCObject) weightList.getList().get(i)).Number.getRealPart();
            double xval = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            double yval = ((MCObject) yList.getList().get(i)).Number.getRealPart();

            double estimate;
            double diff;

            diff = yval - ymean;
            // Each squared deviation counts with its weight, matching the weighted ymean. A weight
            // of 0 removes that point from both sums.
            sstotal += diff * diff * freq;

            estimate = a * xval * xval + b * xval + c;
            diff = yval - estimate;
            ssres += diff * diff * freq;
        }

        // A zero sstotal also arises when every point with nonzero weight has y equal to ymean.
        if (sstotal == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        r2 = 1.0 - ssres / sstotal;
        MCObject.MCList resid = new MCObject.MCList();

        // RESID is unweighted: points with weight 0 still get a residual.
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject tempx = (MCObject) xList.getList().get(i);
            MCObject tempy = (MCObject) yList.getList().get(i);

            MCObject mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a * tempx.Number.getRealPart() + tempx.Number.getRealPart() * b + c));
            resid.getList().add(mean);
        }

        dict.getDictionary().put("a", MCObject.fromReal(a));
        dict.getDictionary().put("b", MCObject.fromReal(b));
        dict.getDictionary().put("c", MCObject.fromReal(c));
        dict.getDictionary().put("R\u00b2", MCObject.fromReal(r2));
        dict.getDictionary().put("RESID", resid);

        dict.getOrder().add("a");
        dict.getOrder().add("b");
        dict.getOrder().add("c");
        dict.getOrder().add("R\u00b2");

        return dict;
    }
}
