package com.telnera.icatch;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** The FTP server the crash log is uploaded to (Apache FtpServer) on 127.0.0.1:21, user FTP_USERNAME. By hand: see README. */
public class LogFtpServer {
	public static FtpServer start(File home, String password) throws Exception {
		// The user's home directory is created before the server can serve it.
		home.mkdirs();
		FtpServerFactory f = new FtpServerFactory();
		ListenerFactory l = new ListenerFactory();
		l.setServerAddress("127.0.0.1");
		l.setPort(21);
		f.addListener("default", l.createListener());
		BaseUser u = new BaseUser();
		u.setName("FTP_USERNAME");
		u.setPassword(password);
		u.setHomeDirectory(home.getAbsolutePath());
		// Without WritePermission the user could log in but could not store the uploaded file.
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		f.getUserManager().save(u);
		FtpServer s = f.createServer();
		s.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		// Uses target/ftp when no directory argument is given.
		File home = new File(args.length > 0 ? args[0] : "target/ftp");
		start(home, "FTP_PASSWORD");
		System.out.println("ftp: 127.0.0.1:21 FTP_USERNAME/FTP_PASSWORD, uploads in " + home.getAbsolutePath());
	}
}
