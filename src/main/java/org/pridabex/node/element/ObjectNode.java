/*
 * Named value node that also keeps its own attributes, each a ValueNode held in a MultiMap;
 * getAttribute returns the first one added under a name, or null.
 */
package org.pridabex.node.element;

import org.pridabex.model.Attribute;
import org.pridabex.model.Element;
import org.pridabex.node.value.ValueNode;

public class ObjectNode extends ValueNode implements Element {
	private MultiMap attributes = new MultiMap();

	public ObjectNode(String name) {
		super(name);
	}

	public final Attribute getAttribute(String name) {
		return (Attribute) attributes.get(name);
	}

	public final Attribute addAttribute(String name) {
		// Always appends, even when the name already exists.
		return (Attribute) attributes.add(name, new ValueNode(name));
	}

	public final Iterable getAttributes() {
		return attributes.values;
	}
}
