/*
 * Menu panel fragment whose layout depends on the style argument. It has a toggle view and three
 * ButtonMenu keys that all report to one KeyboardListener. The toggle sends its view tag as the
 * key code, the three buttons send the code supplied by KeyClickListener, and every forward sends
 * an empty key name. The listener may be set before the view exists, because the click listeners
 * read the field only when a tap arrives.
 */
package com.calbelix.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.KeyboardResources;
import com.calbelix.listener.KeyClickListener;
import com.calbelix.listener.KeyboardListener;

public class SlideMenuFragment extends Fragment {

    View rootView;
    View menuToggleView;
    /**
     * Filled by bindViews during onCreateView and null before then, which is when
     * SlideKeyboardView.getMenuButton can hand back null.
     */
    ButtonMenu menuButtonOne, menuButtonTwo, menuButtonThree;
    View menuLayout, itemLayout, itemCenterLayout, menuMidLayout;

    KeyboardListener onKeyListener;

    /**
     * Width, height and style go into the arguments bundle so they survive re-creation;
     * onCreateView reads only STYLE.
     */
    public static Fragment newInstance(int w, int h, int styleSplit){
        SlideMenuFragment fragment = new SlideMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("WIDTH", w);
        bundle.putInt("HEIGHT", h);
        bundle.putInt("STYLE", styleSplit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int styleSplit = args.getInt("STYLE");
        // Style 1 uses the first menu layout; any other value uses the second.
        if (styleSplit==1){
            rootView = inflater.inflate(KeyboardResources.Layout2.view_slide_menu1, container, false);
        } else {
            rootView = inflater.inflate(KeyboardResources.Layout2.view_slide_menu2, container, false);
        }

        bindViews();
        return rootView;
    }

    /**
     * Both layouts must hold all these ids. A missing menu button makes its setOnClickListenerEx
     * call throw, and a view of another type fails the ButtonMenu cast.
     */
    private void bindViews() {
        menuToggleView = rootView.findViewById(KeyboardResources.Id.btnMenu1);
        menuButtonOne = (ButtonMenu) rootView.findViewById(KeyboardResources.Id.btnMenu2);
        menuButtonTwo = (ButtonMenu) rootView.findViewById(KeyboardResources.Id.btnMenu3);
        menuButtonThree = (ButtonMenu) rootView.findViewById(KeyboardResources.Id.btnMenu4);

        menuLayout = rootView.findViewById(KeyboardResources.Id.layoutMenu);
        itemLayout = rootView.findViewById(KeyboardResources.Id.layoutItem1);
        itemCenterLayout = rootView.findViewById(KeyboardResources.Id.layoutItem1Center);
        menuMidLayout = rootView.findViewById(KeyboardResources.Id.layoutMenuMid);

        // The toggle gets a plain click listener, so its key code comes from the view tag rather
        // than from ButtonMenu.
        menuToggleView.setOnClickListener(tagClickListener);
        menuButtonOne.setOnClickListenerEx(menuClickListener);
        menuButtonTwo.setOnClickListenerEx(menuClickListener);
        menuButtonThree.setOnClickListenerEx(menuClickListener);
    }

    public void setKeyListener(KeyboardListener onKeyListener){
        this.onKeyListener = onKeyListener;
    }

    KeyClickListener menuClickListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View key, String keyCode, String keyName) {
            if (onKeyListener!=null){
                onKeyListener.onKeyPressed(key, keyCode, "");
            }
        }
    };

    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onKeyListener!=null){
                // The tag must be a String or the cast throws; a view without a tag forwards a
                // null key code.
                String keyCode = (String) v.getTag();
                onKeyListener.onKeyPressed(v, keyCode, "");
            }
         }
     };

    View.OnLongClickListener tagLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onKeyListener!=null){
                String keyCode = (String) v.getTag();
                onKeyListener.onKeyLongPressed(v, keyCode, "");
            }
            // Returns true even with no listener, so the long press is always consumed and no
            // normal click follows it.
            return true;
        }
    };
}
