/*
 * Loads the stored user details on the job queue's thread and posts them on the EventBus, without
 * waiting for a network. USER_DETAILS is the only request type. When the helper returns null,
 * nothing is posted, so a subscriber receives no event at all rather than an empty one.
 */
package au.com.solrevo.framework.job;

import android.util.Log;

import au.com.solrevo.framework.model.UserDetails;
import au.com.solrevo.framework.model.db.UserDetailsTableHelper;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class RequestFromDatabase extends Job {

	public static final int PRIORITY = 1;
	private final String TAG = getClass().getSimpleName();
	private static final long serialVersionUID = 1L;
	private final RequestType type;
	
	public RequestFromDatabase(RequestType type) {
		
		super(new Params(PRIORITY));
		this.type = type;		
	}

	@Override
	public void onAdded() {
		Log.d(TAG, "onAdded");			
	}

	@Override
	public void onRun() throws Throwable {
		Log.d(TAG, "onRun");
		
		if(type == RequestType.USER_DETAILS) {
			UserDetails ud = UserDetailsTableHelper.getUserDetails();
			if(ud != null) {
				EventBus.getDefault().post(ud);
			}
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	public enum RequestType {
		USER_DETAILS;
	}
	
}
