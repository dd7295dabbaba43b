/*
 * Splash screen registered as SPLASH_T, adding nothing beyond CommonScreen's behavior.
 */
package com.telnera.icatch.screens;

import org.fenvavia.imsdroid.Screens.BaseScreen;

public class SplashScreen extends CommonScreen {
	private static final String TAG = SplashScreen.class.getCanonicalName();
	public SplashScreen() {
		super(BaseScreen.SCREEN_TYPE.SPLASH_T, TAG);
	}
}
