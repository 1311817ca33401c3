/*
 * Shows a list of categories and lets the user drill down through their subcategories, one new
 * instance of this fragment per level. The list comes from the arguments built by newInstance;
 * when none is given, a CategoriesJob is queued in onResume and its List<Category> result arrives
 * through EventBus. The fragment is registered with EventBus only between onResume and onPause, so
 * events posted while it is paused are not delivered here. Tapping a category with children opens
 * the next level. Tapping one without children either runs a category search, whose SearchResult
 * opens a BrowseListFragment, or pops the whole back stack and posts a CategoryLeafSelected event.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.adapter.BrowseAdapter;
import au.com.solrevo.framework.job.CategoriesJob;
import au.com.solrevo.framework.job.SearchJob;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.CategoryLeafSelected;
import au.com.solrevo.framework.model.SearchFilter;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.util.UIUtils;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowseFragment extends BaseDialogFragment implements  AdapterView.OnItemClickListener, ACConstants {

    /**
     * Argument keys written by newInstance and read back in onCreateView; EXTRA_LAYOUT holds a
     * container view id, not a layout resource.
     */
    public static final String EXTRA_CATEGORIES = "categories";
    public static final String EXTRA_CATEGORIES_TITLE = "categories title";
    public static final String EXTRA_PARENT_SELECTION = "parent selection";
    public static final String EXTRA_FORCE_SELECTION = "force selection";
    public static final String EXTRA_IS_PLACE_AD = "is place ad";
    public static final String EXTRA_LAYOUT = "layout to use";

    private ListView listView;
    /**
     * Rows shown by the adapter; onItemClick indexes this list directly by the clicked position.
     */
    private List<Category> values;
    /**
     * Kept so the SearchResult handler can title the result list with the name of the category
     * that started the search.
     */
    private Category lastSelectedCategory = null;
    private BrowseAdapter adapter;
    private String title;
    private boolean allowParentSelection;
    private boolean forceSelection, isPlaceAdScreen;

    private View mLoadingTop;
    /**
     * -1 means no container was given: child levels are started through this fragment's own
     * startFragmentTransaction. Otherwise the id is handed to
     * BaseActivity.startFragmentTransaction.
     */
    private int layout = -1;

    public static BrowseFragment newInstance() {
        return newInstance(null);
    }

    public static BrowseFragment newInstance(boolean allowParentSelection, boolean forceSelection, boolean isPlaceAd) {
        return newInstance(null, -1, allowParentSelection, forceSelection, isPlaceAd);
    }

    public static BrowseFragment newInstance(boolean allowParentSelection, boolean forceSelection, int layoutResId, boolean isPlaceAd) {
        return newInstance(null, layoutResId, allowParentSelection, forceSelection, isPlaceAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and with it lastSelectedCategory, across configuration changes;
        // onCreateView still rereads the other fields from the arguments.
        setRetainInstance(true);
    }

    public static BrowseFragment newInstance(Category category) {
        return newInstance(category, -1, false, false, false);
    }

    /**
     * With allowParentSelection, a copy of the parent is put first in the list. For "Cars" with 3
     * subcategories the list holds 4 rows, the first named "Show all Cars" and carrying the
     * parent's id, schema and pricing strategies, so the parent itself can be picked.
     */
    public static BrowseFragment newInstance(Category category, int layoutResId, boolean allowParentSelection, boolean forceSelection, boolean isPlaceAdScreen) {
        BrowseFragment f = new BrowseFragment();

        Bundle args = new Bundle();

        args.putBoolean(EXTRA_FORCE_SELECTION, forceSelection);
        args.putBoolean(EXTRA_PARENT_SELECTION, allowParentSelection);
        args.putBoolean(EXTRA_IS_PLACE_AD, isPlaceAdScreen);
        args.putInt(EXTRA_LAYOUT, layoutResId);

        // With a null category no list is stored, so values stays null and onResume fetches the
        // top level.
        if (category != null) {
            args.putString(EXTRA_CATEGORIES_TITLE, category.getName());

            if (allowParentSelection) {
                ArrayList<Category> cats = new ArrayList<>(category.getSubCategories());
                Category parent = new Category();
                parent.setId(category.getId());
                parent.setName("Show all " + category.getName());
                parent.setSchema(category.getSchema());
                parent.setPricingStrategies(category.getPricingStrategies());
                cats.add(0, parent);

                args.putParcelableArrayList(EXTRA_CATEGORIES, cats);
            } else {
                args.putParcelableArrayList(EXTRA_CATEGORIES, (ArrayList<Category>)category.getSubCategories());
            }
        }

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, null);

        listView = (ListView) view.findViewById(R.id.cat_list);
        mLoadingTop = view.findViewById(R.id.loading_top);

        // The loading indicator stays up until a list exists. It is hidden just below when the
        // arguments carry one, otherwise when the categories event or a VolleyError arrives.
        mLoadingTop.setVisibility(View.VISIBLE);
        if (getArguments() != null) {
            values = getArguments().getParcelableArrayList(EXTRA_CATEGORIES);
            title = getArguments().getString(EXTRA_CATEGORIES_TITLE);
            allowParentSelection = getArguments().getBoolean(EXTRA_PARENT_SELECTION, false);
            forceSelection = getArguments().getBoolean(EXTRA_FORCE_SELECTION, false);
            isPlaceAdScreen = getArguments().getBoolean(EXTRA_IS_PLACE_AD, false);
            layout = getArguments().getInt(EXTRA_LAYOUT, -1);
        }

        // The subtitle is skipped only when this screen sits in one of the two detail containers.
        if (layout == -1 || (layout != R.id.ad_details_fragment && layout != R.id.details_fragment))
            setSubTitle(R.string.browse_by_category);

        if (values != null) {
            adapter = new BrowseAdapter(getActivity().getApplicationContext(), R.layout.location_auto_suggest_item, values, SHOW_BROWSE_COUNTS);
            listView.setAdapter(adapter);
            mLoadingTop.setVisibility(View.GONE);
        }

        // The condition reduces to "not landscape, or not forced". The title is therefore left
        // alone only in landscape with forceSelection set; it falls back to the browse string when
        // no title argument exists.
        if (!UIUtils.isInLandscape(getActivity()) || (!forceSelection && UIUtils.isInLandscape(getActivity()))) {
            if (title != null)
                setTitle(title);
            else
                setTitle(getString(R.string.browse));
        }

        listView.setOnItemClickListener(this);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared only for plain browsing. Forced-selection and place-ad screens keep
        // the host's items.
        if (menu != null && forceSelection == false && isPlaceAdScreen == false) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Only fetch when the arguments carried no list.
        if (values == null) {
            ACApplication.getInstance().getJobManager().addJobInBackground(new CategoriesJob());
        }
    }

    /**
     * On the place-ad screen the list is copied before the business category is removed, so the
     * posted list itself is not changed. The id match ignores case.
     */
    public void onEventMainThread(List<Category> categories) {
        mLoadingTop.setVisibility(View.GONE);

        if (isPlaceAdScreen) {
            values = new ArrayList<>(categories);
            Iterator<Category> iterator = values.iterator();
            while (iterator.hasNext()) {
                Category  aCat = iterator.next();
                if (aCat.getId().equalsIgnoreCase(BUSINESS_CATEGORY_GUID))
                    iterator.remove();
            }
        } else {
            values = categories;
        }


        adapter = new BrowseAdapter(getActivity().getApplicationContext(), R.layout.location_auto_suggest_item, values, SHOW_BROWSE_COUNTS);
        listView.setAdapter(adapter);
    }

    public void onEventMainThread(SearchResult result) {
        hideLoadingDialog();

        // A null result or zero results only shows a toast; no list screen is opened.
        if (result != null && result.getTotalResults() > 0) {
            BrowseListFragment blf = BrowseListFragment.newInstance(lastSelectedCategory != null ? lastSelectedCategory.getName() : "", result);
            startFragmentTransaction(blf, true, AnimationType.SLIDE_IN_FROM_RIGHT);
        } else {
            Toast.makeText(getActivity(), "No classifieds found", Toast.LENGTH_SHORT).show();
        }
    }


    public void onEventMainThread(VolleyError error) {
        hideLoadingDialog();

        mLoadingTop.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        lastSelectedCategory = values.get(position);
        List<Category> subcats = lastSelectedCategory.getSubCategories();

        // Three outcomes. If the category has children, the next level opens with the same flags
        // and container. If it is a leaf and neither flag is set, a search is run. If it is a leaf
        // and either flag is set, the leaf is returned as the selection.
        if (subcats != null && subcats.size() > 0) {
            DialogFragment f = BrowseFragment.newInstance(lastSelectedCategory, layout, allowParentSelection, forceSelection, isPlaceAdScreen);
            if (layout == -1)
                startFragmentTransaction(f, true, AnimationType.SLIDE_IN_FROM_RIGHT);
            else
                ((BaseActivity)getActivity()).startFragmentTransaction(layout, f, true, AnimationType.SLIDE_IN_FROM_RIGHT);

        } else if ((allowParentSelection == false && forceSelection == false)) {
            showLoadingDialog();

            SearchFilter filter = new SearchFilter(FILTER_CATEGORY);
            filter.setValues(lastSelectedCategory.getId());

            ACApplication.getInstance().getJobManager().addJobInBackground(new SearchJob("", filter, LISTING_START_INDEX, LISTING_END_INDEX));
        } else {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing all browse
            // levels before the selected leaf is posted.
            getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            EventBus.getDefault().post(new CategoryLeafSelected(lastSelectedCategory));
        }
    }
}
