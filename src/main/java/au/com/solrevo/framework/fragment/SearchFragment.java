package au.com.solrevo.framework.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.activitity.BrowseActivity;
import au.com.solrevo.framework.adapter.SearchResultAdapter;
import au.com.solrevo.framework.job.SearchJob;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.CategoryLeafSelected;
import au.com.solrevo.framework.model.FacetValue;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.model.WatchListResult;
import au.com.solrevo.framework.util.UIUtils;

import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * A search listing fragment showing
 * the results of a listing search
 */
public class SearchFragment 	extends 	ListingFragment
implements SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener, ACConstants {

	public static final String EXTRA_INITIAL_SEARCH = "initial serach";
	private MenuItem mChangeView;
	private MenuItem mClearAll;
	private EditText mEmptyKeywords;
	private MenuItem mSearchMenuItem;
	private SearchFilters mSearchFilters;

	public static SearchFragment newInstance() {
		return newInstance(null);
	}
	public static SearchFragment newInstance(String initialSearchQuery) {
		SearchFragment f = new SearchFragment();
		// if an initial search term is provided, pass it through the arguments
		// so the search can be run once the fragment starts
		if (!TextUtils.isEmpty(initialSearchQuery)) {
			// With an empty or null term no arguments are set, so onStart runs no initial search.
			Bundle args = new Bundle();
			args.putString(EXTRA_INITIAL_SEARCH, initialSearchQuery);
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
        if (getActivity() != null) {
		   	 SearchContextMenuFragment emptyFilters = (SearchContextMenuFragment)getFragmentManager().findFragmentById(R.id.nav_drawer2);
		   	 if (emptyFilters != null) {
			   	 try {
			   	 // remove the empty view filters fragment along with this screen
		   	 		 getFragmentManager().beginTransaction().remove(emptyFilters).commitAllowingStateLoss();
		   	 	 } catch (IllegalStateException e) {
		   	 		 // the fragment could not be removed; ignore
		   	 	 }
		   	 	 
		   	 }
        }
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// enable the context drawer
		if (getActivity() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)getActivity();
			if (activity != null) {
				activity.hasContextDrawer(true);
			} 
		}
		setSubTitle(R.string.action_search);
		setHasOptionsMenu(true);

		mListView.setEmptyView(mEmpty);
		return view;
	}
	
	@Override
	public void onStart() {
        // check for an initial search term 
		if (getArguments() != null && getArguments().containsKey(EXTRA_INITIAL_SEARCH) && mSearchTerm == null) {
			mSearchTerm = getArguments().getString(EXTRA_INITIAL_SEARCH);
            // run the search for the initial term
			getMoreListings();
		}
		super.onStart();
	}
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		 // Re-sends the last result, which may still be null, so the drawer shows it once the
		 // fragment is back.
		 SearchContextMenuFragment contextMenu = (SearchContextMenuFragment)getFragmentManager().findFragmentByTag(SearchContextMenuFragment.class.getSimpleName());
		 if (contextMenu != null) {
             //  passing in the search result lets the listings and total be displayed
			 contextMenu.onEventMainThread(mSearchResult);
		 }
	}
	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		setupSearchMenu(menu, inflater);
	}
	
	// handle presses on our menu items
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clear all resets both filter fragments and the empty view fields; the null category tag
		// means the next submit adds no category filter.
		if (item.getItemId() == R.id.action_clear_all) {
			// Get tracker.
			Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("uiAction").setAction("buttonPress").setLabel(getBaseActivity().getString(R.string.ga_clear_search)).build());
               // the filters shown in the nav drawer
			SearchContextMenuFragment emptyViewFilters = (SearchContextMenuFragment)getFragmentManager().findFragmentById(R.id.nav_drawer2);
			if (emptyViewFilters != null) {
				emptyViewFilters.resetFilters();
			}
			// usual context drawer
         SearchContextMenuFragment contextMenu = (SearchContextMenuFragment)getFragmentManager().findFragmentByTag(SearchContextMenuFragment.class.getSimpleName());
			if (contextMenu != null) {
				contextMenu.resetFilters();
			}
			
			if (mEmpty != null) {
				// reset any fields in the empty view
					TextView catSelect = (TextView)mEmpty.findViewById(R.id.category_select);
					if (catSelect != null) {	
						catSelect.setText(R.string.select_arrow);
						catSelect.setTag(null);
					}
               // reset the text fields  to empty
					EditText emptyViewKeywords = (EditText)mEmpty.findViewById(R.id.keywords);
					if (emptyViewKeywords != null) {
						emptyViewKeywords.setText(null);
					}
			}
		}
		else if (item.getItemId() == R.id.action_search ) {
			// pull up the menu
			SearchContextMenuFragment contextMenu = (SearchContextMenuFragment)getFragmentManager().findFragmentByTag(SearchContextMenuFragment.class.getSimpleName());
			if (contextMenu != null) {
				contextMenu.toggleDrawer();
			}
			
			// Get tracker.
			Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("uiAction").setAction("buttonPress").setLabel(getBaseActivity().getString(R.string.ga_refinesearch_button)).build());
		}
		// The super result is returned, so neither item is reported as consumed here.
		return super.onOptionsItemSelected(item);
	}
	

	// initially setup the search menu items
	protected void setupSearchMenu(Menu menu, MenuInflater inflater) {
		mChangeView = menu.findItem(R.id.action_switch_view);
		mClearAll = menu.findItem(R.id.action_clear_all);
		mClearAll.setVisible(true);
	    mSearchMenuItem = menu.findItem(R.id.action_search);
	    mSearchMenuItem.setVisible(true);
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	// fired when user hits the search button
	@Override
	public boolean onQueryTextSubmit(String text) {
		// remove the category browser opened from the empty view
		if (mEmptyKeywords != null && mEmptyKeywords.getVisibility() == View.VISIBLE) {
			BrowseFragment catSelect = (BrowseFragment)getFragmentManager().findFragmentByTag(BrowseFragment.class.getSimpleName());
			if (catSelect != null) {
				getFragmentManager().beginTransaction().remove(catSelect).commit();
			}			
		}
		
	 	// reset total results
		mStartIndex = LISTING_START_INDEX;
		// A new search always restarts paging at index 0 with an end index of 30, so
		// onEventMainThread replaces the results instead of appending to them.
		mEndIndex = LISTING_END_INDEX;
		FacetValue selectedCategory = null;
		
		// try and get search filter
		SearchContextMenuFragment contextMenu;
 		// While the empty view shows, filters come from the drawer in nav_drawer2 (the context
 		// drawer when the empty view has none) and the category from the tag set in
 		// onEventMainThread(CategoryLeafSelected); after clear all the tag is null and no category
 		// filter is added.
 		if (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE) {
 			// the filters shown in the nav drawer
 			contextMenu = (SearchContextMenuFragment)getFragmentManager().findFragmentById(R.id.nav_drawer2);
 			// usual context drawer
 			SearchContextMenuFragment contextMenu2 = (SearchContextMenuFragment)getFragmentManager().findFragmentByTag(SearchContextMenuFragment.class.getSimpleName());
 			if (contextMenu != null && contextMenu2 != null) {
                  // pass the keywords on to the context drawer filters
 				 contextMenu2.updateFilters(text);
 			}
 			if (contextMenu == null) {
 				contextMenu = contextMenu2;
 			}
 			TextView catSelect = (TextView)mEmpty.findViewById(R.id.category_select);
 			selectedCategory =   (FacetValue)catSelect.getTag();
 		} else {
 			// results are shown, use the usual context drawer
 			contextMenu = (SearchContextMenuFragment)getFragmentManager().findFragmentByTag(SearchContextMenuFragment.class.getSimpleName());
 		}
 		SearchFilters searchFilters = null;
 		// With no filter fragment found, searchFilters stays null, the selected category is
 		// dropped and the job runs with keywords only.
 		if (contextMenu != null) {
 			searchFilters = contextMenu.createSearchFilters();
 			if (selectedCategory != null) {
 				searchFilters.addFilterWithValues(FILTER_CATEGORY, selectedCategory.getValue());
 			}
 		}
		// Stored before the job is queued so the title and getMoreListings use this term and
		// these filters.
		mSearchTerm = text;
		mSearchFilters = searchFilters;
				
		// show the search term in the empty view keywords field
		if (mEmptyKeywords != null) {
 			mEmptyKeywords.setText(mSearchTerm);
		}
		// fire a job to run the search in the background
 		ACApplication.getInstance().getJobManager().addJobInBackground(new SearchJob(text, searchFilters, mStartIndex, mEndIndex ));
		hideFilterOptions();
		showLoadingDialog();


		// Returning false lets the SearchView also run its default submit action.
		return false;
	}
	
	public void onEventMainThread(SearchResult searchResult) {
		Log.d(TAG, "onEventMainThread(SearchResult)::" +(searchResult == null ? "null":searchResult.getTotalResults()) );
		 
		 // if a watch listing is received with no listing summaries and there were 
		 // previously listing summaries, or it came from another request method, skip it
		if (!(searchResult instanceof WatchListResult) || (searchResult.getTotalResults() != 0 || mSearchResult == null) && ((WatchListResult)searchResult).getMethod() == Request.Method.GET) {
			// if the keywords are different , reset listing detail
			if (mSearchResult != null && 
					mListingDetailFragment != null &&
					searchResult.getKeywords() != null && 
					!searchResult.getKeywords().equals(mSearchResult.getKeywords())) {
				getFragmentManager().beginTransaction().remove(mListingDetailFragment).commit();
				// The sticky detail for the old keywords is removed so a later subscriber is not
				// handed a listing from the previous search.
				EventBus.getDefault().removeStickyEvent(ListingDetail.class);
                mListingDetailFragment = null;
                // A new keyword search starts the landscape detail view from the first listing
                // again.
                mSelectedIndex = 0;
            }
				boolean updateResult = false;
				// when paging, append the new items to the existing results
				if (mStartIndex > 0 && mSearchResult != null) {
					
					// When paging, the new items are merged into the previous list and that merged
					// list is given to the new result, so mSearchResult holds every page loaded so
					// far; a first page of 30 items and a second of 20 leave 50 in the list.
					List<ListingSummary> list = mSearchResult.getResultItems();
					list.addAll(searchResult.getResultItems());
					searchResult.setResultItems(list);
					// Lets the existing adapter be updated and notified in place instead of
					// replaced.
					updateResult = true;
				}
				mSearchResult = searchResult;
				if (searchResult.getTotalResults() == 0) {
					if (mSearchResult.getKeywords() != null) {
						Toast.makeText(getActivity(), "No listings found for " + mSearchResult.getKeywords(), Toast.LENGTH_SHORT).show();
						getView().findViewById(R.id.shadow).setVisibility(View.GONE);
                    }
					if (mSwitchMenuItem != null) {
						mSwitchMenuItem.setVisible(false);
					}
				} else {
					// add shadow on left
					if (UIUtils.isTabletInLandscape(getActivity())) {
						View view = getView();
						View shadow = view != null ? view.findViewById(R.id.shadow):null;
						if (shadow != null) {
							shadow.setVisibility(View.VISIBLE);
						}
					}
					// make sure we can switch view
					if (mSwitchMenuItem != null) {
						mSwitchMenuItem.setVisible(true);
					}
				}
				hideSearchViewKeyboard();
				hideLoadingDialog();
				// show the search term as the title
				if (!TextUtils.isEmpty(mSearchTerm) && !(this instanceof HomeListFragment)) {
					 getActivity().setTitle(mSearchTerm);
				}
				// An empty result drops the adapter, so a new one is built below even when paging
				// set updateResult.
				if (searchResult == null || searchResult.getTotalResults() == 0) {
					mSearchAdapter = null;
				}
				if (updateResult && mSearchAdapter != null) {
					 mSearchAdapter.setSearchResult(searchResult.getResultItems());
					 mSearchAdapter.notifyDataSetChanged();
				} else {
					mSearchAdapter = new SearchResultAdapter(getActivity().getApplicationContext(), searchResult.getResultItems());
					mListView.setAdapter(mSearchAdapter);
				}
				
				// if in landscape , display the selected listing
				if (UIUtils.isTabletInLandscape(getActivity()) &&  mShowListingDetails) {
					if (mSearchAdapter.getCount() > 0) {
						// A negative selection falls back to the first listing.
						onItemClick(null, null, (mSelectedIndex < 0 ? 0:mSelectedIndex) , 0L);
					}
					getView().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
				}
				// hide loading progress indicator
				if (getView().findViewById(R.id.loading) != null) {
					getView().findViewById(R.id.loading).setVisibility(View.GONE);
				}
		}
		
	}

	@Override
	public void onEventMainThread(ListingDetail listingDetail) {
		Log.d(TAG, "SearchFragment.onEventMainThread(ListingDetail)");
		super.onEventMainThread(listingDetail);
		hideSearchViewKeyboard();
	}

	// closes the filter drawer if it is open
	private void hideFilterOptions() {
		BaseActivity activity = getBaseActivity();
		if (activity != null) {
			if (activity.getDrawerLayout().isDrawerOpen(Gravity.RIGHT)) {
				activity.getDrawerLayout().closeDrawer(Gravity.RIGHT);
 			}
		}
	}

	@SuppressLint("NewApi")
	private void collapseMenuItem(MenuItem menuItem) {
		// collapseActionView and expandActionView exist on MenuItem only from API 14, hence the
		// compat branch and the lint suppression.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MenuItemCompat.collapseActionView(menuItem);
		} else {
			menuItem.collapseActionView();
		}
	}
	@SuppressLint("NewApi")
	private void expandMenuItem(MenuItem menuItem) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			MenuItemCompat.expandActionView(menuItem);
		} else {
			menuItem.expandActionView();
		}
	}

	// hides the keyboard after a short delay
	protected void hideSearchViewKeyboard() {
		if (mEmptyKeywords != null) {
			mEmptyKeywords.postDelayed(new Runnable() {
				@Override
				public void run() {
					final InputMethodManager imm = (InputMethodManager)ACApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// mEmptyKeywords is read when the runnable runs, 250 ms after posting.
					imm.hideSoftInputFromWindow(mEmptyKeywords.getWindowToken(), 0);
				}
			}, 250);
		}

	}

	@Override
	public CharSequence getTitle() {
		return mSearchTerm == null ? super.getTitle() : mSearchTerm ;
	}
	

	// fires a search job to retrieve more listings
	// for the current search term
	@Override
	public void getMoreListings() {
		// Paging requests carry the term and the filters built in onQueryTextSubmit with the
		// current index range.
		ACApplication.getInstance().getJobManager().addJobInBackground(new SearchJob( mSearchTerm, mSearchFilters, mStartIndex, mEndIndex));

	}
    // filling in the empty view layout
	@Override
	protected void populateEmptyView(LayoutInflater inflater, ViewGroup parent) {
		// only this exact class shows the search empty view
		if(getClass().getSimpleName().equals(SearchFragment.class.getSimpleName())) {
			View empty = inflater.inflate(R.layout.search_empty, parent, true);
			// listen for searches
			ImageButton search = (ImageButton)empty.findViewById(R.id.search);
			search.setOnClickListener(this);
			mEmptyKeywords = (EditText)empty.findViewById(R.id.keywords);
			mEmptyKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        boolean handled = false;
				        // Only a search action with text submits; otherwise false lets the editor
				        // handle the key itself.
				        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
				            onQueryTextSubmit(v.getText().toString());
				            handled = true;
				        }
				        return handled;
				    }
			});
			
			
			final View category = empty.findViewById(R.id.category_container);
			category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// open the category browser
					if (UIUtils.isTabletInLandscape(getActivity())) {
						((BaseActivity)getActivity()).startFragmentTransaction(R.id.details_fragment, BrowseFragment.newInstance(true, true, R.id.details_fragment, false) , false, AnimationType.DEFAULT);
					} else {
						Intent intent = new Intent(getActivity(), BrowseActivity.class);
						 // informs browse its getting only the parent section
						intent.putExtra("parent selection", true);
						intent.putExtra("force selection", true);
						startActivityForResult(intent,  10);
					}
			}});
       	} else {
       		// Subclasses get the parent's empty view instead of the search form because the check
       		// compares exact class names.
       		super.populateEmptyView(inflater, parent);
        } 
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	switch (resultCode) {
    		// category selected
    		case 10:
    			Category selectedCategory = data.getParcelableExtra("selected");
    			break;
    	}
	
	}
	
	public void onEventMainThread(CategoryLeafSelected categoryLeafSelected) {
		Category category = categoryLeafSelected.getSelectedCategory();
		TextView catSelect = (TextView)mEmpty.findViewById(R.id.category_select);
		// Only the displayed text drops the "Show all " prefix; the FacetValue in the tag keeps
		// the full name.
		catSelect.setText(category.getName().replace("Show all ", ""));
		FacetValue fv = new FacetValue(category.getName(), category.getId());
		catSelect.setTag(fv);
		if (UIUtils.isInLandscape(getActivity())) {
			// pull out the browser fragment from this view
			BrowseFragment bf = (BrowseFragment)getFragmentManager().findFragmentByTag("BrowseFragment");
			if (bf != null) {
				getFragmentManager().beginTransaction().remove(bf).commit();
			}
			
		}

	}
	@Override
	public void onClick(View v) {
		if (v.getId() ==  R.id.search) {
			if (mEmptyKeywords != null && mEmptyKeywords.getText().length() > 0) {
				onQueryTextSubmit(mEmptyKeywords.getText().toString()); 
			} else {
				// An empty field still submits, so the search runs with an empty term and whatever
				// filters are set.
				onQueryTextSubmit(""); 
			}
		}
		
	}
}
