// Stand-in for doubango's tinyWRAP InviteSession: one call; each action goes to the platform through the stand-in SipStack.
package org.fenvavia.tinyWRAP;

import java.util.concurrent.atomic.AtomicLong;

public class InviteSession {
	private static final AtomicLong ids = new AtomicLong();

	final SipStack stack;
	private final long id = ids.incrementAndGet();
	long callId = -1; // 平台上的呼叫号 (只在栈线程里读写)
	String remoteUri;
	boolean video;
	volatile boolean connected, ended;

	InviteSession(SipStack s) {
		stack = s;
	}

	public long getId() {
		return id;
	}

	/**
	 * accept, hangup, hold and resume ignore their ActionConfig here, while doubango's tinyWRAP
	 * applies it to the action it sends.
	 */
	public boolean accept(ActionConfig c) {
		return !ended && !connected && stack.send(this, "accept");
	}

	public boolean hangup(ActionConfig c) {
		return !ended && stack.send(this, "hangup");
	}

	public boolean reject(ActionConfig c) {
		short code = c == null || c.code == 0 ? 603 : c.code;
		String phrase = c == null || c.phrase == null ? "Decline" : c.phrase;
		return !ended && !connected && stack.send(this, "reject", "code", Short.toString(code), "phrase", phrase);
	}

	public boolean hold(ActionConfig c) {
		return connected && stack.send(this, "hold");
	}

	public boolean resume(ActionConfig c) {
		return connected && stack.send(this, "resume");
	}

	// 0-9, 10 = '*', 11 = '#'
	public boolean sendDTMF(int digit) {
		return connected && digit >= 0 && digit <= 11 && stack.send(this, "dtmf", "digit", Integer.toString(digit));
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public boolean isVideo() {
		return video;
	}
}
