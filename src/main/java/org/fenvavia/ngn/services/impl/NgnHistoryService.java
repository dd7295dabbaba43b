/*
 * Keeps call and message history in memory, newest first, and mirrors it to a private JSON file in
 * the app's files directory. The file is read lazily, once, on the first add or list request, and
 * every change rewrites the whole file. Each event becomes one JSON object, and fromJson rebuilds
 * the matching subclass. Changes and the lazy load run under the list's lock.
 */
package org.fenvavia.ngn.services.impl;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.NgnHistoryAVCallEvent;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.model.NgnHistorySMSEvent;
import org.fenvavia.ngn.services.INgnHistoryService;
import org.fenvavia.ngn.utils.NgnObservableList;

/**
 * 历史记录服务: 保存在应用目录下的 history.json, 最新的在前
 */
public class NgnHistoryService implements INgnHistoryService {
	private final static String TAG = NgnHistoryService.class.getCanonicalName();
	private static final String FILE_NAME = "history.json";

	private final NgnObservableList<NgnHistoryEvent> mEvents = new NgnObservableList<NgnHistoryEvent>();
	private boolean mLoaded;

	@Override
	public void addEvent(NgnHistoryEvent event) {
		synchronized (mEvents) {
			// Loads first so that the save which follows writes the old entries back along with
			// the new one.
			load();
			mEvents.add(0, event);
			save();
		}
	}

	@Override
	public void clear() {
		synchronized (mEvents) {
			// Marked as loaded so that the old file is never read back after it has been emptied.
			mLoaded = true;
			mEvents.clear();
			save();
		}
	}

	@Override
	public NgnObservableList<NgnHistoryEvent> getObservableEvents() {
		synchronized (mEvents) {
			load();
		}
		return mEvents;
	}

	private void load() {
		if (mLoaded) {
			return;
		}
		// The flag is set before reading, so a failed read is not retried and entries parsed
		// before an error stay in the list. An entry that makes fromJson throw ends the loop, so
		// the entries after it in the file are not loaded.
		mLoaded = true;
		try {
			InputStream in = NgnApplication.getContext().openFileInput(FILE_NAME);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(buf.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				NgnHistoryEvent event = fromJson(array.getJSONObject(i));
				if (event != null) {
					mEvents.add(event);
				}
			}
		} catch (FileNotFoundException e) {
			// 还没有记录
		} catch (Exception e) {
			Log.e(TAG, "failed to load history", e);
		}
	}

	private void save() {
		try {
			JSONArray array = new JSONArray();
			for (NgnHistoryEvent event : mEvents.getList()) {
				JSONObject o = new JSONObject();
				// Media type and status are stored by enum name and read back with valueOf, so
				// renaming an enum constant makes older entries fail to load.
				o.put("type", event.getMediaType().name());
				o.put("status", event.getStatus().name());
				o.put("remote", event.getRemoteParty());
				o.put("name", event.getDisplayName());
				o.put("start", event.getStartTime());
				o.put("end", event.getEndTime());
				// Only messages store a content field.
				if (event instanceof NgnHistorySMSEvent) {
					o.put("content", ((NgnHistorySMSEvent) event).getContent());
				}
				array.put(o);
			}
			OutputStream out = NgnApplication.getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "failed to save history", e);
		}
	}

	/**
	 * Returns null for any media type other than SMS, Audio, AudioVideo and Video, and load skips
	 * those. Video comes back as AudioVideo because the call event constructor only takes a video
	 * flag.
	 */
	private static NgnHistoryEvent fromJson(JSONObject o) throws Exception {
		NgnMediaType type = NgnMediaType.valueOf(o.getString("type"));
		NgnHistoryEvent.StatusType status = NgnHistoryEvent.StatusType.valueOf(o.getString("status"));
		String remote = o.optString("remote", null);
		NgnHistoryEvent event;
		if (type == NgnMediaType.SMS) {
			event = new NgnHistorySMSEvent(remote, status);
			((NgnHistorySMSEvent) event).setContent(o.optString("content", null));
		} else if (type == NgnMediaType.Audio || type == NgnMediaType.AudioVideo || type == NgnMediaType.Video) {
			event = new NgnHistoryAVCallEvent(type != NgnMediaType.Audio, remote);
			// Set after construction because the call event constructor starts every event as
			// Missed.
			event.setStatus(status);
		} else {
			return null;
		}
		event.setDisplayName(o.optString("name", null));
		event.setStartTime(o.getLong("start"));
		event.setEndTime(o.getLong("end"));
		return event;
	}
}
