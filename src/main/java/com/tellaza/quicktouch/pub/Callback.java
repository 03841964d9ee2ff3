/*
 * Receives one value of type T; the base helpers invoke it on the UI thread.
 */
package com.tellaza.quicktouch.pub;

public interface Callback<T> {
	void onCallback(T pObject);
}
