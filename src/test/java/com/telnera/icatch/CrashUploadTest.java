package com.telnera.icatch;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J27: a crash (logged in) zips the captured log with the exception text, uploads it to the FTP server on the server address's host, and the program ends. */
public class CrashUploadTest extends AppTest {
	@Test
	public void crashUploadsZippedLog() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		FtpServer ftp = LogFtpServer.start(home, "FTP_PASSWORD");
		Device.logToFile();
		setServer();
		login("13800000001", "123456");
		phone.settle(4000);
		phone.crash();
		phone.settle(3000);
		ftp.stop();
		assertNull(screen());
		File[] zips = home.listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName(), zips[0].getName().matches("iCatch\\.1\\.0\\.1-.+-\\d{4}(-\\d\\d){4}\\.zip"));
		try (ZipInputStream z = new ZipInputStream(new FileInputStream(zips[0]))) {
			assertEquals("iCatch.log", z.getNextEntry().getName());
			String log = new String(z.readAllBytes(), "UTF-8");
			assertTrue(log, log.contains("show HistoryScreen"));
			assertTrue(log, log.contains("java.lang.RuntimeException: device crash command"));
		}
	}
}
