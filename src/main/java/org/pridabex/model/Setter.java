/*
 * Stores a value under a name, the write side of Accessor.
 */
package org.pridabex.model;

public interface Setter {
	void set(String name, Object value);
}
