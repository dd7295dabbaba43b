package com.telnera.icatch;

import org.fenvavia.ngn.media.NgnMediaType;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 mobile tab: the address book shows after the first-run question; the row's video call and the long-press audio call. */
public class ContactMobileTest extends ContactAppTest {
	@Test
	public void addressBookAfterTheQuestionThenVideoAndAudioCalls() {
		contacts();
		assertEquals("ContactConferenceScreen", screen());
		// The address book is empty until the first-run question is answered.
		assertTrue(phone.screen().contains("无联系人"));
		act(() -> phone.pull("single_contact_none_text"));
		phone.settle(1500);
		assertTrue(phone.screen().contains(string(R.string.judge_income_contact)));
		act(() -> phone.press("yes"));
		String s = phone.screen();
		// The overlay shows the letter of the current position.
		assertTrue(s, s.contains("0: 李娜 | 13800000002") && s.contains("6: 周杰 | 13912345678") && s.contains("overlay: L"));
		phone.settle(3500);
		assertTrue(!phone.screen().contains("overlay:"));	// the letter goes after 3 s

		act(() -> phone.tapInRow("single_contact_item_video", "single_contact_list", 0, -1));
		called("13800000002", NgnMediaType.AudioVideo);
		// Row 5 is the contact with mobile 13900000006.
		act(() -> phone.longPick("single_contact_list", 5, -1));
		menu(0);
		called("13900000006", NgnMediaType.Audio);
		assertEquals("ContactConferenceScreen", screen());
	}
}
