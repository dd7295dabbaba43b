/*
 * Shows the settings of the running conference and lets the user change the recording, lock, mute
 * and video-ban options, or end the conference. onResume loads each switch from the ConfItemModel
 * returned by the shared ConferenceData singleton. Each user toggle goes through onCheckedChanged
 * to a confirm dialog, which writes the model only on confirm and flips the switch back otherwise.
 * The terminate button and the back key both lead to ending the conference: this broadcasts a stop
 * action, sets mDestroyedDateCleared and shows a progress dialog that onPause dismisses.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telnera.icatch.R;
import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.views.NumberPicker;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.NgnApplication;

public class ConferenceSettingScreen extends ConferenceBaseScreen implements CompoundButton.OnCheckedChangeListener
{
	private static final String	TAG					= ConferenceSettingScreen.class.getCanonicalName();

	/**
	 * Becomes true once the user confirms ending the conference. From then on onResume no longer
	 * reloads the switches from the shared model.
	 */
	private boolean				mDestroyedDateCleared	= false;
	
	private ToggleButton	audioRecordSwitch;
	private ToggleButton	videoRecordSwitch;
	private ToggleButton	lockSwitch;
	private ToggleButton	muteSwitch;
	private ToggleButton	forbidVideoSwitch;
	
	/**
	 * These are set in onResume, not in onCreate, so every handler that reads confModel depends on
	 * onResume having run first.
	 */
	private ConferenceData				confData;
	private ConfItemModel				confModel;

	/**
	 * Created on the first confirmed termination and reused on later ones.
	 */
	private ProgressDialog destroyProgressDialog;

	public ConferenceSettingScreen()
	{
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_SETTING_T, TAG);
		mDestroyedDateCleared	= false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.conference_setting_screen);
		this.setTitleBar(R.layout.conference_setting_screen_title);
		super.findViewById(R.id.common_screen).setBackgroundResource(R.drawable.bg);
		super.setTabButtonActive(confSettingBtn);
		
		audioRecordSwitch		= (ToggleButton) findViewById(R.id.audio_record_switch);
		videoRecordSwitch		= (ToggleButton) findViewById(R.id.video_record_switch);
		lockSwitch				= (ToggleButton) findViewById(R.id.lock_switch);
		muteSwitch				= (ToggleButton) findViewById(R.id.mute_switch);
		forbidVideoSwitch		= (ToggleButton) findViewById(R.id.forbid_video_switch);
		
		findViewById(R.id.conf_terminate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog();
			}
		});
		
		findViewById(R.id.extend_time).setClickable(false);
		// One listener serves all five switches, and onCheckedChanged tells them apart by
		// comparing the button with each field.
		audioRecordSwitch.setOnCheckedChangeListener(this);
		videoRecordSwitch.setOnCheckedChangeListener(this);
		lockSwitch.setOnCheckedChangeListener(this);
		muteSwitch.setOnCheckedChangeListener(this);
		forbidVideoSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!mDestroyedDateCleared)
		{
			confData	= ConferenceData.getInstance();
			confModel	= confData.getNewConf();
			
			// setChecked also fires onCheckedChanged when the state changes. The setters open a
			// dialog only when the flag differs from the model, so copying model values here does
			// not ask the user to confirm anything.
			audioRecordSwitch.setChecked(confModel.audioRecord);
			videoRecordSwitch.setChecked(confModel.videoRecord);
			lockSwitch.setChecked(confModel.lockConf);
			muteSwitch.setChecked(confModel.mute);
			forbidVideoSwitch.setChecked(confModel.forbidVideo);
		}
	}
	
	@Override
	public boolean back() {
		dialog();
		return true;
	}
	
	/**
	 * Asks whether to end the conference. Only the confirm button acts; cancel just closes the
	 * dialog.
	 */
	private void dialog(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.is_destroying_conf);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// This screen does not end the conference itself. It only sends a broadcast with
				// the custom action "stopmListener" through the application context.
				intent.setAction("stopmListener");
				NgnApplication.getContext().sendBroadcast(intent);
				// Set before the progress dialog appears, so a later onResume keeps the switches
				// as they are instead of reloading the model.
				mDestroyedDateCleared	= true;

				dialog.dismiss();
				showDestroyProgress();
			}
		});
		builder.setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}

	private void showDestroyProgress(){
		if(null == destroyProgressDialog){
			// 第一次show
			String confDestroyString = getResources().getString(R.string.conf_in_destroying);
			// The two trailing true arguments make the dialog indeterminate and cancelable with
			// the back key. The next line still stops taps outside the dialog from dismissing it.
			destroyProgressDialog = ProgressDialog.show(ConferenceSettingScreen.this, confDestroyString, null, true, true );
			destroyProgressDialog.setCanceledOnTouchOutside(false);
		}else{
			destroyProgressDialog.show();
		}
	}

	private void hideDestroyProgress(){
		// The dialog is null until a termination is first confirmed, so pausing before that does
		// nothing.
		if(null != destroyProgressDialog){
			destroyProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {	
		// Dismissing here ties the progress dialog to the visible screen. Resuming afterwards does
		// not show it again.
		hideDestroyProgress();
		super.onPause();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Audio and video recording are mutually exclusive, and the check reads the model rather
		// than the other switch. Example: with videoRecord true, turning audio on calls
		// setChecked(false). That re-enters here with false and reaches setAudioRecord(false).
		// Because audioRecord is still false, no dialog opens, and only the toast appears.
		if(buttonView.equals(audioRecordSwitch)){
			if(isChecked && (confModel.videoRecord)){
				audioRecordSwitch.setChecked(false);
				Toast.makeText(ConferenceSettingScreen.this, R.string.audio_record_alert, Toast.LENGTH_SHORT).show();
			}else{
				setAudioRecord(isChecked);
			}
		}else if(buttonView.equals(videoRecordSwitch)){
			// Mirror of the audio rule: video recording cannot be turned on while the model says
			// audio recording is on.
			if(isChecked && (confModel.audioRecord)){
				videoRecordSwitch.setChecked(false);
				Toast.makeText(ConferenceSettingScreen.this, R.string.video_record_alert, Toast.LENGTH_SHORT).show();
			}else{
				setVideoRecord(isChecked);
			}
		}else if(buttonView.equals(lockSwitch)){
			setLock(isChecked);
		}else if(buttonView.equals(muteSwitch)){
			setMute(isChecked);
		}else if(buttonView.equals(forbidVideoSwitch)){
			setVideoForbid(isChecked);
		}
	}
	
	private void showExtendTimeDialog(){
		View view = View.inflate(this, R.layout.extend_time_dialog, null);
		final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.time_hour_picker);
		final NumberPicker minutePicker = (NumberPicker) view.findViewById(R.id.time_minute_picker);
		hourPicker.setParams(12, 0, 1);
		minutePicker.setParams(50, 0, 10);
		hourPicker.setValue(confModel.extendHour);
		minutePicker.setValue(confModel.extendMinute);
		AlertDialog extendDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.conf_extend_time_title)
			.setView(view)
			.setPositiveButton(R.string.setting_title, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					confModel.extendHour = hourPicker.getValue();
					confModel.extendMinute = minutePicker.getValue();
				}
			})
			.setNegativeButton(R.string.cancel_2, null)
			.create();
		extendDialog.show();
	}
	
	/**
	 * Does nothing when the flag already matches the model. This stops the revert calls below and
	 * the loads in onResume from opening a second dialog. Otherwise the model changes only when
	 * the user confirms.
	 */
	private void setAudioRecord(final boolean flag){
		if(flag != confModel.audioRecord){
			new AlertDialog.Builder(this)
				.setTitle(flag ? R.string.audio_record_on_alert : R.string.audio_record_off_alert)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confModel.audioRecord = flag;
					}
				}).setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reverting re-enters onCheckedChanged with !flag. That equals the
						// unchanged model value, so the setter does nothing and the loop ends.
						audioRecordSwitch.setChecked(!flag);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						audioRecordSwitch.setChecked(!flag);	// 返回键或点外部取消, 同取消
					}
				}).create().show();
		}
	}
	
	/**
	 * Same confirm-or-revert pattern as setAudioRecord, applied to the video recording flag.
	 */
	private void setVideoRecord(final boolean flag){
		if(flag != confModel.videoRecord){
			new AlertDialog.Builder(this)
				.setTitle(flag ? R.string.video_record_on_alert : R.string.video_record_off_alert)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confModel.videoRecord = flag;
					}
				}).setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						videoRecordSwitch.setChecked(!flag);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						videoRecordSwitch.setChecked(!flag);
					}
				}).create().show();
		}
	}
	
	/**
	 * Same confirm-or-revert pattern, for muting. Only the confirm button writes confModel.mute.
	 */
	private void setMute(final boolean flag){
		if(flag != confModel.mute){		
			new AlertDialog.Builder(this).setTitle(flag ? R.string.mute_on_alert : R.string.mute_off_alert)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confModel.mute = flag;
					}
				}).setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						muteSwitch.setChecked(!flag);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						muteSwitch.setChecked(!flag);
					}
				}).create().show();
		}
	}
	
	/**
	 * Same confirm-or-revert pattern, for banning video.
	 */
	private void setVideoForbid(final boolean flag){
		if(flag != confModel.forbidVideo){
			new AlertDialog.Builder(this)
				.setTitle(flag ? R.string.forbid_video_on_alert : R.string.forbid_video_off_alert)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confModel.forbidVideo = flag;
					}
				}).setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						forbidVideoSwitch.setChecked(!flag);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						forbidVideoSwitch.setChecked(!flag);
					}
				}).create().show();
		}
	}
	
	/**
	 * Same confirm-or-revert pattern, for locking the conference.
	 */
	private void setLock(final boolean flag){
		if(flag != confModel.lockConf){
			new AlertDialog.Builder(this)
				.setTitle(flag ? R.string.lock_on_alert : R.string.lock_off_alert)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confModel.lockConf = flag;
					}
				}).setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						lockSwitch.setChecked(!flag);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						lockSwitch.setChecked(!flag);
					}
				}).create().show();
		}
	}
	
}
