/*
 * Callback that receives a Boolean flag when a task finishes.
 */
package com.calnevia.internal;

public interface TaskCallback {
	void onComplete(Boolean completed);
}
