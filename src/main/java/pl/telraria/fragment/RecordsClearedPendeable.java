/*
 * An action that calls onRecordingsCleared on the given fragment, cast to EditorBoardFragment,
 * then posts itself through the base execute.
 */
package pl.telraria.fragment;

import androidx.fragment.app.Fragment;

public class RecordsClearedPendeable extends Pendeable {

    public RecordsClearedPendeable(String className) {
        this.className = className;
    }

    @Override
    void execute(Fragment fragment) {
        ((EditorBoardFragment)fragment).onRecordingsCleared();
        super.execute(fragment);
    }

}
