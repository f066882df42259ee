/*
 * Evaluates real functions of one variable through the shared ScalarFunction shape. Each method
 * returns a MutableRealResult that starts as NaN with a success code. The four financial formulas
 * read their parameters from a CUtility.ViewWindow passed as data, treat value as a percentage
 * rate, and never change the success code. presentValue, futureAnnuityValue and amortizedBalance
 * all build the per-period growth factor g = (1 + value/100/thetaMin)^(thetaMin/yScale). The other
 * methods take expression text as data and compute only when it matches one fixed string and the
 * variable is named x; otherwise they set TI_ERROR_OTHER and leave the value NaN.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;

/**
 * Sample evaluators: compound-interest formulas and fixed test expressions in x.
 */
public abstract class MathFunctions2 {
    
    /**
     * Each marker is a separate anonymous instance with no members, so the four are distinct
     * objects that can be told apart by reference.
     */
    public static CUtility.Marker emptyHandlerE = new CUtility.Marker() {};
    public static CUtility.Marker emptyHandlerF2 = new CUtility.Marker() {};
    public static CUtility.Marker emptyHandlerG = new CUtility.Marker() {};
    public static CUtility.Marker emptyHandlerH = new CUtility.Marker() {};
    
    /**
     * Each evaluator field forwards its four arguments unchanged to one static method below and
     * returns that method's result, so a caller can pass the method wherever a ScalarFunction is
     * expected. None of the target methods read F2FString.
     */
    public static CUtility.ScalarFunction sinTimesCosEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.sinTimesCos(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction cosSinSumEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.cosSinSum(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction reciprocalTenEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.reciprocalTen(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction tanEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.tanFunction(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction quadraticLinearEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.quadraticLinear(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction expEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.expFunction(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction identityEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.identityFunction(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction squarePlusSinEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.squarePlusSin(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction sinEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.sinFunction(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction futureValueEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.futureValue(data, varName, value, F2FString);
        }
    };    
    
    public static CUtility.ScalarFunction presentValueEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.presentValue(data, varName, value, F2FString);
        }
    }; 
    
    public static CUtility.ScalarFunction futureAnnuityEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.futureAnnuityValue(data, varName, value, F2FString);
        }
    };
    
    public static CUtility.ScalarFunction amortizedBalanceEvaluator = new CUtility.ScalarFunction() {
        @Override
        public Result.RealResult evaluate(Object data, String varName, double value, Object F2FString) {
            return MathFunctions2.amortizedBalance(data, varName, value, F2FString);
        }
    };
    
    /**
     * A data argument that is not a CUtility.ViewWindow makes the cast throw ClassCastException.
     * Otherwise the method always returns a success code. varName and f2FString are ignored.
     */
    public static Result.RealResult futureValue(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final CUtility.ViewWindow viewWindow = (CUtility.ViewWindow)data;
        // Computes (1 + value/100/thetaMin)^((thetaMin/yScale)*xMin) + xScale/yMin. The *1.0
        // factors keep these divisions in floating point. For example, with value=12, thetaMin=12,
        // yScale=12 and xMin=1, the power is 1.01^1 = 1.01, and xScale/yMin is added to that.
        result.setValue((Math.pow(value/100.0/viewWindow.thetaMin+1.0,(viewWindow.thetaMin*1.0/viewWindow.yScale)*viewWindow.xMin))+(viewWindow.xScale*1.0/viewWindow.yMin));
        return result; 
    }
    
    public static Result.RealResult presentValue(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final CUtility.ViewWindow viewWindow = (CUtility.ViewWindow)data;
        // T1 is one period's growth at rate value/100 split across thetaMin periods. With value=10
        // and thetaMin=1, T1 is 1.1.
        double function_T1 = 1 + value / 100.0 / viewWindow.thetaMin;
        // g = T1^(thetaMin/yScale) is the growth per payment. When g is 1 the sum is the plain
        // total of the xMin payments.
        double function_T2 = Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale) == 1 ? 1.0 * viewWindow.xMin * viewWindow.yMax :
            (1 - Math.pow(1 / Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale), viewWindow.xMin)) / 
            (Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale) - 1) * viewWindow.yMax;
        // When thetaMax is exactly 0, the sum is multiplied by one more factor of g, which moves
        // every payment one period earlier. Continuing the example, 173.55 becomes about 190.91.
        // Any nonzero thetaMax keeps the sum as it is.
        double pres_t = viewWindow.thetaMax == 0 ? 
            function_T2 * (Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale)) : function_T2;
        // yMin is added unchanged, without being discounted.
        result.setValue(pres_t + viewWindow.yMin);
        return result; 
    }
    
    /**
     * Accumulated sum of xMin payments of yMax, plus xScale. The thetaMax rule and the zero-rate
     * case are the same as in presentValue.
     */
    public static Result.RealResult futureAnnuityValue(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final CUtility.ViewWindow viewWindow = (CUtility.ViewWindow)data;
        // Uses the same T1 and g as presentValue, so the rate split and the exponent
        // thetaMin/yScale must stay in step across all three annuity methods.
        double function_T1 = 1 + value / 100.0 / viewWindow.thetaMin;
        // Sums g^0 through g^(xMin-1) and multiplies by the payment yMax. For example, with g=1.1,
        // xMin=2 and yMax=100, (1.21 - 1)/0.1*100 = 210.
        double function_T2 = Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale) == 1 ? 1.0 * viewWindow.xMin * viewWindow.yMax :
            (Math.pow(Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale), viewWindow.xMin) - 1) / 
            (Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale) - 1) * viewWindow.yMax;
        // When thetaMax is 0, the example becomes 210*1.1 = 231.
        double fut_ann = viewWindow.thetaMax == 0 ? 
             function_T2 * (Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale)) : function_T2;
        // xScale is added as a flat amount, without being grown by g.
        result.setValue(fut_ann + viewWindow.xScale);
        return result;
    }
    
    /**
     * Repeats the futureAnnuityValue sum exactly, then also grows yMin over all xMin periods. Keep
     * any change to the shared annuity steps matched in both methods.
     */
    public static Result.RealResult amortizedBalance(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final CUtility.ViewWindow viewWindow = (CUtility.ViewWindow)data;
        double function_T1 = 1 + value / 100.0 / viewWindow.thetaMin;
        double function_T2 = Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale) == 1 ? 1.0 * viewWindow.xMin * viewWindow.yMax :
            (Math.pow(Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale), viewWindow.xMin) - 1) / 
            (Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale) - 1) * viewWindow.yMax;
        double fut_ann = viewWindow.thetaMax == 0 ?
            function_T2 * (Math.pow(function_T1, viewWindow.thetaMin / viewWindow.yScale)) : function_T2;
        // The exponent xMin*thetaMin/yScale makes the yMin term equal to yMin*g^xMin. For example,
        // with g=1.1, xMin=2, yMin=-500, a nonzero thetaMax and xScale=0, the result is 210 - 605
        // = -395.
        double amort_balance = fut_ann + viewWindow.xScale + viewWindow.yMin * (Math.pow(function_T1, (viewWindow.xMin * viewWindow.thetaMin / viewWindow.yScale)));
        result.setValue(amort_balance);
        return result;
    }
    
    /**
     * data must be a String. A null data or null varName throws NullPointerException before any
     * check.
     */
    public static Result.RealResult sinTimesCos(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        // compareTo returning 0 means an exact character match, so spacing or case variants such
        // as "sin(x) * cos(x)" fall to the error branch. For example, value=0 gives 0.
        if (expr.compareTo("sin(x)*cos(x)") == 0 && varName.equals("x")) {
            result.setValue(Math.sin(value)*Math.cos(value));
        } else {
            // Only the error code changes here, so the value keeps its NaN from construction.
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult cosSinSum(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        // The text "xcos(x)" is evaluated as value*cos(value). For example, value=0 gives cos(0) =
        // 1.
        if (expr.compareTo("cos(sin(x)+xcos(x))") == 0 && varName.equals("x")) {
            result.setValue(Math.cos(Math.sin(value)+value*Math.cos(value)));
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult reciprocalTen(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        // The match needs both the exact text "10/x" and the variable name x before the zero check
        // runs.
        if (expr.compareTo("10/x") == 0 && varName.equals("x")) {
            // Both 0.0 and -0.0 compare equal to 0, so either one reports TI_ERROR_DIVIDE_BY_0 and
            // leaves the value NaN instead of returning an infinity.
            if (value == 0) {
                result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0.getValue());
            } else {
                // For example, value=4 gives 2.5.
                result.setValue(10/value);
            }
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult tanFunction(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        if (expr.compareTo("tan(x)") == 0 && varName.equals("x")) {
            // No pole check is made. Near odd multiples of pi/2, Math.tan returns very large
            // finite values with a success code.
            result.setValue(Math.tan(value));
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult quadraticLinear(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        if (expr.compareTo("x^2+x") == 0 && varName.equals("x")) {
            // Multiplying value by itself avoids Math.pow for the square. For example, value=3
            // gives 9 + 3 = 12.
            result.setValue((value*value)+value);
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult expFunction(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        if (expr.compareTo("e^x") == 0 && varName.equals("x")) {
            // Math.exp overflows to positive infinity for large inputs, and the success code is
            // kept. For example, value=1 gives e, about 2.718.
            result.setValue(Math.exp(value));
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult identityFunction(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        // Only the one-character text "x" matches, and the input is then returned unchanged.
        if (expr.compareTo("x") == 0 && varName.equals("x")) {
            result.setValue(value);
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult squarePlusSin(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        if (expr.compareTo("x^2+sin(x)") == 0 && varName.equals("x")) {
            // For example, value=0 gives 0 + sin(0) = 0, and value=pi/2 gives about 2.467 + 1 =
            // 3.467.
            result.setValue((value*value)+(Math.sin(value)));
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
    
    public static Result.RealResult sinFunction(Object data, String varName, double value, Object f2FString) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS.getValue());
        final String expr = (String)data;
        // For example, value=pi/2 gives 1. The check uses the same exact-text and variable-name
        // rule as the other expression methods.
        if (expr.compareTo("sin(x)") == 0 && varName.equals("x")) {
            result.setValue(Math.sin(value));
        } else {
            result.setErrorCode(CUtility.ErrorCondition.TI_ERROR_OTHER.getValue());
        }
        return result;
    }
   
}
