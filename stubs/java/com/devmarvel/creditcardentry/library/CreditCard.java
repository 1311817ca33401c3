// Stand-in for com.devmarvel.creditcardentry.library.CreditCard (the CreditCardEntry library, not
// served): the card details a CreditCardForm holds. Only the members the app calls.
package com.devmarvel.creditcardentry.library;

/**
 * Card number, expiry date ("MM/YY") and security code, as entered.
 */
public class CreditCard {

	private final String mCardNumber;
	private final String mExpDate;
	private final String mSecurityCode;

	public CreditCard(String cardNumber, String expDate, String securityCode) {
		mCardNumber = cardNumber;
		mExpDate = expDate;
		mSecurityCode = securityCode;
	}

	public String getCardNumber() {
		return mCardNumber;
	}

	public String getExpDate() {
		return mExpDate;
	}

	public String getSecurityCode() {
		return mSecurityCode;
	}
}
