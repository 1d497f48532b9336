/*
 * Null-object implementation of the document, accessor and iterator interfaces: lookups return
 * null or an empty string, writes are dropped, and the add methods return this same node so
 * chained calls keep working on a harmless target.
 */
package org.pridabex.node;

import java.util.Iterator;

import org.pridabex.model.Attribute;
import org.pridabex.model.Document;
import org.pridabex.model.access.Accessor;
import org.pridabex.model.access.Wrapper;
import org.pridabex.node.iterate.IterableAdapter;

// Shared placeholder with no value, no attributes and no children; also an always-empty iterator.
public final class EmptyNode implements Iterable, Iterator, Wrapper, Accessor, Document {
	public EmptyNode() {}

	private static EmptyNode instance = null;
	
	/**
	 * Created on first call and reused after that, though the public constructor still lets other
	 * instances be made.
	 */
	public final static EmptyNode getInstance() {
		if(instance == null) instance = new EmptyNode();
		return instance;
	}

	public final Object get(String path) {
		return null;
	}

	public final void set(String path, Object value) {}

	public final boolean hasNext() {
		return false;
	}
	
	public final Object next() {
		return null;
	}

	public final void remove() {}

	public final Attribute getAttribute(String path) {
		return null;
	}

	/**
	 * Returns itself, so a caller that goes on to call setObject on the result changes nothing.
	 */
	public final Attribute addAttribute(String path) {
		return this;
	}

	public final Iterable getAttributes() {
		return asIterable();
	}

	public final Document getChild(String path) {
		return null;
	}

	public final Document addChild(String path) {
		return this;
	}

	public final Iterable getChildren(String path) {
		return asIterable();
	}

	public final Iterable getChildren() {
		return asIterable();
	}

	public final String getName() {
		return "";
	}

	public final void setObject(Object value) {
		return;
	}

	public final Object getObject() {
		return null;
	}

	/**
	 * The adapter's iterator comes from iterator() below, which is this node, so hasNext is false
	 * from the start.
	 */
	public final Iterable asIterable() {
		return new IterableAdapter(this);
	}

	public final String toString() {
		return "";
	}

	/**
	 * Hands out the node itself rather than a new iterator; sharing it is harmless because it
	 * holds no state and never yields anything.
	 */
	public final Iterator iterator() {
		return this;
	}

	public final Object wrapped() {
		return null;
	}
}
