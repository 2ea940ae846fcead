package com.solvefen.request;

import org.json.JSONObject;

/**
 * 检查更新的应答：{"success":true,"status":1,"message":"...","updateInfo":"..."}
 */
public class UpdateResponse {
	/** 服务器是否处理成功 */
	public boolean success;
	/** UpdateManager.STATUS_NO_UPDATE 或 STATUS_HAS_UPDATE */
	public int status;
	/** 给用户看的说明 */
	public String message;
	/** 新版本信息（无更新时为空） */
	public String updateInfo;

	public UpdateResponse(JSONObject json) {
		success = json.optBoolean("success");
		status = json.optInt("status");
		message = json.optString("message");
		updateInfo = json.optString("updateInfo");
	}
}
