/*
 * Singleton for the SMS flow that stores nothing of its own. Every call forwards to the
 * ConferenceCreateData singleton. SMS recipients, content, confirm type and back class are
 * therefore the same values the conference-creation screens use, and clear() resets both flows.
 */
package com.telnera.icatch.model;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 短信数据，与 ConferenceCreateData 共用同一份数据（SendSmsSession 从 ConferenceCreateData 读取）
 */
public class SmsData {
	private static SmsData instance;
	private ConferenceCreateData data = ConferenceCreateData.getInstance();

	private SmsData(){}

	public static synchronized SmsData getInstance(){
		if (instance == null){
			instance = new SmsData();
		}
		return instance;
	}

	public ArrayList<SenderData> getSmsSenders(){
		return data.getConferenceCreateDataSenders();
	}

	// 短信收件人不按媒体类型筛选（手机通讯录选中的收件人 mediaType 为 0）
	public void setSmsSenders(ArrayList<SenderData> senders){
		// Changes the contents of the list ConferenceCreateData returns rather than replacing the
		// list, so screens reading that list see the new recipients.
		data.getConferenceCreateDataSenders().clear();
		data.getConferenceCreateDataSenders().addAll(senders);
	}

	public byte getConfirmType(){
		return data.getConfirmType();
	}

	public boolean sendSmsWithPhone(Activity activity){
		return data.sendSmsWithPhone(activity);
	}

	public Class<? extends Activity> getBackClass(){
		return data.getBackClass();
	}

	public void clear(){
		data.clear();
	}

	public boolean isInviteSms(){
		return data.isInviteSms();
	}

	public void setSmsContent(String content){
		data.setSmsContent(content);
	}

	public String getSmsContent(){
		return data.getSmsContent();
	}

	public String getSipUri(String phone){
		return data.getSipUri(phone);
	}
}
