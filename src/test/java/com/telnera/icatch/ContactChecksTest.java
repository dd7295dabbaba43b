package com.telnera.icatch;

import org.junit.Test;

import platform.Directory;

import static org.junit.Assert.assertEquals;

/** J9 checks: a number with other than digits or over 18 digits is refused, so is your own number; no SIP number → no_sip_response. */
public class ContactChecksTest extends ContactAppTest {
	@Test
	public void wrongNumbersSelfAndNoSipNumberAreRefused() {
		contacts();
		// Pulling the empty list asks to import the address book; "yes" imports it.
		act(() -> phone.pull("single_contact_none_text"));
		phone.settle(1500);
		act(() -> phone.press("yes"));
		int[] rows = {1, 3, 4};	// +8613700000007, 19 digits, 13800000001 (张伟)
		int[] says = {R.string.wrong_number, R.string.wrong_number, R.string.call_self};
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			act(() -> phone.longPick("single_contact_list", row, -1));
			menu(0);
			said(says[i]);
		}
		// Row 4 is the user's own number, so the video button is refused too.
		act(() -> phone.tapInRow("single_contact_item_video", "single_contact_list", 4, -1));
		said(R.string.call_self);

		act(() -> phone.tap("contact_conference_company_btn"));
		// Group 0, child 0 is the logged-in user.
		act(() -> phone.tapInRow("contact_conference_phone_button", "contact_conference_expandablelist", 0, 0));
		said(R.string.call_self);
		// Added after 王芳 and 刘洋, they show as 1.2 (mobile with +86) and 1.3 (no SIP number) after
		// the pull.
		user("13800000008", "+8613800000008", "8008");
		user("13800000009", "13800000009", "");
		act(() -> phone.pull("contact_conference_expandablelist"));
		phone.settle(2500);
		act(() -> phone.tapInRow("contact_conference_phone_button", "contact_conference_expandablelist", 1, 2));
		said(R.string.wrong_number);
		act(() -> phone.longPick("contact_conference_expandablelist", 1, 3));
		menu(1);	// 视频通话
		said(R.string.no_sip_response);
		assertEquals("ContactConferenceScreen", screen());
	}

	/** a 市场部 member on the platform with this mobile and SIP number */
	private void user(String id, String mobile, String sip) {
		Directory.User u = new Directory.User();
		u.phone = mobile; u.password = "1"; u.name = "新" + id; u.userId = id; u.sipNumber = sip; u.sipPassword = "x"; u.group = "市场部"; u.status = "online";
		platform.getDirectory().add(u);
	}
}
