/*
 * Splash screen variant of LogoScreen that shows a settings button leading to LogoSettingScreen.
 * When it moves on to the login screen, it sets the static autoLogin flag, which LoginScreen reads
 * through isAutoLogin.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;

import com.telnera.icatch.R;

import org.fenvavia.imsdroid.Screens.BaseScreen;

public class LogoConfScreen extends LogoScreen {
    private static final String TAG = LogoConfScreen.class.getCanonicalName();
    /**
     * Static and shared across screens. Once showLogin sets it to true, it stays true until
     * setAutoLogin(false) is called.
     */
    public static boolean autoLogin;
    public LogoConfScreen() {
        setTypeAndId(BaseScreen.SCREEN_TYPE.SPLASH_T, TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.logo_setting_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.logo_setting_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mScreenService.show(LogoSettingScreen.class);
            }
        });
    }

    @Override
    public void showLogin() {
    	autoLogin = true;
        mScreenService.show(LoginScreen.class);
    }
    public static boolean isAutoLogin() {
    	return autoLogin;
    }
    public static void setAutoLogin(boolean autoLogin) {
    	LogoConfScreen.autoLogin = autoLogin;
    }
}
