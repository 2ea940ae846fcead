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
		UpdatePayload p = new UpdatePayload(updater, json);
		UpdateResponse re = null;
		// Try each server in turn until one answers
		for (String addr : UpdateUrls.urls) {
			p.setBaseUrl(addr);
			re = (UpdateResponse) execute(p, UpdateResponse.class);
			if (re != null)
				break;
		}
		if (re == null) {
			updater.finishRequest(null);
		} else if (re.success) {
			if(updater.listener != null){
				updater.listener.onResult(re.status, re.message);
			}
			updater.storeResponse(context, re);
			updater.processResponse(context,re);
			updater.finishRequest(re.updateInfo);

		} else {

			updater.finishRequest(null);
		}
	}

	@Override
	public boolean shouldCompress() {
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
