package com.dalvomex;

class ClientFactory {

	static boolean useVolley = false;

	public MLClient createClient() {
		if (useVolley) {

		}

		return new MLVolleyClient();
	}

}
