// Part of the stand-in for the app's backend (not available): the member's settings (reg_beall_lekerdez,
// reg_beall), hibernating the account (reg_hibernal) and logging out (sessiond).
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.util.Map;

public class Settings {

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("reg_beall_lekerdez", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			StringBuilder sb = new StringBuilder("<parameterek>");
			synchronized (store) {
				for (Map.Entry<String, Integer> e : m.beall.entrySet())
					sb.append(el(e.getKey(), e.getValue()));
			}
			sb.append("</parameterek>");
			return reply(el("session", r.text("session")) + el("randijoysession", r.text("randijoysession")) + sb);
		});

		s.on("reg_beall", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			synchronized (store) {
				for (String[] l : Req.leaves(r.inner("parameterek")))
					if (m.beall.containsKey(l[0]))
						m.beall.put(l[0], Integer.valueOf(l[1]));
			}
			return reply(el("siker", 1));
		});

		s.on("reg_hibernal", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			synchronized (store) {
				m.hibernated = true;
				store.logout(m.kod);
			}
			return reply(el("siker", 1));
		});

		// the request names no member: the randijoysession cookie of earlier replies does
		s.on("sessiond", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			store.logout(m.kod);
			return reply(el("siker", 1));
		});
	}
}
