/*
 * Checks for an update by building a request body from the UpdateManager, wrapping it in an
 * UpdatePayload, and sending it to each server address in turn until one returns a response. A
 * successful response goes to the listener, is stored and processed, and its updateInfo is passed
 * to finishRequest; other outcomes call finishRequest with null.
 */
package com.solvefen.request;

import core.net.DebugLog;
import core.net.RequestClient;

import android.content.Context;

import com.sdk.update.UpdateUrls;

import org.json.JSONObject;

public class UpdateCheckTask extends RequestClient implements Runnable {
	Context context;
	final UpdateManager updater;
	public UpdateCheckTask(UpdateManager updater, Context context) {
		this.updater = updater;
		this.context = context.getApplicationContext();
	}

	private void requestUpdate() {
		JSONObject json = updater.buildRequestBody(context);
		UpdatePayload payload = new UpdatePayload(updater, json);
		// If UpdateUrls.urls is empty or no server answers, this stays null and the check ends
		// with finishRequest(null).
		UpdateResponse response = null;
		// Try each server in turn until one answers
		for (String addr : UpdateUrls.urls) {
			payload.setBaseUrl(addr);
			response = execute(payload, UpdateResponse.class);
			if (response != null)
				break;
		}
		if (response == null) {
			updater.finishRequest(null);
		} else if (response.success) {
			if(updater.listener != null){
				updater.listener.onResult(response.status, response.message);
			}
			updater.storeResponse(context, response);
			updater.processResponse(context,response);
			updater.finishRequest(response.updateInfo);

		} else {

			updater.finishRequest(null);
		}
	}

	@Override
	public boolean shouldCompress() {
		// The request body is sent uncompressed.
		return false;
	}

	@Override
	public void run() {
		try {
			requestUpdate();
		} catch (Exception e) {
			updater.finishRequest(null);
			DebugLog.error("MobclickAgent", "reques update error", e);
		}
	}
}
