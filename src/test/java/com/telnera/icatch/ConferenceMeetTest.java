/*
 * Runs one newly created video meeting through its in-call buttons. It then checks that an
 * incoming device call leaves the meeting untouched, and that the platform ending the conference
 * returns the app to the conference list.
 */
package com.telnera.icatch;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.junit.Test;

import com.telnera.icatch.model.ConferenceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15: the video meeting's timer, mute, speaker, video off, camera, DTMF pad and hide; another call is refused; the platform's hang-up ends it. */
public class ConferenceMeetTest extends ConferenceAppTest {
	@Test
	public void meetingControls() {
		conferences();
		create("1111", "2222");
		NgnAVSession call = inMeeting();
		assertTrue(text("meet_time").matches("00:00:\\d\\d"));
		act(() -> phone.tap("av6_screen_mute_incall"));
		act(() -> phone.tap("av6_screen_speaker_incall"));
		act(() -> phone.tap("av6_screen_video_off_incall"));
		act(() -> phone.tap("camera_toggle"));
		assertTrue(call.isMicrophoneMute() && NgnApplication.getAudioManager().isSpeakerphoneOn());
		// After video off and the camera toggle, the session neither sends video nor uses the
		// front camera.
		assertFalse(call.isSendingVideo() || call.isFrontFacingCameraEnabled());
		act(() -> phone.tap("av6_screen_dialpad_incall"));
		act(() -> phone.tap("dialpad_btn_1"));
		act(() -> phone.tap("dialpad_btn_pound"));
		// The bridge files received tones under "conf" followed by the conference id.
		String conf = "conf" + ConferenceData.getInstance().getConfId();
		assertEquals("1#", platform.getSipBridge().dtmfHeard(conf));
		act(() -> phone.tap("av_bottom_hide"));
		// With the pad hidden, tapping the remote video brings back the call controls without the
		// dialpad.
		act(() -> phone.tap("conference_remote_video"));
		assertTrue(phone.screen().contains("call_down_btn") && !phone.screen().contains("dialpad_btn_1"));

		// No act wraps this call; the settle below gives the app time to refuse it, so exactly one
		// session remains.
		platform.getSipBridge().deviceCall("13900000006", "13800000001", false);
		phone.settle(2000);
		assertEquals("ConferenceMeetScreen", screen());
		assertEquals(1, NgnAVSession.getSize());

		// Ending the conference from the platform side must close the meeting screen without any
		// tap.
		platform.getSipBridge().endConference(ConferenceData.getInstance().getConfId());
		phone.settle(2500);
		assertEquals("ConferenceScreen", screen());
	}
}
