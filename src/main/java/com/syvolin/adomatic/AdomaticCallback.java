/*
 * Receives the outcome of an ad request or its display.
 */
package com.syvolin.adomatic;

public interface AdomaticCallback {
	public void onFinished(boolean success);
}
