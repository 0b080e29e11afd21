// Part of the stand-in for the app's backend (not available): settlements with their county (the
// 1-based position in the app's R.array.counties, as the app's telepulesek.sqlite asset numbers
// them) and coordinates, for finding the county and city of a position.
package stubserver;

public class Places {
	/** name, county id, latitude, longitude */
	public static final Object[][] TELEPULESEK = {
		{ "Budapest", 1, 47.4979, 19.0402 },
		{ "Pécs", 2, 46.0727, 18.2323 }, { "Mohács", 2, 45.9931, 18.6833 }, { "Komló", 2, 46.1917, 18.2611 },
		{ "Kecskemét", 3, 46.9062, 19.6913 }, { "Baja", 3, 46.1803, 18.9547 }, { "Kiskunhalas", 3, 46.4333, 19.4833 },
		{ "Békéscsaba", 4, 46.6833, 21.1000 }, { "Gyula", 4, 46.6500, 21.2833 }, { "Orosháza", 4, 46.5667, 20.6667 },
		{ "Miskolc", 5, 48.1035, 20.7784 }, { "Ózd", 5, 48.2167, 20.3000 }, { "Kazincbarcika", 5, 48.2500, 20.6333 },
		{ "Szeged", 6, 46.2530, 20.1414 }, { "Hódmezővásárhely", 6, 46.4167, 20.3333 }, { "Szentes", 6, 46.6500, 20.2667 },
		{ "Székesfehérvár", 7, 47.1860, 18.4221 }, { "Dunaújváros", 7, 46.9667, 18.9333 }, { "Mór", 7, 47.3833, 18.2000 },
		{ "Győr", 8, 47.6875, 17.6504 }, { "Sopron", 8, 47.6817, 16.5845 }, { "Mosonmagyaróvár", 8, 47.8667, 17.2667 },
		{ "Debrecen", 9, 47.5316, 21.6273 }, { "Hajdúböszörmény", 9, 47.6667, 21.5167 }, { "Hajdúszoboszló", 9, 47.4500, 21.4000 },
		{ "Eger", 10, 47.9025, 20.3772 }, { "Gyöngyös", 10, 47.7833, 19.9333 }, { "Hatvan", 10, 47.6667, 19.6833 },
		{ "Szolnok", 11, 47.1621, 20.1825 }, { "Jászberény", 11, 47.5000, 19.9167 }, { "Karcag", 11, 47.3167, 20.9333 },
		{ "Tatabánya", 12, 47.5692, 18.4048 }, { "Esztergom", 12, 47.7928, 18.7408 }, { "Komárom", 12, 47.7433, 18.1189 },
		{ "Salgótarján", 13, 48.0987, 19.8030 }, { "Balassagyarmat", 13, 48.0833, 19.3000 }, { "Bátonyterenye", 13, 47.9833, 19.8333 },
		{ "Érd", 14, 47.3833, 18.9167 }, { "Vác", 14, 47.7833, 19.1333 }, { "Cegléd", 14, 47.1667, 19.8000 }, { "Gödöllő", 14, 47.6000, 19.3667 },
		{ "Kaposvár", 15, 46.3594, 17.7968 }, { "Siófok", 15, 46.9000, 18.0500 }, { "Marcali", 15, 46.5833, 17.4167 },
		{ "Nyíregyháza", 16, 47.9554, 21.7167 }, { "Kisvárda", 16, 48.2167, 22.0833 }, { "Mátészalka", 16, 47.9500, 22.3167 },
		{ "Szekszárd", 17, 46.3500, 18.7000 }, { "Paks", 17, 46.6333, 18.8667 }, { "Dombóvár", 17, 46.3833, 18.1333 },
		{ "Szombathely", 18, 47.2307, 16.6218 }, { "Sárvár", 18, 47.2500, 16.9333 }, { "Kőszeg", 18, 47.3833, 16.5500 },
		{ "Veszprém", 19, 47.0930, 17.9115 }, { "Pápa", 19, 47.3333, 17.4667 }, { "Ajka", 19, 47.1000, 17.5667 },
		{ "Zalaegerszeg", 20, 46.8417, 16.8416 }, { "Nagykanizsa", 20, 46.4500, 16.9833 }, { "Keszthely", 20, 46.7667, 17.2500 },
	};

	/** Distance in metres between two points. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The settlement nearest to the point, if one lies within 50 km, else null. */
	public static Object[] nearest(double lat, double lon) {
		Object[] best = null;
		double bestDistance = 50000;
		for (Object[] t : TELEPULESEK) {
			double d = distance(lat, lon, (Double) t[2], (Double) t[3]);
			if (d < bestDistance) {
				best = t;
				bestDistance = d;
			}
		}
		return best;
	}

	/** The settlement of that name, or null. */
	public static Object[] named(String name) {
		for (Object[] t : TELEPULESEK)
			if (t[0].equals(name))
				return t;
		return null;
	}
}
