/*
 * Wraps one frame that getSprite returns on every call. The nested factory builds that frame by
 * passing the node's frame child to its inner factory, then wraps the result.
 */
package org.pridabex.anders.impl.frame;

import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.common.api.Factory;
import org.pridabex.model.Node;

public final class SingleFrameSource extends Wrapper implements MovieClipHost {
	public SingleFrameSource(Sprite sprite) {
		super(sprite);
	}

	@Override
	public final Sprite getSprite() {
		return (Sprite) value;
	}

	public final static class SingleFrameSourceFactory implements Factory {
		private Factory inner;

		@Override
		public final Object create(Node source) {
			return new SingleFrameSource((Sprite) inner.create(source.getChild("frame")));
		}

		public SingleFrameSourceFactory(Factory i) {
			inner = i;
		}
	}
}
