package com.ralrotec.calculationcore;

import android.content.Context;
import android.util.Log;

import com.ralrotec.calculationcore.handlers.TokenCommand;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculationcore.handlers.TokenFormatter;
import com.ralrotec.calculationcore.handlers.TokenOperator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.cfoundation.RealResult;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.symbolic.SymbolicRule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculationCoreBase {


	public static final CTokenSet.CTokenStatus SUCCESS_STATUS = CTokenSet.CTokenStatus.CToken_SUCCESS;
	public static final CTokenSet.CTokenStatus SYNTAX_STATUS = CTokenSet.CTokenStatus.CToken_SYNTAX;
	public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
	public static final CUtility.ErrorCondition errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;

	protected MCObject.ModeSettings mcObject;


	public enum CoreNum {
		CoreNumREAL,
		CoreNumIMAG,
		CoreNumPOLAR;

		public static CoreNum fromIndex(int index) {
			// An out-of-range index falls back to the first constant, not an error; the same rule
			// holds for each fromIndex below.
			return index >= 0 && index < CoreNum.values().length ? CoreNum.values()[index] : CoreNumREAL;
		}
	}

	public enum CoreExpMode {
		CoreExpMATHPRINT,
		CoreExpCLASSIC;

		public static CoreExpMode fromIndex(int index) {
			return index >= 0 && index < CoreExpMode.values().length ? CoreExpMode.values()[index] : CoreExpMATHPRINT;
		}
	}


	public enum CoreAngleUnit {
		CoreAngleUnitRAD,
		CoreAngleUnitDEG,
		CoreAngleUnitGRA;

		public static CoreAngleUnit fromIndex(int index) {
			return index >= 0 && index < CoreAngleUnit.values().length ? CoreAngleUnit.values()[index] : CoreAngleUnitRAD;
		}
	}

	public enum CoreNotation {
		CoreNotationNOR,
		CoreNotationSCI,
		CoreNotationENG,
		CoreNotationFRAC;

		public static CoreNotation fromIndex(int index) {
			return index >= 0 && index < CoreNotation.values().length ? CoreNotation.values()[index] : CoreNotationNOR;
		}
	}

	public enum CoreDisplay {
		CoreDisplayNONE,
		CoreDisplayCOMMA,
		CoreDisplayDOT,
		CoreDisplaySPACE;

		public static CoreDisplay fromIndex(int index) {
			return index >= 0 && index < CoreDisplay.values().length ? CoreDisplay.values()[index] : CoreDisplayNONE;
		}
	}

	public enum CoreFxMode {
		CoreFxFUNC,
		CoreFxPAR,
		CoreFxPOL,
		CoreFxSEQ;

		public static CoreFxMode fromIndex(int index) {
			return index >= 0 && index < CoreFxMode.values().length ? CoreFxMode.values()[index] : CoreFxFUNC;
		}
	}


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
		 * Codes are 1-based, not ordinals. Zero or negative input maps to Mode_Calculator, and a
		 * code above 11 returns null, so callers must handle null.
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

	HashMap argSignatures;
	public CTokenSet tokenSet;
	public boolean allowNegative;
	public boolean pendingRedraw;
	public boolean pendingStore;
	public Context context;
	protected ArrayList<CallFrame> frameStack;

    protected ArrayList<HashMap> history2;
    protected HashMap<String, Integer> nameIndexMap;
    protected HashMap cacheMap;
    protected HashMap definitions;
	public HashMap<Object, Object> cacheMap2;
	public HashMap<Object, Object> constants2;
	public HashMap<Object, Object> variables;
	public HashMap<String, String> aliases;
	protected HashMap constants;
	protected HashMap functionTable;
	public HashMap functionMap;

	protected int cursorPos;
	protected int outputIndex;
	protected boolean showResult;
	protected String pendingText;
	String defaultName;

	public ResultListener callback;
	public GraphingCore graphingCore;

	public String configFileName;

	public String defaultVariable;
	public CoreNotation notation;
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
	public String ansName = "Ans";
	public String lastExpression;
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
	public boolean highPrecision;
	private double scratchValue;
	public boolean showTable;
	public int stepIndex;
	public boolean autoSimplify;

	/**
	 * Fixed-size tables: any index used with them must lie in 0..768, and in 0..64 for
	 * commandTable, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public MathEvaluator.Operation[] mathOperations = new MathEvaluator.Operation[769];
	public TokenEvaluator[] tokenEvaluators = new TokenEvaluator[769];
	public TokenOperator[] tokenOperators = new TokenOperator[769];
	public SymbolicRule[] symbolicRules = new SymbolicRule[769];
	public TokenCommand[] commandTable = new TokenCommand[65];
	public TokenCommand[] tokenCommands = new TokenCommand[769];
	public TokenFormatter[] tokenFormatters = new TokenFormatter[769];


	/**
	 * These accessors lock on this instance, so their fields are read and written consistently
	 * across threads; the public fields of this class have no such guard.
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

	public synchronized double getScratchValue() {
		return this.scratchValue;
	}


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
	 * The three init steps run in this order before any subclass constructor body.
	 */
	public CalculationCoreBase() {
		initialize();

		initVariables();

		initSolvers();


	}

	private CUtility.ScalarFunction scalarFunction;
	private CUtility.ComplexArrayFunction complexArrayFunction;

	public CUtility.ScalarFunction getExpressionEvaluator() {
		if (this.scalarFunction == null) {
			this.scalarFunction = new CUtility.ScalarFunction() {
				@Override
				public RealResult evaluate(Object expression, String variableNameStr, double scalar, Object extra) {
					// Null or non-CoreExpression input is rejected with positive infinity and a
					// data-type error, not NaN.
					if ((expression != null) == false || !(expression instanceof CObject.CoreExpression)) {
						return new RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
					}
					CCalc calc = null;
					CObject.Variable variable;
					// The owner is held weakly, so get() may return null once the owning
					// calculator is gone; the fallback is this instance, cast to CCalc, so this
					// only works when the runtime object is a CCalc.
					if (((CObject.CoreExpression) expression).owner != null) {
						calc = (CCalc) ((CObject.CoreExpression) expression).owner.get();
					}
					if (calc == null) {
						calc = (CCalc) CalculationCoreBase.this;
					}

					// The expression's first recorded variable takes precedence; variableNameStr
					// is used only when the expression lists none.
					if (((CObject.CoreExpression) expression).variables != null && ((CObject.CoreExpression) expression).variables.size() > 0) {
						variable = ((CObject.CoreExpression) expression).variables.get(0);
					} else {
						variable = null;
					}
					if (variable == null) {
						variable = calc.getOrCreateVariable(variableNameStr);
					}



					// The variable's prior value is saved here and restored after evaluation, so
					// sampling the expression at a scalar leaves the variable as it was. Any early
					// return added between the set and the restore would leave the scalar bound.
					MCObject existing = variable.getValue();
					variable.setValue(MCObject.fromReal(scalar));
					StateFlag evalSettings = StateFlag.create();
					// A StateFlag stored in the expression's extra replaces the default settings;
					// any other extra is ignored.
					if (((CObject.CoreExpression) expression).extra != null && ((CObject.CoreExpression) expression).extra instanceof StateFlag) {
						evalSettings = (StateFlag) ((CObject.CoreExpression) expression).extra;
					}
					CObject.ResultValue result = calc.evaluate(((CObject.CoreExpression) expression), evalSettings);
					variable.setValue(existing);
					// A real result yields its value with success. An evaluation error yields NaN
					// with that error's code. A non-real result without an error, such as a
					// complex or list, yields NaN with a data-type error.
					if (result.getObject() != null && result.getObject().isReal()) {
						return new RealResult(result.getObject().Number.realValue(), errorSuccess.getValue());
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
		if (this.complexArrayFunction == null) {
			this.complexArrayFunction = new CUtility.ComplexArrayFunction() {
				@Override
				public RealResult evaluate(Object expression, String[] variableNames, Complex[] values, Object extra) {
					if ((expression != null) == false || !(expression instanceof CObject.CoreExpression)) {
						return new RealResult(Double.POSITIVE_INFINITY, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
					}
					CCalc calc = null;
					CObject.Variable variable;
					if (((CObject.CoreExpression) expression).owner != null) {
						calc = (CCalc) ((CObject.CoreExpression) expression).owner.get();
					}
					if (calc == null) {
						calc = (CCalc) CalculationCoreBase.this;
					}

					if (((CObject.CoreExpression) expression).variables != null && ((CObject.CoreExpression) expression).variables.size() > 0) {
						variable = ((CObject.CoreExpression) expression).variables.get(0);
					} else {
						variable = null;
					}

					// Assigns each given value to its named variable; the last one is kept in variable.
					int count = Math.min(variableNames.length, values.length);
					for (int index = 0; index < count; index++) {
						variable = calc.getOrCreateVariable(variableNames[index]);
						if (variable != null && values[index] != null) {
							variable.setValue(MCObject.fromComplex(values[index]));
						}
					}

					MCObject existing = variable.getValue();
					StateFlag evalSettings = StateFlag.create();
					if (((CObject.CoreExpression) expression).extra != null && ((CObject.CoreExpression) expression).extra instanceof StateFlag) {
						evalSettings = (StateFlag) ((CObject.CoreExpression) expression).extra;
					}
					CObject.ResultValue result = calc.evaluate(((CObject.CoreExpression) expression), evalSettings);
					variable.setValue(existing);
					if (result.getObject() != null && result.getObject().isReal()) {
						return new RealResult(result.getObject().Number.realValue(), errorSuccess.getValue());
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
			// The tag prefix is removed along with one following space if present: "*Core value
			// %@" gives tag "*Core" and message "value %s".
			message = message.substring(message.startsWith("*Core ") ? 6 : 5);
		}
		Log.i(tag, String.format(message, arg1, arg2));
	}

	// Turns %@ into %s and %ld into %d and takes a leading "*Core" as the log tag.
	public static void logMessage(String format, String arg1, int number, String arg2) {
		String tag = "";
		String message = format.replace("%@", "%s").replace("%ld", "%d");
		if (message.startsWith("*Core")) {
			tag = "*Core";
			message = message.substring(message.startsWith("*Core ") ? 6 : 5);
		}
		Log.i(tag, String.format(message, arg1, Integer.valueOf(number), arg2));
	}


	public interface ResultListener {
		public void onResult(Object result, HashMap extra);
		public void onResults(ArrayList results);
	}


	public interface CalcEventListener {
		public void onStart(CObject.Entry entry, CalculationCoreBase caller);
		public void onOutput(OutputRecord record, CalculationCoreBase caller);
		public void onError(CObject.Entry entry, CalculationCoreBase caller);
		public void onCancel(CObject.Entry entry, CalculationCoreBase caller);
		public void onEntryFailed(CObject.Entry entry, CalculationCoreBase caller);
	}

	/**
	 * A fresh flag is always disabled, since the constructor runs reset().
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


	static public class ParseOptions {
		public static CTokenSet.CTokenDesc defaultDesc;

		public boolean allowSubtract;
		public boolean flagged;
		public boolean infinityMode;
		public boolean hidden;
		public CTokenSet.CTokenDesc desc;

		ParseOptions() {

			// Only the CoreInfinity core sets these; under any other core all flags stay false and
			// desc stays null. defaultDesc is static and shared by every instance.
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
		 * Same as create() but with flagged set after the core-dependent defaults.
		 */
		public static ParseOptions createFlagged() {
			ParseOptions settings = new ParseOptions();
			settings.flagged = true;
			return settings;
		}

	}


	static public class OutputRecord {
		public String label;
		public ArrayList<String> items;
		/**
		 * Weak references keep neither the error state nor the parent frame alive, so get() may
		 * return null and must be checked.
		 */
		public WeakReference<CObject.ErrorState> owner;
		public CUtility.ErrorCondition error = CUtility.ErrorCondition.TI_SUCCESS;
		public boolean done;
		public PCOutputType outputType;
		public CObject.ResultValue result;
		public CObject.TokenNode formatter;
		public WeakReference<CallFrame> parentRef;
		/**
		 * Both widths start at -1.
		 */
		public float maxWidth = -1;
		public float minWidth = -1;
	}

	static public class CallFrame {
		public CObject.Editor target = null;
		public String name;
		public int index;

		public CallFrame() {

		}

		/**
		 * The editor is stored as given, with name null and index 0.
		 */
		public CallFrame(CObject.Editor editor) {
			this.target = editor;
		}

	}

}
