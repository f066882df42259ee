package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.cfoundation.Result.TextResult;
import com.ralrotec.mathcore.MathFunctions;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/**
 * Static table of built-in function handlers. Each handler checks the argument count first and the
 * argument types second: a wrong count returns TI_ERROR_ARGUMENT, a wrong type returns
 * TI_ERROR_DATA_TYPE, and a failed computation returns the error that computation reported.
 */
public abstract class BuiltinFunctionTable {
    /**
     * Passes the arguments to applyBinaryOp with absoluteValue as the operation, so the count and
     * type checks happen there.
     */
    public static MathFunctions absoluteValueDispatch = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            return BuiltinFunctionTable.applyBinaryOp(arguments, settings, equationTable,
                    ScalarFunctions.absoluteValue);
        }
    };

    /**
     * The list statistics receive the full argument list with no count or type check here, and
     * settings and equationTable are not passed on.
     */
    public static MathFunctions listMedian = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            return ListStatFunctions.median(arguments);
        }
    };

    public static MathFunctions listStdDev = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            return ListStatFunctions.standardDeviation(arguments);
        }
    };

    public static MathFunctions listVariance = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            return ListStatFunctions.variance(arguments);
        }
    };

    /**
     * Binomial probability mass. See the branches below for the two-argument and three-argument
     * forms.
     */
    public static MathFunctions sequenceG = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This handler has two forms. (n, p) gives the whole distribution as a list, and (n,
            // p, k) gives the value at k, where k may be a number or a list.
            if (arguments.size() == 2) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                if (nExpr.isNumber() && pExpr.isNumber()) {
                    // the result holds one entry per value from 0 to n
                    if (nExpr.Number.getValue() > 1000.0) {
                        // This check runs before any entry is computed, so the list never holds
                        // more than 1001 entries.
                        return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_MEMORY);
                    }
                    // The counter is an int compared against the double n, so a fractional n is
                    // cut down. Both n = 4 and n = 4.5 give five entries, for k = 0 through 4, and
                    // a negative n gives an empty list. The cap above keeps i within 0 to 1000.
                    for (int i = 0; i <= nExpr.Number.getValue();
                         i++) {
                        RealResult distribution = ProbabilityDistributions.binomialPmfValue(
                                nExpr.Number.getValue(), pExpr.Number.getValue(), (double) i);
                        // The first entry whose status is not success ends the call with that
                        // error, and the entries already computed are dropped.
                        if (distribution.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(
                                    distribution.getError());
                        }
                        // Values are appended in k order, so index i of the result holds the mass
                        // at k = i.
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    // This is reached when n or p is not a number, including when either one is a
                    // list.
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (arguments.size() == 3) {
                MCObject nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                MCObject kExpr = arguments.get(2);
                if (nExpr.isNumber() && pExpr.isNumber() && kExpr.isNumber()) {
                    // When all three arguments are numbers, ternaryScalar does the work with
                    // binomialPmf instead of it being computed here.
                    return BuiltinFunctionTable.ternaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.binomialPmf);
                } else if (nExpr.isNumber() && pExpr.isNumber() && MCObject.isList(kExpr)) {
                    // Only k may be a list. Each entry uses the same n and p, and the result keeps
                    // the order of kList, so an empty kList gives an empty list.
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList kList = (MCObject.MCList) kExpr;
                    for (MCObject kEntry : kList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.binomialPmfValue(nExpr.Number.getValue(), pExpr.Number.getValue(), kEntry.Number.getValue());
                        if (distribution.getStatus() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    // This is also reached when n or p is a list, because only the third argument
                    // may be a list.
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            // Any count other than 2 or 3, including no arguments, is an argument error.
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Same shape as sequenceG, but every value comes from the binomial cumulative distribution.
     * For n = 2 the two-argument form returns the cumulative values at k = 0, 1 and 2.
     */
    public static MathFunctions sequenceH = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 2) {
                MCObject.MCList result = new MCObject.MCList();
                MCObject
                        nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                if (nExpr.isNumber() && pExpr.isNumber()) {
                    // the result holds one entry per value from 0 to n
                    if (nExpr.Number.getValue() > 1000.0) {
                        // This is the same 1000 cap as in sequenceG, so both lists have the same
                        // maximum length.
                        return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_MEMORY);
                    }
                    for (int i = 0; i <= nExpr.Number.getValue();
                         i++) {
                        RealResult distribution = ProbabilityDistributions.binomialCdfValue(
                                nExpr.Number.getValue(), pExpr.Number.getValue(), (double) i);
                        if (distribution.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(
                                    distribution.getError());
                        }
                        // Index i holds the cumulative value at k = i, so for a non-negative n the
                        // last entry is the value at the whole part of n.
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            } else if (arguments.size() == 3) {
                MCObject nExpr = arguments.get(0);
                MCObject pExpr = arguments.get(1);
                MCObject kExpr = arguments.get(2);
                if (nExpr.isNumber() && pExpr.isNumber() && kExpr.isNumber()) {
                    return BuiltinFunctionTable.ternaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.binomialCdf);
                } else if (nExpr.isNumber() && pExpr.isNumber() && MCObject.isList(kExpr)) {
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList kList = (MCObject.MCList) kExpr;
                    for (MCObject kEntry : kList.getValue()) {
                        // A failure at any k ends the call with that error, and values already
                        // computed for earlier entries are dropped.
                        RealResult distribution = ProbabilityDistributions.binomialCdfValue(nExpr.Number.getValue(), pExpr.Number.getValue(), kEntry.Number.getValue());
                        if (distribution.getStatus() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Poisson probability mass with exactly two arguments. The first must be a number. The second
     * may be a number or a list, and a list is mapped entry by entry with the first argument held
     * fixed.
     */
    public static MathFunctions elementwiseG = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 2) {
                MCObject xExpr = arguments.get(0);
                MCObject lExpr = arguments.get(1);
                if (xExpr.isNumber() && lExpr.isNumber()) {
                    return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.poissonPmf);
                } else if (xExpr.isNumber() && MCObject.isList(lExpr)) {
                    // A list in the first position is not accepted; that case falls through to the
                    // data type error below. An empty second list gives an empty result.
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList lList = (MCObject.MCList) lExpr;
                    for (MCObject lEntry : lList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.poissonPmfValue(xExpr.Number.getValue(), lEntry.Number.getValue());
                        if (distribution.getStatus() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Poisson cumulative counterpart of elementwiseG, with the same argument rules: two arguments,
     * the first a number and the second a number or a list.
     */
    public static MathFunctions elementwiseH = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 2) {
                MCObject xExpr = arguments.get(0);
                MCObject lExpr = arguments.get(1);
                if (xExpr.isNumber() && lExpr.isNumber()) {
                    return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                            ProbabilityDistributions.poissonCdf);
                } else if (xExpr.isNumber() && MCObject.isList(lExpr)) {
                    MCObject.MCList result = new MCObject.MCList();
                    MCObject.MCList lList = (MCObject.MCList) lExpr;
                    for (MCObject lEntry : lList.getValue()) {
                        RealResult distribution = ProbabilityDistributions.poissonCdfValue(xExpr.Number.getValue(), lEntry.Number.getValue());
                        if (distribution.getStatus() !=
                                CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.makeError(distribution.getError());
                        }
                        result.getValue().add(
                                MCObject.makeNumberValue(distribution.getValue()));
                    }
                    return result;
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Geometric probability mass. The first argument must be a number, and the second may be a
     * number or a list that is mapped entry by entry.
     */
    public static MathFunctions elementwiseI =
            new MathFunctions() {
                @Override
                public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
                    if (arguments.size() == 2) {
                        MCObject rExpr = arguments.get(0);
                        MCObject pExpr = arguments.get(1);
                        if (rExpr.isNumber() && pExpr.isNumber()) {
                            return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                                    ProbabilityDistributions.geometricPmf);
                        } else if (rExpr.isNumber() && MCObject.isList(pExpr)) {
                            MCObject.MCList result = new MCObject.MCList();
                            MCObject.MCList pList = (MCObject.MCList) pExpr;
                            for (MCObject pEntry : pList.getValue()) {
                                RealResult distribution = ProbabilityDistributions.geometricPmfValue(rExpr.Number.getValue(), pEntry.Number.getValue());
                                if (distribution.getStatus() !=
                                        CUtility.ErrorCondition.TI_SUCCESS) {
                                    return MCObject.makeError(distribution.getError());
                                }
                                result.getValue().add(
                                        MCObject.makeNumberValue(distribution.getValue()));
                            }
                            return result;
                        } else {
                            return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }
                    // Any count other than two is an argument error.
                    return MCObject.makeErrorStatus(
                            CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                }
            };

    /**
     * Geometric cumulative counterpart of elementwiseI, with the same argument rules.
     */
    public static MathFunctions elementwiseJ =
            new MathFunctions() {
                @Override
                public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
                    if (arguments.size() == 2) {
                        MCObject rExpr = arguments.get(0);
                        MCObject pExpr = arguments.get(1);
                        if (rExpr.isNumber() && pExpr.isNumber()) {
                            return BuiltinFunctionTable.binaryScalar(arguments, settings, equationTable,
                                    ProbabilityDistributions.geometricCdf);
                        } else if (rExpr.isNumber() && MCObject.isList(pExpr)) {
                            MCObject.MCList result = new MCObject.MCList();
                            MCObject.MCList pList = (MCObject.MCList) pExpr;
                            for (MCObject pEntry : pList.getValue()) {
                                RealResult distribution = ProbabilityDistributions.geometricCdfValue(rExpr.Number.getValue(), pEntry.Number.getValue());
                                if (distribution.getStatus() !=
                                        CUtility.ErrorCondition.TI_SUCCESS) {
                                    return MCObject.makeError(distribution.getError());
                                }
                                result.getValue().add(
                                        MCObject.makeNumberValue(distribution.getValue()));
                            }
                            return result;
                        } else {
                            return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }
                    return MCObject.makeErrorStatus(
                            CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                }
            };

    /**
     * With no arguments this returns one random number. With one argument n it returns a list of n
     * random numbers.
     */
    public static MathFunctions randomVector = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 0) {
                RealResult random = ProbabilityMath.random();
                if (random.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                    return MCObject.makeError(random.getError());
                }
                return MCObject.makeNumberValue(random.getValue());
            } else if (arguments.size() == 1) {
                MCObject rangeExpr = arguments.get(0);
                if (rangeExpr.isNumber()) {
                    // the count must be a whole number of at least 1
                    if (CUtility.isInteger(rangeExpr.Number.getValue()) &&
                            (!(rangeExpr.Number.getValue() < 1.0))) {
                        // With n = 3 the result is a list of three draws. Both n = 2.5 and n = 0
                        // give a domain error instead.
                        MCObject.MCList result = new MCObject.MCList();
                        // The counter is a long, so it is compared against the count without being
                        // narrowed to int.
                        for (long i = 0L; i < rangeExpr.Number.getValue();
                             i += 1L) {
                            // Each pass takes a new draw. A failed draw ends the call with its
                            // error and drops the draws already made.
                            RealResult random = ProbabilityMath.random();
                            if (random.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                                return MCObject.makeError(random.getError());
                            }
                            result.getValue().add(
                                    MCObject.makeNumberValue(random.getValue()));
                        }
                        return result;
                    } else {
                        return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                    }
                } else {
                    // A list or any other count that is not a number is a data type error rather
                    // than a domain error.
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            // Two or more arguments is an argument error.
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * randomWithA through randomWithF only choose a shared helper and an operation. The argument
     * count and type checks happen inside that helper.
     */
    public static MathFunctions randomWithA = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments,
                                      MCObject.ModeSettings settings, Object equationTable) {
            return BuiltinFunctionTable.binaryBroadcast(arguments, settings, equationTable,
                    ProbabilityMath.permutation);
        }
    };

    public static MathFunctions randomWithB = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            return BuiltinFunctionTable.binaryBroadcast(arguments, settings, equationTable,
                    ProbabilityMath.combination);
        }
    };

    public static MathFunctions randomWithC = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant,
                                      ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            // This one goes through scalarUnaryOverList, so it takes a different argument shape
            // from the binary helpers around it.
            return BuiltinFunctionTable.scalarUnaryOverList(arguments, settings, equationTable,
                    ProbabilityMath.factorial);
        }
    };

    public static MathFunctions randomWithD = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            // randomWithD, randomWithE and randomWithF all use binaryScalarOrRange and differ only
            // in the operation passed.
            return BuiltinFunctionTable.binaryScalarOrRange(arguments, settings, equationTable,
                    ProbabilityMath.randomInteger);
        }
    };

    public static MathFunctions randomWithE = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object
                                              constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings,
                                      Object equationTable) {
            return BuiltinFunctionTable.binaryScalarOrRange(arguments, settings, equationTable,
                    ProbabilityMath.randomNormal);
        }
    };

    public static MathFunctions randomWithF = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            return BuiltinFunctionTable.binaryScalarOrRange(arguments, settings, equationTable, ProbabilityMath.randomBinomial);
        }
    };

    /**
     * Requires exactly two numbers, which are passed to shuffledRange in the order given. A list
     * in either position is a data type error.
     */
    public static MathFunctions binaryK =
            new MathFunctions() {
                @Override
                public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
                    if (arguments.size() == 2) {
                        MCObject lowerExpr = arguments.get(0);
                        MCObject upperExpr = arguments.get(1);
                        if (lowerExpr.isNumber() && upperExpr.isNumber()) {
                            return ProbabilityMath.shuffledRange(lowerExpr.Number.getValue(),
                                    upperExpr.Number.getValue());
                        } else {
                            return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                        }
                    }
                    return MCObject.makeErrorStatus(
                            CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                }
            };

    /**
     * lookupConstantA through lookupConstantF share one pattern. A number selects an entry by
     * index, a string selects it by key, and anything else is a data type error. A failed lookup
     * returns its own error unchanged.
     */
    public static MathFunctions lookupConstantA = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    TextResult lookup = BuiltinFunctionTable.getInstance().nameByIndex(nExpr.Number.getValue());
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    // The key is the text of the string argument, passed on as it stands.
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().nameByKey(name);
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            // Exactly one argument is required, so none or two or more give an argument error.
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MathFunctions lookupConstantB = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant,
                                      ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Same lookup as lookupConstantA, but reads the symbol entry instead of the
                    // name.
                    TextResult lookup = BuiltinFunctionTable.getInstance().symbolByIndex(nExpr.Number.getValue());
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().symbolByKey(name);
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MathFunctions lookupConstantC = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Reads the unit entry, with the same index and key rules.
                    TextResult lookup = BuiltinFunctionTable.getInstance().unitByIndex(nExpr.Number.getValue());
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().unitByKey(name);
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MathFunctions lookupConstantD = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject> arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Reads the category entry, with the same index and key rules.
                    TextResult lookup = BuiltinFunctionTable.getInstance().categoryByIndex(nExpr.Number.getValue());
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().categoryByKey(name);
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    public static MathFunctions lookupConstantE = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Reads the description entry, with the same index and key rules.
                    TextResult lookup = BuiltinFunctionTable.getInstance().descriptionByIndex(nExpr.Number.getValue());
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    TextResult lookup = BuiltinFunctionTable.getInstance().descriptionByKey(name);
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeStringValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };

    /**
     * Unlike the other lookups, this one returns a number instead of a string, built with
     * makeNumberValue from a RealResult.
     */
    public static MathFunctions lookupConstantF = new MathFunctions() {
        @Override
        public MCObject applyFunction(Object constant, ArrayList<MCObject>
                arguments, MCObject.ModeSettings settings, Object equationTable) {
            if (arguments.size() == 1) {
                MCObject nExpr = arguments.get(0);
                if (nExpr.isNumber()) {
                    // Index and key failures both return the error carried by the RealResult, so
                    // callers see the same codes as for the text lookups.
                    RealResult lookup = BuiltinFunctionTable.getInstance().valueByIndex(nExpr.Number.getValue());
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeNumberValue(lookup.getValue());
                } else if (MCObject.isString(nExpr)) {
                    String name = ((MCObject.MCString) nExpr).getText();
                    RealResult lookup = BuiltinFunctionTable.getInstance().valueByKey(name);
                    if (lookup.getStatus() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.makeError(lookup.getError());
                    }
                    return MCObject.makeNumberValue(lookup.getValue());
                } else {
                    return MCObject.makeErrorStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }
            return MCObject.makeErrorStatus(
                    CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        }
    };
}
