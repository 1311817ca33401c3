/*
 * Shows changelog pages in a swipeable pager with a circle indicator underneath. Page layout ids
 * come from resource names listed in a string array, and titles come from a parallel array. The
 * skip button closes the screen.
 */
package au.com.solrevo.framework.activitity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.ChangeLogFragmentAdapter;
import au.com.solrevo.framework.util.UIUtils;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity to show the changelog
 */
public class ChangeLogActivity extends ActionBarActivity {

	ChangeLogFragmentAdapter mAdapter;
	ViewPager mPager;
	CirclePageIndicator mIndicator;

	public static final int MENU_ITEM_WHATS_NEW = 20131027;

	protected void onCreate(Bundle savedInstanceState) {
		UIUtils.configureOrientationByDevice(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changelog);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// get all of the pages
		List<String> pages = Arrays.asList(getResources().getStringArray(R.array.changelog_pages));
		// Each name is resolved to the static R.id field with that name. A name that matches no
		// field is logged and skipped, so pagesList can hold fewer entries than the names array.
		List<Integer> pagesList = new ArrayList<>();
		for (String p: pages) {
			try {
				Field idField = R.id.class.getField(p);
				int pageId = idField.getInt(idField);
				pagesList.add(pageId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		mAdapter = new ChangeLogFragmentAdapter(getSupportFragmentManager());
		mAdapter.setTitles(getResources().getStringArray(R.array.changelog_titles));
		mAdapter.setPages(pagesList.toArray(new Integer[pagesList.size()]));
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// Sizes are given in dp and scaled to pixels. For example, a radius of 6 at density 2.0
		// becomes 12 px.
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setBackgroundColor(0xCCCCCC);
		mIndicator.setRadius(6 * density);
		// Colours are ARGB ints, so the top byte is alpha. For example, 0x88 draws the page dots
		// at about half opacity.
		mIndicator.setPageColor(0x88CCCCCC);
		mIndicator.setFillColor(0xCC33B5E5);
		mIndicator.setStrokeColor(0xFF999999);
		mIndicator.setStrokeWidth(1 * density);
		Button skip = (Button) findViewById(R.id.skip);
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes this screen whenever a required upgrade is flagged on resume.
		if (UpgradeAppActivity.isUpgradeRequired()) {
			super.finish();
		}
	}
}
