/*
 * A text view with no added behavior. BaseKeyboard identifies keys by this type when hit-testing
 * and changing case, and uses their text as the command.
 */
package com.ralrotec.uicomponent.alphapad;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BaseKeyboardKey extends AppCompatTextView {
    public BaseKeyboardKey(Context context) {
        super(context);
    }

    public BaseKeyboardKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseKeyboardKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
