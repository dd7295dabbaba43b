/*
 * Builds a dial pad that callers place inside their own layout by adding getDialBoardView().
 * initView inflates the pad, routes the digit, star, pound and clear buttons to one click
 * listener, and leaves the pad hidden; showKeyboard and hideKeyboard then toggle it. Digit buttons
 * append their label to the number field. The star button reports onAdd, the pound button
 * backspaces and reports onDelete, and clear empties the field without telling the listener.
 */
package com.telnera.icatch.control;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnera.icatch.R;

/**
 * 拨号键盘：号码输入框 + 数字键，"添加"键把号码交给监听者
 * 不是 View，使用者把 getDialBoardView() 加到自己的布局中
 */
public class DialKeyboard extends MyControl {

	/**
	 * Each digit button appends its own label text, so the order of this array does not affect
	 * what gets typed.
	 */
	private static final int[] NUMBER_KEYS = { R.id.dialpad_btn_0, R.id.dialpad_btn_1,
			R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5,
			R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9 };

	private Context context;
	private DialListener listener;
	private View dialBoardView;
	private EditText edit;

	public DialKeyboard(Context context) {
		this.context = context;
	}

	public void setListener(DialListener listener) {
		this.listener = listener;
	}

	@Override
	public void initView() {
		// initView must run before any getter, isShow, showKeyboard or hideKeyboard call, because
		// those use the views created here.
		dialBoardView = View.inflate(context, R.layout.dial_keyboard_view, null);
		edit = (EditText) dialBoardView.findViewById(R.id.dial_edit);
		for (int id : NUMBER_KEYS) {
			dialBoardView.findViewById(id).setOnClickListener(keyListener);
		}
		dialBoardView.findViewById(R.id.dialpad_btn_star).setOnClickListener(keyListener);
		dialBoardView.findViewById(R.id.dialpad_btn_pound).setOnClickListener(keyListener);
		dialBoardView.findViewById(R.id.dial_clear_btn).setOnClickListener(keyListener);
		hideKeyboard();
	}

	private View.OnClickListener keyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.dialpad_btn_star) {
				// 添加键
				if (edit.length() > 0 && listener != null) {
					// Fires only when the field holds at least one character and a listener is
					// set; otherwise the key does nothing.
					listener.onAdd();
				}
			} else if (id == R.id.dialpad_btn_pound) {
				// 删除键：退格
				if (edit.length() > 0) {
					// Removes only the last character, e.g. "1234" becomes "123".
					edit.getText().delete(edit.length() - 1, edit.length());
				}
				// onDelete is reported even when the field was already empty.
				if (listener != null) {
					listener.onDelete();
				}
			} else if (id == R.id.dial_clear_btn) {
				// Empties the whole field without notifying the listener.
				edit.setText(null);
			} else {
				// Any other registered id is a digit button; its label, e.g. "7", is appended as
				// typed.
				edit.append(((Button) v).getText());
			}
		}
	};

	public View getDialBoardView() {
		return dialBoardView;
	}

	public EditText getEdit() {
		return edit;
	}

	public boolean isShow() {
		return dialBoardView.getVisibility() == View.VISIBLE;
	}

	public void showKeyboard() {
		dialBoardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		dialBoardView.setVisibility(View.GONE);
	}

	public interface DialListener {
		public void onAdd();
		public void onDelete();
	}
}
