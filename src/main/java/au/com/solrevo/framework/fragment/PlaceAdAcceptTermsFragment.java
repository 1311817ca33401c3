/*
 * Shows the ad-posting terms in a WebView inside a dialog, with a button that toggles whether they
 * are accepted. The page is first taken from the URL cache, falling back to a bundled raw JSON
 * resource that is then cached. Each onStart queues a GetTermsJob, and a TermsResultWrapper titled
 * "Terms and Conditions" replaces the page; it is delivered on the main thread through the
 * EventBus registration held from onCreate to onDestroy. A click on the toggle posts a
 * PlaceAdValueSelected for PLACE_AD_TERMS with the new value and closes the dialog.
 */
package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.ACConstants;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.PlaceAdValueSelected;
import au.com.solrevo.framework.event.TermsResultWrapper;
import au.com.solrevo.framework.fragment.info.TermsAndConditionsFragment;
import au.com.solrevo.framework.job.GetTermsJob;
import au.com.solrevo.framework.model.db.UrlCacheTableHelper;
import au.com.solrevo.framework.util.ACTextUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PlaceAdAcceptTermsFragment extends BaseDialogFragment implements View.OnClickListener, ACConstants {

    public static final String EXTRA_TITLE_RES = "titleRes";
    public static final String EXTRA_AD_TERMS = "placeAdTerms";

    private Button acceptTermsButton;
    /**
     * Starts from the value passed to newInstance and flips on each accepted click; it also
     * selects the button label.
     */
    private boolean hasAcceptedTerms;

    private WebView termsText;

    /**
     * Time in milliseconds last recorded by setDirty. At 0 the elapsed time is huge, so isDirty
     * returns false.
     */
    private long dirty = 0;

    @Override
    public void onClick(View v) {
        // A click within 500 ms of the last setDirty time is ignored entirely, so neither the
        // toggle nor the dismiss happens.
        if (!isDirty()) {
            if (v == acceptTermsButton) {
                hasAcceptedTerms = !hasAcceptedTerms;
                setButtonLabel();
                // Listeners receive the new state; for example, the first click posts true when
                // the dialog opened with false.
                EventBus.getDefault().post(new PlaceAdValueSelected<>(PLACE_AD_TERMS, hasAcceptedTerms));
            }
            // getDialog() is null when the fragment is embedded rather than shown as a dialog, so
            // dismiss is skipped then.
            if (getDialog() != null) {
                dismiss();
            }
        }
    }

    public static PlaceAdAcceptTermsFragment newInstance(int titleResId, boolean hasAcceptedTerms) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TITLE_RES, titleResId);
        args.putBoolean(EXTRA_AD_TERMS, hasAcceptedTerms);

        PlaceAdAcceptTermsFragment f = new PlaceAdAcceptTermsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so the terms GetTermsJob fetches reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // animate the dialog window
        if (getDialog() != null) {
            // Applies the DialogAnimation style to the window's enter and exit transitions.
            getDialog().getWindow().getAttributes().windowAnimations=
                    R.style.DialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_place_ad_terms, null);

        Bundle args = getArguments();
        int titleResId = args.getInt(EXTRA_TITLE_RES);
        // Read from the arguments on each view creation, before setUpView sets the button label
        // from it.
        hasAcceptedTerms = args.getBoolean(EXTRA_AD_TERMS);

        setUpView(view, hasAcceptedTerms);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleResId);

        // Hide the dialog's title bar
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    private void setDirty() {
        dirty = System.currentTimeMillis();
    }

    /*
     * Guards against repeated button presses within half a second
	 */
    private boolean isDirty() {
        return (System.currentTimeMillis() - dirty) < 500;
    }

    private void setButtonLabel() {
        if (hasAcceptedTerms)
            acceptTermsButton.setText(R.string.place_ad_terms_touch_to_reject);
        else
            acceptTermsButton.setText(R.string.place_ad_terms_touch_to_accept);
    }

    private void setUpView(View view, boolean hasTerms) {
        acceptTermsButton = (Button) view.findViewById(R.id.accept_terms_button);
        acceptTermsButton.setOnClickListener(this);
        setButtonLabel();

        //Terms text
        termsText = (WebView) view.findViewById(R.id.terms_text);

        try {
            // The cache is keyed by the TNC_TERMS URL. On a miss, the bundled raw terms JSON is
            // parsed and stored, with its integer "version" field converted to the version string.
            JSONObject data = UrlCacheTableHelper.get(EventType.TNC_TERMS.getUrl());
            if (data == null) {
                data = new JSONObject(ACTextUtils.readRawTextFile(getActivity(), R.raw.terms));
                UrlCacheTableHelper.insert(EventType.TNC_TERMS.getUrl(), String.valueOf(data.getInt("version")), data);
            }
            setUpPage(data.getString("content"));
        } catch (Exception e) {
            // Any failure, such as a missing "content" or "version" key, is only logged and leaves
            // the WebView without content.
            Log.e(TermsAndConditionsFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    private void setUpPage(String content) {
        try {
            // Wraps the content in a full HTML page whose viewport meta fits the page to the
            // device width and turns off user zoom.
            String placeHolder =
                    "<!DOCTYPE html><html><head><meta name=\"viewport\" "
                            + "content=\"width=device-width, target-densityDpi=medium-dpi, user-scalable=no\" />"
                            + "</head><body>" + content + "</body></html>";
            // The asset base URL lets relative references in the content resolve against the app's
            // assets folder.
            termsText.loadDataWithBaseURL("file:///android_asset/", placeHolder, "text/html", "UTF-8", "");
        } catch (Exception e) {
            Log.e(TermsAndConditionsFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        // Queued on every start, so the terms are fetched again each time the dialog returns to
        // the foreground.
        ACApplication.getInstance().getJobManager().addJobInBackground(new GetTermsJob(EventType.TNC_TERMS));
        super.onStart();
    }

    public void onEventMainThread(TermsResultWrapper resultWrapper) {
        try {
            JSONObject result = resultWrapper.getResult();

            // Results with any other title, compared case-insensitively, are ignored; a missing
            // title or content key throws and is only logged.
            if (result.getString("title").equalsIgnoreCase("Terms and Conditions")) {
                setUpPage(result.getString("content"));
            }
        } catch (Exception e) {
            Log.e(TermsAndConditionsFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
