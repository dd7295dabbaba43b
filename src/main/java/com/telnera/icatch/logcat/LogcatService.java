/*
 * Background service that keeps the app's log in one file under the log directory, caps its size
 * and ships it after a crash. On create it reads app and device details, hooks the crash handler,
 * registers a receiver for its own alarm broadcast and schedules a repeating alarm every three
 * minutes. Each alarm checks the file and restarts logging into a fresh file once it reaches one
 * megabyte. When the crash handler reports an uncaught exception, logging stops, the exception
 * text is appended to the file, the file is zipped under a name built from app, version, device
 * and time, and the zip is uploaded over FTP.
 */
package com.telnera.icatch.logcat;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.fenvavia.imsdroid.Engine;

/***
 * 自定义日志Service，控制log生成情况，控制日志推送等维护
 *
 */
public class LogcatService extends Service {
	
	// 日志文件名
	private final String Log_File_Name = "iCatch.log";
	
	private static final String TAG = "LogcatService";
	/**
	 * Shared singleton; its current file name is read here for size checks, appending and zipping.
	 */
	private LogcatPrinter logcatPrinter = LogcatPrinter.getInstance();
	private LogTaskReceiver logTaskReceiver;
	/**
	 * Guards against scheduling the alarm twice within one service instance.
	 */
	private boolean logSizeMoniting = false;
	/**
	 * Set by zipLogcatFile and read by sendToServer, so zipping must come first.
	 */
	private String zipName;
	private CrashHandler crashHandler;
	
	private String appName;
	private String appVersion;
	private String model;
	private String modelSdk;
	/**
	 * Time part of the zip name, to the minute.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	
	/**
	 * The same action string is used for the alarm intent, the receiver filter and the cancel in
	 * onDestroy; the PendingIntents must match for cancel to work.
	 */
	private static String MONITOR_LOG_SIZE_ACTION = "MONITOR_LOG_SIZE";
	private static final int MEMORY_LOG_FILE_MONITOR_INTERVAL = 3 * 60000;      // 3min监视一次应用APP日志文件大小  
    private static final int MEMORY_LOG_FILE_MAX_SIZE = 1024 * 1024;            // 1M 日志大小限定值，若文件大小大于该值则重新生成该文件  
	
