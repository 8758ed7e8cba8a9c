/*
 * Binds the PIN entry screen on AndroidAnnotations. onCreate registers this fragment with its own
 * view-changed notifier, reads type, tag, title and currentPin from the arguments, injects the
 * event bus and toast helper, and restores the entered and stored PIN strings from saved state.
 * Once the view exists, onViewChanged looks up the toolbar, text field and keys, wires the digit
 * keys to clicked and ok, back and cancel to their own handlers, then calls setBackgroundClickable
 * and setup. Callers build instances through FragmentBuilder_, whose setters fill the same Bundle
 * keys that injectFragmentArguments_ reads.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.Toolbar;

public final class PinFragment_
    extends PinFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the FragmentBuilder_ setters and injectFragmentArguments_. A
     * mismatch between the two sides leaves the field at its default with no error.
     */
    public final static String TYPE_ARG = "type";
    public final static String TAG_ARG = "tag";
    public final static String TITLE_ARG = "title";
    public final static String CURRENT_PIN_ARG = "currentPin";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so registerOnViewChangedListener in init_ attaches
        // here, then restores the previous one. init_ runs before super.onCreate so arguments,
        // beans and restored PIN state are in place first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no content view exists, before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view comes only from the superclass; nothing is inflated here when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Released with the view so the toolbar, text field and key views of a destroyed hierarchy
        // are not kept.
        toolbar = null;
        edit = null;
        back = null;
        repeat = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        tablet = resources_.getBoolean(R.bool.is_tablet);
        // Arguments, beans and saved state are all applied here, before super.onCreate, whether
        // the fragment is new or recreated.
        injectFragmentArguments_();
        eventBus4BaseFragment = EventBus_.getInstance_(getActivity());
        toastUtils = ToastUtils_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, which binds the view fields and attaches the
        // listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PinFragment_ .FragmentBuilder_ builder() {
        return new PinFragment_ .FragmentBuilder_();
    }

    @Override
    public<T > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null when the layout lacks an id; each listener below is attached only to
        // views that were found.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.edit = ((TextView) hasViews.internalFindViewById(R.id.edit));
        this.back = hasViews.internalFindViewById(R.id.back);
        this.repeat = hasViews.internalFindViewById(R.id.repeat);
        View view_button1 = hasViews.internalFindViewById(R.id.button1);
        View view_button2 = hasViews.internalFindViewById(R.id.button2);
        View view_button3 = hasViews.internalFindViewById(R.id.button3);
        View view_button4 = hasViews.internalFindViewById(R.id.button4);
        View view_button5 = hasViews.internalFindViewById(R.id.button5);
        View view_button6 = hasViews.internalFindViewById(R.id.button6);
        View view_button7 = hasViews.internalFindViewById(R.id.button7);
        View view_button8 = hasViews.internalFindViewById(R.id.button8);
        View view_button9 = hasViews.internalFindViewById(R.id.button9);
        View view_button0 = hasViews.internalFindViewById(R.id.button0);
        View view_ok = hasViews.internalFindViewById(R.id.ok);
        View view_cancel = hasViews.internalFindViewById(R.id.cancel);
        // All ten digit keys share clicked; the View passed along is the only thing that
        // distinguishes them at this level.
        if (view_button1!= null) {
            view_button1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button2!= null) {
            view_button2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button3!= null) {
            view_button3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button4!= null) {
            view_button4 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button5!= null) {
            view_button5 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button6 != null) {
            view_button6 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
            // A long press on key 6 calls button6 instead. Returning true consumes the gesture, so
            // the ordinary click is not also delivered.
            view_button6 .setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    PinFragment_.this.button6();
                    return true;
                }

            }
            );
        }
        if (view_button7!= null) {
            view_button7 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button8 != null) {
            view_button8 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button9!= null) {
            view_button9 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        if (view_button0 != null) {
            view_button0 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.clicked(view);
                }

            }
            );
        }
        // ok and cancel route straight to their handlers; neither has a long-press action.
        if (view_ok!= null) {
            view_ok .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.ok();
                }

            }
            );
        }
        // back uses the field bound above rather than a local, so it stays reachable until
        // onDestroyView clears it.
        if (back!= null) {
            back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.back();
                }

            }
            );
            // A long press on back calls clear; returning true stops the short-press back handler
            // from also firing.
            back.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    PinFragment_.this.clear();
                    return true;
                }

            }
            );
        }
        if (view_cancel!= null) {
            view_cancel .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PinFragment_.this.cancel();
                }

            }
            );
        }
        // setBackgroundClickable and setup run last, after all view fields are bound and the
        // listeners are attached.
        setBackgroundClickable();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // A null Bundle or a missing key leaves the field as it was. type comes back through
        // getSerializable and is cast to PinFragment.Type.
        if (args!= null) {
            if (args.containsKey(TYPE_ARG)) {
                type = ((PinFragment.Type) args.getSerializable(TYPE_ARG));
            }
            if (args.containsKey(TAG_ARG)) {
                tag = args.getString(TAG_ARG);
            }
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
            if (args.containsKey(CURRENT_PIN_ARG)) {
                currentPin = args.getString(CURRENT_PIN_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only enteredPin and pin are saved here. type, tag, title and currentPin come back from
        // the arguments Bundle, which the fragment manager keeps across recreation.
        outState.putString("enteredPin", enteredPin);
        outState.putString("pin", pin);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a first creation, so the fields keep their defaults. The keys read
        // here must match those written in onSaveInstanceState.
        if (savedInstanceState == null) {
            return ;
        }
        this.enteredPin = ((String) savedInstanceState.getString("enteredPin"));
        this.pin = ((String) savedInstanceState.getString("pin"));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PinFragment_ .FragmentBuilder_, PinFragment>
    {


        /**
         * Creates the concrete subclass so the injection above runs, and hands it the arguments
         * collected by the setters.
         */
        @Override
        public PinFragment build() {
            PinFragment_ fragment_ = new PinFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining, e.g. builder().type(t).title(s).build() gives a
         * fragment whose onCreate sets type and title and leaves tag and currentPin untouched.
         */
        public PinFragment_ .FragmentBuilder_ type(PinFragment.Type type) {
            args.putSerializable(TYPE_ARG, type);
            return this;
        }

        public PinFragment_ .FragmentBuilder_ tag(String tag) {
            args.putString(TAG_ARG, tag);
            return this;
        }

        public PinFragment_ .FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public PinFragment_ .FragmentBuilder_ currentPin(String currentPin) {
            args.putString(CURRENT_PIN_ARG, currentPin);
            return this;
        }

    }

}
