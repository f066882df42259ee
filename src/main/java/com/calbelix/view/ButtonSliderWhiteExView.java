/*
 * Turns one keyboard key into a framed view with a main label (txtValue), a secondary label
 * (txtValueShift) and an icon (imgValue) over a background (rootFrame). The key's value, shifted
 * value, three drawables and a type string come from XML attributes or from setData. refreshLayout
 * then picks one of fourteen layout routines by that type string. Each routine sets which children
 * are visible and their text, colour, size and position. The shift flag, text scales and textColor
 * are shared by all routines. A tap reports the value for the current shift state to a
 * KeyClickListener, and a long press reports the value for the opposite state.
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

import com.calbelix.KeyboardResources.Color2;
import com.calbelix.KeyboardResources.Dimen;
import com.calbelix.KeyboardResources.Layout;
import com.calbelix.KeyboardResources.Styleable;
import com.calbelix.binding.ValueTextBinding;
import com.calbelix.listener.KeyClickListener;


public class ButtonSliderWhiteExView extends FrameLayout {

    /**
     * Icon drawn in imgValue by layout types 2, 3, 8 and 9. The highlight drawable is used only by
     * types 8 and 9 while shifted. imageBG is set as the rootFrame background by every layout
     * type.
     */
    Drawable image;
    Drawable imageHighlight;
    Drawable imageBG;
    /**
     * Layout selector compared as a string in refreshLayout; only "1" to "14" draw anything. It is
     * also handed to the listener with every click.
     */
    String type;
    /**
     * Text for the unshifted and shifted state. setData overwrites valueShift with value for
     * several types, so the two can end up equal.
     */
    String value, valueShift;
    /**
     * Created first in initView. Every layout routine and bindListeners read its children, so
     * nothing else may run before the inflate.
     */
    ValueTextBinding binding;
    /**
     * Stays null until setOnClickListenerEx is called. Clicks are dropped while it is null.
     */
    KeyClickListener listener;
    /**
     * Chooses between the two values on click and, for types 2 and 5 to 9, how the key is drawn.
     */
    boolean shift = false;
    /**
     * Also assigned again in initView. Both reads return this view's Resources.
     */
    Resources resources = this.getResources();
    /**
     * Multiplier on the main label's size. The shift scale multiplies the secondary label in types
     * 6 and 7 only.
     */
    float textScale = 1.0F;
    float textShiftScale = 1.0F;
    /**
     * Optional colour override for the unshifted main label in types 5 and 7. Zero means no
     * override, so colour 0 itself cannot be chosen here. Assigning it does not redraw; it takes
     * effect on the next refreshLayout.
     */
    public int textColor = 0;


    /**
     * Each of the three constructors forwards to initView after the FrameLayout constructor. Field
     * initializers such as the click listeners have already run by then.
     */
    public ButtonSliderWhiteExView(Context context) {
        super(context);

        // No attribute set is passed here. The key draws nothing until setData or setValues
        // supplies a type that the attributes did not.
        initView(context, null, 0);
    }

    public ButtonSliderWhiteExView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    public ButtonSliderWhiteExView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the child views, reads the key's attributes, applies them through setData and then
     * wires the click handlers. setData needs the binding and the listeners need rootFrame, so
     * this order is required.
     */
    private void initView(Context context, AttributeSet attrs, int style) {
        // The last argument attaches the inflated layout as a child of this FrameLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), Layout.view_button_ex, this, true);

        resources = this.getResources();

        // Only the attribute set and the theme supply values, because the default style attribute
        // and resource are both 0. The style argument of initView is not passed on.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, Styleable.ButtonExView, 0, 0);
        try {
            // These locals shadow the fields of the same names. The fields are filled only by the
            // setData call below.
            String value = styledAttributes.getString(Styleable.ButtonExView_value);
            String valueShift = styledAttributes.getString(Styleable.ButtonExView_valueShift);

            Drawable bg = styledAttributes.getDrawable(Styleable.ButtonExView_image);
            Drawable bgShift = styledAttributes.getDrawable(Styleable.ButtonExView_imageHighlight);
            Drawable bgBG = styledAttributes.getDrawable(Styleable.ButtonExView_imageBG);

            String type = styledAttributes.getString(Styleable.ButtonExView_type);

            // If the attribute is absent, the current field value of 1.0 is kept as the default.
            textScale = styledAttributes.getFloat(Styleable.ButtonExView_textScale, textScale);
            textShiftScale = styledAttributes.getFloat(Styleable.ButtonExView_textShiftScale, textShiftScale);

            // The shift field is still false here, so every key starts unshifted.
            this.setData(value, valueShift, bg, bgShift, bgBG, type, shift);
        } finally {
            // TypedArray must be recycled after use. The finally block does this even if setData
            // throws while drawing.
            styledAttributes.recycle();
        }

        // Attaches the handlers to rootFrame rather than to this view, so taps on the inflated
        // content reach them.
        bindListeners();
    }

    /**
     * Stores all display state, then redraws. The type and value fields set here are what clicks
     * report later.
     */
    public void setData(String value, String valueShift,
                        Drawable image, Drawable imageHighlight, Drawable imageBG,
                        String type, boolean shift) {
        this.value = value;
        this.valueShift = valueShift;
        this.image = image;
        this.imageHighlight = imageHighlight;
        this.imageBG = imageBG;
        this.type = type;
        this.shift = shift;


        // For types 1, 3, 4 and 10 to 14 the shifted value is made equal to the plain value. A
        // long press then reports the same text as a tap. For example, type "4" with value "7" and
        // valueShift "%" ends with valueShift "7". A null type matches none of these.
        if ("1".equalsIgnoreCase(type) || "3".equalsIgnoreCase(type) || "4".equalsIgnoreCase(type) ||
                "10".equalsIgnoreCase(type) || "11".equalsIgnoreCase(type) || "12".equalsIgnoreCase(type) || "13".equalsIgnoreCase(type) || "14".equalsIgnoreCase(type)
        ) {
            this.valueShift = value;
        }

        // Redraws from the fields just set, not from the parameters, so the collapsed valueShift
        // is used.
        this.refreshLayout();
    }

    /**
     * Redraws the key from its fields by choosing a routine for the current type. Each routine
     * rewrites visibility, text and layout params of the shared child views. State left by a
     * routine for another type can remain where the new routine does not overwrite it.
     */
    public void refreshLayout() {
        // A null or empty type leaves the children exactly as they were. A key without a type
        // therefore shows the inflated layout unchanged.
        if (TextUtils.isEmpty(this.type)) {
            return;
        }


        // There is no default branch. Any other string, such as "15" or " 1", leaves the view
        // untouched, and matching is case-sensitive here.
        switch (this.type) {
            case "1":
                applyType1Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "2":
                applyType2Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "3":
                applyType3Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "4":
                applyType4Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "5":
                applyType5Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "6":
                applyType6Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "7":
                applyType7Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "8":
                applyType8Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "9":
                applyType9Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "10":
                applyType10Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "11":
                applyType11Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "12":
                applyType12Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "13":
                applyType13Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
            case "14":
                applyType14Layout(this.value, this.valueShift, this.imageBG, this.image, this.imageHighlight, this.type, this.shift);
                break;
        }
    }

    /**
     * Shows only the centred main label in colorSlideText4 at text_slide_2 size. The icon and the
     * secondary label are hidden, and shift has no effect.
     */
    private void applyType1Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText4));
        // The dimension is read in pixels and scaled, then set in pixel units so no second density
        // scaling applies. A 20 px dimension with textScale 1.5 gives 30 px.
        float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Takes the font family from the secondary label and forces the normal style. This undoes
        // a bold style left by type 11.
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        // Only gravity changes here. A bottom margin left on these params by an earlier type stays
        // in effect.
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValueShift.setVisibility(View.GONE);
        binding.imgValue.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
    }

    /**
     * Shifted, shows the secondary label centred in colorTex7. Unshifted, shows only the icon
     * centred. The main label is hidden in both states.
     */
    private void applyType2Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValue.setVisibility(View.GONE);
        if (shift) {
            FrameLayout.LayoutParams txtValueShiftLayoutParams = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
            txtValueShiftLayoutParams.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(Color2.colorTex7));
            float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
            // This is the main text scale, not the shift scale, even though the text goes into the
            // secondary label.
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            binding.txtValueShift.setLayoutParams(txtValueShiftLayoutParams);

            binding.txtValueShift.setText(valueShift);

            binding.txtValueShift.setVisibility(View.VISIBLE);
            binding.imgValue.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams imgValueLayoutParams = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
            imgValueLayoutParams.gravity = Gravity.CENTER;
            binding.imgValue.setLayoutParams(imgValueLayoutParams);
            binding.imgValue.setBackground(image);

            binding.txtValueShift.setVisibility(View.GONE);
            binding.imgValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Icon-only key: both labels are hidden and the icon is centred. Shift and the values do not
     * change the look.
     */
    private void applyType3Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {

        binding.rootFrame.setBackground(imageBG);

        binding.txtValue.setVisibility(View.GONE);
        binding.txtValueShift.setVisibility(View.GONE);

        binding.imgValue.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams imgValueLayoutParams = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        imgValueLayoutParams.gravity = Gravity.CENTER;
        binding.imgValue.setLayoutParams(imgValueLayoutParams);
        binding.imgValue.setBackground(image);
    }

    /**
     * Centred main label in colorSlideText5 at text_slide_5 size, raised by a bottom margin of
     * slide_bottom_margin.
     */
    private void applyType4Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText5));
        float textSize = resources.getDimension(Dimen.text_slide_5) * this.textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);
        // Setting the margin after centring lifts the label by that amount. Without it the label
        // sits at the exact centre.
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin));
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValueShift.setVisibility(View.GONE);
        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Shows exactly one centred label in the text_slide_2 size. Shifted, it shows valueShift in
     * colorSlideText6 in the secondary view. Unshifted, it shows value in the main view, coloured
     * by textColor when that is non-zero.
     */
    private void applyType5Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        if (shift) {
            FrameLayout.LayoutParams txtValueShiftLayoutParams = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
            txtValueShiftLayoutParams.gravity = Gravity.CENTER;
            binding.txtValueShift.setTextColor(resources.getColor(Color2.colorSlideText6));
            float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
            binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Reapplies the secondary label's own typeface with the normal style, so a bold style
            // it carried is dropped.
            binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
            binding.txtValueShift.setLayoutParams(txtValueShiftLayoutParams);
            binding.txtValueShift.setText(valueShift);
            binding.txtValueShift.setVisibility(View.VISIBLE);
            binding.txtValue.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
            // For example, textColor 0 gives colorSlideText6, while any non-zero ARGB value is
            // used as is.
            if (this.textColor != 0) {
                binding.txtValue.setTextColor(this.textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
            }


            float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
            binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

            binding.txtValue.setText(value);
            txtValueLayoutParams.gravity = Gravity.CENTER;
            binding.txtValue.setLayoutParams(txtValueLayoutParams);

            binding.txtValueShift.setVisibility(View.GONE);
            binding.txtValue.setVisibility(View.VISIBLE);
        }

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Shows both labels at once: value near the bottom centre and valueShift in the top-left
     * corner. Shift swaps their colours so the active one uses colorSlideText6.
     */
    private void applyType6Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        float textSize = resources.getDimension(Dimen.text_slide_7) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin3));
        // Combining the flags centres the label horizontally and pins it to the bottom, above the
        // slide_bottom_margin3 margin.
        txtValueLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        FrameLayout.LayoutParams txtValueShiftLayoutParams = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
        txtValueShiftLayoutParams.gravity = Gravity.CENTER;
        // The corner label is sized with textShiftScale, so it can be scaled apart from the main
        // label.
        float textShiftSize = resources.getDimension(Dimen.text_slide_6) * this.textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textShiftSize);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        // Left and top margins offset the corner label from the top-left. The final gravity LEFT
        // on the next lines is the one applied.
        txtValueShiftLayoutParams.setMargins((int) resources.getDimension(Dimen.slide_left_margin), (int) resources.getDimension(Dimen.slide_top_margin), 0, 0);
        txtValueShiftLayoutParams.gravity = Gravity.LEFT;
        binding.txtValueShift.setLayoutParams(txtValueShiftLayoutParams);
        binding.txtValueShift.setText(valueShift);

        // Shifted, the main label takes colorSlideText2 and the corner label colorSlideText6.
        // Unshifted, the two colours swap.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText2));
            binding.txtValueShift.setTextColor(resources.getColor(Color2.colorSlideText6));
        } else {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
            binding.txtValueShift.setTextColor(resources.getColor(Color2.colorSlideText2));
        }
        binding.txtValueShift.setVisibility(View.VISIBLE);
        binding.txtValue.setVisibility(View.VISIBLE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Same two-label design as type 6, but the secondary label sits top-right at text_slide_8 size
     * and the main label uses text_slide_5. Unlike type 6, an unshifted main label honours
     * textColor.
     */
    private void applyType7Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        float textSize = resources.getDimension(Dimen.text_slide_5) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        binding.txtValue.setText(value);
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin3));
        txtValueLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);
        FrameLayout.LayoutParams txtValueShiftLayoutParams = (FrameLayout.LayoutParams) binding.txtValueShift.getLayoutParams();
        txtValueShiftLayoutParams.gravity = Gravity.CENTER;
        float textShiftSize = resources.getDimension(Dimen.text_slide_8) * this.textShiftScale;
        binding.txtValueShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, textShiftSize);
        binding.txtValueShift.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        // Top and right margins offset the label from the top-right corner, matching the RIGHT
        // gravity applied after.
        txtValueShiftLayoutParams.setMargins(0, (int) resources.getDimension(Dimen.slide_top_margin), (int) resources.getDimension(Dimen.slide_right_margin), 0);
        txtValueShiftLayoutParams.gravity = Gravity.RIGHT;
        binding.txtValueShift.setLayoutParams(txtValueShiftLayoutParams);
        binding.txtValueShift.setText(valueShift);
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText2));
            binding.txtValueShift.setTextColor(resources.getColor(Color2.colorSlideText6));
        } else {
            // The override applies only when unshifted. Shifted keys always use colorSlideText2
            // for the main label.
            if (this.textColor != 0) {
                binding.txtValue.setTextColor(this.textColor);
            } else {
                binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
            }
            binding.txtValueShift.setTextColor(resources.getColor(Color2.colorSlideText2));
        }
        binding.txtValueShift.setVisibility(View.VISIBLE);
        binding.txtValue.setVisibility(View.VISIBLE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Shows the main label at bottom centre and the icon in the top-right corner. The secondary
     * label stays hidden.
     */
    private void applyType8Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setVisibility(View.VISIBLE);
        binding.imgValue.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        txtValueLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
        float textSize = resources.getDimension(Dimen.text_slide_5) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin3));
        binding.txtValue.setLayoutParams(txtValueLayoutParams);
        binding.txtValue.setText(value);

        FrameLayout.LayoutParams imgValueLayoutParams = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        imgValueLayoutParams.gravity = Gravity.RIGHT;
        imgValueLayoutParams.setMargins(0, (int) resources.getDimension(Dimen.slide_top_margin2), (int) resources.getDimension(Dimen.slide_right_margin), 0);
        binding.imgValue.setLayoutParams(imgValueLayoutParams);
        binding.imgValue.setBackground(image);
        // Shift switches the icon to the highlight drawable and the label to colorSlideText2.
        // Otherwise it shows the plain icon and colorSlideText6. A null highlight drawable leaves
        // the icon blank while shifted.
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText2));
            binding.imgValue.setBackground(imageHighlight);
        } else {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
            binding.imgValue.setBackground(image);
        }
    }

    /**
     * Mirror of type 8: the icon sits top-left with left and top margins and the label uses
     * text_slide_7 size. Shift again swaps the icon to the highlight drawable and recolours the
     * label.
     */
    private void applyType9Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        binding.rootFrame.setBackground(imageBG);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.txtValue.setVisibility(View.VISIBLE);
        binding.imgValue.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        txtValueLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        float textSize = resources.getDimension(Dimen.text_slide_7) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin3));
        binding.txtValue.setLayoutParams(txtValueLayoutParams);
        binding.txtValue.setText(value);

        FrameLayout.LayoutParams imgValueLayoutParams = (FrameLayout.LayoutParams) binding.imgValue.getLayoutParams();
        imgValueLayoutParams.gravity = Gravity.LEFT;
        imgValueLayoutParams.setMargins((int) resources.getDimension(Dimen.slide_left_margin2), (int) resources.getDimension(Dimen.slide_top_margin3), 0, 0);
        binding.imgValue.setLayoutParams(imgValueLayoutParams);
        binding.imgValue.setBackground(image);
        if (shift) {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText2));
            binding.imgValue.setBackground(imageHighlight);
        } else {
            binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
            binding.imgValue.setBackground(image);
        }
    }

    /**
     * Always shows a fixed "=" in the centre, whatever value holds. It has its own bottom margin,
     * slide_bottom_margin4.
     */
    private void applyType10Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
        float textSize = resources.getDimension(Dimen.text_slide_4) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);
        // The stored value is still what a click reports; only the shown text is fixed.
        binding.txtValue.setText("=");
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin4));
        binding.txtValue.setVisibility(View.VISIBLE);
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Bold centred main label at text_slide_3 size with bottom margin slide_bottom_margin2. The
     * value "[=]" is drawn as "=".
     */
    private void applyType11Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
        float textSize = resources.getDimension(Dimen.text_slide_3) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.BOLD);
        binding.txtValue.setVisibility(View.VISIBLE);
        // Only the exact string "[=]" is mapped. A click still reports "[=]", because value itself
        // is unchanged.
        if ("[=]".equals(value)) {
            binding.txtValue.setText("=");
        } else {
            binding.txtValue.setText(value);
        }
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin2));
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Plain centred main label in colorSlideText6 at text_slide_2 size. It sets no margin, so any
     * margin left by an earlier type remains.
     */
    private void applyType12Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText6));
        float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Like type 12 but coloured colorSlideText5 and lifted by slide_bottom_margin.
     */
    private void applyType13Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText5));
        float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
        binding.txtValue.setVisibility(View.VISIBLE);
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        txtValueLayoutParams.setMargins(0, 0, 0, (int) resources.getDimension(Dimen.slide_bottom_margin));
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Like type 12 but coloured colorSlideText8. Shift does not change it.
     */
    private void applyType14Layout(String value, String valueShift, Drawable imageBG, Drawable image, Drawable imageHighlight, String type, boolean shift) {
        FrameLayout.LayoutParams txtValueLayoutParams = (FrameLayout.LayoutParams) binding.txtValue.getLayoutParams();
        binding.txtValue.setTextColor(resources.getColor(Color2.colorSlideText8));
        binding.txtValue.setVisibility(View.VISIBLE);
        float textSize = resources.getDimension(Dimen.text_slide_2) * this.textScale;
        binding.txtValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        binding.txtValue.setTypeface(binding.txtValueShift.getTypeface(), Typeface.NORMAL);

        binding.txtValue.setText(value);
        txtValueLayoutParams.gravity = Gravity.CENTER;
        binding.txtValue.setLayoutParams(txtValueLayoutParams);

        binding.txtValueShift.setVisibility(View.GONE);

        binding.rootFrame.setBackground(imageBG);
        binding.imgValue.setVisibility(View.GONE);
    }

    /**
     * Runs once from initView. The listener objects are fixed, and the KeyClickListener they call
     * is read at click time, so setOnClickListenerEx can be called later.
     */
    private void bindListeners() {
        binding.rootFrame.setOnClickListener(clickListener);
        binding.rootFrame.setOnLongClickListener(longClickListener);
    }

    /**
     * Returns the shifted value when asked, otherwise the plain value. Either may be null if never
     * set.
     */
    public String getDisplayValue(boolean shift) {
        if (shift) {
            return valueShift;
        }

        return value;
    }

    /**
     * Replaces both values and redraws with the existing drawables, type and shift. setData may
     * then overwrite valueShift with value for the collapsing types.
     */
    public void setValues(String value, String valueShift) {
        this.value = value;
        this.valueShift = valueShift;
        setData(this.value, this.valueShift, this.image, this.imageHighlight, this.imageBG, this.type, this.shift);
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
     * Redraws at once. Types 1, 3, 4 and 10 to 14 look the same in both states, but clicks still
     * switch values.
     */
    public void setShift(boolean sft) {
        this.shift = sft;
        this.refreshLayout();
    }

    public boolean getShift() {
        return this.shift;
    }

    /**
     * Redraws immediately. Use the NoUpdate variant to set several properties and redraw once.
     */
    public void setTextScale(float scale) {
        this.textScale = scale;
        this.refreshLayout();
    }

    /**
     * Stores the scale without redrawing. It shows up on the next setShift, setData, setValues or
     * refreshLayout call.
     */
    public void setTextScaleNoUpdate(float scale) {
        this.textScale = scale;
    }

    public float getTextScale() {
        return this.textScale;
    }

    /**
     * Affects only the secondary label of types 6 and 7, since no other routine reads
     * textShiftScale.
     */
    public void setTextShiftScale(float scale) {
        this.textShiftScale = scale;
        this.refreshLayout();
    }

    public float getTextShiftScale() {
        return this.textShiftScale;
    }

    public void setTextShiftScaleNoUpdate(float scale) {
        this.textShiftScale = scale;
    }

    /**
     * Passing null turns off click reporting without removing the view's own handlers.
     */
    public void setOnClickListenerEx(KeyClickListener l) {
        this.listener = l;
    }

    /**
     * A tap reports the value matching the current shift state, together with this view and the
     * type string.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                String value = getDisplayValue(shift);
                listener.onKeyClick(ButtonSliderWhiteExView.this, value, type);
            }
        }
    };

    /**
     * A long press reports the value for the opposite shift state. For a key with value "7",
     * valueShift "%" and shift false, it reports "%".
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                String value = getDisplayValue(!shift);
                listener.onKeyClick(ButtonSliderWhiteExView.this, value, type);
            }

            // Returning true consumes the long press, so the tap handler does not also fire for
            // the same touch.
            return true;
        }
    };
}
