/*
 * Carries progress values that the base helpers post to the horizontal dialog's bar.
 */
package com.tellaza.quicktouch.pub;

public interface IProgressListener {
	public void onProgressChanged(int pProgress);
}
