/*
 * Handles the "more" tab, which links to password, invite, settings, about and feedback and lets
 * the user log out or exit. Both logout and exit first ask for confirmation. On confirm, a SIP
 * stack that is connecting or terminating is stopped, and a registered one is unregistered. Exit
 * then clears the shared static logout flag and closes the app. Logout sets the flag, shows a
 * progress dialog and stops the engine, and onPause hides that dialog again.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.telnera.icatch.R;
import com.umeng.fb.UMFeedbackService;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.IMSDroid;
import org.fenvavia.imsdroid.Main;
import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnSipSession;

public class MoreScreen extends CommonExtraScreen{

	private static final String TAG = MoreScreen.class.getCanonicalName();
	/**
	 * Static, so one value is shared by every instance and is readable elsewhere through
	 * isLogout_flag(); it is true only after a logout that is not an exit.
	 */
	private static boolean isLogout_flag = false;
	
	public static boolean isLogout_flag() {
        return isLogout_flag;
    }

    public static void setLogout_flag(boolean isLogout_flag) {
        MoreScreen.isLogout_flag = isLogout_flag;
    }
    
    /**
     * Created on first use and then reused, so repeated logouts show the same dialog.
     */
    private ProgressDialog logOffProgressDialog;
	
	public MoreScreen(){
		super(BaseScreen.SCREEN_TYPE.MORE_T, TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleBar(R.layout.more_screen_title);
		setContentView(R.layout.more_screen);
		
		// SET TAB BUTTON
		 setTabButtonActive(moreTabButton);
		
		 findViewById(R.id.more_password).setOnClickListener(viewClickListener);
		 findViewById(R.id.more_logout).setOnClickListener(viewClickListener);
		 findViewById(R.id.more_exit).setOnClickListener(viewClickListener);
		 findViewById(R.id.inviteContact).setOnClickListener(viewClickListener);
		 findViewById(R.id.more_setting).setOnClickListener(viewClickListener);
		 findViewById(R.id.more_about).setOnClickListener(viewClickListener);
		 findViewById(R.id.more_feedback).setOnClickListener(viewClickListener);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		hideProgress();
	}
	
	/**
	 * View Click Listener
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.more_password) {
				mScreenService.show(PasswordScreen.class);
			} else if (v.getId() == R.id.more_logout) {
				logout(false);
			} else if (v.getId() == R.id.more_exit){
				logout(true);
			} else if (v.getId() == R.id.inviteContact) {
			    mScreenService.show(InviteScreen.class);
			}else if (v.getId() == R.id.more_setting) {
				mScreenService.show(SettingsScreen.class);
			} else if(v.getId() == R.id.more_about){
				about();
			} else if(v.getId() == R.id.more_feedback){
				UMFeedbackService.openUmengFeedbackSDK(MoreScreen.this);
			}
		}
	};
	
	/**
	 * Logout dialog
	 */
	@SuppressWarnings("deprecation")
	private void logout(final boolean isExit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		if (isExit) {
			builder.setMessage(R.string.logout_exit_info);
		} else {
			builder.setMessage(R.string.logout_info);
			
		}
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						INgnSipService mSipService = getEngine().getSipService();
					
						// A registration still connecting or terminating cannot be unregistered
						// cleanly, so the whole stack is stopped; otherwise only an active
						// registration is unregistered.
						if (mSipService.getRegistrationState() == NgnSipSession.ConnectionState.CONNECTING
								|| mSipService.getRegistrationState() == NgnSipSession.ConnectionState.TERMINATING) {
							mSipService.stopStack();
						}
						else if (mSipService.isRegistered()) {
							mSipService.unRegister();
						}
						if (isExit) {
							setLogout_flag(false);
							((Main)getEngine().getMainActivity()).exit();
						} else {
						    // The progress dialog and flag are set before the engine stops, so the
						    // dialog is already showing and the flag already set while the stop
						    // runs.
						    showProgress();
				            setLogout_flag(true);
							Engine.getInstance().stop();
						}
						
					}
				});
		builder.setNegativeButton(R.string.cancel_2, null);
		builder.show();
		
	}
	
	/**
     * show logout progress
     */
    private void showProgress(){

        if (logOffProgressDialog == null) {
            // Indeterminate and cancelable, so the back key can dismiss it, but the next line
            // stops outside taps from doing so.
            logOffProgressDialog = ProgressDialog.show(this,
                    getResources().getText(R.string.log_off),null,true,true);

            logOffProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            logOffProgressDialog.show();
        }
    }
    
    /**
     * hide progress
     */
    private void hideProgress() {
        if (logOffProgressDialog != null) {
            logOffProgressDialog.dismiss();
        }
    }
	
	
	/**
	 * about
	 */
	@SuppressWarnings("deprecation")
	private void about() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		String versionName = IMSDroid.getVersionName();
		// Joins version name and code with a dot: name "2.1" and code 15 give "2.1.15", which then
		// fills the about_text format.
		String version = String.format("%s.%d", versionName,IMSDroid.getVersionCode());
		String about = String.format(getResources().getString(R.string.about_text),version);
		builder.setMessage(about);
		builder.setPositiveButton(R.string.confirm,	null);
		builder.show();
	}

}
