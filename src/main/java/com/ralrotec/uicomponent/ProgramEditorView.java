/*
 * Presents an editable math view through MathEditable, so code that drives any editor through that
 * interface can drive the program editor as well. onFinishInflate looks up the child math view and
 * stores it in both inputView and editor, and almost every interface method then passes its
 * arguments and result straight through to that child. The delegate is the exception: setDelegate
 * and getDelegate keep it in this view's own field and never hand it to the child.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;

/**
 * Forwards MathEditable calls to the inflated SubInputView. Most methods here do not check
 * inputView, so they throw NullPointerException if called before onFinishInflate. Only
 * getCaretPosition and resizeMatrix fall back to -1.
 */
public class ProgramEditorView extends ConstraintLayout implements MathEditable {
    //region properties and fields
    protected Object delegate;

    /**
     * Assigned only in onFinishInflate from the SubInputView child, so it is null before
     * inflation, and stays null if the layout has no view with that id.
     */
    public GMathView inputView;
    /**
     * The same view as inputView, under the name the screens use.
     */
    public GMathView editor;
    /**
     * The program being edited and its description, kept for saving the program. Neither is read
     * or written by the methods here; setHeader and setText go straight to inputView.
     */
    public String programName;
    public String restoreText;

    //region constructors

    public ProgramEditorView(Context context) {
        super(context);
        // All three constructors call init, so setup placed there runs however the view is
        // created; it runs before inflation, when inputView is still null.
        init();
    }

    public ProgramEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout's children are attached by the time this callback runs, so the lookup works
        // here but would return null in the constructors.
        inputView = findViewById(R.id.SubInputView);
        // editor holds the same reference as inputView; if inputView is reassigned later, editor
        // keeps the old view unless it is updated too.
        editor = inputView;
    }

    void init() {
    }
    //endregion constructors

    public Object getDelegate() {
        // Returns whatever setDelegate last stored, or null if it was never called; inputView is
        // never consulted.
        return delegate;
    }

    @Override
    public void setDelegate(Object delegate)
    {
        // Kept only in this view; unlike the other interface methods, this one does not reach
        // inputView, so the child math view gets no delegate from here.
        this.delegate = delegate;
    }

    @Override
    public void setDisplayMode(GMathDrawingType displayMode)
    {
        inputView.setDisplayMode(displayMode);
    }

    @Override
    public GMathDrawingType getDisplayMode()
    {
        return inputView.getDisplayMode();
    }

    public void setHeader(String header)
    {
        inputView.setHeader(header);
    }

    @Override
    public String getHeader()
    {
        return inputView.getHeader();
    }

    @Override
    public void insertText(String text, boolean moveCursor, boolean update)
    {
        inputView.insertText(text, moveCursor, update);
    }

    @Override
    public int getFirstIndex()
    {
        return inputView.getFirstIndex();
    }

    @Override
    public int getLastIndex()
    {
        return inputView.getLastIndex();
    }

    @Override
    public String getText() {
        return inputView.getText();
    }

    @Override
    public void setText(String text)
    {
        inputView.setText(text);
    }

    @Override
    public String getSelectedText()
    {
        return inputView.getSelectedText();
    }

    @Override
    public EditableMathString getFormulaState()
    {
        return inputView.getFormulaState();
    }

    @Override
    public int getSelectionIndex()
    {
        return inputView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength()
    {
        return inputView.getSelectionLength();
    }

    @Override
    public void selectRange(int index, int length)
    {
        inputView.selectRange(index, length);
    }

    @Override
    public void setCaretVisible(boolean caretVisible)
    {
        inputView.setCaretVisible(caretVisible);
    }

    /**
     * allow inputView to use right,left navigator
     */
    public void setLeftRightUpdate(boolean leftRightUpdate) {
        inputView.setLeftRightUpdate(leftRightUpdate);
    }

    /**
     * allow inputView to use up,down navigator
     */
    public void setUpDownUpdate(boolean upDownUpdate) {
        inputView.setUpDownUpdate(upDownUpdate);
    }

    @Override
    public boolean isEditable()
    {
        return inputView.isEditable();
    }

    @Override
    public void insertObject(Object object, boolean moveLeft, boolean isMatrix)
    {
        inputView.insertObject(object, moveLeft, isMatrix);
    }

    @Override
    public void selectRangeWithFlag(int location, int length, boolean reverse)
    {
        // The third flag goes to inputView unchanged, whatever name it carries here.
        inputView.selectRangeWithFlag(location, length, reverse);
    }

    @Override
    public int getCaretPosition()
    {
        // Checks inputView and returns -1 instead of dereferencing it; resizeMatrix below does the
        // same.
        if (inputView == null) return -1;

        return inputView.getCaretPosition();
    }

    @Override
    public int setCursor(int location)
    {
        // The result is inputView's own return value, passed back unchanged.
        return inputView.setCursor(location);
    }

    @Override
    public int resizeMatrix(int location, int length)
    {
        if (inputView == null) return -1;

        return inputView.resizeMatrix(location, length);
    }

    @Override
    public void deleteForward()
    {
        inputView.deleteForward();
    }

    @Override
    public void deleteBackward()
    {
        inputView.deleteBackward();
    }

    public void setClearOnNextInput(char clear)
    {
        inputView.setClearOnNextInput(clear);
    }

    @Override
    public int moveLeft()
    {
        return inputView.moveLeft();
    }

    @Override
    public int moveRight()
    {
        return inputView.moveRight();
    }

    @Override
    public int moveUp()
    {
        return inputView.moveUp();
    }

    @Override
    public int moveDown()
    {
        return inputView.moveDown();
    }

    @Override
    public boolean undo()
    {
        // Undo and redo history lives in inputView; this view keeps none, and the result is passed
        // back unchanged.
        return inputView.undo();
    }

    @Override
    public boolean redo()
    {
        return inputView.redo();
    }

    @Override
    public boolean jumpForward()
    {
        return inputView.jumpForward();
    }

    @Override
    public boolean jumpBackward()
    {
        return inputView.jumpBackward();
    }
}
