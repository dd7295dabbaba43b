/*
 * Shows a multi-select list of the media codecs that SipStack reports as supported, with a check
 * mark on each codec whose bit is set in the codecs mask. The constructor reads the saved mask
 * from the configuration service, defaulting to 0 so nothing is checked. It then walks CODECS and
 * NAMES in parallel and keeps only supported entries, so a list position need not equal an array
 * index. getView tests each item against the public codecs field on every redraw, so a caller that
 * changes bits in codecs has to call notifyDataSetChanged before the marks update.
 */
package com.telnera.icatch.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnera.icatch.R;

import java.util.ArrayList;
import java.util.List;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;

/**
 * 编码设置列表（多选），codecs 为选中编码的位组合
 */
public class CodecsAdapter extends BaseAdapter {

	/**
	 * Codec ids in display order; index i here pairs with NAMES[i], so both arrays must keep the
	 * same length and order.
	 */
	private static final tdav_codec_id_t[] CODECS = { tdav_codec_id_t.tdav_codec_id_pcma,
			tdav_codec_id_t.tdav_codec_id_pcmu, tdav_codec_id_t.tdav_codec_id_g729ab,
			tdav_codec_id_t.tdav_codec_id_mp4ves_es, tdav_codec_id_t.tdav_codec_id_h264_bp10,
			tdav_codec_id_t.tdav_codec_id_h264_bp20, tdav_codec_id_t.tdav_codec_id_h264_bp30,
			tdav_codec_id_t.tdav_codec_id_h263, tdav_codec_id_t.tdav_codec_id_h263p,
			tdav_codec_id_t.tdav_codec_id_h263pp };
	/**
	 * Each row is {short name, description} for the codec at the same index in CODECS.
	 */
	private static final String[][] NAMES = { { "PCMA", "PCMA (8 KHz)" }, { "PCMU", "PCMU (8 KHz)" },
			{ "G.729", "G729 Annex A/B (8 KHz)" }, { "MP4V-ES", "MPEG-4 Part 2" },
			{ "H264-BP10", "H.264 Base Profile 1.0" }, { "H264-BP20", "H.264 Base Profile 2.0" },
			{ "H264-BP30", "H.264 Base Profile 3.0" }, { "H.263", "H.263" }, { "H.263+", "H.263-1998" },
			{ "H.263++", "H.263-2000" } };

	private final List<ScreenCodecsItem> items = new ArrayList<ScreenCodecsItem>();
	private final LayoutInflater inflater;
	/**
	 * Bit mask of selected codec ids; it is public and is read by getView each time a row is
	 * bound.
	 */
	public int codecs;

	public static class ScreenCodecsItem {
		public final int mId;
		public final String mName;
		public final String mDescription;

		public ScreenCodecsItem(int id, String name, String description) {
			mId = id;
			mName = name;
			mDescription = description;
		}
	}

	public CodecsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		codecs = Engine.getInstance().getConfigurationService().getInt(NgnConfigurationEntry.MEDIA_CODECS, 0);
		for (int i = 0; i < CODECS.length; i++) {
			if (SipStack.isCodecSupported(CODECS[i])) {
				// swigValue gives the codec's native enum value, which doubles as its bit in the
				// codecs mask.
				items.add(new ScreenCodecsItem(CODECS[i].swigValue(), NAMES[i][0], NAMES[i][1]));
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given, so every field below is set again on each bind.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.screen_codecs_item, null);
		// An item shows as checked only when all bits of its id are set in codecs, e.g. id 0b0100
		// with codecs 0b0110 gives 0b0100 == id, checked; with codecs 0b0010 the AND gives 0,
		// unchecked.
		ScreenCodecsItem item = items.get(position);
		((ImageView) view.findViewById(R.id.screen_codecs_item_imageView_state)).setImageResource(
				(item.mId & codecs) == item.mId ? R.drawable.check_on_38 : R.drawable.check_off_38);
		((TextView) view.findViewById(R.id.screen_codecs_item_textView_name)).setText(item.mName);
		((TextView) view.findViewById(R.id.screen_codecs_item_textView_description)).setText(item.mDescription);
		return view;
	}
}
