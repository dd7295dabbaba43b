/*
 * Watchdog thread that waits for a reply to the action passed to the constructor. It checks a
 * synchronized flag every 500 ms, up to 20 times (about 10 s) for DestroyConf and 4 times (about 2
 * s) for any other action. Another thread reports the reply by calling setReceiveMsg(true). If no
 * reply comes for DestroyConf, it broadcasts "AvnCallbackConfRelateMsg" with confOpType 2.
 */
package com.telnera.icatch.control;

import android.content.Intent;
import android.util.Log;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack.AvnCallLastAction;

public class LibMsgTimeOutControl
extends Thread {
	private static final String TAG =  "LibMsgTimeOutControl";
	public static final int CONFOPTYPECREATE=1;
	public static final int CONFOPTYPEDESTROY=2;	
	public AvnCallLastAction lastAction = AvnCallLastAction.NoAction;
	boolean isReceiveMsg=false;
	public LibMsgTimeOutControl(AvnCallLastAction msgType){
		super("LibMsgTimeOutControl");
		lastAction=msgType;
		Log.d(TAG,"LibMsgTimeOutControl is create");
	}
	
	public void run() {
		// The flag is cleared when the thread starts, so a reply has to be reported after run
		// begins; a true set before this point is overwritten.
		setReceiveMsg(false);
		int len = 0;
		if(lastAction==AvnCallLastAction.DestroyConf)
			len=20;
		else
			len=4;
		for(int i = 0; i<len;i++){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
			// The flag is read only after each sleep, so a reply is noticed up to 500 ms late.
			if(getIsReceiveMsg()){
				Log.d(TAG,"msg is received");
				break;
			}
		}
		if(!getIsReceiveMsg()){
			// Only a DestroyConf timeout sends a broadcast; other actions end silently.
			if(lastAction==AvnCallLastAction.DestroyConf){
				Log.d(TAG,"DestroyConf Msg Failed");
				Intent intent = new Intent("AvnCallbackConfRelateMsg");
				intent.putExtra("confOpType", CONFOPTYPEDESTROY);				
				NgnApplication.getContext().sendBroadcast(intent);
			}
			
		}
	}
	public synchronized void setReceiveMsg(boolean result){
		isReceiveMsg=result;
	}
	public synchronized boolean getIsReceiveMsg(){
		return isReceiveMsg;
	}

}
