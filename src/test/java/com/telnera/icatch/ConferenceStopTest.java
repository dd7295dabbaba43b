package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: terminate on the settings tab asks, then the platform ends the conference and hangs up: back on the list. */
public class ConferenceStopTest extends ConferenceAppTest {
	@Test
	public void terminateEndsTheConference() {
		conferences();
		// One member: group 0, child 1.
		create("1111", "2222", 0, 1);
		inMeeting();
		act(() -> phone.tap("conference_screen_tab_setting"));
		act(() -> phone.tap("conf_terminate_btn"));
		assertTrue(phone.screen().contains(string(R.string.is_destroying_conf)));
		act(() -> phone.press("yes"));
		phone.settle(2000);
		assertEquals("ConferenceScreen", screen());
		// No confirmation dialog is left open.
		assertNull(phone.dialog());
		String list = phone.screen();
		// The created 周会 is gone; 项目例会 stays.
		assertTrue(list, list.contains("项目例会") && !list.contains("周会"));
	}
}
