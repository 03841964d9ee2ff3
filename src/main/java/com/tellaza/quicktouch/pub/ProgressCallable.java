/*
 * Background task that returns T and may report progress through the listener it is given.
 */
package com.tellaza.quicktouch.pub;

public interface ProgressCallable<T> {
	public T call(final IProgressListener pProgreessListener);
}
