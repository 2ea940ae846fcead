/*
 * Wraps a prebuilt JSON body as a request: toJson returns that object unchanged and getUrl returns
 * the inherited url field.
 */
package com.solvefen.request;

import core.net.JsonRequest;

import org.json.JSONObject;

public class UpdatePayload extends JsonRequest {
	private JSONObject json;
	final UpdateManager updater;

	public UpdatePayload(UpdateManager updater, JSONObject json) {

		super(null);
		this.updater = updater;
		this.json = json;
	}

	@Override
	public JSONObject toJson() {
		return this.json;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
