/*
 * Builds a three-page swipeable keypad plus a menu fragment, using the black page set for style 1
 * and a second set for any other style. All pages and the menu report to internalKeyListener. It
 * forwards presses, long presses and style changes to the outer listener, but handles shift
 * changes itself by refreshing each page. initView must run before the other methods because it
 * inflates the binding, and the context must be an AppCompatActivity. A style change rebuilds the
 * pages and the menu from scratch.
 */
package com.calbelix.view;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.KeyboardResources;
import com.calbelix.base.BlackKeyboard1Fragment;
import com.calbelix.base.BlackKeyboard2Fragment;
import com.calbelix.base.BlackKeyboard4Fragment;
import com.calbelix.base.KeyboardBaseFragment;
import com.calbelix.base.KeyboardFragment;
import com.calbelix.base.WhiteKeyboard1Fragment;
import com.calbelix.base.WhiteKeyboard2Fragment;
import com.calbelix.binding.ViewPagerBinding;
import com.calbelix.listener.KeyboardListener;
import com.calbelix.pager.TabFragmentAdapter;
import com.calbelix.util.ScreenUtil;

public class SlideKeyboardView extends LinearLayout {

    ViewPagerBinding binding;
    /**
     * 1 selects the black page set; any other value selects the alternate set.
     */
    int styleKeyNumber = 1;

    KeyboardListener onKeyListener;
    /**
     * Created once and reused across style changes; setupPager empties it with clear before adding
     * new pages.
     */
    TabFragmentAdapter pagerAdapter;
    /**
     * Typed as Fragment but always created as SlideMenuFragment, which getMenuButton and
     * addMenuFragment cast it back to.
     */
    Fragment menuFragment;

    public SlideKeyboardView(Context context) {
        super(context);
    }

    public SlideKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(int styleSplit){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = DataBindingUtil.inflate(inflater, KeyboardResources.Layout2.view_slide_keyboard, this, true);
        // Stored before setupViews because both the pager and the menu read it.
        styleKeyNumber = styleSplit;
        setupViews();
    }

    private void setupViews() {
        setupPager();
        setupMenu();
    }

    private void setupPager() {
        if (pagerAdapter==null){
            pagerAdapter = new TabFragmentAdapter(((AppCompatActivity)getContext()).getSupportFragmentManager());
        }

        // Without this clear, a style change would append three more pages after the old three.
        pagerAdapter.clear();

        // A limit of 3 is more than the two neighbours a page can have, so all three pages stay
        // alive while the user swipes.
        binding.viewPager.setOffscreenPageLimit(3);
        if (styleKeyNumber==1){
            pagerAdapter.addFragment(BlackKeyboard4Fragment.newInstance(styleKeyNumber, internalKeyListener), "slider4");
            pagerAdapter.addFragment(BlackKeyboard1Fragment.newInstance(styleKeyNumber, internalKeyListener), "slider1");
            pagerAdapter.addFragment(BlackKeyboard2Fragment.newInstance(styleKeyNumber, internalKeyListener), "slider2");
        } else {
            pagerAdapter.addFragment(KeyboardFragment.newInstance(styleKeyNumber, internalKeyListener), "slider4a");
            pagerAdapter.addFragment(WhiteKeyboard1Fragment.newInstance(styleKeyNumber, internalKeyListener), "slider1a");
            pagerAdapter.addFragment(WhiteKeyboard2Fragment.newInstance(styleKeyNumber, internalKeyListener), "slider2a");
        }
        binding.viewPager.setAdapter(pagerAdapter);
        // Index 1 opens on the middle page, slider1 or slider1a, with pages 0 and 2 reachable by
        // swiping either way.
        binding.viewPager.setCurrentItem(1, true);
    }

    private void setupMenu() {
        Activity activity = (Activity) getContext();
        int w = ScreenUtil.getScreenWidth(activity);
        // the menu takes 1392/1920 of the screen height
        int h = ScreenUtil.getScreenHeight(activity) * 1392 / 1920;
        // The full screen width is passed as is; only the height is scaled.
        addMenuFragment(w, h);
    }

