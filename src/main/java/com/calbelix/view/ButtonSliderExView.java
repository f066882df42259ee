/*
 * Renders one keyboard key as a FrameLayout that inflates a data-bound layout holding a root
 * frame, a main label, a shift label and an image, and reports presses to a KeyClickListener.
 * Construction reads the key's strings, drawables, kind code and text scales from XML attributes
 * and passes them to setData, which stores them in fields and calls updateLayout. updateLayout
 * picks one of eleven applyType methods by the kind code. Each one rewrites the colours, sizes,
 * margins, gravity and visibility of the shared child views from the stored fields and the current
 * shift flag. A tap reports the text for the current shift state and a long press reports the text
 * for the opposite state. setShift and the scale setters re-run updateLayout so the drawing
 * follows the new state.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.ValueTextBinding;
import com.calbelix.listener.KeyClickListener;

/**
 * The same child views are reused on every redraw, so each applyType method sets the visibility of
 * all three of rootFrame's children (main label, shift label and image) instead of relying on what
 * a previous type or shift state left behind.
 */
public class ButtonSliderExView extends FrameLayout {
    /**
     * Receives tap and long-press reports; while it is null, presses are swallowed without any
     * report.
     */
    KeyClickListener clickListener;
    /**
     * Generated binding for the inflated layout; rootFrame, txtValue, txtValueShift and imgValue
     * are the views every applyType method edits.
     */
    ValueTextBinding binding;
    /**
     * A field initializer runs after the superclass constructor and before the constructor body,
     * so getResources already works here; init fetches it again, and every colour and dimension
     * lookup reads it.
     */
    Resources resources = getResources();
    /**
     * Text reported by a tap while shift is off, and the text most types show in the main label.
     */
    String value;
    /**
     * Text reported in the shifted state; for types 1, 3, 4, 10 and 11 setData overwrites it with
     * value.
     */
    String valueShift;
    /**
     * Drawn by imgValue in types 2, 3, 8 and 9.
     */
    Drawable image;
    /**
     * Replaces image in types 8 and 9 while shift is on.
     */
    Drawable imageHighlight;
    /**
     * Background of the root frame in every type.
     */
    Drawable imageBG;
    /**
     * Kind code as a decimal string from "1" to "11"; any other value, including null or empty,
     * makes updateLayout leave the views untouched.
     */
    String type;
    /**
     * Chooses which text a tap reports and, in several types, which label or image is emphasised
     * or shown.
     */
    boolean shift = false;
    /**
     * Multiplier on the main label's font size in every type that sizes it, and also on the shift
     * label in types 2 and 5.
     */
    float textScale = 1.0f;
    /**
     * Multiplier on the shift label's font size, read only by types 6 and 7.
     */
    float textShiftScale = 1.0f;

    /**
     * Optional main-label colour read only by types 5 and 7 while shift is off; 0 means "use
     * colorSlideText1", so fully transparent black cannot be chosen. Assigning it does not redraw;
     * it applies at the next updateLayout.
     */
    public int textColor = 0;

    /**
     * With no attributes the type is normally left unset, so nothing is laid out until setData
     * supplies one.
     */
    public ButtonSliderExView(Context context) {
        super(context);

        init(context, null, 0);
    }

