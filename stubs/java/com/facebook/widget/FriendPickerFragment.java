// Stand-in for the Facebook SDK (sign-in and the Graph API, not rebuilt): picks friends of "me"
// from the graph.
package com.facebook.widget;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {

	@Override
	String getGraphPath() {
		return "me/friends";
	}

	@Override
	GraphUser createGraphObject(JSONObject json) {
		return new GraphUser(json);
	}

	public void setMultiSelect(boolean multiSelect) {
		setMultiSelectInternal(multiSelect);
	}

	public List<GraphUser> getSelection() {
		return getSelectedItems();
	}
}
