/*
 * Logs in and goes from More to the invitation screen, then to its SMS screen. In the picker it
 * adds one dialled number and one company contact. Confirming must start the phone's own SMS app,
 * not send through the platform. The expected body is the invitation template with the logged-in
 * number in place of %s.
 */
package com.telnera.icatch;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: More → invitation screen → SMS screen with the invitation read-only; recipients confirmed in the picker go to the phone's own SMS sender. */
public class InviteTest extends AppTest {
	@Test
	public void pickedRecipientsGoToThePhonesSmsSender() {
		setServer();
		login("13800000001", "123456");
		phone.settle(4000);
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("inviteContact"));
		assertEquals("InviteScreen", screen());
		act(() -> phone.tap("invite_button"));
		String text = string(R.string.invite_sms_content).replace("%s", "13800000001");
		TextView edit = (TextView) phone.find("sms_content_edit");
		assertEquals(text, edit.getText().toString());
		// A non-focusable field means the invitation text cannot be edited before it is sent.
		assertFalse(edit.isFocusable());
		act(() -> phone.tap("dial_button"));	// 添加联系人
		assertEquals("ConferenceContactListScreen", screen());
		act(() -> phone.tap("dial_button"));	// 拨号盘
		phone.type("dial_edit", "13700001234");
		act(() -> phone.tap("dialpad_btn_star"));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		act(() -> phone.pick("Add_companycontact_conference", 1, 0));	// 王芳
		phone.tap("contact_list_confirm");
		Intent i = shadowOf(phone.app).peekNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		// Both recipients go in one smsto URI, separated by ';', with the picked contact before
		// the dialled number.
		assertEquals("smsto:13800000003;13700001234", i.getDataString());
		assertEquals(text, i.getStringExtra("sms_body"));
		// After a short wait the platform's SMS record must still be empty, so no copy went out
		// through the server.
		phone.settle(800);
		assertTrue(platform.getSms().isEmpty());
	}
}
