/*
 * Base for SIP sessions that holds the id, the remote party URI and a reference count starting at
 * 1, and runs the subclass's release once decRef brings the count to zero.
 */
package org.fenvavia.ngn.sip;

/**
 * Base of the SIP sessions: id, reference count and remote party
 */
public abstract class NgnSipSession {
	public static enum ConnectionState {
		NONE,
		CONNECTING,
		CONNECTED,
		TERMINATING,
		TERMINATED,
	}

	protected final long mId;
	protected int mRefCount = 1;
	protected String mRemotePartyUri;

	protected NgnSipSession(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	public void setRemotePartyUri(String uri) {
		mRemotePartyUri = uri;
	}

	public synchronized void incRef() {
		mRefCount++;
	}

	// 引用为0时释放会话
	public void decRef() {
		synchronized (this) {
			// Example: the count starts at 1 and incRef makes it 2, so only the second decRef
			// reaches release, which runs outside the lock.
			if (--mRefCount > 0) {
				return;
			}
		}
		release();
	}

	protected abstract void release();
}
