/*
 * Collects a phone number for registration and requires agreement to the service protocol. It then
 * stores the trimmed number as USER_ID in configuration and sends a RegistSession through
 * MyHttpService. The layout is rebuilt on every resume, so view lookups and listeners are set
 * there, while the reply receiver is registered once in onCreate and removed in onDestroy. A
 * successful reply opens a dialog whose OK button moves on to LogoScreen; other codes show an
 * error toast. The agreement flag survives resumes and is re-applied to the checkbox image each
 * time.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;
import com.telnera.icatch.session.RegistSession;
import com.telnera.icatch.util.Utils;

import org.fenvavia.imsdroid.CustomDialog;
import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Screens.BaseScreen;

public class RegistScreen extends CommonScreen{
	private static final String TAG = RegistScreen.class.getCanonicalName();

	/**
	 * Engine singleton used by regist() to write the phone number into configuration.
	 */
	private Engine engine = Engine.getInstance();
	private BroadcastReceiver regReceiver;
	private EditText registEdit;
	private RegistSession regSession;
	/**
	 * Shared by the five clickable views bound in onResume; it dispatches on the view id.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.regist_title_cancel) {
				mScreenService.back();
			}
			if (v.getId() == R.id.regist_title_regist) {
				// Registration needs agreement first, then a valid number. Only then is the button
				// passed to setUnClickab and the request sent.
				if (checkService()) {
					if (checkEditor()) {
						setUnClickab(v);
						regist();
					}
				}
			} else if (v.getId() == R.id.regist_clear_btn) {
				registEdit.setText(null);
			} else if (v.getId() == R.id.regist_agree_button) {
				// Toggles agreement and swaps the checkbox image to match.
				isAgree = !isAgree;
				if (isAgree)
					findViewById(R.id.regist_agree_button)
							.setBackgroundResource(R.drawable.checkbox_green);
				else {
					findViewById(R.id.regist_agree_button)
							.setBackgroundResource(R.drawable.checkbox_nor);
				}
			} else if (v.getId() == R.id.regist_service) {
				serviceProtocol();
			}
		}
	};
	/**
	 * Starts agreed, and the protocol dialog's button also sets it back to true.
	 */
	private boolean isAgree = true;

	public RegistScreen() {
		super(BaseScreen.SCREEN_TYPE.REGIST_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only HTTP_SUCCESS progress for ACTION_HTTP_REGIST reaches afterParse. An absent progress
		// extra reads as 0 and is ignored.
		regReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (RegistSession.ACTION_HTTP_REGIST.equals(action)) {
					int progress = intent.getIntExtra(
							MyHttpService.HTTP_PROGRESS_KEY, 0);
					switch (progress) {
					case MyHttpService.HTTP_SUCCESS:
						afterParse(intent);
						break;
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RegistSession.ACTION_HTTP_REGIST);
		// Delivery is limited to senders holding MainActivity.BROADCAST_PERMISSION, and the
		// receiver stays registered until onDestroy.
		registerReceiver(regReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String typed = registEdit == null ? null : registEdit.getText().toString();	// 返回本界面时保留已输入的号码
		// setContentView runs on every resume and replaces the views, so registEdit and all
		// listeners must be looked up and attached again below.
		setTitleBar(R.layout.regist_screen_title);
		setContentView(R.layout.regist_screen);
		registEdit = (EditText) findViewById(R.id.regist_phone);
		final Button clearBtn = (Button) findViewById(R.id.regist_clear_btn);
		// The clear button starts hidden, and the watcher below keeps its visibility in step with
		// whether the field has text.
		clearBtn.setVisibility(View.INVISIBLE);

		registEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				clearBtn.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(R.id.regist_title_cancel).setOnClickListener(
				viewClickListener);
		findViewById(R.id.regist_title_regist).setOnClickListener(
				viewClickListener);
		findViewById(R.id.regist_clear_btn).setOnClickListener(
				viewClickListener);
		findViewById(R.id.regist_agree_button).setOnClickListener(
				viewClickListener);
		findViewById(R.id.regist_service).setOnClickListener(viewClickListener);
		
		// The fill order sets precedence: the configured phone number is set first, then
		// overwritten by any text kept from before the rebuild.
		if(MyConfiguration.getPhoneNumber()!=null){
			registEdit.setText(MyConfiguration.getPhoneNumber());
		}
		String phoneId = MyConfiguration.getPhoneNumber();
		if(phoneId!=null){
			registEdit.setText(phoneId);
		}
		if(typed != null){
			registEdit.setText(typed);
		}
		// Re-applies the agreement state to the freshly inflated checkbox.
		findViewById(R.id.regist_agree_button).setBackgroundResource(isAgree ? R.drawable.checkbox_green : R.drawable.checkbox_nor);
	}

	@Override
	protected void onDestroy() {
		if (regReceiver != null) {
			unregisterReceiver(regReceiver);
		}
		super.onDestroy();
	}

	/**
	 * An absent return_code counts as CODE_SERVER_FAIL. On CODE_OK the dialog shows the regist_ok
	 * string. The stored USER_PWD is appended only when MainActivity.DEBUG is set; otherwise sb
	 * stays empty.
	 */
	private boolean afterParse(Intent intent){
		int code = intent.getIntExtra("return_code", MyHttpSession.CODE_SERVER_FAIL);
		boolean success = false;
		if (code == MyHttpSession.CODE_OK) {
			success = true;
			String sb = "";
			if (MainActivity.DEBUG) {
				sb = getEngine()
						.getConfigurationService()
						.getString(MyConfiguration.USER_PWD, "");
			}
			CustomDialog.show(
					RegistScreen.this,
					R.drawable.icon,
					null,
					getResources().getString(R.string.regist_ok) + sb,
					"OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK moves on to LogoScreen.
							mScreenService.show(LogoScreen.class);
						}
					}, null, null);
		} else {
			Toast.makeText(this, Utils.getCodeRes(code),
					Toast.LENGTH_SHORT).show();
		}
		return success;
	}
	
	/**
	 * Without agreement the protocol dialog is shown and registration stops, so the user must tap
	 * register again after accepting.
	 */
	private boolean checkService() {
		if (!isAgree) {
			serviceProtocol();
			return false;
		}
		return true;
	}

	/**
	 * 检查注册输入是否合法
	 */
	private boolean checkEditor() {
		Toast toast ;
		// Only the length of the untrimmed text is checked. Empty gives uid_not_null, and any
		// length other than 11 gives uid_not_true; for example, a 10-digit entry fails with
		// uid_not_true.
		if (registEdit.getText().toString().length() == 0) {
			toast = Toast.makeText(this, R.string.uid_not_null, Toast.LENGTH_SHORT);
			toast.show();
		} else if (registEdit.getText().toString().length() != 11) {
			toast = Toast.makeText(this, R.string.uid_not_true, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			return true;
		}
		return false;
	}

	private void regist() {
		// The number is stored as USER_ID, trimmed and with the flag true, before the session is
		// created and sent.
		engine.getConfigurationService().putString(MyConfiguration.USER_ID,
				registEdit.getText().toString().trim(), true);
		// regSession holds the latest request, and each accepted tap creates a new one.
		regSession = new RegistSession();
		MyHttpService.getInstance().sendHttp(regSession,this);
	}

	private void serviceProtocol() {
		AlertDialog dialog;
		// The single button accepts the protocol: it sets isAgree, shows the green checkbox and
		// dismisses the dialog.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.server_protocol));
		dialog.setMessage(getString(R.string.service_protocol_context));
		dialog.setButton(getString(R.string.server_protocol_know),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isAgree = true;
						findViewById(R.id.regist_agree_button)
								.setBackgroundResource(R.drawable.checkbox_green);
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
