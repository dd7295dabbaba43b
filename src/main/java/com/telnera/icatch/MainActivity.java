/*
 * Main activity that starts the engine, applies the saved advanced parameter and keeps SIP and
 * HTTP login in step with network state. onCreate builds three broadcast receivers and registers
 * them under the app's own permission. The SIP registration receiver hands off to the HTTP login
 * receiver once SIP registration finishes. The connection receiver handles kick notices and
 * connectivity changes. A persisted UNCONNECT_FLAG records whether the app is offline, so an
 * outage shows one toast and a reconnect triggers a single re-login. onDestroy unregisters the
 * receivers and clears that flag so the next launch starts in the connected state.
 */
package com.telnera.icatch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.telnera.icatch.screens.LoginScreen;
import com.telnera.icatch.service.MyHttpSession;
import com.telnera.icatch.service.receiver.LoginHttpReceiver;
import com.telnera.icatch.service.receiver.SipRegistReceiver;
import com.telnera.icatch.session.ContactSession;
import com.telnera.icatch.session.LoginSession;
import com.telnera.icatch.session.SettingSession;
import com.telnera.icatch.util.Utils;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Main;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;
import org.fenvavia.ngn.services.impl.AvnCommService;
import org.fenvavia.ngn.utils.LibMsgTimeOutControl;
import org.fenvavia.tinyWRAP.ActionConfig;

public class MainActivity extends Main {

	public static boolean DEBUG = BuildConfig.DEBUG;
	//应用内广播的权限, 其他应用不能发送
	public static final String BROADCAST_PERMISSION = "com.telnera.icatch.permission.BROADCAST";
	private final String TAG = MainActivity.class.getCanonicalName();

	private Engine mEngine;
	public static LibMsgTimeOutControl msgControl;

	private BroadcastReceiver connectionReceiver;
	private LoginHttpReceiver loginReceiver;
	private SipRegistReceiver sipRegReceiver;
	private AvnCommService avnCommService;

	//是否用会议
	public static boolean isConference = true;
	public static AvnCallbackCallBack.AvnCallLastAction confScreenLastAction = AvnCallbackCallBack.AvnCallLastAction.NoAction;

	/**
	 * Reason codes carried in the "killClientReason" extra of a "killclientnotify" broadcast. Each
	 * code selects the toast shown before the engine stops.
	 */
	public static final int repeatKick = 0;
	public static final int severRestartKick = 1;
	public static final int badNetKick = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is the first touch of MyConfiguration, so its static initializer seeds
		// configuration defaults here, before the advanced-parameter reads below.
		MyConfiguration.savePhoneNumber(this);

		this.mEngine = Engine.getInstance();
		avnCommService = new AvnCommService();
		
		startLogcat();

		//设置高级选项值
		if (isConference) {
			// In conference mode the value is read from ADV_CONF_PARAM. ADV_PARAM is then
			// overwritten with the conference default on every create.
			ActionConfig.setAdvParam(mEngine.getConfigurationService().getInt(MyConfiguration.ADV_CONF_PARAM, MyConfiguration.ADV_PARAM_CONFERENCE_DEFAULT_VALUE));
			mEngine.getConfigurationService().putInt(MyConfiguration.ADV_PARAM, MyConfiguration.ADV_PARAM_CONFERENCE_DEFAULT_VALUE, true);
		}else {
			ActionConfig.setAdvParam(mEngine.getConfigurationService().getInt(MyConfiguration.ADV_PARAM, MyConfiguration.ADV_PARAM_DEFAULT_VALUE));
		}


		loginReceiver = new LoginHttpReceiver(this, loginListener);
		//注册sip广播
		sipRegReceiver = new SipRegistReceiver();
		//sip 登录完成后登录业务服务器
		sipRegReceiver.setNotify(loginReceiver);

