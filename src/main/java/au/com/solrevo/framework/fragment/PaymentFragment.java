/*
 * Shows a dialog that collects a cardholder name and card details, then queues a PaymentJob on the
 * application's job manager with the card number, expiry month and year, security code, and the
 * current payment URL and access code. paymentDidReturn and paymentDidReturnWithError take the
 * outcome, and each hides the loading dialog shown on Pay Now. A published or awaiting-approval
 * response is posted on the EventBus and closes the dialog. A response that needs another payment
 * swaps in its new URL and access code for the next Pay Now, and a request error offers a
 * RetryPaymentJob keyed by listing id and access code. Arguments are read in onCreateView, and
 * only the card expiry date is written when state is saved.
 */
package au.com.solrevo.framework.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.job.PaymentJob;
import au.com.solrevo.framework.job.RetryPaymentJob;
import au.com.solrevo.framework.model.PlaceAdResponse;

import com.android.volley.VolleyError;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

/**
 * This is the payment fragment. Its job is to prompt the user for credit card
 * details and submit a token payment.
 */

public class PaymentFragment extends BaseDialogFragment implements View.OnClickListener, ACConstants {
    private TextView infoTitle;

    private EditText cardholderName;

    private CreditCardForm creditCardForm;

    private Button payNowButton;

    private Button cancelButton;

    /**
     * Target of the next PaymentJob; replaced by the URL in a response that still requires
     * payment.
     */
    private String mPaymentUrl;

    /**
     * Sent with both PaymentJob and RetryPaymentJob; like mPaymentUrl, it is replaced when a
     * response requires another payment.
     */
    private String mAccessCode;

    private String mPrice;

    /**
     * Used only by the retry path, whose job is given no card details.
     */
    private String mListingId;

    /**
     * Card rebuilt from saved state in onCreate and pushed into the new CreditCardForm in
     * onCreateView; null on a fresh start.
     */
    private CreditCard tmpCard;

    /**
     * Bundle keys for the partly entered card. onSaveInstanceState writes only the expiry date and
     * onCreate reads the keys back.
     */
    private final static String EXTRA_CARD_NUM = "cc_number";
    private final static String EXTRA_CARD_EXP_DATE = "cc_exp_date";
    private final static String EXTRA_CARD_CODE = "cc_code";

    /**
     * Holds the last Quit/Retry dialog built by paymentDidReturnWithError; each new error replaces
     * it.
     */
    AlertDialog retryAction;

    public static final String EXTRA_PAYMENT_URL = "pay_paymentUrl";
    public static final String EXTRA_PAYMENT_CODE = "pay_accessCode";
    public static final String EXTRA_PAYMENT_PRICE = "pay_price";
    public static final String EXTRA_PAYMENT_ID = "pay_listingId";


    /**
     * Packs the four strings into the arguments so they survive the fragment being recreated;
     * onCreateView reads them back.
     */
    public static PaymentFragment newInstance(String paymentUrl, String accessCode, String price, String listingId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PAYMENT_URL, paymentUrl);
        args.putString(EXTRA_PAYMENT_CODE, accessCode);
        args.putString(EXTRA_PAYMENT_PRICE, price);
        args.putString(EXTRA_PAYMENT_ID, listingId);

