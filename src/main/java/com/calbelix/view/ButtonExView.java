/*
 * Draws one keyboard key as a FrameLayout holding a data-binding layout with a main label, a
 * smaller shift label and a clickable root frame. Key text, shift text, drawables, a type code and
 * two text scales come from XML attributes in init, or later from setData and the setters, and are
 * kept in fields that each redraw reads. setData and the setters for shift and scales end in
 * refresh. refresh picks one layoutTypeN method by the type string, and that method sets colours,
 * pixel sizes, margins and gravity, and for some types the root background. A click on the root
 * frame hands the listener the text chosen by the current shift flag, together with the type
 * string.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class ButtonExView extends FrameLayout {
    /**
     * Views of the inflated layout, bound once in init before the first layout pass and written by
     * every layoutTypeN method.
     */
    ValueTextBinding binding;

    /**
     * Main and shift texts; pickText returns one of them per click. For types 2 and 22, setData
     * makes the shift text equal to the main text.
     */
    String value, valueShift;
    /**
     * imageBg becomes the root frame background in types 6 and 21 to 28.
     */
    Drawable image, imageBg;
    /**
     * Type code matched against a fixed set of strings in refresh, and also sent with each click.
     */
    String type;
    /**
     * When true, layout passes take their shift branch and clicks report valueShift instead of
     * value.
     */
    boolean shift = false;

    /**
     * Multipliers on the pixel sizes read from dimension resources; 1 leaves them unchanged.
     * textScale applies to the main label and textShiftScale to the shift label.
     */
    float textScale = 1;
    float textShiftScale = 1;

    /**
     * A colour int that, when nonzero, overrides the main label colour whenever a layout pass sets
     * that colour. 0 means no override, so fully transparent black cannot be chosen this way.
     * There is no setter, so a change shows only at the next refresh.
     */
    public int textColor = 0;

    /**
     * Receiver of key clicks. It is null until setOnClickListenerEx is called, and clicks are
     * dropped while it is null.
     */
    KeyClickListener listener;

    /**
     * All three constructors end in init. init runs after the superclass constructor and after the
     * field initializers, so clickHandler and the default scales are already set by then.
     */
    public ButtonExView(@NonNull Context context) {
        super(context);

        this.init(context, null);
    }

    public ButtonExView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.init(context, attrs);
    }

    /**
     * defStyleAttr reaches only the superclass; init reads the ButtonExView attributes with no
     * default style or style resource.
     */
    public ButtonExView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.init(context, attrs);
    }

    /**
     * Inflates the layout, reads the XML attributes, draws the first state and hooks up clicks, in
     * that order. setData must come after inflation because refresh writes into the bound views.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());

        // attachToParent true adds the inflated layout as this view's child and returns its
        // binding.
        binding = DataBindingUtil.inflate(layoutInflater, KeyboardResources.Layout2.view_button_ex, this, true);

        // Load attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, KeyboardResources.Styleable.ButtonExView, 0, 0);

        // With attrs null, as from the one-argument constructor, the strings and drawables come
        // back null and both scales keep their default of 1. The null type then becomes "1" in
        // refresh.
        try {
            String _value = typedArray.getString(KeyboardResources.Styleable.ButtonExView_value);
            String _valueShift = typedArray.getString(KeyboardResources.Styleable.ButtonExView_valueShift);
            Drawable _image = typedArray.getDrawable(KeyboardResources.Styleable.ButtonExView_image);
            Drawable _imageBg = typedArray.getDrawable(KeyboardResources.Styleable.ButtonExView_imageBG);
            String _type = typedArray.getString(KeyboardResources.Styleable.ButtonExView_type);
            // The current field value, 1, is the fallback when the attribute is absent, so a
            // missing scale leaves sizes unscaled.
            float _textScale = typedArray.getFloat(KeyboardResources.Styleable.ButtonExView_textScale, textScale);
            float _textShiftScale = typedArray.getFloat(KeyboardResources.Styleable.ButtonExView_textShiftScale, textShiftScale);

            textScale = _textScale;
            textShiftScale = _textShiftScale;

            // shift is still false here, so the first pass always takes the non-shift branch and
            // fills in texts, sizes and positions.
            this.setData(_value, _valueShift, _image, _imageBg, _type, shift);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading or setData
            // throws. It must not be read after this.
            typedArray.recycle();
        }

        // Runs after the first draw; the handler reads the fields only at click time.
        bindClickListener();
    }

    /**
     * Replaces all display state at once and then redraws.
     */
    public void setData(@Nullable String value, @Nullable String valueShift, Drawable image, Drawable imageBg, String type, boolean isShift) {
        this.value = value;
        this.valueShift = valueShift;
        this.image = image;
        this.imageBg = imageBg;
        this.type = type;
        this.shift = isShift;

        // Types 2 and 22 hide the shift label and ignore shift, so the shift text is made equal to
        // the main text. A click then reports the same text whether shift is on or off. Example:
        // value "a", valueShift "A" and type "2" give pickText(true) = "a".
        if ("2".equalsIgnoreCase(type) || "22".equalsIgnoreCase(type)) {
            this.valueShift = value;
        }

        // Runs after the copy, so the redraw and later clicks see the adjusted valueShift.
        this.refresh();
    }

    /**
     * Redraws from the fields and passes them to the chosen layout method as arguments. The layout
     * methods never reset the other label properties first, so anything a method leaves unset
     * keeps its value from the previous pass.
     */
    public void refresh() {
        // A null or empty type is replaced in the field itself, not just for this switch, so the
        // click listener later receives "1". This check also keeps null out of the switch, which
        // would otherwise throw. A type with no case, such as "9", leaves every view as it was,
        // except that the shift label is shown.
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }

        binding.txtValueShift.setVisibility(View.VISIBLE);

        switch (type) {
            case "1":
                this.layoutType1(value, valueShift, image, type, shift);
                break;
            case "2":
                this.layoutType2(value, valueShift, image, type, shift);
                break;
            case "3":
                this.layoutType3(value, valueShift, image, type, shift);
                break;
            case "4":
                this.layoutType4(value, valueShift, image, type, shift);
                break;
            case "5":
                this.layoutType5(value, valueShift, image, type, shift);
                break;
            case "6":
                this.layoutType6(value, valueShift, image, type, shift);
                break;
            case "7":
                this.layoutType7(value, valueShift, image, type, shift);
                break;
            case "8":
                this.layoutType8(value, valueShift, image, type, shift);
                break;

            case "21":
                this.layoutType21(value, valueShift, image, type, shift);
                break;
            case "22":
                this.layoutType22(value, valueShift, image, type, shift);
                break;
            case "23":
                this.layoutType23(value, valueShift, image, type, shift);
                break;
            case "24":
                this.layoutType24(value, valueShift, image, type, shift);
                break;
            case "25":
                this.layoutType25(value, valueShift, image, type, shift);
                break;
            case "26":
                this.layoutType26(value, valueShift, image, type, shift);
                break;
            case "27":
                this.layoutType27(value, valueShift, image, type, shift);
                break;
            case "28":
                this.layoutType28(value, valueShift, image, type, shift);
                break;
        }
    }

    /**
     * Centres the main label with a top margin and places the shift label above it, centred
     * horizontally; the background is left unchanged. In shift mode only the shift label colour
     * changes. Texts, sizes and positions stay as the last non-shift pass left them, so text set
     * while shift is on shows only after shift is turned off.
     */
    private void layoutType1(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        // These are the labels' own LayoutParams objects, edited in place and set back. The cast
        // to FrameLayout.LayoutParams throws ClassCastException unless each label's parent is a
        // FrameLayout.
        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText2));
            
            // Applied after the type's own colour, so a nonzero textColor wins over it.
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            // getDimension already returns device pixels, so the size is set in px to avoid
            // scaling it twice. Example: a 30px dimension with textScale 1.2 gives a 36px label.
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            // The main label takes the shift label's typeface, and the shift label takes it back
            // further down, so both end up with one typeface. Normal style clears any synthetic
            // bold or skew.
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            // The float margin is truncated to whole pixels; for example, 12.7 becomes 12.
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            // Setting the edited params back is what makes the label lay out again at the new
            // position.
            binding.txtValue.setLayoutParams(layoutParams);

            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));
            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            float margin2 = resources.getDimension(KeyboardResources.Dimen.text_number_top);
            layoutParams2.setMargins(0, (int) margin2, 0, 0);
            // Horizontal centring with a top margin keeps the shift label above the main label,
            // which is pushed down by text_2_top.
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

    }

    /**
     * Draws a single centred label with no shift state: shift is ignored and the background is
     * left alone. The main label's top margin is not set here, so it keeps whatever margin an
     * earlier pass under another type gave it.
     */
    private void layoutType2(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();

        // The shift label is hidden for this type. refresh sets it back to VISIBLE before each
        // layout pass, so a view switched from type 2 or 22 to another type shows it again.
        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
        
        if (textColor != 0) {
            binding.txtValue.setTextColor(textColor);
        }
        
        float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
        value2 *= textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);

        // Set position
        layoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(layoutParams);


    }

    /**
     * Sets the main label as in layoutType1, but places the shift label top-left with the
     * left_margin inset and no top margin. Shift mode again changes only the shift label colour.
     */
    private void layoutType3(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText2));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            // In a FrameLayout, Gravity.LEFT with no vertical part also pins the label to the top.
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

    }

    /**
     * Same as layoutType3, except that the main label colour is colorText4.
     */
    private void layoutType4(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
            
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText4));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }

            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

    }

    /**
     * Same as layoutType3, except that the main label colour is colorText5.
     */
    private void layoutType5(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
            
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText5));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Like layoutType3, but the main label uses the text_number size and the shift label gets a
     * top_margin offset as well as the left inset. It also sets the root background from imageBg.
     */
    private void layoutType6(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
            
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText2));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_number);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            float marginTop = resources.getDimension(KeyboardResources.Dimen.top_margin);

            // Both offsets are truncated to whole pixels, as with the other margins.
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), (int) marginTop, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        // This is outside the branch, so it also runs in shift mode. A null imageBg removes the
        // background.
        binding.rootFrame.setBackground(imageBg);
    }

    /**
     * Colours the main label colorText3 and places the shift label at the left edge with the
     * text_number_top top margin, but with no left inset.
     */
    private void layoutType7(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
            
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }

            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            float margin2 = resources.getDimension(KeyboardResources.Dimen.text_number_top);
            layoutParams2.setMargins(0, (int) margin2, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Runs the full type 3 pass, then recolours the main label. The recolour is outside any shift
     * check, so unlike type 3 it also changes the main label in shift mode. textColor is applied
     * again because the enter colour has just replaced the one layoutType3 set.
     */
    private void layoutType8(String value, String valueShift, Drawable image, String type, boolean shift) {
        // Similar to layoutType3
        this.layoutType3(value, valueShift, image, type, shift);

        // Change color
        Resources resources = getResources();
        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorTexEnter1));
        if (textColor != 0) {
            binding.txtValue.setTextColor(textColor);
        }
    }

    /**
     * Type 1 layout with colorText2a for the main label and colorText3a for the shift label in
     * shift mode, plus the imageBg background in both modes.
     */
    private void layoutType21(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
            
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText2a));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            float margin2 = resources.getDimension(KeyboardResources.Dimen.text_number_top);
            layoutParams2.setMargins(0, (int) margin2, 0, 0);
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        binding.rootFrame.setBackground(imageBg);
    }

    /**
     * Type 2 layout in colorText3a, plus the background. The main label's top margin is again left
     * as an earlier pass set it, and setData has already made the shift text equal to the main
     * text.
     */
    private void layoutType22(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();

        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
        
        if (textColor != 0) {
            binding.txtValue.setTextColor(textColor);
        }
        
        float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
        value2 *= textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);

        // Set position
        layoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(layoutParams);

        binding.rootFrame.setBackground(imageBg);
    }

    /**
     * Type 3 layout with the colorText2a and colorText3a colours, plus the background;
     * layoutType28 builds on this method.
     */
    private void layoutType23(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText2a));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        binding.rootFrame.setBackground(imageBg);
    }
    
    /**
     * Type 4 layout with colorText3a for the shift label in shift mode, plus the background.
     */
    private void layoutType24(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText4));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        binding.rootFrame.setBackground(imageBg);
    }
    
    /**
     * Type 5 layout with colorText3a for the shift label in shift mode, plus the background.
     */
    private void layoutType25(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText5));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }

            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        binding.rootFrame.setBackground(imageBg);
    }
    
    /**
     * Type 6 layout with colorText2a for the main label and colorText3a for the shift label in
     * shift mode; it keeps the text_number size and both shift label offsets.
     */
    private void layoutType26(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText2a));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_number);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            float marginTop = resources.getDimension(KeyboardResources.Dimen.top_margin);

            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), (int) marginTop, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        binding.rootFrame.setBackground(imageBg);
    }
    
    /**
     * The main label is as in type 7, in colorText3, but the shift label is placed as in type 3,
     * with the left_margin inset and no top margin. It also sets the background.
     */
    private void layoutType27(String value, String valueShift, Drawable image, String type, boolean shift) {
        Resources resources = getResources();

        LayoutParams layoutParams = (LayoutParams) binding.txtValue.getLayoutParams();
        LayoutParams layoutParams2 = (LayoutParams) binding.txtValueShift.getLayoutParams();

        if (shift) {
            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3a));
        } else {
            binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorText3));
            
            if (textColor != 0) {
                binding.txtValue.setTextColor(textColor);
            }
            
            float value2 = resources.getDimension(KeyboardResources.Dimen.text_2);
            value2 *= textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, value2);

            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValue.setText(value);

            // Set position
            float margin = resources.getDimension(KeyboardResources.Dimen.text_2_top);
            layoutParams.setMargins(0, (int) margin, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(layoutParams);


            binding.txtValueShift.setTextColor(resources.getColor(KeyboardResources.Color2.colorText1));

            float valueShift2 = resources.getDimension(KeyboardResources.Dimen.text_1);
            valueShift2 *= textShiftScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueShift2);

            binding.txtValueShift.setTypeface(binding.txtValue.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setText(valueShift);

            // Set position
            layoutParams2.setMargins((int) resources.getDimension(KeyboardResources.Dimen.left_margin), 0, 0, 0);
            layoutParams2.gravity = Gravity.LEFT;
            binding.txtValueShift.setLayoutParams(layoutParams2);
        }

        binding.rootFrame.setBackground(imageBg);
    }
    
    /**
     * Runs the type 23 pass, which already sets the background, then applies colorTexEnter2 to the
     * main label in both modes, with textColor reapplied afterwards.
     */
    private void layoutType28(String value, String valueShift, Drawable image, String type, boolean shift) {
        // Same as layoutType23, use enter color 2
        this.layoutType23(value, valueShift, image, type, shift);

        // Change color
        Resources resources = getResources();
        binding.txtValue.setTextColor(resources.getColor(KeyboardResources.Color2.colorTexEnter2));
        if (textColor != 0) {
            binding.txtValue.setTextColor(textColor);
        }
    }

    ///// ///// ///// ///// ///// ///// Event handler ///// ///// ///// ///// ///// /////
    private void bindClickListener() {
        // The key listener is reached only through this click on the root frame.
        // setOnClickListenerEx just stores the listener that the handler reads.
        binding.rootFrame.setOnClickListener(clickHandler);
    }

    /**
     * Created by a field initializer, which runs before init in each constructor, so
     * bindClickListener never installs null.
     */
    private OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Reads shift and type at click time, so the report follows the latest setShift
                // and the type as refresh left it, which is "1" if it was empty.
                String text = pickText(shift);

                // Passes this view as the source so the listener can tell keys apart or update the
                // key that was pressed.
                listener.onKeyClick(ButtonExView.this, text, type);
            }
        }
    };

    ///// ///// ///// ///// ///// ///// Utilities function ///// ///// ///// ///// ///// /////
    public String pickText(boolean shift) {
        // The argument, not the field, decides, so a caller can ask for either text whatever the
        // current mode. Either text may be null if neither the XML nor setData supplied it.
        if (shift) {
            return valueShift;
        }

        return value;
    }

    ///// ///// ///// ///// ///// ///// Getter & Setter ///// ///// ///// ///// ///// /////
    public void setValues(String value, String valueShift) {
        // Keeps the drawables, type and shift as they are, and goes through setData so that the
        // type 2/22 copy and a redraw both happen. For type 2, setValues("b", "B") leaves
        // valueShift as "b".
        this.value = value;
        this.valueShift = valueShift;

        this.setData(value, valueShift, image, imageBg, type, shift);
    }

    public void setShift(boolean shift) {
        // Redraws at once. Turning shift on changes only what the shift branches touch, while
        // turning it off runs the full non-shift pass again.
        this.shift = shift;

        refresh();
    }

    public void setTextScale(float textSize) {
        // The argument is a multiplier on the main label's pixel size, not a size. Only non-shift
        // passes and types 2 and 22 set sizes, so the change shows when shift is off.
        this.textScale = textSize;

        this.refresh();
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextShiftScale(float textShiftScale) {
        // Multiplier on the shift label's pixel size. It takes effect only in non-shift passes of
        // the types that show that label.
        this.textShiftScale = textShiftScale;

        this.refresh();
    }

    public float getTextShiftScale() {
        return textShiftScale;
    }

    public void setOnClickListenerEx(KeyClickListener listener) {
        // Only stores the listener, with no redraw, because the handler reads it at click time.
        this.listener = listener;
    }
}
