/*
 * Covers two ways a logged-in session ends. First, another client logs in to the same account
 * through the platform's commframe Login. Second, a stored session the platform rejects draws an
 * HTTP 401. Each case must toast and return to the login screen.
 */
package com.telnera.icatch;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J29: logged in elsewhere, the platform's kill notice returns to the login screen; an HTTP 401 expires the session. */
public class KickTest extends AppTest {
	@Test
	public void killNoticeAndExpiredSession() throws Exception {
		loggedIn();
		// Posting this form acts as a second client for the same account. The 200 reply shows the
		// platform accepted it, which is what triggers the kill notice to the phone.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + platform.getPort() + "/commframe/Login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("client=elsewhere&user=13800000001&password=123456".getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		phone.settle(2000);
		assertEquals(string(R.string.quit), toast());
		assertEquals("LoginScreen", screen());

		// Logs back in with the fields that are still filled, before the stored session is
		// spoiled.
		act(() -> phone.tap("login_title_login"));
		phone.settle(4000);
		// Overwriting the stored session makes the next HTTP job, a password change, carry a
		// session the platform does not know. That is what produces the 401.
		Engine.getInstance().getConfigurationService().putString(MyConfiguration.USER_SESSION, "expired", true);
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_password"));
		phone.type("password_old_edit", "123456");
		phone.type("password_new_edit", "abc123");
		phone.type("password_new_confirm_edit", "abc123");
		act(() -> phone.tap("password_title_confirm"));
		phone.settle(1500);
		assertEquals(string(R.string.code_401), toast());
		assertEquals("LoginScreen", screen());
	}
}
