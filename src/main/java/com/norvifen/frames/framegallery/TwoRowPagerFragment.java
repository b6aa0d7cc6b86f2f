/*
 * Shows a horizontally scrolling two-row grid of kimi thumbnails for one category and opens a
 * single-item view when one is tapped. The category either arrives parcelled in the arguments or
 * is fetched by a loader built from the search, related, artist or category arguments. Once the
 * category is set, initGrid binds an adapter that reads the category's kimi list directly and
 * fills each cell from the small-bitmap cache or a background task. Running tasks are kept in weak
 * maps so onPause can cancel them. On resume the grid scrolls back to the item last viewed in
 * single view, as reported by MainActivity.
 */
package com.norvifen.frames.framegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.SpinnerFragment;
import com.norvifen.frames.loader.CategoryService;
import com.norvifen.frames.loader.ImageService;
import com.norvifen.frames.loader.KimiCategoryLoader;
import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.utils.DialogHelper;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Category;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;
import com.jess.ui.TwoWayGridView;

import java.util.List;
import java.util.WeakHashMap;

public class TwoRowPagerFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Category>, SpinnerFragment {
	private static final String TAG = "TwoRowPagerFragment";

	private GridViewAdapter mAdapter;
	private TwoWayGridView mImageGrid;
	private Category mCategory;
	/**
	 * Boxed so that an absent argument stays null, which onCreateLoader reads as having no
	 * category id.
	 */
	private Long mCategoryId;
	private CategoryService.BrowseMode mBrowseMode;
	private String mSearchTerm;
	private String mRelatedKimiId;
	private String mArtistKimiId;

	private String itemTitle;

	public static final String CATEGORY_ID_ARG = "categoryId";
	public static final String CATEGORY_ARG = "category";
	public static final String BROWSE_MODE_ARG = "browse_mode_arg";
	public static final String SEARCH_TERM_ARG = "search_term_arg";
	public static final String RELATED_KIMI_ID_ARG = "related_kimi_id_arg";
	public static final String ARTIST_KIMI_ID_ARG = "artist_kimi_id_arg";
	public static final String POSITION_ARG = "position";
	public static final String TITLE_ARG = "title_arg";
	public static final String ONE_UP_ID = "one_up_id";
	
	public static final String FREE_CATEGORY = "48";

	/**
	 * The loader is destroyed after its first result, so a later initLoader call with this id
	 * starts a fresh load.
	 */
	private static final int CATEGORY_LOADER_ID = 120;

