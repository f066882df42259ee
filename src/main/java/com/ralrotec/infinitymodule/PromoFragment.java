/*
 * Runs an animated promotional screen with a top bar, a bar of stat buttons, a list of nine
 * feature items, a container of four images that play as a looping slideshow, and a detail panel
 * for the chosen feature. onCreateView inflates the layout and binds views and listeners once.
 * onResume posts a runnable that builds the intro animation and the show and hide detail animators
 * from the views' measured sizes. onPause ends the slideshow and sets the paused flag that stops
 * it restarting. A tapped feature's tag is stored in selectedFeature, which setupDetailForFeature,
 * startDetailAnimation and endDetailAnimation all branch on, and button taps are forwarded to an
 * optional PromoListener.
 */
package com.ralrotec.infinitymodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import com.synovel.app.AppResources;

public class PromoFragment extends Fragment {
    /**
     * Callbacks for the screen's buttons; each click handler returns early when no listener has
     * been set, so leaving it null makes those buttons do nothing beyond their touch feedback.
     */
    public interface PromoListener {
        void onClose();
        void onReview();
        void onUpgrade();
        void onVideo();
    }

    /**
     * Inflated once and kept, so a later onCreateView call returns the same hierarchy without
     * binding views or listeners again.
     */
    protected View rootView;
    protected View topBar;
    protected View ubBar;
    protected View featureList;
    protected View mainImgContainer;
    protected View detailView;
    protected View closeButton;
    protected View upgradeButton;
    protected View ubStatUpgrade;
    protected View ubStatReview;
    protected View ubStatVideo;
    protected View featureUpgradeButton;
    protected View featureDemoVideoButton;
    protected View saleBadgeGroup;

    protected ImageView mainImage1;
    protected ImageView mainImage2;
    protected ImageView mainImage3;
    protected ImageView mainImage4;

    protected ImageView detailImage1;
    protected ImageView detailImage2;
    protected ImageView detailImage3;

    protected TextView detailTitle;
    protected TextView detailDesc;
    protected TextView saleBadgePercent;
    protected TextView saleBadgeHours;

    /**
     * Sized 10 and filled from index 1, so a feature's tag number (1 to 9) indexes it directly, as
     * it does the resource tables below.
     */
    protected View[] featureItems;
    /**
     * Views that get the darkening touch feedback; every entry must have a non-null background,
     * since the feedback listener calls methods on it.
     */
    protected View[] actionButtons;

    /**
     * introAnimator is the looping four-image slideshow; startAnimator plays the bars' entrance,
     * then the first image's fade-in, then introAnimator nested inside it.
     */
    protected AnimatorSet introAnimator;
    protected AnimatorSet startAnimator;
    protected AnimatorSet showDetailAnimator;
    protected AnimatorSet hideDetailAnimator;
    protected AnimatorSet detailImage1Animator;
    protected AnimatorSet detailImage2Animator;
    protected AnimatorSet detailImage3Animator;

    protected ObjectAnimator hideDetailViewAnimator;
    protected ObjectAnimator detailImage1FadeIn;
    protected ObjectAnimator detailImage2FadeIn;
    protected ObjectAnimator detailImage3FadeIn;
    protected ObjectAnimator detailImage1TranslationX;
    protected ObjectAnimator detailImage2ScaleX;
    protected ObjectAnimator detailImage2ScaleY;
    protected ObjectAnimator detailImage3TranslationX;

    protected ObjectAnimator topBarAnimator;
    protected ObjectAnimator ubBarAnimator;
    protected ObjectAnimator featureListAnimator;

    /**
     * Created once, on the first prepare call; later prepare calls only reset the image and return
     * early, so these animators keep the end values computed at that first call.
     */
    protected ObjectAnimator mainImage1FadeIn;
    protected ObjectAnimator mainImage1LoopFade;
    protected ObjectAnimator mainImage1FadeOut;
    protected ObjectAnimator mainImage1ScaleX;
    protected ObjectAnimator mainImage1ScaleY;

    protected ObjectAnimator mainImage2LoopFade;
    protected ObjectAnimator mainImage2TranslationY;
    protected ObjectAnimator mainImage2FadeOut;

    protected ObjectAnimator mainImage3LoopFade;
    protected ObjectAnimator mainImage3ScaleX;
    protected ObjectAnimator mainImage3ScaleY;
    protected ObjectAnimator mainImage3FadeOut;

    protected ObjectAnimator mainImage4LoopFade;
    protected ObjectAnimator mainImage4TranslationX;
    protected ObjectAnimator mainImage4FadeOut;

    protected ObjectAnimator hideUbBarAnimator;
    protected ObjectAnimator hideFeatureListAnimator;
    protected ObjectAnimator hideMainImgContainerAnimator;

    protected ObjectAnimator showDetailViewAnimator;
    protected ObjectAnimator showUbBarAnimator;
    protected ObjectAnimator showFeatureListAnimator;
    protected ObjectAnimator showMainImgContainerAnimator;

    protected Handler handler;
    protected PromoListener listener;

    protected Runnable introRunnable;
    protected Runnable startAnimatorRunnable;

