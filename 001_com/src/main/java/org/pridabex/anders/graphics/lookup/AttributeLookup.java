package org.pridabex.anders.graphics.lookup;

import java.util.Map;

import org.pridabex.node.model.Node;
import org.pridabex.node.model.Resolver;
import org.pridabex.node.util.NodeAttributes;

public final class AttributeLookup implements Resolver {
    private Map handlers;
    private String attributeName;

    /**
     * Selects the handler by the node's "class" attribute.
     */
    public AttributeLookup(Map handlers) {
        this(handlers, "class");
    }

    /**
     * Any attribute value without a handler resolves to null rather than failing.
     */
    @Override
    public final Object resolve(Node node) {
        String name = NodeAttributes.getString(node, attributeName, null);
        Resolver update = (Resolver) handlers.get(name);
        return update == null ? null : update.resolve(node);
    }

    private AttributeLookup(Map handlers, String attributeName) {
        this.handlers = handlers;
        this.attributeName = attributeName;
    }
}
