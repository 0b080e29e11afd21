// Part of the stand-in for the app's backend (not available): registration and saving one's own
// profile (the request without a code that carries parameterek). The fields are kept in Member.adat
// as the request sends them.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.util.LinkedHashMap;
import java.util.Map;

public class Registration {
	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	/** Profile fields a save sends whenever they have a value: an absent one has none (e.g. "diplomas" off). */
	static final String[] MEZOK = ("nem kereszt datum orszag regio varos bemutatkozasf bemutatkozas magassag alkat_2011"
			+ " svegzettseg dohanyzas nyelv_2011 allapot_2011 gyermek_2011 agyermek_2011 pkortol pkorig ptavolsag diplomas"
			+ " ptdohanyzas nyelv2_2011 sport sfoglalkozas sfoglalkozasterulet sjovedelem_2011 vallas vallas_gyak hajsz"
			+ " szemsz ital etkezes sportgyak").split(" ");

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("register", r -> {
			Map<String, String> p = new LinkedHashMap<String, String>();
			for (String[] l : Req.leaves(r.inner("parameterek")))
				p.put(l[0], l[1]);
			boolean mentes = r.text("randijoysession") != null;
			synchronized (store) {
				Member m = mentes ? store.bySession(r.text("randijoysession")) : null;
				if (mentes && m == null)
					return reply("<hiba><emil>" + el("e", StubServer.notLoggedIn()) + "</emil></hiba>");
				StringBuilder hiba = new StringBuilder();
				String emil = p.get("emil");
				Member other = emil == null ? null : store.byEmail(emil);
				if ((!mentes || emil != null) && (emil == null || !emil.matches(EMAIL)))
					hiba.append("<emil>").append(el("e", "Hibás e-mail cím!")).append("</emil>");
				else if (other != null && other != m)
					hiba.append("<emil>").append(el("e", "Ezzel az e-mail címmel már regisztráltak.")).append("</emil>");
				if (!mentes && p.get("pass") == null)
					hiba.append("<pass>").append(el("e", "Add meg a jelszavad!")).append("</pass>");
				if ((!mentes || p.containsKey("kereszt")) && (p.get("kereszt") == null || p.get("kereszt").isEmpty()))
					hiba.append(el("kereszt", "Add meg a neved!"));
				if (!mentes && !"1".equals(p.get("elfogad")))
					hiba.append(el("elfogad", "A feltételek elfogadása kötelező."));
				Integer kor = p.get("datum") == null || !p.get("datum").matches("\\d{4}-\\d{2}-\\d{2}") ? null : Profiles.kor(p.get("datum"));
				if ((!mentes || p.get("datum") != null) && (kor == null || kor < 16))
					hiba.append(el("datummind", "Csak 16 éves kortól regisztrálhatsz."));
				if (hiba.length() > 0)
					return reply("<hiba>" + hiba + "</hiba>");

				if (m == null) {
					m = store.addMember(emil, p.get("pass"), new LinkedHashMap<String, String>());
					m.statusz = 1;
					store.mails.add(emil + ": aktiváló levél");
				}
				if (emil != null)
					m.emil = emil;
				if (p.get("pass") != null)
					m.pass = p.get("pass");
				for (String mezo : MEZOK)
					if (p.containsKey(mezo))
						m.adat.put(mezo, p.get(mezo));
					else
						m.adat.remove(mezo);
				if (p.get("gps_szelesseg") != null && p.get("gps_hosszusag") != null) {
					m.szelesseg = Double.parseDouble(p.get("gps_szelesseg"));
					m.hosszusag = Double.parseDouble(p.get("gps_hosszusag"));
				} else
					m.placeInCity();
				return reply(el("siker", 1));
			}
		});
	}
}
