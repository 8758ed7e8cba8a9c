/*
 * Activity with no behavior of its own beyond BaseActivity.
 */
package pl.telraria.activity;

import org.androidannotations.annotations.EActivity;

@EActivity
public class FakeHome extends BaseActivity {

}
