/*
 * Shifts a wrapped position so that a sized item is placed by its anchor rather than its top-left
 * corner. Each coordinate read from the wrapped Dimensions has an offset subtracted. The offset
 * depends on the current anchor and on the size, which is read fresh from the Transformable on
 * every call.
 */
package org.pridabex.anders.impl.position;

import org.pridabex.anders.base.Gravity;
import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.Transformable;
import org.pridabex.anders.wrap.Wrapper;

public class AnchoredPosition extends Wrapper implements Dimensions {
	private Transformable size;
	private Gravity anchor = Gravity.TOP_LEFT;

	public AnchoredPosition(Dimensions position, Transformable size) {
		super(position);
		this.size = size;
	}

	@Override
	public final float getWidth() {
		return ((Dimensions) value).getWidth() - applyAnchor(anchor, size.getDimensions().getWidth(), Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public final float getHeight() {
		return ((Dimensions) value).getHeight() - applyAnchor(anchor, size.getDimensions().getHeight(), Gravity.CENTER_VERTICAL);
	}

	// Offset to subtract: half the size when centered, the full size for a right or bottom anchor, else none.
	private static float applyAnchor(Gravity gravity, float scale, Gravity align) {
		// The empty statement keeps the full size as the offset. Example with size 40 at position
		// 100: a centered anchor gives 80, a right-only anchor gives 60, and RIGHT together with
		// LEFT (without the center flag) gives 100.
		if (gravity.contains(align))
			scale /= 2;
		else if (align.equals(Gravity.CENTER_HORIZONTAL) ? gravity.contains(Gravity.RIGHT) && !gravity.contains(Gravity.LEFT) : gravity.contains(Gravity.BOTTOM) && !gravity.contains(Gravity.TOP))
			;
		else
			scale = 0;
		return scale;
	}

	public final void setAnchor(Gravity anchor) {
		this.anchor = anchor;
	}
}
