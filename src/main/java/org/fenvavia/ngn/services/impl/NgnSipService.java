/*
 * Runs SIP registration and calls on a tinyWRAP stack, and drives a conference server through
 * AvnCommService while keeping the conference roster in AvoConfMember. register builds a fresh
 * NgnSipStack from the configuration. Stack callbacks are reposted to the main thread and dropped
 * unless they come from the current stack; they then update mRegState and broadcast, or move an
 * NgnAVSession to a new state. Conference methods stage their arguments and lastAction on the
 * shared AvnCallbackCallBack before each request, so reply handlers can finish multi-step flows
 * such as lookup-then-create. startAvnComm creates mCommService and mCallback and must run before
 * the other conference calls.
 */
package org.fenvavia.ngn.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.telnera.icatch.service.sip.MySipService;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.services.AvoConfMember;
import org.fenvavia.ngn.services.ContactsRecord;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack.AvnCallLastAction;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnInviteSession.InviteState;
import org.fenvavia.ngn.sip.NgnSipSession.ConnectionState;
import org.fenvavia.ngn.sip.NgnSipStack;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnStringUtils;
import org.fenvavia.tinyWRAP.CallSession;
import org.fenvavia.tinyWRAP.RegistrationSession;
import org.fenvavia.tinyWRAP.SipCallback;

/**
 * SIP service: registration and calls through tinyWRAP, conference server through AvnCommService (libcommframe)
 */
public class NgnSipService implements INgnSipService {
	private static final String TAG = NgnSipService.class.getCanonicalName();

	/**
	 * Events posted here run on the main thread, one at a time, after the stack callback has
	 * returned.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Roster of the current conference; it is emptied whenever a conference is created or joined.
	 */
	private final AvoConfMember mAvoConfMember = new AvoConfMember();
	private AvnCommService mCommService;
	private AvnCallbackCallBack mCallback;
	private NgnSipStack mSipStack;
	private RegistrationSession mRegSession;
	/**
	 * Stays NONE until the first register. stopStack broadcasts only when the state is past NONE
	 * and not yet TERMINATED.
	 */
	private ConnectionState mRegState = ConnectionState.NONE;

	public NgnSipService() {
	}

	@Override
	public boolean start() {
		// Nothing is started here, because register builds the stack.
		return true;
	}

	@Override
	public boolean stop() {
		return stopStack();
	}

	/* ---------------- SIP ---------------- */

	// 栈事件在栈线程上到达, 转到主线程处理
	private class MySipCallback extends SipCallback {
		/**
		 * register sets this right after the stack is built. It is carried into each posted event
		 * so the handler can drop events from a stack that has since been replaced or stopped.
		 */
		NgnSipStack mStack;

		@Override
		public void OnRegistrationEvent(final int type, final short code, final String phrase) {
			// The arguments are final so that the posted Runnable can capture them.
			mHandler.post(new Runnable() {
				public void run() {
					onRegistrationEvent(mStack, type, code, phrase);
				}
			});
		}

		@Override
		public void OnInviteEvent(final CallSession session, final int type, final short code, final String phrase) {
			mHandler.post(new Runnable() {
				public void run() {
					onInviteEvent(mStack, session, type, phrase);
				}
			});
		}
	}

