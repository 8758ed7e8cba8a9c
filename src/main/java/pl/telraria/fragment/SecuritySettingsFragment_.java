/*
 * Concrete SecuritySettingsFragment that runs injection in onCreate and view binding in
 * onViewCreated. init_ reads the title argument, looks up the event bus, toast utils, security
 * adapter and settings manager for the activity, then restores settings if a saved bundle exists.
 * onCreateView returns the parent's view or else inflates sub_settings. onViewChanged binds the
 * recycler view and toolbar before the parent's setup, toolbar setup and this class's setup run.
 * The nested builder stores the title argument that init_ reads back.
 */
package pl.telraria.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

import pl.telraria.adapter.SecuritySettingsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.SecuritySettings;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class SecuritySettingsFragment_
	extends SecuritySettingsFragment
	implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Argument key written by the builder's title() and read by injectFragmentArguments_; the two
	 * must match.
	 */
	public static final String TITLE_ARG = "title";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * One bean per Class key; a repeated putBean for the same class overwrites the earlier value.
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
		// The own notifier is current only while init_ registers this fragment as a listener; the
		// previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		// Yields null before onCreateView and after onDestroyView instead of throwing.
		return ((contentView_ == null)?null:contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Fallback inflation with attachToRoot false, because the fragment manager attaches
			// the returned view.
			contentView_ = inflater.inflate(R.layout.sub_settings, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Bound views are dropped with the root, and onViewChanged binds new ones on the next view
		// creation.
		recyclerView = null;
		toolbar = null;
	}

	private void init_(Bundle savedInstanceState) {
		Resources resources_ = this.getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		tablet = resources_.getBoolean(R.bool.is_tablet);
		// Arguments are applied first; without arguments or a title key, title stays as it was.
		injectFragmentArguments_();
		eventBus4BaseFragment = EventBus_.getInstance_(this.getActivity());
		this.toastUtils = ToastUtils_.getInstance_(this.getActivity());
		// The security adapter is given both the activity and this fragment.
		this.adapter = SecuritySettingsAdapter_.getInstance_(this.getActivity(), this);
		this.settingsManager = SettingsManager_.getInstance_(this.getActivity());
		// Restoration runs only on re-creation; with a null bundle, settings is left for setup to
		// fill.
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static SecuritySettingsFragment_ .FragmentBuilder_ builder() {
		return new SecuritySettingsFragment_ .FragmentBuilder_();
	}

	public void onViewChanged(HasViews hasViews) {
		recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		// Runs after both lookups, so the parent's setup steps see the bound recycler view and
		// toolbar.
		setupOfSubSettingsFragment();
		setupToolbar();
		setup();
	}

	private void injectFragmentArguments_() {
		Bundle args = this.getArguments();
		if (args!= null) {
			if (args.containsKey(TITLE_ARG)) {
				title = args.getString(TITLE_ARG);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The settings model is wrapped with Parceler for the bundle and read back by
		// restoreSavedInstanceState_ under the "settings" key.
		outState.putParcelable("settings", Parcels.wrap(settings));
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return ;
		}
		settings = Parcels.unwrap(savedInstanceState.getParcelable("settings"));
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<SecuritySettingsFragment_ .FragmentBuilder_, SecuritySettingsFragment>
	{


		@Override
		public SecuritySettingsFragment build() {
			// Creates the concrete subclass so that its lifecycle overrides run, and attaches the
			// collected arguments.
			SecuritySettingsFragment_ fragment_ = new SecuritySettingsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public SecuritySettingsFragment_ .FragmentBuilder_ title(String title) {
			// Stores the title under TITLE_ARG and returns the builder for chaining.
			args.putString(TITLE_ARG, title);
			return this;
		}

	}

}
