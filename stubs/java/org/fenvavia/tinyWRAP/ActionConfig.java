// Stand-in for doubango's tinyWRAP ActionConfig: the response line of a reject, and this fork's ADV parameter (plain state).
package org.fenvavia.tinyWRAP;

public class ActionConfig {
	private static int advParam;

	short code;
	String phrase;

	public ActionConfig() {
	}

	public ActionConfig setResponseLine(short code, String phrase) {
		this.code = code;
		this.phrase = phrase;
		return this;
	}

	public static void setAdvParam(int value) {
		advParam = value;
	}

	public static int getAdvParam() {
		return advParam;
	}
}
