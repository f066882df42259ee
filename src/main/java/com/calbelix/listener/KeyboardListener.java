package com.calbelix.listener;

import android.view.View;

/**
 * Receives the keypads' events: a key's value on press and long press, the shift state of the
 * slide pages, and the style a keyboard view starts with.
 */
public interface KeyboardListener {
	void onKeyPressed(View view, String text, String editText);

	void onKeyLongPressed(View view, String value, String currentText);

	void onShiftChanged(boolean shiftOn);

	void onStyleChanged(int style);
}
