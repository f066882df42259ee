package com.ralrotec.calculationcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import static com.ralrotec.calculationcore.CTokenSet.CTokenDesc.*;
import static com.ralrotec.calculationcore.CTokenSet.CTokenType.*;

public class CalculationCoreBase {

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
        /**
         * The number is stored separately from the ordinal, so reordering constants does not
         * change fromValue results.
         */
        CalcMode(int value)
        {
            intValue = value;
        }
        
        public int getIntValue()
        {
            return intValue;
        }
        
        /**
         * Values of zero or below map to 1, Mode_Calculator. Values above 11 match no constant and
         * return null, so fromValue(12) gives null.
         */
        public static CalcMode fromValue(int in) {
            if(in <= 0)
            {
                in = 1;
            }
            
            for (CalcMode _value : values()) {
                if (_value.getIntValue() == in) {
                    return _value;
                }
            }
            return null;
        }
    }

    public enum CoreExpMode {
        CoreExpMATHPRINT,
        CoreExpCLASSIC;

        /**
         * The index is the declaration position, so reordering constants changes what a stored
         * index means. Any index outside the range falls back to the first constant; the same rule
         * holds for the fromIndex methods below.
         */
        public static CoreExpMode fromIndex(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];

            return CoreExpMATHPRINT;
        }
    }
    public enum CoreNum {
        CoreNumREAL,
        CoreNumIMAG,
        CoreNumPOLAR;

        public static CoreNum fromIndex(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];

            return CoreNumREAL;
        }
    }
    public enum CoreDisplay {
        CoreDisplayNONE,
        CoreDisplayCOMMA,
        CoreDisplayDOT,
        CoreDisplaySPACE;

        public static CoreDisplay fromIndex(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];

            return CoreDisplayNONE;
        }
    }
    public enum CoreFxMode {
        CoreFxFUNC,
        CoreFxPAR,
        CoreFxPOL,
        CoreFxSEQ;

        public static CoreFxMode fromIndex(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];

            return CoreFxFUNC;
        }
    }
    public enum CoreAngleUnit {
        CoreAngleUnitRAD,
        CoreAngleUnitDEG,
        CoreAngleUnitGRA;

        public static CoreAngleUnit fromIndex(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];

            return CoreAngleUnitRAD;
        }
    }
    public enum CoreNotation {
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        public static CoreNotation fromIndex(int index) {
            if (index >= 0 && index < values().length)
                return values()[index];

            return CoreNotationNOR;
        }
    }

    public interface ResultListener {
        void onResult(Object item, HashMap info);

        void onResults(ArrayList itemArray);
    }

    public interface CalcEventListener {
        void onStart(CObject.IndexedExpression indexedExpr, CalculationCoreBase core);
        void onError(OutputRecord resultRecord, CalculationCoreBase core);
        void onCancel(CObject.IndexedExpression indexedExpr, CalculationCoreBase core);
        void onEntryFailed(CObject.IndexedExpression expression, CalculationCoreBase core);
        void onComplete(CObject.IndexedExpression indexedExpr, CalculationCoreBase core);
    }

    public static class StateFlag {
        public static StateFlag create() {
            return new StateFlag();
        }

        public StateFlag() {
            // A new flag always starts disabled.
            reset();
        }

        public void reset() {
            enabled = false;
        }

        public boolean enabled = false;
    }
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

    public static class ParseOptions {
        public static ParseOptions create()
        {
            return new ParseOptions();
        }
        public static ParseOptions createFlagged() {
            ParseOptions obj = new ParseOptions();
            // flagged is set after the constructor has run, so it is the only difference from
            // create().
            obj.flagged = true;
            return obj;
        }
        ParseOptions()
        {
            // The infinity settings are applied only when the active core is CoreInfinity;
            // otherwise the flags stay false and desc stays null. desc copies defaultDesc at
            // construction, so a later change to defaultDesc does not affect existing options.
            if(VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                infinityMode = true;
                hidden = true;
                desc = defaultDesc;
            }
        }
        public boolean flagged = false;
        public boolean infinityMode;
        public boolean hidden;
        public CTokenSet.CTokenDesc desc;
        public static CTokenSet.CTokenDesc defaultDesc;

        public boolean allowSubtract;
    }
    public static class OutputRecord {
        /**
         * Weak references do not keep the error state or the parent frame alive, so get() can
         * return null once they are collected.
         */
        public WeakReference<CObject.ErrorState> errorStateRef;

        public CUtility.ErrorCondition error = CUtility.ErrorCondition.TI_SUCCESS;
        public boolean done;
        public ArrayList<String> items;
        public PCOutputType outputType;
        public CObject.TokenNode formatter;
        public CObject.ResultValue result;
        public String label;
        public WeakReference<CallFrame> parentRef;
        public float preferredWidth = -1.0f;
        public float preferredHeight = -1.0f;
    }
    public static class CallFrame {
        /**
         * The no-argument constructor leaves target null.
         */
        public CObject.Editor target = null;
        public CallFrame() {}
        public CallFrame(CObject.Editor editor) {target = editor;}
        public String name;
        public int index;
    }
    protected HashMap functionTable;
    public void reset() {}
    public boolean isFunctionSupported(String name) {return false;}


    /**
     * The base class evaluates nothing and always returns null. Callers that use it directly must
     * handle null.
     */
    public CObject.ResultValue evaluate(CObject.Expression expr, StateFlag flag) {return null;}
    public Object process(CObject.TokenNode node, CObject.Expression expr, StateFlag flag, Object extra) {return null;}


    // Returns 1 when an X/Y/Z variable appears inside the argument of a left function, else 0.
    public int hasVariableInFunction(CObject.ParseResult exp) {
        ArrayList<CTokenSet.TokenEntry> tokens = exp.tokens;

        // A null or empty token list has no variables, so the result is 0.
        if (tokens == null || exp.tokens.size() <= 0)
            return 0;

        int parenLevel = 0;
        int functionLevel = -1;
        for (int i = 0; i < exp.tokens.size(); i++) {
            if (exp.tokens.get(i).tokenType == CTkType_Mark) {
                if (exp.tokens.get(i).desc == CTk_Mk_EndExp) {
                    // An end-of-expression mark starts a fresh statement, so depth and function
                    // scope are cleared.
                    functionLevel = -1;
                    parenLevel = 0;
                } else if (exp.tokens.get(i).desc == CTk_Mk_ParOpen) {
                    parenLevel++;
                } else if (exp.tokens.get(i).desc == CTk_Mk_ParClose) {
                    // Decrement first, then compare. A closing parenthesis that brings the depth
                    // back to where the tracked function started ends its argument. For
                    // "sin(2)+X", sin sits at depth 0, "(" makes 1, ")" makes 0 again, so the X
                    // that follows is outside the function and the result is 0.
                    if (functionLevel == --parenLevel)
                        functionLevel = -1;
                }
            } else if (exp.tokens.get(i).tokenType == CTkType_LeftFunction) {
                // Only the outermost left function is tracked, so functions nested inside it do
                // not move the scope. For "sin(cos(2))+X", the scope still ends at the last ")".
                if (functionLevel == -1) {
                    functionLevel = parenLevel;
                }
            } else if (exp.tokens.get(i).tokenType == CTkType_Variable) {
                String text = exp.tokens.get(i).text;
                // A null text is treated as empty so the comparisons below cannot throw; it
                // matches none of the names.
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
    protected HashMap constants;
    // Flags the first token that this core version does not support with a version error.
    public void validateTokens(CObject.ParseResult exp)
    {
        // Both tables are built once, on the first call, and reused afterwards. functionTable is
        // created here too, so it stays null until this method has run once.
        if (constants == null)
        {
            constants = new HashMap();
            // Only whether a key is present is checked below; the stored values are never read. A
            // repeated put of the same key has no effect.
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
            // This replaces any functionTable that was assigned before the first validation.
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
        for (int i = 0; i < exp.tokens.size(); i++) {
            CTokenSet.TokenEntry t = exp.tokens.get(i);
            // Y-variable function tokens are checked by their text against functionTable. All
            // other tokens are checked by their desc against constants.
            if (t.tokenType == CTkType_YVarFunct) {
                if (functionTable.get(t.text) == null){
                    // Validation stops at the first unsupported token, and the error records that
                    // token's index and the start of its range.
                    exp.setError(CUtility.ErrorCondition.TI_ERROR_VERSION, i, t.range.getLocation());
                    return;
                }
            }
            else
            {
                if (constants.get(t.desc) == null) {
                    exp.setError(CUtility.ErrorCondition.TI_ERROR_VERSION, i, t.range.getLocation());
                    return;
                }
            }
        }
    }

}
