/*
 * Shows a one-column scrolling list of math expression rows and lets the user edit any editable
 * row through the MathEditable calls, each of which is passed to the GMathView of the focused row.
 * Row data is kept in a list of MathCellRecord. CellAdapter binds each record into an inflated
 * cell layout, stores the row on the record's GMathView, and sends that view's interactions
 * through ViewListener to onInteraction, which sets the focused view and position. After an edit,
 * the row height is recomputed and delayed scroll checks keep the caret on screen. Recent rows can
 * be serialized to a private app file and read back, optionally on a background thread, with the
 * loaded rows put in place on the main thread.
 */
package com.ralrotec.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SizeF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.gmstrings.GMathStringFoundation.MathStyle;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.GMathView.InteractionListener;
import com.ralrotec.mathview.GMathView.InteractionType;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mathview.ResourceIds;
import com.ralrotec.mcfoundation.MCObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Each MathEditable method below acts on focusMathView, and returns at once or gives a default
 * value when no row is focused.
 */
public class MathTableView extends FrameLayout implements MathEditable{

    /**
     * Layout resource inflated for every row and for the measuring view. It must contain a
     * GMathView with ResourceIds.ViewIds.MathView and may contain a Separator view.
     */
    public int cellLayoutId = ResourceIds.LayoutIds.mathlistcell;
    protected CellAdapter adapter;
    /**
     * Found by tag among the children. While it is null, configureListView does nothing.
     */
    protected ExtMathTableView listView;
    /**
     * Backing list read by CellAdapter. The synchronized methods change it under the table's lock,
     * while loadHistory replaces its contents on the main thread.
     */
    protected ArrayList<MathCellRecord> cells;
    /**
     * A single inflated cell that measureCellHeight rebinds for each row it measures. It is never
     * attached to the list.
     */
    protected View measureView;
    /**
     * Set by getItemViewType when an editable row is requested and cleared by every adapter
     * refresh.
     */
    protected boolean layoutDirty;
    protected Delegate delegate;
    /**
     * Copied into each row's GMathView.showArrow on every bind.
     */
    public boolean interactive;
    /**
     * When true, onInteraction passes each interaction on a row to Delegate.onForwardedCellEvent,
     * whether or not that row is editable.
     */
    public boolean forwardTaps;
    public boolean forwardInteractions;

    /**
     * Holds the table only through a weak reference, so the listener set on each GMathView does
     * not keep the table reachable.
     */
    protected ViewListener viewListener = new ViewListener(this);

    public double minCellWidth;
    public double maxCellWidth;
    /**
     * Added in pixels to every row's minimum height in applyMinHeight, after the 1920 cap.
     */
    public int extraHeight;
    public int rowPadding;
    /**
     * Width in px of the line under each row; the table editors set 1dp.
     */
    public int frameLineWidth;
    /**
     * Fallback size and style for records whose own DrawInfo lacks them. See resolveCellSize and
     * resolveDrawStyle.
     */
    public GMathStringFoundation.DrawInfo defaultDrawInfo;
    /**
     * Applied to every record read back by loadHistory, because writeObject does not store colors.
     */
    public int textColor;
    public int headerColor;
    /**
     * Multiplier applied to both dimensions of the resolved cell size for records drawn in Classic
     * mode. 1 leaves the size unchanged.
     */
    public double classicScale;
    public int separatorColor;
    public int caretColor;
    /**
     * Set as the undo stack maxSize of every editable row's GMathView in getView.
     */
    public int caretSpacing;
    /**
     * setCellSelected records row indices in selectedIndices only while this is true.
     */
    public boolean multiSelect;
    protected ArrayList selectedIndices;
    public boolean logTiming;
    /**
     * Both flags are read through synchronized getters. busy turns true when a save or load
     * starts. loaded turns true once a load attempt has finished.
     */
    private boolean loaded, busy;
    /**
     * Last value passed to setClearOnNextInput. The per-row copy on each record is what getView
     * applies.
     */
    protected char clearOnNextInput;

    //Focused Cell
    protected CellPosition focusPath;
    protected boolean leftRightUpdate;
    /**
     * When true and a delegate is set, moveFocus asks delegate.allowVerticalMove before leaving
     * the current row.
     */
    protected boolean upDownUpdate;
    protected View focusParentView;
    /**
     * The view that receives every MathEditable call. A row's caret is shown only while its view
     * is this one.
     */
    protected GMathView focusMathView;


    public MathTableView(Context context) {
        super(context);
        init();
    }

    public MathTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MathTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MathTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor. The adapter is created before configureListView so that the
     * adapter can be attached if the list is found now. Views inflated from XML get their children
     * only after construction, so the lookup is repeated in onFinishInflate.
     */
    void init(){
        cells = new ArrayList<MathCellRecord>();

        classicScale = 1;
        // Default width bounds in pixels: 23.9dp minimum and 97dp maximum.
        minCellWidth = ViewUtils.dpToPx(23.9f);
        maxCellWidth = ViewUtils.dpToPx(97);
        defaultDrawInfo = new GMathStringFoundation.DrawInfo();
        // A 1x1 size, the same one resolveCellSize falls back to when no size is set anywhere.
        defaultDrawInfo.size = new SizeF(1,1);
        defaultDrawInfo.drawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;
        defaultDrawInfo.style = MathStyle.instance();
        // Opaque blue in ARGB. It is passed to every row's GMathView through setCaretColor in
        // getView.
        caretColor = 0xff0000ff;

        focusPath = null;

        listView = (ExtMathTableView)this.findViewWithTag("ListView");
        this.adapter = new CellAdapter(this.getContext());
        this.caretSpacing = 20;
        this.separatorColor = 0xff444444;
        configureListView();
    }

    @Override
    protected void onFinishInflate() {
        // Children declared in XML exist from this point, so the search for the list by its string
        // tag is done again here.
        super.onFinishInflate();

        if (this.listView == null) {
            this.listView = (ExtMathTableView)this.findViewWithTag("ListView");
            this.configureListView();
        }

        //Fall back to the resource id used as tag
        if (this.listView == null) {
            // If the string tag finds nothing, the Integer id of the resource named "ListView" is
            // tried as the tag instead.
            int resId = getResources().getIdentifier("ListView", "id", getContext().getPackageName());
            this.listView = (ExtMathTableView)this.findViewWithTag(resId);
            this.configureListView();
        }

    }

