/*
 * Shows a 25-key keypad inflated from the black compact layout and turns taps into
 * KeyboardListener calls. The style number arrives through the arguments bundle, while the
 * listener is attached later through setKeyListener, which CompactKeyboardView calls after it
 * shows the fragment. Key wiring is posted so it runs after the view is returned. Every tap then
 * goes through keyPressListener, which keeps a one-shot shift flag: the 2ND key toggles it and
 * redraws all keys through applyShift, and any other key clears it before the event is forwarded.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.base.PlaceholderFragment;
import com.calbelix.binding.ScientificKeypadBinding;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class BlackKeyboardFragment extends PlaceholderFragment {

    /**
     * Generated binding for the inflated layout; it is null until onCreateView runs, so bindKeys
     * and applyShift must not be reached before that.
     */
    ScientificKeypadBinding binding;
    /**
     * Receiver for key events. It may stay null: every forwarding path checks for that and then
     * drops the event.
     */
    KeyboardListener onKeyListener;
    int keyboardStyle;
    /**
     * One-shot shift flag shared by keyPressListener and applyShift. It lives only in this
     * fragment object and starts off whenever a new instance is created.
     */
    boolean shiftOn = false;

    /**
     * Stores the style under "style" so it survives fragment re-creation. Only the style goes into
     * the bundle, so callers attach the listener with setKeyListener.
     */
    public static BlackKeyboardFragment newInstance(int keyboardStyle, KeyboardListener keyListener) {
        BlackKeyboardFragment keyboardFragment = new BlackKeyboardFragment();
        Bundle args = new Bundle();
        args.putInt("style", keyboardStyle);
        keyboardFragment.setArguments(args);
        return keyboardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments is non-null only when the fragment was built through newInstance.
        keyboardStyle = args.getInt("style");
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_compact_keyboard_black, container, false);

        // Posting through key2ND delays wiring until the view's message queue runs, after the view
        // has been returned; taps before that reach no listener.
        binding.key2ND.post(new Runnable() {
            @Override
            public void run() {
                bindKeys();
            }
        });

        return binding.getRoot();
    }

    /**
     * Attaches the same keyPressListener to all 25 keys. A new key needs a line here and in
     * applyShift to take part in both clicks and shift.
     */
    protected void bindKeys() {
        binding.key2ND.setOnClickListenerEx(keyPressListener);
        binding.key2.setOnClickListenerEx(keyPressListener);
        binding.key3.setOnClickListenerEx(keyPressListener);
        binding.key4.setOnClickListenerEx(keyPressListener);
        binding.key5.setOnClickListenerEx(keyPressListener);
        binding.key6.setOnClickListenerEx(keyPressListener);
        binding.key7.setOnClickListenerEx(keyPressListener);
        binding.key8.setOnClickListenerEx(keyPressListener);
        binding.key9.setOnClickListenerEx(keyPressListener);
        binding.key10.setOnClickListenerEx(keyPressListener);
        binding.key11.setOnClickListenerEx(keyPressListener);
        binding.key12.setOnClickListenerEx(keyPressListener);
        binding.key13.setOnClickListenerEx(keyPressListener);
        binding.key14.setOnClickListenerEx(keyPressListener);
        binding.key15.setOnClickListenerEx(keyPressListener);
        binding.key16.setOnClickListenerEx(keyPressListener);
        binding.key17.setOnClickListenerEx(keyPressListener);
        binding.key18.setOnClickListenerEx(keyPressListener);
        binding.key19.setOnClickListenerEx(keyPressListener);
        binding.key20.setOnClickListenerEx(keyPressListener);
        binding.key21.setOnClickListenerEx(keyPressListener);
        binding.key22.setOnClickListenerEx(keyPressListener);
        binding.key23.setOnClickListenerEx(keyPressListener);
        binding.key24.setOnClickListenerEx(keyPressListener);
        binding.key25.setOnClickListenerEx(keyPressListener);
    }

    KeyClickListener keyPressListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View key, String keyCode, String keyName) {
            // 2ND branch: with shift off, a tap on 2ND turns it on, redraws all keys shifted and
            // forwards 2ND's own keyName. A second tap turns it off again.
            if (key.getId() == KeyboardResources.Id.key2ND){
                shiftOn = !shiftOn;
                applyShift(shiftOn);
                if (onKeyListener!=null){
                    onKeyListener.onKeyPressed(key, keyCode, keyName);
                }
            } else {
                // Shift is cleared before the key is forwarded, so the sequence 2ND then key5
                // sends both events and leaves the pad unshifted. The keyName is sent empty here,
                // so only the key code carries the key's meaning.
                if (shiftOn){
                    shiftOn = false;
                    applyShift(shiftOn);
                }
                if (onKeyListener!=null){
                    onKeyListener.onKeyPressed(key, keyCode, "");
                }
            }
        }
    };

    /**
     * Pushes one shift value onto all 25 keys, 2ND included, so they all render the same state.
     * The parameter shadows the field of the same name.
     */
    protected void applyShift(boolean shiftOn) {
        binding.key2ND.setShift(shiftOn);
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
    }

    /**
     * A new listener only affects taps from now on; no events are queued while none is set.
     */
    public void setKeyListener(KeyboardListener onKeyListener){
        this.onKeyListener = onKeyListener;
    }

    /**
     * Maps the four arrow button ids to the fixed key codes "LEFT", "UP", "RIGHT" and "DOWN" with
     * an empty name. A view with any other id sends nothing.
     */
    View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onKeyListener!=null){
                if (v.getId()==KeyboardResources.Id.btnLeft){
                    onKeyListener.onKeyPressed(v, "LEFT", "");
                } else if (v.getId()==KeyboardResources.Id.btnUp){
                    onKeyListener.onKeyPressed(v, "UP", "");
                } else if (v.getId()==KeyboardResources.Id.btnRight){
                    onKeyListener.onKeyPressed(v, "RIGHT", "");
                } else if (v.getId()==KeyboardResources.Id.btnDown){
                    onKeyListener.onKeyPressed(v, "DOWN", "");
                }
            }
        }
    };
}
