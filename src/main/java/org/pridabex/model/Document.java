package org.pridabex.model;

/**
 * A node whose children are documents too.
 */
public interface Document extends Node {
	Document getChild(String name);

	Document addChild(String name);
}
