/*
 * Shows one black keyboard page from a data-binding layout and sends each tap on its forty keys
 * through one click handler to an outside KeyboardListener. newInstance puts the style into the
 * arguments and the listener into a field. onCreateView then inflates the layout and wires the
 * keys, so the binding exists before any key setup. Shift state is the static shiftOn from
 * KeyboardBaseFragment, which every keyboard fragment shares. Taps change it, and updateShiftState
 * copies it onto the key views.
 */
package com.calbelix.base;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.KeypadBinding;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class BlackKeyboard1Fragment extends KeyboardBaseFragment {

    /**
     * Null until onCreateView assigns it, so setupKeyListeners and updateShiftState must not run
     * before then.
     */
    KeypadBinding binding;
    int style;
    /**
     * Held only in this field, not in the arguments Bundle. An instance rebuilt through the
     * no-argument constructor has it null, and the handler then changes shift state without
     * reporting anything.
     */
    KeyboardListener listener;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay;
     * newInstance is the normal way in.
     */
    public BlackKeyboard1Fragment() {
    }

    public static BlackKeyboard1Fragment newInstance(int style, KeyboardListener keyListener) {

        BlackKeyboard1Fragment f = new BlackKeyboard1Fragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        f.setArguments(args);

        f.listener = keyListener;


        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments() is non-null only when the instance came from newInstance, so a bare
        // constructor call fails here.
        style = getArguments()
                .getInt("style");
        // attachToRoot is false because the fragment framework adds the returned root to container
        // itself.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_slide_keyboard_1_black, container, false);


        // Must come after the inflate, since the key fields live on the binding.
        setupKeyListeners();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // A Shift key toggles the shared shift state; any other key releases it.
    KeyClickListener keyListener = new KeyClickListener() {
        // Example: with shift off, a tap on "Shift" sets shiftOn true, then sends
        // onShiftChanged(true) and onKeyPressed with the key's value. A tap on "a" next resets
        // shiftOn to false, sends onShiftChanged(false), then sends onKeyPressed(view, "a", "").
        // The test is a case-sensitive substring match, and a null or empty label takes the else
        // branch.
        @Override
        public void onKeyClick(View view, String label, String value) {
            if (!TextUtils.isEmpty(label) && label.contains("Shift")) {
                // Flipped even with no listener attached, so the shared state still changes.
                shiftOn = !shiftOn;
                if (listener != null) {
                    listener.onShiftChanged(shiftOn);
                    listener.onKeyPressed(view, label, value);
                }
            } else {
                // onShiftChanged fires only if shift was on, so typing with shift off sends no
                // extra events.
                if (shiftOn) {
                    shiftOn = false;
                    if (listener != null)
                        listener.onShiftChanged(shiftOn);
                }
                // Non-Shift keys always report an empty value, so receivers get only the label.
                if (listener != null)
                    listener.onKeyPressed(view, label, "");
            }
        }
    };

    /**
     * Registers the one handler on key1 through key40.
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
    }

    /**
     * onKeyClick changes shiftOn but leaves the key views alone; this method copies the flag onto
     * key1, key2, key4, key11 to key18 and key21 to key40. It skips key3, key5 to key10, key19 and
     * key20, and needs binding, so it works only after onCreateView.
     */
    public void updateShiftState() {
        binding.key1.setShift(shiftOn);
        binding.key2.setShift(shiftOn);
        binding.key4.setShift(shiftOn);

        binding.key11.setShift(shiftOn);
        binding.key12.setShift(shiftOn);
        binding.key13.setShift(shiftOn);
        binding.key14.setShift(shiftOn);
        binding.key15.setShift(shiftOn);

        binding.key16.setShift(shiftOn);
        binding.key17.setShift(shiftOn);
        binding.key18.setShift(shiftOn);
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
        binding.key40.setShift(shiftOn);
    }

}
