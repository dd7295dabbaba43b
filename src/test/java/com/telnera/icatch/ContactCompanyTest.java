package com.telnera.icatch;

import org.fenvavia.ngn.media.NgnMediaType;
import org.junit.Test;

import platform.Directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 company tab: the enterprise groups; phone button → audio call to the mobile, context menu → calls to the SIP number; pull reloads; leaving the tab unregisters its receiver. */
public class ContactCompanyTest extends ContactAppTest {
	@Test
	public void enterpriseCallsAndRefresh() {
		contacts();
		// Receivers before the tab opens; leaving the tab must bring the count back to this.
		int listening = receivers("avncommEnterpriseContactsResultMsg");
		act(() -> phone.tap("contact_conference_company_btn"));
		String s = phone.screen();
		// 李娜 is offline, so her video button is disabled.
		assertTrue(s, s.contains("0: 研发部") && s.contains("0.1: [offline] | 李娜 | 电话 | 视频 [disabled]") && s.contains("1.1: [offline] | 刘洋"));
		act(() -> phone.tapInRow("contact_conference_phone_button", "contact_conference_expandablelist", 0, 1));
		called("13800000002", NgnMediaType.Audio);
		// The menu's video call goes to 陈静's SIP number 8005.
		act(() -> phone.longPick("contact_conference_expandablelist", 0, 2));
		menu(1);	// 视频通话
		called("8005", NgnMediaType.AudioVideo);
		act(() -> phone.longPick("contact_conference_expandablelist", 0, 1));
		menu(0);	// 语音通话
		called("8002", NgnMediaType.Audio);

		// Added to 市场部 after 王芳 and 刘洋, so she shows at 1.2 after the pull.
		Directory.User u = new Directory.User();
		u.phone = "13800000007"; u.password = "123456"; u.name = "孙丽"; u.userId = "1007"; u.sipNumber = "8007"; u.sipPassword = "x"; u.group = "市场部"; u.status = "online";
		platform.getDirectory().add(u);
		act(() -> phone.pull("contact_conference_expandablelist"));
		phone.settle(2500);
		assertTrue(phone.screen().contains("1.2: [offline] | 孙丽"));

		act(() -> phone.tap("contact_conference_friend_btn"));
		assertEquals(listening, receivers("avncommEnterpriseContactsResultMsg"));	// the tab left stops listening
	}
}
