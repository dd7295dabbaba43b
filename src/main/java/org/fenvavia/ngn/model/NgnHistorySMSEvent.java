/*
 * History entry for a text message, carrying its body text.
 */
package org.fenvavia.ngn.model;

import org.fenvavia.ngn.media.NgnMediaType;

/**
 * 短信记录
 */
public class NgnHistorySMSEvent extends NgnHistoryEvent {
	private String mContent;

	public NgnHistorySMSEvent(String remoteParty, StatusType status) {
		super(NgnMediaType.SMS, remoteParty);
		// Replaces the Missed status that the base constructor sets.
		mStatus = status;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}
}
