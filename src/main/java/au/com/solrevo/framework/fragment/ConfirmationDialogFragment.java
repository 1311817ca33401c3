/*
 * Shows the outcome of placing an ad: the first image or a no-image message, the title, the price
 * and a status line. The status line reads "awaiting approval" plus the review text when a review
 * message was passed, and "successfully posted" otherwise. Both values come from the arguments set
 * by newInstance and are read in onCreateView before the views are filled. Of the two buttons, one
 * dismisses the dialog and posts a PlaceNewAdEvent; the other dismisses it and selects My
 * Classifieds in the navigation drawer fragment.
 */
package au.com.solrevo.framework.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.PlaceNewAdEvent;
import au.com.solrevo.framework.model.MyAdvert;

import de.greenrobot.event.EventBus;

public class ConfirmationDialogFragment extends BaseDialogFragment implements View.OnClickListener, ACConstants {

    public static final String EXTRA_AD_DETAILS = "placeAdUser";
    public static final String EXTRA_REVIEW_MSG = "placeAdReviewMsg";

    private MyAdvert mAdDetails;

    private TextView adTitle;

    private TextView adPrice;

    private TextView confirmationTitleLabel;

    private TextView reviewMessageLabel;

    private TextView noImageMsg;

    private String reviewMessage;

    private ImageView adImageView;

    private Button myClassifiedsButton;
    private Button placeAdButton;

    public static ConfirmationDialogFragment newInstance(MyAdvert theAdvert, String reviewMsg) {

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_AD_DETAILS, theAdvert);
        args.putString(EXTRA_REVIEW_MSG, reviewMsg);

        ConfirmationDialogFragment f = new ConfirmationDialogFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // retrieve extras
        Bundle args = getArguments();

        // Assumes the fragment was made through newInstance, since getArguments() is dereferenced
        // without a null check.
        mAdDetails = args.getParcelable(EXTRA_AD_DETAILS);
        reviewMessage = args.getString(EXTRA_REVIEW_MSG);

        View view = inflater.inflate(R.layout.fragment_confirm_place_ad, null);

        noImageMsg = (TextView) view.findViewById(R.id.no_image_msg);
        confirmationTitleLabel = (TextView) view.findViewById(R.id.status_label);
        adTitle = (TextView) view.findViewById(R.id.title);
        adPrice = (TextView) view.findViewById(R.id.price);
        reviewMessageLabel = (TextView) view.findViewById(R.id.review_msg);
        adImageView = (ImageView)view.findViewById(R.id.listing_image);

        myClassifiedsButton = (Button)view.findViewById(R.id.go_my_classifieds);
        myClassifiedsButton.setOnClickListener(this);

        placeAdButton = (Button)view.findViewById(R.id.place_ad);
        placeAdButton.setOnClickListener(this);

        // update fields
        updateAdDetails();

        // configuring dialog fragment
        if (getDialog() != null) {
            // Done in onCreateView, before the dialog receives its content, because requesting a
            // window feature after content is added throws.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    private void updateAdDetails() {
        if (mAdDetails != null) {

            // configure ad image
            if (mAdDetails.hasImages()) {
                adImageView.setVisibility(View.VISIBLE);
                // Only the first image is shown, and the element is expected to already be a
                // Bitmap.
                adImageView.setImageBitmap((Bitmap) mAdDetails.getImagesArray().get(0));
                noImageMsg.setVisibility(View.GONE);
            }
            else {
                noImageMsg.setVisibility(View.VISIBLE);
                adImageView.setVisibility(View.GONE);
            }

            // configure ad title
            adTitle.setText(mAdDetails.getTitle());

            // configure ad price
            adPrice.setText(mAdDetails.getPriceSummary());

            // configure confirmation msg label
            if(reviewMessage != null && reviewMessage.length()>0) {
                confirmationTitleLabel.setText("your ad is awaiting approval");
                reviewMessageLabel.setText(reviewMessage);
                reviewMessageLabel.setVisibility(View.VISIBLE);
            }
            else {
                confirmationTitleLabel.setText("your ad was successfully posted");
                reviewMessageLabel.setText("");
                reviewMessageLabel.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared against the buttons' own ids, so this keeps working if the layout ids
        // change.
        if (id == myClassifiedsButton.getId()) {
            goToMyClassifieds();
        } else if (id == placeAdButton.getId()) {
            placeNewAd();
        }
    }

    private void placeNewAd() {
        if (getDialog()!=null) {
            getDialog().dismiss();
        }
        // Only the event is posted here; whichever subscriber receives PlaceNewAdEvent opens the
        // new form.
        EventBus.getDefault().post(new PlaceNewAdEvent(null, true));
    }

    private void goToMyClassifieds() {
        if (getDialog()!=null) {
            getDialog().dismiss();
        }

        // The drawer fragment is looked up by container id. When the activity has no fragment
        // there, the dialog is just closed.
        NavigationMenuFragment navMenu = (NavigationMenuFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_drawer);
        if(navMenu!=null) {
            navMenu.selectItem(NavigationMenuFragment.NavMenuItem.MY_CLASSIFIEDS.position);
        }
    }
}
