// Stand-in for doubango's tinyWRAP CallSession: an audio/video call, outgoing (call) or made by the stack for an incoming INVITE.
package org.fenvavia.tinyWRAP;

public class CallSession extends InviteSession {
	public CallSession(SipStack s) {
		super(s);
	}

	CallSession(SipStack s, long callId, String remoteUri, boolean video) {
		super(s);
		this.callId = callId;
		this.remoteUri = remoteUri;
		this.video = video;
	}

	public boolean call(String remoteUri, boolean video) {
		if (ended || this.remoteUri != null || remoteUri == null) { // 每个会话只呼一次
			return false;
		}
		this.remoteUri = remoteUri;
		this.video = video;
		return stack.invite(this);
	}
}