	public static final String LOCAT_SERVICE = "com.telnera.icatch.service.LogcatService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "logcat service created()");
		// init runs first so the name fields are set before the crash listener can need them.
		init();
		crashHandler = CrashHandler.getInstance(this.getApplication());
		crashHandler.setListener(uncrachExListener);
		// The printer's directory must be set before logcatFile builds the file path in the last
		// step.
		logcatPrinter.init(this.getApplication());
		register();
		deployLogSizeMonitorTask();
		// Runs on a new thread, so the file may not exist yet when onCreate returns.
		logcatPrinter.logcatFile(Log_File_Name);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "logcat service destroyed()");
		// Stops the logcat file process; the log file itself stays on storage.
		logcatPrinter.clear();
		// 取消定时检测日志大小
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Rebuilding an equal PendingIntent (same action, request code 0) is what lets the
		// scheduled alarm be found and cancelled.
		am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(MONITOR_LOG_SIZE_ACTION), 0));
		if(logTaskReceiver != null){
			unregisterReceiver(logTaskReceiver);
			logTaskReceiver = null;
		}
		super.onDestroy();
	}
	
	public class LogTaskReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();  
			// Any other action is ignored.
			if (MONITOR_LOG_SIZE_ACTION.equals(action)) {
				checkLogFileSize();
			}
		}
	}
	
	/**
	 * 1.初始化配置
	 * 1.1、app名
	 * 1.2、app版本号
	 * 1.3、手机型号
	 * 1.4、操作系统版本
	 */
	private void init(){
		Application app = this.getApplication();
		this.appName = app.getApplicationContext().getString(R.string.app_name_en); 
		
		PackageManager packageManager = getPackageManager();
        try {
        	String version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            int versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
            // e.g. versionName 1.2 with versionCode 5 gives 1.2.5.
            this.appVersion = String.format("%s.%d", version, versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback keeps the zip name well formed when the package lookup fails.
			this.appVersion = "0.0";
		}
        
        this.model = android.os.Build.MODEL;
        this.modelSdk = android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 2.检查日志文件大小，日志文件超出指定大小后清空日志内容
	 * 2.1、检测上一次 日志生成的文件大小
	 * 2.2、若日志文件过大，重新生成日志文件
	 */
	private boolean checkLogFileSize(){
		Log.d(TAG, "checkLogFileSize");
		boolean out = false;
		try {
            // With no file started yet the name is null and this throws; the catch then makes the
            // method return false.
            File file = new File(logcatPrinter.getFileName());  
            // With the 1 MB limit a file of 1,048,576 bytes or more triggers a restart; logcatFile
            // deletes the file and begins again, so earlier content is lost.
            if(file.exists() && file.length() >= MEMORY_LOG_FILE_MAX_SIZE){  
            	Log.d(TAG, "The log's size is too big!");
            	logcatPrinter.logcatFile(Log_File_Name);
            	out = true;
            }
		} catch (Exception e) {
		}
		return out;
	}
	
	/**
	 * 5.定时检测日志文件大小
	 */
	private void deployLogSizeMonitorTask(){
		if(!logSizeMoniting){
			logSizeMoniting = true;
			Intent intent = new Intent(MONITOR_LOG_SIZE_ACTION);  
	        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);  
	        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
	        // The first check fires right away; RTC_WAKEUP wakes the device for each check.
	        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), MEMORY_LOG_FILE_MONITOR_INTERVAL, sender);  
	        Log.d(TAG, "deployLogSizeMonitorTask() succ !");
		}
	}
	
	private void register(){
		IntentFilter logTaskFilter = new IntentFilter();
		logTaskFilter.addAction(MONITOR_LOG_SIZE_ACTION);
		logTaskReceiver = new LogTaskReceiver();
		// Only senders holding MainActivity.BROADCAST_PERMISSION can deliver to this receiver.
		registerReceiver(logTaskReceiver, logTaskFilter, MainActivity.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * 6.当程序，crash在上传之前， 将log文件中，加入异常捕获的描述信息
	 */
	private void saveExInfoToLogcatFile(String exInfo){
		File logcatFile = null;
		try {
			//1. 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件  
			logcatFile = new File(logcatPrinter.getFileName());  
			// Nothing is appended when the log file is missing.
			if(!logcatFile.exists()){
				Log.d(TAG, "logcat file isn't exist !");
				return;
			}
			// Opened in append mode, so the logged content stays and the crash text follows it,
			// framed by CRLF line breaks.
			FileWriter fw = new FileWriter(logcatFile, true);  
			//2. 写文件  
			fw.write("\r\n" + exInfo + "\r\n");  
			//3.关闭写文件 
			fw.close();  
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//异常捕获处理
	private CrashHandler.UncatchExceptionListener uncrachExListener = new CrashHandler.UncatchExceptionListener() {
		@Override
		public void uncatchException(Throwable ex, String exInfo) {
			// The cast requires the engine's main activity to be a MainActivity.
			MainActivity activity = (MainActivity) (Engine.getInstance().getMainActivity());
			activity.crashExit(); //停止除日志外的所有正在检测的后台服务
			// Logcat is stopped before the append and zip so no new output lands in the file while
			// it is copied.
			logcatPrinter.clear();  //暂停日志写
			saveExInfoToLogcatFile(exInfo);
			// Zipping must precede the upload because it sets zipName.
			zipLogcatFile();
			sendToServer();
			activity.finish();  //退出主程序
		}
	};
	
	/**
	 * 7.日志文件压缩
	 */
	private void zipLogcatFile(){
		// e.g. app name X, version 1.2.5, model M, release 9 at 14:30 gives
		// X.1.2.5-M-9-<date>-14-30.zip in the log directory.
		zipName = String.format("%s.zip", getAppAndPhoneInfo()); 
		String zipPath = String.format("%s/%s", logcatPrinter.getLogDir(), zipName);
		Log.i("LogcatService", "zip:" + zipPath);
		
        File logcatFile = new File(logcatPrinter.getFileName());
        byte buf[]=new byte[512];  
        try{  
            //建立zip压缩输出流  
        	ZipOutputStream out=new ZipOutputStream(new FileOutputStream(zipPath));   
            FileInputStream in = new FileInputStream(logcatFile); 
            // The entry inside the zip is always named iCatch.log, whatever the source file's
            // path.
            out.putNextEntry(new ZipEntry(Log_File_Name));  
            int len;  
            // Copies in 512-byte chunks until read returns -1 at end of file.
            while((len=in.read(buf))>0){  
                out.write(buf,0,len);  
            }  
            out.closeEntry();  
            in.close();  
            out.close();  
            return;  
        } catch(Exception e){  
            e.printStackTrace();  
        }
	}
	
	/**
	 * 8.生成压缩文件名
	 */
	private String getAppAndPhoneInfo(){
		Date date = new Date(System.currentTimeMillis());
		return String.format("%s.%s-%s-%s-%s", appName, appVersion, model,
	                modelSdk, format.format(date));
	}
	
	/**
	 * 9、压缩包上传到FTP服务器
	 */
	private void sendToServer(){
		// 上传FTP服务器
		String ftpAdd = Engine.getInstance().getConfigurationService().getString(MyConfiguration.HTTP_HOST_NAME, "203.0.113.10");
		// Keeps only the host part of a host:port value, e.g. host:8080 becomes host; index 0 or
		// -1 leaves it unchanged.
		int index = ftpAdd.indexOf(":");
		if(index > 0){
			ftpAdd = ftpAdd.substring(0, index);
		}
		// Null remote path; the local file is the log directory with a trailing slash plus
		// zipName.
		String responde = ftpUpload(ftpAdd, "21", "FTP_USERNAME", "FTP_PASSWORD", null, logcatPrinter.getLogDir()+"/", zipName);
		Log.d(TAG, "ftpUpload responde = " + responde);
	}
	
	
	/**
	 * FTP上传文件
	 */
	public String ftpUpload(String url, String port, String username, String password,
            String remotePath, String fileNamePath, String fileName)
	{
		FTPClient ftpClient = new FTPClient();
		// "1" means the file was stored, "0" means login was refused or the store failed; I/O
		// errors are rethrown instead.
		String returnMessage = "0";
		try
		{
            int reply;
            ftpClient.connect(url,Integer.parseInt(port));//连接FTP服务器
            //如果采用默认端口，可以使用ftpClient.connect(url)的方式直接连接FTP服务器
            boolean flag = ftpClient.login(username, password);//登录
            reply = ftpClient.getReplyCode();
            // Returns "0" early when login fails or the reply is not positive; finally still
            // disconnects.
            if (!flag||!FTPReply.isPositiveCompletion(reply)) 
            {
            	return returnMessage;
            }
            ftpClient.makeDirectory(remotePath);
            ftpClient.changeWorkingDirectory(remotePath);
            ftpClient.setBufferSize(1024);
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // Passive mode makes the client open the data connection to the server.
            ftpClient.enterLocalPassiveMode();
            FileInputStream fis = new FileInputStream(fileNamePath + fileName);
            // The remote file keeps the local zip name.
            returnMessage = ftpClient.storeFile(fileName, fis) ? "1" : "0";
            fis.close();
		}
		catch (IOException e)
		{
			// Rethrown unchecked, so in the crash path it leaves the listener before
			// activity.finish runs.
			throw new RuntimeException("FTP客户端出错！", e);
		}
		finally
		{
			try
			{
				ftpClient.disconnect();
			} 
			catch (IOException e)
			{
				// A failure while disconnecting is also rethrown unchecked, replacing any earlier
				// result.
				throw new RuntimeException("关闭FTP连接发生异常！", e);
			}
		}
		return returnMessage;
	}
}
