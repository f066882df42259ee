/*
 * Shows a seven-by-seven grid of keys for picking a matrix size. Touching a key selects every key
 * up to its row and column, highlights that block and reports the size to the listener; the
 * insert, resize and done keys forward the current selection or signal completion. The theme flag
 * travels in the fragment arguments and is read when the view is first created, to pick the layout
 * and colours; the inflated view is then kept for reuse. bindViews wires the views and touch
 * handling, then reapplies the remembered resize-key state, so enableResizeKey and
 * disableResizeKey work before or after the view exists.
 */
package com.ralrotec.infinitymodule;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Array;
import com.synovel.app.AppResources;

public class MatrixPadFragment extends Fragment {
	public interface MatrixPadListener {
		void onMatrixChanged(int rows, int columns);
		void onMatrixInsert(int rows, int columns);
		void onMatrixResize(int rows, int columns);
		void onDone();
	}

	/**
	 * Use this factory rather than the bare constructor: onCreateView reads the theme flag from
	 * arguments that only setDarkTheme supplies, and without them getArguments returns null.
	 */
	public static MatrixPadFragment newInstance(boolean isDarkTheme) {
		MatrixPadFragment instance = new MatrixPadFragment();
		instance.setDarkTheme(isDarkTheme);
		return instance;
	}

	public void disableResizeKey() {
		// The flag is stored first so that bindViews can apply it if the views are not bound yet.
		resizeEnabled = false;
		if(resizeKeyView == null)
			return;

		resizeKeyView.setClickable(false);
		// SRC_ATOP paints the mask colour over the drawable's existing pixels, greying the
		// background here and the icon below.
		resizeKeyView.getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
		View icon = resizeKeyView.findViewById(AppResources.IdRes.MPadResizeKeyImg);
		icon.getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);

		TextView info = resizeKeyView.findViewById(AppResources.IdRes.MPadResizeKeyText);
		info.setTextColor(disabledTextColor);

