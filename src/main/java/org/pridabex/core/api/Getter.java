/*
 * A keyless value source; Engine's clock hands out the time through it.
 */
package org.pridabex.core.api;

public interface Getter {
	Object get();
}
