package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

/**
 * Abstract and made only of static members, so it is used without an instance.
 */
public abstract class Regression {

    /// - Same fit as baseRegression, with the "a" and "b" coefficients exchanged
    public static MCObject swappedRegression(MCObject.MCList xs, MCObject.MCList ys) {
        // On any failed step this empty dictionary carries the error code in Status and holds no
        // entries.
        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final MCObject fit = baseRegression(xs, ys);
        if (fit.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = fit.Status; return dict; }

        final MCObject.MCDictionary fitDict = (MCObject.MCDictionary) fit;
        // Only the coefficient values trade places. r, r² and RESID are copied as they are, so the
        // residuals still belong to the unswapped fit.
        dict.getMap().put("b", fitDict.getMap().get("a"));
        dict.getMap().put("a", fitDict.getMap().get("b"));
        dict.getMap().put("r", fitDict.getMap().get("r"));
        dict.getMap().put("r²", fitDict.getMap().get("r²"));
        dict.getMap().put("RESID", fitDict.getMap().get("RESID"));
        // The keys list sets the order a, b, r², r. RESID is in the map but is never added to the
        // keys.
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /// - Same fit as weightedBaseRegression, with the "a" and "b" coefficients exchanged
    public static MCObject weightedSwappedRegression(MCObject.MCList xs, MCObject.MCList ys, MCObject.MCList fs) {
        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final MCObject fit = weightedBaseRegression(xs, ys, fs);
        if (fit.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = fit.Status; return dict; }

        final MCObject.MCDictionary fitDict = (MCObject.MCDictionary) fit;
        dict.getMap().put("b", fitDict.getMap().get("a"));
        dict.getMap().put("a", fitDict.getMap().get("b"));
        dict.getMap().put("r", fitDict.getMap().get("r"));
        dict.getMap().put("r²", fitDict.getMap().get("r²"));
        dict.getMap().put("RESID", fitDict.getMap().get("RESID"));
        // Same key order as swappedRegression, with RESID kept out of the keys.
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /**
     * Fits y = a + b·ln x by least squares over population moments, dividing by n rather than n-1.
     * Example: xs {1, e}, ys {2, 5} give ln x mean 0.5, var_lnX 0.25, var_y 2.25, cov_XY 0.75, so
     * b = 3, a = 2, r = 1.
     */
    public static MCObject logRegression(MCObject.MCList xs, MCObject.MCList ys) {

        	// An empty list is rejected before the length comparison, so two empty lists give a
        	// dimension error rather than a mismatch.
        	if( (xs.getList().size() < 1) || (ys.getList().size() < 1) ) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM); }
            if (ys.getList().size() != xs.getList().size()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH); }

