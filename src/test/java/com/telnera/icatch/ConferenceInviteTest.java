package com.telnera.icatch;

import org.fenvavia.ngn.services.AvoConfMember;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: 陈静 invited into the running meeting shows in the live member list; inviting her again is refused; a member picked and typed again is invited once, with the rest. */
public class ConferenceInviteTest extends ConferenceAppTest {
	@Test
	public void invitedMemberJoinsTheList() {
		conferences();
		create("1111", "2222");
		inMeeting();
		act(() -> phone.tap("conference_screen_tab_conferee"));
		act(() -> phone.tap("conference_conferee_invite"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		// Group 0, child 2 is 陈静.
		act(() -> phone.pick("Add_companycontact_conference", 0, 2));
		act(() -> phone.tap("contact_list_confirm"));
		// Confirming the invite returns to the meeting screen.
		assertEquals("ConferenceMeetScreen", screen());
		phone.settle(2000);
		act(() -> phone.tap("conference_screen_tab_conferee"));
		assertTrue(phone.screen(), phone.screen().contains("陈静 | " + string(R.string.user_online)));
		act(() -> phone.tap("conference_conferee_invite"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		// Picking 陈静 again while she is in the meeting is refused with a toast.
		act(() -> phone.pick("Add_companycontact_conference", 0, 2));
		assertEquals(string(R.string.member_has_inconf), toast());
		// 王芳 picked, then typed with 86 and by SIP number: she is invited once, and 刘洋 after her too
		act(() -> phone.pick("Add_companycontact_conference", 1, 0));
		act(() -> phone.tap("dial_button"));
		// 王芳 again, by her mobile with 86 and by her SIP number.
		for (String number : new String[] { "8613800000003", "8003" }) {
			phone.type("dial_edit", number);
			act(() -> phone.tap("dialpad_btn_star"));
		}
		// Group 1, child 1 is 刘洋.
		act(() -> phone.pick("Add_companycontact_conference", 1, 1));
		act(() -> phone.tap("contact_list_confirm"));
		phone.settle(2000);
		act(() -> phone.tap("conference_screen_tab_conferee"));
		assertTrue(phone.screen(), phone.screen().contains("刘洋"));
		// The app's user, 陈静, 王芳 once and 刘洋.
		assertEquals(4, AvoConfMember.confMemberList.size());
	}
}
