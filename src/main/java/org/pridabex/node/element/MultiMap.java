/*
 * Map that allows repeated keys: every value goes into one insertion-ordered list and into a
 * per-name list in a HashMap, so get returns the first value stored under a name.
 */
package org.pridabex.node.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pridabex.model.Getter;

public final class MultiMap implements Getter {
	private Map index;
	public List values;
	
	public MultiMap() {
		index = new HashMap();
		values = new ArrayList();
	}
	
	public final Object get(String name) {
		List l = getList(name, false);
		return l != null ? l.get(0) : null;
	}
	
	public final Object add(String name, Object value) {
		values.add(value);
		getList(name, true).add(value);
		return value;
	}
	
	/**
	 * With create false, unknown names give null; with create true, an empty list is stored first
	 * and returned.
	 */
	public final List getList(String name, boolean create) {
		List l = (List) index.get(name);
		if(create && l == null) {
			index.put(name, l = new ArrayList());
		}
		return l;
	}
}
