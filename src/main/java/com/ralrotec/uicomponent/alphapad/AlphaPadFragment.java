/*
 * Hosts the alpha pad: it inflates an AlphaPad layout, finds its tab bar, function container,
 * keyboard and optional decorations, and routes each fxTab selection to selectTab. selectTab
 * builds one page per tab on its first visit and afterwards only hides and shows the pages. Key
 * views on the pages share one click listener, which sends their text to keyboard.listener as a
 * command or, for the OK button, submits a row/column pair. The page at position 4 embeds a
 * ConverterFragment through the activity's fragment manager, and setConverterVisible polls until
 * that converter exists. listener, theme, floating, initialTab and closeListener are read when the
 * view or a page is built, so they must be set before then.
 */
package com.ralrotec.uicomponent.alphapad;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.VersionControl;
import com.lorrerio.app.ui.ConverterFragment;

import java.util.ArrayList;

public class AlphaPadFragment extends Fragment
{

    /*
    Alpha pad host fragment with tabbed function pages, a keyboard and an embedded converter.
    animateIn called before the view is created runs once onCreateView has finished.
    */

    public AlphaPadFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AlphaPadFragment.
     */
    public static AlphaPadFragment newInstance(int layoutId)
    {
        // The layout id goes into a plain field, not into the arguments Bundle, so an instance
        // created through the empty constructor inflates the default alphapad_main layout.
        AlphaPadFragment fragment = new AlphaPadFragment();

        fragment.layoutId = layoutId;

        return fragment;
    }

    /**
     * Copied into keyboard.listener in onCreateView, and key clicks read keyboard.listener rather
     * than this field, so it must be assigned before the view is created.
     */
    public AlphaPadListener listener;

    /**
     * integration with parent to utilize internally opened converter's result listener
     */
    public ConverterFragment.OnItemPickedListener closeListener;

    /**
     * In the shown code only 0x0000 changes anything: it turns on the light colours, applyTheme on
     * pages and the free badge background. The value is also passed on as keyboard.colorMode and
     * as the converter's mode.
     */
    public int theme = 0x0001; // 0x0000 - light colors

    /**
     * The root of this layout must be an AlphaPad, because onCreateView casts the inflated view to
     * that type.
     */
    int layoutId = R.layout.alphapad_main;

    public AlphaPad alphaPad;

    public Guideline guideline;
    public TabLayout fxTab;

    /**
     * fxContainer receives every built tab page. fxContainerHolder is the view whose height the
     * floating converter toggle changes.
     */
    public FrameLayout fxContainer, fxContainerHolder;

    public TextView titleLabel;
    public View titleContainer, separator;

    /**
     * Unlike most of the other views, keyboard is dereferenced without a null check in
     * onCreateView and selectTab, so the layout must contain MainKeyboard.
     */
    public BaseKeyboard keyboard;
    public View keyboardCover;
    public View separatorMid;

    public View closeButton;

    /**
     * Read only in onCreateView, so a change after the view exists has no effect.
     */
    public int initialTab = 0; // auto select initial tab
    /**
     * Makes the light background translucent and, when the converter page is first built, installs
     * the toggle that trades the keyboard for a taller converter container.
     */
    public boolean floating = false;

    /**
     * Created lazily on the first bindKeyClick, then reused for every bound key on every page.
     */
    protected View.OnClickListener keyClickListener;
    /**
     * One slot per fxTab tab. A slot stays null until that tab is first selected; built pages stay
     * in fxContainer and are only hidden, so state such as the row/column choice survives tab
     * switches.
     */
    protected AlphaTabContent[] tabContents;

    /**
     * row and column selectors of the table input tab
     */
    public TabLayout rowTabLayout;
    public TabLayout colTabLayout;

    /**
     * Assigned when the page at position 4 is first built; stays null until then.
     */
    public ConverterFragment converterFragment;

    /**
     * Set at the end of onCreateView. animateIn checks it to decide whether to animate now or only
     * record pendingShow.
     */
    boolean inflated = false;
    boolean pendingShow = false;


