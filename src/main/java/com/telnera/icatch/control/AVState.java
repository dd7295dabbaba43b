/*
 * Base for call-screen states: holds the AVScreen, and subclasses build their views in onCreate
 * and release resources in onDestory.
 */
package com.telnera.icatch.control;

import com.telnera.icatch.screens.AVScreen;

public abstract class AVState {

	private AVScreen avScreen;
	
	public AVState(AVScreen avScreen){
		this.avScreen = avScreen;
	}
	public AVScreen getScreen(){
		return this.avScreen;
	}
	
	public void onResume(){
		
	}
	public abstract void onCreate();
	public abstract void onDestory();
	
}
