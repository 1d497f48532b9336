package org.pridabex.model;

/**
 * A value with named attributes. getAttribute looks one up, addAttribute creates one.
 */
public interface Element extends Attribute {
	Attribute getAttribute(String name);

	Attribute addAttribute(String name);

	Iterable getAttributes();
}
