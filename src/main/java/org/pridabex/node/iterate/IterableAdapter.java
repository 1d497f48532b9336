/*
 * Wraps an Iterable so each iteration goes through a forwarding iterator that passes every call
 * straight on, hiding the source's own iterator type.
 */
package org.pridabex.node.iterate;

import java.util.Iterator;

public final class IterableAdapter implements Iterable {
	private static final class ForwardingIterator implements Iterator {
		private Iterator delegate;
		
		public ForwardingIterator(Iterator delegate) {
			this.delegate = delegate;
		}

		public final boolean hasNext() {
			return delegate.hasNext();
		}

		public final Object next() {
			return delegate.next();
		}

		public final void remove() {
			delegate.remove();
		}
	}

	private Iterable source;
	
	public IterableAdapter(Iterable source) {
		this.source = source;
	}

	public final Iterator iterator() {
		// Asks the source for a new iterator on each call.
		return new ForwardingIterator(source.iterator());
	}
}
