/*
 * Receives the results of account, contact and conference requests, keeps them in plain instance
 * fields, and passes them on as Android broadcasts or as follow-up requests. Some callbacks chain
 * the next request through the AvnCommService given to the constructor: a key reply leads to
 * Login, a group list leads to GetAllContacts, and a callee lookup leads to CreateConf or
 * InviteConfUser. The public lastAction field records which operation is pending, and several
 * callbacks broadcast only when it matches. They reset it to NoAction once handled. Group data
 * from OnGetGroupResponse must arrive before OnGetAllContactsResponse, because the latter sizes
 * its arrays and detects empty groups from it. A receiver registered in the constructor turns a
 * timeout broadcast into the failure result of the pending operation.
 */
package org.fenvavia.ngn.services.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;

/**
 * Each instance is bound to one AvnCommService and reads or writes that service's szName, szPwd,
 * szRsaPassword and userId fields as replies come in.
 */
public class AvnCallbackCallBack {
	/**
	 * Captured once when the class loads and used for every SIP service call below;
	 * onLoginResponse fetches the configuration service through a fresh NgnEngine.getInstance()
	 * call instead.
	 */
	private static NgnEngine ngnengine = NgnEngine.getInstance();
		
	/**
	 * Only broadcasts with this action reach the constructor's receiver, which replays the pending
	 * operation as a failure with MSGTIMEOUTCODE.
	 */
	private final String AVNCOMMMSGRECEIVESTR = "AvnCallbackMsgTimeCheck";
	private static final String TAG = AvnCallbackCallBack.class.getCanonicalName();
	
    /**
     * Passed unchanged to CreateConf and InviteConfUser; nothing in this class assigns it, so it
     * holds 0 unless code in the same package sets it.
     */
    byte isFirstChariman;
	/**
	 * Non-zero error code used for synthesized timeout results, so OnGetCalleeUserInfo takes its
	 * failure branch and the conf-list broadcast carries 400 as getconflistcode.
	 */
	private short MSGTIMEOUTCODE = 400;
	
	/**
	 * Listens only for the timeout action; registered once in the constructor.
	 */
	private BroadcastReceiver mBroadCastRecv;
	
	/**
	 * Gates which callbacks broadcast or chain further requests. This class itself assigns only
	 * NoAction, CreateConf and JoinConf, so every other value has to be set by callers before they
	 * start the matching request.
	 */
	public AvnCallLastAction lastAction = AvnCallLastAction.NoAction;
	
	public enum AvnCallLastAction{
		NoAction,
		CreateConf,
		DestroyConf,
		DestroyConfOutCall,
		InviteUser,
		KickOutUser,
		GetSelectedSipNumber,
		GetConfSipNumbers,
		GetConfList,
		JoinConf,
		GetConfDetail,
	}
	/**
	 * Static, so one flag covers every instance; each construction clears it and
	 * OnKillCLientNotify sets it.
	 */
	public static boolean isKilledBySys;
	
	/**
	 * Target of the chained requests and the shared holder of the account name, password and
	 * userId.
	 */
	private final AvnCommService mCommService;
	
	/* constant value */
	public static final int GETSIPNUMBERRESOPNSE = 3;
	/**
	 * Replaces a success code when the server reports success but the first SIP number is empty.
	 */
	public static final int USERDONTREGISTERSIP = 700;
	/**
	 * Sent as confOpType by showConfScreen, for both successful and failed conference creation.
	 */
	public static final int CONFOPTYPECREATE=1; 
	public static final int CONFOPTYPEDESTROY=2; 
	
	/**
	 * Tag values that separate the enterprise and the friends contact-list broadcasts.
	 */
	public static final int CONTACTENTERPRISE=1; 
	public static final int CONTACTFRIENDS=2; 
	
    /**
     * Compared in OnGetConfDetail with both the conference and the chairman password, then passed
     * to the join request; a null value matches neither, and the join is refused.
     */
    public String inputConfPwd;
    /**
     * Server group count from OnGetGroupResponse; OnGetAllContactsResponse uses it to size its
     * group arrays and to look for groups without contacts.
     */
    int allfriendGroupNum;
    
    /**
     * Distinct contact group names in first-seen order; index g here matches row g of every
     * friendsChild array for g below nonEmptyGroupNum.
     */
    String[] calUsingFriendGroupName;
    /**
     * Number of contacts stored in each group row; only the first nonEmptyGroupNum entries are
     * used.
     */
    int[] friendsChildInGroupLen;
    String[][] friendsChildName;
    String[][] friendsChildId;
    byte[][] friendsChildState;
    int[][] friendsChildIsSys;
    String[][] friendsChildMobile;
    public boolean isInConf;
    /**
     * Upper bound for group rows that hold contacts; OnUpdateUserStatus scans only these rows.
     */
    int nonEmptyGroupNum;
    /**
     * Names of server groups without contacts, filled from index 0; the slots after the last found
     * name stay null, and the count is not kept.
     */
    String[] emptyGroupsName;
    
    /**
     * Shared by many callbacks, so it holds whichever reply was handled last.
     */
    short errCode;
    int keyLen;
    /**
     * Filled only when the key reply succeeds with a positive length.
     */
    byte[] publickey;
    String errReason;
    int[] friendGroupId;
    String[] friendGroupName;
    int linkmanNum;
    /**
     * Only ever raised, never reset, so later contact arrays are at least as wide as the widest
     * group seen since construction.
     */
    int friendsMaxGroupChildLen;
    
    /**enterprise contacts related*/
    int enterpriseAllLen;
    /**
     * Enterprise group ids in first-seen order; the first enterpriseGroupLen slots are valid, and
     * each index selects a row of the enterpriseChild arrays.
     */
    String[] enterpriseGroupId;
    int enterpriseGroupLen;
    String[] enterpriseGroupName;
    int[] enterpriseChildInGroupLen;
    String[][] enterpriseChildName;
    String[][] enterpriseChildUserId;
    String[][] enterpriseChildMobile;
    /**
     * Only ever raised, like friendsMaxGroupChildLen, and used as the width of the enterprise
     * child arrays.
     */
    int enterpriseMaxGroupChildLen;
    
    /**
     * Identity from the last successful login; userId is also used to drop the local user from
     * invite lists and to check chairman rights.
     */
    String userName, userId, sipInfoSipName, sipInfoSipNumber, sipInfoDomainAddr, sipInfoSipPassword;
    /**
     * addressNum is stored as reported, while onLoginResponse always fills five address slots
     * whatever its value.
     */
    int domainPort, addressNum, addressPort[];
    String addressAddr[];
    
    /**
     * Pending member list for a new conference: index 0 holds the creator and callees start at
     * index 1. OnGetCalleeUserInfo rebuilds these arrays before it sends CreateConf.
     */
    String queryedSuccessUserId[];
    byte queryedSuccessMediaType[];
    String queryedSuccessSipNumber[];
    /**
     * Pending invite list for a conference already joined, indexed from 0 in request order;
     * OnGetCalleeUserInfo pairs each reply row with the entry at the same index.
     */
    byte[] queryUserMediaType;
    String[] queryUserId; 
    /**
     * Not read or written in this class's own methods.
     */
    byte confMemberNumber;
    
    /**
     * Marker media types. OnGetCalleeUserInfo hands them to the SIP service as they are, then maps
     * 99 and 101 to 1 and 100 to 3 before the server request.
     */
    public final byte MEDIATYPEPHONE = 99;//for those keyboard invite contacts
    public final byte MEDIATYPEKEYBOARDINVITEVIDIO = 100;
    public final byte MEDIATYPEKEYBOARDINVITEAUDIO = 101;
    String[] queryUserName;
    String[] queryedSipNumber;
    byte[] queryedSuccessUserIsSys;
    /**
     * Member count sent with CreateConf as a byte; decreased once for each duplicate or self entry
     * dropped from the pending creation list.
     */
    int storepos;
    String[] queryDisplayName;
    String[] queryedSuccessUserName;
	String[] queryedSuccessDisplayName;
	byte[] queryIsSys;
	/**
	 * Callee count used when a timeout replays a failed lookup while already in a conference.
	 */
	int queryNum;
	
	private static final int MAXCONFMEMBER  = 10;
    
    /**
     * Rebuilt from scratch on each successful OnGetConfList.
     */
    ArrayList<CreateConfInfo> curConfList;
    /**
     * -1 means no current conference; set by a successful create reply or a conference status
     * notice, and used by member queries and invites.
     */
    int curConfId = -1 ;
    /**
     * When true, OnGetConfList asks the SIP service to kick the local user from every listed
     * conference.
     */
    public boolean isLoginTime;
    /**
     * Conference parameters. curcreateConfInfo supplies the CreateConf arguments and the normal
     * password for invites, while OnGetConfList fills list entries, leaving staticType,
     * ucMaxMember and confMemberNumber at zero.
     */
    public class CreateConfInfo{
    
