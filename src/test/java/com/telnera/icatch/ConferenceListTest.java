package com.telnera.icatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: the conference list shows 张伟's conferences; pulled to refresh while the platform is silent, it times out after 20 s. */
public class ConferenceListTest extends ConferenceAppTest {
	@Test
	public void listAndRefreshTimeOut() {
		conferences();
		String list = phone.screen();
		assertTrue(list, list.contains("项目例会") && list.contains("6001") && !list.contains("conference_none_list"));
		// With the platform stopped the refresh gets no answer; 21000 ms runs past the 20 s
		// timeout.
		platform.stop();
		act(() -> phone.pull("conference_list"));
		phone.settle(21000);
		assertEquals(string(R.string.obtain_conflist_failed), toast());
	}
}
