/*
 * Serves as the base for the conference creation tab screens. Subclasses call setContentView with
 * a layout holding the three tab buttons, cancel and confirm. setContentView binds those views and
 * their click handlers. Confirm rejects a chair password equal to the conference password.
 * Otherwise it orders the selected members by media type and converts their types when the info
 * screen's change flag is 1. It then asks the engine's SIP service to create the conference, with
 * a member query when there are members, shows the meeting screen and marks the app as in a
 * conference.
 */
package com.telnera.icatch.screens;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telnera.icatch.R;
import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.model.SenderData;
import com.telnera.icatch.views.TabButton;

import java.util.ArrayList;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Screens.BaseScreen;

public class ConferenceCreateBaseScreen extends CommonScreen {

	private final String TAG = ConferenceCreateBaseScreen.class
			.getCanonicalName();

	/**
	 * Only the value 2 is checked. In that case the change flag is reset before the conversion
	 * loop, so no member types are converted.
	 */
	public int LastScreen;
	protected TabButton confInfoBtn;
	protected TabButton confConfereeBtn;
	protected TabButton confAdvanceBtn;
	private ConferenceData confData;
	public ConfItemModel myConfModel;
	/**
	 * Reused on every confirm and cleared at its start, so members from an earlier attempt do not
	 * pile up.
	 */
	private ArrayList<SenderData> conferenceCreateSenders = new ArrayList<SenderData>();
	private Engine engine = Engine.getInstance();

	public ConferenceCreateBaseScreen(BaseScreen.SCREEN_TYPE type, String id) {
		super(type, id);
	}

