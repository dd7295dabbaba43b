/*
 * Shows the conferee list of the conference being created, read directly from the shared
 * ConferenceCreateData sender list. The add button marks the pick as a conference selection,
 * records this screen as the place to return to, and opens the contact list. On return, onResume
 * redraws the list, or closes the screen if no new conference exists. Each row's delete button
 * removes that sender by phone number and redraws the list at once.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.model.SenderData;

import org.fenvavia.imsdroid.Screens.BaseScreen;

/**
 * 创建会议：与会者列表，添加（选择联系人，确认类型 3）、删除
 */
public class ConferenceConfereeScreen extends ConferenceCreateBaseScreen {
	private static final String TAG = ConferenceConfereeScreen.class.getCanonicalName();

	private ConferenceCreateData createData = ConferenceCreateData.getInstance();
	private ConfereeAdapter adapter;

	public ConferenceConfereeScreen() {
		super(BaseScreen.SCREEN_TYPE.CONFERENCE_CONFEREE_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conference_create_conferee_screen);
		setTabButtonActive(confConfereeBtn);

		adapter = new ConfereeAdapter();
		((ListView) findViewById(R.id.conferee_list)).setAdapter(adapter);

		findViewById(R.id.conferee_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values go into the shared creation data before the contact list opens, so
				// they are already in place when that screen runs.
				createData.setConfirmType(ConferenceCreateData.CONFERENCE_TYPE);
				createData.setBackClass(ConferenceConfereeScreen.class);
				mScreenService.show(ConferenceContactListScreen.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会议已创建或已结束
		if (ConferenceData.getInstance().getNewConf() == null) {
			finish();
			return;
		}
		adapter.notifyDataSetChanged();
	}

	private class ConfereeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the shared list on every call, so additions made on other screens appear after
			// notifyDataSetChanged.
			return createData.getConferenceCreateDataSenders().size();
		}

		@Override
		public Object getItem(int position) {
			return createData.getConferenceCreateDataSenders().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.conferee_item, null);
			}
			final SenderData sender = createData.getConferenceCreateDataSenders().get(position);
			((TextView) view.findViewById(R.id.conferee_name)).setText(sender.displayName);
			// Set again on every bind because rows are recycled; the listener must capture the
			// sender at the current position, not the one the row showed first.
			view.findViewById(R.id.conferee_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createData.delSmsSender(sender.phone);
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}
}
