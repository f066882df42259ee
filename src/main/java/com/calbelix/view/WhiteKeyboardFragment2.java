/*
 * Builds a light-styled keypad fragment from a data-binding layout and passes its key and arrow
 * presses to a KeyboardListener. onCreateView inflates the layout and posts bindKeys, which
 * attaches keyHandler to every key and buttonListener to six arrow label and icon views.
 * keyHandler keeps a one-shot shift flag: 2ND flips it, and any other key clears it and calls
 * applyShift again, so every key redraws its state. Both handlers read callback, which only
 * setCallback assigns; while it is null, presses change shift but no listener is told.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.base.PlaceholderFragment;
import com.calbelix.binding.KeypadTextBinding;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class WhiteKeyboardFragment2 extends PlaceholderFragment {
	int			            style;
	KeypadTextBinding       binding;
    KeyboardListener	    callback;
	/**
	 * True only from a 2ND press until the next key press or the next 2ND press.
	 */
	boolean					shifted		= false;
	
	public WhiteKeyboardFragment2() {
	};

	/**
	 * The declared return type is Fragment, so callers must cast to WhiteKeyboardFragment2 to
	 * reach setCallback or isShifted.
	 */
	public static Fragment newInstance(
			int style, 
			KeyboardListener callback
	) {
		WhiteKeyboardFragment2 fragment = new WhiteKeyboardFragment2();
		Bundle args = new Bundle();
		args.putInt("style", style);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// Throws if the fragment was created without an arguments Bundle, because getArguments()
		// then returns null.
		style = getArguments().getInt("style");

        // attachToParent is false because the fragment manager attaches the returned root to
        // container.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.layout.view_static_keyboard_white, container, false);

        // Binding is deferred through View.post to a later UI-thread message; until it runs, key
        // taps are not handled.
        binding.key1.post(new Runnable() {
            @Override
            public void run() {
                bindKeys();
            }
        });

        return binding.getRoot();
	}

	/**
	 * 2ND takes the slot between key5 and key7, and all keys share keyHandler so shift state stays
	 * in one object.
	 */
	private void bindKeys() {
		binding.key1.setOnClickListenerEx(keyHandler);
		binding.key2.setOnClickListenerEx(keyHandler);
		binding.key3.setOnClickListenerEx(keyHandler);
		binding.key4.setOnClickListenerEx(keyHandler);
		binding.key5.setOnClickListenerEx(keyHandler);
		
		binding.key2ND.setOnClickListenerEx(keyHandler);
		binding.key7.setOnClickListenerEx(keyHandler);
		binding.key8.setOnClickListenerEx(keyHandler);
		binding.key9.setOnClickListenerEx(keyHandler);
		binding.key10.setOnClickListenerEx(keyHandler);
		
		binding.key11.setOnClickListenerEx(keyHandler);
		binding.key12.setOnClickListenerEx(keyHandler);
		binding.key13.setOnClickListenerEx(keyHandler);
		binding.key14.setOnClickListenerEx(keyHandler);
		binding.key15.setOnClickListenerEx(keyHandler);
		
		binding.key16.setOnClickListenerEx(keyHandler);
		binding.key17.setOnClickListenerEx(keyHandler);
		binding.key18.setOnClickListenerEx(keyHandler);
		binding.key19.setOnClickListenerEx(keyHandler);
		binding.key20.setOnClickListenerEx(keyHandler);
		
		binding.key21.setOnClickListenerEx(keyHandler);
		binding.key22.setOnClickListenerEx(keyHandler);
		binding.key23.setOnClickListenerEx(keyHandler);
		binding.key24.setOnClickListenerEx(keyHandler);
		binding.key25.setOnClickListenerEx(keyHandler);
		
		binding.key26.setOnClickListenerEx(keyHandler);
		binding.key27.setOnClickListenerEx(keyHandler);
		binding.key28.setOnClickListenerEx(keyHandler);
		binding.key29.setOnClickListenerEx(keyHandler);
		binding.key30.setOnClickListenerEx(keyHandler);
		
		binding.key31.setOnClickListenerEx(keyHandler);
		binding.key32.setOnClickListenerEx(keyHandler);
		binding.key33.setOnClickListenerEx(keyHandler);
		binding.key34.setOnClickListenerEx(keyHandler);
		binding.key35.setOnClickListenerEx(keyHandler);
		
		binding.key36.setOnClickListenerEx(keyHandler);
		binding.key37.setOnClickListenerEx(keyHandler);
		binding.key38.setOnClickListenerEx(keyHandler);
		binding.key39.setOnClickListenerEx(keyHandler);
		binding.key40.setOnClickListenerEx(keyHandler);
		
		binding.key41.setOnClickListenerEx(keyHandler);
		binding.key42.setOnClickListenerEx(keyHandler);
		binding.key43.setOnClickListenerEx(keyHandler);
		binding.key44.setOnClickListenerEx(keyHandler);
		binding.key45.setOnClickListenerEx(keyHandler);
		binding.key46.setOnClickListenerEx(keyHandler);
		
		// These label and icon views go to buttonListener, which picks a direction only by
		// matching the clicked view's id.
		binding.btnDownLabel.setOnClickListener(buttonListener);
		binding.btnDownExtraIcon.setOnClickListener(buttonListener);
		binding.btnLeftLabel.setOnClickListener(buttonListener);
		binding.btnRightLabel.setOnClickListener(buttonListener);
        binding.btnUpLabel.setOnClickListener(buttonListener);
		binding.btnUpExtraIcon.setOnClickListener(buttonListener);
	}

	KeyClickListener keyHandler = new KeyClickListener() {
		@Override 
		public void onKeyClick(View v, String id, String txt)
		{
			// The 2ND key toggles shift; any other key press releases it.
			if (v.getId() == KeyboardResources.id.key2ND)
			{
				// Example: off, 2ND turns shift on for all keys; a second 2ND turns it off.
				shifted = !shifted;
				applyShift(shifted);
				// 2ND is reported with empty text, the same form every other key uses here.
				if (callback != null)
					callback.onKeyPressed(v, id, "");
				return;
			}

			// Shift is cleared and applied on every non-2ND press, even when it was already off,
			// so each press costs a full applyShift pass.
			shifted = false;
			applyShift(shifted);
			
			if (callback != null)
				callback.onKeyPressed(v, id, "");
		}
	};
	
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // The four ifs are independent rather than else-if, but each compares against
            // different resource ids, so one click reports at most one direction.
            if (callback != null) {
                if (v.getId() == KeyboardResources.id.btnLeft)
                    callback.onKeyPressed(v, "LEFT", "");
                if (v.getId() == KeyboardResources.id.btnUp || v.getId() == KeyboardResources.id.btnUp_Extra)
					callback.onKeyPressed(v, "UP", "");
                if (v.getId() == KeyboardResources.id.btnRight)
                    callback.onKeyPressed(v, "RIGHT", "");
                if (v.getId() == KeyboardResources.id.btnDown || v.getId() == KeyboardResources.id.btnDown_Extra)
					callback.onKeyPressed(v, "DOWN", "");
			}
		}
	};

	/**
	 * Covers key1 to key5 and key7 to key46; key2ND is left out, so its own shift state stays
	 * unchanged here.
	 */
	private void applyShift(boolean sf)
	{
		binding.key1.setShift(sf);
		binding.key2.setShift(sf);
		binding.key3.setShift(sf);
		binding.key4.setShift(sf);
		binding.key5.setShift(sf);
		
		binding.key7.setShift(sf);
		binding.key8.setShift(sf);
		binding.key9.setShift(sf);
		binding.key10.setShift(sf);
		
		binding.key11.setShift(sf);
		binding.key12.setShift(sf);
		binding.key13.setShift(sf);
		binding.key14.setShift(sf);
		binding.key15.setShift(sf);
		
		binding.key16.setShift(sf);
		binding.key17.setShift(sf);
		binding.key18.setShift(sf);
		binding.key19.setShift(sf);
		binding.key20.setShift(sf);
		
		binding.key21.setShift(sf);
		binding.key22.setShift(sf);
		binding.key23.setShift(sf);
		binding.key24.setShift(sf);
		binding.key25.setShift(sf);
		
		binding.key26.setShift(sf);
		binding.key27.setShift(sf);
		binding.key28.setShift(sf);
		binding.key29.setShift(sf);
		binding.key30.setShift(sf);
		
		binding.key31.setShift(sf);
		binding.key32.setShift(sf);
		binding.key33.setShift(sf);
		binding.key34.setShift(sf);
		binding.key35.setShift(sf);
		
		binding.key36.setShift(sf);
		binding.key37.setShift(sf);
		binding.key38.setShift(sf);
		binding.key39.setShift(sf);
		binding.key40.setShift(sf);
		
		binding.key41.setShift(sf);
		binding.key42.setShift(sf);
		binding.key43.setShift(sf);
		binding.key44.setShift(sf);
		binding.key45.setShift(sf);
		binding.key46.setShift(sf);
	}
	
	/**
	 * Overwrites the previous listener; null silences both handlers.
	 */
	public void setCallback(KeyboardListener keyboardListener) {
		callback = keyboardListener;
	}
	
	/**
	 * Gives the flag after the last handled press, for example false after any non-2ND key.
	 */
	public boolean isShifted() { return shifted; }
}
