/*
 * Shows a non-cancellable, indeterminate progress dialog that a Handler dismisses after 45 seconds
 * if it is still showing. onDestroyView removes the pending message, so a dismissed fragment
 * leaves no timer behind.
 */
package au.com.solrevo.framework.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import au.com.solrevo.framework.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends DialogFragment {

    /**
     * Created in onCreateDialog; stays null if no dialog was ever built.
     */
    TimeOutHandler timeout = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        timeout = new TimeOutHandler(dialog);
        dialog.setTitle("");
        dialog.setMessage(getString(R.string.accessing_api_progress_msg));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        // Message 0 is the timeout; 45000 ms is 45 seconds.
        timeout.sendEmptyMessageDelayed(0, 45000);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (timeout != null) {
            // Removes the queued message so it cannot fire after the view is destroyed.
            timeout.removeMessages(0);
        }
        super.onDestroyView();
    }

    /**
     * Static and weakly referenced, so the queued message does not keep the dialog alive; if the
     * dialog has been collected, the message does nothing.
     */
    static class TimeOutHandler extends Handler {
        WeakReference<Dialog> dialog;

        public TimeOutHandler(Dialog d){
            dialog = new WeakReference<Dialog>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            Dialog d = dialog.get();
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
