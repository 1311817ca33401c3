/*
 * Base screen that wires shared behaviour into the activity lifecycle. It registers on the default
 * EventBus in onCreate, unregisters in onDestroy, and forwards every lifecycle callback to a
 * Facebook UiLifecycleHelper. It also sets up an optional navigation drawer with a right-hand
 * context drawer. Fragments are swapped into a container through a chain of
 * startFragmentTransaction overloads that settle a tag and an AnimationType. A RequestLogin event
 * opens a login dialog unless state has been saved, and shareListing shows a share menu whose
 * picks go through shareWith: Facebook gets a share dialog, other apps a send intent.
 */
package au.com.solrevo.framework.activitity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.AnimationType;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.fragment.BaseDialogFragment;
import au.com.solrevo.framework.fragment.BaseFragment;
import au.com.solrevo.framework.fragment.LoginFragment;
import au.com.solrevo.framework.fragment.ShareDialogFragment;
import au.com.solrevo.framework.model.RequestLogin;
import au.com.solrevo.framework.util.ActivityHeader;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BaseActivity extends ActionBarActivity implements ACConstants {
    /**
     * Built from the runtime class, so each subclass gets its own simple name here rather than
     * BaseActivity.
     */
    protected String TAG = getClass().getSimpleName();

    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Holds the action bar title while the drawer is open, so closing it can put the title back;
     * setTitle also updates it.
     */
    protected CharSequence mTitle;
    private DrawerLayout mDrawerLayout;

    /**
     * Created in onCreate and used without a null check by every later lifecycle method, so
     * onCreate must run first.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * True from onSaveInstanceState until the next onResume, while a fragment commit would throw.
     */
    private boolean mStateSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with the unregister in onDestroy; while registered, the bus calls the
        // onEventMainThread methods below on the main thread.
        EventBus.getDefault().register(this);

        // The null guard makes sure one helper is created and its onCreate is called only once per
        // activity instance.
        if (uiHelper == null) {
            uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                }
            });
            uiHelper.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared again in onResume; onEventMainThread(RequestLogin) reads it before it shows a
        // dialog.
        mStateSaved = true;
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateSaved = false;
        uiHelper.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        uiHelper.onDestroy();
    }

    /**
     * Must run after the content view is set, because it looks up drawer_layout; without that view
     * mDrawerLayout and mDrawerToggle stay null, and onPostCreate, onConfigurationChanged and
     * hasContextDrawer then do nothing.
     */
    protected void setupNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (mDrawerLayout != null) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
                    R.string.drawer_close) {

                @Override
                public void onDrawerClosed(View view) {
                    // Restores the title saved by onDrawerOpened, and invalidating the menu makes
                    // the options menu rebuild for the closed state.
                    getSupportActionBar().setTitle(mTitle);
                    supportInvalidateOptionsMenu();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it
                    // explicitly, while the open handler passes 0 and hides it in either case.
                    imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // The current title is saved before it is blanked, so onDrawerClosed can put
                    // it back.
                    mTitle = getSupportActionBar().getTitle();

                    getSupportActionBar().setTitle("");

                    supportInvalidateOptionsMenu();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Only the navigation drawer drives the toggle icon and gets the dark scrim.
                    // Any other drawer, such as the context drawer, gets a fully transparent scrim.
                    if (drawerView.getId() == R.id.nav_drawer_container) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        mDrawerLayout.setScrimColor(getResources().getColor(R.color.dark_grey_alpha75));
                    } else {
                        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
                    }
                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            // The start edge gets the navigation shadow and the right edge the context-drawer
            // shadow; registering the toggle as listener routes the open, close and slide
            // callbacks above.
            mDrawerLayout.setDrawerShadow(R.drawable.ctx_drawer_shadow, Gravity.RIGHT);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeping mTitle in step means a later drawer close restores this title, not an older one.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    public void setSubTitle(CharSequence subtitle) {
        // TextUtils.isEmpty is true for both null and "", so either hides the container; nothing
        // happens if the layout has no title_container.
        View container = findViewById(R.id.title_container);
        if (TextUtils.isEmpty(subtitle) && container != null) {
            container.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(subtitle) && container != null) {
            container.setVisibility(View.VISIBLE);
            TextView st = (TextView) container.findViewById(R.id.title);
            st.setText(subtitle);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(EventType event) {
        if (event == EventType.NETWORK_DISCONNECTED) {
        } else if (event != EventType.NETWORK_DISCONNECTED) {
        }
    }

    /**
     * The overloads chain down: DEFAULT animation, then the content_frame container, then a tag
     * taken from the fragment's TAG field.
     */
    public void startFragmentTransaction(Fragment fragment, boolean addToBackStack) {
        startFragmentTransaction(fragment, addToBackStack, AnimationType.DEFAULT);
    }

    public void startFragmentTransaction(Fragment fragment, boolean addToBackStack, AnimationType animate) {
        startFragmentTransaction(R.id.content_frame, fragment, addToBackStack, animate);
    }

    public void startFragmentTransaction(int layoutResId, Fragment fragment, boolean addToBackStack, AnimationType animate) {
        // Only BaseFragment and BaseDialogFragment carry a TAG field; any other fragment type
        // throws, so callers must pass a tag to the five-argument overload.
        if (fragment instanceof BaseFragment) {
            startFragmentTransaction(layoutResId, fragment, ((BaseFragment) fragment).TAG, addToBackStack, animate);
        } else if (fragment instanceof BaseDialogFragment) {
            startFragmentTransaction(layoutResId, fragment, ((BaseDialogFragment) fragment).TAG, addToBackStack, animate);
        } else {
            throw new IllegalStateException("You must call startFragmentTransaction(int layoutResId, Fragment fragment, String tag boolean addToBackStack, boolean animate) directly.");
        }
    }

    public void startFragmentTransaction(int layoutResId, Fragment fragment, String tag, boolean addToBackStack, AnimationType animate) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        // DEFAULT uses the standard open transition, NONE sets no transition, and any other value
        // applies its four custom animation ids.
        if (animate == AnimationType.DEFAULT) {
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (animate != AnimationType.NONE) {
            t.setCustomAnimations(animate.getAnimIn(), animate.getAnimOut(), animate.getPopAnimIn(), animate.getPopAnimOut());
        } else {
            t.setTransition(FragmentTransaction.TRANSIT_NONE);
        }

        // Replace removes whatever fragment the container holds and adds this one under the tag,
        // so the tag can later find it.
        t.replace(layoutResId, fragment, tag);

        if (addToBackStack) {
            // The back-stack entry takes the same tag, so it can be popped by name.
            t.addToBackStack(tag);
        }

        // commit throws IllegalStateException once onSaveInstanceState has run, so this must be
        // called while the activity's state is not saved.
        t.commit();
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mDrawerToggle;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Run after restore, so the toggle icon matches whether the drawer came back open or
            // closed.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    public void hasContextDrawer(boolean showRightDrawer) {
        View ctxDrawer = findViewById(R.id.ctx_drawer_container);

        if (ctxDrawer != null && mDrawerLayout != null) {
            if (showRightDrawer) {
                // Nothing happens when the layout has no context drawer or the navigation drawer
                // was never set up.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, ctxDrawer);
            } else {
                // Locking closed shuts the context drawer and stops the user from swiping it open;
                // LOCK_MODE_UNLOCKED above allows both again.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ctxDrawer);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(RequestLogin loginRequest) {
        // The login dialog appears only when the request failed and no user is currently logged
        // in, and only on a screen whose state is not saved: a stopped screen behind leaves it to
        // the one in front, where the request was made.
        if (!mStateSaved && !loginRequest.isLoginSuccessful() && !ACApplication.getInstance().isLoggedIn()) {
            DialogFragment d = LoginFragment.newInstance();
            // Shown under the tag "request_login" through this activity's fragment manager.
            d.show(getSupportFragmentManager(), "request_login");
        }
    }

    public void shareWith(ComponentName componentName, String packageLabel, String subject, String text, String fullUrl) {
        // Only the Facebook app package takes the share-dialog route; every other target gets a
        // plain-text ACTION_SEND aimed directly at the chosen component.
        if (!componentName.getPackageName().equals("com.facebook.katana")) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "listings.example: " + subject);
            // The body is the text, a newline, then the URL: text "Nice book" with URL u gives
            // "Nice book\nu".
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text + "\n" + fullUrl);

            if (packageLabel.contains("clipboard")) {
                // A label containing "clipboard" (case-sensitive) replaces that body with the URL
                // alone.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, fullUrl);
            }

            startActivity(Intent.createChooser(intent, "Share with friends"));
        } else {
            FacebookDialog shareDialog;

            // See if there is a URL, and share from that.
            if (fullUrl != null) {
                // With a URL the dialog shares a link with subject and text; with none it shares
                // only caption and description.
                shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                        .setLink(fullUrl)
                        .setCaption(subject)
                        .setDescription(text)
                        .build();
            } else {
                shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                        .setCaption(subject)
                        .setDescription(text)
                        .build();
            }

            // present() opens the dialog and returns a pending call; tracking it lets the helper
            // match the later result in onActivityResult to the callback there.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the helper; for a tracked Facebook dialog, an error is
        // logged and shown as a toast, and completion is ignored.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
                Toast.makeText(BaseActivity.this, "Something went wrong, Facebook update unsuccessful.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            }
        });
    }

    public void shareListing(final String listingId, final String title, final String description) {
        // The list is built once, and click positions index into that same list, so a row maps to
        // the app it showed.
        final List<ResolveInfo> resolveInfos = ActivityHeader.populateShareMenu(this, null);
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(resolveInfos);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo ri = resolveInfos.get(position);
                // The URL is built on each click from the "/view/" path plus the listing id,
                // through the application's getUrl.
                String url = ACApplication.getInstance().getUrl("/view/" + listingId);

                // The package and activity name of the chosen entry make an explicit component, so
                // shareWith targets that activity directly.
                ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);

                shareWith(componentName, ri.loadLabel(getPackageManager()).toString(), title, description, url);
            }
        });

        dialog.show(getSupportFragmentManager(), "share");
    }
}
