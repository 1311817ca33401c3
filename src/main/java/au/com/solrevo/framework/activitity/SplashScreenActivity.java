/*
 * Shows a splash screen for two seconds, then opens MainActivity. While the splash shows, it
 * queues background jobs for the version, drop-downs, categories, four terms documents and, when
 * logged in, user details. The screen does not wait on these jobs; only the timer decides when to
 * move on. The timer runs through a static Handler that holds the current activity weakly.
 */
package au.com.solrevo.framework.activitity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.job.CategoriesJob;
import au.com.solrevo.framework.job.DropDownJob;
import au.com.solrevo.framework.job.GetTermsJob;
import au.com.solrevo.framework.job.UserDetailsJob;
import au.com.solrevo.framework.job.VersionJob;
import au.com.solrevo.framework.model.schema.ACSchemas;
import au.com.solrevo.framework.util.UIUtils;

import com.path.android.jobqueue.JobManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends BaseActivity {
	
	/**
	 * The handler is static so it outlives one activity instance and is reused on recreation.
	 */
	private static SplashScreenHandler handler;
	
	/**
	 * Two seconds, that is 2000 ms.
	 */
	private static final long SPLASH_DURATION = TimeUnit.MILLISECONDS.convert(2L, TimeUnit.SECONDS);

	private final int MSG = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.configureOrientationByDevice(this);
		setContentView(R.layout.activity_splash_screen);

		// add all the jobs..
		ACSchemas.getInstance();

		// User details are fetched only when someone is already logged in.
		if (ACApplication.getInstance().isLoggedIn()) {
			ACApplication.getInstance().getJobManager().addJobInBackground(new UserDetailsJob(EventType.USER_DETAILS_GET));
		}

		JobManager jobManager = ACApplication.getInstance().getJobManager();
		jobManager.addJobInBackground(new VersionJob(EventType.VERSION));
		jobManager.addJobInBackground(new DropDownJob(null));
		jobManager.addJobInBackground(new CategoriesJob());
		jobManager.addJobInBackground(new GetTermsJob(EventType.TNC_TERMS));
		jobManager.addJobInBackground(new GetTermsJob(EventType.TNC_PRIVACY));
		jobManager.addJobInBackground(new GetTermsJob(EventType.TNC_PETS));
		jobManager.addJobInBackground(new GetTermsJob(EventType.TNC_PROHIBITED));

		// When the handler already exists, its weak reference is pointed at this new instance so
		// the delayed message opens MainActivity from the live activity.
		if (handler == null) {
			handler = new SplashScreenHandler(this);
		} else {
			handler.setSplashScreenActivity(this);
		}

		// Each onCreate posts a fresh delay. After a rotation the old message is removed in
		// onDestroy, so the two seconds start again.
		handler.sendEmptyMessageDelayed(MSG, SPLASH_DURATION);

	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.hasMessages(MSG);
			// Dropping the pending message keeps a destroyed instance from launching MainActivity.
			handler.removeMessages(MSG);
		}
		super.onDestroy();
	}

	/**
	 * Finishing after the start keeps the splash off the back stack, so back from MainActivity
	 * does not return here.
	 */
	private void startMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}
	
	private static class SplashScreenHandler extends Handler {
		
		/**
		 * The weak reference lets the static handler avoid keeping a destroyed activity in memory.
		 */
		WeakReference<SplashScreenActivity> ref;
		
		public SplashScreenHandler(SplashScreenActivity activity) {
			ref = new WeakReference<SplashScreenActivity>(activity);
		}
		
		public void setSplashScreenActivity(SplashScreenActivity activity) {
			ref = new WeakReference<SplashScreenActivity>(activity);
		}

	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	// The reference can be null once the activity has been collected, in which case
	    	// nothing is launched.
	    	SplashScreenActivity act = ref.get();
	    	if (act != null) {
	    		act.startMain();
	    	}
	    }
	}
}
