// Stand-in for the update SDK's core.net.RequestClient: POSTs a JsonRequest's JSON and builds the asked class from the JSON answer.
package core.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class RequestClient {
	private static final String TAG = "RequestClient";
	private static final int TIMEOUT = 10000;

	/** 请求体是否 gzip 压缩 */
	public boolean shouldCompress() {
		return true;
	}

	/**
	 * 把 request 的 JSON POST 到 request.getUrl()，用应答的 JSON 构造 responseClass（需有 (JSONObject) 构造方法）。
	 * 连不上、应答不是 200 或不是 JSON 时返回 null。
	 */
	public <T> T execute(JsonRequest request, Class<T> responseClass) {
		HttpURLConnection conn = null;
		try {
			byte[] body = request.toJson().toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (shouldCompress()) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(zipped);
				gz.write(body);
				gz.close();
				body = zipped.toByteArray();
				conn.setRequestProperty("Content-Encoding", "gzip");
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(answer.toString("UTF-8"));
			return responseClass.getConstructor(JSONObject.class).newInstance(json);
		} catch (Exception e) {
			DebugLog.error(TAG, "request " + request.getUrl() + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
