package org.pridabex.anders.graphics.style;

import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.node.iterate.ChainedIterable;
import org.pridabex.node.model.Attribute;
import org.pridabex.node.model.Defaults;
import org.pridabex.node.model.Node;

/**
 * A node whose own attributes take precedence over the given defaults; everything else is passed
 * straight to the wrapped node.
 */
public final class StyledNodeWrapper extends Wrapper implements Node {
    private Defaults styles;

    @Override
    public final String getName() {
        return ((Node) value).getName();
    }

    @Override
    public final Object getValue() {
        return ((Node) value).getValue();
    }

    @Override
    public final Attribute getAttribute(String s) {
        // Never falls back to the defaults; only findAttribute and getAttributes see them.
        return ((Node) value).getAttribute(s);
    }

    @Override
    public final Iterable getChildren(String s) {
        return ((Node) value).getChildren(s);
    }

    @Override
    public final Node getChild(String s) {
        return ((Node) value).getChild(s);
    }

    @Override
    public final Node getChildElement(String s) {
        return ((Node) value).getChildElement(s);
    }

    @Override
    public final Iterable getAttributes() {
        // The node's own attributes come first, followed by the defaults.
        return new ChainedIterable(((Node) value).getAttributes(), styles.getAttributes());
    }

    @Override
    public final void assignValue(Object v) {
        ((Node) value).assignValue(v);
    }

    @Override
    public final Attribute findAttribute(String s) {
        // Defaults are consulted only when the node itself has no such attribute.
        Attribute attr = ((Node) value).findAttribute(s);
        if (attr == null)
            return styles.findAttribute(s);
        else return attr;
    }

    @Override
    public final Iterable getAllChildren() {
        return ((Node) value).getAllChildren();
    }

    public StyledNodeWrapper(Node node, Defaults styles) {
        super(node);
        this.styles = styles;
    }
}
