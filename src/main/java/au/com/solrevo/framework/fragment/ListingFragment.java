/*
 * Shows search results in a GridView and loads a listing's details when one is tapped. A tap
 * queues a ListingJob and shows a loading dialog. The ListingDetail that comes back over EventBus
 * either starts ListingDetailActivity or fills a side pane on tablets in landscape. Selection,
 * scroll position and the search result are captured in onPause and onSaveInstanceState, then
 * restored in onCreateView and onResume. Bus registration lasts from onCreate to onDestroy, so
 * both onEventMainThread handlers only receive events between those calls.
 */
package au.com.solrevo.framework.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.adapter.SearchResultAdapter;
import au.com.solrevo.framework.job.ListingJob;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.SearchResult;
import au.com.solrevo.framework.util.AppSettings;
import au.com.solrevo.framework.util.UIUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

public class ListingFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Bundle keys, all prefixed with TAG; EXTRA_SAVED_STATE marks a bundle that
     * onSaveInstanceState filled with a search result.
     */
    protected final String EXTRA_SAVED_STATE = TAG + "saved state";
    protected final String EXTRA_LIST_POSITION = TAG + "list position";
    protected final String EXTRA_LIST_TOP = TAG + "list top";
    protected final String EXTRA_SELECTION = TAG + "list selection";
    protected final String EXTRA_SEARCH_TERM = TAG + "search term";
    protected final String EXTRA_SEARCH_DATA = TAG + "search data";


    /*
     * ListingFragment: displays list of classifieds. All attributes and methods that should be shared by
     * child fragments are implemented here.
     */




    protected MenuItem mSwitchMenuItem;


    protected GridView mListView;
    protected FrameLayout mEmpty;
    protected View mLoadingTop;
    protected SearchResultAdapter mSearchAdapter;
    protected ListingDetailFragment mListingDetailFragment;
    /**
     * Adapter position of the highlighted listing: set on click, read back from the adapter in
     * onPause, and restored from the bundle.
     */
    protected int mSelectedIndex = 0; //selected item
    /**
     * First visible position captured in onPause and scrolled back to in onResume.
     */
    protected int mListPosition = 0;
    /**
     * Top pixel offset of the child view at index mSelectedIndex when paused, or 0 when there is
     * no such child.
     */
    protected int mListTop = 0;
    /**
     * Its total count drives paging in onScroll, and it is the only thing that makes
     * onSaveInstanceState write anything.
     */
    protected SearchResult mSearchResult = null;
    /**
     * Window of results requested; onScroll moves the start to the old end and grows the end by
     * LISTING_ADDITIONAL.
     */
    protected int mStartIndex = LISTING_START_INDEX;
    protected int mEndIndex = LISTING_END_INDEX;
    protected String mSearchTerm;
    protected boolean mShowListingDetails = true;   // show listing details or not (only applied to tablet landscape)

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread methods receive events; it must be paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_search, null);

        // On a tablet in landscape, an existing detail fragment is re-initialised; otherwise only
        // the pane container is made visible, and the fragment itself is added later by the
        // ListingDetail handler.
        if (UIUtils.isTabletInLandscape(getActivity()) && mShowListingDetails) {
            if (mListingDetailFragment != null) {
                mListingDetailFragment.init();
            } else {
                rootView.findViewById(R.id.details_fragment).setVisibility(View.VISIBLE);
            }

        }

        BaseActivity baseActivity = ((BaseActivity)getActivity());
        if ( baseActivity != null ) {
            // The search context menu goes into the right-hand drawer on every view creation. With
            // no adapter yet (no results), the drawer is opened and the selection is reset to the
            // first item.
            baseActivity.startFragmentTransaction(R.id.ctx_drawer, SearchContextMenuFragment.newInstance(R.layout.fragment_ctx_menu_search), false, AnimationType.NONE);
            if (mSearchAdapter == null) {
                baseActivity.getDrawerLayout().openDrawer(Gravity.RIGHT);
                mSelectedIndex = 0;
            }
            else {
                baseActivity.setTitle(getTitle());
            }
        }

        setHasOptionsMenu(true);

        mListView = (GridView)rootView.findViewById(R.id.search_result);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(getOnItemLongClickAction());


        mLoadingTop = rootView.findViewById(R.id.loading_top);
        mEmpty = (FrameLayout) rootView.findViewById(android.R.id.empty);
        populateEmptyView(inflater, mEmpty);

        // The result is reused only when the flag is true. It is dropped as a sticky event and
        // wrapped in a new adapter built with the application context.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SAVED_STATE) && savedInstanceState.getBoolean(EXTRA_SAVED_STATE)) {        // reuse previous search result to avoid searching again
            mSearchResult = savedInstanceState.getParcelable(EXTRA_SEARCH_DATA);

            if (mSearchResult != null) {
                EventBus.getDefault().removeStickyEvent(mSearchResult);

                mSearchAdapter = new SearchResultAdapter(getActivity().getApplicationContext(), mSearchResult.getResultItems());
            }
        }

        if(mSearchAdapter != null) {
            mListView.setAdapter(mSearchAdapter);
            //load saved state if exists
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SAVED_STATE)) {
                mListTop = savedInstanceState.getInt(EXTRA_LIST_TOP);
                mListPosition = savedInstanceState.getInt(EXTRA_LIST_POSITION);
                mSelectedIndex = savedInstanceState.getInt(EXTRA_SELECTION);
                mSearchTerm = savedInstanceState.getString(EXTRA_SEARCH_TERM);
            }
        }

        // The scroll listener drives paging through onScroll.
        mListView.setOnScrollListener(this);

        mListView.setOnItemLongClickListener(getOnItemLongClickAction());
        getBaseActivity().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Scrolls to the saved first visible position, then to the selected item. It marks that
        // item in the adapter and redraws, so the highlight survives recreation.
        if (mListView != null) {
            mListView.smoothScrollToPosition(mListPosition);
            if (mSelectedIndex > -1 && mSearchAdapter != null) {
                mListView.smoothScrollToPosition(mSelectedIndex);
                mListView.setSelection(mSelectedIndex);
                mSearchAdapter.setSelected(mSelectedIndex);
                mListView.setSelection(mSelectedIndex);
                mSearchAdapter.notifyDataSetChanged();

                // Re-runs the click after 150 ms to reload the selected listing into the pane, when
                // the adapter then holds it. Null parent and view are acceptable because
                // onItemClick only uses the position.
                if (UIUtils.isTabletInLandscape(getActivity()) && mShowListingDetails) {     // adhoc on item click if we are in landscape
                    mListView.postDelayed(new Runnable() {
                        public void run() {
                            if (mSearchAdapter != null && mSelectedIndex < mSearchAdapter.getCount()) {
                                onItemClick(null, null, mSelectedIndex, 0);
                            }
                        }
                    }, 150);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The adapter is the source of truth for the selection; with no adapter the selection
        // falls back to 0.
        if (mSearchAdapter!= null) {
            mSelectedIndex = mSearchAdapter.getSelected();
        }
        else {
            mSelectedIndex = 0;
        }
        // getChildAt indexes the children currently on screen.
        View v = mListView.getChildAt(mSelectedIndex);
        mListPosition = mListView.getFirstVisiblePosition();
        mListTop = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // save search result for re-use later on
        if (mSearchResult != null) {
            // Nothing is written without a search result, so onCreateView then finds no flag and
            // leaves its fields unchanged.
            outState.putBoolean(EXTRA_SAVED_STATE, true);
            outState.putInt(EXTRA_LIST_POSITION, mListPosition);
            outState.putInt(EXTRA_LIST_TOP, mListTop);
            outState.putInt(EXTRA_SELECTION, mSelectedIndex);
            outState.putString(EXTRA_SEARCH_TERM, mSearchTerm);
            outState.putParcelable(EXTRA_SEARCH_DATA, mSearchResult);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first keeps repeated calls from stacking copies of the listing menu items.
            menu.clear();
        }

        inflater.inflate(R.menu.listing_menu, menu);
        mSwitchMenuItem = menu.findItem(R.id.action_switch_view);
        // Applies the stored grid size to the switch icon and to the column count.
        setGridSize(mSwitchMenuItem);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_switch_view) {
            switchGridSize(item);
        }
        return super.onOptionsItemSelected(item);
    }


    protected void setGridSize(MenuItem item) {
        AppSettings settings = AppSettings.getInstance(getActivity().getApplicationContext());
        // Defaults to 1 when no grid size has been stored.
        int gridSize = settings.getInt(AppSettings.Key.LISTING_GRID_SIZE, 1);

        // set the line/grid icon
        item.setIcon(gridSize == 1 ? R.drawable.ic_action_tiles_large : R.drawable.ic_action_list);

        if (mListView != null) {
            // Any landscape orientation forces one column whatever the setting, but the adapter
            // still receives the stored size.
            if (UIUtils.isInLandscape(getActivity())) {
                mListView.setNumColumns(1);
            }
            else {
                mListView.setNumColumns(gridSize);
            }

        }

        if (mSearchAdapter != null) {
            mSearchAdapter.setGridSize(gridSize);
            // Forces the visible cells to rebuild with the new grid size.
            mListView.invalidateViews();
        }

    }

    protected void switchGridSize(MenuItem item) {
        // Does nothing until both list and adapter exist. Otherwise it toggles the stored size: 1
        // becomes 2, and any other value, e.g. 2, becomes 1.
        if ( mListView != null && mSearchAdapter != null) {
            AppSettings settings = AppSettings.getInstance(getActivity().getApplicationContext());
            int gridSize = settings.getInt(AppSettings.Key.LISTING_GRID_SIZE, 1);

            if (gridSize == 1) {
                settings.set(AppSettings.Key.LISTING_GRID_SIZE, 2);
            }
            else {
                settings.set(AppSettings.Key.LISTING_GRID_SIZE, 1);
            }

            setGridSize(item);
        }
    }


    /**
     * Receives the detail loaded after onItemClick and hides the dialog that onItemClick showed.
     */
    public void onEventMainThread(ListingDetail listingDetail) {
        Log.d(TAG, "ListingFragment.onEventMainThread(ListingDetail)");
        hideLoadingDialog();
        if (mShowListingDetails) {
            if (!UIUtils.isTabletInLandscape(getActivity())) {         // show on new activity if not tablet in landscape mode
                // The detail travels as Gson JSON under "listing_detail"; edit mode is true only
                // when this is a MyClassifiedsListFragment.
                Intent intent = new Intent(getActivity(), ListingDetailActivity.class);
                intent.putExtra("listing_detail", new Gson().toJson(listingDetail));
                intent.putExtra("listing_edit_mode", this instanceof MyClassifiedsListFragment);
                startActivity(intent);
            } else {
                // The pane fragment is only created here the first time. When one already exists,
                // this method does not replace it, nor while the view is destroyed.
                if (mListingDetailFragment == null && mShowListingDetails && getView() != null) {
                    getView().findViewById(R.id.details_fragment).setVisibility(View.VISIBLE);
                    mListingDetailFragment = ListingDetailFragment.newInstance(listingDetail, this instanceof MyClassifiedsListFragment);
                    ((BaseActivity) getActivity()).startFragmentTransaction(R.id.details_fragment, mListingDetailFragment, false, AnimationType.DEFAULT);
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the tapped item first, then clears any sticky ListingDetail left by an
        // earlier load before queuing the new job.
        mSelectedIndex = position;
        mSearchAdapter.setSelected(position);
        mSearchAdapter.notifyDataSetChanged();
        mListView.setSelection(mSelectedIndex);
        EventBus.getDefault().removeStickyEvent(ListingDetail.class);

        // The cast requires every adapter item to be a ListingSummary.
        ListingSummary listingSummary = (ListingSummary) mSearchAdapter.getItem(position);
        String listingId = listingSummary.getId();
        // Runs in the background; the ListingDetail and VolleyError handlers here both hide the
        // dialog shown next.
        ACApplication.getInstance().getJobManager().addJobInBackground(new ListingJob(listingId, this instanceof MyClassifiedsListFragment));
        showLoadingDialog();

    }


    @SuppressLint("NewApi")
    private void collapseMenuItem(MenuItem menuItem) {
        // Below API 14 the compat helper is used; the native call needs API 14, hence the lint
        // suppression.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.collapseActionView(menuItem);
        } else {
            menuItem.collapseActionView();
        }
    }


    @SuppressLint("NewApi")
    private void expandMenuItem(MenuItem menuItem) {
        // Same version split as collapseMenuItem, for expanding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.expandActionView(menuItem);
        } else {
            menuItem.expandActionView();
        }
    }


    public void onEventMainThread(VolleyError error) {
        hideLoadingDialog();
        // Hides the top loading indicator as well as the dialog.
        mLoadingTop.setVisibility(View.GONE);

        // Need to remove listing detail fragment if it has already displayed to user
        if (UIUtils.isTabletInLandscape(getActivity()) && mListingDetailFragment != null) {
            getFragmentManager().beginTransaction().remove(mListingDetailFragment).commit();
            mListingDetailFragment = null;
        }

        hideLoadingDialog();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires while fewer items are loaded than the total, the window asked for last has arrived
        // and the end of the visible range reaches half the total. Integer division applies: with
        // 100 results it triggers once the visible range ends at index 50, and with 7 results at 3.
        if(mSearchResult != null && mSearchResult.getTotalResults() != 0 && mSearchResult.getTotalResults() != totalItemCount && totalItemCount >= mEndIndex){
            if(firstVisibleItem + visibleItemCount >= mSearchResult.getTotalResults()/2){
                // After this, the end index exceeds the loaded count, so totalItemCount >=
                // mEndIndex fails and paging cannot fire again until more items arrive.
                mStartIndex = mEndIndex;
                mEndIndex += LISTING_ADDITIONAL;

                // Shows the bottom loading indicator; getView must be non-null while scrolling.
                getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);

                getMoreListings();
            }
        }
    }


    /**
     * Has no body here; onScroll calls it after updating mStartIndex and mEndIndex, so those
     * fields hold the range to fetch.
     */
    public void getMoreListings(){
    }


    /**
     * Read in onCreateView, onResume and the ListingDetail handler; set it before the view is
     * created to control the pane.
     */
    public boolean isShowListingDetails() {
        return mShowListingDetails;
    }


    public void setShowListingDetails(boolean showListingDetail) {
        mShowListingDetails = showListingDetail;
    }


    /**
     * By default, user is allowed to share any listing by long press in the listing
     */
    public AdapterView.OnItemLongClickListener getOnItemLongClickAction() {

        // Starts the contextual action bar and marks the pressed item as checked. Returning true
        // consumes the long press, so onItemClick does not also run.
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity)getActivity()).startSupportActionMode(new ActionBarCallBack());

                mSearchAdapter.setChecked(position);
                mSearchAdapter.notifyDataSetChanged();

                return true;
            }
        };

    }




    /**
     * Return a non-zero integer (e.g 'R.menu.my_action_bar_menu') to specify the menu items of the context menu bar action.
     * Otherwise, return 0 to disable context menu bar
     */
    protected int getContextActionBarMenuItems() {

        // Non-zero, so the contextual bar is enabled with the listing menu.
        return R.menu.listing_ctx_menu;
    }

    /**
     * Place your code to handle click event of contextual action bar action items.
     */
    protected void onContextActionBarItemClicked(ActionMode mode, MenuItem item) {
        // Shares the checked listing's id, title and description; nothing happens if no item is
        // checked.
        if (item.getItemId() == R.id.action_share) {
            ListingSummary listingSummary = (ListingSummary) mSearchAdapter.getCheckedItem();
            if (listingSummary != null) {
                getBaseActivity().shareListing(listingSummary.getId(), listingSummary.getTitle(), listingSummary.getDescription());
            }
        }
    }


    /**
     * Links the contextual action bar to this fragment's menu hooks and clears the checked item
     * when the bar closes.
     */
    class ActionBarCallBack implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // With 0 the bar still opens, just without items.
            if (getContextActionBarMenuItems() != 0) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(getContextActionBarMenuItems(), menu);
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("Listing selected");
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            onContextActionBarItemClicked(mode, item);
            return true;         // menu item selected
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // -1 clears the checked item; invalidateViews redraws so the check mark disappears.
            mSearchAdapter.setChecked(-1);
            mListView.invalidateViews();
        }
    }


    protected void populateEmptyView(LayoutInflater inflater, ViewGroup parent) {
        // Attaches the empty-state layout directly inside the given parent.
        inflater.inflate(R.layout.listing_empty, parent, true);
    }
 }
