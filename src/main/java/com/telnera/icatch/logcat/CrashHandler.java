/*
 * Installs itself as the process-wide default uncaught-exception handler when the singleton is
 * first created, keeping the previous handler. If a crash happens with no listener set, the
 * exception goes to that previous handler. With a listener set, it builds a report (a timestamp,
 * thread name and package name, then the stack trace), logs it and hands it to the listener; the
 * previous handler is not called on that path.
 */
package com.telnera.icatch.logcat;

import android.app.Application;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：取代默认的 UncaughtExceptionHandler，
 * 把异常描述（含堆栈）交给监听者（LogcatService 写日志并上传）
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = null;

	private Application app;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private UncatchExceptionListener listener;

	public static synchronized CrashHandler getInstance(Application app) {
		if (instance == null) {
			instance = new CrashHandler(app);
		}
		return instance;
	}

	private CrashHandler(Application app) {
		this.app = app;
		// The old handler is captured before this instance replaces it; with these two lines
		// swapped, defaultHandler would hold this instance and a crash with no listener would call
		// itself endlessly.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setListener(UncatchExceptionListener listener) {
		this.listener = listener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (listener == null) {
			// 无人处理，交回系统默认处理
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			return;
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.println(String.format("%s crash in thread \"%s\" (%s)",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), thread.getName(), app.getPackageName()));
		ex.printStackTrace(printWriter);
		printWriter.close();
		String exInfo = writer.toString();
		Log.e(TAG, exInfo);
		listener.uncatchException(ex, exInfo);
	}

	public interface UncatchExceptionListener {
		public void uncatchException(Throwable ex, String exInfo);
	}
}
