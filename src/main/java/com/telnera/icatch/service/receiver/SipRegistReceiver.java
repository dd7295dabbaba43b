/*
 * Receives SIP registration broadcasts, retries a failed registration once, and clears the stored
 * user session on failure or unregistration. Outcomes are forwarded to the SipEventNotify given
 * through setNotify. That target's loginFlag decides whether an unregistration counts as a failed
 * login. The retry counter lives in this instance, so it spans only broadcasts delivered to the
 * same receiver object.
 */
package com.telnera.icatch.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;

public class SipRegistReceiver extends BroadcastReceiver {

	private final String TAG = SipRegistReceiver.class.getCanonicalName();
	private SipEventNotify notify;
	/**
	 * Count of consecutive failed registrations; reset on success and after a final failure has
	 * been reported.
	 */
	private byte time = 0;
	private final byte REPEATE_TIME_MAX = 2;

	public SipRegistReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Registration Events
		if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
			NgnRegistrationEventArgs args = intent
					.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				Log.e(TAG, "Invalid event args");
				return;
			}
			fresh(args.getEventType());

			// The registered-identity flag is written after fresh, so the notify target has
			// already handled the success by then.
			if (args.getEventType() == NgnRegistrationEventTypes.REGISTRATION_OK) {
				Engine.getInstance()
						.getConfigurationService()
						.putBoolean(MyConfiguration.IDENTITY_REGISTED, true,
								true);
			}

		}
	}

	private void fresh(NgnRegistrationEventTypes event) {
		Log.i(TAG, "Sip reg event:" + event);
		// notify is read here without a null check, so setNotify must be called before any
		// registration event arrives.
		Log.i(TAG, "loginFlag=" + notify.loginFlag());
		// During a login, an unregistration is treated as a failed registration, so it is retried
		// and counted like one.
		if (notify.loginFlag()
				&& event == NgnRegistrationEventTypes.UNREGISTRATION_OK) {
			event = NgnRegistrationEventTypes.REGISTRATION_NOK;
		}
		switch (event) {
		case REGISTRATION_OK:
			// 注册成功, 重试计数归零
			time = 0;
			break;
		case UNREGISTRATION_OK:
			Engine.getInstance()
					.getConfigurationService()
					.putString(MyConfiguration.USER_SESSION, "", true);
			break;
		case REGISTRATION_NOK: {
			// With REPEATE_TIME_MAX at 2, the first failure sets time to 1 and re-registers. The
			// second sets it to 2, shows the toast, resets the count and reports the failure.
			++time;
			if (time < REPEATE_TIME_MAX) {
				Log.i(TAG, "repeate regist time : " + time);
				Engine.getInstance().getSipService().register(null);

				Engine.getInstance()
						.getConfigurationService()
						.putString(MyConfiguration.USER_SESSION, "", true);
			} else {
				Toast.makeText(Engine.getInstance().getMainActivity(),
						R.string.sip_regist_fail, Toast.LENGTH_SHORT).show();
				if (notify != null) {
					time = 0;
					notify.sipNotify(event);
				}
				Engine.getInstance()
						.getConfigurationService()
						.putString(MyConfiguration.USER_SESSION, "", true);
			}
		}
			break;
		default:
			break;
		}

		// Failures are forwarded only from the exhausted-retry branch above, so the listener never
		// sees an intermediate failure.
		if (event != NgnRegistrationEventTypes.REGISTRATION_NOK && notify != null) {
			notify.sipNotify(event);
		}
	}

	public SipEventNotify getNotify() {
		return notify;
	}

	public void setNotify(SipEventNotify notify) {
		this.notify = notify;
	}

	public interface SipEventNotify {
		public void sipNotify(NgnRegistrationEventTypes event);

		public boolean loginFlag();
	}

}
