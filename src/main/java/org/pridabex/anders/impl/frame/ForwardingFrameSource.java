/*
 * Passes every getSprite call straight to the wrapped frame source and adds no behaviour of its
 * own.
 */
package org.pridabex.anders.impl.frame;

import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.wrap.Wrapper;

public final class ForwardingFrameSource extends Wrapper implements MovieClipHost {
	public ForwardingFrameSource(MovieClipHost inner) {
		super(inner);
	}

	@Override
	public final Sprite getSprite() {
		return ((MovieClipHost) value).getSprite();
	}
}
