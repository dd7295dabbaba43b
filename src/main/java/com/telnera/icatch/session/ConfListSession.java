/*
 * Requests the user's conference list with TM_GetMyConfList, keyed by the stored session id and
 * the IMPI. On a 200 reply, it hands the raw conf_list value to ConferenceData for parsing.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;

public class ConfListSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_LIST = MyHttpService.class.getCanonicalName()+".CONF_LIST";
	private ConferenceData confData;
	
	public ConfListSession() {
		super(ACTION_HTTP_CONF_LIST, URI);
		confData = ConferenceData.getInstance();
		post("action=TM_GetMyConfList&session_id=%s&sip_number=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""));
		Log.i(ACTION_HTTP_CONF_LIST, "post:"+postData);
	}

	@Override
	protected void parse() {
		// On any code other than 200, conferenceList is not called, so ConferenceData keeps its
		// previous list.
		if (code == 200) {
			confData.conferenceList(sessionParser.getStringAt("conf_list"));
		}
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		// The list itself is not put in the Intent; it is held in ConferenceData.
		Log.i(ACTION_HTTP_CONF_LIST, response);
		i.putExtra("return_code", code);
	}
	
}
