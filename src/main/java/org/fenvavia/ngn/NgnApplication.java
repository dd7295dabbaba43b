/*
 * Application subclass that stores itself in a static field so any code can reach the application
 * Context and system services without one being passed in. The field is set in the constructor and
 * again in onCreate. The system-service getters need a created application and work once the
 * framework has attached it. The version getters fall back to "" and 0 when package info cannot be
 * read.
 */
package org.fenvavia.ngn;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * 应用基类: 全局 Context 与系统服务
 */
public class NgnApplication extends Application {
	private final static String TAG = NgnApplication.class.getCanonicalName();

	private static NgnApplication sInstance;

	public NgnApplication() {
		// Set in the constructor so getContext returns this instance as early as possible.
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static NgnApplication getInstance() {
		return sInstance;
	}

	// 在构造后即可用 (attach 之后才能取系统服务)
	public static Context getContext() {
		return sInstance;
	}

	public static AudioManager getAudioManager() {
		// Each call looks the service up again through the stored instance.
		return (AudioManager) sInstance.getSystemService(Context.AUDIO_SERVICE);
	}

	public static KeyguardManager getKeyguardManager() {
		return (KeyguardManager) sInstance.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static PowerManager getPowerManager() {
		return (PowerManager) sInstance.getSystemService(Context.POWER_SERVICE);
	}

	public static SensorManager getSensorManager() {
		return (SensorManager) sInstance.getSystemService(Context.SENSOR_SERVICE);
	}

	// 中兴机型的距离传感器不可靠
	public static boolean isBuggyProximitySensor() {
		// Upper-cases the manufacturer before matching, so "zte" or "Zte" also return true.
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase().contains("ZTE");
	}

	private static PackageInfo getPackageInfo() {
		try {
			return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
		} catch (Exception e) {
			Log.e(TAG, "no package info", e);
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		// A null versionName also becomes "".
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}
}
