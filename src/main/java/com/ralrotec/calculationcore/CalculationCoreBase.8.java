package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculationCoreBase {

    // MARK: - !!!: - Property Declaration

    public static final CTokenSet.CTokenStatus SUCCESS_STATUS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public static final CTokenSet.CTokenStatus SYNTAX_STATUS = CTokenSet.CTokenStatus.CToken_SYNTAX;
    public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;

    public interface ResultListener {
        void onResult(Object result, HashMap context);
        void onResults(ArrayList results);
    }

    public static class StateFlag
    {
        public static StateFlag create() {
            return new StateFlag();
        }

        /**
         * A new flag always starts disabled.
         */
        public StateFlag() {
            this.reset();
        }

        public void reset() {
            enabled = false;
        }

        public boolean enabled;
    }

    public static class ParseOptions
    {
        public static ParseOptions create() {
            return new ParseOptions();
        }

        /**
         * Flagged options stop evaluateTokens from adding result entries.
         */
        public static ParseOptions createFlagged() {
            ParseOptions options = new ParseOptions();
            options.flagged = true;
            return options;
        }

        /**
         * Under the Infinity core, hidden mode is on by default. Bare digit runs are then parsed
         * in defaultDesc's base.
         */
        ParseOptions() {
            if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                infinityMode = true;
                hidden = true;
                desc = defaultDesc;
            }
        }

        public boolean allowSubtract;
        public boolean flagged;
        public boolean infinityMode;
        public boolean hidden;
        public CTokenSet.CTokenDesc desc;
        static public CTokenSet.CTokenDesc defaultDesc;
    }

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

    public CTokenSet tokenSet;
    public boolean debugEnabled;
    public boolean highPrecision;
    public boolean autoSimplify;
    /**
     * This is the text of the result token added after each statement.
     */
    public String ansName = "Ans";


    // MARK: - !!!: - Implementation

    public Object evaluateTokens(CObject.Expression expr, CObject.ParseResult parseResult, ParseOptions params, Object error) {
        CObject o;
        int count = 0;
        int max;

        expr.items.clear();
        expr.owner = new WeakReference<CalculationCoreBase>(this);

        IntPoints.MutableIntPoint range = IntPoints.MutableIntPoint.createMutable(0, parseResult.tokens.size());
        o = null;

        // The count bound caps the loop at one pass per token, so it ends even if a statement does
        // not move the range forward.
        for (max = parseResult.tokens.size(); count < max; ++count) {

            // The status is cleared before each statement so one statement's status does not carry
            // into the next.
            expr.errorState.status = 0;

            o = parseExpression(expr, parseResult, range, params, error);

            if (expr.errorState.error != CUtility.ErrorCondition.TI_SUCCESS) {
                // Any parse error stops evaluation at once and returns null. Items added by
                // earlier statements stay in expr.items.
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
                    if (node.token != null && (node.token.type == CTokenSet.CTokenType.CTkType_ProgCommand || node.token.type == CTokenSet.CTokenType.CTkType_ProgStaticCmd)) {
                        break addResult;
                    }
                }

                CTokenSet.TokenEntry token = CTokenSet.TokenEntry.create(ansName, CTokenSet.CTokenType.CTkType_Value, CTokenSet.CTokenDesc.CTk_Result, IntPoints.IntPoint.of(0, 0));
                CObject.ResultValue result = null;

                // A result entry named by ansName is added only for non-flagged options. With null
                // params, nothing is added. An existing ResultValue is reused with its text and
                // label cleared.
                if (params != null && !params.flagged) {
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

            // Advance past the statement just parsed. Example: with 10 tokens and range (0,4)
            // after parsing, the next range is (4,6). The loop ends once x+y reaches the token
            // count.
            range.setCoordX(range.getCoordX() + range.getCoordY());
            range.setCoordY(max - range.getCoordX());

            // If the token just before the new start is an end-of-expression mark, it is kept as a
            // node so statement boundaries stay visible in expr.items.
            if (expr.ready && 1 <= range.getCoordX() && range.getCoordX() - 1 < max) {

                int index = range.getCoordX() - 1;
                CTokenSet.TokenEntry token = parseResult.tokens.get(index);

                if (token.type == CTokenSet.CTokenType.CTkType_Mark && token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                    expr.items.add(CObject.TokenNode.create(token, null, null));
                }
            }

            // Skip consecutive end-of-expression marks so the next statement starts on a real
            // token. If only marks remain, the range is left unchanged.
            for (int i = range.getCoordX(); i < max; ++i) {
                CTokenSet.TokenEntry token = parseResult.tokens.get(i);
                if (token.type != CTokenSet.CTokenType.CTkType_Mark || token.desc != CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                    range.setCoordX(i);
                    range.setCoordY(max - range.getCoordX());
                    break;
                }
            }
        }
        
        expr.context = params;

        return o;
    }


    // MARK: - !!!: - Enhancement

    public CUtility.ErrorCondition compile(CObject.Expression expr, CObject.Editor editor, ParseOptions params) {
        expr.errorState.reset();
        expr.parseState = this.tokenize(editor, params);
        // A null tokenizer result is reported as TI_ERROR_OTHER. In every error path, offset
        // mirrors error.
        if (expr.parseState == null) {

            expr.errorState.error = CUtility.ErrorCondition.TI_ERROR_OTHER;
            expr.errorState.offset = expr.errorState.error;
            return expr.errorState.error;

        }

        if (expr.parseState.errorState.error != CUtility.ErrorCondition.TI_SUCCESS) {

            expr.errorState.error = expr.parseState.errorState.error;
            expr.errorState.offset = expr.errorState.error;
            expr.errorState.desc = expr.parseState.errorState.desc;
            expr.errorState.index = expr.parseState.errorState.index;
            return expr.errorState.error;

        }

        if ((expr.errorState.error) != CUtility.ErrorCondition.TI_SUCCESS) {

            expr.errorState.error = expr.parseState.errorState.error;
            expr.errorState.offset = expr.errorState.error;
            expr.errorState.desc = expr.parseState.errorState.desc;
            expr.errorState.index = expr.parseState.errorState.index;
            return expr.errorState.error;

        }

        // An input containing '=' becomes the arguments of a single SolveEQN command.
        // End-of-expression marks are turned into argument separators, and the command token is
        // put in front.
        if (expr.parseState.isEvaluated()) {
            CTokenSet.TokenEntry t = expr.parseState.tokens.get(0);

            if (t.type != CTokenSet.CTokenType.CTkType_Command && t.desc != CTokenSet.CTokenDesc.CTk_CMD_SolveEQN) {
                for (int i = 0; i < expr.parseState.tokens.size(); ++i) {
                    t = expr.parseState.tokens.get(i);
                    if (t.type == CTokenSet.CTokenType.CTkType_Mark && t.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        t.desc = CTokenSet.CTokenDesc.CTk_Mk_EndArg;
                    }
                }

                t = CTokenSet.TokenEntry.create("SolveEQN ", CTokenSet.CTokenType.CTkType_Command, CTokenSet.CTokenDesc.CTk_CMD_SolveEQN, IntPoints.IntPoint.ORIGIN);

                expr.parseState.tokens.add(0, t);
            }
        }

        this.evaluateTokens(expr, expr.parseState, params, null);

        // The error recorded during evaluation is also copied to offset.
        expr.errorState.offset = expr.errorState.error;

        // The editor is attached only on success, so a failed compile leaves the previous editor
        // on expr.
        if (expr.errorState.error == errorSuccess) {
            expr.editor = editor;
        }

        return expr.errorState.error;
    }

    /**
     * Returns null for null input. A token list starting with PROGRAM gets an IndexedExpression,
     * and every other list, including an empty one, gets a plain Expression.
     */
    public CObject.Expression createEvalContext(CObject.ParseResult res, ParseOptions params) {
        CObject.Expression expr = null;

        if (res == null) {
            return null;
        }

        if (params == null) {
            params = ParseOptions.create();
        }

        if (res.tokens.size() > 0) {

            CTokenSet.TokenEntry t = res.tokens.get(0);

            if (t.type == CTokenSet.CTokenType.CTkType_ProgCommand && t.desc == CTokenSet.CTokenDesc.CTk_PR_PROGRAM) {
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

    /**
     * Returns null only for a null editor. A failed compile still returns the context, and the
     * outcome is in its errorState.
     */
    public CObject.Expression createContext(CObject.Editor editor, ParseOptions params) {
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

    /**
     * Splits editor.text into tokens. On the first error, it records the error and the character
     * position in errorState, stops, and returns the tokens read so far.
     */
    public CObject.ParseResult tokenize(CObject.Editor editor, ParseOptions params) {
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
        // Keep the text as given. The rewrites below change editor.text only for the length of
        // this call.
        String editText = editor.text;
        MutableInt status;

        if (params == null) {
            params = ParseOptions.create();
        }

        // Swap ASCII '-' and U+2212 in both directions before tokenizing. editor.text is restored
        // from editText at the end.
        if (params.allowSubtract) {
            StringBuilder builder = new StringBuilder(editor.text);
            int length = builder.length();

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
        if (params.hidden && params.desc != null) {
            hidden = new CTokenSet.CTokenDesc[editor.text.length()];

            try {
                int length = editor.text.length();
                MutableInt nxt2 = new MutableInt(0);
                MutableInt status2 = new MutableInt(SUCCESS_STATUS.getCode());
                for (int i = 0; i < length; i++) {
                    hidden[i] = null;
                }

                // Pre-scan: mark the start of each bare run of digits, A–F or '.' for base
                // parsing. Recognised tokens are skipped, except the variables A–F, which may be
                // digits. A run followed by a base-type token is left unmarked.
                for (int i = 0; i < length; i++) {
                    char c = editor.text.charAt(i);
                    nxt2.value = i;
                    status2.value = SUCCESS_STATUS.getCode();

                    CTokenSet.TokenEntry token5 = tokenSet.matchToken(editor, nxt2, status2, true);
                    if (token5 != null && status2.value == SUCCESS_STATUS.getCode() && (token5.type != CTokenSet.CTokenType.CTkType_Variable)) {
                        i = nxt2.value;
                    } else if (token5 != null && token5.type == CTokenSet.CTokenType.CTkType_Variable && !"A".equals(token5.text) && !"B".equals(token5.text) &&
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
                            if (token4 != null && status2.value == SUCCESS_STATUS.getCode() && token4.type == CTokenSet.CTokenType.CTkType_BaseType) {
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
                        if (token3 != null && s.value == SUCCESS_STATUS.getCode() && token3.type == CTokenSet.CTokenType.CTkType_BaseType) {

                            // Walk back over the digit run in front of the base marker. j ends at
                            // the run's first index, or stays at i when there is none.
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
                                // This is a rotation within the same length. Digits at index..i-1
                                // move right by the marker length L, over the marker's own span,
                                // and the marker text fills index..index+L-1. So "12"+"MK" becomes
                                // "MK12".
                                while (j >= index) {
                                    builder.setCharAt(token3.text.length() + j, builder.charAt(j));
                                    --j;
                                }

                                int k = 0;
                                for (j = index; j < token3.text.length() + index; ++j, ++k) {
                                    builder.setCharAt(j, token3.text.charAt(k));
                                }

                                // Jump past the rotated digits so they are not scanned again.
                                i += token3.text.length() - 1;
                            }
                        }
                    }
                }

                editor.text = builder.toString();
            } catch (Exception e2) {

            }
        }

        str = editor.text;
        max = str.length();
        result = new CObject.ParseResult();
        result.ownerRef = new WeakReference<CalculationCoreBase>(this);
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

            if (status.value == SYNTAX_STATUS.getCode()) {

                result.errorState.error = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
                result.errorState.desc = nxt.value;

                if (this.debugEnabled) {
                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                }

                break;

            }

            // A position marked during the pre-scan is read as a number in params.desc's base,
            // overriding the token just matched there. A null result with success status still
            // counts as a syntax error.
            if (hidden != null && (hidden[lim]) != null) {

                nxt.value = lim;
                CTokenSet.TokenEntry t = tokenSet.parseBaseNumber(editor, nxt, hidden[lim], status, true);

                if (t == null && status.value == SUCCESS_STATUS.getCode()) {
                    status.value = SYNTAX_STATUS.getCode();
                }

                if (status.value != SUCCESS_STATUS.getCode()) {

                    result.errorState.error = CUtility.ErrorCondition.fromValue(status.value);
                    result.errorState.desc = nxt.value;

                    if (this.debugEnabled) {
                        Log.i("*Core", String.format("Tokenize Error %d At Token %d String %s", result.errorState.error.getValue(), nxt.value, str.substring(nxt.value)));
                    }

                    break;

                }

                result.tokens.add(t);
                lim = nxt.value;

            } else if (tmpToken instanceof ArrayList) {

                for (CTokenSet.TokenEntry t : (ArrayList<CTokenSet.TokenEntry>) tmpToken) {

                    if (t instanceof CTokenSet.TokenEntry) {
                        result.tokens.add(t);
                        // An '=' anywhere in the input marks the result as evaluated, which makes
                        // compile wrap it in SolveEQN.
                        if (t.type == CTokenSet.CTokenType.CTkType_Operator && t.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                            result.evaluated = true;
                        }
                    }

                }

                lim = nxt.value;

            } else if (token != null) {

                result.tokens.add(token);
                // The parse calls leave nxt on the last character they consumed, and the ++lim at
                // the bottom of the loop steps past it. Every branch must keep this inclusive
                // convention.
                lim = nxt.value;

                if ((token.type == CTokenSet.CTokenType.CTkType_LeftFunction || token.type == CTokenSet.CTokenType.CTkType_MidFunction ||
                        token.type == CTokenSet.CTokenType.CTkType_MidPriFunct ||token.type == CTokenSet.CTokenType.CTkType_ProgCommand) && token.text.endsWith("(")) {

                    // A function or command token ending in "(" gets a separate paren token. It is
                    // made by parsing "(" alone and placed on the function token's last character.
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

                    // empty is true while outside Menu(. paren tracks bracket depth inside it, and
                    // count tracks top-level separators.
                    if (token.desc == CTokenSet.CTokenDesc.CTk_PR_Menu) {

                        // Menu( cannot be nested
                        if (!empty) {

                            result.errorState.error = SYNTAX_ERROR;
                            result.errorState.desc = nxt.value;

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

                if (token.type == CTokenSet.CTokenType.CTkType_Operator && token.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                    result.evaluated = true;
                }

            } else if (token == null) {

                char c = str.charAt(lim);

                // Whitespace is skipped only when autoSimplify is set. Otherwise any unmatched
                // character is a syntax error at that position.
                if (this.autoSimplify && (c == ' ' || c == '\t' || c == '\n')) {
                    ++lim;
                    continue;
                }

                result.errorState.error = SYNTAX_ERROR;
                result.errorState.desc = nxt.value;

                if (this.debugEnabled) {
                    Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                }

                break;
            }

            if (token instanceof CTokenSet.TokenEntry) {

                if (token != null && token.type == CTokenSet.CTokenType.CTkType_Final2SideOp && token.desc == CTokenSet.CTokenDesc.CTk_FO_Store) {

                    // After a store operator, only a word longer than one character becomes a
                    // variable token. Otherwise nxt is restored so the next character is parsed
                    // normally.
                    int value = nxt.value;
                    nxt.value = nxt.value + 1;
                    CTokenSet.TokenEntry t = tokenSet.parseWord(editor, nxt, false, status, true);
                    boolean caseHandled = false;

                    if (t != null && t.getValue() instanceof MCObject.MCString && ((MCObject.MCString) t.getValue()).getString().length() > 1 &&
                                status.value == SUCCESS_STATUS.getCode()) {

                            caseHandled = true;
                            t.type = CTokenSet.CTokenType.CTkType_Variable;
                            t.desc = CTokenSet.CTokenDesc.CTk_Variable;
                            t.text = ((MCObject.MCString) t.getValue()).getString();
                            t.setValue(null);
                            result.tokens.add(t);
                            lim = nxt.value;
                    }

                    if (!caseHandled) {
                        nxt.value = value;
                    }

                } else if (token != null && token.type == CTokenSet.CTokenType.CTkType_BaseType) {

                    // A base-type prefix is replaced by the number parsed after it. The +1 steps
                    // past the prefix's last character.
                    nxt.value = nxt.value + 1;
                    CTokenSet.TokenEntry t = tokenSet.parseBaseNumber(editor, nxt, token.desc, status, true);

                    if (t == null && status.value == SUCCESS_STATUS.getCode()) {
                        status.value = SYNTAX_STATUS.getCode();
                    }

                    if (status.value != SUCCESS_STATUS.getCode()) {

                        result.errorState.error = CUtility.ErrorCondition.fromValue(status.value);
                        result.errorState.desc = nxt.value;

                        if (this.debugEnabled) {
                            Log.i("*Core", String.format("Tokenize Error %d At Token %d String %s", result.errorState.error.getValue(), nxt.value, str.substring(nxt.value)));
                        }

                        break;

                    }

                    result.tokens.remove(result.tokens.size() - 1);
                    result.tokens.add(t);
                    lim = nxt.value;

                } else if (token != null && token.type == CTokenSet.CTokenType.CTkType_ProgCommand) {

                    // These commands must be followed by a name word. A missing name is a syntax
                    // error.
                    if (token.desc == CTokenSet.CTokenDesc.CTk_PR_PROGRAM || token.desc == CTokenSet.CTokenDesc.CTk_PR_Prgm ||
                            token.desc == CTokenSet.CTokenDesc.CTk_PR_Lbl || token.desc == CTokenSet.CTokenDesc.CTk_PR_Goto) {

                        nxt.value += 1;

                        CTokenSet.TokenEntry t = tokenSet.parseWord(editor, nxt, true, status, true);

                        if (t == null || status.value != SUCCESS_STATUS.getCode()) {

                            result.errorState.error = SYNTAX_ERROR;
                            result.errorState.desc = nxt.value;

                            if (this.debugEnabled) {
                                Log.i("*Core", String.format("Tokenize Error SYNTAX At Token %d String %s", nxt.value, str.substring(nxt.value)));
                            }

                            break;

                        }

                        result.tokens.add(t);
                        lim = nxt.value;

                    }
                }

                if (!empty && token != null && token.type == CTokenSet.CTokenType.CTkType_Mark) {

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

                                // Skip whitespace after the separator, starting one character past
                                // it.
                                do {
                                    lim += 1;
                                    c = str.charAt(lim);
                                } while (c == ' ' || c == '\t' || c == '\n');

                            }

                            nxt.value = lim;
                            CTokenSet.TokenEntry t = tokenSet.parseWord(editor, nxt, true, status, true);

                            if (t == null || status.value != SUCCESS_STATUS.getCode()) {

                                result.errorState.error = SYNTAX_ERROR;
                                result.errorState.desc = nxt.value;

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

        // In high-precision mode, the token list goes through validateTokens before it is
        // returned.
        if (highPrecision) {
            validateTokens(result);
        }

        editor.text = editText;

        return result;
    }

    /**
     * X, Y and Z, plain or wrapped in hair spaces (U+200A), set failed, done and stopped
     * respectively. These flags are only ever set here, never cleared.
     */
    public void markVariables(CObject.ParseResult res) {
        if (res.tokens == null || res.tokens.size() <= 0) {
            return;
        }

        for (CTokenSet.TokenEntry t : res.tokens) {

            if (t.type == CTokenSet.CTokenType.CTkType_Variable && t.text != null) {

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

}
