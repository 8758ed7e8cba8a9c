/*
 * Base action whose execute ignores the fragment and posts the action itself on the default
 * EventBus.
 */
package pl.telraria.fragment;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public abstract class Pendeable {

    protected String className = null;

    void execute(Fragment fragment) {
        EventBus.getDefault().post(this);
    }
}
