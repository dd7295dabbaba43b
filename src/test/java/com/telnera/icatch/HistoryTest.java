package com.telnera.icatch;

import android.widget.ListView;

import com.telnera.icatch.util.Utils;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J21: the home screen lists the calls; clear and clear-all; another user's login starts a new history. */
public class HistoryTest extends AppTest {
	@Test
	public void callsAreListedClearedAndForgottenForAnotherUser() {
		loggedIn();
		assertEquals(0, rows());
		call("8002");
		assertEquals(1, rows());
		String row = phone.screen();
		// history_date_1 with its %d removed, so the row matches whatever count the date label
		// shows.
		assertEquals(row, true, row.contains("8002") && row.contains(string(R.string.history_date_1).replace("%d", "")));

		act(() -> phone.tap("history_clear"));
		act(() -> phone.tap("history_clear_cancel_btn"));
		assertEquals(1, rows());
		act(() -> phone.tap("history_clear"));
		act(() -> phone.tap("history_clear_all_btn"));
		assertEquals(0, rows());

		// This call stays in the list. The empty list after another user logs in therefore shows a
		// per-user history, not just the earlier clear.
		call("8005");
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_logout"));
		act(() -> phone.press("yes"));
		phone.settle(2500);
		// Only the number changes; the password field keeps its text.
		phone.type("login_username", "13800000002");
		act(() -> phone.tap("login_title_login"));
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
		assertEquals(0, rows());

		// S19: "yesterday" is the calendar day before, not the weekday before
		long day = 24 * 3600 * 1000L;
		assertEquals(string(R.string.history_date_3), Utils.getFriendlyDateString(new Date(System.currentTimeMillis() - day), phone.app));
		assertEquals(false, Utils.getFriendlyDateString(new Date(System.currentTimeMillis() - 8 * day), phone.app).equals(string(R.string.history_date_3)));
	}

	private int rows() {
		// The row count is the history adapter's item count.
		return ((ListView) phone.find("history_list")).getAdapter().getCount();
	}

	/** A call from the keypad, answered by the callee's phone, then hung up; back home. */
	private void call(String number) {
		act(() -> phone.tap("common_screen_tab_keypad"));
		for (char c : number.toCharArray()) {
			phone.tap("keypad_screen_" + c);
		}
		act(() -> phone.tap("keypad_screen_audio"));
		phone.settle(2000);
		assertEquals("AVScreen", screen());
		// Hangs up, then returns to the history tab.
		act(() -> phone.tap("av_bottom_calldown"));
		phone.settle(2000);
		act(() -> phone.tap("common_screen_tab_history"));
		assertEquals("HistoryScreen", screen());
	}
}
