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

/**
 * Hosts the 39-key slide keyboard. Every key shares one click listener, and a one-shot shift is
 * kept in shiftOn, which this class uses but does not declare.
 */
public class KeyboardFragment extends KeyboardBaseFragment {


	KeyboardListener keyListener;
	SliderKeypadBinding2 binding;
	int style;

	public KeyboardFragment() {
	}

	/**
	 * Only the style goes into the arguments bundle. The listener is set straight on the field.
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

		// Expects the fragment to come from newInstance; otherwise getArguments() returns null
		// here.
		style = getArguments().getInt("style");
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		binding = DataBindingUtil.inflate(inflater, KeyboardResources.layout.view_slide_keyboard_4_white, container, false);
		// Must run after inflate, since the binding's key fields exist only from then on.
		bindClickListeners();
		return binding.getRoot();

	}

	/**
	 * Covers key1 to key39. A key added to the layout must also be added here and in applyShift,
	 * or it stays silent or ignores shift.
	 */
	private void bindClickListeners(){
		binding.key1.setOnClickListenerEx(clickListener);
		binding.key2.setOnClickListenerEx(clickListener);
		binding.key3.setOnClickListenerEx(clickListener);
		binding.key4.setOnClickListenerEx(clickListener);
		binding.key5.setOnClickListenerEx(clickListener);
		binding.key6.setOnClickListenerEx(clickListener);
		binding.key7.setOnClickListenerEx(clickListener);
		binding.key8.setOnClickListenerEx(clickListener);
		binding.key9.setOnClickListenerEx(clickListener);

		binding.key10.setOnClickListenerEx(clickListener);
		binding.key11.setOnClickListenerEx(clickListener);
		binding.key12.setOnClickListenerEx(clickListener);
		binding.key13.setOnClickListenerEx(clickListener);
		binding.key14.setOnClickListenerEx(clickListener);
		binding.key15.setOnClickListenerEx(clickListener);
		binding.key16.setOnClickListenerEx(clickListener);
		binding.key17.setOnClickListenerEx(clickListener);
		binding.key18.setOnClickListenerEx(clickListener);
		binding.key19.setOnClickListenerEx(clickListener);

		binding.key20.setOnClickListenerEx(clickListener);
		binding.key21.setOnClickListenerEx(clickListener);
		binding.key22.setOnClickListenerEx(clickListener);
		binding.key23.setOnClickListenerEx(clickListener);
		binding.key24.setOnClickListenerEx(clickListener);
		binding.key25.setOnClickListenerEx(clickListener);
		binding.key26.setOnClickListenerEx(clickListener);
		binding.key27.setOnClickListenerEx(clickListener);
		binding.key28.setOnClickListenerEx(clickListener);
		binding.key29.setOnClickListenerEx(clickListener);

		binding.key30.setOnClickListenerEx(clickListener);
		binding.key31.setOnClickListenerEx(clickListener);
		binding.key32.setOnClickListenerEx(clickListener);
		binding.key33.setOnClickListenerEx(clickListener);
		binding.key34.setOnClickListenerEx(clickListener);
		binding.key35.setOnClickListenerEx(clickListener);
		binding.key36.setOnClickListenerEx(clickListener);
		binding.key37.setOnClickListenerEx(clickListener);
		binding.key38.setOnClickListenerEx(clickListener);
		binding.key39.setOnClickListenerEx(clickListener);


	}
	/**
	 * Pushes shiftOn to all 39 keys so their upper labels recolour and their next press reports
	 * shifted text. The click listener changes shiftOn without calling this, so keys keep their
	 * old flag until it runs.
	 */
	public void applyShift() {
		binding.key1.setShift(shiftOn);
		binding.key2.setShift(shiftOn);
		binding.key3.setShift(shiftOn);
		binding.key4.setShift(shiftOn);
		binding.key5.setShift(shiftOn);
		binding.key6.setShift(shiftOn);
		binding.key7.setShift(shiftOn);
		binding.key8.setShift(shiftOn);
		binding.key9.setShift(shiftOn);

		binding.key10.setShift(shiftOn);
		binding.key11.setShift(shiftOn);
		binding.key12.setShift(shiftOn);
		binding.key13.setShift(shiftOn);
		binding.key14.setShift(shiftOn);
		binding.key15.setShift(shiftOn);
		binding.key16.setShift(shiftOn);
		binding.key17.setShift(shiftOn);
		binding.key18.setShift(shiftOn);
		binding.key19.setShift(shiftOn);

		binding.key20.setShift(shiftOn);
		binding.key21.setShift(shiftOn);
		binding.key22.setShift(shiftOn);
		binding.key23.setShift(shiftOn);
		binding.key24.setShift(shiftOn);
		binding.key25.setShift(shiftOn);
		binding.key26.setShift(shiftOn);
		binding.key27.setShift(shiftOn);
		binding.key28.setShift(shiftOn);
		binding.key29.setShift(shiftOn);

		binding.key30.setShift(shiftOn);
		binding.key31.setShift(shiftOn);
		binding.key32.setShift(shiftOn);
		binding.key33.setShift(shiftOn);
		binding.key34.setShift(shiftOn);
		binding.key35.setShift(shiftOn);
		binding.key36.setShift(shiftOn);
		binding.key37.setShift(shiftOn);
		binding.key38.setShift(shiftOn);
		binding.key39.setShift(shiftOn);
	}

	KeyClickListener clickListener = new KeyClickListener() {
		@Override
		public void onKeyClick(View v, String text, String type) {
			// Any key whose text contains "Shift" toggles the state. The return keeps the press
			// from falling through and clearing the shift it just set.
			if (!TextUtils.isEmpty(text) && text.contains("Shift")) {
				shiftOn = !shiftOn;
				// shiftOn toggles even when no listener is set; only the callbacks are skipped.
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
			if (keyListener != null) {
				// Ordinary keys always report an empty third argument, whatever type the view
				// passed.
				keyListener.onKeyPressed(v, text, "");
			}
		}
	};

}
