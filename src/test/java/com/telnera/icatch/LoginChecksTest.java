/*
 * Runs a table of login inputs against the test platform. Each must draw its toast before cancel
 * goes back. Finally the platform is stopped to check the timeout message.
 */
package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J3's checks: malformed input, an unknown number, a wrong password, a server that does not answer. */
public class LoginChecksTest extends AppTest {
	@Test
	public void eachMistakeGetsItsMessage() {
		setServer();
		String[][] cases = {
				{"", "123456", string(R.string.uid_not_null)},
				{"1380000000", "123456", string(R.string.uid_not_true)},
				{"13800000001", "", string(R.string.pwd_not_null)},
				{"13899999999", "123456", string(R.string.code_402)},
				{"13800000001", "654321", string(R.string.code_403)},
		};
		for (String[] c : cases) {
			login(c[0], c[1]);
			phone.settle(1500);
			assertEquals(c[0] + "/" + c[1], c[2], toast());
			// Cancel returns to the logo screen, so each login call starts from the same place.
			act(() -> phone.tap("login_title_cancel"));
		}
		assertEquals("LogoScreen", screen());
		platform.stop();
		login("13800000001", "123456");
		// The nine-second wait has to outlast the client's login timeout for the timeout toast to
		// appear.
		phone.settle(9000);
		assertEquals(string(R.string.login_timeout), toast());
	}
}
