/*
 * Plays a fixed array of frames. On each getSprite call a Getter counter yields an Integer
 * position, and the frame at that index is returned. By default a non-looping CyclicCounter sized
 * to the frame count drives it. The nested factory builds the frames from the node's frame
 * children and picks a looping counter when the cursor child asks for one.
 */
package org.pridabex.anders.impl.frame;

import java.util.LinkedList;
import java.util.List;

import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.scene.EmptyNode;
import org.pridabex.anders.impl.source.counter.CyclicCounter;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.common.api.Factory;
import org.pridabex.core.api.Getter;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;
import org.pridabex.util.StringUtil;

public final class FrameSequenceSource extends Wrapper implements MovieClipHost {
	private Getter counter;

	public FrameSequenceSource(Sprite... frames) {
		this(new CyclicCounter(frames.length, false), frames);
	}

	public FrameSequenceSource(Getter c, Sprite... frames) {
		super(frames);
		counter = c;
	}

	// Out-of-range positions give no frame, except Integer.MIN_VALUE which gives the empty node.
	@Override
	public final Sprite getSprite() {
		// The counter must return an Integer or null. With three frames, positions 0 to 2 give
		// frames, while 3 or -1 give null.
		Integer pos = (Integer) counter.get();
		return pos == null ? null
				: pos < ((Sprite[]) value).length && pos >= 0 ? ((Sprite[]) value)[pos]
						: pos == Integer.MIN_VALUE ? EmptyNode.getInstance() : null;
	}

	public final static class FrameSequenceSourceFactory implements Factory {
		private Factory inner;

		@Override
		public final Object create(Node source) {
			Sprite[] frames = new Sprite[0];
			Factory inner = this.inner;
			Iterable subSource = source.getChildren("frame");
			List frameList = new LinkedList();
			for (Node i : (Iterable<Node>) subSource)
				frameList.add(inner.create(i));
			// The typed empty array makes toArray return a Sprite[]. With no frame children the
			// array stays empty, so every position falls out of range.
			frames = (Sprite[]) frameList.toArray(frames);
			Node cursor = source.getChild("cursor");
			boolean loop = false;
			if (cursor != null) {
				String loopText = StringUtil.trim(DocumentUtil.getString(cursor, "loop", null));
				// Only the text true turns looping on, in any case and with surrounding whitespace
				// trimmed. A missing cursor or loop attribute leaves it off.
				loop = loopText != null && loopText.equalsIgnoreCase("true");
			}
			return loop ? new FrameSequenceSource(new CyclicCounter(frames.length, true), frames) : new FrameSequenceSource(frames);
		}

		public FrameSequenceSourceFactory(Factory i) {
			inner = i;
		}
	}
}
