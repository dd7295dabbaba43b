/*
 * Same layout as AvCall: audio content and the plain bottom bar, with no title change and no
 * listeners.
 */
package com.telnera.icatch.control;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;

public class AvInCall extends AVState {

	public AvInCall(AVScreen avScreen) {
		super(avScreen);
	}

	@Override
	public void onCreate() {

		getScreen().setAvContent(R.layout.av4_content);
		getScreen().setAvBottomBar(R.layout.av_bottom);

	}

	@Override
	public void onDestory() {

	}

}
