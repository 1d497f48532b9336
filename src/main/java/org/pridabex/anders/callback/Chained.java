/*
 * Declares a link to a parent object, which ChainLookup follows when walking wrapper chains.
 */
package org.pridabex.anders.callback;

public interface Chained {
	Object getParent();
}
