/*
 * Shows a sectioned list with a codec section and a single-row ADV_PARAM section, and saves both
 * when the user leaves. Codec rows toggle bits of codecAdapter.codecs, and saveCodecs stores the
 * mask as MEDIA_CODECS and applies it to SipStack when it differs. The ADV_PARAM row opens an edit
 * dialog whose value stays in stunSetValue until saveStun parses, stores and applies it through
 * ActionConfig. valueChange records edits since the last resume; with an active SIP registration
 * it makes the save button ask before unregistering.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.views.CodecsAdapter;
import com.telnera.icatch.views.SectionedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenvavia.imsdroid.CustomDialog;
import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.ngn.utils.NgnStringUtils;
import org.fenvavia.tinyWRAP.ActionConfig;
import org.fenvavia.tinyWRAP.SipStack;

public class SettingsScreen extends BaseScreen implements AdapterView.OnItemClickListener {
	private static  String TAG = SettingsScreen.class.getCanonicalName();
	
	private ListView list;

	// codec
	private CodecsAdapter codecAdapter;
	/**
	 * Map keys that link stunData entries to the name and value views of the editor_setting row
	 * layout.
	 */
	private final String NAME = "name";
	private final String VALUE = "value";

	// stun
	private SimpleAdapter stunSerAdapter;
	/**
	 * Set when the codec mask or the ADV_PARAM text differs from its stored value; reset on every
	 * resume.
	 */
	private boolean valueChange;
	private List stunData;
	private String[] stunSetName;
	private String[] stunSetValue;

	private INgnConfigurationService mConfigurationService;
	
	/**
	 * Section headers are TextViews inflated from list_header, reused when convertView is
	 * supplied.
	 */
	private SectionedAdapter adapter = new SectionedAdapter() {
		protected View getHeaderView(String caption, int index,
				View convertView, ViewGroup parent) {
			TextView result = (TextView) convertView;
			if (convertView == null) {
				result = (TextView) getLayoutInflater().inflate(
						R.layout.list_header, null);
			}
			result.setText(caption);
			return result;
		}
	};

	/**
	 * STUN_ADV_PARAM is the index of the ADV_PARAM entry in the stun arrays. STUN_SUM is the entry
	 * count and also offsets the stun row position.
	 */
	private final byte STUN_ADV_PARAM = 0;
	private final byte STUN_SUM = 1;

	public SettingsScreen() {
		super(SCREEN_TYPE.SETTING_T, TAG);

		// Looked up once at construction and used by every load and save method here.
		mConfigurationService = getEngine().getConfigurationService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 数据初始化
		stunSetName = this.getResources().getStringArray(R.array.stun_setting);
		// Holds one value, filled from configuration on each resume.
		stunSetValue = new String[STUN_SUM];

		setContentView(R.layout.settings_screen);

		Button save = (Button) findViewById(R.id.setting_save_btn);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both savers run before the decision so valueChange reflects any codec change.
				// With a registration and changes, the dialog either unregisters and goes back, or
				// just goes back.
				saveCodecs();
				saveStun();
				if (getEngine().getSipService().isRegistered()
						&& valueChange == true) {
					CustomDialog
							.show(SettingsScreen.this,
									android.R.drawable.ic_dialog_alert, null,
									getResources().getString(
											R.string.save_alert_info),
									getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getEngine().getSipService()
													.unRegister();
											back();
										}
									},
									getResources()
											.getString(R.string.no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											back();
										}
									});
				} else {
					// With nothing changed or no registration, it goes back and then starts
					// registration with a null argument if none is active.
					SettingsScreen.this.back();
					if (!getEngine().getSipService().isRegistered()) {
						getEngine().getSipService().register(null);
					}
				}
			}
		});

		Button back = (Button) findViewById(R.id.setting_back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Back also persists edits but never prompts or touches registration.
				saveCodecs();
				saveStun();
				SettingsScreen.this.back();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		valueChange = false;
		list = (ListView) findViewById(R.id.setting_list);
		// Adapters are rebuilt from configuration on each resume, so unsaved edits from an earlier
		// visit are dropped. The section order fixes the row positions used in onItemClick.
		codecAdapter = new CodecsAdapter(this);
		setStunAdapter();

		adapter.removeAll();

		adapter.addSection(
				getResources().getString(R.string.setting_codec), codecAdapter);
		adapter.addSection(getResources().getString(R.string.setting_stun),
				stunSerAdapter);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is the codec header, so row positions are shifted down by one into the
		// adapter. Tapping flips the item's bits: with codecs 0b0101 and mId 0b0100 the test
		// matches and the mask becomes 0b0001, and tapping again restores 0b0101.
		if (isMulitChoice(position)) {
			CodecsAdapter.ScreenCodecsItem item = (CodecsAdapter.ScreenCodecsItem) codecAdapter
					.getItem(position - 1);
			if (item != null) {
				if ((codecAdapter.codecs & item.mId) == item.mId) {
					codecAdapter.codecs &= ~item.mId;
				} else {
					codecAdapter.codecs |= item.mId;
				}
				Log.i(TAG, "codec:" + Integer.toBinaryString(codecAdapter.codecs));
				adapter.notifyDataSetChanged();
			}
		} else if (isStunEditor(position)) {
			stunEdit(position);
		}
	}

	@Override
	public boolean hasBack() {
		return true;
	}

	@Override
	public boolean back() {
		return mScreenService.show(MoreScreen.class);
	}

	/**
	 * 编码配置保存
	 */

	private void saveCodecs() {
		// The stored mask (0 when absent) is compared with the edited one, and an unchanged mask
		// is neither written nor applied.
		int iCodecs = mConfigurationService.getInt(
				NgnConfigurationEntry.MEDIA_CODECS, 0);
		if (iCodecs == (codecAdapter.codecs)) {
			Log.i(TAG, "codecs no changed");
		} else {
			// codecs配置的数据库保存
			valueChange = true;
			// The stack is updated only if the write reports success.
			boolean saved = mConfigurationService.putInt(
					NgnConfigurationEntry.MEDIA_CODECS,
					(codecAdapter.codecs), true);
			if (saved == true) {
				// codecs立即生效
				SipStack.setCodecs_2(codecAdapter.codecs);
				Log.i(TAG, "save codec:" + Integer.toBinaryString(codecAdapter.codecs) + " save");
			}
		}
	}

	/********************************* codecAdapter ***********************************/
	// 是否用户多选编码设置
	private boolean isMulitChoice(int position) {
		// Rows 1 to 10 are treated as codec rows.
		return (position >= 1 && position <= 10);
	}

	/********************************* stunSerAdapter ***********************************/

	// 初始化stunSerAdapter
	private void setStunAdapter() {
		// Shows the stored ADV_PARAM as text, or 5 when unset.
		stunSetValue[STUN_ADV_PARAM] = "" + mConfigurationService.getInt(MyConfiguration.ADV_PARAM, 5);
		stunSerAdapter = new SimpleAdapter(this, setStunAdapterData(),
				R.layout.editor_setting, new String[] { NAME, VALUE },
				new int[] { R.id.setting_name, R.id.setting_value });
	}

	// 初始化adapterData
	private List setStunAdapterData() {
		// Builds one row per stun entry; the loop bound fixes it at a single row named from the
		// stun_setting array.
		stunData = new ArrayList();
		for (int i = 0; i < 1; i++) {
			Map map = new HashMap();
			map.put(NAME, stunSetName[i]);
			map.put(VALUE, stunSetValue[i]);
			stunData.add(map);
		}
		return stunData;
	}

	// 保存数据
	private void saveStun() {

		Log.d(TAG, "adv=" + stunSetValue[STUN_ADV_PARAM]);
		// Unparseable text falls back to 1, which is then stored. The value is read back from
		// configuration (default 1) and applied through ActionConfig.setAdvParam. Example: "7"
		// stores and applies 7, while "x" stores and applies 1.
		int param=1;
		try {
			param = Integer.parseInt(stunSetValue[STUN_ADV_PARAM].toString());
		} catch (Exception e) {
			param=1;
			e.printStackTrace();
		}
		mConfigurationService.putInt(MyConfiguration.ADV_PARAM, param, true);
		ActionConfig
				.setAdvParam(Engine.getInstance().getConfigurationService()
						.getInt(MyConfiguration.ADV_PARAM, 1));
	}

	// 是否用户编辑设置
	private boolean isStunEditor(int position) {
		// Position 12 (STUN_SUM + 11) is the only row that opens the editor.
		return (position == STUN_SUM + 11);
	}

	/**
	 * Replaces the row's value in stunData and refreshes the list; it does nothing while list is
	 * still unset.
	 */
	private void stunAdapterChanged(final int index) {
		if (list != null) {
			Map map = (Map) stunData.get(index);
			map.remove(VALUE);
			map.put(VALUE, stunSetValue[index]);
			adapter.notifyDataSetChanged();
		}
	}

	private void stunEdit(int position) {
		// Maps the row position back to the array index: 12 - 1 - 11 = 0.
		final int index = position - STUN_SUM - 11;
		final EditText edit = new EditText(this);
		edit.setHint(stunSetName[index]);
		edit.setText(stunSetValue[index]);

		new AlertDialog.Builder(this)
				.setView(edit)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only non-empty input whose trimmed text differs from the current
								// value is accepted. It is stored trimmed, marks valueChange and
								// refreshes the row, and nothing is persisted until saveStun runs.
								String res = edit.getText().toString();
								if (!NgnStringUtils.isNullOrEmpty(res)
										&& (!res.trim()
												.equals(stunSetValue[index]))) {
									stunSetValue[index] = res.trim();
									valueChange = true;
									stunAdapterChanged(index);
								}
							}
						}).setNegativeButton(R.string.back, null).create()
				.show();
	}
}
