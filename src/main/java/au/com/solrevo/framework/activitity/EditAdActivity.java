/*
 * Hosts a single EditAdFragment with the drawer turned off, and maps the action-bar home button to
 * a back press.
 */
package au.com.solrevo.framework.activitity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.fragment.EditAdFragment;
import au.com.solrevo.framework.util.UIUtils;

public class EditAdActivity  extends BaseActivity{
	
	EditAdFragment f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.configureOrientationByDevice(this);
		setContentView(R.layout.activity_place_ad);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		hasContextDrawer(false);
		
		// The lookup by tag reuses the fragment the FragmentManager restores after recreation, so
		// a second copy is not stacked on top.
		f = (EditAdFragment) getSupportFragmentManager().findFragmentByTag("EditAdFragment");
		
		if(f == null) {
			f = EditAdFragment.newInstance();
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.setTransition(FragmentTransaction.TRANSIT_NONE);
			t.add(R.id.content_frame, f, "EditAdFragment");
			t.commit();
		}

	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// Every item is reported as handled, including ids other than home.
		return true;
	}
	
	/**
	 * Lets other code trigger the same back handling as the home button.
	 */
	public void triggerBackPressed() {
		onBackPressed();
	}
}
