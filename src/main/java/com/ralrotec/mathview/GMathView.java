package com.ralrotec.mathview;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MutableInt;
import android.util.SizeF;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.GMathStringFoundation.GMathDrawingType;

import java.lang.ref.WeakReference;

/**
 * Math rendering and multiline editing view with a classic (text) and a
 * MathPrint display mode.
 */
public class GMathView extends FrameLayout implements MathEditable
{
	/**
	 * Margins around the viewing block that the caret is kept out of (0-1) as
	 * percent of overlay.getWidth/Height or in pixels if >= 1.
	 */
	public SizeF edgeMargin;
	
	/**
	 * Same as edgeMargin, but the area in which edge scrolling happens while dragging the caret.
	 */
	public SizeF dragMargin;
	
	/**
	 * Square of the minimum drag distance.
	 */
	public float touchSlop;
	
	/**
	 * True from a down event until the drag threshold is passed.
	 */
	protected boolean dragPending;
	
	/**
	 * Set by a long press. While true, moves drag the caret with edge scrolling instead of
	 * scrolling content and feeding the fling velocity. Cleared on the next down.
	 */
	protected boolean longPressActive;
	
	/**
	 * When false, touch events are never handled.
	 */
	public boolean touchEnabled;

	/**
	 * When true, touch events are reported as not handled.
	 */
	public boolean touchPassthrough;
	
	/**
	 * Text label for the paste button (default Paste).
	 */
	public String pasteLabel;
	
	public int extraFlags;
	
	public int cursorVerticalState;
	
	/**
	 * Shows an arrow indicating there is content out of view.
	 */
	public boolean showArrow;
	
	/**
	 * Created on the first caret layout and kept afterwards.
	 */
	Handler blinkHandler;
	CaretBlinkRunnable blinkRunnable;
	/**
	 * Created on the first fling.
	 */
	Handler flingHandler;
	FlingRunnable flingRunnable;
	
	/**
	 * The caret, drawn as a separate view in both display modes.
	 */
	protected View caretView;
	
	/* View that the MathPrint content is drawn into: */
	protected OverlayView overlay;
	
	/* During classic (editText) rendering, an EditText field is maintained behind the scenes: */
	protected MathEditText editText;
	
	/**
	 * Any other nonzero value clears the text before every input.
	 */
	protected char clearOnNext; //0 = off, 1 = clear on the next input only
	
	protected WeakGestureListener gestureListener;
	protected GestureDetector gestureDetector;
	
	/**
	 * Time of the last fling step, for calculating the distance moved.
	 */
	private long lastFlingTime;
	
	/**
	 * The drawing mode, classic or mathprint. 
	 */
	protected GMathDrawingType displayMode;
	
	/**
	 * Velocity vector for fling scrolling.
	 */
	private PointF flingVelocity;
	
	/**
	 * Paste button shown on a double tap.
	 */
	private View pasteButton;
	
	/**
	 * Set when a down stops a fling. The next single or double tap clears it, and that single tap
	 * does not move the caret.
	 */
	private boolean suppressTap;
	
	/* Set to scroll the caret into view on the next draw */
	private boolean scrollToCaretPending;
	
	/**
	 * Header text (for example: line number, prompt, etc).
	 */
	protected String header;
	
	/**
	 * The text shown by the view is ultimately stored here.
	 */
	protected EditableMathString mathText;
	
	/**
	 * Told after setCursor changes the selection.
	 */
	public EditListener delegate;
	
	/**
	 * Interaction listener, defined with {@link InteractionListener}
	 */
	public InteractionListener interactionListener;

	/**
	 * Read only by the classic insertion path and deleteCurrentLine.
	 */
	public boolean autoIndent;
	
	/**
	 * Its scale converts between drawing units and pixels; clipPoint is kept in drawing units.
	 */
	protected GMathStringFoundation.DrawInfo drawingInfo;
	
	/**
	 * Undo/redo history.
	 */
	public UndoHistory undoStack;
	
	/**
	 * The last masked action seen on the view itself. ACTION_CANCEL here lets handleTouch follow
	 * another view's events.
	 */
	public int touchState;
	
	/**
	 * Font size. 0 = use the style's default
	 */
	protected float fontSize;

	/**
	 * Formats the expression whenever new content is set.
	 */
	public boolean autoFormat;

	/**
	 * When true, keep the caret from running off the screen.
	 */
	public boolean followCaret;
	
	/**
	 * Tokenization rules (defines the language that is being edited).
	 */
	public CTokenSet tokenSet;
	
	/**
	 * Rendering style to use.
	 */
	public GMathStringFoundation.MathStyle mathStyle;
	
	protected float scale;
	
	/**
	 * Text color. Black by default
	 */
	protected int textColor;
	
	/**
	 * Caret color. Blue by default.
	 */
	protected int caretColor;
	
	/**
	 * Header color. Grey by default.
	 */
	protected int headerColor;
	
	/**
	 * Created on first use and shared by the arrow and the header drawing.
	 */
	protected Paint paint;
	
	/**
	 * When true, displays the caret
	 */
	protected boolean caretVisible;

	/**
	 * Enables/disables the paste button
	 */
	public boolean pasteEnabled;
	
	/**
	 * Width of the header text in pixels.
	 */
	protected float headerWidth;
	
	/**
	 * In MathPrint mode, this specifies the amount of scrolling. @see scrollToCaret
	 */
	protected PointF clipPoint;
	
	/**
	 * Down point of the touch event.
	 */
	protected PointF downPoint;
	
	/**
	 * Last point of the touch event.
	 */
	protected PointF lastPoint;
	
	protected int gravity; //Gravity.RIGHT aligns the content to the right

    private VelocityTracker velocityTracker = null;
    private int moveCounter = 0; 						//Only every other movement is sent to the velocity tracker
	/**
	 * Counts consecutive caret updates without a text layout; retries stop at 3.
	 */
	private int layoutRetries = 0;
	
	public GMathView(Context context) {
		super(context);
		initialize();
	}

