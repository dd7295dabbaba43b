package org.fenvavia.ngn.sip;

import org.fenvavia.tinyWRAP.SipCallback;
import org.fenvavia.tinyWRAP.SipStack;

/**
 * The SIP stack (dnsENUM etc. from tinyWRAP)
 */
public class NgnSipStack extends SipStack {
	public NgnSipStack(SipCallback callback, String realmUri, String impiUri, String impuUri) {
		super(callback, realmUri, impiUri, impuUri);
	}
}
