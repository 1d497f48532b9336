/*
 * Holds a rectangle as two corner positions and answers whether a point lies inside it. Both axes
 * are checked inclusively, and the corners may be given in either order.
 */
package org.pridabex.anders.graphics.common;

import org.pridabex.anders.callback.Dimensions;
import org.pridabex.anders.scene.EmptyNode;
import org.pridabex.anders.impl.position.ForwardingPosition;

public final class Bounds {
    public ForwardingPosition topLeft;
    private ForwardingPosition bottomRight;

    public final float getMaxY() {
        return bottomRight.getHeight();
    }

    public final boolean contains(float x, float y) {
        // With topLeft (10,20) and bottomRight (0,5), the point (3,7) is inside because 0 <= 3 <=
        // 10 and 5 <= 7 <= 20.
        return isBetween(topLeft.getWidth(), bottomRight.getWidth(), x) && isBetween(topLeft.getHeight(), bottomRight.getHeight(), y);
    }

    // True when x lies between a and b, whichever of the two is larger.
    private static boolean isBetween(float a, float b, float x) {
        boolean result;
        if (a < b)
            result = a <= x && x <= b;
        else
            result = b <= x && x <= a;
        return result;
    }

    public final float getMinY() {
        return topLeft.getHeight();
    }

    /**
     * Both corners start as the empty node until real positions are supplied.
     */
    public Bounds() {
        this(EmptyNode.getInstance(), EmptyNode.getInstance());
    }

    public Bounds(Dimensions topLeft, Dimensions bottomRight) {
        // Each corner is wrapped in a ForwardingPosition, so reads go through to the given
        // Dimensions.
        this(new ForwardingPosition(topLeft), new ForwardingPosition(bottomRight));
    }

    private Bounds(ForwardingPosition topLeft, ForwardingPosition bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }
}
