package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCDictionary;
import com.ralrotec.mcfoundation.MCObject.MCList;

/**
 * Least-squares cubic fits, y = a·x³ + b·x² + c·x + d, solved from the 4×4 normal equations. Each
 * fit returns an MCDictionary with a, b, c, d, R² and RESID, or a status error.
 */
public abstract class Regression {

    /**
     * Needs at least four points, because there are four unknowns. Example: x = {0,1,2,3} and y =
     * x³ gives a = 1, b = c = d = 0 and R² = 1.
     */
    public static MCObject fitCubic(MCList xList, MCList yList) {
        // An empty list is reported as INVALID_DIM, ahead of the DIM_MISMATCH check. That check
        // would also catch it, but with a different code.
        if (xList.getList().size() < 1 || yList.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // Fewer than four points and unequal lengths are both reported as DIM_MISMATCH.
        if (xList.getList().size() < 4 || yList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int a = 0; a < xList.getList().size(); a++) {
            MCObject x = (MCObject) xList.getList().get(a);
            MCObject y = (MCObject) yList.getList().get(a);
            // Only numeric values that are not real are rejected here. Elements for which
            // isNumeric() is false pass this loop.
            if ((x.isNumeric() && !x.isReal()) || (y.isNumeric() && !y.isReal())) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCDictionary result = new MCDictionary();
        double n = xList.getList().size();
        MCObject yMeanObject = ListStatistics.mean(yList);
        if (yMeanObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            // A failing helper's status is copied onto an empty result dictionary, not wrapped
            // with fromErrorValue. Callers must check Status before reading entries.
            result.Status = yMeanObject.Status;
            return result;
        }
        double yMean = yMeanObject.Number.getRealPart();
        MCObject sumXObject = ListStatistics.sum(xList);
        if (sumXObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sumXObject.Status;
            return result;
        }
        double sumX = sumXObject.Number.getRealPart();
        MCObject sumYObject = ListStatistics.sum(yList);
        if (sumYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sumYObject.Status;
            return result;
        }
        double sumY = sumYObject.Number.getRealPart();
        // Each power sum is built in two steps: an element-wise list, then its sum. Each step's
        // status is checked before the cast to MCList.
        MCObject SumX2Object = MathFunctions.squareList(xList);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        SumX2Object = ListStatistics.sum((MCList) SumX2Object);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        double sumX2 = SumX2Object.Number.getRealPart();
        MCObject SumX3Object = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        SumX3Object = ListStatistics.sum((MCList) SumX3Object);
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        double sumX3 = SumX3Object.Number.getRealPart();
        MCObject SumX4Object = MathFunctions.powerList(xList, new Complex(4.0, 0.0));
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        SumX4Object = ListStatistics.sum((MCList) SumX4Object);
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        double sumX4 = SumX4Object.Number.getRealPart();
        MCObject SumX5Object = MathFunctions.powerList(xList, new Complex(5.0, 0.0));
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        SumX5Object = ListStatistics.sum((MCList) SumX5Object);
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        double sumX5 = SumX5Object.Number.getRealPart();
        MCObject SumX6Object = MathFunctions.powerList(xList, new Complex(6.0, 0.0));
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        SumX6Object = ListStatistics.sum((MCList) SumX6Object);
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        double sumX6 = SumX6Object.Number.getRealPart();
        // The result is cast to MCList and summed, so this call yields the element-wise products
        // x·y, not a scalar.
        MCObject SumXYObject = MathFunctions.dotProduct(xList, yList);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        SumXYObject = ListStatistics.sum((MCList) SumXYObject);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        double sumXY = SumXYObject.Number.getRealPart();
        MCObject SumX2YObject = MathFunctions.squareList(xList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = MathFunctions.dotProduct((MCList) SumX2YObject, yList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = ListStatistics.sum((MCList) SumX2YObject);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        double sumX2y = SumX2YObject.Number.getRealPart();
        MCObject SumX3YObject = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = MathFunctions.dotProduct((MCList) SumX3YObject, yList);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = ListStatistics.sum((MCList) SumX3YObject);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        double sumX3y = SumX3YObject.Number.getRealPart();

        //Create the system of equations
        double[] resultColumn = {sumY, sumXY, sumX2y, sumX3y};
        // Row k is the normal equation for the x^k term; columns are the coefficients of x³, x², x
        // and 1. With x = {0,1,2,3}, row 0 is {36, 14, 6, 4} and the right side is Σy. Reordering
        // rows or columns changes which solution slot holds a, b, c or d.
        double[][] data = {{sumX3, sumX2, sumX, n},
                           {sumX4, sumX3, sumX2, sumX},
                           {sumX5, sumX4, sumX3, sumX2},
                           {sumX6, sumX5, sumX4, sumX3}
        };
        double[] solution = new double[4];
        CUtility.RealMatrix systemArray = new CUtility.RealMatrix(4);
        for (int a = 0; a < 4; a++) {
            systemArray.data[a] = new double[4];
            for (int b = 0; b < 4; b++) {
                systemArray.data[a][b] = data[a][b];
            }
        }
        // The determinant is taken from a copy, so systemArray reaches cramerDeterminant unchanged
        // even if realDeterminant works on its argument in place.
        CUtility.RealMatrix cloned = MatrixOperations.copyOfMatrix(systemArray);
        double systemDeterminant = MatrixOperations.realDeterminant(cloned);
        // Only an exactly zero determinant is caught, such as fewer than four distinct x values. A
        // nearly singular system passes and can give very large coefficients.
        if (systemDeterminant == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        // solution[k] is the coefficient of column k of the system, giving the order a, b, c, d.
        for (int a = 0; a < 4; a++) {
            double temp = MatrixOperations.cramerDeterminant(systemArray, systemDeterminant, resultColumn, a);
            solution[a] = temp;
        }
        double a = solution[0];
        double b = solution[1];
        double c = solution[2];
        double d = solution[3];
        double sumOfSquares = 0, total = 0;
        // n is a double here, but it holds the list size, so the loop still visits every point
        // once.
        for (int i = 0; i < n; i++) {
            double x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            double y = ((MCObject) yList.getList().get(i)).Number.getRealPart();
            double yFit = a * x * x * x + b * x * x + x * c + d;
            double yError = y - yFit;
            sumOfSquares += yError * yError;
            // total is the spread of y about its mean, the denominator of R².
            total += (y - yMean) * (y - yMean);
        }
        // When all y values are equal, total is 0 and the call fails with DIVIDE_BY_0, even if the
        // fit is exact.
        if (total == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        // R² = 1 − SSres/SStot. Example: SSres = 2 and SStot = 8 give 0.75.
        double rSq = 1 - sumOfSquares / total;
        MCList residualList = new MCList();
        // Residuals are y − fitted y, one per point and in input order. The fitted value is
        // recomputed here rather than stored from the loop above.
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject x = (MCObject) xList.getList().get(i);
            MCObject y = (MCObject) yList.getList().get(i);
            double curRes = y.Number.getRealPart() - (a * x.Number.getRealPart() * x.Number.getRealPart() * x.Number.getRealPart() + b * x.Number.getRealPart() * x.Number.getRealPart() + x.Number.getRealPart() * c + d);
            residualList.getList().add(MCObject.wrapReal(curRes));
        }
        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("R²", MCObject.fromReal(rSq));
        // RESID is stored but not added to the order list, so only a, b, c, d and R² are ordered.
        result.getDictionary().put("RESID", residualList);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("R²");
        return result;
    }

    /**
     * Same normal equations as fitCubic, but every sum is weighted, and the weighted count Σw
     * replaces n. A weight of 0 drops that point from the sums.
     */
    public static MCObject fitWeightedCubic(MCList xList, MCList yList, MCList weightList) {
        if (xList.getList().size() < 1 || yList.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (xList.getList().size() < 4 || yList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int a = 0; a < xList.getList().size(); a++) {
            MCObject x = (MCObject) xList.getList().get(a);
            MCObject y = (MCObject) yList.getList().get(a);
            // weightList is indexed by the positions of xList; its own size is not compared here.
            MCObject weight = (MCObject) weightList.getList().get(a);
            // Negative weights are rejected with DATA_TYPE, not a dimension error. Zero weights
            // are allowed.
            if ((x.isNumeric() && !x.isReal()) || (y.isNumeric() && !y.isReal()) || (weight.isNumeric() && !weight.isReal()) || weight.Number.getRealPart() < 0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCDictionary result = new MCDictionary();
        double n;
        // Despite the name, sumXObject holds Σw here, the weighted count used as n.
        MCObject sumXObject = ListStatistics.sum(weightList);
        if (sumXObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sumXObject.Status;
            return result;
        }
        // If every weight is 0, all sums are 0 and the determinant check below returns
        // DIVIDE_BY_0, unless the weighted mean has already failed.
        n = sumXObject.Number.getRealPart();
        MCObject yMeanObject = ListStatistics.weightedMean(yList, weightList);
        if (yMeanObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMeanObject.Status;
            return result;
        }
        double yMean = yMeanObject.Number.getRealPart();
        // Used with two lists, ListStatistics.dotProduct yields a single number (its Number is
        // read directly). Here that number is Σ w·x.
        MCObject dpObject = ListStatistics.dotProduct(xList, weightList);
        if (dpObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = dpObject.Status;
            return result;
        }
        double sumX = dpObject.Number.getRealPart();
        dpObject = ListStatistics.dotProduct(yList, weightList);
        if (dpObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = dpObject.Status;
            return result;
        }
        double sumY = dpObject.Number.getRealPart();
        MCObject SumX2Object = MathFunctions.squareList(xList);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        SumX2Object = ListStatistics.dotProduct((MCList) SumX2Object, weightList);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        double sumX2 = SumX2Object.Number.getRealPart();
        MCObject SumX3Object = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        SumX3Object = ListStatistics.dotProduct((MCList) SumX3Object, weightList);
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        double sumX3 = SumX3Object.Number.getRealPart();
        MCObject SumX4Object = MathFunctions.powerList(xList, new Complex(4.0, 0.0));
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        SumX4Object = ListStatistics.dotProduct((MCList) SumX4Object, weightList);
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        double sumX4 = SumX4Object.Number.getRealPart();
        MCObject SumX5Object = MathFunctions.powerList(xList, new Complex(5.0, 0.0));
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        SumX5Object = ListStatistics.dotProduct((MCList) SumX5Object, weightList);
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        double sumX5 = SumX5Object.Number.getRealPart();
        MCObject SumX6Object = MathFunctions.powerList(xList, new Complex(6.0, 0.0));
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        SumX6Object = ListStatistics.dotProduct((MCList) SumX6Object, weightList);
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        double sumX6 = SumX6Object.Number.getRealPart();
        // Weighted cross sums take two steps: element-wise x·y through MathFunctions.dotProduct,
        // then a weighted total through ListStatistics.dotProduct with the weights.
        MCObject SumXYObject = MathFunctions.dotProduct(xList, yList);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        SumXYObject = ListStatistics.dotProduct((MCList) SumXYObject, weightList);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        double sumXY = SumXYObject.Number.getRealPart();
        MCObject SumX2YObject = MathFunctions.squareList(xList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = MathFunctions.dotProduct((MCList) SumX2YObject, yList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = ListStatistics.dotProduct((MCList) SumX2YObject, weightList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        double sumX2y = SumX2YObject.Number.getRealPart();
        MCObject SumX3YObject = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = MathFunctions.dotProduct((MCList) SumX3YObject, yList);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = ListStatistics.dotProduct((MCList) SumX3YObject, weightList);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        double sumX3y = SumX3YObject.Number.getRealPart();

        //Create the system of equations
        double[] resultColumn = {sumY, sumXY, sumX2y, sumX3y};
        // Same layout as the unweighted system, with Σw in the corner where n stood and each sum
        // weighted.
        double[][] data = {{sumX3, sumX2, sumX, n},
                           {sumX4, sumX3, sumX2, sumX},
                           {sumX5, sumX4, sumX3, sumX2},
                           {sumX6, sumX5, sumX4, sumX3}
        };
        double[] solution = new double[4];
        CUtility.RealMatrix systemArray = new CUtility.RealMatrix(4);
        for (int a = 0; a < 4; a++) {
            systemArray.data[a] = new double[4];
            for (int b = 0; b < 4; b++) {
                systemArray.data[a][b] = data[a][b];
            }
        }
        CUtility.RealMatrix cloned = MatrixOperations.copyOfMatrix(systemArray);
        double systemDeterminant = MatrixOperations.realDeterminant(cloned);
        if (systemDeterminant == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        for (int a = 0; a < 4; a++) {
            double temp = MatrixOperations.cramerDeterminant(systemArray, systemDeterminant, resultColumn, a);
            solution[a] = temp;
        }
        double a = solution[0];
        double b = solution[1];
        double c = solution[2];
        double d = solution[3];
        double sumOfSquares = 0, total = 0;
        for (int i = 0; i < xList.getList().size(); i++) {
            double weight = ((MCObject) weightList.getList().get(i)).Number.getRealPart();
            double x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            double y = ((MCObject) yList.getList().get(i)).Number.getRealPart();
            double yFit = a * x * x * x + b * x * x + x * c + d;
            double yError = y - yFit;
            // Both sums of squares carry the weight, so R² here is the weighted R², measured about
            // the weighted mean of y.
            sumOfSquares += yError * yError * weight;
            total += (y - yMean) * (y - yMean) * weight;
        }
        if (total == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        double rSq = 1 - sumOfSquares / total;
        MCList residualList = new MCList();
        // Residuals are plain y − fitted y. The weights are not applied to them.
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject x = (MCObject) xList.getList().get(i);
            MCObject y = (MCObject) yList.getList().get(i);
            double curRes = y.Number.getRealPart() - (a * x.Number.getRealPart() * x.Number.getRealPart() * x.Number.getRealPart() + b * x.Number.getRealPart() * x.Number.getRealPart() + x.Number.getRealPart() * c + d);
            residualList.getList().add(MCObject.wrapReal(curRes));
        }
        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("R²", MCObject.fromReal(rSq));
        result.getDictionary().put("RESID", residualList);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("R²");
        return result;
    }
}
