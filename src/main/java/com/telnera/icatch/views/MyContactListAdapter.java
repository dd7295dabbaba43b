/*
 * Lists the contact service's phone contacts, sorted case-insensitively by sort key, in one of two
 * row styles chosen by setStyle. In the default style each row shows a check mark driven by the
 * selected list, which checkContact toggles and initContactSelector empties. In Single_Style each
 * row has a video button that reports its position and contact to a SingleOnClickListener. The
 * contact list is copied once in the constructor, so later changes in the contact service do not
 * reach this adapter.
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
import java.util.Collections;
import java.util.List;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnContact;

/**
 * 手机通讯录列表：默认多选（勾选标记），Single_Style 为单人列表（带呼叫按钮）
 */
public class MyContactListAdapter extends BaseAdapter {

	/**
	 * Any other style value, including the default 0, gives check-mark rows.
	 */
	public static final int Single_Style = 1;

	private LayoutInflater inflater;
	private List<NgnContact> contacts;
	/**
	 * Matched with List.remove and contains; NgnContact does not override equals, so selection is
	 * by object identity.
	 */
	private List<NgnContact> selected = new ArrayList<NgnContact>();
	private boolean selectChecked;
	private int style;
	private SingleOnClickListener singleListener;

	public MyContactListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Copies the observable list so sorting does not reorder the service's own list.
		contacts = new ArrayList<NgnContact>(Engine.getInstance().getContactService()
				.getObservableContacts().getList());
		// 按索引字母排序
		Collections.sort(contacts, (a, b) -> a.getSortKey().compareToIgnoreCase(b.getSortKey()));
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setSingleListener(SingleOnClickListener singleListener) {
		this.singleListener = singleListener;
	}

	/**
	 * 选中/取消选中联系人
	 */
	public void checkContact(NgnContact contact) {
		// remove returns true when the contact was already selected, leaving selectChecked false
		// and the contact out; otherwise selectChecked is true and the contact is added. The first
		// call on a contact selects it, the second deselects it.
		selectChecked = !selected.remove(contact);
		if (selectChecked) {
			selected.add(contact);
		}
		// Redraws so check marks follow the new selection.
		notifyDataSetChanged();
	}

	/**
	 * @return 最后一次 checkContact 后该联系人是否为选中
	 */
	public boolean isSelectChecked() {
		// Holds only the result of the latest toggle, not the state of any given contact;
		// initContactSelector leaves it unchanged.
		return selectChecked;
	}

	/**
	 * 清除所有选中
	 */
	public void initContactSelector() {
		selected.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NgnContact contact = contacts.get(position);
		View view;
		if (style == Single_Style) {
			view = convertView != null ? convertView : inflater.inflate(R.layout.tab_single_contact_item, null);
			((TextView) view.findViewById(R.id.single_contact_item_displayname)).setText(contact.getDisplayName());
			((TextView) view.findViewById(R.id.single_contact_item_phone)).setText(contact.getPrimaryNumber());
			// A new listener is set on every bind and captures this position and contact, so a
			// recycled row reports the contact it shows now.
			view.findViewById(R.id.single_contact_item_video).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (singleListener != null) {
						singleListener.onClickBtn(position, contact);
					}
				}
			});
		} else {
			view = convertView != null ? convertView : inflater.inflate(R.layout.tab_contact_item, null);
			((TextView) view.findViewById(R.id.contact_item_displayname)).setText(contact.getDisplayName());
			((TextView) view.findViewById(R.id.contact_item_phone)).setText(contact.getPrimaryNumber());
			((ImageView) view.findViewById(R.id.contact_item_checked)).setImageResource(
					selected.contains(contact) ? R.drawable.check_on_38 : R.drawable.check_off_38);
		}
		return view;
	}

	/**
	 * Receives clicks on the Single_Style video button.
	 */
	public interface SingleOnClickListener {
		public void onClickBtn(int position, NgnContact contact);
	}
}
