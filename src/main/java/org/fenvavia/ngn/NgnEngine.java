/*
 * Keeps one process-wide engine, created lazily as an Engine, that owns the configuration, SIP,
 * contact and history services. Each service is created on its first request while holding the
 * engine's lock. start loads contacts, then starts SIP and records SIP's result in mStarted. start
 * returns true without touching the services when already started, and stop does the same when
 * already stopped. The main activity reference is only stored here for other code to read.
 */
package org.fenvavia.ngn;

import android.app.Activity;
import android.util.Log;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnContactService;
import org.fenvavia.ngn.services.INgnHistoryService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.impl.NgnConfigurationService;
import org.fenvavia.ngn.services.impl.NgnContactService;
import org.fenvavia.ngn.services.impl.NgnHistoryService;
import org.fenvavia.ngn.services.impl.NgnSipService;

/**
 * 引擎: 全局唯一, 持有各服务 (实例总是 imsdroid 的 Engine)
 */
public class NgnEngine {
	private final static String TAG = NgnEngine.class.getCanonicalName();

	/**
	 * Set by the first getInstance call; the method is synchronized, so concurrent first calls
	 * still create one instance.
	 */
	private static NgnEngine sInstance;

	protected volatile boolean mStarted;
	protected Activity mMainActivity;

	private INgnConfigurationService mConfigurationService;
	private INgnSipService mSipService;
	private INgnContactService mContactService;
	private INgnHistoryService mHistoryService;

	public static synchronized NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new Engine();
		}
		return sInstance;
	}

	protected NgnEngine() {
	}

	public boolean start() {
		if (mStarted) {
			return true;
		}
		// Contacts load before SIP starts. A failed SIP start leaves mStarted false, so the next
		// start repeats both steps.
		getContactService().load();
		boolean success = getSipService().start();
		mStarted = success;
		Log.i(TAG, "engine started: " + success);
		return success;
	}

	public boolean stop() {
		if (!mStarted) {
			return true;
		}
		boolean success = getSipService().stop();
		// The flag is cleared even when SIP stop reports failure, so a later start runs fully
		// again.
		mStarted = false;
		Log.i(TAG, "engine stopped: " + success);
		return success;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void setMainActivity(Activity mainActivity) {
		mMainActivity = mainActivity;
	}

	public Activity getMainActivity() {
		return mMainActivity;
	}

	public synchronized INgnConfigurationService getConfigurationService() {
		if (mConfigurationService == null) {
			mConfigurationService = new NgnConfigurationService();
		}
		return mConfigurationService;
	}

	public synchronized INgnSipService getSipService() {
		if (mSipService == null) {
			mSipService = new NgnSipService();
		}
		return mSipService;
	}

	public synchronized INgnContactService getContactService() {
		if (mContactService == null) {
			mContactService = new NgnContactService();
		}
		return mContactService;
	}

	public synchronized INgnHistoryService getHistoryService() {
		if (mHistoryService == null) {
			mHistoryService = new NgnHistoryService();
		}
		return mHistoryService;
	}
}
