/*
 * Shows the fourth black keyboard page, whose thirty-nine keys are bound as key1Button through
 * key39Button, and sends each tap through one handler to an outside KeyboardListener. newInstance
 * stores the style in the arguments and the listener in a field. onCreateView reads the style,
 * inflates the layout, then attaches the handler to the keys; the binding must exist before that
 * last step. Shift state lives in the static shiftOn of KeyboardBaseFragment and is shared by
 * every keyboard fragment. Taps change it, and updateShiftState copies it onto the key views.
 */
package com.calbelix.base;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.SliderKeypadBinding;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class BlackKeyboard4Fragment extends KeyboardBaseFragment {

    /**
     * Null until onCreateView inflates the layout, so the key methods below depend on that call
     * having happened.
     */
    SliderKeypadBinding binding;
    int style;
    /**
     * Only newInstance sets this; it is not saved in the arguments, so a recreated instance keeps
     * it null and every notification below is skipped.
     */
    KeyboardListener listener;

    /**
     * Kept public and empty because Android rebuilds fragments through it; newInstance is the
     * intended factory.
     */
    public BlackKeyboard4Fragment() {
    }

    public static BlackKeyboard4Fragment newInstance(int style, KeyboardListener keyListener) {

        BlackKeyboard4Fragment f = new BlackKeyboard4Fragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        f.setArguments(args);

        f.listener = keyListener;


        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments() holds the style only when newInstance created the instance; otherwise
        // this line fails with a null Bundle.
        style = getArguments()
                .getInt("style");
        // false keeps the inflater from adding the view to container, which the fragment framework
        // does with the returned root.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_slide_keyboard_4_black, container, false);


        // Placed after inflation because the buttons are reached through binding.
        setupKeyListeners();

        return binding.getRoot();
    }

    // A Shift key toggles the shared shift state; any other key releases it.
    KeyClickListener keyListener = new KeyClickListener() {
        // Example: shift off, a tap on a key labelled "Shift" makes shiftOn true and reports
        // onShiftChanged(true) and then onKeyPressed with the key's value. A second "Shift" tap
        // flips it back to false the same way. Any other label, including null or empty, clears
        // shift if set and reports onKeyPressed(view, label, "").
        @Override
        public void onKeyClick(View view, String label, String value) {
            if (!TextUtils.isEmpty(label) && label.contains("Shift")) {
                // Toggles the static flag, so the new state is visible to every other keyboard
                // fragment, not just this one.
                shiftOn = !shiftOn;
                if (listener != null) {
                    listener.onShiftChanged(shiftOn);
                    listener.onKeyPressed(view, label, value);
                }
            } else {
                // Only a real on-to-off change is reported, avoiding an onShiftChanged(false) on
                // each ordinary key.
                if (shiftOn) {
                    shiftOn = false;
                    if (listener != null)
                        listener.onShiftChanged(shiftOn);
                }
                // Ordinary keys always report an empty value regardless of what the key supplied.
                if (listener != null)
                    listener.onKeyPressed(view, label, "");
            }
        }
    };

    /**
     * Gives key1Button through key39Button the same handler; the inflated layout must define all
     * thirty-nine.
     */
    private void setupKeyListeners() {
        binding.key1Button.setOnClickListenerEx(keyListener);
        binding.key2Button.setOnClickListenerEx(keyListener);
        binding.key3Button.setOnClickListenerEx(keyListener);
        binding.key4Button.setOnClickListenerEx(keyListener);
        binding.key5Button.setOnClickListenerEx(keyListener);
        binding.key6Button.setOnClickListenerEx(keyListener);
        binding.key7Button.setOnClickListenerEx(keyListener);
        binding.key8Button.setOnClickListenerEx(keyListener);
        binding.key9Button.setOnClickListenerEx(keyListener);
        binding.key10Button.setOnClickListenerEx(keyListener);
        binding.key11Button.setOnClickListenerEx(keyListener);
        binding.key12Button.setOnClickListenerEx(keyListener);
        binding.key13Button.setOnClickListenerEx(keyListener);
        binding.key14Button.setOnClickListenerEx(keyListener);
        binding.key15Button.setOnClickListenerEx(keyListener);
        binding.key16Button.setOnClickListenerEx(keyListener);
        binding.key17Button.setOnClickListenerEx(keyListener);
        binding.key18Button.setOnClickListenerEx(keyListener);
        binding.key19Button.setOnClickListenerEx(keyListener);
        binding.key20Button.setOnClickListenerEx(keyListener);
        binding.key21Button.setOnClickListenerEx(keyListener);
        binding.key22Button.setOnClickListenerEx(keyListener);
        binding.key23Button.setOnClickListenerEx(keyListener);
        binding.key24Button.setOnClickListenerEx(keyListener);
        binding.key25Button.setOnClickListenerEx(keyListener);
        binding.key26Button.setOnClickListenerEx(keyListener);
        binding.key27Button.setOnClickListenerEx(keyListener);
        binding.key28Button.setOnClickListenerEx(keyListener);
        binding.key29Button.setOnClickListenerEx(keyListener);
        binding.key30Button.setOnClickListenerEx(keyListener);
        binding.key31Button.setOnClickListenerEx(keyListener);
        binding.key32Button.setOnClickListenerEx(keyListener);
        binding.key33Button.setOnClickListenerEx(keyListener);
        binding.key34Button.setOnClickListenerEx(keyListener);
        binding.key35Button.setOnClickListenerEx(keyListener);
        binding.key36Button.setOnClickListenerEx(keyListener);
        binding.key37Button.setOnClickListenerEx(keyListener);


        binding.key38Button.setOnClickListenerEx(keyListener);

        binding.key39Button.setOnClickListenerEx(keyListener);
    }

    /**
     * Applies shiftOn to key1Button, key2Button, key4Button, key11Button to key18Button and
     * key21Button to key39Button. Key3Button, key5Button to key10Button, key19Button and
     * key20Button keep their look. Key taps do not call it, so it must be called after a change,
     * and only once binding is set.
     */
    public void updateShiftState() {
        binding.key1Button.setShift(shiftOn);
        binding.key2Button.setShift(shiftOn);
        binding.key4Button.setShift(shiftOn);

        binding.key11Button.setShift(shiftOn);
        binding.key12Button.setShift(shiftOn);
        binding.key13Button.setShift(shiftOn);
        binding.key14Button.setShift(shiftOn);
        binding.key15Button.setShift(shiftOn);

        binding.key16Button.setShift(shiftOn);
        binding.key17Button.setShift(shiftOn);
        binding.key18Button.setShift(shiftOn);
        binding.key21Button.setShift(shiftOn);
        binding.key22Button.setShift(shiftOn);
        binding.key23Button.setShift(shiftOn);
        binding.key24Button.setShift(shiftOn);
        binding.key25Button.setShift(shiftOn);
        binding.key26Button.setShift(shiftOn);
        binding.key27Button.setShift(shiftOn);
        binding.key28Button.setShift(shiftOn);
        binding.key29Button.setShift(shiftOn);
        binding.key30Button.setShift(shiftOn);

        binding.key31Button.setShift(shiftOn);
        binding.key32Button.setShift(shiftOn);
        binding.key33Button.setShift(shiftOn);
        binding.key34Button.setShift(shiftOn);
        binding.key35Button.setShift(shiftOn);
        binding.key36Button.setShift(shiftOn);
        binding.key37Button.setShift(shiftOn);
        binding.key38Button.setShift(shiftOn);
        binding.key39Button.setShift(shiftOn);
    }

}
