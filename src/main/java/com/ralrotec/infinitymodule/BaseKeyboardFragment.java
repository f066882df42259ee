/*
 * Shows a calculator keypad with a base picker and an overlay of base keys, and turns each tap
 * into a string key sent to a KeyboardListener. The layout id travels in the fragment arguments.
 * onCreateView inflates that layout once, and initViews finds the key views, fills two maps from
 * key string to view and calls bindListeners. Primary keys go to onKeyInput, overlay keys and
 * BIN/OCT/DEC/HEX go to onFunctionKeyInput as "BASEnn" strings, and picker moves go to
 * onBaseChanged. The listener must be set before the view is created, because bindListeners wires
 * these callbacks only if keyListener is non-null at that moment.
 */
package com.ralrotec.infinitymodule;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import com.synovel.app.AppResources;

public class BaseKeyboardFragment extends Fragment {
    /**
     * Each callback receives a plain string such as "7", "AC" or "BASE16", never a numeric
     * position, even where the parameter is called index.
     */
    public interface KeyboardListener {
        void onBaseChanged(String index);
        void onFunctionKeyInput(String index);
        void onKeyInput(String key);
    }

    /**
     * Position i stands for radix i + 2, so the array index is both the picker value and the valid
     * range of selectedIndex, 0 to 14.
     */
    protected static final String[] BASE_NAMES = new String[] {
            "02 Binary", "03 Ternary", "04 Quaternary", "05 Quinary", "06 Senary",
            "07 Septenary", "08 Octal", "09 Nonary", "10 Decimal", "11 Undecimal",
            "12 Doudecimal", "13 Tridecimal", "14 Quattuordecimal", "15 Pentadecimal",
            "16 Hexadecimal"
    };

    protected View rootView;
    protected TextView baseToggleView, secondBackView;
    protected ConstraintLayout secondBaseView;
    protected NumberPicker basePicker;
    protected HashMap<String, View> primaryKeyViews, secondaryKeyViews;
    protected KeyboardListener keyListener;
    /**
     * Holds a base chosen before the view exists, so initViews can apply it when it builds the
     * picker.
     */
    protected int selectedIndex = 0;

    public static BaseKeyboardFragment newThemedInstance(boolean isDarkTheme)
    {
        // Both branches return a BaseKeyboardFragment that differs only in the layout id stored in
        // its arguments.
        if (isDarkTheme)
            return newInstance(AppResources.LayoutIds.base_keyboard_portrait_dark);
        return newInstance(AppResources.LayoutIds.base_keyboard_portrait_light);
    }

    public static BaseKeyboardFragment newInstance(int layoutId)
    {
        // Uses the implicit no-argument constructor and passes the layout through arguments, which
        // the framework keeps when it rebuilds the fragment.
        BaseKeyboardFragment fragment = new BaseKeyboardFragment();

        fragment.setLayoutId(layoutId);

        return fragment;
    }

