/*
 * Lets the user pick one contact and start a one-to-one audio or video call. An SmsContact view,
 * rebuilt on every resume, holds the selection. The call buttons first require exactly one
 * selected sender that is not the user's own ID. makeCall then either dials through MySipService
 * or, when a contact's number has no entry in ContactsHashMap, offers to send an SMS invitation
 * instead.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.control.SmsContact;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.ContactsHashMap;
import com.telnera.icatch.model.SenderData;
import com.telnera.icatch.service.sip.MySipService;

import java.util.ArrayList;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class ContactScreen extends CommonExtraScreen implements SmsContact.SmsContactListener
{
	private static final String TAG = ContactScreen.class.getCanonicalName();
	
	/**
	 * Replaced in every onResume, so the selection does not survive leaving the screen.
	 */
	private SmsContact contact;
	
	public ContactScreen() {
		super(BaseScreen.SCREEN_TYPE.CONTACTS_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitleBar(R.layout.contact_screen_title);
		super.setContentView(R.layout.contact_screen);
		super.findViewById(R.id.common_screen).setBackgroundColor(Color.WHITE);
		super.setTabButtonActive(contactTabButton);
		
		super.findViewById(R.id.audio_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// checkVIP runs first and guarantees exactly one sender. checkSelf and makeCall
				// both rely on that when they read element 0.
				if (checkVIP() && !checkSelf()) {
					setUnClickab(v);
					makeCall(contact.getsenderListData(), NgnMediaType.Audio);
				}
			}
		});
		
		super.findViewById(R.id.video_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (checkVIP() && !checkSelf()) {
					setUnClickab(v);
					makeCall(contact.getsenderListData(), NgnMediaType.AudioVideo);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (this.contact.getDialKeyboard().isShow()) {
			this.contact.getDialKeyboard().hideKeyboard();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The previous contact view is removed before the new one is added, so the container does
		// not hold two copies.
		final ViewGroup parent = (ViewGroup) super.findViewById(R.id.contact_screen);
		if (this.contact != null) {
			parent.removeView(this.contact.getContactGroup());
		}
		this.contact = new SmsContact(this);
		// The view itself allows multiple choice. The single-sender rule is enforced only when a
		// call button is pressed.
		this.contact.setSingleChoice(false);
		this.contact.setListener(this);
		this.contact.initView();
		
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(this.contact.getContactGroup(), params);
	}
	
	@Override
	public boolean back() {
		// An open dial keyboard takes the first back press, which only hides it.
		if (this.contact.getDialKeyboard().isShow()) {
			this.contact.getDialKeyboard().hideKeyboard();
			return true;
		}
		return super.back();
	}
	
	/**
	 * Returns true only for exactly one selected sender. Zero senders and more than one sender
	 * each show a different toast and stop the call.
	 */
	private boolean checkVIP() {
		if (this.contact.getsenderListData().size() == 0) {
			this.showNoSenderAlert();
			return false;
		}
		if (this.contact.getsenderListData().size() > 1) {
			Toast.makeText(ContactScreen.this, R.string.contact_single_warn, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	private boolean checkSelf() {
		if (this.contact.getsenderListData().size() == 1) {
			SenderData sender = contact.getsenderListData().get(0);
			// The user's own ID is read from configuration and compared with the sender's raw
			// phone field.
			String mySelf = this.getEngine().getConfigurationService().getString(MyConfiguration.USER_ID, "");
			if (sender.phone.equals(mySelf)) {
				Toast.makeText(ContactScreen.this, R.string.call_self, Toast.LENGTH_SHORT).show();
				return true;
			}			
		}
		return false;
	}
	
	private void makeCall(final ArrayList<SenderData> senders, final NgnMediaType type) {
		if (senders.size() > 1) {
			return;
		}
		
		final SenderData sender = senders.get(0);
		// A sender backed by a contact dials the contact's primary number; a sender typed by hand
		// dials its phone field.
		final String phoneNumber = sender.contact != null ? sender.contact.getPrimaryNumber() : sender.phone;
		if (sender.contact != null) {
			final ContactsHashMap contactsHashMap = ContactsHashMap.getInstance();
			// A contact whose number has no entry in the shared map gets an invitation instead of
			// a call. Hand-typed numbers skip this check and are dialed directly.
			if (!contactsHashMap.hasContent() || NgnStringUtils.isNullOrEmpty(contactsHashMap.getUir(phoneNumber))) {
				this.alertInviteMessage(sender.contact);
				return;
			}
		}
		MySipService.getInstance().makeCall(phoneNumber, type);
	}
	
	@Override public void addContact(final SenderData sd) {/*XXX: 暂无用情景*/}
	@Override public void deleteContact(final SenderData sd) {/*XXX: 暂无用情景*/}
	@Override public void contains(SenderData sd) {/*XXX: 暂无用情景*/}
	
	@Override
	public void singleModeWarn() {
		Toast.makeText(this, R.string.contact_single_warn, Toast.LENGTH_SHORT).show();
	}
	
	private void showNoSenderAlert() {
		Toast.makeText(this, R.string.call_no_sender_alert, Toast.LENGTH_SHORT).show();
	}
	
	private void alertInviteMessage(final NgnContact contact) {
		new AlertDialog.Builder(this).setTitle(R.string.common_invite).setMessage(R.string.invite_message)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The invitation text embeds the user's own ID, read from configuration.
					String smsInviteContent = String.format(ContactScreen.this.getString(R.string.invite_sms_content),
							getEngine().getConfigurationService().getString(MyConfiguration.USER_ID, ""));
					
					ConferenceCreateData smsData = ConferenceCreateData.getInstance();
					// The shared singleton is cleared first, so fields from an earlier SMS or
					// conference setup do not carry into this invitation.
					smsData.clear();
					smsData.setBackClass(ContactScreen.class);
					smsData.setSmsContent(smsInviteContent);
					smsData.setConfirmType(ConferenceCreateData.SMS_TYPE);
					smsData.addSmsSender(contact,(byte) 0);
					smsData.setInviteSms(true);
					smsData.sendSmsWithPhone(ContactScreen.this);
				}
			}).setNegativeButton(R.string.no, null).create().show();
	}
}
