package com.telnera.icatch;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J10 checks: none or two picked, yourself; a contact who is not a platform user gets the SMS invitation instead. */
public class ContactScreenChecksTest extends ContactAppTest {
	static {
		// The static block runs when the class loads, so the non-conference build is chosen before
		// any test here starts.
		MainActivity.isConference = false;
	}

	@Test
	public void noneTwoSelfAndNonUserInvite() {
		contacts();
		act(() -> phone.tap("audio_btn"));
		said(R.string.call_no_sender_alert);
		// Two contacts picked at once get contact_single_warn instead of a call.
		act(() -> phone.pick("contact_list", 0, -1));
		act(() -> phone.pick("contact_list", 2, -1));
		act(() -> phone.tap("video_btn"));
		said(R.string.contact_single_warn);
		// Rows 0 and 2 are picked a second time before row 4, so the call_self assertion needs
		// them unpicked and only row 4 counted.
		act(() -> phone.pick("contact_list", 0, -1));
		act(() -> phone.pick("contact_list", 2, -1));
		act(() -> phone.pick("contact_list", 4, -1));	// 张伟
		act(() -> phone.tap("audio_btn"));
		said(R.string.call_self);
		// Row 4 is unpicked the same way, leaving the non-user alone.
		act(() -> phone.pick("contact_list", 4, -1));
		act(() -> phone.pick("contact_list", 6, -1));	// 周杰, not on the platform
		act(() -> phone.tap("audio_btn"));
		assertEquals(string(R.string.invite_message), shadowOf((android.app.AlertDialog) phone.dialog()).getMessage());
		phone.press("yes");
		shadowOf(android.os.Looper.getMainLooper()).idle();	// the dialog's click, not yet the phone following it
		Intent sms = shadowOf(phone.app).peekNextStartedActivity();
		// The SMS goes to the invitee; the body carries the logged-in user's own number.
		assertEquals("smsto:13912345678", sms.getDataString());
		assertEquals(String.format(string(R.string.invite_sms_content), "13800000001"), sms.getStringExtra("sms_body"));
	}
}
