/*
 * Declares an object that accepts a Visitor, which Dispatcher uses to deliver callbacks.
 */
package org.pridabex.anders.callback;

import org.pridabex.anders.callback.tag.Visitor;

public interface ActionTarget {
	void accept(Visitor visitor);
}
