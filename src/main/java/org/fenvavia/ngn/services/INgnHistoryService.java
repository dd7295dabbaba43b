/*
 * Adds and clears history events and exposes them as an observable list.
 */
package org.fenvavia.ngn.services;

import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.utils.NgnObservableList;

/**
 * 通话/短信历史记录, 最新的在前
 */
public interface INgnHistoryService {
	void addEvent(NgnHistoryEvent event);
	void clear();
	NgnObservableList<NgnHistoryEvent> getObservableEvents();
}
