package com.telnera.icatch;

import org.fenvavia.imsdroid.Engine;
import org.junit.Test;

import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.screens.HistoryScreen;
import com.telnera.icatch.screens.SmsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12's branches: a typed SMS goes out prefixed by the sender's number; no text, no recipient and a number the platform refuses each get their message; a text with & = + arrives whole. */
public class SmsChecksTest extends AppTest {
	/**
	 * The shared conference data keeps state between screens, so it is cleared and set up before
	 * the SMS screen opens.
	 */
	@Test
	public void typedSmsAndItsMistakes() {
		setServer();
		login("13800000001", "123456");
		phone.settle(4000);
		// 普通短信, 如调用者所设 (现有界面只发邀请短信): 一个平台拒收的号码
		ConferenceCreateData d = ConferenceCreateData.getInstance();
		d.clear();
		d.setInviteSms(false);
		d.setBackClass(HistoryScreen.class);
		d.addSmsSender("12");
		act(() -> Engine.getInstance().getScreenService().show(SmsScreen.class));
		// Empty content is rejected first, even with a recipient present.
		act(() -> phone.tap("sms_title_send"));
		assertEquals(string(R.string.sms_content_alert), toast());
		phone.type("sms_content_edit", "明天开会");
		act(() -> phone.tap("sms_title_send"));
		phone.settle(1500);
		assertEquals(string(R.string.sms_send_fail), toast());
		// A send the platform refuses records no SMS there.
		assertTrue(platform.getSms().isEmpty());
		act(() -> phone.current().findViewById(100).performClick());	// 收件人 12 的标签: 点击删除
		act(() -> phone.tap("sms_title_send"));
		assertEquals(string(R.string.sms_address_alert), toast());
		act(() -> phone.tap("contact_conference_company_addBtn"));
		act(() -> phone.pick("Add_companycontact_conference", 0, 1));	// 李娜
		act(() -> phone.tap("sms_title_send"));
		phone.settle(1500);
		// A typed SMS goes out with the sender's number and a full-width colon in front of the
		// text.
		assertEquals("[Sms[to=13800000002, content=13800000001：明天开会]]", platform.getSms().toString());
		// 内容含 & = + 的短信原样送达
		act(() -> phone.press("yes"));
		d.setInviteSms(false);
		d.setBackClass(HistoryScreen.class);
		act(() -> Engine.getInstance().getScreenService().show(SmsScreen.class));
		act(() -> phone.tap("contact_conference_company_addBtn"));
		act(() -> phone.pick("Add_companycontact_conference", 0, 1));	// 李娜
		phone.type("sms_content_edit", "A&B组 3+2=5 点开会");
		act(() -> phone.tap("sms_title_send"));
		phone.settle(1500);
		// Index 1 is the second SMS the platform has kept; the first one sent above is still at
		// index 0.
		assertEquals("Sms[to=13800000002, content=13800000001：A&B组 3+2=5 点开会]", platform.getSms().get(1).toString());
	}
}
