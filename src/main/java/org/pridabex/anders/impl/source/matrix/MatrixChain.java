/*
 * Combines the matrices of several Getters, added through addSource, into one Matrix each time get
 * is called.
 */
package org.pridabex.anders.impl.source.matrix;

import android.graphics.Matrix;

import java.util.LinkedList;
import java.util.List;

import org.pridabex.anders.callback.tag.MovieClipTag;
import org.pridabex.core.api.Getter;

public final class MatrixChain implements MovieClipTag {
	private Matrix result;
	private List items;

	public MatrixChain() {
		items = new LinkedList();
	}

	// Concatenates the non-null matrices in order; null when there are none.
	@Override
	public final Object get() {
		Matrix r = null;
		for (Getter i : (List<Getter>) items) {
			Matrix m = (Matrix) i.get();
			if (m != null) {
				if (r == null)
					r = new Matrix();
				// postConcat applies each later matrix after the earlier ones. A fresh Matrix is
				// built on every call, so a returned matrix is never changed by a later call.
				r.postConcat(m);
			}
		}
		result = r;
		return r;
	}

	public final void addSource(Getter source) {
		items.add(source);
	}
}
