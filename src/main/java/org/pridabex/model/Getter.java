/*
 * Looks a value up by name, the read side of Accessor.
 */
package org.pridabex.model;

public interface Getter {
	Object get(String name);
}
