/*
 * Holds one single-threaded executor shared through a singleton bean. After shutdown it takes no
 * new tasks until refresh installs a fresh executor.
 */
package pl.telraria.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class GlobalExecutor {

	ExecutorService executor;

	public ExecutorService getExecutor() {
		return executor;
	}

	public GlobalExecutor() {
		refresh();
	}

	public void shutdown() {
		executor.shutdown();
	}

	public void refresh() {
		executor = Executors.newSingleThreadExecutor();
	}
}
