/*
 * Static helpers that send non-fatal exceptions to Crashlytics and log four named Analytics
 * events, two of them with a numeric "size" parameter. Each call returns silently when its
 * Throwable or Context is null.
 */
package pl.telraria.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseWrapper {

	public static void logException(Throwable t) {
		if (t == null)
			return;

		FirebaseCrashlytics.getInstance().recordException(t);
	}

	public static void logBoardSizeEvent(Context context, long size) {
		if (context == null)
			return;

		Bundle bundle = new Bundle();
		// Size is stored as a long here, while logRecAmount stores an int under the same key.
		bundle.putLong("size", size);
		FirebaseAnalytics.getInstance(context)
				.logEvent("boardfile_size", bundle);
	}

	public static void logRecAmount(Context context, int size) {
		if (context == null)
			return;

		Bundle bundle = new Bundle();
		bundle.putInt("size", size);
		FirebaseAnalytics.getInstance(context)
				.logEvent("rec_amount", bundle);
	}

	public static void logRecClear(Context context) {
		if (context == null)
			return;

		Bundle bundle = new Bundle();
		FirebaseAnalytics.getInstance(context)
				.logEvent("rec_clear", bundle);
	}

	public static void logNativeTTSUpdate(Context context) {
		if (context == null)
			return;

		Bundle bundle = new Bundle();
		FirebaseAnalytics.getInstance(context)
				.logEvent("native_tts_update", bundle);
	}

}
