package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CResults.ComplexResult;
import com.ralrotec.cfoundation.CResults.RealResult;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;

import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_SUCCESS;

public abstract class BuiltinFunctionTable{
    // Function entry that evaluates its arguments with the shared real binary operator
    public static MCFunctions binaryOperatorFunction = new MCFunctions(){
        @Override
        public MCObject evaluate(Object source, ArrayList<MCObject> args, MCObject.ModeSettings mode, Object context){
            return BuiltinFunctionTable.applyBinaryOp(args, mode, context, MathFunctions.realPartOperator);
        }
    };

    private static MCObject realUnaryOverArray(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ComplexUnaryFunction func){
        // The argument count is checked before any type check. A call with the wrong count reports
        // TI_ERROR_ARGUMENT even when the argument types are also wrong.
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = args.get(0);
        // Unlike numericUnaryOverArray, this accepts complex values as well as reals, both for the
        // argument itself and for collection elements.
        if(arg.isNumeric()){
            ComplexResult result = func.applyComplexUnary(arg.Number);
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapComplex(result.getValue());
        }else if(MCObject.isString(arg)){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }else if(MCObject.isMatrix(arg)){
            // Loop through the matrix and apply the function
            MCObject.MCMatrix array = (MCObject.MCMatrix)arg;
            // The capacity is rows times columns, so a 2x3 matrix reserves 6 slots. Elements are
            // appended in stored order, which keeps the result laid out like the input.
            MCObject.MCMatrix result = new MCObject.MCMatrix(array.getRowCount(), array.getColCount(), array.getRowCount() * array.getColCount());
            for(int i = 0; i < array.getElements().size(); i++){
                MCObject ele = array.getElements().get(i);

                // Check that the element is numeric
                if(!ele.isNumeric()){
                    // One non-numeric element fails the whole matrix. The partly built result is
                    // discarded.
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    // The function's own error code is passed on unchanged, so a failure on one
                    // element reports the same error as a failure on a scalar.
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }

                result.getElements().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }else if(MCObject.isList(arg) || MCObject.isLinkedObject(arg)){
            // Iterate over the list and return
            MCObject.MCList array = (MCObject.MCList)arg;
            // An empty list skips the loop and returns an empty list rather than an error.
            MCObject.MCList result = new MCObject.MCList(array.getList().size());
            for(int i = 0; i < array.getList().size(); i++){
                MCObject ele = array.getList().get(i);
                // Check that the element is numeric
                if(!ele.isNumeric()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }
                result.getList().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /*
     * Numeric unary function broadcast over collections. Unlike realUnaryOverArray(), this accepts
     * only real numbers and real elements.
     */
    private static MCObject numericUnaryOverArray(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ComplexUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
        MCObject arg = args.get(0);
        // Only reals are accepted here. A complex scalar falls through to the final
        // TI_ERROR_DATA_TYPE.
        if(arg.isReal()){
            ComplexResult result = func.applyComplexUnary(arg.Number);
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }
            return MCObject.wrapComplex(result.getValue());
        }else if(MCObject.isString(arg)){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }else if(MCObject.isMatrix(arg)){
            MCObject.MCMatrix array = (MCObject.MCMatrix)arg;
            MCObject.MCMatrix result = new MCObject.MCMatrix(array.getRowCount(), array.getColCount(), array.getRowCount() * array.getColCount());
            for(int i = 0; i < array.getElements().size(); i++){
                MCObject ele = array.getElements().get(i);
                if(!ele.isReal()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }
                result.getElements().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }else if(MCObject.isList(arg) || MCObject.isLinkedObject(arg)){
            MCObject.MCList array = (MCObject.MCList)arg;
            MCObject.MCList result = new MCObject.MCList(array.getList().size());
            for(int i = 0; i < array.getList().size(); i++){
                MCObject ele = array.getList().get(i);
                if(!ele.isReal()){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                ComplexResult evalResult = func.applyComplexUnary(ele.Number);
                if(evalResult.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(evalResult.getErrorCode());
                }
                result.getList().add(MCObject.wrapComplex(evalResult.getValue()));
            }
            return result;
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject scalarUnary(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = args.get(0);
        // A null argument reports TI_ERROR_DATA_TYPE rather than throwing. The result is always
        // wrapped as a real.
        if(arg != null && arg.isReal()){
            RealResult result = func.applyRealUnary(arg.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject binaryScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealBinaryFunction func){
        if(args.size() != 2){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);

        // Both arguments must be non-null reals. Any other combination, including lists, reports
        // TI_ERROR_DATA_TYPE.
        if(arg1 != null && arg2 != null && arg1.isReal() && arg2.isReal()){
            RealResult result = func.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }else{
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    private static MCObject ternaryScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealTernaryFunction func){
        if(args.size() != 3){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);
        MCObject arg3 = args.get(2);

        // All three arguments must be non-null reals. There is no list or matrix broadcasting
        // here.
        if(arg1 != null && arg2 != null && arg3 != null && arg1.isReal() && arg2.isReal() && arg3.isReal()){
            RealResult result = func.applyRealTernary(arg1.Number.doubleValue(), arg2.Number.doubleValue(), arg3.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }

        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject quaternaryScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealQuaternaryFunction func){
        if(args.size() != 4){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);
        MCObject arg3 = args.get(2);
        MCObject arg4 = args.get(3);

        // All four arguments must be non-null reals before the function is called.
        if(arg1 != null && arg2 != null && arg3 != null && arg4 != null
                && arg1.isReal() && arg2.isReal() && arg3.isReal() && arg4.isReal()){
            RealResult result = func.applyRealQuaternary(arg1.Number.doubleValue(), arg2.Number.doubleValue(), arg3.Number.doubleValue(), arg4.Number.doubleValue());
            if(result.getErrorCondition() != TI_SUCCESS){
                return MCObject.fromErrorCondition(result.getErrorCode());
            }

            return MCObject.wrapReal(result.getValue());
        }

        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject listUnary(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListUnaryFunction func){
        if(args.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = args.get(0);
        // Only a list is accepted. A real or a matrix reports TI_ERROR_DATA_TYPE without calling
        // the function.
        if(MCObject.isList(arg)){
            return func.applyListUnary((MCObject.MCList)arg);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject listScalarScalar(ArrayList<MCObject> args, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListTernaryMixedFunction func){
        if(args.size() != 3){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = args.get(0);
        MCObject arg2 = args.get(1);
        MCObject arg3 = args.get(2);

        // The first argument must be a list and the other two must be reals. The function receives
        // the last two as MCObject values, not as doubles.
        if(MCObject.isList(arg1) && arg2.isReal() && arg3.isReal()){
            return func.applyListMixed((MCObject.MCList)arg1, arg2, arg3);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject variadicListFunction(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListVariadicFunction function){
        if(list.size() < 2){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }else if(list.size() >= 2 && list.size() < 1000){
            MCObject arg1 = list.get(0);
            ArrayList<MCObject.MCList> rest = new ArrayList<MCObject.MCList>();
            // Every argument from index 1 on must be a list. One non-list among them fails the
            // call before the function is applied.
            for(int i = 1; i < list.size(); i++){
                MCObject arg = list.get(i);
                if(MCObject.isList(arg)){
                    rest.add((MCObject.MCList)arg);
                }else{
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }

            return function.applyListVariadic((MCObject.MCList)arg1, rest);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    private static MCObject binaryListFunction(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListBinaryFunction function){
        if(list.size() == 2){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            // Both arguments must be lists. The function itself receives them without any
            // comparison of their sizes.
            if(MCObject.isList(arg1) && MCObject.isList(arg2)){
                return function.applyListBinary((MCObject.MCList) arg1, (MCObject.MCList) arg2);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    private static MCObject ternaryListFunction(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.ListTernaryFunction function){
        if(list.size() == 3){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            MCObject arg3 = list.get(2);

            // All three arguments must be lists. Any one that is not reports TI_ERROR_DATA_TYPE.
            if(MCObject.isList(arg1) && MCObject.isList(arg2) && MCObject.isList(arg3)){
                return function.applyListTernary((MCObject.MCList) arg1, (MCObject.MCList) arg2, (MCObject.MCList) arg3);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    private static MCObject matrixUnary(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.MatrixUnaryFunction function){
        if(list.size() != 1){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg = list.get(0);
        // Only a matrix is accepted here. Lists and scalars report TI_ERROR_DATA_TYPE.
        if(MCObject.isMatrix(arg)){
            return function.applyMatrixUnary((MCObject.MCMatrix)arg);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    private static MCObject matrixScalarScalar(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.MatrixTernaryFunction function){
        if(list.size() != 3){
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }

        MCObject arg1 = list.get(0);
        MCObject arg2 = list.get(1);
        MCObject arg3 = list.get(2);

        // The first argument must be a matrix and the other two must be reals. They are passed to
        // the function as MCObject values.
        if(MCObject.isMatrix(arg1) && arg2.isReal() && arg3.isReal()){
            return function.applyMatrixTernary((MCObject.MCMatrix)arg1, arg2, arg3);
        }

        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
    }

    /*
     * Applies a real binary function to two reals, elementwise to two lists of equal size, or to
     * each element of a list paired with a real.
     */
    private static MCObject binaryBroadcast(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealBinaryFunction function){
        if(list.size() == 2){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            // Complex numbers are rejected here, before any branch runs, while non-numeric
            // arguments such as lists pass through to the shape checks below. A complex argument
            // therefore reports TI_ERROR_DATA_TYPE even when the other argument is a list.
            if(arg1 != null && arg2 != null && (!arg1.isNumeric() || arg1.isReal()) && (!arg2.isNumeric() || arg2.isReal())){
                if(arg1.isReal() && arg2.isReal()){
                    RealResult result = function.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
                    if(result.getErrorCondition() != TI_SUCCESS){
                        return MCObject.fromErrorCondition(result.getErrorCode());
                    }
                    // Two real scalars produce a value built by complexFromReal, while list
                    // elements below are built by wrapReal. A caller comparing result types should
                    // expect the two forms to differ.
                    return MCObject.complexFromReal(result.getValue());
                }else if(MCObject.isList(arg1) && MCObject.isList(arg2)){
                    MCObject.MCList list1 = (MCObject.MCList)arg1;
                    MCObject.MCList list2 = (MCObject.MCList)arg2;
                    // Both lists must be non-empty before their sizes are compared, so two empty
                    // lists report TI_ERROR_INVALID_DIM rather than returning an empty list. Lists
                    // of sizes 3 and 4 report TI_ERROR_DIM_MISMATCH before any element is
                    // evaluated.
                    if(list1.getList().size() > 0 && list2.getList().size() > 0){
                        if(list1.getList().size() != list2.getList().size()){
                            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                        }
                        MCObject.MCList result = new MCObject.MCList();
                        for(int i = 0; i < list1.getList().size(); i++){
                            MCObject item1 = list1.getList().get(i);
                            MCObject item2 = list2.getList().get(i);

                            // The first non-real pair stops the whole call, so a partly filled
                            // result is never returned.
                            if(!item1.isReal() || !item2.isReal()){
                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                            }
                            RealResult item = function.applyRealBinary(item1.Number.doubleValue(), item2.Number.doubleValue());
                            if(item.getErrorCondition() != TI_SUCCESS){
                                return MCObject.fromErrorCondition(item.getErrorCode());
                            }

                            result.getList().add(MCObject.wrapReal(item.getValue()));
                        }
                        return result;
                    }else{
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                    }
                }else if(MCObject.isList(arg1) && arg2.isReal()){
                    MCObject.MCList items = (MCObject.MCList)arg1;
                    // An empty list reports TI_ERROR_INVALID_DIM instead of returning an empty
                    // list.
                    if(items.getList().size() > 0){
                        if(!arg2.isNumeric() || arg2.isReal()){
                            MCObject.MCList result = new MCObject.MCList();
                            // Each element is paired with the same real scalar. The element comes
                            // first, so for a list L and a real r the function receives (element,
                            // r).
                            for(MCObject item : items.getList()){
                                if(item.isReal()){
                                    RealResult evalResult = function.applyRealBinary(item.Number.doubleValue(), arg2.Number.doubleValue());
                                    if(evalResult.getErrorCondition() != TI_SUCCESS){
                                        return MCObject.fromErrorCondition(evalResult.getErrorCode());
                                    }
                                    result.getList().add(MCObject.wrapReal(evalResult.getValue()));
                                }else{
                                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                                }
                            }
                            return result;
                        }
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }else if(arg1.isReal() && MCObject.isList(arg2)){
                    MCObject.MCList items = (MCObject.MCList)arg2;
                    if(items.getList().size() > 0){
                        if(!arg1.isNumeric() || arg1.isReal()){
                            MCObject.MCList result = new MCObject.MCList();
                            // The scalar comes first here, so for a real r and a list L the
                            // function receives (r, element). The argument order is kept for
                            // functions where order matters.
                            for(MCObject item : items.getList()){
                                if(item.isReal()){
                                    RealResult evalResult = function.applyRealBinary(arg1.Number.doubleValue(), item.Number.doubleValue());
                                    if(evalResult.getErrorCondition() != TI_SUCCESS){
                                        return MCObject.fromErrorCondition(evalResult.getErrorCode());
                                    }
                                    result.getList().add(MCObject.wrapReal(evalResult.getValue()));
                                }else{
                                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                                }
                            }
                            return result;
                        }
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    /*
     * Applies a real unary function to a real number, or elementwise to a list of real numbers.
     */
    private static MCObject numericScalarOverList(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealUnaryFunction unaryFunction){
        if(list.size() == 1){
            MCObject arg = list.get(0);
            // A null argument is not a list either, so it ends at TI_ERROR_DATA_TYPE.
            if(arg != null && arg.isReal()){
                RealResult result = unaryFunction.applyRealUnary(arg.Number.doubleValue());
                if(result.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(result.getErrorCode());
                }
                return MCObject.wrapReal(result.getValue());
            }else if(MCObject.isList(arg)){
                MCObject.MCList list1 = (MCObject.MCList)arg;
                // The result is presized to the input length. An empty list yields an empty list,
                // whereas binaryBroadcast rejects empty lists.
                MCObject.MCList result = new MCObject.MCList(list1.getList().size());
                for(int i = 0; i < list1.getList().size(); i++){
                    MCObject item = list1.getList().get(i);
                    // Elements must be real. Complex elements report TI_ERROR_DATA_TYPE.
                    if(item.isReal()){
                        RealResult temp = unaryFunction.applyRealUnary(item.Number.doubleValue());
                        if(temp.getErrorCondition() != TI_SUCCESS){
                            return MCObject.fromErrorCondition(temp.getErrorCode());
                        }
                        result.getList().add(MCObject.wrapReal(temp.getValue()));
                    }else{
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }
                return result;
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

    private static MCObject binaryScalarOrRange(ArrayList<MCObject> list, final MCObject.ModeSettings mode, final Object context, MCFunctions.RealBinaryFunction binaryFunction){
        // With two arguments the result is a single real. With three arguments it is a list of the
        // third argument's size. Any other count reports TI_ERROR_ARGUMENT.
        if(list.size() == 2){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);

            if(arg1.isReal() && arg2.isReal()){
                RealResult result = binaryFunction.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
                if(result.getErrorCondition() != TI_SUCCESS){
                    return MCObject.fromErrorCondition(result.getErrorCode());
                }
                return MCObject.wrapReal(result.getValue());
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }else if(list.size() == 3){
            MCObject arg1 = list.get(0);
            MCObject arg2 = list.get(1);
            MCObject arg3 = list.get(2);

            if(arg1.isReal() && arg2.isReal() && arg3.isReal()){
                // The third argument is the number of results and must be a positive integer
                if(arg3.Number.doubleValue() < 1 || !CUtility.isInteger(arg3.Number.doubleValue())){
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                }

                MCObject.MCList result = new MCObject.MCList();
                // The same two arguments are passed on every iteration. The elements can only
                // differ if the function returns different values for repeated calls with the same
                // input.
                for(long i = 0; i < arg3.Number.doubleValue(); i++){
                    RealResult evalResult = binaryFunction.applyRealBinary(arg1.Number.doubleValue(), arg2.Number.doubleValue());
                    if(evalResult.getErrorCondition() != TI_SUCCESS){
                        return MCObject.fromErrorCondition(evalResult.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(evalResult.getValue()));
                }
                return result;
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }

}
