// Stand-in for the Tencent SDK's API request listener (obfuscated com.tencent.tauth.a_2).
package com.tencent.tauth;

import com.tencent.a.c;
import com.tencent.a.e;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public interface a_2 {
	/** 完成，state 为请求时传入的对象 */
	void a(JSONObject response, Object state);

	void a(c error, Object state);

	void a(e error, Object state);

	void a(IOException error, Object state);

	void a(Exception error, Object state);

	void a(MalformedURLException error, Object state);

	void a(SocketTimeoutException error, Object state);

	void a(ConnectTimeoutException error, Object state);

	void a(JSONException error, Object state);
}