            /// - Type checking
            for (int i = 0; i < xs.getList().size(); i++) {
                final MCObject x = (MCObject)xs.getList().get(i);
                final MCObject y = (MCObject)ys.getList().get(i);

                // Only numeric elements are type checked. The domain test needs x to be real and
                // positive, because ln x is taken. A non-numeric element reaches logList and mean
                // unchecked, and any error there comes back as the dictionary's Status.
                if (x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE); }
                else if (x.isReal() && x.Number.doubleValue() <= 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN); }
            }

            final MCObject.MCDictionary dict = new MCObject.MCDictionary();

            final MCObject lnX = MathFunctions.logList(xs);
            if (lnX.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX.Status; return dict; }

            final MCObject lnXMean = ListStatistics.mean((MCObject.MCList) lnX);
            if (lnXMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMean.Status; return dict; }
            final double lnXAvg = lnXMean.Number.doubleValue();

            final MCObject yMean = ListStatistics.mean(ys);
            if (yMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = yMean.Status; return dict; }
            final double yAvg = yMean.Number.doubleValue();

            final MCObject lnXForSquare = MathFunctions.logList(xs);
            if (lnXForSquare.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForSquare.Status; return dict; }

            final MCObject lnX2 = MathFunctions.squareList((MCObject.MCList) lnXForSquare);
            if (lnX2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2.Status; return dict; }

            final MCObject lnX2Mean = ListStatistics.mean((MCObject.MCList) lnX2);
            if (lnX2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2Mean.Status; return dict; }

            // Variance as E[(ln x)²] - (E[ln x])². It can lose precision when the ln x values are
            // large and close together.
            final double var_lnX = lnX2Mean.Number.doubleValue() - lnXAvg * lnXAvg;

            final MCObject y2 = MathFunctions.squareList(ys);
            if (y2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2.Status; return dict; }

            final MCObject y2Mean = ListStatistics.mean((MCObject.MCList) y2);
            if (y2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2Mean.Status; return dict; }

            final double var_y = y2Mean.Number.doubleValue() - yAvg * yAvg;

            final MCObject lnXForProduct = MathFunctions.logList(xs);
            if (lnXForProduct.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForProduct.Status; return dict; }

            final MCObject lnXMulY = MathFunctions.dotProduct((MCObject.MCList) lnXForProduct, ys);
            if (lnXMulY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulY.Status; return dict; }

            final MCObject lnXMulYMean = ListStatistics.mean((MCObject.MCList) lnXMulY);
            if (lnXMulYMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulYMean.Status; return dict; }

            final double cov_XY = lnXMulYMean.Number.doubleValue() - lnXAvg * yAvg;

            // Both variances must be nonzero, so a constant y list also fails with divide-by-zero,
            // even though the slope b alone would still be defined.
            if (var_lnX == 0 || Math.sqrt(var_lnX) * Math.sqrt(var_y) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

            // Slope is cov/var, and the line passes through the means. In the example, 0.75 / 0.25
            // = 3 and 3.5 - 0.5·3 = 2.
            final double b_FACTOR = cov_XY/var_lnX;
            final double a_FACTOR = yAvg - lnXAvg * b_FACTOR;


            /// - Correlation coefficient
            final double r_FACTOR = cov_XY / (Math.sqrt(var_lnX) * Math.sqrt(var_y));
            final double r2_FACTOR = r_FACTOR * r_FACTOR;

            /// - Residuals
            final MCObject.MCList residuals = new MCObject.MCList();

            for (int i = 0; i < xs.getList().size(); i++) {
                final MCObject x = (MCObject)xs.getList().get(i);
                // Residual is observed y minus fitted y, in input order. It recomputes ln x rather
                // than reading lnX.
                final double residual = ((MCObject)ys.getList().get(i)).Number.doubleValue() - (a_FACTOR + b_FACTOR * Math.log(x.Number.doubleValue()) );
                residuals.getList().add(MCObject.wrapReal(residual));
            }

            dict.getMap().put("a", MCObject.fromReal(a_FACTOR));
            dict.getMap().put("b", MCObject.fromReal(b_FACTOR));
            dict.getMap().put("r", MCObject.fromReal(r_FACTOR));
            dict.getMap().put("r²", MCObject.fromReal(r2_FACTOR));
            dict.getMap().put("RESID", residuals);
            // Same key order as the swapped fits. RESID sits only in the map.
            dict.getKeys().add("a");
            dict.getKeys().add("b");
            dict.getKeys().add("r²");
            dict.getKeys().add("r");

            return dict;
    }

    /**
     * Same fit as logRegression, with every mean replaced by a mean weighted by fs. A row with
     * weight 0 adds nothing to the fit but still gets a residual.
     */
    public static MCObject weightedLogRegression(MCObject.MCList xs, MCObject.MCList ys, MCObject.MCList fs) {
		if( (xs.getList().size() < 1) || (ys.getList().size() < 1) || (fs.getList().size() < 1) ) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM); }
        if (ys.getList().size() != xs.getList().size() || fs.getList().size() != xs.getList().size() || fs.getList().size() != ys.getList().size()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH); }

        /// - Type checking
        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);
            final MCObject y = (MCObject)ys.getList().get(i);
            final MCObject f = (MCObject)fs.getList().get(i);

            // A negative weight is reported as a data-type error, not a domain error. Zero weights
            // pass here, and the all-zero case is left to sum and weightedMean.
            if (x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal() || f.isNumeric() && !f.isReal() || f.Number.doubleValue() < 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE); }
            else if (x.isReal() && x.Number.doubleValue() <= 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN); }
        }

        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        // Only the status of the weight sum is used, so a failing sum stops the fit before any
        // mean is taken.
        final MCObject sum = ListStatistics.sum(fs);
        if (sum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = sum.Status; return dict; }

        final MCObject lnX = MathFunctions.logList(xs);
        if (lnX.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX.Status; return dict; }

        final MCObject lnXWeightedMean = ListStatistics.weightedMean((MCObject.MCList) lnX, fs);
        if (lnXWeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXWeightedMean.Status; return dict; }
        final double lnXAvg = lnXWeightedMean.Number.doubleValue();

        final MCObject yWeightedMean = ListStatistics.weightedMean(ys, fs);
        if (yWeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = yWeightedMean.Status; return dict; }
        final double yAvg = yWeightedMean.Number.doubleValue();

        final MCObject lnXForSquare = MathFunctions.logList(xs);
        if (lnXForSquare.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForSquare.Status; return dict; }

        final MCObject lnX2 = MathFunctions.squareList((MCObject.MCList) lnXForSquare);
        if (lnX2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2.Status; return dict; }

        final MCObject lnX2WeightedMean = ListStatistics.weightedMean((MCObject.MCList) lnX2, fs);
        if (lnX2WeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2WeightedMean.Status; return dict; }
        final double var_lnX = lnX2WeightedMean.Number.doubleValue() - lnXAvg * lnXAvg;

        final MCObject y2 = MathFunctions.squareList(ys);
        if (y2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2.Status; return dict; }

        final MCObject y2MulMean = ListStatistics.weightedMean((MCObject.MCList) y2, fs);
        if (y2MulMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2MulMean.Status; return dict; }
        final double var_y = y2MulMean.Number.doubleValue() - yAvg * yAvg;

        final MCObject lnXForProduct = MathFunctions.logList(xs);
        if (lnXForProduct.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForProduct.Status; return dict; }

        final MCObject lnXMulY = MathFunctions.dotProduct((MCObject.MCList) lnXForProduct, ys);
        if (lnXMulY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulY.Status; return dict; }

        final MCObject lnXMulYWeightedMean = ListStatistics.weightedMean((MCObject.MCList) lnXMulY, fs);
        if (lnXMulYWeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulYWeightedMean.Status; return dict; }
        final double cov_XY = (lnXMulYWeightedMean.Number.doubleValue() - lnXAvg * yAvg);

        // The weighted variances are guarded the same way, so equal ln x values or equal y values
        // among weighted rows give divide-by-zero.
        if (var_lnX == 0 || Math.sqrt(var_lnX) * Math.sqrt(var_y) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

        final double b_FACTOR = cov_XY/var_lnX;
        final double a_FACTOR = yAvg - lnXAvg * b_FACTOR;

        /// - Correlation Coefficent
        final double r_FACTOR = cov_XY / (Math.sqrt(var_lnX) * Math.sqrt(var_y));
        final double r2_FACTOR = r_FACTOR * r_FACTOR;

        /// - Residuals
        final MCObject.MCList residuals = new MCObject.MCList();

        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);

            final double residual = ((MCObject)ys.getList().get(i)).Number.doubleValue() - (a_FACTOR + b_FACTOR * Math.log(x.Number.doubleValue()));
            residuals.getList().add(MCObject.wrapReal(residual));
        }

        dict.getMap().put("a", MCObject.fromReal(a_FACTOR));
        dict.getMap().put("b", MCObject.fromReal(b_FACTOR));
        dict.getMap().put("r", MCObject.fromReal(r_FACTOR));
        dict.getMap().put("r²", MCObject.fromReal(r2_FACTOR));
        dict.getMap().put("RESID", residuals);
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /**
     * Fits y = a·b^x by a linear fit of ln y on x. Example: xs {0, 1}, ys {1, e²} give ln y {0,
     * 2}, var_x 0.25, var_lnY 1, cov 0.5, so slope 2, b = e², a = 1, r = 1.
     */
    public static MCObject exponentialRegression(MCObject.MCList xs, MCObject.MCList ys) {

        if( (xs.getList().size() < 1) || (ys.getList().size() < 1) ) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM); }
        if (ys.getList().size() != xs.getList().size()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH); }

        // Type checking
        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);
            final MCObject y = (MCObject)ys.getList().get(i);

            // No positivity check on ys here. A y that ln cannot take is caught only through
            // logList's status below.
            if ((x.isNumeric() && !x.isReal()) || (y.isNumeric() && !y.isReal())) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE); }
        }

        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final MCObject xAvgWrapper = ListStatistics.mean(xs);
        if (xAvgWrapper.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = xAvgWrapper.Status; return dict; }
        final double xAvg = xAvgWrapper.Number.doubleValue();

        final MCObject ln = MathFunctions.logList(ys);
        if (ln.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = ln.Status; return dict; }

        final MCObject lnMean = ListStatistics.mean((MCObject.MCList) ln);
        if (lnMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnMean.Status; return dict; }
        final double lnAvg = lnMean.Number.doubleValue();

        final MCObject x2 = MathFunctions.squareList(xs);
        if (x2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = x2.Status; return dict; }

        final MCObject x2Mean = ListStatistics.mean((MCObject.MCList) x2);
        if (x2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = x2Mean.Status; return dict; }

        final double var_x = x2Mean.Number.doubleValue() - xAvg * xAvg;

        final MCObject lnForSquare = MathFunctions.logList(ys);
        if (lnForSquare.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnForSquare.Status; return dict; }

        final MCObject ln2 = MathFunctions.squareList((MCObject.MCList) lnForSquare);
        if (ln2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = ln2.Status; return dict; }

        final MCObject ln2Mean = ListStatistics.mean((MCObject.MCList) ln2);
        if (ln2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = ln2Mean.Status; return dict; }

        final double var_lnY = ln2Mean.Number.doubleValue() - lnAvg * lnAvg;

        final MCObject lnForProduct = MathFunctions.logList(ys);
        if (lnForProduct.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnForProduct.Status; return dict; }

        final MCObject xMulLn = MathFunctions.dotProduct(xs, (MCObject.MCList) lnForProduct);
        if (xMulLn.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = xMulLn.Status; return dict; }

        final MCObject xLnMean = ListStatistics.mean((MCObject.MCList) xMulLn);
        if (xLnMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = xLnMean.Status; return dict; }

        final double cov_xlnY = xLnMean.Number.doubleValue() - xAvg * lnAvg;

        // This divide-by-zero also covers constant ln y, meaning all y equal.
        if (var_x == 0 || Math.sqrt(var_x) * Math.sqrt(var_lnY) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

        // b is e raised to the slope, so b is always positive. The slope is recovered from ln(b)
        // to compute a.
        final double b_FACTOR = Math.exp(cov_xlnY / var_x);

        final Result.RealResult temp = MathFunctions.ln(b_FACTOR);
        // An error from ln is returned as the dictionary's Status, like the list errors above.
        if (temp.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = temp.getErrorCode(); return dict; }

        // a = exp(mean ln y - mean x · slope). That is the intercept of the ln-space line mapped
        // back through exp.
        final double a_FACTOR = Math.exp(lnAvg - xAvg * temp.getValue());

        //  Correlation coefficient
        if (Math.sqrt(var_x) * Math.sqrt(var_lnY) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }
        final double r_FACTOR = cov_xlnY / (Math.sqrt(var_x) * Math.sqrt(var_lnY));
        final double r2_FACTOR = r_FACTOR * r_FACTOR;

        final MCObject.MCList residuals = new MCObject.MCList();

        // Residuals
        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);

            // Residuals are taken against a·b^x in y space, while r and r² describe the fit of ln
            // y.
            final double residual = ((MCObject)ys.getList().get(i)).Number.doubleValue() - (Math.pow(b_FACTOR, x.Number.doubleValue()) * a_FACTOR);
            residuals.getList().add(MCObject.wrapReal(residual));
        }

        dict.getMap().put("a", MCObject.fromReal(a_FACTOR));
        dict.getMap().put("b", MCObject.fromReal(b_FACTOR));
        dict.getMap().put("r", MCObject.fromReal(r_FACTOR));
        dict.getMap().put("r²", MCObject.fromReal(r2_FACTOR));
        dict.getMap().put("RESID", residuals);
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /**
     * Chooses by argument count: one list gives oneVarStats, two lists give extendedStats.
     */
    public static MCFunctions.ListUnaryBinaryFunction freqOneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {

        @Override
        public MCObject applyListUnary(MCObject.MCList list) {
            return Regression.oneVarStats(list);
        }

        @Override
        public MCObject applyListBinary(MCObject.MCList list1, MCObject.MCList list2) {
            return Regression.extendedStats(list1, list2);
        }
    };
}
