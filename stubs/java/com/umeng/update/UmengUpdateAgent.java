/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): only the members the app calls.
 * No network: the update check always finds no update, so nothing pops up.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	// 检查更新：没有更新服务器，结果总是"没有更新"
	public static void update(Context context) {
		Log.i(TAG, "update check (onlyWifi=" + updateOnlyWifi + ", autoPopup=" + updateAutoPopup + "): no update");
	}
}
