// Stand-in for the Facebook SDK (the Graph API, not rebuilt): a JSON object of the graph.
package com.facebook.model;

import org.json.JSONObject;

/**
 * In the Facebook SDK, GraphObject is an interface whose instances come from GraphObject.Factory.
 * Here it is a plain class wrapping the JSON.
 */
public class GraphObject {

	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}
}
