/*
 * Builds a menu of image buttons in slots 1 to 14, split into two pages. Slots 1 to 12 form the
 * primary page and slots 13 and 14 the secondary page; showPrimaryItems and showSecondaryItems
 * switch between them by setting visibility. bindViews looks up the views, shows the primary page
 * and wires the buttons. The Statistics item switches to the secondary page and every other item
 * is reported to menuListener. The back button returns to the primary page or dismisses the menu.
 * The theme hooks set a light or dark drawable for each slot before passing on to the superclass.
 */
package com.ralrotec.infinitymodule;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.synovel.app.AppResources;

public class PaidMenuFragment extends MenuFragment {
	/**
	 * Uses the default layout for this menu.
	 */
	public static PaidMenuFragment newInstance(boolean isDarkTheme) {
		return newInstance(isDarkTheme, AppResources.LayoutIds.paid_menu_view);
	}

	public static PaidMenuFragment newInstance(boolean isDarkTheme, int layoutID) {
		PaidMenuFragment instance = new PaidMenuFragment();
		instance.setThemeArgs(isDarkTheme, layoutID);
		return instance;
	}

	@Override
	public void onViewsReady() {
		// Without a view there are no buttons to show, so it returns; otherwise the menu reopens
		// on the primary items.
		if(rootView == null)
			return;

		showPrimaryItems();
	}



	@Override
	protected void bindViews() {
		rootLayout = (ConstraintLayout)rootView.findViewById(AppResources.IdRes.MenuBG);
		// These fill slots 1 to 14, so each index is also the value passed to MenuItem.fromValue
		// in the loop below.
		menuButtons[1] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem1);
		menuButtons[2] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem2);
		menuButtons[3] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem3);
		menuButtons[4] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem4);
		menuButtons[5] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem5);
		menuButtons[6] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem6);
		menuButtons[7] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem7);
		menuButtons[8] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem8);
		menuButtons[9] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem9);
		menuButtons[10] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem10);
		menuButtons[11] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem11);
		menuButtons[12] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem12);
		menuButtons[13] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem13);
		menuButtons[14] = (ImageButton)rootView.findViewById(AppResources.IdRes.menuItem14);

		backButton = (Button)rootView.findViewById(AppResources.IdRes.buttonMenuBack);

		headerText = (TextView)rootView.findViewById(AppResources.IdRes.menuLabel);
		actionButton = (Button)rootView.findViewById(AppResources.IdRes.menuItemAlgebraComingSoon);


		// Called before the listeners are wired, so the menu opens on the primary items and the
		// back button's test on slot 13 starts out false.
		showPrimaryItems();

		// Back returns to the primary items while the secondary ones are shown
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible slot 13 marks the secondary page, because showSecondaryItems and
				// showPrimaryItems always toggle slots 13 and 14 together.
				if(menuButtons[13].getVisibility() == View.VISIBLE) {
					showPrimaryItems();
					return;
				}
				if (menuListener == null)
					return;

				menuListener.onDismiss();
			}
		});

		// Configures menu buttons
		for(int i = 1; i < menuButtons.length; ++i) {
			// item is final so that each anonymous listener captures its own menu item rather than
			// the changing loop index.
			final MenuItem item = MenuItem.fromValue(i);

			// Statistics opens the secondary items instead of notifying the listener
			if(item == MenuItem.Statistics)
				menuButtons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSecondaryItems();
					}
				});
			else
				menuButtons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuListener == null)
							return;

						menuListener.onItemSelected(item);
					}
				});

			// Each button also gets filterTouchListener, a single listener shared by all of them.
			menuButtons[i].setOnTouchListener(filterTouchListener);
		}
	}

	protected void showSecondaryItems() {
		// GONE, unlike INVISIBLE, frees the layout space of slots 1 to 12 while slots 13 and 14
		// are shown.
		for(int i = 1; i <= 12; ++i)
			menuButtons[i].setVisibility(View.GONE);

		for(int i = 13; i <= 14; ++i)
			menuButtons[i].setVisibility(View.VISIBLE);
	}

	protected void showPrimaryItems() {
		for(int i = 1; i <= 12; ++i)
			menuButtons[i].setVisibility(View.VISIBLE);

		for(int i = 13; i <= 14; ++i)
			menuButtons[i].setVisibility(View.GONE);
	}



	@Override
	protected void applyLightTheme() {
		// Each slot's light drawable is assigned before the superclass's light-theme step runs.
		menuButtons[1].setBackgroundResource(AppResources.DrawableIds.mncalculator);
		menuButtons[2].setBackgroundResource(AppResources.DrawableIds.mnstatistics);
		menuButtons[3].setBackgroundResource(AppResources.DrawableIds.mnbasemode);
		menuButtons[4].setBackgroundResource(AppResources.DrawableIds.mncomplex);
		menuButtons[5].setBackgroundResource(AppResources.DrawableIds.mnalgebra);
		menuButtons[6].setBackgroundResource(AppResources.DrawableIds.mnmatvec);
		menuButtons[7].setBackgroundResource(AppResources.DrawableIds.mneqnxyz);
		menuButtons[8].setBackgroundResource(AppResources.DrawableIds.mnsettings);
		menuButtons[9].setBackgroundResource(AppResources.DrawableIds.mneqnxy);
		menuButtons[10].setBackgroundResource(AppResources.DrawableIds.mneqnx2);
		menuButtons[11].setBackgroundResource(AppResources.DrawableIds.mntutorial);
		menuButtons[12].setBackgroundResource(AppResources.DrawableIds.mneqnx3);
		menuButtons[13].setBackgroundResource(AppResources.DrawableIds.mnrd);
		menuButtons[14].setBackgroundResource(AppResources.DrawableIds.mnsd);
		super.applyLightTheme();
	}

	@Override
	protected void applyDarkTheme() {
		// Uses the same slot-by-slot mapping as the light theme, with the dark drawable set.
		menuButtons[1].setBackgroundResource(AppResources.DrawableIds.sk1_mncalculator);
		menuButtons[2].setBackgroundResource(AppResources.DrawableIds.sk1_mnstatistics);
		menuButtons[3].setBackgroundResource(AppResources.DrawableIds.sk1_mnbasemode);
		menuButtons[4].setBackgroundResource(AppResources.DrawableIds.sk1_mncomplex);
		menuButtons[5].setBackgroundResource(AppResources.DrawableIds.sk1_mnalgebra);
		menuButtons[6].setBackgroundResource(AppResources.DrawableIds.sk1_mnmatvec);
		menuButtons[7].setBackgroundResource(AppResources.DrawableIds.sk1_mneqnxyz);
		menuButtons[8].setBackgroundResource(AppResources.DrawableIds.sk1_mnsettings);
		menuButtons[9].setBackgroundResource(AppResources.DrawableIds.sk1_mneqnxy);
		menuButtons[10].setBackgroundResource(AppResources.DrawableIds.sk1_mneqnx2);
		menuButtons[11].setBackgroundResource(AppResources.DrawableIds.sk1_mntutorial);
		menuButtons[12].setBackgroundResource(AppResources.DrawableIds.sk1_mneqnx3);
		menuButtons[13].setBackgroundResource(AppResources.DrawableIds.sk1_mnrd);
		menuButtons[14].setBackgroundResource(AppResources.DrawableIds.sk1_mnsd);
		super.applyDarkTheme();
	}
}
