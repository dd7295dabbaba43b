/*
 * Runs the screen for one live conference call, from the wait for the conference to be created to
 * its teardown. A receiver registered in onCreate routes SIP invite events, media events,
 * conference create and destroy callbacks, hang-up requests and kill notices. handleSipEvent binds
 * mAVSession on first use through initAvSession, then acts on the session state: it starts the
 * call timers, builds the audio or video controls and rejects other incoming sessions. Closing is
 * two-stage: the first confirmation asks the SIP service to destroy the conference, and later
 * close actions hang up. Every exit ends in terminateCall, which terminateFlag lets run only once.
 * Static MainActivity fields confScreenLastAction and msgControl carry the state of a pending
 * destroy request.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.util.Utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.IMSDroid;
import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.events.NgnMediaPluginEventArgs;
import org.fenvavia.ngn.media.NgnCameraProducer;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack.AvnCallLastAction;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnInviteSession;
import org.fenvavia.ngn.utils.LibMsgTimeOutControl;
import org.fenvavia.ngn.utils.NgnObservableHashMap;
import org.fenvavia.ngn.utils.NgnPredicate;
import org.fenvavia.ngn.utils.NgnStringUtils;
import org.fenvavia.ngn.utils.NgnTimer;
import org.fenvavia.tinyWRAP.ActionConfig;
import org.fenvavia.tinyWRAP.InviteSession;

/**
 * Owns one conference call's UI state. Layout changes go through initContent, and the proximity
 * sensor swaps between a blacked-out view and the normal view.
 */
public class ConferenceMeetScreen extends ConferenceBaseScreen{
	private static final String TAG = ConferenceMeetScreen.class.getCanonicalName();
	
	private static NgnAVSession midAVSession;
    /**
     * Written only by the static confMeetId method, together with midAVSession.
     */
    public static int confMeetId;
    
    private TextView timeText;
    private TextView titleText;
    private ViewGroup tableViewGroup;
    private ViewGroup mainViewGroup;
    
    /**
     * Both progress dialogs are built on first show and then reused; the hide helpers only dismiss
     * them.
     */
    private ProgressDialog createProgressDialog;
    private ProgressDialog destroyProgressDialog;
    
	/**
	 * Static, so it is shared by all instances. initAvSession sets it from the session media type
	 * (Video or AudioVideo), and it decides between the av6 video controls and the av4 audio
	 * layout.
	 */
	private static boolean mIsVideoCall;
	private FrameLayout localVideoView;
	private FrameLayout remoteVideoView;
	private ViewGroup titleView;
	private ViewGroup buttonView;
	/**
	 * Built in onStart, which unlocks the keyguard if it is up; onStop re-enables it.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Acquired once in onStart while null. It is released and nulled by onStop or terminateCall,
     * so the next onStart makes a fresh one.
     */
    private PowerManager.WakeLock mWakeLock;
    
    private Button muteBtn;
    private Button dialpadBtn;
    private Button videoOffBtn;
    private Button speakerBtn;
    private Button cameraBtn;
    private Button calldownBtn;
    
	/**
	 * Bound lazily by initAvSession with incRef; onDestroy calls decRef only when the session is
	 * not INCALL.
	 */
	private NgnAVSession mAVSession;
	
	private BroadcastReceiver mBroadCastRecv;
	private MyProxSensor mProxSensor;
	private View mViewProxSensor;
	
	/**
	 * Daemon Timer that runs the one-shot creation timeout MyTimerTask; onDestroy cancels it.
	 */
	private Timer timer;
	private MyTimerTask mTimerTask;
	
	/**
	 * Values of the "confOpType" extra in AVNCOMMCALLBACKSTR broadcasts.
	 */
	public static final int CONFOPTYPECREATE = 1;
	public static final int CONFOPTYPEDESTROY = 2;
	
	private final int TITLE_DISAPPEAR_MSG = 20202;
	/**
	 * 10000 ms, so the title and buttons auto-hide 10 s after being shown.
	 */
	private final int TITLE_DISAPPEAR_DELAY = 10000;
	/**
	 * Stays false until the user confirms the destroy dialog. After that, back, the audio hang-up
	 * button and the dialog confirm hang up the SIP call instead of asking again.
	 */
	private boolean isClickDestroyBtn;
	
	/**
	 * Lets only the first onResume without a connected session show the create progress and arm
	 * the timeout. Hang-up broadcasts clear it so the progress does not come back.
	 */
	private boolean isShowdialog = true;
	
	private final String AVNCOMMCALLBACKSTR = "AvnCallbackConfRelateMsg";
	private final String STOPLISTENER = "stopmListener";
	private Message hideMsg;
	/**
	 * Hides the title and button bars whenever the delayed message arrives; msg.what is not
	 * checked.
	 */
	private Handler titleHideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			titleView.setVisibility(View.INVISIBLE);
			buttonView.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Guard for terminateCall: true once termination has run. INCALL and EARLY_MEDIA reset it to
	 * false.
	 */
	private boolean terminateFlag = false;
	private Handler mHandler;
	/**
	 * Set to 1 by a "killclientnotify" broadcast. The next exit path then skips showing
	 * ConferenceScreen and resets it to 0.
	 */
	private int killCilent;
	
	/**
	 * Green overlay labels built in initView. initRemoteVideo attaches them to the remote video
	 * frame, and CONNECTED statistics events update them.
	 */
	private TextView cpuText;
	private TextView netText;
	
	private long curTime = 0;
	private long lastShowTime = 0;
	/**
	 * Minimum gap in ms between two warning toasts built from call statistics.
	 */
	private final long TEXT_SHOW_INTERVAL = 10000;
	static private int sLastRotation = 1;
	
	public boolean isInCallFlag = false;
	/**
	 * Selects the "_hor" drawable variants in the av6 button setters. setAv6Layout records it.
	 */
	private boolean av6HorFlag = false;
	
    private final NgnTimer mTimerBlankPacket;
    /**
     * Scheduled every 250 ms once the call is up. Ticks at 0, 250 and 500 ms push a blank packet
     * and raise the count from 0 to 3. The tick at 750 ms cancels the task and resets the static
     * count.
     */
    private final TimerTask mTimerTaskBlankPacket = new TimerTask() {
		@Override
		public void run() {
			Log.d(TAG, "Resending Blank Packet " + String.valueOf(sCountBlankPacket));
			if(sCountBlankPacket < 3){
				if(mAVSession != null){
					mAVSession.pushBlankPacket();
				}
				++sCountBlankPacket;
			}
			else{
				this.cancel();
				sCountBlankPacket = 0;
			}
		}
	};
	private static int sCountBlankPacket = 0;
	
