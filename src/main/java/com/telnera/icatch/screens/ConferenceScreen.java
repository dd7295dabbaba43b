/*
 * Shows the conference list held in ConferenceData and drives three server exchanges through
 * broadcasts: the list fetch, the join result and the destroy response. The list is requested on
 * every resume and on pull-to-refresh through ReFreshListViewTask. A successful list result
 * rebuilds ConferenceData from the SIP service and redraws the screen. Joining fills a new
 * conference in ConferenceData, sets the in-conference flag and opens the meeting screen before
 * the server answers; a join-result broadcast clears the flag and brings this screen back.
 * Creating resets both ConferenceData and ConferenceCreateData and opens ConferenceInfoScreen.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.R;
import com.telnera.icatch.control.DownPullRefreshListView;
import com.telnera.icatch.control.ReFreshListViewTask;
import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.ConferenceData;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;
import org.fenvavia.ngn.utils.NgnStringUtils;

/**
 * 会议列表：创建会议、输入会议号和密码加入会议
 */
public class ConferenceScreen extends CommonExtraScreen {
	private static final String TAG = ConferenceScreen.class.getCanonicalName();

	/**
	 * These action strings must match the broadcasts sent by the SIP layer, or the receiver below
	 * never fires.
	 */
	private final String GETCONFLISTRESULT = "avncommGetConfListResultMsg";
	private final String JOINCONFRESULT = "avncommJoinInputConfResultMsg";
	private final String DESTROYCONFRESPONSE = "destroyConfResponse";

	private ConferenceData confData = ConferenceData.getInstance();
	private DownPullRefreshListView confList;
	private ConfListAdapter adapter;
	private BroadcastReceiver confReceiver;

