/*
 * Subclass of RegisterFragment that wires its dependencies, views and listeners into the fragment
 * lifecycle. onCreate installs this fragment's own notifier while init_ reads the tablet flag and
 * fetches the event bus, utility and registration manager instances for the activity. onCreateView
 * inflates the register layout unless the parent already returned a view. onViewCreated then fires
 * onViewChanged, which binds the view fields, attaches click and text listeners and finally calls
 * setup. onDestroyView drops the root view and every bound field, so the fragment keeps no
 * reference to a destroyed view.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.RegistrationManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.ErrorView;

public final class RegisterFragment_
	extends RegisterFragment
	implements BeanHolder, HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Per-class store behind getBean and putBean, keyed by the Class object, so it holds at most
	 * one bean per type and a later putBean for the same class replaces the earlier one.
	 */
	private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
	/**
	 * Root view from onCreateView; it is null before creation and after onDestroyView, and
	 * internalFindViewById returns null during those periods.
	 */
	private View contentView_;

	@SuppressWarnings("unchecked")
	@Override
	public<T >T getBean(Class<T> clazz) {
		// The unchecked cast holds as long as values go in through putBean, whose signature ties
		// each value's type to its key; a class never stored yields null.
		return ((T) beans_.get(clazz));
	}

	@Override
	public<T >void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in only while init_ runs, so the registerOnViewChangedListener
		// call inside init_ attaches this fragment to its own notifier; the previous notifier is
		// put back afterwards for whatever else is being built.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// init_ runs before super.onCreate, so the injected fields are already set when the
		// parent's onCreate executes.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		// Returns null instead of throwing when there is no root view, which is why onViewChanged
		// checks each looked-up view for null before using it.
		return ((contentView_ == null)?null:contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// A non-null view from the parent takes precedence; the register layout is inflated only
		// as a fallback, with attachToRoot false because the fragment manager attaches the view
		// itself.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.register, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Bound views are cleared together with the root, and the next onViewChanged binds fresh
		// ones.
		loading = null;
		pin = null;
		textView3 = null;
		checkboxLicense = null;
		error = null;
	}

	private void init_(Bundle savedInstanceState) {
		Resources resources_ = this.getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		tablet = resources_.getBoolean(R.bool.is_tablet);
		eventBus4BaseFragment = EventBus_.getInstance_(this.getActivity());
		// AndroidUtils_ also receives this fragment as a second argument, unlike the other
		// lookups, which take only the activity.
		this.androidUtils = AndroidUtils_.getInstance_(this.getActivity(), this);
		toastUtils = ToastUtils_.getInstance_(this.getActivity());
		this.bus = EventBus_.getInstance_(this.getActivity());
		this.registrationManager = RegistrationManager_.getInstance_(this.getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This fires after the parent's onViewCreated, by which point contentView_ is set, so the
		// lookups in onViewChanged can find the views.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static RegisterFragment_ .FragmentBuilder_ builder() {
		return new RegisterFragment_ .FragmentBuilder_();
	}

	public void onViewChanged(HasViews hasViews) {
		loading = hasViews.internalFindViewById(R.id.loading);
		pin = ((EditText) hasViews.internalFindViewById(carbon.R.id.pin));
		textView3 = ((TextView) hasViews.internalFindViewById(R.id.textView3));
		checkboxLicense = ((CheckBox) hasViews.internalFindViewById(R.id.checkboxLicense));
		error = ((ErrorView) hasViews.internalFindViewById(R.id.error));
		// add_device is needed only for its click listener, so it is kept in a local variable
		// rather than a field.
		View view_add_device = hasViews.internalFindViewById(R.id.add_device);
		if (textView3!= null) {
			textView3 .setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					RegisterFragment_ .this.textView3();
				}

			}
			);
		}
		if (view_add_device!= null) {
			view_add_device.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					RegisterFragment_ .this.addDevice();
				}

			}
			);
		}
		// The pin view is looked up again as a plain TextView only to attach a watcher; only
		// afterTextChanged acts, calling pin() after every edit, including text set from code.
		TextView view_pin = ((TextView) hasViews.internalFindViewById(carbon.R.id.pin));
		if (view_pin!= null) {
			view_pin.addTextChangedListener(new TextWatcher() {


				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					RegisterFragment_ .this.pin();
				}

			}
			);
		}
		// setup runs last, after every view that exists has been bound and given its listeners.
		setup();
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<RegisterFragment_ .FragmentBuilder_, RegisterFragment>
	{


		@Override
		public RegisterFragment build() {
			// Builds the concrete subclass so that its injection runs, and passes on the argument
			// bundle collected by the base builder.
			RegisterFragment_ fragment_ = new RegisterFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
