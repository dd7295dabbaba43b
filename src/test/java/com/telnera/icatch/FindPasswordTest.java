/*
 * Drives the forgotten-password flow against the test platform. A table of bad numbers is typed in
 * turn, and each must produce its toast. Then a known number must fill the login fields and log
 * in. A registration runs first, so its screen is still alive while the recovery replies arrive.
 */
package com.telnera.icatch;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J7: the login screen's forgotten password: a known number gets its password back, others their message. */
public class FindPasswordTest extends AppTest {
	@Test
	public void knownNumberGetsItsPasswordAndLogsIn() {
		setServer();
		// 先注册一个号码: 仍存活的注册界面不应收到找回密码的应答
		act(() -> phone.tap("logo_regist_btn"));
		phone.type("regist_phone", "13700000077");
		act(() -> phone.tap("regist_title_regist"));
		act(() -> phone.press("yes"));
		act(() -> phone.tap("logo_login_btn"));
		act(() -> phone.tap("login_forget"));
		assertEquals("FindPasswordScreen", screen());
		// Each row is the typed number and the toast it should draw. The number is also the
		// assertion message, so a failure names its input. The first row is empty and the second
		// is ten digits, one short of the eleven-digit numbers used elsewhere.
		String[][] cases = {
				{"", string(R.string.uid_not_null)},
				{"1380000000", string(R.string.uid_not_true)},
				{"23800000002", string(R.string.code_404)},
				{"13700000066", string(R.string.code_402)},
		};
		for (String[] c : cases) {
			phone.type("find_password_phone", c[0]);
			act(() -> phone.tap("find_password_title_done"));
			assertEquals(c[0], c[1], toast());
		}
		// The 402 reply must not have created an account for the unknown number.
		assertNull(platform.getDirectory().findByPhone("13700000066"));

		phone.type("find_password_phone", "13800000002");
		act(() -> phone.tap("find_password_title_done"));
		assertEquals("LoginScreen", screen());
		assertNull(phone.dialog());
		// Success fills both login fields instead of opening a dialog, so the next tap logs in
		// with the recovered password.
		assertEquals("13800000002", ((TextView) phone.find("login_username")).getText().toString());
		assertEquals("123456", ((TextView) phone.find("login_password")).getText().toString());
		act(() -> phone.tap("login_title_login"));
		phone.settle(4000);
		assertEquals("HistoryScreen", screen());
	}
}
