// Stand-in for libcommframe, the native library behind AvnCommService: a Robolectric shadow of its natives that talks to the platform over HTTP.
package org.fenvavia.ngn.services.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Each native sends its request to http://&lt;Init address&gt;/commframe/&lt;Op&gt; (see platform.Commframe) and returns 0 once
 * sent, -1 when the platform cannot be reached (then no answer comes, as on a dead network). The answer is delivered
 * on the library's own thread through the AvnCallbackCallBack method the callback code expects; text is GB2312.
 * After a login, pushed events (presence, member state, conference status, kill notice) come through a long-poll thread.
 */
@Implements(AvnCommService.class)
@DoNotInstrument	// 与 AvnCommService 同包 (instrumentedPackages), 影子本身不可被改写
public class ShadowAvnCommService {
	private static final Charset GB2312 = Charset.forName("GB2312");

	private AvnCallbackCallBack cb;
	private volatile String base;	// http://127.0.0.1:port/commframe/, null: 不可达
	private final String client = UUID.randomUUID().toString();
	private final ExecutorService lib = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "commframe");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean polling;
	private Thread poller;

	/** 答复: 第一行为 head, 其余为 rows */
	private static class Reply {
		Map<String, String> head = new HashMap<String, String>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		short err() { return Short.parseShort(s("err")); }
		byte[] reason() { return gb(s("reason")); }
		String s(String k) { String v = head.get(k); return v != null ? v : k.equals("err") ? "0" : ""; }
		int i(String k) { return s(k).isEmpty() ? 0 : Integer.parseInt(s(k)); }
		byte b(String k) { return (byte) i(k); }
		String[] col(String k) {
			String[] a = new String[rows.size()];
			for (int j = 0; j < a.length; j++)
				a[j] = rows.get(j).getOrDefault(k, "");
			return a;
		}
		int[] ints(String k) {
			String[] c = col(k);
			int[] a = new int[c.length];
			for (int j = 0; j < a.length; j++)
				a[j] = c[j].isEmpty() ? 0 : Integer.parseInt(c[j]);
			return a;
		}
		byte[] bytes(String k) {
			int[] c = ints(k);
			byte[] a = new byte[c.length];
			for (int j = 0; j < a.length; j++)
				a[j] = (byte) c[j];
			return a;
		}
		short[] shorts(String k) {
			int[] c = ints(k);
			short[] a = new short[c.length];
			for (int j = 0; j < a.length; j++)
				a[j] = (short) c[j];
			return a;
		}
		byte[][] gbs(String k) {
			String[] c = col(k);
			byte[][] a = new byte[c.length][];
			for (int j = 0; j < a.length; j++)
				a[j] = gb(c[j]);
			return a;
		}
		/** rows to hand over: none on error */
		int n() { return err() == 0 ? rows.size() : 0; }
	}

	static byte[] gb(String s) { return s == null ? new byte[0] : s.getBytes(GB2312); }

	/**
	 * Robolectric runs this in place of AvnCommService's static initializer. The empty body loads
	 * no native code, while the real natives cannot run without their library.
	 */
	@Implementation
	protected static void __staticInitializer__() {
		// System.loadLibrary("commframe") 不需要了
	}

	@Implementation
	protected int Init(AvnCallbackCallBack callbackInterface, String serverAddress, short serverSRVPort, String domain, short serverPort) {
		cb = callbackInterface;
		return ReInit(serverAddress, serverSRVPort, domain, serverPort);
	}

	/** address "ip:port", or "ip" with the port given apart (short: above 32767 arrives negative) */
	@Implementation
	protected int ReInit(String serverAddress, short serverSRVPort, String domain, short serverPort) {
		base = null;
		if (serverAddress == null || serverAddress.isEmpty())
			return -1;
		String host = serverAddress;
		int port = (serverPort & 0xffff) != 0 ? serverPort & 0xffff : serverSRVPort & 0xffff;
		int i = serverAddress.lastIndexOf(':');
		if (i > 0) {
			host = serverAddress.substring(0, i);
			try {
				port = Integer.parseInt(serverAddress.substring(i + 1));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		if (port <= 0 || port > 65535)
			return -1;
		if (host.startsWith("127.") || host.equals("localhost"))	// 只有本机上的平台可达
			base = "http://" + host + ":" + port + "/commframe/";
		return 0;
	}

	@Implementation
	protected int LibDestroy() {
		if (polling)
			send("Logoff", r -> { });
		polling = false;
		base = null;
		return 0;
	}

	@Implementation
	protected int GetPublicKey(String userIdentify) {
		return send("GetPublicKey", r -> {
			byte[] key = Base64.getDecoder().decode(r.s("key"));
			cb.onKeyResponse(r.err(), key, key.length, r.reason());
		}, "user", userIdentify);
	}

	@Implementation
	protected int Login(String userIdentify, String authPassword) {
		return send("Login", r -> {
			boolean ok = r.err() == 0;
			if (ok)
				startPolling();
			String addr = r.s("domainAddr");
			int port = r.i("domainPort");
			try {
				cb.onLoginResponse(r.err(), ok ? r.s("userName") : null, ok ? r.s("userId") : null, r.s("sipName"),
						ok ? r.s("sipNumber") : null, r.s("sipPassword"), r.s("domain"), addr, port, ok ? 1 : 0,
						addr, port, "", 0, "", 0, "", 0, "", 0, r.reason());
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}, "user", userIdentify, "password", authPassword);
	}

	@Implementation
	protected int Logoff(String userIdentify, String rsaPassword) {
		polling = false;
		return send("Logoff", r -> cb.onLogoffResponse(r.err()), "user", userIdentify);
	}

	/** parameters by position as AvnCallbackCallBack passes them */
	@Implementation
	protected int CreateConf(int modelIdeas, short duration, byte videoCodec, byte staticType, byte videoSize, byte switchMode,
			byte confState, byte mediaType, byte maxMember, byte confType, String title, String startTime, String userId,
			String userId2, String sipNumber, String normalPasswd, String chairmanPasswd, String sipNumber2, byte memberCount,
			String[] userIds, byte[] mediaTypes, String[] sipNumbers, String[] userNames, byte isFirstChairman, byte[] isSys) {
		List<Object> kv = new ArrayList<Object>(List.of("user", userId, "duration", duration, "videoCodec", videoCodec,
				"staticType", staticType, "videoSize", videoSize, "switchMode", switchMode, "confState", confState,
				"mediaType", mediaType, "maxMember", maxMember, "confType", confType, "title", title, "startTime", startTime,
				"pwd", normalPasswd, "chairPwd", chairmanPasswd));
		members(kv, Integer.MAX_VALUE, userIds, mediaTypes, sipNumbers, userNames, isSys);
		return send("CreateConf", r -> cb.onCreateConfResponse(r.err(), r.reason(), r.i("confId")), kv.toArray());
	}

	/** parameters by position: userId, confId, count, userIds, mediaTypes, sipNumbers, userNames, isFirstChairman, password, isSys */
	@Implementation
	protected int InviteConfUser(String userIdentify, int confId, int count, String[] userIds, byte[] mediaTypes,
			String[] sipNumbers, String[] userNames, byte isFirstChairman, String password, byte[] isSys) {
		List<Object> kv = new ArrayList<Object>(List.of("user", String.valueOf(userIdentify), "conf", confId,
				"pwd", String.valueOf(password)));
		members(kv, count, userIds, mediaTypes, sipNumbers, userNames, isSys);
		return send("InviteConfUser", r -> cb.OnInviteConfUser(r.err(), r.reason()), kv.toArray());
	}

	/** the members to kick are named by any of their user id, phone or SIP number in the String arrays */
	@Implementation
	protected int KickConfUser(String userIdentify, int confId, int countUser, String[] displayName, int[] sipDial,
			String[] mobile, String[] mobilePhone, byte[] isExtMember) {
		List<Object> kv = new ArrayList<Object>(List.of("user", String.valueOf(userIdentify), "conf", confId));
		for (String[] a : new String[][] { displayName, mobile, mobilePhone })
			for (int i = 0; a != null && i < a.length && i < countUser; i++)
				if (a[i] != null)
					kv.addAll(List.of("key", a[i]));
		return send("KickConfUser", r -> cb.OnKickConfUser(r.err(), r.reason()), kv.toArray());
	}

	@Implementation
	protected int GetContactGroup(String userIdentify) {
		return send("GetContactGroup", r -> {
			try {
				cb.OnGetGroupResponse(r.err(), r.reason(), r.n(), r.ints("seq"), r.shorts("id"), r.ints("flag"), r.col("userId"),
						r.gbs("name"), r.col("createTime"), r.ints("desc"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}, "user", userIdentify);
	}

	@Implementation
	protected int GetSipNumber(String userIdentify, int userCount, String[] userName) {
		List<Object> kv = new ArrayList<Object>(List.of("user", String.valueOf(userIdentify)));
		for (int i = 0; userName != null && i < userName.length && i < userCount; i++)
			kv.addAll(List.of("name", String.valueOf(userName[i])));
		return send("GetSipNumber", r -> cb.OnGetSipNumberResponse(r.err(), r.reason(), r.n(), r.col("sipName"),
				r.col("sipNumber"), r.col("sipPassword")), kv.toArray());
	}

	@Implementation
	protected int GetCalleeUserInfo(String userIdentify, String[] userNames, String[] displayName, int userCount) {
		List<Object> kv = new ArrayList<Object>(List.of("user", String.valueOf(userIdentify)));
		for (int i = 0; userNames != null && i < userNames.length && i < userCount; i++)
			kv.addAll(List.of("name", String.valueOf(userNames[i])));
		return send("GetCalleeUserInfo", r -> {
			if (r.err() != 0) {	// 出错: n = 0, 数组留一个元素 (回调的出错分支要读下标 0)
				r.rows.clear();
				r.rows.add(new HashMap<String, String>());
			}
			cb.OnGetCalleeUserInfo(r.err(), r.n(), r.col("userId"), r.col("orgId"), r.col("userName"), r.col("sipName"),
					r.col("sipNumber"), r.ints("state"), r.ints("isSys"));
		}, kv.toArray());
	}

	@Implementation
	protected int GetEnterpriseContacts(String userIdentify) {
		return send("GetEnterpriseContacts", r -> cb.onEnterpriseUserResponse(r.err(), r.reason(), r.n(), r.col("orgId"),
				r.col("userId"), r.gbs("orgName"), r.gbs("userName"), r.col("mobile"), r.col("sipName"), r.col("sipNumber"),
				r.ints("orgUserNum"), r.ints("type")), "user", userIdentify);
	}

	@Implementation
	protected int GetAllContacts(String userIdentify) {
		return send("GetAllContacts", r -> {
			if (r.err() != 0)
				r.rows.clear();
			cb.OnGetAllContactsResponse(r.err(), r.reason(), r.n(), r.ints("groupId"), r.bytes("loginType"), r.bytes("state"),
					r.col("loginName"), r.col("contId"), r.col("userId"), r.gbs("name"), r.gbs("groupName"), r.col("mobile"),
					r.col("fax"), r.col("areaCode"), r.col("email"), r.ints("isSys"), r.col("name"), r.col("mobile"),
					r.col("sipName"), r.col("sipNumber"));
		}, "user", userIdentify);
	}

	@Implementation
	protected int GetConfList(String userIdentify) {
		return send("GetConfList", r -> {
			try {
				cb.OnGetConfList(r.err(), r.reason(), r.n(), r.ints("confId"), r.gbs("title"), r.bytes("confType"),
						r.shorts("duration"), r.bytes("videoCodec"), r.bytes("staticType"), r.bytes("videoSize"),
						r.bytes("mediaType"), r.bytes("switchMode"), r.col("startTime"), r.col("pwd"), r.col("chairPwd"),
						r.bytes("maxMember"), r.bytes("confState"), r.col("chairId"), r.gbs("chairName"), r.col("createrId"),
						r.gbs("createrName"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}, "user", userIdentify);
	}

	@Implementation
	protected int GetConfDetail(String userIdentify, int confId) {
		return send("GetConfDetail", r -> cb.OnGetConfDetail(r.err(), r.i("confId"), gb(r.s("title")), r.b("confType"),
				(short) r.i("duration"), r.b("videoCodec"), r.b("staticType"), r.b("videoSize"), r.b("mediaType"),
				r.b("switchMode"), r.s("startTime"), r.s("pwd"), r.s("chairPwd"), r.b("maxMember"), r.s("chairId"),
				gb(r.s("chairName")), r.s("createrId"), gb(r.s("createrName")), r.b("confState"), r.i("avState")),
				"user", String.valueOf(userIdentify), "conf", confId);
	}

	@Implementation
	protected int DestroyConf(String userIdentify, int confId) {
		return send("DestroyConf", r -> cb.OnDestroyConf(r.err(), r.reason()), "user", String.valueOf(userIdentify), "conf", confId);
	}

	@Implementation
	protected int QueryConfMember(String userIdentify, int confId) {
		return send("QueryConfMember", r -> cb.OnQueryConfMemberResponse(r.err(), r.reason(), r.n(), r.col("userId"),
				r.col("orgId"), r.col("contId"), r.col("userName"), r.ints("confId"), r.ints("role"), r.bytes("phoneType"),
				r.col("sipName"), r.col("sipNumber"), r.col("joinTime"), r.ints("duration"), r.bytes("state"), r.bytes("media"),
				r.bytes("isSys")), "user", String.valueOf(userIdentify), "conf", confId);
	}

	// ---------------------------------------------------------------- transport

	/** m_* arrays, entry i of each (null → "") */
	private static void members(List<Object> kv, int count, String[] userIds, byte[] mediaTypes, String[] sipNumbers,
			String[] userNames, byte[] isSys) {
		int n = Math.max(len(userIds), Math.max(len(sipNumbers), len(userNames)));
		for (int i = 0; i < n && i < count; i++)
			kv.addAll(List.of("m_userId", at(userIds, i), "m_sip", at(sipNumbers, i), "m_name", at(userNames, i),
					"m_media", mediaTypes != null && i < mediaTypes.length ? mediaTypes[i] : "",
					"m_isSys", isSys != null && i < isSys.length ? isSys[i] : ""));
	}

	private static int len(String[] a) { return a == null ? 0 : a.length; }

	private static String at(String[] a, int i) { return a == null || i >= a.length || a[i] == null ? "" : a[i]; }

	/** sends now; the answer goes to the library thread. 0 = sent, -1 = platform not reachable */
	private int send(String op, Consumer<Reply> answer, Object... kv) {
		String b = base;
		if (b == null)
			return -1;
		StringBuilder form = new StringBuilder("client=" + client);
		for (int i = 0; i + 1 < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), StandardCharsets.UTF_8));
		String text;
		try {
			text = http(b + op, form.toString(), 10000);
		} catch (IOException e) {
			return -1;
		}
		Reply r = parse(text);
		lib.execute(() -> {
			try {
				answer.accept(r);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
		return 0;
	}

	private static String http(String url, String body, int readTimeout) throws IOException {
		HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(readTimeout);
		if (body != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (c.getResponseCode() != 200)
			throw new IOException("HTTP " + c.getResponseCode());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream is = c.getInputStream()) {
			is.transferTo(bos);
		}
		return bos.toString(StandardCharsets.UTF_8);
	}

	private static Reply parse(String text) {
		Reply r = new Reply();
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			Map<String, String> m = form(lines[i]);
			if (i == 0)
				r.head = m;
			else
				r.rows.add(m);
		}
		return r;
	}

	private static Map<String, String> form(String line) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : line.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---------------------------------------------------------------- pushed events

	private synchronized void startPolling() {
		polling = true;
		if (poller != null && poller.isAlive())
			return;
		poller = new Thread(() -> {
			while (polling && base != null) {
				String text;
				try {
					text = http(base + "events?client=" + client, null, 30000);
				} catch (IOException e) {
					text = null;
				}
				if (text == null || text.equals("ev=end")) {	// 平台不在或还不认识这个客户端
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				for (String line : text.split("\n"))
					if (!line.isEmpty())
						event(form(line));
			}
		}, "commframe-events");
		poller.setDaemon(true);
		poller.start();
	}

	private void event(Map<String, String> e) {
		String ev = e.getOrDefault("ev", "");
		if (ev.equals("kill"))
			polling = false;
		lib.execute(() -> {
			try {
				switch (ev) {
				case "status":
					cb.OnUpdateUserStatus((short) 0, e.get("contId"), e.get("userId"), Byte.parseByte(e.get("loginType")),
							Byte.parseByte(e.get("state")), e.get("sipName"), e.get("sipNumber"), "");
					break;
				case "kill":
					cb.OnKillCLientNotify(Integer.parseInt(e.get("reason")));
					break;
				case "conf":	// 会议状态 (平台在会议开始时推送)
					Reply r = new Reply();
					r.head = e;
					cb.OnSendConfStatus((short) 0, r.i("confId"), gb(r.s("title")), r.b("confType"), (short) r.i("duration"),
							r.b("videoCodec"), r.b("staticType"), r.b("videoSize"), r.b("mediaType"), r.b("switchMode"),
							r.s("startTime"), r.s("pwd"), r.s("chairPwd"), r.b("maxMember"), r.s("chairId"), gb(r.s("chairName")),
							r.s("createrId"), gb(r.s("createrName")), r.b("confState"), r.i("avState"));
					break;
				case "member":
					cb.OnSendConfMemNotify((short) 0, 1, new int[] { Integer.parseInt(e.get("conf")) },
							new String[] { e.get("userId") }, new String[] { e.get("orgId") }, new String[] { e.get("contId") },
							new byte[] { Byte.parseByte(e.get("callState")) }, new byte[] { Byte.parseByte(e.get("roleState")) },
							new int[] { Integer.parseInt(e.get("avState")) }, new String[] { e.get("name") });
					break;
				default:
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}
}
