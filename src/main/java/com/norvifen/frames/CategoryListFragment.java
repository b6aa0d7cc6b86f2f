/*
 * Shows one level of the frame category tree as a list: with no category argument it loads the
 * root through KimiCategoryLoader, otherwise it lists the passed category's subcategories.
 * Subcategories are sorted in place before the adapter wraps the same list, so adapter positions
 * match getSubCategories() indices. Rows whose category has its own subcategories are shown
 * checked. Tapping a row pushes, on the back stack, either another CategoryListFragment for a
 * branch or a SubsectionFragment with the category id for a leaf, passing the name as its title.
 */
package com.norvifen.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.norvifen.frames.loader.KimiCategoryLoader;
import com.norvifen.frames.utils.DialogHelper;
import com.norvifen.frames.utils.Util;
import com.norvifen.frames.vo.Category;

import java.util.Collections;

public class CategoryListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Category>, SpinnerFragment {
	/**
	 * Argument key for the Category whose children are listed; "title_arg" and "categoryId" are
	 * the other keys this class reads or writes.
	 */
	private static final String CATEGORY_ARG = "category_arg";
	private Category mCategory;
	private String mTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mCategory = getArguments().getParcelable(CATEGORY_ARG);
			mTitle = getArguments().getString("title_arg");
		}
		// Without a category argument the whole tree is fetched, and onLoadFinished fills the
		// list.
		if (mCategory == null) {
			// Prepare the loader. Either re-connect with an existing one, or
			// start a new one.
			getLoaderManager().initLoader(0, null, this);
		} else {
			Collections.sort(mCategory.getSubCategories());
			ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(
					getActivity(), R.layout.category_list_item,
					mCategory.getSubCategories()) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					// A checked row marks a category that opens another level rather than a frame
					// subsection.
					if (v instanceof CheckedTextView) {
						CheckedTextView textView = (CheckedTextView) v;
						Category c = mCategory.getSubCategories().get(position);
						if (c.getSubCategories() != null) {
							textView.setChecked(true);
						}
					}

					return v;
				}
			};
			setListAdapter(adapter);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Show this category's title, or the default title at the top level.
        if (!mTitle.equals(getString(R.string.title_frames))) {
            // Deeper levels show their own category name; a title equal to title_frames restores
            // the default title.
            Util.setTitle(getActivity(), mTitle);
        } else {
        	Util.resetTitle(getActivity());
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Restores the default title so the next screen does not inherit this level's name.
		Util.resetTitle(getActivity());
	}

	// Begin LoaderManager.LoaderCallbacks<Category>
	@Override
	public Loader<Category> onCreateLoader(int id, Bundle args) {
		return new KimiCategoryLoader(getActivity().getApplicationContext(),
				KimiCategoryLoader.KimiApiType.get_all_categories, null);
	}

	@Override
	public void onLoadFinished(Loader<Category> loader, Category category) {
		// Set the new Category array to the list adapter.
		mCategory = category;

		// A null result or one with no subcategories is treated as a failed fetch and shows the
		// network dialog.
		if (mCategory != null && mCategory.getSubCategories() != null) {
			Collections.sort(mCategory.getSubCategories());
			ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(
					getActivity(), R.layout.category_list_item,
					mCategory.getSubCategories()) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					if (v instanceof CheckedTextView) {
						CheckedTextView textView = (CheckedTextView) v;
						Category c = mCategory.getSubCategories().get(position);
						if (c.getSubCategories() != null) {
							textView.setChecked(true);
						}
					}

					return v;
				}
			};
			setListAdapter(adapter);
		} else {
			DialogHelper.showNetworkDialog(getActivity());
		}
	}

	@Override
	public void onLoaderReset(Loader<Category> loader) {

	}

	// End LoaderManager.LoaderCallbacks<Category>

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Branch or leaf is decided by whether the tapped item has subcategories, null meaning
		// leaf.
		Category item = (Category) l.getAdapter().getItem(position);

		Fragment categoryFrag = new CategoryListFragment();
		Bundle args = new Bundle();
		Category categoryToShow = mCategory.getSubCategories().get(position);
		if (item.getSubCategories() != null) {
			categoryFrag = new CategoryListFragment();
			args.putParcelable(CATEGORY_ARG, categoryToShow);
		} else {
			categoryFrag = new SubsectionFragment();
			args.putLong("categoryId", categoryToShow.getCategoryId());
		}
		
		args.putString("title_arg", categoryToShow.getCategoryName());
		
		categoryFrag.setArguments(args);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Enter and exit animations for the push, and back-in and back-out for when the back stack
		// pops to this list.
		transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out,
				R.anim.fragment_back_in, R.anim.fragment_back_out);

		transaction.replace(R.id.container, categoryFrag);

		// The back-stack entry lets Back return to this level.
		transaction.addToBackStack(null);
		transaction.commit();

	}

	@Override
	public String getItemTitle() {
		// The spinner title is the top-level frames title at every level.
		return getString(R.string.title_frames);
	}

}
