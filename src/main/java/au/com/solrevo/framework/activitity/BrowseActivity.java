/*
 * Hosts a category browser and returns the user's final pick to the caller. onCreate reads three
 * optional flags from the intent and shows a BrowseFragment built from them. When a
 * CategoryLeafSelected event arrives on the default EventBus, the activity sets it as its result
 * and finishes. Back presses pop fragments until the back stack is empty, and then the activity
 * closes.
 */
package au.com.solrevo.framework.activitity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.fragment.BrowseFragment;
import au.com.solrevo.framework.model.CategoryLeafSelected;
import au.com.solrevo.framework.util.UIUtils;

import de.greenrobot.event.EventBus;

public class BrowseActivity extends FragmentActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registering comes before anything else in onCreate so that no leaf selection is missed.
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        UIUtils.configureOrientationByDevice(this);
        setContentView(R.layout.activity_browse);
        
        // Restyles the stock window title bar, which is looked up by the platform title id.
        TextView titleView = (TextView) getWindow().findViewById(android.R.id.title);
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setBackgroundColor(getResources().getColor(R.color.allhomes_charcoal));
        
        boolean allowParentStateSelection = true;
        boolean forceSelection = false;
        boolean isPlaceAd = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
	        // The flags are read only when the "parent selection" key is present. Otherwise they
	        // stay true, false and false. If that key is present but "force selection" is absent,
	        // forceSelection becomes true.
	        if (extras.containsKey("parent selection")) {
	        	allowParentStateSelection = getIntent().getExtras().getBoolean("parent selection",true);
	            forceSelection = getIntent().getExtras().getBoolean("force selection", true);
	            isPlaceAd = getIntent().getExtras().getBoolean("is place ad", false);
	        }
        }
        BrowseFragment f = BrowseFragment.newInstance(allowParentStateSelection, forceSelection, isPlaceAd);
        // The first fragment also goes on the back stack, so a back press pops it and leaves zero
        // entries, which makes onBackPressed finish the activity.
        startFragmentTransaction(R.id.content_frame, f, f.getClass().getSimpleName(), true, AnimationType.NONE);
    }
    
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
    /**
     * Returns the chosen category under the "selected" extra with result code 10, then closes.
     */
    public void onEvent(CategoryLeafSelected category) {
    	Intent result = new Intent();
    	result.putExtra("selected", category.getSelectedCategory());
    	setResult(10, result);
    	finish();
	}
    
    public void startFragmentTransaction(int layout, Fragment f, String tag, boolean addToBackStack, AnimationType animation) {
    	FragmentTransaction t = getSupportFragmentManager().beginTransaction();
    	// DEFAULT uses the stock open transition. NONE uses no transition. Any other type supplies
    	// its own enter, exit, pop-enter and pop-exit animations.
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
    	// The count is checked after super has popped the top entry, so popping the last fragment
    	// closes the activity instead of leaving an empty frame.
    	if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
    		finish();
    	}
    }

	
	
}
