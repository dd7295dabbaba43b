/*
 * Reads the phone address book into a list that callers can observe.
 */
package org.fenvavia.ngn.services;

import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnObservableList;

/**
 * 手机通讯录
 */
public interface INgnContactService {
	// (重新) 读取通讯录
	boolean load();
	NgnObservableList<NgnContact> getObservableContacts();
}
