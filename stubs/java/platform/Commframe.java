// Stand-in for the commframe server: logins, contacts, presence and conferences for ShadowAvnCommService.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Wire format (both sides are stand-ins): POST /commframe/&lt;Op&gt; with a form body "client=&lt;token&gt;&amp;k=v..."
 * (URL-encoded UTF-8, array values as repeated keys). The answer is text lines, each a URL-encoded form:
 * line 1 the head ("err=0&amp;reason=..&amp;..."), the others the rows. GET /commframe/events?client=&lt;token&gt;
 * waits up to 20 s and answers pushed events, one a line ("ev=status|kill|member|conf|end&amp;...").
 */
public class Commframe implements HttpHandler, SipBridge.ConferenceListener {
	/** login error text for an unknown phone; must equal R.string.unregist_phone */
	public static final String UNREGISTERED = "该号码未注册";
	static final int CALLING = 1, IN = 2, LEFT = 5;	// 成员状态 (QueryConfMember userState)
	static final byte ENDED = 3;

	static class Client {
		Directory.User user;	// null: logged off or kicked
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	}

	static class Member {
		String userId, name, sipNumber;	// name = login name (phone)
		byte media, isSys;
		int role, state;	// role 1 普通, 2 主席
		long joinTime;
	}

	static class Conf {
		int id;
		Directory.User creator;
		String title, startTime, pwd, chairPwd;
		short duration;
		byte confType, videoCodec, staticType, videoSize, mediaType, switchMode, maxMember, state = 1;
		boolean started;	// 主席已入会
		final List<Member> members = new CopyOnWriteArrayList<Member>();
	}

	static class Row extends LinkedHashMap<String, Object> {
		Row set(String k, Object v) { put(k, v); return this; }
	}

	/** answer: head, rows and what to do once it is sent */
	static class Reply {
		final Row head = new Row();
		final List<Row> rows = new ArrayList<Row>();
		final List<Runnable> after = new ArrayList<Runnable>();

		Reply put(String k, Object v) { head.put(k, v); return this; }
		Row row() { Row m = new Row(); rows.add(m); return m; }
		Reply err(int code, String reason) { head.put("err", code); head.put("reason", reason); return this; }
	}

