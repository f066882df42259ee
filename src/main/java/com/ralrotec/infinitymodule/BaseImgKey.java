/*
 * A square-by-default key that inflates its own layout and shows one image. In init it reads the
 * image, mask color, aspect ratio and background-mask flag from XML attributes and applies the
 * ratio through a ConstraintSet. onTouchEvent then uses the mask color and flag to tint the key
 * while it is pressed and remove the tint on release or cancel.
 */
package com.ralrotec.infinitymodule;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BaseImgKey extends ConstraintLayout {

    private ImageView keyImage;
    /**
     * Used unless the MaskColor attribute overrides it.
     */
    private int maskColor = 0x77000000;
    private String ratio = "1:1";
    /**
     * When true, a press tints only the image and leaves this layout's own background alone.
     */
    private boolean noBgMask = false;

    public BaseImgKey(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BaseImgKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BaseImgKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // setup layout inflation and root layout
        inflate(context, ModuleResources.LayoutIds.base_img_key, this);
        // The image must be looked up after inflation because the id belongs to the inflated
        // layout.
        keyImage = (ImageView) findViewById(ModuleResources.IdRes.keyImg);

        // read custom XML attrs
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, ModuleResources.StyleableIds.BaseImgKey, defStyle, 0);

        // Both the image and the touch tint depend on the ImageName attribute, since onTouchEvent
        // tints keyImage's background directly.
        try {
            Drawable imgDrawable = a.getDrawable(ModuleResources.StyleableIds.BaseImgKey_ImageName);
            keyImage.setBackground(imgDrawable);
            maskColor = a.getColor(ModuleResources.StyleableIds.BaseImgKey_MaskColor, maskColor);
            String str = a.getString(ModuleResources.StyleableIds.BaseImgKey_ImgRatio);
            if ( str != null ) {
                ratio = str;
            }

            // Cloning copies the inflated layout's existing constraints, so applying the set
            // changes only the image's ratio and keeps its other constraints.
            ConstraintSet cs = new ConstraintSet();
            cs.clone(this);
            cs.setDimensionRatio(keyImage.getId(), ratio);
            cs.applyTo(this);

            noBgMask = a.getBoolean(ModuleResources.StyleableIds.BaseImgKey_NoBgMask, noBgMask);
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            a.recycle();
        }

        // any after init actions
        afterInit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The return value of super is ignored; this method sets its own result below.
        super.onTouchEvent(event);

        // A press tints with SRC_ATOP, which colors only the drawable's opaque pixels. Cancel is
        // handled like up, so a gesture taken over by a parent still clears the tint. Moves change
        // nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                keyImage.getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
                if ( ! noBgMask ) {
                    getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                keyImage.getBackground().clearColorFilter();
                if ( ! noBgMask ) {
                    getBackground().clearColorFilter();
                }
                invalidate();
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps later events of the gesture
        // coming here, so the matching ACTION_UP arrives to clear the tint.
        return true;
    }

    private void afterInit() {

    }
}
