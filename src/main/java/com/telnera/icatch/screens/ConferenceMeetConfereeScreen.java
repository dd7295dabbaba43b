/*
 * Lists the members of the running conference from AvoConfMember.confMemberList and copies that
 * list into ConferenceData. The list is rebuilt on every resume and whenever an
 * "updateconfereelistview" broadcast arrives. The static isInConference flag is shared across
 * screens: ConferenceScreen sets and clears it, AVScreen closes itself while it is set, and this
 * screen finishes on resume when it is false. The invite button resets the shared
 * ConferenceCreateData and opens the contact picker with MEET_TYPE and this screen as the return
 * target.
 */
package com.telnera.icatch.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.ConferenceData;

import java.util.ArrayList;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.services.AvoConfMember;

/**
 * 会议中的与会者列表，可邀请新成员
 */
public class ConferenceMeetConfereeScreen extends ConferenceBaseScreen {
	private static final String TAG = ConferenceMeetConfereeScreen.class.getCanonicalName();

	// 是否在会议中
	private static boolean isInConference = false;

	/**
	 * The adapter reads this copy, not the live member list, so rows stay consistent between
	 * refreshes.
	 */
	private final ArrayList<AvoConfMember.UserInfo> members = new ArrayList<AvoConfMember.UserInfo>();
	private MemberAdapter adapter;
	private BroadcastReceiver updateReceiver;

	public ConferenceMeetConfereeScreen() {
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_CONFEREE_T, TAG);
	}

	public static boolean getIsInConference() {
		return isInConference;
	}

	public static void setIsInConference(boolean inConference) {
		isInConference = inConference;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conference_conferee_screen);
		setTabButtonActive(confConfereeBtn);

		adapter = new MemberAdapter();
		((ListView) findViewById(R.id.conference_conferee_list)).setAdapter(adapter);

		// 邀请：选择联系人（确认类型 4）
		findViewById(R.id.conference_conferee_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConferenceCreateData data = ConferenceCreateData.getInstance();
				data.clear();
				data.setConfirmType(ConferenceCreateData.MEET_TYPE);
				data.setBackClass(ConferenceMeetConfereeScreen.class);
				mScreenService.show(ConferenceContactListScreen.class);
			}
		});

		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		};
		registerReceiver(updateReceiver, new IntentFilter("updateconfereelistview"), MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会议已结束
		if (!isInConference) {
			finish();
			return;
		}
		refresh();
	}

	@Override
	protected void onDestroy() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		super.onDestroy();
	}

	// 成员列表同步到 ConferenceData（邀请时据此判断是否已在会中）
	private void refresh() {
		ConferenceData confData = ConferenceData.getInstance();
		// Both lists are emptied first, so members who left disappear; when confMemberList is
		// null, both stay empty.
		members.clear();
		confData.delConferee();
		if (AvoConfMember.confMemberList != null) {
			members.addAll(AvoConfMember.confMemberList);
		}
		for (AvoConfMember.UserInfo user : members) {
			// ConferenceData is rebuilt from the same snapshot, so invite checks and the visible
			// rows agree.
			confData.addConferee(user.userId, user.userName, user.sipNumber, user.displayName,
					user.userRole, user.mediaType, user.isOnline, user.isSys);
		}
		// The redraw runs after ConferenceData is updated, keeping the list and the data store in
		// step.
		adapter.notifyDataSetChanged();
	}

	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row is reused as is; every field is reset below, so no values leak
				// from an earlier member.
				view = getLayoutInflater().inflate(R.layout.conference_conferee_item, null);
			}
			// When displayName is null, the member's userName is shown instead.
			AvoConfMember.UserInfo user = members.get(position);
			((TextView) view.findViewById(R.id.conference_conferee_name)).setText(
					user.displayName != null ? user.displayName : user.userName);
			// 0 离线，1 在线，2 呼叫中
			((TextView) view.findViewById(R.id.conference_isonline)).setText(user.isOnline == 1 ? R.string.user_online
					: user.isOnline == 2 ? R.string.string_call_outgoing : R.string.user_offline);
			return view;
		}
	}
}
