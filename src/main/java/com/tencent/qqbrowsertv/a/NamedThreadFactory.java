package com.tencent.qqbrowsertv.a;

import java.util.concurrent.ThreadFactory;

/**
 * Names each new thread with the value AppConfig.nextThreadName returns and sets no priority.
 */
final class NamedThreadFactory implements ThreadFactory
{
	@Override
	public final Thread newThread(Runnable runnable)
	{
		return new Thread(runnable, AppConfig.nextThreadName());
	}
}
