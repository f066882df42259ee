/*
 * Holds the calculator core's shared state and turns editor text into an ordered list of token
 * nodes that are evaluated later. The constructor runs initialize (settings, collections,
 * token-to-handler tables and argument signatures), then initVariables (variable store, constants
 * and function aliases), then initSolvers. compile calls tokenize and then evaluateTokens, which
 * calls parseExpression once per statement. parseExpression reduces operators by precedence and
 * appends each node after its operands, so items read like postfix. evaluate and process are empty
 * here, and several methods cast this to TokenEvaluator; formatNumber, formatComplex and
 * formatResult render values as text.
 */
package com.ralrotec.calculationcore;

import android.content.Context;
import android.util.Log;

import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.ralrotec.mathcore.BuiltinFunctionTable;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mcfunction.MCFunctions;
import com.ralrotec.calculationcore.CObject.Variable;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.MCObject.MCString;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import android.util.MutableInt;
import com.ralrotec.cfoundation.Result;
import java.util.Locale;
import android.text.TextUtils;
import android.util.MutableDouble;
import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.mathcore.ComplexFunctions;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.LongRadix;
import com.ralrotec.cfoundation.IntPoints.MutableIntPoint;
import java.util.Iterator;
import static com.ralrotec.calculationcore.CTokenSet.CTokenDesc.*;
import static com.ralrotec.calculationcore.CTokenSet.CTokenType.*;

public class CalculationCoreBase {


	/**
	 * Short names for the status and error values the parser compares against. Every error check
	 * in this class tests errorState.error, or a result's error, against errorSuccess. tokenize
	 * compares parse status codes with SUCCESS_STATUS and SYNTAX_STATUS.
	 */
	public static final CTokenSet.CTokenStatus SUCCESS_STATUS = CTokenSet.CTokenStatus.CToken_SUCCESS;
	public static final CTokenSet.CTokenStatus SYNTAX_STATUS = CTokenSet.CTokenStatus.CToken_SYNTAX;
	public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
	public static final CUtility.ErrorCondition errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;

	/**
	 * Mode settings object created by initialize; no other method in this class reads or writes
	 * it.
	 */
	protected MCObject.ModeSettings mcObject;


	/**
	 * Complex-number display mode; formatComplex switches to the polar form when numMode is
	 * CoreNumPOLAR. fromIndex turns a stored ordinal back into a constant and falls back to
	 * CoreNumREAL for anything out of range, so fromIndex(2) gives CoreNumPOLAR while fromIndex(3)
	 * and fromIndex(-1) both give CoreNumREAL.
	 */
	public enum CoreNum {
		CoreNumREAL,
		CoreNumIMAG,
		CoreNumPOLAR;

		public static CoreNum fromIndex(int index) {
			return index >= 0 && index < CoreNum.values().length ? CoreNum.values()[index] : CoreNumREAL;
		}
	}

	/**
	 * Expression entry style. As with the other fromIndex helpers, an index outside 0..1 returns
	 * the first constant, CoreExpMATHPRINT, instead of throwing.
	 */
	public enum CoreExpMode {
		CoreExpMATHPRINT,
		CoreExpCLASSIC;

		public static CoreExpMode fromIndex(int index) {
			return index >= 0 && index < CoreExpMode.values().length ? CoreExpMode.values()[index] : CoreExpMATHPRINT;
		}
	}


	/**
	 * Angle unit used when formatting polar results: in CoreAngleUnitDEG, formatComplex multiplies
	 * the angle part by 180/π. fromIndex maps 0, 1 and 2 to RAD, DEG and GRA, and any other index
	 * to RAD.
	 */
	public enum CoreAngleUnit {
		CoreAngleUnitRAD,
		CoreAngleUnitDEG,
		CoreAngleUnitGRA;

		public static CoreAngleUnit fromIndex(int index) {
			return index >= 0 && index < CoreAngleUnit.values().length ? CoreAngleUnit.values()[index] : CoreAngleUnitRAD;
		}
	}

	/**
	 * Result notation. The instance formatNumber sends CoreNotationSCI to formatScientific,
	 * CoreNotationENG to formatEngineering and the rest to the static formatNumber.
	 * CoreNotationFRAC selects fraction output unless mixed-fraction mode or a digit count is
	 * active. An out-of-range index maps to CoreNotationNOR.
	 */
	public enum CoreNotation {
		CoreNotationNOR,
		CoreNotationSCI,
		CoreNotationENG,
		CoreNotationFRAC;

		public static CoreNotation fromIndex(int index) {
			return index >= 0 && index < CoreNotation.values().length ? CoreNotation.values()[index] : CoreNotationNOR;
		}
	}

	/**
	 * Digit separator choice. setDefaults starts it at CoreDisplayNONE, which is also the fallback
	 * of fromIndex for an out-of-range index.
	 */
	public enum CoreDisplay {
		CoreDisplayNONE,
		CoreDisplayCOMMA,
		CoreDisplayDOT,
		CoreDisplaySPACE;

		public static CoreDisplay fromIndex(int index) {
			return index >= 0 && index < CoreDisplay.values().length ? CoreDisplay.values()[index] : CoreDisplayNONE;
		}
	}

	/**
	 * Graphing function mode. setDefaults selects CoreFxFUNC, which is also the fromIndex
	 * fallback.
	 */
	public enum CoreFxMode {
		CoreFxFUNC,
		CoreFxPAR,
		CoreFxPOL,
		CoreFxSEQ;

		public static CoreFxMode fromIndex(int index) {
			return index >= 0 && index < CoreFxMode.values().length ? CoreFxMode.values()[index] : CoreFxFUNC;
		}
	}


