/*
 * Builds sprites and movie clips by name. The name is looked up in the Getter of tag nodes, and a
 * found Node is inflated by a DrawableInflater as a "frame" or a "movieclip". The inflater is
 * created once from the engine and its loader. Unknown names return null and nothing is inflated.
 */
package org.pridabex.anders.render;

import org.pridabex.anders.Engine;
import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.inflate.DrawableInflater;
import org.pridabex.model.Node;
import org.pridabex.model.Getter;

public final class SpriteLookup {

	private DrawableInflater frames;
	private Getter tags;
	public SpriteLookup(Engine anders, Getter tags) {
		super();
		frames = new DrawableInflater(anders, anders.getLoader());
		this.tags = tags;
	}
	
	public final Sprite getFrame(String name){
		Object o = tags.get(name);
		Sprite sprite = null;
		if(o != null)
			sprite = (Sprite)frames.inflate("frame", (Node)o);
		return sprite;
	}
	
	public final MovieClipHost getMovieClip(String name){
		Object o = tags.get(name);
		MovieClipHost movieClip = null;
		if(o != null)
			movieClip = (MovieClipHost)frames.inflate("movieclip", (Node)o);
		return movieClip;
	}

}
