package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3: the conference login, from the logo screen to the home screen, with a session for the HTTP jobs. */
public class LoginTest extends AppTest {
	@Test
	public void loginReachesHistoryWithASession() {
		setServer();
		login("13800000001", "123456");
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
		// SIP registration happens as part of the login.
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		// The HTTP jobs need the saved session, so it must not be empty.
		assertFalse(Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_SESSION, "").isEmpty());
	}
}
