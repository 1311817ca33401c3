/*
 * Shows the privacy policy in a WebView. setUpView reads cached JSON for the privacy URL and, when
 * nothing is cached, parses the bundled raw copy, saves it under its "version" and renders its
 * "content". onStart queues a GetTermsJob for the same type in the background, and the result
 * arrives on the main thread through EventBus. The event type is shared by all terms pages, so
 * onEventMainThread redraws only for the title "Privacy Policy".
 */
package au.com.solrevo.framework.fragment.info;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.TermsResultWrapper;
import au.com.solrevo.framework.fragment.BaseFragment;
import au.com.solrevo.framework.job.GetTermsJob;
import au.com.solrevo.framework.model.db.UrlCacheTableHelper;
import au.com.solrevo.framework.util.ACTextUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PrivacyFragment extends BaseFragment {

	/**
	 * Set in setUpView; because onStart follows onCreateView, a fetched result always finds it
	 * assigned.
	 */
	WebView termsText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate until onDestroy, as the terms page is, so that onEventMainThread
		// receives the fetched copy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_terms_privacy,
				container, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Software drawing for the whole view, applied only from API 11, where setLayerType
			// was added.
			rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		setUpView(rootView);

		return rootView;
	}

	private void setUpView(View view) {
		termsText = (WebView) view.findViewById(R.id.terms_text);
		WebSettings settings = termsText.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		try {
			JSONObject object = UrlCacheTableHelper
					.get(EventType.TNC_PRIVACY.getUrl());

			// With no cached copy, the raw resource is parsed so the page shows text without the
			// network.
			if (object == null) {
				object = new JSONObject(ACTextUtils.readRawTextFile(
						getActivity(), R.raw.privacy));

				// The raw copy's version is cached as a string alongside the JSON.
				UrlCacheTableHelper.insert(EventType.TNC_PRIVACY.getUrl(),
						String.valueOf(object.getInt("version")), object);
			}

			setUpPage(object.getString("content"));

		} catch (Exception e) {
			// Missing keys, bad JSON or cache errors are only logged; the WebView is then left
			// blank.
			Log.e(PrivacyFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}

	private void setUpPage(String content) {
		try {
			// The body is wrapped in a document whose viewport meta fits the device width and
			// turns off user zoom.
			content = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, target-densityDpi=medium-dpi, user-scalable=no\" /></head><body>"
					+ content + "</body></html>";

			// Relative links or images in the content resolve against the assets folder through
			// this base URL.
			termsText.loadDataWithBaseURL("file:///android_asset/", content,
					"text/html", "UTF-8", "");
		} catch (Exception e) {
			Log.e(PrivacyFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}

	@Override
	public void onStart() {
		// The job is queued on each start, so coming back to this page fetches the policy again.
		ACApplication
				.getInstance()
				.getJobManager()
				.addJobInBackground(new GetTermsJob(EventType.TNC_PRIVACY));

		super.onStart();
	}

	public void onEventMainThread(TermsResultWrapper resultWrapper) {
		try {
			JSONObject result = resultWrapper.getResult();

			// Titles are compared without regard to case; a missing "title" throws and is logged,
			// leaving the current page shown.
			if (result.getString("title").equalsIgnoreCase("Privacy Policy")) {
				setUpPage(result.getString("content"));
			}
		} catch (Exception e) {
			Log.e(PrivacyFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}
}
