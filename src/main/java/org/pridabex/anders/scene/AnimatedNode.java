/*
 * Draws the sprite that a forwarding timeline yields at draw time, shifted by the bounds' top-left
 * offset. The child is fetched again only inside draw, so getDimensions and isExpired report the
 * state as of the last draw. The node's own size sits behind a forwarding animator, and the first
 * set call creates a MutablePoint for it. animate swaps an anchored position into the top-left
 * offset, while ParentOffset reports and sets the far edge as the offset plus the child's size.
 */
package org.pridabex.anders.scene;

import android.graphics.Canvas;

import org.pridabex.anders.base.Gravity;
import org.pridabex.anders.callback.ActionTarget;
import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.Drawer;
import org.pridabex.anders.callback.MovieClipHost;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.callback.Transformable;
import org.pridabex.anders.callback.tag.DimensionsTag;
import org.pridabex.anders.callback.tag.Visitor;
import org.pridabex.anders.render.ChainLookup;
import org.pridabex.anders.render.Dispatcher;
import org.pridabex.anders.impl.frame.ForwardingFrameSource;
import org.pridabex.anders.impl.frame.SingleFrameSource;
import org.pridabex.anders.graphics.common.Bounds;
import org.pridabex.anders.impl.position.AnchoredPosition;
import org.pridabex.anders.impl.position.ForwardingPosition;
import org.pridabex.anders.impl.position.MutablePoint;
import org.pridabex.common.api.Expirable;

/**
 * Draws the sprite its timeline currently yields, shifted by the offset in bounds.topLeft.
 * The animator holds the node's own width and height.
 */
public final class AnimatedNode implements Expirable, DimensionsTag, Drawer, ActionTarget, Transformable{
	/**
	 * Opaque slot for getValue/setValue, with no role in drawing or sizing.
	 */
	private Object value;
	/**
	 * Forwards to EmptyNode at first, so the width and height read 0 until they are set.
	 */
	private ForwardingPosition animator = new ForwardingPosition(EmptyNode.getInstance());
	private Bounds bounds = new Bounds(animator, new ParentOffset());
	private ForwardingFrameSource timeline = new ForwardingFrameSource(EmptyNode.getInstance());
	/**
	 * Starts as EmptyNode rather than null, so a node that has not yet drawn is not expired.
	 */
	private Sprite child = EmptyNode.getInstance();
	
	/**
	 * Far edge equals offset plus child size. With a top-left width of 10 and a child width of 30,
	 * getWidth returns 40, and setWidth(50) gives the child's nearest DimensionsTag a width of 40.
	 */
	private final class ParentOffset implements DimensionsTag{
		public final float getWidth() {
			float parentWidth = bounds.topLeft.getWidth();
			return parentWidth + (child != null ? child.getDimensions().getWidth() : 0);
		}

		public final float getHeight() {
			float parentHeight = bounds.topLeft.getHeight();
			return parentHeight + (child != null ? child.getDimensions().getHeight() : 0);
		}

		public final void setWidth(float width) {
			if(child != null){
				DimensionsTag tag = (DimensionsTag) ChainLookup.findAncestor(DimensionsTag.class, child.getDimensions());
				tag.setWidth(width - bounds.topLeft.getWidth());
			}
		}

		public final void setHeight(float height) {
			if(child != null){
				DimensionsTag tag = (DimensionsTag) ChainLookup.findAncestor(DimensionsTag.class, child.getDimensions());
				tag.setHeight(height - bounds.topLeft.getHeight());
			}
		}
	}
	
	public AnimatedNode(){
	}
	
	/**
	 * The new source takes effect at the next draw, when the child is refreshed.
	 */
	public final void setFrameSource(MovieClipHost movieClip){ timeline.setValue(movieClip);
	}
	
	public AnimatedNode(MovieClipHost movieClip){
		timeline.setValue(movieClip);
	}
	
	/**
	 * A single sprite is turned into a timeline that always yields that sprite.
	 */
	public AnimatedNode(Sprite node){
		this(new SingleFrameSource(node));
	}

	public final Bounds getBounds() {
		return bounds;
	}
	
	/**
	 * Reuses an AnchoredPosition already in the top-left chain, so repeated calls only change the
	 * anchor. The first call installs one built over the animator and this node.
	 */
	public final void animate(Gravity anchor){
		AnchoredPosition anchored = (AnchoredPosition) bounds.topLeft.findInstance(AnchoredPosition.class);
		if(anchored == null){
			anchored = new AnchoredPosition(animator, this);
			bounds.topLeft.setValue(anchored);
		}
		anchored.setAnchor(anchor);
	}

	/**
	 * Falls back to EmptyNode's 0×0 once the last draw found no sprite.
	 */
	public final Dimensions getDimensions() {
		return child != null ? child.getDimensions() : EmptyNode.getInstance();
	}

	public final void draw(Canvas canvas, float x, float y) {
		// Refreshing here is what makes isExpired become true after the timeline stops yielding
		// sprites.
		child = timeline.getSprite();
		if(child != null)
			child.draw(canvas, x + bounds.topLeft.getWidth(), y + bounds.topLeft.getHeight());
	}

	public final float getWidth() {
		return animator.getWidth();
	}

	public final float getHeight() {
		return animator.getHeight();
	}

	// expired once the timeline yields no sprite to draw
	public final boolean isExpired() {
		return child == null;
	}

	/**
	 * When the animator chain holds no DimensionsTag (initially it forwards to EmptyNode), a
	 * MutablePoint replaces its target. Later calls write to that same point.
	 */
	public final void setWidth(float width) {
		DimensionsTag tag = (DimensionsTag) ChainLookup.findAncestor(DimensionsTag.class, animator);
		if(tag == null){
			tag = new MutablePoint();
			animator.setValue(tag);
		}
		tag.setWidth(width);
	}

	public final void setHeight(float height) {
		DimensionsTag tag = (DimensionsTag) ChainLookup.findAncestor(DimensionsTag.class, animator);
		if(tag == null){
			tag = new MutablePoint();
			animator.setValue(tag);
		}
		tag.setHeight(height);
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	/**
	 * EmptyNode yields no sprite, so the next draw sets child to null and the node then reports
	 * itself expired.
	 */
	public final void clearChild() {
		timeline.setValue(EmptyNode.getInstance());
	}

	/**
	 * Visitors reach the timeline, not the sprite drawn last.
	 */
	public final void accept(Visitor visitor) {
		Dispatcher.dispatch(timeline, visitor);
	}
}
