package org.pridabex.model;

/**
 * An element with named children. getChild gives the first child of that name.
 */
public interface Node extends Element {
	Node getChild(String name);

	Node addChild(String name);

	Iterable getChildren(String name);

	Iterable getChildren();
}
