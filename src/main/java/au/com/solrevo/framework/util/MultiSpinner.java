package au.com.solrevo.framework.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner that picks several items: a tap opens a multi-choice dialog, and the spinner shows the
 * checked items (or the prompt when none is checked) as its only entry.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	/**
	 * Reports the checked state of every item, in the order of the items given to setItems.
	 */
	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	private List<String> mItems;
	private boolean[] mSelected;
	private String mPrompt;
	private MultiSpinnerListener mListener;

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * items are shown in the dialog; an item starts checked when its entry in values is one of
	 * the comma-separated selectedCsv (null checks nothing).
	 */
	public void setItems(List<String> items, List<String> values, String selectedCsv, String prompt, MultiSpinnerListener listener) {
		mItems = items;
		mPrompt = prompt;
		mListener = listener;
		mSelected = new boolean[items.size()];
		if (selectedCsv != null) {
			List<String> checked = Arrays.asList(selectedCsv.split(","));
			for (int i = 0; i < mSelected.length; i++) {
				mSelected[i] = checked.contains(values.get(i));
			}
		}
		showSelection();
	}

	/**
	 * Unchecks every item and reports the empty selection.
	 */
	public void clearSelectedValues() {
		Arrays.fill(mSelected, false);
		showSelection();
		mListener.onItemsSelected(mSelected);
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(mItems.toArray(new String[mItems.size()]), mSelected, this)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(this)
				.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		mSelected[which] = isChecked;
	}

	/**
	 * Both OK and dismissing the dialog end here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		showSelection();
		mListener.onItemsSelected(mSelected);
	}

	private void showSelection() {
		List<String> checked = new ArrayList<>();
		for (int i = 0; i < mSelected.length; i++) {
			if (mSelected[i]) {
				checked.add(mItems.get(i));
			}
		}
		String text = checked.isEmpty() ? mPrompt : TextUtils.join(", ", checked);
		setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
	}
}
