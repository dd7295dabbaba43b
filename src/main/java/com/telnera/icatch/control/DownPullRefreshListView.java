/*
 * Detects a pull-down from the top of a ListView. The first DOWN or MOVE event seen while the list
 * is at its top records the start Y. An UP event more than PULL_DISTANCE dp lower then calls
 * onRefresh. isRefreshing blocks further refreshes until onRefreshComplete is called, and every
 * event still goes on to normal ListView handling.
 */
package com.telnera.icatch.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表：列表在顶部时向下拖动超过一定距离后松开，回调 OnRefreshListener
 */
public class DownPullRefreshListView extends ListView {

	// 触发刷新的下拉距离 (dp)
	private static final int PULL_DISTANCE = 60;

	private OnRefreshListener refreshListener;
	private boolean isRefreshing;
	/**
	 * -1 means no pull start has been recorded; it is reset on every UP and CANCEL.
	 */
	private float startY = -1;

	public DownPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，可再次下拉刷新
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Converts dp to pixels: at density 2.0 the finger must travel more than 120 px.
			if (startY >= 0 && ev.getY() - startY > PULL_DISTANCE * getResources().getDisplayMetrics().density
					&& !isRefreshing && refreshListener != null) {
				isRefreshing = true;
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		// The list counts as at the top when it has no children, or when row 0 is the first
		// visible row and its top edge has not scrolled above the top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
