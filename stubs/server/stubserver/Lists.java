// Part of the stand-in for the app's backend (not available): member lists. ker_randijoy searches
// the members by the filters of parameterek and the relations the store recorded (counting, paging,
// ordering); ker_profil offers the members who suit the user both ways; the badge counters
// (new messages, new viewers and likers) and the resent activation mail.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Lists {
	/** CSV filters of the search and the profile fields they are matched against. */
	static final String[][] CSV_FILTERS = {
		{ "nyelv_2011", "nyelv_2011", "nyelv2_2011" }, { "sfoglalkozas", "sfoglalkozas" }, { "sjovedelem_2011", "sjovedelem_2011" },
		{ "vallas", "vallas" }, { "vallas_gyak", "vallas_gyak" }, { "jegy", "jegy" }, { "alkat_2011", "alkat_2011" },
		{ "hajsz", "hajsz" }, { "szemsz", "szemsz" }, { "ital", "ital" }, { "etkezes", "etkezes" },
		{ "sportgyak", "sportgyak" }, { "sport", "sport" },
	};
	static final int MAX_AJANLAT = 48;

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("ker_randijoy", r -> {
			Member user = r.member();
			if (user == null)
				return error(StubServer.notLoggedIn());
			if (!ordered(r, "kortol", "korig") || !ordered(r, "magastol", "magasig"))
				return error("Hibás keresési feltétel: az alsó határ nagyobb a felsőnél.");
			synchronized (store) {
				List<Member> found = new ArrayList<Member>();
				for (Member m : store.members.values())
					if (matches(store, user, m, r))
						found.add(m);
				order(store, user, found, r.text("order"), "desc".equals(r.text("orderby")));
				if (Integer.valueOf(1).equals(r.integer("csakszamol")))
					return reply(el("ossz", found.size()));
				int mettol = r.integer("mettol") == null ? 0 : Math.min(r.integer("mettol"), found.size());
				int mennyit = r.integer("mennyit") == null ? found.size() : r.integer("mennyit");
				return reply(el("ossz", found.size()) + entries(store, found.subList(mettol, Math.min(found.size(), mettol + mennyit))));
			}
		});

		s.on("ker_profil", r -> {
			Member user = r.member();
			if (user == null)
				return error(StubServer.notLoggedIn());
			synchronized (store) {
				List<Member> found = new ArrayList<Member>();
				for (Member m : store.members.values())
					if (found.size() < MAX_AJANLAT && m != user && !m.hibernated && !store.tilt.has(user.kod, m.kod)
							&& Profiles.meets(m, user) && Profiles.meets(user, m))
						found.add(m);
				return reply(el("ossz", found.size()) + entries(store, found));
			}
		});

		s.on("kap_kapcsolatokszama", r -> {
			Member user = r.member();
			if (user == null)
				return error(StubServer.notLoggedIn());
			synchronized (store) {
				Map<Integer, Set<Integer>> news = "kedvenc".equals(r.text("kapcstipus")) ? store.newLikes : store.newViews;
				if (Integer.valueOf(1).equals(r.integer("nullaz")))
					news.remove(user.kod);
				return reply(el("kapcsolatokszama", news.containsKey(user.kod) ? news.get(user.kod).size() : 0));
			}
		});

		s.on("lev_ujlevelekszama", r -> {
			Member user = r.member();
			if (user == null)
				return error(StubServer.notLoggedIn());
			int n = 0;
			synchronized (store) {
				for (Message msg : store.messages)
					if (msg.cimzett == user.kod && !msg.read && !msg.deletedFor.contains(user.kod))
						n++;
			}
			return reply(el("ujlevelekszama", n));
		});

		s.on("aktivaloemlekezteto", r -> {
			Member user = r.member();
			String emil = r.text("emil");
			if (user == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			if (emil == null || !emil.matches(Registration.EMAIL))
				return reply(el("hiba", "Hibás e-mail cím!"));
			synchronized (store) {
				store.mails.add(emil + ": aktiváló levél");
			}
			return reply(el("siker", "Az aktiváló levelet elküldtük a(z) " + emil + " címre."));
		});
	}

	static String error(String code) {
		return reply(el("ossz", 0) + "<hiba>" + el("code", code) + "</hiba>");
	}

	/** Whether m is in the user's search with the request's filters. */
	static boolean matches(Store store, Member user, Member m, Req r) {
		Map<String, Integer> kap = new HashMap<String, Integer>();
		for (String[] leaf : Req.leaves(r.inner("kap")))
			if (leaf[1].matches("[0-9]+"))
				kap.put(leaf[0], Integer.valueOf(leaf[1]));
		if (m == user || m.hibernated || (m.get("nem") != null && m.get("nem").equals(user.get("nem"))))
			return false;
		if (store.tilt.has(user.kod, m.kod) && !is(kap.get("letiltottam")))
			return false;
		if (!relations(store, user, m, kap))
			return false;
		Integer kor = Profiles.kor(m.get("datum"));
		if (!within(kor, r.integer("kortol"), r.integer("korig")))
			return false;
		Integer magassag = m.get("magassag") == null ? null : Integer.valueOf(m.get("magassag"));
		if (!within(magassag, r.integer("magastol"), r.integer("magasig")))
			return false;
		if (is(r.integer("megfelelsz")) && !Profiles.meets(user, m))
			return false;
		if (is(r.integer("diplomas")) && (Profiles.bin(m.get("svegzettseg")) & Profiles.bin(Profiles.DIPLOMA)) == 0)
			return false;
		if (is(r.integer("nem_dohanyzik")) && !"1".equals(m.get("dohanyzas")))
			return false;
		if (is(r.integer("keppublikus")) && !publicPhoto(m))
			return false;
		if (is(r.integer("online")) && !store.online(m.kod))
			return false;
		if (!place(m, r))
			return false;
		String szoveg = r.text("szoveg");
		String szovegek = "";
		for (String f : new String[] { "kereszt", "bemutatkozasf", "bemutatkozas" })
			szovegek += m.get(f) == null ? "" : m.get(f).toLowerCase() + "\n";
		if (szoveg != null && !szovegek.contains(szoveg.toLowerCase()))
			return false;
		for (String[] f : CSV_FILTERS) {
			int wanted = Profiles.bin(f[0].equals("sjovedelem_2011") ? jovedelem(r.text(f[0])) : r.text(f[0]));
			int has = 0;
			for (int i = 1; i < f.length; i++)
				has |= Profiles.bin(f[i].equals("jegy") ? Profiles.jegy(m.get("datum")) : m.get(f[i]));
			if (wanted != 0 && (wanted & has) == 0)
				return false;
		}
		return true;
	}

	/** The kap flags: each flag set to 1 must hold between the user and m. */
	static boolean relations(Store store, Member user, Member m, Map<String, Integer> kap) {
		int u = user.kod, k = m.kod;
		boolean irtam = false, irt = false;
		for (Message msg : store.messages) {
			irtam |= msg.felado == u && msg.cimzett == k;
			irt |= msg.felado == k && msg.cimzett == u;
		}
		Object[][] flags = {
			{ "lattam", store.lattam.has(u, k) }, { "latott", store.lattam.has(k, u) },
			{ "nemlattam", !store.lattam.has(u, k) }, { "nemlatott", !store.lattam.has(k, u) },
			{ "kedvencem", store.kedvenc.has(u, k) }, { "kedvelnek", store.kedvenc.has(k, u) },
			{ "irtam", irtam }, { "nemirtam", !irtam }, { "irt", irt },
			{ "letiltottam", store.tilt.has(u, k) }, { "pontoztam", store.pontoz.has(u, k) }, { "pontozott", store.pontoz.has(k, u) },
		};
		for (Object[] f : flags)
			if (is(kap.get(f[0])) && !(Boolean) f[1])
				return false;
		return true;
	}

	/** Place: around gps_* within tavolsag metres when the request has them, else the county and city of lakhely 2. */
	static boolean place(Member m, Req r) {
		String lat = r.text("gps_szelesseg"), lon = r.text("gps_hosszusag");
		Integer tavolsag = r.integer("tavolsag");
		if (lat != null && lon != null && tavolsag != null)
			return Places.distance(Double.parseDouble(lat), Double.parseDouble(lon), m.szelesseg, m.hosszusag) <= tavolsag;
		if (Integer.valueOf(2).equals(r.integer("lakhely"))) {
			if (r.integer("regio") != null && !String.valueOf(r.integer("regio")).equals(m.get("regio")))
				return false;
			return r.text("varos") == null || r.text("varos").equals(m.get("varos"));
		}
		return true;
	}

	static boolean ordered(Req r, String from, String to) {
		return r.integer(from) == null || r.integer(to) == null || r.integer(from) <= r.integer(to);
	}

	static boolean within(Integer value, Integer from, Integer to) {
		if (value == null)
			return from == null && to == null;
		return (from == null || value >= from) && (to == null || value <= to);
	}

	static boolean is(Integer flag) {
		return Integer.valueOf(1).equals(flag);
	}

	static boolean publicPhoto(Member m) {
		for (Photo p : m.photos)
			if (p.aktiv && p.publikus)
				return true;
		return false;
	}

	/** Search income indexes as the profile's income codes. */
	static String jovedelem(String indexes) {
		StringBuilder sb = new StringBuilder();
		if (indexes != null)
			for (String i : indexes.split(","))
				if (i.trim().matches("[1-5]"))
					sb.append(Profiles.JOVEDELEM.split(",")[Integer.parseInt(i.trim())]).append(",");
		return sb.toString();
	}

	/** Sorts by the list's order: distance from the user, or when the relation was made. */
	static void order(final Store store, final Member user, List<Member> found, String order, boolean desc) {
		final int u = user.kod;
		Comparator<Member> c = null;
		if ("poz_tavolsag".equals(order))
			c = Comparator.comparingDouble(m -> Places.distance(user.szelesseg, user.hosszusag, m.szelesseg, m.hosszusag));
		else if ("latott".equals(order))
			c = Comparator.comparingLong(m -> store.lattam.time(m.kod, u));
		else if ("lattam".equals(order))
			c = Comparator.comparingLong(m -> store.lattam.time(u, m.kod));
		else if ("kedvelnek".equals(order))
			c = Comparator.comparingLong(m -> store.kedvenc.time(m.kod, u));
		else if ("kedvencem".equals(order))
			c = Comparator.comparingLong(m -> store.kedvenc.time(u, m.kod));
		if (c != null)
			found.sort(desc ? c.reversed() : c);
	}

	/** The felhasznalok element of the members. */
	static String entries(Store store, List<Member> members) {
		StringBuilder sb = new StringBuilder("<felhasznalok>");
		for (Member m : members) {
			String foto = m.foto();
			sb.append("<felhasznalo>").append(el("kod", m.kod)).append(el("kereszt", m.get("kereszt")));
			sb.append(el("foto", foto)).append(el("kepoldal", foto == null ? 0 : 2));
			sb.append(el("online", store.online(m.kod) ? 1 : 0)).append(el("csomag2007tipus", m.shownTipus()));
			sb.append(el("szelesseg", m.shownPosition()[0])).append(el("hosszusag", m.shownPosition()[1]));
			sb.append(el("randijoypoz", m.poz()));
			sb.append("</felhasznalo>");
		}
		return sb.append("</felhasznalok>").toString();
	}
}
