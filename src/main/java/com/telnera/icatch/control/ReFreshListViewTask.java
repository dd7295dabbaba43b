/*
 * Background task that waits params[0] milliseconds and then asks the SIP service for the list
 * chosen by taskType. When it finishes, it ends the pull-to-refresh state of the given list view
 * on the UI thread. The request's results are not passed back through the task; doInBackground
 * always returns null, so any new data has to arrive some other way.
 */
package com.telnera.icatch.control;

import android.os.AsyncTask;
import android.util.Log;

import org.fenvavia.imsdroid.Engine;

public class ReFreshListViewTask extends AsyncTask<Integer, Integer, String>
{

	public static final String TAG = ReFreshListViewTask.class.getCanonicalName();

	public static final int GETCONFLIST=1;
	public static final int GETMOBILELIST=2;
	public static final int GETCOMPANYLIST=3;
	public static final int GETFRIENDLIST=4;

	private Engine engine = Engine.getInstance();
	
	private int taskType = 0;
	
	private DownPullRefreshListView eListView = null;

	public ReFreshListViewTask(int _taskType,DownPullRefreshListView _lv)
	{
		taskType = _taskType;
		eListView = _lv;

	}

	protected String doInBackground(Integer... params)
	{

		try
		{
			// params[0] is the delay in ms; for example, execute(1000) waits one second. If the
			// sleep fails, the stack trace is printed and the request is still sent.
			Thread.sleep(params[0]);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		/* ---------------根据不同的类型选择获取数据-------------------- */

		switch (taskType)
		{
		case GETCONFLIST:
			engine.getSipService().AvnCommGetConfList(false);
			break;
		// GETMOBILELIST sends no request; the task only ends the refresh.
		case GETMOBILELIST:

			break;
		case GETCOMPANYLIST:
			engine.getSipService().AvnCommGetEnterpriseContacts();
			break;
		case GETFRIENDLIST:
			engine.getSipService().AvnCommGetContactGroup();
			break;
		default:

			Log.d(TAG, "ReFreshListViewTask in default");

		}

		return null;
	}

	/**
	 * 更新完成调用此方法，结束列表的刷新状态
	 */
	@Override
	protected void onPostExecute(String result)
	{
		
		// The list view may be null; the task then only sends the request.
		if (eListView != null)
		{
			eListView.onRefreshComplete();
		}
		super.onPostExecute(result);

	}

}
