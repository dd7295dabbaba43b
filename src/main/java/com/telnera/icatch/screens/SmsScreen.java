/*
 * Composes an SMS and sends it through an HTTP request, using the SmsData singleton to carry
 * recipients and text between screens. Each onResume replaces the layout, builds a
 * ConferenceContact widget showing only its edit area, restores the saved text and, 500 ms later,
 * loads the saved recipients; unless this is an invite SMS, it also focuses the text field and
 * opens the soft keyboard. Send validates the input, stores recipients and text in SmsData and
 * hands a SendSmsSession to MyHttpService. The result comes back as a broadcast to a receiver that
 * is registered in onCreate and unregistered in onDestroy. A success records a history event and
 * shows a dialog that navigates back; a failure shows a toast.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.control.ConferenceContact;
import com.telnera.icatch.model.SenderData;
import com.telnera.icatch.model.SmsData;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;
import com.telnera.icatch.session.SendSmsSession;

import java.util.Date;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.model.NgnHistorySMSEvent;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class SmsScreen extends CommonScreen{
	private static final String TAG = SmsScreen.class.getCanonicalName();
	
	private SmsData smsData;
	private ConferenceContact contact;
	private EditText smsContentEdit;
	private BroadcastReceiver smsSendReceiver;
	
	/**
	 * Passed to showSoftInput only so the result code can be logged; the Handler given to super
	 * means onReceiveResult is posted to the thread that created it.
	 */
	class CommitReceiver extends ResultReceiver
    {
       CommitReceiver()
       {
    	   super(new Handler());
       }                
       @Override
       protected void onReceiveResult(int resultCode, Bundle resultData) 
       {
    	   Log.i(TAG, "on Recv:"+resultCode);
       }
    }
	
	private Handler loadSmsDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(contact != null){
				contact.setsenderListData(smsData.getSmsSenders());
				// For an invite SMS the text field is set neither clickable nor focusable in
				// onResume, so neither focus nor keyboard is requested.
				if(!smsData.isInviteSms()){
					smsContentEdit.requestFocus();
					InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					if (im != null)im.showSoftInput(smsContentEdit, 0, new CommitReceiver());
				}
				
			}
			
		}
	};
	
	public SmsScreen() {
		super(BaseScreen.SCREEN_TYPE.SMS_T, TAG);
		smsData = SmsData.getInstance();
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		smsSendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (SendSmsSession.ACTION_HTTP_SEND_SMS.equals(action)) {
					int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY, 0);
					
					switch (progress) {
					// Only HTTP_SUCCESS leads to afterParse, which then decides success or failure
					// from the server's return code.
					case MyHttpService.HTTP_SUCCESS: // request finished
						afterParse(intent);
						break;
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SendSmsSession.ACTION_HTTP_SEND_SMS);
        // The broadcast permission restricts delivery to senders holding
        // MainActivity.BROADCAST_PERMISSION.
        registerReceiver(smsSendReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitleBar(R.layout.sms_screen_title);
		// Replacing the whole view tree on each resume is why the field and contact widget are
		// looked up and rebuilt here rather than in onCreate.
		setContentView(R.layout.sms_screen);
		
		smsContentEdit = (EditText)findViewById(R.id.sms_content_edit);
		smsContentEdit.setClickable(!smsData.isInviteSms());
		smsContentEdit.setFocusable(!smsData.isInviteSms());
		
		contact = new ConferenceContact(this);
		contact.setSingleChoice(false);
		contact.initView();
		contact.onlyShowEdit();
		
		contact.setDialBtnOnClickListener(R.drawable.add_contact, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Saves the current recipients so ConferenceContactListScreen starts from them and
				// they are reloaded on return.
				smsData.setSmsSenders(contact.getsenderListData());
				mScreenService.show(ConferenceContactListScreen.class);
			}
		});
		
		ViewGroup parent = (ViewGroup)findViewById(R.id.sms_screen);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(contact.getContactGroup(), 0, params);
		
		findViewById(R.id.sms_title_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		findViewById(R.id.sms_title_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check()){
					setUnClickab(v);
					// afterParse later reads the first sender and the content back from SmsData,
					// so both are written before the request is sent.
					smsData.setSmsSenders(contact.getsenderListData());
					smsData.setSmsContent(smsContentEdit.getText().toString());
					MyHttpService.getInstance().sendHttp(new SendSmsSession(), SmsScreen.this);
				}
				
			}
		});
		
		// Empties the widget; the delayed message below refills it from SmsData.
		contact.removeAllSenders();
		smsContentEdit.setText(smsData.getSmsContent());
		
		loadSmsDataHandler.sendMessageDelayed(loadSmsDataHandler.obtainMessage(), 500);
	}
	
	@Override
	protected void onDestroy() {
		if(smsSendReceiver != null) unregisterReceiver(smsSendReceiver);
		super.onDestroy();
	}
	
	
	private boolean check(){
		boolean result = false;
		// The content is checked first, so with empty text and no recipients only the content
		// alert appears.
		if(NgnStringUtils.isNullOrEmpty(smsContentEdit.getText().toString())) Toast.makeText(this, R.string.sms_content_alert, Toast.LENGTH_SHORT).show();
		else if(contact.getsenderListData().size() == 0)Toast.makeText(this, R.string.sms_address_alert, Toast.LENGTH_SHORT).show();
		else result = true;
		return result;
	}
	
	private boolean afterParse(Intent intent){
		boolean flag = false;
		// A missing return_code counts as CODE_SERVER_FAIL and ends in the failure toast.
		int code = intent.getIntExtra("return_code", MyHttpSession.CODE_SERVER_FAIL);
		if(code == MyHttpSession.CODE_OK){
			// Only the first recipient is logged: a message sent to three numbers produces one
			// history event, under the first number's SIP URI.
			SenderData sender = smsData.getSmsSenders().get(0);
			NgnHistorySMSEvent historyEvent = new NgnHistorySMSEvent(smsData.getSipUri(sender.phone), NgnHistoryEvent.StatusType.Outgoing);
			historyEvent.setContent(smsData.getSmsContent());
			// Start and end times are both the moment the success result is handled.
			historyEvent.setStartTime(new Date().getTime());
			historyEvent.setEndTime(new Date().getTime()); 
			getEngine().getHistoryService().addEvent(historyEvent);
			
			new AlertDialog.Builder(this)
			.setTitle(R.string.app_name).setMessage(R.string.sms_send_ok)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An invite flow returns straight to InviteScreen; any other flow goes through
					// back(), and SmsData is cleared after either path.
					if(smsData.getBackClass().equals(InviteScreen.class)) mScreenService.show(smsData.getBackClass());
					else back();
					smsData.clear();
				}
			}).create().show();
		}else{
			Toast.makeText(this, R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
		}
		
		return flag;
	}
}
