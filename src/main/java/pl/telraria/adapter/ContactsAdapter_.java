/*
 * Factory for ContactsAdapter that stores a Context and an optional root object. Initialization
 * has nothing to set up, so rebind only replaces the stored Context, and the provider and showAdd
 * keep their values.
 */
package pl.telraria.adapter;

import android.content.Context;

public final class ContactsAdapter_ extends ContactsAdapter {
    private Context context_;
    private Object rootFragment_;

    private ContactsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private ContactsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ContactsAdapter_ getInstance_(Context context) {
        return new ContactsAdapter_(context);
    }

    public static ContactsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new ContactsAdapter_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
