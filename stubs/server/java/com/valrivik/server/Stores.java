/*
 * Part of the server replacement (the app's backend can't be had here).
 */
package com.valrivik.server;

public class Stores {

	private final AutoPartsServer server;

	Stores(AutoPartsServer server) {
		this.server = server;
	}
}
