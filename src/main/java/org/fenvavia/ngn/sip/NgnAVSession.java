/*
 * Tracks audio/video calls built on a tinyWRAP CallSession and keeps each one in a static
 * observable map under its session id from construction until release. Outgoing sessions start
 * INPROGRESS; incoming ones start INCOMING and take the caller's URI from the stack session.
 * setState is the one place where a state change is published: it stamps the connect time on the
 * first INCALL, broadcasts an invite-event Intent, and on TERMINATED writes a call-history entry
 * and unregisters the session. Mute, rotation and video-sending are flags held here, while speaker
 * and camera requests go to the audio manager and NgnCameraProducer.
 */
package org.fenvavia.ngn.sip;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.media.NgnCameraProducer;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.NgnHistoryAVCallEvent;
import org.fenvavia.ngn.model.NgnHistoryEvent.StatusType;
import org.fenvavia.ngn.utils.NgnObservableHashMap;
import org.fenvavia.ngn.utils.NgnPredicate;
import org.fenvavia.tinyWRAP.ActionConfig;
import org.fenvavia.tinyWRAP.CallSession;
import org.fenvavia.tinyWRAP.InviteSession;

/**
 * Audio/video call session. Media (mute, speaker, camera, video) is plain state.
 */
public class NgnAVSession extends NgnInviteSession {
	/**
	 * Filled by the constructor and emptied by release, and each put or remove notifies the map's
	 * observers. A session that never reaches TERMINATED or a zero reference count stays here.
	 */
	private static final NgnObservableHashMap<Long, NgnAVSession> sSessions = new NgnObservableHashMap<Long, NgnAVSession>();

	private final CallSession mSession;
	private final NgnMediaType mMediaType;
	private final boolean mEventIncoming;
	private final long mCreateTime = System.currentTimeMillis();
	/**
	 * Zero until the state first becomes INCALL, and addHistory reads zero as "never connected".
	 */
	private long mStartTime;
	private boolean mHeld, mMute, mSendingVideo;
	private int mRotation;
	private Context mContext;
	private View mConsumerView, mProducerView;

	/**
	 * Registers itself before returning, under the stack session's id. A second session with the
	 * same id replaces the first in the map.
	 */
	private NgnAVSession(CallSession session, NgnMediaType mediaType, InviteState state, boolean incoming) {
		super(session.getId());
		mSession = session;
		mMediaType = mediaType;
		mState = state;
		mEventIncoming = incoming;
		// Video sending starts on for AudioVideo and Video media and off for Audio.
		mSendingVideo = isVideo();
		sSessions.put(mId, this);
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		return new NgnAVSession(new CallSession(sipStack), mediaType, InviteState.INPROGRESS, false);
	}

	// 栈收到的呼入
	public static NgnAVSession takeIncomingSession(CallSession session) {
		final NgnAVSession avSession = new NgnAVSession(session,
				session.isVideo() ? NgnMediaType.AudioVideo : NgnMediaType.Audio, InviteState.INCOMING, true);
		avSession.setRemotePartyUri(session.getRemoteUri());
		return avSession;
	}

	public static NgnObservableHashMap<Long, NgnAVSession> getSessions() {
		return sSessions;
	}

	public static int getSize() {
		return sSessions.size();
	}

	public static NgnAVSession getSession(long id) {
		return sSessions.get(id);
	}

	/**
	 * Scans a copy of the values in insertion order and returns the first match, or null when none
	 * matches.
	 */
	public static NgnAVSession getSession(NgnPredicate<NgnAVSession> predicate) {
		for (NgnAVSession session : sSessions.values()) {
			if (predicate.apply(session)) {
				return session;
			}
		}
		return null;
	}

	public static NgnAVSession getFirstActiveCallAndNot(final long id) {
		return getSession(new NgnPredicate<NgnAVSession>() {
			@Override
			public boolean apply(NgnAVSession session) {
				// Example: if session 5 is INCALL and held and session 7 is INCALL, id 9 gives 7
				// and id 7 gives null.
				return session.getId() != id && session.isActive() && !session.mHeld;
			}
		});
	}

	@Override
	protected void release() {
		sSessions.remove(mId);
	}

