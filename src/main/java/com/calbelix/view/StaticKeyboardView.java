/*
 * Hosts either a black or a white keypad fragment in its layoutContentMenu container: style 1
 * picks black and any other value picks white. Fragments are cached per style, so switching back
 * reuses the earlier instance. After each swap, the current listener is handed to the shown
 * fragment through setCallback. handleBackPressed lets a caller query the shown keypad's isShifted
 * result. init must run first, and the context must be an AppCompatActivity.
 */
package com.calbelix.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.ContentMenuBinding;
import com.calbelix.listener.KeyboardListener;

import java.util.HashMap;

public class StaticKeyboardView extends LinearLayout {

    ContentMenuBinding binding;

    /**
     * 1 after init with isBlack true and 2 otherwise; any value other than 1 shows the white
     * fragment.
     */
    int styleKeyNumber = 1;
    Fragment currentFragment;
    KeyboardListener onKeyListener;

    /**
     * Created lazily and holds at most one fragment per style number.
     */
    HashMap<Integer, Fragment> fragmentCache;

    public StaticKeyboardView(Context context) {
        super(context);
    }

    public StaticKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(boolean isBlack){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_static_keyboard, this, true);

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
                currentFragment = BlackKeyboardFragment2.newInstance(styleKeyNumber, onKeyListener);
            } else {
                currentFragment = WhiteKeyboardFragment2.newInstance(styleKeyNumber, onKeyListener);
            }
            fragmentCache.put(styleKeyNumber, currentFragment);
        }

        ((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction()
                .replace(KeyboardResources.Id.layoutContentMenu, currentFragment)
                .commitAllowingStateLoss();

        // Hands the stored listener to the fragment just shown, new or cached, since that fragment
        // gets its callback only this way.
        setOnkeyListener(onKeyListener);
    }

    /**
     * With no fragment shown yet, the listener is only stored; it reaches a fragment on the next
     * showFragment.
     */
    public void setOnkeyListener(KeyboardListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        if (currentFragment!=null){
            if (currentFragment instanceof BlackKeyboardFragment2){
                ((BlackKeyboardFragment2)currentFragment).setCallback(onKeyListener);
            } else if (currentFragment instanceof WhiteKeyboardFragment2){
                ((WhiteKeyboardFragment2)currentFragment).setCallback(onKeyListener);
            }
        }
    }

    public int getStyleKeyNumber() {
        return styleKeyNumber;
    }

    /**
     * A repeated value is ignored and starts no transaction.
     */
    public void setStyleKeyNumber(int styleKeyNumber) {
        if (this.styleKeyNumber != styleKeyNumber){
            this.styleKeyNumber = styleKeyNumber;
            showFragment(styleKeyNumber);
        }
    }

    /**
     * Returns the shown fragment's isShifted answer. It returns false when no fragment is shown or
     * the fragment is of neither keypad type.
     */
    public boolean handleBackPressed(){
        boolean backPressed = false;
        if (currentFragment!=null){
            if (currentFragment instanceof BlackKeyboardFragment2){
                backPressed = ((BlackKeyboardFragment2) currentFragment).isShifted();
            } else if (currentFragment instanceof WhiteKeyboardFragment2){
                backPressed = ((WhiteKeyboardFragment2) currentFragment).isShifted();
            }
        }
        return backPressed;
    }
}
