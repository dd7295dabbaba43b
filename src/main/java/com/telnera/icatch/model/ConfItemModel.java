/*
 * Holds the settings and identity of one conference, and builds one from a '|'-separated text
 * record. parseConfModel fills up to five leading fields by position and treats whatever follows
 * the last separator as the password, which defaults to empty. A lazily created shared instance
 * exists alongside ordinary construction.
 */
package com.telnera.icatch.model;

import android.util.Log;

public class ConfItemModel {
	public final static int Video_Split_Default = 3;
	private final static String TAG = ConfItemModel.class.getCanonicalName();
	private static ConfItemModel sInstance;
	public int confId;
	public byte mediaType;
	public int videoSplitIndex;
	public boolean freeMode;
	public boolean audioRecord;
	public boolean videoRecord;
	public boolean mute;
	public boolean forbidVideo;
	public boolean lockConf;
	public int extendMinute;
	public int extendHour;
	public String confPwd;
	public String createBy;
	public String caller;
	public String startTime;
	public int videoSizeIndex;
	public String chairPwd;
	public byte confState;
	public byte confType;
	public String confName;
	public String confChairId;
	public byte confMeetTitle[];
	public byte chairmanMediaType = 3;
	
	/**
	 * Creates the shared instance on the first call, taking the class lock around the second null
	 * check.
	 */
	public static ConfItemModel getInstance(){
		if (sInstance == null){
			synchronized (ConfItemModel.class) {
				if (sInstance == null)
					sInstance = new ConfItemModel();
			}
		}
		return sInstance;
	}
	public ConfItemModel(){
		
	}
	

	// Fields are separated by '|': confId|mediaType|startTime|createBy|caller|confPwd
	public static ConfItemModel parseConfModel(String confModel){
		ConfItemModel confItem = new ConfItemModel();
		StringBuffer str = new StringBuffer(confModel.trim());
		
		int index = 0;
		int pos = 0;
		// Each pass consumes one field and its separator. For example, "7|1|10:00|a|b|pw" gives
		// confId 7, mediaType 1, startTime "10:00", createBy "a" and caller "b". Fields past the
		// fifth match no case and are dropped. A non-numeric first or second field throws
		// NumberFormatException.
		while ((index = str.indexOf("|")) >= 0){
			switch (pos){
			case 0:
				confItem.confId = Integer.valueOf(str.substring(0, index));
				break;
				
			case 1:
				confItem.mediaType = Byte.valueOf(str.substring(0, index));
				break;
				
			case 2:
				confItem.startTime = str.substring(0, index);
				break;
				
			case 3:
				confItem.createBy = str.substring(0, index);
				break;
				
			case 4:
				confItem.caller = str.substring(0, index);
				break;
			}
			
			str.delete(0, index + 1);
			pos ++;
		}
		
		// Text left after the last '|' (here "pw") becomes the password. With no trailing text the
		// null check below leaves it as an empty string.
		if (str.toString().length() > 0){
			confItem.confPwd = str.toString().trim();
		} 
		
		if (confItem.confPwd == null){
			confItem.confPwd = "";
		} 
		Log.i(TAG, confItem.confId + "," + confItem.mediaType+ "," + confItem.startTime + "," + confItem.createBy + "," + confItem.caller);
		return confItem;
	}
}
