/*
 * Wraps a drawer so that each draw is shifted by a fixed offset read from a node. The offset is
 * either the negated "anchor" point or the "left"/"top" attributes. AnchorFactory builds the
 * wrapper from the node first and then sets the wrapped drawer through setValue, so draw works
 * only after that second step.
 */
package org.pridabex.anders.graphics.anchor;

import android.graphics.Canvas;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.callback.Drawer;
import org.pridabex.anders.callback.Transformer;
import org.pridabex.anders.scene.EmptyNode;
import org.pridabex.anders.impl.position.MutablePoint;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.model.Node;
import org.pridabex.util.DocumentUtil;
import org.pridabex.util.Numbers;

public final class AnchoredDrawable extends Wrapper implements Drawer {
    private Dimensions anchorOffset;

    @Override
    public final void draw(Canvas canvas, float left, float top) {
        ((Drawer) value).draw(canvas, left + anchorOffset.getWidth(), top + anchorOffset.getHeight());
    }

    private AnchoredDrawable(Node node) {
        // The wrapped value starts as the empty node; AnchorFactory replaces it with the real
        // drawer.
        super(EmptyNode.getInstance());
        String anchor = DocumentUtil.getString(node, "anchor", null);
        if (anchor != null) {
            // An anchor point "x,y" shifts the drawing back by that point.
            String[] coordinates = anchor.split(",");
            // An anchor of "10,4" gives an offset of (-10,-4), so a draw at (50,50) lands at
            // (40,46); an anchor without exactly two parts, such as "5" or "1,2,3", gives no
            // shift.
            if (coordinates.length == 2)
                anchorOffset = new MutablePoint(-Numbers.parseFloat(coordinates[0], 0.0F), -Numbers.parseFloat(coordinates[1], 0.0F));
            else
                anchorOffset = new MutablePoint(0.0F, 0.0F);
        } else {
            // Without an anchor, left and top move the drawing forward, with 0 passed as the
            // fallback for each value.
            anchorOffset = new MutablePoint(Numbers.parseFloat(DocumentUtil.getString(node, "left", null), 0.0F), Numbers.parseFloat(DocumentUtil.getString(node, "top", null), 0.0F));
        }
    }

    public static final class AnchorFactory implements Transformer {
        @Override
        public final Object apply(Object value, Node node) {
            Drawer drawer = (Drawer) value;
            AnchoredDrawable nd = new AnchoredDrawable(node);
            nd.setValue(drawer);
            return nd;
        }
    }
}
