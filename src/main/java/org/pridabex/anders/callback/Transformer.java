/*
 * Declares a function that takes a source object and a Node and returns a resulting object.
 */
package org.pridabex.anders.callback;

import org.pridabex.model.Node;

public interface Transformer {
	Object apply(Object source, Node nodes);
}
