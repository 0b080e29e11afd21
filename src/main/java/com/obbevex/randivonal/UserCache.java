/*
 * Holds up to 100 users keyed by getKod(), evicting the oldest inserted; the map serves lookups,
 * the deque keeps arrival order.
 */
package com.obbevex.randivonal;

import com.obbevex.randivonal.Models.ListUser;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class UserCache {

	private HashMap<Integer,ListUser> userCache = new HashMap<Integer,ListUser>();
	private LinkedBlockingDeque<ListUser> userCacheList= new LinkedBlockingDeque<ListUser>();
			
	public void addUser(ListUser u) {
		
		// For a duplicate key the stored user is kept and its age is not refreshed.
		if (!userCache.containsKey(u.getKod())) {
			
			userCache.put(u.getKod(), u);
			userCacheList.add(u);
		} 
		
		// evict the oldest users above 100 entries
		int s = userCache.size();
		// A call adds at most one entry, so this removes the oldest when the 101st arrives.
		while (s > 100) {
			ListUser oldest = userCacheList.getFirst();
			userCacheList.remove(oldest);
			userCache.remove(oldest.getKod());
			s = userCache.size();
		}		
	}
	
	public ListUser getUser(int kod) {
		return userCache.get(kod);
	}
	
	public void clear() {
		userCache.clear();
		userCacheList.clear();
	}
}
