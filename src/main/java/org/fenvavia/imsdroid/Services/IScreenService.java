package org.fenvavia.imsdroid.Services;

import android.app.Activity;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 界面服务: 每个界面是一个 Activity
 */
public interface IScreenService {
	// 显示界面, id 为类名
	boolean show(Class<? extends Activity> cls);
	// 显示界面, id 作为 Intent 的 "id"; 已存在时提到前面
	boolean show(Class<? extends Activity> cls, String id);
	// 关闭当前界面
	boolean back();
	// 关闭该 id 的界面
	boolean destroy(String id);
	// 最后一个 onResume 的界面
	BaseScreen getCurrentScreen();
	// action 2: 显示通话界面, 参数 {"session-id", id}
	boolean bringToFront(int action, String[]... args);
}
