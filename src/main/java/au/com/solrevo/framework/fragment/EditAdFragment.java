/*
 * Reuses the ad-posting form from PlaceAdFragment to edit an existing ad, swapping in
 * edit-specific texts for the submit button and price label. After a successful post it shows a
 * confirmation dialog. When that dialog is confirmed inside an EditAdActivity, it leaves the
 * screen and posts a sticky refresh for the user's classifieds.
 */
package au.com.solrevo.framework.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.activitity.EditAdActivity;
import au.com.solrevo.framework.event.RefreshMyClassifiedEvent;

import de.greenrobot.event.EventBus;

public class EditAdFragment extends PlaceAdFragment {

    public static EditAdFragment newInstance() {
        return new EditAdFragment();
    }

    @Override
    protected int getSubmitButtonText() {
        return R.string.edit_ad_button_text;
    }

    @Override
    protected int getPredictedPriceLabelString() {
        return R.string.predicted_cost_label_edit_ad;
    }

    @Override
    protected void didPostAdWithMsg(String message) {

        // An empty server message falls back to a fixed success text, so the dialog never shows a
        // blank body.
        if (message.length() == 0) {
            message = "Congratulations your Edit was successful";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Edit Ad")
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // Outside an EditAdActivity, OK only closes the dialog, with no
                                // navigation and no refresh.
                                if (getActivity() instanceof EditAdActivity) {
                                    ((EditAdActivity) getActivity()).triggerBackPressed();
                                    // Any earlier sticky refresh is dropped before a new one is
                                    // posted. A sticky event is kept and handed to subscribers
                                    // that register later, so the screen returned to can still
                                    // pick it up.
                                    EventBus.getDefault().removeStickyEvent(RefreshMyClassifiedEvent.class);
                                    EventBus.getDefault().postSticky(new RefreshMyClassifiedEvent());
                                }
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
