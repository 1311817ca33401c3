/*
 * Shows a listing in a ListingDetailFragment inside a dialog-style window. The listing comes from
 * a sticky EventBus event, or failing that from a JSON intent extra. A toast appears when neither
 * is available, and back closes the window with a shrink animation.
 */
package au.com.solrevo.framework.activitity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.fragment.ListingDetailFragment;
import au.com.solrevo.framework.model.ListingDetail;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class ListingDetailDialogActivity extends FragmentActivity {
	
	public static final String EXTRA_LISTINGDETAIL = "listing_detail";

	protected boolean mFirstRunEver = false;
    
    ListingDetailFragment f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listingdetail);

		// The sticky event takes priority, and the JSON extra is parsed only when none is held.
		ListingDetail detail = EventBus.getDefault().getStickyEvent(ListingDetail.class);
		if (detail == null && getIntent().hasExtra(EXTRA_LISTINGDETAIL)) {
			detail = new Gson().fromJson(getIntent().getStringExtra(EXTRA_LISTINGDETAIL), ListingDetail.class);
		}

		if (detail != null) {
			f = ListingDetailFragment.newInstance(detail);
        	// The fragment goes in without a back-stack entry, so one back press leaves the
        	// activity.
        	startFragmentTransaction(R.id.listingdetail, f, f.TAG, false, AnimationType.NONE);
		} else {
			Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Replaces whatever is in layout with f under tag. DEFAULT maps to the stock open transition
     * and NONE to no transition. Any other type supplies its four custom animations, and the
     * fragment is optionally pushed on the back stack.
     */
    public void startFragmentTransaction(int layout, Fragment f, String tag, boolean addToBackStack, AnimationType animation) {
    	FragmentTransaction t = getSupportFragmentManager().beginTransaction();
    	if(animation == AnimationType.DEFAULT) {
    		t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	}else if(animation != AnimationType.NONE) {
    		t.setCustomAnimations(animation.getAnimIn(), animation.getAnimOut(), animation.getPopAnimIn(), animation.getPopAnimOut());
    	}else {
    		t.setTransition(FragmentTransaction.TRANSIT_NONE);
    	}
    	
        t.replace(layout, f, tag);
        
        if(addToBackStack) {
        	t.addToBackStack(tag);
        }
        
        t.commit();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so that it replaces the exit animation. A 0 means the screen revealed
		// underneath gets no enter animation.
		overridePendingTransition(0, R.anim.shrink_to_the_left);
	}
}
