/*
 * Models the objects the calculation core passes around: a base that pairs a token type with an
 * MCObject value, plus nested kinds for parsed tokens, parse results, expressions, results,
 * variables and a text editor. Editor keeps the expression text, cursor and selection. It moves
 * through the text a whole token at a time via CTokenSet.matchToken and parseToken, and its
 * findSequence and scanBalanced methods split a bracketed argument list into boundary positions.
 * Expression and ParseResult record failures in an ErrorState, and Expression.setError turns a
 * token index into a character position using the parse result's token list. Every clone() routes
 * through CObject.copy, which Editor and Variable extend to carry their own fields.
 */
package com.ralrotec.calculationcore;

import android.util.MutableBoolean;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Base for every node the core handles, holding only a token type and a value; copy() is the
 * single duplication path that clone() here and in each nested subclass leads to.
 */
public class CObject extends MCBase implements Cloneable {
    /**
     * A parsed token with an optional operand and child nodes.
     */
    public static class TokenNode extends CObject {
        public CTokenSet.TokenEntry token;
        public CObject operand;

        /**
         * Stays null until needed: create leaves it null for a null or empty list, and getChildren
         * allocates it on first use.
         */
        private ArrayList<CObject> children;

        public TokenNode() {
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Goes through CObject.copy, which carries the value and token type over.
            return super.copy();
        }

        /**
         * A non-empty children list is copied into a new ArrayList, so later changes to the
         * caller's list do not reach the node; null or empty input leaves children null.
         */
        public static TokenNode create(CTokenSet.TokenEntry token, ArrayList children, CObject operand) {
            TokenNode node = new TokenNode();
            node.token = token;
            if (children != null && children.size() > 0) {

                node.children = new ArrayList<>(children);
            }

            node.operand = operand;
            return node;
        }

        /**
         * Never returns null; the first call on a node without children stores an empty list, so
         * elements added through the returned list stay on the node.
         */
        public ArrayList<CObject> getChildren() {
            if (children != null) return children;

            return children  = new ArrayList<>();
        }

        /**
         * Keeps the given reference as is; passing null is allowed, and the next getChildren call
         * replaces it with an empty list.
         */
        public void setChildren(ArrayList<CObject> children)
        {
            this.children = children;
        }
    }

    /**
     * Outcome of one parse: the token list, weak references to the owner and editor, an ErrorState
     * and four status flags that this class only exposes for reading.
     */
    public static class ParseResult extends CObject {
        public boolean isEvaluated() {
            return evaluated;
        }

        public boolean isFailed() {
            return failed;
        }

        public boolean isDone() {
            return done;
        }

        public boolean isStopped() {
            return stopped;
        }

        public ArrayList<CTokenSet.TokenEntry> tokens = new ArrayList<>();
        /**
         * Weak references, so a kept parse result does not hold the owner or editor reachable on
         * its own.
         */
        public WeakReference<Object> ownerRef;
        public WeakReference<Editor> editorRef;
        public ErrorState errorState = new ErrorState();

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.copy();
        }

        /**
         * Note the argument order, end before start; both positions are stored as given, without
         * looking at the token list.
         */
        public void setError(CUtility.ErrorCondition error, int endPos, int startPos) {
            errorState.error = error;
            errorState.endPos = endPos;
            errorState.startPos = startPos;
        }

