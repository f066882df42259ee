package com.ralrotec.calculationcore;
import android.util.Log;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class CalculationCoreBase {

	public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX, errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;

	public boolean debugEnabled;

	public ResultListener callback;

    public interface CalcEventListener {
        public void onStart(CObject.IndexedExpression exp, CalculationCoreBase core);
        public void onStart(CalculationCoreBase.OutputRecord rec, CalculationCoreBase core);
        public void onError(CObject.IndexedExpression exp, CalculationCoreBase core);
        public void onCancel(CObject.IndexedExpression exp, CalculationCoreBase core);
        public void onEntryFailed(CObject.IndexedExpression exp, CalculationCoreBase core);
    }

	public interface ResultListener {
		void onResult(Object client, HashMap resultDict);
		void onResults(ArrayList expressions);
	}

	public static class StateFlag {
		public boolean active;

		public static StateFlag create() {
			return new StateFlag();
		}

		public StateFlag() {
			reset();
		}

		public void reset() {
			active = false;
		}
	}

	public static class ParseOptions {
		public static CTokenSet.CTokenDesc defaultTokenDesc;
		public boolean option;
		public boolean parseOnly;
		public boolean infinityParsing;
		public boolean infinityEvaluation;
		public CTokenSet.CTokenDesc tokenDesc;

		/**
		 * In the Infinity core, defaultTokenDesc must be set before options are created, or
		 * tokenDesc stays null.
		 */
		ParseOptions() {
			if (VersionControl.coreType == VersionControl.CoreType.CoreInfinity) {
				infinityParsing = true;
				infinityEvaluation = true;
				tokenDesc = defaultTokenDesc;
			}
		}

		public static ParseOptions create() {
			return new ParseOptions();
		}

		public static ParseOptions forParseOnly() {
			ParseOptions options = new ParseOptions();
			options.parseOnly = true;
			return options;
		}
	}

	public static class OutputRecord {

		public boolean done;

		public PCOutputType outputType;
		/**
		 * Weak references let the record exist without keeping its frame or owner alive.
		 */
		public WeakReference<CallFrame> parentRef;

		public WeakReference<CObject.ErrorState> owner;
		public CUtility.ErrorCondition error = errorSuccess;
		public String label;
		public CObject.ResultValue result;
		public CObject.TokenNode formatter;

        public float minWidth = -1, maxWidth = -1;
		public ArrayList<String> items;
	};

	public static class CallFrame {
		public String name;
		public CObject.Editor target = null;
		public int index;
		public CallFrame() {
		}
		public CallFrame(CObject.Editor target) {
			this.target = target;
		}
	};

	protected HashMap functionTable;
	protected ArrayList<HashMap> history2;
	protected HashMap definitions;
	protected HashMap cacheMap;

	public HashMap<Object, Object> variables;
	public HashMap<String, String> aliases;
	public HashMap functionMap;
	public String defaultVariable;



	public CoreFunction.Callback entryTable[] = new CoreFunction.Callback[65];

    public double evaluate(Object left, String op, double value, double exponent, double modulus, MutableInt error){
        // error is reset on entry. On failure it carries the evaluator's code and NaN is returned.
        error.value = errorSuccess.getValue();
        Result.RealResult result = MathEvaluator.evaluate(getExpressionEvaluator(), left, op, value, exponent);
        if (result.getErrorCode() != errorSuccess.getValue()) {
            error.value = result.getErrorCode();
            return Double.NaN;
        }
        return result.getValue();
    }

	public boolean notifyListener(HashMap dictionary) {
		if (callback == null) return false;
		callback.onResult(this,dictionary);
		return true;
	}

	/**
	 * Replaces every existing version with a single new one.
	 */
	protected void setVariable(String name, MCObject value) {
		CObject.Variable variable = new CObject.Variable(name, value, true);
        ArrayList<CObject.Variable> versions = new ArrayList<>(1);
        versions.add(variable);
		variables.put(name, versions);
	}

	void setCoreVariable(MCObject.ComplexAccessor accessor, String name, boolean writable, boolean readOnly, CObject.CVariableSaveMode saveMode) {
		CObject.Variable variable = new CObject.Variable(name, MCObject.MCCoreVar.create(accessor,name,writable), readOnly);
        ArrayList<CObject.Variable> versions = new ArrayList<>(1);
        versions.add(variable);
        variables.put(name, versions);
		variable.saveMode = saveMode;
	}


	/**
	 * variables maps a name to a list of versions; the last entry is the current one. An absent
	 * name or an empty list returns null.
	 */
	public CObject.Variable getVariable(String varName) {
		CObject.Variable result;
		if (varName == null) return null;
        ArrayList<CObject.Variable> versions = (ArrayList<CObject.Variable>) variables.get(varName);
        if (versions == null || versions.size() <= 0) {
            return null;
        }
        // return most recent version
        result = versions.get(versions.size()-1);
        if (result.getValue()!=null) result.getValue().getNumber();
        return result;
    }

	/**
	 * Both names share one version list, so later changes through either name show under both. An
	 * unknown varName stores null under the alias.
	 */
	public void aliasVariable(String varName, String aliasName) {
		Object variable = variables.get(varName);
		variables.put(aliasName, variable);
	}

	public CObject.Variable getOrCreateVariable(String name) {
		CObject.Variable v = getVariable(name);
		if (v == null) {
			// A new variable starts as NaN and is marked as awaiting a user value.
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
            v = new CObject.Variable(name, new MCObject.MCList(), true);
            v.status = CObject.CVariableStatus.CVariable_UserAwaiting;
            ArrayList<CObject.Variable> versions = new ArrayList<>(Collections.singleton(v));
            variables.put(name, versions);
        }
        return v;
    }

	/**
	 * Default and System variables are never removed, only reset. A user variable loses its newest
	 * version, so the previous one becomes visible again; the key goes only when no version is
	 * left.
	 */
	public boolean clearVariable(String name) {
        ArrayList<CObject.Variable> versions = (ArrayList<CObject.Variable>) variables.get(name);

        if (versions == null || versions.size() <= 0) {
            return false;
        }
        CObject.Variable var = versions.get(versions.size()-1);
        if (var.status == CObject.CVariableStatus.CVariable_Default || var.status == CObject.CVariableStatus.CVariable_System) {
			if (var.persistent) {
				MCObject v = null;
				try {
					// A persistent variable keeps its type through a fresh instance of the same
					// class. This needs an accessible no-arg constructor; otherwise the value ends
					// up null.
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
				versions.remove(versions.size()-1);
			}
			if (versions.size() <= 0) {
				variables.remove(name);
			}
		}
		return true;
	}

	public void loadStatVariables(MCObject.MCDictionary statObj) {
		if (statObj==null||statObj.getDictionary()==null) return;
        for (Object keyObject : statObj.getDictionary().keySet()) {
            if (!(keyObject instanceof String)) continue;
            String key = (String) keyObject;
            // Stat names are stored with U+2006 on both sides of the key, so a key reaches only
            // the wrapped variable, not a plain variable of the same name.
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

	/**
	 * Only names that already have an alias entry can become functions; others return null.
	 */
	public CObject.Expression createFunction(String name) {
		CObject.Expression e;

		// Only create if the name is valid
		if (aliases.get(name) != null) {
			e = new CObject.Expression();
			e.text = name;
			functionMap.put(name, e);
			return e;
		}
		return null;
	}


	/**
	 * The argument list comes from the first source that applies: the variable the name is aliased
	 * to, then the caller's args (all must be Variables), then defaultVariable. The alias and
	 * default cases accept at most one extra argument, and it must be a Variable.
	 */
	public CUtility.ErrorCondition resolveArguments(ArrayList args, String exprName, CObject.Expression expression) {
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
			for (Object object : args) {
				if (!(object instanceof CObject.Variable)) {
					// A non-Variable argument leaves the list empty, not partly filled.
					expression.variables.clear();
					return SYNTAX_ERROR;
				}
				expression.variables.add((CObject.Variable) object);
			}
		}
		else if (arg.length() <= 0) {
			// defaultVariable must be non-null whenever this branch is reached.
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
        // A new editor always starts with fresh items and error state. An existing one keeps its
        // parsed items unless the text really changed.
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
		return resolveArguments(args, exprName, exp);
	}

	public CUtility.ErrorCondition evaluateFunction(String exprName, ArrayList args, ParseOptions parseOptions) {
		CUtility.ErrorCondition err = errorSuccess;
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
		// Compilation must succeed before arguments are bound; its error is returned unchanged.
		err = compile(expression, expression.editor, parseOptions);
		if (err != errorSuccess) {
			return err;
		}

		// The copy is required. resolveArguments clears expression.variables before refilling it
		// from args, so passing the same list would empty it before the loop reads it.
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
	 * Returns null after recording a syntax error at the operator's token when the child index is
	 * out of range or the child is not an Expression.
	 */
	public CObject.Expression getOperand(int index, CObject.TokenNode operator, CObject.Expression expression) {

		CObject.Expression operand;
		// Get operand
		if (operator.getChildren() == null || operator.getChildren().size() <= 0 || index < 0 || operator.getChildren().size() <= index) {
			if (debugEnabled) {
				// The anonymous class exists only to read the current method name for the log, and
				// it is built only when debugging.
				logFormatted("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), operator.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, operator.token);
			return null;
		}

		Object arg = operator.getChildren().get(index);
		if (!(arg instanceof CObject.Expression)) {
			if (debugEnabled) {
				logFormatted("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), operator.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, operator.token);
			return null;
		}
		operand = (CObject.Expression) arg;
		return operand;
	}

    /**
     * Null means an error is already recorded on expression at the operator's token; callers must
     * check for null before using the result.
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
				logFormattedInt("*Core [%@] Operator Error %d At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), arg.error.getValue(), operator.token.text);
			}
			expression.setErrorAt(arg.error, operator.token);
			return null;
		}

		return arg;
	}

	/**
	 * Resolves only a single-token operand that names a defined Y-var function. Otherwise it
	 * returns null, recording a syntax error only when required.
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
				logFormatted("*Core [%@] Error SYNTAX At Token %@", new Object() {
				}.getClass().getEnclosingMethod().getName(), node.token.text);
			}
			expression.setErrorAt(SYNTAX_ERROR, node.token);
			return null;
		}

		return null;
	}

	/**
	 * Accepts a Variable child, or a single-item Expression whose node holds a Variable operand or
	 * a variable token looked up by name.
	 */
	public CObject.Variable getOperandVariable(int index, CObject.TokenNode node, CObject.Expression expression, StateFlag stateFlag) {


		CObject.Expression operand;
		CObject.TokenNode n;
		CTokenSet.TokenEntry t;
		Object obj;

		if (node == null || node.getChildren().size() <= 0 || index < 0 || node.getChildren().size() <= index) {
			if (debugEnabled) {
				logFormatted("*Core [%@] Error SYNTAX At Token %@", new Object() {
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
					logFormatted("*Core [%@] Error SYNTAX At Token %@", new Object() {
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
		if (strName == null) {
			return;
		}

		// The cached entry is dropped so the new definition is not shadowed by a stale one.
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
		if (index < 0) {
			// New names go to the front, so history lists the newest first.
			history2.add(0,obj);
		}
	}

	public String getDescription(String strEntry) {
		try {
            for (int i = 0 ; i <history2.size() ; ++i) {
                HashMap obj = history2.get(i);
                Object var = obj.get("Name");
                // Any exception, such as a record without a Name, ends the search and returns an
                // empty string.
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
		if (name == null) return null;
		try {
			Object obj = definitions.get(name);
			if (obj == null) {
				isFunctionSupported(name);
			}
			// Absent entries give null. A lookup that throws falls through to a new "PROGRAM:"
			// editor.
			return (CObject.Editor) definitions.get(name);
		} catch (Exception e) {
		}
		return new CObject.Editor("PROGRAM:" + name);
	}

	public void removeEntry(String strName) {
		// The cast runs before the null check, so this works only on a CalculationCore instance.
		CalculationCore core = (CalculationCore) this;
		if (strName == null) {
			return;
		}

		if (cacheMap.get(strName) != null) {
			cacheMap.remove(strName);
		}

		if (definitions.get(strName) != null) {
			definitions.remove(strName);
		}

		for (int i = 0 ; i < history2.size() ; ++i) {
			HashMap obj = history2.get(i);
			Object var = obj.get("Name");
			if (var.equals(strName)) {
				history2.remove(i);
				// Steps back after a removal so the element shifted into slot i is not skipped.
				--i;
			}
		}

        // Listeners are told only after the cache, definitions and history no longer hold the
        // name.
        core.onEntryRemoved(strName);
	}


	public static String errorToString(CUtility.ErrorCondition err) {
		return MCObject.errorMessage(err);
	}




    /**
     * Builds a printf pattern: ('f', 3) gives "%.3f".
     */
    public static String formatSpec(char code, int precision) {
        return String.format(Locale.US,"%c%c%d%c", '%','.', precision, code);
    }

    public static String formatFixed(String origVal, int precision) {
        double v = Double.NaN;
        try {
            v = Double.parseDouble(origVal);
        } catch (NumberFormatException e) { }
        // Unparseable input formats as NaN instead of throwing.
        return String.format(Locale.US, CalculationCore.formatSpec('f', precision), v);
    }

    public static String groupDigits(String input, char groupSep) {
        int index, i;
        StringBuilder sb;
        // A zero separator means no grouping; the input is returned unchanged.
        if (groupSep==0) return input;
        sb = new StringBuilder(input);
        String dstr = String.format("%c", groupSep);
        index = sb.indexOf(".");
        if (index < 0) index = sb.length();
        int exponentIndex = sb.indexOf("E");
        if (exponentIndex < 0) exponentIndex = sb.indexOf("e");
        if (exponentIndex < 0) exponentIndex = sb.length();
        index = Math.min(index,exponentIndex);
        // The first separator goes three digits left of the decimal point, or left of the exponent
        // marker when there is no point. "1234567" becomes "1 234 567".
        index -= 3;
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
        // Fraction digits are grouped in threes after the point. The step is 4 because each
        // inserted one-char separator shifts what follows by one, and exponentIndex moves with it.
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

		if (precision < 0) {
			return groupDigits(base,groupSep);
		}

		// Calculate log of number
		rlog = Math.abs(val) != 0.0 ? Math.log10(Math.abs(val)) : 0;
		nlog = (int)Math.floor(rlog);

		if (rlog >= 0) {
			// Big numbers
			// Check if 11 or more digits left of decimal point
			if (Math.abs(nlog) > 9) {
				precFmt = formatSpec('E', precision);
				return groupDigits(String.format(Locale.US,precFmt,val),groupSep);
			} else {
				// Fixed format, 12 total digits, reduce precision if fractional part takes too much space
				precision = Math.min(precision,12-Math.abs(nlog));
				precFmt = formatSpec('f', precision);
				return groupDigits(String.format(Locale.US,precFmt, val),groupSep);
			}
		} else {
			// For small values, scientific is used when the leading zeros exceed the precision.
			// For 0.0001 (nlog -4), precision 3 gives E notation, while precision 5 gives
			// "0.00010".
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
        try {
            // Rounding to 12 significant digits first means the trailing-zero strip below sees a
            // clean mantissa.
            fmt = String.format(Locale.US, "%.12G", val);
            val = Double.parseDouble(fmt);
        } catch (Exception e) { }
        res = String.format(Locale.US,"%.12E",val);
        index = res.indexOf("E");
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
			int exv = 0;
			try {
				// Integer.parseInt accepts the leading '+', so "+03" gives 3 and the output is
				// "1.2345E3".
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
            // Rounding to 12 significant digits and parsing back removes binary noise (such as a
            // long tail of 9s) before the exponent and mantissa are taken.
            fmt = String.format(Locale.US, "%.12G", val);
            val =  Double.parseDouble(fmt);
        } catch (Exception e) { }
        // We need the first exponent (base 10 assumed?)
		rlog = Math.abs(val) != 0.0 ? Math.log10(Math.abs(val)) : 0;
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
		// facl10 = 10^|shift|, built by repeated multiplication; shift is always 0, 1 or 2 here.
		for (facl10 = 1, index2 = 0 ; index2 < Math.abs(shift) ;++index2,facl10*=10.0);
		fmt = res.substring(0,0+index);
		try {
			mantissa = Double.parseDouble(fmt)*facl10;
		} catch (NumberFormatException e) {
			mantissa = Double.NaN;
		}

		// format the shifted mantissa and strip trailing zeroes
		res = String.format(Locale.US, "%.12f", mantissa);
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
}
