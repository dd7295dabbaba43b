/*
 * Runs the screen for a connected audio call. The title shows the remote name and a running call
 * timer. The content and bottom bar switch between the in-call controls (mute, speaker, keypad)
 * and a DTMF dial pad, and the screen goes black when the proximity sensor reports something near.
 * onCreate lays out the in-call view, schedules the timer task every second and starts the sensor
 * wrapper. onDestory cancels the task and timer and stops the sensor, so each onCreate needs a
 * matching onDestory. The session taken from the screen in the constructor is shared by the click
 * handlers, the timer task and the layout refresh.
 */
package com.telnera.icatch.control;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.screens.AVScreen;
import com.telnera.icatch.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

import org.fenvavia.imsdroid.IMSDroid;
import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.utils.NgnStringUtils;
import org.fenvavia.ngn.utils.NgnTimer;

public class AVInCallAudio extends AVState {

	/**
	 * Tag for the proximity-sensor log output below.
	 */
	protected static final String TAG = AVInCallAudio.class.getCanonicalName();
	/**
	 * Set in onCreate from the title bar; the timer task skips its update while this is still
	 * null.
	 */
	protected TextView timeText;// 99:99
	protected final NgnTimer mTimerInCall;
	protected final TimerTask mTimerTaskInCall;
// 用于调用api
	protected final NgnAVSession mAVSession;
	/**
	 * Cap on the distance that counts as near, in the sensor's units (centimetres for Android
	 * proximity sensors); sensors reporting a larger maximum range are clamped to this.
	 */
	private final byte MAX_RANGE = 2;
	private final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat("mm:ss");

