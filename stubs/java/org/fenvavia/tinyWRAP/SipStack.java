// Stand-in for doubango's tinyWRAP SipStack (native SIP/media engine). Signalling goes as HTTP to the platform at
// http://<P-CSCF host>:<port>/sip (POST, body key=value&... UTF-8); the platform's events come back through a
// long-poll thread (GET /sip/events?reg=...). Every SipCallback call is made on the stack's own thread, in order.
// stop() un-registers (UNREG_OK/NOK) and ends the calls (INVITE_TERMINATED) before the thread ends. Media is not simulated.
package org.fenvavia.tinyWRAP;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Requests from the session classes are queued on one daemon worker thread, which posts them,
 * keeps the call-id-to-session map and raises the callbacks, so that map is only touched on that
 * thread; the event poller only hands parsed lines back to the worker.
 */
public class SipStack {
	private static long codecs = tdav_codec_id_t.ALL;

	private final SipCallback callback;
	private final String realm, impi;
	private String password = "", host;
	private int port;
	private ExecutorService worker; // 本栈线程: 发请求, 回调
	private volatile String reg; // 平台给的注册号, null = 未注册
	private final Map<Long, CallSession> calls = new HashMap<>(); // 平台呼叫号 -> 会话 (只在本栈线程用)

	public SipStack(SipCallback callback, String realmUri, String impiUri, String impuUri) {
		this.callback = callback;
		this.realm = realmUri;
		this.impi = impiUri;
	}

	public boolean setPassword(String password) {
		this.password = password == null ? "" : password;
		return true;
	}

	/**
	 * The transport and ipversion arguments are ignored here and the stub always uses plain HTTP,
	 * whereas tinyWRAP uses them to choose the SIP transport and the IP family.
	 */
	public boolean setProxyCSCF(String host, int port, String transport, String ipversion) {
		this.host = host;
		this.port = port;
		return host != null && port > 0 && port < 65536;
	}

