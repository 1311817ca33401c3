/*
 * Shows the signed-in user's own listings by reusing the SearchFragment list, adapter and detail
 * handling. getMoreListings queues a background MyClassifiedJob, and the result comes back through
 * EventBus as a MyClassifiedResultWrapper, whose inner result goes to the superclass. A listing is
 * deleted from the landscape options menu or from the context action bar: either path sends an
 * analytics hit and opens a confirmation dialog, and a successful MyClassifiedDeleteResult removes
 * the row locally. The flags mDoNotLoad and mBlockItemClick link onItemClick, doListingDelete and
 * onStart, so that returning from a detail screen or a dialog does not trigger a reload.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.event.MyClassifiedResultWrapper;
import au.com.solrevo.framework.event.RefreshMyClassifiedEvent;
import au.com.solrevo.framework.job.MyClassifiedJob;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.MyClassifiedDeleteResult;
import au.com.solrevo.framework.model.RenewResult;
import au.com.solrevo.framework.util.UIUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyClassifiedsListFragment extends SearchFragment {
    /**
     * Set when an item is opened or a delete dialog is shown. The next onStart then skips its
     * reload and clears the flag, so the onStart after that loads normally.
     */
    private boolean mDoNotLoad = false;
    /**
     * Set by onStart after a sticky refresh on a tablet in landscape. onItemClick ignores exactly
     * one click while it is set, then clears it.
     */
    private boolean mBlockItemClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited end index to 1000, the same upper bound that getMoreListings passes
        // to MyClassifiedJob.
        mEndIndex = 1000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        BaseActivity activity = ((BaseActivity)getActivity());
        if(activity != null) {
            activity.hasContextDrawer(false);
        }
        if(!UIUtils.isInLandscape(getActivity())) {
            setSubTitle(R.string.my_classifieds);
        } else {
            setSubTitle(null);
        }
        setTitle(getString(R.string.my_classifieds));

        // The top loading indicator stays visible until the MyClassifiedResultWrapper handler
        // hides it.
        mLoadingTop.setVisibility(View.VISIBLE);

        TextView empty = (TextView) mEmpty.findViewById(R.id.empty_message);
        if(empty != null) {
            empty.setText("No listed classifieds to display.");
        }
        // The empty view starts hidden, so the empty message does not flash before the first
        // result arrives.
        mEmpty.setVisibility(View.GONE);
        mListView.setOnItemLongClickListener(getOnItemLongClickAction());

        if(getBaseActivity() != null) {
            if(getBaseActivity().getActionBarDrawerToggle() != null) {
                getBaseActivity().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
            }
            setHasOptionsMenu(true);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky RefreshMyClassifiedEvent forces a reload even when mDoNotLoad is set. It is
        // removed so a later onStart does not reload again. On a tablet in landscape the next
        // onItemClick (the automatic one for the detail pane) is ignored once.
        RefreshMyClassifiedEvent refreshMyClassifiedEvent = EventBus.getDefault().getStickyEvent(RefreshMyClassifiedEvent.class);
        if(refreshMyClassifiedEvent != null) {
            showLoadingDialog();
            EventBus.getDefault().removeStickyEvent(refreshMyClassifiedEvent);
            mBlockItemClick = UIUtils.isTabletInLandscape(getActivity());
            getMoreListings();
        } else {
            // With no refresh event, the list loads only when the user is logged in and no item
            // click or delete dialog came first. Otherwise the flag is consumed.
            if(!mDoNotLoad && ACApplication.getInstance().isLoggedIn()) {
                getMoreListings();
            } else {
                mDoNotLoad = false;
            }
        }

        // In portrait, each sticky RenewResult is applied to the adapter. Each one is removed
        // after use, which is what ends the loop. In landscape these events are left sticky.
        if(!UIUtils.isInLandscape(getActivity())) {
            RenewResult renew;
            while ((renew = EventBus.getDefault().getStickyEvent(RenewResult.class)) != null) {
                // Builds a partial ListingSummary that carries only the id, the new expiry date
                // and canRenew = false, and passes it as the update for the matching adapter row.
                ListingSummary item = new ListingSummary();
                item.setId(renew.getListingId());
                item.setExpiryDate(renew.getNewExpiryDate());
                item.setCanRenew(false);
                mSearchAdapter.updateRenewDetails(item);
                EventBus.getDefault().removeStickyEvent(renew);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(menu != null) {
            // Empties the menu before the superclass fills it, so it holds only what this fragment
            // and the superclass add.
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void setupSearchMenu(Menu menu, MenuInflater inflater) {
        // The delete action exists only in landscape. It is inflated once if it is missing;
        // otherwise an existing item's visibility follows the orientation. For example, in
        // portrait with the item already present, it is hidden.
        if(UIUtils.isInLandscape(getActivity()) && menu.findItem(R.id.action_delete) == null) {
            inflater.inflate(R.menu.myclassified_delete_menu, menu);
            if(menu.findItem(R.id.action_delete) != null) {
                menu.findItem(R.id.action_delete).setVisible(true);
            }
        } else if(menu.findItem(R.id.action_delete) != null) {
            menu.findItem(R.id.action_delete).setVisible(UIUtils.isInLandscape(getActivity()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.action_delete) {
            // Deletes the adapter's selected item. A null selection does nothing, because
            // doListingDelete checks for null. The event is still passed on to super.
            ListingSummary item = (ListingSummary) mSearchAdapter.getSelectedItem();
            doListingDelete(item);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public void onEventMainThread(MyClassifiedResultWrapper result) {
        hideLoadingDialog();
        mLoadingTop.setVisibility(View.GONE);

        if(mSearchAdapter != null) {
            // Clears the adapter first, so the list is rebuilt from this result alone and earlier
            // rows are not kept.
            mSearchAdapter.clear();
        }
        super.onEventMainThread(result.getResult());
    }

    public void onEventMainThread(LoginToken result) {
        if(result.isSuccessful()) {
            // Reloads after any successful login. A failed login is ignored.
            getMoreListings();
        }
    }

    public void onEventMainThread(MyClassifiedDeleteResult del) {
        if(del.isSuccess()) {
           List<ListingSummary> items = mSearchResult.getResultItems();
           // i ends at the index of the match: it starts at -1, goes up once for each non-matching
           // item and once more for the match. For example, a match on the third item gives 2. Ids
           // are compared ignoring case, and if no id matches, nothing changes.
           int i = -1;
           boolean found = false;
           for(ListingSummary item : items) {
               if(item.getId().equalsIgnoreCase(del.getListingId())) {
                   i++;
                   found = true;
                   break;
               }
               i++;
           }

            if(found) {
                items.remove(i);
                // Keeps the total count in step with the removed row.
                mSearchResult.setTotalResults(mSearchResult.getTotalResults() - 1);
                mSearchAdapter.notifyDataSetChanged();

                // On a tablet in landscape, selects the item before the deleted one for the detail
                // pane. For example, deleting index 3 selects 2. Deleting index 0 selects index 0,
                // which is now the item that moved up; with none left no item is opened.
                if(i > 0) {
                    i = i - 1;
                }
                if(UIUtils.isTabletInLandscape(getActivity()) && i < items.size()) {
                    // Goes through onItemClick, so mBlockItemClick and mDoNotLoad apply here too.
                    // The parent and view are null and the id is 0.
                    onItemClick(null, null, i, 0);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A blocked click does nothing except clear the block. An allowed click sets mDoNotLoad,
        // so coming back from the detail screen does not reload the list.
        if(!mBlockItemClick) {
            mDoNotLoad = true;
            super.onItemClick(parent, view, position, id);
        }
        mBlockItemClick = false;
    }

    @Override
    public void getMoreListings() {
        // Each call requests the full range 0 to 1000 from the start, not a next page.
        ACApplication.getInstance().getJobManager().addJobInBackground(new MyClassifiedJob(0, 1000));
    }

    @Override
    protected int getContextActionBarMenuItems() {
        return R.menu.myclassified_ctx_menu;
    }

    @Override
    protected void onContextActionBarItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.action_delete) {
            // Context actions act on the checked item, not the selected one. Share also needs a
            // host BaseActivity.
            ListingSummary item = (ListingSummary) mSearchAdapter.getCheckedItem();
            doListingDelete(item);
        } else if(menuItem.getItemId() == R.id.action_share) {
            ListingSummary item = (ListingSummary) mSearchAdapter.getCheckedItem();
            if(item != null && getBaseActivity() != null) {
                getBaseActivity().shareListing(item.getId(), item.getTitle(), item.getDescription());
            }
        }
    }

    private void doListingDelete(ListingSummary item) {
        if(item != null) {

            // Sends an analytics screen hit, then opens the dialog. It also sets mDoNotLoad so the
            // next onStart does not reload.
            Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();
            t.setScreenName(GA_DELETE_LISTING_SCREEN);
            t.send(new HitBuilders.AppViewBuilder().build());

            MyClassifiedDeleteDialogFragment d = MyClassifiedDeleteDialogFragment.newInstance(item);
            d.show(getFragmentManager(), "delete");
            mDoNotLoad = true;
        }
    }
}