	private void broadcastRegistration(NgnRegistrationEventTypes type, short code, String phrase) {
		// Sent as an app-wide broadcast with the event args stored under EXTRA_EMBEDDED, where
		// listeners read the type, code and phrase.
		final Intent intent = new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(type, code, phrase));
		NgnApplication.getContext().sendBroadcast(intent);
	}

	private synchronized void onRegistrationEvent(NgnSipStack stack, int type, short code, String phrase) {
		Log.d(TAG, "registration event " + type + " " + code + " " + phrase);
		// Events from an older or stopped stack are ignored, because mSipStack then points to
		// another stack or is null.
		if (stack != mSipStack) {
			return;
		}
		// Any other type leaves mRegState unchanged and sends nothing. Every outcome except REG_OK
		// ends in TERMINATED.
		switch (type) {
			case SipCallback.REG_OK:
				mRegState = ConnectionState.CONNECTED;
				broadcastRegistration(NgnRegistrationEventTypes.REGISTRATION_OK, code, phrase);
				break;
			case SipCallback.REG_NOK:
				mRegState = ConnectionState.TERMINATED;
				broadcastRegistration(NgnRegistrationEventTypes.REGISTRATION_NOK, code, phrase);
				break;
			case SipCallback.UNREG_OK:
				mRegState = ConnectionState.TERMINATED;
				broadcastRegistration(NgnRegistrationEventTypes.UNREGISTRATION_OK, code, phrase);
				break;
			case SipCallback.UNREG_NOK:
				mRegState = ConnectionState.TERMINATED;
				broadcastRegistration(NgnRegistrationEventTypes.UNREGISTRATION_NOK, code, phrase);
				break;
		}
	}

	private synchronized void onInviteEvent(NgnSipStack stack, CallSession session, int type, String phrase) {
		Log.d(TAG, "invite event " + type + " " + phrase);
		if (stack != mSipStack) {
			return;
		}
		// Known calls are found by session id. For an incoming call, a new session is created from
		// the CallSession instead and handed to MySipService.
		NgnAVSession avSession = NgnAVSession.getSession(session.getId());
		if (type == SipCallback.INVITE_INCOMING) {
			avSession = NgnAVSession.takeIncomingSession(session);
			avSession.setState(InviteState.INCOMING, NgnInviteEventTypes.INCOMING, phrase);
			MySipService.getInstance().receiveCall(avSession);
		} else if (avSession == null) {
			// A ringing, connected or terminated event with no known session is only logged; any
			// other event type is ignored.
			Log.d(TAG, "no session " + session.getId());
		} else if (type == SipCallback.INVITE_RINGING) {
			avSession.setState(InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING, phrase);
		} else if (type == SipCallback.INVITE_CONNECTED) {
			avSession.setState(InviteState.INCALL, NgnInviteEventTypes.CONNECTED, phrase);
		} else if (type == SipCallback.INVITE_TERMINATED) {
			avSession.setState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED, phrase);
		}
	}

	// 用配置中的身份注册
	@Override
	public synchronized boolean register(Context context) {
		// Any running stack is stopped and replaced by one built from the current settings.
		// Callbacks from the old stack then fail the stack check and are dropped.
		final INgnConfigurationService config = NgnEngine.getInstance().getConfigurationService();
		if (mSipStack != null) {
			mSipStack.stop();
		}
		final MySipCallback callback = new MySipCallback();
		// Settings that are not present become empty strings, and the P-CSCF port defaults to 5060
		// over UDP and IPv4.
		mSipStack = callback.mStack = new NgnSipStack(callback,
				config.getString(NgnConfigurationEntry.NETWORK_REALM, ""),
				config.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""),
				config.getString(NgnConfigurationEntry.IDENTITY_IMPU, ""));
		mSipStack.setPassword(config.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, ""));
		mSipStack.setProxyCSCF(config.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, ""),
				config.getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5060), "udp", "ipv4");
		mRegSession = new RegistrationSession(mSipStack);
		// INPROGRESS is broadcast before the stack starts, so listeners always see it first,
		// followed by a later callback outcome or the immediate NOK below.
		mRegState = ConnectionState.CONNECTING;
		broadcastRegistration(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS, (short) 0, "Trying to register");
		// True only means the request was sent; the state becomes CONNECTED later, when REG_OK
		// arrives.
		if (mSipStack.start() && mRegSession.register_()) {
			return true;
		}
		// If the stack fails to start, register_ is skipped. Both kinds of failure end here with
		// TERMINATED and a NOK broadcast.
		mRegState = ConnectionState.TERMINATED;
		broadcastRegistration(NgnRegistrationEventTypes.REGISTRATION_NOK, (short) 0, "Failed to register");
		return false;
	}

	@Override
	public synchronized boolean unRegister() {
		// Only a CONNECTED registration can be unregistered; in any other state this returns false
		// and sends nothing.
		if (!isRegistered()) {
			return false;
		}
		// The state stays TERMINATING until UNREG_OK or UNREG_NOK moves it to TERMINATED.
		mRegState = ConnectionState.TERMINATING;
		return mRegSession.unRegister();
	}

	@Override
	public synchronized boolean isRegistered() {
		return mRegState == ConnectionState.CONNECTED;
	}

	@Override
	public synchronized ConnectionState getRegistrationState() {
		return mRegState;
	}

	// 挂断所有通话并停止协议栈
	@Override
	public synchronized boolean stopStack() {
		// With no stack there is nothing to stop, and the call reports success.
		if (mSipStack == null) {
			return true;
		}
		// Each live session is hung up before the stack stops.
		for (NgnAVSession session : NgnAVSession.getSessions().values()) {
			session.hangUpCall();
		}
		final boolean ret = mSipStack.stop();
		// Clearing the stack makes any late callbacks from it fail the stack check.
		mSipStack = null;
		mRegSession = null;
		// When registration was still active or in progress, listeners get an UNREGISTRATION_OK
		// with code 200, because no callback from the stopped stack will be handled.
		if (mRegState != ConnectionState.NONE && mRegState != ConnectionState.TERMINATED) {
			mRegState = ConnectionState.TERMINATED;
			broadcastRegistration(NgnRegistrationEventTypes.UNREGISTRATION_OK, (short) 200, "Stack stopped");
		}
		return ret;
	}

	@Override
	public synchronized NgnSipStack getSipStack() {
		return mSipStack;
	}

	/* ---------------- AvnComm (conference server) ---------------- */

	// serverAddr: "ip:port"
	@Override
	public void startAvnComm(String userId, String password, String serverAddr) {
		// The service and its callback are created once and reused. Later calls only run Init and
		// the key request again.
		if (mCommService == null) {
			mCommService = new AvnCommService();
			mCallback = new AvnCallbackCallBack(mCommService);
		}
		// With no address, the objects still get created but no request is sent.
		if (serverAddr == null) {
			Log.e(TAG, "no AS server address");
			return;
		}
		// The address is split at its last colon, so "host:5061" gives ip "host" and port 5061.
		// With no colon the whole string is the ip and the port is 0. The cast to short wraps
		// ports above 32767; for example, 40000 becomes -25536.
		final int i = serverAddr.lastIndexOf(':');
		final String ip = i < 0 ? serverAddr : serverAddr.substring(0, i);
		final short port = (short) (i < 0 ? 0 : NgnStringUtils.parseInt(serverAddr.substring(i + 1), 0));
		mCommService.Init(mCallback, ip, port, "", port);
		// The account name and password are kept on the service before the public-key request is
		// sent.
		mCommService.szName = userId;
		mCommService.szPwd = password;
		mCommService.GetPublicKey(userId);
	}

	@Override
	public void AvnCommGetEnterpriseContacts() {
		if (mCommService == null) {	// 非会议版: 未登录会议服务器
			return;
		}
		mCommService.GetEnterpriseContacts(mCommService.userId);
	}

	@Override
	public void AvnCommGetContactGroup() {
		mCommService.GetContactGroup(mCommService.userId);
	}

	@Override
	public void AvnCommGetConfList(boolean isLoginTime) {
		// isLoginTime and lastAction are staged on the callback before the request so that the
		// reply handler sees them. A timeout check is started for the same action.
		mCallback.isLoginTime = isLoginTime;
		mCallback.lastAction = AvnCallLastAction.GetConfList;
		mCommService.startTimeoutCheckThread(AvnCallLastAction.GetConfList, 0);
		mCommService.GetConfList(mCommService.userId);
	}

	@Override
	public List<AvnCallbackCallBack.CreateConfInfo> getAvnCommConfList() {
		// Before startAvnComm this is a fresh empty list. After that it is the callback's own list
		// object, so later changes to it show through.
		return mCallback == null ? new ArrayList<AvnCallbackCallBack.CreateConfInfo>() : mCallback.curConfList;
	}

	@Override
	public void AvnCommGetConfDetail(int confId, String password) {
		// 输入的会议密码由 OnGetConfDetail 校验
		mCallback.inputConfPwd = password;
		// lastAction is set before each request so that the reply handler knows which request an
		// answer belongs to.
		mCallback.lastAction = AvnCallLastAction.GetConfDetail;
		mCommService.GetConfDetail(mCommService.userId, confId);
	}

	@Override
	public void getAvnCommEnterpriseContacts(ContactsRecord record) {
		// The record is left as it is until the callback holds an enterprise group id.
		if (mCallback == null || mCallback.enterpriseGroupId == null) {
			return;
		}
		// The arrays are handed over by reference, so the record shares them with the callback.
		record.groupLen = mCallback.enterpriseGroupLen;
		record.maxGroupChildLen = mCallback.enterpriseMaxGroupChildLen;
		record.groupId = mCallback.enterpriseGroupId;
		record.groupName = mCallback.enterpriseGroupName;
		record.childInGroupLen = mCallback.enterpriseChildInGroupLen;
		record.childId = mCallback.enterpriseChildUserId;
		record.childName = mCallback.enterpriseChildName;
		record.childMobile = mCallback.enterpriseChildMobile;
	}

	// 有好友的组在前, 空组在后
	@Override
	public void getAvnCommFriendsContacts(ContactsRecord record) {
		// The record is left as it is until friend group names are present on the callback.
		if (mCallback == null || mCallback.calUsingFriendGroupName == null) {
			return;
		}
		final AvnCallbackCallBack cb = mCallback;
		int emptyNum = 0;
		// Empty group names are counted up to the first null or the end of the array. With
		// nonEmptyGroupNum 3 and emptyGroupsName {"A", "B", null}, len is 5: slots 0 to 2 copy the
		// friend groups, and slots 3 and 4 hold A and B with zero-length member arrays.
		while (emptyNum < cb.emptyGroupsName.length && cb.emptyGroupsName[emptyNum] != null) {
			emptyNum++;
		}
		final int len = cb.nonEmptyGroupNum + emptyNum;
		record.groupLen = len;
		record.maxGroupChildLen = cb.friendsMaxGroupChildLen;
		record.groupName = new String[len];
		record.childInGroupLen = new int[len];
		record.childId = new String[len][];
		record.childName = new String[len][];
		record.childMobile = new String[len][];
		record.childState = new byte[len][];
		record.childIsSys = new int[len][];
		for (int i = 0; i < len; i++) {
			final boolean empty = i >= cb.nonEmptyGroupNum;
			record.groupName[i] = empty ? cb.emptyGroupsName[i - cb.nonEmptyGroupNum] : cb.calUsingFriendGroupName[i];
			record.childInGroupLen[i] = empty ? 0 : cb.friendsChildInGroupLen[i];
			record.childId[i] = empty ? new String[0] : cb.friendsChildId[i];
			record.childName[i] = empty ? new String[0] : cb.friendsChildName[i];
			record.childMobile[i] = empty ? new String[0] : cb.friendsChildMobile[i];
			record.childState[i] = empty ? new byte[0] : cb.friendsChildState[i];
			record.childIsSys[i] = empty ? new int[0] : cb.friendsChildIsSys[i];
		}
	}

	@Override
	public void AvnCommGetClickedSipNumber(String userId) {
		// Asks for the SIP number of one user (count 1).
		mCallback.lastAction = AvnCallLastAction.GetSelectedSipNumber;
		mCommService.GetSipNumber(mCommService.userId, 1, new String[] { userId });
	}

	// 会议中邀请: 先查被叫信息, OnGetCalleeUserInfo 再 InviteConfUser
	@Override
	public void AvnCommInviteUserInConf(byte[] mediaTypes, String[] userIds, String[] userNames, String[] displayNames, byte[] isSys) {
		final AvnCallbackCallBack cb = mCallback;
		// The query data is staged on the callback for the reply handler. queryedSipNumber gets
		// one slot per user for the numbers that come back.
		cb.queryNum = userIds.length;
		cb.queryUserMediaType = mediaTypes;
		cb.queryUserId = userIds;
		cb.queryUserName = userNames;
		cb.queryDisplayName = displayNames;
		cb.queryIsSys = isSys;
		cb.queryedSipNumber = new String[userIds.length];
		// isInConf true sends the reply down the in-conference invite path; both create paths set
		// it false.
		cb.isInConf = true;
		cb.lastAction = AvnCallLastAction.GetConfSipNumbers;
		mCommService.GetCalleeUserInfo(mCommService.userId, userNames, displayNames, userIds.length);
	}

	private void setConfInfo(short uiDuration, byte videoCodec, byte staticType, byte videoSize, byte switchMode,
			byte uiConfState, byte ucMaxMember, byte confType, String confTitle, String confStartTime, byte mediaType,
			String confPwd, String chairPwd) {
		// Writes into the callback's shared curcreateConfInfo object, which both create paths fill
		// before sending their request.
		final AvnCallbackCallBack.CreateConfInfo info = mCallback.curcreateConfInfo;
		info.uiDuration = uiDuration;
		info.videoCodec = videoCodec;
		info.staticType = staticType;
		info.videoSize = videoSize;
		info.switchMode = switchMode;
		info.uiConfState = uiConfState;
		info.ucMaxMember = ucMaxMember;
		info.confType = confType;
		info.confTitle = confTitle;
		info.confStartTime = confStartTime;
		info.mediaType = mediaType;
		info.normalPasswd = confPwd;
		info.chairmanPasswd = chairPwd;
	}

	// 创会: 下标0为创建者, 被叫从1开始; 查询结果到达后 OnGetCalleeUserInfo 调 CreateConf
	@Override
	public void fistQueryThenCreateConf(short uiDuration, byte videoCodec, byte staticType, byte videoSize, byte switchMode,
			byte uiConfState, byte ucMaxMember, byte confType, String confTitle, String confStartTime, byte mediaType,
			String confPwd, String chairPwd, byte chairmanMediaType, byte ucUserNum, boolean isAddSelfAsChairman,
			byte[] mediaTypes, String[] userIds, String[] userNames, String[] displayNames) {
		final AvnCallbackCallBack cb = mCallback;
		// The roster is emptied before a new conference is set up.
		mAvoConfMember.clearMemberList();
		setConfInfo(uiDuration, videoCodec, staticType, videoSize, switchMode, uiConfState, ucMaxMember, confType,
				confTitle, confStartTime, mediaType, confPwd, chairPwd);
		// n counts callees without the caller. With ucUserNum 4 and isAddSelfAsChairman, n is 3:
		// the result arrays get 4 slots, slot 0 holds the caller, slots 1 to 3 take userIds[0] to
		// userIds[2], and the lookup asks for 3 users.
		final int n = isAddSelfAsChairman ? ucUserNum - 1 : ucUserNum;
		cb.queryedSuccessUserId = new String[n + 1];
		cb.queryedSuccessUserName = new String[n + 1];
		cb.queryedSuccessDisplayName = new String[n + 1];
		cb.queryedSuccessSipNumber = new String[n + 1];
		cb.queryedSuccessMediaType = new byte[n + 1];
		cb.queryedSuccessUserIsSys = new byte[n + 1];
		cb.queryedSuccessUserId[0] = cb.userId;
		cb.queryedSuccessUserName[0] = mCommService.szName;
		cb.queryedSuccessDisplayName[0] = cb.userName;
		cb.queryedSuccessSipNumber[0] = cb.sipInfoSipNumber;
		cb.queryedSuccessMediaType[0] = chairmanMediaType;
		// The caller is marked with isSys 1; the callee isSys slots keep the default 0 of a new
		// byte array.
		cb.queryedSuccessUserIsSys[0] = 1;
		final String[] names = new String[n];
		final String[] displays = new String[n];
		for (int i = 0; i < n; i++) {
			cb.queryedSuccessUserId[i + 1] = userIds[i];
			cb.queryedSuccessUserName[i + 1] = names[i] = userNames[i];
			cb.queryedSuccessDisplayName[i + 1] = displays[i] = displayNames[i];
			// Callee SIP numbers start as empty strings, while the caller's is taken from
			// sipInfoSipNumber.
			cb.queryedSuccessSipNumber[i + 1] = "";
			cb.queryedSuccessMediaType[i + 1] = mediaTypes[i];
		}
		// storepos points past the filled slots, which here is n + 1.
		cb.storepos = n + 1;
		cb.isFirstChariman = (byte) (isAddSelfAsChairman ? 1 : 0);
		cb.isInConf = false;
		cb.lastAction = AvnCallLastAction.GetConfSipNumbers;
		mCommService.GetCalleeUserInfo(mCommService.userId, names, displays, n);
	}

	// 无被叫时直接创会
	@Override
	public void AvnCommCreateConf(short uiDuration, byte videoCodec, byte staticType, byte videoSize, byte switchMode,
			byte uiConfState, byte ucMaxMember, byte confType, String confTitle, String confStartTime, byte mediaType,
			String confPwd, String chairPwd, byte ucUserNum, String[] userIds, byte[] mediaTypes, String[] userNames,
			byte isFirstChairman, byte[] isSys) {
		final AvnCallbackCallBack cb = mCallback;
		mAvoConfMember.clearMemberList();
		setConfInfo(uiDuration, videoCodec, staticType, videoSize, switchMode, uiConfState, ucMaxMember, confType,
				confTitle, confStartTime, mediaType, confPwd, chairPwd);
		cb.isFirstChariman = isFirstChairman;
		cb.isInConf = false;
		cb.lastAction = AvnCallLastAction.CreateConf;
		// Sent with conference id -1. The caller's userId and SIP number each fill two parameter
		// slots, and userNames is passed twice.
		mCommService.CreateConf(-1, uiDuration, videoCodec, staticType, videoSize, switchMode, uiConfState, mediaType,
				ucMaxMember, confType, confTitle, confStartTime, cb.userId, cb.userId, cb.sipInfoSipNumber, confPwd,
				chairPwd, cb.sipInfoSipNumber, ucUserNum, userIds, mediaTypes, userNames, userNames, isFirstChairman, isSys);
	}

	@Override
	public void AvnCommDestroyConf(int confId) {
		mCommService.DestroyConf(mCommService.userId, confId);
	}

	// 入会: 邀请自己
	@Override
	public void AvnCommJoinConf(int confId, String chairId, byte mediaType, String password) {
		final AvnCallbackCallBack cb = mCallback;
		// The roster is emptied, curConfId is recorded and isInConf is set before the join request
		// goes out.
		mAvoConfMember.clearMemberList();
		cb.curConfId = confId;
		cb.isInConf = true;
		// Joining is sent as an invite of one user, the caller. The caller is flagged as chairman
		// (1) only when their userId equals chairId.
		mCommService.InviteConfUser(cb.userId, confId, 1, new String[] { cb.userId }, new byte[] { mediaType },
				new String[] { cb.sipInfoSipNumber }, new String[] { mCommService.szName },
				(byte) (cb.userId.equals(chairId) ? 1 : 0), password, new byte[] { 1 });
	}

	// 登录时把自己从残留的会议中踢出
	@Override
	public void AvnCommKickMySelf(int confId) {
		final AvnCallbackCallBack cb = mCallback;
		// Removes only the caller (count 1), whose own userId serves as both requester and target.
		mCommService.KickConfUser(cb.userId, confId, 1, new String[] { cb.userId }, new int[] { 1 },
				new String[] { cb.sipInfoSipNumber }, new String[] { mCommService.szName }, new byte[] { 1 });
	}

	/* ---------------- conference members (AvoConfMember) ---------------- */

	@Override
	public boolean isNewUserJoinAvoConf(String userId, String userName) {
		// These roster methods pass straight through to mAvoConfMember.
		return mAvoConfMember.isNewUserJoinAvoConf(userId, userName);
	}

	@Override
	public void addExitedUserFromAvoConfinfo(String userId, String userName) {
		mAvoConfMember.addexitedUserFromAvoConfinfo(userId, userName);
	}

	@Override
	public void delUserFromAvoConfinfo(String userId, String userName) {
		mAvoConfMember.delUserFromAvoConfinfo(userId, userName);
	}

	@Override
	public void setAllUserInAvoConfOffline() {
		mAvoConfMember.setAllUserInAvoConfOffline();
	}

	@Override
	public void addUserToAvoConfinfo(String userId, String userName, String sipNumber, String joinTime, int joinedDuration,
			byte userState, byte mediaType, int userRole, byte isSys) {
		mAvoConfMember.adduser(userId, userName, sipNumber, joinTime, joinedDuration, userState, mediaType, userRole, isSys);
	}

	@Override
	public void addInvitedUserToAvoConfinfo(String userId, String userName, String displayName, String sipNumber,
			byte mediaType, byte userRole, byte isSys) {
		mAvoConfMember.addInvitedUser(userId, userName, displayName, sipNumber, mediaType, userRole, isSys);
	}

	@Override
	public void addFailedUserToAvoConfinfo(String userId, String userName, String displayName, byte mediaType) {
		mAvoConfMember.addFailedUser(userId, userName, displayName, mediaType);
	}
}
