// Part of the stand-in for the app's backend (not available): profile pages (ada_adatlap). A member's
// profile is kept as the registration/save request sent it (codes); the reply turns codes into the
// app's display labels and the *_bin bitmasks (bit k-1 = code k) the edit screens read.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.util.Calendar;
import java.util.List;

public class Profiles {
	/** Profile income codes by position in the app's income array. */
	static final String JOVEDELEM = "0,1,3,5,7,10";
	/** field, app array, how codes map to array positions: "i" code = index, "+1" code = index + 1, else the codes by position */
	static final String[][] CODED = {
		{ "alkat_2011", "physique", "i" }, { "dohanyzas", "smoke", "i" }, { "nyelv_2011", "languages", "i" },
		{ "nyelv2_2011", "languages", "i" }, { "sport", "sport", "i" }, { "sfoglalkozas", "profession", "i" },
		{ "vallas", "religion", "i" }, { "vallas_gyak", "prayer", "i" }, { "hajsz", "haircolor", "i" },
		{ "szemsz", "eyecolor", "i" }, { "ital", "alcohol", "i" }, { "etkezes", "eating", "i" },
		{ "sportgyak", "sportfrequecy", "i" }, { "jegy", "zodiac", "i" }, { "svegzettseg", "education", "+1" },
		{ "allapot_2011", "martialstatus", "+1" }, { "gyermek_2011", "children", "+1" },
		{ "agyermek_2011", "wantchildren", "1,3,4" }, { "sjovedelem_2011", "income", JOVEDELEM },
	};
	/** Education codes that are degrees. */
	static final String DIPLOMA = "4,5,9";
	/** Last day of each sign, in the order of the app's zodiac array (from entry 1): month * 100 + day. */
	static final int[] JEGY_VEGE = { 419, 520, 620, 722, 822, 922, 1022, 1121, 1221, 119, 218, 320 };

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("ada_adatlap", r -> {
			Member viewer = r.member();
			if (viewer == null)
				return reply(el("code", StubServer.notLoggedIn()));
			Integer id = r.integer("userid2");
			if (r.has("sajat") || id == null || id == viewer.kod)
				return reply(profile(store, viewer, viewer));
			Member m = store.members.get(id);
			if (m == null || m.hibernated)
				return reply(el("code", "A felhasználó nem létezik."));
			synchronized (store) {
				store.lattam.add(viewer.kod, m.kod);
				store.addNew(store.newViews, m.kod, viewer.kod);
			}
			return reply(profile(store, viewer, m));
		});
	}

	/** The profile of m as the viewer sees it. */
	static String profile(Store store, Member viewer, Member m) {
		boolean own = viewer == m;
		StringBuilder sb = new StringBuilder("<fotok>");
		for (Photo p : m.photos)
			if (own || p.aktiv)
				sb.append("<kep>").append(el("keppath", p.keppath)).append(el("kephomalyospath", p.kephomalyospath()))
						.append(el("publikus", p.publikus ? 1 : 0)).append(el("randijoypoz", p.randijoypoz)).append("</kep>");
		sb.append("</fotok>");
		sb.append(el("kod", m.kod)).append(el("kereszt", m.get("kereszt")));
		sb.append(el("nem", "2".equals(m.get("nem")) ? "férfi" : "nő"));
		sb.append(el("datum", m.get("datum"))).append(el("kor", kor(m.get("datum"))));
		sb.append(el("magassag", m.get("magassag"))).append(el("suly", m.adat.containsKey("suly") ? m.get("suly") : "0"));
		sb.append(el("pkortol", m.get("pkortol"))).append(el("pkorig", m.get("pkorig"))).append(el("ptavolsag", m.get("ptavolsag")));
		sb.append(el("bemutatkozasf", m.get("bemutatkozasf"))).append(el("bemutatkozas", m.get("bemutatkozas")));
		sb.append(el("svegzettsegterulet", m.get("svegzettsegterulet")));
		sb.append(el("sfoglalkozasterulet", m.get("sfoglalkozasterulet")));
		sb.append(el("regio", label("counties", m.get("regio"), -1))).append(el("varos", m.get("varos")));
		sb.append(el("orszag", label("countries", m.get("orszag"), 0)));
		double[] hely = own ? new double[] { m.szelesseg, m.hosszusag } : m.shownPosition();
		sb.append(el("gps_szelesseg", hely[0])).append(el("gps_hosszusag", hely[1]));
		String jegy = jegy(m.get("datum"));
		for (String[] c : CODED) {
			String codes = c[0].equals("jegy") ? jegy : m.get(c[0]);
			sb.append(el(c[0] + "_bin", bin(codes))).append(el(c[0], labels(c, codes)));
		}
		sb.append(el("ptdohanyzas_bin", "1".equals(m.get("ptdohanyzas")) ? 1 : 0));
		boolean diplomas = "1".equals(m.get("diplomas"));
		int ptvegzettseg = 0;
		StringBuilder pvegzettseg = new StringBuilder();
		for (String c : DIPLOMA.split(",")) {
			int code = Integer.parseInt(c);
			if (diplomas && code <= AppRes.array("education").size()) {
				ptvegzettseg |= 1 << (code - 1);
				pvegzettseg.append(pvegzettseg.length() > 0 ? ", " : "").append(AppRes.array("education").get(code - 1));
			}
		}
		sb.append(el("ptvegzettseg_bin", ptvegzettseg)).append(el("pvegzettseg", diplomas ? pvegzettseg : null));
		String foto = m.foto();
		sb.append(el("foto", foto)).append(el("kepoldal", foto == null ? 0 : 2));
		sb.append(el("randijoypoz", m.poz()));
		sb.append(el("statusz", m.statusz)).append(el("tipus", m.shownTipus()));
		sb.append(el("online", store.online(m.kod) ? 1 : 0)).append(el("szurakitker", m.beall.get("szurakitker")));
		if (own) {
			sb.append(el("emil", m.emil));
		} else {
			int kuldtem = 0, remkuldtem = 0;
			synchronized (store) {
				for (Message msg : store.messages) {
					if (msg.felado == viewer.kod && msg.cimzett == m.kod)
						kuldtem++;
					if (msg.felado == m.kod && msg.cimzett == viewer.kod)
						remkuldtem++;
				}
			}
			sb.append(el("kedvenc", store.kedvenc.has(viewer.kod, m.kod) ? 1 : 0));
			sb.append(el("remkedvenc", store.kedvenc.has(m.kod, viewer.kod) ? 1 : 0));
			sb.append(el("remlattam", store.lattam.has(m.kod, viewer.kod) ? 1 : 0));
			sb.append(el("tiltdatum", store.tilt.has(viewer.kod, m.kod) ? "1" : "0"));
			sb.append(el("kuldtem", kuldtem)).append(el("remkuldtem", remkuldtem));
		}
		return sb.toString();
	}

	/**
	 * Whether m meets the seeker's criteria: the other sex, age within the sought range, a degree
	 * when a graduate is sought, not smoking (smoke code 1) when a non-smoker is sought.
	 */
	public static boolean meets(Member m, Member seeker) {
		if (m.get("nem") != null && m.get("nem").equals(seeker.get("nem")))
			return false;
		Integer kor = kor(m.get("datum"));
		if (kor != null && seeker.get("pkortol") != null && kor < Integer.parseInt(seeker.get("pkortol")))
			return false;
		if (kor != null && seeker.get("pkorig") != null && kor > Integer.parseInt(seeker.get("pkorig")))
			return false;
		if ("1".equals(seeker.get("diplomas")) && (bin(m.get("svegzettseg")) & bin(DIPLOMA)) == 0)
			return false;
		return !"1".equals(seeker.get("ptdohanyzas")) || "1".equals(m.get("dohanyzas"));
	}

	/** Age in whole years from a yyyy-MM-dd birth date. */
	static Integer kor(String datum) {
		if (datum == null)
			return null;
		String[] d = datum.split("-");
		Calendar now = Calendar.getInstance();
		int kor = now.get(Calendar.YEAR) - Integer.parseInt(d[0]);
		int md = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
		if (md < Integer.parseInt(d[1]) * 100 + Integer.parseInt(d[2]))
			kor--;
		return kor;
	}

	/** The zodiac code (position in the app's zodiac array) of a yyyy-MM-dd birth date. */
	static String jegy(String datum) {
		if (datum == null)
			return null;
		String[] d = datum.split("-");
		int md = Integer.parseInt(d[1]) * 100 + Integer.parseInt(d[2]);
		for (int i = 0; i < JEGY_VEGE.length; i++) {
			int start = JEGY_VEGE[(i + 11) % 12] + 1;
			int end = JEGY_VEGE[i];
			if (start <= end ? md >= start && md <= end : md >= start || md <= end)
				return String.valueOf(i + 1);
		}
		return null;
	}

	/** The array position of one code of the coded field. */
	static int position(String[] coded, int code) {
		if (coded[2].equals("i"))
			return code;
		if (coded[2].equals("+1"))
			return code - 1;
		String[] codes = coded[2].split(",");
		for (int i = 0; i < codes.length; i++)
			if (Integer.parseInt(codes[i]) == code)
				return i;
		return -1;
	}

	/** Bitmask of a CSV of codes: bit k-1 for code k. */
	static int bin(String codes) {
		int res = 0;
		if (codes != null)
			for (String c : codes.split(","))
				if (c.trim().matches("[1-9][0-9]?"))
					res |= 1 << (Integer.parseInt(c.trim()) - 1);
		return res;
	}

	/** The display labels of a CSV of codes, joined; null when there are none. */
	static String labels(String[] coded, String codes) {
		List<String> items = AppRes.array(coded[1]);
		StringBuilder sb = new StringBuilder();
		if (codes != null)
			for (String c : codes.split(",")) {
				if (!c.trim().matches("[0-9]+"))
					continue;
				int pos = position(coded, Integer.parseInt(c.trim()));
				if (pos > 0 || (pos == 0 && !coded[2].equals("i")))
					if (pos < items.size())
						sb.append(sb.length() > 0 ? ", " : "").append(items.get(pos));
			}
		return sb.length() == 0 ? null : sb.toString();
	}

	/** The array entry at the number plus shift, or null. */
	static String label(String array, String number, int shift) {
		List<String> items = AppRes.array(array);
		if (number == null || !number.matches("[0-9]+"))
			return null;
		int pos = Integer.parseInt(number) + shift;
		return pos >= 0 && pos < items.size() ? items.get(pos) : null;
	}
}
