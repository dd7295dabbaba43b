/*
 * Collects an 11-character phone number, stores it as USER_ID and posts a RegistSession marked
 * with find_password=1 under this screen's own broadcast action. When that action reports HTTP
 * success with CODE_OK, the login screen is destroyed and shown again, and then this screen is
 * destroyed. Any other code shows the message from Utils.getCodeRes. The phone field is prefilled
 * from MyConfiguration, and the clear button is visible only while the field has text.
 */
package com.telnera.icatch.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.service.MyHttpService;
import com.telnera.icatch.service.MyHttpSession;
import com.telnera.icatch.session.RegistSession;
import com.telnera.icatch.util.Utils;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 找回密码：输入手机号，服务器返回的密码保存为 USER_PWD，回到登录界面
 */
public class FindPasswordScreen extends CommonScreen {
	private static final String TAG = FindPasswordScreen.class.getCanonicalName();
	// 自己的广播: 仍存活的注册界面不会收到找回密码的应答
	private static final String ACTION_HTTP_FIND = RegistSession.ACTION_HTTP_REGIST + ".FIND";

	private EditText phoneEdit;
	private BroadcastReceiver findReceiver;

	public FindPasswordScreen() {
		super(BaseScreen.SCREEN_TYPE.FIND_PASSWORD_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(R.layout.find_password_screen_title);
		setContentView(R.layout.find_password_screen);

		phoneEdit = (EditText) findViewById(R.id.find_password_phone);
		final View clearBtn = findViewById(R.id.find_password_clear_btn);
		// The button is hidden at first. The watcher is already attached when a stored number is
		// filled in below, so that setText makes the button visible.
		clearBtn.setVisibility(View.INVISIBLE);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		if (MyConfiguration.getPhoneNumber() != null) {
			phoneEdit.setText(MyConfiguration.getPhoneNumber());
		}

		clearBtn.setOnClickListener(viewClickListener);
		findViewById(R.id.find_password_title_cancel).setOnClickListener(viewClickListener);
		findViewById(R.id.find_password_title_done).setOnClickListener(viewClickListener);

		findReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ACTION_HTTP_FIND.equals(intent.getAction())
						&& intent.getIntExtra(MyHttpService.HTTP_PROGRESS_KEY, 0) == MyHttpService.HTTP_SUCCESS) {
					int code = intent.getIntExtra("return_code", MyHttpSession.CODE_SERVER_FAIL);
					if (code == MyHttpSession.CODE_OK) {
						// 密码已保存，重新打开登录界面读取
						mScreenService.destroy(LoginScreen.class.getCanonicalName());
						mScreenService.show(LoginScreen.class);
						mScreenService.destroy(getId());
					} else {
						Toast.makeText(FindPasswordScreen.this, Utils.getCodeRes(code), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		registerReceiver(findReceiver, new IntentFilter(ACTION_HTTP_FIND), MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		if (findReceiver != null) {
			unregisterReceiver(findReceiver);
		}
		super.onDestroy();
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.find_password_clear_btn) {
				phoneEdit.setText(null);
			} else if (v.getId() == R.id.find_password_title_cancel) {
				mScreenService.back();
			} else if (v.getId() == R.id.find_password_title_done) {
				String phone = phoneEdit.getText().toString().trim();
				// Length is checked after trimming, so " 1380013800 " has 10 characters and gets
				// the uid_not_true message.
				if (phone.length() == 0) {
					Toast.makeText(FindPasswordScreen.this, R.string.uid_not_null, Toast.LENGTH_SHORT).show();
				} else if (phone.length() != 11) {
					Toast.makeText(FindPasswordScreen.this, R.string.uid_not_true, Toast.LENGTH_SHORT).show();
				} else {
					setUnClickab(v);
					// The number is committed to USER_ID before the RegistSession is built.
					getEngine().getConfigurationService().putString(MyConfiguration.USER_ID, phone, true);
					RegistSession session = new RegistSession();
					session.post(session.postData + "&find_password=1");	// 找回密码, 非新注册
					// The action is assigned before sendHttp, so the reply can match the
					// receiver's filter.
					session.action = ACTION_HTTP_FIND;
					MyHttpService.getInstance().sendHttp(session, FindPasswordScreen.this);
				}
			}
		}
	};
}
