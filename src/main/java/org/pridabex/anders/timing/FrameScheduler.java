/*
 * Runs callbacks on a background thread, started in the constructor, at times given by per-task
 * time functions read against system uptime. Each task's due time is now plus its delay. After the
 * task runs, the same function gives its next due time, so the task repeats every delay ms until
 * that function returns a time in the past. Callbacks that expose Expirable are wrapped so that
 * expiry ends their task. The worker waits under the lock, scans outside it and runs due callbacks
 * last, outside the lock.
 */
package org.pridabex.anders.timing;

import android.os.SystemClock;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pridabex.anders.base.ListBuffer;
import org.pridabex.common.api.Expirable;
import org.pridabex.core.api.Getter;
import org.pridabex.util.Adapters;

public final class FrameScheduler implements Runnable{
	private final class ScheduledTask implements Runnable, TimeFunction{
		public Runnable callback;
		public TimeFunction timeFunction;
		public long dueTime;
		
		public ScheduledTask(Runnable callback, TimeFunction timeFunction){
			this.callback = callback;
			this.timeFunction = timeFunction;
			// Due time at creation is now plus delay: a delay of 16 at uptime 1000 gives 1016.
			dueTime = timeFunction.apply((Long) clock.get());
		}
		
		public final void run(){
			callback.run();
		}

		public final long apply(long time) {
			return timeFunction.apply(time);
		}
	}
	
	private final static class UptimeClock implements Getter{
		public final Object get() {
			return SystemClock.uptimeMillis(); 
		}
	}
	
	public static interface TimeFunction{
		public long apply(long time);
	}
	Getter clock;
	private ListBuffer tasks = new ListBuffer(new LinkedList());
	private boolean paused = false, stopped = false;
	/**
	 * 0 means a task was added and the wait should be skipped. -1 means a pass is in progress.
	 */
	private long nextTime;
	
	private FrameScheduler(Getter clock){
		this.clock = clock;
		new Thread(this).start();
	}
	
	public FrameScheduler(){
		this(new UptimeClock());
	}
	
	public final void schedule(int delay, Runnable callback){
		Expirable pausable = (Expirable) Adapters.adapt(Expirable.class, callback);
		OffsetTimeFunction offset = new OffsetTimeFunction(delay);
		if(pausable == null)
			enqueue(callback, offset);
		else
			enqueue(callback, new PausableTimeFunction(offset, pausable));
	}
	
	private synchronized void enqueue(Runnable callback, TimeFunction timeFunction){
		tasks.add(new ScheduledTask(callback, timeFunction));
		// Clearing nextTime makes the worker rescan at once instead of sleeping toward an older
		// due time.
		nextTime = 0;
		notify();
	}

	public final void run() {
		while (!stopped) {
			synchronized (this) {
				try {
					// Polls every 100 ms while paused or empty. Notifications from enqueue or
					// resume wake it sooner.
					while (paused || tasks.items.size() == 0)
						wait(100);
					long t = now();
					if (nextTime > t)
						wait(nextTime - t);
					nextTime = -1;
				} catch (InterruptedException e) {
				}
			}
			List tasks = this.tasks.acquire();
			// A set, so the same callback due twice in one pass runs once.
			Set callbacks = new HashSet();
			boolean first = true;
			long next = 0;
			long t = now();
			for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
				ScheduledTask r = (ScheduledTask) iter.next();
				if (r.dueTime <= t) {
					callbacks.add(r.callback);
					// A task run at 1020 with a 16 ms delay is next due at 1036. With a negative
					// delay, the new due time falls below t and the task is dropped.
					r.dueTime = r.timeFunction.apply(t);
					// a next due time in the past ends the task
					if(r.dueTime < t){
						iter.remove();
						continue;
					}
				}
				// next ends as the earliest due time among the tasks kept.
				if (first || next > r.dueTime) {
					next = r.dueTime;
					first = false;
				}
			}
			this.tasks.release(tasks);
			synchronized (this) {
				// A reset by enqueue during this pass is kept.
				if (nextTime != 0 && !first)
					nextTime = next;
			}
			// Running callbacks after the lock is released lets them call schedule without waiting
			// on the worker.
			for (Iterator iter = callbacks.iterator(); iter.hasNext();)
				((Runnable) iter.next()).run();
		}
	}
	

	private long now(){
		return (Long) clock.get();
	}

	public final synchronized void resume() {
		paused = false;
		notify();
	}

	/**
	 * Takes effect at the start of the next loop, so a pass already underway still runs its
	 * callbacks.
	 */
	public final void pause() {
		paused = true;
	}
}
