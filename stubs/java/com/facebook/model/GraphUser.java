// Stand-in for the Facebook SDK (the Graph API, not rebuilt): a person of the graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	@Override
	public String toString() {
		return getInnerJSONObject().optString("name");
	}
}