	public InviteSession getSession() {
		return mSession;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public boolean ismEventIncoming() {
		return mEventIncoming;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setContext(Context context) {
		mContext = context;
		// The cached views were built on the old context, so they are dropped and rebuilt on the
		// next preview call.
		mConsumerView = mProducerView = null;
	}

	// 状态变化: 记录并广播
	public void setState(InviteState state, NgnInviteEventTypes type, String phrase) {
		mState = state;
		if (state == InviteState.INCALL && mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
		}
		final Intent intent = new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(mId, type, mMediaType, phrase));
		NgnApplication.getContext().sendBroadcast(intent);
		// The broadcast goes out before history and release, and every TERMINATED writes one
		// history entry.
		if (state == InviteState.TERMINATED) {
			addHistory();
			release();
		}
	}

	private void addHistory() {
		final NgnHistoryAVCallEvent event = new NgnHistoryAVCallEvent(isVideo(), mRemotePartyUri);
		// An incoming call that never connected is Missed, an incoming call that connected is
		// Incoming, and any outgoing call is Outgoing.
		event.setStatus(mEventIncoming ? (mStartTime == 0 ? StatusType.Missed : StatusType.Incoming) : StatusType.Outgoing);
		// Example: a session created at t=1000 that never connected gets an entry running from
		// 1000 to now.
		event.setStartTime(mStartTime == 0 ? mCreateTime : mStartTime);
		event.setEndTime(System.currentTimeMillis());
		NgnEngine.getInstance().getHistoryService().addEvent(event);
	}

	private boolean isVideo() {
		return mMediaType == NgnMediaType.AudioVideo || mMediaType == NgnMediaType.Video;
	}

	public boolean makeCall(String validUri) {
		// Stored before dialing, so a failed call still records the callee in its history entry.
		mRemotePartyUri = validUri;
		if (mSession.call(validUri, isVideo())) {
			setState(InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS, "Call in progress");
			return true;
		}
		// A failed dial ends the session at once: the history entry is written and the session is
		// unregistered.
		setState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED, "Call failed");
		return false;
	}

	public boolean acceptCall() {
		return mSession.accept(new ActionConfig());
	}

	// 未接通的呼入拒绝, 其余挂断; 本地挂断即结束会话
	public boolean hangUpCall() {
		// In NONE, TERMINATING or TERMINATED it returns false without touching the stack.
		if (!isActive()) {
			return false;
		}
		final boolean ret = mState == InviteState.INCOMING ? mSession.reject(new ActionConfig())
				: mSession.hangup(new ActionConfig());
		// The state ends at TERMINATED whatever the stack returned, with two broadcasts sent in
		// this order.
		setState(InviteState.TERMINATING, NgnInviteEventTypes.TERMINATING, "Terminating dialog");
		setState(InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED, "Call Terminated");
		return ret;
	}

	public boolean holdCall() {
		// Overwritten by the stack's result, so a failed hold clears the held flag.
		mHeld = mSession.hold(new ActionConfig());
		return mHeld;
	}

	public boolean sendDTMF(int digit) {
		return mSession.sendDTMF(digit);
	}

	public void setOnMute(boolean mute) {
		mMute = mute;
	}

	public boolean isMicrophoneMute() {
		return mMute;
	}

	public void setSpeakerphoneOn(boolean on) {
		NgnApplication.getAudioManager().setSpeakerphoneOn(on);
	}

	public void pushBlankPacket() {
		// no real video encoder
	}

	public void toggleCamera() {
		NgnCameraProducer.toggleCamera();
	}

	public boolean isFrontFacingCameraEnabled() {
		return NgnCameraProducer.isFrontFacingCameraEnabled();
	}

	public void setRotation(int rot) {
		mRotation = rot;
	}

	public boolean isSendingVideo() {
		return mSendingVideo;
	}

	public void setSendingVideo(boolean sending) {
		mSendingVideo = sending;
	}

	// 远端视频
	public View startVideoConsumerPreview() {
		// Created once per context and only for video media. It is null when no context is set or
		// the call is audio.
		if (mConsumerView == null && mContext != null && isVideo()) {
			mConsumerView = new View(mContext);
		}
		return mConsumerView;
	}

	// 本地摄像头预览
	public View startVideoProducerPreview() {
		if (mProducerView == null && mContext != null && isVideo()) {
			mProducerView = new SurfaceView(mContext);
		}
		return mProducerView;
	}
}
