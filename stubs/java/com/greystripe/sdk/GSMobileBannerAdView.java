// Stand-in for the Greystripe ad SDK (an ad service, not rebuilt): an empty banner. There is no
// ad network here, so every refresh fetches nothing and tells the listeners so.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends View implements GSAd {

	private final List<GSAdListener> mListeners = new ArrayList<GSAdListener>();

	public GSMobileBannerAdView(Context context) {
		super(context);
	}

	public GSMobileBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addListener(GSAdListener listener) {
		mListeners.add(listener);
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (GSAdListener listener : new ArrayList<GSAdListener>(mListeners)) {
					listener.onFailedToFetchAd(GSMobileBannerAdView.this, GSAdErrorCode.NO_AD);
				}
			}
		});
	}
}
