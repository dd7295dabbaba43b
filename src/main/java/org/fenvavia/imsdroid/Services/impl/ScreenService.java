/*
 * Switches screens by starting Activities with the target id in EXTRA_ID, and tracks the live
 * BaseScreen instances plus the most recently resumed one; BaseScreen's lifecycle callbacks keep
 * both up to date. show moves to the main thread when needed and picks a start context: the
 * current screen, else the main activity, else the application. It reorders an existing instance
 * to the front when one with the same class and id is alive. back, destroy and finishAll only call
 * finish; a screen leaves the list later in its own onDestroy, so the list can hold finishing
 * screens, which find and destroy skip.
 */
package org.fenvavia.imsdroid.Services.impl;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Main;
import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.imsdroid.Services.IScreenService;
import org.fenvavia.ngn.NgnApplication;
import org.lorlador.phone.category.ClassActivityFactory;
import org.lorlador.phone.category.ClassCreator;

/**
 * 界面服务: 以 startActivity/finish 切换界面, 记录存活的界面和当前界面
 */
public class ScreenService implements IScreenService {
	private final static String TAG = ScreenService.class.getCanonicalName();
	/**
	 * Intent extra key for the screen id; BaseScreen and DefaultScreen read the id back from it.
	 */
	public static final String EXTRA_ID = "id";

	private final List<BaseScreen> mScreens = new ArrayList<BaseScreen>();
	private BaseScreen mCurrentScreen;

	@Override
	public boolean show(Class<? extends Activity> cls) {
		// The default id is the class's canonical name, so repeated show(cls) calls target the
		// same instance.
		return cls != null && show(cls, cls.getCanonicalName());
	}

	@Override
	public boolean show(final Class<? extends Activity> cls, final String id) {
		if (cls == null) {
			return false;
		}
		// 只在主线程切换界面
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// An off-thread call re-posts itself and returns true at once, so true here means
			// queued, not shown.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					show(cls, id);
				}
			});
			return true;
		}
		// Falls back from a missing or finishing current screen to the main activity, then to the
		// application context.
		Context context = mCurrentScreen;
		if (context == null || mCurrentScreen.isFinishing()) {
			context = Engine.getInstance().getMainActivity();
		}
		if (context == null || ((Activity) context).isFinishing()) {
			context = NgnApplication.getContext();
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra(EXTRA_ID, id);
		// An alive instance with this class and id is brought forward by REORDER_TO_FRONT instead
		// of stacking a new one.
		if (find(cls, id)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		if (!(context instanceof Activity)) {
			// A non-Activity context such as the application can start an Activity only as a new
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Log.d(TAG, "show " + cls.getSimpleName() + " id=" + id);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean back() {
		BaseScreen screen = mCurrentScreen;
		if (screen == null) {
			return false;
		}
		// Returns true once finish is requested; the screen stays in mScreens until its onDestroy.
		screen.finish();
		return true;
	}

	@Override
	public boolean destroy(String id) {
		boolean found = false;
		// Loops over a copy so the list can change while screens are finished.
		for (BaseScreen screen : new ArrayList<BaseScreen>(mScreens)) {
			// A null id matches nothing, and screens already finishing are skipped, so a repeat
			// call returns false for them.
			if (id != null && id.equals(screen.getId()) && !screen.isFinishing()) {
				screen.finish();
				found = true;
			}
		}
		return found;
	}

	@Override
	public BaseScreen getCurrentScreen() {
		return mCurrentScreen;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean bringToFront(int action, String[]... args) {
		// Only ACTION_SHOW_AVSCREEN is handled; every other action returns false.
		if (action != Main.ACTION_SHOW_AVSCREEN) {
			return false;
		}
		String sessionId = null;
		for (String[] arg : args) {
			// Each argument is a {key, value} pair and the last "session-id" wins; with none,
			// sessionId stays null, find never matches, and the AV screen keeps its constructor
			// id.
			if (arg.length == 2 && "session-id".equals(arg[0])) {
				sessionId = arg[1];
			}
		}
		return show((Class<? extends Activity>) ClassActivityFactory.classForCreator(ClassCreator.AV_CLASS), sessionId);
	}

	// 关闭所有界面 (退出)
	public void finishAll() {
		// Works on a copy for the same reason as destroy.
		for (BaseScreen screen : new ArrayList<BaseScreen>(mScreens)) {
			screen.finish();
		}
	}

	// 以下由 BaseScreen 的生命周期调用
	public void onScreenCreated(BaseScreen screen) {
		mScreens.add(screen);
	}

	public void onScreenResumed(BaseScreen screen) {
		// Not cleared on pause, so it names the last resumed screen until another resumes or it is
		// destroyed.
		mCurrentScreen = screen;
	}

	public void onScreenDestroyed(BaseScreen screen) {
		mScreens.remove(screen);
		// Cleared only when the destroyed screen is the current one.
		if (mCurrentScreen == screen) {
			mCurrentScreen = null;
		}
	}

	private boolean find(Class<? extends Activity> cls, String id) {
		for (BaseScreen screen : mScreens) {
			// Requires the exact class, not a subclass, plus an equal id and a screen that is not
			// finishing.
			if (screen.getClass() == cls && id != null && id.equals(screen.getId()) && !screen.isFinishing()) {
				return true;
			}
		}
		return false;
	}
}
