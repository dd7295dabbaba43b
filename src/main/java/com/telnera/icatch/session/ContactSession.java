/*
 * Sends the primary numbers of the local contacts to the server with TM_GetUserinfo and stores the
 * returned user_list in ContactsHashMap. CONTACT_SIP_FLAG in configuration tracks the outcome. It
 * is cleared when the request is built, set on a 200 reply (which also clears CONTACT_SIP_FRESH),
 * and cleared again on any other code or on an HTTP failure.
 */
package com.telnera.icatch.session;

import android.content.Intent;
import android.util.Log;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.model.ContactsHashMap;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;

import java.util.List;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnObservableList;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class ContactSession extends MyHttpSession {
	public static final String ACTION_HTTP_CONTACT =  MyHttpService.class.getCanonicalName()+".CONTACT";
	private final NgnObservableList<NgnContact> mContacts;
	private ContactsHashMap contactsHashMap; 
	
	public ContactSession() {
		super(ACTION_HTTP_CONTACT, URI);
		// mContacts must be assigned before post runs, because userPhones reads it while the
		// request string is being built.
		mContacts = Engine.getInstance().getContactService().getObservableContacts();
		contactsHashMap = ContactsHashMap.getInstance();
		post("action=TM_GetUserinfo&session_id=%s&user_list=%s",
				mConfigurationService.getString(MyConfiguration.USER_SESSION, ""),
				userPhones());
		Log.i(ACTION_HTTP_CONTACT, "post:"+postData);
		// Written after post, so the flag reads false from request construction until a 200 reply
		// sets it.
		mConfigurationService.putBoolean(MyConfiguration.CONTACT_SIP_FLAG, false, true);
	}
	
	private String userPhones(){
		StringBuffer strBuffer = new StringBuffer();
		// Iterates while holding the lock on the observable list, so code that locks the same
		// object can't change it mid-loop.
		synchronized(mContacts){
	       	List<NgnContact> contacts = mContacts.getList();
        	for(NgnContact contact : contacts){
        		strBuffer.append(contact.getPrimaryNumber());
        		strBuffer.append(",");
        	}
		}
		// Drops the trailing comma. Contacts 100 and 200 give 100,200; no contacts give an empty
		// string.
		if (strBuffer.length()>0) {
			strBuffer.deleteCharAt(strBuffer.length()-1);
		}
		Log.d(ACTION_HTTP_CONTACT, "phones:"+strBuffer.toString());
		return strBuffer.toString();
	}

	@Override
	protected void parse() {
		if (code == 200) {
			String list = sessionParser.getStringAt("user_list");
			// An empty or missing user_list is skipped, so ContactsHashMap keeps whatever it
			// already held.
			if (!NgnStringUtils.isNullOrEmpty(list)) {
				contactsHashMap.parseSips(list);
			}
		}
	}

	@Override
	protected void sendReceiverExtra(Intent i) {
		Log.i(ACTION_HTTP_CONTACT, response);
		i.putExtra("return_code", code);
		if (code == 200) {
			mConfigurationService.putBoolean(MyConfiguration.CONTACT_SIP_FLAG, true, true);
			mConfigurationService.putBoolean(MyConfiguration.CONTACT_SIP_FRESH, false, true);
		}else {
			mConfigurationService.putBoolean(MyConfiguration.CONTACT_SIP_FLAG, false, true);
		}
	}
	
	@Override
	protected void httpFail() {
		mConfigurationService.putBoolean(MyConfiguration.CONTACT_SIP_FLAG, false, true);
	}

}
