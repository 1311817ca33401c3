/*
 * Drives the home screen: it inflates a layout with a tabbed pager of category lists and a
 * featured-listings area, and fills them from EventBus events sent back by background jobs. Each
 * onStart queues a search for up to ten featured ads that have at least one image. Its
 * FeaturedResultWrapper reply hides the featured spinner and fills a paging carousel in portrait
 * or a grid in landscape. A HomeListResultWrapper reply for the All or General tab hides the tab
 * spinner. Tapping a grid item queues a ListingJob, and the ListingDetail that comes back is
 * opened as Gson JSON in a detail activity, a dialog-style one in landscape.
 */
package au.com.solrevo.framework.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.activitity.ListingDetailDialogActivity;
import au.com.solrevo.framework.adapter.FeaturedListingsPagerAdapter;
import au.com.solrevo.framework.adapter.HomeFeaturedListingsAdapter;
import au.com.solrevo.framework.adapter.HomeListingsAdapter;
import au.com.solrevo.framework.event.FeaturedResultWrapper;
import au.com.solrevo.framework.event.HomeListResultWrapper;
import au.com.solrevo.framework.job.ListingJob;
import au.com.solrevo.framework.job.SearchJob;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchFilter;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.util.UIUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Bundle keys that record whether each spinner was still showing, so a recreated view keeps a
	 * spinner hidden once its data had arrived.
	 */
	public static final String EXTRA_SHOW_TABS_PROGRESS = "showTabsProgress";
	public static final String EXTRA_SHOW_FEATURED_PROGRESS = "showFeaturedProgress";
	ViewPager pager;
	View mFeaturedProgress, mTabsProgress;
	/**
	 * Last featured result; onItemClick maps grid positions back into its item list, so it must be
	 * the same list the grid adapter was given.
	 */
	private SearchResult mFeaturedItems;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered in onCreate and unregistered in onDestroy, so events are still delivered
		// while the view is destroyed, not only while it exists.
		EventBus.getDefault().register(this);

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		setTitle("Home");
		setSubTitle(null);
		
		init(view);
				
		if (savedInstanceState != null) {
			// Only a stored false hides the spinner; a missing key leaves the visibility the
			// layout sets.
			if(savedInstanceState.containsKey(EXTRA_SHOW_TABS_PROGRESS) && !savedInstanceState.getBoolean(EXTRA_SHOW_TABS_PROGRESS)){
				mTabsProgress.setVisibility(View.GONE);
			}
			if(savedInstanceState.containsKey(EXTRA_SHOW_FEATURED_PROGRESS) && !savedInstanceState.getBoolean(EXTRA_SHOW_FEATURED_PROGRESS)){
				mFeaturedProgress.setVisibility(View.GONE);
			}
		}
		
		return view;	
	}

	private void init(View view) {
		mFeaturedProgress = view.findViewById(R.id.featured_progress);
		mTabsProgress = view.findViewById(R.id.tabs_progress);
		pager = (ViewPager)view.findViewById(R.id.home_listings_pager);
		pager.setAdapter(new HomeListingsAdapter(getChildFragmentManager()));
		// Keeps up to four pages on each side of the current one alive, so neighbouring tab
		// fragments are not torn down while swiping.
		pager.setOffscreenPageLimit(4);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(R.color.ac_red));
		
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setTitle("Home");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The views are null before onCreateView has run, so state is written only once they
		// exist.
		if(mTabsProgress != null){
			outState.putBoolean(EXTRA_SHOW_TABS_PROGRESS, mTabsProgress.getVisibility() == View.VISIBLE);
		}
		if(mFeaturedProgress != null){
			outState.putBoolean(EXTRA_SHOW_FEATURED_PROGRESS, mFeaturedProgress.getVisibility() == View.VISIBLE);
		}
		super.onSaveInstanceState(outState);
	}	
	
	@Override
	public void onStart() {		
		//Featured items
		SearchFilter featuredAd = new SearchFilter("featured ad");
		featuredAd.setValues("1");
		SearchFilter imageCount = new SearchFilter(FILTER_IMAGE);
		imageCount.setMinValue("1");
		SearchFilters featuredFilter = new SearchFilters();
		featuredFilter.addFilters(featuredAd, imageCount);
		// The empty keyword and empty wrapper id mark this as the featured query, and the featured
		// handler tests for empty keywords. This runs on every onStart, so the featured area is
		// requested again whenever the fragment becomes visible.
		ACApplication.getInstance().getJobManager().addJob(new SearchJob("", new FeaturedResultWrapper(""), featuredFilter, 0, 10));
		
		// Re-runs init when the pager was cleared by onDestroyView or has no adapter; getView()
		// must be non-null at this point.
		if(pager == null || pager.getAdapter() == null){
			init(getView());
		}
		
		super.onStart();
	}

	public void onEventMainThread(ListingDetail event) {
		Log.d(TAG, "HomeFragment.onEventMainThread(ListingDetail)");
		// Dismisses the loading dialog that onItemClick showed.
		hideLoadingDialog();
		if(UIUtils.isInLandscape(getActivity())){
			Intent intent = new Intent(getActivity(), ListingDetailDialogActivity.class);
			// Passes the whole detail as a Gson JSON string under the key listing_detail.
			intent.putExtra("listing_detail", new Gson().toJson(event));
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.grow_out_of_left, 0);
		}else{
			Intent intent = new Intent(getActivity(), ListingDetailActivity.class);
			intent.putExtra("listing_detail", new Gson().toJson(event));
			getActivity().startActivity(intent);
		}
	}
	
	public void onEventMainThread(FeaturedResultWrapper event){
		SearchResult result = event.getResult();
		// A null result counts as not featured; otherwise empty keywords identify the reply to
		// onStart's query. For example, keywords "" make it featured, and "All" does not.
		boolean featured = result == null? false: result.getKeywords().equals("");		
		
		if(featured){
			// The result is stored and the spinner hidden before the view check, so both still
			// happen while the view is destroyed.
			mFeaturedItems = result;
			mFeaturedProgress.setVisibility(View.GONE);
		}		
		// With the view destroyed (the fragment in the back stack) there is nothing to fill; onStart
		// asks for the featured ads again when the view is back.
		if(getView() == null){
			return;
		}
		
		if(featured && !UIUtils.isInLandscape(getActivity())){
			ViewPager pager = (ViewPager)getView().findViewById(R.id.featured_pager);
			CirclePageIndicator indicator = (CirclePageIndicator)getView().findViewById(R.id.indicator);
			FeaturedListingsPagerAdapter adapter = new FeaturedListingsPagerAdapter(getActivity(), result.getResultItems());
			pager.setAdapter(adapter);
			indicator.setViewPager(pager);
			// A non-empty list clears the background; a null or empty list shows the
			// no-featured-ads drawable instead.
			if(result.getResultItems() != null && result.getResultItems().size() != 0){
				pager.setBackgroundResource(0);
			} else {
				pager.setBackgroundResource(R.drawable.no_featured_ads);
			}
		}else if(featured && UIUtils.isInLandscape(getActivity())){
			GridView grid = (GridView)getView().findViewById(R.id.featured_list);
			HomeFeaturedListingsAdapter adapter = new HomeFeaturedListingsAdapter(getActivity(), result.getResultItems());
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(this);
			if(result.getResultItems() != null && result.getResultItems().size() != 0){
				try{
					// A parse failure is swallowed, so the colour never stops the grid from
					// showing.
					grid.setBackgroundColor(Color.parseColor("#DDDDDD"));
				}catch(Exception e){					
				}
			} else {
				grid.setBackgroundResource(R.drawable.no_featured_ads);
			}
		}
	}
	
	public void onEventMainThread(HomeListResultWrapper event){
		SearchResult result = event.getResult();
		String type = result.getKeywords();
		
		// Only All or General results hide the shared tab spinner, matched case-insensitively;
		// other tabs leave it as it is.
		if(type.equalsIgnoreCase("All") || type.equalsIgnoreCase("General")){
			mTabsProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if(mFeaturedItems != null){
			// pos indexes the same list the grid adapter shows, so the two must stay in step.
			ListingSummary item = mFeaturedItems.getResultItems().get(pos);						
			String listingId = item.getId();					
			ACApplication.getInstance().getJobManager().addJobInBackground(new ListingJob(listingId));
			// The ListingDetail handler hides this dialog when the detail arrives.
			showLoadingDialog();
		}					
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing pager lets onStart see that the view was destroyed and build the tabs again.
		pager = null;
	}

}
