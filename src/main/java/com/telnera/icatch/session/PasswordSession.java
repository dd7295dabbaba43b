/*
 * Changes the account password with TM_ModifyPassword, sending the stored session id, phone and
 * current password together with the new one. The new password is stored locally only on a 200
 * reply.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

public class PasswordSession extends MyHttpSession {
	public static final String ACTION_HTTP_PASSWORD = MyHttpService.class.getCanonicalName()+".PASSWORD";
	private String pwd;
	
	public PasswordSession(String pwd) {
		// The request is built inside the super call, so mConfigurationService must be static
		// there. The new password is kept in pwd for the reply handler.
		super(ACTION_HTTP_PASSWORD, URI, 
				"action=TM_ModifyPassword&session_id=%s&user_phone=%s&user_oldpassword=%s&user_password=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				mConfigurationService.getString(MyConfiguration.USER_ID, ""),
				mConfigurationService.getString(MyConfiguration.USER_PWD, ""),
				pwd);
		this.pwd = pwd;
	}
	
	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_PASSWORD, response);
		i.putExtra("return_code", code);
		if (code == 200) {
			mConfigurationService.putString(MyConfiguration.USER_PWD, pwd, true);
		}
	}

	
}
