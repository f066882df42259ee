/*
 * Hosts a slide keypad of 39 keys (key1Slider through key39Slider) and turns their clicks into
 * KeyboardListener events. newInstance puts the style in the arguments and the listener in a
 * field, and onCreateView inflates the layout and wires every key to one shared click listener.
 * The inherited shiftOn flag is the shared state. The click listener flips or clears it and
 * reports each change through onShiftChanged, while applyShift pushes the current flag to every
 * key.
 */
package com.calbelix.base;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.SliderKeypadBinding2;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class KeyboardFragment extends KeyboardBaseFragment {


	/**
	 * Set only by newInstance and not put into the arguments. Every callback checks it for null,
	 * so a fragment without one still toggles shift, but silently.
	 */
	KeyboardListener keyListener;
	SliderKeypadBinding2 binding;
	int style;

	public KeyboardFragment() {
	}

	/**
	 * The style goes into the Bundle under "style", which onCreateView reads back. The listener is
	 * assigned directly because it is not part of the Bundle.
	 */
	public static KeyboardFragment newInstance(int style, KeyboardListener listener) {
		KeyboardFragment fragment = new KeyboardFragment();
		Bundle args = new Bundle();
		args.putInt("style", style);
		fragment.setArguments(args);
		fragment.keyListener = listener;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Needs arguments as set by newInstance: with none, getArguments() returns null and this
		// call throws.
		style = getArguments().getInt("style");
		// attachToRoot is false because the fragment's container adds the returned root view
		// itself.
		binding = DataBindingUtil.inflate(inflater, KeyboardResources.layout.view_slide_keyboard_4_white, container, false);
		bindClickListeners();
		return binding.getRoot();

	}

	/**
	 * All 39 keys share the one clickListener instance, so every key press passes through the
	 * shift logic below.
	 */
	private void bindClickListeners(){
		binding.key1Slider.setOnClickListenerEx(clickListener);
		binding.key2Slider.setOnClickListenerEx(clickListener);
		binding.key3Slider.setOnClickListenerEx(clickListener);
		binding.key4Slider.setOnClickListenerEx(clickListener);
		binding.key5Slider.setOnClickListenerEx(clickListener);
		binding.key6Slider.setOnClickListenerEx(clickListener);
		binding.key7Slider.setOnClickListenerEx(clickListener);
		binding.key8Slider.setOnClickListenerEx(clickListener);
		binding.key9Slider.setOnClickListenerEx(clickListener);

		binding.key10Slider.setOnClickListenerEx(clickListener);
		binding.key11Slider.setOnClickListenerEx(clickListener);
		binding.key12Slider.setOnClickListenerEx(clickListener);
		binding.key13Slider.setOnClickListenerEx(clickListener);
		binding.key14Slider.setOnClickListenerEx(clickListener);
		binding.key15Slider.setOnClickListenerEx(clickListener);
		binding.key16Slider.setOnClickListenerEx(clickListener);
		binding.key17Slider.setOnClickListenerEx(clickListener);
		binding.key18Slider.setOnClickListenerEx(clickListener);
		binding.key19Slider.setOnClickListenerEx(clickListener);

		binding.key20Slider.setOnClickListenerEx(clickListener);
		binding.key21Slider.setOnClickListenerEx(clickListener);
		binding.key22Slider.setOnClickListenerEx(clickListener);
		binding.key23Slider.setOnClickListenerEx(clickListener);
		binding.key24Slider.setOnClickListenerEx(clickListener);
		binding.key25Slider.setOnClickListenerEx(clickListener);
		binding.key26Slider.setOnClickListenerEx(clickListener);
		binding.key27Slider.setOnClickListenerEx(clickListener);
		binding.key28Slider.setOnClickListenerEx(clickListener);
		binding.key29Slider.setOnClickListenerEx(clickListener);

		binding.key30Slider.setOnClickListenerEx(clickListener);
		binding.key31Slider.setOnClickListenerEx(clickListener);
		binding.key32Slider.setOnClickListenerEx(clickListener);
		binding.key33Slider.setOnClickListenerEx(clickListener);
		binding.key34Slider.setOnClickListenerEx(clickListener);
		binding.key35Slider.setOnClickListenerEx(clickListener);
		binding.key36Slider.setOnClickListenerEx(clickListener);
		binding.key37Slider.setOnClickListenerEx(clickListener);
		binding.key38Slider.setOnClickListenerEx(clickListener);
		binding.key39Slider.setOnClickListenerEx(clickListener);


	}
	/**
	 * Sets each key's shift state from shiftOn, which recolors its upper labels and changes the
	 * text it reports on its next press. The click listener changes only the flag, not the keys,
	 * so the keys follow a shift change only once this is called.
	 */
	public void applyShift() {
		binding.key1Slider.setShift(shiftOn);
		binding.key2Slider.setShift(shiftOn);
		binding.key3Slider.setShift(shiftOn);
		binding.key4Slider.setShift(shiftOn);
		binding.key5Slider.setShift(shiftOn);
		binding.key6Slider.setShift(shiftOn);
		binding.key7Slider.setShift(shiftOn);
		binding.key8Slider.setShift(shiftOn);
		binding.key9Slider.setShift(shiftOn);

		binding.key10Slider.setShift(shiftOn);
		binding.key11Slider.setShift(shiftOn);
		binding.key12Slider.setShift(shiftOn);
		binding.key13Slider.setShift(shiftOn);
		binding.key14Slider.setShift(shiftOn);
		binding.key15Slider.setShift(shiftOn);
		binding.key16Slider.setShift(shiftOn);
		binding.key17Slider.setShift(shiftOn);
		binding.key18Slider.setShift(shiftOn);
		binding.key19Slider.setShift(shiftOn);

		binding.key20Slider.setShift(shiftOn);
		binding.key21Slider.setShift(shiftOn);
		binding.key22Slider.setShift(shiftOn);
		binding.key23Slider.setShift(shiftOn);
		binding.key24Slider.setShift(shiftOn);
		binding.key25Slider.setShift(shiftOn);
		binding.key26Slider.setShift(shiftOn);
		binding.key27Slider.setShift(shiftOn);
		binding.key28Slider.setShift(shiftOn);
		binding.key29Slider.setShift(shiftOn);

		binding.key30Slider.setShift(shiftOn);
		binding.key31Slider.setShift(shiftOn);
		binding.key32Slider.setShift(shiftOn);
		binding.key33Slider.setShift(shiftOn);
		binding.key34Slider.setShift(shiftOn);
		binding.key35Slider.setShift(shiftOn);
		binding.key36Slider.setShift(shiftOn);
		binding.key37Slider.setShift(shiftOn);
		binding.key38Slider.setShift(shiftOn);
		binding.key39Slider.setShift(shiftOn);
	}

	/**
	 * Initialized when the fragment is constructed, so it is non-null by the time
	 * bindClickListeners runs in onCreateView.
	 */
	KeyClickListener clickListener = new KeyClickListener() {
		@Override
		public void onKeyClick(View v, String text, String type) {
			// TextUtils.isEmpty guards against null text. A key whose text contains "Shift"
			// toggles the flag and is forwarded with its own type. It returns before the code
			// below, so it never clears shift.
			if (!TextUtils.isEmpty(text) && text.contains("Shift")) {
				shiftOn = !shiftOn;
				if (keyListener != null) {
					keyListener.onShiftChanged(shiftOn);
					keyListener.onKeyPressed(v, text, type);
				}
				return;
			}
			// any other key releases a pending shift
			if (shiftOn) {
				shiftOn = false;
				if (keyListener != null) {
					keyListener.onShiftChanged(shiftOn);
				}
			}
			// Example: with shift on, a key reporting "a" (chosen from its own shift state at
			// click time) first clears shiftOn and sends onShiftChanged(false), then arrives here
			// as onKeyPressed(v, "a", ""). Non-shift keys always get an empty third argument.
			if (keyListener != null) {
				keyListener.onKeyPressed(v, text, "");
			}
		}
	};

}
