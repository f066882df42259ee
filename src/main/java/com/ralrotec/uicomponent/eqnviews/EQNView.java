package com.ralrotec.uicomponent.eqnviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.mcfoundation.MCObject;

/**
 * Matrix editor for equation input. It reports to finishListener once the last cell of the matrix
 * has received a value.
 */
public class EQNView extends MathEditorView {
    public interface EditCompleteListener {
        void onEditCompleted(Object sender);
    }
    public EditCompleteListener finishListener;

    public TextView formulaLabel;

    public EQNView(Context context) {
        super(context);
    }

    public EQNView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EQNView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        formulaLabel = (TextView)findViewById(R.id.LbEQNType);

        mathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
    }

    @Override
    public void updateCellSizes() {
        super.updateCellSizes();
    }

    public void clearModified() {
        layoutDone = false;
    }

    /**
     * CLEAR on an empty entry closes the cell editor: no cell stays selected and the entry line
     * loses its cell header.
     */
    public void closeEditor(Object sender) {
        gridView.selectPosition(null);
        onSelectionChanged(gridView, null);
    }
    public void refreshDisplay() {
        applyCompactLayout();
    }

    @Override
    public void updateDimensionLabels() {
        super.updateDimensionLabels();
    }
    @Override
    public void selectRowHeader(Object sender)  {
    }
    @Override
    public void selectColHeader(Object sender) {}

    @Override
    public void applyResult(CObject.ResultValue result, boolean removeCellSelection) {
        // A null result goes on to the base class. A result with no value, or with a non-real
        // value, gets the data type error and is not applied.
        if(result!=null && (result.getValue() == null || !result.getValue().isReal())) {
            notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
        } else {
            // The selection is read before applying, because the completion check below needs the
            // cell that was just edited.
            MathGridView.CellPosition pos = gridView.getSelectedPosition();
            super.applyResult(result, removeCellSelection);

            // Notify the listener once the last cell of the matrix has been entered
            if(removeCellSelection && finishListener != null && gridView != null && pos != null) {
                // Only a numeric entry, or a blank Enter (null result) keeping the cell's value,
                // into a matrix can complete the edit. For example, in a 2x3 matrix completion
                // fires at row 1, column 2 (zero-based).
                if((result != null && !result.getValue().isNumeric()) || !(this.getDisplayObject() instanceof MCObject.MCMatrix)){
                    return;
                }
                else {
                    MCObject.MCMatrix matrix = (MCObject.MCMatrix)this.getDisplayObject();
                    if(pos.getRow() == (matrix.getRowCount()-1) && pos.getColumn() == matrix.getColCount()-1)
                        finishListener.onEditCompleted(this);
                }
            }
        }
    }

}
