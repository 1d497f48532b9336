/*
 * Pools that reuse objects and fall back to a PoolFactory when they have none to hand out.
 * SynchronizedPool holds up to eight released objects in a list guarded by a lock, and calls
 * recycle on Recyclable objects when they are released. AtomicPool holds at most one object in an
 * atomic slot and takes no lock. Neither pool checks where a released object came from, or whether
 * it was released twice.
 */
package com.tencent.qqbrowsertv.util;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

public final class ObjectPools {
	public interface PoolFactory {
		Object create();
	}

	public interface Pool {
		Object acquire();

		void release(Object object);
	}

	public interface Recyclable {
		void recycle();
	}

	public static final class SynchronizedPool implements Pool {
		private final int maxSize;
		private final LinkedList items;
		private final PoolFactory factory;

		public SynchronizedPool(PoolFactory factory) {
			this.factory = factory;
			this.maxSize = 8;
			this.items = new LinkedList();
		}

		@Override
		public Object acquire() {
			Object result;
			synchronized (items) {
				// Taking from the front, where release also adds, makes the pool last-in,
				// first-out.
				result = items.pollFirst();
			}
			if (result == null) {
				// The factory is called outside the lock, so creating an object does not block
				// other threads.
				result = factory.create();
			}
			return result;
		}

		@Override
		public void release(Object object) {

			// recycle runs on every released object, including ones dropped because the pool is
			// full, and before it enters the pool, where another thread can acquire it.
			if (object instanceof Recyclable) {
				((Recyclable) object).recycle();
			}
			synchronized (items) {
				if (items.size() < maxSize) {
					items.addFirst(object);
				}
			}
			return;
		}

	}

	static final class AtomicPool implements Pool {
		private final PoolFactory factory;
		private final AtomicReference slot;

		public AtomicPool(PoolFactory factory) {
			this.factory = factory;
			this.slot = new AtomicReference();
		}

		@Override
		public Object acquire() {

			// Emptying the slot atomically means two threads can never receive the same pooled
			// object.
			Object result = slot.getAndSet(null);
			if (result == null) {
				result = factory.create();
			}
			return result;
		}

		@Override
		public void release(Object instance) {
			// If the slot is already taken, the released object is simply dropped and left to the
			// garbage collector.
			slot.compareAndSet(null, instance);
			return;
		}

	}
}
