/*
 * Base Activity for app screens that ties each instance's lifecycle to ScreenService: a created
 * screen is registered, the resumed one becomes current and a destroyed one is removed. mId names
 * the instance, and an id passed in the launch intent under EXTRA_ID replaces the constructor's.
 * ScreenService.show, find and destroy locate screens by that id. A subclass returning true from
 * hasBack sends the back key through the service.
 */
package org.fenvavia.imsdroid.Screens;

import android.app.Activity;
import android.os.Bundle;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Services.IScreenService;
import org.fenvavia.imsdroid.Services.impl.ScreenService;

/**
 * 界面基类: 每个界面是一个 Activity, 由界面服务显示
 */
public abstract class BaseScreen extends Activity {
	/**
	 * Screen kinds, stored per instance in mType.
	 */
	public static enum SCREEN_TYPE {
		SPLASH_T,
		HOME_T,
		LOGIN_T,
		LOGO_SETTING_T,
		REGIST_T,
		PASSWORD_T,
		FIND_PASSWORD_T,
		MORE_T,
		SETTING_T,
		SMS_T,
		CONTACTS_T,
		CONTACTS_LIST_T,
		KEYPAD_T,
		INVITE_T,
		AV_T,
		CONFERENCE_T,
		CONFERENCE_CREATE_T,
		CONFERENCE_CONFEREE_T,
		CONFERENCE_SETTING_T,
		CONFERENCE_MEET_T,
	}

	protected String mId;
	protected SCREEN_TYPE mType;
	protected IScreenService mScreenService;

	protected BaseScreen(SCREEN_TYPE type, String id) {
		super();
		mType = type;
		mId = id;
		// Fetched in the constructor, before onCreate, so the Engine instance must exist when the
		// Activity is instantiated.
		mScreenService = getEngine().getScreenService();
	}

	protected void setTypeAndId(SCREEN_TYPE type, String id) {
		mType = type;
		mId = id;
	}

	public Engine getEngine() {
		return Engine.getInstance();
	}

	public String getId() {
		return mId;
	}

	// 是否自己处理返回键
	public boolean hasBack() {
		return false;
	}

	public boolean back() {
		return mScreenService.back();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面服务给的 id
		String id = getIntent() == null ? null : getIntent().getStringExtra(ScreenService.EXTRA_ID);
		// Without the extra the constructor's id stays, so a launch that carries no id keeps the
		// subclass default.
		if (id != null) {
			mId = id;
		}
		((ScreenService) mScreenService).onScreenCreated(this);
	}

	@Override
	protected void onResume() {
		// Marks this screen current after every resume, so back() finishes the most recently
		// resumed screen.
		super.onResume();
		((ScreenService) mScreenService).onScreenResumed(this);
	}

	/**
	 * Deregisters before super.onDestroy so the service drops this screen and clears it as
	 * current.
	 */
	@Override
	protected void onDestroy() {
		((ScreenService) mScreenService).onScreenDestroyed(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With hasBack true the back key goes to ScreenService.back, which finishes the current
		// screen rather than calling the platform default.
		if (hasBack()) {
			back();
		} else {
			super.onBackPressed();
		}
	}
}
