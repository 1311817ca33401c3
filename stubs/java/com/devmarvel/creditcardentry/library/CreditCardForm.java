// Stand-in for com.devmarvel.creditcardentry.library.CreditCardForm (the CreditCardEntry library, not
// served): a small working card-entry view with the members the app calls.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Three fields, card number, expiry date ("MM/YY") and security code, and the checks on them: the
 * number passes the Luhn check, the expiry month has not passed, the code has 3 or 4 digits.
 */
public class CreditCardForm extends LinearLayout {

	private final EditText mNumber;
	private final EditText mExpDate;
	private final EditText mSecurityCode;

	public CreditCardForm(Context context) {
		super(context);
		setOrientation(VERTICAL);

		mNumber = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER, 23);
		mExpDate = addField(context, "MM/YY",
				InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 5);
		mSecurityCode = addField(context, "CVV",
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
	}

	private EditText addField(Context context, String hint, int inputType, int maxLength) {
		EditText field = new EditText(context);
		field.setHint(hint);
		field.setInputType(inputType);
		field.setSingleLine(true);
		field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	/**
	 * Fills the fields from the card.
	 */
	public void setCardDetails(CreditCard card) {
		mNumber.setText(card.getCardNumber());
		mExpDate.setText(card.getExpDate());
		mSecurityCode.setText(card.getSecurityCode());
	}

	/**
	 * The card as the fields hold it now, checked or not.
	 */
	public CreditCard getCreditCard() {
		return new CreditCard(mNumber.getText().toString(), mExpDate.getText().toString(),
				mSecurityCode.getText().toString());
	}

	public boolean isCreditCardValid() {
		return isNumberValid(mNumber.getText().toString())
				&& isExpDateValid(mExpDate.getText().toString())
				&& mSecurityCode.getText().toString().matches("\\d{3,4}");
	}

	/**
	 * 12 to 19 digits (spaces between them allowed) whose Luhn sum is a multiple of 10.
	 */
	private static boolean isNumberValid(String number) {
		String digits = number.replace(" ", "");
		if (!digits.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	/**
	 * "MM/YY" with a month from 01 to 12, and not before the current month (a card is valid to the
	 * end of its expiry month).
	 */
	private static boolean isExpDateValid(String expDate) {
		if (!expDate.matches("(0[1-9]|1[0-2])/\\d{2}")) {
			return false;
		}
		int month = Integer.parseInt(expDate.substring(0, 2));
		int year = 2000 + Integer.parseInt(expDate.substring(3, 5));
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		int thisMonth = now.get(Calendar.MONTH) + 1;
		return year > thisYear || (year == thisYear && month >= thisMonth);
	}
}