    	public int confId;	
    	public String confStartTime;              
    	public byte mediaType;
    	
    	public String normalPasswd;              
    	public String chairmanPasswd; 
    	
    	public byte ucMaxMember;     

    	public String confChairId;     
    	public String confTitle; 
    	public byte[] confMeetTitle;
    	

    	public byte videoCodec;   
    	public byte videoSize;         
    	public byte staticType;   
    	public byte switchMode;   
    	public short uiDuration;   

    	public byte  confType;   
    	public byte  uiConfState;
    	public byte confMemberNumber;
    }
	/**
	 * Created empty in the constructor; its fields have to be filled before a creation or invite
	 * lookup completes, since OnGetCalleeUserInfo reads them.
	 */
	CreateConfInfo curcreateConfInfo;

    /**
     * Stores the key on success by copying jkenLen bytes into a new 128-byte buffer, so a longer
     * key throws IndexOutOfBoundsException before login. On either outcome it copies the plain
     * szPwd into szRsaPassword and calls Login with the stored name.
     */
    public void onKeyResponse(short jerrCode, byte[] jpublickey, int jkenLen, byte[] jerrReason) {
		errCode = jerrCode;
		keyLen = jkenLen;
        if (errCode == 0 && keyLen > 0) {
        	publickey = new byte[128];
        	System.arraycopy(jpublickey, 0, publickey, 0,jkenLen);
        	Log.d(TAG,String.format("GetPublicKeyCallBack::publicKey:" + publickey));
        } else {
        	try {
				// If decoding throws, errReason keeps the reason from an earlier reply, which is
				// then logged.
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	Log.d(TAG,String.format("Get Public Key Failed, Reason:" + errReason));
        }
        Log.d(TAG,String.format("GetPublicKeyCallBack::kenLen:[%s]", keyLen));   
        // Login receives this copied password, so the key fetched above does not change what is
        // sent.
        mCommService.szRsaPassword = mCommService.szPwd;
        mCommService.Login(mCommService.szName, mCommService.szRsaPassword);
	}
    
    /**
     * Caches the identity on success, broadcasts the outcome on success and failure alike, and
     * only on success writes the SIP configuration and starts registration.
     */
    public void onLoginResponse(short jerrCode, String juserName, String juserId, String jsipInfoSipName, String jsipInfoSipNumber, String jsipInfoSipPassword, String jdomain, 
    		String jsipInfoDomainAddr, int sipInfoDomainPort, int sipInfoaddressNum, 
    		String jsipInfoAddress0Addr, int sipInfoaddress0Port, 
    		String jsipInfoAddress1Addr, int sipInfoaddress1Port, 
    		String jsipInfoAddress2Addr, int sipInfoaddress2Port, 
    		String jsipInfoAddress3Addr, int sipInfoaddress3Port, 
    		String jsipInfoAddress4Addr, int sipInfoaddress4Port, 
    		byte[] jerrReason ) throws UnsupportedEncodingException {
        if( jerrCode == 0 ){
			userName = juserName;
			userId = juserId;
			sipInfoSipName = jsipInfoSipName;
			sipInfoSipNumber = jsipInfoSipNumber;
			sipInfoSipPassword = jsipInfoSipPassword;
			sipInfoDomainAddr = jsipInfoDomainAddr;
			domainPort = sipInfoDomainPort;
			addressNum = sipInfoaddressNum;
			// Five slots are always allocated and filled from the five parameter pairs, whatever
			// addressNum says.
			addressAddr = new String[5];
			addressPort = new int[5];
			addressAddr[0] = jsipInfoAddress0Addr;
			addressPort[0] = sipInfoaddress0Port;
			addressAddr[1] =jsipInfoAddress1Addr;
			addressPort[1] = sipInfoaddress1Port;	
			addressAddr[2] = jsipInfoAddress2Addr;
			addressPort[2] = sipInfoaddress2Port;
			addressAddr[3] = jsipInfoAddress3Addr;
			addressPort[3] = sipInfoaddress3Port;
			addressAddr[4] =jsipInfoAddress4Addr;
			addressPort[4] = sipInfoaddress4Port;
			
			// Member queries made later read mCommService.userId, so it has to be in place before
			// any conference notice arrives.
			mCommService.userId = userId;
			Log.d(TAG,"juserName ["+juserName+"] juserId [" +juserId+"] sipInfoSipName [" +jsipInfoSipName+ "] sipInfoSipNumber [" +jsipInfoSipNumber+"]");
            // On success the first address must be non-null, because toString is called on it
            // here.
            Log.d(TAG,String.format("onLoginResponse::addressAddr[0]:[%s]. addressPort[0]:[%d]" ,addressAddr[0].toString(), addressPort[0]));
            Log.d(TAG,String.format("onLoginResponse::userId:[%s] mCommService.szName[%s] SipNumber[%s]" ,userId, mCommService.szName, jsipInfoSipNumber));
		}
        // Sent for success and failure; on failure the userid, username and sipnumber extras carry
        // whatever values the reply held.
        Intent broadCastintent = new Intent();    	        
        broadCastintent.putExtra("AvCommerrLoginCode",jerrCode);
		try {
			errReason = new String(jerrReason, "GB2312").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        broadCastintent.putExtra("AvCommerrLoginErrReason",errReason);
        broadCastintent.putExtra("userid",juserId);   
        broadCastintent.putExtra("username",juserName);  
        broadCastintent.putExtra("sipnumber",jsipInfoSipNumber);
        broadCastintent.setAction("Send_AvCommerrLoginCode");
        NgnApplication.getContext().sendBroadcast(broadCastintent);

        Log.d(TAG,String.format("onLoginResponse::errCode:" + jerrCode));
		if( jerrCode == 0 ){
            final INgnConfigurationService mConfigurationService = NgnEngine.getInstance().getConfigurationService();
            if(jdomain.length()>0){
	            mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, jdomain, true);
	            mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, jsipInfoSipNumber+"@"+jdomain, true);
	            mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:"+jsipInfoSipNumber+"@"+jdomain, true);
            }else{
	            mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, "sip:"+jsipInfoDomainAddr, true);
	            mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, jsipInfoSipNumber, true);
	            mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:"+jsipInfoSipNumber+"@"+jsipInfoDomainAddr, true);          	
            }
            // The proxy host and port always come from the domain address and port, in either
            // realm case.
            mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, jsipInfoDomainAddr, true);
            mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, domainPort, true);
            mConfigurationService.putString(NgnConfigurationEntry.XCAP_USERNAME, "sip:+"+jsipInfoSipNumber+"@"+jsipInfoDomainAddr, true);
            mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, jsipInfoSipPassword, true);  

            // Every configuration entry, including disabling STUN, is stored before register(null)
            // is called.
            mConfigurationService.putBoolean(NgnConfigurationEntry.NATT_USE_STUN, false, true);
            ngnengine.getSipService().register(null);
         }else {
        	 Log.d(TAG,String.format("Login Failed!!!!!!!!!!!!!!!!!!!"));
         }   	
    }
    
    /**
     * Broadcasts the create op type and a conference id for the conference screen; the failure
     * path sends -1.
     */
    public void showConfScreen(int confId) {
    	Intent i = new Intent("AvnCallbackConfRelateMsg");
    	i.putExtra("confOpType", CONFOPTYPECREATE);
    	i.putExtra("confId", confId);
    	NgnApplication.getContext().sendBroadcast(i);
    }
    
    /**
     * On success it only records the id and sets isInConf, and OnSendConfStatus shows the screen
     * later. On failure it resets curConfId to -1 and broadcasts that value at once.
     */
    public void onCreateConfResponse( short jerrCode, byte[] jerrReason, int jconfId ) {
		Log.d(TAG,"onCreateConfResponse errcode[" +jerrCode+ "].enter jconfId[" +jconfId+ "]" );
		if( jerrCode == 0){
			isInConf = true;
			curConfId = jconfId;
		}else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			curConfId = -1;
			Log.d(TAG,String.format("Create Conference Failed, Reason:" + errReason));
			showConfScreen(curConfId);
		}
	}
    
    /** 得到企业通讯录 
     *@param jerrCode  错误码， 0 ：ok
     *@param jerrReason  错误描述
     *@param jcontactsLen 通讯录列表长度
     *@param jorgId  单位id列表
     *@param juserId  用户id列表
     *@param jorgName   GB2312   单位名称或姓名       jtype  具体说明 ，1 表示 组， 2表示用户
     *@param juserName  用户姓名列表
     *@param jmobileNum  手机号列表
     */
    public void onEnterpriseUserResponse( short jerrCode, byte[] jerrReason, 
    		int jcontactsLen,
    		String[] jorgId,
    		String[] juserId,
    		byte[][] jorgName,
    		byte[][] juserName,
    		String[]  jmobileNum,
    		String[]  jsipName,
    		String[]  jsipNumber,
    		int[] jorgUserNum,
    		int[] jtype
    		) {
		// Builds groups from the rows: type-1 rows are groups and type-2 rows are users, and other
		// types are skipped. Example: rows (A,1), (A,2), (B,2) give group A holding row 1 and
		// group B holding row 2, with width 1. A group first met through a user row takes its name
		// from that row's jorgName.
		Log.d(TAG,"onEnterpriseUserResponse[" +jerrCode+ "], contactsLen[" +jcontactsLen+"]" );
		int groupi, childi;
		boolean issaveGroup;
		short EnterpriseerrCode = jerrCode;
		// The result broadcast at the end is sent on both branches, carrying the server code.
		if( EnterpriseerrCode == 0){
			enterpriseGroupLen = 0;
			enterpriseAllLen = jcontactsLen;
			enterpriseGroupId = new String[enterpriseAllLen];
			enterpriseGroupName = new String[enterpriseAllLen];
			enterpriseChildInGroupLen = new int[enterpriseAllLen];
			// Holds each group's user row indices; it is n by n because one group could receive
			// every row, so memory grows with the square of contactsLen.
			int[][] tmpChild = new int[enterpriseAllLen][enterpriseAllLen];
			for (int i = 0; i < enterpriseAllLen; i++) {
			    if (jtype[i] == 1 || jtype[i] == 2) { /** 1 表示 组， 2表示用户*/
			    	issaveGroup = true;
			    	// Linear search over the groups stored so far; each row costs up to one
			    	// comparison per known group.
			    	for (groupi = 0; groupi < enterpriseGroupLen; groupi++) {
						if(enterpriseGroupId[groupi].equals(jorgId[i])) {
							issaveGroup = false;/** store child information first*/
							if(jtype[i] == 2){
								tmpChild[groupi][enterpriseChildInGroupLen[groupi]] = i;
								enterpriseChildInGroupLen[groupi]++;
							}
							break;
						}
					}
			    					
					// Group ids are stored in first-seen order, so index order follows the
					// server's row order.
					if (issaveGroup) {		// Store group information first;
						enterpriseGroupId[enterpriseGroupLen] = jorgId[i];
						try {
							enterpriseGroupName[enterpriseGroupLen] = new String(jorgName[i], "GB2312").trim();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(jtype[i] == 2){
							tmpChild[enterpriseGroupLen][enterpriseChildInGroupLen[enterpriseGroupLen]] = i;
							enterpriseChildInGroupLen[enterpriseGroupLen]++;
						}
						enterpriseGroupLen++;
					}
				}
		    }
			
			// Width of the child arrays is the largest group size, and shorter groups leave null
			// slots past their count.
			for (int k = 0; k < enterpriseGroupLen; k++) {
				if(enterpriseMaxGroupChildLen < enterpriseChildInGroupLen[k])	enterpriseMaxGroupChildLen = enterpriseChildInGroupLen[k];
			}
					
			enterpriseChildName = new String[enterpriseGroupLen][enterpriseMaxGroupChildLen];
			enterpriseChildUserId = new String[enterpriseGroupLen][enterpriseMaxGroupChildLen];
			enterpriseChildMobile = new String[enterpriseGroupLen][enterpriseMaxGroupChildLen];
			Log.d(TAG,String.format("enterpriseMaxGroupChildLen:"+enterpriseMaxGroupChildLen+". enterpriseGroupLen:"+enterpriseGroupLen));
			// Copies each user's name, id and mobile into the group row through the saved row
			// index; a name that fails to decode stays null.
			for (groupi = 0;groupi < enterpriseGroupLen;groupi++) {
				for (childi = 0; childi < enterpriseChildInGroupLen[groupi]; childi++) {
					try {
						enterpriseChildName[groupi][childi] = new String(juserName[tmpChild[groupi][childi]], "GB2312").trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					enterpriseChildUserId[groupi][childi] =juserId[tmpChild[groupi][childi]];
					enterpriseChildMobile[groupi][childi] =jmobileNum[tmpChild[groupi][childi]];
					Log.d(TAG,"test child name:"+enterpriseChildName[groupi][childi]+". UserId:"+enterpriseChildUserId[groupi][childi]+". enterpriseChildMobile:"+enterpriseChildMobile[groupi][childi]);
				}
			}
		}else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.e(TAG,String.format("GetEnterpriseContacts Failed, Reason:" + errReason));
		}
		// Sent with the original server code even when the stored arrays were not rebuilt.
		Intent intent = new Intent();
		intent.putExtra("contactsTypeEnterprise",CONTACTENTERPRISE);
		intent.putExtra("Enterprisecontactserrorcode",EnterpriseerrCode);
		intent.setAction("avncommEnterpriseContactsResultMsg");
		NgnApplication.getContext().sendBroadcast(intent);
	}
	
    /**
     * Stores group ids and decoded names, then requests all contacts for the logged-in userId, so
     * contact grouping always follows a fresh group list. Both arrays get one extra slot, left at
     * id 0 and a null name. On failure there is no broadcast and no contact request.
     */
    public void OnGetGroupResponse(short jerrCode, byte[] jerrReason, 
    		int jgroupNum,
    		int[] jgroupSeq,
    		short[] jgroupId,
    		int[] jpublicFlag,
    		String[] juserId,
    		byte[][] jgroupName,
    		String[] jcreateTime,
    		int[] jdesc ) throws UnsupportedEncodingException {
		Log.d(TAG,"OnGetGroupResponse[" +jerrCode+ "], groupNum[" +jgroupNum+"]" );
		errCode = jerrCode;
		if( errCode == 0){
			allfriendGroupNum = jgroupNum;
			friendGroupId = new int[allfriendGroupNum+1];
			friendGroupName = new String[allfriendGroupNum+1];
			for (int i = 0; i < allfriendGroupNum; i++) {
				// The short id widens to int without change.
				friendGroupId[i] = jgroupId[i];
				try {
					friendGroupName[i] = new String(jgroupName[i], "GB2312").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			mCommService.GetAllContacts(userId);
		}else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.e(TAG,String.format("Get Group Name  Failed, Reason:" + errReason));
		}
	}

	public void OnGetAllContactsResponse(short jerrCode, 
				byte[] jerrReason,
				int jlinkmanNum,
				int[] jgroupId,
				byte[] jloginType,
				byte[] jstate,
				String[] jcontLoginName,
				String[] jcontId,
				String[] juserId,
				byte[][] jcontName,
				byte[][] jgroupName,
				String[] jtelNum,
				String[] jfaxNum,
				String[] jareaCode,
				String[] jemail,
				int jisSys[],
				String[] joldContName,
				String[] jmobileNum,
				String[] jsipName,
				String[] jsipNumber) {
		// Logging reads every array up to jlinkmanNum before the error code is checked, so the
		// arrays must be that long even on failure.
		Log.d(TAG,"OnGetAllContactsResponse[" +jerrCode+ "], linkmanNum[" +jlinkmanNum+"]" );
		for (int i = 0; i < jlinkmanNum; i++) {
			Log.d(TAG,"getAllContact  jgroupId [" +jgroupId[i]+"] jloginType [" + jloginType[i] + "] jstate ["
					+jstate[i]+ "] jcontLoginName [" +jcontLoginName[i]+"] jcontId [" +jcontId[i]+ "] juserId ["
					+juserId[i]+ "] jjemail ["+ jemail[i] + "] jisSys [" +jisSys[i]
					+"] joldContName ["+ joldContName[i]+"] jmobileNum [" +jmobileNum[i]+ "] jsipName ["+jsipName[i]
					+ "] jsipNumber [" +jsipNumber[i]+ "] " );
		}
		// Groups contacts by decoded group name rather than by group id, so two server groups with
		// the same name share one row.
		short friendErrCode = jerrCode;
		if( friendErrCode == 0){
			linkmanNum = jlinkmanNum;
			friendsChildInGroupLen = new int[linkmanNum+1];
			int[][] tmpChild = new int[linkmanNum][linkmanNum];
			// Capacity linkmanNum covers the case where every contact is in a different group.
			calUsingFriendGroupName = new String[linkmanNum];		//在有效的组中大于组的数量 
			int callUsingFriendsGroupLen = 0;
			boolean issaveGroup = false;
			String tmpGroupName = "";
			int i, j, groupi;
			for (i = 0; i < linkmanNum; i++) {
				issaveGroup = true;
				// Reset on each contact so that a failed decode groups the contact under an empty
				// name, not the previous contact's group.
				tmpGroupName = "";
				try {
					tmpGroupName = new String(jgroupName[i], "GB2312").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				for (groupi = 0; groupi < callUsingFriendsGroupLen; groupi++) {
					if(calUsingFriendGroupName[groupi].equals(tmpGroupName)) {		 
						issaveGroup = false;
						tmpChild[groupi][friendsChildInGroupLen[groupi]] = i;
						friendsChildInGroupLen[groupi]++;
						break;
					}
				}
				
				if (issaveGroup) {
					calUsingFriendGroupName[callUsingFriendsGroupLen] = tmpGroupName;
					// A new group row starts with its first contact at slot 0.
					tmpChild[callUsingFriendsGroupLen][friendsChildInGroupLen[callUsingFriendsGroupLen]] = i;
					friendsChildInGroupLen[callUsingFriendsGroupLen]++;
					Log.d(TAG,"add a group has users, group name:"+tmpGroupName);
					callUsingFriendsGroupLen++;
				}
			}
			
			for (i = 0; i < callUsingFriendsGroupLen; i++) {
				if(friendsMaxGroupChildLen < friendsChildInGroupLen[i])	friendsMaxGroupChildLen = friendsChildInGroupLen[i];
			}
			Log.d(TAG,String.format("After calculation GroupLen:"+callUsingFriendsGroupLen+", max child in group len:"+friendsMaxGroupChildLen+", allfriendGroupNum:"+allfriendGroupNum));

			// The row count is the larger of the server group count and the used group count, so
			// indexing by either stays in bounds; rows past nonEmptyGroupNum stay empty.
			int maxGruupNum = allfriendGroupNum;
			if(maxGruupNum < callUsingFriendsGroupLen)	maxGruupNum = callUsingFriendsGroupLen;
			friendsChildName = new String[maxGruupNum][friendsMaxGroupChildLen];
			friendsChildId = new String[maxGruupNum][friendsMaxGroupChildLen];
			friendsChildState = new byte[maxGruupNum][friendsMaxGroupChildLen];
			friendsChildIsSys = new int[maxGruupNum][friendsMaxGroupChildLen];
			friendsChildMobile = new String[maxGruupNum][friendsMaxGroupChildLen];
			// Copies name, id, state, system flag and mobile through the saved row indices.
			for (groupi = 0;groupi < callUsingFriendsGroupLen;groupi++) {
				for (j = 0; j < friendsChildInGroupLen[groupi]; j++) {
					try {
						friendsChildName[groupi][j] = new String(jcontName[tmpChild[groupi][j]], "GB2312").trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					friendsChildId[groupi][j] =jcontId[tmpChild[groupi][j]];
					friendsChildState[groupi][j] =jstate[tmpChild[groupi][j]];
					friendsChildIsSys[groupi][j] =jisSys[tmpChild[groupi][j]];
					friendsChildMobile[groupi][j] =jmobileNum[tmpChild[groupi][j]];
				}
			}
			nonEmptyGroupNum = callUsingFriendsGroupLen;
				
			//get empty group names. empty group's child name etc. are all empty
			emptyGroupsName = new String[allfriendGroupNum];				
			int emptyNum = 0;
			boolean isEmptyGroup = false;
			// Only runs when fewer groups hold contacts than the server listed; groups with id 0
			// are skipped and matching is by name. Example: server groups A with id 3 and B with
			// id 5, with contacts only in A, give [B, null].
			if(callUsingFriendsGroupLen < allfriendGroupNum){
				for (groupi = 0;groupi < allfriendGroupNum;groupi++) {
					if (friendGroupId[groupi] != 0) {
						isEmptyGroup = true;													//set default is an empty group
						for (j=0; j<callUsingFriendsGroupLen;j++) {
							if (calUsingFriendGroupName[j].equals(friendGroupName[groupi])){
								isEmptyGroup = false;
								break;
							}
						}
						if(isEmptyGroup) {
							Log.d(TAG,"add one empty group:"+friendGroupName[groupi]+", groupId:"+friendGroupId[groupi]);
							emptyGroupsName[emptyNum] = friendGroupName[groupi];
							emptyNum++;
						}
					}
				}
			}
		}else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d(TAG,String.format("Get All Contacts Failed, Reason:" + errReason));
		}
		// Broadcast for both outcomes with the server code, so receivers must check
		// Friendcontactserrorcode.
		Intent intent = new Intent();
		intent.putExtra("contactsTypeFriends",CONTACTFRIENDS);
		intent.putExtra("Friendcontactserrorcode",friendErrCode);
		intent.setAction("avncommFriendsContactsResultMsg");
		NgnApplication.getContext().sendBroadcast(intent);
	}

    /**
     * Reports a reply to AvnCommService, then broadcasts only while lastAction is
     * GetSelectedSipNumber and leaves lastAction unchanged. Example: success with 1001 sends the
     * number and returns; success with an empty number sends code 700 without a number; a server
     * error sends that code. On success jsipNumber must hold at least one entry.
     */
    public void OnGetSipNumberResponse( short jerrCode, byte[] jerrReason, 
    		int juserNumber,
    		String[] jsipName,
    		String[] jsipNumber,
    		String[] jsipPassword  ) {
		Log.d(TAG,"OnGetSipNumberResponse[" +jerrCode+ "].");
			AvnCommService.setReceiveMsg( true );
		errCode = jerrCode;
		if( errCode == 0){
			if ( jsipNumber[0].length()>0) {
				if(lastAction == AvnCallLastAction.GetSelectedSipNumber) {
					Intent intent = new Intent();
					intent.putExtra("contactsType", GETSIPNUMBERRESOPNSE);
					intent.putExtra("contactserrorcode", errCode);
					intent.putExtra("sipnumber",jsipNumber[0]);
					intent.setAction("avncommContactsResultMsg");
			        NgnApplication.getContext().sendBroadcast(intent);
			        return;
				}
			}else {
				errCode = USERDONTREGISTERSIP;
				Log.d(TAG,"user is not online.");
			}
		}else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(lastAction == AvnCallLastAction.GetSelectedSipNumber) {
				Log.d(TAG,String.format("Get Clicked Sip Number Failed, Reason:" + errReason));
			}
		}
		if(lastAction == AvnCallLastAction.GetSelectedSipNumber) {
			Intent intent = new Intent();
			intent.putExtra("contactsType", GETSIPNUMBERRESOPNSE);
			intent.putExtra("contactserrorcode", errCode);
			intent.setAction("avncommContactsResultMsg");
	        NgnApplication.getContext().sendBroadcast(intent);
		}
    }
    
    /**
     * Before contacts are loaded nonEmptyGroupNum is 0, so nothing is updated but the broadcast is
     * still sent. Each matching contact id in every group gets the new state, so the same contact
     * listed in two groups changes in both.
     */
    public void OnUpdateUserStatus( short jerrCode, String jcontId, String juserId, byte jloginType, byte jstate, String jsipName, 
    		String jsipNumber, String jsipPassword ) {
    	Log.d(TAG, "OnUpdateUserStatus[" + jerrCode + "].");
    	if (jerrCode == 0) {
    		Log.d(TAG, "contId [" + jcontId + "] userId [" + juserId + "] loginType [" + jloginType + "] state [" + jstate
    					+ "] sipName [" + jsipName+ "] sipNumber [" + jsipNumber + "]");
    		for (int groupi = 0; groupi < nonEmptyGroupNum; groupi++) {
    			for (int i = 0; i < friendsChildInGroupLen[groupi]; i++) {
    				if(friendsChildId[groupi][i].equals(jcontId)) {
						friendsChildState[groupi][i] = jstate;
					}
				}
    		}
    		Intent intent = new Intent();
			intent.setAction("updateUserStatus");
	        NgnApplication.getContext().sendBroadcast(intent);
    	} else {
    		Log.d(TAG, "OnUpdateUserStatus failed!!!");
    	}
    }
    
    /**
     * Acts only on success while a creation is pending: it records the id and shows the conference
     * screen. lastAction stays CreateConf until a member notice or member query resets it.
     */
    public void OnSendConfStatus( short jerrCode, int jconfId, byte[] jconfTitle, byte jconfType, short jconfDuration, 
    		byte jvideoCodec, byte jstaticType, byte jvideoSize, byte jmediaType, byte jswitchMode, String jstartTime, 
    		String jconfPasswd, String jchairPasswd, byte jmaxMember, String jchairId, byte[] jchairName, 
    		String jcreaterId, byte[] jcreaterName, byte jconfState, int javState ) {
    	Log.d(TAG, "OnSendConfStatus[" + jerrCode + "].");
    	if (jerrCode == 0 && lastAction == AvnCallLastAction.CreateConf) {
    		curConfId = jconfId;
    		showConfScreen(curConfId);
    	}
    }
    
    /**
     * On success, for each entry, asks the SIP service whether the user is new. Call states below
     * 3 add an exited-user record, above 4 delete the user, and 3 or 4 change nothing. A new user
     * in either range triggers a full member query and returns at once.
     */
    public void OnSendConfMemNotify( short jerrCode, int jstatusListLen, 
    		int[] jstatusListConfId,
    		String[] jstatusListUserId,
			String[] jstatusListOrgId,
    		String[] jstatusListContId,
    		byte[] jstatusListCallState,
    		byte[] jstatusListRoleState,
    		int[] jstatusListAvState,
    		String[] juserName ) {
    	for (int i = 0; i < jstatusListLen; i++) {
			Log.d(TAG, "OnSendConfMemNotify  juserName"+juserName[i] +"juserId" +jstatusListUserId[i] + "jstatusListCallState" +jstatusListCallState[i]+"jstatusListAvState" +jstatusListAvState[i]);
		}
    	if (jerrCode == 0) { 
    		boolean isNewUserJoined = false;
    		for (int i = 0; i < jstatusListLen; i++) {
    			isNewUserJoined = ngnengine.getSipService().isNewUserJoinAvoConf(jstatusListUserId[i], juserName[i]);
    			Log.d(TAG, "jstatusListCallState"+jstatusListCallState[i] + "jstatusListUserId"+jstatusListUserId[i]+ "jstatusListOrgId"+jstatusListOrgId[i]
    					   +"jstatusListRoleState"+jstatusListRoleState[i]+"jstatusListAvState"+jstatusListAvState[i]+"isNewUserJoined"+isNewUserJoined);
    			// Example: entries [known user in state 1, unknown user in state 5] add a record
    			// for the first, then query members and return, so the list broadcast and the
    			// lastAction reset come from OnQueryConfMemberResponse.
    			if (jstatusListCallState[i] < 3) {
    				if(isNewUserJoined) {
    					Log.d(TAG, "have new user..curConfId:" +curConfId+ "  mCommService.userId:" +mCommService.userId);
    					mCommService.QueryConfMember(mCommService.userId, curConfId);
    					return ;
    				}
    				ngnengine.getSipService().addExitedUserFromAvoConfinfo(jstatusListUserId[i], juserName[i]);
				} else if (jstatusListCallState[i] > 4 ) {
					if(isNewUserJoined) {
						Log.d(TAG, "have new user..curConfId:" +curConfId+ "  mCommService.userId:" +mCommService.userId);
						mCommService.QueryConfMember(mCommService.userId, curConfId);
    					return ;
    				}
					ngnengine.getSipService().delUserFromAvoConfinfo(jstatusListUserId[i], juserName[i]);
				}
			}
    		// Reached only when no entry triggered a member query.
    		Intent intent = new Intent();
			intent.setAction("updateconfereelistview");
	        NgnApplication.getContext().sendBroadcast(intent);
			lastAction = AvnCallLastAction.NoAction;
		}
    }
    
    /**
     * On success, marks every known participant offline and then re-adds each listed member, so
     * anyone absent from the reply stays offline. Media type 5 becomes 1 and 7 becomes 3, written
     * back into the caller's array.
     */
    public void OnQueryConfMemberResponse( short jerrCode, byte[] jerrReason, int jconfMemberNumber, 
    		String[] juserId,
    		String[] jorgId,
    		String[]  jcontId,
    		String[]  jUserName,
    		int[] jConfID,
    		int[] juserRole,
    		byte[] jphoneType,
    		String[]  jsipName,
    		String[]  jsipNumber,
    		String[]  jjoinTime,
    		int[] jjoinedDuration,
    		byte[] juserState,
    		byte[] jmediaType,
    		byte[] isSys ) {
    	Log.d(TAG, "OnQueryConfMemberResponse[" + jerrCode + "], confMemberNumber[" + jconfMemberNumber +"]" );
    	if (jerrCode == 0) {
    		ngnengine.getSipService().setAllUserInAvoConfOffline();
    		for (int i = 0; i < jconfMemberNumber; i++) {
    			if(jmediaType[i] == 5){
    				jmediaType[i] = 1;
    			} else if (jmediaType[i] == 7) {
    				jmediaType[i] = 3;
    			}
    			Log.d(TAG, "OnQueryConfMemberResponse user["+i+"]:userId["+juserId[i]  +"] UserName["+jUserName[i]
    			            +"] sipNumber["+jsipNumber[i]+"] userState["+ juserState[i] +"] jmediaType["+jmediaType[i]
    			            +"] juserRole["+juserRole[i] +"] isSys["+ isSys[i] +"]");
    			
				ngnengine.getSipService().addUserToAvoConfinfo(juserId[i], jUserName[i], 
						jsipNumber[i], jjoinTime[i], jjoinedDuration[i], juserState[i], 
						jmediaType[i], juserRole[i], isSys[i]);
			}
    		Intent intent = new Intent();
			intent.setAction("updateconfereelistview");
	        NgnApplication.getContext().sendBroadcast(intent);
			lastAction = AvnCallLastAction.NoAction;
		} else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d(TAG,String.format("Query ConfMember Failed, Reason:" + errReason));
		} 
    }

    /**
     * Sets the static flag for all instances and broadcasts the server's reason code.
     */
    public void OnKillCLientNotify( int jReason ) {
		Log.d(TAG,"OnKillCLientNotify, server kickout icatch. Reason:"+jReason);
		isKilledBySys=true;
		Intent intent = new Intent();
		intent.putExtra("killClientReason", jReason);
		intent.setAction("killclientnotify");
        NgnApplication.getContext().sendBroadcast(intent);	
	}
    
    /**
     * Always broadcasts the server code; it does not change isInConf or curConfId.
     */
    public void   OnDestroyConf(short jerrCode,byte[] jerrReason){
    	errCode = jerrCode;
        Log.d(TAG,String.format("OnDestroyConf::errCode:" + errCode));
        if ( errCode != 0 ) {
        	try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	Log.d(TAG,String.format("Destroy Conference Failed, Reason:" + errReason));
        }    	
        Intent intent = new Intent();
		intent.putExtra("errorcode", jerrCode);
		intent.setAction("destroyConfResponse");
		NgnApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Reports a reply to AvnCommService. On success it acts only while lastAction is
     * GetConfSipNumbers; reply rows are paired with pending entries by index, so replies must keep
     * request order. While in a conference it invites through InviteConfUser, otherwise it
     * rebuilds the creation list and sends CreateConf.
     */
    public void OnGetCalleeUserInfo( short jerrCode, int jCalleeUserNumber, 
    		String[] queryeduserId,
			String[] queryedorgId,
    		String[] queryeduserName,
    		String[] queryedsipName,
			String[] queryedsipNumber,
    		int[] queryeduserState,
    		int[] queryedisSys ) {
    	AvnCommService.setReceiveMsg( true );
		Log.d(TAG, "OnGetCalleeUserInfo code [" + jerrCode + "] jCalleeUserNumber [" + jCalleeUserNumber + "]");
   		if ( jerrCode == 0) {   
   		    if (lastAction == AvnCallLastAction.GetConfSipNumbers) {
	   		    for (int i = 0; i < jCalleeUserNumber; i++) {
					Log.d(TAG, "OnGetCalleeUserInfo userId [" + queryeduserId[i] + "] orgId ["
							+ queryedorgId[i] + "] userName [" + queryeduserName[i] + "] sipName ["
							+ queryedsipName[i] + "] sipNumber [" + queryedsipNumber[i] + "] userState ["
							+ queryeduserState[i] + "] isSys [" + queryedisSys[i] + "] isInConf [" + isInConf + "]" );
				}
		   		if (isInConf) {
		   			
		   			// Server rows at the same positions as the pending invite entries built next.
		   			List<Map<String, String>> receiveData = new ArrayList<Map<String, String>>();
		   			for (int i = 0; i < jCalleeUserNumber ; i++) {
		   				Map<String, String> map = new HashMap<String, String>();
		   				map.put("userName", queryeduserName[i]);
		   				map.put("userId", queryeduserId[i]);
		   				map.put("isSys", queryedisSys[i]+"");
		   				map.put("sipNumber", queryedsipNumber[i]);
		   				receiveData.add(map);
		   			}
		   			
		   			List<Map<String, String>> finalCreateConfUserList = new ArrayList<Map<String, String>>();
		   			for (int i = 0; i < jCalleeUserNumber ; i++) {
		   				Map<String, String> map = new HashMap<String, String>();
		   				map.put("successUserName", queryUserName[i]);
		   				map.put("successUserId", queryUserId[i]);
		   				map.put("successIsSys", queryIsSys[i]+"");
		   				map.put("successSipNumber", queryedSipNumber[i]);
		   				map.put("successMediaType", queryUserMediaType[i]+"");
		   				map.put("successDisplayName", queryDisplayName[i]+"");
		   				finalCreateConfUserList.add(map);
		   			}
		   			
		   			// 按列表当前的下标比较, 删除后下标随之调整
		   			for (int i = 0; i < jCalleeUserNumber; i++) {
			   			for (int j = i+1; j < jCalleeUserNumber; j++) {
							if (receiveData.get(i).get("userName").equals(receiveData.get(j).get("userName"))) {
								if (finalCreateConfUserList.get(i).get("successUserName").length()>finalCreateConfUserList.get(j).get("successUserName").length()) {
									if(Integer.parseInt(finalCreateConfUserList.get(i).get("successMediaType")) == MEDIATYPEPHONE) {
										finalCreateConfUserList.get(i).put("successMediaType", finalCreateConfUserList.get(j).get("successMediaType"));
									}
									receiveData.remove(j);
									finalCreateConfUserList.remove(j);
									j--;
								} else {
									if(Integer.parseInt(finalCreateConfUserList.get(j).get("successMediaType")) == MEDIATYPEPHONE) {
										finalCreateConfUserList.get(j).put("successMediaType", finalCreateConfUserList.get(i).get("successMediaType"));
									}
									receiveData.remove(i);
									finalCreateConfUserList.remove(i);
									j = i;
								}
								// Keeps the count equal to the list size, so the later invite
								// count matches the array lengths.
								jCalleeUserNumber--;
							}
						}
					}
		   			
		   			// Drops the local user from the invite list.
		   			for (int j = 0; j < receiveData.size(); j++) {
			   			if (receiveData.get(j).get("userId").equals(userId)) {
			   					receiveData.remove(j);
			   					finalCreateConfUserList.remove(j);
			   					jCalleeUserNumber--;
			   					j--;
			   			}
					}
		   		
		   			for (int i = 0; i < receiveData.size() ; i++) {
		   				finalCreateConfUserList.get(i).put("successUserName", receiveData.get(i).get("userName"));
		   				finalCreateConfUserList.get(i).put("successIsSys", receiveData.get(i).get("isSys"));

						// The user id is cleared only when the reply has no SIP number and the
						// pending type is 99. The SIP number falls back to the reply's user name
						// when either holds; a pending type 3 with an empty SIP number keeps the
						// id but uses the name as number.
						if (receiveData.get(i).get("sipNumber").equals("")
								&& Integer.parseInt(finalCreateConfUserList
										.get(i).get("successMediaType")) == MEDIATYPEPHONE) {
		   				    finalCreateConfUserList.get(i).put("successUserId", "");
						} else {
		   				    finalCreateConfUserList.get(i).put("successUserId", receiveData.get(i).get("userId"));
						}
						if (receiveData.get(i).get("sipNumber").equals("")
								|| Integer.parseInt(finalCreateConfUserList
										.get(i).get("successMediaType")) == MEDIATYPEPHONE) {
		   				    finalCreateConfUserList.get(i).put("successSipNumber", receiveData.get(i).get("userName"));
						} else {
		   				    finalCreateConfUserList.get(i).put("successSipNumber", receiveData.get(i).get("sipNumber"));
						}
		   				// The SIP service gets the marker media type and state 1 before the type
		   				// is mapped for the server request.
		   				ngnengine.getSipService().addInvitedUserToAvoConfinfo(finalCreateConfUserList
								.get(i).get("successUserId"),
								finalCreateConfUserList.get(i).get("successUserName"),
								finalCreateConfUserList.get(i).get("successDisplayName"),
								finalCreateConfUserList.get(i).get("successSipNumber"),
								(byte)(Integer.parseInt(finalCreateConfUserList.get(i).get("successMediaType"))),
								(byte)1,
								(byte)(Integer.parseInt(finalCreateConfUserList.get(i).get("successIsSys"))));
		   				// Example: 99 or 101 become 1 and 100 becomes 3, while other types pass
		   				// through.
		   				if (Integer.parseInt(finalCreateConfUserList
								.get(i).get("successMediaType")) == MEDIATYPEPHONE
								|| Integer.parseInt(finalCreateConfUserList
								.get(i).get("successMediaType")) == MEDIATYPEKEYBOARDINVITEAUDIO) {
		   				    finalCreateConfUserList.get(i).put("successMediaType", "1");
						} else if (Integer.parseInt(finalCreateConfUserList
								.get(i).get("successMediaType")) == MEDIATYPEKEYBOARDINVITEVIDIO) {
		   				    finalCreateConfUserList.get(i).put("successMediaType", "3");
						}
		   				Log.d(TAG, "addInvitedUserToAvoConfinfo  successUserId:"+ finalCreateConfUserList.get(i).get("successUserId")+
		   						         "  successUserName:"+ finalCreateConfUserList.get(i).get("successUserName")+
		   						         "  successDisplayName:"+ finalCreateConfUserList.get(i).get("successDisplayName")+
		   						         "  successSipNumber:"+ finalCreateConfUserList.get(i).get("successSipNumber")+
		   						         "  successMediaType:"+ (byte)(Integer.parseInt(finalCreateConfUserList.get(i).get("successMediaType")))+
		   						         "  successIsSys:"+ (byte)(Integer.parseInt(finalCreateConfUserList.get(i).get("successIsSys"))));
					}
		           
	   		    	Log.d(TAG, "finalCreateConfUserList.size():"+ finalCreateConfUserList.size());
	   		    	// Nothing is sent when every row was dropped as a duplicate or as the local
	   		    	// user.
	   		    	if (finalCreateConfUserList.size() != 0) {
	   		    		queryUserId = new String[finalCreateConfUserList.size()];
			   			queryUserMediaType = new byte[finalCreateConfUserList.size()];
			   			queryedSipNumber = new String[finalCreateConfUserList.size()];
			   			queryUserName = new String[finalCreateConfUserList.size()];
			   			queryDisplayName = new String[finalCreateConfUserList.size()];
			   			queryIsSys = new byte[finalCreateConfUserList.size()];
				   		
						for (int i = 0; i < finalCreateConfUserList.size(); i++) {
							Log.d(TAG, "finalCreateConfUserList.size():"+ finalCreateConfUserList.get(i).get("successUserId")+
									         "  successUserName:"+ finalCreateConfUserList.get(i).get("successUserName")+
									         "  successDisplayName:"+ finalCreateConfUserList.get(i).get("successDisplayName")+
									         "  successSipNumber:"+ finalCreateConfUserList.get(i).get("successSipNumber")+
									         "  successMediaType:"+ (byte)(Integer.parseInt(finalCreateConfUserList.get(i).get("successMediaType")))+
									         "  successIsSys:"+ (byte)(Integer.parseInt(finalCreateConfUserList.get(i).get("successIsSys"))));
							queryUserId[i] = finalCreateConfUserList.get(i).get("successUserId");
							queryUserMediaType[i] = (byte)Integer.parseInt(finalCreateConfUserList.get(i).get("successMediaType"));
							queryedSipNumber[i] = finalCreateConfUserList.get(i).get("successSipNumber");
							queryUserName[i] = finalCreateConfUserList.get(i).get("successUserName");
							queryIsSys[i] = (byte)Integer.parseInt(finalCreateConfUserList.get(i).get("successIsSys"));
							queryDisplayName[i] = finalCreateConfUserList.get(i).get("successDisplayName");
						}
						
						// Uses the normal password of curcreateConfInfo and the reduced callee
						// count.
						mCommService.InviteConfUser(userId, curConfId, jCalleeUserNumber, queryUserId, queryUserMediaType, queryedSipNumber, queryUserName, isFirstChariman, curcreateConfInfo.normalPasswd, queryIsSys);
					}
				} else {
					
					List<Map<String, String>> receiveData = new ArrayList<Map<String, String>>();
		   			for (int i = 0; i < jCalleeUserNumber ; i++) {
		   				Map<String, String> map = new HashMap<String, String>();
		   				map.put("userName", queryeduserName[i]);
		   				map.put("userId", queryeduserId[i]);
		   				map.put("isSys", queryedisSys[i]+"");
		   				map.put("sipNumber", queryedsipNumber[i]);
		   				receiveData.add(map);
		   			}
		   			
		   			// entry 0 is the conference creator, callees start at index 1
		   			List<Map<String, String>> finalCreateConfUserList = new ArrayList<Map<String, String>>();
		   			// Needs jCalleeUserNumber + 1 pending entries, since index 0 is the creator
		   			// and is never touched by the merge or overwrite steps.
		   			for (int i = 0; i < jCalleeUserNumber + 1 ; i++) {
		   				Map<String, String> map = new HashMap<String, String>();
		   				map.put("successUserName", queryedSuccessUserName[i]);
		   				map.put("successUserId", queryedSuccessUserId[i]);
		   				map.put("successIsSys", queryedSuccessUserIsSys[i]+"");
		   				map.put("successSipNumber", queryedSuccessSipNumber[i]);
		   				map.put("successMediaType", queryedSuccessMediaType[i]+"");
		   				map.put("successDisplayName", queryedSuccessDisplayName[i]+"");
		   				finalCreateConfUserList.add(map);
		   			}
		   			
		   			// 按列表当前的下标比较, 删除后下标随之调整
		   			for (int i = 0; i < receiveData.size(); i++) {
			   			for (int j = i+1; j < receiveData.size(); j++) {
							if (receiveData.get(i).get("userName").equals(receiveData.get(j).get("userName"))) {
								if(finalCreateConfUserList.get(i+1).get("successUserName").length()>finalCreateConfUserList.get(j+1).get("successUserName").length()) {
									if(Integer.parseInt(finalCreateConfUserList.get(i+1).get("successMediaType")) == MEDIATYPEPHONE){
										finalCreateConfUserList.get(i+1).put("successMediaType", finalCreateConfUserList.get(j+1).get("successMediaType"));
									}
									receiveData.remove(j);
									finalCreateConfUserList.remove(j+1);
									j--;
								} else {
									if(Integer.parseInt(finalCreateConfUserList.get(j+1).get("successMediaType")) == MEDIATYPEPHONE){
										finalCreateConfUserList.get(j+1).put("successMediaType", finalCreateConfUserList.get(i+1).get("successMediaType"));
									}
									receiveData.remove(i);
									finalCreateConfUserList.remove(i+1);
									j = i;
								}
								storepos--;
							}
						}
					}
		   			
		   			// Drops the local user from the callees; the creator at pending index 0 is not
		   			// part of receiveData.
		   			for (int i = 0; i < receiveData.size(); i++) {
			   			if (receiveData.get(i).get("userId").equals(userId)) {
			   					receiveData.remove(i);
			   					finalCreateConfUserList.remove(i+1);
			   					storepos--;
			   					i--;
			   			}
					}
		   		
		   			for (int i = 0; i < receiveData.size() ; i++) {
		   				finalCreateConfUserList.get(i+1).put("successUserName", receiveData.get(i).get("userName"));
		   				finalCreateConfUserList.get(i+1).put("successIsSys", receiveData.get(i).get("isSys"));

						if (receiveData.get(i).get("sipNumber").equals("")
								&& Integer.parseInt(finalCreateConfUserList
										.get(i+1).get("successMediaType")) == MEDIATYPEPHONE) {
		   				    finalCreateConfUserList.get(i+1).put("successUserId", "");
						} else {
		   				    finalCreateConfUserList.get(i+1).put("successUserId", receiveData.get(i).get("userId"));
						}
						if (receiveData.get(i).get("sipNumber").equals("")
								|| Integer.parseInt(finalCreateConfUserList
										.get(i+1).get("successMediaType")) == MEDIATYPEPHONE) {
		   				    finalCreateConfUserList.get(i+1).put("successSipNumber", receiveData.get(i).get("userName"));
						} else {
		   				    finalCreateConfUserList.get(i+1).put("successSipNumber", receiveData.get(i).get("sipNumber"));
						}
		   				ngnengine.getSipService().addInvitedUserToAvoConfinfo(finalCreateConfUserList
								.get(i+1).get("successUserId"),
								finalCreateConfUserList.get(i+1).get("successUserName"),
								finalCreateConfUserList.get(i+1).get("successDisplayName"),
								finalCreateConfUserList.get(i+1).get("successSipNumber"),
								(byte)(Integer.parseInt(finalCreateConfUserList.get(i+1).get("successMediaType"))),
								(byte)1,
								(byte)(Integer.parseInt(finalCreateConfUserList.get(i+1).get("successIsSys"))));
		   				if (Integer.parseInt(finalCreateConfUserList
								.get(i+1).get("successMediaType")) == MEDIATYPEPHONE
								|| Integer.parseInt(finalCreateConfUserList
								.get(i+1).get("successMediaType")) == MEDIATYPEKEYBOARDINVITEAUDIO) {
		   				    finalCreateConfUserList.get(i+1).put("successMediaType", "1");
						} else if (Integer.parseInt(finalCreateConfUserList
								.get(i+1).get("successMediaType")) == MEDIATYPEKEYBOARDINVITEVIDIO) {
		   				    finalCreateConfUserList.get(i+1).put("successMediaType", "3");
						}
					}
	   			
					// Rebuilt from the filtered list, creator included, so CreateConf receives the
					// arrays whose callees survived filtering.
					queryedSuccessUserId = new String[finalCreateConfUserList.size()];
		   			queryedSuccessMediaType = new byte[finalCreateConfUserList.size()];
		   			queryedSuccessSipNumber = new String[finalCreateConfUserList.size()];
		   			queryedSuccessUserName = new String[finalCreateConfUserList.size()];
		   			queryedSuccessDisplayName = new String[finalCreateConfUserList.size()];
		   			queryedSuccessUserIsSys = new byte[finalCreateConfUserList.size()];
		   			
		   			for (int i = 0; i < finalCreateConfUserList.size(); i++) {
						queryedSuccessUserId[i] = finalCreateConfUserList.get(i).get("successUserId");
						queryedSuccessMediaType[i] = (byte)Integer.parseInt(finalCreateConfUserList.get(i).get("successMediaType"));
						queryedSuccessSipNumber[i] = finalCreateConfUserList.get(i).get("successSipNumber");
						queryedSuccessUserName[i] = finalCreateConfUserList.get(i).get("successUserName");
						queryedSuccessUserIsSys[i] = (byte)Integer.parseInt(finalCreateConfUserList.get(i).get("successIsSys"));
						queryedSuccessDisplayName[i] = finalCreateConfUserList.get(i).get("successDisplayName");
					}
			   			
					// Set before the request so the following conference status notice shows the
					// screen.
					lastAction = AvnCallLastAction.CreateConf;
					// -1 asks for a new conference; the user id is sent twice and the SIP number
					// twice, and storepos travels as the member count.
					mCommService.CreateConf( -1, curcreateConfInfo.uiDuration, curcreateConfInfo.videoCodec, curcreateConfInfo.staticType, curcreateConfInfo.videoSize,
							curcreateConfInfo.switchMode, curcreateConfInfo.uiConfState, curcreateConfInfo.mediaType,curcreateConfInfo.ucMaxMember, 
							curcreateConfInfo.confType, curcreateConfInfo.confTitle, curcreateConfInfo.confStartTime, userId, 
							userId, sipInfoSipNumber, curcreateConfInfo.normalPasswd, curcreateConfInfo.chairmanPasswd, 
							sipInfoSipNumber, (byte)storepos, queryedSuccessUserId, queryedSuccessMediaType, queryedSuccessSipNumber, 
							queryedSuccessUserName , isFirstChariman, queryedSuccessUserIsSys);	
				}
   		    }
		} else {
			
			// Every callee is recorded as failed, taking display name and media type from the
			// pending arrays by index, shifted by one in the creation path. The timeout replay
			// relies on this branch reading only the ids and names it passes.
			Log.d(TAG, "GetCalleeUserInfo failed!!!! code [" + jerrCode + "]" );
			if (isInConf) {
				for (int i = 0; i < jCalleeUserNumber; i++) {
					ngnengine.getSipService().addFailedUserToAvoConfinfo(queryeduserId[i], 
							queryeduserName[i], queryDisplayName[i], queryUserMediaType[i]);
				}
			} else {
				for (int i = 0; i < jCalleeUserNumber; i++) {
					ngnengine.getSipService().addFailedUserToAvoConfinfo(queryeduserId[i], 
							queryeduserName[i], queryedSuccessDisplayName[i+1], queryedSuccessMediaType[i+1]);
				}
			}
		}		
    }
    
	 /**
	  * Records and logs only; no broadcast is sent and lastAction is kept.
	  */
	 public void OnKickConfUser( short jerrCode, byte[] jerrReason ) {
		 	errCode = jerrCode;
		    Log.d(TAG,String.format("OnKickConfUser::errCode:" + errCode));
		    if ( errCode != 0 ) {
		    	try {
					errReason = new String(jerrReason, "GB2312").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	Log.d(TAG,String.format("Kick Out User Failed, Reason:" + errReason));
		    }    	
    }
   
	/**
	 * Success does nothing. On failure it queries the member list again to resync, and while
	 * joining it also broadcasts inviteCode and clears lastAction.
	 */
	public void OnInviteConfUser( short jerrCode, byte[] jerrReason  ) {
		errCode = jerrCode;
		Log.d(TAG,String.format("OnInviteConfUser::errCode:" + errCode));
		if ( errCode != 0 ) {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d(TAG,String.format("Invite User Failed, Reason:" + errReason));
		    mCommService.QueryConfMember(mCommService.userId, curConfId);
		    if (lastAction == AvnCallLastAction.JoinConf) {
		    	Intent intent = new Intent();
		    	intent.putExtra("inviteCode", errCode);
		    	intent.setAction("avncommJoinInputConfResultMsg");
		    	NgnApplication.getContext().sendBroadcast(intent);
		    	lastAction = AvnCallLastAction.NoAction;
		    }
		}  
	}
	
	public void OnGetConfList( short jerrCode, byte[] jerrReason, int confListSize,		
			int[] jconfId,	
			byte[][] jconfTitle,
			byte[]  jconfType,
			short[] jconfDuration,
			byte[] jvideoCodec,
			byte[] jstaticType,        
			byte[] jvideoSize,
			byte[] jmediaType,        
			byte[] jswitchMode,        
		 	String[] jstartTime,       
			String[] jconfPasswd,    
			String[] jchairPasswd,      
			byte[] jmaxMember,       
			byte[] jconfState,
			String[] jchairId,	
			byte[][] jchairName,	
			String[] jcreaterId,	
			byte[][] jcreaterName
			) throws UnsupportedEncodingException {
		Log.d( TAG,"\u83B7\u53D6\u5217\u8868\u5B8C\u6210" +  "OnGetConfList[" +jerrCode+ "], confList Size[" + confListSize+"]" );
		// Reports a reply to AvnCommService before handling the result.
		AvnCommService.setReceiveMsg( true );
		errCode = jerrCode;
		if( errCode == 0){
			CreateConfInfo tmpInfo;
			// The old list is cleared only on success, so a failed reply keeps the previous
			// conferences.
			curConfList.clear();
			for (int i = 0; i < confListSize; i++) {
				tmpInfo = new CreateConfInfo();
				tmpInfo.confId = jconfId[i];
				
				// Decoding is not caught here, so an unsupported charset error leaves the list
				// half rebuilt and propagates to the caller through the method's throws clause.
				tmpInfo.confTitle = new String(jconfTitle[i],"GB2312").trim();
				tmpInfo.confType = jconfType[i];                   
				tmpInfo.uiDuration = jconfDuration[i];                     
				tmpInfo.videoCodec = jvideoCodec[i];                      
				tmpInfo.videoSize = jvideoSize[i];                          
				tmpInfo.mediaType = jmediaType[i];                        
				tmpInfo.switchMode = jswitchMode[i];
				tmpInfo.confStartTime = jstartTime[i];  
				tmpInfo.normalPasswd = jconfPasswd[i];                  
				tmpInfo.chairmanPasswd = jchairPasswd[i]; 
				tmpInfo.confChairId = jchairId[i];                      
				tmpInfo.confMeetTitle = jconfTitle[i];
				tmpInfo.uiConfState = jconfState[i];
				curConfList.add(tmpInfo);
				// During login each listed conference triggers a self-kick request through the SIP
				// service.
				if(isLoginTime){
					ngnengine.getSipService().AvnCommKickMySelf(jconfId[i]);
				}
			
				Log.d(TAG, "Current Conf Title:" +  tmpInfo.confTitle+". mediaType:"+tmpInfo.mediaType+ ".confType" + tmpInfo.confType); 
			}
		}else {
			try {
				errReason = new String(jerrReason, "GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.e(TAG,String.format("Get Conf List  Failed, Reason:" + errReason));
		} 
		
		// Broadcasts only for a list fetch started through lastAction, on success or failure, then
		// clears it.
		if(lastAction == AvnCallLastAction.GetConfList) {
			Intent intent = new Intent();
			intent.putExtra("getconflistcode", errCode);
			intent.setAction("avncommGetConfListResultMsg");
	        NgnApplication.getContext().sendBroadcast(intent);
			lastAction = AvnCallLastAction.NoAction;
		}
	}
	
    /**
     * Only a successful reply while GetConfDetail is pending is checked. The normal password joins
     * unless the state is 3, which is sent back as jconfState. The chairman password joins only if
     * the chair is the local user; otherwise passwordcode is -1. Any other case sends joincode,
     * which is 0 when a success arrives with another lastAction.
     */
    public void OnGetConfDetail(short jerrCode, int jconfId, byte[] jconfTitle, byte jconfType, short jconfDuration,
    		byte jvideoCodec, byte jstaticType, byte jvideoSize, byte jmediaType, byte jswitchMode, String jstartTime, 
    		String jconfPasswd, String jchairPasswd, byte jmaxMember, String jchairId, byte[] jchairName, String jcreaterId, 
    		byte[] jcreaterName, byte jconfState, int javState) {
    	Log.d(TAG, "OnGetConfDetail[" + jerrCode + "].jconfId ["+jconfId+"].jconfTitle["+jconfTitle +"].jconfType["+jconfType+
    			    "].jmaxMember["+ jmaxMember+"].jchairId["+ jchairId+
    			    "].jchairName["+ jchairName +"].jcreaterId["+ jcreaterId+"].jcreaterName["+ jcreaterName
    			    +"] confState [" +jconfState+"]");
    	if (jerrCode == 0 && lastAction == AvnCallLastAction.GetConfDetail) {
    		// jconfPasswd must be non-null here, since equals is called on it.
    		if (jconfPasswd.equals(inputConfPwd)){
    			if (jconfState != 3) {// 连接会议
    				lastAction = AvnCallLastAction.JoinConf;
    				ngnengine.getSipService().AvnCommJoinConf(jconfId, jchairId, jmediaType, inputConfPwd);
    			}else {
					Intent intent = new Intent();
					intent.putExtra("jconfState", jconfState);
					intent.setAction("avncommJoinInputConfResultMsg");
					NgnApplication.getContext().sendBroadcast(intent);
					lastAction = AvnCallLastAction.NoAction;
				}
    		} else if (jchairPasswd.equals(inputConfPwd)) {
				Log.d(TAG, "userId" + userId);
				if (jchairId.equals(userId)) {
					if (jconfState != 3) {
						lastAction = AvnCallLastAction.JoinConf;
						ngnengine.getSipService().AvnCommJoinConf(jconfId, jchairId, jmediaType, inputConfPwd);
					} else {
						Intent intent = new Intent();
						intent.putExtra("jconfState", jconfState);
						intent.setAction("avncommJoinInputConfResultMsg");
						NgnApplication.getContext().sendBroadcast(intent);
						lastAction = AvnCallLastAction.NoAction;
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("passwordcode", -1);
					intent.setAction("avncommJoinInputConfResultMsg");
					NgnApplication.getContext().sendBroadcast(intent);
					lastAction = AvnCallLastAction.NoAction;
				}

			} else {
				Intent intent = new Intent();
				intent.putExtra("passwordcode", -1);
				intent.setAction("avncommJoinInputConfResultMsg");
				NgnApplication.getContext().sendBroadcast(intent);
				lastAction = AvnCallLastAction.NoAction;
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("joincode", jerrCode);
			intent.setAction("avncommJoinInputConfResultMsg");
			NgnApplication.getContext().sendBroadcast(intent);
			lastAction = AvnCallLastAction.NoAction;
		}
	}
    
	/**
	 * Only stores the code; no broadcast and no state reset.
	 */
	public void onLogoffResponse( short jerrCode ) {
		errCode = jerrCode;		
		Log.d(TAG,String.format("onLogoffResponse::errCode:" + errCode));
	}
	
	/**
	 * Resets conference state and the static kill flag, creates the empty creation template and
	 * conference list, and registers the timeout receiver.
	 */
	public AvnCallbackCallBack(final AvnCommService mCommService){
		super();
		this.mCommService = mCommService;
		curConfId = -1;
		isInConf = false;
		isKilledBySys=false;
		curcreateConfInfo = new CreateConfInfo();
		curConfList = new ArrayList<AvnCallbackCallBack.CreateConfInfo>();
		
		mBroadCastRecv = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Works out what a timeout means for the operation pending in lastAction.
				Log.d(TAG, "zx onReceive:" + intent.getAction() + ". lastAction:" + lastAction);
				if (AVNCOMMMSGRECEIVESTR.equals(intent.getAction())) {
					Intent msgintent;
					switch (lastAction) {
		
					case GetConfSipNumbers:
						Log.d(TAG, "GetConfSipNumbers failed");
						// 超时同查询失败: 交给被叫查询的回调, 被叫记为失败
						if (isInConf) {
							// Replays the invite lookup as failed for queryNum pending callees;
							// the arrays passed as null are not read by the failure branch.
							OnGetCalleeUserInfo(MSGTIMEOUTCODE, queryNum, queryUserId, null, queryUserName, null, null, null, null);
						} else {
							// Skips the creator at index 0. Example: four pending entries give
							// three callees, whose display names the failure branch reads at index
							// i + 1. lastAction is not reset on this path.
							OnGetCalleeUserInfo(MSGTIMEOUTCODE, queryedSuccessUserId.length - 1, Arrays.copyOfRange(queryedSuccessUserId, 1, queryedSuccessUserId.length),
									null, Arrays.copyOfRange(queryedSuccessUserName, 1, queryedSuccessUserName.length), null, null, null, null);
						}
						break;
					// Reports a timed-out list fetch with code 400 and clears lastAction.
					case GetConfList:
						msgintent = new Intent();    	
						msgintent.putExtra("getconflistcode", MSGTIMEOUTCODE);
						msgintent.setAction("avncommGetConfListResultMsg");
						NgnApplication.getContext().sendBroadcast(msgintent);
						lastAction = AvnCallLastAction.NoAction;
						break;
					// Timeouts for any other pending action are ignored.
					default:
						break;
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AVNCOMMMSGRECEIVESTR);
		// Only senders holding the package's BROADCAST permission can deliver the timeout action
		// to this receiver.
		NgnApplication.getContext().registerReceiver(mBroadCastRecv, intentFilter, NgnApplication.getContext().getPackageName() + ".permission.BROADCAST", null);
		
	}
	  
}
