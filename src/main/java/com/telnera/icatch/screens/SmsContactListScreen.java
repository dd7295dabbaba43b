/*
 * Lets the user pick several SMS recipients from an SmsContact list backed by the shared SmsData
 * singleton. Each onResume builds a fresh SmsContact widget, attaches it to the contact_screen
 * container and, half a second later, fills it with the senders already stored in SmsData. Confirm
 * writes the chosen senders back into SmsData and then, depending on SmsData's confirm type,
 * either sends the SMS directly or opens a conferee screen; an empty selection only shows a toast.
 * Back first closes the dial keyboard if it is showing, and otherwise returns to the screen stored
 * as SmsData's back class.
 */
package com.telnera.icatch.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnera.icatch.R;
import com.telnera.icatch.control.SmsContact;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.SenderData;
import com.telnera.icatch.model.SmsData;

import org.fenvavia.imsdroid.Screens.BaseScreen;

public class SmsContactListScreen extends CommonScreen implements SmsContact.SmsContactListener{

	private static final String TAG = SmsContactListScreen.class.getCanonicalName();
	
	/**
	 * Singleton shared with the other SMS and conference screens; this screen reads the stored
	 * senders from it and writes the confirmed selection back.
	 */
	private SmsData smsData;
	/**
	 * Replaced by a new widget on every onResume.
	 */
	private SmsContact contact;
	
	private Handler loadSmsDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs from the delayed message posted in onResume, after the new widget has been
			// built and added to the layout.
			if(contact != null) contact.setSendersData(smsData.getSmsSenders());
		}
	};
	
	
	public SmsContactListScreen() {
		super(BaseScreen.SCREEN_TYPE.CONTACTS_LIST_T, TAG);
		smsData = SmsData.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleBar(R.layout.contact_list_screen_title);
		setContentView(R.layout.contact_screen);
		findViewById(R.id.common_screen).setBackgroundColor(Color.WHITE);
		
		
		findViewById(R.id.contact_list_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contact.getSendersData().size() > 0){
					// Stored before branching so that sendSmsWithPhone or the conferee screen
					// shown next reads the current selection.
					smsData.setSmsSenders(contact.getSendersData());
					// confirm type: 1 = invite by sms, 3 = conference conferees, 4 = meeting conferees
					if(smsData.getConfirmType() == ConferenceCreateData.SMS_TYPE)  smsData.sendSmsWithPhone(SmsContactListScreen.this);
					else if(smsData.getConfirmType() == ConferenceCreateData.CONFERENCE_TYPE) mScreenService.show(ConferenceConfereeScreen.class);
					else if(smsData.getConfirmType() == ConferenceCreateData.MEET_TYPE) mScreenService.show(ConferenceMeetConfereeScreen.class);
				}else {
					// Reached when nothing is selected at click time.
					Toast.makeText(SmsContactListScreen.this, R.string.sms_address_alert, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.contact_list_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		if(contact.getDialKeyboard().isShow()) contact.getDialKeyboard().hideKeyboard();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ViewGroup parent = (ViewGroup)findViewById(R.id.contact_screen);
		// Detaches the previous widget's view first, so repeated resumes leave only one contact
		// group in the container.
		if(contact != null)parent.removeView(contact.getContactGroup());
		
		contact = new SmsContact(this);
		// False allows several contacts to be chosen; singleModeWarn is the listener hook for
		// single-choice mode.
		contact.setSingleChoice(false);
		contact.setListener(this);
		contact.initView();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(contact.getContactGroup(), params);
		// Fires about 500 ms later on this handler, after initView and addView above have already
		// run.
		loadSmsDataHandler.sendMessageDelayed(loadSmsDataHandler.obtainMessage(), 500);
	}

	@Override
	public boolean hasBack() {
		return true;
	}

	@Override
	public boolean back() {
		boolean result = true;
		// Hiding the keyboard consumes the back press; navigation happens only on a press made
		// while the keyboard is hidden.
		if(contact.getDialKeyboard().isShow()) contact.getDialKeyboard().hideKeyboard();
		else if(smsData.getBackClass() != null){
			mScreenService.show(smsData.getBackClass());
			// SmsData is kept for the conference and meeting types and cleared for any other type,
			// for example SMS_TYPE.
			if(smsData.getConfirmType() != ConferenceCreateData.CONFERENCE_TYPE 
					&& smsData.getConfirmType() != ConferenceCreateData.MEET_TYPE)smsData.clear();
		}else result = super.back();
		return result;
	}

	@Override
	public void addContact(SenderData senderData) {
		
	}

	@Override
	public void contains(SenderData senderData) {
		
	}

	@Override
	public void deleteContact(SenderData senderData) {
		
	}

	@Override
	public void singleModeWarn() {
		Toast.makeText(this, R.string.contact_single_warn, Toast.LENGTH_SHORT).show();
	}

}
