/*
 * A thread that sets its own Android priority from its ThreadConfig as it starts, then runs the
 * given command.
 */
package com.tencent.qqbrowsertv.a;

final class PriorityThread extends Thread
{
	final PriorityThreadPool.ThreadConfig config;

	PriorityThread(PriorityThreadPool.ThreadConfig config, Runnable command, String name)
	{
		super(command, name);
		this.config = config;
	}

	@Override
	public final void run()
	{
		android.os.Process.setThreadPriority(config.priority);
		super.run();
	}
}
