/*
 * Dialog-style fragments placed in the activity's dialog frame: show adds one with a back-stack
 * entry under its tag, and dismiss removes it and pops. A background click can also dismiss it.
 */
package pl.telraria.fragment;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import pl.telraria.app.R;

public class BaseDialogFragment extends BaseFragment {

    public void show(FragmentManager manager, String tag){
        manager.beginTransaction().add(R.id.dialog_frame, this, tag).addToBackStack(tag).commit();
    }

    public void dismiss() {
        removeSelf();
    }

    protected void recreate() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    protected void setBackgroundClickable(){
        View view = getView();
        if (view != null){
            view.setOnClickListener(v -> dismiss());
        }
    }


}
