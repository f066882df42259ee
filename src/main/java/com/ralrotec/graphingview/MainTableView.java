/*
 * Wraps a math editor view and a grid view in one layout and implements MathEditable by forwarding
 * each call to the editor. Each forwarded call returns a default value (null, 0, -1 or false) when
 * the editor is missing. Insertion, range selection, caret queries, matrix resizing, undo, redo
 * and jumps also do nothing unless delegateEnabled is true. moveUp and moveDown first move the
 * grid's selected row, then report the editor's caret state, and setSkinID recolours the editor
 * for skins 1 and 0.
 */
package com.ralrotec.graphingview;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;

public class MainTableView  extends ConstraintLayout implements MathEditable {
    public MainTableView(Context context) {
        super(context);
        initViews();
    }
    public MainTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public MainTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    /**
     * Runs in every constructor, when child views may not be inflated yet; each lookup keeps the
     * field's current value if the view is not found, and onFinishInflate repeats the lookups once
     * the children exist.
     */
    void initViews() {
        skinId = 1;
        selectionIndexCache = -1;

        // When the view exists, the lookup runs twice: once for the null test and once for the
        // value.
        gridView = findViewById(GraphViewResources.ViewIds.GridView) == null ? gridView : findViewById(GraphViewResources.ViewIds.GridView);
        mathView = findViewById(GraphViewResources.ViewIds.MathView) == null ? mathView : findViewById(GraphViewResources.ViewIds.MathView);
        refreshButton = findViewById(GraphViewResources.ViewIds.ButRefresh) == null ? refreshButton : findViewById(GraphViewResources.ViewIds.ButRefresh);
        if (gridView != null)
            gridView.parentBottomSeparator = findViewById(GraphViewResources.ViewIds.ParentBottomHorizontalSeporator);
    }

    public GMathView mathView;
    public MathGridView gridView;
    public TextView refreshButton;

    protected Object delegate;

    private int skinId;

    /**
     * Set by setUpDownUpdate and reported by isEditable.
     */
    protected boolean upDownUpdate;
    /**
     * Gates the editing calls: while false they return -1, false or nothing, and moveLeft,
     * moveRight, moveUp and moveDown return the selection index instead of moving the caret.
     */
    public boolean delegateEnabled;
    public int selectionIndexCache;
    /**
     * The function mode (CoreFxMode ordinal) the table was filled for.
     */
    public int fxModeIndex;

    /**
     * Converts 0–1 channel fractions to a packed colour by truncating each fraction times 255,
     * e.g. 0.5 gives 127; alpha is passed first to Color.argb.
     */
    public static int argb(double r, double g, double b, double a) {
        return Color.argb((int)(a * 255.0), (int)(r * 255.0), (int)(g * 255.0), (int)(b * 255.0));
    }

    @Override
    protected void onFinishInflate() {
        // Repeats the child lookups now that the layout is inflated and puts the editor into
        // classic drawing.
        super.onFinishInflate();

        gridView = findViewById(GraphViewResources.ViewIds.GridView) == null ? gridView : findViewById(GraphViewResources.ViewIds.GridView);
        mathView = findViewById(GraphViewResources.ViewIds.MathView) == null ? mathView : findViewById(GraphViewResources.ViewIds.MathView);
        refreshButton = findViewById(GraphViewResources.ViewIds.ButRefresh) == null ? refreshButton : findViewById(GraphViewResources.ViewIds.ButRefresh);
        if (gridView != null)
            gridView.parentBottomSeparator = findViewById(GraphViewResources.ViewIds.ParentBottomHorizontalSeporator);
        if (mathView != null) {
            mathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
        }
    }

