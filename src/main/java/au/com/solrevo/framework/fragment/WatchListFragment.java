/*
 * Reuses the search results screen to show the logged-in user's watch list. On start it queues a
 * background job to fetch the list, except right after an item tap, when mDoNotLoad skips one
 * reload. Results arrive as EventBus main-thread events: fetched lists, and watch lists carried by
 * a login token, are moved into the generic result fields and shown by the superclass. A delete
 * result removes the matching listing from the shown results without refetching. The search menu
 * entries are left out.
 */
package au.com.solrevo.framework.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.WatchListResultWrapper;
import au.com.solrevo.framework.job.WatchListJob;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.WatchListResult;
import au.com.solrevo.framework.util.UIUtils;

import com.android.volley.Request;

import java.util.List;

public class WatchListFragment extends SearchFragment {

    /**
     * Set when a listing is opened and cleared by the next onStart, so returning from that listing
     * keeps the shown list instead of fetching it again.
     */
    private boolean mDoNotLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.hasContextDrawer(false);
        }

        if (!UIUtils.isInLandscape(getActivity())) {
            setSubTitle(getString(R.string.watch_list));
        } else {
            setSubTitle(null);
        }
        setTitle(getString(R.string.watch_list));

        // The loading indicator stays visible until a watch-list or login event arrives and hides
        // it.
        mLoadingTop.setVisibility(View.VISIBLE);

        final TextView empty = (TextView) mEmpty.findViewById(R.id.empty_message);
        if (empty != null) {
            empty.setText("No favorite items to display.");
        }
        mEmpty.setVisibility(View.GONE);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clears items already in the menu before the superclass adds its own.
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Left empty so any call from the superclass adds no search items to this screen.
     */
    @Override
    protected void setupSearchMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The else branch covers both a skipped reload and a logged-out user; either way the flag
        // is reset, so at most one start is skipped. When logged out nothing is fetched and the
        // loading indicator is not hidden here.
        if (!mDoNotLoad && ACApplication.getInstance().isLoggedIn()) {
            ACApplication.getInstance().getJobManager().addJobInBackground(new WatchListJob(EventType.WATCH_LIST_GET));
        } else {
            mDoNotLoad = false;
        }
    }

    /**
     * Handles watch list results: method 0 loads the list, method 3 removes an item from it.
     *
     * @param wrapper
     */
    @SuppressLint("NewApi")
    public void onEventMainThread(WatchListResultWrapper wrapper) {

        final WatchListResult result = wrapper.getResult();
        mLoadingTop.setVisibility(View.GONE);
        if (result.getMethod() == Request.Method.GET) {
            // Copies the watch list into the result items and total that the superclass displays;
            // a result without a watch list is passed on unchanged.
            if (result.getWatchlist() != null) {
                result.setResultItems(result.getWatchlist());
                result.setTotalResults(result.getWatchlist().size());
            }
            super.onEventMainThread(result);
        } else if (result.getMethod() == Request.Method.DELETE) {
            // we remove this item from mSearchResult
            List<ListingSummary> items = mSearchResult.getResultItems();
            if (items != null) {
                // we will remove the removed item from the item list
                int position = -1;
                // Linear search by listing id; only the first match is removed and the total drops
                // by one, e.g. five shown with the third deleted leaves four. With no match, the
                // list and count stay as they are.
                for (int i = 0; i < items.size(); i++) {
                    ListingSummary item = items.get(i);
                    if (item.getId().equals(result.getClassifiedId())) {
                        position = i;
                        break;
                    }
                }

                if (position > -1) {
                    items.remove(position);
                    mSearchResult.setTotalResults(mSearchResult.getTotalResults() - 1);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void onEventMainThread(LoginToken result) {
        mLoadingTop.setVisibility(View.GONE);

        // A token without a watch list only hides the loading indicator; otherwise a result is
        // built from the token's success flag and filled the same way as a fetched list.
        if (result.getWatchlist() != null) {
            WatchListResult watch = new WatchListResult(result.isSuccessful(), null);
            watch.setResultItems(result.getWatchlist());
            watch.setTotalResults(result.getWatchlist().size());
            super.onEventMainThread(watch);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Set after the superclass handles the tap, so the next onStart skips reloading.
        mDoNotLoad = true;
    }

}
