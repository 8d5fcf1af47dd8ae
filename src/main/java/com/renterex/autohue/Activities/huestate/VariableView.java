/*
 * Shows one labelled value: a layout with a name text, a value text and a copy button is inflated
 * into this RelativeLayout. All three constructors pass to initView, which inflates the layout,
 * sets the name from the variableName XML attribute and wires the copy button. setKey and setValue
 * replace the two texts afterwards.
 */
package com.renterex.autohue.Activities.huestate;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renterex.autohue.R;

public class VariableView extends RelativeLayout {

	private TextView nameView;
	private TextView valueView;

	public VariableView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public VariableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public VariableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// Passing this as parent with attach set to true makes the inflated children children of
		// this view, so findViewById on this view finds them.
		View view = LayoutInflater.from(context).inflate(R.layout.variable_view, this, true);

		nameView = (TextView) findViewById(R.id.variable_name);
		valueView = (TextView) findViewById(R.id.variable_value);

		// Apply the variable name attribute from XML to the nameView
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VariableView, 0 , 0);
		try {
			// Read values from the "a" TypedArray above.
			String variableName = a.getString(R.styleable.VariableView_variableName);
			// If the attribute is absent, getString returns null and the name text is left empty.
			nameView.setText(variableName);
		} finally {
			// release the TypedArray so that it can be reused.
			if(a != null) { a.recycle(); }
		}

		View copyButton = view.findViewById(R.id.copy_variable);
		copyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clipboard branch requires API level 11 or higher; older devices only get a
				// toast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Both the clip label and the clip text are the name view's current text.
					String data = nameView.getText().toString();
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText(data, data);
					clipboard.setPrimaryClip(clip);
					Toast.makeText(getContext(), "Copied " + data + " to clipboard", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), "Copy is only supported from Android HoneyComb onwards", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void setKey(String string) {
		nameView.setText(string);
	}

	public void setValue(Object value) {
		// String.valueOf accepts any object, and null is shown as the text "null".
		valueView.setText(String.valueOf(value));
	}
}
