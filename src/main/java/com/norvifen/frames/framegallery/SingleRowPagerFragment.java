/*
 * Shows a category's kimis one per page in a ViewPager, starting at the position and category
 * passed in the arguments. Each page is inflated by the inner adapter, which starts a background
 * image load for it. Swiping updates mPositionId, the title and the favorite icon. Menu items and
 * image taps act on the kimi at mPositionId: they toggle a favorite, share, open related or artist
 * lists, or load the kimi's bytes in LoadKimiEditorTask and launch OpenGLActivity. isButtonClicked
 * is shared by every action and blocks a second one until the first resets it.
 */
package com.norvifen.frames.framegallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.buddy.sdk.BuddyCallback;
import com.buddy.sdk.BuddyResult;
import com.buddy.sdk.models.BuddyLocation;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.SimpleSubsectionFragment;
import com.norvifen.frames.loader.ImageService;
import com.norvifen.frames.loader.KimiService;
import com.norvifen.frames.opengl.OpenGLActivity;
import com.norvifen.frames.sharing.SharingUtils;
import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;
import com.norvifen.frames.vo.Category;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SingleRowPagerFragment extends Fragment {


	private final static String TAG = "SingleRowPagerFragment";
	private ViewPager mPager;
	private int initialPosition;
	Category mCategory;
	private int mPositionId;
	private MenuItem mFavoritesMenuItem;
	/**
	 * Static, so one progress dialog is shared by all instances. LoadKimiEditorTask shows it only
	 * when the kimi's data is not cached; onStop, onResume and a failed load dismiss and clear it.
	 */
	private static ProgressDialog mDialog;
	/**
	 * Set when an action starts. Most paths reset it when they finish. Editor launches and
	 * related/artist navigation leave it set until onStop or onResume clears it.
	 */
	private boolean isButtonClicked = false;
	private String itemTitle = null;
	/**
	 * Used as a weak set of image tasks, with null values, so onDestroy can cancel loads still
	 * running. Entries can vanish once a task is no longer referenced elsewhere.
	 */
	private WeakHashMap<LoadImageTask, Void> mAsyncTasks = new WeakHashMap<LoadImageTask, Void>();
	private WeakHashMap<LoadLocalImageTask, Void> mAsyncLocalTasks = new WeakHashMap<LoadLocalImageTask, Void>();
	/**
	 * Live page views keyed by adapter position: added in instantiateItem, removed in destroyItem.
	 * menu_select reads it to check whether the current page's image has loaded.
	 */
	private SparseArray<View> mCurrentPagerViews = new SparseArray<View>();
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		this.setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.single_pager_layout, container, false);
		// Both argument keys must be present; the "View Original" option in the adapter builds
		// such a bundle with position 0.
		mPositionId = getArguments().getInt("position");
		mCategory = getArguments().getParcelable("category");

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With mCategory null, the adapter reports zero pages and initFavoriteButton does nothing.
		mCategory = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MainActivity activity = (MainActivity) getActivity();
		// The menu can be created before or after this point, so the icon is set both here and in
		// onCreateOptionsMenu. setFavoriteIcon ignores the call while the menu item is still null.
		initFavoriteButton();
		// Only the page at this entry position shows the activity's animated drawable while its
		// large image loads.
		initialPosition = mPositionId;
		initPager(mPositionId);
		activity.onItemSelected(mPositionId);
		activity.hideAnimatedBitmap();

		// Keeps two pages on each side alive, so up to five pages can be instantiated and loading
		// at once.
		mPager.setOffscreenPageLimit(2);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.one_up_menu, menu);
		mFavoritesMenuItem = menu.findItem(R.id.menu_favorites);
		initFavoriteButton();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		Util.resetTitle(getActivity());

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		isButtonClicked = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only tasks still held in the weak maps and in RUNNING state are cancelled, with
		// interruption allowed.
		for (LoadImageTask task : mAsyncTasks.keySet()) {
			if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
				task.cancel(true);
			}
		}
		for (LoadLocalImageTask task : mAsyncLocalTasks.keySet()) {
			if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
				task.cancel(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		isButtonClicked = false;
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.showAd(true);
		}

		initTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The event is consumed without action while another action still holds the guard.
		if (isButtonClicked) {
			return true;
		} else {
			isButtonClicked = true;
			int itemId = item.getItemId();

			// mPositionId follows the selected page through onPageSelected, so every action uses
			// the page currently shown.
			Kimi kimi = mCategory.getKimis().get(mPositionId);

			if (itemId == R.id.menu_favorites) {
				toggleFavorite();
				isButtonClicked = false;
				return true;

			} else if (itemId == R.id.menu_select) {

				// check view
				View view = mCurrentPagerViews.get(mPositionId);
				// The current page is always instantiated while it is shown, so this lookup finds
				// its view. A missing drawable or one with zero minimum height counts as not
				// loaded yet.
				ImageView imgView = (ImageView) view.findViewById(R.id.image);
				Drawable drawable = imgView.getDrawable();

				if (drawable == null || drawable.getMinimumHeight() <= 0) {
					// show error message
					showLoadKimiErrorDialog(this.getActivity());
					isButtonClicked = false;
				} else {

					// The guard stays set here. LoadKimiEditorTask clears it on failure or cancel,
					// and onResume clears it after the editor returns.
					startKimiEditor(kimi, null);

				}
				return true;
			} else if (itemId == R.id.menu_share) {
				SharingUtils.shareKimi(getActivity(), mCategory.getKimis()
						.get(mPositionId));
				isButtonClicked = false;
				return true;
			} else if (itemId == R.id.menu_related) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				Fragment newFragment = new SimpleSubsectionFragment();
				Bundle args = new Bundle();
				// Only the exact LocalKimi class is treated as a saved copy; it is looked up by
				// its parent id, so the list is built for the original kimi.
				if (kimi.getClass() == LocalKimi.class) {
					args.putString("related_kimi_id_arg",
							((LocalKimi) kimi).getKimiParentId());
				} else {
					args.putString("related_kimi_id_arg", kimi.getKimiId());
				}

				newFragment.setArguments(args);

				transaction.setCustomAnimations(R.anim.fragment_in,
						R.anim.fragment_out, R.anim.fragment_back_in,
						R.anim.fragment_back_out);
				// Because of the back stack entry, Back restores this pager.
				transaction.addToBackStack(null);
				transaction.remove(this);
				transaction.replace(R.id.container, newFragment);
				transaction.commit();

				return true;
			} else if (itemId == R.id.menu_artists) {
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				Fragment newFragment = new SimpleSubsectionFragment();
				Bundle args = new Bundle();
				if (kimi.getClass() == LocalKimi.class) {
					args.putString("artist_kimi_id_arg",
							((LocalKimi) kimi).getKimiParentId());
				} else {
					args.putString("artist_kimi_id_arg", kimi.getKimiId());
				}

				newFragment.setArguments(args);

				transaction.setCustomAnimations(R.anim.fragment_in,
						R.anim.fragment_out, R.anim.fragment_back_in,
						R.anim.fragment_back_out);
				transaction.addToBackStack(null);
				transaction.remove(this);
				transaction.replace(R.id.container, newFragment);
				transaction.commit();

				return true;
			} else {
				// Unknown items release the guard before falling through to the default handling.
				isButtonClicked = false;
				// fallback to default
				return super.onOptionsItemSelected(item);
			}
		}
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public interface ItemSelectedListener {
		public void onItemSelected(int pos);
	}

	/**
	 * The task's kimi is always the current page's kimi, while the id argument comes from the kimi
	 * passed in. view, which may be null, is re-enabled when the task ends. A serial executor runs
	 * editor loads one at a time.
	 */
	public void startKimiEditor(Kimi kimi, View view) {
		LoadKimiEditorTask load = new LoadKimiEditorTask(this.getActivity(),
				mCategory.getKimis().get(mPositionId), view);
		load.executeOnExecutor(LoadImageTask.SERIAL_EXECUTOR, kimi.getKimiId());
	}

	private void initFavoriteButton() {
		FavoritesService fs = FavoritesService.getInstance(this.getActivity());

		if (mCategory != null) {

			Kimi kimi = mCategory.getKimis().get(mPositionId);
			setFavoriteIcon(fs.isFavorite(kimi.getKimiId()));
		}
	}

	private void initTitle() {
		// get selected item
		if (mPager != null) {
			Kimi kimi = mCategory.getKimis().get(mPositionId);
			String name = kimi.getKimiName();
			Util.setTitle(getActivity(), name);
		}
	}

	/**
	 * The icon is re-read from the service after the change rather than assumed from the branch
	 * taken.
	 */
	private void toggleFavorite() {
		FavoritesService fs = FavoritesService.getInstance(this.getActivity());
		Kimi kimi = mCategory.getKimis().get(mPositionId);
		if (!fs.isFavorite(kimi.getKimiId())) {
			// add to fav
			fs.addFavorite(kimi);
		} else {
			// remove from fav here
			fs.removeFavorite(kimi.getKimiId());
		}

		// update icon
		setFavoriteIcon(fs.isFavorite(kimi.getKimiId()));
	}

	/**
	 * setCurrentItem runs before the listener is attached, so the first page does not reach
	 * onPageSelected. onActivityCreated reports it to the activity directly instead.
	 */
	private void initPager(int pos) {
		mPager = (ViewPager) getView().findViewById(R.id.singleViewPager);
		PagerAdapter mPagerAdapter = new MyPagerAdapter();

		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(pos);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				MainActivity activity = (MainActivity) SingleRowPagerFragment.this
						.getActivity();
				activity.onItemSelected(position);
				mPositionId = position;

				Kimi kimi = mCategory.getKimis().get(mPositionId);
				boolean isFav = FavoritesService.getInstance(getActivity())
						.isFavorite(kimi.getKimiId());
				setFavoriteIcon(isFav);

				// reset title
				String name = kimi.getKimiName();
				Util.setTitle(getActivity(), name);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The menu may not exist yet when pages change or the activity is created.
	 */
	private void setFavoriteIcon(boolean isFav) {
		if (mFavoritesMenuItem != null)
			mFavoritesMenuItem
					.setIcon(isFav ? R.drawable.rating_important
							: R.drawable.rating_not_important);
	}

	/**
	 * Fetches a kimi's bytes off the main thread and shows the shared progress dialog only when a
	 * network fetch is needed. On success it hands the bytes to OpenGLActivity through a static
	 * field.
	 */
	private class LoadKimiEditorTask extends AsyncTask<String, Void, byte[]> {

		/**
		 * Weak references keep the task from holding the activity or the tapped view alive.
		 */
		private WeakReference<Activity> mActivity;
		private WeakReference<View> mButton;
		private Kimi mKimi;

		public LoadKimiEditorTask(Activity activity, Kimi k, View button) {
			mActivity = new WeakReference<Activity>(activity);
			mKimi = k;
			mButton = new WeakReference<View>(button);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The activity's current bitmap is handed to the editor through a static field before
			// launch.
			Drawable bmp = ((MainActivity) mActivity.get())
					.getActivityBitmap();
			OpenGLActivity.mBackground = bmp;

			// no progress bar for Local Kimi
			if (mKimi.getClass() == LocalKimi.class) {

			} else {
				// A cache hit means a short load, so no dialog is shown.
				if (KimiService.getInstance(mActivity.get())
						.getKimiDataFromCacheOnly(mKimi.getKimiId()) == null) {
					mDialog = ProgressDialog
							.show(mActivity.get(), null,
									mActivity.get()
											.getString(R.string.loading_kimi));
					mDialog.setCancelable(true);

					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mButton != null && mButton.get() != null) {
								mButton.get().setEnabled(true);
							}
							isButtonClicked = false;
							// onPostExecute does not run after cancel, so the view is re-enabled
							// and the guard cleared here instead.
							cancel(true);
						}

					});
				}
			}
		}

		protected void startKimiEditor(byte[] kimiData) {
			Intent in = new Intent(mActivity.get(), OpenGLActivity.class);

			// The byte array goes through a static field, not an Intent extra; only the kimi
			// itself is passed as an extra.
			OpenGLActivity.mKimiData = kimiData;
			in.putExtra(OpenGLActivity.KIMI_OBJ_ARG, mKimi);

			// The result comes back to the activity's onActivityResult with REQUEST_EDITOR.
			mActivity.get().startActivityForResult(in, OpenGLActivity.REQUEST_EDITOR);
		}

		@Override
		protected byte[] doInBackground(String... kimiIds) {
			byte[] kimiData;
			// Local kimis carry their own data; any other kimi is fetched by id through
			// KimiService, which may block this background thread.
			if (mKimi.getClass() == LocalKimi.class) {
				kimiData = ((LocalKimi) mKimi).getKimiData();
			} else {
				kimiData = KimiService.getInstance(mActivity.get())
						.getKimiData(kimiIds[0]);
			}
			return kimiData;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);

			// Null or empty data counts as failure. On success the dialog is left up, and onStop
			// or onResume dismisses it once the editor opens.
			if (result == null || result.length == 0) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				showLoadKimiErrorDialog(mActivity.get());
				isButtonClicked = false;
			} else {
				startKimiEditor(result);
			}

			// Runs on both paths; mButton holds null when the load started from the menu.
			if (mButton != null && mButton.get() != null) {
				mButton.get().setEnabled(true);
			}
		}

	}

	/**
	 * Static because it is also called from the task with the task's weakly held activity.
	 */
	static private void showLoadKimiErrorDialog(Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(R.string.could_not_load_kimi);
		dialogBuilder.setMessage(R.string.error_loading_kimi);
		dialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.show();
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports zero pages after onDestroyView clears the category.
			return mCategory != null ? mCategory.getKimis().size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its root view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater
					.from(SingleRowPagerFragment.this.getActivity());

			// Inflated without a parent; the view is added to the container explicitly further
			// down.
			View view = inflater.inflate(R.layout.single_image_pager_column,
					null);

			ImageView imageview = (ImageView) view.findViewById(R.id.image);

			Kimi kimi = mCategory.getKimis().get(position);
			String imageTag = kimi.getKimiId();

			// set on click listener
			imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isButtonClicked) {
						isButtonClicked = true;
						v.setEnabled(false);

						ImageView imgView = (ImageView) v;
						final Drawable drawable = imgView.getDrawable();
						// The kimi is read at mPositionId, not at this page's position, so a tap
						// always acts on the selected page.
						final Kimi k = mCategory.getKimis().get(mPositionId);
						if (k.getClass() == LocalKimi.class) {
							// The dialog now handles the interaction, so the view is enabled again
							// right away.
							v.setEnabled(true);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									SingleRowPagerFragment.this.getActivity());
							builder.setTitle(k.getKimiName());
							String[] array = SingleRowPagerFragment.this
									.getResources()
									.getStringArray(
											R.array.localkimi_singlerow_selection_options);
							builder.setItems(array,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface diag, int opt) {
											// Option indexes follow the string array order. 0
											// starts the editor only if the image has a positive
											// width, 1 opens the original, 2 deletes, 3 just
											// releases the guard.
											switch (opt) {
											case 0:
												if (drawable != null
														&& drawable
																.getMinimumWidth() > 0) {
													startKimiEditor(k, null);
												} else {
													isButtonClicked = false;
												}
												break;
											case 1:
												// Builds a one-item category holding a plain Kimi
												// with the parent id and the local name, then opens
												// a new pager at position 0 on it.
												Fragment frag = new SingleRowPagerFragment();
												Category originalCategory = new Category();
												List<Kimi> kimis = new ArrayList<Kimi>();
												LocalKimi localKimi = (LocalKimi) k;
												Kimi original = new Kimi();
												original.setKimiId(localKimi
														.getKimiParentId());
												original.setKimiName(localKimi
														.getKimiName());
												kimis.add(original);
												originalCategory.setKimis(kimis);

												Bundle args = new Bundle();
												args.putInt("position", 0);
												args.putParcelable(
														"category", originalCategory);
												frag.setArguments(args);

												FragmentTransaction transaction = SingleRowPagerFragment.this
														.getActivity()
														.getSupportFragmentManager()
														.beginTransaction();
												transaction
														.setCustomAnimations(
																R.anim.fragment_in,
																R.anim.fragment_out,
																R.anim.fragment_back_in,
																R.anim.fragment_back_out);
												transaction
														.addToBackStack(null);
												transaction.replace(
														R.id.container, frag);
												transaction.commit();

												isButtonClicked = false;
												Log.d(TAG,
														"View Original pressed.");
												break;
											case 2:
												deleteKimi((LocalKimi) k);
												isButtonClicked = false;
												break;
											case 3:
												isButtonClicked = false;
												break;
											default:
											}
										}
									});

							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									isButtonClicked = false;
								}
							});

							builder.show();

						} else {
							// check view
							if (drawable != null
									&& drawable.getMinimumWidth() > 0) {

								// The view is passed along so the task can re-enable it when it
								// finishes.
								startKimiEditor(k, v);

							} else {
								// show error message
								showLoadKimiErrorDialog(SingleRowPagerFragment.this
										.getActivity());
								v.setEnabled(true);
								isButtonClicked = false;
							}
						}
					}
				}
			});

			// load image
			if (position == initialPosition) {
				MainActivity main = (MainActivity) SingleRowPagerFragment.this
						.getActivity();
				Drawable d = main.getAnimatedDrawable();
				
				if (d != null) {
					imageview.setImageDrawable(d);
					imageview.setVisibility(View.VISIBLE);
				}
			}

			if (kimi.getClass() == LocalKimi.class) {
				LoadLocalImageTask task = new LoadLocalImageTask(
						SingleRowPagerFragment.this.getActivity().getApplicationContext(), imageview, null, ImageService.Size.large);
				mAsyncLocalTasks.put(task, null);
				
				// Start AsyncTask function on another thread.
				task.executeOnExecutor(LoadImageTask.THREAD_POOL_EXECUTOR, (LocalKimi) kimi);
			} else {
				LoadImageTask task = new LoadImageTask(
						SingleRowPagerFragment.this.getActivity().getApplicationContext(), imageview, null, ImageService.Size.large);
				mAsyncTasks.put(task, null);
				
				// Start AsyncTask function on another thread.
				task.executeOnExecutor(LoadImageTask.THREAD_POOL_EXECUTOR, imageTag);
			}

			container.addView(view);

			// keep views for lookup by position
			view.setTag(position);
			// destroyItem removes the entry again, so the array only holds pages currently
			// attached.
			mCurrentPagerViews.put(position, view);

			return view;
		}

		/**
		 * Deletes the local kimi from storage and from mCategory, and shrinks the page count. It
		 * then posts the remaining saved-kimi count as telemetry and pops the back stack, leaving
		 * this pager.
		 */
		private void deleteKimi(LocalKimi k) {
			k.delete(SingleRowPagerFragment.this.getActivity());
			mCategory.removeKimi(k);
			notifyDataSetChanged();
			
			Map<String, Object> params = new HashMap<String, Object>();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("savedkimicount", LocalKimi.findAll(getActivity()).size());
			params.put("data", data);
			params.put("name", MainActivity.BUDDY_CONFIG);
			// The callback only logs failed results; a null result is ignored.
			MainActivity.getBuddyClient(getActivity()).post("/telemetry/" + MainActivity.BUDDY_CONFIG, params, new BuddyCallback<BuddyLocation>(BuddyLocation.class) {
				@Override
				public void completed(BuddyResult<BuddyLocation> result) {
					if (result != null && !result.getIsSuccess()) {
						Log.e("Buddy", result.getError() + " " + result.getErrorCode() + ": " + result.getErrorMessage());
					}
				}
			});
			
			FragmentManager f = SingleRowPagerFragment.this.getActivity().getSupportFragmentManager();
			f.popBackStack();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// remove this view
			mCurrentPagerViews.remove(position);
		}

	}
}
