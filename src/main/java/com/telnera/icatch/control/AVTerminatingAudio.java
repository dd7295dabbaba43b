/*
 * Shows the call-ending screen with the remote name and a terminating message, then acts on the
 * end reason. A reason containing "busy" or "not found" (any case) plays the matching tone and may
 * show a toast, guarded by a flag on KeypadScreen. Any other reason ends the call on the screen
 * after one second. The hang-up button stops any tone and ends the call at once. initLayout is the
 * hook subclasses override to choose other layouts.
 */
package com.telnera.icatch.control;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;
import com.telnera.icatch.screens.KeypadScreen;
import com.telnera.icatch.util.SoundPlayer;

public class AVTerminatingAudio extends AVState {
	
	/**
	 * End reason text; onCreate lowercases it, so it must not be null.
	 */
	private String terminateInfo;
	
	public AVTerminatingAudio(AVScreen avScreen,String reason){
		super(avScreen);
		terminateInfo = reason;
	}
	
	
	@Override
	public void onCreate() {
		this.initLayout();
		
		// 通话来源
		TextView callNumber = (TextView)getScreen().findViewById(R.id.av_waiting_title1);
		callNumber.setText(getScreen().getRemoteDisplayName());
		// 通话状态
		TextView tryingText = (TextView)getScreen().findViewById(R.id.av_waiting_title2);
		tryingText.setText(getScreen().getResources().getString(R.string.call_terminating));
		
		getScreen().findViewById(R.id.av_bottom_calldown).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SoundPlayer.stopPlayer();
				getScreen().terminateCall();
			}
		});
		// For example, a reason of "Busy Here" lowercases to contain "busy" and plays the busy
		// tone.
		if(terminateInfo.toLowerCase().contains("busy")){// 对方无法应答，或对方忙
			SoundPlayer.playSound(R.raw.busy,endListener);
			// The toast appears only while KeypadScreen's flag is unset, and the flag is then set,
			// so it shows at most once until something clears it.
			if(!KeypadScreen.isShow_toast_flag()){
	 			Toast.makeText(getScreen(), R.string.busy, Toast.LENGTH_LONG).show();
	 			KeypadScreen.setShow_toast_flag(true);
	 		}
		}
		else if(terminateInfo.toLowerCase().contains("not found")){// 对方暂时无法上网。
			SoundPlayer.playSound(R.raw.noanswer,endListener);
			if(!KeypadScreen.isShow_toast_flag()){
	 			Toast.makeText(getScreen(), R.string.not_found, Toast.LENGTH_LONG).show();
	 			KeypadScreen.setShow_toast_flag(true);
	 		}
		}
		else{
			// The Handler is bound to the looper of the thread running onCreate, so terminateCall
			// runs there one second later.
			Handler termi_handler = new Handler();
			termi_handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							getScreen().terminateCall();
						}
						
					},
					1000);
		}
	}

	@Override
	public void onDestory() {

		
	}
	
	protected void initLayout(){
		getScreen().setAvTitleBar(R.layout.av_title3);
		getScreen().setAvBottomBar(R.layout.av_bottom);
		getScreen().setAvContent(R.layout.av4_content);
	}
	
	
	/**
	 * No action is needed when the tone finishes.
	 */
	private SoundPlayer.OnEndListener endListener = new SoundPlayer.OnEndListener(){

		@Override
		public void onPlayerEnd() {
		}
		
	};
}