    public ButtonSliderExView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public ButtonSliderExView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Inflates the layout attached to this view, reads the styled attributes, applies them through
     * setData, then wires the root frame's listeners. Each attribute read falls back to null or to
     * the field's current value when absent.
     */
    private void init(Context context, AttributeSet attrs, int definStyle) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), KeyboardResources.Layout2.view_button_ex, this, true);

        resources = getResources();

        // defStyleAttr and defStyleRes are both 0, so values come only from the XML attributes and
        // the theme.
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, KeyboardResources.Styleable.ButtonExView, 0, 0);

        // Every read sits inside try so the array is recycled in finally even if a read or setData
        // throws; a recycled TypedArray must not be read again.
        try {
            final String    value = array.getString(KeyboardResources.Styleable.ButtonExView_value);
            final String    valueShift = array.getString(KeyboardResources.Styleable.ButtonExView_valueShift);
            final Drawable  image = array.getDrawable(KeyboardResources.Styleable.ButtonExView_image);
            final Drawable  imageHighlight = array.getDrawable(KeyboardResources.Styleable.ButtonExView_imageHighlight);
            final Drawable  imageBG = array.getDrawable(KeyboardResources.Styleable.ButtonExView_imageBG);
            final String    type = array.getString(KeyboardResources.Styleable.ButtonExView_type);

            // The scales are stored before setData because the type methods read them while
            // drawing; the default for each is the current field value, 1.0.
            textScale = array.getFloat(KeyboardResources.Styleable.ButtonExView_textScale, textScale);
            textShiftScale = array.getFloat(KeyboardResources.Styleable.ButtonExView_textShiftScale, textShiftScale);

            // Passes the field default for shift, false, so the key starts unshifted.
            setData(value, valueShift, image, imageHighlight, imageBG, type, shift);
        } finally {
            array.recycle();
        }

        // clickHandler and longClickHandler are already assigned here because field initializers
        // finish before the constructor body that called init.
        bindListeners();
    }

    /**
     * Replaces all display state at once and redraws. setValues calls it too, so the single-text
     * rule below applies to every path that changes the texts.
     */
    public void setData(
            String value,
            String valueShift,
            Drawable image,
            Drawable imageHighlight,
            Drawable imageBG,
            String type,
            boolean shift) {
        this.value = value;
        this.valueShift = valueShift;
        this.image = image;
        this.imageHighlight = imageHighlight;
        this.imageBG = imageBG;
        this.type = type;
        this.shift = shift;

        // These types show a single meaning, so the shift text is forced to value. For example,
        // type "3", value "x" and valueShift "y" end with both fields "x", and tap and long press
        // both report "x". A null type fails every equalsIgnoreCase check here.
        if ("1".equalsIgnoreCase(type) ||
            "3".equalsIgnoreCase(type) ||
            "4".equalsIgnoreCase(type) ||
            "10".equalsIgnoreCase(type) ||
            "11".equalsIgnoreCase(type)) {
            this.valueShift = value;
        }

        updateLayout();
    }

    // Applies the layout that belongs to the button's type.
    public void updateLayout() {
        // Reads only fields, so callers must store new state before calling. An empty type returns
        // at once, and a code outside "1" to "11" matches no case, so the views keep whatever the
        // previous draw left.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "1":
                    applyType1(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "2":
                    applyType2(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "3":
                    applyType3(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "4":
                    applyType4(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "5":
                    applyType5(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "6":
                    applyType6(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "7":
                    applyType7(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "8":
                    applyType8(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "9":
                    applyType9(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "10":
                    applyType10(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
                case "11":
                    applyType11(value, valueShift, imageBG, image, imageHighlight, type, shift);
                    break;
            }
        }
    }

    /**
     * Single main label centred and raised by slide_bottom_margin at text_slide_2 size; shift is
     * ignored. Sizes are in pixels: a 30 px dimension times a textScale of 1.5 gives 45 px, passed
     * as COMPLEX_UNIT_PX so no further density scaling happens.
     */
    private void applyType1(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        // The view's own params object is edited in place and handed back through setLayoutParams,
        // which makes the view lay out again with the new margins and gravity.
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_2) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Keeps the shift label's typeface family and applies the NORMAL style to the main label.
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        // The cast truncates the pixel margin, for example 12.7 px becomes 12.
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin));
        layoutParamsTop.gravity = Gravity.CENTER;

        binding.txtValue.setLayoutParams(layoutParamsTop);

        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.imgValue.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
    }

    /**
     * Main label always hidden; shift on shows valueShift centred in the shift label, shift off
     * shows image centred instead.
     */
    private void applyType2(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValue.setVisibility(View.GONE);

        if (shift) {
            FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();

            layoutParamsTop.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_2) * textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            binding.txtValueShift.setLayoutParams(layoutParamsTop);
            binding.txtValueShift.setText(valueShift);

            binding.txtValueShift.setVisibility(View.VISIBLE);
            binding.imgValue.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams layoutParamsImage = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();

            layoutParamsImage.gravity = Gravity.CENTER;
            binding.imgValue.setLayoutParams(layoutParamsImage);
            binding.imgValue.setBackground(image);

            binding.txtValueShift.setVisibility(View.GONE);
            binding.imgValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image only, centred; value and shift do not change what is drawn, though a tap still reports
     * value.
     */
    private void applyType3(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValue.setVisibility(View.GONE);
        binding.txtValueShift.setVisibility(View.GONE);

        binding.imgValue.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParamsImage = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        layoutParamsImage.gravity = Gravity.CENTER;
        binding.imgValue.setLayoutParams(layoutParamsImage);
        binding.imgValue.setBackground(image);

    }

    /**
     * Like type 1 but bold and sized from text_slide_5; shift is ignored.
     */
    private void applyType4(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.BOLD);
        binding.txtValue.setVisibility(View.VISIBLE);

        binding.txtValue.setText(value);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin));
        layoutParamsTop.gravity = Gravity.CENTER;

        binding.txtValue.setLayoutParams(layoutParamsTop);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);

        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Shows one label at a time: shift on shows valueShift in the shift label, shift off shows
     * value in the main label. Only the unshifted branch uses layoutParamsTop and honours
     * textColor.
     */
    private void applyType5(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        if (shift) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();

            layoutParams.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_2) * textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

            binding.txtValueShift.setLayoutParams(layoutParams);
            binding.txtValueShift.setText(valueShift);

            binding.txtValueShift.setVisibility(View.VISIBLE);
            binding.txtValue.setVisibility(View.GONE);
        } else {
            // 0 is the "no override" marker for textColor.
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            }
            float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_2) * textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

            binding.txtValue.setText(value);
            layoutParamsTop.setMargins(0, 0, 0, (int) resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin));
            layoutParamsTop.gravity = Gravity.CENTER;

            binding.txtValue.setLayoutParams(layoutParamsTop);

            binding.txtValueShift.setVisibility(View.GONE);
            binding.txtValue.setVisibility(View.VISIBLE);
        }

        binding.rootFrame.setBackground(imageBG);

        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Both labels visible: main label bottom-centred at text_slide_7, shift label smaller in the
     * top-left corner at text_slide_6 scaled by textShiftScale. Shift decides which label gets the
     * strong colour.
     */
    private void applyType6(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        // Provisional colour; the shift branch further down sets both labels' colours again.
        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_7) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin3));
        // CENTER's vertical bits are a subset of BOTTOM's, so the result is bottom on the vertical
        // axis and centred horizontally, lifted by slide_bottom_margin3.
        layoutParamsTop.gravity = Gravity.BOTTOM | Gravity.CENTER;

        binding.txtValue.setLayoutParams(layoutParamsTop);

        // Shift
        FrameLayout.LayoutParams layoutParamsShift = (FrameLayout.LayoutParams)binding.txtValueShift.getLayoutParams();

        // The LEFT assigned below replaces this value; having no vertical bits, LEFT leaves the
        // label at the frame's top edge, inset by slide_left_margin1 and slide_top_margin1.
        layoutParamsShift.gravity = Gravity.CENTER;
        binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText2));
        fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_6) * textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        layoutParamsShift.setMargins((int)resources.getDimension(KeyboardResources.Dimension.slide_left_margin1),(int)resources.getDimension(KeyboardResources.Dimension.slide_top_margin1),0,0);
        layoutParamsShift.gravity = Gravity.LEFT;

        binding.txtValueShift.setLayoutParams(layoutParamsShift);
        binding.txtValueShift.setText(valueShift);

        // Shift on: main label dims to colorSlideText2 and the shift label gets colorSlideText1;
        // shift off reverses them.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText2));
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText2));
        }

        binding.txtValueShift.setVisibility(View.VISIBLE);
        binding.txtValue.setVisibility(View.VISIBLE);

        binding.rootFrame.setBackground(imageBG);

        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Like type 6 but the shift label sits top-right at text_slide_8 in colorSlideText3, and
     * textColor can override the main label while unshifted.
     */
    private void applyType7(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin3));
        layoutParamsTop.gravity = Gravity.BOTTOM | Gravity.CENTER;

        binding.txtValue.setLayoutParams(layoutParamsTop);

        FrameLayout.LayoutParams layoutParamsShift = (FrameLayout.LayoutParams)binding.txtValueShift.getLayoutParams();

        layoutParamsShift.gravity = Gravity.CENTER;
        binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText3));
        fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_8) * textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        layoutParamsShift.setMargins(0,(int)resources.getDimension(KeyboardResources.Dimension.slide_top_margin1),(int)resources.getDimension(KeyboardResources.Dimension.slide_right_margin1),0);
        // RIGHT has no vertical bits, so the label lands in the top-right corner inset by
        // slide_top_margin1 and slide_right_margin1.
        layoutParamsShift.gravity = Gravity.RIGHT;

        binding.txtValueShift.setLayoutParams(layoutParamsShift);
        binding.txtValueShift.setText(valueShift);

        // Shift on: main label dims to colorSlideText3 and the shift label gets colorSlideText1;
        // shift off restores the main label and dims the corner label.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText3));
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        } else {
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            }
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText3));
        }

        binding.txtValueShift.setVisibility(View.VISIBLE);
        binding.txtValue.setVisibility(View.VISIBLE);

        binding.rootFrame.setBackground(imageBG);

        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Main label bottom-centred at text_slide_5 plus image in the top-right corner; shift swaps
     * the image for imageHighlight and dims the text to colorSlideText3.
     */
    private void applyType8(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setVisibility(View.VISIBLE);
        binding.imgValue.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();
        layoutParamsTop.gravity = Gravity.BOTTOM | Gravity.CENTER;
        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));

        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin3));

        binding.txtValue.setLayoutParams(layoutParamsTop);
        binding.txtValue.setText(value);

        FrameLayout.LayoutParams layoutParamsImage = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        layoutParamsImage.gravity = Gravity.RIGHT;
        layoutParamsImage.setMargins(0,(int)resources.getDimension(KeyboardResources.Dimension.slide_top_margin2), (int)resources.getDimension(KeyboardResources.Dimension.slide_right_margin),0);
        binding.imgValue.setLayoutParams(layoutParamsImage);
        // The shift branch below sets the background again, so the drawable actually shown is
        // decided there.
        binding.imgValue.setBackground(image);

        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText3));
            binding.imgValue.setBackground(imageHighlight);
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            binding.imgValue.setBackground(image);
        }
    }

    /**
     * Mirror of type 8 with the image in the top-left corner, inset by slide_left_margin2 and
     * slide_top_margin3.
     */
    private void applyType9(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setVisibility(View.VISIBLE);
        binding.imgValue.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();
        layoutParamsTop.gravity = Gravity.BOTTOM | Gravity.CENTER;
        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));

        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_5) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin3));

        binding.txtValue.setLayoutParams(layoutParamsTop);

        binding.txtValue.setText(value);

        FrameLayout.LayoutParams layoutParamsImage = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        layoutParamsImage.gravity = Gravity.LEFT;
        layoutParamsImage.setMargins((int)resources.getDimension(KeyboardResources.Dimension.slide_left_margin2),
                (int)resources.getDimension(KeyboardResources.Dimension.slide_top_margin3),0,0);
        binding.imgValue.setLayoutParams(layoutParamsImage);
        binding.imgValue.setBackground(image);

        // Shift on: text dims to colorSlideText3 and imageHighlight is shown; shift off uses
        // colorSlideText1 and image.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText3));
            binding.imgValue.setBackground(imageHighlight);
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
            binding.imgValue.setBackground(image);
        }
    }

    /**
     * Centred main label at text_slide_4, raised by slide_bottom_margin4; the shift label and
     * image are hidden.
     */
    private void applyType10(String value,
                            String valueShift,
                            Drawable imageBG,
                            Drawable image,
                            Drawable imageHighlight,
                            String type,
                            boolean shift) {
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_4) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        // A fixed "=" is displayed whatever value holds, while taps still report the stored value.
        binding.txtValue.setText("=");
        binding.txtValue.setVisibility(View.VISIBLE);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin4));
        layoutParamsTop.gravity = Gravity.CENTER;

        binding.txtValue.setLayoutParams(layoutParamsTop);

        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Bold centred main label at text_slide_3, raised by slide_bottom_margin2; shift label and
     * image hidden.
     */
    private void applyType11(String value,
                             String valueShift,
                             Drawable imageBG,
                             Drawable image,
                             Drawable imageHighlight,
                             String type,
                             boolean shift) {
        FrameLayout.LayoutParams layoutParamsTop = (FrameLayout.LayoutParams)binding.txtValue.getLayoutParams();

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorSlideText1));
        float fontSize = resources.getDimension(KeyboardResources.Dimension.text_slide_3) * textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.BOLD);

        // Only the exact string "[=]" is displayed as "="; a tap still reports "[=]" because
        // getText returns the stored value.
        if ("[=]".equals(value)) {
            binding.txtValue.setText("=");
        } else {
            binding.txtValue.setText(value);
        }
        binding.txtValue.setVisibility(View.VISIBLE);
        layoutParamsTop.setMargins(0,0,0,(int)resources.getDimension(KeyboardResources.Dimension.slide_bottom_margin2));
        layoutParamsTop.gravity = Gravity.CENTER;

        binding.txtValue.setLayoutParams(layoutParamsTop);

        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Listeners go on the inflated rootFrame rather than on this view, so presses are handled
     * there.
     */
    private void bindListeners() {
        binding.rootFrame.setOnClickListener(clickHandler);
        binding.rootFrame.setOnLongClickListener(longClickHandler);
    }

    /**
     * shift is read at press time, so a setShift between presses changes the report: with shift
     * off a tap reports value, with shift on it reports valueShift.
     */
    View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                String textValue = getText(shift);

                clickListener.onKeyClick(ButtonSliderExView.this, textValue, type);
            }
        }
    };

    /**
     * Reports the opposite text: with shift off a long press reports valueShift. Returning true
     * consumes the press, so no plain click follows on release, and this holds even with no
     * listener.
     */
    View.OnLongClickListener longClickHandler = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null) {
                String textValue = getText(!shift);

                clickListener.onKeyClick(ButtonSliderExView.this, textValue, type);
            }

            return true;
        }
    };


    /**
     * Returns null if the chosen text was never supplied, for example when the attribute was
     * absent.
     */
    public String getText(boolean shift) {
        if (shift) {
            return valueShift;
        } else {
            return value;
        }
    }

    /**
     * Keeps the drawables, type and shift and redraws through setData, so for types 1, 3, 4, 10
     * and 11 the valueShift passed here is replaced by value.
     */
    public void setValues(String value, String valueShift) {
        this.value = value;
        this.valueShift = valueShift;

        setData(value, valueShift, image, imageHighlight, imageBG, type, shift);
    }

    public Drawable getImageDrawable() {
        return image;
    }

    public Drawable getImageDrawableHighlight() {
        return imageHighlight;
    }

    public Drawable getImageBGDrawable() {
        return imageBG;
    }

    public String getType() {
        return type;
    }

    /**
     * Redraws at once. For types 1, 3, 4, 10 and 11 nothing shown or reported changes, since they
     * ignore shift and their two texts are equal.
     */
    public void setShift(boolean shift) {
        this.shift = shift;

        updateLayout();
    }

    public boolean getShift() {
        return shift;
    }

    /**
     * Redraws at once with the new main-label multiplier.
     */
    public void setTextScale(float textScale) {
        this.textScale = textScale;

        updateLayout();
    }

    /**
     * Stores the multiplier without redrawing, so several values can change before a single
     * redraw; it applies at the next updateLayout, setData, setShift or updating scale setter.
     */
    public void setTextScaleNoUpdate(float textScale) {
        this.textScale = textScale;
    }

    public float getTextScale() {
        return textScale;
    }


    /**
     * Redraws at once, though only types 6 and 7 read this multiplier.
     */
    public void setTextShiftScale(float textShiftScale) {
        this.textShiftScale = textShiftScale;

        updateLayout();
    }

    /**
     * Stores without redrawing, like setTextScaleNoUpdate.
     */
    public void setTextShiftScaleNoUpdate(float textShiftScale) {
        this.textShiftScale = textShiftScale;
    }

    public float getTextShiftScale() {
        return textShiftScale;
    }

    /**
     * Stores the listener both root-frame handlers call; it is separate from
     * View.setOnClickListener on this view, which those handlers do not consult.
     */
    public void setOnClickListenerEx(KeyClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
