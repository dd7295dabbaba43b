/*
 * Backs an expandable list of contact groups whose child rows show a name, an online-state icon
 * and phone and video buttons. groups and children are parallel lists indexed by group position:
 * children.get(g) holds the rows under groups.get(g). Rows are read through the map keys
 * "group_name", "child_name", "child_type" (a ContactOnlineType) and "child_video_button_useful".
 * Both buttons report through the one OnChildClickListener with the group and child positions, and
 * only the View argument tells them apart. The adapter keeps the caller's lists by reference, so
 * caller edits appear after notifyDataSetChanged.
 */
package com.telnera.icatch.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnera.icatch.R;

import java.util.List;
import java.util.Map;

/**
 * 企业/好友联系人分组列表，子项带电话、视频两个按钮
 */
public class ContactExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * 在线状态，对应 ContactsRecord.childState【0离线 1隐身 2忙碌 3在线 4离开】
	 */
	public enum ContactOnlineType {
		/**
		 * Declaration order does not follow the numeric state codes, so convert through
		 * valueOf(int), never by ordinal.
		 */
		ONLINE, BUSY, LEAVE, HIDE, OFFLINE;

		/**
		 * Overload beside the enum's own valueOf(String): maps a numeric state to a constant, and
		 * any value outside 1..4, including 0 and negatives, becomes OFFLINE.
		 */
		public static ContactOnlineType valueOf(int state) {
			switch (state) {
			case 1:
				return HIDE;
			case 2:
				return BUSY;
			case 3:
				return ONLINE;
			case 4:
				return LEAVE;
			default:
				return OFFLINE;
			}
		}

		// 状态图标
		int getImage() {
			// Each state maps to a platform presence drawable; OFFLINE falls to the default
			// branch.
			switch (this) {
			case ONLINE:
				return android.R.drawable.presence_online;
			case BUSY:
				return android.R.drawable.presence_busy;
			case LEAVE:
				return android.R.drawable.presence_away;
			case HIDE:
				return android.R.drawable.presence_invisible;
			default:
				return android.R.drawable.presence_offline;
			}
		}
	}

	/**
	 * Called for both the phone and the video button; the clicked View is the only way to tell
	 * which one was pressed.
	 */
	public interface OnChildClickListener {
		public void onPhoneClick(View view, int groupPosition, int childPosition);
	}

	private LayoutInflater inflater;
	private List<Map<String, String>> groups;
	private List<List<Map<String, Object>>> children;
	private OnChildClickListener listener;

	public ContactExpandableListAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, Object>>> children) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	public void setOnChildClickListener(OnChildClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children must have an entry for every group position, or this lookup fails.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions only, so they repeat across groups; hasStableIds returns false
		// to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGroupView(inflater, groups.get(groupPosition), isExpanded, convertView);
	}

	/**
	 * 分组行（AddContactExpandableListAdapter 共用）
	 */
	static View getGroupView(LayoutInflater inflater, Map<String, String> group, boolean isExpanded, View convertView) {
		// Static so the add-contact adapter can build the same group row from its own inflater and
		// data.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.contact_conference_group, null);
		((TextView) view.findViewById(R.id.contact_conference_group_name)).setText(group.get("group_name"));
		ImageView image = (ImageView) view.findViewById(R.id.contact_conference_group_image);
		// One arrow drawable is rotated instead of swapped: 0 degrees when expanded, 180 when
		// collapsed.
		image.setImageResource(R.drawable.contact_expand_up);
		image.setRotation(isExpanded ? 0 : 180);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// child_type must hold a ContactOnlineType, because its icon is taken with a cast.
		Map<String, Object> child = children.get(groupPosition).get(childPosition);
		View view = convertView != null ? convertView : inflater.inflate(R.layout.contact_conference_item, null);
		((TextView) view.findViewById(R.id.contact_conference_name)).setText((String) child.get("child_name"));
		((ImageView) view.findViewById(R.id.contact_conference_type_image)).setImageResource(
				((ContactOnlineType) child.get("child_type")).getImage());
		// One listener serves both buttons and captures this bind's positions; recycled rows get a
		// fresh listener on every getChildView call, so clicks report the row currently shown.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhoneClick(v, groupPosition, childPosition);
				}
			}
		};
		view.findViewById(R.id.contact_conference_phone_button).setOnClickListener(click);
		View video = view.findViewById(R.id.contact_conference_video_button);
		video.setOnClickListener(click);
		// Boolean.TRUE.equals treats a missing or non-Boolean value as false, which disables the
		// video button.
		video.setEnabled(Boolean.TRUE.equals(child.get("child_video_button_useful")));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
