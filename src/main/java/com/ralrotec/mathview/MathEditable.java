/*
 * Declares the editing operations of a formula editor (cursor moves, insertion, deletion,
 * selection, undo and redo, display mode) together with the undo machinery behind them.
 * EditSnapshot.capture copies text, cursor, selection length, two lists of MutableInt values and a
 * flag into a self-contained record, either from raw values or from an EditableMathString.
 * UndoHistory keeps those snapshots in a list bounded by maxSize, with index marking the current
 * one. push drops any redo tail and appends, stepBack and stepForward move index, and
 * updateSelection edits the current snapshot in place.
 */
package com.ralrotec.mathview;

import android.util.MutableInt;

import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;

import java.util.ArrayList;

public interface MathEditable {
    public class EditSnapshot {
        public String text;
        public int cursorStart;
        public int cursorLength;
        public ArrayList<MutableInt> charWidths;
        public ArrayList<MutableInt> charOffsets;
        public boolean wrapped;

        public static EditSnapshot capture(String text, int cursorStart, int cursorLength, ArrayList<MutableInt> charWidths, ArrayList<MutableInt> charOffsets, boolean wrapped) {
            EditSnapshot snapshot = new EditSnapshot();
            snapshot.text = text;
            snapshot.cursorStart = cursorStart;
            snapshot.cursorLength = cursorLength;
            // ArrayList.clone copies only references, so the MutableInt objects stay shared until
            // the loops below replace them. Lists longer than text are trimmed first so that no
            // copies are made for entries past the text; shorter lists are kept as they are.
            snapshot.charWidths = ((ArrayList) charWidths.clone());
            snapshot.charOffsets = ((ArrayList) charOffsets.clone());
            if (snapshot.charWidths.size() > text.length()) {
                snapshot.charWidths.subList(text.length(), snapshot.charWidths.size()).clear();
            }

            if (snapshot.charOffsets.size() > text.length()) {
                snapshot.charOffsets.subList(text.length(), snapshot.charOffsets.size()).clear();
            }

            // Copy the entries so later edits do not change the snapshot.
            int index;
            for (index = 0; index < snapshot.charWidths.size(); ++index) {
                snapshot.charWidths.set(index, new MutableInt(snapshot.charWidths.get(index).value));
            }

            for (index = 0; index < snapshot.charOffsets.size(); ++index) {
                snapshot.charOffsets.set(index, new MutableInt(snapshot.charOffsets.get(index).value));
            }

            snapshot.wrapped = wrapped;
            return snapshot;
        }

        public static EditSnapshot capture(EditableMathString formula) {
            // Span ends fill charWidths, span starts fill charOffsets, and the formula's tokenized
            // field fills wrapped.
            return EditSnapshot.capture(formula.getText(), formula.getCursor(), formula.getSelectionLength(), formula.getSpanEnds(), formula.getSpanStarts(), formula.tokenized);
        }
    }

    public class UndoHistory {
        /**
         * Position of the current snapshot in states; -1 means the history is empty.
         */
        protected int index;
        /**
         * Largest number of snapshots kept. It starts at 0, and every push is refused until it is
         * set above zero.
         */
        public int maxSize;
        protected ArrayList<EditSnapshot> states;

        public UndoHistory() {
            super();
            this.index = -1;
        }

        public void clear() {
            this.index = -1;
            if (this.states != null) {
                this.states.clear();
            }
        }

        public boolean push(EditSnapshot snapshot) {
            if (this.maxSize <= 0) {
                return false;
            }

            if (this.states == null) {
                this.states = new ArrayList<EditSnapshot>();
            }

            // After undos, the snapshots past index form the redo tail, which a new push discards:
            // with [A, B, C] at index 0, pushing D leaves [A, D] at index 1.
            if (this.index < this.states.size() - 1) {
                this.states.subList(this.index + 1, this.states.size()).clear();
            }

            ++this.index;
            this.states.add(snapshot);
            // Over capacity, the oldest entries are removed and index shifts with them: with
            // maxSize 3 and [A, B, C] at index 2, pushing D gives [B, C, D] at index 2.
            while ((this.states.size() > this.maxSize) && (this.states.size() > 0)) {
                this.states.remove(0);
                --this.index;
            }

            return true;
        }

        public boolean pushFromText(String text, int cursorStart, int cursorLength, ArrayList<MutableInt> charWidths, ArrayList<MutableInt> charOffsets, boolean wrapped) {
            // Checked before capturing, so no list copies are made while the history is disabled.
            if (this.maxSize <= 0) {
                return false;
            }

            return this.push(EditSnapshot.capture(text, cursorStart, cursorLength, charWidths, charOffsets, wrapped));
        }

        public boolean pushFormula(EditableMathString formula) {
            if (this.maxSize <= 0) {
                return false;
            }

            return this.push(EditSnapshot.capture(formula));
        }

        public void updateSelection(int start, int length) {
            EditSnapshot snapshot = this.current();
            if (snapshot == null) {
                return;
            }

            // Changes the stored snapshot in place without pushing a new one. A range ending past
            // the snapshot's text is ignored.
            if (start > snapshot.text.length()) {
                return;
            }

            if (start + length > snapshot.text.length()) {
                return;
            }

            snapshot.cursorStart = start;
            snapshot.cursorLength = length;
        }

        public EditSnapshot current() {
            if ((this.states != null) && (this.states.size() > 0) && ((this.index >= 0) && (this.index < this.states.size()))) {
                return this.states.get(this.index);
            }

            return null;
        }

        public EditSnapshot undo() {
            // Requires index > 0, so the first snapshot is the floor. It returns the previous
            // snapshot and moves index to it, or returns null at index 0.
            if ((this.states != null) && (this.states.size() > 0) && ((this.index > 0) && (this.states.size() > this.index - 1))) {
                EditSnapshot snapshot = this.states.get(this.index - 1);
                --this.index;
                return snapshot;
            }

            return null;
        }

        public boolean canUndo() {
            return this.index > 0;
        }

        public boolean canRedo() {
            if (this.states == null) {
                return false;
            }

            return this.index < this.states.size() - 1;
        }

        public EditSnapshot stepBack() {
            if (!this.canUndo()) {
                return null;
            }

            return this.undo();
        }

        public EditSnapshot stepForward() {
            if (!this.canRedo()) {
                return null;
            }

            // Moves one step toward the newest snapshot and returns it. At the newest, canRedo is
            // false and null comes back.
            if (this.index < this.states.size() - 1) {
                ++this.index;
            }

            return this.current();
        }
    }

    public interface EditListener {
        void onDelegateChanged(Object delegate);
    }

    void deleteForward();

    void insertObject(Object object, boolean firstFlag, boolean secondFlag);

    void insertText(String text, boolean moveCursor, boolean update);

    boolean jumpForward();

    boolean isEditable();

    boolean undo();

    boolean redo();

    boolean jumpBackward();

    void deleteBackward();

    void selectRange(int start, int length);

    void selectRangeWithFlag(int start, int length, boolean flag);

    void setCaretVisible(boolean visible);

    void setDelegate(Object delegate);

    void setText(String text);

    int moveDown();

    int getCaretPosition();

    int setCursor(int index);

    int moveRight();

    int moveLeft();

    int moveUp();

    int getFirstIndex();

    int getLastIndex();

    GMathStringFoundation.GMathDrawingType getDisplayMode();

    EditableMathString getFormulaState();

    int resizeMatrix(int rows, int columns);

    int getSelectionIndex();

    int getSelectionLength();

    String getSelectedText();

    String getHeader();

    String getText();

    void setDisplayMode(GMathStringFoundation.GMathDrawingType mode);
}
