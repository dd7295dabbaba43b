package com.telnera.icatch;

import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts (J9, J10, J30): 张伟 logged in on the contacts tab; a call started there reaches the call screen. */
public abstract class ContactAppTest extends AppTest {
	protected void contacts() {
		loggedIn();
		act(() -> phone.tap("common_screen_tab_contact"));
	}

	/** the call screen shows a new call to NUMBER of media TYPE; hangs it up */
	protected void called(String number, NgnMediaType type) {
		assertEquals("AVScreen", screen());
		NgnAVSession call = null;
		for (NgnAVSession s : NgnAVSession.getSessions().values()) {
			// The highest id is the newest call; with no session, call stays null and the next
			// line throws.
			call = call == null || s.getId() > call.getId() ? s : call;
		}
		assertTrue(call.getRemotePartyUri(), call.getRemotePartyUri().startsWith("sip:" + number + "@"));
		assertEquals(type, call.getMediaType());
		act(() -> phone.tap("av_bottom_calldown"));
		phone.settle(1500);
	}

	/** a new toast says string RES */
	protected void said(int res) {
		// The toast count must grow, so an equal text left from an earlier toast does not pass.
		assertTrue(ShadowToast.shownToastCount() > toasts);
		toasts = ShadowToast.shownToastCount();
		assertEquals(string(res), toast());
	}

	/**
	 * Starts at 0 and follows the count of toasts this class has checked.
	 */
	private int toasts;

	/** the receivers registered now for ACTION */
	protected int receivers(String action) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(phone.app).getRegisteredReceivers()) {
			// Counts each registered receiver whose filter has ACTION.
			n += w.getIntentFilter().hasAction(action) ? 1 : 0;
		}
		return n;
	}

	/** picks an entry of the open context menu */
	protected void menu(int pos) {
		// Child -1: the entry's position in a plain list.
		act(() -> phone.pick("select_dialog_listview", pos, -1));
	}
}
