/*
 * Mutable document tree in which each node keeps attributes (through ObjectNode) and children in
 * MultiMaps, so names may repeat and insertion order is kept. addChild builds a child that records
 * this node as its parent, and toString writes the whole subtree through DocumentUtil.write.
 */
package org.pridabex.node.context;

import java.io.StringWriter;

import org.pridabex.model.Document;
import org.pridabex.node.EmptyNode;
import org.pridabex.node.element.MultiMap;
import org.pridabex.node.element.ObjectNode;
import org.pridabex.util.DocumentUtil;

public final class RootNode extends ObjectNode implements Document {
	private MultiMap children;
	private Document parent;
	
	public RootNode() {
		super("");
		children = new MultiMap();
		parent = null;
	}
	
	public RootNode(String name) {
		super(name);
		children = new MultiMap();
		parent = null;
	}

	private RootNode(Document parent, String name) {
		super(name);
		children = new MultiMap();
		this.parent = parent;
	}

	/**
	 * Returns the first child added under the name, or null if there is none.
	 */
	public final Document getChild(String name) {
		return (Document) children.get(name);
	}

	public final Document addChild(String name) {
		return (RootNode) children.add(name, new RootNode(this, name));
	}

	public final Iterable getChildren(String name) {
		Iterable l = children.getList(name, false);
		// Unknown names give the shared empty node instead of null, so callers can always iterate.
		return l == null ? EmptyNode.getInstance() : l;
	}
	
	public final Iterable getChildren() {
		// All children across every name in insertion order; this is the map's own list, so later
		// additions show through.
		return children.values; 
	}
	
	public final String toString() {
		StringWriter sw = new StringWriter();
		DocumentUtil.write(this, sw, 0, true);
		return sw.toString();
	}
}
