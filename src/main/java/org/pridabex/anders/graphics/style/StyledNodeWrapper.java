/*
 * A node view whose attribute reads fall back to a second, defaults node. Everything else,
 * including children, names, objects and every write, goes only to the wrapped node.
 */
package org.pridabex.anders.graphics.style;

import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.node.iterate.ChainedIterable;
import org.pridabex.model.Attribute;
import org.pridabex.model.Node;

public final class StyledNodeWrapper extends Wrapper implements Node {
    private Node styles;

    @Override
    public final String getName() {
        return ((Node) value).getName();
    }

    @Override
    public final Object getObject() {
        return ((Node) value).getObject();
    }

    @Override
    public final Attribute addAttribute(String s) {
        // Adds to the wrapped node; the defaults are left as they are.
        return ((Node) value).addAttribute(s);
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
    public final Node addChild(String s) {
        return ((Node) value).addChild(s);
    }

    @Override
    public final Iterable getAttributes() {
        // Own attributes come first and the defaults follow; a name present in both appears twice.
        return new ChainedIterable(((Node) value).getAttributes(), styles.getAttributes());
    }

    @Override
    public final void setObject(Object v) {
        ((Node) value).setObject(v);
    }

    @Override
    public final Attribute getAttribute(String s) {
        Attribute attr = ((Node) value).getAttribute(s);
        // An own attribute overrides the default of the same name.
        if (attr == null)
            return styles.getAttribute(s);
        else return attr;
    }

    @Override
    public final Iterable getChildren() {
        // Children are not inherited from the defaults node.
        return ((Node) value).getChildren();
    }

    public StyledNodeWrapper(Node node, Node styles) {
        super(node);
        this.styles = styles;
    }
}
