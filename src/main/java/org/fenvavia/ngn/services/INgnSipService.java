/*
 * Declares SIP registration and stack control, conference-server requests and the roster of the
 * current conference; NgnSipService implements it.
 */
package org.fenvavia.ngn.services;

import android.content.Context;

import java.util.List;

import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;

import org.fenvavia.ngn.sip.NgnSipSession;
import org.fenvavia.ngn.sip.NgnSipStack;

/**
 * SIP service, with the AvnComm conference-server API
 */
public interface INgnSipService {
	boolean start();
	boolean stop();

	boolean register(Context context);
	boolean unRegister();
	boolean isRegistered();
	NgnSipSession.ConnectionState getRegistrationState();
	boolean stopStack();
	NgnSipStack getSipStack();

	/**
	 * serverAddr is split at its last colon into host and port. This call creates the conference
	 * objects that the other AvnComm methods use, so it has to come first.
	 */
	void startAvnComm(String userId, String password, String serverAddr);
	void AvnCommGetEnterpriseContacts();
	void AvnCommGetContactGroup();
	void AvnCommGetConfList(boolean isLoginTime);
	/**
	 * Gives the conference list held by the callback, or an empty list before startAvnComm.
	 */
	List<AvnCallbackCallBack.CreateConfInfo> getAvnCommConfList();
	void AvnCommGetConfDetail(int confId, String password);
	/**
	 * Both fill the given record from contact data held by the callback, and leave the record
	 * unchanged when there is none.
	 */
	void getAvnCommEnterpriseContacts(ContactsRecord record);
	void getAvnCommFriendsContacts(ContactsRecord record);
	void AvnCommGetClickedSipNumber(String userId);
	void AvnCommInviteUserInConf(byte[] mediaTypes, String[] userIds, String[] userNames, String[] displayNames, byte[] isSys);
	/**
	 * Sends a callee lookup first; the create request follows when the lookup reply arrives. With
	 * isAddSelfAsChairman set, ucUserNum counts the caller too.
	 */
	void fistQueryThenCreateConf(short uiDuration, byte videoCodec, byte staticType, byte videoSize, byte switchMode,
			byte uiConfState, byte ucMaxMember, byte confType, String confTitle, String confStartTime, byte mediaType,
			String confPwd, String chairPwd, byte chairmanMediaType, byte ucUserNum, boolean isAddSelfAsChairman,
			byte[] mediaTypes, String[] userIds, String[] userNames, String[] displayNames);
	/**
	 * Sends the create request at once, with no callee lookup.
	 */
	void AvnCommCreateConf(short uiDuration, byte videoCodec, byte staticType, byte videoSize, byte switchMode,
			byte uiConfState, byte ucMaxMember, byte confType, String confTitle, String confStartTime, byte mediaType,
			String confPwd, String chairPwd, byte ucUserNum, String[] userIds, byte[] mediaTypes, String[] userNames,
			byte isFirstChairman, byte[] isSys);
	void AvnCommDestroyConf(int confId);
	void AvnCommJoinConf(int confId, String chairId, byte mediaType, String password);
	void AvnCommKickMySelf(int confId);

	/**
	 * These calls keep the roster of the current conference. Creating or joining a conference
	 * empties that roster.
	 */
	boolean isNewUserJoinAvoConf(String userId, String userName);
	void addExitedUserFromAvoConfinfo(String userId, String userName);
	void delUserFromAvoConfinfo(String userId, String userName);
	void setAllUserInAvoConfOffline();
	void addUserToAvoConfinfo(String userId, String userName, String sipNumber, String joinTime, int joinedDuration,
			byte userState, byte mediaType, int userRole, byte isSys);
	void addInvitedUserToAvoConfinfo(String userId, String userName, String displayName, String sipNumber,
			byte mediaType, byte userRole, byte isSys);
	void addFailedUserToAvoConfinfo(String userId, String userName, String displayName, byte mediaType);
}
