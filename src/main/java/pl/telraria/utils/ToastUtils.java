/*
 * Shows user feedback: short and long toasts, and dialogs built with MaterialDialog, AlertDialog,
 * or a custom Dialog on the dialog_box layouts. Most toasts reuse one Toast made in setup(), and
 * the dialog methods read text through strings. Both fields must be set before use, as
 * ToastUtils_.init_ does. The custom yes/no dialogs share a pattern: inflate the layout, wire all
 * four buttons, use DialogType to choose which buttons are visible, and report every dismissal
 * through a dismiss callback.
 */
package pl.telraria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.telraria.app.R;

public class ToastUtils {

	/**
	 * Resolves string resource ids for the dialog texts; it must be assigned before any dialog
	 * method that takes an id or needs a button label is called.
	 */
	protected Strings strings;
	protected Context context;
	/**
	 * One shared Toast, so a new message replaces the text of the toast already showing instead of
	 * queuing another.
	 */
	protected Toast toast;

	/**
	 * Must run after context is set and before any displayShort or displayLong call, which
	 * otherwise find toast null.
	 */
	protected void setup() {
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void displayShort(String message) {
		// A null or empty message is ignored and does not replace a toast that is currently
		// showing.
		if (TextUtils.isEmpty(message)) {
			return;
		}

		toast.setText(message);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

	/**
	 * Has no empty check; the resource text always replaces the shared toast's text.
	 */
	public void displayShort(@StringRes int stringId) {
		toast.setText(stringId);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

	public void displayShortAndKeep(String message) {
		// Makes a separate Toast each time, so later calls that reuse the shared toast cannot
		// overwrite this message.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void displayLong(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		toast.setText(message);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public void showErrorDialog(Context context, String hint) {
		// The hint is parsed as HTML, so tags become styling and literal characters such as '<'
		// must be escaped by the caller.
		showErrorDialog(context, Html.fromHtml(hint));
	}

	public void showErrorDialog(Context context, @StringRes int hint) {
		showErrorDialog(context, context.getString(hint));
	}

	/**
	 * The positive button only closes the dialog; no callback reports that it closed.
	 */
	public void showErrorDialog(Context context, Spanned hint) {
		new MaterialDialog.Builder(context)
				.content(hint)
				.positiveText(strings.get(R.string.ok))
				.positiveColorRes(R.color.primary)
				.show();
	}

	/**
	 * Returns the dialog so the caller can close it from code.
	 */
	public MaterialDialog showInfoDialog(Context context, String hint) {
		return showInfoDialog(context, Html.fromHtml(hint));
	}

	public void showInfoDialog(Context context, @StringRes int hint) {
		showInfoDialog(context, context.getString(hint));
	}

	public MaterialDialog showInfoDialog(Context context, Spanned hint) {
		return new MaterialDialog.Builder(context)
				.content(hint)
				.backgroundColorRes(R.color.white)
				.positiveText(strings.get(R.string.rozumiem))
				.positiveColorRes(R.color.primary)
				.show();
	}

	public void showYesNoDialog(Context context, @StringRes int messageId, OnYesNoCheckable onYesNoCheckable, boolean dangerous, Integer checkboxRes) {
		// The checkbox label is resolved only when checkboxRes is non-null; otherwise the checkbox
		// is hidden. dangerous chooses the red confirm button.
		createYesNoDialog(context, strings.get(messageId), onYesNoCheckable, dangerous ? DialogType.RedYesNo : DialogType.YesNo, checkboxRes == null ? null : strings.get(checkboxRes));
	}

	public void showList(Context context, String title, List<String> items, final ListOptionClickListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_pdf_36);
		builder.setTitle(title);

		// A single-choice row layout; `which` passed to itemSelected is the item's index in items.
		final ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
		itemsAdapter.addAll(items);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the Cancel button reports canceled; closing by back press or by touching
				// outside calls no listener method.
				listener.canceled();
				dialog.dismiss();
			}
		});

		builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.itemSelected(which);
			}
		});


		builder.show();
	}

	/**
	 * CLOSE lets a touch outside close the dialog, and DONT_CLOSE also blocks the back key, so
	 * only a button can close it.
	 */
	public enum OutsideTouch {
		CLOSE,
		DONT_CLOSE
	}

	public interface ListOptionClickListener {

		void itemSelected(int which);

		void canceled();
	}

	/**
	 * Selects which of the four buttons on the dialog_box layouts are visible: red or accent yes
	 * plus no, or a single ok.
	 */
	public enum DialogType {
		YesNo,
		RedYesNo,
		Ok
	}

	// Dialog with an optional checkbox; its state is passed to the callbacks
	private Dialog createYesNoDialog(final Context context, final String message, final OnYesNoClickedCheckable onYesNoClicked, DialogType dialogType, String checkboxText) {
		// Always closes on an outside touch; unlike the other builder, it takes no OutsideTouch
		// option.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box);
		final CheckBox checkBox = (CheckBox) dialog.findViewById(carbon.R.id.checkbox);
		// A hidden checkbox still exists, and its isChecked value is passed to every callback.
		if (checkboxText == null) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setText(checkboxText);
			checkBox.setVisibility(View.VISIBLE);
		}
		final TextView text = (TextView) dialog.findViewById(carbon.R.id.text);
		// All three positive buttons lead to yes; dialogType decides which one is visible.
		dialog.findViewById(R.id.accent_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes(checkBox.isChecked());
			}
		});
		dialog.findViewById(R.id.red_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes(checkBox.isChecked());
			}
		});
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes(checkBox.isChecked());
			}
		});
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.no(checkBox.isChecked());
			}
		});
		text.setText(message);
		// Runs after every dismissal, including ones caused by a button click, so a yes or no
		// click is also followed by dismiss().
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onYesNoClicked.dismiss();
			}
		});

		switch (dialogType) {
			case RedYesNo:
				dialog.findViewById(R.id.red_yes).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.no).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ok).setVisibility(View.GONE);
				break;
			case YesNo:
				dialog.findViewById(R.id.red_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.no).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ok).setVisibility(View.GONE);
				break;
			case Ok:
				dialog.findViewById(R.id.red_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.no).setVisibility(View.GONE);
				dialog.findViewById(R.id.ok).setVisibility(View.VISIBLE);
				break;
		}

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		return dialog;
	}

	/**
	 * Same button wiring and layout as the checkable variant, but callbacks take no checkbox state
	 * and closing behaviour follows touch.
	 */
	private Dialog createYesNoDialog(final Context context, final String message, final OnYesNoClicked onYesNoClicked, DialogType dialogType, OutsideTouch touch) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box);
		final TextView text = (TextView) dialog.findViewById(carbon.R.id.text);
		dialog.findViewById(R.id.accent_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes();
			}
		});
		dialog.findViewById(R.id.red_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes();
			}
		});
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes();
			}
		});
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.no();
			}
		});
		text.setText(message);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onYesNoClicked.dismiss();
			}
		});

		switch (dialogType) {
			case RedYesNo:
				dialog.findViewById(R.id.red_yes).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.no).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ok).setVisibility(View.GONE);
				break;
			case YesNo:
				dialog.findViewById(R.id.red_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.no).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ok).setVisibility(View.GONE);
				break;
			case Ok:
				dialog.findViewById(R.id.red_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.no).setVisibility(View.GONE);
				dialog.findViewById(R.id.ok).setVisibility(View.VISIBLE);
				break;
		}

		// DONT_CLOSE also turns off cancellation with the back key, leaving the buttons as the
		// only way to close the dialog.
		if (touch == OutsideTouch.CLOSE) {
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		dialog.show();
		return dialog;
	}

	public void showActionDialog(Context context, String message, String buttonText, final OnActionClicked actionClicked) {
		// Both a closing without a click and the dismissal that follows an action click reach
		// dismissed, so an action click calls action() and then dismissed().
		final Dialog dialog = createYesNoDialog(context, message, new OnYesNoClicked() {

			@Override
			public void yes() {
				actionClicked.action();
			}

			@Override
			public void no() {
				actionClicked.dismissed();
			}

			@Override
			public void dismiss() {
				actionClicked.dismissed();
			}
		}, DialogType.Ok, OutsideTouch.CLOSE);
		// The label is set after show(); this works because the views already exist once
		// setContentView has run.
		final TextView ok = (TextView) dialog.findViewById(R.id.ok);
		ok.setText(buttonText);
	}

	/**
	 * Same wiring as the non-checkable builder, but it uses a fullscreen theme and the
	 * dialog_box_full layout, and returns the dialog to the caller.
	 */
	public Dialog showFullscreenYesNoDialog(Context context, String message, final OnYesNoClicked onYesNoClicked, DialogType dialogType, OutsideTouch touch) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_full);
		final TextView text = (TextView) dialog.findViewById(carbon.R.id.text);
		dialog.findViewById(R.id.accent_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes();
			}
		});
		dialog.findViewById(R.id.red_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes();
			}
		});
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.yes();
			}
		});
		dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onYesNoClicked.no();
			}
		});
		text.setText(message);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onYesNoClicked.dismiss();
			}
		});

		switch (dialogType) {
			case RedYesNo:
				dialog.findViewById(R.id.red_yes).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.no).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ok).setVisibility(View.GONE);
				break;
			case YesNo:
				dialog.findViewById(R.id.red_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.no).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.ok).setVisibility(View.GONE);
				break;
			case Ok:
				dialog.findViewById(R.id.red_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.accent_yes).setVisibility(View.GONE);
				dialog.findViewById(R.id.no).setVisibility(View.GONE);
				dialog.findViewById(R.id.ok).setVisibility(View.VISIBLE);
				break;
		}

		if (touch == OutsideTouch.CLOSE) {
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		dialog.show();
		return dialog;
	}

	/**
	 * Outside touch closes it; dangerous shows the red confirm button instead of the accent one.
	 */
	public void showYesNoDialog(Context context, String message, OnYesNoClicked onYesNoClicked, boolean dangerous) {
		createYesNoDialog(context, message, onYesNoClicked, dangerous ? DialogType.RedYesNo : DialogType.YesNo, OutsideTouch.CLOSE);
	}

	public void showYesNoDialog(Context context, @StringRes int messageId, OnYesNoClicked onYesNoClicked, boolean dangerous) {
		createYesNoDialog(context, strings.get(messageId), onYesNoClicked, dangerous ? DialogType.RedYesNo : DialogType.YesNo, OutsideTouch.CLOSE);
	}

	public void showYesNoDialog(Context context, @StringRes int messageId, OnYesNoClicked onYesNoClicked, boolean dangerous, OutsideTouch outsideTouch) {
		createYesNoDialog(context, strings.get(messageId), onYesNoClicked, dangerous ? DialogType.RedYesNo : DialogType.YesNo, outsideTouch);
	}

	/**
	 * A non-dangerous variant that closes on an outside touch.
	 */
	public void showYesNoDialog(Context context, @StringRes int resId, OnYesNoClicked onYesNoClicked) {
		showYesNoDialog(context, resId, onYesNoClicked, false);
	}

	public void showOkCancelDialog(Context context, String message, OnYesNoClicked okay, boolean dangerous) {
		// After show(), relabels the positive and negative buttons with the OK and cancel strings.
		final Dialog dialog = createYesNoDialog(context, message, okay, dangerous ? DialogType.RedYesNo : DialogType.YesNo, OutsideTouch.CLOSE);
		setPositiveText(dialog, R.string.ok);
		setNegativeText(dialog, R.string.cancel);
	}

	public void showTwoButtonsCustomDialog(Context context, String message, String okButton, String cancelButton, OnYesNoClicked clicked, boolean dangerous) {
		final Dialog dialog = createYesNoDialog(context, message, clicked, dangerous ? DialogType.RedYesNo : DialogType.YesNo, OutsideTouch.CLOSE);
		setPositiveText(dialog, okButton);
		setNegativeText(dialog, cancelButton);
	}

	/**
	 * Sets both the red and the accent yes buttons, because which one is visible depends on the
	 * dialog type.
	 */
	private void setPositiveText(Dialog dialog, int resId) {
		final TextView red = (TextView) dialog.findViewById(R.id.red_yes);
		final TextView accent = (TextView) dialog.findViewById(R.id.accent_yes);
		red.setText(resId);
		accent.setText(resId);
	}

	private void setPositiveText(Dialog dialog, String text) {
		final TextView red = (TextView) dialog.findViewById(R.id.red_yes);
		final TextView accent = (TextView) dialog.findViewById(R.id.accent_yes);
		red.setText(text);
		accent.setText(text);
	}

	private void setNegativeText(Dialog dialog, int resId) {
		final TextView no = (TextView) dialog.findViewById(R.id.no);
		no.setText(resId);
	}

	private void setNegativeText(Dialog dialog, String text) {
		final TextView no = (TextView) dialog.findViewById(R.id.no);
		no.setText(text);
	}

	/**
	 * A no-op base class, so callers override only the callbacks they need.
	 */
	public static class OnYesNo implements OnYesNoClicked {

		@Override
		public void yes() {
		}

		@Override
		public void no() {
		}

		@Override
		public void dismiss() {
		}
	}

	/**
	 * A no-op base class for the checkbox variant, so callers override only the callbacks they
	 * need.
	 */
	public static class OnYesNoCheckable implements OnYesNoClickedCheckable {

		@Override
		public void yes(boolean isChecked) {
		}

		@Override
		public void no(boolean isChecked) {
		}

		@Override
		public void dismiss() {
		}
	}

	/**
	 * dismiss is called on every dismissal, including right after yes or no.
	 */
	public interface OnYesNoClicked {

		void yes();

		void no();

		void dismiss();
	}

	public interface OnYesNoClickedCheckable {

		void yes(boolean isChecked);

		void no(boolean isChecked);

		void dismiss();
	}

	public interface OnActionClicked {

		void action();

		void dismissed();
	}

	public void dev(String message) {
	}
}
