/*
 * Part of the server replacement (the app's backend can't be had here).
 */
package com.valrivik.server;

public class Catalog {

	private final AutoPartsServer server;

	Catalog(AutoPartsServer server) {
		this.server = server;
	}
}
