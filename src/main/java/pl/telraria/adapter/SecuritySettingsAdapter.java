/*
 * Runs the security section of the settings list, a fixed sequence of rows, each bound according
 * to its OptionType. Tapping a PIN checkbox opens a PinFragment tagged with one of the string
 * constants. The result comes back over the bus as OnPinEntered or OnPinVerified, and the two
 * onEvent handlers route it by comparing that tag. All values are read from and written to the
 * SecuritySettings object the listener returns, and each stored change is reported through
 * onSettingsChanged before the list rebinds. The bus registration made in setup must be undone
 * with unregister.
 */
package pl.telraria.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.activity.DialogHandlingActivity;
import pl.telraria.activity.MainActivity;
import pl.telraria.app.R;
import pl.telraria.fragment.PinFragment;
import pl.telraria.fragment.PinFragment_;
import pl.telraria.manager.AppStateController;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.manager.ProfileManager;
import pl.telraria.model.SecuritySettings;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.HomeScreenHelper;
import pl.telraria.utils.ToastUtils;

@EBean
public class SecuritySettingsAdapter extends ListAdapter {

	/**
	 * Tags tell the handlers which dialog an event answers, so every value must differ from all
	 * the others; concatenating a Class uses its toString ("class " plus the full class name) as a
	 * shared prefix.
	 */
	private static final String EDITOR_PIN_SET = SecuritySettingsAdapter.class + "_editor_set_pin";
	private static final String EDITOR_PIN_CLEAR = SecuritySettingsAdapter.class + "_editor_set_clear";

	private static final String SETTINGS_PIN_SET = SecuritySettingsAdapter.class + "_settings_set_pin";
	private static final String SETTINGS_PIN_CLEAR = SecuritySettingsAdapter.class + "_settings_set_clear";
	private static final String SYNC_PIN_SET = SecuritySettingsAdapter.class + "_sync_set_pin";
	private static final String SYNC_PIN_CLEAR = SecuritySettingsAdapter.class + "_sync_pin_clear";
	private static final String SCAN_PIN_SET = SecuritySettingsAdapter.class + "_scan_set_pin";
	private static final String SCAN_PIN_CLEAR = SecuritySettingsAdapter.class + "_scan_pin_clear";

	/**
	 * Tags for the PUK checks that guard the board-restore and unregister buttons; both dialogs
	 * verify against the same value derived from the display name.
	 */
	private static final String PUK_VERIFY_RESTORE_BOARDS = SecuritySettingsAdapter.class + "_puk_verify_restore_boards";

	private static final String PUK_VERIFY_UNREGISTER = SecuritySettingsAdapter.class + "_puk_verify_unregister";

	@Pref
	protected PreferencesManager_ preferencesManager;
	@Bean
	protected ProfileManager profileManager;
	/**
	 * Row model filled by createItems; list order is display order, and the position index in
	 * getItemViewType and onBindViewHolder refers to it.
	 */
	final List<DsItem> items = Lists.newArrayList();
	/**
	 * Picks the branch onBindViewHolder runs for a row; Separator rows bind nothing.
	 */
	enum OptionType {
		Separator,
		EditorPin,
		SettingsPin,
		SyncPin,
		ScanPin,
		HomeScreen,
		KeepDisplayOn,
		Unregister,
		BoardRestore;
	}

	@RootContext
	protected MainActivity activity;

	@Bean
	protected EventBus bus;

	@Bean
	protected AppStateController appStateController;

	@Bean
	protected ToastUtils toastUtils;

	@Bean
	protected AndroidUtils androidUtils;

	@Bean
	protected HomeScreenHelper homeScreenHelper;
	/**
	 * Supplies the settings being edited and receives change notices; getSettings and every
	 * handler dereference it, so setListener must run before the first bind or bus event.
	 */
	private SecuritySettingsListener listener;

