/*
 * Lets the user pick several contacts and, on confirm, acts on the selection according to the
 * confirm type stored in the shared ConferenceCreateData singleton. Depending on that type it
 * sends SMS, opens the conferee screen, or invites the members into the running conference through
 * the engine's SIP service and opens the meeting screen. onCreate builds the ConferenceContact
 * list widget and registers a receiver for "updateUserStatus". Each onResume either reloads the
 * widget's selection from the singleton after 500 ms or, while in a conference, empties it. A wake
 * lock is held from onResume until onPause.
 */
package com.telnera.icatch.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.control.ConferenceContact;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.SenderData;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.IMSDroid;
import org.fenvavia.imsdroid.Screens.BaseScreen;

public class ConferenceContactListScreen extends CommonScreen implements
		ConferenceContact.ConferenceContactListener {

	private final static String TAG = ConferenceContactListScreen.class
			.getCanonicalName();

	/**
	 * Shared singleton, so senders stored here are seen by the other conference screens; onCreate
	 * fetches the same instance again.
	 */
	private ConferenceCreateData conferenceCreateData = ConferenceCreateData
			.getInstance();
	private ConferenceContact contact;
	private Button cancleBtn;
	private Button confirmBtn;
	/**
	 * Created and acquired in onResume only when null, and released and nulled in onPause, so at
	 * most one lock exists per resume.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy; the two must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private OnObtainContactReceiver friendErrCodeReceiver;

	public ConferenceContactListScreen() {
		super(BaseScreen.SCREEN_TYPE.CONTACTS_LIST_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(R.layout.contact_list_screen_title);
		setContentView(R.layout.contact_screen);
		findViewById(R.id.common_screen).setBackgroundColor(Color.WHITE);
		conferenceCreateData = ConferenceCreateData.getInstance();

		contact = new ConferenceContact(this);

		// Contact Tab
		ViewGroup contactScreen = (ViewGroup) findViewById(R.id.contact_screen);
		if (contact != null) {
			// Drops any earlier copy of the contact group so that addView below never attaches it
			// twice.
			contactScreen.removeView(contact.getContactGroup());
		}
		// Multiple selection; the mode and listener are set before initView and before the group
		// is attached.
		contact.setSingleChoice(false);
		contact.setListener(ConferenceContactListScreen.this);
		contact.initView();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contactScreen.addView(contact.getContactGroup(), lp);
		
		Log.d(TAG,ConferenceMeetConfereeScreen.getIsInConference()+"");
		
		cancleBtn = (Button) findViewById(R.id.contact_list_cancel);
		confirmBtn = (Button) findViewById(R.id.contact_list_confirm);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (SenderData sender : contact.getsenderListData()) {
					Log.d(TAG, "getsenderListData()   userId:"
							+ sender.userId + "   displayName:"
							+ sender.displayName + "   phone:" + sender.phone);
				}

				// An empty selection only shows a toast. Otherwise the selection is stored as SMS
				// senders before branching, so each branch sees it.
				if (contact.getsenderListData().size() > 0) {
					conferenceCreateData.setSmsSenders(contact
							.getsenderListData());
					if (conferenceCreateData.getConfirmType() == ConferenceCreateData.SMS_TYPE) {
						conferenceCreateData
								.sendSmsWithPhone(ConferenceContactListScreen.this);
					} else if (conferenceCreateData.getConfirmType() == ConferenceCreateData.CONFERENCE_TYPE) {
						if (ConferenceConfereeScreen.class != null) {
							mScreenService
									.show(ConferenceConfereeScreen.class);
						}
						// Shown first, then this screen is destroyed so it leaves the screen
						// stack.
						mScreenService.destroy(mId);
					} else if (conferenceCreateData.getConfirmType() == ConferenceCreateData.MEET_TYPE) {
						String [] QueryUserId;
					    String [] QueryUserName;
					    byte [] QueryUserMediaType;
					    String [] QueryDisplayName;
					    byte [] QueryUserIsSys;			
						
						// Counts the singleton's conference sender list, not the selection just
						// stored. Only types 1, 3, 100, 101 and 99 are copied, so unmatched
						// members leave trailing nulls and zeros; for example, types 1, 99, 3, 5
						// fill slots 0–2 as 1, 3, 99 and leave slot 3 empty.
						int count = conferenceCreateData.getConferenceCreateDataSenders().size();			
						QueryUserId=new String[count];
						QueryUserName=new String[count];
						QueryUserMediaType=new byte[count];
						QueryDisplayName=new String[count];
						QueryUserIsSys=new byte[count];
			
						// audio/video members first, then members of type 99
						int index=0;
						for (SenderData item : conferenceCreateData.getConferenceCreateDataSenders()) {
							if (item.mediaType == 1
									|| item.mediaType == 3
									|| item.mediaType == 100
									|| item.mediaType == 101) {
								QueryUserId[index]=item.userId;
							    QueryUserName[index]=item.phone;
							    QueryDisplayName[index]=item.displayName;
							    QueryUserMediaType[index]=item.mediaType;
							    QueryUserIsSys[index]=item.isSys;
							    Log.d(TAG, "tester item userId:" + item.userId 
										+ ". displayName:" + item.displayName
										+ ". phone:" + item.phone
										+ ". UserMediaType:" + item.mediaType
										+ ". isSys:" + item.isSys);
								index++;
							}
						}
					
						// Continues from the index left by the first pass, so type-99 members
						// follow the others.
						for (SenderData item : conferenceCreateData.getConferenceCreateDataSenders()) {
							if (item.mediaType == 99) {
								QueryUserId[index]=item.userId;
							    QueryUserName[index]=item.phone;
							    QueryDisplayName[index]=item.displayName;
							    QueryUserMediaType[index]=item.mediaType;
							    QueryUserIsSys[index]=item.isSys;
							    Log.d(TAG, "tester item userId:" + item.userId 
										+ ". displayName:" + item.displayName
										+ ". phone:" + item.phone
										+ ". UserMediaType:" + item.mediaType
										+ ". isSys:" + item.isSys);
							    index++;
							    
							}
						}					
						Engine engine = Engine.getInstance();
					    // The five arrays are parallel: index i describes the same member in each.
					    engine.getSipService().AvnCommInviteUserInConf(QueryUserMediaType,QueryUserId,QueryUserName,QueryDisplayName,QueryUserIsSys);
						mScreenService.show(ConferenceMeetScreen.class);
						mScreenService.destroy(mId);
					}
				} else {
					Toast.makeText(ConferenceContactListScreen.this,
							R.string.sms_address_alert, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		friendErrCodeReceiver = new OnObtainContactReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateUserStatus");
		registerReceiver(friendErrCodeReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(friendErrCodeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nulling the lock lets onResume create and acquire a new one.
		if ((mWakeLock != null) && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}

		// Hides the dial keyboard so it is not still open when the screen comes back.
		if (contact.getDialKeyboard().isShow()) {
			contact.getDialKeyboard().hideKeyboard();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		final PowerManager pm = IMSDroid.getPowerManager();
		if (pm != null) {
			if ((mWakeLock == null)) {
				// Full wake lock that also turns the screen on when acquired and keeps it on for a
				// short time after release.
				mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE,
						TAG);
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			}
		}
		
		if(!ConferenceMeetConfereeScreen.getIsInConference()){
			// Message 1 copies the singleton's conference senders into the widget once the delay
			// has passed.
			loadSmsDataHandler.sendMessageDelayed(
					loadSmsDataHandler.obtainMessage(1), 500);
		}else{
			if (contact != null){
				// While in a conference the widget's selection is emptied instead of reloaded.
				contact.removeAllSenders();
		}}

	    
	}

	@Override
	public boolean hasBack() {
		return true;
	}

	@Override
	public boolean back() {
		boolean ret = true;
		// With the dial keyboard open, back only hides it and destroys this screen; the back class
		// is not shown.
		if (contact.getDialKeyboard().isShow()) {
			contact.getDialKeyboard().hideKeyboard();
			mScreenService.destroy(mId);
		} else {
			if (conferenceCreateData.getBackClass() != null) {
				mScreenService.show(conferenceCreateData.getBackClass());
				// The singleton is cleared only for confirm types other than conference and
				// meeting, so those flows keep their members on the way back.
				if ((conferenceCreateData.getConfirmType() != ConferenceCreateData.CONFERENCE_TYPE) && (conferenceCreateData.getConfirmType() != ConferenceCreateData.MEET_TYPE)) {
					conferenceCreateData.clear();
				}
				mScreenService.destroy(mId);
			} else {
				// With no back class, this screen is destroyed first and the base class handles
				// the rest of the back navigation.
				mScreenService.destroy(mId);
				ret = super.back();
			}
		}

		return ret;
	}

	/**
	 * The listener callbacks below do nothing; confirm reads the selection directly from the
	 * widget.
	 */
	@Override
	public void addContact(SenderData senderData) {
	}

	@Override
	public void deleteContact(SenderData senderData) {
	}

	@Override
	public void singleModeWarn() {
		Toast.makeText(ConferenceContactListScreen.this,
				R.string.contact_single_warn, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void contains(SenderData senderData) {
	}

	// 初始化联系人数据Handler
	private Handler loadSmsDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 1 loads the selection from the singleton; what 2 refreshes the list after a
			// status broadcast.
			switch (msg.what) {

			case 1:
				for (SenderData item : conferenceCreateData.getConferenceCreateDataSenders()) {
					Log.d(TAG, "loadSmsDataHandler" + item.userId
							+ ". displayName:" + item.displayName
							+ ". phone:" + item.phone
							+ item.childPosition
							+ item.contact
							+ item.groupPosition
							+ item.contactType
							+ "mediaType" + item.mediaType);
				}
				if (contact != null) {
					contact.setsenderListData(conferenceCreateData
							.getConferenceCreateDataSenders());
				}
				break;
			case 2:
				if (contact != null) {
					contact.refreshContact(true);
				}
				break;

			default:
				Log.d(TAG, "in default");
			}
		}
	};

	// 用户状态注册广播
	public class OnObtainContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("updateUserStatus")) {
			    // A zero delay still queues the refresh, so it runs in a later pass of the main
			    // loop rather than inside onReceive.
			    loadSmsDataHandler.sendMessageDelayed(
						loadSmsDataHandler.obtainMessage(2), 0);
			}
		}

	}
}
