// Part of the stand-in for the app's backend (not available): one kind of relation between members
// (who viewed, liked, blocked or rated whom), each with the time it was made.
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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

	public synchronized Set<Integer> from(int from) {
		Map<Integer, Long> m = byFrom.get(from);
		return m == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<Integer>(m.keySet());
	}

	public synchronized Set<Integer> to(int to) {
		Set<Integer> res = new LinkedHashSet<Integer>();
		for (Map.Entry<Integer, Map<Integer, Long>> e : byFrom.entrySet())
			if (e.getValue().containsKey(to))
				res.add(e.getKey());
		return res;
	}
}
