/*
 * Fits LicenseFragment into the fragment lifecycle in a fixed order. onCreate runs init_, which
 * registers this instance for view notices, sets the tablet flag and the managers, then calls
 * setup, all before the superclass onCreate. onCreateView keeps the view for internalFindViewById,
 * and onViewCreated triggers onViewChanged, which binds the views, attaches listeners and finally
 * calls setupAfterViews; onDestroyView drops the view references again.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import carbon.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.telraria.app.R;
import pl.telraria.manager.LicenseManager_;
import pl.telraria.manager.RegistrationManager_;
import pl.telraria.utils.AndroidUtils_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;
import pl.telraria.view.ErrorView;

/**
 * Adds bean storage, view binding and click and text listeners on top of LicenseFragment.
 * builder() creates instances with their arguments attached.
 */
public final class LicenseFragment_
	extends LicenseFragment
	implements BeanHolder, HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Beans stored per class; getBean returns null for a class never put.
	 */
	private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
	private View contentView_;

	@SuppressWarnings("unchecked")
	@Override
	public<T >T getBean(Class<T> clazz) {
		return ((T) beans_.get(clazz));
	}

	@Override
	public<T >void putBean(Class<T> clazz, T bean) {
		beans_.put(clazz, bean);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The listener registration in init_ lands on this fragment's notifier; the previous one
		// is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// init_ runs before super.onCreate, so beans and setup are done by the time the
		// superclass's onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restores the notifier current before, so registrations made elsewhere do not reach this
		// fragment.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * Returns null before onCreateView and after onDestroyView.
	 */
	public <T extends View> T internalFindViewById(int id) {
		return ((contentView_ == null)?null:contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Inflated with attachToRoot false; the fragment manager adds the returned view to the
			// container.
			contentView_ = inflater.inflate(R.layout.fragment_license, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Every bound view is cleared after super.onDestroyView so the destroyed hierarchy is not
		// kept; onViewChanged binds them again for the next view.
		contentView_ = null;
		spinnerLoading = null;
		error = null;
		playIdTxt = null;
		pin = null;
		addDevice = null;
		checkboxLicense = null;
		textView3 = null;
		licCheckTxt = null;
		errorHint = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Needs an attached activity, which holds during onCreate.
		Resources resources_ = this.getActivity().getResources();
		// Registration goes to onViewChangedNotifier_, swapped in by onCreate, so onViewCreated
		// later reaches this instance.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		tablet = resources_.getBoolean(R.bool.is_tablet);
		// The event bus is fetched twice, once for the base class field and once for this class's
		// bus field.
		eventBus4BaseFragment = EventBus_.getInstance_(this.getActivity());
		toastUtils = ToastUtils_.getInstance_(this.getActivity());
		// AndroidUtils_ receives the fragment as well as the activity.
		this.androidUtils = AndroidUtils_.getInstance_(this.getActivity(), this);
		this.licenseManager = LicenseManager_.getInstance_(this.getActivity());
		this.registrationManager = RegistrationManager_.getInstance_(this.getActivity());
		this.bus = EventBus_.getInstance_(this.getActivity());
		// Runs once every bean is assigned.
		setup();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Called after super.onViewCreated, so onViewChanged sees the finished view hierarchy.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static LicenseFragment_ .FragmentBuilder_ builder() {
		return new LicenseFragment_ .FragmentBuilder_();
	}

	/**
	 * A field stays null if the layout lacks its id, and listeners are attached only to views that
	 * were found.
	 */
	public void onViewChanged(HasViews hasViews) {
		spinnerLoading = hasViews.internalFindViewById(R.id.spinnerLoading);
		error = ((ErrorView) hasViews.internalFindViewById(R.id.error));
		playIdTxt = ((TextView) hasViews.internalFindViewById(R.id.playIdTxt));
		pin = ((EditText) hasViews.internalFindViewById(R.id.pin));
		addDevice = ((Button) hasViews.internalFindViewById(R.id.addDevice));
		checkboxLicense = ((CheckBox) hasViews.internalFindViewById(R.id.checkboxLicense));
		textView3 = ((TextView) hasViews.internalFindViewById(R.id.textView3));
		// Assigned without a cast; the type is inferred from the field.
		licCheckTxt = hasViews.internalFindViewById(R.id.licCheckTxt);
		errorHint = ((ImageView) hasViews.internalFindViewById(R.id.errorHint));
		// A layout without textView3 just leaves it without a click action.
		if (textView3 != null) {
			textView3 .setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					LicenseFragment_ .this.textView3();
				}

			}
			);
		}
		if (addDevice != null) {
			addDevice.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					LicenseFragment_ .this.addDevice();
				}

			}
			);
		}
		// The pin field is looked up again as a TextView to attach the watcher.
		TextView view_pin = ((TextView) hasViews.internalFindViewById(R.id.pin));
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
					// Runs after every change to the text, whether typed or set in code.
					LicenseFragment_ .this.pin();
				}

			}
			);
		}
		// Called last so that it sees every bound view and attached listener.
		setupAfterViews();
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<LicenseFragment_ .FragmentBuilder_, LicenseFragment>
	{


		@Override
		public LicenseFragment build() {
			LicenseFragment_ fragment_ = new LicenseFragment_();
			// The builder's arguments bundle is attached before the fragment is returned, to be
			// read back once it is created.
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
