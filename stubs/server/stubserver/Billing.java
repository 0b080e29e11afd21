// Part of the stand-in for the app's billing backend (not available; billing is not rebuilt): it
// serves the package list and takes orders, but answers unpaid. Only a test's own call
// (Store.markPaid, Store.markOrderPaid) makes a member paying.
package stubserver;

import static stubserver.StubServer.el;
import static stubserver.StubServer.reply;

import java.util.LinkedHashMap;
import java.util.Map;

public class Billing {
	/** Packages: tipus, months, bank card price, mobile purchase price. */
	static final int[][] CSOMAGOK = { { 1, 1, 2990, 3190 }, { 1, 3, 7490, 7990 }, { 1, 6, 12990, 13990 },
			{ 2, 1, 4990, 5290 }, { 2, 3, 11990, 12690 }, { 2, 6, 19990, 21190 } };

	static void register(final StubServer s) {
		s.on("szo_2007fizkapcs", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()) + "<parameterek>" + el("tipus", 0) + "</parameterek>");
			boolean paying = m.paying(System.currentTimeMillis() / 1000);
			return reply("<parameterek>" + el("tipus", paying ? m.tipus : 0) + el("lejarat", paying ? m.lejarat : null)
					+ el("megujul", 0) + el("fizmod", paying ? m.fizmod : null) + "</parameterek>");
		});

		s.on("szo_2007csomagok", r -> {
			StringBuilder sb = new StringBuilder("<parameterek>");
			for (int[] cs : CSOMAGOK)
				sb.append("<csomag>" + el("tipus", cs[0]) + el("lejarat", cs[1])
						+ el("tipusnev", AppRes.string(cs[0] == 1 ? "goldpack" : "platinapack"))
						+ "<bank>" + el("ar", cs[2]) + "</bank><mv>" + el("ar", cs[3]) + "</mv></csomag>");
			return reply(sb + "</parameterek>");
		});

		// the order: package and phone fields; kept as the member's pending order
		s.on("szo_2007eloa", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			if (csomag(r.integer("tipus"), r.integer("lejarat")) == null)
				return reply(el("hiba", "Nincs ilyen csomag."));
			Map<String, String> rendeles = new LinkedHashMap<String, String>();
			for (String name : new String[] { "tipus", "lejarat", "mcm_szam", "t_elotag", "t_szam" })
				rendeles.put(name, r.text(name));
			synchronized (s.store) {
				m.rendeles = rendeles;
			}
			return reply(el("siker", 1));
		});

		// the payment of the pending order: starts it (not paid); bank: the link of the bank page
		s.on("szo_2007elob", r -> {
			Member m = r.member();
			if (m == null)
				return reply(el("hiba", StubServer.notLoggedIn()));
			String ftipus = r.text("ftipus");
			synchronized (s.store) {
				if (m.rendeles == null)
					return reply(el("hiba", "Nincs megrendelés."));
				if ("mcm".equals(ftipus) && !String.valueOf(r.text("mcm_szam")).matches("\\d{9}|\\d{11}"))
					return reply(el("hiba", "Érvénytelen telefonszám."));
				if ("mv".equals(ftipus) && (!AppRes.array("mv_area_codes").contains(r.text("t_elotag"))
						|| !String.valueOf(r.text("t_szam")).matches("\\d{7}")))
					return reply(el("hiba", "Érvénytelen telefonszám."));
				if (!"bank".equals(ftipus) && !"mcm".equals(ftipus) && !"mv".equals(ftipus))
					return reply(el("hiba", "Ismeretlen fizetési mód."));
				m.rendeles.put("ftipus", ftipus);
				m.rendeles.remove("fizetve");
			}
			if ("bank".equals(ftipus))
				return reply("<parameterek>" + el("otpstartlink", "http://" + s.address() + "/otp/otp_start.php") + "</parameterek>");
			return reply(el("siker", 1));
		});

		s.on("szo_mcmhiba", r -> allapot(s.store, r.member(), "mcm"));
		s.on("szo_mvhiba", r -> allapot(s.store, r.member(), "mv"));

		// the bank's page: card payment is not available here, so it leads back without paying
		s.onGet("/otp/", (path, query) -> {
			String body = path.endsWith("otp_visszatero.php") ? "<p>A fizetés nem történt meg.</p>"
					: "<p>A bankkártyás fizetés nem érhető el.</p><p><a href=\"otp_visszatero.php\">Vissza</a></p>";
			return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
					.getBytes("UTF-8");
		});
	}

	/** The package of this tipus and months, or null. */
	static int[] csomag(Integer tipus, Integer lejarat) {
		for (int[] cs : CSOMAGOK)
			if (tipus != null && lejarat != null && cs[0] == tipus && cs[1] == lejarat)
				return cs;
		return null;
	}

	/** The outcome of the member's last payment of this way: paid only when a test marked it paid. */
	static String allapot(Store store, Member m, String ftipus) {
		if (m == null)
			return reply(el("hiba", StubServer.notLoggedIn()));
		synchronized (store) {
			if (m.rendeles == null || !ftipus.equals(m.rendeles.get("ftipus")))
				return reply(el("siker", 0) + el("hiba", "Nincs folyamatban lévő fizetés."));
			if (m.rendeles.containsKey("fizetve"))
				return reply(el("siker", 1));
			return reply(el("siker", 0) + el("hiba", "A fizetést nem hagytad jóvá."));
		}
	}
}
