/*
 * Lets the user type a number on a twelve-key pad and start an audio or video call to it through
 * MySipService. All keys share one listener. Digit keys append a character and delete drops the
 * last one. The two call buttons place a call only when the number is non-empty, and they disable
 * the pressed button briefly. The static show_toast_flag is cleared on every resume.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.service.sip.MySipService;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.media.NgnMediaType;

/**
 * 拨号盘：输入号码，语音或视频呼叫
 */
public class KeypadScreen extends CommonExtraScreen {
	private static final String TAG = KeypadScreen.class.getCanonicalName();

	// 一次通话只提示一次“忙”或“无法接通”
	private static boolean show_toast_flag = false;

	/**
	 * Parallel to DIGITS: the button at index i types DIGITS.charAt(i), e.g. keypad_screen_star at
	 * index 10 types '*', so both must keep the same order and length.
	 */
	private static final int[] DIGIT_IDS = new int[] {
		R.id.keypad_screen_0, R.id.keypad_screen_1, R.id.keypad_screen_2, R.id.keypad_screen_3,
		R.id.keypad_screen_4, R.id.keypad_screen_5, R.id.keypad_screen_6, R.id.keypad_screen_7,
		R.id.keypad_screen_8, R.id.keypad_screen_9, R.id.keypad_screen_star, R.id.keypad_screen_pound,
	};
	private static final String DIGITS = "0123456789*#";

	private TextView numberText;

	public KeypadScreen() {
		super(BaseScreen.SCREEN_TYPE.KEYPAD_T, TAG);
	}

	public static boolean isShow_toast_flag() {
		return show_toast_flag;
	}

	public static void setShow_toast_flag(boolean flag) {
		show_toast_flag = flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keypad_screen);
		setTabButtonActive(keypadTabButton);

		numberText = (TextView) findViewById(R.id.keypad_text);
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			findViewById(DIGIT_IDS[i]).setOnClickListener(viewClickListener);
		}
		findViewById(R.id.keypad_screen_delete).setOnClickListener(viewClickListener);
		findViewById(R.id.keypad_screen_audio).setOnClickListener(viewClickListener);
		findViewById(R.id.keypad_screen_video).setOnClickListener(viewClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setShow_toast_flag(false);
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String number = numberText.getText().toString();
			if (v.getId() == R.id.keypad_screen_delete) {
				if (number.length() > 0) {
					numberText.setText(number.substring(0, number.length() - 1));
				}
			} else if (v.getId() == R.id.keypad_screen_audio || v.getId() == R.id.keypad_screen_video) {
				if (number.length() > 0) {
					// Blocks further taps on the same button for 1000 ms, so a quick double tap
					// does not start a second call.
					setUnClickab(v);
					// The video button requests AudioVideo; the audio button requests Audio only.
					MySipService.getInstance().makeCall(number,
							v.getId() == R.id.keypad_screen_video ? NgnMediaType.AudioVideo : NgnMediaType.Audio);
				}
			} else {
				for (int i = 0; i < DIGIT_IDS.length; i++) {
					if (v.getId() == DIGIT_IDS[i]) {
						numberText.setText(number + DIGITS.charAt(i));
					}
				}
			}
		}
	};
}
