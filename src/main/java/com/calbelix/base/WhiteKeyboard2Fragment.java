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

/**
 * Shows one keyboard layout and forwards key clicks to a KeyboardListener. Shift state is the
 * static field of KeyboardBaseFragment, shared with every keyboard fragment.
 */
public class WhiteKeyboard2Fragment extends KeyboardBaseFragment {

    ButtonSliderWhiteExBinding binding;
    int style;
    KeyboardListener listener;

    public WhiteKeyboard2Fragment() {
    }

    public static WhiteKeyboard2Fragment newInstance(int style, KeyboardListener keyListener) {

        WhiteKeyboard2Fragment f = new WhiteKeyboard2Fragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        f.setArguments(args);

        // The listener is held only on this instance, not in the arguments. A re-created instance
        // therefore has a null listener.
        f.listener = keyListener;


        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needs the arguments set by newInstance; the empty constructor leaves them null.
        style = getArguments()
                .getInt("style");
        // Not attached to container, because the fragment framework adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_slide_keyboard_2_white, container, false);


        // Must follow the inflate, since it reads the key views from binding.
        setupKeyListeners();

        return binding.getRoot();
    }

    // A Shift key toggles the shared shift state; any other key releases it.
    KeyClickListener keyListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View view, String label, String value) {
            // A null or empty label takes the non-Shift branch. Any label containing "Shift",
            // case-sensitive, counts as Shift.
            if (!TextUtils.isEmpty(label) && label.contains("Shift")) {
                shiftOn = !shiftOn;
                if (listener != null) {
                    // onShiftChanged comes first, so the new state is known when the press
                    // arrives.
                    listener.onShiftChanged(shiftOn);
                    listener.onKeyPressed(view, label, value);
                }
            } else {
                // onShiftChanged fires only if shift was on, so later keys send no extra events.
                if (shiftOn) {
                    shiftOn = false;
                    if (listener != null)
                        listener.onShiftChanged(shiftOn);
                }
                // Non-Shift keys always report an empty value.
                if (listener != null)
                    listener.onKeyPressed(view, label, "");
            }
        }
    };

    private void setupKeyListeners() {
        binding.c.setOnClickListenerEx(keyListener);
        binding.n.setOnClickListenerEx(keyListener);
        binding.y.setOnClickListenerEx(keyListener);
        binding.J.setOnClickListenerEx(keyListener);
        binding.M.setOnClickListenerEx(keyListener);
        binding.N.setOnClickListenerEx(keyListener);
        binding.O.setOnClickListenerEx(keyListener);
        binding.P.setOnClickListenerEx(keyListener);
        binding.Q.setOnClickListenerEx(keyListener);
        binding.d.setOnClickListenerEx(keyListener);
        binding.e.setOnClickListenerEx(keyListener);
        binding.f.setOnClickListenerEx(keyListener);
        binding.g.setOnClickListenerEx(keyListener);
        binding.h.setOnClickListenerEx(keyListener);
        binding.i.setOnClickListenerEx(keyListener);
        binding.j.setOnClickListenerEx(keyListener);
        binding.k.setOnClickListenerEx(keyListener);
        binding.l.setOnClickListenerEx(keyListener);
        binding.m.setOnClickListenerEx(keyListener);
        binding.o.setOnClickListenerEx(keyListener);
        binding.p.setOnClickListenerEx(keyListener);
        binding.q.setOnClickListenerEx(keyListener);
        binding.r.setOnClickListenerEx(keyListener);
        binding.s.setOnClickListenerEx(keyListener);
        binding.t.setOnClickListenerEx(keyListener);
        binding.u.setOnClickListenerEx(keyListener);
        binding.v.setOnClickListenerEx(keyListener);
        binding.w.setOnClickListenerEx(keyListener);
        binding.x.setOnClickListenerEx(keyListener);
        binding.z.setOnClickListenerEx(keyListener);
        binding.A.setOnClickListenerEx(keyListener);
        binding.B.setOnClickListenerEx(keyListener);
        binding.C.setOnClickListenerEx(keyListener);
        binding.D.setOnClickListenerEx(keyListener);
        binding.E.setOnClickListenerEx(keyListener);
        binding.F.setOnClickListenerEx(keyListener);
        binding.G.setOnClickListenerEx(keyListener);


        binding.H.setOnClickListenerEx(keyListener);

        binding.I.setOnClickListenerEx(keyListener);

        binding.K.setOnClickListenerEx(keyListener);
        binding.L.setOnClickListenerEx(keyListener);
    }

    /**
     * Never called inside this class, and it needs binding. Only these six keys are told of shift;
     * the other registered keys never are.
     */
    public void updateShiftState() {

        binding.g.setShift(shiftOn);
        binding.h.setShift(shiftOn);
        binding.i.setShift(shiftOn);

        binding.l.setShift(shiftOn);

        binding.m.setShift(shiftOn);
        binding.o.setShift(shiftOn);

    }

}
