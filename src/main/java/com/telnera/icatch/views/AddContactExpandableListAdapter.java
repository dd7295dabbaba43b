/*
 * Draws each child row of a grouped contact picker from per-child maps: the contact name, an
 * online-state icon and an invite-method label. Both enums here are turned into labels, or into
 * the parent adapter's enum, by ordinal, so the order of their constants carries meaning.
 */
package com.telnera.icatch.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnera.icatch.R;

import java.util.List;
import java.util.Map;

/**
 * 选择会议成员/短信收件人的企业、好友分组列表，子项显示邀请方式（电话/语音/视频，是否选中）
 */
public class AddContactExpandableListAdapter extends ContactExpandableListAdapter {

	/**
	 * 在线状态，与 ContactExpandableListAdapter.ContactOnlineType 相同（顺序一致）
	 */
	public enum ContactOnlineType {
		ONLINE, BUSY, LEAVE, HIDE, OFFLINE;

		public static ContactOnlineType valueOf(int state) {
			// Delegates to the parent enum's valueOf(int) and reuses its ordinal, so the two enums
			// must list their states in the same order.
			return values()[ContactExpandableListAdapter.ContactOnlineType.valueOf(state).ordinal()];
		}
	}

	/**
	 * 邀请方式及是否选中
	 */
	public enum ContactSelsctedType {
		PHONE, AUDIO, VIDEO, PHONESELECTED, AUDIOSELECTED, VIDEOSELECTED
	}

	/**
	 * Indexed by ContactSelsctedType ordinal: AUDIOSELECTED, ordinal 4, shows "√ 语音".
	 */
	private static final String[] TYPE_TEXT = { "电话", "语音", "视频", "√ 电话", "√ 语音", "√ 视频" };

	private List<List<Map<String, Object>>> children;
	private Context context;

	public AddContactExpandableListAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, Object>>> children) {
		super(context, groups, children);
		this.context = context;
		this.children = children;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		Map<String, Object> child = children.get(groupPosition).get(childPosition);
		// Each child map must hold "child_type_image_id" as this class's ContactOnlineType and
		// "child__selseted_type" as a ContactSelsctedType; values of any other type fail the casts
		// below.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.addcontact_conference_item, null);
		((TextView) view.findViewById(R.id.contact_conference_name)).setText((String) child.get("child_name"));
		((ImageView) view.findViewById(R.id.contact_conference_type_image)).setImageResource(
				ContactExpandableListAdapter.ContactOnlineType.values()[
						((ContactOnlineType) child.get("child_type_image_id")).ordinal()].getImage());
		((TextView) view.findViewById(R.id.audio_video_phone)).setText(
				TYPE_TEXT[((ContactSelsctedType) child.get("child__selseted_type")).ordinal()]);
		return view;
	}
}
