/*
 * Supplies the content of a drawer panel: the view is inflated from a layout resource id given in
 * the arguments, with the search context menu layout as the default. Once the activity exists, it
 * takes the drawer layout, the drawer toggle and the drawer container from BaseActivity. On a
 * fresh start (not a restore) it closes the drawer. Action bar items go to the toggle first, and
 * toggleDrawer opens or closes the drawer on the right edge.
 */
package au.com.solrevo.framework.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;

public class ContextMenuFragment extends BaseFragment {

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected View mDrawerContainer;

    /**
     * Argument key for the layout to inflate; read only when present, otherwise the default below
     * is used.
     */
    protected static String LAYOUT_RESID = "layoutResId";

    public static ContextMenuFragment newInstance(int layoutResId) {
        Bundle args = new Bundle();

        args.putInt(LAYOUT_RESID, layoutResId);
        ContextMenuFragment f = new ContextMenuFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutResId = R.layout.fragment_ctx_menu_search;

        if (getArguments() != null && getArguments().containsKey(LAYOUT_RESID)) {
            layoutResId = getArguments().getInt(LAYOUT_RESID);
        }

        View view = inflater.inflate(layoutResId, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These need a BaseActivity host and stay null until this runs, so onOptionsItemSelected
        // and toggleDrawer must only be called after onActivityCreated.
        mDrawerContainer = getActivity().findViewById(R.id.nav_drawer_container);
        mDrawerLayout = ((BaseActivity) getActivity()).getDrawerLayout();
        mDrawerToggle = ((BaseActivity) getActivity()).getActionBarDrawerToggle();

        // Skipped on restore, so a drawer restored open keeps its state.
        if (savedInstanceState == null) {
            this.selectItem(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectItem(int position) {
        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerContainer);
    }

    public void toggleDrawer() {
        // Works on whichever drawer is attached at the right edge, not necessarily
        // mDrawerContainer.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }
}
