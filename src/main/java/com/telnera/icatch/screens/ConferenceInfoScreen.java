/*
 * Edits the name, chairman password, conferee password and media type of the conference being
 * created, writing every change straight into the new ConfItemModel. Each edit field has an
 * InfoWatcher that copies its whole text into the matching model field after each change. The
 * single-choice list maps row 0 to media type 1 and row 1 to media type 3. onResume fills the
 * fields from the model, or closes the screen if no new conference exists. The static
 * CHANGECONFERTYPE flag records that the media type was changed.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.telnera.icatch.R;
import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceData;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 创建会议：会议信息（名称、主持人密码、与会者密码、语音/视频）
 */
public class ConferenceInfoScreen extends ConferenceCreateBaseScreen {
	private static final String TAG = ConferenceInfoScreen.class.getCanonicalName();

	// 1：选过与会者后改变了会议类型，确认时转换与会者的媒体类型
	private static byte CHANGECONFERTYPE = 0;

	private EditText nameEdit;
	private EditText chairPwdEdit;
	private EditText confereePwdEdit;
	private ListView typeList;

	public ConferenceInfoScreen() {
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_CREATE_T, TAG);
	}

	public static byte getCHANGECONFERTYPE() {
		return CHANGECONFERTYPE;
	}

	/**
	 * Static, so the flag outlives this screen and is shared by every instance; within this class
	 * it is only ever set to 1 and never cleared.
	 */
	public static void setCHANGECONFERTYPE(byte type) {
		CHANGECONFERTYPE = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conference_create_info_screen);
		setTabButtonActive(confInfoBtn);

		nameEdit = (EditText) findViewById(R.id.conf_info_name_edit);
		chairPwdEdit = (EditText) findViewById(R.id.conf_info_chair_pwd_edit);
		confereePwdEdit = (EditText) findViewById(R.id.conf_info_conferee_pwd_edit);
		nameEdit.addTextChangedListener(new InfoWatcher(R.id.conf_info_name_edit));
		chairPwdEdit.addTextChangedListener(new InfoWatcher(R.id.conf_info_chair_pwd_edit));
		confereePwdEdit.addTextChangedListener(new InfoWatcher(R.id.conf_info_conferee_pwd_edit));

		// 会议类型：语音(1) / 视频(3)
		typeList = (ListView) findViewById(R.id.conference_type_list);
		typeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[] { getString(R.string.audio_type), getString(R.string.video_type) }));
		typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConfItemModel conf = ConferenceData.getInstance().getNewConf();
				byte mediaType = (byte) (position == 0 ? 1 : 3);
				// The flag is raised only on a real change: tapping the row that already matches
				// conf.mediaType leaves it untouched.
				if (conf.mediaType != mediaType) {
					conf.mediaType = mediaType;
					setCHANGECONFERTYPE((byte) 1);
				}
			}
		});
	}

	// 显示当前新会议的信息（空值写为空串）
	@Override
	protected void onResume() {
		super.onResume();
		ConfItemModel conf = ConferenceData.getInstance().getNewConf();
		// 会议已创建或已结束
		if (conf == null) {
			finish();
			return;
		}
		// setText fires the InfoWatchers, so these values are written straight back; a null field
		// therefore becomes an empty string once the screen resumes.
		nameEdit.setText(conf.confName != null ? conf.confName : "");
		chairPwdEdit.setText(conf.chairPwd != null ? conf.chairPwd : "");
		confereePwdEdit.setText(conf.confPwd != null ? conf.confPwd : "");
		// Any media type other than 1 checks the video row; e.g. 3 checks row 1.
		typeList.setItemChecked(conf.mediaType == 1 ? 0 : 1, true);
	}

	private class InfoWatcher implements TextWatcher {
		private final int editId;

		InfoWatcher(int editId) {
			this.editId = editId;
		}

		public void afterTextChanged(Editable s) {
			ConfItemModel conf = ConferenceData.getInstance().getNewConf();
			if (editId == R.id.conf_info_name_edit) {
				conf.confName = s.toString();
			} else if (editId == R.id.conf_info_chair_pwd_edit) {
				conf.chairPwd = s.toString();
			} else {
				conf.confPwd = s.toString();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
}
