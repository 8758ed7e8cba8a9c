/*
 * Concrete ScanSettingsFragment that fills in its arguments, dependencies and saved state in
 * onCreate and binds its views once they exist. init_ reads the title argument, fetches the event
 * bus, toast utils, adapter and settings manager for the activity, and then restores settings from
 * the saved bundle. onCreateView falls back to the sub_settings layout. onViewChanged binds the
 * recycler view and toolbar and then runs the parent's setup steps. The builder writes the title
 * into the argument bundle that injectFragmentArguments_ later reads.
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

import pl.telraria.adapter.ScanSettingsAdapter_;
import pl.telraria.app.R;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.model.ScanSettings;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.ToastUtils_;

public final class ScanSettingsFragment_
	extends ScanSettingsFragment
	implements BeanHolder, HasViews, OnViewChangedListener
{

	/**
	 * Key shared by the builder's title() and injectFragmentArguments_, so both sides read and
	 * write the same entry.
	 */
	public static final String TITLE_ARG = "title";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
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
		// The swapped-in notifier lets init_ register this fragment on its own notifier; the prior
		// one is restored once onCreate is done.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public <T extends View> T internalFindViewById(int id) {
		return ((contentView_ == null)?null:contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// The sub_settings layout is inflated only when the parent returns no view.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.sub_settings, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Clearing the bound views along with the root means the next view creation binds fresh
		// instances.
		recyclerView = null;
		toolbar = null;
	}

	private void init_(Bundle savedInstanceState) {
		Resources resources_ = this.getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		tablet = resources_.getBoolean(R.bool.is_tablet);
		// Arguments are read first; null arguments or a missing title key leave title unchanged.
		injectFragmentArguments_();
		eventBus4BaseFragment = EventBus_.getInstance_(this.getActivity());
		this.toastUtils = ToastUtils_.getInstance_(this.getActivity());
		// The adapter also receives this fragment as a second argument.
		this.adapter = ScanSettingsAdapter_.getInstance_(this.getActivity(), this);
		this.settingsManager = SettingsManager_.getInstance_(this.getActivity());
		// Runs last in init_; on first creation the bundle is null and settings remains unset
		// until setup assigns it.
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static ScanSettingsFragment_ .FragmentBuilder_ builder() {
		return new ScanSettingsFragment_ .FragmentBuilder_();
	}

	public void onViewChanged(HasViews hasViews) {
		recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
		toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
		// The parent's setup steps and this class's setup run only after both views are bound,
		// with setup last.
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
		// Parceler wraps the settings model so it fits in the bundle; restoreSavedInstanceState_
		// unwraps it under the same "settings" key.
		outState.putParcelable("settings", Parcels.wrap(settings));
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return ;
		}
		settings = Parcels.unwrap(savedInstanceState.getParcelable("settings"));
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<ScanSettingsFragment_ .FragmentBuilder_, ScanSettingsFragment>
	{


		@Override
		public ScanSettingsFragment build() {
			ScanSettingsFragment_ fragment_ = new ScanSettingsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public ScanSettingsFragment_ .FragmentBuilder_ title(String title) {
			// Returns the builder itself so that calls can be chained before build().
			args.putString(TITLE_ARG, title);
			return this;
		}

	}

}