	private final Platform platform;
	private final Directory dir;
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
	private final Map<Integer, Conf> confs = new ConcurrentHashMap<Integer, Conf>();
	private final ScheduledExecutorService dialer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "platform-dialer");
		t.setDaemon(true);
		return t;
	});
	private final SecureRandom random = new SecureRandom();
	private int nextConfId = 6001;

	Commframe(Platform platform) {
		this.platform = platform;
		this.dir = platform.getDirectory();
		for (String[] f : dir.confs()) {	// 已在开的会议: 主席的话机入会, 成员尚未入会
			createConf(dir.findByPhone(f[1]), parse(f[2]), new Reply());
			for (Member m : confs.get(nextConfId - 1).members)
				m.state = m.role == 2 ? m.state : LEFT;
		}
	}

	void stop() { dialer.shutdownNow(); }

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().replaceFirst("^/commframe/?", "");
		String query = ex.getRequestURI().getRawQuery();
		Map<String, List<String>> q = parse((query == null ? "" : query) + "&"
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String token = first(q, "client");
		if (op.equals("events")) {
			Platform.send(ex, poll(token));
			return;
		}
		Reply r = new Reply().put("err", 0);
		synchronized (this) {
			answer(op, token, q, r);
		}
		StringBuilder sb = new StringBuilder(line(r.head));
		for (Row row : r.rows)
			sb.append('\n').append(line(row));
		Platform.send(ex, sb.toString());
		for (Runnable a : r.after)
			a.run();
	}

	private void answer(String op, String token, Map<String, List<String>> q, Reply r) {
		Client client = token == null ? null : clients.get(token);
		Directory.User me = client == null ? null : client.user;
		if (op.equals("GetPublicKey")) {
			byte[] key = new byte[128];
			random.nextBytes(key);
			r.put("key", Base64.getEncoder().encodeToString(key));
			return;
		}
		if (op.equals("Login")) {
			login(token, first(q, "user"), first(q, "password"), r);
			return;
		}
		if (me == null) {
			r.err(1, "未登录");
			return;
		}
		Conf conf = q.containsKey("conf") ? confs.get(Integer.valueOf(first(q, "conf"))) : null;
		switch (op) {
		case "Logoff":
			byte before = presence(me);
			client.user = null;
			clients.remove(token);
			presenceChanged(me, before);
			break;
		case "GetEnterpriseContacts":
			for (String g : dir.groups()) {
				List<Directory.User> in = new ArrayList<Directory.User>();
				for (Directory.User u : dir.users())
					if (u.group.equals(g))
						in.add(u);
				r.row().set("type", 1).set("orgId", orgId(g)).set("orgName", g).set("orgUserNum", in.size());
				for (Directory.User u : in)
					r.row().set("type", 2).set("orgId", orgId(g)).set("orgName", g).set("userId", u.userId).set("userName", u.name)
						.set("mobile", u.phone).set("sipName", u.sipNumber).set("sipNumber", u.sipNumber).set("orgUserNum", in.size());
			}
			break;
		case "GetContactGroup":
			for (Directory.FriendGroup g : dir.friendGroups(me))
				r.row().set("seq", g.id).set("id", g.id).set("userId", me.userId).set("name", g.name)
					.set("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			break;
		case "GetAllContacts":
			for (Directory.FriendGroup g : dir.friendGroups(me))
				for (Directory.User u : g.friends)
					r.row().set("groupId", g.id).set("loginType", 1).set("state", presence(u)).set("loginName", u.phone)
						.set("contId", u.userId).set("userId", u.userId).set("name", u.name).set("groupName", g.name)
						.set("mobile", u.phone).set("isSys", 1).set("sipName", u.sipNumber).set("sipNumber", u.sipNumber);
			break;
		case "GetSipNumber":
			for (String name : q.getOrDefault("name", List.of())) {
				Directory.User u = find(name);
				if (u == null) {
					r.rows.clear();
					r.err(409, "用户不存在: " + name);
					return;
				}
				r.row().set("sipName", u.sipNumber).set("sipNumber", u.sipNumber);
			}
			break;
		case "GetCalleeUserInfo":
			for (String name : q.getOrDefault("name", List.of())) {
				Directory.User u = find(name);
				if (u == null)	// 非平台用户: 只有号码
					r.row().set("userName", name).set("state", 0).set("isSys", 0);
				else
					r.row().set("userId", u.userId).set("orgId", orgId(u.group)).set("userName", u.phone).set("sipName", u.sipNumber)
						.set("sipNumber", u.sipNumber).set("state", presence(u)).set("isSys", 1);
			}
			break;
		case "CreateConf":
			createConf(me, q, r);
			break;
		case "InviteConfUser":
			if (checkConf(conf, r))
				invite(me, conf, q, r);
			break;
		case "KickConfUser":
			if (!checkConf(conf, r))
				break;
			boolean kicked = false;
			for (Member m : conf.members)
				if (m.state != LEFT && matches(m, q.getOrDefault("key", List.of()))) {
					m.state = LEFT;
					notifyMember(conf, m);
					kicked = true;
				}
			if (!kicked)
				r.err(1, "成员不在会议中");
			break;
		case "GetConfList":
			for (Conf c : confs.values())
				if (c.state != ENDED && (c.creator == me || member(c, me.userId, null, null) != null))
					confFields(c, r.row());
			break;
		case "GetConfDetail":
			if (conf == null)	// 已结束的会议照常回答 (confState 3)
				r.err(441, "会议不存在");
			confFields(conf, r.head);
			break;
		case "QueryConfMember":
			if (!checkConf(conf, r))
				break;
			for (Member m : conf.members) {
				Directory.User u = dir.findByUserId(m.userId);
				r.row().set("userId", m.userId).set("orgId", u == null ? "" : orgId(u.group)).set("contId", m.userId)
					.set("userName", m.name).set("confId", conf.id).set("role", m.role).set("phoneType", u == null ? 0 : 1)
					.set("sipName", m.sipNumber).set("sipNumber", m.sipNumber)
					.set("joinTime", m.joinTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.joinTime)))
					.set("duration", m.joinTime == 0 ? 0 : (System.currentTimeMillis() - m.joinTime) / 1000)
					.set("state", m.state).set("media", m.media).set("isSys", m.isSys);
			}
			break;
		case "DestroyConf":
			if (!checkConf(conf, r))
				break;
			if (conf.creator != me) {
				r.err(450, "无权结束会议");
				break;
			}
			conf.state = ENDED;
			for (Member m : conf.members)
				m.state = LEFT;
			final int id = conf.id;
			r.after.add(() -> platform.getSipBridge().endConference(id));
			break;
		default:
			r.err(400, "不支持的操作 " + op);
		}
	}

	private void login(String token, String phone, String password, Reply r) {
		Directory.User u = dir.findByPhone(phone);
		if (token == null || u == null) {
			r.err(3, UNREGISTERED);
			return;
		}
		if (!u.password.equals(password)) {
			r.err(3, "密码错误");
			return;
		}
		byte before = presence(u);
		for (Map.Entry<String, Client> e : clients.entrySet())
			if (e.getValue().user == u && !e.getKey().equals(token)) {	// 同一帐号在别处登录: 踢掉旧客户端
				e.getValue().user = null;
				e.getValue().events.add("ev=kill&reason=0");
			}
		Client c = clients.computeIfAbsent(token, k -> new Client());
		Directory.User old = c.user;
		byte oldBefore = old == null ? 0 : presence(old);
		c.user = u;
		if (old != null && old != u)
			presenceChanged(old, oldBefore);
		presenceChanged(u, before);
		r.put("userName", u.name).put("userId", u.userId).put("sipName", u.sipNumber).put("sipNumber", u.sipNumber)
			.put("sipPassword", u.sipPassword).put("domain", "").put("domainAddr", Platform.HOST).put("domainPort", platform.getPort());
	}

	private void createConf(Directory.User me, Map<String, List<String>> q, Reply r) {
		Conf c = new Conf();
		c.creator = me;
		c.title = first(q, "title") == null ? "" : first(q, "title");
		c.startTime = String.valueOf(first(q, "startTime"));
		c.pwd = String.valueOf(first(q, "pwd"));
		c.chairPwd = String.valueOf(first(q, "chairPwd"));
		c.duration = Short.parseShort(first(q, "duration"));
		c.confType = Byte.parseByte(first(q, "confType"));
		c.videoCodec = Byte.parseByte(first(q, "videoCodec"));
		c.staticType = Byte.parseByte(first(q, "staticType"));
		c.videoSize = Byte.parseByte(first(q, "videoSize"));
		c.mediaType = Byte.parseByte(first(q, "mediaType"));
		c.switchMode = Byte.parseByte(first(q, "switchMode"));
		c.maxMember = Byte.parseByte(first(q, "maxMember"));
		Member chair = new Member();
		chair.userId = me.userId;
		chair.name = me.phone;
		chair.sipNumber = me.sipNumber;
		chair.media = c.mediaType;
		chair.role = 2;
		chair.isSys = 1;
		chair.state = CALLING;
		c.members.add(chair);
		addMembers(me, c, q);	// 下标 0 是创建者自己: 只取其媒体类型
		if (chair.media != 1 && chair.media != 3)
			chair.media = c.mediaType;
		if (c.maxMember > 0 && c.members.size() > c.maxMember) {
			r.err(430, "超过会议最大人数");
			return;
		}
		c.id = nextConfId++;
		confs.put(c.id, c);
		confFields(c, r.head);
		dial(c, chair);	// 先呼主席, 主席入会后再呼其他成员 (memberState)
	}

	private void invite(Directory.User me, Conf c, Map<String, List<String>> q, Reply r) {
		String pwd = first(q, "pwd");
		if (c.creator != me && member(c, me.userId, null, null) == null && !c.pwd.equals(pwd) && !c.chairPwd.equals(pwd)) {
			r.err(444, "会议密码错误");
			return;
		}
		List<Member> added = addMembers(me, c, q);
		if (c.maxMember > 0 && c.members.size() > c.maxMember) {
			c.members.removeAll(added);
			r.err(451, "超过会议最大人数");
			return;
		}
		for (Member m : added)
			dial(c, m);
	}

	/** the m_* arrays of a request; an entry already in the conference and not gone is skipped */
	private List<Member> addMembers(Directory.User me, Conf c, Map<String, List<String>> q) {
		List<Member> added = new ArrayList<Member>();
		List<String> ids = q.getOrDefault("m_userId", List.of()), sips = q.getOrDefault("m_sip", List.of()),
				names = q.getOrDefault("m_name", List.of()), media = q.getOrDefault("m_media", List.of()),
				sys = q.getOrDefault("m_isSys", List.of());
		for (int i = 0; i < ids.size(); i++) {
			String id = ids.get(i), sip = sips.get(i), name = names.get(i);
			Directory.User u = !id.isEmpty() ? dir.findByUserId(id) : !sip.isEmpty() ? dir.findBySip(sip) : find(name);
			if (u != null) {
				id = u.userId;
				sip = u.sipNumber;
				name = u.phone;
			}
			if (sip.isEmpty() && name.isEmpty())
				continue;
			Member m = member(c, id, sip, name);
			if (m == null) {
				m = new Member();
				m.userId = id;
				m.name = name;
				m.sipNumber = sip;
				m.role = u == me && c.creator == me ? 2 : 1;
				c.members.add(m);
			} else if (m.state != LEFT) {
				if (u == me && i < media.size() && !media.get(i).isEmpty())
					m.media = Byte.parseByte(media.get(i));
				continue;
			}
			m.media = i < media.size() && !media.get(i).isEmpty() ? Byte.parseByte(media.get(i)) : c.mediaType;
			m.isSys = (byte) (u != null ? 1 : i < sys.size() && !sys.get(i).isEmpty() ? Byte.parseByte(sys.get(i)) : 0);
			m.state = CALLING;
			m.joinTime = 0;
			added.add(m);
		}
		return added;
	}

	/** the bridge calls the member in (by SIP number, or the bare number of a phone-only member) */
	private void dial(Conf c, Member m) {
		final int id = c.id;
		final String number = m.sipNumber.isEmpty() ? m.name : m.sipNumber;
		final boolean video = m.media == 3;
		dialer.schedule(() -> platform.getSipBridge().callIn(id, number, video), 300, TimeUnit.MILLISECONDS);
	}

	@Override
	public synchronized void memberAnswered(int confId, String sipNumber) {
		memberState(confId, sipNumber, IN);
	}

	@Override
	public synchronized void memberLeft(int confId, String sipNumber) {
		memberState(confId, sipNumber, LEFT);
	}

	private void memberState(int confId, String sipNumber, int state) {
		Conf c = confs.get(confId);
		Directory.User u = dir.findBySip(sipNumber);
		Member m = c == null ? null : u != null ? member(c, u.userId, u.sipNumber, u.phone) : member(c, null, sipNumber, sipNumber);
		if (m == null || c.state == ENDED || m.state == state)
			return;
		m.state = state;
		m.joinTime = state == IN ? System.currentTimeMillis() : m.joinTime;
		if (state == IN && m.role == 2 && !c.started) {	// 会议开始: OnSendConfStatus 推给创建者, 再呼其他成员
			c.started = true;
			Row status = new Row();
			confFields(c, status);
			for (Client cl : clients.values())
				if (cl.user == c.creator)
					cl.events.add("ev=conf&" + line(status));
			for (Member o : c.members)
				if (o.state == CALLING)
					dial(c, o);
		}
		notifyMember(c, m);
	}

	/** OnSendConfMemNotify to the logged-in members of the conference (callState 2 in, 3 calling, 5 gone) */
	private void notifyMember(Conf c, Member m) {
		Directory.User u = dir.findByUserId(m.userId);
		String ev = "ev=member&" + line(map("conf", c.id, "userId", m.userId,
				"orgId", u == null ? "" : orgId(u.group), "contId", m.userId, "callState", m.state == CALLING ? 3 : m.state,
				"roleState", m.role, "avState", m.media, "name", m.name));
		for (Client cl : clients.values())
			if (cl.user != null && (cl.user == c.creator || (member(c, cl.user.userId, null, null) != null
					&& member(c, cl.user.userId, null, null).state != LEFT)))
				cl.events.add(ev);
	}

	/** 0 离线, 2 忙, 3 在线 */
	private byte presence(Directory.User u) {
		if ("busy".equals(u.status))
			return 2;
		for (Client c : clients.values())
			if (c.user == u)
				return 3;
		return (byte) ("online".equals(u.status) ? 3 : 0);
	}

	/** OnUpdateUserStatus to the logged-in owners who have u as a friend */
	private void presenceChanged(Directory.User u, byte before) {
		byte now = presence(u);
		if (now == before)
			return;
		String ev = "ev=status&" + line(map("contId", u.userId, "userId", u.userId, "loginType", 1, "state", now,
				"sipName", u.sipNumber, "sipNumber", u.sipNumber));
		for (Client c : clients.values())
			if (c.user != null)
				for (Directory.FriendGroup g : dir.friendGroups(c.user))
					if (g.friends.contains(u)) {
						c.events.add(ev);
						break;
					}
	}

	private String poll(String token) {
		Client c = token == null ? null : clients.get(token);
		if (c == null)
			return "ev=end";
		List<String> list = new ArrayList<String>();
		try {
			String ev = c.events.poll(20, TimeUnit.SECONDS);
			if (ev != null)
				list.add(ev);
			c.events.drainTo(list);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (c.user == null && clients.remove(token, c))
			list.add("ev=end");
		return String.join("\n", list);
	}

	private boolean checkConf(Conf c, Reply r) {
		if (c == null)
			r.err(441, "会议不存在");
		else if (c.state == ENDED)
			r.err(442, "会议已结束");
		return c != null && c.state != ENDED;
	}

	private void confFields(Conf c, Row m) {
		boolean none = c == null;
		m.put("confId", none ? 0 : c.id);
		m.put("title", none ? "" : c.title);
		m.put("confType", none ? 0 : c.confType);
		m.put("duration", none ? 0 : c.duration);
		m.put("videoCodec", none ? 0 : c.videoCodec);
		m.put("staticType", none ? 0 : c.staticType);
		m.put("videoSize", none ? 0 : c.videoSize);
		m.put("mediaType", none ? 0 : c.mediaType);
		m.put("switchMode", none ? 0 : c.switchMode);
		m.put("startTime", none ? "" : c.startTime);
		m.put("pwd", none ? "" : c.pwd);
		m.put("chairPwd", none ? "" : c.chairPwd);
		m.put("maxMember", none ? 0 : c.maxMember);
		m.put("chairId", none ? "" : c.creator.userId);
		m.put("chairName", none ? "" : c.creator.name);
		m.put("createrId", none ? "" : c.creator.userId);
		m.put("createrName", none ? "" : c.creator.name);
		m.put("confState", none ? 0 : c.state);
		m.put("avState", none ? 0 : c.mediaType);
	}

	private Member member(Conf c, String userId, String sip, String name) {
		for (Member m : c.members)
			if ((userId != null && !userId.isEmpty() && userId.equals(m.userId))
					|| (sip != null && !sip.isEmpty() && sip.equals(m.sipNumber))
					|| (name != null && !name.isEmpty() && name.equals(m.name)))
				return m;
		return null;
	}

	private static boolean matches(Member m, List<String> keys) {
		for (String k : keys)
			if (!k.isEmpty() && (k.equals(m.userId) || k.equals(m.sipNumber) || k.equals(m.name)))
				return true;
		return false;
	}

	/** a user by user id, phone or SIP number */
	private Directory.User find(String key) {
		if (key == null)
			return null;
		Directory.User u = dir.findByUserId(key);
		if (u == null)
			u = dir.findByPhone(Platform.normalize(key));
		return u != null ? u : dir.findBySip(key);
	}

	private String orgId(String group) {
		int i = dir.groups().indexOf(group);
		return i < 0 ? "" : String.valueOf(101 + i);
	}

	// ---------------------------------------------------------------- wire helpers

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String line(Map<String, Object> m) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : m.entrySet())
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
				.append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
		return sb.toString();
	}

	static Map<String, List<String>> parse(String form) {
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), k -> new ArrayList<String>())
					.add(URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String first(Map<String, List<String>> q, String key) {
		List<String> l = q.get(key);
		return l == null || l.isEmpty() ? null : l.get(0);
	}
}
