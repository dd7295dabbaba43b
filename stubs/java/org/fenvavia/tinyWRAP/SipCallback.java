// Stand-in for doubango's tinyWRAP SipCallback: the stack's events, called on the stand-in stack's own thread.
package org.fenvavia.tinyWRAP;

public abstract class SipCallback {
	public static final int REG_OK = 0, REG_NOK = 1, UNREG_OK = 2, UNREG_NOK = 3;
	public static final int INVITE_INCOMING = 10, INVITE_RINGING = 11, INVITE_CONNECTED = 12,
		INVITE_TERMINATED = 13;

	/**
	 * doubango passes one RegistrationEvent object and expects an int back; this stub passes type,
	 * code and phrase instead.
	 */
	public abstract void OnRegistrationEvent(int type, short code, String phrase);

	public abstract void OnInviteEvent(CallSession session, int type, short code, String phrase);
}
