/*
 * Placeholder splash screen that forwards to the class registered for ClassCreator.SPLASH_CLASS.
 */
package org.fenvavia.imsdroid.Screens;

import org.lorlador.phone.category.ClassCreator;

/**
 * 缺省启动界面, 转到 ClassCreator.SPLASH_CLASS
 */
public class ScreenSplash extends DefaultScreen {

	public ScreenSplash() {
		super(ClassCreator.SPLASH_CLASS);
	}
}
