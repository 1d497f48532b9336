package org.pridabex.model;

/**
 * A named value.
 */
public interface Attribute {
	String getName();

	Object getObject();

	void setObject(Object value);
}
