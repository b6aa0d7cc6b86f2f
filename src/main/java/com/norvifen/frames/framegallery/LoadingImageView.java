/*
 * An ImageView that tracks its running image load and its grid position, cancelling stale loads,
 * and that can turn a scale animation into layout size changes. Setting either kind of task
 * cancels any live task of both kinds and keeps only the new one, held weakly. Between
 * startAnimating and endAnimating or onAnimationEnd, the scale setters and getters work on
 * recorded values and RelativeLayout params instead of the view's own scale.
 */
package com.norvifen.frames.framegallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class LoadingImageView extends ImageView {

    //Holds onto the image loading task
    private WeakReference<LoadImageTask> mTask = null;
    private WeakReference<LoadLocalImageTask> mLocalTask = null;

    //These are a placeholder for when we need to keep track of dimensions before, during,
    // and after animation
    private float originalWidth = 0;
    private float originalHeight = 0;
    private float animatedScaleX;
    private float animatedScaleY;
    private boolean isAnimating = false;

    /**
     * -1 means no position yet: a first call with position 2 gives |-1-2| = 3, which cancels
     * nothing, while position 5 gives 6 and cancels any live task.
     */
    private int mPosition = -1;

    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The old remote task is cancelled but not nulled, because mTask is overwritten just below.
     */
    public void setTask(LoadImageTask task) {
        if(mTask != null && mTask.get() != null) {
            mTask.get().cancel(true);
        }
        if(mLocalTask != null && mLocalTask.get() != null) {
            mLocalTask.get().cancel(true);
            mLocalTask = null;
        }
        mTask = new WeakReference<>(task);
    }

    public void setLocalTask(LoadLocalImageTask task) {
        if(mTask != null && mTask.get() != null) {
            mTask.get().cancel(true);
            mTask = null;
        }
        if(mLocalTask != null && mLocalTask.get() != null) {
            mLocalTask.get().cancel(true);
        }
        mLocalTask = new WeakReference<>(task);
    }

    public void startAnimating() {
        isAnimating = true;
    }

    /**
     * Clearing the saved size makes the next animation read the layout size again on its first
     * setScaleX.
     */
    public void endAnimating() {
        originalHeight = 0;
        originalWidth = 0;
        isAnimating = false;
    }

    /**
     * Cancels the running image tasks when the view jumps more than 3
     * grid positions from its previous position.
     * @param position grid position
     * @return whether we cancelled a task or not
     */
    public boolean setGridPosition(int position) {
        boolean didCancel = false;
        // Moving from position 10 to 14 gives 4 > 3 and cancels; 10 to 13 keeps the tasks running.
        if(Math.abs(mPosition - position) > 3) {
            if(mTask != null && mTask.get() != null) {
                mTask.get().cancel(true);
                didCancel = true;
            }
            if(mLocalTask != null && mLocalTask.get() != null) {
                mLocalTask.get().cancel(true);
                didCancel = true;
            }
        }
        mPosition = position;

        return didCancel;
    }

    @Override
    public void onAnimationEnd() {
        isAnimating = false;
        super.onAnimationEnd();
    }

    @Override
    public void setScaleX(float scaleX) {
        if(isAnimating) {
            // The cast needs a RelativeLayout parent. The size is saved once per animation, so a
            // saved width of 200 with scaleX 0.5 gives p.width 100.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)this.getLayoutParams();
            if(originalWidth == 0) originalWidth = p.width;
            if(originalHeight == 0) originalHeight = p.height;
            p.width = (int)(originalWidth * scaleX);
            // getScaleY returns animatedScaleY while animating, which stays 0 until setScaleY is
            // first called, giving a height of 0 until then.
            p.height = (int)(originalHeight * getScaleY());

            this.setLayoutParams(p);
            animatedScaleX = scaleX;
        } else {
            super.setScaleX(scaleX);
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        if(isAnimating) {
            //Only records the scale; the layout size is applied in setScaleX
            if(originalHeight == 0) originalHeight = this.getHeight();
            animatedScaleY = scaleY;
        } else {
            super.setScaleY(scaleY);
        }
    }

    @Override
    public float getScaleX() {
        return isAnimating ? this.animatedScaleX : super.getScaleX();
    }

    @Override
    public float getScaleY() {
        return isAnimating ? this.animatedScaleY : super.getScaleY();
    }

}
