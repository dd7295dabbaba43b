/*
 * Tests registration from the logo screen. Malformed numbers and an already-registered number each
 * draw their toast. A new number must go through the agreement dialog before it registers. The
 * platform's generated password is then stored locally and used to log in.
 */
package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J6: the logo screen's registration; its checks and the agreement; the platform's password then logs in. */
public class RegisterTest extends AppTest {
	@Test
	public void checksThenANewNumberRegistersAndLogsIn() {
		setServer();
		act(() -> phone.tap("logo_regist_btn"));
		String[][] cases = {
				{"", string(R.string.uid_not_null)},
				{"1370000007", string(R.string.uid_not_true)},
				{"13800000002", string(R.string.code_407)},
		};
		// These rows run before the agree button is touched, so the number checks fire before any
		// agreement check.
		for (String[] c : cases) {
			phone.type("regist_phone", c[0]);
			act(() -> phone.tap("regist_title_regist"));
			assertEquals(c[0], c[1], toast());
		}
		phone.type("regist_phone", "13700000077");
		// After this tap, the first register shows the agreement dialog; only after "yes" does the
		// second tap register the number.
		act(() -> phone.tap("regist_agree_button"));
		act(() -> phone.tap("regist_title_regist"));
		assertTrue(phone.screen(), phone.screen().contains(string(R.string.service_protocol_context)));
		act(() -> phone.press("yes"));
		act(() -> phone.tap("regist_title_regist"));
		assertTrue(phone.screen(), phone.screen().contains(string(R.string.regist_ok)));
		act(() -> phone.press("yes"));
		assertEquals("LogoScreen", screen());

		// The password is generated by the platform, so it is read from the platform's directory
		// and must match what the client stored.
		String pwd = platform.getDirectory().findByPhone("13700000077").password;
		assertEquals(pwd, Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_PWD, ""));
		login("13700000077", pwd);
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
	}
}
