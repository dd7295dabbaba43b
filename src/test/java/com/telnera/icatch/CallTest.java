/*
 * Walks one outgoing audio call from the keypad through ringing, answer, in-call controls and
 * hang-up. Along the way it checks the screen text, the session state, the DTMF tones the platform
 * received and the resulting history entry. Each tap goes through act, so each assertion sees the
 * UI only after the app has settled.
 */
package com.telnera.icatch;

import android.widget.TextView;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.model.NgnHistoryEvent.StatusType;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: an audio call from the keypad to 李娜: trying, her phone answers, in call with its controls, hang up, history. */
public class CallTest extends AppTest {
	@Test
	public void keypadCallIsAnsweredAndLandsInHistory() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_keypad"));
		// The digits are tapped one at a time on the keypad buttons, which builds the number in
		// the keypad field.
		for (String k : new String[] {"8", "0", "0", "2"}) {
			act(() -> phone.tap("keypad_screen_" + k));
		}
		act(() -> phone.tap("keypad_screen_audio"));
		assertEquals("AVScreen", screen());
		assertEquals(String.format(string(R.string.av_calling), string(R.string.audio_type)), text("av_waiting_title2"));
		// This wait is long enough for the far end to answer, after which the title shows the
		// elapsed time counting up from zero.
		phone.settle(3500);
		assertTrue(text("av_title2").matches("00:00:\\d\\d"));
		// The only session at this point is the call just placed.
		NgnAVSession call = NgnAVSession.getSessions().values().iterator().next();
		act(() -> phone.tap("av4_screen_mute_incall"));
		act(() -> phone.tap("av4_screen_speaker_incall"));
		assertTrue(call.isMicrophoneMute() && NgnApplication.getAudioManager().isSpeakerphoneOn());
		act(() -> phone.tap("av4_screen_dialpad_incall"));
		act(() -> phone.tap("dialpad_btn_7"));
		act(() -> phone.tap("dialpad_btn_star"));
		act(() -> phone.tap("dialpad_btn_pound"));
		// The bridge reports the tones it heard on number 8002 as one string, in the order they
		// were tapped.
		assertEquals("7*#", platform.getSipBridge().dtmfHeard("8002"));
		act(() -> phone.tap("av_bottom_hide"));
		act(() -> phone.tap("av_bottom_calldown"));
		assertEquals("KeypadScreen", screen());
		NgnHistoryEvent e = Engine.getInstance().getHistoryService().getObservableEvents().getList().get(0);
		assertEquals(StatusType.Outgoing, e.getStatus());
		// The waits between placing the call and hanging up add several seconds, so a stored
		// duration of 2000 ms or more shows that both times were recorded.
		assertTrue(e.getEndTime() - e.getStartTime() >= 2000);
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}
}
