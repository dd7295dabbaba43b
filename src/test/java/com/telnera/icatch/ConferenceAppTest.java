package com.telnera.icatch;

import android.widget.TextView;

import org.fenvavia.ngn.sip.NgnAVSession;

import static org.junit.Assert.assertEquals;

/** Conferences (J13–J20): 张伟 logged in on the conference list, a conference created or joined from there. */
public abstract class ConferenceAppTest extends AppTest {
	protected void conferences() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_invite"));
		assertEquals("ConferenceScreen", screen());
	}

	/** The create screens: title and passwords, the members picked from the company list as group, child pairs. */
	protected void create(String chairPwd, String pwd, int... members) {
		act(() -> phone.tap("create_conference"));
		phone.type("conf_info_name_edit", "周会");
		phone.type("conf_info_chair_pwd_edit", chairPwd);
		phone.type("conf_info_conferee_pwd_edit", pwd);
		// With no members the conferee tab is never opened.
		if (members.length > 0) {
			act(() -> phone.tap("conference_create_screen_tab_conferee"));
			act(() -> phone.tap("conferee_add_btn"));
			act(() -> phone.tap("contact_conference_company_addBtn"));
			for (int i = 0; i < members.length; i += 2) {
				int g = members[i], c = members[i + 1];
				act(() -> phone.pick("Add_companycontact_conference", g, c));
			}
			act(() -> phone.tap("contact_list_confirm"));
		}
		act(() -> phone.tap("conference_create_confirm"));
	}

	/** The join dialog of the conference list. */
	protected void join(String id, String pwd) {
		act(() -> phone.tap("add_conference"));
		phone.type("conf_id_edit", id);
		phone.type("conf_password_edit", pwd);
		act(() -> phone.press("yes"));
	}

	/** the meeting's call, once the meeting screen has answered it */
	protected NgnAVSession inMeeting() {
		// Time for the platform to call the app in and the meeting screen to answer.
		phone.settle(2500);
		assertEquals("ConferenceMeetScreen", screen());
		// The meeting call is the only session at this point.
		NgnAVSession call = NgnAVSession.getSessions().values().iterator().next();
		assertEquals(true, call.isConnected());
		return call;
	}

	protected String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}
}