    /**
     * Skin 1 makes the editor's header, text and caret white. Skin 0 makes them grey, copies the
     * grid's background onto the editor and turns the whole view white; this branch reads gridView
     * and refreshButton without null checks, so both must exist. Other values change only the
     * stored id.
     */
    public void setSkinID(int skinID) {
        this.skinId = skinID;
        if (skinId == 1) {
            if (mathView != null) {
                mathView.setHeaderColor(Color.WHITE);
                mathView.setTextColor(Color.WHITE);
                mathView.setCaretColor(Color.WHITE);
            }
        } else if (skinId == 0) {
            if (mathView != null) {
                int g81 = argb(0.3176470588235294, 0.30980392156862746, 0.30196078431372547, 1.0);
                mathView.setHeaderColor(g81);
                mathView.setTextColor(g81);
                mathView.setCaretColor(g81);
                mathView.setBackground(gridView.getBackground());
            }

            refreshButton.setTextColor(argb(0.3176470588235294, 0.30980392156862746, 0.30196078431372547, 1.0));

            setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType displayMode) {
        /* The requested type is ignored; the classic mode is always used. */
        if (mathView == null)
            return;
        mathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
    }
    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        // Reports classic when there is no editor, the same mode that setDisplayMode always
        // applies.
        if (mathView == null)
            return GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
        return mathView.getDisplayMode();
    }
    public void setHeader(String header) {
        if (mathView == null)
            return;
        mathView.setHeader(header);
    }
    @Override
    public String getHeader() {
        if (mathView == null)
            return null;
        return mathView.getHeader();
    }
    @Override
    public String getText() {
        if (mathView == null)
            return null;
        return mathView.getText();
    }
    @Override
    public int getFirstIndex() {
        if (mathView == null)
            return 0;
        return mathView.getFirstIndex();
    }
    @Override
    public int getLastIndex() {
        if (mathView == null)
            return 0;
        return mathView.getLastIndex();
    }
    @Override
    public void setText(String string) {
        if (mathView == null)
            return;
        mathView.setText(string);
    }
    @Override
    public String getSelectedText() {
        if (mathView == null)
            return null;
        return mathView.getSelectedText();
    }
    @Override
    public EditableMathString getFormulaState() {
        if (mathView == null)
            return null;
        return mathView.getFormulaState();
    }
    @Override
    public int getSelectionIndex() {
        if (mathView == null)
            return 0;
        return mathView.getSelectionIndex();
    }
    @Override
    public int getSelectionLength() {
        if (mathView == null)
            return 0;
        return mathView.getSelectionLength();
    }
    @Override
    public void selectRange(int index, int length) {
        if (mathView == null)
            return;
        mathView.selectRange(index, length);
    }
    @Override
    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }
    @Override
    public void setCaretVisible(boolean caretVisible) {
        if (mathView == null)
            return;
        mathView.setCaretVisible(caretVisible);
    }

    public void setUpDownUpdate(boolean upDownUpdate) {
        this.upDownUpdate = upDownUpdate;
    }
    public void setLeftRightUpdate(boolean leftRightUpdate) {

    }
    @Override
    public boolean isEditable() {
        // Reports the up/down update flag set by setUpDownUpdate rather than a property of the
        // editor.
        return upDownUpdate;
    }
    @Override
    public void insertObject(Object obj, boolean hidden, boolean disabled) {
        if (!delegateEnabled || mathView == null)
            return;
        mathView.insertObject(obj, hidden, disabled);
    }
    @Override
    public void insertText(String text, boolean moveCursor, boolean update) {
        if (!delegateEnabled || mathView == null)
            return;
        mathView.insertText(text, moveCursor, update);
    }
    @Override
    public void selectRangeWithFlag(int start, int end, boolean autoScroll) {
        if (!delegateEnabled || mathView == null)
            return;
        mathView.selectRangeWithFlag(start, end, autoScroll);
    }
    @Override
    public int getCaretPosition() {
        if (!delegateEnabled || mathView == null)
            return -1;
        return mathView.getCaretPosition();
    }
    @Override
    public int resizeMatrix(int start, int end) {
        if (!delegateEnabled || mathView == null)
            return -1;
        return mathView.resizeMatrix(start, end);
    }
    @Override
    public void deleteForward() {
        // Deletion, unlike insertion, is not gated by delegateEnabled.
        if (mathView == null)
            return;
        mathView.deleteForward();
    }
    @Override
    public void deleteBackward() {
        if (mathView == null)
            return;
        mathView.deleteBackward();
    }
    /**
     * Not one of the interface overrides; it forwards the character to the editor when there is
     * one.
     */
    public void setClearOnNextInput(char clearOnNextInput) {
        if (mathView == null)
            return;
        mathView.setClearOnNextInput(clearOnNextInput);
    }
    @Override
    public int setCursor(int n) {
        if (mathView == null)
            return 0;
        return mathView.setCursor(n);
    }
    @Override
    public int moveLeft() {
        if (mathView == null)
            return 0;
        // With delegateEnabled false, the selection index is returned and the caret stays.
        if (!delegateEnabled) {
            return getSelectionIndex();
        }
        return mathView.moveLeft();
    }
    @Override
    public int moveRight() {
        if (mathView == null)
            return 0;
        if (!delegateEnabled) {
            return getSelectionIndex();
        }
        return mathView.moveRight();
    }

    /**
     * Moves the grid selection one row up. With no selected cell, the list underneath is scrolled
     * instead, e.g. a first visible row of 5 selects row 4, and any exception from setSelection is
     * swallowed.
     */
    public void selectPrevious() {
        MathGridView.CellPosition selectedCell = gridView.getSelectedPosition();

        if (selectedCell == null && gridView.getTable() != null) {
            // no selected cell: scroll the list instead
            int cur = gridView.getTable().getFirstVisiblePosition();
            try {
                gridView.getTable().setSelection(cur - 1);
            } catch (Exception e) {
            }
        } else if (selectedCell != null) {
            // The row is decremented without a bound check, and the resulting position goes to
            // selectPosition as it is.
            selectedCell = new MathGridView.CellPosition(selectedCell.column, selectedCell.getRow() - 1, selectedCell.getColumn());

            gridView.selectPosition(selectedCell);
            if (gridView.listener != null)
                gridView.listener.onSelectionChanged(gridView, selectedCell);
            // Compares by reference: the view scrolls only when getSelectedPosition returns this
            // same object.
            if (gridView.getSelectedPosition() == selectedCell)
                gridView.scrollToSelection(selectedCell);
        }
    }

    @Override
    public int moveUp() {
        // The grid selection moves first, even with no editor or with delegateEnabled false, and
        // only then is the caret state read.
        selectPrevious();
        if (mathView == null)
            return 0;
        if (!delegateEnabled) {
            return getSelectionIndex();
        }
        return mathView.cursorUpState();
    }
    /**
     * Mirrors selectPrevious one row down; with no selected cell, a first visible row of 5 selects
     * row 6.
     */
    public void selectNext() {
        MathGridView.CellPosition selectedCell =  gridView.getSelectedPosition();

        if (selectedCell == null && gridView.getTable() != null) {
            // no selected cell: scroll the list instead
            int cur = gridView.getTable().getFirstVisiblePosition();
            try {
                gridView.getTable().setSelection(cur + 1);
            } catch (Exception e) {
            }
        } else if (selectedCell != null) {
            selectedCell = new MathGridView.CellPosition(selectedCell.column, selectedCell.getRow() + 1, selectedCell.getColumn());

            gridView.selectPosition(selectedCell);
            if (gridView.listener != null)
                gridView.listener.onSelectionChanged(gridView,  selectedCell);
            if (gridView.getSelectedPosition() == selectedCell)
                gridView.scrollToSelection(selectedCell);
        }
    }
    @Override
    public int moveDown() {
        // As in moveUp, the grid moves down before the editor's down-caret state is returned.
        selectNext();
        if (mathView == null)
            return 0;
        if (!delegateEnabled) {
            return getSelectionIndex();
        }
        return mathView.cursorDownState();
    }
    @Override
    public boolean undo() {
        // Undo, redo and the jumps report false when the editor is missing or delegateEnabled is
        // false.
        if (!delegateEnabled || mathView == null)
            return false;
        return mathView.undo();
    }
    @Override
    public boolean redo() {
        if (!delegateEnabled || mathView == null)
            return false;
        return mathView.redo();
    }
    @Override
    public boolean jumpForward() {
        if (!delegateEnabled || mathView == null)
            return false;
        return mathView.jumpForward();
    }
    @Override
    public boolean jumpBackward() {
        if (!delegateEnabled || mathView == null)
            return false;
        return mathView.jumpBackward();
    }
}
