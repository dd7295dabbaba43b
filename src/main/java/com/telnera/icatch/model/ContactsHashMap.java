/*
 * Maps phone numbers to URIs parsed from a comma-separated list, held in one lazily created shared
 * instance. Each parseSips call replaces the previous mapping, and getUir looks up a phone.
 */
package com.telnera.icatch.model;

import java.util.HashMap;

public class ContactsHashMap {
	private static ContactsHashMap instance;
	private static final String TAG = ContactsHashMap.class.getCanonicalName();
	private HashMap<String, String> contactSips = new HashMap<String, String>();
	
	private ContactsHashMap() {

	}

	public static ContactsHashMap getInstance() {
		if (instance == null) {
			synchronized (ContactsHashMap.class) {
				if (instance == null) {
					instance = new ContactsHashMap();
				}
			}
		}
		return instance;
	}

	public void parseSips(String list) {
		contactSips.clear();
		StringBuffer str = new StringBuffer(list.trim());
		int index = 0;
		while ((index = str.indexOf(",")) >= 0) {
			String contact = str.substring(0, index);
			addSip(contact);
			str.delete(0, index + 1);
		}

		if (str.toString().trim().length() > 0) {
			addSip(str.toString().trim());
		}
	}

	// Entry format: phone|<skipped>|uri
	private void addSip(String contact) {
		// Entries with fewer than two '|' are ignored. The URI is everything after the second '|',
		// e.g. "123|x|u" maps "123" to "u". A repeated phone overwrites its earlier URI.
		StringBuffer str = new StringBuffer(contact.trim());
		int index = 0;
		if ((index = str.indexOf("|")) >= 0) {
			String phone = str.substring(0, index);
			str.delete(0, index + 1);
			if ((index = str.indexOf("|")) >= 0) {
				str.delete(0, index + 1);
				String uri = str.toString();
				contactSips.put(phone, uri);
			}
		}
	}
	
	/**
	 * Returns null for a phone absent from the last parsed list.
	 */
	public String getUir(String phone){
		return contactSips.get(phone);
	}
	
	public boolean hasContent(){
		return !contactSips.isEmpty();
	}
}
