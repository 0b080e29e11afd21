// Part of the stand-in for the app's backend (not available): one kind of relation between members
// (who viewed, liked, blocked or rated whom), each with the time it was made.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Rel {
	private Map<Integer, Map<Integer, Long>> byFrom = new LinkedHashMap<Integer, Map<Integer, Long>>();

	public synchronized void add(int from, int to) {
		Map<Integer, Long> m = byFrom.get(from);
		if (m == null)
			byFrom.put(from, m = new LinkedHashMap<Integer, Long>());
		m.remove(to);
		m.put(to, System.nanoTime());
	}

	public synchronized void remove(int from, int to) {
		Map<Integer, Long> m = byFrom.get(from);
		if (m != null)
			m.remove(to);
	}

	public synchronized boolean has(int from, int to) {
		Map<Integer, Long> m = byFrom.get(from);
		return m != null && m.containsKey(to);
	}

	/** When the relation was made (System.nanoTime), or 0. */
	public synchronized long time(int from, int to) {
		Map<Integer, Long> m = byFrom.get(from);
		Long t = m == null ? null : m.get(to);
		return t == null ? 0 : t;
	}
}
