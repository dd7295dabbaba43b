/*
 * Immutable contact whose constructor fills gaps in the given data, so getSortKey never returns
 * null or empty. A null number becomes "", and an empty display name falls back to the number. An
 * empty sort key falls back to the display name, or "#" when that is empty too. E.g. (null, "123",
 * null) gives name "123" and sort key "123", and all nulls give "", "" and "#".
 */
package org.fenvavia.ngn.model;

/**
 * 通讯录联系人
 */
public class NgnContact {
	private final long mId;
	private final String mDisplayName;
	private final String mPrimaryNumber;
	private final String mSortKey;

	public NgnContact(long id, String displayName, String primaryNumber, String sortKey) {
		mId = id;
		mPrimaryNumber = primaryNumber == null ? "" : primaryNumber;
		mDisplayName = displayName == null || displayName.length() == 0 ? mPrimaryNumber : displayName;
		// 排序键不能为空 (首字母用于索引)
		mSortKey = sortKey == null || sortKey.length() == 0 ? (mDisplayName.length() == 0 ? "#" : mDisplayName) : sortKey;
	}

	public long getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getPrimaryNumber() {
		return mPrimaryNumber;
	}

	public String getSortKey() {
		return mSortKey;
	}
}
