package com.telnera.icatch;

import org.fenvavia.ngn.media.NgnMediaType;
import org.junit.Test;

import platform.Directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9 friend tab: groups with each friend's state; video button → video call to the SIP number, menu calls; pull reloads (S2); leaving the tab unregisters its receiver. */
public class ContactFriendTest extends ContactAppTest {
	@Test
	public void friendsWithStatesCallsAndRefresh() {
		contacts();
		int listening = receivers("avncommFriendsContactsResultMsg");
		act(() -> phone.tap("contact_conference_friend_btn"));
		String s = phone.screen();
		// 王芳 is busy yet her video button is enabled; 刘洋, offline, has it disabled.
		assertTrue(s, s.contains("0.1: [busy] | 王芳 | 电话 | 视频 |") && s.contains("1.1: [offline] | 刘洋 | 电话 | 视频 [disabled]") && s.contains("2: 家人"));
		act(() -> phone.tapInRow("contact_conference_video_button", "contact_conference_expandablelist", 1, 0));
		called("8006", NgnMediaType.AudioVideo);
		act(() -> phone.longPick("contact_conference_expandablelist", 0, 0));
		menu(0);	// 语音通话
		called("8002", NgnMediaType.Audio);
		act(() -> phone.longPick("contact_conference_expandablelist", 1, 0));
		// Entry 2 of the menu calls 刘洋's mobile.
		menu(2);	// 拨打手机
		called("13900000006", NgnMediaType.Audio);

		Directory dir = platform.getDirectory();
		// 陈静 added to 张伟's third friend group, 家人; after the pull she is its first row.
		dir.friendGroups(dir.findByPhone("13800000001")).get(2).friends.add(dir.findByPhone("13800000005"));
		act(() -> phone.pull("contact_conference_expandablelist"));
		phone.settle(2500);
		assertTrue(phone.screen().contains("2.0: [online] | 陈静"));

		act(() -> phone.tap("contact_conference_mobile_btn"));
		assertEquals(listening, receivers("avncommFriendsContactsResultMsg"));	// the tab left stops listening
	}
}
