package com.calbelix.listener;

import android.view.View;

/**
 * KeyboardFragment calls onKeyPressed and onShiftChanged. The other two are not called from the
 * code here.
 */
public interface KeyboardListener {
	void onKeyPressed(View view, String text, String editText);

	void onKeyLongPressed(View view, String value, String currentText);

	void onShiftChanged(boolean shiftOn);

	void onStyleSelected(int style);
}
