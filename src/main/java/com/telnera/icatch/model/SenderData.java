package com.telnera.icatch.model;

import org.fenvavia.ngn.model.NgnContact;

/**
 * 选中的联系人（短信收件人、会议成员）
 */
public class SenderData {
	public String displayName;
	public String phone;
	public String userId;
	public NgnContact contact;			// 手机联系人，其余为 null
	public byte mediaType;				// 1音频 3视频 99电话 100键盘视频 101键盘音频
	public int groupPosition = -1;
	public int childPosition = -1;
	public byte contactType;			// 0手机 1企业 2好友 3键盘
	public byte childState;				// 好友在线状态
	public byte isSys;
}
