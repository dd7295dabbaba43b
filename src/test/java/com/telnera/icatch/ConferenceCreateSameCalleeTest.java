/*
 * Builds a conference from two company picks and then types the same two people again with the 86
 * prefix. Inside the meeting it checks that the typed entries merged with the picks instead of
 * adding members.
 */
package com.telnera.icatch;

import org.fenvavia.ngn.services.AvoConfMember;
import org.junit.Test;

import com.telnera.icatch.model.ConferenceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: 李娜 and 陈静 picked from the company list and typed again with 86 on the keypad: each is one member of the new conference. */
public class ConferenceCreateSameCalleeTest extends ConferenceAppTest {
	@Test
	public void typedAgainIsOneMember() {
		conferences();
		// The create steps are done by hand here so that typed numbers can be added between the
		// company picks and the confirm.
		act(() -> phone.tap("create_conference"));
		phone.type("conf_info_name_edit", "周会");
		phone.type("conf_info_chair_pwd_edit", "1111");
		phone.type("conf_info_conferee_pwd_edit", "2222");
		act(() -> phone.tap("conference_create_screen_tab_conferee"));
		act(() -> phone.tap("conferee_add_btn"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		act(() -> phone.pick("Add_companycontact_conference", 0, 1));
		act(() -> phone.pick("Add_companycontact_conference", 0, 2));
		act(() -> phone.tap("dial_button"));
		// Each number is typed into the dial field, then the star key adds it to the member list.
		for (String number : new String[] { "8613800000002", "8613800000005" }) {
			phone.type("dial_edit", number);
			act(() -> phone.tap("dialpad_btn_star"));
		}
		act(() -> phone.tap("contact_list_confirm"));
		act(() -> phone.tap("conference_create_confirm"));
		inMeeting();
		assertTrue(ConferenceData.getInstance().getConfId() > 0);
		// This extra wait lets the platform's calls to the members finish before the member list
		// is read.
		phone.settle(2000);
		act(() -> phone.tap("conference_screen_tab_conferee"));
		String list = phone.screen();
		assertTrue(list, list.contains("8613800000002 | " + string(R.string.user_online)));
		assertTrue(list, list.contains("8613800000005 | " + string(R.string.user_online)));
		// Three entries means the creator plus two members, so the repeated numbers added no one.
		assertEquals(3, AvoConfMember.confMemberList.size());
	}
}
