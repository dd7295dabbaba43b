/*
 * Opens the SMS screen with an invitation text built from the invite_sms_content format and the
 * stored USER_ID. The text reaches the SMS screen through the shared ConferenceCreateData, set to
 * SMS_TYPE with the invite flag and this screen as the return target. In the conference build the
 * more tab is highlighted instead of the invite tab.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.model.ConferenceCreateData;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 邀请好友使用：编辑邀请短信（内容只读），选择收件人后发送
 */
public class InviteScreen extends CommonExtraScreen {
	private static final String TAG = InviteScreen.class.getCanonicalName();

	public InviteScreen() {
		super(BaseScreen.SCREEN_TYPE.INVITE_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(R.layout.invite_screen_title);
		setContentView(R.layout.invite_screen1);
		// 会议版从“更多”进入
		setTabButtonActive(MainActivity.isConference() ? moreTabButton : inviteTabButton);

		findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String smsInviteContent = String.format(getString(R.string.invite_sms_content),
						getEngine().getConfigurationService().getString(MyConfiguration.USER_ID, ""));

				// SmsData 与 ConferenceCreateData 共用同一份数据
				ConferenceCreateData smsData = ConferenceCreateData.getInstance();
				// The shared data is cleared first, so recipients or settings from an earlier SMS
				// or conference flow do not carry over.
				smsData.clear();
				smsData.setBackClass(InviteScreen.class);
				smsData.setSmsContent(smsInviteContent);
				smsData.setConfirmType(ConferenceCreateData.SMS_TYPE);
				// The content, type and invite flag are all set before the SMS screen is shown,
				// which reads them from the shared instance.
				smsData.setInviteSms(true);
				mScreenService.show(SmsScreen.class);
			}
		});
	}
}
