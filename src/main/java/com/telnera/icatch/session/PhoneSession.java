/*
 * Changes the login phone number with TM_ModifyLogin. On a 200 reply, it stores the new number,
 * clears IDENTITY_REGISTED and replaces the stored password with the one in the reply.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.ngn.utils.NgnStringUtils;

public class PhoneSession extends MyHttpSession {
	public static final String ACTION_HTTP_PHONE = MyHttpService.class.getCanonicalName()+".PHONE";
	private String phone;

	public PhoneSession(String phone) {
		// No session id is sent; the old phone number comes from configuration. Because the format
		// arguments run in the super call, mConfigurationService must be static.
		super(ACTION_HTTP_PHONE, URI, "action=TM_ModifyLogin&user_oldphone=%s&user_phone=%s&protocol_version=%s",
				mConfigurationService.getString(MyConfiguration.USER_ID, ""),
				phone,
				PROTOCOL_VERSION);
		Log.i(ACTION_HTTP_PHONE, "post:"+postData);
		this.phone = phone;
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_PHONE, response.replaceAll("user_password=[^&]*", "user_password=***"));	// 密码不写进日志
		i.putExtra("return_code", code);
		if (code == 200) {
			mConfigurationService.putString(MyConfiguration.USER_ID, phone, true);
			// A missing or empty user_password in the reply stores an empty password rather than
			// keeping the old one.
			mConfigurationService.putBoolean(MyConfiguration.IDENTITY_REGISTED, false, true);
			final String pwd = sessionParser.getStringAt("user_password");
			if (!NgnStringUtils.isNullOrEmpty(pwd)) {
				mConfigurationService.putString(MyConfiguration.USER_PWD, pwd, true);
			}else {
				mConfigurationService.putString(MyConfiguration.USER_PWD, "", true);
			}
		}
	}

	
}
