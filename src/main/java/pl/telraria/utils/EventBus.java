package pl.telraria.utils;

import org.androidannotations.annotations.EBean;

/**
 * The app's bus. It hands every call on to greenrobot's default bus, so events posted here and
 * events posted on EventBus.getDefault() reach the same subscribers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class EventBus {

	public void register(Object subscriber) {
		org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		org.greenrobot.eventbus.EventBus.getDefault().post(event);
	}
}
