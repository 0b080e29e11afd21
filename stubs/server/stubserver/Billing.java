// Part of the stand-in for the app's billing backend (not available; billing is not rebuilt): it
// answers unpaid. Only a test's own call (Store.markPaid) makes a member paying.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

public class Billing {

	static void register(final StubServer s) {
		s.on("szo_2007fizkapcs", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			boolean paying = m.paying(System.currentTimeMillis() / 1000);
			return reply("<parameterek>" + el("tipus", paying ? m.tipus : 0) + el("lejarat", paying ? m.lejarat : null)
					+ el("megujul", 0) + el("fizmod", paying ? m.fizmod : null) + "</parameterek>");
		});
	}
}