	/**
	 * Calculator modes carry explicit codes 1 to 11, so modes are stored and looked up through
	 * getIntValue and fromValue rather than by ordinal: Mode_Calculator has code 1 but ordinal 0.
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
		CalcMode(int value) {
			this.intValue = value;
		}

		public int getIntValue() {
			return intValue;
		}

		/**
		 * Linear search by code. Zero or a negative value is first raised to 1, so fromValue(0)
		 * and fromValue(-4) return Mode_Calculator. A code above 11, such as 12, matches nothing
		 * and returns null.
		 */
		public static CalcMode fromValue(int value) {
			if (value <= 0)
				value = 1;
			CalcMode[] modes = CalcMode.values();
			for (CalcMode mode : modes) {
				if (mode.getIntValue() == value) {
					return mode;
				}
			}
			return null;
		}
	}

	/**
	 * Argument prototypes keyed by CTokenDesc, filled by initialize and passed to parseArguments.
	 * Each character covers the argument at the same position: 'v' or '#' parses it in place into
	 * the calling expression, and 'f' parses it into its own Expression with its own token slice.
	 * Positions past the end of the string, and tokens with no entry, use '#'.
	 */
	HashMap argSignatures;
	/**
	 * Token table from CTokenSet.forCoreType. tokenize and the implicit-multiplication step in
	 * parseExpression both read tokens through it.
	 */
	public CTokenSet tokenSet;
	public boolean allowNegative;
	public boolean pendingRedraw;
	public boolean pendingStore;
	public Context context;
	protected ArrayList<CallFrame> frameStack;

    /**
     * List of maps with "Name" and "Desc" keys. initSolvers seeds it with the solver entries,
     * setHistoryEntry puts new names at index 0 or replaces matching ones, removeEntry deletes
     * every entry with a given name, and getHistory returns this same list object.
     */
    protected ArrayList<HashMap> history2;
    /**
     * Maps a solver name to its resource id; written by createSolverEntry.
     */
    protected HashMap<String, Integer> nameIndexMap;
    /**
     * setHistoryEntry and removeEntry remove the entry for a name from this map before they change
     * that name.
     */
    protected HashMap cacheMap;
    /**
     * Maps a name to the Editor holding its stored definition. setHistoryEntry writes it,
     * getDefinition reads it and removeEntry clears it.
     */
    protected HashMap definitions;
	/**
	 * Holds a map for each of u, v and w whose MinVarName and MinValName keys name the ηMin
	 * variable and the matching initial-value variable; set in initVariables.
	 */
	public HashMap<Object, Object> cacheMap2;
	/**
	 * Named constants e, π and i. parseExpression copies a constant's Number into a new MCObject
	 * each time it is used, so evaluation never writes into these shared objects.
	 */
	public HashMap<Object, Object> constants2;
	/**
	 * Variable store: each name maps to an ArrayList of Variable versions, and the last element is
	 * the current one. getVariable reads the last version, clearVariable may pop it, and
	 * aliasVariable makes two names share one list.
	 */
	public HashMap<Object, Object> variables;
	/**
	 * Maps a function name to the name of its default variable. createFunction accepts only names
	 * present here. An empty string means the function has no fixed variable, so resolveArguments
	 * uses the arguments passed in or defaultVariable.
	 */
	public HashMap<String, String> aliases;
	/**
	 * Built lazily by validateTokens as the set of token descriptions accepted when highPrecision
	 * is on. Only the presence of a key matters.
	 */
	protected HashMap constants;
	/**
	 * Function names that validateTokens accepts for YVarFunct tokens; built together with
	 * constants.
	 */
	protected HashMap functionTable;
	/**
	 * Maps a function name to its CObject.Expression. createFunction and defineFunction write it,
	 * and getFunction reads it.
	 */
	public HashMap functionMap;

	protected int cursorPos;
	protected int outputIndex;
	protected boolean showResult;
	protected String pendingText;
	String defaultName;

	/**
	 * Host callback used by notifyListener; while it is null, no notification is sent.
	 */
	public ResultListener callback;
	/**
	 * Graph window state created in initialize. The window variables created by initVariables read
	 * and write its fields directly.
	 */
	public GraphingCore graphingCore;

	public String configFileName;

	/**
	 * Variable used by resolveArguments when a function has neither an alias variable nor
	 * arguments. initVariables sets it to "X".
	 */
	public String defaultVariable;
	public CoreNotation notation;
	/**
	 * Fixed number of decimal places for result formatting. setDefaults sets -1, and a negative
	 * count makes the static formatNumber return its 12-digit form unchanged.
	 */
	public int decimalPlaces;
	public CoreAngleUnit angleUnit;
	public int precision;
	public CalcMode calcMode;
	public CoreFxMode fxMode;
	public boolean useExact;
	public CoreDisplay digitSeparator;
	public CoreNum numMode;
	public boolean showLabels;
	public CoreExpMode expMode;
	public boolean autoRound;
	public int maxDigits;
	public int defaultIndex;
	public boolean autoSave;
	public int historyIndex;
	public boolean locked;

	private boolean autoRange;

	private boolean verbose;

	private boolean strictMode;

	private boolean debugOutput;


	public int historyIndex2;
	/**
	 * Name of the answer variable, and the text of the result tokens that evaluateTokens adds.
	 * Under CoreInfinity, initialize changes it to "Res" before initVariables creates the variable
	 * under this name.
	 */
	public String ansName = "Ans";
	public String lastExpression;
	/**
	 * Names of the six list variables L₁ to L₆, in order; set by initVariables.
	 */
	public ArrayList history;

	private String statusText;
	private boolean graphDirty;
	public int lastErrorCode;
	private boolean syncing;
	private int errorCode;
	private CalcEventListener listener;
	public int errorCount;
	public int entryCount;
	public int inputLimit;
	public char separatorChar;
	/**
	 * setDefaults copies VersionControl.isPurchased into this flag. When it is true, tokenize ends
	 * by calling validateTokens, which flags any token outside a fixed supported set.
	 */
	public boolean highPrecision;
	private double scratchValue;
	public boolean showTable;
	public int stepIndex;
	public boolean autoSimplify;

	/**
	 * Tables of 769 slots indexed by CTokenDesc ordinal, plus one of 65 slots indexed by
	 * CTokenType ordinal. initialize clears and fills the tables of matching types declared
	 * further down, not these.
	 */
	public MathEvaluator.Operation[] mathOperations = new MathEvaluator.Operation[769];
	public TokenEvaluator[] tokenEvaluators = new TokenEvaluator[769];
	public CoreFunction.ComplexFunction[] tokenOperators = new CoreFunction.ComplexFunction[769];
	public MCFunctions[] symbolicRules = new MCFunctions[769];
	public CoreFunction.Callback[] commandTable = new CoreFunction.Callback[65];
	public CoreFunction.Callback[] tokenCommands = new CoreFunction.Callback[769];
	public CoreFunction.ExtendedCallback[] tokenFormatters = new CoreFunction.ExtendedCallback[769];


	/**
	 * These accessors synchronize on this instance, so a flag written on one thread is seen on
	 * another. The public fields above have no such guard.
	 */
	public synchronized boolean getSyncing() {
		return this.syncing;
	}

	public synchronized void setSyncing(boolean value) {
		this.syncing = value;
	}

	public synchronized String getStatusText() {
		return this.statusText;
	}

	public synchronized void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public synchronized boolean getGraphDirty() {
		return this.graphDirty;
	}

	public synchronized void setGraphDirty(boolean graphDirty) {
		this.graphDirty = graphDirty;
	}

	public synchronized int getErrorCode() {
		return this.errorCode;
	}

	public synchronized void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public synchronized CalcEventListener getListener() {
		return this.listener;
	}

	public synchronized void setListener(CalcEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Only initialize writes this value, setting it to 0.015; there is no setter for it.
	 */
	public synchronized double getScratchValue() {
		return this.scratchValue;
	}


	/**
	 * The field has this setter and the assignment in initialize, but no getter.
	 */
	public synchronized void setAutoRange(boolean value) {
		this.autoRange = value;
	}

	public synchronized boolean getVerbose() {
		return this.verbose;
	}

	public synchronized void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public synchronized boolean getStrictMode() {
		return this.strictMode;
	}

	public synchronized void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	public synchronized boolean getDebugOutput() {
		return this.debugOutput;
	}

	public synchronized void setDebugOutput(boolean debugOutput) {
		this.debugOutput = debugOutput;
	}

	public synchronized int getOutputIndex() {
		return this.outputIndex;
	}

	public synchronized void setOutputIndex(int outputIndex) {
		this.outputIndex = outputIndex;
	}

	public boolean debugEnabled;

	/**
	 * The order matters. initialize sets ansName and creates graphingCore, history2 and
	 * nameIndexMap. initVariables then names the answer variable with ansName and binds the window
	 * variables to graphingCore. initSolvers finally refills history2 and nameIndexMap.
	 */
	public CalculationCoreBase() {
		initialize();

		initVariables();

		initSolvers();


	}

	private CUtility.ScalarFunction scalarFunction;
	private CUtility.ComplexArrayFunction complexArrayFunction;

	public CUtility.ScalarFunction getExpressionEvaluator() {
		// Created on first use and reused, so every caller shares one evaluator, and its calls
		// reach back into this core.
		if (this.scalarFunction == null) {
			this.scalarFunction = new CUtility.ScalarFunction() {
				@Override
				public RealResult evaluate(Object expression, String variableNameStr, double scalar, Object extra) {
					// Null or non-Expression input is rejected with positive infinity and a
					// data-type error, not NaN.
					if ((expression != null) == false || !(expression instanceof CObject.Expression)) {
						return new RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
					}
					TokenEvaluator calc = null;
					CObject.Variable variable;
					// The owner is held weakly, so get() may return null once the owning
					// calculator is gone; the fallback is this instance, cast to TokenEvaluator, so this
					// only works when the runtime object is a TokenEvaluator.
					if (((CObject.Expression) expression).owner != null) {
						calc = (TokenEvaluator) ((CObject.Expression) expression).owner.get();
					}
					if (calc == null) {
						calc = (TokenEvaluator) CalculationCoreBase.this;
					}

					// The variable to substitute is the expression's first declared variable.
					// variableNameStr is looked up only when the expression has none, and
					// getOrCreateVariable creates it holding NaN if it does not exist yet.
					if (((CObject.Expression) expression).variables != null && ((CObject.Expression) expression).variables.size() > 0) {
						variable = ((CObject.Expression) expression).variables.get(0);
					} else {
						variable = null;
					}
					if (variable == null) {
						variable = calc.getOrCreateVariable(variableNameStr);
					}



					// The variable holds the scalar only for the duration of the evaluation and
					// then gets its earlier value back. For X^2 with scalar 3, X holds 3 while the
					// result 9 is computed, then returns to its previous value.
					MCObject existing = variable.getValue();
					variable.setValue(MCObject.fromReal(scalar));
					StateFlag evalSettings = StateFlag.create();
					// Evaluation settings come from the expression's extra field when it holds a
					// StateFlag; otherwise a fresh StateFlag with enabled false is used.
					if (((CObject.Expression) expression).extra != null && ((CObject.Expression) expression).extra instanceof StateFlag) {
						evalSettings = (StateFlag) ((CObject.Expression) expression).extra;
					}
					CObject.ResultValue result = calc.evaluate(((CObject.Expression) expression), evalSettings);
					variable.setValue(existing);
					// A real result is returned with success. A non-success error becomes NaN
					// carrying that error's code. A success that produced no real value, such as a
					// complex number or a list, becomes NaN with the data-type error.
					if (result.getValue() != null && result.getValue().isReal()) {
						return new RealResult(result.getValue().Number.realValue(), errorSuccess.getValue());
					}
					else if (result.error != errorSuccess) {
						return new RealResult(Double.NaN, result.error.getValue());
					}
					else {
						return new RealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
					}
				}
			};
		}

		return this.scalarFunction;
	}

	public CUtility.ComplexArrayFunction getComplexEvaluator() {
		// Created lazily like the scalar evaluator, but substitutes several variables at once,
		// each holding a complex value.
		if (this.complexArrayFunction == null) {
			this.complexArrayFunction = new CUtility.ComplexArrayFunction() {
				@Override
				public RealResult evaluate(Object expression, String[] variableNames, Complex[] values, Object extra) {
					if ((expression != null) == false || !(expression instanceof CObject.Expression)) {
						return new RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
					}
					TokenEvaluator calc = null;
					CObject.Variable variable;
					if (((CObject.Expression) expression).owner != null) {
						calc = (TokenEvaluator) ((CObject.Expression) expression).owner.get();
					}
					if (calc == null) {
						calc = (TokenEvaluator) CalculationCoreBase.this;
					}

					if (((CObject.Expression) expression).variables != null && ((CObject.Expression) expression).variables.size() > 0) {
						variable = ((CObject.Expression) expression).variables.get(0);
					} else {
						variable = null;
					}

					// Assigns each given value to its named variable; the last one is kept in variable.
					int count = Math.min(variableNames.length, values.length);
					// count is the shorter of the two array lengths, so extra names or extra
					// values are ignored. A slot whose value is null is skipped and keeps a null
					// entry in savedVariables, so nothing is restored for it later.
					CObject.Variable[] savedVariables = new CObject.Variable[count];
					MCObject[] savedValues = new MCObject[count];
					for (int index = 0; index < count; index++) {
						variable = calc.getOrCreateVariable(variableNames[index]);
						if (variable != null && values[index] != null) {
							savedVariables[index] = variable;
							savedValues[index] = variable.getValue();
							variable.setValue(MCObject.fromComplex(values[index]));
						}
					}

					// existing is read after the loop, so it holds the value just assigned to the
					// last variable. Writing it back after evaluation leaves that variable as
					// assigned; the original values come back only through the reverse loop below.
					MCObject existing = variable.getValue();
					StateFlag evalSettings = StateFlag.create();
					if (((CObject.Expression) expression).extra != null && ((CObject.Expression) expression).extra instanceof StateFlag) {
						evalSettings = (StateFlag) ((CObject.Expression) expression).extra;
					}
					CObject.ResultValue result = calc.evaluate(((CObject.Expression) expression), evalSettings);
					variable.setValue(existing);
					// Restoring runs from the last slot to the first, so a name given twice ends
					// with its true original value. For names {X, X} with X at 5, slot 0 saves 5
					// and slot 1 saves the first new value; restoring slot 1 and then slot 0
					// leaves X at 5.
					for (int index = count - 1; index >= 0; index--) {
						if (savedVariables[index] != null) {
							savedVariables[index].setValue(savedValues[index]);
						}
					}
					// The result maps as in the scalar evaluator: a real value gives success, an
					// error gives NaN with that error's code, and anything else gives NaN with the
					// data-type error.
					if (result.getValue() != null && result.getValue().isReal()) {
						return new RealResult(result.getValue().Number.realValue(), errorSuccess.getValue());
					}
					else if (result.error != errorSuccess) {
						return new RealResult(Double.NaN, result.error.getValue());
					}
					else {
						return new RealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
					}
				}
			};
		}

		return this.complexArrayFunction;
	}

	// Turns %@ into %s and takes a leading "*Core" as the log tag.
	public static void logMessage(String format, String arg1, String arg2) {
		String tag = "";
		String message = format.replace("%@", "%s");
		if (message.startsWith("*Core")) {
			tag = "*Core";
			// A format starting with "*Core " loses six characters, and one starting with "*Core"
			// without the space loses five. So "*Core [%@] Error" logs "[%s] Error" under the tag
			// "*Core", while any other format keeps its full text and logs under an empty tag.
			message = message.substring(message.startsWith("*Core ") ? 6 : 5);
		}
		Log.i(tag, String.format(message, arg1, arg2));
	}

	// Turns %@ into %s and %ld into %d and takes a leading "*Core" as the log tag.
	public static void logMessage(String format, String arg1, int number, String arg2) {
		String tag = "";
		// The number is boxed and passed between the two strings, so the placeholders are filled
		// in the order arg1, number, arg2. "*Core [%@] Operator Error %d At Token %@" therefore
		// reads method name, code, token text.
		String message = format.replace("%@", "%s").replace("%ld", "%d");
		if (message.startsWith("*Core")) {
			tag = "*Core";
			message = message.substring(message.startsWith("*Core ") ? 6 : 5);
		}
		Log.i(tag, String.format(message, arg1, Integer.valueOf(number), arg2));
	}


	/**
	 * Callbacks to the host. notifyListener calls onResult with this core as the result object and
	 * the given map as extra. No method in this class calls the other three.
	 */
	public interface ResultListener {
		public void onResult(Object result, HashMap extra);
		public void onResults(ArrayList results);
		public void onCommand(Object sender, HashMap command);
		public void onValues(ArrayList values);
	}


	/**
	 * Program-run events. In this class only getListener and setListener touch it, both under the
	 * instance lock.
	 */
	public interface CalcEventListener {
		public void onProgramStarted(CObject.IndexedExpression entry, CalculationCoreBase caller);
		public void onOutput(OutputRecord record, CalculationCoreBase caller);
		public void onInputFinished(CObject.IndexedExpression entry, CalculationCoreBase caller);
		public void onMenuFinished(CObject.IndexedExpression entry, CalculationCoreBase caller);
		public void onProgramFinished(CObject.IndexedExpression entry, CalculationCoreBase caller);
	}

	/**
	 * A single boolean evaluation setting. The constructor calls reset, so every new instance,
	 * including one from create(), starts with enabled false. The evaluators use the StateFlag
	 * stored in an expression's extra field when there is one.
	 */
	public static class StateFlag {
		public boolean enabled;

		public static StateFlag create() {
			return new StateFlag();
		}

		public StateFlag() {
			reset();
		}

		public void reset() {
			enabled = false;
		}
	}


	/**
	 * Options for tokenizing and parsing. allowSubtract makes tokenize swap '-' and '−'. hidden
	 * and desc drive the base-number rewriting in tokenize. infinityMode lets parseSignedOperand
	 * and the addition pass treat subtraction as a sign. flagged stops evaluateTokens from adding
	 * result nodes.
	 */
	static public class ParseOptions {
		public static CTokenSet.CTokenDesc defaultDesc;

		public boolean allowSubtract;
		public boolean flagged;
		public boolean infinityMode;
		public boolean hidden;
		public CTokenSet.CTokenDesc desc;

		ParseOptions() {

			// Under CoreInfinity the defaults differ: infinityMode and hidden are on, and desc
			// copies the static defaultDesc at construction. Changing defaultDesc later therefore
			// does not affect options already created.
			if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
				infinityMode = true;
				hidden = true;
				desc = ParseOptions.defaultDesc;
			}
		}

		public static ParseOptions create() {
			ParseOptions settings = new ParseOptions();
			return settings;
		}


		/**
		 * Same as create(), plus flagged, which makes evaluateTokens parse statements without
		 * adding an answer node for each result.
		 */
		public static ParseOptions createFlagged() {
			ParseOptions settings = new ParseOptions();
			settings.flagged = true;
			return settings;
		}

	}


	/**
	 * One piece of program output passed to CalcEventListener.onOutput. owner and parentRef are
	 * weak, so a record does not keep its error state or call frame alive. maxWidth and minWidth
	 * start at -1, and error starts at success.
	 */
	static public class OutputRecord {
		public String label;
		public ArrayList<String> items;
		public WeakReference<CObject.ErrorState> owner;
		public CUtility.ErrorCondition error = CUtility.ErrorCondition.TI_SUCCESS;
		public boolean done;
		public PCOutputType outputType;
		public CObject.ResultValue result;
		public CObject.TokenNode formatter;
		public WeakReference<CallFrame> parentRef;
		public float maxWidth = -1;
		public float minWidth = -1;
	}

	/**
	 * Pairs an editor target with a name and an index. frameStack holds these, and the no-argument
	 * constructor leaves target null.
	 */
	static public class CallFrame {
		public CObject.Editor target = null;
		public String name;
		public int index;

		public CallFrame() {

		}

		public CallFrame(CObject.Editor editor) {
			this.target = editor;
		}

	}


    // Dispatch tables indexed by token description (entryTable: by token type).
    public MathOperations.BinaryOperation[] operatorTable =
        new MathOperations.BinaryOperation[769];

    /**
     * Real-valued functions for the trigonometric and hyperbolic tokens and for CTk_LF_NPr.
     * initialize pairs each one with unaryFuncOperation in lookupHandlers.
     */
    public CoreFunction.RealFunction[] secondaryOps =
        new CoreFunction.RealFunction[769];

    /**
     * Complex-valued functions for roots, logarithms, exponentials and the reciprocal, square and
     * cube right functions. These are also paired with unaryFuncOperation.
     */
    public CoreFunction.ComplexFunction[] extHandlers =
        new CoreFunction.ComplexFunction[769];

    /**
     * Operations by description for tokens routed to functionCallOperation, and for statistics
     * commands whose own handler sits in lookupHandlers.
     */
    public MCFunctions[] builtinHandlers =
        new MCFunctions[769];

    /**
     * Handlers by token type rather than by description. Operator types go to binaryOpOperation,
     * and values, variables and Y functions each go to their own handler.
     */
    public CoreFunction.Callback[] entryTable =
        new CoreFunction.Callback[65];

    /**
     * Main handler by token description for functions, commands and format operators. Most entries
     * pair with a companion slot in one of the tables above.
     */
    public CoreFunction.Callback[] lookupHandlers =
        new CoreFunction.Callback[769];

    /**
     * Program-control handlers by token description. They hold ExtendedCallback values instead of
     * Callback.
     */
    public CoreFunction.ExtendedCallback[] extraTable =
        new CoreFunction.ExtendedCallback[769];

    // Lists / maps
    protected ArrayList<HashMap> historyList;

    /**
     * Name of the file for saved variables; set by initialize.
     */
    public String     variablesFileName;
    /**
     * formatResult passes this as the separator argument of formatComplex, and the static
     * formatNumber uses it to group digits. initialize sets a space, so a formatted "1234567"
     * becomes "1 234 567".
     */
    public char       fieldSeparator;

    /**
     * Applies the default settings, creates the working collections and fills
     * the token dispatch tables and argument signatures.
     */
    protected void initialize() {
        // ansName has to change before initVariables runs, because the answer variable is created
        // under whatever name is set here.
        if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
            ansName = "Res";
        }

        // The graphing core gets a weak back-reference only when this object is a TokenEvaluator,
        // so the graphing core does not keep the calculator alive.
        this.graphingCore = new GraphingCore();
        if (this instanceof TokenEvaluator) {
            this.graphingCore.coreRef = new WeakReference<>((TokenEvaluator) this);
        }
        // setDefaults runs before the collections below are created. It only assigns mode fields
        // and does not depend on those collections.
        setDefaults();
        this.variablesFileName = "CoreVariables.plist";
        this.tokenSet            = CTokenSet.forCoreType();
        // With autoSimplify on, tokenize skips spaces, tabs and newlines instead of reporting them
        // as syntax errors. It also skips leading whitespace before the word arguments of Menu(.
        this.autoSimplify        = true;
        this.fieldSeparator = ' ';
        this.mcObject       = new MCObject.ModeSettings();
        setSyncing(false);
        scratchValue = 0.015;
        strictMode = false;
        verbose = false;
        autoRange = false;
        // New empty collections. initSolvers refills history2 and nameIndexMap right after
        // initVariables, and setHistoryEntry and removeEntry use cacheMap and definitions.
        history2 = new ArrayList<>();
        nameIndexMap = new HashMap<>();
        cacheMap = new HashMap<>();
        definitions = new HashMap<>();
        this.debugEnabled = false;

        // This clears all 769 slots of the six 769-entry tables. On a repeated call, any slot
        // that is not registered again below is left null.
        for (int i = 0; i < 769; i++) {
            operatorTable[i] = null;
            secondaryOps[i]   = null;
            extHandlers[i]    = null;
            lookupHandlers[i] = null;
            builtinHandlers[i]  = null;
            extraTable[i]   = null;
        }
        // This clears all 65 entryTable slots before the type handlers are registered again.
        for (int i = 0; i < 65; i++) {
            entryTable[i] = null;
        }

        // populate argSignatures and function tables for known token types
        argSignatures = new HashMap<>();
        // Prototype for ClrList, SetUpEditor and any program command without its own entry. It is
        // a long run of 'f', so each of those arguments, up to the string's length, is parsed into
        // a separate Expression.
        defaultSignature="ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
        // Each operator token type routes to binaryOpOperation, and the handler's operation is
        // then chosen from operatorTable by the token's CTokenDesc ordinal. A new binary operator
        // needs both: its type slot here in entryTable and its own slot in operatorTable. With
        // only one of the two, the token has a handler but no operation, or an operation that
        // nothing reaches.
        entryTable[CTokenSet.CTokenType.CTkType_Operator.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Add.ordinal()] = MathOperations.addOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Sub.ordinal()] = MathOperations.subtractOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Mul.ordinal()] = MathOperations.multiplyOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Div.ordinal()] = MathOperations.divideOperator;
        // MOD has no ready binary operation, so this lambda wraps modFunction. It passes the two
        // operands in a new two-element list and null for the other three parameters.
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_MOD.ordinal()] = (lhs, rhs) -> BuiltinFunctionTable.modFunction.applyFunction(null, new ArrayList<>(Arrays.asList(lhs, rhs)), null, null);
        entryTable[CTokenSet.CTokenType.CTkType_RelOperator.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Great.ordinal()] = MathOperations.greaterThanOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_GreatEqual.ordinal()] = MathOperations.greaterEqualOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Less.ordinal()] = MathOperations.lessThanOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_LessEqual.ordinal()] = MathOperations.lessEqualOperator;
        entryTable[CTokenSet.CTokenType.CTkType_EquOperator.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_Equal.ordinal()] = MathOperations.equalityOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_NotEqual.ordinal()] = MathOperations.toBooleanOperator;
        entryTable[CTokenSet.CTokenType.CTkType_BitOperator.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_ANDBit.ordinal()] = MathOperations.bitwiseAndOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_ORBit.ordinal()] = MathOperations.bitwiseOrOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_XORBit.ordinal()] = MathOperations.bitwiseXorOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_SHLBit.ordinal()] = MathOperations.shiftLeftOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_SHRBit.ordinal()] = MathOperations.shiftRightOperator;
        entryTable[CTokenSet.CTokenType.CTkType_LogicOperator.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_AND.ordinal()] = MathOperations.logicalAndOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_OR.ordinal()] = MathOperations.logicalOrOperator;
        operatorTable[CTokenSet.CTokenDesc.CTk_Op_XOR.ordinal()] = MathOperations.logicalXorOperator;
        // Values, variables and Y functions are dispatched by type alone, so they need no slot
        // indexed by description.
        entryTable[CTokenSet.CTokenType.CTkType_Value.ordinal()] = OperationRegistry.valueListOperation;
        entryTable[CTokenSet.CTokenType.CTkType_Variable.ordinal()] = OperationRegistry.variableOperation;
        entryTable[CTokenSet.CTokenType.CTkType_YVarFunct.ordinal()] = OperationRegistry.userFunctionOperation;
        // Both trigonometric groups pair unaryFuncOperation with secondaryOps, which holds
        // CoreFunction.RealFunction values. Sqrt, Cbrt, Ln, Log, EPow and 10Pow pair the same
        // handler with extHandlers, which holds ComplexFunction values. A new unary function must
        // be placed in the table whose function type it implements. The handler entry alone does
        // not say which table that is.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Sin.ordinal()] = MathFunctionRegistry.sineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Cos.ordinal()] = MathFunctionRegistry.cosineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Tan.ordinal()] = MathFunctionRegistry.tangentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ASin.ordinal()] = MathFunctionRegistry.arcSineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ACos.ordinal()] = MathFunctionRegistry.arcCosineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ATan.ordinal()] = MathFunctionRegistry.arcTangentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Sinh.ordinal()] = MathFunctionRegistry.hyperbolicSineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Cosh.ordinal()] = MathFunctionRegistry.hyperbolicCosineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_Tanh.ordinal()] = MathFunctionRegistry.hyperbolicTangentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ASinh.ordinal()] = MathFunctionRegistry.inverseHyperbolicSineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ACosh.ordinal()] = MathFunctionRegistry.inverseHyperbolicCosineFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_ATanh.ordinal()] = MathFunctionRegistry.inverseHyperbolicTangentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = MathFunctionRegistry.complexSqrtFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = MathFunctionRegistry.complexTransformFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Ln.ordinal()] = MathFunctionRegistry.complexLnFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_Log.ordinal()] = MathFunctionRegistry.complexScaledLogFunction;
        // LogBASE takes the binary-operator path: its lookupHandlers slot holds
        // binaryOpOperation and its operation sits in operatorTable. Frac, LF_RRoot, Logab,
        // MF_Pow and MF_RRoot are registered the same way. For these tokens the companion table is
        // operatorTable, not builtinHandlers.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_LogBASE.ordinal()] = MathOperations.complexPowerOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = MathFunctionRegistry.complexExpFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = MathFunctionRegistry.complexPowerOfTenFunction;
        // fMin, fMax, fnInt, fSigma, seq and fPi go through calculusOperation with the
        // signature "fv". nDeriv and solve use the same signature but a different handler,
        // solveOperation.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fMin.ordinal()] = OperationRegistry.calculusOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fMin, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fMax.ordinal()] = OperationRegistry.calculusOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fMax, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_nDeriv.ordinal()] = OperationRegistry.solveOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_nDeriv, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fnInt.ordinal()] = OperationRegistry.calculusOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fnInt, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fSigma.ordinal()] = OperationRegistry.calculusOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fSigma, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_solve.ordinal()] = OperationRegistry.solveOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_solve, "fv");
        // Tokens handled by functionCallOperation take their operation from builtinHandlers at
        // the same ordinal. Registering the handler without the function leaves that slot null.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = BuiltinFunctionTable.absFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_round.ordinal()] = BuiltinFunctionTable.roundFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_iPart.ordinal()] = BuiltinFunctionTable.iPartFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_fPart.ordinal()] = BuiltinFunctionTable.fPartFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_int.ordinal()] = BuiltinFunctionTable.floorFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_min.ordinal()] = BuiltinFunctionTable.minFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_max.ordinal()] = BuiltinFunctionTable.maxFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_lcm.ordinal()] = BuiltinFunctionTable.lcmFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_gcd.ordinal()] = BuiltinFunctionTable.gcdFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_remainder.ordinal()] = BuiltinFunctionTable.modFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ceiling.ordinal()] = BuiltinFunctionTable.ceilingFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = OperationRegistry.functionCallOperation;
        // floor shares BuiltinFunctionTable.floorFunction with CTk_LF_int. Any change to that
        // function affects both tokens.
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_floor.ordinal()] = BuiltinFunctionTable.floorFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_sign.ordinal()] = BuiltinFunctionTable.signFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_shift.ordinal()] = BuiltinFunctionTable.shiftFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_hypot.ordinal()] = BuiltinFunctionTable.hypotFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_conj.ordinal()] = BuiltinFunctionTable.conjFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_real.ordinal()] = BuiltinFunctionTable.realFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_imag.ordinal()] = BuiltinFunctionTable.imagFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_angle.ordinal()] = BuiltinFunctionTable.angleFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rand.ordinal()] = BuiltinFunctionTable.randomVector;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randInt.ordinal()] = BuiltinFunctionTable.randIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randNorm.ordinal()] = BuiltinFunctionTable.randNormFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randBin.ordinal()] = BuiltinFunctionTable.randBinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randIntNoRep.ordinal()] = BuiltinFunctionTable.randIntNoRepFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SortA.ordinal()] = BuiltinFunctionTable.sortAFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SortD.ordinal()] = BuiltinFunctionTable.sortDFunction;
        // dim, and the drawing commands further down that have no companion line, rely on their
        // dedicated handler alone; their builtinHandlers slot stays null.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_dim.ordinal()] = OperationRegistry.dimHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_Fill.ordinal()] = BuiltinFunctionTable.fillFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_seq.ordinal()] = OperationRegistry.calculusOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_seq, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_cumSum.ordinal()] = BuiltinFunctionTable.cumSumFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_DeltaList.ordinal()] = BuiltinFunctionTable.deltaListFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_augment.ordinal()] = BuiltinFunctionTable.augmentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ListToMatr.ordinal()] = BuiltinFunctionTable.listToMatrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_MatrToList.ordinal()] = BuiltinFunctionTable.matrToListFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_mean.ordinal()] = BuiltinFunctionTable.meanFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_median.ordinal()] = BuiltinFunctionTable.medianFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_sum.ordinal()] = BuiltinFunctionTable.sumFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_prod.ordinal()] = BuiltinFunctionTable.prodFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_stdDev.ordinal()] = BuiltinFunctionTable.stdDevFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_variance.ordinal()] = BuiltinFunctionTable.varianceFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_normalpdf.ordinal()] = BuiltinFunctionTable.normalPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_normalcdf.ordinal()] = BuiltinFunctionTable.normalCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_invNorm.ordinal()] = BuiltinFunctionTable.invNormFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_invT.ordinal()] = BuiltinFunctionTable.invTFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_tpdf.ordinal()] = BuiltinFunctionTable.tPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_tcdf.ordinal()] = BuiltinFunctionTable.tCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_X2pdf.ordinal()] = BuiltinFunctionTable.chiSquarePdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_X2cdf.ordinal()] = BuiltinFunctionTable.chiSquareCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_Fpdf.ordinal()] = BuiltinFunctionTable.fPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_Fcdf.ordinal()] = BuiltinFunctionTable.fCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_binompdf.ordinal()] = BuiltinFunctionTable.binomPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_binomcdf.ordinal()] = BuiltinFunctionTable.binomCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_poissonpdf.ordinal()] = BuiltinFunctionTable.poissonPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_poissoncdf.ordinal()] = BuiltinFunctionTable.poissonCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geometpdf.ordinal()] = BuiltinFunctionTable.geometPdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geometcdf.ordinal()] = BuiltinFunctionTable.geometCdfFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_det.ordinal()] = BuiltinFunctionTable.detFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_identity.ordinal()] = BuiltinFunctionTable.identityFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_randM.ordinal()] = BuiltinFunctionTable.randMFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ref.ordinal()] = BuiltinFunctionTable.refFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rref.ordinal()] = BuiltinFunctionTable.rrefFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rowSwap.ordinal()] = BuiltinFunctionTable.rowSwapFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_rowPlus.ordinal()] = BuiltinFunctionTable.rowPlusFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRow.ordinal()] = BuiltinFunctionTable.mulRowFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_MulRowPlus.ordinal()] = BuiltinFunctionTable.mulRowPlusFunction;
        // ANOVA has its own handler but still fills the builtinHandlers slot at its ordinal, as do
        // the statistics commands further down.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = OperationRegistry.anovaOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ANOVA.ordinal()] = BuiltinFunctionTable.anovaFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_NOT.ordinal()] = MathFunctionRegistry.logicalNotFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_NOTBit.ordinal()] = MathFunctionRegistry.bitwiseNotFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_TwoS.ordinal()] = MathFunctionRegistry.twosComplementFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = MathOperations.divideOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = OperationRegistry.functionCallOperation;
        // mFrac goes through functionCallOperation to MathFunctionRegistry.ternaryMathOp, so its
        // arguments arrive as an ordinary call.
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = MathFunctionRegistry.ternaryMathOp;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = MathOperations.complexRootOperator;
        // nPr and nCr appear twice: as left functions here, and as the mid functions CTk_MF_nPr
        // and CTk_MF_nCr further down. Both forms use the same builtin functions.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = BuiltinFunctionTable.nPrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = BuiltinFunctionTable.nCrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = MathOperations.complexPowerReversedOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_dayOfWk.ordinal()] = BuiltinFunctionTable.dayOfWeekFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_DMS.ordinal()] = OperationRegistry.degreesMinutesSecondsOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPr.ordinal()] = BuiltinFunctionTable.rToPrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_RToPO.ordinal()] = BuiltinFunctionTable.rToPThetaFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRx.ordinal()] = BuiltinFunctionTable.pToRxFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_PToRy.ordinal()] = BuiltinFunctionTable.pToRyFunction;
        // The finance tokens share functionCallOperation, and their builtinHandlers entries say which
        // calculation to run. The tvm commands further down follow the same pairing.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_npv.ordinal()] = BuiltinFunctionTable.npvFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_irr.ordinal()] = BuiltinFunctionTable.irrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_bal.ordinal()] = BuiltinFunctionTable.balFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SumPrn.ordinal()] = BuiltinFunctionTable.sumPrnFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_SumInt.ordinal()] = BuiltinFunctionTable.sumIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ToNom.ordinal()] = BuiltinFunctionTable.toNomFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ToEff.ordinal()] = BuiltinFunctionTable.toEffFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_dbd.ordinal()] = BuiltinFunctionTable.dbdFunction;
        // Drawing commands each have a dedicated handler and no companion function. Tangent takes
        // one 'f' argument and Shade two, so each function argument is kept as a separate
        // expression.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Line.ordinal()] = OperationRegistry.lineHandler;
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
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ShadeNorm.ordinal()] = OperationRegistry.shadeNormalOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Shade_t.ordinal()] = OperationRegistry.shadeTOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ShadeX2.ordinal()] = OperationRegistry.shadeChiSquareOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ShadeF.ordinal()] = OperationRegistry.shadeFOperation;
        // The string tokens share stringFuncOperation. expr has no signature entry, while
        // EquToString ("fv"), toString ("f") and StringToEqu ("#f") each do.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_EquToString.ordinal()] = OperationRegistry.stringFuncOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_EquToString, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_expr.ordinal()] = OperationRegistry.stringFuncOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_toString.ordinal()] = OperationRegistry.stringFuncOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_toString, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_inString.ordinal()] = MathFunctionRegistry.findFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_length.ordinal()] = MathFunctionRegistry.lengthFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_sub.ordinal()] = MathFunctionRegistry.midFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_StringToEqu.ordinal()] = OperationRegistry.stringFuncOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_StringToEqu, "#f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TriSolve.ordinal()] = MCGeoFunction.triangleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RectSolve.ordinal()] = MCGeoFunction.rectangleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SqrSolve.ordinal()] = MCGeoFunction.squareHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ParaSolve.ordinal()] = MCGeoFunction.parallelogramHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_TrapSolve.ordinal()] = MCGeoFunction.trapezoidHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_CirSolve.ordinal()] = MCGeoFunction.circleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_ElpSolve.ordinal()] = MCGeoFunction.ellipseHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecCirSolve.ordinal()] = MCGeoFunction.sectorCircleHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_SecElpSolve.ordinal()] = MCGeoFunction.sectorEllipseHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_geo_RingSolve.ordinal()] = MCGeoFunction.ringHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Name.ordinal()] = BuiltinFunctionTable.elementNameFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomNum.ordinal()] = BuiltinFunctionTable.atomicNumberFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_GroupNum.ordinal()] = BuiltinFunctionTable.groupNumberFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Period.ordinal()] = BuiltinFunctionTable.periodFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_AtomMass.ordinal()] = BuiltinFunctionTable.atomicMassFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt.ordinal()] = BuiltinFunctionTable.meltingPointFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt.ordinal()] = BuiltinFunctionTable.boilingPointFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_K.ordinal()] = BuiltinFunctionTable.meltingPointKelvinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_K.ordinal()] = BuiltinFunctionTable.boilingPointKelvinFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MeltPt_F.ordinal()] = BuiltinFunctionTable.meltingPointFahrenheitFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_BoiltPt_F.ordinal()] = BuiltinFunctionTable.boilingPointFahrenheitFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_Density.ordinal()] = BuiltinFunctionTable.densityFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MolMass.ordinal()] = BuiltinFunctionTable.molarMassFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassInfo.ordinal()] = BuiltinFunctionTable.massInfoFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_chem_MassIndex.ordinal()] = BuiltinFunctionTable.massIndexFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_polySolve.ordinal()] = BuiltinFunctionTable.polynomialRoots;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_timeCnv.ordinal()] = BuiltinFunctionTable.timeCnvFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_DictToList.ordinal()] = MathFunctionRegistry.dictionaryListFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_ValueforKey.ordinal()] = MathFunctionRegistry.dictionaryLookupFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = MathOperations.complexLogOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = OperationRegistry.binaryOpOperation;
        operatorTable[CTokenSet.CTokenDesc.CTk_MF_RRoot.ordinal()] = MathOperations.complexRootOperator;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_nPr.ordinal()] = BuiltinFunctionTable.nPrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_nCr.ordinal()] = BuiltinFunctionTable.nCrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = OperationRegistry.functionCallOperation;
        // CTk_MF_Conv maps to resolveFunction. In parseExpression it is the only mid function that
        // can take a third operand, the one placed before the number.
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Conv.ordinal()] = MathFunctionRegistry.resolveFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = MathFunctionRegistry.complexReciprocalFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = MathFunctionRegistry.complexSquareFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = OperationRegistry.unaryFuncOperation;
        extHandlers[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = MathFunctionRegistry.complexEvaluateFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Percent.ordinal()] = MathFunctionRegistry.percentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Factorial.ordinal()] = BuiltinFunctionTable.factorialFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = BuiltinFunctionTable.transposeFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Degree.ordinal()] = MathFunctionRegistry.toDegreesFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_RF_Radian.ordinal()] = MathFunctionRegistry.toRadiansFunction;
        // Store has its own handler. parseExpression builds its node with the value first and the
        // target second, and links the store token and the target node through weak ownerRef
        // fields.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_FO_Store.ordinal()] = OperationRegistry.storeHandler;
        // All format operators share one handler. The instance formatNumber then branches on the
        // same descriptions (ToDec, ToFrac, TomFrac, ToDMS and the radix forms), and formatComplex
        // checks for ToPolar.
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
        // Statistics commands pair a command-specific handler with the builtin function stored at
        // the same ordinal.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = OperationRegistry.oneVarStatsOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_1VarStats.ordinal()] = BuiltinFunctionTable.oneVarStatsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = OperationRegistry.twoVarStatsOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2VarStats.ordinal()] = BuiltinFunctionTable.twoVarStatsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_MedMed.ordinal()] = BuiltinFunctionTable.medMedFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegaxb.ordinal()] = BuiltinFunctionTable.linRegAxbFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuadReg.ordinal()] = BuiltinFunctionTable.quadRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_CubicReg.ordinal()] = BuiltinFunctionTable.cubicRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_QuartReg.ordinal()] = BuiltinFunctionTable.quartRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegabx.ordinal()] = BuiltinFunctionTable.linRegAbxFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LnReg.ordinal()] = BuiltinFunctionTable.lnRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_ExpReg.ordinal()] = BuiltinFunctionTable.expRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_PwrReg.ordinal()] = BuiltinFunctionTable.pwrRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_Logistic.ordinal()] = BuiltinFunctionTable.logisticRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = OperationRegistry.regressionOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_SinReg.ordinal()] = BuiltinFunctionTable.sinRegFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = OperationRegistry.zTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_Z_Test.ordinal()] = BuiltinFunctionTable.zTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = OperationRegistry.tTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_T_Test.ordinal()] = BuiltinFunctionTable.tTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = OperationRegistry.twoSampleZTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZTest.ordinal()] = BuiltinFunctionTable.twoSampZTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = OperationRegistry.twoSampleTTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTTest.ordinal()] = BuiltinFunctionTable.twoSampTTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = OperationRegistry.onePropZTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZTest.ordinal()] = BuiltinFunctionTable.onePropZTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = OperationRegistry.twoPropZTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZTest.ordinal()] = BuiltinFunctionTable.twoPropZTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = OperationRegistry.zIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_ZInterval.ordinal()] = BuiltinFunctionTable.zIntervalFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = OperationRegistry.tIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_TInterval.ordinal()] = BuiltinFunctionTable.tIntervalFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = OperationRegistry.twoSampleZIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampZInt.ordinal()] = BuiltinFunctionTable.twoSampZIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = OperationRegistry.twoSampleTIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampTInt.ordinal()] = BuiltinFunctionTable.twoSampTIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = OperationRegistry.onePropZIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_1_PropZInt.ordinal()] = BuiltinFunctionTable.onePropZIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = OperationRegistry.twoPropZIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_PropZInt.ordinal()] = BuiltinFunctionTable.twoPropZIntFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = OperationRegistry.chiSquareTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2_Test.ordinal()] = BuiltinFunctionTable.chiSquareTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = OperationRegistry.chiSquareGoodnessOfFitOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_X2GOF_Test.ordinal()] = BuiltinFunctionTable.chiSquareGofTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = OperationRegistry.twoSampleFTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_2_SampFTest.ordinal()] = BuiltinFunctionTable.twoSampFTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = OperationRegistry.linRegTTestOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest.ordinal()] = BuiltinFunctionTable.linRegTTestFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = OperationRegistry.linRegTIntervalOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt.ordinal()] = BuiltinFunctionTable.linRegTIntFunction;
        // ClrList and SetUpEditor use defaultSignature, so each list name passed to them is kept
        // as its own Expression rather than parsed in place.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClrList.ordinal()] = OperationRegistry.listCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor.ordinal()] = OperationRegistry.listCommandOperation;
        // Regression commands accept up to four 'f' arguments; a fifth or later argument is parsed
        // in place as '#'.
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
        // "vvvvf" parses the first four arguments in place and the fifth as a separate Expression.
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTTest, "vvvvf");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_LinRegTInt, "vvvvf");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_ClrList, defaultSignature);
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_SetUpEditor, defaultSignature);
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_DelVar.ordinal()] = OperationRegistry.deleteVarsOperation;
        // Every mode and format control command routes to modeCommandOperation, with no companion
        // function.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Real.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_a_bi.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_reOi.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOn.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_AxesOff.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOn.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_GridOff.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Degree.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Radian.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Fix.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Float.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Sci.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Eng.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Full.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_G_T.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Func.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Param.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pol.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Seq.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_RectGC.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_PolarGC.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_Bgn.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMDCtrl_Pmt_End.ordinal()] = OperationRegistry.modeCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_Pmt.ordinal()] = BuiltinFunctionTable.tvmPaymentFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_IPer.ordinal()] = BuiltinFunctionTable.tvmRateFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_PV.ordinal()] = BuiltinFunctionTable.tvmPresentValueFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_N.ordinal()] = BuiltinFunctionTable.tvmPeriodsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_tvm_FV.ordinal()] = BuiltinFunctionTable.tvmFutureValueFunction;
        // Drawing and reset commands share handlers in groups: one for Horizontal and Vertical,
        // one for DrawF and DrawInv, and one for the four clear and reset commands.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClrDraw.ordinal()] = OperationRegistry.clrDrawHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Horizontal.ordinal()] = OperationRegistry.horizontalVerticalHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Vertical.ordinal()] = OperationRegistry.horizontalVerticalHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_DrawF.ordinal()] = OperationRegistry.drawFunctionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_DrawF, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_DrawInv.ordinal()] = OperationRegistry.drawFunctionHandler;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_DrawInv, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_BGPhoto.ordinal()] = OperationRegistry.bgPhotoHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_BGPhotoFill.ordinal()] = OperationRegistry.bgPhotoFillHandler;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClearEntries.ordinal()] = OperationRegistry.resetCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ClearAllLists.ordinal()] = OperationRegistry.resetCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ResetAllRAM.ordinal()] = OperationRegistry.resetCommandOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_ResetDefault.ordinal()] = OperationRegistry.resetCommandOperation;
        // Program-control tokens go into extraTable, which holds CoreFunction.ExtendedCallback
        // values, rather than into lookupHandlers. ISCheck and DSCheck share incDecTestOperation.
        extraTable[CTokenSet.CTokenDesc.CTk_PR_PROGRAM.ordinal()] = OperationRegistry.defineProgramOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_If.ordinal()] = OperationRegistry.ifOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Else.ordinal()] = OperationRegistry.elseOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ForInit.ordinal()] = OperationRegistry.forInitOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ForLoop.ordinal()] = OperationRegistry.forCheckOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_While.ordinal()] = OperationRegistry.whileCheckOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Repeat.ordinal()] = OperationRegistry.repeatOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Pause.ordinal()] = OperationRegistry.pauseOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Lbl.ordinal()] = OperationRegistry.nopOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Goto.ordinal()] = OperationRegistry.gotoOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ISCheck.ordinal()] = OperationRegistry.incDecTestOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_DSCheck.ordinal()] = OperationRegistry.incDecTestOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Menu.ordinal()] = OperationRegistry.menuOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_GraphStyle.ordinal()] = OperationRegistry.setOptionsOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Prgm.ordinal()] = OperationRegistry.programCallOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Input.ordinal()] = OperationRegistry.inputOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Prompt.ordinal()] = OperationRegistry.promptAllOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Disp.ordinal()] = OperationRegistry.displayOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_DispGraph.ordinal()] = OperationRegistry.graphOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_DispTable.ordinal()] = OperationRegistry.tableOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_Output.ordinal()] = OperationRegistry.outputPointOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_getKey.ordinal()] = OperationRegistry.getKeyOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ClrHome.ordinal()] = OperationRegistry.clrHomeOperation;
        extraTable[CTokenSet.CTokenDesc.CTk_PR_ClrTable.ordinal()] = OperationRegistry.clearTblInputOperation;
        // The For loop takes its first argument in place and the next three as separate
        // expressions; ISCheck and DSCheck take one in-place argument and one expression.
        // parseSingleArgument also turns each For loop node into a ForInit node followed by the
        // loop node.
        argSignatures.put(CTokenSet.CTokenDesc.CTk_PR_ForLoop, "vfff");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_PR_ISCheck, "vf");
        argSignatures.put(CTokenSet.CTokenDesc.CTk_PR_DSCheck, "vf");
        // CTk_LF_NPr is a different description from CTk_LF_nPr registered above. It pairs
        // unaryFuncOperation with a secondaryOps entry.
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = OperationRegistry.unaryFuncOperation;
        secondaryOps[CTokenSet.CTokenDesc.CTk_LF_NPr.ordinal()] = MathFunctionRegistry.realFunctionWithStatus;
        // fnIntX takes one 'f' argument, while fnInt uses "fv".
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fnIntX.ordinal()] = OperationRegistry.integralXOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fnIntX, "f");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_fPi.ordinal()] = OperationRegistry.calculusOperation;
        argSignatures.put(CTokenSet.CTokenDesc.CTk_LF_fPi, "fv");
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Angle.ordinal()] = MathFunctionRegistry.complexFromPartsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Cross.ordinal()] = BuiltinFunctionTable.crossProductFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_MF_Dot.ordinal()] = BuiltinFunctionTable.dotProductFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = OperationRegistry.functionCallOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_LF_CRR.ordinal()] = BuiltinFunctionTable.crrFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_LF_Percentile.ordinal()] = OperationRegistry.percentileOperation;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = OperationRegistry.oneVarStatsOperation;
        builtinHandlers[CTokenSet.CTokenDesc.CTk_CMD_Inf1VStats.ordinal()] = BuiltinFunctionTable.inf1VarStatsFunction;
        lookupHandlers[CTokenSet.CTokenDesc.CTk_CMD_SolveEQN.ordinal()] = OperationRegistry.simultaneousOperation;
        // SolveEQN accepts up to six equations as separate expressions. When the tokens contain
        // '=', compile inserts this command at the front, so each statement becomes one of its
        // arguments.
        argSignatures.put(CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, "ffffff");
    }
    String defaultSignature;

    /**
     * Resets only the mode and counter fields. Variables, history and dispatch tables are not
     * touched, so it can run again without losing stored values.
     */
    public void setDefaults() {
        configFileName = "CoreConfig.dat";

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
        highPrecision    = VersionControl.isPurchased;
        allowNegative    = false;
        pendingRedraw     = false;
        pendingStore      = false;
        lastErrorCode    = 0;
        errorCount       = 0;
        entryCount       = 1;
    }

    /**
     * initSolvers sets this to the number of solver entries, six after a fresh start; setSolvers
     * does not update it.
     */
    public int rightMargin;
    protected HashMap optionsMap;
    protected HashMap commandMap;
    public CoreFunction.Callback[] primaryEntries = new CoreFunction.Callback[65];
    public CoreFunction.Callback[] secondaryEntries = new CoreFunction.Callback[769];

    //region Core Variables

    protected void initVariables() {
        // Builds the whole variable store from scratch: window and graph settings bound to
        // graphingCore, statistics and finance results, table settings, strings, lists, matrices,
        // letters, temporaries, constants and the function aliases. Each name gets a one-element
        // version list, so any earlier versions are dropped.
        variables = new HashMap<>();
        constants2 = new HashMap();
        functionMap = new HashMap();
        aliases = new HashMap();
        cacheMap2 = new HashMap();
        defaultVariable = "X";

        // Graphing core variables

        Complex fixedComplexValue = new Complex(0, 0);
        // Every numeric variable below starts from the real part of the zero above, so each begins
        // at 0 unless a literal such as 1 is given. Window variables store no number of their own:
        // the accessor reads or writes the graphingCore field on each access, so a change from
        // either side is seen at once.
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.xMin,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.xMin =  value.getRealPart();
                    }
                },"Xmin",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.xMax,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.xMax = value.getRealPart();
                    }
                },"Xmax",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.yMin,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.yMin = value.getRealPart();
                    }
                },"Ymin",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.yMax,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.yMax = value.getRealPart();
                    }
                },"Ymax",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        // ΔX, ΔY, ScrWidth and ScrHeight are computed from graphingCore and have empty setValue
        // bodies, so assigning to them leaves the graph unchanged.
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getXPixelSpan(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"\u0394X",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getYPixelSpan(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"\u0394Y",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getXScale(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"ScrWidth",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getYScale(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"ScrHeight",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        // Tmin, Tmax, θmin, θmax, PlotStart and PlotEnd are saved with CVariableSave_NonNil, and
        // Tstep, θstep and PlotStep with CVariableSave_Default. The window and pixel variables
        // above use CVariableSave_NonSave.
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.startAngle,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.startAngle = value.getRealPart();
                    }
                },"Tmin",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.maxRadius,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.maxRadius = value.getRealPart();
                    }
                },"Tmax",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.stepSize,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.stepSize = value.getRealPart();
                    }
                },"Tstep",false,true,CObject.CVariableSaveMode.CVariableSave_Default);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.startTheta,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.startTheta =  value.getRealPart();
                    }
                },"\u03b8min",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.fullCircle,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.fullCircle = value.getRealPart();
                    }
                },"\u03b8max",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.degToRad,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.degToRad = value.getRealPart();
                    }
                },"\u03b8step",false,true,CObject.CVariableSaveMode.CVariableSave_Default);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.unitScale,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.unitScale = value.getRealPart();
                    }
                },"PlotStart",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.zoomSpeed,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.zoomSpeed = value.getRealPart();
                    }
                },"PlotEnd",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.sizeScale,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.sizeScale = value.getRealPart();
                    }
                },"PlotStep",false,true,CObject.CVariableSaveMode.CVariableSave_Default);

        //Statistics
        setVariable("\u2006n\u2006", MCObject.fromReal(fixedComplexValue.getRealPart()));
        // Statistics results are named with a six-per-em space (U+2006) on each side.
        // loadStatVariables adds the same padding to each dictionary key, so the key "Sx" updates
        // the variable created here.
        setVariable("\u2006x\u0305\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sx\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03c3x\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u0233\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sy\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03c3y\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006minX\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006maxX\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006minY\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006maxY\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3x\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3x\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3y\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3y\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3xy\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006a\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006b\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006c\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006d\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006e\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006r\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006r\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006R\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006z\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006t\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03c7\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006F\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006df\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u0302\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u0302\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u0302\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006s\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u0305\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u0305\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sx\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sx\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sxp\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006n\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006n\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006lower\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006upper\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006y\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006y\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u2083\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006y\u2083\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Q\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Med\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Q\u2083\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));


        //TblStart
        Variable tblStart;
        // TblStart starts at 0 and is saved with CVariableSave_NonNil; ΔTbl starts at 1, and
        // TblInput as an empty list. Unlike setVariable calls, these are built directly and stored
        // as single-element lists.
        tblStart = new Variable("TblStart", MCObject.fromReal(fixedComplexValue.getRealPart()), true);
        ArrayList varList = new ArrayList(Collections.singletonList(tblStart));
        variables.put("TblStart", varList);
        tblStart.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        //\u0394Tbl
        Variable tblDelta;
        tblDelta = new Variable("\u0394Tbl", MCObject.fromReal(1.0), true);
        varList = new ArrayList(Collections.singletonList(tblDelta));
        variables.put("\u0394Tbl", varList);
        //TblInput
        Variable tblInput= new Variable("TblInput", new MCList(), true);
        varList = new ArrayList(Collections.singletonList(tblInput));
        variables.put("TblInput", varList);



        // strings StrX, where  "X" is the numbers 0...9
        Variable strX;

        // Creates Str0 to Str9, each holding an empty string; the loop runs over the characters
        // '0' to '9'.
        for (char nChar = '0'; nChar <= '9'; ++nChar) {
            String str = String.format("Str%c", nChar);
            strX = new Variable(str, new MCString(""), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //List variables L1...L6
        String lstL1 = "L\u2081";
        String lstL2 = "L\u2082";
        String lstL3 = "L\u2083";
        String lstL4 = "L\u2084";
        String lstL5 = "L\u2085";
        String lstL6 = "L\u2086";
        List lHistory = Arrays.asList(new String[]{
                lstL1,
                lstL2,
                lstL3,
                lstL4,
                lstL5,
                lstL6});
        // history keeps the six names in order for other code to walk, and each name also gets an
        // empty list variable.
        history = new ArrayList(lHistory);

        for(int i = 0; i < lHistory.size(); ++i) {
            String str = (String) lHistory.get(i);
            strX = new Variable(str, new MCList(), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //RESID
        strX = new Variable("RESID", new MCList(), true);
        // RESID and ʟRESID are two separate variables; loadStatVariables writes the same residual
        // value into both.
        varList = new ArrayList(Collections.singletonList(strX));
        variables.put("RESID", varList);

        //ʟRESID
        strX = new Variable("\u029fRESID", new MCList(), true);
        varList = new ArrayList(Collections.singletonList(strX));
        variables.put("\u029fRESID", varList);

        // [A]-[J]
        String str;
        // Matrix variables [A] to [J], each starting as an empty 0×0 matrix.
        for (char nchar = 'A'; nchar <= 'J'; ++nchar) {
            str = String.format("[%c]", nchar);
            strX = new Variable(str, new MCMatrix(0, 0), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //General Storage A-Z
        for (char nchar = 'A'; nchar <= 'Z'; ++nchar) {
            // Letters A to Z start at 0. Under CoreInfinity, A to E are later marked
            // non-persistent, and X, Y and Z are linked to the 3D coordinates.
            str = String.format("%c", nchar);
            strX = new Variable(str,MCObject.fromReal(fixedComplexValue.getRealPart()), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //General Storage TMP_
        String strTmp = String.format("TMP");
        // TMP and TMP1 to TMP9 are created with false as the third constructor argument and are
        // saved with CVariableSave_NonSave.
        strX = new Variable(strTmp,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
        varList = new ArrayList(Collections.singletonList(strX));
        variables.put(strTmp, varList);
        strX.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        //General Storage TMP1-9
        for (char nchar = '1'; nchar <= '9'; ++nchar) {
            strTmp = String.format("TMP%c", nchar);
            strX = new Variable(strTmp,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(strTmp, varList);
            strX.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        }
        //θ (theta), η (eta)
        Variable varEta,varAns,varEtaMin;
        final Variable varTheta;
            // θ and η start at 0. Ans, ηMin and the three initial-value variables follow; ηMin
            // starts at 1 and is saved with CVariableSave_NonNil.
            varTheta = new Variable("θ",MCObject.fromReal(fixedComplexValue.getRealPart()), true);
            varList = new ArrayList(Collections.singletonList(varTheta));
            variables.put("θ", varList);
            varEta = new Variable("η",MCObject.fromReal(fixedComplexValue.getRealPart()), true);
            varList = new ArrayList(Collections.singletonList(varEta));
            variables.put("η", varList);
        //Ans
            varAns = new Variable(ansName,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varAns));
            variables.put(ansName, varList);
            //η Min
            varEtaMin = new Variable("\u03b7Min",MCObject.fromReal(1f), false);
            varList = new ArrayList(Collections.singletonList(varEtaMin));
            variables.put("\u03b7Min", varList);
            varEtaMin.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
            //u (u η Min), v (v η Min), w (w η Min)
            String u = "u\u200a(\u03b7Min)";
            // The initial-value names put a hair space (U+200A) before the parenthesis. cacheMap2
            // refers to these variables by exactly the same strings, so the two must stay in step.
            Variable varUMin1 = new Variable(u,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varUMin1));
            variables.put(u, varList);
            String v = "v\u200a(\u03b7Min)";
            Variable varVMin = new Variable(v,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varVMin));
            variables.put(v, varList);
            String w= "w\u200a(\u03b7Min)";
            Variable varWMin = new Variable(w,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varWMin));
            variables.put(w, varList);
        //Constants : "e" (Euler's number), "π" (pi), "i" (imaginary unit)
        constants2.put("e",MCObject.fromReal(java.lang.Math.E));
            // e and π come from java.lang.Math; i is the unit imaginary Complex.I wrapped in an
            // MCObject.
            constants2.put("π",MCObject.fromReal(java.lang.Math.PI));
            MCObject mco = MCObject.fromComplex(Complex.I);
            constants2.put("i",mco);

        //financial variables
        setVariable("\u2006N\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006I%\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006PV\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006PMT\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006FV\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        // P/Y, C/Y and PMTEnd start at 1; the other finance values start at 0.
        setVariable("\u2006P/Y\u2006",MCObject.fromReal(1f));
        setVariable("\u2006C/Y\u2006",MCObject.fromReal(1f));
        setVariable( "\u2006PMTEnd\u2006",MCObject.fromReal(1f));
        // varWMin holds the w initial-value variable; here it is the only one of the three set to
        // CVariableSave_NonNil.
        varWMin.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;

        //functional variables
            for (int subScript = 0; subScript <= 9; ++subScript) {
                // 0x2080 plus a digit is the Unicode subscript of that digit, so this maps Y₀ to
                // Y₉ to "X". resolveArguments then gives Y₁ the variable X. RegEQ also maps to X.
                String str2 = String.format("Y%c",(char)(0x2080 + subScript));
                this.aliases.put(str2, "X");
            }
            this.aliases.put("RegEQ", "X");

            for (int subScript = 1; subScript <= 6; ++subScript) {
                // Parametric names X₁ to X₆ and Y₁ to Y₆, each followed by a small-capital T
                // (U+1D1B), take T as their variable.
                String str3 = String.format("X%c\u1d1b", new Object[]{Character.valueOf((char)(0x2080 + subScript))});
                this.aliases.put(str3, "T");
                String str4 = String.format("Y%c\u1d1b", new Object[]{Character.valueOf((char)(0x2080 + subScript))});
                this.aliases.put(str4, "T");
            }

            for (int subScript = 1; subScript <= 6; ++subScript) {
                // Polar names r₁ to r₆ take θ, and the sequence names u, v and w below take η.
                String str5 = String.format("r%c", new Object[]{Character.valueOf(((char)(0x2080 + subScript)))});
                this.aliases.put(str5, "θ");
            }

            this.aliases.put("u", "η");
            this.aliases.put("v", "η");
            this.aliases.put("w", "η");
            String uMap = "u";//(u η min)
            // For each of u, v and w, records the variable that holds the first index (ηMin) and
            // the variable that holds the starting value. All three entries name the same ηMin.
            HashMap uHashMap = new HashMap();
            uHashMap.put("MinVarName", "\u03b7Min");
            uHashMap.put("MinValName", "u\u200a(\u03b7Min)");
            this.cacheMap2.put(uMap, uHashMap);

            String vMap = "v";
            HashMap vHashMap = new HashMap();
            vHashMap.put("MinVarName", "\u03b7Min");
            vHashMap.put("MinValName", "v\u200a(\u03b7Min)");
            this.cacheMap2.put(vMap, vHashMap);

            String wMap = "w";
            HashMap wHashMap = new HashMap();
            wHashMap.put("MinVarName", "\u03b7Min");
            wHashMap.put("MinValName", "w\u200a(\u03b7Min)");
            this.cacheMap2.put(wMap, wHashMap);


            for (int subScript2 = 1; subScript2 <= 7; ++subScript2) {
                // f₁ to f₇, f, g and h map to the empty string. createFunction accepts them, and
                // resolveArguments gives them the arguments passed in or defaultVariable.
                String str6 = String.format("f%c", new Object[]{Character.valueOf((char)(0x2080 + subScript2))});
                this.aliases.put(str6, "");
            }
            this.aliases.put("f", "");
            this.aliases.put("g", "");
            this.aliases.put("h", "");

        //3D variables  (only for Infinity core)
        if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
            Variable varX3D;
            String x3D = "\u200ax\u200a";
            varX3D = new Variable(x3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varX3D));
            variables.put(x3D, varList);
            Variable varX = getVariable("X");
            varX.next = varX3D; // X and the 3D x refer to each other
            varX3D.next = varX;
            String y3D = "\u200ay\u200a";
            Variable varY3D;
            varY3D = new Variable(y3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varY3D));
            variables.put(y3D, varList);
            Variable varY = getVariable("Y");
            varY.next = varY3D;
            varY3D.next = varY;
            String z3D = "\u200az\u200a";
            Variable varZ3D;
            varZ3D = new Variable(z3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varZ3D));
            variables.put(z3D, varList);
            Variable varZ = getVariable("Z");
            varZ.next = varZ3D;
            varZ3D.next = varZ;

            // The local varX3D is reused here for M; the x link set above is not changed.
            String m3D = "\u200aM\u200a";
            varX3D = new Variable(m3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varX3D));
            variables.put(m3D, varList);

            String modeString = "\u2006ModeX\u2006";
            Variable modeVar = new Variable(modeString,  MCObject.fromReal(0), true);
            varList = new ArrayList(Collections.singletonList(modeVar));
            variables.put(modeString, varList);

            String xSigString = "\u2006\u03c3\u208b\u2081x\u2006"; //sigma x^-1
            Variable sigOneV = new Variable(xSigString,  MCObject.fromReal(0), true);
            varList = new ArrayList(Collections.singletonList(sigOneV));
            variables.put(xSigString, varList);

            String rangeString = "\u2006RangeX\u2006";
            Variable rangeV = new Variable(rangeString, MCObject.fromReal(0),true);
            varList = new ArrayList(Collections.singletonList(rangeV));
            variables.put(rangeString, varList);

            // F1-F3
            for (int subScript = 1; subScript <= 3; ++subScript) {
                // createFunction accepts F₁ to F₃ with no default variable. applyFunctionOperator
                // gives them x, y and z arguments according to what the body uses.
                String str6 = String.format("F%c",(char)(0x2080 + subScript));
                this.aliases.put(str6, "");
            }

            //M1-M5
            for(int subScript = 1; subScript <= 5; ++subScript) {
                Variable mVar;
                String mStr = String.format("M%c",(char)(0x2080 + subScript));
                mVar = new Variable(mStr,  MCObject.fromReal(0),  false);
                varList = new ArrayList(Collections.singletonList(mVar));
                variables.put(mStr, varList);
            }

            // A-E are not persistent in this core
            for(int subScript = 0; subScript < 5; ++subScript) {
                // A letter that is missing raises an exception, which is ignored. clearVariable
                // resets a non-persistent default variable to real 0 instead of a fresh instance
                // of its type.
                try {
                    String xStr = String.format("%c",(char)(0x0041 + subScript));
                    Variable varXX = (Variable)((ArrayList)this.variables.get(xStr)).get(0);
                    varXX.persistent = false;
                } catch (Exception ignored) {
                }
            }
        }
    }

    //endregion

    //region Solvers

    HashMap createSolverEntry(String str,String str2,String str3,String str4,int anInt) {
        // Builds a two-key map and records the name's resource id. For example, ("Name",
        // "QUAD_SOLVER", "Desc", text, id) returns {Name: QUAD_SOLVER, Desc: text} and maps
        // QUAD_SOLVER to id in nameIndexMap.
        HashMap mapX = new HashMap();
        mapX.put(str,str2);
        mapX.put(str3,str4);
        nameIndexMap.put(str2,anInt);
        return mapX;
    }

    protected void initSolvers() {
        // Clearing first means repeated calls leave exactly the six solver entries, and
        // rightMargin records that count.
        this.history2.clear();
        this.history2.add(createSolverEntry("Name","QUAD_SOLVER","Desc","Quadratic Equation Solver", ResourceIds.Ids.quad_solver));
        this.history2.add(createSolverEntry("Name","SYS_EQN_XY_SOLVER","Desc","Linear Equations (X,Y) Solver", ResourceIds.Ids.sys_eqn_xy_solver));
        this.history2.add(createSolverEntry("Name","FIBO_GENERATOR","Desc","Fibonacci Numbers Generator", ResourceIds.Ids.fibo_generator));
        this.history2.add(createSolverEntry("Name","PRIME_CHECK","Desc","Test If a Number is a Prime or Not", ResourceIds.Ids.prime_check));
        this.history2.add(createSolverEntry("Name","PRIME_GENERATOR","Desc","Prime Numbers Generator", ResourceIds.Ids.prime_generator));
        this.history2.add(createSolverEntry("Name","NEXT_PRIME","Desc","Next Primes Generator", ResourceIds.Ids.next_prime));
        this.rightMargin = history2.size();
    }

    public void setSolvers(ArrayList maps) {
        // Stores the list object itself, so the caller's list is shared, and later calls to
        // setHistoryEntry or removeEntry change it.
        this.history2 = maps;
    }

    //endregion

    public double evaluate(Object left, String op, double value, double exponent, double modulus, MutableInt error){
        // error is reset to success first, so after the call it holds either success or the code
        // MathEvaluator reported, and NaN is returned in the failure case. The shared scalar
        // evaluator is passed along with left, op, value and exponent.
        error.value = errorSuccess.getValue();
        Result.RealResult result = MathEvaluator.evaluate(getExpressionEvaluator(), left, op, value, exponent);
        if (result.getErrorCode() != errorSuccess.getValue()) {
            error.value = result.getErrorCode();
            return Double.NaN;
        }
        return result.getValue();
    }

	public boolean notifyListener(HashMap dictionary) {
		// Returns false without doing anything when no callback is set; otherwise passes this core
		// as the result and the map as extra.
		if (callback == null) return false;
		callback.onResult(this,dictionary);
		return true;
	}

	protected void setVariable(String name, MCObject value) {
		// Replaces any version list under the name with a single new Variable, so all earlier
		// versions are dropped.
		CObject.Variable variable = new CObject.Variable(name, value, true);
        ArrayList<CObject.Variable> versions = new ArrayList<>(1);
        versions.add(variable);
		variables.put(name, versions);
	}

	void setCoreVariable(MCObject.ComplexAccessor accessor, String name, boolean writable, boolean readOnly, CObject.CVariableSaveMode saveMode) {
		// The variable's value is an MCCoreVar wrapping the accessor, so reads and writes go
		// through that accessor. saveMode is set after the list is stored.
		CObject.Variable variable = new CObject.Variable(name, MCObject.MCCoreVar.create(accessor,name,writable), readOnly);
        ArrayList<CObject.Variable> versions = new ArrayList<>(1);
        versions.add(variable);
        variables.put(name, versions);
		variable.saveMode = saveMode;
	}


	public CObject.Variable getVariable(String varName) {
		CObject.Variable result;
		// Returns null for a null name, an unknown name or an empty version list; otherwise
		// returns the last version.
		if (varName == null) return null;
        ArrayList<CObject.Variable> versions = (ArrayList<CObject.Variable>) variables.get(varName);
        if (versions == null || versions.size() <= 0) {
            return null;
        }
        // return most recent version
        result = versions.get(versions.size()-1);
        // getNumber is called for its effect only; its return value is not kept.
        if (result.getValue()!=null) result.getValue().getNumber();
        return result;
    }

	public void aliasVariable(String varName, String aliasName) {
		// Stores the same list object under aliasName, so both names see every later push or pop
		// of versions. If varName is unknown, the alias maps to null.
		Object variable = variables.get(varName);
		variables.put(aliasName, variable);
	}

	public CObject.Variable getOrCreateVariable(String name) {
		CObject.Variable v = getVariable(name);
		if (v == null) {
			// A new name gets one version holding complex NaN, with status CVariable_UserAwaiting.
			// An existing name is returned untouched, whatever its type.
			v = new CObject.Variable(name, MCObject.fromComplex(Complex.NAN), false);
			v.status = CObject.CVariableStatus.CVariable_UserAwaiting;
            ArrayList<CObject.Variable> versions = new ArrayList<>(Collections.singleton(v));
			variables.put(name, versions);
		}
		return v;
	}
    public CObject.Variable getOrCreateList(String name) {
        CObject.Variable v = getVariable(name);
        if (v == null) {
            // Same as getOrCreateVariable, except that a new name starts as an empty list;
            // parseExpression uses it for names beginning with ʟ.
            v = new CObject.Variable(name, new MCObject.MCList(), true);
            v.status = CObject.CVariableStatus.CVariable_UserAwaiting;
            ArrayList<CObject.Variable> versions = new ArrayList<>(Collections.singleton(v));
            variables.put(name, versions);
        }
        return v;
    }

	public boolean clearVariable(String name) {
        // Returns false for an unknown name. Default and system variables stay defined: a
        // persistent one gets a new empty instance of its value's class, or null if that class
        // cannot be instantiated, and a non-persistent one becomes real 0. Any other variable
        // loses its value and its top version, and the name is removed once no versions remain.
        ArrayList<CObject.Variable> versions = (ArrayList<CObject.Variable>) variables.get(name);

        if (versions == null || versions.size() <= 0) {
            return false;
        }
        CObject.Variable var = versions.get(versions.size()-1);
        if (var.status == CObject.CVariableStatus.CVariable_Default || var.status == CObject.CVariableStatus.CVariable_System) {
			if (var.persistent) {
				MCObject v = null;
				try {
					v = (MCObject) var.getValue().getClass().newInstance();
				} catch (InstantiationException e) {
					// leaves the value null
				} catch (IllegalAccessException e) {
				}
                var.setValue(v);
            } else {
				// default preserves type, we set real 0
                var.setValue(MCObject.fromReal(0.0));
			}
        } else {
			var.setValue(null);
			if (versions.size() > 0) {
				// A user variable with two versions falls back to the earlier one and the method
				// returns true; a variable with a single version has its name removed.
				versions.remove(versions.size()-1);
			}
			if (versions.size() <= 0) {
				variables.remove(name);
			}
		}
		return true;
	}

	public void loadStatVariables(MCObject.MCDictionary statObj) {
		// Each key is padded with U+2006 on both sides to find its variable. "RESID" has no padded
		// variable, so it is written to both RESID and ʟRESID. Other unknown keys, and type
		// mismatches on persistent variables, are logged and skipped; keys that are not Strings
		// are ignored.
		if (statObj==null||statObj.getDictionary()==null) return;
        for (Object keyObject : statObj.getDictionary().keySet()) {
            if (!(keyObject instanceof String)) continue;
            String key = (String) keyObject;
            String name = String.format("\u2006%s\u2006", key);
            MCObject value = (MCObject) statObj.getDictionary().get(keyObject);

			CObject.Variable variable = getVariable(name);
			if (variable == null) {
				if (key.equals("RESID")) {
                    getVariable("RESID").setValue(value);
                    getVariable("\u029fRESID").setValue(value);
				} else {
					Log.i("*Core", String.format("STAT Var %s NOT Found", name));
				}
			} else if (variable.persistent && !MCObject.isSameKind(variable.getValue(), value)) {
				Log.i("*Core", String.format("STAT Var %s Type MISMATCH", name));
			} else {
                variable.setValue(value);
            }
		}
	}

	public CObject.Expression getFunction(String exprName) {
		return (CObject.Expression) functionMap.get(exprName);
	}

	public CObject.Expression createFunction(String name) {
		CObject.Expression e;

		// Only create if the name is valid
		if (aliases.get(name) != null) {
			// A valid name always gets a new empty Expression, which replaces any earlier one in
			// functionMap. Y₁ succeeds because it has an alias; a name without an alias returns
			// null.
			e = new CObject.Expression();
			e.text = name;
			functionMap.put(name, e);
			return e;
		}
		return null;
	}


	public CUtility.ErrorCondition resolveArguments(ArrayList args, String exprName, CObject.Expression expression) {
		// Sets expression.variables by one of three rules. If the alias names an existing
		// variable, that variable is the only one, and the caller may pass no argument or exactly
		// one Variable. Otherwise, arguments that are passed must all be Variables, and they
		// become the list. Otherwise, when the alias is empty or missing, defaultVariable is used
		// with the same one-argument rule. An alias naming a missing variable, with no arguments,
		// leaves the list unchanged.
		int n;
		String arg = aliases.get(exprName);
		CObject.Variable fVariable = null;
		if (arg == null) arg = "";
		n = arg.length();
		if (n > 0)
			fVariable = getVariable(arg);
		if (fVariable != null && fVariable instanceof CObject.Variable) {
			if (expression.variables == null) expression.variables = new ArrayList<>();
			expression.variables.clear();
			expression.variables.add((CObject.Variable) fVariable);
			if (args != null && args.size() > 0) {
				if (args.size() != 1) return SYNTAX_ERROR;
				if (args.get(0) instanceof CObject.Variable) {
					// We should check for compatible variable lists
					if (!fVariable.name.equals(fVariable.name)) {
						return SYNTAX_ERROR;
					}
				} else {
					// Only variables ?
					return SYNTAX_ERROR;
				}
			}
		}
		else if (args != null && args.size() > 0) {
			// If variables were already set, we do not know here if the arguments do not change anything, so just override them
			if (expression.variables == null) expression.variables = new ArrayList<>();
			expression.variables.clear();
			// For f called with arguments A and B, the list becomes [A, B]. A number among the
			// arguments clears the list and returns SYNTAX_ERROR.
			for (Object object : args) {
				if (!(object instanceof CObject.Variable)) {
					expression.variables.clear();
					return SYNTAX_ERROR;
				}
				expression.variables.add((CObject.Variable) object);
			}
		}
		else if (arg.length() <= 0) {
			n = defaultVariable.length();
			Object variable = null;
			if (n > 0) {
				variable = getVariable(defaultVariable);
			}
			if (variable != null && variable instanceof CObject.Variable) {
				// create list of dependent variables, make sure passed arguments are valid
				CObject.Variable var2 = (CObject.Variable) variable;
				if (expression.variables == null) expression.variables = new ArrayList<>();
				expression.variables.clear();
				expression.variables.add(var2);
				if (args != null && args.size() > 0) {
					if (args.size() != 1) return SYNTAX_ERROR;
					if (args.get(0) instanceof CObject.Variable) {
						// We should check for compatible variable lists
						if (!var2.name.equals(var2.name)) {
							return SYNTAX_ERROR;
						}
					} else {
						// Only variables ?
						return SYNTAX_ERROR;
					}
				}
			}
		}
		return errorSuccess;
	}

	public CUtility.ErrorCondition defineFunction(String exprText, String exprName, ArrayList args) {
		CObject.Expression exp;
		// Unlike createFunction, this creates an expression for any name, whether or not it has an
		// alias.
		Object var = functionMap.get(exprName);
		if (var instanceof CObject.Expression) {
			exp = (CObject.Expression) var;
		} else {
			exp = null;
		}
		if (exp == null || !(exp instanceof CObject.Expression)) {
			exp = new CObject.Expression();
			exp.text = exprName;
			functionMap.put(exprName,exp);
		}
        // When the text changes, the compiled items and error state are dropped, so
        // evaluateFunction recompiles from the new text instead of reusing old nodes. If the text
        // is the same, they are kept.
        if (exp.editor==null)
        {
            exp.editor = new CObject.Editor(exprText);
            exp.items.clear();
            exp.errorState.reset();

        }
        else {
            if (exp.editor.getDisplayText() != null && !exprText.equals(exp.editor.getDisplayText())) {
                exp.items.clear();
                exp.errorState.reset();
            }
            exp.editor.setTextValue(exprText);
        }
		// Arguments are resolved last, after the text is stored, so a resolution error still
		// leaves the new text in place.
		return resolveArguments(args, exprName, exp);
	}

	public CUtility.ErrorCondition evaluateFunction(String exprName, ArrayList args, ParseOptions parseOptions) {
		CUtility.ErrorCondition err = errorSuccess;
		// Returns the undefined error for a missing function or one with empty text. The text is
		// compiled on every call, and then the argument list is checked again.
		Object var = functionMap.get(exprName);
		CObject.Expression expression = null;
		if (var != null && var instanceof CObject.Expression) {
			expression = (CObject.Expression) var;
		}
		if (expression == null) {
			return CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
		}
		if (expression.editor == null || expression.editor.getDisplayText() == null || expression.editor.getDisplayText().length() <= 0) {
			return CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
		}
		err = compile(expression, expression.editor, parseOptions);
		if (err != errorSuccess) {
			return err;
		}

		// When no arguments are given, the current variable list is copied and passed back, so
		// resolveArguments reapplies the same variables instead of falling back to the default.
		if (expression.variables != null && args == null) {
			// make a copy
			args = new ArrayList(expression.variables);
		}
		return resolveArguments(args, exprName, expression);
	}


	public CUtility.ErrorCondition evaluateFunctionNoArgs(String exprName, ParseOptions parseOptions) {
		return evaluateFunction(exprName,null, parseOptions);
	}


	/**
	 * Gets the text of a stored expression.
	 *
	 * @param exprName name of the expression
	 * @return expression text, or an empty string if not found
	 */
	public String getExpression(String exprName) {
		CObject.Expression exp = getFunction(exprName);
		if ( exp == null || exp.editor==null || exp.editor.getDisplayText() == null) return "";
		return exp.editor.getDisplayText();
	}

	public String getArgumentList(String exprName) {
		// Builds "(A,B)" for variables [A, B] and "(X)" for a single one. A function with no
		// variables, or with no text, gives an empty string.
		String res = "";
		CObject.Expression exp = getFunction(exprName);
		if ( exp == null || exp.editor==null || exp.editor.getDisplayText() == null) return res;
		if ( exp.variables != null && exp.variables.size() > 0) {
			res = "(";
			for (int i = 0 ; i < exp.variables.size() ; i++) {
				CObject.Variable var = exp.variables.get(i);
				if ( i < exp.variables.size() - 1) {
					res = res+String.format("%s,",var.name);
				} else {
					res = res+String.format("%s)",var.name);
				}
			}
		}
		return res;
	}


	/**
	 * Returns the child at index as an Expression. A missing, out-of-range or non-Expression child
	 * records SYNTAX_ERROR at the operator's token and returns null. The debug log gets this
	 * method's name from an anonymous class's enclosing method.
	 */
	public CObject.Expression getOperand(int index, CObject.TokenNode operator, CObject.Expression expression) {

		CObject.Expression operand;
		// Get operand
		if (operator.getChildren() == null || operator.getChildren().size() <= 0 || index < 0 || operator.getChildren().size() <= index) {
			if (debugEnabled) {
				logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), operator.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, operator.token);
			return null;
		}

		Object arg = operator.getChildren().get(index);
		if (!(arg instanceof CObject.Expression)) {
			if (debugEnabled) {
				logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), operator.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, operator.token);
			return null;
		}
		operand = (CObject.Expression) arg;
		return operand;
	}

    /**
     * Evaluates one child through evaluate. evaluate returns null in this class, so this method
     * needs an overriding evaluate. An evaluation error is copied onto the whole expression at the
     * operator's token, and null is returned.
     */
    public CObject.ResultValue applyOperator(int index, CObject.TokenNode operator, CObject.Expression expression, StateFlag stateFlag, Object obj) {

		CObject.Expression operand;
		CObject.ResultValue arg = null;


		operand = getOperand(index, operator, expression);
		if (operand == null) {
			return null;
		}

		arg = evaluate(operand, stateFlag);
		if (arg.error != errorSuccess) {
			if (debugEnabled) {
				logMessage("*Core [%@] Operator Error %d At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), arg.error.getValue(), operator.token.text);
			}
			expression.setErrorAt(arg.error, operator.token);
			return null;
		}

		return arg;
	}

	/**
	 * When the child is a single function-name token (a Y function or a sequence function) that
	 * names a stored function, the stored function's expression is returned instead of the child.
	 * Any other child gives SYNTAX_ERROR when required is true, and a silent null when it is
	 * false.
	 */
	public CObject.Expression getOperandFunction(int index, CObject.TokenNode node, CObject.Expression expression, boolean required, StateFlag stateFlag, Object obj) {


		CObject.Expression operand,expr;
		CObject.TokenNode n;

		operand = getOperand(index, node, expression);
		if (operand == null) {
			return null;
		}

		if (operand.items.size() == 1) {
			n = operand.items.get(0);

			if (n.token.tokenType == CTokenSet.CTokenType.CTkType_YVarFunct && (n.token.desc == CTokenSet.CTokenDesc.CTk_YVarFunct || n.token.desc == CTokenSet.CTokenDesc.CTk_YVarSeqFunct)) {
				// function name
				expr = (CObject.Expression) getFunction(n.token.text);
				if (expr != null) {
					operand = expr;
					return operand;
				}
			}
		}

		if (required) {
			if (debugEnabled) {
				logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), node.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, node.token);
			return null;
		}

		return null;
	}

	/**
	 * Resolves a child to a Variable in this order: a Variable child itself, then a one-item
	 * Expression whose node operand is a Variable, then a one-item Expression whose token is a
	 * variable token, looked up by its text. An Expression with more than one item is a syntax
	 * error; anything else returns null without an error.
	 */
	public CObject.Variable getOperandVariable(int index, CObject.TokenNode node, CObject.Expression expression, StateFlag stateFlag) {


		CObject.Expression operand;
		CObject.TokenNode n;
		CTokenSet.TokenEntry t;
		Object obj;

		if (node == null || node.getChildren().size() <= 0 || index < 0 || node.getChildren().size() <= index) {
			if (debugEnabled) {
				logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), node.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, node.token);
			return null;
		}

		obj = (CObject) node.getChildren().get(index);
		if (obj instanceof CObject.Expression) {
			operand = (CObject.Expression) obj;
			if (operand.items.size() != 1) {
				if (debugEnabled) {
					logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {
					}.getClass().getEnclosingMethod().getName(), node.token.text);
				}
				expression.setErrorAt(SYNTAX_ERROR, node.token);
				return null;
			}
			obj = operand.items.get(0);
			if (obj instanceof CObject.TokenNode) {
				n = (CObject.TokenNode) obj;
				if (n.operand!=null && n.operand instanceof CObject.Variable) {
					return (CObject.Variable) n.operand;
				}
				obj = n.token;
			}
		} else if (obj instanceof CObject.Variable) {
			return (CObject.Variable) obj;
		}
		if (obj instanceof CTokenSet.TokenEntry) {
			t = (CTokenSet.TokenEntry) obj;
			if (t.tokenType == CTokenSet.CTokenType.CTkType_Variable) {
				return getVariable(t.text);
			}
		}

		return null;
	}

	public ArrayList<HashMap> getHistory() {
		return history2;
	}

	public void setHistoryEntry(CObject.Editor exec, String strName, String strDesc) {
		// A null name does nothing. Every entry with the same name is replaced by a new map
		// holding the new description, and a new name is inserted at index 0 so it appears first.
		// In both cases the editor is stored in definitions.
		if (strName == null) {
			return;
		}

		if (cacheMap.get(strName) != null) {
			cacheMap.remove(strName);
		}

		int index = -1 ;
		// Check if entry exists
		for (int i = 0 ; i < history2.size() ; ++i) {
			HashMap obj = history2.get(i);
			Object var = obj.get("Name");
			if (var != null && var.equals(strName)) {
				obj = new HashMap();
				obj.put("Name",strName);
				obj.put("Desc",strDesc);
                history2.set(i, obj);
				index = i;
			}
		}
		definitions.put(strName,exec);

		HashMap obj = new HashMap();
		obj.put("Name",strName);
		obj.put("Desc",strDesc);
		// Saving PRG1 twice leaves one entry: the first call inserts it at the front, and the
		// second replaces it where it stands.
		if (index < 0) {
			history2.add(0,obj);
		}
	}

	public String getDescription(String strEntry) {
		// Scans the entries in order and returns the first matching description. No match, or an
		// exception during the scan such as an entry without a Name, gives an empty string.
		try {
            for (int i = 0 ; i <history2.size() ; ++i) {
                HashMap obj = history2.get(i);
                Object var = obj.get("Name");
                if (var.equals(strEntry)) {
                    var = obj.get("Desc");
                    if (var != null) return (String) obj.get("Desc");
                }
            }
		} catch (Exception e) {
		}
        return "";
	}

	public CObject.Editor getDefinition(String name) {
		// For a name not in definitions, isFunctionSupported is called once, and an override may
		// add the name there; null is returned if it is still absent. Only an exception, such as a
		// stored value that is not an Editor, produces a new editor holding "PROGRAM:" followed by
		// the name.
		if (name == null) return null;
		try {
			Object obj = definitions.get(name);
			if (obj == null) {
				isFunctionSupported(name);
			}
			return (CObject.Editor) definitions.get(name);
		} catch (Exception e) {
		}
		return new CObject.Editor("PROGRAM:" + name);
	}

	public void removeEntry(String strName) {
		// The cast runs before the null check, so this works only on a TokenEvaluator instance.
		TokenEvaluator core = (TokenEvaluator) this;
		if (strName == null) {
			return;
		}

		if (cacheMap.get(strName) != null) {
			cacheMap.remove(strName);
		}

		if (definitions.get(strName) != null) {
			definitions.remove(strName);
		}

		// The index steps back after each removal, so the entry that moves into the freed slot is
		// also checked and all duplicates are removed.
		for (int i = 0 ; i < history2.size() ; ++i) {
			HashMap obj = history2.get(i);
			Object var = obj.get("Name");
			if (var.equals(strName)) {
				history2.remove(i);
				--i;
			}
		}

        // The stored code file is deleted only after the cache, definitions and history no longer
        // hold the name.
        core.deleteCode(strName);
	}


	public static String errorToString(CUtility.ErrorCondition err) {
		return MCObject.errorMessage(err);
	}




    /**
     * Builds a printf pattern: formatSpec('f', 3) gives "%.3f" and formatSpec('E', 4) gives
     * "%.4E".
     */
    public static String formatSpec(char code, int precision) {
        return String.format(Locale.US,"%c%c%d%c", '%','.', precision, code);
    }

    public static String formatFixed(String origVal, int precision) {
        // Text that does not parse as a double becomes NaN and prints as "NaN"; "1.23456" with
        // precision 2 gives "1.23".
        double v = Double.NaN;
        try {
            v = Double.parseDouble(origVal);
        } catch (NumberFormatException e) { }
        return String.format(Locale.US, CalculationCoreBase.formatSpec('f', precision), v);
    }

    public static String groupDigits(String input, char groupSep) {
        int index, i;
        StringBuilder sb;
        // A zero separator returns the input unchanged. Otherwise the integer part, which ends at
        // the '.' or the exponent, is grouped in threes from the right, and the fraction part in
        // threes from the left. No separator is placed right after a leading sign.
        if (groupSep==0) return input;
        sb = new StringBuilder(input);
        String dstr = String.format("%c", groupSep);
        index = sb.indexOf(".");
        if (index < 0) index = sb.length();
        int exponentIndex = sb.indexOf("E");
        if (exponentIndex < 0) exponentIndex = sb.indexOf("e");
        if (exponentIndex < 0) exponentIndex = sb.length();
        index = Math.min(index,exponentIndex);
        index -= 3;
        // "-123456.1234567" with ',' becomes "-123,456.123,456,7": the insert at position 4 gives
        // "-123,456", and position 1 is skipped because it follows '-'. Likewise "-123" stays
        // "-123" and "1234" becomes "1,234".
        while (index > 0) {
            // no separator right after a leading sign
            if (index == 1 && !(sb.charAt(0) >= '0' && '9' >= sb.charAt(0))) { break; }
            sb.insert(index,dstr);
            index -= 3;
        }
        index = sb.indexOf(".");
        if (index < 0) index = sb.length();
        exponentIndex = sb.indexOf("E");
        if (exponentIndex < 0) exponentIndex = sb.indexOf("e");
        if (exponentIndex < 0) exponentIndex = sb.length();
        // Each insert shifts the exponent to the right by the separator's length, so exponentIndex
        // moves with it and the fraction grouping never reaches into the exponent.
        for (i = index + 4 ; i < exponentIndex ; i += 4) {
            sb.insert(i, dstr);
            exponentIndex += dstr.length();
        }
        return sb.toString();
    }

	public static String formatNumber(double val, int precision, char groupSep) {
		// Check how big the number is -> switch to scientific if too big or small
		double rlog;
		int nlog;
		String precFmt;

		// Basic format at 12 total digits
		String base = MCObject.formatNumber(val,12);

		// A negative precision, such as the default decimalPlaces of -1, returns the 12-digit form
		// with grouping only.
		if (precision < 0) {
			return groupDigits(base,groupSep);
		}

		// Calculate log of number
		rlog = Math.abs(val) != 0.0 ? Math.log10(Math.abs(val)) : 0;
		// rlog is the base-10 magnitude and nlog is its floor. Zero counts as magnitude 0, so it
		// always takes the fixed path.
		nlog = (int)Math.floor(rlog);

		if (rlog >= 0) {
			// Big numbers
			// Check if 11 or more digits left of decimal point
			if (Math.abs(nlog) > 9) {
				// 1.5e11 with precision 2 has nlog 11 and prints as "1.50E+11". 12345.678 with
				// precision 4 has nlog 4, keeps min(4, 8) = 4 decimals and prints as "12345.6780".
				precFmt = formatSpec('E', precision);
				return groupDigits(String.format(Locale.US,precFmt,val),groupSep);
			} else {
				// Fixed format, 12 total digits, reduce precision if fractional part takes too much space
				precision = Math.min(precision,12-Math.abs(nlog));
				precFmt = formatSpec('f', precision);
				return groupDigits(String.format(Locale.US,precFmt, val),groupSep);
			}
		} else {
			// Below 1, scientific form is chosen when |nlog| is greater than precision. 0.00012
			// has nlog -4, so with precision 3 it prints as "1.200E-04", and with precision 5 it
			// stays fixed as "0.00012", using min(5, 16) decimals.
			if (Math.abs(nlog)-1 > precision-1) {
				// Scientific format
				precFmt = formatSpec('E',precision);
				return groupDigits(String.format(Locale.US, precFmt, val),groupSep);
			} else {
				// Fixed point format
				precision = Math.min(precision, 12-nlog);
				precFmt = formatSpec('f', precision);
				return groupDigits(String.format(Locale.US,precFmt, val),groupSep);
			}
		}
	}

	public static String formatScientific(double val, int precision, char groupSep) {
		// basic format at 12 total digits

		String fmt, res, fmt2;
        int index, exponentIndex;
        // The value is first rounded to 12 significant digits by a %.12G round trip. It is then
        // written with %.12E, trailing zeros and a bare point are removed from the mantissa, and
        // the exponent is reparsed as an integer. So 1500 becomes "1.5E3", or "1.50E3" with
        // precision 2.
        try {
            fmt = String.format(Locale.US, "%.12G", val);
            val = Double.parseDouble(fmt);
        } catch (Exception e) { }
        res = String.format(Locale.US,"%.12E",val);
        index = res.indexOf("E");
		// NaN and infinity format without an 'E', so they are returned as formatted.
		if (index < 0) {
			return groupDigits(res,groupSep);
		} else {
			exponentIndex = index;
			// strip trailing zeroes
			for (index = index-1 ; index >= 0 ; --index) {
				if (res.charAt(index) == '0') {
				} else {
					break;
				}
            }
			if (res.charAt(index) == '.') --index;
			if (index < 0) return groupDigits(res,groupSep);
			fmt = res.substring(0,0+index+1);
			fmt2 = res.substring(exponentIndex+1);
			// parseInt accepts the sign that %E writes, so "+03" and "-05" give 3 and -5; if
			// parsing fails, the exponent stays 0.
			int exv = 0;
			try {
				exv = Integer.parseInt(fmt2);
			} catch (NumberFormatException e) { }
			if (precision >= 0) {
				fmt = formatFixed(fmt,precision);
			}
			res = String.format(Locale.US,"%sE%d", fmt, exv);
			return groupDigits(res,groupSep);
		}
	}

	public static String formatEngineering(double val, int precision, char groupSep) {
		int exp, shift;
		double rlog;
		double facl10;
		int index, index2;
        String res, fmt;
        try {
            fmt = String.format(Locale.US, "%.12G", val);
            val =  Double.parseDouble(fmt);
        } catch (Exception e) { }
        // We need the first exponent (base 10 assumed?)
		rlog = Math.abs(val) != 0.0 ? Math.log10(Math.abs(val)) : 0;
		// exp is the value's decimal exponent, and shift is how far the mantissa moves so that exp
		// - shift is a multiple of 3. For 12345, exp is 4 and shift is 1. For 0.00012, exp is -4;
		// -4 % 3 is -1 in Java, and the adjustment makes shift 2.
		exp = (int) Math.floor(rlog);
		if (rlog < 0 && exp == 0) exp = -1;
		// digits to move into the mantissa so the exponent becomes a multiple of 3
		shift = exp % 3;
		// keep the shift non-negative for negative exponents
		if (exp < 0 && shift != 0)
			shift += 3;

		// Format number in scientific
		// Not sure if 12+1 precision will round weirdly?
		res = String.format(Locale.US,"%.12E",val);
        index = res.indexOf("E");
		if (index < 0) return groupDigits(res,groupSep);
        double mantissa;
		// This empty-bodied loop computes facl10 = 10^shift, and the %.12E mantissa is multiplied
		// by it. For 12345, 1.2345 × 10 gives 12.345; for 0.00012, 1.2 × 100 gives 120.
		for (facl10 = 1, index2 = 0 ; index2 < Math.abs(shift) ;++index2,facl10*=10.0);
		fmt = res.substring(0,0+index);
		try {
			mantissa = Double.parseDouble(fmt)*facl10;
		} catch (NumberFormatException e) {
			mantissa = Double.NaN;
		}

		// format the shifted mantissa and strip trailing zeroes
		res = String.format(Locale.US, "%.12f", mantissa);
		// The shifted mantissa is written with 12 decimals and trimmed of zeros, scanning from the
		// second-to-last character. 12.345 becomes "12.345", so the result reads "12.345E3", and
		// 0.00012 gives "120E-6".
		index = res.length()-1;
		index = index - 1; // skip to decimals
		for ( ; index >= 0 ; --index) {
			if (res.charAt(index) == '0') {
			} else {
				break;
			}
		}
		if (res.charAt(index) == '.') --index;
		if (index < 0) {
			return groupDigits(res,groupSep);
		}
		fmt = res.substring(0,0+index+1);
		if (precision >= 0) {
			fmt = formatFixed(fmt, precision);
		}
        // reconstruct with new exponent
		res = String.format(Locale.US,"%sE%d",fmt, exp - shift);
		return groupDigits(res,groupSep);
	}
    /**
     * formatComplex passes this into every formatNumber call as toMixFractionMode.
     */
    public boolean mixFractionMode;

    public String formatNumber(double p, CTokenSet.CTokenDesc desc, int subDesc, CoreNotation notat, boolean toMixFractionMode,
                                char thousandsSeparator, char decimalSeparator, boolean isAltMode) {
        // Picks one of three paths by desc and notation. ToDec turns fraction notation back into
        // normal notation and uses the general formatting at the end. ToFrac, or fraction notation
        // with mixed mode off and no digit count, prints a fraction. In the middle branch,
        // TomFrac, ToDMS and the radix forms are handled, and any case that does not apply falls
        // through to the general formatting.
        CoreNotation notation = notat;

        if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDec) {
            if (notation == CoreNotation.CoreNotationFRAC) {
                notation = CoreNotation.CoreNotationNOR;
            }
        } else if (desc != CTokenSet.CTokenDesc.CTk_FO_ToFrac &&
                (notation != CoreNotation.CoreNotationFRAC || toMixFractionMode || thousandsSeparator > 0)) {
            if (desc == CTokenSet.CTokenDesc.CTk_FO_TomFrac) {
                MutableDouble result = new MutableDouble(p);
                MutableDouble den = new MutableDouble(1.00);
                // toFraction signals success with a nonzero return and fills in the numerator and
                // denominator for |p|. On failure the value is rounded to 12 significant digits
                // through text and tried again, and p takes the rounded value only if the retry
                // succeeds.
                boolean succ = EquationSolver.toFraction(Math.abs(p), result, den) != 0;
                if (!succ) {
                    String str = String.format(Locale.US, " %.12E", p);

                    double o = Double.NaN;

                    try {
                        o = Double.parseDouble(str);
                    } catch (NumberFormatException ex) {
                    }

                    succ = EquationSolver.toFraction(Math.abs(o), result, den) != 0;

                    if (succ) {
                        p = o;
                    }
                }

                if (succ) {
                    // A proper fraction prints as "n/d(r,d)", or as "r / d" in alt mode. The sign
                    // comes from p, because toFraction was given |p|.
                    if (result.value < den.value) {
                        if (!isAltMode) {
                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            return String.format(Locale.US, "%sn/d(%s,%s)", p < 0 ? "-" : "", r, d);
                        } else {
                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            return String.format(Locale.US, "%s%s / %s", p < 0 ? "- " : "", r, d);
                        }
                    } else {
                        // For an improper fraction, the whole part is the integer quotient of
                        // numerator by denominator, and the remainder stays as the numerator. If
                        // toFraction returns 11 and 4 for p = -2.75, the whole part is 2 and the
                        // remainder 3, printing "-Un/d (2,3,4)" with a hair space before the
                        // parenthesis, or "-(2+3/4)" in alt mode.
                        double intp = ((long) result.value) / ((long) den.value);

                        result.value -= den.value * intp;

                        if (!isAltMode) {
                            String i = MCObject.formatNumber(intp, 18);

                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            return String.format(Locale.US, "%sUn/d\u200a(%s,%s,%s)", p < 0 ? "-" : "", i, r, d);
                        } else {
                            String i = MCObject.formatNumber(intp, 18);

                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            if (p < 0) {
                                return String.format(Locale.US, "-(%s+%s/%s)", i, r, d);
                            }

                            return String.format(Locale.US, "%s+%s/%s", i, r, d);
                        }
                    }
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDMS) {
                MutableDouble degrees = new MutableDouble(p);
                MutableDouble minutes = new MutableDouble(0.0);
                MutableDouble seconds = new MutableDouble(0.0);

                // When toDms succeeds, the seconds are first rounded to seven decimals through
                // text, then formatted with 6 digits; minutes use 3 digits and degrees 18. The
                // parts are joined with a degree sign, an apostrophe and a double quote.
                boolean back = EquationSolver.toDms(p, degrees, minutes, seconds) != 0;
                if (back) {
                    double v = Double.parseDouble(String.format(Locale.US, "%.7f", seconds.value));

                    String s = MCObject.formatNumber(v, 6);
                    String d = MCObject.formatNumber(degrees.value, 18);
                    String m = MCObject.formatNumber(minutes.value, 3);

                    return String.format(Locale.US, "%s\u00B0 %s' %s\"", d, m, s);
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToBIN) {
                // The radix forms apply only when |p| fits in a long. The cast truncates toward
                // zero, so 10.9 is formatted from 10. A larger value falls through to the general
                // formatting.
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, 2, false, 0L);
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToOCT) {
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, 8, false, 0L);
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDEC) {
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToHEX) {
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, 16, false, 0L);
                }
            } else if (CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal() <= desc.ordinal() && desc.ordinal() <= CTokenSet.CTokenDesc.CTk_FO_ToBase16.ordinal()) {
                // The radix is the description's distance from CTk_FO_ToBase02 plus 2, so ToBase02
                // gives 2 and the description three places after it gives 5. subDesc 1 or 2 sets
                // LongRadix's boolean flag.
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, desc.ordinal() + 2 - CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal(), (subDesc == 1 || subDesc == 2), 0L);
                }
            }
        } else {
            // Fraction output for ToFrac or fraction notation. It uses the same toFraction retry
            // as above, but an improper fraction prints whole as n/d(r,d), without a separate
            // integer part.
            MutableDouble result = new MutableDouble(p);
            MutableDouble den = new MutableDouble(1.00);
            boolean succ = EquationSolver.toFraction(Math.abs(p), result, den) != 0;
            if (!succ) {
                String str = String.format(Locale.US, " %.12E", p);

                double o = Double.NaN;

                try {
                    o = Double.parseDouble(str);
                } catch (NumberFormatException ex) {
                }

                succ = EquationSolver.toFraction(Math.abs(o), result, den) != 0;

                if (succ) {
                    p = o;
                }
            }

            if (succ) {
                if (!isAltMode) {
                    String r = MCObject.formatNumber(result.value, 18);

                    String d = MCObject.formatNumber(den.value, 18);

                    return String.format(Locale.US, "%sn/d(%s,%s)", p < 0 ? "-" : "", r, d);
                } else {
                    String r = MCObject.formatNumber(result.value, 18);

                    String d = MCObject.formatNumber(den.value, 18);

                    return String.format(Locale.US, "%s%s / %s", p < 0 ? "- " : "", r, d);
                }
            }
        }

        String r = null;

        // A nonzero thousandsSeparator is widened to int and passed as the second argument of
        // MCObject.formatNumber, the same argument that other calls here set to 12 or 18;
        // formatResult passes 12 and 11 this way for dictionary values. Otherwise the notation
        // picks scientific, engineering or the static normal format, with decimalSeparator as the
        // grouping character. Either way "E+" is shortened to "E".
        if (thousandsSeparator > 0) {
            r = MCObject.formatNumber(p, thousandsSeparator).replace("E+", "E");
        } else {
            if (notation == CoreNotation.CoreNotationSCI) {
                r = formatScientific(p, decimalPlaces, decimalSeparator);
            } else if (notation == CoreNotation.CoreNotationENG) {
                r = formatEngineering(p, decimalPlaces, decimalSeparator);
            } else {
                r = formatNumber(p, decimalPlaces, decimalSeparator);
            }

            r = r.replace("E+", "E");
        }

        return r;
    }

    public String formatComplex(Complex p, CTokenSet.CTokenDesc desc, int subDesc, char thousandsSeparator, char decimalSeparator, boolean isAltMode) {
        // A nonzero imaginary part takes the polar form when desc is ToPolar or numMode is
        // CoreNumPOLAR, and the rectangular form otherwise. A real value is formatted by
        // formatNumber alone. Every part uses the core's current notation and mixFractionMode.
        if (Math.abs(p.getImaginaryPart()) != 0.0) {
            if (desc == CTokenSet.CTokenDesc.CTk_FO_ToPolar || numMode == CoreNum.CoreNumPOLAR) {
                Result.ComplexResult re = ComplexFunctions.copy(p);
                if (re.getErrorCode() == errorSuccess.getValue()) {
                    // In degree mode, the second part returned by ComplexFunctions.copy is scaled
                    // by 180/π, so a second part of π/2 prints as 90.
                    if (angleUnit == CoreAngleUnit.CoreAngleUnitDEG) {
                        re = new Result.ComplexResult(new Complex(re.getValue().getRealPart(), re.getValue().getImaginaryPart() * 180.0 / Math.PI), re.getErrorCode());
                    }
                }

                if (re.getErrorCode() == errorSuccess.getValue()) {
                    String r = formatNumber(re.getValue().getRealPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                    String i = formatNumber(re.getValue().getImaginaryPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                    // CoreInfinity writes the polar form as "r ∠ θ", and other cores as "r
                    // e^(θi)"; alt mode drops the spaces.
                    if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                        if (!isAltMode) {
                            return String.format(Locale.US, "%s \u2220 %s", r, i);
                        } else {
                            return String.format(Locale.US, "%s\u2220%s", r, i);
                        }
                    } else {
                        if (!isAltMode) {
                            return String.format(Locale.US, "%s e^(%si)", r, i);
                        } else {
                            return String.format(Locale.US, "%se^(%si)", r, i);
                        }
                    }
                }
            }

            // A pure imaginary number of 1 or -1 prints as "i" or "-i"; any other, such as 2i,
            // prints its number followed by i.
            if (Math.abs(p.getRealPart()) == 0.0) {
                if (p.getImaginaryPart() == 1.0) {
                    return "i";
                } else if (p.getImaginaryPart() == -1.0) {
                    return "-i";
                } else {
                    String i = formatNumber(p.getImaginaryPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                    return String.format(Locale.US, "%si", i);
                }
            } else {
                String r = formatNumber(p.getRealPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                // The imaginary part is formatted as an absolute value, and the sign is written as
                // " + " or " − " (U+2212), so 3 - 4i prints as "3 − 4i".
                String i = formatNumber(Math.abs(p.getImaginaryPart()), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                if (p.getImaginaryPart() > 0.0) {
                    return String.format(Locale.US, "%s + %si", r, i);
                } else {
                    return String.format(Locale.US, "%s \u2212 %si", r, i);
                }
            }
        } else {
            return formatNumber(p.getRealPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);
        }
    }

    public void formatResult(CObject.ResultValue resultValue) {
        // Fills label (alt mode off) and text (alt mode on). A null result does nothing. An error
        // sets both to its message, and success with no value sets both to "Done".
        if (resultValue == null) {
            return;
        }

        if (resultValue.error != errorSuccess) {
            resultValue.label = resultValue.text = errorToString(resultValue.error);
        } else {
            if (resultValue.getValue() == null) {
                resultValue.text = "Done";
                resultValue.label = "Done";
            } else {
                if (resultValue.getValue().isNumeric()) {
                    resultValue.label = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, false);

                    resultValue.text = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, true);
                } else {
                    if (MCObject.isString(resultValue.getValue())) {
                        resultValue.label = resultValue.text = ((MCObject.MCString) resultValue.getValue()).getString();
                    } else if (MCObject.isMatrix(resultValue.getValue())) {
                        // Matrix elements are read row-major, at row × colCount + column. label
                        // joins the rows with no separator and text joins them with commas: a 2×2
                        // matrix of 1, 2, 3, 4 gives "[[1,2][3,4]]" and "[[1,2],[3,4]]".
                        MCObject.MCMatrix matrix = (MCObject.MCMatrix) resultValue.getValue();

                        int colCount = matrix.getColCount();

                        int rowCount = matrix.getRowCount();

                        ArrayList<String> colValues = new ArrayList<>(rowCount);
                        ArrayList<String> colAltValues = new ArrayList<>(rowCount);

                        for (int row = 0; row < rowCount; row++) {
                            ArrayList<String> rowValue = new ArrayList<>(colCount);
                            ArrayList<String> rowAltValue = new ArrayList<>(colCount);

                            for (int column = 0; column < colCount; column++) {
                                String value = formatComplex(matrix.getElements().get(row * colCount + column).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, false);

                                String altValue = formatComplex(((MCObject) matrix.getElements().get(row * colCount + column)).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, true);

                                rowValue.add(value);
                                rowAltValue.add(altValue);
                            }

                            colValues.add(String.format("[%s]", TextUtils.join(",", rowValue)));
                            colAltValues.add(String.format("[%s]", TextUtils.join(",", rowAltValue)));
                        }

                        resultValue.label = String.format("[%s]", TextUtils.join("", colValues));

                        resultValue.text = String.format("[%s]", TextUtils.join(",", colAltValues));
                    } else if (MCObject.isList(resultValue.getValue())) {
                        // Lists print in braces with ", " between elements, for example "{1, 2,
                        // 3}", in both forms; elements are formatted without grouping.
                        MCObject.MCList list = (MCObject.MCList) resultValue.getValue();

                        int count = list.size();

                        ArrayList<String> values = new ArrayList<>(count);
                        ArrayList<String> altValues = new ArrayList<>(count);

                        for (int index = 0; index < count; index++) {
                            String value = formatComplex(((MCObject) list.getList().get(index)).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, false);

                            String altValue = formatComplex(((MCObject) list.getList().get(index)).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, true);

                            values.add(value);
                            altValues.add(altValue);
                        }

                        resultValue.label = String.format("{%s}", TextUtils.join(", ", values));

                        resultValue.text = String.format("{%s}", TextUtils.join(", ", altValues));
                    } else if (MCObject.isDictionary(resultValue.getValue())) {
                        // Dictionary entries follow getOrder. items records the label offset where
                        // each shown entry begins, plus the final length, so {a: 1, b: 2} gives
                        // the label "a = 1, b = 2" and items [0, 7, 12]. Entries with a null value
                        // are skipped, and non-numeric values are formatted recursively.
                        MCObject.MCDictionary dictionary = (MCObject.MCDictionary) resultValue.getValue();

                        HashMap<Object, MCObject> kv = dictionary.getDictionary();

                        int count = dictionary.getOrder().size();

                        resultValue.text = "";
                        resultValue.label = "";
                        resultValue.items = new ArrayList<>(count);

                        for (int i = 0; i < count; i++) {
                            String comma = (i < count - 1) ? ", " : "";

                            Object key = dictionary.getOrder().get(i);

                            String keyString = "";

                            if (key instanceof String) {
                                keyString = (String) key;
                            }

                            MCObject v = kv.get(key);
                            if (v != null) {
                                String value;
                                String altValue;

                                if (v.isNumeric()) {
                                    // For numeric dictionary values, the char arguments 0x0c and
                                    // 0x0b reach formatNumber as thousandsSeparator, which makes
                                    // it call MCObject.formatNumber with 12 for the label and 11
                                    // for the text.
                                    value = formatComplex(v.Number, resultValue.desc, resultValue.index, (char) 0x0c, (char) 0x0, false);

                                    altValue = formatComplex(v.Number, resultValue.desc, resultValue.index, (char) 0x0b, (char) 0x0, true);
                                } else {
                                    CObject.ResultValue r = new CObject.ResultValue(new CObject(v, false));

                                    r.desc = resultValue.desc;

                                    formatResult(r);

                                    value = r.label;
                                    altValue = r.text;
                                }

                                resultValue.items.add(resultValue.label.length());

                                resultValue.label += String.format("%s = %s%s", keyString, value, comma);
                                resultValue.text += String.format("%s = %s%s", keyString, altValue, comma);
                            }
                        }

                        resultValue.items.add(resultValue.label.length());
                    } else {
                        resultValue.label = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, false);

                        resultValue.text = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, true);
                    }
                }
            }
        }
    }

    public boolean convertForLoop(CObject.Expression node, CObject.ParseResult sourceParseResult, CObject.TokenNode op) {
        // For a For loop node, adds a copy of its token renamed ForInt, with description
        // CTk_PR_ForInit, sharing the same children and a NaN placeholder. parseSingleArgument
        // calls this before adding the loop node, so the init node comes first in items and the
        // loop node right after it.
        if (op.token.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand && op.token.desc == CTokenSet.CTokenDesc.CTk_PR_ForLoop) {
            CTokenSet.TokenEntry opt = null;

            try {
                opt = op.token.duplicate();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            opt.text = "ForInt";

            opt.desc = CTokenSet.CTokenDesc.CTk_PR_ForInit;

            CObject r = new CObject(MCObject.fromComplex(Complex.NAN), false);

            node.items.add(CObject.TokenNode.create(opt, op.getChildren(), r));

            return true;
        }

        return false;
    }

    public ArrayList parseArguments(CObject.Expression node, CObject.ParseResult sourceParseResult, CTokenSet.TokenEntry op,
                                           String prototype, CTokenSet.CTokenDesc leftMark, CTokenSet.CTokenDesc rightMark, boolean isFunction,
                                           IntPoints.MutableIntPoint argumentsRange, ParseOptions parseOptions, Object parser) {
        // Parses a call's arguments over argumentsRange (start index, length) into a list, then
        // shrinks the range's length to what was consumed. errorState.code serves here, as in
        // parseExpression, as the bracket depth: an opening parenthesis, list or matrix mark
        // raises it, and the matching close lowers it.
        String proto = prototype;

        if (proto == null) {
            proto = "";
        }

        int startIndex = argumentsRange.getCoordX();

        int stopIndex = argumentsRange.getCoordX() + argumentsRange.getCoordY();

        CTokenSet.TokenEntry token = sourceParseResult.tokens.get(startIndex);

        boolean existLeftMark = false;

        // A call may begin with its left mark, but a left mark with nothing after it is a syntax
        // error. A call without the mark is accepted only when isFunction is true, as for
        // commands.
        if (token.tokenType == CTokenSet.CTokenType.CTkType_Mark && token.desc == leftMark) {
            if (startIndex >= stopIndex - 1) {
                if (debugEnabled) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
                }

                node.setError(SYNTAX_ERROR, startIndex);

                return null;
            }

            if (leftMark == CTokenSet.CTokenDesc.CTk_Mk_ParOpen || leftMark == CTokenSet.CTokenDesc.CTk_Mk_LstOpen || leftMark == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen) {
                node.errorState.code++;
            }

            existLeftMark = true;
        } else {
            if (!isFunction) {
                if (debugEnabled) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
                }

                node.setError(SYNTAX_ERROR, startIndex);

                return null;
            }

            existLeftMark = false;
        }

        ArrayList list = new ArrayList();

        int startScanIndex = argumentsRange.getCoordX() + (existLeftMark ? 1 : 0);

        int nextScanIndex;

        for (nextScanIndex = startScanIndex; nextScanIndex < stopIndex; ) {
            IntPoints.MutableIntPoint range = IntPoints.MutableIntPoint.createMutable(nextScanIndex, stopIndex - nextScanIndex);

            CObject expression = null;

            char argType;

            // Each argument's type is the prototype character at its position; past the end of the
            // prototype it is '#'.
            if (list.size() < proto.length()) {
                argType = proto.charAt(list.size());
            } else {
                argType = '#';
            }

            // '#' and 'v' parse in place and append nodes to the calling expression. 'f' parses
            // into a new Expression r, which starts from a copy of the caller's error state and
            // later gets its own token slice, editor and owner, so it can be compiled or evaluated
            // separately.
            if (argType == '#' || argType == 'v') {
                expression = parseExpression(node, sourceParseResult, range, parseOptions, parser);
            } else {
                if (argType == 'f') {
                    CObject.Expression r = new CObject.Expression();

                    r.getErrorState().reset();

                    r.getErrorState().copyFrom(node.errorState);

                    CObject temp = parseExpression(r, sourceParseResult, range, parseOptions, parser);

                    // If parsing produced no node but returned a single value, a node is made for
                    // it so r is never empty. A value that is not itself a token gets a Value
                    // token carrying that value.
                    if (r.items.size() <= 0 && temp != null) {
                        CTokenSet.TokenEntry opt = null;

                        if (temp instanceof CTokenSet.TokenEntry) {
                            opt = (CTokenSet.TokenEntry) temp;
                        } else {
                            opt = CTokenSet.TokenEntry.create(null, CTokenSet.CTokenType.CTkType_Value, CTokenSet.CTokenDesc.CTk_Value,
                                    IntPoints.IntPoint.of(0, 0));

                            opt.setValue(temp.getValue());
                        }

                        r.items.add(CObject.TokenNode.create(opt, null, temp));
                    }

                    if (r.items.size() <= 0) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        node.setErrorAt(SYNTAX_ERROR, op);

                        break;
                    }

                    if (r.errorState.error != errorSuccess) {
                        break;
                    }

                    r.parseState = new CObject.ParseResult();

                    r.editor = node.editor;

                    if (node.owner == null || node.owner.get() == null) {
                        r.owner = null;
                    } else {
                        r.owner = new WeakReference<>(node.owner.get());
                    }

                    // The slice runs up to, but not including, the mark that ended the argument;
                    // at the end of the token list, the last index is kept. An argument starting
                    // at 5 and ended by a comma at 8 (range 5, length 4) copies tokens 5, 6 and 7.
                    int m = range.getCoordX() + range.getCoordY();

                    if (m < sourceParseResult.tokens.size()) {
                        m--;
                    } else {
                        m = Math.min(m, sourceParseResult.tokens.size());
                    }

                    for (int i = range.getCoordX(); i < m; i++) {
                        r.parseState.tokens.add(sourceParseResult.tokens.get(i));
                    }

                    expression = r;
                }
            }

            if (expression == null) {
                if (debugEnabled) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), nextScanIndex));
                }

                node.setError(SYNTAX_ERROR, nextScanIndex);

                break;
            }

            if (node.errorState.error != errorSuccess) {
                break;
            }

            list.add(expression);

            // Scanning resumes at the argument's terminating token: a right mark or an end of
            // expression stops the loop, and a separator is stepped over.
            if (range.getCoordX() + range.getCoordY() - 1 != 0) {
                nextScanIndex = range.getCoordX() + range.getCoordY() - 1;
            }

            if (nextScanIndex >= stopIndex) {
                break;
            }

            CTokenSet.TokenEntry endToken = sourceParseResult.tokens.get(nextScanIndex);

            // Closing on a parenthesis, list or matrix mark lowers the depth that was raised when
            // the left mark was read.
            if (endToken.tokenType == CTokenSet.CTokenType.CTkType_Mark && (endToken.desc == rightMark || endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
                if (endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose || endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_LstClose ||
                        endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrClose) {
                    node.errorState.code--;
                }

                break;
            }

            nextScanIndex++;
        }

        // A mid-priority function passes its left operand under "AddLeft", and it is inserted as
        // argument 0, before the parsed arguments.
        if (parser != null && parser instanceof HashMap) {
            Object item = ((HashMap) parser).get("AddLeft");

            if (item != null) {
                list.add(0, item);
            }
        }

        // If the scan ran past the end, it steps back so the reported length ends on the last
        // token read.
        if (nextScanIndex >= stopIndex) {
            nextScanIndex--;
        }

        argumentsRange.setCoordY(nextScanIndex - argumentsRange.getCoordX() + 1);

        return list;
    }

    public boolean parseSingleArgument(CObject.Expression expr, CObject.ParseResult parseResult, String name, CTokenSet.CTokenDesc openDesc, CTokenSet.CTokenDesc closeDesc, boolean allowVars, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, int callerIndex, int endIndex, ParseOptions options, Object model) {
        // Parses a function-like token with its arguments and appends one node for it; if the
        // token is the last one, the call is a syntax error. callerIndex 1 starts the argument
        // range just after the token, at its opening parenthesis. callerIndex 0 starts at the
        // token itself, as for a list literal whose '{' is the mark.
        CObject.ParseResult parseResult2 = parseResult;
        CTokenSet.TokenEntry itemAt = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        if (tokenIndex.value >= endIndex - 1) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                Log.i("*Core", logmsg);
            }
            CUtility.ErrorCondition errorCondition = SYNTAX_ERROR;
            expr.setError(errorCondition, tokenIndex.value);
            return true;
        }
        MutableIntPoint range = MutableIntPoint.createMutable(tokenIndex.value + callerIndex, endIndex - tokenIndex.value - callerIndex);
        ArrayList parseArguments = parseArguments(expr, parseResult2, itemAt, name, openDesc, closeDesc, allowVars, range, options, model);
        if (expr.errorState.error != errorSuccess) {
            return false;
        }
        // The node's result is a NaN placeholder CObject, also pushed onto resultStack, so later
        // operators can take it as an operand before its value exists.
        CObject cObject = new CObject(MCObject.fromComplex(Complex.NAN), true);
        CObject.TokenNode nde = CObject.TokenNode.create(itemAt, parseArguments, cObject);
        convertForLoop(expr, parseResult2, nde);
        expr.items.add(nde);
        resultStack.add(cObject);
        // tokenIndex ends on the last consumed token. The return value tells the caller whether
        // that token is an argument separator or an end of expression; if so, the caller stops
        // scanning this sub-expression.
        tokenIndex.value = (range.getCoordX() + range.getCoordY()) - 1;
        CTokenSet.TokenEntry tokenEntry = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        return tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Mark && (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp);
    }

    public boolean parseOptionalArgument(CObject.Expression expr, CObject.ParseResult parseResult, String name, CTokenSet.CTokenDesc openDesc, CTokenSet.CTokenDesc closeDesc, boolean allowVars, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, int callerIndex, int endIndex, ParseOptions options, Object model) {
        // Like parseSingleArgument, for commands whose arguments are optional and come without
        // brackets. A command that is the last token, or is directly followed by an end of
        // expression, gets an empty argument list, and tokenIndex stays on it, so the caller's
        // next step reaches the end mark.
        ArrayList arrayList;
        CTokenSet.TokenEntry itemAt = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        MutableIntPoint mutableIntPoint = MutableIntPoint.createMutable(tokenIndex.value + callerIndex, endIndex - tokenIndex.value - callerIndex);
        if (tokenIndex.value >= endIndex - 1) {
            arrayList = new ArrayList();
        } else {
            int i2 = tokenIndex.value + 1;
            Object objectAtIndex = i2 < endIndex ? tokens.get(i2) : null;
            if (objectAtIndex != null && ((CTokenSet.TokenEntry) objectAtIndex).tokenType == CTokenSet.CTokenType.CTkType_Mark && ((CTokenSet.TokenEntry) objectAtIndex).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                arrayList = new ArrayList();
                mutableIntPoint = MutableIntPoint.createMutable(callerIndex + tokenIndex.value, 0);
            } else {
                arrayList = parseArguments(expr, parseResult, itemAt, name, openDesc, closeDesc, allowVars, mutableIntPoint, options, model);
            }
        }
        if (expr.errorState.error != errorSuccess) {
            return false;
        }
        CObject cObject = new CObject(MCObject.fromComplex(Complex.NAN), true);
        CObject.TokenNode nde = CObject.TokenNode.create(itemAt, arrayList, cObject);
        expr.items.add(nde);
        resultStack.add(cObject);
        tokenIndex.value = (mutableIntPoint.getCoordX() + mutableIntPoint.getCoordY()) - 1;
        CTokenSet.TokenEntry tokenEntry = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        return tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Mark && (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp);
    }

    public boolean parseMatrix(CObject.Expression expr, CObject.ParseResult parseResult, String name, CTokenSet.CTokenDesc openDesc, CTokenSet.CTokenDesc closeDesc, boolean allowVars, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, int callerIndex, int endIndex, ParseOptions options, Object model) {
        // Parses a matrix literal made of row brackets inside an outer bracket, such as
        // [[1,2][3,4]], into one Value node of type CTk_ValueMatrix. Each row must start with the
        // open mark and is parsed by parseArguments. The column count comes from the first row,
        // and a row of any other length is an invalid-dimension error.
        CTokenSet.TokenEntry itemAt = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        if (tokenIndex.value >= endIndex - 2) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                Log.i("*Core", logmsg);
            }
            expr.setError(SYNTAX_ERROR, tokenIndex.value);
            return true;
        }
        ArrayList arrayList = new ArrayList<ArrayList>();
        int i2 = tokenIndex.value + 1;
        while (true) {
            // Rows are read until the outer close mark, an argument separator or an end of
            // expression. Any other token where a row should begin is a syntax error at that
            // token.
            if (i2 >= endIndex) {
                break;
            }
            CTokenSet.TokenEntry itemAt2 = (CTokenSet.TokenEntry) tokens.get(i2);
            if (itemAt2.tokenType == CTokenSet.CTokenType.CTkType_Mark && itemAt2.desc == closeDesc) {
                tokenIndex.value = i2;
                break;
            }
            if (itemAt2.tokenType != CTokenSet.CTokenType.CTkType_Mark || itemAt2.desc != openDesc) {
                if (this.debugEnabled) {
                    final String logmsg = String.format("[%s] Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), itemAt.text);
                    Log.i("*Core", logmsg);
                }
                expr.setErrorAt(SYNTAX_ERROR, itemAt2);
                return true;
            }
            expr.errorState.code += 1;
            MutableIntPoint mutableIntPoint = MutableIntPoint.createMutable(i2, endIndex - i2);
            ArrayList parseArguments = parseArguments(expr, parseResult, itemAt, name, openDesc, closeDesc, allowVars, mutableIntPoint, options, model);
            if (expr.errorState.error != errorSuccess || parseArguments == null) {
                return false;
            }
            arrayList.add(parseArguments);
            i2 = (mutableIntPoint.getCoordX() + mutableIntPoint.getCoordY()) - 1;
            tokenIndex.value = i2;
            CTokenSet.TokenEntry tokenEntry = (CTokenSet.TokenEntry) tokens.get(i2);
            if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Mark && (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
                break;
            }
            i2++;
        }
        if (arrayList.size() <= 0) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                Log.i("*Core", logmsg);
            }
            expr.setError(SYNTAX_ERROR, tokenIndex.value);
            return true;
        }
        int size = ((ArrayList) arrayList.get(0)).size();
        int size2 = arrayList.size();
        CTokenSet.TokenEntry copy2 = null;
        try {
            copy2 = itemAt.duplicate();
        } catch (CloneNotSupportedException e10) {
            e10.printStackTrace();
        }
        copy2.tokenType = CTokenSet.CTokenType.CTkType_Value;
        copy2.desc = CTokenSet.CTokenDesc.CTk_ValueMatrix;
        // The matrix value is sized rows × columns, and the node's children are the elements
        // flattened row by row: rows [1,2] and [3,4] give a 2 × 2 matrix with children 1, 2, 3, 4.
        CObject cObject = new CObject(new MCObject.MCMatrix(size2, size, size2 * size), true);
        CObject.TokenNode nde = CObject.TokenNode.create(copy2, null, cObject);
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                expr.items.add(nde);
                resultStack.add(cObject);
                CTokenSet.TokenEntry tokenEntry2 = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
                return tokenEntry2.tokenType == CTokenSet.CTokenType.CTkType_Mark && (tokenEntry2.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || tokenEntry2.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp);
            }
            ArrayList arrayList2 = (ArrayList) it.next();
            if (arrayList2.size() != size) {
                if (this.debugEnabled) {
                    final String logmsg = String.format("[%s] Error INVALID DIM At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                    Log.i("*Core", logmsg);
                }
                CUtility.ErrorCondition errorCondition = CUtility.ErrorCondition.TI_ERROR_INVALID_DIM;
                expr.setError(errorCondition, tokenIndex.value);
                return true;
            }
            Iterator it2 = arrayList2.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                nde.getChildren().add((CObject) it2.next());
            }
        }
    }

    public boolean isOperand(CObject obj) {
        // Only value and variable objects count as operands. Tokens of any other type are
        // operators, marks or functions that still have to be reduced.
        return obj.tokenType == CTokenSet.CTokenType.CTkType_Value || obj.tokenType == CTokenSet.CTokenType.CTkType_Variable;
    }

    public CObject parseSignedOperand(CObject.Expression expr, ArrayList tokens, MutableInt scanIndex, MutableDouble signState, ParseOptions options) {
        // Reads a possibly negated operand starting at scanIndex. Each unary minus flips the sign;
        // in infinityMode a subtraction sign counts as a minus too, and any other operator returns
        // null. For "- - 3" the sign is +1 and 3 itself is returned. For "- 3" a minus node over 3
        // is appended, and a new CObject holding the negated value is returned. scanIndex is left
        // on the operand.
        signState.value = 1.0d;
        CTokenSet.TokenEntry tokenEntry = null;
        for (int i2 = scanIndex.value; i2 < tokens.size(); i2++) {
            scanIndex.value = i2;
            CObject itemAt = (CObject) tokens.get(i2);
            if (itemAt.tokenType == CTokenSet.CTokenType.CTkType_Operator) {
                CTokenSet.TokenEntry operator = (CTokenSet.TokenEntry) itemAt;
                CTokenSet.CTokenDesc cTokenDesc = operator.desc;
                if (cTokenDesc == CTokenSet.CTokenDesc.CTk_Op_Minus) {
                    signState.value *= -1.0d;
                    tokenEntry = operator;
                } else if (options == null || !options.infinityMode || cTokenDesc != CTokenSet.CTokenDesc.CTk_Op_Sub) {
                    return null;
                } else {
                    try {
                        tokenEntry = operator.duplicate();
                    } catch (CloneNotSupportedException e10) {
                        e10.printStackTrace();
                    }
                    tokenEntry.desc = CTokenSet.CTokenDesc.CTk_Op_Minus;
                    signState.value *= -1.0d;
                }
            } else if (isOperand(itemAt)) {
                if (itemAt.getValue() == null) {
                    return null;
                }
                if (signState.value >= 0.0d) {
                    return itemAt;
                }
                // The negation is computed now from the operand's value; the node records the last
                // minus token read, with the original operand as its child.
                CObject cObject = new CObject(MathOperations.negate(itemAt.getValue()), true);
                expr.items.add(CObject.TokenNode.create(tokenEntry, new ArrayList(Collections.singletonList(itemAt)), cObject));
                return cObject;
            } else {
                return null;
            }
        }
        // Running out of tokens clamps scanIndex to the last index and returns null.
        if (scanIndex.value >= tokens.size()) {
            scanIndex.value = tokens.size() - 1;
        }
        return null;
    }

    public boolean applyBinaryOperator(CObject.Expression expr, CTokenSet.TokenEntry op, ArrayList tokens, ArrayList resultStack, MutableInt operatorIndex2, MutableInt rightIndex2, int endIndex, ParseOptions options, String opName) {
        // Reduces one binary operator. The left operand is the top of resultStack, and the right
        // one is read after the operator through parseSignedOperand, so "2 + - 3" works. The
        // operator must not come first and must have a left operand. The left entry is replaced by
        // a NaN placeholder for the result, and a node (op, [left, right]) is appended.
        CObject cObject;
        if (operatorIndex2.value <= 0 || endIndex <= operatorIndex2.value || resultStack.size() <= 0) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s][%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), opName, op.text);
                Log.i("*Core", logmsg);
            }
            expr.setErrorAt(SYNTAX_ERROR, op);
            return true;
        }
        rightIndex2.value = operatorIndex2.value + 1;
        MutableDouble mutableDouble = new MutableDouble(1.0d);
        CObject cObject2 = (CObject) resultStack.get(resultStack.size() - 1);
        CObject parseSignedOperand = parseSignedOperand(expr, tokens, rightIndex2, mutableDouble, options);
        if (cObject2.getCoreValue() == null || parseSignedOperand == null || parseSignedOperand.getCoreValue() == null) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s][%s] Operator Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), opName, op.text);
                Log.i("*Core", logmsg);
            }
            expr.setErrorAt(SYNTAX_ERROR, op);
            return true;
        }
        MCObject mc = MCObject.fromComplex(Complex.NAN);
        if (mc.Status != errorSuccess.getValue()) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s] Operator Error %d At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(mc.Status), op.text);
                Log.i("*Core", logmsg);
            }
            expr.setErrorAt(CUtility.ErrorCondition.fromValue(mc.Status), op);
            return true;
        }
        resultStack.remove(resultStack.size() - 1);
        cObject = new CObject(mc, true);
        resultStack.add(cObject);
        expr.items.add(CObject.TokenNode.create(op, new ArrayList(Arrays.asList(cObject2, parseSignedOperand)), (CObject) resultStack.get(resultStack.size() - 1)));
        // operatorIndex2 moves to the right operand's index, so the caller's increment steps past
        // it. The return value is true only for errors.
        if (rightIndex2.value <= operatorIndex2.value) {
            return false;
        }
        operatorIndex2.value = rightIndex2.value;
        return false;
    }

    public boolean applyFunctionOperator(CObject.Expression expr, CObject.ParseResult parseResult, CTokenSet.TokenEntry token, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, MutableInt openIndex, int endIndex, ParseOptions options, Object model) {
        // Handles a pre-store operator; the operand before it is popped as the target. For an
        // ordinary target, the rest of the statement is parsed as the value, and a node with its
        // description changed to CTk_FO_Store is added with children [value, target], the same
        // order the store pass uses. A function-name target instead has its body parsed into that
        // function's own expression.
        if (resultStack.size() <= 0) {
            if (this.debugEnabled) {
                final String logmsg = String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                Log.i("*Core", logmsg);
            }
            expr.setError(SYNTAX_ERROR, tokenIndex.value);
            return true;
        }
        CTokenSet.TokenEntry tokenEntry = null;
        CObject opd = (CObject) resultStack.get(resultStack.size() - 1);
        resultStack.remove(resultStack.size() - 1);
        if (opd instanceof CTokenSet.TokenEntry) {
            tokenEntry = (CTokenSet.TokenEntry) opd;
        }
        if (tokenEntry == null || tokenEntry.tokenType != CTokenSet.CTokenType.CTkType_YVarFunct) {
            expr.errorState.code += 1;
            MutableIntPoint mutableIntPoint = MutableIntPoint.createMutable(tokenIndex.value + 1, endIndex - (tokenIndex.value + 1));
            CObject parseExpression = parseExpression(expr, parseResult, mutableIntPoint, options, model);
            if (expr.errorState.error != errorSuccess) {
                return true;
            }
            if (parseExpression != null) {
                resultStack.add(parseExpression);
            }
            tokenIndex.value = (mutableIntPoint.getCoordX() + mutableIntPoint.getCoordY()) - 1;
            expr.errorState.code -= 1;
            CTokenSet.TokenEntry copy2 = null;
            try {
                copy2 = token.duplicate();
            } catch (CloneNotSupportedException e10) {
                e10.printStackTrace();
            }
            copy2.desc = CTokenSet.CTokenDesc.CTk_FO_Store;
            ArrayList arrayList = new ArrayList(Arrays.asList(parseExpression, opd));
            expr.items.add(CObject.TokenNode.create(copy2, arrayList, (CObject) resultStack.get(resultStack.size() - 1)));
            // If parsing ended on an argument separator or an end of expression, tokenIndex steps
            // back one so the caller's increment lands on that mark.
            if (tokenIndex.value >= parseResult.tokens.size()) {
                return false;
            }
            CTokenSet.CTokenDesc cTokenDesc = parseResult.tokens.get(tokenIndex.value).desc;
            if (cTokenDesc != CTokenSet.CTokenDesc.CTk_Mk_EndArg && cTokenDesc != CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                return false;
            }
            tokenIndex.value--;
            return false;
        } else {
            expr.errorState.code += 1;
            MutableIntPoint mutableIntPoint2 = MutableIntPoint.createMutable(tokenIndex.value + 1, endIndex - (tokenIndex.value + 1));
            if (mutableIntPoint2.getCoordX() >= endIndex) {
                if (this.debugEnabled) {
                    final String logmsg = String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                    Log.i("*Core", logmsg);
                }
                expr.setError(SYNTAX_ERROR, tokenIndex.value);
                return true;
            }
            // createFunction replaces the stored expression with a new empty one, which is cleared
            // and given an empty editor; the body is then parsed into it rather than into expr.
            CObject.Expression createFunction = createFunction(tokenEntry.text);
            if (createFunction.editor == null) {
                createFunction.editor = new CObject.Editor();
            }
            createFunction.items.clear();
            createFunction.errorState.reset();
            createFunction.editor.setText("");
            parseExpression(createFunction, parseResult, mutableIntPoint2, options, model);
            if (expr.errorState.error != errorSuccess) {
                return true;
            }
            opd = new CObject();
            resultStack.add(opd);
            tokenIndex.value = (mutableIntPoint2.getCoordX() + mutableIntPoint2.getCoordY()) - 1;
            if (tokenIndex.value < endIndex && ((CTokenSet.TokenEntry) tokens.get(tokenIndex.value)).tokenType == CTokenSet.CTokenType.CTkType_Mark && ((CTokenSet.TokenEntry) tokens.get(tokenIndex.value)).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                tokenIndex.value--;
            }
            expr.errorState.code -= 1;
            // The body's source text is cut from the editor, from the first body token's start to
            // the start of the token that ended the body. Without a live editor, the function
            // keeps empty text and no arguments are set.
            int coordX = parseResult.tokens.get(mutableIntPoint2.getCoordX()).range.getCoordX();
            if (mutableIntPoint2.getCoordX() + mutableIntPoint2.getCoordY() - 1 < parseResult.tokens.size()) {
                endIndex = parseResult.tokens.get(mutableIntPoint2.getCoordX() + mutableIntPoint2.getCoordY() - 1).range.getCoordX();
            }
            if (parseResult.editorRef == null || parseResult.editorRef.get() == null) {
                return false;
            }
            createFunction.editor.setText(parseResult.editorRef.get().getDisplayText().substring(coordX, endIndex));
            ArrayList arrayList2 = new ArrayList();
            int i2 = 0;
            // Arguments depend on the name and on which 3D coordinates the body uses. F₁ always
            // gets x. F₂ gets x when the body has any variable, plus y if it uses y. F₃ gets x, y
            // and z when it uses y or z, and otherwise x alone if it has variables. Other names
            // get no arguments and fall back to their alias or defaultVariable.
            boolean z2 = tokenEntry.text.equals("F\u2081");
            int i3 = 0;
            int i4 = 0;
            // Collect which of x, y and z the function body refers to
            while (i3 < createFunction.items.size()) {
                CObject.TokenNode itemAt = (CObject.TokenNode) createFunction.items.get(i3);
                if (itemAt.token.tokenType == CTokenSet.CTokenType.CTkType_Variable) {
                    if (tokenEntry.text.equals("F\u2082")) {
                        if (itemAt.token.text.equals("\u200ay\u200a")) {
                            i2 = 1;
                        }
                        z2 = true;
                    } else if (tokenEntry.text.equals("F\u2083")) {
                        if (itemAt.token.text.equals("\u200ay\u200a")) {
                            i2 = 1;
                            i4 = 1;
                        }
                        if (itemAt.token.text.equals("\u200az\u200a")) {
                            i2 = 1;
                            i4 = 1;
                        }
                        z2 = true;
                    }
                }
                i3++;
            }
            if (z2) {
                arrayList2.add(getVariable("\u200ax\u200a"));
            }
            if (i2 != 0) {
                arrayList2.add(getVariable("\u200ay\u200a"));
            }
            if (i4 != 0) {
                arrayList2.add(getVariable("\u200az\u200a"));
            }
            CUtility.ErrorCondition defineFunction = defineFunction(createFunction.editor.getDisplayText(), tokenEntry.text, arrayList2);
            if (defineFunction == errorSuccess) {
                return false;
            }
            if (this.debugEnabled) {
                logMessage("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), defineFunction.getValue(), token.text);
            }
            expr.setErrorAt(defineFunction, token);
            return true;
        }
    }


    public CObject parseExpression(CObject.Expression expr, CObject.ParseResult parseResult, IntPoints.MutableIntPoint range, ParseOptions parseOptions, Object target) {
        // Parses tokens from the start of range until a closing mark, separator or end of
        // expression, and sets range's length to what it consumed. Phase 1 collects operands and
        // operators and parses nested parts. The later passes reduce operators by precedence, each
        // appending a node after its operands' nodes. Returns the single resulting operand, or
        // null for statements, commands and errors.
        MutableInt pos = new MutableInt(0);
        MutableInt endPos = new MutableInt(0);
        int limit = range.getCoordX() + range.getCoordY();
        CTokenSet.TokenEntry token = null;
        CTokenSet.TokenEntry assignToken = null;
        ArrayList<CTokenSet.TokenEntry> tokens = parseResult.tokens;
        ArrayList<CObject> operands = new ArrayList<CObject>();
        boolean hasOps1 = false;
        boolean hasOps2 = false;
        boolean hasOps3 = false;
        boolean hasOps4 = false;
        boolean hasOps5 = false;
        boolean hasOps6 = false;
        boolean hasOps7 = false;
        boolean hasOps8 = false;
        boolean hasLogicOps = false;

        pos.value = range.getCoordX();

        parse: {
            while (pos.value < limit) {
                token = tokens.get(pos.value);

                if (token.tokenType == CTokenSet.CTokenType.CTkType_Mark) {
                    // A parenthesis recurses on the rest of the range. If the inner parse stopped
                    // on the matching close, the depth drops and scanning continues. If it stopped
                    // on a separator or end of expression instead, this level stops too.
                    if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                        ++expr.errorState.code;
                        IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(pos.value + 1, limit - pos.value - 1);
                        CObject subResult = parseExpression(expr, parseResult, subRange, parseOptions, target);

                        if (expr.errorState.error != errorSuccess) {
                            return null;
                        }

                        if (subResult != null) {
                            operands.add(subResult);
                        }

                        pos.value = subRange.getCoordX() + subRange.getCoordY() - 1;

                        CTokenSet.TokenEntry closeToken = tokens.get(pos.value);

                        if (closeToken.tokenType != CTokenSet.CTokenType.CTkType_Mark) {
                            ++pos.value;
                            continue;
                        }

                        if (closeToken.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose) {
                            --expr.errorState.code;
                            ++pos.value;
                            continue;
                        }

                        if (closeToken.desc != CTokenSet.CTokenDesc.CTk_Mk_EndArg && closeToken.desc != CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                            ++pos.value;
                            continue;
                        }
                    } else if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_LstOpen) {
                        ++expr.errorState.code;
                        boolean skip = parseSingleArgument(expr, parseResult, null, CTokenSet.CTokenDesc.CTk_Mk_LstOpen, CTokenSet.CTokenDesc.CTk_Mk_LstClose, false, tokens, operands, pos, 0, limit, parseOptions, null);

                        if (expr.errorState.error != errorSuccess) {
                            return null;
                        }

                        // The node just made for a list literal still carries the shared '{'
                        // token. It is swapped for a copy retyped as a value list, so the token in
                        // the parse result keeps its type.
                        if (token == expr.items.get(expr.items.size() - 1).token) {
                            CObject.TokenNode lastItem = expr.items.get(expr.items.size() - 1);
                            CTokenSet.TokenEntry lastToken;

                            try {
                                lastToken = lastItem.token.duplicate();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                lastToken = null;
                            }

                            lastToken.tokenType = CTokenSet.CTokenType.CTkType_Value;
                            lastToken.desc = CTokenSet.CTokenDesc.CTk_ValueList;
                            lastItem.token = lastToken;
                        }

                        if (!skip) {
                            ++pos.value;
                            continue;
                        }
                    } else if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen) {
                        ++expr.errorState.code;
                        boolean skip = parseMatrix(expr, parseResult, null, CTokenSet.CTokenDesc.CTk_Mk_MtrOpen, CTokenSet.CTokenDesc.CTk_Mk_MtrClose, false, tokens, operands, pos, 0, limit, parseOptions, null);

                        if (expr.errorState.error != errorSuccess) {
                            return null;
                        }

                        if (!skip) {
                            ++pos.value;
                            continue;
                        }
                    } else if (token.desc != CTokenSet.CTokenDesc.CTk_Mk_EndArg) {
                        // A separator or end of expression ends this level. A closing mark also
                        // ends it while the depth is positive, but at depth 0 or below it is
                        // unmatched and a syntax error. Other marks, such as string quotes, are
                        // kept as operands.
                        if (token.desc != CTokenSet.CTokenDesc.CTk_Mk_ParClose
                                && token.desc != CTokenSet.CTokenDesc.CTk_Mk_LstClose
                                && token.desc != CTokenSet.CTokenDesc.CTk_Mk_MtrClose) {
                            if (token.desc != CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                                operands.add(token);
                                ++pos.value;
                                continue;
                            }
                        } else if (expr.errorState.code <= 0) {
                            if (debugEnabled) {
                                Log.i("*Core", String.format("[%s] Phase 1 Mk Error SYNTAX At Token Index %d", new Object() {
                                }.getClass().getEnclosingMethod().getName(), pos.value));
                            }

                            expr.setError(SYNTAX_ERROR, pos.value);
                            return null;
                        }
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction) {
                    // Left functions take their arguments from a parenthesis after the token. A
                    // description with no signature entry parses every argument as '#'.
                    String name2 = (String) argSignatures.get(token.desc);
                    boolean skip = parseSingleArgument(expr, parseResult, name2, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, tokens, operands, pos, 1, limit, parseOptions, null);

                    if (expr.errorState.error != errorSuccess) {
                        return null;
                    }

                    if (!skip) {
                        ++pos.value;
                        continue;
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_YVarFunct) {
                    // A Y-function name. isStored links it with a preceding store token through
                    // weak ownerRef references in both directions. isPreStore pushes the token
                    // itself as the operand, which is how applyFunctionOperator recognises a
                    // function definition. A following parenthesis supplies call arguments, and a
                    // call that ends on an end of expression ends this level.
                    boolean endsExpr = false;
                    CObject.Expression func = getFunction(token.text);

                    if (func == null) {
                        func = createFunction(token.text);
                    }

                    boolean isStored = operands.size() > 0 && operands.get(operands.size() - 1).tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp
                            && ((CTokenSet.TokenEntry) operands.get(operands.size() - 1)).desc == CTokenSet.CTokenDesc.CTk_FO_Store;

                    boolean isPreStore = pos.value + 1 < limit && (tokens.get(pos.value + 1).tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp && tokens.get(pos.value + 1).desc == CTokenSet.CTokenDesc.CTk_FO_PreStore);

                    if (func == null) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 Var Error UNDEFINED At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pos.value);
                        return null;
                    }

                    ArrayList<CObject> funcArgs = null;

                    if (pos.value + 1 < limit) {
                        CTokenSet.TokenEntry nextToken = tokens.get(pos.value + 1);

                        if (nextToken.tokenType == CTokenSet.CTokenType.CTkType_Mark && nextToken.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                            IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(pos.value + 1, limit - pos.value - 1);
                            ArrayList<CObject> subResult = parseArguments(expr, parseResult, token, null, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, false, subRange, parseOptions, target);

                            if (expr.errorState.error != errorSuccess) {
                                return null;
                            }

                            if (subResult.size() > 0) {
                                funcArgs = subResult;
                            }

                            pos.value = subRange.getCoordX() + subRange.getCoordY() - 1;

                            try {
                                CTokenSet.TokenEntry last = parseResult.tokens.get(subRange.getCoordX() + subRange.getCoordY() - 1);

                                if (last.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                                    endsExpr = true;
                                }
                            } catch (Exception e) {
                                endsExpr = false;
                            }
                        }
                    }

                    CObject value = new CObject(MCObject.fromComplex(Complex.NAN), true);

                    expr.items.add(CObject.TokenNode.create(token, funcArgs, value));

                    if (isStored) {
                        CTokenSet.TokenEntry storeToken = (CTokenSet.TokenEntry) operands.get(operands.size() - 1);

                        storeToken.ownerRef = new WeakReference<>(expr.items.get(expr.items.size() - 1));
                        expr.items.get(expr.items.size() - 1).token.ownerRef = new WeakReference<>(storeToken);
                    } else if (isPreStore) {
                        value = token;
                    }

                    operands.add(value);

                    if (!endsExpr) {
                        ++pos.value;
                        continue;
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_MidPriFunct) {
                    // A mid-priority function takes the operand before it as its first argument:
                    // that operand is popped and passed as "AddLeft", and the function's own
                    // arguments follow in parentheses. Without a valued operand before it, this is
                    // a syntax error.
                    if (pos.value <= 0 || limit <= pos.value || operands.size() <= 0) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 MPF Error SYNTAX At Token %s", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        expr.setErrorAt(SYNTAX_ERROR, token);
                        break parse;
                    }

                    CObject lastObj = operands.get(operands.size() - 1);

                    if (lastObj.getCoreValue() == null) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 MPF Error SYNTAX At Token %s", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        expr.setErrorAt(SYNTAX_ERROR, token);
                        break parse;
                    }

                    operands.remove(operands.size() - 1);

                    HashMap<String, CObject> funcSpec = new HashMap<String, CObject>();

                    funcSpec.put("AddLeft", lastObj);

                    String name2 = (String) argSignatures.get(token.desc);
                    boolean skip = parseSingleArgument(expr, parseResult, name2, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, tokens, operands, pos, 1, limit, parseOptions, funcSpec);

                    if (expr.errorState.error != errorSuccess) {
                        return null;
                    }

                    if (!skip) {
                        ++pos.value;
                        continue;
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_RightFunction) {
                    // A postfix function wraps the last operand: "3!" pops 3, pushes a NaN
                    // placeholder and appends a node (!, [3]).
                    if (operands.size() <= 0) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 RF Error SYNTAX At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(SYNTAX_ERROR, pos.value);
                        return null;
                    }

                    CObject operand = operands.get(operands.size() - 1);

                    operands.remove(operands.size() - 1);
                    operands.add(new CObject(MCObject.fromComplex(Complex.NAN), true));
                    expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Collections.singletonList(operand)), operands.get(operands.size() - 1)));
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_Command) {
                    // Commands take optional arguments without brackets.
                    String name2 = (String) argSignatures.get(token.desc);
                    boolean skip = parseOptionalArgument(expr, parseResult, name2, CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_None, true, tokens, operands, pos, 1, limit, parseOptions, null);

                    if (expr.errorState.error != errorSuccess) {
                        return null;
                    }

                    if (!skip) {
                        ++pos.value;
                        continue;
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand) {
                    String name2 = (String) argSignatures.get(token.desc);

                    // A program command without its own signature uses defaultSignature.
                    if (name2 == null) {
                        name2 = defaultSignature;
                    }

                    boolean skip;

                    // Pause and Disp may have no argument at all. Other program commands go
                    // through parseSingleArgument, which accepts them without a parenthesis
                    // because isFunction is true, but rejects a command that is the last token.
                    if (token.desc != CTokenSet.CTokenDesc.CTk_PR_Pause && token.desc != CTokenSet.CTokenDesc.CTk_PR_Disp) {
                        skip = parseSingleArgument(expr, parseResult, name2, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, true, tokens, operands, pos, 1, limit, parseOptions, null);
                    } else {
                        skip = parseOptionalArgument(expr, parseResult, name2, CTokenSet.CTokenDesc.CTk_None, CTokenSet.CTokenDesc.CTk_None, true, tokens, operands, pos, 1, limit, parseOptions, null);
                    }

                    if (expr.errorState.error != errorSuccess) {
                        return null;
                    }

                    if (!skip) {
                        ++pos.value;
                        continue;
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_MidFunction) {
                    // Mid functions, one-sided final operators and two-sided final operators stay
                    // in the operand list for the later passes, and the flags let a pass be
                    // skipped when nothing needs it. A pre-store is the exception and is handled
                    // at once.
                    operands.add(token);
                    hasOps4 = true;
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_Final1SideOp) {
                    operands.add(token);
                    hasOps8 = true;
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp) {
                    if (token.desc == CTokenSet.CTokenDesc.CTk_FO_PreStore) {
                        if (applyFunctionOperator(expr, parseResult, token, tokens, operands, pos, endPos, limit, parseOptions, target)) {
                            return null;
                        }

                        ++pos.value;
                        continue;
                    }

                    operands.add(token);
                    hasOps7 = true;
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_Variable) {
                    // A name starting with ʟ is created as a list, and any other name as a
                    // variable holding NaN. The Variable object itself is the operand, so its
                    // current value is read at evaluation time.
                    CObject value;
                    CObject.Variable var;

                    if (token.text.startsWith("\u029f")) {
                        var = getOrCreateList(token.text);
                        value = var;
                    } else {
                        var = getOrCreateVariable(token.text);
                        value = var;
                    }

                    boolean isStored = operands.size() > 0 && operands.get(operands.size() - 1).tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp
                            && ((CTokenSet.TokenEntry) operands.get(operands.size() - 1)).desc == CTokenSet.CTokenDesc.CTk_FO_Store;

                    if (value == null) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 Var Error UNDEFINED At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, pos.value);
                        return null;
                    }

                    ArrayList<CObject> args = null;

                    // A following parenthesis is read as an index or argument list only for
                    // matrices, lists, ʟ names and non-persistent variables. In that case the
                    // operand becomes a NaN placeholder, and an empty list is a syntax error.
                    // L₁(2) gives a node (L₁, [2]); for a persistent real such as A, "A(2)" is
                    // left as a parenthesis and later multiplied implicitly.
                    if (pos.value + 1 < limit && (MCObject.isMatrix(var.getValue()) || MCObject.isList(var.getValue()) || token.text.startsWith("\u029f") || !var.persistent)) {
                        CTokenSet.TokenEntry token2 = tokens.get(pos.value + 1);

                        if (token2.tokenType == CTokenSet.CTokenType.CTkType_Mark && token2.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                            IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(pos.value + 1, limit - pos.value - 1);

                            args = parseArguments(expr, parseResult, token, null, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, false, subRange, parseOptions, target);

                            if (expr.errorState.error != errorSuccess) {
                                return null;
                            }

                            if (args.size() <= 0) {
                                if (debugEnabled) {
                                    Log.i("*Core", String.format("[%s] Phase 1 Var Error SYNTAX At Token Index %d", new Object() {
                                    }.getClass().getEnclosingMethod().getName(), pos.value + 1));
                                }

                                expr.setError(SYNTAX_ERROR, pos.value + 1);
                                return null;
                            }

                            pos.value = subRange.getCoordX() + subRange.getCoordY() - 1;
                            value = new CObject(MCObject.fromComplex(Complex.NAN), true);
                        }
                    }

                    expr.items.add(CObject.TokenNode.create(token, args, value));

                    if (isStored) {
                        CTokenSet.TokenEntry storeToken = (CTokenSet.TokenEntry) operands.get(operands.size() - 1);

                        storeToken.ownerRef = new WeakReference<>(expr.items.get(expr.items.size() - 1));
                        expr.items.get(expr.items.size() - 1).token.ownerRef = new WeakReference<>(storeToken);
                    }

                    operands.add(value);
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_Constant) {
                    if (token.text == null) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 Const Error SYNTAX At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(SYNTAX_ERROR, pos.value);
                        return null;
                    }

                    // An unknown constant name is a syntax error. The token is copied and retyped
                    // as a value, so the shared token keeps its type.
                    MCObject cv = (MCObject) constants2.get(token.text);

                    if (cv == null) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 Const Error SYNTAX At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(SYNTAX_ERROR, pos.value);
                        return null;
                    }

                    MCObject v = MCObject.fromComplex(Complex.ZERO);

                    v.setNumber(cv.Number);
                    operands.add(new CObject(v, true));

                    CTokenSet.TokenEntry mutableToken;

                    try {
                        mutableToken = token.duplicate();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        mutableToken = null;
                    }

                    mutableToken.tokenType = CTokenSet.CTokenType.CTkType_Value;
                    expr.items.add(CObject.TokenNode.create(mutableToken, null, operands.get(operands.size() - 1)));
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_StaticCmd || token.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd) {
                    CObject value;

                    // getKey gets a NaN placeholder, to be filled later. Other static commands
                    // push an operand whose value is null.
                    if (token.desc == CTokenSet.CTokenDesc.CTk_PR_getKey) {
                        value = new CObject(MCObject.fromComplex(Complex.NAN), true);
                    } else {
                        value = new CObject(null, true);
                    }

                    expr.items.add(CObject.TokenNode.create(token, null, value));

                    if (value != null) {
                        operands.add(value);
                    }

                    ++pos.value;
                    continue;
                } else {
                    // '=' stops phase 1. Its token is copied for later use, and the rest of the
                    // statement is parsed separately after the left side is reduced.
                    if (token.tokenType == CTokenSet.CTokenType.CTkType_Operator
                            && token.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                        assignToken = null;

                        try {
                            assignToken = token.duplicate();
                        } catch (Exception e) {
                        }

                        hasOps1 = true;
                        break;
                    }

                    // Relational, equality, bit and logic operators are recognised by ordinal
                    // ranges, so each group's descriptions have to stay contiguous in CTokenDesc.
                    if (token.tokenType == CTokenSet.CTokenType.CTkType_Operator
                            && (token.desc == CTokenSet.CTokenDesc.CTk_Op_Add
                            || token.desc == CTokenSet.CTokenDesc.CTk_Op_Sub)) {
                        hasOps2 = true;
                    } else if (token.tokenType == CTokenSet.CTokenType.CTkType_RelOperator
                            && CTokenSet.CTokenDesc.CTk_Op_Great.ordinal() <= token.desc.ordinal()
                            && token.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_LessEqual.ordinal()) {
                        hasOps3 = true;
                    } else if (token.tokenType == CTokenSet.CTokenType.CTkType_EquOperator
                            && CTokenSet.CTokenDesc.CTk_Op_Equal.ordinal() <= token.desc.ordinal()
                            && token.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_NotEqual.ordinal()) {
                        hasOps5 = true;
                    } else if (token.tokenType == CTokenSet.CTokenType.CTkType_BitOperator
                            && CTokenSet.CTokenDesc.CTk_Op_ANDBit.ordinal() <= token.desc.ordinal()
                            && token.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_SHRBit.ordinal()) {
                        hasOps6 = true;
                    } else if (token.tokenType == CTokenSet.CTokenType.CTkType_LogicOperator
                            && CTokenSet.CTokenDesc.CTk_Op_AND.ordinal() <= token.desc.ordinal()
                            && token.desc.ordinal() <= CTokenSet.CTokenDesc.CTk_Op_XOR.ordinal()) {
                        hasLogicOps = true;
                    }

                    operands.add(token);
                    ++pos.value;
                    continue;
                }

                // a closing mark, an argument end or a finished call ends this sub-expression
                break;
            }

            // When the scan has reached the limit, it steps back so the consumed range stays
            // within the tokens actually read.
            if (pos.value >= limit) {
                --pos.value;
            }

            range.setCoordY(pos.value - range.getCoordX() + 1);

            // A lone token operand that has no node yet, such as a single mark, gets a node whose
            // result is the token itself.
            if (range.getCoordY() <= 1 && operands.size() == 1 && operands.get(operands.size() - 1) instanceof CTokenSet.TokenEntry) {
                expr.items.add(CObject.TokenNode.create((CTokenSet.TokenEntry) operands.get(operands.size() - 1), null, (CTokenSet.TokenEntry) operands.get(operands.size() - 1)));
            }

            // Phase 2: mid functions
            ArrayList<CObject> merged;

            // Phase 2 reduces mid functions from left to right. The left operand is the last item
            // already merged, and the right one is read through parseSignedOperand. CTk_MF_Conv
            // also consumes an operand before the number when there is one, giving three children.
            // A mid function without both operands records a syntax error and stops parsing.
            if (parseResult.errorState.error == errorSuccess && hasOps4 && operands.size() > 1) {
                int size = operands.size();

                merged = new ArrayList<CObject>();

                for (int i = 0; i < size; ++i) {
                    CObject value = operands.get(i);

                    if (value.tokenType != CTokenSet.CTokenType.CTkType_MidFunction) {
                        merged.add(value);
                        continue;
                    }

                    token = (CTokenSet.TokenEntry) value;

                    if (i > 0 && size > i && merged.size() > 0) {
                        endPos.value = i + 1;

                        MutableDouble sign = new MutableDouble(1.0);
                        CObject maybeNum = merged.get(merged.size() - 1);
                        CObject maybeUnit = parseSignedOperand(expr, operands, endPos, sign, parseOptions);

                        if (maybeNum.getCoreValue() != null && maybeUnit != null && maybeUnit.getCoreValue() != null) {
                            merged.remove(merged.size() - 1);

                            MCObject resObj = MCObject.fromComplex(Complex.NAN);
                            CObject maybeSymbol = merged.size() > 0 ? merged.get(merged.size() - 1) : null;

                            if (token.desc == CTokenSet.CTokenDesc.CTk_MF_Conv && merged.size() > 0 && maybeSymbol != null && isOperand(maybeSymbol)) {
                                merged.remove(merged.size() - 1);
                                merged.add(new CObject(resObj, true));
                                expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Arrays.asList(maybeSymbol, maybeNum, maybeUnit)), merged.get(merged.size() - 1)));
                            } else {
                                merged.add(new CObject(resObj, true));
                                expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Arrays.asList(maybeNum, maybeUnit)), merged.get(merged.size() - 1)));
                            }

                            // i jumps to the right operand, so the loop's increment moves past it.
                            if (endPos.value > i) {
                                i = endPos.value;
                            }

                            continue;
                        }

                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 2 MF Error SYNTAX At Token %s", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        expr.setErrorAt(SYNTAX_ERROR, token);
                    } else {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 2 MF Error SYNTAX At Token %s", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        expr.setErrorAt(SYNTAX_ERROR, token);
                    }

                    operands = merged;
                    break parse;
                }
            } else {
                merged = operands;
            }

            ArrayList<CObject> reduced;

            reduce: {
                // Phase 3: unary minus, multiplication, division, MOD and implicit multiplication
                if (parseResult.errorState.error == errorSuccess && merged.size() > 1) {
                    int size = merged.size();

                    operands = new ArrayList<CObject>();

                    for (int i = 0; i < size; ++i) {
                        CObject value = merged.get(i);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_Operator) {
                            token = (CTokenSet.TokenEntry) value;

                            // A unary minus is valid at the start or right after an operator
                            // token, and it is combined with its operand through
                            // parseSignedOperand. "2 + -3" is accepted, while a minus directly
                            // after a value is a syntax error.
                            if (token.desc == CTokenSet.CTokenDesc.CTk_Op_Minus) {
                                boolean ok = i == 0;

                                if (!ok && operands.size() > 0 && operands.get(operands.size() - 1) instanceof CTokenSet.TokenEntry) {
                                    CTokenSet.TokenEntry token2 = (CTokenSet.TokenEntry) operands.get(operands.size() - 1);

                                    if (token2.tokenType == CTokenSet.CTokenType.CTkType_Operator
                                            || token2.tokenType == CTokenSet.CTokenType.CTkType_RelOperator
                                            || token2.tokenType == CTokenSet.CTokenType.CTkType_EquOperator
                                            || token2.tokenType == CTokenSet.CTokenType.CTkType_BitOperator
                                            || token2.tokenType == CTokenSet.CTokenType.CTkType_LogicOperator) {
                                        ok = true;
                                    }
                                }

                                if (!ok) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), token.text));
                                    }

                                    expr.setErrorAt(SYNTAX_ERROR, token);
                                    break parse;
                                }

                                MutableInt index = new MutableInt(i);
                                CObject unit = parseSignedOperand(expr, merged, index, new MutableDouble(1.0), parseOptions);

                                if (unit == null || unit.getCoreValue() == null) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), token.text));
                                    }

                                    expr.setErrorAt(SYNTAX_ERROR, token);
                                    break parse;
                                }

                                if (index.value >= i) {
                                    i = index.value;
                                }

                                operands.add(unit);
                            } else if (token.desc != CTokenSet.CTokenDesc.CTk_Op_Mul && token.desc != CTokenSet.CTokenDesc.CTk_Op_Div && token.desc != CTokenSet.CTokenDesc.CTk_Op_MOD) {
                                operands.add(value);
                            } else {
                                // Multiplication, division and MOD bind more tightly than
                                // addition. Each is reduced here with the previous operand and the
                                // signed operand after it, so in "2 × -3" the right operand is -3
                                // as a whole.
                                if (i <= 0 || size <= i || operands.size() <= 0) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Operator Error SYNTAX At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), token.text));
                                    }

                                    expr.setErrorAt(SYNTAX_ERROR, token);
                                    break parse;
                                }

                                endPos.value = i + 1;

                                MutableDouble sign = new MutableDouble(1.0);
                                CObject maybeNum = operands.get(operands.size() - 1);
                                CObject maybeUnit = parseSignedOperand(expr, merged, endPos, sign, parseOptions);

                                if (maybeNum.getCoreValue() == null || maybeUnit == null || maybeUnit.getCoreValue() == null) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Operator Error SYNTAX At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), token.text));
                                    }

                                    expr.setErrorAt(SYNTAX_ERROR, token);
                                    break parse;
                                }

                                MCObject resObj = MCObject.fromComplex(Complex.NAN);

                                if (resObj.Status != errorSuccess.getValue()) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), resObj.Status, token.text));
                                    }

                                    expr.setErrorAt(CUtility.ErrorCondition.fromValue(resObj.Status), token);
                                    break parse;
                                }

                                operands.remove(operands.size() - 1);
                                operands.add(new CObject(resObj, true));
                                expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Arrays.asList(maybeNum, maybeUnit)), operands.get(operands.size() - 1)));

                                if (endPos.value > i) {
                                    i = endPos.value;
                                }
                            }
                        } else if (operands.size() > 0 && isOperand(value)) {
                            // Two operands side by side are joined by an implicit multiplication:
                            // "2X" becomes a node (*, [2, X]). The '*' token comes from tokenSet
                            // so that it matches a typed '*', with a hand-built token as the
                            // fallback, and it takes the range of the current token.
                            if (isOperand(operands.get(operands.size() - 1))) {
                                CObject maybeNum = operands.get(operands.size() - 1);

                                if (maybeNum.getCoreValue() == null || value == null || value.getCoreValue() == null) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Operator Error SYNTAX At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), token.text));
                                    }

                                    expr.setErrorAt(SYNTAX_ERROR, token);
                                    break parse;
                                }

                                MCObject resObj = MCObject.fromComplex(Complex.NAN);

                                if (resObj.Status != errorSuccess.getValue()) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Operator Error %d At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), resObj.Status, token.text));
                                    }

                                    expr.setErrorAt(CUtility.ErrorCondition.fromValue(resObj.Status), token);
                                    break parse;
                                }

                                operands.remove(operands.size() - 1);
                                operands.add(new CObject(resObj, true));

                                // two adjacent operands are joined by an implicit multiplication
                                MutableInt code = new MutableInt(SUCCESS_STATUS.getCode());
                                MutableInt tokenEnd = new MutableInt(0);
                                CTokenSet.TokenEntry mulToken = null;
                                Object obj = tokenSet.parseToken(new CObject.Editor("*"), tokenEnd, code, false);

                                if (obj instanceof CTokenSet.TokenEntry) {
                                    mulToken = (CTokenSet.TokenEntry) obj;
                                }

                                if (mulToken == null) {
                                    mulToken = CTokenSet.TokenEntry.create("*", CTokenSet.CTokenType.CTkType_Operator, CTokenSet.CTokenDesc.CTk_Op_Mul, IntPoints.IntPoint.of(0, 0));
                                }

                                mulToken.range = IntPoints.IntPoint.of(token.range.getCoordX(), token.range.getCoordY());
                                expr.items.add(CObject.TokenNode.create(mulToken, new ArrayList<CObject>(Arrays.asList(maybeNum, value)), operands.get(operands.size() - 1)));
                            } else {
                                operands.add(value);
                            }
                        } else {
                            operands.add(value);
                        }
                    }

                    // A single operand with no '=' is finished, and the remaining passes are
                    // skipped.
                    if (operands.size() <= 1 && !hasOps1) {
                        break parse;
                    }

                    // Addition and subtraction
                    int count;

                    // Without + or −, the loop does not run and reduced is the output of the
                    // previous pass. In infinityMode, a − with no left operand is read as a sign.
                    // Otherwise + and − are reduced left to right, so 5 - 2 - 1 gives (5 - 2) - 1.
                    if (hasOps2) {
                        count = operands.size();
                        reduced = new ArrayList<CObject>();
                    } else {
                        reduced = operands;
                        operands = merged;
                        count = 0;
                    }

                    MutableInt index2 = new MutableInt(0);

                    while (index2.value < count) {
                        CObject value = operands.get(index2.value);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_Operator) {
                            CTokenSet.TokenEntry op = (CTokenSet.TokenEntry) value;

                            if (parseOptions != null && parseOptions.infinityMode && op.desc == CTokenSet.CTokenDesc.CTk_Op_Sub) {
                                if (index2.value > 0 && count > index2.value && reduced.size() > 0) {
                                    if (applyBinaryOperator(expr, op, operands, reduced, index2, endPos, count, parseOptions, "Ph3")) {
                                        break reduce;
                                    }
                                } else {
                                    endPos.value = index2.value;

                                    CObject unit = parseSignedOperand(expr, operands, endPos, new MutableDouble(1.0), parseOptions);

                                    if (unit == null || unit.getCoreValue() == null) {
                                        if (debugEnabled) {
                                            Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {
                                            }.getClass().getEnclosingMethod().getName(), op.text));
                                        }

                                        expr.setErrorAt(SYNTAX_ERROR, op);
                                        break reduce;
                                    }

                                    if (endPos.value >= index2.value) {
                                        index2.value = endPos.value;
                                    }

                                    reduced.add(unit);
                                }
                            } else if (op.desc != CTokenSet.CTokenDesc.CTk_Op_Add && op.desc != CTokenSet.CTokenDesc.CTk_Op_Sub) {
                                reduced.add(value);
                            } else if (applyBinaryOperator(expr, op, operands, reduced, index2, endPos, count, parseOptions, "+ -")) {
                                break reduce;
                            }
                        } else {
                            reduced.add(value);
                        }

                        ++index2.value;
                    }
                } else {
                    reduced = merged;
                }

                // Phase 4: relational and equality operators
                if ((hasOps3 || hasOps5) && parseResult.errorState.error == errorSuccess) {
                    // Relational and equality operators share one left-to-right pass, so 1 < 2 = 1
                    // groups as (1 < 2) = 1.
                    int size = reduced.size();

                    operands = new ArrayList<CObject>();

                    MutableInt index2 = new MutableInt(0);

                    while (index2.value < size) {
                        CObject value = reduced.get(index2.value);

                        if (value.tokenType != CTokenSet.CTokenType.CTkType_RelOperator
                                && value.tokenType != CTokenSet.CTokenType.CTkType_EquOperator) {
                            operands.add(value);
                        } else if (applyBinaryOperator(expr, (CTokenSet.TokenEntry) value, reduced, operands, index2, endPos, size, parseOptions, "Ph4")) {
                            break parse;
                        }

                        ++index2.value;
                    }

                    reduced = operands;
                }

                // Phase 5: bit operators
                if (hasOps6 && parseResult.errorState.error == errorSuccess) {
                    // Bit operators come after comparisons and before logic operators; each pass
                    // builds a new list from the previous one.
                    int size = reduced.size();

                    operands = new ArrayList<CObject>();

                    MutableInt index2 = new MutableInt(0);

                    while (index2.value < size) {
                        CObject value = reduced.get(index2.value);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_BitOperator) {
                            if (applyBinaryOperator(expr, (CTokenSet.TokenEntry) value, reduced, operands, index2, endPos, size, parseOptions, "Ph5")) {
                                break parse;
                            }
                        } else {
                            operands.add(value);
                        }

                        ++index2.value;
                    }
                } else {
                    operands = reduced;
                }

                // Phase 6: logic operators
                if (hasLogicOps && parseResult.errorState.error == errorSuccess) {
                    int size = operands.size();

                    reduced = new ArrayList<CObject>();

                    MutableInt index2 = new MutableInt(0);

                    while (index2.value < size) {
                        CObject value = operands.get(index2.value);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_LogicOperator) {
                            if (applyBinaryOperator(expr, (CTokenSet.TokenEntry) value, operands, reduced, index2, endPos, size, parseOptions, "Ph6")) {
                                break reduce;
                            }
                        } else {
                            reduced.add(value);
                        }

                        ++index2.value;
                    }
                } else {
                    reduced = operands;
                }

                // Phase 7: store and final operators
                if ((!hasOps8 && !hasOps7) || parseResult.errorState.error != errorSuccess) {
                    operands = reduced;
                } else {
                    // Store and other two-sided final operators are reduced last among the binary
                    // operators, so in "2 + 3 → A" the sum is built first. When the operand two
                    // places below is a string quote mark, the store token's text gets a leading
                    // quote and the mark is removed from the operands.
                    int size = reduced.size();

                    operands = new ArrayList<CObject>();

                    MutableInt index2 = new MutableInt(0);

                    while (index2.value < size) {
                        CObject value = reduced.get(index2.value);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp) {
                            if (applyBinaryOperator(expr, (CTokenSet.TokenEntry) value, reduced, operands, index2, endPos, size, parseOptions, "Ph7")) {
                                break parse;
                            }

                            if (operands.size() > 1) {
                                CTokenSet.TokenEntry token2 = (CTokenSet.TokenEntry) operands.get(operands.size() - 2);

                                if (token2 instanceof CTokenSet.TokenEntry && token2.tokenType == CTokenSet.CTokenType.CTkType_Mark && token2.desc == CTokenSet.CTokenDesc.CTk_Mk_StrQuote) {
                                    if (expr.items.size() > 0) {
                                        CTokenSet.TokenEntry token3 = expr.items.get(expr.items.size() - 1).token;

                                        if (token3.tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp && token3.desc == CTokenSet.CTokenDesc.CTk_FO_Store) {
                                            token3.text = "\"" + token3.text;
                                        }
                                    }

                                    operands.remove(operands.size() - 2);
                                }
                            }
                        } else if (value.tokenType == CTokenSet.CTokenType.CTkType_Final1SideOp) {
                            // A one-sided final operator must be the last item and must have an
                            // operand. It wraps that operand in a ResultValue, which replaces it.
                            CTokenSet.TokenEntry op = (CTokenSet.TokenEntry) value;

                            if (operands.size() <= 0 || index2.value < size - 1) {
                                if (debugEnabled) {
                                    Log.i("*Core", String.format("[%s] F1OP Error SYNTAX At Token %s", new Object() {
                                    }.getClass().getEnclosingMethod().getName(), op.text));
                                }

                                expr.setErrorAt(SYNTAX_ERROR, op);
                                return null;
                            }

                            CObject operand = operands.get(operands.size() - 1);

                            operands.remove(operands.size() - 1);

                            CObject.ResultValue result = new CObject.ResultValue(operand);

                            expr.items.add(CObject.TokenNode.create(op, null, result));
                            operands.add(result);
                        } else {
                            operands.add(value);
                        }

                        ++index2.value;
                    }
                }

                // '=': the right side is parsed on its own and recorded as a subtraction
                if (hasOps1) {
                    // The left side is the first operand, or 0 if there is none, and the right
                    // side is parsed from the end of the left side up to the limit, or is 0 if
                    // empty. The pair becomes a subtraction node, so X^2 = 4 is recorded as X^2 -
                    // 4. compile wraps statements containing '=' in SolveEQN as equations.
                    if (operands.size() < 1) {
                        operands.add(new CObject(MCObject.fromDouble(0.0), true));
                    }

                    IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(range.getCoordX() + range.getCoordY(), limit);

                    subRange.setCoordY(limit - subRange.getCoordX());

                    CObject rightOperand = parseExpression(expr, parseResult, subRange, parseOptions, target);

                    if (expr.errorState.error != errorSuccess) {
                        return null;
                    }

                    if (rightOperand != null) {
                        operands.add(rightOperand);
                    } else {
                        operands.add(new CObject(MCObject.fromDouble(0.0), true));
                    }

                    pos.value = subRange.getCoordX() + subRange.getCoordY() - 1;
                    range.setCoordY(pos.value - range.getCoordX() + 1);

                    CObject leftOperand = operands.get(0);

                    rightOperand = operands.get(1);
                    operands.remove(operands.size() - 1);
                    operands.remove(operands.size() - 1);
                    operands.add(new CObject(MCObject.fromComplex(Complex.NAN), true));

                    assignToken.tokenType = CTokenSet.CTokenType.CTkType_Operator;
                    assignToken.desc = CTokenSet.CTokenDesc.CTk_Op_Sub;

                    expr.items.add(CObject.TokenNode.create(assignToken, new ArrayList<CObject>(Arrays.asList(leftOperand, rightOperand)), operands.get(operands.size() - 1)));
                }

                break parse;
            }

            operands = reduced;
        }

        if (expr.errorState.error != errorSuccess) {
            return null;
        }

        // An empty result is an error only for an expression not marked ready; a ready one, such
        // as a program body, may contain statements that produce no operand.
        if (operands.size() < 1 && !expr.ready) {
            if (debugEnabled) {
                Log.i("*Core", String.format("[%s] DES < 1 Error SYNTAX At Token Index %d", new Object() {
                }.getClass().getEnclosingMethod().getName(), range.getCoordX()));
            }

            expr.setError(SYNTAX_ERROR, range.getCoordX());
            return null;
        }

        if (expr.ready && operands.size() > 1) {
            for (CObject obj : operands) {
                if (obj instanceof CTokenSet.TokenEntry) {
                    CTokenSet.TokenEntry tmp = (CTokenSet.TokenEntry) obj;

                    if (tmp.tokenType != CTokenSet.CTokenType.CTkType_ProgCommand && tmp.tokenType != CTokenSet.CTokenType.CTkType_ProgStaticCmd) {
                    }

                    continue;
                }

                boolean isObject = obj instanceof CObject;
            }
        }

        // Only a single valued operand is returned. Commands and statements return null with no
        // error.
        if (operands.size() == 1 && isOperand(operands.get(0)) && operands.get(0).getCoreValue() != null) {
            return operands.get(0);
        }

        return null;
    }

    /**
     * Holder pairing text and an index with an editor; the no-argument constructor leaves editor
     * null.
     */
    public static class EditorEntry
    {
        public String text;
        public int index;
        public CObject.Editor editor;

        public EditorEntry() {
            editor = null;
        }

        public EditorEntry(CObject.Editor editor) {
            this.editor = editor;
        }
    }


    // MARK: - !!!: - Implementation

    public Object evaluateTokens(CObject.Expression expr, CObject.ParseResult parseResult, ParseOptions params, Object error) {
        // Parses all statements of parseResult into expr.items and returns the last statement's
        // result. expr's owner becomes a weak reference to this core, which the evaluators use to
        // find the calculator. Each pass parses one statement from range, then moves range past it
        // and past any run of end-of-expression marks; the number of passes is capped by the token
        // count.
        CObject o;
        int count = 0;
        int max;

        expr.items.clear();
        expr.owner = new WeakReference<Object>(this);

        IntPoints.MutableIntPoint range = IntPoints.MutableIntPoint.createMutable(0, parseResult.tokens.size());
        o = null;

        for (max = parseResult.tokens.size(); count < max; ++count) {

            expr.errorState.error = CUtility.ErrorCondition.TI_SUCCESS;

            o = parseExpression(expr, parseResult, range, params, error);

            if (expr.errorState.error != CUtility.ErrorCondition.TI_SUCCESS) {
                return null;
            }

            addResult:
            if (o != null && o instanceof CObject || !expr.isReady()) {
                if (expr.isReady()) {
                    CObject.TokenNode node = null;

                    if (expr.items.size() > 0) {
                        node = expr.items.get(expr.items.size() - 1);
                    }

                    // program commands produce no result entry
                    if (node.token != null && (node.token.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand || node.token.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd)) {
                        break addResult;
                    }
                }

                CTokenSet.TokenEntry token = CTokenSet.TokenEntry.create(ansName, CTokenSet.CTokenType.CTkType_Value, CTokenSet.CTokenDesc.CTk_Result, IntPoints.IntPoint.of(0, 0));
                CObject.ResultValue result = null;

                if (params != null && !params.flagged) {
                    // An existing ResultValue is reused with its text and label cleared, so
                    // formatResult recomputes them; any other value is wrapped in a new
                    // ResultValue.
                    if (!(o instanceof CObject.ResultValue)) {
                        result = new CObject.ResultValue(o);
                        expr.items.add(CObject.TokenNode.create(token, null, result));
                    } else {
                        result = (CObject.ResultValue) o;
                        result.text = null;
                        result.label = null;
                        expr.items.add(CObject.TokenNode.create(token, null, o));
                    }
                }
            }

            if (range.getCoordX() + range.getCoordY() >= max) {
                break;
            }

            range.setCoordX(range.getCoordX() + range.getCoordY());
            range.setCoordY(max - range.getCoordX());

            // In a ready expression, the end-of-expression mark that closed the statement is kept
            // as a node, so statement boundaries survive in items.
            if (expr.ready && 1 <= range.getCoordX() && range.getCoordX() - 1 < max) {

                int index = range.getCoordX() - 1;
                CTokenSet.TokenEntry token = parseResult.tokens.get(index);

                if (token.tokenType == CTokenSet.CTokenType.CTkType_Mark && token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                    expr.items.add(CObject.TokenNode.create(token, null, null));
                }
            }

            for (int i = range.getCoordX(); i < max; ++i) {
                CTokenSet.TokenEntry token = parseResult.tokens.get(i);
                if (token.tokenType != CTokenSet.CTokenType.CTkType_Mark || token.desc != CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                    range.setCoordX(i);
                    range.setCoordY(max - range.getCoordX());
                    break;
                }
            }
        }
        
        // The options are kept on the expression as its context.
        expr.context = params;

        return o;
    }


    // MARK: - !!!: - Enhancement

    public CUtility.ErrorCondition compile(CObject.Expression expr, CObject.Editor editor, ParseOptions params) {
        // Compiles editor text into expr: tokenize, copy any tokenizer error and its positions
        // into expr, rewrite equations, then call evaluateTokens. expr.editor is set only on
        // success, so a failed compile keeps the previous editor.
        expr.errorState.reset();
        expr.parseState = this.tokenize(editor, params);
        // A null tokenizer result is reported as TI_ERROR_OTHER. In every error path, lastError
        // mirrors error.
        if (expr.parseState == null) {

            expr.errorState.error = CUtility.ErrorCondition.TI_ERROR_OTHER;
            expr.errorState.lastError = expr.errorState.error;
            return expr.errorState.error;

        }

        if (expr.parseState.errorState.error != CUtility.ErrorCondition.TI_SUCCESS) {

            expr.errorState.error = expr.parseState.errorState.error;
            expr.errorState.lastError = expr.errorState.error;
            expr.errorState.startPos = expr.parseState.errorState.startPos;
            expr.errorState.endPos = expr.parseState.errorState.endPos;
            return expr.errorState.error;

        }

        if ((expr.errorState.error) != CUtility.ErrorCondition.TI_SUCCESS) {

            expr.errorState.error = expr.parseState.errorState.error;
            expr.errorState.lastError = expr.errorState.error;
            expr.errorState.startPos = expr.parseState.errorState.startPos;
            expr.errorState.endPos = expr.parseState.errorState.endPos;
            return expr.errorState.error;

        }

        // When the tokens contain '=', each end-of-expression mark becomes an argument separator,
        // and a SolveEQN command token is put first. Two statements X+Y=3 and X-Y=1 thus become
        // one SolveEQN call with two equation arguments. Input that already starts with SolveEQN
        // is left as it is.
        if (expr.parseState.isEvaluated()) {
            CTokenSet.TokenEntry t = expr.parseState.tokens.get(0);

            if (t.tokenType != CTokenSet.CTokenType.CTkType_Command || t.desc != CTokenSet.CTokenDesc.CTk_CMD_SolveEQN) {
                for (int i = 0; i < expr.parseState.tokens.size(); ++i) {
                    t = expr.parseState.tokens.get(i);
                    if (t.tokenType == CTokenSet.CTokenType.CTkType_Mark && t.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        t.desc = CTokenSet.CTokenDesc.CTk_Mk_EndArg;
                    }
                }

                t = CTokenSet.TokenEntry.create("SolveEQN ", CTokenSet.CTokenType.CTkType_Command, CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, IntPoints.IntPoint.ORIGIN);

                expr.parseState.tokens.add(0, t);
            }
        }

        this.evaluateTokens(expr, expr.parseState, params, null);

        // The error recorded during evaluation is also copied to lastError.
        expr.errorState.lastError = expr.errorState.error;

        if (expr.errorState.error == errorSuccess) {
            expr.editor = editor;
        }

        return expr.errorState.error;
    }

    public CObject.Expression createEvalContext(CObject.ParseResult res, ParseOptions params) {
        // Builds an expression from an existing parse result, without tokenizing. A result whose
        // first token is PROGRAM gives an IndexedExpression. Default options are not flagged, so
        // result nodes are added.
        CObject.Expression expr = null;

        if (res == null) {
            return null;
        }

        if (params == null) {
            params = ParseOptions.create();
        }

        if (res.tokens.size() > 0) {

            CTokenSet.TokenEntry t = res.tokens.get(0);

            if (t.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand && t.desc == CTokenSet.CTokenDesc.CTk_PR_PROGRAM) {
                expr = new CObject.IndexedExpression();
            } else {
                expr = new CObject.Expression();
            }

        } else {
            expr = new CObject.Expression();
        }

        expr.parseState = res;
        expr.errorState.reset();

        this.evaluateTokens(expr, res, params, null);

        return expr;
    }

    public CObject.Expression createContext(CObject.Editor editor, ParseOptions params) {
        // Compiles into a new expression and returns it even when compiling failed, so callers
        // read the error from its errorState. A null editor gives null.
        CObject.Expression context;

        if (editor == null) {
            return null;
        }

        if (params == null) {
            params = ParseOptions.create();
        }

        context = new CObject.Expression();
        compile(context, editor, params);

        return context;
    }

    public CObject.ParseResult tokenize(CObject.Editor editor, ParseOptions params) {
        // Turns editor text into tokens. Pre-passes may rewrite editor.text: allowSubtract swaps
        // the two minus characters, and hidden mode marks bare digit runs and moves base markers
        // in front of their digits. The main loop then reads one token at a time, with extra
        // parsing after store, base, program-name and Menu( tokens. The original text is put back
        // before returning, so the rewrites affect only tokenizing.
        Object tmpToken;
        int lim;
        CObject.ParseResult result;
        MutableInt nxt;
        CTokenSet.TokenEntry token = null;
        CObject.Editor tmp;
        int paren = 0;
        boolean empty = true;
        int count = 0;
        String str;
        int max;
        String editText = editor.text;
        MutableInt status;

        if (params == null) {
            params = ParseOptions.create();
        }

        if (params.allowSubtract) {
            StringBuilder builder = new StringBuilder(editor.text);
            int length = builder.length();

            // Each character is visited once and swapped, so "a-b" becomes "a−b" (U+2212) and a
            // typed '−' becomes '-'.
            for (int i = 0; i < length; ++i) {
                char c = builder.charAt(i);
                if (c == '-') {
                    builder.replace(i, i + 1, "\u2212");
                } else if (c == "\u2212".charAt(0)) {
                    builder.replace(i, i + 1, "-");
                }
            }

            editor.text = builder.toString();
        }

        CTokenSet.CTokenDesc[] hidden = null;
        // hidden[i] holds a base description for a position where the main loop must read a number
        // with parseBaseNumber instead of parseToken. A position gets params.desc when it starts a
        // run of digits, '.' and A–F that no token claims (the variables A to F are the exception)
        // and no base-type token is found at the run's last character. Any exception keeps the
        // marks made so far.
        if (params.hidden && params.desc != null) {
            hidden = new CTokenSet.CTokenDesc[editor.text.length()];

            try {
                int length = editor.text.length();
                MutableInt nxt2 = new MutableInt(0);
                MutableInt status2 = new MutableInt(SUCCESS_STATUS.getCode());
                for (int i = 0; i < length; i++) {
                    hidden[i] = null;
                }

                for (int i = 0; i < length; i++) {
                    char c = editor.text.charAt(i);
                    nxt2.value = i;
                    status2.value = SUCCESS_STATUS.getCode();

                    CTokenSet.TokenEntry token5 = tokenSet.matchToken(editor, nxt2, status2, true);
                    if (token5 != null && status2.value == SUCCESS_STATUS.getCode() && (token5.tokenType != CTokenSet.CTokenType.CTkType_Variable)) {
                        i = nxt2.value;
                    } else if (token5 != null && token5.tokenType == CTokenSet.CTokenType.CTkType_Variable && !"A".equals(token5.text) && !"B".equals(token5.text) &&
                            !"C".equals(token5.text) && !"D".equals(token5.text) && !"E".equals(token5.text) && !"F".equals(token5.text)) {
                        i = nxt2.value;
                    } else if ((c == '.' || ('0' <= c && c <= '9') || ('A' <= c && c <= 'F'))) {

                        int index = i;
                        int j = i+1;
                        while (j < length && (((c = editor.text.charAt(j)) == '.' || ('0' <= c && c <= '9') || ('A' <= c && c <= 'F')))) {
                            index = j;

                            ++j;
                        }

                        boolean base = false;
                        if (index < length) {
                            nxt2.value = index;
                            status2.value = SUCCESS_STATUS.getCode();
                            CTokenSet.TokenEntry token4 = tokenSet.matchToken(editor, nxt2, status2, true);
                            if (token4 != null && status2.value == SUCCESS_STATUS.getCode() && token4.tokenType == CTokenSet.CTokenType.CTkType_BaseType) {
                                base = true;
                                i = nxt2.value;
                            }
                        }

                        if (!base) {
                            hidden[i] = params.desc;
                        }
                    }
                }
            } catch (Exception e1) {

            }
        }

        // When a base-marker character matches a base-type token and digits come before it, the
        // digits move right by the length of the marker text and the marker text is written in
        // front. With a one-character marker m, "1Fm" becomes "m1F", so the main loop meets the
        // marker first.
        if (params.hidden) {
            try {
                StringBuilder builder = new StringBuilder(editor.text);
                int length = builder.length();
                MutableInt m = new MutableInt(0);
                MutableInt s = new MutableInt(SUCCESS_STATUS.getCode());
                for (int i = 0; i < length; ++i) {

                    char c = builder.charAt(i);

                    if (c == tokenSet.baseMarkerA || c == tokenSet.baseMarkerB) {

                        m.value = i;
                        CTokenSet.TokenEntry token3 = tokenSet.matchToken(editor, m, s, true);
                        if (token3 != null && s.value == SUCCESS_STATUS.getCode() && token3.tokenType == CTokenSet.CTokenType.CTkType_BaseType) {

                            int index = i-1;
                            int j = i;
                            while (index >= 0 && ((c = builder.charAt(index)) == '.' || ('0' <= c && c <= '9') || ('A' <= c && c <= 'F'))) {
                                j = index;
                                --index;
                            }

                            index = j;
                            if (index < i) {

                                // move the digits behind the base marker text, then put the marker text in front
                                j = i - 1;
                                while (j >= index) {
                                    builder.setCharAt(token3.text.length() + j, builder.charAt(j));
                                    --j;
                                }

                                int k = 0;
                                for (j = index; j < token3.text.length() + index; ++j, ++k) {
                                    builder.setCharAt(j, token3.text.charAt(k));
                                }

                                i += token3.text.length() - 1;
                            }
                        }
                    }
                }

                editor.text = builder.toString();
            } catch (Exception e2) {

            }
        }

        // lim is the index being read. parseToken sets nxt to the last index it consumed, lim is
        // set from nxt, and the ++lim at the bottom moves past that character.
        str = editor.text;
        max = str.length();
        result = new CObject.ParseResult();
        result.ownerRef = new WeakReference<Object>(this);
        result.editorRef = new WeakReference<CObject.Editor>(editor);
        nxt = new MutableInt(0);
        status = new MutableInt(SUCCESS_STATUS.getCode());
        tmp = new CObject.Editor("");
        lim = 0;

        while (lim < max) {

            nxt.value = lim;
            status.value = SUCCESS_STATUS.getCode();

            tmpToken = tokenSet.parseToken(editor, nxt, status, true);

            if (tmpToken instanceof CTokenSet.TokenEntry) {
                token = (CTokenSet.TokenEntry) tmpToken;
            } else {
                token = null;
            }

            // A syntax status from parseToken stops tokenizing with the error at nxt; the tokens
            // read so far stay in the result.
            if (status.value == SYNTAX_STATUS.getCode()) {

                result.errorState.error = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
                result.errorState.startPos = nxt.value;

                if (this.debugEnabled) {
                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                }

                break;

            }

            // A marked position is read as a number in the base found by the pre-scan. A null
            // token with a success status is turned into a syntax error.
            if (hidden != null && (hidden[lim]) != null) {

                nxt.value = lim;
                CTokenSet.TokenEntry t = tokenSet.parseBaseNumber(editor, nxt, hidden[lim], status, true);

                if (t == null && status.value == SUCCESS_STATUS.getCode()) {
                    status.value = SYNTAX_STATUS.getCode();
                }

                if (status.value != SUCCESS_STATUS.getCode()) {

                    result.errorState.error = CUtility.ErrorCondition.fromValue(status.value);
                    result.errorState.startPos = nxt.value;

                    if (this.debugEnabled) {
                        Log.i("*Core", String.format("Tokenize Error %d At Token %d String %s", result.errorState.error.getValue(), nxt.value, str.substring(nxt.value)));
                    }

                    break;

                }

                result.tokens.add(t);
                lim = nxt.value;

            } else if (tmpToken instanceof ArrayList) {

                // parseToken may return several tokens at once. Each one is added, and an '='
                // among them marks the result as an equation.
                for (CTokenSet.TokenEntry t : (ArrayList<CTokenSet.TokenEntry>) tmpToken) {

                    if (t instanceof CTokenSet.TokenEntry) {
                        result.tokens.add(t);
                        if (t.tokenType == CTokenSet.CTokenType.CTkType_Operator && t.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                            result.evaluated = true;
                        }
                    }

                }

                lim = nxt.value;

            } else if (token != null) {

                result.tokens.add(token);
                lim = nxt.value;

                // A function or program command whose text ends in "(" gets a separate '(' token
                // placed on its last character, so the parser sees the name followed by an opening
                // parenthesis.
                if ((token.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction || token.tokenType == CTokenSet.CTokenType.CTkType_MidFunction ||
                        token.tokenType == CTokenSet.CTokenType.CTkType_MidPriFunct ||token.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand) && token.text.endsWith("(")) {

                    MutableInt tMatchPos = new MutableInt(0);

                    tmp.setTextValue("(");
                    Object tmpToken2 = tokenSet.parseToken(tmp, tMatchPos, status, true);
                    CTokenSet.TokenEntry t = null;
                    if (tmpToken2 instanceof CTokenSet.TokenEntry) {
                        t = (CTokenSet.TokenEntry) tmpToken2;
                    }
                    t.range = IntPoints.IntPoint.of(token.range.getCoordX() + token.range.getCoordY() - 1, 1);
                    if (t != null && t instanceof CTokenSet.TokenEntry && status.value == SUCCESS_STATUS.getCode()) {
                        result.tokens.add(t);
                    }

                    // Menu( state: empty false means inside a menu, paren counts its open
                    // parentheses, and count counts its top-level arguments. A second Menu( before
                    // the first one is closed is a syntax error.
                    if (token.desc == CTokenSet.CTokenDesc.CTk_PR_Menu) {

                        // Menu( cannot be nested
                        if (!empty) {

                            result.errorState.error = SYNTAX_ERROR;
                            result.errorState.startPos = nxt.value;

                            if (this.debugEnabled) {
                                Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                            }

                            break;

                        }

                        empty = false;
                        paren = 1;
                        count = 0;

                    } else if (!empty) {
                        ++paren;
                    }
                }

                if (token.tokenType == CTokenSet.CTokenType.CTkType_Operator && token.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                    result.evaluated = true;
                }

            } else if (token == null) {

                // When no token matches, whitespace is skipped if autoSimplify is on, and any
                // other character is a syntax error.
                char c = str.charAt(lim);

                if (this.autoSimplify && (c == ' ' || c == '\t' || c == '\n')) {
                    ++lim;
                    continue;
                }

                result.errorState.error = SYNTAX_ERROR;
                result.errorState.startPos = nxt.value;

                if (this.debugEnabled) {
                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                }

                break;
            }

            if (token instanceof CTokenSet.TokenEntry) {

                // After a store arrow, a word longer than one character becomes a single variable
                // token, so a multi-letter name after the arrow is read as one variable. Otherwise
                // nxt is restored and the characters are read normally.
                if (token != null && token.tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp && token.desc == CTokenSet.CTokenDesc.CTk_FO_Store) {

                    int value = nxt.value;
                    nxt.value = nxt.value + 1;
                    CTokenSet.TokenEntry t = tokenSet.parseWord(editor, nxt, false, status, true);
                    boolean caseHandled = false;

                    if (t != null && t.getValue() instanceof MCObject.MCString && ((MCObject.MCString) t.getValue()).getString().length() > 1 &&
                                status.value == SUCCESS_STATUS.getCode()) {

                            caseHandled = true;
                            t.tokenType = CTokenSet.CTokenType.CTkType_Variable;
                            t.desc = CTokenSet.CTokenDesc.CTk_Variable;
                            t.text = ((MCObject.MCString) t.getValue()).getString();
                            t.setValue(null);
                            result.tokens.add(t);
                            lim = nxt.value;
                    }

                    if (!caseHandled) {
                        nxt.value = value;
                    }

                } else if (token != null && token.tokenType == CTokenSet.CTokenType.CTkType_BaseType) {

                    // A base marker is followed by a number in that base; the marker token is
                    // replaced by the number token read after it.
                    nxt.value = nxt.value + 1;
                    CTokenSet.TokenEntry t = tokenSet.parseBaseNumber(editor, nxt, token.desc, status, true);

                    if (t == null && status.value == SUCCESS_STATUS.getCode()) {
                        status.value = SYNTAX_STATUS.getCode();
                    }

                    if (status.value != SUCCESS_STATUS.getCode()) {

                        result.errorState.error = CUtility.ErrorCondition.fromValue(status.value);
                        result.errorState.startPos = nxt.value;

                        if (this.debugEnabled) {
                            Log.i("*Core", String.format("Tokenize Error %d At Token %d String %s", result.errorState.error.getValue(), nxt.value, str.substring(nxt.value)));
                        }

                        break;

                    }

                    result.tokens.remove(result.tokens.size() - 1);
                    result.tokens.add(t);
                    lim = nxt.value;

                } else if (token != null && token.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand) {

                    // PROGRAM, Prgm, Lbl and Goto must be followed by a name word, which is added
                    // as its own token; a missing name is a syntax error.
                    if (token.desc == CTokenSet.CTokenDesc.CTk_PR_PROGRAM || token.desc == CTokenSet.CTokenDesc.CTk_PR_Prgm ||
                            token.desc == CTokenSet.CTokenDesc.CTk_PR_Lbl || token.desc == CTokenSet.CTokenDesc.CTk_PR_Goto) {

                        nxt.value += 1;

                        CTokenSet.TokenEntry t = tokenSet.parseWord(editor, nxt, true, status, true);

                        if (t == null || status.value != SUCCESS_STATUS.getCode()) {

                            result.errorState.error = SYNTAX_ERROR;
                            result.errorState.startPos = nxt.value;

                            if (this.debugEnabled) {
                                Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                            }

                            break;

                        }

                        result.tokens.add(t);
                        lim = nxt.value;

                    }
                }

                // Inside Menu(, parentheses are counted, and closing the last one leaves the menu.
                // At the top level, every second argument separator is followed by a word read
                // with parseWord, after whitespace is skipped when autoSimplify is on.
                if (!empty && token != null && token.tokenType == CTokenSet.CTokenType.CTkType_Mark) {

                    if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {

                        ++paren;

                    } else if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose) {

                        --paren;

                        if (paren <= 0) {
                            empty = true;
                        }

                    } else if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg && paren == 1) {

                        // every second top-level argument of Menu( is read as a word
                        if ((++count > 0) && ((count % 2) == 0)) {

                            if (this.autoSimplify) {

                                char c;

                                do {
                                    lim += 1;
                                    c = lim < max ? str.charAt(lim) : '\0';
                                } while (c == ' ' || c == '\t' || c == '\n');

                            }

                            nxt.value = lim;
                            CTokenSet.TokenEntry t = tokenSet.parseWord(editor, nxt, true, status, true);

                            if (t == null || status.value != SUCCESS_STATUS.getCode()) {

                                result.errorState.error = SYNTAX_ERROR;
                                result.errorState.startPos = nxt.value;

                                if (this.debugEnabled) {
                                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                                }

                                break;
                            }

                            result.tokens.add(t);
                            lim = nxt.value;

                        }

                    } else if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        empty = true;
                    }
                }
            }

            ++lim;
        }

        // With highPrecision on, the finished tokens are checked against the supported set, and
        // the first unsupported one is flagged.
        if (highPrecision) {
            validateTokens(result);
        }

        // The original text is restored whatever rewrites took place, but token ranges still refer
        // to the rewritten text.
        editor.text = editText;

        return result;
    }

    public void markVariables(CObject.ParseResult res) {
        // Records which plain or 3D coordinate variables occur: X or x sets failed, Y or y sets
        // done, and Z or z sets stopped. Flags for variables that do not occur keep their previous
        // values.
        if (res.tokens == null || res.tokens.size() <= 0) {
            return;
        }

        for (CTokenSet.TokenEntry t : res.tokens) {

            if (t.tokenType == CTokenSet.CTokenType.CTkType_Variable && t.text != null) {

                if (t.text.equals("X") || t.text.equals("\u200ax\u200a")) {
                    res.failed = true;
                }

                if (t.text.equals("Y") || t.text.equals("\u200ay\u200a")) {
                    res.done = true;
                }

                if (t.text.equals("Z") || t.text.equals("\u200az\u200a")) {
                    res.stopped = true;
                }
            }

        }

    }
    /**
     * Kinds of program output, carried in OutputRecord.outputType.
     */
    public enum PCOutputType {
        PCOutputNone,
        PCOutputResult,
        PCOutputString,
        PCOutputError,
        PCOutputMenu,
        PCOutputGraph,
        PCOutputTable,
        PCOutputHome
    }
    /**
     * The base versions do nothing: isFunctionSupported returns false, and evaluate and process
     * return null. getDefinition and applyOperator call them, so they give useful results only
     * when overridden.
     */
    public void reset() {}
    public boolean isFunctionSupported(String name) {return false;}


    /**
     * The evaluators from getExpressionEvaluator and getComplexEvaluator call evaluate on the
     * calculator found for the expression, cast to TokenEvaluator.
     */
    public CObject.ResultValue evaluate(CObject.Expression expr, StateFlag flag) {return null;}
    public Object process(CObject.TokenNode node, CObject.Expression expr, StateFlag flag, Object extra) {return null;}


    // Returns 1 when an X/Y/Z variable appears inside the argument of a left function, else 0.
    public int hasVariableInFunction(CObject.ParseResult exp) {
        ArrayList<CTokenSet.TokenEntry> tokens = exp.tokens;

        if (tokens == null || exp.tokens.size() <= 0)
            return 0;

        // functionLevel is the parenthesis depth of the outermost open left function, or -1
        // outside any. For "sin( X )" it is 0 when X is reached, so the result is 1. In "X +
        // sin(2)", X comes before the function, and the result is 0.
        int parenLevel = 0;
        int functionLevel = -1;
        for (int i = 0; i < exp.tokens.size(); i++) {
            if (exp.tokens.get(i).tokenType == CTkType_Mark) {
                if (exp.tokens.get(i).desc == CTk_Mk_EndExp) {
                    functionLevel = -1;
                    parenLevel = 0;
                } else if (exp.tokens.get(i).desc == CTk_Mk_ParOpen) {
                    parenLevel++;
                } else if (exp.tokens.get(i).desc == CTk_Mk_ParClose) {
                    // Closing back to the function's level ends that function; an end of
                    // expression resets both counters.
                    if (functionLevel == --parenLevel)
                        functionLevel = -1;
                }
            } else if (exp.tokens.get(i).tokenType == CTkType_LeftFunction) {
                if (functionLevel == -1) {
                    functionLevel = parenLevel;
                }
            } else if (exp.tokens.get(i).tokenType == CTkType_Variable) {
                String text = exp.tokens.get(i).text;
                if (text == null) text = "";

                if (
                        (text.equals("X"))
                                || (text.equals("Y"))
                                || (text.equals("Z"))
                                || (text.equals("\u200ax\u200a"))
                                || (text.equals("\u200ay\u200a"))
                                || (text.equals("\u200az\u200a"))
                        ) {
                    if (functionLevel != -1)
                        return 1;
                }
            }
        }
        return 0;
    }
    // Flags the first token that this core version does not support with a version error.
    public void validateTokens(CObject.ParseResult exp)
    {
        // Both tables are built on the first call and kept. Each value is an empty string and only
        // presence is tested, so putting the same key twice leaves a single entry.
        if (constants == null)
        {
            constants = new HashMap();
            constants.put(CTk_None, "");
            constants.put(CTk_NoneOne, "");
            constants.put(CTk_Value, "");
            constants.put(CTk_ValueList, "");
            constants.put(CTk_ValueMatrix, "");
            constants.put(CTk_Variable, "");
            constants.put(CTk_Mk_MtrOpen, "");
            constants.put(CTk_Mk_MtrClose, "");
            constants.put(CTk_Constant, "");
            constants.put(CTk_Mk_ParOpen, "");
            constants.put(CTk_Mk_ParClose, "");
            constants.put(CTk_Mk_LstOpen, "");
            constants.put(CTk_Mk_LstClose, "");
            constants.put(CTk_Mk_StrQuote, "");
            constants.put(CTk_Mk_EndArg, "");
            constants.put(CTk_Mk_EndExp, "");
            constants.put(CTk_Op_Add, "");
            constants.put(CTk_Op_Sub, "");
            constants.put(CTk_Op_Mul, "");
            constants.put(CTk_Op_Div, "");
            constants.put(CTk_Op_Minus, "");
            constants.put(CTk_Op_Equal, "");
            constants.put(CTk_Op_NotEqual, "");
            constants.put(CTk_LF_Sin, "");
            constants.put(CTk_LF_Cos, "");
            constants.put(CTk_LF_Tan, "");
            constants.put(CTk_LF_ASin, "");
            constants.put(CTk_LF_ACos, "");
            constants.put(CTk_LF_ATan, "");
            constants.put(CTk_LF_Sqrt, "");
            constants.put(CTk_LF_Cbrt, "");
            constants.put(CTk_LF_Ln, "");
            constants.put(CTk_LF_Log, "");
            constants.put(CTk_LF_LogBASE, "");
            constants.put(CTk_LF_EPow, "");
            constants.put(CTk_LF_10Pow, "");
            constants.put(CTk_LF_Frac, "");
            constants.put(CTk_LF_mFrac, "");
            constants.put(CTk_LF_RRoot, "");
            constants.put(CTk_LF_Logab, "");
            constants.put(CTk_MF_Pow, "");
            constants.put(CTk_MF_RRoot, "");
            constants.put(CTk_RF_Pow_1, "");
            constants.put(CTk_RF_Pow2, "");
            constants.put(CTk_RF_Pow3, "");
            constants.put(CTk_RF_Degree, "");
            constants.put(CTk_RF_Radian, "");
            constants.put(CTk_FO_Store, "");
            constants.put(CTk_FO_ToDec, "");
            constants.put(CTk_FO_ToFrac, "");
            constants.put(CTk_FO_TomFrac, "");
            constants.put(CTk_LF_fnInt, "");
            constants.put(CTk_LF_fnIntX, "");
            constants.put(CTk_LF_fSigma, "");
            constants.put(CTk_LF_nCr, "");
            constants.put(CTk_LF_nPr, "");
            constants.put(CTk_LF_lcm, "");
            constants.put(CTk_LF_gcd, "");
            constants.put(CTk_LF_abs, "");
            constants.put(CTk_FO_ToDMS, "");
            constants.put(CTk_RF_Factorial, "");
            constants.put(CTk_CMD_1VarStats, "");
            constants.put(CTk_Op_AND, "");
            constants.put(CTk_PR_Prgm, "");
            functionTable = new HashMap();
            functionTable.put("Y₁", "");
            functionTable.put("Y₂", "");
            constants.put(CTk_PR_Prgm, "");
            constants.put(CTk_PR_PROGRAM, "");
            constants.put(CTk_PR_Lbl, "");
            constants.put(CTk_PR_ClrHome, "");
            constants.put(CTk_PR_Disp, "");
            constants.put(CTk_PR_Input, "");
            constants.put(CTk_PR_Pause, "");
            constants.put(CTk_PR_Menu, "");
            constants.put(CTk_PR_If, "");
            constants.put(CTk_PR_Then, "");
            constants.put(CTk_PR_Else, "");
            constants.put(CTk_PR_End, "");
            constants.put(CTk_PR_End, "");
            constants.put(CTk_LF_Sinh, "");
            constants.put(CTk_LF_Cosh, "");
            constants.put(CTk_LF_Tanh, "");
            constants.put(CTk_LF_ASinh, "");
            constants.put(CTk_LF_ACosh, "");
            constants.put(CTk_LF_ATanh, "");
            constants.put(CTk_Op_MOD, "");
            constants.put(CTk_FO_PreStore, "");
            constants.put(CTk_LF_DMS, "");
            functionTable.put("F₁", "");
        }
        // Y-function tokens must be Y₁, Y₂ or F₁, and every other token's description must be
        // listed. The first failure records a version error with the token index and its character
        // start, then returns, so at most one token is flagged. A round( token fails, for example,
        // because CTk_LF_round is not listed.
        for (int i = 0; i < exp.tokens.size(); i++) {
            CTokenSet.TokenEntry t = exp.tokens.get(i);
            if (t.tokenType == CTkType_YVarFunct) {
                if (functionTable.get(t.text) == null){
                    exp.setError(CUtility.ErrorCondition.TI_ERROR_VERSION, i, t.range.getCoordX());
                    return;
                }
            }
            else
            {
                if (constants.get(t.desc) == null) {
                    exp.setError(CUtility.ErrorCondition.TI_ERROR_VERSION, i, t.range.getCoordX());
                    return;
                }
            }
        }
    }
}
