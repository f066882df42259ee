/*
 * Shows a matrix or a list of columns as a scrollable grid of text cells inside a constraint
 * layout, with a top header of column labels and a left header of row numbers. setDisplayObject
 * derives rowCount and columnCount from the object. The inner GridAdapter then feeds a ListView
 * whose recycled rows are MathGridCellView frames of EdgeTextView cells, placed side by side and
 * filled by fillCellText. The list sits in a HorizontalScrollView that passes every touch to the
 * list and runs a gesture detector, whose taps go through handleTap and onCellClick to
 * updateSelection and the GridListener. Child views are found by tag, and refresh recomputes the
 * counts before it re-lays out the headers and notifies the adapter.
 */
package com.ralrotec.gridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.ResourceIds;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class MathGridView extends ConstraintLayout {
    /**
     * Converts a size in pixels to scaled pixels (sp).
     * @param context Context
     * @param desiredSizeScaledPixels Size in pixels.
     * @return The size in scaled pixels (sp).
     */
    public static float toSp(Context context, float desiredSizeScaledPixels) {
        // Worked example: with a scaledDensity of 2.0, a value of 42 px gives 21 sp. fillCellText
        // passes a text size in pixels here and uses the result as an sp size in its
        // character-count estimate.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (desiredSizeScaledPixels / scaledDensity);
    }

    /**
     * Listener for the calculation grid
     */
    public interface GridListener {
        /**
         * A selection has changed in the display of the calculation grid.
         * @param grid The calculation grid whose selection has changed.
         * @param position The current position that may be null if the selection is being cleared.
         */
        void onSelectionChanged(Object grid, CellPosition position);
        /**
         * Called when the top header is refreshed for a display object that the grid does not label by itself.
         * @param grid The calculation grid whose header is refreshed.
         * @param view The top header view.
         */
        void onCellSelected(Object grid, MathGridCellView view);
    }

    /**
     * A FrameLayout containing the cell views of a single row.
     */
    public static class MathGridCellView extends FrameLayout {
        /**
         * The row label {@link EdgeTextView} of this row.
         */
        public EdgeTextView textView;
        /**
         * Cells in column order, created lazily by layoutCells and trimmed to the requested count;
         * index i is the view for column i, and findCellIndex only hits entries whose parent is
         * this frame.
         */
        ArrayList<View> cellViews;
        /**
         * The adapter sets this to true each time it binds the row in getView.
         */
        protected boolean displayed;

        /**
         * Indicates that the adapter has displayed this row.
         * @return True, if the row has been displayed.
         */
        public synchronized boolean isDisplayed() {
            return displayed;
        }

        public synchronized void setNewDisplayed(boolean displayed) {
            this.displayed = displayed;
        }

        /**
         * Adapter position of the row, written directly by getView and read by the label,
         * colour-parity and lookup code; in infinity mode it is a list position from 0 to 999, not
         * a row adjusted by rowOffset.
         */
        protected int rowIndex;

        /**
         * Retrieves the row index of this view, as last set by the adapter that created this view.
         * @return Row index of the cell.
         */
        public synchronized int getRowIndex() {
            return rowIndex;
        }

        public synchronized void setRowIndex(int value) {
            this.rowIndex = value;
        }

        /**
         * The style fields below are copied in from the owning grid before each layoutCells call,
         * by getView for rows and by updateHeaderCells for the top header; layoutCells reads them
         * and applies them to every cell.
         */
        public boolean debugView;
        public RectF cellMargin;
        public RectF cellPaddingRect;
        public Typeface cellTypefaceView;
        public float cellTextSizeView;
        public float cellScale;
        public int cellGravityView;
        public int evenTextColor;
        public int oddTextColor;
        public int evenBackground;
        public int oddBackground;

        /**
         * Optional per-column additions to the base cell width; an array shorter than the column
         * count leaves the remaining columns at the base width, and null adds nothing.
         */
        public float[] extraWidths;

        /**
         * Weak link back to the grid, set by the adapter on the first bind, so a recycled row does
         * not by itself keep the grid alive.
         */
        public WeakReference<MathGridView> gridOwner;

        public MathGridCellView(Context context) {
            super(context);
            initCell();
        }

        public MathGridCellView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initCell();
        }

        public MathGridCellView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initCell();
        }

        public MathGridCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initCell();
        }

        /**
         * Gives the rect fields non-null zero values so layoutCells can read margins and padding
         * before the grid assigns its own.
         */
        void initCell() {
            cellMargin = new RectF(0, 0, 0, 0);
            cellPaddingRect = new RectF(0, 0, 0, 0);
            cellGravityView = Gravity.CENTER;
        }

        /**
         * Creates the row label lazily; it is never added to this frame but placed into the grid's
         * left header by applyCellStyle.
         */
        protected void ensureTextView() {
            if(textView == null) {
                textView = new EdgeTextView(getContext());
            }
        }

        /**
         * Initializes the cell view with the given number of cell views and size.
         * @param cellCount Number of cells.
         * @param cellSize Size of each cell as SizeF object.
         */
        public void layoutCells(int cellCount, SizeF cellSize) {
            // Existing cell views are reused across rebinds and only missing ones are created, so
            // a recycled row that already has enough cells allocates nothing.
            if(cellViews == null) {
                cellViews = new ArrayList<>(cellCount);
            }
            while(cellViews.size() < cellCount) {
                EdgeTextView textView = new EdgeTextView(getContext());
                cellViews.add(textView);
            }

            // x is the running left edge of the next cell, so each cell's left margin is the
            // summed width of the cells before it. Example: base width 53, extraWidths {10} and
            // zero margins put cell 0 at 0 with width 63 and cell 1 at 63 with width 53.
            double x = 0.0f;
            for(int i = 0; i < cellCount; i++) {
                View cell = cellViews.get(i);
                FrameLayout.LayoutParams layoutParams;
                RectF margin = cellMargin;
                float width = (float)cellSize.getWidth();
                if(extraWidths != null) {
                    // Read extra cell width for this position, if available.
                    if(i < extraWidths.length) {
                        width += extraWidths[i];
                    }
                }
                // A positive cell height gives an explicit height minus the top and bottom
                // margins; a non-positive one, such as the -1 updateHeaderCells passes, is kept as
                // is, and -1 equals MATCH_PARENT, so header cells fill the header's height.
                layoutParams = new FrameLayout.LayoutParams(
                    (int)(width - margin.left - margin.right),
                    (int)(cellSize.getHeight() > 0 ? cellSize.getHeight() - margin.top - margin.bottom : cellSize.getHeight())
                );
                // Left and top margins are floored; the bottom margin is used only in the
                // non-positive-height case, where it mirrors the top margin so the stretched cell
                // is inset equally at both ends.
                layoutParams.setMargins((int)Math.floor(margin.left + x), (int)Math.floor(margin.top), 0, (int)(cellSize.getHeight() > 0 ? 0 : margin.top));
                cell.setLayoutParams(layoutParams);

                if(cell instanceof TextView) {
                    TextView textView = (TextView)cell;
                    if(cellTypefaceView != null) {
                        textView.setTypeface(cellTypefaceView);
                    }
                    if(cellTextSizeView > 0) {
                        textView.setTextSize(cellTextSizeView);
                    }
                    if(textView instanceof EdgeTextView) {
                        EdgeTextView edgeTextView = (EdgeTextView)textView;
                        // A scale of 1 or more turns shrinking off; below 1 the cell may shrink
                        // its font down to that fraction of its original size.
                        if(cellScale >= 1.0) {
                            edgeTextView.autoShrink = false;
                        } else {
                            edgeTextView.autoShrink = true;
                        }
                        edgeTextView.minScaleFactor = cellScale;
                    }
                    textView.setGravity(cellGravityView);
                    // Text colour follows the parity of row plus column, which gives a
                    // checkerboard: row 1, column 0 sums to 1 and takes oddTextColor, while row 1,
                    // column 1 takes evenTextColor.
                    textView.setTextColor(((rowIndex + i) % 2) == 0 ? evenTextColor : oddTextColor);
                    textView.setPadding((int)cellPaddingRect.left, (int)cellPaddingRect.top, (int)cellPaddingRect.right, (int)cellPaddingRect.bottom);
                }

                // Backgrounds alternate by column only, so every row shows the same column
                // stripes.
                if((i % 2) == 0) {
                    cell.setBackgroundColor(evenBackground);
                } else {
                    cell.setBackgroundColor(oddBackground);
                }

                // A detached cell is added here; a cell that belongs to another parent is only
                // removed from it in this pass, and it is added on a later call once its parent is
                // null.
                if(cell.getParent() == null) {
                    addView(cell);
                } else if(cell.getParent() != this) {
                    if(cell.getParent() instanceof ViewGroup) {
                        ((ViewGroup)cell.getParent()).removeView(cell);
                    }
                }
                x += width;
            }
            // Cells beyond the requested count are detached from whatever parent holds them and
            // then dropped from the list, so a smaller column count leaves no stale views behind.
            for(int i = cellCount; i < cellViews.size(); i++) {
                View cell = cellViews.get(i);
                if(cell.getParent() != null) {
                    if(cell.getParent() instanceof ViewGroup) {
                        ((ViewGroup)cell.getParent()).removeView(cell);
                    }
                }
            }
            while(cellViews.size() > cellCount) {
                cellViews.remove(cellViews.size() - 1);
            }
        }

        /**
         * Retrieves the child view corresponding to the given column index from this cell view.
         * @param cellIndex Column number, or cell index.
         * @return The view at the specified column, or null if not found.
         */
        public View getCellView(int cellIndex) {
            // Returns null both before the first layoutCells call and for any out-of-range column,
            // so callers such as fillCellText can skip missing cells without checks of their own.
            if(cellViews == null) {
                return null;
            }
            if(cellIndex < 0 || cellIndex >= cellViews.size()) {
                return null;
            }
            return cellViews.get(cellIndex);
        }

        /**
         * Find the column index under the given position in the coordinates of this view.
         * @param x X position of the point.
         * @param y Y position of the point.
         * @return The column index of the cell displayed under the point, or -1 if none.
         */
        public int findCellIndex(float x, float y) {
            // Bounds are inclusive on both sides, so on a shared edge the left cell wins: with
            // cells at 0..53 and 53..106, x = 53 returns 0. Needs layoutCells to have run, since
            // cellViews is read directly.
            for(int i = 0; i < cellViews.size(); i++) {
                View cell = cellViews.get(i);
                if(cell.getParent() == this && cell.getLeft() <= x && x <= cell.getRight() &&
                        cell.getTop() <= y && y <= cell.getBottom()) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Retrieves the number of cells in this layout.
         * @return Column count of the layout.
         */
        public int getCellCount() {
            // Requires layoutCells to have run at least once; before that cellViews is null.
            return cellViews.size();
        }

        /**
         * Retrieve the row label {@link EdgeTextView} instance of this cell view.
         * @return The row label {@link EdgeTextView} instance.
         */
        public EdgeTextView getTextView() {
            ensureTextView();
            return textView;
        }
    }

    /**
     * A TextView that can shrink its font size so that the text fits its width.
     */
    public static class EdgeTextView extends AppCompatTextView {
        /**
         * While false, fitTextToWidth does nothing and the text keeps the size it was last given.
         */
        protected boolean autoShrink;
        protected String originalText;
        protected String currentText;
        /**
         * Lower bound for scaleFactor; a shrunk size never goes below originalTextSize times this
         * value.
         */
        protected float minScaleFactor;
        protected float scaleFactor;
        /**
         * Counts fit attempts made while the view had no usable width; it is reset once a width is
         * available, so at most one delayed retry is pending until then.
         */
        protected int fitRetryCount;
        /**
         * Unshrunk size in pixels; measuring and scaling always start from it, and only
         * initTextView and the public setTextSize overloads change it.
         */
        protected float originalTextSize;
        /**
         * Natural width of the current text at originalTextSize, kept from the last fit.
         */
        protected float measuredTextWidth;
        protected boolean textSizeSet;

        /**
         * Only flips the flag and redraws; the text is not refitted until the next setText or
         * setTextSize call.
         */
        public void setAdjustsFontSizeToFitWidth(boolean value) {
            autoShrink = value;
            invalidate();
        }

        public void setMinimumScaleFactor(float value) {
            minScaleFactor = value;
            invalidate();
        }

        public float getMinimumScaleFactor() {
            return minScaleFactor;
        }

        public EdgeTextView(Context context) {
            super(context);
            initTextView();
        }

        public EdgeTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initTextView();
        }

        public EdgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initTextView();
        }

        void initTextView() {
            autoShrink = false;
            scaleFactor = 1.0f;
            // Captures the size resolved from the constructor's attributes and theme as the
            // unshrunk base.
            originalTextSize = getTextSize();
        }

        @Override
        public void setTextSize(int unit, float size) {
            // Records the new size as the base and refits the text.
            super.setTextSize(unit, size);
            originalTextSize = getTextSize();
            fitTextToWidth();
        }

        @Override
        public void setTextSize(float size) {
            // The platform's one-argument setTextSize treats the value as sp and goes through the
            // two-argument overload, so that override runs too; afterwards the scale state is
            // reset and the text is fitted again.
            super.setTextSize(size);
            originalTextSize = getTextSize();
            textSizeSet = false;
            scaleFactor = 1.0f;
            fitTextToWidth();
        }

        /**
         * An overload for String, separate from setText(CharSequence); only text set through it is
         * recorded in originalText and triggers a fit.
         */
        public void setText(String text) {
            super.setText(text);
            originalText = text;
            currentText = text;
            fitTextToWidth();
        }

        public String getOriginalText() {
            return originalText;
        }

        public float getOriginalTextSize() {
            return originalTextSize;
        }

        void fitTextToWidth() {
            if(!autoShrink) {
                return;
            }

            Paint paint = getPaint();
            float generatedTextWidth;
            {
                // The paint's size may already be shrunk, so it is switched to originalTextSize
                // for the measurement and then restored; the result is the text's natural width,
                // whatever earlier fits did.
                float maxTextScale;
                maxTextScale = paint.getTextSize();
                paint.setTextSize(originalTextSize);
                generatedTextWidth = paint.measureText(getText(), 0, getText().length());
                paint.setTextSize(maxTextScale);
            }
            measuredTextWidth = generatedTextWidth;

            // The available width excludes the compound padding, which includes any compound
            // drawables; it is zero before the first layout.
            float targetWidth = getWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
            if(targetWidth > 0) {
                fitRetryCount = 0;
                // Worked example: original size 30 px, natural width 200 px and target width 150
                // px give 0.75; with minScaleFactor 0.775 that is raised to 0.775, and the size
                // becomes 23.25 px. A target of 250 px gives 1.25, which resets the size to 30 px.
                scaleFactor = targetWidth / generatedTextWidth;
                if(scaleFactor < minScaleFactor) {
                    scaleFactor = minScaleFactor;
                }
                if (scaleFactor < 1.0) {
                    // super.setTextSize is used so the shrunk size does not overwrite
                    // originalTextSize; going through this class's override would make each fit
                    // start from an already shrunk base.
                    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactor * originalTextSize);
                } else {
                    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
                }
            } else {
                // With no width yet, only the first such attempt schedules a retry 40 ms later on
                // the current thread's looper; later attempts add nothing until a fit with a width
                // resets the counter.
                fitRetryCount ++;
                if(fitRetryCount <= 1) {
                    // Fit the text again after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fitTextToWidth();
                        }
                    }, 40);
                }
            }
        }
    }

    /**
     * List view holding the rows of the grid.
     */
    public static class ExtMathGridView extends ListView {
        /**
         * Searches only the rows attached to the list, so it returns null for rows scrolled out of
         * view; the first child with a matching rowIndex wins.
         */
        public MathGridCellView getCellAt(int row) {
            for(int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if(view instanceof MathGridCellView) {
                    MathGridCellView cellView = (MathGridCellView)view;
                    if(cellView.rowIndex == row) {
                        return cellView;
                    }
                }
            }
            return null;
        }

        public ExtMathGridView(Context context) {
            super(context);
            initTable();
        }

        public ExtMathGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initTable();
        }

        public ExtMathGridView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initTable();
        }

        public ExtMathGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initTable();
        }

        void initTable() {
        }
    }

    /**
     * Horizontal scroll view that forwards its touch events to the owning grid.
     */
    public static class ExtScrollView extends HorizontalScrollView {
        /**
         * Set by setupScrollView; while it is empty, the scroll view intercepts every event and
         * handles touches as a plain horizontal scroll view.
         */
        public WeakReference<MathGridView> gridRef = null;

        public ExtScrollView(Context context) {
            super(context);
            initScrollView();
        }

        public ExtScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initScrollView();
        }

        public ExtScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initScrollView();
        }

        public ExtScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initScrollView();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The base call still runs so the horizontal scroller tracks the gesture, but the
            // return value comes from the grid. forwardTouch always returns true, so the scroll
            // view keeps every gesture and the grid passes events on to the list itself.
            super.onInterceptTouchEvent(ev);
            if(gridRef != null && gridRef.get() != null) {
                return gridRef.get().forwardTouch(this, ev);
            }
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The horizontal scroll handles the event first; the grid then forwards it to the list
            // and the gesture detector and returns this result as it is.
            boolean result= super.onTouchEvent(ev);
            if(gridRef != null && gridRef.get() != null) {
                return gridRef.get().handleTouch(this, result, ev);
            }
            return result;
        }

        void initScrollView() {

        }
    }

    /**
     * Represents a row/column index combination of a cell in the table or the top header.
     * A negative row refers to the top header.
     */
    public static class CellPosition extends MathTableView.CellPosition {
        /**
         * The column of the selected cell.
         */
        public final int cellColumn;

        /**
         * Creates a new {@link CellPosition} object with the given values.
         * @param column The column value passed to the base position.
         * @param row The row of the cell. May be -1 to select the top header.
         * @param cell The column of the selected cell.
         */
        public CellPosition(int column, int row, int cell) {
            // The base position takes the first argument as its column, along with the row;
            // cellColumn holds the grid column, which getColumn returns.
            super(column, row);
            cellColumn = cell;
        }

        @Override
        public boolean equals(Object o) {
            // Two positions are equal only when their base fields match and their cellColumn
            // values match.
            if(o == this) {
                return true;
            } else if(o instanceof CellPosition) {
                CellPosition p1 = (CellPosition)o;
                if(!super.equals(o)) {
                    return false;
                }
                if(cellColumn != p1.cellColumn) {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Row index of the cell. A negative value refers to the top header.
         */
        public int getRow() {
            // Negative values mean the top header; handleTap builds header positions with -1.
            return super.row;
        }

        /**
         * Column index of the cell selected in the table, or the header.
         */
        public int getColumn() {
            return cellColumn;
        }
    }

    /**
     * Binds list positions to MathGridCellView rows. It holds no data of its own and reads the
     * grid's fields on every call, so those fields must be updated before notifyDataSetChanged.
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

        public GridAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // In infinity mode the list always has 1000 rows; otherwise it has rowCount rows, as
            // set by setDisplayObject.
            return (int)(infinityGrid ? 1000 : rowCount);
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions; cell contents are read from the display object in
            // fillCellText.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // The inflated layout's root must be a MathGridCellView, since the view is cast
                // below without a check.
                convertView = inflater.inflate(ResourceIds.LayoutIds.mathgridcell, null);
            }
            convertView.setMinimumHeight((int)(cellSize.getHeight()));
            MathGridCellView cellView = (MathGridCellView)convertView;

            if(debugEnabled) {
                Log.i("Grid", "Display " + position);
            }
            if(cellView instanceof MathGridCellView) {
                cellView.debugView = debugEnabled;
                if(cellView.gridOwner == null) {
                    cellView.gridOwner = new WeakReference<>(MathGridView.this);
                }
                // A recycled row may still carry the state of another position, so its index and
                // every style field are rewritten on each bind before layoutCells reads them.
                cellView.rowIndex = (int)position;
                cellView.cellMargin = leftHeaderPadding;
                cellView.cellPaddingRect = gridInsets;
                cellView.cellTypefaceView = gridTypeface;
                cellView.cellTextSizeView = gridTextSize;
                cellView.cellScale = textScaleFactor;
                cellView.cellGravityView = textGravity;
                // Text colours are passed crosswise: the row's even-parity colour comes from
                // oddRowTextColor and its odd-parity colour from evenRowTextColor.
                cellView.evenTextColor = oddRowTextColor;
                cellView.oddTextColor = evenRowTextColor;
                cellView.extraWidths = columnWidthExtras;

                // Either branch assigns headerRowBackground to even columns and gridBackground to
                // odd ones, so the column stripes do not depend on the row.
                if(cellView.rowIndex % 2 == 0) {
                    // This is an even indexed row
                    cellView.evenBackground = headerRowBackground;
                    cellView.oddBackground = gridBackground;
                } else {
                    cellView.evenBackground = headerRowBackground;
                    cellView.oddBackground = gridBackground;
                }

                // The label is cleared first so a recycled row does not show its previous number;
                // applyCellStyle sets it again when it next styles the visible rows.
                if(cellView.textView != null) {
                    cellView.textView.setText("");
                }
                // Layout must come before filling, since fillCellText writes into the cell views
                // that layoutCells creates.
                cellView.layoutCells(columnCount, cellSize);
                fillCell((MathGridCellView)cellView);

                // Marks both the grid and this row as freshly displayed.
                setNewRowDisplayed(true);
                cellView.setNewDisplayed(true);
                // Rows are recycled, so the highlight of the selected cell is applied again
                // whenever its row is bound.
                if(selectedPosition != null) {
                    if (position == selectedPosition.getRow()) {
                        // Restore the highlight of the selected row.
                        updateSelection(selectedPosition, (MathGridCellView) cellView);
                    }
                }
            }

            // Infinity mode keeps a fixed 1000-row list and recentres it when either end is bound.
            // Binding row 0 calls scrollPrevious, and binding row 999 calls scrollNext, each
            // posted 15 ms later so it runs after the current bind has returned.
            if(infinityGrid) {
                // Reached the top: shift the grid back
                if (position == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollPrevious();
                        }
                    }, 15);
                }
                // Reached the bottom: shift the grid forward
                else if (position >= rowCount - 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollNext();
                        }
                    }, 15);
                }
            }

            return convertView;
        }

    }


    public int visibleRowCount;
    protected int skinId;
    protected Object displayObject;
    public int infinityColumns;
    public boolean infinityGrid;
    protected ExtMathGridView table;
    protected ExtScrollView scrollView;
    public EdgeTextView cornerTextView;
    protected MathGridCellView topHeader;
    protected FrameLayout leftHeader;
    protected View verticalSeparator;
    protected View horizontalSeparator;
    protected View topHorizontalSeparator;
    protected View bottomHorizontalSeparator;
    private boolean newRowDisplayed;
    public View parentBottomSeparator;
    public GridListener listener;
    protected GridAdapter gridAdapter;
    // Current offset for infinity grid
    public long rowOffset;
    public boolean highlightEnabled;
    /**
     * Sizes are in pixels; initViews converts the dp defaults. headerSize gives the left header
     * width and the top header height, and cellSize gives the base column width and the row
     * height.
     */
    public SizeF headerSize;
    public SizeF cellSize;
    public RectF headerInsets;
    public RectF cellInsets;
    public RectF cellPadding;
    public RectF gridInsets;
    public RectF topHeaderPadding;
    public RectF leftHeaderPadding;
    /**
     * Passed as extraWidths to every row and to the top header, so all of them use the same
     * per-column widths.
     */
    public float[] columnWidthExtras;
    public Typeface headerTypeface;
    public float headerTextSize;
    public float headerTextScale;
    public float minTextScale;
    public Typeface cellTypeface;
    public float cellTextSize;
    public Typeface gridTypeface;
    public float gridTextSize;
    public float textScaleFactor;
    public int cellGravity;
    public int headerGravity;
    public int textGravity;
    public int headerTextColor;
    public int cellTextColor;
    public int oddRowTextColor;
    public int evenRowTextColor;
    public int headerBackground;
    public int cellBackground;
    public int evenRowBackground;
    public int oddRowBackground;
    public int headerRowBackground;
    public int gridBackground;
    public int selectedTextColor;
    public int selectedBackground;
    /**
     * Selection state kept by updateSelection: the highlighted view, the row view holding it (null
     * when that row was not visible) and the position. When the selection moves, the previous row
     * is laid out again to clear its highlight.
     */
    protected View selectedTextView;
    protected MathGridCellView selectedCell;
    protected int separatorColor;
    protected int columnCount;
    protected int rowCount;
    protected CellPosition selectedPosition;
    public boolean debugEnabled;
    public boolean headerSelectable;
    protected GestureDetector gestureDetector;
    // Column labels for top header
    public ArrayList<String> columnLabels = null;
    /**
     * In list mode, adds one row past the longest list.
     */
    public boolean hasExtraRow;

    public MathGridView(Context context) {
        super(context);
        initViews();
    }

    public MathGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MathGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Becomes true after the first onLayout call.
     */
    boolean laidOut = false;

    void initViews() {
        // When the view is inflated from XML, its children are added after the constructor
        // returns, so these lookups can come back null; onFinishInflate repeats them.
        table = findViewWithTag("Table");
        scrollView = findViewWithTag("ScrollView");
        topHeader = findViewWithTag("TopHeader");
        leftHeader = findViewWithTag("LeftHeader");
        cornerTextView = findViewWithTag("LbFixHeader");
        verticalSeparator = findViewWithTag("VerticalSeporator");
        horizontalSeparator = findViewWithTag("HorizontalSeporator");
        topHorizontalSeparator = findViewWithTag("TopHorizontalSeporator");
        bottomHorizontalSeparator = findViewWithTag("BottomHorizontalSeporator");
        parentBottomSeparator = findViewWithTag("ParentBottomHorizontalSeporator");

        gridAdapter = new GridAdapter(this.getContext());

        // rowCount stays at -1 until setDisplayObject or setInfinityGrid sets it.
        visibleRowCount = 20;

        skinId = 1;
        rowCount = -1;
        rowOffset = 0;
        highlightEnabled = true;
        // Initialize display items

        headerSize = new SizeF(ViewUtils.dpToPx(40.0f), ViewUtils.dpToPx(21.5f));
        // Default cells are 53 x 21.5 dp, and the header corner is 40 dp wide and 21.5 dp tall;
        // the same 53 dp value is the reference width of the character estimate in fillCellText.
        cellSize = new SizeF(ViewUtils.dpToPx(53.0f), ViewUtils.dpToPx(21.5f));
        cellPadding = new RectF(0, 0, 0, 0);
        topHeaderPadding = new RectF(0, 0, 0, 0);
        leftHeaderPadding = new RectF(0, 0, 0, 0);
        headerInsets = new RectF(ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f));
        gridInsets = new RectF(ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f));
        cellInsets = new RectF(ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f), ViewUtils.dpToPx(1.5f));

        // Both setup methods return early on a null view and are called again from onFinishInflate
        // once the children exist.
        setupTable();
        setupScrollView();

        // skinId was just set to 1, so the dark skin runs here; it reaches children only through
        // setSeparatorColor, which skips a missing table, whereas the light skin needs leftHeader
        // and topHeader.
        if(skinId == 1)
        {
            applyDarkSkin();
        }
        else
        {
            applyLightSkin();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each child is looked up first by its tag string and, if still missing, by the Integer
        // resource id of the same name used as a tag; the setup method runs after each attempt and
        // ignores a null view.
        if(table == null) {
            table = findViewWithTag("Table");
            setupTable();
        }
        if(table == null) {
            table = findViewWithTag(getResources().getIdentifier("Table", "id", getContext().getPackageName()));
            setupTable();
        }
        if(scrollView == null) {
            scrollView = findViewWithTag("ScrollView");
            setupScrollView();
        }
        if(scrollView == null) {
            scrollView = findViewWithTag(getResources().getIdentifier("ScrollView", "id", getContext().getPackageName()));
            setupScrollView();
        }
        if(topHeader == null) {
            topHeader = findViewWithTag("TopHeader");
            setupHeader();
        }
        if(topHeader == null) {
            topHeader = findViewWithTag(getResources().getIdentifier("TopHeader", "id", getContext().getPackageName()));
            setupHeader();
        }
        if(leftHeader == null) {
            leftHeader = findViewWithTag("LeftHeader");
        }
        if(cornerTextView == null) {
            cornerTextView = findViewWithTag("LbFixHeader");
        }

        if(verticalSeparator == null) {
            verticalSeparator = findViewWithTag("VerticalSeporator");
        }
        if(horizontalSeparator == null) {
            horizontalSeparator = findViewWithTag("HorizontalSeporator");
        }
        if(topHorizontalSeparator == null) {
            topHorizontalSeparator = findViewWithTag("TopHorizontalSeporator");
        }
        if(bottomHorizontalSeparator == null) {
            bottomHorizontalSeparator = findViewWithTag("BottomHorizontalSeporator");
        }
        if(parentBottomSeparator == null) {
            parentBottomSeparator = findViewWithTag("ParentBottomHorizontalSeporator");
        }

        // The skin is applied again now that the separators and headers can be found.
        if(skinId == 1) {
            applyDarkSkin();
        } else {
            applyLightSkin();
        }
    }

    void setupTable() {
        if(table == null) {
            return;
        }

        // Both scroll callbacks restyle the visible rows, which moves each row label in the left
        // header to follow its row while the list scrolls.
        table.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateVisibleCells();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateVisibleCells();
            }
        });

        // A row leaving the screen takes its label out of the left header, so labels of scrapped
        // rows do not stay behind; applyCellStyle adds the label back when the row is styled
        // again.
        table.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if(!(view instanceof MathGridCellView)) {
                    return;
                }
                MathGridCellView cell = (MathGridCellView) view;
                if(cell.textView == null) {
                    return;
                }
                if(cell.textView.getParent() == null) {
                    return;
                }
                if(!(cell.textView.getParent() instanceof ViewGroup)) {
                    return;
                }
                ((ViewGroup) cell.textView.getParent()).removeView(cell.textView);
            }
        });

        // No overscroll glow or fade, and a one-pixel divider between rows; the adapter is set
        // last, after the listeners are in place.
        table.setOverscrollFooter(null);
        table.setOverscrollHeader(null);
        table.setOverScrollMode(View.OVER_SCROLL_NEVER);
        table.setDividerHeight(1);
        table.setAdapter(gridAdapter);
    }

    void setupScrollView() {
        if(scrollView == null) {
            return;
        }
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The weak link lets the scroll view pass touches back to the grid without holding it.
        scrollView.gridRef = new WeakReference<>(this);

        // Only single taps matter: onSingleTapUp hands the event to handleTap, and every callback
        // returns false.
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap(scrollView, e);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    void setupHeader() {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    /**
     * Moves the row numbering back by 500 and jumps to position 500, the middle of the 1000 rows.
     * Example: rowOffset 0 becomes -500, so getItemIdForPosition(500) gives -500, the value
     * position 0 had before the jump.
     */
    public void scrollPrevious() {
        // Update offsets
        rowOffset -= 500L;
        table.setSelection(500);
    }

    public void scrollNext() {
        // rowCount / 2 is 500 in infinity mode. Example: rowOffset 0 becomes 500, and position 500
        // then maps to 500, one past the 499 that the last row mapped to before the jump.
        rowOffset += 500L;
        table.setSelection((int)(rowCount / 2));
    }

    /** Refreshes the text of the cell at the given position, if its row is visible.
     * @param cellForSelectedColumn The position of the cell whose text will be refreshed.
     */
    public void highlightCell(CellPosition cellForSelectedColumn) {
        // min and max guard against the first and last visible positions coming back in either
        // order.
        int firstVisibleRow = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        int lastVisibleRow = Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        if(!(firstVisibleRow <= cellForSelectedColumn.row && cellForSelectedColumn.row <= lastVisibleRow)) {
            return;
        }
        // Only the given column of the row is refilled; rows off screen are left for the adapter
        // to fill when they are bound.
        MathGridCellView currentCellView = table.getCellAt(cellForSelectedColumn.row);
        if(currentCellView == null) {
            return;
        }
        fillCellText(currentCellView, cellForSelectedColumn.cellColumn);
    }

    public void updateHeaderSize() {
        ViewGroup.LayoutParams topHeaderLayout = topHeader.getLayoutParams();
        // The top header spans columnCount base widths: 5 columns of 53 dp give 265 dp.
        topHeaderLayout.width = (int)(columnCount * cellSize.getWidth());
        topHeaderLayout.height = (int)(headerSize.getHeight());
        topHeader.setLayoutParams(topHeaderLayout);

        ViewGroup.LayoutParams cornerTextViewLayout = cornerTextView.getLayoutParams();
        if (cornerTextViewLayout != null) {
            // The corner cell takes the full header size, matching the guidelines that
            // updateGuidelines sets.
            cornerTextViewLayout.width = (int) headerSize.getWidth();
            cornerTextViewLayout.height = (int) headerSize.getHeight();
        }
        cornerTextView.setLayoutParams(cornerTextViewLayout);
    }

    public void updateGuidelines() {
        // The guidelines are found by tag, so the layout must provide col_guide and header_guide;
        // they are offset by the header width and height, which fixes where the left header and
        // the top header end.
        Guideline col_guideline = findViewWithTag("col_guide");
        Guideline header_guideline = findViewWithTag("header_guide");

        ConstraintLayout.LayoutParams colgl_param = (ConstraintLayout.LayoutParams) col_guideline.getLayoutParams();
        colgl_param.guideBegin = (int) (headerSize.getWidth());
        col_guideline.setLayoutParams(colgl_param);


        ConstraintLayout.LayoutParams headergl_param = (ConstraintLayout.LayoutParams) header_guideline.getLayoutParams();
        headergl_param.guideBegin = (int) (headerSize.getHeight());
        header_guideline.setLayoutParams(headergl_param);

        updateHeaderSize();

        ViewGroup.LayoutParams tableLayout = table.getLayoutParams();
        // measure(0, 0) measures with an unspecified size so getMeasuredWidth has a value before
        // layout. The table is at least as wide as all columns and otherwise fills the rest: 5
        // columns of 53 dp on a 400 dp grid with a 40 dp header give max(265, 360) = 360 dp.
        measure(0, 0);
        double requiredWidth;
        requiredWidth = columnCount * cellSize.getWidth();
        tableLayout.width = (int) Math.max(requiredWidth, getMeasuredWidth() - headerSize.getWidth());
        table.setLayoutParams(tableLayout);

        updateHeaderCells();
    }

    public void refresh() {
        // column count may change
        setDisplayObject(displayObject);
        // In infinity mode the list scrolls to the middle row, 500, far from both ends that
        // trigger recentring.
        if (infinityGrid) {
            int offset = (int)(rowCount / 2);
            table.smoothScrollToPositionFromTop(offset, 0,0);
        }

        // Guidelines and headers are sized after the counts are recomputed, and the adapter is
        // notified last so getCount and the rebound rows see the new values.
        updateGuidelines();
        gridAdapter.notifyDataSetChanged(); // Invalidates
    }

    public long getItemIdForPosition(int position) {
        // Maps a list position to a row number in infinity mode: with rowOffset 0, position 500
        // gives 0 and position 0 gives -500; each scrollPrevious or scrollNext shifts the result
        // by 500.
        return position - 500L + rowOffset;
    }

    // Places and styles the row label of the given row in the left header
    public void applyCellStyle(MathGridCellView cellView) {
        // The row's top in left-header coordinates becomes the label's top margin, so the label
        // lines up with its row wherever the list has scrolled.
        Point transOffset = ViewUtils.offsetPointBetweenViews(new Point(0, 0), cellView, leftHeader);
        cellView.ensureTextView();

        final EdgeTextView textView = cellView.textView;

        if(textView == null) {
            return;
        }

        // Labels span the header width and one cell height; the bottom margin only matters when
        // cellSize has no positive height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)cellSize.getHeight()
        );

        lp.setMargins(
                (int)cellPadding.left,
                transOffset.y + (int)cellPadding.top,
                0,
                (int)(cellSize.getHeight() > 0 ? 0 : cellPadding.top)
        );

        textView.setLayoutParams(lp);
        if(cellTypeface != null) {
            textView.setTypeface(cellTypeface);
        }
        // A cellTextSize of 0 keeps the label's current size; the value goes through
        // EdgeTextView's one-argument setTextSize, so it is in sp.
        if(cellTextSize != 0) {
            textView.setTextSize(cellTextSize);
        }

        // Set text style for cell
        textView.setPadding(
                (int) (cellPadding.left),
                (int) (cellPadding.top),
                (int) (cellPadding.right),
                (int) (cellPadding.bottom)
        );

        // A minTextScale below 1 lets long labels shrink; it is 0.8 in both skins.
        if (minTextScale >= 1.0) {
            textView.autoShrink = false;
        } else {
            textView.autoShrink = true;
        }
        textView.minScaleFactor = minTextScale;
        textView.setGravity(headerGravity);
        textView.setTextColor(cellTextColor);

        // Alternate the background by row
        if (cellView.rowIndex % 2 == 0) {
            // This is an even indexed row
            textView.setBackgroundColor(evenRowBackground);
        } else {
            textView.setBackgroundColor(oddRowBackground);
        }

        // Row numbers start at 1, so row index 0 shows 1; for other display objects the label
        // keeps the empty text that getView gave it.
        if (displayObject instanceof MCObject.MCMatrix || displayObject instanceof ArrayList) {
            textView.setText(String.format(Locale.US, "%d", cellView.rowIndex + 1));
        }

        // The label is attached only once; a label already in the header keeps its place, and only
        // its margins change.
        if(textView.getParent() != leftHeader) {
            leftHeader.addView(textView);
        }
    }

    // After scroll, ensure visible cells exist and styled.
    public void updateVisibleCells() {
        View childView;
        // Called from both scroll callbacks, so it runs often; it restyles every attached row.
        for(int i = 0; i < table.getChildCount(); i++) {
            childView = table.getChildAt(i);
            if(childView instanceof MathGridCellView) {
                applyCellStyle((MathGridCellView)childView);
            }
        }
    }

    // Styles and labels the top header
    public void updateHeaderCells() {
        // Header cells are laid out with a height of -1, so they fill the header height; each
        // column uses the base width plus columnWidthExtras.
        updateHeaderSize();
        if (topHeader != null) {
            // Set style for top headers
            if(headerSelectable) {
                topHeader.setClickable(true);
            } else {
                topHeader.setClickable(false);
            }
            // The top header takes its style from the header fields: both text colours are
            // headerTextColor, and its columns alternate headerBackground and cellBackground.
            topHeader.cellMargin = topHeaderPadding;
            topHeader.cellPaddingRect = cellInsets;
            topHeader.cellTypefaceView = headerTypeface;
            topHeader.cellTextSizeView = headerTextSize;
            topHeader.cellScale = headerTextScale;
            topHeader.cellGravityView = cellGravity;
            topHeader.evenTextColor = headerTextColor;
            topHeader.oddTextColor = headerTextColor;
            topHeader.evenBackground = headerBackground;
            topHeader.oddBackground = cellBackground;
            topHeader.extraWidths = columnWidthExtras;
            topHeader.layoutCells(columnCount, new SizeF(cellSize.getWidth(), -1));
        }

        if (cornerTextView != null) {
            // The corner takes evenRowBackground, the colour that even row labels use.
            cornerTextView.setBackgroundColor(evenRowBackground);
        }

        if(topHeader == null) {
            return;
        }

        // Matrix columns are numbered from 1 unless columnLabels has an entry for the column,
        // which replaces the number: with labels ["a"] and 3 columns, the header reads a, 2, 3.
        if(displayObject instanceof MCObject.MCMatrix) {
            for(int i = 0; i < Math.min(columnCount, topHeader.cellViews.size()); i++) {
                View cellView = topHeader.cellViews.get(i);
                if(cellView instanceof EdgeTextView) {
                    EdgeTextView textView = (EdgeTextView)cellView;
                    textView.setText(String.format(Locale.US, "%d", i + 1));
                    if(columnLabels != null) {
                        if(i < columnLabels.size()) {
                            textView.setText(columnLabels.get(i));
                        }
                    }
                }
            }
        } else if(displayObject instanceof ArrayList) {
            // In list mode each list element is one column, labelled with the Variable's name or
            // left empty, and columnLabels again takes precedence; the loop stops at the last
            // header cell, so elements beyond it get no label.
            ArrayList list = (ArrayList)displayObject;
            int displayIndex = 0;
            for(Object o : list) {
                View cellView = topHeader.cellViews.get(displayIndex);
                if(!(cellView instanceof EdgeTextView)) {
                    displayIndex ++;
                    continue;
                }
                EdgeTextView textView = (EdgeTextView)cellView;
                if(o instanceof CObject.Variable) {
                    textView.setText(((CObject.Variable)o).name);
                } else {
                    textView.setText("");
                }
                if(columnLabels != null) {
                    if(displayIndex < columnLabels.size()) {
                        textView.setText(columnLabels.get(displayIndex));
                    }
                }
                displayIndex ++;
                if(displayIndex >= topHeader.cellViews.size()) {
                    break;
                }
            }
        } else {
            // For any other display object, the listener is asked to label the header itself.
            if (listener != null) {
                listener.onCellSelected(this, topHeader);
            }
        }

    }

    /**
     * Displays the values of the display object in the cells of the given row.
     * Values of variables are unwrapped before display, and long texts are shortened to fit the cell width.
     * @param cellView Cell to fill into.
     * @param column The column to display the cell. Must be a value between 0 (inclusive) and columnCount (exclusive)
     *               to fill only the given column. A negative value means that all columns will be filled.
     */
    public void fillCellText(MathGridCellView cellView, int column) {
        ArrayList<MCObject> list1;
        MCObject object;
        String strValue;
        View cellView2;
        EdgeTextView textView;
        // A column of 0 or more narrows the range to that single column; a negative column fills
        // columns 0 to columnCount - 1.
        int minIndex = 0;
        int maxIndex = columnCount;
        int rowIndex = cellView.rowIndex;
        if(column >= 0) {
            minIndex = column;
            maxIndex = column + 1;
        }
        if(displayObject == null) {
            return;
        }

        if(displayObject instanceof MCObject.MCMatrix) {
            MCObject.MCMatrix matrixObject = (MCObject.MCMatrix)displayObject;
            list1 = matrixObject.getElements();
            for(int j = minIndex; j < maxIndex; j++) {
                // Matrix elements are read row by row: row 2, column 1 of a 3-column matrix is
                // element 7.
                object = list1.get(rowIndex * columnCount + j);
                cellView2 = cellView.getCellView(j);
                if(cellView2 == null) {
                    continue;
                }
                if(!(cellView2 instanceof EdgeTextView)) {
                    continue;
                }

                textView = (EdgeTextView) cellView2;
                strValue = object.toFullString();
                // The text size is turned from pixels to sp to estimate how many characters fit.
                // With a 53 dp cell the formula reduces to 112 divided by the size in sp, so 14 sp
                // allows 8 characters and 16 sp allows 7; a cell twice as wide allows twice as
                // many. Longer strings are formatted again for that width.
                float textSizePixels = toSp(getContext(), textView.getOriginalTextSize());
                double charCountWidth = cellSize.getWidth() * 14.0f / textSizePixels * 8.0 / ViewUtils.dpToPx(53.0f);
                if (strValue.length() > charCountWidth) {
                    strValue = object.formatWithWidth((int) charCountWidth);
                }
                textView.setText(strValue);
            }
        } else if(displayObject instanceof ArrayList) {
            ArrayList list0 = (ArrayList)displayObject;
            // Form data view
            int j = 0;
            // In list mode each element is a column, and the cell shows that column's value at
            // rowIndex. With a column given, the element at that index is read instead of the
            // loop's own element; j advances past elements that are not lists as well.
            for(Object obj : list0) {
                if(column >= 0) {
                    if (column >= list0.size()) {
                        return;
                    }
                    j = column;
                    obj = list0.get(j);
                }
                if(obj instanceof CObject.Variable) {
                    obj = ((CObject.Variable)obj).getValue();
                }
                if(obj instanceof MCObject.MCList) {
                    list1 = ((MCObject.MCList) obj).getList();

                    // jth cell of the row
                    cellView2 = cellView.getCellView(j);
                    if (cellView2 == null) {
                        continue;
                    }

                    if (!(cellView2 instanceof EdgeTextView)) {
                        continue;
                    }

                    textView = (EdgeTextView) cellView2;
                    // A list shorter than the row, or an entry that is not an MCObject, shows an
                    // empty cell, so shorter columns have blank lower rows.
                    if (rowIndex < list1.size() && list1.get(rowIndex) instanceof MCObject) {
                        strValue = ((MCObject) list1.get(rowIndex)).toFullString();
                        float textSizePixels = toSp(getContext(), textView.getOriginalTextSize());
                        double charCountWidth = cellSize.getWidth() * 14.0f / textSizePixels * 8.0 / ViewUtils.dpToPx(53.0f);
                        if (strValue.length() > charCountWidth) {
                            strValue = list1.get(rowIndex).formatWithWidth((int) charCountWidth);
                        }
                        textView.setText(strValue);
                    } else {
                        textView.setText("");
                    }
                }
                j ++;
                if(column >= 0) {
                    break;
                }
            }
        }
    }

    /**
     * Displays all cells of the given row.
     * @param cellView Cell to display all column values into.
     */
    public void fillCell(MathGridCellView cellView) {
        fillCellText(cellView, -1);
    }

    public void updateSelection(CellPosition position, MathGridCellView cellView) {
        // With headerSelectable, a null position or a header row skips the range checks below.
        // Otherwise the row must be below rowCount and the column below columnCount, and in list
        // mode the column must name an existing element whose list size is not below the row
        // index.
        boolean selectingNowhere;
        // Check the position first
        selectingNowhere = headerSelectable && (position == null || position.getRow() < 0);

        if(!selectingNowhere && position != null) {
            // Check if index is within row boundaries
            if(position.getRow() < 0 || rowCount <= position.getRow()) {
                return;
            }
            // Check if index is within column boundaries
            if(position.getColumn() < 0 || columnCount <= position.getColumn()) {
                return;
            }

            // Limit highlighting to columns that extend existing elements at rows.
            if (displayObject != null && displayObject instanceof ArrayList) {
                ArrayList objectList = (ArrayList) displayObject;
                if (objectList.size() <= position.getColumn()) {
                    return;
                }
                Object object = objectList.get(position.getColumn());
                if (object instanceof CObject.Variable) {
                    object = ((CObject.Variable) object).getValue();
                }
                if (object instanceof MCObject.MCList) {
                    MCObject.MCList list = (MCObject.MCList) object;
                    if (position.getRow() > list.size()) {
                        return;
                    }
                }
            }
        }

        // Deselect headers
        if(headerSelectable && selectedPosition != null) {
            // Moving away from a header selection restores the header's normal colours by running
            // updateHeaderCells again.
            if (selectedPosition.getRow() < 0) {
                if (position == null || selectedPosition.getRow() != position.getRow()
                        || selectedPosition.getColumn() != position.getColumn()) {
                    updateHeaderCells();
                }
            }
        }
        // Clear selection from previous position, if has already changed
        if(selectedCell != null && selectedPosition != null) {
            // The previous row's colours are cleared by laying its cells out again, which rewrites
            // their text colours and backgrounds; this is skipped when that row has scrolled away,
            // because its view may now show another row.
            if (position == null || selectedPosition.getRow() != position.getRow()
                    || selectedPosition.getColumn() != position.getColumn()) {
                int firstVisiblePosition = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
                int lastVisiblePosition = Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
                if(firstVisiblePosition <= selectedCell.getRowIndex() &&
                   selectedCell.getRowIndex() <= lastVisiblePosition) {
                    selectedCell.extraWidths = columnWidthExtras;
                    selectedCell.layoutCells(columnCount, cellSize);
                }
            }
        }
        // The new selection is stored even when cellView is null; getView applies the highlight
        // once that row is bound.
        selectedPosition = position;
        selectedCell = cellView;
        if(headerSelectable && position != null) {
            // A header selection highlights the top header cell of its column; with
            // highlightEnabled false, the selection is kept without any colour change.
            if(position.getRow() < 0 && position.getColumn() >= 0) {
                if(position.getColumn() < topHeader.cellViews.size()) {
                    selectedTextView = topHeader.cellViews.get(position.getColumn());
                    if(highlightEnabled) {
                        selectedTextView.setBackgroundColor(selectedBackground);
                    }
                    if(selectedTextView instanceof EdgeTextView)
                    {
                        EdgeTextView textView = (EdgeTextView) selectedTextView;
                        if(highlightEnabled) {
                            textView.setTextColor(selectedTextColor);
                        }
                    }
                }
            }
        }
        if(cellView != null) {
            selectedTextView = cellView.getCellView(position.getColumn());
            if(highlightEnabled) {
                selectedTextView.setBackgroundColor(selectedBackground);
            }
            if(selectedTextView instanceof EdgeTextView)
            {
                EdgeTextView textView = (EdgeTextView) selectedTextView;
                if(highlightEnabled) {
                    textView.setTextColor(selectedTextColor);
                }
            }
        }
    }

    /**
     * Reports the cell at position to the listener as the cell to edit, as a tap on it does.
     */
    public void editCellAt(CellPosition position) {
        if (listener != null) {
            listener.onSelectionChanged(this, position);
        }
    }

    public void selectPosition(CellPosition position) {
        // A null position clears the selection; header positions are ignored unless
        // headerSelectable is set.
        if(position == null) {
            updateSelection(position, null);
            return;
        }
        if(position.getRow() < 0) {
            if(headerSelectable) {
                MathGridCellView cellView = null;
                updateSelection(position, cellView);
            }
            return;
        }

        int firstVisiblePosition = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        int lastVisiblePosition = Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition());

        // Only a visible row passes its view; otherwise getView applies the highlight when the
        // scroll below brings the row in.
        MathGridCellView cellView = null;
        if(firstVisiblePosition <= position.getRow() && position.getRow() <= lastVisiblePosition) {
            // The view is already in the visible area.
            cellView = table.getCellAt(position.getRow());
        }

        updateSelection(position, cellView);
        scrollToSelection(position);
    }

    /**
     * Scrolls to the given cell position, both horizontally and vertically.
     * @param position Cell row index to scroll to in the vertical list, and column index to scroll to in the horizontal list, inside this view.
     */
    public void scrollToSelection(CellPosition position) {
        if(position == null) {
            return;
        }
        if(topHeader == null) {
            return;
        }

        // The vertical scroll is smooth and always runs; for the horizontal part, the column's top
        // header cell gives the bounds.
        table.smoothScrollToPosition(position.getRow());

        View colView;
        if (position.getColumn() >= 0) {
            if (topHeader.cellViews.size() <= position.getColumn()) {
                return;
            }
            colView = topHeader.cellViews.get(position.getColumn());
            Point viewCoords1 = ViewUtils.offsetPointBetweenViews(new Point(0, 0), colView, scrollView);
            Point viewCoords2 = ViewUtils.offsetPointBetweenViews(new Point(colView.getWidth(), 0), colView, scrollView);
            // The view scrolls just enough to bring the column in: a column spanning 300 to 406 in
            // a 360 wide scroll view scrolls right by 46, and one starting at -20 scrolls left by
            // 20.
            if (viewCoords1.x < 0) {
                scrollView.scrollBy(viewCoords1.x, 0);
            } else if (viewCoords2.x > scrollView.getWidth()) {
                scrollView.scrollBy(viewCoords2.x - scrollView.getWidth(), 0);
            }
        }
        // If the column number is negative, we do not scroll horizontally.
    }

    public int getColumnCount() {
        return columnCount;
    }
    public int getRowCount() {
        return rowCount;
    }

    public CellPosition getSelectedPosition() {
        return (CellPosition) selectedPosition;
    }

    public void setDisplayObject(Object object) {
        this.displayObject = object;
        // rowCount is reset first; an object that is neither a matrix nor a list gives 0 rows and
        // keeps the previous columnCount.
        rowCount = 0;

        if(infinityGrid)
        {
            // Infinity mode ignores the object's size: 1000 rows and infinityColumns columns.
            rowCount = 1000;
            columnCount = infinityColumns;
        }
        else if(object instanceof MCObject.MCMatrix) {
            MCObject.MCMatrix matrixObject = (MCObject.MCMatrix)object;
            rowCount = matrixObject.getRowCount();
            columnCount = matrixObject.getColCount();
        } else if(object instanceof ArrayList) {
            // Data set view
            ArrayList list = (ArrayList)object;
            if(list.size() <= 0) {
                rowCount = 0;
            }
            // Rows follow the longest list: lists of 4, 6 and 2 entries give 6 rows, or 7 with
            // hasExtraRow, and 3 columns. Variables are unwrapped, and elements that are not lists
            // add a column but no rows.
            int maxElementRowCount = 0;
            for(Object o : list) {
                if(o instanceof CObject.Variable) {
                    o = ((CObject.Variable) o).getValue();
                }
                if(o instanceof MCObject.MCList) {
                    MCObject.MCList row = (MCObject.MCList)o;
                    int elementRowCount = row.size();
                    if(maxElementRowCount < elementRowCount) {
                        maxElementRowCount = elementRowCount;
                    }
                }
            }
            rowCount = maxElementRowCount + (hasExtraRow ? 1 : 0);
            columnCount = list.size();
        }
    }
    public Object getDisplayObject() {
        return displayObject;
    }

    public Object getDisplayObjectRaw() {
        return this.displayObject;
    }

    public void setInfinityGrid(boolean value) {
        infinityGrid = value;
        if(infinityGrid)
        {
            // The scrollbar is hidden in infinity mode; rowCount and columnCount are set here as
            // well, so the adapter reports 1000 rows even before setDisplayObject runs.
            table.setVerticalScrollBarEnabled(false);
            rowCount = 1000;
            columnCount = infinityColumns;
        } else {
            table.setVerticalScrollBarEnabled(true);
        }
    }

    public void enableInfinityScroll()
    {
        setInfinityGrid(true);
        // Starts in the middle of the 1000 rows, away from both recentring ends.
        table.setSelection(500);
    }

    public void setSeparatorColor(int separatorColor) {
        if(table == null) {
            return;
        }
        this.separatorColor = separatorColor;
        // A colour of 0 removes the divider. setDivider also replaces the divider height with the
        // drawable's own, so the height is set back to one pixel afterwards.
        if(separatorColor != 0) {
            table.setDivider(new ColorDrawable(separatorColor));
        } else {
            table.setDivider(null);
        }
        table.setDividerHeight(1);
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    public void setSkinID(int skinID)
    {
        // Applying the same skin again is skipped; an id of 1 means dark, and any other value
        // means light.
        if(this.skinId == skinID)
        {
            // No need to apply it once more
            return;
        }
        this.skinId = skinID;
        if(skinId == 1)
        {
            applyDarkSkin();
        }
        else
        {
            applyLightSkin();
        }
    }

    public ExtScrollView getScrollView()
    {
        return this.scrollView;
    }

    public ExtMathGridView getTable()
    {
        return this.table;
    }

    public synchronized boolean isNewRowDisplayed() {
        return newRowDisplayed;
    }

    public synchronized void setNewRowDisplayed(boolean newRowDisplayed) {
        this.newRowDisplayed = newRowDisplayed;
    }

    public MathGridCellView findCellByRow(int cellIndex, int rowNumber)
    {
        int currentRind;
        MathGridCellView cellView;

        // Returns the first attached row whose rowIndex equals rowNumber, or null when that row is
        // not on screen.
        for(int i = 0; i < table.getChildCount(); i++)
        {
            if(table.getChildAt(i) instanceof MathGridCellView)
            {
                cellView = (MathGridCellView) table.getChildAt(i);
                currentRind = cellView.rowIndex;
                if(currentRind == rowNumber)
                {
                    return cellView;
                }
            }
        }
        return null;
    }

    void applyLightSkin() {
        // Default scaling factor
        minTextScale = 0.80f;

        // Shrink limits are 80 percent for header cells and row labels and 77.5 percent for grid
        // cells; they reach the views through layoutCells and applyCellStyle.
        headerTextScale = 0.8f;
        textScaleFactor = 0.775f;
        // Set line (cell) style
        cellGravity = Gravity.CENTER;
        headerGravity = Gravity.CENTER;
        textGravity = Gravity.CENTER;

        headerTextColor = Color.argb(255, 71, 201, 255);
        cellTextColor = Color.argb(255, 135, 135, 135);
        oddRowTextColor = Color.argb(255, 65, 78, 84);
        evenRowTextColor = Color.argb(255, 80, 70, 78);

        headerBackground = Color.argb(255, 248, 248, 248);
        cellBackground = Color.argb(255, 255, 255, 255);
        evenRowBackground = Color.argb(255, 255, 255, 255);
        oddRowBackground = Color.argb(255,255,255,255); 
        headerRowBackground = Color.argb(255,248,248,248);
        gridBackground = Color.argb(255,255,255,255);

        selectedTextColor = Color.argb(255, 255, 255, 255);
        selectedBackground = Color.argb(255, 11, 179, 244);

        // Grid related configuration
        if(verticalSeparator != null) {
            // Separators are optional children and are only coloured when found.
            verticalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        }
        if(horizontalSeparator != null) {
            horizontalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        }

        if(topHorizontalSeparator != null) {
            topHorizontalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        }
        if(bottomHorizontalSeparator != null) {
            bottomHorizontalSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        }
        if(parentBottomSeparator != null) {
            parentBottomSeparator.setBackgroundColor(Color.argb(255, 232, 232, 232));
        }

        setSeparatorColor(Color.argb(255, 232, 232, 232));

        // Sub-grid backgrounds
        int lightGridHeaderBackground = Color.argb(255, 251, 251, 251);

        if(cornerTextView != null) {
            // Change corner's text color
            int cornerTextColor = Color.argb(255, 234, 44, 20);
            cornerTextView.setTextColor(cornerTextColor);
        }

        // Unlike the separators, leftHeader and topHeader are used without a check, so this skin
        // needs both to have been found.
        leftHeader.setBackgroundColor(lightGridHeaderBackground);
        topHeader.setBackgroundColor(lightGridHeaderBackground);

        int lightGridMainBackground = Color.argb(255, 251, 251, 251);
        setBackgroundColor(lightGridMainBackground);
    }

    void applyDarkSkin() {
        // Default scaling factor
        minTextScale = 0.80f;

        headerTextScale = 0.8f;
        textScaleFactor = 0.775f;
        // Set line (cell) style
        cellGravity = Gravity.CENTER;
        headerGravity = Gravity.CENTER;
        textGravity = Gravity.CENTER;

        headerTextColor = Color.argb(255, 15, 160, 220);
        cellTextColor = Color.argb(255, 15, 160, 220);
        oddRowTextColor = Color.argb(255, 170, 217, 237);
        evenRowTextColor = Color.argb(255, 238, 193, 239);

        headerBackground = Color.argb(255, 26, 26, 28);
        cellBackground = Color.argb(255, 26, 26, 28);
        evenRowBackground = Color.argb(255, 26, 26, 28);
        oddRowBackground = Color.argb(255, 26, 26, 28);
        headerRowBackground = Color.argb(255, 22,22,22);
        gridBackground = Color.argb(255, 22,22,22);

        selectedTextColor = Color.argb(255, 255,255,255);
        selectedBackground = Color.argb(255,78, 137, 226);

        // The dark skin has no row dividers.
        setSeparatorColor(0);

        int darkGridHeaderBackground = Color.argb(255, 35, 35, 36);

        setBackgroundColor(darkGridHeaderBackground);
    }

    protected void handleTap(Object source, MotionEvent event) {
        // A tap within the top header's vertical span selects a header cell when headerSelectable
        // is set, keeping the base column of the previous selection. Any other tap is matched to
        // the first attached row containing its y and handed to onCellClick with that row's index.
        if (topHeader.getTop() <= event.getY() && event.getY() <= topHeader.getBottom()) {
            // Top header
            if (headerSelectable) {
                Point headerPos = ViewUtils.offsetPointBetweenViews(new Point((int) event.getX(), (int) event.getY()), scrollView, topHeader);
                // headerColumnIndex is -1 when the tap falls between header cells; selectPosition
                // then stores a header position with that column.
                int headerColumnIndex = topHeader.findCellIndex(headerPos.x, headerPos.y);
                CellPosition position = new CellPosition(
                    selectedPosition != null ? selectedPosition.column : 0,
                    -1,
                    headerColumnIndex
                );
                selectPosition(position);
                if (listener != null) {
                    listener.onSelectionChanged(this, selectedPosition);
                }
            }

        } else {
            Point tablePos = ViewUtils.offsetPointBetweenViews(new Point((int) event.getX(), (int) event.getY()), scrollView, table);
            for (int i = 0; i < table.getChildCount(); i++) {
                View cellView = table.getChildAt(i);
                if (cellView instanceof MathGridCellView) {
                    if ((cellView.getTop() <= tablePos.y && tablePos.y <= cellView.getBottom())) {
                        MathGridCellView mathGridCellView = (MathGridCellView) cellView;
                        Point cellPos = ViewUtils.offsetPointBetweenViews(new Point((int) event.getX(), (int) event.getY()), scrollView, cellView);
                        onCellClick(table, mathGridCellView, mathGridCellView.rowIndex, mathGridCellView.rowIndex, cellPos.x, cellPos.y);
                        break;
                    }
                }
            }
        }
    }

    protected void onCellClick(
            Object gridView,
            View cellView,
            int position,
            long id1,
            int x,
            int y)
    {
        // Only clicks on the table are processed
        if(gridView != table) {
            return;
        }

        // The row must lie in the visible range and the tap must hit a cell; otherwise nothing
        // changes.
        int firstVisiblePosition = Math.min(table.getFirstVisiblePosition(), table.getLastVisiblePosition());
        int lastVisiblePosition = Math.max(table.getFirstVisiblePosition(), table.getLastVisiblePosition());

        if(position < firstVisiblePosition || lastVisiblePosition < position) {
            return;
        }

        // Tapped on the view
        if(cellView == null) {
            return;
        }
        if(!(cellView instanceof MathGridCellView)) {
            return;
        }

        MathGridCellView cellViewToTouch = (MathGridCellView) cellView;
        int selectedIndex = cellViewToTouch.findCellIndex(x, y);
        if(selectedIndex < 0) {
            // Tapped empty area
            return;
        }

        // Cancel selection if the empty part of list is selected.
        if(displayObject instanceof ArrayList) {
            // In list mode, a tap on a column past the last element, or below the end of that
            // column's list, is ignored; a row index equal to the list size is still accepted.
            ArrayList list = (ArrayList)displayObject;
            if(list.size() <= selectedIndex) {
                // Tapped empty area
                return;
            }
            Object selectedObject = list.get(selectedIndex);
            if(selectedObject instanceof CObject.Variable) {
                selectedObject = ((CObject.Variable)selectedObject).getValue();
            }
            if(selectedObject instanceof MCObject.MCList) {
                MCObject.MCList selectedObjectList = (MCObject.MCList)selectedObject;
                if(position > selectedObjectList.size()) {
                    // Tapped empty area
                    return;
                }
            }
        }

        // Tapped positions always use 0 as the base column; the row is the list position and the
        // column is the tapped cell.
        CellPosition newPosition = new CellPosition(
                0,
                position, // row
                selectedIndex //column
        );

        // The listener receives selectedPosition after updateSelection, which is the new position
        // unless updateSelection returned early on its range checks, in which case the previous
        // position is reported.
        updateSelection(newPosition, cellViewToTouch);

        if (listener != null) {
            listener.onSelectionChanged(this, selectedPosition);
        }
    }

    protected boolean forwardTouch(Object source, MotionEvent event) {
        // Every intercepted event is replayed on the list so it can scroll vertically while the
        // horizontal scroll view owns the gesture; returning true keeps the gesture with the
        // scroll view.
        table.dispatchTouchEvent(event);
        return true;
    }

    protected boolean handleTouch(Object source, boolean result, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            // Release events reach the list only after touches longer than 125 ms.
            if(System.nanoTime() / 1000000 - event.getDownTime() > 125) {
                table.dispatchTouchEvent(event);
            }
        } else {
            table.dispatchTouchEvent(event);
        }

        // Taps are detected by the gesture detector and handled in handleTap
        gestureDetector.onTouchEvent(event);

        return result;
    }
}
