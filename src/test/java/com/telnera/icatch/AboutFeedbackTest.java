package com.telnera.icatch;

import com.umeng.fb.UMFeedbackService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24, J25: the more screen's about dialog shows the manifest's version; feedback opens the Umeng feedback. */
public class AboutFeedbackTest extends AppTest {
	@Test
	public void aboutShowsVersionAndFeedbackOpens() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("more_about"));
		// The failure message prints the screen text. The about text must contain version 1.0.1.
		assertTrue(phone.screen(), phone.screen().contains(String.format(string(R.string.about_text), "1.0.1")));
		act(() -> phone.press("yes"));
		act(() -> phone.tap("more_feedback"));
		// One tap on feedback opens it exactly once and stays on MoreScreen.
		assertEquals(1, UMFeedbackService.openCount);
		assertEquals("MoreScreen", screen());
	}
}
