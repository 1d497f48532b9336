/*
 * Unchecked exception that wraps a cause and takes over the cause's stack trace as its own.
 */
package org.pridabex.error;

public final class WrappedRuntimeException extends RuntimeException {
	public WrappedRuntimeException() {}
	
	public WrappedRuntimeException(Throwable e) {
		super(e); setStackTrace(e.getStackTrace());
	}
}
