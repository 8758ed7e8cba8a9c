/*
 * Records whether the activity is starting fresh and reads screen size through a WindowManager
 * field that a generated subclass sets in its init before onCreate.
 */
package pl.telraria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {

	private boolean firstRun;
	protected WindowManager windowManager4BaseActivity;

	public boolean isFirstRun() {
		return firstRun;
	}

	public boolean isLandscape() {
		Display defaultDisplay = windowManager4BaseActivity.getDefaultDisplay();
		// A square display counts as portrait, because equal sides fail the strict comparison.
		return defaultDisplay.getWidth() > defaultDisplay.getHeight();
	}

	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		Display defaultDisplay = windowManager4BaseActivity.getDefaultDisplay();
		return defaultDisplay.getWidth();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start rather than a restore, so firstRun is true only then.
		firstRun = savedInstanceState == null;
	}
}
