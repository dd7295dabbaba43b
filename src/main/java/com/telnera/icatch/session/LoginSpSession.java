/*
 * Logs in by SIP number alone with TM_Hidden_login, reusing the door check from LoginSession. On a
 * 200 reply, it stores the returned session id, user phone and role in configuration.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;

public class LoginSpSession extends LoginSession {
	public static final String ACTION_HTTP_LOGIN_SP = MyHttpService.class.getCanonicalName()+".LOGIN_SP";
	
	public LoginSpSession() {
		// super() has already run the TM_Login setup, including one initDoor and one post. action
		// and uri are then reset and initDoor runs again, so door matches the id sent in this
		// request.
		super();
		action = ACTION_HTTP_LOGIN_SP;
		uri = URI;
		post("action=TM_Hidden_login&sip_number=%s&sub_version=%d&protocol_version=%s",
				mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""),
				initDoor(),
				PROTOCOL_VERSION);
		Log.i(ACTION_HTTP_LOGIN_SP, "post:"+postData);
	}
	
	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_LOGIN_SP, response);
		i.putExtra("return_code", code);
		if (code == 200) {
			mConfigurationService.putString(MyConfiguration.USER_SESSION, sessionParser.getStringAt("session_id"), true);
			mConfigurationService.putString(MyConfiguration.USER_ID, sessionParser.getStringAt("user_phone"), true);
			mConfigurationService.putString(MyConfiguration.USER_ROLE, sessionParser.getStringAt("user_role"), true);
			// As in LoginSession, login_auth is false only for a 200 reply whose version_code
			// differs from door.
			if (!door.equals(sessionParser.getStringAt("version_code"))) {
				i.putExtra(KEY_AUTH, false);
			}else {
				i.putExtra(KEY_AUTH, true);
			}
		}else {
			i.putExtra(KEY_AUTH, true);
		}
	}
}
