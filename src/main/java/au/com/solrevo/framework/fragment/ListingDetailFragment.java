/*
 * Shows one classified listing in a fragment. It reads a Gson-serialized ListingDetail from its
 * arguments, or from a sticky EventBus event, and init(View) binds the title, price, location,
 * dates, images, watch state, renewal panel and attribute accordions, then wires up the contact,
 * fullscreen and renew buttons. The fragment is registered on the default EventBus from onCreate
 * to onDestroy. ListingDetail events rebind the view, RenewResult events update the renew panel,
 * and a successful delete of the shown listing closes the detail activity and posts a sticky
 * refresh event. In portrait, onResume fetches the listing again while a sticky
 * RefreshMyClassifiedEvent exists.
 */
package au.com.solrevo.framework.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.BaseActivity;
import au.com.solrevo.framework.activitity.EditAdActivity;
import au.com.solrevo.framework.activitity.ListingDetailActivity;
import au.com.solrevo.framework.adapter.ZoomableImagePagerAdapter;
import au.com.solrevo.framework.event.RefreshMyClassifiedEvent;
import au.com.solrevo.framework.job.CategoriesJob;
import au.com.solrevo.framework.job.ListingJob;
import au.com.solrevo.framework.job.RenewListingJob;
import au.com.solrevo.framework.model.AttributeSection;
import au.com.solrevo.framework.model.BusinessAdvertiser;
import au.com.solrevo.framework.model.Category;
import au.com.solrevo.framework.model.ListingDetail;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.MyAdvert;
import au.com.solrevo.framework.model.MyClassifiedDeleteResult;
import au.com.solrevo.framework.model.RenewResult;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;
import au.com.solrevo.framework.util.AccordionBusinessView;
import au.com.solrevo.framework.util.AccordionView;
import au.com.solrevo.framework.util.CommonIntentUtils;
import au.com.solrevo.framework.util.StringUtils;
import au.com.solrevo.framework.util.UIUtils;
import au.com.solrevo.framework.util.ViewHolder;
import au.com.solrevo.framework.util.WatchListCheckedChangeListener;
import au.com.solrevo.framework.util.ZoomOutPageTransformer;

import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.viewpagerindicator.LinePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;

/**
 * Clicks on the phone, email, fullscreen and renew buttons all come to this fragment's onClick,
 * which tells them apart by view id.
 */
