package org.fenvavia.imsdroid;

import org.fenvavia.ngn.NgnApplication;

/**
 * 应用类 (manifest 的 application)
 */
public class IMSDroid extends NgnApplication {

	public IMSDroid() {
		super();
	}
}
