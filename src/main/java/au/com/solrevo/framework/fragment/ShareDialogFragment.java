/*
 * Shows share targets, given as ResolveInfo entries, in a titled alert dialog, and passes a tapped
 * row to a listener set by the caller before dismissing. The targets travel in the arguments so
 * they survive recreation of the dialog, while the listener is a plain field that nothing saves or
 * restores.
 */
package au.com.solrevo.framework.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.adapter.ShareOptionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
    public static final String EXTRA_SHARE_OPTIONS = "shareOptionsList";

    private ListView shareOptions;
    private PackageManager mPackageManager;

    private AdapterView.OnItemClickListener onItemClickListener;

    public static ShareDialogFragment newInstance(List<ResolveInfo> shareOptions) {
        ShareDialogFragment dialog = new ShareDialogFragment();
        Bundle args = new Bundle();

        // Copied into an ArrayList because putParcelableArrayList only accepts that type, whatever
        // List the caller passed.
        ArrayList<ResolveInfo> arrayList = new ArrayList<>(shareOptions);

        args.putParcelableArrayList(EXTRA_SHARE_OPTIONS, arrayList);
        // save any parameters to be passed to the dialog into a bundle here.
        dialog.setArguments(args);

        // extract these parameters when required later.

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container once setView is
        // called.
        View v = inflater.inflate(R.layout.fragment_share_dialog, null);

        shareOptions = (ListView) v.findViewById(R.id.share_options);

        ArrayList<ResolveInfo> resolveInfos = getArguments().getParcelableArrayList(EXTRA_SHARE_OPTIONS);
        ShareOptionsAdapter adapter = new ShareOptionsAdapter(getActivity().getApplicationContext(), R.layout.fragment_share_dialog_item, resolveInfos);

        shareOptions.setAdapter(adapter);

        shareOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap only closes the dialog.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Share")
                .setView(v);
        return builder.create();
    }

    /**
     * Has to be set again after the dialog is recreated, since the field is not kept in the
     * arguments or saved state.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
