/*
 * Text view that shrinks its font one pixel at a time until the last line is no longer ellipsized,
 * then goes back to the requested size whenever new text is set. baseTextSize holds that requested
 * size in pixels: setTextSize records it, onMeasure keeps it unchanged while shrinking, and
 * setText resets to it before the next layout.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FixedLineTextView extends AppCompatTextView {

    /**
     * Requested size in pixels; null until the first setTextSize call or the first shrink.
     */
    protected Float baseTextSize;

    public FixedLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // End ellipsizing makes getEllipsisCount report overflow, which onMeasure reacts to.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public FixedLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedLineTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Layout layout = getLayout();
        if(layout !=null) {
            final int lines = layout.getLineCount();
            if (lines > 0) {
                final int ellipsisCount = layout.getEllipsisCount(lines - 1);
                // while the last line is ellipsized, shrink the text by one pixel and measure again
                if (ellipsisCount > 0) {
                    final float textSize = getTextSize();
                    if (baseTextSize == null) {
                        // With a base of 40px, passes shrink to 39, 38 and so on. The overridden
                        // setTextSize would record each smaller size, so the saved value is put
                        // back right after the call.
                        baseTextSize = textSize;
                    }
                    final float previousTextSize = baseTextSize;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
                    baseTextSize = previousTextSize;

                    // A measure spec in AT_MOST mode has the sign bit set, so only EXACTLY specs,
                    // or UNSPECIFIED ones with a non-zero size, pass this check. The measure call
                    // re-enters onMeasure, which repeats the shrink while the text is still
                    // ellipsized.
                    if (widthMeasureSpec > 0 && heightMeasureSpec > 0) {
                        measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        final Context context = getContext();
        final Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // Converts to pixels with the display metrics: 16sp at a scaled density of 2 gives 32px.
        // With no context, the system resources are used.
        baseTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Resetting before the text changes gives each new text a fresh start from the full size,
        // so short text that follows long text is not left small.
        if (baseTextSize!=null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        }
        super.setText(text, type);
        // Forces a new measure pass so the shrink loop can run for the new text.
        requestLayout();
    }
}
