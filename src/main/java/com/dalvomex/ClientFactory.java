/*
 * Creates the HTTP client for requests, a new MLVolleyClient on each call.
 */
package com.dalvomex;

class ClientFactory {

	public MLClient createClient() {
		return new MLVolleyClient();
	}

}
