/*
 * Lets the user edit either a matrix or a set of list columns by pairing a formula editor
 * (mathView) with a grid (gridView). The grid's displayObject is the shared state that each branch
 * tests to tell matrix mode from list mode. The MathEditable calls are passed on to mathView,
 * while the arrow-key methods decide whether a key moves the text caret or the grid selection,
 * optionally asking a MoveGuard first. Selecting a cell or a dimension button rewrites the editor
 * header, such as "(2,3)=", "x(4)=", "#Row=" or "#Col=". applyResult later reads that header and
 * the selection to decide where a computed value goes, then advances the selection directly or
 * through Handler posts.
 */
package com.ralrotec.gridview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts both as the grid's listener and as the editor's delegate (setupMathView passes this to
 * mathView.setDelegate), so selection changes and editing calls both arrive here.
 */
public class MathEditorView extends ConstraintLayout implements MathGridView.GridListener, MathEditable, MathEditable.EditListener {
    public GMathView mathView;
    public MathGridView gridView;
    public TextView titleLabel;
    public TextView multiplyLabel;
    public TextView rowButton;
    public TextView colButton;
    /**
     * Read only by moveSelectionTo, which uses it instead of the grid's displayObject to tell list
     * from matrix.
     */
    protected Object boundObject;
    /**
     * Set after the first onLayout, so updateCellSizes runs once from layout; later size changes
     * don't recompute cell sizes here.
     */
    protected boolean layoutDone = false;
    /**
     * Divisors used by updateCellSizes to fit this many rows and columns into the visible area;
     * navigation uses the grid's own getRowCount and getColumnCount instead.
     */
    public int rowCount;
    public int columnCount;
    /**
     * The header size is this fraction of one nominal cell, width by width and height by height.
     */
    public SizeF cellRatio;
    /**
     * Each is created lazily; a no-argument Handler binds to the creating thread's looper, so the
     * selections posted through it run there after the current work returns to the looper.
     */
    protected Handler dimensionHandler;
    protected Handler headerHandler;
    protected Handler resultHandler;
    /**
     * 1, the default from initViews, selects the dark colors in updateSkin; 0 gives solid button
     * highlights in selectRowHeader, selectColHeader and onSelectionChanged; any other value is
     * passed to the grid's setSkinID.
     */
    protected int skinId;
    /**
     * Set through setDelegate; when present and the matching update flag is on, it is asked before
     * a key moves the selection to another cell.
     */
    protected MoveGuard moveGuard;
    /**
     * Receives the error codes that applyResult reports through notifyListener.
     */
    public ValueChangeListener changeListener;
    /**
     * Turn on the MoveGuard checks for left/right and up/down keys; both layout methods set both
     * flags to true, and isEditable reports upDownUpdate.
     */
    protected boolean leftRightUpdate;
    protected boolean upDownUpdate;
    /**
     * Optional custom header labels for onSelectionChanged: rowLabels is indexed by column,
     * columnLabels by row, and the two are joined with no space.
     */
    public ArrayList<String> columnLabels = null;
    public ArrayList<String> rowLabels = null;

    public MathEditorView(Context context) {
        super(context);
        initViews();
    }

    public MathEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MathEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Children declared in XML are added only after a constructor returns, so these tag lookups
     * usually find nothing and the setup methods return early; onFinishInflate repeats the
     * lookups. The defaults set here (skin 1, 6 columns, 5 rows, a 0.6 by 0.775 cell ratio) are
     * not reset there.
     */
    protected void initViews() {
        if (mathView == null) {
            mathView = findViewWithTag("MathView");
        }

        if (gridView == null) {
            gridView = findViewWithTag("GridView");
        }

        if (titleLabel == null) {
            titleLabel = findViewWithTag("LbTitle");
        }

        if (multiplyLabel == null) {
            multiplyLabel = findViewWithTag("LbMultiply");
        }

        if (rowButton == null) {
            rowButton = findViewWithTag("ButRow");
        }

        if (colButton == null) {
            colButton = findViewWithTag("ButCol");
        }

        skinId = 1;

        columnCount = 6;
        rowCount = 5;
        cellRatio = new SizeF(0.6f, 0.775f);

        setupMathView();
        setupGridView();
        setupButtons();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Now that the inflated children exist, the lookups can succeed. setupMathView runs again,
        // so the editor text is cleared once more. updateSkin is applied only here, not from
        // initViews.
        if (mathView == null) {
            mathView = findViewWithTag("MathView");
        }

        if (gridView == null) {
            gridView = findViewWithTag("GridView");
        }

        if (titleLabel == null) {
            titleLabel = findViewWithTag("LbTitle");
        }

        if (multiplyLabel == null) {
            multiplyLabel = findViewWithTag("LbMultiply");
        }

        if (rowButton == null) {
            rowButton = findViewWithTag("ButRow");
        }

        if (colButton == null) {
            colButton = findViewWithTag("ButCol");
        }

        setupMathView();
        setupGridView();
        setupButtons();

        updateSkin();
    }

    void setupMathView() {
        if (mathView == null) {
            return;
        }

        mathView.getDrawingInfo().size = new SizeF(0.8f, 0.8f);
        // Bounds how many steps undo can go back.
        mathView.undoStack.maxSize = 20;
        mathView.setCaretVisible(true);
        mathView.setDelegate(this);

        mathView.setText("");
    }

    void setupGridView() {
        if (gridView == null) {
            return;
        }

        gridView.hasExtraRow = true;
        // Routes the grid's onSelectionChanged and onCellSelected callbacks to this view.
        gridView.listener = this;
    }