	/**
	 * Stores a newly chosen PIN: the tag picks which of the four PINs receives event.getPin(),
	 * then the listener is told and notifyDataSetChanged rebinds, so the checkbox that was held
	 * unchecked when the dialog opened now shows the stored PIN. Events whose tag matches none of
	 * the four set tags change nothing.
	 */
	@Subscribe
	public void onEvent(DialogHandlingActivity.OnPinEntered event) {
		if (event.getTag().equals(EDITOR_PIN_SET)) {
			toastUtils.dev("editor pin set " + event.getPin());
			getSettings().setEditorPin(event.getPin());
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(SETTINGS_PIN_SET)) {
			toastUtils.dev("settings pin set " + event.getPin());
			getSettings().setSettingsPin(event.getPin());
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(SYNC_PIN_SET)) {
			toastUtils.dev("sync pin set " + event.getPin());
			getSettings().setSyncPin(event.getPin());
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(SCAN_PIN_SET)) {
			toastUtils.dev("scan pin set " + event.getPin());
			getSettings().setScanPin(event.getPin());
			listener.onSettingsChanged();
			notifyDataSetChanged();
		}
	}

	/**
	 * Acts on a successful verification. The four clear tags empty the matching PIN and then
	 * notify and rebind as in the set handler. The two PUK tags lead to actions outside the
	 * settings object: a board restore through the profile manager, or the unregister confirmation
	 * chain.
	 */
	@Subscribe
	public void onEvent(DialogHandlingActivity.OnPinVerified event) {
		if (event.getTag().equals(EDITOR_PIN_CLEAR)) {
			getSettings().setEditorPin("");
			toastUtils.dev("editor pin removed");
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(SETTINGS_PIN_CLEAR)) {
			getSettings().setSettingsPin("");
			toastUtils.dev("settings pin removed");
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(SYNC_PIN_CLEAR)) {
			getSettings().setSyncPin("");
			toastUtils.dev("sync pin removed");
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(SCAN_PIN_CLEAR)) {
			getSettings().setScanPin("");
			toastUtils.dev("scan pin removed");
			listener.onSettingsChanged();
			notifyDataSetChanged();
		} else if (event.getTag().equals(PUK_VERIFY_RESTORE_BOARDS)) {
			profileManager.restoreBoardsForProfile();
		} else if (event.getTag().equals(PUK_VERIFY_UNREGISTER)) {
			// Two nested confirmations: accepting the first asks whether to clear data, and the
			// second answer becomes the argument, so yes gives unregister(true) and no gives
			// unregister(false).
			toastUtils.showYesNoDialog(activity, R.string.unregister_question, new ToastUtils.OnYesNo() {
				@Override
				public void yes() {
					toastUtils.showYesNoDialog(activity, R.string.clear_data_question, new ToastUtils.OnYesNo() {
						@Override
						public void yes() {
							appStateController.unregister(true);
						}

						@Override
						public void no() {
							appStateController.unregister(false);
						}
					}, true);
				}
			}, true);
		}
	}

	/**
	 * Subscribes to the bus so the PinFragment results reach the onEvent handlers; call unregister
	 * when the screen is finished with this adapter.
	 */
	@AfterInject
	protected void setup() {
		bus.register(this);
	}

	public void unregister() {
		bus.unregister(this);
	}

	/**
	 * Reads through the listener on every call, so the adapter works on whatever object the
	 * listener currently returns.
	 */
	private SecuritySettings getSettings() {
		return listener.getSettings();
	}

