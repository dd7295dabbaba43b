/*
 * Minimal state that sets the first title bar, the plain bottom bar and the video content layout,
 * with no text filled in and no listeners attached.
 */
package com.telnera.icatch.control;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;

public class AvCalling extends AVState {

	public AvCalling(AVScreen avScreen) {
		super(avScreen);
	}

	@Override
	public void onCreate() {
		
		getScreen().setAvTitleBar(R.layout.av_title1);
		getScreen().setAvBottomBar(R.layout.av_bottom);
		getScreen().setAvContent(R.layout.av6_content);
		
	}

	@Override
	public void onDestory() {

	}

}
