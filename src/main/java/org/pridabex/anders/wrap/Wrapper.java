/*
 * Holds a replaceable value and reports it as its Chained parent, so ChainLookup walks from a
 * wrapper into what it wraps.
 */
package org.pridabex.anders.wrap;

import org.pridabex.anders.callback.Chained;
import org.pridabex.anders.render.ChainLookup;

public class Wrapper implements Chained{

	protected Object value;
	public Wrapper(Object object) {
		super();
		this.value = object;
	}
	@Override
	public final Object getParent() {
		return value;
	}
	public void setValue(Object object) {
		value = object;
	}
	
	public final Object findInstance(Class cls){
		// The search starts at the wrapped value, so the wrapper itself is never tested against
		// cls.
		return ChainLookup.findAncestor(cls, value);
	}
}
