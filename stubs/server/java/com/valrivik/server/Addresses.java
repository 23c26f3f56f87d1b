/*
 * Part of the server replacement (the app's backend can't be had here): receiving addresses.
 */
package com.valrivik.server;

public class Addresses {

	private final AutoPartsServer server;

	Addresses(AutoPartsServer server) {
		this.server = server;
	}

	/** The user's default receiving address, or null when there is none. */
	User.Address defaultAddress(User user) {
		for (User.Address address : user.addresses) {
			if (address.isdefault) {
				return address;
			}
		}
		return null;
	}
}
