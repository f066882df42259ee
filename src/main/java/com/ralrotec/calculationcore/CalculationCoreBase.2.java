package com.ralrotec.calculationcore;

import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.BuiltinFunctionTable;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculationCoreBase {

    private double scratchValue;
    /**
     * This holds "Ans" until initialize runs. It then becomes "Res" if VersionControl.activeCore
     * is CoreInfinity at that moment.
     */
    public String ansName = "Ans";

    // Dispatch tables indexed by token description (entryTable: by token type).
    public MathOperations.BinaryOperation[] operatorTable =
        new MathOperations.BinaryOperation[769];

    /**
     * The 769-entry tables are all indexed by CTokenDesc.ordinal(), so every CTokenDesc registered
     * in initialize must have an ordinal below 769. Otherwise the assignment throws
     * ArrayIndexOutOfBoundsException. One token can hold entries in several tables. lookupHandlers
     * picks the handler, and a companion table (secondaryOps, extHandlers, builtinHandlers or
     * operatorTable) supplies the operation it runs.
     */
    public CoreFunction.RealFunction[] secondaryOps =
        new CoreFunction.RealFunction[769];

    public CoreFunction.ComplexFunction[] extHandlers =
        new CoreFunction.ComplexFunction[769];

    public MCFunctions[] builtinHandlers =
        new MCFunctions[769];

    /**
     * entryTable is indexed by CTokenSet.CTokenType.ordinal(), not by CTokenDesc, so it only needs
     * one slot per token type. Any type registered in initialize must have an ordinal below 65.
     */
    public CoreFunction.Callback[] entryTable =
        new CoreFunction.Callback[65];

    public CoreFunction.Callback[] lookupHandlers =
        new CoreFunction.Callback[769];

    public CoreFunction.ExtendedCallback[] extraTable =
        new CoreFunction.ExtendedCallback[769];

    // -------------------------------------------------------------------------
    // Nested types
    // -------------------------------------------------------------------------

    /** Boolean flag with factory. Default: false */
    public static class StateFlag {
        /**
         * A new flag starts with enabled false, and reset sets it back to false.
         */
        public boolean enabled;

        public static StateFlag create() { return new StateFlag(); }
        /**
         * The constructor delegates to reset, so a new flag and a reset flag are always in the
         * same state, with enabled false.
         */
        public StateFlag()               { reset(); }
        public void reset()              { enabled = false; }
    }

    /**
     * The int values run from 1 to 11 and are separate from the ordinals, which start at 0. Code
     * that stores a mode should store getIntValue() and read it back with fromValue, not use
     * ordinal().
     */
    public enum CalcMode {
        Mode_Calculator(1),
        Mode_Statistics(2),
        Mode_Regression(3),
        Mode_DegEQN2(4),
        Mode_DegEQN3(5),
        Mode_UnkEQN2(6),
        Mode_UnkEQN3(7),
        Mode_Base(8),
        Mode_Complex(9),
        Mode_MatVec(10),
        Mode_Algebra(11);

        private int intValue;
        CalcMode(int intValue) { this.intValue = intValue; }
        public int getIntValue() { return intValue; }

        // Returns the CalcMode for the given int value; guards against <= 0 (falls back to Mode_Calculator)
        public static CalcMode fromValue(int value) {
            // A value of zero or below is treated as 1 before the search. A value with no matching
            // constant returns null instead of a fallback. For example, fromValue(0) and
            // fromValue(-3) give Mode_Calculator, fromValue(4) gives Mode_DegEQN2, and
            // fromValue(12) gives null.
            int v = (value <= 0) ? 1 : value;
            for (CalcMode mode : values()) {
                if (mode.getIntValue() == v) {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum CoreExpMode {
        CoreExpMATHPRINT, CoreExpCLASSIC;

        /**
         * The lookup is by ordinal, so reordering or inserting constants changes which mode a
         * stored index maps to. An index below 0 or at or past the number of constants yields
         * CoreExpMATHPRINT.
         */
        public static CoreExpMode fromIndex(int index) {
            if (index >= 0 && index < values().length) return values()[index];
            return CoreExpMATHPRINT;
        }
    }

    public enum CoreNum {
        CoreNumREAL, CoreNumIMAG, CoreNumPOLAR;

        /**
         * An ordinal-based lookup like this one changes meaning if constants are reordered. An
         * index outside 0 to 2 yields CoreNumREAL.
         */
        public static CoreNum fromIndex(int index) {
            if (index >= 0 && index < values().length) return values()[index];
            return CoreNumREAL;
        }
    }

    public enum CoreDisplay {
        CoreDisplayNONE, CoreDisplayCOMMA, CoreDisplayDOT, CoreDisplaySPACE;

        /**
         * An index outside 0 to 3 yields CoreDisplayNONE. Stored indexes depend on the current
         * constant order.
         */
        public static CoreDisplay fromIndex(int index) {
            if (index >= 0 && index < values().length) return values()[index];
            return CoreDisplayNONE;
        }
    }

    public enum CoreFxMode {
        CoreFxFUNC, CoreFxPAR, CoreFxPOL, CoreFxSEQ;

        /**
         * An index outside 0 to 3 yields CoreFxFUNC. Stored indexes depend on the current constant
         * order.
         */
        public static CoreFxMode fromIndex(int index) {
            if (index >= 0 && index < values().length) return values()[index];
            return CoreFxFUNC;
        }
    }

    public enum CoreAngleUnit {
        CoreAngleUnitRAD, CoreAngleUnitDEG, CoreAngleUnitGRA;

        /**
         * An index outside 0 to 2 yields CoreAngleUnitRAD. Stored indexes depend on the current
         * constant order.
         */
        public static CoreAngleUnit fromIndex(int index) {
            if (index >= 0 && index < values().length) return values()[index];
            return CoreAngleUnitRAD;
        }
    }

    public enum CoreNotation {
        CoreNotationNOR, CoreNotationSCI, CoreNotationENG, CoreNotationFRAC;

        /**
         * An index outside 0 to 3 yields CoreNotationNOR. Stored indexes depend on the current
         * constant order.
         */
        public static CoreNotation fromIndex(int index) {
            if (index >= 0 && index < values().length) return values()[index];
            return CoreNotationNOR;
        }
    }

    // -------------------------------------------------------------------------
    // Settings
    // -------------------------------------------------------------------------

    public CalcMode              calcMode;
    /**
     * The settings below are given their values by setDefaults and stay null or zero until it
     * runs.
     */
    public CoreNotation          notation;
    public int                   decimalPlaces;
    public CoreAngleUnit         angleUnit;
    public CoreFxMode            fxMode;
    public CoreDisplay           digitSeparator;
    public CoreNum numMode;
    public CoreExpMode           expMode;


    public int       defaultIndex;
    /**
     * mcObject is created in initialize, not in setDefaults, so restoring defaults keeps the same
     * instance.
     */
    protected MCObject.ModeSettings mcObject;

    public String configFileName;

    public boolean debugEnabled;

    protected int    cursorPos;
    public boolean autoSave;
    public boolean autoSimplify;
    public int    historyIndex;
    public boolean locked;
    private boolean strictMode;
    private boolean verbose;
    private boolean autoRange;

    // Lists / maps
    protected ArrayList<HashMap> historyList;
    /**
     * These collections are null until initialize creates them. historyList, cacheMap and
     * definitions use raw types, so their element types are not checked at compile time.
     */
    protected HashMap<String, Integer> nameIndexMap;
    protected HashMap cacheMap;
    protected HashMap definitions;

    /**
     * tokenSet is taken from CTokenSet.forCoreType() during initialize and stays null before that.
     */
    public CTokenSet tokenSet;

    // Misc int counters / flags
    public int     lastErrorCode;
    public int     errorCount;
    public boolean highPrecision;
    public boolean allowNegative;
    public int     entryCount;
    public boolean pendingRedraw;
    public boolean pendingStore;

    public String     variablesFileName;
    public GraphingCore graphingCore;
    public char       fieldSeparator;

    /**
     * Applies the default settings, creates the working collections and fills
     * the token dispatch tables and argument signatures.
     */
    protected void initialize() {
        // The answer name is chosen before anything else here and depends on the active core type.
        // A CoreInfinity core uses "Res", and every other core keeps "Ans".
        if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
            ansName = "Res";
        }

        // A new GraphingCore is built on every call to initialize, so any graphing state created
        // by an earlier call is dropped.
        this.graphingCore = new GraphingCore();
        // The back-reference is set only when this object is a TokenEvaluator. Because it is a
        // WeakReference, the graphing core does not keep this core reachable on its own.
        if (this instanceof TokenEvaluator) {
            this.graphingCore.coreRef = new WeakReference<>((TokenEvaluator) this);
        }
        // setDefaults resets the mode settings and counters. It does not touch the collections,
        // tokenSet or tables set up after it. The highPrecision value it stores follows
        // VersionControl.isPurchased as read during this call.
        setDefaults();
        this.variablesFileName = "CoreVariables.plist";
        this.tokenSet            = CTokenSet.forCoreType();
        this.autoSimplify        = true;
        this.fieldSeparator = ' ';
        this.mcObject       = new MCObject.ModeSettings();
        setSyncing(false);
        scratchValue = 0.015;
        strictMode = false;
        verbose = false;
        autoRange = false;
        // Each call replaces the history, name-index, cache and definition maps with empty ones.
        // Calling initialize twice therefore discards whatever the first call's collections held.
        historyList = new ArrayList<>();
        nameIndexMap = new HashMap<>();
        cacheMap = new HashMap<>();
        definitions = new HashMap<>();
        this.debugEnabled = false;

        // This clears slots 0 through 767 of the six 769-entry tables. On a repeated call, any
        // slot in that range that is not registered again below is left null.
        for (int i = 0; i < 768; i++) {
            operatorTable[i] = null;
            secondaryOps[i]   = null;
            extHandlers[i]    = null;
            lookupHandlers[i] = null;
            builtinHandlers[i]  = null;
            extraTable[i]   = null;
        }
        // This clears entryTable slots 0 through 63 before the type handlers are registered again.
        for (int i = 0; i < 64; i++) {
            entryTable[i] = null;
        }

        // populate argSignatures and function tables for known token types
        argSignatures = new HashMap<>();
        // argSignatures is replaced with a new map on every call to initialize, so signatures from
        // an earlier call do not survive. defaultSignature is 64 repetitions of 'f', the longest
        // signature set here. It must be assigned before the ClrList and SetUpEditor entries below
        // read it.
        defaultSignature="ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
        // Each operator token type routes to binaryOperatorHandler, and the handler's operation is
        // then chosen from operatorTable by the token's CTokenDesc ordinal. A new binary operator
        // needs both: its type slot here in entryTable and its own slot in operatorTable. With
        // only one of the two, the token has a handler but no operation, or an operation that
        // nothing reaches.
        entryTable[CTokenSet.CTokenType.CTkType_Operator.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Add.ordinal()] = MathOperations.addOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Sub.ordinal()] = MathOperations.subtractOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Mul.ordinal()] = MathOperations.multiplyOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Div.ordinal()] = MathOperations.divideOperator;
        entryTable[CTokenSet.CTokenType.CTkType_RelOperator.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Great.ordinal()] = MathOperations.greaterThanOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_GreatEqual.ordinal()] = MathOperations.greaterEqualOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Less.ordinal()] = MathOperations.lessThanOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_LessEqual.ordinal()] = MathOperations.lessEqualOperator;
        entryTable[CTokenSet.CTokenType.CTkType_EquOperator.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Equal.ordinal()] = MathOperations.equalityOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_NotEqual.ordinal()] = MathOperations.notEqualOperator;
        entryTable[CTokenSet.CTokenType.CTkType_BitOperator.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_ANDBit.ordinal()] = MathOperations.bitwiseAndOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_ORBit.ordinal()] = MathOperations.bitwiseOrOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_XORBit.ordinal()] = MathOperations.bitwiseXorOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_SHLBit.ordinal()] = MathOperations.shiftLeftOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_SHRBit.ordinal()] = MathOperations.shiftRightOperator;
        entryTable[CTokenSet.CTokenType.CTkType_LogicOperator.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_AND.ordinal()] = MathOperations.logicalAndOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_OR.ordinal()] = MathOperations.logicalOrOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_XOR.ordinal()] = MathOperations.logicalXorOperator;
        entryTable[CTokenSet.CTokenType.CTkType_Value.ordinal()] = OperationRegistry.valueHandler;
        entryTable[CTokenSet.CTokenType.CTkType_Variable.ordinal()] = OperationRegistry.variableHandler;
        entryTable[CTokenSet.CTokenType.CTkType_YVarFunct.ordinal()] = OperationRegistry.yVarFunctionHandler;
        // Both trigonometric groups pair unaryFunctionHandler with secondaryOps, which holds
        // CoreFunction.RealFunction values. Sqrt, Cbrt, Ln, Log, EPow and 10Pow pair the same
        // handler with extHandlers, which holds ComplexFunction values. A new unary function must
        // be placed in the table whose function type it implements. The handler entry alone does
        // not say which table that is.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = MathFunctionRegistry.sinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = MathFunctionRegistry.cosFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = MathFunctionRegistry.tanFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = MathFunctionRegistry.asinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = MathFunctionRegistry.acosFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = MathFunctionRegistry.atanFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = MathFunctionRegistry.sinhFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = MathFunctionRegistry.coshFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = MathFunctionRegistry.tanhFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = MathFunctionRegistry.asinhFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = MathFunctionRegistry.acoshFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = MathFunctionRegistry.atanhFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = MathFunctionRegistry.sqrtFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = MathFunctionRegistry.cbrtFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = MathFunctionRegistry.lnFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = MathFunctionRegistry.logFunction;
        // LogBASE takes the binary-operator path: its lookupHandlers slot holds
        // binaryOperatorHandler and its operation sits in operatorTable. Frac, LF_RRoot, Logab,
        // MF_Pow and MF_RRoot are registered the same way. For these tokens the companion table is
        // operatorTable, not builtinHandlers.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = MathOperations.logBaseOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = MathFunctionRegistry.expFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = MathFunctionRegistry.tenPowFunction;
        // fMin, fMax, fnInt, fSigma, seq and fPi go through functionArgumentHandler with the
        // signature "fv". nDeriv and solve use the same signature but a different handler,
        // derivativeSolveHandler.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fMin.ordinal()] = OperationRegistry.functionArgumentHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fMin, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fMax.ordinal()] = OperationRegistry.functionArgumentHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fMax, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_nDeriv.ordinal()] = OperationRegistry.derivativeSolveHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_nDeriv, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fnInt.ordinal()] = OperationRegistry.functionArgumentHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fnInt, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fSigma.ordinal()] = OperationRegistry.functionArgumentHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fSigma, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_solve.ordinal()] = OperationRegistry.derivativeSolveHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_solve, "fv");
        // Tokens handled by builtinFunctionHandler take their operation from builtinHandlers at
        // the same ordinal. Registering the handler without the function leaves that slot null.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = BuiltinFunctionTable.absFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = BuiltinFunctionTable.roundFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = BuiltinFunctionTable.iPartFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = BuiltinFunctionTable.fPartFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = BuiltinFunctionTable.intFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = BuiltinFunctionTable.minFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = BuiltinFunctionTable.maxFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = BuiltinFunctionTable.lcmFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = BuiltinFunctionTable.gcdFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = BuiltinFunctionTable.remainderFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = BuiltinFunctionTable.ceilingFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = OperationRegistry.builtinFunctionHandler;
        // floor shares BuiltinFunctionTable.intFunction with CTk_LF_int. Any change to that
        // function affects both tokens.
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = BuiltinFunctionTable.intFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = BuiltinFunctionTable.signFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = BuiltinFunctionTable.shiftFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = BuiltinFunctionTable.hypotFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = BuiltinFunctionTable.conjFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = BuiltinFunctionTable.realPartFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = BuiltinFunctionTable.imagPartFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = BuiltinFunctionTable.angleFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = BuiltinFunctionTable.randFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = BuiltinFunctionTable.randIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = BuiltinFunctionTable.randNormFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = BuiltinFunctionTable.randBinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = BuiltinFunctionTable.randIntNoRepFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = BuiltinFunctionTable.sortAscendingFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = BuiltinFunctionTable.sortDescendingFunction;
        // dim gets only a lookupHandlers entry and no companion function. DMS, Line, Circle, Text,
        // Path, Polygon, the point, pixel and shade commands, and Percentile are registered the
        // same way.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_dim.ordinal()] = OperationRegistry.dimHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = BuiltinFunctionTable.fillFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_seq.ordinal()] = OperationRegistry.functionArgumentHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_seq, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = BuiltinFunctionTable.cumSumFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = BuiltinFunctionTable.deltaListFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = BuiltinFunctionTable.augmentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = BuiltinFunctionTable.listToMatrixFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = BuiltinFunctionTable.matrixToListFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = BuiltinFunctionTable.meanFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = BuiltinFunctionTable.medianFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = BuiltinFunctionTable.sumFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = BuiltinFunctionTable.prodFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = BuiltinFunctionTable.stdDevFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = BuiltinFunctionTable.varianceFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = BuiltinFunctionTable.normalPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = BuiltinFunctionTable.normalCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = BuiltinFunctionTable.invNormFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = BuiltinFunctionTable.invTFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = BuiltinFunctionTable.tPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = BuiltinFunctionTable.tCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = BuiltinFunctionTable.chiSquarePdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = BuiltinFunctionTable.chiSquareCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = BuiltinFunctionTable.fPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = BuiltinFunctionTable.fCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = BuiltinFunctionTable.binomPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = BuiltinFunctionTable.binomCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = BuiltinFunctionTable.poissonPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = BuiltinFunctionTable.poissonCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = BuiltinFunctionTable.geometPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = BuiltinFunctionTable.geometCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = BuiltinFunctionTable.detFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = BuiltinFunctionTable.identityFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = BuiltinFunctionTable.randMatrixFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = BuiltinFunctionTable.refFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = BuiltinFunctionTable.rrefFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = BuiltinFunctionTable.rowSwapFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = BuiltinFunctionTable.rowPlusFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = BuiltinFunctionTable.mulRowFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = BuiltinFunctionTable.mulRowPlusFunction;
        // ANOVA has a dedicated handler but also fills builtinHandlers, as the statistics commands
        // below do. The handler and the function slot are set as a pair.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = OperationRegistry.anovaHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = BuiltinFunctionTable.anovaFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = MathFunctionRegistry.notFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = MathFunctionRegistry.bitNotFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = MathFunctionRegistry.twosComplementFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = MathOperations.divideOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = MathFunctionRegistry.mixedFractionFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = MathOperations.complexRootOperator;
        // nPr and nCr are registered under both the CTk_LF_ and the CTk_MF_ descriptions with the
        // same functions. Changing one registration without the other makes the two token forms
        // behave differently.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = BuiltinFunctionTable.nPrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = BuiltinFunctionTable.nCrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = MathOperations.logABOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = BuiltinFunctionTable.dayOfWeekFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_DMS.ordinal()] = OperationRegistry.dmsHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = BuiltinFunctionTable.rectToPolarRFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = BuiltinFunctionTable.rectToPolarThetaFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = BuiltinFunctionTable.polarToRectXFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = BuiltinFunctionTable.polarToRectYFunction;
        // The finance tokens share financeHandler, and their builtinHandlers entries say which
        // calculation to run. The tvm commands further down follow the same pairing.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = BuiltinFunctionTable.npvFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = BuiltinFunctionTable.irrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = BuiltinFunctionTable.balFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = BuiltinFunctionTable.sumPrnFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = BuiltinFunctionTable.sumIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = BuiltinFunctionTable.toNomFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = BuiltinFunctionTable.toEffFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = BuiltinFunctionTable.dbdFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Line.ordinal()] = OperationRegistry.lineHandler;
        // Tangent and Shade have signatures but no builtinHandlers entry. Their own handlers do
        // the work.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Tangent.ordinal()] = OperationRegistry.tangentOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_Tangent, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Shade.ordinal()] = OperationRegistry.shadeHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_Shade, "ff");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Circle.ordinal()] = OperationRegistry.circleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Text.ordinal()] = OperationRegistry.textHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Path.ordinal()] = OperationRegistry.pathHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Polygon.ordinal()] = OperationRegistry.polygonHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PtOn.ordinal()] = OperationRegistry.ptOnHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PtOff.ordinal()] = OperationRegistry.ptOffHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PtChange.ordinal()] = OperationRegistry.ptChangeHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PxlOn.ordinal()] = OperationRegistry.pxlOnHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PxlOff.ordinal()] = OperationRegistry.pxlOffHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PxlChange.ordinal()] = OperationRegistry.pxlChangeHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PxlTest.ordinal()] = OperationRegistry.pxlTestHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ShadeNorm.ordinal()] = OperationRegistry.shadeNormHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Shade_t.ordinal()] = OperationRegistry.shadeTHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ShadeX2.ordinal()] = OperationRegistry.shadeChiSquareHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ShadeF.ordinal()] = OperationRegistry.shadeFHandler;
        // The string tokens share stringExpressionHandler. expr has no signature entry, while
        // EquToString ("fv"), toString ("f") and StringToEqu ("#f") each do.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_EquToString.ordinal()] = OperationRegistry.stringExpressionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_EquToString, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_expr.ordinal()] = OperationRegistry.stringExpressionHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_toString.ordinal()] = OperationRegistry.stringExpressionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_toString, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = MathFunctionRegistry.findFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = MathFunctionRegistry.lengthFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = MathFunctionRegistry.midFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_StringToEqu.ordinal()] = OperationRegistry.stringExpressionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_StringToEqu, "#f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = MCGeoFunction.triangleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = MCGeoFunction.rectangleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = MCGeoFunction.squareHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = MCGeoFunction.parallelogramHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = MCGeoFunction.trapezoidHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = MCGeoFunction.circleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = MCGeoFunction.ellipseHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = MCGeoFunction.sectorCircleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = MCGeoFunction.sectorEllipseHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = MCGeoFunction.ringHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = BuiltinFunctionTable.chemNameFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = BuiltinFunctionTable.chemAtomNumFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = BuiltinFunctionTable.chemGroupNumFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = BuiltinFunctionTable.chemPeriodFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = BuiltinFunctionTable.chemAtomMassFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = BuiltinFunctionTable.chemMeltPtFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = BuiltinFunctionTable.chemBoilPtFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = BuiltinFunctionTable.chemMeltPtKelvinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = BuiltinFunctionTable.chemBoilPtKelvinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = BuiltinFunctionTable.chemMeltPtFahrenheitFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = BuiltinFunctionTable.chemBoilPtFahrenheitFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = BuiltinFunctionTable.chemDensityFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = BuiltinFunctionTable.chemMolMassFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = BuiltinFunctionTable.chemMassInfoFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = BuiltinFunctionTable.chemMassIndexFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = BuiltinFunctionTable.polynomialRoots;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = BuiltinFunctionTable.timeConvertFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = MathFunctionRegistry.dictionaryListFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = MathFunctionRegistry.dictionaryLookupFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = MathOperations.powerOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = OperationRegistry.binaryOperatorHandler;
        operatorTable[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = MathOperations.complexRootOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = BuiltinFunctionTable.nPrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = BuiltinFunctionTable.nCrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = MathFunctionRegistry.resolveFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = MathFunctionRegistry.reciprocalFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = MathFunctionRegistry.squareFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = OperationRegistry.unaryFunctionHandler;
        extHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = MathFunctionRegistry.cubeFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = MathFunctionRegistry.percentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = BuiltinFunctionTable.factorialFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = BuiltinFunctionTable.transposeFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = MathFunctionRegistry.toRadiansFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = MathFunctionRegistry.toDegreesFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_Store.ordinal()] = OperationRegistry.storeHandler;
        // All format-conversion tokens share formatOperatorHandler. None of them has a companion
        // function, so the handler is left to tell them apart.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToDec.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToFrac.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_TomFrac.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToDMS.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToBIN.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToOCT.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToDEC.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToHEX.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToPolar.ordinal()] = OperationRegistry.formatOperatorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_ToRect.ordinal()] = OperationRegistry.formatOperatorHandler;
        // The statistics, regression, test and interval commands each set a lookupHandlers entry
        // and a builtinHandlers entry for the same ordinal.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = OperationRegistry.oneVarStatsHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = BuiltinFunctionTable.oneVarStatsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = OperationRegistry.twoVarStatsHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = BuiltinFunctionTable.twoVarStatsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = BuiltinFunctionTable.medMedFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = BuiltinFunctionTable.linRegAxbFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = BuiltinFunctionTable.quadRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = BuiltinFunctionTable.cubicRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = BuiltinFunctionTable.quartRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = BuiltinFunctionTable.linRegAbxFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = BuiltinFunctionTable.lnRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = BuiltinFunctionTable.expRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = BuiltinFunctionTable.pwrRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = BuiltinFunctionTable.logisticFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = OperationRegistry.regressionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = BuiltinFunctionTable.sinRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = OperationRegistry.zTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = BuiltinFunctionTable.zTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = OperationRegistry.tTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = BuiltinFunctionTable.tTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = OperationRegistry.twoSampZTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = BuiltinFunctionTable.twoSampZTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = OperationRegistry.twoSampTTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = BuiltinFunctionTable.twoSampTTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = OperationRegistry.onePropZTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = BuiltinFunctionTable.onePropZTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = OperationRegistry.twoPropZTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = BuiltinFunctionTable.twoPropZTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = OperationRegistry.zIntervalHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = BuiltinFunctionTable.zIntervalFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = OperationRegistry.tIntervalHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = BuiltinFunctionTable.tIntervalFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = OperationRegistry.twoSampZIntHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = BuiltinFunctionTable.twoSampZIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = OperationRegistry.twoSampTIntHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = BuiltinFunctionTable.twoSampTIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = OperationRegistry.onePropZIntHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = BuiltinFunctionTable.onePropZIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = OperationRegistry.twoPropZIntHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = BuiltinFunctionTable.twoPropZIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = OperationRegistry.chiSquareTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = BuiltinFunctionTable.chiSquareTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = OperationRegistry.chiSquareGofTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = BuiltinFunctionTable.chiSquareGofTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = OperationRegistry.twoSampFTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = BuiltinFunctionTable.twoSampFTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = OperationRegistry.linRegTTestHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = BuiltinFunctionTable.linRegTTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = OperationRegistry.linRegTIntHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = BuiltinFunctionTable.linRegTIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClrList.ordinal()] = OperationRegistry.listEditorHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor.ordinal()] = OperationRegistry.listEditorHandler;
        // The regression signatures are added after their handlers. The order does not matter
        // because they go into a map, not an indexed table.
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_MedMed, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_QuadReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_CubicReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_QuartReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegabx, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LnReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_ExpReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_PwrReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_Logistic, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_SinReg, "ffff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest, "vvvvf");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt, "vvvvf");
        // The reference held in defaultSignature at this moment is what gets stored for ClrList
        // and SetUpEditor. defaultSignature is assigned before this point. Assigning it a new
        // string later leaves these two map entries unchanged, because put stores the reference it
        // is given.
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_ClrList, defaultSignature);
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor, defaultSignature);
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_DelVar.ordinal()] = OperationRegistry.delVarHandler;
        // Every mode and format control command routes to modeCommandHandler, with no companion
        // function.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Real.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_a_bi.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_reOi.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOn.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOff.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOn.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOff.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Degree.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Radian.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Fix.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Float.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Sci.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Eng.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Full.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_G_T.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Func.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Param.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pol.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Seq.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_RectGC.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_PolarGC.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_Bgn.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_End.ordinal()] = OperationRegistry.modeCommandHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = BuiltinFunctionTable.tvmPmtFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = BuiltinFunctionTable.tvmIPerFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = BuiltinFunctionTable.tvmPvFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = BuiltinFunctionTable.tvmNFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = OperationRegistry.financeHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = BuiltinFunctionTable.tvmFvFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClrDraw.ordinal()] = OperationRegistry.clrDrawHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Horizontal.ordinal()] = OperationRegistry.horizontalVerticalHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Vertical.ordinal()] = OperationRegistry.horizontalVerticalHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_DrawF.ordinal()] = OperationRegistry.drawFunctionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_DrawF, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_DrawInv.ordinal()] = OperationRegistry.drawFunctionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_DrawInv, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_BGPhoto.ordinal()] = OperationRegistry.bgPhotoHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_BGPhotoFill.ordinal()] = OperationRegistry.bgPhotoFillHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClearEntries.ordinal()] = OperationRegistry.resetHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClearAllLists.ordinal()] = OperationRegistry.resetHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ResetAllRAM.ordinal()] = OperationRegistry.resetHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ResetDefault.ordinal()] = OperationRegistry.resetHandler;
        // Program-control tokens go into extraTable, which holds CoreFunction.ExtendedCallback
        // values, rather than into lookupHandlers. ISCheck and DSCheck share isCheckOperation.
        extraTable[CTokenSet.CTokenDesc.CTk_PR_PROGRAM.ordinal()] = OperationRegistry.programOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_If.ordinal()] = OperationRegistry.ifOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Else.ordinal()] = OperationRegistry.elseOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ForInit.ordinal()] = OperationRegistry.forInitOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ForLoop.ordinal()] = OperationRegistry.forLoopOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_While.ordinal()] = OperationRegistry.whileOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Repeat.ordinal()] = OperationRegistry.repeatOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Pause.ordinal()] = OperationRegistry.pauseOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Lbl.ordinal()] = OperationRegistry.lblOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Goto.ordinal()] = OperationRegistry.gotoOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ISCheck.ordinal()] = OperationRegistry.isCheckOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_DSCheck.ordinal()] = OperationRegistry.isCheckOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Menu.ordinal()] = OperationRegistry.menuOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_GraphStyle.ordinal()] = OperationRegistry.graphStyleOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Prgm.ordinal()] = OperationRegistry.prgmOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Input.ordinal()] = OperationRegistry.inputOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Prompt.ordinal()] = OperationRegistry.promptOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Disp.ordinal()] = OperationRegistry.dispOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_DispGraph.ordinal()] = OperationRegistry.dispGraphOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_DispTable.ordinal()] = OperationRegistry.dispTableOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Output.ordinal()] = OperationRegistry.outputOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_getKey.ordinal()] = OperationRegistry.getKeyOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ClrHome.ordinal()] = OperationRegistry.clrHomeOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ClrTable.ordinal()] = OperationRegistry.clrTableOperation;
        // ForLoop takes "vfff", and the ISCheck and DSCheck entries below take "vf".
        argSignatures.put(CTokenSet.CTokenDesc.CTk_PR_ForLoop, "vfff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_PR_ISCheck, "vf");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_PR_DSCheck, "vf");
        // CTk_LF_NPr is a different description from CTk_LF_nPr registered above. It pairs
        // unaryFunctionHandler with a secondaryOps entry.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = OperationRegistry.unaryFunctionHandler;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = MathFunctionRegistry.realFunctionWithStatus;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fnIntX.ordinal()] = OperationRegistry.fnIntXHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fnIntX, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fPi.ordinal()] = OperationRegistry.functionArgumentHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fPi, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = MathFunctionRegistry.complexFromPartsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = BuiltinFunctionTable.crossProductFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = BuiltinFunctionTable.dotProductFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = OperationRegistry.builtinFunctionHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = BuiltinFunctionTable.crrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Percentile.ordinal()] = OperationRegistry.percentileHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = OperationRegistry.oneVarStatsHandler;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = BuiltinFunctionTable.inf1VarStatsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_SolveEQN.ordinal()] = OperationRegistry.solveEquationHandler;
        // SolveEQN is registered with a six-character signature and no builtinHandlers entry.
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, "ffffff");
    }

    // Argument signature per token description, and the long signature shared by list commands
    HashMap argSignatures;
    /**
     * argSignatures is keyed by CTokenDesc values, not by ordinals like the arrays above, and it
     * is a raw HashMap. It stays null until initialize runs. Tokens that never get a put have no
     * entry. defaultSignature is likewise null until initialize assigns it.
     */
    String defaultSignature;

    /**
     * This sets the mode settings, file name and counters back to their defaults. It leaves the
     * dispatch tables, collections, tokenSet and graphingCore untouched, so it can be called on
     * its own to restore settings without rebuilding the evaluator.
     */
    public void setDefaults() {
        configFileName = "CoreConfig.dat";

        // cursorPos, defaultIndex, historyIndex and entryCount all start at 1 here, not 0.
        cursorPos        = 1;
        calcMode         = CalcMode.Mode_Calculator;
        notation         = CoreNotation.CoreNotationNOR;
        decimalPlaces    = -1;
        angleUnit        = CoreAngleUnit.CoreAngleUnitRAD;
        fxMode           = CoreFxMode.CoreFxFUNC;
        digitSeparator   = CoreDisplay.CoreDisplayNONE;
        numMode = CoreNum.CoreNumREAL;
        expMode          = CoreExpMode.CoreExpMATHPRINT;
        defaultIndex     = 1;
        autoSave         = true;
        historyIndex     = 1;
        locked           = false;
        // highPrecision copies VersionControl.isPurchased when this runs. A later change to
        // isPurchased does not reach this field until setDefaults runs again.
        highPrecision    = VersionControl.isPurchased;
        allowNegative    = false;
        pendingRedraw     = false;
        pendingStore      = false;
        // Both error fields return to 0 whenever the defaults are restored.
        lastErrorCode    = 0;
        errorCount       = 0;
        entryCount       = 1;
    }
}
