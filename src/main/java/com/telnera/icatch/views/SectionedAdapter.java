/*
 * Joins several adapters into one list, with a caption row drawn by the subclass's getHeaderView
 * before each section. A flat position is resolved by walking the sections in order and
 * subtracting each section's row count plus one for its header. Headers use view type 0, and each
 * section's own types are shifted past those of the sections before it, so recycled views never
 * cross between sections.
 */
package com.telnera.icatch.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段列表：每段为一个标题行 + 该段 adapter 的各行
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final List<String> captions = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SectionedAdapter() {
		super();
	}

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
	}

	public void removeAll() {
		captions.clear();
		sections.clear();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			// Each section adds its rows plus one header: sections of 2 and 3 rows give 7.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0) {
				return captions.get(i);
			}
			// For sizes 2 and 3, position 4 misses section 0 (4 > 2) and becomes 1; in section 1
			// it maps to that adapter's item 0.
			if (position <= adapter.getCount()) {
				return adapter.getItem(position - 1);
			}
			position -= adapter.getCount() + 1;
		}
		// Positions past the last section return null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type is reserved for headers, then each section's type count is added.
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position <= adapter.getCount()) {
				int type = adapter.getItemViewType(position - 1);
				// Negative types pass through unshifted. With section 0 having one type, section
				// 1's type 0 becomes 2.
				return type < 0 ? type : typeOffset + type;
			}
			position -= adapter.getCount() + 1;
			typeOffset += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable; out-of-range positions return -1 and therefore count as
		// enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			if (position == 0) {
				return getHeaderView(captions.get(i), i, convertView, parent);
			}
			if (position <= adapter.getCount()) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= adapter.getCount() + 1;
		}
		return null;
	}
}
