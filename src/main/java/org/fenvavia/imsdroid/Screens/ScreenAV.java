/*
 * Placeholder call screen that forwards to the class registered for ClassCreator.AV_CLASS.
 */
package org.fenvavia.imsdroid.Screens;

import org.lorlador.phone.category.ClassCreator;

/**
 * 缺省通话界面, 转到 ClassCreator.AV_CLASS
 */
public class ScreenAV extends DefaultScreen {

	public ScreenAV() {
		super(ClassCreator.AV_CLASS);
	}
}
