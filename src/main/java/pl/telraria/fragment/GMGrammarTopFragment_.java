/*
 * Subclass that supplies the two grammar managers and inflates the gm_gramm_top layout. It binds
 * the two buttons, the two check boxes and the text field, attaches the analyse click handler and
 * then calls setup(). Binding happens through the view-changed notifier fired from onViewCreated,
 * so it repeats for each new view. All view fields are cleared again in onDestroyView. Instances
 * are created through builder().
 */
package pl.telraria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.GMManager_;
import pl.telraria.manager.GrammarManager_;

public final class GMGrammarTopFragment_
        extends GMGrammarTopFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is active only during init_, so the listener registration is
        // attached to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Both managers are set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view means no lookup result.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached; the container adds it.
            contentView_ = inflater.inflate(R.layout.gm_gramm_top, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        this.analyzeWord = null;
        this.reset = null;
        this.whatCanBeDone = null;
        this.fullTest = null;
        // All five view fields are cleared so the destroyed views can be released. They stay null
        // until the next onViewChanged.
        this.grammarWord = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The grammar manager receives this fragment as well as the activity.
        grammarManager = GrammarManager_.getInstance_(getActivity(), this);
        greenMenuGrammarManager = GMManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and calls setup().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GMGrammarTopFragment_.FragmentBuilder_ builder() {
        return new GMGrammarTopFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null if nothing was stored under that class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.analyzeWord = (Button) hasViews.internalFindViewById(R.id.analyzeWord);
        this.reset = (Button) hasViews.internalFindViewById(R.id.reset);
        this.whatCanBeDone = (CheckBox) hasViews.internalFindViewById(R.id.whatCanBeDone);
        this.fullTest = (CheckBox) hasViews.internalFindViewById(R.id.fullTest);
        this.grammarWord = (EditText) hasViews.internalFindViewById(R.id.grammarWord);
        // The click handler is attached only if the button exists in the layout.
        if (this.analyzeWord != null) {
            this.analyzeWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMGrammarTopFragment_.this.analyzeWord();
                }
            });
        }
        // setup() uses reset and fullTest without null checks, so the layout must contain both.
        setup();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<GMGrammarTopFragment_.FragmentBuilder_, GMGrammarTopFragment> {

        @Override
        public GMGrammarTopFragment build() {
            GMGrammarTopFragment_ fragment_ = new GMGrammarTopFragment_();
            // The builder's arguments are attached before returning.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
