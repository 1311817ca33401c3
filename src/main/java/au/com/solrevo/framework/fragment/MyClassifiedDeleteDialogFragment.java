/*
 * Asks for a reason, and for some reasons a price, before removing one of the user's listings,
 * then queues the removal as a background job. onStart requests the reason list that fits the
 * listing's kind, the DropDown event fills the spinner, choosing an item records its id and may
 * reveal the price field, and the yes button sends the listing id, reason id and optional price. A
 * MyClassifiedDeleteResult event closes the dialog on success and re-enables the buttons in any
 * case. The listing is read from the arguments in onCreateView and has to be there before onStart
 * runs.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.job.MyClassifiedJob;
import au.com.solrevo.framework.model.DropDown;
import au.com.solrevo.framework.model.DropDownValue;
import au.com.solrevo.framework.model.ListingSummary;
import au.com.solrevo.framework.model.MyClassifiedDeleteResult;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class MyClassifiedDeleteDialogFragment extends BaseDialogFragment implements ACConstants, AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Drop-down names used both to request the list and to match the returned event, compared
     * ignoring case.
     */
    private final String BUY_REASON = "Buying Classified Remove Reasons";
    private final String SELL_REASON = "Selling Classified Remove Reasons";

    /**
     * Reason ids whose selection reveals the price field.
     */
    private final String SOLD_PRICE_REASON_GUID = "b7704531a4fb4f538d7d4bb8452e60e0";

    private final String BUY_PRICE_REASON_GUID = "4a5f87765c464badb20f7b47b7c78ce8";

    public static final String LISTING_EXTRA = "listing";

    Spinner reason;

    Button yes;
    Button cancel;
    EditText price;
    ListingSummary mListing;
    /**
     * Two-decimal format applied when the price field loses focus, e.g. 12.5 becomes 12.50 and
     * 3.456 becomes 3.46.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Stays null until the spinner reports a selection and is sent with the delete request as it
     * stands.
     */
    String reasonGuid = null;

    public static MyClassifiedDeleteDialogFragment newInstance(ListingSummary listing) {
        MyClassifiedDeleteDialogFragment fragment = new MyClassifiedDeleteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(LISTING_EXTRA, listing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        df.setMaximumFractionDigits(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View top = inflater.inflate(R.layout.fragment_myclassified_delete, null);
        if (getDialog() != null) {
            getDialog().setTitle(R.string.myclassified_delete_title);
        }

        price = (EditText) top.findViewById(R.id.the_price);
        // Hidden until one of the price-bearing reasons is selected.
        price.setVisibility(View.GONE);
        reason = (Spinner) top.findViewById(R.id.your_reason);
        yes = (Button) top.findViewById(R.id.yes);
        cancel = (Button) top.findViewById(R.id.cancel);

        price.setOnFocusChangeListener(this);
        reason.setOnItemSelectedListener(this);
        yes.setOnClickListener(this);
        cancel.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            mListing = args.getParcelable(LISTING_EXTRA);
        }

        return top;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requested on every start, so returning to the dialog fetches the list again and resets
        // the spinner's adapter.
        if (mListing.isWantedAd()) {
            ACApplication.getInstance().getJobManager().addJobInBackground(
                    new DropDownJob(BUY_REASON));
        } else {
            ACApplication.getInstance().getJobManager().addJobInBackground(
                    new DropDownJob(SELL_REASON));
        }

    }

    /**
     * Receives every DropDown event posted while registered; only the reasons requested here fill
     * the spinner.
     */
    public void onEventMainThread(DropDown result) {
        if (!(mListing.isWantedAd() ? BUY_REASON : SELL_REASON).equalsIgnoreCase(result.getName())) {
            return;
        }
        List<DropDownValue> values = result.getValues();

        ArrayAdapter<DropDownValue> adapter = new ArrayAdapter<DropDownValue>(getActivity().getApplicationContext(), R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        reason.setAdapter(adapter);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // Each selection overwrites reasonGuid, and picking a reason outside the two price ids
        // hides the price field again.
        DropDownValue v = (DropDownValue) reason.getAdapter().getItem(position);

        if (v.getId().equals(SOLD_PRICE_REASON_GUID) || v.getId().equals(BUY_PRICE_REASON_GUID)) {
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
        reasonGuid = v.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing to do
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == cancel.getId()) {
            dismiss();
        } else if (v.getId() == yes.getId()) {
            // set delete classified event in ga
            Tracker t = ((ACApplication) getActivity().getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder().setCategory("uiAction")
                    .setAction("buttonPress")
                    .setLabel(getString(R.string.ga_delete_advert))
                    .build());
            // An empty price field sends no price.
            Double paid = price.getText().length() > 0
                    ? Double.valueOf(price.getText().toString()) : null;
            ACApplication.getInstance().getJobManager().addJobInBackground(
                    new MyClassifiedJob(new MyClassifiedDeleteResult(mListing.getId(),
                            reasonGuid, paid)));
            // Buttons stay disabled until the result event arrives.
            yes.setEnabled(false);
            cancel.setEnabled(false);
        }
    }

    public void onEventMainThread(MyClassifiedDeleteResult del) {
        // On failure the dialog stays open with its buttons usable again, so the user can retry or
        // cancel.
        if (del.isSuccess()) {
            dismiss();
        }
        yes.setEnabled(true);
        cancel.setEnabled(true);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                String p = price.getText().toString();
                // Parsing then formatting normalises the entry on leaving the field, e.g. 7
                // becomes 7.00.
                p = df.format(df.parse(p));
                price.setText(p);
            } catch (Exception e) {
                // unparsable price: leave the entered text as it is
            }

        }
    }
}
