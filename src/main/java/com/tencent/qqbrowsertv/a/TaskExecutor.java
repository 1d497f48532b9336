/*
 * A PriorityThreadPool that can find PriorityTasks by id, whether they are still queued or already
 * running. beforeExecute and afterExecute add and remove each PriorityTask in a concurrent queue
 * of running tasks. That queue lets cancelAll and cancelTask reach work that has already left the
 * work queue.
 */
package com.tencent.qqbrowsertv.a;

import android.os.Handler;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor extends PriorityThreadPool
{
	/**
	 * A concurrent queue lets worker threads add and remove entries while the cancel methods
	 * iterate.
	 */
	private final Queue<PriorityTask> runningTasks;

	public TaskExecutor(TimeUnit unit, Handler evictHandler)
	{
		super(5, unit, evictHandler, 10);
		runningTasks = new ConcurrentLinkedQueue<PriorityTask>();
	}

	public final boolean removeQueued(long id)
	{
		Iterator iterator = workQueue.iterator();
		
		while (iterator.hasNext()) {
			Runnable r = (Runnable)iterator.next();
			if ((r instanceof PriorityTask) && ((PriorityTask)r).getId() == id)
			{
				iterator.remove();
				return true;
			}
		}
		
		return false;
	}
	
	public final void cancelAll()
	{
		// Only running tasks are cancelled; queued ones are left alone.
		Iterator iterator = runningTasks.iterator();

		while (iterator.hasNext()) {
			PriorityTask task = (PriorityTask)iterator.next();
			task.cancel();
		}
	}

	public final boolean cancelTask(long id, boolean isQueued)
	{
		Object task = null;
		
		// With isQueued, the queue is searched first; a task found there is only cancelled and
		// stays queued, while removeQueued takes a task out without cancelling it.
		if (isQueued) {
			Iterator it = workQueue.iterator();

			while (it.hasNext()) {
				Runnable r = (Runnable)it.next();
				if ((r instanceof PriorityTask) && ((PriorityTask)r).getId() == id) {
					task = (PriorityTask)r;
					break;
				}
			}
		}

		// not found among queued tasks: look among the running ones
		if (task == null) {
			Iterator it = runningTasks.iterator();
			
			while (it.hasNext()) {
				PriorityTask pt = (PriorityTask)it.next();
				if (pt.getId() == id) {
					task = pt;
					break;
				}
			}
		}

		if (task != null) {
			((PriorityTask)task).cancel();
			return true;
		}

		return false;
	}
	
	@Override
	protected final void beforeExecute(Thread t, Runnable r)
	{
		if (r instanceof PriorityTask) {
			runningTasks.offer((PriorityTask)r);
		}
		
		super.beforeExecute(t, r);
	}

	@Override
	protected final void afterExecute(Runnable r, Throwable t)
	{
		if (r instanceof PriorityTask) {
			runningTasks.remove(r);
		}
		
		super.afterExecute(r, t);
	}

	public interface PriorityTask extends Runnable
	{
		public abstract long getId();

		public abstract void cancel();
	}
}
