/*
 * Delivers a Visitor to the ActionTarget behind a node, first by adapting the node itself, then by
 * searching its ancestors through ChainLookup.
 */
package org.pridabex.anders.render;

import org.pridabex.anders.callback.ActionTarget;
import org.pridabex.anders.callback.tag.Visitor;
import org.pridabex.util.Adapters;

public final class Dispatcher {
	public static Object dispatch(Object node, Visitor callback){
		ActionTarget at = (ActionTarget)Adapters.adapt(ActionTarget.class, node);
		if(at != null)
			at.accept(callback);
		else{
			at = (ActionTarget)ChainLookup.findAncestor(ActionTarget.class, node);
			// If neither lookup finds a target, no visit happens and the node is still returned
			// unchanged.
			if(at != null) at.accept(callback);
		}
		return node;
	}
}