	public void setListener(SecuritySettingsListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds fifteen rows: eight options with a Separator between each pair. The first number
	 * becomes the row's view type, and each number meets only one holder cast in onBindViewHolder:
	 * 4 as CheckboxHolder, 15 as Radio2Holder, 3 as ButtonHolder. Clearing first means a second
	 * call replaces the rows instead of duplicating them.
	 */
	@AfterInject
	protected void createItems() {
		items.clear();
		items.add(new DsItem(4, OptionType.EditorPin));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(4, OptionType.SettingsPin));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(4, OptionType.SyncPin));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(4, OptionType.ScanPin));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(4, OptionType.HomeScreen));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(15, OptionType.KeepDisplayOn));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(3, OptionType.Unregister));
		items.add(new DsItem(8, OptionType.Separator));
		items.add(new DsItem(3, OptionType.BoardRestore));
	}

	/**
	 * Returns the row's stored number rather than its OptionType, so the holder created for a
	 * position depends on that number; the casts in onBindViewHolder rely on each number yielding
	 * the matching holder class.
	 */
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getType();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		switch (items.get(i).getOptionType()){
			case EditorPin: {
				final CheckboxHolder holder = (CheckboxHolder) viewHolder;
				holder.showInfo(R.string.set_sec_edit_pin);
				holder.getTitle().setText(R.string.sett_editor_pin);
				holder.getCheckBox().setText(R.string.sett_set_pin);
				// Detaching the listener before setChecked keeps the state update on a recycled
				// holder from firing a listener left by an earlier bind and opening a dialog.
				holder.getCheckBox().setOnCheckedChangeListener(null);
				holder.getCheckBox().setChecked(getSettings().hasEditorPin());
				// A tap never leaves the box in its new state; it is forced back to the stored
				// state and a dialog opens. If a PIN exists the dialog verifies it, and its
				// OnPinVerified event clears it; if not, it asks for a new PIN, delivered as
				// OnPinEntered. The box flips only when that event triggers a rebind.
				holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (getSettings().hasEditorPin()){
						holder.getCheckBox().setChecked(true);
						PinFragment_.builder().tag(EDITOR_PIN_CLEAR)
								.type(PinFragment.Type.Verify)
								.currentPin(getSettings().getEditorPin())
								.title(activity.getString(R.string.editor_pin_verify))
								.build()
								.show(activity.getSupportFragmentManager(), EDITOR_PIN_CLEAR);
					} else {
						holder.getCheckBox().setChecked(false);
						PinFragment_.builder().tag(EDITOR_PIN_SET)
								.type(PinFragment.Type.Set)
								.title(activity.getString(R.string.sett_new_pin))
								.build()
								.show(activity.getSupportFragmentManager(), EDITOR_PIN_SET);
					}
				});
			}
			break;
			// Same detach, set, reattach and dialog pattern as the editor PIN row, here for the
			// settings PIN; the sync and scan rows below repeat it with their own tags.
			case SettingsPin: {
				final CheckboxHolder holder = (CheckboxHolder) viewHolder;
				holder.showInfo(R.string.set_sec_settings_pin);
				holder.getTitle().setText(R.string.sett_pin_for_settings);
				holder.getCheckBox().setText(R.string.sett_set_pin);
				holder.getCheckBox().setOnCheckedChangeListener(null);
				holder.getCheckBox().setChecked(getSettings().hasSettingsPin());
				holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (getSettings().hasSettingsPin()){
						holder.getCheckBox().setChecked(true);
						PinFragment_.builder().tag(SETTINGS_PIN_CLEAR)
								.type(PinFragment.Type.Verify)
								.currentPin(getSettings().getSettingsPin())
								.title(activity.getString(R.string.settings_pin_verify))
								.build()
								.show(activity.getSupportFragmentManager(), SETTINGS_PIN_CLEAR);
					} else {
						holder.getCheckBox().setChecked(false);
						PinFragment_.builder().tag(SETTINGS_PIN_SET)
								.type(PinFragment.Type.Set)
								.title(activity.getString(R.string.sett_new_pin_for_settings))
								.build()
								.show(activity.getSupportFragmentManager(), SETTINGS_PIN_SET);
					}
				});
			}
			break;
			case SyncPin: {
				final CheckboxHolder holder = (CheckboxHolder) viewHolder;
				holder.showInfo(R.string.set_sec_sync_pin);
				holder.getTitle().setText(R.string.sett_synchro_pin);
				holder.getCheckBox().setText(R.string.sett_set_pin);
				holder.getCheckBox().setOnCheckedChangeListener(null);
				holder.getCheckBox().setChecked(getSettings().hasSyncPin());
				holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (getSettings().hasSyncPin()){
						holder.getCheckBox().setChecked(true);
						PinFragment_.builder().tag(SYNC_PIN_CLEAR)
								.type(PinFragment.Type.Verify)
								.currentPin(getSettings().getSyncPin())
								.title(activity.getString(R.string.sync_pin_verify))
								.build()
								.show(activity.getSupportFragmentManager(), SYNC_PIN_CLEAR);
					} else {
						holder.getCheckBox().setChecked(false);
						PinFragment_.builder().tag(SYNC_PIN_SET)
								.type(PinFragment.Type.Set)
								.title(activity.getString(R.string.sett_new_synchro_pin))
								.build()
								.show(activity.getSupportFragmentManager(), SYNC_PIN_SET);
					}
				});
			}
			break;
			case ScanPin: {
				final CheckboxHolder holder = (CheckboxHolder) viewHolder;
				holder.showInfo(R.string.set_scan_pin);
				holder.getTitle().setText(R.string.sett_scan_pin);
				holder.getCheckBox().setText(R.string.sett_set_pin);
				holder.getCheckBox().setOnCheckedChangeListener(null);
				holder.getCheckBox().setChecked(getSettings().hasScanPin());
				holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (getSettings().hasScanPin()){
						holder.getCheckBox().setChecked(true);
						PinFragment_.builder().tag(SCAN_PIN_CLEAR)
								.type(PinFragment.Type.Verify)
								.currentPin(getSettings().getScanPin())
								.title(activity.getString(R.string.scan_pin_verify))
								.build()
								.show(activity.getSupportFragmentManager(), SCAN_PIN_CLEAR);
					} else {
						holder.getCheckBox().setChecked(false);
						PinFragment_.builder().tag(SCAN_PIN_SET)
								.type(PinFragment.Type.Set)
								.title(activity.getString(R.string.sett_new_scan_pin))
								.build()
								.show(activity.getSupportFragmentManager(), SCAN_PIN_SET);
					}
				});
			}
			break;
			case HomeScreen: {
				final CheckboxHolder holder = (CheckboxHolder) viewHolder;
				holder.showInfo(R.string.set_sec_exit);
				holder.getTitle().setText(R.string.sett_exiting_app);
				holder.getCheckBox().setText(R.string.sett_set_as_home);
				holder.getCheckBox().setOnCheckedChangeListener(null);
				// Mirrors homeScreenHelper rather than SecuritySettings; a tap only toggles the
				// helper, and neither the listener nor the list is told.
				holder.getCheckBox().setChecked(homeScreenHelper.isActive());
				holder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
					homeScreenHelper.toggle();
				});
			}
			break;
			case KeepDisplayOn: {
				final Radio2Holder holder = (Radio2Holder) viewHolder;
				holder.showInfo(R.string.set_sec_keep_on);
				holder.getTitle().setText(R.string.sett_keep_display_on);
				// This row uses only the two radios, so the holder's checkbox is hidden.
				holder.getCheckbox().setVisibility(View.GONE);
				holder.getRadio1().setText(R.string.sett_dont_turn_off);
				holder.getRadio2().setText(R.string.sett_as_system_settings);
				holder.getRadioGroup().setOnCheckedChangeListener(null);
				// Radio1 is "don't turn off" and radio2 follows system settings; radio2 is set to
				// the opposite of radio1, so exactly one ends up checked.
				holder.getRadio1().setChecked(getSettings().getKeepDisplayOn());
				holder.getRadio2().setChecked(!holder.getRadio1().isChecked());
				// Maps the checked id to a boolean and throws for any id other than the two
				// radios. After storing, the listener is told and a RecreateActivityRequest is
				// posted rather than acted on here.
				holder.getRadioGroup().setOnCheckedChangeListener((radioGroup1, i1) -> {
					switch (i1) {
						case R.id.radio1:
							getSettings().setKeepDisplayOn(true);
							break;
						case R.id.radio2:
							getSettings().setKeepDisplayOn(false);
							break;
						default:
							throw new RuntimeException();

					}
					listener.onSettingsChanged();
					bus.post(new RecreateActivityRequest());
				});
			}
			break;
			case Unregister: {
				final ButtonHolder holder = (ButtonHolder) viewHolder;
				holder.getTitle().setText(R.string.sett_data_reset);
				holder.getButton().setText(R.string.sett_unregister);
				holder.showInfo(R.string.sett_data_reset_info);
				holder.getButton().setOnClickListener(v -> {
					// Both PUK buttons need a connection; offline, only a toast appears and no
					// dialog opens. For a display name "ab12cd34" the PUK is "cd34", and Math.max
					// keeps a name shorter than four, such as "x9", whole instead of passing a
					// negative index to substring. An unset name falls back to an empty string via
					// getOr.
					if (androidUtils.isInternetOnline()) {
						// the PUK is the last four characters of the display name
						PinFragment_.builder().tag(PUK_VERIFY_UNREGISTER)
								.type(PinFragment.Type.Verify)
								.currentPin(preferencesManager.displayName().getOr("")
										.substring(Math.max(0, preferencesManager.displayName().getOr("").length() - 4)))
								.title(activity.getString(R.string.puk_verify))
								.build()
								.show(activity.getSupportFragmentManager(), PUK_VERIFY_UNREGISTER);
					} else {
						toastUtils.displayLong(activity.getString(R.string.sett_check_internet_connection));
					}
				});
			}
			break;
			case BoardRestore: {
				final ButtonHolder holder = (ButtonHolder) viewHolder;
				holder.getTitle().setText(R.string.sett_board_restore);
				holder.getButton().setText(R.string.sett_board_restore_button);
				holder.showInfo(R.string.set_board_restore);
				// Same PUK gate as Unregister; success reaches the OnPinVerified handler, which
				// restores boards for the profile.
				holder.getButton().setOnClickListener(v -> {
					if (androidUtils.isInternetOnline()) {
						PinFragment_.builder().tag(PUK_VERIFY_RESTORE_BOARDS)
								.type(PinFragment.Type.Verify)
								.currentPin(preferencesManager.displayName().getOr("")
										.substring(Math.max(0, preferencesManager.displayName().getOr("").length() - 4)))
								.title(activity.getString(R.string.puk_verify))
								.build()
								.show(activity.getSupportFragmentManager(), PUK_VERIFY_RESTORE_BOARDS);
					} else {
						toastUtils.displayLong(activity.getString(R.string.sett_check_internet_connection));
					}
				});
			}
			break;
			case Separator:
				break;
			// Reached only if an OptionType lacks a case here; the row's toString names it in the
			// message.
			default:
				throw new RuntimeException("unsupported item " + String.valueOf(items.get(i)));

		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Implemented by the host: getSettings is called on every read, and onSettingsChanged after
	 * each stored change except the home-screen toggle.
	 */
	public interface SecuritySettingsListener {
		SecuritySettings getSettings();

		void onSettingsChanged();
	}

	/**
	 * Empty marker posted on the bus after the keep-display-on choice changes.
	 */
	public static class RecreateActivityRequest {
	}

	/**
	 * Immutable row: type is the view-type number and optionType the binding branch; Lombok
	 * supplies the getters and the toString used in the unsupported-item message.
	 */
	@lombok.Getter
	@lombok.ToString
	public static class DsItem {
		private final int type;
		private final OptionType optionType;

		public DsItem(int type, OptionType optionType) {
			this.type = type;
			this.optionType = optionType;
		}
	}
}
