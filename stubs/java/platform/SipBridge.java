// Stand-in for the SIP side of the maker's platform: the registrar, call routing to the directory users' phones
// and the conference bridge. The tinyWRAP stand-in talks to it over HTTP:
//   POST /sip  body op=register&user&password | unregister&reg | invite&reg&to&video | accept|hangup|hold|resume&reg&call
//              | reject&reg&call&code&phrase | dtmf&reg&call&digit     answer code=...&phrase=...[&reg=...|&call=...]
//   GET /sip/events?reg=...  (long poll) lines ev=incoming|ringing|connected|terminated&call&code&phrase[&from&video]; 404 = not registered
// The users' own phones are stand-ins: they answer after a short delay when online and never hang up on their own.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SipBridge implements HttpHandler {
	public interface ConferenceListener {
		void memberAnswered(int confId, String sipNumber);

		void memberLeft(int confId, String sipNumber);
	}

	static final long POLL_HOLD_MS = 10000, ANSWER_MS = 1000, RING_MS = 3000; // RING_MS: 应用呼叫时对方话机振铃多久后接听
	private static final String WAKE = ""; // 唤醒长轮询 (注册已撤销)

	private static class Reg {
		final String token, sip;
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();

		Reg(String token, String sip) {
			this.token = token;
			this.sip = sip;
		}
	}

	private static class Call {
		final long id;
		final Reg reg; // 本端 (应用) 的注册
		final String peer; // 对端号码, 会议为 "conf<id>"
		final int confId; // -1: 不是会议呼叫
		final boolean video, incoming; // incoming: 平台呼应用
		boolean connected, held;
		final StringBuilder dtmf = new StringBuilder();

		Call(long id, Reg reg, String peer, int confId, boolean video, boolean incoming) {
			this.id = id;
			this.reg = reg;
			this.peer = peer;
			this.confId = confId;
			this.video = video;
			this.incoming = incoming;
		}
	}

	private final Directory dir;
	private final Map<String, Reg> regs = new HashMap<>(); // 注册号 -> 注册
	private final Map<Long, Call> calls = new LinkedHashMap<>();
	private long nextId = 1;
	private volatile ConferenceListener listener;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "sip-bridge");
		t.setDaemon(true);
		return t;
	});

	public SipBridge(Directory dir) {
		this.dir = dir;
	}

	public void setConferenceListener(ConferenceListener l) {
		listener = l;
	}

	public synchronized boolean isRegistered(String sipNumber) {
		return regOf(sipNumber) != null;
	}

	// 与号码 peer 通话中的对方话机听到的 DTMF; 没有这路呼叫时 null
	public synchronized String dtmfHeard(String peer) {
		for (Call c : calls.values()) {
			if (c.peer.equals(peer)) {
				return c.dtmf.toString();
			}
		}
		return null;
	}

	// 会议桥呼入一个成员: 成员已注册时, 其应用收到来自会议的 INVITE; 否则在线目录用户的话机振铃后接听
	public synchronized void callIn(int confId, String sipNumber, boolean video) {
		Reg r = regOf(sipNumber);
		Directory.User u = dir.findBySip(sipNumber);
		ConferenceListener l = listener;
		if (r != null) {
			incoming(new Call(nextId++, r, "conf" + confId, confId, video, true));
		} else if (u != null && "online".equals(u.status) && l != null) {
			timer.schedule(() -> l.memberAnswered(confId, sipNumber), ANSWER_MS, TimeUnit.MILLISECONDS);
		}
	}

	// 会议结束: 挂断它的每一路呼叫
	public synchronized void endConference(int confId) {
		for (Call c : new ArrayList<>(calls.values())) {
			if (c.confId == confId) {
				end(c, c.connected ? 200 : 487, c.connected ? "Call Terminated" : "Request Cancelled", false);
			}
		}
	}

	// 一个号码 (目录用户的手机或任意号码) 呼叫应用的已注册用户; toPhone 为其手机号或 SIP 号
	public synchronized void deviceCall(String fromPhone, String toPhone, boolean video) {
		Directory.User u = dir.findByPhone(toPhone);
		Reg r = regOf(u != null ? u.sipNumber : toPhone);
		if (r != null) {
			incoming(new Call(nextId++, r, fromPhone, -1, video, true));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String body;
		int status = 200;
		if (ex.getRequestURI().getPath().endsWith("/events")) {
			body = events(parse(ex.getRequestURI().getRawQuery()).get("reg"));
			status = body == null ? 404 : 200;
		} else {
			body = request(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			ex.getResponseBody().write(b);
		}
		ex.close();
	}

	// 长轮询: 等到有事件或超时; null = 没有这个注册
	private String events(String token) {
		Reg r;
		synchronized (this) {
			r = regs.get(token);
		}
		if (r == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<>();
		try {
			String first = r.events.poll(POLL_HOLD_MS, TimeUnit.MILLISECONDS);
			if (first != null) {
				list.add(first);
				r.events.drainTo(list);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		list.removeIf(WAKE::equals);
		return String.join("\n", list);
	}

	private synchronized String request(Map<String, String> q) {
		String op = String.valueOf(q.get("op"));
		if (op.equals("register")) {
			return register(q.get("user"), q.get("password"));
		}
		Reg r = regs.get(q.get("reg"));
		if (op.equals("unregister")) {
			if (r == null) {
				return reply(404, "Not Found");
			}
			drop(r);
			return reply(200, "OK");
		}
		if (r == null) {
			return reply(403, "Forbidden"); // 未注册
		}
		if (op.equals("invite")) {
			return invite(r, String.valueOf(q.get("to")), "1".equals(q.get("video")));
		}
		Call c = calls.get(toLong(q.get("call")));
		if (c == null || c.reg != r) {
			return reply(481, "Call/Transaction Does Not Exist");
		}
		boolean ringingIn = c.incoming && !c.connected;
		switch (op) {
		case "accept":
			if (!ringingIn) {
				break;
			}
			c.connected = true;
			event(c, "connected", 200, "OK");
			if (c.confId >= 0) {
				notify(c, true);
			}
			return reply(200, "OK");
		case "reject":
			if (!ringingIn) {
				break;
			}
			int code = (int) toLong(q.get("code"));
			end(c, code >= 300 && code < 700 ? code : 603, code >= 300 && code < 700 ? q.get("phrase") : "Decline", true);
			return reply(200, "OK");
		case "hangup":
			if (c.connected) {
				end(c, 200, "Call Terminated", true);
			} else if (c.incoming) {
				end(c, 603, "Decline", true);
			} else {
				end(c, 487, "Request Cancelled", true);
			}
			return reply(200, "OK");
		case "hold":
		case "resume":
			if (!c.connected) {
				break;
			}
			c.held = op.equals("hold");
			return reply(200, "OK");
		case "dtmf":
			long d = toLong(q.get("digit")); // 0-9, 10 = '*', 11 = '#'
			if (!c.connected || d < 0 || d > 11) {
				break;
			}
			c.dtmf.append("0123456789*#".charAt((int) d));
			return reply(200, "OK");
		default:
			return reply(501, "Not Implemented");
		}
		return reply(400, "Bad Request"); // 呼叫不在该状态
	}

	private String register(String user, String password) {
		Directory.User u = dir.findBySip(user);
		if (u == null) {
			return reply(404, "Not Found");
		}
		if (!u.sipPassword.equals(password)) {
			return reply(403, "Forbidden");
		}
		Reg old = regOf(u.sipNumber);
		if (old != null) {
			drop(old);
		}
		Reg r = new Reg(Long.toString(nextId++), u.sipNumber);
		regs.put(r.token, r);
		return reply(200, "OK") + "&reg=" + r.token;
	}

	// 撤销注册: 其呼叫随之结束 (应用那边由 tinyWRAP 自己结束)
	private void drop(Reg r) {
		for (Call c : new ArrayList<>(calls.values())) {
			if (c.reg == r) {
				end(c, 200, "Call Terminated", true);
			}
		}
		regs.remove(r.token);
		r.events.offer(WAKE);
	}

	// 应用呼叫一个号码: 目录用户在线则振铃后由其话机接听, 忙 486, 离线 480, 不存在 404
	private String invite(Reg r, String to, boolean video) {
		Call c = new Call(nextId++, r, to, -1, video, false);
		calls.put(c.id, c);
		Directory.User u = dir.findBySip(to);
		if (u == null) {
			u = dir.findByPhone(to);
		}
		if (u == null) {
			end(c, 404, "Not Found", false);
		} else if ("online".equals(u.status)) {
			event(c, "ringing", 180, "Ringing");
			timer.schedule(() -> answer(c), RING_MS, TimeUnit.MILLISECONDS);
		} else if ("busy".equals(u.status)) {
			end(c, 486, "Busy Here", false);
		} else {
			end(c, 480, "Temporarily Not Found", false);
		}
		return reply(100, "Trying") + "&call=" + c.id;
	}

	private synchronized void answer(Call c) {
		if (calls.get(c.id) == c && !c.connected) {
			c.connected = true;
			event(c, "connected", 200, "OK");
		}
	}

	private void incoming(Call c) {
		calls.put(c.id, c);
		c.reg.events.offer("ev=incoming&call=" + c.id + "&code=100&phrase=Trying&from=" + enc(c.peer)
				+ "&video=" + (c.video ? 1 : 0));
	}

	// 结束一路呼叫; byApp: 应用挂断/拒接 (会议成员离开)
	private void end(Call c, int code, String phrase, boolean byApp) {
		calls.remove(c.id);
		event(c, "terminated", code, phrase);
		if (byApp && c.confId >= 0) {
			notify(c, false);
		}
	}

	private void event(Call c, String ev, int code, String phrase) {
		c.reg.events.offer("ev=" + ev + "&call=" + c.id + "&code=" + code + "&phrase=" + enc(phrase));
	}

	// 会议监听者在另一个线程上听到, 不持本对象的锁
	private void notify(Call c, boolean answered) {
		ConferenceListener l = listener;
		if (l != null) {
			timer.execute(() -> {
				if (answered) {
					l.memberAnswered(c.confId, c.reg.sip);
				} else {
					l.memberLeft(c.confId, c.reg.sip);
				}
			});
		}
	}

	private Reg regOf(String sipNumber) {
		for (Reg r : regs.values()) {
			if (r.sip.equals(sipNumber)) {
				return r;
			}
		}
		return null;
	}

	private static String reply(int code, String phrase) {
		return "code=" + code + "&phrase=" + enc(phrase);
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		for (String p : (s == null ? "" : s).split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
