/*
 * Declares native methods backed by the commframe library, each returning an int, plus a shared
 * received flag. startTimeoutCheckThread clears that flag and then starts a LibMsgTimeOutControl
 * for the given action and parameter. The flag is read and written only through synchronized
 * static accessors, so every instance and thread sees one value.
 */
package org.fenvavia.ngn.services.impl;

import org.fenvavia.ngn.utils.LibMsgTimeOutControl;

public class AvnCommService{
	/**
	 * Runs once when the class is initialized, so the library must load before any native call. If
	 * it cannot be found, System.loadLibrary throws UnsatisfiedLinkError.
	 */
	static
{
	    System.loadLibrary("commframe");
}

	public  String szName = "";
	public  String szPwd = "";
	public  String szRsaPassword = "";
	public  String userId = "";

    private static boolean isReceiveMsg = false;

	/**
	 * Clears the flag first, so a true left over from an earlier request is gone before the new
	 * control object starts. Each call creates a new control object.
	 */
	public void startTimeoutCheckThread(AvnCallbackCallBack.AvnCallLastAction msgType, int callParam){
        setReceiveMsg(false);
		LibMsgTimeOutControl avnSendMsgControl = new LibMsgTimeOutControl(msgType, callParam);
		avnSendMsgControl.start();
	}

    /**
     * Synchronized on the class, pairing with getIsReceiveMsg so a write on one thread is visible
     * to readers on another.
     */
    public static synchronized void setReceiveMsg(boolean result) {
        isReceiveMsg = result;
    }

    public static synchronized boolean getIsReceiveMsg() {
        return isReceiveMsg;
    }

    /**
     * Ports are Java shorts, so only values up to 32767 fit without wrapping negative.
     */
    public native int Init(AvnCallbackCallBack callbackInterface,
                            String serverAddress,
                            short serverSRVPort,
                            String domain,
                            short serverPort);

    public native int ReInit(String serverAddress,
                               short serverSRVPort,
                               String domain,
                               short serverPort);
  
	public native int LibDestroy();
	
	public native int Login(String userIdentify, String authPassword);
	
	public native int Logoff(String userIdentify, String rsaPassword);
	
	public native int GetPublicKey(String userIdentify);

	/**
	 * memberCount is a byte, so the count passed with the per-member arrays can be at most 127.
	 */
	public native int CreateConf(int modelIdeas,
								   short duration,
								   byte videoCodec,
								   byte staticType,
								   byte videoSize,
								   byte switchMode,
								   byte confState,
								   byte mediaType,
								   byte maxMember,
								   byte confType,
								   String confTitle,
								   String startTime,
								   String host,
								   String creatorId,
								   String hostSipNumber,
								   String confPasswd,
								   String chairPasswd,
								   String creatorSipNumber,
								   byte memberCount,
								   String[] userIds,
								   byte[] mediaTypes,
								   String[] sipNumbers,
								   String[] userNames,
								   byte isFirstChairman,
								   byte[] isSys);

	public native int InviteConfUser(String userIdentify,
										int confId,
										int countInviteUser,
										String[] userIds,
                                        byte[] mediaTypes,
                                        String[] sipNumbers,
										String[] userNames,
                                        byte isFirstChairman,
                                        String confPasswd,
										byte[] isSys);

	public native int KickConfUser(String userIdentify,
									 int confId,
									 int countUser,
									 String[] displayName,
									 int[] sipDial,
									 String[] mobile,
                                     String[] mobilePhone,
									 byte[] isExtMember);

	public native int GetContactGroup(String userIdentify);

    public native int GetSipNumber(String userIdentify,
									 int userCount,
									 String[] userName);

	public native int GetCalleeUserInfo(String userIdentify,
			  String[] userNames,
			  String[] displayName,
			  int userCount);

	public native int GetEnterpriseContacts(String userIdentify);

	public native int GetAllContacts(String userIdentify);

	public native int GetConfList(String userIdentify);

	public native int GetConfDetail(String userIdentify,
				int confId);

	public native int DestroyConf(String userIdentify,
				  int confId);

	public native int QueryConfMember(String userIdentify,
			int confId);

}
