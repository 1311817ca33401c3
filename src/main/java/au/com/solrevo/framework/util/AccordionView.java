/*
 * Builds a collapsible section: the constructor inflates ui_accordion into this vertical layout
 * and makes a tap on the title toggle the body. setAttributeSection fills it, and so can a
 * subclass through setTitle and addRow. Rows are only ever appended, never cleared.
 */
package au.com.solrevo.framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.Attribute;
import au.com.solrevo.framework.model.AttributeSection;

/**
 * Collapsible block of a listing's attributes: a header with the section name, and below it one
 * label/value row per attribute. A tap on the header hides or shows the rows.
 */
public class AccordionView extends LinearLayout {

	private final TextView mTitle;
	private final LinearLayout mBody;

	public AccordionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Passing this as root attaches the layout's children here, which the findViewById calls
		// below depend on.
		LayoutInflater.from(context).inflate(R.layout.ui_accordion, this);
		mTitle = (TextView) findViewById(R.id.ui_accordion_title);
		mBody = (LinearLayout) findViewById(R.id.ui_accordion_body);
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GONE rather than INVISIBLE, so a collapsed body takes no space while the title
				// stays tappable.
				mBody.setVisibility(mBody.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public void setAttributeSection(AttributeSection section) {
		setTitle(section.getSectionName());
		for (Attribute attribute : section.getAttributes()) {
			addRow(attribute.getName(), attribute.getValue());
		}
	}

	protected void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	protected void addRow(CharSequence label, CharSequence value) {
		// Inflated against mBody for its layout params but not attached; addView below attaches it
		// once its texts are set.
		View row = LayoutInflater.from(getContext()).inflate(R.layout.ui_accordion_row, mBody, false);
		((TextView) row.findViewById(R.id.ui_accordion_label)).setText(label);
		((TextView) row.findViewById(R.id.ui_accordion_value)).setText(value);
		mBody.addView(row);
	}
}
