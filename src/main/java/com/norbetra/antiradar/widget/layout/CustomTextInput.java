package com.norbetra.antiradar.widget.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Text input layout of the profile forms. The forms put their messages in its hint, so the
 * floating label doubles as the field's validation text.
 */
public class CustomTextInput extends TextInputLayout {

	/**
	 * Instantiates a new custom text input.
	 * 
	 * @param context
	 *        the context
	 * @param attrs
	 *        the attrs
	 */
	public CustomTextInput(Context context, AttributeSet attrs) {
		// This is the only constructor, the one used when inflating from XML, so the layout cannot
		// be built in code without attributes.
		super(context, attrs);
	}
}
