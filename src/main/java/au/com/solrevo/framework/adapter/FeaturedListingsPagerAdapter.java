package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.job.ListingJob;
import au.com.solrevo.framework.model.ListingSummary;

import java.util.List;

/**
 * Pager of featured listings on the home screen. Each page is drawn like a cell of the landscape
 * featured grid (HomeFeaturedListingsAdapter), and a tap loads the listing, which HomeFragment
 * then opens.
 */
public class FeaturedListingsPagerAdapter extends PagerAdapter {

	private final List<ListingSummary> mListings;
	private final HomeFeaturedListingsAdapter mPages;

	/**
	 * listings may be null, which shows no page.
	 */
	public FeaturedListingsPagerAdapter(Context context, List<ListingSummary> listings) {
		mListings = listings;
		mPages = new HomeFeaturedListingsAdapter(context, listings);
	}

	@Override
	public int getCount() {
		return mListings == null ? 0 : mListings.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View page = mPages.getView(position, null, container);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ACApplication.getInstance().getJobManager().addJobInBackground(new ListingJob(mListings.get(position).getId()));
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