	/**
	 * One listener shared by every button in both layouts, dispatching on view id; each branch
	 * rebuilds or refreshes only the views it affects.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.av4_screen_mute_incall) {// 静音
				// Flips the current microphone state, then reads it back from the session so the
				// button image shows what the session reports rather than the requested value.
				mAVSession.setOnMute(mAVSession.isMicrophoneMute() ?
                     false : true);
				setMute(mAVSession.isMicrophoneMute()); 
            } else if (v.getId() == R.id.av4_screen_dialpad_incall) {// 切换键盘
            	// Switching to the dial pad replaces both the content and the bottom bar, so the
            	// in-call buttons are gone until av_bottom_hide brings them back.
            	initContent(true);
            	initBottom(true);
            } else if (v.getId()==R.id.av4_screen_speaker_incall){// 免提
            	// Speaker state comes from the system audio manager, not the session, both when
            	// deciding the toggle and when picking the image afterwards.
            	mAVSession.setSpeakerphoneOn(NgnApplication.getAudioManager().isSpeakerphoneOn() ? false : true);
            	setSpeaker(NgnApplication.getAudioManager().isSpeakerphoneOn());
            } else if (v.getId() == R.id.av_bottom_calldown) {// 结束通话
            	// Hangs up only when the screen still holds a session, but leaves the screen in
            	// either case.
            	if (getScreen().getAVSession() != null) {
					getScreen().getAVSession().hangUpCall();
				}
				getScreen().back();
			} else if (v.getId() == R.id.av_bottom_calldown2) {// 结束通话
            	if (getScreen().getAVSession() != null) {
					getScreen().getAVSession().hangUpCall();
				}
				getScreen().back();
			} else if (v.getId() == R.id.av_bottom_hide) {// 隐藏键盘
            	// Restoring the in-call content also re-syncs the mute and speaker images with the
            	// current state.
            	initContent(false);
            	initBottom(false);
            }
		}
	};
	// 0,1,2,3...,*,#  接通后的键盘
	private View.OnClickListener mOnKeyboardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each key's tag is an int set by setDialerTextButton (0-9, 10 for *, 11 for #); it is
			// turned into text and parsed back, with -1 sent if parsing fails, so pressing # sends
			// 11.
			if (mAVSession != null) {
				// Send DTMF
				mAVSession.sendDTMF(NgnStringUtils.parseInt(v.getTag()
						.toString(), -1));
			}
		}
	};
	

// 传给timertask一个更新后的时间，用于显示
	public AVInCallAudio(AVScreen avScreen) {
		// The session is captured once here; the timer task does nothing while it is null.
		super(avScreen);
        mTimerTaskInCall = new TimerTask(){
    		public void run(){
    			if(mAVSession !=null && timeText !=null){
					final Date duration = new Date(new Date().getTime() - mAVSession.getStartTime());
					// Elapsed milliseconds since the session start; for example, 65,000 ms after
					// start is passed to Utils.getHistoryDuraionTime for display.
					final long time = new Date().getTime() - mAVSession.getStartTime();
					// The task runs on the timer's thread, so the TextView update is posted to the
					// UI thread.
					getScreen().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							timeText.setText(Utils.getHistoryDuraionTime(time));
						}});
				}
    		}};
// 计时器
		mTimerInCall = new NgnTimer();
		mAVSession = getScreen().getAVSession();
	}

	@Override
	public void onCreate() {

		// The title bar must be installed before av_title1 and av_title2 are looked up, since
		// those views belong to it.
		getScreen().setAvTitleBar(R.layout.av_title2);
		((TextView) getScreen().findViewById(R.id.av_title1)).setText(getScreen().getRemoteDisplayName());
		this.timeText = (TextView)getScreen().findViewById(R.id.av_title2);// 99:99
		
		// A fresh call starts on the in-call controls, not the dial pad.
		initContent( false);
		initBottom(false);
		
// 启动计时任务
		this.mTimerInCall.schedule(this.mTimerTaskInCall, 0, 1000);
		
		// The wrapper is built only on the first onCreate and reused after that; it is skipped
		// entirely when IMSDroid.isBuggyProximitySensor returns true.
		if (this.mProxSensor == null && !IMSDroid.isBuggyProximitySensor()){
			mProxSensor = new MyProxSensor(this.getScreen());
		}
		if(mProxSensor!=null){
			mProxSensor.start();
			}
		
	}

// 切换键盘和接听界面。
	protected void initContent(boolean dtmf){
		// In the dial-pad branch, setAvContent returns the inflated view and the keys are looked
		// up inside it. The in-call branch looks its buttons up on the whole screen and re-syncs
		// the mute and speaker images so the new buttons match the current state.
		if(dtmf){
			View dtmfView = getScreen().setAvContent(R.layout.av_dialpad);
			loadKeyboard(dtmfView);
		}
		else{
			getScreen().setAvContent(R.layout.av4_content_incall);
			setMute(mAVSession.isMicrophoneMute()); 
			setSpeaker(NgnApplication.getAudioManager().isSpeakerphoneOn());
			getScreen().findViewById(R.id.av4_screen_mute_incall).setOnClickListener(viewClickListener);
			getScreen().findViewById(R.id.av4_screen_dialpad_incall).setOnClickListener(viewClickListener);
			getScreen().findViewById(R.id.av4_screen_speaker_incall).setOnClickListener(viewClickListener);
		}
	}
	
	/**
	 * Each bottom layout has its own hang-up button id, so the matching one must be wired after
	 * its layout is set; the dial-pad bar also gets the hide button.
	 */
	protected void initBottom(boolean dtmf){
		if(dtmf){
			getScreen().setAvBottomBar(R.layout.av_bottom2);
			getScreen().findViewById(R.id.av_bottom_calldown2).setOnClickListener(viewClickListener);
			getScreen().findViewById(R.id.av_bottom_hide).setOnClickListener(viewClickListener);
		}
		else{
			getScreen().setAvBottomBar(R.layout.av_bottom);
			getScreen().findViewById(R.id.av_bottom_calldown).setOnClickListener(viewClickListener);
		} 
	}
	@Override
	public void onDestory() {

		// Cancelling both the task and the timer stops further UI updates. Stopping the sensor
		// also removes the black overlay.
		this.mTimerTaskInCall.cancel();
		this.mTimerInCall.cancel();
		
		if(mProxSensor!=null){
			mProxSensor.stop();
			}
	}
	
	/**
	 * Only called while the in-call content is showing, because the button is looked up on the
	 * screen.
	 */
	protected void setMute(boolean isMute){
		int resId;
		if(isMute){resId = R.drawable.av4_mute_pressed;}
		else{resId = R.drawable.av4_mute;}
		getScreen().findViewById(R.id.av4_screen_mute_incall).setBackgroundResource(resId);
	}
	protected void setSpeaker(boolean isSpeaker){
		int resId;
		if(isSpeaker){resId = R.drawable.av4_speaker_pressed;}
		else{resId = R.drawable.av4_speaker;}
		getScreen().findViewById(R.id.av4_screen_speaker_incall).setBackgroundResource(resId);
	}
	
