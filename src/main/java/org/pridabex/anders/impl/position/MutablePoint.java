/*
 * Holds a point whose x is exposed as width and y as height. The setters, which also serve the
 * dimensions-listener role, overwrite the stored values. The no-argument constructor starts at 0,
 * 0.
 */
package org.pridabex.anders.impl.position;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.tag.DimensionsTag;

public final class MutablePoint implements DimensionsTag, Dimensions.DimensionsListener {
	private float x, y;

	public MutablePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public MutablePoint() {
	}

	@Override
	public final void setWidth(float width) {
		this.x = width;
	}

	@Override
	public final void setHeight(float height) {
		this.y = height;
	}

	@Override
	public final float getWidth() {
		return x;
	}

	@Override
	public final float getHeight() {
		return y;
	}
}
