/*
 * A touch keyboard that serves both as an outer container and as each of its three inflated
 * sub-keyboards (letters, numbers, symbols). The outer instance inflates a sub-keyboard on demand,
 * adds it as a full-size child, hides the other two, and sets itself as the sub-keyboard's
 * listener. A touch on a sub-keyboard is hit-tested down to a BaseKeyboardKey. While the finger is
 * down, a preview popup is shown. On release, the key's text is sent to the outer instance's
 * onCommand. There, the mode keys (⇧, ABC, 123, #%=) switch case or layout, and every other
 * command goes through keyOutputs to the outer listener. Holding ⌫ repeats it on a Handler timer
 * until the touch ends.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseKeyboard extends ConstraintLayout implements AlphaPadListener {
    /**
     * For a sub-keyboard this is the outer BaseKeyboard. For the outer one it is whatever the host
     * assigns, and if it is null, plain commands are dropped.
     */
    public AlphaPadListener listener;
    /**
     * Set only on the outer instance, where they are the child keyboards it inflates. They stay
     * null on the sub-keyboards themselves.
     */
    BaseKeyboard abcKeyboard, numKeyboard, otherKeyboard;
    BaseKeyboardKey solveKey, quoteKey;
    /**
     * applyColorState acts only when asked for mode 0 on a keyboard not already in mode 0. The
     * default of 1 therefore leaves inflated keyboards with their layout colors.
     */
    public int colorMode = 1;
    // keyLabels: popup text per key label (empty hides the popup); keyOutputs: command sent per key label
    HashMap<String, String> keyLabels, keyOutputs;
    public boolean inline;
    TextView popupView;
    PopupWindow popupWindow;
    /**
     * Tracks letter case. It is toggled by ⇧ and applied with applyCase over this whole view tree.
     */
    boolean shifted;

    Handler repeatHandler;
    Runnable repeatTask;
    /**
     * A re-entrancy guard for onCommand. Every branch resets it before returning, and a call that
     * arrives while it is set returns false without doing anything.
     */
    boolean busy = false;

    public BaseKeyboard(Context context) {
        super(context);
        initialize();
    }

    public BaseKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    void initialize()
    {
        // Starts true, so the first ⇧ press flips it to false and lowercases the single-character
        // keys.
        shifted = true;

        keyLabels = new HashMap<>();
        keyOutputs = new HashMap<>();

        // Keys are looked up by their visible label, so this maps the space key's text to a
        // literal space before the command is forwarded.
        keyOutputs.put("Space ␣", " ");
    }

    /**
     * Adds the keyboard only if it has no parent; a second addView on an attached view would
     * throw. A keyboard that is already attached is just made visible and resized to fill this
     * view.
     */
    public void showKeyboard(BaseKeyboard keyboard)
    {
        if(keyboard.getParent() == null)
            addView(keyboard);

        keyboard.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        keyboard.setVisibility(VISIBLE);

        // Hides every other known sub-keyboard, so at most one of them is visible at a time.
        if(abcKeyboard != keyboard && abcKeyboard != null)
            abcKeyboard.setVisibility(GONE);
        if(numKeyboard != keyboard && numKeyboard != null)
            numKeyboard.setVisibility(GONE);
        if(otherKeyboard != keyboard && otherKeyboard != null)
            otherKeyboard.setVisibility(GONE);
    }

    void applyTextColor(ViewGroup cont, int color)
    {
        for (int i = 0; i < cont.getChildCount(); i++) {
            View child = cont.getChildAt(i);

            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
            else if (child instanceof LinearLayout){
                applyTextColor((ViewGroup)child, color);
            }
        }
    }

    /**
     * Besides recoloring text, it shades the rows with IDs KBRow1 and KBRow3 when the inflated
     * layout has them.
     */
    void applyColorState(BaseKeyboard keyboard, int mode)
    {
        if(mode == 0 && mode != keyboard.colorMode)
        {
            keyboard.colorMode = mode;
            applyTextColor(keyboard, Color.argb(255, 85, 83, 81));

            View row1 = keyboard.findViewById(R.id.KBRow1);
            if(row1 != null)
                row1.setBackgroundColor(Color.argb(255, 237, 237, 237));
            View row3 = keyboard.findViewById(R.id.KBRow3);
            if(row3 != null)
                row3.setBackgroundColor(Color.argb(255, 237, 237, 237));
        }
    }

    /**
     * Unlike the number and symbol keyboards, this one is re-inflated on every call.
     * removeAllViews detaches the other sub-keyboards but keeps their references, and showKeyboard
     * later re-adds them because their parent is then null.
     */
    public void showAbcKeyboard()
    {
        if(getContext() == null)
            return;

        setBackgroundColor(Color.TRANSPARENT);
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        abcKeyboard = (BaseKeyboard) inflater.inflate(R.layout.keyboard_alpha_abc, null);

        quoteKey = (BaseKeyboardKey)abcKeyboard.findViewById(R.id.KeyQuote);
        solveKey = (BaseKeyboardKey)abcKeyboard.findViewById(R.id.KeySolve);

        applyColorState(abcKeyboard, colorMode);

        // Mapping these labels to empty strings makes showPopup hide the preview for these keys.
        abcKeyboard.keyLabels.put("123", "");
        abcKeyboard.keyLabels.put("Solve", "");

        // Sends the sub-keyboard's key releases to this instance's onCommand, where the mode keys
        // are handled.
        abcKeyboard.listener = this;

        showKeyboard(abcKeyboard);
    }

    public void showNumKeyboard()
    {
        // Inflated only once. Later calls skip the removeAllViews and just re-show the cached
        // keyboard.
        if(numKeyboard == null)
        {
            if(getContext() == null)
                return;

            setBackgroundColor(Color.TRANSPARENT);
            removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            numKeyboard = (BaseKeyboard) inflater.inflate(R.layout.keyboard_alpha_123, null);

            applyColorState(numKeyboard, colorMode);

            numKeyboard.keyLabels.put("#%=", "");
            numKeyboard.keyLabels.put("ABC", "");
            numKeyboard.keyLabels.put("Enter", "");

            numKeyboard.listener = this;
        }

        showKeyboard(numKeyboard);
    }

    /**
     * Same lazy, one-time inflation as showNumKeyboard, but for the symbols layout, with the same
     * labels set to show no popup.
     */
    public void showOtherKeyboard()
    {
        if(otherKeyboard == null)
        {
            if(getContext() == null)
                return;

            setBackgroundColor(Color.TRANSPARENT);
            removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            otherKeyboard = (BaseKeyboard) inflater.inflate(R.layout.keyboard_alpha_other, null);

            applyColorState(otherKeyboard, colorMode);

            otherKeyboard.keyLabels.put("#%=", "");
            otherKeyboard.keyLabels.put("ABC", "");
            otherKeyboard.keyLabels.put("Enter", "");

            otherKeyboard.listener = this;
        }

        showKeyboard(otherKeyboard);
    }

    /**
     * x and y are in this view's coordinates. Only direct children are checked, and zero-sized or
     * GONE (measured as zero) keyboards are ignored.
     */
    public BaseKeyboard findKeyboardAt(float x, float y)
    {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if(child instanceof BaseKeyboard)
            {
                if (child.getHeight() > 0 && child.getWidth() > 0) {
                    if (child.getLeft() <= x && x <= child.getRight()) {
                        if (child.getTop() <= y && y <= child.getBottom()) {
                            return (BaseKeyboard) child;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first child that contains the point. When a container matches, the point is
     * converted into that container's coordinates and the search recurses. If no key is found
     * inside it, the result is null and later siblings are not checked.
     */
    public BaseKeyboardKey findKeyAt(ViewGroup cont, float x, float y)
    {
        for (int i = 0; i < cont.getChildCount(); i++) {
            View child = cont.getChildAt(i);

            if(child instanceof BaseKeyboardKey)
            {
                if (child.getHeight() > 0 && child.getWidth() > 0) {
                    if (child.getLeft() <= x && x <= child.getRight()) {
                        if (child.getTop() <= y && y <= child.getBottom()) {
                            return (BaseKeyboardKey) child;
                        }
                    }
                }
            }
            else if(child instanceof ViewGroup)
            {
                if (child.getHeight() > 0 && child.getWidth() > 0) {
                    if (child.getLeft() <= x && x <= child.getRight()) {
                        if (child.getTop() <= y && y <= child.getBottom()) {
                            // Child bounds are in cont's coordinates, so the point must be moved
                            // into the child's own space before recursing.
                            Point p = ViewUtils.offsetPointBetweenViews(new Point((int)x, (int)y), cont, child);
                            return findKeyAt((ViewGroup)child, p.x, p.y);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Shows a label preview above the key. A listener that returns true from onKeyClick suppresses
     * it. Keys whose label maps to an empty string hide any visible preview instead of showing
     * one.
     */
    public void showPopup(BaseKeyboardKey key, ViewGroup parent)
    {
        if(listener != null) {
            if(listener.onKeyClick(this, key))
                return;
        }

        String keyText = key.getText().toString();

        if(keyLabels != null)
        {
            // The key text is replaced by its mapped label when one exists, and otherwise stays as
            // the key's own text.
            keyText = keyLabels.get(keyText);
            if(keyText == null)
                keyText = key.getText().toString();

            if(keyText.length() <= 0)
            {
                if(popupView != null)
                    popupView.setVisibility(GONE);
                return;
            }
        }

        // The popup view is inflated once and reused. In inline mode it is added to the parent
        // given on that first call only.
        if(popupView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = (TextView) inflater.inflate(R.layout.keyboard_popupview, null);

            if(inline)
                parent.addView(popupView);
        }

        popupView.setVisibility(VISIBLE);

        // Example (2 px per dp): for a key 80×60 px whose top-center maps to (240, 300) in the
        // parent, the popup is 80×76 px. x = 240 − 40 = 200, and y = 300 − 10 − 60 = 230.
        if(inline)
        {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.width = (int)Math.max(ViewUtils.dpToPx(35.0F), key.getWidth());
            params.height = (int)Math.max(ViewUtils.dpToPx(38.0F), key.getHeight());

            Point p = ViewUtils.offsetPointBetweenViews(new Point(key.getWidth() / 2, 0), key, parent);

            int x = p.x - params.width / 2;
            // The offset subtracts the key's height, not the popup's height, so a popup taller
            // than the key overlaps the key's top edge.
            int y = p.y - (int)ViewUtils.dpToPx(5.0F) - key.getHeight();

            params.setMargins(x, y, 0, 0);
            params.leftToLeft = parent.getId();
            params.topToTop = parent.getId();

            popupView.setLayoutParams(params);
        }
        else
        {
            // Non-inline mode uses a PopupWindow positioned in root-view coordinates, with the
            // same minimum size of 35×38 dp.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)Math.max(ViewUtils.dpToPx(35.0F), key.getWidth()), (int)Math.max(ViewUtils.dpToPx(38.0F), key.getHeight()));
            popupView.setLayoutParams(params);

            // The window is created once with the first key's size. Later sizes reach it only
            // through update.
            if(popupWindow == null) {
                popupWindow = new PopupWindow(popupView, params.width, params.height);
            }

            View lastRoot = getRootView();

            Point p = ViewUtils.offsetPointBetweenViews(new Point(key.getWidth() / 2, 0), key, lastRoot);
            // Moves the anchor from the key's top-center to the popup's top-left corner, 4 dp
            // above the key.
            p.y -= ViewUtils.dpToPx(4.0F) + params.height;
            p.x -= params.width / 2;

            if(lastRoot != null) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(lastRoot, Gravity.NO_GRAVITY, p.x, p.y);
                } else {
                    // Below API 23, a window that is already showing is left at its old position
                    // and size.
                    if (Build.VERSION.SDK_INT >= 23) {
                        popupWindow.update(p.x, p.y, params.width, params.height, true);
                    }
                }
            }
        }

        popupView.setText(keyText);
    }

    /**
     * A listener that returns true from onAction keeps the preview up. Otherwise, inline mode
     * hides the view and window mode dismisses the window.
     */
    public void hidePopup()
    {
        if(listener != null) {
            if(listener.onAction(this))
                return;
        }

        if(inline) {
            if (popupView != null)
                popupView.setVisibility(GONE);
        }
        else
        {
            if(popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BaseKeyboard activeKeyboard = findKeyboardAt(event.getX(), event.getY());

        // Touches over a nested keyboard are handled by that keyboard
        if(activeKeyboard != null)
        {
            return false;
        }

        // Searches this view's whole subtree.
        BaseKeyboardKey touchedKey = findKeyAt(this, event.getX(), event.getY());

        // Any end of a gesture stops the ⌫ repeat and hides the preview, even if the finger is no
        // longer over a key.
        if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
        {
            if(repeatHandler != null)
                repeatHandler.removeCallbacks(repeatTask);
            hidePopup();
        }

        if(touchedKey != null)
        {
            if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // A cancelled gesture produces no command. UP and POINTER_UP send the key's text.
                if(listener != null && event.getActionMasked() != MotionEvent.ACTION_CANCEL)
                    listener.onCommand(this, touchedKey, touchedKey.getText().toString());
            }
            else
            {
                // Holding backspace repeats it
                if (touchedKey.getText().toString().equals("⌫")) {
                    // The Handler and Runnable are created once and reused for later presses. The
                    // Runnable keeps the key captured when it was first created.
                    if (repeatHandler == null) {
                        repeatHandler = new Handler();
                    }

                    if (repeatTask == null) {
                        repeatTask = new Runnable() {
                            @Override
                            public void run() {
                                if(listener != null) {
                                    listener.onCommand(this, touchedKey, touchedKey.getText().toString());
                                }
                                // Reschedules itself, so after the first 250 ms the command
                                // repeats every 166 ms until an end event removes the callbacks.
                                repeatHandler.postDelayed(repeatTask, 166);
                            }
                        };
                    }

                    // Only DOWN starts the timer. MOVE events over ⌫ just refresh the popup and do
                    // not stack extra repeats.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                        repeatHandler.postDelayed(repeatTask, 250);
                }

                // Runs for DOWN and MOVE alike, so the preview follows the finger from key to key.
                showPopup(touchedKey, this);
            }
            return true;
        }
        else {
            // Touches on empty space fall through to the default handling.
            return super.onTouchEvent(event);
        }
    }

    /**
     * Changes only keys whose text is one character long, so multi-character labels such as "ABC"
     * or "Enter" keep their case. The walk descends into every ViewGroup, including child
     * keyboards.
     */
    void applyCase(ViewGroup cont, boolean uppercase)
    {
        for (int i = 0; i < cont.getChildCount(); i++) {
            View child = cont.getChildAt(i);

            if (child instanceof BaseKeyboardKey) {
                BaseKeyboardKey key = (BaseKeyboardKey)child;

                if(key.getText().length() == 1)
                {
                    if(uppercase)
                        key.setText(key.getText().toString().toUpperCase());
                    else
                        key.setText(key.getText().toString().toLowerCase());
                }
            }
            else if (child instanceof ViewGroup){
                applyCase((ViewGroup)child, uppercase);
            }
        }
    }

    /**
     * Sub-keyboards route their key releases here. Each mode key is handled locally and returns
     * false. Any other command is mapped through keyOutputs, where an unmapped label passes
     * unchanged, and then sent to the listener, whose result is returned.
     */
    @Override
    public boolean onCommand(Object sender, Object keyObject, String command) {
        if(busy)
            return false;

        busy = true;

        // Requires abcKeyboard, so ⇧ works only on the outer instance after showAbcKeyboard.
        if(command.equals("⇧") && abcKeyboard != null)
        {
            shifted = !shifted;
            applyCase(this, shifted);
            busy = false;
            return false;
        }
        else if(command.equals("ABC"))
        {
            showKeyboard(abcKeyboard);
            busy = false;
            return false;
        }
        else if(command.equals("123"))
        {
            showNumKeyboard();
            busy = false;
            return false;
        }
        else if(command.equals("#%="))
        {
            // #%= toggles: from the symbols keyboard it goes back to numbers, and from anywhere
            // else it opens symbols.
            if(otherKeyboard != null && otherKeyboard.getVisibility() == VISIBLE)
                showNumKeyboard();
            else
                showOtherKeyboard();
            busy = false;
            return false;
        }

        String newCommand = keyOutputs.get(command);
        if(newCommand == null)
            newCommand = command;

        if(listener != null) {
            // Cleared before forwarding, so the listener may call back into onCommand without
            // being blocked.
            busy = false;
            return listener.onCommand(this, keyObject, newCommand);
        }

        busy = false;
        return false;
    }

    /**
     * Returning false lets every sub-keyboard's popup show.
     */
    @Override
    public boolean onKeyClick(Object sender, View key) {
        return false;
    }

    /**
     * Does nothing.
     */
    @Override
    public void onSubmit(ArrayList result) {
    }

    /**
     * Returning false lets every sub-keyboard's hidePopup go ahead.
     */
    @Override
    public boolean onAction(Object sender) {
        return false;
    }
}
