// Stand-in for the maker's account database: users, enterprise groups and friend groups, read from a text file.
package platform;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * File format, one record a line, fields split by '|', '#' starts a comment:
 *   user|phone|password|name|userId|sipNumber|sipPassword|group|status   (group "-" = none; status online|busy|offline)
 *   group|ownerPhone|friendGroupName                                     (a friend group, may stay empty)
 *   friend|ownerPhone|friendGroupName|friendPhone
 *   conf|creatorPhone|form   (a conference already running: the CreateConf form of platform.Commframe, members in m_*)
 */
public class Directory {
	public static class User {
		public String phone, password, name, userId, sipNumber, sipPassword, group, status;
	}

	/** a friend group of one owner */
	public static class FriendGroup {
		public final int id;
		public final String name;
		public final List<User> friends = new ArrayList<User>();
		FriendGroup(int id, String name) { this.id = id; this.name = name; }
	}

	private final List<User> users = new CopyOnWriteArrayList<User>();
	private final Map<User, List<FriendGroup>> friendGroups = new LinkedHashMap<User, List<FriendGroup>>();
	private final List<String[]> confs = new ArrayList<String[]>();

	public Directory(File file) {
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int n = 0;
		for (String line : lines) {
			n++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (f[0].equals("user") && f.length == 9) {
				User u = new User();
				u.phone = f[1]; u.password = f[2]; u.name = f[3]; u.userId = f[4];
				u.sipNumber = f[5]; u.sipPassword = f[6]; u.group = f[7].equals("-") ? "" : f[7]; u.status = f[8];
				users.add(u);
			} else if (f[0].equals("group") && f.length == 3 && findByPhone(f[1]) != null) {
				friendGroup(findByPhone(f[1]), f[2]);
			} else if (f[0].equals("friend") && f.length == 4 && findByPhone(f[1]) != null && findByPhone(f[3]) != null) {
				friendGroup(findByPhone(f[1]), f[2]).friends.add(findByPhone(f[3]));
			} else if (f[0].equals("conf") && f.length == 3 && findByPhone(f[1]) != null) {
				confs.add(f);
			} else {
				throw new IllegalArgumentException(file + ":" + n + ": bad line: " + line);
			}
		}
	}

	private synchronized FriendGroup friendGroup(User owner, String name) {
		List<FriendGroup> list = friendGroups.computeIfAbsent(owner, k -> new ArrayList<FriendGroup>());
		for (FriendGroup g : list)
			if (g.name.equals(name))
				return g;
		FriendGroup g = new FriendGroup(list.size() + 1, name);
		list.add(g);
		return g;
	}

	public List<User> users() { return users; }

	public synchronized void add(User u) { users.add(u); }

	/** the conf records: creator's phone and form */
	public List<String[]> confs() { return confs; }

	public User findByPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	/** accepts "8001", "8001@domain" or "sip:8001@host" */
	public User findBySip(String sip) {
		if (sip == null)
			return null;
		if (sip.startsWith("sip:"))
			sip = sip.substring(4);
		if (sip.indexOf('@') >= 0)
			sip = sip.substring(0, sip.indexOf('@'));
		for (User u : users)
			if (u.sipNumber.equals(sip))
				return u;
		return null;
	}

	public User findByUserId(String userId) {
		for (User u : users)
			if (u.userId.equals(userId))
				return u;
		return null;
	}

	/** enterprise group names, in file order */
	public List<String> groups() {
		List<String> list = new ArrayList<String>();
		for (User u : users)
			if (!u.group.isEmpty() && !list.contains(u.group))
				list.add(u.group);
		return list;
	}

	public synchronized List<FriendGroup> friendGroups(User owner) {
		List<FriendGroup> list = friendGroups.get(owner);
		return list == null ? new ArrayList<FriendGroup>() : new ArrayList<FriendGroup>(list);
	}
}
