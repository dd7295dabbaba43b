/*
 * Adds the bottom tab bar to the CommonScreen frame. onCreate makes the bar visible, looks up its
 * five buttons and routes them all to one listener. The listener ignores the tab that is already
 * active; otherwise the screen service shows the matching screen. For the contact and invite tabs
 * it picks the conference or the regular screen according to MainActivity.isConference(), and in
 * conference mode the invite tab is also relabelled. Subclasses call super.onCreate first and then
 * mark their own tab with setTabButtonActive.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.views.TabButton;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 带底部标签栏的界面：联系人、历史、拨号、邀请（会议版为会议）、更多
 */
public class CommonExtraScreen extends CommonScreen {

	public TabButton contactTabButton;
	protected TabButton historyTabButton;
	protected TabButton keypadTabButton;
	protected TabButton inviteTabButton;
	protected TabButton moreTabButton;

	protected CommonExtraScreen(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: CommonScreen.onCreate installs the layout that holds the tab bar, so
		// the lookups below would find nothing before it.
		super.onCreate(savedInstanceState);

		findViewById(R.id.common_screen_tab_bar).setVisibility(View.VISIBLE);
		contactTabButton = (TabButton) findViewById(R.id.common_screen_tab_contact);
		historyTabButton = (TabButton) findViewById(R.id.common_screen_tab_history);
		keypadTabButton = (TabButton) findViewById(R.id.common_screen_tab_keypad);
		inviteTabButton = (TabButton) findViewById(R.id.common_screen_tab_invite);
		moreTabButton = (TabButton) findViewById(R.id.common_screen_tab_more);

		// 会议版：邀请标签进入会议列表（邀请在“更多”中）
		if (MainActivity.isConference()) {
			((TextView) findViewById(R.id.common_screen_tab_invite_text)).setText(R.string.conf_meet);
		}

		contactTabButton.setOnClickListener(tabClickListener);
		historyTabButton.setOnClickListener(tabClickListener);
		keypadTabButton.setOnClickListener(tabClickListener);
		inviteTabButton.setOnClickListener(tabClickListener);
		moreTabButton.setOnClickListener(tabClickListener);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the current screen's tab does nothing, so that screen is not shown again.
			if (((TabButton) v).isActive()) {
				return;
			}
			if (v.equals(contactTabButton)) {
				mScreenService.show(MainActivity.isConference() ? ContactConferenceScreen.class : ContactScreen.class);
			} else if (v.equals(historyTabButton)) {
				mScreenService.show(HistoryScreen.class);
			} else if (v.equals(keypadTabButton)) {
				mScreenService.show(KeypadScreen.class);
			} else if (v.equals(inviteTabButton)) {
				mScreenService.show(MainActivity.isConference() ? ConferenceScreen.class : InviteScreen.class);
			} else if (v.equals(moreTabButton)) {
				mScreenService.show(MoreScreen.class);
			}
		}
	};

	@Override
	public boolean hasBack() {
		return true;
	}
}