		//检测网络是否连接
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				INgnSipService mSipService = mEngine.getSipService();
				// A missing extra reads as 0, the same value as repeatKick. The value is only
				// acted on inside the kill branch below.
				int killClientReason = intent.getExtras().getInt("killClientReason");
				Log.d(TAG,"killClientReason" + killClientReason);
				if (intent.getAction().equals("killclientnotify")) {
					if (killClientReason == severRestartKick) {
						Toast.makeText(MainActivity.this, R.string.server_restart, Toast.LENGTH_LONG).show();
					}else if (killClientReason == repeatKick) {
						Toast.makeText(MainActivity.this, R.string.quit, Toast.LENGTH_LONG).show();
					}else if (killClientReason == badNetKick) {
						Toast.makeText(MainActivity.this, R.string.bad_net, Toast.LENGTH_LONG).show();
					}
					// Every kill reason, including an unknown code that shows no toast, stops the
					// engine and returns to the login screen.
					mEngine.stop();
					mEngine.getScreenService().show(LoginScreen.class);
				}

				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (mobNetInfo != null) {
						// The device counts as offline only when both mobile and Wi-Fi report
						// disconnected.
						if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
							Log.i(TAG, "unconnect");
							// The flag makes the toast appear once per outage. Later disconnect
							// broadcasts while still offline skip it.
							if (!mEngine.getConfigurationService().getBoolean(MyConfiguration.UNCONNECT_FLAG, false)) {
								Toast.makeText(MainActivity.this, R.string.network_unconnect, Toast.LENGTH_LONG).show();
							}
							mEngine.getConfigurationService().putBoolean(MyConfiguration.UNCONNECT_FLAG, true, true);
							if (mSipService.isRegistered()) {
								mSipService.unRegister();
							}
							mEngine.getScreenService().show(LoginScreen.class);
						} else {
							MyConfiguration.getASServer();

							Log.i(TAG, "network connect");
							// A re-login happens only on the transition out of a flagged outage.
							// The flag is cleared first, and HTTP login is sent only if SIP is not
							// already registered.
							if (mEngine.getConfigurationService().getBoolean(MyConfiguration.UNCONNECT_FLAG, false)) {
								mEngine.getConfigurationService().putBoolean(MyConfiguration.UNCONNECT_FLAG, false, true);
								Log.i(TAG, "connect again");
								if (!mSipService.isRegistered()) {
									loginReceiver.sendLoginHttp();
								}
							}
						}
					}else {
						if (!wifiNetInfo.isConnected()) {
							Log.i(TAG, "unconnect");
							if (!mEngine.getConfigurationService().getBoolean(MyConfiguration.UNCONNECT_FLAG, false)) {
								Toast.makeText(MainActivity.this, R.string.network_unconnect, Toast.LENGTH_LONG).show();
							}
							mEngine.getConfigurationService().putBoolean(MyConfiguration.UNCONNECT_FLAG, true, true);
							if (mSipService.isRegistered()) {
								mSipService.unRegister();
							}
							mEngine.getScreenService().show(LoginScreen.class);
						} else {
							MyConfiguration.getASServer();
							
							Log.i(TAG, "network connect");
							if (mEngine.getConfigurationService().getBoolean(MyConfiguration.UNCONNECT_FLAG, false)) {
								mEngine.getConfigurationService().putBoolean(MyConfiguration.UNCONNECT_FLAG, false, true);
								Log.i(TAG, "connect again");
								if (!mSipService.isRegistered()) {
									loginReceiver.sendLoginHttp();
								}
							}
						}
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoginSession.ACTION_HTTP_LOGIN);
		intentFilter.addAction(SettingSession.ACTION_HTTP_LOGIN_SETTING);
		intentFilter.addAction(ContactSession.ACTION_HTTP_CONTACT);
		// Passing BROADCAST_PERMISSION means only senders holding that permission are delivered.
		// The null handler makes onReceive run on the main thread.
		registerReceiver(loginReceiver, intentFilter, BROADCAST_PERMISSION, null);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		registerReceiver(sipRegReceiver, intentFilter1, BROADCAST_PERMISSION, null);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter2.addAction("killclientnotify");
		registerReceiver(connectionReceiver, intentFilter2, BROADCAST_PERMISSION, null);

		DisplayMetrics metrics = new DisplayMetrics(); 
		WindowManager manager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		Log.d(TAG, "w x h = " + metrics.widthPixels + " x " + metrics.heightPixels);
	}
	@Override
	protected void onDestroy() {
		// The null checks guard against onDestroy running when onCreate did not reach receiver
		// creation.
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
		if (sipRegReceiver != null) {
			unregisterReceiver(sipRegReceiver);
		}
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		// Clearing the persisted flag keeps a stale offline state from suppressing the toast or
		// the reconnect login on the next start.
		mEngine.getConfigurationService().putBoolean(MyConfiguration.UNCONNECT_FLAG, false, true);
		super.onDestroy();
	}
	@Override
	public void exit() {
		stopLogcat();
		Log.i(TAG, "exit");
		super.exit();
	}

	/**
	 * Unlike exit, this stops only the logging service and the engine and does not call
	 * super.exit. A false return from stop is just logged.
	 */
	public void crashExit() {
		stopLogcat();
		Log.i(TAG, "crashExit");
		if(!mEngine.stop()){
			Log.e(TAG,"Failed to stop engine");
		}
	}

	/**
	 * Yes runs the full exit. No has no listener and only dismisses the dialog.
	 */
	public AlertDialog getExitDialog() {
		return new AlertDialog.Builder(this).setTitle(R.string.exit_info)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.exit();
					}
				})
				.setNegativeButton(R.string.no,null).create();
	}

	/**
	 * Shows the session-expired message, drops SIP registration if it is active, then returns to
	 * the login screen.
	 */
	public void sessionExpire() {
		Toast.makeText(this, Utils.getCodeRes(MyHttpSession.CODE_SESSION_EXPIRE), Toast.LENGTH_SHORT).show();
		//注销sip
		INgnSipService mSipService = Engine.getInstance().getSipService();
		if (mSipService.isRegistered()) {
			mSipService.unRegister();
		}
		getScreenService().show(LoginScreen.class);
	}

	public void sendHttpLogin() {
		loginReceiver.sendLoginHttp();
	}

	private LoginHttpReceiver.LoginListener loginListener = new LoginHttpReceiver.LoginListener() {

		@Override
		public void loginFail() {
			Log.i(TAG, "connect again login fail");
			if (mEngine.getConfigurationService().getBoolean(MyConfiguration.UNCONNECT_FLAG, false)) {
				Toast.makeText(MainActivity.this, R.string.network_unconnect_again, Toast.LENGTH_SHORT).show();
			}
			mEngine.getScreenService().show(LoginScreen.class);
		}
	};

	public static boolean isConference() {
		return isConference;
	}

	/**
	 * Starts the logging service by implicit action. stopLogcat stops it with the same action and
	 * swallows any exception from stopService.
	 */
	private void startLogcat() {
		Intent intent = new Intent();  
		//设置要启动的Service的Action  
		intent.setAction("com.telnera.icatch.service.LogcatService");  
		//启动Service  
		startService(intent);  
	}

	private void stopLogcat() {
		Intent intent = new Intent();  
		//设置要停止的Service的Action  
		intent.setAction("com.telnera.icatch.service.LogcatService");  
		//停止Service  
		try {
			stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
