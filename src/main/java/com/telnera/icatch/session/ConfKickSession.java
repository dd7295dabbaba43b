/*
 * Asks the server, through TM_ByeUser, to remove the participant with the given sub id, using the
 * stored session id.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

public class ConfKickSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_KICK = MyHttpService.class.getCanonicalName()+".CONF_KICK";

	public ConfKickSession(String subId) {
		super(ACTION_HTTP_CONF_KICK, URI);
		post("action=TM_ByeUser&session_id=%s&sub_id=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""), subId);
		Log.i(ACTION_HTTP_CONF_KICK, "post:"+postData);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		// Only the return code is passed on. The response is not logged here and ConferenceData is
		// left untouched.
		i.putExtra("return_code", code);
	}

	
}
