package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;

/**
 * Wraps the input GMathView and forwards every MathEditable call to it. Each forwarding method
 * checks inputView first because it stays null until onFinishInflate runs. Until then each returns
 * a neutral value instead: null for objects, 0 or false for most numbers and flags, and -1 for
 * caret position and resizeMatrix.
 */
public class MainDisplay extends ConstraintLayout implements MathEditable {
    //region properties and fields

    //region views to manipulate
    /**
     * The view to display current expression
     */
    public GMathView inputView;

    /**
     * Height in pixels given to the input part; callers turn it into the guideline percent with
     * setInputHeightPercent(1 - inputHeight / getHeight()).
     */
    public float inputHeight;
    public Guideline inputHeightGuideline;

    /**
     * The view to display RCL text
     */
    public TextView rclLabel;

    /**
     * The view to display notification text
     */
    public TextView notiLabel;

    /**
     * The table to display content of history
     */
    public MathTableView historyView;

    /**
     * The loading indicator for calculation
     */
    public ProgressBar loadingView;

    /**
     * The separator line between display view and input view
     */
    public View separatorView;

    /**
     * A graph preview shown in the display, if any; assigning F1-F3 outside the graph toasts the
     * function's name while it is there.
     */
    public View graphPreview;
    //endregion views to manipulate

    /**
     * The listener notified of every touch event dispatched to this view
     */
    public View.OnTouchListener touchListener;

    //endregion properties and fields

    //region constructors

    public MainDisplay(Context context) {
        super(context);
        initDefaults();
    }

    public MainDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public MainDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    void initDefaults() {
        // Runs from every constructor, so all three creation paths start with the same value.
        inputHeight = 0.0f;
    }

    // endregion constructors

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inputView = findViewById(R.id.InputView);
        separatorView = findViewById(R.id.SeparatorView);
        rclLabel = findViewById(R.id.LbRCL);
        notiLabel = findViewById(R.id.LbNoti);
        historyView = findViewById(R.id.HistoryView);
        loadingView = findViewById(R.id.CalcLoadingView);
        inputHeightGuideline = findViewById(R.id.InputHeightContraint);


