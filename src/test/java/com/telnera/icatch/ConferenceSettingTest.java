/*
 * Turns each meeting setting on through its confirm dialog, then checks both the switch views and
 * the conference model. It also checks that audio and video recording cannot be on at the same
 * time.
 */
package com.telnera.icatch;

import android.widget.CompoundButton;

import org.junit.Test;

import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20: the in-meeting switches ask first and keep their value; audio and video recording exclude each other. */
public class ConferenceSettingTest extends ConferenceAppTest {
	@Test
	public void switchesAskAndRecordingsExcludeEachOther() {
		conferences();
		create("1111", "2222");
		inMeeting();
		act(() -> phone.tap("conference_screen_tab_setting"));
		// Each of these switches asks first, and yes keeps the new value.
		String[] on = {"video_record", "lock", "mute", "forbid_video"};
		for (String s : on) {
			act(() -> phone.tap(s + "_switch"));
			act(() -> phone.press("yes"));
		}
		// While video recording is on, turning on audio recording is refused with a toast.
		act(() -> phone.tap("audio_record_switch"));
		assertEquals(string(R.string.audio_record_alert), toast());
		// Turning video recording off asks first; answering no leaves it on, as the model check
		// below confirms.
		act(() -> phone.tap("video_record_switch"));
		assertTrue(phone.screen().contains(string(R.string.video_record_off_alert)));
		act(() -> phone.press("no"));
		ConfItemModel m = ConferenceData.getInstance().getNewConf();
		assertTrue(m.videoRecord && m.lockConf && m.mute && m.forbidVideo && !m.audioRecord);
		// Once video recording is off, audio recording can be turned on, and after that video
		// recording is refused instead.
		act(() -> phone.tap("video_record_switch"));
		act(() -> phone.press("yes"));
		act(() -> phone.tap("audio_record_switch"));
		act(() -> phone.press("yes"));
		act(() -> phone.tap("video_record_switch"));
		assertEquals(string(R.string.video_record_alert), toast());
		assertTrue(m.audioRecord);
		assertFalse(m.videoRecord);
		// 返回键关闭确认框: 开关回到原值
		act(() -> phone.tap("lock_switch"));
		// The lock was turned on in the loop above, so on is the value it must keep here.
		act(() -> phone.dialog().onBackPressed());
		assertTrue(((CompoundButton) phone.find("lock_switch")).isChecked() && m.lockConf);
	}
}
