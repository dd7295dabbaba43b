/*
 * Types each row of old, new and confirm passwords into the password screen and expects its toast,
 * in the order the checks fire. The last row succeeds and returns to More. After a logout, the new
 * password must log in.
 */
package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J8: the more screen's password change: its six checks, then the new password logs in next time. */
public class PasswordTest extends AppTest {
	@Test
	public void checksThenTheNewPasswordLogsIn() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_password"));
		assertEquals("PasswordScreen", screen());
		// Each row fills one more field or corrects one value, so it passes every earlier check
		// and fails exactly the next one. For example, "abc_123" is refused by the format check
		// while "abc123" passes it.
		String[][] cases = {
				{"", "", "", string(R.string.old_password_not_null)},
				{"654321", "", "", string(R.string.old_password_error)},
				{"123456", "", "", string(R.string.password_new_not_null)},
				{"123456", "abc_123", "", string(R.string.password_warn)},
				{"123456", "abc123", "", string(R.string.repwd_not_null)},
				{"123456", "abc123", "abc124", string(R.string.pwd_not_match)},
				{"123456", "abc123", "abc123", string(R.string.passwrod_ok)},
		};
		for (String[] c : cases) {
			phone.type("password_old_edit", c[0]);
			phone.type("password_new_edit", c[1]);
			phone.type("password_new_confirm_edit", c[2]);
			act(() -> phone.tap("password_title_confirm"));
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toast());
		}
		assertEquals("MoreScreen", screen());

		act(() -> phone.tap("more_logout"));
		act(() -> phone.press("yes"));
		phone.settle(2500);
		assertEquals("LoginScreen", screen());
		// Only the password is retyped; the username remains from the earlier login.
		phone.type("login_password", "abc123");
		act(() -> phone.tap("login_title_login"));
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
	}
}
