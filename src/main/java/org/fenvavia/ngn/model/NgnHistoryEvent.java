/*
 * Base record for the history list. It holds the media type, remote party, display name, start and
 * end times and a status, and every field except the media type can be changed after construction.
 */
package org.fenvavia.ngn.model;

import java.util.Date;

import org.fenvavia.ngn.media.NgnMediaType;

/**
 * 历史记录 (通话, 短信 ...)
 */
public abstract class NgnHistoryEvent {
	public static enum StatusType {
		Outgoing,
		Incoming,
		Missed,
		Failed,
	}

	protected final NgnMediaType mMediaType;
	protected String mRemoteParty;
	protected String mDisplayName;
	protected long mStartTime;
	protected long mEndTime;
	protected StatusType mStatus;

	/**
	 * A new event is stamped with the current time as both start and end, so its duration reads
	 * zero until setEndTime is called. It starts as Missed until a subclass or caller sets a
	 * status.
	 */
	protected NgnHistoryEvent(NgnMediaType mediaType, String remoteParty) {
		mMediaType = mediaType;
		mRemoteParty = remoteParty;
		mStartTime = new Date().getTime();
		mEndTime = mStartTime;
		mStatus = StatusType.Missed;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public String getRemoteParty() {
		return mRemoteParty;
	}

	public void setRemoteParty(String remoteParty) {
		mRemoteParty = remoteParty;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	public StatusType getStatus() {
		return mStatus;
	}

	public void setStatus(StatusType status) {
		mStatus = status;
	}
}
