package com.calbelix.base;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.ButtonSliderExBinding;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

/**
 * Shows one keyboard layout and forwards key clicks to a KeyboardListener. Shift state is the
 * static field of KeyboardBaseFragment, shared with every other keyboard fragment.
 */
public class BlackKeyboard2Fragment extends KeyboardBaseFragment {

    ButtonSliderExBinding binding;
    int style;
    KeyboardListener listener;

    public BlackKeyboard2Fragment() {
    }

    public static BlackKeyboard2Fragment newInstance(int style, KeyboardListener keyListener) {

        BlackKeyboard2Fragment f = new BlackKeyboard2Fragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        f.setArguments(args);

        // The listener is kept only on this instance, not in the arguments. An instance re-created
        // through the empty constructor therefore has a null listener.
        f.listener = keyListener;


        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needs the arguments set by newInstance; the empty constructor leaves them null.
        style = getArguments()
                .getInt("style");
        // Not attached to container here, because the fragment framework adds the returned root
        // view itself.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_slide_keyboard_2_black, container, false);


        // Must follow the inflate, because it reads the key views from binding.
        setupKeyListeners();

        return binding.getRoot();
    }

    // A Shift key toggles the shared shift state; any other key releases it.
    KeyClickListener keyListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View view, String label, String value) {
            // A null or empty label takes the non-Shift branch. Any label containing "Shift",
            // case-sensitive, is treated as Shift.
            if (!TextUtils.isEmpty(label) && label.contains("Shift")) {
                shiftOn = !shiftOn;
                if (listener != null) {
                    // onShiftChanged is sent first, so the new state is known when the press
                    // arrives.
                    listener.onShiftChanged(shiftOn);
                    listener.onKeyPressed(view, label, value);
                }
            } else {
                // onShiftChanged fires only if shift was on, so further keys send no extra change
                // events.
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

    /**
     * Every key shares one keyListener. A key left out here gets no click handling.
     */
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
     * Never called inside this class. It needs binding, so call it only after onCreateView. Keys
     * registered above but not listed here are never told of shift.
     */
    public void updateShiftState() {
        binding.c.setShift(shiftOn);
        binding.n.setShift(shiftOn);
        binding.J.setShift(shiftOn);

        binding.e.setShift(shiftOn);
        binding.f.setShift(shiftOn);
        binding.g.setShift(shiftOn);
        binding.h.setShift(shiftOn);
        binding.i.setShift(shiftOn);

        binding.j.setShift(shiftOn);
        binding.k.setShift(shiftOn);
        binding.l.setShift(shiftOn);
        binding.m.setShift(shiftOn);
        binding.o.setShift(shiftOn);
        binding.p.setShift(shiftOn);
        binding.q.setShift(shiftOn);
        binding.r.setShift(shiftOn);
        binding.s.setShift(shiftOn);
        binding.t.setShift(shiftOn);
        binding.u.setShift(shiftOn);
        binding.v.setShift(shiftOn);
        binding.w.setShift(shiftOn);
        binding.x.setShift(shiftOn);
        binding.z.setShift(shiftOn);

        binding.A.setShift(shiftOn);
        binding.B.setShift(shiftOn);
        binding.C.setShift(shiftOn);
        binding.D.setShift(shiftOn);
        binding.E.setShift(shiftOn);
        binding.F.setShift(shiftOn);
        binding.G.setShift(shiftOn);
        binding.H.setShift(shiftOn);
        binding.I.setShift(shiftOn);
        binding.K.setShift(shiftOn);
        binding.L.setShift(shiftOn);
    }

}
