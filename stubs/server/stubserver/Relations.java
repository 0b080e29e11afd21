// Part of the stand-in for the app's backend (not available): liking (ada_kedvenchezad) and
// blocking (ada_tilt) another member, and taking either back. Both are kept per member pair in the
// store's relations; a new like also counts as news for the liked member.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

public class Relations {

	static void register(final StubServer s) {
		final Store store = s.store;
		s.on("ada_kedvenchezad", r -> toggle(store, store.kedvenc, r, true));
		s.on("ada_tilt", r -> toggle(store, store.tilt, r, false));
	}

	/** Adds (hozzaad 1) or removes (0) the relation from the asking member to userid2. */
	static String toggle(Store store, Rel rel, Req r, boolean like) {
		Member m = r.member();
		if (m == null)
			return reply(el("hiba", StubServer.notLoggedIn()));
		Integer to = r.integer("userid2");
		if (to == null || !store.members.containsKey(to))
			return reply(el("hiba", "A felhasználó nem létezik."));
		synchronized (store) {
			if ("1".equals(r.text("hozzaad"))) {
				if (like && !rel.has(m.kod, to))
					store.addNew(store.newLikes, to, m.kod);
				rel.add(m.kod, to);
				return reply(el("eredmeny", "hozaadva"));
			}
			rel.remove(m.kod, to);
			return reply(el("eredmeny", "torolve"));
		}
	}
}
