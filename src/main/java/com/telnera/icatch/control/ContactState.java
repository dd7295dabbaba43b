/*
 * State objects for the contact conference screen: each holds the ContactConferenceScreen it acts
 * on, must implement onCreate, and may override the empty lifecycle and context-menu hooks;
 * onContextItemSelected reports false unless a subclass overrides it.
 */
package com.telnera.icatch.control;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.telnera.icatch.screens.ContactConferenceScreen;

/**
 * 联系人界面状态（手机/企业/好友），与 AVState 同一模式
 */
public abstract class ContactState {

	private ContactConferenceScreen screen;

	public ContactState(ContactConferenceScreen screen){
		this.screen = screen;
	}
	public ContactConferenceScreen getScreen(){
		return this.screen;
	}

	public abstract void onCreate();

	public void onResume(){

	}
	public void onPause(){

	}
	public void onDestory(){

	}

	public boolean onContextItemSelected(MenuItem item){
		return false;
	}
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){

	}

}
