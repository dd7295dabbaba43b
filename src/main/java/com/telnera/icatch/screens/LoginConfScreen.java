/*
 * Conference-edition login screen: behaves as LoginScreen but registers under its own class name
 * as id.
 */
package com.telnera.icatch.screens;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 会议版登录界面
 */
public class LoginConfScreen extends LoginScreen {
	private static final String TAG = LoginConfScreen.class.getCanonicalName();

	public LoginConfScreen() {
		setTypeAndId(BaseScreen.SCREEN_TYPE.LOGIN_T, TAG);
	}
}
