/*
 * Shows the second white keyboard page, with forty-one keys, and routes each tap through one click
 * handler to an outside KeyboardListener. newInstance stores the style in the arguments and the
 * listener in a field. onCreateView inflates the layout and then wires the keys, in that order.
 * Shift state is the static shiftOn shared through KeyboardBaseFragment with all keyboard
 * fragments. Taps change it, while updateShiftState shows it on only six keys.
 */
package com.calbelix.base;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.ButtonSliderWhiteExBinding;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class WhiteKeyboard2Fragment extends KeyboardBaseFragment {

    /**
     * Null before onCreateView; key setup and updateShiftState read it.
     */
    ButtonSliderWhiteExBinding binding;
    int style;
    /**
     * Held outside the arguments, so a recreated instance has it null and taps go unreported while
     * shiftOn still changes.
     */
    KeyboardListener listener;

    /**
     * Must remain for Android's fragment recreation; use newInstance otherwise.
     */
    public WhiteKeyboard2Fragment() {
    }

    public static WhiteKeyboard2Fragment newInstance(int style, KeyboardListener keyListener) {

        WhiteKeyboard2Fragment f = new WhiteKeyboard2Fragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        f.setArguments(args);

        f.listener = keyListener;


        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needs the arguments set by newInstance; a bare instance has none.
        style = getArguments()
                .getInt("style");
        // Left unattached; the framework attaches the returned root to container.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_slide_keyboard_2_white, container, false);


        setupKeyListeners();

        return binding.getRoot();
    }

    // A Shift key toggles the shared shift state; any other key releases it.
    KeyClickListener keyListener = new KeyClickListener() {
        // Example: shift on, a tap on "Space" sets shiftOn false, sends onShiftChanged(false),
        // then onKeyPressed(view, "Space", ""). A tap on "Shift" would instead flip shiftOn to
        // false and forward the key's value. A null or empty label counts as a non-Shift key.
        @Override
        public void onKeyClick(View view, String label, String value) {
            if (!TextUtils.isEmpty(label) && label.contains("Shift")) {
                shiftOn = !shiftOn;
                if (listener != null) {
                    listener.onShiftChanged(shiftOn);
                    listener.onKeyPressed(view, label, value);
                }
            } else {
                // Clears shift after one non-Shift key, reporting only an actual change.
                if (shiftOn) {
                    shiftOn = false;
                    if (listener != null)
                        listener.onShiftChanged(shiftOn);
                }
                // Non-Shift keys always send an empty value.
                if (listener != null)
                    listener.onKeyPressed(view, label, "");
            }
        }
    };

    /**
     * Wires key1 through key41 to the shared handler.
     */
    private void setupKeyListeners() {
        binding.key1.setOnClickListenerEx(keyListener);
        binding.key2.setOnClickListenerEx(keyListener);
        binding.key3.setOnClickListenerEx(keyListener);
        binding.key4.setOnClickListenerEx(keyListener);
        binding.key5.setOnClickListenerEx(keyListener);
        binding.key6.setOnClickListenerEx(keyListener);
        binding.key7.setOnClickListenerEx(keyListener);
        binding.key8.setOnClickListenerEx(keyListener);
        binding.key9.setOnClickListenerEx(keyListener);
        binding.key10.setOnClickListenerEx(keyListener);
        binding.key11.setOnClickListenerEx(keyListener);
        binding.key12.setOnClickListenerEx(keyListener);
        binding.key13.setOnClickListenerEx(keyListener);
        binding.key14.setOnClickListenerEx(keyListener);
        binding.key15.setOnClickListenerEx(keyListener);
        binding.key16.setOnClickListenerEx(keyListener);
        binding.key17.setOnClickListenerEx(keyListener);
        binding.key18.setOnClickListenerEx(keyListener);
        binding.key19.setOnClickListenerEx(keyListener);
        binding.key20.setOnClickListenerEx(keyListener);
        binding.key21.setOnClickListenerEx(keyListener);
        binding.key22.setOnClickListenerEx(keyListener);
        binding.key23.setOnClickListenerEx(keyListener);
        binding.key24.setOnClickListenerEx(keyListener);
        binding.key25.setOnClickListenerEx(keyListener);
        binding.key26.setOnClickListenerEx(keyListener);
        binding.key27.setOnClickListenerEx(keyListener);
        binding.key28.setOnClickListenerEx(keyListener);
        binding.key29.setOnClickListenerEx(keyListener);
        binding.key30.setOnClickListenerEx(keyListener);
        binding.key31.setOnClickListenerEx(keyListener);
        binding.key32.setOnClickListenerEx(keyListener);
        binding.key33.setOnClickListenerEx(keyListener);
        binding.key34.setOnClickListenerEx(keyListener);
        binding.key35.setOnClickListenerEx(keyListener);
        binding.key36.setOnClickListenerEx(keyListener);
        binding.key37.setOnClickListenerEx(keyListener);


        binding.key38.setOnClickListenerEx(keyListener);

        binding.key39.setOnClickListenerEx(keyListener);

        binding.key40.setOnClickListenerEx(keyListener);
        binding.key41.setOnClickListenerEx(keyListener);
    }

    /**
     * Applies shiftOn to only six keys: key13, key14, key15, key18, key19 and key20; all others
     * keep their look. It must run after onCreateView and after each shift change, since the
     * handler does not call it.
     */
    public void updateShiftState() {

        binding.key13.setShift(shiftOn);
        binding.key14.setShift(shiftOn);
        binding.key15.setShift(shiftOn);

        binding.key18.setShift(shiftOn);

        binding.key19.setShift(shiftOn);
        binding.key20.setShift(shiftOn);

    }

}
