/*
 * Holds one static shift flag shared by every keyboard fragment subclass, readable through
 * isShiftOn.
 */
package com.calbelix.base;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class KeyboardBaseFragment extends Fragment {

    public static boolean shiftOn = false;

    public KeyboardBaseFragment() {
    }

    public static boolean isShiftOn() {
        return shiftOn;
    }
}
