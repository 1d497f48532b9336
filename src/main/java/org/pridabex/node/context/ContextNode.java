/*
 * Element whose attributes come from an accessor and a list of names but which refuses children:
 * getChild returns null and the other child methods hand back the shared empty node.
 */
package org.pridabex.node.context;

import org.pridabex.model.Document;
import org.pridabex.model.access.Accessor;
import org.pridabex.node.EmptyNode;
import org.pridabex.node.element.ElementNode;

public class ContextNode extends ElementNode implements Document {
	public ContextNode(Accessor resolver, Iterable childItems) {
		super(resolver, childItems);
	}

	public final Document getChild(String name) {
		return null;
	}

	public final Document addChild(String name) {
		return EmptyNode.getInstance();
	}

	/**
	 * EmptyNode is itself Iterable, so it can be returned as is; its iterator yields nothing.
	 */
	public final Iterable getChildren(String name) {
		return EmptyNode.getInstance();
	}

	public final Iterable getChildren() {
		return EmptyNode.getInstance().asIterable();
	}
}
