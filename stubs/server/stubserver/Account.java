// Part of the stand-in for the app's backend (not available): logging in (password or auto-login
// token), password reminders and the county/city of a position.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

public class Account {

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("login", r -> {
			String autologin = r.text("randijoyautologin");
			Member m = null;
			synchronized (store) {
				for (Member x : store.members.values())
					if (autologin != null ? autologin.equals(x.autologin)
							: x.emil != null && x.emil.equalsIgnoreCase(r.text("emil")) && x.pass.equals(r.text("pass")))
						m = x;
				if (m == null) {
					String hiba = autologin != null ? "Az automatikus belépés lejárt, lépj be újra!"
							: "Hibás e-mail cím vagy jelszó!";
					return reply(el("session", "-") + el("randijoysession", "-") + el("sikereslogin", 0)
							+ "<hiba>" + el("e", hiba) + "</hiba>");
				}
				String session = store.token();
				String randijoysession = store.token();
				store.sessions.put(session, m.kod);
				store.sessions.put(randijoysession, m.kod);
				m.hibernated = false;
				if (m.autologin == null && (autologin != null || r.has("randijoyautologintigenyel")))
					m.autologin = store.token();
				if (r.text("gps_szelesseg") != null && r.text("gps_hosszusag") != null) {
					m.szelesseg = Double.parseDouble(r.text("gps_szelesseg"));
					m.hosszusag = Double.parseDouble(r.text("gps_hosszusag"));
				}
				return reply(el("session", session) + el("randijoysession", randijoysession) + el("sikereslogin", 1)
						+ el("randijoyautologin", m.autologin));
			}
		});

		s.on("jelszoemlekezteto", r -> {
			String emil = r.text("emil");
			Member m = emil == null ? null : store.byEmail(emil);
			String hiba = null;
			if (emil == null)
				hiba = "Add meg az e-mail címed!";
			else if (m == null)
				hiba = "Ezzel az e-mail címmel nincs regisztrált tag.";
			else
				synchronized (store) {
					store.mails.add(m.emil + ": jelszóemlékeztető");
				}
			return reply(el("session", "-") + el("randijoysession", "-") + el("hiba", hiba));
		});

		s.on("reg_telepuleskoordalapjan", r -> {
			if (r.text("szelesseg") == null || r.text("hosszusag") == null)
				return reply("");
			Object[] t = Places.nearest(Double.parseDouble(r.text("szelesseg")), Double.parseDouble(r.text("hosszusag")));
			return reply(t == null ? "" : el("varos", t[0]) + el("regio", t[1]));
		});
	}
}
