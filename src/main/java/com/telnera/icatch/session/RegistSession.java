/*
 * Registers the configured user id with the server and keeps the password the server sends back.
 * The constructor builds the request from USER_ID and PROTOCOL_VERSION. sendReceiverExtra reads
 * the parsed reply, saves USER_PWD and adds the return code to the intent.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.ngn.utils.NgnStringUtils;

/**
 * 注册
 */
public class RegistSession extends MyHttpSession {

	public static final String ACTION_HTTP_REGIST = MyHttpService.class.getCanonicalName() + ".REGIST";

	public RegistSession() {
		super(ACTION_HTTP_REGIST, URI,
				"action=TM_Register&user_phone=%s&protocol_version=%s",
				mConfigurationService.getString(MyConfiguration.USER_ID, ""),
				PROTOCOL_VERSION);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		// Only a 200 reply changes the stored password. A missing or empty user_password then
		// clears USER_PWD to "" rather than keeping the old value.
		if (code == 200) {
			String pwd = sessionParser.getStringAt("user_password");
			if (!NgnStringUtils.isNullOrEmpty(pwd)) {
				Log.i(ACTION_HTTP_REGIST, "pwd received");
				mConfigurationService.putString(MyConfiguration.USER_PWD, pwd, true);
			} else {
				mConfigurationService.putString(MyConfiguration.USER_PWD, "", true);
			}

		}
		i.putExtra("return_code", code);
	}

}
