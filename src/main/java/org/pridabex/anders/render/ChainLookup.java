/*
 * Walks from an object up through Chained parents until one is an instance of the wanted class,
 * returning it cast, or null otherwise.
 */
package org.pridabex.anders.render;

import org.pridabex.anders.callback.Chained;
import org.pridabex.util.Adapters;

public final class ChainLookup{
	public static Object findAncestor(Class cls, Object from){
		Object o = from;
		Object bingo = null;
		while(o != null){
			if(cls.isInstance(o)){
				bingo = cls.cast(o);
				break;
			}else if(o instanceof Chained){
				o = ((Chained)o).getParent();
			}else if((bingo = Adapters.adapt(cls, o)) != null){
				break;
			}else break;
		}
		return bingo;
	}
}
