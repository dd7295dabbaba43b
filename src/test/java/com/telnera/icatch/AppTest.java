package com.telnera.icatch;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Phone;
import platform.Platform;

import static org.junit.Assert.assertEquals;

/** The program as it starts (one test a class: the engine is a singleton of the process): the platform on loopback, the phone, MainActivity launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Platform platform;
	protected Phone phone;

	@Before
	public void startApp() throws Exception {
		// Port 0 at start; the server address is later built from getPort(), so no test depends on
		// a fixed port.
		platform = new Platform(new File("stubs/platform.txt")).start(0);
		phone = new Phone("13800000009");
		phone.launch(MainActivity.class);
	}

	@After
	public void stopPlatform() {
		// Some tests stop the platform themselves, so for them this is a second stop.
		platform.stop();
	}

	protected String screen() {
		// Null while no activity is current.
		return phone.current() == null ? null : phone.current().getClass().getSimpleName();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return phone.app.getString(id);
	}

	/**
	 * Every UI action is followed by 800 ms of settling, so its screen change or toast is in place
	 * before the next assertion.
	 */
	protected void act(Runnable r) {
		r.run();
		phone.settle(800);
	}

	/** The server address screen: saves ADDRESS and returns to the logo screen. */
	protected void setServer(String address) {
		act(() -> phone.tap("logo_setting_btn"));
		assertEquals("LogoSettingScreen", screen());
		phone.type("setting_address", address);
		act(() -> phone.tap("setting_title_confirm"));
	}

	protected void setServer() {
		setServer("127.0.0.1:" + platform.getPort());
	}

	/** The login screen from the logo screen, with the user's number and password. */
	protected void login(String user, String password) {
		act(() -> phone.tap("logo_login_btn"));
		phone.type("login_username", user);
		phone.type("login_password", password);
		act(() -> phone.tap("login_title_login"));
	}

	/** The platform's user 张伟 logged in and on the home screen. */
	protected void loggedIn() {
		setServer();
		login("13800000001", "123456");
		// Login needs more than act's 800 ms before the home screen shows.
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
	}
}
