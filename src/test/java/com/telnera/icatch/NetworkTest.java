package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J28: the network lost and back: unregistered to the login screen, then the HTTP re-login home (its SIP password kept out of the log); a failed re-login returns to the login screen. */
public class NetworkTest extends AppTest {
	@Test
	public void lossAndReturn() {
		loggedIn();
		act(() -> phone.setNetwork(false, true));
		// Losing the network toasts network_unconnect, unregisters and shows the login screen.
		assertEquals(string(R.string.network_unconnect), toast());
		assertEquals("LoginScreen", screen());
		assertFalse(Engine.getInstance().getSipService().isRegistered());

		act(() -> phone.setNetwork(true, true));
		if (phone.dialog() != null) {
			act(() -> phone.press("yes"));	// the platform still holds the old session: code_201
		}
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sip_password=sip8001")));	// the login reply's SIP password stays out of the log

		act(() -> phone.setNetwork(false, true));
		// The platform is stopped while offline, so the re-login after reconnecting must fail.
		platform.stop();
		act(() -> phone.setNetwork(true, true));
		// The long wait covers the failed re-login attempt.
		phone.settle(20000);
		// the flag is cleared before the re-login, so loginFail's network_unconnect_again stays silent
		assertEquals(string(R.string.code_500), toast());
		assertEquals("LoginScreen", screen());
	}
}
