/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): only the members the app
 * calls. Nothing is sent anywhere; the calls are logged and the session setting kept.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static long sessionContinueMillis = 30000;

	// 崩溃统计：无网络版本只记录调用
	public static void onError(Context context) {
		Log.d(TAG, "onError registered for " + context.getPackageName());
	}

	// 在线参数：没有服务器，保持本地默认值
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: no online config, defaults kept");
	}

	public static void setSessionContinueMillis(long millis) {
		sessionContinueMillis = millis;
		Log.d(TAG, "session continue millis " + sessionContinueMillis);
	}
}