        PaymentFragment f = new PaymentFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to empty strings, so after a save by onSaveInstanceState the card
        // has an expiry date with a blank number and code.
        if (savedInstanceState != null) {
            String number = "";
            String expString = "";
            String code = "";
            if (savedInstanceState.containsKey(EXTRA_CARD_NUM))
                number = savedInstanceState.getString(EXTRA_CARD_NUM);

            if (savedInstanceState.containsKey(EXTRA_CARD_EXP_DATE))
                expString = savedInstanceState.getString(EXTRA_CARD_EXP_DATE);

            if (savedInstanceState.containsKey(EXTRA_CARD_CODE))
                code = savedInstanceState.getString(EXTRA_CARD_CODE);

            tmpCard = new CreditCard(number, expString, code);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (creditCardForm != null) {
            CreditCard card = creditCardForm.getCreditCard();

            // Only the expiry date is kept: the system may store saved state outside the app, so
            // the card number and security code are entered again.
            if (card != null) {
                bundle.putString(EXTRA_CARD_EXP_DATE, card.getExpDate());
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // newInstance sets these arguments; a fragment created any other way has no arguments, and
        // these reads would fail.
        Bundle args = getArguments();
        mPaymentUrl = args.getString(EXTRA_PAYMENT_URL);
        mAccessCode = args.getString(EXTRA_PAYMENT_CODE);
        mPrice = args.getString(EXTRA_PAYMENT_PRICE);
        mListingId = args.getString(EXTRA_PAYMENT_ID);

        View view = inflater.inflate(R.layout.fragment_payment_dialog, null);

        infoTitle = (TextView) view.findViewById(R.id.title);
        cardholderName = (EditText) view.findViewById(R.id.cardholder_name);

        creditCardForm = new CreditCardForm(getActivity());
        // Restores the saved card fields, in practice the expiry date, into the freshly built
        // form.
        if (tmpCard != null)
            creditCardForm.setCardDetails(tmpCard);

        LinearLayout creditCardContainer = (LinearLayout) view.findViewById(R.id.credit_card_container);
        creditCardContainer.addView(creditCardForm);

        payNowButton = (Button) view.findViewById(R.id.pay_now);
        payNowButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        // Falls back to the raw string when it is not numeric, so "abc" is shown as "$abc" and a
        // null price as "$null". A numeric value such as "12.5" is formatted by the PRICE
        // formatter from ACConstants.
        String displayPrice = mPrice;
        try {
            double price = Double.parseDouble(mPrice);
            displayPrice = PRICE.format(price);
        } catch (Exception e)  {
            Log.e(TAG, e.getMessage(), e);
        }
        infoTitle.setText("Payment required: $" + displayPrice);

        // Hide the dialog's title bar
        if (getDialog() != null) {
            // requestFeature must run before the dialog's content is set, which DialogFragment
            // does after onCreateView returns, so this call cannot move later.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }


    @Override
    public void onClick(View v) {

        final int id = v.getId();

        // Buttons are matched by view id; only the two buttons registered in onCreateView send
        // clicks here.
        if (id == payNowButton.getId()) {
            // An incomplete or invalid form queues nothing and only shows a toast.
            if (creditCardForm.isCreditCardValid()) {

                // Hidden again in paymentDidReturn or paymentDidReturnWithError.
                showLoadingDialog();

                // GA tracking where making a payment click
                Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();

                // Build and send an Event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("uiAction")
                        .setAction("buttonPress")
                        .setLabel(getActivity().getString(R.string.ga_make_payment))
                        .build());

                CreditCard card = creditCardForm.getCreditCard();
                String fullExpDate = card.getExpDate();
                // Splits the expiry by position: characters 0-1 are the month and 3-4 the year,
                // skipping index 2. A value shaped like "MM/YY" gives "MM" and "YY", and a string
                // shorter than five characters throws.
                String expMonth = fullExpDate.substring(0, 2);
                String expYear = fullExpDate.substring(3, 5);

                // The job runs in the background and is given this fragment; it uses the URL and
                // access code that are current at the time of the click.
                ACApplication.getInstance().getJobManager().addJobInBackground(new PaymentJob(mPaymentUrl,
                        cardholderName.getText().toString(),
                        card.getCardNumber(),
                        expMonth,
                        expYear,
                        card.getSecurityCode(),
                        mAccessCode,
                        this));

            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.complete_credit_card_details), Toast.LENGTH_LONG).show();
            }
        } else if (id == cancelButton.getId()) {
            cancelButtonPressed();
        }
    }


	/*
     * Notify the delegate that the payment was successful so that it
	 * can process without needing to involve the user
	 */
    private void notifyDelegate(PlaceAdResponse placeAdResponse) {

        // Posting the response on the default EventBus lets any registered subscriber continue
        // with it before the payment dialog closes.
        EventBus.getDefault().post(placeAdResponse);
        dismiss();
    }

    /**
     * Handles a PlaceAdResponse from a payment attempt. Published and awaiting-approval responses
     * are both treated as success; any other response shows its message, or a generic one when the
     * message is empty.
     */
    public void paymentDidReturn(PlaceAdResponse placeAdResponse) {
        hideLoadingDialog();

        // take no action for what is a success
        if (placeAdResponse.getPublished()) {
            notifyDelegate(placeAdResponse);
        } else if (placeAdResponse.isAwaitingApproval()) {
            notifyDelegate(placeAdResponse);
        } else {

            String msg = placeAdResponse.getMsg();

            if (msg.length() == 0) {
                msg = "An error occured with your payment";
            }

            // check to see if it is another payment, if so tell them to
            // fix it otherwise tell them to post the ad again
            if (placeAdResponse.requiresPayment()) {
                // The payment dialog stays open with the new URL and access code, so the user can
                // correct the card and press Pay Now again against the new values.
                mAccessCode = placeAdResponse.getAccessCode();
                mPaymentUrl = placeAdResponse.getPaymentUrl();
                displaySimpleNotification(msg);
            } else {
                // With no further payment to make, the user is told to post the ad again and the
                // payment dialog closes; the notification is shown before the dismiss.
                msg = msg.concat("\n Please post your advert again.");
                displaySimpleNotification(msg);
                dismiss();
            }
        }
    }

    /**
     * Plain information alert whose OK closes only itself and leaves the payment dialog in place.
     */
    private void displaySimpleNotification(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Payment")
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Create and show the AlertDialog
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles a failed request and includes the VolleyError's localized message in the prompt.
     * Quit closes the payment dialog. Retry queues a RetryPaymentJob, which the message presents
     * to the user as a check on the payment's status.
     */
    public void paymentDidReturnWithError(VolleyError error) {
        hideLoadingDialog();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String msg = "An error occured during payment processing. Would you like to Retry to check the status of your payment? \n Error: " +
                error.getLocalizedMessage();

        builder.setMessage(msg);
        builder.setTitle("Payment");


        // Add the buttons
        builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                retryFromSystemFailure();
            }
        });

        retryAction = builder.create();
        retryAction.show();
    }

    private void retryFromSystemFailure() {

        // GA tracking where payment failed and we are retrying
        Tracker t = ((ACApplication)getActivity().getApplication()).getTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("uiAction")
                .setAction("buttonPress")
                .setLabel(getActivity().getString(R.string.ga_retry_payment_after_failure))
                .build());

        // Only the listing id and the current access code are sent, so a retry never reuses the
        // card form's contents.
        ACApplication.getInstance().getJobManager().addJobInBackground(new RetryPaymentJob(mListingId, mAccessCode, this));
    }

    /*
     * Ask the user to confirm that they really want to cancel the
	 * payment.
	 */
    private void cancelButtonPressed() {

        // Non-cancelable, so back or an outside touch cannot close it. Yes closes the payment
        // dialog, and No has no listener and only closes this alert.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Payment")
        .setCancelable(false)
        .setMessage(R.string.cancel_payment_warning)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        })
        .setNegativeButton("No", null);

        // Create and show the AlertDialog
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
