/*
 * Main screen that starts crash reporting, records whether this is the first run, and may show the
 * changelog on top. It sets up the navigation drawer, routes action-bar items through the drawer
 * toggle, and closes when a required upgrade is flagged on resume.
 */
package au.com.solrevo.framework.activitity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.util.AppSettings;
import au.com.solrevo.framework.util.UIUtils;

import com.crashlytics.android.Crashlytics;

public class MainActivity extends BaseActivity {

    protected boolean mFirstRunEver = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.configureOrientationByDevice(this);
        // Crash reporting starts before the layout is inflated, so crashes during setup are also
        // captured.
        Crashlytics.start(this);
        setContentView(R.layout.activity_main);
        AppSettings settings = AppSettings.getInstance(getApplicationContext());
        mFirstRunEver = settings.firstRunEver();
		boolean showWhatsNew = settings.showWhatsNew();
		// The changelog is started over this activity, so closing it returns here.
		if (showWhatsNew) {
			Intent whatsNewIntent = new Intent(this, ChangeLogActivity.class);
			startActivity(whatsNewIntent);
		}
		mTitle = getTitle();

        setupNavigationDrawer();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// False is returned only when neither the drawer toggle nor the base class handles the
		// item.
		boolean returnValue = false;
		// pass the select of the menu to the drawer toggle
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// the drawer toggle "handed" the menu item, so close all other drawers
			if (getDrawerLayout().isDrawerOpen(Gravity.RIGHT)) {
				getDrawerLayout().closeDrawer(Gravity.RIGHT);
			}
			returnValue = true;
		} else {
			// Items the toggle does not claim go to the base activity's handling.
			returnValue = super.onOptionsItemSelected(item);
		}
	    return returnValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check runs on every resume, so returning from another screen also closes this one
		// once an upgrade is required.
		if (UpgradeAppActivity.isUpgradeRequired()) {
			super.finish();
		}
	}

}
