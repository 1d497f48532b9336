/*
 * Creates an object with the wrapped factory and then restyles it. When the node has a "style"
 * string, that string is parsed into an attribute node. Each transformer registered under one of
 * its attribute names then rewrites the result in turn.
 */
package org.pridabex.anders.graphics.lookup;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.pridabex.anders.callback.Transformer;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.anders.render.StyleSet;
import org.pridabex.model.Attribute;
import org.pridabex.model.Node;
import org.pridabex.common.api.Factory;
import org.pridabex.util.DocumentUtil;

public final class StyleLookup extends Wrapper implements Factory {
    private Map handlersByName;

    @Override
    public final Object create(Node node) {
        Object result;
        String s = DocumentUtil.getString(node, "style", null);
        Node styleAttrs;
        if (s != null)
            styleAttrs = StyleSet.parse(s);
        else styleAttrs = null;

        // The base object is created even when there is no style.
        result = ((Factory) value).create(node);
        if (styleAttrs != null) {
            // The set keeps first-seen order and drops repeats, so a transformer registered under
            // several matching names runs only once.
            LinkedHashSet set = new LinkedHashSet();
            for (Iterator iterator = styleAttrs.getAttributes().iterator(); iterator.hasNext(); ) {
                Attribute attr = (Attribute) iterator.next();
                String name = attr.getName();
                Transformer style = (Transformer) handlersByName.get(name);
                if (style != null)
                    set.add(style);
            }

            // Each transformer receives the previous result together with the parsed style node,
            // not the original node.
            for (Iterator iterator1 = set.iterator(); iterator1.hasNext(); result = ((Transformer) iterator1.next()).apply(result, styleAttrs));
        }

        return result;
    }

    public StyleLookup(Factory resolver, Map handlersByName) {
        super(resolver);
        this.handlersByName = handlersByName;
    }
}
