package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoints.MutableIntPoint;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mcfoundation.MCObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class CalculationCoreBase {

    public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;

    public boolean debugEnabled;

    public interface ResultListener {
        void onResult(Object result, HashMap context);
        void onResults(ArrayList results);
    }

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

    public static class ParseOptions {

        public boolean flagged;
        public CTokenSet.CTokenDesc desc;
        public boolean hidden;
        public boolean allowSubtract;
        public boolean infinityMode;
        public static CTokenSet.CTokenDesc defaultDesc;

        /**
         * Options built under the infinity core start hidden and in infinity mode. Their desc is
         * copied from defaultDesc at construction, so later changes to defaultDesc leave existing
         * options alone.
         */
        ParseOptions() {
            if (VersionControl.coreType == VersionControl.CoreType.CoreInfinity) {
                this.infinityMode = true;
                this.hidden = true;
                this.desc = ParseOptions.defaultDesc;
            }
        }

        public static ParseOptions create() {
            return new ParseOptions();
        }

        public static ParseOptions createFlagged() {
            ParseOptions options = new ParseOptions();
            options.flagged = true;
            return options;
        }

    }

    public static class CallFrame {

        public CObject.Editor editor;
        public String name;
        public int index;

        public CallFrame() {
            this.editor = null;
        }

        public CallFrame(CObject.Editor ed) {
            this.editor = ed;
        }

    }

    /**
     * Parses the argument list of the function token at tokenIndex into one node whose result
     * starts as NaN. The node goes to expr.items and its result to resultStack. Returns true when
     * a syntax error is set, or when parsing stopped on an EndArg or EndExp mark. Returns false
     * when parseArguments set an error, or when another token follows. Callers must check
     * expr.errorState to tell an error from an end.
     */
    public boolean parseSingleArgument(CObject.Expression expr, CObject.ParseResult parseResult, String name, CTokenSet.CTokenDesc openDesc, CTokenSet.CTokenDesc closeDesc, boolean allowVars, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, int callerIndex, int endIndex, ParseOptions options, Object model) {
        CObject.ParseResult parseResult2 = parseResult;
        CTokenSet.TokenEntry itemAt = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        // At least one token must follow the function token before endIndex.
        if (tokenIndex.value >= endIndex - 1) {
            if (this.debugEnabled) {
                // The anonymous class only supplies the enclosing method's name for the log line.
                final String logmsg = String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                Log.i("*Core", logmsg);
            }
            CUtility.ErrorCondition errorCondition = SYNTAX_ERROR;
            expr.setError(errorCondition, tokenIndex.value);
            return true;
        }
        // The range runs from the function token to endIndex (x + y == endIndex). parseArguments
        // may shorten it, and its last covered token becomes the new index. Example: index 3,
        // callerIndex 0, endIndex 10 gives (3, 7); if shortened to (3, 4), the index becomes 6.
        MutableIntPoint range = MutableIntPoint.createWithCoordX(tokenIndex.value + callerIndex, endIndex - tokenIndex.value - callerIndex);
        ArrayList parseArguments = parseArguments(expr, parseResult2, itemAt, name, openDesc, closeDesc, allowVars, range, options, model);
        if (expr.errorState.errorCode != errorSuccess) {
            return false;
        }
        CObject cObject = new CObject(MCObject.fromComplex(Complex.NAN), true);
        CObject.TokenNode nde = CObject.TokenNode.create(itemAt, parseArguments, cObject);
        convertForLoop(expr, parseResult2, nde);
        // The node is recorded before its result is pushed, so expr.items keeps evaluation order.
        expr.items.add(nde);
        resultStack.add(cObject);
        tokenIndex.value = (range.getCoordX() + range.getCoordY()) - 1;
        CTokenSet.TokenEntry tokenEntry = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        return tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Mark && (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndArg || tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp);
    }

    /**
     * Works like parseSingleArgument, but a missing argument list is not an error. At the end of
     * the range, or when EndExp follows directly, the node gets an empty argument list.
     * convertForLoop is not applied here.
     */
    public boolean parseOptionalArgument(CObject.Expression expr, CObject.ParseResult parseResult, String name, CTokenSet.CTokenDesc openDesc, CTokenSet.CTokenDesc closeDesc, boolean allowVars, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, int callerIndex, int endIndex, ParseOptions options, Object model) {
        ArrayList arrayList;
        CTokenSet.TokenEntry itemAt = (CTokenSet.TokenEntry) tokens.get(tokenIndex.value);
        MutableIntPoint mutableIntPoint = MutableIntPoint.createWithCoordX(tokenIndex.value + callerIndex, endIndex - tokenIndex.value - callerIndex);
        if (tokenIndex.value >= endIndex - 1) {
            arrayList = new ArrayList();
        } else {
            int i2 = tokenIndex.value + 1;
            Object objectAtIndex = i2 < endIndex ? tokens.get(i2) : null;
            if (objectAtIndex != null && ((CTokenSet.TokenEntry) objectAtIndex).tokenType == CTokenSet.CTokenType.CTkType_Mark && ((CTokenSet.TokenEntry) objectAtIndex).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                arrayList = new ArrayList();
                // With a zero length, the index update below lands on coordX - 1, which is one
                // token before the function token when callerIndex is 0.
                mutableIntPoint = MutableIntPoint.createWithCoordX(callerIndex + tokenIndex.value, 0);
            } else {
                arrayList = parseArguments(expr, parseResult, itemAt, name, openDesc, closeDesc, allowVars, mutableIntPoint, options, model);
            }
        }
        if (expr.errorState.errorCode != errorSuccess) {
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

    /**
     * Parses rows, each opened by openDesc, until closeDesc, EndArg or EndExp. At least two tokens
     * must follow the opening token. No rows is a syntax error, and a row whose entry count
     * differs from the first row's is INVALID_DIM. Elements are added row by row: three rows of
     * two give a 3×2 matrix with 6 elements.
     */
    public boolean parseMatrix(CObject.Expression expr, CObject.ParseResult parseResult, String name, CTokenSet.CTokenDesc openDesc, CTokenSet.CTokenDesc closeDesc, boolean allowVars, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, int callerIndex, int endIndex, ParseOptions options, Object model) {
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
            if (i2 >= endIndex) {
                break;
            }
            CTokenSet.TokenEntry itemAt2 = (CTokenSet.TokenEntry) tokens.get(i2);
            if (itemAt2.tokenType == CTokenSet.CTokenType.CTkType_Mark && itemAt2.desc == closeDesc) {
                // The index stays on the closing mark, so the final check returns false unless
                // closeDesc is EndArg or EndExp.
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
            expr.errorState.nestDepth += 1;
            MutableIntPoint mutableIntPoint = MutableIntPoint.createWithCoordX(i2, endIndex - i2);
            ArrayList parseArguments = parseArguments(expr, parseResult, itemAt, name, openDesc, closeDesc, allowVars, mutableIntPoint, options, model);
            if (expr.errorState.errorCode != errorSuccess || parseArguments == null) {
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
        // The column count comes from the first row and the row count from the number of rows.
        int size = ((ArrayList) arrayList.get(0)).size();
        int size2 = arrayList.size();
        CTokenSet.TokenEntry copy2 = null;
        try {
            // The opening token is copied before being retyped as a matrix value, so the token
            // list is not changed.
            copy2 = itemAt.copy2();
        } catch (CloneNotSupportedException e10) {
            e10.printStackTrace();
        }
        copy2.tokenType = CTokenSet.CTokenType.CTkType_Value;
        copy2.desc = CTokenSet.CTokenDesc.CTk_ValueMatrix;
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
        return obj.tokenType == CTokenSet.CTokenType.CTkType_Value || obj.tokenType == CTokenSet.CTokenType.CTkType_Variable;
    }

    /**
     * Each leading Minus token flips the sign, and in infinity mode so does each Sub token. The
     * sign is reset to 1 here, so the caller's starting value is ignored. Example: "- - 5" gives
     * +1 and returns the 5 operand itself with no node, while "- 5" adds a negate node and returns
     * its result. Any other token, or an operand without a value, returns null. scanIndex is left
     * on the operand.
     */
    public CObject parseSignedOperand(CObject.Expression expr, ArrayList tokens, MutableInt scanIndex, MutableDouble signState, ParseOptions options) {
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
                    // The Sub token is copied before it is relabelled Minus, so the token list
                    // keeps its original desc.
                    try {
                        tokenEntry = operator.copy2();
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
                CObject cObject = new CObject(MathOperations.negate(itemAt.getValue()), true);
                expr.items.add(CObject.TokenNode.create(tokenEntry, new ArrayList(Collections.singletonList(itemAt)), cObject));
                return cObject;
            } else {
                return null;
            }
        }
        // Past the end the index is clamped to the last token, which is -1 for an empty list.
        if (scanIndex.value >= tokens.size()) {
            scanIndex.value = tokens.size() - 1;
        }
        return null;
    }

    /**
     * Returns true when an error has been set on expr, false to keep parsing. Requires a left
     * operand on resultStack, and the operator must be neither the first token nor at endIndex.
     * The left operand is replaced on the stack by a new NaN-valued result. operatorIndex2 moves
     * to the right operand so the caller resumes after it.
     */
    public boolean applyBinaryOperator(CObject.Expression expr, CTokenSet.TokenEntry op, ArrayList tokens, ArrayList resultStack, MutableInt operatorIndex2, MutableInt rightIndex2, int endIndex, ParseOptions options, String opName) {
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
        // Any failure status on the new result object becomes expr's error, reported at the
        // operator.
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
        if (rightIndex2.value <= operatorIndex2.value) {
            return false;
        }
        operatorIndex2.value = rightIndex2.value;
        return false;
    }

    /**
     * Store operator. Pops the target from resultStack. For an ordinary target, it parses the rest
     * of the range as the value and records a Store node with children (value, target). For a
     * YVarFunct target, it parses the rest as a function body and defines that function. Returns
     * true only when an error was set.
     */
    public boolean applyFunctionOperator(CObject.Expression expr, CObject.ParseResult parseResult, CTokenSet.TokenEntry token, ArrayList tokens, ArrayList resultStack, MutableInt tokenIndex, MutableInt openIndex, int endIndex, ParseOptions options, Object model) {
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
            expr.errorState.nestDepth += 1;
            MutableIntPoint mutableIntPoint = MutableIntPoint.createWithCoordX(tokenIndex.value + 1, endIndex - (tokenIndex.value + 1));
            CObject parseExpression = parseExpression(expr, parseResult, mutableIntPoint, options, model);
            if (expr.errorState.errorCode != errorSuccess) {
                return true;
            }
            if (parseExpression != null) {
                resultStack.add(parseExpression);
            }
            tokenIndex.value = (mutableIntPoint.getCoordX() + mutableIntPoint.getCoordY()) - 1;
            expr.errorState.nestDepth -= 1;
            CTokenSet.TokenEntry copy2 = null;
            try {
                copy2 = token.copy2();
            } catch (CloneNotSupportedException e10) {
                e10.printStackTrace();
            }
            copy2.desc = CTokenSet.CTokenDesc.CTk_FO_Store;
            ArrayList arrayList = new ArrayList(Arrays.asList(parseExpression, opd));
            expr.items.add(CObject.TokenNode.create(copy2, arrayList, (CObject) resultStack.get(resultStack.size() - 1)));
            if (tokenIndex.value >= parseResult.tokens.size()) {
                return false;
            }
            CTokenSet.CTokenDesc cTokenDesc = parseResult.tokens.get(tokenIndex.value).desc;
            if (cTokenDesc != CTokenSet.CTokenDesc.CTk_Mk_EndArg && cTokenDesc != CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                return false;
            }
            // Leaves the index just before the EndArg or EndExp mark instead of on it.
            tokenIndex.value--;
            return false;
        } else {
            expr.errorState.nestDepth += 1;
            MutableIntPoint mutableIntPoint2 = MutableIntPoint.createWithCoordX(tokenIndex.value + 1, endIndex - (tokenIndex.value + 1));
            if (mutableIntPoint2.getCoordX() >= endIndex) {
                if (this.debugEnabled) {
                    final String logmsg = String.format("[%s] Phase 1 FO Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), Integer.valueOf(tokenIndex.value));
                    Log.i("*Core", logmsg);
                }
                expr.setError(SYNTAX_ERROR, tokenIndex.value);
                return true;
            }
            // The function's expression is cleared and reparsed from scratch, so earlier items,
            // errors and text do not carry over.
            CObject.Expression createFunction = createFunction(tokenEntry.text);
            if (createFunction.editor == null) {
                createFunction.editor = new CObject.Editor();
            }
            createFunction.items.clear();
            createFunction.errorState.reset();
            createFunction.editor.setText("");
            parseExpression(createFunction, parseResult, mutableIntPoint2, options, model);
            if (expr.errorState.errorCode != errorSuccess) {
                return true;
            }
            // An empty object stands in as this operator's result on the stack.
            opd = new CObject();
            resultStack.add(opd);
            tokenIndex.value = (mutableIntPoint2.getCoordX() + mutableIntPoint2.getCoordY()) - 1;
            // Steps back off a closing EndExp so the index sits just before it.
            if (tokenIndex.value < endIndex && ((CTokenSet.TokenEntry) tokens.get(tokenIndex.value)).tokenType == CTokenSet.CTokenType.CTkType_Mark && ((CTokenSet.TokenEntry) tokens.get(tokenIndex.value)).desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                tokenIndex.value--;
            }
            expr.errorState.nestDepth -= 1;
            // From here endIndex is a character offset into the display text, not a token index.
            // The body text runs from the start of the first body token to the start of the
            // range's last token, so that last token's text is left out.
            int coordX = parseResult.tokens.get(mutableIntPoint2.getCoordX()).range.getCoordX();
            if (mutableIntPoint2.getCoordX() + mutableIntPoint2.getCoordY() - 1 < parseResult.tokens.size()) {
                endIndex = parseResult.tokens.get(mutableIntPoint2.getCoordX() + mutableIntPoint2.getCoordY() - 1).range.getCoordX();
            }
            // Without an editor reference the body is parsed but never defined, and the call still
            // reports success.
            if (parseResult.editorRef == null || parseResult.editorRef.get() == null) {
                return false;
            }
            createFunction.editor.setText(parseResult.editorRef.get().getDisplayText().substring(coordX, endIndex));
            ArrayList arrayList2 = new ArrayList();
            int i2 = 0;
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
            // Parameters are added in x, y, z order. F₁ always gets x. F₂ and F₃ get x once any
            // variable appears, and F₃ gets y and z together when either one appears. The names
            // carry hair-space (U+200A) padding to match the variable token text.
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
                logFormattedInt("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), defineFunction.getValue(), token.text);
            }
            expr.setErrorAt(defineFunction, token);
            return true;
        }
    }

}
