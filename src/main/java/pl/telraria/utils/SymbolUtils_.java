/*
 * Provides one lazily created SymbolUtils instance per process, bound to the application context
 * rather than the caller's context. getInstance_ temporarily swaps out the current
 * OnViewChangedNotifier during construction and restores it afterwards.
 */
package pl.telraria.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SymbolUtils_
		extends SymbolUtils {

	private Context context_;
	private Object rootFragment_;

	private SymbolUtils_(Context context) {
		context_ = context;
	}

	private SymbolUtils_(Context context, Object rootFragment) {
		context_ = context;
		rootFragment_ = rootFragment;
	}

	/**
	 * The first call creates and initializes the instance; every later call returns it, whatever
	 * context is passed.
	 */
	public static SymbolUtils_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			instance_ = new SymbolUtils_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
	}

	private static SymbolUtils_ instance_;

}
