/*
 * Declares an object exposing a Sprite; SpriteLookup returns one for each movie clip name.
 */
package org.pridabex.anders.callback;

public interface MovieClipHost {
	Sprite getSprite();
}
