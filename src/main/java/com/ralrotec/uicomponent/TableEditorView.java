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
 * state, 0 or false for most values, and -1 for caret position and range width.
 */
public class TableEditorView extends ConstraintLayout implements MathEditable {
    //region properties and fields
    public boolean leftRightUpdate = false;

    /**
     * The title label
     */
    public TextView titleLabel;

    public Guideline heightGuideline;
    public View titleSeparator;

    /**
     * The table editor
     */
    public MathTableView tableView;
    /**
     * upDownUpdate backs isEditable. leftRightUpdate above is never set by setLeftRightUpdate, so
     * it stays false unless assigned directly.
     */
    public boolean upDownUpdate;

    //endregion properties and fields

    //region constructors
    public TableEditorView(Context context) {
        super(context);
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

    /**
     * Display mode is only read from tableView; setDisplayMode above ignores its value.
     */
    @Override
    public GMathDrawingType getDisplayMode() {
        if (tableView == null) {
            // Returns Classic before inflation, so callers always get a non-null mode.
            return GMathDrawingType.GMathDrawing_Classic;
        }

        return tableView.getDisplayMode();
    }

    public void setHeader(String value) {
        if (tableView == null) return;

        tableView.setHeader(value);
    }

    @Override
    public String getText2() {
        // Returns empty strings rather than null before inflation, unlike MainDisplay, so the
        // result can be used without a null check.
        if (tableView == null) return "";

        return tableView.getText2();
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
        if (tableView == null) return;

        tableView.setDelegate(delegate_);
    }

    @Override
    public boolean isCaretVisible() {
        if (tableView == null) return false;

        return tableView.isCaretVisible();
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
        // The value is only stored; tableView is not told of the change.
        upDownUpdate = value;
    }

    @Override
    public boolean isEditable() {
        // Reflects only the last setUpDownUpdate value, which is false until it is first called.
        // The editability of tableView itself is not consulted.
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
        if (tableView == null) return -1;

        return tableView.getCaretPosition();
    }

    @Override
    public void clearSelection() {
        if (tableView == null) return;

        tableView.clearSelection();
    }

    @Override
    public void refresh() {
        if (tableView == null) return;

        tableView.refresh();
    }

    public void setClearOnNextInput(char value) {
        if (tableView == null) return;

        tableView.setClearOnNextInput(value);
    }

    @Override
    public int getGlyphWidth(int location) {
        if (tableView == null) return 0;

        return tableView.getGlyphWidth(location);
    }

    @Override
    public int getRangeWidth(int location, int length) {
        // Returns -1 rather than 0, matching getCaretPosition.
        if (tableView == null) return -1;

        return this.tableView.getRangeWidth(location, length);
    }

    @Override
    public int getLineCount() {
        if (tableView == null) return 0;

        return tableView.getLineCount();
    }

    @Override
    public int getLength() {
        if (tableView == null) return 0;

        return tableView.getLength();
    }

    @Override
    public int getLineHeight() {
        if (tableView == null) return 0;

        return tableView.getLineHeight();
    }

    @Override
    public int getInputBaseline() {
        if (tableView == null) return 0;

        return tableView.getInputBaseline();
    }

    @Override
    public boolean hasInputFocus() {
        if (tableView == null) return false;

        return tableView.hasInputFocus();
    }

    @Override
    public boolean isReadOnly() {
        if (tableView == null) return false;

        return tableView.isReadOnly();
    }

    @Override
    public boolean hasContent() {
        if (tableView == null) return false;

        return tableView.hasContent();
    }
//endregion methods
}
