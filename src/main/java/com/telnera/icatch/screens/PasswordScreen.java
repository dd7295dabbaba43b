/*
 * Lets the user change their password. The confirm button checks the three fields against the
 * stored password and the format rules, then sends a PasswordSession with the new password through
 * MyHttpService. The reply arrives as a broadcast to the receiver registered in onCreate. Only a
 * successful transport progress reaches afterParse, which reads the return code and then confirms
 * and leaves, hands off to the main activity on session expiry, or shows an error toast. The
 * receiver lives from onCreate to onDestroy, and the fields are emptied on every resume.
 */
package com.telnera.icatch.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;
import com.telnera.icatch.session.PasswordSession;
import com.telnera.icatch.util.Utils;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Screens.BaseScreen;

public class PasswordScreen extends CommonScreen {
	private static final String TAG = PasswordScreen.class.getCanonicalName();

	private EditText oldEdit;
	private EditText newEdit;
	private EditText confirmEdit;
	
	/**
	 * Listens for the password reply broadcast. It is created and registered in onCreate and
	 * unregistered in onDestroy, so it is null only if onCreate never ran.
	 */
	private BroadcastReceiver passwordReceiver;

	public PasswordScreen() {
		super(BaseScreen.SCREEN_TYPE.PASSWORD_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(R.layout.password_screen_title);
		setContentView(R.layout.password_screen);
		
		oldEdit = (EditText) findViewById(R.id.password_old_edit);
		newEdit = (EditText) findViewById(R.id.password_new_edit);
		confirmEdit = (EditText) findViewById(R.id.password_new_confirm_edit);
		
		// Tapping a row label moves focus into its edit field; the next two listeners do the same
		// for the new and confirm rows.
		findViewById(R.id.password_old).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldEdit.requestFocus();
			}
		});
		
		findViewById(R.id.password_new).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newEdit.requestFocus();
			}
		});
		
		findViewById(R.id.password_new_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmEdit.requestFocus();
			}
		});
		
		findViewById(R.id.password_title_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScreenService.back();
			}
		});
		
		findViewById(R.id.password_title_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every field check passes. The tapped confirm view is
				// passed to setUnClickab before the request goes out with this screen as its
				// context.
				if(checkEditor()){
					setUnClickab(v);
					MyHttpService.getInstance().sendHttp(
							new PasswordSession(newEdit.getText().toString()),
							PasswordScreen.this);
				}
			}
		});
		
		passwordReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(PasswordSession.ACTION_HTTP_PASSWORD.equals(action)){
					// An absent progress extra reads as 0. Only HTTP_SUCCESS is handled; other
					// progress values are ignored.
					int progress = intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY, 0);
					switch (progress) {
					case MyHttpService.HTTP_SUCCESS:
						afterParse(intent);
						break;
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PasswordSession.ACTION_HTTP_PASSWORD);
		// Registering with MainActivity.BROADCAST_PERMISSION limits delivery to senders holding
		// that permission.
		registerReceiver(passwordReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		if(passwordReceiver!=null){
			unregisterReceiver(passwordReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing on every resume means a returning user always starts from empty fields.
		oldEdit.setText(null);
		newEdit.setText(null);
		confirmEdit.setText(null);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast and returning
	 * false. The old entry is compared with the stored USER_PWD, which defaults to "" when none is
	 * stored. Example: with the old field correct and the new field "abc12", the format check
	 * fails on length, so the password_warn toast shows and the confirm field is never examined.
	 */
	private boolean checkEditor(){
		String oldPassword = this.getEngine().getConfigurationService()
				.getString(MyConfiguration.USER_PWD, "");
		Toast toast ;
		if (oldEdit.getText().toString().length() == 0) {
			toast = Toast.makeText(this, R.string.old_password_not_null, Toast.LENGTH_SHORT);
			toast.show();
		} else if (!oldEdit.getText().toString().equals(oldPassword)) {
			toast = Toast.makeText(this, R.string.old_password_error, Toast.LENGTH_SHORT);
			toast.show();
		} else if (newEdit.getText().toString().length() == 0) {
			toast = Toast.makeText(this, R.string.password_new_not_null, Toast.LENGTH_SHORT);
			toast.show();
		} else if (!checkNewPwdFormat(newEdit.getText().toString())) {
			toast = Toast.makeText(this, R.string.password_warn, Toast.LENGTH_SHORT);
			toast.show();
		} else if (confirmEdit.getText().toString().length() == 0) {
			toast = Toast.makeText(this, R.string.repwd_not_null, Toast.LENGTH_SHORT);
			toast.show();
		} else if (!newEdit.getText().toString()
				.equals(confirmEdit.getText().toString())) {
			toast = Toast.makeText(this, R.string.pwd_not_match, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Accepts only ASCII digits (48–57), uppercase letters (65–90) and lowercase letters (97–122),
	 * and needs at least six characters. Example: "abc_123" fails at '_' (95) and "Ab12cd" passes.
	 * An empty string passes the loop but fails the length test.
	 */
	private boolean checkNewPwdFormat(String sNewPwd) {
		char[] c = sNewPwd.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if ((c[i] < 48 || c[i] > 57) && (c[i] < 65 || c[i] > 90)
					&& (c[i] < 97 || c[i] > 122))
				return false;
		}
		if (c.length < 6) {
			return false;
		}
		return true;
	}
	
	/**
	 * An absent return_code counts as CODE_SERVER_FAIL. On success the toast is shown on the main
	 * activity before back() leaves this screen. Session expiry is handed to
	 * MainActivity.sessionExpire, and any other code is mapped to a message by Utils.getCodeRes.
	 */
	private boolean afterParse(Intent intent){
		int code = intent.getIntExtra("return_code", MyHttpSession.CODE_SERVER_FAIL);
		boolean success = false;
		if (code == MyHttpSession.CODE_OK) {
			success = true;
			Toast.makeText(Engine.getInstance().getMainActivity()	, R.string.passwrod_ok, Toast.LENGTH_SHORT).show();
			back();
		} else if(code == MyHttpSession.CODE_SESSION_EXPIRE){
			((MainActivity)getEngine().getMainActivity()).sessionExpire();
		} else {
			Toast.makeText(this, Utils.getCodeRes(code),	Toast.LENGTH_SHORT).show();
		}
		return success;
	}
}
