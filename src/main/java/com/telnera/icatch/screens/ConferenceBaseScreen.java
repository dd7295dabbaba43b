/*
 * Gives in-conference screens a three-tab bar that is part of each content layout. After
 * CommonScreen swaps in the content, the overridden setContentView looks up the meeting, conferee
 * and settings tabs and points them at one listener. That listener shows the matching screen
 * unless the tapped tab is already active.
 */
package com.telnera.icatch.screens;

import android.view.View;

import com.telnera.icatch.R;
import com.telnera.icatch.views.TabButton;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 会议中的界面：会议、与会者、设置 三个标签（conference_tab_bar 包含在内容布局中）
 */
public class ConferenceBaseScreen extends CommonScreen {

	protected TabButton confMeetBtn;
	protected TabButton confConfereeBtn;
	protected TabButton confSettingBtn;

	protected ConferenceBaseScreen(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Looked up again on every setContentView call, because each new content layout brings its
		// own tab bar; a layout without these ids leaves the fields null and the following lines
		// throw.
		confMeetBtn = (TabButton) findViewById(R.id.conference_screen_tab_meet);
		confConfereeBtn = (TabButton) findViewById(R.id.conference_screen_tab_conferee);
		confSettingBtn = (TabButton) findViewById(R.id.conference_screen_tab_setting);

		confMeetBtn.setOnClickListener(tabClickListener);
		confConfereeBtn.setOnClickListener(tabClickListener);
		confSettingBtn.setOnClickListener(tabClickListener);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((TabButton) v).isActive()) {
				return;
			}
			if (v.equals(confMeetBtn)) {
				mScreenService.show(ConferenceMeetScreen.class);
			} else if (v.equals(confConfereeBtn)) {
				mScreenService.show(ConferenceMeetConfereeScreen.class);
			} else if (v.equals(confSettingBtn)) {
				mScreenService.show(ConferenceSettingScreen.class);
			}
		}
	};

	@Override
	public boolean hasBack() {
		return true;
	}
}