    float guidelineOffset;
    /**
     * The holder's layout height as captured at creation, which can be a pixel size or a negative
     * LayoutParams constant such as MATCH_PARENT. The floating toggle writes it back when the
     * converter closes.
     */
    float containerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        alphaPad = (AlphaPad) inflater.inflate(layoutId, container, false);

        guideline = (Guideline) alphaPad.findViewById(R.id.guideFxViewBot);
        fxTab = (TabLayout) alphaPad.findViewById(R.id.FxTab);
        fxContainer = (FrameLayout) alphaPad.findViewById(R.id.FxContainer);
        fxContainerHolder = (FrameLayout) alphaPad.findViewById(R.id.FxContainerContainer);
        titleLabel = (TextView) alphaPad.findViewById(R.id.LbTitle);
        titleContainer = alphaPad.findViewById(R.id.TitleContainer);
        separator = alphaPad.findViewById(R.id.Separator);

        keyboard = (BaseKeyboard) alphaPad.findViewById(R.id.MainKeyboard);

        // The cover, the separators, the guideline, the title views, the holder and the close
        // button may be missing from a layout; each of them is null-checked wherever it is used.
        keyboardCover = alphaPad.findViewById(R.id.MainKeyboardCover);
        separatorMid = alphaPad.findViewById(R.id.SeparatorMid);

        closeButton = alphaPad.findViewById(R.id.ButConvClose);

        // With five tabs this gives slots 0 to 4, matching the cases in selectTab. Positions
        // without a case produce no page.
        tabContents = new AlphaTabContent[fxTab.getTabCount()];

        keyboard.listener = listener;

        if(guideline != null) {
            guidelineOffset = ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guideEnd;
        }
        if(fxContainerHolder != null) {
            containerHeight = fxContainerHolder.getLayoutParams().height;
        }

