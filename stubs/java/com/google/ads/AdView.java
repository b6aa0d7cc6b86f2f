// Stand-in for the AdMob SDK (an ad service, not rebuilt): an empty grey-green banner that keeps
// the last request it was asked to load; there is no ad network to fetch from.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest mRequest;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFC5E1A5);
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
	}
}
