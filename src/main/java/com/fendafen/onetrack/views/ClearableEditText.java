/*
 * Puts an EditText and an X button side by side in a horizontal row. The button empties the field,
 * and the getter and setter pass text straight through to the field.
 */
package com.fendafen.onetrack.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A single-line text field with a button that clears it.
 */
public class ClearableEditText extends LinearLayout {

	private EditText editText;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		editText = new EditText(context);
		editText.setSingleLine(true);
		// Width 0 with weight 1 gives the field all the width the button leaves free, so the
		// button keeps its natural size on the right.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		Button clear = new Button(context);
		clear.setText("X");
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through setText, so any text watcher on the field sees the change
				// like any other edit.
				editText.setText("");
			}
		});
		addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
	}

	/**
	 * Exposes the inner field for callers that need more than its text, such as listeners or input
	 * settings.
	 */
	public EditText getEditText() {
		return editText;
	}
}