	public ConferenceScreen() {
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(R.layout.conference_screen_title);
		setContentView(R.layout.conference_screen);
		setTabButtonActive(inviteTabButton);

		confList = (DownPullRefreshListView) findViewById(R.id.conference_list);
		adapter = new ConfListAdapter();
		confList.setAdapter(adapter);
		confList.setOnRefreshListener(new DownPullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new ReFreshListViewTask(ReFreshListViewTask.GETCONFLIST, confList).execute(0);
			}
		});
		confList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog opens with the clicked conference's id already filled in.
				showJoinDialog(confData.getConfModelAt(position));
			}
		});

		findViewById(R.id.create_conference).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both shared data objects are reset before the info screen opens, so nothing from
				// an earlier create or invite carries over.
				confData.createNewConf();
				ConferenceCreateData.getInstance().clear();
				ConferenceInfoScreen.setCHANGECONFERTYPE((byte) 0);
				mScreenService.show(ConferenceInfoScreen.class);
			}
		});
		findViewById(R.id.add_conference).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showJoinDialog(null);
			}
		});

		confReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (GETCONFLISTRESULT.equals(intent.getAction())) {
					// A missing code defaults to 400, so only an explicit 0 counts as success.
					if (intent.getShortExtra("getconflistcode", (short) 400) == 0) {
						// The cached list is replaced, not merged, so conferences gone from the
						// server disappear.
						confData.clearConfs();
						for (AvnCallbackCallBack.CreateConfInfo info : getEngine().getSipService().getAvnCommConfList()) {
							ConfItemModel item = new ConfItemModel();
							item.confId = info.confId;
							item.confName = info.confTitle;
							item.startTime = info.confStartTime;
							confData.addConf(item);
						}
						refresh();
					} else {
						Toast.makeText(ConferenceScreen.this, R.string.obtain_conflist_failed, Toast.LENGTH_SHORT).show();
					}
				} else if (JOINCONFRESULT.equals(intent.getAction())) {
					// 会议已结束 / 密码错误 / 加入失败: 关闭等待入会的会议界面
					ConferenceMeetConfereeScreen.setIsInConference(false);
					mScreenService.show(ConferenceScreen.class);
					if (intent.hasExtra("jconfState")) {
						Toast.makeText(ConferenceScreen.this, R.string.conf_has_end, Toast.LENGTH_SHORT).show();
					} else if (intent.hasExtra("passwordcode")) {
						Toast.makeText(ConferenceScreen.this, R.string.joinconf_passworderror, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ConferenceScreen.this, R.string.join_conf_failed, Toast.LENGTH_SHORT).show();
					}
				} else if (DESTROYCONFRESPONSE.equals(intent.getAction())) {
					// A missing errorcode counts as success. The list is fetched again either way,
					// so a destroyed conference drops out.
					if (intent.getShortExtra("errorcode", (short) 0) != 0) {
						Toast.makeText(ConferenceScreen.this, R.string.destroy_conf_failed, Toast.LENGTH_SHORT).show();
					}
					getConfList();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GETCONFLISTRESULT);
		intentFilter.addAction(JOINCONFRESULT);
		intentFilter.addAction(DESTROYCONFRESPONSE);
		registerReceiver(confReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached list is drawn at once, before the fresh fetch answers.
		refresh();
		getConfList();
	}

	@Override
	protected void onDestroy() {
		if (confReceiver != null) {
			unregisterReceiver(confReceiver);
		}
		super.onDestroy();
	}

	private void getConfList() {
		new ReFreshListViewTask(ReFreshListViewTask.GETCONFLIST, confList).execute(0);
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// The empty-state view shows only while ConferenceData holds zero conferences.
		findViewById(R.id.conference_none_list).setVisibility(confData.getConfListNum() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 加入会议：输入会议号（从列表进入时已填）和密码
	 */
	private void showJoinDialog(final ConfItemModel item) {
		View view = getLayoutInflater().inflate(R.layout.conference_add_dialog, null);
		final EditText idEdit = (EditText) view.findViewById(R.id.conf_id_edit);
		final EditText pwdEdit = (EditText) view.findViewById(R.id.conf_password_edit);
		if (item != null) {
			idEdit.setText(String.valueOf(item.confId));
		}
		new AlertDialog.Builder(this).setTitle(R.string.add_conference).setView(view)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The id is trimmed but the password is not, so spaces count as part of a
					// password.
					String confId = idEdit.getText().toString().trim();
					String pwd = pwdEdit.getText().toString();
					if (confId.length() == 0) {
						Toast.makeText(ConferenceScreen.this, R.string.conf_id_not_null, Toast.LENGTH_SHORT).show();
					} else if (pwd.length() == 0) {
						Toast.makeText(ConferenceScreen.this, R.string.conf_pw_not_null, Toast.LENGTH_SHORT).show();
					} else {
						// The id text is parsed with -1 as the fallback. The listed name is kept
						// only when the id was not edited: for item 1234 named "Weekly", typing
						// 1235 names the conference "1235".
						joinConf(NgnStringUtils.parseInt(confId, -1), pwd,
								item != null && confId.equals(String.valueOf(item.confId)) ? item.confName : confId);
					}
				}
			}).setNegativeButton(R.string.cancel_2, null).create().show();
	}

	// 查询会议详情并校验密码，成功后会议呼入由会议界面接听
	private void joinConf(int confId, String pwd, String confName) {
		// The new conference and its id and name are set up before the request goes out. The flag
		// is raised first so an incoming conference call is left to the conference screens.
		confData.createNewConf();
		confData.setConfId(confId);
		confData.getNewConf().confName = confName;
		ConferenceMeetConfereeScreen.setIsInConference(true);
		getEngine().getSipService().AvnCommGetConfDetail(confId, pwd);
		// The meeting screen opens without waiting for the server's answer.
		mScreenService.show(ConferenceMeetScreen.class);
	}

	private class ConfListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return confData.getConfListNum();
		}

		@Override
		public Object getItem(int position) {
			return confData.getConfModelAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.conference_list_item, null);
			}
			// Rows read ConferenceData directly, so they change as soon as the list is rebuilt and
			// the adapter is notified.
			ConfItemModel item = confData.getConfModelAt(position);
			((TextView) view.findViewById(R.id.confernece_name)).setText(item.confName);
			((TextView) view.findViewById(R.id.confernece_id)).setText(String.valueOf(item.confId));
			((TextView) view.findViewById(R.id.confernece_time)).setText(item.startTime);
			return view;
		}
	}
}
