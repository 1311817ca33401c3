package au.com.solrevo.framework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import au.com.solrevo.framework.fragment.HomeListFragment;

/**
 * The home screen's listing tabs. Each tab title is also the keyword term its HomeListFragment
 * searches for; the "All" tab (which HomeFragment waits for) searches every listing.
 */
public class HomeListingsAdapter extends FragmentStatePagerAdapter {

	private static final String[] TERMS = {"All", "Books", "Furniture", "Electronics", "Vehicles"};

	public HomeListingsAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return HomeListFragment.newInstance(TERMS[position]);
	}

	@Override
	public int getCount() {
		return TERMS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TERMS[position];
	}
}
