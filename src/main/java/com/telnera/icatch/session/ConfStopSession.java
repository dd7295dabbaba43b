/*
 * Ends the current conference with TM_EndConference, using the conference id held in
 * ConferenceData when the object is built. Clears the local conferee data once the server answers
 * 200.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

public class ConfStopSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_STOP = MyHttpService.class.getCanonicalName()+".CONF_STOP";
	private ConferenceData confData;
	public ConfStopSession() {
		super(ACTION_HTTP_CONF_STOP, URI);
		confData = ConferenceData.getInstance();
		post("action=TM_EndConference&session_id=%s&conf_id=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				confData.getConfId());
		Log.i(ACTION_HTTP_CONF_STOP, "post:"+postData);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_CONF_STOP, response);
		i.putExtra("return_code", code);
		// On any other code the conferee data is left in place.
		if (code == 200) {
			confData.clearConferee();
		}
	}

	
}