        protected boolean failed;
        protected boolean stopped;
        protected boolean done;
        protected boolean evaluated;
    }

    /**
     * An Expression that counts as ready from construction; its constructor is package-private, so
     * only code in this package creates one.
     */
    public static class IndexedExpression extends Expression {
        public int[] indices;
        public ArrayList<TokenSpan> spans;
        public HashMap map;

        IndexedExpression() {
            ready = true;
        }
    }

    public static class TokenSpan {
        public int start;
        public int end;
        public int length;
        public int offset;
        public CTokenSet.CTokenDesc desc = CTokenSet.CTokenDesc.CTk_None;
        /**
         * Sets start, end and length all to num, so of(4) gives start = end = length = 4; offset
         * stays 0 and desc stays CTk_None.
         */
        public static TokenSpan of(int num) {
            final TokenSpan span = new TokenSpan();
            span.length = span.end = span.start = num;
            return span;
        }
    }

    /**
     * Holds the expression text with a cursor and selection, and does token-aware navigation and
     * argument scanning over that text.
     */
    public static class Editor extends CObject implements Cloneable {
        /**
         * Static, so one flag is shared by every editor.
         */
        public static boolean debugMode;
        /**
         * Each scanning or navigation method fills this with CTokenSet.forCoreType() when it is
         * null; duplicate shares the same instance with the copy.
         */
        public CTokenSet tokens;

        public static final CTokenSet.CTokenStatus successStatus = CTokenSet.CTokenStatus.CToken_SUCCESS;
        public static final CTokenSet.CTokenStatus syntaxStatus = CTokenSet.CTokenStatus.CToken_SYNTAX;
        public static final CUtility.ErrorCondition syntaxError = CUtility.ErrorCondition.TI_ERROR_SYNTAX;

        public static final CUtility.ErrorCondition successError = CUtility.ErrorCondition.TI_SUCCESS;


        protected String text;
        /**
         * Number of characters selected from the cursor onward, as replaceSelection removes
         * substring(cursor, cursor + selLength).
         */
        protected int selLength;
        /**
         * setCursor keeps this within 0..text.length().
         */
        protected int cursor;

        public Editor() {
            super();
            text = "";
            cursor = 0;
            init();
        }

        /**
         * The cursor starts at 0 whatever txt holds.
         */
        public Editor(String txt) {
            super();
            this.text = txt;
            cursor = 0;
            init();
        }

        @Override
        public CObject copy() throws CloneNotSupportedException {
            return this.duplicate();
        }

        public CObject.Editor duplicate() throws CloneNotSupportedException {
            // Calls CObject.copy through super; calling this.copy() would come back here and
            // recurse without end.
            final CObject.Editor clone = (Editor) (super.copy());
            clone.setValue(this.getCoreValue());

            // Text must be assigned before setCursor, which clamps against the clone's text.
            clone.text = this.text;
            clone.setCursor(this.cursor);
            clone.selLength = this.selLength;
            clone.tokens = this.tokens;
            return clone;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return duplicate();
        }

        /**
         * Hook called last by both constructors; under Java rules an override runs before the
         * subclass's own field initializers.
         */
        protected void init() {
            return;
        }

        public synchronized String getText() {
            return text;
        }

        /**
         * Returns the stored text unchanged, the same as getText.
         */
        public synchronized String getDisplayText() {
            return text;
        }

        public synchronized void setText(String txt) {
            this.text = txt;

            // Only a cursor past the new end is pulled back; selLength is left untouched and may
            // now reach past the text.
            if (cursor > this.text.length()) cursor = this.text.length();
        }

        public synchronized int getCursor() {
            return cursor;
        }

        public synchronized int getSelectionLength() {
            return selLength;
        }

        /**
         * Same value as getSelectionLength.
         */
        public synchronized int getSelectionSize() {
            return selLength;
        }

        public synchronized void setSelLength(int len) {
            this.selLength = len;
        }

        /**
         * Splits a bracketed list whose opening mark is at start.value into boundaries: arr[0] is
         * start.value, then each top-level separator and finally the closing bracket. A closing
         * bracket directly followed by another bracket is recorded as an extra boundary;
         * usedBrackets counts these and var gets the arr index of the first. Returns null on
         * unbalanced marks, a colon in range, or when len > 0 and the number of boundaries after
         * arr[0] differs from len.
         */
        public ArrayList<Number> findSequenceWithStats(
          MutableInt start, int limit, int len,
          ArrayList<MutableInt> tokenRanges,
          MutableInt usedBrackets, MutableInt var,
          MutableBoolean closesOuter
        ) {
            // Only a capacity hint; the list grows as boundaries are added.
            final ArrayList<Number> arr = new ArrayList<>(len > 0 ? len : 1);

            // tokenRanges is used only when it has an entry for every offset below limit; an entry
            // of 1 means scan from that offset, any other value is a span length to jump over.
            final boolean useTokenRanges = tokenRanges != null && tokenRanges.size() >= limit;
            if (tokens == null) tokens = CTokenSet.forCoreType();

            final MutableInt scanOffset = new MutableInt(start.value);
            int matchStatus;

            // Both counters are reset before the loop, so they hold defined values even when null
            // comes back early.
            var.value = 0;
            usedBrackets.value = 0;
            // With the start position as arr[0], arr.size() - 1 is the number of boundaries found,
            // which the len checks compare against.
            arr.add(new Integer(scanOffset.value)); // insert begin pos

            // Example with the opener at 1, a top-level separator at 3 and the closing bracket at
            // 5, len 2: the first scan from 2 stops at 3, giving [1, 3]; scanOffset becomes 3, the
            // scan from 4 stops at 5 with fCloseOuter set, giving [1, 3, 5], and the size check
            // returns it.
            while (scanOffset.value < limit) {
                final MutableBoolean fCloseOuter = new MutableBoolean(false);

                final int prevScanPos = scanOffset.value;
                if (!useTokenRanges || tokenRanges.get(scanOffset.value).value == 1) {
                    matchStatus = scanBalanced(scanOffset.value + 1, limit, tokenRanges, fCloseOuter, closesOuter);
                }
                else {
                    // Jump rule: an entry of 4 at offset 10 gives 10 + 4 - 1 = 13; if that
                    // character is the closing bracket the list ends there.
                    matchStatus = scanOffset.value + tokenRanges.get(scanOffset.value).value - 1;
                    if (matchStatus < text.length() && text.charAt(matchStatus) == tokens.closeBracket) {
                        fCloseOuter.value = true;
                    }
                }
                // When the closing bracket is directly followed by an opening bracket, the list
                // continues: the close is recorded, fCloseOuter is cleared and scanning resumes
                // from that opening bracket. When it is followed by another closing bracket, the
                // first is recorded but fCloseOuter stays set, so the loop ends on the second.
                if (fCloseOuter.value) {
                    final int next = matchStatus + 1;
                    if (next < text.length() && text.charAt(next) == tokens.openBracket) {
                        fCloseOuter.value = false;
                        arr.add(new Integer(matchStatus));
                        usedBrackets.value = usedBrackets.value + 1;
                        // Only the first chained bracket sets var, so it points at the earliest
                        // one in arr.
                        if (usedBrackets.value == 1) var.value = arr.size() - 1;
                        matchStatus = next;
                    }
                    else if (next < text.length() && text.charAt(next) == tokens.closeBracket) {
                        arr.add(new Integer(matchStatus));
                        usedBrackets.value = usedBrackets.value + 1;
                        if (usedBrackets.value == 1) var.value = arr.size() - 1;
                        matchStatus = next;
                    }
                }
                // scanBalanced reports a mismatch by returning start - 1, which equals
                // prevScanPos, so this check is how errors become null.
                if (matchStatus == prevScanPos) return null;
                // scanBalanced sets this flag when it meets a colon, which ends the whole search
                // with null.
                if (closesOuter.value) return null;
                arr.add(new Integer(matchStatus));
                // Set one short, so that the increment below lands on the boundary just recorded
                // and the next scan starts right after it.
                scanOffset.value = matchStatus - 1;

                // Once len boundaries are collected the last one must be the closing bracket;
                // reaching len at a separator means too many arguments.
                if (len > 0 && arr.size() - 1 == len) {
                    if (!fCloseOuter.value) return null;
                    return arr;
                }
                if (!fCloseOuter.value) {
                    scanOffset.value = scanOffset.value + 1;
                }
                else {
                    if (len > 0 && arr.size() - 1 == len) return null;
                    break;
                }
            }
            // Without a length constraint (len <= 0), any list collected up to limit or the
            // closing bracket is accepted.
            if (len <= 0 || arr.size() - 1 == len) {
                return arr;
            }
            return null;
        }

        /**
         * Walks from start toward lim with a stack of open marks. A closeMarkFlags value of 1
         * marks an opener, pushed as its character code; any other nonzero value must equal the
         * code on top of the stack, that is, the opener it closes. Returns the first top-level
         * argSeparator or closeBracket (closes is set for the latter) or lim; returns start - 1 on
         * a mismatch or an unclosed opener, and start with hasNewToken set on a colon at any
         * depth. tokenRanges is not read.
         */
        public int scanBalanced(int start, int lim, ArrayList<MutableInt> tokenRanges, // not used here
                                MutableBoolean closes, MutableBoolean hasNewToken) {
            if (tokens == null) tokens = CTokenSet.forCoreType();
            final String text = this.text;
            final CTokenSet tokens = this.tokens;
            int pos = start;

            closes.value = false;

            final ArrayList list = new ArrayList();
            hasNewToken.value = false;

            while (pos < lim) {
                final char ch = text.charAt(pos);

                if (ch == tokens.colonChar) {
                    hasNewToken.value = true;
                    return start;
                }
                if (ch == tokens.argSeparator && list.size() <= 0) {
                    break;
                }
                if (ch == tokens.closeBracket && list.size() <= 0) {
                    closes.value = true;
                    break;
                }
                // Only character codes below 256 are looked up in closeMarkFlags; higher ones pass
                // as plain characters.
                if (ch < 256 && tokens.closeMarkFlags[ch] != 0) {
                    if (tokens.closeMarkFlags[ch] == 1) {
                        list.add(new Integer(ch));
                    }
                    else if (list.size() > 0 && tokens.closeMarkFlags[ch] == ((Number) list.get(list.size() - 1)).intValue()) {
                        list.remove(list.size() - 1);
                    }
                    else {
                        return start - 1; // error
                    }
                }
                pos++;
            }
            // Reaching lim with openers still on the stack counts as unbalanced.
            if (list.size() > 0) return start - 1; // error
            return pos;
        }

        /**
         * Same boundary scheme as findSequenceWithStats, but it scans with scanBalancedAlt, ends
         * on closeParenChar, does not chain consecutive brackets and keeps no counters; closeOuter
         * reports a colon.
         */
        public ArrayList<Number> findSequenceWithList(
                MutableInt start, int limit, int len,
                ArrayList<MutableInt> tokenRanges,
                MutableBoolean closeOuter
        ) {
            final ArrayList<Number> arr = new ArrayList<>(len > 0 ? len : 1);

            final boolean useTokenRanges = tokenRanges != null && tokenRanges.size() >= limit;
            if (tokens == null) tokens = CTokenSet.forCoreType();

            final MutableInt scanOffset = new MutableInt(start.value);
            int matchStatus;

            arr.add(new Integer(scanOffset.value)); // insert begin pos
            while (scanOffset.value < limit) {
                final MutableBoolean fCloseOuter = new MutableBoolean(false);

                final int prevScanPos = scanOffset.value;
                if (!useTokenRanges || tokenRanges.get(scanOffset.value).value == 1) {
                    matchStatus = scanBalancedAlt(scanOffset.value + 1, limit, tokenRanges, fCloseOuter, closeOuter);
                }
                else {
                    // An entry of 4 at offset 10 jumps to 13; landing on closeParenChar ends the
                    // list.
                    matchStatus = scanOffset.value + tokenRanges.get(scanOffset.value).value - 1;
                    if (matchStatus < text.length() && text.charAt(matchStatus) == tokens.closeParenChar) {
                        fCloseOuter.value = true;
                    }
                }
                // start - 1 from scanBalancedAlt equals prevScanPos, so a mismatch returns null
                // here.
                if (matchStatus == prevScanPos) return null;
                if (closeOuter.value) return null;
                arr.add(new Integer(matchStatus));
                scanOffset.value = matchStatus - 1;

                if (len > 0 && arr.size() - 1 == len) {
                    if (!fCloseOuter.value) return null;
                    return arr;
                }
                if (!fCloseOuter.value) {
                    scanOffset.value = scanOffset.value + 1;
                }
                else {
                    if (len > 0 && arr.size() - 1 == len) return null;
                    break;
                }
            }
            if (len <= 0 || arr.size() - 1 == len) {
                return arr;
            }
            return null;
        }

        /**
         * Identical to scanBalanced except that an unnested closeParenChar, not closeBracket, ends
         * the scan and sets closes.
         */
        public int scanBalancedAlt(int start, int lim, ArrayList<MutableInt> tokenRanges, // not used here
                                   MutableBoolean closes, MutableBoolean hasNewToken) {
            if (tokens == null) tokens = CTokenSet.forCoreType();
            final String text = this.text;
            final CTokenSet tokens = this.tokens;
            int pos = start;

            closes.value = false;

            final ArrayList list = new ArrayList();
            hasNewToken.value = false;

            while (pos < lim) {
                final char ch = text.charAt(pos);

                if (ch == tokens.colonChar) {
                    hasNewToken.value = true;
                    return start;
                }
                if (ch == tokens.argSeparator && list.size() <= 0) {
                    break;
                }
                if (ch == tokens.closeParenChar && list.size() <= 0) {
                    closes.value = true;
                    break;
                }
                if (ch < 256 && tokens.closeMarkFlags[ch] != 0) {
                    if (tokens.closeMarkFlags[ch] == 1) {
                        list.add(new Integer(ch));
                    }
                    else if (list.size() > 0 && tokens.closeMarkFlags[ch] == ((Number) list.get(list.size() - 1)).intValue()) {
                        list.remove(list.size() - 1);
                    }
                    else {
                        return start - 1; // error
                    }
                }
                pos++;
            }
            if (list.size() > 0) return start - 1; // error
            return pos;
        }

        /**
         * With no token ranges, every argument is scanned character by character through
         * scanBalancedAlt.
         */
        public ArrayList<Number> findSequence(
          MutableInt start, int limit, int len,
          MutableBoolean closeOuter
        ) {
            return findSequenceWithList(start, limit, len, null, closeOuter);
        }

        /**
         * Clamps into 0..text.length(): -3 becomes 0, and length + 5 becomes length.
         */
        public void setCursor(int pos) {
            synchronized (this) {
                if (pos > text.length()) pos = text.length();
                if (pos < 0) pos = 0;
                this.cursor = pos;
            }
        }

        /**
         * Pulls an overshooting cursor back to the new end like setText, but without taking the
         * editor's lock.
         */
        public void setTextValue(String text) {
            if ((Object) text instanceof StringBuilder) {
                this.text = new String(text.toString());
            }
            else this.text = text;
            if (cursor > this.text.length()) cursor = this.text.length();
        }

        /**
         * With a selection, or with preSelected set, replaces selLength characters from the
         * cursor; preSelected with nothing selected is a plain insertion. Otherwise the single
         * token at the cursor is overwritten: moveForward finds its end, that span is replaced,
         * and the cursor returns to its start. Afterwards a non-empty text moves the cursor past
         * one token (or one character) of what was inserted.
         */
        public void replaceSelection(String text, boolean preSelected) {
            synchronized (this) {
                if (selLength <= 0 && !preSelected) {
                    final int start = cursor;
                    // moveForward moves the cursor itself; its return value is taken as the end of
                    // the span to overwrite.
                    final int end = moveForward();
                    int actualStart = start;

                    if (actualStart >= this.text.length() + 1) {
                        actualStart = this.text.length();
                        cursor = actualStart;
                    }

                    // Example: cursor 2 on a token of length 3 gives end 5 and range (2, 3), so
                    // characters 2 to 4 are replaced; at the end of the text moveForward stays at
                    // length, the span is empty, and the text is appended.
                    IntPoints.IntPoint rawRange = IntPoints.IntPoint.of(actualStart, Math.max(end - actualStart, 0));
                    this.text = this.text.substring(0, rawRange.getCoordX()) + text + this.text.substring(rawRange.getCoordX() + rawRange.getCoordY());
                    cursor = actualStart;
                }
                else {
                    this.text = this.text.substring(0, cursor) + text + this.text.substring(cursor + selLength);
                    selLength = 0;	// selection has been deleted
                }
                // Only one token is stepped over, so inserting several tokens leaves the cursor
                // after the first of them.
                if (text.length() > 0) moveForward();
            }
        }

        /**
         * Removes the selection if there is one, otherwise the token at the cursor; the cursor
         * stays at the start of the removed span.
         */
        public void deleteSelection() {
            this.replaceSelection("", false);
        }

        /**
         * Snaps atPos to the nearer edge of a token that covers it. Lengths are tried from
         * maxTokenLength down, matching at atPos - len; the code treats the startPos left by
         * matchToken plus one as the position just past the match. The first match ending at or
         * after atPos wins, and ties go to the end. Example: atPos 5 inside a token starting at 3
         * with length 4 leaves startPos at 6; the end gap 7 - 5 = 2 is not larger than the start
         * gap 5 - 3 = 2, so the cursor moves to 7.
         */
        public int moveCursorToToken(int atPos) {
            if (tokens == null) tokens = CTokenSet.forCoreType();

            CTokenSet.TokenEntry theTK = null;
            cursor = atPos;
            for (int len = tokens.maxTokenLength; len >= 1; --len) {
                final MutableInt startPos = new MutableInt(cursor - len);

                if (startPos.value < 0) continue;
                final MutableInt outStatus = new MutableInt(successStatus.getCode());

                final Object obj = tokens.matchToken(this, startPos, outStatus, true);
                if (outStatus.value == successStatus.getCode() && obj != null && startPos.value >= cursor) {
                    if (startPos.value + 1 - atPos <= atPos - ((CTokenSet.TokenEntry) obj).range.getCoordX()) {
                        setCursor(startPos.value + 1);
                    }
                    else {
                        setCursor(startPos.value + 1 - ((CTokenSet.TokenEntry) obj).range.getCoordY());
                    }
                    theTK = (CTokenSet.TokenEntry) obj;
                    break;
                }
            }
            // No covering token: the cursor stays at atPos, clamped into the text.
            if (theTK == null) setCursor(atPos);
            if (cursor < 0) {
                setCursor(0);
            }
            else if (cursor > text.length()) {
                setCursor(text.length());
            }
            return cursor;
        }

        /**
         * Steps back over the longest token that ends right at the cursor, meaning one whose match
         * leaves startPos at cursor - 1 or beyond; with none it steps back one character. Example:
         * cursor 5 with a three-character token at 2..4 moves to 2.
         */
        public int moveBackOneToken() {
            if (tokens == null) tokens = CTokenSet.forCoreType();

            int diff = 1;
            for (int len = tokens.maxTokenLength; len >= 1; --len) {
                final MutableInt startPos = new MutableInt(cursor - len);

                if (startPos.value < 0) continue;
                final MutableInt outStatus = new MutableInt(successStatus.getCode());

                final Object obj = tokens.matchToken(this, startPos, outStatus, true);
                if (outStatus.value == successStatus.getCode() && obj != null && startPos.value >= cursor - 1) {
                    // Every length is tried and the largest match is kept, so a longer token beats
                    // a shorter one that ends at the same place.
                    diff = Math.max(diff, len);
                }
            }
            setCursor(cursor - diff);
            if (cursor < 0) setCursor(0);
            return cursor;
        }

        /**
         * Advances by the length of the token at the cursor, or by one character when none
         * matches, then clamps to the text end; e.g. cursor 3 on a token of length 2 moves to 5.
         */
        public int moveForward() {
            if (tokens == null) tokens = CTokenSet.forCoreType();

            final MutableInt startPos = new MutableInt(cursor);

            final MutableInt outStatus = new MutableInt(successStatus.getCode());

            final Object obj = tokens.matchToken(this, startPos, outStatus, true);
            if (outStatus.value == successStatus.getCode() && obj != null) { // token found
                setCursor(cursor + ((CTokenSet.TokenEntry) obj).range.getCoordY());
            }
            else { // no token found, advance by one character
                setCursor(cursor + 1);
            }
            if (cursor > text.length()) setCursor(text.length());
            return cursor;
        }

        /**
         * Walks back from atPos token by token, at most about 100 characters, looking for the
         * nearest Command, LeftFunction or ProgCommand token where the parenthesis balance is
         * zero. Returns it with its range start set to where it was found, or null for atPos <= 0,
         * a colon, or no match. The cursor is borrowed by moveBackOneToken and restored on every
         * exit, so callers see it unchanged.
         */
        public CTokenSet.TokenEntry findCommandAt(int atPos, boolean treatMarkupAsAlpha) {
            if (atPos <= 0) return null;
            if (tokens == null) tokens = CTokenSet.forCoreType();

            final int strLen = text.length();
            final int lastPos = cursor;

            // initialize
            cursor = atPos;
            // moveBackOneToken works on the cursor, so the cursor is pointed at atPos just for
            // this step and then restored.
            int beginPos = moveBackOneToken();
            cursor = lastPos;

            // scan back at most 100 positions
            final int startPos = beginPos > 100 ? beginPos - 100 : 0;
            int iter = 0;
            int parentheses = 0;
            int prevMark;

            for (; beginPos >= startPos; beginPos = prevMark) {
                // Bounds the number of steps by the text length as a guard against looping.
                if (++iter > strLen) return null;

                char lastChar = 0;
                if (beginPos >= 0 && beginPos < strLen) {
                    lastChar = text.charAt(beginPos);
                }

                // A colon ends the search with no command.
                if (lastChar == tokens.colonChar) return null;
                // Walking backwards, a ')' opens a group, and tokens do not count again until its
                // '(' brings the balance back to zero.
                if (lastChar == ')') {
                    parentheses++;
                }
                else if (lastChar == '(') {
                    parentheses--;
                }

                if (parentheses == 0) {
                    final MutableInt offset = new MutableInt(beginPos);

                    final MutableInt outStatus = new MutableInt(successStatus.getCode());
                    final Object obj = tokens.parseToken(this, offset, outStatus, true);
                    final boolean isToken = obj instanceof CTokenSet.TokenEntry;
                    final CTokenSet.TokenEntry match = isToken ? (CTokenSet.TokenEntry) obj : null;

                    // offset is reset because parseToken may have moved it and matchMarkupToken
                    // must start from the same position.
                    offset.value = beginPos;
                    // A markup match makes the token ineligible only when treatMarkupAsAlpha is
                    // true; otherwise the type check alone decides.
                    if ((tokens.matchMarkupToken(this, offset, outStatus, true) == null || !treatMarkupAsAlpha) && isToken
                            && outStatus.value == successStatus.getCode()
                            && (match.tokenType == CTokenSet.CTokenType.CTkType_Command
                            || match.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction
                            || match.tokenType == CTokenSet.CTokenType.CTkType_ProgCommand)) {
                        // Changes the range start of the entry returned by parseToken, keeping its
                        // length.
                        match.range = IntPoints.IntPoint.of(beginPos, match.range.getCoordY());
                        return match;
                    }
                }
                final int lastMark = cursor;
                cursor = beginPos;
                prevMark = moveBackOneToken();
                // A step back over several characters skips some of them, so the parentheses among
                // them (between beginPos and prevMark, both excluded) are counted here as well.
                if ((beginPos - prevMark) > 1) {
                    boolean significance = false;
                    int parenCounter = 0;
                    for (int i = (beginPos - 1); i > prevMark; i--) {
                        char testChar = 0;
                        if (i >= 0 && i < strLen) {
                            testChar = text.charAt(i);
                        }
                        if (testChar == ')') {
                            parentheses++;
                            parenCounter++;
                        }
                        else if (testChar == '(') {
                            parentheses--;
                            parenCounter--;
                            significance = true;
                        }
                    }
                    // If the skipped characters hold an opening parenthesis and leave the balance
                    // at zero with more opens than closes among them, one more token is stepped
                    // over; at the start of the text the search gives up.
                    if (significance && parentheses == 0 && parenCounter < 0) {
                        if (cursor == 0) {
                            cursor = lastMark;
                            return null;
                        }
                        prevMark = moveBackOneToken();
                    }
                    else if (significance && parentheses == -1) {
                        parentheses = 0;
                    }
                }
                cursor = lastMark;
                // Stops once both positions sit at the start of the text and no further step is
                // possible.
                if (beginPos == prevMark && prevMark == 0) {
                    break;
                }
            }
            return null;
        }

        public CTokenSet.TokenEntry findCommandAtCursor(boolean treatMarkupAsAlpha) {
            return findCommandAt(cursor, treatMarkupAsAlpha);
        }
    }

    /**
     * Variable starts as CVariable_Default, and cloneVariable copies the status across.
     */
    public enum CVariableStatus {
        CVariable_Default,
        CVariable_System,
        CVariable_UserAwaiting,
        CVariable_UserDefined
    }

    public enum CVariableSaveMode {
        CVariableSave_Default,
        CVariableSave_NonSave,
        CVariableSave_NonNil
    }

    /**
     * CTkType_None by default, CTkType_Value for results and value-carrying objects,
     * CTkType_Variable for variables.
     */
    public CTokenSet.CTokenType tokenType;

    /**
     * Private, yet ResultValue and Variable write it directly as nested classes may, which
     * bypasses any setValue override.
     */
    private MCObject value;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public CObject() {
        tokenType = CTokenSet.CTokenType.CTkType_None;
        value = null;
    }

    public CObject(MCObject value, boolean tokenTypeAsValue) {
        tokenType = tokenTypeAsValue ? CTokenSet.CTokenType.CTkType_Value : CTokenSet.CTokenType.CTkType_None;
        this.value = value;
    }

    /**
     * Overridable: Variable replaces null with 0.0 and passes the value on.
     */
    public void setValue(MCObject value) {
        this.value = value;
    }

    public MCObject getValue() {
        return value;
    }

    /**
     * Variable does not override this, so it is always a plain store, with no null replacement and
     * no passing on.
     */
    public void setCoreValue(MCObject value) {
        this.value = value;
    }

    /**
     * Always the stored field, whereas Variable.getValue may return its coreVar instead.
     */
    public MCObject getCoreValue() {
        return this.value;
    }

    public CObject copy() throws CloneNotSupportedException {
        final CObject object = (CObject) super.clone();
        // setValue is virtual, so a subclass's override runs on the copy here.
        object.setValue(value);
        object.tokenType = tokenType;
        return object;
    }

    /**
     * Error report shared by parsing and evaluation; positions of -1 mean no location is known.
     */
    public static class ErrorState {
        public CUtility.ErrorCondition error;
        public CUtility.ErrorCondition lastError;
        public int code;
        public int startPos;
        public int endPos;
        public String detail;
        public String message;
        protected boolean busy;
        /**
         * Only set or cleared here, never read.
         */
        private MutableInt counter;

        public synchronized void setBusy(boolean isBusy) {
            busy = isBusy;
        }

        public ErrorState() {
            reset();
        }

        /**
         * detail is not cleared, so it survives a reset.
         */
        public void reset() {
            error = CUtility.ErrorCondition.TI_SUCCESS;
            lastError = CUtility.ErrorCondition.TI_SUCCESS;
            code = 0;
            counter = null;

            message = null;

            startPos = endPos = -1;

            setBusy(false);
        }

        public void setCounter(MutableInt counter) {
            this.counter = counter;
        }

        /**
         * Copies the error codes, positions and detail, but not message, busy or counter.
         */
        public void copyFrom(ErrorState other) {
            this.error = other.error;
            this.lastError = other.lastError;
            this.code = other.code;
            this.startPos = other.startPos;
            this.endPos = other.endPos;
            this.detail = other.detail;
        }
    }

    /**
     * A parsed expression: its token nodes, text, bindings, variables and the ParseResult it came
     * from.
     */
    public static class Expression extends CObject {
            public ArrayList<TokenNode> items = new ArrayList<TokenNode>();
        public WeakReference<Object> owner;
        public String text;
        public Object extra;
            public HashMap<Object, MCObject> bindings;
        public Object context;
        public ParseResult parseState;

        public ArrayList<Variable> variables;

        public Editor editor;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.copy();
        }


        protected ErrorState errorState = new ErrorState();

        /**
         * Stays false unless a subclass sets it, as IndexedExpression does.
         */
        protected boolean ready = false;

        public boolean isReady() {
            return ready;
        }

        public ErrorState getErrorState() {
            return errorState;
        }

        /**
         * Collects the distinct texts of tokens whose type and desc both say variable; the order
         * comes from a HashSet and is not fixed. Every item must have a non-null token.
         */
        public ArrayList getVariableNames() {

            final HashSet set = new HashSet<>();
            for (TokenNode item : items) {
                if (item.token.tokenType == CTokenSet.CTokenType.CTkType_Variable && item.token.desc == CTokenSet.CTokenDesc.CTk_Variable) {
                    set.add(item.token.text);
                }
            }
            return new ArrayList<>(set);
        }

        /**
         * endPos is an index into parseState.tokens, and startPos becomes that token's character
         * start. Past the end, the last token's start is used: with three tokens, endPos 5 takes
         * token 2. Otherwise, or with no parse state or tokens, startPos is left as it was.
         */
        public void setError(CUtility.ErrorCondition error, int endPos) {
            errorState.error = error;
            errorState.endPos = endPos;
            if (parseState == null || parseState.tokens == null) return;

            if (endPos >= 0 && endPos < parseState.tokens.size()) {
                errorState.startPos = ((CTokenSet.TokenEntry) parseState.tokens.get(endPos)).range.getCoordX();
            }
            else if (endPos >= parseState.tokens.size() && parseState.tokens.size() > 0) {
                errorState.startPos
                        = ((CTokenSet.TokenEntry) parseState.tokens.get(parseState.tokens.size() - 1)).range.getCoordX();
            } // else do not modify the start position
        }

        /**
         * Only the error and start position change; endPos keeps its previous value.
         */
        public void setErrorAt(CUtility.ErrorCondition error, CTokenSet.TokenEntry aToken) {
            errorState.error = error;
            errorState.startPos = aToken.range.getCoordX();
        }

        public void setErrorWithMessage(CUtility.ErrorCondition error, CTokenSet.TokenEntry aToken, String msg) {
            errorState.error = error;
            errorState.startPos = aToken.range.getCoordX();
            errorState.message = msg;
        }
    }

    /**
     * Value produced by evaluation, carrying an error code alongside the value.
     */
    public static class ResultValue extends CObject {
        public CUtility.ErrorCondition error = CUtility.ErrorCondition.TI_SUCCESS;
        public CTokenSet.CTokenDesc desc = CTokenSet.CTokenDesc.CTk_None;
        public ArrayList items;
        public Object data;
        public String text, label;
        public int offset;
        public CObject source;
        public int index;

        /**
         * Keeps the source so resetValue can reload from it later.
         */
        public ResultValue(CObject copyFrom) {

            tokenType = CTokenSet.CTokenType.CTkType_Value;

            error = CUtility.ErrorCondition.TI_SUCCESS;
            offset = -1;

            // Goes through getValue, so a Variable source with a coreVar gives the coreVar.
            if (copyFrom != null) super.value = copyFrom.getValue();
            else super.value = null;

            source = copyFrom;
            desc = CTokenSet.CTokenDesc.CTk_None;
        }

        public ResultValue(MCObject value, boolean tokenTypeAsValue) {
            super(value, tokenTypeAsValue);
        }

        /**
         * tokenType stays CTkType_None and offset keeps its default of 0, unlike the positional
         * form below.
         */
        public ResultValue(CUtility.ErrorCondition error) {
            super();

            this.error = error;
            super.value = null;
        }

        public ResultValue(CUtility.ErrorCondition error, int pos) {
            super();

            this.error = error;
            offset = pos;
            super.value = null;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.copy();
        }

        /**
         * Reads the source's field directly, not its getValue, so a coreVar override in the source
         * is not used here.
         */
        public void resetValue() {
            if (source == null) {
                super.value = null;
            }
            else {
                super.value = source.value;
            }
        }

        public void clearStrings() {
            this.text = null;
            this.label = null;
        }
    }

    /**
     * Named value that can mirror numbers into an MCCoreVar and forward each value to the next
     * variable.
     */
    public static class Variable extends CObject {
        public String name;
        public CVariableStatus status = CVariableStatus.CVariable_Default;
        public CVariableSaveMode saveMode = CVariableSaveMode.CVariableSave_Default;
        public boolean persistent;

        /**
         * Receives every value set through setValue; it gets the value through setCoreValue, so
         * the value does not pass beyond that one link.
         */
        public Variable next;
        public boolean dirty;

        /**
         * Set only when the constructor receives an MCCoreVar; numeric values are mirrored into it
         * from then on.
         */
        public MCObject.MCCoreVar coreVar;

        @Override
        public CObject copy() throws CloneNotSupportedException {
            return cloneVariable();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return cloneVariable();
        }

        public CObject.Variable cloneVariable() throws CloneNotSupportedException {
            final CObject.Variable variable = (CObject.Variable) super.copy();

            variable.tokenType = this.tokenType;
            variable.status = this.status;
            // Unlike the constructor, the copy gets its own MCObject.copy of the value; the stored
            // value must not be null.
            variable.setValue(this.getCoreValue().copy());
            variable.name = this.name;
            variable.persistent = this.persistent;
            variable.dirty = this.dirty;
            return variable;
        }

        public Variable(String name, MCObject value, boolean persistent) {
            super();

            tokenType = CTokenSet.CTokenType.CTkType_Variable;
            status = CVariableStatus.CVariable_Default;
            this.name = name;
            // The direct field write skips setValue, so a null value is kept and nothing is
            // mirrored to coreVar or next.
            super.value = value; // no deep copy
            this.persistent = persistent;
            dirty = false;

            if (value instanceof MCObject.MCCoreVar) coreVar = (MCObject.MCCoreVar) value;
        }

        /**
         * Null becomes 0.0, a numeric value is also written into coreVar, and next receives the
         * same object, all under the variable's lock.
         */
        @Override
        public void setValue(final MCObject value) {
            synchronized (this) {
                MCObject localVal = value;
                if (localVal == null) localVal = MCObject.fromDouble(0.0);

                super.setValue(localVal);
                if (coreVar != null && getCoreValue() != null && getCoreValue().isNumeric())
                    coreVar.setNumber(getCoreValue().Number);
                if (next != null) next.setCoreValue(localVal);
            }
        }

        /**
         * When a coreVar exists it is returned, after a getNumber call, instead of the stored
         * value.
         */
        @Override
        public MCObject getValue() {
            synchronized (this) {
                if (coreVar != null) {
                    coreVar.getNumber();
                    return coreVar;
                }

                return super.getValue();
            }
        }

        /**
         * Prefers coreVar's display string; without one it uses the stored value's, which must not
         * be null.
         */
        public String getStringValue() {
            return coreVar != null ? coreVar.toDisplayString() : getValue().toDisplayString();
        }

    }
}
