// Stand-in for the Facebook SDK (the Graph API, not rebuilt): a real HTTP GET of the graph path
// to the graph host, which the web-service stand-in answers.
package com.facebook;

import com.facebook.model.GraphObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	static final String GRAPH_URL = "http://graph.facebook.example/";

	private final Session mSession;
	private final String mGraphPath;
	private final Callback mCallback;

	private Request(Session session, String graphPath, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mCallback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public Response executeAndWait() {
		GraphObject graphObject = null;
		if (mSession != null && mSession.isOpened()) {
			// A failed request leaves only a null graph object here, while the Facebook SDK's
			// Response also carries a FacebookRequestError describing the failure.
			try {
				graphObject = new GraphObject(new JSONObject(get(GRAPH_URL + mGraphPath)));
			} catch (IOException e) {
				graphObject = null;
			} catch (JSONException e) {
				graphObject = null;
			}
		}
		Response response = new Response(graphObject);
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
		return response;
	}

	static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
