/*
 * Throttles a wrapped frame source. The inner frame is fetched again only when a Long key from the
 * key source advances far enough, and the cached frame is returned in between. The factory reads
 * the interval from the node's interval attribute.
 */
package org.pridabex.anders.impl.frame;

import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.callback.Transformer;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.anders.render.DurationParser;
import org.pridabex.core.api.Getter;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;

public final class IntervalFrameSource extends Wrapper implements MovieClipHost {
	private int interval;
	private Sprite cachedFrame;
	private long lastKey;
	private Getter keySource;

	public IntervalFrameSource(MovieClipHost inner, Getter ks, int i) {
		super(inner);
		keySource = ks;
		interval = i;
	}

	// The frame is refreshed only when the key moves past the interval or into another interval slot.
	@Override
	public final Sprite getSprite() {
		long key = (Long) keySource.get();
		// The interval must be non-zero, because the key is divided by it. Example with interval
		// 100 and lastKey 250: key 280 keeps the cache, and key 310 enters slot 3 and refreshes.
		// lastKey starts at 0, so keys below the interval return null until a refresh happens.
		if (key - lastKey > interval || key / interval != lastKey / interval) {
			lastKey = key;
			cachedFrame = ((MovieClipHost) value).getSprite();
		}
		return cachedFrame;
	}

	public final static class IntervalFrameSourceFactory implements Transformer {
		private Getter keySource;

		@Override
		public final Object apply(Object s, Node source) {
			return new IntervalFrameSource((MovieClipHost) s, keySource, DurationParser.parseDuration(DocumentUtil.getString(source, "interval", ""), 100));
		}

		public IntervalFrameSourceFactory(Getter ks) {
			keySource = ks;
		}
	}
}
