/*
 * Hosts a three-tab contact picker in which each tab (mobile, company, friend) is a ContactState
 * object. This screen creates the current state and forwards its lifecycle and context-menu calls
 * to it. Switching tabs goes through setContactState, which shuts down the old state before
 * starting the new one and repaints the tab buttons. A broadcast receiver is registered in
 * onCreate and removed in onDestroy. It remembers the phone type from contact broadcasts and, when
 * a SIP number lookup succeeds, places an audio or audio-video call.
 */
package com.telnera.icatch.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.control.ContactCompanyState;
import com.telnera.icatch.control.ContactFriendState;
import com.telnera.icatch.control.ContactMobileState;
import com.telnera.icatch.control.ContactState;
import com.telnera.icatch.service.sip.MySipService;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.media.NgnMediaType;

public class ContactConferenceScreen extends CommonExtraScreen
{
	private static final String	TAG					= ContactConferenceScreen.class.getCanonicalName();

	private Button mobileBtn;
	private Button companyBtn;
	private Button friendBtn;

	private ContactState				state;
	private Type						type;
	
	/**
	 * Receives contact results. phoneType is a field, so a value read from one broadcast is still
	 * used when later broadcasts arrive.
	 */
	private onContactsUserResponseReceiver		contactsUserReceiver;
	private short								errorCode;
	private String								sipNumber;
	private int									phoneType;
	/**
	 * Values of phoneType that pick the call media. GETSIPNUMBERRESOPNSE is the contactsType value
	 * of a SIP number reply.
	 */
	public static final int       CONTACTENTERPRISE           = 1;
	public static final int       CONTACTFRIENDS              = 2;
	public static final int       GETSIPNUMBERRESOPNSE        = 3;
	public static final int       USERDONTREGISTERSIP         = 700;//用户未注册SIP
	public ContactConferenceScreen() {
		super(BaseScreen.SCREEN_TYPE.CONTACTS_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitleBar(R.layout.contact_conference_screen_title);
		
		mobileBtn		= (Button) findViewById(R.id.contact_conference_mobile_btn);
		companyBtn		= (Button) findViewById(R.id.contact_conference_company_btn);
		friendBtn		= (Button) findViewById(R.id.contact_conference_friend_btn);
		
		mobileBtn.setOnClickListener(viewOnClickListener);
		companyBtn.setOnClickListener(viewOnClickListener);
		friendBtn.setOnClickListener(viewOnClickListener);
		
		// The mobile tab is shown first; setContactState also runs its onCreate and onResume.
		this.setContactState(new ContactMobileState(this));
		contactsUserReceiver=new onContactsUserResponseReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("avncommContactsResultMsg");
		intentFilter.addAction("friendContactsPhoneType");
		intentFilter.addAction("companyContactsPhoneType");
		// Only senders holding MainActivity.BROADCAST_PERMISSION can reach this receiver.
		this.registerReceiver(contactsUserReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KeypadScreen.setShow_toast_flag(false);
		if (this.state != null) {
			this.state.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		if (this.state != null) {
			this.state.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (this.state != null) {
			this.state.onDestory();
		}
		if(null!=contactsUserReceiver){
			this.unregisterReceiver(contactsUserReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return this.state != null ? this.state.onContextItemSelected(item) : false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (this.state != null) {
			this.state.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
	/**
	 * A null state is ignored. The old state is paused and destroyed before the new one is created
	 * and resumed. type is derived from the concrete class, so a state of any other class keeps
	 * the previous type.
	 */
	public void setContactState(final ContactState state) {
		if (state != null) {
			if (this.state != null) {
				this.state.onPause();
				this.state.onDestory();
			}
			
			this.state = state;
			this.state.onCreate();
			this.state.onResume();
		
			if (state instanceof ContactMobileState) {
				this.type = Type.mobile;
			} else if (state instanceof ContactCompanyState) {
				this.type = Type.company;
			} else if (state instanceof ContactFriendState) {
				this.type = Type.friend;
			}
			
			this.changeSelectedBackground();
		}
	}
	
	/**
	 * 改变选中按钮的背景色
	 */
	private void changeSelectedBackground() {
		// Each button shows its "b" drawable when its tab is active and its "a" drawable
		// otherwise.
		mobileBtn.setBackgroundResource((this.type == Type.mobile ? R.drawable.top_state_1b : R.drawable.top_state_1a));
		companyBtn.setBackgroundResource((this.type == Type.company ? R.drawable.top_state_2b : R.drawable.top_state_2a));
		friendBtn.setBackgroundResource((this.type == Type.friend ? R.drawable.top_state_3b : R.drawable.top_state_3a));
	}
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(mobileBtn)) {
				// Tapping the active tab returns early, so its state is not torn down and rebuilt.
				if (type == Type.mobile) 
					return;
				setContactState(new ContactMobileState(ContactConferenceScreen.this));
			} else if (v.equals(companyBtn)) {
				if (type == Type.company)
					return;
				setContactState(new ContactCompanyState(ContactConferenceScreen.this));
			} else if (v.equals(friendBtn)) {
				if (type == Type.friend)
					return;
				setContactState(new ContactFriendState(ContactConferenceScreen.this));
			}
		}
	};
	
	public class onContactsUserResponseReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Phone-type broadcasts only record phoneType here. They still go on to the
			// contactsType switch below.
			if(intent.getAction().equals("companyContactsPhoneType")||intent.getAction().equals("friendContactsPhoneType")){
				phoneType=intent.getExtras().getInt("phoneType");
				Log.d(TAG, "phoneType:"+phoneType);
			}

			int type=intent.getExtras().getInt("contactsType");
			Log.d(TAG, "type:"+type);
			switch(type){
			case GETSIPNUMBERRESOPNSE:					//获取Sip号码
				errorCode = intent.getExtras().getShort("contactserrorcode");						
				// Zero means success. Example: phoneType 1 (CONTACTENTERPRISE) dials sipNumber
				// audio-only, and 2 (CONTACTFRIENDS) dials with video. Any other phoneType places
				// no call.
				if(errorCode==0) { 
					sipNumber=intent.getExtras().getString("sipnumber");
					Log.d(TAG, "sipNumber:"+sipNumber);
					if(phoneType==CONTACTENTERPRISE){
						MySipService.getInstance().makeCall(sipNumber, NgnMediaType.Audio);

					}
					if(phoneType==CONTACTFRIENDS){
						MySipService.getInstance().makeCall(sipNumber, NgnMediaType.AudioVideo);
					}
					
				}else{
                	// Both known phone types show the same toast; any other value shows nothing.
                	if(phoneType==CONTACTENTERPRISE)
                        Toast.makeText(ContactConferenceScreen.this,R.string.no_sip_response, Toast.LENGTH_SHORT).show();
                    else if(phoneType==CONTACTFRIENDS)
                        Toast.makeText(ContactConferenceScreen.this,R.string.no_sip_response, Toast.LENGTH_SHORT).show();
                }
			break;
			}
		}
		
	}
	
	/**
	 * Tracks the active tab, so clicks and button backgrounds do not have to inspect the state's
	 * class.
	 */
	private enum Type {
		mobile,
		company,
		friend;
	}
}
