/*
 * A base for themed menu screens that get their layout id and theme flag from fragment arguments.
 * setThemeArgs has to run before the view is created. onCreateView then inflates the layout once
 * and calls the subclass's bindViews to fill the protected view fields. applyTheme recolors those
 * fields each time a view is requested. Selections and dismissal are meant to be reported through
 * MenuListener using MenuItem values.
 */
package com.ralrotec.infinitymodule;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public abstract class MenuFragment extends Fragment {

    /**
     * Replaces the fragment's whole arguments bundle, and onCreateView and applyTheme read both
     * keys back. Without this call getArguments() has no bundle, so view creation fails.
     */
    protected void setThemeArgs(boolean isDark, int layoutId) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_dark_theme", isDark);
        bundle.putInt("layout_id", layoutId);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the fragment, so later onCreateView calls return the same
        // view and do not inflate or bind again.
        if ( rootView == null ) {
            rootView = inflater.inflate(getArguments().getInt("layout_id"), container, false);
            bindViews();
        }

        // The theme is applied on every onCreateView call, including those that reuse the cached
        // view.
        applyTheme();

        return rootView;
    }

    protected View.OnTouchListener filterTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every view this listener is attached to must be an ImageButton, because of the cast.
            ImageButton button = (ImageButton)view;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    button.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    button.getBackground().clearColorFilter();
                    button.invalidate();
                    break;
                }
            }
            // Returning false lets the button's own touch and click handling run after the tint is
            // applied.
            return false;
        }
    };

    // listener interface
    protected MenuListener menuListener;
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
    /**
     * The interface is only declared and stored here; this class never calls onDismiss or
     * onItemSelected.
     */
    public interface MenuListener {
        public void onDismiss();
        public void onItemSelected(MenuItem item);
    }

    // menu items enum
    public enum MenuItem {
        Infinity(0),
        Calculator(1),
        Statistics(2),
        BaseMode(3),
        Complex(4),
        Algebra(5),
        MatVec(6),
        EQNxyz(7),
        Settings(8),
        EQNxy(9),
        EQNx2(10),
        Tutorial(11),
        EQNx3(12),
        Regression(13),
        SingleVar(14);

        private int intValue;
        MenuItem(int idx) { intValue = idx; }
        public int getIntValue() { return intValue; }
        /**
         * A linear search over all constants; a value with no matching constant returns null.
         */
        public static MenuItem fromValue(int value) {
            for ( MenuItem item : MenuItem.values() ) {
                if ( item.getIntValue() == value ) {
                    return item;
                }
            }
            return null;
        }
    }

    // view fields
    protected View rootView = null;
    protected ConstraintLayout rootLayout = null;
    /**
     * Fifteen slots, the same as the number of MenuItem constants; subclasses fill them in
     * bindViews.
     */
    protected ImageButton[] menuButtons = new ImageButton[15];
    protected Button backButton = null;
    protected Button actionButton;
    protected TextView headerText = null;

    /**
     * Must set rootLayout, backButton, actionButton, headerText and menuButtons[5], because both
     * theme methods use them without null checks.
     */
    protected abstract void bindViews();
    public void onViewsReady() {

    }

    /**
     * Reads the flag stored by setThemeArgs; a missing flag reads as false and selects the light
     * theme.
     */
    protected void applyTheme() {
        if ( getArguments().getBoolean("is_dark_theme") ) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    protected void applyLightTheme() {
        rootLayout.setBackgroundResource(ModuleResources.DrawableIds.mainmenubg);
        backButton.setTextColor(getResources().getColor(ModuleResources.ColorIds.light_theme_back_text));
        headerText.setTextColor(getResources().getColor(ModuleResources.ColorIds.light_theme_header_text));
        rootView.setBackgroundColor(getResources().getColor(ModuleResources.ColorIds.light_theme_bg));
        // Only the button at index 5 gets a background tint from the theme.
        menuButtons[5].getBackground()
                .setColorFilter(getResources().getColor(ModuleResources.ColorIds.light_mnItem_tint_bg), PorterDuff.Mode.SRC_ATOP);
        actionButton.setTextColor(getResources().getColor(ModuleResources.ColorIds.light_menu_item_text));
    }

    protected void applyDarkTheme() {
        rootLayout.setBackgroundResource(ModuleResources.DrawableIds.sk1_mainmenubg);
        backButton.setTextColor(getResources().getColor(ModuleResources.ColorIds.dark_theme_back_text));
        headerText.setTextColor(getResources().getColor(ModuleResources.ColorIds.dark_theme_header_text));
        rootView.setBackgroundColor(getResources().getColor(ModuleResources.ColorIds.dark_theme_bg));
        menuButtons[5].getBackground()
                .setColorFilter(getResources().getColor(ModuleResources.ColorIds.dark_mnItem_tint_bg), PorterDuff.Mode.SRC_ATOP);
        actionButton.setTextColor(getResources().getColor(ModuleResources.ColorIds.dark_theme_back_text));
    }
}
