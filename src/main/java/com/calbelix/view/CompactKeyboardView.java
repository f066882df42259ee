/*
 * Hosts one of two keypad fragments inside its own inflated layout: the black one for style 1 and
 * the white one for any other style. Fragments are created once per style and kept in
 * fragmentCache, so switching back reuses the same instance and its shift state. After every swap,
 * the current listener is pushed into the fragment being shown. The context must be an
 * AppCompatActivity because the fragment manager is taken from it.
 */
package com.calbelix.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.CompactKeypadBinding;
import com.calbelix.listener.KeyboardListener;

import java.util.HashMap;

public class CompactKeyboardView extends LinearLayout {

    CompactKeypadBinding binding;
    /**
     * Style in use: 1 for black and 2 for white after init. setStyleKeyNumber accepts any int, and
     * every value other than 1 shows the white fragment.
     */
    int styleKeyNumber = 1;
    Fragment currentFragment;

    KeyboardListener onKeyListener;
    /**
     * Created on the first showFragment call and keyed by style number, with one fragment per key.
     */
    HashMap<Integer, Fragment> fragmentCache;

    public CompactKeyboardView(Context context) {
        super(context);
    }

    public void init(boolean isBlack){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true makes this view the parent of the inflated layout, which must contain
        // layoutCompactKB for showFragment to work.
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_compact_keyboard, this, true);

        styleKeyNumber = isBlack ? 1 : 2;

        showFragment(styleKeyNumber);

        // delay keyboard event
        post(new Runnable() {
            @Override
            public void run() {
                if (onKeyListener!=null){
                    onKeyListener.onStyleChanged(styleKeyNumber);
                }
            }
        });
    }

    private void showFragment(int styleKeyNumber){
        if (fragmentCache==null){
            fragmentCache = new HashMap<>();
        }

        if (fragmentCache.containsKey(styleKeyNumber)){
            currentFragment = fragmentCache.get(styleKeyNumber);
        } else {
            if (styleKeyNumber==1){
                currentFragment = BlackKeyboardFragment.newInstance(styleKeyNumber, onKeyListener);
            } else {
                currentFragment = WhiteKeyboardFragment.newInstance(styleKeyNumber, onKeyListener);
            }
            fragmentCache.put(styleKeyNumber, currentFragment);
        }

        ((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction()
                .replace(KeyboardResources.Id.layoutCompactKB, currentFragment)
                .commit();

        // Re-sends the stored listener to the fragment just shown, new or cached, since the
        // fragment receives it only through setKeyListener.
        setOnkeyListener(onKeyListener);
    }

    /**
     * Stores the listener and passes it on only to a black or white keypad fragment. With no
     * fragment shown yet, it is just stored and applied on the next showFragment.
     */
    public void setOnkeyListener(KeyboardListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        if (currentFragment!=null){
            if (currentFragment instanceof BlackKeyboardFragment){
                ((BlackKeyboardFragment)currentFragment).setKeyListener(onKeyListener);
            } else if (currentFragment instanceof WhiteKeyboardFragment){
                ((WhiteKeyboardFragment)currentFragment).setKeyListener(onKeyListener);
            }
        }
    }

    public int getStyleKeyNumber() {
        return styleKeyNumber;
    }

    /**
     * An equal value is ignored, so calling with the current style does not re-run the fragment
     * transaction.
     */
    public void setStyleKeyNumber(int styleKeyNumber) {
        if (this.styleKeyNumber != styleKeyNumber){
            this.styleKeyNumber = styleKeyNumber;
            showFragment(styleKeyNumber);
        }
    }
}