	/**
	 * Each task is a key in a weak map, with an unused Void value, so a task that nothing else
	 * references can drop out. onPause cancels whichever are still running.
	 */
	private WeakHashMap<LoadImageTask, Void> asyncTasks = new WeakHashMap<LoadImageTask, Void>();
	private WeakHashMap<LoadLocalImageTask, Void> asyncLocalTasks = new WeakHashMap<LoadLocalImageTask, Void>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.two_row_pager_layout,
				container, false);

		// Runs on every view creation, so the arguments are read again after a return from the
		// back stack. A parcelled category here makes onActivityCreated skip the loader.
		initState(getArguments());

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// With these cleared, the next view gets its category again from the arguments or the
		// loader, and gets a new adapter and grid bound to that view.
		mCategory = null;
		mAdapter = null;
		mImageGrid = null;
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null category means nothing was parcelled, so it must be loaded. Otherwise the grid is
		// built at once and the spinner is hidden.
		if (mCategory == null) {
			getLoaderManager().initLoader(CATEGORY_LOADER_ID, null, this);
		} else {
			initGrid();
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
		}
	}

	View.OnClickListener mImageClickListener = new ImageClickListener();

	@Override
	public void onResume() {
		super.onResume();

		if (mImageGrid != null)
			recoverGridPosition();
		// Favorites and local kimis are reread on every resume so changes made elsewhere show up
		// here.
		// A list that was empty has no adapter yet, so the grid is set up once it has kimis.
		if (mCategory != null) {
			if (mCategory.getCategoryName() != null
					&& mCategory.getCategoryName().equals(
							getString(R.string.title_favorites))) {
				List<Kimi> favorites = FavoritesService.getInstance(
						getActivity()).getFavorites();
				mCategory.setKimis(favorites);
				if (mCategory.getKimis() == null
						|| mCategory.getKimis().isEmpty())
					getView().findViewById(R.id.text_no_kimis).setVisibility(
							View.VISIBLE);
				else
					getView().findViewById(R.id.text_no_kimis).setVisibility(View.GONE);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				else
					initGrid();
			} else if (mCategory.getCategoryName() != null
					&& mCategory.getCategoryName().equals(
							getString(R.string.title_my_kimis))) {
				List<Kimi> mykimis = LocalKimi.findAll(getActivity());
				mCategory.setKimis(mykimis);
				if (mCategory.getKimis() == null
						|| mCategory.getKimis().isEmpty())
					getView().findViewById(R.id.text_no_kimis).setVisibility(
							View.VISIBLE);
				else
					getView().findViewById(R.id.text_no_kimis).setVisibility(View.GONE);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				else
					initGrid();
			}
		}
		
		// Removing the key after reading it makes the jump to single view happen once, not again
		// on each later resume such as returning from that view.
		Kimi oneUpKimi = null;
		if (getArguments()!=null) {
			oneUpKimi = getArguments().getParcelable(ONE_UP_ID);
			getArguments().remove(ONE_UP_ID);
		}
		
		if (oneUpKimi != null)
			transitionToSingle(oneUpKimi);
	}
	
	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap, laying it out at that size
	 * first. Bitmap.createBitmap throws if the width or height is zero, so the view must already
	 * be measured.
	 */
	public static Bitmap loadBitmapFromView(View v) {
	    Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    v.layout(0, 0, v.getWidth(), v.getHeight());
	    v.draw(c);
	    return b;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mImageGrid != null)
			mImageGrid.stopScrolling();
		// cancel(true) may interrupt a running task's thread. Tasks that are pending or finished
		// are left alone.
		for (LoadImageTask task : asyncTasks.keySet()) {
			if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
				task.cancel(true);
			}
		}
		for (LoadLocalImageTask task : asyncLocalTasks.keySet()) {
			if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
				task.cancel(true);
			}
		}
	}

	private void initGrid() {

		// For an empty or null list, only the empty-state text is shown and mImageGrid stays null,
		// so onResume skips position recovery and calls initGrid again once kimis appear.
		if (mCategory.getKimis() != null && !mCategory.getKimis().isEmpty()) {
			mImageGrid = (TwoWayGridView) getView().findViewById(R.id.gridview);
			// The adapter is reused across calls. It keeps no items of its own, so it always
			// reflects mCategory's current list.
			if (mAdapter == null)
				mAdapter = new GridViewAdapter(getActivity()
						.getApplicationContext(), 0);

			// Picks overscroll glow drawables by platform level: KitKat and up, then Ice Cream
			// Sandwich, then Honeycomb, else the oldest set.
			int sdkVersion = Build.VERSION.SDK_INT;

			View overscrollLeft = getActivity().findViewById(R.id.overscroll_left);
			View overscrollRight = getActivity().findViewById(R.id.overscroll_right);
			if (sdkVersion >= Build.VERSION_CODES.KITKAT){
				overscrollLeft.setBackgroundResource(R.drawable.overscroll_glow_left_44);
				overscrollRight.setBackgroundResource(R.drawable.overscroll_glow_right_44);
			}
			else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				overscrollLeft.setBackgroundResource(R.drawable.overscroll_glow_left_40);
				overscrollRight.setBackgroundResource(R.drawable.overscroll_glow_right_40);
			}
			else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
				overscrollLeft.setBackgroundResource(R.drawable.overscroll_glow_left_30);
				overscrollRight.setBackgroundResource(R.drawable.overscroll_glow_right_30);
			}
			else {
				overscrollLeft.setBackgroundResource(R.drawable.overscroll_glow_left_23);
				overscrollRight.setBackgroundResource(R.drawable.overscroll_glow_right_23);
			}
			
			mImageGrid.setOverScrollIndicators(overscrollLeft, overscrollRight);
			mImageGrid.setAdapter(mAdapter);
		} else {
			getView().findViewById(R.id.text_no_kimis).setVisibility(View.VISIBLE);
		}
	}

	private void recoverGridPosition() {
		// -1 means no item was viewed in single view.
		int kimiSeenInOneUp = -1;
		if (getActivity() != null) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.showAd(true);
			kimiSeenInOneUp = mainActivity.getItemSelected();
			// Resetting the activity's selection consumes it, so the scroll is restored only once.
			mainActivity.onItemSelected(-1);
		}

		if (kimiSeenInOneUp > -1 && mImageGrid != null) {
			int firstVisibleItem = mImageGrid.getCurrentPosition();
			// Rounds an odd index down to even, so indexes 4 and 5 both map to 4.
			if (kimiSeenInOneUp % 2 != 0) {
				kimiSeenInOneUp = kimiSeenInOneUp - 1;
			}
			// Scrolls only when the item is outside first+1 to first+2. With first visible 2, item
			// 4 stays put and item 8 jumps to 8.
			if (kimiSeenInOneUp > firstVisibleItem + 2
					|| kimiSeenInOneUp <= firstVisibleItem) {
				mImageGrid.setCurrentPosition(kimiSeenInOneUp);
			}
		}
	}

	private void initState(Bundle bundle) {
		// containsKey guards the read, because getLong would return 0 for a missing key instead of
		// null.
		mCategoryId = bundle.containsKey(CATEGORY_ID_ARG) ? bundle.getLong(CATEGORY_ID_ARG) : null;
		String browseMode = bundle.getString(BROWSE_MODE_ARG);
		if (browseMode != null)
			mBrowseMode = Enum.valueOf(CategoryService.BrowseMode.class, browseMode);
		mSearchTerm = bundle.getString(SEARCH_TERM_ARG);
		mCategory = bundle.getParcelable(CATEGORY_ARG);
		mRelatedKimiId = bundle.getString(RELATED_KIMI_ID_ARG);
		mArtistKimiId = bundle.getString(ARTIST_KIMI_ID_ARG);
	}

	/**
	 * Backed by mCategory rather than ArrayAdapter's own list. Calling notifyDataSetChanged after
	 * setKimis is enough to refresh the grid.
	 */
	private class GridViewAdapter extends ArrayAdapter<Kimi> {

		public GridViewAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			// When a category is present, its kimi list must be non-null here.
			return (mCategory != null) ? mCategory.getKimis().size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled cell keeps its inflated layout, but the image is cleared below so that a
			// stale bitmap does not show while the new one loads.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.two_row_pager_column, null);
			}

			LoadingImageView imageView = (LoadingImageView) view
					.findViewById(R.id.bottomImage);
			imageView.setImageBitmap(null);

			ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.bottomProgressBar);
			// Each cell takes a third of the grid width plus 50 px and half its height. For
			// example, a 900×600 grid gives 350×300 cells.
			int width = mImageGrid.getWidth() / 3 + 50;
			int height = mImageGrid.getHeight() / 2;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			imageView.setLayoutParams(params);
			Kimi kimi = mCategory.getKimis().get(position);
			Bitmap bmp = ImageService.getInstance(getActivity())
					.getBitmapFromCache(kimi.getKimiId(), ImageService.Size.small);
			// Hidden with the spinner showing by default. Only a cache hit below makes it visible
			// straight away.
			imageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			imageView.setGridPosition(position);
			if (bmp == null) {
				imageView.setImageDrawable(null);
				imageView.setBackgroundResource(0);
				// An exact class check, so only instances whose class is exactly LocalKimi load
				// from local storage. Any other Kimi is fetched by id.
				if (kimi.getClass() == LocalKimi.class) {	
					LocalKimi localKimi = (LocalKimi) kimi;
					LoadLocalImageTask task = new LoadLocalImageTask(getActivity(), imageView, progressBar, ImageService.Size.small);
					asyncLocalTasks.put(task, null);
					imageView.setLocalTask(task);
					// The thread-pool executor lets several cells load in parallel rather than one
					// after another.
					task.executeOnExecutor(LoadLocalImageTask.THREAD_POOL_EXECUTOR, localKimi);
				} else {
					LoadImageTask task = new LoadImageTask(getActivity()
							.getApplicationContext(), imageView, progressBar, ImageService.Size.small);
					String kimiId = mCategory.getKimis().get(position).getKimiId();
					asyncTasks.put(task, null);
					imageView.setTask(task);
					task.executeOnExecutor(LoadImageTask.THREAD_POOL_EXECUTOR, kimiId);
				}
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bmp);
				// A cached bitmap is shown at once with the shadow background. The miss branch
				// clears that background.
				imageView.setBackgroundResource(R.drawable.four_up_shadow);
			}
			imageView.setOnClickListener(mImageClickListener);
			// The tag carries this cell's kimi along with the shared click listener.
			imageView.setTag(kimi);

			return view;
		}
	}

	private class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ImageView imageView = (ImageView) v;
			MainActivity mainActivity = (MainActivity) getActivity();
			// Passes this fragment, which implements SpinnerFragment, along with the tapped view.
			mainActivity.animateToOneUp(imageView, TwoRowPagerFragment.this);
		}
	}

	public void transitionToSingle(Object obj) {
		if (mCategory != null) {
			SingleRowPagerFragment f = new SingleRowPagerFragment();
			f.setItemTitle(getItemTitle());
			Bundle args = new Bundle();
			// Passes the whole category so the single view needs no reload. indexOf returns -1 if
			// obj is not in the list.
			args.putInt(POSITION_ARG, mCategory.getKimis().indexOf(obj));
			args.putParcelable(CATEGORY_ARG, mCategory);
			f.setArguments(args);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// With the back stack entry, pressing back recreates this view. onResume then restores
			// the grid position.
			transaction.addToBackStack(null);
			transaction.replace(R.id.container, f);
			transaction.commit();
		}
	}

	@Override
	public Loader<Category> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "Creating Loader");
		// A search term wins over every other argument. With no category, related or artist id,
		// new kimis are loaded. A related id beats an artist id, and otherwise the category id is
		// used with the browse mode.
		KimiCategoryLoader categoryLoader = null;
		// Precedence is search term, then new kimis when there is no category, related or artist
		// id, then related, then artist, then category with browse mode.
		if (mSearchTerm != null) {
			categoryLoader = new KimiCategoryLoader(getActivity(), mSearchTerm);
		} else {
			if (mCategoryId == null && mRelatedKimiId == null && mArtistKimiId == null) {
				categoryLoader = new KimiCategoryLoader(getActivity(),
						KimiCategoryLoader.KimiApiType.new_kimis, null);
			} else {
				if (mRelatedKimiId != null) {
					categoryLoader = new KimiCategoryLoader(getActivity(),
							KimiCategoryLoader.KimiApiType.related_kimis, mRelatedKimiId);
				} else if (mArtistKimiId != null) {
					categoryLoader = new KimiCategoryLoader(getActivity(),
							KimiCategoryLoader.KimiApiType.artist_kimis, mArtistKimiId);
				} else {
					categoryLoader = new KimiCategoryLoader(getActivity(),
							mCategoryId, mBrowseMode);
				}
			}
		}

		return categoryLoader;
	}

	@Override
	public void onLoadFinished(Loader<Category> loader, Category result) {
		Log.d(TAG, "Category loading complete");
		// Only the first result fills an empty category. A null result shows the network dialog
		// and leaves the spinner visible.
		if (mCategory == null) {
			mCategory = result;
			if (mCategory != null) {
				initGrid();
				// Runs right after initGrid, so a position the activity reported during loading is
				// applied to the new grid.
				recoverGridPosition();
				getView().findViewById(R.id.progress).setVisibility(View.GONE);
			} else {
				DialogHelper.showNetworkDialog(getActivity());
			}
		}
		// Destroyed in every case, so the result is not delivered again. A later view with no
		// category starts a new load.
		getLoaderManager().destroyLoader(CATEGORY_LOADER_ID);
	}

	@Override
	public void onLoaderReset(Loader<Category> loader) {
		// do nothing
	}

	public void setItemTitle(String title) {
		this.itemTitle = title;
	}

	@Override
	public String getItemTitle() {
		return itemTitle;
	}
}
