// Stand-in for the Facebook SDK (sign-in and the Graph API, not rebuilt): a list of graph objects
// loaded from a graph path, with a Done button above it.
package com.facebook.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {

	private OnDoneButtonClickedListener mOnDoneButtonClickedListener;
	private boolean mMultiSelect = true;
	private ListView mListView;
	private Button mDoneButton;
	private final List<T> mItems = new ArrayList<T>();

	abstract String getGraphPath();

	abstract T createGraphObject(JSONObject json);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		mDoneButton = new Button(getActivity());
		mDoneButton.setText("Done");
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDoneButtonClickedListener != null) {
					mOnDoneButtonClickedListener.onDoneButtonClicked(PickerFragment.this);
				}
			}
		});
		layout.addView(mDoneButton);
		mListView = new ListView(getActivity());
		mListView.setChoiceMode(mMultiSelect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
		layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
		mOnDoneButtonClickedListener = listener;
	}

	void setMultiSelectInternal(boolean multiSelect) {
		mMultiSelect = multiSelect;
		if (mListView != null) {
			mListView.setChoiceMode(multiSelect ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
		}
	}

	public void loadData(boolean forceReload) {
		if (!forceReload && !mItems.isEmpty()) {
			return;
		}
		new AsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				List<T> items = new ArrayList<T>();
				Response response = Request.newGraphPathRequest(Session.getActiveSession(), getGraphPath(), null)
						.executeAndWait();
				// A failed request gives an empty list with no error reported, whereas the SDK's
				// picker reports errors through its OnErrorListener.
				if (response.getGraphObject() != null) {
					// Only the first page's data array is read. The Facebook SDK's picker also
					// follows the paging links to load further results.
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject json = data.optJSONObject(i);
						if (json != null) {
							items.add(createGraphObject(json));
						}
					}
				}
				return items;
			}

			@Override
			protected void onPostExecute(List<T> items) {
				mItems.clear();
				mItems.addAll(items);
				if (mListView != null && getActivity() != null) {
					mListView.setAdapter(new ArrayAdapter<T>(getActivity(),
							android.R.layout.simple_list_item_checked, mItems));
				}
			}
		}.execute();
	}

	List<T> getSelectedItems() {
		List<T> selection = new ArrayList<T>();
		if (mListView != null) {
			for (int i = 0; i < mItems.size(); i++) {
				if (mListView.isItemChecked(i)) {
					selection.add(mItems.get(i));
				}
			}
		}
		return selection;
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}
}
