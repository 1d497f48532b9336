/*
 * Builds two factory chains when constructed and hands each inflate request to the chain
 * registered under its key. The "frame" chain is an AttributeLookup over the bitmap factories:
 * plain, clipped, nine-patch and group images, each wrapped so that a "style" attribute can anchor
 * the result. The "movieclip" chain is a StyleLookup over an AttributeLookup of frame-source
 * factories together with the clock-driven time factories. The group and frame-source factories
 * receive the frame chain itself, so nested frames inflate back through the same bitmap factories.
 */
package org.pridabex.anders.inflate;

import java.util.HashMap;
import java.util.Map;

import org.pridabex.anders.Environment;
import org.pridabex.anders.callback.Drawer;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.render.BitmapCache;
import org.pridabex.anders.render.StyleSet;
import org.pridabex.anders.graphics.anchor.AnchoredDrawable;
import org.pridabex.anders.graphics.image.DrawableGroup;
import org.pridabex.anders.graphics.image.ImageDrawable;
import org.pridabex.anders.graphics.image.NinePatchDrawable;
import org.pridabex.anders.graphics.image.RectImageDrawable;
import org.pridabex.anders.impl.frame.DurationFrameSource;
import org.pridabex.anders.impl.frame.FrameSequenceSource;
import org.pridabex.anders.impl.frame.IntervalFrameSource;
import org.pridabex.anders.impl.frame.SingleFrameSource;
import org.pridabex.anders.graphics.common.DrawableWrapper;
import org.pridabex.anders.graphics.lookup.AttributeLookup;
import org.pridabex.anders.graphics.lookup.StyleLookup;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.common.api.Factory;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;

public final class DrawableInflater {
	/**
	 * Top-level chains, keyed by the names accepted by inflate.
	 */
	private Map inflaters;
	private final Map bitmapFactories = new HashMap(); 
	private final Map transformFactories = new HashMap(); 
	private final Map frameFactories = new HashMap(); 
	private final Map timeFactories = new HashMap();
	private Factory frameInflater;
	private Factory movieClipInflater;
	
	/**
	 * Delegates to the wrapped factory and casts its result to Sprite. When the node has a "style"
	 * string, it parses it into a StyleSet, builds an anchored Drawer from it and wraps both.
	 * Without a style, the inner result is returned unchanged.
	 */
	private final static class StyledDrawable extends Wrapper implements Factory{
		public StyledDrawable(Factory inflater){
			super(inflater);
		}
		
		public final Object create(Node scope) {
			Sprite drawable = (Sprite) ((Factory) value).create(scope);
			String style = DocumentUtil.getString(scope, "style", null);
			if(style != null){
				StyleSet styleSet = StyleSet.parse(style);
				Drawer drawer = (Drawer) new AnchoredDrawable.AnchorFactory().apply(drawable, styleSet);
				drawable = new DrawableWrapper(drawer, drawable);
			}
			return drawable;
		}
	}
	
	/**
	 * Gives subclasses access to the BitmapCache that image factories read from.
	 */
	public static abstract class BaseInflater implements Factory{
		protected BitmapCache resources;
		public Map attributes = new HashMap();
		
		public BaseInflater(BitmapCache resources){
			this.resources = resources;
		}
	}

	public DrawableInflater(Environment environment, BitmapCache resources){
		inflaters = new HashMap();
		// The frame chain is built first because the group and frame-source factories below take
		// it as an argument.
		frameInflater = new AttributeLookup(bitmapFactories);
		movieClipInflater = new StyleLookup(new AttributeLookup(frameFactories), timeFactories);
		bitmapFactories.put("bitmap", new StyledDrawable(new ImageDrawable.ImageFactory(resources)));
		bitmapFactories.put("clipped-bitmap", new StyledDrawable(new RectImageDrawable.RectImageFactory(resources)));
		bitmapFactories.put("nine-patch-bitmap", new StyledDrawable(new NinePatchDrawable.NinePatchFactory(resources)));
		bitmapFactories.put("group", new StyledDrawable(new DrawableGroup.GroupFactory(resources, frameInflater)));
		// Both time factories read the same environment clock.
		timeFactories.put("duration", new DurationFrameSource.DurationFrameSourceFactory(environment.getClock()));
		timeFactories.put("interval", new IntervalFrameSource.IntervalFrameSourceFactory(environment.getClock()));
		frameFactories.put("by-frames", new FrameSequenceSource.FrameSequenceSourceFactory(frameInflater));
		frameFactories.put("by-frame", new SingleFrameSource.SingleFrameSourceFactory(frameInflater));
		inflaters.put("frame", frameInflater);
		inflaters.put("movieclip", movieClipInflater);
	}
	
	/**
	 * An unknown key yields null rather than an exception, and the node is passed unchanged to the
	 * chosen chain.
	 */
	public final Object inflate(String key, Node context){
		Factory inflater = (Factory) inflaters.get(key);
		
		return inflater != null ? inflater.create(context) : null;
	}
}
