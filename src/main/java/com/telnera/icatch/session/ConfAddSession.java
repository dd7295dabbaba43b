/*
 * Builds and posts a TM_InviteUsers request that adds participants to the current conference. The
 * conference id and own SIP number are read from the shared ConferenceData when the object is
 * constructed.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

public class ConfAddSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_ADD = MyHttpService.class.getCanonicalName()+".CONF_ADD";
	private int addNum;
	private ConferenceData confData;
	
	public ConfAddSession(int addNum) {
		super(ACTION_HTTP_CONF_ADD, URI);
		this.addNum = addNum;
		confData = ConferenceData.getInstance();
		String data = String.format("action=TM_InviteUsers&session_id=%s&conf_id=%s&sip_number=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				confData.getConfId(),
				confData.getSelfData().sipNumber);
		// With an addNum of zero or less, the request carries no user_list parameter.
		if (addNum > 0) {
			data += "&user_list=" + confData.updataConfereeList(addNum);
		}
		post(data);
		Log.i(ACTION_HTTP_CONF_ADD, "post:"+postData);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		// Only the HTTP return code goes to receivers; ConferenceData is not changed after the
		// reply.
		Log.i(ACTION_HTTP_CONF_ADD, response);
		i.putExtra("return_code", code);
	}

}
