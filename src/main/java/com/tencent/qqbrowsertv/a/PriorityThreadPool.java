package com.tencent.qqbrowsertv.a;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool whose threads are named by NamedThreadFactory, or, when built from a ThreadConfig, run at
 * the config's priority through PriorityThread. Tasks the pool rejects are posted to the handler.
 */
public class PriorityThreadPool extends ThreadPoolExecutor
{
	protected final BlockingQueue<Runnable> workQueue;

	public PriorityThreadPool(int corePoolSize, TimeUnit unit, final Handler evictHandler, int maximumPoolSize)
	{
		super(corePoolSize, maximumPoolSize, 1L, unit, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory(), new RejectedExecutionHandler()
				{
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
					{
						evictHandler.post(r);
					}
				});
		this.workQueue = getQueue();
	}

	public PriorityThreadPool(final ThreadConfig config)
	{
		super(config.core, config.max, config.keepAlive, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
				{
					private final AtomicInteger count = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r)
					{
						return new PriorityThread(config, r, config.name + "-" + count.getAndIncrement());
					}
				});
		this.workQueue = getQueue();
	}

	public static final class ThreadConfig
	{
		/** An android.os.Process thread priority. */
		public int priority;
		public String name;
		public int core;
		public int max;
		/** Milliseconds an idle thread above core is kept. */
		public long keepAlive;
	}
}
