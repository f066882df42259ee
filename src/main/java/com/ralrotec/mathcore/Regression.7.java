package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

/**
 * Static regression and statistics helpers over MCList data. Each computed result is a dictionary
 * of named values with a separate order list, and failures are reported through the returned
 * object's Status.
 */
public abstract class Regression {
    /**
     * One list goes to oneVarStats, two lists go to weightedStats.
     */
    public static MCFunctions.ListUnaryBinaryFunction oneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject evaluate(MCObject.MCList value) {
            return oneVarStats(value);
        }

        @Override
        public MCObject evaluate(MCObject.MCList xValue, MCObject.MCList yValue) {
            return weightedStats(xValue, yValue);
        }
    };
    /**
     * The one-list form is the same as in oneVarStatsFns; only the two-list form differs, using
     * extendedStats.
     */
    public static MCFunctions.ListUnaryBinaryFunction freqOneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject evaluate(MCObject.MCList value) {
            return oneVarStats(value);
        }

        @Override
        public MCObject evaluate(MCObject.MCList xValue, MCObject.MCList yValue) {
            return extendedStats(xValue, yValue);
        }
    };

    public static MCFunctions.ListBinaryFunction regressionFn = new MCFunctions.ListBinaryFunction() {
        @Override
        public MCObject evaluate(MCObject.MCList xValue, MCObject.MCList yValue) {
            return fitSine(xValue, yValue);
        }
    };

    // ExponentialRegression - XList, YList, Weights
    public static MCObject weightedExponentialRegression(MCObject.MCList xValues, MCObject.MCList yValues, MCObject.MCList weights) {
        // Empty lists fail before the lengths are compared, so two empty lists give an
        // invalid-dimension error rather than a mismatch.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1)
                || (weights.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (yValues.getList().size() != xValues.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Validate list elements
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            MCObject weight = (MCObject) weights.getList().get(i);

            // && binds tighter than ||, so each test reads "numeric but not real". An element that
            // is not numeric at all passes here and is left to the later list operations. A
            // negative weight is a data type error; a zero weight is allowed.
            if (xValue.isNumeric() && !xValue.isReal() ||
                    yValue.isNumeric() && !yValue.isReal() ||
                    weight.isNumeric() && !weight.isReal() ||
                    weight.Number.doubleValue() < 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Compute weighted statistics
        MCObject.MCDictionary result = new MCObject.MCDictionary();
        // The sum is used only for its status: if the weights cannot be summed, that status is
        // returned before any mean is taken.
        MCObject sw = ListStatistics.sum(weights);

        // From here on, a failure comes back as an otherwise empty dictionary carrying the failing
        // step's Status. The checks above return error values instead, so callers must test Status
        // in both cases.
        if (sw.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sw.Status;
            return result;
        }

        MCObject meanX = ListStatistics.weightedMean(xValues, weights);

        if (meanX.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanX.Status;
            return result;
        }
        double xBar = meanX.Number.doubleValue();

        MCObject log = MathFunctions.logList(yValues);

        if (log.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log.Status;
            return result;
        }

        MCObject meanLog = ListStatistics.weightedMean((MCObject.MCList) log, weights);

        if (meanLog.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog.Status;
            return result;
        }
        double yBar = meanLog.Number.doubleValue();

        MCObject sqList0 = MathFunctions.squareList(xValues);

        if (sqList0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList0.Status;
            return result;
        }

        MCObject meanSq0 = ListStatistics.weightedMean((MCObject.MCList) sqList0, weights);

        if (meanSq0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq0.Status;
            return result;
        }
        double VBar0 = meanSq0.Number.doubleValue();

        // Weighted variance of x, as E[x²] − E[x]². With x = {1, 2, 3} and equal weights, E[x²] =
        // 14/3 and E[x] = 2, so vx = 2/3. It is zero when every x is equal.
        double vx = VBar0 - xBar * xBar;

        MCObject log0 = MathFunctions.logList(yValues);

        if (log0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log0.Status;
            return result;
        }

        MCObject sqList1 = MathFunctions.squareList((MCObject.MCList) log0);

        if (sqList1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList1.Status;
            return result;
        }

        MCObject meanSq1 = ListStatistics.weightedMean((MCObject.MCList) sqList1, weights);

        if (meanSq1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq1.Status;
            return result;
        }
        double VBar1 = meanSq1.Number.doubleValue();

        // The same form for log y: vy is zero when all y are equal.
        double vy = VBar1 - yBar * yBar;

        MCObject log1 = MathFunctions.logList(yValues);

        if (log1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log1.Status;
            return result;
        }

        // The result is cast to a list below, so this is the element-by-element product. Its
        // weighted mean is E[x·log y].
        MCObject dp = MathFunctions.dotProduct(xValues, (MCObject.MCList) log1);

        if (dp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = dp.Status;
            return result;
        }

        MCObject meanDp = ListStatistics.weightedMean((MCObject.MCList) dp, weights);

        if (meanDp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanDp.Status;
            return result;
        }
        double XYBar = meanDp.Number.doubleValue();

        // Covariance of x and log y, as E[x·log y] − E[x]·E[log y].
        double cxy = XYBar - xBar * yBar;

        // Both the slope and r divide by these values. The fit returns a divide-by-zero error when
        // x or log y does not vary.
        if (vx == 0 || Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        // The model y = a·b^x is fitted as a straight line through (x, log y). b is exp of the
        // slope, and ln(b) recovers the slope for the intercept. For example, a slope of 0.5 gives
        // b ≈ 1.6487.
        double b = Math.exp(cxy / vx);

        Result.RealResult ln = MathFunctions.ln(b);

        // If ln fails on the b produced by exp, the fit ends with ln's status.
        if (ln.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = ln.getErrorCode();
            return result;
        }

        double a = Math.exp(yBar - xBar * ln.getValue());

        if (Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        // This is the correlation of x with log y, not with y, so r and r² describe the
        // straight-line fit in log space.
        double r = cxy / (Math.sqrt(vx) * Math.sqrt(vy));
        double rsq = r * r;

        // Get Residuals
        MCObject.MCList res = new MCObject.MCList();
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            // Residuals are on the original scale, y − a·b^x, one per input pair in input order.
            double residual = yValue.Number.doubleValue() - Math.pow(b, xValue.Number.doubleValue()) * a;
            res.getList().add(MCObject.wrapReal(residual));
        }

        // Summarize results
        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("r", MCObject.fromReal(r));
        result.getDictionary().put("r\u00b2", MCObject.fromReal(rsq));
        result.getDictionary().put("RESID", res);
        // The order list puts r² before r and leaves RESID out, although RESID stays in the
        // dictionary.
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("r\u00b2");
        result.getOrder().add("r");
        return result;
    }

    // PowerRegression - XList, YList
    public static MCObject powerRegression(MCObject.MCList xValues, MCObject.MCList yValues) {
        // Fits y = a·x^b as a straight line through (log x, log y) using plain means. b is that
        // line's slope and a is exp of its intercept.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (yValues.getList().size() != xValues.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Validate list elements
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);

            // The parentheses make each test "numeric but not real". Non-numeric elements pass
            // here and reach the log step.
            if ((xValue.isNumeric() && !xValue.isReal()) ||
                    (yValue.isNumeric() && !yValue.isReal()))
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Compute statistics values
        MCObject.MCDictionary result = new MCObject.MCDictionary();

        // The x and y lists go through logList, and a failing status is returned before any mean
        // that depends on it is taken.
        MCObject log = MathFunctions.logList(xValues);

        if (log.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log.Status;
            return result;
        }

        MCObject meanLog = ListStatistics.mean((MCObject.MCList) log);

        if (meanLog.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog.Status;
            return result;
        }
        double xBar = meanLog.Number.doubleValue();

        MCObject log0 = MathFunctions.logList(yValues);

        if (log0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log0.Status;
            return result;
        }

        MCObject meanLog0 = ListStatistics.mean((MCObject.MCList) log0);

        if (meanLog0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog0.Status;
            return result;
        }
        double yBar = meanLog0.Number.doubleValue();

        MCObject log1 = MathFunctions.logList(xValues);

        if (log1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log1.Status;
            return result;
        }

        MCObject sqList0 = MathFunctions.squareList((MCObject.MCList) log1);

        if (sqList0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList0.Status;
            return result;
        }

        MCObject meanSq0 = ListStatistics.mean((MCObject.MCList) sqList0);

        if (meanSq0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq0.Status;
            return result;
        }
        double VBar0 = meanSq0.Number.doubleValue();

        double vx = VBar0 - xBar * xBar;

        MCObject log2 = MathFunctions.logList(yValues);

        if (log2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log2.Status;
            return result;
        }

        MCObject sqList1 = MathFunctions.squareList((MCObject.MCList) log2);

        if (sqList1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList1.Status;
            return result;
        }

        MCObject meanSq1 = ListStatistics.mean((MCObject.MCList) sqList1);

        if (meanSq1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq1.Status;
            return result;
        }
        double VBar1 = meanSq1.Number.doubleValue();

        double vy = VBar1 - yBar * yBar;

        MCObject log3 = MathFunctions.logList(xValues);

        if (log3.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log3.Status;
            return result;
        }

        MCObject.MCList listX = (MCObject.MCList) log3;

        MCObject log4 = MathFunctions.logList(yValues);

        if (log4.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log4.Status;
            return result;
        }

        MCObject listY = MathFunctions.dotProduct(listX, (MCObject.MCList) log4);

        if (listY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = listY.Status;
            return result;
        }

        MCObject meanListY = ListStatistics.mean((MCObject.MCList) listY);

        if (meanListY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanListY.Status;
            return result;
        }
        double XYBar = meanListY.Number.doubleValue();

        double cxy = XYBar - xBar * yBar;

        if (vx == 0 || Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        if (vx == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double b = cxy / vx;

        // For example, intercept 0 and slope 2 give a = 1 and b = 2, so y = x².
        double a = Math.exp(yBar - xBar * b);

        if (Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double r = cxy / (Math.sqrt(vx) * Math.sqrt(vy));
        double rsq = r * r;

        MCObject.MCList res = new MCObject.MCList();
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            // Residuals are on the original scale: y − a·x^b.
            double residual = yValue.Number.doubleValue() - Math.pow(xValue.Number.doubleValue(), b) * a;
            res.getList().add(MCObject.wrapReal(residual));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("r", MCObject.fromReal(r));
        result.getDictionary().put("r\u00b2", MCObject.fromReal(rsq));
        result.getDictionary().put("RESID", res);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("r\u00b2");
        result.getOrder().add("r");
        return result;
    }

    // Power Regression - XList, YList, Weights
    public static MCObject weightedPowerRegression(MCObject.MCList xValues, MCObject.MCList yValues, MCObject.MCList weights) {
        // The same fit as powerRegression, except that every mean is weighted by the third list.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1)
                || (weights.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (yValues.getList().size() != xValues.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Validate list elements
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            MCObject weight = (MCObject) weights.getList().get(i);

            // Negative weights fail with a data type error; zero weights are accepted.
            if (xValue.isNumeric() && !xValue.isReal() ||
                    yValue.isNumeric() && !yValue.isReal() ||
                    weight.isNumeric() && !weight.isReal() ||
                    weight.Number.doubleValue() < 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Compute weighted statistics
        MCObject.MCDictionary result = new MCObject.MCDictionary();

        MCObject log = MathFunctions.logList(xValues);

        if (log.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log.Status;
            return result;
        }

        MCObject meanLog = ListStatistics.weightedMean((MCObject.MCList) log, weights);

        if (meanLog.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog.Status;
            return result;
        }
        double xBar = meanLog.Number.doubleValue();

        MCObject log0 = MathFunctions.logList(yValues);

        if (log0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log0.Status;
            return result;
        }

        MCObject meanLog0 = ListStatistics.weightedMean((MCObject.MCList) log0, weights);

        if (meanLog0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog0.Status;
            return result;
        }
        double yBar = meanLog0.Number.doubleValue();

        MCObject log1 = MathFunctions.logList(xValues);

        if (log1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log1.Status;
            return result;
        }

        MCObject sqList0 = MathFunctions.squareList((MCObject.MCList) log1);

        if (sqList0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList0.Status;
            return result;
        }

        MCObject meanSq0 = ListStatistics.weightedMean((MCObject.MCList) sqList0, weights);

        if (meanSq0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq0.Status;
            return result;
        }
        double VBar0 = meanSq0.Number.doubleValue();

        double vx = VBar0 - xBar * xBar;

        MCObject log2 = MathFunctions.logList(yValues);

        if (log2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log2.Status;
            return result;
        }

        MCObject sqList1 = MathFunctions.squareList((MCObject.MCList) log2);

        if (sqList1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList1.Status;
            return result;
        }

        MCObject meanSq1 = ListStatistics.weightedMean((MCObject.MCList) sqList1, weights);

        if (meanSq1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq1.Status;
            return result;
        }
        double VBar1 = meanSq1.Number.doubleValue();

        double vy = VBar1 - yBar * yBar;

        MCObject log3 = MathFunctions.logList(xValues);

        if (log3.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log3.Status;
            return result;
        }

        MCObject.MCList listX = (MCObject.MCList) log3;

        MCObject log4 = MathFunctions.logList(yValues);

        if (log4.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log4.Status;
            return result;
        }

        MCObject listY = MathFunctions.dotProduct(listX, (MCObject.MCList) log4);

        if (listY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = listY.Status;
            return result;
        }

        MCObject meanListY = ListStatistics.weightedMean((MCObject.MCList) listY, weights);

        if (meanListY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanListY.Status;
            return result;
        }
        double XYBar = meanListY.Number.doubleValue();

        double cxy = XYBar - xBar * yBar;

        if (vx == 0 || Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        if (vx == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double b = cxy / vx;

        double a = Math.exp(yBar - xBar * b);

        if (Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double r = cxy / (Math.sqrt(vx) * Math.sqrt(vy));
        double rsq = r * r;

        MCObject.MCList res = new MCObject.MCList();
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            double residual = yValue.Number.doubleValue() - Math.pow(xValue.Number.doubleValue(), b) * a;
            res.getList().add(MCObject.wrapReal(residual));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("r", MCObject.fromReal(r));
        result.getDictionary().put("r\u00b2", MCObject.fromReal(rsq));
        result.getDictionary().put("RESID", res);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("r\u00b2");
        result.getOrder().add("r");
        return result;
    }

    // Frequency Regression - XList, YList, FreqList
    public static MCObject frequencyRegression(MCObject.MCList xValues, MCObject.MCList yValues, MCObject.MCList values) {
        // Fits a logistic model where each pair is repeated by its frequency. All three lists must
        // be non-empty and of equal length.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1)
                || (values.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        MCObject.MCList xList = xValues;
        MCObject.MCList yList = yValues;
        MCObject.MCList valList = values;

        if (xList.getList().size() != yList.getList().size()
                || valList.getList().size() != xList.getList().size()
                || valList.getList().size() != yList.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }


        MCObject.MCList ext0 = new MCObject.MCList();
        MCObject.MCList ext1 = new MCObject.MCList();
        MCObject.MCList value = valList;

        if (value.getList().size() != xList.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        // Expand independent/dependent lists with list frequencies
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xValue = (MCObject) xList.getList().get(i);
            MCObject yValue = (MCObject) yList.getList().get(i);
            MCObject val = (MCObject) value.getList().get(i);

            // This is stricter than the other regressions here: any element that is not real is
            // rejected, whether it is numeric or not.
            if (!xValue.isReal() || !yValue.isReal() || !val.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }

            // A frequency must be a whole number. 3.0 adds three copies of the pair, while 2.5
            // fails with a domain error before any fitting. The copies are the same element
            // objects, added again, not new ones.
            if (CUtility.isInteger(val.Number.doubleValue())) {
                for (int j = 0; j < val.Number.doubleValue(); j++) {
                    ext0.getList().add(xValue);
                    ext1.getList().add(yValue);
                }
            } else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            }
        }

        // Compute the regression on the expanded lists
        MCObject.MCDictionary result = new MCObject.MCDictionary();

        // The fit runs on the expanded lists, so a pair with frequency 3 counts the same as three
        // separate equal pairs. A failing status from fitLogistic is passed back unchanged.
        MCObject regression = fitLogistic(ext0, ext1);

        if (regression.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
            return regression;

        // Pick one residual per original data point
        MCObject.MCDictionary mcDict = (MCObject.MCDictionary) regression;
        // The fit result is read as a dictionary with keys a, b, c, r² and RESID. RESID is
        // replaced by one residual per original point.
        MCObject.MCList resid0 = (MCObject.MCList) mcDict.getDictionary().get("RESID");
        MCObject.MCList resid1 = new MCObject.MCList();
        // Starts at -1 so that adding the first frequency gives the zero-based index of that
        // point's last copy.
        int idx = -1;
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject value0 = (MCObject) value.getList().get(i);
            // Each index into the expanded residual list is a running total of frequencies minus
            // one, so each pick lands on the last copy of a point. For frequencies {2, 1, 3}, idx
            // runs 1, 2, 5 and picks those entries out of 0..5. All copies of a point share x and
            // y, so any one copy's residual is that point's residual.
            idx += value0.Number.doubleValue();
            resid1.getList().add(resid0.getList().get(idx));
        }

        result.getDictionary().put("a", mcDict.getDictionary().get("a"));
        result.getDictionary().put("b", mcDict.getDictionary().get("b"));
        result.getDictionary().put("c", mcDict.getDictionary().get("c"));
        result.getDictionary().put("r\u00b2", mcDict.getDictionary().get("r\u00b2"));
        result.getDictionary().put("RESID", resid1);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("r\u00b2");
        return result;
    }
}
