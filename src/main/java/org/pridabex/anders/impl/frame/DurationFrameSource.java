/*
 * Limits how long a wrapped frame source yields frames. getSprite forwards to the inner source
 * until the given duration has passed since its own first call, and returns null after that. The
 * nested factory wraps a source only when the node carries a duration attribute.
 */
package org.pridabex.anders.impl.frame;

import org.pridabex.anders.Clock;
import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.callback.Transformer;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.anders.render.DurationParser;
import org.pridabex.core.api.Getter;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;

public final class DurationFrameSource extends Wrapper implements MovieClipHost {
	private int duration;
	private long startTime = -1;

	public DurationFrameSource(MovieClipHost inner, int duration) {
		super(inner);
		this.duration = duration;
	}

	// The clock starts on the first request; after the duration no frame is given.
	@Override
	public final Sprite getSprite() {
		// The value -1 marks a clock that has not started yet. Example with duration 500 and a
		// first call at 1000: a call at 1499 returns the inner frame, and a call at 1500 returns
		// null.
		if (startTime == -1)
			startTime = Clock.get().now();
		return Clock.get().now() - startTime < duration ? ((MovieClipHost) value).getSprite() : null;
	}

	public final static class DurationFrameSourceFactory implements Transformer {
		private Getter clock;

		@Override
		public final Object apply(Object o, Node source) {
			MovieClipHost s = (MovieClipHost) o;
			String durationText = DocumentUtil.getString(source, "duration", null);
			// Without a duration attribute the incoming source is returned unwrapped.
			return durationText == null ? s : new DurationFrameSource(s, DurationParser.parseDuration(durationText, 0));
		}

		public DurationFrameSourceFactory(Getter clock) {
			this.clock = clock;
		}
	}
}
