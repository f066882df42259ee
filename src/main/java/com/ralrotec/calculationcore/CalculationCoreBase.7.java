package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Expression parser that turns a token list into evaluation-ordered nodes, one precedence phase
 * after another.
 */
public class CalculationCoreBase {
    public static final CTokenSet.CTokenStatus SUCCESS_STATUS = CTokenSet.CTokenStatus.CToken_SUCCESS;
    public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX;
    public static final CUtility.ErrorCondition errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;

    /**
     * Callbacks for the stages of evaluating an expression or an output record.
     */
    public static interface CalcEventListener {
        void onStart(CObject.IndexedExpression expr, CalculationCoreBase core);
        void onError(CObject.IndexedExpression expr, CalculationCoreBase core);
        void onCancel(CObject.IndexedExpression expr, CalculationCoreBase core);
        void onEntryFailed(CObject.IndexedExpression expr, CalculationCoreBase core);
        void onStart(OutputRecord rec, CalculationCoreBase core);
    }

    public static interface ResultListener {
        void onResults(ArrayList results);
        void onResult(Object result, HashMap vars);
    }

    /**
     * Names one entry in a call chain. target may be null when the frame has no editor.
     */
    public static class CallFrame {
        public String name;
        public int index;
        public CObject.Editor target;

        public CallFrame() {
            target = null;
        }

        public CallFrame(CObject.Editor target) {
            this.target = target;
        }
    }

    /**
     * Parsing flags for one parse.
     */
    public static class ParseOptions {
        public static CTokenSet.CTokenDesc defaultDesc;
        public boolean infinityMode;
        public boolean flagged;
        public boolean hidden;
        public boolean allowSubtract;
        public CTokenSet.CTokenDesc desc;

        /**
         * Reads VersionControl.activeCore once at construction. Options created before a core
         * switch keep the old mode, and desc takes defaultDesc as it is at that moment.
         */
        ParseOptions() {
            if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                infinityMode = true;
                hidden = true;
                desc = defaultDesc;
            }
        }

        public static ParseOptions create() {
            return new ParseOptions();
        }

