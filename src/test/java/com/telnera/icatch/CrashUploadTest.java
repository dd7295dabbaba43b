package com.telnera.icatch;

import android.app.AlarmManager;
import android.content.Context;

import com.telnera.icatch.logcat.LogcatPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a log grown past its limit is started anew by one logcat; a crash (logged in) zips the captured log with the exception text, uploads it to the FTP server on the server address's host, and the program ends. */
public class CrashUploadTest extends AppTest {
	@Test
	public void crashUploadsZippedLog() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		FtpServer ftp = LogFtpServer.start(home, "FTP_PASSWORD");
		Device.logToFile();
		// 日志文件满 1M: 定时检查重新生成日志文件, 上一个 logcat 随之结束
		try (RandomAccessFile f = new RandomAccessFile(LogcatPrinter.getInstance().getFileName(), "rw")) {
			f.setLength(1024 * 1024);
		}
		// The check's alarm is fired by hand rather than waited for.
		shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		phone.settle(1500);
		// Only one logcat started with -F may still be alive: the one writing the new file. The
		// earlier one must have ended.
		assertEquals(1, ProcessHandle.current().children().filter(p -> p.isAlive() && p.info().commandLine().orElse("").contains(" -F ")).count());
		setServer();
		// The crash is only uploaded when logged in.
		login("13800000001", "123456");
		// Waiting lets HistoryScreen be shown, so "show HistoryScreen" is in the captured log.
		phone.settle(4000);
		phone.crash();
		phone.settle(3000);
		ftp.stop();
		assertNull(screen());
		File[] zips = home.listFiles();
		assertEquals(1, zips.length);
		// Expected name: iCatch.1.0.1, a dash, any text, a dash, then four digits and four
		// dash-separated two-digit groups, then .zip.
		assertTrue(zips[0].getName(), zips[0].getName().matches("iCatch\\.1\\.0\\.1-.+-\\d{4}(-\\d\\d){4}\\.zip"));
		try (ZipInputStream z = new ZipInputStream(new FileInputStream(zips[0]))) {
			assertEquals("iCatch.log", z.getNextEntry().getName());
			String log = new String(z.readAllBytes(), "UTF-8");
			assertTrue(log, log.contains("show HistoryScreen"));
			assertTrue(log, log.contains("java.lang.RuntimeException: device crash command"));
		}
	}
}
