/*
 * Iterable over an ElementNode's attribute names that gives a fresh attribute view per name, or
 * nothing when the node has no name list.
 */
package org.pridabex.node.element;

import java.util.Iterator;

import org.pridabex.node.EmptyNode;

final class ChildIterable implements Iterable {
	final ElementNode owner;

	ChildIterable(ElementNode owner) {
		this.owner = owner;
	}
	
	public final Iterator iterator() {
		return owner.childItems != null ? owner.new ChildIterator(owner.childItems.iterator()) : EmptyNode.getInstance(); 
	}
}
