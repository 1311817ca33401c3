/*
 * A search-filter panel shown in a navigation drawer: keyword, price bounds, price and ad types,
 * ad age, and category and location facet rows. A static SearchFiltersCache, shared across
 * instances, is kept in step with the widgets through setState, saveState and toggleState calls.
 * createSearchFilters reads the cache, the facet rows and the loaded dropdowns to build a
 * SearchFilters object. EventBus events drive the rest: SearchResult events rebuild the facet
 * rows, DropDown events supply the label-to-id maps, and VolleyError events re-request any
 * dropdown still missing. Events are delivered between registration in onCreate and unregistration
 * in onDestroy.
 */
package au.com.solrevo.framework.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.Facet;
import au.com.solrevo.framework.model.FacetValue;
import au.com.solrevo.framework.model.SearchFilters;
import au.com.solrevo.framework.model.SearchFiltersCache;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.util.UIUtils;
import au.com.solrevo.framework.util.ViewHolder;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SearchContextMenuFragment extends ContextMenuFragment implements View.OnClickListener, ACConstants,
		AdapterView.OnItemSelectedListener, TextWatcher {

	/**
	 * Bundle key for the keyword text, written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String EXTRA_QUERY = "searchContextQuery";

	private SearchResult searchResult;
	EditText mKeywords;
	ImageButton mSearch;
	public ViewGroup categoryContainer, locationContainer;

	CheckedTextView containsImages, priceSingle, priceRange, priceContact, priceFree, swapTrade, adTypeOffering, adTypeWanting;
	Spinner adAge;

	EditText minPrice, maxPrice;
	/**
	 * Time in milliseconds of the last updateFilters call; isDirty measures a 500 ms window from
	 * it.
	 */
	private long dirty = 0;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mDrawerContainer;

	/**
	 * Static, so it outlives every fragment instance until resetFilters replaces it; the image and
	 * price filters are read from here rather than from the widgets.
	 */
	private static SearchFiltersCache sSAVED_STATE = new SearchFiltersCache(); // to save state indefinitely
	/**
	 * Stays null until a DropDown event with the matching name arrives; while null, the matching
	 * filter is skipped in createSearchFilters.
	 */
	private DropDown mDdPriceTypes;
	private DropDown mDdPurpose;
	/**
	 * Replaced on each createSearchFilters call; both add helpers write into it, so they work only
	 * after that assignment.
	 */
	private SearchFilters filters;

	/**
	 * Any non-null arguments also make onCreateView show the keywords row, so instances made here
	 * always show it.
	 */
	public static SearchContextMenuFragment newInstance(int layoutResId) {
		Bundle args = new Bundle();
		args.putInt(LAYOUT_RESID, layoutResId);
		SearchContextMenuFragment f = new SearchContextMenuFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; the retained instance keeps the dropdown and
		// result fields across configuration changes.
		EventBus.getDefault().register(this);
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// R.FIELDS
		mKeywords = (EditText) view.findViewById(R.id.keywords);
		mSearch = (ImageButton) view.findViewById(R.id.search);

		containsImages = (CheckedTextView) view.findViewById(R.id.contains_images);
		priceSingle = (CheckedTextView) view.findViewById(R.id.price_single);
		priceRange = (CheckedTextView) view.findViewById(R.id.price_range);
		priceContact = (CheckedTextView) view.findViewById(R.id.price_contact);
		priceFree = (CheckedTextView) view.findViewById(R.id.price_free);
		swapTrade = (CheckedTextView) view.findViewById(R.id.price_swap_trade);
		adTypeOffering = (CheckedTextView) view.findViewById(R.id.ad_type_offering);
		adTypeWanting = (CheckedTextView) view.findViewById(R.id.ad_type_wanting);

		// Runs only after the views are looked up, because the cache is handed the widget
		// references.
		sSAVED_STATE.setState(containsImages, priceSingle, priceRange, priceContact, priceFree, swapTrade, adTypeOffering, adTypeWanting);

		minPrice = (EditText) view.findViewById(R.id.price_min);
		maxPrice = (EditText) view.findViewById(R.id.price_max);

		sSAVED_STATE.setState(minPrice, maxPrice);

		// Both price fields share this fragment as watcher, and onTextChanged saves both together
		// whichever one changed.
		minPrice.addTextChangedListener(this);
		maxPrice.addTextChangedListener(this);

		adAge = (Spinner) view.findViewById(R.id.ad_age);
		adAge.setOnItemSelectedListener(this);

		sSAVED_STATE.setState(adAge);

		categoryContainer = (ViewGroup) view.findViewById(R.id.category_container);
		locationContainer = (ViewGroup) view.findViewById(R.id.location_container);

		// end FIELDS
		containsImages.setOnClickListener(this);
		priceSingle.setOnClickListener(this);
		priceRange.setOnClickListener(this);
		priceContact.setOnClickListener(this);
		priceFree.setOnClickListener(this);
		swapTrade.setOnClickListener(this);

		adTypeOffering.setOnClickListener(this);
		adTypeWanting.setOnClickListener(this);

		mSearch.setOnClickListener(this);

		if (getArguments() != null) {// show the keywords field
			view.findViewById(R.id.keywords_container).setVisibility(View.VISIBLE);
		}

		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_QUERY)) {
			// restore the query saved in onSaveInstanceState()
			mKeywords.setText(savedInstanceState.getString(EXTRA_QUERY));
			setTitle(mKeywords.getText().toString());
		}

		// Returning false for an empty field or another action leaves the key to the default
		// editor handling.
		mKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (v.getText().length() > 0) {
						onClick(mSearch);
						handled = true;
					}
				}
				return handled;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		mDrawerContainer = getActivity().findViewById(R.id.ctx_drawer_container);
		mDrawerLayout = ((BaseActivity) getActivity()).getDrawerLayout();
		mDrawerToggle = ((BaseActivity) getActivity()).getActionBarDrawerToggle();

		// Only on first creation; this just closes the drawer, since selectItem ignores its
		// position.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		// the query is restored in onCreateView()
		outState.putString(EXTRA_QUERY, mKeywords.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// The return values are discarded; a dropdown is stored only when its DropDown event
		// arrives.
		if (mDdPriceTypes == null || mDdPurpose == null) {
			UIUtils.getPriceTypeDropDown();
			UIUtils.getClassifiedPurposeDropDown();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Replaces the cache, unchecks every facet row, then updateFilters(null) runs the fresh cache
	 * through the same setState calls and clears the keyword.
	 */
	public void resetFilters() {
		sSAVED_STATE = new SearchFiltersCache();

		if (categoryContainer.getChildCount() > 0) {
			// The cast relies on every child being a CheckedTextView, as fillFacetValues inflates
			// them.
			for (int i = 0; i < categoryContainer.getChildCount(); i++) {
				CheckedTextView ctv = (CheckedTextView) categoryContainer.getChildAt(i);
				ctv.setChecked(false);
			}
		}
		if (locationContainer.getChildCount() > 0) {
			for (int i = 0; i < locationContainer.getChildCount(); i++) {
				CheckedTextView ctv = (CheckedTextView) locationContainer.getChildAt(i);
				ctv.setChecked(false);
			}
		}

		updateFilters(null);
	}

	public void updateFilters(String query) {
		// Set before the setState calls so that text changes they cause fall inside the isDirty
		// window and are not saved back.
		dirty = System.currentTimeMillis();

		sSAVED_STATE.setState(containsImages, priceSingle, priceRange, priceContact, priceFree, swapTrade, adTypeOffering, adTypeWanting);
		sSAVED_STATE.setState(minPrice, maxPrice);

		sSAVED_STATE.setState(adAge);
		if (mKeywords != null) {
			mKeywords.setText(query);
		}
	}

	/**
	 * For price, min "10" with max empty gives a min-only filter; max "50" alone gives a min-max
	 * filter with a null minimum; neither gives no price filter.
	 */
	public SearchFilters createSearchFilters() {
		filters = new SearchFilters();
		if (sSAVED_STATE.isContainsImages()) {
			filters.addFilterWithMinValue(FILTER_IMAGE, "1");
		}
		// Price
		String priceMin = null, priceMax = null;
		if (!TextUtils.isEmpty(sSAVED_STATE.getMinPrice())) {
			priceMin = sSAVED_STATE.getMinPrice();
		}
		if (!TextUtils.isEmpty(sSAVED_STATE.getMaxPrice())) {
			priceMax = sSAVED_STATE.getMaxPrice();
		}

		// Either bound alone gives an open-ended price filter.
		if (!TextUtils.isEmpty(priceMin) && !TextUtils.isEmpty(priceMax)) {
			filters.addFilterWithMinMaxValues(FILTER_PRICE, priceMin, priceMax);
		} else if (!TextUtils.isEmpty(priceMin)) {
			filters.addFilterWithMinValue(FILTER_PRICE, priceMin);
		} else if (!TextUtils.isEmpty(priceMax)) {
			filters.addFilterWithMinMaxValues(FILTER_PRICE, null, priceMax);
		}

		// Category
		if (categoryContainer.getChildCount() > 0) {
			List<View> v = new ArrayList<View>();
			for (int i = 0; i < categoryContainer.getChildCount(); i++) {
				CheckedTextView ctv = (CheckedTextView) categoryContainer.getChildAt(i);
				if (ctv.isChecked()) {
					v.add(ctv);
				}
			}
			addFilterWithFacetValues(FILTER_CATEGORY, v);
		}

		// Location
		if (locationContainer.getChildCount() > 0) {
			List<View> v = new ArrayList<View>();
			for (int i = 0; i < locationContainer.getChildCount(); i++) {
				CheckedTextView ctv = (CheckedTextView) locationContainer.getChildAt(i);
				if (ctv.isChecked()) {
					v.add(locationContainer.getChildAt(i));
				}
			}
			addFilterWithFacetValues(FILTER_LOCATION, v);
		}

		// Positions 1 to 4 go back 1, 3, 7 or 14 days; position 0 or any other adds no age filter.
		// The default lenient Calendar rolls a day below 1 into the previous month, so on the 2nd,
		// position 3 sets day -5 and lands in the prior month. The time of day stays at now.
		int index = adAge.getSelectedItemPosition();
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		Date d = null;
		switch (index) {
		case 1:
			cal.set(Calendar.DAY_OF_MONTH, currentDay - 1);
			d = cal.getTime();
			break;
		case 2:
			cal.set(Calendar.DAY_OF_MONTH, currentDay - 3);
			d = cal.getTime();
			break;
		case 3:
			cal.set(Calendar.DAY_OF_MONTH, currentDay - 7);
			d = cal.getTime();
			break;
		case 4:
			cal.set(Calendar.DAY_OF_MONTH, currentDay - 14);
			d = cal.getTime();
			break;
		default:
			break;
		}
		if (d != null) {
			filters.addFilterWithMinValue(FILTER_AD_AGE, DOB_SERVER_FORMAT.format(d));
		}

		// Price Type
		if (mDdPriceTypes != null) {
			// The order here only sets the order of ids in the filter.
			CheckedTextView[] priceTypes = new CheckedTextView[] { priceContact, priceFree, priceRange, priceSingle, swapTrade };
			addFiltersFromCheckedTextViews(FILTER_PRICE_TYPE, mDdPriceTypes, priceTypes);
		} else {
			UIUtils.getPriceTypeDropDown();
		}

		// Ad Type
		if (mDdPurpose != null) {
			CheckedTextView[] adTypes = new CheckedTextView[] { adTypeOffering, adTypeWanting };
			addFiltersFromCheckedTextViews(FILTER_CLASSIFIED_PURPOSE, mDdPurpose, adTypes);
		} else {
			UIUtils.getClassifiedPurposeDropDown();
		}

		return filters;
	}

	/**
	 * Views that are not Checkable are kept regardless; each kept view must carry a FacetValue
	 * tag, as fillFacetValues sets, or the cast fails.
	 */
	private void addFilterWithFacetValues(String filter, List<View> view) {
		if (view != null) {
			List<String> values = new ArrayList<String>();
			for (View v : view) {
				if (v instanceof Checkable) {
					if (!((Checkable) v).isChecked()) {
						continue;
					}
				}
				FacetValue f = (FacetValue) v.getTag();
				if (f != null) {
					values.add(f.getValue());
				}
			}
			if (values.size() > 0) {
				filters.addFilterWithValues(filter, values);
			}
		}
	}

	/**
	 * Each checked view's visible text is looked up in the dropdown, so a label that differs from
	 * the dropdown's value text yields a null id and is dropped.
	 */
	private void addFiltersFromCheckedTextViews(String filter, DropDown dd, CheckedTextView[] types) {
		List<String> v = new ArrayList<String>();
		for (CheckedTextView at : types) {
			if (at.isChecked()) {
				String valueId = dd.getIdOfValue(at.getText().toString());
				if (valueId != null) {
					v.add(valueId);
				}
			}
		}
		if (v.size() > 0) {
			filters.addFilterWithValues(filter, v);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the item first; only if it declines does the superclass handle
		// it.
		return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}

	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerContainer);
	}

	@Override
	public void onClick(View v) {
		// Any CheckedTextView lands here, the fixed price and ad-type views and the facet rows
		// alike. A search click with an empty keyword does nothing, as does one where no
		// SearchFragment is registered under its simple class name.
		if (v instanceof CheckedTextView) {
			// Xml button triggers
			sSAVED_STATE.toggleState((CheckedTextView) v);
		} else if (v == mSearch && mKeywords != null && mKeywords.getText().length() > 0) {
			SearchFragment searchFragment = (SearchFragment) getFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName());
			if (searchFragment != null) {
				searchFragment.onQueryTextSubmit(mKeywords.getText().toString());
			}
		}

	}

	/**
	 * A container whose facet is absent from the result keeps its old rows; a container left with
	 * no rows is hidden together with its title.
	 */
	public void populateFilters() {
		Log.d(TAG, "populateFilters");
		if (searchResult == null) {
			Log.d(TAG, "populateFilters searchResult == null");
		} else {
			if (searchResult.getFacets() != null) {
				for (Facet facet : searchResult.getFacets()) {
					String field = facet.getField();
					if (FACET_CATEGORY.equals(field)) {
						fillFacetValues(categoryContainer, facet.getValues());
					} else if (FACET_LOCATION.equals(field)) {
						fillFacetValues(locationContainer, facet.getValues());
					}
				}
			}

			if (categoryContainer.getChildCount() == 0) {// hide category title & views
				categoryContainer.setVisibility(View.GONE);
				ViewHolder.get(getView(), R.id.category_title).setVisibility(View.GONE);
			} else {
				ViewHolder.get(getView(), R.id.category_title).setVisibility(View.VISIBLE);
			}

			if (locationContainer.getChildCount() == 0) {// hide location title & views
				locationContainer.setVisibility(View.GONE);
				ViewHolder.get(getView(), R.id.location_title).setVisibility(View.GONE);
			} else {
				ViewHolder.get(getView(), R.id.location_title).setVisibility(View.VISIBLE);
			}
		}
	}

	private void fillFacetValues(final ViewGroup container, List<FacetValue> values) {
		Log.d(TAG, "fillFacetValues");
		// Removing the old rows also drops their checked state, so a new result clears any facet
		// selection.
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (FacetValue v : values) {
			CheckedTextView ctv = (CheckedTextView) inflater.inflate(R.layout.filter_item, container, false);
			// A name "Sydney" with aggregate count 12 shows as "Sydney (12)".
			String display = String.format(Locale.getDefault(), "%s (%d)", v.getName(), v.getAggregateCount());
			ctv.setText(display);
			ctv.setTag(v);
			ctv.setOnClickListener(this);
			container.addView(ctv);
		}
	}

	// EventBus event
	public void onEventMainThread(SearchResult result) {
		// EventBus calls this on the main thread by its method name; the result is kept so later
		// populateFilters calls reuse it.
		Log.d(TAG, "onEventMainThread(SearchResult)::" + (result == null ? "null" : result.getTotalResults()));
		searchResult = result;
		populateFilters();
	}

	public void onEventMainThread(DropDown result) {
		// Names are matched case-insensitively; a dropdown with any other name is ignored.
		if (result.getName().equalsIgnoreCase(DROPDOWN_PRICE_TYPES)) {
			mDdPriceTypes = result;
		} else if (result.getName().equalsIgnoreCase(DROPDOWN_CLASSIFIED_PURPOSE)) {
			mDdPurpose = result;
		}
	}

	/**
	 * Any Volley error, whatever request it came from, re-requests whichever dropdowns are still
	 * null.
	 */
	public void onEventMainThread(VolleyError error) {
		if (mDdPriceTypes == null) {
			UIUtils.getPriceTypeDropDown();
		}
		if (mDdPurpose == null) {
			UIUtils.getClassifiedPurposeDropDown();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every selection change, including the first one the spinner reports, is saved into the
		// cache.
		sSAVED_STATE.saveState(adAge);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		sSAVED_STATE.saveState(adAge);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Edits made within 500 ms of updateFilters are not saved.
		if (!isDirty()) {
			sSAVED_STATE.saveState(minPrice, maxPrice);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	// true shortly after updateFilters(), so text set there is not saved back
	private boolean isDirty() {
		// With dirty set at time t, a change at t+300 returns true and is not saved, while one at
		// t+600 is saved.
		return (System.currentTimeMillis() - dirty) < 500;
	}

}
