/*
 * Logs in with the stored user phone and password via TM_Login. On a 200 reply, it saves the
 * returned SIP account and session values through MyConfiguration. Each request carries a random
 * sub_version id, and initDoor derives an expected code from it. The reply's version_code is
 * compared with that code to set the login_auth extra. LoginSpSession reuses initDoor, md5 and the
 * same check.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import java.security.MessageDigest;
import java.util.Random;

public class LoginSession extends MyHttpSession {
	public static final String ACTION_HTTP_LOGIN = MyHttpService.class.getCanonicalName()+".LOGIN";
	public static final String KEY_AUTH = "login_auth";
	/**
	 * The expected version_code, set by initDoor while the request is built.
	 */
	protected String door;
	private int id;
	
	public LoginSession() {
		super(ACTION_HTTP_LOGIN, URI);
		post("action=TM_Login&user_phone=%s&user_password=%s&sub_version=%d&protocol_version=%s",
				mConfigurationService.getString(MyConfiguration.USER_ID, ""),
				mConfigurationService.getString(MyConfiguration.USER_PWD, ""),
				initDoor(),
				PROTOCOL_VERSION);
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_LOGIN, response.replaceAll("sip_password=[^&]*", "sip_password=***"));	// 密码不写进日志
		i.putExtra("return_code", code);
		if (code == 200 ) {
			MyConfiguration.saveSip(
					sessionParser.getStringAt("sip_number"),
					sessionParser.getStringAt("sip_password"),
					sessionParser.getStringAt("sip_server"),
					sessionParser.getStringAt("sip_port"),
					sessionParser.getStringAt("user_role"),
					sessionParser.getStringAt("session_id")
					);
			// login_auth is false only when a 200 reply's version_code differs from door; non-200
			// replies report true.
			if (!door.equals(sessionParser.getStringAt("version_code"))) {
				i.putExtra(KEY_AUTH, false);
			}else {
				i.putExtra(KEY_AUTH, true);
			}
			// A warning value of 1 turns a successful login into return code 201, after the SIP
			// data has already been saved.
			if ("1".equals(sessionParser.getStringAt("warning"))){
				i.putExtra("return_code", 201);
			}
		}else {
			i.putExtra(KEY_AUTH, true);
		}
	}
	
	// picks a random id and stores the md5 of its digit-reversed value plus an offset as the expected version code
	protected int initDoor(){
		// The exponent is 6 to 9, so n is 10^6 to 10^9 and id falls in [0, n). The digits of id
		// are reversed, and parsing drops any leading zeros, before 62519886 is added. For
		// example, id 1234500 gives 0054321, which parses as 54321; adding 62519886 gives
		// 62574207, and its md5 hex becomes door. With at most nine digits, the sum stays below
		// Integer.MAX_VALUE.
		Random random = new Random();
		double n = Math.pow(10, random.nextInt(4)+6);
		double id = ((int)n)*random.nextDouble();
		this.id = (new Double(id)).intValue();
		StringBuffer sb=new StringBuffer(String.format("%d", this.id)); 
		sb.reverse();
		n=new Integer(sb.toString()).intValue() + 62519886;
		this.door = md5(String.format("%d",(int)n));
		return this.id;
	}

	protected String md5(String s) {
		if (s == null)
			return "";

		StringBuffer sb = new StringBuffer();
		try {
			// If the MD5 algorithm is unavailable, the exception is printed and the still-empty
			// buffer is returned as an empty string.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());

			byte b[] = md.digest();

			int i;

			// Each digest byte is made unsigned and written as two lowercase hex digits, giving 32
			// characters for MD5.
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];

				if (i < 0)
					i += 256;

				if (i < 16)
					sb.append("0");

				sb.append(Integer.toHexString(i));
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
}