public class ListingDetailFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument key for the flag that makes the edit and delete menu items visible.
     */
    private static final String EXTRA_EDIT_OPTIONS = "listingEditOptions";

    private Menu mMenu;
    /**
     * Stays false unless the arguments carry the key, so newInstance(listingDetail) yields a
     * read-only menu.
     */
    private boolean showEditOptions = false;

    /**
     * Filled from the arguments, the sticky ListingDetail event or the event handlers; clear()
     * empties it so the next init looks these up again.
     */
    ListingDetail mListingDetail;

    /**
     * Create a new instance of ListingDetailFragment, providing "listingDetail"
     * as an argument.
     */
    public static ListingDetailFragment newInstance(ListingDetail listingDetail, boolean editOptions) {
        // The listing goes into the arguments as JSON, so it comes back when the fragment is
        // recreated; onCreateView parses it again.
        ListingDetailFragment f = new ListingDetailFragment();

        Bundle args = new Bundle();
        args.putString("listing_detail", new Gson().toJson(listingDetail));
        args.putBoolean(EXTRA_EDIT_OPTIONS, editOptions);
        f.setArguments(args);

        return f;
    }
    /**
     * Same as asking for no edit options.
     */
    public static ListingDetailFragment newInstance(ListingDetail listingDetail) {
        return newInstance(listingDetail, false);
    }

    /**
     * The next init() run then falls back to the sticky ListingDetail event, and after that to the
     * argument JSON.
     */
    public void clear() {
        mListingDetail = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so the onEventMainThread handlers stay subscribed
        // while the view is destroyed. The RenewResult handler returns early without a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each time the view is created, the listing is parsed again from the arguments. This
        // replaces any newer copy that an event handler stored while the view was gone.
        View view = inflater.inflate(R.layout.fragment_listing_detail, container, false);

        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setSubTitle(null);
        }

        // On phones and portrait tablets the drawer icon is turned off (onDestroyView turns it
        // back on) and the fragment adds its own menu items.
        if(!UIUtils.isTabletInLandscape(getActivity())) {
            if (getBaseActivity() != null && getBaseActivity().getActionBarDrawerToggle() != null) {
                getBaseActivity().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
            }
            setHasOptionsMenu(true);
        }
        // Landscape with a BaseActivity host also adds the menu, which covers tablets in landscape
        // that the check above leaves out.
        if(UIUtils.isInLandscape(getActivity()) && getActivity() instanceof BaseActivity) {
            setHasOptionsMenu(true);
        }

        if (getArguments() != null) {
            String json = getArguments().getString("listing_detail");
            mListingDetail = new Gson().fromJson(json, ListingDetail.class);
            if(getArguments().containsKey(EXTRA_EDIT_OPTIONS)) {
                showEditOptions = getArguments().getBoolean(EXTRA_EDIT_OPTIONS, false);
            }
        }
        init(view);

        return view;
    }


    /**
     * Binds the current view again. Does nothing before onCreateView or after the view is
     * destroyed.
     */
    public void init() {
        View view = getView();
        if(view != null) {
            this.init(view);
        }
    }

    /**
     * Takes the listing in this order: the field, the sticky ListingDetail event, then the
     * argument JSON. If all three are null, nothing is bound, but the screen hit is still sent.
     */
    private void init(View view) {

        if(mListingDetail == null) {
            mListingDetail = EventBus.getDefault().getStickyEvent(ListingDetail.class);
        }

        // A screen view is sent on every bind, including rebinds caused by events.
        Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
        t.setScreenName(GA_LISTING_DETAILS_SCREEN);
        t.send(new HitBuilders.AppViewBuilder().build());

        if(mListingDetail == null && getArguments() != null) {
            String json = getArguments().getString("listing_detail");
            mListingDetail = new Gson().fromJson(json, ListingDetail.class);
        }

        if(mListingDetail != null) {
            TextView title = (TextView) ViewHolder.get(view, R.id.title);
            final TextView price = (TextView) ViewHolder.get(view, R.id.price);
            final TextView location = (TextView) ViewHolder.get(view, R.id.location);
            final TextView posted = (TextView) ViewHolder.get(view, R.id.posted);
            TextView category = (TextView) ViewHolder.get(view, R.id.category_name);

            ImageButton phone = (ImageButton) ViewHolder.get(view, R.id.contact_phone);
            ImageButton email = (ImageButton) ViewHolder.get(view, R.id.contact_email);

            TextView description = (TextView) ViewHolder.get(view, R.id.description);

            TextView renewTitle = (TextView) ViewHolder.get(view, R.id.renew_title);
            TextView renewMessage = (TextView) ViewHolder.get(view, R.id.renew_message);
            CheckBox watch = (CheckBox) ViewHolder.get(view, R.id.watch);

            Button renew = (Button) ViewHolder.get(view, R.id.renew);
            View renewContainer = ViewHolder.get(view, R.id.renew_container);
            View wantedIcon = ViewHolder.get(view, R.id.wanted_icon);

            // image gallery related
            ViewPager images = (ViewPager) ViewHolder.get(view, R.id.images);
            LinePageIndicator indicator = (LinePageIndicator) ViewHolder.get(view, R.id.indicator);
            ImageButton fullscreen = (ImageButton) ViewHolder.get(view, R.id.fullscreen);


            // only change title in portrait mode, else the main screen underneath
            // will already have the title set
            if(!UIUtils.isInLandscape(getActivity()) && getActivity() instanceof ListingDetailActivity) {
                setTitle(mListingDetail.getTitle());
            }

            title.setText(mListingDetail.getTitle());

            price.setText(mListingDetail.getPrice());
            // Java string concatenation turns a null suburb, state or postcode into the text
            // "null".
            location.setText(mListingDetail.getSuburb() + " " + mListingDetail.getState() + " " + mListingDetail.getPostcode());

            // format created date..
            try {
                // Both dates are parsed before either is used, so if either one fails, the posted
                // text keeps whatever the previous bind or the layout gave it.
                java.util.Date dateCreated = ACConstants.DOB_SERVER_FORMAT.parse(mListingDetail.getCreated());
                java.util.Date datePosted = ACConstants.DOB_SERVER_FORMAT.parse(mListingDetail.getUpdated());
                CharSequence dateCreatedString;
                // Without a valid posted date the first slot shows "N/A". The updated time is
                // always shown relative, e.g. "2 days ago".
                if(mListingDetail.hasValidPostedDate()) {
                    dateCreatedString = DateUtils.getRelativeTimeSpanString(dateCreated.getTime());
                } else {
                    dateCreatedString = "N/A";
                }
                posted.setText(getString(R.string.listing_posted,
                        dateCreatedString, DateUtils.getRelativeTimeSpanString(datePosted.getTime())));
            } catch (ParseException pe) {
                Log.e(TAG, pe.getMessage(), pe);
            }

            // The phone button is shown only when the advertiser has a phone. That is why onClick
            // can read the advertiser without a null check.
            if((mListingDetail.getAdvertiser() != null && StringUtils.stringIsSet(mListingDetail.getAdvertiser().getPhone()))) {
                phone.setOnClickListener(this);
                phone.setVisibility(View.VISIBLE);
            } else {
                phone.setVisibility(View.GONE);
            }

            // Email is always offered, because the contact dialog needs only the listing id.
            email.setOnClickListener(this);
            email.setVisibility(View.VISIBLE);

            // Up to 5 pages on each side stay alive. The line indicator appears only for two or
            // more images: 1 image hides it, 3 images show it.
            if(mListingDetail.getImages().size() > 0) {
                ZoomableImagePagerAdapter imagesAdapter = new ZoomableImagePagerAdapter(getActivity(), mListingDetail.getImages());
                images.setAdapter(imagesAdapter);
                images.setOffscreenPageLimit(5);
                // The zoom-out transformer is set only on Honeycomb and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    images.setPageTransformer(true, new ZoomOutPageTransformer());
                }
                indicator.setViewPager(images);
                indicator.setVisibility(mListingDetail.getImages().size() > 1 ? View.VISIBLE : View.GONE);
                fullscreen.setVisibility(View.VISIBLE);
                fullscreen.setOnClickListener(this);

            }  else {

                // clear any images left over from a previously shown ad
                images.setBackgroundResource(R.drawable.no_image_available);
                // The adapter is removed only if one is set, so a listing with no images does not
                // keep showing the previous listing's gallery.
                if(images.getAdapter() != null) {
                    images.setAdapter(null);
                }

                indicator.setVisibility(View.GONE);
                fullscreen.setVisibility(View.GONE);
            }

            if(mListingDetail.isWantedAd()) {
                wantedIcon.setVisibility(View.VISIBLE);
            } else {
                wantedIcon.setVisibility(View.GONE);
            }

            description.setText(mListingDetail.getDescription());

            category.setText(mListingDetail.getCategoryName());


            // The previous bind's listener is dropped before the checked state is set, so
            // restoring it does not count as a watch-list change, for this listing or the last.
            watch.setOnCheckedChangeListener(null);
            watch.setChecked(WatchListItemsTableHelper.isWatched(mListingDetail.getId()));

            // The new listener is tied to this listing's id, so toggling the box updates the watch
            // list for the listing on screen.
            WatchListCheckedChangeListener wl = new WatchListCheckedChangeListener(watch, mListingDetail.getId());
            watch.setOnCheckedChangeListener(wl);


            // The renewal panel needs a logged-in user and an expiry date. The contact label is
            // reused to show the status.
            if(ACApplication.getInstance().isLoggedIn() && mListingDetail.getExpiryDate() != null) {
                TextView labelContact = (TextView) ViewHolder.get(view, R.id.label_contact);
                labelContact.setText("Status: " + mListingDetail.getStatus());

                if(mListingDetail.hasValidPostedDate()) {

                    renewContainer.setVisibility(View.VISIBLE);
                    renewMessage.setText(mListingDetail.getRemainingRenewalsText());

                    try {
                        // Changes the server date format to the display format. If parsing fails,
                        // the raw server string is shown instead.
                        java.util.Date expiryDate = ACConstants.DOB_SERVER_FORMAT.parse(mListingDetail.getExpiryDate());
                        String expiryDisplay = ACConstants.DOB_DISPLAY_FORMAT.format(expiryDate);

                        renewTitle.setText(getString(R.string.expires, expiryDisplay));
                    } catch (ParseException e) {
                        renewTitle.setText(mListingDetail.getExpiryDate());
                    }

                    // The button takes clicks only when the listing can be renewed. A click
                    // disables it until a RenewResult comes back.
                    if (mListingDetail.isCanRenew()) {

                        renew.setEnabled(true);
                        renew.setOnClickListener(this);
                    } else {

                        renew.setEnabled(false);
                    }
                } else {
                    renewContainer.setVisibility(View.GONE);
                }

            } else {
                renewContainer.setVisibility(View.GONE);
            }

            LinearLayout attrContainer = (LinearLayout) view.findViewById(R.id.attr_container);
            // init can run many times on the same view, through events and init(). Without this
            // the accordions would pile up.
            attrContainer.removeAllViews(); // cleanup just in case
            if(mListingDetail.getAttributeSections().size() > 0) {
                for (AttributeSection section : mListingDetail.getAttributeSections()) {
                    AccordionView accordion = new AccordionView(getActivity(), null);
                    accordion.setAttributeSection(section);
                    attrContainer.addView(accordion);
                }
            }
            // The business accordion goes after every attribute section.
            if(mListingDetail.getAdvertiser() != null) {
                BusinessAdvertiser business = mListingDetail.getAdvertiser().getBusinessUserDetail();
                if(business != null) {
                    AccordionBusinessView accordion = new AccordionBusinessView(getActivity(), null);
                    accordion.setBusinessAdvertiser(business);
                    attrContainer.addView(accordion);
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes onCreateOptionsMenu run again, so the item visibility matches the current flag and
        // orientation.
        if(getActivity() instanceof ActionBarActivity) {
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }

        // Reading the sticky event leaves it in place. Every portrait resume while it is still
        // sticky queues another fetch.
        RefreshMyClassifiedEvent refreshMyClassifiedEvent = EventBus.getDefault().getStickyEvent(RefreshMyClassifiedEvent.class);
        if(!UIUtils.isInLandscape(getActivity()) && refreshMyClassifiedEvent != null) {
            // A fetched listing goes through onEventMainThread(ListingDetail), the same path as a
            // posted event, so the view is rebound.
            ListingJob job = new ListingJob(mListingDetail.getId(), true);

            ACApplication.getInstance().getJobManager().addJobInBackground(job.setSuccessListener(
                new com.android.volley.Response.Listener<ListingDetail>() {
                    @Override
                    public void onResponse(ListingDetail listingDetail) {
                        onEventMainThread(listingDetail);
                    }
                }
            ));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The listing menu is inflated only for BaseActivity hosts. Edit and delete follow the
        // edit-options flag.
        if(getActivity() instanceof BaseActivity) {
            inflater.inflate(R.menu.listing_ctx_menu, menu);
            MenuItem edit = menu.findItem(R.id.action_edit);
            if(edit != null) {
                edit.setVisible(showEditOptions);
            }
            MenuItem delete = menu.findItem(R.id.action_delete);
            if(delete != null) {
                delete.setVisible(showEditOptions);
            }
        }

        // The switch-view item may come from a menu inflated somewhere else. It is shown only in
        // landscape.
        MenuItem switchView = menu.findItem(R.id.action_switch_view);
        if(switchView != null) {
            switchView.setVisible(UIUtils.isInLandscape(getActivity()));
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share uses the listing's id, title and description, and returns true. Edit and delete
        // fall through to the superclass call.
        if (id == R.id.action_share) {
            ListingDetail d = getListingDetail();
            if(d != null) {
                getBaseActivity().shareListing(d.getId(), d.getTitle(), d.getDescription());
            }
            return true;
        } else if (id == R.id.action_edit) {
            // Editing needs the listing's category to be found by its id. If it is not found, the
            // user only sees a toast.
            Category theCat = CategoriesJob.getCategoryById(mListingDetail.getCategoryId());
            if (theCat == null) {
                Toast.makeText(getActivity(), "Unable to edit ad at this time.", Toast.LENGTH_LONG).show();
            } else {

                Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
                t.setScreenName(GA_EDIT_LISTING_SCREEN);
                t.send(new HitBuilders.AppViewBuilder().build());

                MyAdvert theAdvert = new MyAdvert(getListingDetail(), theCat);
                // The advert is posted as a sticky event before EditAdActivity starts, so it is
                // still on the bus when that activity looks for it.
                EventBus.getDefault().postSticky(theAdvert);
                Intent intent = new Intent(getActivity(), EditAdActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.action_delete) {
            // ListingDetail is passed to the dialog as a ListingSummary. The dialog's result comes
            // back as a MyClassifiedDeleteResult event.
            ListingSummary listingItem = mListingDetail;
            if (item != null) {

                Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
                t.setScreenName(GA_DELETE_LISTING_SCREEN);
                t.send(new HitBuilders.AppViewBuilder().build());

                MyClassifiedDeleteDialogFragment d = MyClassifiedDeleteDialogFragment.newInstance(listingItem);
                d.show(getFragmentManager(), "delete");
            }

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns back on the drawer icon that onCreateView turned off.
        if(getActivity() != null && getActivity() instanceof BaseActivity) {
            if(getBaseActivity().getActionBarDrawerToggle() != null) {
                getBaseActivity().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
            }
        }
    }

    /**
     * Stores the new listing, removes its sticky copy from the bus, then rebinds if a view exists.
     */
    public void onEventMainThread(ListingDetail listingDetail) {
        Log.d(TAG, "onEventMainThread(ListingDetail): " + listingDetail.getTitle());
        mListingDetail = listingDetail;
        if(mListingDetail != null) {
            // removeStickyEvent removes the sticky ListingDetail only if it equals this object.
            // Otherwise a later init with an empty field could bind stale data.
            EventBus.getDefault().removeStickyEvent(mListingDetail);
        }
        init();
    }
    /**
     * On success the button stays disabled and the new expiry date and remaining-renewals text from
     * the result are shown. On failure it is re-enabled so the user can retry. With the view
     * destroyed (the fragment in the back stack) there is nothing to show.
     */
    public void onEventMainThread(RenewResult result) {
        if (getView() == null) {
            return;
        }
        // Looks the renew button up from the current view, which may not be the one that was
        // clicked.
        Button renew = (Button) ViewHolder.get(getView(), R.id.renew);
        if (result.isSuccess()) {
            renew.setEnabled(false);
            ((TextView) ViewHolder.get(getView(), R.id.renew_message)).setText(result.getRemainingRenwelsText());
            TextView renewTitle = (TextView) ViewHolder.get(getView(), R.id.renew_title);
            try {
                // Uses the same parse-then-format rule as init, falling back to the raw date
                // string.
                renewTitle.setText(getString(R.string.expires, ACConstants.DOB_DISPLAY_FORMAT.format(ACConstants.DOB_SERVER_FORMAT.parse(result.getNewExpiryDate()))));
            } catch (ParseException e) {
                renewTitle.setText(result.getNewExpiryDate());
            }
        } else {
            renew.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // An empty label means no button event is sent. The email branch sends a screen view
        // instead.
        String trackerLabel = "";

        if(v.getId() == R.id.contact_phone) {
            trackerLabel = getString(R.string.ga_listingdetail_phone_advertiser);
            // The number goes to CommonIntentUtils.dialPhone along with the host activity.
            CommonIntentUtils.dialPhone(getActivity(), mListingDetail.getAdvertiser().getPhone());
        } else if(v.getId() == R.id.contact_email) {

            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.setScreenName(GA_CONTACT_ADVERTISER_SCREEN);
            t.send(new HitBuilders.AppViewBuilder().build());

            // The contact dialog is shown on the activity's support fragment manager, keyed only
            // by listing id.
            DialogFragment dialog = ContactAdvertiserFragment.newInstance(mListingDetail.getId());
            dialog.show(getActivity().getSupportFragmentManager(), "contact_advertiser");
        } else if(v.getId() == R.id.fullscreen) {
            trackerLabel = getString(R.string.ga_listingdetail_fullscreen);
            // The gallery view is handed over so the fullscreen display can use the current
            // images.
            ListingDetailActivity.showImagesFullScreen(getActivity(), getView());
        } else if(v.getId() == R.id.renew) {
            trackerLabel = getString(R.string.ga_listingdetail_request_renewal);
            // Disabled at once to stop double requests. Only a failed RenewResult turns it back
            // on.
            v.setEnabled(false);
            RenewListingJob job = new RenewListingJob(mListingDetail.getId());
            ACApplication.getInstance().getJobManager().addJobInBackground(job);
        }

        // Sent as a uiAction/buttonPress event with the label of the branch that was taken.
        if(trackerLabel.length() > 0) {
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("uiAction")
                    .setAction("buttonPress")
                    .setLabel(trackerLabel)
                    .build());
        }
    }

    /**
     * May return null after clear() or before any listing has been bound.
     */
    public ListingDetail getListingDetail() {
        return mListingDetail;
    }

    /**
     * The ids are compared ignoring case. Only a ListingDetailActivity host closes. There it goes
     * back and posts a sticky refresh that the screens reached from it can pick up on resume.
     */
    public void onEventMainThread(MyClassifiedDeleteResult del) {

        if (del.isSuccess() && del.getListingId().equalsIgnoreCase(mListingDetail.getId())) {
            if(getActivity() instanceof ListingDetailActivity) {
                getActivity().onBackPressed();
                EventBus.getDefault().postSticky(new RefreshMyClassifiedEvent());
            }
        }
    }

}
