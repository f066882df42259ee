/*
 * Builds a dark-styled keypad fragment from a data-binding layout and passes its key and
 * arrow-button presses to a KeyboardListener. onCreateView inflates the layout and posts bindKeys,
 * which attaches keyHandler to every key and buttonListener to six arrow buttons. keyHandler keeps
 * a one-shot shift flag: the 2ND key flips it, any other key clears it, and applyShift pushes the
 * flag to each key. Both handlers read the shared callback field, which only setCallback assigns;
 * while it is null, presses still change the shift state but no listener is told.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.base.PlaceholderFragment;
import com.calbelix.binding.KeypadBinding3;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class BlackKeyboardFragment2 extends PlaceholderFragment {
	int			            style;
	KeypadBinding3          binding;
    KeyboardListener		callback;
	/**
	 * True only between a 2ND press and the next key press or the next 2ND press.
	 */
	boolean					shifted		= false;
	
	public BlackKeyboardFragment2() {
	};

	/**
	 * Puts style into the arguments Bundle, which the framework keeps with the fragment;
	 * onCreateView reads it back under the same "style" key.
	 */
	public static BlackKeyboardFragment2 newInstance(
			int style, 
			KeyboardListener callback 
			) {
		BlackKeyboardFragment2 fragment = new BlackKeyboardFragment2();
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

		// Depends on the fragment having been made through newInstance; without arguments,
		// getArguments() returns null and this line throws.
		style = getArguments().getInt("style");

        // attachToParent is false because the fragment manager adds the returned root view to
        // container itself.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.layout.view_static_keyboard_black, container, false);

        // View.post queues bindKeys on the UI thread to run later, so listeners exist only once
        // that runnable has run; taps before then reach no handler.
        binding.key1.post(new Runnable() {
            @Override
            public void run() {
                bindKeys();
            }
        });

        return binding.getRoot();
	}

	/**
	 * All keys share keyHandler, with 2ND wired in the slot between key5 and key7, so shift logic
	 * lives in one place. Data binding generates the fields btnDownExtra and btnUpExtra from the
	 * ids btnDown_Extra and btnUp_Extra, which buttonListener compares against.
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
		
		binding.btnDown.setOnClickListener(buttonListener);
		binding.btnDownExtra.setOnClickListener(buttonListener);
		binding.btnLeft.setOnClickListener(buttonListener);
		binding.btnRight.setOnClickListener(buttonListener);
		binding.btnUp.setOnClickListener(buttonListener);
		binding.btnUpExtra.setOnClickListener(buttonListener);
	}
	
	KeyClickListener keyHandler = new KeyClickListener() {
		@Override 
		public void onKeyClick(View v, String id, String txt)
		{
			// The 2ND key toggles shift; any other key press releases it.
			if (v.getId() == KeyboardResources.id.key2ND)
			{
				// Example: shifted is false, 2ND makes it true and all keys are shifted; a second
				// 2ND makes it false again.
				shifted = !shifted;
				applyShift(shifted);
				// Only the 2ND press passes txt through; every other key reports empty text.
				if (callback != null)
					callback.onKeyPressed(v, id, txt);
				return;
			}
			
			// The guard skips the full applyShift pass when shift is already off.
			if (shifted)
			{
				shifted = false;
				applyShift(shifted);
			}
			
			if (callback != null)
				callback.onKeyPressed(v, id, "");
		}
	};
	
	/**
	 * Turns each arrow button into a direction id; the else-if chain stops at the first match, and
	 * a view matching no branch sends nothing.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (callback == null) return;
            if (v.getId() == KeyboardResources.id.btnLeft)
                callback.onKeyPressed(v, "LEFT", "");
            else if (v.getId() == KeyboardResources.id.btnUp || v.getId() == KeyboardResources.id.btnUp_Extra)
                callback.onKeyPressed(v, "UP", "");
            else if (v.getId() == KeyboardResources.id.btnRight)
                callback.onKeyPressed(v, "RIGHT", "");
            else if (v.getId() == KeyboardResources.id.btnDown || v.getId() == KeyboardResources.id.btnDown_Extra)
                callback.onKeyPressed(v, "DOWN", "");
		}
	};

	/**
	 * Sets the same flag on key1 to key5 and key7 to key46; key2ND is not in this list, so its own
	 * shift state is never changed here.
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
	 * Replaces any earlier listener; passing null stops both handlers from reporting.
	 */
	public void setCallback(KeyboardListener keyboardListener) {
		callback = keyboardListener;
	}
	
	/**
	 * Reflects the last handled press, for example true right after a single 2ND press.
	 */
	public boolean isShifted() { return shifted; }
}
