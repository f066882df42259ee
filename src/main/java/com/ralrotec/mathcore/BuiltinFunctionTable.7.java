package com.ralrotec.mathcore;

import com.ralrotec.mcfunction.MCFunctions;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/**
 * Holds the builtin functions as shared MCFunctions instances. Most take one argument, a real or a
 * string, and look it up in the shared PeriodicTable. Failures come back as MCObject error values,
 * not as exceptions.
 */
public abstract class BuiltinFunctionTable {

    private static PeriodicTable helper;
    /**
     * Builds the shared PeriodicTable on the first call and returns that same object on every
     * later call, so all functions below read one table.
     */
    public static PeriodicTable getInstance() {
        if(helper != null)
            return helper;

        helper = new PeriodicTable();
        return helper;
    }

    /**
     * Passes every argument to applyBinaryOp with MathFunctions.realPartOperator, so it needs
     * exactly two arguments. One argument, or three, gives TI_ERROR_ARGUMENT.
     */
    public static MCFunctions absoluteValueDispatch = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            return applyBinaryOp(arguments, settings, context, MathFunctions.realPartOperator);
        }
    };

    /**
     * The argument list goes to ListStatFunctions unchanged. This wrapper checks neither the count
     * nor the types of the arguments.
     */
    public static MCFunctions listMedian = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            return ListStatFunctions.median(arguments);
        }
    };

    public static MCFunctions listStdDev = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            return ListStatFunctions.standardDeviation(arguments);
        }
    };

    public static MCFunctions listVariance = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            return ListStatFunctions.variance(arguments);
        }
    };

    /**
     * Takes exactly one argument. A real is looked up with getGroup and a string with
     * getGroupBySymbol. Any other type gives TI_ERROR_DATA_TYPE, and any other count gives
     * TI_ERROR_ARGUMENT.
     */
    public static MCFunctions gammaFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    // A failed lookup is passed on with the lookup's own error code, so the caller
                    // sees why the table refused the key.
                    Result.RealResult result = getInstance().getGroup(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    // The cast relies on isString being true only for MCString objects.
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getGroupBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same shape as gammaFunction, but the lookups are getPeriod and getPeriodBySymbol.
     */
    public static MCFunctions besselFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getPeriod(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getPeriodBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same shape as gammaFunction, but the lookups are getMass and getMassBySymbol.
     */
    public static MCFunctions errorFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMass(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMassBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getMeltingPoint or getMeltingPointBySymbol. Unlike the lookups above, a successful
     * lookup that holds NaN becomes TI_ERROR_UNKNOWN.
     */
    public static MCFunctions digammaFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMeltingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        // Reached only for NaN, the one double that is not equal to itself. The
                        // lookup succeeded, but the table has no figure for this entry.
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMeltingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getBoilingPoint or getBoilingPointBySymbol, with the same NaN-to-TI_ERROR_UNKNOWN
     * rule as digammaFunction.
     */
    public static MCFunctions lgammaFunction = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getBoilingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getBoilingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getMeltingPoint and applies 1.8 * x + 32, the Celsius-to-Fahrenheit formula. For
     * example, 100 gives 212 and -40 gives -40.
     */
    public static MCFunctions kelvinToFahrenheit = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMeltingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    // The NaN test must stay before this line. NaN would pass through the
                    // arithmetic and come back as an ordinary real instead of TI_ERROR_UNKNOWN.
                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMeltingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getBoilingPoint and applies the same 1.8 * x + 32 formula. For example, 0 gives 32.
     */
    public static MCFunctions celsiusToFahrenheit = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getBoilingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getBoilingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(1.8 * result.getValue() + 32.0);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getMeltingPoint and adds 273.15, the Celsius-to-Kelvin offset. For example, 0 gives
     * 273.15 and -273.15 gives 0.
     */
    public static MCFunctions fahrenheitToKelvin = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getMeltingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    // As with the Fahrenheit functions, the NaN check above must come first, or
                    // NaN + 273.15 would be returned as a value.
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getMeltingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getBoilingPoint and adds the same 273.15 offset. For example, 100 gives 373.15.
     */
    public static MCFunctions celsiusToKelvin = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getBoilingPoint(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }

                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getBoilingPointBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    // NaN means the value is not known
                    if(result.getValue() != result.getValue()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_UNKNOWN);
                    }
                    return MCObject.wrapReal(result.getValue() + 273.15);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Looks up getDensity or getDensityBySymbol. There is no NaN check here, so a NaN in the table
     * is returned as a real.
     */
    public static MCFunctions unitConversion = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(object.isReal()) {
                    Result.RealResult result = getInstance().getDensity(object.Number.getReal());
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else if(MCObject.isString(object)) {
                    String arg = ((MCObject.MCString) object).getString();
                    Result.RealResult result = getInstance().getDensityBySymbol(arg);
                    if(result.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(result.getErrorCode());
                    }

                    return MCObject.wrapReal(result.getValue());
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Accepts only a string; a real argument gives TI_ERROR_DATA_TYPE. It parses the string with
     * computeComposition and returns state.value.
     */
    public static MCFunctions matrixDimensions = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(MCObject.isString(object)) {

                    String arg = ((MCObject.MCString) object).getString();

                    CUtility.EvalState state =  getInstance().computeComposition(arg);
                    if(state.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        // EvalState exposes its code as the errorCode field, not through a getter
                        // as Result does.
                        return MCObject.fromStatusCode(state.errorCode);
                    }

                    return MCObject.wrapReal(state.value);
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Parses the string like matrixDimensions. It then returns one real per parsed entry, taken
     * from that entry's amount.
     */
    public static MCFunctions matrixToList = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(MCObject.isString(object)) {

                    String arg = ((MCObject.MCString) object).getString();

                    CUtility.EvalState state =  getInstance().computeComposition(arg);
                    if(state.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(state.errorCode);
                    }

                    MCObject.MCList list = new MCObject.MCList();
                    // Only the first state.position entries are read, so slots past that count are
                    // never touched. A parse with zero entries gives an empty list, not an error.
                    for(int i = 0 ; i<state.position; ++i) {
                        list.getList().add(MCObject.wrapReal(state.entries[i].amount));
                    }

                    return list;
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Parses the string like matrixDimensions. It returns a dictionary titled with the input
     * string, with one key per parsed entry's symbol.
     */
    public static MCFunctions matrixToDictionary = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object controller, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context) {
            if(arguments.size() == 1) {
                MCObject object = arguments.get(0);

                if(MCObject.isString(object)) {

                    MCObject.MCString string = (MCObject.MCString)object;

                    String arg = string.getString();

                    CUtility.EvalState state =  getInstance().computeComposition(arg);
                    if(state.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(state.errorCode);
                    }

                    MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
                    // The title is the input string exactly as typed.
                    dictionary.Title = string.getString();

                    for(int i = 0 ; i<state.position; ++i) {
                        // Each value is a three-item list in the fixed order count, mass,
                        // fraction. Anything that reads the dictionary depends on those positions.
                        MCObject.MCList list = new MCObject.MCList();
                        list.getList().add(MCObject.wrapReal(state.entries[i].count));
                        list.getList().add(MCObject.wrapReal(state.entries[i].mass));
                        list.getList().add(MCObject.wrapReal(state.entries[i].fraction));
                        String orderString = state.entries[i].symbol;
                        // The map and the order list are updated together, so each entry adds one
                        // key and one order item.
                        dictionary.getDictionary().put(orderString,list);
                        dictionary.getOrder().add(orderString);
                    }

                    return dictionary;
                }
                else {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    // Applies a binary real function to two reals, a real and a list, or two lists of equal length
    public static MCObject applyBinaryOp(ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object context, MCFunctions.RealBinaryFunction binaryFunction) {
        if(arguments.size() == 2) {
            MCObject first = arguments.get(0);
            MCObject second = arguments.get(1);

            // The real-and-real case wraps its result with wrapDouble, while the list cases below
            // use wrapReal for each element.
            if(first.isReal() && second.isReal()) {
                Result.RealResult result = binaryFunction.applyRealBinary(first.Number.getReal(), second.Number.getReal());
                // This branch compares the raw code with TI_SUCCESS.getValue(); the list branches
                // compare error conditions instead.
                if(result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                    return MCObject.fromStatusCode(result.getErrorCode());
                }

                return MCObject.wrapDouble(result.getValue());
            }
            else if(first.isReal() && MCObject.isList(second)) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject.MCList listt = (MCObject.MCList)second;

                // An empty list is rejected with TI_ERROR_INVALID_DIM instead of producing an
                // empty result.
                if (listt.getList().size() < 1) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }

                for (int ii = 0; ii < listt.getList().size(); ii++) {
                    MCObject value = (MCObject) listt.getList().get(ii);

                    // The first non-real element fails the whole call, and results already
                    // computed are dropped.
                    if (!value.isReal()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    // The scalar stays the first operand, so the argument order is kept for
                    // functions where the order matters.
                    Result.RealResult real = binaryFunction.applyRealBinary(first.Number.getReal(), value.Number.getReal());
                    if (real.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(real.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(real.getValue()));
                }
                return result;

            }
            else if(MCObject.isList(first) && second.isReal()) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject.MCList listt = (MCObject.MCList)first;

                if (listt.getList().size() < 1) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }

                for (int ii = 0; ii < listt.getList().size(); ii++) {
                    MCObject value = (MCObject) listt.getList().get(ii);

                    if (!value.isReal()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    // Here the list element is the first operand and the scalar the second. For
                    // example, {1,2} with 5 gives f(1,5) and f(2,5).
                    Result.RealResult real = binaryFunction.applyRealBinary(value.Number.getReal(), second.Number.getReal());
                    if (real.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromErrorCode(real.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(real.getValue()));
                }
                return result;
            }
            else if(MCObject.isList(first) && MCObject.isList(second)) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject.MCList listt = (MCObject.MCList)first;
                MCObject.MCList second_listt = (MCObject.MCList)second;

                // Emptiness is checked before length. An empty list paired with a non-empty one
                // gives TI_ERROR_INVALID_DIM, not TI_ERROR_DIM_MISMATCH.
                if ((listt.getList().size() < 1) || (second_listt.getList().size() < 1)) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
                }

                if(listt.getList().size() != second_listt.getList().size()) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                }

                // Elements are paired by index. For example, {1,2} and {3,4} give f(1,3) and
                // f(2,4).
                for (int ii = 0; ii < listt.getList().size(); ii++) {
                    MCObject value = (MCObject) listt.getList().get(ii);

                    MCObject second_value = (MCObject) second_listt.getList().get(ii);

                    if (!value.isReal() || !second_value.isReal()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    Result.RealResult real = binaryFunction.applyRealBinary(value.Number.getReal(), second_value.Number.getReal());
                    if (real.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(real.getErrorCode());
                    }
                    result.getList().add(MCObject.wrapReal(real.getValue()));
                }
                return result;
            }
            else {
                // Any other pairing, such as a string with a real or a list, gives
                // TI_ERROR_DATA_TYPE.
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        // Any argument count other than two gives TI_ERROR_ARGUMENT.
        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
    }
}
