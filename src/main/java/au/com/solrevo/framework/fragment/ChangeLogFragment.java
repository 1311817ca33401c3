package au.com.solrevo.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.solrevo.framework.R;

/**
 * One page of the changelog. The page is given as the id of its view in the changelog layout
 * (the names in R.array.changelog_pages), and only that view is shown.
 */
public class ChangeLogFragment extends Fragment {
	private static final String EXTRA_PAGE = "page";

	public static ChangeLogFragment newInstance(int pageViewId) {
		ChangeLogFragment f = new ChangeLogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_PAGE, pageViewId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_changelog, container, false);
		view.findViewById(getArguments().getInt(EXTRA_PAGE)).setVisibility(View.VISIBLE);
		return view;
	}
}
