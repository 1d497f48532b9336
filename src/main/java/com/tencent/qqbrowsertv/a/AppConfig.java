package com.tencent.qqbrowsertv.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.qqbrowsertv.util.ObjectPools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registry of reply targets and the app's thread hub. A target registered under an id gets each
 * runTask call for that id as a call of its own (usually private) onEvent(int, Object[]), on the
 * thread the ExecutionMode names.
 */
public final class AppConfig
{
	public enum ExecutionMode
	{
		/** On a worker of the shared executor. */
		ASYNC,
		/** On the main thread. */
		MAIN,
		/** On this registry's one worker, in call order. */
		SINGLE
	}

	/** Ids of targets and of requests come from one counter, so they never clash. */
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private static final AtomicInteger threadCount = new AtomicInteger(1);
	private static final Map<Class, Method> eventMethods = new ConcurrentHashMap<Class, Method>();
	private static Handler mainHandler;
	private static TaskExecutor executor;

	private final Map<Integer, Object> targets = new ConcurrentHashMap<Integer, Object>();
	private final ObjectPools.Pool entries = new ObjectPools.SynchronizedPool(new PoolEntryFactory());
	private ExecutorService single;

	/** Registers target under a new id. */
	public final int findTask(Object target)
	{
		int id = nextRequestId();
		targets.put(Integer.valueOf(id), target);
		return id;
	}

	/** Registers target under id, replacing any target it had. */
	public final void postTask(int id, Object target)
	{
		targets.put(Integer.valueOf(id), target);
	}

	public final void cancelTask(int id)
	{
		targets.remove(Integer.valueOf(id));
	}

	/**
	 * Hands args to the target of id. The target is looked up when the call runs, so a target
	 * cancelled in between gets nothing.
	 */
	public final void runTask(int id, ExecutionMode mode, Object... args)
	{
		PoolEntry entry = (PoolEntry)entries.acquire();
		entry.owner = this;
		entry.id = id;
		entry.args = args;
		switch (mode)
		{
			case MAIN:
				getMainHandler().post(entry);
				break;
			case SINGLE:
				getSingle().execute(entry);
				break;
			default:
				getExecutor().execute(entry);
				break;
		}
	}

	public final void shutdown()
	{
		targets.clear();
		synchronized (this)
		{
			if (single != null)
			{
				single.shutdown();
				single = null;
			}
		}
	}

	private synchronized ExecutorService getSingle()
	{
		if (single == null)
		{
			single = Executors.newSingleThreadExecutor(new NamedThreadFactory());
		}
		return single;
	}

	private void deliver(int id, Object[] args)
	{
		Object target = targets.get(Integer.valueOf(id));
		if (target == null)
		{
			return;
		}
		try
		{
			eventMethod(target.getClass()).invoke(target, Integer.valueOf(id), args);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
			{
				throw (RuntimeException)cause;
			}
			if (cause instanceof Error)
			{
				throw (Error)cause;
			}
			throw new RuntimeException(cause);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Method eventMethod(Class type)
	{
		Method method = eventMethods.get(type);
		if (method == null)
		{
			for (Class c = type; c != null && method == null; c = c.getSuperclass())
			{
				try
				{
					method = c.getDeclaredMethod("onEvent", int.class, Object[].class);
				}
				catch (NoSuchMethodException e)
				{
					// look in the superclass
				}
			}
			if (method == null)
			{
				throw new IllegalArgumentException(type.getName() + " has no onEvent(int, Object[])");
			}
			method.setAccessible(true);
			eventMethods.put(type, method);
		}
		return method;
	}

	public static synchronized Handler getMainHandler()
	{
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper())
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static Handler getHandler()
	{
		return getMainHandler();
	}

	public static void post(Runnable r)
	{
		getMainHandler().post(r);
	}

	/** Runs r at once on the main thread, otherwise posts it there. */
	public static void runOnUiThread(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			post(r);
		}
	}

	public static synchronized TaskExecutor getExecutor()
	{
		if (executor == null)
		{
			executor = new TaskExecutor(TimeUnit.SECONDS, getMainHandler());
		}
		return executor;
	}

	public static int nextRequestId()
	{
		return nextId.getAndIncrement();
	}

	/** Background-priority threads for image decoding. */
	public static PriorityThreadPool.ThreadConfig getExecutorConfig()
	{
		PriorityThreadPool.ThreadConfig config = new PriorityThreadPool.ThreadConfig();
		config.priority = Process.THREAD_PRIORITY_BACKGROUND;
		config.name = "image";
		config.core = 2;
		config.max = 2;
		config.keepAlive = 30000L;
		return config;
	}

	static String nextThreadName()
	{
		return "worker-" + threadCount.getAndIncrement();
	}

	/**
	 * One pooled call of runTask; once run it clears itself and goes back to the pool (cleared
	 * before the release, since a released entry may be taken again at once).
	 */
	static final class PoolEntry implements Runnable
	{
		AppConfig owner;
		int id;
		Object[] args;

		@Override
		public final void run()
		{
			AppConfig registry = owner;
			Object[] a = args;
			owner = null;
			args = null;
			try
			{
				registry.deliver(id, a);
			}
			finally
			{
				registry.entries.release(this);
			}
		}
	}
}
