/*
 * Runs the Android logcat command as a child process, either writing time-stamped output into a
 * file under a directory on external storage or streaming its lines to a listener. One shared
 * instance holds the current process, the filter specs and the last file path. init must run
 * before any file logging, because the file path is built from the directory it sets. Starting
 * either mode overwrites the stored process, and clear destroys whichever process is stored.
 * Filter specs become logcat arguments and, when present, are followed by a rule that silences
 * every other tag.
 */
package com.telnera.icatch.logcat;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 该类是负责，日志的收集
 * @注意 该类的日志，是截取到自定义目录，  应用重启后会丢掉 
 */
public class LogcatPrinter {
	private final String TAG = "LogcatPrinter";
	private final String My_Log_Dir =  "iCatch_logDir";
	/**
	 * Set by init; logcatToFile needs it, and getLogDir returns null until it is set.
	 */
	private File logDir;
	/**
	 * Full path of the file the latest logcatToFile call started; the service reads it to measure,
	 * append to and zip the log.
	 */
	private String fileName;
	private LogcatPrinterListener listener;
	/**
	 * Logcat process shared by the file mode and the streaming mode; null after clear.
	 */
	private Process process;
	private Application app;
	/**
	 * Tag:level specs passed to logcat; null means no filter arguments at all.
	 */
	private String[] filter;
	
	private static LogcatPrinter instance = null;
	
	public static LogcatPrinter getInstance() {
		if (instance == null) {
			synchronized (LogcatPrinter.class) {
				instance = new LogcatPrinter();
			}
		}
		
		return instance;
	}
	
	private LogcatPrinter() {
	}
	
	public void init(Application app) {
		this.app = app;
		
		// 判断该应用，在手机的目录下，是否有保存日志的目录
		String dirStr = String.format("%s/%s", 
				Environment.getExternalStorageDirectory().getAbsolutePath(), My_Log_Dir);
		logDir = new File(dirStr);
		if (logDir.exists()) {
			Log.i(TAG, "has log dir");
		} else {
			// 创建一个日志，记录目录
			logDir.mkdir();
		}
		Log.i(TAG, "my log dir path:" + logDir.getAbsolutePath());
	}
	
	/***
	 * 获取日志过滤信息
	 */
	public String[] getFilter() {
		return filter;
	}

	/***
	 * 设置日志过滤拦截信息
	 * @filter eg: "emoji:D", ... ,"aoo...:D"
	 */
	public void setFilter(String[] filter) {
		this.filter = filter;
	}
	
	/**
	 * 实时日志，回调
	 */
	public LogcatPrinterListener getListener() {
		return listener;
	}

	/**
	 * 设置实时日志的回调函数， null表示停止回调
	 */
	public void setListener(LogcatPrinterListener listener) {
		this.listener = listener;
	}

	/**
	 * 保存日志到文件
	 */
	private void logcatToFile(String fileName) {
		// 先停掉上一个写日志的 logcat 进程
		clear();
		// The path is the log directory plus the given name, e.g. .../iCatch_logDir/iCatch.log.
		this.fileName = String.format("%s/%s", logDir.getAbsolutePath(), fileName);
		
		File logFile = new File(this.fileName);
		// Deleting first makes each call begin an empty file instead of keeping earlier content.
		if (logFile.exists()) {
			// destroy last one log file
			logFile.delete();
		}
		
		Log.i(TAG, "my log file:" + this.fileName);
		
		StringBuffer sb = new StringBuffer("logcat");
		sb.append(" -f " + this.fileName);
		sb.append(" -v time");
		// For filter {"emoji:D"} the command becomes: logcat -f <path> -v time emoji:D *:S.
		sb.append(" " + getFilterStr());
		Log.i(TAG, sb.toString());
		
		try {
			// exec(String) splits the command on whitespace, so the path and filter specs must not
			// contain spaces.
			process = Runtime.getRuntime().exec(sb.toString().trim());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打印标准输出的日志
	 */
	public void startLogcat() {
		StringBuffer sb = new StringBuffer("logcat ");
		sb.append(getFilterStr());
		
		try {
			process = Runtime.getRuntime().exec(sb.toString().trim());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 抓取标准输出的日志
	 */
	private void getLogcat() {
		// Nothing to read unless startLogcat has stored a process first.
		if (process == null) {
			return;
		}
		String line = "";
		
		BufferedReader bufferedReader = null;
		
		try {
			// 获取cmd程序的输出 
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			// readLine blocks until logcat prints a line; the loop ends only when the stream
			// closes or fails.
			while ((line = bufferedReader.readLine()) != null) {
				// call back data
				if (listener != null) {
					// Called on the reader thread started by printLogcat, not on the caller's
					// thread.
					listener.addLine(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Stops the process once reading ends so it is not left running.
			clear();
		}
	}
	
	/**
	 * 清空日志缓存区
	 */
	public void clearLogcat() {
		try {
			// Clears logcat's buffer so a new file starts without older entries; errors are
			// ignored.
			Runtime.getRuntime().exec("logcat -c");
		} catch (Exception e) {
		}
	}
	
	/***
	 * 清理操作
	 */
	public void clear() {
		if(process != null) {
			process.destroy();
			process = null;
		}
	}
	
	/**
	 * 获取日志过滤字符串信息， eg: x:* y:* *:S
	 */
	private String getFilterStr() {
		StringBuffer sb = new StringBuffer("");
		if(filter != null) {
			for(int i = 0; i < filter.length; i++) {
				sb.append(filter[i] + " ");
			}
			// Added only with a filter, so unlisted tags are silenced; with a null filter the
			// result is an empty string and logcat prints every tag.
			sb.append("*:S");
		}
		
		return sb.toString().trim();
	}
	
	/**
	 * 打印，标准输出的运行情况
	 */
	public void printLogcat() {
		// Reading blocks until the stream ends, so it runs on its own thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getLogcat();
			}
		}).start();
	}
	
	/***
	 * 打印日志到文件
	 */
	public void logcatFile(final String fileName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The buffer is cleared before the file process starts, so the new file holds only
				// entries logged from then on.
				clearLogcat();
				logcatToFile(fileName);
			}
		}).start();
	}
	
	/**
	 * 获取最后一次日志名称
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 获取日志目录
	 */
	public String getLogDir() {
		return logDir == null ? null : logDir.getAbsolutePath();
	}

	/**
	 * 日志实时回调
	 */
	public interface LogcatPrinterListener {
		public void addLine(String text);
	}
}
