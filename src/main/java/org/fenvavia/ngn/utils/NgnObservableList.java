/*
 * A list whose add, addAll and clear run under this object's lock and then notify Observers.
 * getList hands out the live list, so reads through it need their own lock on this object, and
 * changes made through it notify nobody.
 */
package org.fenvavia.ngn.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

/**
 * 可观察的列表; 读写时以本对象同步
 */
public class NgnObservableList<T> extends Observable {
	private final List<T> mList = new ArrayList<T>();

	public List<T> getList() {
		return mList;
	}

	public void add(int location, T item) {
		synchronized (this) {
			mList.add(location, item);
		}
		changed();
	}

	public void add(T item) {
		synchronized (this) {
			mList.add(item);
		}
		changed();
	}

	public void addAll(Collection<? extends T> items) {
		synchronized (this) {
			mList.addAll(items);
		}
		changed();
	}

	public void clear() {
		synchronized (this) {
			mList.clear();
		}
		changed();
	}

	private void changed() {
		setChanged();
		notifyObservers();
	}
}
