/*
 * Callback that a key view calls on click with its reported text and type.
 */
package com.calbelix.listener;

import android.view.View;

public interface KeyClickListener {
	public void onKeyClick(View v, String code, String type);
}
