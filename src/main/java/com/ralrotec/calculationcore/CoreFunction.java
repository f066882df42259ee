package com.ralrotec.calculationcore;

import android.util.MutableInt;

import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;

/**
 * Common Interface for Function providers
 */
public interface CoreFunction {
    /**
     * Interface for complex computing function
     */
    interface ComplexFunction extends CoreFunction {
        /**
         * Computes a complex result from a complex argument.
         */
        Result.ComplexResult apply(Complex value);
    }

    /**
     * Interface for real computing functions
     */
    interface RealFunction extends CoreFunction {
        /**
         * Computes a real result from a double argument.
         */
        Result.RealResult apply(double value);
    }

    /**
     * Interface for recursive function evaluation
     */
    interface Callback extends CoreFunction {
        /**
         * Receives the core, the current token node and expression, a state flag and an extra
         * argument, and returns an untyped result.
         */
        Object apply(CalculationCoreBase core, CObject.TokenNode node, CObject.Expression expression, CalculationCoreBase.StateFlag flag, Object arg);
    }

    /**
     * Interface for extended recursive function and computing evaluation
     */
    interface ExtendedCallback extends CoreFunction {
        /**
         * The token position is passed as a MutableInt, so the callee can change it.
         */
        Object apply(CalculationCoreBase core, CObject.TokenNode node, CObject.Expression expression, MutableInt tok, int token, CalculationCoreBase.StateFlag flag, Object arg);
    }
}
