/*
 * Shows one audio or video call. The screen id is parsed as the session id, and the session's
 * media type chooses between audio and video layouts. An AVState object draws the current phase
 * into the title, content and bottom slots through the setAv methods. Invite broadcasts for this
 * session move the phase to in-call or terminated. switchState destroys the old state before it
 * creates and resumes the new one. Back hangs up an active call and closes the screen.
 */
package com.telnera.icatch.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.control.AVInCallAudio;
import com.telnera.icatch.control.AVState;
import com.telnera.icatch.control.AVTerminatingAudio;
import com.telnera.icatch.control.AVTerminatingVideo;
import com.telnera.icatch.control.AVTryingAudio;
import com.telnera.icatch.control.AVTryingVideo;
import com.telnera.icatch.control.AVWaitingAudio;
import com.telnera.icatch.control.AVWaitingVideo;
import com.telnera.icatch.model.ConferenceCreateData;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnInviteSession.InviteState;

/**
 * 音视频通话界面：界面 id 为通话会话 id，按通话状态切换 AVState
 */
public class AVScreen extends BaseScreen {
	private static final String TAG = AVScreen.class.getCanonicalName();

	private NgnAVSession mAVSession;
	private boolean mIsVideoCall;
	private AVState state;
	private InviteState stateType;
	private BroadcastReceiver mBroadCastRecv;

	public AVScreen() {
		super(BaseScreen.SCREEN_TYPE.AV_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A non-numeric id leaves the session null, so the screen closes just below.
			mAVSession = NgnAVSession.getSession(Long.parseLong(mId));
		} catch (NumberFormatException e) {
			mAVSession = null;
		}
		// 会话已结束，或会议呼入由会议界面接听
		if (mAVSession == null || ConferenceMeetConfereeScreen.getIsInConference()) {
			finish();
			return;
		}
		mIsVideoCall = mAVSession.getMediaType() == NgnMediaType.AudioVideo
				|| mAVSession.getMediaType() == NgnMediaType.Video;
		setContentView(R.layout.av_screen);

		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
				// Events for other sessions are ignored, and so are events that arrive once the
				// screen is finishing.
				if (args == null || args.getSessionId() != mAVSession.getId() || isFinishing()) {
					return;
				}
				if (args.getEventType() == NgnInviteEventTypes.CONNECTED) {
					switchState(InviteState.INCALL, null);
				} else if (args.getEventType() == NgnInviteEventTypes.TERMINATED) {
					switchState(InviteState.TERMINATED, args.getPhrase());
				}
			}
		};
		registerReceiver(mBroadCastRecv, new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT), MainActivity.BROADCAST_PERMISSION, null);

		// The first phase comes from the session's current state, so a screen opened mid-call
		// starts in the matching phase.
		switchState(mAVSession.getState(), "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// state stays null when onCreate returned early; after the first switchState the new state
		// is resumed twice, once there and once here.
		if (state != null) {
			state.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (state != null) {
			state.onDestory();
			state = null;
		}
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		super.onDestroy();
	}

	// 呼入等待、呼出中、通话中、结束
	private void switchState(InviteState newState, String reason) {
		// Session states collapse into four phases: TERMINATING counts as TERMINATED, and anything
		// other than INCOMING, INCALL or TERMINATED becomes INPROGRESS, which takes the default
		// trying state.
		if (newState == InviteState.TERMINATING) {
			newState = InviteState.TERMINATED;
		} else if (newState != InviteState.INCOMING && newState != InviteState.INCALL
				&& newState != InviteState.TERMINATED) {
			newState = InviteState.INPROGRESS;
		}
		// A repeated phase, such as a second TERMINATED event, keeps the existing state and its
		// original reason.
		if (newState == stateType) {
			return;
		}
		stateType = newState;
		// The old state is torn down before its replacement is built, so only one state is live at
		// a time.
		if (state != null) {
			state.onDestory();
		}
		switch (newState) {
		case INCOMING:
			state = mIsVideoCall ? new AVWaitingVideo(this) : new AVWaitingAudio(this);
			break;
		case INCALL:
			state = new AVInCallAudio(this);
			break;
		case TERMINATED:
			state = mIsVideoCall ? new AVTerminatingVideo(this, reason) : new AVTerminatingAudio(this, reason);
			break;
		default:
			state = mIsVideoCall ? new AVTryingVideo(this) : new AVTryingAudio(this);
			break;
		}
		// The state is resumed right away because the activity is already running when events
		// arrive.
		state.onCreate();
		state.onResume();
	}

	public NgnAVSession getAVSession() {
		return mAVSession;
	}

	public String getRemoteDisplayName() {
		// A phone number known to ConferenceCreateData for the remote URI is preferred; otherwise
		// the raw URI is shown.
		String uri = mAVSession.getRemotePartyUri();
		String phone = ConferenceCreateData.getInstance().getPhone(uri);
		return phone != null ? phone : uri;
	}

	public void setAvTitleBar(int layoutResID) {
		inflateInto(R.id.av_title_layout, layoutResID);
	}

	public void setAvBottomBar(int layoutResID) {
		inflateInto(R.id.av_bottom_layout, layoutResID);
	}

	public View setAvContent(int layoutResID) {
		return inflateInto(R.id.av_content_layout, layoutResID);
	}

	private View inflateInto(int groupId, int layoutResID) {
		ViewGroup group = (ViewGroup) findViewById(groupId);
		// Each slot holds one layout, so a new phase replaces the old one. Because inflate
		// attaches to the group, it returns the group itself, not the inflated child.
		group.removeAllViews();
		return getLayoutInflater().inflate(layoutResID, group);
	}

	// 关闭通话界面
	public void terminateCall() {
		finish();
	}

	@Override
	public boolean hasBack() {
		return true;
	}

	// 返回即挂断
	@Override
	public boolean back() {
		// The session can be null here when onCreate finished early.
		if (mAVSession != null && mAVSession.isActive()) {
			mAVSession.hangUpCall();
		}
		finish();
		return true;
	}
}
