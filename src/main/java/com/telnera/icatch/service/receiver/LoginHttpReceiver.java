/*
 * Drives login as a chain of HTTP requests followed by SIP registration. sendLoginHttp sets
 * loginFlag and posts the login request, and each HTTP result comes back as a broadcast to
 * onReceive. onReceive then sends the settings request, then the contact request when local
 * contacts exist, and finally starts SIP registration behind a progress dialog. Registration
 * results reach sipNotify through SipRegistReceiver.SipEventNotify, which dismisses the dialog and
 * switches screens. loginFlag stays true from sendLoginHttp until a final registration or
 * unregistration event arrives.
 */
package com.telnera.icatch.service.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.screens.HistoryScreen;
import com.telnera.icatch.screens.LoginConfScreen;
import com.telnera.icatch.screens.LoginScreen;
import com.telnera.icatch.screens.LogoConfScreen;
import com.telnera.icatch.screens.LogoScreen;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.session.ContactSession;
import com.telnera.icatch.session.LoginSession;
import com.telnera.icatch.session.LoginSpSession;
import com.telnera.icatch.session.SettingSession;
import com.telnera.icatch.util.Utils;

import org.fenvavia.imsdroid.CustomDialog;
import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Main;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnObservableList;

public class LoginHttpReceiver extends BroadcastReceiver implements
		SipRegistReceiver.SipEventNotify {

	private final String TAG = LoginHttpReceiver.class.getCanonicalName();
	private Context context;
	private LoginSession loginSession;
	/**
	 * True while a login started by sendLoginHttp is waiting for its final SIP registration
	 * result; SipRegistReceiver reads it through loginFlag().
	 */
	private boolean loginFlag;
	private Engine engine;
	private ContactSession contactSession;
	private Dialog progressDialog;
	private LoginListener listener;
	private SettingSession settingSession;

	public LoginHttpReceiver(Context context, LoginListener listener) {
		this.listener = listener;
		this.context = context;

		engine = Engine.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Each action carries a progress extra, and any value other than success or fail is
		// ignored.
		if (LoginSession.ACTION_HTTP_LOGIN.equals(action)) {
			int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY,
					0);
			switch (progress) {
			case MyHttpService.HTTP_SUCCESS:
				afterParse(intent);
				break;
			case MyHttpService.HTTP_FAIL:
				if (listener != null) {
					listener.loginFail();
				}
				break;

			default:
				break;
			}
		} else if (SettingSession.ACTION_HTTP_LOGIN_SETTING.equals(action)) {
			int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY,
					0);
			switch (progress) {
			case MyHttpService.HTTP_SUCCESS:
				afterSettingParse(intent);
				break;
			case MyHttpService.HTTP_FAIL:
				if (listener != null) {
					listener.loginFail();
				}
				break;

			default:
				break;
			}
		} else if (ContactSession.ACTION_HTTP_CONTACT.equals(action)) {
			int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY,
					0);
			switch (progress) {
			case MyHttpService.HTTP_SUCCESS:
				afterContactParse(intent);
				break;

			default:
				break;
			}

		}
	}

	private boolean afterParse(Intent intent) {
		boolean flag = false;
		// A missing return_code reads as 500, so it falls into the error toast branch below.
		boolean loginAuth = intent.getBooleanExtra("login_auth", false);
		int returnCode = intent.getIntExtra("return_code", 500);
		// Failed authentication ends the chain: the dialog's OK button exits the main activity,
		// and no further request is sent.
		if (!loginAuth) {
			CustomDialog.show(context, R.drawable.icon, null,
					context.getString(R.string.auth_fail), "OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Main) engine.getMainActivity()).exit();
						}
					}, null, null);
		} else if (returnCode == 200) {
			flag = true;
		} else if (returnCode == 201) {
			// Code 201 still leads to the settings request, but only after the user taps OK;
			// returning here skips the immediate send below.
			CustomDialog.show(context, R.drawable.icon, null,
					context.getString(R.string.code_201), "OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendLoginSettingSession();
						}
					}, null, null);
			return false;
		} else {
			Toast.makeText(context, Utils.getCodeRes(returnCode),
					Toast.LENGTH_SHORT).show();

			// On an error shown over a logo screen, the user is moved to the login screen to
			// retry; on any other screen only the toast appears.
			if (engine.getScreenService().getCurrentScreen() instanceof LogoScreen
					|| engine.getScreenService().getCurrentScreen() instanceof LogoConfScreen) {
				engine.getScreenService().show(LoginScreen.class);
			}
		}
		if (flag) {
			sendLoginSettingSession();
		}

		return flag;
	}

	/**
	 * Sets loginFlag before sending, so registration events arriving during this login are treated
	 * as part of it.
	 */
	public void sendLoginHttp() {
		this.loginFlag = true;
		loginSession = new LoginSession();
		MyHttpService.getInstance().sendHttp(loginSession, context);
	}

	/**
	 * The dialog is dismissed in sipNotify when registration succeeds, fails or unregisters;
	 * register(null) starts the attempt whose outcome arrives there.
	 */
	private void registSip() {
		progressDialog = new Dialog(engine.getMainActivity(),
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		progressDialog.show();
		engine.getSipService().register(null);
	}

	private boolean afterSettingParse(Intent intent) {
		boolean flag = false;
		int returnCode = intent.getIntExtra("return_code", 500);
		if (returnCode == 200) {
			flag = true;
		} else {
			Toast.makeText(context, Utils.getCodeRes(returnCode),
					Toast.LENGTH_SHORT).show();

			if (engine.getScreenService().getCurrentScreen() instanceof LogoScreen
					|| engine.getScreenService().getCurrentScreen() instanceof LogoConfScreen) {
				engine.getScreenService().show(LoginScreen.class);
			}
		}

		if (flag) {
			NgnObservableList<NgnContact> mContacts = engine
					.getContactService().getObservableContacts();
			// With no local contacts the contact download is skipped and SIP registration starts
			// at once; otherwise registration waits for afterContactParse.
			if (0 == mContacts.getList().size()) {
				Toast.makeText(context, R.string.update_no_contact_alert,
						Toast.LENGTH_SHORT).show();
				registSip();
			} else {
				sendContactSession();
			}
		}
		return flag;
	}

	private void sendLoginSettingSession() {
		settingSession = new SettingSession();
		MyHttpService.getInstance().sendHttp(settingSession, context);
	}

	@Override
	public void sipNotify(NgnRegistrationEventTypes event) {
		if (event == NgnRegistrationEventTypes.REGISTRATION_OK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			Engine engine = Engine.getInstance();
			engine.getSipService().AvnCommGetEnterpriseContacts();
			// 会议登录成功后取得业务服务器会话
			if (MainActivity.isConference()) {
				MyHttpService.getInstance().sendHttp(new LoginSpSession(), context);
			}
			// Both branches move to the history screen after a delay; on a first start the
			// FIRST_START setting is also cleared.
			if (!MyConfiguration.isFirstStart()) {
				delayLogin();
			} else {
				delayLogin();
				Engine.getInstance()
						.getConfigurationService()
						.putBoolean(MyConfiguration.FIRST_START, false, true);
			}
		} else if (event == NgnRegistrationEventTypes.REGISTRATION_NOK
				|| event == NgnRegistrationEventTypes.UNREGISTRATION_OK) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A failure while not on a login screen sends the user back to the login screen after
			// 2 seconds.
			if (!(engine.getScreenService().getCurrentScreen() instanceof LoginScreen || engine
					.getScreenService().getCurrentScreen() instanceof LoginConfScreen)) {
				Handler loginDelay = new Handler();
				loginDelay.postDelayed(new Runnable() {
					public void run() {
						engine.getScreenService().show(LoginScreen.class);
					}
				}, 2000);
			}
		}
		// Only these final outcomes end the login; other event types leave loginFlag unchanged.
		if (event == NgnRegistrationEventTypes.REGISTRATION_OK
				|| event == NgnRegistrationEventTypes.REGISTRATION_NOK
				|| event == NgnRegistrationEventTypes.UNREGISTRATION_OK
				|| event == NgnRegistrationEventTypes.UNREGISTRATION_NOK) {
			loginFlag = false;
		}
		Log.i(TAG, "sipNotify " + event + " , flag=" + loginFlag);
	}

	@Override
	public boolean loginFlag() {
		return loginFlag;
	}

	private void delayLogin() {
		// The Handler binds to the calling thread's Looper, so the screen change runs on that
		// thread 3 seconds later.
		Handler loginDelay = new Handler();
		loginDelay.postDelayed(new Runnable() {
			public void run() {
				engine.getScreenService().show(HistoryScreen.class);
			}
		}, 3000);
	}

	private void sendContactSession() {
		contactSession = new ContactSession();
		MyHttpService.getInstance().sendHttp(contactSession, context);
	}

	private boolean afterContactParse(Intent intent) {
		boolean flag = false;
		int returnCode = intent.getIntExtra("return_code", 500);
		// Registration starts both on success and on any error other than 401, so only a 401 stops
		// the chain, through sessionExpire.
		if (returnCode == 200) {
			flag = true;
			registSip();
		} else if (returnCode == 401) {
			((MainActivity) engine.getMainActivity()).sessionExpire();
		} else {
			Toast.makeText(engine.getMainActivity(),
					Utils.getCodeRes(returnCode), Toast.LENGTH_SHORT).show();
			registSip();
		}
		return flag;
	}

	/**
	 * Told when the login or settings request reports an HTTP failure; the receiver checks it for
	 * null before each call.
	 */
	public interface LoginListener {
		public void loginFail();
	}

}
