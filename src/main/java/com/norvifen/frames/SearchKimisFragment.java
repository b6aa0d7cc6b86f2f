/*
 * Provides a search screen. Submitting a non-empty query removes focus from the SearchView and
 * puts a new TwoRowPagerFragment into the child container, with the term passed under
 * "search_term_arg". Query text is kept to at most 100 characters, and the soft keyboard is hidden
 * when the fragment stops.
 */
package com.norvifen.frames;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.norvifen.frames.framegallery.TwoRowPagerFragment;

public class SearchKimisFragment extends Fragment implements SpinnerFragment {
    private SearchView mSearchView;
    /**
     * Most recent results fragment; set only in showKimiView.
     */
    Fragment mCurrentTwoRowFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.search_layout, null);
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSearchView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the SearchView's window token, so it relies on mSearchView having been set in
        // onActivityCreated.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showAd(true);
    }

    private void initSearchView() {
        mSearchView = (SearchView) getView().findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty or null query returns false, which leaves the submit to SearchView's
                // default handling.
                boolean consumed = false;
                if (query != null && !query.isEmpty()) {
                    mSearchView.clearFocus();
                    showKimiView(query);
                    consumed = true;
                }
                return consumed;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Example: a 101-character text is cut to its first 100. setQuery with submit
                // false fires this callback again with 100 characters, which then passes
                // unchanged.
                if (newText.length() > 100) {
                    mSearchView.setQuery(newText.substring(0, 100), false);
                }
                return false;
            }
        });

    }

    /**
     * Each submit builds a new fragment that replaces the previous one; nothing is added to the
     * back stack, so Back does not return to earlier results.
     */
    private void showKimiView(String searchTerm) {
        TwoRowPagerFragment f = new TwoRowPagerFragment();
        // The results fragment takes this screen's title.
        f.setItemTitle(getItemTitle());
        Bundle args = new Bundle();
        args.putString("search_term_arg", searchTerm);
        f.setArguments(args);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.search_frame_container, f);
        t.commit();
        mCurrentTwoRowFragment = f;
    }

    @Override
    public String getItemTitle() {
        return getString(R.string.title_search);
    }
}
