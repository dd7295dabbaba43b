/*
 * Adds call state to the SIP session base: one InviteState that starts at NONE and is set by
 * subclasses, where isActive holds from INCOMING through INCALL and isConnected holds only for
 * INCALL.
 */
package org.fenvavia.ngn.sip;

/**
 * INVITE (call) session: the call state
 */
public abstract class NgnInviteSession extends NgnSipSession {
	public static enum InviteState {
		NONE,
		INCOMING,
		INPROGRESS,
		REMOTE_RINGING,
		EARLY_MEDIA,
		INCALL,
		TERMINATING,
		TERMINATED,
	}

	protected InviteState mState = InviteState.NONE;

	protected NgnInviteSession(long id) {
		super(id);
	}

	public InviteState getState() {
		return mState;
	}

	public boolean isActive() {
		return mState != InviteState.NONE && mState != InviteState.TERMINATING && mState != InviteState.TERMINATED;
	}

	public boolean isConnected() {
		return mState == InviteState.INCALL;
	}
}
