/*
 * A Timer on a daemon thread whose repeating schedule logs IllegalStateException instead of
 * throwing it, for example on a cancelled timer. The other schedule forms still throw.
 */
package org.fenvavia.ngn.utils;

import java.util.Timer;
import java.util.TimerTask;

import android.util.Log;

/**
 * 定时器: 已取消后再调度时不抛异常
 */
public class NgnTimer extends Timer {
	private final static String TAG = NgnTimer.class.getCanonicalName();

	public NgnTimer() {
		super(true);
	}

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		try {
			super.schedule(task, delay, period);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
	}
}