    void setupButtons() {
        if (rowButton != null) {
            // The dimension buttons switch the editor to the #Row= or #Col= prompt that
            // applyResult and advanceAfterEdit read.
            rowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectRowHeader(view);
                }
            });
        }

        if (colButton != null) {
            colButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectColHeader(view);
                }
            });
        }
    }

    /**
     * Skin 1 paints every grid area the same dark shade and makes the editor text near-white, but
     * only when a grid exists. Any other id lets the grid apply its own skin, paints this view and
     * the editor light grey, and colors the labels and buttons. In that branch the editor colors
     * are set even without a grid.
     */
    public void updateSkin() {
        if (skinId == 1) {
            if (gridView != null) {
                int headerBackground = Color.argb(255, 26, 26, 28);
                int cellBackground = Color.argb(255, 26, 26, 28);

                if (gridView.topHeader != null) {
                    gridView.topHeader.setBackgroundColor(cellBackground);
                }

                if (gridView.leftHeader != null) {
                    gridView.leftHeader.setBackgroundColor(headerBackground);
                }

                if (gridView.cornerTextView != null) {
                    gridView.cornerTextView.setBackgroundColor(Color.argb(255, 26, 26, 28));
                }

                // Row stripes take headerBackground and the cell and header fields take
                // cellBackground; in this skin both hold the same color.
                gridView.oddRowBackground = gridView.evenRowBackground = headerBackground;
                gridView.cellBackground = gridView.headerBackground = cellBackground;

                if (mathView != null) {
                    mathView.setCaretColor(Color.argb(255, 253, 253, 253));
                    // The text and header colors copy the caret color, so all three match.
                    mathView.setTextColor(mathView.getCaretColor());
                    mathView.setHeaderColor(mathView.getCaretColor());
                }
            }
        } else {
            if (gridView != null) {
                gridView.setSkinID(skinId);

                if (mathView != null) {
                    mathView.setBackgroundColor(Color.argb(255, 250, 250, 250));
                }

                this.setBackgroundColor(Color.argb(255, 250, 250, 250));

                if (gridView.cornerTextView != null && gridView.leftHeader != null) {
                    // The corner cell reuses the left header's background drawable, so the two
                    // look alike after the grid's skin is applied.
                    gridView.cornerTextView.setBackground(gridView.leftHeader.getBackground());
                }
            }

            if (titleLabel != null) {
                titleLabel.setTextColor(Color.argb(255, 231, 60, 43));
            }

            if (multiplyLabel != null) {
                multiplyLabel.setTextColor(Color.argb(255, 60, 193, 248));
            }

            if (colButton != null) {
                colButton.setTextColor(Color.argb(255, 60, 193, 248));
            }

            if (rowButton != null) {
                rowButton.setTextColor(Color.argb(255, 60, 193, 248));
            }

            if (mathView != null) {
                mathView.setCaretColor(Color.argb(255, 81, 79, 77));
                mathView.setTextColor(mathView.getCaretColor());
                mathView.setHeaderColor(mathView.getCaretColor());
            }
        }
    }

    /**
     * Splits the visible scroll height into rowCount rows and the grid width into columnCount
     * columns, scales one such cell by cellRatio for the header, and divides what remains among
     * the cells. getHeight and getWidth return int, so the first two divisions truncate. Example:
     * with height 500, width 600, 5 rows and 6 columns, the nominal cell is 100 by 100, the header
     * is 60 by 77.5, and each cell is (600-60)/6 = 90 by (500-77.5)/5 = 84.5.
     */
    public void updateCellSizes() {
        if (gridView == null || gridView.getScrollView() == null) {
            return;
        }

        float cellH = gridView.getScrollView().getHeight() / rowCount;
        float cellW = gridView.getWidth() / columnCount;
        gridView.headerSize = new SizeF(cellW * cellRatio.getWidth(), cellH * cellRatio.getHeight());
        gridView.cellSize = new SizeF((gridView.getWidth() - gridView.headerSize.getWidth()) / columnCount,
                (gridView.getScrollView().getHeight() - gridView.headerSize.getHeight()) / rowCount);
        gridView.refresh();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Cell sizes depend on measured dimensions, so they are first computed here, at the first
        // layout.
        if (!layoutDone) {
            updateCellSizes();
        }

        layoutDone = true;
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        // Without an editor this reports the classic drawing type; setDisplayMode never changes
        // the mode.
        return (mathView != null) ? mathView.getDisplayMode() : GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;
    }

    public void applyCompactLayout() {
        // compact grid display
        if (gridView != null) {
            // With header selection off, handleUpKey no longer steps from row 0 to the header, and
            // applyResult treats a header position as an element write instead of a whole-list
            // assignment.
            gridView.headerSelectable = false;
            gridView.cellInsets.top = ViewUtils.dpToPx(-2.35f);
            gridView.cellInsets.bottom = ViewUtils.dpToPx(0.0f);
            gridView.gridInsets.top = ViewUtils.dpToPx(-1.75f);
            gridView.gridInsets.bottom = ViewUtils.dpToPx(0.0f);

            setUpDownUpdate(true);
            setLeftRightUpdate(true);
        }
    }

    public void applyExpandedLayout() {
        // display grid in expanded mode
        if (gridView != null) {
            // Unlike the compact layout, this leaves gridInsets untouched and keeps the header row
            // selectable, so the up key from row 0 reaches it and results entered there assign a
            // whole list.
            gridView.headerSelectable = true;
            gridView.cellInsets.top = ViewUtils.dpToPx(-1.35f);
            gridView.cellInsets.bottom = ViewUtils.dpToPx(0.0f);

            setUpDownUpdate(true);
            setLeftRightUpdate(true);
            gridView.hasExtraRow = true;
        }
    }

    public void setDisplayObject(Object obj) {
        // Showing the object that is already displayed is skipped, so labels and selection are not
        // reset. gridView must exist, because it is read before any check.
        if (obj == gridView.displayObject) {
            return;
        }

        showObject(obj);
    }

    public Object getDisplayObject() {
        return gridView.displayObject;
    }

    public void setSkinID(int skinID) {
        // Repaints only when the id actually changes.
        if (skinId == skinID) {
            return;
        }

        skinId = skinID;
        updateSkin();
    }

    public void refreshGrid() {
        gridView.refresh();
    }

    /**
     * For a matrix, this refreshes the #Row and #Col button texts and queues the next selection:
     * an empty matrix (zero rows or zero columns) goes to the row-count prompt, otherwise the
     * first cell. Any non-matrix display gets the first cell after 20 ms. The posted runnables
     * execute after this method's refresh, once control returns to the looper.
     */
    public void updateDimensionLabels() {
        if (dimensionHandler == null) {
            dimensionHandler = new Handler();
        }

        if (gridView.getDisplayObjectRaw() instanceof MCObject.MCMatrix) {
            // update dimension label based on matrix dimensions
            MCObject.MCMatrix matrix = (MCObject.MCMatrix) gridView.getDisplayObjectRaw();

            if (colButton != null) {
                // Locale.US keeps the digits in ASCII whatever the device locale.
                colButton.setText(String.format(Locale.US, "#Col %d", matrix.getColCount()));
            }

            if (rowButton != null) {
                rowButton.setText(String.format(Locale.US, "#Row %d", matrix.getRowCount()));
            }

            if (matrix.getRowCount() <= 0 || matrix.getColCount() <= 0) {
                dimensionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRowHeader(null);
                    }
                }, 10);
            } else {
                dimensionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MathEditorView.this.selectFirstCell(null);
                    }
                }, 10);
            }
        } else {
            dimensionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MathEditorView.this.selectFirstCell(null);
                }
            }, 20);
        }

        gridView.refresh();
    }

    public void showObject(Object obj) {
        // Must come first, because updateDimensionLabels reads the object back through
        // getDisplayObjectRaw.
        gridView.setDisplayObject(obj);
        updateDimensionLabels();
    }

    /* Math editable overloads */
    public void setHeader(String text) {
        // The MathEditable methods below pass straight to mathView. Without one, getters return
        // empty text, 0 or null, while getCaretPosition and resizeMatrix return -1.
        if (mathView == null) {
            return;
        }

        mathView.setHeader(text);
    }

    @Override
    public String getHeader() {
        if (mathView == null) {
            return "";
        }

        return mathView.getHeader();
    }

    @Override
    public String getText() {
        if (mathView == null) {
            return "";
        }

        return mathView.getText();
    }

    @Override
    public int getFirstIndex() {
        return (mathView != null) ? mathView.getFirstIndex() : 0;
    }

    @Override
    public int getLastIndex() {
        return (mathView != null) ? mathView.getLastIndex() : 0;
    }

    @Override
    public void setText(String newText) {
        if (mathView == null) {
            return;
        }

        mathView.setText(newText);
    }

    @Override
    public String getSelectedText() {
        if (mathView == null) {
            return "";
        }

        return mathView.getSelectedText();
    }

    @Override
    public EditableMathString getFormulaState() {
        if (mathView == null) {
            return null;
        }

        return mathView.getFormulaState();
    }

    @Override
    public int getSelectionIndex() {
        if (mathView == null) {
            return 0;
        }

        return mathView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        if (mathView == null) {
            return 0;
        }

        return mathView.getSelectionLength();
    }

    @Override
    public void selectRange(int index, int length) {
        if (mathView == null) {
            return;
        }

        mathView.selectRange(index, length);
    }

    @Override
    public void setDelegate(Object delegate) {
        // The cast throws ClassCastException for any delegate that isn't a MoveGuard; null is
        // accepted and turns the guard checks off.
        this.moveGuard = (MoveGuard)delegate;
    }

    /**
     * Ignored; the mode stays whatever mathView has.
     */
    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType newMode) {
    }

    @Override
    public void setCaretVisible(boolean visible) {
        if (mathView == null) {
            return;
        }

        mathView.setCaretVisible(visible);
    }

    @Override
    public void onDelegateChanged(Object obj) {
    }

    public void setLeftRightUpdate(boolean flag) {
        leftRightUpdate = flag;
    }

    public void setUpDownUpdate(boolean flag) {
        upDownUpdate = flag;
    }

    @Override
    public boolean isEditable() {
        // Reports the up/down flag, which both layout methods turn on.
        return upDownUpdate;
    }

    @Override
    public void insertObject(Object object, boolean selectAfter, boolean setCursorAfter) {
        if (mathView == null) {
            return;
        }

        mathView.insertObject(object, selectAfter, setCursorAfter);
    }

    @Override
    public void insertText(String text, boolean moveCursor, boolean update) {
        if (mathView == null) {
            return;
        }

        mathView.insertText(text, moveCursor, update);
    }

    @Override
    public void selectRangeWithFlag(int index, int length, boolean delegateFlag) {
        if (mathView == null) {
            return;
        }

        mathView.selectRangeWithFlag(index, length, delegateFlag);
    }

    @Override
    public int getCaretPosition() {
        if (mathView == null) {
            return -1;
        }

        return mathView.getCaretPosition();
    }

    @Override
    public int resizeMatrix(int start, int end) {
        if (mathView == null) {
            return -1;
        }

        return mathView.resizeMatrix(start, end);
    }

    @Override
    public void deleteForward() {
        // When editor text is selected, the deletion happens in the text and the grid is left
        // alone.
        if (mathView != null && mathView.getSelectedText().length() > 0) {
            mathView.deleteForward();
            return;
        }

        if (gridView.selectedPosition == null) {
            return;
        }

        // Otherwise only a list display is affected: the element at the selected row is removed
        // from the selected column's list and the grid refreshed. A matrix display is left
        // unchanged.
        if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            // get variables list if any
            ArrayList<Object> vars = (ArrayList<Object>)gridView.getDisplayObjectRaw();
            MCObject.MCList values;

            if (gridView.selectedPosition == null) {
                // nothing selected
                return;
            }

            MathGridView.CellPosition pos = gridView.selectedPosition;

            if (pos.getColumn() < 0 || pos.getColumn() >= vars.size()) {
                // column outside list
                return;
            }

            Object obj = vars.get(pos.getColumn());

            // A column holds either a variable whose value is a list or a bare list; any other
            // column has no elements to remove.
            if (obj instanceof CObject.Variable) {
                CObject.Variable v = (CObject.Variable)obj;
                values = (v.getValue() instanceof MCObject.MCList) ? (MCObject.MCList)v.getValue() : null;
            } else {
                values = (obj instanceof MCObject.MCList) ? (MCObject.MCList)obj : null;
            }

            if (values == null) {
                // no list in this column
                return;
            }

            values.removeAt(gridView.selectedPosition.getRow());
            gridView.refresh();
        }
    }

    @Override
    public void deleteBackward() {
        // Like deleteForward, this acts on the editor's text selection when there is one, and
        // otherwise on the grid.
        if (mathView != null && mathView.getSelectedText().length() > 0) {
            mathView.deleteBackward();
        } else {
            deleteForward();
        }
    }

    public void setClearOnNextInput(char opt) {
        if (mathView == null) {
            return;
        }

        mathView.setClearOnNextInput(opt);
    }

    @Override
    public int setCursor(int index) {
        return (mathView != null) ? mathView.setCursor(index) : 0;
    }

    /**
     * Tries column minus one in the same row. If the grid keeps the old selection, it falls back:
     * in a list, it stops when the target column doesn't exist, or clamps the row to that column's
     * length. If neither applies, it wraps to the last column of the previous row. Each attempt
     * calls onSelectionChanged itself so the editor header follows.
     */
    public void moveCellLeft() {
        final MathGridView.CellPosition sel = gridView.selectedPosition;

        if (sel == null) {
            return;
        }

        // in a list, do not move left from the header of the first column
        if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            if (sel.getColumn() <= 0 && sel.getRow() < 0) {
                // do not move
                return;
            }
        }

        final MathGridView.CellPosition newLoc = new MathGridView.CellPosition(sel.column, sel.getRow(), sel.getColumn() - 1);
        gridView.selectPosition(newLoc);
        onSelectionChanged(gridView, gridView.selectedPosition);

        // selectPosition may leave the old selection in place; comparing references shows whether
        // this exact position was taken, and only then is its editor opened.
        if (gridView.selectedPosition == newLoc) {
            // manually fire edit
            gridView.editCellAt(newLoc);
        }

        if (sel != gridView.selectedPosition) {
            // moved, nothing to do
            return;
        }

        // move left failed, if column is a list variable, clamp the row to the list length
        if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            // get variables list if any
            ArrayList<Object> vars = (ArrayList<Object>)gridView.getDisplayObjectRaw();
            MCObject.MCList values = null;
            Object obj;

            // From column 0 the target column is -1, so obj stays null and a list never wraps to
            // the previous row.
            if (newLoc.getColumn() >= 0 && newLoc.getColumn() < vars.size()) {
                obj = vars.get(newLoc.getColumn());
            } else {
                obj = null;
            }

            if (obj != null && obj instanceof CObject.Variable) {
                CObject.Variable v = (CObject.Variable)obj;

                if (v.getValue() instanceof MCObject.MCList) {
                    values = (MCObject.MCList)v.getValue();

                    // A target row beyond the list is pulled back to row size(), the empty slot
                    // just after the last element. For example, a 3-element list with target row 7
                    // selects row 3.
                    if (newLoc.getRow() > values.size()) {
                        // move to the end of the list
                        MathGridView.CellPosition minPos = new MathGridView.CellPosition(newLoc.column, values.size(), newLoc.getColumn());
                        gridView.selectPosition(minPos);
                        onSelectionChanged(gridView, gridView.selectedPosition);
                        return;
                    }
                }
            }

            if (obj == null) {
                return;
            }
        }

        // still failed, move to the last column of the previous row
        final MathGridView.CellPosition sel2 = gridView.selectedPosition;
        // Example: with 4 columns, a failed move from row 2, column 0 targets row 1, column 3.
        final MathGridView.CellPosition newLoc2 = new MathGridView.CellPosition(sel2.column, sel2.getRow() - 1, gridView.getColumnCount() - 1);
        gridView.selectPosition(newLoc2);
        onSelectionChanged(gridView, gridView.selectedPosition);

        if (gridView.selectedPosition == newLoc2) {
            gridView.editCellAt(newLoc2);
        }

    }

    @Override
    public int moveLeft() {
        MathGridView.CellPosition position = gridView.selectedPosition;

        // The left-key handler. With a cell selected in column 1 or later and no text selected, it
        // steps straight to the left cell. In every other case the editor's caret moves left.
        if (mathView.getSelectedText().length() > 0 || position == null || position.getColumn() <= 0) {
            // The one exception: with no grid selection, no selected text and a matrix shown, the
            // left key opens the row-count prompt and returns the caret index instead of moving
            // the caret.
            if (position == null && mathView.getSelectedText().length() <= 0 && gridView.getDisplayObjectRaw() instanceof MCObject.MCMatrix) {
                // select row header
                selectRowHeader(null);

                // return cursor position for text caret
                return (mathView != null) ? mathView.getSelectionIndex() : 0;
            }
        } else {
            // empty input, move to the cell on the left
            moveCellLeft();
            return 0;
        }

        // Reached with text selected, no grid selection, or a cell in column 0. When the caret is
        // at index 0, an approving guard also moves the grid selection left, and the caret still
        // moves left afterwards.
        if (leftRightUpdate && moveGuard != null) {
            // only if at beginning of cell
            int selIdx = mathView.getSelectionIndex();

            if (selIdx <= 0 && moveGuard.allowHorizontalMove(this, null)) {
                moveCellLeft();
            }
        }

        return mathView.moveLeft();
    }

    /**
     * Mirror of moveCellLeft. It tries column plus one and clamps the row for a list column.
     * Otherwise it wraps to column 0 of the next row, but only while that row is below the grid's
     * row count.
     */
    public void moveCellRight() {
        final MathGridView.CellPosition sel = gridView.selectedPosition;

        if (sel == null) {
            return;
        }

        // in a list, do not move right from the header of the last column
        if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            if (sel.getColumn() >= ((ArrayList<Object>)gridView.getDisplayObjectRaw()).size() - 1 && sel.getRow() < 0) {
                // do not move
                return;
            }
        }

        final MathGridView.CellPosition newLoc = new MathGridView.CellPosition(sel.column, sel.getRow(), sel.getColumn() + 1);
        gridView.selectPosition(newLoc);
        onSelectionChanged(gridView, gridView.selectedPosition);

        if (gridView.selectedPosition == newLoc) {
            // manually fire edit
            gridView.editCellAt(newLoc);
        }

        if (sel != gridView.selectedPosition) {
            // moved, nothing to do
            return;
        }

        // move right failed, if column is a list variable, clamp the row to the list length
        if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            // get variables list if any
            ArrayList<Object> vars = (ArrayList<Object>)gridView.getDisplayObjectRaw();
            MCObject.MCList values = null;
            Object obj;

            // A target past the last list entry leaves obj null and ends the move, so a list never
            // wraps to the next row from its last column.
            if (newLoc.getColumn() < vars.size()) {
                obj = vars.get(newLoc.getColumn());
            } else {
                obj = null;
            }

            if (obj != null && obj instanceof CObject.Variable) {
                CObject.Variable v = (CObject.Variable)obj;

                if (v.getValue() instanceof MCObject.MCList) {
                    values = (MCObject.MCList)v.getValue();

                    if (newLoc.getRow() > values.size()) {
                        // move to the end of the list
                        MathGridView.CellPosition minPos = new MathGridView.CellPosition(newLoc.column, values.size(), newLoc.getColumn());
                        gridView.selectPosition(minPos);
                        onSelectionChanged(gridView, gridView.selectedPosition);
                        return;
                    }
                }
            }

            if (obj == null) {
                return;
            }
        }

        // still failed, move to next row, first column
        final MathGridView.CellPosition sel2 = gridView.selectedPosition;

        // Example: with 3 rows, a failed move from row 2 stops here, because row 3 would be past
        // the end.
        if (sel2.getRow() + 1 >= gridView.getRowCount()) {
            return;
        }

        final MathGridView.CellPosition newLoc2 = new MathGridView.CellPosition(sel2.column, sel2.getRow() + 1, 0);
        gridView.selectPosition(newLoc2);
        onSelectionChanged(gridView, gridView.selectedPosition);

        if (gridView.selectedPosition == newLoc2) {
            gridView.editCellAt(newLoc2);
        }

    }

    /**
     * The right-key handler. It mirrors moveLeft, but it
     * has no column-0 exception and it opens the column-count prompt instead of the row-count
     * prompt.
     */
    @Override
    public int moveRight() {
        MathGridView.CellPosition position = gridView.selectedPosition;

        if (mathView.getSelectedText().length() > 0 || position == null) {
            if (position == null && mathView.getSelectedText().length() <= 0 && gridView.getDisplayObjectRaw() instanceof MCObject.MCMatrix) {
                // select column header
                selectColHeader(null);

                // return cursor position for text caret
                return (mathView != null) ? mathView.getSelectionIndex() : 0;
            }
        } else {
            // empty input, move to the cell on the right
            moveCellRight();
            return 0;
        }

        // Reached only with text selected or no grid selection, since the else branch has already
        // returned. The guard is asked when the caret index is at or past the selected text's
        // length, and the caret moves right regardless.
        if (leftRightUpdate && moveGuard != null) {
            // only if at end of cell
            int selIdx = mathView.getSelectionIndex();

            if (selIdx >= mathView.getSelectedText().length() && moveGuard.allowHorizontalMove(this, null)) {
                moveCellRight();
            }
        }

        return mathView.moveRight();
    }

    /**
     * The up-key handler.
     */
    @Override
    public int moveUp() {
        return handleUpKey();
    }

    /**
     * The down-key handler.
     */
    @Override
    public int moveDown() {
        return handleDownKey();
    }

    /**
     * No bounds check here: an out-of-range row depends on selectPosition, and only an accepted
     * position gets its editor opened.
     */
    public void moveCellUp() {
        MathGridView.CellPosition position = gridView.selectedPosition;

        if (position == null) {
            return;
        }

        MathGridView.CellPosition newLoc = new MathGridView.CellPosition(position.column, position.getRow() - 1,
                position.getColumn());
        gridView.selectPosition(newLoc);
        onSelectionChanged(gridView, gridView.selectedPosition);

        if (gridView.selectedPosition == newLoc) {
            // manually fire edit
            gridView.editCellAt(newLoc);
        }
    }

    /**
     * Row -1 is the header, and row 0 may step up to it only when headerSelectable. Examples: row
     * 0 with headerSelectable true moves to the header. Row 0 with it false, the header itself, or
     * no selection stays put, opens the row-count prompt when a matrix is shown, and returns
     * mathView's cursorUpState.
     */
    public int handleUpKey() {
        MathGridView.CellPosition position = gridView.selectedPosition;

        if (position == null || (position.getRow() <= 0 && (!gridView.headerSelectable || position.getRow() != 0))) {
            if (gridView.displayObject instanceof MCObject.MCMatrix) {
                selectRowHeader(null);
            }

            return (mathView != null) ? mathView.cursorUpState() : 0;
        }

        if (upDownUpdate && moveGuard != null) {
            // check if update allowed before leaving cell
            if (!moveGuard.allowVerticalMove(this, null)) {
                return 0;
            }
        }

        // move up a cell
        moveCellUp();
        return 0;
    }

    /**
     * Same as moveCellUp, one row lower.
     */
    public void moveCellDown() {
        MathGridView.CellPosition position = gridView.selectedPosition;

        if (position == null) {
            return;
        }

        MathGridView.CellPosition newLoc = new MathGridView.CellPosition(position.column, position.getRow() + 1,
                position.getColumn());
        gridView.selectPosition(newLoc);
        onSelectionChanged(gridView, gridView.selectedPosition);

        if (gridView.selectedPosition == newLoc) {
            // manually fire edit
            gridView.editCellAt(newLoc);
        }
    }

    /**
     * Moves down while the current row is below getRowCount()-1, asking the guard first. At the
     * last row or with no selection, a matrix display jumps to its first cell, which is also how
     * the down key leaves the #Row or #Col prompt. The editor's cursorDownState is then returned.
     */
    public int handleDownKey() {
        MathGridView.CellPosition position = gridView.selectedPosition;

        if (position != null && position.getRow() < gridView.getRowCount() - 1) {
            if (upDownUpdate && moveGuard != null) {
                // check if update allowed before leaving cell
                if (!moveGuard.allowVerticalMove(this, null)) {
                    return 0;
                }
            }

            // move down a cell
            moveCellDown();
            return 0;
        }

        if (gridView.displayObject instanceof MCObject.MCMatrix) {
            selectFirstCell(null);
        }

        return (mathView != null) ? mathView.cursorDownState() : 0;
    }

    @Override
    public boolean undo() {
        return (mathView != null) ? mathView.undo() : false;
    }

    @Override
    public boolean redo() {
        return (mathView != null) ? mathView.redo() : false;
    }

    @Override
    public boolean jumpForward() {
        return (mathView != null) ? mathView.jumpForward() : false;
    }

    @Override
    public boolean jumpBackward() {
        return (mathView != null) ? mathView.jumpBackward() : false;
    }

    /**
     * Gets this view as sender and, from applyResult, an error code value.
     */
    public interface ValueChangeListener {
        void onValueChanged(Object sender, Object value);
    }

    /**
     * Both methods get this view as sender and a null value. Returning false keeps the selection
     * in place for vertical moves, or skips the extra cell move for horizontal ones.
     */
    public interface MoveGuard {
        boolean allowHorizontalMove(Object sender, Object value);
        boolean allowVerticalMove(Object sender, Object value);
    }
    /* End math editable overloads */

    public void notifyListener(Object result) {
        // Without a listener, rejected values go unreported.
        if (changeListener != null) {
            changeListener.onValueChanged(this, result);
        }
    }

    /**
     * Picks the next step from the prompt shown in the editor header: after #Row= comes the
     * column-count prompt, after #Col= the first cell, after a matrix cell the cell to the right,
     * and after a list element the cell below. The two prompt steps are posted 10 ms later so they
     * run once the current call has returned to the looper.
     */
    public void advanceAfterEdit() {
        if (gridView.getDisplayObjectRaw() instanceof MCObject.MCMatrix) {
            if (mathView.getHeader().equals("#Row=")) {
                // select #Col
                if (headerHandler == null) {
                    headerHandler = new Handler();
                }

                headerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectColHeader(null);
                    }
                }, 10);
            } else if (mathView.getHeader().equals("#Col=")) {
                // select first cell
                if (headerHandler == null) {
                    headerHandler = new Handler();
                }

                headerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectFirstCell(null);
                    }
                }, 10);
            } else {
                // move right after edit
                moveCellRight();
            }
        } else if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            // move down after edit
            moveCellDown();
        }
    }

    public void applyResult(CObject.ResultValue result, boolean advanceAfterEdit) {
        // A null result with advanceAfterEdit only advances. Any result whose own error or value
        // status isn't success then returns here silently, without notifying the listener.
        if (result == null && advanceAfterEdit) {
            this.advanceAfterEdit();
        }

        final MCObject obj = (result != null) ? result.getValue() : null;

        if (result == null || obj == null || result.error != CUtility.ErrorCondition.TI_SUCCESS ||
                obj.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            return;
        }

        if (gridView.getDisplayObjectRaw() instanceof MCObject.MCMatrix) {
            // Matrices accept only numeric values; any other value is dropped with no error
            // report.
            if (!obj.isNumeric()) {
                return;
            }

            MCObject.MCMatrix matrix = (MCObject.MCMatrix)gridView.getDisplayObjectRaw();

            // With no grid selection, the editor is showing a dimension prompt; if the header is
            // neither prompt, nothing happens.
            if (gridView.selectedPosition == null) {
                if (mathView.getHeader().equals("#Row=")) {
                    // resize matrix to specified row count
                    if (obj.isInteger() && 0.0 < obj.Number.toDouble() && obj.Number.toDouble() < 100.0) {
                        // resizeFromList takes the new size as a two-element list, rows first and
                        // columns second.
                        MCObject.MCLinkedObject newDim = new MCObject.MCLinkedObject(2);
                        newDim.getList().add(MCObject.fromReal(obj.Number.toDouble()));
                        newDim.getList().add(MCObject.fromReal((double) matrix.getColCount()));
                        matrix.resizeFromList(newDim);
                        updateDimensionLabels();

                        if (advanceAfterEdit) {
                            // move to column edit
                            if (resultHandler == null) {
                                resultHandler = new Handler();
                            }

                            // updateDimensionLabels has already queued selectFirstCell at 10 ms.
                            // When both handlers share a looper, the longer 20 ms delay makes the
                            // column-count prompt run after it and stay selected.
                            resultHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MathEditorView.this.selectColHeader(null);
                                }
                            }, 20);
                        }
                    } else {
                        // report invalid value
                        if (!obj.isInteger()) {
                            notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
                        } else {
                            notifyListener(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
                        }
                    }
                } else if (mathView.getHeader().equals("#Col=")) {
                    // resize matrix to specified column count
                    if (obj.isInteger() && 0.0 < obj.Number.toDouble() && obj.Number.toDouble() < 100.0) {
                        MCObject.MCLinkedObject newDim = new MCObject.MCLinkedObject(2);
                        newDim.getList().add(MCObject.fromReal((double) matrix.getRowCount()));
                        newDim.getList().add(MCObject.fromReal(obj.Number.toDouble()));
                        matrix.resizeFromList(newDim);
                        updateDimensionLabels();

                        if (advanceAfterEdit) {
                            // move to first cell
                            if (resultHandler == null) {
                                resultHandler = new Handler();
                            }

                            // This matches the first-cell selection that updateDimensionLabels has
                            // already queued, so the same cell is chosen twice.
                            resultHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MathEditorView.this.selectFirstCell(null);
                                }
                            }, 10);
                        }
                    } else {
                        // report invalid value
                        if (!obj.isInteger()) {
                            notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
                        } else {
                            notifyListener(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
                        }
                    }
                }
            } else {
                // set value
                if (obj.isNumeric()) {
                    // Grid row and column are used directly as the matrix's zero-based indices,
                    // while the header showed them plus one.
                    matrix.setValueAt(obj.Number, gridView.selectedPosition.getRow(),
                            gridView.selectedPosition.getColumn());
                    gridView.highlightCell(gridView.selectedPosition);

                    if (advanceAfterEdit) {
                        // advance to next cell
                        moveCellRight();
                    }
                } else {
                    // report error
                    notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
                }
            }
        } else if (gridView.getDisplayObjectRaw() instanceof ArrayList) {
            // assigning to a column
            ArrayList<Object> vars = (ArrayList<Object>)gridView.getDisplayObjectRaw();
            MCObject.MCList values = null;
            Object obj2;

            if (gridView.selectedPosition == null) {
                return;
            }

            MathGridView.CellPosition pos = gridView.selectedPosition;

            // The selected column picks the target list, either a variable's list value or a bare
            // list; for any other column, values stays null.
            if (pos.getColumn() >= 0 && pos.getColumn() < vars.size()) {
                obj2 = vars.get(pos.getColumn());

                if (obj2 instanceof CObject.Variable) {
                    CObject.Variable v = (CObject.Variable) obj2;
                    values = (v.getValue() instanceof MCObject.MCList) ? (MCObject.MCList) v.getValue() : null;
                } else {
                    values = (obj2 instanceof MCObject.MCList) ? (MCObject.MCList)obj2 : null;
                }
            }

            // A header-row selection with header selection enabled replaces the column's whole
            // list with the result, which must itself be a list.
            if (pos.getRow() < 0 && gridView.headerSelectable) {
                // assign the whole list to the column
                if (!MCObject.isList(obj)) {
                    notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
                    return;
                }

                try {
                    // A CloneNotSupportedException from assign is only printed; the refresh and
                    // advance still follow.
                    values.assign(obj, true);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                gridView.refresh();

                if (advanceAfterEdit) {
                    // advance to next cell
                    moveCellDown();
                }
            } else {
                if (!obj.isNumeric()) {
                    // report error
                    notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
                    return;
                }

                // set column element
                if (pos.getRow() < values.size()) {
                    ((MCObject)values.getList().get(pos.getRow())).setNumber(obj.Number);
                    gridView.highlightCell(gridView.selectedPosition);
                } else {
                    try {
                        values.getList().add(obj.copy());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    gridView.highlightCell(gridView.selectedPosition);
                }

                // The grid is reloaded once the list length reaches the grid's rowCount; for
                // shorter lists only highlightCell is called.
                if (values.size() >= gridView.rowCount) {
                    // list grew, reload the grid
                    gridView.refresh();
                }

                if (advanceAfterEdit) {
                    // advance to next cell
                    moveCellDown();
                }
            }
        }
    }

    public void selectFirstCell(Object obj) {
        if (gridView.getRowCount() >= 1 && gridView.getColumnCount() >= 1) {
            // All zeros put the selection in row 0, column 0. onSelectionChanged is called
            // directly so the header updates, to "(1,1)=" for a matrix.
            MathGridView.CellPosition firstPos = new MathGridView.CellPosition(0, 0, 0);
            gridView.selectPosition(firstPos);
            onSelectionChanged(gridView, firstPos);
        }
    }

    public void moveSelectionTo(MathGridView.CellPosition position) {
        // Row -1, the header row, is the lowest row accepted, and for a list the column must also
        // be below the list size. These checks use boundObject, so without a bound object any
        // position goes to the grid.
        if (boundObject instanceof ArrayList) {
            // in a list, only move within the existing columns
            if (position.getRow() < -1) {
                return;
            } else if (position.getColumn() < ((ArrayList<Object>)boundObject).size()) {
                // moving to a valid column
            } else {
                return;
            }
        } else if (boundObject instanceof MCObject.MCMatrix) {
            if (position.getRow() < -1) {
                return;
            }
        }

        gridView.selectPosition(position);
        onSelectionChanged(gridView, position);
    }

    public void selectRowHeader(Object obj) {
        // Opens the row-count prompt: the #Row= header tells applyResult and advanceAfterEdit that
        // the typed value is a row count. Skin 0 fills this button and whitens its text; other
        // skins use a translucent white fill. Color 0 is fully transparent, which clears the other
        // button's fill.
        if (mathView != null) {
            mathView.setHeader("#Row=");
            mathView.setText("");
        }

        colButton.setBackgroundColor(0);

        if (skinId == 0) {
            rowButton.setBackgroundColor(Color.argb(255, 141, 202, 255));
            rowButton.setTextColor(Color.WHITE);
            colButton.setTextColor(Color.argb(255, 60, 193, 248));
        } else {
            rowButton.setBackgroundColor(Color.argb(51, 255, 255, 255));
        }

        gridView.updateSelection(null, null);
    }

    public void selectColHeader(Object obj) {
        // Column-count counterpart of selectRowHeader, with the roles of the two buttons swapped.
        if (mathView != null) {
            mathView.setHeader("#Col=");
            mathView.setText("");
        }

        if (skinId == 0) {
            colButton.setBackgroundColor(Color.argb(255, 141, 202, 255));
            colButton.setTextColor(Color.WHITE);
            rowButton.setTextColor(Color.argb(255, 60, 193, 248));
        } else {
            colButton.setBackgroundColor(Color.argb(51, 255, 255, 255));
        }

        rowButton.setBackgroundColor(0);

        gridView.updateSelection(null, null);
    }

    @Override
    public void onCellSelected(Object grid, MathGridView.MathGridCellView cell) {
    }

    @Override
    public void onSelectionChanged(Object grid, MathGridView.CellPosition newPosition) {
        Object obj = gridView.displayObject;

        // A chosen cell removes any dimension-button highlight, so the row and column prompts and
        // cell editing never look active together.
        if (newPosition != null) {
            // disable header selection
            if (colButton != null) {
                colButton.setBackgroundColor(0);
            }

            if (rowButton != null) {
                rowButton.setBackgroundColor(0);
            }

            if (skinId == 0) {
                if (rowButton != null) {
                    rowButton.setTextColor(Color.argb(255, 60, 193, 248));
                }

                if (colButton != null) {
                    colButton.setTextColor(Color.argb(255, 60, 193, 248));
                }
            }
        }

        // No selection clears the header. A cell gets a one-based label, and the editor text is
        // cleared so the next input starts empty.
        if (newPosition == null) {
            mathView.setHeader("");
        } else if (obj instanceof MCObject.MCMatrix) {
            // Example: row 0, column 2 gives "(1,3)=".
            mathView.setHeader(String.format(Locale.US, "(%d,%d)=", newPosition.getRow() + 1, newPosition.getColumn() + 1));
            mathView.setText("");
        } else if (obj instanceof ArrayList) {
            // get variables list if any
            ArrayList<Object> vars = (ArrayList<Object>)obj;
            String varName;
            Object varObj;

            if (newPosition.getColumn() >= 0 && newPosition.getColumn() < vars.size()) {
                // get the variable name and set it as label
                varObj = vars.get(newPosition.getColumn());
                // A column that isn't a variable gets an empty name, so its element labels read
                // like "(2)=".
                varName = (varObj instanceof CObject.Variable) ? ((CObject.Variable) varObj).name : "";
            } else {
                mathView.setHeader("");
                return;
            }

            // Rows below 0 are the header row, labeled with the name alone, as in "x="; row 4
            // gives "x(5)=".
            if (newPosition.getRow() < 0) {
                mathView.setHeader(String.format("%s=", varName));
            } else {
                mathView.setHeader(String.format(Locale.US, "%s(%d)=", varName, newPosition.getRow() + 1));
            }

            // clear edit area
            mathView.setText("");
        }

        // custom labels replace the header if defined
        if (newPosition != null) {
            String header = null;

            // A custom label needs a rowLabels entry; columnLabels alone changes nothing. Example:
            // rowLabels[1] = "A" and columnLabels[0] = "x" at row 0, column 1 give "Ax=".
            if (rowLabels != null) {
                // label prefix is looked up by column index
                if (newPosition.getColumn() < rowLabels.size()) {
                    header = rowLabels.get(newPosition.getColumn());
                }
            }

            if (header != null && columnLabels != null) {
                if (newPosition.getRow() >= 0 && newPosition.getRow() < columnLabels.size()) {
                    header += columnLabels.get(newPosition.getRow());
                }
            }

            if (header != null) {
                // don't separate labels (with space)
                mathView.setHeader(header + "=");
            }
        }
    }
}
