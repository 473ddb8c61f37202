// Plain stand-in for Google Play services (not served on Maven Central).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
	public static final String SCOPE_PLUS_PROFILE = "plus.profile";

	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class People {
		// the signed-in person while the client is connected, else null
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? GoogleApiClient.signedInPerson : null;
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			Person person = PeopleApi.getCurrentPerson(client);
			return person == null ? null : person.accountName;
		}
	}
}
