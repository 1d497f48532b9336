package com.tencent.mtt.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs posted routines in order. After shutdown() the next post
 * starts a new thread.
 */
public final class RoutineDaemon
{
  private static final RoutineDaemon instance = new RoutineDaemon();
  private ExecutorService executor;

  private RoutineDaemon()
  {
  }

  public static RoutineDaemon getInstance()
  {
    return instance;
  }

  public synchronized void post(Runnable routine)
  {
    if (this.executor == null)
      this.executor = Executors.newSingleThreadExecutor();
    this.executor.execute(routine);
  }

  public synchronized void shutdown()
  {
    if (this.executor != null)
    {
      this.executor.shutdown();
      this.executor = null;
    }
  }
}
