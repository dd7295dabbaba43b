/*
 * Exercises the More screen's dialogs three ways. Refusing logout keeps the SIP registration.
 * Confirming logout unregisters and shows the login screen. After a fresh login, confirming exit
 * ends the app, so no screen remains.
 */
package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J23: the more screen's logout returns to the login screen, exit ends the program, cancel does nothing. */
public class LogoutTest extends AppTest {
	@Test
	public void logoutCancelAndExit() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_more"));
		assertEquals("MoreScreen", screen());
		act(() -> phone.tap("more_logout"));
		assertTrue(phone.screen().contains(string(R.string.logout_info)));
		// Answering "no" must leave both the screen and the SIP registration unchanged.
		act(() -> phone.press("no"));
		assertEquals("MoreScreen", screen());
		assertTrue(Engine.getInstance().getSipService().isRegistered());

		act(() -> phone.tap("more_logout"));
		act(() -> phone.press("yes"));
		phone.settle(2500);
		assertEquals("LoginScreen", screen());
		assertFalse(Engine.getInstance().getSipService().isRegistered());

		// The login fields stay filled after logout, so one tap logs in again.
		act(() -> phone.tap("login_title_login"));
		phone.settle(4000);
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_exit"));
		assertTrue(phone.screen().contains(string(R.string.logout_exit_info)));
		act(() -> phone.press("yes"));
		// A null screen name means no activity is left.
		assertNull(screen());
	}
}
