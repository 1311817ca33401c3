package au.com.solrevo.framework.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import au.com.solrevo.framework.R;
import au.com.solrevo.framework.model.BusinessAdvertiser;

/**
 * The business advertiser section of a listing: an AccordionView whose rows are the business's
 * details; details the business has not given are left out.
 */
public class AccordionBusinessView extends AccordionView {

	public AccordionBusinessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBusinessAdvertiser(BusinessAdvertiser business) {
		setTitle(getContext().getString(R.string.ui_business_details));
		addDetail(R.string.ui_business_name, business.getBusinessName());
		addDetail(R.string.ui_business_abn, business.getAbn());
		addDetail(R.string.ui_business_phone, business.getPhone());
		addDetail(R.string.ui_business_email, business.getEmail());
		addDetail(R.string.ui_business_website, business.getWebsite());
		addDetail(R.string.ui_business_address, business.getAddress());
	}

	private void addDetail(int labelResId, String value) {
		if (!TextUtils.isEmpty(value)) {
			addRow(getContext().getString(labelResId), value);
		}
	}
}
