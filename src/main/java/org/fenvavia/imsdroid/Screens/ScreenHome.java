/*
 * Placeholder home screen that forwards to the class registered for ClassCreator.HOME_CLASS.
 */
package org.fenvavia.imsdroid.Screens;

import org.lorlador.phone.category.ClassCreator;

/**
 * 缺省主界面, 转到 ClassCreator.HOME_CLASS
 */
public class ScreenHome extends DefaultScreen {

	public ScreenHome() {
		super(ClassCreator.HOME_CLASS);
	}
}
