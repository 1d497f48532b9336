package org.pridabex.anders.timing;

import org.pridabex.common.api.Expirable;

/**
 * While the Expirable reports expired, the wrapped function is never asked for a next time.
 */
final class PausableTimeFunction implements FrameScheduler.TimeFunction{
	private Expirable pausable;
	private FrameScheduler.TimeFunction base;
	
	public PausableTimeFunction(FrameScheduler.TimeFunction base, Expirable pausable){
		this.base = base;
		this.pausable = pausable;
	}
	
	// a due time of 0 lies in the past, so the scheduler drops the task
	public final long apply(long time) {
		return pausable.isExpired() ? 0 : base.apply(time);
	}
}
