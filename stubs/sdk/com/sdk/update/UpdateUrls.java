// Stand-in for the update SDK's com.sdk.update.UpdateUrls: the update-check addresses, tried in order (stubs/hosts maps the host to 127.0.0.1).
package com.sdk.update;

public class UpdateUrls {
	public static final String[] urls = { "http://update.sdk.example/check_update" };
}
