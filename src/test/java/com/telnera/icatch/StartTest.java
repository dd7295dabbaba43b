/*
 * Starts the app and checks that the logo screen comes up with its login, register and settings
 * buttons. Back asks to exit: "no" keeps the screen and "yes" ends the program, which leaves no
 * current activity.
 */
package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: the start shows the logo screen; back asks to exit and yes ends the program. */
public class StartTest extends AppTest {
	@Test
	public void startShowsLogoAndBackExits() {
		assertEquals("LogoConfScreen", screen());
		String shown = phone.screen();
		assertTrue(shown, shown.contains("logo_login_btn: " + string(R.string.login)));
		assertTrue(shown, shown.contains("logo_regist_btn"));
		assertTrue(shown, shown.contains("logo_setting_btn"));

		act(() -> phone.back());
		assertTrue(phone.screen(), phone.screen().contains(string(R.string.exit_info)));
		act(() -> phone.press("no"));
		assertEquals("LogoConfScreen", screen());

		act(() -> phone.back());
		act(() -> phone.press("yes"));
		// No screen means Phone's activity stack is empty, which also sets phone.ended.
		assertNull(screen());
		assertTrue(phone.ended);
	}
}
