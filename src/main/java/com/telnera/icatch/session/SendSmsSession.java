/*
 * Sends a text message through the server, taking the recipient and content from the shared
 * ConferenceCreateData instance. The body is built and posted in the constructor, so the shared
 * data must be filled in before the session is created. sendReceiverExtra only logs the reply and
 * forwards the return code.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import java.net.URLEncoder;

/**
 * 发送信息
 */
public class SendSmsSession extends MyHttpSession {

	public static final String ACTION_HTTP_SEND_SMS = MyHttpService.class.getCanonicalName() + ".SEND_SMS";
	private ConferenceCreateData smsData = ConferenceCreateData.getInstance();

	public SendSmsSession() {
		super(ACTION_HTTP_SEND_SMS, URI);
		String uId = mConfigurationService.getString(MyConfiguration.USER_ID, "");
		String s;
		// Ordinary messages are prefixed with the sender's id and a full-width colon, e.g. id 1380
		// with content hi gives "1380：hi"; invite messages go as written.
		if (!smsData.isInviteSms()) {
			// 非邀请短信，内容前拼接用户号码
			s = String.format("%s：%s", uId, smsData.getSmsContent());
		} else {
			// 邀请短信，仅短信内容
			s = smsData.getSmsContent();
		}
		String data = String.format("action=TM_SimpleSendSMS&user_phone=%s&sms_content=%s", 
				smsData.getSmsAddress(), URLEncoder.encode(s));	// 内容编码: 可含 & = +

		post(data);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_SEND_SMS, response);
		i.putExtra("return_code", code);
	}
}