    /**
     * Dividers are turned off because each row draws its own separator view. The list then gets
     * the current adapter.
     */
    void configureListView() {
        if (null == listView) return;
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    public ExtMathTableView getListView() {
        return listView;
    }

    public int getCellCount() {
        return cells.size();
    }

    public synchronized boolean isLoaded() {
        return this.loaded;
    }

    public synchronized boolean isBusy() {
        return this.busy;
    }

    public ArrayList getSelectedIndices() {
        // Created on first use so callers always get a non-null list. setCellSelected creates it
        // the same way.
        if (null == selectedIndices) {
            selectedIndices = new ArrayList();
        }
        return selectedIndices;
    }

    /**
     * One row's data. Its custom writeObject stores only ID, Header, the math text, DrawingType,
     * MultiLine, Editable, SeparatorEnd and the result value and descriptor. The views, DrawInfo,
     * Size, colors, HeaderTapWidth and ClearOnNextInput come back as defaults after reading.
     */
    public static class MathCellRecord implements Serializable {
        public Object ID;
        public String LeftDetail;
        public EditableMathString MathString;
        public String Header;
        public float HeaderTapWidth; //Taps at or left of this x count as header taps
        public View AssociationView; //View Tied to Adding Cell
        public CObject.ResultValue Result;
        public GMathStringFoundation.GMathDrawingType DrawingType;
        public GMathStringFoundation.DrawInfo DrawInfo;
        public SizeF Size;
        public boolean MultiLine;
        public boolean Editable;
        /**
         * Nonzero paints the row's separator view in separatorColor. Zero makes it transparent.
         */
        public int SeparatorEnd;
        public int TextColor = Color.BLACK;
        /**
         * Zero leaves the GMathView's header color unchanged in getView.
         */
        public int HeaderColor;
        public char ClearOnNextInput;



        /**
         * Fills only the given fields. MultiLine, SeparatorEnd, AssociationView, HeaderColor and
         * ClearOnNextInput keep their defaults, and TextColor stays black.
         */
        public static MathCellRecord create(
                Object ID,
                String Header,
                EditableMathString mathStr,
                GMathStringFoundation.DrawInfo drawInfo,
                GMathStringFoundation.GMathDrawingType drawingType,
                CObject.ResultValue result,
                boolean isEditable) {

            MathCellRecord record = new MathCellRecord();
            record.ID = ID;
            record.Header = Header;
            record.MathString = mathStr;
            record.DrawInfo = drawInfo;
            record.DrawingType = drawingType;
            record.Result = result;
            record.Editable = isEditable;

            return record;
        }

        /**
         * Writes a fixed order headed by version number 1, which readObject must follow exactly.
         * MathString is stored as its text and Result as its value plus desc. When either is
         * absent, nulls are written in their place so the reader always reads the same number of
         * objects.
         */
        private void writeObject(java.io.ObjectOutputStream out) throws IOException
        {
            out.writeInt(1);
            out.writeObject(ID);
            out.writeObject(Header);
            if (MathString != null) out.writeObject(MathString.getText());
            else out.writeObject(null);
            out.writeObject(DrawingType);
            out.writeBoolean(MultiLine);
            out.writeBoolean(Editable);
            out.writeInt(SeparatorEnd);
            if (Result != null) {
                out.writeObject(Result.getValue());
                out.writeObject(Result.desc);
            }
            else {
                out.writeObject(null);
                out.writeObject(null);
            }
        }
        /**
         * Reads the fields in the order writeObject wrote them. An IOException is swallowed and
         * leaves the remaining fields at their defaults.
         */
        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException
        {
            try
            {
                // Field initializers do not run for a deserialized Serializable class, so without
                // this line TextColor would be 0.
                TextColor = Color.BLACK;

                // The version number is read to keep the stream aligned, then discarded.
                in.readInt(); //version

                ID = in.readObject();
                Header = (String)in.readObject();
                String mathVal = (String)in.readObject();
                if (mathVal != null) MathString = new EditableMathString(mathVal);

                DrawingType = (GMathDrawingType) in.readObject();
                MultiLine = in.readBoolean();
                Editable = in.readBoolean();
                SeparatorEnd = in.readInt();
                MCObject val = (MCObject)in.readObject();
                CTokenSet.CTokenDesc desc = (CTokenSet.CTokenDesc)in.readObject();
                // Result is rebuilt only when a value was saved, and the saved descriptor is
                // attached to it.
                if (val != null) Result = new CObject.ResultValue(new CObject(val,false));
                if (Result != null) Result.desc = desc;
            }
            catch(IOException ex) { }
        }

    }

//region SaveRecentItems

    public static class HistoryData implements Serializable {
        /**
         * Version number of the saved history. saveHistory writes 1.
         */
        public int Version;
        /**
         * Saved rows in list order. It stays null when saveHistory had no rows to save.
         */
        public MathCellRecord[] Array;

        /**
         * Writes the version and then the array. Each element is written by MathCellRecord's own
         * writeObject.
         */
        private void writeObject(java.io.ObjectOutputStream out) throws IOException
        {
            out.writeInt(Version);
            out.writeObject(Array);
        }
        /**
         * An IOException is swallowed, so a truncated file can yield a HistoryData whose Array is
         * null.
         */
        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException
        {
            try
            {
                Version = in.readInt();
                Array = (MathCellRecord[])in.readObject();
            }
            catch(IOException ex) { }
        }
    }

    /**
     * Writes value to a private app file and replaces any earlier content. An IOException is
     * printed and not rethrown, so the caller cannot tell whether the write succeeded. The finally
     * block closes the stream when writing throws too.
     */
    public void saveObject(Context ctx, String filename, Object value)
    {
        FileOutputStream fos = null;
        try
        {
            fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(value);
            os.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null) try { fos.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Returns the object read from a private app file, or null when the file is missing,
     * unreadable, or holds a class that cannot be resolved. openFileInput reports a missing file
     * as FileNotFoundException, which the IOException branch catches.
     */
    public static Object loadObject(Context ctx, String filename)
    {
        FileInputStream fis = null;
        try
        {
            fis = ctx.openFileInput(filename);
            ObjectInputStream ois = new ObjectInputStream(fis);

            Object value = ois.readObject();
            ois.close();
            fis.close();

            return value;
        }
        catch(IOException | ClassNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (fis != null) try { fis.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * With notify false, callers can add several rows and refresh once at the end.
     */
    public synchronized void addCell(MathCellRecord cellInfo, boolean notify) {
        this.cells.add(cellInfo);
        if (notify) this.refreshAdapter();
    }

    public synchronized MathCellRecord getCell(int idx) {
        // An out-of-range index gives null instead of an exception.
        if (idx < 0 || idx >= cells.size()) return null;
        return this.cells.get(idx);
    }

    public synchronized MathCellRecord getLastCell() {
        if (0 > cells.size() - 1) return null;
        return this.cells.get(cells.size() - 1);
    }

    /**
     * Unlike getCell, an out-of-range index throws IndexOutOfBoundsException from
     * ArrayList.remove.
     */
    public synchronized  void removeCell(int idx, boolean notify) {
        this.cells.remove(idx);
        if (notify) this.refreshAdapter();
    }

    public synchronized  void clearCells() {
        // Focus state is dropped together with the rows, because focusPath would otherwise name a
        // row that no longer exists.
        this.cells.clear();
        this.focusMathView = null;
        this.focusParentView = null;
        this.focusPath = null;
        this.refreshAdapter();
    }

    /**
     * argv holds the file name (String) at 0 and the row count (Integer) at 1, as saveRecentCells
     * builds it. The whole save runs under the table's lock, so the synchronized cell methods wait
     * until it ends.
     */
    public void saveHistory(final ArrayList argv) {
        synchronized(this) {
            busy = true;
            long nanoStart = System.nanoTime();

            String filename = (String)argv.get(0);
            int numItems = (Integer)argv.get(1);

            // The count is clipped to the number of rows. For example, with 10 rows and a count of
            // 3 the loop copies rows 7, 8 and 9 into Array[0..2]. With a count of 25 it copies all
            // 10.
            numItems = Math.min(numItems, cells.size());

            HistoryData hd = new HistoryData();
            hd.Version = 1;
            // With a count of 0 or an empty list, Array stays null and the loop below does not
            // run, so the file holds a HistoryData with no rows.
            if (numItems > 0) {
                hd.Array = new MathCellRecord[numItems];
            }

            int idx = 0;
            for (int i = cells.size() - numItems; i < cells.size(); i++) {
                MathCellRecord rec = cells.get(i);
                hd.Array[idx] = rec;
                idx++;
            }

            saveObject(this.getContext(), filename, hd);

            long nanoEnd = System.nanoTime();
            if (this.logTiming) {
                // Nanoseconds divided by one million gives milliseconds. Logged only when
                // logTiming is set.
                long msElapsed = (nanoEnd - nanoStart) / (1000 * 1000);
                Log.i("MathTable", String.format("Save Time %d ms", msElapsed));
            }
            busy = false;
        }
    }

    public interface ResultCallback {
        public void onResult(CObject.ResultValue val);
    }

    /**
     * argv holds the file name (String), a ResultCallback (may be null) and forceScroll (Boolean),
     * as loadHistoryWithCallback builds them. Reading and per-row processing happen on the calling
     * thread under the lock. The rows then reach the list on the main thread. A failed cast or
     * read is caught and logged, and the current rows stay as they were.
     */
    public void loadHistory(final ArrayList argv) {
        synchronized(this) {
            busy = true;
            long nanoStart = System.nanoTime();


            try {
                String filename = (String) argv.get(0);
                ResultCallback callback = (ResultCallback) argv.get(1);
                boolean forceScroll = (Boolean) argv.get(2);

                HistoryData hd = (HistoryData) loadObject(this.getContext(), filename);

                // A missing file or an empty saved history leaves the current rows unchanged.
                if (null != hd && null != hd.Array) {
                    final ArrayList<MathCellRecord> loadedCells = new ArrayList<MathCellRecord>();
                    for (int i = 0; i < hd.Array.length; i++) {
                        MathCellRecord rec = hd.Array[i];
                        // The callback runs on the loading thread, which is a background thread
                        // when bgThread was true, once for each row that has a result.
                        if (null != callback && null != rec.Result) {
                            callback.onResult(rec.Result);
                        }
                        // Colors are not serialized, so the table's current textColor and
                        // headerColor are applied to each loaded row.
                        rec.TextColor = textColor;
                        rec.HeaderColor = headerColor;
                        loadedCells.add(rec);
                    }
                    // The list is replaced on the main thread, where the adapter reads it.
                    Runnable applyCells = new Runnable() {
                        @Override
                        public void run() {
                            cells.clear();
                            cells.addAll(loadedCells);
                            refreshAdapter();
                        }
                    };
                    MainThreadRunner.runOnMainThread(applyCells, false);
                }
                // The jump to the last row is scheduled on the main thread. selectLastRow returns
                // early when the list is still empty at that point.
                if (forceScroll) {

                    MainThreadRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            selectLastRow(null);
                        }
                    }, false);

                }
            }
            catch (Exception e) {
                Log.i("*MathTableLoad", "Message " + e.getMessage());
                Log.i("*MathTableLoad", "String " + e.toString());
                e.printStackTrace();
            }
            long nanoEnd = System.nanoTime();
            long msElapsed = (nanoEnd - nanoStart) / (1000 * 1000);
            // Unlike saveHistory, the load time is logged whether or not logTiming is set.
            Log.i("MathTable", String.format("Load Time %d ms", msElapsed));

            // loaded is set even when reading failed, so it means the attempt finished, not that
            // history was found. Both flags change on the main thread, after the loaded cells
            // are in place there.
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    busy = false;
                }
            }, false);

        }
    }