	public synchronized boolean start() {
		if (worker == null || worker.isShutdown()) {
			worker = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "tinyWRAP");
				t.setDaemon(true);
				return t;
			});
		}
		return true;
	}

	public synchronized boolean stop() {
		if (worker != null) {
			run(() -> {
				if (reg != null) {
					unregisterNow();
				}
			});
			worker.shutdown();
		}
		return true;
	}

	public boolean isValid() {
		return callback != null && impi != null;
	}

	// 没有 ENUM 服务器
	public String dnsENUM(String service, String e164num, String domain) {
		return null;
	}

	public static boolean setCodecs_2(long codecs) {
		SipStack.codecs = codecs;
		return true;
	}

	public static long getCodecs() {
		return codecs;
	}

	/**
	 * Checks the codec only against tdav_codec_id_t.ALL, so codecs set with setCodecs_2 don't
	 * change the answer; tinyWRAP instead reports whether the engine was built with that codec.
	 */
	public static boolean isCodecSupported(tdav_codec_id_t codec) {
		return codec != null && (tdav_codec_id_t.ALL & codec.swigValue()) != 0;
	}

	// ---- used by RegistrationSession / InviteSession / CallSession ----

	boolean register() {
		return run(() -> {
			Map<String, String> r = post("op", "register", "user", user(impi), "password", password);
			short code = code(r);
			if (code == 200) {
				reg = r.get("reg");
				poll(reg);
				deliver(SipCallback.REG_OK, code, r.get("phrase"));
			} else {
				deliver(SipCallback.REG_NOK, code, r.get("phrase"));
			}
		});
	}

	boolean unregister() {
		return run(this::unregisterNow);
	}

	boolean invite(CallSession s) {
		return run(() -> {
			Map<String, String> r = post("op", "invite", "reg", reg, "to", user(s.remoteUri), "video", s.video ? "1" : "0");
			if (code(r) < 300) {
				s.callId = Long.parseLong(r.get("call"));
				calls.put(s.callId, s);
			} else {
				terminated(s, code(r), r.get("phrase"));
			}
		});
	}

	// accept, hangup, reject, hold, resume, dtmf; the outcome comes back as an event
	boolean send(InviteSession s, String op, String... more) {
		return run(() -> {
			if (s.ended || s.callId < 0) {
				return;
			}
			ArrayList<String> kv = new ArrayList<>(List.of("op", op, "reg", String.valueOf(reg), "call", Long.toString(s.callId)));
			kv.addAll(List.of(more));
			Map<String, String> r = post(kv.toArray(new String[0]));
			boolean ending = op.equals("accept") || op.equals("hangup") || op.equals("reject");
			if (ending && code(r) >= 300) {
				terminated((CallSession) s, code(r), r.get("phrase")); // 平台不认这个呼叫或连不上
			}
		});
	}

	private void unregisterNow() {
		String r = reg;
		reg = null; // 事件线程随之停止
		Map<String, String> res = post("op", "unregister", "reg", String.valueOf(r));
		for (CallSession s : new ArrayList<>(calls.values())) {
			terminated(s, (short) 200, "Call Terminated");
		}
		deliver(code(res) == 200 ? SipCallback.UNREG_OK : SipCallback.UNREG_NOK, code(res), res.get("phrase"));
	}

	// 长轮询线程: 取平台的事件, 交给本栈线程处理
	private void poll(String token) {
		ExecutorService w = worker;
		Thread t = new Thread(() -> {
			while (token.equals(reg)) {
				try {
					HttpURLConnection c = open("/events?reg=" + enc(token), 30000);
					if (c.getResponseCode() != 200) {
						break; // 注册已不存在
					}
					for (String line : read(c).split("\n")) {
						if (!line.isEmpty()) {
							Map<String, String> ev = parse(line);
							w.execute(() -> event(ev));
						}
					}
				} catch (RejectedExecutionException e) {
					break;
				} catch (IOException e) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
		}, "tinyWRAP-events");
		t.setDaemon(true);
		t.start();
	}

	// event: ev=incoming|ringing|connected|terminated & call & code & phrase [& from & video]
	private void event(Map<String, String> ev) {
		long id = Long.parseLong(ev.get("call"));
		short code = code(ev);
		String phrase = ev.get("phrase");
		CallSession s = calls.get(id);
		switch (ev.get("ev")) {
		case "incoming":
			s = new CallSession(this, id, uri(ev.get("from")), "1".equals(ev.get("video")));
			calls.put(id, s);
			deliver(s, SipCallback.INVITE_INCOMING, code, phrase);
			break;
		case "ringing":
			if (s != null) {
				deliver(s, SipCallback.INVITE_RINGING, code, phrase);
			}
			break;
		case "connected":
			if (s != null) {
				s.connected = true;
				deliver(s, SipCallback.INVITE_CONNECTED, code, phrase);
			}
			break;
		case "terminated":
			if (s != null) {
				terminated(s, code, phrase);
			}
			break;
		}
	}

	private void terminated(CallSession s, short code, String phrase) {
		if (s.ended) {
			return;
		}
		s.ended = true;
		s.connected = false;
		calls.remove(s.callId);
		deliver(s, SipCallback.INVITE_TERMINATED, code, phrase);
	}

	private void deliver(int type, short code, String phrase) {
		try {
			callback.OnRegistrationEvent(type, code, phrase);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void deliver(CallSession s, int type, short code, String phrase) {
		try {
			callback.OnInviteEvent(s, type, code, phrase);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private synchronized boolean run(Runnable task) {
		try {
			if (worker == null || worker.isShutdown()) {
				return false;
			}
			worker.execute(task);
			return true;
		} catch (RejectedExecutionException e) {
			return false;
		}
	}

	// ---- HTTP to the platform ----

	private HttpURLConnection open(String path, int readTimeout) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/sip" + path).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(readTimeout);
		return c;
	}

	// 应答: code=...&phrase=...[&reg=...|&call=...]; 连不上: 503, 超时: 408
	private Map<String, String> post(String... kv) {
		try {
			HttpURLConnection c = open("", 10000);
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form(kv).getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) {
				return parse(form("code", Integer.toString(c.getResponseCode()), "phrase", c.getResponseMessage()));
			}
			return parse(read(c));
		} catch (SocketTimeoutException e) {
			return parse(form("code", "408", "phrase", "Request Timeout"));
		} catch (IOException | RuntimeException e) {
			return parse(form("code", "503", "phrase", "Service Unavailable"));
		}
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (var in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static short code(Map<String, String> m) {
		try {
			return Short.parseShort(m.get("code"));
		} catch (RuntimeException e) {
			return 500;
		}
	}

	private static String form(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			b.append(b.length() == 0 ? "" : "&").append(kv[i]).append('=').append(enc(kv[i + 1]));
		}
		return b.toString();
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		for (String p : s.trim().split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	// "sip:8001@domain;x", "tel:8001", "8001@domain" -> "8001"
	static String user(String uri) {
		String u = uri == null ? "" : uri.replaceFirst("^(sips?|tel):", "");
		int i = u.indexOf('@');
		u = i >= 0 ? u.substring(0, i) : u;
		i = u.indexOf(';');
		return i >= 0 ? u.substring(0, i) : u;
	}

	private String uri(String number) {
		String domain = realm == null ? "" : realm.replaceFirst("^sips?:", "");
		return "sip:" + number + "@" + (domain.isEmpty() ? host : domain);
	}
}
