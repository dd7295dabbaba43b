/*
 * Incoming audio call screen. It shows the caller's name and the av_waiting text formatted with
 * the audio type label, and offers accept and reject buttons on the waiting bottom bar. Both
 * buttons look the session up on the screen at click time and do nothing if it is gone; accept
 * calls acceptCall and reject calls hangUpCall.
 */
package com.telnera.icatch.control;

import android.view.View;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;

public class AVWaitingAudio extends AVState {

	public AVWaitingAudio(AVScreen avScreen){
		super(avScreen);
	}

	@Override
	public void onCreate() {
		// The waiting bottom bar must be set before its accept and hang-up buttons are looked up
		// below.
		getScreen().setAvTitleBar(R.layout.av_title3);
		getScreen().setAvBottomBar(R.layout.av_waiting_bottom);
		getScreen().setAvContent(R.layout.av4_content);
		
		// 通话来源
		TextView callNumber = (TextView)getScreen().findViewById(R.id.av_waiting_title1);
		callNumber.setText(getScreen().getRemoteDisplayName());
		// 通话类型
		TextView waitText = (TextView)getScreen().findViewById(R.id.av_waiting_title2);
		waitText.setText(String.format(getScreen().getResources().getString(
				R.string.av_waiting), getScreen().getResources().getString(
				R.string.audio_type)));
		// 接受通话
		getScreen().findViewById(R.id.av_bottom_accept).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (getScreen().getAVSession() != null) {
					getScreen().getAVSession().acceptCall();
				}
			}
		});
		// 拒绝通话
		getScreen().findViewById(R.id.av_bottom_hangup).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (getScreen().getAVSession() != null) {
					getScreen().getAVSession().hangUpCall();
				}
			}
			
		});
	}

	@Override
	public void onDestory() {
		
	}

}
