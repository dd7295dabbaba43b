/*
 * Drives one logged-in session through two failed outgoing calls, two incoming calls and a second
 * outgoing call. After each step it checks the toast, the screen, the tone log and the call
 * history. The steps must run in this order because they share state. The session table and the
 * history list persist across the steps, so each check reads whatever the earlier steps left
 * behind.
 */
package com.telnera.icatch;

import com.telnera.icatch.service.sip.MySipService;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.model.NgnHistoryEvent.StatusType;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11 branches: busy and unknown numbers (tone and toast), an incoming call declined or accepted, a second call holding the first. */
public class CallBranchesTest extends AppTest {
	@Test
	public void busyNotFoundIncomingAndHold() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_keypad"));
		// Each pair is a number to dial and the toast text that the failed call must end with.
		String[][] ends = {{"8003", string(R.string.busy)}, {"5555", string(R.string.not_found)}};
		for (String[] end : ends) {
			phone.type("keypad_text", end[0]);
			act(() -> phone.tap("keypad_screen_audio"));
			// This wait adds to the 800 ms that act already settles, so the failure response and
			// its toast have time to arrive.
			phone.settle(1200);
			assertEquals(end[1], toast());
			act(() -> phone.tap("av_bottom_calldown"));
			assertEquals("KeypadScreen", screen());
		}
		// Each failed call plays a tone to completion, so the two dialled numbers give two
		// onCompletion lines under the Sound tag.
		assertEquals(2, ShadowLog.getLogsForTag("Sound").stream().filter(l -> l.msg.equals("onCompletion")).count());

		// This call is hung up before it is answered, so the newest history entry is expected to
		// be Missed with audio-and-video media.
		act(() -> platform.getSipBridge().deviceCall("13800000004", "13800000001", true));
		assertEquals("AVScreen", screen());
		act(() -> phone.tap("av_bottom_hangup"));
		assertEquals(StatusType.Missed, lastCall().getStatus());
		assertEquals(NgnMediaType.AudioVideo, lastCall().getMediaType());

		act(() -> platform.getSipBridge().deviceCall("13800000002", "13800000001", false));
		act(() -> phone.tap("av_bottom_accept"));
		phone.settle(1500);
		// Only one session exists at this point, so the first value in the table is the accepted
		// call.
		NgnAVSession first = NgnAVSession.getSessions().values().iterator().next();
		assertEquals(NgnAVSession.InviteState.INCALL, first.getState());
		act(() -> MySipService.getInstance().makeCall("8005", NgnMediaType.Audio));
		// The new outgoing session is whichever one is not the accepted call.
		NgnAVSession second = NgnAVSession.getSession(s -> s != first);
		assertTrue(first.isActive());
		assertNull(NgnAVSession.getFirstActiveCallAndNot(second.getId()));
		// The first calldown ends the second call, and the later calldown ends the accepted one,
		// whose history entry is Incoming.
		act(() -> phone.tap("av_bottom_calldown"));
		phone.settle(1500);
		act(() -> phone.tap("av_bottom_calldown"));
		assertEquals(StatusType.Incoming, lastCall().getStatus());
	}

	/**
	 * Index 0 of the history list is treated as the newest event.
	 */
	private NgnHistoryEvent lastCall() {
		return Engine.getInstance().getHistoryService().getObservableEvents().getList().get(0);
	}
}
