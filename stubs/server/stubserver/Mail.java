// Part of the stand-in for the app's backend (not available): the mailbox (conversation list,
// thread, sending, deleting a conversation) and whether a member may write to another
// (ada_megfelele). Messages are kept in Store.messages.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Mail {

	static void register(final StubServer s) {
		final Store store = s.store;

		s.on("lev_postafiok", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("levelekszama", 0) + "<hiba>" + el("code", StubServer.notLoggedIn()) + "</hiba>");
			boolean bejovo = !"kimeno".equals(r.text("tipus"));
			int mettol = r.integer("mettol") == null ? 0 : r.integer("mettol");
			int mennyit = r.integer("mennyit") == null ? 20 : r.integer("mennyit");
			synchronized (store) {
				// the newest message of each conversation in this folder, newest first
				Map<Integer, Message> rows = new LinkedHashMap<Integer, Message>();
				for (Message msg : newestFirst(store, m.kod, null))
					if ((bejovo ? msg.cimzett : msg.felado) == m.kod && !rows.containsKey(msg.partnerOf(m.kod)))
						rows.put(msg.partnerOf(m.kod), msg);
				List<Message> page = new ArrayList<Message>(rows.values());
				page = page.subList(Math.min(mettol, page.size()), Math.min(mettol + mennyit, page.size()));
				StringBuilder levelek = new StringBuilder("<levelek>");
				StringBuilder usr = new StringBuilder("<usr>");
				for (Message msg : page) {
					Member p = store.members.get(msg.partnerOf(m.kod));
					levelek.append("<l>").append(el("userid", p.kod)).append(el("felado", msg.felado))
							.append(el("level", msg.text)).append(el("statusz", msg.cimzett == m.kod && !msg.read ? "uj_level" : "olvasott"))
							.append(el("keplevel", msg.keppath != null ? "2" : "1")).append("</l>");
					usr.append("<u>").append(el("userid", p.kod)).append(el("kereszt", p.get("kereszt")))
							.append(el("foto", p.foto())).append(el("randijoypoz", p.poz()))
							.append(el("levelekszama", newestFirst(store, m.kod, p.kod).size())).append("</u>");
				}
				return reply(el("levelekszama", rows.size()) + levelek + "</levelek>" + usr + "</usr>");
			}
		});

		s.on("lev_levelfolyam", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			Member p = store.members.get(r.integer("userid2"));
			if (p == null)
				return reply(el("hiba", "A felhasználó nem létezik."));
			synchronized (store) {
				StringBuilder levelek = new StringBuilder("<levelek>");
				for (Message msg : newestFirst(store, m.kod, p.kod)) {
					if (msg.cimzett == m.kod)
						msg.read = true;
					levelek.append("<l>").append(el("felado", msg.felado)).append(el("uzenet", msg.text))
							.append(el("ido", msg.ido)).append(el("keplevel", msg.keppath != null ? 2 : 1))
							.append(el("keppath", msg.keppath)).append("</l>");
				}
				return reply(el("foto", p.foto()) + "<felhasznaloklevelfolyam>" + el("online", store.online(p.kod) ? 1 : 0)
						+ levelek + "</levelek></felhasznaloklevelfolyam>");
			}
		});

		s.on("lev_levelkuldes", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			Member p = store.members.get(r.integer("userid2"));
			if (p == null || p.hibernated)
				return reply(el("hiba", "A felhasználó nem létezik."));
			if (m.shownTipus() == 0 && p.shownTipus() != 2)
				return reply(el("hiba", "Üzenetet csak előfizetéssel írhatsz ennek a tagnak."));
			if (store.tilt.has(p.kod, m.kod))
				return reply(el("hiba", "Ez a tag letiltott, nem írhatsz neki."));
			if (Integer.valueOf(1).equals(p.beall.get("szurakitker")) && !Profiles.meets(m, p))
				return reply(el("hiba", AppRes.string("messaging_permission_denied")));
			Message msg = new Message();
			if (r.text("photoid") != null) {
				for (Photo f : m.photos)
					if (String.valueOf(f.id).equals(r.text("photoid")))
						msg.keppath = f.keppath;
				if (msg.keppath == null)
					return reply(el("hiba", "A csatolt fotó nem található."));
			}
			msg.id = store.nextId();
			msg.felado = m.kod;
			msg.cimzett = p.kod;
			msg.text = r.text("level");
			msg.ido = System.currentTimeMillis() / 1000;
			synchronized (store) {
				store.messages.add(msg);
			}
			return reply("");
		});

		s.on("lev_torles", r -> {
			Member m = r.member();
			Integer partner = r.integer("userid2");
			if (m == null || partner == null)
				return reply(el("hiba", m == null ? StubServer.notLoggedIn() : "Hiányzó partner."));
			synchronized (store) {
				for (Message msg : newestFirst(store, m.kod, partner))
					msg.deletedFor.add(m.kod);
			}
			return reply(el("siker", 1));
		});

		s.on("ada_megfelele", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			Member p = store.members.get(r.integer("userid2"));
			if (p == null)
				return reply(el("hiba", "A felhasználó nem létezik."));
			return reply(el("eredmeny", Profiles.meets(m, p) ? "kuldhet" : "nemkuldhet"));
		});
	}

	/** The member's messages not deleted from their mailbox, with the partner (or all), newest first. */
	static List<Message> newestFirst(Store store, int kod, Integer partner) {
		List<Message> res = new ArrayList<Message>();
		for (Message msg : store.messages)
			if ((msg.felado == kod || msg.cimzett == kod) && !msg.deletedFor.contains(kod)
					&& (partner == null || msg.partnerOf(kod) == partner))
				res.add(0, msg);
		res.sort((a, b) -> Long.compare(b.ido, a.ido));
		return res;
	}
}
