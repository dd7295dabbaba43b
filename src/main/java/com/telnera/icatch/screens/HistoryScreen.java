/*
 * Lists call and SMS history from the engine's history service and offers a clear-all action.
 * refresh copies the service's observable event list into a local snapshot while holding that
 * list's lock, redraws the adapter, and switches between the list and an empty-state text. It runs
 * on every resume and after clearing. The clear button shows the confirm and cancel buttons only
 * when there is something to clear, and confirming empties the service and refreshes. Each row
 * shows a resolved name, a type icon, a duration for calls only, and the start date and time.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.model.ConferenceCreateData;
import com.telnera.icatch.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.model.NgnHistorySMSEvent;
import org.fenvavia.ngn.utils.NgnObservableList;

/**
 * 通话/短信历史记录（登录后的主界面）
 */
public class HistoryScreen extends CommonExtraScreen {
	private static final String TAG = HistoryScreen.class.getCanonicalName();

	/**
	 * Local snapshot that the adapter reads, so later changes in the service appear only after the
	 * next refresh.
	 */
	private final List<NgnHistoryEvent> events = new ArrayList<NgnHistoryEvent>();
	private HistoryAdapter adapter;
	private ListView historyList;
	private View noneText;

	public HistoryScreen() {
		super(BaseScreen.SCREEN_TYPE.HOME_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(R.layout.history_screen_title);
		setContentView(R.layout.history_screen);
		setTabButtonActive(historyTabButton);

		historyList = (ListView) findViewById(R.id.history_list);
		noneText = findViewById(R.id.history_none_text);
		adapter = new HistoryAdapter();
		historyList.setAdapter(adapter);

		findViewById(R.id.history_clear).setOnClickListener(viewClickListener);
		findViewById(R.id.history_clear_all_btn).setOnClickListener(viewClickListener);
		findViewById(R.id.history_clear_cancel_btn).setOnClickListener(viewClickListener);
		showClearBar(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	// 最新的在前
	private void refresh() {
		NgnObservableList<NgnHistoryEvent> list = getEngine().getHistoryService().getObservableEvents();
		events.clear();
		// Copied while holding the list's own monitor, so the copy does not interleave with code
		// that updates the list under the same lock.
		synchronized (list) {
			events.addAll(list.getList());
		}
		adapter.notifyDataSetChanged();
		// Empty history hides the list and shows the none text; one or more events do the reverse.
		historyList.setVisibility(events.size() > 0 ? View.VISIBLE : View.GONE);
		noneText.setVisibility(events.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private void showClearBar(boolean show) {
		findViewById(R.id.history_clear_all_btn).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.history_clear_cancel_btn).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.history_clear) {
				// With no events the confirm buttons stay hidden, so there is nothing to confirm.
				showClearBar(events.size() > 0);
			} else if (v.getId() == R.id.history_clear_all_btn) {
				getEngine().getHistoryService().clear();
				showClearBar(false);
				refresh();
			} else if (v.getId() == R.id.history_clear_cancel_btn) {
				showClearBar(false);
			}
		}
	};

	private class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.tab_history_item, null);
			}
			NgnHistoryEvent event = events.get(position);
			// The remote party is mapped through the shared creation data; when that returns no
			// phone, the raw remote party is shown instead.
			String phone = ConferenceCreateData.getInstance().getPhone(event.getRemoteParty());
			((TextView) view.findViewById(R.id.history_display_name)).setText(phone != null ? phone : event.getRemoteParty());
			((ImageView) view.findViewById(R.id.history_type_image)).setImageResource(getTypeImage(event));
			// 短信无时长
			((TextView) view.findViewById(R.id.history_duraion)).setText(event instanceof NgnHistorySMSEvent ? ""
					: Utils.getHistoryDuraionTime(event.getEndTime() - event.getStartTime()));
			((TextView) view.findViewById(R.id.history_data)).setText(
					Utils.getFriendlyDateString(new Date(event.getStartTime()), HistoryScreen.this));
			((TextView) view.findViewById(R.id.history_time)).setText(Utils.getHistoryTime(HistoryScreen.this, event.getStartTime()));
			return view;
		}

		/**
		 * SMS events always get the SMS icon regardless of status; among calls, Outgoing and
		 * Incoming have their own icons, and any other status uses history_in2.
		 */
		private int getTypeImage(NgnHistoryEvent event) {
			if (event instanceof NgnHistorySMSEvent) {
				return R.drawable.history_sms;
			}
			switch (event.getStatus()) {
			case Outgoing:
				return R.drawable.history_out;
			case Incoming:
				return R.drawable.history_in;
			default:
				return R.drawable.history_in2;
			}
		}
	}
}
