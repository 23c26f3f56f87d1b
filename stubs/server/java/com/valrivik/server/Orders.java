/*
 * Part of the server replacement (the app's backend can't be had here).
 */
package com.valrivik.server;

public class Orders {

	private final AutoPartsServer server;

	Orders(AutoPartsServer server) {
		this.server = server;
	}
}
