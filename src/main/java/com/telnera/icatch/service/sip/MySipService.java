/*
 * Starts outgoing calls and surfaces incoming audio/video calls through the shared Engine's SIP,
 * configuration and screen services. makeCall turns the dialed string into a SIP URI, using an
 * ENUM lookup for tel: numbers. It then creates an outgoing session, shows the call screen for it,
 * holds another active call if there is one, and dials. receiveCall only brings the call screen
 * forward for an existing session. getInstance creates the single instance on first use.
 */
package com.telnera.icatch.service.sip;

import android.util.Log;

import com.telnera.icatch.screens.AVScreen;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Main;
import org.fenvavia.imsdroid.Services.IScreenService;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnSipStack;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnUriUtils;

public class MySipService {
	private static MySipService instance;
	private static final String TAG = MySipService.class.getCanonicalName();
	
	public static MySipService getInstance() {
		if (instance == null) {
			synchronized (MySipService.class) {
				instance = new MySipService();
			}
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private MySipService(){
		
	}
	
	public boolean makeCall(String remoteUri, final NgnMediaType mediaType){
		// The services are looked up from the Engine singleton on every call rather than cached.
		final Engine engine = Engine.getInstance();
		final INgnSipService mSipService = engine.getSipService();
		final INgnConfigurationService mConfigurationService = engine.getConfigurationService();
		final IScreenService mScreenService = engine.getScreenService();
		String uri = NgnUriUtils.makeValidSipUri(remoteUri);
		// When the dialed string can't be made into a SIP URI, no session is created and the
		// method returns false.
		if(uri == null){
			Log.e(TAG, "failed to normalize sip uri '" + remoteUri + "'");
			return false;
		}

		// For a tel: URI, the stack is asked for an E2U+SIP ENUM record of the E.164 number under
		// the configured domain, defaulting to e164.org. If the stack, the number or the record is
		// missing, the tel: URI is dialed as it is.
		if(uri.startsWith("tel:")){
			final NgnSipStack sipStack = mSipService.getSipStack();
			if(sipStack != null){
				final String e164 = NgnUriUtils.getValidPhoneNumber(uri);
				if(e164 != null){
					final String domain = mConfigurationService.getString(NgnConfigurationEntry.GENERAL_ENUM_DOMAIN, "e164.org");
					final String sipUri = sipStack.dnsENUM("E2U+SIP", e164, domain); // ENUM
					if(sipUri != null){
						uri = sipUri;
					}
				}
			}
		}
		
		// Create audio/video session
		final NgnAVSession avSession = NgnAVSession.createOutgoingSession(mSipService.getSipStack(), mediaType);
		avSession.setRemotePartyUri(uri);
		// The call screen is given the new session's id as a string and is shown before the call
		// is placed.
		mScreenService.show(AVScreen.class, Long.toString(avSession.getId()));
		// put any other active call on hold
		NgnAVSession anotherSession = NgnAVSession.getFirstActiveCallAndNot(avSession.getId());
		if(anotherSession!=null){
			anotherSession.holdCall();
		}
		// make call
		return avSession.makeCall(uri);
	}
	
	public boolean receiveCall(NgnAVSession avSession){
		IScreenService mScreenService = Engine.getInstance().getScreenService();
		// The session id is passed under the key session-id; this method always returns true.
		mScreenService.bringToFront(Main.ACTION_SHOW_AVSCREEN, new String[][]{{"session-id", Long.toString(avSession.getId())}});
		return true;
	}
}
