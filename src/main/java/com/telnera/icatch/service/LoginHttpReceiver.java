/*
 * Runs a two-step login by reacting to result broadcasts from MyHttpService. sendLoginHttp sends a
 * LoginSession. A successful login result is checked for authorization and its return code; code
 * 200, or pressing OK on the 201 dialog, then sends a SettingSession. A 200 result from the
 * settings request finishes a SplashScreen context, shows ScreenHome and starts SIP registration.
 * HTTP_FAIL on either action calls listener.loginFail. The class never registers itself, so the
 * owner must register it for both actions before calling sendLoginHttp.
 */
package com.telnera.icatch.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.LoginScreen;
import com.telnera.icatch.screens.SplashScreen;
import com.telnera.icatch.session.LoginSession;
import com.telnera.icatch.session.SettingSession;
import com.telnera.icatch.util.Utils;

import org.fenvavia.imsdroid.CustomDialog;
import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Main;
import org.fenvavia.imsdroid.Screens.ScreenHome;

public class LoginHttpReceiver extends BroadcastReceiver {

	private final String TAG = LoginHttpReceiver.class.getCanonicalName();
	private Engine engine;
	/**
	 * Constructor context, used for dialogs, toasts, finishing the splash screen and sending
	 * requests; the context handed to onReceive is not used.
	 */
	private Context context;
	private LoginSession loginSession;
	private SettingSession settingSession;
	private LoginListener listener;
	
	public LoginHttpReceiver(Context context, LoginListener listener){
		this.listener = listener;
		this.context = context;
		this.engine = Engine.getInstance();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(LoginSession.ACTION_HTTP_LOGIN.equals(action)){
			// Progress values other than HTTP_SUCCESS and HTTP_FAIL cause no action.
			int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY, 0);
			switch (progress) {
			case MyHttpService.HTTP_SUCCESS: // request finished
				afterParse(intent);
				break;
			case MyHttpService.HTTP_FAIL: // request failed
				if(listener != null) listener.loginFail();
				break;
			}
		}else if(SettingSession.ACTION_HTTP_LOGIN_SETTING.equals(action)){
			int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY, 0);
			switch (progress) {
			case MyHttpService.HTTP_SUCCESS: // request finished
				afterSettingParse(intent);
				break;
			case MyHttpService.HTTP_FAIL: // request failed
				if(listener != null) listener.loginFail();
				break;
			}
		}
	}
	
	private boolean afterParse(Intent intent){
		boolean flag = false;
		
		// A result without login_auth counts as unauthorized and shows the failure dialog.
		boolean auth = intent.getBooleanExtra("login_auth", false);
		// A missing return_code defaults to 500 and takes the toast branch below.
		int code = intent.getIntExtra("return_code", 500);
		if(!auth){
			CustomDialog.show(context, R.drawable.icon, null, context.getString(R.string.auth_fail), "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Pressing OK finishes the splash activity, when that is the context, and then
					// exits through the main activity.
					if(context instanceof SplashScreen){
						((Activity)context).finish();
					}
					
					((Main)engine.getMainActivity() ).exit();
					
				}
			}, null, null);
			flag = false;
		}else {
			if (code == 200) {
				flag = true;
			}else if(code == 201){
				// Code 201 sends the settings request only once the user presses OK, so the method
				// returns at once without reaching the send below.
				CustomDialog.show(context, R.drawable.icon, null, context.getString(R.string.code_201), "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendLoginSettingSession();
					}
				}, null, null);
				return false;
			}else{
				Toast.makeText(context, Utils.getCodeRes(code), Toast.LENGTH_SHORT).show();
				// From the splash screen, a rejected login closes the splash screen and opens
				// LoginScreen; from other contexts only the toast appears.
				if(context instanceof SplashScreen){
					((Activity)context).finish();
					engine.getScreenService().show(LoginScreen.class);
				}
			}
			
			// Only the 200 path reaches here with flag set.
			if (flag) sendLoginSettingSession();
		}
		
		return flag;
	}
	
	public void sendLoginHttp(){
		loginSession = new LoginSession();
		MyHttpService.getInstance().sendHttp(loginSession, context);
	}
	
	private void registSip(){
		if(context instanceof SplashScreen){
			((Activity)context).finish();
		}
		engine.getScreenService().show(ScreenHome.class);
		// SIP registration starts only after the home screen has been requested.
		engine.getSipService().register(null);
	}
	
	private boolean afterSettingParse(Intent intent){
		boolean flag = false;
		int code = intent.getIntExtra("return_code", 500);
		if(code == 200){
			flag = true;
		}else{
			Toast.makeText(context, Utils.getCodeRes(code), Toast.LENGTH_SHORT).show();
			if(context instanceof SplashScreen){
				((Activity)context).finish();
				engine.getScreenService().show(LoginScreen.class);
			}
		}
		
		if (flag) registSip();
		return flag;
	}
	
	private void sendLoginSettingSession(){
		settingSession = new SettingSession();
		MyHttpService.getInstance().sendHttp(settingSession, context);
	}
	
	public interface LoginListener{
		public void loginFail();
	}
 
}
