// Part of the stand-in for the app's backend (not available): everything the server keeps, in memory.
// Tests create members and set states through its methods (the stand-in's own Java calls).
package stubserver;

import java.security.SecureRandom;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
	public Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	/** Login tokens (randijoysession and session) to member ids. */
	public Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
	public Rel lattam = new Rel();
	public Rel kedvenc = new Rel();
	public Rel tilt = new Rel();
	public Rel pontoz = new Rel();
	/** Viewers and likers that came since the member last reset the counter (kap_kapcsolatokszama). */
	public Map<Integer, Set<Integer>> newViews = new LinkedHashMap<Integer, Set<Integer>>();
	public Map<Integer, Set<Integer>> newLikes = new LinkedHashMap<Integer, Set<Integer>>();
	public List<Message> messages = new ArrayList<Message>();
	/** E-mails sent: password reminders and activation mails, as "address: what". */
	public List<String> mails = new ArrayList<String>();
	private int nextKod = 1;
	private int nextId = 100;
	private SecureRandom random = new SecureRandom();

	public synchronized void clear() {
		members.clear();
		sessions.clear();
		lattam = new Rel();
		kedvenc = new Rel();
		tilt = new Rel();
		pontoz = new Rel();
		newViews.clear();
		newLikes.clear();
		messages.clear();
		mails.clear();
	}

	public synchronized int nextId() {
		return nextId++;
	}

	public String token() {
		return new BigInteger(100, random).toString(32);
	}

	/** Creates a member with the given registration fields (parameterek names). */
	public synchronized Member addMember(String emil, String pass, Map<String, String> adat) {
		Member m = new Member();
		m.kod = nextKod++;
		m.emil = emil;
		m.pass = pass;
		m.adat.putAll(adat);
		m.beall.put("elevel", 2);
		m.beall.put("randijoypontospoz", 0);
		m.beall.put("randijoylatott", 1);
		m.beall.put("randijoykedvenc", 1);
		m.beall.put("randijoyuztip", 1);
		m.beall.put("szurakitker", 0);
		m.beall.put("nezet", 0);
		m.placeInCity();
		members.put(m.kod, m);
		return m;
	}

	/** Adds the member to the other's new viewers or likers (kap_kapcsolatokszama). */
	public synchronized void addNew(Map<Integer, Set<Integer>> news, int to, int from) {
		Set<Integer> set = news.get(to);
		if (set == null)
			news.put(to, set = new LinkedHashSet<Integer>());
		set.add(from);
	}

	public synchronized Member byEmail(String emil) {
		for (Member m : members.values())
			if (m.emil != null && m.emil.equalsIgnoreCase(emil))
				return m;
		return null;
	}

	public synchronized Member bySession(String token) {
		Integer kod = token == null ? null : sessions.get(token);
		return kod == null ? null : members.get(kod);
	}

	public synchronized boolean online(int kod) {
		return sessions.containsValue(kod);
	}

	public synchronized void logout(int kod) {
		sessions.values().removeIf(k -> k == kod);
	}

	/** Stores a photo of the member; the first becomes the profile photo. */
	public synchronized Photo addPhoto(Member m, byte[] bytes, int randijoypoz) {
		Photo p = new Photo();
		p.id = nextId();
		p.keppath = "/" + m.kod + "/" + p.id;
		p.bytes = bytes;
		p.randijoypoz = randijoypoz;
		p.valasztott = m.photos.isEmpty();
		m.photos.add(p);
		return p;
	}

	/** The photo with this key or with this blurred key, or null. */
	public synchronized Photo photo(String key) {
		for (Member m : members.values())
			for (Photo p : m.photos)
				if (p.keppath.equals(key) || p.kephomalyospath().equals(key))
					return p;
		return null;
	}

	/** Billing: only a test's own call marks a member paid. */
	public synchronized void markPaid(Member m, int tipus, int months, String fizmod) {
		m.tipus = tipus;
		m.lejarat = System.currentTimeMillis() / 1000 + months * 30L * 24 * 3600;
		m.fizmod = fizmod;
	}

	/** Billing: only a test's own call marks the member's pending order paid, which sets the subscription. */
	public synchronized void markOrderPaid(Member m) {
		markPaid(m, Integer.parseInt(m.rendeles.get("tipus")), Integer.parseInt(m.rendeles.get("lejarat")),
				"mcm".equals(m.rendeles.get("ftipus")) ? "alt" : m.rendeles.get("ftipus"));
		m.rendeles.put("fizetve", "1");
	}
}
