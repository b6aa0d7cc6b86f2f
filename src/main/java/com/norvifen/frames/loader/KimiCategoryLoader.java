/*
 * Loads a Category on a background thread by choosing one CategoryService call from whichever
 * constructor arguments were given, and keeps the result so that restarting the loader does not
 * fetch again. Each constructor fills a separate set of fields: a category id with a browse mode,
 * a search term, or an api type with a kimi id.
 */
package com.norvifen.frames.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Category;

public class KimiCategoryLoader extends AsyncTaskLoader<Category>{

	private static final String TAG = "KimiCategoryLoader";
	private CategoryService.BrowseMode mBrowseMode;
	private Long mCategoryId;
	private Category mCategory;
	private String mSearchTerm;
	private KimiApiType mApiType;
	private String mKimiId;
	
	public enum KimiApiType {
		new_kimis,
		search_category,
		get_category,
		get_all_categories,
		related_kimis,
		artist_kimis,
		single_kimi;
	}

	public KimiCategoryLoader(Context context, Long categoryId, CategoryService.BrowseMode browseMode) {
		super(context);
		mCategoryId = categoryId;
		mBrowseMode = browseMode;
	}

	public KimiCategoryLoader(Context context, String searchTerm) {
		super(context);
		mSearchTerm = searchTerm;
	}
	
	public KimiCategoryLoader(Context context, KimiApiType type, String kimiId) {
		super(context);
		mApiType = type;
		mKimiId = kimiId;
	}
	
	
	@Override
	public Category loadInBackground() {
		Log.d(TAG, "Loading category data");
		CategoryService service = CategoryService.getInstance(getContext());
		// The branches are tried in order, so new_kimis and related_kimis win over any category id
		// or search term. A loader built with get_category or search_category plus a kimi id
		// matches no branch.
		if (mApiType == KimiApiType.new_kimis) {
			mCategory = service.getNewKimis();
		}
		else if (mApiType == KimiApiType.related_kimis) {
			mCategory = service.getRelatedKimis(mKimiId);
		}
		else if(mCategoryId != null)
			mCategory = service.getCategory(mCategoryId, mBrowseMode);
		else if (mSearchTerm != null)
			mCategory = service.searchCategory(mSearchTerm);
		else if (mApiType == KimiApiType.get_all_categories) {
			mCategory = service.getRootCategory();
		}
		else if (mApiType == KimiApiType.artist_kimis) {
			mCategory = service.getArtistKimis(mKimiId);
		}
		else if (mApiType == KimiApiType.single_kimi) {
			mCategory = service.getSingleKimi(mKimiId);
		}

		// When no branch matches, mCategory keeps its earlier value, which is null on the first
		// load.
		return mCategory;
		
	}

    @Override
  protected void onStartLoading() {
      if (mCategory == null) {
          // If the data is not currently available, start a load.
          forceLoad();
      }
  }

	
}
