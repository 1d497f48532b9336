package org.pridabex.util;

import org.pridabex.model.access.Wrapper;

public final class Adapters {
	/**
	 * Gives o as cls when it is one; else looks through a Wrapper at the object it wraps; else
	 * null.
	 */
	public static Object adapt(Class cls, Object o) {
		if (cls.isInstance(o))
			return o;
		return o instanceof Wrapper ? adapt(cls, ((Wrapper) o).wrapped()) : null;
	}
}