    /**
     * Set by onPause and cleared in prepareTopBarAnimation, so the slideshow restarts only while
     * the fragment is resumed.
     */
    protected boolean paused;
    /**
     * All durations and delays are in milliseconds; introStartDelay is the gap before the
     * slideshow replays after it ends.
     */
    protected long introStartDelay = 50;
    protected long mainImageStartDelay = 2500;
    protected long mainImageFadeDuration = 2500;
    protected long detailFadeDuration = 1000;
    protected long mainImageZoomDuration = 6000;
    protected long detailZoomDuration = 8000;
    protected long mainImage2PanDuration = 10000;
    protected long detailPanDuration = 7000;
    protected long detailImage3PanDuration = 18000;

    /**
     * Set from the tapped item's tag and read by the detail methods; it stays 1 until a feature is
     * tapped.
     */
    protected int selectedFeature = 1;
    /**
     * Darkens a pressed view and restores it on release or cancel; each view it is attached to
     * needs a background.
     */
    protected View.OnTouchListener touchFeedbackListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // SRC_ATOP draws the translucent black only over the background's opaque
                    // pixels, so the button's shape keeps its outline while pressed.
                    view.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.getBackground().clearColorFilter();
                    view.invalidate();
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // receives it and the click listeners still fire.
            return false;
        }
    };
    // Index 0 is unused; features are numbered 1 to 9 by the tags of their views.
    protected int[] featureTitles = new int[] {
            0,
            AppResources.StringIds.promo_feature_title1,
            AppResources.StringIds.promo_feature_title2,
            AppResources.StringIds.promo_feature_title3,
            AppResources.StringIds.promo_feature_title4,
            AppResources.StringIds.promo_feature_title5,
            AppResources.StringIds.promo_feature_title6,
            AppResources.StringIds.promo_feature_title7,
            AppResources.StringIds.promo_feature_title8,
            AppResources.StringIds.promo_feature_title9,
    };
    /**
     * Parallel to featureTitles: entry n is the description shown for feature n.
     */
    protected int[] featureDescs = new int[] {
            0,
            AppResources.StringIds.promo_feature_detail_desc1,
            AppResources.StringIds.promo_feature_detail_desc2,
            AppResources.StringIds.promo_feature_detail_desc3,
            AppResources.StringIds.promo_feature_detail_desc4,
            AppResources.StringIds.promo_feature_detail_desc5,
            AppResources.StringIds.promo_feature_detail_desc6,
            AppResources.StringIds.promo_feature_detail_desc7,
            AppResources.StringIds.promo_feature_detail_desc8,
            AppResources.StringIds.promo_feature_detail_desc9,
    };
    /**
     * Read only for features 2 to 8; features 1 and 9 show their own detail images through
     * prepareDetailImage1 and prepareDetailImage3.
     */
    protected int[] featureScreenshots = new int[] {
            0,
            AppResources.DrawableIds.promo_ub_scr_functions,
            AppResources.DrawableIds.promo_ub_scr_algebra,
            AppResources.DrawableIds.promo_ub_scr_equations,
            AppResources.DrawableIds.promo_ub_scr_complex,
            AppResources.DrawableIds.promo_ub_scr_statistics,
            AppResources.DrawableIds.promo_ub_scr_regression,
            AppResources.DrawableIds.promo_ub_scr_matrix,
            AppResources.DrawableIds.promo_ub_scr_base_mode,
            AppResources.DrawableIds.promo_ub_scr_graph,
    };

    /**
     * Uses the default layout by delegating with hasLandscape set to true.
     */
    public static PromoFragment newInstance() {
        return newInstance(true);
    }

    /**
     * Both branches pass the same layout id, so the flag does not change the result.
     */
    public static PromoFragment newInstance(boolean hasLandscape) {
        if (hasLandscape) {
            return newInstance(AppResources.LayoutIds.promo_view);
        }
        return newInstance(AppResources.LayoutIds.promo_view);
    }

    /**
     * The layout id goes into the fragment's arguments rather than a field, so it is still there
     * when the system re-creates the fragment from its saved arguments.
     */
    public static PromoFragment newInstance(int layoutId) {
        PromoFragment fragment = new PromoFragment();
        fragment.setLayoutId(layoutId);
        return fragment;
    }

    /**
     * The "layout_id" key must match the one onCreateView reads back.
     */
    protected void setLayoutId(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call, for example after the view was detached and re-attached, reuses rootView;
        // getArguments() must be set (newInstance does this) or the lookup fails.
        if (rootView == null) {
            rootView = inflater.inflate(getArguments().getInt("layout_id"), container, false);
            bindViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runnable reads view widths and heights, which are 0 until layout has run; posting it
        // with a 10 ms delay runs it after this call returns instead of here.
        handler.postDelayed(introRunnable, 10);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag must be set before end(): ending introAnimator fires its end listener, which
        // posts startAnimatorRunnable, and that runnable checks this flag and returns without
        // restarting.
        paused = true;
        if (introAnimator != null) introAnimator.end();
    }

    public void setListener(PromoListener listener) {
        this.listener = listener;
    }

    public void showSaleBadge(Integer salePercent, Integer saleHours) {
        // If either value is null the badge keeps whatever state it had, visible or hidden.
        if (salePercent == null || saleHours == null) return;
        saleBadgePercent.setText(salePercent.toString());
        saleBadgeHours.setText(saleHours.toString());
        saleBadgeGroup.setVisibility(View.VISIBLE);
    }

    public void hideSaleBadge() {
        saleBadgeGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after rootView is inflated; it also creates the handler and runnables that onResume
     * posts, so onResume depends on onCreateView having run first.
     */
    protected void bindViews() {
        topBar = rootView.findViewById(AppResources.IdRes.PromoTopBar);
        mainImage1 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoMainImg1);
        mainImage2 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoMainImg2);
        mainImage3 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoMainImg3);
        mainImage4 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoMainImg4);
        ubBar = rootView.findViewById(AppResources.IdRes.PromoUBBar);
        featureList = rootView.findViewById(AppResources.IdRes.PromoFeatureList);
        mainImgContainer = rootView.findViewById(AppResources.IdRes.PromoMainImgContainer);
        detailView = rootView.findViewById(AppResources.IdRes.PromoDetailView);
        detailImage1 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoDetailImg1);
        detailImage2 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoDetailImg2);
        detailImage3 = (ImageView) rootView.findViewById(AppResources.IdRes.PromoDetailImg3);
        detailTitle = (TextView) rootView.findViewById(AppResources.IdRes.PromoDetailTitle);
        detailDesc = (TextView) rootView.findViewById(AppResources.IdRes.PromoDetailDesc);
        upgradeButton = rootView.findViewById(AppResources.IdRes.PromoUpgradeButton);
        closeButton = rootView.findViewById(AppResources.IdRes.PromoCloseButton);
        ubStatUpgrade = rootView.findViewById(AppResources.IdRes.PromoUBStatUpgrade);
        ubStatReview = rootView.findViewById(AppResources.IdRes.PromoUBStatReview);
        ubStatVideo = rootView.findViewById(AppResources.IdRes.PromoUBStatVideo);
        featureUpgradeButton = rootView.findViewById(AppResources.IdRes.PromoFeatureUpgradeBtn);
        featureDemoVideoButton = rootView.findViewById(AppResources.IdRes.PromoFeatureDemoVideoBtn);
        saleBadgeGroup = rootView.findViewById(AppResources.IdRes.PromoSaleBadgeGroup);
        saleBadgePercent = (TextView) rootView.findViewById(AppResources.IdRes.PromoSaleBadgePercent);
        saleBadgeHours = (TextView) rootView.findViewById(AppResources.IdRes.PromoSaleBadgeHours);

        // The badge starts hidden and appears only when showSaleBadge is called with both values.
        hideSaleBadge();

        featureItems = new View[10];
        featureItems[1] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem1);
        featureItems[2] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem2);
        featureItems[3] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem3);
        featureItems[4] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem4);
        featureItems[5] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem5);
        featureItems[6] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem6);
        featureItems[7] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem7);
        featureItems[8] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem8);
        featureItems[9] = rootView.findViewById(AppResources.IdRes.PromoFeatureItem9);

        actionButtons = new View[]{
                closeButton,
                upgradeButton,
                ubStatUpgrade,
                ubStatReview,
                ubStatVideo,
        };

        // Created here, on the thread that runs onCreateView, so posted runnables run on that
        // thread's looper.
        handler = new Handler();
        introRunnable = new Runnable() {
            @Override
            public void run() {
                // Scrolls the feature list back to the top so each resume starts from its first
                // item.
                featureList.scrollTo(0, 0);
                startIntroAnimation();
                // The show and hide animators capture view widths when built, so they are rebuilt
                // on each resume from the sizes measured at that time.
                createShowAnimator();
                createHideAnimator();
            }
        };
        startAnimatorRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the restart when the fragment paused during the delay; the next onResume
                // builds and starts a fresh intro instead.
                if (paused) return;
                introAnimator.start();
            }
        };

        setupListeners();
    }

    protected void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the detail panel is visible the close button acts as back, returning to
                // the feature list instead of closing the screen. The panel turns invisible only
                // when the hide animation ends, so a tap during that animation calls hideDetail
                // again.
                if (detailView.getVisibility() == View.VISIBLE) {
                    hideDetail();
                } else {
                    if (listener == null) return;
                    listener.onClose();
                }
            }
        });

        // Touch feedback only; each of these views also gets its own click listener below.
        for (View view : actionButtons) {
            view.setOnTouchListener(touchFeedbackListener);
        }

        View.OnTouchListener featureTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each feature item must be a ViewGroup with at least four children, and children
                // 0 and 3 must have backgrounds; only those two are darkened while the item is
                // pressed.
                ViewGroup viewGroup = (ViewGroup) view;
                View[] viewsToAffect = new View[]{
                        viewGroup.getChildAt(0),
                        viewGroup.getChildAt(3),
                };
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        for(View v : viewsToAffect) {
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        for(View v : viewsToAffect) {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }
                        break;
                }
                return false;
            }
        };

        View.OnClickListener featureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must be a string of a number from 1 to 9; another number indexes past
                // the feature tables, and a non-numeric tag makes parseInt throw.
                selectedFeature = Integer.parseInt(view.getTag().toString());
                showDetail();
            }
        };
        // Starts at 1 because index 0 of featureItems is never filled.
        for (int i = 1;i <= 9;i++) {
            final View view = featureItems[i];
            view.setOnTouchListener(featureTouchListener);
            view.setOnClickListener(featureClickListener);
        }

        View.OnTouchListener textTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TextView textView = (TextView) view;
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Text buttons show their press as a colour change, gray while down and
                        // back to blue on release or cancel, since they have no background to
                        // darken.
                        textView.setTextColor(getResources().getColor(AppResources.ColorIds.promo_text_gray2));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        textView.setTextColor(getResources().getColor(AppResources.ColorIds.promo_text_blue));
                        break;
                }
                return false;
            }
        };
        featureUpgradeButton.setOnTouchListener(textTouchListener);
        featureDemoVideoButton.setOnTouchListener(textTouchListener);

        // Shared by the top upgrade button, the stat upgrade button, the feature upgrade text and
        // the sale badge, so all four call onUpgrade.
        View.OnClickListener upgradeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onUpgrade();
            }
        };
        upgradeButton.setOnClickListener(upgradeClickListener);
        ubStatUpgrade.setOnClickListener(upgradeClickListener);
        featureUpgradeButton.setOnClickListener(upgradeClickListener);
        saleBadgeGroup.setOnClickListener(upgradeClickListener);

        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onVideo();
            }
        };
        ubStatVideo.setOnClickListener(videoClickListener);
        featureDemoVideoButton.setOnClickListener(videoClickListener);

        ubStatReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                listener.onReview();
            }
        });
    }

    protected void startIntroAnimation() {
        // Guards against the posted runnable running before a view has been inflated.
        if (rootView == null) return;

        // Order matters: prepareMainImage2 to 4 clone animators from the ones prepareMainImage1
        // creates, so image 1 must be prepared first.
        prepareTopBarAnimation();
        prepareMainImage1Animation();
        prepareMainImage2Animation();
        prepareMainImage3Animation();
        prepareMainImage4Animation();

        // A new set is built on each resume around the same child animators, which were created
        // once.
        introAnimator = new AnimatorSet();
        // Image 1 zooms on both axes at once, then fades out while image 2 fades in, so each pair
        // of neighbouring images cross-fades.
        introAnimator.play(mainImage1ScaleX).with(mainImage1ScaleY);
        introAnimator.play(mainImage1ScaleX).before(mainImage1FadeOut);

        // Traced with the default durations: image 1 zooms for 6000 ms, then after a 2500 ms delay
        // fades out over 2500 ms while image 2 fades in; image 2 pans for 10000 ms, image 3 zooms
        // for 6000 ms, and image 4 pans for 7000 ms.
        introAnimator.play(mainImage1FadeOut).with(mainImage2LoopFade);
        introAnimator.play(mainImage2LoopFade).before(mainImage2TranslationY);
        introAnimator.play(mainImage2TranslationY).before(mainImage2FadeOut);

        introAnimator.play(mainImage2FadeOut).with(mainImage3LoopFade);
        introAnimator.play(mainImage3LoopFade).before(mainImage3ScaleX);
        introAnimator.play(mainImage3ScaleX).with(mainImage3ScaleY);
        introAnimator.play(mainImage3ScaleX).before(mainImage3FadeOut);

        introAnimator.play(mainImage3FadeOut).with(mainImage4LoopFade);
        introAnimator.play(mainImage4LoopFade).before(mainImage4TranslationX);
        introAnimator.play(mainImage4TranslationX).before(mainImage4FadeOut);

        // Closing the loop: image 4 fades out while image 1 fades back in, so when the set
        // restarts image 1 is already showing as its zoom starts again.
        introAnimator.play(mainImage4FadeOut).with(mainImage1LoopFade);
        // Restart the slideshow after a short delay once it has run through.
        introAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                handler.postDelayed(startAnimatorRunnable, introStartDelay);
            }
        });

        startAnimator = new AnimatorSet();
        // Both the stat bar and the feature list start when the top bar's slide ends, so they rise
        // together.
        startAnimator.play(topBarAnimator).before(ubBarAnimator).before(featureListAnimator);
        startAnimator.play(ubBarAnimator).before(mainImage1FadeIn);
        // The slideshow starts only after the first image has faded in; here image 1 fades in with
        // no start delay, unlike its loop fade.
        startAnimator.play(mainImage1FadeIn).before(introAnimator);
        startAnimator.start();
    }

    protected void prepareTopBarAnimation() {
        paused = false;

        // Moves the top bar up by its own height and the two lower views down by their combined
        // height, so all three start off screen and the animators below slide them to translationY
        // 0.
        topBar.setTranslationY(-topBar.getHeight());
        ubBar.setTranslationY(ubBar.getHeight() + featureList.getHeight());
        featureList.setTranslationY(ubBar.getHeight() + featureList.getHeight());

        topBarAnimator = ObjectAnimator.ofFloat(topBar, "translationY", 0f);
        // A clone keeps the translationY property and end value 0; only the duration, target and a
        // decelerate curve change. The top bar keeps the default duration.
        ubBarAnimator = topBarAnimator.clone().setDuration(800);
        ubBarAnimator.setTarget(ubBar);
        ubBarAnimator.setInterpolator(new DecelerateInterpolator());
        // Cloned after the duration and interpolator were set, so the feature list moves with the
        // same 800 ms decelerating slide as the stat bar.
        featureListAnimator = ubBarAnimator.clone();
        featureListAnimator.setTarget(featureList);
    }

    protected void prepareMainImage1Animation() {
        Log.i("TESTVIEW", String.format("Start screen01"));
        float imgW = mainImage1.getWidth();
        float imgH = mainImage1.getHeight();
        float scaleH = mainImgContainer.getWidth() / imgW;
        float scaleV = mainImgContainer.getHeight() / imgH;
        // Picks the larger ratio so the scaled image covers the container. With a 1000x600
        // container and a 500x400 image, scaleH is 2 and scaleV 1.5, so scale is 2 and the image
        // spans 1000x800. A zero image width gives an infinite float ratio, not an exception.
        float scale = Math.max(scaleH, scaleV);
        mainImage1.setScaleX(scale);
        mainImage1.setScaleY(scale);
        mainImage1.setTranslationX(0);
        mainImage1.setTranslationY(0);
        mainImage1.setImageAlpha(0);
        // This method runs again whenever the loop fade starts; after the first call it only
        // resets the image and returns here.
        if (mainImage1LoopFade != null) return;

        mainImage1FadeIn = ObjectAnimator.ofInt(mainImage1, "imageAlpha", 255)
                .setDuration(mainImageFadeDuration);
        // Cloned before a start delay is set, so the first fade-in runs at once while the loop
        // fade waits mainImageStartDelay.
        mainImage1LoopFade = mainImage1FadeIn.clone();
        // Each loop fade resets its image when it starts, so the slideshow can repeat.
        mainImage1LoopFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                prepareMainImage1Animation();
            }
        });
        mainImage1LoopFade.setStartDelay(mainImageStartDelay);

        // Only an end value is given, so the zoom starts from the scale the reset just set; with
        // scale 2 the image grows to 2.2 over 6000 ms.
        mainImage1ScaleX = ObjectAnimator.ofFloat(mainImage1, "scaleX", scale + 0.2f)
                .setDuration(mainImageZoomDuration);
        // A clone keeps the end value and duration; renaming the property makes the same zoom
        // apply to the height.
        mainImage1ScaleY = mainImage1ScaleX.clone();
        mainImage1ScaleY.setPropertyName("scaleY");
        mainImage1FadeOut = ObjectAnimator.ofInt(mainImage1, "imageAlpha", 0)
                .setDuration(mainImageFadeDuration);
        // The 2500 ms delay holds the fully zoomed image on screen before it fades.
        mainImage1FadeOut.setStartDelay(mainImageStartDelay);
    }

    protected void prepareMainImage2Animation() {
        Log.i("TESTVIEW", String.format("Start screen02"));
        mainImage2.setScaleX(1f);
        mainImage2.setScaleY(1f);
        mainImage2.setTranslationX(0);
        mainImage2.setTranslationY(0);
        mainImage2.setImageAlpha(0);

        int[] location = new int[2];

        // Scales the image to the container's width only, so the scaled image can be taller than
        // the container and leaves room for a vertical pan.
        float imgW = mainImage2.getWidth();
        float scale = mainImgContainer.getWidth() / imgW;
        mainImage2.setScaleX(scale);
        mainImage2.setScaleY(scale);

        // Shifts the image up by the window y position reported for it after scaling, which sets
        // the starting point of the pan.
        mainImage2.getLocationInWindow(location);
        float translateYFrom = -location[1];
        mainImage2.setTranslationY(translateYFrom);
        // The pan below has only an end value, so each run starts from the translationY this reset
        // just set.
        if (mainImage2LoopFade != null) return;

        // The clone carries image 1's start delay, duration and listener; that listener is removed
        // so starting this fade resets image 2 rather than image 1.
        mainImage2LoopFade = mainImage1LoopFade.clone();
        mainImage2LoopFade.setTarget(mainImage2);
        mainImage2LoopFade.removeAllListeners();
        mainImage2LoopFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                prepareMainImage2Animation();
            }
        });

        // The overflow of the scaled height past the container. With container width 1000, height
        // 600 and a 500x800 image, scale is 2, the scaled height is 1600, and the pan moves up by
        // 1000 px past translateYFrom.
        float translateYTo = -(scale * mainImage2.getHeight() - mainImgContainer.getHeight());
        mainImage2TranslationY = ObjectAnimator.ofFloat(mainImage2, "translationY", translateYFrom + translateYTo)
                .setDuration(mainImage2PanDuration);
        // Reuses image 1's fade-out, with its 2500 ms start delay and duration, on image 2.
        mainImage2FadeOut = mainImage1FadeOut.clone();
        mainImage2FadeOut.setTarget(mainImage2);
    }

    protected void prepareMainImage3Animation() {
        Log.i("TESTVIEW", String.format("Start screen03"));
        mainImage3.setScaleX(1f);
        mainImage3.setScaleY(1f);
        mainImage3.setTranslationX(0);
        mainImage3.setTranslationY(0);
        mainImage3.setImageAlpha(0);

        float imgW = mainImage3.getWidth();
        float imgH = mainImage3.getHeight();
        float scaleH = mainImgContainer.getWidth() / imgW;
        float scaleV = mainImgContainer.getHeight() / imgH;
        // Cover scaling as for image 1, recomputed on each loop from the current sizes.
        float scale = Math.max(scaleH, scaleV);
        mainImage3.setScaleX(scale);
        mainImage3.setScaleY(scale);
        // Each loop resets the scale here, and the zoom below then runs from this value to the end
        // value fixed on the first call.
        if (mainImage3LoopFade != null) return;

        mainImage3LoopFade = mainImage1LoopFade.clone();
        mainImage3LoopFade.setTarget(mainImage3);
        mainImage3LoopFade.removeAllListeners();
        mainImage3LoopFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                prepareMainImage3Animation();
            }
        });

        // Grows by 20 percent of the cover scale; with scale 2 the target is 2.4.
        mainImage3ScaleX = ObjectAnimator.ofFloat(mainImage3, "scaleX", scale * 1.2f)
                .setDuration(mainImageZoomDuration);
        mainImage3ScaleY = mainImage3ScaleX.clone();
        mainImage3ScaleY.setPropertyName("scaleY");
        mainImage3FadeOut = mainImage1FadeOut.clone();
        mainImage3FadeOut.setTarget(mainImage3);
    }

    protected void prepareMainImage4Animation() {
        Log.i("TESTVIEW", String.format("Start screen04"));
        mainImage4.setScaleX(1f);
        mainImage4.setScaleY(1f);
        mainImage4.setTranslationX(0);
        mainImage4.setTranslationY(0);
        mainImage4.setImageAlpha(0);

        // Scales to the container's height only, so the image can be wider than the container,
        // which leaves room for the horizontal pan below.
        float imgH = mainImage4.getHeight();
        float scaleV = mainImgContainer.getHeight() / imgH;

        float scale = scaleV;
        mainImage4.setScaleX(scale);
        mainImage4.setScaleY(scale);

        int[] location = new int[2];

        // The image is shifted left by the window x position reported after scaling; this is the
        // pan's starting point.
        mainImage4.getLocationInWindow(location);
        float translateXFrom = -location[0];
        mainImage4.setTranslationX(translateXFrom);
        if (mainImage4LoopFade != null) return;

        mainImage4LoopFade = mainImage1LoopFade.clone();
        mainImage4LoopFade.setTarget(mainImage4);
        mainImage4LoopFade.removeAllListeners();
        mainImage4LoopFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                prepareMainImage4Animation();
            }
        });

        float translateXTo = -(scale * mainImage4.getWidth() - mainImgContainer.getWidth());
        // Unlike the other pans this one has explicit start and end values, so every run starts
        // from the translateXFrom measured on the first call. It uses detailPanDuration, 7000 ms
        // by default.
        mainImage4TranslationX = ObjectAnimator.ofFloat(mainImage4, "translationX", translateXFrom, translateXFrom + translateXTo)
                .setDuration(detailPanDuration);
        mainImage4FadeOut = mainImage1FadeOut.clone();
        mainImage4FadeOut.setTarget(mainImage4);
    }

    /**
     * Preparation must come first: it moves the panel off screen to the right and resets the
     * detail image before the slide-in starts.
     */
    protected void showDetail() {
        setupDetailForFeature();
        showDetailAnimator.start();
    }

    protected void hideDetail() {
        // Cancelling a running show animation fires its end listeners, which hide the three views
        // and start the detail image animation; the visibility calls below come afterwards so the
        // views stay shown.
        showDetailAnimator.cancel();
        ubBar.setTranslationX(-ubBar.getWidth());
        // Each view is snapped to one width off screen to the left, so the hide animators slide it
        // back to translationX 0 even if the show animation was cut short.
        ubBar.setVisibility(View.VISIBLE);
        featureList.setTranslationX(-featureList.getWidth());
        featureList.setVisibility(View.VISIBLE);
        mainImgContainer.setTranslationX(-mainImgContainer.getWidth());
        mainImgContainer.setVisibility(View.VISIBLE);
        hideDetailAnimator.start();
        // Jumps the running detail image animation to its end; it relies on selectedFeature being
        // unchanged since showDetail so it stops the same animator.
        endDetailAnimation();
    }

    /**
     * The panel's translationX is set to its own width so showDetailViewAnimator slides it in from
     * the right to 0.
     */
    protected void setupDetailForFeature() {
        detailView.setVisibility(View.VISIBLE);
        detailView.setTranslationX(detailView.getWidth());
        detailTitle.setText(featureTitles[selectedFeature]);
        detailDesc.setText(featureDescs[selectedFeature]);
        // Feature 1 pans detailImage1, feature 9 pans detailImage3, and features 2 to 8 zoom
        // detailImage2 with the screenshot from the table; startDetailAnimation and
        // endDetailAnimation use the same split.
        if (selectedFeature == 1) {
            prepareDetailImage1();
        } else if (selectedFeature == 9) {
            prepareDetailImage3();
        } else {
            prepareDetailImage2(featureScreenshots[selectedFeature]);
        }
    }

    /**
     * Runs when the slide-in ends. Each animator exists only after its prepare method has run
     * once, which setupDetailForFeature ensures for the selected feature.
     */
    protected void startDetailAnimation() {
        if (selectedFeature == 1) {
            detailImage1Animator.start();
        } else if (selectedFeature == 9) {
            detailImage3Animator.start();
        } else {
            detailImage2Animator.start();
        }
    }

    /**
     * Called from hideDetail; ending rather than cancelling moves each property to its final value
     * at once.
     */
    protected void endDetailAnimation() {
        if (selectedFeature == 1) {
            detailImage1Animator.end();
        } else if (selectedFeature == 9) {
            detailImage3Animator.end();
        } else {
            detailImage2Animator.end();
        }
    }

    protected void createShowAnimator() {
        // All three views slide left by the stat bar's width measured when this runs, because the
        // other two animators are clones with the same end value.
        showUbBarAnimator = ObjectAnimator.ofFloat(ubBar, "translationX", -ubBar.getWidth());
        Log.i("TESTVIEW", String.format("setup show: ubW %d - detailW %d", ubBar.getWidth(), detailView.getWidth()));
        showFeatureListAnimator = showUbBarAnimator.clone();
        showFeatureListAnimator.setTarget(featureList);
        showMainImgContainerAnimator = showUbBarAnimator.clone();
        showMainImgContainerAnimator.setTarget(mainImgContainer);

        // Once slid out, each view is made invisible; hideDetail makes them visible again before
        // sliding them back.
        showUbBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ubBar.setVisibility(View.INVISIBLE);
            }
        });
        showFeatureListAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                featureList.setVisibility(View.INVISIBLE);
            }
        });
        showMainImgContainerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mainImgContainer.setVisibility(View.INVISIBLE);
            }
        });

        // Slides the panel from the off-screen offset set in setupDetailForFeature to 0; when it
        // arrives, the close button's drawable becomes the back icon, matching its back behaviour
        // while the panel is visible.
        showDetailViewAnimator = ObjectAnimator.ofFloat(detailView, "translationX", 0f);
        showDetailViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                closeButton.setBackground(getResources().getDrawable(
                        AppResources.DrawableIds.promo_ub_button_back
                ));
            }
        });

        // All four slides run together, so the list moves out as the panel moves in.
        showDetailAnimator = new AnimatorSet();
        showDetailAnimator.play(showUbBarAnimator).with(showFeatureListAnimator)
                .with(showMainImgContainerAnimator).with(showDetailViewAnimator);
        // The detail image animates only after the panel has fully arrived; this listener also
        // fires when hideDetail cancels the set.
        showDetailAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                startDetailAnimation();
            }
        });
    }

    protected void createHideAnimator() {
        // Returns the three views to translationX 0 from the off-screen position hideDetail sets
        // just before starting this set.
        hideUbBarAnimator = ObjectAnimator.ofFloat(ubBar, "translationX", 0f);
        hideFeatureListAnimator = hideUbBarAnimator.clone();
        hideFeatureListAnimator.setTarget(featureList);
        hideMainImgContainerAnimator = hideUbBarAnimator.clone();
        hideMainImgContainerAnimator.setTarget(mainImgContainer);
        // Slides the panel right by its own width, measured when this set is built, then hides it
        // and restores the close icon; the close button's click handler reads this visibility to
        // tell back from close.
        hideDetailViewAnimator = ObjectAnimator.ofFloat(detailView, "translationX", detailView.getWidth());
        hideDetailViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                detailView.setVisibility(View.INVISIBLE);
                closeButton.setBackground(getResources().getDrawable(
                        AppResources.DrawableIds.promo_ub_button_close
                ));
            }
        });

        hideDetailAnimator = new AnimatorSet();
        hideDetailAnimator.play(hideUbBarAnimator).with(hideFeatureListAnimator)
                .with(hideMainImgContainerAnimator).with(hideDetailViewAnimator);
    }

    /**
     * Shows only detailImage1 and resets it before measuring, so values left from an earlier pan
     * or fade do not carry over.
     */
    protected void prepareDetailImage1() {
        detailImage1.setVisibility(View.VISIBLE);
        detailImage2.setVisibility(View.INVISIBLE);
        detailImage3.setVisibility(View.INVISIBLE);

        detailImage1.setScaleX(1f);
        detailImage1.setScaleY(1f);
        detailImage1.setTranslationX(0);
        detailImage1.setTranslationY(0);
        detailImage1.setImageAlpha(0);

        float imgH = detailImage1.getHeight();
        // Fits the image to the panel's height; the scaled width then sets how far it can pan
        // sideways.
        float scaleV = detailView.getHeight() / imgH;
        float scale = scaleV;

        detailImage1.setScaleX(scale);
        detailImage1.setScaleY(scale);

        int[] location = new int[2];
        detailImage1.getLocationInWindow(location);
        Log.i("TESTVIEW", String.format("Loc detailImg1: X %d - Y %d", location[0], location[1]));
        // Moves the image right by the panel width minus its window x, which places it to the
        // right of the panel before the pan brings it into view.
        float translateXFrom = detailView.getWidth() - location[0];
        detailImage1.setTranslationX(translateXFrom);
        // The animators are built only on the first call, so the pan's end value stays the one
        // computed then; later calls only reset the starting position.
        if (detailImage1TranslationX != null) return;

        detailImage1FadeIn = ObjectAnimator.ofInt(detailImage1, "imageAlpha", 255)
                .setDuration(detailFadeDuration);

        // The overflow of the scaled width past the panel. With an 800x600 panel and a 1200x300
        // image, scale is 2, the scaled width 2400, and the pan moves 1600 px further left than
        // translateXFrom.
        float translateXTo = -(scale * detailImage1.getWidth() - detailView.getWidth());
        detailImage1TranslationX = ObjectAnimator.ofFloat(detailImage1, "translationX", translateXFrom + translateXTo)
                .setDuration(detailPanDuration);

        // Fades in over 1000 ms, then pans for detailPanDuration.
        detailImage1Animator = new AnimatorSet();
        detailImage1Animator.play(detailImage1FadeIn).before(detailImage1TranslationX);
    }

    protected void prepareDetailImage2(int screenshotId) {
        detailImage1.setVisibility(View.INVISIBLE);
        detailImage2.setVisibility(View.VISIBLE);
        detailImage3.setVisibility(View.INVISIBLE);

        detailImage2.setScaleX(1f);
        detailImage2.setScaleY(1f);
        detailImage2.setTranslationX(0);
        detailImage2.setTranslationY(0);
        detailImage2.setImageAlpha(0);

        // The screenshot is set before measuring, so features 2 to 8 share this one view and only
        // its image changes.
        detailImage2.setImageResource(screenshotId);
        float imgW = detailImage2.getWidth();
        float imgH = detailImage2.getHeight();
        float scaleH = detailView.getWidth() / imgW;
        float scaleV = detailView.getHeight() / imgH;
        // Cover scaling, as for the main images, so the screenshot fills the panel in both
        // directions.
        float scale = Math.max(scaleH, scaleV);

        detailImage2.setScaleX(scale);
        detailImage2.setScaleY(scale);
        // The zoom's target is fixed from the scale on the first call; later features start from
        // their own reset scale and zoom toward that same target.
        if (detailImage2ScaleX != null) return;

        detailImage2FadeIn = ObjectAnimator.ofInt(detailImage2, "imageAlpha", 255)
                .setDuration(detailFadeDuration);
        // Grows by 10 percent over detailZoomDuration; with scale 2 the target is 2.2.
        detailImage2ScaleX = ObjectAnimator.ofFloat(detailImage2, "scaleX", scale * 1.1f)
                .setDuration(detailZoomDuration);
        detailImage2ScaleY = detailImage2ScaleX.clone();
        detailImage2ScaleY.setPropertyName("scaleY");

        detailImage2Animator = new AnimatorSet();
        // Fades in first, then zooms both axes together.
        detailImage2Animator.play(detailImage2FadeIn).before(detailImage2ScaleX);
        detailImage2Animator.play(detailImage2ScaleX).with(detailImage2ScaleY);
    }

    protected void prepareDetailImage3() {
        detailImage1.setVisibility(View.INVISIBLE);
        detailImage2.setVisibility(View.INVISIBLE);
        detailImage3.setVisibility(View.VISIBLE);

        detailImage3.setScaleX(1f);
        detailImage3.setScaleY(1f);
        detailImage3.setTranslationX(0);
        detailImage3.setTranslationY(0);
        detailImage3.setImageAlpha(0);

        float imgH = detailImage3.getHeight();
        float scaleV = detailView.getHeight() / imgH;
        // Scales to 90 percent of the panel's height, so the image sits slightly smaller than the
        // panel.
        float scale = scaleV * 0.9f;

        detailImage3.setScaleX(scale);
        detailImage3.setScaleY(scale);

        int[] location = new int[2];
        detailImage3.getLocationInWindow(location);
        Log.i("TESTVIEW", String.format("Loc detailImg3: X %d - Y %d", location[0], location[1]));
        // Starts the image to the right of the panel using the same offset rule as detailImage1.
        float translateXFrom = detailView.getWidth() - location[0];
        detailImage3.setTranslationX(translateXFrom);
        if (detailImage3TranslationX != null) return;

        detailImage3FadeIn = ObjectAnimator.ofInt(detailImage3, "imageAlpha", 255)
                .setDuration(detailFadeDuration);

        float translateXTo = -(scale * detailImage3.getWidth() - detailView.getWidth());
        // Pans for detailImage3PanDuration, 18000 ms by default, after a 1000 ms fade-in; the end
        // value is fixed on the first call, as for detailImage1.
        detailImage3TranslationX = ObjectAnimator.ofFloat(detailImage3, "translationX", translateXFrom + translateXTo)
                .setDuration(detailImage3PanDuration);

        detailImage3Animator = new AnimatorSet();
        detailImage3Animator.play(detailImage3FadeIn).before(detailImage3TranslationX);
    }
}
