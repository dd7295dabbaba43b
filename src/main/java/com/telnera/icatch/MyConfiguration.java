/*
 * Static holder of configuration keys and helpers over the engine's configuration service. Loading
 * the class runs setDefault once, and each default block writes only while its entry still holds
 * the stock default, so user values survive restarts. The exception is USER_SESSION, which is
 * cleared on every load, so isLogin stays false until saveSip stores a new session. saveSip writes
 * identity and network settings together and marks the account registered, which stops setIdentity
 * from wiping them on later loads.
 */
package com.telnera.icatch;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telnera.icatch.service.MyHttpSession;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnStringUtils;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;

public class MyConfiguration {

	private final static String TAG = MyConfiguration.class.getCanonicalName();

	public static final String STUN_SERVER_ADDRESS = "203.0.113.10";
	public static final String HOST_NAME = "203.0.113.10";
	public static String phoneNumber;

	/**
	 * Key strings get the class's canonical name as a suffix, which keeps them apart from the
	 * engine's own entries in the shared store. isShowDialog is joined without a dot.
	 */
	public static String IDENTITY_REGISTED = "IDENTITY_REGISTED."+TAG;
	public static String PHONE_NUMBER = "PHONE_NUMBER."+TAG;

	public static String USER_ID = "USER_ID."+TAG;
	public static String USER_PWD = "USER_PWD."+TAG;
	public static String USER_ROLE = "USER_ROLE."+TAG;
	public static String USER_SESSION = "USER_SESSION." + TAG;

	public static String CONTACT_SIP_FLAG = "CONTACT_SIP_FLAG."+TAG;
	public static String CONTACT_SIP_FRESH = "CONTACT_SIP_FRESH."+TAG;

	public static String HTTP_HOST_NAME = "HTTP_HOST_NAME." + TAG;
	public static String BUSINESS_ADDRS = "BUSINESS_ADDRS." + TAG;
	public static String FILES_ADDRS = "FILES_ADDRS." + TAG;
	public static String FIRST_START = "FIRST_START." + TAG;
	public static String UNCONNECT_FLAG = "UNCONNECT_FLAG." + TAG;

	public static final int ADV_PARAM_DEFAULT_VALUE = 1;
	public static final int ADV_PARAM_CONFERENCE_DEFAULT_VALUE = 12;

	public static String ADV_PARAM = "ADV_PARAM." + TAG;
	public static String ADV_CONF_PARAM = "ADV_CONF_PARAM." + TAG;

	public static String isShowDialog = "isShowDialog" + TAG;

	/**
	 * This is resolved during static initialization, so the engine singleton must be obtainable
	 * when the class is first used.
	 */
	private static INgnConfigurationService mConfigurationService = Engine.getInstance().getConfigurationService();

	static {
		setDefault(mConfigurationService);

	}

	private static void setDefault(INgnConfigurationService mConfigurationService){
		setGeneral(mConfigurationService);
		setIdentity(mConfigurationService);
		setNetwork(mConfigurationService);
		setSecurity(mConfigurationService);
		setContacts(mConfigurationService);
		setPresence(mConfigurationService);
		setCodecs(mConfigurationService);
		setMessaging(mConfigurationService);
		setQoSQoE(mConfigurationService);
		setNATT(mConfigurationService);
	}

	private static void setGeneral(INgnConfigurationService mConfigurationService){
		mConfigurationService.putBoolean(NgnConfigurationEntry.GENERAL_AUTOSTART, false,
				true);
		
	}

