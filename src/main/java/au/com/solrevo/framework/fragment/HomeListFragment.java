/*
 * Shows one home tab's listings by reusing the search screen with its search menu, listing-detail
 * display and context drawer turned off. More listings are fetched by queuing a SearchJob tagged
 * with a HomeListResultWrapper whose id is the current search term. Only replies carrying this
 * fragment's term reach the inherited result handler, so sibling tabs ignore each other's results.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.event.HomeListResultWrapper;
import au.com.solrevo.framework.job.SearchJob;

public class HomeListFragment extends SearchFragment {
	
	public HomeListFragment(){
		super();
	}
	
	public static HomeListFragment newInstance(String initialSearchQuery){
		HomeListFragment f = new HomeListFragment();
		// Arguments are set only for a non-empty query.
		if(!TextUtils.isEmpty(initialSearchQuery)) {
			Bundle b = new Bundle();
			b.putString(EXTRA_INITIAL_SEARCH, initialSearchQuery);
			f.setArguments(b);
		}
		return f;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	  	setRetainInstance(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView, so the setting is already in place while the base view is
		// built.
		setShowListingDetails(false);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setSubTitle(null);
		BaseActivity base = (BaseActivity)getActivity();
		if(base != null){
			// Activities that are not a BaseActivity, or a detached fragment, skip turning off the
			// drawer.
			base.hasContextDrawer(false);
		}
		return view;
	}		
		
	@Override
	protected void setupSearchMenu(Menu menu, MenuInflater inflater){
		return; //no need to show menu because sliding tabs are used for categories
	}
	
	@Override
	public void getMoreListings(){
		ACApplication.getInstance().getJobManager().addJobInBackground(new SearchJob(mSearchTerm, new HomeListResultWrapper(mSearchTerm) , mStartIndex, mEndIndex));	
	}
	
	public void onEventMainThread(HomeListResultWrapper result){
		// TextUtils.equals treats two nulls as equal, so a tab whose term is null accepts replies
		// tagged null.
		if(TextUtils.equals(result.getId(), mSearchTerm)){
			onEventMainThread(result.getResult());
		}
	}
}
