/*
 * Asks the server for its service addresses for the configured user and, on a 200 reply, stores
 * them in the configuration. The constructor posts the request at once. sendReceiverExtra splits
 * sip_addrs into host and port, derives the SIP realm, proxy and public identity from them, and
 * saves the business and file addresses exactly as received.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.ngn.utils.NgnConfigurationEntry;

/**
 * 登录成功后调用服务器设置
 */
public class SettingSession extends MyHttpSession {

	public static final String ACTION_HTTP_LOGIN_SETTING = MyHttpService.class.getCanonicalName() + ".LOGIN_SETTING";

	public SettingSession() {
		super(ACTION_HTTP_LOGIN_SETTING, URI);
		String uId = mConfigurationService.getString(MyConfiguration.USER_ID, "");
		post("action=TM_GetServerAddrs&user_phone=%s", uId);
		Log.i(ACTION_HTTP_LOGIN_SETTING, "post:" + postData);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		// 接收到服务器地址后，将其写入配置信息中（sip_addrs 格式为 host:port）
		Log.i(ACTION_HTTP_LOGIN_SETTING, response);

		i.putExtra("return_code", code);
		if (code == 200) {
			String sipServer = sessionParser.getStringAt("sip_addrs");
			Log.i(ACTION_HTTP_LOGIN_SETTING, sipServer);
			// Text before the first colon becomes the host and text after it the port, e.g.
			// "example.org:5060" gives host example.org and port 5060.
			int index = sipServer.indexOf(":");
			String sipPort = sipServer.substring(index + 1);
			sipServer = sipServer.substring(0, index);
			String impu = String.format("sip:%s@%s", mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""), sipServer);
			// The same host is stored as both the realm and the proxy host.
			mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, sipServer, true);
			mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, sipServer, true);
			mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, Integer.valueOf(sipPort), true);
			mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, impu, true);
			mConfigurationService.putString(MyConfiguration.BUSINESS_ADDRS, sessionParser.getStringAt("business_addrs"), true);
			mConfigurationService.putString(MyConfiguration.FILES_ADDRS, sessionParser.getStringAt("files_addrs"), true);
		}
	}
}
