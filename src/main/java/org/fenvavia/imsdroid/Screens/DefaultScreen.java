/*
 * Placeholder Activity for a framework screen kind: on create it asks ClassActivityFactory for the
 * app's class for its creator type, shows it through the screen service, then always finishes
 * itself. When the factory returns this same class nothing is shown and the activity just closes.
 * The incoming EXTRA_ID is forwarded unless it is missing or equals this class's canonical name,
 * the default id show(cls) gives.
 */
package org.fenvavia.imsdroid.Screens;

import android.app.Activity;
import android.os.Bundle;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Services.IScreenService;
import org.fenvavia.imsdroid.Services.impl.ScreenService;
import org.lorlador.phone.category.ClassActivityFactory;

/**
 * 框架缺省界面: 不自己显示, 转到本应用对应的界面 (ClassActivityFactory) 后关闭
 */
abstract class DefaultScreen extends Activity {
	private final int mCreatorType;

	DefaultScreen(int creatorType) {
		mCreatorType = creatorType;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<? extends Activity> cls = (Class<? extends Activity>) ClassActivityFactory.classForCreator(mCreatorType);
		// Skipping the same class stops the placeholder from relaunching itself.
		if (cls != getClass()) {
			IScreenService screenService = Engine.getInstance().getScreenService();
			String id = getIntent().getStringExtra(ScreenService.EXTRA_ID);
			// E.g. a launch by show(ScreenAV.class) carries ScreenAV's canonical name, so the
			// target opens with its own class name as id; any other id, such as a session id,
			// passes through.
			if (id == null || id.equals(getClass().getCanonicalName())) {
				screenService.show(cls);
			} else {
				screenService.show(cls, id);
			}
		}
		// Runs on every path, so this activity never stays on screen.
		finish();
	}
}
