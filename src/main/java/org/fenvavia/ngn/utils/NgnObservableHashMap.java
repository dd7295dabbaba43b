/*
 * A LinkedHashMap behind this object's lock that notifies Observers, with no argument, after each
 * put or remove, even when nothing changed. Reads return copies, so callers can iterate while the
 * map changes.
 */
package org.fenvavia.ngn.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

/**
 * 可观察的表, 保持插入顺序
 */
public class NgnObservableHashMap<K, V> extends Observable {
	private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>();

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	public synchronized boolean containsKey(K key) {
		return mMap.containsKey(key);
	}

	public synchronized int size() {
		return mMap.size();
	}

	// 第 index 个值, 越界时为 null
	public synchronized V getAt(int index) {
		// Copies all values on each call, so a lookup costs the map's size. Re-putting an existing
		// key keeps its old place in the order.
		if (index < 0 || index >= mMap.size()) {
			return null;
		}
		List<V> values = new ArrayList<V>(mMap.values());
		return values.get(index);
	}

	public synchronized Collection<V> values() {
		return new ArrayList<V>(mMap.values());
	}

	public V put(K key, V value) {
		V old;
		synchronized (this) {
			old = mMap.put(key, value);
		}
		// Observers run on the calling thread after the lock has been released.
		changed();
		return old;
	}

	public V remove(K key) {
		V old;
		synchronized (this) {
			old = mMap.remove(key);
		}
		changed();
		return old;
	}

	private void changed() {
		setChanged();
		notifyObservers();
	}
}
