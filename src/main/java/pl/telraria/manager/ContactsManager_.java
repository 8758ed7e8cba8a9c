/*
 * Singleton holder for ContactsManager. getInstance_ builds it once from the application context.
 * init_ injects PersistentData, ProfileManager and the event bus, then runs setup.
 */
package pl.telraria.manager;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.utils.EventBus_;
import pl.telraria.utils.PersistentData_;

public final class ContactsManager_
    extends ContactsManager
{

    private Context context_;
    private Object rootFragment_;

    private ContactsManager_(Context context) {
        context_ = context;
    }

    private ContactsManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private static ContactsManager_ instance_;

    public static ContactsManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactsManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // rootFragment_ is null here, because the instance is always built with the one-argument
        // constructor.
        data = PersistentData_.getInstance_(context_, rootFragment_);
        profileManager = ProfileManager_.getInstance_(context_);
        bus = EventBus_.getInstance_(context_);
        // setup must run last because it uses all three injected fields right away.
        setup();
    }

}