	@Override
	public void setContentView(int layoutResID) {
		// super must run first so that findViewById searches the new layout.
		super.setContentView(layoutResID);
		confInfoBtn = (TabButton) findViewById(R.id.conference_create_screen_tab_info);
		confConfereeBtn = (TabButton) findViewById(R.id.conference_create_screen_tab_conferee);
		confAdvanceBtn = (TabButton) findViewById(R.id.conference_create_screen_tab_advance);

		setTitleBar(R.layout.conference_create_screen_title);

		confInfoBtn.setOnClickListener(viewClickListener);
		confConfereeBtn.setOnClickListener(viewClickListener);
		confAdvanceBtn.setOnClickListener(viewClickListener);

		View cancelBtn = findViewById(R.id.conference_create_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the type-change flag so that a later confirm does not convert member
				// types.
				ConferenceInfoScreen.setCHANGECONFERTYPE((byte) 0);
				back();
			}
		});

		View confirmBtn = findViewById(R.id.conference_create_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LastScreen == 2){
				ConferenceInfoScreen.setCHANGECONFERTYPE((byte) 0);}
				myConfModel = ConferenceData.getInstance().getNewConf();
				// Equal passwords only show a toast; nothing is created.
				if(!myConfModel.chairPwd.equals(myConfModel.confPwd)){
					confData = ConferenceData.getInstance();
					Log.d(TAG, "会议信息        confPwd["
							+ "***" + "]" +". chairPwd["+"***"+ "]"
							+ ". mediaType[" + myConfModel.mediaType
							+ "]" + "videoSizeIndex["+myConfModel.videoSizeIndex+"]" + " videoSplitIndex["+myConfModel.videoSplitIndex+"]"
							);
					short uiDuration=120;
					byte videoCodec=2;
					// Indices are shifted into the protocol's range: split index 0 gives
					// staticType 1, and size index 0 gives videoSize 2.
					byte staticType=(byte) (myConfModel.videoSplitIndex+1); //int 转换成 byte
					byte videoSize=(byte) (myConfModel.videoSizeIndex+2); //int 转换成 byte
					byte switchMode=1;//byte
					byte uiConfState=1;//byte
					byte ucMaxMember=10;//byte
					byte confType=1;
					String confTitle=myConfModel.confName;
					String confStartTime="2012-10-24 11:34:29";//String
					ConferenceData myconfData = ConferenceData.getInstance();
					myconfData.setConfPwd(myConfModel.confPwd);
					final ConferenceCreateData conferenceCreateData = ConferenceCreateData
							.getInstance();
					if (conferenceCreateSenders.size() > 0) {
						conferenceCreateSenders.clear();
					}
						
					// order members by media type: 1/3, then 100, 101, 99
					for (SenderData item : conferenceCreateData
							.getConferenceCreateDataSenders()) {
						if (item.mediaType == 1
								|| item.mediaType == 3) {
											conferenceCreateSenders.add(item);
						}
					
					}
					
					for (SenderData item : conferenceCreateData
							.getConferenceCreateDataSenders()) {
						if (item.mediaType == 100) {
									conferenceCreateSenders.add(item);
						}
					
					}
					
					for (SenderData item : conferenceCreateData
							.getConferenceCreateDataSenders()) {
						if (item.mediaType == 101) {
									conferenceCreateSenders.add(item);
						}
					
					}

					for (SenderData item : conferenceCreateData
							.getConferenceCreateDataSenders()) {
						if (item.mediaType == 99) {
									conferenceCreateSenders.add(item);
						}
					
					}
					
					// conference media type changed: convert members to match it
					for (SenderData item : conferenceCreateSenders) {
						if(ConferenceInfoScreen.getCHANGECONFERTYPE()==1){
							if(myConfModel.mediaType==1){
								if(item.mediaType==3){
									item.mediaType=1;
								}else if(item.mediaType==100){
									item.mediaType=101;
								}
							}else{
								if(item.mediaType==1){
									item.mediaType=3;
								}else if(item.mediaType==101){
									item.mediaType=100;
								}		
							}
						}
					}			
					ConferenceInfoScreen.setCHANGECONFERTYPE((byte) 0);
						byte ucUserNum=0;
						
						if(conferenceCreateData.isAddSelfAsChairman==true){
							// Counts one extra slot when self is added as chairman, and that last
							// slot is left unfilled; for example, 3 members plus self gives 4,
							// with slots 0–2 filled and slot 3 null or 0.
							ucUserNum=(byte)(conferenceCreateSenders.size()+1);
						}
						else{
							ucUserNum=(byte)conferenceCreateSenders.size();
						}
						if(ucUserNum>0){
							String [] QueryUserId=new String[ucUserNum];
							byte [] QueryUserMediaType=new byte[ucUserNum];
							String [] QueryUserName=new String[ucUserNum];
							String [] QueryDisplayName=new String [ucUserNum];
							if (conferenceCreateSenders.size() > 0) {
								int p = 0;
								for (SenderData item : conferenceCreateSenders) {
									QueryUserId[p]=item.userId;
									QueryUserName[p]=item.phone;
									QueryDisplayName[p]=item.displayName;
									QueryUserMediaType[p]=item.mediaType;
									p++;
								}
							}
							// Loops over the whole count, so the log includes the unfilled
							// chairman slot.
							for(int i=0;i<QueryUserMediaType.length;i++){
								Log.d(TAG, "发送联系人的信息          queryUserName["
										+ QueryUserName[i]+"]  queryUserId["+QueryUserId[i]+"]" +"  queryUserMediaType["+QueryUserMediaType[i]+"]"
										+ "  queryDisplayName["+QueryDisplayName[i]+"]"
										);
							}
							engine.getSipService().fistQueryThenCreateConf(uiDuration, videoCodec, staticType, videoSize, switchMode, uiConfState, ucMaxMember, confType, confTitle, confStartTime, myConfModel.mediaType, myConfModel.confPwd, myConfModel.chairPwd,myConfModel.chairmanMediaType, ucUserNum, conferenceCreateData.isAddSelfAsChairman, QueryUserMediaType, QueryUserId, QueryUserName, QueryDisplayName);
					
						}
						else{
							// With no members, one-element empty arrays are passed together with a
							// count of 0.
							String [] QueryUserId=new String[1];
							byte [] QueryUserMediaType=new byte[1];
							String [] QueryUserName=new String[1];
							byte [] QueryIsSys=new byte[1];
							engine.getSipService().AvnCommCreateConf(uiDuration, videoCodec, staticType, videoSize, switchMode, uiConfState, ucMaxMember, confType, confTitle, confStartTime, myConfModel.mediaType, myConfModel.confPwd, myConfModel.chairPwd,ucUserNum,QueryUserId, QueryUserMediaType, QueryUserName,(byte)0,QueryIsSys);
						}
						mScreenService.show(ConferenceMeetScreen.class);
						// The contact list screen reads this flag in onResume and clears its
						// selection instead of reloading it.
						ConferenceMeetConfereeScreen.setIsInConference(true);

						// confData is assigned in the password-check branch above, which is the
						// only path that reaches here.
						confData.delConferee();
            }else{
                Toast.makeText(getApplicationContext(), R.string.same_password,
                        Toast.LENGTH_SHORT).show();
            }
			}
		});
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tab that is already active opens nothing, so reselecting the current tab shows no
			// screen again.
			if (v.equals(confInfoBtn)) {
				if (!confInfoBtn.isActive()) {
					mScreenService.show(ConferenceInfoScreen.class);
				}

			} else if (v.equals(confConfereeBtn)) {
				if (!confConfereeBtn.isActive()) {
					mScreenService.show(ConferenceConfereeScreen.class);
				}

			} else if (v.equals(confAdvanceBtn)) {
				if (!confAdvanceBtn.isActive()) {
					mScreenService.show(ConferenceAdvanceScreen.class);
				}
			}
		}
	};

	public void setTabButtonActive(TabButton tabButton) {
		tabButton.setActive(true);
	}

	@Override
	public boolean hasBack() {
		return true;
	}

	@Override
	public boolean back() {
		// Always returns to the conference screen and reports the back press as handled, without
		// destroying this screen.
		mScreenService.show(ConferenceScreen.class);
		return true;
	}
}