        // Starts with the input part taking almost the whole height, with the guideline at 0.00001
        // from the top. This must follow the lookups above, since the setter does nothing while
        // the guideline is null.
        setInputHeightPercent(0.99999f);
    }

    /**
     * Change the share of this view's height given to the input part
     *
     * @param percent the fraction, measured from the bottom, at which the input guideline is placed
     */
    public synchronized void setInputHeightPercent(float percent) {
        // Before inflation there is no guideline to move, so the call is dropped and the value is
        // not remembered.
        if (inputHeightGuideline == null) {
            return;
        }

        // The guideline percent is measured from the top, so the share given from the bottom is
        // flipped. For example 0.25 places the guideline at 0.75, which leaves the lower quarter
        // to the input part.
        inputHeightGuideline.setGuidelinePercent(1 - (percent));

    }

    /**
     * get the distance percent as described in setter
     */
    public synchronized float getInputHeightPercent() {
        if (inputHeightGuideline == null) {
            return 0;
        }

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) inputHeightGuideline.getLayoutParams();
        // Reverses the setter's mapping, so a value set and read back matches up to float
        // rounding.
        return 1 - params.guidePercent;
    }

    //region esential overridden methods

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event before normal dispatch. Its return value is ignored, so it
        // can observe touches but never consume them.
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Has no effect.
     */
    public void reset() {
    }

    /**
     * Lays the display out again, so a guideline moved by setInputHeightPercent takes effect.
     */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    // MARK: - handling cursor

    @Override
    public void setDisplayMode(GMathDrawingType value) {
        if (inputView == null) return;

        inputView.setDisplayMode(value);
    }

    @Override
    public GMathDrawingType getDisplayMode() {
        if (inputView == null) return null;

        return inputView.getDisplayMode();
    }

    public void setHeader(String value) {
        if (inputView == null) return;

        inputView.setHeader(value);
    }

    @Override
    public String getHeader() {
        if (inputView == null) return null;

        return inputView.getHeader();
    }

    @Override
    public void insertText(String text, boolean moveCursor, boolean update) {
        if (inputView == null) return;

        inputView.insertText(text, moveCursor, update);
    }

    @Override
    public int getFirstIndex() {
        if (inputView == null) return 0;

        return inputView.getFirstIndex();
    }

    @Override
    public int getLastIndex() {
        if (inputView == null) return 0;

        return inputView.getLastIndex();
    }

    @Override
    public String getText() {
        if (inputView == null) return null;

        return inputView.getText();
    }

    @Override
    public void setText(String value) {
        if (inputView == null) return;

        inputView.setText(value);
    }

    @Override
    public String getSelectedText() {
        if (inputView == null) return null;

        return inputView.getSelectedText();
    }

    @Override
    public EditableMathString getFormulaState() {
        if (inputView == null) return null;

        return inputView.getFormulaState();
    }

    @Override
    public int getSelectionIndex() {
        if (inputView == null) return 0;

        return inputView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        if (inputView == null) return 0;

        return inputView.getSelectionLength();
    }

    @Override
    public void selectRange(int index, int length) {
        if (inputView == null) return;

        inputView.selectRange(index, length);
    }

    @Override
    public void setDelegate(Object delegate_) {
        if (inputView == null) return;

        inputView.setDelegate(delegate_);
    }

    @Override
    public boolean jumpForward() {
        if (inputView == null) return false;

        return inputView.jumpForward();
    }

    @Override
    public void setCaretVisible(boolean value) {
        if (inputView == null) return;

        inputView.setCaretVisible(value);
    }

    /**
     * allow inputView to use right,left navigator
     */
    public void setLeftRightUpdate(boolean value) {
        if (inputView == null) return;

        inputView.setLeftRightUpdate(value);
    }

    /**
     * allow inputView to use up,down navigator
     */
    public void setUpDownUpdate(boolean value) {
        if (inputView == null) return;

        inputView.setUpDownUpdate(value);
    }

    @Override
    public boolean isEditable() {
        if (inputView == null) return false;

        return inputView.isEditable();
    }

    @Override
    public void insertObject(Object object, boolean moveLeft, boolean isMatrix) {
        if (inputView == null) return;

        inputView.insertObject(object, moveLeft, isMatrix);
    }

    @Override
    public void selectRangeWithFlag(int location, int length, boolean isMatrix) {
        if (inputView == null) return;

        inputView.selectRangeWithFlag(location, length, isMatrix);
    }

    @Override
    public int getCaretPosition() {
        // Returns -1 here, unlike the 0 returned by most getters, so the result stays distinct
        // from a valid position 0.
        if (inputView == null) return -1;

        return inputView.getCaretPosition();
    }

    @Override
    public int resizeMatrix(int location, int length) {
        if (inputView == null) return -1;

        return inputView.resizeMatrix(location, length);
    }

    @Override
    public void deleteForward() {
        if (inputView == null) return;

        inputView.deleteForward();
    }

    @Override
    public void deleteBackward() {
        if (inputView == null) return;

        inputView.deleteBackward();
    }

    public void setClearOnNextInput(char value) {
        if (inputView == null) return;

        inputView.setClearOnNextInput(value);
    }

    @Override
    public int setCursor(int location) {
        if (inputView == null) return 0;

        return inputView.setCursor(location);
    }

    @Override
    public int moveLeft() {
        if (inputView == null) return 0;

        return inputView.moveLeft();
    }

    @Override
    public int moveRight() {
        if (inputView == null) return 0;

        return inputView.moveRight();
    }

    @Override
    public int moveUp() {
        if (inputView == null) return 0;

        return inputView.moveUp();
    }

    @Override
    public int moveDown() {
        if (inputView == null) return 0;

        return inputView.moveDown();
    }

    @Override
    public boolean undo() {
        if (inputView == null) return false;

        return inputView.undo();
    }

    @Override
    public boolean redo() {
        if (inputView == null) return false;

        return inputView.redo();
    }

    @Override
    public boolean jumpBackward() {
        if (inputView == null) return false;

        return inputView.jumpBackward();
    }
    //endregion esential overridden methods
}
