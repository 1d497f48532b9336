/*
 * Accessor backed by a Map: get and set go straight to the map and iteration yields its keys, so
 * one instance can act as both resolver and name list of an ElementNode.
 */
package org.pridabex.node.map;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pridabex.model.access.Accessor;

public final class MapAttributes implements Iterable, Accessor {
	private Map map;
	
	public MapAttributes() {
		this.map = new HashMap();
	}
	
	/**
	 * Keeps a reference to the given map, so changes made on either side are shared.
	 */
	public MapAttributes(Map map) {
		this.map = map;
	}
	
	public final Object get(String attribute) {
		return map.get(attribute);
	}
	
	public final void set(String attribute, Object value) {
		map.put(attribute, value);
	}

	public final Iterator iterator() {
		return map.keySet().iterator();
	}
}