		resizeKeyView.invalidate();
	}

	public void enableResizeKey() {
		resizeEnabled = true;
		if(resizeKeyView == null)
			return;

		resizeKeyView.setClickable(true);

		// Clearing the filters restores the drawables that disableResizeKey masked.
		resizeKeyView.getBackground().clearColorFilter();
		View icon = resizeKeyView.findViewById(AppResources.IdRes.MPadResizeKeyImg);
		icon.getBackground().clearColorFilter();

		TextView info = resizeKeyView.findViewById(AppResources.IdRes.MPadResizeKeyText);
		info.setTextColor(enabledTextColor);

		resizeKeyView.invalidate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and cached, so a later call reuses the same keys and selection
		// instead of binding them again.
		if(rootView == null) {
			int layoutID;
			Bundle args = getArguments();

			if(args.getBoolean("is_dark_theme")) {
				layoutID = AppResources.LayoutIds.matrix_pad_dark;

				maskColor = getResources().getColor(AppResources.ColorIds.mpad_bg_mask_dark);
				disabledTextColor = getResources().getColor(AppResources.ColorIds.mpad_text_disable_dark);
				enabledTextColor = getResources().getColor(AppResources.ColorIds.mpad_text_enable_dark);
				selectedTextColor = getResources().getColor(AppResources.ColorIds.mpad_text_selected_dark);
			} else {
				layoutID = AppResources.LayoutIds.matrix_pad_light;

				maskColor = getResources().getColor(AppResources.ColorIds.mpad_bg_mask_light);
				disabledTextColor = getResources().getColor(AppResources.ColorIds.mpad_text_disable_light);
				enabledTextColor = getResources().getColor(AppResources.ColorIds.mpad_text_enable_light);
				selectedTextColor = getResources().getColor(AppResources.ColorIds.mpad_text_selected_light);
			}

			rootView = inflater.inflate(layoutID, container, false);

			bindViews();
		}
		return rootView;
	}

	public void setListener(MatrixPadListener listener) {
		this.listener = listener;
	}

	protected void setDarkTheme(boolean isDarkTheme) {
		Bundle args = new Bundle();
		args.putBoolean("is_dark_theme", isDarkTheme);
		// setArguments replaces any earlier bundle, so only the last theme set before the view is
		// built takes effect.
		setArguments(args);
	}

	protected void bindViews() {
		keyGroupView = rootView.findViewById(AppResources.IdRes.MPadKeyGroup);
		newKeyView = rootView.findViewById(AppResources.IdRes.MPadNewKey);
		resizeKeyView = rootView.findViewById(AppResources.IdRes.MPadResizeKey);
		doneKeyView = rootView.findViewById(AppResources.IdRes.MPadKeyDone);

		// Init the key views
		keyViews = (View[][])Array.newInstance(View.class, 8, 8);

		// Row and column 0 stay null: keys are stored 1-based, so indexes 1 to 7 match the key ids
		// and the sizes passed to the listener.
		keyViews[1][1] = rootView.findViewById(AppResources.IdRes.MPadKey11);
		keyViews[1][2] = rootView.findViewById(AppResources.IdRes.MPadKey12);
		keyViews[1][3] = rootView.findViewById(AppResources.IdRes.MPadKey13);
		keyViews[1][4] = rootView.findViewById(AppResources.IdRes.MPadKey14);
		keyViews[1][5] = rootView.findViewById(AppResources.IdRes.MPadKey15);
		keyViews[1][6] = rootView.findViewById(AppResources.IdRes.MPadKey16);
		keyViews[1][7] = rootView.findViewById(AppResources.IdRes.MPadKey17);

		keyViews[2][1] = rootView.findViewById(AppResources.IdRes.MPadKey21);
		keyViews[2][2] = rootView.findViewById(AppResources.IdRes.MPadKey22);
		keyViews[2][3] = rootView.findViewById(AppResources.IdRes.MPadKey23);
		keyViews[2][4] = rootView.findViewById(AppResources.IdRes.MPadKey24);
		keyViews[2][5] = rootView.findViewById(AppResources.IdRes.MPadKey25);
		keyViews[2][6] = rootView.findViewById(AppResources.IdRes.MPadKey26);
		keyViews[2][7] = rootView.findViewById(AppResources.IdRes.MPadKey27);

		keyViews[3][1] = rootView.findViewById(AppResources.IdRes.MPadKey31);
		keyViews[3][2] = rootView.findViewById(AppResources.IdRes.MPadKey32);
		keyViews[3][3] = rootView.findViewById(AppResources.IdRes.MPadKey33);
		keyViews[3][4] = rootView.findViewById(AppResources.IdRes.MPadKey34);
		keyViews[3][5] = rootView.findViewById(AppResources.IdRes.MPadKey35);
		keyViews[3][6] = rootView.findViewById(AppResources.IdRes.MPadKey36);
		keyViews[3][7] = rootView.findViewById(AppResources.IdRes.MPadKey37);

		keyViews[4][1] = rootView.findViewById(AppResources.IdRes.MPadKey41);
		keyViews[4][2] = rootView.findViewById(AppResources.IdRes.MPadKey42);
		keyViews[4][3] = rootView.findViewById(AppResources.IdRes.MPadKey43);
		keyViews[4][4] = rootView.findViewById(AppResources.IdRes.MPadKey44);
		keyViews[4][5] = rootView.findViewById(AppResources.IdRes.MPadKey45);
		keyViews[4][6] = rootView.findViewById(AppResources.IdRes.MPadKey46);
		keyViews[4][7] = rootView.findViewById(AppResources.IdRes.MPadKey47);

		keyViews[5][1] = rootView.findViewById(AppResources.IdRes.MPadKey51);
		keyViews[5][2] = rootView.findViewById(AppResources.IdRes.MPadKey52);
		keyViews[5][3] = rootView.findViewById(AppResources.IdRes.MPadKey53);
		keyViews[5][4] = rootView.findViewById(AppResources.IdRes.MPadKey54);
		keyViews[5][5] = rootView.findViewById(AppResources.IdRes.MPadKey55);
		keyViews[5][6] = rootView.findViewById(AppResources.IdRes.MPadKey56);
		keyViews[5][7] = rootView.findViewById(AppResources.IdRes.MPadKey57);

		keyViews[6][1] = rootView.findViewById(AppResources.IdRes.MPadKey61);
		keyViews[6][2] = rootView.findViewById(AppResources.IdRes.MPadKey62);
		keyViews[6][3] = rootView.findViewById(AppResources.IdRes.MPadKey63);
		keyViews[6][4] = rootView.findViewById(AppResources.IdRes.MPadKey64);
		keyViews[6][5] = rootView.findViewById(AppResources.IdRes.MPadKey65);
		keyViews[6][6] = rootView.findViewById(AppResources.IdRes.MPadKey66);
		keyViews[6][7] = rootView.findViewById(AppResources.IdRes.MPadKey67);

		keyViews[7][1] = rootView.findViewById(AppResources.IdRes.MPadKey71);
		keyViews[7][2] = rootView.findViewById(AppResources.IdRes.MPadKey72);
		keyViews[7][3] = rootView.findViewById(AppResources.IdRes.MPadKey73);
		keyViews[7][4] = rootView.findViewById(AppResources.IdRes.MPadKey74);
		keyViews[7][5] = rootView.findViewById(AppResources.IdRes.MPadKey75);
		keyViews[7][6] = rootView.findViewById(AppResources.IdRes.MPadKey76);
		keyViews[7][7] = rootView.findViewById(AppResources.IdRes.MPadKey77);

		// Listeners are set up before the first updateKeySelection. With the initial 0 by 0
		// selection, that call clears every key and, if a listener is already set, reports 0 by 0.
		setupListeners();
		updateKeySelection();

		// Reapplies whatever enableResizeKey or disableResizeKey recorded before the views
		// existed; by default the resize key starts disabled.
		if(resizeEnabled)
			enableResizeKey();
		else
			disableResizeKey();
	}

	protected void setupListeners() {
		keyGroupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x, y;
				x = (int) event.getX();
				y = (int) event.getY();
				// Touches that land between keys or outside them leave the selection unchanged.
				int index[] = findKeyAt(x, y);
				if (index != null) {
					selectedRow = index[0];
					selectedCol = index[1];
					updateKeySelection();
				}
				// Returning true keeps this view receiving the gesture's later move events, so
				// dragging across the grid updates the selection continuously.
				return true;
			}
		});

		newKeyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener == null)
					return;

				// Insert and resize pass the selected row and column counts, which stay 0 until a
				// key is touched.
				listener.onMatrixInsert(selectedRow, selectedCol);
			}
		});

		resizeKeyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener == null)
					return;

				listener.onMatrixResize(selectedRow, selectedCol);
			}
		});

		doneKeyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener == null)
					return;

				listener.onDone();
			}
		});
	}

	/**
	 * Scans row by row and returns the first key whose hit rectangle holds the point, as {row,
	 * column}, or null if none does. getHitRect gives bounds in the key's parent coordinates while
	 * the touch is relative to keyGroupView, so a match needs the keys to sit directly in that
	 * group.
	 */
	protected int[] findKeyAt(int x, int y) {
		Rect r;

		for(int i = 1; i <= 7; ++i)
			for(int j = 1; j <= 7; ++j) {
				r = new Rect();
				keyViews[i][j].getHitRect(r);
				if(r.contains(x, y))
					return new int[] { i, j};
			}

		return null;
	}

	protected void updateKeySelection() {
		for(int i = 1; i <= 7; ++i)
			for(int j = 1; j <= 7; ++j) {
				// A key is selected when it lies inside the top-left block. With selectedRow 2 and
				// selectedCol 3, keys 11 to 13 and 21 to 23 light up and the other 43 do not.
				boolean selected = i <= selectedRow && j <= selectedCol;
				TextView key = (TextView)keyViews[i][j];

				key.setSelected(selected);

				// Unselected keys use the disabled colour; enabledTextColor is used only for the
				// resize key's label.
				if(selected)
					key.setTextColor(selectedTextColor);
				else
					key.setTextColor(disabledTextColor);
			}

		// The listener fires on every touch that hits a key, even when the selection did not
		// change.
		if(listener == null)
			return;

		listener.onMatrixChanged(selectedRow, selectedCol);
	}

	protected MatrixPadListener listener;
	/**
	 * Starts false, so the resize key is greyed out and unclickable until enableResizeKey is
	 * called.
	 */
	protected boolean resizeEnabled = false;

	protected View rootView;
	protected View keyGroupView;
	protected View newKeyView;
	protected ViewGroup resizeKeyView;
	protected View doneKeyView;
	protected View[][] keyViews;

	protected int maskColor;
	protected int disabledTextColor;
	protected int enabledTextColor;
	protected int selectedTextColor;

	protected int selectedRow;
	protected int selectedCol;


}
