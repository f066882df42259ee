package com.ralrotec.calculatorplus;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.FinancialMath;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MCGeoFunction.MCGeoType;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorFragment extends CalculatorScreen implements CalculationCoreBase.CalcEventListener, MathEditorView.MoveGuard, MathTableView.Delegate, MathEditable.EditListener, ConfigView.ConfigListener, YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener
{

	public GestureDetector.SimpleOnGestureListener gestureListener = null;
	public GestureDetector gestureDetector = null;
	public View gestureView = null;

	// Solves the focused TVM variable and shows the result:
	public void solveTvm(TableEditorView view)
	{
		// Only a table whose first cell carries a HashMap ID with a "TVMSolver" key is treated as
		// the TVM solver. Any other table is left untouched.
		if(view.tableView.getCellCount() > 0)
		{
			MathTableView.MathCellRecord record = view.tableView.getCell(0);
			if(record.ID instanceof HashMap)
			{
				HashMap recordID = (HashMap)record.ID;
				if(recordID.get("TVMSolver") != null)
				{
					// ViewWindow is used only as a carrier for the eight TVM values: xMin=N,
					// xMax=I%, yMin=PV, yMax=PMT, xScale=FV, yScale=P/Y, thetaMin=C/Y,
					// thetaMax=PMTEnd.
					CUtility.ViewWindow solverVal = new CUtility.ViewWindow();
					solverVal.xMin = calculationCore.getVariable("\u2006N\u2006").getValue().getComplex().getReal();
					solverVal.xMax = calculationCore.getVariable("\u2006I%\u2006").getValue().getComplex().getReal();
					solverVal.yMin = calculationCore.getVariable("\u2006PV\u2006").getValue().getComplex().getReal();
					solverVal.yMax = calculationCore.getVariable("\u2006PMT\u2006").getValue().getComplex().getReal();
					solverVal.xScale = calculationCore.getVariable("\u2006FV\u2006").getValue().getComplex().getReal();
					solverVal.yScale = calculationCore.getVariable("\u2006P/Y\u2006").getValue().getComplex().getReal();
					solverVal.thetaMin = calculationCore.getVariable("\u2006C/Y\u2006").getValue().getComplex().getReal();
					solverVal.thetaMax = calculationCore.getVariable("\u2006PMTEnd\u2006").getValue().getComplex().getReal();
					// PMTEnd becomes a flag. Any nonzero value, for example 0.5 or -2, becomes 1.
					if(solverVal.thetaMax != 0)
						solverVal.thetaMax = 1;
					else
						solverVal.thetaMax = 0;

					// The focused cell decides which variable is solved for. P/Y, C/Y and PMTEnd
					// cannot be solved, so focusing one of them returns without any change or
					// alert.
					MathTableView.MathCellRecord record_ = view.tableView.getCell(view.tableView.getFocusPath().index);
					if(record_ == null)
						return;
					if(record_.ID == null || !(record_.ID instanceof HashMap))
						return;
					String varName = (String)((HashMap)record_.ID).get("VarName");
					Result.RealResult result;
					if(varName.equals("\u2006N\u2006"))
					{
						result = FinancialMath.solvePeriods(solverVal);
					}
					else if(varName.equals("\u2006I%\u2006"))
					{
						result = FinancialMath.solveRate(solverVal);
					}
					else if(varName.equals("\u2006PV\u2006"))
					{
						result = FinancialMath.solvePresentValue(solverVal);
					}
					else if(varName.equals("\u2006PMT\u2006"))
					{
						result = FinancialMath.solvePayment(solverVal);
					}
					else if(varName.equals("\u2006FV\u2006"))
					{
						result = FinancialMath.solveFutureValue(solverVal);
					}
					else
					{
						return;
					}
					if(result.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getValue())
					{
						MCObject value = MCObject.fromReal(result.getValue());
						CObject.Variable timeValue = calculationCore.getVariable(varName);
						// If the variable exists, it is stored and the cell names are refreshed.
						// Otherwise the result is only written into the visible cell's math view.
						if(timeValue != null)
						{
							timeValue.setValue(value);
							refreshRecordNames(view.tableView);
						}
						else
						{
							if(record_.AssociationView instanceof MathTableView.MathTableCellView)
							{
								MathTableView.MathTableCellView associationView = (MathTableView.MathTableCellView)record_.AssociationView;
								GMathView resultView = (GMathView)associationView.findViewById(R.id.MathView);
								if(resultView != null)
									resultView.setText(value.toFullString());
							}
						}
					}
					else
					{
						showAlertOnMainThread("ERROR", TokenEvaluator.toErrorString(CUtility.ErrorCondition.fromValue(result.getErrorCode())));
					}
				}
			}
		}
	}

	public void solveGeometry(GeoSolverView editor)
	{
		MCObject.ModeSettings modeSettings = new MCObject.ModeSettings();
		calculationCore.applyModeSettings(modeSettings);
		MCObject status = null;
		editor.target = null;
		HashMap optDict = new HashMap();
		optDict.put("GeometryObject","");
		// Select the correct convenience method in the MCGeoFunction API:
		if(editor.mode == MCGeoType.MCGeoType_Triangle.getValue())
			status = MCGeoFunction.createTriangle(collectResults(MCObject.fromReal(0.0), 22, 3, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Rectangle.getValue())
			status = MCGeoFunction.createRectangle(collectResults(MCObject.fromReal(0.0), 6, 2, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Square.getValue())
			status = MCGeoFunction.createSquare(collectResults(MCObject.fromReal(0.0), 6, 1, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Parallelogram.getValue())
			status = MCGeoFunction.createParallelogram(collectResults(MCObject.fromReal(0.0), 10, 3, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Trapezoid.getValue())
			status = MCGeoFunction.createTrapezoid(collectResults(MCObject.fromReal(0.0), 4, 3, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Ellipse.getValue())
			status = MCGeoFunction.createEllipse(collectResults(MCObject.fromReal(0.0), 5, 2, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Circle.getValue())
			status = MCGeoFunction.createCircle(collectResults(MCObject.fromReal(0.0), 3, 1, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_SectorCircle.getValue())
			status = MCGeoFunction.createSectorCircle(collectResults(MCObject.fromReal(0.0), 7, 2, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_SectorEllipse.getValue())
			status = MCGeoFunction.createSectorEllipse(collectResults(MCObject.fromReal(0.0), 6, 4, editor), modeSettings, optDict);
		if(editor.mode == MCGeoType.MCGeoType_Ring.getValue())
			status = MCGeoFunction.createRing(collectResults(MCObject.fromReal(0.0), 4, 2, editor), modeSettings, optDict);

		if(status.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
		{
			showAlertOnMainThread("ERROR", TokenEvaluator.toErrorString(CUtility.ErrorCondition.fromValue(status.Status)));
		}
		else if(!(status instanceof MCObject.MCDictionary))
		{
			showAlertOnMainThread("ERROR", TokenEvaluator.toErrorString(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE));
		}
		else
		{
			Object geoObj = optDict.get("GeometryObject");
			// Only a GeoState left under "GeometryObject" becomes the target. Any other value,
			// including the initial placeholder, leaves target null.
			if(geoObj != null && geoObj instanceof MCGeoFunction.GeoState)
				editor.target = optDict.get("GeometryObject");
			fillDisplayCells((MCObject.MCDictionary)status, editor);
		}
	}

	/**
	 * Each slot gets its own copy, so setting one slot never changes another. A copy that fails is
	 * left out, so the list can be shorter than cnt.
	 */
	public ArrayList cloneList(MCObject value, Integer cnt)
	{
		ArrayList result = new ArrayList(cnt.intValue());
		for(int ii = 0; ii < cnt.intValue(); ii++)
		{
			try
			{
				result.add(value.copy());
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds len zero-filled slots and copies the selected cells' results into the slots at their
	 * indices. Slots that are not selected stay zero.
	 */
	public ArrayList collectResults(MCObject zero, int len, int max, GeoSolverView editor)
	{
		ArrayList inputs = cloneList(zero, Integer.valueOf(len));

		// Walks the selection from last to first. Once max entries are taken, the remaining
		// earlier ones are dropped. For example, with max 2 and selection [1,3,4], slots 4 and 3
		// are filled and slot 1 stays zero.
		int ii = editor.tableView.getSelectedIndices().size() - 1;
		int jj = 0;
		for(; ii >= 0; ii--)
		{
			Number index = (Number)editor.tableView.getSelectedIndices().get(ii);
			int idx = index.intValue();
			// Indices below 0, past the cell count, or at or beyond len are ignored. So are cells
			// without a Result.
			if(idx < 0 || editor.tableView.getCellCount() <= idx || len <= idx)
				continue;
			MathTableView.MathCellRecord record = editor.tableView.getCell(idx);
			if(record.Result == null)
				continue;
			// Cells flagged "Obtuse" do not count toward the input limit:
			if(record.Header.contains("Obtuse") || record.Header.contains(localizeID("Obtuse")))
			{
				inputs.set(idx, record.Result.getValue());
				continue;
			}
			if(jj >= max)
				return inputs;
			jj++;
			inputs.set(idx, record.Result.getValue());
		}
		return inputs;
	}

	/**
	 * The i-th non-null value in dictionary order goes into cell i. Filling stops when the cells
	 * run out.
	 */
	public void fillDisplayCells(MCObject.MCDictionary results, GeoSolverView editor)
	{
		int ii = -1;
		for(Object key : results.getOrder())
		{
			MCObject record = (MCObject)results.getDictionary().get(key);
			if(record == null || !(record instanceof MCObject))
				continue;
			ii++;
			if(ii < 0 || editor.tableView.getCellCount() <= ii)
				break;
			MathTableView.MathCellRecord cell = geoSolverView.tableView.getCell(ii);
			if(cell.AssociationView instanceof MathTableView.MathTableCellView)
			{
				MathTableView.MathTableCellView cellView = (MathTableView.MathTableCellView)cell.AssociationView;
				GMathView theEditor = (GMathView)cellView.findViewById(R.id.MathView);
				// A cell with a live math view is written there. Otherwise its MathString is
				// written, so that the text shows when the cell is rebuilt.
				if(theEditor != null)
					theEditor.setText(record.toFullString());
				else
					cell.MathString.setText(record.toFullString());
			}
			else
			{
				cell.MathString.setText(record.toFullString());
			}
		}
	}

	public void clearCells(Object sender)
	{
		int cnt = geoSolverView.tableView.getCellCount();
		for(int ii = 0; ii < cnt; ii++)
		{
			MathTableView.MathCellRecord record = geoSolverView.tableView.getCell(ii);
			if(record.AssociationView instanceof MathTableView.MathTableCellView)
			{
				MathTableView.MathTableCellView cellView = (MathTableView.MathTableCellView)record.AssociationView;
				GMathView theEditor = (GMathView)cellView.findViewById(R.id.MathView);
				if(theEditor != null)
					theEditor.setText("");
				else
					record.MathString.setText("");
			}
			else
			{
				record.MathString.setText("");
			}
			record.Result = null;
		}
		geoSolverView.target = null;
		geoSolverView.tableView.getSelectedIndices().clear();
		// The adapter is refreshed last, so the rebuilt cells show the cleared text and selection.
		geoSolverView.tableView.refreshAdapter();
	}

	public void saveGeometry(Object sender)
	{
		// Re-solving first makes target match the current inputs. If solving fails, target stays
		// null and nothing is saved or shown.
		resetGeometry(sender);
		if(geoSolverView.target == null)
			return;
		try
		{
			// A failure to add the shape is ignored.
			calculationCore.graphingCore.addGeoShape((MCGeoFunction.GeoState)geoSolverView.target, "GeoShape");
		}
		catch(Exception e)
		{}
		showGraph(geoSolverView, sender, "GeoGraph");
	}

	public void resetGeometry(Object sender)
	{
		if(geoSolverView == null)
			return;
		allowVerticalMove(geoSolverView, null);
		solveGeometry(geoSolverView);
	}

	public void historyListenerFor(MathEditable editor)
	{
		if(editor == null)
			return;
		if(editor instanceof GMathView)
			((GMathView)editor).undoStack.displayMode = 20;
		// Push the editor onto the view stack:
		if(primaryViews.size() > 1)
		{
			if(primaryViews.contains(editor))
				primaryViews.remove(editor);
		}
		primaryViews.add(editor);
		// The most recent view on the stack must also be the active view:
		activeEditor = (MathEditable) primaryViews.get(primaryViews.size() - 1);
		activeEditor.setDelegate(this);
	}

	void popView()
	{
		// The base view is never popped, and neither is a top view listed in secondaryViews.
		if(primaryViews.size() <= 1)
			return;
		if(secondaryViews.contains(primaryViews.get(primaryViews.size() - 1)))
			return;
		// The top view's content is saved before it leaves the stack.
		commitActiveView();
		primaryViews.remove(primaryViews.size() - 1); // the last object should be the active view
		View valid = null;
		MathEditable editable = activeEditor;
		// For the Y= editor, the whole yVarView is detached rather than just its editable.
		if(yVarView != null && editable == yVarView.editable)
			valid = yVarView;
		else if(editable instanceof View)
			valid = (View)editable;
		try
		{
			if(valid != null && valid.getParent() != null)
				((ViewGroup)valid.getParent()).removeView(valid);
		} catch(Exception e)
		{
		}
		// The most recent view on the stack must also be the active view:
		if(primaryViews.size() > 0)
			activeEditor = (MathEditable)primaryViews.get(primaryViews.size() - 1);
	}

	public void removeFromViewStack(Object editor)
	{
		if(primaryViews.size() <= 1)
			return;
		if(secondaryViews.contains(editor))
			return;
		// Removing the top view goes through popView, so it is committed and activeEditor moves to
		// the new top. Views removed from the middle are not committed.
		if(primaryViews.get(primaryViews.size() - 1) == editor)
		{
			popView();
			return;
		}
		primaryViews.remove(editor);
		View valid = null;
		if(yVarView != null && editor == yVarView.editable)
			valid = yVarView;
		else if(editor instanceof View)
			valid = (View)editor;
		try{
			if(valid != null && valid.getParent() != null)
				((ViewGroup)valid.getParent()).removeView(valid);
		}
		catch(Exception e) {
		}
	}

	public void pushAuxView(Object sender)
	{
		if(sender == null)
			return;
		if(statViews.size() > 1)
		{
			if(statViews.contains(sender))
				statViews.remove(sender);
		}
		statViews.add(sender);
		// The most recent view on the stack must also be the active view:
		focusedEditor = statViews.get(statViews.size() - 1);
	}

	public void popAuxView()
	{
		if(statViews.size() <= 1)
			return;
		if(listViews.contains(statViews.get(statViews.size() - 1)))
			return;
		resetState();
		statViews.remove(statViews.size() - 1);
		View pop = null;
		Object focused = focusedEditor;
		if(yVarView != null && focused == yVarView.editable)
			pop = yVarView;
		else if(focused == mainTableView)
			secondRenderView.dismiss();
		else if(focused instanceof View)
			pop = (View)focused;
		try{
			if(pop != null && pop.getParent() != null)
				((ViewGroup)pop.getParent()).removeView(pop);
		}
		catch(Exception e) {
		}
		// The most recent view on the stack must also be the active view:
		focusedEditor = statViews.get(statViews.size() - 1);
	}

	public void removeFromAuxStack(Object sender)
	{
		if(statViews.size() <= 1)
			return;
		if(listViews.contains(sender))
			return;
		if(statViews.get(statViews.size() - 1) == sender)
		{
			popAuxView();
			return;
		}
		statViews.remove(sender);
		View valid = null;
		if(yVarView != null && sender == yVarView.editable)
			valid = yVarView;
		else if(sender == mainTableView)
			secondRenderView.dismiss();
		else if(sender instanceof View)
			valid = (View)sender;
		try{
			if(valid != null && valid.getParent() != null)
				((ViewGroup)valid.getParent()).removeView(valid);
		} catch(Exception e) {
		}
	}

	public void commitActiveView()
	{
		MathEditable editor = activeEditor;
		if(yVarView != null && (editor == yVarView || editor == yVarView.editable))
		{
			updateVariables(yVarView.editable, (Object)yVarView);
			return;
		}
		if(editor == programEditorView)
		{
			CObject.Editor savedEditor = new CObject.Editor(programEditorView.editorView.getBuffer().getText());
			// The buffer is stored as a history entry before the entry is cleared. Reversing these
			// two steps would save an emptied entry.
			calculationCore.setHistoryEntry(savedEditor, programEditorView.entryIndex, programEditorView.entryTarget);
			calculationCore.clearEntry(programEditorView.entryIndex);
			return;
		}
		if(editor instanceof DictionaryDisplayView)
			return;
		if(editor instanceof TableEditorView) // groupEdit
		{
			TableEditorView groupEdit = (TableEditorView)editor;
			updateVariables(groupEdit.tableView, (Object)groupEdit);
		}
	}

	void commitAllViews()
	{
		// The active view is committed before resetState.
		commitActiveView();
		resetState();
	}

///	Handle Touch Gesture

	public void scrollTableBy(MathTableView view, float distanceY)
	{
		// Only positive distances grow the input area. The caller passes the absolute value of a
		// downward drag.
		if(distanceY <= 0)
			return;
		if(mainDisplay.inputHeight >= scaleFactor * mainDisplay.getHeight())       // No room for History.
			return;
		if(!(view.getListView().canScrollList(-1) || view.getListView().canScrollList(1)))
			return;
		double offset = 0;
		double scrollY = distanceY;
		double inputY = 0;

		// Sums the heights of hidden rows below the visible range, then above it, then the clipped
		// parts of visible rows. It stops once the drag distance is covered. For example, with a
		// 50px drag and hidden rows of 30 and 40, the offset is 70, so the input grows by 50.
		int ii = view.getListView().getLastVisiblePosition() + 1;
		for(; ii < view.getCellCount() && offset < scrollY; ii++)
		{
			inputY = (double)view.measureCellHeight(ii);
			offset += inputY;
		}
		ii = view.getListView().getFirstVisiblePosition() - 1;
		for(; ii >= 0 && offset < scrollY; ii--)
		{
			inputY = (double)view.measureCellHeight(ii);
			offset += inputY;
		}
		if(offset < scrollY) // else: no need if we spanned the distance
		{
			ViewGroup group = view.getListView();
			for(ii = 0; ii < group.getChildCount() && offset < scrollY; ii++)
			{
				View child = group.getChildAt(ii);
				if(child.getTop() < group.getPaddingTop())
					offset += (double)Math.abs(child.getTop() - group.getPaddingTop());
				else if(child.getBottom() > group.getHeight() - group.getPaddingBottom())
					offset += (double)(child.getBottom() - (group.getHeight() - group.getPaddingBottom()));
			}
		}
		double distance = Math.min(scrollY, offset);
		if((double)distance <= 0)
			return;

		// Grow the input area by the scrollable distance, up to its limit:
		inputY = (double)mainDisplay.inputHeight + distance;
		// The input height is capped at scaleFactor times the display height. The stored percent
		// is the complement: with a height of 1000 and an input of 400, it is 0.6.
		mainDisplay.inputHeight = (float)Math.min(inputY, scaleFactor * mainDisplay.getHeight());
		mainDisplay.setInputHeightPercent((float)(1 - (mainDisplay.inputHeight / mainDisplay.getHeight())));
		mainDisplay.relayout();
	}

	public boolean handleTouch(MotionEvent event)
	{
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			Point p = new Point((int)event.getX(), (int)event.getY());
			p = ViewUtils.offsetPointBetweenViews(p, mainDisplay, mainDisplay.inputEditor);
			// A touch that lands above the input editor's top, giving a negative y in its
			// coordinates, drives the history table.
			if(p.y < 0)
				gestureView = mainDisplay.historyTable;
			else
				gestureView = mainDisplay.inputEditor;
		}

		if(gestureListener == null)
		{
			// The listener and detector are created once, on first use.
			gestureListener = new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					if(mainDisplay.historyTable.getCellCount() <= 0)
						return false;

					// GestureDetector reports distance as previous minus current, so a negative
					// distanceY is a downward drag.
					if(distanceY < 0)
					{
						if(gestureView == mainDisplay.inputEditor)
						{
							// Not more than 1px of space to eat for History:
							if(mainDisplay.inputEditor.getClipPoint().y <= 1)
								scrollTableBy(mainDisplay.historyTable, Math.abs(distanceY));
						}
						else
							scrollTableBy(mainDisplay.historyTable, Math.abs(distanceY));
					}
					return false;
				}
			};
		}
		if(gestureDetector == null)
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		gestureDetector.onTouchEvent(event);

		// Always returns false, so the event still reaches other handlers.
		return false;
	}

	Handler clearHandler;
	Runnable clearRunnable;
	Handler caretHandler;
	Runnable caretRunnable;

	public void resetClipPoint()
	{
		if(activeEditor != mainDisplay.inputEditor)
			return;
		GMathView ip = (GMathView)activeEditor;
		// The clip is reset to the top only when the content fits within the view height plus
		// 1.75dp.
		if(ip.getContentHeight() <= ip.getHeight() + ViewUtils.dpToPx(1.75f))
			ip.setClipPoint(new PointF(ip.getClipPoint().x,0));
	}

	public void adjustScrollHeight()
	{
		if(activeEditor != mainDisplay.inputEditor)
			return;
		GMathView ip = (GMathView)activeEditor;
		double paddedHeight = ip.getContentHeight();
		double newRatio = paddedHeight / mainDisplay.getHeight();
		// The ratio is clamped to [0.0001, 0.9999], so the input area never takes the whole
		// display or vanishes.
		if(newRatio > 0.9999)
			newRatio = 0.9999;
		if(newRatio < 0.0001)
			newRatio = 0.0001;

		// Resize the input area to fit its content:
		if(Math.abs(newRatio - mainDisplay.getInputHeightPercent()) > 0.001 && paddedHeight > mainDisplay.getHeight() - mainDisplay.inputHeight)
		{
			mainDisplay.setInputHeightPercent((float)newRatio);      // This controls the [inputEditor] size.

			mainDisplay.relayout();

			mainDisplay.historyTable.scrollToLastRow(Integer.valueOf(0));

			if(clearHandler == null) clearHandler = new Handler();
			if(clearRunnable == null) clearRunnable = new Runnable()
			{
				public void run()
				{
					resetClipPoint();
				}
			};

			// Posted with a delay so the clip reset runs after relayout has applied the new size.
			clearHandler.postDelayed(clearRunnable, 1);
			return;
		}
		// When the content has shrunk below the default share while the input sits at its cap, the
		// input returns to the default of 1 - scaleFactor.
		if(newRatio < (1-scaleFactor) && mainDisplay.inputHeight >= scaleFactor * mainDisplay.getHeight() - 1)
		{
			if(Math.abs((1-scaleFactor) - mainDisplay.getInputHeightPercent()) > 0.001)
			{
				mainDisplay.setInputHeightPercent((float)(1-scaleFactor));
				mainDisplay.relayout();
				mainDisplay.historyTable.scrollToLastRow(Integer.valueOf(0));
			}
		}
	}

	@Override
	public void onDelegateChanged(Object sender)
	{
		onKeyTapped(sender);
	}

	public void dismissPopup(Object sender)
	{
		if(yVarConfigRef != null)
			ViewUtils.removeFromParent(yVarConfigRef.get());

		if(statPlotView != null && statPlotView.getParent() != null)
		{
			// Pending edits are applied before the view is detached and the plot properties are
			// saved.
			statPlotView.applyChanges();
			ViewUtils.removeFromParent(statPlotView);
			saveSTATPlotProperties();
		}
	}

	@Override
	public void onKeyTapped(Object sender)
	{
		super.onKeyTapped(sender);
		if(calculationCore.autoSave)
		{
			if(varViews == null)
				varViews = new ArrayList(1);
			varViews.clear();
			// Only the latest sender is kept.
			varViews.add(sender);
			if(caretHandler == null)
				caretHandler = new Handler();
			if(caretRunnable == null)
				caretRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						showFunctionHint(null);
					}
				};
			// Restart the delay on every key tap:
			caretHandler.removeCallbacks(caretRunnable);
			// The hint shows 335ms after the last tap. Each tap restarts the delay.
			caretHandler.postDelayed(caretRunnable, 335);
		}
	}

	/**
	 * Cancels any pending delayed hint and shows the hint at once for sender.
	 */
	public void flushRefresh(Object sender)
	{
		if(calculationCore.autoSave)
		{
			if(caretHandler != null && caretRunnable != null)
				caretHandler.removeCallbacks(caretRunnable);
			showFunctionHint(sender);
		}
	}

}
