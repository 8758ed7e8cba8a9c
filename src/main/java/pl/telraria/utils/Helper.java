/*
 * Starts other apps through intents: dialing, map navigation to coordinates, opening a URL, rating
 * this package in the store and composing an email. When a launch fails, the user sees a short
 * toast instead of a crash. Also holds two static numeric helpers.
 */
package pl.telraria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.DimenRes;
import androidx.core.app.ShareCompat;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class Helper {

	@Bean
	ToastUtils toastUtils;
	/**
	 * The shown singleton stores the application context here, so intents started through it carry
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	@RootContext
	Context context;

	/**
	 * ACTION_DIAL opens the dialer with the trimmed number filled in; it does not place the call.
	 */
	public void dial(String number) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("tel:" + number.trim()));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			toastUtils.displayShort("Niedostępne");
		}
	}

	public boolean canDial() {
		PackageManager pm = context.getPackageManager();
		// True only if the device declares the telephony feature.
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	private String toGeo(double srcLatitude, double srcLongitude) {
		return Double.toString(srcLatitude).replace(',', '.') + "," + Double.toString(srcLongitude).replace(',', '.');
	}

	public void driveTo(double latitude, double longitude, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds a geo: URI with the point as the query and the title in parentheses: 52.1, 21.0
		// and "Home" give geo:0,0?q=52.1,21.0(Home).
		String scheme = new String("geo:0,0?q=" + toGeo(latitude, longitude) + "(" + title + ")");
		intent.setData(Uri.parse(scheme));

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starts the intent only if some activity resolves it; otherwise shows a toast through
		// displayShortAndKeep.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			toastUtils.displayShortAndKeep("Brak aplikacji Google Maps");
		}
	}

	public void openBrowser(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
			unavailable();
		}
	}

	private void unavailable() {
		toastUtils.displayShort("Niedostępne");
	}


	/**
	 * Wraps a store details link for this package in a chooser, which is started from the given
	 * activity.
	 */
	public void rateApp(Activity activity) {
		try {
			activity.startActivity(Intent.createChooser(
					new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", context.getPackageName()))),
					"Otwórz przez..."));
		} catch (Exception e) {
			e.printStackTrace();
			unavailable();
		}
	}

	/**
	 * Builds an rfc822 email intent with the address and subject and opens a chooser from the
	 * activity. Any failure shows the unavailable toast.
	 */
	public void sendEmail(Activity activity, String emailAddress, String subject) {
		try {
			ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
			builder.setType("message/rfc822");
			builder.addEmailTo(emailAddress);
			builder.setSubject(subject);
			builder.setChooserTitle("Wyślij przez");
			builder.startChooser();
		} catch (Exception e) {
			unavailable();
		}
	}

	/**
	 * A relative comparison: true when a/b is within 1e-5 of 1, so 1.0 and 1.000001 are equal.
	 * When b is 0 the ratio is infinite or NaN, and the result is false.
	 */
	public static boolean isEqual(float a, float b) {
		final double eps = 1e-5;
		return Math.abs(a / b - 1) < eps;
	}

	/**
	 * Converts a dimension resource from pixels to dp by dividing by density: 48 px at density 2.0
	 * gives 24.
	 */
	public static float getDp(Resources res, @DimenRes int id) {
		return (float) ((float)res.getDimension(id) / res.getDisplayMetrics().density);
	}
}
