/*
 * Delegates get to whichever Getter was last set through setSource or setValue, so the source
 * behind it can be swapped at any time. With a null source it returns null.
 */
package org.pridabex.anders.impl.source;

import org.pridabex.anders.scene.EmptyNode;
import org.pridabex.anders.wrap.Wrapper;
import org.pridabex.core.api.Getter;

public final class SwitchableSource extends Wrapper implements Getter {
	@Override
	public final void setValue(Object value) {
		this.value = (Getter) value;
	}

	public SwitchableSource() {
		super(EmptyNode.getInstance());
	}

	@Override
	public final Object get() {
		return value != null ? ((Getter) value).get() : null;
	}

	public final void setSource(Getter source) {
		value = source;
	}
}
