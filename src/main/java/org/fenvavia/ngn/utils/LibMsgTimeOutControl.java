/*
 * Runs a background timer that waits for a reply to the last AvnComm request and broadcasts a
 * timeout intent if none arrives. DestroyConf and GetConfList poll once per second for up to 20
 * seconds, while every other action gets a single half-second wait. The reply flag is read from
 * AvnCommService and mirrored into a synchronized field on this thread.
 */
package org.fenvavia.ngn.utils;

import android.content.Intent;
import android.util.Log;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack.AvnCallLastAction;
import org.fenvavia.ngn.services.impl.AvnCommService;

public class LibMsgTimeOutControl extends Thread{
	private static final String TAG = "LibMsgTimeOutControl";
	public static final int CONFOPTYPECREATE = 1;
	public static final int CONFOPTYPEDESTROY =2;
	public static final short TIMEOUTCODE = 400;
	public AvnCallbackCallBack.AvnCallLastAction lastAction = AvnCallbackCallBack.AvnCallLastAction.NoAction;
	boolean isReceiveMsg = false;
	private int confIdTime;
	
	public LibMsgTimeOutControl(AvnCallbackCallBack.AvnCallLastAction msgType, int confId){
		super("LibMsgTimeOutControl");
		lastAction = msgType;
		confIdTime = confId;
	}
	@Override
	public void run() {
		
		setReceiveMsg(false);
		int timeLen = 1;
		boolean isLeaveAtOnce = true;
		// Example: GetConfList gives 20 passes of 1000 ms, about 20 s in all; any other action
		// gives 1 pass of 500 ms.
		if((lastAction == AvnCallLastAction.DestroyConf) || (lastAction == AvnCallLastAction.GetConfList)){
			timeLen  = 20;
			isLeaveAtOnce = false;
		}else{
			isLeaveAtOnce = true;
		}
		int sleepLen = 1000;
		if(isLeaveAtOnce){
			sleepLen = 500;
		}
		for(int i = 0; i < timeLen; i++){
			try {
				Thread.sleep(sleepLen);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//not standard for multiple thread
			if(isLeaveAtOnce){
				// An unanswered short-wait action broadcasts code 1 here, and the final check
				// after the loop then adds nothing, because it only handles DestroyConf and
				// GetConfList.
				if(AvnCommService.getIsReceiveMsg())
					return;
				Log.d(TAG, "AvnComm last Msg dont receive answer");
				Intent intent = new Intent("AvnCallbackMsgTimeCheck");
				intent.putExtra("code", 1);
				NgnApplication.getContext().sendBroadcast(intent);
			}else{
				if(AvnCommService.getIsReceiveMsg()){
					// DestroyConf never sets the local flag here, so unless setReceiveMsg(true) is
					// called from another thread it waits all 20 passes and then sends the destroy
					// broadcast.
					if(lastAction != AvnCallLastAction.DestroyConf){
						setReceiveMsg(true);
					}
				}
				if(getIsReceiveMsg()){
					Log.d(TAG, "msg is received");
					if(lastAction == AvnCallLastAction.DestroyConf){
						return;
					}else{
						break;
					}
				}
			}
			
		}
		if(!getIsReceiveMsg()){
			//avncomm process timeout
			Log.d(TAG, "msg is not received, lastAction:" + lastAction);
			//destroy conf timeout just send broadcast
			if(lastAction == AvnCallLastAction.DestroyConf){
				Intent intent = new Intent("AvnCallbackConfRelateMsg");
				intent.putExtra("confOpType", CONFOPTYPEDESTROY);
				intent.putExtra("confId", confIdTime);
				NgnApplication.getContext().sendBroadcast(intent);
			}
			else if(lastAction == AvnCallLastAction.GetConfList){
				Intent intent = new Intent();
				intent.putExtra("getconflistcode", TIMEOUTCODE);
				intent.setAction("avncommGetConfListResultMsg");
				NgnApplication.getContext().sendBroadcast(intent);
			}
		}
		
	}


	/**
	 * Synchronized so that a flag written by another thread is seen by the polling loop.
	 */
	synchronized public void setReceiveMsg(boolean result){
		isReceiveMsg = result;
	}
	synchronized public boolean getIsReceiveMsg(){
		return isReceiveMsg;
	}
}
