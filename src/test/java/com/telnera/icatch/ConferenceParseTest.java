package com.telnera.icatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.telnera.icatch.model.ConferenceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The platform's conference and member lists (no screen asks for them yet): the role as last field, no password in the log. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceParseTest {
	@Test
	public void memberRolesAndConferenceList() {
		ConferenceData data = ConferenceData.getInstance();
		// Entries are comma-separated, fields separated by "|", the role last. The chair entry is
		// the one getSelfData returns, and the last entry has subId "12".
		data.confereeList("11|8002|李娜|chair,12|8001|张伟|general");
		assertTrue(data.selfIsChair());
		assertEquals("8002", data.getSelfData().sipNumber);
		assertEquals(2, data.getConfereeNum());
		assertEquals("12", data.getLastConferee().subId);

		// The password is the last field; it must be parsed but never appear in any log.
		data.conferenceList("6001|1|2026-01-05 09:00:00|13800000002|8002|pw5678");
		assertEquals("pw5678", data.getConfModelAt(0).confPwd);
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("pw5678")));
	}
}
