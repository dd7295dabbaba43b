package org.fenvavia.ngn.sip;

/**
 * SIP preferences holder (name kept as in IMSDroid)
 */
public class NgnSipPrefrences {
	/**
	 * The class has no fields or behaviour, so instances carry no data.
	 */
	public NgnSipPrefrences() {
	}
}
