// Stand-in for the maker's business and conference server: TMServlet (HTTP), the commframe server and, through SipBridge, SIP.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * One loopback HTTP server:
 *  POST /CncConference/TMServlet  TM_* actions, body "action=TM_Xxx&k=v..." (values form-decoded, as a servlet reads them)
 *  /commframe/...                  the commframe protocol of ShadowAvnCommService (see Commframe)
 *  /sip...                         SipBridge
 */
public class Platform {
	public static final String HOST = "127.0.0.1";
	/** 版本校验常数 (LoginSession.initDoor) */
	private static final long DOOR_OFFSET = 62519886;

	/** an SMS the server was asked to send */
	public record Sms(String to, String content) {}

	private final Directory directory;
	private final SipBridge sip;
	private final Commframe commframe;
	private final Map<String, Directory.User> sessions = new ConcurrentHashMap<String, Directory.User>();
	private final List<Sms> sms = new CopyOnWriteArrayList<Sms>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public Platform(File directoryFile) {
		directory = new Directory(directoryFile);
		sip = new SipBridge(directory);
		commframe = new Commframe(this);
		sip.setConferenceListener(commframe);
	}

	public Platform start(int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "platform-http");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/CncConference/TMServlet", this::tmServlet);
		server.createContext("/commframe", commframe);
		server.createContext("/sip", sip);
		server.start();
		return this;
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() {
		if (server != null)
			server.stop(0);
		commframe.stop();
	}

	public Directory getDirectory() { return directory; }

	public SipBridge getSipBridge() { return sip; }

	/** SMS sent through TM_SimpleSendSMS, oldest first */
	public List<Sms> getSms() { return sms; }

	/** args: [port (default 30000, 0 = any)] [directory file (default stubs/platform.txt)] */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 30000;
		File file = new File(args.length > 1 ? args[1] : "stubs/platform.txt");
		Platform p = new Platform(file).start(port);
		System.out.println("platform listening on " + HOST + ":" + p.getPort() + " (" + p.directory.users().size() + " users)");
	}

	// ---------------------------------------------------------------- TMServlet

	private void tmServlet(HttpExchange ex) throws IOException {
		Map<String, String> req = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				req.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		Map<String, String> ans = new LinkedHashMap<String, String>();
		ans.put("return_code", "");
		ans.put("return_code", String.valueOf(answer(req, ans)));
		// 值为空的键不发送
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : ans.entrySet())
			if (e.getValue() != null && !e.getValue().isEmpty())
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		send(ex, sb.toString());
	}

	static void send(HttpExchange ex, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** fills ans, returns the return code */
	private int answer(Map<String, String> req, Map<String, String> ans) {
		String action = String.valueOf(req.get("action"));
		Directory.User u;
		switch (action) {
		case "TM_Login":
			u = directory.findByPhone(req.get("user_phone"));
			if (u == null)
				return 402;
			if (!u.password.equals(req.get("user_password")))
				return 403;
			if (door(req.get("sub_version")) == null)
				return 406;
			ans.put("session_id", newSession(u, ans));
			ans.put("sip_number", u.sipNumber);
			ans.put("sip_password", u.sipPassword);
			ans.put("sip_server", HOST);
			ans.put("sip_port", String.valueOf(getPort()));
			ans.put("user_role", "1");
			ans.put("version_code", door(req.get("sub_version")));
			return 200;
		case "TM_Hidden_login":
			u = directory.findBySip(req.get("sip_number"));
			if (u == null)
				return 402;
			if (door(req.get("sub_version")) == null)
				return 406;
			ans.put("session_id", newSession(u, ans));
			ans.put("user_phone", u.phone);
			ans.put("user_role", "1");
			ans.put("version_code", door(req.get("sub_version")));
			return 200;
		case "TM_GetServerAddrs":
			if (directory.findByPhone(req.get("user_phone")) == null)
				return 402;
			ans.put("sip_addrs", HOST + ":" + getPort());
			ans.put("business_addrs", HOST + ":" + getPort());
			ans.put("files_addrs", HOST + ":21");
			return 200;
		case "TM_GetUserinfo": {
			if (sessions.get(String.valueOf(req.get("session_id"))) == null)
				return 401;
			StringBuilder list = new StringBuilder();
			for (String phone : String.valueOf(req.get("user_list")).split(",")) {
				Directory.User c = directory.findByPhone(normalize(phone));
				if (c != null)	// phone|sip 号|uri
					list.append(list.length() == 0 ? "" : ",").append(phone).append('|').append(c.sipNumber)
							.append("|sip:").append(c.sipNumber).append('@').append(HOST);
			}
			ans.put("user_list", list.toString());
			return 200;
		}
		case "TM_Register": {
			String phone = req.get("user_phone");
			if (phone == null || !phone.matches("1[0-9]{10}"))
				return 404;
			u = directory.findByPhone(phone);
			if ("1".equals(req.get("find_password"))) {	// 找回密码 (FindPasswordScreen): 已注册号码答以其密码
				if (u == null)
					return 402;
				ans.put("user_password", u.password);
				return 200;
			}
			if (u != null)
				return 407;
			u = new Directory.User();
			u.phone = phone;
			u.password = String.format("%06d", random.nextInt(1000000));
			u.name = phone;
			synchronized (directory) {
				int max = 8000;
				for (Directory.User o : directory.users())
					if (o.sipNumber.matches("[0-9]{1,9}"))
						max = Math.max(max, Integer.parseInt(o.sipNumber));
				u.userId = String.valueOf(max + 1000);
				u.sipNumber = String.valueOf(max + 1);
				u.sipPassword = Long.toHexString(random.nextLong());
				u.group = "";
				u.status = "offline";
				directory.add(u);
			}
			ans.put("user_password", u.password);
			return 200;
		}
		case "TM_ModifyPassword":
			u = sessions.get(String.valueOf(req.get("session_id")));
			if (u == null || !u.phone.equals(req.get("user_phone")))
				return 401;
			if (!u.password.equals(req.get("user_oldpassword")))
				return 403;
			if (req.get("user_password") == null || !req.get("user_password").matches("[0-9A-Za-z]{6,}"))
				return 400;
			u.password = req.get("user_password");
			return 200;
		case "TM_SimpleSendSMS": {
			String to = req.get("user_phone");
			String content = req.get("sms_content");
			if ("1".equals(req.get("sms_type")) && content == null)	// 通知未注册用户: 服务器自备内容
				content = "邀请您使用 iCatch 视频会议";
			if (to == null || content == null || content.isEmpty())
				return 400;
			for (String p : to.split(";"))
				if (!normalize(p).matches("[0-9]{3,20}"))
					return 404;
			for (String p : to.split(";"))
				sms.add(new Sms(normalize(p), content));
			return 200;
		}
		default:
			return 400;
		}
	}

	/** a new HTTP session; an older session of the same account ends and the answer carries warning=1 */
	private String newSession(Directory.User u, Map<String, String> ans) {
		boolean again = sessions.values().removeIf(o -> o == u);
		ans.put("warning", again ? "1" : "0");
		String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(id, u);
		return id;
	}

	/** md5( reverse(sub_version) + 62519886 ), or null when sub_version is no number */
	static String door(String subVersion) {
		if (subVersion == null || !subVersion.matches("[0-9]{1,10}"))
			return null;
		long n = Long.parseLong(new StringBuilder(subVersion).reverse().toString()) + DOOR_OFFSET;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(Long.toString(n).getBytes(StandardCharsets.US_ASCII)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** "+86 138-0000-0001" → "13800000001" */
	static String normalize(String phone) {
		String d = phone.replaceAll("[^0-9]", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}
}