	private static void setIdentity(final INgnConfigurationService mConfigurationService){
		// Identity
		if(!mConfigurationService.getBoolean(IDENTITY_REGISTED, false)){
			if("John Doe".equals(mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "John Doe"))){
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME,"", 
						true);
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, "", 
						true);
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, "", 
						true);
				mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD,"", 
						true);

				mConfigurationService.putString(USER_ID,"", 
						true);
				mConfigurationService.putString(USER_PWD,"", 
						true);

				mConfigurationService.putString(isShowDialog,"", 
						true);

				// This uses the two-argument put, unlike the neighbouring writes that pass true as
				// the third argument.
				mConfigurationService.putBoolean(FIRST_START, true);

				mConfigurationService.putInt(ADV_PARAM, ADV_PARAM_DEFAULT_VALUE, true);
				mConfigurationService.putInt(ADV_CONF_PARAM, ADV_PARAM_CONFERENCE_DEFAULT_VALUE, true);
			}
		}

		// This sits outside the guard, so every class load logs the user out as far as isLogin is
		// concerned.
		mConfigurationService.putString(USER_SESSION, "", true);
	}

	private static void setNetwork(final INgnConfigurationService mConfigurationService){
		// Network
		if("fenvavia.org".equals(mConfigurationService.getString(NgnConfigurationEntry.NETWORK_REALM, "fenvavia.org"))){
			mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM,"203.0.113.10", 
					true);
			mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST,"203.0.113.10", 
					true);
			mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5060, 
					true);
			mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true,
					true);
		}
	}

	private static void setSecurity(final INgnConfigurationService mConfigurationService){
		// Security
	}

	private static void setContacts(final INgnConfigurationService mConfigurationService){
		// Contacts
	}

	private static void setPresence(final INgnConfigurationService mConfigurationService){
		// Presence
	}

	private static void setCodecs(final INgnConfigurationService mConfigurationService){
		// Video Codecs
		if(mConfigurationService.getInt(NgnConfigurationEntry.MEDIA_CODECS, 0) == 0){
			final int codes = tdav_codec_id_t.tdav_codec_id_g729ab.swigValue() 
					| tdav_codec_id_t.tdav_codec_id_pcma.swigValue() 
					| tdav_codec_id_t.tdav_codec_id_h264_bp10.swigValue();
			mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS, codes, 
					true);
		}
	}

	private static void setMessaging(final INgnConfigurationService mConfigurationService){
		// Messaging
	}

	private static void setQoSQoE(final INgnConfigurationService mConfigurationService){
		// QoS/QoE
	}

	private static void setNATT(final INgnConfigurationService mConfigurationService){
		
		// STUN is enabled and pointed at STUN_SERVER_ADDRESS on port 3478 only while the STUN
		// server entry still holds the library default.
		if("numb.viagenie.ca".equals(mConfigurationService.getString(NgnConfigurationEntry.NATT_STUN_SERVER, "numb.viagenie.ca"))){
			mConfigurationService.putBoolean(NgnConfigurationEntry.NATT_USE_STUN, true,
					true);
			mConfigurationService.putString(NgnConfigurationEntry.NATT_STUN_SERVER,
					MyConfiguration.STUN_SERVER_ADDRESS, true);
			mConfigurationService.putInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478,
					true);
		}
		
	}


	public static boolean isRegisted(){
		return mConfigurationService.getBoolean(IDENTITY_REGISTED, false);
	}
	
	public static boolean isLogin() {
		return !NgnStringUtils.isNullOrEmpty(mConfigurationService.getString(USER_SESSION, ""));
	}

	/**
	 * Builds the IMPU as "sip:impi@server"; for example, impi 1001 with server h gives
	 * "sip:1001@h". The display name is set to the impi. A non-numeric port throws
	 * NumberFormatException from Integer.valueOf. Because &= does not short-circuit, every write
	 * is attempted, and the result is true only if all of them succeed.
	 */
	public static boolean saveSip(String impi, String password, String server, String port, String role, String sessionId){
		String displayName = impi;
		String impu = String.format("sip:%s@%s", impi, server);

		boolean result = true;

		result &= mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, displayName, true);
		result &= mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, impu, true);
		result &= mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, impi, true);
		result &= mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, password, true);

		result &= mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, server, true);
		result &= mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, server, true);
		result &= mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, Integer.valueOf(port), true);

		result &= mConfigurationService.putString(USER_ROLE, role, true);
		result &= mConfigurationService.putString(USER_SESSION, sessionId, true);
		result &= mConfigurationService.putBoolean(IDENTITY_REGISTED, true, true);

		return result;
	}

	/**
	 * A null or empty line number is stored as "". getPhoneNumber returns null only if this has
	 * never run.
	 */
	public static boolean savePhoneNumber(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		String phoneId = tm.getLine1Number();
		if(phoneId == null || phoneId.length() == 0){
			phoneId = "";
		}

		return mConfigurationService.putString(PHONE_NUMBER, phoneId, true);
	}

	public static String getPhoneNumber(){
		return mConfigurationService.getString(PHONE_NUMBER, null);
	}

	public static boolean isFirstStart() {
		return mConfigurationService.getBoolean(FIRST_START, false);
	}

	/**
	 * Null or empty input is rejected with false and nothing changes. Otherwise the in-memory
	 * MyHttpSession host is updated before the value is persisted.
	 */
	public static boolean saveASServer(String as) {
		if (NgnStringUtils.isNullOrEmpty(as)) {
			return false;
		}else {
			MyHttpSession.setHost(as);
			return mConfigurationService.putString(HTTP_HOST_NAME, as, true);
		}
	}

	/**
	 * Returns null when no server has been saved.
	 */
	public static String getASServer() {
		return mConfigurationService.getString(HTTP_HOST_NAME, null);
	}
}
