/*
 * Logging in with the reserved account keeps the login screen and opens the options dialog. Every
 * option is filled, then read back from the engine's configuration service, from MyConfiguration
 * and from SipStack's active codec mask. A second pass blanks the STUN port and checks that STUN
 * is then off.
 */
package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.SipStack;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5: the reserved account opens the options dialog; STUN, server address, advanced parameter and codecs are saved. */
public class HiddenOptionsTest extends AppTest {
	@Test
	public void optionsAreSaved() {
		login("12345678901", "12345678901");
		assertEquals("LoginScreen", screen());
		phone.type("option_stun_ip", "127.0.0.1");
		phone.type("option_stun_port", "3479");
		phone.type("option_as_ip", "127.0.0.1:" + platform.getPort());
		phone.type("option_adv_param", "1f");
		// The codec mask is read before the first list row is picked. This lets the test show that
		// the pick changed the active codecs, not only the stored setting.
		long before = SipStack.getCodecs();
		phone.pick("option_codecs_list", 0, -1);
		act(() -> phone.press("yes"));

		INgnConfigurationService config = Engine.getInstance().getConfigurationService();
		assertTrue(config.getBoolean(NgnConfigurationEntry.NATT_USE_STUN, false));
		assertEquals("127.0.0.1", config.getString(NgnConfigurationEntry.NATT_STUN_SERVER, ""));
		assertEquals(3479, config.getInt(NgnConfigurationEntry.NATT_STUN_PORT, 0));
		assertEquals("127.0.0.1:" + platform.getPort(), MyConfiguration.getASServer());
		// The parameter is typed as "1f" and stored as 0x1f, which is 31, so the field is read as
		// hexadecimal.
		assertEquals(0x1f, config.getInt(MyConfiguration.ADV_PARAM, 0));
		assertEquals(config.getInt(NgnConfigurationEntry.MEDIA_CODECS, 0), SipStack.getCodecs());
		assertTrue(before != SipStack.getCodecs());

		// 清空STUN端口即关闭STUN
		act(() -> phone.tap("login_title_login"));
		phone.type("option_stun_port", "");
		act(() -> phone.press("yes"));
		assertEquals("LoginScreen", screen());
		assertFalse(config.getBoolean(NgnConfigurationEntry.NATT_USE_STUN, true));
	}
}
