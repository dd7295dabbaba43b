/*
 * Extends NgnEngine with a lazily created screen service. getInstance casts the shared NgnEngine
 * instance, so it works only when that instance is an Engine.
 */
package org.fenvavia.imsdroid;

import org.fenvavia.imsdroid.Services.IScreenService;
import org.fenvavia.imsdroid.Services.impl.ScreenService;
import org.fenvavia.ngn.NgnEngine;

/**
 * 引擎: NgnEngine 加界面服务
 */
public class Engine extends NgnEngine {

	private IScreenService mScreenService;

	public static Engine getInstance() {
		return (Engine) NgnEngine.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls create only one ScreenService; every later call
	 * returns that same instance and its screen list.
	 */
	public synchronized IScreenService getScreenService() {
		if (mScreenService == null) {
			mScreenService = new ScreenService();
		}
		return mScreenService;
	}
}
