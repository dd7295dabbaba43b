package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: 陈静 invited into the running meeting shows in the live member list; inviting her again is refused. */
public class ConferenceInviteTest extends ConferenceAppTest {
	@Test
	public void invitedMemberJoinsTheList() {
		conferences();
		create("1111", "2222");
		inMeeting();
		act(() -> phone.tap("conference_screen_tab_conferee"));
		act(() -> phone.tap("conference_conferee_invite"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		act(() -> phone.pick("Add_companycontact_conference", 0, 2));
		act(() -> phone.tap("contact_list_confirm"));
		assertEquals("ConferenceMeetScreen", screen());
		phone.settle(2000);
		act(() -> phone.tap("conference_screen_tab_conferee"));
		assertTrue(phone.screen(), phone.screen().contains("陈静 | " + string(R.string.user_online)));
		act(() -> phone.tap("conference_conferee_invite"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		act(() -> phone.pick("Add_companycontact_conference", 0, 2));
		assertEquals(string(R.string.member_has_inconf), toast());
	}
}
