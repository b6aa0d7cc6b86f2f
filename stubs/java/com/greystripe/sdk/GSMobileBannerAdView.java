// Stand-in for the Greystripe ad SDK (an ad service, not rebuilt): an empty grey-blue banner.
// There is no ad network here, so every refresh fetches nothing and tells the listeners so at once.
package com.greystripe.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends View implements GSAd {

	private final List<GSAdListener> mListeners = new ArrayList<GSAdListener>();

	public GSMobileBannerAdView(Context context) {
		this(context, null);
	}

	public GSMobileBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFB0BEC5);
	}

	public void addListener(GSAdListener listener) {
		mListeners.add(listener);
	}

	public void refresh() {
		for (GSAdListener listener : new ArrayList<GSAdListener>(mListeners)) {
			listener.onFailedToFetchAd(this, GSAdErrorCode.NO_AD);
		}
	}
}
