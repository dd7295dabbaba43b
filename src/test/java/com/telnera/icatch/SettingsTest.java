/*
 * Drives the app's settings screen end to end and checks that a codec choice and the advanced
 * parameter reach three places: the stored configuration, the SIP stack and ActionConfig. The
 * first pass ticks a codec, sets the parameter to 7 and saves while unregistered, so saving must
 * also register again. The second pass types a non-numeric value and leaves with back instead of
 * save. Both passes expect the value to be applied.
 */
package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.ActionConfig;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: the settings screen ticks codecs and edits the advanced parameter; save and back apply them, save registers again. */
public class SettingsTest extends AppTest {
	@Test
	public void codecsAndAdvancedParameterAreApplied() {
		INgnConfigurationService config = Engine.getInstance().getConfigurationService();
		loggedIn();
		// The expected mask is the stored mask with the PCMU bit flipped, because picking row 2
		// should toggle that codec. If PCMU is set, the XOR clears it; if it is clear, the XOR
		// sets it.
		int codecs = config.getInt(NgnConfigurationEntry.MEDIA_CODECS, 0) ^ tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_setting"));
		act(() -> phone.pick("setting_list", 2, -1));
		act(() -> phone.pick("setting_list", 12, -1));
		// The id "-" makes Phone.find return the dialog's edit field that has no id.
		phone.type("-", "7");
		act(() -> phone.press("yes"));
		// 未注册时保存会重新注册
		act(() -> {
			// The unregister runs in the same act as the save, so the save sees an unregistered
			// SIP service and has to register again.
			Engine.getInstance().getSipService().unRegister();
			phone.tap("setting_save_btn");
		});
		assertEquals(codecs, config.getInt(NgnConfigurationEntry.MEDIA_CODECS, 0));
		assertEquals(codecs, SipStack.getCodecs());
		assertEquals(7, ActionConfig.getAdvParam());
		// The settle waits for that registration to finish before the check.
		phone.settle(3000);
		assertTrue(Engine.getInstance().getSipService().isRegistered());

		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_setting"));
		act(() -> phone.pick("setting_list", 12, -1));
		// "x7" is not a number, and the test expects this to leave the parameter at 1 rather than
		// 7.
		phone.type("-", "x7");
		act(() -> phone.press("yes"));
		// Back, and not save, is what applies this value.
		act(() -> phone.tap("setting_back_btn"));
		assertEquals("MoreScreen", screen());
		assertEquals(1, config.getInt(MyConfiguration.ADV_PARAM, 0));
		assertEquals(1, ActionConfig.getAdvParam());
	}
}