    private void addMenuFragment(int w, int h) {
        menuFragment = SlideMenuFragment.newInstance(w, h, styleKeyNumber);
        ((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction()
                .replace(KeyboardResources.Id.layoutContentMenu, menuFragment)
                .commit();
        ((SlideMenuFragment)menuFragment).setKeyListener(internalKeyListener);
    }

    /**
     * Positions 1 to 3 map to the menu's three buttons and any other position returns null. The
     * fields themselves stay null until the menu's view has been created.
     */
    public ButtonMenu getMenuButton(int position) {
        SlideMenuFragment fragMenu = (SlideMenuFragment) menuFragment;
        switch (position){
            case 1:
                return fragMenu.menuButtonOne;
            case 2:
                return fragMenu.menuButtonTwo;
            case 3:
                return fragMenu.menuButtonThree;
        }
        return null;
    }

    /**
     * Single listener given to every page and to the menu, so all keypad events pass through here
     * before reaching onKeyListener.
     */
    KeyboardListener internalKeyListener = new KeyboardListener() {
        @Override
        public void onKeyPressed(View view, String keyCode, String keyName) {
            if (onKeyListener!=null){
                onKeyListener.onKeyPressed(view, keyCode, keyName);
            }
        }

        @Override
        public void onShiftChanged(boolean isTouched) {
            refreshPages();
        }

        @Override
        public void onKeyLongPressed(View view, String keyCode, String keyName) {
            if (onKeyListener!=null){
                onKeyListener.onKeyLongPressed(view, keyCode, keyName);
            }
        }

        @Override
        public void onStyleChanged(int keyboardStyle) {
            if (onKeyListener!=null){
                onKeyListener.onStyleChanged(keyboardStyle);
            }
        }
    };

    /**
     * Every adapter item must be a KeyboardBaseFragment or the cast throws. Pages of other
     * subclasses are left unchanged.
     */
    private void refreshPages(){
        for (int i=0; i<pagerAdapter.getCount(); ++i){
            KeyboardBaseFragment page = (KeyboardBaseFragment) pagerAdapter.getItem(i);
            if (page instanceof BlackKeyboard1Fragment){
                ((BlackKeyboard1Fragment)page).updateShiftState();
            } else if (page instanceof BlackKeyboard2Fragment){
                ((BlackKeyboard2Fragment)page).updateShiftState();
            } else if (page instanceof BlackKeyboard4Fragment){
                ((BlackKeyboard4Fragment)page).updateShiftState();
            } else if (page instanceof WhiteKeyboard1Fragment){
                ((WhiteKeyboard1Fragment)page).updateShiftState();
            } else if (page instanceof WhiteKeyboard2Fragment){
                ((WhiteKeyboard2Fragment)page).updateShiftState();
            } else if (page instanceof KeyboardFragment){
                ((KeyboardFragment) page).applyShift();
            }
        }
    }

    public void setOnkeyListener(KeyboardListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    public int getStyleKeyNumber() {
        return styleKeyNumber;
    }

    public void setStyleKeyNumber(int styleKeyNumber) {
        if (this.styleKeyNumber != styleKeyNumber){
            this.styleKeyNumber = styleKeyNumber;
            setupViews();
        }
    }

    /**
     * Static like KeyboardBaseFragment.isShiftOn, so it can be asked without a view instance.
     */
    public static boolean isKeyLocked(){
        return KeyboardBaseFragment.isShiftOn();
    }

    /**
     * Any failure, such as an index out of range or a page whose view is not created yet, yields
     * null instead of throwing.
     */
    public View findPageView(int index, int resId){
        try {
            return pagerAdapter.getItem(index).getView().findViewById(resId);
        } catch (Exception e){
            return null;
        }
    }
}
