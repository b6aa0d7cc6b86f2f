/*
 * Shows a subsection of related or artist items. It reads two optional string ids from its
 * arguments, sets the header title from whichever is present, and embeds a TwoRowPagerFragment
 * that receives both ids. getFragmentContainer exposes that child's container to
 * BaseSubsectionFragment.
 */
package com.norvifen.frames;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvifen.frames.framegallery.TwoRowPagerFragment;

public class SimpleSubsectionFragment extends BaseSubsectionFragment {
    private String mRelatedKimiId;
    private String mArtistKimiId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.simple_subsection_layout, null);
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments set by the caller; either key may be missing, and then its field is
        // null.
        mRelatedKimiId = getArguments().getString("related_kimi_id_arg");
        mArtistKimiId = getArguments().getString("artist_kimi_id_arg");
        // The related id wins when both are present; with neither, the header keeps its layout
        // text.
        if (mRelatedKimiId != null){
            setTitle(getString(R.string.related_kimis));
        }else if (mArtistKimiId != null){
            setTitle(getString(R.string.artist_kimis));
        }
        initTwoRowFragment();
    }

    private void setTitle(String title) {
        TextView titleView = (TextView) getView().findViewById(R.id.title_text);
        titleView.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showAd(true);
    }

    private void initTwoRowFragment() {
        // mCurrentFragment is inherited; the guard stops a second pager from being added while the
        // field is still set.
        if (mCurrentFragment == null) {
            mCurrentFragment = new TwoRowPagerFragment();
            Bundle args = new Bundle();
            // Both keys are passed on as given, including null for a missing id.
            args.putSerializable("related_kimi_id_arg", mRelatedKimiId);
            args.putSerializable("artist_kimi_id_arg", mArtistKimiId);
            mCurrentFragment.setArguments(args);

            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.replace(R.id.simple_subsection_frame_container, mCurrentFragment);
            t.commit();
        }
    }

    /**
     * The view that holds the embedded pager.
     */
    @Override
    protected View getFragmentContainer() {
        return getView().findViewById(R.id.simple_subsection_frame_container);
    }
}
