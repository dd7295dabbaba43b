// Stand-in for doubango's tinyWRAP RegistrationSession: REGISTER / un-REGISTER through the stand-in SipStack.
package org.fenvavia.tinyWRAP;

public class RegistrationSession {
	private final SipStack stack;

	public RegistrationSession(SipStack s) {
		stack = s;
	}

	public boolean register_() {
		return stack.register();
	}

	public boolean unRegister() {
		return stack.unregister();
	}
}
