/*
 * Forwards width and height reads unchanged to the wrapped Dimensions on every call, so any change
 * in the wrapped object shows through at once.
 */
package org.pridabex.anders.impl.position;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.wrap.Wrapper;

public final class ForwardingPosition extends Wrapper implements Dimensions {
	public ForwardingPosition(Dimensions inner) {
		super(inner);
	}

	@Override
	public final float getWidth() {
		return ((Dimensions) value).getWidth();
	}

	@Override
	public final float getHeight() {
		return ((Dimensions) value).getHeight();
	}
}
