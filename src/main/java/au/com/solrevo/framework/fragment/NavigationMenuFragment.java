/*
 * Runs the left navigation drawer and switches the app's main screens. The drawer rows come from
 * the nav_items string array, with icons matched by list position and NavMenuItem giving the
 * meaning of each position. A click calls selectItem, which skips a screen that is still showing,
 * pops the back stack when leaving Browse, clears sticky events, starts the chosen fragment or
 * dialog, stores its position and tag in static fields, and sends an analytics hit. Login and
 * UserDetails events replace the first row's label with the user's name and rebuild the adapter.
 * The host must be a BaseActivity that supplies the drawer layout and the toggle.
 */
package au.com.solrevo.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.fragment.info.ContactUsFragment;
import au.com.solrevo.framework.fragment.info.PrivacyAndTermsFragment;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.util.AppSettings;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NavigationMenuFragment extends BaseFragment {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private String[] mNavItems;

    /**
     * Static, so it outlives a single fragment instance. -1 means no screen has been chosen yet.
     */
    private static int CURRENT_FRAGMENT = -1;
    /**
     * Tag of the fragment started for CURRENT_FRAGMENT. When it is empty, selectItem treats the
     * current screen as still showing.
     */
    private static String CURRENT_FRAGMENT_TAG = "";
    private View mDrawerContainer;

    // set up the icons to appear in the left-hand nav drawer
    // (these must match the order of the nav items; we use the list position to
    // retrieve the icon)
    protected final List<Integer> drawerListLogos = getDrawerListIcons();

    public static NavigationMenuFragment newInstance() {
        return new NavigationMenuFragment();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so login events can arrive while there is no
        // view. The handlers guard against this by checking mDrawerList for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_menu, null);
        mDrawerList = (ListView) view.findViewById(R.id.left_drawer);
        mNavItems = getResources().getStringArray(R.array.nav_items);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDrawerContainer = getActivity().findViewById(R.id.nav_drawer_container);
        mDrawerLayout = ((BaseActivity) getActivity()).getDrawerLayout();
        mDrawerToggle = ((BaseActivity) getActivity()).getActionBarDrawerToggle();
        mNavItems = getResources().getStringArray(R.array.nav_items);

        if(ACApplication.getInstance().isLoggedIn()) {
            //set the full name from cache, which will be updated by another event later on
            AppSettings settings = AppSettings.getInstance(getActivity());
            String fullname = settings.getString(AppSettings.Key.USER_FULL_NAME);
            if(!TextUtils.isEmpty(fullname)) {
                // Index 0 is the REGISTER row. It shows the cached full name until a later
                // UserDetails event replaces it.
                mNavItems[0] = fullname;
            }
        }

        // The adapter gets the application context and holds this fragment only through a weak
        // reference.
        mDrawerList.setAdapter(new NavDrawerAdapter(getActivity().getApplicationContext(), this, mNavItems));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        if (savedInstanceState == null) {
            // Opens HOME (position 1) only on first creation. After a state restore the existing
            // screen is kept. A new activity has no screen yet, whatever an earlier one showed.
            CURRENT_FRAGMENT = -1;
            selectItem(1);
        }
    }

    public void onEventMainThread(LoginToken result) {
        if(mDrawerList != null) {
            if (result.isSuccessful()) {
                UserDetails ud = result.getUserDetails();
                // Delegates to the UserDetails handler, which also caches the name.
                onEventMainThread(ud);
            } else {
                // A failed login puts the register label back in the first row.
                mNavItems[NavMenuItem.REGISTER.position] = getString(R.string.register);
                mDrawerList.setAdapter(new NavDrawerAdapter(getActivity().getApplicationContext(), this, mNavItems));
            }
        }
    }

    public void onEventMainThread(UserDetails ud) {
        if(mDrawerList != null) {
            // Joins first and last name with a space; a missing part is left out.
            String name = String.format("%s %s", ud.getFirstName() == null ? "" : ud.getFirstName(), ud.getLastName() == null ? "" : ud.getLastName()).trim();
            // The name is cached here so that onActivityCreated can show it at the next start.
            AppSettings.getInstance(getActivity()).set(AppSettings.Key.USER_FULL_NAME, name);
            mNavItems[NavMenuItem.REGISTER.position] = name;
            mDrawerList.setAdapter(new NavDrawerAdapter(getActivity().getApplicationContext(), this, mNavItems));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at the tap, so the home icon opens and closes the
        // drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectItem(int position) {
        //dont reload if the same screen
        if (position == CURRENT_FRAGMENT) {
            // When the position is the same: an empty tag, or a tag whose fragment is still in the
            // manager, just closes the drawer. If the tagged fragment is gone, for example popped
            // off the stack, execution falls through and the screen is created again.
            if(TextUtils.isEmpty(CURRENT_FRAGMENT_TAG)) {
                mDrawerLayout.closeDrawer(mDrawerContainer);
                return;
            } else {
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
                if(f != null) {
                    mDrawerLayout.closeDrawer(mDrawerContainer);
                    return;
                }
            }
        }

        //exit browsing mode if going to other screen
        if(CURRENT_FRAGMENT == NavMenuItem.BROWSE.position && position != NavMenuItem.BROWSE.position) {
            // Leaving Browse pops the whole back stack, so its nested screens are discarded.
            getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerContainer);
        setTitle(mNavItems[position]);

        //remove any sticky events if moving to different screen, so that they dont come up again.
        EventBus.getDefault().removeAllStickyEvents();

        // frag holds full-screen targets and d holds the register or login dialog. If the position
        // matches no branch, screenName stays "MAIN_MENU" and nothing is started.
        BaseFragment frag = null;
        DialogFragment d = null;
        String screenName = "MAIN_MENU";
        
        if(position == NavMenuItem.REGISTER.position) {
            if(ACApplication.getInstance().isLoggedIn()) {
                screenName = GA_USER_DETAILS_SCREEN;
                d = EditUserFragment.newInstance();
            } else {
                screenName = GA_LOGIN_SCREEN;
                d = LoginFragment.newInstance(LoginFragment.VIEW_REGISTER);
            }
            startFragmentTransaction(d, false);
            // The tag is read after the transaction has been started with the new fragment.
            CURRENT_FRAGMENT_TAG = d.getTag();
        } else if(position == NavMenuItem.SEARCH.position) {
            screenName = GA_SEARCH_HOME_SCREEN;
            frag = SearchFragment.newInstance();
            startFragmentTransaction(frag, false);
            CURRENT_FRAGMENT_TAG = frag.getTag();
        } else if(position == NavMenuItem.CONTACT_US.position) {
            screenName = GA_CONTACT_US_SCREEN;
            frag = new ContactUsFragment();
            startFragmentTransaction(frag, false);
            CURRENT_FRAGMENT_TAG = frag.getTag();
        } else if(position == NavMenuItem.TERMS_CONDITIONS.position) {
            screenName = GA_TERMS_SCREEN;
            frag = new PrivacyAndTermsFragment();
            startFragmentTransaction(frag, false);
            CURRENT_FRAGMENT_TAG = frag.getTag();
        } else if(position == NavMenuItem.WATCH_LIST.position) {
            screenName = GA_WATCHLIST_SCREEN;
            // When the user is logged out, a login dialog opens on top, but the watch list is
            // still started beneath it. My Classifieds and Place Ad work the same way.
            if(!ACApplication.getInstance().isLoggedIn()) {
                d =LoginFragment.newInstance();
                d.show(getFragmentManager(), "yo");
            }
            frag = new WatchListFragment();
            startFragmentTransaction(frag, false);
            CURRENT_FRAGMENT_TAG = frag.getTag();
        } else if(position == NavMenuItem.MY_CLASSIFIEDS.position) {
            screenName = GA_MY_CLASSIFIEDS_SCREEN;
            if(!ACApplication.getInstance().isLoggedIn()) {
                d =LoginFragment.newInstance();
                d.show(getFragmentManager(), "yo");
            }
            frag = new MyClassifiedsListFragment();
            startFragmentTransaction(frag, false);
            CURRENT_FRAGMENT_TAG = frag.getTag();
        } else if(position == NavMenuItem.BROWSE.position) {
            screenName = GA_BROWSE_SCREEN;
            DialogFragment f = BrowseFragment.newInstance();
            startFragmentTransaction(f, false);
            CURRENT_FRAGMENT_TAG = f.getTag();
        } else if(position == NavMenuItem.HOME.position) {
            screenName = GA_HOME_SCREEN;
            BaseFragment f = new HomeFragment();
            startFragmentTransaction(f, false);
            CURRENT_FRAGMENT_TAG = f.getTag();
        } else if(position == NavMenuItem.PLACE_AD.position) {
            screenName = GA_PLACE_AD_SCREEN;
            if(!ACApplication.getInstance().isLoggedIn()) {
                d =LoginFragment.newInstance();
                d.show(getFragmentManager(), "yo");
            }
            BaseFragment f = PlaceAdFragment.newInstance();
            startFragmentTransaction(f, false);
            CURRENT_FRAGMENT_TAG = f.getTag();
        }
        // The position is stored even when no branch matched, so reselecting that position later
        // goes through the same-screen check.
        CURRENT_FRAGMENT = position;
        
        // Sends one analytics screen hit on every selection that is not skipped.
        Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }


    /**
     * Get the list of icons to show in the nav drawer.
     */
    protected List<Integer> getDrawerListIcons() {
        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.icon_menu_register); // register icon
        icons.add(R.drawable.icon_menu_home); //home icon
        icons.add(R.drawable.icon_menu_watch_list); //watchlist icon
        icons.add(R.drawable.icon_menu_my_classified); //My Classifieds icon
        icons.add(R.drawable.icon_menu_browse); //Browse icon
        icons.add(R.drawable.icon_menu_search); //Search icon
        icons.add(R.drawable.icon_menu_place_ad); //placeAdicon
        icons.add(R.drawable.icon_menu_contact_us); // Contact Us icon
        icons.add(R.drawable.icon_menu_terms); // Terms icon

        return icons;
    }


    public void setDrawerTitle(CharSequence title) {
        mDrawerTitle = title;
    }

    public CharSequence getDrawerTitle() {
        // Falls back to the fragment's own title when no drawer title has been set.
        return mDrawerTitle == null ? getTitle() : mDrawerTitle;
    }

    /** The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    protected static class NavDrawerAdapter extends ArrayAdapter<String> {

        private int indexSelected = 0;
        /**
         * Held weakly, so the adapter on its own does not keep the fragment reachable.
         */
        WeakReference<NavigationMenuFragment> fragment;

        public NavDrawerAdapter(Context context, NavigationMenuFragment frag, String[] mNavItems) {
            super(context, R.layout.drawer_list_item, mNavItems);
            fragment = new WeakReference<NavigationMenuFragment>(frag);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and inflates a new one only when there is
            // none.
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.drawer_list_item, null);
            }

            // set up the navigation drawer item text and icon
            TextView navTextView = (TextView) convertView.findViewById(R.id.drawer_item_text);
            navTextView.setText(getItem(position));
            ImageView logo = (ImageView) convertView.findViewById(R.id.drawer_item_logo);
            // Resource id 0 leaves the row with no image.
            int imgResId = 0;
            final NavigationMenuFragment frag = fragment.get();
            if (frag.isDetached() || frag.isRemoving()) {
                // no icon while the fragment is detached or being removed
            } else {
                // The icon is looked up by row position, so nav_items and getDrawerListIcons must
                // keep the same order and length. A row beyond the icon list would go past the end
                // of that list.
                imgResId = frag.drawerListLogos.get(position);
            }
            logo.setImageResource(imgResId);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && indexSelected == position) {
            }
            return convertView;
        }

        public void setSelected(int position) {
            indexSelected = position;
        }
    }

    /**
     * Each position is a row index in the drawer list and in nav_items. Row 0, REGISTER, also
     * shows the signed-in user's name.
     */
    public enum NavMenuItem {
        REGISTER(0),
        HOME(1),
        WATCH_LIST(2),
        MY_CLASSIFIEDS(3),
        BROWSE(4),
        SEARCH(5),
        PLACE_AD(6),
        CONTACT_US(7),
        TERMS_CONDITIONS(8);

        public int position;

        NavMenuItem(int position) {
            this.position = position;
        }
    }
}
