/*
 * Contact screen with three buttons: call, email and show the location. Each click first sends a
 * "uiAction"/"buttonPress" analytics event whose label names the button, then hands off to a
 * CommonIntentUtils helper with a phone number, email address or street address taken from string
 * resources. The fragment also hides the activity's context drawer, sets its subtitle, and clears
 * the options menu so the screen shows no menu items.
 */
package au.com.solrevo.framework.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.fragment.BaseFragment;
import au.com.solrevo.framework.util.CommonIntentUtils;

import com.google.android.gms.analytics.HitBuilders;

public class ContactUsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The drawer is switched off only while the fragment is attached; the cast expects the
		// host to be a BaseActivity.
		if (getActivity() != null) {
		((BaseActivity) getActivity()).hasContextDrawer(false);
		}
		final View rootView = inflater.inflate(R.layout.contact_us_layout,
				container, false);
		setUpView(rootView);
		setSubTitle(R.string.contact_us);
		// Without this, onCreateOptionsMenu is not called for this fragment and the menu would not
		// be cleared.
		setHasOptionsMenu(true);
		
		return rootView;
	}

	private void setUpView(View view) {
		Button phoneButton = (Button) view.findViewById(R.id.phone_button);
		// The analytics event is sent before the dial helper runs, so the press is recorded
		// whatever the helper then does.
		phoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ACApplication
						.getInstance()
						.getTracker()
						.send(new HitBuilders.EventBuilder()
								.setCategory("uiAction")
								.setAction("buttonPress")
								.setLabel("ContactUs_Call").build());
				CommonIntentUtils.dialPhone(getActivity(),
						getResources().getString(R.string.contact_phone));
			}
		});
		
		// Same pattern as the call button: track the press with its own label, then start the
		// email helper.
		Button emailButton = (Button) view.findViewById(R.id.email_button);
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ACApplication
						.getInstance()
						.getTracker()
						.send(new HitBuilders.EventBuilder()
								.setCategory("uiAction")
								.setAction("buttonPress")
								.setLabel("ContactUs_EmailSent")
								.build());
				CommonIntentUtils.emailIntent(getActivity(),getResources().getString(R.string.allhomes_contact_email), "");
			}
		});
		
		// The location button tracks its press, then passes the street address string to the
		// navigation helper.
		Button locationButton = (Button) view.findViewById(R.id.location_button);
		locationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ACApplication
						.getInstance()
						.getTracker()
						.send(new HitBuilders.EventBuilder()
								.setCategory("uiAction")
								.setAction("buttonPress")
								.setLabel("ContactUs_Location")
								.build());
				CommonIntentUtils.navigateToAddress(getActivity(),getResources().getString(R.string.allomes_street_address));
			}
		});
		
		

	}
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
			// Clearing the menu handed in removes items added by the activity or other fragments,
			// leaving this screen with none.
			menu.clear();
		}
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
}
