/*
 * Keeps one lazily created, shared instance holding a map from integer keys to lists of RankInfo,
 * which onLoginOut empties on logout.
 */
package com.brilanex.heartbeat.app.Cache;

import com.brilanex.heartbeat.app.jsonbean.RankInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DataCache {
	private static DataCache _sp;
	public Map<Integer, List<RankInfo>> map =new Hashtable<Integer, List<RankInfo>>();
	public static DataCache getSP() {
		if(_sp == null) _sp = new DataCache();
		return _sp;
	}
	private DataCache() {
	}
	public void onLoginOut(){
		map.clear();
	}
}
