package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J14's refusals: a wrong password, the chair password from a non-chair, an ended conference; each back on the list. */
public class ConferenceJoinChecksTest extends ConferenceAppTest {
	@Test
	public void joinRefusals() {
		conferences();
		// "0000" is a wrong password; "5678" is the chair password, given by a non-chair.
		for (String pwd : new String[] {"0000", "5678"}) {
			join("6001", pwd);
			phone.settle(1500);
			assertEquals(string(R.string.joinconf_passworderror), toast());
			assertEquals("ConferenceScreen", screen());
		}
		create("1111", "2222");
		inMeeting();
		act(() -> phone.back());
		act(() -> phone.press("yes"));
		phone.settle(2000);
		assertEquals("ConferenceScreen", screen());
		// 6002 is joined with 2222, the member password of the conference just ended.
		join("6002", "2222");
		phone.settle(1500);
		assertEquals(string(R.string.conf_has_end), toast());
		assertEquals("ConferenceScreen", screen());
	}
}
