/*
 * Concatenates several Iterables into one sequence. Each call to iterator copies the source list
 * and walks the sources in order, opening the next one only when the current iterator is used up.
 */
package org.pridabex.node.iterate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.pridabex.node.EmptyNode;

public final class ChainedIterable implements Iterable {
	private List sources;
	
	public ChainedIterable(Iterable ... sources) {
		this.sources = new LinkedList();
		addSources(sources);
	}
	
	private static final class ChainIterator implements Iterator {
		private List items;
		private int index;
		private Iterator current;

		public ChainIterator(List list) {
			this.items = new LinkedList();
			this.index = 0;
			// Starting on the empty node makes the first advance open the first source.
			this.current = EmptyNode.getInstance();
			
			for(Iterator i = list.iterator(); i.hasNext();) items.add((Iterable) i.next());
		}

		public final boolean hasNext() {
			advance();
			return current.hasNext();
		}

		public final Object next() {
			advance();
			return current.next();
		}

		private void advance() {
			// Loops so that empty sources are skipped; once all are used, current stays exhausted
			// and hasNext reports false.
			for(; !current.hasNext() && index < items.size();) current = ((Iterable) items.get(index++)).iterator();
		}

		public final void remove() {
			// Acts on the current source, which a hasNext call may already have moved on to the
			// next one.
			current.remove();
		}
	}
	
	private ChainedIterable addSources(Iterable ... sources) {
		for(Iterable source : sources) this.sources.add(source);
		return this;
	}

	public final Iterator iterator() {
		return new ChainIterator(sources);
	}
}
