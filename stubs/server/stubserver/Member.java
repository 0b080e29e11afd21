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
	public double szelesseg = 47.4979;
	public double hosszusag = 19.0402;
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

	public boolean paying(long nowSeconds) {
		return tipus != 0 && lejarat > nowSeconds;
	}
}