            // The listener is added before the first selectTab call, so every later tab change,
            // including the select() below, also passes through selectTab.
            fxTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        // The fragment itself is the source, and "CLOSE" is the item, so the
                        // receiver can tell a close apart from a converter result sent to the same
                        // listener.
                        closeListener.onItemPicked(AlphaPadFragment.this, "CLOSE", null);
                    }
                }
            });
        }
            if (theme == 0x0000) {
            // When floating, the pad's alpha is 135 of 255, so the content behind it shows
            // through. The tab bar and the other views keep the opaque colour.
            alphaPad.setBackgroundColor(Color.argb(floating? 135: 255, 249, 249, 249));
            fxTab.setBackgroundColor(Color.argb(255, 249, 249, 249));
            fxTab.setTabTextColors(Color.argb(215, 85,83,81), Color.parseColor("#1ca4fa"));
            fxTab.setSelectedTabIndicatorColor(Color.parseColor("#1ca4fa"));

            if (titleLabel != null) {
                titleLabel.setTextColor(Color.argb(215, 85,83,81));
            }

            if (titleContainer != null) {
                titleContainer.setBackgroundColor(Color.argb(255, 249, 249, 249));
            }

            if (keyboard != null) {
                keyboard.setBackgroundColor(Color.argb(255, 249, 249, 249));
            }

            if (keyboardCover != null) {
                keyboardCover.setBackgroundColor(Color.argb(255, 249, 249, 249));
            }
        }

        keyboard.colorMode = theme;

        updateKeyboard();

        // Builds and shows the initial page directly.
        selectTab(initialTab);

        // TabLayout already highlights tab 0, so select() is needed only for other tabs. It moves
        // the highlight and fires onTabSelected, whose second selectTab call finds the page
        // already built and only makes it visible.
        if (initialTab != 0) {
            fxTab.getTabAt(initialTab).select();
        }

        inflated = true;

        // Replays an animateIn that arrived before the view existed.
        if (pendingShow) {
            animateIn();
        }

        return alphaPad;
    }

    /**
     * Each animated view gets its own listener, which clears the view's animation when the
     * property animation ends.
     */
    Animator.AnimatorListener createClearAnimationListener(final View view) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    /**
     * Before inflation this only records the request. After inflation the function container fades
     * from 0 to 1 and the keyboard, cover and middle separator slide up from dist to 0, all over
     * 200 ms.
     */
    public void animateIn() {
        if (!inflated) {
            pendingShow = true;
        }
        else {
            if (fxContainerHolder != null) {
                fxContainerHolder.setAlpha(0);
                fxContainerHolder.animate()
                        .setDuration(200)
                        .alpha(1)
                        .setListener(createClearAnimationListener(fxContainerHolder));
            }
            float dist = ViewUtils.dpToPx(260);

            if (keyboard != null) {
                keyboard.setTranslationY(dist);
                keyboard.animate()
                        .setDuration(200)
                        .translationY(0)
                        .setListener(createClearAnimationListener(keyboard));
            }

            if(keyboardCover != null) {
                keyboardCover.setTranslationY(dist);
                keyboardCover.animate()
                        .setDuration(200)
                        .translationY(0)
                        .setListener(createClearAnimationListener(keyboardCover));
            }

            if(separatorMid != null) {
                separatorMid.setTranslationY(dist);
                separatorMid.animate()
                        .setDuration(200)
                        .translationY(0)
                        .setListener(createClearAnimationListener(separatorMid));
            }

            // Cleared so that a later onCreateView does not replay an animation that has already
            // run.
            pendingShow = false;
        }
    }

    /**
     * Mirror of animateIn: fades the container out and slides the keyboard parts down by dist. It
     * has no inflated check and dereferences alphaPad, so it may only be called after
     * onCreateView.
     */
    public void animateOut() {
            if (fxContainerHolder != null) {
                fxContainerHolder.setAlpha(1);
                fxContainerHolder.animate()
                        .setDuration(200)
                        .alpha(0)
                        .setListener(createClearAnimationListener(fxContainerHolder));
            }
            float dist = ViewUtils.dpToPx(260);

            if (keyboard != null) {
                keyboard.setTranslationY(0);
                keyboard.animate()
                        .setDuration(200)
                        .translationY(dist)
                        .setListener(createClearAnimationListener(keyboard));
            }

            if(keyboardCover != null) {
                keyboardCover.setTranslationY(0);
                keyboardCover.animate()
                        .setDuration(200)
                        .translationY(dist)
                        .setListener(createClearAnimationListener(keyboardCover));
            }


            // Looks up the same SeparatorMid id that the separatorMid field was filled from.
            View v = alphaPad.findViewById(R.id.SeparatorMid);
            if (v != null) {
                v.setTranslationY(0);
                v.animate()
                        .setDuration(200)
                        .translationY(dist)
                        .setListener(createClearAnimationListener(v));
            }

            // Also cancels an animateIn that was queued before the view existed.
            pendingShow = false;
    }

    /**
     * Until the converter and its constList exist, this reposts itself every 20 ms with no limit,
     * so it may be called before tab 4 has been opened. new Handler() binds to the calling
     * thread's Looper, so the caller must be on a thread with a Looper, such as the main thread.
     */
    public void setConverterVisible(final boolean visible) {
        try {
            if (converterFragment == null || converterFragment.constList == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setConverterVisible(visible);
                    }
                }, 20);
            } else {
                // toggleConstants is called only when constList's visibility differs from the
                // requested state, so repeating the same request changes nothing.
                if (visible) {
                    if (converterFragment.constList.getVisibility() != View.VISIBLE) {
                        converterFragment.toggleConstants();
                    }
                } else {
                    if (converterFragment.constList.getVisibility() == View.VISIBLE) {
                        converterFragment.toggleConstants();
                    }
                }
            }
        }catch(Exception ex){}
    }

    /**
     * Every selectTab call reads keyboard.quoteKey, so a missing keyboard still fails there even
     * though this method returns early.
     */
    void updateKeyboard() {
        if (keyboard == null) {
            return;
        }
        keyboard.showAbcKeyboard();
    }

    /**
     * All bound views share keyClickListener. A view's text is read when it is clicked, not when
     * it is bound, so a label changed later sends the new text.
     */
    void bindKeyClick(View parent, int id) {
        final View t = parent.findViewById(id);

        if (keyClickListener == null) {
            keyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cmd = null;

                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        cmd = tv.getText().toString();
                    }

                    // Button is a subclass of TextView, so cmd is already filled here, but Buttons
                    // never reach onCommand. Only a button labelled OK, in any letter case, does
                    // anything: it submits one-based row and column positions, for example tab
                    // index 2 in both rows giving [3, 3].
                    if (v instanceof Button) { // special for tab section input
                        Button b = (Button) v;
                        String s = b.getText().toString();

                        if (s.equalsIgnoreCase("OK")) {
                            if (keyboard.listener != null) {
                                if (colTabLayout != null && rowTabLayout != null) {
                                    ArrayList<Integer> items = new ArrayList<Integer>();

                                    items.add(rowTabLayout.getSelectedTabPosition() + 1);
                                    items.add(colTabLayout.getSelectedTabPosition() + 1);

                                    keyboard.listener.onSubmit(items);
                                }
                            }
                        }

                        return;
                    }

                    if (cmd == null) {
                        return;
                    }

                    // this is the anonymous click listener, not the fragment, so onCommand
                    // receives the listener as its source and the clicked view as its data.
                    if (keyboard.listener != null) {
                        keyboard.listener.onCommand(this, v, cmd);
                    }
                }
            };
        }

        t.setOnClickListener(keyClickListener);
    }

    /**
     * Told about a free badge click, with this fragment as the source.
     */
    public interface FreeBadgeListener {
        void onBadgeClick(Object source);
    }
    public FreeBadgeListener freeBadgeListener;

    /**
     * With a fragment, the badge is looked up through f.getView(); otherwise it is looked up in root. It
     * is shown and clickable only while isPurchased is set, and hidden otherwise.
     */
    void setupFreeBadge(ViewGroup root, Fragment f) {
        View t;
        if (f != null) {
            // f.getView() must be non-null here; the only fragment caller checks that before
            // calling.
            t = f.getView().findViewById(R.id.TvFreeBadge); // use fragment to find free badge
        } else {
            t = root.findViewById(R.id.TvFreeBadge); // assume root contains free badge
        }
        if (VersionControl.isPurchased && t != null) {
            t.setVisibility(View.VISIBLE);
            // The light theme gives the badge a translucent background with alpha 160 of 255.
            if (this.theme == 0x0000) {
                t.setBackgroundColor(Color.argb(160, 249, 249, 249));
            }
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (freeBadgeListener != null) {
                        freeBadgeListener.onBadgeClick(AlphaPadFragment.this);
                    }
                }
            });
        } else if (t != null) {
            t.setVisibility(View.GONE);
        }
    }

    /**
     * Needs tabContents, so it may only run after onCreateView. Positions outside 0 to
     * tabContents.length - 1 are ignored; with five tabs, 5 or -1 return at once.
     */
    public void selectTab(int position) {
        if (position < 0 || tabContents.length <= position) {
            return;
        }

        for (int i = 0; i < tabContents.length; i++) {
            // Hides every other built page that is not already GONE. Unbuilt slots are skipped.
            if (tabContents[i] != null && i != position && tabContents[i].getVisibility() != View.GONE) {
                tabContents[i].setVisibility(View.GONE);
            }
        }

        // The converter page at position 4 relabels the quote key to backspace and the solve key
        // to Next→. Every other page restores the quote and Solve labels.
        if (position == 4) {
            keyboard.quoteKey.setText("⌫");
            keyboard.solveKey.setText("Next→");
        } else {
            keyboard.quoteKey.setText("\"");
            keyboard.solveKey.setText("Solve");
        }

        if (tabContents[position] == null) {
            switch (position) {
                case 0:
                    // Inflating with a null parent drops the layout_* attributes of the XML root,
                    // so the page gets fxContainer's default layout params when it is added below.
                    tabContents[position] = (AlphaTabContent) getLayoutInflater()
                            .inflate(R.layout.alpha_tab_content_1, null)
                    ;

                    if (tabContents[position] == null) {
                        break;
                    }

                    bindKeyClick(tabContents[position], R.id.textFraction);
                    bindKeyClick(tabContents[position], R.id.textMixedFraction);
                    bindKeyClick(tabContents[position], R.id.textToFract);
                    bindKeyClick(tabContents[position], R.id.textToMixedFract);
                    bindKeyClick(tabContents[position], R.id.textToDMS);
                    bindKeyClick(tabContents[position], R.id.textabs);
                    bindKeyClick(tabContents[position], R.id.textSigma);
                    // When VersionControl.isPurchased is set, the nDeriv key is dimmed and
                    // disabled and never bound. Otherwise it is bound like the other keys.
                    if (VersionControl.isPurchased) {
                        View v = tabContents[position].findViewById(R.id.textnDeriv);
                        if (v != null) {
                            v.setAlpha(0.5f);
                            v.setEnabled(false);
                        }
                    } else {
                        bindKeyClick(tabContents[position], R.id.textnDeriv);
                    }
                    bindKeyClick(tabContents[position], R.id.textfnInt);
                    bindKeyClick(tabContents[position], R.id.textlogBASE);
                    break;
                case 1:
                    tabContents[position] = (AlphaTabContent) getLayoutInflater()
                            .inflate(R.layout.alpha_tab_content_2, null)
                    ;

                    if (tabContents[position] == null) {
                        break;
                    }

                    rowTabLayout = (TabLayout) tabContents[position].findViewById(R.id.TabLayout_Row);
                    colTabLayout = (TabLayout) tabContents[position].findViewById(R.id.TabLayout_Col);

                    // Both selectors start on their third tab when they have more than two, so
                    // pressing OK straight away submits [3, 3].
                    if (rowTabLayout != null && rowTabLayout.getTabCount() > 2) {
                        rowTabLayout.getTabAt(2).select();
                    }
                    if (colTabLayout != null && colTabLayout.getTabCount() > 2) {
                        colTabLayout.getTabAt(2).select();
                    }

                    // ButtonOK is a Button, so its clicks take the OK submission path and never
                    // produce a text command.
                    bindKeyClick(tabContents[position], R.id.ButtonOK);
                    break;
                case 2:
                    tabContents[position] = (AlphaTabContent) getLayoutInflater()
                            .inflate(R.layout.alpha_tab_content_3, null)
                    ;

                    if (tabContents[position] == null) {
                        break;
                    }

                    bindKeyClick(tabContents[position], R.id.Y1);
                    bindKeyClick(tabContents[position], R.id.Y2);
                    bindKeyClick(tabContents[position], R.id.Y3);
                    bindKeyClick(tabContents[position], R.id.Y4);
                    bindKeyClick(tabContents[position], R.id.Y5);
                    bindKeyClick(tabContents[position], R.id.Y6);
                    bindKeyClick(tabContents[position], R.id.Y7);
                    bindKeyClick(tabContents[position], R.id.Y8);
                    bindKeyClick(tabContents[position], R.id.Y9);
                    bindKeyClick(tabContents[position], R.id.Y0);

                    // The page itself is the root searched for the badge.
                    setupFreeBadge((ViewGroup) tabContents[position], null);
                    break;
                case 3:
                    tabContents[position] = (AlphaTabContent) getLayoutInflater()
                            .inflate(R.layout.alpha_tab_content_4, null)
                    ;

                    if (tabContents[position] == null) {
                        break;
                    }

                    bindKeyClick(tabContents[position], R.id.B3);
                    bindKeyClick(tabContents[position], R.id.B4);
                    bindKeyClick(tabContents[position], R.id.B5);
                    bindKeyClick(tabContents[position], R.id.B6);
                    bindKeyClick(tabContents[position], R.id.B7);
                    bindKeyClick(tabContents[position], R.id.B9);

                    bindKeyClick(tabContents[position], R.id.Bd);
                    bindKeyClick(tabContents[position], R.id.B11);
                    bindKeyClick(tabContents[position], R.id.B12);
                    bindKeyClick(tabContents[position], R.id.B13);
                    bindKeyClick(tabContents[position], R.id.B14);
                    bindKeyClick(tabContents[position], R.id.B15);

                    bindKeyClick(tabContents[position], R.id.BIN);
                    bindKeyClick(tabContents[position], R.id.OCT);
                    bindKeyClick(tabContents[position], R.id.HEX);

                    bindKeyClick(tabContents[position], R.id.SHL);
                    bindKeyClick(tabContents[position], R.id.TwoS);
                    bindKeyClick(tabContents[position], R.id.SHR);

                    bindKeyClick(tabContents[position], R.id.ToBIN);
                    bindKeyClick(tabContents[position], R.id.ToOCT);
                    bindKeyClick(tabContents[position], R.id.ToHEX);

                    setupFreeBadge((ViewGroup) tabContents[position], null);

                    break;
                case 4:
                    // The converter fragment is created and placed each time this page is built,
                    // and the page is built only once.
                    tabContents[position] = (AlphaTabContent) getLayoutInflater()
                            .inflate(R.layout.alpha_tab_content_5, null)
                    ;

                    ConverterFragment converterFragment = new ConverterFragment();
                    converterFragment.mode = this.theme;

                    ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.ConverterTab, converterFragment)
                            .commit();

                    this.converterFragment = converterFragment;

                    // Copies closeListener as it is at this moment, so it must be set before this
                    // page is first selected.
                    converterFragment.resultListener = closeListener;

                    // delayed so that the converter's view exists
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AlphaPadFragment.this.converterFragment.getView() != null) {
                                setupFreeBadge(null, AlphaPadFragment.this.converterFragment);
                            }
                        }
                    }, 45);

                    // When not floating, no toggle listener is installed, so the keyboard stays
                    // visible while the converter is shown.
                    if (floating) {
                        converterFragment.toggleListener = new ConverterFragment.OnToggleListener() { // toggle with fragment container
                            @Override
                            public int onToggle(Object target, boolean showHide) {
                                float toHeight = AlphaPadFragment.this.containerHeight;

                                // Showing hides the keyboard, cover and separator and lets the
                                // container reach the pad's bottom (0 = match constraints);
                                // hiding restores both.
                                if (showHide) {
                                    if (keyboard != null) {
                                        keyboard.setVisibility(View.GONE);
                                    }
                                    if (keyboardCover != null) {
                                        keyboardCover.setVisibility(View.GONE);
                                    }
                                    if (separatorMid != null) {
                                        separatorMid.setVisibility(View.GONE);
                                    }

                                    toHeight = 0;
                                } else {
                                    if (keyboard != null) {
                                        keyboard.setVisibility(View.VISIBLE);
                                    }
                                    if (keyboardCover != null) {
                                        keyboardCover.setVisibility(View.VISIBLE);
                                    }
                                    if (separatorMid != null) {
                                        separatorMid.setVisibility(View.VISIBLE);
                                    }

                                    toHeight = containerHeight;
                                }

                                if (fxContainerHolder != null) {
                                    ViewGroup.LayoutParams p = fxContainerHolder.getLayoutParams();

                                    // The float is cast back to int, so a captured constant
                                    // survives the trip: MATCH_PARENT is -1, stored as -1.0f and
                                    // restored as -1.
                                    p.height = (int) toHeight;
                                    fxContainerHolder.setLayoutParams(p);
                                }

                                return 0;
                            }
                        };
                    }

                    break;
            }

            // The light theme is applied once, before the page is added. Each page is added to
            // fxContainer only on its first build.
            if (tabContents[position] != null) {
                if (theme == 0x0000) {
                    tabContents[position].applyTheme();
                }

                fxContainer.addView(tabContents[position]);
            }
        }

        // Runs on every call, so a page hidden by an earlier selection is shown again without
        // being rebuilt.
        if (tabContents[position] != null) {
            tabContents[position].setVisibility(View.VISIBLE);
        }

    }
}
