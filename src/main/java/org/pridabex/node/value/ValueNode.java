/*
 * Plain named attribute holding one mutable value; the name is fixed at construction and toString
 * formats the value through StringUtil.
 */
package org.pridabex.node.value;

import org.pridabex.model.Attribute;
import org.pridabex.util.StringUtil;

public class ValueNode implements Attribute {
	private Object value;
	private String name;

	/**
	 * Leaves the name null.
	 */
	public ValueNode() {}

	public ValueNode(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final Object getObject() {
		return value;
	}

	public final void setObject(Object value) {
		this.value = value;
	}

	public String toString() {
		return StringUtil.valueOf(value);
	}
}
