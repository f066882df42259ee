/*
 * Runs tokenized programs: runProgram builds a label map and per-token control-flow spans once per
 * program, then executeTokens walks the token list, sending each token to a handler table or
 * handling End, Return and Stop itself. Handlers share one MutableInt as the program counter and
 * jump by setting it one before the target, because the loop increments it after each token.
 * errorState.code holds the run-time block depth. Commands that wait for the user poll a
 * synchronized frame queue and sleep between polls, and output records pass through emitOutput to
 * the listener on the main thread.
 */
package com.ralrotec.calculationcore;

import android.os.Looper;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each cmd handler takes the command node, the running expression, the shared counter, an end-mark
 * count and a state flag. It signals failure by setting an error on the expression and returning
 * null. Handlers that need spans or labels first check for an IndexedExpression; most of them
 * return a result carrying a syntax error when there is none, and cmdElse just returns null
 * without moving.
 */
public class ProgramExecutor
extends StatGraphCommands {
    /**
     * Adds a frame at the tail of the queue, creating the list on first use. The lock on this
     * pairs with pollInput, so queueing and polling from different threads never interleave on the
     * list.
     */
    public void queueInput(CalculationCoreBase.CallFrame coreCallFrame) {
        synchronized (this) {
            if (this.frameStack == null) {
                this.frameStack = new ArrayList<>();
            }
            this.frameStack.add(coreCallFrame);
        }
    }

    /**
     * Removes and returns the oldest frame, giving first-in first-out order. It returns null when
     * nothing was ever queued or the queue is empty, and the waiting loops treat that as a cue to
     * sleep and poll again.
     */
    public CalculationCoreBase.CallFrame pollInput() {
        synchronized (this) {
            if (this.frameStack != null && this.frameStack.size() > 0) {
                CalculationCoreBase.CallFrame coreCallFrame = this.frameStack.get(0);
                this.frameStack.remove(0);
                return coreCallFrame;
            }
            return null;
        }
    }

    /**
     * Maps each label name to a two-item list: the Lbl token's index and the block depth there.
     * cmdGoto and cmdMenu load these into the counter and errorState.code. Depth rises on Then,
     * For, While and Repeat and falls on End. Example: Lbl at 0, While at 2, Lbl at 4 gives depths
     * 0 and 1. A repeated name keeps the later token, since put replaces the earlier list.
     */
    public void buildLabels(CObject.IndexedExpression indexedExpression) {
        // A map already present means the labels were built on an earlier run of this program, so
        // the scan is skipped.
        if (indexedExpression.map != null) {
            return;
        }
        indexedExpression.map = new HashMap<>();
        int depth = 0;
        for (int i = 0; i < indexedExpression.items.size(); i++) {
            CObject.TokenNode tokenNode = indexedExpression.items.get(i);
            CTokenSet.TokenEntry tokenEntry = tokenNode.token;
            if (tokenEntry != null && tokenEntry instanceof CTokenSet.TokenEntry) {
                if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd
                        || tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand) {
                    if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_Lbl) {
                        // The label's first child names it. An expression is evaluated with a
                        // fresh state flag and used only if it gives a non-null string. A constant
                        // string value is used directly. A label with any other child, or with no
                        // child, adds no entry.
                        if (tokenNode.getChildren() != null && tokenNode.getChildren().size() > 0) {
                            CObject operand = (CObject) tokenNode.getChildren().get(0);
                            if (operand instanceof CObject.Expression) {
                                CObject.ResultValue resultValue = this.evaluate((CObject.Expression) operand, CalculationCoreBase.StateFlag.create());
                                if (MCObject.isString(resultValue.getValue()) && ((MCObject.MCString) resultValue.getValue()).getString() != null) {
                                    ArrayList list = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(i), Integer.valueOf(depth)}));
                                    indexedExpression.map.put(((MCObject.MCString) resultValue.getValue()).getString(), list);
                                }
                            } else if (operand.getValue() instanceof MCObject.MCString) {
                                MCObject.MCString string = (MCObject.MCString) operand.getValue();
                                ArrayList list = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(i), Integer.valueOf(depth)}));
                                if (string.getString() != null) {
                                    indexedExpression.map.put(string.getString(), list);
                                }
                            }
                        }
                    } else if (tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_Then
                            && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_ForLoop
                            && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_While
                            && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_Repeat) {
                        // Program commands other than the four openers reach here. Only End lowers
                        // the depth, so If, Else, Lbl and the rest leave it unchanged.
                        if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_End) {
                            depth--;
                        }
                    } else {
                        depth++;
                    }
                }
            }
        }
    }

    /**
     * Builds one TokenSpan per token, once per program, since it returns at once when spans is
     * already set. For an opening token, end is the matching Else or End and length is the End.
     * For Else, End and Return, start points back to the opener and desc records its kind. offset
     * is the block depth at that token, and the handlers copy it into errorState.code. Example: 0
     * While, 1 end mark, 2 Disp, 3 end mark, 4 End gives span 0 an end and length of 4 and an
     * offset of 1. Span 4 gets start 0, desc While and offset 1.
     */
    public void buildControlFlow(CObject.IndexedExpression indexedExpression) {
        if (indexedExpression.spans != null) {
            return;
        }
        // Ten spare slots are allowed. The list is then filled with exactly one span per token, so
        // its size equals the token count.
        ArrayList<CObject.TokenSpan> spans = new ArrayList<>(indexedExpression.items.size() + 10);
        indexedExpression.spans = spans;
        // stack of open blocks, each entry holds the token index and the CTokenDesc ordinal
        ArrayList stack = new ArrayList<>();
        int size = indexedExpression.items.size();
        for (int i = 0; i < size; i++) {
            // Every token gets a span before linking starts. The linking pass can then write both
            // to the current token's span and to an earlier opener's span.
            indexedExpression.spans.add(CObject.TokenSpan.of(i));
        }
        for (int i = 0; i < size; i++) {
            CTokenSet.TokenEntry tokenEntry = indexedExpression.items.get(i).token;
            if (tokenEntry instanceof CTokenSet.TokenEntry && (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd
                    || tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand)) {
                // Then opens a block. If the top entry is an If exactly two tokens back (If, its
                // end mark, Then), that entry is replaced by the Then, so the Then alone stands
                // for the block.
                if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_Then) {
                    if (stack.size() > 0) {
                        int openIndex = ((Number) ((ArrayList) stack.get(stack.size() - 1)).get(0)).intValue();
                        if (CTokenSet.CTokenDesc.fromIndex(((Number) ((ArrayList) stack.get(stack.size() - 1)).get(1))
                                .intValue()) == CTokenSet.CTokenDesc.CTk_PR_If && openIndex == i - 2) {
                            stack.remove(stack.size() - 1);
                        }
                    }
                    stack.add(new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(i),
                            Integer.valueOf(tokenEntry.desc.ordinal())})));
                    spans.get(i).offset = stack.size();
                } else if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_Else && stack.size() > 0) {
                    int openIndex = ((Number) ((ArrayList) stack.get(stack.size() - 1)).get(0)).intValue();
                    CTokenSet.CTokenDesc openDesc = CTokenSet.CTokenDesc.fromIndex(((Number) ((ArrayList) stack.get(stack.size() - 1))
                            .get(1)).intValue());
                    if (openDesc != CTokenSet.CTokenDesc.CTk_PR_If && openDesc != CTokenSet.CTokenDesc.CTk_PR_Then) {
                        stack.add(new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(i),
                                Integer.valueOf(tokenEntry.desc.ordinal())})));
                    } else {
                        CObject.TokenSpan openSpan = spans.get(openIndex);
                        CObject.TokenSpan tokenSpan = spans.get(i);
                        openSpan.end = i;
                        tokenSpan.start = openIndex;
                        tokenSpan.desc = openDesc;
                        stack.remove(stack.size() - 1);
                        stack.add(new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(i),
                                Integer.valueOf(tokenEntry.desc.ordinal())})));
                        // The Else gets the same depth as the Then it replaced, because one entry
                        // was popped and one pushed.
                        tokenSpan.offset = stack.size();
                    }
                } else if (tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_ForLoop && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_While
                        && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_Repeat) {
                    // End closes the top entry. The opener's end and length both become this
                    // index, and this End's start and desc point back to the opener, so
                    // executeTokens can tell which kind of block it closes. offset is read before
                    // the pop, so it equals the opener's depth. With an empty stack, End reaches
                    // the Return test below and stays unlinked.
                    if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_End && stack.size() > 0) {
                        int openIndex = ((Number) ((ArrayList) stack.get(stack.size() - 1)).get(0)).intValue();
                        CTokenSet.CTokenDesc openDesc = CTokenSet.CTokenDesc.fromIndex(((Number) ((ArrayList) stack.get(stack.size()
                                - 1)).get(1)).intValue());
                        CObject.TokenSpan openSpan = spans.get(openIndex);
                        CObject.TokenSpan tokenSpan = spans.get(i);
                        openSpan.length = i;
                        openSpan.end = i;
                        tokenSpan.start = openIndex;
                        tokenSpan.desc = openDesc;
                        // Closing an Else also sets length on the Then it followed, so both
                        // halves point to this End.
                        if (openDesc == CTokenSet.CTokenDesc.CTk_PR_Else) {
                            spans.get(spans.get(openIndex).start).length = i;
                        }
                        spans.get(i).offset = stack.size();
                        stack.remove(stack.size() - 1);
                    } else if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_Return) {
                        CObject.TokenSpan tokenSpan = spans.get(i);
                        tokenSpan.offset = 0;
                        for (int j = stack.size() - 1; j >= 0; j--) {
                            int openIndex = ((Number) ((ArrayList) stack.get(j)).get(0)).intValue();
                            CTokenSet.CTokenDesc openDesc = CTokenSet.CTokenDesc.fromIndex(((Number) ((ArrayList) stack.get(j))
                                    .get(1)).intValue());
                            if (openDesc == CTokenSet.CTokenDesc.CTk_PR_ForLoop || openDesc == CTokenSet.CTokenDesc.CTk_PR_While
                                    || openDesc == CTokenSet.CTokenDesc.CTk_PR_Repeat) {
                                tokenSpan.start = openIndex;
                                tokenSpan.desc = openDesc;
                                tokenSpan.offset = stack.size();
                                break;
                            }
                        }
                    }
                } else {
                    // For, While and Repeat push an entry and record the depth inside their own
                    // block.
                    stack.add(new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(i),
                            Integer.valueOf(tokenEntry.desc.ordinal())})));
                    spans.get(i).offset = stack.size();
                }
            }
        }
        // These blocks were still open at the end of the program. An unclosed If or Else has its
        // end and length set to the last token, so a jump past it lands at the end of the program.
        // Unclosed loops and Then entries keep whatever TokenSpan.of gave them.
        for (int i = stack.size() - 1; i >= 0; i--) {
            int openIndex = ((Number) ((ArrayList) stack.get(i)).get(0)).intValue();
            CTokenSet.TokenEntry tokenEntry = indexedExpression.items.get(openIndex).token;
            if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_If || tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_Else) {
                CObject.TokenSpan openSpan = spans.get(openIndex);
                openSpan.end = openSpan.length = size - 1;
            }
        }
    }

    /**
     * Registers the current expression in cacheMap under the string in the first child, replacing
     * any earlier entry with that name, so cmdCallProgram finds it without compiling. A missing or
     * non-string name gets a syntax error through getStringArg, and the method returns null.
     */
    public Object cmdDefineProgram(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        String name = this.getFirstStringArg(tokenNode, expression, stateFlag);
        if (name == null) {
            return null;
        }
        this.cacheMap.put(name, expression);
        return tokenNode.operand;
    }

    /**
     * Evaluates the single condition child and moves the counter. On true it continues with the
     * next statement. On false, an If followed by Then jumps past the Then span's end (its Else or
     * End), and an If without Then skips one statement. Example: If A, mark, Disp 1, mark, Disp 2
     * with A = 0 leaves the counter on the mark after Disp 1, so the caller's loop resumes at Disp
     * 2.
     */
    public Object cmdIf(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (tokenNode.getChildren().size() != 1) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject.ResultValue resultValue = this.evaluateLastArg(tokenNode, expression, stateFlag, object);
        if (resultValue == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        // The statement after If starts past its end mark. An If that is the last token, or is
        // followed only by its mark, has no body and is a syntax error.
        int nextIndex = this.skipEndExpr(mutableInt.value + 1, expression);
        if (nextIndex >= expression.items.size()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject.TokenNode nextNode = expression.items.get(nextIndex);
        boolean hasThen = false;
        // A following Then moves the counter onto it, and the span is then read at the Then's
        // index, because buildControlFlow records the block's depth and end on the Then rather
        // than on the If.
        if (nextNode.token.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd && nextNode.token.desc == CTokenSet.CTokenDesc.CTk_PR_Then) {
            mutableInt.value = nextIndex;
            CObject.TokenNode thenNode = expression.items.get(nextIndex);
            hasThen = true;
        }
        CObject.TokenSpan tokenSpan = indexedExpression != null ? indexedExpression.spans.get(mutableInt.value) : null;
        if (hasThen) {
            // Inside a Then block, the run-time depth becomes the Then's recorded depth.
            expression.errorState.code = tokenSpan.offset;
        }
        if (!resultValue.getValue().isZero()) {
            // Example: with the Then at 4 and its mark at 5, skipEndExpr(5) gives 6 and the
            // counter becomes 5. The loop increment then runs index 6, the first statement of the
            // body.
            mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression) - 1;
        } else if (hasThen) {
            // The Then span's end is its Else or End. Skipping past it and its end mark either
            // enters the Else body or leaves the block.
            mutableInt.value = this.skipEndExpr(tokenSpan.end + 1, expression) - 1;
        } else {
            mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression);
            // Here hasThen is false, so skipBlock gets a count of one. It stops on the first end
            // mark at depth zero, or earlier on an End or Else at that depth.
            this.skipBlock(expression, mutableInt, hasThen ? -1 : 1, CTokenSet.CTokenDesc.CTk_PR_Else.ordinal(), stateFlag);
        }
        return resultValue;
    }

    /**
     * Runs when execution reaches an Else at the end of a true Then body, so the Else body must be
     * skipped. The Else span's end is its End, so the counter moves past that End and its end
     * mark. The depth is lowered here by one, because the skipped End will not lower it.
     */
    public Object cmdElse(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            return null;
        }
        expression.errorState.code = indexedExpression.spans.get(mutableInt.value).offset - 1;
        mutableInt.value = indexedExpression.spans.get(mutableInt.value).end;
        mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression) - 1;
        return null;
    }

    /**
     * Stores the start value (child 1) in the loop variable (child 0). It accepts the same three
     * or four children as cmdFor but reads only the first two. A copy of the evaluated value is
     * stored. If copying throws CloneNotSupportedException, the trace is printed and the variable
     * keeps its previous value, while the result is still returned.
     */
    public Object cmdForInit(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        if (tokenNode.getChildren().size() != 3 && tokenNode.getChildren().size() != 4) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject operand = (CObject)tokenNode.getChildren().get(0);
        if (!(operand instanceof CObject.Variable)) {
            CTokenSet.TokenEntry tokenEntry = tokenNode.token;
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), (operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry).text);
            }
            expression.setErrorAt(SYNTAX_ERROR, operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry);
            return null;
        }
        CObject.ResultValue resultValue = this.evaluateArg(1, tokenNode, expression, stateFlag, object);
        if (resultValue == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        if (!resultValue.getValue().isReal()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
            return null;
        }
        try {
            operand.setValue(resultValue.getValue().copy());
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return resultValue;
    }

    /**
     * Tests the loop condition each time control reaches the For token, both on straight-line flow
     * and after cmdForNext sends control back from the End. The variable is compared with the
     * limit (child 2) in the direction of the step (child 3, default 1). Entering sets the depth
     * to the For's offset. Failing jumps past the matching End and its mark, one level shallower.
     * Example: with step 2 and limit 5, a variable of 5 enters and 7 exits.
     */
    public Object cmdFor(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (tokenNode.getChildren().size() != 3 && tokenNode.getChildren().size() != 4) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject operand = (CObject)tokenNode.getChildren().get(0);
        if (!(operand instanceof CObject.Variable)) {
            CTokenSet.TokenEntry tokenEntry = tokenNode.token;
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), (operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry).text);
            }
            expression.setErrorAt(SYNTAX_ERROR, operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry);
            return null;
        }
        double step = 1.0;
        if (tokenNode.getChildren().size() == 4) {
            CObject.ResultValue resultValue = this.evaluateArg(3, tokenNode, expression, stateFlag, object);
            if (resultValue == null) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                if (expression.errorState.error == errorSuccess) {
                    expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
                }
                return null;
            }
            if (!resultValue.getValue().isReal()) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
                return null;
            }
            step = resultValue.getValue().Number.getRealPart();
        }
        CObject.ResultValue limit = this.evaluateArg(2, tokenNode, expression, stateFlag, object);
        if (limit == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            }
            return null;
        }
        if (!limit.getValue().isReal()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
            return null;
        }
        // The span lookup below needs an IndexedExpression. The arguments are checked first, so a
        // bad argument reports its own error even outside a program.
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        CObject.TokenSpan tokenSpan = indexedExpression.spans.get(mutableInt.value);
        // Both bounds are inclusive. A zero step counts as ascending, so it runs while the
        // variable is at most the limit.
        if (step >= 0.0 && operand.getValue().Number.getRealPart() <= limit.getValue().Number.getRealPart() || step < 0.0 && operand.getValue().Number.getRealPart() >= limit.getValue().Number.getRealPart()) {
            mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression) - 1;
            expression.errorState.code = tokenSpan.offset;
        } else {
            mutableInt.value = this.skipEndExpr(tokenSpan.end + 1, expression) - 1;
            expression.errorState.code = tokenSpan.offset - 1;
        }
        return operand;
    }

    /**
     * Called by executeTokens at the End of a For block. The End's span start leads back to the
     * For node, whose variable and step child are read again, so the step expression is evaluated
     * on every pass. The counter is set one before the For, so the loop increment lands on it and
     * cmdFor repeats the limit test. Example: a variable of 3 with step 1 becomes 4, and control
     * returns to For.
     */
    public Object cmdForNext(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        CObject.TokenSpan tokenSpan = indexedExpression.spans.get(mutableInt.value);
        CObject.TokenNode loopNode = expression.items.get(tokenSpan.start);
        if (loopNode.getChildren().size() != 3 && loopNode.getChildren().size() != 4) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), loopNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, loopNode.token);
            return null;
        }
        CObject operand = (CObject)loopNode.getChildren().get(0);
        if (!(operand instanceof CObject.Variable)) {
            CTokenSet.TokenEntry tokenEntry = loopNode.token;
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), (operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry).text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry);
            }
            return null;
        }
        double step = 1.0;
        if (loopNode.getChildren().size() == 4) {
            CObject.ResultValue resultValue = this.evaluateArg(3, loopNode, expression, stateFlag, object);
            if (resultValue == null) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), loopNode.token.text);
                }
                if (expression.errorState.error == errorSuccess) {
                    expression.setErrorAt(SYNTAX_ERROR, loopNode.token);
                }
                return null;
            }
            if (!resultValue.getValue().isReal()) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), loopNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, loopNode.token);
                return null;
            }
            step = resultValue.getValue().Number.getRealPart();
        }
        // Only the real part is kept, and any imaginary part becomes 0. setNumber changes the
        // variable's existing value object in place.
        operand.getValue().setNumber(new Complex(operand.getValue().Number.getRealPart() + step, 0.0));
        CObject.TokenSpan tokenSpan2 = indexedExpression.spans.get(mutableInt.value);
        mutableInt.value = tokenSpan2.start - 1;
        // For a properly nested block, the End's offset equals the For's offset, so the depth
        // stays at the inside-the-loop level until cmdFor decides to leave.
        expression.errorState.code = tokenSpan2.offset;
        return null;
    }

    /**
     * Evaluates the single condition child each time control reaches While. executeTokens returns
     * control here from the matching End by setting the counter one before the While. A nonzero
     * value enters the body at the While's depth. Zero jumps past the End and its end mark, one
     * level shallower.
     */
    public Object cmdWhile(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        if (tokenNode.getChildren().size() != 1) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject.ResultValue resultValue = this.evaluateLastArg(tokenNode, expression, stateFlag, object);
        if (resultValue == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            }
            return null;
        }
        CObject.TokenSpan tokenSpan = indexedExpression.spans.get(mutableInt.value);
        if (!resultValue.getValue().isZero()) {
            mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression) - 1;
            expression.errorState.code = tokenSpan.offset;
        } else {
            mutableInt.value = this.skipEndExpr(tokenSpan.end + 1, expression) - 1;
            expression.errorState.code = tokenSpan.offset - 1;
        }
        return resultValue;
    }

    /**
     * Enters the body without testing. The single child is only counted here; cmdRepeatCheck
     * evaluates it at the matching End, so the body runs at least once per arrival at Repeat.
     */
    public Object cmdRepeat(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        if (tokenNode.getChildren().size() != 1) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject.TokenSpan tokenSpan = indexedExpression.spans.get(mutableInt.value);
        expression.errorState.code = tokenSpan.offset;
        mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression) - 1;
        return null;
    }

    /**
     * Called from executeTokens at the End of a Repeat block. The End's span start gives the
     * Repeat node, and its condition child is evaluated. A nonzero value sets the counter one
     * before the Repeat, so cmdRepeat runs again and re-enters the body. Zero leaves the counter
     * on the End, so execution continues after it with the depth lowered by one.
     */
    public Object cmdRepeatCheck(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        CObject.TokenSpan tokenSpan = indexedExpression.spans.get(mutableInt.value);
        CObject.TokenNode loopNode = expression.items.get(tokenSpan.start);
        if (loopNode.getChildren().size() != 1) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), loopNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, loopNode.token);
            return null;
        }
        int loopStart = tokenSpan.start;
        CObject.ResultValue resultValue = this.evaluateLastArg(loopNode, expression, stateFlag, object);
        if (resultValue == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), loopNode.token.text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, loopNode.token);
            }
            return null;
        }
        if (!resultValue.getValue().isZero()) {
            mutableInt.value = loopStart - 1;
            expression.errorState.code = tokenSpan.offset;
        } else {
            expression.errorState.code = tokenSpan.offset - 1;
        }
        return resultValue;
    }

    /**
     * Optionally shows its children through cmdDisp, then blocks the calling thread until a frame
     * named ENTER (in any letter case) is queued or a stop is requested. Frames with other names
     * are taken off the queue and dropped. setDebugOutput stays true only for the duration of the
     * wait.
     */
    public Object cmdPause(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        this.setDebugOutput(true);
        if (tokenNode.getChildren().size() > 0) {
            this.cmdDisp(tokenNode, expression, mutableInt, count, stateFlag, object);
        }
        while (true) {
            CalculationCoreBase.CallFrame coreCallFrame = this.pollInput();
            // getGraphDirty(), which executeTokens sets on Stop and startProgram clears, ends the
            // wait. It is checked after polling, so a frame taken in that same pass is dropped.
            if (this.getGraphDirty()) {
                break;
            }
            // With nothing usable, the thread sleeps for getScratchValue() seconds converted to
            // milliseconds, then polls again. Example: 0.1 gives 100 ms, while a value under 0.001
            // truncates to 0 and the loop polls without pausing. An interrupt only prints its
            // trace, and the wait goes on.
            if (coreCallFrame == null || coreCallFrame.name == null) {
                try {
                    Thread.currentThread();
                    Thread.sleep((long)(this.getScratchValue() * 1000.0));
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (coreCallFrame.name.toUpperCase().equals("ENTER")) {
                break;
            }
        }
        this.setDebugOutput(false);
        return null;
    }

    public Object cmdNoOp(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        return null;
    }

    /**
     * Jumps to a label built by buildLabels. The counter becomes the Lbl token's index, so the
     * caller's increment resumes just after the label. The depth becomes the one recorded there,
     * replacing the depth of any blocks open at the Goto. An unknown label sets a label error and
     * leaves the counter where it was.
     */
    public Object cmdGoto(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        String label = this.getFirstStringArg(tokenNode, expression, stateFlag);
        if (label == null) {
            return null;
        }
        ArrayList arrayList = (ArrayList)indexedExpression.map.get(label);
        if (arrayList == null || arrayList.size() < 1) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error LABEL At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_LABEL, tokenNode.token);
            return null;
        }
        if (arrayList.get(0) instanceof Number) {
            mutableInt.value = ((Number)arrayList.get(0)).intValue();
            if (arrayList.size() > 1) {
                expression.errorState.code = ((Number)arrayList.get(1)).intValue();
            }
        }
        return null;
    }

    /**
     * Adds 1 to the variable (child 0) for ISCheck and subtracts 1 for any other desc. It then
     * skips the next statement when an ISCheck result is above the limit (child 1), or a DSCheck
     * result is below it. Example: ISCheck with A = 5 and limit 5 makes A 6 and skips; with A = 3
     * it makes A 4 and runs the next statement.
     */
    public Object cmdIncDecSkip(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        if (tokenNode == null || tokenNode.getChildren().size() != 2) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject operand = (CObject)tokenNode.getChildren().get(0);
        if (!(operand instanceof CObject.Variable)) {
            CTokenSet.TokenEntry tokenEntry = tokenNode.token;
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), (operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry).text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, operand instanceof CTokenSet.TokenEntry ? (CTokenSet.TokenEntry)operand : tokenEntry);
            }
            return null;
        }
        CObject.ResultValue limit = this.evaluateArg(1, tokenNode, expression, stateFlag, object);
        if (limit == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            }
            return null;
        }
        // Both the variable's current value and the limit must be real before either is changed,
        // so a type error leaves the variable untouched.
        if (!operand.getValue().isReal() || !limit.getValue().isReal()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
            }
            return null;
        }
        // Only the real part is kept, and the variable's value object is updated in place.
        operand.getValue().setNumber(new Complex(operand.getValue().Number.getRealPart() + (double)(tokenNode.token.desc == CTokenSet.CTokenDesc.CTk_PR_ISCheck ? 1 : -1), 0.0));
        if (tokenNode.token.desc == CTokenSet.CTokenDesc.CTk_PR_ISCheck && operand.getValue().Number.getRealPart() > limit.getValue().Number.getRealPart() || tokenNode.token.desc == CTokenSet.CTokenDesc.CTk_PR_DSCheck && operand.getValue().Number.getRealPart() < limit.getValue().Number.getRealPart()) {
            // The skip uses the same one-end-mark skipBlock as an If without Then.
            mutableInt.value = this.skipEndExpr(mutableInt.value + 1, expression);
            this.skipBlock(expression, mutableInt, 1, CTokenSet.CTokenDesc.CTk_PR_Else.ordinal(), stateFlag);
        }
        return operand;
    }

    /**
     * Shows a menu made of the title (child 0) and option texts, waits for a choice from the input
     * queue, then jumps like Goto to the label paired with that option. The children after the
     * title come in option/label pairs. A choice of 0 is ignored, 1 up to the option count is
     * taken, and -1 or a stop ends the wait with no jump. Other indexes are ignored and the wait
     * goes on.
     */
    public Object cmdMenu(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        final CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputMenu;
        String title = this.getStringArg(0, tokenNode, expression, stateFlag);
        if (title == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        // The odd children 1, 3, 5 and so on are option texts. The even children after them are
        // labels, and only the chosen one is read, after the wait.
        for (int i = 1; i < tokenNode.getChildren().size(); i += 2) {
            String option = this.getStringArg(i, tokenNode, expression, stateFlag);
            if (option == null) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
                return null;
            }
            arrayList.add(option);
        }
        outputRecord.label = title;
        outputRecord.items = arrayList;
        this.emitOutput(outputRecord);
        // setVerbose stays true only while the menu waits for a choice.
        this.setVerbose(true);
        int selection;
        while (true) {
            CalculationCoreBase.CallFrame coreCallFrame = this.pollInput();
            if (this.getGraphDirty()) {
                selection = 0;
                break;
            }
            if (coreCallFrame == null) {
                try {
                    Thread.currentThread();
                    Thread.sleep((long)(this.getScratchValue() * 1000.0));
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (coreCallFrame.index == 0) {
                continue;
            }
            // Example: 5 children (the title plus two pairs) give (5 - 1) / 2 = 2 options.
            int optionCount = (tokenNode.getChildren().size() - 1) / 2;
            if (1 <= coreCallFrame.index && coreCallFrame.index <= optionCount) {
                selection = coreCallFrame.index;
                break;
            }
            if (coreCallFrame.index == -1) {
                selection = -1;
                break;
            }
        }
        this.setVerbose(false);
        // The listener is told the menu finished once the wait ends, whether or not an option was
        // chosen, via a post to the main thread.
        if (this.getListener() != null) {
            MainThreadRunner.runOnMainThread(new Runnable(){

                @Override
                public void run() {
                    ProgramExecutor.this.notifyMenuFinished(indexedExpression);
                }
            }, true);
        }
        if (selection <= 0) {
            return null;
        }
        // Choice n reads its label from child 2n: choice 1 reads child 2, and choice 2 reads child
        // 4.
        String label = this.getStringArg((selection - 1) * 2 + 2, tokenNode, expression, stateFlag);
        if (label == null) {
            return null;
        }
        ArrayList arrayList2 = (ArrayList)indexedExpression.map.get(label);
        if (arrayList2 == null || arrayList2.size() < 1) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error LABEL At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_LABEL, tokenNode.token);
            return null;
        }
        // This is the same jump as cmdGoto: the counter goes to the label token, and the depth to
        // the label's recorded depth.
        if (arrayList2.get(0) instanceof Number) {
            mutableInt.value = ((Number)arrayList2.get(0)).intValue();
            if (arrayList2.size() > 1) {
                expression.errorState.code = ((Number)arrayList2.get(1)).intValue();
            }
        }
        return null;
    }

    /**
     * Evaluates two or three real arguments and truncates each toward zero to an int, so 2.9 gives
     * 2 and -2.9 gives -2. It then hands the list to the callback when one is set. Any failing
     * argument ends the command before the callback is called.
     */
    public Object cmdSendValues(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        if (tokenNode.getChildren().size() <= 1 || 3 < tokenNode.getChildren().size()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_ARGUMENT, tokenNode.token);
            return null;
        }
        ArrayList<Integer> arrayList = new ArrayList<Integer>(3);
        for (int i = 0; i < tokenNode.getChildren().size(); ++i) {
            CObject.ResultValue resultValue = this.evaluateArg(i, tokenNode, expression, stateFlag, object);
            if (resultValue == null) {
                return null;
            }
            if (!resultValue.getValue().isReal()) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
                return null;
            }
            arrayList.add(Integer.valueOf((int)resultValue.getValue().Number.getRealPart()));
        }
        if (this.callback != null) {
            this.callback.onValues(arrayList);
        }
        return null;
    }

    /**
     * Runs another program by name. The program comes from cacheMap when cmdDefineProgram stored
     * it there; otherwise the editor held in definitions is compiled with the ParseOptions in
     * expression.extra. A call made while a run is active goes straight to runProgram under a
     * nesting limit, and any other call goes through startProgram. Errors from compiling or
     * running the called program are set on this command's token.
     */
    public Object cmdCallProgram(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        String name = this.getFirstStringArg(tokenNode, expression, stateFlag);
        if (name == null) {
            return null;
        }
        CObject.IndexedExpression indexedExpression = (CObject.IndexedExpression)this.cacheMap.get(name);
        if (indexedExpression == null) {
            // When the name has no definition, isFunctionSupported is called and definitions is
            // checked again. A name still missing is an undefined error.
            if (this.definitions.get(name) == null) {
                this.isFunctionSupported(name);
            }
            if (this.definitions.get(name) == null) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, tokenNode.token);
                return null;
            }
            CObject.Editor editor = (CObject.Editor)this.definitions.get(name);
            if (editor == null) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, tokenNode.token);
                return null;
            }
            CObject.ParseResult parseResult = this.tokenize(editor, (CalculationCoreBase.ParseOptions)expression.extra);
            // A parse failure returns a result carrying the error, whose data is a blank
            // IndexedExpression with the program name as its text.
            if (parseResult.errorState.error != errorSuccess) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), parseResult.errorState.error.getValue(), tokenNode.token.text);
                }
                expression.setErrorAt(parseResult.errorState.error, tokenNode.token);
                CObject.ResultValue resultValue = new CObject.ResultValue(parseResult.errorState.error, parseResult.errorState.startPos);
                resultValue.data = new CObject.IndexedExpression();
                ((CObject.IndexedExpression)resultValue.data).text = name;
                return resultValue;
            }
            try {
                indexedExpression = (CObject.IndexedExpression)this.createEvalContext(parseResult, (CalculationCoreBase.ParseOptions)expression.extra);
            }
            catch (Exception e) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, tokenNode.token);
                return null;
            }
            indexedExpression.text = name;
            // A compiled program that holds an error is returned in the result's data, with the
            // error also set on this token.
            if (indexedExpression.errorState.error != errorSuccess) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), indexedExpression.errorState.error.getValue(), tokenNode.token.text);
                }
                expression.setErrorAt(indexedExpression.errorState.error, tokenNode.token);
                CObject.ResultValue resultValue = new CObject.ResultValue(indexedExpression.errorState.error, indexedExpression.errorState.startPos);
                resultValue.data = indexedExpression;
                return resultValue;
            }
        }
        // syncing is saved because runProgram sets it to true. Restoring it afterwards puts the
        // flag back to what it was before this call.
        boolean syncing = this.getSyncing();
        CObject.ResultValue result;
        if (this.getSyncing()) {
            // getErrorCode() is the nesting count: runProgram raises it on entry and lowers it on
            // exit, startProgram resets it to 0, and the top program raises it to 1. A call made
            // while it exceeds 16 is refused with an overflow error. Example: at 16 the call goes
            // ahead and the callee runs at 17, so any call from there is refused.
            if (this.getErrorCode() > 16) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error OVER FLOW At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_OVERFLOW, tokenNode.token);
                return null;
            }
            result = this.runProgram(indexedExpression, stateFlag);
        } else {
            result = this.startProgram(indexedExpression, stateFlag);
        }
        this.setSyncing(syncing);
        // A run-time error in the called program is reported on this call's token, with the
        // program name put in errorState.detail.
        if (indexedExpression.errorState.error != errorSuccess) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), indexedExpression.errorState.error.getValue(), tokenNode.token.text);
            }
            expression.errorState.detail = name;
            expression.setErrorAt(indexedExpression.errorState.error, tokenNode.token);
            return result;
        }
        return result;
    }

    /**
     * Prints a prompt, then blocks in readInputInto until a value is entered for the variable in
     * the last child. With two children, the first is the prompt: an expression is evaluated
     * first, and a non-string result or value falls back to "? ". With one child, the prompt is "?
     * ". setStrictMode stays true only while waiting.
     */
    public Object cmdInput(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        if (tokenNode.getChildren().size() != 1 && tokenNode.getChildren().size() != 2) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        if (tokenNode.getChildren().size() == 2) {
            CObject first = (CObject)tokenNode.getChildren().get(0);
            CObject firstValue = first instanceof CObject.Expression ? this.evaluate((CObject.Expression)first, stateFlag) : first;
            String prompt = MCObject.isString(firstValue.getValue()) ? ((MCObject.MCString)firstValue.getValue()).getString() : null;
            this.outputText(prompt == null ? "? " : prompt, tokenNode);
        } else {
            this.outputText("? ", tokenNode);
        }
        // The last child is resolved as the variable: child 0 with one child, child 1 with two. If
        // it is not a variable, an undefined error is set before any input is read.
        CObject.Variable variable = this.getOperandVariable(tokenNode.getChildren().size() - 1, tokenNode, expression, stateFlag);
        if (variable == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, tokenNode.token);
            return null;
        }
        this.setStrictMode(true);
        this.readInputInto(variable, indexedExpression, stateFlag, object);
        this.setStrictMode(false);
        return variable;
    }

    /**
     * Reads each child in order into its variable, printing the variable name followed by =?
     * before each wait. It stops at the first child that is not a variable and sets an undefined
     * error, leaving earlier variables already assigned. Example: Prompt A, B prints A=? and
     * waits, then prints B=? and waits again.
     */
    public Object cmdPrompt(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        if (tokenNode.getChildren().size() <= 0) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        this.setStrictMode(true);
        int index = 0;
        while (index < tokenNode.getChildren().size()) {
            CObject.Variable variable = this.getOperandVariable(index, tokenNode, expression, stateFlag);
            if (variable != null) {
                this.outputText(String.format("%s=? ", variable.name), tokenNode);
                this.readInputInto(variable, indexedExpression, stateFlag, object);
                ++index;
                continue;
            }
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_UNDEFINED, tokenNode.token);
            break;
        }
        this.setStrictMode(false);
        return null;
    }

    /**
     * With no children, it emits a Home record. Otherwise it shows each child's value in order as
     * a result record. Also used by cmdPause to show its children.
     */
    public Object cmdDisp(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        if (tokenNode.getChildren().size() <= 0) {
            CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
            outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputHome;
            this.emitOutput(outputRecord);
            return null;
        }
        int index = 0;
        while (index < tokenNode.getChildren().size()) {
            CObject.ResultValue resultValue = this.getValueArg(index, tokenNode, expression, stateFlag, object);
            // The first child that fails ends the command, and children shown before it stay
            // shown. An error already set by a deeper call is kept rather than overwritten.
            if (resultValue == null) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                }
                if (expression.errorState.error == errorSuccess) {
                    expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
                }
                return null;
            }
            if (resultValue.error != errorSuccess) {
                if (this.debugEnabled) {
                    this.logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), resultValue.error.getValue(), tokenNode.token.text);
                }
                if (expression.errorState.error == errorSuccess) {
                    expression.setErrorAt(resultValue.error, tokenNode.token);
                }
                return null;
            }
            this.outputResult(resultValue);
            ++index;
        }
        return null;
    }

    /**
     * Emits a record that carries only the Graph type; nothing is evaluated.
     */
    public Object cmdDispGraph(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputGraph;
        this.emitOutput(outputRecord);
        return null;
    }

    /**
     * Emits a record that carries only the Table type, in the same way as cmdDispGraph.
     */
    public Object cmdDispTable(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputTable;
        this.emitOutput(outputRecord);
        return null;
    }

    /**
     * Accepts one child, shown as a plain result, or three: two numeric positions whose real parts
     * are used, then the value. With three, child 1 goes to the record's minWidth and child 0 to
     * its maxWidth, and with showResult on, emitOutput logs them as a trailing At pair. Example:
     * children 2, 5, X record minWidth 5 and maxWidth 2, logged with At 5 2.
     */
    public Object cmdOutput(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        if (tokenNode.getChildren().size() != 1 && tokenNode.getChildren().size() != 3) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        if (tokenNode.getChildren().size() == 3) {
            CObject.ResultValue resultValue = this.evaluateArg(0, tokenNode, expression, stateFlag, object);
            if (resultValue == null) {
                return null;
            }
            CObject.ResultValue resultValue2 = this.evaluateArg(1, tokenNode, expression, stateFlag, object);
            if (resultValue2 == null) {
                return null;
            }
            CObject.ResultValue resultValue3 = this.getValueArg(2, tokenNode, expression, stateFlag, object);
            this.outputResultAt(resultValue3, resultValue2.getValue().Number.getRealPart(), resultValue.getValue().Number.getRealPart(), tokenNode);
            return resultValue3;
        }
        CObject.ResultValue resultValue = this.getValueArg(0, tokenNode, expression, stateFlag, object);
        this.outputResult(resultValue);
        return resultValue;
    }

    /**
     * Stores getOutputIndex() as a real number in the command's operand, then resets it to 0. A
     * stored value is therefore returned once, and later reads give 0 until it is set again.
     * setAutoRange stays true only around the store.
     */
    public Object cmdGetKey(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        this.setAutoRange(true);
        tokenNode.operand.setValue(MCObject.fromReal((double)this.getOutputIndex()));
        this.setAutoRange(false);
        this.setOutputIndex(0);
        return tokenNode.operand;
    }

    /**
     * Emits a None record marked done, with this node attached as formatter, and returns the
     * node's operand unchanged.
     */
    public Object cmdClearOutput(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputNone;
        outputRecord.formatter = tokenNode;
        outputRecord.done = true;
        this.emitOutput(outputRecord);
        return tokenNode.operand;
    }

    /**
     * Empties TblInput by giving it a new list, but only when it already holds a list. A null from
     * getOrCreateVariable, or a value of any other kind, is left as it is.
     */
    public Object cmdClearTable(CObject.TokenNode tokenNode, CObject.Expression expression, MutableInt mutableInt, int count, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.Variable variable = this.getOrCreateVariable("TblInput");
        if (variable == null) {
            return tokenNode.operand;
        }
        if (!(variable.getValue() instanceof MCObject.MCList)) {
            return tokenNode.operand;
        }
        variable.setValue(new MCObject.MCList());
        return tokenNode.operand;
    }

    /**
     * Returns the index just past an end-of-expression mark found at index. It returns index
     * unchanged when there is no mark or index is past the last token. Callers pass a position
     * plus 1 and subtract 1, leaving the counter where the loop increment reaches the next
     * statement.
     */
    protected int skipEndExpr(int index, CObject.Expression expression) {
        if (index >= expression.items.size()) {
            return index;
        }
        CObject.TokenNode tokenNode = expression.items.get(index);
        if (tokenNode.token.tokenType == CTokenSet.CTokenType.CTkType_Mark && tokenNode.token.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
            return index + 1;
        }
        return index;
    }

    /**
     * Evaluates the last child, which for a one-child command is its only argument, and requires a
     * numeric result. When getOperand supplies nothing, null is returned with no error set here.
     * Evaluation errors and non-numeric results are set on the command's token. With no children,
     * the index passed is -1.
     */
    protected CObject.ResultValue evaluateLastArg(CObject.TokenNode tokenNode, CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.Expression operand = this.getOperand(tokenNode.getChildren().size() - 1, tokenNode, expression);
        if (operand == null) {
            return null;
        }
        CObject.ResultValue resultValue = this.evaluate(operand, stateFlag);
        if (resultValue.error != errorSuccess) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Operator Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), resultValue.error.getValue(), tokenNode.token.text);
            }
            expression.setErrorAt(resultValue.error, tokenNode.token);
            return null;
        }
        if (!resultValue.getValue().isNumeric()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
            return null;
        }
        return resultValue;
    }

    /**
     * Applies the same checks as evaluateLastArg to the child at index. Callers that need a real
     * number, such as the loop and position arguments, check isReal themselves, since a complex
     * value passes here.
     */
    protected CObject.ResultValue evaluateArg(int index, CObject.TokenNode tokenNode, CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.Expression operand = this.getOperand(index, tokenNode, expression);
        if (operand == null) {
            return null;
        }
        CObject.ResultValue resultValue = this.evaluate(operand, stateFlag);
        if (resultValue.error != errorSuccess) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Operator Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), resultValue.error.getValue(), tokenNode.token.text);
            }
            expression.setErrorAt(resultValue.error, tokenNode.token);
            return null;
        }
        if (!resultValue.getValue().isNumeric()) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, tokenNode.token);
            return null;
        }
        return resultValue;
    }

    /**
     * The value of the child at index, of any kind: an expression is evaluated (an error is set on
     * this expression and null returned when that fails), a variable or value is taken as it is.
     */
    protected CObject.ResultValue getValueArg(int index, CObject.TokenNode tokenNode, CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag, Object object) {
        // Indexes out of range are left to applyOperator as well.
        if (index >= 0 && index < tokenNode.getChildren().size() && !(tokenNode.getChildren().get(index) instanceof CObject.Expression)) {
            return new CObject.ResultValue((CObject) tokenNode.getChildren().get(index));
        }
        return this.applyOperator(index, tokenNode, expression, stateFlag, object);
    }

    /**
     * Returns the child at index as a string. An expression is evaluated, and a plain value is
     * used as it is. Anything that is not a non-null string gives null with a syntax error, unless
     * an error was already set. A bad index always sets a syntax error, replacing any earlier one.
     */
    protected String getStringArg(int index, CObject.TokenNode tokenNode, CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag) {
        String text;
        if (tokenNode == null || tokenNode.getChildren().size() <= 0 || index < 0 || tokenNode.getChildren().size() <= index) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            return null;
        }
        CObject operand = (CObject)tokenNode.getChildren().get(index);
        if (operand instanceof CObject.Expression) {
            CObject.ResultValue resultValue = this.evaluate((CObject.Expression)operand, stateFlag);
            text = MCObject.isString(resultValue.getValue()) ? ((MCObject.MCString)resultValue.getValue()).getString() : null;
        } else {
            text = MCObject.isString(operand.getValue()) ? ((MCObject.MCString)operand.getValue()).getString() : null;
        }
        if (text == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
            }
            if (expression.errorState.error == errorSuccess) {
                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
            }
            return null;
        }
        return text;
    }

    protected String getFirstStringArg(CObject.TokenNode tokenNode, CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag) {
        return this.getStringArg(0, tokenNode, expression, stateFlag);
    }

    /**
     * The notify methods need a non-null getListener(). Each caller in this class checks it before
     * calling or posting.
     */
    protected void notifyProgramStarted(CObject.IndexedExpression indexedExpression) {
        this.getListener().onProgramStarted(indexedExpression, this);
    }

    protected void notifyOutput(CalculationCoreBase.OutputRecord outputRecord) {
        this.getListener().onOutput(outputRecord, this);
    }

    protected void notifyInputFinished(CObject.IndexedExpression indexedExpression) {
        this.getListener().onInputFinished(indexedExpression, this);
    }

    protected void notifyMenuFinished(CObject.IndexedExpression indexedExpression) {
        this.getListener().onMenuFinished(indexedExpression, this);
    }

    protected void notifyProgramFinished(CObject.IndexedExpression indexedExpression) {
        this.getListener().onProgramFinished(indexedExpression, this);
    }

    /**
     * When showResult is set, it appends a short text for each record to pendingText, each
     * followed by a comma. Results use the value's compact string, String records their label,
     * errors ERR plus the code (error 5 gives ERR5), and Menu, Graph and Table their type name.
     * Other types add an empty entry. The listener, when one is set, then receives the record on
     * the main thread.
     */
    protected void emitOutput(final CalculationCoreBase.OutputRecord outputRecord) {
        if (outputRecord == null) {
            return;
        }
        String text = "";
        if (this.showResult) {
            if (outputRecord.outputType == CalculationCoreBase.PCOutputType.PCOutputResult && outputRecord.result.getValue() != null) {
                text = outputRecord.result.getValue().toCompactString();
            } else if (outputRecord.outputType == CalculationCoreBase.PCOutputType.PCOutputString && outputRecord.label != null) {
                text = outputRecord.label;
            } else if (outputRecord.outputType == CalculationCoreBase.PCOutputType.PCOutputError) {
                text = String.format(Locale.US, "ERR%d", Integer.valueOf(outputRecord.error.getValue()));
            } else if (outputRecord.outputType == CalculationCoreBase.PCOutputType.PCOutputMenu) {
                text = "Menu";
            } else if (outputRecord.outputType == CalculationCoreBase.PCOutputType.PCOutputGraph) {
                text = "Graph";
            } else if (outputRecord.outputType == CalculationCoreBase.PCOutputType.PCOutputTable) {
                text = "Table";
            }
            // Non-negative minWidth and maxWidth add an At suffix, each truncated to an int.
            // Example: text 7 with minWidth 3.9 and maxWidth 1 becomes "7 At 3 1". Locale.US keeps
            // the digits in ASCII.
            text = outputRecord.minWidth >= 0.0f && outputRecord.maxWidth >= 0.0f ? String.format(Locale.US, "%s At %d %d", text, (int)outputRecord.minWidth, (int)outputRecord.maxWidth) : text;
            this.pendingText = this.pendingText + text + ",";
        }
        if (this.getListener() == null) return;
        // On the main looper the listener is called directly. From any other thread the call is
        // posted through MainThreadRunner.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.notifyOutput(outputRecord);
            return;
        }
        MainThreadRunner.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                ProgramExecutor.this.notifyOutput(outputRecord);
            }
        }, true);
    }

    protected void outputText(String text, CObject.TokenNode tokenNode) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputString;
        outputRecord.label = text;
        outputRecord.formatter = tokenNode;
        this.emitOutput(outputRecord);
    }

    protected void outputResultAt(CObject object, double d2, double d3, CObject.TokenNode tokenNode) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputResult;
        // A plain CObject is wrapped in a ResultValue, so the record's result is a ResultValue on
        // both paths.
        outputRecord.result = object instanceof CObject.ResultValue ? (CObject.ResultValue)object : new CObject.ResultValue(object);
        outputRecord.minWidth = (float)d2;
        outputRecord.maxWidth = (float)d3;
        outputRecord.formatter = tokenNode;
        this.emitOutput(outputRecord);
    }

    protected void outputResult(CObject object) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputResult;
        // The record has the same shape as in outputResultAt, but leaves minWidth and maxWidth as
        // the record's defaults.
        outputRecord.result = object instanceof CObject.ResultValue ? (CObject.ResultValue)object : new CObject.ResultValue(object);
        this.emitOutput(outputRecord);
    }

    protected void outputError(CUtility.ErrorCondition errorCondition, CalculationCoreBase.CallFrame coreCallFrame, CObject.ErrorState errorState) {
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputError;
        outputRecord.error = errorCondition;
        // The frame and error state are held through weak references, so the record does not keep
        // them reachable. errorState may be null, as readInputInto passes for a type mismatch.
        outputRecord.parentRef = new WeakReference<>(coreCallFrame);
        outputRecord.owner = new WeakReference<>(errorState);
        this.emitOutput(outputRecord);
    }

    /**
     * Blocks until a frame with non-empty display text arrives, then parses it with the program's
     * ParseOptions and evaluates it. Parse errors, evaluation errors and type mismatches are shown
     * and the wait repeats. When the variable is persistent, the value must have the same type
     * as the variable's current value. On a stop request it returns without assigning.
     */
    protected void readInputInto(final CObject.Variable variable, final CObject.IndexedExpression indexedExpression, CalculationCoreBase.StateFlag stateFlag, Object object) {
        CObject.ResultValue resultValue;
        while (true) {
            CalculationCoreBase.CallFrame coreCallFrame = this.pollInput();
            if (this.getGraphDirty()) {
                return;
            }
            // Frames without a target, or with empty display text, are consumed and ignored. The
            // thread sleeps as in cmdPause before polling again.
            if (coreCallFrame == null || coreCallFrame.target == null || coreCallFrame.target.getDisplayText() == null || coreCallFrame.target.getDisplayText().length() <= 0) {
                try {
                    Thread.currentThread();
                    Thread.sleep((long)(this.getScratchValue() * 1000.0));
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Input is parsed with the ParseOptions stored in the program's context, or with null
            // when the context holds something else.
            CalculationCoreBase.ParseOptions parseOptions = indexedExpression.context instanceof CalculationCoreBase.ParseOptions ? (CalculationCoreBase.ParseOptions)indexedExpression.context : null;
            CObject.Expression expression = this.createContext(coreCallFrame.target, parseOptions);
            if (expression.errorState.error != errorSuccess) {
                // Each rejected entry is reported through outputError with the failing frame, and
                // the loop waits for a new frame instead of retrying the same one.
                this.outputError(expression.errorState.error, coreCallFrame, expression.errorState);
                continue;
            }
            resultValue = this.evaluate(expression, stateFlag);
            if (resultValue.error != errorSuccess) {
                this.outputError(resultValue.error, coreCallFrame, expression.errorState);
                continue;
            }
            if (!variable.persistent || MCObject.isSameKind(variable.getValue(), resultValue.getValue())) break;
            this.outputError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE, coreCallFrame, null);
        }
        // Builds a store node (value to variable) so the assignment goes through evalStore like an
        // ordinary store.
        CObject.TokenNode tokenNode = CObject.TokenNode.create(CTokenSet.TokenEntry.create(null, CTokenSet.CTokenType.CTkType_Final2SideOp, CTokenSet.CTokenDesc.CTk_FO_Store, IntPoints.IntPoint.of(0, 1)), new ArrayList<CObject>(Arrays.asList(new CObject[]{resultValue, variable})), new CObject(MCObject.fromComplex(Complex.NAN), true));
        ((TokenEvaluator) this).evalStore(tokenNode, indexedExpression, stateFlag, object);
        // The listener is told input finished only after the store, through a post to the main
        // thread.
        if (this.getListener() != null) {
            MainThreadRunner.runOnMainThread(new Runnable(){

                @Override
                public void run() {
                    ProgramExecutor.this.notifyInputFinished(indexedExpression);
                }
            }, true);
        }
    }

    /**
     * Advances the counter from its current token until, at block depth 0, it meets an End, the
     * token whose desc ordinal equals stopDesc (0 turns this test off), or the count-th end mark
     * when count is positive. Depth is tested before it is updated, so the End of a nested Then,
     * For, While or Repeat returns depth to 0 without stopping. The counter is left on the
     * stopping token. Example: with count 1, a Disp at 3 and a mark at 4 stop it at 4.
     */
    public Object skipBlock(CObject.Expression expression, MutableInt mutableInt, int count, int stopDesc, CalculationCoreBase.StateFlag stateFlag) {
        ArrayList<CObject.TokenNode> arrayList = expression.items;
        int size = arrayList.size();
        int startIndex = mutableInt.value;
        int depth = 0;
        int endCount = 0;
        while (mutableInt.value < size) {
            CTokenSet.TokenEntry tokenEntry = arrayList.get(mutableInt.value).token;
            if (tokenEntry instanceof CTokenSet.TokenEntry) {
                if (depth == 0) {
                    if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Mark && tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                        ++endCount;
                    } else if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd && tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_End || stopDesc != 0 && tokenEntry.desc.ordinal() == stopDesc) {
                        break;
                    }
                }
                if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd || tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand) {
                    if (tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_Then && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_ForLoop && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_While && tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_Repeat) {
                        if (tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_End) {
                            --depth;
                        }
                    } else {
                        ++depth;
                    }
                }
                if (count > 0 && endCount >= count) break;
            }
            ++mutableInt.value;
        }
        // It returns the stopping token's operand, or null when the scan ran off the end.
        return mutableInt.value < arrayList.size() ? arrayList.get(mutableInt.value).operand : null;
    }

    /**
     * This is the main loop. It runs from the counter's token until the last token, a stop, the
     * stopDesc token, or count end marks when count is positive. Each token goes to entryTable by
     * type or lookupHandlers by desc, otherwise to extraTable by desc, which gets the counter and
     * may move it. Tokens with no handler are treated here: end marks are counted, End closes or
     * repeats a block, Stop sets the stop flag, Return leaves the run or its loop, and anything
     * else is a syntax error.
     */
    public CObject executeTokens(CObject.Expression expression, MutableInt mutableInt, int count, int stopDesc, CalculationCoreBase.StateFlag stateFlag) {
        ArrayList<CObject.TokenNode> arrayList = expression.items;
        int size = arrayList.size();
        int startIndex = mutableInt.value;
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        CObject.TokenNode lastResult = null;
        int endCount = 0;
        while (mutableInt.value < size && !this.getGraphDirty()) {
            CObject.TokenNode tokenNode = arrayList.get(mutableInt.value);
            CTokenSet.TokenEntry tokenEntry = tokenNode.token;
            if (tokenEntry instanceof CTokenSet.TokenEntry) {
                // A stopDesc of 0 turns this test off. On a match, the counter stays on the
                // matching token.
                if (stopDesc != 0 && tokenEntry.desc.ordinal() == stopDesc) {
                    break;
                }
                if (this.entryTable[tokenEntry.tokenType.ordinal()] == null && this.lookupHandlers[tokenEntry.desc.ordinal()] == null) {
                    if (this.extraTable[tokenEntry.desc.ordinal()] == null) {
                        if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Mark && tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp) {
                            ++endCount;
                        } else if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd && tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_End) {
                            // errorState.code is the run-time block depth, so an End with no block
                            // open is a syntax error.
                            if (expression.errorState.code <= 0) {
                                if (this.debugEnabled) {
                                    this.logMessage("*Core [%@] UnderStack Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                                }
                                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
                                return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
                            }
                            CObject.TokenSpan tokenSpan = indexedExpression != null ? indexedExpression.spans.get(mutableInt.value) : null;
                            if (indexedExpression == null) {
                                if (this.debugEnabled) {
                                    this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                                }
                                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
                                return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
                            }
                            // For While, the counter goes back to one before the While so it tests
                            // its condition again. cmdWhile then sets the depth.
                            if (tokenSpan.desc == CTokenSet.CTokenDesc.CTk_PR_While) {
                                mutableInt.value = tokenSpan.start - 1;
                            } else if (tokenSpan.desc == CTokenSet.CTokenDesc.CTk_PR_Repeat) {
                                this.cmdRepeatCheck(tokenNode, expression, mutableInt, -1, stateFlag, null);
                            } else if (tokenSpan.desc == CTokenSet.CTokenDesc.CTk_PR_ForLoop) {
                                this.cmdForNext(tokenNode, expression, mutableInt, -1, stateFlag, null);
                            } else {
                                // Any other End, such as one closing a Then or Else block, only
                                // lowers the depth.
                                --expression.errorState.code;
                            }
                            // An End clears the last result, so a result computed inside a block
                            // is not returned after the block closes unless another result token
                            // follows.
                            lastResult = null;
                        } else {
                            if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_ProgStaticCmd && tokenEntry.desc == CTokenSet.CTokenDesc.CTk_PR_Stop) {
                                this.setGraphDirty(true);
                                break;
                            }
                            if (tokenEntry.tokenType != CTokenSet.CTokenType.CTkType_ProgStaticCmd || tokenEntry.desc != CTokenSet.CTokenDesc.CTk_PR_Return) {
                                if (this.debugEnabled) {
                                    this.logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                                }
                                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
                                return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
                            }
                            CObject.TokenSpan tokenSpan = indexedExpression != null ? indexedExpression.spans.get(mutableInt.value) : null;
                            if (indexedExpression == null) {
                                if (this.debugEnabled) {
                                    this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tokenNode.token.text);
                                }
                                expression.setErrorAt(SYNTAX_ERROR, tokenNode.token);
                                return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
                            }
                            // A Return with no enclosing loop (offset 0), or whose span start is
                            // its own index, ends this run and leaves the counter on the Return.
                            if (tokenSpan.offset <= 0 || tokenSpan.start == mutableInt.value) {
                                break;
                            }
                            // Inside a loop, Return leaves only that loop. The loop opener's
                            // length is its End, so execution resumes after that End and its mark,
                            // with the depth set to one less than the End's. Example: a While at 2
                            // ending at 9 with a mark at 10 sets the counter to 10, so the next
                            // token run is 11.
                            int loopIndex = tokenSpan.start;
                            CObject.TokenSpan loopSpan = indexedExpression.spans.get(loopIndex);
                            mutableInt.value = this.skipEndExpr(loopSpan.length + 1, expression) - 1;
                            expression.errorState.code = indexedExpression.spans.get(loopSpan.length).offset - 1;
                        }
                    } else {
                        // extraTable handlers receive the counter and count. Any error they set
                        // ends the run with a result carrying that error.
                        this.extraTable[tokenEntry.desc.ordinal()].apply(this, tokenNode, expression, mutableInt, count, stateFlag, null);
                        if (expression.errorState.error != errorSuccess) {
                            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
                        }
                        lastResult = null;
                    }
                } else {
                    (this.entryTable[tokenEntry.tokenType.ordinal()] != null ? this.entryTable[tokenEntry.tokenType.ordinal()] : this.lookupHandlers[tokenEntry.desc.ordinal()]).apply(this, tokenNode, expression, stateFlag, null);
                    // The handler just applied came from entryTable when it has one for this type,
                    // and otherwise from lookupHandlers. It is not given the counter, so it cannot
                    // jump. Any error it sets ends the run.
                    if (expression.errorState.error != errorSuccess) {
                        return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
                    }
                    // only a standalone result token replaces the last result
                    if (tokenEntry.tokenType == CTokenSet.CTokenType.CTkType_Value && tokenEntry.desc == CTokenSet.CTokenDesc.CTk_Result) {
                        lastResult = tokenNode;
                    }
                }
                // A positive count stops the run after that many end marks. runProgram passes -1,
                // so only the end of the tokens or a stop ends its run.
                if (count > 0 && endCount >= count || this.getGraphDirty()) {
                    break;
                }
                // A garbage collection is requested after each token that does not end the loop.
                System.gc();
            }
            ++mutableInt.value;
        }
        // When no result token was seen, or an error is set, this falls back to the operand at the
        // counter, or null past the end.
        if (expression.errorState.error == errorSuccess && lastResult != null) {
            return lastResult.operand;
        }
        return mutableInt.value < arrayList.size() ? arrayList.get(mutableInt.value).operand : null;
    }

    /**
     * Runs one program to completion on the calling thread and returns its last result, with the
     * program in the result's data. It marks a run as active and adds one nesting level for
     * cmdCallProgram's limit. It shows the program text as status and starts at token 0 with a
     * reset error state. Status text, block depth and nesting count are restored afterwards, so a
     * nested call returns its caller to the same state.
     */
    public CObject.ResultValue runProgram(CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag) {
        this.setSyncing(true);
        this.setErrorCode(this.getErrorCode() + 1);
        CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), expression.text);
            }
            expression.setError(SYNTAX_ERROR, 0);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        String statusText = this.getStatusText();
        this.setStatusText(expression.text);
        int savedCode = expression.errorState.code;
        expression.errorState.reset();
        // indices is an identity map from position to token index, built once with ten spare
        // slots.
        if (indexedExpression.indices == null) {
            indexedExpression.indices = new int[expression.items.size() + 10];
            for (int i = 0; i < expression.items.size(); ++i) {
                indexedExpression.indices[i] = i;
            }
        }
        // Both builders return at once after the first run, so the label map and spans are shared
        // by all later runs and nested calls of this program.
        this.buildLabels(indexedExpression);
        this.buildControlFlow(indexedExpression);
        MutableInt mutableInt = new MutableInt(0);
        // The counter is attached to the error state only while tokens execute, and it is detached
        // again below.
        expression.errorState.setCounter(mutableInt);
        // A count of -1 and a stopDesc of 0 run the whole program with no end-mark or token limit.
        // A null state flag is replaced by a new one.
        CObject cObject = this.executeTokens(expression, mutableInt, -1, 0, stateFlag == null ? CalculationCoreBase.StateFlag.create() : stateFlag);
        // After a stop, the returned object's value becomes the string Stop.
        if (this.getGraphDirty() && cObject != null) {
            cObject.setValue(new MCObject.MCString("Stop"));
        }
        expression.errorState.setCounter(null);
        expression.errorState.code = savedCode;
        this.setStatusText(statusText);
        this.setErrorCode(this.getErrorCode() - 1);
        CObject.ResultValue resultValue;
        if (cObject instanceof CObject.ResultValue) {
            resultValue = (CObject.ResultValue)cObject;
        } else {
            resultValue = new CObject.ResultValue(cObject);
        }
        resultValue.data = expression;
        return resultValue;
    }

    /**
     * This is the top-level entry. It returns null while a run is active, so nested programs go
     * through runProgram instead. It clears pendingText and the nesting count and resets each mode
     * flag. It then announces the start to the listener and as a "Prgm" record carrying the
     * program text, runs the program, announces the finish, and resets the flags again.
     */
    public CObject.ResultValue startProgram(CObject.Expression expression, CalculationCoreBase.StateFlag stateFlag) {
        boolean syncing = this.getSyncing();
        if (syncing) {
            return null;
        }
        this.pendingText = "";
        this.setErrorCode(0);
        this.setSyncing(true);
        this.setGraphDirty(false);
        this.setAutoRange(false);
        this.setVerbose(false);
        this.setDebugOutput(false);
        this.setStrictMode(false);
        final CObject.IndexedExpression indexedExpression = expression instanceof CObject.IndexedExpression ? (CObject.IndexedExpression)expression : null;
        if (indexedExpression == null) {
            if (this.debugEnabled) {
                this.logMessage("*Core [%@] PRGM == null Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), expression.text);
            }
            expression.setError(SYNTAX_ERROR, 0);
            return new CObject.ResultValue(expression.errorState.error, expression.errorState.startPos);
        }
        if (this.getListener() != null) {
            MainThreadRunner.runOnMainThread(new Runnable(){

                @Override
                public void run() {
                    ProgramExecutor.this.notifyProgramStarted(indexedExpression);
                }
            }, true);
        }
        CalculationCoreBase.OutputRecord outputRecord = new CalculationCoreBase.OutputRecord();
        outputRecord.outputType = CalculationCoreBase.PCOutputType.PCOutputString;
        outputRecord.done = true;
        outputRecord.label = String.format("Prgm %s", expression.text);
        this.emitOutput(outputRecord);
        CObject.ResultValue resultValue = this.runProgram(expression, stateFlag);
        if (this.getListener() != null) {
            MainThreadRunner.runOnMainThread(new Runnable(){

                @Override
                public void run() {
                    ProgramExecutor.this.notifyProgramFinished(indexedExpression);
                }
            }, true);
        }
        // Clearing syncing on this path lets the next startProgram go ahead.
        this.setSyncing(false);
        this.setAutoRange(false);
        this.setVerbose(false);
        this.setDebugOutput(false);
        this.setStrictMode(false);
        return resultValue;
    }

}
