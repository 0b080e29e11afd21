// Part of the stand-in for the app's backend (not available): one member and what the server keeps of them.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Member {
	public int kod;
	public String emil;
	public String pass;
	/** Profile fields as the registration/save request sends them (parameterek): codes, texts, ids. */
	public Map<String, String> adat = new LinkedHashMap<String, String>();
	/** 1 e-mail not activated, 2 profile awaiting moderation, 0 active. */
	public int statusz;
	/** Subscription: 0 none, 1 gold, 2 platinum; lejarat in epoch seconds. */
	public int tipus;
	public long lejarat;
	public String fizmod;
	/** Billing: the pending order (tipus, lejarat, phone fields; ftipus once paying started, fizetve once paid). */
	public Map<String, String> rendeles;
	public boolean hibernated;
	/** The server drops the member's requests unanswered, as when the network is down. */
	public boolean offline;
	/** Exact position: from the device when known, else the member's city. */
	public double szelesseg;
	public double hosszusag;
	public String autologin;
	/** Settings (reg_beall): notices, position, who may write. */
	public Map<String, Integer> beall = new LinkedHashMap<String, Integer>();
	public List<Photo> photos = new ArrayList<Photo>();

	public String get(String field) {
		return adat.get(field);
	}

	/** The profile photo's key (foto), or null. */
	public String foto() {
		for (Photo p : photos)
			if (p.valasztott)
				return p.keppath;
		return null;
	}

	/** The position choice (randijoypoz) of the profile photo, or null. */
	public Integer poz() {
		for (Photo p : photos)
			if (p.valasztott)
				return p.randijoypoz;
		return null;
	}

	/** The position others see: the exact one, or the city's when the member shows it to nobody (randijoypontospoz 200). */
	public double[] shownPosition() {
		Object[] city = Places.named(get("varos"));
		if (Integer.valueOf(200).equals(beall.get("randijoypontospoz")) && city != null)
			return new double[] { (Double) city[2], (Double) city[3] };
		return new double[] { szelesseg, hosszusag };
	}

	/** Sets the position to the city's, when the city is known. */
	public void placeInCity() {
		Object[] city = Places.named(get("varos"));
		if (city != null) {
			szelesseg = (Double) city[2];
			hosszusag = (Double) city[3];
		}
	}

	/** The subscription others and the app see: none once it expired. */
	public int shownTipus() {
		return paying(System.currentTimeMillis() / 1000) ? tipus : 0;
	}

	public boolean paying(long nowSeconds) {
		return tipus != 0 && lejarat > nowSeconds;
	}
}
