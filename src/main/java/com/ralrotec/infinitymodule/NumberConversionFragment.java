/*
 * Shows one value in six notations formatted by NumberFormatter: scientific, engineering,
 * degrees-minutes-seconds, binary, octal and hexadecimal. It also has a back button and rows that
 * copy their value when tapped. The layout id travels in the fragment arguments and the inflated
 * view is cached. setValue may come before or after the views exist, because bindViews shows any
 * stored value. The ENG button steps the engineering precision and rewrites only that row.
 */
package com.ralrotec.infinitymodule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import com.synovel.app.AppResources;

public class NumberConversionFragment extends Fragment {
	public interface ConversionBackListener {
		void onBack();
	}

	public static NumberConversionFragment newInstance(int layoutId) {
		NumberConversionFragment instance = new NumberConversionFragment();
		instance.setLayoutId(layoutId);
		return instance;
	}

	/**
	 * Picks the dark or light layout and hands it to the layout-id factory, which stores it in the
	 * arguments.
	 */
	public static NumberConversionFragment newInstance(boolean isDarkTheme) {
		if (isDarkTheme)
			return newInstance(AppResources.LayoutIds.number_conversion_dark);
		else
			return newInstance(AppResources.LayoutIds.number_conversion_light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null) {
			Bundle args = getArguments();

			rootView = inflater.inflate(args.getInt("layout_id"), container, false);

			bindViews();
		}
		return rootView;
	}

	public void setListener(ConversionBackListener listener) {
		this.listener = listener;
	}

	public void setValue(BigDecimal value) {
		// The value is stored first so that bindViews can show it if the views are built later.
		this.value = value;
		if(rootView == null)
			return;

		updateDisplay();
	}

	protected void bindViews() {
		// Both maps use the keys SCI, ENG, DEG, BIN, OCT and HEX, pairing each value text with its
		// tappable row.
		textViews = new HashMap<>();
		textViews.put("SCI", (TextView)rootView.findViewById(AppResources.IdRes.valueSCI));
		textViews.put("ENG", (TextView)rootView.findViewById(AppResources.IdRes.valueENG));
		textViews.put("DEG", (TextView)rootView.findViewById(AppResources.IdRes.valueDEG));
		textViews.put("BIN", (TextView)rootView.findViewById(AppResources.IdRes.valueBIN));
		textViews.put("OCT", (TextView)rootView.findViewById(AppResources.IdRes.valueOCT));
		textViews.put("HEX", (TextView)rootView.findViewById(AppResources.IdRes.valueHEX));

		rowViews = new HashMap<>();
		rowViews.put("SCI", rootView.findViewById(AppResources.IdRes.numConvItemSCI));
		rowViews.put("ENG", rootView.findViewById(AppResources.IdRes.numConvItemENG));
		rowViews.put("DEG", rootView.findViewById(AppResources.IdRes.numConvItemDEG));
		rowViews.put("BIN", rootView.findViewById(AppResources.IdRes.numConvItemBIN));
		rowViews.put("OCT", rootView.findViewById(AppResources.IdRes.numConvItemOCT));
		rowViews.put("HEX", rootView.findViewById(AppResources.IdRes.numConvItemHEX));

		backButton = (Button)rootView.findViewById(AppResources.IdRes.numConvButtonBack);
		engButton = rootView.findViewById(AppResources.IdRes.buttonENG);

		copyText = (TextView)rootView.findViewById(AppResources.IdRes.NumConvCopyText);

		// getActivity needs the fragment to be attached, which holds while onCreateView runs.
		clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

		setupListeners();

		if(value != null)
			updateDisplay();
	}

	protected void setLayoutId(int id) {
		Bundle args = new Bundle();
		args.putInt("layout_id", id);
		setArguments(args);
	}

	protected void updateDisplay() {
		// Every refresh resets the ENG precision to 3, discarding any stepping done with the ENG
		// button.
		precision = 3;
		textViews.get("SCI").setText(NumberFormatter.toScientific(value));
		textViews.get("ENG").setText(NumberFormatter.toScientificDigits(value, precision));
		textViews.get("DEG").setText(NumberFormatter.toDegreesMinutesSeconds(value));
		textViews.get("BIN").setText(NumberFormatter.toBinary(value));
		textViews.get("OCT").setText(NumberFormatter.toOctal(value));
		textViews.get("HEX").setText(NumberFormatter.toHex(value));
	}

	protected void setupListeners() {
		engButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(value == null)
					return;

				// Starting from 3, taps give 0, -3, -6 and -9; then -12 wraps to 9, followed by 6,
				// 3 and so on.
				precision -= 3;

				// Cycles through 9 down to -9 in steps of 3
				if(precision < -9)
					precision = 9;

				textViews.get("ENG").setText(NumberFormatter.toScientificDigits(value, precision));
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener == null)
					return;

				listener.onBack();
			}
		});

		View.OnClickListener copyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copied text comes from the tapped row's descendant tagged valueText, so each
				// row layout needs a TextView with that tag.
				ClipData data = ClipData.newPlainText("converted number", ((TextView)v.findViewWithTag("valueText")).getText());
				clipboard.setPrimaryClip(data);
				copyText.setAlpha(1);
				// The copy notice jumps to fully opaque, then fades out over one second; passing
				// null drops any listener left from an earlier animation.
				copyText.animate().alpha(0).setDuration(1000).setListener(null);
			}
		};

		// All rows share one listener, which tells them apart by the tapped view passed as v.
		for(Map.Entry<String, View> row : rowViews.entrySet())
			row.getValue().setOnClickListener(copyListener);
	}

	protected View rootView;
	protected TextView copyText;
	protected HashMap<String, TextView> textViews;
	protected HashMap<String, View> rowViews;
	protected View engButton;
	protected Button backButton;
	protected ConversionBackListener listener;
	protected BigDecimal value;
	protected int precision;
	protected ClipboardManager clipboard;
}
