/*
 * Changes a friend's presence by posting to the platform's commframe Login and Logoff as another
 * client. The friend tab is checked first. Then the conference picker is reached through the
 * invitation tab, create conference and conferee. There both the screen text and the row the list
 * actually draws are checked. Leaving the picker must also unregister its receiver for
 * updateUserStatus broadcasts.
 */
package com.telnera.icatch;

import java.net.HttpURLConnection;
import java.net.URL;

import android.content.BroadcastReceiver;
import android.content.Intent;

import org.junit.Test;

import com.telnera.icatch.screens.ConferenceContactListScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: a friend (刘洋) logs in and out on the platform; the friend tab and the conference picker (its drawn rows too) show the new state. */
public class PresenceTest extends ContactAppTest {
	@Test
	public void friendLoginAndLogoutShowUp() throws Exception {
		contacts();
		act(() -> phone.tap("contact_conference_friend_btn"));
		// An offline friend's row shows the video action as disabled; after login the same row has
		// it enabled.
		assertTrue(phone.screen().contains("1.1: [offline] | 刘洋 | 电话 | 视频 [disabled]"));
		commframe("Login", "client=liu&user=13800000004&password=123456");
		assertTrue(phone.screen().contains("1.1: [online] | 刘洋 | 电话 | 视频 |"));

		act(() -> phone.tap("common_screen_tab_invite"));
		act(() -> phone.tap("create_conference"));
		act(() -> phone.tap("conference_create_screen_tab_conferee"));
		act(() -> phone.tap("conferee_add_btn"));
		act(() -> phone.tap("contact_conference_friend_addBtn"));
		assertTrue(phone.screen().contains("1.1: [online] | 刘洋"));
		// shown reads the drawn row view, not the screen dump, so it catches a list that was
		// updated but not redrawn.
		assertTrue(phone.shown("Add_friendcontact_conference", 1, 1).startsWith("[online] | 刘洋"));
		commframe("Logoff", "client=liu");
		assertTrue(phone.screen().contains("1.1: [offline] | 刘洋"));
		String row = phone.shown("Add_friendcontact_conference", 1, 1);
		assertTrue(row, row.startsWith("[offline] | 刘洋"));	// the drawn row too
		// 离开选择界面后不再收状态广播
		act(() -> phone.tap("contact_list_cancel"));
		assertEquals("ConferenceConfereeScreen", screen());
		// Every receiver still registered for the action is inspected, so the picker's receiver
		// must be gone, not merely inactive.
		for (BroadcastReceiver r : shadowOf(phone.app).getReceiversForIntent(new Intent("updateUserStatus"))) {
			assertFalse(r instanceof ConferenceContactListScreen.OnObtainContactReceiver);
		}
	}

	/** the friend's own client talks to the platform */
	private void commframe(String op, String form) throws Exception {
		// The form goes in as a POST body. Reading the whole reply makes the call wait until the
		// platform has handled it.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + platform.getPort() + "/commframe/" + op).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes());
		c.getInputStream().readAllBytes();
		// The pause lets the platform's status push reach the phone and redraw it before the
		// caller asserts.
		phone.settle(1500);
	}
}
