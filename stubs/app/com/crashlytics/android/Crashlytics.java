// Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: reports uncaught
// crashes to the log, then hands them on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	private static final String TAG = Crashlytics.class.getSimpleName();

	/**
	 * The context goes unused; the real SDK uploads crash reports, not just logs.
	 */
	public static void start(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e(TAG, "Crash in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