        /**
         * Same as create, with flagged set.
         */
        public static ParseOptions createFlagged() {
            ParseOptions pob = new ParseOptions();
            pob.flagged = true;
            return pob;
        }
    }

    /**
     * One produced output line. The parent error state and the owning frame are held weakly, so
     * the record keeps neither alive.
     */
    public static class OutputRecord {
        public WeakReference<CObject.ErrorState> parentRef;
        public CUtility.ErrorCondition error = errorSuccess;
        public ArrayList<String> items;
        public CObject.ResultValue result;
        public CObject.TokenNode formatter;
        public boolean done;
        public PCOutputType outputType;
        public String label;
        /**
         * -1 marks a width that is not set.
         */
        public float maxWidth = -1.0F;
        public float minWidth = -1.0F;
        public WeakReference<CallFrame> owner;
    }

    /**
     * A boolean flag that starts disabled, and reset returns it to disabled.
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

    public HashMap<Object, Object> constants2;
    String defaultName;
    HashMap argSignatures;
    public boolean debugEnabled;
    public CTokenSet tokenSet;

    /**
     * Parses the tokens of parseResult from index range X for range Y tokens into nodes appended
     * to expr.items, and returns the single operand left over, or null. Nodes are appended in
     * evaluation order: a node's arguments are always objects produced by nodes added before it.
     * The value object handed to each node is the same object pushed into the operand list, which
     * is how later nodes refer to earlier results. On return, range Y holds the number of tokens
     * consumed, counting the token that stopped the scan, so callers read X + Y - 1 as the index
     * of that token.
     */
    public CObject parseExpression(CObject.Expression expr, CObject.ParseResult parseResult, IntPoints.MutableIntPoint range, ParseOptions parseOptions, Object target) {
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
                    if (token.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                        // errorState.code counts the brackets still open. A close mark seen while
                        // it is zero or less is reported as a syntax error further down.
                        ++expr.errorState.code;
                        // The nested call starts just after the '(' and may run to limit. It
                        // reports through subRange where it stopped.
                        IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(pos.value + 1, limit - pos.value - 1);
                        CObject subResult = parseExpression(expr, parseResult, subRange, parseOptions, target);

                        if (expr.errorState.error != errorSuccess) {
                            return null;
                        }

                        if (subResult != null) {
                            operands.add(subResult);
                        }

                        // pos now sits on the token that ended the nested expression, normally the
                        // matching ')'.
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

                        // An argument end or expression end inside an open parenthesis ends this
                        // level too. The loop falls through to the break with the bracket count
                        // still raised.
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

                        // The list node is retyped only when it is the newest item. The change
                        // goes on the copy2 result rather than on the entry in tokens.
                        if (token == expr.items.get(expr.items.size() - 1).token) {
                            CObject.TokenNode lastItem = expr.items.get(expr.items.size() - 1);
                            CTokenSet.TokenEntry lastToken;

                            try {
                                lastToken = lastItem.token.copy2();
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
                        // Marks other than closers and EndExp, such as a string quote, stay in the
                        // operand list for phase 7.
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
                    // argSignatures maps a token desc to the signature name passed to the argument
                    // parser; the entry may be null.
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
                    boolean endsExpr = false;
                    // An unknown Y-var function is created on first use, so undefined is reported
                    // only when creation also yields null.
                    CObject.Expression func = getFunction(token.text);

                    if (func == null) {
                        func = createFunction(token.text);
                    }

                    // The function is the target of a store when the operand just before it is a
                    // Store token.
                    boolean isStored = operands.size() > 0 && operands.get(operands.size() - 1).tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp
                            && ((CTokenSet.TokenEntry) operands.get(operands.size() - 1)).desc == CTokenSet.CTokenDesc.CTk_FO_Store;

                    // Looks one token ahead for a PreStore operator.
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

                    // A '(' right after the function name is parsed as its argument list. An empty
                    // list leaves funcArgs null.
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

                            // The index can lie past the token list; that case counts as not
                            // ending the expression.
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

                    // A NaN placeholder stands for the call's result, both in the node and in the
                    // operand list.
                    CObject value = new CObject(MCObject.fromComplex(Complex.NAN), true);

                    expr.items.add(CObject.TokenNode.create(token, funcArgs, value));

                    if (isStored) {
                        CTokenSet.TokenEntry storeToken = (CTokenSet.TokenEntry) operands.get(operands.size() - 1);

                        // The store token and the node point at each other only through weak
                        // references, so neither keeps the other alive.
                        storeToken.ownerRef = new WeakReference<>(expr.items.get(expr.items.size() - 1));
                        expr.items.get(expr.items.size() - 1).token.ownerRef = new WeakReference<>(storeToken);
                    } else if (isPreStore) {
                        // Before a PreStore, the function token itself is the operand instead of
                        // the placeholder.
                        value = token;
                    }

                    operands.add(value);

                    // When the argument list ended with EndExp, the scan stops right after this
                    // call.
                    if (!endsExpr) {
                        ++pos.value;
                        continue;
                    }
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_MidPriFunct) {
                    // A mid-priority function takes the operand on its left. It needs a previous
                    // token and an operand already collected.
                    if (pos.value <= 0 || limit <= pos.value || operands.size() <= 0) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 MPF Error SYNTAX At Token %s", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        expr.setErrorAt(SYNTAX_ERROR, token);
                        // break parse rather than return: the error check after the block returns
                        // null.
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

                    // The left operand moves into funcSpec under "AddLeft", so it no longer stands
                    // alone in the operand list.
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
                    // A right function is postfix. It wraps the last operand, so at least one must
                    // exist.
                    if (operands.size() <= 0) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 RF Error SYNTAX At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(SYNTAX_ERROR, pos.value);
                        return null;
                    }

                    CObject operand = operands.get(operands.size() - 1);

                    // The operand is replaced in place by the placeholder for the function's
                    // result.
                    operands.remove(operands.size() - 1);
                    operands.add(new CObject(MCObject.fromComplex(Complex.NAN), true));
                    expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Collections.singletonList(operand)), operands.get(operands.size() - 1)));
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_Command) {
                    String name2 = (String) argSignatures.get(token.desc);
                    // Commands take their arguments without brackets, hence CTk_None as both open
                    // and close mark.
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

                    // A program command without its own signature uses defaultName.
                    if (name2 == null) {
                        name2 = defaultName;
                    }

                    boolean skip;

                    // Pause and Disp take optional arguments without brackets. Every other program
                    // command needs a parenthesized argument.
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
                    operands.add(token);
                    // Mid functions are only collected here; phase 2 combines them with their
                    // neighbours.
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
                        // A true result means failure, and the error is already recorded.
                        if (parseSignedOperandChain(expr, parseResult, token, tokens, operands, pos, endPos, limit, parseOptions, target)) {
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

                    // A '(' after a variable is indexing only for matrices, lists, list names or
                    // non-persistent variables. Otherwise the bracket is scanned as its own
                    // sub-expression, and phase 3 turns the two adjacent operands into an implicit
                    // multiplication.
                    if (pos.value + 1 < limit && (MCObject.isMatrix(var.getValue()) || MCObject.isList(var.getValue()) || token.text.startsWith("\u029f") || !var.persistent)) {
                        CTokenSet.TokenEntry token2 = tokens.get(pos.value + 1);

                        if (token2.tokenType == CTokenSet.CTokenType.CTkType_Mark && token2.desc == CTokenSet.CTokenDesc.CTk_Mk_ParOpen) {
                            IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(pos.value + 1, limit - pos.value - 1);

                            args = parseArguments(expr, parseResult, token, null, CTokenSet.CTokenDesc.CTk_Mk_ParOpen, CTokenSet.CTokenDesc.CTk_Mk_ParClose, false, subRange, parseOptions, target);

                            if (expr.errorState.error != errorSuccess) {
                                return null;
                            }

                            // Indexing with an empty bracket is a syntax error at the '('.
                            if (args.size() <= 0) {
                                if (debugEnabled) {
                                    Log.i("*Core", String.format("[%s] Phase 1 Var Error SYNTAX At Token Index %d", new Object() {
                                    }.getClass().getEnclosingMethod().getName(), pos.value + 1));
                                }

                                expr.setError(SYNTAX_ERROR, pos.value + 1);
                                return null;
                            }

                            pos.value = subRange.getCoordX() + subRange.getCoordY() - 1;
                            // An indexed read yields a placeholder for the element instead of the
                            // variable as the operand.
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

                    // Constants are looked up by token text. An unknown name is a syntax error,
                    // not undefined.
                    MCObject cv = (MCObject) constants2.get(token.text);

                    if (cv == null) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Phase 1 Const Error SYNTAX At Token Index %d", new Object() {
                            }.getClass().getEnclosingMethod().getName(), pos.value));
                        }

                        expr.setError(SYNTAX_ERROR, pos.value);
                        return null;
                    }

                    // A fresh MCObject carries the constant's number, so the entry in constants2
                    // never enters the operand list.
                    MCObject v = MCObject.fromComplex(Complex.ZERO);

                    v.setNumber(cv.Number);
                    operands.add(new CObject(v, true));

                    CTokenSet.TokenEntry mutableToken;

                    try {
                        mutableToken = token.copy2();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        mutableToken = null;
                    }

                    // The node gets a copy of the token retyped as a plain value. The entry in
                    // tokens keeps its constant type.
                    mutableToken.tokenType = CTokenSet.CTokenType.CTkType_Value;
                    expr.items.add(CObject.TokenNode.create(mutableToken, null, operands.get(operands.size() - 1)));
                    ++pos.value;
                    continue;
                } else if (token.tokenType == CTokenSet.CTokenType.CTkType_StaticCmd || token.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd) {
                    CObject value;

                    // getKey yields a numeric placeholder. Other static commands yield an object
                    // with no core value, which every numeric operand check later rejects.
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
                    // '=' stops the scan here. The right side is parsed separately at the end,
                    // after the left side is fully reduced.
                    if (token.tokenType == CTokenSet.CTokenType.CTkType_Operator
                            && token.desc == CTokenSet.CTokenDesc.CTk_Op_EqualTo) {
                        assignToken = null;

                        try {
                            assignToken = token.copy2();
                        } catch (Exception e) {
                        }

                        hasOps1 = true;
                        break;
                    }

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

            // When the loop ran out of tokens, pos steps back to the last token in range. Example:
            // X = 3 and Y = 4 give limit 7; pos goes back from 7 to 6, and Y stays 4.
            if (pos.value >= limit) {
                --pos.value;
            }

            // Example: X = 3 with the scan stopped on ')' at index 5 gives Y = 3, and the caller
            // reads 3 + 3 - 1 = 5.
            range.setCoordY(pos.value - range.getCoordX() + 1);

            // A range of at most one token that left a single bare token gets its own node, with
            // the token as its value.
            if (range.getCoordY() <= 1 && operands.size() == 1 && operands.get(operands.size() - 1) instanceof CTokenSet.TokenEntry) {
                expr.items.add(CObject.TokenNode.create((CTokenSet.TokenEntry) operands.get(operands.size() - 1), null, (CTokenSet.TokenEntry) operands.get(operands.size() - 1)));
            }

            // Phase 2: mid functions
            ArrayList<CObject> merged;

            // Phase 2 runs only when a mid function was seen and there is something for it to
            // join.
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

                    // A mid function needs an operand on its left in merged.
                    if (i > 0 && size > i && merged.size() > 0) {
                        // endPos starts just after the mid function, and parseSignedOperand moves
                        // it across the right operand. i is then set from it, and the loop's ++i
                        // steps past what was consumed.
                        endPos.value = i + 1;

                        MutableDouble sign = new MutableDouble(1.0);
                        CObject maybeNum = merged.get(merged.size() - 1);
                        CObject maybeUnit = parseSignedOperand(expr, operands, endPos, sign, parseOptions);

                        if (maybeNum.getCoreValue() != null && maybeUnit != null && maybeUnit.getCoreValue() != null) {
                            merged.remove(merged.size() - 1);

                            MCObject resObj = MCObject.fromComplex(Complex.NAN);
                            CObject maybeSymbol = merged.size() > 0 ? merged.get(merged.size() - 1) : null;

                            // A conversion preceded by another operand takes three arguments: that
                            // operand, the number and the unit.
                            if (token.desc == CTokenSet.CTokenDesc.CTk_MF_Conv && merged.size() > 0 && maybeSymbol != null && isOperand(maybeSymbol)) {
                                merged.remove(merged.size() - 1);
                                merged.add(new CObject(resObj, true));
                                expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Arrays.asList(maybeSymbol, maybeNum, maybeUnit)), merged.get(merged.size() - 1)));
                            } else {
                                merged.add(new CObject(resObj, true));
                                expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Arrays.asList(maybeNum, maybeUnit)), merged.get(merged.size() - 1)));
                            }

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

                    // Any failure in phase 2 ends parsing, and merged is kept as the result list.
                    operands = merged;
                    break parse;
                }
            } else {
                merged = operands;
            }

            ArrayList<CObject> reduced;

            reduce: {
                // Phase 3: unary minus, multiplication, division and implicit multiplication
                if (parseResult.errorState.error == errorSuccess && merged.size() > 1) {
                    int size = merged.size();

                    operands = new ArrayList<CObject>();

                    for (int i = 0; i < size; ++i) {
                        CObject value = merged.get(i);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_Operator) {
                            token = (CTokenSet.TokenEntry) value;

                            if (token.desc == CTokenSet.CTokenDesc.CTk_Op_Minus) {
                                // A unary minus is valid only at the start or right after an
                                // operator of any kind.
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
                                // The operand after the minus is folded together with its sign,
                                // starting at the minus itself.
                                CObject unit = parseSignedOperand(expr, merged, index, new MutableDouble(1.0), parseOptions);

                                if (unit == null || unit.getCoreValue() == null) {
                                    if (debugEnabled) {
                                        Log.i("*Core", String.format("[%s] Phase 3 (-) Error SYNTAX At Token %s", new Object() {
                                        }.getClass().getEnclosingMethod().getName(), token.text));
                                    }

                                    expr.setErrorAt(SYNTAX_ERROR, token);
                                    break parse;
                                }

                                // i only moves forward, to the last element parseSignedOperand
                                // consumed.
                                if (index.value >= i) {
                                    i = index.value;
                                }

                                operands.add(unit);
                            } else if (token.desc != CTokenSet.CTokenDesc.CTk_Op_Mul && token.desc != CTokenSet.CTokenDesc.CTk_Op_Div) {
                                operands.add(value);
                            } else {
                                // Multiplication and division need a left operand already reduced.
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

                                // The left operand is replaced by the placeholder for the product
                                // or quotient.
                                operands.remove(operands.size() - 1);
                                operands.add(new CObject(resObj, true));
                                expr.items.add(CObject.TokenNode.create(token, new ArrayList<CObject>(Arrays.asList(maybeNum, maybeUnit)), operands.get(operands.size() - 1)));

                                if (endPos.value > i) {
                                    i = endPos.value;
                                }
                            }
                        } else if (operands.size() > 0 && isOperand(value)) {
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

                    // With at most one operand left and no '=', parsing is done. break parse keeps
                    // operands as the result.
                    if (operands.size() <= 1 && !hasOps1) {
                        break parse;
                    }

                    // Addition and subtraction
                    int count;

                    // Without '+' or '-', count is 0, the loop is skipped, and reduced takes the
                    // phase 3 result unchanged.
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

                            // In infinity mode a Sub with no left operand acts as a sign on the
                            // next operand. Otherwise it is binary, like Add.
                            if (parseOptions != null && parseOptions.infinityMode && op.desc == CTokenSet.CTokenDesc.CTk_Op_Sub) {
                                if (index2.value > 0 && count > index2.value && reduced.size() > 0) {
                                    // applyBinaryOperator returns true on failure. break reduce
                                    // then resumes after the block with operands set to reduced.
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
                    int size = reduced.size();

                    operands = new ArrayList<CObject>();

                    MutableInt index2 = new MutableInt(0);

                    while (index2.value < size) {
                        CObject value = reduced.get(index2.value);

                        if (value.tokenType == CTokenSet.CTokenType.CTkType_Final2SideOp) {
                            if (applyBinaryOperator(expr, (CTokenSet.TokenEntry) value, reduced, operands, index2, endPos, size, parseOptions, "Ph7")) {
                                break parse;
                            }

                            // A string quote two places back means a string was stored. The store
                            // node's text gets a leading quote, and the quote mark leaves the
                            // operand list.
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
                            CTokenSet.TokenEntry op = (CTokenSet.TokenEntry) value;

                            // A one-sided final operator must be the last element and needs an
                            // operand before it.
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

                            // The operand is wrapped in a ResultValue, which replaces it as the
                            // last operand and serves as the node's value.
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
                    // A missing left side of '=' counts as 0.
                    if (operands.size() < 1) {
                        operands.add(new CObject(MCObject.fromDouble(0.0), true));
                    }

                    // range X + Y is the index just after the '=', because the scan stopped with
                    // pos on it. The length is then limited to the tokens left before limit.
                    IntPoints.MutableIntPoint subRange = IntPoints.MutableIntPoint.createMutable(range.getCoordX() + range.getCoordY(), limit);

                    subRange.setCoordY(limit - subRange.getCoordX());

                    // The right side gets its own full parse, so its precedence is independent of
                    // the left side.
                    CObject rightOperand = parseExpression(expr, parseResult, subRange, parseOptions, target);

                    if (expr.errorState.error != errorSuccess) {
                        return null;
                    }

                    if (rightOperand != null) {
                        operands.add(rightOperand);
                    } else {
                        operands.add(new CObject(MCObject.fromDouble(0.0), true));
                    }

                    // The range is widened to cover the right side as well.
                    pos.value = subRange.getCoordX() + subRange.getCoordY() - 1;
                    range.setCoordY(pos.value - range.getCoordX() + 1);

                    // The left side is taken from index 0 and the right side from index 1.
                    CObject leftOperand = operands.get(0);

                    rightOperand = operands.get(1);
                    operands.remove(operands.size() - 1);
                    operands.remove(operands.size() - 1);
                    operands.add(new CObject(MCObject.fromComplex(Complex.NAN), true));

                    // The equation is recorded as left minus right on the saved '=' token.
                    // Example: 2x = 6 becomes 2x - 6, which is zero exactly when the equation
                    // holds.
                    assignToken.tokenType = CTokenSet.CTokenType.CTkType_Operator;
                    assignToken.desc = CTokenSet.CTokenDesc.CTk_Op_Sub;

                    expr.items.add(CObject.TokenNode.create(assignToken, new ArrayList<CObject>(Arrays.asList(leftOperand, rightOperand)), operands.get(operands.size() - 1)));
                }

                // The normal exit uses break parse, so operands must hold the final list here.
                // break reduce instead falls through to operands = reduced.
                break parse;
            }

            operands = reduced;
        }

        if (expr.errorState.error != errorSuccess) {
            return null;
        }

        // An empty result is a syntax error unless the expression is already marked ready.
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

        // Only a single operand with a core value is returned. Otherwise null is returned without
        // an error, as for command-only input.
        if (operands.size() == 1 && isOperand(operands.get(0)) && operands.get(0).getCoreValue() != null) {
            return operands.get(0);
        }

        return null;
    }
}
