/*
 * Declares an object that reports its width and height through a Dimensions instance.
 */
package org.pridabex.anders.callback;

public interface Transformable {
	Dimensions getDimensions();
}
