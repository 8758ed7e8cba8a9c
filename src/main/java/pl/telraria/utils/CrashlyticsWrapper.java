package pl.telraria.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Opakowanie dla firebase crashlytics
 */

public class CrashlyticsWrapper {
    /**
     * Logowanie wyjątku
     */
    public static void logException(Throwable e){
        // A null throwable is dropped quietly, so callers may pass a possibly-null exception
        // without checking.
        if(e==null)return;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(e);
    }

    /**
     * Logowanie wyjątku; klucz i wartość są pomijane
     */
    public static void logException(Throwable e, String key, Object value){
        // Same null rule as the one-argument overload.
        if(e==null)return;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(e);
    }
}