    protected void setLayoutId(int layoutId)
    {
        Bundle args = new Bundle();

        // onCreateView reads back this same "layout_id" key, so setLayoutId has to run before the
        // view is created.
        args.putInt("layout_id", layoutId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater localFlater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached, so later calls return the same view and initViews, with its
        // listener binding, runs only once per instance.
        if (rootView == null) {
            rootView = localFlater.inflate(getArguments().getInt(("layout_id")), container, false);

            initViews();
        }

        return rootView;
    }

    public void setKeyListener(KeyboardListener listener)
    {
        keyListener = listener;
    }

    public void setBaseIndex(int index)
    {
        int maxIndex = BASE_NAMES.length - 1;

        // Example: setBaseIndex(14) selects "16 Hexadecimal", while 15 or -1 throws.
        if (index < 0 || index > maxIndex) {
            throw new InvalidParameterException(String.format("Index out of range [%d, %d]", 0, maxIndex));
        }

        selectedIndex = index;
        // Before onCreateView the picker is still null, so the index waits in selectedIndex until
        // initViews applies it.
        if (basePicker != null) {
            basePicker.setValue(index);
        }
    }

    /**
     * The map keys are the exact strings passed to the listener, so renaming a key changes what
     * onKeyInput or onFunctionKeyInput receives.
     */
    protected void initViews()
    {
        basePicker = rootView.findViewById(AppResources.IdRes.basePickerMain);
        // The range and labels are set first, so the picker shows the BASE_NAMES entries for
        // values 0 to 14. Wrapping is off, so scrolling stops at Binary and at Hexadecimal.
        basePicker.setMinValue(0);
        basePicker.setMaxValue(BASE_NAMES.length - 1);
        basePicker.setDisplayedValues(BASE_NAMES);
        basePicker.setWrapSelectorWheel(false);
        basePicker.setValue(selectedIndex);

        baseToggleView = rootView.findViewById(AppResources.IdRes.normalKeyBase);
        secondBaseView = rootView.findViewById(AppResources.IdRes.secondBaseView);
        secondBackView = rootView.findViewById(AppResources.IdRes.secondKeyBack);

        // The map keys, not the view ids, are what the listener later receives, so they must stay
        // in step with the caller's handling.
        primaryKeyViews = new HashMap<>();
        secondaryKeyViews = new HashMap<>();

        primaryKeyViews.put("Redo", rootView.findViewById(AppResources.IdRes.normalKeyRedo));
        primaryKeyViews.put("Up", rootView.findViewById(AppResources.IdRes.normalKeyUp));
        primaryKeyViews.put("Undo", rootView.findViewById(AppResources.IdRes.normalKeyUndo));
        primaryKeyViews.put("AC", rootView.findViewById(AppResources.IdRes.normalKeyAC));
        primaryKeyViews.put("2s", rootView.findViewById(AppResources.IdRes.normalKey2s));
        primaryKeyViews.put("Left", rootView.findViewById(AppResources.IdRes.normalKeyLeft));
        primaryKeyViews.put("Down", rootView.findViewById(AppResources.IdRes.normalKeyDown));
        primaryKeyViews.put("Right", rootView.findViewById(AppResources.IdRes.normalKeyRight));
        primaryKeyViews.put("Del", rootView.findViewById(AppResources.IdRes.normalKeyDel));
        // BIN/OCT/DEC/HEX go in the secondary map, not the primary one. bindListeners() then
        // reports them through onFunctionKeyInput as BASE keys rather than through onKeyInput.
        secondaryKeyViews.put("BIN", rootView.findViewById(AppResources.IdRes.normalKeyBIN));
        secondaryKeyViews.put("OCT", rootView.findViewById(AppResources.IdRes.normalKeyOCT));
        secondaryKeyViews.put("DEC", rootView.findViewById(AppResources.IdRes.normalKeyDEC));
        secondaryKeyViews.put("HEX", rootView.findViewById(AppResources.IdRes.normalKeyHEX));
        primaryKeyViews.put("NOT", rootView.findViewById(AppResources.IdRes.normalKeyNOT));
        primaryKeyViews.put("D", rootView.findViewById(AppResources.IdRes.normalKeyD));
        primaryKeyViews.put("E", rootView.findViewById(AppResources.IdRes.normalKeyE));
        primaryKeyViews.put("F", rootView.findViewById(AppResources.IdRes.normalKeyF));
        primaryKeyViews.put("(", rootView.findViewById(AppResources.IdRes.normalKeyLeftPar));
        primaryKeyViews.put(")", rootView.findViewById(AppResources.IdRes.normalKeyRightPar));
        primaryKeyViews.put("A", rootView.findViewById(AppResources.IdRes.normalKeyA));
        primaryKeyViews.put("B", rootView.findViewById(AppResources.IdRes.normalKeyB));
        primaryKeyViews.put("C", rootView.findViewById(AppResources.IdRes.normalKeyC));
        primaryKeyViews.put("<<", rootView.findViewById(AppResources.IdRes.normalKeyLeftShift));
        primaryKeyViews.put(">>", rootView.findViewById(AppResources.IdRes.normalKeyRightShift));
        primaryKeyViews.put("7", rootView.findViewById(AppResources.IdRes.normalKey7));
        primaryKeyViews.put("8", rootView.findViewById(AppResources.IdRes.normalKey8));
        primaryKeyViews.put("9", rootView.findViewById(AppResources.IdRes.normalKey9));
        primaryKeyViews.put("\u00D7", rootView.findViewById(AppResources.IdRes.normalKeyMulOp));  // ×
        primaryKeyViews.put("\u00F7", rootView.findViewById(AppResources.IdRes.normalKeyDivOp));  // ÷
        primaryKeyViews.put("4", rootView.findViewById(AppResources.IdRes.normalKey4));
        primaryKeyViews.put("5", rootView.findViewById(AppResources.IdRes.normalKey5));
        primaryKeyViews.put("6", rootView.findViewById(AppResources.IdRes.normalKey6));
        primaryKeyViews.put("+", rootView.findViewById(AppResources.IdRes.normalKeyPlusOp));
        primaryKeyViews.put("\u2212", rootView.findViewById(AppResources.IdRes.normalKeyMinusOp));  // −
        primaryKeyViews.put("1", rootView.findViewById(AppResources.IdRes.normalKey1));
        primaryKeyViews.put("2", rootView.findViewById(AppResources.IdRes.normalKey2));
        primaryKeyViews.put("3", rootView.findViewById(AppResources.IdRes.normalKey3));
        primaryKeyViews.put("MOD", rootView.findViewById(AppResources.IdRes.normalKeyMOD));
        primaryKeyViews.put("Equal", rootView.findViewById(AppResources.IdRes.EqualKey));
        primaryKeyViews.put("Res", rootView.findViewById(AppResources.IdRes.ResKey));
        primaryKeyViews.put("0", rootView.findViewById(AppResources.IdRes.normalKey0));
        primaryKeyViews.put("OR", rootView.findViewById(AppResources.IdRes.normalKeyOR));
        primaryKeyViews.put("AND", rootView.findViewById(AppResources.IdRes.normalKeyAND));
        primaryKeyViews.put("XOR", rootView.findViewById(AppResources.IdRes.normalKeyXOR));

        // These menu keys sit in the primary map, so they arrive through onKeyInput as "MainMenu",
        // "ConverterMenu" or "ConstantMenu".
        primaryKeyViews.put("MainMenu", rootView.findViewById(AppResources.IdRes.menuKeyMain));
        primaryKeyViews.put("ConverterMenu", rootView.findViewById(AppResources.IdRes.menuKeyConverter));
        primaryKeyViews.put("ConstantMenu", rootView.findViewById(AppResources.IdRes.menuKeyConstant));

        // These keys are passed to onFunctionKeyInput unchanged. Their "BASEnn" form must match
        // what baseKey() produces.
        secondaryKeyViews.put("BASE02", rootView.findViewById(AppResources.IdRes.secondKey11));
        secondaryKeyViews.put("BASE03", rootView.findViewById(AppResources.IdRes.secondKey12));
        secondaryKeyViews.put("BASE04", rootView.findViewById(AppResources.IdRes.secondKey13));
        secondaryKeyViews.put("BASE05", rootView.findViewById(AppResources.IdRes.secondKey14));
        secondaryKeyViews.put("BASE06", rootView.findViewById(AppResources.IdRes.secondKey15));
        secondaryKeyViews.put("BASE07", rootView.findViewById(AppResources.IdRes.secondKey21));
        secondaryKeyViews.put("BASE08", rootView.findViewById(AppResources.IdRes.secondKey22));
        secondaryKeyViews.put("BASE09", rootView.findViewById(AppResources.IdRes.secondKey23));
        secondaryKeyViews.put("BASE10", rootView.findViewById(AppResources.IdRes.secondKey24));
        secondaryKeyViews.put("BASE11", rootView.findViewById(AppResources.IdRes.secondKey25));
        secondaryKeyViews.put("BASE12", rootView.findViewById(AppResources.IdRes.secondKey31));
        secondaryKeyViews.put("BASE13", rootView.findViewById(AppResources.IdRes.secondKey32));
        secondaryKeyViews.put("BASE14", rootView.findViewById(AppResources.IdRes.secondKey33));
        secondaryKeyViews.put("BASE15", rootView.findViewById(AppResources.IdRes.secondKey34));
        secondaryKeyViews.put("BASE16", rootView.findViewById(AppResources.IdRes.secondKey35));

        // Runs last because bindListeners reads the views and both maps filled above.
        bindListeners();
    }

    protected void hideSecondBase()
    {
        // GONE removes the overlay from layout entirely instead of only hiding it.
        secondBaseView.setVisibility(View.GONE);
    }

    protected void showSecondBase()
    {
        secondBaseView.setVisibility(View.VISIBLE);
    }

    protected void bindListeners()
    {
        // The toggle only opens the overlay and sends nothing to the listener, so it is bound even
        // when no listener exists.
        baseToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecondBase();
            }
        });

        // One listener serves both the back key and the overlay background, so tapping either one
        // closes the overlay.
        View.OnClickListener tmpListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSecondBase();
            }
        };

        secondBackView.setOnClickListener(tmpListener);
        secondBaseView.setOnClickListener(tmpListener);

        // Without a listener only opening and closing the overlay works. Setting a listener
        // afterwards does not wire the picker or keys, because this method runs only from
        // initViews.
        if (keyListener == null) return;

        basePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                // Example: picker value 8 gives "BASE10", the same string the BASE10 overlay key
                // sends, so both paths identify a base the same way.
                String baseKey = baseKey(newVal);

                keyListener.onBaseChanged(baseKey);
            }
        });

        for (final Map.Entry<String, View> e : primaryKeyViews.entrySet()) {
            // The key is copied into a final local so the anonymous listener can capture it.
            final String primaryKey = e.getKey();

            e.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    keyListener.onKeyInput(primaryKey);
                }
            });
        }

        for (Map.Entry<String, View> e : secondaryKeyViews.entrySet()) {
            // resolvedKey is final and is assigned exactly once by the switch, so the click
            // listener can capture it.
            final String skey = e.getKey(), resolvedKey;
            View keyView = e.getValue();

            // BIN/OCT/DEC/HEX shortcuts map to their base keys
            switch (skey)
            {
                case "BIN":
                    resolvedKey = "BASE02";
                    break;
                case "HEX":
                    resolvedKey = "BASE16";
                    break;
                case "DEC":
                    resolvedKey = "BASE10";
                    break;
                case "OCT":
                    resolvedKey = "BASE08";
                    break;
                default:
                    // Every BASEnn key passes through unchanged.
                    resolvedKey = skey;
            }

            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener hears the key before the overlay closes, and the overlay closes
                    // after every secondary key, including the four shortcuts.
                    keyListener.onFunctionKeyInput(resolvedKey);
                    hideSecondBase();
                }
            });
        }
    }

    protected String baseKey(int index)
    {
        // Turns a picker index into a two-digit key: 0 gives "BASE02" and 14 gives "BASE16".
        // Locale.ROOT keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.ROOT, "BASE%02d", index + 2);
    }
}
