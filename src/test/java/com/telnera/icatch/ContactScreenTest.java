package com.telnera.icatch;

import org.fenvavia.ngn.media.NgnMediaType;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J10 (the non-conference build's contacts tab): one address-book contact or a dialled number, then a video or audio call. */
public class ContactScreenTest extends ContactAppTest {
	static {
		// The static block runs when the class loads, so the non-conference build is set before
		// the test.
		MainActivity.isConference = false;
	}

	@Test
	public void pickedContactAndDialledNumberAreCalled() {
		contacts();
		assertEquals("ContactScreen", screen());
		act(() -> phone.pick("contact_list", 0, -1));	// 李娜, a platform user
		act(() -> phone.tap("video_btn"));
		called("13800000002", NgnMediaType.AudioVideo);
		act(() -> phone.tap("dial_button"));
		// The trailing star key does not become part of the number: the call goes to 8005.
		for (String k : new String[] {"8", "0", "0", "5", "star"}) {
			act(() -> phone.tap("dialpad_btn_" + k));
		}
		act(() -> phone.tap("audio_btn"));
		called("8005", NgnMediaType.Audio);
	}
}
