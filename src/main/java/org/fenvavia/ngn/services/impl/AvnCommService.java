package org.fenvavia.ngn.services.impl;

import org.fenvavia.ngn.utils.LibMsgTimeOutControl;

public class AvnCommService{
	static
{
	    System.loadLibrary("commframe");
}

	public  String szName = "";
	public  String szPwd = "";
	public  String szRsaPassword = "";
	public  String userId = "";

    private static boolean isReceiveMsg = false;

	public void startTimeoutCheckThread(AvnCallbackCallBack.AvnCallLastAction msgType, int callParam){
        setReceiveMsg(false);
		LibMsgTimeOutControl avnSendMsgControl = new LibMsgTimeOutControl(msgType, callParam);
		avnSendMsgControl.start();
	}

    public static synchronized void setReceiveMsg(boolean result) {
        isReceiveMsg = result;
    }

    public static synchronized boolean getIsReceiveMsg() {
        return isReceiveMsg;
    }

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

	public native int CreateConf(int modelIdeas,
								   short duration,
								   byte isNeedPin,
								   byte isNeedSubject,
								   byte isNeedJoinBySip,
								   byte isNeedJoinByWeb,
								   byte isRecursive,
								   byte onlyMobileCanBeSiped,
								   byte regionType,
								   byte terminals,
								   String regionCode,
								   String confId,
								   String host,
								   String pin,
								   String startTime,
								   String endTime,
								   String pinNumber,
								   String confSubject,
								   byte memberCount,
								   String[] userNames,
								   byte[] userRoles,
								   String[] displays,
								   String[] mobiles,
								   byte recurType,
								   byte[] recurParm);

	public native int InviteConfUser(String userIdentify,
										int confId,
										int countInviteUser,
										String[] sipNumbers,
                                        byte[] userRoles,
                                        String[] userNames,
										String[] displays,
                                        byte isRecurring,
                                        String confTitle,
										byte[] isCreator);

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
