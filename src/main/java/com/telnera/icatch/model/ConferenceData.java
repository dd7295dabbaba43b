/*
 * Shared state for the current conference: a participant list capped at 100, the list of known
 * conferences, the local user's entry, and a pending new-conference settings object. Server text
 * lists enter through confereeList and conferenceList, which split on ',' and parse each record.
 * The add overloads build ConfereeData entries, and updataConfereeList serialises them back as
 * "sip|mediaType" pairs. While addSelf is set, the local user's entry sits at index 0 and is left
 * out of serialisation and counts. createNewConf must run before setConfId and setNewConfSetting,
 * which write into newConf.
 */
package com.telnera.icatch.model;

import android.util.Log;

import java.util.ArrayList;

import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class ConferenceData {
	public static final int CONF_NONE = 0x00;
	public static final int CONF_CREATE = 0x01;
	public static final int CONF_MEETING = 0x02;
	public static final int CONFEREE_MAX = 100;
	private static ConferenceData instance;
	private static String TAG = ConferenceData.class.getCanonicalName();
	
	public class ConfereeData {
		public static final String CHAIR_ROLE = "chair";
		public static final String GENERAL_ROLE = "general";
		public static final byte AUDIO_CONF = 0x01;
		/**
		 * 0x02 | 0x01 is 3, so the video conference value also carries the audio bit.
		 */
		public static final byte VIDEO_CONF = 0x02 | AUDIO_CONF;
		public static final byte AUDIO_MEDIA = 0x01;
		public static final byte VIDEO_MEDIA = 0x02;
		public byte childState;
		public String phone;
		public String sipNumber;
		public byte mediaType;
		public String displayName;
		public boolean video;
		public boolean audio;
		public String role;
		public String userId;
		public int roleValue;
		public int groupPosition;
		public int childPosition;
		public byte contactType;
		public NgnContact contact;
		public byte isSys;
		public byte isOnline;
		public String subId;
		
		/**
		 * Media defaults to video, and a null display name falls back to the sip number.
		 */
		public ConfereeData(String sipNumber, String displayName){
			this.sipNumber = sipNumber;
			this.mediaType = VIDEO_MEDIA;
			this.displayName = displayName != null ? displayName : sipNumber;
			this.video = true;
			this.audio = true;
		}
		
		public ConfereeData(String sipNumber, String displayName, byte mediaType){
			this.sipNumber = sipNumber;
			this.mediaType = mediaType;
			this.displayName = displayName != null ? displayName : sipNumber;
			this.video = true;
			this.audio = true;
		}
	}
	
	private ArrayList<ConfereeData> conferees;
	private ArrayList<ConfItemModel> confs;
	private int state;
	
	private int confId;
	private String confNormalPwd;
	private String caller;
	private ConfereeData selfData;
	private boolean addSelf;
	/**
	 * Static so hasNewConf() can be read without an instance. createNewConf and setNewConfSetting
	 * set it, and clearNewConf clears it.
	 */
	private static boolean hasNewConf;
	private ConfItemModel newConf;
	private ConfItemModel itemConf;

	private ConferenceData(){
		state = CONF_NONE;
		conferees = new ArrayList<ConfereeData>();
		confs = new ArrayList<ConfItemModel>();
		hasNewConf = false;
		addSelf = true;
	}

	public static ConferenceData getInstance(){
		if (instance == null){
			synchronized (ConferenceData.class) {
				if (instance == null){
					instance = new ConferenceData();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Resets both lists, the id (to -1), the password, the caller and the self entry. newConf and
	 * addSelf are left as they are.
	 */
	public void clearConferee(){
		state = CONF_NONE;
		conferees.clear();
		confs.clear();
		confId = -1;
		confNormalPwd = null;
		caller = null;
		selfData = null;
		Log.i(TAG, "clear");
	}
	
	public boolean addConferee(ConfereeData data){
		boolean isAdd = true;
		// Every add path refuses once 100 entries exist and reports false instead of growing the
		// list.
		if (getConfereeNum() >= CONFEREE_MAX){
			isAdd = false;
		} else {
			conferees.add(data);
		}
		return isAdd;
	}
	
	public boolean addConferee(String userId, String phone, String sipNumber, String displayName, int role, byte mType, byte isOnline, byte isSys){
		boolean isAdd = true;
		if (getConfereeNum() >= CONFEREE_MAX){
			isAdd = false;
		} else {
			ConfereeData data = new ConfereeData(sipNumber, displayName);
			data.roleValue = role;
			data.phone = phone;
			// A role value of 1 means general; any other value means chair.
			if (role == 1){
				data.role = ConfereeData.GENERAL_ROLE;
			} else {
				data.role = ConfereeData.CHAIR_ROLE;
			}
			data.userId = userId;
			data.mediaType = mType;
			data.isSys = isSys;
			data.isOnline = isOnline;
			conferees.add(data);
		}
		return isAdd;
	}
	
	public boolean addCharimanConferee(String userId, String phone, String sipNumber, String displayName, int role, byte mType, byte isOnline, byte isSys){
		boolean isAdd = false;
		if (getConfereeNum() < CONFEREE_MAX){
			ConfereeData data = new ConfereeData(sipNumber, displayName);
			data.roleValue = role;
			data.phone = phone;
			if (role == 1){
				data.role = ConfereeData.GENERAL_ROLE;
			} else {
				data.role = ConfereeData.CHAIR_ROLE;
			}
			data.isSys = isSys;
			data.userId = userId;
			data.mediaType = mType;
			data.isOnline = isOnline;
			// Inserted at index 0 so this entry leads the list, ahead of anything added before it.
			conferees.add(0, data);
			isAdd = true;
		}
		return isAdd;
	}
	
	public boolean addConferee(String sipNumber, String displayName, String phone, String userId, int groupPosition, int childPosition, byte contactType, int mType, byte isSys, byte childState){
		boolean isAdd = true;
		if (getConfereeNum() >= CONFEREE_MAX){
			isAdd = false;
		} else {
			ConfereeData data = new ConfereeData(sipNumber, displayName);
			data.role = ConfereeData.GENERAL_ROLE;
			data.sipNumber = sipNumber;
			data.phone = phone;
			data.userId = userId;
			data.mediaType = (byte) mType;
			data.childPosition = childPosition;
			data.groupPosition = groupPosition;
			data.contactType = contactType;
			data.isSys = isSys;
			data.childState = childState;
			conferees.add(data);
		}
		return isAdd;
	}
	
	/**
	 * Contact-based entries get media type 99 and user id "-1". Their sip number and phone both
	 * come from the contact's primary number.
	 */
	public boolean addConferee(NgnContact friend){
		boolean isAdd = false;
		if (getConfereeNum() < CONFEREE_MAX){
			ConfereeData data = new ConfereeData(friend.getPrimaryNumber(), friend.getDisplayName());
			data.role = ConfereeData.GENERAL_ROLE;
			data.contact = friend;
			data.mediaType = 99;
			data.sipNumber = friend.getPrimaryNumber();
			data.phone = friend.getPrimaryNumber();
			data.userId = "-1";
			data.childPosition = -1;
			data.groupPosition = -1;
			data.contactType = 0;
			conferees.add(data);
			isAdd = true;
		}
		return isAdd;
	}
	
	/**
	 * ConfereeData does not override equals, so both the removal and the self check match by
	 * identity. The argument must be non-null.
	 */
	public void delConferee(ConfereeData data){
		conferees.remove(data);
		if (data.equals(selfData)){
			selfData = null;
		}
	}
	
	public void delConferee(){
		conferees.clear();
	}
	
	public ArrayList<ConfereeData> getConferees(){
		return conferees;
	}
	
	public ConfereeData getConferee(int position){
		return conferees.get(position);
	}
	
	public ConfereeData getLastConferee(){
		return conferees.get(conferees.size() - 1);
	}
	
	public int getConfereeNum(){
		return conferees.size();
	}
	
	public void removeConferee(int count){
		int size = getConfereeNum();
		// Removes the last count entries from the end, e.g. size 5 with count 2 removes indices 4
		// and 3. count is expected not to exceed the size.
		for (int i = size - 1; size - count <= i; i--){
			conferees.remove(i);
		}
	}
	
	// A null sip number is reported as existing
	public boolean sipExisted(String sip){
		boolean isExist = true;
		if (sip != null){
			isExist = false;
			int size = getConfereeNum();
			for (int i = 0; i < size; i++){
				ConfereeData data = getConferee(i);
				if (sip.equals(data.sipNumber)){
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	public void confereeList(String list){
		conferees.clear();
		StringBuffer str = new StringBuffer(list.trim());
		int index = 0;
		// Each record before a comma goes to add(). The text after the final comma is handled
		// below the loop.
		while ((index = str.indexOf(",")) > 0){
			String user = str.substring(0, index);
			add(user);
			str.delete(0, index + 1);
		}
		
		if (str.toString().trim().length() > 0){
			add(str.toString().trim());
		}
	}
	
	// Fields are separated by '|': subId|sip|...|role
	private void add(String user){
		// Field index 2 is skipped. For example, "s1|100|x|chair" gives subId "s1", sip "100" and
		// role "chair", the role being taken from the trailing text because exactly three
		// separators were consumed.
		StringBuffer str = new StringBuffer(user.trim());
		int index = 0;
		int pos = 0;
		String sip = null;
		String role = null;
		String subId = null;
		while ((index = str.indexOf("|")) >= 0){
			String temp = str.substring(0, index);
			if (pos == 0){
				subId = temp;
			}else if (pos == 1){
				sip = temp;
			} else if (pos == 3){
				role = temp;
			}
			str.delete(0, index + 1);
			pos ++;
		}
		if (str.toString().trim().length() > 0 && pos == 3){
			role = str.toString().trim();
		}
		// A chair record becomes the local user's entry. Any other record is appended with phone
		// "NoNumber", media type 2, and its sip as the display name, and then its subId is stored
		// on that last entry.
		if (ConfereeData.CHAIR_ROLE.equals(role)){
			setSelfData(sip, sip, role, subId);
		} else {
			addConferee(sip, sip, "NoNumber", null, -1, -1, (byte) 0, 2, (byte) 0, (byte) 0);
			getLastConferee().subId = subId;
		}
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

	public int getConfId() {
		return confId;
	}
	
	public String getConfNormalPwd() {
		return confNormalPwd;
	}
	
	public String getCaller() {
		return caller;
	}
	public void setCaller(String caller) {
		this.caller = caller;
	}
	
	public ConfereeData getSelfData(){
		return selfData;
	}
	
	public boolean selfIsChair(){
		return selfData == null ? false : ConfereeData.CHAIR_ROLE.equals(selfData.role);
	}

	public boolean isAddSelf(){
		return this.addSelf;
	}
	/**
	 * Also writes into newConf, so createNewConf must have run first.
	 */
	public void setConfId(int confId) {
		this.confId = confId;
		newConf.confId = confId;
	}
	
	/**
	 * Sets only the local id; newConf is untouched.
	 */
	public void setConfMeetId(int confMeetId){
		this.confId = confMeetId;
	}
	public void setConfPwd(String pwd){
		confNormalPwd = pwd;
	}
	/**
	 * Ignored when the sip number is null or empty. An existing entry is reused: role and subId
	 * are always updated, but sip and name change only when the sip differs. While addSelf is set,
	 * the entry is put at the front once, checked by identity.
	 */
	public void setSelfData(String sipNumber, String displayName, String role, String subId){
		if (!NgnStringUtils.isNullOrEmpty(sipNumber)){
			if (selfData == null){
				selfData = new ConfereeData(sipNumber, displayName);
				selfData.role = role;
				selfData.subId = subId;
			} else {
				selfData.role = role;
				selfData.subId = subId;
				if (!sipNumber.equals(selfData.sipNumber)){
					selfData.sipNumber = sipNumber;
					selfData.displayName = displayName;
				}
			}
			if (addSelf){
				if (!conferees.contains(selfData)){
					conferees.add(0, selfData);
				}
			}
		}
	}
	
	public String updataConfereeList(int size){
		StringBuffer str = new StringBuffer();
		// Serialises the last size entries. Index 0 is skipped while addSelf is set, e.g. [self, A
		// with type 2, B with type 99] gives "A|2,B|99". A comma goes before every entry except
		// the list's last one.
		for (int i = getConfereeNum() - size; i < getConfereeNum(); i++){
			if (i == 0 && addSelf) continue;
			    ConfereeData data = getConferee(i);
			    str.append(String.format("%s|%s", data.sipNumber, data.mediaType));
			    if (i < getConfereeNum() - 1){
			    	str.append(",");
			    }
			}
		return str.toString();
	}
	
	public String updataConfereeList(){
		return updataConfereeList(getConfereeNum());
	}
	
	/**
	 * Number of entries excluding the local user while addSelf is set.
	 */
	public int updataListNum(){
		int num = getConfereeNum();
		if (addSelf){
			num--;
		}
		return num;
	}

	public void conferenceList(String list){
		confs.clear();
		StringBuffer str = new StringBuffer(list.trim());
		int index = 0;
		while ((index = str.indexOf(",")) > 0){
			String confModel = str.substring(0, index);
			// Each comma-separated record is parsed by ConfItemModel.parseConfModel, which also
			// trims it.
			ConfItemModel model = ConfItemModel.parseConfModel(confModel);
			confs.add(model);
			str.delete(0, index + 1);
		}
		
		if (str.toString().trim().length() > 0){
			String confModel = str.toString();
			ConfItemModel model = ConfItemModel.parseConfModel(confModel);
			confs.add(model);
		}
	}
	
	public void addConf(ConfItemModel item){
		confs.add(item);
	}
	
	public void clearConfs(){
		confs.clear();
	}
	
	public int getConfListNum(){
		return confs.size();
	}
	
	public ConfItemModel getConfModelAt(int num){
		// A negative index gives null; an index at or past the size throws.
		return num < 0 ? null : confs.get(num);
	}
	
	public ConfItemModel getConfMode(){
		// Returns fresh default settings on each call, also kept in itemConf: media type 1, split
		// 3, free mode on, all toggles off and no extension.
		itemConf = new ConfItemModel();
		itemConf.mediaType = 1;
		itemConf.videoSizeIndex = 0;
		itemConf.videoSplitIndex = ConfItemModel.Video_Split_Default;
		itemConf.freeMode = true;
		itemConf.audioRecord = itemConf.videoRecord = itemConf.mute = itemConf.forbidVideo = itemConf.lockConf = false;
		itemConf.extendHour = itemConf.extendMinute = 0;
		return itemConf;
	}
	
	public void createNewConf(){
		newConf = new ConfItemModel();
		newConf.mediaType = 1;
		newConf.videoSizeIndex = 0;
		newConf.videoSplitIndex = ConfItemModel.Video_Split_Default;
		newConf.freeMode = true;
		newConf.audioRecord = newConf.videoRecord = newConf.mute = newConf.forbidVideo = newConf.lockConf = false;
		newConf.extendHour = newConf.extendMinute = 0;
		hasNewConf = true;
	}
	
	public void setNewConfSetting(ConfItemModel model){
		// Copies only the setting fields; id, names and passwords in newConf stay as they are.
		newConf.mediaType = model.mediaType;
		newConf.videoSizeIndex = model.videoSizeIndex;
		newConf.videoSplitIndex = model.videoSplitIndex;
		newConf.freeMode = model.freeMode;
		newConf.audioRecord = model.audioRecord;
		newConf.videoRecord = model.videoRecord;
		newConf.mute = model.mute;
		newConf.forbidVideo = model.forbidVideo;
		newConf.lockConf = model.lockConf;
		newConf.extendHour = model.extendHour;
		newConf.extendMinute = model.extendMinute;
		hasNewConf = true;
	}
	
	public void initConferee(String sipNumber, String displayName, String role, String subId){
		clearConferee();
	}
	public ConfItemModel getNewConf() {
		return newConf;
	}
	
	public void clearNewConf(){
		// Drops the pending settings; setConfId would then fail until createNewConf runs again.
		newConf = null;
		hasNewConf = false;
	}
	
	public static boolean hasNewConf(){
		return hasNewConf;
	}
}
