/*
 * Joins Dimensions getters and the listener's setters into one type that both reports and accepts
 * size.
 */
package org.pridabex.anders.callback.tag;

import org.pridabex.anders.callback.Dimensions;

public interface DimensionsTag extends Dimensions, Dimensions.DimensionsListener{
	
}
