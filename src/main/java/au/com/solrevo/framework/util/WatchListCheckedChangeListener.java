package au.com.solrevo.framework.util;

import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.event.EventResult;
import au.com.solrevo.framework.event.EventType;
import au.com.solrevo.framework.event.WatchListResultWrapper;
import au.com.solrevo.framework.job.WatchListJob;
import au.com.solrevo.framework.model.LoginToken;
import au.com.solrevo.framework.model.RequestLogin;
import au.com.solrevo.framework.model.WatchListResult;
import au.com.solrevo.framework.model.db.WatchListItemsTableHelper;

import com.android.volley.Request;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Toggles a classified's watch-list status from a checkbox. The box stays disabled until a login
 * or watch-list result re-enables it.
 */
public class WatchListCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

    String mClassifiedId;
    long markedDirtyAt = SystemClock.elapsedRealtime();
    /**
     * A weak reference means this listener does not keep the checkbox alive. Once the box is
     * collected, the handlers do nothing.
     */
    WeakReference<CheckBox> button;

    public WatchListCheckedChangeListener(CheckBox cb, String classifiedId) {
        mClassifiedId = classifiedId;
        // Stamping the time at construction ignores check changes in the first second. This lets
        // the initial checked state be set during binding without starting a job.
        markedDirtyAt = SystemClock.elapsedRealtime();
        button = new WeakReference<CheckBox>(cb);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change within 1000 ms of makeDirty is ignored, whether it comes from a user tap or
        // from setChecked.
        if (isDirty()) return;
        if (mClassifiedId == null) {
            mClassifiedId = String.valueOf(buttonView.getTag());
        }
        if (StringUtils.stringIsSet(mClassifiedId)) {
            // Registration lasts one toggle: its watch-list result, a cancelled login or a login
            // that leaves the user logged out unregisters, and the next toggle registers again.
            if (!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            if(!ACApplication.getInstance().isLoggedIn()){
                EventBus.getDefault().post(new RequestLogin());
            }else{
                ACApplication.getInstance().getJobManager().addJobInBackground(new WatchListJob
                        (isChecked?EventType.WATCH_LIST_PUT : EventType.WATCH_LIST_DELETE, mClassifiedId));
            }
            // disable until a result arrives
            buttonView.setEnabled(false);
        }
    }

    /**
     * A login token finishes a toggle that was waiting for login: the box's state is sent, and the
     * listener stays registered for the result. If the user is still logged out, the box is reset
     * and re-enabled, and the listener unregisters.
     */
    public void onEventMainThread(LoginToken result){
        CheckBox cb = button.get();
        if(ACApplication.getInstance().isLoggedIn()){
            if (cb != null){
                if (cb.isChecked()){
                    ACApplication.getInstance().getJobManager()
                            .addJobInBackground(new WatchListJob(EventType.WATCH_LIST_PUT, mClassifiedId));
                }else {
                    ACApplication.getInstance().getJobManager()
                            .addJobInBackground(new WatchListJob(EventType.WATCH_LIST_DELETE, mClassifiedId));
                }
            }
        }else {
            if (cb != null){
                // Marking dirty first stops the setChecked below from being treated as a new user
                // toggle.
                makeDirty();
                cb.setChecked(false);
                cb.setEnabled(true);
            }
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Watch list job is done
     * @param resultWrapper
     */
    public void onEventMainThread(WatchListResultWrapper resultWrapper){
        WatchListResult result = resultWrapper.getResult();
        // Every registered listener receives every result, so results for other classifieds are
        // ignored.
        if (result.getClassifiedId().equals(mClassifiedId)){
            CheckBox cb = button.get();
            if (cb != null){
                //enable it
                makeDirty();
                // For methods other than PUT or DELETE, the checked state stays as it is, but the
                // box is still re-enabled.
                if (result.getMethod() == Request.Method.PUT)
                    cb.setChecked(result.isSuccessful());
                else if(result.getMethod() == Request.Method.DELETE){
                    cb.setChecked(!result.isSuccessful());
                }
                cb.setEnabled(true);
            }
            EventBus.getDefault().unregister(this);
        }
    }


    public void onEventMainThread(EventResult<String> result){
        if(result.getEvent() == EventType.LOGIN_CANCELED) {
            CheckBox cb = button.get();
            if (cb != null) {
                //enable it
                cb.setEnabled(true);
                makeDirty();
                // When login is cancelled, the state is restored from the locally stored watch
                // list.
                cb.setChecked(WatchListItemsTableHelper.isWatched(mClassifiedId));
            }
            EventBus.getDefault().unregister(this);
        }
    }



    public void makeDirty(){
        markedDirtyAt = SystemClock.elapsedRealtime();
    }

    private boolean isDirty(){
        //check if this was marked dirty less than 1 second ago
        return (SystemClock.elapsedRealtime() - markedDirtyAt) < 1000;
    }

    public String getClassifiedId() {
        return mClassifiedId;
    }

    public void setClassifiedId(String classifiedId) {
        mClassifiedId = classifiedId;
    }

    @Override
    protected void finalize() throws Throwable {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.finalize();
    }

    public static interface OnWatchListStatusChangedListener{
        public void onStatusChange(String classifiedId, boolean isWatched);
    }
}
