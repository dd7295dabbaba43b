/*
 * Builds a horizontal "- value +" control in code, with the value text filling the width between
 * the two buttons. Every change goes through setValue, which clamps to [min, max], so button
 * presses and setParams cannot leave the value outside the range. Defaults are 0..100 with step 1,
 * and the value starts at min.
 */
package com.telnera.icatch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字选择：- 值 +，在 [min, max] 内按 step 增减
 */
public class NumberPicker extends LinearLayout {

	private int max = 100;
	private int min = 0;
	private int step = 1;
	private int value;
	private TextView valueText;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		Button minus = new Button(context);
		minus.setText("-");
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER);
		Button plus = new Button(context);
		plus.setText("+");
		addView(minus);
		// Width 0 with weight 1 lets the text take all the space the buttons leave.
		addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(plus);
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped by setValue, e.g. value 2, step 5, min 0 gives -3, stored as 0.
				setValue(value - step);
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue(value + step);
			}
		});
		// Runs while the fields still hold their defaults, so the control starts at 0.
		setValue(min);
	}

	public void setParams(int max, int min, int step) {
		this.max = max;
		this.min = min;
		this.step = step;
		// Re-clamps the current value to the new range, e.g. 80 with a new max of 50 becomes 50.
		setValue(value);
	}

	public void setValue(int value) {
		// When min exceeds max the outer Math.max wins, e.g. min 10, max 5 gives max(10, min(5,
		// v)) = 10 for any v.
		this.value = Math.max(min, Math.min(max, value));
		valueText.setText(String.valueOf(this.value));
	}

	public int getValue() {
		return value;
	}
}
