/*
 * Builds the free menu on top of MenuFragment. bindViews looks up the infinity button, six
 * numbered menu buttons, the back button, header, action button and notification icon, then
 * attaches click and touch listeners that report to menuListener. Only filled slots of menuButtons
 * get listeners, since the loop skips null ones. The light and dark theme methods set backgrounds
 * on those same views before deferring to the superclass, so they depend on bindViews having
 * filled them.
 */
package com.ralrotec.infinitymodule;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.synovel.app.AppResources;

public class FreeMenuFragment extends MenuFragment {
    protected ImageView notificationIcon;
    protected ImageButton infinityButton = null;
    protected ConstraintLayout infinityView = null;

    public static FreeMenuFragment newFreeInstance(boolean isDarkTheme)
    {
        return newInstance(isDarkTheme, AppResources.LayoutIds.free_menu_view);
    }

    public static FreeMenuFragment newInstance(boolean isDarkTheme, int layoutId)
    {
        // Theme and layout are handed to setThemeArgs, and newFreeInstance fixes the layout to
        // free_menu_view.
        FreeMenuFragment fragment = new FreeMenuFragment();

        fragment.setThemeArgs(isDarkTheme, layoutId);

        return fragment;
    }

    public void showNotification()
    {
        // notificationIcon is assigned only in bindViews, so this and hideNotification need the
        // views bound first.
        notificationIcon.setVisibility(View.VISIBLE);
    }

    public void hideNotification()
    {
        // INVISIBLE keeps the icon's space in the layout, so showing it again does not shift
        // neighbouring views.
        notificationIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindViews()
    {
        rootLayout = rootView.findViewById(AppResources.IdRes.MenuBG);

        infinityButton = rootView.findViewById(AppResources.IdRes.menuItemInfinity);
        infinityView = rootView.findViewById(AppResources.IdRes.ViewItemInfinity);

        // Only slots 1, 5, 8, 9, 10 and 11 are filled here, and each slot number is what
        // MenuItem.fromValue turns into the selected item.
        menuButtons[1] = rootView.findViewById(AppResources.IdRes.menuItem1);
        menuButtons[5] = rootView.findViewById(AppResources.IdRes.menuItem5);
        menuButtons[8] = rootView.findViewById(AppResources.IdRes.menuItem8);
        menuButtons[9] = rootView.findViewById(AppResources.IdRes.menuItem9);
        menuButtons[10] = rootView.findViewById(AppResources.IdRes.menuItem10);
        menuButtons[11] = rootView.findViewById(AppResources.IdRes.menuItem11);

        backButton = rootView.findViewById(AppResources.IdRes.buttonMenuBack);

        headerText = rootView.findViewById(AppResources.IdRes.menuLabel);
        actionButton = rootView.findViewById(AppResources.IdRes.menuItemAlgebraComingSoon);
        notificationIcon = rootView.findViewById(AppResources.IdRes.imageViewNoti);

        hideNotification();

        infinityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // menuListener is read at click time, so it may be set or replaced after binding.
                if (menuListener != null)
                    menuListener.onItemSelected(MenuItem.Infinity);
            }
        });

        infinityButton.setOnTouchListener(filterTouchListener);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (menuListener != null)
                    menuListener.onDismiss();
            }
        });

        // Starting at 1 means slot 0 is never bound, and the null check skips every slot not
        // filled above.
        for (int i = 1; i < menuButtons.length; i++) {
            if (menuButtons[i] == null) continue;

            // The item is resolved once per slot while binding. For example, slot 8 always reports
            // MenuItem.fromValue(8).
            final MenuItem item = MenuItem.fromValue(i);

            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuListener != null)
                        menuListener.onItemSelected(item);
                }
            });

            menuButtons[i].setOnTouchListener(filterTouchListener);
        }
    }

    @Override
    protected void applyLightTheme()
    {
        menuButtons[1].setBackgroundResource(AppResources.DrawableIds.mncalculator);
        menuButtons[5].setBackgroundResource(AppResources.DrawableIds.mnalgebra);
        menuButtons[8].setBackgroundResource(AppResources.DrawableIds.mnsettings);
        menuButtons[9].setBackgroundResource(AppResources.DrawableIds.mneqnxy);
        menuButtons[10].setBackgroundResource(AppResources.DrawableIds.mneqnx2);
        menuButtons[11].setBackgroundResource(AppResources.DrawableIds.mntutorial);

        infinityButton.setBackgroundResource(AppResources.DrawableIds.mninfinitysymbol);
        // The light theme clears the infinity glare background, while the dark theme sets a glare
        // drawable.
        infinityView.setBackgroundResource(android.R.color.transparent);

        // The superclass theming runs after these backgrounds are set.
        super.applyLightTheme();
    }

    @Override
    protected void applyDarkTheme()
    {
        menuButtons[1].setBackgroundResource(AppResources.DrawableIds.sk1_mncalculator);
        menuButtons[5].setBackgroundResource(AppResources.DrawableIds.sk1_mnalgebra);
        menuButtons[8].setBackgroundResource(AppResources.DrawableIds.sk1_mnsettings);
        menuButtons[9].setBackgroundResource(AppResources.DrawableIds.sk1_mneqnxy);
        menuButtons[10].setBackgroundResource(AppResources.DrawableIds.sk1_mneqnx2);
        menuButtons[11].setBackgroundResource(AppResources.DrawableIds.sk1_mntutorial);

        infinityButton.setBackgroundResource(AppResources.DrawableIds.sk1_mninfinitysymbol);
        infinityView.setBackgroundResource(AppResources.DrawableIds.sk1_mninfinityglare);

        super.applyDarkTheme();
    }
}
