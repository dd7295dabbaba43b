package com.telnera.icatch;

import org.fenvavia.ngn.services.AvoConfMember;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: 张伟 joins 李娜's running conference 6001 with its member password; the platform calls him in beside her. */
public class ConferenceJoinTest extends ConferenceAppTest {
	@Test
	public void memberPasswordJoinsTheMeeting() {
		conferences();
		// Child -1 taps the row itself; it fills the conference id into the join dialog.
		act(() -> phone.pick("conference_list", 0, -1));
		assertEquals("6001", text("conf_id_edit"));
		phone.type("conf_password_edit", "1234");
		act(() -> phone.press("yes"));
		inMeeting();
		assertEquals("项目例会", text("meet_title"));
		phone.settle(1500);
		// 李娜 and 张伟, both online.
		assertEquals(2, AvoConfMember.confMemberList.size());
		for (AvoConfMember.UserInfo m : AvoConfMember.confMemberList) {
			assertTrue(m.userName, m.isOnline == 1);
		}
	}
}
