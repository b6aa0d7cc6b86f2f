package com.norvifen.frames;

/**
 * Implemented by screens that appear as spinner items.
 */
public interface SpinnerFragment {
    /**
     * 
     * @return Title for the spinner item
     */
    public String getItemTitle();
}
