/*
 * Builds an object from a model Node, such as a parsed element.
 */
package org.pridabex.common.api;

import org.pridabex.model.Node;

public interface Factory {
	Object create(Node node);
}
