/*
 * Fetches the participants of the current conference with TM_GetConfParticipants, using the
 * conference id and own SIP number from ConferenceData. On a 200 reply, it passes the raw
 * user_list value to ConferenceData.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

public class ConfUserListSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_USERLIST = MyHttpService.class.getCanonicalName()+".CONF_USERLIST";
	private ConferenceData confData;

	public ConfUserListSession() {
		super(ACTION_HTTP_CONF_USERLIST, URI);
		confData = ConferenceData.getInstance();
		post("action=TM_GetConfParticipants&session_id=%s&conf_id=%s&sip_number=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				confData.getConfId(),
				confData.getSelfData().sipNumber);
		Log.i(ACTION_HTTP_CONF_USERLIST, "post:"+postData);
	}

	@Override
	protected void parse() {
		// Non-200 replies leave the stored participant list unchanged.
		if (code == 200) {
			confData.confereeList(sessionParser.getStringAt("user_list"));
		}
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		// Receivers get only the return code; the participants themselves are kept in
		// ConferenceData.
		Log.i(ACTION_HTTP_CONF_USERLIST, response);
		i.putExtra("return_code", code);
	}

}
