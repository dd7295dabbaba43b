/*
 * Placeholder conference screen that forwards to the class registered for
 * ClassCreator.CONFSCREEN_CLASS.
 */
package org.fenvavia.imsdroid.Screens;

import org.lorlador.phone.category.ClassCreator;

/**
 * 缺省会议界面, 转到 ClassCreator.CONFSCREEN_CLASS
 */
public class conferenceMeetScreen extends DefaultScreen {

	public conferenceMeetScreen() {
		super(ClassCreator.CONFSCREEN_CLASS);
	}
}
