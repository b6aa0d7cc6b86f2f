/*
 * Browses one category. Its arguments supply a category id and optional title, and it embeds a
 * TwoRowPagerFragment for that category, starting in samples mode. Four toggle buttons work as a
 * single choice of browse mode, and each click rebuilds the pager with the chosen mode. While
 * resumed it puts its title on the activity, and onPause resets it.
 */
package com.norvifen.frames;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.norvifen.frames.framegallery.TwoRowPagerFragment;
import com.norvifen.frames.loader.CategoryService;
import com.norvifen.frames.utils.Util;

public class SubsectionFragment extends BaseSubsectionFragment implements View.OnClickListener,
        SpinnerFragment {
    /**
     * Boxed, but unboxed when passed to initTwoRowFragment's long parameter.
     */
    private Long mCategoryId;
    private String mTitle;
    private ToggleButton mSamplesButton;
    private ToggleButton mMostUsedButton;
    private ToggleButton mTrendingButton;
    private ToggleButton mNewestButton;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.subsection_layout, container, false);
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        // initArgs must run first because the pager needs the id and title; initButtons then
        // checks samples to match this starting mode.
        initTwoRowFragment(mCategoryId, CategoryService.BrowseMode.samples);
        initButtons();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity activity = (MainActivity) getActivity();

        // The activity title is only changed when a title argument was given.
        if (mTitle != null){
            Util.setTitle(activity, mTitle);
        }
        activity.showAd(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the title set in onResume.
        Util.resetTitle(getActivity());
    }

    /**
     * Only builds when mCurrentFragment is null; onClick clears it to force a replacement.
     */
    private void initTwoRowFragment(long categoryId, CategoryService.BrowseMode mode) {
        if (mCurrentFragment == null) {
          TwoRowPagerFragment f = new TwoRowPagerFragment();
          f.setItemTitle(getItemTitle());
          mCurrentFragment = f;
            Bundle args = new Bundle();
            args.putLong("categoryId", categoryId);
            // The enum is passed by its name string.
            args.putString("browse_mode_arg", mode.name());
            args.putString("title_arg", mTitle);
            mCurrentFragment.setArguments(args);

            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.replace(R.id.subsection_frame_container, mCurrentFragment);
            t.commit();
        }
    }

    private void initArgs() {
        // getLong gives 0 when the key is missing.
        mCategoryId = getArguments().getLong("categoryId");
        mTitle = getArguments().getString("title_arg");
    }
    
    private void initButtons() {
        mSamplesButton = (ToggleButton) getView().findViewById(R.id.samples_button);
        mSamplesButton.setOnClickListener(this);
        mMostUsedButton = (ToggleButton) getView().findViewById(R.id.most_used_button);
        mMostUsedButton.setOnClickListener(this);
        mTrendingButton = (ToggleButton) getView().findViewById(R.id.trending_button);
        mTrendingButton.setOnClickListener(this);
        mNewestButton = (ToggleButton) getView().findViewById(R.id.newest_button);
        mNewestButton.setOnClickListener(this);

        // Matches the samples mode used when the pager is first built.
        mSamplesButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips its own state before this listener runs, so all four are cleared
        // and the clicked one is then checked. Exactly one stays checked, even when an already
        // checked button is clicked again.
        mMostUsedButton.setChecked(false);
        mNewestButton.setChecked(false);
        mSamplesButton.setChecked(false);
        mTrendingButton.setChecked(false);
        CategoryService.BrowseMode browseMode = null;
        int viewId = v.getId();
        if (viewId == R.id.samples_button) {
            mSamplesButton.setChecked(true);
            browseMode = CategoryService.BrowseMode.samples;
        }else if (viewId == R.id.most_used_button) {
            mMostUsedButton.setChecked(true);
            browseMode = CategoryService.BrowseMode.most_used;
        }else if (viewId == R.id.trending_button) {
            mTrendingButton.setChecked(true);
            browseMode = CategoryService.BrowseMode.trending;
        }else if (viewId == R.id.newest_button) {
            mNewestButton.setChecked(true);
            browseMode = CategoryService.BrowseMode.newest;
        }
        // Clearing the field lets the guard pass, so a new pager replaces the old one even when
        // the mode has not changed.
        mCurrentFragment = null;
        initTwoRowFragment(mCategoryId, browseMode);
    }

    @Override
    public String getItemTitle() {
        // Falls back to a generic title when no title argument was given.
        return mTitle != null ? mTitle : getString(R.string.title_frames);
    }
    @Override
    protected View getFragmentContainer() {
        return getView().findViewById(R.id.subsection_frame_container);
    }
}
