package com.telnera.icatch;

import org.fenvavia.ngn.services.AvoConfMember;
import org.junit.Test;

import com.telnera.icatch.model.ConferenceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: a conference with 李娜 (online) and 王芳 (busy): the platform calls the app in, then the members; 李娜's phone answers. */
public class ConferenceCreateTest extends ConferenceAppTest {
	@Test
	public void createdConferenceCallsTheMembersIn() {
		conferences();
		// Pairs (0, 1) and (1, 0): 李娜 and 王芳.
		create("1111", "2222", 0, 1, 1, 0);
		inMeeting();
		assertTrue(ConferenceData.getInstance().getConfId() > 0);
		phone.settle(2000);
		act(() -> phone.tap("conference_screen_tab_conferee"));
		assertEquals("ConferenceMeetConfereeScreen", screen());
		String list = phone.screen();
		assertTrue(list, list.contains("李娜 | " + string(R.string.user_online)));
		// 王芳 is busy, so she stays on the outgoing status.
		assertTrue(list, list.contains("王芳 | " + string(R.string.string_call_outgoing)));
		// The app's user, 李娜 and 王芳.
		assertEquals(3, AvoConfMember.confMemberList.size());
	}
}
