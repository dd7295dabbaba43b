/*
 * Posts a TM_CreateConf request built from the shared ConferenceData and stored login values. On a
 * 200 reply, it records the new conference's id, password and caller in ConferenceData.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;

public class ConfCreateSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_CREATE = MyHttpService.class.getCanonicalName()+".CONF_CREATE";
	private ConferenceData confData;

	public ConfCreateSession() {
		super(ACTION_HTTP_CONF_CREATE, URI);
		confData = ConferenceData.getInstance();
		// media_type comes from the own entry in ConferenceData, sip_number is the IMPI from
		// configuration, and invite_myself is yes or no according to isAddSelf.
		String data = String.format("action=TM_CreateConf&session_id=%s&media_type=%s&sip_number=%s&invite_myself=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				confData.getSelfData().mediaType,
				mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""),
				confData.isAddSelf() ? "yes" : "no");
		// user_list is appended only when updataListNum reports more than zero.
		if (confData.updataListNum() > 0) {
			data += "&user_list=" + confData.updataConfereeList();
		}
		post(data);
		Log.i(ACTION_HTTP_CONF_CREATE, "post:"+postData);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_CONF_CREATE, response);
		i.putExtra("return_code", code);
		// Integer.valueOf throws NumberFormatException if conf_id is not a decimal integer. The
		// state is set to 1 only after all three values are stored.
		if (code == 200) {
			confData.setConfId(Integer.valueOf(sessionParser.getStringAt("conf_id")));
			confData.setConfPwd(sessionParser.getStringAt("conf_password"));
			confData.setCaller(sessionParser.getStringAt("caller"));
			confData.setState(1);
		}
	}
	
}
