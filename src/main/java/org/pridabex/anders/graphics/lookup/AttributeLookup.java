/*
 * Chooses a factory by a node attribute, "class" in the public constructor, and delegates creation
 * to it; when no factory matches, it returns null.
 */
package org.pridabex.anders.graphics.lookup;

import java.util.Map;

import org.pridabex.model.Node;
import org.pridabex.common.api.Factory;
import org.pridabex.util.DocumentUtil;

public final class AttributeLookup implements Factory {
    private Map handlers;
    private String attributeName;

    public AttributeLookup(Map handlers) {
        this(handlers, "class");
    }

    @Override
    public final Object create(Node node) {
        String name = DocumentUtil.getString(node, attributeName, null);
        Factory update = (Factory) handlers.get(name);
        return update == null ? null : update.create(node);
    }

    private AttributeLookup(Map handlers, String attributeName) {
        this.handlers = handlers;
        this.attributeName = attributeName;
    }
}
