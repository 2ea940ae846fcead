// Stand-in for the update SDK's core.net.JsonRequest: a JSON body and the address it is posted to.
package core.net;

import org.json.JSONObject;

public abstract class JsonRequest {
	protected String url;

	public JsonRequest(String url) {
		this.url = url;
	}

	public void setBaseUrl(String url) {
		this.url = url;
	}

	public abstract JSONObject toJson();

	public abstract String getUrl();
}
