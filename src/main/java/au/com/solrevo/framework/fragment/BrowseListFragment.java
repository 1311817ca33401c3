package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.job.SearchJob;
import au.com.solrevo.framework.model.Facet;
import au.com.solrevo.framework.model.FacetValue;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of the category picked in BrowseFragment, shown from the search result that fragment
 * already has. Further pages are searched in the categories that result holds.
 */
public class BrowseListFragment extends SearchFragment {
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_RESULT = "result";

	public static BrowseListFragment newInstance(String title, SearchResult result) {
		BrowseListFragment f = new BrowseListFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_TITLE, title);
		args.putParcelable(EXTRA_RESULT, result);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		BaseActivity base = (BaseActivity) getActivity();
		if (base != null) {
			base.hasContextDrawer(false);
		}
		setSubTitle(R.string.browse_by_category);
		setTitle(getArguments().getString(EXTRA_TITLE));
		TextView empty = (TextView) mEmpty.findViewById(R.id.empty_message);
		if (empty != null) {
			empty.setText("No classifieds found");
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The result is shown once; a restored or returning fragment keeps what it has.
		if (mSearchResult == null) {
			onEventMainThread((SearchResult) getArguments().getParcelable(EXTRA_RESULT));
		}
	}

	@Override
	protected void setupSearchMenu(Menu menu, MenuInflater inflater) {
		// no search actions: this list is a category's ads, not a search
	}

	/**
	 * The next page of the same ads: every listing matching the first search is in one of the
	 * categories of its "categoryid" facet.
	 */
	@Override
	public void getMoreListings() {
		List<String> categoryIds = new ArrayList<>();
		for (Facet facet : mSearchResult.getFacets()) {
			if ("categoryid".equals(facet.getField())) {
				for (FacetValue value : facet.getValues()) {
					categoryIds.add(value.getValue());
				}
			}
		}
		SearchFilters filters = new SearchFilters();
		filters.addFilterWithValues("parentcategoryids", categoryIds);
		ACApplication.getInstance().getJobManager().addJobInBackground(new SearchJob("", filters, mStartIndex, mEndIndex));
	}
}