    /**
     * Puts the arguments into a list in the order saveHistory reads them. With bgThread the file
     * is written on a new thread, and saveHistory's lock keeps the synchronized cell methods out
     * while it copies the rows.
     */
    public void saveRecentCells(String filename, int count, boolean bgThread) {
        final ArrayList argv = new ArrayList();
        argv.add(filename);
        argv.add(count);

        if (!bgThread) {
            saveHistory(argv);
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                saveHistory(argv);
            }
        }).start();
    }

    /**
     * Puts the arguments into a list in the order loadHistory reads them. With bgThread, file
     * reading and the callbacks run on a new thread, and the rows are still placed on the main
     * thread.
     */
    public void loadHistoryWithCallback(String filename, ResultCallback callback, boolean forceScroll, boolean bgThread) {
        final ArrayList argv = new ArrayList();
        argv.add(filename);
        argv.add(callback);
        argv.add(forceScroll);

        if (!bgThread) {
            loadHistory(argv);
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                loadHistory(argv);
            }
        }).start();

    }

//endregion


    //Focus Cell
    protected Handler focusHandler;
    /**
     * The pending retry of focusCell. Each call replaces it, so at most one retry is waiting.
     */
    protected Runnable focusRunnable;
    protected Handler scrollHandler;
    /**
     * One Runnable reused by ensureFocusVisibleDelayed, so repeated requests reschedule a single
     * check.
     */
    protected Runnable scrollRunnable;

    public GMathView getFocusMathView() {
        return focusMathView;
    }

    public CellPosition getFocusPath() {
        return focusPath;
    }

    /**
     * Position of a cell. The row indexes the cell list, and column is always 0 for this
     * one-column table. equals compares both values and returns false for null or for other types.
     */
    public static class CellPosition {
        final public int row;
        final public int column;

        /**
         * The constructor takes column first and row second, the reverse of the field order.
         */
        public CellPosition(int column, int row) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof CellPosition)) return false;

            CellPosition rhs = (CellPosition)o;
            return (rhs.column == this.column) && (rhs.row == this.row);
        }
    }

    /**
     * Keeps the new adapter and gives it to the list only when the list already exists.
     */
    public void setAdapter(CellAdapter adapter) { this.adapter = adapter; if (null != listView) this.listView.setAdapter(adapter); }
    public CellAdapter getAdapter() { return this.adapter; }
    /**
     * Replaces the backing list without notifying the adapter. Call refreshAdapter afterwards to
     * show the new rows.
     */
    public void setArray(ArrayList array) { this.cells = array; }
    public ArrayList getArray() { return this.cells; }

    /**
     * Searches only the rows currently attached to the list, matching the column and row that
     * getView stored on each GMathView. A row that is scrolled off screen gives null.
     */
    public View findCellView(int c, int r) {
        for (int i = 0; i < listView.getChildCount(); i++ ) {
            View view = listView.getChildAt(i);
            if (view instanceof MathTableCellView) {
                GMathView mv = (GMathView)((MathTableCellView)view).findViewById(ResourceIds.ViewIds.MathView);
                if (mv.extraFlags == r && mv.cursorVerticalState == c) return view;
            }
        }
        return null;
    }

    /**
     * Changes nothing unless multiSelect is set. The index is removed and then added back only
     * when v is true, so each row appears at most once.
     */
    void setCellSelected(int r, boolean v) {
        if (multiSelect) {
            if (null == selectedIndices) selectedIndices = new ArrayList();
            // The Integer cast makes ArrayList call remove(Object) and drop the value r. An int
            // argument would call remove(int) and drop whatever sits at position r.
            if (selectedIndices.contains(r)) selectedIndices.remove((Integer)r);
            if (v) selectedIndices.add(r);
        }
    }


    /**
     * ListView that remembers the row a gesture started on. Later events of that gesture go to the
     * row's GMathView when its touchState is 3.
     */
    public static class ExtMathTableView extends ListView {

        public ExtMathTableView(Context context) {
            super(context);
            init();
        }

        public ExtMathTableView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ExtMathTableView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public ExtMathTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        public View touchedChild;
        public boolean suppressTouch;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The result of the parent's interception is returned unchanged. The hit test only
            // records touchedChild.
            boolean result = super.onInterceptTouchEvent(ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                Point pt = new Point((int) ev.getX(), (int) ev.getY());
                for (int i = 0; i < this.getChildCount(); i++) {
                    View child = this.getChildAt(i);
                    // Converts the touch point into the child's coordinates. Both edges count as
                    // inside, so a point on the border between two rows goes to the upper one,
                    // which is found first.
                    Point ptOfChild = ViewUtils.offsetPointBetweenViews(pt, this, child);
                    if (ptOfChild.x >= 0 && ptOfChild.y >= 0 &&
                            ptOfChild.x <= child.getWidth() &&
                            ptOfChild.y <= child.getHeight()) {

                        // The first child containing the point wins, and the loop stops there.
                        touchedChild = child;
                        return result;
                    }
                }
            }

            return result;
        }

        void init() {}

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            // The parent has already handled the event. suppressTouch only changes what is
            // reported back, making the event look unconsumed.
            boolean result = super.onTouchEvent(ev);
            if (suppressTouch) result = false;
            int action = ev.getActionMasked();

            // Down events are skipped here because onInterceptTouchEvent has already recorded the
            // touched child for them.
            if (action != MotionEvent.ACTION_DOWN) {

                boolean childFound = false;
                for (int i = 0; i < this.getChildCount(); ++i) {
                    View child = this.getChildAt(i);
                    if (child == touchedChild) {
                        childFound = true;
                        if (touchedChild instanceof MathTableCellView) {
                            GMathView mv = (GMathView)((MathTableCellView)touchedChild).findViewById(ResourceIds.ViewIds.MathView);
                            if (mv == null) return result;

                            if (mv.touchState == 3) {
                                mv.handleTouch(this,ev);
                            }
                        }
                    }
                }
                // If the recorded row is no longer an attached child, for example after being
                // recycled, it is forgotten so later events are not passed to it.
                if (!childFound) touchedChild = null;
            }
            return result;
        }

    }

    /**
     * Root type of a row layout. findCellView and setClearOnNextInput check for this type, so a
     * row layout with a different root is skipped by both.
     */
    public static class MathTableCellView extends LinearLayout {
        public MathTableCellView(Context context) {
            super(context);
            init();
        }

        public MathTableCellView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MathTableCellView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public MathTableCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        void init() {

        }

    }

    //---------------------------------------------//
    // MathTable Delegates
    public interface Delegate {

        /**
         * Asked before a real touch moves focus to another row. Returning false keeps the current
         * focus. onInteraction passes null for focusCell.
         */
        public boolean canFocusCell(Object mathTableView, Object focusCell);
        /**
         * Called when a touch lands at or left of the row's HeaderTapWidth.
         */
        public void onCellEvent(MathTableView mathTableView, int col, int row, Object cell);
        /**
         * Called for every interaction on a row while forwardTaps is set. The table itself is
         * passed as the first argument.
         */
        public void onForwardedCellEvent(Object cell, int col, int row, Object cellInfo);
        /**
         * Consulted by moveFocus while upDownUpdate is set. Returning false makes moveFocus return
         * -2.
         */
        public boolean allowVerticalMove(Object cell, Object cellInfo);
    }


    /**
     * Makes the list rebind its visible rows from cells. The next layout pass sets layoutDirty
     * again if it binds an editable row.
     */
    public void refreshAdapter() {
        if (null == adapter) return;
        adapter.notifyDataSetChanged();
        layoutDirty = false; //No more dirty layouts
    }

    /**
     * Refreshes the list, then jumps without animation to the last row once the posted Runnable
     * runs. That Runnable reads cells.size() only when it runs, so rows added in between are
     * included. Any exception from setSelection is ignored.
     */
    public void selectLastRow(Number focusRow) {
        if (null == adapter) return;
        adapter.notifyDataSetChanged();
        layoutDirty = false; //No more dirty layouts

        if (cells.size() <= 0) return;

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setSelection(cells.size() - 1);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Refreshes the whole list, exactly as refreshAdapter does.
     */
    public void refreshAfterChange(int row) {
        if (null == adapter) return;

        adapter.notifyDataSetChanged();
        layoutDirty = false; //No more dirty layouts
    }

    /**
     * A nonzero focusRow scrolls to the last row with animation. A null or 0 value jumps there at
     * once. For example, scrollToLastRow(1) on 12 rows animates to position 11.
     */
    public void scrollToLastRow(Number focusRow) {
        if (adapter.getCount() <= 0) return;

        post(new Runnable() {
            @Override
            public void run() {
                if (focusRow != null && focusRow.intValue() != 0) listView.smoothScrollToPosition(adapter.getCount() - 1);
                else listView.setSelection(adapter.getCount() - 1);

            }
        });
    }

    /**
     * Binds the record into the detached measuring view and returns the minimum height that
     * applyMinHeight gives it, so a row's height is known without it being on screen. Any
     * exception gives 25dp instead. bindCell may fill the record's MathString from its Result as
     * part of this.
     */
    public int measureCellHeight(int row) {
        try {
            if (row < 0 || row > this.cells.size()) return 0;
            if (null == this.measureView) this.measureView = LayoutInflater.from(getContext()).inflate(cellLayoutId, null);

            MathCellRecord rec = cells.get(row);
            View cellView = measureView;

            GMathView mathView = (GMathView)cellView.findViewById(ResourceIds.ViewIds.MathView);

            // Size, style and display mode are set the same way getView sets them, so the measured
            // height matches the height of the bound row.
            mathView.getDrawInfo().size = this.resolveCellSize(rec);
            mathView.mathStyle = this.resolveDrawStyle(rec);
            mathView.setDisplayMode(rec.DrawingType);

            adapter.bindCell(mathView, rec);

            this.applyMinHeight(cellView,mathView);

            return cellView.getMinimumHeight();
        }
        catch(Exception ex) {
            return (int)ViewUtils.dpToPx(25);
        }
    }

    /**
     * Sets the minimum height to min(ceil(content height) + 1, 1920) + extraHeight. For example,
     * content 40.2 with extraHeight 8 gives 41 + 1 = 42, then 42 + 8 = 50. extraHeight is added
     * after the cap, so the result can go above 1920. A container that is not a View is ignored.
     */
    void applyMinHeight(Object containerView, GMathView mathView) {
        if (containerView == null || !(containerView instanceof View)) return;
        View cellView = (View) containerView;
        if (mathView == null) mathView = (GMathView)cellView.findViewById(ResourceIds.ViewIds.MathView);
        if (mathView != null) {
            cellView.setMinimumHeight(Math.min((int) Math.ceil(mathView.getContentHeight()) + 1, 1920) + this.extraHeight);
        }
    }

    /**
     * Recomputes the height of the focused row from its GMathView's parent. The edit calls below
     * use this after changing content.
     */
    public void updateFocusHeight() {
        if (null == focusMathView) return;
        applyMinHeight(focusMathView.getParent(), focusMathView);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this from a thread that has one,
     * normally the main thread.
     */
    public void updateFocusHeightDelayed(int ms) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFocusHeight();
            }
        }, ms);
    }

    /**
     * Only rows that are editable and have a MathString can be focused. The record's
     * AssociationView is set once getView has bound the row. Until then this method tries again
     * every 10 ms and cancels any earlier pending retry, so focusing a row that is scrolling into
     * view completes once the row is bound.
     */
    public void focusCell(final CellPosition pos, final boolean processTap) {
        if (pos.row < 0 || pos.row >= this.cells.size()) return;
        MathCellRecord cell = cells.get(pos.row);

        if (cell.MathString == null || !cell.Editable) return;

        View cellView = null; GMathView mv = null;
        if (cell.AssociationView != null) {
            cellView = cell.AssociationView;
            mv = (GMathView) cellView.findViewById(ResourceIds.ViewIds.MathView);
        }

        if (cell.AssociationView == null || mv == null) {
            //Retry shortly until the cell's view is bound
            if (null == this.focusHandler) this.focusHandler = new Handler();
            if (null != this.focusRunnable) this.focusHandler.removeCallbacks(this.focusRunnable);

            this.focusRunnable = new Runnable() {
                @Override
                public void run() {
                    focusCell(pos, processTap);
                }
            };
            this.focusHandler.postDelayed(this.focusRunnable, 10);
        }
        else {

            // With processTap, a synthetic single tap with a null event goes through
            // onInteraction, which moves focus to this row. Either way, a visibility check follows
            // after 100 ms.
            if (processTap) this.onInteraction(mv, InteractionType.Interaction_SingleTap, null);
            this.ensureFocusVisibleDelayed(100);
        }
    }

    /**
     * The focus flag becomes processTap for focusCell. The visible range is computed with min and
     * max so it is ordered. The list scrolls only when the row lies outside that range.
     */
    public void scrollToCell(CellPosition pos, final boolean focus) {
        if (pos == null || pos.row < 0 || pos.row >= this.cells.size()) return;

        MathCellRecord cell = cells.get(pos.row);

        int firstVisibleRow = Math.min(listView.getFirstVisiblePosition(),listView.getLastVisiblePosition());
        int lastVisibleRow = Math.max(listView.getFirstVisiblePosition(),listView.getLastVisiblePosition());

        // Focus is requested before scrolling so the focusCell retry loop is already waiting when
        // the scroll brings the row on screen and getView binds it.
        this.focusCell(pos, focus);

        if (pos.row < firstVisibleRow) {
            listView.smoothScrollToPosition(pos.row);
        }
        else if (pos.row > lastVisibleRow) {
            listView.smoothScrollToPosition(pos.row);
        }
    }

    /**
     * Hides the focused caret and forgets the focus. focusParentView is left unchanged.
     */
    public void clearFocusedCell() {
        this.focusPath = null;
        if (null != this.focusMathView) this.focusMathView.setCaretVisible(false);
        this.focusMathView = null;
    }

    /**
     * Uses the record's own style if set, otherwise the table default, otherwise
     * MathStyle.instance().
     */
    protected MathStyle resolveDrawStyle(MathCellRecord row) {
        MathStyle mathFont = MathStyle.instance();
        if (row != null && row.DrawInfo != null && null != row.DrawInfo.style) {
            return row.DrawInfo.style;
        }
        if (null != defaultDrawInfo && null != defaultDrawInfo.style) {
            return defaultDrawInfo.style;
        }

        return mathFont;

    }

    /**
     * Uses the record's size if set, otherwise the table default, otherwise 1x1. Classic rows get
     * both dimensions scaled. For example, a 1x1 default with classicScale 1.5 gives 1.5x1.5.
     * Scaling creates a new SizeF, so neither the record's size nor the default changes.
     */
    protected SizeF resolveCellSize(MathCellRecord row) {
        SizeF cellSize = new SizeF(1,1);
        if (row != null && row.DrawInfo != null && null != row.DrawInfo.size) {
            cellSize = row.DrawInfo.size;
        }
        else if (null != defaultDrawInfo && null != defaultDrawInfo.size) {
            cellSize = defaultDrawInfo.size;
        }
        if (row != null && row.DrawingType == GMathDrawingType.GMathDrawing_Classic) {
            cellSize = new SizeF(cellSize.getWidth() * (float)this.classicScale, cellSize.getHeight() * (float)this.classicScale);
        }

        return cellSize;
    }


    public void setHeader(String header){
        if (focusMathView == null) return;
        focusMathView.setHeader(header);
    }

    public void ensureFocusVisible() {
        if (null == focusMathView) return;
        int firstVisibleRow = Math.min(listView.getFirstVisiblePosition(),listView.getLastVisiblePosition());
        int lastVisibleRow = Math.max(listView.getFirstVisiblePosition(),listView.getLastVisiblePosition());

        // When the focused row (stored in extraFlags) is off screen, scrollToCell scrolls to it,
        // and its focusCell schedules this check again after 100 ms. The caret is therefore
        // examined only once the row is visible.
        if (focusMathView.extraFlags < firstVisibleRow || focusMathView.extraFlags > lastVisibleRow) {
            if (focusPath != null) {
                this.scrollToCell(focusPath, false);
            }
            return;
        }

        // The caret view must exist and be attached before its position can be measured.
        if (focusMathView == null || focusMathView.getCaretView() == null) return;
        if (focusMathView.getCaretView().getParent() == null) return;

        //See if the bottom is visible
        View focusView = focusMathView.getCaretView();
        // Top of the caret in list coordinates. A value below -1 means it sits above the list, and
        // scrollListBy with that negative amount moves the content back by that many pixels. One
        // pixel of slack avoids scrolling on rounding.
        Point p = ViewUtils.offsetPointBetweenViews(new Point(0,0),focusView,listView);

        if (p.y < -1) {
            listView.scrollListBy(p.y);
            return;
        }

        // Bottom of the caret in list coordinates. For example, with a list height of 800 and a
        // caret bottom at 830, the list scrolls by 30.
        p = ViewUtils.offsetPointBetweenViews(new Point(0,focusView.getHeight()),focusView,listView);

        if (p.y < -1) {
            listView.scrollListBy(p.y);
        }
        else if (p.y > listView.getHeight() + 1) {
            listView.scrollListBy(p.y - listView.getHeight());
        }
    }

    /**
     * A delay of 0 or less checks at once. Otherwise the single shared Runnable is removed and
     * posted again, so a quick series of edits leads to one check ms after the last one.
     */
    public void ensureFocusVisibleDelayed(int ms) {
        if (ms <= 0) {
            ensureFocusVisible();
            return;
        }

        //Coalesce repeated requests into a single delayed check
        if (null == this.scrollHandler) this.scrollHandler = new Handler();
        if (null == this.scrollRunnable) this.scrollRunnable = new Runnable() {
            @Override
            public void run() {
                ensureFocusVisible();
            }
        };

        this.scrollHandler.removeCallbacks(this.scrollRunnable);
        this.scrollHandler.postDelayed(this.scrollRunnable, ms);
    }

    //---------------------------------------------//
    //<editor-fold desc="MathEditable">

    //region MathEditable

    @Override
    public void setDisplayMode(GMathStringFoundation.GMathDrawingType mode) {
        if (null == focusMathView) return;
        focusMathView.setDisplayMode(mode);
    }

    @Override
    public GMathStringFoundation.GMathDrawingType getDisplayMode() {
        // With no focused row, Classic is reported as the display mode.
        if (null == focusMathView) return GMathDrawingType.GMathDrawing_Classic;
        return focusMathView.getDisplayMode();
    }

    @Override
    public void setText(String text) {

        // Null becomes an empty string before the focus check, so the length test below never sees
        // null.
        if (text == null) text = "";
        if (null == this.focusMathView) return;

        this.focusMathView.setText(text);
        this.focusMathView.setCaretVisible(true);

        // Clearing the text also clears the selection mark for the row and drops the record's
        // Result when the record is editable and has a MathString.
        if (text.length() <= 0) {
            // focusPath is set together with focusMathView in onInteraction, so it is available
            // here.
            setCellSelected(this.focusPath.row, false);
            MathCellRecord mr = this.getCell(this.focusPath.row);
            if (null != mr) {

                if (null != mr.MathString && mr.Editable) {
                    mr.Result = null;
                }
            }
        }
    }

    @Override
    public String getText()
    {
        if (null == this.focusMathView) return "";
        return this.focusMathView.getText();
    }

    @Override
    public String getHeader() {
        if (null == focusMathView) return "";
        return focusMathView.getHeader();
    }

    @Override
    public int getFirstIndex() {
        if (null == focusMathView) return 0;
        return focusMathView.getFirstIndex();
    }

    @Override
    public int getLastIndex() {
        if (null == focusMathView) return 0;
        return focusMathView.getLastIndex();
    }

    @Override
    public String getSelectedText() {
        if (null == focusMathView) return "";
        return focusMathView.getSelectedText();
    }

    @Override
    public EditableMathString getFormulaState() {
        if (null == focusMathView) return null;
        return focusMathView.getFormulaState();
    }

    @Override
    public int getCaretPosition()
    {
        // -1 is returned when no row is focused.
        if (null == focusMathView) return -1;
        return focusMathView.getCaretPosition();
    }


    @Override
    public void setDelegate(Object delegate) {
        // The cast throws ClassCastException when the object is not a MathTableView.Delegate.
        this.delegate = (MathTableView.Delegate)delegate;
    }

    @Override
    public int getSelectionIndex() {
        if (null == focusMathView) return 0;
        return focusMathView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        if (null == focusMathView) return 0;
        return focusMathView.getSelectionLength();
    }

    @Override
    public void selectRange(int start, int length) {
        if (null == focusMathView) return;
        focusMathView.selectRange(start,length);
    }

    @Override
    public void setCaretVisible(boolean visible) {
        if (null == focusMathView) return;
        focusMathView.setCaretVisible(visible);
    }

    /**
     * Shows the caret of whichever row is focused when the Runnable runs, which may differ from
     * the focused row when it was scheduled.
     */
    public void setCaretVisibleDelayed(int ms) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCaretVisible(true);
            }
        }, ms);
    }

    @Override
    public void insertObject(Object mcobj, boolean setOrder, boolean a2) {
        if (null == focusMathView) return;
        focusMathView.insertObject(mcobj, setOrder, a2);
        // After the insertion, the row height is recomputed at once, the caret is shown again
        // after 150 ms, the row is marked selected, and visibility is checked after 100 ms.
        updateFocusHeight();
        setCaretVisibleDelayed(150);
        setCellSelected(this.focusPath.row,true);

        this.ensureFocusVisibleDelayed(100);
    }

    @Override
    public void insertText(String text, boolean moveCursor, boolean update) {
        if (null == focusMathView) return;
        // Same follow-up steps as insertObject.
        focusMathView.insertText(text, moveCursor, update);
        updateFocusHeight();
        setCaretVisibleDelayed(150);
        setCellSelected(this.focusPath.row,true);
        this.ensureFocusVisibleDelayed(100);
    }

    @Override
    public void selectRangeWithFlag(int dx, int dy, boolean flag) {
        if (null == focusMathView) return;
        // Same follow-up steps as insertObject, including marking the row selected.
        focusMathView.selectRangeWithFlag(dx,dy,flag);
        updateFocusHeight();
        setCaretVisibleDelayed(150);

        setCellSelected(this.focusPath.row,true);
        this.ensureFocusVisibleDelayed(100);
    }

    @Override
    public int resizeMatrix(int start, int length) {
        if (null == focusMathView) return -1;
        return focusMathView.resizeMatrix(start,length);
    }

    @Override
    public void deleteForward() {
        if (null == focusMathView) return;
        // Only a visibility check follows. The row height is not recomputed here.
        focusMathView.deleteForward();
        this.ensureFocusVisibleDelayed(100);
    }

    @Override
    public void deleteBackward() {
        if (null == focusMathView) return;
        focusMathView.deleteBackward();
        this.ensureFocusVisibleDelayed(100);
    }

    /**
     * Any nonzero value is stored on each editable record as 1, so getView applies it again when
     * it rebinds the row. Rows that are already bound also get it on their GMathView at once.
     * Read-only rows are skipped.
     */
    public void setClearOnNextInput(char yesNo) {
        this.clearOnNextInput = yesNo;

        for (MathCellRecord cell : cells) {
            if (!cell.Editable)continue;
            cell.ClearOnNextInput = yesNo != 0 ? (char)1 : (char)0;
            if (null != cell.AssociationView && cell.AssociationView instanceof MathTableCellView) {
                GMathView mv = (GMathView)((MathTableCellView)cell.AssociationView).findViewById(ResourceIds.ViewIds.MathView);
                if (mv != null) {
                    mv.setClearOnNextInput((char)( yesNo != 0 ? 1 : 0));
                }
            }
        }
    }

    @Override
    public int setCursor(int start) {
        if (null == focusMathView) return start;
        // The check is scheduled before the caret moves, but it runs 100 ms later and so sees the
        // new caret position.
        this.ensureFocusVisibleDelayed(100);
        return focusMathView.setCursor(start);
    }

    @Override
    public int moveLeft() {
        if (null == this.focusMathView) return 0;
        this.ensureFocusVisibleDelayed(100);
        return focusMathView.moveLeft();
    }

    @Override
    public int moveRight() {
        if (null == this.focusMathView) return 0;
        this.ensureFocusVisibleDelayed(100);
        return this.focusMathView.moveRight();
    }

    @Override
    public int moveUp() {

        // Vertical keys go through moveFocus, which first lets the caret move inside the current
        // expression and changes rows only when it cannot.
        return this.movePrevious();
    }

    @Override
    public int moveDown() {
        return this.moveNext();
    }

    /**
     * Same as moveFocus(false).
     */
    public int movePrevious() {
        return this.moveFocus(false);
    }

    /**
     * Same as moveFocus(true).
     */
    public int moveNext() {
        return this.moveFocus(true);
    }

    //Return 0 on success, 1 if the caret moved instead of the focus, -1 on failure, -2 if the delegate refused the move
 public int moveFocus(boolean down) {

        // The steps run in this order: move the caret inside the expression, check the table
        // bounds, ask the delegate, then search for the next editable row.
        if (focusMathView == null) return -1;

        //See if the caret can move
        if (!down && focusMathView.cursorUpState() != 0) {
            this.ensureFocusVisibleDelayed(100);
            return 1; //Failure but cursor was moved
        }


        if (down && focusMathView.cursorDownState() != 0) {
            this.ensureFocusVisibleDelayed(100);
            return 1; //Failure but cursor was moved
        }

        // The first or last row gives -1 before the delegate is asked.
        if (!down && focusPath.row <= 0) return -1;
        if (down && focusPath.row >= this.cells.size() - 1) return -1;

        //Validate if we are able to select beyond our scope
        if (upDownUpdate && delegate != null) {
            if (!delegate.allowVerticalMove(this, new CellPosition(this.focusPath.column, this.focusPath.row) )) {
                return -2; //Failed but input was intercepted
            }
        }

        CellPosition pos = null;
        // The search starts one row past the focus and runs toward endRow, which is one past the
        // last row in either direction.
        int startRow = (focusPath != null) ? focusPath.row : 0;
        int endRow = -1;
        int direction = (down) ? 1 : -1;
        startRow = (down) ? startRow + 1 : startRow - 1;
        endRow = (down) ? this.cells.size() : -1;
        for (int i = startRow; i != endRow ; i += direction) {
            if (i < 0 || i >= this.cells.size()) break;
            //Try vertical movement within location
            MathCellRecord rec = this.cells.get(i);
            // Rows that are read-only or have no MathString are skipped. For example, with focus
            // on row 2, rows 3 and 4 read-only and row 5 editable, moving down focuses row 5 and
            // returns 0.
            if (!rec.Editable || rec.MathString == null) continue;
            pos = new CellPosition(0, i);
            if (pos != null) break;
        }

        if (pos == null) return -1; //Failure due to reaching end of input
        // Moves focus through focusCell with a synthetic tap and scrolls only when the row is off
        // screen.
        this.scrollToCell(pos, true);
        return 0; //Succeeded in moving to new cell
    }

    @Override
    public boolean undo()
    {
        if (this.focusMathView == null) return false;
        boolean result = focusMathView.undo();
        if (result) {
            //Ensure that the correct cell is selected
            this.updateFocusHeightDelayed(30);
            this.setCaretVisibleDelayed(150);
            this.setCellSelected(this.focusPath.row,true);
            this.ensureFocusVisibleDelayed(100);
        }
        return result;
    }

    @Override
    public boolean redo() {
        if (null == this.focusMathView) return false;
        boolean result = this.focusMathView.redo();
        if (result) {
            //Ensure that the correct cell is selected
            this.updateFocusHeightDelayed(30);
            this.setCaretVisibleDelayed(150);
            this.setCellSelected(this.focusPath.row,true);
            this.ensureFocusVisibleDelayed(100);
        }
        return result;
    }

    @Override
    public boolean jumpForward() {
        if (null == this.focusMathView) return false;
        return focusMathView.jumpForward();
    }

    @Override
    public boolean jumpBackward() {
        if (null == this.focusMathView) return false;
        return focusMathView.jumpBackward();
    }

    public void setLeftRightUpdate(boolean update) {
        this.leftRightUpdate = update;
    }

    public void setUpDownUpdate(boolean update) {
        this.upDownUpdate = update;
    }


    @Override
    public boolean isEditable()
{
    // Reports the value set by setUpDownUpdate.
    return this.upDownUpdate;
}

    //</editor-fold>

    //---------------------------------------------//
    // Interaction Support
    //<editor-fold desc="Interaction Support">

    static class ViewListener implements InteractionListener {

        /**
         * Weak reference to the table, set once in the constructor.
         */
        public WeakReference<MathTableView> ownerRef;

        public ViewListener(MathTableView table) {
            ownerRef = new WeakReference<MathTableView>(table);
        }

        @Override
        public void onInteraction(GMathView source, InteractionType type, Object event) {
            if (null == ownerRef) return;
            ownerRef.get().onInteraction(source, type, event);
        }
    }

    public void onInteraction(GMathView source, InteractionType type, Object triggerEvent) {
        // The position comes from the cursorVerticalState (column) and extraFlags (row) values set in
        // getView. Rows outside the table skip the record handling and go straight to the focus
        // logic.
        CellPosition pos = new CellPosition(source.cursorVerticalState, source.extraFlags);
        MathCellRecord rec = null;

        // defaultAction marks a touch in the header area. focusAction decides whether focus may
        // move.
        boolean defaultAction = false;
        boolean focusAction = true;

        if (pos.row >= 0 && pos.row < this.cells.size()) {
            rec = this.cells.get(pos.row);


            // A header tap is detected only when a delegate is set and the event is a MotionEvent.
            // For example, with HeaderTapWidth 60, a touch at x = 45 calls onCellEvent and a touch
            // at x = 80 does not. focusCell's synthetic tap has a null event, so it never counts
            // as a header tap.
            if (delegate != null && triggerEvent != null && triggerEvent instanceof MotionEvent) {

                MotionEvent ev = (MotionEvent)triggerEvent;
                defaultAction = ev.getX() <= rec.HeaderTapWidth;
            }

            if (defaultAction) {
                //noinspection ConstantConditions
                if (delegate != null) delegate.onCellEvent(MathTableView.this, pos.column, pos.row, rec);
            }


            if (forwardTaps) {
                //noinspection ConstantConditions
                if (delegate != null) delegate.onForwardedCellEvent(MathTableView.this, pos.column, pos.row, rec);
            }

            // Rows that are not editable stop after the delegate calls and never take focus.
            if (!rec.Editable) {
                return;
            }
        }

        // Touching the row that already has focus changes nothing here. When focusPath is null,
        // equals returns false and the code continues.
        if (pos.equals(this.focusPath)) return;

        // Only real touches ask canFocusCell. Synthetic taps with a null event, such as the one
        // from focusCell, always move focus.
        if (null != pos && null != delegate && null != triggerEvent && triggerEvent instanceof MotionEvent) {
            //noinspection ConstantConditions
            focusAction = delegate.canFocusCell(MathTableView.this, null);
        }
        if (!focusAction) return;

        // The previously focused row loses its caret and paste button before the new view takes
        // focus.
        if (!(this.focusMathView == source) && this.focusMathView != null) {
            this.focusMathView.setCaretVisible(false);
            this.focusMathView.setCaretVisible(false);
            this.focusMathView.dismissPasteButton();
        }

        this.focusMathView = source;
        if (focusMathView.getParent() != null && focusMathView.getParent() instanceof View) {
            this.focusParentView = (View) focusMathView.getParent();
        }
        // focusPath and focusMathView are set here together. The MathEditable methods depend on
        // both being set.
        this.focusPath = pos;

        if (null != this.focusMathView) {
            this.focusMathView.setCaretVisible(true);
            // Views in Classic mode also rebuild their caret from the current formula state and
            // text field.
            if (this.focusMathView.getDisplayMode() == GMathDrawingType.GMathDrawing_Classic) this.focusMathView.refreshCaret(this.focusMathView.getFormulaState(), this.focusMathView.getTextField());
            this.focusMathView.setCaretVisible(true);
        }


    }

