/*
 * One check, isExpired, telling a caller whether the object is done.
 */
package org.pridabex.common.api;

public interface Expirable {
	boolean isExpired();
}
