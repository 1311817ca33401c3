package au.com.solrevo.framework.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the share dialog: each target app's icon and label, in the order of the list given.
 * The row layout is a single TextView; the icon is drawn at its left.
 */
public class ShareOptionsAdapter extends ArrayAdapter<ResolveInfo> {

	public ShareOptionsAdapter(Context context, int resource, List<ResolveInfo> targets) {
		super(context, resource, targets);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		PackageManager pm = getContext().getPackageManager();
		ResolveInfo target = getItem(position);
		row.setText(target.loadLabel(pm));
		Drawable icon = target.loadIcon(pm);
		int size = (int) (row.getTextSize() * 2);
		icon.setBounds(0, 0, size, size);
		row.setCompoundDrawables(icon, null, null, null);
		return row;
	}
}
