package com.ralrotec.uicomponent;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditable;

import java.util.ArrayList;

/**
 * Hosts a MathTableView list and a menu of seven option labels. MathEditable calls go to listView,
 * and most assume onFinishInflate has run. Only getCaretPosition and resizeMatrix return -1 when
 * listView is null.
 */
public class ProgramTableView extends ConstraintLayout implements MathEditable {
    //region properties and fields

    //region views to manipulate
    /**
     * The list view
     */
    public MathTableView listView;
    /**
     * The same list as listView, under the name the screens use.
     */
    public MathTableView tableView;

    /**
     * The view containing the menu title and options
     */
    public ViewGroup menuView;

    /**
     * The label for menu title
     */
    public TextView menuTitle;

    /**
     * The separator between menu options and menu title
     */
    public View menuSeparator;

    /**
     * The list of options available in menu View
     */
    public ArrayList<TextView> optionViews;
    //endregion views to manipulate

    //region callback
    /**
     * The listener for clicks on menu options
     */
    public interface OptionClickListener {
        /**
         * Triggered when the user clicks a menu option that has a non-empty text
         *
         * @param option the clicked option view
         * @param sender the view hosting the menu
         */
        void onOptionClick(Object option, Object sender);

    }

    /**
     * The delegate to handling the clicking on options
     */
    public OptionClickListener optionListener;
    //endregion callback

    //region constructors

    public ProgramTableView(Context context) {
        super(context);
        initOptions();
    }

    public ProgramTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOptions();

    }

    public ProgramTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOptions();
    }

    void initOptions() {
        // Created in every constructor so that onFinishInflate can append the option labels to it.
        optionViews = new ArrayList<>();
    }


    //endregion constructors

    //endregion properties and fields

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = findViewById(R.id.MList);
        tableView = listView;
        menuView = findViewById(R.id.MenuView);

        menuTitle = findViewById(R.id.MenuTitle);
        menuSeparator = findViewById(R.id.MenuSeparator);

        // The order of adding fixes each option's list index: MenuOption1 is index 0 and
        // MenuOption7 is index 6. Each id must exist in the layout as a TextView, since the loop
        // below calls setOnClickListener on every entry and a null entry throws.
        optionViews.add((TextView) findViewById(R.id.MenuOption1));
        optionViews.add((TextView) findViewById(R.id.MenuOption2));
        optionViews.add((TextView) findViewById(R.id.MenuOption3));
        optionViews.add((TextView) findViewById(R.id.MenuOption4));
        optionViews.add((TextView) findViewById(R.id.MenuOption5));
        optionViews.add((TextView) findViewById(R.id.MenuOption6));
        optionViews.add((TextView) findViewById(R.id.MenuOption7));

        for (TextView textView : optionViews) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All seven options share this path; the clicked view itself is what tells
                    // them apart.
                    onOptionClicked(view);
                }
            });
        }
    }

    public void onOptionClicked(View sender) {
        // Only option labels are accepted; any other view is ignored.
        if (!(sender instanceof TextView)) {
            return;
        }

        // Options with empty text produce no callback, so blank slots in the menu stay inert.
        if (((TextView) sender).getText().length() <= 0) return;

        // With no listener set, clicks on options are dropped.
        if (optionListener != null) {
            optionListener.onOptionClick(sender, this);
        }
    }

    // MARK: - handling cursor
    @Override
    public void setDisplayMode(GMathDrawingType value) {
        listView.setDisplayMode(value);
    }

    @Override
    public GMathDrawingType getDisplayMode() {
        return listView.getDisplayMode();
    }

    public void setHeader(String value) {
        listView.setHeader(value);
    }

    @Override
    public String getHeader() {
        return listView.getHeader();
    }

    @Override
    public void insertText(String text, boolean moveCursor, boolean update) {
        listView.insertText(text, moveCursor, update);
    }

    @Override
    public int getFirstIndex() {
        return listView.getFirstIndex();
    }

    @Override
    public int getLastIndex() {
        return listView.getLastIndex();
    }

    @Override
    public String getText() {
        return listView.getText();
    }

    @Override
    public void setText(String value) {
        listView.setText(value);
    }

    @Override
    public String getSelectedText() {
        return listView.getSelectedText();
    }

    @Override
    public EditableMathString getFormulaState() {
        return listView.getFormulaState();
    }

    @Override
    public int getSelectionIndex() {
        return listView.getSelectionIndex();
    }

    @Override
    public int getSelectionLength() {
        return listView.getSelectionLength();
    }

    @Override
    public void selectRange(int index, int length) {
        listView.selectRange(index, length);
    }

    @Override
    public void setDelegate(Object delegate_) {
        listView.setDelegate(delegate_);
    }

    @Override
    public boolean jumpForward() {
        return listView.jumpForward();
    }

    @Override
    public void setCaretVisible(boolean value) {
        listView.setCaretVisible(value);
    }

    /**
     * Has no effect in this view.
     */
    public void setLeftRightUpdate(boolean value) {
    }

    /**
     * Has no effect in this view.
     */
    public void setUpDownUpdate(boolean value) {
    }

    @Override
    public boolean isEditable() {
        // Always false regardless of listView, so callers see this view as not editable even
        // though insertObject still forwards to listView.
        return false;
    }

    @Override
    public void insertObject(Object object, boolean moveLeft, boolean isMatrix) {
        listView.insertObject(object, moveLeft, isMatrix);
    }

    @Override
    public void selectRangeWithFlag(int location, int length, boolean isMatrix) {
        listView.selectRangeWithFlag(location, length, isMatrix);
    }

    @Override
    public int getCaretPosition() {
        // -1 stands for no caret while the list is not inflated.
        if (listView == null) return -1;

        return listView.getCaretPosition();
    }

    @Override
    public int resizeMatrix(int location, int length) {
        if (listView == null) return -1;

        return this.listView.resizeMatrix(location, length);
    }

    @Override
    public void deleteForward() {
        listView.deleteForward();
    }

    @Override
    public void deleteBackward() {
        listView.deleteBackward();
    }

    public void setClearOnNextInput(char value) {
        listView.setClearOnNextInput(value);
    }

    @Override
    public int setCursor(int location) {
        return listView.setCursor(location);
    }

    @Override
    public int moveLeft() {
        return listView.moveLeft();
    }

    @Override
    public int moveRight() {
        return listView.moveRight();
    }

    @Override
    public int moveUp() {
        return listView.moveUp();
    }

    @Override
    public int moveDown() {
        return listView.moveDown();
    }

    @Override
    public boolean undo() {
        return listView.undo();
    }

    @Override
    public boolean redo() {
        return listView.redo();
    }

    @Override
    public boolean jumpBackward() {
        return listView.jumpBackward();
    }

}
