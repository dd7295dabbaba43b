/*
 * Asks the server to send an sms_type 1 message to a phone number supplied by the caller. It uses
 * the same TM_SimpleSendSMS action as the text-message session but sends no content of its own.
 * The request is posted from the constructor, and the reply is only logged and forwarded as
 * return_code.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

/**
 * 通知未注册用户
 */
public class UnregistedNotifySession extends MyHttpSession {

	public static final String ACTION_HTTP_UNREG_NOTIFY = MyHttpService.class.getCanonicalName()
			+ ".NOTIFY";
	private String unregPhone;

	public UnregistedNotifySession(String unregPhone) {
		super(ACTION_HTTP_UNREG_NOTIFY, URI);
		this.unregPhone = unregPhone;
		post("action=TM_SimpleSendSMS&user_phone=%s&sms_type=1", this.unregPhone);
		Log.i(ACTION_HTTP_UNREG_NOTIFY, "post:" + postData);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_UNREG_NOTIFY, response);
		i.putExtra("return_code", code);
	}

}
