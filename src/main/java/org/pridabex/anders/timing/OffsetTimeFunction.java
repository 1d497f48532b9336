/*
 * Adds a fixed offset to a time, giving each task its repeat interval.
 */
package org.pridabex.anders.timing;

final class OffsetTimeFunction implements FrameScheduler.TimeFunction{
	private int offset;
	
	public OffsetTimeFunction(int offset){
		this.offset = offset;
	}
	
	public final long apply(long time) {
		return offset + time;
	}
}
