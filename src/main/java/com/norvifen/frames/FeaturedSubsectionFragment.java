/*
 * Shows a featured-content screen whose body is a paged two-row child fragment filled from a
 * featured category. The child is first built in onCreate. In the paid layout, four toggle buttons
 * act as a single-choice group: a click records the chosen featured type, drops the current child
 * and builds a new one for that type. The free layout hides the buttons and shows a title instead,
 * so the type is never changed there.
 */
package com.norvifen.frames;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.norvifen.frames.framegallery.TwoRowPagerFragment;
import com.norvifen.frames.loader.LocalCategoryService;
import com.norvifen.frames.loader.LocalCategoryService.FeaturedType;
import com.norvifen.frames.utils.Util;
import com.norvifen.frames.vo.Category;

public class FeaturedSubsectionFragment extends BaseSubsectionFragment implements OnClickListener,
            SpinnerFragment

{
   
    

    public static final String FEATURED_TYPE_ARG = "featured_type_arg";

    /**
     * Featured type used when the child fragment is built; set to picks in onCreateView and
     * changed by onClick.
     */
    private FeaturedType mType;
    private ToggleButton mPicksButton;
    private ToggleButton mBlanksButton;
    private ToggleButton mPanelsButton;
    /**
     * Null in the free version; also null in the paid version when its layout has no new_button
     * view.
     */
    private ToggleButton mNewButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTwoRowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View inflatedView = null;
        if (Util.isFreeVersion(getActivity())) {
            inflatedView = inflater.inflate(R.layout.featured_subsection_layout,
                    container, false);
        }
        else {
            inflatedView = inflater.inflate(R.layout.featured_subsection_layout_paid,
                    container, false);
        }
        
        mType = FeaturedType.picks;
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopView();
    }

    /**
     * Must run after the view exists; the button fields and click listeners are set up only in the
     * paid branch, so onClick cannot fire in the free version.
     */
    private void initTopView() {
        if (Util.isFreeVersion(getActivity())) {
            getView().findViewById(R.id.featured_button_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.featured_title_layout).setVisibility(View.VISIBLE);
        }
        else {
            getView().findViewById(R.id.featured_button_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.featured_title_layout).setVisibility(View.GONE);
            mPicksButton = (ToggleButton) getView().findViewById(R.id.picks_button);
            mPicksButton.setOnClickListener(this);
            mBlanksButton = (ToggleButton) getView().findViewById(R.id.blanks_button);
            mBlanksButton.setOnClickListener(this);
            mPanelsButton = (ToggleButton) getView().findViewById(R.id.panels_button);
            mPanelsButton.setOnClickListener(this);
            mNewButton = (ToggleButton) getView().findViewById(R.id.new_button);
            if (mNewButton != null) {
                mNewButton.setOnClickListener(this);
            }
            // Sets only the checked look of the picks button; the child fragment is not rebuilt
            // here.
            mPicksButton.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showAd(true);
      
    }



    /**
     * The null guard makes repeat calls do nothing until onClick clears mCurrentFragment.
     */
    private void initTwoRowFragment() {
        if (mCurrentFragment == null) {
            TwoRowPagerFragment f = new TwoRowPagerFragment();
            f.setItemTitle(getItemTitle());
            mCurrentFragment = f;

            Bundle args = new Bundle();
            // The new_kimis type gets an empty argument bundle with no "category" entry, so no
            // featured category is loaded for it.
            if (!FeaturedType.new_kimis.equals(mType)) {
                Category hotPicks = LocalCategoryService.getInstance(getActivity()).getFeatured(
                        mType);
                args.putParcelable("category", hotPicks);
            }

            mCurrentFragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Replace, not add, so the old child in the container is removed when a new type is
            // picked.
            transaction.replace(R.id.featured_subsection_frame_container, mCurrentFragment);
            transaction.commit();
        }
    }

    
    /**
     * Unchecks every button and checks the clicked one, so exactly one stays checked even when the
     * clicked button was already on. The view id is then mapped to a featured type. An unmatched
     * id keeps the previous type but still rebuilds the child.
     */
    public void onClick(View v) {
        ToggleButton button = (ToggleButton) v;
        mPicksButton.setChecked(false);
        mBlanksButton.setChecked(false);
        mPanelsButton.setChecked(false);
        if (mNewButton != null) {
            mNewButton.setChecked(false);
        }
        button.setChecked(true);
        final int buttonId = v.getId();
        if (buttonId == R.id.picks_button) {
            mType = FeaturedType.picks;
        } else if (buttonId == R.id.blanks_button) {
            mType = FeaturedType.blanks;
        } else if (buttonId == R.id.panels_button) {
            mType = FeaturedType.panels;
        } else if (buttonId == R.id.new_button) {
            mType = FeaturedType.new_kimis;
        }
        // Clearing the field lets initTwoRowFragment pass its null guard and build a child for the
        // new type.
        mCurrentFragment = null;
        initTwoRowFragment();
    }

    @Override
    public String getItemTitle() {
       
        return getString(R.string.title_hot_picks);
    }

    @Override
    protected View getFragmentContainer() {
        
        return getView().findViewById(R.id.featured_subsection_frame_container);
    }

}
