/*
 * An image key that takes its background, image, value and type from XML attributes, and reports
 * its value and type to a KeyClickListener on both click and long click. init reads the
 * attributes, setValues stores them, and updateBackground draws them only for type "1".
 * setImageDrawable redraws through the same path, while setValue changes only what the next click
 * reports.
 */
package com.calbelix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbelix.KeyboardResources;
import com.calbelix.binding.Key1ImageBinding;
import com.calbelix.listener.KeyClickListener;

public class ButtonMenu extends FrameLayout {
	Key1ImageBinding binding;

	String type;
	String value;

	Drawable imageBackground;
	Drawable image;

	KeyClickListener clickListener;
	Resources resources = getResources();


	public ButtonMenu(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ButtonMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), KeyboardResources.layout.button_menu, this, true);

		resources = getResources();
		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, KeyboardResources.styleable.ButtonExView, 0, 0);

		try {
			// These locals shadow the fields of the same names, and setValues is what stores them.
			String value = a.getString(KeyboardResources.styleable.ButtonExView_value);
			Drawable imageBG = a.getDrawable(KeyboardResources.styleable.ButtonExView_imageBG);
			Drawable image = a.getDrawable(KeyboardResources.styleable.ButtonExView_image);

			String type = a.getString(KeyboardResources.styleable.ButtonExView_type);
			setValues(value, imageBG, type, image);

		} finally {
			a.recycle();
		}

		bindListeners();
	}

	private void setValues(String value, Drawable imageBackground, String type, Drawable image){
		this.value = value;
		this.type = type;
		this.imageBackground = imageBackground;
		this.image = image;
		updateBackground();
	}

	private void updateBackground(){
		// Only type "1" applies the drawables. For an empty, null or any other type, the layout's
		// own backgrounds stay, including after setImageDrawable.
		if(!TextUtils.isEmpty(type)){
			switch (type){
				case "1":
					setBackgrounds(value, imageBackground, image);
					break;
			}
		}
	}

	private void setBackgrounds(String value, Drawable background, Drawable image){
		// A null drawable from a missing attribute clears the corresponding background.
		binding.frameContainer.setBackground(background);
		binding.key1Image.setBackground(image);
	}

	private void bindListeners(){
		binding.frameContainer.setOnClickListener(clickListener2);
		binding.frameContainer.setOnLongClickListener(longClickListener);
	}

	View.OnClickListener clickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(clickListener != null){
				String value2 = getValue();
				clickListener.onKeyClick(ButtonMenu.this, value2, type);
			}
		}
	};

	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if(clickListener != null){
				String value2 = getValue();
				clickListener.onKeyClick(ButtonMenu.this, value2, type);
			}
			// Returning true consumes the long press, so the click listener does not also fire
			// when the finger lifts.
			return true;
		}
	};

	public Drawable getImageDrawable() {
		return image;
	}

	public void setImageDrawable(Drawable image) {
		this.image = image;
		updateBackground();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// Does not redraw: the value only matters to the next click or long click.
		this.value = value;
	}

	/**
	 * Replaces any earlier listener. With none set, clicks and long presses report nothing.
	 */
	public void setOnClickListenerEx(KeyClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
