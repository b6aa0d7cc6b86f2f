/*
 * Covers the visual gap while a subsection's content is swapped. On pause it snapshots
 * mCurrentFragment's view. When the view is destroyed, it sets that snapshot as the background of
 * the container from getFragmentContainer. When the next entering animation ends, it clears that
 * background again.
 */
package com.norvifen.frames;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvifen.frames.framegallery.TwoRowPagerFragment;

public abstract class BaseSubsectionFragment extends Fragment {

	/**
	 * Static so the fragment that enters can clear the background left by the one that was
	 * destroyed.
	 */
	private static View mView;
	private Bitmap mCurrentFragBitmap;
	protected Fragment mCurrentFragment;

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation anim = null;
		// Only entering animations with a real resource get the cleanup listener; with no
		// animation the snapshot background stays.
		if (nextAnim != 0 && enter) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			if (anim != null) {
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// drop the snapshot left behind by the previous fragment
						if (mView != null) {
							mView.setBackgroundDrawable(null);
						}
						
						mView = null;

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

				});
			}
		}

		return anim;
	}

	@Override
	public void onPause() {
		// Snapshots only a laid-out view; mCurrentFragment and its view must be non-null by the
		// time the fragment pauses.
		if (mCurrentFragment.getView().getWidth() > 0 && mCurrentFragment.getView().getHeight() > 0) {
			mCurrentFragBitmap = TwoRowPagerFragment.loadBitmapFromView(mCurrentFragment.getView());
		}
		super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
		// A resumed fragment drops any stale snapshot so onDestroyView only uses one taken at the
		// latest pause.
		mCurrentFragBitmap = null;
	}

	// Keep a snapshot of the old content as the container background while the next fragment animates in.
	@Override
	public void onDestroyView() {
		BitmapDrawable bd = 
			new BitmapDrawable(getActivity().getResources(), mCurrentFragBitmap);
		mView = getFragmentContainer();
		mView.setBackgroundDrawable(bd);
		mCurrentFragBitmap = null;
		super.onDestroyView();
	}
	
	protected abstract View getFragmentContainer();


}
