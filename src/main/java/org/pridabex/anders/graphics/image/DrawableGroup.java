/*
 * A sprite made of child sprites that are all drawn at the group's own origin. GroupFactory
 * creates it from a node: each child node is wrapped so that the parent's attributes act as its
 * defaults, then handed to the shared resolver factory. The group's extent is the empty node and
 * is not computed from the children.
 */
package org.pridabex.anders.graphics.image;

import android.graphics.Canvas;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.Sprite;
import org.pridabex.anders.scene.EmptyNode;
import org.pridabex.anders.graphics.style.StyledNodeWrapper;
import org.pridabex.anders.inflate.DrawableInflater;
import org.pridabex.anders.render.BitmapCache;
import org.pridabex.model.Node;
import org.pridabex.common.api.Factory;

public final class DrawableGroup implements Sprite {
    private Dimensions extent;
    private List children;

    @Override
    public final void draw(Canvas canvas, float left, float top) {
        Sprite drawable;
        // The loop's update step draws each child in list order at the same left and top, so later
        // children paint over earlier ones.
        for (Iterator iterator = children.iterator(); iterator.hasNext(); drawable.draw(canvas, left, top))
            drawable = (Sprite) iterator.next();
    }

    @Override
    public final Dimensions getDimensions() {
        return extent;
    }

    private DrawableGroup(Factory resolver, Node node) {
        // The extent is not derived from the children.
        extent = EmptyNode.getInstance();
        children = new LinkedList();
        // Each child inherits the group's attributes as defaults.
        for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext(); children.add(resolver.create(new StyledNodeWrapper((Node) iterator.next(), node))))
            ;
    }

    public static final class GroupFactory extends DrawableInflater.BaseInflater {
        private Factory nodeFactory;

        @Override
        public final Object create(Node node) {
            // The factory passes its resolver to each group, which uses it to build every child
            // node in turn.
            return new DrawableGroup(nodeFactory, node);
        }

        public GroupFactory(BitmapCache resources, Factory nodeFactory) {
            super(resources);
            this.nodeFactory = nodeFactory;
        }
    }
}
