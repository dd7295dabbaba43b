/*
 * Types each malformed address into the server address screen. Each must draw its toast, keep the
 * screen, and store nothing. Then the test platform's loopback address is saved, the screen moves
 * on, and the HTTP servlet URL is built from it.
 */
package com.telnera.icatch;

import com.telnera.icatch.service.MyHttpSession;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J2: the server address screen saves a loopback address; its checks refuse malformed ones. */
public class ServerAddressTest extends AppTest {
	@Test
	public void malformedAddressesAreRefusedThenALoopbackAddressIsSaved() {
		// The rows cover an empty field, a missing port, an octet above 255, a non-digit octet, a
		// port above 65535 with its own message, and a colon inside the host part.
		String[][] cases = {
				{"", string(R.string.login3_hint)},
				{"127.0.0.1", string(R.string.login_setting_errorTip)},
				{"127.0.0.256:8080", string(R.string.login_setting_errorTip)},
				{"127.0.0.a:8080", string(R.string.login_setting_errorTip)},
				{"127.0.0.1:70000", string(R.string.icatch_login_port_msg)},
				{"127:0.0.0.1", string(R.string.login_setting_errorTip)},
		};
		act(() -> phone.tap("logo_setting_btn"));
		for (String[] c : cases) {
			phone.type("setting_address", c[0]);
			act(() -> phone.tap("setting_title_confirm"));
			assertEquals(c[0], c[1], toast());
			assertEquals("LogoSettingScreen", screen());
		}
		// Null shows that none of the refused inputs was saved.
		assertNull(MyConfiguration.getASServer());

		String address = "127.0.0.1:" + platform.getPort();
		phone.type("setting_address", address);
		act(() -> phone.tap("setting_title_confirm"));
		assertEquals("LogoConfScreen", screen());
		assertEquals(address, MyConfiguration.getASServer());
		// URI is a static field, so saving the address changes the target of every later HTTP
		// session.
		assertEquals("http://" + address + "/CncConference/TMServlet", MyHttpSession.URI);
	}
}
