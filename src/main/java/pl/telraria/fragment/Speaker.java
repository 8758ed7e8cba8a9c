/*
 * Speech engine interface: create takes a context and a resource File and may throw; say takes
 * texts, gain, speed, a flag and a text.
 */
package pl.telraria.fragment;

import android.content.Context;

import java.io.File;
import java.util.List;

public interface Speaker {

    void create(Context context, File resources) throws Exception;

    void destroy();

    void say(List<String> texts, float gain, float speed, boolean multilangPriority, String text);
}
