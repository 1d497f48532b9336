package org.pridabex.anders.impl.source.counter;

import org.pridabex.core.api.Getter;

public final class CyclicCounter implements Getter {
	private int count;
	private int max;
	private boolean loop;

	/**
	 * i is the number of positions. With 3 and no loop it gives 0, 1, 2, then -1 forever.
	 */
	public CyclicCounter(int i, boolean b) {
		count = i;
		loop = b;
	}

	// Once past the last position: restarts at 0 when looping, else gives -1.
	@Override
	public final Object get() {
		boolean exhausted = count < max + 1;
		if (exhausted && loop)
			max = 0;
		else
			exhausted = exhausted && true;
		return exhausted && !loop ? -1 : max++;
	}
}
