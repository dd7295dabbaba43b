/*
 * Collects the recipients and text of an outgoing invitation SMS in one lazily created shared
 * instance. Senders are added singly through the addSmsSender overloads, or replaced in bulk by
 * setSmsSenders, which regroups them by media type. getSmsAddress joins their phones, and
 * sendSmsWithPhone hands that address and the content to the platform's SMS composer. The class
 * also carries a confirm type, the activity class to return to, and helpers that build and strip
 * "sip:phone@realm" URIs.
 */
package com.telnera.icatch.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;

public class ConferenceCreateData {
	private static ConferenceCreateData instance;
	private final String TAG = ConferenceCreateData.class.getCanonicalName();
	public static final byte SMS_TYPE = 1;
	public static final byte AUDIO_VIDEO_TYPE = 2;
	public static final byte CONFERENCE_TYPE = 3;
	public static final byte MEET_TYPE = 4;

	/**
	 * Returned directly by the getter, so callers see and can change the live list.
	 */
	private ArrayList<SenderData> conferenceCreateSenders = new ArrayList<SenderData>();
	private ConferenceCreateData(){}
	private byte confirmType;
	
	private String smsContent;
	public boolean isAddSelfAsChairman = true;
	private Class<? extends Activity> backClass;
	private boolean isInviteSms;

	
	public static ConferenceCreateData getInstance(){
		if (instance == null){
			synchronized (ConferenceCreateData.class) {
				if (instance == null){
					instance = new ConferenceCreateData();
				}	
			}
		}
		return instance;
	}
	
	public ArrayList<SenderData> getConferenceCreateDataSenders(){
		return conferenceCreateSenders;
	}
	
	// Orders the senders by media type: 1 and 3 first, then 99, 100 and 101
	public void setSmsSenders(ArrayList<SenderData> senders){
		// The old selection is discarded first. Senders whose media type is not 1, 3, 99, 100 or
		// 101 are dropped. Each group keeps its input order, e.g. types [99, 1, 100, 3] become [1,
		// 3, 99, 100].
		conferenceCreateSenders.clear();
		
		Iterator<SenderData> iter = senders.iterator();
		
		SenderData sender;
		
		while(iter.hasNext()){
			sender = iter.next();
			if (sender.mediaType == 1 || sender.mediaType == 3){
				conferenceCreateSenders.add(sender);
			}
		}
		
		iter = senders.iterator();
		
		while(iter.hasNext()){
			sender = iter.next();
			if (sender.mediaType == 99){
				conferenceCreateSenders.add(sender);
			}
		}
		
		iter = senders.iterator();
		
		while(iter.hasNext()){
			sender = iter.next();
			if (sender.mediaType == 100){
				conferenceCreateSenders.add(sender);
			}
		}
		
		iter = senders.iterator();
		
		while(iter.hasNext()){
			sender = iter.next();
			if (sender.mediaType == 101){
				conferenceCreateSenders.add(sender);
			}
		}
		
	}
	
	/**
	 * Resets the senders, content, return class and confirm type. isInviteSms and
	 * isAddSelfAsChairman keep their values.
	 */
	public void clear(){
		conferenceCreateSenders.clear();
		smsContent = null;
		backClass = null;
		confirmType = 0;
	}
	
	/**
	 * The bare number serves as both the display name and the phone. No contact is attached.
	 */
	public SenderData addSmsSender(String number){
		SenderData data = new SenderData();
		data.displayName = number;
		data.phone = number;
		data.contact = null;
		conferenceCreateSenders.add(data);
		return data;
	}
	
	public SenderData addSmsSender(String number, String name, String userId, byte mediaType, int groupPosition, int childPosition, byte contactType, byte isSys){
		SenderData data = new SenderData();
		data.displayName = name;
		data.phone = number;
		data.userId = userId;
		data.mediaType = mediaType;
		data.contact = null;
		data.childPosition = childPosition;
		data.groupPosition = groupPosition;
		data.contactType = contactType;
		data.isSys = isSys;
		conferenceCreateSenders.add(data);
		return data;
	}
	
	/**
	 * Contact-based senders get media type 99, so setSmsSenders places them after types 1 and 3.
	 * Positions of -1 mark entries that do not come from the grouped list.
	 */
	public SenderData addSmsSender(NgnContact contact, byte isSys){
		SenderData data = new SenderData();
		data.displayName = contact.getDisplayName();
		data.phone = contact.getPrimaryNumber();
		data.mediaType = 99;
		data.contact = contact;
		data.childPosition = -1;
		data.groupPosition = -1;
		data.contactType = 0;
		data.isSys = isSys;
		conferenceCreateSenders.add(data);
		return data;
	}
	
	/**
	 * Returns null when there are no senders. Otherwise it joins the phones with ';', e.g. "111"
	 * and "222" give "111;222". The trailing separator added by the loop is removed.
	 */
	public String getSmsAddress(){
		if (conferenceCreateSenders.size() == 0){
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (SenderData data : conferenceCreateSenders){
			buffer.append(data.phone).append(";");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}
	
	public String getSmsContent(){
		return smsContent;
	}
	
	public void setSmsContent(String content){
		smsContent = content;
	}
	
	/**
	 * Returns null for a null phone. Otherwise the realm comes from the configuration service,
	 * e.g. phone 123 and realm R give "sip:123@R".
	 */
	public String getSipUri(String phone){
		if (phone == null){
			return null;
		}
		return String.format("sip:%s@%s", phone, Engine.getInstance()
				.getConfigurationService().getString(
						NgnConfigurationEntry.NETWORK_REALM, ""));
	}
	
	/**
	 * Returns the text between the first ':' and the first '@', e.g. "sip:123@R" gives "123".
	 * Returns null if either character is absent.
	 */
	public String getPhone(String uri){
		String phone = null;
		if (uri != null){
			int pos = uri.indexOf(":");
			int end = uri.indexOf("@");
			if (pos != -1 && end != -1){
				phone = uri.substring(pos + 1, end);
			}
		}
		return phone;
	}
	
	public Class<? extends Activity> getBackClass(){
		return backClass;
	}
	
	public void setBackClass(Class<? extends Activity> back){
		backClass = back;
	}

	public byte getConfirmType() {
		return confirmType;
	}
	
	public void setConfirmType(byte type){
		confirmType = type;
	}
	public boolean isInviteSms() {
		return isInviteSms;
	}

	public void setInviteSms(boolean isInviteSms) {
		this.isInviteSms = isInviteSms;
	}
	
	/**
	 * Starts the composer only when there is non-empty content and at least one sender. "smsto:"
	 * with ACTION_SENDTO opens the messaging app, and "sms_body" prefills the text. True means the
	 * activity was started, not that anything was delivered.
	 */
	public boolean sendSmsWithPhone(Activity activity){
		boolean isSent = false;
		if (smsContent != null && smsContent.length() != 0 && conferenceCreateSenders.size() != 0){
			Uri uri = Uri.parse("smsto:" + getSmsAddress());
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", smsContent);
			activity.startActivity(intent);
			isSent = true;
		}
		return isSent;
	}
	
	/**
	 * Removes only the first sender whose phone equals the argument, which must be non-null.
	 * Removal happens by index after the loop, because removing inside the for-each would throw
	 * ConcurrentModificationException.
	 */
	public boolean delSmsSender(String phone){
		boolean isExist = false;
		int pos = 0;
		for (SenderData data : conferenceCreateSenders){
			if (phone.equals(data.phone)){
				isExist = true;
				break;
			}
			pos++;
		}
		if (isExist){
			conferenceCreateSenders.remove(pos);
		}
		return isExist;
	}

}
