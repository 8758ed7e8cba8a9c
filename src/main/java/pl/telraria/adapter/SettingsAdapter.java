/*
 * Settings list with a single header row showing the application name. update rebuilds the row
 * list and refreshes the view, and setup calls it once after injection so the list is filled
 * before first use. The header maps to view type 0, and binding casts the holder to HeaderHolder,
 * which relies on ListAdapter's onCreateViewHolder producing that holder for type 0.
 */
package pl.telraria.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import pl.telraria.app.R;
import pl.telraria.utils.Strings;
import pl.telraria.utils.ToastUtils;

@EBean
public class SettingsAdapter extends ListAdapter {
	private enum Item {
		HeaderAccount,
	}

	@RootContext
	protected Activity activity;

	@RootContext
	protected Context context;

	private final List<Item> items = Lists.newArrayList();
	private SettingsAdapter.SettingsListener settingsListener;

	@Bean
	protected ToastUtils toastUtils;

	@Bean
	protected Strings strings;

	@AfterInject
	protected void setup() {
		update();
	}

	/**
	 * Clearing before adding keeps repeated calls at exactly one row.
	 */
	public void update() {
		items.clear();
		items.add(Item.HeaderAccount);
		notifyDataSetChanged();
	}

	public void setSettingsListener(SettingsAdapter.SettingsListener settingsListener) {
		this.settingsListener = settingsListener;
	}

	@Override
	public int getItemViewType(int position) {
		// The switch has no default, so an unmapped Item falls through to the throw below instead
		// of returning a type.
		switch (items.get(position)) {
			case HeaderAccount:
				return 0;
		}
		throw new IllegalArgumentException("unsupported view type at position " + position + ", type " + String.valueOf(items.get(position)));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		return super.onCreateViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		switch (items.get(i)) {
			case HeaderAccount: {
				final HeaderHolder holder = (HeaderHolder) viewHolder;
				holder.setText(strings.get(R.string.app_name));
			}
			break;
			default:
				throw new IllegalArgumentException("unsupported view type");
		}
	}

	private String getSupportedApiVersion() {
		return "...";
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface SettingsListener {
	}
}
