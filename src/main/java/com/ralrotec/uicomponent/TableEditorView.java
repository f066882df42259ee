/*
 * Shows a titled math table and lets callers edit it through the MathEditable interface.
 * onFinishInflate looks up the title label, the table, the title separator and a height guideline,
 * and from then on most interface calls pass straight to the table. Before inflation, calls that
 * would reach the table return early with a fallback instead. setDisplayMode and
 * setLeftRightUpdate have empty bodies, and setUpDownUpdate keeps its flag on this view instead of
 * passing it to the table.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditable;

/**
 * Wraps a MathTableView, but edit state here is its own: isEditable reports the flag passed to
 * setUpDownUpdate, not anything from tableView. Calls made before onFinishInflate find tableView
 * null and return fallbacks. These are Classic display mode, empty strings for text, null formula
 * state, 0 or false for most values, and -1 for caret position and resizeMatrix.
 */
public class TableEditorView extends ConstraintLayout implements MathEditable {
    //region properties and fields
    public boolean isPanel = false;

    /**
     * The title label
     */
    public TextView titleLabel;

    /**
     * Public so owners can adjust them; no method here reads either one after onFinishInflate
     * assigns them.
     */
    public Guideline heightGuideline;
    public View titleSeparator;

    /**
     * The table editor
     */
    public MathTableView tableView;
    /**
     * upDownUpdate backs isEditable. isPanel above marks a panel editor; setLeftRightUpdate does
     * not touch it, so it stays false unless the owner assigns it directly.
     */
    public boolean upDownUpdate;

    //endregion properties and fields

    //region constructors
    public TableEditorView(Context context) {
        super(context);
        // init has an empty body; each constructor calls it, so setup placed there runs however
        // the view is created.
        init();
    }

    public TableEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TableEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups come after super.onFinishInflate, when the layout's children are attached.
        // An id missing from the layout leaves its field null, and for tableView that puts every
        // forwarding method on its fallback path.
        titleLabel = findViewById(R.id.LbTitle);
        tableView = findViewById(R.id.Table);
        titleSeparator = findViewById(R.id.TitleSeparator);
        heightGuideline = findViewById(R.id.ConsHeight);
    }

    void init() {
    }

//endregion constructors

    //region methods

    // MARK: - handling cursor
    @Override
    public void setDisplayMode(GMathDrawingType value) {
    }

    @Override
    public GMathDrawingType getDisplayMode() {
        // Before inflation the method returns Classic rather than null, so callers always get a
        // real mode. After inflation the mode always comes from the table, since setDisplayMode
        // above discards its argument.
        if (tableView == null) {
            return GMathDrawingType.GMathDrawing_Classic;
        }

        return tableView.getDisplayMode();
    }

    public void setHeader(String value) {
        if (tableView == null) return;

        tableView.setHeader(value);
    }

    @Override
    public String getHeader() {
        if (tableView == null) return null;

        return tableView.getHeader();
    }

    @Override
    public void insertText(String text, boolean moveCursor, boolean update) {
        if (tableView == null) return;

        tableView.insertText(text, moveCursor, update);
    }

    @Override
    public int getFirstIndex() {
        // Index getters fall back to 0 here, the same value the table might report for a real
        // position.
        if (tableView == null) return 0;

        return tableView.getFirstIndex();
    }

    @Override
    public int getLastIndex() {
        if (tableView == null) return 0;

        return tableView.getLastIndex();
    }

    @Override
    public String getText() {
        // Text getters fall back to an empty string, unlike getHeader and getFormulaState, which
        // return null, so callers can take a length before inflation without a null check.
        if (tableView == null) return "";

        return tableView.getText();
    }

    @Override
    public void setText(String value) {
        if (tableView == null) return;

        tableView.setText(value);
    }

    @Override
    public String getSelectedText() {
        if (tableView == null) return "";

        return tableView.getSelectedText();
    }

    @Override
    public EditableMathString getFormulaState() {
        if (tableView == null) return null;

        return tableView.getFormulaState();
    }

    @Override
    public int getSelectionIndex() {
        if (tableView == null) return 0;

        return tableView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        if (tableView == null) return 0;

        return tableView.getSelectionLength();
    }

    @Override
    public void selectRange(int index, int length) {
        if (tableView == null) return;

        tableView.selectRange(index, length);
    }

    @Override
    public void setDelegate(Object delegate_) {
        // A delegate set before inflation is dropped rather than kept for later, so it must be set
        // after onFinishInflate.
        if (tableView == null) return;

        tableView.setDelegate(delegate_);
    }

    @Override
    public boolean jumpForward() {
        if (tableView == null) return false;

        return tableView.jumpForward();
    }

    @Override
    public void setCaretVisible(boolean value) {
        if (tableView == null) return;

        tableView.setCaretVisible(value);
    }

    /**
     * Has no effect in this view.
     */
    public void setLeftRightUpdate(boolean value) {
    }

    /**
     * The given value is reported by {@link #isEditable()}.
     */
    public void setUpDownUpdate(boolean value) {
        // Stored even before inflation because it does not involve tableView; the table itself is
        // not told.
        upDownUpdate = value;
    }

    @Override
    public boolean isEditable() {
        // Example: after setUpDownUpdate(true) this returns true even though the table was never
        // asked. Before any call it returns false, the field's default.
        return upDownUpdate;
    }

    @Override
    public void insertObject(Object object, boolean moveLeft, boolean isMatrix) {
        if (tableView == null) return;

        tableView.insertObject(object, moveLeft, isMatrix);
    }

    @Override
    public void selectRangeWithFlag(int location, int length, boolean isMatrix) {
        if (tableView == null) return;

        tableView.selectRangeWithFlag(location, length, isMatrix);
    }

    @Override
    public int getCaretPosition() {
        // Returns -1 before inflation, while setCursor below falls back to 0.
        if (tableView == null) return -1;

        return tableView.getCaretPosition();
    }

    @Override
    public void deleteForward() {
        if (tableView == null) return;

        tableView.deleteForward();
    }

    @Override
    public void deleteBackward() {
        if (tableView == null) return;

        tableView.deleteBackward();
    }

    public void setClearOnNextInput(char value) {
        if (tableView == null) return;

        tableView.setClearOnNextInput(value);
    }

    @Override
    public int setCursor(int location) {
        // Because 0 is also the fallback here, a result of 0 does not show that the table exists.
        if (tableView == null) return 0;

        return tableView.setCursor(location);
    }

    @Override
    public int resizeMatrix(int location, int length) {
        if (tableView == null) return -1;

        return this.tableView.resizeMatrix(location, length);
    }

    @Override
    public int moveLeft() {
        // Each move method returns 0 before inflation, leaving the caret nowhere to move.
        if (tableView == null) return 0;

        return tableView.moveLeft();
    }

    @Override
    public int moveRight() {
        if (tableView == null) return 0;

        return tableView.moveRight();
    }

    @Override
    public int moveUp() {
        if (tableView == null) return 0;

        return tableView.moveUp();
    }

    @Override
    public int moveDown() {
        if (tableView == null) return 0;

        return tableView.moveDown();
    }

    @Override
    public boolean undo() {
        // Returns false before inflation, reporting that nothing was undone; redo does the same.
        if (tableView == null) return false;

        return tableView.undo();
    }

    @Override
    public boolean redo() {
        if (tableView == null) return false;

        return tableView.redo();
    }

    @Override
    public boolean jumpBackward() {
        // Like jumpForward, this returns false when the table is missing.
        if (tableView == null) return false;

        return tableView.jumpBackward();
    }
//endregion methods
}
