package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17 without an answer: the platform stays silent on the stop, and after 20 s the meeting hangs up by itself. */
public class ConferenceStopTimeoutTest extends ConferenceAppTest {
	@Test
	public void unansweredStopHangsUp() {
		conferences();
		create("1111", "2222");
		inMeeting();
		platform.stop();
		act(() -> phone.back());
		act(() -> phone.press("yes"));
		assertTrue(phone.screen().contains(string(R.string.conf_in_destroying)));
		// At 15 s the meeting is still open; the loop then allows up to 15 more seconds, past the
		// 20 s wait.
		phone.settle(15000);
		assertEquals("ConferenceMeetScreen", screen());
		for (int i = 0; i < 15 && !"ConferenceScreen".equals(screen()); i++) {
			phone.settle(1000);
		}
		assertEquals("ConferenceScreen", screen());
	}
}
