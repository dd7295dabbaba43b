/*
 * Shows the login form, fills it from the saved user id and password (or the device phone number),
 * checks the input, then saves the credentials and starts either the conference sign-in through
 * the SIP service or an HTTP login through the main activity. Each login schedules an 8-second
 * timer task that posts message 1 to the handler, which shows a timeout toast unless a
 * login-result broadcast cancels the task first. A broadcast receiver handles the login result,
 * then enterprise contacts, then friends contacts, stepping isFirstGetContacts from 0 to 1 to 2.
 * Entering the reserved credentials opens a dialog for STUN, server, codec and advanced settings.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.service.MyHttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;
import org.fenvavia.ngn.sip.NgnSipPrefrences;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnStringUtils;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;

@SuppressWarnings("deprecation")
public class LoginScreen extends CommonScreen {

    /**
     * Stage counter for the contacts broadcasts: 0 waits for enterprise contacts, 1 waits for
     * friends contacts, 2 means both were handled; a broadcast arriving in the wrong stage is
     * ignored.
     */
    private int isFirstGetContacts;
    private static final String TAG = LoginScreen.class.getCanonicalName();
    /**
     * Reserved pair: when both fields match these, checkEditor opens showOption instead of
     * returning true. Both strings are 11 characters long, so they pass the length check before
     * the comparison.
     */
    private static final String OPTION_USER = "12345678901";
    private static final String OPTION_PASSWORD = "12345678901";

    private Handler mHandler;
    private EditText username;
    private EditText password;

    /**
     * Daemon timer (constructed with true), so its thread does not keep the process alive; it is
     * cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * At most one timeout task is pending; login cancels the previous one before scheduling a new
     * one.
     */
    private MyTimerTask mTimerTask;

    private CodecsAdapter codecsAdapter;
	private ProgressDialog loginProgressDialog;
	/**
	 * Static, so other screens can read the id that the login-result broadcast delivers through
	 * getUserid.
	 */
	public static String userid;
	private String userName;
	private String sipNumber;
	/**
	 * These action names must match the actions of the broadcasts the receiver is meant to get;
	 * all three are added to the filter in onCreate.
	 */
	private final String AVNCOMMEnterpriseContactsResultMsg = "avncommEnterpriseContactsResultMsg";
	private final String AVNCOMMFriendsContactsResultMsg = "avncommFriendsContactsResultMsg";
	private final String AVNCOMMERRLOGINCODE 		="Send_AvCommerrLoginCode";
	private errCodeReceiver simpleErrCodeReceiver;
	/**
	 * Starts at 1, a non-success value, until an enterprise contacts broadcast overwrites it; the
	 * receiver treats only 0 as success.
	 */
	private short EnterpriseerrorCode = 1;
	private short FrienderrorCode = 1;
	private int friendsType = 0;
	private int enterpriseType = 0;
	private String phoneId = null;
	private String passWord = null;
    public LoginScreen() {
        super(BaseScreen.SCREEN_TYPE.LOGIN_T, TAG);
    }

    public static String getUserid() {
    	return userid;
    }
    public static void setUserid(String userid) {
    	LoginScreen.userid = userid;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the UI thread, so messages posted from the timer's background thread run
        // their toast and dialog calls on the UI thread.
        mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only MyTimerTask sends what == 1; it means no login result cancelled the task
				// within 8 seconds.
				case 1:
					Toast.makeText(LoginScreen.this, R.string.login_timeout, Toast.LENGTH_SHORT).show();
					hideProgress();
					break;
				}
			}
        };
        timer = new Timer(true);
        setTitleBar(R.layout.login_screen_title);
        setContentView(R.layout.login_screen);
        init();
        
        // A saved USER_ID takes priority; the device phone number is used only when none is saved.
        // The password comes only from the saved configuration.
        phoneId = Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null);
        if(phoneId == null){
        	phoneId = MyConfiguration.getPhoneNumber();
        }
        if(phoneId != null)
        	username.setText(phoneId);
        else
        	username.setText(null);
        
        passWord = Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_PWD, null);
        if(passWord != null)
        	password.setText(passWord);
        else
        	password.setText(null);
        
        if(username.getText().toString().length() != 0 && LogoConfScreen.isAutoLogin()){
        }
        
        // Registered with MainActivity.BROADCAST_PERMISSION, so only senders that hold that
        // permission reach the receiver; it is unregistered in onDestroy.
        simpleErrCodeReceiver = new errCodeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AVNCOMMFriendsContactsResultMsg);
        intentFilter.addAction(AVNCOMMEnterpriseContactsResultMsg);
        intentFilter.addAction(AVNCOMMERRLOGINCODE);
        registerReceiver(simpleErrCodeReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the stage on every resume lets the contacts sequence run again after the
        // screen returns to the foreground.
        isFirstGetContacts = 0;
    }
    
    /**
     * A single dialog is reused: it is created on the first call (cancelable, but not by touching
     * outside it) and only shown again later. hideProgress dismisses it but keeps the instance.
     */
    private void showProgress() {
        if (loginProgressDialog == null) {
            loginProgressDialog =  ProgressDialog.show(this,
					getResources().getText(R.string.auto_login), null, true,
					true);
            loginProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            loginProgressDialog.show();
        }
    }
    private void hideProgress() {
        if (loginProgressDialog != null) {
            loginProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
    	if (simpleErrCodeReceiver != null) {
    		unregisterReceiver(simpleErrCodeReceiver);
    	}
    	// Cancelling the timer drops any pending timeout, so no message is posted after the screen
    	// is gone.
    	timer.cancel();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the pending timeout and hides the dialog; it does not stop a login request
        // that is already in progress.
        if(mTimerTask != null) mTimerTask.cancel();
        hideProgress();
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    public boolean back() {
        // Back always returns to LogoScreen and reports the key as handled.
        mScreenService.show(LogoScreen.class);
        return true;
    }

    private View.OnClickListener viewOnClickLinstener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.login_username_title) {
            	username.requestFocus();
            }else if(v.getId() == R.id.login_password_title) {
            	password.requestFocus();
            }else if(v.getId() == R.id.login_username_clear) {
            	username.requestFocus();
            	username.setText(null);
            	password.setText(null);
            }else if(v.getId() == R.id.login_password_clear) {
            	password.setText(null);
            }else if (v.getId() == R.id.login_title_cancel) {
            	back();
            }else if(v.getId() == R.id.login_title_login){
            	// Connectivity gate: when mobile network info exists, login is refused only if
            	// both mobile and Wi-Fi are disconnected; when it is null, Wi-Fi alone decides.
            	ConnectivityManager connectMgr = (ConnectivityManager) 
            			LoginScreen.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        		if(mobNetInfo != null){
        			if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()){
                		Toast.makeText(LoginScreen.this, R.string.net_connection_failed, Toast.LENGTH_SHORT).show();
                		return;
                	}
        		}else{
        			if (!wifiNetInfo.isConnected()){
                		Toast.makeText(LoginScreen.this, R.string.net_connection_failed, Toast.LENGTH_SHORT).show();
                		return;
                	}
        		}
            	// checkEditor returns false for invalid input and for the reserved options pair,
            	// so in those cases no engine start, progress dialog or login happens.
            	if(checkEditor()){
            		setUnClickab(v);
            		// The engine is started before login because login() uses its configuration,
            		// history and SIP services.
            		if(!Engine.getInstance().isStarted()) {
            			Engine.getInstance().start();
            		}
            		showProgress();
           			login();
            	}
            }else if(v.getId() == R.id.login_forget) {
            	mScreenService.show(FindPasswordScreen.class);
            }
        }
    };

    /**
     * Wires the click listener, and text watchers that show each clear button only while its field
     * is non-empty. Clearing the username also clears the password.
     */
    protected void init() {
        findViewById(R.id.login_title_cancel).setOnClickListener(viewOnClickLinstener);
        findViewById(R.id.login_title_login).setOnClickListener(viewOnClickLinstener);
        findViewById(R.id.login_forget).setOnClickListener(viewOnClickLinstener);
        username = ((EditText) findViewById(R.id.login_username));
        username.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                findViewById(R.id.login_username_clear).setVisibility(s.length() > 0 ? View.VISIBLE :View.INVISIBLE);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
        password = ((EditText) findViewById(R.id.login_password));
        password.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                findViewById(R.id.login_password_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });
        findViewById(R.id.login_username_title).setOnClickListener(viewOnClickLinstener);
        findViewById(R.id.login_username_clear).setOnClickListener(viewOnClickLinstener);
        findViewById(R.id.login_password_title).setOnClickListener(viewOnClickLinstener);
        findViewById(R.id.login_password_clear).setOnClickListener(viewOnClickLinstener);
        findViewById(R.id.login_forget).setOnClickListener(viewOnClickLinstener);

    }

    /**
     * Checks in this order: empty user id, length other than 11, empty password. The first failure
     * shows a toast and returns false. For example, a 7-character id fails the second check and
     * shows uid_not_true.
     */
    protected boolean checkEditor() {
        boolean result = false;
        if(username.getText().toString().length() == 0) {
        	Toast toast = Toast.makeText(this, R.string.uid_not_null, Toast.LENGTH_SHORT);
        	toast.show();
        } else if(username.getText().toString().length() != 11) {
        	Toast toast = Toast.makeText(this, R.string.uid_not_true, Toast.LENGTH_SHORT);
        	toast.show();
        } else if(password.getText().toString().length() == 0) {
        	Toast toast = Toast.makeText(this, R.string.pwd_not_null, Toast.LENGTH_SHORT);
        	toast.show();
        } else {
        	// reserved credentials open the advanced options dialog instead of logging in
        	if(username.getText().toString().equals(OPTION_USER) 
        		&& password.getText().toString().equals(OPTION_PASSWORD)) {
            showOption();
        	} else
        		result = true;
        }
        return result;
    }

    /**
     * Order: reschedule the 8 s timeout, save the credentials, then start the login. The result
     * arrives later as a broadcast handled by errCodeReceiver.
     */
    protected void login() {
        if(timer != null){
        	if(mTimerTask != null) mTimerTask.cancel();
			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 8000);
        }
        final INgnConfigurationService mConfigurationService = engine.getConfigurationService();
        final String uid = username.getText().toString();
        final String pwd = password.getText().toString();
        // History is cleared whenever the typed id differs from the saved one, including a first
        // login where nothing is saved and the default "" never matches a non-empty id.
        if(!mConfigurationService.getString(MyConfiguration.USER_ID, "").equals(uid))
        	getEngine().getHistoryService().clear();
        mConfigurationService.putString(MyConfiguration.USER_ID, uid, true);
        mConfigurationService.putString(MyConfiguration.USER_PWD, pwd, true);
        // Conference mode signs in through the SIP service with the AS server address; otherwise
        // the main activity sends the HTTP login.
        if(MainActivity.isConference()){
        	String imaddr = MyConfiguration.getASServer();
            engine.getSipService().startAvnComm(uid,pwd,imaddr);
        }else{
        	((MainActivity)Engine.getInstance().getMainActivity()).sendHttpLogin();
        }
    }

    /**
     * Builds the options dialog from the current configuration. Nothing is saved until Confirm is
     * pressed; Cancel discards both the field edits and the codec toggles.
     */
    private void showOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.stun_title);
        final INgnConfigurationService mConfig = getEngine().getConfigurationService();

        View view = getLayoutInflater().inflate(R.layout.stun_option, null);
        final EditText stunIpEdit = (EditText) view.findViewById(R.id.option_stun_ip);
        final EditText stunPortEdit = (EditText) view.findViewById(R.id.option_stun_port);
        final EditText asIpEdit = (EditText) view.findViewById(R.id.option_as_ip);
        final EditText advParamEdit = (EditText) view.findViewById(R.id.option_adv_param);
        
        stunIpEdit.setText(mConfig.getString(NgnConfigurationEntry.NATT_STUN_SERVER,
                "203.0.113.10"));
        stunPortEdit.setText(String.valueOf(mConfig.getInt(
        		NgnConfigurationEntry.NATT_STUN_PORT,
                3478)));
        asIpEdit.setText(mConfig.getString(MyConfiguration.HTTP_HOST_NAME,
        		MyHttpSession.HOST));
        // The advanced parameter is shown in hex and parsed back as hex on confirm; when unset it
        // defaults to 1.
        advParamEdit.setText(Integer.toHexString(mConfig.getInt(MyConfiguration.ADV_PARAM, 1)));

        ListView listView = (ListView) view.findViewById(R.id.option_codecs_list);
        codecsAdapter = new CodecsAdapter();
        listView.setAdapter(codecsAdapter);
        listView.setOnItemClickListener(adapterClickListener);
        builder.setView(view);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String stunIp = stunIpEdit.getText().toString();
                // If the port text cannot be parsed, 3478 is used.
                int stunPort = NgnStringUtils.parseInt(stunPortEdit.getText().toString(), 3478);	// 端口为空时下面关闭STUN
                String asIp = asIpEdit.getText().toString();
                int advParam = 1;
                try {
                	// Hex parse: "1f" gives 31. Invalid or empty text falls back to 1.
                	advParam = Integer.parseInt(advParamEdit.getEditableText().toString(),16);
                } catch (Exception e) {
                	advParam = 1;
                	e.printStackTrace();
                }

                // STUN is turned on only when both the server and the port text are non-empty.
                // Otherwise STUN is turned off, the server is cleared and the port is reset to
                // 3478.
                if (!NgnStringUtils.isNullOrEmpty(stunIp) && !NgnStringUtils.isNullOrEmpty(stunPortEdit.getText().toString())) {
                    mConfig.putBoolean(NgnConfigurationEntry.NATT_USE_STUN, true, true);
                    mConfig.putString(NgnConfigurationEntry.NATT_STUN_SERVER, stunIp, true);
                    mConfig.putInt(NgnConfigurationEntry.NATT_STUN_PORT, stunPort, true);
                } else {
                    mConfig.putBoolean(NgnConfigurationEntry.NATT_USE_STUN, false, true);
                    mConfig.putString(NgnConfigurationEntry.NATT_STUN_SERVER, "", true);
                    mConfig.putInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478, true);
                }
                // An empty AS field leaves the saved server unchanged.
                if (!NgnStringUtils.isNullOrEmpty(asIp)) {
                	MyConfiguration.saveASServer(asIp);
                }
                // The codec mask is applied to the SIP stack only when putInt reports success.
                if(mConfig.putInt(NgnConfigurationEntry.MEDIA_CODECS, codecsAdapter.codecs, true))
        			SipStack.setCodecs_2(codecsAdapter.codecs);
                mConfig.putInt(MyConfiguration.ADV_PARAM, advParam, true);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private final NgnSipPrefrences mPreferences = new NgnSipPrefrences();
	private Engine engine = Engine.getInstance();
	/**
	 * Toggles the clicked codec's bits in the mask. Example: mask 0b0011 and id 0b0010 gives
	 * 0b0001; a second click restores 0b0011. The row counts as enabled only when all of the id's
	 * bits are set.
	 */
	private AdapterView.OnItemClickListener adapterClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CodecsAdapter.CodecsData item = (CodecsAdapter.CodecsData)codecsAdapter.getItem(position);
			if(item != null){
				if((codecsAdapter.codecs & item.id) == item.id)
					codecsAdapter.codecs &= ~item.id;
				else
					codecsAdapter.codecs |= item.id;
				codecsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Runs on the timer thread and only posts message 1; all UI work happens in mHandler.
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
	 * List adapter for the codec rows. codecs is a bitmask loaded from MEDIA_CODECS (default 0).
	 * The click listener changes it in memory only; it is saved when the dialog is confirmed.
	 */
	public class CodecsAdapter extends BaseAdapter{
		private final List<CodecsData> codecsDataList = new ArrayList<CodecsData>();
		public int codecs;

		public class CodecsData {
			private final int id;
			private final String name;
			public CodecsData(int id, String name){
				this.id = id;
				this.name = name;
			}
		}

		public CodecsAdapter(){
			initCodecs();
			codecs = Engine.getInstance().getConfigurationService().getInt(NgnConfigurationEntry.MEDIA_CODECS, 0);
		}

		/**
		 * PCMA and PCMU are always listed; each other codec is listed only if the SIP stack
		 * reports it as supported. Rows keep this fixed order.
		 */
		private void initCodecs(){
			codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_pcma.swigValue(), "PCMA"));
			codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_pcmu.swigValue(), "PCMU"));
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_g729ab)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_g729ab.swigValue(), "G.729"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_mp4ves_es)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_mp4ves_es.swigValue(), "MP4V-ES"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_bp10)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_h264_bp10.swigValue(), "H264-BP10"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_bp20)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_h264_bp20.swigValue(), "H264-BP20"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h264_bp30)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_h264_bp30.swigValue(), "H264-BP30"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_h263.swigValue(), "H.263"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263p)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_h263p.swigValue(), "H.263+"));
			}
			if(SipStack.isCodecSupported(tdav_codec_id_t.tdav_codec_id_h263pp)){
				codecsDataList.add(new CodecsData(tdav_codec_id_t.tdav_codec_id_h263pp.swigValue(), "H.263++"));
			}
		}

		@Override
		public int getCount() {
			return codecsDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return codecsDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final CodecsData item = (CodecsData) getItem(position);
			// Inflates a row only when there is no recycled view to reuse.
			if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.screen_codecs_item, null);
			}
			if(item != null){
				ImageView imageViewState = (ImageView)view.findViewById(R.id.screen_codecs_item_imageView_state);
				// The row shows the checked icon when all of the codec's id bits are set in the
				// mask.
				imageViewState.setImageResource((item.id & codecs) == item.id ? 
						R.drawable.check_on_38 : R.drawable.check_off_38);
				TextView textViewName = (TextView)view.findViewById(R.id.screen_codecs_item_textView_name);
				textViewName.setText(item.name);
				TextView textViewDescription = (TextView)view.findViewById(R.id.screen_codecs_item_textView_description);
				textViewDescription.setText(null);
			}
			return view;
		}
	}
	
	/**
	 * Handles three broadcast actions: the login result code, then the enterprise contacts result,
	 * then the friends contacts result. The contacts steps are gated by isFirstGetContacts.
	 */
	public class errCodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AVNCOMMERRLOGINCODE)) {
				short	avcommLoginCode = intent.getExtras().getShort("AvCommerrLoginCode");
				Log.d("AvCommerrLoginCode", "AvCommerrLoginCode"+avcommLoginCode);
				// userid changes only when the extra is present, while userName and sipNumber are
				// overwritten even with null.
				if (intent.getExtras().getString("userid")!=null) {
					setUserid(intent.getExtras().getString("userid"));
				}
				userName  = intent.getExtras().getString("username");
				sipNumber = intent.getExtras().getString("sipnumber");
				
				String errReason = intent.getExtras().getString("AvCommerrLoginErrReason");
				// Code 3 means the login was rejected: the reason text is compared with the
				// unregist_phone string to choose between the code_402 and code_403 messages.
				if (3 == avcommLoginCode) {
					if(mTimerTask != null)mTimerTask.cancel();
					if (errReason.equals(getString(R.string.unregist_phone))) {
						hideProgress();
						Toast.makeText(LoginScreen.this, R.string.code_402, Toast.LENGTH_SHORT).show();
					} else {
						hideProgress();
						Toast.makeText(LoginScreen.this, R.string.code_403, Toast.LENGTH_SHORT).show();
					} 
					
				} else if(400 == avcommLoginCode){
					if(mTimerTask != null)mTimerTask.cancel();
					hideProgress();
					Toast.makeText(LoginScreen.this, R.string.code_400, Toast.LENGTH_SHORT).show();
				}else {
					if(mTimerTask != null)mTimerTask.cancel();
				}
			} 
			
			else if(intent.getAction().equals(AVNCOMMEnterpriseContactsResultMsg )){
				// Runs only in stage 0. Contact groups are requested on success and on failure;
				// failure adds a toast. The stage then moves to 1.
				if (isFirstGetContacts == 0) {
						EnterpriseerrorCode = intent.getExtras().getShort("Enterprisecontactserrorcode");
						enterpriseType = intent.getExtras().getInt("contactsTypeEnterprise");
						if (EnterpriseerrorCode == 0 && enterpriseType == AvnCallbackCallBack.CONTACTENTERPRISE) {
							engine.getSipService().AvnCommGetContactGroup();
						} else {
						engine.getSipService().AvnCommGetContactGroup();
						Toast.makeText(LoginScreen.this, R.string.Enterprise_failed_alert, Toast.LENGTH_SHORT).show();
						}
						isFirstGetContacts = 1;
				}
			} 
			else if(intent.getAction().equals(AVNCOMMFriendsContactsResultMsg)){
				// Runs only in stage 1. A wrong type or a non-zero error code shows a toast, but
				// the conference list is requested either way, and the stage moves to 2.
				if (isFirstGetContacts == 1) {
						friendsType = intent.getExtras().getInt("contactsTypeFriends");
						FrienderrorCode = intent.getExtras().getShort("Friendcontactserrorcode");
						if (friendsType != AvnCallbackCallBack.CONTACTFRIENDS || FrienderrorCode != 0) {
							Toast.makeText(LoginScreen.this, R.string.Friends_failed_alert, Toast.LENGTH_SHORT).show();
						}
						engine.getSipService().AvnCommGetConfList(true);
						isFirstGetContacts = 2;
				}
			}
	    }
	}
}
