/*
 * Declares the contract for callable functions and the typed shapes they can take. Every function
 * implements applyFunction, which receives the caller, the argument objects, the mode settings and
 * one extra parameter. apply forwards to it as a default. The nested interfaces each add one typed
 * entry point by argument kind and count. The combined ones extend several, so a single
 * implementation can accept more than one arity.
 */
package com.ralrotec.mcfunction;

import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/** Function interface with typed variants for real, complex, list and matrix arguments.
 */

public interface MCFunctions {


    MCObject applyFunction(Object caller, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object specialParam);

    /**
     * Default pass-through; an implementation can override it to act before or after
     * applyFunction.
     */
    default MCObject apply(Object caller, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object specialParam) {
        return applyFunction(caller, args, settings, specialParam);
    }

    /**
     * Declares no method, so it only marks a function that has no typed entry point.
     */
    interface EmptyFunction{
    }

    interface RealUnaryFunction{

        Result.RealResult applyRealUnary(double arg0);
    }

    interface RealBinaryFunction {

        Result.RealResult applyRealBinary(double arg0, double arg1);
    }

    interface RealTernaryFunction {

        Result.RealResult applyRealTernary(double arg0, double arg1, double arg2);
    }

    interface RealQuaternaryFunction {

        Result.RealResult applyRealQuaternary(double arg0, double arg1, double arg2, double arg3);
    }

    /**
     * Covers one, two and four real arguments but not three.
     */
    interface RealMixedFunction extends RealUnaryFunction, RealBinaryFunction, RealQuaternaryFunction {
    }

    interface RealTernaryQuaternaryFunction extends RealTernaryFunction, RealQuaternaryFunction {
    }

    interface RealBinaryTernaryFunction extends RealBinaryFunction, RealTernaryFunction{
    }

    interface RealUnaryTernaryFunction extends RealUnaryFunction, RealTernaryFunction{
    }


    interface ComplexUnaryFunction{

        Result.ComplexResult applyComplexUnary(Complex arg0);
    }

    interface ListUnaryFunction {

        MCObject applyListUnary(MCObject.MCList arg0);
    }

    interface ListBinaryFunction {

        MCObject applyListBinary(MCObject.MCList arg0, MCObject.MCList arg1);
    }

    interface ListTernaryFunction {

        MCObject applyListTernary(MCObject.MCList arg0, MCObject.MCList arg1, MCObject.MCList arg2);
    }

    /**
     * Only the first argument must be a list; the other two are any MCObject.
     */
    interface ListTernaryMixedFunction {

        MCObject applyListMixed(MCObject.MCList arg0, MCObject arg1, MCObject arg2);
    }

    /**
     * Takes at least one list: the first separately and any further lists in rest.
     */
    interface ListVariadicFunction {

        MCObject applyListVariadic(MCObject.MCList first, ArrayList<MCObject.MCList> rest);
    }

    interface ListMixedUnaryFunction extends ListTernaryMixedFunction, ListUnaryFunction {
    }

    interface ListBinaryTernaryFunction extends ListBinaryFunction, ListTernaryFunction{
    }

    interface ListUnaryBinaryFunction extends ListUnaryFunction, ListBinaryFunction {

    }

    interface ListVariadicUnaryFunction extends ListVariadicFunction, ListUnaryFunction {

    }

    interface MatrixUnaryFunction {

        MCObject applyMatrixUnary(MCObject.MCMatrix arg0);
    }

    interface MatrixTernaryFunction {

        /**
         * Takes a matrix plus two arguments of any MCObject kind.
         */
        MCObject applyMatrixTernary(MCObject.MCMatrix arg0, MCObject arg1, MCObject arg2);
    }
}
