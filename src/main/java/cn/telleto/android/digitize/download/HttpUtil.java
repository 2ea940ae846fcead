/*
 * Sends one GET or POST with a new DefaultHttpClient and returns the body as a String, but only
 * for status 200. Other statuses and any exception give null. The client's connection manager is
 * shut down after each call, so no connection is reused. out_temp.toString() decodes the body with
 * the platform default charset.
 */
package cn.telleto.android.digitize.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import cn.telleto.android.digitize.util.Logger;

public class HttpUtil {

	public static String sendRequest(String url, boolean isGet) {
		Logger.debug("HttpRequest", url);
		HttpClient client = null;
		ByteArrayOutputStream out_temp = null;
		String result = null;
		try {
			client = new DefaultHttpClient();
			HttpResponse response;
			if (isGet)
				response = client.execute(new HttpGet(url));
			else
				response = client.execute(new HttpPost(url));

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				out_temp = new ByteArrayOutputStream();
				response.getEntity().writeTo(out_temp);
				result = out_temp.toString();
			}
		} catch (Exception e) {
			Logger.error("HttpRequest", e);
		} finally {
			// 关闭连接管理器，释放连接
			if (client != null && client.getConnectionManager() != null) {
				client.getConnectionManager().shutdown();
			}
			if (out_temp != null) {
				try {
					out_temp.close();
				} catch (IOException e) {
					Logger.error("HttpRequest", e);
				}
			}
		}
		return result;
	}

}
