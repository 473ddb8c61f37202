// Plain stand-in for Google Play services (not served on Maven Central).
package com.google.android.gms.plus.model.people;

public class Person {
	private final String mId;
	public final String accountName;		// what Plus.AccountApi.getAccountName reports

	public Person(String id, String accountName) {
		mId = id;
		this.accountName = accountName;
	}

	public String getId() {
		return mId;
	}
}
