/*
 * Loads each address-book contact once, keyed by contact id, from the phone-number rows of the
 * Android contacts provider. The contacts are then sorted by sort key and swapped into an
 * observable list under that list's lock. The first call to getObservableContacts loads them when
 * no load has run yet, and load can be called again to refresh.
 */
package org.fenvavia.ngn.services.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.services.INgnContactService;
import org.fenvavia.ngn.utils.NgnObservableList;

/**
 * 联系人服务: 从手机通讯录 (ContactsContract) 读取, 每人一个主号码
 */
public class NgnContactService implements INgnContactService {
	private final static String TAG = NgnContactService.class.getCanonicalName();
	private static final String SORT_KEY = "sort_key";

	private final NgnObservableList<NgnContact> mContacts = new NgnObservableList<NgnContact>();
	private boolean mLoaded;

	@Override
	public boolean load() {
		// The insertion-ordered map keeps one entry per contact id while the rows are scanned.
		LinkedHashMap<Long, NgnContact> contacts = new LinkedHashMap<Long, NgnContact>();
		boolean ok = true;
		Cursor cursor = null;
		try {
			cursor = NgnApplication.getContext().getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				int iId = cursor.getColumnIndex(Phone.CONTACT_ID);
				int iName = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				int iNumber = cursor.getColumnIndex(Phone.NUMBER);
				int iPrimary = cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY);
				int iSortKey = cursor.getColumnIndex(SORT_KEY);
				while (cursor.moveToNext()) {
					// Without a contact id column the row position is used as the key, so every
					// row becomes its own contact.
					long id = iId < 0 ? cursor.getPosition() : cursor.getLong(iId);
					String number = iNumber < 0 ? null : cursor.getString(iNumber);
					if (number == null) {
						continue;
					}
					// Removes whitespace and hyphens, so "12 34-56" becomes "123456".
					number = number.replaceAll("[\\s-]", "");
					boolean primary = iPrimary >= 0 && cursor.getInt(iPrimary) != 0;
					// 取第一个号码, 有主号码时用主号码
					if (!contacts.containsKey(id) || primary) {
						contacts.put(id, new NgnContact(id, iName < 0 ? null : cursor.getString(iName), number,
								iSortKey < 0 ? null : cursor.getString(iSortKey)));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "failed to read contacts", e);
			ok = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<NgnContact> list = new ArrayList<NgnContact>(contacts.values());
		// Case-insensitive order by sort key.
		Collections.sort(list, new Comparator<NgnContact>() {
			@Override
			public int compare(NgnContact a, NgnContact b) {
				return a.getSortKey().compareToIgnoreCase(b.getSortKey());
			}
		});
		// The list is cleared and refilled under its lock. mLoaded is set even after a read error,
		// so getObservableContacts does not retry on its own, and the list then holds the rows
		// read before the error.
		synchronized (mContacts) {
			mContacts.clear();
			mContacts.addAll(list);
			mLoaded = true;
		}
		Log.i(TAG, list.size() + " contacts loaded");
		return ok;
	}

	@Override
	public NgnObservableList<NgnContact> getObservableContacts() {
		if (!mLoaded) {
			load();
		}
		return mContacts;
	}
}
