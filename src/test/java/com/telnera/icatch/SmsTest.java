package com.telnera.icatch;

import android.app.AlertDialog;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.model.NgnHistorySMSEvent;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J12: the invitation SMS from the SMS screen, recipients picked in place, sent through the platform, kept in history. */
public class SmsTest extends AppTest {
	@Test
	public void invitationGoesToPickedRecipients() {
		setServer();
		login("13800000001", "123456");
		phone.settle(4000);
		act(() -> phone.tap("common_screen_tab_more"));
		act(() -> phone.tap("inviteContact"));
		act(() -> phone.tap("invite_button"));
		assertEquals("SmsScreen", screen());
		// The expected text is built the way the app builds it: the resource text with %s replaced
		// by the sender's number.
		String text = string(R.string.invite_sms_content).replace("%s", "13800000001");
		act(() -> phone.tap("contact_conference_company_addBtn"));
		// pick(list, 0, 1) expands group 0 of the expandable list and taps its child 1.
		act(() -> phone.pick("Add_companycontact_conference", 0, 1));	// 李娜
		act(() -> phone.tap("contact_conference_friend_addBtn"));
		act(() -> phone.pick("Add_friendcontact_conference", 1, 0));	// 赵磊
		act(() -> phone.tap("sms_title_send"));
		// The wait gives the sends time to reach the platform.
		phone.settle(1500);
		// Both messages carry the same invitation text, in the order the recipients were added.
		assertEquals("[Sms[to=13800000002, content=" + text + "], Sms[to=13900000006, content=" + text + "]]", platform.getSms().toString());
		assertEquals(string(R.string.sms_send_ok), shadowOf((AlertDialog) phone.dialog()).getMessage());
		act(() -> phone.press("yes"));
		assertEquals("InviteScreen", screen());
		NgnHistorySMSEvent e = (NgnHistorySMSEvent) Engine.getInstance().getHistoryService().getObservableEvents().getList().get(0);
		// Everything after "@" is dropped, so the check does not depend on the SIP domain.
		assertEquals("sip:13800000002@", e.getRemoteParty().replaceAll("@.*", "@"));
		assertEquals(NgnHistoryEvent.StatusType.Outgoing, e.getStatus());
		assertEquals(text, e.getContent());
	}
}
