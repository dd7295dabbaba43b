/*
 * Entry Activity: on create it registers itself as the engine's main activity and asks the screen
 * service to show the splash class chosen by ClassActivityFactory. Its finish first closes every
 * screen the service tracks. exit posts engine stop and screen teardown to the main thread.
 */
package org.fenvavia.imsdroid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.fenvavia.imsdroid.Services.IScreenService;
import org.fenvavia.imsdroid.Services.impl.ScreenService;
import org.lorlador.phone.category.ClassActivityFactory;
import org.lorlador.phone.category.ClassCreator;

/**
 * 主 Activity: 注册为引擎的主界面, 显示启动界面
 */
public class Main extends Activity {
	private final static String TAG = Main.class.getCanonicalName();

	// IScreenService.bringToFront 的 action
	public static final int ACTION_NONE = 0;
	/**
	 * The one action ScreenService.bringToFront handles; any other value makes it return false.
	 */
	public static final int ACTION_SHOW_AVSCREEN = 2;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before show so the screen service can start the splash from it while no
		// screen is current.
		Engine.getInstance().setMainActivity(this);
		getScreenService().show((Class<? extends Activity>) ClassActivityFactory.classForCreator(ClassCreator.SPLASH_CLASS));
	}

	public IScreenService getScreenService() {
		return Engine.getInstance().getScreenService();
	}

	// 界面原寄于主 Activity 中: 主 Activity 结束时一并关闭
	@Override
	public void finish() {
		((ScreenService) getScreenService()).finishAll();
		super.finish();
	}

	// 退出: 停止引擎, 关闭所有界面
	public void exit() {
		// Posted to the main looper so stopping the engine and finishing activities happen on the
		// UI thread whichever thread calls exit.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A failed stop is only logged; screens are closed regardless.
				if (!Engine.getInstance().stop()) {
					Log.e(TAG, "Failed to stop engine");
				}
				((ScreenService) getScreenService()).finishAll();
				finish();
			}
		});
	}
}
