package org.pridabex.anders;

import org.pridabex.core.api.Getter;

/**
 * What inflated sprites need from the engine.
 */
public interface Environment {
	/**
	 * Gives the current time in milliseconds as a Long.
	 */
	Getter getClock();
}