	/**
	 * Tags run 0-11 in key order, with * as 10 and # as 11; these tags become the DTMF codes sent
	 * by mOnKeyboardClickListener.
	 */
	protected void loadKeyboard(View dialerView){
		// 0,1,2,3,...,*,#  键盘上的值
		// 将为键盘设置监听器
		setDialerTextButton(dialerView, R.id.dialpad_btn_0, "0", "+", 0 ,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_1, "1", "", 1,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_2, "2", "ABC", 2,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_3, "3", "DEF", 3,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_4, "4", "GHI", 4,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_5, "5", "JKL", 5,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_6, "6", "MNO", 6,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_7, "7", "PQRS", 7,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_8, "8", "TUV", 8,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_9, "9", "WXYZ", 9,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_star, "*", "", 10,mOnKeyboardClickListener);
		setDialerTextButton(dialerView, R.id.dialpad_btn_pound, "#", "", 11,mOnKeyboardClickListener);
		
	}
	/**
	 * Only the tag and listener are applied to the button; number and subText are not used here.
	 */
	private void setDialerTextButton(View dialerView, int id,String number, String subText, int tag, android.view.View.OnClickListener listener){
		View dialerBtn = dialerView.findViewById(id);
		dialerBtn.setTag(tag);
		dialerBtn.setOnClickListener(listener);
	}
	
	/**
	 * Puts a black full-size view over the call screen while the proximity reading is below
	 * mMaxRange, and removes it otherwise; start and stop register and unregister it with the
	 * sensor manager.
	 */
	class MyProxSensor implements SensorEventListener {

		private final AVScreen mAVScreen;
		private final SensorManager mSensorManager;
		private Sensor mSensor;
		/**
		 * Threshold below which a reading counts as near: the sensor's maximum range clamped to
		 * MAX_RANGE, so a 5.0 maximum becomes 2.0 and a 1.0 maximum stays 1.0.
		 */
		private float mMaxRange;

		private View blankView;
		private ViewGroup avScreenLayout;
		

		MyProxSensor(AVScreen avScreen) {
			this.mAVScreen = avScreen;
			this.mSensorManager = IMSDroid.getSensorManager();
			
			// One overlay view is made here and reused for every show and hide.
			this.blankView = new View(mAVScreen);
			blankView.setBackgroundColor(Color.BLACK);
			avScreenLayout = (ViewGroup) mAVScreen.findViewById(R.id.av_screen);
		}

		void start() {
			if (mSensorManager != null) {
				// Further start calls do nothing while a sensor is registered, because mSensor
				// stays set until stop.
				if (mSensor == null) {
					mSensor = mSensorManager
							.getDefaultSensor(Sensor.TYPE_PROXIMITY);
						if (mSensor != null) {
							mMaxRange = mSensor.getMaximumRange()>MAX_RANGE?MAX_RANGE:mSensor.getMaximumRange();
							Log.i(TAG, "mMaxRange:"+mMaxRange);
							mSensorManager.registerListener(this, mSensor,
									SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
			}
		}

		void stop() {
			if (mSensorManager != null && mSensor != null) {
				mSensorManager.unregisterListener(this);
				// Clearing mSensor lets a later start register again.
				mSensor = null;
			}
			// The overlay is removed even when no sensor was registered.
			hideBlankView();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// NOP
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
			if (mAVScreen == null){
				Log.d(TAG, "invalid state");
				return;
			}

			if (event.values == null || event.values.length <= 0){
				return;
			}
			Log.i(TAG, "event.values[0]="+event.values[0]);
			// The test is strictly less than, so with mMaxRange 2.0 a reading of 0.0 shows the
			// overlay while 2.0 or 5.0 hides it.
			if (event.values[0] < mMaxRange) {
				Log.d(TAG, "reenableKeyguard()");
				showBlankView();
			} else {
				Log.d(TAG, "disableKeyguard()");
				hideBlankView();
			}
			}
			catch(Exception e){
				// Exceptions from the view changes are caught and printed here rather than
				// propagating out of the sensor callback.
				e.printStackTrace();
			}
		}
		
		private void showBlankView(){
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
	        // FILL_PARENT makes the black view cover the whole av_screen group, and it is added
	        // after the existing children.
	        avScreenLayout.addView(blankView, p);
			
		}
		private void hideBlankView(){
	        // removeView does nothing if the overlay is not attached, so hiding twice is harmless.
	        avScreenLayout.removeView(blankView);
		}
	}

	/**
	 * Created lazily in onCreate and kept across later onCreate and onDestory cycles.
	 */
	private MyProxSensor mProxSensor;
	
}
