/*
 * Tabbed container for four policy pages: terms, privacy, pet and prohibited. A
 * FragmentStatePagerAdapter on the child fragment manager feeds a ViewPager, and a sliding tab
 * strip above it shows the page titles. Selecting a tab sets the title to the terms heading and
 * the subtitle to that page's title. While this screen shows, the context drawer is switched off
 * and the options menu is emptied.
 */
package au.com.solrevo.framework.fragment.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.fragment.BaseFragment;

import com.astuetz.PagerSlidingTabStrip;

public class PrivacyAndTermsFragment extends BaseFragment {
	ViewPager mPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getActivity() != null) {
			((BaseActivity)getActivity()).hasContextDrawer(false);
		}
		// Inflated with a null parent, so the root's XML layout parameters are not applied at
		// inflation.
		View view = inflater.inflate(R.layout.fragment_privacy_and_terms, null);
		getBaseActivity().setSubTitle(getString(R.string.terms_and_conditions));
		mPager = (ViewPager) view.findViewById(R.id.pager);

		// Using the child fragment manager ties the page fragments to this fragment; the state
		// adapter may destroy pages that leave the screen and recreate them through getItem.
		FragmentStatePagerAdapter pageAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions 0 to 3 map to the four pages in tab order; getCount returns 4, so the
				// pager asks only for those.
				return position == 0 ? new TermsAndConditionsFragment() :
						position == 1 ? new PrivacyFragment() :
								position == 2 ? new PetFragment() : 
									position == 3 ? new ProhibitedFragment() : null;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Each position from 0 to getCount()-1 sets a string id below, so the title
				// matches the page built by getItem.
				int strResId = 0;

				if (position == 0) {
					strResId = R.string.terms_and_conditions;
				} else if (position == 1) {
					strResId = R.string.privacy;
				} else if (position == 2) {
					strResId= R.string.pet_policy;
				} else if (position == 3) {
					strResId= R.string.prohibited_policy;
				}

				return getString(strResId);
			}

			@Override
			public int getCount() {
				return 4;
			}
		};

		mPager.setAdapter(pageAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setViewPager(mPager);
		tabs.setIndicatorColor(getResources().getColor(R.color.ac_red));
		// The listener is set on the tab strip because the strip sets itself as the pager's
		// listener and passes page changes on.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setTitle(getString(R.string.terms_and_conditions));
				getBaseActivity().setSubTitle(mPager.getAdapter().getPageTitle(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		
		setHasOptionsMenu(true);
		
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with the view so the fragment keeps no pager; onCreateView builds a new one.
		mPager = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (menu != null) {
		menu.clear();
		}
		// Called after the clear, so only items the superclass adds would remain.
		super.onCreateOptionsMenu(menu, inflater);
	}
	
}
