/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.UMFeedbackService): only the members the app calls.
 * No network: opening the feedback records that it was opened (count + log line); no replies ever arrive.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	// 新回复的提示方式（没有回复，仅保存）
	public static NotificationType replyNotification;
	// 打开反馈界面的次数
	public static int openCount;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		replyNotification = type;
	}

	public static void openUmengFeedbackSDK(Context context) {
		openCount++;
		Log.i(TAG, "feedback opened (" + openCount + ")");
	}
}