	public GMathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public GMathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public GMathView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}
	
	void initialize() {
		//Initial rendering
		displayMode = GMathDrawingType.GMathDrawing_Classic;
		
		//Initial content
		header = "";
		mathText = new EditableMathString("");
		mathText.setCursor(0); //Sets the caret at the 0 index
		mathText.setSelLength(0);
		delegate = null;
		drawingInfo = new GMathStringFoundation.DrawInfo();
		
		undoStack = new UndoHistory();
		autoFormat = true;
		followCaret = true;

		// tokenSet is also recreated wherever it is found null.
		tokenSet = CTokenSet.forCoreType();

		mathStyle = GMathStringFoundation.MathStyle.instance();
		// A fontSize of 0 or less falls back to the style size when drawing.
		fontSize = mathStyle.fontSize;
		
		scale = 1;
		textColor = Color.BLACK;
		caretColor = Color.BLUE;
		headerColor = Color.GRAY;
		caretVisible = true;
		pasteEnabled = false;
		clipPoint = new PointF(0,0);
		
		//Touch point tracks
		downPoint = new PointF(0, 0);
		lastPoint = new PointF(0, 0);

		touchSlop = EditableMathString.dpToPx(4.5f);
		// Stored squared so handleTouch can compare squared distances. For example, 4.5 dp at
		// density 2 is 9 px, giving 81.
		touchSlop *= touchSlop; //N^2

		//configure edge scroll margins
		edgeMargin = new SizeF(0.3f, 0.2f);
		// Fractions below 1 scale with the overlay: at 0.125, a 400 px wide overlay gets a 50 px
		// drag zone on each side.
		dragMargin = new SizeF(0.125f, 0.125f);	
		flingVelocity = new PointF(0, 0);
				
		//gestures enabled by default
		touchEnabled = true;
		
		// 0 draws left-aligned; only Gravity.RIGHT changes placement.
		gravity = 0;
		
		//Creates the overlay (if needed)
		if (overlay == null)
			overlay = new OverlayView(getContext(), this);
		
		//configure touch handlers
		gestureListener = new WeakGestureListener(this);
		// The listener holds the view weakly, so the detector does not keep it reachable.
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		this.setOnTouchListener(new WeakTouchListener(this));
	}
	
	/**
	 * Constructs internal editText instance.
	 */
	public void ensureEditText() {
		// On later calls the field is only reattached, and only when classic mode is active and it
		// has been detached.
		if (editText != null) {
			if (displayMode == GMathDrawingType.GMathDrawing_Classic && editText.getParent() == null)
				addView(editText);
			return;
		}
		
		editText = new MathEditText(getContext(), this);
		editText.setPadding(0, 0, 0, 0);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTypeface((mathStyle.getPaint().getTypeface()));
		// The text size is given in dp, from the style paint size in pixels times the vertical
		// draw scale.
		editText.setTextSize(ViewUtils.pxToDp(mathStyle.getPaint().getTextSize() * drawingInfo.size.getHeight()));
		editText.setTextColor(textColor);
		// The field's own cursor is hidden; caretView is drawn over the field instead.
		editText.setCursorVisible(false);
		
		if (editText.getParent() == null && displayMode == GMathDrawingType.GMathDrawing_Classic)
			addView(editText);
	}

	@Override
	public void setDisplayMode(GMathDrawingType newDisplayMode) {
		if (displayMode == newDisplayMode)
			return;
		
		displayMode = newDisplayMode;
		// The overlay and the edit text are never attached together: MathPrint shows the overlay,
		// classic shows the edit text.
		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			if (overlay.getParent() != this)
				addView(overlay);
			
			if (editText != null && editText.getParent() == this)
				removeView(editText);

			overlay.invalidate();
		}
		else
		{
			ensureEditText();
			syncEditText(); //The edit text shows the same content in classic mode
			if (overlay.getParent() == this)
				removeView(overlay);
		}
	}

	@Override
	public GMathDrawingType getDisplayMode() {
		return displayMode;
	}

	public void setHeader(String newHeader) {
		header = newHeader;
		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			overlay.invalidate();
		}
		else
		{
			ensureEditText();
			syncEditText();
		}
	}

	@Override
	public String getHeader() {
		return header;
	}
	
	@Override
	public void setText(String str) {
		mathText.setText(str);
		
		//Formatting is only applied in MathPrint mode
		if (autoFormat && displayMode == GMathDrawingType.GMathDrawing_MathPrint) mathText.formatExpression();

		// Every setText is recorded as a new undo entry.
		undoStack.pushFormula(mathText);

		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			overlay.invalidate();
		}
		else
		{
			ensureEditText();
			syncEditText();
			// Deferred 40 ms so the edit text has laid out the new text before the caret is
			// measured. updateCaretFromTextView retries if it has not.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					editText.scrollCaretIntoView(editText.getSelectionStart()); //Scrolls to the caret
					refreshCaret(mathText, editText); //Refreshes the caret
				}
			}, 40);
		}
	}

	@Override
	public String getSelectedText() { 
		return mathText.getSelectedText();
	}

	@Override
	public String getText() {
		return mathText.getText();
	}

	/**
	 * The caret indices at the start and at the end of the text.
	 */
	@Override
	public int getFirstIndex() {
		return 0;
	}

	@Override
	public int getLastIndex() {
		return mathText.getText().length();
	}

	public void setHeaderColor(int newHeaderColor) {
		if (headerColor == newHeaderColor)
			return;
		
		headerColor = newHeaderColor;
		
		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			overlay.invalidate();
		}
		else
		{
			ensureEditText();
			syncEditText();
		}
	}

	public void setTextColor(int newTextColor) {
		if (textColor == newTextColor)
			return;
		
		textColor = newTextColor;
		
		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			overlay.invalidate();
		}
		else
		{
			ensureEditText();
			editText.setTextColor(textColor);
		}
	}
	
	public void setCaretColor(int newCaretColor) {
		if (caretView != null)
			caretView.setBackgroundColor(newCaretColor);
		caretColor = newCaretColor;
	}

	public int getCaretColor() { return caretColor; }
	
	public void setContent(EditableMathString newEditableMathString, String newHeader, int flags)
	{
		dismissPasteButton();
		
		//Rewrites state
		undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
		// The old selection is saved to the current undo entry before the formula object is
		// replaced.
		mathText = newEditableMathString;
		header = newHeader;
		
		if (autoFormat)
			formatExpression(); //Updates mathText
		
		//Flush changes to the undo stack
		undoStack.pushFormula(mathText);
		
		//Updates the view (if flagged)
		if (flags == 0)
			return;
		// A flags value of 0 stores the content and records undo, but leaves the display as it is.
		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			overlay.invalidate();
		}
		else
		{
			ensureEditText();
			syncEditText();
		}
	}

	@Override
	public EditableMathString getFormulaState() {
		return mathText;
	}

	/**
	 * @return the current gravity of the content within the GMathView
	 */
	public int getMathGravity()
	{
		return gravity;
	}
	
	public void setMathGravity(int gravity)
	{
		if(gravity == this.gravity)
			return;

		this.gravity = gravity;
		overlay.invalidate();
	}

	@Override
	public int getSelectionIndex() {
		return mathText.getCursor();
	}

	@Override
	public int getSelectionLength() {
		return mathText.getSelectionLength();
	}
	
	@Override
	public synchronized void selectRange(int begin, int length)
	{
		//Checks
		if(begin < 0)
			begin = 0;
		
		// Both ends are clamped into the text. In a 5-character text, begin 3 with length 4
		// becomes length 2; a negative begin or length becomes 0.
		if(begin > (mathText.getText().length()))
			begin = mathText.getText().length();
		
		if(length < 0)
			length = 0;
		
		if((begin + length) > (mathText.getText().length()))
			length = mathText.getText().length() - begin;
		
		//Range set
		mathText.setCursor(begin);
		mathText.setSelLength(length);
		
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
			updateEditTextSelection();
		else
			overlay.invalidate();
	}

	@Override
	public void setDelegate(Object newDelegate) { 
		delegate = (EditListener) newDelegate;
	}

	public GMathStringFoundation.DrawInfo getDrawingInfo() {
		return drawingInfo;
	}

	public GMathStringFoundation.DrawInfo getDrawInfo() {
		return drawingInfo;
	}

	@Override
	public void setCaretVisible(boolean newCaretVisible) {
		if (caretVisible == newCaretVisible)
			return;
		caretVisible = newCaretVisible;
		
		//Hides the visible caret (if needed)
		if (!caretVisible && caretView != null && caretView.getParent() == this) {
			try
			{
				hideCaret();
				// Callbacks are removed after hideCaret because hideCaret itself schedules the
				// next blink.
				blinkHandler.removeCallbacks(blinkRunnable);
				caretView.setAlpha(0);
				if (caretView.getParent() == this) {
					removeView(caretView);
				}
			} catch (Exception e) { }
		}
		
		//Updates caret position
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			if (editText != null && caretVisible)
				updateEditTextSelection();
		}
		else
			overlay.invalidate();
	}

	public MathEditText getTextField()
	{
		ensureEditText(); // a view that starts in classic mode has no field until it is first asked for
		return editText;
	}
	
	public PointF getClipPoint() { return clipPoint; }
	public View getCaretView() { return caretView; }
	
	/**
	 * Checks whether "str" starts with a colon or ends with a separator, and consists of separators (colon, space, tab, new line) only.
	 * @param str
	 * @return
	 */
	public boolean isSeparatorOnly(String str)
	{
		if (str == null || (str != null && str.length() <= 0))
			return false;
		
		// This quick test needs a colon first or a separator last. The loop then requires every
		// character to be a separator, so " :" passes and ": a" fails.
		if ( (str.charAt(0) == ':') || (str.charAt(str.length()-1) == ':') || (str.charAt(str.length()-1) == ' ') || (str.charAt(str.length()-1) == '\t') || (str.charAt(str.length()-1) == '\n'))
		{}
		else { return false; }
				
		//Checks the string only comprises separators
		for (int i=0; i<str.length(); ++i)
		{
			if((str.charAt(i) == ':') || (str.charAt(i) == ' ') || (str.charAt(i) == '\t') || (str.charAt(i) == '\n'))
			{}
			else
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the text of the current line up to the index and stores the line start in lineStart.
	 */
	public String getTextBeforeCaretLine(int index, MutableInt lineStart)
	{
		int start = 0;
		if (index < 0)
		{
			lineStart.value = 0;
			return "";
		}
		
		// Scans back from just before the index to the previous newline. In "ab\ncd" with index 5,
		// the line starts at 3 and "cd" is returned. The index must not exceed the text length.
		for (int i = index - 1; i >= 0; i--)
		{
			if (mathText.getText().charAt(i) == '\n')
			{
				start = i + 1;
				break;
			}
		}
		
		if (start >= index)
		{
			lineStart.value = start;
			return "";
		}
		lineStart.value = start;
		return mathText.getText().substring(start, index);
	}
	
	///Returns the leading separators (space, colon, tab) of the string, or an empty string if there are only separators
	public String getLeadingLabel(String str)
	{
		for (int index = 0; index < str.length(); ++index)
		{
			char c = str.charAt(index);
			// Newlines end the label like any other character.
			if (c != ' ' && c != ':' && c != '\t')
				return str.substring(0, index);
		}
		
		return "";
	}
	
	/**
	 * Returns the indentation for a new line following "str": its leading spaces, tabs and
	 * repeated colons, plus one space per block opened and not closed on the line.
	 */
	public String getIndentation(String str)
	{
		if(tokenSet == null)
			tokenSet = CTokenSet.forCoreType();
		
		String strResult = "";
		boolean bColumFound = false;
		for (int i=0; i<str.length(); ++i)
		{
			char c = str.charAt(i);
			if(c == tokenSet.colonChar)
			{
				//Only the colons after the first one are kept
				if(bColumFound)
					strResult += String.format("%c", Character.valueOf(tokenSet.colonChar));
				bColumFound = true;
			}
			else if(c == ' ')
				strResult += " ";
			else if(c == '\t') //Tab
				strResult += "\t";
			else break;
		}
		
		//Counts the blocks opened and closed on the line
		CObject.Editor editor = new CObject.Editor(str);
		MutableInt pos = new MutableInt(0);
		int parseAmount = 0;
		int repeatCnt = 0;
		
		while (pos.value < str.length())
		{
			MutableInt iLength = new MutableInt(CTokenSet.CTokenStatus.CToken_SUCCESS.getCode());
			Object savedObj = tokenSet.parseToken(editor, pos, iLength, true);
			if (savedObj instanceof CTokenSet.TokenEntry)
			{
				//Counts the tokens found
				++parseAmount;
				if(parseAmount >= str.length())
					break;
				
				CTokenSet.TokenEntry entry = (CTokenSet.TokenEntry) savedObj;
				if (entry.desc == CTokenSet.CTokenDesc.CTk_PR_Then ||
						entry.desc == CTokenSet.CTokenDesc.CTk_PR_Else ||
						entry.desc == CTokenSet.CTokenDesc.CTk_PR_ForLoop ||
						entry.desc == CTokenSet.CTokenDesc.CTk_PR_While ||
						entry.desc == CTokenSet.CTokenDesc.CTk_PR_Repeat)
					++repeatCnt;
				else if (entry.desc == CTokenSet.CTokenDesc.CTk_PR_End)
					--repeatCnt;
			}
			
			++pos.value;
		}
		
		//Adds one space per open block
		for(int i=0; i<repeatCnt; ++i)
			strResult += " ";
		// More End tokens than openers leave repeatCnt negative, which adds nothing. A "  " prefix
		// with one Then and no End yields three spaces.
		return strResult;
	}
	
	/**
	 * Replaces "length" characters of "beforeStr" at "input" with "replacingText".
	 * @return the resulting string
	 */
	public static String replaceRange(String beforeStr, int input, int length, String replacingText)
	{
		String finalStr = beforeStr;
		int end = input + length;
		// A range reaching past the end replaces the whole tail: ("abc", 1, 5, "X") gives "aX",
		// while ("abcdef", 2, 2, "X") gives "abXef".
		if(end >= beforeStr.length())
		{
			finalStr = beforeStr.substring(0, input);
			finalStr += replacingText;
		}
		else
		{
			finalStr = beforeStr.substring(0, input);
			finalStr += replacingText;
			finalStr += beforeStr.substring(end);
		}
		
		return finalStr;
	}
   
	public void insertText(String origText, boolean bMoveCursor, boolean bUpdate)
	{
		insertTextFull(origText, bMoveCursor, bUpdate, true);
	}

    /**
	 * Insert text at caret.
	 * origText = text to insert
	 * bMoveCursor = move the caret?
	 * bUpdate = record the text in the undo history?
	 * updateUndoStack = record the selection before the change?
	 */
	public void insertTextFull(String origText, boolean bMoveCursor, boolean bUpdate, boolean updateUndoStack)
	{
		dismissPasteButton();
		
		if (clearOnNext != 0)
		{
			// Any other nonzero value stays set and clears the text before every insertion.
			if (clearOnNext == 1)
				clearOnNext = 0;
			setText("");
		}
		
		//Different code path for classic vs MathPrint
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			// The selection is saved to the current undo entry before editing. refresh passes
			// false because it saved the selection before moving the caret.
			if (updateUndoStack) undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			if (tokenSet == null) tokenSet = CTokenSet.forCoreType();
			int oldLength = mathText.getText().length();
			int selectionStart = mathText.getCursor();
			
			if(autoIndent && origText.startsWith(tokenSet.lineBreakPrefix))
			{
				//A new line keeps the indentation of the current one
				MutableInt index = new MutableInt(0);
				String tmpString = getTextBeforeCaretLine(mathText.getCursor(), index);
				tmpString = getIndentation(tmpString);
				// The indentation becomes part of the inserted text, so the caret placement below
				// lands after it.
				origText += tmpString;
			}
			else if(autoIndent && (origText.equals(tokenSet.elseWord) || origText.equals(tokenSet.endWord)))
			{
				//On a line of separators only, one indentation step is removed first
				MutableInt index = new MutableInt(0);
				String tmpString = getTextBeforeCaretLine(mathText.getCursor(), index);
				if(isSeparatorOnly(tmpString))
				{
					getTextBeforeCaretLine(index.value - 1, index);
					// Removes one character left of the caret: the caret moves left, then
					// deleteForward deletes the step to its right. Length and start are read
					// again because the text changed.
					moveLeft();
					deleteForward();
					oldLength = mathText.getText().length();
					selectionStart = mathText.getCursor();
				}
			}
			
			//Some tokens get a prefix when typed into empty text
			if (mathText.getText().length() <= 0 && tokenSet.getOperatorTokens().get(origText) != null)
			{
				insertText(tokenSet.lastAnswerName, bMoveCursor, false);
				selectionStart = mathText.getCursor();
			}
			
			//Inserts at caret/replaces selection.
			String insertedMathString = origText;
			// With no selection and bMoveCursor false, the insertion overwrites one step: the span
			// the caret would cross moving right is replaced, and the caret stays at its start.
			// Otherwise the selection, possibly empty, is replaced.
			if (mathText.getSelectionLength() <= 0 && !bMoveCursor)
			{
				mathText.setSelLength(0);
				int iFrom = mathText.getCursor();
				int iTo = mathText.moveForward();
				mathText.setText(replaceRange(mathText.getText(), iFrom, iTo - iFrom, insertedMathString));
				mathText.setCursor(iFrom);
				mathText.setSelLength(0);
				syncEditText();
			}
			else
			{
				mathText.setText(replaceRange(mathText.getText(), mathText.getCursor(), mathText.getSelectionLength(), insertedMathString));
				mathText.setSelLength(0);
				syncEditText();	
			}
			
			//Aligns selection with inserted text
			if (insertedMathString.length() > 0)
			{
				// With autoIndent the caret goes after the inserted text, counted from the start
				// saved before insertion. Otherwise it advances one step.
				if(autoIndent)
				{
					selectRange(selectionStart + origText.length(), 0);
				}
				else
				{
					moveRight();
				}
			}
			else
			{
				//Selection unchanged
				selectRange(mathText.getCursor(), mathText.getSelectionLength());
			}
			
			//Some texts get a prefix when they are the first input
			Object tk = tokenSet.getSelectionMap().get(mathText.getText());
			String relTextTokenID = (tk instanceof String) ? (String)tk : "";
			// The "SEL_MoveRight" trigger also moves the caret one more step after the prefix.
			if (oldLength <= 0 && tk != null)
			{
				insertText(tokenSet.lastAnswerName, true, false);
				if (relTextTokenID.equals("SEL_MoveRight"))
					moveRight();
			}
			
			// The entry keeps widths, offsets and wrapping so restoreState can put them back.
			if (bUpdate) undoStack.pushFromText(mathText.getText(), mathText.getCursor(), mathText.getSelectionLength(), mathText.getSpanEnds(), mathText.getSpanStarts(), mathText.tokenized);
			
			//Ensure sync
			syncEditText();
			
			if (editText != null) {
				// Deferred 90 ms so the edit text has laid out the change before it scrolls and
				// the caret is placed.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						editText.scrollCaretIntoView(editText.getSelectionStart()); //Scrolls to the caret
						refreshCaret(mathText, editText); //Refreshes the caret
					}
				}, 90);
			}
		}
		else
		{
			if (updateUndoStack) undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			
			mathText.insertValue((Object)origText, bMoveCursor);
			
			//Flush changes to the undo stack
			undoStack.pushFormula(mathText);
			
			// MathPrint scrolling waits for the next draw, where drawContent calls scrollToCaret
			// after layout.
			if (followCaret)
				scrollToCaretPending = true;
		}
		
		//Draw results of action
		overlay.invalidate();
	}

	/**
	 * Insert text at caret, recording it in the undo history.
	 */
	public void insertTextAndRefresh(String origText, boolean bMoveCursor)
	{
		dismissPasteButton();
		insertText(origText, bMoveCursor, true);
	}
	
	@Override
	public void insertObject(Object obj, boolean bMoveCursor, boolean bUpdate)
	{
		dismissPasteButton();
		
		if (clearOnNext != 0)
		{
			if (clearOnNext == 1)
				clearOnNext = 0;
			setText("");
		}
		
		//Different code path for classic vs MathPrint
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			//Converts to a string
			String strResult = "";
			if (obj instanceof String)
				strResult = (String)obj;
			
			if (obj instanceof CObject.Editor)
			{
				strResult = ((CObject.Editor) obj).getDisplayText();
			}
			
			// Only strings and CObject.Editor display text have a classic form here.
			insertTextAndRefresh(strResult, bMoveCursor);
		}
		else
		{
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			
			mathText.insertObject(obj, bMoveCursor, bUpdate);
			
			//Flush changes to the undo stack
			undoStack.pushFormula(mathText);
			
			if (followCaret)
				scrollToCaretPending = true;
		}
		
		//Draw results of action
		overlay.invalidate();
	}
	
	/**
	 * Inserts a matrix with the given dimensions.
	 */
	@Override
	public void selectRangeWithFlag(int w, int h, boolean accessible)
	{
		dismissPasteButton();
		
		if (clearOnNext != 0)
		{
			if (clearOnNext == 1)
				clearOnNext = 0;
			setText("");
		}
		
		//Different code path for classic vs MathPrint
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			String matrixStr = EditableMathString.buildMatrixString(w, h, false);
			insertTextAndRefresh(matrixStr, accessible);
		}
		else
		{
			//Create the matrix object
			Object matrixObj = EditableMathString.newMatrix(w, h, true);
			
			//Inject into the formula state
			insertObject(matrixObj, true, accessible);
		}
	}

	@Override
	public int getCaretPosition() {
		return mathText.findRowDelimiter();
	}
	
	@Override
	public int resizeMatrix(int startIndex, int length) {
		int ret;
		
		//Saves state
		undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());

		ret = mathText.rebuildMatrix(startIndex, length);
		// A result of -1 returns at once, with no undo entry and no redraw.
		if (ret == -1)
			return ret;
		
		//Saves state
		undoStack.pushFormula(mathText);
		
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			syncEditText();
			
			if (editText != null) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						editText.scrollCaretIntoView(editText.getSelectionStart()); //Scrolls to the caret
						refreshCaret(mathText, editText); //Refreshes the caret
					}
				}, 90);
			}
		}
		else
		{
			if (followCaret)
				scrollToCaretPending = true;
			overlay.invalidate();
		}
		
		return ret;
	}
	
	/**
	 * Pastes the plain text of the clipboard at the caret.
	 */
    public void pasteFromClipboard(Object unused)
    {
    	dismissPasteButton();
    	
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if( !(clipboard.hasPrimaryClip()) )
            return;
        
        //Only plain text is pasted
        if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)))
        	return;
        
        ClipData.Item item;
        String value = "";
        try
        {
            // A clip whose first item has no text throws here and leaves value empty, so nothing
            // is pasted.
            item = clipboard.getPrimaryClip().getItemAt(0);
            value = item.getText().toString();
        }
        catch (Exception ignored) { }
		 
		if (value == null || value.length() <= 0)
			return;
		// Pasted text is capped at 1024 characters before formatting.
		if (value.length() > 1024)
			value = value.substring(0, 1024);
		 
		if (tokenSet == null) tokenSet = CTokenSet.forCoreType();
		value = tokenSet.formatExpression(value);
		
		//Inserts the text and places the caret after it
		int iCurrentGlyph = getSelectionIndex();
		insertObject((Object)value, true, true);
		// The caret moves to the index before the paste plus the formatted length.
		setCursor(iCurrentGlyph + value.length());
    }

	public void formatExpression()
	{
		mathText.formatExpression();
	}
	
	/**
	 * Deletes the selection.
	 */
	@Override
	public void deleteForward()
	{
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			// In classic mode an empty selection deletes the character after the caret, through
			// the overwrite path of insertTextFull.
			insertTextAndRefresh("", false);
		}
		else
		{
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			
			mathText.deleteSelection();
			
			//Flush changes to the undo stack
			undoStack.pushFormula(mathText);
			
			if (followCaret)
				scrollToCaretPending = true;
			
			//Draw results of action
			overlay.invalidate();
		}
	}

	/**
	 * Deletes backwards from the caret.
	 */
	@Override
	public void deleteBackward() {
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			mathText.moveBackOneToken();
			dismissPasteButton();
			// After the move left, an empty insert overwrites the step to the right. The selection
			// was saved before the move, so insertTextFull does not save it again.
			insertTextFull("", false, true, false);
		}
		else
		{
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			mathText.moveBackOneToken();
			mathText.deleteSelection();
			undoStack.pushFormula(mathText);

			if (followCaret)
				scrollToCaretPending = true;
			overlay.invalidate();
		}
	}

    /* Deletes the content of the current line, keeping its leading separators */
    public void deleteCurrentLine()
    {
    	if (displayMode == GMathDrawingType.GMathDrawing_Classic && autoIndent)
    	{
    		undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
    		
    		//Finds the end of the line
    		int caretIndex;
			MutableInt index = new MutableInt(0);
			String tmpString;
    		String text = mathText.getText();
    		// The index runs to the line's newline or the end of the text, so the whole line after
    		// its label goes, not only the part before the caret. For example, "  :x+1" becomes "
    		// :".
    		for (caretIndex = mathText.getCursor(); caretIndex < text.length() && text.charAt(caretIndex) != '\n'; ++caretIndex);
    		tmpString = getTextBeforeCaretLine(caretIndex, index);
    		
    		//Only leading separators are kept
    		tmpString = getLeadingLabel(tmpString);
    		index.value += tmpString.length();
    		// setText records a new undo entry and resets the selection, so the caret is placed
    		// afterwards.
    		setText(mathText.getText().substring(0, index.value) + mathText.getText().substring(caretIndex, mathText.getText().length()));
    		selectRange(index.value, 0);
    		if (editText != null) editText.scrollCaretIntoView(editText.getSelectionStart());
    		return;
    	}
	}

	public void setClearOnNextInput(char clearOnNext)
	{
		this.clearOnNext = clearOnNext;
	}

	/**
	 * Places the caret at the index.
	 */
	@Override
	public int setCursor(int index)
	{
		int iSelectionBegin = mathText.getCursor();
		int iSelectionLength = mathText.getSelectionLength();
		
		mathText.setCursor(index);
		updateEditTextSelection();
		
		//Alert delegate on changes
		if ((iSelectionBegin != mathText.getCursor() || iSelectionLength != mathText.getSelectionLength()) && delegate != null)
			delegate.onDelegateChanged(this);
		
		// The delegate is told only when the selection changed, and only then is the MathPrint
		// caret laid out again. Classic mode always recopies the selection above.
		if (displayMode == GMathDrawingType.GMathDrawing_MathPrint)
		{
			if (iSelectionBegin != mathText.getCursor() || iSelectionLength != mathText.getSelectionLength())
				refreshCaret(mathText, editText);
		}
		
		return getSelectionIndex();
	}

	/**
	 * Moves the caret to the left.
	 */
	@Override
	public int moveLeft() {
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			mathText.moveBackOneToken();
			
			//Scroll caret into view
			if (editText != null)
			{
				// The edit text offset includes the header, so its length is added.
				editText.scrollCaretIntoView(header.length() + mathText.getCursor());
				updateEditTextSelection();
			}
		}
		else
		{
			mathText.moveBackOneToken();
			
			if (followCaret)
				scrollToCaretPending = true;
			
			//Draw results of action
			overlay.invalidate();
		}

		return mathText.getCursor();
	}

	/**
	 * Moves the caret to the right.
	 */
	@Override
	public int moveRight() {

		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			mathText.moveForward();
			
			//Scroll caret into view
			if (editText != null)
			{
				editText.scrollCaretIntoView(header.length() + mathText.getCursor());
				updateEditTextSelection();
			}
		}
		else
		{
			mathText.moveForward();
			
			if (followCaret)
				scrollToCaretPending = true;
			
			//Draw results of action
			overlay.invalidate();
		}

		return mathText.getCursor();
	}
	
	/**
	 * Moves the caret one line down (down = true) or up.
	 * @return the new caret index
	 */
	protected int moveVertically(boolean down)
	{
		int oldStart = mathText.getCursor();
		int oldLength = mathText.getSelectionLength();
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			ensureEditText();
			Layout layout = editText.getLayout();
			int selectionStart = editText.getSelectionStart();
			int selectionEnd = editText.getSelectionEnd();
			if (mathText != null && layout != null)
			{
				//A selection collapses to one of its ends
				if (selectionStart != selectionEnd)
				{
					// Moving down collapses to the start of the selection and moving up to its
					// end, without changing line.
					int headerLength = header != null ? header.length() : 0;
					int min = Math.max(Math.min(selectionStart, selectionEnd) - headerLength, 0);
					int max = Math.max(Math.max(selectionStart, selectionEnd) - headerLength, 0);
					if (down)
						mathText.setCursor(min);
					else
						mathText.setCursor(max);
					updateEditTextSelection();
					return mathText.getCursor();
				}
				
				int line;
				if (layout != null)
					line = layout.getLineForOffset(selectionEnd);
				else
					line = 0;
				int offset = (header != null ? header.length() : 0) + (mathText != null ? mathText.getCursor() : 0);
				if (down && line >= 0 && line < (layout != null ? layout.getLineCount() : 0) - 1)
				{
					int nextLine = line + 1;
					// When the neighbouring line runs in another paragraph direction, the caret
					// goes to that line's start instead of the same horizontal position.
					offset = layout.getParagraphDirection(line) == layout.getParagraphDirection(nextLine)
							? layout.getOffsetForHorizontal(nextLine, layout.getPrimaryHorizontal(selectionEnd))
							: layout.getLineStart(nextLine);
				}
				else if (!down && line > 0 && line < layout.getLineCount())
				{
					offset = layout.getParagraphDirection(line) == layout.getParagraphDirection(line - 1)
							? layout.getOffsetForHorizontal(line - 1, layout.getPrimaryHorizontal(selectionEnd))
							: layout.getLineStart(line - 1);
				}
				// The offset includes the header; the index is shifted back and floored at 0.
				int index = offset - (header != null ? header.length() : 0);
				mathText.setCursor(index < 0 ? 0 : index);
				if (editText != null)
				{
					editText.scrollCaretIntoView(header.length() + mathText.getCursor());
					updateEditTextSelection();
				}
				return mathText.getCursor();
			}
			// Without a layout nothing moves and 0 is returned.
			return 0;
		}
		
		int count = Math.min(mathText.boxCount(), mathText.getText().length());
		if (count <= 0 || mathText.getText().length() <= 0)
			return mathText.getCursor();
		// In MathPrint the caret only moves vertically inside nested structures. At either end of
		// the text, or at top level outside a group, the index comes back unchanged.
		if (mathText.getCursor() <= 0 || mathText.getCursor() >= mathText.getText().length())
			return mathText.getCursor();
		
		drawingInfo.style = mathStyle;
		// The layout is refreshed so glyph origins match the current text before distances are
		// measured.
		mathText.layoutString(drawingInfo);
		GMathStringFoundation.GMathBox current = mathText.getBox(mathText.getCursor() >= mathText.getText().length() ? mathText.getText().length() - 1 : mathText.getCursor());
		if (current.depth <= 0 && current.ownerIndex >= mathText.getCursor() - 1)
			return mathText.getCursor();
		
		String text = mathText.getText();
		RectF caret = getCaretRect(mathText.getCursor(), mathText);
		int target = mathText.getCursor();
		int level = current.depth;
		if ((current.ownerIndex < mathText.getCursor() - 1 ? level + 1 : level) <= 0)
			return mathText.getCursor();
		
		float best = Float.POSITIVE_INFINITY;
		PointF caretPoint = new PointF(caret.left, caret.top);
		// Moving down measures from the bottom of the caret; moving up measures from its top.
		if (down)
			caretPoint.y += caret.height();
		if (tokenSet == null)
			tokenSet = CTokenSet.forCoreType();
		CTokenSet tokens = tokenSet;
		
		//Searches forward for the closest glyph on the target side
		for (int index = mathText.getCursor(); index < count; index++)
		{
			GMathStringFoundation.GMathBox box = mathText.getBox(index);
			PointF point = new PointF(box.anchor.x + headerWidth, box.anchor.y);
			int boxLevel = box.depth;
			if (box.ownerIndex < index - 1)
				boxLevel++;
			// The scan stops at the first glyph back at top level, so the target stays inside the
			// structure holding the caret.
			if (boxLevel <= 0 || index < 0 || text.length() <= index)
				break;
			// Glyphs under 1 unit high are skipped. So are glyphs below the caret when moving up,
			// and glyphs less than 0.75 below its bottom when moving down.
			if (!(box.frame.height() < 1.0F) && (down || !(point.y > caretPoint.y)))
			{
				if (down && point.y < caretPoint.y + 0.75)
					continue;
				char ch = text.charAt(index);
				float distance = ViewUtils.squaredDistance(point, caretPoint);
				if (distance < best)
				{
					// The box of an empty argument sits on the separator before it, so a separator
					// puts the caret after it. A template's '(' does so only when the argument
					// after it is empty; otherwise the caret goes before the '('.
					if (index < text.length() && ch == tokens.argSeparator)
						target = index + 1;
					else if (index < text.length() - 1 && ch == tokens.placeholderPrefixChar)
					{
						target = index + 1;
						if (text.charAt(target) != tokens.argSeparator)
							target = index;
					}
					else
						target = index;
				}
				else
					distance = best;
				
				//Also tries the right edge of the glyph
				if (index < text.length() && ch != tokens.argSeparator && ch != tokens.placeholderPrefixChar)
				{
					point.x += box.frame.width();
					best = ViewUtils.squaredDistance(point, caretPoint);
					if (best < distance)
					{
						// A structure's right edge maps to the index after its group end.
						target = box.args != null ? box.endIndex + 1 : index + 1;
						continue;
					}
				}
				best = distance;
			}
		}
		
		//Searches backward for the closest glyph on the target side
		for (int index = Math.min(mathText.getCursor(), count - 1); index >= 0; index--)
		{
			// best carries over from the forward scan, so a glyph found here only wins if it is
			// closer.
			GMathStringFoundation.GMathBox box = mathText.getBox(index);
			PointF point = new PointF(box.anchor.x + headerWidth, box.anchor.y);
			int boxLevel = box.depth;
			if (box.ownerIndex < index - 1)
				boxLevel++;
			if (boxLevel <= 0 || index < 0 || text.length() <= index)
				break;
			if (!(box.frame.height() < 1.0F) && (down || !(point.y > caretPoint.y)) && (!down || !(point.y < caretPoint.y + 0.75)))
			{
				char ch = text.charAt(index);
				float distance = ViewUtils.squaredDistance(point, caretPoint);
				if (distance < best)
				{
					if (index < text.length() && ch == tokens.argSeparator)
						target = index + 1;
					else if (index < text.length() - 1 && ch == tokens.placeholderPrefixChar)
					{
						target = index + 1;
						if (text.charAt(target) != tokens.argSeparator)
							target = index;
					}
					else
						target = index;
				}
				else
					distance = best;
				
				if (index < text.length() && ch != tokens.argSeparator && ch != tokens.placeholderPrefixChar)
				{
					point.x += box.frame.width();
					best = ViewUtils.squaredDistance(point, caretPoint);
					if (best < distance)
					{
						target = box.args != null ? box.endIndex + 1 : index + 1;
						continue;
					}
				}
				best = distance;
			}
		}
		
		if (target == mathText.getCursor())
			return mathText.getCursor();
		
		mathText.setCursor(target);
		if (oldStart != mathText.getCursor() || oldLength != mathText.getSelectionLength())
		{
			if (followCaret)
				scrollToCaretPending = true;
			overlay.invalidate();
		}
		return mathText.getCursor();
	}

	@Override
	public int moveUp() {
		return moveVertically(false);
	}

	@Override
	public int moveDown() {
		return moveVertically(true);
	}

	/**
	 * @return 1 if the caret moved up, else 0
	 */
	public int cursorUpState()
	{
		int start = mathText.getCursor();
		// A caret that stays at the same index counts as no movement.
		if (moveUp() == start)
			return 0;
		return 1;
	}

	/**
	 * @return 1 if the caret moved down, else 0
	 */
	public int cursorDownState()
	{
		int start = mathText.getCursor();
		if (moveDown() == start)
			return 0;
		return 1;
	}
    
	public void restoreState(EditSnapshot state) {
		if (state == null) {
			return;
		}
		dismissPasteButton();
		
		mathText.setText(state.text);
		mathText.setCursor(state.cursorStart);
		mathText.setSelLength(state.cursorLength);
		mathText.setSpanEnds(state.charWidths);
		mathText.setSpanStarts(state.charOffsets);
		mathText.tokenized = state.wrapped;
		
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			syncEditText();
			if (editText != null) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						editText.scrollCaretIntoView(editText.getSelectionStart()); //Scrolls to the caret
						refreshCaret(mathText, editText); //Refreshes the caret
					}
				}, 90);
			}
		}
		else {
			if (followCaret)
				scrollToCaretPending = true;
			overlay.invalidate();
		}
	}
    
    @Override
    public boolean undo() {
    	// Returns false when there is no earlier state.
    	if (!undoStack.canUndo()) return false;
		restoreState(undoStack.stepBack());
		
		return true;
    }
	
    @Override
    public boolean redo() {
    	// Steps forward in the undo history; returns false when there is nothing to step to.
    	if (!undoStack.canRedo()) return false;
    	restoreState(undoStack.stepForward());
    	
    	return true;
    }

	@Override
	public boolean jumpForward() {
		boolean ret;
		
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			//Saves state
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			// A false result from wrapOperand returns at once, with no undo entry.
			ret = mathText.wrapOperand();
			if (!ret)
				return ret;
			
			//Saves state
			undoStack.pushFormula(mathText);
			
			syncEditText();
		}
		else
		{
			//Saves state
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			ret = mathText.wrapOperand();
			if (!ret)
				return ret;
			
			//Saves state
			undoStack.pushFormula(mathText);
			
			if (followCaret)
				scrollToCaretPending = true;
			
			//Draw results of action
			overlay.invalidate();
		}
		
		return ret;
	}
	
	@Override
	public boolean jumpBackward() {
		boolean ret;
		
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			//Saves state
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			// A false result from extractBracketedGroup returns at once, with no undo entry.
			ret = mathText.extractBracketedGroup();
			if (!ret)
				return ret;
			
			//Saves state
			undoStack.pushFormula(mathText);
			
			syncEditText();
		}
		else
		{
			//Saves state
			undoStack.updateSelection(mathText.getCursor(), mathText.getSelectionLength());
			ret = mathText.extractBracketedGroup();
			if (!ret)
				return ret;
			
			//Saves state
			undoStack.pushFormula(mathText);
			
			if (followCaret)
				scrollToCaretPending = true;
			
			//Draw results of action
			overlay.invalidate();
		}
		
		return ret;
	}

    /**
     * Removes the paste button.
     */
    public void dismissPasteButton()
    {
    	if (pasteButton == null)
    		return;
    	
    	// The button object is kept for reuse; only its attachment is removed.
    	if (pasteButton.getParent() != null)
    		removeView(pasteButton);
    }
	
	/** 
	 * Toggles the caret between shown and hidden.
	 */
	public void blinkCaret() {
		// Visible phases last 800 ms and hidden ones 600 ms. The next toggle is only scheduled
		// while caretVisible is set.
		if (caretView.getAlpha() > 0.999f) {
			caretView.setAlpha(0);
			if (caretVisible) {
				blinkHandler.postDelayed(blinkRunnable, 600);
			}
		}
		else {
			caretView.setAlpha(1);
			if (caretVisible) {
				blinkHandler.postDelayed(blinkRunnable, 800);
			}
		}
	}
	
	/**
	 * Shows the caret and restarts blinking.
	 */
	public void showCaret() {
		caretView.setAlpha(1);
		blinkHandler.removeCallbacks(blinkRunnable);
		blinkHandler.postDelayed(blinkRunnable, 800);
	}
	
	public void hideCaret() {
		
		// This also schedules a toggle, so the caret reappears after 800 ms unless the callbacks
		// are removed afterwards.
		caretView.setAlpha(0);
		blinkHandler.removeCallbacks(blinkRunnable);
		blinkHandler.postDelayed(blinkRunnable, 800);
	}
	
	/**
	 * Returns the caret rectangle for the selection start of textContext in MathPrint mode.
	 */
	public RectF getCaretRect(int caretIndex, EditableMathString textContext)
	{
		new RectF(0,0,0,0);
		int length = textContext.getText().length();
		boolean bAnchorIsPeelTerm = false;
		GMathStringFoundation.GMathBox term = null;
		boolean bAnchorIsEndTerm = true;
		
		//Gets a box for the caret
		if (length > 0 && textContext.getCursor() <= textContext.boxCount())
		{
			// The anchor index is clamped to the last character, so a caret at the end measures
			// against the final glyph.
			int index = Math.max(Math.min(textContext.getCursor(), textContext.getText().length() - 1), 0);
			GMathStringFoundation.GMathBox baseTerm = textContext.getBox(index);
			GMathStringFoundation.GMathBox nextTerm;
			if (textContext.getCursor() < textContext.getText().length())
				nextTerm = textContext.getBox(textContext.getCursor());
			else
				nextTerm = null;
			if (textContext.getCursor() > 0)
				term = textContext.getBox(textContext.getCursor() - 1);
			
			boolean bPastEnd;
			if (nextTerm == null && term != null)
			{
				// At the end of the text, a caret following a group anchors to the right edge of
				// the glyph at the group start.
				if (term.ownerIndex >= 0 && term.ownerIndex < textContext.getCursor() - 1)
					baseTerm = textContext.getBox(term.ownerIndex);
				bPastEnd = true;
			}
			else
				bPastEnd = false;
			
			if (term != null && nextTerm != null)
			{
				// When the glyphs on both sides of the caret link to each other as neighbours,
				// bAnchorIsPeelTerm switches the caret to the glyph height and inset metrics.
				if (term.nextIndex == index && nextTerm.prevIndex == index - 1)
				{
					bAnchorIsEndTerm = bPastEnd;
					bAnchorIsPeelTerm = true;
				}
				else if (nextTerm.prevIndex < index)
				{
					//Prefers the start of the enclosing group
					if (term.ownerIndex >= 0 && term.ownerIndex < index - 1)
						term = textContext.getBox(term.ownerIndex);
				}
				else
				{
					term = baseTerm;
					bAnchorIsEndTerm = bPastEnd;
				}
			}
			else
			{
				term = baseTerm;
				bAnchorIsEndTerm = bPastEnd;
			}
		}
		else
			bAnchorIsEndTerm = false;
		
		RectF ret;
		if (term == null)
		{
			//Default caret metrics
			ret = new RectF(headerWidth, (mathStyle.ascent - mathStyle.ascent) * drawingInfo.size.getHeight(), mathStyle.ceilSpan * drawingInfo.size.getWidth(), mathStyle.height * drawingInfo.size.getHeight());
			ret.right += ret.left;
			ret.bottom += ret.top;
		}
		else
		{
			ret = new RectF(0,0,0,0);
			// A glyph scale of 0 or less counts as 1. The caret width never drops below half at
			// small scales.
			float glyphScale = (term.scale <= 0.0f)?1.0f:term.scale;
			
			ret.left = headerWidth + term.anchor.x;
			if (bAnchorIsEndTerm)
				ret.left += term.frame.width(); //Right edge of the term
			ret.top = term.anchor.y - ((bAnchorIsPeelTerm)?mathStyle.capHeight - (mathStyle.barGap * 0.5f):mathStyle.ascent) * drawingInfo.size.getHeight() * glyphScale;
			ret.right = mathStyle.ceilSpan * drawingInfo.size.getWidth() * Math.max(glyphScale, 0.5f);
			// The caret is centred on the anchor edge by shifting it left by half its width.
			ret.left -= ret.right * 0.5;
			ret.bottom = ((bAnchorIsPeelTerm)?mathStyle.capHeight - mathStyle.barGap:mathStyle.height) * drawingInfo.size.getHeight() * glyphScale;
			
			ret.right += ret.left;
			ret.bottom += ret.top;
		}

		//Right aligns the rect
		float w = overlay.getWidth();
		float tw = headerWidth + mathText.getRootBox().width * drawingInfo.size.getWidth();
		// Only Gravity.RIGHT content narrower than the overlay by more than 2 px is shifted, by
		// the same amount drawContent translates the canvas.
		if (tw < w - 2.0f && gravity == Gravity.RIGHT)
		{
			float shift = w - tw;
			ret.left += shift;
			ret.right += shift;
		}
		
		return ret;
	}
	
	void layoutCaret(RectF r)
	{
		// The rect's edges are first stored as margins, with left and top floored and right and
		// bottom ceiled, and then turned into a size below. A rect from 10.4 to 12.6 across and
		// 20.6 to 40.2 down gives margins 10, 20, 13 and 41, so the caret is 3 by 21 pixels at
		// (10, 20).
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(r.width()), (int)(r.height()));
		params.setMargins((int)Math.floor(r.left), (int)Math.floor(r.top), (int)Math.ceil(r.right), (int)Math.ceil(r.bottom));
		
		//Slightly negative left coordinates are moved to the left edge
		if (-2 <= params.leftMargin && params.leftMargin <= 0)
		{
			// A left edge between -2 and 0 keeps its width but starts at 0, so a caret in the
			// first column stays visible. For example, left -1 and right 2 become left 0 and right
			// 3.
			int shift = params.rightMargin - params.leftMargin;
			params.leftMargin = 0;
			params.rightMargin = shift;
		}
		
		//The right and bottom margins carry the far edges; they are turned into the size
		params.width = params.rightMargin - params.leftMargin;
		params.height = params.bottomMargin - params.topMargin;
		params.bottomMargin = 0;
		params.rightMargin = 0;
		
		caretView.setLayoutParams(params);
		
		if (caretView.getParent() == null)
			addView(caretView);
		
		// The blink handler and runnable are only created on the first caret layout. blinkCaret,
		// showCaret and hideCaret depend on them.
		if (blinkHandler == null)
			blinkHandler = new Handler();
		if (blinkRunnable == null)
			blinkRunnable = new CaretBlinkRunnable(this);

		showCaret();
	}
	
	/**
	 * Places the caret view for MathPrint mode, creating it on demand.
	 */
	public void updateCaret(EditableMathString textContext)
	{
		if (!caretVisible) {
			return;
		}
		
		if (caretView == null) {
			caretView = new View(getContext());
			// Not clickable or focusable, so touches on the caret reach the views beneath it.
			caretView.setClickable(false);
			caretView.setFocusable(false);
		}
		
		caretView.setBackgroundColor(caretColor);
		layoutCaret(getCaretRect(textContext.getCursor(), textContext));
	}
	
	/**
	 * Places the caret view at the selection of the text view. Retries later if the text view has not been laid out.
	 */
	public void updateCaretFromTextView(TextView textView)
	{
		if (!caretVisible) {
			return;
		}
		
		if (caretView == null) {
			caretView = new View(getContext());
		}
		
		caretView.setBackgroundColor(caretColor);
		
		RectF r = new RectF();
		int selStart = textView.getSelectionStart();
		
		Layout layout = null;
		try { 
				layout = textView.getLayout(); 
		} catch (Exception ignored) {}
		
		if (layout == null) {
			// Up to two retries, 500 ms apart, while the text view has no layout. The counter
			// resets once a layout is found.
			layoutRetries++;
			if (layoutRetries < 3) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						updateEditTextSelection();
					}
				}, 500);
			}
			return;
		}
		layoutRetries = 0;
		
		int line = layout.getLineForOffset(selStart);
		
		int baseline = layout.getLineBaseline(line);
		int ascent = layout.getLineAscent(line);
		int descent = layout.getLineDescent(line);
		
		float primaryDirection = layout.getPrimaryHorizontal(selStart);
		
		float caretHeight = Math.abs(ascent) + Math.abs(descent);
		// Line top in view coordinates: the baseline plus the negative ascent, minus the text
		// view's vertical scroll.
		float caretTop = ((baseline + ascent)) - textView.getScrollY();
		float width = mathStyle.ceilSpan * 0.5f;
		
		// The caret is centred on the character offset, caretWidth wide, and inset 2 dp at the top
		// and bottom.
		r.left = (primaryDirection - width);
		r.right = (primaryDirection + width);
		r.top = ViewUtils.dpToPx(2) + caretTop;
		r.bottom = (caretTop + caretHeight) - ViewUtils.dpToPx(2);
		
		layoutCaret(r);
	}
	
	/**
	 * Refreshes the caret for the classic and the MathPrint mode.
	 * @param textContext
	 * @param textView
	 */
	public void refreshCaret(EditableMathString textContext, TextView textView) {
		if (displayMode == GMathDrawingType.GMathDrawing_Classic && textView != null) {
			updateCaretFromTextView(textView);
		}
		else if (displayMode == GMathDrawingType.GMathDrawing_MathPrint && textContext != null) {
			updateCaret(textContext);
		}

	}
	
	/**
	 * Scrolls until caret is fully in view, including edgeMargin area around the edge.
	 * @return true if it scrolled
	 */
	public boolean scrollToCaret()
	{
		scrollToCaretPending = false;
		
		//Classic mode has its own scrolling
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
			return false;
		
		RectF r = getCaretRect(mathText.getCursor(), mathText);
		PointF scrollBy = new PointF(0,0);
		
		// Margins below 1 are fractions of the overlay size; otherwise they are pixels.
		float w = edgeMargin.getWidth();
		float h = edgeMargin.getHeight();
		if (w < 1) w *= (float)overlay.getWidth();
		if (h < 1) h *= (float)overlay.getHeight();
		
		//Calculates the scroll if the caret is outside the viewport
		if (r.left < headerWidth) {
			scrollBy.x = w + (headerWidth - r.left);
		}
		else if (r.left > overlay.getWidth()) {
			scrollBy.x = -(r.left - overlay.getWidth() + w);
		}
		
		if (r.top < 0)
		{
			scrollBy.y = h - r.top;
		}
		else if (r.top > (overlay.getHeight() - r.height())) {
			scrollBy.y = -(r.top + r.height() - overlay.getHeight() + h);
		}
		
		if (scrollBy.x == 0 && scrollBy.y == 0) {
			return false;
		}
		
		// The offsets above are content shifts, so the clip point moves the opposite way. Take an
		// overlay 500 px wide with edgeMargin width 0.3 (150 px) and the caret at 520. Then
		// scrollBy.x is -170, the clip point advances 170 px at scale 1, and the caret lands at
		// 350.
		scrollBy(-scrollBy.x, -scrollBy.y, true);
		return true;
	}
	
	/**
	 * Moves the clip point by the given pixel amounts, limited to the content.
	 * @return whether the clip point changed
	 */
	public boolean scrollBy(float deltaX, float deltaY, boolean redraw) {
		PointF result = new PointF(clipPoint.x, clipPoint.y);
		
		//Converts the deltas to the drawing's logical units
		float stepX = deltaX / drawingInfo.size.getWidth();
		float stepY = deltaY / drawingInfo.size.getHeight();
		
		result.x += stepX;
		result.y += stepY;
		
		result.x = Math.max(result.x, 0);
		result.y = Math.max(result.y, 0);

		float marginWidth = edgeMargin.getWidth();
		float marginHeight = edgeMargin.getHeight();
		// The far limit keeps part of the overlay filled with content. With width 500 and
		// edgeMargin 0.3 the visible width is 350 px, so content 1000 units wide at scale 1 can
		// scroll to x = 650 plus the header width.
		float visibleWidth = marginWidth < 1.0f ? (1.0f - marginWidth) * overlay.getWidth() : marginWidth;
		float visibleHeight = marginHeight < 1.0f ? overlay.getHeight() * (1.0f - marginHeight) : marginHeight;
		
		result.x = Math.min(result.x, mathText.getRootBox().width - visibleWidth / drawingInfo.size.getWidth() + headerWidth);
		// Clamping to 0 after the upper limit keeps content shorter than the view at the origin
		// instead of at a negative clip point.
		result.x = Math.max(result.x, 0);
		result.y = Math.min(result.y, mathText.getRootBox().height - visibleHeight / drawingInfo.size.getHeight());
		result.y = Math.max(result.y, 0);
	
		// Returning false when nothing changed lets flingStep end a fling that has reached an
		// edge.
		if (result.equals(clipPoint)) {
			return false;
		}
		
		clipPoint = result;
		
		if (redraw) {
			overlay.invalidate();
		}
		
		return true;
	}

	public void setClipPoint(PointF newClipPoint)
	{
		clipPoint = newClipPoint;
		overlay.invalidate();
	}
	
	/**
	 * Returns the text index at the point in classic mode.
	 */
	public int getIndexAtPointText(float px, float py) {
		if (editText == null)
			return mathText.getCursor();
		
		Layout layout = null;
		try {
			layout = editText.getLayout();
		} catch (Exception ignored) {}
		
		if (layout == null)
			return mathText.getCursor();
		
		float x = px + editText.getScrollX();
		// Layout offsets count the header too; it is subtracted to give a mathText index.
		return layout.getOffsetForHorizontal(layout.getLineForVertical((int)(py + editText.getScrollY())), (int)x) - header.length();
	}
	
	/**
	 * Returns the text index closest to the point in MathPrint mode.
	 * @param px
	 * @param py
	 * @return index
	 */
	public int getIndexAtPointMath(float px, float py) {
		int iRet = mathText.getCursor();
		int iTotal = mathText.boxCount();
		// Empty text always maps to index 0.
		if (mathText.getText().length() <= 0)
			return 0;
		
		//Undoes the right alignment
		float w = (float)(overlay.getWidth());
		// Touches are moved back by the same shift that drawContent applies to right-aligned
		// content.
		float tw = headerWidth + mathText.getRootBox().width * drawingInfo.size.getWidth();
		if (tw < w - 2.0f && gravity == Gravity.RIGHT)
			px -= w - tw;
	
		PointF ptXformTouch = new PointF(px,py);
		PointF ptWindow = new PointF(px,py);
		ptXformTouch.x -= headerWidth;
	
		// Starts far above any real squared distance, so the first measured glyph always wins.
		float tMin = 1E10f;
		for (int i = 0; i < iTotal; ++i)
		{
			GMathStringFoundation.GMathBox p = mathText.getBox(i);
			if (p.frame.height() <= 0.5)
				continue;
			
			//Distance to the left edge of the glyph
			ptWindow.x = p.anchor.x;
			ptWindow.y = p.anchor.y;
			float dist = ViewUtils.squaredDistance(ptXformTouch, ptWindow);
			if (dist < tMin)
			{
				// A plain glyph whose next link is the following index puts the caret after it.
				// Other plain glyphs and structures keep the caret before them.
				if (p.args == null)
				{
					iRet = i + 1;
					if (p.nextIndex != iRet)
						iRet = i;
				}
				else
					iRet = i;
			}
			else
				dist = tMin;
			
			//Distance to the right edge of the glyph
			if (p.args != null || p.nextIndex != i + 1)
			{
				// For structures, and glyphs that do not link to the next index, the right edge is
				// also tested; a hit there goes past the end of the group.
				ptWindow.x += p.frame.width();
				tMin = ViewUtils.squaredDistance(ptXformTouch, ptWindow);
				if (tMin < dist)
				{
					iRet = i + 1;
					if (p.endIndex > iRet)
						iRet = p.endIndex + 1;
					continue;
				}
			}
			tMin = dist;
		}
		
		return iRet;
	}
	
	/**
	 * Scrolls when the point is near an edge of the view.
	 * @return the scroll amount, or null if it did not scroll
	 */
	public PointF edgeScrollOffset(float x, float y) {
		
		float nod = 0.2f; //Fraction of the margin scrolled per step
		
		// Coordinates are made relative to the padding.
		x -= getPaddingLeft();
		y -= getPaddingTop();
		
		//Margins are fractions if less than one, else pixels
		float w = dragMargin.getWidth();
		float h = dragMargin.getHeight();

		if (w < 1) w *= overlay.getWidth();
		if (h < 1) h *= overlay.getHeight();
		
		PointF scrollBy = new PointF(0, 0);
		// The left zone starts after the header. A 400 px overlay with dragMargin 0.125 gives 50
		// px zones and 10 px per step.
		if (x <= (headerWidth + w)) {
			/* Left edge */
			scrollBy.x = w * nod;
		}
		else if ((overlay.getWidth() - w) <= x) {
			/* Right edge */
			scrollBy.x = -w * nod;
		}
		
		if (y <= h) {
			/* Top edge */
			scrollBy.y = h * nod;
		}
		else if ((overlay.getHeight() - h) <= y) {
			/* Bottom edge */
			scrollBy.y = -h * nod;
		}
		
		if (scrollBy.x == 0 && scrollBy.y == 0) {
			return null;
		}
		
		// The clip point moves opposite to the returned offset, which handleTouch subtracts from
		// the touch point before placing the caret.
		scrollBy(-scrollBy.x, -scrollBy.y, true);
		return new PointF(scrollBy.x, scrollBy.y);
	}
	
	/**
	 * Places the caret at the point.
	 */
	public void placeCaretAt(float x, float y)
	{
		dismissPasteButton();
		// In MathPrint the point is made relative to the padding; classic uses it as given.
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
			setCursor(getIndexAtPointText(x, y));
		else
			setCursor(getIndexAtPointMath(x - getPaddingLeft(), y - getPaddingTop()));
	}

	/**
	 * Shows the paste button next to the caret if the clipboard holds text.
	 */
	public void pasteAtPoint(float x, float y)
	{
		if (!caretVisible || !pasteEnabled)
			return;
		
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if( !(clipboard.hasPrimaryClip()) )
            return;
        
        //Only plain text is pasted
        if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)))
        	return;
        
        ClipData.Item item;
        String value = "";
        try
        {
            item = clipboard.getPrimaryClip().getItemAt(0);
            value = item.getText().toString();
        }
        catch (Exception ignored) { }
        
        if (value == null || value.length() <= 0)
        	return;
        
		// The button is placed from the caret view's bounds, so nothing is shown before a caret
		// has been laid out.
		if (caretView == null)
			return;
        
        //Places the button next to the caret
        RectF pasteRect = new RectF(caretView.getLeft(),caretView.getTop(),caretView.getRight(),caretView.getBottom());
        
        // The button sits 5 dp right of the caret and 1.5 dp above it, 63 dp wide. It is at least
        // 27 dp high around the caret's centre, then pushed back inside the view with a 1 px gap.
        pasteRect.left += ViewUtils.dpToPx(5);
        pasteRect.top -= ViewUtils.dpToPx(1.5f);
        pasteRect.right += ViewUtils.dpToPx(8);
        pasteRect.right = pasteRect.left + ViewUtils.dpToPx(63); //layout width
        
        if (pasteRect.height() < ViewUtils.dpToPx(27)) {
        	float oldCenterY = pasteRect.centerY();
        	float dy = ViewUtils.dpToPx(27) * 0.5f;
        	pasteRect.top = oldCenterY - dy;
        	pasteRect.bottom = oldCenterY + dy;
        }
        
        if (pasteRect.bottom > getHeight()) {
        	float height = pasteRect.height();
        	pasteRect.top = (getHeight() - height) - 1;
        	pasteRect.bottom = (getHeight() - 1);
        }
        
        if (pasteRect.right > getWidth()) {
        	float width = pasteRect.width();
        	pasteRect.left = (getWidth() - width - 1);
        	pasteRect.right = (getWidth() - 1);
        }
        
        // Created once and reused; later calls only change its layout.
        if (pasteButton == null)
        {
        	TextView pasteButton1 = new TextView(getContext());
        	pasteButton1.setText( (pasteLabel != null) ? pasteLabel : "Paste");
        	pasteButton1.setTextSize(ViewUtils.dpToPx(6.65f));
        	pasteButton1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        	pasteButton1.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
        	pasteButton1.setTextColor(Color.WHITE);
        	pasteButton1.setBackgroundColor(Color.argb(200, 127, 127, 127));
        	pasteButton1.setFocusable(false);
        	pasteButton1.setClickable(true);
        	pasteButton1.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					pasteFromClipboard(v);
				}
			});
        	pasteButton = pasteButton1;
        }
        
        FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams((int)pasteRect.width(),(int)pasteRect.height());
        frameLP.setMargins( (int)Math.floor(pasteRect.left) , (int)Math.floor(pasteRect.top) ,0 ,0);
        pasteButton.setLayoutParams(frameLP);
        if(pasteButton.getParent() == null)
        	addView(pasteButton);
        pasteButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * One step of fling scrolling; reschedules itself until the velocity is small.
	 */
	public void flingStep(Object caller)
	{
		// Seconds elapsed since the previous step, taken from nanoTime.
		float timeDelta = (float)((System.nanoTime() - lastFlingTime) / 1E9);
        
		if (timeDelta > 0.0000001)
		{
			if (!scrollBy(-flingVelocity.x * timeDelta, -flingVelocity.y * timeDelta, true)) {
				flingVelocity.x = flingVelocity.y = 0; /* Abandon fling if it can't move */
				return;
			}
			
			//Slows down the fling
			float decay = (1 - timeDelta) * 0.1f;
			flingVelocity.x = flingVelocity.x + -flingVelocity.x * decay;
			flingVelocity.y = flingVelocity.y + decay * -flingVelocity.y;
		}
		
		// Steps repeat every 20 ms until both components are at most 10 px/s. lastFlingTime is set
		// last, so the next step measures from the end of this one.
		if (Math.abs(flingVelocity.x) > 10 || Math.abs(flingVelocity.y) > 10) {
			flingHandler.postDelayed(flingRunnable, 20);
		}
		else {
			flingVelocity.x = flingVelocity.y = 0;
		}		
		
		lastFlingTime = System.nanoTime();
	}

	/**
	 * @return the height of the content, at least the style's minimum height
	 */
	public float getContentHeight()
	{
		float height;
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			ensureEditText();
			// measure(0, 0) passes UNSPECIFIED specs, so the field reports its natural height.
			editText.measure(0, 0);
			height = editText.getMeasuredHeight();
		}
		else
		{
			drawingInfo.style = mathStyle;
			if (mathText != null)
			{
				mathText.layoutString(drawingInfo);
				height = mathText.getRootBox().height * drawingInfo.size.getHeight();
			}
			else
				height = 0;
		}
		// Never less than the absolute value of the style's minHeight.
		return height < Math.abs(mathStyle.lineSpan) ? Math.abs(mathStyle.lineSpan) : height;
	}

	/**
	 * Copies the selection to the edit text (after the header) and refreshes the caret.
	 */
	public void updateEditTextSelection()
	{
		if (editText == null)
			return;
		
		// The edit text shows the header before the formula, so offsets are shifted by the header
		// length and clamped to the field's text length.
		int start = Math.min(header.length() + mathText.getCursor(), editText.getText().length());
		int end = Math.min(header.length() + mathText.getCursor() + mathText.getSelectionLength(), editText.getText().length());
		editText.setSelection(start, end);
		refreshCaret(mathText, editText);
	}

	/**
	 * Copies font, header and text to the edit text.
	 */
	public void syncEditText()
	{
		if (editText == null)
		{
			ensureEditText();
			return;
		}
		
		if (editText.getTypeface() != mathStyle.getPaint().getTypeface())
			editText.setTypeface(mathStyle.getPaint().getTypeface());
		if (editText.getTextSize() != ViewUtils.pxToDp(mathStyle.getPaint().getTextSize() * drawingInfo.size.getHeight()))
			editText.setTextSize(ViewUtils.pxToDp(mathStyle.getPaint().getTextSize() * drawingInfo.size.getHeight()));
		
		if (header.length() <= 0)
		{
			editText.setText(mathText.getText());
		}
		else
		{
			//The header is shown in the header color
			SpannableString string = new SpannableString(header + mathText.getText());
			string.setSpan(new ForegroundColorSpan(headerColor), 0, header.length(), 0);
			editText.setText(string);
		}
		// The selection is copied again because the field's text was just replaced.
		updateEditTextSelection();
	}

	public void drawContent(Canvas canvas, View view) {
		long startTime = System.nanoTime();
		float canvasWidth = canvas.getWidth();
		float canvasHeight = canvas.getHeight();
		
		if (header != null && header.length() > 0) {
			// The header width is recomputed on every draw. getCaretRect, scrollToCaret and hit
			// testing read it, so they follow the last drawn frame.
			headerWidth = mathStyle.measureString(header, (fontSize <= 0) ? mathStyle.fontSize : fontSize) * drawingInfo.size.getWidth(); 
		}
		else {
			headerWidth = 0;
		}

		// Right alignment needs the root box width before drawing, so the formula is laid out
		// first.
		if (gravity == Gravity.RIGHT)
			mathText.layoutString(drawingInfo); //Updates the layout bounds
		
		//Right aligns the content
		float tw = headerWidth + mathText.getRootBox().width * drawingInfo.size.getWidth();
		if (tw < canvasWidth - 2.0f && gravity == Gravity.RIGHT)
			canvas.translate(canvasWidth - tw, 0);
		
		drawingInfo.drawingType = displayMode;
		drawingInfo.color = textColor;
		drawingInfo.style = mathStyle;
		// The clip width excludes the header, since the formula is drawn to its right.
		drawingInfo.bounds.set(clipPoint.x, clipPoint.y, clipPoint.x+canvas.getWidth()-headerWidth, clipPoint.y+canvas.getHeight());
		
		canvas.translate(headerWidth, 0);
		mathText.draw(canvas, null, drawingInfo);
		canvas.translate(-headerWidth, 0);
		
		//Draws an arrow when content is hidden to the right
		if (showArrow && clipPoint.x < tw - headerWidth - (canvas.getWidth() - headerWidth) - ViewUtils.dpToPx(3.0f)) {
			// The arrow shows while more than 3 dp of content lies to the right of the visible
			// area. The paint is created once and shared with the header.
			if (paint == null)
			{
				paint = new Paint();
				paint.set(mathStyle.getPaint());
			}

			float size = (fontSize <= 0) ? mathStyle.fontSize : fontSize;
			
			paint.setColor(0x75ff9e14);
			paint.setTextSize( ( size ) * Math.min(drawingInfo.size.getWidth(), drawingInfo.size.getHeight()));
			
			float xPos = mathStyle.charWidth('\u27A7');
			float yPos = mathStyle.capHeight;
			yPos = (canvas.getHeight() / 2) + yPos * 0.5f - ViewUtils.dpToPx(2) * drawingInfo.size.getHeight();
			mathStyle.drawString("\u27A7", canvas, paint, new PointF(canvas.getWidth() - xPos, yPos), null);
		}
		
		//Draw header
		if (header != null && header.length() > 0) {
			float y = mathText.getRootBox().ascent * drawingInfo.size.getHeight() - clipPoint.y * drawingInfo.size.getHeight();
			float curFontSize = (fontSize <= 0) ? mathStyle.fontSize : fontSize;
			
			// The header baseline follows the formula's baseline as it scrolls. It stays between
			// the style's scaled baseline and the canvas bottom.
			y = Math.max(Math.min(y, canvasHeight), mathStyle.ascent * curFontSize / mathStyle.fontSize * drawingInfo.size.getHeight());
			canvas.translate(0, y);

			// The header is drawn at the style's font size and scaled to fontSize. The inverse
			// scale and translate below restore the canvas before the caret step.
			canvas.scale(curFontSize / mathStyle.fontSize, curFontSize / mathStyle.fontSize);

			if (paint == null)
			{
				paint = new Paint();
				paint.set(mathStyle.getPaint());
			}
			paint.setColor(headerColor);
			paint.setTextSize( Math.min(drawingInfo.size.getWidth(), drawingInfo.size.getHeight()) * curFontSize);
			mathStyle.drawString(header, canvas, paint, new PointF(0, 0), null);

			canvas.scale(mathStyle.fontSize / curFontSize, mathStyle.fontSize / curFontSize);
			
			canvas.translate(0, -y);
		}
		
		if (scrollToCaretPending) {
			// After a scroll the overlay is drawn again, and the caret is refreshed in that second
			// pass. Without a scroll it is refreshed now.
			if (scrollToCaret()) { 
				overlay.invalidate(); /* Draws again with the new clip point */
			}
			else {
				refreshCaret(mathText, editText);	
			}
		}
		else if (view == overlay)
		{
			// Caret placement only follows draws of the overlay.
			refreshCaret(mathText, editText);
		}
		
		long elapsed = System.nanoTime() - startTime;
		if (drawingInfo.benchmark)
		{
			Log.i("Benchmark", String.format("DrawTime %d ms", Long.valueOf(elapsed / 1000000L)));
		}
	}

	/**
	 * Respond to touches on the EditText view.
	 */
	public boolean onEditTextTouch(View v, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		refreshCaret(mathText, editText);
		
		return true;
	}
	
	public boolean handleTouch(View v, MotionEvent event)
	{
		moveCounter++;
		
		if (touchEnabled == false)
			return false;
		
		//Events of other views are only followed while a cancelled gesture is tracked
		int action = event.getActionMasked();
		if (v == this) {
			touchState = event.getActionMasked();
		}
		else {
			if (touchState != MotionEvent.ACTION_CANCEL) {
				return false;
			}
			
			if (action == MotionEvent.ACTION_CANCEL ||
				action == MotionEvent.ACTION_UP) {
				// An up or cancel from the other view ends the tracking, so its later events are
				// ignored again.
				touchState = MotionEvent.ACTION_UP;
			}
		}
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			lastPoint.x = event.getX();
			lastPoint.y = event.getY();
			
			// A down during a running fling stops it and sets suppressTap, so the tap that stopped
			// the scroll does not also move the caret.
			if (Math.abs(flingVelocity.x) > 0.1 || Math.abs(flingVelocity.y) > 0.1) {
				/* Touched while scrolling */
				flingVelocity.x = flingVelocity.y = 0;
				suppressTap = true;
			}
			// dragPending stays true until the finger passes touchSlop, so small jitter after a
			// down never scrolls.
			dragPending = true;
			longPressActive = false;
			
			if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
           	 	velocityTracker.clear();
            }
            velocityTracker.addMovement(event);
            
            if (flingHandler != null && flingRunnable != null) {
            	flingHandler.removeCallbacks(flingRunnable);
            }
		}
		else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
		{
			if (dragPending && !longPressActive) {
				/*
				 * Scrolling starts once the drag threshold (squared distance) is exceeded.
				 */
				lastPoint.x = event.getX();
				lastPoint.y = event.getY();
				// touchSlop is already squared, so it is compared with the squared distance
				// directly.
				if (ViewUtils.squaredDistance(downPoint, lastPoint) > touchSlop) {
					dragPending = false;
					
					// The first scroll covers the whole distance from the down point; later moves
					// scroll by the change since lastPoint.
					scrollBy(downPoint.x - event.getX(), downPoint.y - event.getY(), true);
				}
			}
			else if (longPressActive) {
				//Dragging after a long press moves the caret
				PointF scrollOffset = edgeScrollOffset(event.getX(), event.getY());
				if (scrollOffset != null) {
					placeCaretAt(event.getX() - scrollOffset.x, event.getY() - scrollOffset.y);	
				}
				else {
					placeCaretAt(event.getX(), event.getY());
				}
			}
			else {
				
				scrollBy(lastPoint.x - event.getX(), lastPoint.y - event.getY(), true);
				
				lastPoint.x = event.getX();
				lastPoint.y = event.getY();
			}
			if (!longPressActive) {
				
				if(moveCounter % 2 == 0) //Only every other motion event
				{
					velocityTracker.addMovement(event);
					velocityTracker.computeCurrentVelocity(1000); //Pixels per second
				}
				if (action == MotionEvent.ACTION_UP)
				{
					/* Starts the fling */
					flingVelocity.x = velocityTracker.getXVelocity() * 1.5f;
					flingVelocity.y = velocityTracker.getYVelocity() * 1.5f;
					
					if (flingHandler == null)
						flingHandler = new Handler();
					
					if (flingRunnable == null)
						flingRunnable = new FlingRunnable(this);
					
					lastFlingTime = System.nanoTime();
					flingHandler.removeCallbacks(flingRunnable);
					flingHandler.post(flingRunnable);
				}
			}
		}
		
		gestureDetector.onTouchEvent(event);
		
        if(action == MotionEvent.ACTION_CANCEL && velocityTracker != null)
        	velocityTracker.clear();
		
		// With touchPassthrough set, the event is still processed here but reported as unhandled,
		// so it continues to other handlers.
		return !touchPassthrough;
	}

	public boolean onSingleTap(MotionEvent e)
	{
		//Places the caret unless the tap stopped a fling
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			if (suppressTap)
				suppressTap = false;
			else
				placeCaretAt(e.getX(), e.getY());
		}
		else
		{
			if (suppressTap)
				suppressTap = false;
			else
				placeCaretAt(e.getX(), e.getY());
		}
		
		if (interactionListener != null)
		{
			interactionListener.onInteraction(this, InteractionType.Interaction_SingleTap, e);
		}

		return true;
	 }

	public boolean onDoubleTap2(MotionEvent e)
	{
		//Shows the paste button
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			if (suppressTap)
				suppressTap = false;
			pasteAtPoint(e.getX(), e.getY());
		}
		else
		{
			if (suppressTap)
				suppressTap = false;
			pasteAtPoint(e.getX(), e.getY());
		}
		
		if (interactionListener != null)
		{
			interactionListener.onInteraction(this, InteractionType.Interaction_DoubleTap, e);
		}

		return true;
	}
	
	public void onLongPress2(MotionEvent e)
	{
		if (displayMode == GMathDrawingType.GMathDrawing_Classic)
		{
			// Later moves drag the caret instead of scrolling, until the next down.
			longPressActive = true;
			placeCaretAt(e.getX(), e.getY());
		}
		else
		{
			longPressActive = true;
			placeCaretAt(e.getX(), e.getY());
		}

		//Notifies listener
		if (interactionListener != null)
			interactionListener.onInteraction(this, InteractionType.Interaction_LongPress, e);
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}
	
	public void setLeftRightUpdate(boolean bType) { }
	public void setUpDownUpdate(boolean bType) { }
	
	/**
	 * See interactionListener
	 */
	public interface InteractionListener
	{
		void onInteraction(GMathView source, InteractionType type, Object attachedObject);
	}
	
	public enum InteractionType { Interaction_SingleTap, Interaction_DoubleTap, Interaction_LongPress }

	/**
	 * Holds the view weakly so the listener does not keep it reachable; once the view is
	 * collected, touches go unhandled.
	 */
	static class WeakTouchListener implements OnTouchListener
	{
		WeakReference<GMathView> viewRef;
		
		WeakTouchListener(GMathView obj)
		{
			viewRef = new WeakReference<>(obj);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (viewRef == null) {
				return false;
			}
			
			GMathView obj = viewRef.get();
			if (obj == null) {
				return false;
			}
			
			return obj.handleTouch(v, event);
		}
	}

	/**
	 * Posted to a Handler. The weak reference makes a pending step do nothing once the view is
	 * gone.
	 */
	static class FlingRunnable implements Runnable {
		WeakReference<GMathView> viewRef;
		
		FlingRunnable(GMathView obj) {
			viewRef = new WeakReference<>(obj);
		}
		
		@Override
		public void run() {
			if (viewRef == null) {
				return;
			}
			
			GMathView obj = viewRef.get();
			if (obj == null) {
				return;
			}
			
			obj.flingStep(this);
		}
	}
	
	/**
	 * Posted to a Handler. The weak reference makes a pending blink do nothing once the view is
	 * gone.
	 */
	static class CaretBlinkRunnable implements Runnable {
		WeakReference<GMathView> viewRef;
		
		CaretBlinkRunnable(GMathView obj) {
			viewRef = new WeakReference<>(obj);
		}
		
		@Override
		public void run() {
			if (viewRef == null) {
				return;
			}
			
			GMathView obj = viewRef.get();
			if (obj == null) {
				return;
			}
			
			obj.blinkCaret();
		}
	}
	
	/**
	 * Holds the view weakly; gestures arriving after it is collected are ignored.
	 */
	static class WeakGestureListener extends GestureDetector.SimpleOnGestureListener {
		WeakReference<GMathView> viewRef;
		
		WeakGestureListener(GMathView obj) {
			viewRef = new WeakReference<>(obj);
		}
		
		@Override
		public boolean onSingleTapUp (MotionEvent e) {
			if (viewRef == null) {
				return false;
			}
			
			GMathView obj = viewRef.get();
			if (obj == null) {
				return false;
			}
			
			return obj.onSingleTap(e);
		}
		
		@Override
		public boolean onDoubleTap (MotionEvent e) {
			if (viewRef == null) {
				return false;
			}
			
			GMathView obj = viewRef.get();
			if (obj == null) {
				return false;
			}
			
			return obj.onDoubleTap2(e);
		}
		
		@Override
	    public void onLongPress(MotionEvent e) {
	        if (viewRef == null) {
	        	return;
	        }
	        
	        GMathView obj = viewRef.get();
	        if (obj == null) {
	        	return;
	        }
	        
	        obj.onLongPress2(e);
	    }
	}

	/**
	 * The EditText used in classic mode.
	 */
	static public class MathEditText extends AppCompatEditText
	{
		public WeakReference<GMathView> owner;
		
		public MathEditText(Context context, GMathView view) {
			super(context);
			owner = new WeakReference<>(view);
			configure();
		}
		
		public boolean scrollCaretIntoView(int position)
		{
			return super.bringPointIntoView(position);
		}
	
		/* Selectable but not focusable text without an action mode. */
		@SuppressLint("ClickableViewAccessibility")
		void configure() {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			setTextIsSelectable(true);
			setFocusable(false); /* Avoid showing soft keyboard. */
			setFocusableInTouchMode(false);
			setLongClickable(false);
			setGravity(Gravity.TOP);
			
			// Returning false from onCreateActionMode keeps the selection toolbar from appearing.
			setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode mode) { }
				
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
			});

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.getActionMasked();
					
					/* Handles the touch without an input type, so no keyboard shows. */
					int inputType = getInputType();
					setRawInputType(0);
					onTouchEvent(event);
					// The original input type is restored right after the touch, so the multiline
					// settings remain.
					setInputType(inputType);
					
					if (owner == null) {
						return true;
					}
					
					GMathView gmathView = owner.get();
					if (gmathView == null) {
						return true;
					}
					
					return gmathView.onEditTextTouch(v, event);
				}
			});
		}
		
		/**
		 * Blocks the field's own scrolling to the cursor. scrollCaretIntoView reaches the
		 * superclass version directly.
		 */
		@Override
		public boolean bringPointIntoView(int position) {
			return false;
		}
	}
	
	/**
	 * View that the MathPrint content is drawn into.
	 */
	static class OverlayView extends View {
		public WeakReference<GMathView> owner;

		public OverlayView(Context context, GMathView gmathView) {
			super(context);
			owner = new WeakReference<>(gmathView);
			configure();
		}
		
		void configure() {
			setClickable(false);
			setFocusable(false);
			// Fills the GMathView, so its canvas size is the visible area used for clipping and
			// scrolling.
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		protected void onDraw (Canvas canvas) {			
			if (owner == null) {
				return;
			}
			
			GMathView gmathView = owner.get();
			if (gmathView == null) {
				return;
			}
			
			gmathView.drawContent(canvas, this);
		}
	}
}
