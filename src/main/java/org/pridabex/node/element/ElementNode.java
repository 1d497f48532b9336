/*
 * Element whose attributes are not stored but looked up by name: each one is a NamedChild view
 * that reads through the Getter and writes through the Setter, both taken from one Accessor. The
 * names to iterate come from a separate Iterable, each turned into a string by StringUtil.valueOf.
 * getAttribute and addAttribute both just build a view, so asking for any name succeeds and adds
 * nothing.
 */
package org.pridabex.node.element;

import java.util.Iterator;

import org.pridabex.model.Attribute;
import org.pridabex.model.Element;
import org.pridabex.model.Getter;
import org.pridabex.model.Setter;
import org.pridabex.model.access.Accessor;
import org.pridabex.util.StringUtil;

public class ElementNode implements Element {
	private ElementNode(Getter resolver, Setter listener, Iterable childItems) {
		this.resolver = resolver;
		this.listener = listener;
		this.childItems = childItems;
	}

	public ElementNode(Accessor resolver, Iterable childItems) {
		this(resolver, resolver, childItems);
	}

	private final class NamedChild implements Attribute {
		private String name;

		public NamedChild(String name) {
			this.name = name;
		}

		public final String getName() {
			return name;
		}

		public final Object getObject() {
			// Reads again on every call, so the value tracks the accessor; null when there is no
			// resolver.
			return resolver != null ? resolver.get(name) : null;
		}

		public final void setObject(Object value) {
			// Writes are dropped when there is no listener.
			if (listener != null) listener.set(name, value);
		}

		public final String toString() {
			return StringUtil.valueOf(getObject());
		}
	}

	Getter resolver;
	Setter listener;
	Iterable childItems;
	
	public final Attribute getAttribute(String name) {
		return new NamedChild(name);
	}

	public final Attribute addAttribute(String name) {
		return new NamedChild(name);
	}

	final class ChildIterator implements Iterator {
		private Iterator delegate;

		public ChildIterator(Iterator delegate) {
			this.delegate = delegate;
		}

		public final boolean hasNext() {
			return delegate.hasNext();
		}

		public final Object next() {
			// Each name becomes a new view, so every iteration produces new objects.
			return new NamedChild(StringUtil.valueOf(delegate.next()));
		}

		public final void remove() {
			delegate.remove();
		}
	}

	public final Iterable getAttributes() {
		return new ChildIterable(this);
	}

	/**
	 * Every element reports this same name, and nothing here changes it.
	 */
	private String defaultName = "root";
	public final String getName() {
		return defaultName;
	}

	/**
	 * The element itself carries no value; only its attributes do.
	 */
	public final Object getObject() {
		return null;
	}

	public final void setObject(Object value) {
	}
}
