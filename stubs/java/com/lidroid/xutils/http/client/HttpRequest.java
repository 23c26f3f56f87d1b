/*
 * Replacement for xUtils 2 (com.lidroid.xutils), which is not served by any registry: the request
 * methods HttpUtils sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
