/*
 * A reusable two-button dialog. Its title, message and button labels go into the argument bundle
 * through one of four factory methods, so they survive re-creation. Click listeners and the hide
 * flags are plain fields, set by the caller after construction; onCreateView reads them once when
 * it builds the view. Without a negative listener, the negative button just dismisses. The
 * positive button gets whatever listener was set.
 */
package au.com.solrevo.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.solrevo.framework.R;

public class GenericTwoButtonDialogFragment extends DialogFragment {
    /**
     * Bundle keys under which the factories store the texts and onCreateView reads them back.
     */
    private static final String TITLE = "TITLE";
    private static final String MESSAGE = "MESSAGE";
    private static final String YES = "YES";
    private static final String NO = "NO";

    /**
     * Read only in onCreateView, so they must be set before the view is built to have any effect.
     */
    private boolean positiveButtonHidden = false;
    private boolean negativeButtonHidden = false;

    public static GenericTwoButtonDialogFragment newInstance(String title, String message) {
        GenericTwoButtonDialogFragment frag = new GenericTwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        // This overload always labels the buttons with the fixed English words "Yes" and "No".
        args.putString(YES, "Yes");
        args.putString(NO, "No");
        frag.setArguments(args);
        return frag;
    }

    public static GenericTwoButtonDialogFragment newInstance(Context context, int title,
                                                             int message) {
        GenericTwoButtonDialogFragment frag = new GenericTwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, context.getString(title));
        args.putString(MESSAGE, context.getString(message));
        // Labels come from the platform's own yes and no string resources rather than the app's.
        args.putString(YES, context.getString(android.R.string.yes));
        args.putString(NO, context.getString(android.R.string.no));
        frag.setArguments(args);
        return frag;
    }

    public static GenericTwoButtonDialogFragment newInstance(String title, String message,
                                                             String positiveText, String negativeText) {
        GenericTwoButtonDialogFragment frag = new GenericTwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(YES, positiveText);
        args.putString(NO, negativeText);
        frag.setArguments(args);
        return frag;
    }

    public static GenericTwoButtonDialogFragment newInstance(Context context, int title,
                                                             int message, Integer positiveText, Integer negativeText) {
        GenericTwoButtonDialogFragment frag = new GenericTwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, context.getString(title));
        args.putString(MESSAGE, context.getString(message));
        // The resource ids are unboxed here and resolved to strings before being stored.
        args.putString(YES, context.getString(positiveText));
        args.putString(NO, context.getString(negativeText));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a normal dialog style drawn with the AppCompat light theme instead of the default
        // dialog theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_simple, container);

        Bundle args = getArguments();
        String msg = args.getString(MESSAGE), title = args.getString(TITLE), yesBtn = args.getString(YES), noBtn = args
                .getString(NO);

        // The separator between the buttons shows only when both are visible; hiding either one
        // removes it.
        if (positiveButtonHidden || negativeButtonHidden) {
            view.findViewById(R.id.sep).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.sep).setVisibility(View.VISIBLE);
        }

        // A null or empty title removes the title view entirely instead of leaving an empty
        // header.
        if (TextUtils.isEmpty(title)) {
            view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        ((TextView) view.findViewById(R.id.dialog_body)).setText(msg);

        Button cancel, ok;
        cancel = (Button) view.findViewById(R.id.cancel_button);
        ok = (Button) view.findViewById(R.id.ok_button);

        if (negativeButtonHidden) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }

        cancel.setText(noBtn);
        // With no negative listener set, the button simply dismisses the dialog.
        if (onNoClick == null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancel.setOnClickListener(onNoClick);
        }

        if (positiveButtonHidden) {
            ok.setVisibility(View.GONE);
        } else {
            ok.setVisibility(View.VISIBLE);
        }
        ok.setText(yesBtn);
        // The positive button never dismisses on its own, so a caller's listener has to close the
        // dialog if needed.
        ok.setOnClickListener(onYesClick);

        return view;
    }

    /**
     * Package-private, so other classes in the package can also assign it directly.
     */
    View.OnClickListener onYesClick;

    public void setOnPositiveClickListener(View.OnClickListener onYesClick) {
        this.onYesClick = onYesClick;
    }

    View.OnClickListener onNoClick;

    public void setOnNegativeClickListener(View.OnClickListener onNoClick) {
        this.onNoClick = onNoClick;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the view being destroyed on
        // a configuration change from dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Only affects a view built after this call; an already shown dialog is not changed.
     */
    public void hidePositiveButton(boolean hidden) {
        positiveButtonHidden = hidden;
    }

    public void hideNegativeButton(boolean hidden) {
        negativeButtonHidden = hidden;
    }

}