	private final NgnTimer mTimerInCall;
	/**
	 * Runs once a second on the timer thread. It computes the elapsed ms since the session start
	 * time and posts the formatted text to the UI thread, because the TextView may only be touched
	 * there.
	 */
	protected final TimerTask mTimerTaskInCall = new TimerTask(){
		@Override
		public void run() {
			if (mAVSession == null || timeText == null) {
				return;
			}
			final long time = (new Date()).getTime() - mAVSession.getStartTime();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					timeText.setText(Utils.getHistoryDuraionTime(time));
				}
			});
		}				
	};
	
	/**
	 * Its callback is empty. showInCall enables it for video calls, and the hang-up and destroy
	 * paths disable it.
	 */
	private OrientationEventListener mListener = new OrientationEventListener(IMSDroid.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
		@Override
		public void onOrientationChanged(int orient) {
		}
	};
    
    /**
     * Shared click handler for the av4 audio buttons, the av6 video buttons and the dialpad hide
     * button. It dispatches on view id.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			switch (v.getId())
            {
                case R.id.av4_screen_mute_incall:
                {
                    // Toggles mute, then reads the state back from the session so the icon shows
                    // what actually took effect.
                    mAVSession.setOnMute(!mAVSession.isMicrophoneMute());
                    setMute(mAVSession.isMicrophoneMute());
                    break;
                }
                case R.id.av4_screen_dialpad_incall:
                {
                    initContent(true);
                    break;
                }
                // Closing the dialpad in a video call hides the bars, reattaches the video through
                // showInCall and makes the remote frame tappable again (it was disabled when the
                // dialpad opened). In an audio call it rebuilds the av4 layout.
                case R.id.av_bottom_hide:
                {
                	if(mIsVideoCall)
            		{
                		titleView.setVisibility(View.INVISIBLE);
                		buttonView.setVisibility(View.INVISIBLE);
                		showInCall();
                		remoteVideoView.setClickable(true);
            		}else{
            			initContent(false);
            		}
            		
                    break;
                }
                case R.id.av4_screen_speaker_incall:
                {
                	// The current speaker state is read from the system AudioManager, not from the
                	// session, both for the toggle and for the icon.
                	mAVSession.setSpeakerphoneOn(!NgnApplication.getAudioManager().isSpeakerphoneOn());
                    setSpeaker(NgnApplication.getAudioManager().isSpeakerphoneOn());
                    break;
                }
                // Same two-stage logic as back(). Before a destroy is confirmed, it opens the
                // dialog. Afterwards, a pending DestroyConf request is marked as answered through
                // setReceiveMsg(true) and the call is hung up, or terminated directly if no
                // session is bound.
                case R.id.call_down_audio_btn:
                {
                	if (mListener != null) {
    					mListener.disable();
    				}
					if (!isClickDestroyBtn) {
						dialog();
					} else {	
						if(mAVSession != null){
							if (MainActivity.confScreenLastAction == AvnCallLastAction.DestroyConf) {
								MainActivity.msgControl.setReceiveMsg(true);
								MainActivity.confScreenLastAction = AvnCallLastAction.NoAction;	
							}
							mAVSession.hangUpCall();
						}else{
							terminateCall();
						}
					} 
                    break;
                }
                case R.id.camera_toggle:
                {
                    if(mAVSession != null)
                    {
                        // After switching camera, the rotation is 90 for the non-front camera and
                        // 270 for the front one.
                        mAVSession.toggleCamera();
                        if (!mAVSession.isFrontFacingCameraEnabled())
                        	mAVSession.setRotation(90);
                        else
                        	mAVSession.setRotation(270);
                    }
                    break;
                }
                case R.id.call_down_btn:
                {
                	dialog();
                    break;
                }
                case R.id.av6_screen_mute_incall:
                {
                    mAVSession.setOnMute(!mAVSession.isMicrophoneMute());
                    setMuteInVideoScreen(mAVSession.isMicrophoneMute());
                    break;
                }
                case R.id.av6_screen_dialpad_incall:
                {
                    initContent(true);
                    remoteVideoView.setClickable(false);
                    break;
                }
                case R.id.av6_screen_speaker_incall:
                {
                	mAVSession.setSpeakerphoneOn(!NgnApplication.getAudioManager().isSpeakerphoneOn());
                    setSpeakerInVideoScreen(NgnApplication.getAudioManager().isSpeakerphoneOn());
                    break;
                }
                case R.id.av6_screen_video_off_incall:
                {
                    // Flips video sending, then sets the icon from the session's resulting state.
                    startStopVideo(!mAVSession.isSendingVideo());
                    setVideoOff(!mAVSession.isSendingVideo());
                    break;
                }
                default:
                {
                    Log.e(TAG, "Unsupport Click, id["+ v.getId() + "]");
                    break;
                }
            }
			
		}
	};
	
	/**
	 * Each dialpad button carries an integer tag from loadKeyboard: 0 to 9 for digits, 10 for star
	 * and 11 for pound. A tag that does not parse becomes -1 before reaching sendDTMF.
	 */
	private View.OnClickListener mOnKeyboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(android.view.View v)
        {
            if(mAVSession != null)
            {
                mAVSession.sendDTMF(NgnStringUtils.parseInt(v.getTag().toString(), -1));
            }
        }
    };
    
	private ConferenceData confData;
	private ConferenceCreateData conferenceCreateData;

	/**
	 * The two NgnTimers are final and created here, so cancelBlankPacket and cancelTimerInCall can
	 * run at any point in the lifecycle.
	 */
	public ConferenceMeetScreen(){
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_MEET_T, TAG);
		confData = ConferenceData.getInstance();
		conferenceCreateData = ConferenceCreateData.getInstance();
		
		mTimerBlankPacket = new NgnTimer();
		mTimerInCall = new NgnTimer();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// Message 1 comes from MyTimerTask when no call came up within 20 s. The handler clears
		// the new conference, shows a timeout toast, destroys this screen, leaves the conference
		// state and hides the progress. It returns to ConferenceScreen unless a kill notice is
		// pending.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					confData.clearNewConf();
					Toast.makeText(ConferenceMeetScreen.this, R.string.conf_invite_timeout, Toast.LENGTH_SHORT).show();
					mScreenService.destroy(getId());
					ConferenceMeetConfereeScreen.setIsInConference(false);
					hideCreateProgress();
					if(killCilent == 0){
						mScreenService.show(ConferenceScreen.class);}
					else{
						killCilent = 0;
					}
					break;
				}
			};
		};
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.conference_meet_screen);
        setTabButtonActive(confMeetBtn);
        
        tableViewGroup =  (ViewGroup) findViewById(R.id.conf_meet_tab_bar);
        mainViewGroup =  (ViewGroup) findViewById(R.id.conference_meet);
        
        // True makes the Timer thread a daemon thread.
        timer = new Timer(true);

    	initView();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // use Voice call volume
        
        // The first two actions are tested independently of the rest; invite, media, conference
        // callback and stop actions form one else-if chain.
        mBroadCastRecv=new BroadcastReceiver()
        {
                public void onReceive(Context context, android.content.Intent intent)
                {
                       Log.d(TAG, "收到广播"+"onReceive:"+intent.getAction());
                       // Hang-up request from elsewhere in the app. The session hangs up, and the
                       // call then ends through the TERMINATED event rather than here.
                       if("ConferenceControlHandleUp".equals(intent.getAction())){
                    	   	
                    	   	if(mAVSession != null){
                    	   		if (mListener != null) {
            						mListener.disable();
            					}
		       				 	mAVSession.hangUpCall();
                    	   	} 
                    	   
		                	isShowdialog  = false;
	                	 
						}
                       
                    	if("killclientnotify".equals(intent.getAction())){
                    		killCilent = 1;
                    	}
                       
                       if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(intent.getAction())) {
                               handleSipEvent(intent);
                       }
                       else if(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT.equals(intent.getAction())){
                           handleMediaEvent(intent);
                       }					
                       else if (AVNCOMMCALLBACKSTR.equals(intent.getAction())) {
   						ConferenceData myConfData = ConferenceData.getInstance();
   	                   int type = intent.getExtras().getInt("confOpType");
   	                   int confId = intent.getExtras().getInt("confId");
   	                   if (CONFOPTYPECREATE == type ) {
   	                	   int createdConfId = intent.getExtras().getInt("confId");
   	                	   if(-1 != createdConfId){
   	                		myConfData.setConfId(createdConfId);
   	                	   }
   	                	   else{
   	                		   	// On a failed create, the 20 s timeout is cancelled first so its
   	                		   	// handler cannot also tear the screen down.
   	                		   	if(mTimerTask != null){
   			                		mTimerTask.cancel();
   			                	} 
		                	    hideCreateProgress();
		                	   
		                	    Toast toast =  Toast.makeText(ConferenceMeetScreen.this, getString(R.string.conf_create_failed),
									  Toast.LENGTH_LONG);
		                	   toast.show();
                       	   
		                		if (mAVSession != null ){
		                		
                       				 mAVSession.hangUpCall();	
		 				 		}else{
		 				 			terminateCall();
		 				 		}	 
   	                	   		MainActivity.confScreenLastAction = AvnCallLastAction.NoAction;	
   	                	   	}
   	                   } else if (CONFOPTYPEDESTROY == type) {
   	                	   	// Any destroy callback whose confId matches the current conference
   	                	   	// ends the call here. Exceptions from hangUpCall are swallowed so the
   	                	   	// conference flags below are still reset.
   	                	   	if ((confId == confData.getConfId())) {
   	                	   		Log.e(TAG,"Destroy Conf is Failed!!!!!! Hang Up The Sip.");
   	                	   		
   	                	   		if (mAVSession != null ){
   	                	   			try{
   	                	   			mAVSession.hangUpCall();}catch(Exception e){}
	 				 			}else{
	 				 			terminateCall();
	 				 		}  
   	                	   		
   	                	   		
   	                	   		ConferenceMeetConfereeScreen.setIsInConference(false);
   	                	   		MainActivity.confScreenLastAction = AvnCallLastAction.NoAction;	
   	                	   	}
   	                   }
                       }else if("stopmListener".equals(intent.getAction())){
                    	   	
                    	   	// This path requests the destroy, starts LibMsgTimeOutControl for the
                    	   	// conference id, and clears both conference singletons. It does not
                    	   	// hang up the SIP call itself.
                    	   	if(mListener != null ){
                    	   		if(mListener.canDetectOrientation()){
                    	   			mListener.disable();
                    	   		}
                    	   			Engine engine = Engine.getInstance();
                               	 engine.getSipService().AvnCommDestroyConf(confData.getConfId());
                               	MainActivity.confScreenLastAction = AvnCallLastAction.DestroyConf;	
                            	MainActivity.msgControl = new LibMsgTimeOutControl(MainActivity.confScreenLastAction,
                    	  				confData.getConfId());	 
                            	MainActivity.msgControl.start();  
                            	confData.clearNewConf();
                            	conferenceCreateData.clear();
                            	ConferenceMeetConfereeScreen.setIsInConference(false);
                    	   	}
                	   		
                	   		isShowdialog = false;
                	   		
                    	   	
                       }

                }
       };      
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
       intentFilter.addAction(NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT);
       intentFilter.addAction(AVNCOMMCALLBACKSTR);
       intentFilter.addAction("ConferenceControlHandleUp");
       intentFilter.addAction(STOPLISTENER);
       intentFilter.addAction("killclientnotify");
       // Delivery requires senders to hold MainActivity.BROADCAST_PERMISSION. onDestroy
       // unregisters the receiver.
       registerReceiver(mBroadCastRecv, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	
	private void initView() {
		titleView =  (ViewGroup) findViewById(R.id.conference_meet_view);
		buttonView = (ViewGroup) findViewById(R.id.conference_meet_butoon_view);
		localVideoView =  (FrameLayout) findViewById(R.id.conference_local_video);
		remoteVideoView =  (FrameLayout) findViewById(R.id.conference_remote_video);
		// Tapping the remote video in a video call toggles the bars. Any pending auto-hide is
		// removed first, so at most one is queued, and a new one is armed only when the bars
		// become visible.
		remoteVideoView.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
    		public void onClick(android.view.View v){
    			if(mIsVideoCall){
    				removeHideMsg();
    				if(titleView.getVisibility() == View.INVISIBLE){
        				titleView.setVisibility(View.VISIBLE);
        				if(mIsVideoCall){
        					buttonView.setVisibility(View.VISIBLE);
        				}
        				
        				sendHideMsg();
        			}else if(titleView.getVisibility() == View.VISIBLE){
        				titleView.setVisibility(View.INVISIBLE);
        				buttonView.setVisibility(View.INVISIBLE);	
        			}    	
    			}
        				
    		}
		});
		timeText =  (TextView) findViewById(R.id.meet_time);
		titleText = (TextView) findViewById(R.id.meet_title);
		// The title comes from the new conference held in ConferenceData, so a conference must
		// exist before the screen is created.
		titleText.setText(confData.getNewConf().confName);
		// The overlay labels are created here but stay detached until initRemoteVideo adds them to
		// the remote frame.
		cpuText = new TextView(this);
		netText = new TextView(this);
		
		cpuText.setTextSize(18);
		cpuText.setTextColor(Color.GREEN);
		cpuText.setVisibility(View.VISIBLE);
		
		netText.setTextSize(18);
		netText.setTextColor(Color.GREEN);
		netText.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts TITLE_DISAPPEAR_MSG after TITLE_DISAPPEAR_DELAY. hideMsg marks that a hide may be
	 * pending.
	 */
	private void sendHideMsg(){
			hideMsg = titleHideHandler.obtainMessage(TITLE_DISAPPEAR_MSG);
			titleHideHandler.sendMessageDelayed(hideMsg, TITLE_DISAPPEAR_DELAY);
	}
	/**
	 * Removes every queued TITLE_DISAPPEAR_MSG, but only when hideMsg shows that one was sent.
	 */
	private void removeHideMsg(){
		if(hideMsg != null){
			titleHideHandler.removeMessages(TITLE_DISAPPEAR_MSG);
			hideMsg = null;
		}
	}
	
	/**
	 * Static setter for the conference id and a session reference.
	 */
	public static void confMeetId(int id, NgnAVSession AVSession) {
		confMeetId = id;
		midAVSession = AVSession;
	}
	
	/**
	 * If the session is already connected, only the in-call video is restored. Otherwise the first
	 * resume shows the create progress and schedules a fresh 20000 ms MyTimerTask, cancelling any
	 * earlier one. In both cases the proximity sensor resumes.
	 */
	protected void onResume() {
		super.onResume();
		if(mAVSession != null && mAVSession.isConnected()){
			if(mIsVideoCall){
				titleView.setVisibility(View.INVISIBLE);
				buttonView.setVisibility(View.INVISIBLE);		
			}
			showInCall();	
		}else if(isShowdialog){
			showCreateProgress();
			isShowdialog = false;
			if(timer != null){
				if(mTimerTask != null){
            		mTimerTask.cancel();
            	}	
				mTimerTask = new MyTimerTask();
				timer.schedule(mTimerTask, 20000);
			}
		}
		
		if(mProxSensor != null){
        	mProxSensor.start();
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		
        final KeyguardManager keyguardManager = IMSDroid.getKeyguardManager();
        if(keyguardManager != null) {
        	if(mKeyguardLock == null){
        		mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
        	}
        	if(keyguardManager.inKeyguardRestrictedInputMode()){
        		mKeyguardLock.disableKeyguard();
        	}
        }
        final PowerManager powerManager = IMSDroid.getPowerManager();
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it bright during
        // the call. ON_AFTER_RELEASE keeps it lit a short while after release.
        if(powerManager != null && mWakeLock == null){
        	mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
        			PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, TAG);
        	if(mWakeLock != null){
        		mWakeLock.acquire();
        	}
        }
        // The sensor wrapper is made once and skipped on devices flagged as having a buggy
        // proximity sensor. It receives whatever wake lock exists at that moment.
        if(mProxSensor == null){
			if(!IMSDroid.isBuggyProximitySensor()){
        		mProxSensor = new MyProxSensor(this, mWakeLock);
        	}
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
		// Stops sensor callbacks while hidden and drops any pending bar auto-hide.
		if(mProxSensor != null){
        	mProxSensor.stop();
        }
		removeHideMsg();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");

        if(mKeyguardLock != null){
        	mKeyguardLock.reenableKeyguard();
        }
	        
        // Releases only a held lock and nulls it, so onStart can build a new one.
        if(mWakeLock != null && mWakeLock.isHeld()){
        	mWakeLock.release();
        	mWakeLock = null;
        }
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		if(mBroadCastRecv != null)
		{
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		cancelBlankPacket();
		cancelTimerInCall();
		// Cancels the daemon Timer, so the creation timeout can no longer fire after the screen is
		// gone.
		timer.cancel();
		if(mAVSession != null){
			mAVSession.setContext(null);
			// The reference taken in initAvSession is returned only when the session is not
			// INCALL.
			if(mAVSession.getState() != NgnInviteSession.InviteState.INCALL){
				mAVSession.decRef();
				Log.d(TAG, "mAVSession.decRef()");
			}
        }
		super.onDestroy();
	}
	
	@Override
	public boolean back() {
		Log.d(TAG, "isClickDestroyBtn"+isClickDestroyBtn);
		if (!isClickDestroyBtn) {
			Log.d(TAG, "isClickDestroyBtn1");
			dialog();
		} else {
			Log.d(TAG, "isClickDestroyBtn2");
			if(mAVSession != null){
				if (MainActivity.confScreenLastAction == AvnCallLastAction.DestroyConf) {
					MainActivity.msgControl.setReceiveMsg(true);
					MainActivity.confScreenLastAction = AvnCallLastAction.NoAction;	
				}
		         mAVSession.hangUpCall();
			}else{
				terminateCall();
			}
		}
		return true;
	}
	
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.is_destroying_conf);
		// The first confirm cancels the creation timeout and sends AvnCommDestroyConf. It records
		// DestroyConf and starts LibMsgTimeOutControl with the conference id, clears the new
		// conference, shows the destroy progress and sets isClickDestroyBtn. A later confirm hangs
		// up like back().
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mTimerTask != null) {
					mTimerTask.cancel();
				}

				if (mListener != null && mListener.canDetectOrientation()) {
					mListener.disable();
				}
				
				if (!isClickDestroyBtn) {		
					Engine engine = Engine.getInstance();
					engine.getSipService().AvnCommDestroyConf(confData.getConfId());
					MainActivity.confScreenLastAction = AvnCallLastAction.DestroyConf;	
					MainActivity.msgControl = new LibMsgTimeOutControl(MainActivity.confScreenLastAction,
							confData.getConfId());	 
					MainActivity.msgControl.start();         
					confData.clearNewConf();
					dialog.dismiss();
					showDestroyProgress();
					isClickDestroyBtn = true;
					} else {
						if (mAVSession != null) {
							if (MainActivity.confScreenLastAction == AvnCallLastAction.DestroyConf) {
								MainActivity.msgControl.setReceiveMsg(true);
								MainActivity.confScreenLastAction = AvnCallLastAction.NoAction;	
							}
							mAVSession.hangUpCall();
						} else {
							terminateCall();
						}
					}
				}

		});

		// Cancel only closes the dialog and leaves all state as it was.
		builder.setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	@SuppressWarnings("incomplete-switch")
	private void handleSipEvent(Intent intent) {
		if(mAVSession == null){
            Log.e(TAG, "Invalid session object");
            if(!initAvSession()){
            	return;
            }
        }
		String action = intent.getAction(); 
		
		
		if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
			NgnInviteEventArgs args = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				Log.e(TAG, "Invalid event args");
				return;
			}

			if (args.getSessionId() != mAVSession.getId()) {
				Log.e(TAG, "another invite");
				NgnAVSession avSession = NgnAVSession.getSession(new NgnPredicate<NgnAVSession>() {
					@Override
					public boolean apply(NgnAVSession session) {
						return session != null && session.isActive() && !session.isConnected()
								&& session.getState() == NgnInviteSession.InviteState.INCOMING;
					}
				});
				if(avSession != null){ 
					Log.d(TAG, "avSession.getSession()="+avSession.getSession());
					if(avSession.getSession() instanceof InviteSession){
					Log.d(TAG, "avSession.isConnected()="+avSession.isConnected()+"avSession.getState()="+avSession.getState()+
							"avSession.remoteUri="+avSession.getRemotePartyUri());
					ActionConfig actionConfig = new ActionConfig();
					((InviteSession)(avSession.getSession())).reject(actionConfig.setResponseLine((short) 486, "busy"));	
					avSession.decRef();
					}
				}
				return;
			}
			
			 // CONNECTED with media type None carries call statistics in its phrase. For loss, the
			 // integer from index 9 up to the first ']' is used: under 5 gives good, under 10
			 // normal, anything else bad plus a warning. For example, 12 gives bad.
			 if (args.getEventType() == NgnInviteEventTypes.CONNECTED && args.getMediaType() == NgnMediaType.None) {
				 String screenText = "";
                 Log.d(TAG, "netqulity:" + getString(R.string.netqulity));
                 if(args.getPhrase().contains("lostrate")){
                	 int stringend = args.getPhrase().indexOf(']');
                	 int lostrate = Integer.parseInt(args.getPhrase().substring(9, stringend));
	                 if(lostrate < 5){
	                 	
	                 netText.setText(getString(R.string.netqulity) + " " + getString(R.string.good));
	                 }else if(lostrate < 10){
	                	 
	                netText.setText(getString(R.string.netqulity) + " " + getString(R.string.normal));
	                 }else{
	                	
	                    netText.setText(getString(R.string.netqulity) + " " + getString(R.string.bad));
	                    screenText = getString(R.string.string_lost_packet);
	                 }
                 }else if(args.getPhrase().contains("videoUseTimeOneSec")){
                	 int stringend = args.getPhrase().indexOf(']');
                	 // The CPU figure is the integer from index 19 up to ']' divided by 10 with
                	 // integer division. 955 gives 95, which updates the label and triggers the
                	 // overload warning. 85 gives 8, so the label is left as it was.
                	 int cpurate = Integer.parseInt(args.getPhrase().substring(19, stringend))/10;
                	 if(cpurate > 10){
                		cpuText.setText("CPU "+cpurate+"%");
                	 }
                	 if(cpurate > 90){
	                	
	                	screenText = getString(R.string.string_video_overload);
	                 }
                 }
                 curTime = new Date().getTime();
                 // A warning toast needs a text of at least 2 characters and at least 10000 ms
                 // since the last one. Two warnings 4 s apart therefore show only the first.
                 if(curTime - lastShowTime >= TEXT_SHOW_INTERVAL && screenText.length() >= 2){
                	 Toast toast =  Toast.makeText(this, screenText,
							  Toast.LENGTH_LONG);
                	 toast.show();
                	 lastShowTime = new Date().getTime();
                 }
                 
                 
         } 
			else {
				// Apart from statistics, the reaction depends on the session's current state, not
				// on the event type.
				final NgnInviteSession.InviteState state = mAVSession.getState();
				switch (state) {
				case INCOMING:
					// An incoming session bound to this screen is answered automatically.
					mAVSession.acceptCall();
					break;
				case INPROGRESS:// 呼叫中
					break;
				case REMOTE_RINGING:// 对方振铃
					break;
				case INCALL:
				case EARLY_MEDIA:
					this.terminateFlag = false;// 可以取消终止
					// The call came up, so the creation timeout and its progress dialog are no
					// longer needed.
					if (mTimerTask != null) {
                		mTimerTask.cancel();
                	}						
					hideCreateProgress();
					
					// 音频通话和视频通话
					if (state == NgnInviteSession.InviteState.INCALL) {
						// Once INCALL, the call starts unmuted with the loudspeaker off. Video
						// calls use the front camera at rotation 270 and send video. Audio calls
						// hide the local preview box and stop sending.
						mAVSession.setOnMute(false);// 解除静音
						// 关闭免提
						mAVSession.setSpeakerphoneOn(false);
						
						// 根据通话类型设置
						if (mIsVideoCall) {
							NgnCameraProducer.useFrontFacingCamera();
							mAVSession.setRotation(270);
		                    mAVSession.setSendingVideo(true);	
							buttonView.setVisibility(View.VISIBLE);
						} else {
							View view = findViewById(R.id.conference_local_video_box);
							view.setVisibility(View.INVISIBLE);
							
							mAVSession.setSendingVideo(false);
						}
					}
					
					if (mAVSession != null) {
						// Starts the blank-packet task every 250 ms and the call clock every 1000
						// ms, both at once.
						mTimerBlankPacket.schedule(mTimerTaskBlankPacket, 0, 250);
						mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
						}
					if(state == NgnInviteSession.InviteState.INCALL){
						showInCall();}
					break;
				case TERMINATING:
					Log.i(TAG, "phrase:" + args.getPhrase());
					// TERMINATING ends the screen only for the exact phrase "Terminating dialog".
					if (args.getPhrase().equals("Terminating dialog")) {
	            		terminateCall();
	            		ConferenceMeetConfereeScreen.setIsInConference(false);
					}
					break;
				case TERMINATED:// 呼叫被拒：busy/ 对端关闭/ 取消呼叫
					ConferenceMeetConfereeScreen.setIsInConference(false);
					Log.i(TAG, "phrase:" + args.getPhrase());
					// The phrases "Terminating dialog" and "ringing" are ignored here. "call
					// terminated" or "request cancelled", in any case, ends the screen, and so
					// does any termination of a session that ismEventIncoming marks as incoming.
					if (!args.getPhrase().equals("Terminating dialog")
							&& !args.getPhrase().toLowerCase().equals("ringing")) {
						if (args.getPhrase().toLowerCase().contains("call terminated")
								|| args.getPhrase().toLowerCase().contains("request cancelled")) {
							terminateCall();
					    }
						else if(mAVSession.ismEventIncoming())
						terminateCall();
					}
					break;
				}
			}
		}
	}
	
	
	@SuppressWarnings("incomplete-switch")
	private void handleMediaEvent(Intent intent){
		String action = intent.getAction();
        if (NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT.equals(action)) {
            NgnMediaPluginEventArgs args = intent.getParcelableExtra(NgnMediaPluginEventArgs.EXTRA_EMBEDDED);
            if(args == null){
                Log.e(TAG, "Invalid event args");
                return;
            }
            switch(args.getEventType()){
                case STARTED_OK:
                {
                    Log.i(TAG, "media event started ok");
                    break;
                }
            }
        }
	}
	//会议被销毁、接听失败
	public synchronized void terminateCall(){
		if (!terminateFlag) {
			if (MainActivity.confScreenLastAction == AvnCallLastAction.DestroyConf) {
				MainActivity.msgControl.setReceiveMsg(true);
				MainActivity.confScreenLastAction = AvnCallLastAction.NoAction;	
			}
    		terminateFlag = true;
    		cancelBlankPacket();
    		cancelTimerInCall();
    		confData.clearNewConf();
    		
    		if(mWakeLock != null && mWakeLock.isHeld()){
            	mWakeLock.release();
            	mWakeLock = null;
            }
			Log.i(TAG, "terminate back");
			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			mScreenService.destroy(getId());
			hideDestroyProgress();
			if(killCilent == 0){
				mScreenService.show(ConferenceScreen.class);}
			else{
				killCilent = 0;
			}
			Log.i(TAG, "terminateCall end");
			}
	}
	/**
	 * Cancels the blank-packet timer and resets the static counter, so no push count carries over.
	 */
	public void cancelBlankPacket(){
		if (mTimerBlankPacket != null) {
			mTimerBlankPacket.cancel();
			sCountBlankPacket = 0;
		}
	}
	/**
	 * Only video calls change here: the orientation listener is enabled if the device supports it,
	 * the remote view is reattached, and the local preview follows the session's sending state.
	 */
	private void showInCall() {
		if (mIsVideoCall) {
			if (!mListener.canDetectOrientation()) {
				Log.d(TAG, "canDetectOrientation() is equal to false");
			} else {
				mListener.enable();
			}
			initRemoteVideo();
			startStopVideo(mAVSession.isSendingVideo());
		}

	}
	private void cancelTimerInCall() {
		if (mTimerInCall != null) {
			mTimerInCall.cancel();
		}
	}
	
	//初始化远端视频
	private void initRemoteVideo(){
		// The container is cleared first, so repeated calls from showInCall and loadLocalView do
		// not stack views.
		remoteVideoView.removeAllViews();
		View vSelf = mAVSession.startVideoConsumerPreview();
		if (vSelf != null) {
		    // A view can have only one parent, so the preview is detached from any old parent
		    // before it is added here.
		    final ViewParent viewParent = vSelf.getParent();
		    if (viewParent != null && viewParent instanceof ViewGroup) {
		        ((ViewGroup) viewParent).removeView(vSelf);
		    }
		    remoteVideoView.addView(vSelf);
		}
		
		FrameLayout.LayoutParams davTextParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		davTextParams.gravity = Gravity.TOP|Gravity.LEFT;
		// Placeholder texts until the first statistics event. CPU sits at margin (5,5) and network
		// at (5,30), stacked at the top left.
		cpuText.setText("CPU 20%");
		davTextParams.setMargins(5, 5, 0, 0);
		remoteVideoView.addView(cpuText, davTextParams);
		
		FrameLayout.LayoutParams davTextParams2 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		davTextParams2.gravity = Gravity.TOP|Gravity.LEFT;
		davTextParams2.setMargins(5, 30, 0, 0);
		netText.setText("网络"+" "+"好");
		remoteVideoView.addView(netText, davTextParams2);
	}
	
	//启动视频（停止/发送）
	private void startStopVideo(boolean bStart){
	    Log.d(TAG, "startStopVideo("+bStart+")");

	    mAVSession.setSendingVideo(bStart);
	    stopStartLocalVideo(bStart);
	}

	private void showCreateProgress() {
		if(createProgressDialog == null){
	        String title = getResources().getString(R.string.conf_in_creating);
			// Indeterminate dialog that back can cancel; touches outside it are ignored.
			createProgressDialog = ProgressDialog.show(this, title, null, true, true);            
			createProgressDialog.setCanceledOnTouchOutside(false);//对话框以外处不能接触取消
		}else{
			createProgressDialog.show();
		}
	}
	private void hideCreateProgress() {
		if( createProgressDialog != null ) {createProgressDialog.dismiss();}
	}
	
	private void showDestroyProgress() {
		if(destroyProgressDialog == null){
	        String title = getResources().getString(R.string.conf_in_destroying);
			destroyProgressDialog = ProgressDialog.show(this, title, null, true, true);            
			destroyProgressDialog.setCanceledOnTouchOutside(false);//对话框以外处不能接触取消
		}else{
			destroyProgressDialog.show();	
		}
	}
	private void hideDestroyProgress() {
		if( destroyProgressDialog != null ) {destroyProgressDialog.dismiss();}
	}
	
	/**
	 * Returns true only when a session was bound. Of several sessions, the one at index 0 of the
	 * session map is taken; incRef and setContext tie it to this screen, and the UI is then built
	 * from its media type. With no session, the screen finishes and returns to ConferenceScreen.
	 */
	private boolean initAvSession() {		
		// Finish if no session
		boolean result = false;
		if(NgnAVSession.getSize() == 0){
			this.finish();
			if(killCilent == 0){
				mScreenService.show(ConferenceScreen.class);}
			else{
				killCilent = 0;
			}
		}
		else 
		{
			Log.i(TAG, "av session mount="+NgnAVSession.getSize());
			
			final NgnObservableHashMap<Long, NgnAVSession>  sessions = NgnAVSession.getSessions();
			mAVSession = sessions.getAt(0);
		     if(mAVSession == null){
		    	 Log.e(TAG, String.format("Cannot find audio/video session with id=%s", mId));
				finish();
				if(killCilent == 0){
				mScreenService.show(ConferenceScreen.class);}
				else{
					killCilent = 0;
				}
		        } else {
		        	mAVSession.incRef();
		        	mAVSession.setContext(this);
		        	mIsVideoCall = (mAVSession.getMediaType() == NgnMediaType.AudioVideo || mAVSession.getMediaType() == NgnMediaType.Video);
		      		buttonView.setVisibility(View.INVISIBLE);
		      		initContent(false);
		      		result = true;
		        }
	        }
		return result;
	}
	/**
	 * Starting video stops the blank-packet task and attaches the producer preview above the
	 * remote surface with setZOrderOnTop. Stopping leaves the frame empty and GONE.
	 */
	private void stopStartLocalVideo(boolean bStart){
        if (localVideoView!=null) {
        	localVideoView.removeAllViews();
            if (bStart) {
        		cancelBlankPacket();
                View vSelf = mAVSession.startVideoProducerPreview();
	   		    if (vSelf != null) {
	   		    	final ViewParent viewParent = vSelf.getParent();
	    		    if (viewParent != null && viewParent instanceof ViewGroup) {
	    		        ((ViewGroup) viewParent).removeView(vSelf);
	    		    }
	    		    if (vSelf instanceof SurfaceView) {
	    		        ((SurfaceView)vSelf).setZOrderOnTop(true);
	    		    }
    				localVideoView.addView(vSelf);
    				localVideoView.bringChildToFront(vSelf);
        		}
                
            }
            localVideoView.setVisibility(bStart?View.VISIBLE:View.GONE);
            
            localVideoView.bringToFront();
      	}
	}
	/**
     * Initialize the UI 
     * @param bShowKeyboard true to show the dial keyboard
     */
	protected void initContent(boolean bShowKeyboard)
	{

		// The dialpad replaces whatever the remote video frame held, so returning from it must
		// rebuild the video or audio layout.
		if (bShowKeyboard) {
			if (mIsVideoCall) {
				titleView.setVisibility(View.INVISIBLE);
				buttonView.setVisibility(View.INVISIBLE);
			}
			View view = setAvContent(R.layout.av_dialpad_conf);
			loadKeyboard(view);
			View hideview = findViewById(R.id.av_bottom_hide);
			hideview.setOnClickListener(viewClickListener);
		} else {
			// default screen
			if (mIsVideoCall) {
				Log.e("zhoucl", "mIsVideoCall"+mIsVideoCall);
				// Default video layout: the av6 buttons are looked up again, wired to the shared
				// handler and given icons that match the current mute and speaker state.
				setAv6Layout(av6HorFlag);
				muteBtn.setOnClickListener(viewClickListener);
				dialpadBtn.setOnClickListener(viewClickListener);
				videoOffBtn.setOnClickListener(viewClickListener);
				speakerBtn.setOnClickListener(viewClickListener);
				cameraBtn.setOnClickListener(viewClickListener);
				calldownBtn.setOnClickListener(viewClickListener);
				
				setMuteInVideoScreen(mAVSession.isMicrophoneMute());
				setSpeakerInVideoScreen(NgnApplication.getAudioManager().isSpeakerphoneOn());
			} else {
				// Audio calls inflate the av4 controls into the remote video frame and show the
				// audio hang-up button.
				setAvContent(R.layout.av4_content_incall);
				
				setMute(mAVSession.isMicrophoneMute());
				setSpeaker(NgnApplication.getAudioManager().isSpeakerphoneOn());
				
				findViewById(R.id.av4_screen_mute_incall).setOnClickListener(viewClickListener);
				findViewById(R.id.av4_screen_dialpad_incall).setOnClickListener(viewClickListener);
				findViewById(R.id.av4_screen_speaker_incall).setOnClickListener(viewClickListener);
				findViewById(R.id.conference_local_video_box).setVisibility(View.INVISIBLE);
				
				findViewById(R.id.call_down_audio_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.call_down_audio_btn).setOnClickListener(viewClickListener);
			}
		}
	}
	/**
	 * Only the tag and the listener are applied; the tag is what mOnKeyboardClickListener turns
	 * into a DTMF code.
	 */
	private void setDialerTextButton(View view, String digit, String subText,
            int tag, View.OnClickListener onClickListener)
    {
        view.setTag(tag);
        view.setOnClickListener(onClickListener);
    }

    protected void loadKeyboard(View view)
    {
        // Tags 0 to 9 match the digits; star is 10 and pound is 11.
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_0), "0", "+", 0, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_1), "1", "", 1, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_2), "2", "ABC", 2, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_3), "3", "DEF", 3, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_4), "4", "GHI", 4, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_5), "5", "JKL", 5, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_6), "6", "MNO", 6, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_7), "7", "PQRS", 7, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_8), "8", "TUV", 8, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_9), "9", "WXYZ", 9, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_star), "*", "", 10, mOnKeyboardClickListener);
        setDialerTextButton(view.findViewById(R.id.dialpad_btn_pound), "#", "", 11, mOnKeyboardClickListener);
    }

    /**
     * Inflating with a root attaches the layout to the remote video frame and returns that frame.
     * loadKeyboard therefore searches the frame for the dialpad buttons.
     */
    public View setAvContent(int ResID) {
        ViewGroup group = (ViewGroup) this.findViewById(R.id.conference_remote_video);
        group.removeAllViews();
        return this.getLayoutInflater().inflate(ResID, group );
    }

    protected void setMute(boolean isMute)
    {
        findViewById(R.id.av4_screen_mute_incall).setBackgroundResource(isMute?R.drawable.av4_mute_pressed:R.drawable.av4_mute);
    }
    protected void setSpeaker(boolean isSpeaker)
    {
    	findViewById(R.id.av4_screen_speaker_incall).setBackgroundResource(isSpeaker?R.drawable.av4_speaker_pressed:R.drawable.av4_speaker);
    }
    
    /**
     * Caches the six av6 buttons that initContent wires and the setters use. It must run before
     * setVideoOff, setMuteInVideoScreen or setSpeakerInVideoScreen.
     */
    private void setAv6Layout(boolean isHorVideo) 
    {
    	av6HorFlag = isHorVideo;
        muteBtn = (Button)findViewById(R.id.av6_screen_mute_incall);
        dialpadBtn = (Button)findViewById(R.id.av6_screen_dialpad_incall);
        videoOffBtn = (Button)findViewById(R.id.av6_screen_video_off_incall);
        speakerBtn= (Button)findViewById(R.id.av6_screen_speaker_incall);
        cameraBtn = (Button)findViewById(R.id.camera_toggle);
        calldownBtn = (Button)findViewById(R.id.call_down_btn);
        
        if (!isHorVideo) 
        {
            muteBtn.setBackgroundResource(R.drawable.av6_mute);
            dialpadBtn.setBackgroundResource(R.drawable.av6_dialpad_bg);
            videoOffBtn.setBackgroundResource(R.drawable.av6_video_off);
            speakerBtn.setBackgroundResource(R.drawable.av6_speaker);
        } 
        else 
        {
        	muteBtn.setBackgroundResource(R.drawable.av6_mute_hor);
        	dialpadBtn.setBackgroundResource(R.drawable.av6_dialpad_hor);
        	videoOffBtn.setBackgroundResource(R.drawable.av6_video_off_hor);
        	speakerBtn.setBackgroundResource(R.drawable.av6_speaker_hor);
        }
    }
    protected void setVideoOff(boolean isVideoOff)
    {
        if (av6HorFlag) 
        {
        	videoOffBtn.setBackgroundResource(isVideoOff ? R.drawable.av6_video_off_pressed_hor : R.drawable.av6_video_off_hor);
        } 
        else 
        {
        	videoOffBtn.setBackgroundResource(isVideoOff ? R.drawable.av6_video_off_pressed : R.drawable.av6_video_off);
        }
    }
    protected void setMuteInVideoScreen(boolean isMute)
    {
        if (av6HorFlag) 
        {
        	muteBtn.setBackgroundResource(isMute?R.drawable.av6_mute_pressed_hor:R.drawable.av6_mute_hor);
        } 
        else 
        {
        	muteBtn.setBackgroundResource(isMute?R.drawable.av6_mute_pressed:R.drawable.av6_mute);
        }
    }
    //接近传感器被遮挡，隐藏通话界面
    private void loadProxSensorView() {
        Log.d(TAG, "loadProxSensorView");
        if (mIsVideoCall) {
        	remoteVideoView.removeAllViews();
        	localVideoView.removeAllViews();
	        localVideoView.setVisibility(View.INVISIBLE);
	        buttonView.setVisibility(View.INVISIBLE);
	        findViewById(R.id.conference_local_video_box).setVisibility(View.INVISIBLE);
        }
        
        remoteVideoView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        tableViewGroup.setVisibility(View.GONE);
        mainViewGroup.setBackgroundResource(R.drawable.av_bg_black);
    }
    
    //退出睡眠，进入程序界面
    private void loadLocalView() {
        Log.d(TAG, "loadLocalView");
        titleView.setVisibility(View.VISIBLE);
        tableViewGroup.setVisibility(View.VISIBLE);
        remoteVideoView.setVisibility(View.VISIBLE);
        mainViewGroup.setBackgroundResource(R.drawable.av_bg);
        if (mIsVideoCall) {
        	initRemoteVideo();
        	stopStartLocalVideo(true);
        	findViewById(R.id.conference_local_video_box).setVisibility(View.VISIBLE);
        	localVideoView.setVisibility(View.VISIBLE);
	        buttonView.setVisibility(View.VISIBLE);
        }
        
    }
    
    protected void setSpeakerInVideoScreen(boolean isSpeaker)
    {
        if (av6HorFlag) 
        {
        	speakerBtn.setBackgroundResource(isSpeaker?R.drawable.av6_speaker_pressed_hor:R.drawable.av6_speaker_hor);
        } 
        else 
        {
        	speakerBtn.setBackgroundResource(isSpeaker?R.drawable.av6_speaker_pressed:R.drawable.av6_speaker);
        }
    }
	/**
	 * Runs on the Timer thread, so it only posts message 1 to mHandler; the teardown then runs on
	 * the UI thread.
	 */
	class MyTimerTask extends TimerTask{
        @Override
        public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
        }
	}

	
   /**
    * Wraps the default proximity sensor. start registers only while none is registered, and stop
    * unregisters and clears it, so the onResume/onPause pairs stay balanced.
    */
   static class MyProxSensor implements SensorEventListener {
   	
		private final ConferenceMeetScreen confMeetScreen;
        private final SensorManager mSensorManager;
        private Sensor mSensor;
        private float mMaxRange;
        private PowerManager.WakeLock mWakeLockSensor;
        
        MyProxSensor(ConferenceMeetScreen ecallScreen, PowerManager.WakeLock wakeLockSensor) {
            confMeetScreen = ecallScreen;
            mSensorManager = IMSDroid.getSensorManager();
            mWakeLockSensor = wakeLockSensor;
        }
        
        void start(){
        	if (mSensorManager != null && mSensor == null) {
                if((mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)) != null){
        	        // The maximum range is the "far" value: readings below it count as covered.
        	        mMaxRange = mSensor.getMaximumRange();
                	mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }

        void stop(){
        	if (mSensorManager != null && mSensor != null) {
                mSensorManager.unregisterListener(this);
                mSensor = null;
            }
        }

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
				if(confMeetScreen == null){
	            	Log.e(TAG, "invalid state");
	            	return;
	        	}
	            if(event.values != null && event.values.length > 0){
	            	// With a maximum range of 5.0, a reading of 0.0 blacks out the screen, while a
	            	// reading of 5.0 is not below the range and restores it.
	            	if(event.values[0] < mMaxRange){
	            		Log.d(TAG, "reenableKeyguard()");
	            		confMeetScreen.loadProxSensorView();    
					}
	            	else{
	            		Log.d(TAG, "disableKeyguard()");
	            		confMeetScreen.loadLocalView();
					}
	            }
	            
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        }	
		}
    }
   

}
