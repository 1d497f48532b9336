/*
 * Combines Drawer and Transformable, so one object both draws itself and reports its dimensions.
 */
package org.pridabex.anders.callback;

public interface Sprite extends Drawer, Transformable{
	
}