//</editor-fold>

    //Adapter

    public class CellAdapter extends BaseAdapter {
        /**
         * Inner class that reads the table's cells list directly, so setArray changes what it
         * shows after the next refresh.
         */
        private LayoutInflater inflater = null;

        Context context;
        public CellAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions outside the list get the parent's view type.
            if (position < 0 || position >= getCount()) return super.getItemViewType(position);
            MathCellRecord rec = (MathCellRecord)this.getItem(position);
            // Editable rows are marked to be ignored by the ListView's view recycler, so the view
            // bound in AssociationView stays with its record. Binding one also sets layoutDirty.
            if (rec.Editable) {
                layoutDirty = true;
                return IGNORE_ITEM_VIEW_TYPE; //Prevents views from being re-used...will always be used in the listview
            }
            return super.getItemViewType(position);
        }


        /**
         * There are three cases. A record with a MathString and either no Result or editable shows
         * its expression left-aligned. Otherwise, a record with a Result gets a new MathString
         * built from that result. A record with neither leaves the view's content unchanged.
         */
        public void bindCell(GMathView mathView, MathCellRecord rec) {
            if (rec.MathString != null && (rec.Result == null || rec.Editable)) {
                mathView.setMathGravity(Gravity.LEFT);
                mathView.setContent(rec.MathString, (rec.Header == null) ? "" : rec.Header, 1);
            }
            else if (rec.Result != null) {
                // Replaces any earlier MathString. Because a read-only record with a Result always
                // lands in this branch, the string is rebuilt from the result on each bind.
                rec.MathString = new EditableMathString();
                if (rec.DrawingType == GMathDrawingType.GMathDrawing_MathPrint) {
                    if (rec.Result.label != null) {
                        rec.MathString.setText(rec.Result.label);
                    }
                    else {
                        rec.MathString.setText(rec.Result.getValue().toFullString());
                    }

                    // Resolve the mathGravity
                    if (MCObject.isString(rec.Result.getValue())) mathView.setMathGravity(Gravity.LEFT);
                    else mathView.setMathGravity(Gravity.RIGHT);
                    mathView.setContent(rec.MathString, (rec.Header == null) ? "" : rec.Header, 1);
                }
                else {
                    if (rec.Result.text != null) {
                        rec.MathString.setText(rec.Result.text);
                    }
                    else {
                        rec.MathString.setText(rec.Result.getValue().toFullString());
                    }
                    // Display mode is forced to MathPrint, overriding the DrawingType that getView
                    // has just applied.
                    mathView.setDisplayMode(GMathDrawingType.GMathDrawing_MathPrint);
                    mathView.setMathGravity(Gravity.RIGHT);
                    mathView.setContent(rec.MathString, (rec.Header == null) ? "" : rec.Header, 1);
                }
            }

        }

        /**
         * Views tagged "Binded" belong to an editable record and are dropped if offered for
         * recycling. An editable row gets back its own AssociationView. Any other row reuses or
         * inflates a view. The view is then configured, bound, given its caret state and
         * separator, and sized.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            //Test to prevent re-use of certain views that must be bound to new data
            if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("Binded")) {
                convertView = null;
            }

            // A position outside the list gets a fresh view that is not bound to any record.
            if (position < 0 || position >= this.getCount()) return inflater.inflate(cellLayoutId, null);
            MathCellRecord rec = (MathCellRecord)getItem(position);

            //Editable cells keep their bound view
            if (rec.Editable && rec.AssociationView != null) convertView = rec.AssociationView;

            View cellView = convertView;
            if (cellView == null) {
                cellView = inflater.inflate(cellLayoutId, null);
            }

            // If editable and this is the first time...
            if (rec.Editable && rec.AssociationView == null) {
                // The first view bound to an editable record becomes that record's view and gets
                // the tag, so no other row reuses it.
                rec.AssociationView = cellView;
                rec.AssociationView.setTag("Binded");
            }

            GMathView mathView = (GMathView)cellView.findViewById(ResourceIds.ViewIds.MathView);
            mathView.showArrow = interactive;

            // Size and style are resolved here as well as in measureCellHeight, so both give the
            // same height.
            mathView.getDrawInfo().size = MathTableView.this.resolveCellSize(rec);
            mathView.mathStyle = MathTableView.this.resolveDrawStyle(rec);

            if (null != mathView) {
                mathView.interactionListener = MathTableView.this.viewListener;
                // The table has one column, so cursorVerticalState always holds 0 and extraFlags holds the
                // row. onInteraction and findCellView read both back to get the cell position.
                mathView.cursorVerticalState = 0; //Column is always 0
                mathView.extraFlags = position; //Row

                if (rec.Editable) {
                    // caretSpacing doubles as the undo stack size for editable rows.
                    mathView.undoStack.maxSize = caretSpacing;
                    // The record's per-row flag is applied again on each bind, so a value from
                    // setClearOnNextInput survives rebinding.
                    mathView.setClearOnNextInput(rec.ClearOnNextInput);
                }

                if (!rec.Editable) {
                    mathView.scrollBy(-mathView.getClipPoint().x, -mathView.getClipPoint().y, false); //Prevent any drag on the top item
                }


                mathView.setDisplayMode(rec.DrawingType);

                // A HeaderColor of zero leaves the view's current header color unchanged.
                if (rec.HeaderColor != 0) {
                    mathView.setHeaderColor(rec.HeaderColor);
                }

                mathView.setTextColor(rec.TextColor);
                mathView.setCaretColor(caretColor);
                this.bindCell(mathView, rec);

                mathView.setClickable(true);
                cellView.setClickable(true);

                //Don't show the Caret until we are selected
                if (focusPath != null && focusPath.row == position) {
                    mathView.setCaretVisible(true);
                }
                else {
                    mathView.setCaretVisible(false);
                    mathView.dismissPasteButton();
                }

                //Prevent the caret from being visible unless we are editing
                if (!rec.Editable) {
                    mathView.setCaretVisible(false);
                    mathView.dismissPasteButton();
                }

                View separatorView = cellView.findViewById(ResourceIds.ViewIds.Separator);
                    if (separatorView != null) {
                        // A nonzero SeparatorEnd paints the separator. Otherwise it is
                        // transparent, so a reused view never keeps an earlier row's line.
                        if (rec.SeparatorEnd != 0) {
                        separatorView.setBackgroundColor(MathTableView.this.separatorColor);
                    }
                    else {
                        separatorView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                if (rec.Editable) {
                    mathView.edgeMargin = new SizeF(0.3f, 0); //prevent the ends clipping
                }
                else {
                    mathView.edgeMargin = new SizeF(0, 0); //prevent the ends clipping
                }

                // The height is computed after bindCell so it reflects the content just bound.
                MathTableView.this.applyMinHeight(cellView,mathView);

            }

            return cellView;
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so ids move when rows are inserted or removed.
            return position;
        }
    }
}
