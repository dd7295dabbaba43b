/*
 * Outgoing video call screen shown while the call is being set up. It uses the video content
 * layout av6_content, the remote name, and the av_calling text formatted with the video type
 * label. The hang-up button reads the session from the screen at click time and hangs up only if
 * one exists; the session field captured in the constructor is not used by the shown code.
 */
package com.telnera.icatch.control;

import android.view.View;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;

import org.fenvavia.ngn.sip.NgnAVSession;

public class AVTryingVideo extends AVState {
	
	protected final NgnAVSession mAVSession;
	
	public AVTryingVideo(AVScreen avScreen){
		super(avScreen);
		mAVSession = getScreen().getAVSession();
	}
	@Override
	public void onCreate() {
		getScreen().setAvTitleBar(R.layout.av_title3);
		getScreen().setAvBottomBar(R.layout.av_bottom);
		getScreen().setAvContent(R.layout.av6_content);
		
		// 通话来源
		TextView callNumber = (TextView)getScreen().findViewById(R.id.av_waiting_title1);
		callNumber.setText(getScreen().getRemoteDisplayName());
		// 通话类型
		TextView tryingText = (TextView)getScreen().findViewById(R.id.av_waiting_title2);
		tryingText.setText(String.format(getScreen().getResources().getString(
				R.string.av_calling), getScreen().getResources().getString(
				R.string.video_type)));
		// 挂断
		getScreen().findViewById(R.id.av_bottom_calldown).setOnClickListener(new View.OnClickListener(){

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
