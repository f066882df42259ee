/*
 * A keyboard key built from inflated text labels, where XML attributes decide which labels show.
 * init reads each attribute and hides any label given no text, and that visibility then decides
 * what getDisplayedText returns. setShift stores the shift flag and recolors the upper labels. A
 * click on the root frame reports the text chosen for the current flag to the listener set by
 * setOnClickListenerEx.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.CenterTextPanelBinding;
import com.calbelix.listener.KeyClickListener;

public class Button1View extends FrameLayout {
	CenterTextPanelBinding binding;

	boolean shift = false;

	KeyClickListener clickListener;

	public Button1View(Context context) {
		super(context);
		init(context, null, 0);
	}

	public Button1View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public Button1View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), KeyboardResources.layout.view_button1, this, true);

		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, KeyboardResources.styleable.Button1View, 0, 0);

		// With null attrs, as from the one-argument constructor, every getString returns null, so
		// every label is hidden.
		try {
			String text1 = a.getString(KeyboardResources.styleable.Button1View_textCenter1);
			setTextOrHide(binding.txtCenter1, text1);

			String textTop = a.getString(KeyboardResources.styleable.Button1View_textCenterTop);
			setTextOrHide(binding.txtCenterTop, textTop);

			String textCenter2 = a.getString(KeyboardResources.styleable.Button1View_textCenter2);
			setTextOrHide(binding.txtCenter2, textCenter2);
			String type = a.getString(KeyboardResources.styleable.Button1View_textType);

			// Only type "number" changes anything, enlarging the lower center label to 20 in
			// setTextSize's default scaled-pixel unit.
			if (!TextUtils.isEmpty(type) && "number".equals(type)) {
				binding.txtCenter2.setTextSize(20);
			}

			String textCenter2Color = a.getString(KeyboardResources.styleable.Button1View_textCenter2Color);
			if (!TextUtils.isEmpty(textCenter2Color)) {
				// Color.parseColor accepts forms such as "#RRGGBB" and throws
				// IllegalArgumentException on anything else. The finally block still recycles the
				// array.
				int color = Color.parseColor(textCenter2Color);
				binding.txtCenter2.setTextColor(color);
			}
			String backgroundImage = a.getString(KeyboardResources.styleable.Button1View_backgroundImage);
			// Only the value "2" swaps the background. Any other value, or none, keeps the
			// layout's own background.
			if("2".equals(backgroundImage)){
				binding.rootFrame.setBackgroundResource(KeyboardResources.drawable.btn_2);
			}

			String textLeftTop = a.getString(KeyboardResources.styleable.Button1View_textLeftTop);
			setTextOrHide(binding.txtLeftTop, textLeftTop);

			String margin = a.getString(KeyboardResources.styleable.Button1View_textLeftTopMargin);
			if(!TextUtils.isEmpty(margin)){
				// The margin is an integer number of pixels, and a non-numeric string throws
				// NumberFormatException. The cast requires layoutLeftTop to carry FrameLayout
				// params.
				int marginValue = Integer.parseInt(margin);
				FrameLayout.LayoutParams params = (LayoutParams) binding.layoutLeftTop.getLayoutParams();
				params.setMargins(0, marginValue, 0, 0);
				binding.layoutLeftTop.setLayoutParams(params);
			}


			// textLeftTop is reused for the second top-left label, which getDisplayedText appends
			// to the first.
			textLeftTop = a.getString(KeyboardResources.styleable.Button1View_textLeftTop2);
			setTextOrHide(binding.txtLeftTop2, textLeftTop);

		} finally {
			a.recycle();
		}

		bindClick();
	}

	/**
	 * Visibility is the record of which labels exist: getDisplayedText and the color methods check
	 * VISIBLE rather than the text.
	 */
	private void setTextOrHide(TextView textView, String text) {
		if (TextUtils.isEmpty(text))
			textView.setVisibility(GONE);
		else {
			textView.setText(text);
			textView.setVisibility(VISIBLE);
		}
	}

	private void bindClick() {
		binding.rootFrame.setOnClickListener(clickListener2);
	}

	View.OnClickListener clickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				// The type argument is always empty for this view, and the text depends on the
				// shift field at click time.
				String text = getDisplayedText(shift);
				clickListener.onKeyClick(Button1View.this, text, "");
			}
		}
	};

	/**
	 * Priority order: a visible txtCenter1 wins regardless of shift. With shift on, txtCenterTop
	 * comes next, then txtLeftTop with txtLeftTop2 appended when visible (labels "A" and "B" give
	 * "AB"). Otherwise, including whenever shift is off, txtCenter2's text is returned, even if it
	 * is hidden.
	 */
	public String getDisplayedText(boolean shift) {

		if (binding.txtCenter1.getVisibility() == VISIBLE)
			return binding.txtCenter1.getText().toString();

		if (shift) {
			if (binding.txtCenterTop.getVisibility() == VISIBLE)
				return binding.txtCenterTop.getText().toString();
			else if (binding.txtLeftTop.getVisibility() == VISIBLE) {
				String text = binding.txtLeftTop.getText().toString();
				if(binding.txtLeftTop2.getVisibility() == View.VISIBLE){
					String text2 = binding.txtLeftTop2.getText().toString();
					text = text + text2;
				}
				return text;
			}
		}
		return binding.txtCenter2.getText().toString();
	}


	private void applyShiftColor() {
		int colorText = getResources().getColor(KeyboardResources.color.colorText3);
		if (binding.txtCenterTop.getVisibility() == VISIBLE)
			binding.txtCenterTop.setTextColor(colorText);
		if (binding.txtLeftTop.getVisibility() == VISIBLE)
			binding.txtLeftTop.setTextColor(colorText);
	}

	private void applyNormalColor() {
		int colorText = getResources().getColor(KeyboardResources.color.colorText1);
		if (binding.txtCenterTop.getVisibility() == VISIBLE)
			binding.txtCenterTop.setTextColor(colorText);
		if (binding.txtLeftTop.getVisibility() == VISIBLE)
			binding.txtLeftTop.setTextColor(colorText);
	}


	/**
	 * Stores the flag that the next click reads, and switches only the visible upper labels
	 * between colorText3 (shift) and colorText1 (normal). Hidden labels keep their color.
	 */
	public void setShift(boolean shift) {
		this.shift = shift;
		if (shift) {
			applyShiftColor();
		} else {
			applyNormalColor();
		}
	}

	/**
	 * Replaces any earlier listener. With none set, clicks are ignored.
	 */
	public void setOnClickListenerEx(KeyClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
