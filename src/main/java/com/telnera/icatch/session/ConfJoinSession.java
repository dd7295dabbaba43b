/*
 * Posts a TM_EnterConf request for a given conference id, password and media type. On a 200 reply,
 * it fills the shared ConferenceData with that conference and with the user's own entry. The
 * constructor arguments are kept in fields so the reply handler can store them, because the reply
 * supplies only the caller, role and sub id. The Context is used only to look up the chairman
 * display name.
 */
package com.telnera.icatch.session;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class ConfJoinSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONF_JOIN = MyHttpService.class.getCanonicalName()+".CONF_JOIN";
	private ConferenceData confData;
	private String confId, confPwd, caller, mediaType;
	private Context context;

	public ConfJoinSession(Context context, String confId, String confPwd, String caller, String mediaType) {
		super(ACTION_HTTP_CONF_JOIN, URI);
		this.confData = ConferenceData.getInstance();
		this.confId = confId;
		this.confPwd = confPwd;
		this.caller = caller;
		this.context = context;
		this.mediaType = mediaType;
		post("action=TM_EnterConf&session_id=%s&conf_id=%s&conf_password=%s&sip_number=%s&media_type=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				confId,
				confPwd,
				mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""),
				mediaType);
		Log.i(ACTION_HTTP_CONF_JOIN, "post:"+postData);
	}
	
	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_CONF_JOIN, response);
		i.putExtra("return_code", code);
		if (code == 200) {
			// A non-empty caller in the reply replaces the one passed to the constructor;
			// otherwise the passed value is kept.
			if (!NgnStringUtils.isNullOrEmpty(sessionParser.getStringAt("caller"))) {
				caller = sessionParser.getStringAt("caller");
			}
			String sip = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, "");
			// The display name defaults to the own IMPI. It becomes the chairman string resource
			// only when conf_role is exactly chair.
			String name = sip;
			if (sessionParser.getStringAt("conf_role").equals("chair")) {
				name = context.getResources().getString(R.string.chairman_name);
			}
			// confId arrives as a string, so Integer.valueOf throws NumberFormatException if it is
			// not a decimal integer.
			confData.setConfId(Integer.valueOf(confId));
			confData.setConfPwd(confPwd);
			confData.setCaller(caller);
			confData.setSelfData(sip, name, sessionParser.getStringAt("conf_role"),
					sessionParser.getStringAt("sub_id"));
			// Maps audio to 1 and video to 2. Any other media type leaves the own entry's
			// mediaType as setSelfData left it.
			if (mediaType.equals("audio")) {
				confData.getSelfData().mediaType = 1;
			}else if (mediaType.equals("video")) {
				confData.getSelfData().mediaType = 2;
			}
		}
	}
	
}
