/*
 * Keeps the terminating behaviour of the audio state and overrides only initLayout, showing the
 * video content layout av6_content instead of av4_content.
 */
package com.telnera.icatch.control;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;

public class AVTerminatingVideo extends AVTerminatingAudio {
	

	public AVTerminatingVideo(AVScreen avScreen,String reason){
		super(avScreen,reason);
	}
	
	@Override
	protected void initLayout(){
		getScreen().setAvTitleBar(R.layout.av_title3);
		getScreen().setAvBottomBar(R.layout.av_bottom);
		getScreen().setAvContent(R.layout.av6_content);
	}

}
