package com.telnera.icatch;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J27: the FTP server refuses the login: nothing is uploaded and the program still ends. */
public class CrashUploadRefusedTest extends AppTest {
	@Test
	public void refusedLoginUploadsNothing() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		// The password differs from the FTP_PASSWORD the successful upload uses, so the server
		// refuses the login.
		FtpServer ftp = LogFtpServer.start(home, "another password");
		setServer();
		phone.crash();
		phone.settle(1000);
		ftp.stop();
		// No screen left means the program ended even though nothing was uploaded.
		assertNull(screen());
		assertEquals(0, home.list().length);
	}
}
