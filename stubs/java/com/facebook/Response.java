// Stand-in for the Facebook SDK (the Graph API, not rebuilt): the answer to a Graph request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject mGraphObject;

	Response(GraphObject graphObject) {
		mGraphObject = graphObject;
	}

	/**
	 * Null when the request failed or its answer was not a JSON object.
	 */
	public GraphObject getGraphObject() {
		return mGraphObject;
	}
}
