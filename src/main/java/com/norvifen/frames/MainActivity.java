/*
 * Hosts the app's main screen, where an action-bar spinner picks a section and its listener builds
 * the matching fragment, fills its argument Bundle and swaps it into the container. A back-stack
 * listener moves the spinner back to the title of whichever fragment is on top, raising a one-shot
 * flag so that move does not build a second fragment. In the free build the activity also rotates
 * banner ads between two networks and an in-house view, driven by a Handler that refreshes every
 * 30 seconds until onDestroy. It also runs the grow animation from a two-row grid cell to the
 * one-up view, sharing the animated drawable and a busy flag with the fragments through public
 * methods. An editor result that was saved leads to the My Kimis section with the saved item
 * passed along.
 */
package com.norvifen.frames;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.buddy.sdk.Buddy;
import com.buddy.sdk.BuddyClient;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.norvifen.frames.framegallery.LoadingImageView;
import com.norvifen.frames.framegallery.SingleRowPagerFragment;
import com.norvifen.frames.framegallery.TwoRowPagerFragment;
import com.norvifen.frames.loader.LocalCategoryService;
import com.norvifen.frames.opengl.OpenGLActivity;
import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.utils.DialogHelper;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;
import com.norvifen.frames.vo.Category;
import com.norvifen.frames.vo.Kimi;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity implements SingleRowPagerFragment.ItemSelectedListener {
	private static final String TAG = "MainActivity";

	public static final boolean STORE_AMZN = false;

	public final static String BUDDY_CONFIG = "ikconfig";
	public final static String IS_RESTART	= "is_restart";

	/**
	 * Static so one client is shared by every instance; created lazily by getBuddyClient and
	 * reused afterwards.
	 */
	private static BuddyClient mBuddy;

	/**
	 * True when the activity is rebuilt from saved state; it makes the first selectOption push
	 * onto the back stack and is cleared there.
	 */
	private boolean isRestart = false;

	private GSMobileBannerAdView mAdView;
	private AdView				 mAdmobView;
	private View				 mInHouseView;

	/**
	 * Ad network codes; inhouse is negative so the "currentAdNetwork > 0" checks in showAd and
	 * switchAd treat it as having no network banner.
	 */
	private final int greystripe	= 10;
	private final int admob			= 11;
	private final int inhouse		= -1;

	private int currentAdNetwork	= greystripe;

	private Handler	adRefresh		= null;

	private Fragment mCurrentFragment;

	private Spinner mSpinner;

	// keep track of what item is being viewed in OneUp view
	private int mCurrentItemInOneUpView;

	/**
	 * Set when animateToOneUp starts and cleared by hideAnimatedBitmap or a cancelled animation;
	 * while set, back presses and further animations are ignored.
	 */
	private boolean	isAnimating			= false;
	/**
	 * Drawable of the copy being animated, handed out once through getAnimatedDrawable.
	 */
	private Drawable animatedBitmap		= null;
	private ImageView animatedView		= null;
	/**
	 * Animation length in milliseconds.
	 */
	private int duration				= 300;

	public MainActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);

	    Log.setEnabled(false);

	    // The Bundle is non-null only on re-creation, and onSaveInstanceState always writes true,
	    // so isRestart becomes true then.
	    if (savedInstanceState != null) {
	    	isRestart = savedInstanceState.getBoolean(IS_RESTART);
	    }

	    // Ad views are looked up only here, so the ad fields stay null in the paid build;
	    // refreshAd and switchAd check the free version before touching them.
	    if (Util.isFreeVersion(this)) {
			// initialize ads
			initAd();
	    }

	    initActionBarPicker();

	    Util.resetTitle(this);

	    getBuddyClient(this);

	    // post runs the first refresh at once, then the runnable re-posts itself every 30000 ms;
	    // in the paid build refreshAd does nothing, but the loop still runs.
	    Runnable adRefresher = new Runnable() {
			@Override
			public void run() {
				refreshAd();
				adRefresh.postDelayed(this, 30000);
			}
	    };
	    adRefresh = new Handler();
	    adRefresh.post(adRefresher);
	}

	/**
	 * Returns the cached client when one exists; otherwise it initialises one with the free or
	 * paid name and key from resources, depending on the build.
	 */
	public static BuddyClient getBuddyClient(Context c) {
		if (mBuddy != null) {
			return mBuddy;
		}
		else if (Util.isFreeVersion(c)) {
			mBuddy = Buddy.init(c, c.getString(R.string.buddy_name_free), c.getString(R.string.buddy_key_free));
		}
		else {
			mBuddy = Buddy.init(c, c.getString(R.string.buddy_name), c.getString(R.string.buddy_key));
		}

		return mBuddy;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lets the next onCreate know it is a re-creation rather than a fresh start.
		outState.putBoolean(IS_RESTART, true);
	}

	@Override
	public void onStart() {
		super.onStart();

		String key;

		// Free and paid builds report to separate analytics keys.
		if (Util.isFreeVersion(this)) {
			key = getResources().getString(R.string.flurry_key_free);
		}
		else {
			key = getResources().getString(R.string.flurry_key);
		}

		// Paired with onEndSession in onStop, so a session spans the time the activity is visible.
		FlurryAgent.onStartSession(this, key);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the ad refresher, which would otherwise keep this activity alive and running.
		adRefresh.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onItemSelected(int item) {
		// Called by the single-row pager as the user pages, so other code can read the current
		// item through getItemSelected.
		mCurrentItemInOneUpView = item;
	}

	public int getItemSelected() {
		return mCurrentItemInOneUpView;
	}

	/**
	 * setSelection fires the spinner listener, which builds the section unless the programmatic
	 * flag is set.
	 */
	public void selectHotPicks() {
		mSpinner.setSelection(0);
	}

	/**
	 * Positions follow the free or paid string array loaded in initActionBarPicker: Categories is
	 * entry 1 in the free list and 2 in the paid list.
	 */
	public void selectCategories() {
		if (Util.isFreeVersion(this)) {
			mSpinner.setSelection(1);
		}
		else {
			mSpinner.setSelection(2);
		}
	}

	/**
	 * My Kimis is entry 3 in the free list and 4 in the paid list, matching the index used in
	 * onActivityResult.
	 */
	public void selectMyKimis() {
		if (Util.isFreeVersion(this)) {
			mSpinner.setSelection(3);
		}
		else {
			mSpinner.setSelection(4);
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// A saved editor result must carry a SAVED_ID extra. The one-up item is set before
		// switching to My Kimis so that selectOption passes it on as "one_up_id".
		if (requestcode == OpenGLActivity.REQUEST_EDITOR && resultcode == OpenGLActivity.RESULT_SAVED) {
			// The review prompt is shown before switching sections.
			DialogHelper.promptReviewDialog(this);

			// A saved result is expected to carry non-null data with the saved Kimi under
			// SAVED_ID.
			Kimi savedKimi = data.getExtras().getParcelable(OpenGLActivity.SAVED_ID);

			if (savedKimi != null) {
				((MySpinnerItemSelectedListener)mSpinner.getOnItemSelectedListener()).setSelectOneUp(savedKimi);
			}

			// Already on My Kimis the spinner gives no callback, so the section is opened again
			// directly.
			int myKimis = Util.isFreeVersion(this) ? 3 : 4;
			if (mSpinner.getSelectedItemPosition() == myKimis) {
				((MySpinnerItemSelectedListener)mSpinner.getOnItemSelectedListener()).selectOption(myKimis);
			}
			selectMyKimis();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// user clicks the hardware menu button, perform a click action on the spinner to display dropdown menu
			case KeyEvent.KEYCODE_MENU:
				// Opens the dropdown as if the spinner were tapped.
				mSpinner.performClick();
				break;
			// user clicks the hardware search button
			case KeyEvent.KEYCODE_SEARCH:
				// Search sits at entry 2 in the free list and 3 in the paid list.
				mSpinner.setSelection(Util.isFreeVersion(this) ? 2 : 3);
				break;
			default:
				// ignore
		}

		// The event still goes to the default handling after the spinner action.
		return super.onKeyDown(keyCode, event);
	}

	// Helper method that aids in selecting the appropriate option from the navigation dropdown menu
	private void initActionBarPicker() {
		ActionBar actionBar;
	    String[] spinnerSelections;

	    actionBar = getActionBar();

		// The array chosen here fixes every spinner position used by the select methods and key
		// handlers.
		if (Util.isFreeVersion(this)) {
	    	spinnerSelections = getResources().getStringArray(R.array.action_bar_picker_array_free);
		}
		else {
	    	spinnerSelections = getResources().getStringArray(R.array.action_bar_picker_array);
		}

		// The same list is given to the listener, so a spinner position i maps to mItems.get(i) in
		// selectOption.
		final List<String> items = Arrays.asList(spinnerSelections);
	    final ArrayAdapter<String> adapter =
	    	new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);

	    // Inflated with no parent because the action bar takes it as its custom view.
	    View spinnerLayout = getLayoutInflater().inflate(R.layout.actionbar_layout, null);
	    actionBar.setCustomView(spinnerLayout);

	    mSpinner = (Spinner)spinnerLayout.findViewById(R.id.spinner);
	    mSpinner.setAdapter(adapter);

	    actionBar.setDisplayShowCustomEnabled(true);

	    final FragmentManager supportFragmentManager = getSupportFragmentManager();

	    // Set the listener and update the new selection upon a backwards page change
	    final MySpinnerItemSelectedListener onItemSelectedListener = new MySpinnerItemSelectedListener(items);

	    mSpinner.setOnItemSelectedListener(onItemSelectedListener);

	    // After a back-stack change the spinner is synced to the title of the fragment now in the
	    // container, so the dropdown shows the section being displayed.
	    supportFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment topFragment = supportFragmentManager.findFragmentById(R.id.container);

    			// The title is matched against spinner entries as text; a title with no matching
    			// entry leaves the spinner unchanged.
    			if (topFragment instanceof SpinnerFragment) {
    				SpinnerFragment fragment = (SpinnerFragment)topFragment;
    				String itemTitle = fragment.getItemTitle();

    				int count = mSpinner.getCount();

    				for (int i = 0; i < count; i++) {
    					String item = (String)mSpinner.getItemAtPosition(i);

    					// A selection that does not change gives no callback, so only a change
    					// raises the flag.
    					if (item.equals(itemTitle) && i != mSpinner.getSelectedItemPosition()) {
    						// The flag must be set before setSelection so the resulting callback
    						// only clears it instead of building the section again and pushing
    						// another entry.
    						onItemSelectedListener.setProgrammatic();
    						mSpinner.setSelection(i);
    						break;
    					}
    				}
    			}
    			else if (topFragment instanceof SingleRowPagerFragment) {
    				SingleRowPagerFragment fragment = (SingleRowPagerFragment)topFragment;
    				String itemTitle = fragment.getItemTitle();

    				// A single-row pager may have no title, in which case the spinner is left as
    				// it is.
    				if (itemTitle != null) {
    					int count = mSpinner.getCount();

    					for (int i = 0; i < count; i++) {
    						String item = (String)mSpinner.getItemAtPosition(i);

    						if (item.equals(itemTitle) && i != mSpinner.getSelectedItemPosition()) {
    							onItemSelectedListener.setProgrammatic();
    							mSpinner.setSelection(i);
    							break;
    						}
    					}
    				}
    			}
			}
	    });

	    // Starts on the first entry of the dropdown.
	    mSpinner.setSelection(0);
	}

	/**
	 * Returns a bitmap representing the activity's root view.
	 */
	public Drawable getActivityBitmap() {
		// Uses the root of the window, not just the background container, so the capture includes
		// everything drawn on screen.
		View v = findViewById(R.id.background_container);

		v = v.getRootView();

		// The cache bitmap is copied before the cache is disabled, because disabling it can
		// release the bitmap it returned.
		v.setDrawingCacheEnabled(true);
		Bitmap b = v.getDrawingCache();

		if (b != null) {
			b = b.copy(b.getConfig(), false);
		}

		v.setDrawingCacheEnabled(false);

		// no drawing cache available, draw the view manually
		if (b == null) {
			// Fallback draws the view into a new ARGB_8888 bitmap of the view's current size.
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.draw(c);
		}

		return new BitmapDrawable(b);
	}

	@Override
	public void onBackPressed() {
		// Back presses are dropped while the one-up animation is in progress.
		if (!isAnimating) {
			super.onBackPressed();
		}
	}

	/**
	 * Hands the drawable out once; the field is cleared, so a second call returns null until the
	 * next animation.
	 */
	public Drawable getAnimatedDrawable() {
		Drawable ret = animatedBitmap;
		animatedBitmap = null;
		return ret;
	}

	/**
	 * Clears the busy flag; the copy is removed from its parent only while animatedBitmap is still
	 * set, so after getAnimatedDrawable has taken it, only the flag changes.
	 */
	public void hideAnimatedBitmap() {
		isAnimating = false;

		if (animatedBitmap != null) {
			animatedView.setVisibility(View.GONE);
			((ViewGroup)animatedView.getParent()).removeView(animatedView);
			animatedView = null;
		}
	}

	/**
	 * Animates a copy of the tapped cell from its place in the grid to fill the container, then
	 * asks the fragment to switch to the single view at the cell's tag index.
	 */
	public void animateToOneUp(final ImageView view, final TwoRowPagerFragment frag) {
		if (isAnimating) {
			return;
		}

		isAnimating = true;

		// The cell's tag is passed to transitionToSingle unchanged once the animation ends.
		final Object index = view.getTag();

		final RelativeLayout container = (RelativeLayout)findViewById(R.id.background_container);
		ViewGroup parent = (ViewGroup)view.getParent();

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		double displayScale = metrics.density;
		// 50 dp banner height in pixels; at density 2 it is 100 px.
		double adHeight = 50 * displayScale;

		// make a copy of this image so that we can animate it...
		LayoutInflater inflater	= LayoutInflater.from(this);
		// The column layout is inflated only to obtain an ImageView; the copy takes the cell's
		// drawable and layout params.
		final View copyLayout = inflater.inflate(R.layout.two_row_pager_column, null);

		final ImageView copy = (ImageView)copyLayout.findViewById(R.id.bottomImage);

		copy.setImageDrawable(view.getDrawable());
		copy.setVisibility(View.VISIBLE);
		copy.setLayoutParams(view.getLayoutParams());

		animatedView = copy;
		final ImageView animated = animatedView;
		animatedBitmap = animatedView.getDrawable();

		final View featuredTitleSpacing	= findViewById(R.id.featured_title_layout);
		final View categoryTabs			= findViewById(R.id.button_layout);
		final View featuredCategoryTabs	= findViewById(R.id.featured_button_layout);
		final View searchView			= findViewById(R.id.searchView);

		float searchViewHeight		= 0;
		View heightTestView 		= null;

		// ensure that these if checks are ordered by priority. If something is 'higher' in the view hierarchy we will check
		// to see if that is visible first!
		if (featuredCategoryTabs != null && featuredCategoryTabs.getHeight() > 0) {
			heightTestView = featuredCategoryTabs;

			LinearLayout temp = (LinearLayout)heightTestView;
			for (int i = 0; i < temp.getChildCount(); i++) {
				// Child buttons of the tab row are made unclickable while the image grows over
				// them.
				temp.getChildAt(i).setClickable(false);
			}
		}
		else if (categoryTabs != null && categoryTabs.getHeight() > 0){
			heightTestView = categoryTabs;

			LinearLayout temp = (LinearLayout)heightTestView;
			for (int i = 0; i < temp.getChildCount(); i++) {
				temp.getChildAt(i).setClickable(false);
			}
		}
		else if (featuredTitleSpacing != null && featuredTitleSpacing.getHeight() > 0){
			heightTestView = featuredTitleSpacing;
		}
		else if (searchView != null && searchView.getHeight() > 0){
			heightTestView = searchView;
			// The search bar adds 12 extra pixels to the header height.
			searchViewHeight = 12;
		}

		// 64 dp as a fraction of container height; at density 2 with a 1000 px container this is
		// 128/1000 = 0.128.
		float yScale = (float)(64 * displayScale) / container.getHeight();

		float viewTitleSpacing	= 0.0f;

		if (heightTestView != null) {
			viewTitleSpacing =	heightTestView.getHeight() +
								searchViewHeight; 
		}
		else {
			// When no header view is visible, 44 dp is assumed for the header height.
			viewTitleSpacing = 44 * (float)displayScale;
		}

		if (Util.isFreeVersion(this)) {
			// Free build adds the banner height: 0.128 + 100/1000 = 0.228.
			yScale += (float)(adHeight / container.getHeight());
		}

		// calculate the distance to scale the image during animation
		float topExtraY		= viewTitleSpacing / container.getHeight();
		float bottomExtraY	= (float)((0 * displayScale) / container.getHeight());

		// Container-to-cell height ratio minus header and bottom fractions; with a 1000 px
		// container, 250 px cell and 96 px header: 4 - 0.096 - 0.228 = 3.676, and bottomExtraY
		// adds 0.
		float scaleToY = ((float)container.getHeight() / view.getHeight()) - topExtraY - yScale;

		scaleToY += bottomExtraY;

		// Free build subtracts two banner heights: 3.676 - 200/1000 = 3.476.
		if (Util.isFreeVersion(this)) {
			float adBottomMargin = (float)(adHeight * 2 / container.getHeight());
			scaleToY -= adBottomMargin;
		}

		// X scale stretches the cell to the full container width.
		float scaleToX 		= (float)container.getWidth() / view.getWidth();

		float translateFromX = 0.0f;
		float translateToX = 0.0f;
		
		// The copy starts at the column's position, since it is now placed directly in the
		// container.
		translateFromX = 0 + parent.getX();

		translateToX = 0;

		float translateFromY = 0.0f;
		float translateToY = 0.0f;

		translateFromY = 0 + parent.getY();
		// Start Y adds 5 dp and the visible header height so the copy lines up with the cell below
		// the header.
		translateFromY += 5 * displayScale;
		
		if (heightTestView != null) {
			translateFromY += heightTestView.getHeight();
		}

		// Ends at the container's top edge, since 0 times the scale is 0.
		translateToY = -(float)(0 * displayScale);

		ViewGroup copyParent = (ViewGroup)animated.getParent();
		// A view can have only one parent, so the copy is detached from its inflated column before
		// it is added to the container.
		copyParent.removeView(animated);
		container.addView(copy);

		((LoadingImageView)animated).startAnimating();

		// need these adjustments so that the image can appear to be clipped off from the top
		animated.setPivotX(0.0f);
		animated.setPivotY(0.0f);
		animated.setScaleType(ImageView.ScaleType.CENTER_CROP);

		AnimatorSet anim = new AnimatorSet();

		// Position and both scales run together over the same duration with a decelerating curve.
		anim.play(ObjectAnimator.ofFloat(animated, View.X, translateFromX, translateToX))
				.with(ObjectAnimator.ofFloat(animated, View.Y, translateFromY, translateToY))
				.with(ObjectAnimator.ofFloat(animated, View.SCALE_X, 1.0f, scaleToX))
				.with(ObjectAnimator.ofFloat(animated, View.SCALE_Y, 1.0f, scaleToY));

		anim.setDuration(duration);
		anim.setInterpolator(new DecelerateInterpolator());

		// On normal end isAnimating stays true until hideAnimatedBitmap is called; only a cancel
		// clears it here.
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				((LoadingImageView)animated).endAnimating();

				// The fragment switches to the single view at the tapped index once the copy has
				// grown.
				frag.transitionToSingle(index);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAnimating = false;
				((LoadingImageView)animated).endAnimating();

				frag.transitionToSingle(index);
			}
		});

		anim.start();
	}

	/**
	 * Hiding also refreshes first, so the next show has a new ad; only the current network's
	 * banner is toggled, and the in-house state (-1) is skipped.
	 */
	public void showAd(boolean isShow) {
		if (!isShow) {
			refreshAd();
		}

		if (Util.isFreeVersion(this)) {
			if (currentAdNetwork > 0) {
				View currentAd = (currentAdNetwork == greystripe) ? 
						mAdView : 
						mAdmobView;

				currentAd.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * In-house or any non-positive state resets to greystripe first, so this call then moves to
	 * admob; otherwise the two networks alternate.
	 */
	public void switchAd() {
		if (currentAdNetwork <= 0) {
			currentAdNetwork = greystripe;
		}

		if (Util.isFreeVersion(this)) {
			if (currentAdNetwork == greystripe) {
        		Log.d(TAG,"Showing admob ad..");
				currentAdNetwork = admob;
				mAdmobView.setVisibility(View.VISIBLE);
				mAdView.setVisibility(View.GONE);

				// Listed devices are registered as test devices for this request.
				AdRequest adRequest = new AdRequest();
				adRequest.addTestDevice("0B2FE6AB38D359183AFBE4BFAE33DEE5");
				adRequest.addTestDevice("151511AD3B282EC54843E5F9F79E048F");
				adRequest.addTestDevice("984EF5CC688421100AB64778259EC22E");
				adRequest.addTestDevice("FCA82D9350C358D22FC1630A77BE836D");
				adRequest.addTestDevice("30DFE9D34FC3F3D4A7C2824B2E7DD4F1");
				mAdmobView.loadAd(adRequest);
			}
			else if (currentAdNetwork == admob) {
        		Log.d(TAG,"Showing greystripe ad");

					currentAdNetwork = greystripe;

					mAdmobView.setVisibility(View.GONE);

				mAdView.setVisibility(View.VISIBLE);
				mAdView.refresh();
			}
		}
	}

	/**
	 * Online, the in-house view is hidden and an admob state switches back to greystripe,
	 * otherwise greystripe is refreshed; offline, both banners are hidden and the in-house view is
	 * shown.
	 */
	public void refreshAd() {
		if (Util.isFreeVersion(this)) {
			if (Util.isNetworkOnline(this)) {
				mInHouseView.setVisibility(View.GONE);

				if (currentAdNetwork == admob) {
					switchAd();
				}
				else {
					// Update the ads
					mAdView.setVisibility(View.VISIBLE);
					currentAdNetwork = greystripe;
					mAdView.refresh();
				}
			}
			else {
				// no other option, show our view
				currentAdNetwork = inhouse;
				mAdView.setVisibility(View.GONE);
				mAdmobView.setVisibility(View.GONE);
				mInHouseView.setVisibility(View.VISIBLE);
			}
		}
	}

	// Helper method that initializes all ad-related views
	private void initAd() {
		mAdmobView	= (AdView)findViewById(R.id.admob_view);
		mAdView		= (GSMobileBannerAdView)findViewById(R.id.ad_view);
		mInHouseView= findViewById(R.id.inhouse_view);

		View.OnClickListener inhouseAdClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Store link is built from two string resources, a base URL plus the paid app
				// package.
				String urlString = getString(R.string.market_play_base) + getString(R.string.norvifen_paid_app_package);

				i.setData(Uri.parse(urlString));
				startActivity(i);
			}
		};
		mInHouseView.setOnClickListener(inhouseAdClick);

		mAdView.addListener(new GSAdListener() {
			@Override
			public void onAdClickthrough(GSAd ad) {}

			@Override
			public void onAdCollapse(GSAd ad) {}

			@Override
			public void onAdDismissal(GSAd ad) {}

			@Override
			public void onAdExpansion(GSAd ad) {}

			@Override
			public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
				// A failed greystripe fetch moves the banner to admob through switchAd.
				Log.e(TAG, "Greystripe failed to load ad");

				switchAd();
			}

			@Override
			public void onFetchedAd(GSAd ad) {}

		});

		// Requests the first greystripe ad.
		if (Util.isFreeVersion(this)) {
			mAdView.refresh();
		}
	}

	// Listener for action bar spinner
	class MySpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * One-shot flag: the next onItemSelected clears it instead of opening a section.
		 */
		boolean isProgrammatic 	= false;
		private List<String> mItems;

		/**
		 * Pending one-up item from the editor, attached to the next section built and then
		 * cleared.
		 */
		private boolean selectOneUp 		= false;
		private Kimi			kimi	= null;

    /**
     * items must be the same list the spinner adapter shows, so positions line up.
     */
    public MySpinnerItemSelectedListener(List<String> items) {
    		mItems = items;
    	}

    	public void setProgrammatic() {
    		isProgrammatic = true;
    	}

    	public void setSelectOneUp(Kimi k) {
    		selectOneUp 	= true;
    		kimi 			= k;
    	}

    	@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		// A programmatic selection only consumes the flag; a user choice builds the section.
    		if (isProgrammatic == true) {
    			isProgrammatic = false;
    		}
    		else {
    			selectOption(position);
    		}
    	}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		/**
		 * Picks the fragment by comparing the entry's text with title resources, fills its
		 * arguments and replaces the container's content with custom animations.
		 */
		private void selectOption(int i) {
			String itemName = mItems.get(i);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			// The very first section is not put on the back stack, so back from it leaves the
			// activity; after a restore, the first one is pushed.
			if (mCurrentFragment != null || isRestart) {
				transaction.addToBackStack(null);
				isRestart = false;
			}

			Bundle bundle = new Bundle();

			if (getString(R.string.title_hot_picks).equals(itemName)) {
				mCurrentFragment = new FeaturedSubsectionFragment();
			}
			else if (getString(R.string.title_new).equals(itemName)) {
				TwoRowPagerFragment f = new TwoRowPagerFragment();
				f.setItemTitle(itemName);

				mCurrentFragment = f;

				bundle.putString("title_arg", getString(R.string.title_new));
			}
			else if (getString(R.string.title_frames).equals(itemName) || 
					 getString(R.string.title_frames_free).equals(itemName)) {
				if (Util.isFreeVersion(MainActivity.this)) {
					mCurrentFragment 	= new SubsectionFragment();

					// The free build shows one fixed category as its frames section.
					bundle.putLong("categoryId",  48);
					bundle.putString("title_arg", 	getString(R.string.title_frames_free));
				}
				else {
					mCurrentFragment = new CategoryListFragment();

					bundle.putString("title_arg", getString(R.string.categories));
				}
			}
			else if (getString(R.string.title_search).equals(itemName)) {
				mCurrentFragment = new SearchKimisFragment();
			}
			else if (getString(R.string.title_favorites).equals(itemName)) {
				TwoRowPagerFragment f = new TwoRowPagerFragment();
				f.setItemTitle(itemName);

				mCurrentFragment = f;
				bundle.putString("title_arg", getString(R.string.title_favorites));

				Category favoritesCategory = new Category();
				favoritesCategory.setCategoryName(getString(R.string.title_favorites));

				// Favorites are read from the database when the section is opened and stored in
				// the arguments as a Category.
				List<Kimi> favorites = FavoritesService.getInstance(MainActivity.this).getFavorites();

				favoritesCategory.setKimis(favorites);

				bundle.putParcelable("category", favoritesCategory);
			}
			else if (getString(R.string.title_information).equals(itemName)) {
				mCurrentFragment = new PreferencesFragment();
			}
			else if (getString(R.string.title_my_kimis).equals(itemName)) {
				TwoRowPagerFragment f = new TwoRowPagerFragment();
				f.setItemTitle(itemName);

				mCurrentFragment = f;
				bundle.putString("title_arg", getString(R.string.title_my_kimis));

				// The local category gets the My Kimis title before it is passed in the arguments.
				Category myCategory = LocalCategoryService.getInstance(MainActivity.this).getMyKimis();

				myCategory.setCategoryName(getString(R.string.title_my_kimis));

				bundle.putParcelable("category", myCategory);
			}

			// The pending item is attached once as "one_up_id" and then cleared so later sections
			// do not receive it.
			if (selectOneUp) {
				bundle.putParcelable("one_up_id", kimi);
				selectOneUp = false;
				kimi = null;
			}

			mCurrentFragment.setArguments(bundle);

			// Enter, exit, pop-enter and pop-exit animations, so going back plays the reverse
			// transition.
			transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out, R.anim.fragment_back_in, R.anim.fragment_back_out);
			transaction.replace(R.id.container, mCurrentFragment);
			transaction.commit();
		}
	}
}
